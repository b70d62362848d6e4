package velnerel.lib;

/**
 * Scroll bar for a list or text view. scPos is the thumb offset in pixels along the track, kept
 * between 0 and track length minus scBarLen.
 */
public class CtrlScrollBar extends Ctrl {
	int focus;
	int previousPos=-1;
	int previousAccel=0;
	int accel=0;
	boolean isDrag=false;

	
	int maxLength,viewLength;
	int scBarLen;

	public int VH;

	RECT touchRect;

	/**
	 * The control rect is 55 pixels wide across the track and shifted back by 21, so the 13-pixel
	 * thumb drawn at +21 starts at the given x or y.
	 */
	public CtrlScrollBar(int x, int y, int length,int vlen,int maxlen, int orientation) {
		this.VH=orientation;
		this.rt.x=x;
		this.rt.y=y;
		if(orientation==def.V){
			this.rt.x-=21;
			this.rt.w=55;
			this.rt.h=length; 
		}
		else{
			this.rt.y-=21;
			this.rt.w=length;
			this.rt.h=55;
		}
		touchRect=new RECT(this.rt);
		maxLength=maxlen;
		viewLength=vlen;
		// maxLength is kept at least viewLength, so the thumb never exceeds the track and the
		// division below never sees a smaller content length.
		if(maxLength<viewLength)maxLength=viewLength;
		// Thumb length is proportional to the visible share, e.g. view 200, content 800 and track
		// 400 give a thumb of 100.
		scBarLen=viewLength*length/maxLength;
		scPos=0;
		accel=0;
	}
	
	public void setRect(int x,int y,int length){
		this.rt.x=x;
		this.rt.y=y;
		if(VH==def.V){
			this.rt.x-=21;
			this.rt.w=55;
			this.rt.h=length; 
		}
		else{
			this.rt.y-=21;
			this.rt.w=length;
			this.rt.h=55;
		}

		scBarLen=viewLength*length/maxLength;
		scPos=0;
	}
	
	public void setMaxLength(int len){
		maxLength=len;
		if(maxLength<viewLength)maxLength=viewLength;
		scPos=0;
		accel=0;
		if(this.VH==def.V){
			scBarLen=(rt.h*viewLength)/maxLength;
		}
		else {
			scBarLen=(rt.w*viewLength)/maxLength;
		}
	}
	
	public void setFocus(int position){
		accel=0;
		// Maps a content position to a thumb offset. This mixes viewLength with track length, so
		// it matches getFocus only when the two are equal.
		scPos=((viewLength-scBarLen)*position)/maxLength;
	}
	
	public int getFocus(){
		if(this.VH==def.V){
			// Returns the content offset as a non-positive value, ready to add to a draw
			// coordinate. If the thumb fills the track, rt.h equals scBarLen; the float division by
			// zero then throws nothing, and with scPos at 0 the NaN result casts to 0.
			return (int)(-scPos*(maxLength-viewLength)/(rt.h-scBarLen));			
		}
		else {
			return (int)(-scPos*(maxLength-viewLength)/(rt.w-scBarLen));
		}
	}

	// the touch area's extent along the scroll direction becomes the view length
	public void setTouchArea(int x,int y,int w,int h){
		touchRect.x=x;
		touchRect.y=y;
		if(VH==def.V){
			touchRect.w=w;
			viewLength=h;
			touchRect.h=h;
		}
		else{
			viewLength=w;
			touchRect.w=w;
			touchRect.h=h;
		}
	}
	
	float scPos;
	
	@Override
	public void draw(Graphics g){
		g.setColor(0x80836932);
		if(this.VH == def.V) {

			g.drawRoundRect(this.rt.x+21, this.rt.y+(int)scPos, 13, scBarLen, 5, 5);

			if (!isDrag) {
				// Momentum carried over from the last drag inside the touch area keeps moving the
				// thumb each frame until a drag on the bar itself or setFocus clears accel.
				this.scPos += this.accel;
			}

			if (this.scPos < 0)
				this.scPos = 0;
			else if (this.scPos >= this.rt.h - this.scBarLen) {
				this.scPos = this.rt.h - this.scBarLen;
			}
		} else {

			g.drawRoundRect(this.rt.x+(int)scPos, this.rt.y+21, scBarLen, 13, 5, 5);

			if (!isDrag) {
				this.scPos += this.accel;
			}

			if (this.scPos < 0)
				this.scPos = 0;
			else if (this.scPos >= this.rt.w - this.scBarLen) {
				this.scPos = this.rt.w - this.scBarLen;
			}
		}
	}
	@Override
	public int key(int type, int kc) {
		return -1;
	}

	// type 0: press, 1: release, 2: drag
	@Override
	public
	int point(int type, int px, int py) {

		if(type==def.DRAG){
			isDrag=false;
			accel=0;
			// Dragging on the bar moves the thumb with the finger, while dragging in the content
			// area below moves it the opposite way, scaled down.
			if(this.rt.isBound(px, py)){
				if(VH==def.V){
					if(previousPos>=0){
						scPos+=(py-previousPos);
						if(scPos<0)scPos=0;
						else if(scPos>=rt.h-scBarLen){
							scPos=rt.h-scBarLen;
						}
					}
					previousPos=py;
				}
				else{
					if(previousPos>=0){
						scPos+=(px-previousPos);
						if(scPos<0)scPos=0;
						else if(scPos>=rt.w-scBarLen){
							scPos=rt.w-scBarLen;
						}
					}
					previousPos=px;
				}
				return 2;
			}
			if(touchRect.isBound(px, py)){
				if(VH==def.V){
					if(previousPos>=0){
						accel=(previousPos-py)*(viewLength-scBarLen)/maxLength;

						scPos+=accel;

						if(scPos<0)scPos=0;
						else if(scPos>=rt.h-scBarLen){
							scPos=rt.h-scBarLen;
						}
					}
					previousPos=py;
				}
				else {
					if(previousPos>=0){
						accel+=(previousPos-px)*(viewLength-scBarLen)/maxLength;
						
						scPos+=accel;
						if(scPos<0)scPos=0;
						else if(scPos>=rt.w-scBarLen){
							scPos=rt.w-scBarLen;
						}
					}
					previousPos=px;
				}
				isDrag=true;
				return 2;
			}

		}
		else if (type==def.RELEASE){
			isDrag=false;

			// A release drops the anchor of the drag, wherever it last stood.
			if(previousPos>=0){
				previousPos=-1;
				return 1;
			}
		}
		return 0;
	}

}
