package velnerel.game.HeroTactics2;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs MainActivity as a phone would: the device gets an ANDROID_ID, a line number and a drawing
 * surface (ScreenSurfaceShadow), MainView's render thread runs, and the player's touches, Back
 * key and waits are fed in while the main looper runs the activity's messages.
 */
public class Device {
	public static final String LINE_NUMBER = "01012345678";
	ActivityController<MainActivity> controller;
	MainActivity activity;
	MainView view;

	Device(String lineNumber) {
		// The ANDROID_ID and line number are in place before the activity is built. The line
		// number is the one purchases report.
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c01d4e5b678");
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number(lineNumber);
		// Gives every sound a 1000 ms duration, so the media player finds info for any source it
		// is given.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		view = activity.mainView;
	}

	Device() {
		this(LINE_NUMBER);
	}

	/** The scene showing, as MainView's class of it, or "-" while none is. */
	String scene() {
		return view.scene == null ? "-" : view.scene.getClass().getSimpleName();
	}

	void idle(int ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			// Runs the main looper's pending messages, MainView.mHandler's among them.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// Each 10 ms sleep lets the render thread run between looper passes.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early.
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(e);
		// The event is recycled once the view has had it.
		e.recycle();
		idle(60);
	}

	void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(200);
	}

	void drag(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		// Five even steps: from (40, 30) to (450, 200), the first move lands at (122, 64).
		for (int i = 1; i <= 5; i++) touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
		touch(MotionEvent.ACTION_UP, x2, y2);
		idle(200);
	}

	void back() {
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(200);
	}

	/** Waits until cond holds, at most ms; false if it never did. */
	boolean until(java.util.function.BooleanSupplier cond, int ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			if (cond.getAsBoolean()) return true;
			idle(50);
		}
		// One last check, so a condition met just at the deadline still counts.
		return cond.getAsBoolean();
	}

	/** Waits until the named scene shows, at most ms; false if it never did. */
	boolean waitFor(String scene, int ms) {
		// The scene counts only once its change is over (changeSceneStep 0).
		return until(() -> scene.equals(scene()) && view.changeSceneStep == 0, ms);
	}

	/** Skips the splash with a tap, as a player may, and taps the title into its menu. */
	void toTitleMenu() {
		idle(1500);
		// The first tap skips the splash. The second, after the title shows, opens its menu.
		tap(408, 240);
		if (!waitFor("SceneTITLE", 15000)) throw new AssertionError("no title: " + scene());
		idle(600);
		tap(408, 240);
		idle(600);
	}

	/** From the title menu, the start button opens the world map. */
	void toWorldMap() {
		toTitleMenu();
		tap(MainView.W - 88, MainView.H - 88);
		if (!waitFor("SceneWORLDMAP", 5000)) throw new AssertionError("no world map: " + scene());
	}

	void shot(String name) throws Exception {
		File file = new File(name.endsWith(".png") ? name : name + ".png");
		if (file.getParentFile() != null) file.getParentFile().mkdirs();
		// Locks the screen bitmap so the render thread doesn't draw into it while it is
		// compressed.
		synchronized (ScreenSurfaceShadow.screen) {
			try (FileOutputStream out = new FileOutputStream(file)) {
				ScreenSurfaceShadow.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	/** Pauses the activity, which ends MainView's render thread, and destroys it. */
	void stop() {
		// The lifecycle is walked in order: pause, then stop, then destroy.
		controller.pause().stop().destroy();
		idle(100);
	}

	/** The number of the popup showing (its record in the popup script), or -1 if none is. */
	int popup() {
		velnerel.lib.CtrlPopup p = (velnerel.lib.CtrlPopup)MainView.control.getCtrlID(1);
		if (p == null) return -1;
		try {
			// index is private to CtrlPopup, so it is read by reflection.
			java.lang.reflect.Field f = velnerel.lib.CtrlPopup.class.getDeclaredField("index");
			f.setAccessible(true);
			return f.getInt(p);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until popup n shows, at most ms; false if it never did. */
	boolean waitPopup(int n, int ms) {
		return until(() -> popup() == n, ms);
	}

	/** Taps button i (0 yes or OK, 1 no) of the popup showing. */
	void tapPopup(int i) {
		velnerel.lib.RECT r = ((velnerel.lib.CtrlPopup)MainView.control.getCtrlID(1)).menu.getButton(i).rt;
		tap(r.x + r.w / 2, r.y + r.h / 2);
	}
}
