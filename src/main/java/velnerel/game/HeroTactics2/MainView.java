/*
 * The game's single view: it loads the skill tables, rule values, options and the saved profile,
 * then requests the logo scene. A render thread started by onResume wakes about every 20 ms. Each
 * time it locks the canvas and the holder, carries out any scene switch that nextScene requested,
 * and draws the scene, the controls, the close button, the click effect and the achievement
 * button. Touch events take the same holder lock and go to the controls before the scene. Popups
 * report presses back through ctrlKeyHandler, which changes the saved progress, the balance or the
 * scene.
 */
package velnerel.game.HeroTactics2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.metaps.Exchanger;

import velnerel.lib.Controller;
import velnerel.lib.Ctrl;
import velnerel.lib.CtrlButton;
import velnerel.lib.CtrlPopup;
import velnerel.lib.Graphics;
import velnerel.lib.LoadScript;
import velnerel.lib.MMR;
import velnerel.lib.MS_RMS;
import velnerel.lib.MathEx;
import velnerel.lib.Num;
import velnerel.lib.POS;
import velnerel.lib.Scene;
import velnerel.lib.Sound;
import velnerel.lib.Wipi_Ranking;

public class MainView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    public static boolean isVib=true;
    public static Handler mHandler;
    public static Sound snd =new Sound();
    public static Num number[];
    /**
     * W and H are the fixed logical screen size from Graphics; hW and hH are their halves, taken
     * with a right shift.
     */
    public static int W,H,hW,hH;
    static CtrlAchieve cAchieve;
    
    static final int UIPos_X=135;
    
    
    /**
     * Set by onKeyDown and cleared by getLastKeyCode, so each key press is handed out once.
     */
    static int lastKeyCode=0;
    public Context mContext;
    static Graphics g;
    private SurfaceHolder mSH;
    static Controller control=new Controller();
    private Thread thread;
    Scene scene;
    /**
     * nSequence is the scene asked for by nextScene; cSequence is set to it only after the render
     * thread has built that scene.
     */
    static int nSequence;
    /**
     * changeSceneStep is 0 when no switch is running, 1 for the dimming frame and 2 for the
     * rebuild.
     */
    int changeSceneStep, cSequence;
    static boolean isRun=true;
    float px, py;
    
    
    static boolean[] buyItem;
    public static boolean isFake;
    float mScale, mAngle;
    /**
     * Stored as 135 times the real balance; read it only through getVelnerel or getDrawVelnerel
     * and change it only through addVelnerel.
     */
    static long myVelnerel;
    boolean isLowMem;
    long loadingTime, oldTime;
    POS clickPos;    
    MMR mmrClick;
    CtrlSkillList mySkill;

    boolean isTouch;
    /**
     * Balance shown on screen; getDrawVelnerel moves it toward the real balance a step at a time.
     */
    int drawStone;
    int ctrlVar;
    int lastType;
    String tempStr;

    
    CtrlButton xbutton;
    Bitmap imgBg;
    
    static Wipi_Ranking rank = null;
    int idxWorldmapScript, idxSkilldeckScript;
    Drawable imgDraw;
    
    static int selLevel;
    int selStage;
    /**
     * frameStartTime marks the start of each loop pass; appTimeDelay is the gap since the previous
     * pass, including the 20 ms sleep, and is passed to scene.draw.
     */
    long frameStartTime, appMasterTime, appTimeDelay;
    int delayRunTime, delay;
    int[] reqSkill;
    Bitmap imgLoad[]=new Bitmap[3];
    
    public String popupVal[]=new String[3];
    Piece piece[];
    /**
     * Total spent on skills; popup 42 refunds 80 percent of it and sets it back to 0.
     */
    int skillSpendMoney;
    /**
     * Four skill groups; each row is as long as the records in script "skill"+group, so the save
     * and load loops write and read one int per record.
     */
    int[][] haveSkill=new int[4][], skillIdx=new int[4][];
    
    /**
     * Three levels by 65 stages; -1 is written for every stage of a fresh profile, and 0 is
     * written when a stage is opened for 100.
     */
    short[][] stageClearValue=new short[3][65];
    
    public MainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        reqSkill=new int[4];
        piece=new Piece[def.PIECE_NUM];
        
        
        mContext = context;
        mSH = getHolder();
        mSH.addCallback(this);
        g=new Graphics();
        g.setContext(mContext);

        W=Graphics.STATIC_SIZE_WIDTH;
        H=Graphics.STATIC_SIZE_HEIGHT;
        
        hW=W>>1;
        hH=H>>1;
        
        setFocusable(true);
        scene=null;
        mScale = 1;
        mAngle = 0;
        
        // Ctrl, Scene and Stage read this view through their static m field, so each is set before
        // the objects that use it are made.
        Ctrl.m=this;
        Scene.m=this;
        
        number=new Num[8];
        number[0]=new Num("0", 12);
        number[1]=new Num("1", 20);
        number[2]=new Num("2", 28);
        number[3]=new Num("3", 12);
        number[4]=new Num("4", 0);
        number[5]=new Num("5", 0);
        number[6]=new Num("6", 22);
        number[7]=new Num("7", 28);
        
        isLowMem=false;
        
        clickPos=new POS();
        cAchieve=new CtrlAchieve();

        selLevel=0;
        // The click effect starts off screen; onTouchEvent moves it to each release point.
        mmrClick=new MMR("eff/click", -1, 0);

        clickPos.x=-1;

        LoadScript ls;
        int i, j;
       
        // For each skill record the first byte is read and dropped, and the next value is kept as
        // that skill's index.
        for(j=0; j<4; j++) {

            ls=new LoadScript("skill"+j);
        
            haveSkill[j]=new int[ls.length];
            skillIdx[j]=new int[ls.length];
            for(i=0; i<skillIdx[j].length; i++) {
                ls.goOffset(i);
                ls.getByte1();
                skillIdx[j][i]=ls.getByte2();
            }
            
        }
        
        mySkill=new CtrlSkillList();
        mySkill.init();
       
        
        for(i=0; i<3; i++) {
            imgLoad[i]=g.loadImg("img/load"+i+".png");
        }

        
        Stage.m=this;
        
        // Records 0 to 5 of the rule script set timing and stage constants in this order; any
        // later record is read and ignored.
        ls=new LoadScript("rule");
        for(i=0; i<ls.length; i++) {
            ls.goOffset(i);
            switch(i) {
            case 0:   Creature.ATTACK_DELAY=ls.getInt(); break;
            case 1:   Creature.SIEGE_DELAY=ls.getInt(); break;
            case 2:   Stage.INTERVAL_POPSTONE_IN_GROUND=ls.getInt(); break;
            case 3:   Stage.INTERVAL_POPSTONE_IN_CENTER=ls.getInt(); break;
            case 4:   Stage.INTERVAL_POPSTONE_LEVEL=ls.getInt(); break;
            case 5:   Stage.HP_LEVEL=ls.getInt(); break;
            default:  ls.getInt(); break;
            }
        }
        
        
        // The options and the profile are loaded only after mySkill, haveSkill, skillIdx and
        // cAchieve exist, since loadUserData fills them. The logo scene itself is built later on
        // the render thread.
        loadOption();
        loadUserData();
        nextScene(Scene.LOGO);
        
    }
    /**
     * The run loop disconnects this connection and clears rank once its fState is -1 or 4.
     */
    public static void charge(int pid) {
        rank=new Wipi_Ranking();
        rank.link("cash", ""+pid);
        rank.doNetwork();
        
    }
    /**
     * Posts message code 1 with the product ID as its object to mHandler, which must be set before
     * this is called.
     */
    public static void showPurchaseDialog(Object productId) {
    	mHandler.sendMessage(Message.obtain(mHandler, 1, productId));
    }

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		synchronized (mSH) {
		}
		
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
    /**
     * Reads the fields in the same order that saveUserData writes them, so a change to one method
     * needs the same change to the other. It returns true when the profile record existed and
     * false when fresh defaults were set.
     */
    boolean loadUserData() {

        
        MS_RMS file=new MS_RMS();
        int i, j;

        if(file.open("ht2o_user", false)) {


            idxWorldmapScript=file.readInt();
            idxSkilldeckScript=file.readInt();
            myVelnerel=0;
            // The stored balance and any amount left in the temporary record are added together;
            // loadTempData deletes that record once read.
            addVelnerel(file.readInt()+loadTempData());
            mySkill.skillNum=file.readInt();

            for(j=0; j<3; j++) {
                for(i=0; i<stageClearValue[j].length; i++) stageClearValue[j][i]=(short)file.readInt();
            }
           
            for(i=0; i<4; i++) reqSkill[i]=file.readInt();
            
            for(j=0; j<4; j++) {
                for(i=0; i<haveSkill[j].length; i++) {
                    int savedLevel=file.readInt();
                    // Only positive saved levels overwrite a slot, so a stored 0 leaves the level
                    // already in memory.
                    if(savedLevel>0) haveSkill[j][i]=savedLevel;
                }
            }

            for(i=0; i<def.PIECE_NUM; i++) {
                piece[i]=new Piece();
                piece[i].x=file.readInt();
                piece[i].y=file.readInt();
                piece[i].show=file.readBool();
            }
           
            for(i=0; i<cAchieve.ls.length; i++) {
                cAchieve.ac[i]=file.readByte();
            }
            skillSpendMoney=file.readInt();
            file.close();
            // The merged balance is written back at once, because the temporary record it came
            // from has just been deleted.
            saveUserData();
            
            return true;
        }
        
        for(i=0; i<4; i++) reqSkill[i]=-1;

        idxWorldmapScript=0;
        idxSkilldeckScript=0;

        mySkill.skillNum=2;
        
        for(i=0; i<def.PIECE_NUM; i++) {
            piece[i]=new Piece();
            // A fresh profile places every piece from MathEx.rand(200, 700) in each axis, hidden.
            piece[i].x=MathEx.rand(200, 700);
            piece[i].y=MathEx.rand(200, 700);
            piece[i].show=false;
        }
        
        for(j=0; j<4; j++) {
            for(i=0; i<haveSkill[j].length; i++) haveSkill[j][i]=0;
        }
        // Starting skills: index 0 of group 0 and index 1 of groups 1 to 3, each at level 1.
        haveSkill[0][0]=1;
        haveSkill[1][1]=1;
        haveSkill[2][1]=1;
        haveSkill[3][1]=1;
        
        for(j=0; j<3; j++) {
            for(i=0; i<stageClearValue[j].length; i++) stageClearValue[j][i]=-1;
        }
        
        // Subtracts the whole balance; for example a balance of 250 is stored as 33750, and adding
        // -250 takes it to 0.
        addVelnerel(-getVelnerel());
        drawStone=0;
       
        skillSpendMoney=0;
        
        for(i=0; i<cAchieve.ls.length; i++) cAchieve.ac[i]=0;
        
        file.close();
        return false;
    }
    /**
     * Counts the owned skills, those at a nonzero level, whose script index is below 60.
     */
    int getUserSkillNum() {
        int num=0;
        for (int j=0; j<4; j++) for (int i=0; i<haveSkill[j].length; i++) {
            if(haveSkill[j][i]!=0&&skillIdx[j][i]<60) num++;
        }
        return num;
    }
    /**
     * Writes a single int to the temporary record; loadTempData returns it once and then deletes
     * the record.
     */
    void saveTempData(int velnerel) {
        MS_RMS file=new MS_RMS();
        file.open("ht2o_temp", true);
        file.writeInt(velnerel);
        file.close();
    }
    /**
     * Returns 0 when the temporary record does not exist.
     */
    int loadTempData() {
        MS_RMS file=new MS_RMS();
        int tempInt=0;
        if(file.open("ht2o_temp", false)) {
            tempInt=file.readInt();
            file.close();
            MS_RMS.delete("ht2o_temp");
        } else {
            file.close();
        }
        return tempInt;
    }
    /**
     * Record layout: two script indices, the balance, the skill count, 3 × 65 clear values widened
     * to int, four reqSkill values, every haveSkill level, x, y and show for each piece, one byte
     * per achievement, and skillSpendMoney.
     */
    void saveUserData() {

        MS_RMS file=new MS_RMS();
        int i, j;

        file.open("ht2o_user", true);
        file.writeInt(idxWorldmapScript);
        file.writeInt(idxSkilldeckScript);
        file.writeInt(getVelnerel());
        file.writeInt(mySkill.skillNum);
        for(j=0; j<3; j++) {
            for(i=0; i<stageClearValue[j].length; i++) file.writeInt(stageClearValue[j][i]);
        }
        for(i=0; i<4; i++) file.writeInt(reqSkill[i]);

        for(j=0; j<4; j++) for(i=0; i<haveSkill[j].length; i++) file.writeInt(haveSkill[j][i]);
        for(i=0; i<def.PIECE_NUM; i++) {
            file.writeInt(piece[i].x);
            file.writeInt(piece[i].y);
            file.writeBool(piece[i].show);
        }
        for(i=0; i<cAchieve.ls.length; i++) file.writeByte(cAchieve.ac[i]);
        
        file.writeInt(skillSpendMoney);
        
        file.close();
    }
    public void SaveOption()
    {
    	 MS_RMS file=new MS_RMS();
    	 file.open("ht2o_cfg", true);
    	 file.writeBool(isVib);
    	 file.writeInt(snd.getVolume());
    	 file.close();
    }
    /**
     * When no options record exists, vibration is turned on and the volume is set to 2, and false
     * is returned.
     */
    boolean loadOption() {
        MS_RMS file=new MS_RMS();
        boolean isLoaded=true;
        int vol;
        if(file.open("ht2o_cfg", false)) {
            isVib=file.readBool();
            vol=file.readInt();
            file.close();
            snd.setVolume(vol);
        } else {
            isVib=true;
            file.close();
            snd.setVolume(2);
            isLoaded=false;
        }
        
        return isLoaded;
    }
    
    

    /**
     * Any open popup is removed first, so only one control with the popup ID is present at a time.
     */
    public void popup(int idx) {
        control.removeID(def.ID_POPUP);
        control.addCtrl(new CtrlPopup(idx));
        
        
    }
    
    
    /**
     * Opens the text script on every call and returns the string at record index.
     */
    String getString(int index) {
        LoadScript ls=new LoadScript("text");
        ls.goOffset(index);
        return ls.getVString();
    }
    
    /**
     * For a popup, sequence is the popup's index and button is the pressed button. The popup
     * branch returns -1 when it has just opened another popup, which skips the removeID at its end
     * that would close the new one; otherwise it closes the popup and returns 4. The other
     * controls return 4 when closed, 1 when the shop menu opens a network control, and 0 or -1
     * when nothing is done.
     */
    public int ctrlKeyHandler(int ID, int sequence, int button) {
        switch(ID) {
        case def.ID_POPUP:
            switch(sequence) {
            case 1:
                if(button==0) {
                    nextScene(Scene.WORLDMAP);
                }
                break;
            case 2:
                if(button==0) {
                    nextScene(Scene.BATTLE);
                }
                break;
            case 5:
                if(button==0) {
                    ((SceneWORLDMAP)scene).arrangePiece();
                    
                }
                break;
            case 6:
                if(button==0) {
                    SceneSKILLUP s=(SceneSKILLUP)scene;
                    // Each level that the preview adds to skill 6 of group 0 also raises skillNum
                    // by one; a preview of 3 against an owned 1 adds 2.
                    while(s.preSkill[0][6]-haveSkill[0][6]>0) {
                        mySkill.skillNum++;
                        haveSkill[0][6]++;
                    }
                    for(int i=0; i<4; i++) {
                        System.arraycopy(s.preSkill[i], 0, haveSkill[i], 0, haveSkill[i].length);
                    }
                    saveUserData();
                    // Reads and deletes the temporary record; the amount it returns is not used
                    // here.
                    loadTempData();                    
                    nextScene(Scene.WORLDMAP);
                } else {
                    // Any other button reloads the saved profile, which drops the preview levels.
                    loadUserData();
                    nextScene(Scene.WORLDMAP);
                }
                break;
            
            case 12:
                if(button==0) {
                    // Opening a locked stage costs 100; on a short balance popup 7 is shown and the
                    // popup stays open.
                    if(getVelnerel()>=def.OPEN_COIN) {
                        // A clear value of 0 marks the stage as opened.
                        stageClearValue[selLevel][selStage]=0;
                        addVelnerel(-def.OPEN_COIN);
                        saveUserData();
                    } else {
                        popup(7);
                        return -1;
                    }
                    
                    
                }
                break;
            case 13:
                if(button==0) {
                    ((CtrlNetwork)control.getCtrlID(def.ID_NETWORK)).shot=2;
                    popup(15);
                    return -1;
                } 
                break;
            case 14:
                if(button==0) {
                    ((CtrlNetwork)control.getCtrlID(def.ID_NETWORK)).shot=10;
                    popup(16);
                    return -1;
                } 
                // Any button other than 0 on popup 14 also removes the network control.
                control.removeID(def.ID_NETWORK);
                break;
            case 17:
            case 18:
            case 19:
                control.removeID(def.ID_NETWORK);
                break;
                
            case 24:
                if(button==0) {
                    control.removeID(def.ID_POPUP);
                    popup(25);
                    return -1;
                }
                break;
                
                
            case 33:
            case 36:
                nextScene(Scene.TITLE);
                break;
            case 37: // CtrlBuyCoin
                if(button==0) {
                    ((CtrlBuyCoin)control.getCtrlID(def.ID_BUYCOIN)).shot=1;
                }
                break;
                
            // skill refund
            case 42:
                if(button==0) {
                    // Integer refund of 80 percent; a spend of 1234 gives 80*1234/100 = 987.
                    addVelnerel(80*skillSpendMoney/100);
                    skillSpendMoney=0;
                    
                    for(int j=0; j<4; j++) {
                        for(int i=0; i<haveSkill[j].length; i++) haveSkill[j][i]=0;
                    }
                    // The skills are reset to the same starting set as a fresh profile.
                    haveSkill[0][0]=1;
                    haveSkill[1][1]=1;
                    haveSkill[2][1]=1;
                    haveSkill[3][1]=1;
                    mySkill.skillNum=2;
                    cAchieve.achievement(24); 
                    saveUserData();
                    nextScene(Scene.SKILLUP);
                }
                break;
                
            case 46: // popup skill refund
                if(button==0) {
                    popup(42);
                    return -1;
                }
                break;
            case 51:
                if(button==0) {
                	// Posts message code 3 with the free product ID.
                	mHandler.sendMessage(Message.obtain(mHandler, 3, SceneFREE.FREE_PID));
                }
            	break;
            case 52: // reset
            	if(button==0) {
            		 // Both save records are deleted, so loadUserData finds no file and sets the
            		 // new-profile defaults.
            		 MS_RMS.delete("ht2o_temp");
            		 MS_RMS.delete("ht2o_user");
            		 loadUserData();
            		 nextScene(Scene.LOGO);
            	}
            	break;
            default:
                break;
            }
            control.removeID(def.ID_POPUP);
            
            return 4;

        case def.ID_ACHIEVE:
            switch(sequence) {
            case def.CLOSE:
                ((SceneWORLDMAP)scene).selectUI=0;
                control.removeID(ID);
                return 4;
            }
            return -1;
        case def.ID_SHOPMENU:
            
            switch(sequence) {
            case def.SELECT:
                if(button==0) {
                    // Button 0 and button 1 each add a network control, passing true and false,
                    // and leave the shop menu open; any other button closes it.
                    control.addCtrl(new CtrlNetwork(true));
                    return 1;
                    
                } else if(button==1) {
                    control.addCtrl(new CtrlNetwork(false));
                    return 1;
                } 
                control.removeID(ID);
                
                return 4;
                
            case def.CLOSE:
                control.removeID(ID);
                return 4;
            }
            return -1;
        case def.ID_HELP:
        case def.ID_ITEMSHOP:
        case def.ID_BUYCOIN:
        case def.ID_NETWORK:
        case def.ID_AD:
            switch(sequence) {
            case def.CLOSE:
                control.removeID(ID);
                return 4;
                
            }
            break;
            
        case def.ID_OPTION:
            switch(sequence) {
            case def.CLOSE:
                // Closing the options restarts loop 1 only on the title or main menu scene.
                if(cSequence==Scene.TITLE||cSequence==Scene.MAINMENU) Sound.loop(1);
                control.removeID(ID);
                return 4;

            }
            break;
        }
        return 0;
    }
    
    /**
     * The close button is created once, at the top right corner, and is kept until it is hidden;
     * nextScene hides it.
     */
    public void setXbutton(boolean isShow) {
        if(isShow) {
            if(xbutton==null) {
                xbutton=new CtrlButton(W-93,-10, "img/x0.png", "img/x1.png", 93, 74, 0);
            }

        } else xbutton=null;
    }
    
    /**
     * Records the request only; the render thread does the switch. A second call before the switch
     * reaches step 2 replaces the target.
     */
    void nextScene(int nSeq) {
        setXbutton(false);
        changeSceneStep=1;
        nSequence=nSeq;
    }
    
    
    /**
     * Touch input goes first to controls from the topmost down; a control that returns nonzero
     * takes the event, and otherwise the close button and the scene both get it. Exceptions are
     * ignored. It holds the holder's lock, as the render thread does for each frame.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int x, y;
        synchronized (mSH) {
        try {
            if(scene==null) return true;

            int act=event.getAction();
            // Screen pixels are divided by the canvas scale to give logical coordinates.
            x=(int)(event.getX()/Graphics.scaleW);
            y=(int)(event.getY()/Graphics.scaleH);
            
            // a secondary pointer going down or up is treated as a primary down or up at its position
            if((act&0xF00)!=0) {
                if((act&0xF)==MotionEvent.ACTION_POINTER_1_DOWN) {
                    // The pointer index is taken from bits 8 to 11 of the action.
                    x=(int)(event.getX(act >> 8 & 0xf)/Graphics.scaleW);
                    y=(int)(event.getY(act >> 8 & 0xf)/Graphics.scaleH);
                    act=MotionEvent.ACTION_DOWN;
                } else if((act&0xF)==MotionEvent.ACTION_POINTER_1_UP) {
                    x=(int)(event.getX(act >> 8 & 0xf)/Graphics.scaleW);
                    y=(int)(event.getY(act >> 8 & 0xf)/Graphics.scaleH);
                    act=MotionEvent.ACTION_UP;
                }
            }
            // Walking stops at the first null slot.
            for(int i=control.getLength()-1; i>=0; i--) {
                Ctrl ctrl=control.getCtrlAt(i);
                if(ctrl==null) break;
                if(ctrl.point(act, x, y)!=0) return true;
            }
            
            
            if(xbutton!=null) xbutton.point(act, x, y);
            scene.point(act, x, y);            
            
            
            
            // A release starts the click effect at frame 0 at the release point.
            if(act==MotionEvent.ACTION_UP) {
                mmrClick.setPos(x, y);
                mmrClick.setFrame(0);
            }
            
        } catch(Exception e) {}
        }
        
        return true;
        
    }

    /**
     * Loops while isRun is true, sleeping 20 ms per pass. Any exception in a pass is ignored, and
     * the canvas is posted in finally whenever it was locked.
     */
    public void run() {
        Canvas c;
        int i, len;
        while(isRun) {
            c = null;
            appTimeDelay=System.currentTimeMillis()-frameStartTime;
            frameStartTime=System.currentTimeMillis();
            try {
                Thread.sleep(20);
            } catch(InterruptedException e) { }
            try {
                
                c = mSH.lockCanvas(null);
                synchronized (mSH) {
                    // The Graphics scale is recomputed from each canvas, so touch coordinates
                    // follow the current surface size.
                    g.setScale(c.getWidth(), c.getHeight());
                    c.scale(g.scaleW, g.scaleH);
                    if (rank!=null) {
                    	switch(rank.fState) {
                    	case -1: case 4:  rank.disconnect();  rank=null;  break;
                    	}
                    }
                    
                    if(changeSceneStep!=0) {
                        switch(changeSceneStep) {
                        case 1:
                            // Step 1 fills the screen with black at alpha 150 and moves on to step
                            // 2 on the next pass.
                            g.fillScreenAlpha(0, 150); 
                            changeSceneStep++;
                            Exchanger.dismissPrelude();
                            break;
                        case 2:
                            // Step 2 drops the old scene and every control before building the new
                            // one, then sleeps 300 ms.
                            scene=null;
                            control.removeAllElement();
                            System.gc();
                            
    
                            switch(nSequence) {
                            case Scene.TITLE:
                                scene=new SceneTITLE();
                                break;
                            case Scene.SKILLDECK:
                                scene=new SceneSKILLDECK();
                                break;
                            case Scene.BATTLE:
                                scene=new SceneBATTLE();
                                break;
                            case Scene.WORLDMAP:
                                scene=new SceneWORLDMAP();
                                break;
                            case Scene.MAINMENU:
                                // The main menu reuses the title scene, starting it at shot 512
                                // and starting loop 1.
                                scene=new SceneTITLE();
                                scene.changeShot(512);
                                Sound.loop(1);
                                break;
                            case Scene.LOGO:
                                scene=new Mov45();
                                break;
                            case Scene.SKILLUP:  scene=new SceneSKILLUP();  break;
                            case Scene.FREE: scene=new SceneFREE(); break;    
                            }
                            Thread.sleep(300);
                            System.gc();
                            changeSceneStep=0;
                            cSequence=nSequence;                            
                            break;
                        }
                    }
                   
                    
                    // While isFake is set, or while a switch is running, nothing is drawn.
                    if(changeSceneStep==0&&!isFake) {

                        scene.draw(g, (int)appTimeDelay);
        
                        for(i=0, len=control.getLength(); i<len; i++) {
                            control.getCtrlAt(i).draw(g);
                        }
                        if(xbutton!=null) xbutton.draw(g);
                        // The click effect is drawn while its x is positive; when draw returns
                        // true it is moved to -1, which hides it.
                        if(mmrClick.posX>0) if(mmrClick.draw(g)) mmrClick.setPos(-1, 0);
                        
                        cAchieve.drawAchieveButton(g);
                        
                        
                        g.rePaint(c);
                    }
    
                    
                    // Time this pass spent from its start up to the end of drawing.
                    delayRunTime=(int)(System.currentTimeMillis()-frameStartTime);
                }
    
            }  catch(Exception e) {}
            finally {
                if(c!=null) mSH.unlockCanvasAndPost(c);
            }
                
        }
        // Cleared so that onPause's join has nothing left to wait for on the next call.
        thread=null;
    }

    
    public void drawLoadImage() {
    }
    /**
     * Scales the amount by 135; adding 100 raises the stored value by 13500.
     */
    public static void addVelnerel(int money) {
        myVelnerel+=(money*135);
        
    }
    /**
     * Each call halves the gap to the real balance and snaps once the gap is under 2. From 0
     * toward 100 it shows 50, 75, 87, 93, 96, 98, 99 and then 100.
     */
    public int getDrawVelnerel() {
        if(drawStone != myVelnerel/135L) {
            if(Math.abs(drawStone-myVelnerel/135L)<2) drawStone=(int)(myVelnerel/135L);
            else if(drawStone < myVelnerel/135L) {
                drawStone+=((myVelnerel/135L)-drawStone)>>1;
            } else {
                drawStone-=(drawStone-(myVelnerel/135L))>>1;
            }
        }
        return drawStone;
    }
    
    public int getVelnerel() {
        // Integer division truncates any part below 135.
        return (int)(myVelnerel/135L);
    }

    public static int getLastKeyCode() {
        int keyCode=lastKeyCode;
        lastKeyCode=0;
        return keyCode;
    }
    public boolean onKeyDown(int keyCode, KeyEvent event){
    	boolean handled = true;
        lastKeyCode=event.getKeyCode();
        switch ( lastKeyCode ){
    	case KeyEvent.KEYCODE_BACK:
			// Back in battle also calls changeShot(-1) on the scene, as onPause does; every back
			// press posts message code 5.
			if(nSequence == Scene.BATTLE) {
				scene.changeShot(-1);
			}
			mHandler.sendMessage(Message.obtain(mHandler, 5, null));
			
			handled = true;
			break;
    	default:
    		handled = super.onKeyDown(keyCode, event);
    		break;
        }
        return handled;
    }
    /**
     * Multiple-key and key-up events are consumed without action.
     */
    public boolean onKeyMultiple (int keyCode, int repeatCount, KeyEvent event) {
        return true;
    }
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return true;
    }
    public boolean onBackPressed() {
			// Posts the same message code 5 as the back key.
			mHandler.sendMessage(Message.obtain(mHandler, 5, null));
			return true;
    }
    /**
     * Stopping isRun ends the render loop, whose thread is waited for; onResume starts a fresh one.
     */
    public void onPause() {
        isRun=false;
        try {
            if(thread!=null) thread.join();
        } catch(InterruptedException e) { }
    	snd.pause();
		if(nSequence == Scene.BATTLE) {
			scene.changeShot(-1);
		}
    }
    /**
     * Each call starts a new render thread, so it must follow onPause, which waits for the
     * previous thread to end.
     */
    public void onResume() {
        isRun=true;
        thread=new Thread(this);
        thread.start();
    	snd.resume();
    	
    }
}
