/*
 * Reads numbered chunks from a packed asset (name plus .msr) or raw resource, and can recolour PNG
 * palettes before decoding bitmaps. open and openChunkFile load an offset table from the head of
 * the stream. loadImage and loadData size a buffer from neighbouring offsets, and loadChunk
 * reaches the chunk by skipping forward or by reopening the asset. The stream stays open between
 * calls and lPos tracks its position, so reading chunks in ascending order never reopens it.
 * initMapping and registerMap configure recolouring, which changeColors applies to the PLTE chunk
 * and its CRC.
 */
package velnerel.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.DataInputStream;
import java.io.InputStream;

public class MSR {
	InputStream is = null;
	/**
	 * Absolute stream positions; chunk i runs from offset[i] to offset[i+1], so the table has one
	 * entry more than there are chunks.
	 */
	int[] offset = null;
	int lPos = 0;
	int nSize = 0;		// 전체 이미지개수 + 1
	String strChunkFile = "";
	
	public int getSize() { return nSize-1; }	
	public boolean open(String fn) {
		// An already open name keeps its stream and position. closeChunkFile clears the name, so
		// the next open reads the header again.
		if (!(fn+".msr").equals(strChunkFile)) {
			if (is!=null) closeChunkFile();
			strChunkFile = fn+".msr";
			try {
				is = Graphics.mContext.getAssets().open(strChunkFile);
				// Header layout: a little-endian chunk count, then count plus one little-endian
				// offsets.
				nSize = readInt()+1;
				offset = new int[nSize];
				for (int i=0; i<nSize; i++) {
					offset[i]=readInt();
				}
			} catch (Exception e) {
				return false;
			}
			lPos = offset[0];
		}
		return true;
	}

	public boolean openChunkFile(int RID) {
		if (LastRID!=RID) {
			if (is!=null) closeChunkFile();
			try {
				is = Graphics.mContext.getResources().openRawResource(RID);
				nSize = readInt()+1;
				offset = new int[nSize];
				for (int i=0; i<nSize; i++) {
					offset[i]=readInt();
				}
			} catch (Exception e) {
				return false;
			}
			lPos = offset[0];
		}
		return true;
	}
	
	/**
	 * Example: with lPos 100 and offset[nIndex] 250 it skips 150 bytes. A chunk that starts before
	 * lPos makes it reopen the asset and skip from the start, since skip only moves forward.
	 * Exceptions are swallowed, leaving buffer filled only as far as the read got.
	 */
	public void loadChunk(int nIndex, byte[] buffer) {
		try {
			if (lPos<=offset[nIndex]) {
				if (lPos<offset[nIndex]) 
					is.skip(offset[nIndex] - lPos);
			} else {
				is.close(); is = null;
				is = Graphics.mContext.getAssets().open(strChunkFile);
				is.skip(offset[nIndex]);
			}
			new DataInputStream(is).readFully(buffer);
			lPos = offset[nIndex+1];
		} catch (Exception e) {
		}
	}
	int LastRID = -1;
	
	public Bitmap loadImage(int nIndex) {
		if (nIndex>=getSize()) return null;	
		byte[] buffer = new byte[offset[nIndex+1]-offset[nIndex]];			
		loadChunk(nIndex, buffer);
		if (fMappingType!=MAP2NONE) changeColors(buffer);
		return BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
	}
	
	public byte[] loadData(int nIndex) {
		if (nIndex>=getSize()) return null;	
		byte[] buffer = new byte[offset[nIndex+1]-offset[nIndex]];			
		loadChunk(nIndex, buffer);
		return buffer;
	}
	
	int fMappingType = 0x00;
	int rgbSilhouette;
	int[] fromColorMap;
	int[] toColorMap;
	int nColorMapSize;
	
	static final int MAP2NONE = 0x00;
	static final int MAP2REGISTERED = 0x01;
	static final int MAP2GREYSCALE = 0x02;
	static final int MAP2SILHOUETTE = 0x03;
	
	/**
	 * The silhouette colour is given as 0xRRGGBB. The registered pairs are emptied but their
	 * arrays are kept, and the CRC table that changeColors needs is built here.
	 */
	public void initMapping(int fMap, int rgb) {
		fMappingType = fMap;
		rgbSilhouette = rgb;
		nColorMapSize = 0;
		if (crc_table==null) make_crc_table();
	}

	/**
	 * The arrays are created on first use and hold 16 pairs.
	 */
	public void registerMap(int from, int to) {
		if (fromColorMap==null) {
			fromColorMap = new int[16];
			toColorMap = new int[16];
		}
		fromColorMap[nColorMapSize] = from;
		toColorMap[nColorMapSize++] = to;
	}
	
	/**
	 * With the mode back at MAP2NONE, loadImage stops calling changeColors, which would otherwise
	 * need the dropped CRC table.
	 */
	public void releaseMap() {
		fromColorMap = null;
		toColorMap = null;
		crc_table = null;
		fMappingType = MAP2NONE;
		nColorMapSize = 0;
	}
	
