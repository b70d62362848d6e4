/*
 * Serializes and parses little-endian primitives in a byte array through one cursor, focus, which
 * puts and gets share. Writes are bounded by max_len and reads by length, and each throws
 * IllegalArgumentException when a value would cross its bound. A buffer built from bytes or a
 * stream starts full with focus at 0, ready to read; a buffer built with a capacity starts empty,
 * ready to write. Because puts and gets move the same cursor, calling clear() resets both focus
 * and length, so nothing written remains readable.
 */
package velnerel.lib;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Fixed-capacity byte buffer (a put past max_len throws); focus is the read/write position and
 * length is the furthest byte ever written, never above max_len.
 */
public class Buffer {
	public byte buffer[];
	int max_len;
	int length;
	int focus;

	public Buffer(int len) {
		max_len = len;
		length = 0;
		focus = 0;
		buffer = new byte[len];
	}
	
	public Buffer(byte buf[]) {
		buffer = buf;
		length = max_len = buffer.length;
		focus = 0;
	}

	/**
	 * Reads an asset through Graphics.mContext. max_len stays 0 here, so every put throws, while
	 * gets read up to length. Any exception is swallowed, which can leave buffer null.
	 */
	public Buffer(String name) {
		try (InputStream is = Graphics.mContext.getAssets().open(name)) {
			length = is.available();
			buffer = new byte[length];
			new DataInputStream(is).readFully(buffer);
		} catch (Exception e) {
		}
	}
	
