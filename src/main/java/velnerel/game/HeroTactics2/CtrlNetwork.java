/*
 * Runs a screen for sending stones to, or receiving stones from, the network service, driven by a
 * state code in `shot` that `draw` advances once per frame. State 1 shows a form with two number
 * boxes and a send button. States 2 to 4 start the send, poll `rank.fState` until it is done, then
 * apply the result; states 10 to 12 do the same for receiving. State 0 is idle: `point` and `key`
 * then return 0, and nothing in this class moves `shot` to 2 or 10.
 */
package velnerel.game.HeroTactics2;

import android.graphics.Bitmap;
import android.view.inputmethod.InputMethodManager;

import velnerel.lib.Box;
import velnerel.lib.Ctrl;
import velnerel.lib.CtrlEditNum;
import velnerel.lib.CtrlList;
import velnerel.lib.Graphics;
import velnerel.lib.Timer;
import velnerel.lib.Wipi_Ranking;

public class CtrlNetwork extends Ctrl {
	Bitmap[] img;
	CtrlList menu;
	/**
	 * `shot` is the state code: 0 idle, 1 entry form, 2 to 4 sending, 10 to 12 receiving.
	 */
	int select, shot;
	String str;
	boolean isEdit;
	Box box;
	CtrlEditNum[] ce;
	Wipi_Ranking rank;
	/**
	 * `maxSend` is recomputed on every state-1 frame and caps the amount typed into `ce[1]`.
	 */
	int maxSend, caret;
		
	InputMethodManager imm;
	
	/**
	 * Only the send path creates `box`, `ce` and the images, so states 1 to 4 need an instance
	 * built with `isReceive` false.
	 */
	CtrlNetwork(boolean isReceive) {
		img = new Bitmap[4];
		ID = def.ID_NETWORK;
		
		rt.x = MainView.hW - 170;
		rt.y = MainView.hH - 190;
		rt.w = 340;
		rt.h = 380;
		
		if(!isReceive){
			shot = 1;
			isEdit = true;
									
			img[0] = Graphics.loadImg("img/menu/s0.png");
			
			// Fills `img[1]` to `img[3]` from `n4` to `n6`; `img[0]` is the bobbing cursor.
			for (int i = 0; i < 3; i++) {
				img[i+1] = Graphics.loadImg("img/menu/n" + (i+4) + ".png");
			}

			box = new Box(0, rt.x, rt.y, rt.w, rt.h);
			ce = new CtrlEditNum[2];
			// The strings of `ce[0]` and `ce[1]` become the two arguments to `rank.link`, and
			// `ce[1]` also holds the amount that is later deducted.
			ce[0] = new CtrlEditNum(rt.x + 50, rt.y + 120, 200);
			ce[1] = new CtrlEditNum(rt.x + 50, rt.y + 220, 200);
			ce[0].isFocus = true;
			
		}else{
			shot = 0;//wait
			m.popup(14);
		}
	}
	
	@Override
	public void draw(Graphics g){
		if(shot != 0){
			if(shot == 1){
				//draw background
				box.draw(g);
				// Holdings above 3000 can be sent, so 5000 stones gives a limit of 2000, and 2500
				// stones gives 0.
				maxSend = m.getVelnerel() - 3000;
				if (maxSend < 0) maxSend = 0;
				//draw the most that can be sent
				g.drawImage(img[1], rt.x + 24, rt.y +85);	

				String moneyText = "최대"+":"+maxSend;
				g.drawImage(img[2], rt.x + 24, rt.y +185);
				
				// Clamping on every frame keeps the shown amount within the current limit even if
				// holdings change.
				if (ce[1].getInt() > maxSend) {
					ce[1].setNumber(maxSend);
				}
				
				g.setColor(0xFFFFFFFF);
				
				g.drawString("가진 스톤이 3000이하일경우", rt.x + 15, rt.y + 10);
				g.drawString("스톤을 보내실수 없습니다.", rt.x + 15, rt.y + 36);
				g.drawString(moneyText, rt.x + 124, rt.y + 188);
				
				//draw
				g.drawImage(img[3], rt.x + rt.w/2 - 40, rt.y + rt.h - 80);
				ce[0].draw(g);
				ce[1].draw(g);
				
				// The cursor sits beside the focused box, or under the send button when neither
				// box has focus.
				if (ce[0].isFocus) {
					g.drawImage(img[0], rt.x + 14, ce[0].rt.y - Timer.getFrameLoop(0,2,120));
				}else if (ce[1].isFocus) {
					g.drawImage(img[0], rt.x + 14, ce[1].rt.y - Timer.getFrameLoop(0,2,120));
				}else{
					g.drawImage(img[0], rt.x + 88, (rt.y + rt.h -80) + Timer.getFrameLoop(0,2,120));
				}
				
				//send network
			}else if(shot == 2){
				rank = new Wipi_Ranking();
				rank.link(ce[0].getString(), ce[1].getString());
				rank.doNetwork();	
				// Advancing here means the request starts once, and polling begins on the next
				// frame.
				shot++;
			}else if(shot == 3){
				// An `fState` of -1 reports failure with popup 22, 4 means finished, and any other
				// value keeps polling on later frames.
				switch(rank.fState){
				case -1: m.popup(22); shot = 0; break;
				case 4: shot++; break;					
				}
			}else if(shot == 4){
				rank.disconnect();
				shot = 0;
						
				// A non-negative `nRank` counts as a successful send, so the amount is deducted
				// and saved before the confirmation popup.
				if(rank.RankList[0].nRank >= 0){					
					m.addVelnerel(-ce[1].getInt());
					m.saveUserData();
					m.popup(17);
				}else{
					m.popup(20);
				}
			
				//receive
			}else if(shot == 10){
				rank = new Wipi_Ranking();
				rank.link("0", "0");
				rank.doNetwork();
				shot++;
			}else if(shot == 11){
				switch(rank.fState){
				case -1: m.popup(22); shot = 0; break;
				case 4: shot++; break;					
				}
			}else if(shot == 12){
				rank.disconnect();
				shot = 0;
							
				// A positive `nScore` is the amount received; it is credited, saved and shown
				// through `popupVal[0]`.
				if(rank.RankList[0].nScore > 0){
					m.popupVal[0] = rank.RankList[0].nScore+"";
					
					m.addVelnerel(rank.RankList[0].nScore);
					m.saveUserData();
					
					m.popup(19);
				}else{
					m.popup(18);
				}
				shot = 0;
			}
			
		}
	}
	
