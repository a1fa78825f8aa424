package com.ixbetor.noaaalerts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.util.Log;

public abstract class VisibleFragment extends Fragment{
	public static final String PERM_PRIVATE = "com.example.newsfeed.PRIVATE";
	public static final String TAG = "VisibleFragment";
    public static final String ACTION_SHOW_NOTIFICATION = 
            "com.example.newsfeed.SHOW_NOTIFICATION"; 
	
	 /*Sets up the filter. This is the best place to do this in here because if
	 * a notification comes, we know that the fragment is visible and it is app
	 * to leave this control to cancel the notification otherwise
	 */
	@Override
	public void onResume() {
	    super.onResume();
	    IntentFilter filter = new IntentFilter(ACTION_SHOW_NOTIFICATION);
	    // Only senders holding PERM_PRIVATE reach this receiver. It stays registered only while
	    // the fragment is resumed.
	    getActivity().registerReceiver(mOnShowNotification, filter, PERM_PRIVATE, null);
	}

	private BroadcastReceiver mOnShowNotification = new BroadcastReceiver() {

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        //If we were to do other types of notifications this would have to change
	        Log.i(TAG, "cancelling notification");
	        // Setting the result code on the ordered broadcast tells later receivers that a
	        // visible fragment got it. It has no effect on a plain broadcast.
	        setResultCode(Activity.RESULT_CANCELED);
	    }

	};
	
	//Unregister the reciever that canceles notifications
	@Override
	public void onPause() {
	    super.onPause();
	    // Must pair with registration in onResume; unregistering a receiver that is not registered
	    // throws.
	    getActivity().unregisterReceiver(mOnShowNotification);
	}


}
