/*
 * Downloads the alert feed named by the static FEED_LINK and turns its entries into FeedItem
 * objects. There are two routes. fetchItems reads the whole response into a string through getURL
 * and getURLBytes, then walks it with a pull parser. fetchItemsDOM opens its own connection,
 * builds a DOM tree from the stream and reads each entry element. FEED_LINK is public, static and
 * mutable, so other classes retarget every later fetch by assigning it before the fetch starts;
 * both fetch methods log their caught network and parse exceptions and return the list built so
 * far, which is empty when the failure comes before parsing.
 */
package com.ixbetor.noaaalerts;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FeedFetchr {

	/**
	 * Tag name that the pull parser treats as the start of one item; each matching start tag
	 * yields one FeedItem.
	 */
	private static final String XML_ITEM = "guid";
	public static final String PREF_LAST_RESULT_ID = "lastResultId";
	/**
	 * Read at the moment a fetch builds its URL, so an assignment from another class affects the
	 * next fetch but not one already connected.
	 */
	public static String FEED_LINK = "https://alerts.weather.gov/cap/nj.atom";
	private static final String TAG = "FeedFetchr";

	/**
	 * Reads the whole response body into memory in 1024-byte chunks and returns it, or returns
	 * null when the status is not 200 OK. The finally block disconnects on every path, including
	 * the early null return and any IOException.
	 */
	byte[] getURLBytes(String urlSpec) throws IOException {

		URL url = new URL(urlSpec);
		HttpURLConnection connection = (HttpURLConnection) url
				.openConnection();
		

		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = connection.getInputStream();

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			int bytesRead = 0;
			byte[] buffer = new byte[1024];
			// The loop ends when read returns -1 at end of stream; it would also end on a
			// zero-byte read.
			while ((bytesRead = in.read(buffer)) > 0) {
				out.write(buffer, 0, bytesRead);
			}
			out.close();
			return out.toByteArray();
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Decodes the bytes with the platform default charset.
	 */
	public String getURL(String urlSpec) throws IOException {
		return new String(getURLBytes(urlSpec));
	}

	/**
	 * Pull-parser route: fetches the feed as text, logs the full text, and fills the list through
	 * the XmlPullParser overload of parseItems.
	 */
	public ArrayList<FeedItem> fetchItems() {

		ArrayList<FeedItem> items = new ArrayList<FeedItem>();

		try {
			// FEED_LINK is static, so this fresh instance reads the same target that this instance
			// would.
			String contents = new FeedFetchr().getURL(FEED_LINK);
			Log.i(TAG, "Fetched contents of URL: " + contents);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(contents));

			parseItems(items, parser);

		} catch (IOException ioe) {
			Log.e(TAG, "Failed to fetch URL: ", ioe);
		} catch (XmlPullParserException xppe) {
			Log.e(TAG, "Failed to parse items", xppe);
		}

		return items;
	}
	
	/**
	 * DOM route, which the feed fragment's background task uses. It parses only when the status is
	 * 200 OK and otherwise returns the empty list without reading the body. The finally block
	 * disconnects whenever a connection was opened, exceptions included.
	 */
	public ArrayList<FeedItem> fetchItemsDOM() {
		
		ArrayList<FeedItem> items = new ArrayList<FeedItem>();
		
			HttpURLConnection httpConnection = null;
			try {
				URL url = new URL(FEED_LINK);
				httpConnection = (HttpURLConnection) url.openConnection();

				// getResponseCode sends the request, so the status is known before any input
				// stream is taken.
				int responseCode 						= httpConnection.getResponseCode();

				if (responseCode == HttpURLConnection.HTTP_OK) {
					InputStream in 							= httpConnection.getInputStream();
					Log.i(TAG, "Fetched contents of URL: " + url.toString());
	
					DocumentBuilderFactory dbf 	= DocumentBuilderFactory
															.newInstance();
					// The feed comes from the network; do not expand entity references
					dbf.setExpandEntityReferences(false);
					DocumentBuilder db 			= dbf.newDocumentBuilder();
					Document dom 				= db.parse(in);
					parseItems(items, dom);
				}
			} catch (MalformedURLException e) {
				Log.d(TAG, "MalformedURLException", e);
			} catch (IOException ioe) {
				Log.e(TAG, "Failed to fetch URL: ", ioe);
			} catch (ParserConfigurationException pce) {
				Log.e(TAG, "Parser Configuration Exception", pce);
			} catch (SAXException e) {
				Log.d(TAG, "SAX Exception", e);
			} finally {
				if (httpConnection != null) {
					httpConnection.disconnect();
				}
			}

		return items;
	}
	

	/**
	 * Walks events up to END_DOCUMENT and makes one FeedItem per guid start tag. The title comes
	 * from the tag's isPermaLink attribute and the summary from its description attribute.
	 * getAttributeValue returns null for an absent attribute, so either field can be null.
	 */
	void parseItems(ArrayList<FeedItem> items, XmlPullParser parser)
			throws XmlPullParserException, IOException {

		// next() moves past START_DOCUMENT to the first real event.
		int eventType 	= parser.next();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			Log.v(TAG, "parser.getName(): " + parser.getName());
			
			if (eventType == XmlPullParser.START_TAG
					&& XML_ITEM.equals(parser.getName())) {

				Log.d(TAG, "Parser: getName(): " + parser.getName());

				String title 			= parser.getAttributeValue(null, "isPermaLink");
				String description = parser.getAttributeValue(null, "description");

				FeedItem item 		= new FeedItem();
				item.setTitle(title);
				Log.d(TAG, "New item, setting Title: " + title);
				item.setSummary(description);
				Log.d(TAG, "New item, setting description: " + description);
				items.add(item);
			}
			eventType = parser.next();
		}
	}
	
/**
 * Makes one FeedItem per entry element, in document order, copying the text of the first updated,
 * title, summary and id descendants; the id text becomes the item's link. Each of these four
 * elements must exist and have a child node, because the getFirstChild result is dereferenced
 * directly.
 */
void parseItems(ArrayList<FeedItem> items, Document dom) {

	
	// getElementsByTagName searches all descendants, not only direct children.
	NodeList nl = dom.getDocumentElement().getElementsByTagName("entry");
	
	
		if (nl != null && nl.getLength() > 0) {
			for (int i = 0 ; i < nl.getLength(); i++) {

				
			    Element entry 			    =  (Element)nl.item(i);
			    
			    Element updated 	    	= (Element)entry.getElementsByTagName("updated").item(0);
			    Element title 				= (Element)entry.getElementsByTagName("title").item(0);
			    Element summary 			= (Element)entry.getElementsByTagName("summary").item(0);
			    Element link 				= (Element)entry.getElementsByTagName("id").item(0);

			    			    
			    String updateStr 			= updated.getFirstChild().getNodeValue();

			    String titleStr 		= title.getFirstChild().getNodeValue();
			    
			    String summStr 		= summary.getFirstChild().getNodeValue();

			    String linkStr 			= link.getFirstChild().getNodeValue();

			    FeedItem item 	= new FeedItem();
				Log.d(TAG, "New item, setting Updated: " + updateStr);
				item.setUpdated(updateStr);
				Log.d(TAG, "New item, setting Title: " + titleStr);
				item.setTitle(titleStr);
				Log.d(TAG, "New item, setting Summary: " + summStr);
				item.setSummary(summStr);
				Log.d(TAG, "New item, setting Link: " + linkStr);
				item.setLink(linkStr);
				items.add(item);
					
			}
		}
	}
	
}
