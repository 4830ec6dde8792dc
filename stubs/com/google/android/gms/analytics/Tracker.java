// Stand-in for Google Analytics' tracker, which no registry here serves. It records nothing and
// sends nothing anywhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	public void setScreenName(String screenName) {
	}

	public void send(Map<String, String> hit) {
	}
}
