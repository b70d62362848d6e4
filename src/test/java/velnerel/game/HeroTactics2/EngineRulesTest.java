/*
 * Checks engine parts under Robolectric: LoadScript seeks records forward and back and reads
 * signed fields and text, Buffer is little-endian and throws past its end, Timer yields each frame
 * once and holds while paused, and MainView, with handler and scene overridden to log calls, hands
 * touches first to the control added last.
 */
package velnerel.game.HeroTactics2;

import android.provider.Settings;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import velnerel.lib.Buffer;
import velnerel.lib.CtrlButton;
import velnerel.lib.CtrlList;
import velnerel.lib.Graphics;
import velnerel.lib.LoadScript;
import velnerel.lib.Scene;
import velnerel.lib.Timer;

import static org.junit.Assert.*;

/** The engine's rules: the .dat reader, Buffer, Timer, and how touches reach the controls. */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {

	@Test
	public void loadScriptFindsRecordsEitherWayAndReadsSignedNumbersAndMs949Text() {
		Graphics.setContext(RuntimeEnvironment.getApplication());
		LoadScript skill = new LoadScript("skill");
		// 64 records, so 63 below is the last one goOffset can reach.
		assertEquals(64, skill.length);
		// Record 30 holds a string, a one-byte 30, a skipped byte, a two-byte 4000 and a one-byte
		// 3.
		skill.goOffset(30);
		assertEquals("투석", skill.getVString());
		assertEquals(30, skill.getByte1());
		skill.getByte1();
		assertEquals(4000, skill.getByte2());
		assertEquals(3, skill.getByte1());
		skill.goOffset(15);	// behind the cursor
		assertEquals("독침", skill.getVString());
		skill.goOffset(63);
		assertEquals("대지의 축복", skill.getVString());

		LoadScript stage = new LoadScript("stageset0");
		stage.goOffset(0);
		for (int i = 0; i < 4; i++) stage.getByte1();
		assertEquals("첫 번째 전투", stage.getVString());
		assertEquals("ai0", stage.getVString());
		// The last field reads -1, so getByte1 is signed.
		assertArrayEquals(new int[] {0, 0, 0, -1}, new int[] {stage.getByte1(), stage.getByte1(), stage.getByte1(), stage.getByte1()});
		assertEquals(30, stage.getInt());
		LoadScript magic = new LoadScript("magic");
		magic.goOffset(1);
		magic.getByte2();
		magic.getByte1();
		// Record 1's third field, two bytes, reads -10, so getByte2 is signed too.
		assertEquals(-10, magic.getByte2());
	}

	@Test
	public void bufferIsLittleEndianAndBounded() {
		// The short, int and long take 14 of the 16 bytes, so the last put finds only 2 left.
		Buffer w = new Buffer(16);
		w.put((short) 0x1234);
		w.put(-2);
		w.put(0x0102030405060708L);
		// Lowest byte first; the last two bytes are never written, so only 14 are compared.
		assertArrayEquals(new byte[] {0x34, 0x12, -2, -1, -1, -1, 8, 7, 6, 5, 4, 3, 2, 1}, Arrays.copyOf(w.buffer, 14));
		Buffer r = new Buffer(w.buffer);
		assertEquals(0x1234, r.getShort());
		assertEquals(-2, r.getInt());
		assertEquals(0x0102030405060708L, r.getLong());
		// FF FF is -1, 80 00 00 00 is 128, and the string uses up its zero byte, leaving nothing
		// for get.
		r = new Buffer(new byte[] {-1, -1, (byte) 0x80, 0, 0, 0, 'a', 'b', 0});
		assertEquals(-1, r.getShort());
		assertEquals(128, r.getInt());
		assertEquals("ab", r.getString());
		assertThrows(IllegalArgumentException.class, r::get);
		assertThrows(IllegalArgumentException.class, () -> w.put(1));
	}

	@Test
	public void timerCountsFramesAndStandsStillWhilePaused() throws Exception {
		// So long a delay lets no frame pass during the check.
		Timer t = new Timer(10000);
		t.setFrame(3);
		assertEquals(3, t.getFrame());
		assertTrue(t.isNextFrame());
		assertFalse("once a frame", t.isNextFrame());
		t.setDelay(5000);
		assertEquals("a new delay keeps the frame", 3, t.getFrame());

		// Unpaused, the 300 ms sleep would outlast the 200 delay.
		t = new Timer(200);
		t.setFrame(2);
		t.pause();
		Thread.sleep(300);
		assertEquals(2, t.getFrame());
		t.resume();
		assertEquals("the pause is not counted", 2, t.getFrame());
		t.reset();
		assertEquals(0, t.getFrame());
		assertFalse(t.isPause());
	}

	@Test
	public void touchesGoTopmostFirstAndTheListReportsPressReleaseAndLeave() {
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c01d4e5b678");
		List<String> calls = new ArrayList<>(), scene = new ArrayList<>();
		// Each handler call is logged as id:seq:button; only seq 1 gets 4 back.
		MainView v = new MainView(RuntimeEnvironment.getApplication(), null) {
			@Override
			public int ctrlKeyHandler(int id, int seq, int button) {
				calls.add(id + ":" + seq + ":" + button);
				return seq == 1 ? 4 : 0;
			}
		};
		v.scene = new Scene() {
			@Override
			public void point(int type, int x, int y) {
				scene.add("" + type);
			}
		};
		Graphics.setScale(MainView.W, MainView.H);
		// Spans x 100..300 and y 100..200, edges included, as the last checks show.
		CtrlButton under = new CtrlButton(100, 100, null, null, 200, 100, 0);
		CtrlList list = new CtrlList(9, 100, 100, 200, 100, 2, 1);	// buttons 100..190 and 210..300
		for (int i = 0; i < 2; i++) {
			list.getButton(i).rt.w = 90;
			list.getButton(i).rt.h = 100;
		}
		// Sizes change first, so alignButton lays the buttons out again into the ranges above.
		list.alignButton();
		// control is static, so it is emptied before and after.
		MainView.control.removeAllElement();
		MainView.control.addCtrl(under);
		// Added last, the list lies over the button and is tried first.
		MainView.control.addCtrl(list);

		touch(v, MotionEvent.ACTION_DOWN, 150, 150);	// list: press; the button and scene get it too
		touch(v, MotionEvent.ACTION_MOVE, 250, 150);	// list: moves; the button takes it
		touch(v, MotionEvent.ACTION_UP, 250, 150);		// list: confirms, the handler takes it
		assertTrue("the release stopped at the list", under.isFocus);
		touch(v, MotionEvent.ACTION_MOVE, 400, 300);	// outside: the list forgets the press
		touch(v, MotionEvent.ACTION_UP, 150, 150);		// so this release is not the list's
		touch(v, MotionEvent.ACTION_UP, 400, 300);		// a release outside: the list loses focus
		// x 150 is button 0 and x 250 is button 1: the last field of the first three calls.
		assertEquals(Arrays.asList("9:2:0", "9:2:1", "9:1:1", "9:4:0"), calls);
		assertEquals(Arrays.asList("0", "2", "1"), scene);
		assertEquals(1, list.select);

		assertEquals("edges hit", 1, under.point(1, 300, 200));
		assertEquals(0, under.point(1, 301, 200));
		MainView.control.removeAllElement();
	}

	static void touch(MainView v, int action, int x, int y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.onTouchEvent(e);
		e.recycle();
	}
}
