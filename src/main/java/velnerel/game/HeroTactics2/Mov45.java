/*
 * Runs the startup sequence as a small state machine on nScene, advancing at most one step per
 * draw call. Scene 0 plays the intro for 100 frames, scene 4 shows a still image on a timer and
 * loads user data, and scene 5 hands over to the title scene. Scenes 1 to 3 (a waving logo and
 * expanding fuzzy rings) start only when changeShot sets nScene. tmStart is shared by the timed
 * scenes, and each step that enters one resets it.
 */
package velnerel.game.HeroTactics2;

import android.graphics.Bitmap;

import velnerel.lib.Graphics;
import velnerel.lib.MS_RMS;
import velnerel.lib.MathEx;
import velnerel.lib.Scene;
import velnerel.lib.Sound;
import velnerel.lib.Wipi_Ranking;

public class Mov45 extends Scene{
	long _lt;
	long tmStart;
	Bitmap[] img=new Bitmap[3];
	/**
	 * Indexed modulo 9 in scene 1; with values between -63 and 63, the row offset (value*y)>>8
	 * stays within 11 px, e.g. 63*47>>8 = 11 on the last row.
	 */
	final byte sin[]={0,41,63,55,21,-21,-55,-63,-41};
	int nScene;
	int nAniTicker;
	int cx;
	int cy;
	IntroVelnerel intro;
	
	Wipi_Ranking rank;
	
	public Mov45(){
		m.cSequence=LOGO;
		img[0]= Graphics.loadImg("img/logo.png");
		img[1]= Graphics.loadImg("img/45wap.png");
		img[2]= Graphics.loadImg("img/allgr.png");
		nScene=0;
		nAniTicker=0;
		cx=MainView.W/2;
		cy=MainView.H/2-73;
		intro=new IntroVelnerel();
		intro.reset();
	}
	public void draw(Graphics g, int tickTime) {
		MS_RMS rms=new MS_RMS();
		
		switch(nScene){
		case -1:
			g.clearScreen(0xFFFFFF);
			break;
		case 0:
			g.clearScreen(0xFFFFFF);
			if(nAniTicker==0){
				Sound.play(14);
				g.clearScreen(0xFFFFFF);
				g.setColor(0x000000);
			}
			
			nAniTicker++;
			intro.paint(g);
			
			if(nAniTicker>100){
				 nScene=4;
				 // The 2200 ms offset adds to scene 4's own 2000 ms check, which measures from
				 // this tmStart, so scene 4 holds about 4.2 s.
				 tmStart=System.currentTimeMillis()+2200;
			}
			break;
		case 1:
			g.clearScreen(0xFFFFFF);
			
			g.drawImage(img[0], MainView.hW-(img[0].getWidth()>>1), MainView.hH-44);
			
			g.setColor(0xFFFFFF);
			// Blanks the 48 rows under the logo so the one-line clipped redraws below replace
			// them.
			g.fillRect(MainView.hW-60, MainView.hH, 120, 48);
			
			int ticker=Math.abs((int)System.currentTimeMillis());
			
			// redraw the logo one line at a time with a horizontal wave offset
			for(int y=0;y<48;y++){
				g.setClip(0, MainView.hH+y, MainView.W, 1);
				g.drawImage(img[0], MainView.hW-(img[0].getWidth()>>1)+(((sin[(ticker+y)%9])*y)>>8), MainView.hH-44);
				
			}
			
			if(tmStart<System.currentTimeMillis()){
				nScene=4;
				tmStart=System.currentTimeMillis();
			}
			break;
		case 2:{
			tmStart=System.currentTimeMillis();
			Sound.play(15);
			g.drawImage(img[1], MainView.W/2-(img[1].getWidth()>>1), MainView.H/2-(img[1].getHeight()>>1)+50);
			
			nScene++;
		}
			break;
			
		case 3:{
			g.clearScreen(0xFFFFFF);
			
			g.drawImage(img[1], MainView.W/2-(img[1].getWidth()>>1), MainView.H/2-(img[1].getHeight()>>1)+50);
			
			
			long elapsed=System.currentTimeMillis()-tmStart;
			
			// Radius grows one unit per 10 ms; at 3500 ms radius is 350, so the outer ring reaches
			// 15*350/10 = 525.
			int radius=(int)elapsed/10;
			
			// Five touching bands, each a tenth of the radius wide: at radius 100 they span 100 to
			// 110, 110 to 120, up to 140 to 150.
			for(int i=0;i<5;i++){
								
				this.drawFuzzyCircle(g, (i+10)*radius/10, (i+11)*radius/10);
			}
			
			if(elapsed>3500){
				nScene++;
				tmStart=System.currentTimeMillis();
			}
		}
			break;	
			
		case 4:{
			g.clearScreen( 0xFFFFFF);  
			
			g.drawImage(img[2], MainView.W/2-(img[2].getWidth()>>1), MainView.H/2-(img[2].getHeight()>>1));
			
			if(System.currentTimeMillis()-tmStart>2000) {
				// User data is loaded either here or in point, not both, because point acts only
				// while nScene is below 4.
				m.loadUserData();
				nScene++;
			}
			
		}
			break;
		case 5:
			m.nextScene(TITLE);
			return;
			
		}
		g.resetClip();
	}
	/**
	 * Draws a jagged ring round cx,cy by walking the circle in random angle steps and alternating
	 * each vertex between the two radii, starting with the outer one since length begins at
	 * innerRadius. Shifting by 10 treats MathEx.cos and sin as fixed point with 1024 as one.
	 */
	public void drawFuzzyCircle(Graphics g, int innerRadius, int outerRadius){
		int deg=0;
		int x1=0;
		int y1=0;
		int x2=0;
		int y2=0;
		int x0=0;
		int y0=0;
		int length=innerRadius;
		
		
		g.setColor(0x846EE4);
		
		while(deg<360){
			
		    if(length==innerRadius)
				length=outerRadius;
		    else
				length=innerRadius;
		    
		    x1=(MathEx.cos(deg)*length)>>10;
		    y1=(MathEx.sin(deg)*length)>>10;
			
		    // The first vertex has nothing to join yet, so it is kept in x0,y0 for the closing
		    // line.
		    if(deg>0) g.drawLine(cx+x2, cy+y2, cx+x1, cy+y1);
		    else{
				x0=x1;
				y0=y1;
		    }
			
		    deg+=MathEx.rand(15,45);
		   
			x2=x1;
			y2=y1;
		}			
		
		// close the outline from the first point to the last one
		g.drawLine(cx+x0, cy+y0, cx+x1, cy+y1);
	}
	public void changeShot(int cShot) {
		if(cShot>=0) nScene=cShot;
	}
	public void key(int event, int keycode) {
		
	}
	public void point(int event, int x, int y) {
		if(event==def.RELEASE&&nScene <4){
			m.loadUserData();
			nScene=5;
		}
		
	}
	
}