	@Override
	public int point(int type, int px, int py){
		// In any active state input is consumed with -1; only the release in state 1 does
		// anything.
		if(shot != 0){
			if(type == def.RELEASE){
				if(shot == 1){
					//send
					//editbox
					if(!ce[0].isFocus && !ce[1].isFocus ){
						// With no box focused, a release on the button area asks for confirmation,
						// and a release outside the panel is handled as a clear key.
						if(px >= rt.x && px < rt.x + rt.w && py >= rt.y && py < rt.y + rt.h){
							if(px >= rt.x + rt.w/2 - 30 && py > (rt.y + rt.h -80) &&
								px <= rt.x + rt.w/2 + 30 && py < (rt.y + rt.h -10)){
								
								//input limit
								if(ce[0].getInt() > 0 && ce[1].getInt() > 0){
									
									ce[1].setNumber(ce[1].getInt());
									
									//amount to send
									m.popupVal[0] = ce[1].getString();
									m.popup(13);									
								}else{
									m.popup(21);
								}
							}
						}else{
							return key(type, def.MC_KEY_CLEAR);
						}
					}
					
					
					// Each release re-runs both boxes' hit tests, so tapping elsewhere drops focus
					// from both.
					ce[0].isFocus = ce[0].point(type, px, py) != 0;
					ce[1].isFocus = ce[1].point(type, px, py) != 0;
					
					if(ce[1].getInt() > maxSend){
						ce[1].setNumber(maxSend);
					}
				}
				
			}
			return -1;
		}
		return 0;
		
	}
	
	@Override
	public int key(int type, int kc){		
		if(shot != 0){
			if(type == 1){
				if(shot == 1){
					
					// When a box gives up focus, DOWN from the first box focuses the second and UP
					// from the second focuses the first.
					if(ce[0].isFocus){
												
						ce[0].key(type, kc);
						
						if(!ce[0].isFocus){
							if(kc == def.MC_KEY_CLEAR)  shot = 1;
							else if(kc == def.MC_KEY_DOWN) ce[1].isFocus = true;
						}
					}else if(ce[1].isFocus){
						
						ce[1].key(type, kc);
						
						if(!ce[1].isFocus){
							if(kc == def.MC_KEY_CLEAR)  shot = 1;
							else if(kc == def.MC_KEY_UP) ce[0].isFocus = true;
						}
					}else{						
						if(kc == def.MC_KEY_SELECT){
							
							//input limit							
							if (ce[0].strNum[0]  != 0 && ce[1].strNum[0] != 0 && ce[1].getInt() > 0) {
								ce[1].setNumber(ce[1].getInt());
								
								//amount to send
								m.popupVal[0] = ce[1].getInt()+"";
								m.popup(13);
							} else{
								m.popup(21);
							}
								
						}else if(kc == def.MC_KEY_UP){
							ce[1].isFocus = true;

						}else if(kc == def.MC_KEY_DOWN){
							ce[0].isFocus = true;
						
						}else if(kc == def.MC_KEY_CLEAR){
							// CLEAR with no box focused closes the screen through the main key
							// handler.
							return m.ctrlKeyHandler(ID, def.CLOSE, 0);
						}
						
					}
				}
			}
			return -1;
		}
		return 0;
	}
	
}
