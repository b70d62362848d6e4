/*
 * Runs a stage's scripted opponent. Each call to control jumps the stage script reader to
 * scriptIdx, reads a command word with parseScript and its byte fields, and applies it to the
 * shared Stage. Flow commands keep reading in the same call, while actions, conditions and delays
 * return false and end the call, so the script advances about one such step per call. The loop
 * arrays serve both as a repeat table and as a stack of go/return addresses. Text and image
 * commands set isPause, which blocks control until it is cleared, and point clears it for images.
 */
package velnerel.game.HeroTactics2;

import velnerel.lib.Graphics;
import velnerel.lib.LoadScript;
import velnerel.lib.MathEx;
import velnerel.lib.Sound;
import velnerel.lib.Timer;

public class AI {
	static final int SCRT_MANAGET=0;		//[마나획득:0:마나:0 (가중치 처리시 보너스 추가로더)]
	static final int SCRT_DELAY=1;		//[딜레이:0:1:0.1초]
	static final int SCRT_CAST=2;		//[스킬캐스팅:번호:레인:위치(랜덤)]
	static final int SCRT_GO=3;			//[고:인덱스]
	static final int SCRT_LOOP=4;		//[루프:횟수:인덱스(루프돌릴 라인)]
	static final int SCRT_EFFECT=5;		//[임펙트:인덱스]
	static final int SCRT_TEXT=6;		//[텍스트윈도우:화풍:텍스트인덱스:시간:시간1/2별위치:텍스트]
	static final int SCRT_RECT=7;		//[무작위 사각형범위 설정:xleft:ytop:xsize:ysize]
	static final int SCRT_MANAPOP=8;	//[무작위 아군마나팝업(바닥깔기):위치:레인:높이]
	static final int SCRT_RAND=9;		//[확률:퍼센테이지:인덱스]
	static final int SCRT_RETURN=10;	//[돌아오기:]
	static final int SCRT_CLEAR=11;		//[정리:번호]
	static final int SCRT_EXSKILL=12;	//[스킬재장전:슬롯:스킬]
	static final int SCRT_SETGOAL=13;	//[퀘스트목표설정:분류:갯수]
	static final int SCRT_MANASET=14;	//[변화 아군마나획득:0:마나:0 (가중치 처리시 보너스 추가로더)]
	static final int SCRT_LOCK=15;		//[락 소환 제어(lock/unlock)]
	static final int SCRT_IMAGE=16;		//[이미지 로딩:인덱스:인덱스2: 시간 : 파일명]
	//if
	static final int SCRT_IF_HP=1009;	//[만약적HP가~이면:HP:인덱스:번호]
	static final int SCRT_IF_MOB=1008;	//[만약몹이~이면:갯수:인덱스:번호]
	static final int SCRT_IF_ZONE=1010;	//[만약몹이지역 ~후면:갯수:인덱스:방향(아군/적군)]
	static final int SCRT_IF_MANA=1011;	//[만약마나가~이면]
	static final int SCRT_IF_SIZE=1012;	//[해상도]
	static final int SCRT_IF_GOAL=1013;	//[만약 퀘스트목표 달성 시:0:0:goalindex]
	static final int SCRT_IF_WAVE=1014;	//[만약 wave >= ~:stage:0:goindex] 1부터 시작
	
	static final int MAXCONTROLLER=10;

	static MainView m;

	Stage stage;
	Skill skill[]=new Skill[10];
	/**
	 * Stone pool that the managet command fills and that castSkill checks and spends for the
	 * opponent's skills.
	 */
	int stone[]=new int[4];
	int skillNum;
	LoadScript ls;
	/**
	 * Offset of the script line to read next; checkLoopIdx moves it past the current line before
	 * the command runs, so jumps simply overwrite it.
	 */
	int scriptIdx;
	int goalIndex;
	boolean isPause;
	boolean isGetScript;

