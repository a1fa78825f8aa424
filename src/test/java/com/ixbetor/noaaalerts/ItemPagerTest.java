/*
 * Tests opening alerts. Tapping a list row starts ItemPagerActivity with the alert's link as
 * intent data. The pager holds one page per alert and opens at the tapped position. Tapping the
 * no-alert entry starts nothing. ItemPageActivity loads the link from its intent.
 */
package com.ixbetor.noaaalerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemPagerTest extends FeedTest {

	private Intent tapRow(NOAAAlerts activity, int pos) {
		// Drains the earlier started activities so that the one read after the click belongs to
		// the row.
		while (shadowOf(activity).getNextStartedActivity() != null) {
			// the location permission request
		}
		ListView list = (ListView) activity.findViewById(R.id.listView);
		list.performItemClick(null, pos, pos);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void tappedAlertOpensInThePager() throws Exception {
		alerts(alert("nj", 1), alert("nj", 2), alert("nj", 3));
		NOAAAlerts feed = launch().get();
		runTasks();
		Intent intent = tapRow(feed, 1);
		assertEquals(ItemPagerActivity.class.getName(), intent.getComponent().getClassName());
		// Row 1 is the second nj alert, so its link ends in nj2.
		assertEquals("https://alerts.weather.gov/nj2", intent.getDataString());

		ItemPagerActivity pager = Robolectric.buildActivity(ItemPagerActivity.class, intent).setup().get();
		ViewPager viewPager = (ViewPager) pager.findViewById(R.id.viewPager);
		assertEquals(3, viewPager.getAdapter().getCount());
		assertEquals(1, viewPager.getCurrentItem());
		// Takes the page at the current position, whose view setup has already created.
		Fragment page = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, 1);
		WebView web = (WebView) page.getView().findViewById(R.id.item_webView);
		assertEquals("https://alerts.weather.gov/nj2", shadowOf(web).getLastLoadedUrl());
		TextView title = (TextView) page.getView().findViewById(R.id.item_title);
		// The page's title view shows the alert's updated time, not its title field, as this
		// assert shows.
		assertEquals("2026-12-02T10:00:00Z", title.getText().toString());
	}

	@Test
	public void noActiveAlertsEntryOpensNothing() {
		NOAAAlerts feed = launch().get();
		runTasks();
		// With no alerts written, the feed holds only the no-alert entry, and tapping it starts no
		// activity.
		assertNull(tapRow(feed, 0));
	}

	@Test
	public void itemPageActivityLoadsTheLinkOfItsIntent() {
		Intent intent = new Intent().setData(Uri.parse("https://alerts.weather.gov/nj7"));
		ItemPageActivity activity = Robolectric.buildActivity(ItemPageActivity.class, intent).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.item_webView);
		assertEquals("https://alerts.weather.gov/nj7", shadowOf(web).getLastLoadedUrl());
	}
}
