/*
 * Tests the location menu flow. The menu starts LocationPick for a result, which returns a mode.
 * The gps mode restarts location tracking and queues a fetch. The manual mode goes through
 * StatePicker, sets FeedFetchr.FEED_LINK to the chosen state's feed and stops tracking. The
 * helpers started and returnResult do the system's part of launching each result activity and
 * delivering its result. It also checks that both pickers re-check the last choice and that
 * StatePickerFragment lists 50 states.
 */
package com.ixbetor.noaaalerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LocationPickTest extends FeedTest {

	/** Starts the activity that the caller started for a result, as the system would. */
	private static <T extends Activity> ActivityController<T> started(Activity caller, Class<T> type) {
		Intent request = shadowOf(caller).peekNextStartedActivityForResult().intent;
		// Fails the test if the caller started some other activity.
		assertEquals(type.getName(), request.getComponent().getClassName());
		return Robolectric.buildActivity(type, request).setup();
	}

	/** Hands a finished activity's result back to the activity that started it. */
	private static Intent returnResult(Activity from, Activity to) {
		// The result is read only once the activity has finished, as a real result would be.
		assertTrue(from.isFinishing());
		Intent result = shadowOf(from).getResultIntent();
		// Consumes the request from the receiving activity's queue, so in the nested manual flow
		// each result pairs with its own request.
		shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent,
				shadowOf(from).getResultCode(), result);
		return result;
	}

	@Test
	public void gpsModeStartsLocationUpdatesAndFetchesAgain() {
		NOAAAlerts feed = launch().get();
		runTasks();
		// Tracking is stopped first so that choosing gps is what turns it back on.
		WeatherManager.get(feed).stopLocationUpdates();
		assertTrue(shadowOf(feed).clickMenuItem(R.id.menu_item_location));
		ActivityController<LocationPick> pick = started(feed, LocationPick.class);
		RadioGroup group = (RadioGroup) pick.get().findViewById(R.id.radiolocation_group);
		assertEquals(R.id.use_gps, group.getCheckedRadioButtonId());
		pick.get().findViewById(R.id.use_gps).performClick();
		Intent result = returnResult(pick.get(), feed);
		assertEquals("gps", result.getStringExtra(LocationPick.LOCATION_MODE));
		assertTrue(WeatherManager.get(feed).isTrackingWeather());
		// Exactly one task is queued: the gps result triggers a new fetch, which FeedTest holds in
		// mTasks.
		assertEquals(1, mTasks.size());
	}

	@Test
	public void manualPickListsTheChosenState() throws Exception {
		alerts(alert("nj", 1), alert("ca", 1), alert("ca", 2));
		NOAAAlerts feed = launch().get();
		runTasks();
		shadowOf(feed).clickMenuItem(R.id.menu_item_location);
		ActivityController<LocationPick> pick = started(feed, LocationPick.class);
		pick.get().findViewById(R.id.use_manual).performClick();
		ActivityController<StatePicker> picker = started(pick.get(), StatePicker.class);
		picker.get().findViewById(R.id.state_ca).performClick();
		assertEquals("ca", returnResult(picker.get(), pick.get()).getStringExtra(StatePicker.USER_LOCATION));
		// The picker is torn down before LocationPick returns its own result, as when the system
		// resumes the caller.
		picker.pause().stop().destroy();
		assertEquals("manual", returnResult(pick.get(), feed).getStringExtra(LocationPick.LOCATION_MODE));
		pick.pause().stop().destroy();
		// A manual choice gives an https link, unlike the http link that location following sets.
		assertEquals("https://alerts.weather.gov/cap/ca.atom", FeedFetchr.FEED_LINK);
		assertFalse(WeatherManager.get(feed).isTrackingWeather());
		runTasks();
		ListView list = (ListView) feed.findViewById(R.id.listView);
		assertEquals(2, list.getAdapter().getCount());
		// The ca feed has two entries, so ca alert 2 sits at index 1 in feed order.
		assertEquals("ca alert 2", list.getAdapter().getItem(1).toString());

		// Both pickers check the last choice again.
		StatePicker again = Robolectric.buildActivity(StatePicker.class).setup().get();
		assertTrue(((RadioButton) again.findViewById(R.id.state_ca)).isChecked());
		LocationPick pickAgain = Robolectric.buildActivity(LocationPick.class).setup().get();
		assertTrue(((RadioButton) pickAgain.findViewById(R.id.use_manual)).isChecked());
	}

	@Test
	public void statePickerFragmentShowsTheStateList() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		StatePickerFragment fragment = new StatePickerFragment();
		// commitNow creates the fragment's view at once, so the next line can read it.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		RadioGroup group = (RadioGroup) fragment.getView().findViewById(R.id.radio_group);
		assertEquals(50, group.getChildCount());
		RadioButton ak = (RadioButton) group.findViewById(R.id.state_ak);
		ak.setChecked(true);
		// Clicking ak while it is checked logs its code. Clicking ca while unchecked logs "Using
		// default", as the two log asserts show.
		fragment.onRadioButtonClicked(ak);
		fragment.onRadioButtonClicked(group.findViewById(R.id.state_ca));
		assertEquals("Check button ak selected", ShadowLog.getLogsForTag("StatePickerFragment").get(0).msg);
		assertEquals("Using default", ShadowLog.getLogsForTag("StatePickerFragment").get(1).msg);
	}
}
