/*
 * Saves and loads a small record file in app-private storage through one in-memory buffer and a
 * shared cursor. A file is a four-byte big-endian CRC followed by the payload. In write mode the
 * typed write methods fill a fixed-size buffer after those four bytes, and close computes the CRC,
 * scrambles the buffer and writes out only the used part. In read mode, open loads the whole file,
 * unscrambles it and checks the stored CRC; the typed read methods must then be called in the
 * order the values were written.
 */
package velnerel.lib;

import android.content.ContextWrapper;
import android.provider.Settings;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Random;

public class MS_RMS {
	/**
	 * At 0 the code uses a plain CRC start value and no scrambling. Above 0 it uses another CRC
	 * start value, and at 2 or more it also scrambles. The field is static, so it applies to every
	 * instance and must match between writing and reading.
	 */
	public static int SECURE_LEVEL = 2;
	private FileInputStream hInFile;
	private FileOutputStream hOutFile;
	public int nFileSize;
	private int crcSeed = 0xffffffff, otpSeed = 20110420;
	public int RMS_MAX_SIZE = 4096;	// set size of RMS
	
	public MS_RMS() {
		init();
	}
	public MS_RMS(int nNewFileSize) {
		RMS_MAX_SIZE = nNewFileSize;
		init();
	}
	
