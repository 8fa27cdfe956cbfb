// Stand-in for Yandex MapKit's ImageProvider (renderer not rebuilt): names the image, loads none.
package com.yandex.runtime.image;

import android.content.Context;

public class ImageProvider {
    private int resourceId;

    private ImageProvider(int resourceId) {
        this.resourceId = resourceId;
    }

    public static ImageProvider fromResource(Context context, int resourceId) {
        return new ImageProvider(resourceId);
    }
}
