/*
 * Converts FeedItem lists to and from a JSON array string so they can travel in an Intent extra.
 * On a JSONException it logs the error and returns the list or array built up to that point.
 */
package com.ixbetor.noaaalerts;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public class JSONStringer {

	private static final String TAG = "JSONStringer";

	public ArrayList<FeedItem> loadItems(String items) {

		ArrayList<FeedItem> mItems = new ArrayList<FeedItem>();

		try {
			// The top-level value is cast to JSONArray, so the text must hold an array.
			JSONArray array = (JSONArray) new JSONTokener(items).nextValue();
			for (int i = 0; i < array.length(); i++) {
				mItems.add(new FeedItem(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			Log.d(TAG, "Caught exception: " + e.toString());
		}
		return mItems;
	}

	public String stringItems(ArrayList<FeedItem> items) {

		JSONArray array 		= new JSONArray();
		try {
			for (FeedItem c : items) {
				array.put(c.toJSON());
			}

		} catch (JSONException e) {
			Log.d(TAG, "Caught exception: " + e.toString());

		}

		return array.toString();
	}
}
