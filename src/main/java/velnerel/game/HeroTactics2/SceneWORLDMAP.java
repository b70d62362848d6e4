/*
 * Runs the world-map scene, which has two views: a scrollable stage map for the selected
 * difficulty level and a jigsaw board whose pieces become visible as level-0 stages are cleared.
 * The constructor loads the images and reads each stage's icon indexes and map position from the
 * "world" script. It then reveals earned pieces, grants achievements, adjusts level unlocks and
 * focuses the first unplayed stage. point() turns touches into shared state (dragPos, scrollDir,
 * pickCard, selectUI, prePos, preEventType), and draw() applies that state once per frame before
 * clamping and rendering. While an event script runs, it receives every touch, and the X button is
 * not read.
 */
package velnerel.game.HeroTactics2;

import android.graphics.Bitmap;

import velnerel.lib.Box;
import velnerel.lib.CtrlList;
import velnerel.lib.Graphics;
import velnerel.lib.LoadScript;
import velnerel.lib.MMR;
import velnerel.lib.POS;
import velnerel.lib.Scene;
import velnerel.lib.Timer;

public class SceneWORLDMAP extends Scene {

	// class member
	CtrlList cl;
	/**
	 * Stage-info panel; while set, it gets touches and is drawn in place of the script overlay.
	 */
	CtrlStageInfo si;
	Timer timer;
	Bitmap freeImg;
	/**
	 * selectUI is the highlighted corner button: 0 none, 1 achievements, 2 skill upgrade.
	 */
	int stageNum, selectUI;
	/**
	 * Six stage icon images, chosen per stage and level through iconIdx.
	 */
	Bitmap[] imgIcon = new Bitmap[6];
	Bitmap[] wm = new Bitmap[10];
	Bitmap[] imgUI = new Bitmap[10];
	
	/**
	 * Jigsaw draw order of piece indexes; the last entry is drawn on top and is hit-tested first.
	 */
	int[] imgDrawIdx = new int[def.PIECE_NUM];
	/**
	 * Slide offsets of the two bottom corner buttons, kept within 0..60.
	 */
	int[] uiPos = new int[2];
	/**
	 * Drag distance summed by point() and used up, then zeroed, by the next draw().
	 */
	int[] dragPos = new int[2];
	/**
	 * pos offsets the jigsaw board and wpos offsets the world map; prePos is the last touch point;
	 * sPos holds each stage's icon position.
	 */
	POS pos = new POS(), wpos = new POS(), prePos = new POS(), sPos[];
	/**
	 * Indexed [level][stage] to pick an icon from imgIcon.
	 */
	int[][] iconIdx;
	MMR effect = null;
	Bitmap imgStar;
	boolean isJigsaw = false, isHideStar;
	/**
	 * scrollDir is -1 when idle or 1..4 while a jigsaw edge arrow is held; pickCard is the held
	 * piece index or -1.
	 */
	int scrollDir, pickCard;
	/**
	 * Set once every piece is joined; after that, drags only scroll the board.
	 */
	boolean allClear;
	Box box;
	EventScript script;
	
