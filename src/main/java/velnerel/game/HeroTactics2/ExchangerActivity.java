/*
 * Activity that starts the Exchanger library on creation, opens its full-screen and finish
 * screens, and acts as its listener to show a loading spinner. The two button handlers open the
 * full screen, one registering this activity as listener and one passing null. The back key opens
 * the finish screen instead of leaving, and when a screen cannot be shown the spinner is dismissed
 * and the cause appears in a short toast.
 */
package velnerel.game.HeroTactics2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.metaps.Exchanger;
import com.metaps.ExchangerListener;

public class ExchangerActivity extends Activity implements ExchangerListener {
	private static final int ORIENTATION = 3;
	private static final String APPLICATION_CODE = "YOUR_APPLICATION_CODE";
	private static final boolean TEST_MODE = false;

	private ProgressDialog progressDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set the application code.
		Exchanger.start(this, APPLICATION_CODE, ORIENTATION, TEST_MODE);
	}

	/**
	 * Both take a View so they fit Android's XML onClick handler signature.
	 */
	public void showFullScreenWithout(View v) {
		Exchanger.showFullScreen(this, null, false);
	}

	public void showFullScreenWith(View v) {
		Exchanger.showFullScreen(this, this, false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// Back is consumed here, so the default handling does not finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Exchanger.showFinishScreen(this, this, false);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public void onStartWaiting(Activity activity) {
		// A new spinner is made only when none is showing, so repeated waits do not stack dialogs.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Loading...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	@Override
	public void onDismiss(Activity activity, int cause) {
	}

	@Override
	public void onShow(Activity activity) {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	@Override
	public boolean onShowNotPossible(Activity activity, int cause) {
		String causeStr;

		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();

		// Known cause codes map to text; any other code is shown as its number.
		switch (cause) {
		case 2:
			causeStr = "All applications to display are installed on this device";
			break;
		case 0:
			causeStr = "No application to display";
			break;
		case 1:
			causeStr = "UI changed";
			break;
		case 3:
			causeStr = "Not yet fully loaded";
			break;
		default:
			causeStr = "Cause unknown (" + cause + ")";
		}

		Toast.makeText(activity, "Overlay can't be shown : " + causeStr,
				Toast.LENGTH_SHORT).show();

		return false;
	}
}
