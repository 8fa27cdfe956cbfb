/*
 * Points a NavigationArrow from the current fix toward a target point. The target bearing from the
 * default geo calculator is combined with the compass heading from a NorthDirectionPublisher.
 * Location and compass events arrive only between startNavigation and stopNavigation. Each fix or
 * heading change redraws the arrow, and a lost signal clears the starting point and sets the arrow
 * back to 0. A tip panel in the Activity gives hints on compass calibration, missing sensors,
 * waiting for a fix or missing permissions, until the user closes it.
 */
package com.rennozo.saveandnavigate.lib.listeners;

import android.app.Activity;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennozo.saveandnavigate.R;
import com.rennozo.saveandnavigate.lib.geo.GeoCalculatorFactory;
import com.rennozo.saveandnavigate.lib.geo.NorthDirectionListener;
import com.rennozo.saveandnavigate.lib.geo.NorthDirectionPublisher;
import com.rennozo.saveandnavigate.lib.geo.NorthDirectionPublisherFactory;
import com.rennozo.saveandnavigate.lib.views.NavigationArrow;

public class NavigateToLocationListener extends AbstractLocationSubscriber implements NorthDirectionListener {
    private Activity context;
    private NavigationArrow arrow;
    private float northRotation;
    private double toLatitude, toLongitude;
    /**
     * Boxed so that null means no usable fix; the arrow is only turned while both values are set.
     */
    private Double fromLatitude, fromLongitude;
    private NorthDirectionPublisher northPublisher;
    private boolean showTips = true;
    /**
     * Last compass sensor status; it starts at 0, which is not SENSOR_STATUS_ACCURACY_HIGH, so the
     * calibration hint shows until the sensor reports high accuracy.
     */
    private int accuracy;

    public NavigateToLocationListener(Activity context, View parrentForArrow, double toLatitude, double toLongitude) {
        super();
        this.context = context;
        this.toLatitude = toLatitude;
        this.toLongitude = toLongitude;
        this.arrow = new NavigationArrow(context, parrentForArrow);
        this.northPublisher = NorthDirectionPublisherFactory.createPublisher(context);
        // Registering only adds the listener; heading events start once startNavigation calls
        // startListening.
        this.northPublisher.addListener(this);
        accuracy = 0;
        // Runs after the arrow exists, because resetFromPoint rotates it and refreshes the tip.
        resetFromPoint();
        ImageView closeTipButton = (ImageView)context.findViewById(R.id.closeTipButtonNavigation);
        closeTipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the tip hides the panel for the rest of this listener's life; nothing
                // sets showTips back to true.
                showTips = false;
                updateTip();
            }
        });
        updateTip();
    }


    @Override
    public void northRotationChanged(float degree) {
        northRotation = degree;
        invalidateValues();
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        this.fromLatitude = location.getLatitude();
        this.fromLongitude = location.getLongitude();
        invalidateValues();
    }

    @Override
    public void onGPSAvailable() {
        super.onGPSAvailable();
    }

    @Override
    public void onGPSUnavailable() {
        super.onGPSUnavailable();
        // Dropping the starting point stops further arrow turns until the next fix and brings back
        // the waiting or permissions hint.
        resetFromPoint();
    }

    /**
     * The new target takes effect at the next fix or heading change; the arrow is not redrawn
     * here.
     */
    public void updateTargetLocation(double toLatitude, double toLongitude){
        this.toLatitude = toLatitude;
        this.toLongitude = toLongitude;
    }

    public void startNavigation(){
        this.northPublisher.startListening();
        // This adds the listener as a subscriber only; the shared LocationPublisher must be
        // started separately to produce fixes.
        LocationPublisher.getInstance().addLocationSubscriber(this);
    }

    public void stopNavigation(){
        this.northPublisher.stopListening();
        LocationPublisher.getInstance().removeLocationSubscriber(this);
    }

    public NavigationArrow getArrow() {
        return arrow;
    }

    private void invalidateValues(){
        if(this.fromLatitude!=null && this.fromLongitude!=null){
            double rotation = GeoCalculatorFactory.getDefaultCalculator().getRotation(
                    this.fromLatitude,this.fromLongitude,
                    this.toLatitude,this.toLongitude);

            // The arrow angle is the target bearing minus the heading: a bearing of 90 and a
            // heading of 30 give -(30 - 90) = 60.
            arrow.applyRotation((float)-(this.northRotation-rotation));
        }
        updateTip();
    }

    private void resetFromPoint(){
        this.fromLatitude = null;
        this.fromLongitude = null;
        arrow.applyRotation(0);
        updateTip();
    }

    @Override
    public void onAccuracyChanged(int accuracy) {
        this.accuracy = accuracy;
        updateTip();
    }

    /**
     * Returns silently when the Activity's layout has no tip text view. The calibration hint needs
     * sensors without high accuracy, the missing-sensors hint needs no sensors, and a lost
     * starting point adds a waiting or a permissions hint.
     */
    private void updateTip(){
        TextView tipText = (TextView)context.findViewById(R.id.tipTextNavigation);
        if(tipText==null) return;
        String info = "";
        if(northPublisher.hasSensors() && accuracy != SensorManager.SENSOR_STATUS_ACCURACY_HIGH){
            info+= " * "+context.getString(R.string.rotatePhoneInfo);
        } else if(!northPublisher.hasSensors()){
            info+=" * "+context.getString(R.string.missingSensors);
        }

        if(fromLatitude==null || fromLongitude == null){
            if(LocationPublisher.getInstance().hasLocationsPermissions()){
                info += "\n\n * "+context.getString(R.string.messageWaitUntilDetectection);
            } else {
                info += "\n\n * "+context.getString(R.string.mainTipPermissions);
            }

        }
        tipText.setText(info);
        RelativeLayout tipLayout = (RelativeLayout) context.findViewById(R.id.tipLayoutNavigation);
        // Hidden when the user closed tips or there is no hint; shown only when tips are on, there
        // is text, and the panel is not already visible.
        if(!showTips || (info.isEmpty() && tipLayout.getVisibility()!=View.GONE)){
            tipLayout.setVisibility(View.GONE);
        } else {
            if(!info.isEmpty() && tipLayout.getVisibility()!=View.VISIBLE){
                tipLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
