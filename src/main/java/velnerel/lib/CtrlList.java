/*
 * Lays out an nW by nH grid of CtrlButton inside rt and tracks one selected button, indexed row by
 * row as select = nW*row + col. The constructor sets rt and then builds the grid; callers set
 * button images and then call alignButton to place them. point turns touches into MOVECURSOR or
 * SELECT reports to m.ctrlKeyHandler and stores them in notifyEvent, while the buttons' isFocus
 * flags follow select.
 */
package velnerel.lib;

public class CtrlList extends Ctrl {
	boolean isSel;
	CtrlButton button[][];
	public MMR cursor; 
	int	 nW, nH;
	public int select; //index of selected button
	Box  box; //group box
	
	int lastEvent;

	CtrlList(){}

	void setButtonList(int w, int h){
		
		this.nW = w;
		this.nH = h;
		select = 0;

		button = new CtrlButton[h][];
		for(int y = 0; y < h; y++){
			button[y] = new CtrlButton[w];
			for(int x = 0; x < w; x++){
				// Provisional positions at even fractions of rt: with w 2 and rt.w 300, the
				// columns start at rt.x+100 and rt.x+200. alignButton replaces these positions.
				button[y][x] = new CtrlButton(this.rt.x + (this.rt.w * (x + 1)/ (w + 1)),
						this.rt.y + (this.rt.h * (y + 1)/ (h + 1)), null, null, 0, 0, 0);
			}
		}
		if(button[0][0] != null)
			button[0][0].isFocus = true;
	}
	
	public int getButtonNumber(){
		return nW * nH;
	}
	
   boolean checkSelect(){
	   if(isSel){
		   isSel = false;
		   return true;
	   }
	   
	   return false;
   }
	
   public void alignButton() {
		for(int i = 0; i < nH; i++) {
			for(int j = 0; j < nW; j++){
				if(button[i][j] != null){
					// A single column or row is centred. Otherwise the first button sits flush at
					// the start and the last flush at the end: rt.w 376, button width 100 and nW 2
					// give offsets 0 and 276.
					if(nW <= 1) //image position adjust
						button[i][j].rt.x = this.rt.x + this.rt.w/2 - button[i][j].rt.w/2; //center position
					else
						button[i][j].rt.x = this.rt.x + 
								(this.rt.w - button[i][j].rt.w) * j / (nW -1); //horizontal gap
					
					if(nH <= 1) //image position adjust
						button[i][j].rt.y = this.rt.y + this.rt.h/2 - button[i][j].rt.h/2; //center position
					else	
						button[i][j].rt.y = this.rt.y + 
								(this.rt.h - button[i][j].rt.h)*i / (nH -1); //vertical gap
				}
			}
		}
	}
   
	CtrlButton getButton(int idx, boolean columnFirst){
		if(idx >= (this.nH * this.nW) || idx < 0)
			return null;
		// Column-first reads the index down the columns: in a 2x2 grid, idx 1 is button[0][1]
		// row-first but button[1][0] column-first.
		return columnFirst ? button[idx % this.nH][idx / this.nH] : button[idx / this.nW][idx % this.nW];
	}
	  
	public CtrlButton getButton(int idx){
		if(idx >= (this.nH * this.nW) || idx < 0)
			return null;
		return button[idx / this.nW][idx % this.nW];
	}
	
	//draws the buttons and the cursor on the selected one
	public void draw(Graphics g) {
		if(box != null)
			box.draw(g);
		
		for(int y = 0; y < this.nH; y++){
			for(int x = 0; x < this.nW; x++)
				button[y][x].draw(g);
		}

		RECT rt = getButton(select, false).rt;
		if(isFocus && cursor != null){
			cursor.draw(g, rt.x + (rt.w >> 1), rt.y + (rt.h >> 1));
		}
	}
	
	//show buttons frame
	public void showBox(boolean show, int boxType){
		if(show){
			if(box == null)
				box = new Box(boxType, rt.x, rt.y, rt.w, rt.h);
		}else
			box = null;
	}
		
	public void setSelect(int select){
		// select must lie in 0..nW*nH-1.
		button[this.select / this.nW][this.select % this.nW].isFocus = false;
		this.select = select;
		button[this.select / this.nW][this.select % this.nW].isFocus = true;
	}
	
	//event is button select or case list-outfocus
	public int point(int eventType, int x, int y) {
				
		// A release outside the list reports CLOSE. Any other event outside sets lastEvent to -1,
		// so later non-press events are ignored until a fresh press lands inside.
		if(x < this.rt.x || x > this.rt.x + this.rt.w || y < this.rt.y || y > this.rt.y + this.rt.h) {
			if(eventType == def.RELEASE){	
				notifyEvent = def.CLOSE;
				return m.ctrlKeyHandler(ID, def.CLOSE, 0);
			}else{
				lastEvent = -1;
				return 0;
			}
		}
		
		if(isLock || (eventType != def.PRESS && lastEvent == -1))
			return 0;
		
		for(int i = 0; i < this.nH; i++){
			for(int j = 0; j < this.nW; j++){
				if(x >= button[i][j].rt.x && x <= button[i][j].rt.x + button[i][j].rt.w 
						&& y >= button[i][j].rt.y && y <= button[i][j].rt.y + button[i][j].rt.h){					
					
					isFocus = true;
						
					if(eventType == def.PRESS || eventType == def.DRAG){
															
						button[select / this.nW][select % this.nW].isFocus = false;
						select = nW * i + j;
						button[select / this.nW][select % this.nW].isFocus = true;
						
						lastEvent = eventType;
						
						notifyEvent = def.MOVECURSOR;
						return m.ctrlKeyHandler(ID, def.MOVECURSOR, select);
					}else if(eventType == def.RELEASE){
						// Press and drag already move select under the finger, so a normal tap
						// ends here with SELECT; the lines below cover a release on some other
						// button.
						if(select == nW * i + j){
							isSel = true;
							lastEvent = eventType;
							notifyEvent = def.SELECT;
							return m.ctrlKeyHandler(ID, def.SELECT, select);
						}
						
						button[select / this.nW][select % this.nW].isFocus = false;
						select = nW * i + j;
						button[select / this.nW][select % this.nW].isFocus = true;
						
						lastEvent = eventType;
						
						notifyEvent = def.MOVECURSOR;
						return m.ctrlKeyHandler(ID, def.MOVECURSOR, select);
					}
				}
			}
		}

		// No button was hit, so the previous notifyEvent is returned unchanged.
		return notifyEvent;
	}

	public int key(int eventType, int k) {
		
		return 0;
	}
	
	public CtrlList(int id, int x, int y, int w, int h, int nw, int nh){
		super();
		
		ID = id;
		
		rt.x   = x;
		rt.y   = y;
		rt.w = w;
		rt.h = h;	
		
		isFocus = true;
		isLock = false;
		
		// Starting at -1 means the first touch has to be a press.
		lastEvent = -1;
		
		setButtonList(nw, nh);
	}
}
