package velnerel.game.HeroTactics2;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import velnerel.lib.CtrlDialogBox;
import velnerel.lib.CtrlList;
import velnerel.lib.CtrlPopup;
import velnerel.lib.RECT;

import static org.junit.Assert.*;

/** The battle: won from the deck, lost, each game type's goal, and the battle menu. */
@RunWith(RobolectricTestRunner.class)
public class BattleTest {
	Device d = new Device();

	@After
	public void stop() {
		d.stop();
	}

	SceneBATTLE b() {
		return (SceneBATTLE) d.view.scene;
	}

	Stage st() {
		return b().stage;
	}

	boolean until(BooleanSupplier c, int ms) {
		return d.until(c, ms);
	}

	/**
	 * Taps every 300 ms for up to 30 s, then fails and names the scene it stopped on.
	 */
	void tapUntil(int x, int y, BooleanSupplier c, String what) {
		long end = System.currentTimeMillis() + 30000;
		while (!c.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail(what + ", scene " + d.scene());
			d.tap(x, y);
			d.idle(300);
		}
	}

	void tapRect(RECT r) {
		d.tap(r.x + r.w / 2, r.y + r.h / 2);
	}

	/** Past the ready animation and the stage's opening dialogs (closed by their OK) into play. */
	void fight() {
		assertTrue(d.waitFor("SceneBATTLE", 30000));
		long end = System.currentTimeMillis() + 60000;
		// Running for a second on end: closing one dialog lets the script open the next.
		for (int calm = 0; calm < 10; d.idle(100)) {
			if (System.currentTimeMillis() > end) fail("the battle never runs");
			CtrlDialogBox box = st().dialog;
			// Taps near the box's lower right corner, where its OK sits.
			if (box != null) d.tap(box.rt.x + box.rt.w - 40, box.rt.y + box.rt.h - 40);
			// Counts consecutive running checks; a pause or another phase starts the count again.
			calm = b().nShot == SceneBATTLE.INBATTLE && !st().ai.isPause ? calm + 1 : 0;
		}
	}

	/** A battle of the given stage with a soldier summon in the deck, set up from the world map. */
	void enter(int stage) {
		d.toWorldMap();
		d.idle(500);
		d.view.selStage = stage;
		// Emptied first, so the soldier summon is the only skill in the deck.
		d.view.mySkill.reset();
		d.view.mySkill.putSkill(new Skill(0, 0));
		d.view.nextScene(2);
		fight();
	}

	Creature mob(int side, int type) {
		for (int i = 0; i < st().mobList.getMobNum(); i++) {
			Creature c = st().mobList.getMob(i);
			if (c != null && c.side == side && c.type == type) return c;
		}
		return null;
	}

	Stone stone(int from, int to) {
		// Slots 0 to 2 of stoneList hold falling coins and 3 to 14 ground stones.
		for (int i = from; i < to; i++) if (st().stoneList[i] != null) return st().stoneList[i];
		return null;
	}

