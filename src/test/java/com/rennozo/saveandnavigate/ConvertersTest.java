/*
 * Feeds text to each format converter's parseData and compares the locations and tracks it
 * returns. Locations are printed with LocationInfo.toString and tracks with the tracks helper.
 * Malformed input must throw ParsingException. GPX and TXT are also checked in the other
 * direction, through generateData.
 */
package com.rennozo.saveandnavigate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.rennozo.saveandnavigate.lib.converters.GPXConverterImpl;
import com.rennozo.saveandnavigate.lib.converters.JsonConverterImpl;
import com.rennozo.saveandnavigate.lib.converters.KMLConverterImpl;
import com.rennozo.saveandnavigate.lib.converters.LocationConverter;
import com.rennozo.saveandnavigate.lib.converters.ParseResult;
import com.rennozo.saveandnavigate.lib.converters.TxtCustomImpl;
import com.rennozo.saveandnavigate.lib.entity.LocationInfo;
import com.rennozo.saveandnavigate.lib.entity.Track;
import com.rennozo.saveandnavigate.lib.exception.ParsingException;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;

public class ConvertersTest extends AppTestBase {

    /**
     * Uses the default charset; the test data is ASCII, so the choice does not matter.
     */
    private static ParseResult parse(LocationConverter converter, String data) throws ParsingException {
        return converter.parseData(data.getBytes());
    }

    /**
     * Passes only on ParsingException; a successful parse calls fail, and any other exception
     * propagates and fails the test.
     */
    private static void assertFails(LocationConverter converter, String data) {
        try {
            parse(converter, data);
            fail("parsed: " + data);
        } catch (ParsingException expected) {
        }
    }

    /**
     * Each track is its name, its point list's toString and a semicolon, for example "Hike[#1 (1,
     * 2), #2 (3, 4)];".
     */
    private static String tracks(ParseResult result) {
        StringBuilder text = new StringBuilder();
        for (Track track : result.getTracks()) {
            text.append(track.getName()).append(track.getPoints()).append(';');
        }
        return text.toString();
    }

    @Test
    public void gpxOnePointTracksAreLocations() throws Exception {
        // Peak has one point, so it becomes a location. Hike's two points make a track. Empty has
        // no segment and yields neither.
        ParseResult result = parse(new GPXConverterImpl(), "<gpx><metadata><name>Doc</name></metadata>"
                + "<trk><name>Peak</name><trkseg><trkpt lat=\"47.1\" lon=\"11.2\"><time>2020-05-06T07:08:09.000</time></trkpt></trkseg></trk>"
                + "<trk><name>Hike</name><trkseg><trkpt lat=\"1\" lon=\"2\"><time>2021-01-02T03:04:05.006</time></trkpt>"
                + "<trkpt lat=\"3\" lon=\"4\"><time>not a time</time></trkpt></trkseg></trk><trk><name>Empty</name></trk></gpx>");
        // A pattern without a zone, in the default time zone, matching how the time elements are
        // expected to parse.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
        assertEquals("[Peak (47.1, 11.2)]", result.getLocations().toString());
        assertEquals(format.parse("2020-05-06T07:08:09.000"), result.getLocations().get(0).getCreationDate());
        assertEquals("Hike[#1 (1, 2), #2 (3, 4)];", tracks(result));
        // The track's creation date equals its first point's time.
        assertEquals(format.parse("2021-01-02T03:04:05.006"), result.getTracks().get(0).getCreationDate());
        // An unparsable time leaves that point's date null instead of failing the parse.
        assertNull(result.getTracks().get(0).getPoints().get(1).getCreationDate());
        // The trkseg is never closed, so the XML is malformed.
        assertFails(new GPXConverterImpl(), "<gpx><trk><name>Peak</name><trkseg><trkpt lat=\"1\" lon=\"2\"/></trk></gpx>");
        LocationInfo undated = new LocationInfo();
        undated.setName("Undated");
        undated.setLatitude("1");
        undated.setLongitude("2");
        byte[] exported = new GPXConverterImpl().generateData(Collections.singletonList(undated), Collections.<Track>emptyList());
        // An export without a creation date still parses back; the coordinates return as "1.0" and
        // "2.0", not the "1" and "2" that were put in.
        assertEquals("[Undated (1.0, 2.0)]", parse(new GPXConverterImpl(), new String(exported)).getLocations().toString());
    }

