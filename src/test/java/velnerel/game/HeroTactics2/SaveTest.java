package velnerel.game.HeroTactics2;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import velnerel.lib.Sound;

import static org.junit.Assert.*;

/** User data, a pending purchase and options survive a restart; a damaged save is refused. */
@RunWith(RobolectricTestRunner.class)
public class SaveTest {
	Device d = new Device();

	@After
	public void stop() {
		d.stop();
	}

	File file(String name) {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
	}

	/**
	 * Stops the game, damages the user data if asked, puts the statics a load sets back to their
	 * defaults, and starts it again.
	 */
	void restart(boolean damage) throws Exception {
		d.stop();
		d.idle(500);
		if (damage) {
			byte[] raw = Files.readAllBytes(file("ht2o_user").toPath());
			// One bit flipped inside the file, so its check must fail on load.
			raw[40] ^= 0x10;
			Files.write(file("ht2o_user").toPath(), raw);
		}
		// The statics outlive a Device, so they go back to defaults; otherwise a failed load would
		// still show the old values.
		MainView.isVib = true;
		Sound.setVolume(2);
		MainView.myVelnerel = 0;
		d = new Device();
	}

	@Test
	public void userDataAPendingPurchaseAndOptionsSurviveARestart() throws Exception {
		d.toTitleMenu();
		d.view.stageClearValue[0][0] = 2;
		MainView.addVelnerel(1234);
		MainView.isVib = false;
		Sound.setVolume(4);
		d.view.SaveOption();
		// -1 means no map script, so the map takes taps at once.
		d.view.idxWorldmapScript = -1;
		// The title menu's start button.
		d.tap(MainView.W - 88, MainView.H - 88);
		assertTrue(d.waitFor("SceneWORLDMAP", 5000));
		d.tap(770, 25);	// X saves the user data
		assertTrue(d.waitFor("SceneTITLE", 5000));
		byte[] raw = Files.readAllBytes(file("ht2o_user").toPath());
		// Bytes 12 to 15 must not hold 1234 in plain big-endian.
		assertNotEquals("stored encrypted", 1234, ByteBuffer.wrap(raw, 12, 4).getInt());
		d.view.saveTempData(300);	// a purchase not yet in the user data

		restart(false);
		d.toTitleMenu();	// the splash loads the user data once more
		assertEquals(2, d.view.stageClearValue[0][0]);
		assertEquals(-1, d.view.stageClearValue[0][1]);
		// 1234 plus the pending 300; the temp file is merged on load and then deleted, so it is
		// never counted twice.
		assertEquals("the purchase counted once", 1534, d.view.getVelnerel());
		assertFalse(file("ht2o_temp").exists());
		assertFalse(MainView.isVib);
		// The saved 4, not the 2 that restart put back.
		assertEquals(4, MainView.snd.getVolume());
	}

	@Test
	public void aDamagedSaveIsRefusedAndANewProfileBegins() throws Exception {
		d.toTitleMenu();
		d.view.stageClearValue[0][0] = 3;
		MainView.addVelnerel(500);
		d.view.saveUserData();
		restart(false);
		assertEquals("a sound save loads", 3, d.view.stageClearValue[0][0]);
		restart(true);
		assertEquals(-1, d.view.stageClearValue[0][0]);
		assertEquals(0, d.view.getVelnerel());
	}
}