	SceneWORLDMAP() 
	{
		isJigsaw = false;
		
		// Ten map strips, drawn side by side 149 px apart.
		for (int i = 0; i < 10; i++)
			wm[i] = Graphics.loadImg("img/map/wm" + i + ".png");
		
		m.mySkill.reset();
		// For each level-0 stage with at least one star, the piece named by the low byte of its
		// stage record is shown; the draw order starts as the identity.
		for (int i = 0; i < def.PIECE_NUM; i++)
		{
			if (m.stageClearValue[0][i] >= 1)
				m.piece[Stage.getStagePieceIndex(i) & 0xff].show = true;

			m.piece[i].img = Graphics.loadImg("img/map/" + i + ".png");
			imgDrawIdx[i] = i;
		}
		
		for (int i = 0; i < 6; i++)
			imgIcon[i] = Graphics.loadImg("img/map/s"+i+".png");

		LoadScript ls = new LoadScript("world");
		sPos = new POS[ls.length];
		iconIdx = new int[3][];
		for (int i = 0; i < 3; i++)
			iconIdx[i] = new int[ls.length];
		// goOffset(i) moves to record i before its three 1-byte icon indexes and two 2-byte
		// coordinates are read.
		for (int i = 0; i < ls.length; i++)
		{
			ls.goOffset(i);
			sPos[i] = new POS();
			iconIdx[0][i] = ls.getByte1();	// level 0 icon
			iconIdx[1][i] = ls.getByte1();	// level 1 icon
			iconIdx[2][i] = ls.getByte1();	// level 2 icon
			sPos[i].x = ls.getByte2();		// position x
			sPos[i].y = ls.getByte2();		// position y
		}
		
		for (int i = 0; i < 10; i++)
			imgUI[i] = Graphics.loadImg("img/ui/w"+i+".png");
		
		m.drawLoadImage();
		imgStar = Graphics.loadImg("img/stara0.png");
		for (int i = 0; i < 2; i++) 
			uiPos[i] = 0;
		isHideStar = false;
		
		m.drawLoadImage();

		// set position 
		pos.x = 0;
		pos.y = 0;
		scrollDir = -1;
		pickCard = -1;
		m.selStage = -1;
		allClear = false;
		
		box = new Box(1, 0, 0, 932, 932);
		m.drawLoadImage();
		
		// position
		pos.x = -m.piece[imgDrawIdx[0]].x + m.hW - 50;
		pos.y = -m.piece[imgDrawIdx[0]].y + m.hH - 50;

		// The X button stays hidden while a world-map event script runs.
		m.setXbutton(false);
		if (m.idxWorldmapScript >= 0)
		{
			script = new EventScript(m, m.idxWorldmapScript);
			if (script.ls.length < 0)
			{
				script = null;
				m.setXbutton(true);
			}
		}
		else
		{
			m.setXbutton(true);
			script = null;
		}
		m.drawLoadImage();

		// Sums only positive level-0 values; e.g. 3, 2, -1, 0 gives 5, which reaches the threshold
		// of 3 but not 10.
		int stars = 0;
		for (int i = 0; i < m.stageClearValue[0].length; i++)
			if (m.stageClearValue[0][i] > 0)
				stars += m.stageClearValue[0][i];

		m.drawLoadImage();
		
		if (stars >= 3)
			m.cAchieve.achievement(1);
		if (stars >= 10)
			m.cAchieve.achievement(2);
		if (stars >= 25)
			m.cAchieve.achievement(3);
		if (stars >= 60)
			m.cAchieve.achievement(4);
		if (stars >= 100)
			m.cAchieve.achievement(5);
		if (stars >= 195)
			m.cAchieve.achievement(6);
		
		if (m.stageClearValue[0][62] >= 1)
			m.cAchieve.achievement(10);
		if (m.stageClearValue[0][54] >= 1)
			m.cAchieve.achievement(11);
		if (m.stageClearValue[0][59] >= 1)
			m.cAchieve.achievement(19);
		if (m.stageClearValue[0][51] >= 1)
			m.cAchieve.achievement(20);
		
		{
			// Each of these blocks checks four stages: one achievement when all four are cleared,
			// another when their stars total 12, e.g. four stages at 3 stars.
			boolean allCleared = true;
			stars = 0;

			int stages[] = {3, 22, 43, 62};
			for (int i = 0; i < 4; i++)
				if (m.stageClearValue[0][stages[i]] > 0) stars += m.stageClearValue[0][stages[i]];
				else allCleared = false;
			
			if (allCleared) m.cAchieve.achievement(10);
			if (stars >= 12) m.cAchieve.achievement(12);
		}

		{
			boolean allCleared = true;
			int stages[] = {11, 30, 38, 54};
			stars = 0;
			for (int i = 0; i < 4; i++)
				if (m.stageClearValue[0][stages[i]] > 0) stars += m.stageClearValue[0][stages[i]];
				else allCleared = false;

			if (allCleared) m.cAchieve.achievement(11);
			if (stars >= 12) m.cAchieve.achievement(13);
		}

		{
			boolean allCleared = true;
			stars = 0;

			int stages[] = {6, 19, 46, 59};
			for (int i = 0; i < 4; i++)
				if (m.stageClearValue[0][stages[i]] > 0) stars += m.stageClearValue[0][stages[i]];
				else allCleared = false;
			
			if (allCleared) m.cAchieve.achievement(19);
			if (stars >= 12) m.cAchieve.achievement(21);
		}

		{
			boolean allCleared = true;
			stars = 0;

			int stages[] = {14, 27, 35, 51};
			for (int i = 0; i < 4; i++)
				if (m.stageClearValue[0][stages[i]] > 0) stars += m.stageClearValue[0][stages[i]];
				else allCleared = false;
			
			if (allCleared) m.cAchieve.achievement(20);
			if (stars >= 12) m.cAchieve.achievement(22);
		}

		if (m.stageClearValue[0][31] >= 1)
			m.cAchieve.achievement(16);
		if (m.stageClearValue[0][63] >= 1)
			m.cAchieve.achievement(17);
		if (m.getUserSkillNum() >= 37)
			m.cAchieve.achievement(26);
		if (m.mySkill.skillNum == 7)
			m.cAchieve.achievement(25);
		
		m.drawLoadImage();
		m.snd.loop(2);
		
		// Centres the map on the first unlocked, unplayed stage of the current level; if there is
		// none, wpos stays at 0,0.
		for (int i = 0; i < m.stageClearValue[m.selLevel].length; i++)
		{
			if (m.stageClearValue[m.selLevel][i] == 0)
			{
				setFocusing(i);
				break;
			}
		}

		// Level 1's first stage opens once level-0 stage 64 is cleared, and goes back to locked if
		// it is open but unplayed while stage 64 is not; level 2 is only ever opened here.
		if (m.stageClearValue[1][0] < 0 && m.stageClearValue[0][64] > 0)
			m.stageClearValue[1][0] = 0;
		else if (m.stageClearValue[1][0] == 0 && m.stageClearValue[0][64] <= 0)
			m.stageClearValue[1][0] = -1;

		if (m.stageClearValue[2][0] < 0 && m.stageClearValue[1][64] > 0)
			m.stageClearValue[2][0] = 0;
		
		if (m.stageClearValue[0][2] < 0) {
			if (m.getVelnerel() == 65535) {
				m.addVelnerel(-65535);
			}
		}
	}
	
