/*
 * Models one lane unit as a state machine that is driven by its per-frame draw call. The
 * constructor reads a record from the shared "mob" script at offset idx and applies stage bonuses
 * for the lane and side. It then starts in SUMMONING. setState picks the motion and timer for each
 * state and fires entry effects such as sounds and base-siege flags. draw advances the current
 * state, moves the unit, deals siege damage, runs the ability and renders the unit. It returns
 * true once the death animation finishes. The static stage must be set before any Creature is
 * built or drawn.
 */
package velnerel.game.HeroTactics2;

import velnerel.lib.Graphics;
import velnerel.lib.LoadScript;
import velnerel.lib.MMR;
import velnerel.lib.POS;
import velnerel.lib.Sound;
import velnerel.lib.Timer;

public class Creature {
	static int ATTACK_DELAY;
	static int SIEGE_DELAY;

	static final int ENEMY = 0;
	static final int PLAYER = 1;
	
	/**
	 * For ADVANCE, ATTACK and DIE the value is also the motion offset: motion = side * 3 + state,
	 * so enemy motions are 0–2 and player motions are 3–5.
	 */
	static final int ADVANCE = 0;
	static final int ATTACK = 1;
	static final int DIE = 2;
	static final int STAND = 3;
	static final int SIEGE = 4;
	static final int SUMMONING = 5;
	static final int IMPACT = 6;
	
	static final int MOB_SIZE = 30;
	
	int ID;
	
	int state;
	int attackType;
	
	/**
	 * Each record holds: a byte2 model code, five byte2 (AP, HP) pairs for levels 0–4, a byte1
	 * type, a byte1 flying code, a byte1 ability code, a byte2 speed and a byte2 range.
	 */
	static LoadScript mobScript = new LoadScript("mob");
	
	int index;
	int lane;
	int side;
	int posInLane;
	boolean isTarget;
	boolean isCache;
	
	int AP;
	int maxAP;
	int oriAP;
	int HP;
	int maxHP;
	int oriHP;
	int type;
	int flying;
	boolean flycatch;
	int MV;
	int oriMV;
	int range;
	int oriRG;
	
	Ability ability;
	
	Timer timer;
	MMR mmr, buff;
	static Stage stage;
	
	static int getCreatureAP(int idx, int level)
	{
		// Skips the model code and level pairs to reach AP; at level 2 it reads past 1 + 4 values
		// and returns the sixth.
		mobScript.goOffset(idx);
		mobScript.getByte2();
		for(int i = 0; i < level * 2; i++)
			mobScript.getByte2();
		return mobScript.getByte2();
	}
	
	static int getCreatureHP(int idx, int level)
	{
		// Skips the model code and AP, then level pairs; at level 1 it returns the fifth byte2,
		// the HP of pair one.
		mobScript.goOffset(idx);
		mobScript.getByte2();
		mobScript.getByte2();
		for(int i = 0; i < level * 2; i++)
			mobScript.getByte2();
		return mobScript.getByte2();
	}
	
	static int getCreatureAbility(int idx, int level)
	{
		
		mobScript.goOffset(idx);
		// Eleven byte2 reads pass the model code and all ten stat values; the next two byte1 reads
		// pass type and flying code.
		for(int i = 0; i < 11; i++)
			mobScript.getByte2();

		mobScript.getByte1();
		mobScript.getByte1();
		return mobScript.getByte1() + level;
	}
	
	static MMR getCreatureMMR(int idx)
	{
		mobScript.goOffset(idx);
		return new MMR("mob/" + mobScript.getByte2());
	}

