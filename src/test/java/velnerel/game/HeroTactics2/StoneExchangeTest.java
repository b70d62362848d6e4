package velnerel.game.HeroTactics2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import velnerel.server.GameServer;

import static org.junit.Assert.*;

/** Sending and receiving stones through the game server, from the skill lab's exchange menu. */
@RunWith(RobolectricTestRunner.class)
public class StoneExchangeTest {
	static final String OTHER = "01098765432";
	GameServer server;
	Device d;

	@Before
	public void startServer() throws Exception {
		// Port 0 takes any free port; the game finds it through the property.
		server = GameServer.start(0);
		System.setProperty("game.server.port", "" + server.port());
	}

	@After
	public void stop() {
		if (d != null) d.stop();
		server.close();
		// Cleared so no later test reaches a closed server.
		System.clearProperty("game.server.port");
	}

	@Test
	public void stonesSentToANumberAreReceivedByThatNumbersPlayer() {
		d = toExchangeMenu(Device.LINE_NUMBER, 3500);
		d.tap(498, 240);                       // send
		assertNotNull(MainView.control.getCtrlID(13));
		fillSendForm(OTHER, "900");            // more than may be sent: 500 keeps 3000
		assertEquals(13, d.popup());
		d.tapPopup(0);
		assertTrue(d.waitPopup(17, 5000));
		// 500 sent of 3500 leaves 3000.
		assertEquals(3000, d.view.getVelnerel());
		assertEquals(500, server.waiting(OTHER));
		d.tapPopup(0);
		assertNull(MainView.control.getCtrlID(13));
		// The first phone stops before the second starts, as the game's state is static.
		d.stop();

		d = toExchangeMenu(OTHER, 100);        // the other number's phone
		d.tap(318, 240);                       // receive
		assertEquals(14, d.popup());
		d.tapPopup(0);
		assertTrue(d.waitPopup(19, 5000));
		// 100 held plus the 500 waiting.
		assertEquals(600, d.view.getVelnerel());
		assertEquals(0, server.waiting(OTHER));
	}

	@Test
	public void sendWithNoServerShowsTheNetworkFailureAndKeepsTheStones() {
		// Closed before sending, so the send must fail.
		server.close();
		d = toExchangeMenu(Device.LINE_NUMBER, 5000);
		d.tap(498, 240);
		fillSendForm(OTHER, "700");
		d.tapPopup(0);
		assertTrue(d.waitPopup(22, 5000));
		// A failed send takes no stones.
		assertEquals(5000, d.view.getVelnerel());
	}

	/** A phone with that line number and that many stones, in the skill lab's exchange menu. */
	static Device toExchangeMenu(String line, int stones) {
		Device d = new Device(line);
		d.toTitleMenu();
		SkillLabTest.toLab(d, stones);
		d.tap(736, 428);
		assertNotNull(MainView.control.getCtrlID(8));
		return d;
	}

	/** Types the number (its field has the focus), then the amount into its field, then taps send. */
	void fillSendForm(String number, String amount) {
		type(number);
		d.tap(388, 284);
		type(amount);
		d.tap(408, 120);                       // off the fields, then the send button
		d.tap(408, 385);
	}

	/** Types digits on the numpad along the bottom: 1 to 9, then 0. */
	void type(String digits) {
		for (char c : digits.toCharArray())
			d.tap((c == '0' ? 9 : c - '1') * 816 / 11 + 37, MainView.H - 50);
	}
}
