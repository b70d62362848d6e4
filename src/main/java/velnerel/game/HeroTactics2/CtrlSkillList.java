/*
 * Shows a column of seven skill slots; only the first `skillNum` slots (2 after `init`) are
 * usable, and the rest show a lock icon. `putSkill` fills the first empty usable slot, and `point`
 * selects a filled usable slot under the touch. `init` must run before `draw`, because it loads
 * the images and the cursor.
 */
package velnerel.game.HeroTactics2;

import android.graphics.Bitmap;

import velnerel.lib.Ctrl;
import velnerel.lib.Graphics;
import velnerel.lib.MMR;
import velnerel.lib.POS;
import velnerel.lib.RECT;

public class CtrlSkillList extends Ctrl 
{
	/**
	 * This `rt` hides the inherited `rt`, so `setRect`, `draw` and `point` all use this one.
	 */
	RECT rt;
	Skill[] skill;
	Bitmap imgBox, imgLock;
	int skillNum, select;

	int[] skillIdx;
	MMR cursor;
	
	
	CtrlSkillList() {
		skill = new Skill[7];
		skillIdx = new int[7];
		rt = new RECT();
	}
	
	void init() {
		imgBox = Graphics.loadImg("img/ui/ui0.png");
		imgLock = Graphics.loadImg("img/ui/lock.png");
		cursor = new MMR("csr/0");
		cursor.setLoop(true);
		
		skillNum = 2;
		
		isLock = false;
		select = 0;
		
		for (int i = 0; i < 7; ++i) {
			skillIdx[i] = -1;
			skill[i] = null;
		}
	}
	
	void reset() {
		for (int i = 0; i < 7; ++i) {
			if (skill[i] != null) {
				skillIdx[i] = -1;
				skill[i] = null;
			}
		}
	}
	
	void setRect(int x, int y, int w, int h) {
		rt.x = x; rt.w = w;
		rt.y = y; rt.h = h;
	}
	
	/**
	 * A negative index returns the currently selected slot.
	 */
	Skill getSkill(int index) {
		if (index >= 0) return skill[index];
		else return skill[select];
	}
	
	/**
	 * Returns the slot used, or -1 when every usable slot is full.
	 */
	int putSkill(Skill sk) {
		
		for (int i = 0; i < skillNum; ++i) {
			if(skill[i] == null) {
				skill[i] = sk;
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Lays out five rows by two columns; for idx 7 that is column 1 and row 2, giving x = rt.x +
	 * rt.w/2 and y = rt.y + 2*rt.h/5.
	 */
	POS getPos(int idx) {
		POS p = new POS();
		p.x =  rt.x + (idx / 5 * rt.w) / 2;
		p.y =  rt.y + (idx % 5 * rt.h) / 5;
		
		return p;
	}
	
	void draw(Graphics g, int[] has) {
		int x, y;
		
		for (int i =0; i < 7; ++i) {
			x = rt.x;
			// Slots split the height into sevenths by integer division, so a height of 490 places
			// a slot every 70 pixels.
			y = rt.y + rt.h * i / 7;
			
			if (i < skillNum) {
				g.drawImage(imgBox, x - 1, y - 1);
				if(skill[i] != null) skill[i].drawIcon(g, x, y, has);
				
				if(isFocus && i == select ) {
					cursor.draw(g, x + 42, y + 34);
				}
			
			}else {
				g.drawImage(imgLock, x, y);
			}
		}
	}
	
	@Override
	public int point(int type, int x, int y)
	{
		int ry;
		
		for (int i = 0; i < 7; ++i) {
			int rx = rt.x;
			ry = rt.y + rt.h * i / 7;
			
			// Each slot's hit area is 88 by 68 pixels from its top-left corner.
			if(x >= rx && x < rx + 88
			&& y >= ry && y < ry + 68) {
				if(i < skillNum) {
					if(skill[i] != null) {
						isFocus = true;
						select = i;
						// A release reports SELECT, any other touch only moves the cursor, and
						// locked or empty slots return 0.
						if (type == def.RELEASE) {
							notifyEvent = def.SELECT;
						}
						else notifyEvent = def.MOVECURSOR;
						return notifyEvent;
					}
				}
			}
		}
		
		return 0;
	}
	
}
