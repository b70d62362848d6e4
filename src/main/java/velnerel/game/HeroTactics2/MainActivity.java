/*
 * Hosts the game view and acts on numbered messages the view posts through the static
 * MainView.mHandler. Code 1 starts billing for the product ID in msg.obj; 3 opens that package's
 * store page; 7 adds a Recommend control; 2 and 5 show full-screen screens. Pause and resume are
 * passed on to the view.
 */
package velnerel.game.HeroTactics2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.metaps.Exchanger;

import velnerel.lib.Recommend;

/**
 * The launcher activity: hosts MainView, answers the messages it sends through MainView.mHandler,
 * and hands it the activity's pause and resume.
 */
public class MainActivity extends BillingActivity {
	/**
	 * Set in onCreate, so it holds the most recently created instance.
	 */
	public static MainActivity gMainActivity;
	/**
	 * Read when dialog 10 is built and again each time it is prepared, so assigning it before
	 * showing the dialog changes the text.
	 */
	public static String resMsg = "";
	MainView mainView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gMainActivity = this;
		// Created on the main thread in onCreate, so every message runs there. It is installed
		// before setContentView inflates the view.
		MainView.mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					StoreProxy proxy = new StoreProxy();
					proxy.strPID = (String) msg.obj;
					runBillService(proxy);
					break;
				case 2:
					showFullScreenWith(null);
					break;
				case 3:
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + msg.obj)));
					break;
				case 5:
					Exchanger.showFinishScreen(MainActivity.this, MainActivity.this, false);
					break;
				case 7:
					MainView.control.addCtrl(new Recommend());
					break;
				}
			}
		};
		setContentView(R.layout.main);
		mainView = (MainView) findViewById(R.id.mainview);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mainView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mainView.onResume();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only dialog 10 exists; any other id returns null.
		if (id != 10) return null;
		return new AlertDialog.Builder(this).setMessage(resMsg).setPositiveButton("확인", null).create();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		((AlertDialog) dialog).setMessage(resMsg);
	}
}
