/*
 * Shows wrapped text in a clipped box at 30 pixels per line, with a vertical CtrlScrollBar on its
 * right edge whose offset shifts every line when drawing.
 */
package velnerel.lib;

public class CtrlTextBox extends Ctrl {
	POS prePos=new POS();
	int scrollPos,scrollShow;

	static final int TEXT_HEIGHT=30;
	
	String[] text;
	int len;
	CtrlScrollBar scrollBar;

	CtrlTextBox(int id,int x,int y,int w,int h,String content){
		this.ID=id;
		this.rt.x=x;
		this.rt.y=y;
		this.rt.w=w;
		this.rt.h=h;
		
		scrollPos=0;
		scrollShow=0;
		notifyEvent=-1;
		if(content!=null){
			text=Graphics.getMultiString(content, w-TEXT_HEIGHT);
			len=text.length;
		}
		// With null content len stays 0, and the bar raises its content length to the view length,
		// so the thumb fills the track.
		scrollBar=new CtrlScrollBar(x+w,y,h,h,len*TEXT_HEIGHT,def.V);
		scrollBar.setTouchArea(x,y,w-TEXT_HEIGHT,h);
	}
	
	void setString(String content){
		text=Graphics.getMultiString(content, rt.w-TEXT_HEIGHT);
		len=text.length;
		scrollPos=0;
		scrollBar.setMaxLength(len*TEXT_HEIGHT);
	}
	
	@Override
	public void draw(Graphics g){
		g.setColor(0xffffffff);
		g.setClip(rt);
		
		for(int i=0;i<len;i++){
			g.drawString(text[i],rt.x,rt.y+(i*TEXT_HEIGHT)+scrollBar.getFocus());
		}
		g.resetClip();
		scrollBar.draw(g);
	}
	
	@Override
	public int key(int type, int kc) {

		return 0;
	}

	// type 0: press, 1: release, 2: drag
	@Override
	public
	int point(int type,int px,int py){
		int result=0;

		scrollBar.point(type, px, py);

		if(type==def.PRESS){// press
			if(px>=rt.x&&px<rt.x+rt.w&&py>=rt.y&&py<rt.y+rt.h){
				notifyEvent=def.PRESS;
				prePos.x=px;prePos.y=py;
			}
		}
		else if(notifyEvent>=0){
			if(type==def.DRAG){// drag
				scrollPos+=(prePos.y-py);
				// The upper clamp runs first: h 300 shows 10 lines, so 25 lines allow at most 450;
				// with fewer than 10 lines that bound is negative and the lower clamp gives 0.
				if(scrollPos>(len-(rt.h/TEXT_HEIGHT))*TEXT_HEIGHT)scrollPos=(len-(rt.h/TEXT_HEIGHT))*TEXT_HEIGHT;
				if(scrollPos<0)scrollPos=0;
			}
			
			if((rt.h/TEXT_HEIGHT)<len){
				scrollShow+=2;
				if(scrollShow>10)scrollShow=10;
			}
			prePos.x=px;prePos.y=py;
			notifyEvent=type;
			if(notifyEvent==def.RELEASE)notifyEvent=-1;
			result=2;
		}
		return result;
		
	}
}
