/*
 * Maps a file format type to a new converter on each call. TXT, GPX and KML get their own
 * converters, and every other type falls back to JSON.
 */
package com.rennozo.saveandnavigate.lib.converters;

import com.rennozo.saveandnavigate.lib.enums.FileFormatType;

public class LocationConverterFactory {
    public static LocationConverter getConverter(FileFormatType fileType) {
        switch (fileType) {
            case TXT:
                return new TxtCustomImpl();
            case GPX:
                return new GPXConverterImpl();
            case KML:
                return new KMLConverterImpl();
            default:
                return new JsonConverterImpl();
        }
    }
}
