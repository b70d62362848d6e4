/*
 * Loads one skill from the shared "skill" script and, for effect skills, its per-level values from
 * the "magic" script. It then checks and pays the skill's stone cost, draws its icon and info
 * panel, and carries out a cast on a Stage. Both scripts are static cursors shared by every
 * instance and by the static readers, so each read seeks with goOffset before reading fields in
 * record order. After a skill is built, setMMR(side) fills in the mmr, effectValue and sides that
 * castSkill uses. A cast that succeeds usually starts the cooldown through setTimer, and drawIcon
 * shows that cooldown from the same timer.
 */
package velnerel.game.HeroTactics2;

import android.graphics.Bitmap;

import velnerel.lib.Ctrl;
import velnerel.lib.Graphics;
import velnerel.lib.LoadScript;
import velnerel.lib.MMR;
import velnerel.lib.POS;
import velnerel.lib.Sound;
import velnerel.lib.Timer;

/**
 * A skill loaded from the "skill" script record at its index. Fields are read in a fixed order, so
 * getStone, getName and getInfoImage must skip the same fields in the same order.
 */
public class Skill
{
	/**
	 * -1 when the constructor got a negative index, otherwise the low 8 bits of it. It is the
	 * record offset and the key for the special cases in castSkill.
	 */
	int index;
	/**
	 * Cooldown length passed to the Timer that setTimer creates.
	 */
	int castingDelay;
	/**
	 * Null until the first cast that reaches setTimer; later casts reset it instead of replacing
	 * it.
	 */
	Timer timer;
	/**
	 * Picks the branch in castSkill; drawInfo reads values below 2 as creature stats and values
	 * 2..8 as magic values.
	 */
	int type;
	Bitmap icon;
	/**
	 * Creature index for types 0 and 1 and magic record index for type 2 and for the effect
	 * values. Types 3 and 7 pass it straight as the first argument of es.add.
	 */
	int dataIndex;
	String text;
	/**
	 * Clamped to 0..4, so it also picks one of five per-level values in a magic record.
	 */
	int level;
	byte[] stone = new byte[5];
	String name;
	MMR mmr;
	/**
	 * Set only by setMMR, and only for types 3, 6 and 7; other types keep whatever it held before.
	 */
	int effectValue;
	/**
	 * Set by setMMR; enemy random targeting and stone gain read it instead of the side passed to
	 * castSkill.
	 */
	int ownerSide;
	int targetSide;
	/**
	 * One cursor shared by all skills and the static readers, so every reader calls goOffset
	 * before reading.
	 */
	static LoadScript skillScript;
	
	
	Skill(int skillIndex, int Level)
	{
		if(skillIndex < 0)
			index = -1;
		else
		{
			if(skillScript == null)
				skillScript = new LoadScript("skill");
				
			// The mask keeps the offset in 0..255, e.g. 260 becomes 4.
			index = (skillIndex & 0xFF);
			
			// Out-of-range levels are clamped rather than rejected, e.g. 7 becomes 4 and -2
			// becomes 0.
			if(Level < 0)
				Level = 0;
			else
			if(Level > 4)
				Level = 4;
				
			level = Level;
			
			skillScript.goOffset(index);
			
			name = skillScript.getVString();
			
			// The first byte names the icon file. The second byte is the info image number that
			// getInfoImage reads.
			int iconIndex = skillScript.getByte1();
			skillScript.getByte1();
			
			// The mask keeps the delay in 0..65535 even if the read value is negative.
			castingDelay = skillScript.getByte2() & 0xffff;
			type = skillScript.getByte1();
			
			
			icon = Graphics.loadImg("img/skill/" + iconIndex + ".png");
	
			// stone[0..3] are the costs in each stone kind. stone[4] is a velnerel cost that,
			// when positive, replaces them.
			stone[0] = skillScript.getByte1();
			stone[1] = skillScript.getByte1();
			stone[2] = skillScript.getByte1();
			stone[3] = skillScript.getByte1();
			stone[4] = skillScript.getByte1();

			// Read after the five cost bytes and before the text, matching the skip counts in
			// getStone.
			dataIndex = skillScript.getByte1();
			text = skillScript.getVString();

			// The stone icons are shared by all skills and load once. Slot 5 holds the velnerel
			// icon, and slots 1..4 match stone[0..3] in drawIcon.
			if(imgStone == null)
			{
				imgStone = new Bitmap[6];
				for(int k = 0; k < 6; k++)
				{
					if(k == 5)
						imgStone[k] = Graphics.loadImg("img/ui/ui14.png"); 
					else
						imgStone[k] = Graphics.loadImg("img/ui/ui" + k + ".png");
				}
			}
		}
	}
	
