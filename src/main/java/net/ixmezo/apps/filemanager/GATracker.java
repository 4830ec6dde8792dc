/*
 * Sends Google Analytics screen-view hits through one lazily built, shared Tracker. getTracker
 * creates the GoogleAnalytics instance and the tracker together whenever either is missing. clear
 * drops both, so the next hit builds new ones.
 */
package net.ixmezo.apps.filemanager;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GATracker {
	
	private static GoogleAnalytics analytics = null;
	private static Tracker t = null;
 
	private static synchronized Tracker getTracker(Context context) {
		if (analytics == null || t == null) {
			analytics = GoogleAnalytics.getInstance(context);
			t = analytics.newTracker("UA-00000000-0"); // Place your tracking id here
		}
		return t;
	}
	 
	public static void hit(Context context, String screenName) {
		Tracker tracker = getTracker(context);
		tracker.setScreenName(screenName);
		// The screen name stays set on the shared tracker until the next hit or clear.
		tracker.send(new HitBuilders.AppViewBuilder().build());
	}
	 
	public static void clear(Context context) {
		Tracker tracker = getTracker(context);
		tracker.setScreenName(null);
		t = null;
		analytics = null;
	}
}
