/*
 * Hosts a single ItemPageFragment through the SingleFragmentActivity base.
 */
package com.ixbetor.noaaalerts;

import android.support.v4.app.Fragment;

public class ItemPageActivity extends SingleFragmentActivity {

	@Override
	public Fragment createFragment() {

		return new ItemPageFragment();
	}

}
