/*
 * Enumerates four file formats, each holding the lowercase extension string that getExtension
 * returns.
 */
package com.rennozo.saveandnavigate.lib.enums;

public enum FileFormatType {

    JSON("json"),
    KML("kml"),
    GPX("gpx"),
    TXT("txt");
    
    private String extension;
    
    FileFormatType(String extension) {
        this.extension = extension;
    }
    
    public String getExtension() {
        return extension;
    }
}
