/*
 * Tests the options window (control 10), opened from the title menu before each test by a fresh
 * Device that is stopped after: the volume step and its save with the vibration flag, and the
 * reset confirmation's two answers.
 */
package velnerel.game.HeroTactics2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import velnerel.lib.Sound;

import static org.junit.Assert.*;

/** The title's options: volume, saved with the vibration setting; reset all data (popup 52). */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
	Device d = new Device();

	@Before
	public void openOptions() {
		d.toTitleMenu();
		d.tap(47, 430);   // title menu button 1
		assertNotNull(MainView.control.getCtrlID(10));
	}

	@After
	public void stop() {
		d.stop();
	}

	@Test
	public void volumeStepsWrapAtFiveAndAreSavedWithVibration() {
		MainView.isVib = false;   // no touch toggles it; it is saved with the volume
		Sound.setVolume(4);
		// From 4 one tap gives 5 and the next gives 0: the volume runs 0..5 and wraps.
		d.tap(338, 185);
		assertEquals(5, Sound.getVolume());
		d.tap(338, 185);
		assertEquals(0, Sound.getVolume());

		// Both are changed after the taps, so loadOption's 0 and false prove the taps saved them.
		MainView.isVib = true;
		Sound.setVolume(2);
		assertTrue("ht2o_cfg read back", d.view.loadOption());
		assertEquals(0, Sound.getVolume());
		assertFalse(MainView.isVib);

		d.tap(100, 240);   // outside closes it
		assertNull(MainView.control.getCtrlID(10));
	}

	@Test
	public void resetAsksFirstThenDeletesTheSavesAndStartsANewProfile() {
		// A profile with stones, a cleared stage and a temp save gives the reset something to
		// delete.
		d.view.addVelnerel(500);
		d.view.stageClearValue[0][0] = 3;
		d.view.saveUserData();
		d.view.saveTempData(200);

		d.tap(338, 322);   // reset
		assertNotNull("popup 52 asks", MainView.control.getCtrlID(1));
		d.tap(539, 272);   // no
		assertNull(MainView.control.getCtrlID(1));
		assertEquals(500, d.view.getVelnerel());
		assertTrue(RuntimeEnvironment.getApplication().getFileStreamPath("ht2o_user").exists());

		d.tap(338, 322);
		d.tap(277, 272);   // yes
		assertFalse(RuntimeEnvironment.getApplication().getFileStreamPath("ht2o_user").exists());
		assertFalse(RuntimeEnvironment.getApplication().getFileStreamPath("ht2o_temp").exists());
		assertEquals(0, d.view.getVelnerel());
		// -1 is also a new profile's value, as StartTest shows.
		assertEquals(-1, d.view.stageClearValue[0][0]);
		assertTrue("restarts from the splash", d.waitFor("Mov45", 3000));
	}
}
