// Stand-in for Google Analytics, which no registry here serves. It records nothing and sends
// nothing anywhere; it only lets GATracker's calls run.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	public static GoogleAnalytics getInstance(Context context) {
		return new GoogleAnalytics();
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}
}