    @Test
    public void kmlPointsAndLineStringsInFolders() throws Exception {
        ParseResult result = parse(new KMLConverterImpl(), "<kml><Document><name>Doc</name>"
                + "<Folder><name>Places</name><Placemark><name>Tower</name><Point><coordinates>2.29,48.85,0</coordinates></Point></Placemark></Folder>"
                + "<Folder><name>Routes</name><Placemark><name>Route</name><LineString><coordinates> 1,2,0 \n 3,4,0 \n</coordinates></LineString></Placemark>"
                + "</Folder></Document></kml>");
        // KML gives longitude first, so 2.29,48.85 becomes latitude 48.85 and longitude 2.29, and
        // the altitude is dropped.
        assertEquals("[Tower (48.85, 2.29)]", result.getLocations().toString());
        // Spaces and line breaks around the tuples are ignored.
        assertEquals("Route[#1 (2, 1), #2 (4, 3)];", tracks(result));
        // Other tools' forms: tuples on one line, or each on an indented line of its own.
        result = parse(new KMLConverterImpl(), "<kml><Placemark><name>Peak</name><Point><coordinates>\n  7.6,45.9,4478\n  </coordinates></Point></Placemark>"
                + "<Placemark><name>Ridge</name><LineString><coordinates>1,2,0 3,4 5,6,0</coordinates></LineString></Placemark>"
                + "<Placemark><name>Valley</name><LineString><coordinates>\n\t\t1,2,0\n\t\t3,4,0\n\t</coordinates></LineString></Placemark></kml>");
        assertEquals("[Peak (45.9, 7.6)]", result.getLocations().toString());
        // Ridge's middle tuple 3,4 has no altitude and is still accepted.
        assertEquals("Ridge[#1 (2, 1), #2 (4, 3), #3 (6, 5)];Valley[#1 (2, 1), #2 (4, 3)];", tracks(result));
        // A Point closed without being opened is malformed XML.
        assertFails(new KMLConverterImpl(), "<kml><Placemark><name>Tower</name></Point></Placemark></kml>");
    }

    @Test
    public void txtLinesAndBlankNames() throws Exception {
        TxtCustomImpl txt = new TxtCustomImpl();
        // Blank names, such as a space or a tab, become the line number, so the second line is
        // named "2" and the third "3".
        assertEquals("[Home (50.1, 14.2), 2 (1, 2), 3 (3, 4)]", parse(txt, "Home,50.1,14.2\n ,1,2\n\t,3,4\n").getLocations().toString());
        // Two fields, four fields, an empty line between entries and empty input each fail.
        assertFails(txt, "Home,50.1\n");
        assertFails(txt, "Home,50.1,14.2,0\n");
        assertFails(txt, "Home,50.1,14.2\n\nWork,1,2\n");
        assertFails(txt, "");
        LocationInfo location = new LocationInfo();
        location.setName("A,B");
        location.setLatitude("1");
        location.setLongitude("2");
        Track track = new Track();
        track.setName("Walk");
        // A comma in a name becomes an underscore so the name stays one field. Tracks are not
        // written, so only the location line appears.
        assertEquals("A_B,1,2\n", new String(txt.generateData(Collections.singletonList(location), Collections.singletonList(track))));
    }

    @Test
    public void jsonOptionalFieldsAndTracks() throws Exception {
        JsonConverterImpl json = new JsonConverterImpl();
        // Keys are lat and long. Missing accuracy and created stay null, and a missing tracks key
        // gives no tracks.
        ParseResult result = parse(json, "{\"locations\":[{\"name\":\"A\",\"lat\":\"1\",\"long\":\"2\"}]}");
        assertEquals("[A (1, 2)]", result.getLocations().toString());
        assertNull(result.getLocations().get(0).getAccuracy());
        assertNull(result.getLocations().get(0).getCreationDate());
        assertEquals(0, result.getTracks().size());
        // A track without points ("Bad") and one with an empty list ("Late") are both dropped;
        // created is in epoch milliseconds.
        result = parse(json, "{\"locations\":[],\"tracks\":[{\"name\":\"T\",\"points\":[{\"name\":\"p\",\"lat\":\"1\",\"long\":\"2\",\"accuracy\":3.5,\"created\":1000},{\"name\":\"q\",\"lat\":\"3\",\"long\":\"4\"}]},"
                + "{\"name\":\"Bad\"},{\"name\":\"Late\",\"points\":[]}]}");
        assertEquals("T[p (1, 2), q (3, 4)];", tracks(result));
        // Unlike GPX, the track's creation date is not taken from its points.
        assertNull(result.getTracks().get(0).getCreationDate());
        assertEquals(3.5f, result.getTracks().get(0).getPoints().get(0).getAccuracy(), 0);
        assertEquals(1000, result.getTracks().get(0).getPoints().get(0).getCreationDate().getTime());
        assertNull(result.getTracks().get(0).getPoints().get(1).getAccuracy());
        assertNull(result.getTracks().get(0).getPoints().get(1).getCreationDate());
        // The locations key is required even when tracks is present, and a location without long
        // fails.
        assertFails(json, "{\"tracks\":[]}");
        assertFails(json, "{\"locations\":[{\"name\":\"A\",\"lat\":\"1\"}]}");
    }
}
