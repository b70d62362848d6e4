/*
 * Runs one battle: the constructor loads images, builds the stone list, resets the player's HP and
 * leaves the stage paused. draw runs every frame and moves nShot from LOADING through READYGO to
 * INBATTLE, then to CLEAR or LOSE. On each frame it carries out any queued cast, draws the stage,
 * HUD and result screens, and services the sub menu. point handles touches: a non-release touch
 * picks dragSkill and previews a target, and a release either collects stones or queues a cast
 * through casting, which cast performs on the next draw. The sub menu, the skill info panel and
 * the result states share the stage's pause and resume.
 */
package velnerel.game.HeroTactics2;

import android.graphics.Bitmap;

import velnerel.lib.CtrlButton;
import velnerel.lib.CtrlHelp;
import velnerel.lib.CtrlList;
import velnerel.lib.CtrlOption;
import velnerel.lib.Graphics;
import velnerel.lib.MMR;
import velnerel.lib.Scene;
import velnerel.lib.Sound;

public class SceneBATTLE extends Scene {
	/**
	 * draw advances nShot with nShot++ from LOADING to READYGO and from READYGO to INBATTLE, so
	 * these values must stay consecutive.
	 */
	final static int	LOADING		= 0;
	final static int	READYGO		= 1;
	final static int	INBATTLE	= 2;
	final static int	CLEAR			= 3;
	final static int	LOSE			= 4;
	
	Stage				stage;
	CtrlList			stoneList;
	CtrlList			subMenu;
	int					skillNameLen;
	public Bitmap		img;
	boolean				isCallSubMenu = false;
	Bitmap[]			imgUI = new Bitmap[16];
	Bitmap[]			imgStar = new Bitmap[4];
	Bitmap[]			keyInfo = new Bitmap[2];
	int					clearValue;
	
	/**
	 * A cast queued by casting and performed by cast; castSlot -1 means nothing is queued.
	 */
	int					castTarget, castLane, castOffset;
	int					castSlot;
	Skill				dragSkill;
	int					dragX, dragY;
	int					cnt = 0;
	MMR					mmr;
	Bitmap				imgBg;
	int					idxInfoSkill;
	/**
	 * The target worked out from the latest touch; selectLane -1 means no lane, and the meaning of
	 * selectTarget depends on the skill type.
	 */
	int					selectLane, selectOffset, selectTarget;
	/**
	 * Counts type-4 stones plus the star bonus, and is paid through addVelnerel when the battle is
	 * won or lost.
	 */
	int					reward;

	SceneBATTLE() {
		nShot = LOADING;
		m.drawLoadImage();
		
		//battle
		stage = new Stage(m);
		m.setXbutton(true);
		m.drawLoadImage();
		
		stoneList = new CtrlList(def.ID_STONELIST, 200, 4, 216, 80, 3, 1);
		m.drawLoadImage();
		// Each button is resized to 80x80 before alignButton, so the layout uses the new size.
		for ( int i = 0; i < stoneList.getButtonNumber(); i++ ) {
			CtrlButton cb = stoneList.getButton(i);
			cb.rt.w = 80;
			cb.rt.h = 80;
		}
		castSlot = -1;
		stoneList.alignButton();
		stoneList.isFocus = false;
		m.control.addCtrl(stoneList);
		skillNameLen = 0;
		
		m.drawLoadImage();
		// Slot 15 loads the wave image and slot 14 loads ui15; every other slot i loads ui<i>.
		for ( int i = 0; i < imgUI.length; i++ ) imgUI[i] = Graphics.loadImg((i==15) ? "img/wave1.png" : "img/ui/ui"+((i==14)?15:i)+".png");
		m.drawLoadImage();
		keyInfo[0] = Graphics.loadImg("img/ui/ui13.png");
		keyInfo[1] = Graphics.loadImg("img/ui/ui13a.png");
		m.drawLoadImage();
		m.mySkill.setRect(0, 0, 180, m.H-20);
		
		imgBg = Graphics.loadImg("img/bg"+stage.getBgType()+".png");
		m.drawLoadImage();
		// Sets both current (index 0) and maximum (index 1) HP, which drawHP shows as a pair.
		stage.myHP[0] = stage.myHP[1] = 15;
		idxInfoSkill = -1;
		stage.setEnemy(0);
		m.drawLoadImage();
		stage.enemyStone	= stage.ai.stone;
		stage.isAutoGet		= false;
		// Restarts the timer of each of the first seven skill slots; a skill of type 10 in any of
		// them turns on isAutoGet.
		for ( int i = 0; i < 7; i++ ) {
			if ( m.mySkill.skill[i] != null ) {
				m.mySkill.skill[i].setTimer();
				if ( m.mySkill.skill[i].type == 10 )
					stage.isAutoGet = true;
			}
			m.drawLoadImage();
		}
		// The stage stays paused until the ready animation ends in draw.
		stage.pause();
		stage.scene = this;
		m.mySkill.isFocus = true;
		selectLane = -1;
		m.drawLoadImage();
		
		reward	= 0;
		Sound.stop();
	}
	