	@Test
	public void stageZeroFromTheDeckIsWonWithStarsAndReward() throws Exception {
		d.toWorldMap();
		SceneWORLDMAP map = (SceneWORLDMAP) d.view.scene;
		tapUntil(765, 420, () -> map.script == null, "world map tutorial");
		tapUntil(70, 115, () -> d.waitFor("SceneSKILLDECK", 1000), "stage 0 deck");
		SceneSKILLDECK deck = (SceneSKILLDECK) d.view.scene;
		tapUntil(765, 420, () -> deck.script == null, "deck tutorial");
		tapUntil(155, 55, () -> d.view.mySkill.skill[0] != null, "summon into the deck");
		tapUntil(730, 390, () -> "SceneBATTLE".equals(d.scene()), "battle start");
		fight();
		int coins = d.view.getVelnerel();
		MainView.cAchieve.ac[15] = 1; // the one-summon win's achievement (and its reward) is had
		assertEquals(0, d.view.stageClearValue[0][0]);

		// A falling coin and a ground stone, each tapped.
		assertTrue("a coin falls", until(() -> stone(0, 3) != null, 20000));
		Stone coin = stone(0, 3);
		d.tap(coin.x + 14, coin.y + 40);
		assertEquals(1, b().reward);
		assertTrue("a stone drops", until(() -> stone(3, 15) != null, 10000));
		int stones = st().playerStone[3];
		Stone s = stone(3, 15);
		d.tap(s.x + 14, s.y + 40);
		assertTrue(st().playerStone[3] > stones);
		int reward = b().reward;

		// The soldier summon dragged from its slot into lane 0; from here the enemy's walkers are
		// struck down as they come, so that none stops the unit.
		for (int i = 0; i < 20 && !until(() -> kill(0) && mob(1, 0) != null, 1000); i++) d.drag(40, 30, 450, 200);
		Creature unit = mob(1, 0);
		assertEquals(0, unit.lane);
		int pos = unit.posInLane;
		until(() -> !kill(0), 1000);
		// The player's units walk toward a lower posInLane.
		assertTrue("the unit walks", unit.posInLane < pos);

		// The base has one HP left; the unit, brought near it, besieges it.
		st().enemyHP[0] = 1;
		unit.timer.setFrame(205);
		assertTrue("won", until(() -> kill(0) && b().nShot == SceneBATTLE.CLEAR, 15000));
		d.idle(500);
		assertEquals(3, b().clearValue);
		assertEquals(3, d.view.stageClearValue[0][0]);
		// 3 stars at 100 each adds 300 to the reward picked up so far.
		assertEquals("100 a star", reward + 300, b().reward);
		assertEquals(coins + reward + 300, d.view.getVelnerel());
		tapUntil(600, 300, () -> d.waitFor("SceneSKILLUP", 1000), "leave the result");
	}

	@Test
	public void lostWhenEnemyUnitsBesiegeTheBase() {
		enter(0);
		int coins = d.view.getVelnerel(), record = d.view.stageClearValue[0][0];
		st().myHP[0] = 1;
		assertTrue("an enemy unit walks", until(() -> mob(0, 0) != null && mob(0, 0).posInLane > 0, 30000));
		mob(0, 0).timer.setFrame(200); // brought near the base
		assertTrue("lost", until(() -> b().nShot == SceneBATTLE.LOSE, 15000));
		assertTrue(st().myHP[0] <= 0);
		d.back();	// the menu over the result: resuming leaves the lost battle stopped
		menu(0);
		assertTrue(until(() -> b().subMenu == null, 5000));
		assertTrue(st().ai.isPause);
		assertEquals(record, d.view.stageClearValue[0][0]);
		assertEquals(coins, d.view.getVelnerel());
		tapUntil(600, 300, () -> d.waitFor("SceneWORLDMAP", 1000), "leave the result");
	}

	void next(int stage) {
		d.view.selStage = stage;
		d.view.nextScene(2);
		fight();
	}

	/** Strikes down the enemy's units of a type (0 walkers, 1 walls); always true. */
	boolean kill(int type) {
		for (int i = 0; i < st().mobList.getMobNum(); i++) {
			Creature c = st().mobList.getMob(i);
			if (c != null && c.side == 0 && c.type == type) c.HP = 0;
		}
		return true;
	}

	boolean cleared() {
		return until(() -> b().nShot == SceneBATTLE.CLEAR, 15000);
	}

