package velnerel.lib;

import velnerel.game.HeroTactics2.MainView;

public class Ctrl {

	public static MainView m;
	// 컨트롤 유형 아이디를 지정한다.
	public int ID;

	// 처리해야하는 이벤트가 있는가?(점/힛)
	public int notifyEvent;
	
	// 컨트롤의 크기와 위치 설정
	public RECT rt = new RECT();

	// 컨트롤이 초점이 잡혀있나 여부를 알려줌.
	public boolean isFocus;

	// 컨트롤의 이벤트 처리 여부를 정함.
	public boolean isLock;
	
	// 컨트롤을 보이거나 숨길 수 있음.
	public boolean isHide;

	/**
	 * Reading the pending event clears it, so each event is reported only once.
	 */
	public int getEvent() {
		int event = notifyEvent;
		notifyEvent = 0;
		return event;
	}

	public void draw(Graphics g) {

	}
	
	/**
	 * Base controls ignore input and report -1.
	 */
	public int point(int type, int x, int y) {
		return -1;

	}

	public int key(int type, int keyCode) {
		return -1;
	}
}