	/**
	 * Draws the maximum hp[1] on the frame image and the current hp[0] above and to the left of
	 * it.
	 */
	void drawHP(Graphics g, int[] hp, int x, int y) {
		g.drawImage(imgUI[9], x, y);
		m.number[3].drawNumber(g, hp[1], x+10, y+6);
		m.number[2].drawNumber(g, hp[0], x-22, y-10, true, 1, 0);
	}

	@Override
	public void draw(Graphics g, int delay) {
		// The first frame only creates the ready animation and moves to READYGO; the sub menu is
		// still serviced below.
		if ( nShot == LOADING ) {
			mmr = new MMR("eff/50");
			mmr.setFrame(0);
			nShot++;
			Sound.play(9);
		}
		else {
			// A release on the X button or a changeShot(-1) request opens the sub menu, and the
			// rest of this frame is skipped.
			if ( isCallSubMenu || m.xbutton.getEvent() == def.RELEASE ) {
				initSubMenu();
				isCallSubMenu = false;
				return;
			}
			
			// While in battle, the stage pauses whenever the AI's control call returns true.
			if ( nShot == INBATTLE && stage.ai.control() ) stage.pause();
			g.clearScreen(0);
			// The queued cast runs before drawing, so its effect shows on this frame.
			cast();

			g.drawImage(imgBg, 0f, 0f);
			stage.draw(g);
			m.mySkill.draw(g, stage.playerStone);
			
			if ( stage.gameType == 5 ) {
				// Timed mode shows time left as time/10, a separator and time%10: 125 draws 12 and
				// 5. When it reaches 0, HP is set to 0, which leads to LOSE below.
				int time = stage.stageClearTime[2] - stage.playTimeTimer.getFrame();
				int x = m.number[2].drawNumber(g, time/10, 78, 88);
				g.drawImage(imgUI[14], 112+x, 100f);
				m.number[2].drawNumber(g, time%10, 102+x, 90);
				if ( time <= 0 ) stage.myHP[0] = 0;
			}
			else if ( stage.isUnlimit && stage.gameType != 6 ) {
				int x = m.number[2].drawNumber(g, stage.waveCounter, 78, 88);
				g.drawImage(imgUI[15], 114+x, 100f);
			}
			switch ( stage.gameType ) {
			case 0:
			case 4:
			case 5:
				// Game types 0, 4 and 5 show the enemy's HP beside the enemy.
				drawHP(g, stage.enemyHP, stage.enemyPos.x-180, stage.enemyPos.y-85);
			break;
			case 2:
				if ( nShot != READYGO ) {
					// goalVar packs the stone type above bit 16 and the target count in its low
					// 16 bits.
					int a = stage.goalVar>>16;
					g.drawImage(imgUI[a+5], m.W-196, 32f);
					g.drawImage(imgUI[9], m.W-80, 60f);
					m.number[3].drawNumber(g, stage.goalVar&0xFFFF, m.W-70, 66);
					m.number[2].drawNumber(g, stage.playerStone[a], m.W-102, 50, true, 1, 0);
				}
			break;
			case 6:
				// Game type 6 shows the damage dealt, which is maximum minus current enemy HP.
				m.number[2].drawNumber(g, stage.enemyHP[1]-stage.enemyHP[0], stage.enemyPos.x, stage.enemyPos.y, true, 1, 0);
			break;
			}
			drawHP(g, stage.myHP, stage.playerPos.x, stage.playerPos.y);
			
			if ( m.mySkill.isFocus && m.mySkill.skill[m.mySkill.select] != null ) {
				g.setColor(-1);
				// skillNameLen sets the tap area for the skill name in point; the value -5 used
				// when no name is shown pushes that area past the right edge m.W.
				skillNameLen = 80 + (int)Graphics.drawPaint.measureText(m.mySkill.skill[m.mySkill.select].name);
				g.drawString(m.mySkill.skill[m.mySkill.select].name, m.W-skillNameLen, m.mySkill.rt.y-40);
				g.drawImage(imgUI[12], m.W-72, m.mySkill.rt.y-74);
			}
			else skillNameLen = -5;
			if ( idxInfoSkill >= 0 ) m.mySkill.skill[idxInfoSkill].drawInfo(g, m.hW-164, m.hH-200, false);
			if ( nShot == READYGO ) {
				// READYGO ends only when the animation finishes and no sub menu is open; the play
				// timer is reset then, so the clear time leaves out the intro.
				if ( mmr.draw(g, m.hW, m.hH) && subMenu == null ) {
					mmr = null;
					stage.resume();
					stage.playTimeTimer.reset();
					nShot++;
				}
			}
			else if ( nShot == LOSE ) {
				// The screen darkens by 20 alpha per frame over frames 0 to 7, then holds at 150.
				if ( mmr.getFrame() < 8 )	g.fillScreenAlpha(0, mmr.getFrame() * 20);
				else {
					g.fillScreenAlpha(0, 150);
					if ( reward > 0 ) {
						g.drawImage(imgStar[3], m.hW-60, m.hH+70);
						m.number[7].drawNumber(g, reward, m.hW-30, m.hH+76);
					}
				}
				// When draw returns true, the frame is set back to 12 and drawn again, which keeps
				// the final image on screen.
				if ( mmr.draw(g, m.hW, m.hH) ) {
					mmr.setFrame(12);
					mmr.draw(g, m.hW, m.hH);
				}
			}
			else if ( nShot == CLEAR ) {
				g.fillScreenAlpha(0, 140);
				if ( mmr.draw(g, m.hW, m.hH) ) {
					mmr.setFrame(10);
					mmr.draw(g, m.hW, m.hH);
				}
				// This local cnt hides the field of the same name. Frames 5 and 6 flash the stored
				// star count; after frame 6 come the earned stars, the clear time and the reward.
				int cnt = mmr.getFrame();
				if ( cnt	> 6 ) {
					for ( int i = 0; i < 3; i++ )	g.drawImage(imgStar[clearValue > i ? 1 : 0], m.hW-116+76*i, m.hH-112);
					int time = stage.playTimeTimer.getFrame();
					int x = m.number[2].drawNumber(g, time/10, m.hW-70, m.hH-152);
					g.drawImage(imgUI[14], m.hW-36 + x, m.hH-138);
					m.number[2].drawNumber(g, time%10, m.hW-48 + x, m.hH-152);
					if ( reward > 0 ) {
						g.drawImage(imgStar[3], m.hW-60, m.hH+70);
						m.number[7].drawNumber(g, reward, m.hW-30, m.hH+76);
					}
				}
				else if ( cnt == 6 )	for ( int i = 0; i < 3; i++ )	g.drawImageColor(imgStar[m.stageClearValue[m.selLevel][m.selStage] > i ? 1 : 0], m.hW-126+84*i, m.hH-144, -2900);
				else if ( cnt == 5 )	for ( int i = 0; i < 3; i++ )	g.drawImageColor(imgStar[m.stageClearValue[m.selLevel][m.selStage] > i ? 1 : 0], m.hW-136+90*i, m.hH-140, -1);
			}
			else if ( stage.myHP[0] <= 0 ) {
				stage.pause();
				mmr = new MMR("eff/51");
				mmr.setFrame(0);
				nShot = LOSE;
				stage.opponentState	= stage.playerState = 0;
				Sound.play(8);
				
				imgStar[3] = Graphics.loadImg("img/ui/w2.png");
				// Stones collected before the loss are still paid.
				m.addVelnerel(reward);
			}
			else if ( stage.enemyHP[0] <= 0 ) {
				nShot = CLEAR;
				stage.pause();
				// Drops the effect animations of the AI's ten skill slots and the player's seven.
				for ( int i = 0; i < 10; i++ )	if ( stage.ai.skill[i] != null && stage.ai.skill[i].mmr != null )	stage.ai.skill[i].mmr = null;
				for ( int i = 0; i < 7; i++ )	if ( m.mySkill.skill[i] != null && m.mySkill.skill[i].mmr != null )	m.mySkill.skill[i].mmr = null;
				mmr = new MMR("eff/52");
				for ( int i = 0; i < 4; i++ )	if  (i == 3)	imgStar[i] = Graphics.loadImg("img/ui/w2.png"); else	imgStar[i] = Graphics.loadImg("img/ui/star"+i+".png");
				
				// Its return value is not used here.
				Stage.getStageIndex(m.selStage);
				m.idxWorldmapScript = m.selStage+1;
				m.idxSkilldeckScript =	m.idxWorldmapScript;
				// A first clear of this stage resets all four reqSkill entries to -1.
				if ( m.stageClearValue[m.selLevel][m.selStage] == 0 )	for ( int i = 0; i < 4; i++ )	m.reqSkill[i] = -1;
				int clearTime = stage.playTimeTimer.getFrame();
				// With stageClearTime {600, 300}, a clear at 250 earns 3 stars, at 450 earns 2,
				// and at 700 earns 1.
				if		( stage.stageClearTime[1] > clearTime )	clearValue = 3;
				else if	( stage.stageClearTime[0] > clearTime )	clearValue = 2;
				else clearValue = 1;
				// Pays 100 per newly earned star: going from 1 to 3 stars adds 200 to reward.
				if ( clearValue > m.stageClearValue[m.selLevel][m.selStage] ) {
					reward += (clearValue - m.stageClearValue[m.selLevel][m.selStage]) * 100;
					m.stageClearValue[m.selLevel][m.selStage] = (short) clearValue;
				}
				m.addVelnerel(reward);
				// Achievement 23 when the battle is won with 10 HP or less, and 15 when the player
				// summoned exactly once.
				if ( stage.myHP[0] <= 10 )			m.cAchieve.achievement(23);
				if ( stage.mobList.playerSummonCnt == 1 )	m.cAchieve.achievement(15);
				// Saves after the stars and reward have been updated.
				m.saveUserData();
				stage.opponentState	= stage.playerState = 0;
				Sound.play(3);
				mmr.setFrame(0);
			}
			// img is drawn last, over the whole battle.
			if ( img != null ) g.drawImage(img, 0f, 0f);
		}
		
		// The sub menu is drawn and polled on every frame, in every state, including LOADING.
		if ( subMenu != null ) {
			g.fillScreenAlpha(0, 100);
			subMenu.draw(g);
			int event = subMenu.getEvent();
			if ( event == def.CLOSE );
			else if ( event == def.SELECT ) {
				// Button 0 closes the menu and resumes, 1 shows popup 2, 2 and 3 open help and
				// options, and 4 records the best score and shows popup 1.
				switch ( subMenu.select  ) {
				case 0:	exitSubMenu();	break;
				case 1:
					m.popup(2);
				break;
				case 2:	m.control.addCtrl( new CtrlHelp() );	break;
				case 3:	m.control.addCtrl( new CtrlOption() );	break;
				case 4:
					int stageIdx = Stage.getStageIndex(m.selStage);
					// When the packed stage index has a nonzero part above bit 8 and low byte 1,
					// the score is stored as a best value: damage for game type 6, otherwise the
					// wave count. It is saved only when it improves.
					if ( stageIdx>>8 > 0 && (stageIdx&255) == 1 ) {
						if ( stage.gameType == 6 ) {
							if ( m.stageClearValue[m.selLevel][m.selStage] < stage.enemyHP[1]-stage.enemyHP[0] ) {
								m.stageClearValue[m.selLevel][m.selStage] = (short) (stage.enemyHP[1]-stage.enemyHP[0]);
								m.saveUserData();
							}
						}
						else if ( m.stageClearValue[m.selLevel][m.selStage] < stage.waveCounter ) {
							m.stageClearValue[m.selLevel][m.selStage] = (short) stage.waveCounter;
							m.saveUserData();
						}
					}
					m.popup(1);
				break;
				}
			}
		}
	}
	
