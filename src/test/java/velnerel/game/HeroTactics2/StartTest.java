/*
 * Drives a fresh Device per test from the splash to the title menu, and from a new profile's title
 * menu into the world map.
 */
package velnerel.game.HeroTactics2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** The splash, the title, its menu, and a new profile's map. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	Device d = new Device();

	@After
	public void stop() {
		d.stop();
	}

	@Test
	public void splashGoesToTitleWhoseTapOpensTheMenu() {
		assertTrue(d.waitFor("Mov45", 3000));
		assertTrue(d.waitFor("SceneTITLE", 15000));
		// Control 5, the title menu, is absent until the tap.
		assertNull(MainView.control.getCtrlID(5));
		d.idle(600);
		d.tap(408, 240);
		d.idle(300);
		assertNotNull("the title menu is shown", MainView.control.getCtrlID(5));
	}

	@Test
	public void newProfileWorldMapUnlocksStageZeroByItsScript() {
		d.toTitleMenu();
		assertEquals(-1, d.view.stageClearValue[0][0]);
		d.tap(MainView.W - 88, MainView.H - 88);
		assertTrue(d.waitFor("SceneWORLDMAP", 5000));
		// Time for the map's script to move stage 0 from -1 to 0.
		d.idle(4000);
		assertEquals(0, d.view.stageClearValue[0][0]);
		assertEquals(-1, d.view.stageClearValue[0][1]);
	}
}
