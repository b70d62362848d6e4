/*
 * Reads binary records from the asset dat/<name>.dat, laid out as a little-endian 16-bit record
 * count, count+1 16-bit file offsets, then the record bytes. The constructor or loadScript reads
 * that table, goOffset loads one record into memory, and the get methods decode it in order
 * through a moving offset. The asset stream stays open between records, so reading forward only
 * skips while going back reopens the file.
 */
package velnerel.lib;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class LoadScript {
    InputStream stream;
    /**
     * offset is the read position inside the current record; focus is the absolute file position
     * of the stream.
     */
    int offset = 0, focus =0;
    int[] point;
    public int length;
    byte[] read;
    String fileName;

    public LoadScript(String name) {

        fileName = "dat" + "/" + name+".dat";
        try {
            stream = Graphics.mContext.getAssets().open(fileName);
            byte[] len = new byte[2];
            stream.read(len);
            length = getCShort(len, 0);

            // One more offset than records, so record i spans point[i] up to point[i+1] and an
            // index passed to goOffset must be below length.
            point = new int[length + 1];

            for (int x = 0; x <= length; x++) {
                // Each entry is two unsigned bytes, low byte first, so offsets reach at most
                // 65535.
                point[x] = stream.read() + (stream.read() << 8);
            }
            // Bytes already consumed: 2 for the count plus 2 per offset, so 2 + (length+1)·2 =
            // (length+2)·2; three records give 10.
            focus = (length + 2) * 2;
        } catch (Exception e) {
            System.out.println("readExcel error " + e);
        }
    }


    public void loadScript(String name) {

        close();
        fileName = "dat" + "/" + name + ".dat";
        try {
            stream = Graphics.mContext.getAssets().open(fileName);
            byte[] len = new byte[2];
            stream.read(len);
            length = getCShort(len, 0);

            point = new int[length + 1];

            for (int x = 0; x <= length; x++) {
                point[x] = stream.read() + (stream.read() << 8);
            }
            focus = (length + 2)* 2;
        } catch (Exception e) {
            length = 0;
        }
    }

    /**
     * Example: with point = {10, 30, …}, index 0 reads 20 bytes starting at file position 10.
     * offset returns to 0 so the getters start at the record's first byte.
     */
    public void goOffset(int index) {

        read = new byte[point[index + 1] - point[index]];
        try {// reopen when the requested offset lies behind the current position, otherwise skip ahead
            if (focus > point[index]) {
                try {stream.close();
                } catch (Exception e) {}
                stream = null;
                stream = Graphics.mContext.getAssets().open(fileName);
                stream.skip(point[index]);
            } else {
                stream.skip(point[index] - focus);
            }

            stream.read(read);
            focus = read.length + point[index];
        } catch (Exception e) {
            System.out.println("readExcel error " + e);

        }

        offset = 0;
    }

    public void close() {
        try {
            stream.close();
            stream = null;
            read = null;
            System.gc();
        } catch (Exception e) {

        }
    }

    /**
     * Reads up to and including the next zero byte, decodes it as MS949, and trim strips the
     * trailing NUL with any surrounding spaces. A record with no zero byte left throws an index
     * exception.
     */
    public String getVString() {
        int cnt = 0;

        while (true) {
            if (read[offset + cnt] == 0) {
                break;
            }
            cnt++;
        }
        cnt++;
        String str = null;

        try {
            str = new String(read, offset, cnt, "MS949").trim();
        } catch (UnsupportedEncodingException e) {

        }
        offset += cnt;
        return str;
    }

    /**
     * Decodes with the platform default charset, unlike getVString.
     */
    public String getString(int length) {
        String str = new String(read, offset, length).trim();
        offset += length;
        return str;
    }

    public byte getByte1() {
        return read[offset++];
    }

    public short getByte2() {
        short value = getCShort(read, offset);
        offset += 2;
        return value;
    }

    public int getInt() {
        int value = getCInt(read, offset);
        offset += 4;
        return value;
    }

    /**
     * Little-endian: bytes 78 56 34 12 give 0x12345678; the masks drop the sign extension of each
     * byte.
     */
    static int getCInt(byte[] data, int idx) {
        return ((data[idx + 3] << 24) & 0xff000000)
                | ((data[idx + 2] << 16) & 0x00ff0000)
                | ((data[idx + 1] << 8) & 0x0000ff00)
                | ((data[idx + 0] << 0) & 0x000000ff);
    }

    /**
     * Little-endian: bytes 0x34, 0x12 give 0x1234.
     */
    static short getCShort(byte[] data, int idx) {
        return (short) ((data[idx + 1] << 8 & 0xff00) | (data[idx + 0] << 0 & 0x00ff));

    }
}