	void arrangePiece()
	{
	}
	
	void releasePiece()
	{
		// A piece dropped within 12 px of its home cell (column pickCard % 8, row pickCard / 8,
		// times PIECE_SIZE) snaps there; e.g. piece 10 belongs at (2 * PIECE_SIZE, 1 *
		// PIECE_SIZE).
		if (pickCard >= 0)
		{
			if (m.piece[pickCard].x > pickCard % 8 * def.PIECE_SIZE - 12 && m.piece[pickCard].x < pickCard % 8 * def.PIECE_SIZE + 12 
			 && m.piece[pickCard].y > pickCard / 8 * def.PIECE_SIZE - 12 && m.piece[pickCard].y < pickCard / 8 * def.PIECE_SIZE + 12)
			{
				// Called before the held piece moves, because stickPieceMove finds the group by
				// its current position; a count of 63 means every other piece sits in place
				// relative to it.
				int cnt = stickPieceMove
				(
					(pickCard % 8 * def.PIECE_SIZE) - m.piece[pickCard].x, 
					(pickCard / 8 * def.PIECE_SIZE) - m.piece[pickCard].y
				);
				
				if (cnt == 63)
				{
					allClear = true;
					m.cAchieve.achievement(18);
	                m.saveUserData();
				}

				// Subtracting the distance from home leaves exactly the home coordinate.
				m.piece[pickCard].x -= m.piece[pickCard].x - pickCard % 8 * def.PIECE_SIZE;
				m.piece[pickCard].y -= m.piece[pickCard].y - pickCard / 8 * def.PIECE_SIZE;
			}
			else
			{
				// Otherwise it snaps to a neighbour above, left, right or below when within 10 px
				// of that neighbour's edge; each check sees the result of the previous one, so a
				// later match replaces an earlier snap.
				if (pickCard - 8 >= 0) 
				{
					if (m.piece[pickCard].x > m.piece[pickCard - 8].x - 10 && m.piece[pickCard].x < m.piece[pickCard - 8].x + 10
					 && m.piece[pickCard].y > m.piece[pickCard - 8].y + def.PIECE_SIZE - 10 && m.piece[pickCard].y < m.piece[pickCard - 8].y + def.PIECE_SIZE + 10)
					{
						m.piece[pickCard].x = m.piece[pickCard - 8].x;
						m.piece[pickCard].y = m.piece[pickCard - 8].y + def.PIECE_SIZE;
					}
				}
				if (pickCard % 8 > 0) 
				{
					if (m.piece[pickCard].x > m.piece[pickCard - 1].x + def.PIECE_SIZE - 10 && m.piece[pickCard].x < m.piece[pickCard - 1].x + def.PIECE_SIZE + 10
					 && m.piece[pickCard].y > m.piece[pickCard - 1].y - 10 && m.piece[pickCard].y < m.piece[pickCard - 1].y + 10)
					{
						m.piece[pickCard].x = m.piece[pickCard - 1].x + def.PIECE_SIZE;
						m.piece[pickCard].y = m.piece[pickCard - 1].y;
					}
				}
				if (pickCard % 8 < 7)
				{
					if (m.piece[pickCard].x > m.piece[pickCard + 1].x - def.PIECE_SIZE - 10 && m.piece[pickCard].x < m.piece[pickCard + 1].x - def.PIECE_SIZE + 10
					 && m.piece[pickCard].y > m.piece[pickCard + 1].y - 10 && m.piece[pickCard].y < m.piece[pickCard + 1].y + 10)
					{
						m.piece[pickCard].x = m.piece[pickCard + 1].x - def.PIECE_SIZE;
						m.piece[pickCard].y = m.piece[pickCard + 1].y;
					}
				}
				if (pickCard < 56)
				{
					if (m.piece[pickCard].x > m.piece[pickCard + 8].x - 10 && m.piece[pickCard].x < m.piece[pickCard + 8].x + 10
					 && m.piece[pickCard].y > m.piece[pickCard + 8].y - def.PIECE_SIZE - 10 && m.piece[pickCard].y < m.piece[pickCard + 8].y - def.PIECE_SIZE + 10)
					{
						m.piece[pickCard].x = m.piece[pickCard + 8].x;
						m.piece[pickCard].y = m.piece[pickCard + 8].y - def.PIECE_SIZE;
					}
				}
			}
		}
	}
	
	
	@Override
	public void draw(Graphics g, int delay)
	{
		g.clearScreen(0x00);

		// control() returning true ends the script, and clearing idxWorldmapScript keeps the
		// constructor from starting it again.
		if (script != null)
		{
			if (script.control())
			{
				m.setXbutton(true);
				script = null;
				m.idxWorldmapScript = -1;
			}
		}
		else if (m.xbutton.getEvent() == def.RELEASE)
		{
			// X leaves the jigsaw view first; only on the map does it save and return to the main
			// menu.
			if (isJigsaw) isJigsaw = false;
			else
			{
				m.saveUserData();
				m.nextScene(MAINMENU);
			}
		}

		
		if (isJigsaw)
		{
			if (dragPos[0] != 0 || dragPos[1] != 0) 
			{
				// With nothing held, or the puzzle complete, the drag scrolls the board; otherwise
				// the held piece and the pieces in place relative to it move by the drag.
				if (pickCard < 0 || allClear)
				{
					pos.x += dragPos[0];
					pos.y += dragPos[1];
				}
				else
				{
					stickPieceMove(dragPos[0], dragPos[1]);
					m.piece[pickCard].x += dragPos[0];
					m.piece[pickCard].y += dragPos[1];
					
					if (m.piece[pickCard].x < -40) m.piece[pickCard].x = -40;
					else if (m.piece[pickCard].x > 800) m.piece[pickCard].x = 800;
					if (m.piece[pickCard].y < -40) m.piece[pickCard].y = -40;
					else if (m.piece[pickCard].y > 800) m.piece[pickCard].y = 800;
					
					// During a drag, a held piece past a screen edge scrolls the board by the
					// overshoot and moves the piece back by the same amount; e.g. screen x -20
					// adds 20 to pos.x and subtracts 20 from the piece, so it stays at the edge
					// while going further into the board.
					if (preEventType == def.DRAG)
					{
						if (pos.x + m.piece[pickCard].x < 0)
						{
							int overshoot = pos.x + m.piece[pickCard].x;
							pos.x -= overshoot;
							m.piece[pickCard].x += overshoot;
						}
						else if (pos.x + m.piece[pickCard].x + def.PIECE_SIZE > m.W)
						{
							int overshoot = m.W - (pos.x + m.piece[pickCard].x + def.PIECE_SIZE);
							pos.x += overshoot;
							m.piece[pickCard].x -= overshoot;
						}
						
						if (pos.y + m.piece[pickCard].y < 0)
						{
							int overshoot = pos.y + m.piece[pickCard].y;
							pos.y -= overshoot;
							m.piece[pickCard].y += overshoot;
						}
						else if (pos.y + m.piece[pickCard].y + def.PIECE_SIZE > m.H)
						{
							int overshoot = m.H - (pos.y + m.piece[pickCard].y + def.PIECE_SIZE);
							pos.y += overshoot;
							m.piece[pickCard].y -= overshoot;
						}
					}
				}
				dragPos[0] = 0; dragPos[1] = 0;
			}
			// A held edge arrow scrolls 15 px per frame.
			if (scrollDir > 0)
			{
				if (scrollDir == 1) pos.x += 15;
				else if (scrollDir == 2) pos.x -= 15;
				else if (scrollDir == 3) pos.y += 15;
				else if (scrollDir == 4) pos.y -= 15;
			}
			
			// Keeps the board offset between -(900 - W) and 100 on each axis.
			if (pos.x > 100) pos.x = 100;
			if (pos.x < -(900 - m.W)) pos.x = -(900 - m.W);
			if (pos.y > 100) pos.y = 100;
			if (pos.y < -(900 - m.H)) pos.y = -(900 - m.H);
			
			// The box is drawn 66 px up and left of the board origin.
			box.rt.x = pos.x - 66;
			box.rt.y = pos.y - 66;
			box.draw(g);
			
			// Drawing in imgDrawIdx order puts the last picked piece on top; images are offset 30
			// px up and left of piece coordinates.
			for (int i = 0; i < def.PIECE_NUM; i++)
				if (m.piece[imgDrawIdx[i]].show)
					g.drawImage(m.piece[imgDrawIdx[i]].img, pos.x + m.piece[imgDrawIdx[i]].x - 30, pos.y + m.piece[imgDrawIdx[i]].y - 30);
			
			// The four arrows sit where point() looks for scroll presses.
			g.drawImageAlpha(imgUI[6], m.hW - 40, 1, 100);			
			g.drawImageAlpha(imgUI[7], m.hW - 40, m.H - 82, 100);
			g.drawImageAlpha(imgUI[8], 1, m.hH - 40, 100);			
			g.drawImageAlpha(imgUI[9], m.W - 82, m.hH - 40, 100);
		}
		else
		{
			wpos.x += dragPos[0]; wpos.y += dragPos[1];

			// Keeps the map covering the screen: wpos.x stays in [W - 10 * strip width, 0] and
			// wpos.y in [H - strip height, 0].
			if (wpos.x > 0) wpos.x = 0;
			else if (wpos.x < -wm[0].getWidth() * 10 + m.W) wpos.x =  -wm[0].getWidth() * 10 + m.W;
			if (wpos.y > 0) wpos.y = 0;
			else if (wpos.y < -wm[0].getHeight() + m.H) wpos.y = -wm[0].getHeight() + m.H;
			
			dragPos[0] = 0; dragPos[1] = 0;
			
			

			// world map draw
			if (m.selLevel == 1)
			{
				for (int i = 0; i < 10; i++)
					g.drawImageColor(wm[i], wpos.x + i * 149, wpos.y, 0x40FF0000);
			}
			else
			{
				for (int i = 0; i < 10; i++)
					g.drawImage(wm[i], wpos.x + i * 149, wpos.y);
			}

			// world map stage draw
			for (int i = 0; i < iconIdx[0].length; i++)
			{
				// A locked stage gets a dimmed icon at 70% size, shifted 15 px.
				if (m.stageClearValue[m.selLevel][i] < 0)
				{
					g.setColorFilter(0x80000000);
					g.drawImageScale(imgIcon[iconIdx[m.selLevel][i] ], wpos.x + sPos[i].x + 15, wpos.y + sPos[i].y + 15, imgIcon[iconIdx[m.selLevel][i] ].getWidth() * 0.7F, imgIcon[iconIdx[m.selLevel][i] ].getHeight() * 0.7F);
					g.resetColorFilter();
				}
				else if (m.stageClearValue[m.selLevel][i] == 0)
				{
		            // An open, unplayed stage pulses: its size is the percentage from
		            // getFrameLoop(80, 120, 17), recentred on its normal box.
		            float scaledW = Timer.getFrameLoop(80, 120, 17) * 0.01f * imgIcon[iconIdx[m.selLevel][i] ].getWidth();
		            float scaledH = Timer.getFrameLoop(80, 120, 17) * 0.01f * imgIcon[iconIdx[m.selLevel][i] ].getHeight();
					g.drawImageScale(imgIcon[iconIdx[m.selLevel][i] ], (wpos.x + sPos[i].x) + (imgIcon[iconIdx[m.selLevel][i] ].getWidth() - scaledW) / 2, (wpos.y + sPos[i].y) + (imgIcon[iconIdx[m.selLevel][i] ].getHeight() - scaledH) / 2, scaledW, scaledH);
				}
				else
				{
					g.drawImage(imgIcon[iconIdx[m.selLevel][i] ], wpos.x + sPos[i].x, wpos.y + sPos[i].y);

					// Stars sit centred under the icon: for v stars, star j is at x + (3 - v) * 15
					// + 25 * j, so one star is offset 30 and three are at 0, 25 and 50.
					for (int j = 0; j < m.stageClearValue[m.selLevel][i]; j++)
					{
						g.drawImage(imgStar, wpos.x + sPos[i].x + (3 - m.stageClearValue[m.selLevel][i]) * 15 + (j * 25), wpos.y + sPos[i].y + 50);
					}
				}
			}
			g.gradientFillRect(0, m.H, m.W, -50, 0xc0000000, 0x10000000, def.V);
			
			// Both buttons slide back 5 per frame and the selected one gains 15, a net 10 per
			// frame up to 60.
			for (int i = 0; i < 2; i++)
			{
				uiPos[i] -= 5;
				if (uiPos[i] < 0) uiPos[i] = 0;
			}
			if (selectUI == 1)
			{
				uiPos[0] += 15;
				if (uiPos[0] > 60) uiPos[0] = 60;
			}
			else if (selectUI == 2)
			{
				uiPos[1] += 15;
				if (uiPos[1] > 60) uiPos[1] = 60;
			}
			
			// The HUD appears only after level-0 stage 0 is cleared, the same condition that lets
			// point() toggle the jigsaw.
			if (m.stageClearValue[0][0] > 0)
			{
				g.drawImage(imgUI[0], uiPos[0] * 2 / 3 - 60, m.H - imgUI[0].getHeight() - uiPos[0] + 70);
				g.drawImage(imgUI[1], m.W - uiPos[1] * 2 / 3 + 80 - imgUI[1].getWidth(), m.H - imgUI[1].getHeight() - uiPos[1] + 70);

				// The icon's x is taken from the value drawNumber returns for the currency amount.
				g.drawImage(imgUI[2], m.hW - m.number[7].drawNumber(g, m.getDrawVelnerel(), m.hW + 40, m.H - 36, true, 1, 0) + 10, m.H - 44);
				g.drawImage(imgUI[3], 0, 0);
			}
		}

		if (si != null)
			si.draw(g);
		else if (script != null)
			script.draw(g);
		
		// The effect is dropped when its draw returns true.
		if (effect != null)
			if (effect.draw(g)) effect = null;
		

	}
	

