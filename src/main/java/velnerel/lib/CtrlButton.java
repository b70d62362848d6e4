/*
 * A clickable control that draws its base image, or its focus image while pressed, centered in rt,
 * and reports presses and releases through notifyEvent. Its size comes from whichever image file
 * is given, and a positive w or h passed to the constructor overrides it. point sets focus on a
 * press inside rt and clears it on any release; callers read the result with getEvent.
 */
package velnerel.lib;

import android.graphics.Bitmap;

public class CtrlButton extends Ctrl {
	Bitmap baseImg; // 기본 이미지
	Bitmap baseImgAlpha;
	Bitmap focusImg; // focus된 이미지
	Bitmap focusImgAlpha;

	public CtrlButton(int x, int y, String baseFile, String focusFile, int w, int h,
			int ID) {
		this.ID = ID;
		rt.x = x;
		rt.y = y;

		if (baseFile != null && focusFile != null) {
			baseImg = Graphics.loadImg(baseFile);
			focusImg = Graphics.loadImg(focusFile);
			rt.w = baseImg.getWidth();
			rt.h = baseImg.getHeight();

		} else if (baseFile != null) {
			baseImg = Graphics.loadImg(baseFile);
			rt.w = baseImg.getWidth();
			rt.h = baseImg.getHeight();
		} else if (focusFile != null) {
			focusImg = Graphics.loadImg(focusFile);
			rt.w = focusImg.getWidth();
			rt.h = focusImg.getHeight();
		} else {
			rt.w = w;
			rt.h = h;
		}
		isLock = false;
		isFocus = false;
		// Explicit sizes win over image size: with a 64x64 base image, w 100 and h 0, rt becomes
		// 100x64.
		if (w > 0)
			rt.w = w;
		if (h > 0)
			rt.h = h;
	}

	public void setBaseImage(String bimg) {
		if (bimg == null) {
			if (baseImg != null) {
				baseImg = null;
				if (baseImgAlpha != null)
					baseImgAlpha = null;
			}
		} else {
			baseImg = null;
			baseImgAlpha = null;
			baseImg = Graphics.loadImg(bimg + ".png");
			// Shifts x by half the width change so the button stays centered. >> binds looser than
			// -, so the whole difference is halved: going from 100 to 80 wide moves x by 10.
			rt.x += rt.w - baseImg.getWidth() >> 1;
			rt.w = baseImg.getWidth();
			rt.y += rt.h - baseImg.getHeight() >> 1;
			rt.h = baseImg.getHeight();
		}
	}

	public void setFocusImage(String fimg) {
		if (fimg == null) {
			if (focusImg != null) {
				focusImg = null;
				if (focusImgAlpha != null)
					focusImgAlpha = null;
			}
		} else {
			focusImg = Graphics.loadImg(fimg + ".png");
			rt.x += rt.w - focusImg.getWidth() >> 1;
			rt.w = focusImg.getWidth();
			rt.y += rt.h - focusImg.getHeight() >> 1;
			rt.h = focusImg.getHeight();
		}
	}

	void setRect(int x, int y, int w, int h) {
		rt.x = x;
		rt.y = y;
		rt.w = w;
		rt.h = h;
	}

	@Override
	public void draw(Graphics g) {
		if (isHide)
			return;
		if (isFocus && focusImg != null) {
			g.drawImage(focusImg, rt.x + (rt.w - focusImg.getWidth() >> 1),
					rt.y + (rt.h - focusImg.getHeight() >> 1));
		} else {
			if (baseImg != null)
				g.drawImage(baseImg, rt.x + (rt.w - baseImg.getWidth() >> 1),
						rt.y + (rt.h - baseImg.getHeight() >> 1));
		}
	}

	@Override
	public int point(int type, int x, int y) {
		if (isHide)
			return 0;
		// Edges are inclusive, so a rect 10 wide accepts 11 columns.
		if (x >= rt.x && x <= rt.x + rt.w && y >= rt.y && y <= rt.y + rt.h) {
			if (type == def.PRESS) {
				isFocus = true;
			} else if (type == def.RELEASE) {
				isFocus = false;
			}
			notifyEvent = type;
			return notifyEvent;
		} else if (isFocus && type == def.RELEASE) {
			isFocus = false;
		}
		return 0;
	}

	@Override
	public int key(int type, int keyCode) {
		return -1;
	}
}
