/*
 * Holds one alert entry's title, summary, update time and link as strings, and converts them to
 * and from a JSONObject under the same four keys, so an item written by toJSON reads back through
 * the JSONObject constructor. toString gives only the title.
 */
package com.ixbetor.noaaalerts;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the alerts feed.
 */
public class FeedItem {

	private static final String JSON_TITLE = "title";
	private static final String JSON_SUMMARY = "summary";
	private static final String JSON_UPDATED = "updated";
	private static final String JSON_LINK = "link";

	private String mTitle;
	private String mSummary;
	private String mUpdated;
	private String mLink;

	public FeedItem() {
	}

	public FeedItem(JSONObject json) {
		// optString with a null fallback keeps a missing key as null rather than an empty string.
		mTitle = json.optString(JSON_TITLE, null);
		mSummary = json.optString(JSON_SUMMARY, null);
		mUpdated = json.optString(JSON_UPDATED, null);
		mLink = json.optString(JSON_LINK, null);
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JSON_TITLE, mTitle);
		json.put(JSON_SUMMARY, mSummary);
		json.put(JSON_UPDATED, mUpdated);
		json.put(JSON_LINK, mLink);
		return json;
	}

	@Override
	public String toString() {
		return mTitle;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setSummary(String summary) {
		mSummary = summary;
	}

	public String getUpdated() {
		return mUpdated;
	}

	public void setUpdated(String updated) {
		mUpdated = updated;
	}

	public String getLink() {
		return mLink;
	}

	public void setLink(String link) {
		mLink = link;
	}
}
