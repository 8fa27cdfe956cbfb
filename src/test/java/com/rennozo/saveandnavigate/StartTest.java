/*
 * Checks that a plain start of the basic version builds these ten tabs in this order and selects
 * Position.
 */
package com.rennozo.saveandnavigate;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void basicVersionShowsItsTabs() {
        startApp();
        assertEquals("Position,Locations,Tracking,Tracks,Sightseeing,Map,Add,Compass,Settings,Help", tabLabels());
        assertEquals("Position", selectedTab());
    }
}
