/*
 * Each test places units with unit, advances them by calling the stage's draw methods on
 * MainView.g itself, and forces timers with setFrame so an attack lands on the frame under test.
 * Covered are a melee exchange and removal of the slain, a lane aura's AP bonus, reuse of coin
 * slots, skill info stats by level, the AI script's loop count, and effects that apply their value
 * once from slots EffectSet reuses.
 */
package velnerel.game.HeroTactics2;

import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;

/**
 * The battle's rules on stage 6 (two lanes, AI script ai6), run frame by frame on the test thread:
 * a MainView without its activity, so no render thread draws meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public class BattleRulesTest {
	/**
	 * A fresh stage for every test, built in stage.
	 */
	Stage s;

	@Before
	public void stage() {
		// Uses the same ANDROID_ID as Device and sets it before MainView is built.
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c01d4e5b678");
		MainView v = new MainView(RuntimeEnvironment.getApplication(), null);
		v.selStage = 6;
		s = new Stage(v);
		s.setEnemy(0);
	}

	Creature unit(int mob, int lane, int side, int pos, int level) {
		Creature c = s.mobList.addMob(Creature.getCreatureMMR(mob), mob, lane, side, level);
		c.posInLane = pos;
		// Type 0 units walk; every other type, such as the banner, stands where it is put.
		c.setState(c.type == 0 ? Creature.ADVANCE : Creature.STAND);
		return c;
	}

	/** Draws the units and effects until done says so, at most 3 s. */
	void drawUntil(BooleanSupplier done) throws InterruptedException {
		// The 20 ms sleeps let time-driven animations advance between frames; the 3 s deadline
		// stops a loop that never finishes.
		for (long end = System.currentTimeMillis() + 3000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
			s.mobList.draw(MainView.g);
			s.es.draw(MainView.g);
		}
	}

	@Test
	public void unitsInRangeTradeBlowsAndTheSlainIsRemoved() throws Exception {
		Creature soldier = unit(0, 0, 1, 110, 0);	// AP 4 HP 20
		Creature orc = unit(13, 0, 0, 100, 0);		// AP 4 HP 22
		// At 110 and 100 in the same lane the two are in range, so one frame turns both to ATTACK.
		s.mobList.draw(MainView.g);
		assertEquals(Creature.ATTACK, soldier.state);
		assertEquals(Creature.ATTACK, orc.state);
		// Frame 1 makes both blows land on the next draw: soldier 20 - 4 = 16, orc 22 - 4 = 18.
		soldier.timer.setFrame(1);
		orc.timer.setFrame(1);
		s.mobList.draw(MainView.g);
		assertEquals(16, soldier.HP);
		assertEquals(18, orc.HP);

		// At 3 HP the orc falls to the soldier's next blow of 4.
		orc.HP = 3;
		s.mobList.draw(MainView.g);
		soldier.timer.setFrame(1);
		orc.timer.setFrame(1);
		s.mobList.draw(MainView.g);
		assertEquals(Creature.DIE, orc.state);
		drawUntil(() -> s.mobList.getMobNum() == 1);
		assertSame(soldier, s.mobList.getMob(0));
		// The kill is counted once the dying animation has removed the orc.
		assertEquals(1, s.destroyMobNum);
	}

	@Test
	public void bannerAuraRaisesAlliesInItsLaneUntilItFalls() throws Exception {
		Creature near = unit(2, 1, 1, 200, 4);	// knights: AP 14
		Creature far = unit(2, 0, 1, 200, 4);
		Creature foe = unit(2, 1, 0, 20, 4);
		Creature banner = unit(9, 1, 1, 150, 4);	// +30 % AP to allies in lane 1
		Creature later = unit(2, 1, 1, 210, 4);
		// 30 % of 14 is 4.2, truncated to 4, so allies in lane 1 have 18. That includes a unit
		// added after the banner; lane 0 and the enemy keep 14.
		assertEquals(18, near.maxAP);
		assertEquals(18, later.maxAP);
		assertEquals(14, far.maxAP);
		assertEquals(14, foe.maxAP);

		// With its HP at 0 the banner dies; once it is gone (5 units to 4) its bonus is taken
		// back.
		banner.HP = 0;
		drawUntil(() -> s.mobList.getMobNum() == 4);
		assertEquals(4, s.mobList.getMobNum());
		assertEquals(14, near.maxAP);
		assertEquals(14, later.maxAP);
	}

	@Test
	public void coinsThatFallPastTheBottomFreeTheirSlotsForNewOnes() {
		for (int i = 0; i < 3; i++) s.popStone(4, 0, -1, 0);
		for (int i = 0; i < 3; i++) s.stoneList[i].timer.setFrame(120);	// 4 px a frame from 100: past the bottom
		s.drawStone(MainView.g);
		// All three coins fell off, so the new coin takes slot 0, the first free one, and slot 1
		// stays empty.
		s.popStone(4, 0, -1, 0);
		assertNotNull(s.stoneList[0]);
		assertNull(s.stoneList[1]);
	}

	@Test
	public void skillInfoShowsTheStatsOfItsOwnLevel() {
		new Skill(0, 0).drawInfo(MainView.g, 0, 0, false);	// the soldier summon, as in the deck's own slot
		new Skill(0, 4).drawInfo(MainView.g, 0, 0, false);	// and as an enemy's, at level 4
		// sStat holds the stats of the last drawn skill, so after the level 4 draw it holds level
		// 4's HP.
		assertEquals(Creature.getCreatureHP(0, 4), Skill.sStat[0]);
	}

	@Test
	public void aiLoopRunsItsBodyTwelveTimesThenGoLoopsOnOneReturnSlot() {
		AI ai = s.ai;
		int passes = 0;
		// Clearing the delay each pass lets the script run on without waiting; the loop stops when
		// the script clears the stage by zeroing enemyHP[0].
		for (int i = 0; i < 300 && s.enemyHP[0] != 0; i++) {
			ai.delay = null;
			ai.control();
			if (ai.delay != null && ai.delay.getDelay() == 4000) passes++;	// the loop's last line
		}
		assertEquals("clear ends it", 0, s.enemyHP[0]);
		assertEquals(12, passes);
		assertTrue("its units were summoned", s.mobList.getMobNum() > 12);

		// This call sets a delay that is not cleared, so the next call leaves scriptIdx where it
		// was.
		ai.control();
		int at = ai.scriptIdx;
		ai.control();
		assertEquals("a delay holds the script", at, ai.scriptIdx);
		for (int i = 0; i < 5; i++) {
			ai.delay = null;
			ai.control();
		}
		int frames = 0;
		// Exactly one loopCnt entry is -1, so the repeated go uses one return slot.
		for (int c : ai.loopCnt) if (c == -1) frames++;
		assertEquals(1, frames);
	}

	@Test
	public void effectAppliesItsValueOnceAndAFreedSlotIsReusedClean() throws Exception {
		Creature orc = unit(13, 0, 0, 50, 0);
		// Both base HP fields are 20, so a heal that went past its limit would show in enemyHP[0].
		s.enemyHP[0] = s.enemyHP[1] = 20;
		Effect dart = s.es.add(2, 100, 100, -8, null);
		// The target is given as the unit's ID plus one; -1 aims the heal at the enemy base.
		dart.target = orc.ID + 1;
		Effect heal = s.es.add(3, 100, 100, 5, null);
		heal.target = -1;
		drawUntil(() -> dart.value == 0 && heal.value == 0);
		for (int i = 0; i < 15; i++, Thread.sleep(20)) s.es.draw(MainView.g);	// later frames apply nothing more
		// The dart's -8 is applied once: 22 - 8 = 14.
		assertEquals(14, orc.HP);
		assertEquals("healed no higher than its most", 20, s.enemyHP[0]);

		EffectSet pool = new EffectSet();
		Effect[] all = new Effect[EffectSet.SIZE];
		// Every one of the SIZE slots is taken, so the next add returns null.
		for (int i = 0; i < all.length; i++) assertNotNull(all[i] = pool.add(9, 10, 10, -1, null));
		assertNull("the pool is full", pool.add(9, 10, 10, -1, null));
		// A target is left on the slot before it is freed, to show that reuse clears it.
		all[7].target = orc.ID + 1;
		pool.remove(all[7]);
		Effect sparkle = pool.add(2, 10, 10, -1, null);	// as a summon adds its sparkle
		assertSame(all[7], sparkle);
		assertEquals("no target left from before", 0, sparkle.target);
	}
}
