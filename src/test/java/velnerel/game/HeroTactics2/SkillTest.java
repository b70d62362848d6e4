package velnerel.game.HeroTactics2;

import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import velnerel.lib.Ctrl;
import velnerel.lib.CtrlDialogBox;

import static org.junit.Assert.*;

/** Skills readied for their side in a battle, and the sk event command's skill card. */
@RunWith(RobolectricTestRunner.class)
public class SkillTest {
	Device d = new Device();

	@After
	public void stop() {
		d.stop();
	}

	@Test
	public void attackSkillHurtsTheUnitItIsDraggedOntoAndStoneSkillAddsAStone() {
		d.toTitleMenu();
		MainView v = d.view;
		v.selStage = 7;
		CtrlSkillList deck = v.mySkill;
		deck.skillNum = 4;
		deck.skill[0] = new Skill(15, 0);	// 독침: attack (type 3), 3 stones of kind 3
		deck.skill[1] = new Skill(31, 0);	// 불씨 모으기: a fire stone (type 6), 2 of kind 3
		deck.skill[2] = new Skill(0, 0);	// the deck starts only with a summon
		deck.skill[3] = new Skill(14, 0);	// stones are picked up by themselves: none lies under a drop
		v.nextScene(1);
		assertTrue(d.waitFor("SceneSKILLDECK", 8000));
		d.tap(730, 390);
		assertTrue(d.waitFor("SceneBATTLE", 8000));
		SceneBATTLE b = (SceneBATTLE) v.scene;
		Stage s = b.stage;

		// The AI summons first; the skills' cooldowns run once the battle has begun.
		Creature foe = null;
		// Polls for up to 20 seconds, 100 ms apart.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; d.idle(100)) {
			for (int i = 0; foe == null && i < s.mobList.getMobNum(); i++) {
				Creature c = s.mobList.getMob(i);
				if (c != null && c.side == 0 && c.type == 0 && c.state == Creature.ADVANCE) foe = c;
			}
			// A frame above 0 means that skill's cooldown has started.
			if (foe != null && b.nShot == SceneBATTLE.INBATTLE && deck.skill[0].timer.getFrame() > 0 && deck.skill[1].timer.getFrame() > 0) break;
		}
		assertNotNull("an enemy unit walks", foe);
		// Ten stones of kind 3 cover both skills: 3 for the dart and 2 for the fire stone.
		s.playerStone[3] = 10;
		int hp = foe.HP;

		// Slot 0 is dragged from 40,30; slot 1 below it from 40,95.
		d.touch(MotionEvent.ACTION_DOWN, 40, 30);
		d.touch(MotionEvent.ACTION_MOVE, 300, 240);
		// Where the unit stands: the lane's x + 60 less twice its place in the lane, and y + 8
		// plus that place; the drop lands 30 above it.
		int x = s.lane[foe.lane].pos.x + 60 - (foe.posInLane << 1), y = s.lane[foe.lane].pos.y + 8 + foe.posInLane;
		d.touch(MotionEvent.ACTION_UP, x, y - 30);
		// Waits up to 4 seconds for the hit.
		for (int t = 0; t < 40 && foe.HP == hp; t++) d.idle(100);
		assertEquals("the poison dart's value", hp - 8, foe.HP);

		int x0 = s.lane[0].pos.x - 80, y0 = s.lane[0].pos.y + 70;	// inside lane 0
		d.touch(MotionEvent.ACTION_DOWN, 40, 95);
		d.touch(MotionEvent.ACTION_MOVE, 300, 240);
		d.touch(MotionEvent.ACTION_UP, x0, y0);
		// Waits up to 2 seconds for the stone.
		for (int t = 0; t < 20 && s.playerStone[0] == 0; t++) d.idle(100);
		assertEquals("one fire stone", 1, s.playerStone[0]);
	}

	@Test
	public void labScriptSkillCommandShowsTheCardUntilATapThenGoesOn() {
		d.toTitleMenu();
		d.view.idxWorldmapScript = 1;	// as the win over stage 0 leaves it; the win's tap opens the lab
		d.view.nextScene(6);
		assertTrue(d.waitFor("SceneSKILLUP", 8000));
		CtrlAddSkill card = null;
		// Polls up to 2 seconds for the card.
		for (int t = 0; t < 40 && card == null; t++, d.idle(50)) card = find(CtrlAddSkill.class);
		assertNotNull("the card shows", card);
		assertEquals(1, card.skill.index);
		// Long enough that a script that did not wait would have moved on.
		d.idle(800);
		assertSame("the script waits under the card", card, find(CtrlAddSkill.class));
		assertNull(find(CtrlDialogBox.class));

		d.tap(408, 240);
		CtrlDialogBox next = null;
		for (int t = 0; t < 40 && next == null; t++, d.idle(50)) next = find(CtrlDialogBox.class);
		assertNull("the tap closed the card", find(CtrlAddSkill.class));
		assertNotNull("the script went on to its text", next);
	}

	@SuppressWarnings("unchecked")
	static <T extends Ctrl> T find(Class<T> type) {
		// Searched from the last control added, so the topmost match is found.
		for (int i = MainView.control.getLength() - 1; i >= 0; i--) {
			Ctrl c = MainView.control.getCtrlAt(i);
			if (type.isInstance(c)) return (T) c;
		}
		return null;
	}
}
