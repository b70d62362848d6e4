/*
 * Holds every creature on a stage in one vector and runs their lifecycle. addMob builds a
 * creature, gives it a running ID and applies its passive lane aura to creatures already listed.
 * draw, called once per frame, sorts the list by comparator key, switches creatures between moving
 * and attacking, and resolves damage against opposing creatures in range. It then draws each
 * creature, and when its draw reports it finished, it fires or undoes its ability and removes it.
 * The add*Value helpers recompute the same aura bonuses for a single value from the living aura
 * holders.
 */
package velnerel.game.HeroTactics2;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import velnerel.lib.Graphics;
import velnerel.lib.LoadScript;
import velnerel.lib.MMR;
import velnerel.lib.POS;
import velnerel.lib.Timer;

public class CreatureList {
	Stage stage;
	/**
	 * Both sides share this vector; draw re-sorts it every frame and removals shift later
	 * elements, so an index from findMob is only good until the next sort or removal.
	 */
	Vector<Creature> list;
	int mobNum;
	
	/**
	 * One shared POS reused by getPosInScreen; every call overwrites it, so a caller must read x
	 * and y before calling again.
	 */
	POS screenPos = new POS();
	/**
	 * Running counter whose value becomes each new creature's ID; it only grows, so IDs are not
	 * reused within one list.
	 */
	int summonNum;
	int playerSummonCnt;
	
	MemberComparator memberComparator;
	
	/**
	 * mobScript is static and loaded only once across all lists, while Creature.stage is
	 * overwritten by every new list.
	 */
	CreatureList(Stage stage){
		this.stage = stage;
		summonNum = 0;
		playerSummonCnt = 0;
		if(Creature.mobScript == null)	Creature.mobScript = new LoadScript("mob");
		Creature.stage = stage;
		memberComparator = new MemberComparator();
		list = new Vector<Creature>();
	}
	
	
	/**
	 * The aura loop runs before the new creature is appended, so it changes only creatures already
	 * listed. Example for type 0 with effectValue 20: an ally with oriAP 50 gains 50*20/100 = 10
	 * maxAP, while oriAP 4 gains 80/100 = 0 by integer division.
	 */
	Creature addMob(MMR mmr,int idx,int laneNum,int side,int level){
		Creature cr = new Creature(idx,laneNum,side,mmr,level);
		cr.ID = summonNum++;
		if(side == Creature.PLAYER) playerSummonCnt++;
		if(cr.ability != null && cr.ability.castTime == 3)
		{
			int i,max;
			max = list.size();
			// Types 0 and 1 buff allies in the same lane by effectValue percent of their base AP or HP;
			// types 2 and 3 change the opponents; type 4 makes same-lane allies of type 0 fly.
			if(cr.ability.type == 0)
			{
				for(i = 0;i < max;i++)
				{
					Creature c = list.elementAt(i);
					if(c != null && c.lane ==cr.lane && c.side == cr.side) 
						c.maxAP += c.oriAP * cr.ability.effectValue / 100;
				}
			}
			else if(cr.ability.type == 1)
			{
				for(i = 0;i < max;i++)
				{
					Creature c = list.elementAt(i);
					if(c != null && c.lane ==cr.lane && c.side == cr.side) 
					{
						int oldMaxHP = c.maxHP;
						c.maxHP += c.oriHP * cr.ability.effectValue / 100;
						// HP rises by the same amount as maxHP, so damage already taken is kept
						// rather than healed.
						c.HP += (c.maxHP - oldMaxHP);
					}
				}
			}
			else if(cr.ability.type == 2)
			{
				for(i = 0;i < max;i++)
				{
					Creature c = list.elementAt(i);
					if(c != null && c.lane ==cr.lane && c.side == 1 - cr.side) 
						c.range = c.range*(cr.ability.effectValue+100) / 100;
				}
			}
			else if(cr.ability.type == 3)
			{
				for(i = 0;i < max;i++)
				{
					Creature c = list.elementAt(i);
					if(c != null && c.lane ==cr.lane && c.side == 1 - cr.side)
					{
						c.MV += c.oriMV * cr.ability.effectValue / 100;
						// An advancing creature gets a new Timer at the new speed, and its frame
						// is set from posInLane (220 minus it for the player) so it carries on
						// from where it stands.
						if(c.state == Creature.ADVANCE){
							c.timer = new Timer(c.MV);
							if(c.side == Creature.PLAYER) 
								c.timer.setFrame(220-c.posInLane);
							else c.timer.setFrame(c.posInLane);
						}
					}
				}
			}
			else if(cr.ability.type == 4)
			{
				// This lane counter goes up for holders of either side, while getFlyTower checks
				// only the holder's own side; the new creature is not yet listed, so that check
				// sees only earlier holders.
				stage.lane[cr.lane].fly++;
				// Only the side's first flying aura in the lane lifts the allies, as only the last
				// to go lowers them.
				if(!getFlyTower(cr.lane, cr.side))
				for(i = 0;i < max;i++)
				{
					Creature c = list.elementAt(i);
					if(c != null  && c.lane == cr.lane && c.side == cr.side && c.type == 0) 
						c.flying++;
				}
			}
		}
		
		list.addElement(cr);
		
		if(stage.ai.isPause == false)
			MainView.snd.play(11);
		
		return cr;
	}
	
