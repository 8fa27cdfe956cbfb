/*
 * Writes locations as "name,latitude,longitude" lines and reads them back; tracks are not written.
 */
package com.rennozo.saveandnavigate.lib.converters;

import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.entity.Track;
import com.rennozo.saveandnavigate.lib.exception.ParsingException;

import java.util.Date;
import java.util.List;

public class TxtCustomImpl implements LocationConverter {
    private static final String SEPARATOR = ",";

    @Override
    public byte[] generateData(List<LocationInfo> data, List<Track> tracks) throws ParsingException {
        StringBuffer buffer = new StringBuffer();
        for (LocationInfo l : data) {
            // Commas in a name become underscores, so each written line splits into exactly three
            // fields.
            buffer.append(l.getName().replaceAll(SEPARATOR, "_") + SEPARATOR + l.getLatitude() + SEPARATOR + l.getLongitude() + "\n");
        }
        return buffer.toString().getBytes();
    }

    @Override
    public ParseResult parseData(byte[] inputData) throws ParsingException {
        ParseResult result = new ParseResult();
        String locationString = new String(inputData);
        // String.split drops trailing empty strings, so a final line break adds no empty line.
        String[] lines = locationString.split("\n");
        for (String line : lines) {
            String[] location = line.split(SEPARATOR);
            // One line without exactly three fields fails the whole import, with no partial
            // result.
            if (location.length != 3) {
                throw new ParsingException("Invalid data!", null);
            }
            LocationInfo l = new LocationInfo();
            // A blank name becomes the 1-based line index, e.g. the third line gets "3".
            l.setName(!location[0].trim().isEmpty() ? location[0].trim() : String.valueOf(result.getLocations().size() + 1));
            l.setLatitude(location[1]);
            l.setLongitude(location[2]);
            l.setCreationDate(new Date());
            result.getLocations().add(l);
        }
        return result;
    }
}
