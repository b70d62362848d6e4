/*
 * Shared integer constants for touch-event IDs and actions, key codes, orientation flags and UI
 * component IDs. Values repeat across groups: TITLE and SELECT are 1, and GAME, MOVECURSOR and
 * DRAG are 2, so a value is distinct only within its own group.
 */
package velnerel.lib;

/** 공통 상수를 모아둔 클래스입니다. */
public class def {
	/** 신속한 TouchEvent처리를 위한 EventID */
	final public static int NONE = 0;
	final public static int GAME = 2;

	final public static int TITLE = 1;  // New Event
    final public static int SELECT = 1;
    final public static int MOVECURSOR = 2;
    final public static int DRAG = 2;   // Move Event
    
    final public static int PRESS = 0;	//
    final public static int RELEASE = 1;//  Event Action State.
    final public static int CLOSE = 4;  
    
	/**
	 * H and V are not final, unlike the other constants.
	 */
	public static int H = 0;
	public static int V = 1;
	
	/**
	 * Key codes run from 1 to 6, so 0 is free to mean no key.
	 */
	final public static int MC_KEY_SELECT = 1;
	final public static int MC_KEY_LEFT   = 2;
	final public static int MC_KEY_RIGHT  = 3;
	final public static int MC_KEY_UP     = 4;
	final public static int MC_KEY_DOWN   = 5;
	final public static int MC_KEY_CLEAR  = 6;

	/**
	 * Component IDs run from 1 to 14 with no gaps, so the next free ID is 15.
	 */
	final public static int ID_POPUP =  1;
	final public static int ID_SKILLBUTTON = 2;
	final public static int ID_STONELIST = 3;
	final public static int ID_SKILLTAB = 4;
	final public static int ID_MAINMENU = 5;
	final public static int ID_ACHIEVE = 6;
	final public static int ID_SUBMENU = 7;
	final public static int ID_SHOPMENU = 8;
	final public static int ID_HELP = 9;
	final public static int ID_OPTION = 10;
	final public static int ID_ITEMSHOP = 11;	
	final public static int ID_BUYCOIN = 12;	
	final public static int ID_NETWORK = 13;
	final public static int ID_AD = 14;
}