	/**
	 * Only one sub menu exists at a time; calling this while one is open does nothing.
	 */
	void initSubMenu() {
		if ( subMenu == null ) {
			stage.pause();
			subMenu = new CtrlList(def.ID_SUBMENU, m.hW - 100, m.hH - 160, 200, 320, 1, 5);
			for ( int i = 0; i < subMenu.getButtonNumber(); i++ ) {
				CtrlButton cb = subMenu.getButton(i);
				cb.setBaseImage("img/smenu/m" + i);
				cb.setFocusImage("img/smenu/f"+i);
			}
			subMenu.alignButton();
			m.control.addCtrl(subMenu);
		}
	}
	
	void exitSubMenu() {
		m.control.removeCtrl(subMenu);
		// Only a running battle resumes: not the ready animation, a result, the skill info or the
		// script's text or image, which each keep the stage paused.
		if ( nShot == INBATTLE && idxInfoSkill < 0 && stage.dialog == null && img == null )	stage.resume();
		subMenu = null;
	}
	
	@Override
	public void key(int t, int kc) {
	}
	
	/**
	 * A cast is queued only if none is pending, so a second release before the next draw is
	 * dropped. The selection is copied because point resets selectLane right after this call.
	 */
	void casting() {
		if ( castSlot < 0 ) {
			castSlot	= m.mySkill.select;
			castLane	= selectLane;
			castOffset	= selectOffset;
			castTarget	= selectTarget;
		}
	}
	
