/*
 * Shows a stage's information popup with its name, up to three lane tiles, and either a row of
 * stars or, for unlimited stages, a wave icon with the clear value. `point` and `key` forward
 * input to the popup menu: item 0 returns 1 (go to the deck), item 1 returns `def.CLOSE`, and
 * anything else returns -1.
 */
package velnerel.game.HeroTactics2;

import android.graphics.Bitmap;

import velnerel.lib.Ctrl;
import velnerel.lib.CtrlPopup;
import velnerel.lib.Graphics;

public class CtrlStageInfo extends Ctrl 
{
	Bitmap[] imgLane, imgStar;
	boolean isUnlimit;
	int index;
	CtrlPopup popup;
	
	CtrlStageInfo(int stageIdx, int height) {
		imgLane = new Bitmap[4];
		imgStar = new Bitmap[4];
		
		int laneIdx[] = Stage.getStageLane(stageIdx);
		String str = Stage.getStageName(stageIdx);
		
		int stageCode = Stage.getStageIndex(stageIdx);
		isUnlimit = false;
		
		// The stage is unlimited only when the code is at least 256 and its low byte is 1; 0x101
		// is unlimited, while 0x102 and 0x01 are not.
		if (stageCode >> 8  > 0) {
			if ((stageCode & 0xFF) == 1) {
				//unlimit
				isUnlimit = true;
			} else {
				isUnlimit = false;
			}
		}
		
		index = stageIdx;
		// The blank lines leave room under the name, where `draw` places the tiles and stars.
		str += "\n\n\n\n";
		
		popup = new CtrlPopup(str, 1, height);
		
		//tile
		for (int j = 0; j < 3; ++j) {
			// A negative lane index leaves that slot null, and `draw` skips it.
			if (laneIdx[j] >= 0) {
				imgLane[j] = Graphics.loadImg("img/tile/" + laneIdx[j] + ".png");
			} else {
				imgLane[j] = null;
			}
		}
		
		//star
		for (int j = 0; j < 2; ++j) {
			imgStar[j] = Graphics.loadImg("img/star" + j + ".png");
		}
		
		// `imgStar[2]` and `imgStar[3]` hold wave icons; stage 63 loads `wave2` into `imgStar[3]`,
		// and other stages load `wave1`.
		for (int j = 0; j < 2; ++j) {
			
			//wave
			if(j == 1){
				if(stageIdx == 63){
					imgStar[j + 2] = Graphics.loadImg("img/wave" + (j + 1) + ".png");
				}else{
					imgStar[j + 2] = Graphics.loadImg("img/wave" + j + ".png");
				}					
			}else{
				imgStar[j + 2] = Graphics.loadImg("img/wave" + j + ".png");
			}
		}
		
		popup.menu.isFocus = true;
	}
	
	
	@Override
	public void draw(Graphics g) {
		popup.draw(g);
		int x, y;
		
		if (isUnlimit) {
			for (int i = 0; i < 3; ++i) {
				x = popup.box.rt.x + 28 + i * 32;
				y = popup.box.rt.y + popup.box.rt.h - 152 + i * 18;
				
				if (imgLane[i] != null) g.drawImage(imgLane[i], x, y);
			}
			
			//wave icon
			x = popup.box.rt.x + 360 - imgStar[3].getWidth();
			y = popup.box.rt.y + popup.box.rt.h - 108;
			g.drawImage(imgStar[3], x, y);
			//clear value
			MainView.number[2].drawNumber(g, m.stageClearValue[MainView.selLevel][index]
			                                                           , popup.box.rt.x + 326, popup.box.rt.y + popup.box.rt.h - 156, true, 2, 16);
		
		} else {
			for (int i = 0; i < 3; ++i) {
				x = popup.box.rt.x + 28 + i * 32;
				y = popup.box.rt.y + popup.box.rt.h - 152 + i * 18;
				
				//draw lane
				if (imgLane[i] != null) g.drawImage(imgLane[i], x, y);
				
				//draw star
				if (m.stageClearValue[MainView.selLevel][index] > i) {
					x = popup.box.rt.x + 226 + i * 46;
					y = popup.box.rt.y + popup.box.rt.h - 132;
					g.drawImage(imgStar[1], x, y);
					
				} else {
					x = popup.box.rt.x + 226 + i * 46;
					y = popup.box.rt.y + popup.box.rt.h - 132;
					g.drawImage(imgStar[0], x, y);
				}
			}
		}
	}
	
	@Override
	public int point(int type, int x, int y)
	{
		int result = -1;
		
		// A touch inside the popup returns 1 or CLOSE only when the menu reports SELECT, and
		// otherwise returns -1.
		if(x >= popup.rt.x && x <= popup.rt.x + popup.rt.w){
			if (y >= popup.rt.y && y<= popup.rt.y + popup.rt.h) {
				popup.menu.point(type, x, y);	
				
				if (popup.menu.notifyEvent == def.SELECT) {
					if (popup.menu.select == 0) {
						//stage ready: go to the deck
						return 1;
					}
					else if (popup.menu.select == 1) {
						//close
						return def.CLOSE;
					}
				}
			}
			else {
				// Any touch outside the popup returns CLOSE, the same result as menu item 1.
				result = def.CLOSE;
			}
		}
		else {
			result = def.CLOSE;
		}
		
		return result;
	}
	
	@Override
	public int key(int type, int kc)
	{
		int result = -1;
		
		// Key results follow the same menu mapping as touches, but no key ever closes the popup by
		// position.
		popup.menu.key(type, kc);
		
		if(popup.menu.notifyEvent == def.SELECT) {
			if(popup.menu.select == 0) {
				//stage ready: go to the deck
				return 1;
			}
			else if(popup.menu.select == 1) {
				//close
				return def.CLOSE;
			}
			else {
				return result;
			}
		}
		
		return result;
	}
}
