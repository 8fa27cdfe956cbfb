/*
 * Drives the modify and add-location tabs through their shared input fields and checks what the
 * save button reports and what ends up stored. Each test stores rows, starts the app, opens the
 * form from a list row's modify action or by selecting the add tab, types values and saves. The
 * save helper returns the latest toast, so each assertion reads the outcome of the click just
 * before it. stored() shows whether a refused save left the rows as they were.
 */
package com.rennozo.saveandnavigate;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;
import com.rennozo.saveandnavigate.lib.entity.LocationInfo;

import org.junit.Test;

/** The modify tab (decimal and degrees, refused values) and the add-location tab. */
public class ModifyLocationTest extends AppTestBase {

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * idle() runs the work the click posted, so the toast read afterwards belongs to this click.
     */
    private String save() {
        activity.findViewById(R.id.saveCoordinateButtonModify).performClick();
        idle();
        return latestToast();
    }

    /**
     * Modify is reached only through a list row's action menu, so the list tab is selected first;
     * row is the adapter position.
     */
    private void openModify(int row) {
        selectTab(R.string.gotoLocationList);
        rowAction(R.id.locationsList, row, R.string.dialogOperationModify);
    }

    @Test
    public void modifyTabSavesDecimalValuesAndTheListShowsThem() {
        store("Bravo", "45.5", "9.25", null, false);
        startApp();
        openModify(0);
        type(R.id.nameFieldModify, "Home");
        type(R.id.latitudeFieldModify, "46.125");
        type(R.id.longitudeFieldModify, "-9.5");
        assertEquals("Updated", save());
        // Stored rows print as name (latitude, longitude); the old name Bravo is replaced, not
        // added beside the new one.
        assertEquals("[Home (46.125, -9.5)]", stored().toString());

        selectTab(R.string.gotoLocationList);
        assertEquals("Home", ((LocationInfo) ((ListView) activity.findViewById(R.id.locationsList)).getAdapter().getItem(0)).getName());
    }

    @Test
    public void modifyTabInDegreesShowsAndSavesDegreesMinutesSeconds() {
        store("Alpha", "-33.25", "-70.5", null, false);
        startApp();
        // The degree setting is switched before the form opens, so the form comes up with the
        // degrees, minutes and seconds fields.
        ApplicationCommonConfiguration.getInstance().setCoordinatesInDegrees(true);
        openModify(0);
        assertEquals(View.GONE, activity.findViewById(R.id.latitudeAreaModify).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.latitudeDegMinSecAreaModify).getVisibility());
        // -33.25 splits into -33 degrees and 0.25 × 60 = 15 minutes, 0 seconds; the sign sits on
        // the degree field only.
        assertEquals("-33 15 0", text(R.id.latitudeDegFieldModify) + " " + text(R.id.latitudeMinFieldModify) + " " + text(R.id.latitudeSecFieldModify));
        assertEquals("-70 30 0", text(R.id.longitudeDegFieldModify) + " " + text(R.id.longitudeMinFieldModify) + " " + text(R.id.longitudeSecFieldModify));

        type(R.id.latitudeMinFieldModify, "30");
        type(R.id.latitudeSecFieldModify, "36");
        assertEquals("Updated", save());
        // -33, 30 and 36 combine as -(33 + 30/60 + 36/3600) = -33.51, so the degree field's sign
        // applies to the whole value.
        assertEquals("[Alpha (-33.51, -70.5)]", stored().toString());

