/*
 * Checked exception holding a message and the causing throwable, both passed unchanged to
 * Exception.
 */
package com.rennozo.saveandnavigate.lib.exception;

public class WeatherDataException extends Exception {
    
    private static final long serialVersionUID = -8132852561192412128L;

    public WeatherDataException(String message, Throwable e) {
        super(message, e);
    }
}
