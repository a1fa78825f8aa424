/*
 * Lets the user choose between GPS and manual location through a radio group. It remembers the id
 * of the last checked button in default shared preferences and reports the choice back as a result
 * Intent under LOCATION_MODE. Choosing manual starts StatePicker; that picker's answer retargets
 * FeedFetchr.FEED_LINK, and this activity then finishes with the picker's Intent, with the mode
 * added, as its result.
 */
package com.ixbetor.noaaalerts;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

public class LocationPick extends Activity {

	/**
	 * Preference key that holds the view id of the last checked radio button, not a position
	 * index.
	 */
	private static final String LOC_INDEX = "sindex";
	private static final String TAG 	= "LocationPick";
	public static final String LOCATION_MODE = "com.ixbetor.noaaalerts.location_mode";
	String mNewLocation;
	/**
	 * Stays nj until a radio button click sets it.
	 */
	private String mLocation 			=  "nj";
	private int mLastChecked;
	private SharedPreferences mPrefs;
	private RadioGroup mRadioGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.location_activity);
		mPrefs 				= PreferenceManager.getDefaultSharedPreferences(this);
		// With no stored id, the GPS button is checked.
		mLastChecked 	= mPrefs.getInt(LOC_INDEX, R.id.use_gps);
		mRadioGroup 	= (RadioGroup) findViewById(R.id.radiolocation_group);
		Log.d(TAG, "Will check box id: " + mLastChecked);
		mRadioGroup.check(mLastChecked);
	}
	
	@Override
	public void onDestroy() {

		super.onDestroy();
		SharedPreferences.Editor editor = mPrefs.edit();
		// Saves the checked id once more on teardown; onRadioButtonClicked already commits it
		// after each click.
		editor.putInt(LOC_INDEX, mLastChecked);
		editor.commit();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		   super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Sets RESULT_OK with the current mode, then branches. gps finishes the activity, manual opens
	 * StatePicker with request code 0, and any other value leaves the activity on screen. The mode
	 * is committed to preferences afterwards on every path, since finish() does not end this
	 * method.
	 */
	public void setLocationResult() {

		Log.d(TAG, "User selected their location: " + mLocation);
		Intent data = new Intent();
		data.putExtra(LOCATION_MODE, mLocation);
		setResult(RESULT_OK, data);

		if (mLocation == "gps") {
			data.putExtra(LOCATION_MODE, "gps");
			finish();
		}

		if (mLocation == "manual") {
			Intent i = new Intent(this, StatePicker.class);
			startActivityForResult(i, 0);
		}

		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putString(LOCATION_MODE, mLocation);
		editor.commit();
	}
	
	/**
	 * Records the clicked button, commits its id, then reports the result. The GPS toast appears
	 * even when the click did not leave that button checked.
	 */
	public void onRadioButtonClicked(View view) {
		// Is the button now checked?
		boolean checked = ((RadioButton) view).isChecked();

		// Check which radio button was clicked
		switch (view.getId()) {

		case R.id.use_gps:
			if (checked)
				mLocation = "gps";
			Toast.makeText(this, "Retrieving current location", Toast.LENGTH_LONG).show();
			break;

		case R.id.use_manual:
			if (checked)
				mLocation = "manual";
			break;
		}

		// The id is stored even when the button is unchecked, and onCreate restores whatever id
		// was stored.
		mLastChecked = view.getId();
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt(LOC_INDEX, mLastChecked);
		editor.commit();
		setLocationResult();
	}
	
	/**
	 * A non-null data Intent from StatePicker ends this activity with that same Intent, with the
	 * mode added, as its result. A null data Intent leaves the activity open.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
		if (data != null) {
			mNewLocation = data.getStringExtra(StatePicker.USER_LOCATION);
			Log.d(TAG, "User selected: " + mNewLocation + " in the pick list Activity");
			// The field is static, so the new target applies to the next fetch in any class.
			// NOAAFeedFragment's manual branch then rebuilds the link from the same extra.
			FeedFetchr.FEED_LINK = "http://alerts.weather.gov/cap/" + mNewLocation + ".atom";
			data.putExtra(LOCATION_MODE, mLocation);
			setResult(RESULT_OK, data);
			finish();
		}

	}
}
