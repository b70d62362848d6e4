/*
 * Mutable rectangle given by x, y, width and height; isBound counts points on the edges as inside.
 */
package velnerel.lib;

public class RECT {

	public int x;

	public int y;

	public int w;

	public int h;

	public RECT(RECT rect) {
		x = rect.x;
		y = rect.y;
		w = rect.w;
		h = rect.h;
	}

	public RECT() {
	}
	
	public boolean isBound(int x0, int y0)
	{
		return x0 >= x && x0 <= x + w && y0 >= y && y0 <= y + h;
	}
}
