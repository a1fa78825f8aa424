/*
 * Polls an alert feed in the background and posts a notification when the newest item differs from
 * the one seen last. setServiceAlarm schedules a repeating alarm that starts this service.
 * onHandleIntent does one fetch each time the service starts, and isServiceAlarmOn reports whether
 * that alarm's PendingIntent exists. Between runs, the link of the newest item is kept in default
 * shared preferences under FeedFetchr.PREF_LAST_RESULT_ID, which is how a run tells a new result
 * from an old one.
 */
package com.ixbetor.noaaalerts;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PollService extends IntentService {
	private static final String TAG = "PollService";
	/**
	 * Five minutes, 1000 * 60 * 5 = 300000 ms, is the gap between alarm firings set in
	 * setServiceAlarm.
	 */
	private static final int POLL_INTERVAL = 1000 * 60 * 5; //5 min
	public PollService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
        ConnectivityManager cm = 
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
          
        // The poll is skipped when background data is off or no network is active, so nothing is
        // fetched and the stored id stays unchanged.
        boolean isConnected = (cm.getBackgroundDataSetting() && (cm.getActiveNetworkInfo() != null));
        if (!isConnected)
            return;
        
        Log.i(TAG, "Received an intent: " + intent);
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // This is null on the first run, so any fetched link then counts as new.
        String lastResultId = prefs.getString(FeedFetchr.PREF_LAST_RESULT_ID, null);
        
        Log.d(TAG, "PollService will fetch from link: " + FeedFetchr.FEED_LINK);
        ArrayList<FeedItem> items = new FeedFetchr().fetchItemsDOM();
        // An empty fetch returns before the preference write, so the last seen id survives an
        // empty poll.
        if (items.size() == 0) {
        	Log.i(TAG, "PollService didnt fetch anything, returning");
        	return;
        }
        // Only the first item's link identifies the result, so changes further down the list don't
        // count as new while the first link stays the same.
        String resultId = items.get(0).getLink();
        if (!resultId.equals(lastResultId)) {
            Log.i(TAG, "Got a new result: " + resultId);

            Resources r = getResources();
            Intent viewIntent = new Intent(this, NOAAAlerts.class);
            // Tapping the notification opens NOAAAlerts, and auto-cancel removes the notification
            // after the tap.
            PendingIntent pi = PendingIntent.getActivity(this, 0, viewIntent, 0);
            
            NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
                .setTicker(r.getString(R.string.new_alert_title))
                .setSmallIcon(R.drawable.ic_menu_notifications)
                .setContentTitle(r.getString(R.string.new_alert_title))
                .setContentText(r.getString(R.string.new_alert_text))
                .setLights(Color.YELLOW, 500, 500)
                .setContentIntent(pi)
                .setAutoCancel(true);
            
            //Add in wearable pages
            List<Notification> pages = new ArrayList<Notification>();
            // Each fetched item gets one wearable page, titled by its one-based position; for
            // example, the third item becomes "Alert: 3" with its title as the body text.
            for(int i = 0; i < items.size(); i++) {
            	NotificationCompat.BigTextStyle secondePageStyle = new NotificationCompat.BigTextStyle();
            	secondePageStyle.setBigContentTitle("Alert: " + (i + 1));
            	secondePageStyle.bigText(items.get(i).getTitle());
            	Notification secondPageNotification = new NotificationCompat.Builder(this)
            	    .setStyle(secondePageStyle)
            	    .build();
            	pages.add(secondPageNotification);
            }
            

            
            Notification multiPageNotification = new NotificationCompat.WearableExtender()
                .addPages(pages)
                .extend(notification)
                .build();

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

            	// Because the id is fixed at 5, each new result replaces the previous notification
            	// instead of adding another.
            	notificationManager.notify(5, multiPageNotification);
        }else {
        	Log.i(TAG, "Got an old result: " + resultId);
        }

        // This write runs on both the new and old paths and comes after notifying, so the same
        // first link won't notify again on the next run. commit writes synchronously, which is
        // acceptable on the IntentService worker thread.
        prefs.edit().putString(FeedFetchr.PREF_LAST_RESULT_ID, resultId).commit();
	}
	
    public static void setServiceAlarm(Context context, boolean isOn) {
        Intent i = new Intent(context, PollService.class);
        PendingIntent pi = PendingIntent.getService(context, 0, i, 0);
          
        AlarmManager alarmManager = (AlarmManager)context 
                .getSystemService(Context.ALARM_SERVICE);
          
        if (isOn) {
            // RTC alarms use wall-clock time and don't wake a sleeping device, and the first
            // firing is immediate.
            alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(),
                    POLL_INTERVAL, pi);
            Log.i(TAG, "Polling for alerts is turned on");
        } else {
            // Cancelling the PendingIntent itself, not just the alarm, is what makes
            // isServiceAlarmOn return false afterward.
            alarmManager.cancel(pi);
            pi.cancel();
            Log.i(TAG, "Polling for alerts is turned off");
        }
    }
    
    public static boolean isServiceAlarmOn(Context context) {
        Intent i = new Intent(context, PollService.class);
        PendingIntent pi = PendingIntent.getService(context, 0, i, 
                PendingIntent.FLAG_NO_CREATE);
        // FLAG_NO_CREATE gives null unless a matching PendingIntent already exists, so non-null
        // means the alarm was turned on and not turned off since.
        return pi != null;
    }

}