	Timer delay;
	/**
	 * Shared slots: a positive count marks pending repeats from loopTo back to loopFrom, -1 marks
	 * a go return address held in loopFrom, and 0 marks a free slot.
	 */
	int loopCnt[]=new int[MAXCONTROLLER];
	int loopFrom[]=new int[MAXCONTROLLER];
	int loopTo[]=new int[MAXCONTROLLER];
	int returnIdx;

	AI(Stage s,int idx) {
		String str=Stage.getStageScript(idx);

		stage=s;

		ls=new LoadScript(str);
		scriptIdx=0;
		goalIndex=0;

		isGetScript=true;

		int i=0;
		while (i<MAXCONTROLLER) {
			loopCnt[i]=0;
			i++;
		}
	}

	// --------------------------------------------
	// [SCRIPT PARSING] string으로 index를 리턴한다
	// --------------------------------------------

	int parseScript(String str) {
		int ret=-1;

		// Commands are told apart by single characters at fixed positions, so each word must be
		// long enough for the positions tested or charAt throws; an unmatched word returns -1,
		// which control's default case skips.
		if (str.charAt(0)=='m') {
			if (str.charAt(4)=='g') ret=AI.SCRT_MANAGET;
			else if (str.charAt(4)=='p') ret=AI.SCRT_MANAPOP;
			else if (str.charAt(4)=='s') ret=AI.SCRT_MANASET; 
		}
		else if (str.charAt(0)=='d') {
			ret=AI.SCRT_DELAY;
		}
		else if (str.charAt(0)=='c') {
			if (str.charAt(1)!='h') {
				if (str.charAt(1)=='a') ret=AI.SCRT_CAST;
				else ret=AI.SCRT_CLEAR;
			}
		}
		else if (str.charAt(0)=='g') {
			ret=AI.SCRT_GO;
		}
		else if (str.charAt(0)=='l') {
			if (str.charAt(2)=='o') ret=AI.SCRT_LOOP;
			else ret=AI.SCRT_LOCK;  //lock,unlock
		}
		else if (str.charAt(0)=='e') {
			if (str.charAt(1)=='n') ret=AI.SCRT_RETURN;
			else if (str.charAt(1)=='x') ret=AI.SCRT_EXSKILL;
			else ret=AI.SCRT_EFFECT;
		}
		else if (str.charAt(0)=='t') {
			ret=AI.SCRT_TEXT;
		}
		else if (str.charAt(0)=='r') {
			if (str.charAt(1)=='e') ret=AI.SCRT_RECT;
			else if (str.charAt(1)=='a') ret=AI.SCRT_RAND;
		}
		else if (str.charAt(0)=='s') {
			ret=AI.SCRT_SETGOAL;
		}
		else if (str.charAt(0)=='i') {
			// The position-2 tests for 'h' and 'z' run before the position-1 test for 'm', so this
			// order decides between words that match both.
			if (str.charAt(2)=='h') ret=AI.SCRT_IF_HP;
			else if (str.charAt(2)=='z') ret=AI.SCRT_IF_ZONE;
			else if (str.charAt(1)=='m') ret=AI.SCRT_IMAGE;
			else if (str.charAt(2)=='g') ret=AI.SCRT_IF_GOAL;
			else if (str.charAt(2)=='w') ret=AI.SCRT_IF_WAVE;
			else {
				if (str.charAt(2)=='m') {	
					if (str.charAt(3)=='a') ret=AI.SCRT_IF_MANA;
					else ret=AI.SCRT_IF_MOB;
				}
				else if (str.charAt(2)=='s') ret=AI.SCRT_IF_SIZE;
			}
		}

		return ret;
	}

