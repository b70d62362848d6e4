/*
 * Runs one battle stage: the constructor lays out up to three isometric lanes from the stage
 * script, setEnemy reads the rest of that script record into the AI, HP values and clear times,
 * and draw is called every frame to render the field and drive the timers that spawn stones and
 * coins. Mission data comes from one static LoadScript cached per selLevel; each static getter
 * seeks to a level's record and skips fields in a fixed order, so every read sequence must match
 * the record layout. Stones live in stoneList: slots 0-2 hold falling coins and slots 3-14 hold
 * lane stones. popStone fills these slots, and getStone or falling off screen empties them. pause
 * and resume touch every timer and need setEnemy to have created ai first.
 */
package velnerel.game.HeroTactics2;

import android.graphics.Bitmap;

import velnerel.lib.CtrlDialogBox;
import velnerel.lib.Graphics;
import velnerel.lib.LoadScript;
import velnerel.lib.MathEx;
import velnerel.lib.POS;
import velnerel.lib.RECT;
import velnerel.lib.Sound;
import velnerel.lib.Timer;

public class Stage{

	static MainView m;
	/**
	 * The bits under 0x0f00 of opponentState and playerState hold the state, and the low byte
	 * counts animation frames, as draw masks them.
	 */
	public static final int HITTING = 0x100;
	public static final int CASTING = 0x200;
	int opponentState;
	int playerState;	
    int castSkillNum;
	int waveCounter;
	int castMobNum;
	int destroyMobNum;
	int enemyMobDieNum;
	int playerMobDieNum;
	CreatureList mobList;
	
	BattleLane lane[];		
	
	Bitmap imgTile[][] = new Bitmap[4][7];
	Bitmap imgOpponent;
	Bitmap imgFlag[] = new Bitmap[8];
	Bitmap imgStone[] = new Bitmap[5];
	Bitmap imgSmallStone[] = new Bitmap[4];
	Stone stoneList[] = new Stone[15];
	int enemyStone[] = new int[4];
	/**
	 * Indexed by stone type 0-3; coins (type 4) add to scene.reward instead.
	 */
	int playerStone[] = new int[4];
	
	public static int INTERVAL_POPSTONE_IN_GROUND;
	public static int INTERVAL_POPSTONE_IN_CENTER;
	public static int INTERVAL_POPSTONE_LEVEL;

	int[] stageClearTime = new int[3];
	public static int HP_LEVEL;
	/**
	 * Permutation of lane indices shuffled by initRandLane and walked by getRandLane.
	 */
	byte[] randLane;
	int randCounter;
	
	RECT rt = new RECT();
	
	POS playerPos;
	POS enemyPos;
	Timer gTimer;          // timer for create/delete object
	Timer coinTimer;
	Timer playTimeTimer;
	
	EffectSet es = new EffectSet();
	int gameType;
	int goalVar;   
	boolean isUnlimit = false;    // unlimit time
	
	SceneBATTLE scene;
	AI ai;
	CtrlDialogBox dialog;
	
	/**
	 * Stone types shown on the HUD, in order; the first -1 ends the list.
	 */
	int[] stoneAr = new int[3];
	int[] myHP = new int[2];    // current, max
	int[] enemyHP = new int[2];
	public boolean isLock = false;
	boolean isAutoGet;
	
	int strIdx;
	int strLen;
	