	/**
	 * Readies the skill for the side that casts it: its motion, the side its drag picks units from,
	 * and, for the types that apply one, the value of its magic record at its level.
	 */
	void setMMR(int side)
	{
		// Clears any motion from an earlier side, so only the summon types end up with a non-null
		// mmr.
		mmr = null;
		ownerSide = side;
		// Assumes two sides numbered 0 and 1: side 0 targets 1, and side 1 targets 0.
		targetSide = 1 - side;
		if(type == 3 || type == 6 || type == 7)
			effectValue = getMagicValue(dataIndex, level);
		
		switch(type)
		{
		case 0:
			// 소환: 아군 출격 
		case 1:
			// 소환: 직접 출격
			mmr = Creature.getCreatureMMR(dataIndex);
			break;
		}
	}
	
	/**
	 * When stone[4] is positive, only the velnerel total is checked and has is ignored. Otherwise
	 * has needs at least 4 entries.
	 */
	boolean available(int[] has)
	{
		// Any zero or negative stone[4] means per-kind costs, e.g. costs {2,0,1,0} against has
		// {3,5,0,9} fail at kind 2.
		if(stone[4] <= 0)
		{
			for(int e = 0; e < 4; e++)
			{
				if(has[e] < stone[e])
					return false;
			}
		}
		else
		{
			// The balance is read from Ctrl.m, while spendStone deducts through
			// MainView.addVelnerel.
			if(Ctrl.m.getVelnerel() < stone[4])
				return false;
		}
		return true;
	}

	static String getName(int idx)
	{
		if(skillScript == null)
			skillScript = new LoadScript("skill");
		// Seeks before reading because the shared cursor may sit anywhere after another reader.
		skillScript.goOffset(idx);
		return skillScript.getVString();
	}
	
	/**
	 * Shared cursor for "magic" records laid out as a 2-byte effect index, a 1-byte magic type,
	 * then one 2-byte value per level.
	 */
	static LoadScript magicScript;
	
	static int getMagicMMRIndex(int idx)
	{	
		if(magicScript == null)
			magicScript = new LoadScript("magic");
			
		magicScript.goOffset(idx);

		int x = magicScript.getByte2();
		// Values over 99 are split into a hundreds part in the upper 16 bits and the remainder in
		// the low bits, e.g. 305 becomes (3 << 16) + 5 = 196613.
		if(x > 99)	x = ((x / 100) << 16) + (x % 100);
		
		return x;
	}

	static int getMagicType(int idx)
	{	
		if(magicScript == null)
			magicScript= new LoadScript("magic");
			
		magicScript.goOffset(idx);
		// Skips the 2-byte effect index to reach the type byte.
		magicScript.getByte2();
		return magicScript.getByte1();
	}
	
	static int getMagicValue(int idx, int Level)
	{
		if(magicScript == null)
			magicScript = new LoadScript("magic");
			
		magicScript.goOffset(idx);
		magicScript.getByte2();
		magicScript.getByte1();
		
		// Skips one value per lower level, e.g. Level 2 skips two and returns the third. Level is
		// not clamped here.
		for(int k = 0; k < Level; k++) magicScript.getByte2();

		return magicScript.getByte2();
	}

	
	
