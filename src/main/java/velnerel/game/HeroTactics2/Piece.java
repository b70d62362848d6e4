package velnerel.game.HeroTactics2;

import android.graphics.Bitmap;

public class Piece{
	Bitmap img;
	int x, y;
	
	/**
	 * Plain holder; drawing code decides what show means.
	 */
	boolean show;			//it is true, image draw on the screen.
}
