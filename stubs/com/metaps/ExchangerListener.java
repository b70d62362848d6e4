/*
 * Stand-in for the Metaps ad SDK's listener interface (the real SDK can't be had here): the
 * callbacks that velnerel.game.HeroTactics2.ExchangerActivity implements.
 */
package com.metaps;

import android.app.Activity;

public interface ExchangerListener {
	void onStartWaiting(Activity activity);
	void onDismiss(Activity activity, int cause);
	void onShow(Activity activity);
	boolean onShowNotPossible(Activity activity, int cause);
}
