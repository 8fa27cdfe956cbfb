/*
 * Creates the sensor-fusion heading publisher; every publisher shares one static SensorsStorage,
 * so recorded accuracies persist across instances.
 */
package com.rennozo.saveandnavigate.lib.geo;

import android.app.Activity;

import com.rennozo.saveandnavigate.lib.vo.SensorsStorage;

public class NorthDirectionPublisherFactory {

  private static SensorsStorage storage = new SensorsStorage();
  
  public static NorthDirectionPublisher createPublisher(Activity context) {
		return new NewApiNorthDirectionPublisherImpl(context, storage);
	}
}
