/*
 * Lets the player build a deck for the selected stage. setSkill builds two scroll lists, owned
 * skills in a four-column grid and enemy skills in one row. Each draw polls these lists, the deck
 * (m.mySkill) and the attack button: selecting an owned skill moves it into the deck, selecting a
 * deck slot returns it unless required. availSkill parallels skill, marking entries still outside
 * the deck. A tutorial EventScript, when present, takes every touch.
 */
package velnerel.game.HeroTactics2;

import android.graphics.Bitmap;

import velnerel.lib.CtrlButton;
import velnerel.lib.CtrlScrollList;
import velnerel.lib.Graphics;
import velnerel.lib.MMR;
import velnerel.lib.Scene;

public class SceneSKILLDECK extends Scene{
	
	String name;
	CtrlScrollList skillList;
	Skill[] skill;
	boolean[] availSkill;
	
	CtrlScrollList eSkillList;
	Skill[] enemySkill;
	
	Bitmap imgBg;
	Bitmap[] imgLane=new Bitmap[3];
	Bitmap[] imgUI=new Bitmap[7];
	CtrlButton button;
	EventScript script;
	
	Skill infoSkill;
	
	int skillNum;
	int[] mana=new int[4];
	int laneNum;
	int[] lane;
	int selType;
	
	boolean isSkillInfo;
	
		
	SceneSKILLDECK(){
		m.drawLoadImage();
		m.setXbutton(true);
		imgBg=Graphics.loadImg("img/ui/0.png");
		m.drawLoadImage();
		for(int i=0;i<7;i++){
			imgUI[i]=Graphics.loadImg("img/ui/b"+i+".png");
		}
		
		int[] laneType = Stage.getStageLane( m.selStage );
			
		name=Stage.getStageName(m.selStage); 
		laneNum=3;
		// Reads at most three lane types and stops at the first negative one, so types {2,5,-1}
		// give laneNum 2.
		for(int i=0;i<3;i++){
			if(laneType[i]<0) {
				imgLane[i]=null;
				laneNum=i;
				break;
			}				
			imgLane[i]=Graphics.loadImg("img/tile/"+laneType[i]+".png");
		}
		
		enemySkill = Stage.getStageSkill( m.selStage );
		setSkill(0);
		m.drawLoadImage();	
		m.mySkill.setRect(0, 0, 90, MainView.H);
		
		m.drawLoadImage();
	
		isSkillInfo=false;
		
		for(int i=0;i<4;i++)
			m.reqSkill[i]=-1;
		
		if(m.selLevel==0&&m.selStage==0){ //튜토리얼!
			script=new EventScript( m, m.selStage );
			if(script.ls.length<0)
			script=null;
		}	
		m.drawLoadImage();
		
		// mana[3] keeps 1000 because draw only resets the first three entries.
		mana[3]=1000;
		m.drawLoadImage();
		
		button=new CtrlButton(674, 335, 
				"img/ui/1.png", "img/ui/2.png", 112, 112, 0);
		m.control.addCtrl(button);
		skillList.isFocus=true;
		eSkillList.isFocus=false;
		
		m.drawLoadImage();
	}
	
