/*
 * Stand-in for the Metaps ad SDK (the real SDK and its ad server can't be had here). start and the
 * prelude show nothing; the offer wall has no offers, so it reports onShowNotPossible with cause
 * 0 (nothing to show); the finish screen, which the real SDK shows when the player leaves,
 * ends the activity.
 */
package com.metaps;

import android.app.Activity;

public class Exchanger {
	public static final int CAUSE_NO_APPLICATION = 0;

	public static void start(Activity activity, String applicationCode, int orientation, boolean testMode) {
	}

	public static void showFullScreen(Activity activity, ExchangerListener listener, boolean testMode) {
		if (listener != null) {
			listener.onStartWaiting(activity);
			listener.onShowNotPossible(activity, CAUSE_NO_APPLICATION);
		}
	}

	public static void showFinishScreen(Activity activity, ExchangerListener listener, boolean testMode) {
		if (listener != null) listener.onDismiss(activity, 0);
		activity.finish();
	}

	public static void showPrelude(Activity activity, ExchangerListener listener, ExchangerPreludeConfig config) {
	}

	public static void dismissPrelude() {
	}
}
