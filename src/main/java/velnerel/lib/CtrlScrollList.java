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
			// Both content and view length start as the list height, so the thumb fills the track
			// until setMaxLength is called.
			scrollBar=new CtrlScrollBar(rt.w+rt.x,rt.y,rt.h,rt.h,rt.h,type);
		}
		else {
			scrollBar=new CtrlScrollBar(rt.x,rt.h+rt.y,rt.w,rt.w,rt.w,type);
		}
		// drawRt is the same object as the bar's touch rect, so setTouchArea also moves the draw
		// area.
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
			shift-=rt.y;

			for (int iy = 0; iy < nH; iy++) {
				for (int ix = 0; ix < nW; ix++) {

					((CtrlButton)button[iy][ix]).rt.y-=shift;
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

					((CtrlButton)button[iy][ix]).rt.x-=shift;
					button[iy][ix].draw(g);
				}
			}
		}

		// This rt shadows the field and is the selected button's rect, so the cursor is centred on
		// that button.
		if(isFocus){ RECT rt=((CtrlButton)getButton(select)).rt;
			if(cursor!=null)cursor.draw(g, rt.x+(rt.w>>1), rt.y+(rt.h>>1));
		}
		g.resetClip();

		scrollBar.draw(g);
	
    }
	
	
	// type 0: press, 1: release, 2: drag
	@Override
	public int point(int type,int px,int py){
		int result=0;
		if(!isLock){
			// The bar sees every event first, so a drag scrolls even when it also lands on a
			// button.
			scrollBar.point(type, px, py);

			if(scrollBar.touchRect.isBound(px, py)){
				for (int iy = 0; iy < nH; iy++) {
					for (int ix = 0; ix < nW; ix++) {
						if (px >= ((CtrlButton)button[iy][ix]).rt.x && px <= ((CtrlButton)button[iy][ix]).rt.x + ((CtrlButton)button[iy][ix]).rt.w
								&& py >= ((CtrlButton)button[iy][ix]).rt.y && py <= ((CtrlButton)button[iy][ix]).rt.y + ((CtrlButton)button[iy][ix]).rt.h) {
							isFocus=true;
							if(type==0||type==2){// press or drag
								((CtrlButton)button[select/nW][select%nW]).isFocus=false;
								select=nW*iy+ix;
								((CtrlButton)button[select/nW][select%nW]).isFocus=true;

								lastEvent=type;
								notifyEvent=2;
								return m.ctrlKeyHandler(ID, 2, select);
							}
							else if(type==1){// release
								// A release counts as a selection only on the button that already
								// holds focus. A release on another button just moves focus there.
								if(select==nW*iy+ix){
									isSel=true;
									lastEvent=type;
									notifyEvent=1;
									return m.ctrlKeyHandler(ID, 1, select);
								}
								else{
									((CtrlButton)button[select/nW][select%nW]).isFocus=false;
									select=nW*iy+ix;
									((CtrlButton)button[select/nW][select%nW]).isFocus=true;

									lastEvent=type;
									notifyEvent=2;
									return m.ctrlKeyHandler(ID, 2, select);
								}
								
							}
						}
					}
				}
			}
		}
		return result;
		
	}
	/**
	 * This only moves the list vertically, so the selected button comes fully inside the touch
	 * area. It is used after key navigation.
	 */
	void setSelectAlign(){

		CtrlButton cb=(CtrlButton)(button[select/nW][select%nW]);
		if(cb.rt.y<scrollBar.touchRect.y)
		rt.y-=cb.rt.y-scrollBar.touchRect.y;
		else if(cb.rt.y+cb.rt.h>scrollBar.touchRect.y+scrollBar.touchRect.h){
			rt.y-=cb.rt.y+cb.rt.h-(scrollBar.touchRect.y+scrollBar.touchRect.h);
		}
		alignButton();
	}

	@Override
	public int key(int type,int kc){
		int result=0;
		if(!isLock){
			if(type==1){
				switch(kc){
				case 1:
					lastEvent=type;
					notifyEvent=1;
					return m.ctrlKeyHandler(ID, 1, select);
				case 2:
					((CtrlButton)button[select/nW][select%nW]).isFocus=false;
					select--;
					// Moving left or up past the first item wraps to the end, and moving right or
					// down past the last wraps to the start.
					if(select<0)select=nW*nH-1;
					notifyEvent=2;
					setSelectAlign();
					scrollDraw=10;
					break;
				case 3:
					((CtrlButton)button[select/nW][select%nW]).isFocus=false;
					select++;
					if(select>nW*nH-1)select=0;
					notifyEvent=2;
					setSelectAlign();
					scrollDraw=10;
					break;
				case 4:
					((CtrlButton)button[select/nW][select%nW]).isFocus=false;
					select-=nW;
					// For example, with 3 columns and 4 rows, moving up from index 1 gives -2,
					// which becomes 10, the same column in the last row.
					if(select<0)select=nH*nW+select;
					notifyEvent=2;
					setSelectAlign();
					scrollDraw=10;
					break;
				case 5:
					((CtrlButton)button[select/nW][select%nW]).isFocus=false;
					select+=nW;
					if(select>=nH*nW)select-=nH*nW;
					notifyEvent=2;
					setSelectAlign();
					scrollDraw=10;
					break;
				case 6:
					lastEvent=type;
					notifyEvent=4;
					return m.ctrlKeyHandler(ID, 4, select);
				default:
					break;
				}
			}

			((CtrlButton)button[select/nW][select%nW]).isFocus=true;
		}
		return result;
	}

	public void setDrawRect(int x,int y,int w,int h){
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
