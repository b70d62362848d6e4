/*
 * A scrolling text dialog that reveals wrapped lines one per Timer frame inside a Box frame with a
 * close button, fading the newest line in. A press shortens the timer delay to speed up the
 * reveal. Releasing on the button, or the select key, sets notifyEvent to def.CLOSE only after
 * every line is shown. Dragging and the up/down keys move rollFocus, a vertical text offset
 * clamped between strFocus and 0, and draw lowers strFocus so the last shown line stays reachable.
 */
package velnerel.lib;

import android.graphics.Bitmap;

public class CtrlDialogBox extends Ctrl {

	Box box;
	CtrlButton button;
	Timer timer;
	POS pt = new POS();
	int index, lastEvent;
	String []textStr;
	int textLen, rollFocus, strLineNum, strFocus;
	Bitmap imgChr;
	Bitmap imgChrAlpha;
	
	public CtrlDialogBox(String str, int x, int y, int w, int h) {
		ID = 0;
		rt.x = x;
		rt.y = y;
		rt.w = w;
		rt.h = h;
		box = new Box(0, x, y, w, h);
		// Counts the visible 30-pixel text lines: a 200-high box fits 6.
		strLineNum = h / 30;
		textStr = Graphics.getMultiString(str, rt.w - 60);
		textLen = textStr.length;
		strFocus = 0;
		
		button = new CtrlButton(rt.x + rt.w - 70, rt.y + rt.h - 70, "img/1.png",
				"img/1a.png", 0, 0, 0);
		timer = new Timer(800);
		pt.x = -1;
		pt.y = -1;
		rollFocus = 0;
	}

	public void setChr(int index){
		imgChr = Graphics.loadImg("img/chr/"+index + ".png");
	}
	
	@Override
	public void draw(Graphics g) {
		boolean allShown = false;
		int shownLines = timer.getFrame();
		// Gives the share of the current frame already elapsed, scaled to 0..255: 600 of 800 left
		// gives 64. It is used as the gray level of the newest line.
		int alpha = 255 - timer.getLeft() * 255 / timer.getDelay();

		if (shownLines > textLen) {
			shownLines = textLen;
			allShown = true;
			if (Timer.getFrame(0, 1, 600) == 0)
				button.isFocus = false;
			else
				button.isFocus = true;
		}

		box.draw(g);
		if (strLineNum < textLen) {

			g.setColor(-1);
			g.setAlpha(100);
			// The scroll bar length is proportional to visible lines over total lines.
			int barLen = (rt.h - 106) * strLineNum / textLen;
			g.drawRect(rt.x + rt.w - 23, rt.y + 11, 12, rt.h - 84);
			g.fillRect(rt.x + rt.w - 22, rt.y + 12 - ((rt.h - 90) * rollFocus)
					/ (textLen * 30), 10.0f, barLen);

			g.setAlpha(255);
		}
		if (textStr != null) {
			g.setClip(rt.x, rt.y + 14, rt.w, rt.h - 20);
			for (int i = 0; i < shownLines; i++) {
				if (allShown==false &&i == shownLines - 1)
					g.setColor(Graphics.getColorGrayScale(alpha));
				else
					g.setColor(-1);
				
				g.drawString(textStr[i], rt.x + 16,
						rt.y + 12 + i * 30 + rollFocus);

			}
			g.resetClip();
		}
		// strFocus becomes the most negative offset that still shows the last line, and rollFocus
		// jumps there. With h 300 and 10 lines, it is 300-46-300 = -46.
		if (strFocus > rt.h - 46 - shownLines * 30) {
			strFocus = rt.h - 46 - shownLines * 30;
			rollFocus=strFocus;
		}

		button.draw(g);
		if(imgChr!=null)
			g.drawImage(imgChr, 0.0f, rt.y-imgChr.getHeight());
	}

	@Override
	public int point(int type, int px, int py) {
		if (isLock)
			return 0;

		if (type == def.DRAG) {
			// Moves the text by the pointer's y change since the last event; pt is updated at the
			// end of point.
			rollFocus += py - pt.y;
			if (rollFocus > 0)
				rollFocus = 0;
			else if (rollFocus < strFocus)
				rollFocus = strFocus;

		} else if (type == def.PRESS) {
			if (button.point(type, px, py) != 0) {
				button.isFocus = true;
			}
			timer.setDelay(30);
		} else if (type == def.RELEASE) {
			if (button.point(type, px, py) != 0) {
				if (timer.getFrame() > textLen) {
					notifyEvent = def.CLOSE;
				}
			}
			button.isFocus = false;
		}
		pt.x = px;
		pt.y = py;
		lastEvent = type;
		return lastEvent;
	}

	@Override
	public int key(int type, int keyCode) {
		if (type == 0) {
			if (keyCode == def.MC_KEY_SELECT)
				timer.setDelay(30);
		} else if (type == 1) {
			if (keyCode == def.MC_KEY_SELECT) {
				if (timer.getFrame() > textLen) {
					notifyEvent = def.CLOSE;
				}
			} else if (keyCode == def.MC_KEY_UP) {
				// Key scrolling is clamped between strFocus and 0, as dragging is.
				rollFocus -= 15;
				if (rollFocus > 0) {
					rollFocus = 0;
				} else if (rollFocus < strFocus) {
					rollFocus = strFocus;
				}
			} else if (keyCode == def.MC_KEY_DOWN) {
				rollFocus += 15;
				if (rollFocus > 0) {
					rollFocus = 0;
				} else if (rollFocus < strFocus) {
					rollFocus = strFocus;
				}
			}
		}
		return -1;
	}
}