	/**
	 * Moves every shown piece i other than the held one that sits exactly at its grid offset from
	 * it, i.e. at the held piece's position minus ((pickCard % 8 - i % 8) * S, (pickCard / 8 - i /
	 * 8) * S); e.g. with piece 9 held, piece 0 must be at exactly (x - S, y - S). Needs pickCard
	 * >= 0 and returns how many moved.
	 */
	int stickPieceMove(int x, int y)
	{
		int num = 0;
		for (int i = 0; i < def.PIECE_NUM; i++)
			if (m.piece[i].show)
				if (pickCard != i && m.piece[pickCard].x == m.piece[i].x + ((pickCard % 8) - (i % 8)) * def.PIECE_SIZE && m.piece[pickCard].y == m.piece[i].y + ((pickCard / 8) - (i / 8)) * def.PIECE_SIZE)
				{
					m.piece[i].x += x;
					m.piece[i].y += y;
					
					// Group pieces are clamped to -80..880, wider than the -40..800 limit used for
					// the held piece.
					if (m.piece[i].x < -80) m.piece[i].x = -80;
					else if (m.piece[i].x > 880) m.piece[i].x = 880;
					if (m.piece[i].y < -80) m.piece[i].y = -80;
					else if (m.piece[i].y > 880) m.piece[i].y = 880;
					
					num++;
				}
		return num;
	}
	