	/**
	 * Matches the index field, not the list position, and returns the list position or -1;
	 * destroyMob sets index to -1, so removed creatures are never found.
	 */
	int findMob(int idx){
		int i,max = list.size();
		for(i = 0;i < max;i++){
			Creature cr = list.elementAt(i);
			if(cr.index == idx)
				return i;
		}
		return -1;
	}
	
	Creature getMob(int i){
		if(i < 0 || i >= list.size())
			return null;
		return list.elementAt(i);
	}
	Creature getMobID(int idx){
		int i,max = list.size();
		Creature cr;
		for(i = 0;i < max;i++){
			cr = list.elementAt(i);
			if(cr.ID == idx) return cr;
		}
		return null;
	}
	
	
	/**
	 * A negative side returns the size of the whole list; otherwise only type-0 creatures of that
	 * side are counted.
	 */
	public int getMobNum(int side){
		
		int i,max,cnt;
		if(side < 0)
			return list.size();
		cnt = 0;
		max = list.size();
		for(i = 0;i < max;i++){
			Creature cr = list.elementAt(i);
			if(cr.type == 0 && cr.side == side) cnt++;
		}
		
		return cnt;
	}
	
	public int getMobNum(){
		return list.size();
	}
	
	/**
	 * Each step of posInLane moves 2 pixels left and 1 down: with lane pos (100,50) and posInLane
	 * 10 the result is x 100+60-20 = 140, y 50+8+10 = 68.
	 */
	POS getPosInScreen(Creature c){
		screenPos.x = stage.lane[c.lane].pos.x + 60 - (c.posInLane << 1);
		screenPos.y = stage.lane[c.lane].pos.y + 8 + c.posInLane;
		return screenPos;
	}
	
	
	/**
	 * Each living same-side type-1 passive in the lane adds a percentage of the original value, so
	 * bonuses sum: 100 with auras of 10 and 20 gives 130.
	 */
	int addHPValue(int value,int lane,int side){
		int i, max = list.size();
		int ori = value;
		for(i = 0;i < max;i++){
			Creature cr = list.elementAt(i);
			if(cr != null && cr.ability != null && cr.lane == lane && cr.side == side && cr.state != Creature.DIE)
			{
				if(cr.ability.castTime == 3)
				{
					if(cr.ability.type == 1)
						value += (ori*cr.ability.effectValue)/100;
				}
			}
		}
		return value;
	}
	