	Stage(MainView m) {
		Stage.m  = m;		
		
		opponentState =0;
		waveCounter   =1;
		castMobNum=0;
		destroyMobNum=0;
		mobList  = new CreatureList(this);
		
		// A negative lane type in the script means the lane is unused, so laneNum counts every
		// non-negative entry.
		int laneType[] = getStageLane(m.selStage);
		
		for(int i=0; i<3; ++i) {
			if(laneType[i]>=0) laneNum++;
			stoneAr[i] = -1;
		}
		// k advances only for skills 11-13, so stoneAr fills from the front with stone types 0-2
		// in skill order, and unused entries stay -1.
		int k=0;
		for(int i=0; i<m.mySkill.skillNum; ++i) {
			if(m.mySkill.skill[i]==null) continue;
			if(m.mySkill.skill[i].index==11)      stoneAr[k++] = 0;
			else if(m.mySkill.skill[i].index==12) stoneAr[k++] = 1;
			else if(m.mySkill.skill[i].index==13) stoneAr[k++] = 2;
		}
		
		// Lane i takes laneType[i], so lanes are built from the first laneNum script entries.
		lane = new BattleLane[laneNum]; 
		for(int i=0; i<laneNum; ++i)
			lane[i] = new BattleLane(laneType[i]);
			
		for(int i=0; i<4; ++i) {
			imgStone[i] = Graphics.loadImg("img/ui/ui"+(i+5)+".png");
			imgSmallStone[i] = Graphics.loadImg("img/ui/ui"+(i+1)+".png");
			for(int j=0; j<7; ++j) {	
				imgTile[i][j] = Graphics.loadImg("img/tile/"+i+"/"+j+".png");
			}
		}
		imgStone[4] = Graphics.loadImg("img/ui/coin0.png");
		
		for(int i=0; i<laneNum; ++i) {
			for(int j=0; j<11; ++j){ 
				if      (j==0)  lane[i].imgIdx[j] = 0;    // bottom
				else if (j==10) lane[i].imgIdx[j] = 1;    // top
				else if (j==5)  lane[i].imgIdx[j] = 2;    // middle
				else            lane[i].imgIdx[j] = MathEx.rand(3,6);
			}
			// Side -1 is neither PLAYER nor ENEMY, so draw shows no flag until a lane is taken.
			lane[i].side = -1;
		}
		// f0-f3: flag frames for side 1, f4-f7: flag frames for side 0
		for(int i=0; i<8; ++i) imgFlag[i] = Graphics.loadImg("img/tile/f"+i+".png");
		
		randLane = new byte[laneNum];		
		for(int i=0; i<laneNum; ++i) {
			lane[i].pos = new POS();
			// The stride widens as laneNum shrinks. With 3 lanes, x steps 84 and y steps 42, so
			// lane 0 sits at (hW+124, hH-126). With 2 lanes the steps are 96 and 48.
			lane[i].pos.x = MainView.hW+40 +(i+1)*(72+(4-laneNum)*12);    // Big Tile
			lane[i].pos.y = MainView.hH-168+(i+1)*(36+(4-laneNum)*6);    // Big Tile
			randLane[i] = (byte)i;
		}
		playerPos = new POS();
		playerPos.x = 200;
		playerPos.y = MainView.H-70;
		
		// All three timers start paused; stones, coins and play time advance only after resume.
		gTimer = new Timer(1500);		
		coinTimer = new Timer(8000+MathEx.rand(0,5000));
		coinTimer.pause();
		gTimer.pause();
		
		playTimeTimer = new Timer(100);
		playTimeTimer.pause();
		
		selectLane = -1;
		es.stage = this;
		strLen = -1;
		for(int i=0; i<4; ++i) playerStone[i]=0;
	}
	int laneNum;
	
