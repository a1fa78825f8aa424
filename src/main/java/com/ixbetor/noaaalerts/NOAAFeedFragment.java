/*
 * Shows the current alert feed as a list and keeps FeedFetchr.FEED_LINK pointed at the user's
 * state. A background FetchItemsTask loads items through fetchItemsDOM on creation and after each
 * location choice, then binds them to the list. In GPS mode a location broadcast receiver
 * reverse-geocodes each fix to a state name and maps it through StateMap to a feed link; in manual
 * mode the link comes from the state chosen through LocationPick and StatePicker. The options menu
 * toggles PollService's alarm and opens LocationPick, and tapping an item opens ItemPagerActivity
 * with the whole list serialized to JSON.
 */
package com.ixbetor.noaaalerts;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NOAAFeedFragment extends VisibleFragment {

	private int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 123;
	ArrayList<FeedItem> mItems;
	ListView mListView;
	private static final String TAG = "NOAAFeedFragment";
	private View mProgressContainer;
	private JSONStringer mJsonStringer;
	private WeatherManager mWeatherManager;
	private Location mLastLocation;
	/**
	 * Static text for the last geocoded place, in City, State form, shown as a toast on each fix;
	 * it starts as Nowhere.
	 */
	public static String PRESENT_LOCATION = "Nowhere";
	String mNewLocation;
	SharedPreferences mPrefs;
	String mLastLocationMode;

	
	/**
	 * Receives WeatherManager.ACTION_LOCATION broadcasts. Each fix is stored, turned into a feed
	 * link and shown as a toast. The receiver starts no fetch, so the new link is used only by the
	 * next fetch.
	 */
	private BroadcastReceiver mLocationReceiver = new LocationReceiver() {

		@Override
		protected void onLocationReceived(Context context, Location loc) {

			mLastLocation = loc;
			Log.i(TAG, "Received a Location update");
			updateLocation();
			Toast.makeText(getActivity(), PRESENT_LOCATION, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onProviderEnabledChanged(boolean enabled) {

			int toastText = enabled ? R.string.gps_enabled : R.string.gps_disabled;
			Toast.makeText(getActivity(), toastText, Toast.LENGTH_LONG).show();
		}
	};

	@Override
	public void onStart() {
		
		super.onStart();
		getActivity().registerReceiver(mLocationReceiver, 
				new IntentFilter(WeatherManager.ACTION_LOCATION));
		mWeatherManager = WeatherManager.get(getActivity());
		mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Mode saved by LocationPick. With nothing saved, GPS is assumed and updates start.
		mLastLocationMode = mPrefs.getString(LocationPick.LOCATION_MODE, "gps");
		if(mLastLocationMode.contentEquals("gps")){
			mWeatherManager.startLocationUpdates();
		}
		Log.i(TAG, "WeatherManager registered with PollService");
	}
	
	@Override
	public void onStop() {
		
		// Pairs with the registration in onStart.
		getActivity().unregisterReceiver(mLocationReceiver);
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Asks for coarse location when it is missing. The request is not awaited, and the fetch
		// below starts either way.
		if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted, request it.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);

                // MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION is an 
                // app-defined int constant. The callback method gets the 
                // result of the request.
        } 
				
		// A retained fragment is not recreated on configuration changes, so onCreate and its fetch
		// are not repeated on rotation.
		setRetainInstance(true);
		setHasOptionsMenu	(true);
		new FetchItemsTask().execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_noaa_feed, menu);
	}
	
	@Override
	@TargetApi(11)
	public boolean onOptionsItemSelected(MenuItem item) {
	
		switch (item.getItemId()) {
		
		// Flips the PollService alarm. On API 11 and up the menu is invalidated so that
		// onPrepareOptionsMenu relabels the toggle at once.
		case R.id.menu_item_toggel_polling: {
			
			boolean shouldStartAlarm = !PollService.isServiceAlarmOn(getActivity());
			PollService.setServiceAlarm(getActivity(), shouldStartAlarm);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getActivity().invalidateOptionsMenu();
			}
			
			return true;
		}
		
		case R.id.menu_item_location: {
			Log.i(TAG, "Starting an Intent to make the state chooser");
			Intent i = new Intent(getActivity(), LocationPick.class);
			// Request code 0; the result arrives in onActivityResult below.
			startActivityForResult(i, 0);
			return true;
		}
			
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// The toggle's title follows the alarm state each time the menu is prepared.
		MenuItem toggleItem = menu.findItem(R.id.menu_item_toggel_polling);
		
		if (PollService.isServiceAlarmOn(getActivity())) {
			toggleItem.setTitle(R.string.stop_polling);
			Log.d(TAG, "Polling is on");
		} else {
			toggleItem.setTitle(R.string.start_polling);
			Log.d(TAG, "Polling is off");
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {

		View v 							= inflater.inflate(R.layout.fragment_weather_feed_list, parent, false);
		mProgressContainer 	= v.findViewById(R.id.item_progressContainer);
		mListView 					= (ListView) v.findViewById(R.id.listView);
		mJsonStringer 			= new JSONStringer();
		setupAdapter();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listView, View view, int pos,
					long id) {

				// Positions match mItems because the adapter wraps that same list.
				FeedItem item = mItems.get(pos);
				
				// An item whose link equals the current feed link does not open the pager; it only
				// writes a log line.
				if(item.getLink().compareTo(FeedFetchr.FEED_LINK) == 0){
					Log.d(TAG, item.getLink() + " == " + FeedFetchr.FEED_LINK + ", not fetching" );
				}
				else{
					Uri itemPageUri = Uri.parse(item.getLink());
				
					Intent i = new Intent(getActivity(), ItemPagerActivity.class);
					i.setData(itemPageUri);
					// The whole list travels as a JSON string so the pager can page through every
					// item, and the tapped link travels as the intent's data.
					i.putExtra("json_items", mJsonStringer.stringItems(mItems));
					startActivity(i);
				}
			}
		});

		return v;
	}
	
	/**
	 * Handles LocationPick's result. gps registers the receiver and starts updates when not
	 * already tracking. manual points FEED_LINK at the chosen state and stops tracking. Any
	 * non-null result, whatever its mode, starts a new fetch.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
		if (data != null) {
			
			String mode = data.getStringExtra(LocationPick.LOCATION_MODE);
			
			if(mode != null){
			
				if(mode.contentEquals("gps")){
			
					getActivity().registerReceiver(mLocationReceiver, 
									new IntentFilter(WeatherManager.ACTION_LOCATION));
									mWeatherManager = WeatherManager.get(getActivity());
									
					if(!mWeatherManager.isTrackingWeather()){
						mWeatherManager.startLocationUpdates();
					}
					Log.i(TAG, "WeatherManager registered with PollService");
					// Uses the last stored fix, if there is one; a fix that arrives later updates
					// the link through the receiver.
					updateLocation();
				}
				
				if(mode.contentEquals("manual")){
									
					mNewLocation = data.getStringExtra(StatePicker.USER_LOCATION);
					Log.d(TAG, "User selected: " + mNewLocation + " in the pick list Activity");
					// Built from the StatePicker extra that LocationPick passed through in this
					// same Intent.
					FeedFetchr.FEED_LINK = "https://alerts.weather.gov/cap/" + mNewLocation + ".atom";					
					mWeatherManager = WeatherManager.get(getActivity());
					
					if(mWeatherManager.isTrackingWeather()){
						mWeatherManager.stopLocationUpdates();						
					}
				}
			}
			new FetchItemsTask().execute();
		}

	}
	
	/**
	 * Binds mItems to the list when both the activity and the view exist; a null list clears the
	 * adapter. onCreateView and the task's onPostExecute both call this, so whichever runs second
	 * does the binding.
	 */
	void setupAdapter() {
		if (getActivity() != null && mListView != null) {
			if (mItems != null) {
				// ArrayAdapter shows each item's toString text.
				mListView.setAdapter(new ArrayAdapter<FeedItem>(getActivity(),
						android.R.layout.simple_list_item_1, mItems));
			} 
			else {
				mListView.setAdapter(null);
			}
		}
	}
	
	/**
	 * Turns mLastLocation into the feed link. The geocoded state name goes through
	 * StateMap.getState, and the link is assigned only when that lookup does not return the string
	 * null. Each call makes three reverse-geocoding lookups: two through getCityName and one
	 * through getState.
	 */
	private void updateLocation(){
		
		mWeatherManager.isTrackingWeather();
		
		if(mLastLocation != null){
		
			Log.d(TAG, "City: " + getCityName() + ", Location Lat: " + mLastLocation.getLatitude() + " , " +
							"Long: " +  mLastLocation.getLongitude());
			PRESENT_LOCATION = getCityName();
			String stateNm = getState();
			Log.d(TAG, "http://alerts.weather.gov/cap/" + StateMap.getState(stateNm) + ".atom");
	
			if(StateMap.getState(stateNm).contentEquals("null")){
				Log.d(TAG, "StateName missing, ignoring");
			}
			else{
				FeedFetchr.FEED_LINK = "http://alerts.weather.gov/cap/" + StateMap.getState(stateNm) + ".atom"; 
			}
		}
		else{
			Log.d(TAG, "Last Location is null");
		}
	}
	
	/**
	 * Reverse-geocodes mLastLocation to one address and joins locality and admin area with a
	 * comma. A part that is missing, or a lookup that fails, becomes the text null. For example, a
	 * fix with locality Trenton and admin area New Jersey gives Trenton, New Jersey, and no
	 * address gives null, null.
	 */
	private String getCityName() {

		Address address;
		String cityName = null;
		String stateName = null;
		Geocoder gcd = new Geocoder(getActivity(), Locale.getDefault());
		List<Address> addresses;
		
		try {
			
			// Asks for at most one result; mLastLocation must be non-null here, which
			// updateLocation checks before calling.
			addresses = gcd.getFromLocation(mLastLocation.getLatitude(), mLastLocation.getLongitude(), 1);
			
			if (addresses.size() > 0) {
				
				address = addresses.get(0);
				cityName = address.getLocality();
				stateName = address.getAdminArea();
			}
			
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		
		return cityName + ", " + stateName;
	}
	
/**
 * Same lookup as getCityName but returns only the admin area, or null when no address is found or
 * the lookup throws IOException.
 */
private String getState() {

	
		Address address;
		String stateName = null;
		Geocoder gcd = new Geocoder(getActivity(), Locale.getDefault());
		List<Address> addresses;
		try {
			addresses = gcd.getFromLocation(mLastLocation.getLatitude(), mLastLocation.getLongitude(), 1);
			
			if (addresses.size() > 0) {
				
				address = addresses.get(0);
				stateName = address.getAdminArea();
			}
			
			
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		
		return stateName;
	}


	/**
	 * Runs the DOM fetch off the main thread and binds the result on the main thread.
	 * onPostExecute hides the progress view even when the list comes back empty.
	 */
	private class FetchItemsTask extends AsyncTask<Void, Void, ArrayList<FeedItem>> {

		@Override
		protected ArrayList<FeedItem> doInBackground(Void... params) {
			return new FeedFetchr().fetchItemsDOM();
		}

		@Override
		protected void onPostExecute(ArrayList<FeedItem> items) {
			mItems = items;
			setupAdapter();
			mProgressContainer.setVisibility(View.INVISIBLE);
		}
	}

}