	Creature(int idx, int laneNum, int sideNum, MMR cache, int level) {
		int i, code;
		
		mobScript.goOffset(idx);
		code = mobScript.getByte2();
		index = idx;
		lane = laneNum;
		side = sideNum;
		state = -1;
		// The enemy starts at 0 and the player at 220; the two sides walk toward opposite ends.
		posInLane = side * 220;
		isTarget = false;
		isCache = false;
		mmr = new MMR("mob/" + code, cache);
		// Skips the (AP, HP) pairs below this level; the loop at 288 skips the rest, so all five
		// pairs are read, as long as level is within 0–4.
		for(i = 0; i < level; i++)
		{
			mobScript.getByte2();
			mobScript.getByte2();
		}
		AP = maxAP = oriAP = mobScript.getByte2();
		HP = maxHP = oriHP = mobScript.getByte2();

		for(i = 0; i < 4 - level; i++)
		{
			mobScript.getByte2();
			mobScript.getByte2();
		}
		type = mobScript.getByte1();
		code = mobScript.getByte1();
		flying = 0;
		flycatch = false;
		// Flying code 1 makes the unit fly; code 2 lets it catch flying units.
		if(code == 1)
			flying = 1;
		else if(code == 2)
			flycatch = true;
		code = mobScript.getByte1();
		// The lane's addMV value for this side is a percent bonus: a speed of 50 with addMV 20
		// gives 50 * 120 / 100 = 60.
		MV = mobScript.getByte2() * (stage.lane[lane].addMV[side] + 100) / 100;
		oriMV = MV;
		range = mobScript.getByte2();
		oriRG = range;

		if(lane >= 0)
		{
			maxAP = stage.mobList.addAPValue(maxAP, lane, side);
			maxHP = stage.mobList.addHPValue(maxHP, lane, side);
			AP = maxAP;
			HP = maxHP;

			if(stage.mobList.getFlyTower(lane, side))
			{
				// Only type 0 (moving) units gain flight from a fly tower; since flying is
				// incremented, a unit that already flies ends with 2.
				if(type == 0) flying++;

			}
			MV = stage.mobList.addMVValue(MV, lane, side);
			range = stage.mobList.addRangeValue(range, lane, side);
		
		}
			
		// An ability code of 0 means no ability; otherwise the level is added to the ability's
		// index.
		if(code > 0)
			ability = new Ability(this, code - 1 + level);
		
		setState(SUMMONING);
	}

	void setState(int state) {
		setState(state, -1);
	}

	void setState(int state, int setSide) {
		// Re-entering the current state is ignored, and ATTACK cannot be interrupted by IMPACT.
		if (state == this.state || (this.state == ATTACK && state == IMPACT)) return;
	
		this.state = state;
		if(setSide >= 0) side = setSide;
		if(timer != null) timer = null;
		mmr.setAlpha(0);
		
		int tempSide = side;
	
		// Side values above PLAYER are treated as ENEMY only for motion choice, and the real value
		// is restored afterwards.
		if (side > PLAYER) side = ENEMY;
	
		// STAND and SUMMONING reuse the advance motion, SIEGE and IMPACT reuse the attack motion,
		// and a non-moving player unit dies with motion 2.
		if (state < STAND) {
			if(type == 0 || state != DIE || side != PLAYER)
				mmr.setMotion(side * 3 + state);
			else
				mmr.setMotion(2);
		} else if(state == STAND || state == SUMMONING)
			mmr.setMotion(side * 3);
		else if(state == SIEGE || state == IMPACT)
			mmr.setMotion(side * 3 + 1);
	
		side = tempSide;
	
		if (state == ADVANCE) {
			timer = new Timer(MV);

			if (side == PLAYER) {
				// The player's position is 220 - frame in draw, so the timer is seeded to resume
				// at the current spot: posInLane 150 gives frame 70.
				timer.setFrame(220 - posInLane);
			} else {
				timer.setFrame(posInLane);
			}
		}
		else if(state == ATTACK)
		{
			timer = new Timer(ATTACK_DELAY);
			if(!stage.ai.isPause)
				Sound.play(16);
			if(side == PLAYER)
			{
				POS p = stage.mobList.getPosInScreen(this);
				stage.es.add(0, p.x + 6, p.y - 18, -1, null);
			}
		}
		else if(state == IMPACT)
			timer = new Timer(800);
		else if(state == SIEGE)
		{
			timer = new Timer(SIEGE_DELAY);
			if(side == PLAYER)
			{
				// HITTING in the mode bits (8-11) marks the defending base as under siege; it is only
				// set when the mode differs, leaving a running hit counter intact otherwise.
				if((stage.opponentState & 0xf00) != Stage.HITTING)
					stage.opponentState = Stage.HITTING;
			}
			else
			{
				if((stage.playerState & 0xf00) != Stage.HITTING)
					stage.playerState = Stage.HITTING;
			}
		}
		else if(state == SUMMONING)
		{
			timer = new Timer(2);
			mmr.setAlpha(1);
		}
		else if(state == STAND)
		{
			// Standing units with HP left get their AP restored to the boosted maximum.
			if(HP > 0) AP = maxAP;
		}
		
		mmr.setFrame(0);
		if(state != DIE) 
			mmr.setLoop(true);
		else
		{
			// A dying unit drops its timer and buff, and its animation plays once so draw can
			// detect the end.
			if(!stage.ai.isPause) Sound.play(17);
			if(timer != null) timer = null;
			mmr.setLoop(false);
			if(buff != null) buff = null;
		}
		
		// A state entered during a pause starts with its timer and animation paused.
		if(timer != null && stage.ai.isPause)
		{
			timer.pause();
			mmr.pause();
		}
	}
	
