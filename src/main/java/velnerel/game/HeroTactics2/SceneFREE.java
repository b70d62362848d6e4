/*
 * Shows three full-screen pages in turn: each touch release sets nextShot, and the next draw
 * consumes it to advance nShot up to 2. On the last page touches also reach a two-button menu, and
 * a selection is acted on when the flag is consumed: the left button returns to the logo scene,
 * the right sends handler message 3 carrying FREE_PID.
 */
package velnerel.game.HeroTactics2;

import android.graphics.Bitmap;
import android.os.Message;

import velnerel.lib.CtrlButton;
import velnerel.lib.CtrlList;
import velnerel.lib.Graphics;
import velnerel.lib.Scene;

public class SceneFREE extends Scene{
	
	public static String FREE_PID = "YOUR_PRODUCT_ID";
	
	Bitmap imgBg[]=new Bitmap[3];
	CtrlList menu;
	boolean nextShot=false;
	
	SceneFREE(){
		m.drawLoadImage();
		for(int i=0;i<3;i++)
			imgBg[i]=Graphics.loadImg("img/f"+i+".png");
		menu=new CtrlList(def.ID_MAINMENU, 0,0,MainView.W,MainView.H, 1, 2);
		for(int i=0;i<2;i++){
			CtrlButton cb=menu.getButton(i);
			if(i==0){
				cb.rt.x=MainView.hW-320;
				cb.rt.y=124;
				cb.rt.w=317;
				cb.rt.h=137;
			}else{
				cb.rt.x=MainView.hW;
				cb.rt.y=124;
				cb.rt.w=317;
				cb.rt.h=137;
			}
		}	
		nShot=0;
		nextShot=false;
	}

	public void draw(Graphics g, int tickTime) {
		g.drawImage(imgBg[nShot], 0, 0);
		if(nextShot){
			if(nShot<2) nShot++;
			else if(menu.getEvent()==def.SELECT){
				if(menu.select==0){
					m.nextScene(LOGO);
				}else{
					m.mHandler.sendMessage(Message.obtain(m.mHandler, 3, FREE_PID));
				}
			}
			
			nextShot=false;
		}
		
	}
	public void key(int event, int keycode) {
		if(event==1&&(nShot&0xF00)==0x100){
			nShot=0x200;
		}
		
	}

	public void point(int event, int x, int y) {
		if(event==def.RELEASE){
			nextShot=true;
		}
		if(nShot==2)
			menu.point(event, x, y);
	}

	public void changeShot(int cShot) {
		if(cShot>=0)
			nShot=cShot;
		
	}
	
}
