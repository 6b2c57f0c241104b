package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics agent (an outside service that is not rebuilt here). It keeps
 * the count of open sessions and sends nothing anywhere.
 */
public final class FlurryAgent {
	private static int openSessions;

	private FlurryAgent() {
	}

	public static void setReportLocation(boolean reportLocation) {
	}

	public static synchronized void onStartSession(Context context, String apiKey) {
		openSessions++;
	}

	public static synchronized void onEndSession(Context context) {
		if (openSessions > 0) {
			openSessions--;
		}
	}
}