	/**
	 * Runs once per frame from draw. castSlot is reset to -1 on success and on failure, so each
	 * queued cast is tried at most once. Stone cost is checked again here because stones may have
	 * been spent since the release.
	 */
	boolean cast() {
		// While the AI is paused, a queued cast waits instead of being dropped.
		if ( stage.ai.isPause || castSlot < 0 )				return false;
		if ( m.mySkill.skill[castSlot] == null
				|| !m.mySkill.skill[castSlot].available(stage.playerStone)	// re-judged when casting
				|| !m.mySkill.skill[castSlot].castSkill(stage, Creature.PLAYER, castLane, castOffset, castTarget) ) {
			castSlot = -1;
			return false;
		}
		// Stones are spent only after castSkill has succeeded.
		m.mySkill.skill[castSlot].spendStone(stage.playerStone);
		castSlot = -1;

		return true;
	}
	
	/**
	 * Collects every stone under the touch point, looping until getStone returns a negative index.
	 * Types 0 to 3 go to playerStone, and type 3 counts as 3. Type 4 adds 1 to reward, which goes
	 * to addVelnerel when the battle ends. Returns true if anything was picked up, and that tap
	 * then casts nothing.
	 */
	boolean eatVelnerel(int px, int py) {
		int eatStone, score;
		boolean get = false;
		
		// Each stone plays a sound. When the combined count of the four stone types reaches 200,
		// achievement 14 is granted, and a type-4 stone also adds effect 100 at the touch point.
		while ( (eatStone = stage.getStone(px, py)) >= 0 ) {
			Sound.play(6);
			if ( eatStone < 4 ) {
				if ( eatStone == 3 )	stage.playerStone[eatStone]	+= 3;
				else					stage.playerStone[eatStone]++;
				score = 0;
				for ( int i = 0; i < 4; i++ )	score += stage.playerStone[i];
				if ( score >= 200 )	m.cAchieve.achievement(14);
			}
			else if ( eatStone == 4 ) {
				reward++;
				stage.es.add(100, px, py, 1, null);
			}
			get = true;
		}
		
		return	get;
	}
	
