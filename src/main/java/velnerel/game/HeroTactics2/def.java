/*
 * Game constants added to the library's def: piece size and count, compile-time build flags, and
 * integer codes named TITLE, GAME and OPEN_COIN.
 */
package velnerel.game.HeroTactics2;

public final class def extends velnerel.lib.def
{
	static final int PIECE_SIZE = 100;
	static final int PIECE_NUM = 64;
	
	public static final boolean DEBUG = false;
	// 빌링 테스트
	public static final boolean bBillingTest = false;
	public static final boolean bFreeVersion = false;
	public static final boolean bLevel = false;

	public static final boolean bHahaShop = true;
	public static final boolean bNateAir = true;
	static final int TITLE = 1;
	static final int GAME = 2;
	static final int OPEN_COIN = 100;
}