	static byte[] getStone(int idx)
	{
		// A fresh array, so the instance's own stone costs are never touched.
		byte[] stone = new byte[5];
		
		if(skillScript == null)
				skillScript = new LoadScript("skill");
		
		skillScript.goOffset(idx);
			
		// Skips the name, icon byte, info byte, delay and type in constructor order to land on the
		// five cost bytes.
		skillScript.getVString();
		
		skillScript.getByte1();
		skillScript.getByte1();
		
		skillScript.getByte2();
		skillScript.getByte1();

		for(int e = 0; e < 5; e++)
			stone[e] = skillScript.getByte1();
		

		return stone;
	}
	
	
	void removeMMR()
	{
		// Summon casts pass mmr to addMob, so they get null until setMMR runs again.
		mmr = null;

	}

	static int getInfoImage(int idx)
	{
		if(skillScript == null)
				skillScript = new LoadScript("skill");

		skillScript.goOffset(idx);
			
		skillScript.getVString();
		skillScript.getByte1();
		// The second byte after the name, which the constructor skips.
		return skillScript.getByte1();
	}

	void drawInfo(Graphics g, int x, int y, boolean isdrawLevelUp)
	{
		// The decoded stats and info image are cached per skill index and level in static fields,
		// so two skills with the same index and level share one cache.
		if(sDrawIndex != index * 5 + level)
		{
			// Loads shared art once: star0..2 into slots 1..3 and a0..a8 into slots 4..12.
			if(imgInfo[1] == null)
			{
				for(int i = 0; i < 9; i++) imgInfo[i + 4] = Graphics.loadImg("img/skill/info/a" + i + ".png");
				for(int i = 0; i < 3; i++) imgInfo[i + 1] = Graphics.loadImg("img/skill/info/star" + i + ".png");
			}
			
			// Only slot 0 depends on the skill, so it is reloaded on each cache miss.
			imgInfo[0] = Graphics.loadImg("img/skill/info/" + getInfoImage(index) + ".png");
			
			for(int i = 0; i < 5; i++) sStat[i] = 0;

			// Creature skills show HP and AP, plus one stat from an always-on ability in slot 2, 3
			// or 4.
			if(type < 2)
			{
				sStat[0] = Creature.getCreatureHP(dataIndex, level);	// 체력
				sStat[1] = Creature.getCreatureAP(dataIndex, level);	// 공격
				
				int a = Creature.getCreatureAbility(dataIndex, level);
				if(a > 0)
				{
					// The ability number is stored one higher, so 0 means none.
					Ability ab = new Ability(a - 1, level);
					if(ab != null)
					if(ab.castTime == 3)	// 항상 발동
					{
						switch(ab.type)
						{
						case 0:
							sStat[2] = ab.effectValue;
							break;
						case 1:
							sStat[3] = ab.effectValue;
							break;
							
						case 2: 
						case 3: 
							// Negated so that a negative effect value becomes a positive number,
							// which the draw loop shows because it skips values not above zero.
							sStat[4] = -ab.effectValue;
							break;
						}
					}
				}
			}
			else
			if(type < 9)
			{
				// A negative value is shown by its size in slot 4, e.g. -30 gives sStat[4] = 30;
				// any other value goes to slot 3.
				int a = getMagicValue(dataIndex, level);
				
				if(a < 0)
				{
					sStat[4] = -a;
				}
				else
				{
					sStat[3] = a;
				}
			}
			
			// The key is unique per index and level because level is 0..4, e.g. index 3 at level 2
			// gives 17.
			sDrawIndex = index * 5 + level;	
		}
		
		g.drawImage(imgInfo[0], x + 24, y + 49);

		g.setColor(0xffffffff);
		Graphics.setFontSize(24);
		g.drawString(name, x + 20, y + 14);
		
		Graphics.setFontSize(20);
		// Draws level + 1 stars on an arc whose angle runs from -0.8 to 0.8 radians; s = 2 sits at
		// angle 0, at (x + 60, y + 127).
		for(int s = 0; s < level + 1; s++)
		{
			g.drawImage(
				imgInfo[3],
				(int)(x + 60 + (Math.sin(s * 0.4 - 0.8) * 62)), 
				(int)(y + 72 +(Math.cos(s * 0.4 - 0.8) * 55))
					);
			
			// In level-up mode the newest star is drawn again with a red tint.
			if(isdrawLevelUp && s == level)
				g.drawImageColor(
					imgInfo[3],
					(int)(x + 60 + (Math.sin(s * 0.4 - 0.8) * 62)), 
					(int)(y + 72 +(Math.cos(s * 0.4 - 0.8) * 55)),
					0x88FF0000
				);
		}

		String[] lines =Graphics.getMultiString(text,260);
		for(int i0 = 0; i0 < lines.length; i0++) 
			g.drawString(lines[i0], x + 30, y + 168 + i0 * 28);
		
		// The first shown stat sits at offset 0 and every later one at 108, because idx is set
		// rather than added to.
		int idx = 0;
		if(isdrawLevelUp)	g.setColor(0xFF5555);	// 스텟 변화량 차이 표시
		for(int i = 0; i < 5; i++)
		{
			if(sStat[i] > 0)
			{
				g.drawImage(imgInfo[i + 4], x + 104 + idx, y + 57);
				g.drawString("" + sStat[i], x + 152 + idx, y + 67);
				idx = 108;
			}
		}
		g.setColor(0xffffffff);
			
		// v counts drawn costs so they pack left at 60-pixel steps; the velnerel cost is not drawn
		// here.
		int v = 0;
		for(int i = 0; i < 4; i++)
		{
			if(stone[i] > 0)
			{
				g.drawImage(imgInfo[i+9], (v * 60) + x + 143, y + 100);
				g.drawString("" + stone[i], (v * 60) + x + 176, y + 110);
				v++;
			}
		}
	}

