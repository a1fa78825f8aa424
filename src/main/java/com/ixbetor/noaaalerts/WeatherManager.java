/*
 * Keeps one process-wide manager that starts and stops network-provider location updates and
 * delivers each fix as an ACTION_LOCATION broadcast limited to this app's package. Updates are
 * requested with the PendingIntent from getLocationPendingIntent. isTrackingWeather and
 * stopLocationUpdates check whether that same intent exists to tell if tracking is on.
 */
package com.ixbetor.noaaalerts;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

public class WeatherManager {
	private static final String TAG = "WeatherManager";
	
	private static WeatherManager sWeatherManager;
	private Context mAppContext;
	private LocationManager mLocationManager;
	
	//Update interval in milliseconds, minimum distance in meters
	private static final int UPDATE_INTERVAL = 1000 * 60 * 15;
	/**
	 * UPDATE_INTERVAL works out to 1000 * 60 * 15 = 900000 ms, and this distance is the other
	 * limit passed to requestLocationUpdates.
	 */
	private static final int METER_DISTANCE = 1000;
	
	public static final String ACTION_LOCATION = "com.ixbetor.noaaalerts.ACTION_LOCATION";
	
	private int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 123;
	
	private WeatherManager(Context context) {
		mAppContext = context;
		mLocationManager = (LocationManager)mAppContext.getSystemService(Context.LOCATION_SERVICE);
		
	}
	
	public static WeatherManager get (Context c) {
		if (sWeatherManager == null) {
			// Holding the application context rather than the caller's keeps the singleton from
			// tying itself to an activity.
			sWeatherManager = new WeatherManager(c.getApplicationContext());
		}
		return sWeatherManager;
	}
	
	private PendingIntent getLocationPendingIntent(boolean shouldCreate) {
		Intent broadcast = new Intent(ACTION_LOCATION).setPackage(mAppContext.getPackageName());
		// When shouldCreate is false, FLAG_NO_CREATE returns null if no matching PendingIntent
		// exists, which turns the call into an existence check.
		int flags = shouldCreate ? 0 : PendingIntent.FLAG_NO_CREATE;
		return PendingIntent.getBroadcast(mAppContext, 0, broadcast, flags);
		
	}
	
	public void startLocationUpdates() {
        String provider = LocationManager.NETWORK_PROVIDER;
        try {
	
	        // Get the last known location and broadcast it if you have one
	        Location lastKnown = mLocationManager.getLastKnownLocation(provider);
	        // A cached fix is sent right away with the current time stamped on it, so listeners
	        // get a location before the first update arrives.
	        if(lastKnown != null) {
	            //Stamp the cached location with the current time
	        	lastKnown.setTime(System.currentTimeMillis());
	            broadcastLocation(lastKnown);
	        }
	        PendingIntent pi = getLocationPendingIntent(true);
	        mLocationManager.requestLocationUpdates(provider, UPDATE_INTERVAL, METER_DISTANCE, pi);
	     } catch (SecurityException e) {
	    	 // This is thrown when location permission isn't granted and is only logged; if
	    	 // getLastKnownLocation throws, no updates are requested.
	    	 Log.i(TAG, "Caught exception from LocationManager: " + e.toString());
	     }
	}
	
	private void broadcastLocation(Location location) {
	    Intent broadcast = new Intent(ACTION_LOCATION).setPackage(mAppContext.getPackageName());
	    // Uses the same extra key that LocationManager uses for updates delivered through the
	    // PendingIntent, so receivers read both kinds the same way.
	    broadcast.putExtra(LocationManager.KEY_LOCATION_CHANGED, location);
	    mAppContext.sendBroadcast(broadcast);
	}
	
	public void stopLocationUpdates() {
	    PendingIntent pi = getLocationPendingIntent(false);
	    if(pi != null) {
	        mLocationManager.removeUpdates(pi);
	        // Cancelling the PendingIntent as well makes later isTrackingWeather calls return
	        // false.
	        pi.cancel();
	    }
	}
	
	public boolean isTrackingWeather() {
	    return getLocationPendingIntent(false) != null;
	}
	

}
