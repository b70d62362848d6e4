/*
 * Stand-in for the Metaps ad SDK's prelude settings (the real SDK can't be had here): it only
 * keeps what the game sets.
 */
package com.metaps;

public class ExchangerPreludeConfig {
	int iconSize, position;

	public void setIconSize(int size) {
		iconSize = size;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
