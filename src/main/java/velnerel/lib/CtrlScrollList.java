/*
 * Shows a grid of buttons in a clipped viewport that scrolls along one axis, with a CtrlScrollBar
 * just past the right or bottom edge. The bar's touch rect is the viewport: draw reads the bar's
 * offset to move the list origin and every button, and point hands each touch to the bar before
 * hit-testing buttons. Touch and key input move the selection, numbered row-major as
 * nW*row+column, and report it to m as a cursor move, a select or a close.
 */
package velnerel.lib;

public class CtrlScrollList extends CtrlList {
	POS lastPoint=new POS();
	int scrollDraw;

	public RECT drawRt;


	CtrlScrollBar scrollBar;

	public CtrlScrollList(int id, int x, int y, int w, int h, int nx, int ny,
            int type){


		this.ID=id;
		rt.x=x;
		rt.y=y;
		rt.w=w;
		rt.h=h;

		isFocus=true;
		isLock=false;
		scrollDraw=0;

		lastPoint.x=-1;
		lastPoint.y=-1;
		if(type==def.V) {
			// Track, view and content lengths all start at the list's own length, so the thumb
			// fills the whole track until those lengths are changed.
			scrollBar=new CtrlScrollBar(rt.w+rt.x,rt.y,rt.h,rt.h,rt.h,type);
		}
		else {
			scrollBar=new CtrlScrollBar(rt.x,rt.h+rt.y,rt.w,rt.w,rt.w,type);
		}
		// This is the bar's touch RECT object itself, not a copy, so later setTouchArea calls move
		// the viewport seen here too.
		drawRt=scrollBar.touchRect;
		setButtonList(nx, ny);
	}

	@Override
    public void draw(Graphics g) {

		g.setClip(scrollBar.touchRect);
		if(scrollBar.VH==def.V) {

			int shift=rt.y;
			// The list origin follows the scroll offset. shift is how far the origin moved this
			// frame, and each button is shifted by that amount, so every button keeps its place
			// relative to the list.
			rt.y=drawRt.y + scrollBar.getFocus();
			// Example: old origin 100 and offset -10 give a new origin of 90 and a shift of 10, so
			// each button moves up 10.
			shift-=rt.y;

			for (int iy = 0; iy < nH; iy++) {
				for (int ix = 0; ix < nW; ix++) {

					button[iy][ix].rt.y-=shift;
					button[iy][ix].draw(g);
				}
			}
		}
		else{

			int shift=rt.x;
			rt.x=drawRt.x + scrollBar.getFocus();
			shift-=rt.x;

			for (int iy = 0; iy < nH; iy++) {
				for (int ix = 0; ix < nW; ix++) {

					button[iy][ix].rt.x-=shift;
					button[iy][ix].draw(g);
				}
			}
		}

		if(isFocus){ RECT rt=getButton(select).rt;
			if(cursor!=null)cursor.draw(g, rt.x+(rt.w>>1), rt.y+(rt.h>>1));
		}
		g.resetClip();

		scrollBar.draw(g);
	
    }
	
	
	// type 0: press, 1: release, 2: drag
	@Override
	public int point(int type,int px,int py){
		if(!isLock){
			// Every event reaches the bar first, whatever it hits, so dragging keeps scrolling
			// even over a button; the bar's return value is ignored.
			scrollBar.point(type, px, py);

			if(scrollBar.touchRect.isBound(px, py)){
				for (int iy = 0; iy < nH; iy++) {
					for (int ix = 0; ix < nW; ix++) {
						// Edges count as inside, so on a shared edge the first button in row-major
						// order wins.
						if (px >= button[iy][ix].rt.x && px <= button[iy][ix].rt.x + button[iy][ix].rt.w
								&& py >= button[iy][ix].rt.y && py <= button[iy][ix].rt.y + button[iy][ix].rt.h) {
							isFocus=true;
							if(type==def.PRESS||type==def.DRAG){// press or drag
								button[select/nW][select%nW].isFocus=false;
								select=nW*iy+ix;
								button[select/nW][select%nW].isFocus=true;

								lastEvent=type;
								notifyEvent=def.MOVECURSOR;
								return m.ctrlKeyHandler(ID, def.MOVECURSOR, select);
							}
							else if(type==def.RELEASE){// release
								if(select==nW*iy+ix){
									isSel=true;
									lastEvent=type;
									notifyEvent=def.SELECT;
									return m.ctrlKeyHandler(ID, def.SELECT, select);
								}
								else{
									button[select/nW][select%nW].isFocus=false;
									select=nW*iy+ix;
									button[select/nW][select%nW].isFocus=true;

									lastEvent=type;
									notifyEvent=def.MOVECURSOR;
									return m.ctrlKeyHandler(ID, def.MOVECURSOR, select);
								}
								
							}
						}
					}
				}
			}
		}
		return 0;
		
	}
	void setSelectAlign(){

		CtrlButton cb=button[select/nW][select%nW];
		// Only the vertical axis is aligned: a button above the viewport top at 100, say at 80,
		// raises rt.y by 20; one below moves rt.y up until its bottom meets the viewport bottom.
		if(cb.rt.y<scrollBar.touchRect.y)
		rt.y-=cb.rt.y-scrollBar.touchRect.y;
		else if(cb.rt.y+cb.rt.h>scrollBar.touchRect.y+scrollBar.touchRect.h){
			rt.y-=cb.rt.y+cb.rt.h-(scrollBar.touchRect.y+scrollBar.touchRect.h);
		}
		alignButton();
	}