        // Minutes above 59 are refused, and the row keeps the values of the previous save.
        type(R.id.latitudeMinFieldModify, "61");
        assertEquals("The values are not valid", save());
        assertEquals("[Alpha (-33.51, -70.5)]", stored().toString());
    }

    @Test
    public void degreesBetweenMinusOneAndZeroKeepTheirSign() {
        store("Westminster", "51.5007", "-0.1246", null, false);
        startApp();
        ApplicationCommonConfiguration.getInstance().setCoordinatesInDegrees(true);
        openModify(0);
        // Longitude -0.1246 has integer part 0, so the degree field must show -0 to keep the sign;
        // a plain 0 would save the longitude as positive.
        assertEquals("-0", text(R.id.longitudeDegFieldModify));
        assertEquals("Updated", save());
        assertEquals(-0.1246, stored().get(0).getLongitudeNumValue(), 1e-9);

        selectTab(R.string.goto_add_location);
        type(R.id.nameFieldModify, "West");
        // The same case on the add tab: -0 degrees and 30 minutes must give -0.5, not 0.5.
        type(R.id.latitudeDegFieldModify, "-0");
        type(R.id.latitudeMinFieldModify, "30");
        type(R.id.latitudeSecFieldModify, "0");
        type(R.id.longitudeDegFieldModify, "10");
        type(R.id.longitudeMinFieldModify, "0");
        type(R.id.longitudeSecFieldModify, "0");
        assertEquals("Saved", save());
        // Westminster's latitude went through a degrees, minutes and seconds round trip on the
        // earlier save, which leaves the floating-point remainder in 51.500699999999995; West is
        // listed first though stored later.
        assertEquals("[West (-0.5, 10.0), Westminster (51.500699999999995, -0.1246)]", stored().toString());
    }

    @Test
    public void modifyTabRefusesNonNumbersOutOfRangeValuesAndAnEmptyName() {
        store("Bravo", "45.5", "9.25", null, false);
        startApp();
        openModify(0);
        String notValid = activity.getString(R.string.not_valid_values);
        type(R.id.latitudeFieldModify, "abc");
        assertEquals(notValid, save());
        // Latitude just past 90 is refused; the bounds themselves are accepted, as the Pole save
        // with 90 and -180 shows.
        type(R.id.latitudeFieldModify, "90.5");
        assertEquals(notValid, save());
        type(R.id.latitudeFieldModify, "45");
        type(R.id.longitudeFieldModify, "-180.5");
        assertEquals(notValid, save());
        type(R.id.longitudeFieldModify, "9");
        // With valid numbers, an empty name gets its own message rather than the invalid-values
        // one.
        type(R.id.nameFieldModify, "");
        assertEquals(activity.getString(R.string.messageEmptyName), save());
        assertEquals("[Bravo (45.5, 9.25)]", stored().toString());

        type(R.id.nameFieldModify, "Pole");
        type(R.id.latitudeFieldModify, "90");
        type(R.id.longitudeFieldModify, "-180");
        assertEquals("Updated", save());
        assertEquals("[Pole (90.0, -180.0)]", stored().toString());
    }

    @Test
    public void addTabSavesTypedCoordinatesAndThePointPlacedOnTheMap() {
        store("Bravo", "45.5", "9.25", null, false);
        makePremium();
        startApp();
        openModify(0);
        // The add tab reuses the modify tab's field ids, and the map click below fills those same
        // fields.
        selectTab(R.string.goto_add_location);
        type(R.id.latitudeFieldModify, "10.5");
        type(R.id.longitudeFieldModify, "20.25");
        assertEquals(activity.getString(R.string.messageEmptyName), save());
        type(R.id.nameFieldModify, "Charlie");
        assertEquals("Saved", save());

        selectTab(R.string.gotoMap);
        // Clicking the fake map picks a point; the add button then carries it into the add tab's
        // latitude and longitude fields.
        googleMap().click(new LatLng(12.5, 13.75));
        idle();
        activity.findViewById(R.id.addButton).performClick();
        idle();
        assertEquals("12.5", text(R.id.latitudeFieldModify));
        assertEquals("13.75", text(R.id.longitudeFieldModify));
        type(R.id.nameFieldModify, "Delta");
        assertEquals("Saved", save());
        // Both adds keep Bravo, unlike the modify saves, which replace the row.
        assertEquals("[Bravo (45.5, 9.25), Charlie (10.5, 20.25), Delta (12.5, 13.75)]", stored().toString());

        selectTab(R.string.gotoLocationList);
        assertEquals(3, ((ListView) activity.findViewById(R.id.locationsList)).getAdapter().getCount());
    }
}
