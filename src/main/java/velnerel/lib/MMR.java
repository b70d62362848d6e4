/*
 * Plays frame-based sprite animations: each motion set holds frames, each frame a list of image
 * parts with offsets, and drawing a frame draws every part's bitmap at the object's position plus
 * that offset. Motion data come from a .MMR file or entry 0 of an MSR chunk file; images come from
 * numbered PNGs, the other MSR entries, or another MMR passed as a template. Each motion set has
 * its own Timer that picks the current frame, and setMotion selects which set draw, pause, resume
 * and setFrame act on.
 */
package velnerel.lib;

import android.graphics.Bitmap;

import java.util.Arrays;

public class MMR {
	
	public int posX, posY;
    /**
     * alpha 0 means draw without touching drawPaint's alpha, that is, fully opaque.
     */
    int imgNum, nCurFrame, msetNum, nCurMotion, alpha;
    MotionSet[] mSet;
    boolean isLoop;
    public boolean localImage;
    Bitmap[] img;
    Timer timer;

    /**
     * Layout read here: a byte set count; per set a byte frame count and a short for its Timer;
     * per frame a byte part count; per part a byte image number and an int position. With zero
     * sets no images are loaded, though the file is still closed.
     */
    public void getMSR(String file) {
        MSR msr = new MSR();
        msr.open("mmr" + "/" + file);
        Buffer buffer = new Buffer(msr.loadData(0));
        msetNum = buffer.get();
        if (msetNum > 0) {
            mSet = new MotionSet[msetNum];
            for (int n = 0; n < msetNum; n++) {
                byte frameCount = buffer.get();
                mSet[n] = new MotionSet();
                mSet[n].nCount = new byte[frameCount];
                mSet[n].maxFrame = frameCount;
                mSet[n].nIdx = new byte[frameCount][];
                mSet[n].cx = new short[frameCount][];
                mSet[n].cy = new short[frameCount][];
                mSet[n].timer = new Timer(buffer.getShort());
                for (int x = 0; x < frameCount; x++) {
                    byte partCount = buffer.get();
                    mSet[n].nCount[x] = partCount;
                    mSet[n].nIdx[x] = new byte[partCount];
                    mSet[n].cx[x] = new short[partCount];
                    mSet[n].cy[x] = new short[partCount];
                    for (int i = 0; i < partCount; i++) {
                        mSet[n].nIdx[x][i] = buffer.get();
                        int packedPos = buffer.getInt();
                        // High 16 bits are x and low 16 bits y, each doubled: 0x00100020 gives cx
                        // = 32 and cy = 64.
                        mSet[n].cx[x][i] = (short) (((packedPos >> 16) & 0xffff) * 2);
                        mSet[n].cy[x][i] = (short) ((packedPos & 0xffff) * 2);
                    }
                }
            }
            alpha = 0;
            // entry 0 holds the motion data, the remaining entries are the images
            imgNum = msr.getSize() - 1;
            img = new Bitmap[imgNum];
            localImage = true;
            for (int i = 0; i < imgNum; i++) {
                img[i] = msr.loadImage(i + 1);
            }
        }
        msr.closeChunkFile();
    }

    /**
     * 255 is stored as 0 so full opacity takes the draw path that leaves alpha alone.
     */
    public void setAlpha(int alpha){
        if (alpha==255)this.alpha = 0;
        else this.alpha = alpha;
    }

    void getMMR(String file)
    {
        Buffer buffer = new Buffer("mmr"+"/"+file+".MMR");
        msetNum = buffer.get();
        if(msetNum>0){
            mSet = new MotionSet[msetNum];
        for( int n = 0; n < msetNum; n++ )
        {
            byte frameCount = buffer.get();
            mSet[n]= new MotionSet();
            mSet[n].nCount= new byte[frameCount];
            mSet[n].maxFrame = frameCount;
            mSet[n].nIdx= new byte[frameCount][];
            mSet[n].cx= new short[frameCount][];
            mSet[n].cy= new short[frameCount][];
            mSet[n].timer=new Timer(buffer.getShort());
            for( int x = 0; x < frameCount; x++ )
            {
                byte partCount = buffer.get();
                mSet[n].nCount[x] = partCount;
                mSet[n].nIdx[x]=new byte[partCount];
                mSet[n].cx[x]=new short[partCount];
                mSet[n].cy[x]=new short[partCount];

                for( int i = 0; i < partCount; i++ )
                {
                    mSet[n].nIdx[x][i] = buffer.get();
                    int packedPos= buffer.getInt();
					mSet[n].cx[x][i] = (short)( ((packedPos>>16)&0xffff) * 2 );
					mSet[n].cy[x][i] = (short)( (packedPos&0xffff) * 2 );
                }
            }
        }

        alpha = 0;

    }
    }

    void getImageRes(String file){
        img = new Bitmap[50];
        imgNum=0;
        localImage = true;
        while (true) {
            if (imgNum == img.length) img = Arrays.copyOf(img, imgNum + 50);
            img[imgNum] = Graphics.loadImg("mmr"+"/"+file+"/"+imgNum+".png");
            if (img[imgNum] == null)
                break;
            else
            imgNum++;
        }
    }

    /**
     * With a template, shares its image array and marks the images as not owned, so release leaves
     * the shared entries alone.
     */
    public MMR(String file, MMR template) {
        if (template != null) {
            localImage = false;
            img = template.img;
            imgNum = template.imgNum;
            getMMR(file);
        } else {
            getMMR(file);
            getImageRes(file);
        }
    }


