package velnerel.game.HeroTactics2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import velnerel.lib.CtrlPopup;
import velnerel.lib.RECT;
import velnerel.server.GameServer;

import static org.junit.Assert.*;

/** Job 11: sending and receiving stones through the game server, from the skill lab's exchange menu. */
@RunWith(RobolectricTestRunner.class)
public class StoneExchangeTest {
	static final String OTHER = "01098765432";
	GameServer server;
	Device d;

	@Before
	public void startServer() throws Exception {
		server = GameServer.start(0);
		System.setProperty("game.server.port", "" + server.port());
	}

	@After
	public void stop() {
		if (d != null) d.stop();
		server.close();
		System.clearProperty("game.server.port");
	}

	@Test
	public void stonesSentToANumberAreReceivedByThatNumbersPlayer() throws Exception {
		d = toExchangeMenu(Device.LINE_NUMBER, 3500);
		d.tap(498, 240);                       // send
		assertNotNull(MainView.control.getCtrlID(13));
		type(OTHER);                           // the number field has the focus
		d.tap(388, 284);                       // the amount field
		type("900");                           // more than may be sent: 500 keeps 3000
		d.tap(408, 120);                       // off the fields, then the send button
		d.tap(408, 385);
		assertEquals(13, popup());
		tapPopup(0);
		assertTrue(waitPopup(17));
		assertEquals(3000, d.view.getVelnerel());
		assertEquals(500, server.waiting(OTHER));
		tapPopup(0);
		assertNull(MainView.control.getCtrlID(13));
		d.stop();

		d = toExchangeMenu(OTHER, 100);
		d.tap(318, 240);                       // receive
		assertEquals(14, popup());
		tapPopup(0);
		assertTrue(waitPopup(19));
		assertEquals(600, d.view.getVelnerel());
		assertEquals(0, server.waiting(OTHER));
	}

	@Test
	public void sendWithNoServerShowsTheNetworkFailureAndKeepsTheStones() throws Exception {
		server.close();
		d = toExchangeMenu(Device.LINE_NUMBER, 5000);
		d.tap(498, 240);
		type(OTHER);
		d.tap(388, 284);
		type("700");
		d.tap(408, 120);
		d.tap(408, 385);
		tapPopup(0);
		assertTrue(waitPopup(22));
		assertEquals(5000, d.view.getVelnerel());
	}

	/** A device with that line number and that many stones, in the skill lab's exchange menu. */
	Device toExchangeMenu(String line, int stones) {
		Device d = new Device(line);
		d.toTitleMenu();
		d.view.idxWorldmapScript = -1;
		d.view.stageClearValue[0][0] = 1;
		MainView.addVelnerel(stones - d.view.getVelnerel());
		d.tap(MainView.W - 88, MainView.H - 88);
		assertTrue(d.waitFor("SceneWORLDMAP", 5000));
		d.tap(MainView.W - 50, MainView.H - 60);   // the lab's slide-out button
		assertTrue(d.waitFor("SceneSKILLUP", 5000));
		d.tap(736, 428);
		assertNotNull(MainView.control.getCtrlID(8));
		return d;
	}

	/** Types digits on the numpad along the bottom: 1 to 9, then 0. */
	void type(String digits) {
		for (char c : digits.toCharArray())
			d.tap((c == '0' ? 9 : c - '1') * 816 / 11 + 37, MainView.H - 50);
	}

	/** The number of the popup showing, or -1. */
	static int popup() throws Exception {
		CtrlPopup p = (CtrlPopup)MainView.control.getCtrlID(1);
		if (p == null) return -1;
		java.lang.reflect.Field f = CtrlPopup.class.getDeclaredField("index");
		f.setAccessible(true);
		return f.getInt(p);
	}

	boolean waitPopup(int n) throws Exception {
		for (int i = 0; i < 100 && popup() != n; i++) d.idle(50);
		return popup() == n;
	}

	void tapPopup(int button) throws Exception {
		RECT r = ((CtrlPopup)MainView.control.getCtrlID(1)).menu.getButton(button).rt;
		d.tap(r.x + r.w / 2, r.y + r.h / 2);
	}
}