	int addAPValue(int value,int lane,int side){
		int i, max = list.size();
		int ori = value;
		for(i = 0;i < max;i++){
			Creature cr = list.elementAt(i);
			if(cr != null && cr.ability != null && cr.lane == lane && cr.side == side && cr.state != Creature.DIE)
			{
				if(cr.ability.castTime == 3)
				{
					if(cr.ability.type == 0)
						value += (ori*cr.ability.effectValue)/100;
				}
			}
		}
		return value;
	}
	
	/**
	 * Speed auras come from the opposite side, hence side != side, and add to the original value
	 * like addHPValue does.
	 */
	int addMVValue(int value,int lane,int side){
		int i, max = list.size();
		int ori = value;
		for(i = 0;i < max;i++){
			Creature cr = list.elementAt(i);
			if(cr != null && cr.ability != null && cr.lane == lane && cr.side != side && cr.state != Creature.DIE)
			{
				if(cr.ability.castTime == 3)
				{
					if(cr.ability.type == 3)
						value += (ori*cr.ability.effectValue)/100;
				}
			}
		}
		return value;
	}
	
	/**
	 * Unlike the other helpers, each range aura scales the running value, so bonuses compound: 100
	 * with two auras of 20 gives 120 and then 144.
	 */
	int addRangeValue(int value,int lane,int side){
		int i, max = list.size();
		for(i = 0;i < max;i++){
			Creature cr = list.elementAt(i);
			if(cr != null && cr.ability != null && cr.lane == lane && cr.side != side && cr.state != Creature.DIE)
			{
				if(cr.ability.castTime == 3)
				{
					if(cr.ability.type == 2)
						value = (value*(cr.ability.effectValue+100))/100;
				}
			}
		}
		return value;
	}
	
