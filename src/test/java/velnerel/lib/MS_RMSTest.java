/*
 * Each test first sets the context and the device id that keys MS_RMS; the checks write an int, a
 * bool and a byte and read them back in order, or show that a flipped bit, another id or a missing
 * file makes open return false.
 */
package velnerel.lib;

import android.provider.Settings;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** The save file: written encrypted with the device's key and refused when its CRC fails. */
@RunWith(RobolectricTestRunner.class)
public class MS_RMSTest {
	@Before
	public void device() {
		// Set first: setKey and the file path both go through it.
		Graphics.mContext = RuntimeEnvironment.getApplication();
		setKey("3f2a9c01d4e5b678");
	}

	void setKey(String id) {
		Settings.System.putString(Graphics.mContext.getContentResolver(), Settings.Secure.ANDROID_ID, id);
	}

	void write() {
		MS_RMS file = new MS_RMS();
		file.open("save", true);
		file.writeInt(-123456);
		file.writeBool(true);
		file.writeByte((byte) 7);
		file.close();
	}

	@Test
	public void writtenValuesReadBackInOrder() {
		write();
		MS_RMS file = new MS_RMS();
		assertTrue(file.open("save", false));
		assertEquals(-123456, file.readInt());
		assertTrue(file.readBool());
		assertEquals(7, file.readByte());
		file.close();
	}

	@Test
	public void fileIsNotPlainAndADamagedOneIsRefused() throws Exception {
		write();
		File f = new File(Graphics.mContext.getFilesDir(), "save");
		try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
			byte[] all = new byte[(int) raf.length()];
			raf.readFully(all);
			// -123456 in plain big-endian must not be visible
			assertFalse(new String(all, "ISO-8859-1").contains(new String(new byte[] {(byte) 0xff, (byte) 0xfe, 0x1d, (byte) 0xc0}, "ISO-8859-1")));
			// One bit flipped at offset 5 is enough for open to refuse the file.
			raf.seek(5);
			raf.write(all[5] ^ 0x40);
		}
		assertFalse(new MS_RMS().open("save", false));
	}

	@Test
	public void anotherDevicesKeyCannotReadIt() {
		write();
		// Same file, another id: the key changes and open fails.
		setKey("0000000000000001");
		assertFalse(new MS_RMS().open("save", false));
	}

	@Test
	public void missingFileIsNotOpened() {
		// A missing file makes open return false rather than throw.
		assertFalse(new MS_RMS().open("none", false));
	}
}
