// Stand-in for Google Maps' UiSettings (renderer not rebuilt): keeps the gestures setting.
package com.google.android.gms.maps;

public class UiSettings {
    private boolean allGesturesEnabled = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        this.allGesturesEnabled = enabled;
    }
}