	public boolean getFlyTower(int lane,int side){
		int i, max = list.size();
		for(i = 0;i < max;i++){
			Creature cr = list.elementAt(i);
			if(cr != null && cr.ability != null && cr.lane == lane && cr.side == side && cr.state != Creature.DIE)
			{
				if(cr.ability.castTime == 3)
				{
					if(cr.ability.type == 4)
						return true;
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Returns the ID of the first eligible creature, or -1. It skips dead, summoning and ability
	 * type 5 creatures, and with exceptWall also skips any type other than 0. Non-enemy sides scan
	 * from the front of the list and the enemy from the back.
	 */
	int checkFirstMob(int lane,int side,boolean exceptWall){
		int i,max = list.size();
		Creature cr;
		if(side != Creature.ENEMY)
		{
			for(i = 0;i < max;i++)
			{
				cr = list.elementAt(i);
				if(cr.lane == lane&& cr.side == side && cr.state != Creature.DIE && cr.state != Creature.SUMMONING && (!exceptWall || cr.type == 0)
					&& (cr.ability == null || cr.ability.type != 5))
					return cr.ID;
			}
		}
		else
		{
			for(i = max-1;i >= 0;i--)
			{
				cr = list.elementAt(i);
				if(cr.lane == lane&& cr.side == side && cr.state != Creature.DIE && cr.state != Creature.SUMMONING && (!exceptWall || cr.type == 0)
						&& (cr.ability == null || cr.ability.type != 5))
					return cr.ID;
			}
		}
		return -1;
	}
	
	void sortList(){
		// Collections.sort is stable, so creatures with equal keys keep their relative order.
		Collections.sort(list,memberComparator);
	}
	
	void destroyAllMob(int type){
		Creature cr;
		int  i = 0;
		// A negative type clears the whole list; otherwise only creatures of that type are removed.
		if(type < 0) list.removeAllElements();
		else{
			// i is incremented when read and stepped back on removal, so the element that slides
			// into the freed slot is checked too; the loop also stops at the first null element.
			while(i < list.size() && (cr = list.elementAt(i++)) != null){
				if(cr.type == type){
					list.remove(--i);
				}
			}			
		}
	}
	
	boolean destroyMob(int idx,boolean isC){
		Creature cr;
		// elementAt throws on an index outside the list, so idx must be a valid position.
		cr = list.elementAt(idx);
		if(cr != null){
			// Clearing index keeps findMob from matching this creature if a reference to it
			// outlives the removal.
			cr.index = -1;
			
			if(cr.side == Creature.ENEMY)
			{
				stage.destroyMobNum++;
				// The checks use equality, so each achievement fires only on the exact kill that
				// reaches 200 or 300.
				if(stage.destroyMobNum == 200)
					MainView.cAchieve.achievement(7);
				else if(stage.destroyMobNum == 300)
					MainView.cAchieve.achievement(8);
			}
			

			cr.mmr.localImage = false;
				
			list.remove(idx);
			return true;
		}
		return false;
	}
	
	/**
	 * Animation and both timers of each creature are paused together so that resume restores them
	 * in step.
	 */
	void pause(){
		int i,max = list.size();
		for(i = 0;i < max;i++){
			Creature cr = list.elementAt(i);
			cr.mmr.pause();
			if(cr.timer != null) cr.timer.pause();
			if(cr.ability != null && cr.ability.timer != null) cr.ability.timer.pause();
		}
	}
	
	void resume(){
		int i,max = list.size();
		for(i = 0;i < max;i++){
			Creature cr = list.elementAt(i);
			cr.mmr.resume();
			if(cr.timer != null) cr.timer.resume();
			if(cr.ability != null && cr.ability.timer != null) cr.ability.timer.resume();
		}
	}
	
	void draw(Graphics g){
		int i,max = list.size();
		int c,spent;
		// Sorting first keeps draw order and scan order consistent with the comparator; max is
		// read after the sort and before any removal.
		sortList();
		for(i = 0;i < max;i++)
		{
			Creature cr = list.elementAt(i);
			if(cr.isCache) continue;
			switch(cr.state){
			case Creature.ADVANCE:
			case Creature.STAND:
				// The loop does not stop at the first match, so each opponent in range repeats the
				// switch to ATTACK with AP refilled to maxAP, and the last one scanned that is
				// already attacking supplies the copied timer.
				if(cr.side == Creature.ENEMY)
				{
					for(c = 0;c < max;c++)
					{
						Creature cr2 = list.elementAt(c);
						if(!cr2.isCache && 
						   cr2.side != cr.side && cr2.lane == cr.lane && 
						   Math.abs(cr2.posInLane - cr.posInLane)<cr.range && 
						   cr2.HP > 0 && cr.HP > 0)
						{
							cr.setState(Creature.ATTACK);
							cr.AP = cr.maxAP;
							if(cr2.state == Creature.ATTACK) cr.timer = cr2.timer.getTimer();
						}
					}
				}
				else
				{
					for(c = max-1;c >= 0;c--)
					{
						Creature cr2 = list.elementAt(c);
						if(!cr2.isCache && 
						   cr2.side != cr.side && cr2.lane == cr.lane && 
						   Math.abs(cr2.posInLane - cr.posInLane)<cr.range && 
						   cr2.HP > 0 && cr.HP > 0)
						{
							cr.setState(Creature.ATTACK);
							cr.AP = cr.maxAP;
							if(cr2.state == Creature.ATTACK) cr.timer = cr2.timer.getTimer();
						}
					}
				}
				break;
			case Creature.ATTACK:
				if(cr.timer != null)
				{
					// The strike resolves when the timer shows a frame, or at once if the attacker
					// is already at 0 HP, so a dying attacker still strikes before it is set to
					// DIE.
					if(cr.timer.getFrame() > 0 || cr.HP <= 0)
					{
						cr.timer.reset();
						if(cr.side == Creature.PLAYER)
						{
							// Every opponent in range is hit in scan order from one AP pool.
							// Attack type 0 spends all of it on the first target, leaving 0 for
							// the rest. Otherwise only what each target needs is spent: AP 50
							// against HP 30 spends 30 and keeps 20 for the next.
							for(c = max-1;c >= 0;c--)
							{
								Creature cr2 = list.elementAt(c);
								if(cr2.side != cr.side && cr2.lane == cr.lane && Math.abs(cr2.posInLane - cr.posInLane)<cr.range)
								{
									spent = 0;
									// Flying targets take half damage unless the attacker both
									// flies and has flycatch: AP 50 against a flying target with
									// HP 10 spends min(20,50) = 20 and removes 10 HP.
									if(cr2.flying > 0 && (cr.flying <= 0 || !cr.flycatch))
									{
										if(cr.attackType == 0)
										{
											cr2.HP -= (cr.AP/2);
											cr.AP = 0;
										}
										else
										{
											spent = Math.min(cr2.HP * 2, cr.AP);
											cr.AP -= spent;
											cr2.HP -= (spent/2);
										}
									}
									else
									{
										if(cr.attackType == 0)
										{
											cr2.HP -= cr.AP;
											cr.AP = 0;
										}
										else
										{
											spent = Math.min(cr2.HP, cr.AP);
											cr.AP -= spent;
											cr2.HP -= spent;
										}
									}
									// Only the spend-limited attack type sets spent, so damage
									// numbers appear only for that type.
									if(spent > 0)
									{
										POS pos = stage.mobList.getPosInScreen(cr2);
										stage.es.add(100, pos.x - 19, pos.y - 20, -spent, null);
									}
								}
							}
						}
						else
						{
							for(c = 0;c < max;c++)
							{
								Creature cr2 = list.elementAt(c);
								if(cr2.side != cr.side && cr2.lane == cr.lane && Math.abs(cr2.posInLane - cr.posInLane)<cr.range)
								{
									spent = 0;
									if(cr2.flying > 0 && (cr.flying <= 0 || !cr.flycatch))
									{
										if(cr.attackType == 0)
										{
											cr2.HP -= (cr.AP/2);
											cr.AP = 0;
										}
										else
										{
											spent = Math.min(cr2.HP * 2, cr.AP);
											cr.AP -= spent;
											cr2.HP -= (spent/2);
										}
									}
									else
									{
										if(cr.attackType == 0)
										{
											cr2.HP -= cr.AP;
											cr.AP = 0;
										}
										else
										{
											spent = Math.min(cr2.HP, cr.AP);
											cr.AP -= spent;
											cr2.HP -= spent;
										}
									}
									if(spent > 0)
									{
										POS pos = stage.mobList.getPosInScreen(cr2);
										stage.es.add(100, pos.x - 19, pos.y - 20, -spent, null);
									}
								}
							}
						}
											
						if(cr.HP <=0) cr.setState(Creature.DIE);
						else 
						{
							// Type-0 creatures go back to advancing after a strike, other types
							// stand; an ability of type 8 costs one maxAP per strike, floored at
							// 0.
							if(cr.type != 0) cr.setState(Creature.STAND);
							else cr.setState(Creature.ADVANCE);
	
							if(cr.ability != null && cr.ability.type == 8){
								cr.maxAP--;
								if(cr.maxAP < 0) cr.maxAP = 0;
							}							
						}
					}
					else
					{
						// Between strikes, only the player side plays the attack sound and spawns
						// effect 0 above each opponent in range on every new frame.
						if(cr.side == Creature.PLAYER && cr.timer.isNextFrame())
						{
							if(stage.ai.isPause == false)
								MainView.snd.play(7);
							for(c = 0;c < max;c++)
							{
								Creature cr2 = list.elementAt(c);
								if(cr2.side != cr.side && cr2.lane == cr.lane && Math.abs(cr2.posInLane - cr.posInLane)<cr.range)
								{
									POS pos = stage.mobList.getPosInScreen(cr2);
									stage.es.add(0, pos.x+6, pos.y-18, -1, null);
								}
							}
						}
					}
				}
				else
				{
					// An attacker without a timer gets a 700 tick timer, paused at once if the AI
					// is paused so it does not run during pause.
					cr.timer = new Timer(700);
					if(stage.ai.isPause == true)
						cr.timer.pause();

				}
				break;
			}
		}
		
		for(i = 0;i < max;i++)
		{
			Creature cr = list.elementAt(i);
			if(cr.isCache == false)
			{
				POS pos = getPosInScreen(cr);
				
				// A true return means the creature has finished; a castTime 1 ability then casts
				// its skill at that spot, and a castTime 3 passive has its aura undone before
				// removal.
				if(cr.draw(g, pos.x, pos.y))
				{
					if(cr.ability != null)
					{
						if(cr.ability.castTime == 1)
							cr.ability.skill.castSkill(stage, cr.side, cr.lane, cr.posInLane, 0);
						else if(cr.ability.castTime == 3)		// reject passive skill
						{
					        if(cr.ability.type == 0)
					        {
					        	// The undo loops include the finishing creature itself, since it
					        	// is still in the list and matches its own lane and side.
					        	stage.lane[cr.lane].addAP[cr.side] -= cr.ability.effectValue;
								for(c = 0;c < max;c++)
								{
									Creature cr1 = list.elementAt(c);
									if(cr1 != null && cr1.lane == cr.lane && cr1.side == cr.side) 
										cr1.maxAP -= cr1.oriAP * cr.ability.effectValue / 100;
								}
					        }
					        else if(cr.ability.type == 1)
					        {
								for(c = 0;c < max;c++)
								{
									Creature cr1 = list.elementAt(c);
									if(cr1 != null && cr1.lane == cr.lane && cr1.side == cr.side) 
									{
										cr1.maxHP -= cr1.oriHP * cr.ability.effectValue / 100;
										// HP is clamped so that shrinking maxHP never leaves a
										// creature above its new maximum.
										if(cr1.HP > cr1.maxHP) cr1.HP = cr1.maxHP; 
									}
								}
					        }
					        else if(cr.ability.type == 2)
					        {
								for(c = 0;c < max;c++)
								{
									Creature cr1 = list.elementAt(c);
									if(cr1 != null && cr1.lane == cr.lane && cr1.side == 1-cr.side) 
										cr1.range = cr1.range*100 / (cr.ability.effectValue+100);
								}
					        }
					        else if(cr.ability.type == 3)
					        {
								for(c = 0;c < max;c++)
								{
									Creature cr1 = list.elementAt(c);
									if(cr1 != null && cr1.lane == cr.lane && cr1.side == 1-cr.side)
									{
										cr1.MV -= cr1.oriMV * cr.ability.effectValue / 100;
										if(cr1.state == Creature.ADVANCE){					
											cr1.timer = new Timer(cr1.MV);
											if(cr1.side == Creature.PLAYER) 
												cr1.timer.setFrame(220-cr1.posInLane);
											else 
												cr1.timer.setFrame(cr1.posInLane);
										}
									}
								}
					        }
							else if(cr.ability.type == 4)
							{
								stage.lane[cr.lane].fly--;
								// Creatures' flying count is lowered only when no flying aura is
								// left in the lane.
								if(stage.lane[cr.lane].fly <= 0)
								{
									for(c = 0;c < max;c++)
									{
										Creature cr1 = list.elementAt(c);
										if(cr1 != null && cr1.lane == cr.lane && cr1.side == cr.side && cr1.index != 4 && cr1.type == 0) 
											cr1.flying--;
									}
								}
							}							
						}
					}
					// After removal the next creature slides into index i, so i steps back to
					// draw it in this pass; max is cut so the loop stays in bounds.
					if(destroyMob(i,false))
					{
						max--;
						i--;
					}
				}
			}
		}
	}
	
	/**
	 * Orders by the key lane*16 + posInLane in ascending order; lane 1 at posInLane 3 gives 19.
	 */
	class MemberComparator implements Comparator<Creature>{
		@Override
		public int compare(Creature cr1, Creature cr2) {
			return (cr1.lane << 4) + cr1.posInLane - ((cr2.lane << 4) + cr2.posInLane);
		}
	}
}
