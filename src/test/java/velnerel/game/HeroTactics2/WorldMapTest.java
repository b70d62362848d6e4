package velnerel.game.HeroTactics2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** The world map's stages, scroll, unopened area, jigsaw, skill lab and X. */
@RunWith(RobolectricTestRunner.class)
public class WorldMapTest {
	Device d = new Device();

	@After
	public void stop() {
		d.stop();
	}

	SceneWORLDMAP map() {
		return (SceneWORLDMAP) d.view.scene;
	}

	/** From the title menu (the splash loads the save), with no map script, the map opens. */
	void openMap() {
		d.view.idxWorldmapScript = -1;
		d.tap(MainView.W - 88, MainView.H - 88);
		assertTrue(d.waitFor("SceneWORLDMAP", 5000));
	}

	@Test
	public void theTextWaitsForItsOkThenAnUnlockedStageOpensItsDeckButALockedOneDoesNot() {
		d.toWorldMap();
		// Waits up to 10 seconds for the script's text.
		for (int i = 0; i < 100 && map().script.dialog == null; i++) d.idle(100);
		velnerel.lib.CtrlDialogBox box = map().script.dialog;
		d.tap(70, 115);	// stage 0, while the new-profile script's text shows
		d.idle(3000);
		assertEquals("SceneWORLDMAP", d.scene());
		assertEquals(-1, d.view.selStage);
		assertSame("the text still waits", box, map().script.dialog);
		d.tap(765, 420);	// its OK, now that the text has shown in full
		// Waits up to 10 seconds for the script to end.
		for (int i = 0; i < 100 && map().script != null; i++) d.idle(100);
		d.tap(70, 195);	// stage 1, locked
		d.idle(500);
		assertEquals("SceneWORLDMAP", d.scene());
		assertEquals(-1, d.view.selStage);
		// A locked stage opens no popup either.
		assertEquals(-1, d.popup());
		d.tap(70, 115);	// stage 0
		assertTrue(d.waitFor("SceneSKILLDECK", 5000));
		assertEquals(0, d.view.selStage);
	}

	@Test
	public void dragScrollsToTheUnopenedAreaWhosePopupClosesThenXLeavesForTheTitle() {
		d.toTitleMenu();
		openMap();
		d.drag(780, 240, 20, 240);
		// The map is 10 strips of 149, that is 1490; 1490 - 816 = 674.
		assertEquals(-674, map().wpos.x);	// the map's right edge: 10 strips of 149 less 816
		d.tap(700, 430);	// stage 64, not open yet
		// Popup 50 tells that the area is not open.
		assertEquals(50, d.popup());
		assertEquals("SceneWORLDMAP", d.scene());
		d.tap(100, 460);	// outside the popup closes it
		assertEquals(-1, d.popup());
		d.tap(770, 25);	// X
		assertTrue(d.waitFor("SceneTITLE", 5000));
	}

	@Test
	public void clearedStageRevealsItsPieceToMoveInTheJigsawAndTheLabOpens() {
		d.toTitleMenu();
		d.view.stageClearValue[0][0] = 3;
		d.view.stageClearValue[0][1] = 0;
		for (int i : new int[] {0, 1, 8}) {
			// Piece 0 is placed at 300, and pieces 1 and 8 further out at 700.
			d.view.piece[i].x = i == 0 ? 300 : 700;
			d.view.piece[i].y = i == 0 ? 300 : 700;
		}
		openMap();
		assertTrue(d.view.piece[0].show);
		assertFalse(d.view.piece[1].show);
		d.tap(40, 40);	// the jigsaw corner
		assertTrue(map().isJigsaw);
		d.drag(408, 240, 508, 300);	// piece 0 is centred on opening
		// The drag moved piece 0 right and down.
		assertTrue(d.view.piece[0].x > 300 && d.view.piece[0].y > 300);
		// 50 in from the piece's corner, in screen coordinates.
		int x = map().pos.x + d.view.piece[0].x + 50, y = map().pos.y + d.view.piece[0].y + 50;
		synchronized (d.view.getHolder()) {	// a tap on it, here so that what it throws is seen
			// A press, then a release on the same point.
			map().point(0, x, y);
			map().point(1, x, y);
		}
		assertEquals("its stage, cleared", 0, d.view.selStage);
		assertEquals(-1, d.popup());
		d.tap(770, 25);	// X closes the jigsaw only
		d.idle(300);
		assertFalse(map().isJigsaw);
		assertEquals("SceneWORLDMAP", d.scene());
		d.tap(770, 440);	// the skill lab button
		// The lab button is at the bottom right, where the X is at the top.
		assertTrue(d.waitFor("SceneSKILLUP", 5000));
	}
}