	/**
	 * Returns true only when the death animation has finished, telling the caller to remove the
	 * unit.
	 */
	boolean draw(Graphics g, int x, int y)
	{
		POS p;
		int drawY;

		if(isTarget)
			mmr.setAlpha(Timer.getFrameLoop(1, 255, 1));
		else if(state != SUMMONING)
			mmr.setAlpha(0);
		
		if(state == STAND)
		{
			if(HP <= 0)
				setState(DIE);

			AP = maxAP;
		}
		else if (state == ADVANCE) 
		{
			if (HP <= 0) setState(DIE);
			else if(timer != null)
			{
				if (side == PLAYER)
				{
					posInLane = 220 - timer.getFrame();

					// Reaching the enemy end clamps the position to 10. In gameType 0 or above 3
					// this starts a siege; otherwise the timer frame is reset.
					if (posInLane < 10) {
						posInLane = 10;

						if(stage.gameType == 0 || stage.gameType > 3)
							setState(SIEGE);
						else timer.setFrame(0);
					} else if (posInLane > 100 && posInLane < 120) {
						// Passing the centre band 100–120 claims the lane for this side and
						// restarts or creates the lane's stone timer.
						if(stage.lane[lane].side != PLAYER)
						{
							stage.lane[lane].side = PLAYER;
							if(stage.lane[lane].timer != null)
								stage.lane[lane].timer.reset();
							else
							{
								stage.lane[lane].timer = new Timer(Stage.INTERVAL_POPSTONE_IN_CENTER);
								if(stage.ai.isPause)
									stage.lane[lane].timer.pause();
							}
						}
					}
				} else {
					posInLane = timer.getFrame();

					// Enemy units walk upward from 0 and siege once they pass 210.
					if (posInLane > 210) {
						posInLane = 210;
						setState(SIEGE);
					} else if (posInLane > 100 && posInLane < 120) {
						if(stage.lane[lane].side != ENEMY)
						{
							stage.lane[lane].side = ENEMY;
							if(stage.lane[lane].timer != null)
								stage.lane[lane].timer.reset();
							else
							{
								stage.lane[lane].timer = new Timer(Stage.INTERVAL_POPSTONE_IN_CENTER);
								if(stage.ai.isPause)
									stage.lane[lane].timer.pause();
							}
						}
					}
				}

			}
			else 
			{
				// If the timer was lost, it is recreated with the unit's speed.
				timer = new Timer(MV);
				if(stage.ai.isPause)
					timer.pause();
			}
			
			if(HP > 0) AP = maxAP;
		}
		else if (state == IMPACT) 
		{
			if(timer != null)
			{
				// After the impact timer ticks, the unit returns to STAND or ADVANCE by type,
				// unless it has died.
				if(timer.getFrame() > 0)
				{
					if(HP <= 0)
						setState(DIE);
					else
					{
						if(type != 0)
							setState(STAND);
						else
							setState(ADVANCE);
						
						// 같은 레인의 상대편 지상 유닛 HP 변경
						if(ability != null && ability.castTime == 0 && ability.type == 6)
						{
							// A type 6 ability hits every opposing ground unit in the same lane
							// when the impact ends, adding effectValue to its HP.
							for(int c = 0; c < MOB_SIZE; c++)
							{
								Creature cr = stage.mobList.getMob(c);
								if(cr == null || cr.lane != lane || cr.flying > 0 || cr.side == side)
									continue;
								
								cr.HP += ability.effectValue;
								p = stage.mobList.getPosInScreen(cr);
								stage.es.add(100, p.x - 19, p.y - 20, ability.effectValue, null);
								if(cr.HP <= 0)
									cr.setState(DIE);
							}
						}
					}
				}
			}
			else 
			{
				timer = new Timer(900);
				if(stage.ai.isPause)
					timer.pause();
			}
		}
		else if(state == SIEGE)
		{
			if(HP <= 0)
				setState(DIE);
			else if(timer != null)
			{
				if(timer.isNextFrame())
				{
					if(side == PLAYER)
					{
						if((stage.opponentState & 0xf00) != Stage.HITTING)
							stage.opponentState = Stage.HITTING;
					}
					else
					{
						if((stage.playerState & 0xf00) != Stage.HITTING)
							stage.playerState = Stage.HITTING;
					}
				}
				// Each siege tick takes maxAP from the opposing base's HP and shows that amount as
				// a floating number; hits on the player can also vibrate.
				if(timer.getFrame() > 0)
				{
					timer.reset();
					if(side == PLAYER)
						stage.enemyHP[0] -= maxAP;
					else
					{
						stage.myHP[0] -= maxAP;
					}
					if(side == PLAYER)
						stage.es.add(100, stage.enemyPos.x, stage.enemyPos.y, -maxAP, null);
					else
					{
						stage.es.add(100, stage.playerPos.x - 23, stage.playerPos.y, -maxAP, null);
						if(MainView.isVib)
							Sound.vib(100);
					}
					
					if(ability != null && ability.type == 8)
					{
						// A type 8 ability weakens each siege hit by 1, and AP never drops below
						// 0.
						maxAP--; if(maxAP < 0) maxAP = 0;
					}
					
					p = stage.mobList.getPosInScreen(this);
				}
			}
			else
			{
				timer = new Timer(SIEGE_DELAY);
				if(stage.ai.isPause)
					timer.pause();
			}
		}

		if (state == DIE) {
			if(mmr.draw(g, x, y)) return true; // 리무브 유닛
		}
		else if(state == SUMMONING)
		{
			// The fade-in uses the timer frame as alpha. After frame 200 the unit settles into
			// STAND or ADVANCE by type.
			mmr.setAlpha(timer.getFrame() + 1);
			drawY = y;
			if(flying > 0)
			{
				drawY -= 10 + Timer.getFrameLoop(0, 4, 180);
			}
			mmr.draw(g, x, drawY);
		
			if(timer.getFrame() > 200)
			{
				if(type != 0)
					setState(STAND);
				else
					setState(ADVANCE);
				mmr.setAlpha(0);
			}
		}
		else
		{
			if(flying > 0)
				y -= 10 + Timer.getFrameLoop(0, 4, 180);
			mmr.draw(g, x, y);

			if(ability != null && ability.castTime == 0)
			{
				// A type 4 ability yields stones of kind effectValue on each tick. Its interval is
				// dataIndex, shortened by INTERVAL_POPSTONE_LEVEL per level of haveSkill[0][3].
				if(ability.type == 4)
				{
					if(ability.timer != null)
					{
						if(ability.timer.isNextFrame())
						{
							if(side == PLAYER)
								stage.popStone(ability.effectValue, lane, posInLane, 36);
							else
								stage.enemyStone[ability.effectValue]++;
						}
					}
					else
						ability.timer = new Timer(ability.dataIndex - Stage.INTERVAL_POPSTONE_LEVEL * Stage.m.haveSkill[0][3]);
				}
				else if(ability.type == 1)
				{
					// A type 1 ability drains effectValue HP on each tick and can kill the unit.
					if(ability.timer != null)
					{
						if(ability.timer.isNextFrame())
						{
							HP -= ability.effectValue;
							if(HP <= 0)
								setState(DIE);
						}
					}
					else
						ability.timer = new Timer(ability.dataIndex);
					
				}
				else if(ability.type == 6)
				{
					// A type 6 ability periodically enters IMPACT; the lane-wide HP change is
					// applied when that impact ends.
					if(ability.timer != null)
					{
						if(ability.timer.isNextFrame())
							setState(IMPACT);
					}
					else
						ability.timer = new Timer(ability.dataIndex);
				}
				
				if(ability.timer != null && stage.ai.isPause)
					ability.timer.pause();
			}

			// 버프 에니메이션
			if(buff != null)
				buff.draw(g, x, y - mmr.height() + 10);
			
			// The bar shows only after damage, and its width scales with HP: 30 of 60 HP fills 38
			// * 30 / 60 = 19 pixels.
			if(HP < maxHP)
			{
				g.setAlpha(80);
				g.setColor(-1);
				g.drawRect(x - 20, y - mmr.height() - 1, 40, 8);
				g.setColor(0xff6666);
				g.fillRect(x - 19, y - mmr.height(), 38 * HP / maxHP, 6.0F);
				g.setAlpha(255);
			}
		}

		return false;
	}
}
