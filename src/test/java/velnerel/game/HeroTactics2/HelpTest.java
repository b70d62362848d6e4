package velnerel.game.HeroTactics2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.util.ReflectionHelpers.getField;

/** The title's help: four topics, each its record; topic 2 paged, stopping at its ends. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
	Device d = new Device();

	@After
	public void stop() {
		d.stop();
	}

	String title() {
		// titleStr has no getter, so it is read by reflection.
		return getField(MainView.control.getCtrlID(9), "titleStr");
	}

	@Test
	public void topicsShowTheirRecordsAndTopicTwoPagesBetweenItsEnds() {
		d.toTitleMenu();
		d.tap(137, 430);   // title menu button 2
		assertNotNull(MainView.control.getCtrlID(9));
		String[] single = { "게임 방법", "덱 만들기", null, "스킬 연구소" };
		for (int topic : new int[] { 0, 1, 3 }) {
			// Topics lie 42 apart from y 31; topic 2 is left out here because it is paged.
			d.tap(408, 31 + 42 * topic);
			assertEquals(single[topic], title());
			d.tap(100, 240);   // outside: back to the topics
		}

		d.tap(408, 115);
		assertEquals("스킬 종류 1/3", title());
		String[] pages = { "스킬 종류 2/3", "스킬 종류 3/3", "스킬 종류 3/3", "스킬 종류 2/3", "스킬 종류 1/3", "스킬 종류 1/3" };
		for (int i = 0; i < pages.length; i++) {
			// Next sits at x 563 and back at x 252; a tap past the last or first page keeps the
			// page.
			d.tap(i < 3 ? 563 : 252, 38);   // next, then back
			assertEquals(pages[i], title());
		}

		d.tap(100, 240);
		// The first tap leaves the topic, the second closes help.
		d.tap(100, 240);   // outside the topics closes help
		assertNull(MainView.control.getCtrlID(9));
	}
}
