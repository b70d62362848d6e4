/*
 * Shows a full-screen page with two corner buttons and a strip of five images that the user swipes
 * between. point records press, drag and release inside rView and sets nDragging. draw runs once
 * per frame and advances that state: 1 follows the finger or an auto-scroll, 100 resolves a
 * release, 2 picks the nearest page, 3 eases onto it and 0 rests. Corner and bottom-band taps
 * close the control or post messages to MainView.mHandler.
 */
package velnerel.lib;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Message;

import velnerel.game.HeroTactics2.MainView;

public class Recommend extends Ctrl {

	static final String MOSAM2_PID = "0000071764/1";
	
	Paint paint = null;
	RectF rc = null;
	int nDragging = 0;

	Rect rView = new Rect();

	int nPageSize;
	int nPageMargin = 30;
	
	int[] partition;
	int nScrolling;
	/**
	 * Pixels moved per frame by both auto-scroll and docking.
	 */
	int MAX_VELOCITY = 50;
	int nDocking;
	int nPressedX;
	int nAutoScroll;
	int nScrolled;
	int nCurPage;
	int px;
	int py;
	
	/**
	 * Index 0 is the background, 1 to 5 are the pages, and 6 and 7 are the corner images.
	 */
	Bitmap[] img = new Bitmap[8];
	
	public Recommend() {
		ID = def.ID_AD;
		nCurPage = 0;
		// Rect.set takes right and bottom, so rView.right holds the width, 542 here, and serves as
		// the page stride, while rView.bottom holds the height.
		adjustViewRegion(MainView.hW - 253, 25, 256*2 + nPageMargin, 300);
		setPageSize(5);
		
		rc = new RectF();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(20);
		paint.setTextAlign(Paint.Align.CENTER);
		
		for(int i=0; i<8; i++) {
			img[i] = Graphics.loadImg("img/ms2/"+i+".png");
		}
		
		Sound.stop();
	}
	
	public void adjustViewRegion(int _x, int _y, int _w, int _h) {
		rView.set(_x, _y, _w, _h);
	}
	
	public void setPageSize(int nSize) {
		nPageSize = nSize;
		
		// partition[i] is page i's offset: 0, 542, 1084 and so on.
		partition = new int[nPageSize];
		
		for(int i=0; i<nPageSize; i++) {
			partition[i] = rView.right*i;
		}
	}
	
	boolean bNextPage = false;
	
	@Override
	public void draw(Graphics g) {
		
		int nMin = 65535;
		
		g.drawImageScale(img[0], 0, 0, Graphics.STATIC_SIZE_WIDTH, Graphics.STATIC_SIZE_HEIGHT);
		g.drawImage(img[6], 0.0F, 0.0F);
		g.drawImage(img[7], MainView.W-82, 0.0F);
		
		g.setClip(rView.left, rView.top, rView.right-20, rView.bottom);

		int bx = rView.right-nPageMargin;
		int by = rView.bottom;
		
		// a quick release after a long enough drag flips the page automatically
		if(nDragging == 100) {
			
			nScrolled += nScrolling;
			nDragging = 2;
			
			// A release within 200 ms of the press that moved more than 50 px starts a half-page
			// auto-scroll that continues in the drag direction.
			if(tPressed>System.currentTimeMillis() && Math.abs(nScrolling)>50) {
				nAutoScroll = rView.right/2;
				if(nScrolling>0) {
					// A rightward drag makes nAutoScroll negative. In case 1 a half page of 271
					// then adds 50 px per frame five times, commits 250 to nScrolled and moves on
					// to docking.
					nAutoScroll = -nAutoScroll;
				}
				nDragging = 1;
			}
			nScrolling = 0;
		}
		
		switch(nDragging) {
		case 0:
			for(int i=0; i<nPageSize; i++) {
				g.drawImageScale(img[i+1], rView.left + rView.right*i + nScrolled, rView.top, 512, 240);
			}
			break;
		case 1:
			for(int i=0; i<nPageSize; i++) {
				g.drawImageScale(img[i+1], rView.left + rView.right*i + nScrolled + nScrolling, rView.top, 512, 240);
			}
			if(nAutoScroll != 0) {
				if(Math.abs(nAutoScroll) <= MAX_VELOCITY) {
					nAutoScroll = 0;
					nDragging = 2;
					
					nScrolled += nScrolling;
				}
				else {
					if(nAutoScroll>0) {
						nAutoScroll -= MAX_VELOCITY;
						nScrolling -= MAX_VELOCITY;
					}
					else {
						nAutoScroll += MAX_VELOCITY;
						nScrolling += MAX_VELOCITY;
					}
				}
			}
			break;
		case 2:
			// snap to the nearest page
			for(int i=0; i<nPageSize; i++) {
				// The page whose offset is closest to -nScrolled wins; nDocking keeps the
				// remaining distance, which is then closed at a constant MAX_VELOCITY per frame.
				int nV = Math.abs(-nScrolled-partition[i]);

				if(Math.abs(nMin)>nV) {
					nMin = (nScrolled+partition[i]);
					nCurPage = i;
				}
			}
			// Example: nScrolled -400 is nearest to page 1, so nDocking is 142 and nScrolled
			// becomes -542; the strip is then drawn at offsets 92, 42 and 0 from there without a
			// jump.
			nDocking = nMin;
			nScrolled = -(nCurPage*rView.right); 
			nDragging = 3;
			break;
			
		}
		if(nDragging == 3) {
			if(Math.abs(nDocking) <= MAX_VELOCITY) {
				nDocking = 0;
				nDragging = 0;
			}
			else {
				if(nDocking>0) {
					nDocking -= MAX_VELOCITY;
				}
				else {
					nDocking += MAX_VELOCITY;
				}
			}
			
			for(int i=0; i<nPageSize; i++) {
				g.drawImageScale(img[i+1], rView.left + rView.right*i + nScrolled + nDocking, rView.top, 512, 240);
			}
		}
		g.resetClip();
		
	}	
	
	long tPressed;
	
	@Override
	public int point(int type, int px, int py) {
		
		// Releases in the top-right 75 px corner restart looped track 1 and hand CLOSE to the key
		// handler; this is checked before the view bounds.
		if(px>=MainView.W-75 && py<75 && type==def.RELEASE) {
			m.setXbutton(false);

			Sound.loop(1);

			return m.ctrlKeyHandler(ID, def.CLOSE, 0);
		}
		else if(px<=75 && py<75 && type==def.RELEASE) {
			MainView.mHandler.sendMessage(Message.obtain(MainView.mHandler, 2, null));

		}
		else if(px>=MainView.hW-300 && px<=MainView.hW+300 && py>MainView.H-130 && type==def.RELEASE) {
			MainView.mHandler.sendMessage(Message.obtain(MainView.mHandler, 3, MOSAM2_PID));
		}
		
		// Other events outside rView return 0; the test uses rView.right and rView.bottom as width
		// and height.
		if(px<rView.left || px>rView.left+rView.right || py<=rView.top || py>=rView.top+rView.bottom) {
			return 0;
		}
		
		switch(type) {
		case def.PRESS: 
			// Stores the deadline, press time plus 200 ms, that draw compares against on release.
			tPressed = System.currentTimeMillis()+200;
			
			nPressedX = px;
			break;
			
		case def.RELEASE:
			nDragging = 100;
			break; 
			
		case def.DRAG: 
			// Measured from the press point, so each DRAG replaces the offset rather than adding
			// to it.
			nScrolling = px - nPressedX;
			nDragging = 1;
			break;
			
		default:
			return 0;
		}
		return 1;
	}
	
}
