/*
 * Contract for heading sources: register listeners, start and stop sensor updates, and report
 * whether the sensors exist.
 */
package com.rennozo.saveandnavigate.lib.geo;

public interface NorthDirectionPublisher {
	
	void addListener(NorthDirectionListener listener);
	
	void startListening();
	
	void stopListening();
	
	boolean hasSensors();
}
