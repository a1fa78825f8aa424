/*
 * Shows feed items as swipeable pages, one ItemPageFragment per item. The item list arrives as
 * JSON in the json_items extra and is rebuilt through JSONStringer to back the adapter. The
 * intent's data string chooses the page that opens first.
 */
package com.ixbetor.noaaalerts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import java.util.ArrayList;

public class ItemPagerActivity extends FragmentActivity {
	
	private ViewPager 					mViewPager;
	/**
	 * Built once in onCreate; the adapter reads it for both its count and its pages, so it must be
	 * set before setAdapter.
	 */
	private ArrayList<FeedItem> mItems;
	private JSONStringer			mJsonStringer;
	private String								mReceivedJSON;
	private static final String 		TAG = "ItemPagerActivity";
	private PagerAdapter 					mPagerAdapter;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		mViewPager 			= new ViewPager(this);
		mViewPager.setId(R.id.viewPager);
		setContentView(mViewPager);
		mReceivedJSON 		= getIntent().getStringExtra("json_items");
		mJsonStringer 	= new JSONStringer();
		mItems 					= mJsonStringer.loadItems(mReceivedJSON);
		mPagerAdapter 		= new ScreenSlidePagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);
		// Open on the item that was tapped; its link is the intent's data.
		for (int i = 0; i < mItems.size(); i++) {
			// Matches by link; when no item matches, the pager stays on page 0.
			if (mItems.get(i).getLink().equals(getIntent().getDataString())) {
				mViewPager.setCurrentItem(i);
				break;
			}
		}
	}

	/**
	 * FragmentStatePagerAdapter can destroy off-screen fragments and call getItem again, so each
	 * call builds a fresh fragment from the list.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Fragment getItem(int pos) {
			FeedItem item 				= mItems.get(pos);
			ItemPageFragment itemFrag = new ItemPageFragment();
			Log.d(TAG, "Link: " + item.getLink());
			itemFrag.setLink(item.getLink());
			// The page title is set from the item's updated time, not from its title.
			itemFrag.setTitle(item.getUpdated());
			return itemFrag;
		}
	}

}