	/**
	 * Registered pairs take priority. Unmatched entries become grey or the silhouette colour, or
	 * stay unchanged in MAP2REGISTERED mode.
	 */
	protected void changeColors(byte[] buffer) {
		int posPLTE = findPos(buffer, "PLTE");
		if (posPLTE<0) return;
		// The four bytes before the tag hold the big-endian data length; for example, 48 gives 16
		// entries.
		int nColors = readInt(buffer, posPLTE-4) / 3;
		int n = posPLTE + 4;
		int cSrc;
		for (int i=0; i<nColors; i++) {
			boolean bChanged = false;
			cSrc = readInt(buffer, n)>>>8;
			for (int c=0; c<nColorMapSize; c++)
				if (cSrc==fromColorMap[c]) {
					buffer[n] = (byte)((toColorMap[c]>>>16)&0x0ff);
					buffer[n+1] = (byte)((toColorMap[c]>>>8)&0x0ff);
					buffer[n+2] = (byte)(toColorMap[c]&0x0ff);
					bChanged = true;
					break;
				}
			if (bChanged==false&&fMappingType>MAP2REGISTERED) {
				if (fMappingType==MAP2GREYSCALE) {
					// For example, 0x336699 gives (51+102+153)/3 = 102 for all three channels.
					int c = (((cSrc>>>16)&0x0ff)+((cSrc>>>8)&0x0ff)+(cSrc&0x0ff))/3;
					buffer[n] = (byte)c;
					buffer[n+1] = (byte)c;
					buffer[n+2] = (byte)c;
				} else {
					buffer[n] = (byte)((rgbSilhouette>>>16)&0x0ff);
					buffer[n+1] = (byte)((rgbSilhouette>>>8)&0x0ff);
					buffer[n+2] = (byte)(rgbSilhouette&0x0ff);
				}
			}
			n += 3;
		}
		// The PNG CRC covers the tag plus the data. With 16 colours that is 52 bytes from posPLTE,
		// and the new CRC goes at posPLTE+52.
		int CRC = crc(buffer, posPLTE, nColors*3+4);
		writeInt(buffer, posPLTE+4+(nColors*3), CRC);		
	}
	
	public int readInt(byte[] buffer, int offset) {
		int nW;
		nW = (0x0ff&buffer[offset])<<24;
		nW += (0x0ff&buffer[offset+1])<<16;
		nW += (0x0ff&buffer[offset+2])<<8;
		nW += 0x0ff&buffer[offset+3];
		return nW;
	}
	
	public void writeInt(byte[] buffer, int offset, int n) {
		buffer[offset+3] = (byte)(n&0xff);
		buffer[offset+2] = (byte)((n>>8)&0xff);
		buffer[offset+1] = (byte)((n>>16)&0xff);
		buffer[offset+0] = (byte)((n>>24)&0xff);
	}

	protected int findPos(byte[] target, String str) {
		return findPos(target, str.getBytes());
	}

	protected int findPos(byte[] target, byte[] obj) {
		for (int i=0; i<target.length; i++) {
			int c = 0;
			while (target[i+c]==obj[c]) {
				if (++c==obj.length) return i;
			}
		}
		return -1;
	}
	
	private int[] crc_table;
	/**
	 * Builds the table for the reflected CRC-32 polynomial that PNG uses.
	 */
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
		for (n=0; n<len; n++) {
			c = crc_table[(c^buf[n+start])&0xff] ^ (c >>> 8);
		}
		return c;
	}

	protected int crc(byte[] buf, int start, int len) {
		return update_crc(-1, buf, start, len) ^ -1;
	}	
	
	/**
	 * Each int counts as four big-endian bytes; the table is built if it is missing.
	 */
	public int getCRC(int[] buf, int start, int len) {
		byte[] bbuf = new byte[4];
		int i, crc;
		if (crc_table==null) make_crc_table();
		crc = -1;
		for (i=0; i<len; i++) {
			bbuf[3] = (byte)(buf[i+start]&0xff);
			bbuf[2] = (byte)((buf[i+start]>>8)&0xff);
			bbuf[1] = (byte)((buf[i+start]>>16)&0xff);
			bbuf[0] = (byte)((buf[i+start]>>24)&0xff);
			crc = update_crc(crc, bbuf, 0, 4);
		}
		return crc ^ -1;
	}

	public int readInt() throws Exception {
		int nW;
		nW = is.read(); 
		nW |= is.read()<<8;
		nW |= is.read()<<16;
		nW |= is.read()<<24;
		return nW;
	}
		
	public void closeChunkFile() {
		if (is!=null) {
			offset = null;
			try { is.close(); } catch (Exception e) { }; is = null;
			strChunkFile = null;
		}
	}
}