	void setFocusing(int idx)
	{
		// Puts the stage icon at the horizontal centre and 70 px above the vertical centre, then
		// clamps as draw() does.
		wpos.x = -sPos[idx].x + m.hW;
		wpos.y = -sPos[idx].y + m.hH - 70;
		
		if (wpos.x > 0) wpos.x = 0;
		else if (wpos.x < -wm[0].getWidth() * 10 + m.W) wpos.x =  -wm[0].getWidth() * 10 + m.W;
		if (wpos.y > 0) wpos.y = 0;
		else if (wpos.y < -wm[0].getHeight() + m.H) wpos.y = -wm[0].getHeight() + m.H;
	}
	
	// 스테이지 해금
	void unlockStage(int idx)
 	{
		// Only a locked stage changes, to open and unplayed; for icon indexes below 5 the view
		// moves to it and an effect goes into the first free of the script's 20 slots, so script
		// must be set here.
		if (m.stageClearValue[m.selLevel][idx] < 0)
		{
			m.stageClearValue[m.selLevel][idx] = 0;
			if (iconIdx[m.selLevel][idx] < 5)
			{
				setFocusing(idx);
			
				for (int i = 0; i < 20; i++)
				{
					if (script.effList[i] == null) 
					{
						script.effList[i] = new MMR("eff/7", wpos.x + sPos[idx].x + 40, wpos.y + sPos[idx].y + 50);
						break;
					}
				}
			}
		}
	}
	
	
	@Override
	public void key(int type, int kc)
	{
	}
	
	
	@Override
	public void point(int type, int px, int py)
	{
		// prePos and preEventType are not updated while a script runs.
		if (script != null)
			script.point();
		else
		{
			if (si != null)
			{
				// On CLOSE the panel goes away and the method returns before prePos is updated;
				// result 1 opens the skill deck.
				int result = si.point(type, px, py);
				
				if (result == def.CLOSE)
				{
					si = null;
					return;
				}
				else if (result == 1)
					m.nextScene(SKILLDECK);
			}
			else
			{
				switch (type)
				{
				case def.PRESS:
					// A press while a corner button is highlighted only clears the highlight.
					if (selectUI != 0) {
						selectUI = 0;
						return;
					}
					if (isJigsaw)
					{
						selectUI = 0;
						
						// scroll
						if (py > m.hH - 50 && py < m.hH + 50 && px < 90) scrollDir = 1;
						else if (py > m.hH - 50 && py < m.hH + 50 && px > m.W - 90) scrollDir = 2;
						else if (px > m.hW - 50 && px < m.hW + 50 && py < 90) scrollDir = 3;
						else if (px > m.hW - 50 && px < m.hW + 50 && py > m.H - 90) scrollDir = 4;
						else
						{
							// Hit-tests from the top of the draw order down, so the topmost
							// visible piece wins; the entries after it shift down one and it moves
							// to the end, drawn last.
							pickCard = -1 ;
							for (int i = 63; i >= 0; i--)
							{
								if (m.piece[imgDrawIdx[i]].show)
								{
									if (px > pos.x + m.piece[imgDrawIdx[i]].x  && px < pos.x + m.piece[imgDrawIdx[i]].x + def.PIECE_SIZE
									 && py > pos.y + m.piece[imgDrawIdx[i]].y  && py < pos.y + m.piece[imgDrawIdx[i]].y + def.PIECE_SIZE)
									{
										pickCard = imgDrawIdx[i];
										for (int j = i; j < 63; j++)
											imgDrawIdx[j] = imgDrawIdx[j + 1];
										imgDrawIdx[63] = pickCard;
										break;
									}
								}
							}
						}
					}
					else
					{
						// Presses in the bottom-left or bottom-right corner highlight a corner
						// button.
						if (py > m.H - 180 &&  px < 120)
							selectUI = 1;
						else if (py > m.H -120 && px > m.W - 100) 
							selectUI = 2;
					}
					break;
				case def.RELEASE:
					if (isJigsaw)
					{
						// A release ends a scroll, or drops the piece after a drag; a plain tap
						// instead acts on the stage of the tapped piece.
						if (scrollDir > 0)
						{
							scrollDir = -1;
						}
						else if (preEventType != def.PRESS)
						{
							releasePiece();
						}
						else
						{
							for (int i = 63; i >= 0; i--)
							{
								if (m.piece[imgDrawIdx[i]].show)
								{
									if (px > pos.x + m.piece[imgDrawIdx[i]].x  && px < pos.x + m.piece[imgDrawIdx[i]].x + def.PIECE_SIZE
									 && py > pos.y + m.piece[imgDrawIdx[i]].y  && py < pos.y + m.piece[imgDrawIdx[i]].y + def.PIECE_SIZE)
									{
										// The tapped piece's stage: the one whose record names that piece.
										for (int k = 0; k < 64; k++)
											if ((Stage.getStagePieceIndex(k) & 0xff) == imgDrawIdx[i]) m.selStage = k;
										// A locked stage at index 5 or below shows popup 12; a
										// later one is bought for OPEN_COIN if the balance covers
										// it, or else popup 7 is shown.
										if (m.stageClearValue[m.selLevel][m.selStage] < 0)
										{
											if (m.selStage <= 5)
											{
												m.popupVal[0] = "100";
												m.popup(12);
											}
											else
											{
												if (m.getVelnerel() >= def.OPEN_COIN)
												{
													m.stageClearValue[m.selLevel][m.selStage] = 0;
													m.addVelnerel(-def.OPEN_COIN);
													m.saveUserData();
													effect = new MMR("eff/7", px, py);
												}
												else
													m.popup(7);
											}
										}
										else switch (iconIdx[m.selLevel][m.selStage])
										{
											default: break;
										}
										
										break;
									}
								}
							}
						}
					}
					else
					{
						// Releasing with a button highlighted triggers it; selectUI is cleared by
						// the next press.
						if (selectUI > 0)
						{
							if (selectUI == 1)
							{
								m.control.addCtrl(m.cAchieve);
							}
							else if (selectUI == 2)
							{
								m.nextScene(SKILLUP);
							}
						}
						else if (preEventType == def.PRESS)
						{
							// Only a tap selects: the top-left 80 px toggles the jigsaw, and below
							// y 80 each stage has an 80 px square hit box.
							if (m.stageClearValue[0][0] > 0 && px < 80 && py < 80) isJigsaw = !isJigsaw;
							else if (py > 80)
							{
								for (int i = 0; i < 65; i++)
								{
									if (wpos.x + sPos[i].x < px && wpos.x + sPos[i].x + 80 > px
									 && wpos.y + sPos[i].y < py && wpos.y + sPos[i].y + 80 > py)
									{
										if (iconIdx[m.selLevel][i] == 5)
										{
											m.popup(50);
										}
										else if (m.stageClearValue[m.selLevel][i] >= 0)
										{
											m.selStage = i;
											m.nextScene(SKILLDECK);
										}
									}
								}
							}
						}

						// pickCard is reset only on the map; in the jigsaw it stays until the next
						// press over a piece area.
						pickCard = -1;
					}
					break;
				case def.DRAG:
					if (scrollDir < 0)
					{
						// no drag
						if (preEventType == def.PRESS &&  Math.abs(px - prePos.x) + Math.abs(py - prePos.y) < 18 || selectUI != 0) return;

						dragPos[0] += px - prePos.x;
						dragPos[1] += py - prePos.y;
					}
					break;
				}
			}
			
			// Kept for the next drag delta and for the tap or drag checks in RELEASE and draw().
			prePos.x = px;
			prePos.y = py;
			preEventType = type;
		}
	}
	
	
	@Override
	public void changeShot(int cShot)
	{
		// Negative shot values are ignored.
		if (cShot >= 0) nShot = cShot;
	}
}
