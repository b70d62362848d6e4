package velnerel.game.HeroTactics2;

import velnerel.lib.POS;
import velnerel.lib.Timer;

//방향성 기본횡스크롤
//방향 : 리스트의 라인 속성
//진영 : 양편색상의 라인 표현

public class BattleLane {
	//--------------------------
	int type;	//백터(0:양방향or,1:아군,2:적)
	
	byte side;
	int[] imgIdx = new int[11];
	POS pos = new POS();
	Timer timer;
	int[] buffAP = new int[2];
	int[] buffHP = new int[2];
	int[] debuffAP = new int[2];
	int[] debuffMV = new int[2];
	int[] addAP = new int[2];
	int[] addHP = new int[2];
	int[] addMV = new int[2];
	int fly;
	
	/**
	 * Only the lane type and fly are set here. The other fields keep their defaults until set
	 * elsewhere.
	 */
	public BattleLane(int laneType) {
		type=laneType;
		fly=0;
	}
}
