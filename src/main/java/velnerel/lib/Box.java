/*
 * Draws a resizable frame into rt from eight images loaded for box number n. The interior is
 * filled with one color taken from img[3], the four edges are tiled inside clip rectangles, and
 * the corners are drawn last, on top. Corner size is taken from img[0] throughout, so the other
 * corner images are expected to match it.
 */
package velnerel.lib;

import android.graphics.Bitmap;

public class Box {
	public RECT rt = new RECT();
	Bitmap img[] = new Bitmap[8];

	public Box(int n, int x, int y, int w, int h) {
		rt.x = x;
		rt.y = y;
		rt.w = w;
		rt.h = h;
		for (int i = 0; i < 8; i++)
			img[i] = Graphics.loadImg("box/" + n + "/" + i + ".png");
	}

	public void draw(Graphics g) {
		g.setColor(g.getPixelColor(img[3], 0, 0));

		// The fill is inset by the corner size minus one pixel so it overlaps the edge tiles; a
		// corner of 10 and w of 100 give a fill 82 wide starting at x+9.
		g.fillRect(rt.x + img[0].getWidth() - 1, rt.y
				+ img[0].getHeight() - 1, rt.w - (img[0].getWidth() << 1) + 2,
				rt.h - (img[0].getHeight() << 1) + 2);

		g.setClip(rt.x + img[0].getWidth() - 1, rt.y, rt.w
				- (img[0].getWidth() << 1) + 2, rt.h);

		// Each step advances by the tile width minus one, so neighbouring tiles overlap by a
		// pixel, and the clip trims the last tile where it runs past the span.
		for (int x = rt.x + img[0].getWidth() - 1; x <= rt.x + rt.w
				- img[0].getWidth() + 2; x += img[5].getWidth() - 1) {
			g.drawImage(img[4], x, rt.y);
			g.drawImage(img[5], x, rt.y + rt.h - img[0].getHeight());
		}
		g.setClip(rt.x, rt.y + img[0].getHeight() - 1, rt.w, rt.h
				- (img[0].getHeight() << 1) + 2);
		for (int y = rt.y + img[0].getHeight() - 1; y < rt.y + rt.h
				- img[0].getHeight() + 2; y += img[6].getHeight() - 1) {
			g.drawImage(img[6], rt.x, y);
			g.drawImage(img[7], rt.x + rt.w - img[0].getHeight(), y);
		}
		g.resetClip();
		g.drawImage(img[0], rt.x, rt.y);
		g.drawImage(img[1], rt.x + rt.w - img[0].getHeight(), rt.y);
		g.drawImage(img[2], rt.x, rt.y + rt.h - img[0].getHeight());
		g.drawImage(img[3], rt.x + rt.w - img[0].getHeight(), rt.y + rt.h
				- img[0].getHeight());
	}
}