	/** Types 1 to 3 are won when the stage's AI script, seeing its goal met, clears the stage. */
	@Test
	public void wavesStonesAndWallsAreGoalsTheScriptClearsOn() {
		// Type 1: the third wave wiped out is the win; while its units stand, nothing.
		enter(1);
		// Type 1's base has 99999 HP, so a siege can't win it; only the waves can.
		assertEquals(99999, st().enemyHP[0]);
		st().waveCounter = 3;
		assertTrue(until(() -> st().ai.goalIndex > 0, 15000));
		d.idle(1500);
		assertEquals(SceneBATTLE.INBATTLE, b().nShot);
		kill(0);
		assertTrue("type 1 cleared", cleared());
		assertEquals(4, st().waveCounter);

		// Type 2: 15 stones of kind 3 end the first round (stones spent), 21 the second and the stage.
		next(2);
		// goalVar packs the stone kind above bit 16 and the count below: (3 << 16) + 15 = 196623.
		assertTrue(until(() -> st().ai.goalIndex > 0 && st().goalVar == (3 << 16) + 15, 10000));
		// 14 of kind 3 is one short of the goal. Stones of kind 0 don't count toward it.
		st().playerStone[0] = 2;
		st().playerStone[3] = 14;
		d.idle(1000);
		assertEquals(1, st().waveCounter);
		st().playerStone[3] = 15;
		assertTrue(until(() -> st().goalVar == (3 << 16) + 21, 5000));
		assertEquals(2, st().waveCounter);
		// Ending the round spends the stones of both kinds.
		assertEquals(0, st().playerStone[0] + st().playerStone[3]);
		assertEquals(SceneBATTLE.INBATTLE, b().nShot);
		st().playerStone[3] = 21;
		assertTrue("type 2 cleared", cleared());

		// Type 3: the script's four walls stand; once they are broken the stage is cleared.
		next(3);
		assertTrue(until(() -> st().ai.goalIndex > 0, 10000));
		assertNotNull(mob(0, 1));
		d.idle(1000);
		assertEquals(SceneBATTLE.INBATTLE, b().nShot);
		kill(1);
		assertTrue("type 3 cleared", cleared());
	}

	/** Type 4 shows every stone kind; type 5 is lost when the clock runs out. */
	@Test
	public void allStonesInTheHudAndTheClock() {
		enter(4);
		assertArrayEquals(new int[] {0, 1, 2}, st().stoneAr);
		next(5);
		d.idle(1000);
		assertEquals(SceneBATTLE.INBATTLE, b().nShot);
		// The time limit is put 5 frames ahead of the clock.
		st().stageClearTime[2] = st().playTimeTimer.getFrame() + 5;
		assertTrue("time is up", until(() -> b().nShot == SceneBATTLE.LOSE, 5000));
		// When time runs out, the player's base is set to 0 HP.
		assertEquals(0, st().myHP[0]);
	}

	void menu(int item) {
		assertTrue("menu open", until(() -> b().subMenu != null, 5000));
		assertSame(b().subMenu, MainView.control.getCtrlID(7));
		assertTrue(st().ai.isPause);
		tapRect(b().subMenu.getButton(item).rt);
	}

	void confirm() {
		assertTrue(until(() -> MainView.control.getCtrlID(1) != null, 5000));
		// Button 0 of the confirmation popup is yes.
		tapRect(((CtrlPopup) MainView.control.getCtrlID(1)).menu.getButton(0).rt);
	}

	/** On stage 6 (type 6, score by damage): resume, help, options, restart, quit keeping the score. */
	@Test
	public void battleMenuItemsAndTheDamageScoreKeptOnQuit() {
		enter(6);
		d.back();
		menu(0);
		assertTrue("resumed", until(() -> b().subMenu == null && !st().ai.isPause, 5000));
		d.tap(MainView.W - 46, 20); // the X button opens the menu too
		menu(2);
		assertTrue(until(() -> MainView.control.getCtrlID(9) != null, 5000));
		// A tap outside the panel closes it.
		d.tap(60, 240);
		assertTrue("help closed", until(() -> MainView.control.getCtrlID(9) == null, 5000));
		tapRect(b().subMenu.getButton(3).rt);
		assertTrue(until(() -> MainView.control.getCtrlID(10) != null, 5000));
		d.tap(60, 240);
		assertTrue("options closed", until(() -> MainView.control.getCtrlID(10) == null, 5000));
		SceneBATTLE first = b();
		tapRect(first.subMenu.getButton(1).rt);
		confirm();
		assertTrue("restarted", until(() -> d.view.scene != first, 10000));
		fight();
		// The damage dealt is 123. On quit it is kept as the stage's score in stageClearValue.
		st().enemyHP[0] -= 123;
		d.back();
		menu(4);
		confirm();
		assertTrue(d.waitFor("SceneWORLDMAP", 10000));
		assertEquals(123, d.view.stageClearValue[0][6]);
	}
}