	/**
	 * Collects each owned skill whose index is below 60, with level haveSkill minus one, then
	 * rebuilds both scroll lists. skill is sized by getUserSkillNum and draw skips entries left
	 * null; idx only sets selType.
	 */
	void setSkill(int idx){
		if(skill!=null) skill=null;
		skillNum=m.getUserSkillNum();
		skill=new Skill[skillNum];
		availSkill=new boolean[skillNum];
		int no=0;
		for(int j=0;j<4;j++){
			for(int i=0;i<m.haveSkill[j].length;i++){
				if(m.haveSkill[j][i]!=0){
					if(m.skillIdx[j][i]<60){
						availSkill[no]=true;
						skill[no++]=new Skill(m.skillIdx[j][i], m.haveSkill[j][i]-1);
					}
				}
			}
		}
		
		int slotNum=skillNum;
		m.control.removeCtrl(skillList);
		// At least 16 slots, four per row, 66 px high: 18 skills give 17/4+1 = 5 rows and height
		// 330, of which 264 px (four rows) show at once.
		if(slotNum<16) slotNum=16;
		skillList=new CtrlScrollList(2, 115,23, 336, (((slotNum-1)/4)+1)*66, 4, ((slotNum-1)/4)+1, def.V);
		for(int i=0;i<skillList.getButtonNumber();i++){
			CtrlButton cb=skillList.getButton(i);
			cb.rt.w=84;
			cb.rt.h=66;
		}
		skillList.cursor=new MMR("csr/0");
		skillList.cursor.setLoop(true);
		skillList.setDrawRect(skillList.rt.x, skillList.rt.y, skillList.rt.w, 264);
		skillList.alignButton();

		skillList.setScrollPos(skillList.rt.x+366, skillList.rt.y+11, 240);
		m.control.addCtrl(skillList);
		
			
		slotNum=enemySkill.length;
		// At least four 84 px slots; the visible width 336 holds exactly four.
		if(slotNum<4) slotNum=4;
		eSkillList=new CtrlScrollList(0, 285,361, slotNum*84, 66, slotNum, 1, def.H);
		for(int i=0;i<eSkillList.getButtonNumber();i++){
			CtrlButton cb=eSkillList.getButton(i);
			cb.rt.w=84;
			cb.rt.h=66;
		}
		eSkillList.cursor=new MMR("csr/0");
		eSkillList.cursor.setLoop(true);
		eSkillList.setDrawRect(285, 361, 336, 66);
		eSkillList.alignButton();

		eSkillList.setScrollPos(287, eSkillList.rt.y+eSkillList.rt.h+15, 347);
		m.control.addCtrl(eSkillList);
				
		infoSkill=skill[0];		
		this.selType=idx;
	}
	
	public void draw(Graphics g, int tickTime) {
		if(script!=null){
			if(script.control()) {
				script=null;
				if(m.idxSkilldeckScript==m.selStage)
					m.idxSkilldeckScript=-1;
			}
			
		}
		
		// mana is rebuilt each frame: entries below 200 are zeroed, then set to 100 when a deck
		// skill index maps to them, so removing skill 12 drops mana[1] to 0 on the next draw.
		// available and drawIcon receive this array.
		for(int i=0;i<3;i++){
			if(this.mana[i] < 200) mana[i]=0;
		}
		
		m.mySkill.isFocus=false;
		
		for(int i=0;i<7;i++){
			if(m.mySkill.skill[i] == null) continue;
			switch( m.mySkill.skill[i].index ){
				case 11:
				case 31:
					if( mana[0] == 0 ) mana[0] = 100;
				break;
				case 12:
				case 32:
					if( mana[1] == 0 ) mana[1] = 100;
				break;
				case 13:
				case 33:
					if( mana[2] == 0 ) mana[2] = 100;
				break;
			}
		}
		
		switch(skillList.getEvent()){
		case -1:
			break;
		case def.SELECT:
			m.mySkill.isFocus=false;
			eSkillList.isFocus=false;
		
			// A selection past the list entries is clamped back and ignored for this event.
			if(skillList.select>=skill.length){
				skillList.select=skill.length-1;
				break;
			}
			infoSkill=skill[skillList.select];		
			if(availSkill[skillList.select]==true){
				// A skill outside the deck goes in only if available accepts the current mana; a
				// negative putSkill result leaves it available.
				if(skill[skillList.select].available(mana)){
					if(m.mySkill.putSkill(skill[skillList.select])>=0)
						availSkill[skillList.select]=false;
				}else m.popup(4);
			}
			break;
		case def.MOVECURSOR:
			if(skillList.select<skill.length){
				infoSkill=skill[skillList.select];
				m.mySkill.isFocus=false;
				eSkillList.isFocus=false;
				
			}else{
				skillList.select = skill.length - 1;
				infoSkill=skill[skillList.select];
				
				m.mySkill.isFocus=false;
				eSkillList.isFocus=false;
			}
			break;
		}
		
		switch(eSkillList.getEvent()){
		case -1:
			break;
		case def.SELECT:
		case def.MOVECURSOR:
			if(eSkillList.select<enemySkill.length){
				infoSkill=enemySkill[eSkillList.select];
				m.mySkill.isFocus=false;
				skillList.isFocus=false;
			}else{
				eSkillList.select = enemySkill.length-1;
				infoSkill=enemySkill[eSkillList.select];
				m.mySkill.isFocus=false;
				skillList.isFocus=false;
			}
			
			break;
		}
		if(m.mySkill.getEvent()==def.SELECT){
			m.mySkill.isFocus=false;
			if(script==null)
			if(m.mySkill.skill[m.mySkill.select]!=null){
				infoSkill=m.mySkill.skill[m.mySkill.select];
				skillList.isFocus=true;
				
				// required skills cannot be removed from the deck
				boolean isRequired=false;
				for(int i=0;i<4;i++){
					if(m.reqSkill[i]==m.mySkill.skill[m.mySkill.select].index){
						isRequired=true;
					}
				}
				
				if(!isRequired){
					for(int i=0;i<skillNum;i++){
						// Compared by reference, so the list entry is found only if the deck slot
						// holds that same object.
						if(skill[i]==m.mySkill.skill[m.mySkill.select])
							availSkill[i]=true;
							
					}
					m.mySkill.skill[m.mySkill.select]=null;
				}
			}
		}
		
		
		g.drawImage(imgBg, 0, 0);
		for(int i=0;i<3;i++){
			// Each missing lane shifts the diagonal row by 16,8 px, e.g. laneNum 2 starts at
			// 136,350.
			if(imgLane[i]!=null)
				g.drawImage(imgLane[i], 120+(i*32)+(3-laneNum)*16 , 342+(i*18)+(3-laneNum)*8);
		}
		g.setColor(0xFFFFFF);
		g.drawString(name, 286, 330);
		g.setClip(skillList.getDrawRect());
		
		// Deck entries draw with an all-zero array, enemy icons with 100 in each slot.
		int[] has=new int[4];
		for(int i=0;i<this.skillNum;i++){
			CtrlButton cb=skillList.getButton(i);
			if(skill[i]!=null)
				if(availSkill[i])skill[i].drawIcon(g, cb.rt.x, cb.rt.y, mana);
				else skill[i].drawIcon(g, cb.rt.x, cb.rt.y, has);
		}
		g.setClip(eSkillList.getDrawRect());
		for(int i=0;i<4;i++)
			has[i]=100;
		for(int i=0;i<enemySkill.length;i++) {
			CtrlButton cb=eSkillList.getButton(i);
			if(enemySkill[i]!=null) 
				enemySkill[i].drawIcon(g, cb.rt.x, cb.rt.y, has);
		}
			
		g.resetClip();
		m.mySkill.draw(g, null);
		
		
		if(infoSkill!=null){
			infoSkill.drawInfo(g, 494, 0, false);
		}
		
		if(script!=null)
			script.draw(g);
		
		//공격하기 버튼
		if(button.getEvent()==def.RELEASE){
			// Battle starts only with a non-empty deck holding a type 0 skill; otherwise popup 3
			// or 49 appears.
			boolean isDeckEmpty=true;
			boolean hasMonster=false;
			for(int i=0;i<7;i++){
				if(m.mySkill.skill[i]!=null){
					isDeckEmpty=false;
					if(m.mySkill.skill[i].type==0) hasMonster=true;
				}
			}
			if(isDeckEmpty) m.popup(3);
			else{
				if(hasMonster){
					m.nextScene(BATTLE);
				}
				else
					m.popup(49);
			}
			
				
		}		
	}
	
