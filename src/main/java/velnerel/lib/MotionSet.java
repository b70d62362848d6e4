/*
 * A plain data holder for motion tables and a Timer, with no behaviour.
 */
package velnerel.lib;

class MotionSet {
	short[][] cx;
	short[][] cy;
	byte maxFrame;
	byte[] nCount;
	byte[][] nIdx;
	Timer timer;
}