	@Override
	public void point(int type, int px, int py) {
		// While the AI is paused, a release with img shown goes to ai.point. In battle, no other
		// input is handled.
		if ( stage.ai.isPause ) {
			if ( img != null && type == def.RELEASE ) {
				stage.ai.point();
			}
			if ( nShot == INBATTLE )	return; 
		}
		// Touches are handled here only when mySkill.point returns 0.
		if ( m.mySkill.point(type, px, py) == 0 ) {
			if ( type == def.RELEASE ) {
				switch ( nShot ) {
				case INBATTLE:
					// A release first collects stones. Only when none were picked up and dragSkill
					// is still affordable is the target worked out again and a cast queued.
					if ( !eatVelnerel(px, py) && dragSkill != null && dragSkill.available(stage.playerStone) ) {
						int pw, ph, t;
						switch (dragSkill.type) {
						case 0:
						case 2:
						case 6:
							// rotate the touch point into lane coordinates
							pw = px - (stage.lane[0].pos.x+20);
							ph = py - (stage.lane[0].pos.y-30);
							t	= ph+(pw>>1);
							ph	= ph-(pw>>1);
							pw	= t;
							ph -= 10;
							selectOffset = -1;
							if ( pw > 0 && pw < 280 && ph > 0 && ph < 440 ) {
								selectLane = pw / ((4 - stage.laneNum) * 16 + 80);
								if ( selectLane >= stage.laneNum ) selectLane = -1;
								else if ( ph >= 0 && ph < 440 )
									selectTarget = 0;
								else if ( ph < 0 )
									selectTarget = -1;
								else
									selectTarget = -2;
							}
							else	selectLane = -1;
						break;
						case 1:
						case 7:
							pw = px - (stage.lane[0].pos.x+20);
							ph = py - (stage.lane[0].pos.y-30);
							t	= ph+(pw>>1);
							ph	= ph-(pw>>1);
							pw	= t;
							// For types 1 and 7, the offset along the lane is half of ph: ph 170
							// becomes 150 after the minus 20, giving offset 75.
							ph -= 20;
							selectTarget = 0;
							if ( pw > 0 && pw < 280 && ph > 0 && ph < 440 ) {
								selectLane = pw / ((4 - stage.laneNum) * 16 + 80);
								if ( selectLane >= stage.laneNum ) {
									selectLane = -1;
									selectOffset = -1;
								}
								else if ( ph >= 0 && ph < 440 )	selectOffset	= ph/2;
								else													selectOffset	= -1;
							}
							else	selectLane = -1;
						break;
						case 3:
						case 4:
							// selectMob's result is shifted by one, so selectTarget > 0 names a mob
							// id and 0 means none.
							selectTarget = stage.selectMob(px, py, dragSkill.targetSide) + 1;
						break;
						case 5:
							pw = px - (stage.lane[0].pos.x+20);
							ph = py - (stage.lane[0].pos.y-30);
							t	= ph+(pw>>1);
							ph	= ph-(pw>>1);
							pw	= t;
							ph -= 10;
							// Type 5 targets a lane with selectTarget -1.
							selectOffset = -1;
							if ( pw > 0 && pw < 280 && ph > 0 && ph < 440 ) {
								selectLane = pw / ((4 - stage.laneNum) * 16 + 80);
								if ( selectLane >= stage.laneNum )		selectLane = -1;
								else if ( ph >= 0 && ph < 440 )	selectTarget = -1;
								else if ( ph < 0 )								selectTarget = -1;
								else												selectTarget = -2;
							}
							else	selectLane = -1;
						break;
						}
						casting();
					}
					else {
						// If no cast was queued, a release closes an open info panel and resumes
						// the stage, or a release on the skill-name area opens the panel and
						// pauses it.
						if ( idxInfoSkill >= 0 ) {
							idxInfoSkill = -1;
							m.mySkill.isFocus = false;
							stage.resume();
							break;
						}
						else if ( px > m.W-8-skillNameLen && py > m.mySkill.rt.y-50 && py <= m.mySkill.rt.y ) {
							idxInfoSkill = m.mySkill.select;
							stage.pause();
							break;
						}
					}
					// Clears the isTarget mark on the chosen mob and drops the lane after each
					// release that didn't break out early.
					if ( selectTarget > 0 ) {
						Creature targetMob = stage.mobList.getMobID(selectTarget-1);
						if ( targetMob != null )	targetMob.isTarget = false;
					}
					selectLane = -1;
				break;
				case CLEAR:
					// The result screen accepts a tap only after frame 9, then goes to SKILLUP.
					if ( mmr.getFrame() > 9 ) {
						mmr = null;
						m.nextScene(SKILLUP);
					}
				break;
				case LOSE:
					// After frame 8, a tap stores the best score under the same rule as sub menu
					// button 4, saves, and returns to WORLDMAP.
					if ( mmr.getFrame() > 8 ) {
						int stageIdx = Stage.getStageIndex(m.selStage);
						if ( stageIdx>>8 > 0 && (stageIdx&255) == 1 ) {
							if ( stage.gameType == 6 ) {
								if ( m.stageClearValue[m.selLevel][m.selStage] < stage.enemyHP[1]-stage.enemyHP[0] )
									m.stageClearValue[m.selLevel][m.selStage] = (short)(stage.enemyHP[1]-stage.enemyHP[0]);
							}
							else if ( m.stageClearValue[m.selLevel][m.selStage] < stage.waveCounter )
								m.stageClearValue[m.selLevel][m.selStage] = (short) stage.waveCounter;
						}
						m.saveUserData();
						mmr = null;
						m.nextScene(WORLDMAP);
					}
				break;
				}
			}
			else if ( !stage.gTimer.isPause() ) {
				int pw, ph, t;
				
				dragSkill = null;
				if ( m.mySkill.isFocus && m.mySkill.select >= 0 && m.mySkill.select < m.mySkill.skillNum && m.mySkill.skill[m.mySkill.select] != null )
					dragSkill = m.mySkill.skill[m.mySkill.select];
				if ( dragSkill != null && dragSkill.available(stage.playerStone) ) {
					switch (dragSkill.type) {
					case 0:
					case 2:
					case 6:
						pw = px - (stage.lane[0].pos.x+20);
						ph = py - (stage.lane[0].pos.y-30);
						t	= ph+(pw>>1);
						ph	= ph-(pw>>1);
						pw	= t;
						ph -= 10;
						selectOffset = -1;
						if ( pw > 0 && pw < 280 && ph > 0 && ph < 440 ) {
							selectLane = pw / ((4 - stage.laneNum) * 16 + 80);
							if ( selectLane >= stage.laneNum ) selectLane = -1;
							else if ( ph >= 0 && ph < 440 )
								selectTarget = 0;
							else if ( ph < 0 )
								selectTarget = -1;
							else
								selectTarget = -2;
						}
						else	selectLane = -1;
					break;
					case 1:
					case 7:
						pw = px - (stage.lane[0].pos.x+20);
						ph = py - (stage.lane[0].pos.y-30);
						t	= ph+(pw>>1);
						ph	= ph-(pw>>1);
						pw	= t;
						ph -= 20;
						selectTarget = 0;
						if ( pw > 0 && pw < 280 && ph > 0 && ph < 440 ) {
							selectLane = pw / ((4 - stage.laneNum) * 16 + 80);
							if ( selectLane >= stage.laneNum ) {
								selectLane = -1;
								selectOffset = -1;
							}
							else if ( ph >= 0 && ph < 440 )
								selectOffset = ph/2;
							else
								selectOffset = -1;
						}
						else	selectLane = -1;
					break;
					case 3:
					case 4:
						selectTarget = stage.selectMob(px, py, dragSkill.targetSide) + 1;
					break;
					case 5:
						pw = px - (stage.lane[0].pos.x+20);
						ph = py - (stage.lane[0].pos.y-30);
						t	= ph+(pw>>1);
						ph	= ph-(pw>>1);
						pw	= t;
						ph -= 10;
						selectOffset = -1;
						if ( pw > 0 && pw < 280 && ph > 0 && ph < 440 ) {
							selectLane = pw / ((4 - stage.laneNum) * 16 + 80);
							if ( selectLane >= stage.laneNum )		selectLane = -1;
							else if ( ph >= 0 && ph < 440 )	selectTarget = -1;
							else if ( ph < 0 )								selectTarget = -1;
							else												selectTarget = -2;
						}
						else	selectLane = -1;
						// The type 5 preview turns a valid lane into -2; on release the real lane
						// is worked out again.
						if ( selectLane >= 0 ) selectLane = -2;
					break;
					}
				}
			}
		}
	}
	
	@Override
	public void changeShot(int kc) {
		// kc -1 asks for the sub menu, which draw opens on the next frame.
		if ( kc == -1 ) {
			isCallSubMenu = true;
			stage.pause();
		}
	}
}
