/*
 * Lets the user pick a state from a radio group, returns its two-letter lowercase code to the
 * caller as an activity result, and remembers which button was checked. onCreate restores the
 * checked button id from default shared preferences. onRadioButtonClicked turns the clicked
 * button's id into a code and ends the activity through setLocationResult, and onDestroy writes
 * the last clicked id back. mLocation and mLastChecked carry state between these steps.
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

/**
 * Dialog prompt to ask the user for their location
 * The last checked state gets saved in shared preferences.
 */
public class StatePicker extends Activity{
	private static final String TAG = "StatePicker";
	/**
	 * This is the preference key under which the checked button's view id is stored, not the state
	 * code.
	 */
	private static final String KEY_INDEX = "index";
	private SharedPreferences mPrefs;
	/**
	 * Holds the view id of the last checked radio button; it starts from the stored preference and
	 * is updated on each click.
	 */
	private int mLastChecked;
	/**
	 * Default code; onCreate restores only the checked button and never this field, so any other
	 * value comes from onRadioButtonClicked.
	 */
	private String mLocation = "nj";
	private RadioGroup mRadioGroup;
	/**
	 * Intent extra key that carries the chosen code back to the calling activity.
	 */
	public static final String USER_LOCATION = "com.ixbetor.noaaalerts.user_location";

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.state_picker_fragment);
        
        //Get last checked state from shared preferences
        mPrefs = PreferenceManager.getDefaultSharedPreferences(StatePicker.this);
        // Falls back to the New Jersey button id when nothing has been saved yet.
        mLastChecked = mPrefs.getInt(KEY_INDEX, R.id.state_nj);
        
        
        mRadioGroup = (RadioGroup)findViewById(R.id.radio_group);
        Log.d(TAG, "Will check box id: " + mLastChecked);
        

        
        // Checking from code changes which button the group shows, but mLocation is not touched
        // here.
        mRadioGroup.check(mLastChecked);
       
       
	}
	
	//Once we leave the activity lets store the preference for last time for whenever we come back
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Saves the last clicked button id so the next onCreate checks it again. mPrefs is set in
		// onCreate, which runs before onDestroy.
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putInt(KEY_INDEX, mLastChecked); 
		editor.commit();
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

	}
	
	//Set the result so the calling activity knows whats up
	//and finish
	public void setLocationResult() {
		Log.d(TAG, "User selected their location: " + mLocation);
		// Only mLocation is returned, and the caller reads it under USER_LOCATION. If the picker
		// closes without a click, no result is set and the caller gets the default cancelled
		// result.
		Intent i = new Intent();
		i.putExtra(USER_LOCATION, mLocation);
		setResult(Activity.RESULT_OK, i);     
		finish();
	}
	
	/**
	 * Select from the radio buttons
	 * @param view view pressed
	 */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        
        // Check which radio button was clicked
        switch(view.getId()) {
            // Each case sets the code only when the button is now checked, so an unchecked click
            // keeps the earlier code but still reaches the result call below. The break here runs
            // whether or not checked is true, despite its indentation.
            case R.id.state_nj:
                if (checked)
                    mLocation = "nj";
                    break;
            case R.id.state_al:
            	if (checked)
                    mLocation = "al";
            	break;
            case R.id.state_ak:
            	if (checked)
                    mLocation = "ak";
            	break;
            case R.id.state_az:
            	if(checked)
            		mLocation = "az";
            	break;
            case R.id.state_ar:
            	if(checked)
            		mLocation = "ar";
            	break;
            case R.id.state_ca:
            	if(checked)
            		mLocation = "ca";
            	break;
            case R.id.state_co:
            	if(checked)
            		mLocation = "co";
            	break;
            case R.id.state_ct:
            	if(checked)
            		mLocation = "ct";
            	break;
            case R.id.state_de:
            	if(checked)
            		mLocation = "de";
            	break;
            case R.id.state_fl:
            	if(checked)
            		mLocation = "fl";
            	break;
            case R.id.state_ga:
            	if(checked)
            		mLocation = "ga";
            	break;
            case R.id.state_hi:
            	if(checked)
            		mLocation = "hi";
            	break;
            case R.id.state_id:
            	if(checked)
            		mLocation = "id";
            	break;
            case R.id.state_il:
            	if(checked)
            		mLocation = "il";
            	break;
            case R.id.state_in:
            	if(checked)
            		mLocation = "in";
            	break;
            case R.id.state_ia:
            	if(checked)
            		mLocation = "ia";
            	break;
            case R.id.state_ks:
            	if(checked)
            		mLocation = "ks";
            	break;
            case R.id.state_ky:
            	if(checked)
            		mLocation = "ky";
            	break;
            case R.id.state_la:
            	if(checked)
            		mLocation = "la";
            	break;
            case R.id.state_me:
            	if(checked)
            		mLocation = "me";
            	break;
            case R.id.state_md:
            	if(checked)
            		mLocation = "md";
            	break;
            case R.id.state_ma:
            	if(checked)
            		mLocation = "ma";
            	break;
            case R.id.state_mi:
            	if(checked)
            		mLocation = "mi";
            	break;
            case R.id.state_mn:
            	if(checked)
            		mLocation = "mn";
            	break;
            case R.id.state_ms:
            	if(checked)
            		mLocation = "ms";
            	break;
            case R.id.state_mo:
            	if(checked)
            		mLocation = "mo";
            	break;
            case R.id.state_mt:
            	if(checked)
            		mLocation = "mt";
            	break;
            case R.id.state_ne:
            	if(checked)
            		mLocation = "ne";
            	break;
            case R.id.state_nv:
            	if(checked)
            		mLocation = "nv";
            	break;
            case R.id.state_nh:
            	if(checked)
            		mLocation = "nh";
            	break;
            case R.id.state_nm:
            	if(checked)
            		mLocation = "nm";
            	break;
            case R.id.state_ny:
            	if(checked)
            		mLocation = "ny";
            	break;
            case R.id.state_nc:
            	if(checked)
            		mLocation = "nc";
            	break;
            case R.id.state_nd:
            	if(checked)
            		mLocation = "nd";
            	break;
            case R.id.state_oh:
            	if(checked)
            		mLocation = "oh";
            	break;
            case R.id.state_ok:
            	if(checked)
            		mLocation = "ok";
            	break;
            case R.id.state_or:
            	if(checked)
            		mLocation = "or";
            	break;
            case R.id.state_pa:
            	if(checked)
            		mLocation = "pa";
            	break;
            case R.id.state_ri:
            	if(checked)
            		mLocation = "ri";
            	break;
            case R.id.state_sc:
            	if(checked)
            		mLocation = "sc";
            	break;
            case R.id.state_sd:
            	if(checked)
            		mLocation = "sd";
            	break;
            case R.id.state_tn:
            	if(checked)
            		mLocation = "tn";
            	break;
            case R.id.state_tx:
            	if(checked)
            		mLocation = "tx";
            	break;
            case R.id.state_ut:
            	if(checked)
            		mLocation = "ut";
            	break;
            case R.id.state_vt:
            	if(checked)
            		mLocation = "vt";
            	break;
            case R.id.state_va:
            	if(checked)
            		mLocation = "va";
            	break;
            case R.id.state_wa:
            	if(checked)
            		mLocation = "wa";
            	break;
            case R.id.state_wv:
            	if(checked)
            		mLocation = "wv";
            	break;
            case R.id.state_wi:
            	if(checked)
            		mLocation = "wi";
            	break;
            case R.id.state_wy:
            	if(checked)
            		mLocation = "wy";
            	break;
    		// An id outside this list, from any other view wired to this handler, resets the code
    		// to "nj".
    		default:
    			Log.d(TAG, "Using default");
    			mLocation = "nj";
    		    break;
        }
        // This is stored for whichever view was clicked, including the default case, and onDestroy
        // saves it.
        mLastChecked = view.getId();
        // Every click ends the picker here, so a single tap both chooses and returns the state.
        setLocationResult();
    }
}
