/*
 * Shows a help panel: a four-entry menu first, then a title and body read from the "help" script,
 * with a two-button bar for paging. type holds the mode: -1 for the menu, otherwise the picked set
 * number. point feeds touches to the menu or the bar, setText loads the text, and draw turns a bar
 * selection into a page change on each frame. A release outside the panel goes from text back to
 * the menu, or from the menu closes the panel.
 */
package velnerel.lib;

import android.graphics.Bitmap;

import velnerel.game.HeroTactics2.MainView;

public class CtrlHelp extends Ctrl {
	CtrlTextBox ctb;
	Bitmap[] imgHelp = new Bitmap[2];
	Box box;
	Bitmap gr;
	
	CtrlList menu;
	CtrlList uBar;
	
	String[] textStr;
	
	LoadScript ls;
	
	int index = 0;
	int	textLen;
	int	select;
	int type;
	
	String titleStr;
	
	public CtrlHelp(){
		
		ID          = def.ID_HELP;
		rt.x     = MainView.hW-(400>>1);
		rt.y     = MainView.hH-(480>>1);
		rt.w       = 400;
		rt.h       = 480;
		
		type = -1;
		
		ls = new LoadScript("help");
		
		index = 0;
		
		box = new Box(0, rt.x, rt.y, rt.w, rt.h);
		
		imgHelp[1] = Graphics.loadImg("img/menu/s0.png");
		gr         = Graphics.loadImg("img/gr.png");
		
		menu = new CtrlList(0, rt.x+(rt.w>>1)-120, rt.y+14, 240, 162, 1, 4);
		for(int i = 0; i < 4; i++){
			CtrlButton cb = menu.getButton(i);
			cb.setBaseImage("img/menu/h" + i);
		}
		menu.alignButton();
		menu.isFocus = true;
		
		uBar = new CtrlList(0, rt.x+(rt.w>>1)-(376>>1), rt.y+19, 376, 40, 2, 1);
		for(int i = 0; i < 2; i++){
			CtrlButton cb = uBar.getButton(i);
			cb.setBaseImage("img/" + (2-i) + "a");
		}
		uBar.alignButton();
		uBar.isFocus = true;
		
	}
	
	/**
	 * Sets 0 and 1 map to script offsets 0 and 1, set 3 to the last offset, and set 2 pages
	 * through offsets 2..length-2; with ls.length 10, idx is clamped to 0..6. Only set 2 keeps
	 * paging images, except that back is cleared on the first page and forward on the last.
	 */
	void setText(int set, int idx){
		if(set < 2){
			ls.goOffset(set);
			index = 0;
			for(int i = 0; i < 2; i++){
				CtrlButton cb = uBar.getButton(i);
				cb.setBaseImage(null);
			}
		}else if(set == 3){
			ls.goOffset(ls.length-1);
			index = 0;
			for(int i = 0; i < 2; i++){
				CtrlButton cb = uBar.getButton(i);
				cb.setBaseImage(null);
			}
		}else if(set == 2){
			if(idx < 0)
				idx = 0;
			else if(idx > ls.length-4)
				idx = ls.length-4;
			ls.goOffset(2 + idx);
			index = idx;
			
			if(idx == 0){
				for(int i = 0; i < 2; i++){
					CtrlButton cb = uBar.getButton(i);
					if(i == 0){
						cb.setBaseImage(null);
					}else{ 
						cb.setBaseImage("img/" + (2-i) + "a");
					}
				}
			}else if(idx == ls.length-4){
				for(int i = 0; i < 2; i++){
					CtrlButton cb = uBar.getButton(i);
					if(i == 1){
						cb.setBaseImage(null);
					}else{
						cb.setBaseImage("img/" + (2-i) + "a");
					}
				}
			}else{
				for(int i = 0; i < 2; i++){
					CtrlButton cb = uBar.getButton(i);
					cb.setBaseImage("img/" + (2-i) + "a");
				}
			}
		}
		
		uBar.alignButton();
		
		// The title takes the first getVString after goOffset and the body takes the next one, so
		// these reads keep this order.
		titleStr = ls.getVString();
		
		// ctb is nulled on return to the menu, so it is rebuilt on the next open and reused while
		// paging.
		if(ctb != null){
			ctb.setString(ls.getVString());
		}else
			ctb = new CtrlTextBox(0, this.rt.x + 20, this.rt.y + 75, this.rt.w-40, this.rt.h-90, ls.getVString());
		
		ctb.isFocus = true;
		
		type = set;
	}

	public void draw(Graphics g) {
		// uBar.point only records the touch, and the page change happens here on the next frame:
		// button 0 steps back and button 1 steps forward.
		if(uBar.getEvent() == def.SELECT){
			if(uBar.select == 0)
				setText(type, --index);
			else
				setText(type, ++index);
		}
		
		box.draw(g);
		if(type < 0){
			menu.draw(g);
			g.drawImage(imgHelp[1], menu.getButton(menu.select).rt.x-34, menu.getButton(menu.select).rt.y-2+Timer.getFrameLoop(0, 2, 120));
			g.drawImage(imgHelp[1], menu.getButton(menu.select).rt.x+menu.getButton(menu.select).rt.w+3, menu.getButton(menu.select).rt.y-2+Timer.getFrameLoop(0, 2, 120));
			g.drawImage(gr, this.rt.x+(this.rt.w-gr.getWidth())/2, this.rt.y+195);
		}else{
			uBar.draw(g);
			ctb.draw(g);
			
			g.setColor(16776960);
			g.drawString(titleStr, rt.x+(rt.w>>1)-((int)Graphics.drawPaint.measureText(titleStr)>>1), rt.y+18);
		}
		
	}

	public int key(int eventType, int k) {
		
		
		return -1;
	}

	public int point(int eventType, int x, int y) {
		
		// The text box gets every touch first; if it takes one, the panel returns 2 and stops.
		if(ctb != null && ctb.point(eventType, x, y) != 0)
			return 2;
		
		if(x < this.rt.x || x >= this.rt.x + this.rt.w || y < this.rt.y || y >= this.rt.y + this.rt.h){
			if(eventType == def.RELEASE){
				if(type < 0)
					return m.ctrlKeyHandler(ID, def.CLOSE, 0);
				else{
					type = -1;
					ctb = null;
				}
			}
			
			return -1;
		}
		
		if(type >= 0){
			uBar.point(eventType, x, y);
			return 1;
		}else{
			menu.point(eventType, x, y);
			if(menu.getEvent() == def.SELECT){
				setText(menu.select, 0);
			}
		}
		
		return -1;
	}
	
	

}
