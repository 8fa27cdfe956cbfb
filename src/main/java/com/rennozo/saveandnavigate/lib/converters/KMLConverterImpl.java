/*
 * Exports locations as Point placemarks and tracks as LineString placemarks in KML 2.2, and
 * imports every Point or LineString it meets. generateData builds one Document holding a line
 * style, a Locations folder and a Tracks folder. buildPointPlacemark and buildTrackPoints write
 * the placemarks with coordinates in lon,lat,0 order. parseData walks pull-parser events and
 * shares the open location or track, the last start tag and the latest name text; coordinate text
 * is split into tuples, and setupLocation reads each tuple.
 */
package com.rennozo.saveandnavigate.lib.converters;

import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.entity.Track;
import com.rennozo.saveandnavigate.lib.entity.TrackLocation;
import com.rennozo.saveandnavigate.lib.exception.ParsingException;
import com.rennozo.saveandnavigate.lib.utils.StringUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class KMLConverterImpl implements LocationConverter {
    private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
    private static final String OPEN_TAG_KML = "\n<kml xmlns=\"http://www.opengis.net/kml/2.2\">";
    private static final String CLOSE_TAG_KML = "\n</kml>";

    @Override
    public byte[] generateData(List<LocationInfo> locations, List<Track> tracks) throws ParsingException {
        StringBuffer buffer = new StringBuffer(XML_HEADER);
        buffer.append(OPEN_TAG_KML);
        buffer.append("\n<Document>");
        buffer.append("\n<name>Save and Navigate export</name>");
        // Track placemarks refer to this style through "#yellowLine", so the id here and that
        // styleUrl must stay in step.
        buffer.append("\n<Style id=\"yellowLine\">\n <LineStyle>\n <color>7f00ffff</color>\n <width>4</width>\n </LineStyle>\n </Style>");
        buffer.append("\n<Folder>\n <name>Locations</name>");
        for (LocationInfo location : locations) {
            buffer.append(buildPointPlacemark(location));
        }
        buffer.append("\n</Folder>");
        buffer.append("\n<Folder>\n <name>Tracks</name>");
        for (Track track : tracks) {
            buffer.append(buildTrackPoints(track));
        }
        buffer.append("\n</Folder>");
        buffer.append("\n</Document>");
        buffer.append(CLOSE_TAG_KML);
        return buffer.toString().getBytes();
    }

    @Override
    public ParseResult parseData(byte[] data) throws ParsingException {
        ParseResult result = new ParseResult();
        LocationInfo location = null;
        Track track = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(new String(data)));
            String tagName = null;
            // Holds the text of the most recent name element seen anywhere, and a geometry takes
            // whichever name came last before it. So a placemark's name must come before its Point
            // or LineString, and a placemark without a name inherits the previous one, such as a
            // folder name.
            String lastName = null;
            String coordinatesString = null;
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                switch (parser.getEventType()) {
                    case (XmlPullParser.START_TAG):
                        switch (parser.getName().toLowerCase()) {
                            case "point":
                                // Imported locations and track points get the import time as their
                                // creation date, since no time is read from the file.
                                location = new LocationInfo();
                                location.setName(lastName);
                                location.setCreationDate(new Date());
                                break;
                            case "linestring":
                                track = new Track();
                                track.setPoints(new ArrayList<TrackLocation>());
                                track.setCreationDate(new Date());
                                track.setName(lastName);
                                break;
                        }
                        tagName = parser.getName();
                        break;
                    case (XmlPullParser.END_TAG):
                        switch (parser.getName().toLowerCase()) {
                            // Each Point or LineString is added to the result when it closes;
                            // other geometry, such as a polygon, is skipped.
                            case "point":
                                if (location != null) {
                                    result.getLocations().add(location);
                                }
                                location = null;
                                break;
                            case "linestring":
                                if (track != null) {
                                    result.getTracks().add(track);
                                }
                                track = null;
                                break;
                        }
                        // Clearing the tag on every end tag keeps whitespace between elements from
                        // being read as a name or as coordinates.
                        tagName = null;
                        break;
                    case (XmlPullParser.TEXT):
                        if ("name".equalsIgnoreCase(tagName)) {
                            lastName = parser.getText();
                        } else if ("coordinates".equalsIgnoreCase(tagName)) {
                            coordinatesString = parser.getText();
                            // Tuples are separated by whitespace (spaces or line breaks); whitespace
                            // next to a comma stays inside its tuple.
                            String[] coordinates = coordinatesString.trim().split("(?<![,\\s])\\s+(?![,\\s])");
                            // Coordinates outside an open Point or LineString set nothing.
                            for (String coord : coordinates) {
                                // For a Point every tuple sets the same location, so the last tuple
                                // wins.
                                if (location != null) {
                                    setupLocation(location, coord);
                                } else if (track != null) {
                                    TrackLocation point = new TrackLocation();
                                    // Track points are named by their 1-based position, e.g. the
                                    // second tuple of a line becomes "#2".
                                    point.setName("#" + (track.getPoints().size() + 1));
                                    point.setCreationDate(new Date());
                                    track.getPoints().add(point);
                                    setupLocation(point, coord);
                                }
                            }
                        }
                        break;
                }
                parser.next();
            }
        } catch (Exception e) {
            // Every exception raised while parsing is rethrown as ParsingException, except errors
            // in a coordinate tuple, which setupLocation catches itself.
            throw new ParsingException(e.getMessage(), e);
        }
        return result;
    }

    private String buildPointPlacemark(LocationInfo location) {
        StringBuffer buffer = new StringBuffer("\n<Placemark>");
        buffer.append("\n<name>" + StringUtils.escapeXMLChars(location.getName()) + "</name>");
        buffer.append("\n<Point>");
        // Longitude comes before latitude, as KML requires, and altitude is fixed at 0.
        buffer.append("\n<coordinates>" + location.getLongitudeNumValue() + "," + location.getLatitudeNumValue() + ",0</coordinates>");
        buffer.append("\n</Point>");
        buffer.append("\n</Placemark>");
        return buffer.toString();
    }

    private String buildTrackPoints(Track track) {
        StringBuffer buffer = new StringBuffer("\n<Placemark>");
        buffer.append("\n<name>" + StringUtils.escapeXMLChars(track.getName()) + "</name>");
        buffer.append("<styleUrl>#yellowLine</styleUrl>");
        // Each coordinate tuple below goes on its own line.
        buffer.append("<LineString>\n <extrude>1</extrude>\n <tessellate>1</tessellate>\n <altitudeMode>absolute</altitudeMode>\n <coordinates>");
        for (TrackLocation location : track.getPoints()) {
            // Each tuple is padded with spaces and ends in a line break; on import, the split
            // treats that whitespace as the separator between tuples.
            buffer.append(" " + location.getLongitudeNumValue() + "," + location.getLatitudeNumValue() + ",0 \n");
        }
        buffer.append("</coordinates>\n </LineString>");
        buffer.append("\n</Placemark>");
        return buffer.toString();
    }

    /**
     * Expects "lon,lat" with an optional altitude. A tuple without a comma is only printed and
     * leaves the location without coordinates.
     */
    private void setupLocation(LocationInfo location, String coordinatesString) {
        try {
            // The third field, altitude, is never read. Spaces are trimmed from the whole tuple
            // but not from each field, so "1.5, 2.5" gives a latitude of " 2.5".
            String[] coordinates = coordinatesString.trim().split(",");
            location.setLongitude(coordinates[0]);
            location.setLatitude(coordinates[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
