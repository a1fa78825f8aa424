/*
 * Tests background polling. The menu toggles a PollService alarm and its own title. One poll posts
 * a single notification with a wearable page per alert, and stores the first entry's link as the
 * last result id. A repeat poll with unchanged alerts posts nothing. A failed fetch keeps the
 * stored id. A resumed NOAAAlerts cancels the ordered show-notification broadcast.
 */
package com.ixbetor.noaaalerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.view.MenuItem;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PollServiceTest extends FeedTest {

	private Context mApp;
	private NotificationManager mManager;
	private ShadowNotificationManager mNotifications;

	@Before
	public void connected() {
		mApp = RuntimeEnvironment.getApplication();
		// The connectivity shadow reports background data as allowed for every test.
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setBackgroundDataSetting(true);
		mManager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotifications = shadowOf(mManager);
	}

	private void poll() {
		// Calls onHandleIntent directly, so each poll runs to completion on the test thread before
		// the asserts.
		Robolectric.setupService(PollService.class).onHandleIntent(new Intent(mApp, PollService.class));
	}

	private String lastResultId() {
		return PreferenceManager.getDefaultSharedPreferences(mApp).getString(FeedFetchr.PREF_LAST_RESULT_ID, null);
	}

	@Test
	public void menuTurnsPollingOnAndOff() {
		NOAAAlerts feed = launch().get();
		MenuItem item = shadowOf(feed).getOptionsMenu().findItem(R.id.menu_item_toggel_polling);
		assertEquals(feed.getString(R.string.start_polling), item.getTitle());

		assertTrue(shadowOf(feed).clickMenuItem(R.id.menu_item_toggel_polling));
		// Idling lets posted work run before the alarm and the menu are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(PollService.isServiceAlarmOn(feed));
		assertEquals(1, shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
		// Looked up again so that the title comes from the current options menu.
		item = shadowOf(feed).getOptionsMenu().findItem(R.id.menu_item_toggel_polling);
		assertEquals(feed.getString(R.string.stop_polling), item.getTitle());

		shadowOf(feed).clickMenuItem(R.id.menu_item_toggel_polling);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(PollService.isServiceAlarmOn(feed));
		assertEquals(0, shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
		item = shadowOf(feed).getOptionsMenu().findItem(R.id.menu_item_toggel_polling);
		assertEquals(feed.getString(R.string.start_polling), item.getTitle());
	}

	@Test
	public void newAlertPostsOneNotification() throws Exception {
		alerts(alert("nj", 1), alert("nj", 2));
		poll();
		assertEquals(1, mNotifications.size());
		Notification notification = mNotifications.getAllNotifications().get(0);
		assertEquals(mApp.getString(R.string.new_alert_title), notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(mApp.getString(R.string.new_alert_text), notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(NOAAAlerts.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		List<Notification> pages = new NotificationCompat.WearableExtender(notification).getPages();
		// Two pages for two alerts; page 1 pairs "Alert: 2" with the second alert's title.
		assertEquals(2, pages.size());
		assertEquals("Alert: 2", pages.get(1).extras.getString(Notification.EXTRA_TITLE_BIG));
		assertEquals("nj alert 2", pages.get(1).extras.getString(Notification.EXTRA_BIG_TEXT));
		// The stored id is the first entry's link, ending in nj1, not the last alert's link.
		assertEquals("https://alerts.weather.gov/nj1", lastResultId());

		mManager.cancelAll();
		// Same alerts and the same first link, so the second poll finds nothing new and posts no
		// notification.
		poll();
		assertEquals(0, mNotifications.size());
	}

	@Test
	public void emptyFetchKeepsTheLastResult() throws Exception {
		alerts(alert("nj", 1));
		poll();
		// The second poll's fetch fails, and it must not overwrite the stored id.
		FeedFetchr.FEED_LINK = "https://unreachable.invalid/cap/nj.atom";
		mManager.cancelAll();
		poll();
		assertEquals(0, mNotifications.size());
		assertEquals("https://alerts.weather.gov/nj1", lastResultId());
	}

	@Test
	public void visibleFeedCancelsTheNotificationBroadcast() {
		ActivityController<NOAAAlerts> feed = launch();
		// While the activity is resumed, its receiver cancels the broadcast, so the final receiver
		// sees RESULT_CANCELED. After pause, the initial RESULT_OK passes through.
		assertEquals(Activity.RESULT_CANCELED, sendShowNotification());
		feed.pause();
		assertEquals(Activity.RESULT_OK, sendShowNotification());
	}

	private int sendShowNotification() {
		// A one-element array lets the anonymous receiver pass its result code out.
		final int[] result = new int[1];
		// Ordered so that earlier receivers can change the result code before the final receiver
		// reads it. PERM_PRIVATE limits delivery to holders of that permission.
		mApp.sendOrderedBroadcast(new Intent(VisibleFragment.ACTION_SHOW_NOTIFICATION), VisibleFragment.PERM_PRIVATE,
				new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						result[0] = getResultCode();
					}
				}, null, Activity.RESULT_OK, null, null);
		// Idling delivers the broadcast to each receiver before the code is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return result[0];
	}
}