	public void init() {
		if (SECURE_LEVEL>0) crcSeed = 1801680230;
		else crcSeed = 0xffffffff;
		otpSeed = 20110420;
		// The scramble key is the device's ANDROID_ID, so a file scrambled on one device decodes
		// to different bytes elsewhere and normally fails the CRC check.
		keyBytes = Settings.System.getString(Graphics.mContext.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes();		
	}

	public static void delete(String strFileName) {
		ContextWrapper cw = new ContextWrapper(Graphics.mContext);
		try {
			cw.deleteFile(strFileName);
		} catch (Exception e) {
		}
	}
	
	String strKey;
	private boolean bWriteMode = false;
	byte[] iobuffer = null;
	
	/**
	 * Write mode only allocates the buffer and moves the cursor past the CRC slot; nothing touches
	 * storage until close. Read mode returns false when the file is missing or unreadable, or when
	 * the CRC check fails.
	 */
	public boolean open(String strKey, boolean bWrite) {		
		nPosition = 0;
		bWriteMode = bWrite;
		hInFile = null;
		hOutFile = null;
		this.strKey = strKey;
		
		ContextWrapper cw = new ContextWrapper(Graphics.mContext);
		if (bWrite) {
			try {
				iobuffer = new byte[RMS_MAX_SIZE];
				nPosition = 4;
				nFileSize = RMS_MAX_SIZE - nPosition;
			} catch (Exception e) {
				Log.d("RMS", "RMS.open():"+e.toString());
				return false;
			}
		} else {
			try {
				hInFile = cw.openFileInput(strKey);
				iobuffer = new byte[hInFile.available()];
				hInFile.read(iobuffer);
			} catch (Exception e) {
				return false;
			}
			try {
				nFileSize = iobuffer.length - 4;
				decrypt();
				// CRC 안맞으면 close & return
				if (readInt()!=crc(iobuffer, 4, iobuffer.length - 4, crcSeed)) {
					close(); return false;
				}
			} catch (Exception e) {
				Log.d("RMS", "RMS.open():"+e.toString());
				close();
				return false;
			}
			
		}
		return true;
	}
	/**
	 * The CRC is stored before encrypt runs because it covers the plain bytes. Mode 0 opens the
	 * file as private and overwrites any earlier content.
	 */
	public void close() {
		try {
			if (bWriteMode) {
				ContextWrapper cw = new ContextWrapper(Graphics.mContext);
				hOutFile = cw.openFileOutput(strKey, 0);
				writeInt(iobuffer, 0, crc(iobuffer, 4, nPosition-4, crcSeed));
				encrypt();
				// Only nPosition bytes are written although the whole buffer was scrambled. The
				// pad depends only on a byte's index, so the shorter file still unscrambles
				// correctly.
				hOutFile.write(iobuffer, 0, nPosition);
				hOutFile.close();
				hOutFile = null;
				iobuffer = null;
			}
			if (hInFile!=null) {
				hInFile.close();
				hInFile = null;
				iobuffer = null;
			}
		} catch (Exception e) {
			Log.d("RMS", "RMS.close():"+e.toString());
		}
	}
	private byte[] keyBytes;
	private byte[] otp = new byte[256];	// encription one time pad
	static Random rnd = new Random();
	void decrypt() {
		if (SECURE_LEVEL>=2) {
			int l = keyBytes.length, p = 0;
			byte c;
			// Reseeding java.util.Random with the fixed otpSeed yields the same 256 pad bytes on
			// every call, which lets decrypt undo encrypt.
			rnd.setSeed(otpSeed);	rnd.nextBytes(otp);
			for (int i=0; i<iobuffer.length; i++) {
				c = iobuffer[i];
				// The pad index is a running sum of the key bytes, taken cyclically and kept
				// within 0 to 255 by the mask.
				p += keyBytes[i%l];
				c -= otp[p&0xff];
				iobuffer[i] = c;
			}
		}
	}
	void encrypt() {
		if (SECURE_LEVEL>=2) {
			int l = keyBytes.length, p = 0;
			byte c;
			rnd.setSeed(otpSeed);	rnd.nextBytes(otp);
			for (int i=0; i<iobuffer.length; i++) {
				c = iobuffer[i];
				p += keyBytes[i%l];
				c += otp[p&0xff];
				iobuffer[i] = c;
			}
		}
	}
	
	private int nPosition = 0;
	
	public boolean readBool() { return (readInt()==1); }
	public byte readByte() { 
		return iobuffer[nPosition++];
	}
	public int readInt() { 
		int nRtn = (int)readInt(iobuffer, nPosition);
		nPosition += 4;
		return nRtn;
	}
	public short readShort() {
			// The high byte keeps its sign; for example, bytes 0xFF,0x80 give -256 + 128 = -128.
			short temp = (short)iobuffer[nPosition++];
			return (short)((short)(temp<<8) + (0x00ff&(short)iobuffer[nPosition++]));
	}
	public int readInt(byte[] buffer, int offset) {
		int nW;
		nW = (0x0ff&((int)buffer[offset]))<<24;
		nW += (0x0ff&((int)buffer[offset+1]))<<16;
		nW += (0x0ff&((int)buffer[offset+2]))<<8;
		nW += 0x0ff&((int)buffer[offset+3]);
		return nW;
	}
	public long readLong() {
		long nW = 0;
		for (int i=0,t=56; i<8; i++,t-=8) nW |= (long)(iobuffer[nPosition++]&0x0ff)<<t;
		return nW;
	}
	public void readIntArray(int[] array) {
		for (int i=0; i<array.length; i++) {
			array[i] = readInt();
		}
	}
	public void readShortArray(short[] array) {
		for (int i=0; i<array.length; i++) {
			array[i] = readShort();
		}
	}
	public void readByteArray(byte[] buffer) {
		System.arraycopy(iobuffer, nPosition, buffer, 0, buffer.length);
		nPosition += buffer.length;
	}
	
	/**
	 * Reads a fixed-width field. trim strips the zero padding that writeString adds, along with
	 * any surrounding spaces.
	 */
	public String readString(int nSize) {
		byte[] buffer = new byte[nSize];
		readByteArray(buffer);
		String str = new String(buffer);
		return str.trim();
	}
	
	public void writeBool(boolean b) {writeInt(b?1:0);}
	public void writeByte(byte c) {iobuffer[nPosition++]=c;}
	public void writeShort(short c) {
			iobuffer[nPosition++]=(byte)((c>>8)&0xff);
			iobuffer[nPosition++]=(byte)(c&0xff);
	}
	public void writeInt(int n) { writeInt(iobuffer, nPosition, n); nPosition += 4; }
	public void writeInt(byte[] buffer, int offset, int n) {
		buffer[offset+3] = (byte)(n&0xff);
		buffer[offset+2] = (byte)((n>>8)&0xff);
		buffer[offset+1] = (byte)((n>>16)&0xff);
		buffer[offset+0] = (byte)((n>>24)&0xff);
	}
	public void writeLong(long l) {
		writeInt((int)((l>>32)&0xFFFFFFFF));
		writeInt((int)(l&0xFFFFFFFF));
	}
	public void writeIntArray(int[] array) {
		for (int i=0; i<array.length; i++) {
			writeInt(array[i]);
		}
	}
	public void writeShortArray(short[] array) {
		for (int i=0; i<array.length; i++) {
			writeShort(array[i]);
		}
	}
	public void writeByteArray(byte[] buffer) {
		System.arraycopy(buffer, 0, iobuffer, nPosition, buffer.length);
		nPosition += buffer.length;
	}
	/**
	 * Pads the string with zero bytes to exactly nMAX so the reader can use the same width. The
	 * string's default-charset bytes must fit within nMAX.
	 */
	public void writeString(String strData, int nMAX) {
		byte[] buffer = new byte[nMAX];
		System.arraycopy(strData.getBytes(), 0, buffer, 0, strData.getBytes().length);
		writeByteArray(buffer);
	}
	private int[] crc_table = null;
	protected void make_crc_table() {
		crc_table = new int[256];
		int n, k, c;
		for (n=0; n<256; n++) {
			c = n;
			for (k=0; k<8; k++) {
				if ((c&1)==1)
					c = 0xedb88320 ^ (c >>>1);
				else
					c >>>= 1;
			}
			crc_table[n] = c;
		}
	}
	
	protected int update_crc(int crc, byte[] buf, int start, int len) {
		int c = crc;
		int n;
		if (crc_table==null) make_crc_table();
		for (n=0; n<len; n++) {
			c = crc_table[(c^buf[n+start])&0xff] ^ (c >>> 8);
		}
		return c;
	}

	protected int crc(byte[] buf, int start, int len, int preKey) {
		return update_crc(preKey, buf, start, len) ^ -1;
	}	
}
