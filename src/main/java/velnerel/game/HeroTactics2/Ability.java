/*
 * Loads one creature ability from the shared static ability script: goOffset places the reader at
 * idx, then castTime, type, dataIndex and effectValue are read in that order, so the reads must
 * stay in sequence. The creature constructors pass through init, which keeps an optional looping
 * sprite; castTime 1 builds a Skill from type and dataIndex, and castTime 2 applies type's stat
 * change to the creature at once. The two-int constructor only reads the fields.
 */
package velnerel.game.HeroTactics2;

import velnerel.lib.LoadScript;
import velnerel.lib.MMR;
import velnerel.lib.Timer;

public class Ability {
	static LoadScript abilityScript=new LoadScript("ability");

	MMR mmr;		//마나스톤 스프라이트
	int castTime;		//0:평시 1:공격시 2:시작시 3~: dmg%공식(dmg*n/100)
	int type;			//0:mp획득,mp=dat1 1~:이펙트모션,idx=dat1 2:ap,dat1=ap,3:hp,4:이동
	int dataIndex;
	int effectValue;
	Skill skill;
	Timer timer;

	Ability(Creature cr,int idx) {
		init(cr,idx,null);
	}
	
	Ability(Creature cr,int idx,MMR cur) {
		init(cr,idx,cur);
	}
	
	Ability(int idx,int lvl) { //UI용
		abilityScript.goOffset(idx);
		castTime=abilityScript.getByte1();
		type=abilityScript.getByte1();
		dataIndex=abilityScript.getByte2();
 		effectValue=abilityScript.getByte2();
	}
	
	void init(Creature cr,int idx,MMR cur) {
		if (cur!=null) {
			mmr=cur;
			mmr.setLoop(true);		//지속적으로 애니매이션(연출)
		}
		
		abilityScript.goOffset(idx);
		castTime=abilityScript.getByte1();
		type=abilityScript.getByte1();
		dataIndex=abilityScript.getByte2();
		effectValue=abilityScript.getByte2();
		
		if (castTime==1) {
			skill=new Skill(type,dataIndex);
		}else if (castTime==2) {
			//이렉스트라스킬
			if (type==2) {
				cr.maxAP+=effectValue;
				// AP and maxAP are floored at 0, while HP and maxHP are not.
				if (cr.maxAP<0) cr.maxAP=0;		
				cr.AP+=effectValue;
				if (cr.AP<0) cr.AP=0;
			} else if (type==3) {
				cr.maxHP+=effectValue;
				cr.HP+=effectValue;
			} else if (type==7) {
				cr.flying=1;
			}
		}		
	}
}