	/**
	 * Compacts the slots so that used ones sit at the low indices: each free slot i takes the next
	 * used slot j above it, and j is freed; it stops once no used slot remains above.
	 */
	void setLoopCtrl() {
		int i=0;
		while (i<MAXCONTROLLER) {
			if (loopCnt[i]==0) {
				int j=i+1;
				while (j<MAXCONTROLLER) {
					if (loopCnt[j]!=0) {
						//j의 값을 i로 옮기고 j는 0으로 비운다
						if (loopCnt[j]!=loopCnt[i]) {
							// Java evaluates the leftmost operand first, so this chain stores j's
							// old value in i and 0 in j; with loopCnt[i]=0 and loopCnt[j]=3 the
							// result is i=3, j=0.
							loopCnt[j]^=loopCnt[i]^=loopCnt[j]^=loopCnt[i];
						}
						if (loopFrom[j]!=loopFrom[i]) {
							loopFrom[j]^=loopFrom[i]^=loopFrom[j]^=loopFrom[i];
						}
						if (loopTo[j]!=loopTo[i]) {
							loopTo[j]^=loopTo[i]^=loopTo[j]^=loopTo[i];
						}
						break;
					}
					if (j==MAXCONTROLLER-1) return;
					j++;
				}
			}
			i++;
		}
	}

	/**
	 * Called for every line read: searching from the highest slot down, a repeat whose end line is
	 * idx sends control back to its loopFrom and uses one repeat; otherwise the next line is
	 * idx+1. A repeat that reaches 0 frees its slot and compacts the table.
	 */
	int checkLoopIdx(int idx) {
		int i=0;
		while (i<MAXCONTROLLER) {
			if (idx==loopTo[MAXCONTROLLER-1-i]&&
					loopCnt[MAXCONTROLLER-1-i]>0) {
				int ret=loopFrom[MAXCONTROLLER-1-i];
				loopCnt[MAXCONTROLLER-1-i]--;
				if (loopCnt[MAXCONTROLLER-1-i]==0) {
					setLoopCtrl();
				}
				return ret;
			}
			i++;
		}
		return idx+1;
	}

	/**
	 * Returns false as soon as getIsStructure reports true for any lane at position 10, 30 or 50,
	 * the same cell centres castSkill uses; it returns true only if none does.
	 */
	boolean checkWall(Stage s) {
		int i=0;
		while (i<s.laneNum) {
			int j=0;
			while (j<3) {
				if (s.getIsStructure(i,j*20+10,true)) return false;
				j++;
			}
			i++;
		}
		return true;
	}

	// --------------------------------------------
	// [CONTROL] 값에 따라 스크립트를 파싱
	// --------------------------------------------

