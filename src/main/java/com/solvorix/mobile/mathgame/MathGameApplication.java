package com.solvorix.mobile.mathgame;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class MathGameApplication extends Application {

	/* Analytics property the trackers report to
	 */
	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

	public enum TrackerName {
		APP_TRACKER
	}

	protected HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Gives one tracker per name, made on its first use.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		// Each name gets one tracker for the app's life, made on first use. Synchronized so two
		// threads can't both make one.
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
		}
		return mTrackers.get(trackerId);
	}
}
