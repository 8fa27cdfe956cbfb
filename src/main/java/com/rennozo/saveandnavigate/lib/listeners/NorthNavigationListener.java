/*
 * Turns a compass image with the heading from a NorthDirectionPublisher, rotating it by the
 * opposite angle around the drawable's centre. Heading events arrive only between startNavigation
 * and stopNavigation. A tip panel shows a calibration or missing-sensors message: it hides once
 * the sensor reports high accuracy, reappears when accuracy drops, and stays hidden for good after
 * the close button is pressed.
 */
package com.rennozo.saveandnavigate.lib.listeners;

import android.app.Activity;
import android.graphics.Matrix;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.geo.NorthDirectionListener;
import com.rennozo.saveandnavigate.lib.geo.NorthDirectionPublisher;
import com.rennozo.saveandnavigate.lib.geo.NorthDirectionPublisherFactory;

public class NorthNavigationListener implements NorthDirectionListener {
    private Activity context;
    private ImageView image;
    private Matrix matrix;
    private NorthDirectionPublisher northPublisher;
    private boolean showTips = true;




    public NorthNavigationListener(Activity context,
                                   ImageView image) {
        this.context = context;
        this.image = image;
        this.matrix = new Matrix();
        this.northPublisher = NorthDirectionPublisherFactory.createPublisher(context);
        this.northPublisher.addListener(this);
        TextView tipText = (TextView)context.findViewById(R.id.tipTextCompass);
        // The tip text is chosen once here: calibration advice when sensors exist, otherwise the
        // missing-sensors message.
        tipText.setText(context.getString(northPublisher.hasSensors()? R.string.rotatePhoneInfo : R.string.missingSensors));
        ImageView closeTipButton = (ImageView)context.findViewById(R.id.closeTipButtonCompass);
        closeTipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTips = false;
                // Reuses the accuracy handler with high accuracy to hide the panel; with showTips
                // false, later calls keep it hidden.
                onAccuracyChanged(SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
            }
        });
    }

    @Override
    public void northRotationChanged(float degree) {
        // The pivot is half the drawable's minimum size, so a 200 by 100 image turns around (100,
        // 50); a heading of 45 turns the image by -45. The ImageView needs the matrix scale type
        // for this to show.
        matrix.setRotate(-degree,
                image.getDrawable().getMinimumWidth() / 2,
                image.getDrawable().getMinimumHeight() / 2);
        image.setImageMatrix(matrix);
    }

    public void startNavigation(){
        this.northPublisher.startListening();
    }

    public void stopNavigation(){
        this.northPublisher.stopListening();
    }

    @Override
    public void onAccuracyChanged(int accuracy) {
        RelativeLayout tipLayout = (RelativeLayout)context.findViewById(R.id.tipLayoutCompass);
        // Does nothing when the Activity's layout has no compass tip panel.
        if(tipLayout == null) return;
        if(!showTips || (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_HIGH && tipLayout.getVisibility()!= View.GONE)){
            tipLayout.setVisibility(View.GONE);
        } else {
            if(accuracy != SensorManager.SENSOR_STATUS_ACCURACY_HIGH && tipLayout.getVisibility()==View.GONE){
                tipLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
