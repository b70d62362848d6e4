/*
 * Mutable integer point; x and y start at 0.
 */
package velnerel.lib;

public class POS {
	public int x, y;
	public POS() {
	}
}