	void drawIcon(Graphics g, int x, int y, int[] has)
	{
		// With a null has the icon is drawn plain. An unaffordable skill is drawn at alpha 70.
		if(has != null)
		{
			if(available(has))
			{
				// Same running-cooldown test as castSkill. The dim icon is overdrawn by a full
				// icon clipped to a height that grows with elapsed time, e.g. delay 300 and
				// elapsed 150 give 34 of 68 pixels.
				if(timer != null && timer.getFrame() == 0)
				{
					g.drawImageAlpha(icon, x, y, 70);
					
					g.saveClip();
					
					g.setClip(x, y, 100,
						68 * timer.getElapsed() / timer.getDelay()
					);
					g.drawImage(icon, x, y);
					
					g.restoreClip();
				}
				else
					g.drawImage(icon, x, y);
			}
			else
			{
				g.drawImageAlpha(icon, x, y, 70);
			}
		}
		else
		{
			g.drawImage(icon, x, y);
		}
		
		int v = 0;
		// Any nonzero stone[4] shows only the velnerel icon and amount.
		if(stone[4] == 0)
		{
			for(int i = 0; i < 4; i++)
			{
				if(stone[i] > 0)
				{
					// Each cost takes a 26-pixel step; imgStone[i + 1] is the icon for kind i.
					g.drawImage(imgStone[i+1], (v * 26) + x, y + 42);
					MainView.number[0].drawNumber(g, stone[i], v * 26 + x + 7, y + 45);
					v++;
				}
			}
		}
		else
		{
			g.drawImage(imgStone[5], x, y + 42);
			MainView.number[0].drawNumber(g, stone[4], x + 26, y + 50);
		}
	}
	
	
	void spendStone(int[] has)
	{
		// Deducts the same cost that available checks but tests no balance itself, so call
		// available first or has entries can drop below zero.
		if(stone[4] > 0)
			MainView.addVelnerel(-stone[4]);
		else
			for(int i = 0; i < 4; i++)
				has[i] -= stone[i];
	}

	void setTimer()
	{
		// Reuses the existing timer so drawIcon keeps reading the same object.
		if(timer == null)
			timer = new Timer(this.castingDelay);
		else
			timer.reset();
	}
	
