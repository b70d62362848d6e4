/*
 * Draws non-negative integers from an image strip of ten equal digit cells, taking digit d from x
 * offset imgW*d and placing digits from least to most significant, right to left. The alpha
 * variant repeats the same layout.
 */
package velnerel.lib;

import android.graphics.Bitmap;

public class Num {

	Bitmap   numFont;
	int      imgW, w; 

	public Num(String strImgName, int wid) {

		numFont = Graphics.loadImg("num/" + strImgName + ".png");
		// imgW is one cell of the strip; w, the spacing between digits, is replaced by wid when
		// wid is positive.
		w = imgW = numFont.getWidth() / 10;
		if(wid>0) 
			w=wid;
	}

	public int drawNumber(Graphics g, int n, int right, int top)
	{
		return drawNumber(g, n, right, top, false, 1, 0);
	}
	
	public int drawNumber(Graphics g, int n, int right, int top, boolean right_align, int digits, int width)
	{
		int i, x, y;
		int imgH = numFont.getHeight();
		int dec = (n == 0 ? 1 : n);
		int d;

		if (n < 0)
			return 0;

		if (width == 0)
			width = w;

		// left-aligned numbers move the right edge by one cell per digit
		d = right_align ? 0 : dec;
		// With width 10 and n = 345 the edge moves 33 px, so the digits land at right-4, right-15
		// and right-26.
		while (d > 0)
		{
			right += width + 1;
			d /= 10;
		}

		dec = n;
		// Zeros pad up to digits places: n = 7 with digits 3 draws 007, and n = 0 with digits 1
		// draws a single 0.
		for (i = 0; dec > 0 || dec == 0 && i < digits; i++)
		{
			d = dec % 10;
			x = right - (i * (width + 1)) - 4; y = top - 1;
			g.drawImage(x, y, imgW, imgH, numFont, imgW * d, 0);
			dec /= 10;
		}
		// Returns the drawn span: three digits at width 10 give 29.
		return i * (width + 1) - 4;
	}
	
	public int drawNumberAlpha(int alpha, Graphics g, int n, int right, int top)
	{
		return drawNumberAlpha(alpha, g, n, right, top, false, 1, 0);
	}
	/**
	 * Same layout as drawNumber, with alpha passed to each digit.
	 */
	public int drawNumberAlpha(int alpha, Graphics g, int n, int right, int top, boolean right_align, int digits, int width)
	{
		int i, x, y;
		int imgH = numFont.getHeight();
		int dec = (n == 0 ? 1 : n);
		int d;

		if (n < 0)
			return 0;

		if (width == 0)
			width = w;

		d = right_align ? 0 : dec;
		while (d > 0)
		{
			right += width + 1;
			d /= 10;
		}

		dec = n;
		for (i = 0; dec > 0 || dec == 0 && i < digits; i++)
		{
			d = dec % 10;
			x = right - (i * (width + 1)) - 4; y = top - 1;
			g.drawImageAlpha(x, y, imgW, imgH, numFont, imgW * d, 0, alpha);
			dec /= 10;
		}
		return i * (width + 1) - 4;
	}

}
