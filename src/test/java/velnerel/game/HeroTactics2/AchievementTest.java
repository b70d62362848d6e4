package velnerel.game.HeroTactics2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import velnerel.lib.RECT;

import static org.junit.Assert.*;

/** Achievements unlock with a reward banner and are listed with their descriptions. */
@RunWith(RobolectricTestRunner.class)
public class AchievementTest {
	Device d = new Device();

	@After
	public void stop() {
		d.stop();
	}

	@Test
	public void anAchievementEarnedOnTheMapPaysItsRewardAndIsListedWithItsDescription() {
		toWorldMapWithStars(3);                // 3 stars: achievement 1
		d.idle(2500);                          // its banner
		assertEquals(50, d.view.getVelnerel());
		assertEquals("별 모으기 I", MainView.cAchieve.text);
		d.tap(50, MainView.H - 100);           // the achievements slide-out button
		assertNotNull(MainView.control.getCtrlID(6));
		d.idle(200);
		tapRow(1);
		assertEquals("별을 3개 모았습니다.\n보상 : 50", String.join("\n", MainView.cAchieve.underText));
		tapRow(0);
		assertEquals("첫 번째 전투에서 이기세요.", String.join("\n", MainView.cAchieve.underText));
		d.tap(50, 460);                        // outside the panel closes it
		assertNull(MainView.control.getCtrlID(6));
	}

	@Test
	public void twoEarnedAtOnceEachShowTheirBannerInTurnAndPayOnce() {
		toWorldMapWithStars(10);               // achievements 1 and 2
		d.idle(4500);
		// 150 is both rewards together (50 for the first). The same total after the map checks the
		// stars again shows that nothing pays twice.
		assertEquals(150, d.view.getVelnerel());
		assertEquals("the second banner came after the first", "별 모으기 II", MainView.cAchieve.text);
		d.tap(780, 30);                        // X to the title, and back: the map checks the stars again
		assertTrue(d.waitFor("SceneTITLE", 5000));
		d.idle(600);
		d.tap(MainView.W - 88, MainView.H - 88);
		assertTrue(d.waitFor("SceneWORLDMAP", 5000));
		d.idle(2500);
		assertEquals(150, d.view.getVelnerel());
	}

	@Test
	public void oneReadInTheListBeforeItsBannerIsStillAnnouncedAndPaid() {
		toWorldMapWithStars(10);               // achievements 1 and 2; 2 waits for 1's banner
		d.tap(50, MainView.H - 100);
		// Row i is achievement i, as rows 0 and 1 above show. This reads achievement 2 before its
		// banner has come up.
		tapRow(2);
		d.tap(50, 460);
		d.idle(4500);
		assertEquals("별 모으기 II", MainView.cAchieve.text);
		assertEquals(150, d.view.getVelnerel());
	}

	@Test
	public void owningEveryCatalogEntryEarnsTheSkillCollectorOnTheMap() {
		d.toTitleMenu();
		d.view.idxWorldmapScript = -1;
		// Every catalog entry is marked owned, which is the skill collector's condition.
		for (int[] catalog : d.view.haveSkill) java.util.Arrays.fill(catalog, 1);
		d.tap(MainView.W - 88, MainView.H - 88);
		assertTrue(d.waitFor("SceneWORLDMAP", 5000));
		d.idle(2500);
		assertNotEquals("earned", 0, MainView.cAchieve.ac[26]);
		assertEquals("스킬 수집가", MainView.cAchieve.text);
		assertEquals(300, d.view.getVelnerel());
	}

	/** A profile with that many stars over its first stages opens the world map with no script. */
	void toWorldMapWithStars(int stars) {
		d.toTitleMenu();
		d.view.idxWorldmapScript = -1;
		// Up to 3 stars per stage: 10 stars gives stages 0 to 3 the values 3, 3, 3 and 1.
		for (int i = 0; stars > 0; i++, stars -= 3)
			d.view.stageClearValue[0][i] = (short)Math.min(3, stars);
		d.tap(MainView.W - 88, MainView.H - 88);
		assertTrue(d.waitFor("SceneWORLDMAP", 5000));
	}

	void tapRow(int i) {
		// Taps the centre of the row's rectangle.
		RECT r = MainView.cAchieve.uList.getButton(i).rt;
		d.tap(r.x + r.w / 2, r.y + r.h / 2);
	}
}
