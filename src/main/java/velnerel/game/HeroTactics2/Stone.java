/*
 * Holds a stone's screen position and kind, with a 100-delay Timer.
 */
package velnerel.game.HeroTactics2;

import velnerel.lib.Timer;

public class Stone
{
	int x, y;
	int type;
	Timer timer;
	
	Stone(int sx, int sy, int st)
	{
		x = sx;
		y = sy;
		type = st;
		
		timer = new Timer(100);
	}
}
