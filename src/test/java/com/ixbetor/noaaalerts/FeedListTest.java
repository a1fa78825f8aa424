/*
 * Robolectric tests of the alert list in NOAAAlerts against the feed that FeedTest serves. After
 * background tasks run, the list shows only the current state's alerts in feed order. An
 * unreachable feed leaves the list empty with the progress view hidden. FeedFetchr also parses RSS
 * items whose guid attributes give the titles.
 */
package com.ixbetor.noaaalerts;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedListTest extends FeedTest {

	@Test
	public void startListsTheStateFeed() throws Exception {
		// Two nj alerts and one ca alert. With the default nj feed link, only the two nj entries
		// should appear.
		alerts(alert("nj", 1), alert("ca", 1), alert("nj", 2));
		NOAAAlerts activity = launch().get();
		assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
				shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		View progress = activity.findViewById(R.id.item_progressContainer);
		// Tasks are held in FeedTest's queue, so the fetch hasn't run yet and the progress view
		// still shows.
		assertEquals(View.VISIBLE, progress.getVisibility());

		runTasks();
		ListView list = (ListView) activity.findViewById(R.id.listView);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("nj alert 1", list.getAdapter().getItem(0).toString());
		assertEquals("nj alert 2", list.getAdapter().getItem(1).toString());
		assertEquals(View.INVISIBLE, progress.getVisibility());
	}

	@Test
	public void feedThatCannotBeFetchedLeavesAnEmptyList() {
		// The .invalid top-level domain never resolves, so the fetch fails.
		FeedFetchr.FEED_LINK = "https://unreachable.invalid/cap/nj.atom";
		NOAAAlerts activity = launch().get();
		runTasks();
		ListView list = (ListView) activity.findViewById(R.id.listView);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.item_progressContainer).getVisibility());
	}

	@Test
	public void fetchItemsParsesGuidItems() throws Exception {
		byte[] rss = ("<rss><channel><item><guid isPermaLink=\"first\" description=\"one\"/></item>"
				+ "<item><guid isPermaLink=\"second\" description=\"two\"/></item></channel></rss>")
				.getBytes(StandardCharsets.UTF_8);
		// Port 0 lets the system pick a free port, which getAddress reads back for the feed link.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, rss.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(rss);
			}
		});
		server.start();
		try {
			FeedFetchr.FEED_LINK = "http://localhost:" + server.getAddress().getPort() + "/feed.rss";
			ArrayList<FeedItem> items = new FeedFetchr().fetchItems();
			assertEquals(2, items.size());
			assertEquals("first", items.get(0).getTitle());
			// Each item's title comes from its guid's isPermaLink attribute, as both asserts show.
			assertEquals("second", items.get(1).toString());
		} finally {
			server.stop(0);
		}
	}
}
