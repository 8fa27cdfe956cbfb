package com.rennozo.saveandnavigate.lib.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.location.Location;

import com.rennozo.saveandnavigate.lib.config.ApplicationCommonConfiguration;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Utilities for generic cases
 *
 */
public class CommonUtils {

private static CommonUtils instance;
	
	private SimpleDateFormat dateFormat;
	
	/**
	 * Lazily created singleton; the method is synchronized so two threads cannot each create an
	 * instance.
	 */
	public static synchronized CommonUtils getInstance(){
		if(instance == null) instance = new CommonUtils();
		
		return instance;
	}
	
	/**
	 * Get label to render for accuracies info
	 * 
	 * @param measure accuracy in meters
	 * @param notAvailableMessage label returned when the accuracy is not defined
	 * @return the accuracy label
	 */
	synchronized public String getAccuracyLabel(Float measure, String notAvailableMessage){
		String label = notAvailableMessage;
		if(measure!=null && measure>0){
			try{
				// Rounded to whole meters before labelling, e.g. 4.6 becomes 5.0 and shows "5 m"
				// in metric.
				double measureInMeter = Math.round(measure);
				label = getDistanceLabel(measureInMeter);
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		
		return label;
	}
	
	/**
	 * Get the Distance label which has to be rendered on maps
	 * @param distanceInMeters distance in meters
	 * 
	 * @return the distance with its unit
	 */
	synchronized public String getDistanceLabel(double distanceInMeters){
		Double distance = distanceInMeters;
		// The unit setting is read on every call, so a change takes effect on the next label.
		boolean isMetric = ApplicationCommonConfiguration.getInstance().getMetricUnits();
		String unityMeasure = "m";
		
		Long roundedDistance = Math.round(distance);

		if(!isMetric){
			distance = distanceInMeters * 3.2808399200439453; // Converted in feet 
			roundedDistance = Math.round(distance);
			unityMeasure = "ft";
		}
		
		// The threshold applies to the value in the shown unit: above 10000 m in metric, above
		// 10000 ft otherwise. For example, 3500 m gives 11483 ft, which becomes "2 mi".
		if(roundedDistance > 10000){
			
			if(!isMetric){
				//miles converion
				distance = distanceInMeters * 0.000621371204033494; 
				roundedDistance = Math.round(distance);
				unityMeasure = "mi";
				
			}else{
				// For example, 12345 m gives Math.round(12.345) = "12 km".
				roundedDistance = Math.round(distance/1000);
				unityMeasure = "km";
			}
		}
		
		return String.format("%s %s", roundedDistance, unityMeasure);
	}
	
	/**
	 * Format a specific Date in order to get the application format settings.
	 * 
	 * @param date
	 * 		Date to format
	 * 
	 * @return	A well formatted date
	 */
	synchronized public String formatDate(Date date){
		// The format is fetched again on every call, so setting changes apply and the field is
		// overwritten.
		dateFormat = ApplicationCommonConfiguration.getInstance().getDateFormat();
		return dateFormat.format(date);
	}
	
	/**
	 * Take a coordinate value and transform in a String value.
	 * 
	 * @param value
	 * 		Value to format
	 * @param degreeValue
	 * 		True means that the value to format is a coordinate degree value
	 * @return
	 * 		Formatted coordinate value
	 */
	synchronized public String getCoordinateLabel(double value, boolean degreeValue){
		String label = "";
		if(degreeValue){
			String[] coordinateValues = Location.convert(value, Location.FORMAT_SECONDS).split(":");
			// If the converted text does not split into three parts, the label stays empty.
			if(coordinateValues.length==3){
				label = coordinateValues[0]+"°"+coordinateValues[1]+"′"+coordinateValues[2]+"″";
			}
		}else{
			label = Location.convert(value, Location.FORMAT_DEGREES);
		}
		
		return label;
	}
	
	/**
	 * Take a coordinate value and transform in a String array.
	 * If the value is a degree value the Strings will contain degree, minutes and seconds,
	 * otherwise only the first entry is set, with the latitude or longitude value.
	 * 
	 * @param value
	 * 		Value to format
	 * @param degreeValue
	 * 		True means that the value to format is a coordinate degree value
	 * @return
	 * 		Formatted coordinate value
	 */
	synchronized public String[] getCoordinateValues(Double value, boolean degreeValue){
		// Non-degree values fill only entry 0 and leave the others null. A failed split leaves all
		// three null.
		String[] coordinates = new String[3];
		
		if(value == null){
			coordinates[0] = "";
			coordinates[1] = "";
			coordinates[2] = "";
		}else{
			if(degreeValue){
				String[] coordinateValues = Location.convert(value.doubleValue(), Location.FORMAT_SECONDS).split(":");
				if(coordinateValues.length==3){
					coordinates[0] = coordinateValues[0];
					coordinates[1] = coordinateValues[1];
					// Seconds may carry a locale decimal comma, which is turned into a dot here.
					coordinates[2] = coordinateValues[2].replace(",", ".");
				}
			}else{
				coordinates[0] = value.toString();
			}
		}
		
		return coordinates;
	}

	/**
	 * Return a coordinate value from degrees, minutes and seconds
	 * 
	 */
	synchronized public double getCoordinateValue(int degrees, int minutes, double seconds){
		// Seconds above 59 are capped, e.g. 59.7 becomes 59.0, because Location.convert throws for
		// seconds of 60 or more.
		if(seconds>59.0){
			seconds = 59.0;
		}
		return Location.convert(degrees+":"+minutes+":"+seconds);
	}

	public static synchronized boolean isServiceRunning(Context context, String serviceName){
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    boolean running = false;
	    // Matches on the service's full class name. The loop does not stop early, and the result
	    // stays true once set.
	    for (ActivityManager.RunningServiceInfo s : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceName.equals(s.service.getClassName())) {
	        	running = true;
	        }
	    }
	    return running;
	}
}