	boolean control() {
		// While paused, control returns true at once and runs no script.
		if (isPause) return true;

		// Goal checks run before the delay test, so a met goal also cancels a pending delay; each
		// success jumps to goalIndex, clears it and raises waveCounter, capped at 999.
		if (goalIndex>0) {
			if (stage.gameType==1) {
				if (stage.mobList.getMobNum(Creature.ENEMY)==0) {
					scriptIdx=goalIndex;
					stage.waveCounter++;
					if (stage.waveCounter>999) stage.waveCounter=999;
					goalIndex=0;
					if (delay!=null) delay=null;
				}
			}
			else if (stage.gameType==2) {
				// goalVar packs the stone type in the high 16 bits and the count in the low 16.
				// For example, type 2 with count 30 gives 0x2001E, which checks playerStone[2] >=
				// 30.
				if (stage.playerStone[stage.goalVar>>16]>=(stage.goalVar&0xFFFF)) {
					// The whole player stone pool is reset before the jump.
					int i=0;
					while (i<4) {
						stage.playerStone[i]=0;
						i++;
					}
					scriptIdx=goalIndex;
					stage.waveCounter++;
					if (stage.waveCounter>999) stage.waveCounter=999;
					goalIndex=0;
					if (delay!=null) delay=null;
				}
			}
			else if (stage.gameType==3) {
				// In gameType 3 the goal is met when checkWall finds no structure in any lane.
				if (checkWall(stage)) {
					scriptIdx=goalIndex;
					goalIndex=0;
					stage.waveCounter++;
					if (stage.waveCounter>999) stage.waveCounter=999;
					if (delay!=null) delay=null;
				}
			}
		}

		// Until the timer reports its next frame, control returns false without reading a line.
		if (delay!=null) {
			if (!delay.isNextFrame()) return false;
			delay=null;
		}

		boolean running=true;
		while (running) {
			// Each pass repositions the reader, so fields a command leaves unread never shift the
			// next line.
			ls.goOffset(scriptIdx);
			// From here scriptIdx names the following line, or a loop start; go and loop record
			// this value as their resume point.
			scriptIdx=checkLoopIdx(scriptIdx);

			int cmd=parseScript(ls.getVString());

			// Cases ending in break keep reading lines in this call; cases returning false end the
			// call after one step, and those returning true pause the script.
			switch (cmd) {
			// Pushes the line after go as a return address (count -1) into the first free slot, or
			// reuses a slot already holding that address; if every slot is busy, the table is
			// cleared and slot 0 holds it.
			case AI.SCRT_GO:		//[고:인덱스]
				{
					ls.getByte1();
					int goIdx=ls.getByte2();				
					
					int i=0;
					while (i<MAXCONTROLLER) {
						if (loopCnt[i]==0||(loopCnt[i]==-1&&loopFrom[i]==scriptIdx)) {
							loopCnt[i]=-1;
							loopFrom[i]=scriptIdx;
							scriptIdx=goIdx;
							goIdx=-1;
							break;
						}
						i++;
					}

					if (goIdx>=0) {
						i=0;
						while (i<MAXCONTROLLER) {
							loopCnt[i]=0;
							i++;
						}

						loopCnt[0]=-1;
						loopFrom[0]=scriptIdx;
						scriptIdx=goIdx;
					}
				}
				break;
			case AI.SCRT_MANAGET:	//[마나획득:0:마나:0 (가중치 처리시 보너스 추가로더)]
				{
					int i=0;
					while (i<4) {
						int add=0;

						if (i==1) add=ls.getByte2();
						else add=ls.getByte1();
						
						stone[i]+=add;
						// A negative total is replaced by 120.
						if (stone[i]<0) stone[i]=120;
						i++;
					}
				}
				return false;
			case AI.SCRT_MANASET:	//[변화 아군마나획득:0:마나:0 (가중치 처리시 보너스 추가로더)]
				{
					int i=0;
					while (i<4) {
						int add=0;

						if (i==1) add=ls.getByte2();
						else add=ls.getByte1();
						stage.playerStone[i]+=add;
						if (stage.playerStone[i]<0) stage.playerStone[i]=120;
						i++;
					}
				}
				return false;
			case AI.SCRT_CLEAR:		//[정리:번호]
				stage.enemyHP[0]=0;			//적 메인 HP깍기
				return false;
			case AI.SCRT_EXSKILL:	//[스킬재장전:슬롯:스킬]
				{
					// destroyAllMob(0) runs before the slot check, so it happens even when the
					// slot is at or above skillNum and no skill is replaced.
					stage.mobList.destroyAllMob(0);
					int slot=ls.getByte1();
					int skillIdx=ls.getByte2();
					if (slot<skillNum) {
						skill[slot]=new Skill(skillIdx,1);
						skill[slot].setMMR(0);
					}
				}
				break;
			case AI.SCRT_IF_MANA:	//[만약마나가~이면]
				{
					int kind=ls.getByte1();
					int goIdx=ls.getByte2();
					int count=ls.getByte1();
					int side=ls.getByte1();
										
					// A count of 0 never jumps. A negative count means "at most -count" stones.
					if (side==Creature.PLAYER) {
						if ((count>0&&stage.playerStone[kind]>=count)||
							(count<0&&stage.playerStone[kind]<=-count)) {
							scriptIdx=goIdx;
						}
					}
					else {
						if ((count>0&&stage.enemyStone[kind]>=count)||
							(count<0&&stage.enemyStone[kind]<=-count)) {
							scriptIdx=goIdx;
						}						
					}
				} 
				return false;
			case AI.SCRT_EFFECT:	//[임펙트:인덱스]
				{
					int idx=ls.getByte1();
					stage.es.add(idx,-1,-1,-1,null);
					if (idx==10) Sound.play(12); //킬효과음 체크용
				}
				return false;
			case AI.SCRT_LOCK:		//[락 소환 제어(lock/unlock)]
				{
					int idx=ls.getByte1();
					if (idx==1) stage.isLock=true;
					else stage.isLock=false;
				}
				break;
			case AI.SCRT_IMAGE:		//[이미지 로딩:인덱스:인덱스2: 시간 : 파일명]
				{				
					((SceneBATTLE)m.scene).img=null;
					int index=ls.getByte1();
					if (index>=0) {
						int index2=ls.getByte2();
						int fadetime=ls.getByte1();
						int sec2align=ls.getByte1();
						String fn=ls.getVString();		
						((SceneBATTLE)m.scene).img=Graphics.loadImg(fn);
						isPause=true;
						return true;
					}
				}
				break;
			case AI.SCRT_IF_GOAL:	//[만약 퀘스트 목표 달성시:0:0:goalindex]
				{
					ls.getByte1();
					int index=ls.getByte2();
					ls.getByte1();
					// The middle field becomes the pending goal jump that is tested at the top of
					// control; the other two fields are read and dropped.
					goalIndex=index;
				}
				return false;
			case AI.SCRT_IF_WAVE:	//[만약 wave >= ~]
				{
					int wave=ls.getByte1();
					int goindex=ls.getByte2();
					if (stage.waveCounter>=wave) {
						scriptIdx=goindex;
					}
				}
				break;
			case AI.SCRT_IF_SIZE:	//[해상도]
				{
					int size=ls.getByte1();
					int goindex=ls.getByte2();
					ls.getByte1();
					// Only a size field of 4 can jump, and only when the screen height is at least
					// 400.
					if (size==4&&MainView.H>=400) {
						scriptIdx=goindex;
					}
				}
				break;
			case AI.SCRT_SETGOAL:	//[퀘스트목표설정:분류:갯수]
				{
					// In other game types the fields are left unread and goalVar keeps its value.
					if (stage.gameType==2) {
						int type=ls.getByte1();
						int num=ls.getByte2();
						stage.goalVar=(type<<16)+num;
					}
				}
				break;
			case AI.SCRT_CAST:		//[스킬캐스팅:번호:레인:위치(-1은 랜덤)]
				{
					int skillIdx=ls.getByte1();
					int lane=ls.getByte2();
					int pos=ls.getByte1();
					castSkill(skillIdx,lane,pos);
				} 
				return false;
			case AI.SCRT_RETURN:	//[돌아오기:]
				{
					scriptIdx=0;
					int i=0;
					while (i<MAXCONTROLLER) {
						if (loopCnt[MAXCONTROLLER-1-i]==-1) {
							loopCnt[MAXCONTROLLER-1-i]=0;
							scriptIdx=loopFrom[MAXCONTROLLER-1-i];
							setLoopCtrl();
							break;
						}
						i++;
					}
				}
				break;
			case AI.SCRT_IF_ZONE:	//[만약몹이지역 ~후면:갯수:인덱스:방향(아군/적군)]
				{
					int cnt=0;
					int count=ls.getByte1();
					int idx=ls.getByte2();
					int type=ls.getByte1();
										
					int i=0;
					while (i<stage.laneNum) {
						if (type==stage.lane[i].side) cnt++;
						i++;
					}

					// Unlike if_mana, a count of 0 always jumps here; a count of -2 jumps when at
					// most 2 lanes have side equal to type.
					if ((count>=0&&cnt>=count)||
						(count<0&&cnt<=-count)) {
						scriptIdx=idx;
					}
				}
				return false;
			case AI.SCRT_IF_MOB:	//[만약몹이~이면:갯수:인덱스:번호]
				{
					int count=ls.getByte1();
					int idx=ls.getByte2();
					int type=ls.getByte1();
					
					// Same count rule as the lane test, applied to the mob count that getMobNum
					// returns for type.
					if ((count>=0&&stage.mobList.getMobNum(type)>=count)||
						(count<0&&stage.mobList.getMobNum(type)<=-count)) {
						scriptIdx=idx;
					}
				}
				return false;
			case AI.SCRT_IF_HP:		//[만약적HP가~이면:HP:인덱스:번호]
				{
					int count=ls.getByte1();
					int idx=ls.getByte2();
					ls.getByte1();
					
					// A positive count jumps when enemyHP[0] is at most count; a negative count
					// tests enemyHP[0]-enemyHP[1], so -50 jumps once enemyHP[0] is at least 50
					// below enemyHP[1]; 0 never jumps.
					if ((count>0&&stage.enemyHP[0]<=count)||
						(count<0&&(stage.enemyHP[0]-stage.enemyHP[1])<=count)) {
						scriptIdx=idx;
					}
				} 
				return false;
			case AI.SCRT_DELAY:		//[딜레이:0:1:0.1초]
				{
					ls.getByte1();
					if (delay!=null) delay=null;
					// Any earlier timer is replaced; the first field is ignored.
					delay=new Timer(ls.getByte2());
				}
				return false;
			case AI.SCRT_LOOP:		//[루프:횟수:인덱스(루프돌릴 라인)]
				{
					int count=ls.getByte1();
					int to=ls.getByte2();
					
					int i=0;
					while (i<MAXCONTROLLER) {
						if (loopCnt[i]==0) break;
						i++;
					}
					if (i<MAXCONTROLLER) {
						// Stores count-1 extra passes and resumes at the line after loop; with
						// count 3 and end line T, the lines up to T run three times because
						// checkLoopIdx jumps back twice.
						loopCnt[i]=count-1;
						loopTo[i]=to;
						loopFrom[i]=scriptIdx;
					}
					else {
						// With every slot busy, all pending loops and go addresses are discarded
						// and slot 0 takes this loop.
						i=0;
						while (i<MAXCONTROLLER) {
							loopCnt[i]=0;
							i++;
						}
						loopCnt[0]=count-1;
						loopTo[0]=to;
						loopFrom[0]=scriptIdx;
					}
				} 
				break;
			case AI.SCRT_RECT:		//[무작위 사각형범위 설정:xleft:ytop:xsize:ysize]
				{
					// Left, width and height are read as unsigned bytes and doubled; top is
					// doubled and then measured up from the bottom if negative, or else scaled by
					// H/640: a top byte of 100 with H=480 gives 200*480/640=150.
					int l=(ls.getByte1()&0xff)<<1;
					int t=ls.getByte2()<<1;
					if (t<0) t+=MainView.H;
					else t=MainView.H*t/640;
					int w=(ls.getByte1()&0xff)<<1;
					int h=(ls.getByte1()&0xff)<<1;
					if (t<0) t+=MainView.H; //뒤에서부터
					stage.rt.x=l;
					stage.rt.y=t;
					stage.rt.w=w;
					stage.rt.h=h;
				}
				return false;
			case AI.SCRT_MANAPOP:	//[무작위 아군마나팝업(바닥깔기):위치:레인:높이]
				{
					int kind=ls.getByte1();
					int lane=ls.getByte2();
					int offset=ls.getByte1();

					// The place in the lane is read in cells of 20. For example, 3 gives an offset of 60.
					offset*=20;
					stage.popStone(kind,lane,offset,0);
				}
				return false;
			case AI.SCRT_TEXT:		//[텍스트윈도우:화풍:텍스트인덱스:시간:시간1/2별위치:텍스트] !!! 가변 text읽기 조심 
				{
					int chr=ls.getByte1();
					int y=ls.getByte2();
					int numLine=ls.getByte1();
					// timept is read only so that the text string after it starts at the right
					// place.
					int timept=ls.getByte1();
					String textstr=ls.getVString();
					stage.setDialog(y,numLine,textstr,chr);
					isPause=true;
					return true;
				}
			case AI.SCRT_RAND:		//[확률:퍼센테이지:인덱스]
				{
					// The percentage is read unsigned (0 to 255) and compared with
					// MathEx.rand(0,100), so larger values jump more often.
					int count=ls.getByte1()&0xff;
					int idx=ls.getByte2();
					
					if (count>=MathEx.rand(0,100)) {
						scriptIdx=idx;
					}
				} 
				return false;
			default:
				return false;
			}
		}
		return true;
	}

