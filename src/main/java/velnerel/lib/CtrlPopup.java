/*
 * Shows a modal message box whose text has "%1".."%3" filled from m.popupVal and is wrapped to 310
 * wide, which sets the box height. type picks the buttons: 0 gives one button; 1 and 2 give two
 * buttons, with type 2 showing img/5 first and preselecting the second; 3 gives a progress bar and
 * no buttons. The answer goes to m.ctrlKeyHandler with ID, index and the chosen button, so index
 * tells the receiver which popup closed.
 */
package velnerel.lib;

import velnerel.game.HeroTactics2.MainView;

public class CtrlPopup extends Ctrl {
	
	public Box				box;
	public CtrlList		menu;	//select button
	
	/**
	 * -1 for text popups; otherwise the "popup" script offset the popup was built from.
	 */
	int				index;
	String[]        textStr; //paint text
	int			    select;
	int             type; // 0 == one button; 1, 2 == two buttons; 3 == timer;
	
	public CtrlPopup(String str, int type, int height){
		this.index = -1;
		this.ID     = def.ID_POPUP;
		
		this.type = type;
		
		// Only the first "%1".."%3" of each is replaced.
		for(int i = 1; i < 4; i++) {   //string replace "%#" => replaceStr
			int pos = str.indexOf("%" + i);
			if(pos >= 0){
				str = str.substring(0, pos)
				+ m.popupVal[i - 1] + str.substring(pos+2, str.length());
			}
		}
		
		textStr = Graphics.getMultiString(str, 310);
		
		this.rt.x     = MainView.hW - (380>>1); //screen center
		// Each line takes 28 pixels, plus 100 for margins and buttons: 3 lines give height 184 and
		// y = hH-50-42, since * binds before >>.
		this.rt.y     = MainView.hH -50 - (textStr.length * 28>>1); //screen center
		this.rt.w       = 380;
		this.rt.h       = textStr.length * 28 + 100;
		box = new Box(0, this.rt.x, this.rt.y, this.rt.w, this.rt.h);
		
		if(type == 1 || type == 2){
			menu = new CtrlList(0, this.box.rt.x+30, this.box.rt.y+this.box.rt.h-76, this.box.rt.w-60, 64, 2, 1);
			for(int i = 0; i < 2; i++){
				CtrlButton cb = menu.getButton(i);
				cb.setBaseImage(i == 0 && type == 2 ? "img/5" : "img/" + (i+3));
				cb.setFocusImage(i == 0 && type == 2 ? "img/5a" : "img/" + (i+3) + "a");
			}
			menu.alignButton();
			if(type == 2)
				menu.setSelect(1);
		}else if(type == 0){
			// The single button sits near the box's right edge, 16 pixels in.
			menu = new CtrlList(0, this.box.rt.x+box.rt.w-120-16, this.box.rt.y+this.box.rt.h-76, 120, 64, 1, 1);
			for(int i = 0; i < 1; i++){
				CtrlButton cb = menu.getButton(i);
				cb.setBaseImage("img/" + (i+3));
				cb.setFocusImage("img/" + (i+3) + "a");
			}
			menu.alignButton();
		}
	}
	
	public CtrlPopup(int idx){
		this.index = idx;
		this.ID     = def.ID_POPUP;
		
		LoadScript ls  = new LoadScript("popup");
		ls.goOffset(idx);
        // The entry is read as a type byte followed by the text, so these reads keep their order.
        type = ls.getByte1();

		String str = ls.getVString();
		
		// Unlike the other constructor, which replaces only the first occurrence, this loop
		// replaces every occurrence. A popupVal entry that itself contains "%i" would never finish.
		for(int i = 1; i < 4; i++) {   //string replace "%#" => replaceStr
			int pos;
		    while(true){
		    	pos = str.indexOf("%" + i);
			    if(pos < 0) break;
			    if(pos >= 0){
				    str = str.substring(0, pos)
					        + m.popupVal[i - 1] + str.substring(pos+2, str.length());


			    }
		    }
		}

		// Only this constructor sets the font size before wrapping; the other constructor wraps
		// with whatever size is current.
		Graphics.setFontSize(20);
		
		textStr = Graphics.getMultiString(str, 310);		
		
		this.rt.x     = MainView.hW - (380>>1); //screen center
		this.rt.y     = MainView.hH -50 - (textStr.length * 28>>1); //screen center
		this.rt.w       = 380;
		this.rt.h       = textStr.length * 28 + 100;
		box = new Box(0, this.rt.x, this.rt.y, this.rt.w, this.rt.h);
			
		if(type == 1 || type == 2){
			menu = new CtrlList(0, this.box.rt.x+30, this.box.rt.y+this.box.rt.h-76, this.box.rt.w-60, 64, 2, 1);
			for(int i = 0; i < 2; i++){
				CtrlButton cb = menu.getButton(i);
				cb.setBaseImage(i == 0 && type == 2 ? "img/5" : "img/" + (i+3));
				cb.setFocusImage(i == 0 && type == 2 ? "img/5a" : "img/" + (i+3) + "a");
			}
			menu.alignButton();
			if(type == 2)
				menu.setSelect(1);
		}else if(type == 0){
			menu = new CtrlList(0, this.box.rt.x+box.rt.w-120-16, this.box.rt.y+this.box.rt.h-76, 120, 64, 1, 1);
			for(int i = 0; i < 1; i++){
				CtrlButton cb = menu.getButton(i);
				cb.setBaseImage("img/" + (i+3));
				cb.setFocusImage("img/" + (i+3) + "a");
			}
			menu.alignButton();	
		}
	}
	
	public void draw(Graphics g){
		box.draw(g);
		g.setColor(-1);
		g.setColor(-1);
		if(type == 3){
			String s = "";
			// The bar grows from 1 to 21 '>' marks over the timer period.
			for(int i = 0; i < Timer.getFrame(1,21,60); i++){
				s+= '>';
			}
			g.drawString(s, MainView.hW-164, box.rt.y+box.rt.h-60);
		}else{
			menu.draw(g);	
		}
		// Lines start 22 pixels below the box top, 28 pixels apart, at a fixed x.
		for(int i = 0; i < textStr.length; i++)
			g.drawString(textStr[i], MainView.hW-164, box.rt.y+ (i*28) +22);
		
	}
	
	public int point(int event, int x, int y){
		// A timer popup takes no touches and returns -1.
		if(type != 3){
			if(x > this.rt.x && x < this.rt.x + this.rt.w && y > this.rt.y && y < this.rt.y + this.rt.h){
				menu.point(event, x, y);
				if(menu.getEvent() == def.SELECT)
					return m.ctrlKeyHandler(ID, index, menu.select);
			}else if(event == def.RELEASE){
				// A release outside answers 0 for a one-button popup and 1 otherwise, the same as
				// tapping the second button.
				return type == 0 ? m.ctrlKeyHandler(ID, index, 0) : m.ctrlKeyHandler(ID, index, 1);
			}
			// 4 marks the touch as taken by the popup.
			return 4;
		}
		return -1;
	}

	public int key(int eventType, int k) {
		return -1;
	}

}