	public void key(int event, int keycode) {
		
	}

	public void point(int event, int x, int y) {
		if(script!=null){
			script.point();
			return;
		}
		switch(event){
		case def.PRESS:
			if(infoSkill!=null) break;
			if(y>=skillList.getDrawRect().y+skillList.getDrawRect().h+5 && y<skillList.getDrawRect().y+skillList.getDrawRect().h+86){
				if(x>=skillList.getDrawRect().x+1 && x<skillList.getDrawRect().x+150) isSkillInfo=!isSkillInfo;
				else if(x>skillList.getDrawRect().x+210){
					// Checks each required skill in turn; the first absent from the deck has its
					// name put in popupVal for popup 8, and the break ends the check there.
					for(int j=0;j<4;j++){
						if(m.reqSkill[j]<0) continue;
					int inDeckCount=0;
					for(int i=0;i<7;i++){
						if(m.mySkill.skill[i]==null) continue;
						if(m.mySkill.skill[i].index==m.reqSkill[j]) {
							inDeckCount++;
						}
					}
					
					if(inDeckCount==0){
						m.popupVal[0]=Skill.getName(m.reqSkill[j]);
						m.popup(8);
						break;
					}
					}
				}
			}
			break;
		case def.RELEASE:
			// The top-right 75 px corner leaves to the world map.
			if(x>MainView.W-75 && y<75){
				m.nextScene(WORLDMAP); 
				break;
			}
			m.mySkill.point(event, x, y);
			break;
		
		}
		
	}

	public void changeShot(int cShot) {
		if(cShot>=0)
			nShot=cShot;
		
	}
	
}