	/**
	 * This returns false while the cooldown runs or when the target is invalid. A summon returns
	 * true and starts the cooldown even when addMob adds nothing, and some effect casts return true
	 * without starting it when no effect was added.
	 */
	boolean castSkill(Stage stage, int side, int laneIndex, int offset, int mobIndex)
	{
		// A frame of 0 is taken as a running cooldown, the same test drawIcon uses.
		if(timer != null && timer.getFrame() == 0)
			return false;

		switch(type)
		{
		case 0:
			// 소환: 아군 출격 
		
			if(laneIndex < 0 || laneIndex >= stage.laneNum)
				return false;
					
			Creature cr = stage.mobList.addMob(mmr, dataIndex, laneIndex, side, level);
			if(cr != null)
			{
				POS p = stage.mobList.getPosInScreen(cr);
				stage.es.add(2, p.x, p.y, -1, null);
			}

			setTimer();
			
			// Only player summons are counted, and the achievement call happens when the count
			// equals 300.
			if(side == Creature.PLAYER)
				stage.castMobNum++;
			
			if(stage.castMobNum == 300)
				MainView.cAchieve.achievement(9);
			
			return true;
			
		case 1:
			// 소환: 직접 출격
			if(laneIndex < 0 || offset < 0)
				return false;
				
			// offset is a position in the lane below 220. The player may place only at 120 or more
			// and the enemy only at 100 or less, while index 47 may place anywhere.
			if(offset >= 220)
				return false;
			
			if(index != 47)
			{
				if(side == Creature.PLAYER)
				{
					if(offset < 120) return false;
				}
				else
				{
					if(offset > 100) return false;
				}
			}
						
			// Snaps to the centre of a 20-wide cell, e.g. offset 135 gives 130.
			int pos = (offset / 20) * 20 + 10;

			// 이미 자리 차지 중인 몬스터가 있으면 소환 실패

			for(int i = 0; i < stage.mobList.getMobNum(); i++)
			{
				Creature c = stage.mobList.getMob(i);
				// Creatures whose type is 0 never block a cell.
				if(c != null && c.type != 0)
				if(c.posInLane == pos && c.lane == laneIndex)
				{
					return false;
				}
			}
			
			cr = stage.mobList.addMob(mmr, dataIndex, laneIndex, side, level);
			
			if(cr != null)
			{
				cr.posInLane = pos;

				POS  p = stage.mobList.getPosInScreen(cr);
				stage.es.add(2, p.x, p.y, -1, null);


				// Index 47 summons get side 2 rather than the caster's side.
				if(index == 47) cr.side = 2;	// 주의: 노예 상인
		
			}
			setTimer();
			return true;
			
		case 2:
			// 몬스터 대상 
			if(laneIndex < 0 || laneIndex >= stage.laneNum)
				return false;
						
			// Magic types 4, 5 and 3 act on the whole lane; the others need a creature found in
			// it.
			int magicType = getMagicType(dataIndex);
			if(magicType == 4)
			{
				if(laneIndex >= 0 && laneIndex < stage.laneNum)
				{
					Effect ef = stage.es.add(getMagicMMRIndex(dataIndex), stage.lane[laneIndex].pos.x - 150, stage.lane[laneIndex].pos.y + 100, getMagicValue(dataIndex, level), mmr);
					ef.target = side - 1;
				}
				else return false;

				setTimer();
				return true;
			}
			else
			if(magicType == 5)
			{
				if(laneIndex >= 0 && laneIndex < stage.laneNum)
				{
					Effect ef = stage.es.add(getMagicMMRIndex(dataIndex), stage.lane[laneIndex].pos.x - 150, stage.lane[laneIndex].pos.y + 100, getMagicValue(dataIndex, level), mmr);
					ef.target = side;
				}
				else return false;

				setTimer();
				return true;
			}
			else
			if(magicType == 3)
			{
				if(laneIndex >= 0 && laneIndex < stage.laneNum)
				{
					Effect ef = stage.es.add(getMagicMMRIndex(dataIndex), stage.lane[laneIndex].pos.x, stage.lane[laneIndex].pos.y, getMagicValue(dataIndex, level), mmr);
					ef.target = laneIndex;
				}
				else return false;

				setTimer();
				return true;
			}
			
			
			int mobId = -1;
			// Type 0 takes the first opposing creature in the lane; types 1 and 2 take the
			// caster's own side, with the flag set to true.
			if(magicType == 0) 
				mobId = stage.mobList.checkFirstMob(laneIndex, 1 - side, false);
			else
			if(magicType == 1 || magicType == 2)	// 1 or 2
				mobId = stage.mobList.checkFirstMob(laneIndex, side, true);

			if(mobId >= 0)
			{
				Creature c = stage.mobList.getMobID(mobId);
				
				if(magicType == 2)	// 버프
				{
					// One buff per creature; a buffed creature is also refused by the debuff case.
					if(c.buff != null)
						return false;
					
					cr = c;
					
					stage.mobList.getPosInScreen(cr);
					
					// The buff halves HP and adds the magic value to maxAP and takes it off MV (ms per
					// step), so the creature also moves faster. The move timer is rebuilt so the
					// creature keeps its place in the lane.
					c.HP /= 2;
					c.maxAP += getMagicValue(dataIndex, level);
					
					c.MV -= getMagicValue(dataIndex, level);
					
					if(c.state == Creature.ADVANCE)
					{
						c.timer = new Timer(c.MV);
						if(side == Creature.PLAYER)
						{
							// The frame is set from how far the creature has come, e.g. a player
							// creature at 130 gets frame 90 and an enemy creature gets 130.
							c.timer.setFrame(220 - c.posInLane);
						}
						else
							c.timer.setFrame(c.posInLane);
					}
					
					c.buff = new MMR("eff/6");
					c.buff.setLoop(true);
					
					setTimer();
					return true;
				}
				else
				{				
					POS p = stage.mobList.getPosInScreen(c);
					
					Effect ef = stage.es.add(getMagicMMRIndex(dataIndex), p.x, p.y, getMagicValue(dataIndex, level), mmr);
				
					if(ef != null)
					{
						// Stored as the ID plus one, the same one-based form that mobIndex uses in
						// case 3.
						ef.target = c.ID + 1;
						setTimer();
					}
				}
				return true;
			}
		
			return false;
		case 3:
			// 공격

			if(mobIndex < 0)
			{
				// Negative mobIndex aims at a hero: -1 at enemyPos and any other negative at
				// playerPos, and the effect keeps that value as its target.
				if(mobIndex == -1)
				{
					Effect ef = stage.es.add(dataIndex, stage.enemyPos.x, stage.enemyPos.y, effectValue, null);
					
					if(ef != null)
					{
						ef.target = mobIndex;
						setTimer();
					}
					
				}
				else
				{
					Effect ef = stage.es.add(dataIndex, stage.playerPos.x, stage.playerPos.y, effectValue, null);
				
					if(ef != null)
					{
						ef.target = mobIndex;
						setTimer();
					}
				}
				return true;
			}
			else
			if(mobIndex > 0 || (side == Creature.ENEMY && mobIndex == 0))	// 0: 랜덤
			{
				if(side == Creature.ENEMY)
				{
					// For the enemy, up to laneNum random lanes are tried. A negative "none"
					// result becomes 0 or less after adding one, and the loop goes on.
					stage.initRandLane();
					mobIndex = 0;
					for(int i = 0; i < stage.laneNum; i++)
					{
						mobIndex = stage.mobList.checkFirstMob(stage.getRandLane(), 1 - this.ownerSide, true) + 1;
						if(mobIndex > 0)	break;
						
					}
				}
				
				Creature c = stage.mobList.getMobID(mobIndex - 1);
				// A null creature, e.g. when no lane held one, falls through to false.
				if(c != null)
				{
					POS p = stage.mobList.getPosInScreen(c);
					Effect ef = stage.es.add(dataIndex, p.x, p.y, effectValue, mmr);
					if(ef != null)
					{
						ef.target = mobIndex;
						if(index == 30) // 지형 지물 사용
						{
							if(side == Creature.ENEMY)
								ef = stage.es.add(5, stage.enemyPos.x, stage.enemyPos.y, -effectValue, null);
							else
								ef = stage.es.add(5, stage.playerPos.x, stage.playerPos.y, -effectValue, null);
							
							// -side - 1 gives -1 for side 0 and -2 for side 1.
							if(ef != null)	ef.target = -side - 1;	
						}
					
						setTimer();
					}
					return true;
				}
			}
			return false;
			
		case 4:
			// 디버프
			if(mobIndex > 0|| side == Creature.ENEMY)	// 0: 랜덤
			{
				if(side == Creature.ENEMY)
				{
					stage.initRandLane();
					mobIndex = 0;
					for(int i = 0; i < stage.laneNum; i++)
					{
						mobIndex = stage.mobList.checkFirstMob(stage.getRandLane(), 1 - this.ownerSide, true) + 1;
						if(mobIndex > 0)	break;
						
					}
				}
				
				Creature c = stage.mobList.getMobID(mobIndex - 1);
				if(c != null)
				{
					// Refuses a buffed creature or one whose ability type is 5; otherwise it only
					// starts the cooldown and reports success.
					if(c.buff != null)
						return false;
																	
					if(c.ability != null && c.ability.type == 5)
						return false;
					
					setTimer();
	
					return true;
				}
			}
			return false;
		
		case 5:
			// 플레이어 대상 	
		case 6:
			// 플레이어 대상
			if(laneIndex >= 0 && laneIndex < stage.laneNum)
			{
				if(index == 25 || index == 37 )	//< 적 소환  
				{
					// Places the effect midway between the heroes and then shifts it, e.g. player
					// x 100 and enemy x 700 give x 480.
					Effect ef = stage.es.add(
					
						getMagicMMRIndex(dataIndex), 
						stage.playerPos.x + ((stage.enemyPos.x - stage.playerPos.x) >> 1) + 80,
						stage.playerPos.y + ((stage.enemyPos.y - stage.playerPos.y) >> 1) + 20 , 
						getMagicValue(dataIndex, level), mmr);
					
					ef.target = side;
				}
				else
				if(index == 31 || index == 32 || index == 33 || index == 39 || index == 40 || index == 41
					|| index == 43|| index == 44|| index == 45|| index == 46
					)	// 스톤 획득 
				{
					Sound.play(6);
					stage.playerStone[effectValue] += ownerSide;
					// The marker's x follows the stone kind, e.g. kind 2 gives 87.
					stage.es.add(65545, effectValue * 37 + 13, 15, -1, null);
				}
				else
				{
					Effect ef = stage.es.add(getMagicMMRIndex(dataIndex), stage.lane[laneIndex].pos.x - 80, stage.lane[laneIndex].pos.y + 50, getMagicValue(dataIndex, level), mmr);
					// Packs the side into the upper 16 bits and the lane into the low bits, e.g.
					// side 1 and lane 2 give 65538.
					ef.target = (side << 16) + laneIndex;
				}
				
				setTimer();
				return true;
			}
			// An invalid lane falls out of the switch to the final false.
			break;
		
		case 7:
			// 몬스터 대상 
			if(laneIndex >= 0 && offset >= 0)
			{
				int lanePos = (offset / 20) * 20 + 10;
				POS p = stage.getPosInScreen(laneIndex, lanePos);
				
				Effect ef = stage.es.add(dataIndex, p.x + 18, p.y, effectValue, mmr);
				
				if(ef != null)
				{
					// Packs the lane above 8 bits and the cell number below, e.g. lane 2 and
					// offset 135 give lanePos 130, cell 6 and target 518.
					ef.target = (laneIndex << 8) + (lanePos / 20);
					setTimer();
				}
				return true;
			}
			else
				return false;
		}
		
		// Reached by type values outside 0..7 and by case 5/6 with a bad lane.
		return false;
	}
	
	static Bitmap[] imgStone = null;
	
	/**
	 * Slot 0 holds the skill's info image, 1..3 the stars, 4..8 the stat icons and 9..12 the
	 * stone-cost icons.
	 */
	static Bitmap[] imgInfo = new Bitmap[13];
	/**
	 * -1 forces a decode on the first draw, since any valid skill gives a key of 0 or more.
	 */
	static int sDrawIndex = -1;
	/**
	 * Slot 0 is HP and slot 1 is AP; slots 2..4 come from the ability or magic value.
	 */
	static int[] sStat = new int[5];
}
