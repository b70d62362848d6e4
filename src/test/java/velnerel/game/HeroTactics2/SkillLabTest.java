package velnerel.game.HeroTactics2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** The skill lab's catalogs, prerequisites, buying levels, leaving, and the refund. */
@RunWith(RobolectricTestRunner.class)
public class SkillLabTest {
	Device d = new Device();
	SceneSKILLUP lab;

	@After
	public void stop() {
		d.stop();
	}

	@Test
	public void aLevelBoughtFromTheWorldMapsLabIsKeptAndSavedWhenLeavingWithYes() {
		d.toTitleMenu();
		lab = (SceneSKILLUP)toLab(d, 1000).view.scene;
		d.tap(236, 170);                       // catalog 0, entry 1: its prerequisite, entry 0, is owned
		assertEquals(1, lab.select);
		d.tap(725, 298);                       // buy a level
		// One level of entry 1 costs 150: 1000 - 150 = 850.
		assertEquals(850, d.view.getVelnerel());
		assertEquals(1, lab.preSkill[0][1]);
		leaveWith(0);
		assertEquals(1, d.view.haveSkill[0][1]);
		// The level and stones are cleared in memory, so only the save file can bring them back.
		d.view.haveSkill[0][1] = 0;
		MainView.addVelnerel(-d.view.getVelnerel());
		d.view.loadUserData();
		assertEquals("saved", 1, d.view.haveSkill[0][1]);
		assertEquals("saved", 850, d.view.getVelnerel());
	}

	@Test
	public void leavingWithNoRestoresTheCoinsAndLevels() {
		d.toTitleMenu();
		toLab(d, 1000).view.saveUserData();     // a profile saved with 1000 stones
		d.tap(236, 170);
		d.tap(725, 298);
		assertEquals(850, d.view.getVelnerel());
		leaveWith(1);
		// The 1000 saved before buying are restored, not the 850 left after it.
		assertEquals(1000, d.view.getVelnerel());
		assertEquals(0, d.view.haveSkill[0][1]);
	}

	@Test
	public void tabsSwitchCatalogsWhoseEntriesNeedTheirPrerequisites() {
		d.toTitleMenu();
		d.view.haveSkill[1][6] = 1;
		lab = (SceneSKILLUP)toLab(d, 1000).view.scene;
		d.tap(204, 49);                        // tab 1: fire
		assertEquals(1, lab.catalog);
		d.tap(236, 274);                       // entry 4 needs all of 1 (owned) and 3 (not)
		d.tap(725, 298);
		d.tap(376, 170);                       // entry 2 needs 0, not owned
		d.tap(725, 298);
		assertEquals(1000, d.view.getVelnerel());
		assertEquals(0, lab.preSkill[1][4] + lab.preSkill[1][2]);
		d.tap(236, 379);                       // entry 7 needs any of 0 (not owned) and 6 (owned)
		d.tap(725, 298);
		// Only entry 7 was bought: 1000 - 200 = 800.
		assertEquals(800, d.view.getVelnerel());
		assertEquals(1, lab.preSkill[1][7]);
	}

	@Test
	public void refundGivesBackEightyPercentOfTheSpendingAndResetsTheSkills() {
		d.toTitleMenu();
		d.view.haveSkill[0][1] = 2;
		d.view.haveSkill[2][3] = 1;
		// 80 percent of 250 spent is 200 back.
		d.view.skillSpendMoney = 250;
		toLab(d, 1000);
		d.tap(655, 428);                       // refund
		assertEquals(42, d.popup());
		d.tapPopup(0);
		assertTrue(d.waitFor("SceneSKILLUP", 5000));
		d.idle(500);
		assertEquals("200 back, and 50 for the refund's achievement", 1250, d.view.getVelnerel());
		assertEquals(0, d.view.skillSpendMoney);
		assertEquals(0, d.view.haveSkill[0][1] + d.view.haveSkill[2][3]);
		// After a refund entry 0 is kept at level 1 and the deck holds 2 skills.
		assertEquals(1, d.view.haveSkill[0][0]);
		assertEquals(2, d.view.mySkill.skillNum);
	}

	@Test
	public void buyingAnEntryAtItsHighestLevelBuysNothing() {
		d.toTitleMenu();
		d.view.haveSkill[0][0] = 5;            // entry 0, selected on opening, at its highest level
		lab = (SceneSKILLUP)toLab(d, 1000).view.scene;
		// Tap and draw hold the holder's lock, so the game's own frame cannot run between them and
		// what draw throws reaches the test.
		synchronized (d.view.getHolder()) {    // the buy button tapped, then the frame drawn here
			d.tap(725, 298);
			lab.draw(MainView.g, 20);
		}
		assertEquals(1000, d.view.getVelnerel());
		assertEquals(5, lab.preSkill[0][0]);
	}

	/** Taps X, which asks whether to keep the levels bought, and answers (0 yes, 1 no). */
	void leaveWith(int answer) {
		d.tap(780, 30);
		// Popup 6 asks whether to keep the levels bought.
		assertEquals(6, d.popup());
		d.tapPopup(answer);
		assertTrue(d.waitFor("SceneWORLDMAP", 5000));
	}

	/**
	 * From the title menu, as a profile past stage 0 (the world map has no new-profile script and
	 * shows its slide-out buttons) with that many stones: the start button, then the map's lab
	 * button open the skill lab.
	 */
	static Device toLab(Device d, int stones) {
		d.view.idxWorldmapScript = -1;
		d.view.stageClearValue[0][0] = 1;
		// addVelnerel adds a difference, so the total becomes exactly stones.
		MainView.addVelnerel(stones - d.view.getVelnerel());
		d.tap(MainView.W - 88, MainView.H - 88);
		assertTrue(d.waitFor("SceneWORLDMAP", 5000));
		// The map's lab button.
		d.tap(MainView.W - 50, MainView.H - 60);
		assertTrue(d.waitFor("SceneSKILLUP", 5000));
		return d;
	}
}
