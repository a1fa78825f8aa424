package com.ixbetor.noaaalerts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Shows one alert: its title and its page in a WebView.
 */
public class ItemPageFragment extends Fragment {

	private String mLink;
	private String mTitle;

	public void setLink(String link) {
		mLink = link;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_item_page, parent, false);
		// Without a link set, show the page that the hosting activity was started for.
		if (mLink == null) {
			mLink = getActivity().getIntent().getDataString();
		}
		((TextView) v.findViewById(R.id.item_title)).setText(mTitle);
		((WebView) v.findViewById(R.id.item_webView)).loadUrl(mLink);
		return v;
	}
}