    boolean loadMMR( String file)
    {
        getMMR( file );
        getImageRes(file);

        return true;
    }


    public MMR(String file, int x, int y) {
        posX = x;
        posY = y;
        getMMR( file );
        getImageRes(file);
    }

    public MMR(String file) {
        posX = 0;
        posY = 0;
        getMMR( file );
        getImageRes(file);
    }

    public MMR() {
    }

    /**
     * Height of the first image, so at least one image must be loaded.
     */
    public int height() {
    	return img[0].getHeight();
    }

    public int getFrame(){
        return mSet[nCurMotion].timer.getFrame();
    }
    
    boolean isNextFrame(){
    	return mSet[nCurMotion].timer.isNextFrame();
    }

    /**
     * Draws at the given position, not posX and posY. Returns true without drawing once a
     * non-looping motion's frame lies outside 0 to maxFrame-1; a looping motion restarts at frame
     * 0 instead.
     */
    public boolean  draw(Graphics g, int posX, int posY) {
    	nCurFrame=mSet[nCurMotion].timer.getFrame();

        if(nCurFrame<0||nCurFrame>mSet[nCurMotion].maxFrame-1){
            if (isLoop) {
                resetFrame();
                nCurFrame = 0;
            }else{
				return true;}
        }
        if (alpha != 0) {
            g.setAlpha(alpha);
            int x;
            for (x = 0; x < mSet[nCurMotion].nCount[nCurFrame]; x++) {
                // Image numbers are 1-based: 1 selects img[0], while 0 becomes 255 through the
                // mask and is skipped unless more than 255 images exist. Parts naming an image
                // past imgNum are skipped.
                int i = (mSet[nCurMotion].nIdx[nCurFrame][x] - 1) & 0xff;
                if (i < this.imgNum){
                    g.drawImage( img[ i ], posX + mSet[nCurMotion].cx[nCurFrame][x], posY + mSet[nCurMotion].cy[nCurFrame][x] );
                }
            }
            g.setAlpha( 255 );
        }else{
            int x;
            for( x = 0; x < mSet[nCurMotion].nCount[nCurFrame]; x++ )
            {
                int i = ( mSet[nCurMotion].nIdx[nCurFrame][x] - 1 ) & 0xff;
                if( i < this.imgNum ){
                    g.drawImage( img[ i ], posX + mSet[nCurMotion].cx[nCurFrame][x], posY + mSet[nCurMotion].cy[nCurFrame][x] );
                }
            }
        }
        return false;
    }
    
    /**
     * Same as the other draw but at posX and posY, and it checks only for frames past the end.
     */
    public boolean  draw(Graphics g) {
        nCurFrame=mSet[nCurMotion].timer.getFrame();

        if(nCurFrame>mSet[nCurMotion].maxFrame-1){
            if (isLoop) {
                resetFrame();
                nCurFrame = 0;
            }else{
                return true;}
        }
        if (alpha != 0) {
            g.setAlpha(alpha);
            int x;
            for (x = 0; x < mSet[nCurMotion].nCount[nCurFrame]; x++) {
                int i = (mSet[nCurMotion].nIdx[nCurFrame][x] - 1) & 0xff;
                if (i < this.imgNum){
                    g.drawImage( img[ i ], posX + mSet[nCurMotion].cx[nCurFrame][x], posY + mSet[nCurMotion].cy[nCurFrame][x] );
                }
            }
            g.setAlpha( 255 );
        }else{
            int x;
            for( x = 0; x < mSet[nCurMotion].nCount[nCurFrame]; x++ )
            {
                int i = ( mSet[nCurMotion].nIdx[nCurFrame][x] - 1 ) & 0xff;
                if( i < this.imgNum ){
                    g.drawImage( img[ i ], posX + mSet[nCurMotion].cx[nCurFrame][x], posY + mSet[nCurMotion].cy[nCurFrame][x] );
                }
            }
        }
        return false;
    }

    void resetFrame(){
		mSet[nCurMotion].timer.reset();
	}

    void setDelay(int delay){
		mSet[nCurMotion].timer.setDelay(delay);
	}
	
	public void pause(){
		mSet[nCurMotion].timer.pause();
	}

	public void resume(){
		mSet[nCurMotion].timer.resume();
	}

	public void setFrame(int nFrame){
		mSet[nCurMotion].timer.setFrame(nFrame);
	}

	public void setLoop(boolean loop){
		this.isLoop = loop;
	}
	
	/**
	 * Clamps into the loaded sets: 5 with three sets selects 2. The chosen set's timer is not
	 * reset.
	 */
	public void setMotion(int n){
		nCurMotion=n;
		if(nCurMotion<0)nCurMotion=0;
		else if(nCurMotion>mSet.length-1)nCurMotion=mSet.length-1;
	}
	
	int getMotion(){
		return nCurMotion;
	}

	public void setPos(int x, int y) {
		this.posX=x;
		this.posY=y;
	}

	/**
	 * Clears image slots only when this object loaded them, not when they were borrowed from a
	 * template.
	 */
	void release(){
        if (this.localImage){for (int i = 0; i < this.imgNum; i++) img[i] = null;
        this.imgNum = 0;}
        this.timer = null;
        this.mSet = null;

    }


}