	static LoadScript script;
	static int loadLevel=-1;
	static void setMissionScript(int level) {
		// Reloads only when selLevel changed, then seeks to the record for level; each getter
		// below reads onward from that position.
		if(script==null || loadLevel!=MainView.selLevel) {
			script = new LoadScript("stageset"+MainView.selLevel);
			loadLevel = MainView.selLevel;
		}
		script.goOffset(level);
	}
	static int getStageIndex(int level) {
		setMissionScript(level);
		// The first byte becomes the high byte, and masking the second stops a negative byte from
		// reaching the upper bits; e.g. 2 and 1 give 513.
		int x = script.getByte1();
		int y = script.getByte1();
		return (x<<8)+(y&0x00ff);
	}
	static int[] getStageLane(int level) {
		int t[] = new int[3];
		setMissionScript(level);
        // Skips the four header bytes, both strings and the opponent image byte to reach the three
        // lane-type bytes.
        script.getByte1();
        script.getByte1();
        script.getByte1();
        script.getByte1();
        script.getVString();
        script.getVString();
        script.getByte1();
        for(int i=0; i<3; ++i) t[i]= script.getByte1();
        return t;
	}
	static int getStagePieceIndex(int level) {
		setMissionScript(level);
        script.getByte1();
        script.getByte1();
        // Opposite order to getStageIndex: the fourth byte becomes the high byte.
        int x = script.getByte1();
        int y = script.getByte1();
        return (y<<8)+(x&0x00ff);
	}
	static String getStageName(int level) {
		setMissionScript(level);
		script.getByte1();
		script.getByte1();
		script.getByte1();
		script.getByte1();
        return script.getVString();
	}
	static public Skill[] getStageSkill(int level) {
		int skillEntry[] = new int[10];
		int skillNum=0;
		
    	setMissionScript(level);
		// Skips everything before the skill table: header bytes, strings, image and lane bytes,
		// and both HP ints.
		script.getByte1();
		script.getByte1();
		script.getByte1();
		script.getByte1();
        script.getVString();
        script.getVString();
        script.getByte1();
        script.getByte1();
        script.getByte1();
        script.getByte1();
        script.getInt();
        script.getInt();
        
        for(int i=0; i<10; ++i) {
        	skillEntry[i]= script.getByte1();
        	// Stops at the first entry whose first byte is negative, so at most 10 skills are
        	// returned.
        	if(skillEntry[i]<0) break;
        	// Low byte, then high byte; e.g. 5 then 3 makes 773, which the loop below splits back
        	// into Skill(5, 3).
        	skillEntry[i] += script.getByte1()<<8;
        	skillNum++;
        }
        Skill skill[] = new Skill[skillNum];
        for(int i=0; i<skillNum; ++i) {
        	skill[i] = new Skill(skillEntry[i]&0x00ff,(skillEntry[i]>>8)&0x00ff);
        }
        return skill;
	}	
	static String getStageScript(int level) {
		setMissionScript(level);
		script.getByte1();
		script.getByte1();
		script.getByte1();
		script.getByte1();
        script.getVString();
        return script.getVString();
	}	
    int getBgType() {
    	return lane[0].type;
    }
	void initRandLane() {
		// Nine random swaps. An XOR swap of an element with itself would zero it; the entries are
		// distinct lane indices, so the inequality check skips exactly the x==y case.
		randCounter = 0;
		for(int i=0; i<9; ++i) {
			int x = MathEx.rand(0,laneNum-1);
			int y = MathEx.rand(0,laneNum-1);
			if(randLane[x]!=randLane[y]) {
				randLane[x]^= randLane[y];
				randLane[y]^= randLane[x];
				randLane[x]^= randLane[y];
			}
		}
	}
	int getRandLane() {
		// randCounter runs 1..laneNum and wraps to 1, so with randLane {2,0,1} calls return 2, 0,
		// 1, 2, and so on until the next shuffle.
		if(randCounter<laneNum) ++randCounter;
		else                    randCounter = 1;
		return randLane[randCounter-1];
	}	
	void setDialog(int y, int numLine, String s, int chr) {
		// A negative y is measured up from the bottom edge; e.g. H=480, y=-10 and two 60 px lines
		// give y=350.
		if(y<0) y= MainView.H+y-numLine*60;
		dialog = new CtrlDialogBox(s, 10, y, MainView.W-20, numLine*60);
		// chr 0 leaves the box without a character; otherwise index chr-1 is used.
		if(chr>0) {
			dialog.setChr(chr-1);
		}
		MainView.control.addCtrl(dialog);
	}
	void pause() {
		// Dereferences ai without a check, so setEnemy must have run; resume reverses each step.
		gTimer.pause();
		coinTimer.pause();
		playTimeTimer.pause();
		mobList.pause();
		es.pause();
		if(ai.delay!=null) ai.delay.pause();
		ai.isPause=true;
		for(int i=0; i<7; ++i) {
			if(m.mySkill.skill[i]==null) continue;
			if(m.mySkill.skill[i].timer!=null) m.mySkill.skill[i].timer.pause();
		}
		for(int i=0; i<laneNum; ++i) {
			if(lane[i].timer!=null) lane[i].timer.pause();
		}
		for(int i=0; i<stoneList.length; ++i) {
			if(stoneList[i]==null || stoneList[i].timer==null) continue;
			stoneList[i].timer.pause();
		}
	}
	void resume() {
		gTimer.resume();
		coinTimer.resume();
		mobList.resume();
		playTimeTimer.resume();
		es.resume();
		if(ai.delay!=null) ai.delay.resume();
		ai.isPause=false;
		for(int i=0; i<7; ++i) {
			if(m.mySkill.skill[i]==null) continue;
			if(m.mySkill.skill[i].timer!=null) m.mySkill.skill[i].timer.resume();
		}
		for(int i=0; i<laneNum; ++i) {
			if(lane[i].timer!=null) lane[i].timer.resume();
		}
		for(int i=0; i<stoneList.length; ++i) {
			if(stoneList[i]==null || stoneList[i].timer==null) continue;
			stoneList[i].timer.resume();
		}
	}
	void setEnemy(int level) {
		// The argument is replaced: stage 0 from world map script 0 reads record 0, and any other
		// case reads record selStage.
		if(m.selStage==0 && m.idxWorldmapScript==0) level = 0;
		else                                                      level = m.selStage;
		ai = new AI(this, level);
		AI.m = m;
	
		setMissionScript(level);
		gameType  = script.getByte1();
		isUnlimit = script.getByte1()==1;
		// Game type 0 is always timed, whatever the flag says.
		if(gameType==0) isUnlimit=false;
		script.getByte1();
		script.getByte1();
		script.getVString();
		script.getVString();   	// text box messeage
    	imgOpponent = Graphics.loadImg("img/op"+script.getByte1()+".png");
    	for(int i=0; i<3; ++i)
    	{
    		script.getByte1();   // skip lane types
    		
    	}
    	// E.g. script HP 1000 with haveSkill[0][2]=3 and HP_LEVEL=50 sets both current and max to
    	// 1150.
    	myHP[0]=myHP[1]=script.getInt()+m.haveSkill[0][2]*HP_LEVEL;    // get my HP from script + skill HP
    	enemyHP[0]=enemyHP[1]=script.getInt();
    	// Game types 1-3 and 6 give the enemy 99999 HP and clear goalVar, whatever the script
    	// holds.
    	if((gameType>0 && gameType<4)||gameType==6) {
    		 enemyHP[0]=enemyHP[1]=99999;    // enemyhealth
    		 goalVar=0;
    	}
    	ai.skillNum=0;
    	// Slots are fixed width: an empty slot's second byte is still consumed, which keeps later
    	// fields aligned. Filled slots keep their slot index, so ai.skill can have gaps while
    	// skillNum counts only filled slots. The loading image is redrawn once per slot.
    	for(int i=0; i<10; ++i) {
    		m.drawLoadImage();
    		int skillEntry = script.getByte1();    		    		
    		if(skillEntry>=0) {
    			skillEntry += script.getByte1()<<8;
    			ai.skill[i] = new Skill(skillEntry&0x00ff,(skillEntry>>8)&0x00ff);
    			ai.skillNum++;
    			ai.skill[i].setMMR(Creature.ENEMY);
    		}
    		else script.getByte1();
    		
    		// The same loop tags the player's seven skill slots as PLAYER.
    		if(i< 7) {
	    		if(m.mySkill.skill[i] != null) m.mySkill.skill[i].setMMR(Creature.PLAYER);
    		}
    	}  
    	for(int i=0; i<3; ++i)
    		stageClearTime[i] = script.getByte2();
    	
    	enemyPos = new POS();
    	enemyPos.x = MainView.W-124;
    	enemyPos.y = MainView.hH-136;
    	
    	// Game type 4 shows all three stone types, whatever skills the player has.
    	if(gameType==4) {
    		stoneAr[0] = 0;
    		stoneAr[1] = 1;
    		stoneAr[2] = 2;
    	}
	}

