/*
 * Holds the app's common settings as one mutable value object, with a getter and setter per
 * setting and value-based equality. The integer constants give the codes that the measurement and
 * coordinate fields hold. equals and hashCode cover the same ten fields. Two instances with equal
 * settings therefore compare equal and hash alike.
 */
package com.rennozo.saveandnavigate.lib.entity;

/**
 * Configuration object
 *
 */
public class AppCommonConfigEntity extends AbstractEntity {

    private static final long serialVersionUID = 6599103184546275363L;

    /**
     * Codes for measurementFormat: 0 for metric, 1 for feet.
     */
    public static final Integer METRICS_MEASUREMENTS = 0;
    public static final Integer FOOTS_MEASUREMENTS = 1;
    /**
     * Coordinate codes reuse the measurement values, so decimal is 0 and degrees is 1. The two
     * pairs are told apart only by the field they are stored in.
     */
    public static final Integer DECIMAL_COORDINATES = METRICS_MEASUREMENTS;
    public static final Integer DEGREES_COORDINATES = FOOTS_MEASUREMENTS;

    private String dateFormat;
    /**
     * Boxed Integer fields can be null when unset; equals and hashCode treat null as its own value
     * rather than as 0.
     */
    private Integer measurementFormat;
    private Integer coordinatesFormat;
    private boolean keepScreenOn;
    private String mapMode;
    private String mapApi;
    /**
     * Also boxed, so it may be null; the name gives the unit as milliseconds.
     */
    private Integer voiceDelayMillis;
    private boolean saveEnergy;
    private String appMode;
    private boolean stopVoiceOnExit;

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public Integer getMeasurementFormat() {
        return measurementFormat;
    }

    public void setMeasurementFormat(Integer measurementFormat) {
        this.measurementFormat = measurementFormat;
    }

    public Integer getCoordinatesFormat() {
        return coordinatesFormat;
    }

    public void setCoordinatesFormat(Integer coordinatesFormat) {
        this.coordinatesFormat = coordinatesFormat;
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
    }

    public String getMapMode() {
        return mapMode;
    }

    public void setMapMode(String mapMode) {
        this.mapMode = mapMode;
    }

    public String getMapApi() {
        return mapApi;
    }

    public void setMapApi(String mapApi) {
        this.mapApi = mapApi;
    }

    public Integer getVoiceDelayMillis() {
        return voiceDelayMillis;
    }

    public void setVoiceDelayMillis(Integer voiceDelayMillis) {
        this.voiceDelayMillis = voiceDelayMillis;
    }

    public boolean isSaveEnergy() {
        return saveEnergy;
    }

    public void setSaveEnergy(boolean saveEnergy) {
        this.saveEnergy = saveEnergy;
    }

    public String getAppMode() {
        return appMode;
    }

    public void setAppMode(String appMode) {
        this.appMode = appMode;
    }

    public boolean isStopVoiceOnExit() {
        return stopVoiceOnExit;
    }

    public void setStopVoiceOnExit(boolean stopVoiceOnExit) {
        this.stopVoiceOnExit = stopVoiceOnExit;
    }

    /**
     * Compares every setting field, null-safely for the object ones. Fields declared in
     * AbstractEntity are not compared, since super.equals is not called. The getClass check means
     * an instance of a subclass is never equal to an instance of this class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppCommonConfigEntity that = (AppCommonConfigEntity) o;

        if (keepScreenOn != that.keepScreenOn) return false;
        if (saveEnergy != that.saveEnergy) return false;
        if (stopVoiceOnExit != that.stopVoiceOnExit) return false;
        if (dateFormat != null ? !dateFormat.equals(that.dateFormat) : that.dateFormat != null)
            return false;
        if (measurementFormat != null ? !measurementFormat.equals(that.measurementFormat) : that.measurementFormat != null)
            return false;
        if (coordinatesFormat != null ? !coordinatesFormat.equals(that.coordinatesFormat) : that.coordinatesFormat != null)
            return false;
        if (mapMode != null ? !mapMode.equals(that.mapMode) : that.mapMode != null)
            return false;
        if (mapApi != null ? !mapApi.equals(that.mapApi) : that.mapApi != null)
            return false;
        if (voiceDelayMillis != null ? !voiceDelayMillis.equals(that.voiceDelayMillis) : that.voiceDelayMillis != null)
            return false;
        return appMode != null ? appMode.equals(that.appMode) : that.appMode == null;

    }

    /**
     * Combines the same ten fields as equals with the usual 31 multiplier, counting booleans as 1
     * or 0 and nulls as 0. Example: with only keepScreenOn true, result is 1 after that step and
     * then goes through six more multiplications by 31, giving 887503681.
     */
    @Override
    public int hashCode() {
        int result = dateFormat != null ? dateFormat.hashCode() : 0;
        result = 31 * result + (measurementFormat != null ? measurementFormat.hashCode() : 0);
        result = 31 * result + (coordinatesFormat != null ? coordinatesFormat.hashCode() : 0);
        result = 31 * result + (keepScreenOn ? 1 : 0);
        result = 31 * result + (mapMode != null ? mapMode.hashCode() : 0);
        result = 31 * result + (mapApi != null ? mapApi.hashCode() : 0);
        result = 31 * result + (voiceDelayMillis != null ? voiceDelayMillis.hashCode() : 0);
        result = 31 * result + (saveEnergy ? 1 : 0);
        result = 31 * result + (appMode != null ? appMode.hashCode() : 0);
        result = 31 * result + (stopVoiceOnExit ? 1 : 0);
        return result;
    }
}
