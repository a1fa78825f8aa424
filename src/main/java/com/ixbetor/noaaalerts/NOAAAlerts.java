/*
 * Hosts the NOAAFeedFragment alert list through SingleFragmentActivity's single-fragment setup.
 */
package com.ixbetor.noaaalerts;

import android.support.v4.app.Fragment;

public class NOAAAlerts extends SingleFragmentActivity {

	
	private int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 123;

	@Override
	public Fragment createFragment() {

		return new NOAAFeedFragment();
	}

}
