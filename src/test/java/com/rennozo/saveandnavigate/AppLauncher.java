/*
 * Runs the app without a device as a JUnit test: MainActivity is built under Robolectric with
 * native graphics, and the main looper is drained. The tab whose label equals the requested name
 * is selected, then the window's decor view is drawn into a PNG. The screenshot.dir property
 * changes the output folder from its default of target.
 */
package com.rennozo.saveandnavigate;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.rennozo.saveandnavigate.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs MainActivity under Robolectric, selects the tab named by -Dapp.tab,
 * prints the tab labels and writes target/screen.png. -Dfirebase.data names the remote data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work that setup posted, so every tab exists before the tabs are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ActionBar bar = activity.getActionBar();
        String wanted = System.getProperty("app.tab", "");
        StringBuilder labels = new StringBuilder("Tabs:");
        for (int i = 0; i < bar.getTabCount(); i++) {
            labels.append(" [").append(bar.getTabAt(i).getText()).append("]");
            // An empty or unknown name selects nothing and leaves the tab that was selected at
            // start.
            if (wanted.contentEquals(bar.getTabAt(i).getText())) {
                bar.getTabAt(i).select();
            }
        }
        // Idles again so the selection's fragment transaction is committed before the screen is
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(labels);
        System.out.println("Selected: " + bar.getSelectedTab().getText());

        View decor = activity.getWindow().getDecorView();
        // The size comes from the layout pass in setup; createBitmap rejects a width or height of
        // 0.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Areas that nothing draws come out white instead of transparent.
        bitmap.eraseColor(Color.WHITE);
        decor.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("screenshot.dir", "target"), "screen.png");
        // Creates the folder when it is missing; the quality value has no effect on PNG output.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screen: " + out.getAbsolutePath());
    }
}
