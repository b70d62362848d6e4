/*
 * Keeps per-entry achievement state, shows the achievement list with a detail panel, and draws a
 * short banner when one is earned. Entries come from the "ac" script, one record per achievement.
 * show() builds the list lazily on the first draw, and hide() drops it after a close.
 * achievement() records an unlock, and drawAchieveButton(), called each frame, announces unlocks
 * one at a time and credits each record's reward when its banner starts.
 */
package velnerel.game.HeroTactics2;

import android.graphics.Bitmap;

import velnerel.lib.Box;
import velnerel.lib.Ctrl;
import velnerel.lib.CtrlButton;
import velnerel.lib.CtrlScrollList;
import velnerel.lib.Graphics;
import velnerel.lib.LoadScript;
import velnerel.lib.Timer;

public class CtrlAchieve extends Ctrl {

	LoadScript ls;
	int length;
	boolean isClose = false;

	/**
	 * Per-entry state: 0 locked, 1 earned but waiting for its banner, 16 announced, 32 seen in the
	 * list. Only 1 has the low bit set, which is how the next queued entry is found.
	 */
	byte[] ac;
	Bitmap[] img = new Bitmap[3], imgThumb;
	Bitmap imgButton;
	Box box;
	CtrlScrollList uList;
	String[] strName, underText;
	int underTextLen;

	CtrlAchieve() {
		ID = def.ID_ACHIEVE;
		ls = new LoadScript("ac");
		for (int i = 0; i < 3; i++)
			img[i] = Graphics.loadImg("img/ac/a" + i + ".png");

		length = ls.length;
		ac = new byte[length];

		box = null;
	}

	void hide() {
		box = null;
		uList = null;
		for (int i = 0; i < ls.length; i++) imgThumb[i] = null;
		strName = null;
		underText = null;
	}
	
	/**
	 * Builds one 80 px row per record, with a 374x72 hit rect. The thumbnail comes from the
	 * record's first byte and the name from its first string. Only 272 px scroll into view, and
	 * the frame box extends 38 px sideways and 20 px vertically beyond that window.
	 */
	void show() {

		uList = new CtrlScrollList(0, MainView.hW - 186, 22, 373, length * 80,
				1, length, def.V);
		imgThumb = new Bitmap[ls.length];
		strName = new String[ls.length];
		for (int i = 0; i < uList.getButtonNumber(); i++) {
			CtrlButton cb = uList.getButton(i);

			ls.goOffset(i);
			cb.rt.w = 374;
			cb.rt.h = 72;
			
			imgThumb[i] = Graphics.loadImg("img/skill/" + ls.getByte1() + ".png");
			strName[i] = ls.getVString();
		}
		uList.setDrawRect(uList.rt.x, uList.rt.y, uList.rt.w, 272);
		uList.setScrollPos(uList.rt.x + uList.rt.w - 20, uList.rt.y, 272);
		uList.alignButton();
		uList.select = 0;
		
		box = new Box(2, uList.drawRt.x - 38, uList.drawRt.y - 20,
				uList.drawRt.w + 76, uList.drawRt.h + 40);

		rt.x = box.rt.x;
		rt.y = box.rt.y;
		rt.h = 490;
		rt.w = 460;
		getUnderText(uList.select);
	}

	/**
	 * Records are read in order: icon byte, name, two-byte reward, description, then a text for
	 * locked entries. Earlier fields are read and discarded to reach the one wanted, and the
	 * result is wrapped at 380 px.
	 */
	void getUnderText(int idx) {
		underText = null;
		underTextLen = 0;
		Graphics.setFontSize(20.0F);
		if (ac[idx] != 0) {

			ls.goOffset(idx);
			ls.getByte1();
			ls.getVString();
			int reward = ls.getByte2();
			String str = ls.getVString();
			underText = Graphics.getMultiString(str
					+ "\n\ubcf4\uc0c1 : " + reward, 380);
			underTextLen = underText.length;
			if (underTextLen <= 0)
				underText = null;

			// Viewing an announced entry (16) marks it 32; a queued one (1) keeps its pending bit,
			// tested in drawAchieveButton, until its banner.
			if (ac[idx] == 16) {
				ac[idx] = 32;
			}
		} else {
			ls.goOffset(idx);
			ls.getByte1();
			ls.getVString();
			ls.getByte2();
			ls.getVString();
			underText = Graphics.getMultiString(ls.getVString(), 380);
			underTextLen = underText.length;
		}
	}

