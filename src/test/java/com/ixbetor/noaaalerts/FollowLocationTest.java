/*
 * Tests that NOAAAlerts follows the device's location. A shadowed Geocoder maps latitude bands to
 * places, and the network provider starts in Trenton with coarse location granted. Each simulated
 * fix should toast the place and switch FeedFetchr.FEED_LINK to that state's feed. A place outside
 * the state map toasts but leaves the link unchanged. Disabling the provider toasts gps_disabled.
 */
package com.ixbetor.noaaalerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FollowLocationTest.PlaceGeocoder.class)
public class FollowLocationTest extends FeedTest {

	/** The host's geocoding service: a place for each latitude that the test uses. */
	@Implements(Geocoder.class)
	public static class PlaceGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.US);
			// Latitude above 40 gives New Jersey, above 30 up to 40 gives California, and 30 or
			// below gives Ontario. For example, 34.05 falls in the California band.
			address.setLocality(latitude > 40 ? "Trenton" : latitude > 30 ? "Los Angeles" : "Toronto");
			address.setAdminArea(latitude > 40 ? "New Jersey" : latitude > 30 ? "California" : "Ontario");
			return Collections.singletonList(address);
		}
	}

	private ShadowLocationManager mLocations;

	@Before
	public void deviceInTrenton() {
		Context app = RuntimeEnvironment.getApplication();
		// Granted before launch, unlike in FeedListTest, where the activity still has to request
		// the permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		mLocations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		mLocations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// The last known fix at latitude 40.22 falls in the New Jersey band, which sets the first
		// feed link.
		mLocations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, place(40.22, -74.76));
	}

	private static Location place(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	private void moveTo(double latitude, double longitude) {
		mLocations.simulateLocation(place(latitude, longitude));
		// Idling the main looper delivers the location broadcast and its toast before the asserts
		// run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void feedFollowsTheDevicesState() {
		NOAAAlerts feed = launch().get();
		runTasks();
		assertEquals("Trenton, New Jersey", ShadowToast.getTextOfLatestToast());
		// The followed link is http, while FeedTest resets it to https, so this assert also shows
		// that the link was rewritten.
		assertEquals("http://alerts.weather.gov/cap/nj.atom", FeedFetchr.FEED_LINK);
		assertTrue(WeatherManager.get(feed).isTrackingWeather());

		moveTo(34.05, -118.24);
		assertEquals("Los Angeles, California", ShadowToast.getTextOfLatestToast());
		assertEquals("http://alerts.weather.gov/cap/ca.atom", FeedFetchr.FEED_LINK);
		// The location goes to this app alone.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (WeatherManager.ACTION_LOCATION.equals(sent.getAction())) {
				assertEquals(feed.getPackageName(), sent.getPackage());
			}
		}

		// Turning the provider off should reach the provider-enabled path and toast the
		// gps_disabled text.
		mLocations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(feed.getString(R.string.gps_disabled), ShadowToast.getTextOfLatestToast());

		WeatherManager.get(feed).stopLocationUpdates();
		assertFalse(WeatherManager.get(feed).isTrackingWeather());
	}

	@Test
	public void stateNotInStateMapLeavesTheFeed() {
		launch();
		runTasks();
		// Latitude 20 gives Ontario, which is absent from the state map, so the link stays at the
		// nj feed.
		moveTo(20.0, -79.38);
		assertEquals("Toronto, Ontario", ShadowToast.getTextOfLatestToast());
		assertEquals("http://alerts.weather.gov/cap/nj.atom", FeedFetchr.FEED_LINK);
	}
}