	@Override
	public int key(int type,int kc){
		if(!isLock){
			if(type==1){
				switch(kc){
				case def.MC_KEY_SELECT:
					lastEvent=type;
					notifyEvent=def.SELECT;
					return m.ctrlKeyHandler(ID, def.SELECT, select);
				case def.MC_KEY_LEFT:
					button[select/nW][select%nW].isFocus=false;
					select--;
					if(select<0)select=nW*nH-1;
					notifyEvent=def.MOVECURSOR;
					setSelectAlign();
					scrollDraw=10;
					break;
				case def.MC_KEY_RIGHT:
					button[select/nW][select%nW].isFocus=false;
					select++;
					if(select>nW*nH-1)select=0;
					notifyEvent=def.MOVECURSOR;
					setSelectAlign();
					scrollDraw=10;
					break;
				case def.MC_KEY_UP:
					button[select/nW][select%nW].isFocus=false;
					select-=nW;
					// Up and down wrap within the same column: with nW 3 and nH 4, select 1 goes
					// up to 1-3+12 = 10, and 10 goes down to 13-12 = 1.
					if(select<0)select=nH*nW+select;
					notifyEvent=def.MOVECURSOR;
					setSelectAlign();
					scrollDraw=10;
					break;
				case def.MC_KEY_DOWN:
					button[select/nW][select%nW].isFocus=false;
					select+=nW;
					if(select>=nH*nW)select-=nH*nW;
					notifyEvent=def.MOVECURSOR;
					setSelectAlign();
					scrollDraw=10;
					break;
				case def.MC_KEY_CLEAR:
					lastEvent=type;
					notifyEvent=def.CLOSE;
					return m.ctrlKeyHandler(ID, def.CLOSE, select);
				default:
					break;
				}
			}

			button[select/nW][select%nW].isFocus=true;
		}
		return 0;
	}

	public void setDrawRect(int x,int y,int w,int h){
		// setTouchArea must run first because it sets the view length that setRect then uses to
		// size the thumb; setRect also resets the scroll position to 0.
		scrollBar.setTouchArea(x,y,w,h);
		scrollBar.setRect(x,y,h);
	}

	public void setScrollPos(int x,int y,int l){
		scrollBar.setRect(x, y, l);
	}

	public RECT getDrawRect(){
		return this.scrollBar.touchRect;
	}
}
