/*
 * Empty point, key and draw handlers for screens to override; the constants number the scenes and
 * changeShot stores its argument in nShot.
 */
package velnerel.lib;

import velnerel.game.HeroTactics2.MainView;

public class Scene
{
	public static final int FREE = 1000;
	public static final int LOGO = 5;
	public static final int TITLE = 0;
	public static final int BATTLE = 2;
	public static final int SKILLDECK = 1;
	public static final int WORLDMAP = 3;
	public static final int MAINMENU = 4;
	public static final int SKILLUP = 6;

	public static MainView m;
	
	public int nShot;
	public int shotCounter;
	public int preEventType;
	
	public void point(int Type, int PosX, int PosY) { }

	public void key(int type, int keyCode) { }

	public void draw(Graphics g, int loopCnt) { }
	
	public void changeShot(int cShot) {
		nShot = cShot;  
	}

}
