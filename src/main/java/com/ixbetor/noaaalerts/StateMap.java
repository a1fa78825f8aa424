/*
 * Maps the fifty U.S. state names to lowercase two-letter codes, using a map that is built once at
 * class load and wrapped as unmodifiable; getState is the only lookup.
 */
package com.ixbetor.noaaalerts;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class StateMap {
	
	/**
	 * createMap fills this during static initialization, so the map is complete before getState
	 * can run.
	 */
	private static final Map<String, String> mStateMap = createMap();
	
	/**
	 * Used to create a static map that is immutable
	 * For this reason you dont need to synchronize
	 */
	private static Map<String, String> createMap() {
		// Keys are full names in title case with spaces, such as "New Hampshire", so lookups are
		// case- and spacing-sensitive.
		Map<String, String> result = new HashMap<String, String>();
		result.put("Alabama", "al");
		result.put("Alaska", "ak");
		result.put("Arizona", "az");
		result.put("Arkansas", "ar");
		result.put("California", "ca");
		result.put("Colorado", "co");
		result.put("Connecticut", "ct");
		result.put("Delaware", "de");
		result.put("Florida", "fl");
		result.put("Georgia", "ga");
		result.put("Hawaii", "hi");
		result.put("Idaho", "id");
		result.put("Illinois", "il");
		result.put("Indiana", "in");
		result.put("Iowa", "ia");
		result.put("Kansas", "ks");
		result.put("Kentucky", "ky");
		result.put("Louisiana", "la");
		result.put("Maine", "me");
		result.put("Maryland", "md");
		result.put("Massachusetts", "ma");
		result.put("Michigan", "mi");
		result.put("Minnesota", "mn");
		result.put("Mississippi", "ms");
		result.put("Missouri", "mo");
		result.put("Montana", "mt");
		result.put("Nebraska", "ne");
		result.put("Nevada", "nv");
		result.put("New Hampshire", "nh");
		result.put("New Jersey", "nj");
		result.put("New Mexico", "nm");
		result.put("New York", "ny");
		result.put("North Carolina", "nc");
		result.put("North Dakota", "nd");
		result.put("Ohio", "oh");
		result.put("Oklahoma", "ok");
		result.put("Oregon", "or");
		result.put("Pennsylvania", "pa");
		result.put("Rhode Island", "ri");
		result.put("South Carolina", "sc");
		result.put("South Dakota", "sd");
		result.put("Tennessee", "tn");
		result.put("Texas", "tx");
		result.put("Utah", "ut");
		result.put("Vermont", "vt");
		result.put("Virginia", "va");
		result.put("Washington", "wa");
		result.put("West Virginia", "wv");
		result.put("Wisconsin", "wi");
		result.put("Wyoming", "wy");
		return Collections.unmodifiableMap(result);
	}
	
	/**
	 * An exact key match returns its code, e.g. "Ohio" gives "oh". Any other input, including
	 * "ohio" or null, gives the four-letter string "null" rather than a null reference.
	 */
	public static String getState(String state) {
		String abbr = "null";
		if ( mStateMap.containsKey(state) ) {
			abbr = mStateMap.get(state);
		}
		return abbr;
	}

}
