/*
 * Shows the options panel: a 2x2 list whose rows are sound volume and vibration, with select
 * holding the row. Touches go through the list, and a selection becomes a key(..., MC_KEY_SELECT)
 * call, so touches and keys share one path. Each change updates m.snd or m.isVib, refreshes the
 * icons with setIcon and saves with m.SaveOption.
 */
package velnerel.lib;

import android.graphics.Bitmap;

import velnerel.game.HeroTactics2.MainView;

public class CtrlOption extends Ctrl {
	
	boolean				inGame;
	int 				select;
	Bitmap[] 			img = new Bitmap[17];
	Box 				box;
	CtrlList 			cl;
	int					DSPshot;
	MMR		mmr;

	public CtrlOption(){
		this.rt.x = MainView.hW-165;
		this.rt.y = MainView.hH-169;
		this.rt.w = 340;
		this.rt.h = 346;
		ID      = def.ID_OPTION;
		
		DSPshot = 0;
		
		Sound.stop();
		
		select = 0;

		box = new Box(0, this.rt.x, this.rt.y, this.rt.w, this.rt.h);
		img[0] = Graphics.loadImg("img/option/0.png");
		img[1] = Graphics.loadImg("img/menu/s0.png");
		
		// The left column (even indices) gets the row labels img/option/1 and img/option/2;
		// setIcon sets the right column's icon.
		cl = new CtrlList(0, this.rt.x+50, this.rt.y+90, this.rt.w-140, this.rt.h-160, 2, 2);
		for(int i = 0; i < cl.getButtonNumber(); i++){
			CtrlButton cb = cl.getButton(i);
			if(i%2 == 0)
				cb.setBaseImage("img/option/" + ((i>>1)+1));
		}
		setIcon();
	}
	
	void setIcon(){
		for(int i = 0; i < cl.getButtonNumber(); i++){
			CtrlButton cb = cl.getButton(i);
			// The volume icon file is volume+11, except that volume 0 uses 10 instead of 11;
			// volume 3 gives img/option/14.
			if(i == 1)			cb.setBaseImage("img/option/" + (m.snd.getVolume() + 11==11 ? 10 : m.snd.getVolume() + 11));
		}
		cl.alignButton();
	}
	
	public int point(int event, int x, int y){
		// Outside the panel counts as a CLEAR key, which key only honours for eventType 1.
		if(x < this.rt.x || x >= this.rt.x + this.rt.w || y < this.rt.y || y >= this.rt.y+ this.rt.h)
			return key(event, def.MC_KEY_CLEAR);
		
		cl.point(event, x, y);

		if(cl.getEvent() == def.SELECT)
			key(event, def.MC_KEY_SELECT);
		
		// Maps the list index to a row: indices 2 and 3 are row 1.
		select = cl.select/2;
		
		return -1;
	}

	public int key(int eventType, int k) {		
		
		if(eventType != 1)
			return -1;
		
		if(DSPshot == 0){			
			switch(k){
			case def.MC_KEY_LEFT:
				if(select == 0){
					m.snd.setVolume(m.snd.getVolume()-1);
					Sound.play(1);
				}else if(select == 1){
					m.isVib = !m.isVib;
					if(m.isVib) Sound.vib(100);
				}
				setIcon();
				m.SaveOption();
				break;
				
			case def.MC_KEY_RIGHT:
			case def.MC_KEY_SELECT:
				if(select == 0){
					// SELECT at full volume wraps to 0; RIGHT only steps up.
					if(k == def.MC_KEY_SELECT && m.snd.getVolume() == Sound.MAX_VOLUME)
						m.snd.setVolume(0);

					else
						m.snd.setVolume(m.snd.getVolume()+1);
					Sound.play(6);
				}else if(select == 1 && k == def.MC_KEY_SELECT){
					m.popup(52);
				}
				setIcon();
				m.SaveOption();                
				break;
				
			case def.MC_KEY_DOWN:
				// Forward and backward both cycle select through the two rows.
				select = ++select%2;
				break;
				
			case def.MC_KEY_UP:
				if(--select < 0)
					select = 1;
				break;
				
			case def.MC_KEY_CLEAR: 
				return m.ctrlKeyHandler(ID, def.CLOSE, 0);
			}
		}else{
			if(DSPshot == 1 || DSPshot == 2){
				if(k == def.MC_KEY_CLEAR)
					DSPshot = 0;
				else if(k == def.MC_KEY_SELECT && DSPshot == 2)
					m.popup(24);
			}
			return -1;
		}
		
		return 1;
	}

	public void draw(Graphics g) {
		box.draw(g);
		g.drawImage(img[0], this.rt.x+(this.rt.w>>1)-(img[0].getWidth()>>1), this.rt.y+9);
		
		if(DSPshot == 0){
			cl.draw(g);
			// select<<1 is the left button of the selected row, where the two markers are drawn.
			CtrlButton cb = cl.getButton(select<<1);
			g.drawImage(img[1], cb.rt.x-16, cb.rt.y-1+Timer.getFrameLoop(0, 2, 60));
			g.drawImage(img[1], cb.rt.x-16+(this.rt.w-101), cb.rt.y-1+Timer.getFrameLoop(0, 2, 60));
		}
	}

	
}
