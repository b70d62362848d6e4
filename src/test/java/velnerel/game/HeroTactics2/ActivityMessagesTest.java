/*
 * Drives a Device through the game and checks the activity's side of the view's messages. A coin
 * purchase is credited only once the store reports it paid, and a local GameServer records it. The
 * Recommend panel opens its offer wall and store page and closes on its X. Back finishes the
 * activity, and base hits vibrate only while MainView.isVib is set. The server, its port property
 * and IabHelper's paid flag are static, so stop resets them after every test.
 */
package velnerel.game.HeroTactics2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import velnerel.google.util.IabHelper;
import velnerel.lib.Recommend;
import velnerel.server.GameServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The activity's answers to MainView's messages: buying coins, Recommend and its ads, Back; and Sound.vib. */
@RunWith(RobolectricTestRunner.class)
public class ActivityMessagesTest {
	Device d = new Device();
	/**
	 * Null unless a test starts one; stop closes it only then.
	 */
	GameServer server;

	@After
	public void stop() {
		d.stop();
		// Clears the paid flag so the next test's purchases start unpaid again.
		IabHelper.setPaid(false);
		System.clearProperty("game.server.port");
		if (server != null) server.close();
	}

	boolean until(java.util.function.BooleanSupplier cond, int ms) {
		return d.until(cond, ms);
	}

	@Test
	public void buyingCoinsCreditsOnlyAPaidPurchaseAndReportsIt() throws Exception {
		// Port 0 lets the server pick a free port, which the system property then passes on.
		server = GameServer.start(0);
		System.setProperty("game.server.port", "" + server.port());
		d.toTitleMenu();
		d.view.idxWorldmapScript = -1;
		// Scene 6 is entered directly, skipping the map; waitFor confirms it is SceneSKILLUP.
		d.view.nextScene(6);
		assertTrue(d.waitFor("SceneSKILLUP", 5000));
		d.tap(562, 415);   // the lab's coin button
		CtrlBuyCoin buy = (CtrlBuyCoin) MainView.control.getCtrlID(12);
		assertNotNull(buy);

		d.tap(497, 391);   // buy, unpaid: the store answers cancelled
		// The unpaid attempt ends with result 0 and the buy control back at shot 0, with no coins
		// credited.
		assertTrue(until(() -> MarketBilling.result == 0 && buy.shot == 0, 5000));
		assertEquals(0, d.view.getVelnerel());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("결제를 취소하였습니다.", shadowOf(dialog).getMessage().toString());

		IabHelper.setPaid(true);
		d.tap(497, 391);
		// Once paid, the same tap credits 1000 coins and the control returns to shot 0.
		assertTrue(until(() -> d.view.getVelnerel() == 1000 && buy.shot == 0, 5000));
		assertTrue(until(() -> server.purchases().size() == 1, 5000));
		assertEquals(1000, server.purchases().get(0).amount);
		assertEquals(Device.LINE_NUMBER, server.purchases().get(0).min);
		// loadTempData reads the stored amount back, so a credited purchase also survives outside
		// the live balance.
		assertEquals("kept in ht2o_temp", 1000, d.view.loadTempData());
	}

	@Test
	public void titleFourthButtonShowsRecommendWithTheOfferWallAndStorePageAndItsXClosesIt() {
		d.toTitleMenu();
		d.tap(227, 430);
		assertTrue(until(() -> MainView.control.getCtrlID(14) != null, 2000));
		d.tap(30, 30);   // the offer wall: the ad stand-in has nothing to show
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Overlay can't be shown"));
		// Exactly one toast shows, so a tap does not open the wall twice.
		assertEquals("once a tap", 1, ShadowToast.shownToastCount());
		d.tap(408, 440);   // the bottom strip: the product's store page
		Intent page = shadowOf(d.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getData().toString().endsWith("0000071764/1"));
		assertNull("once a tap", shadowOf(d.activity).getNextStartedActivity());
		Recommend rec = (Recommend) MainView.control.getCtrlID(14);
		// point returns 1 for a press at 650,300 on screen 0.
		assertEquals("the carousel's right part takes a press", 1, rec.point(0, 650, 300));
		d.tap(790, 30);
		assertNull(MainView.control.getCtrlID(14));
		assertEquals("SceneTITLE", d.scene());
	}

	@Test
	public void backFinishesTheActivity() {
		d.toTitleMenu();
		assertFalse(d.activity.isFinishing());
		d.back();
		assertTrue(d.activity.isFinishing());
	}

	@Test
	public void baseHitVibratesOnlyWhenVibrationIsOn() {
		ShadowVibrator vib = shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
		d.toTitleMenu();
		d.view.selStage = 1;
		d.view.nextScene(2);
		assertTrue(d.waitFor("SceneBATTLE", 8000));
		Stage stage = ((SceneBATTLE) d.view.scene).stage;
		assertTrue(until(() -> d.view.scene.nShot == SceneBATTLE.INBATTLE, 8000));

		MainView.isVib = false;
		int hp = stage.myHP[0];
		Creature cr;
		// Holding the surface holder's lock keeps the render thread out until the enemy is placed
		// and set to SIEGE.
		synchronized (d.view.getHolder()) {   // between frames
			cr = stage.mobList.addMob(null, 0, 0, Creature.ENEMY, 0);
			cr.posInLane = 210;
			cr.setState(Creature.SIEGE);
		}
		// two hits: the render thread has passed the first one's vibration line
		assertTrue(until(() -> stage.myHP[0] <= hp - 2 * cr.maxAP, 8000));
		// With isVib off, the hits so far recorded no vibration at all.
		assertEquals(0, vib.getMilliseconds());

		MainView.isVib = true;
		// Turning it on makes a later hit vibrate for 100 ms.
		assertTrue(until(() -> vib.getMilliseconds() == 100, 5000));
	}
}