	public Buffer(InputStream is) {
		try {
			// Sized from what the stream has, and read whole.
			buffer = new byte[is.available()];
			new DataInputStream(is).readFully(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		length = max_len = buffer.length;
		focus = 0;
	}

	void clear() {
		focus = 0;
		length = 0;
	}
	
	/**
	 * Gives the room left beyond length, not beyond focus: after 4 of 10 bytes are written it
	 * returns 6.
	 */
	int available() {
		return max_len - length;
	}

	public void put(byte src[]) {
		put(src, 0, src.length);
	}

	public void put(int src[]) {
		for (int i = 0; i < src.length; i++)
			put(src[i]);

	}

	public void put(short src[]) {
		for (int i = 0; i < src.length; i++)
			put(src[i]);

	}

	/**
	 * Writes the bytes in the platform default encoding followed by a 0 terminator, which
	 * getString scans for.
	 */
	public void put(String src) {
		put(src.getBytes());
		put((byte) 0);
	}

	public void put(byte src[], int offset, int len) {
		if (focus + len > max_len)
			throw new IllegalArgumentException("Buffer overflow!!! " + max_len);

		// Copies first, then advances. length grows only when focus passes it, so overwriting
		// earlier bytes keeps length.
		System.arraycopy(src, offset, buffer, focus, len);
		focus += len;

		if (focus > length)
			length = focus;
	}

	public void put(byte x) {
		if (focus + 1 > max_len)
			throw new IllegalArgumentException("Buffer overflow!!! " + max_len);
		buffer[focus++] = x;

		if (focus > length)
			length = focus;
	}
	
	public void put(boolean x) {
		if (focus + 1 > max_len)
			throw new IllegalArgumentException("Buffer overflow!!! " + max_len);
		buffer[focus++] = (byte) (x ? 1:0);

		if (focus > length)
			length = focus;
	}

	public void put(short x) {
		if (focus + 2 > max_len)
			throw new IllegalArgumentException("Buffer overflow!!! " + max_len);
		// Low byte first: 0x1234 stores 0x34 and then 0x12.
		buffer[focus++] = (byte) (x & 0xff);
		buffer[focus++] = (byte) (x >> 8);

		if (focus > length)
			length = focus;
	}

	public void put(int x) {
		if (focus + 4 > max_len)
			throw new IllegalArgumentException("Buffer overflow!!! " + max_len);
		buffer[focus++] = (byte) (x & 0x000000ff);
		buffer[focus++] = (byte) ((x & 0x0000ff00) >> 8);
		buffer[focus++] = (byte) ((x & 0x00ff0000) >> 16);
		// The shift sign-extends, but the cast keeps only the low 8 bits, so the top byte is still
		// stored right.
		buffer[focus++] = (byte) ((x & 0xff000000) >> 24);

		if (focus > length)
			length = focus;
	}

	/**
	 * Returns a copy of the first length bytes, whatever focus is.
	 */
	byte[] getBuffer() {
		byte[] copy = new byte[length];
		System.arraycopy(buffer, 0, copy, 0, length);
		return copy;
	}

	public void put(long x) {
		if (focus + 8 > max_len)
			throw new IllegalArgumentException("Buffer overflow!!! " + max_len);
		buffer[focus++] = (byte) (0x00000000000000ffL & x);
		buffer[focus++] = (byte) ((0x000000000000ff00L & x) >> 8);
		buffer[focus++] = (byte) ((0x0000000000ff0000L & x) >> 16);
		buffer[focus++] = (byte) ((0x00000000ff000000L & x) >> 24);
		buffer[focus++] = (byte) ((0x000000ff00000000L & x) >> 32);
		buffer[focus++] = (byte) ((0x0000ff0000000000L & x) >> 40);
		buffer[focus++] = (byte) ((0x00ff000000000000L & x) >> 48);
		buffer[focus++] = (byte) ((0xff00000000000000L & x) >> 56);

		if (focus > length)
			length = focus;
	}

	public void get(byte dst[]) {
		get(dst, 0, dst.length);
	}

	public void get(int dst[]) {
		for (int i = 0; i < dst.length; i++)
			dst[i] = getInt();
	}

	public void get(short dst[]) {
		for (int i = 0; i < dst.length; i++)
			dst[i] = getShort();
	}

	public void get(byte dst[], int offset, int len) {
		if (focus + len > length)
			throw new IllegalArgumentException("Buffer overflow!!! " + length);
		System.arraycopy(buffer, focus, dst, offset, len);
		focus += len;
	}

	public byte getByte() {
		if (focus + 1 > length)
			throw new IllegalArgumentException("Buffer overflow!!! " + length);
		return buffer[focus++];
	}
	public byte get() {
		if (focus + 1 > length)
			throw new IllegalArgumentException("Buffer overflow!!! " + length);
		return buffer[focus++];
	}
	public boolean getBool() {
		if (focus + 1 > length)
			throw new IllegalArgumentException("Buffer overflow!!! " + length);
		return buffer[focus++] == 1;
	}

	public short getShort() {
		if (focus + 2 > length)
			throw new IllegalArgumentException("Buffer overflow!!! " + length);
		// Operands are evaluated left to right, so the first focus++ reads the low byte. The high
		// byte is not masked because the short cast drops the sign-extended bits above 16.
		return (short) (((buffer[focus++] & 0xff)) | ((buffer[focus++] << 8)));
	}

	public String getString() {
		int cnt = 0;
		// cnt counts the terminator too: the bytes 'a', 'b', 0 give cnt 3, and focus moves by 3.
		while (buffer[focus + cnt] != 0)
			cnt++;
		cnt++;

		if (focus + cnt > length)
			throw new IllegalArgumentException("Buffer overflow!!! " + length);

		// trim() removes the 0 terminator, a character at or below space, along with any
		// surrounding whitespace.
		String getS = new String(buffer, focus, cnt).trim();
		focus += cnt;
		return getS;
	}

	public int getInt() {
		if (focus + 4 > length)
			throw new IllegalArgumentException("Buffer overflow!!! " + length);

		// Each byte is masked to 0..255 before shifting, so sign extension cannot spill into
		// higher bytes; this is the reverse of put(int).
		return ((buffer[focus++] & 0xff) << 0)
				| ((buffer[focus++] & 0xff) << 8)
				| ((buffer[focus++] & 0xff) << 16)
				| ((buffer[focus++] & 0xff) << 24);
	}

	public long getLong() {
		if (focus + 8 > length)
			throw new IllegalArgumentException("Buffer overflow!!! " + length);

		// Masking with 0xffL widens each byte to long before the shift, so shifts of 32 and above
		// keep their bits.
		return ((buffer[focus++] & 0xffL) << 0)
				| ((buffer[focus++] & 0xffL) << 8)
				| ((buffer[focus++] & 0xffL) << 16)
				| ((buffer[focus++] & 0xffL) << 24)
				| ((buffer[focus++] & 0xffL) << 32)
				| ((buffer[focus++] & 0xffL) << 40)
				| ((buffer[focus++] & 0xffL) << 48)
				| ((buffer[focus++] & 0xffL) << 56);

	}

}