	// --------------------------------------------
	// [CONTROL] 스킬사용 함수
	// --------------------------------------------
	int checkFirstMobLane() {
		// Returns the lane of the player-side mob with the smallest posInLane, the first one found
		// on ties, or -1 when there is none.
		int ret=-1;
		int minPos=65535;
		int i=0;
		while (i<Creature.MOB_SIZE) {
			Creature pCrtr=stage.mobList.getMob(i);
			
			if (pCrtr!=null&&pCrtr.side==Creature.PLAYER&&pCrtr.posInLane<minPos) {
				ret=pCrtr.lane;
				minPos=pCrtr.posInLane;
			}
			i++;
		}
		return ret;
	}

	/**
	 * Returns a lane that holds no player-side mob, starting the wrap-around search at a random
	 * lane (with 3 lanes and t=2, lanes 2, 0 and 1 are tried); returns -1 if every lane is
	 * occupied.
	 */
	int checkEmptyLane() {
		boolean[] empty = new boolean[stage.laneNum];
		int i;
		for (i=0;i<stage.laneNum;i++) empty[i]=true;

		i=0;
		while (i<Creature.MOB_SIZE) {
			Creature pCrtr=stage.mobList.getMob(i);

			if (pCrtr!=null) {
				if (pCrtr.side==Creature.PLAYER)	empty[pCrtr.lane]=false;		//적만고려
			}
			i++;
		}

		//랜덤값 오프셋
		int t=MathEx.rand (0,stage.laneNum-1);
		i=0;
		while (i<stage.laneNum) {
			if (empty[(i+t)%stage.laneNum]) return (i+t)%stage.laneNum;
			i++;
		}
		
		return -1;
	}

