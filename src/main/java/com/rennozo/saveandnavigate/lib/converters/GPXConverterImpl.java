/*
 * Writes locations and tracks as GPX 1.1 text and reads GPX back into a ParseResult. On export,
 * generateData wraps each standalone location in its own one-point trk and writes each track as a
 * trk, all built by buildTrackPoints. On import, parseData walks pull-parser events and keeps
 * three pieces of shared state: the open trk, the open trkpt and the name of the last start tag. A
 * trk with exactly one point becomes a location again, so a location exported as a one-point trk
 * comes back as a location.
 */
package com.rennozo.saveandnavigate.lib.converters;

import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.entity.Track;
import com.rennozo.saveandnavigate.lib.entity.TrackLocation;
import com.rennozo.saveandnavigate.lib.exception.ParsingException;
import com.rennozo.saveandnavigate.lib.utils.StringUtils;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class GPXConverterImpl implements LocationConverter {
    private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>";
    private static final String OPEN_TAG_GPX = "\n<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" creator=\"Save and Navigate\" version=\"1.1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:gpxx=\"http://www.garmin.com/xmlschemas/GpxExtensions/v3\" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">";
    private static final String CLOSE_TAG_GPX = "\n</gpx>";
    /**
     * Time stamps are written with milliseconds and no zone. On import a time without milliseconds
     * is read as UTC and must end in "Z". A point time that matches neither pattern is not read,
     * and the point keeps no date.
     */
    private static final SimpleDateFormat POINT_DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
    private static final SimpleDateFormat UTC_DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
    static {
        UTC_DATE_FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public byte[] generateData(List<LocationInfo> locations, List<Track> tracks) throws ParsingException {
        StringBuffer buffer = new StringBuffer(XML_HEADER);
        buffer.append(OPEN_TAG_GPX);
        for (LocationInfo location : locations) {
            // The location is wrapped as a one-element point list with a null track name, so
            // buildTrackPoints names the trk after the location itself.
            List<TrackLocation> trackLocations = new ArrayList<TrackLocation>();
            trackLocations.add(new TrackLocation(location));
            buffer.append(buildTrackPoints(trackLocations, null));
        }
        for (Track track : tracks) {
            buffer.append(buildTrackPoints(track.getPoints(), track.getName()));
        }
        buffer.append(CLOSE_TAG_GPX);
        return buffer.toString().getBytes();
    }

    @Override
    public ParseResult parseData(byte[] data) throws ParsingException {
        ParseResult result = new ParseResult();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace awareness on, getName returns local names without prefixes, so the
            // lower-cased switches below match "trk" and "trkpt" whatever prefix the file uses.
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(new String(data)));
            Track track = null;
            TrackLocation trackLocation = null;
            // Holds the name of the most recent start tag and routes TEXT events. Every end tag
            // clears it, so whitespace between elements is not read as a name or a time.
            String tagName = null;
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                switch (parser.getEventType()) {
                    case (XmlPullParser.START_TAG):
                        switch (parser.getName().toLowerCase()) {
                            case "trk":
                                track = new Track();
                                track.setPoints(new ArrayList<TrackLocation>());
                                break;
                            case "trkpt":
                                trackLocation = new TrackLocation();
                                // Each point gets a 1-based default name from its position, e.g.
                                // the third point of a track is named "#3".
                                trackLocation.setName("#" + (track.getPoints().size() + 1));
                                // Only the lat and lon attributes are read, matched without regard
                                // to case; a trkpt lacking one is not given that coordinate.
                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    if ("lat".equalsIgnoreCase(parser.getAttributeName(i))) {
                                        trackLocation.setLatitude(parser.getAttributeValue(i));
                                    } else if ("lon".equalsIgnoreCase(parser.getAttributeName(i))) {
                                        trackLocation.setLongitude(parser.getAttributeValue(i));
                                    }
                                }
                                track.getPoints().add(trackLocation);
                                break;
                        }
                        tagName = parser.getName();
                        break;
                    case (XmlPullParser.END_TAG):
                        switch (parser.getName().toLowerCase()) {
                            case "trkpt":
                                trackLocation = null;
                                break;
                            case "trk":
                                // A track with a single point is imported as a location
                                if (!track.getPoints().isEmpty()) {
                                    // A trk with no points is dropped. With two or more points it
                                    // becomes a track whose creation date is taken from its first
                                    // point, when that point has a time.
                                    if (track.getPoints().size() > 1) {
                                        if (track.getPoints().get(0).getCreationDate() != null) {
                                            track.setCreationDate(track.getPoints().get(0).getCreationDate());
                                        }
                                        result.getTracks().add(track);
                                    } else {
                                        // The lone point takes the track name in place of its "#1"
                                        // default.
                                        track.getPoints().get(0).setName(track.getName());
                                        result.getLocations().add(track.getPoints().get(0));
                                    }
                                }
                                track = null;
                                break;
                        }
                        tagName = null;
                        break;
                    case (XmlPullParser.TEXT):
                        // A name counts only inside an open trk and outside any trkpt, so
                        // file-level names and point names are ignored.
                        if ("name".equalsIgnoreCase(tagName) && track != null && trackLocation == null) {
                            track.setName(parser.getText());
                        } else if ("time".equalsIgnoreCase(tagName) && trackLocation != null) {
                            try {
                                trackLocation.setCreationDate((parser.getText().indexOf('.') < 0 ? UTC_DATE_FORMATTER : POINT_DATE_FORMATTER).parse(parser.getText()));
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        break;
                }
                // The parser advances at the end of the loop body, so the first pass sees
                // START_DOCUMENT, which no case handles.
                parser.next();
            }
        } catch (Exception e) {
            // Every exception raised while parsing, apart from a failed time parse, is rethrown as
            // ParsingException, so callers get no partial result.
            throw new ParsingException(e.getMessage(), e);
        }
        return result;
    }

    private String buildTrackPoints(List<TrackLocation> locations, String trackName) {
        StringBuffer buffer = new StringBuffer("\n\t<trk>");
        // The trk name is the given track name, or the first point's name when no track name is
        // given and the list is not empty.
        buffer.append("\t\t<name>" + StringUtils.escapeXMLChars((trackName == null && !locations.isEmpty()) ? locations.get(0).getName() : trackName)
                + "</name>\n");
        buffer.append("\t\t<trkseg>\n");
        for (LocationInfo location : locations) {
            // Coordinates come from the numeric getters. Elevation is always written as 0, and a
            // time element appears only when the point has a creation date.
            buffer.append("\t\t\t<trkpt lat=\"" + location.getLatitudeNumValue()
                    + "\" lon=\""
                    + location.getLongitudeNumValue() + "\">");
            buffer.append("<ele>0</ele>");
            if (location.getCreationDate() != null) {
                buffer.append("<time>" + POINT_DATE_FORMATTER.format(location.getCreationDate()) + "</time>");
            }
            buffer.append("</trkpt>\n");
        }
        buffer.append("\t\t</trkseg>\n");
        buffer.append("\t</trk>");
        return buffer.toString();
    }
}