	@Override
	public void draw(Graphics g) {
		// A close requested in point() is carried out on the drawing pass. Because hide() clears
		// box, the next draw rebuilds everything through show().
		if (isClose) {
			isClose = false;
			hide();
			return;
		}

		if (box == null)
			show();

		Graphics.setFontSize(20.0F);
		box.draw(g);
		g.setClip(uList.drawRt);
		for (int i = 0; i < ls.length; i++) {
			CtrlButton cb = uList.getButton(i);
			drawButton(g, i, cb.rt.x, cb.rt.y, i == uList.select);
		}
		uList.draw(g);
		g.resetClip();
		g.drawImage(img[2], rt.x, rt.y + rt.h - img[2].getHeight());

		g.setColor(0xffffffff);
		for (int i = 0; i < underTextLen; i++)
			g.drawString(underText[i], rt.x + 40, rt.y + rt.h
					- img[2].getHeight() + 36 + i * 30);
	}

	@Override
	public int point(int evt, int x, int y) {
		int r = 0;

		if (box != null) {
			// Presses inside the dialog, and every non-press event wherever it lands, go to the
			// list, so a drag that leaves the rect keeps scrolling. Only a press outside closes.
			if ((x >= rt.x && x <= rt.x + rt.w && y >= rt.y && y <= rt.y
					+ rt.h)
					|| evt != def.PRESS) {
				r = -1;
				uList.point(evt, x, y);

				if (uList.getEvent() == def.SELECT) {
					getUnderText(uList.select);

				}
			} else {
				isClose = true;
				r = m.ctrlKeyHandler(ID, def.CLOSE, 0);
			}
		}
		return r;
	}

	@Override
	public int key(int evt, int keyCode) {
		int r = 0;
		if (box != null) {
			uList.key(evt, keyCode);
			int t = uList.getEvent();
			if ((t & 3) != 0)
				getUnderText(uList.select);
			else if (t == def.CLOSE)
				return m.ctrlKeyHandler(ID, def.CLOSE, 0);
			r = -1;
		}

		return r;
	}

	/**
	 * Only a locked entry changes, so repeat calls are ignored. With no banner active it takes the
	 * banner at once as 16; otherwise it waits as 1.
	 */
	void achievement(int idx) {
		if (ac[idx] == 0) {
			ac[idx] = 1;
			if (showButtonIdx < 0){
				showButtonIdx = idx;
				ac[idx] = 16;
			}			
		}
	}

	void drawButton(Graphics g, int idx, int x, int y, boolean isSelected) {
		if (ac[idx] == 0)
			g.drawImageAlpha(img[0], x, y, isSelected ? 255 : 180);
		else {
			if (isSelected)
				g.setColor(0xffffffff);
			else
				g.setColor(0x555555);

			g.drawImageAlpha(img[1], x, y,  isSelected ? 255 : 180);

			g.drawString(strName[idx], x + 120, y + 13);

			g.drawImageAlpha(imgThumb[idx], x + 30, y + 2, isSelected ? 255 : 180);
		}
	}
	
	int showButtonIdx = -1;
	Timer timer;
	Bitmap imgIcon;
	String text;

	void drawAchieveButton(Graphics g) {
		if (showButtonIdx < 0)
			return;

		if (timer == null) {
			ls.goOffset(showButtonIdx);
			timer = new Timer(120);
			imgIcon = Graphics.loadImg("img/skill/" + ls.getByte1() + ".png");
			text = ls.getVString();
			m.addVelnerel(ls.getByte2());
		}

		// After 13 timer frames the banner ends and the lowest-indexed entry still at 1 becomes
		// the next one. If none is queued, showButtonIdx stays -1 and nothing is drawn.
		if (timer.getFrame() >= 13) {
			showButtonIdx = -1;
			for (int i = 0; i < ls.length; i++) {
				if ((ac[i] & 1) == 1) {
					showButtonIdx = i;
					ac[i] = 16;
					break;
				}
			}
			timer = null;
			imgIcon = null;
			return;
		}

		g.drawImage(img[1], MainView.hW - 180, MainView.H - 140);
		Graphics.setFontSize(20.0F);
		g.drawString(text, MainView.hW - 60, MainView.H - 114);
		g.drawImage(imgIcon, MainView.hW - 150, MainView.H - 136);
		// Frames 1 and 3 redraw the banner tinted white, giving a brief flash.
		if (timer.getFrame() == 1 || timer.getFrame() == 3)
			g.drawImageColor(img[1], MainView.hW - 180,
					MainView.H - 140, 0xffffffff);
	}
}