	boolean castSkill(int skillNum) {
		return castSkill(skillNum,-1,-1);
	}

	boolean castSkill(int skl,int lane) {
		return castSkill(skl,lane,-1);
	}

	/**
	 * Lane -1 picks a random lane; -2 prefers the lane of the foremost player mob, then an empty
	 * lane; -3 tries those in the reverse order; both fall back to a random lane. Other lane
	 * values are used as given.
	 */
	boolean castSkill(int skl,int lane,int pos) {
		boolean ret=false;
		//lane
		if (lane==-1) {
			lane=MathEx.rand (0,stage.laneNum-1);
		}
		else if (lane==-2) {
			lane=checkFirstMobLane();
			if (lane<0) {
				lane=checkEmptyLane();
				if (lane<0) lane=MathEx.rand (0,stage.laneNum-1);
			}
		}
		else if (lane==-3) {
			lane=checkEmptyLane();
			if (lane<0) {
				lane=checkFirstMobLane();
				if (lane<0) lane=MathEx.rand (0,stage.laneNum-1);
			}
		}
		//pos
		int posInLane;
		// Positions are cells of 20 centred at +10: pos 2 gives 50, and a negative pos gives a
		// random one of 10, 30 and 50.
		if (pos<0) {
			posInLane=MathEx.rand(0,2)*20+10;
		}
		else {
			posInLane=pos*20+10;
		}

		// Stones are spent only after the skill's own cast succeeds, and only then does this
		// return true; an empty slot, or a skill that available rejects, casts nothing. skl must
		// be below 10.
		if (skill[skl]!=null&&skill[skl].available(stone)) {
			if (skill[skl].timer!=null) skill[skl].timer=null;
			if (skill[skl].castSkill(stage,Creature.ENEMY,lane,posInLane,0)) {
				skill[skl].spendStone(stone); //return true처리
				ret=true;
			}
		}
		return ret;
	}

	// --------------------------------------------
	// [CONTROL] 이미지 표시 중 입력이 오면 진행을 재개
	// --------------------------------------------
	public void point() {
		// Resumes only a pause that is showing an image, clearing the image and resuming the
		// stage.
		if (isPause) {
			if (((SceneBATTLE)m.scene).img!=null) {
				isPause=false;
				((SceneBATTLE)m.scene).img=null;
				stage.resume();
			}
		}
	}
}
