/*
 * Holds data for one effect: its kind, value, target, position, timer, animation or image, and
 * cache and sound flags.
 */
package velnerel.game.HeroTactics2;

import android.graphics.Bitmap;

import velnerel.lib.MMR;
import velnerel.lib.Timer;

public class Effect 
{
	int type;
	int value;
	int target;
	int posX, posY;
	Timer timer;
	MMR mmr;
	Bitmap img;
	boolean isCache;
	boolean isSound;
}
