/*
 * A one-line numeric field holding up to 12 digits in strNum, with caret marking where the next
 * digit goes. A release inside rt gives it focus. While focused, draw shows the numpad image along
 * the bottom 100 pixels and a blinking caret, and releases there become digit or clear keys fed to
 * key. Clearing with no digits left, or pressing up, down or select, ends focus.
 */
package velnerel.lib;

import android.graphics.Bitmap;
import android.view.inputmethod.InputMethodManager;

import velnerel.game.HeroTactics2.MainView;

public class CtrlEditNum extends Ctrl {
	// 숫자편집 컨트롤
	static Bitmap imgNumpad;
	Box box;
	Bitmap img[]=new Bitmap[2];
	public char strNum[]=new char[20];
	int shot, caret, select;
	InputMethodManager imm;
	boolean isEdit;
	CtrlList menu;

	public CtrlEditNum(int x, int y, int width) {
		ID = 13;
		rt.x = x;
		rt.y = y;
		rt.w = width;
		rt.h = 28;

		for (int i = 0; i < 2; i++) {
			img[i] = Graphics.loadImg("num/n" + i + ".png");
		}
	}
	public void show(){
		
	}
	public void hide(){
		
	}

	@Override
	public void draw(Graphics g) {
		drawStrBox(g, rt.x, rt.y, rt.w, rt.h);

		if (isFocus) {
			if (imgNumpad != null) {
				g.drawImage(imgNumpad, 0.0f, MainView.H - 100);
			} else {
				// The numpad image is loaded on the first focused draw and only drawn from the
				// next frame.
				imgNumpad = Graphics.loadImg("img/numpad.png");
			}
		}
	}

	@Override
	public int point(int type, int x, int y) {
		if(type==def.RELEASE){
			if (x >= rt.x && x < rt.x + rt.w && y >= rt.y && y < rt.y + rt.h) {
				isFocus = true;
				return 4;
			} else if(isFocus){
				// touch on the on-screen numpad: 11 keys across 816 px
				if(y>MainView.H-100){
					// Splits the screen width into 11 key columns: indices 0..8 map to '1'..'9', 9
					// to '0' and 10 to clear. An x at 40% of the width gives index 4, the '5' key.
					int idx=x*11/Graphics.STATIC_SIZE_WIDTH;
					if(idx==10){
						key(type, def.MC_KEY_CLEAR);
					} else if(idx==9){
						key(type, 48);
					} else {
						key(type, 49+idx);
					}
					return 1;
				}
			}
		}
		return 0;
	}

	public String getString() {
		return String.valueOf(strNum).trim();
	}
	
	public int getInt(){
		int num=0;
		// Reads leading digits only, stopping at the first non-digit; more than nine digits
		// overflow int.
		for(int i=0; i<20; i++){
			if(strNum[i]>=48&&strNum[i]<=57)
				num=num*10+strNum[i]-48;
			else 
				break;
		}
		return num;
	}

	public void setNumber(int num) {
		String str=""+num;
		caret = str.length();
		// Zeroes the whole array first so digits from a longer previous number do not remain after
		// the new ones.
		for(int i=0; i<strNum.length; i++)
			strNum[i]=0;
		for(int i=0; i<caret; i++)
			strNum[i] = str.charAt(i);
	}

	void drawStrBox(Graphics g, int x, int y, int w, int h) {
		g.setColor(-1);
		g.fillRect(x, y, w, h);
		if (isFocus) {
			if (Timer.getFrame(0, 1, 110) != 0) {
				g.setColor(0);
				// The caret underline moves 12 px per character and blinks with Timer.getFrame.
				g.fillRect(x + 4 + caret * 12, y + h - 4, 18.0f, 4.0f);
			}
		}
		g.setColor(0);
		g.drawString(String.valueOf(strNum), x + 6, y + 4);
	}

	void drawNumpad(Graphics g, int sx, int sy) {
		g.setColor(-1);
		g.fillRect(sx, sy, Graphics.STATIC_SIZE_WIDTH, 80.0f);
		g.setColor(0);

		g.setColor(1);
		for (int i = 0; i < 11; i++) {
			g.drawRect(i * Graphics.STATIC_SIZE_WIDTH / 11 + sx, sy, 80, 80);
			if (i < 10) {
				MainView.number[1].drawNumber(g, i, i * Graphics.STATIC_SIZE_WIDTH/ 11 + sx + 20, sy + 10, true, 1, 0);
			}else{
				g.drawImage(img[0], i * Graphics.STATIC_SIZE_WIDTH/ 11 + sx + 8, sy + 8);
			}
		}
	}

	@Override
	public int key(int type, int kc) {

		if (isFocus) {
			if (kc >= '0' && kc <= '9') {
				// Digits past the twelfth are ignored, though strNum holds 20.
				if (caret < 12) {
					strNum[caret] = (char)kc;
					caret++;
				}
			} else if (kc == def.MC_KEY_CLEAR) {
				if (caret <= 0)
					isFocus = false;
				else {
					// Clear deletes the last digit by zeroing it; getString's trim then drops the
					// trailing zero chars.
					strNum[--caret] = 0;
				}
			} else if (kc == def.MC_KEY_UP || kc == def.MC_KEY_DOWN || kc == def.MC_KEY_SELECT) {
				isFocus = false;
			}
		}
		return -1;
	}
}