	// search near mobs for target from lane, offset and side
	int selectMobByLane(int lane, int offset, int side) {		
		// Visits slots from last to first and clears isTarget on each mob. It keeps the type-0 mob
		// of the given side and lane whose posInLane is nearest offset. Because the comparison is
		// strict, ties keep the higher slot. Only the winner ends up targeted, and the result is
		// -1 if none matches.
		int id=-1;		
		int bestDist=10000;
		POS p;
		Creature m;
		for(int i=Creature.MOB_SIZE-1; i>=0; --i) {
			if((m=mobList.getMob(i))==null) continue;
			p = mobList.getPosInScreen(m);			
			if(m.isTarget) m.isTarget=false;			
			if(m.type==0 && side==m.side && lane==m.lane && Math.abs(offset-m.posInLane)<bestDist) 
			{
				bestDist=Math.abs(offset-m.posInLane);
				if(id>=0) mobList.getMobID(id).isTarget=false;
				id=m.ID;
				m.isTarget = true;
			}
		}
		return id;
	}
	int selectMob(int mx, int my, int side) {
	
		// The hit box is 72 px wide around the mob's screen x and 80 px tall above its y. A later
		// match overrides an earlier one, so the lowest matching slot wins.
		int id=-1;		
		Creature m;
		for(int i=Creature.MOB_SIZE-1; i>=0; --i) {

			if((m=mobList.getMob(i))==null) continue;

			POS p = mobList.getPosInScreen(m);
			if(m.isTarget) m.isTarget=false;				
			if(mx>p.x-36 && mx<p.x+36 && my<p.y && my>p.y-80 && m.type==0 && side==m.side)
			{
				if(id>=0) mobList.getMobID(id).isTarget=false;
				id=m.ID;
				m.isTarget=true;
			}				
		}
		return id;
	}
	boolean getIsStructure(int selectLane, int selectOffset, boolean isWall) {
		// Type 1 is checked when isWall is set and type 2 otherwise, with lane and offset matched
		// exactly.
		if(isWall) {
			for (int i = 0; i < Creature.MOB_SIZE; ++i) {
				Creature m = mobList.getMob(i);
				if (m != null && m.type == 1 && m.lane == selectLane && m.posInLane == selectOffset) {
					return true;
				}
			}
		} else {
			for (int i = 0; i < Creature.MOB_SIZE; ++i) {
				Creature m = mobList.getMob(i);
				if (m != null && m.type == 2 && m.lane == selectLane && m.posInLane == selectOffset) {
					return true;
				}
			}
		}
		return false;
	}
	POS getPosInScreen(int l, int offset) {
		// Each unit of offset moves 2 px left and 1 px down along the lane; e.g. offset 100 gives
		// (pos.x-200, pos.y+100).
		POS p = new POS();
		p.x = lane[l].pos.x-(offset<<1);
		p.y = lane[l].pos.y+offset;
		return p;		
	}
	int getSelectOffset(int mx, int my) {
		// Shifts the touch to lane 0's origin, then rotates: x = my+mx/2 runs across lanes and y =
		// my-mx/2 runs along them. E.g. relative (40, 60) gives x=80 and y=40; with 3 lanes each
		// lane is 76 wide, so the touch lands in lane 1 at offset 40. Outside the area, selectLane
		// becomes -1 and the previous selectOffset is returned unchanged.
		mx -= lane[0].pos.x+20;
		my -= lane[0].pos.y-10;
		int x,y;
		x = my+(mx>>1);
		y = my-(mx>>1);
		if(x>0 && x<240 && y>0 && y<340) {
			selectLane = x/(60+(4-laneNum)*16);
			if(y>=0 && y<280) selectOffset  = y;
			else              selectOffset  =-1;
		}
		else selectLane = -1;		
		return selectOffset;		
	}
	int selectLane;
	int selectOffset;
	void draw(Graphics g) {
	    // draw opponent
		if((opponentState&0x0f00)==HITTING && !ai.isPause) { 
			// A hit lasts 13 low-byte frames. Frame 0 spawns effect 7 and sound 10, and frames 1
			// and 3 draw the opponent tinted and bobbing faster. After frame 12 the whole state
			// resets to 0.
			if((opponentState&0x00ff)==0) {
				es.add(7,enemyPos.x, enemyPos.y, -1,null);
				Sound.play(10);
			}
			if((opponentState&0x00ff)<5 && (opponentState&0x00ff)%2!=0) {
				g.drawImageColor(imgOpponent, enemyPos.x-(imgOpponent.getWidth()>>1), enemyPos.y+140-imgOpponent.getHeight()+Timer.getFrameLoop(0,2,20,gTimer), 0x9fffffff);
			}
			else {
				g.drawImage(imgOpponent, enemyPos.x-(imgOpponent.getWidth()>>1), enemyPos.y+140-imgOpponent.getHeight()+Timer.getFrameLoop(0,2,50,gTimer));
			}
			opponentState++;
			if((opponentState&0x00ff)>12) opponentState=0;
		}
		else {
			g.drawImage(imgOpponent, enemyPos.x-(imgOpponent.getWidth()>>1), enemyPos.y+140-imgOpponent.getHeight()+Timer.getFrameLoop(0,2,150,gTimer));
		}
		// draw player
		if((playerState&0x0f00)==HITTING && !ai.isPause) { 
			// The player's hit only plays the effect and sound and counts frames; no player image
			// is drawn here.
			if((playerState&0x00ff)==0) {
				es.add(7,MainView.hW-148, MainView.hH+90, -1,null);
				Sound.play(10);
			}
			playerState++;
			if((playerState&0x00ff)>12) playerState=0;
		}
		// draw battle lanes BG
		int dropLane;
		for(int i=0; i<laneNum; ++i) {						
			// selectLane -2 tints every lane, and a selected lane with a negative offset tints all
			// of its tiles; otherwise only tile selectOffset/20 is tinted. Adding 55 to the
			// looping alpha keeps the pulse from fading out fully.
			if(scene.selectLane==-2 || i==scene.selectLane && scene.selectOffset<0) {				
				for(int j=0; j<11; ++j) {
					// Subtracting each image's height from y+114 bottom-aligns tiles of different
					// heights.
					g.drawImageColor(imgTile[lane[i].type][lane[i].imgIdx[j]],		
							lane[i].pos.x-j*40,  lane[i].pos.y+j*20+114-imgTile[lane[i].type][lane[i].imgIdx[j]].getHeight(),
							0x0000ff00+(((Timer.getFrameLoop(0,120,2)+55)<<24)));					
				}				
			}
			else {
				for(int j=0; j<11; ++j) {
					if(i==scene.selectLane && scene.selectOffset/20==j)	{
						g.drawImageColor(imgTile[lane[i].type][lane[i].imgIdx[j]],					
								lane[i].pos.x-j*40,  lane[i].pos.y+j*20+114-imgTile[lane[i].type][lane[i].imgIdx[j]].getHeight(),
								0x000fff00+(((Timer.getFrameLoop(0,120,2)+55)<<24)));
					}
					else g.drawImage(imgTile[lane[i].type][lane[i].imgIdx[j]],					
								lane[i].pos.x-j*40,  lane[i].pos.y+j*20+114-imgTile[lane[i].type][lane[i].imgIdx[j]].getHeight());					
				}				
			}
			if(lane[i].side==Creature.PLAYER) {				
				g.drawImage(imgFlag[Timer.getFrame(0,3,100)], lane[i].pos.x-174, lane[i].pos.y+57);
				// A player-held lane creates its timer on the first frame, then drops a stone
				// each period except in game type 4.
				if(lane[i].timer!=null) {
					if(lane[i].timer.isNextFrame() && gameType!=4) {
						popStone(3, i, 110, 36);
						es.add(9, lane[i].pos.x-86, lane[i].pos.y+30, -2, null);
					}
				}
				else lane[i].timer = new Timer(INTERVAL_POPSTONE_IN_CENTER); 					
			}
			else if(lane[i].side==Creature.ENEMY)  g.drawImage(imgFlag[Timer.getFrame(0,3,100)+4], lane[i].pos.x-174, lane[i].pos.y+57);				
		}
		// draw creature mobs
System.out.println("check 1");		
		mobList.draw(g);
System.out.println("check 2");

		// draw product stone
		drawStone(g);

		// When the coin timer elapses, a coin drops and the next delay shrinks with more lanes:
		// 18000-3500*laneNum, minus up to 4000. E.g. 3 lanes give 3500-7500 ms.
		if(!coinTimer.isPause() && coinTimer.getFrame()>=1) {
			popStone(4, 0, -1, 0);
			coinTimer.setDelay(18000-laneNum*3500-MathEx.rand(0,4000));
			coinTimer.reset();
		}
		
		// The timer is reset only after a stone is placed, so a pop refused for a structure or an
		// occupied spot retries on the next frame. The delay is INTERVAL_POPSTONE_IN_GROUND less
		// INTERVAL_POPSTONE_LEVEL per level of haveSkill[0][3], ±500; e.g. 5000, 200 and level 2
		// give 4100-5100.
		if(!gTimer.isPause() && gTimer.getFrame()>=1) {
			dropLane = MathEx.rand(0,laneNum-1);
			if(gameType!= 4){
				if(popStone(3, dropLane, -1, 0)) {				
					gTimer.setDelay(MathEx.rand(INTERVAL_POPSTONE_IN_GROUND-INTERVAL_POPSTONE_LEVEL*m.haveSkill[0][3]-500, INTERVAL_POPSTONE_IN_GROUND-INTERVAL_POPSTONE_LEVEL*m.haveSkill[0][3]+500));
					gTimer.reset();
				}
			}
			else {				
				// Game type 4 drops no ground stones but keeps the timer cycling.
				gTimer.setDelay(MathEx.rand(INTERVAL_POPSTONE_IN_GROUND-INTERVAL_POPSTONE_LEVEL*m.haveSkill[0][3]-500, INTERVAL_POPSTONE_IN_GROUND-INTERVAL_POPSTONE_LEVEL*m.haveSkill[0][3]+500));
				gTimer.reset();				
			}
		}		
		
		// draw coin and stone counters
		g.drawImage(scene.imgUI[10], 109, 0);
		// playerStone[3] counts type-3 stones, the kind lanes drop. The counters after it follow
		// stoneAr and display at most 99.
		MainView.number[1].drawNumber(g,playerStone[3], 152, 50, true, 1, 0);

		for(int i=0; i<3; ++i) {
			if(stoneAr[i]<0) break;
			g.drawImage(scene.imgUI[stoneAr[i]+11],65*i+180,0);
			if(playerStone[stoneAr[i]]>99)	
				MainView.number[1].drawNumber(g,99, 65*i+205, 40, true, 1, 0);
			else
				MainView.number[1].drawNumber(g,playerStone[stoneAr[i]], 65*i+205, 40, true, 1, 0);
		}
		
System.out.println("check 3");	
		es.draw(g);
System.out.println("check 4");	
		// delete dialog
		if(dialog!=null) {
			// CLOSE removes the dialog and resumes the paused battle.
			if(dialog.notifyEvent==def.CLOSE) {
				MainView.control.removeCtrl(dialog);
				dialog=null;
				ai.isPause=false;
				resume();			
			}			
		}		
	}
	// draw product stone
	void drawStone(Graphics g) {
		// Coins in slots 0-2 fade in over 18 frames, fall 4 px per frame from y 100, and are freed
		// past H+50. Lane stones fade in over 6 frames and bob with gTimer. Alpha tops out at 180
		// for both.
		Stone s;
		int max = stoneList.length;
		for(int i=0; i<max; ++i) {
			if(stoneList[i]==null) continue;
			s = stoneList[i];		
			if(i<3) {		
				if(s.timer.getFrame()<18)
					g.drawImageAlpha(imgStone[s.type], s.x, s.y, s.timer.getFrame()*10);
				else           
					g.drawImageAlpha(imgStone[s.type], s.x, s.y, 180);
				s.y = 100+s.timer.getFrame()*4;
				if(s.y>MainView.H+50) stoneList[i]=null;
			}
			else {
				if(s.timer.getFrame()<6)
					g.drawImageAlpha(imgStone[s.type], s.x, s.y-Timer.getFrameLoop(-1,1,100,gTimer), s.timer.getFrame()*30);
				else
					g.drawImageAlpha(imgStone[s.type], s.x, s.y-Timer.getFrameLoop(-1,1,100,gTimer), 180);
			}
		}
	}
	// read and delete product stone when touch slot
	int getStone(int x, int y) {
		// Removes the first stone in slot order whose box contains the touch: from 28 px left to
		// 56 px right of s.x, and from 36 px above to 132 px below s.y. It plays effect 9 and
		// returns the stone's type (4 for a coin), or -1 if none is hit.
		Stone s;
		int max = stoneList.length;
		for(int i=0; i<max; ++i) {
			if(stoneList[i]==null) continue;
			s = stoneList[i];
			if(x>s.x-28 && x<s.x+56 && y>s.y-36 && y<s.y+132) {
				int type = s.type;
				stoneList[i] = null;
				es.add(9, s.x+20, s.y+20, -1, null);
				return type;
			}
		}
		return -1;
	}
	// if isAutoGet is true then the product stone is collected immediately
	boolean popStone(int type, int l, int offset, int h) {

		// Returns false only when the spot is refused, which lets callers retry; if stoneList is
		// full it still returns true and the stone is lost.
		if(l<0) l = MathEx.rand(0,laneNum-1);
		if(offset<0) {
			// A random spot picks tile 6-10 and centres on it, e.g. tile 8 gives offset 170, and
			// only random spots are checked for structures. A given offset is snapped to its tile
			// centre, e.g. 37 becomes 30.
			offset =  MathEx.rand(6,10)*20+10;
			if(getIsStructure(l, offset, false)) {
				return false;	// not allow to pop a stone under the structure spell
			}
		}
		else             offset = offset/20*20+10;	
		POS p = new POS();
		if(type<0) type=MathEx.rand(0,2);							// random get stone type
		// Coins ignore lane and offset: random x, fixed y 130, and the first free slot among 0-2.
		if(type==4) {
			p.x = MathEx.rand(100,MainView.W-100);    // random occuration position of product stone
			p.y = 130;
			for(int i=0; i<3; ++i) {
				if(stoneList[i]==null) {
					stoneList[i] = new Stone(p.x, p.y, type);
					return true;
				}
			}
			return true;
		}
		p = getPosInScreen(l, offset);
		// The stone hovers h+50 px above the tile and 37 px to its right.
		p.y-=h+50;
		p.x+=37;
		if(!isAutoGet) {
			// Two pops on the same spot are refused; new stones take the first free slot from 3
			// upward.
			int max = stoneList.length;
			for(int i=0; i<max; ++i) {
				if(stoneList[i]==null) continue;
				Stone s = stoneList[i];
				if(s.x==p.x && s.y==p.y)
				{
					return false;
				}
			}
			for(int i=3; i<max; ++i) {
				if(stoneList[i]==null) {
					stoneList[i] = new Stone(p.x, p.y, type);
					return true;
				}
			}
			return true;
		}
		else {
			// With isAutoGet the stone is counted at once instead of being placed, and achievement
			// 14 is requested whenever the four counts total 200 or more.
			if(type<4) {
				playerStone[type]++;
				int sum = 0;
				for(int i=0; i<4; ++i) { sum+=playerStone[i];}
				if(sum>=200) m.cAchieve.achievement(14);
			}
			else if(type==4) {
				scene.reward++;
				es.add(100, p.x, p.y, 1, null);
			}
			return true;
		}
	}
}
