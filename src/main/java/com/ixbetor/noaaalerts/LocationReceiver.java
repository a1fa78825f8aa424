/*
 * Unpacks a location broadcast. A Location under KEY_LOCATION_CHANGED goes to onLocationReceived
 * and ends handling; otherwise a KEY_PROVIDER_ENABLED flag goes to onProviderEnabledChanged. Both
 * hooks only log, so subclasses override them to act.
 */
package com.ixbetor.noaaalerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

/**
 * Receives the ACTION_LOCATION broadcasts of WeatherManager and the LocationManager.
 */
public class LocationReceiver extends BroadcastReceiver {

	private static final String TAG = "LocationReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Location loc = (Location) intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
		if (loc != null) {
			onLocationReceived(context, loc);
			return;
		}
		// hasExtra is checked first so that an intent carrying neither extra is ignored rather
		// than reported as a disabled provider.
		if (intent.hasExtra(LocationManager.KEY_PROVIDER_ENABLED)) {
			onProviderEnabledChanged(intent.getBooleanExtra(LocationManager.KEY_PROVIDER_ENABLED, false));
		}
	}

	protected void onLocationReceived(Context context, Location loc) {
		Log.d(TAG, "Got location from " + loc.getProvider());
	}

	protected void onProviderEnabledChanged(boolean enabled) {
		Log.d(TAG, "Provider " + (enabled ? "enabled" : "disabled"));
	}
}
