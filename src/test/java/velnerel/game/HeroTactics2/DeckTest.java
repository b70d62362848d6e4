package velnerel.game.HeroTactics2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** The deck before a stage; list button i sits at column i % 4, row i / 4. */
@RunWith(RobolectricTestRunner.class)
public class DeckTest {
	Device d = new Device();

	@After
	public void stop() {
		d.stop();
	}

	SceneSKILLDECK deck() {
		return (SceneSKILLDECK) d.view.scene;
	}

	/** From the title menu, opens the deck of a stage of the map's first column, its script off. */
	void openDeck(int stage) {
		// Earlier stages are marked cleared with 3 stars and this one as not played.
		for (int i = 0; i < stage; i++) d.view.stageClearValue[0][i] = 3;
		d.view.stageClearValue[0][stage] = 0;
		d.view.idxWorldmapScript = -1;
		d.tap(MainView.W - 88, MainView.H - 88);
		assertTrue(d.waitFor("SceneWORLDMAP", 5000));
		// The first column's stages are 75 px apart, starting at y 115.
		d.tap(70, 115 + 75 * stage);
		assertTrue(d.waitFor("SceneSKILLDECK", 5000));
	}

	void tapSkill(int i) {
		// Columns are 84 px apart and rows 66 px: button 5 is column 1, row 1, at (241, 122).
		d.tap(157 + 84 * (i % 4), 56 + 66 * (i / 4));
	}

	void tapSlot(int i) {
		// Deck slots are 68 px apart down the left side.
		d.tap(44, 34 + 68 * i);
	}

	void closePopup() {
		d.tap(400, 470);
		assertEquals(-1, d.popup());
	}

	@Test
	public void stageZeroTutorialRequiresTheSoldierWhichStartsTheBattle() {
		d.toTitleMenu();
		openDeck(0);
		// Waits up to 10 s for the tutorial's dialog to open.
		for (int i = 0; i < 100 && deck().script.dialog == null; i++) d.idle(100);
		d.idle(3000);	// its text has shown in full, so its OK closes it
		assertEquals("scenes0's setskill", 0, d.view.reqSkill[0]);
		d.tap(765, 420);	// the tutorial text's OK
		for (int i = 0; i < 100 && deck().script != null; i++) d.idle(100);
		assertNull(deck().script);
		tapSkill(0);	// the soldier
		assertEquals(0, d.view.mySkill.skill[0].index);
		tapSlot(0);	// a required skill stays in the deck
		assertNotNull(d.view.mySkill.skill[0]);
		d.tap(730, 391);	// start
		assertTrue(d.waitFor("SceneBATTLE", 8000));
	}

	@Test
	public void stonesSummonAndAnEmptyDeckAreCheckedAndSlotsEmptyOnTap() {
		d.toTitleMenu();
		d.view.haveSkill[1][0] = 1;	// skill 11 opens fire stones
		d.view.haveSkill[1][3] = 1;	// skill 24 costs 2 fire stones
		openDeck(1);	// list: 0 soldier, 11, 7, 24, 8, 5
		tapSkill(3);
		// Skill 24 picked without skill 11 in the deck is refused with popup 4 and left out of the
		// deck.
		assertEquals(4, d.popup());
		assertNull(d.view.mySkill.skill[0]);
		closePopup();
		tapSkill(1);
		assertEquals(11, d.view.mySkill.skill[0].index);
		d.tap(730, 391);
		// A deck without a summon is refused with popup 49.
		assertEquals("no summon", 49, d.popup());
		closePopup();
		tapSkill(3);
		assertEquals(24, d.view.mySkill.skill[1].index);
		tapSlot(0);
		tapSlot(1);
		assertNull(d.view.mySkill.skill[0]);
		assertNull(d.view.mySkill.skill[1]);
		// An emptied skill can be picked again.
		assertTrue(deck().availSkill[3]);
		d.tap(730, 391);
		assertEquals("empty deck", 3, d.popup());
		closePopup();
		d.tap(327, 394);	// the enemy's first skill shows in the info panel
		assertSame(deck().enemySkill[0], deck().infoSkill);
		assertEquals("SceneSKILLDECK", d.scene());
	}
}
