/*
 * Runs the skill-tree screen. The constructor copies each of the four catalogs of m.haveSkill into
 * preSkill, registers the tab list, the scroll bar and four buttons, and then loads catalog 0
 * through setSkill. setSkill parses the script "skill"+idx into parallel per-node arrays and
 * computes avail. addSkill charges velnerel, raises one level and recomputes avail. draw polls the
 * controls, rebuilds the detail panel when select changes and renders the tree shifted by the
 * scroll focus. point selects nodes by hit-test, and the top-right release leaves for WORLDMAP
 * only when preSkill equals m.haveSkill.
 */
package velnerel.game.HeroTactics2;

import android.graphics.Bitmap;

import com.metaps.Exchanger;
import com.metaps.ExchangerPreludeConfig;

import velnerel.lib.CtrlButton;
import velnerel.lib.CtrlList;
import velnerel.lib.CtrlScrollBar;
import velnerel.lib.Graphics;
import velnerel.lib.LoadScript;
import velnerel.lib.MMR;
import velnerel.lib.POS;
import velnerel.lib.Scene;
import velnerel.lib.Sound;
import velnerel.lib.Timer;

/**
 * Skill-tree screen: spending velnerel raises skill levels in a working copy, preSkill, which
 * must match the saved levels before leaving.
 */
public class SceneSKILLUP extends Scene {
	Bitmap[] icon, imgUI = new Bitmap[16];
	Bitmap[] imgStar;
	POS[] pos;
	LoadScript ls;
	Bitmap imgIconBox, imgTree;
	CtrlButton[] button = new CtrlButton[4];
	MMR aniCsr;
	CtrlList tab;
	CtrlScrollBar cSb;
	/**
	 * preSkill has one row per catalog. price is indexed [node][level], so price[i][L] is the cost
	 * of going from level L to L+1.
	 */
	int[][] preSkill = new int[4][], price;
	/**
	 * preSelect starts at -1, so the first draw always builds the panel for select 0.
	 */
	int select = 0, preSelect = -1, focus;
	boolean[] avail;
	Skill skill;
	int[] skillIdx, skillMaxLevel;
	EventScript script;
	int catalog;
	Timer timer;

	SceneSKILLUP() {		
		ExchangerPreludeConfig config = new ExchangerPreludeConfig();
		config.setIconSize(60);
		config.setPosition(85);
		Exchanger.showPrelude(MainActivity.gMainActivity, null, config);
		timer = new Timer(1000);
		Sound.loop(2);

		int i;
		imgStar = new Bitmap[2];

		for (i = 0; i < 12; i++)
			imgUI[i] = Graphics.loadImg("img/lab/" + i + ".png");

		imgIconBox = Graphics.loadImg("img/ui/ui0" + ".png");

		for (i = 0; i < 2; i++)
			imgStar[i] = Graphics.loadImg("img/skill/info/star" + i + ".png");

		aniCsr = new MMR("csr/0");
		aniCsr.setLoop(true);
		tab = new CtrlList(0, 62, 5, 382, 89, 4, 1);

		for (i = 0; i < 4; i++) {
			tab.getButton(i).setFocusImage("img/lab/" + (i + 1));

			// The levels are copied into a separate array, so purchases change only preSkill until
			// point compares it against m.haveSkill.
			preSkill[i] = new int[m.haveSkill[i].length];
			System.arraycopy(m.haveSkill[i], 0, preSkill[i], 0,
					m.haveSkill[i].length);
		}

		tab.alignButton();

		cSb = new CtrlScrollBar(480, 161, 241, 338, 100, def.V);
		cSb.setTouchArea(30, 114, 433, 333);

		MainView.control.addCtrl(cSb);
		MainView.control.addCtrl(tab);

		button[0] = new CtrlButton(MainView.W - 166, 268,
				"img/lab/6.png", null, 0, 0, 0);
		button[1] = new CtrlButton(507, 360, null, "img/lab/8.png", 110, 110, 0);
		button[2] = new CtrlButton(617, 390, null, "img/lab/9.png", 77, 77, 0);
		button[3] = new CtrlButton(698, 390, null, "img/lab/10.png", 77, 77, 0);

		if (m.idxWorldmapScript >= 0 && MainView.selLevel == 0) {
			script = new EventScript(m, m.idxWorldmapScript);

			if (script.ls.length < 0) {
				script = null;
				m.setXbutton(true);
			}
		} else {

			m.setXbutton(true);
			script = null;
		}

		for (i = 0; i < 4; i++)
			MainView.control.addCtrl(button[i]);

		setSkill(0);
	}

	void setSkill(int idx) {
		catalog = idx;
		ls = new LoadScript("skill" + idx);
		icon = new Bitmap[ls.length];
		skillIdx = new int[ls.length];
		pos = new POS[ls.length];
		avail = new boolean[ls.length];
		// There are five price slots per node, so a price lookup stays in range only while the
		// current level is below 5.
		price = new int[ls.length][5];
		skillMaxLevel = new int[ls.length];

		for (int i = 0; i < ls.length; i++) {
			// Each record is read in this order: icon id (1 byte), skill index, x and y (2 bytes
			// each), five prices, max level, rule flag, and then up to three prerequisite node
			// indices.
			ls.goOffset(i);
			icon[i] = Graphics.loadImg("img/skill/" + ls.getByte1() + ".png");
			skillIdx[i] = ls.getByte2();
			pos[i] = new POS();
			pos[i].x = ls.getByte2();
			pos[i].y = ls.getByte2();

			for (int j = 0; j < 5; j++)
				price[i][j] = ls.getByte2();

			skillMaxLevel[i] = ls.getByte1();

			// 0: any one learned prerequisite unlocks the skill, otherwise all are required
			if (ls.getByte1() == 0) {
				avail[i] = false;

				for (int j = 0; j < 3; j++) {
					int prereq = ls.getByte1();

					// A negative first entry means the node has no prerequisites and is open. A
					// negative later entry only ends the list. For example, the list 3,-1 with
					// node 3 at level 0 leaves avail false.
					if (prereq < 0) {
						if (j == 0)
							avail[i] = true;

						break;
					}

					if (prereq >= 0 && preSkill[idx][prereq] >= 1) {
						avail[i] = true;

						break;
					}
				}
			} else {
				avail[i] = true;

				// Under the all-required rule, any listed prerequisite still at level 0 closes the
				// node. Negative entries are skipped here and do not end the loop.
				for (int j = 0; j < 3; j++) {
					int prereq = ls.getByte1();

					if (prereq >= 0 && preSkill[idx][prereq] < 1) {
						avail[i] = false;

						break;
					}
				}
			}
		}

		// This is reset to -1 whenever the shown skill or level changes, as also happens in
		// addSkill and in the blink step of draw.
		Skill.sDrawIndex = -1;
		skill = new Skill(skillIdx[0], preSkill[idx][0]);
		imgTree = Graphics.loadImg("img/lab/" + (idx + 12) + ".png");
		// The scroll length is the tree image height plus 20, and focus returns to the top for
		// every newly loaded catalog.
		cSb.setMaxLength(imgTree.getHeight() + 20);
		cSb.setFocus(0);
		select = 0;

		// Button 0 gets image 6 only when node 0 is below its max level, available and affordable;
		// otherwise it gets image 5.
		if (preSkill[catalog][0] < skillMaxLevel[0] && avail[0]
				&& m.getVelnerel() >= price[0][preSkill[catalog][0]])
			button[0].setBaseImage("img/lab/6");
		else
			button[0].setBaseImage("img/lab/5");
	}

	/**
	 * Charges the price for the current level and adds it to m.skillSpendMoney. For example, level
	 * 2 of max 3 charges price[idx][2] and becomes 3, after which the final check sets image 5.
	 */
	void addSkill(int idx) {
		if (preSkill[catalog][idx] < skillMaxLevel[idx]) {
			MainView.addVelnerel(-price[idx][preSkill[catalog][idx]]);
			m.skillSpendMoney += price[idx][preSkill[catalog][idx]];
			preSkill[catalog][idx]++;

			// The shown skill's level is held at 4 or below.
			if (skill.level < 4)
				skill.level++;
			else
				button[0].setBaseImage("img/lab/5");

			Skill.sDrawIndex = -1;
		}

		// Every record is reread, skipping the fields setSkill already stored, because the new
		// level can open nodes that list idx as a prerequisite.
		for (int i = 0; i < ls.length; i++) {
			ls.goOffset(i);
			ls.getByte1();
			ls.getByte2();
			ls.getByte2();
			ls.getByte2();

			for (int j = 0; j < 5; j++)
				ls.getByte2();

			ls.getByte1();

			if (ls.getByte1() == 0) {
				avail[i] = false;

				for (int j = 0; j < 3; j++) {
					int prereq = ls.getByte1();

					if (prereq < 0) {
						if (j == 0)
							avail[i] = true;

						break;
					}

					if (prereq >= 0 && preSkill[catalog][prereq] >= 1) {
						avail[i] = true;

						break;
					}
				}
			} else {
				avail[i] = true;

				for (int j = 0; j < 3; j++) {
					int prereq = ls.getByte1();

					if (prereq >= 0 && preSkill[catalog][prereq] < 1) {
						avail[i] = false;

						break;
					}
				}
			}
		}

		// The buy button state is recomputed at the new level and the updated velnerel count.
		if (preSkill[catalog][idx] < skillMaxLevel[idx]
				&& avail[idx]
				&& m.getVelnerel() >= price[idx][preSkill[catalog][idx]])
			button[0].setBaseImage("img/lab/6");
		else
			button[0].setBaseImage("img/lab/5");
	}

	@Override
	public void draw(Graphics g, int deltaTime) {
		if (script != null) {
			if (script.control()) {
				m.setXbutton(true);
				script = null;
			}
		} else {
			// A nonzero value in the low two bits of the tab event reloads the tree for
			// tab.select, and the buttons are not polled on that frame.
			if ((tab.getEvent() & 3) != 0)
				setSkill(tab.select);
			else {
				for (int i = 0; i < 4; i++) {
					if (button[i].getEvent() == def.RELEASE) {
						switch (i) {
						case 0:
							// Checked again here because the button image can be stale after the
							// velnerel count changes.
							if (avail[select] && preSkill[catalog][select] < skillMaxLevel[select]
									&& m.getVelnerel() >= price[select][preSkill[catalog][select]])
								addSkill(select);

							break;
						case 1:

							// Screens 320 px wide or narrower get popup 23 instead of the coin
							// control.
							if (Graphics.W <= 320.0F) {
								m.popup(23);
							} else
								MainView.control.addCtrl(new CtrlBuyCoin());

							break;
						case 2:
							m.popup(42);
							break;
						case 3:
							// The stone exchange menu: button 0 receives, button 1 sends.
							CtrlList shop = new CtrlList(def.ID_SHOPMENU, MainView.hW - 150, MainView.hH - 60, 300, 120, 2, 1);
							shop.showBox(true, 0);
							for (int k = 0; k < 2; k++) {
								shop.getButton(k).setBaseImage("img/lab/" + (16 + k));
								shop.getButton(k).setFocusImage("img/lab/" + (16 + k) + "a");
							}
							shop.alignButton();
							MainView.control.addCtrl(shop);
							break;
						default:
							break;
						}
					}
				}
			}
		}

		if (preSelect != select) {
			preSelect = select;

			if (preSkill[catalog][select] < skillMaxLevel[select]) {
				skill = new Skill(skillIdx[select], preSkill[catalog][select]);

				if (avail[select]
						&& m.getVelnerel() >= price[select][preSkill[catalog][select]])
					button[0].setBaseImage("img/lab/6");
				else
					button[0].setBaseImage("img/lab/5");
			} else {
				// A maxed node shows its last level, skillMaxLevel-1, and the buy button stays on
				// image 5.
				skill = new Skill(skillIdx[select],
						skillMaxLevel[select] - 1);
				button[0].setBaseImage("img/lab/5");
			}
		}

		focus = cSb.getFocus();
		g.drawImage(imgUI[0], 0.0F, 0.0F);
		g.setClip(30, 114, 433, 333);
		// The tree and its icons share the focus offset. Icons sit 2 px right of and 2 px below
		// their tree coordinates, at 34/121 against 32/119.
		g.drawImage(imgTree, 32.0F, 119 + focus);

		for (int i = 0; i < ls.length; i++) {
			int x = pos[i].x + 34;
			int y = pos[i].y + 121 + focus;
			g.drawImage(imgIconBox, x - 2, y - 2);

			if (avail[i])
				g.drawImage(icon[i], x, y);
			else
				g.drawImageColor(icon[i], x, y, 0xA0500000);

			// Stars are right-aligned within five slots, each missing slot shifting them 9 px. For
			// example, max 3 gives an offset of 18 and stars at x+18, x+35 and x+52, filled while
			// s is below the current level.
			for (int s = 0; s < skillMaxLevel[i]; s++) {
				if (preSkill[catalog][i] > s)
					g.drawImage(imgStar[1], x + s * 17 + (5 - skillMaxLevel[i])
							* 9, y + 71);
				else
					g.drawImage(imgStar[0], x + s * 17 + (5 - skillMaxLevel[i])
							* 9, y + 71);
			}
		}

		aniCsr.draw(g, pos[select].x + 34 + 42, pos[select].y + 121 + focus
				+ 33);
		g.resetClip();

		// On each tick of the 1000 ms timer, the shown level alternates so the panel blinks. Even
		// frames show the current level unless the node is maxed; odd frames show one below it,
		// never under 0.
		if (timer.isNextFrame()) {
			Skill.sDrawIndex = -1;

			if (timer.getFrame() % 2 == 0) {
				if (preSkill[catalog][select] < skillMaxLevel[select])
					skill.level = preSkill[catalog][select];
			} else {
				if (preSkill[catalog][select] > 0)
					skill.level = preSkill[catalog][select] - 1;
				else
					skill.level = 0;
			}
		}

		skill.drawInfo(g, 494, 0, skill.level == preSkill[catalog][select]);
		// The x of imgUI[11] is derived from the value drawNumber returns, so the icon follows the
		// printed velnerel total.
		g.drawImage(
				imgUI[11],
				MainView.W
						- MainView.number[6].drawNumber(g,
								m.getDrawVelnerel(),
								MainView.W - 32, 352, true, 1, 0) - 56,
				346.0F);

		// The price is drawn only below the max level, since otherwise the price index would equal
		// the max level.
		if (preSkill[catalog][select] < skillMaxLevel[select])
			g.drawImage(
					imgUI[11],
					MainView.W
							- MainView.number[6].drawNumber(
									g,
									price[select][preSkill[catalog][select]],
									MainView.W - 182, 290, true, 1, 0)
							- 206, 284.0F);

		if (script != null)
			script.draw(g);
	}

	@Override
	public void key(int type, int key) {
	}

	@Override
	public void point(int type, int x, int y) {
		if (script != null)
			script.point();
		else {
			// Any non-release touch selects the first node whose 88x80 box, offset by focus,
			// contains the point.
			if (type != def.RELEASE) {
				for (int i = 0; i < ls.length; i++) {
					if (pos[i].x + 32 < x && pos[i].x + 32 + 32 + 56 > x
							&& pos[i].y + 119 + focus < y
							&& pos[i].y + 119 + focus + 32 + 48 > y) {
						select = i;

						break;
					}
				}
			} else {
				// A release in the 75 px top-right corner shows popup 6 and stays if any level
				// differs from m.haveSkill.
				if (x > MainView.W - 75 && y < 75) {					
					for (int k = 0; k < 4; k++)
						for (int i = 0; i < preSkill[k].length; i++)
							if (preSkill[k][i] != m.haveSkill[k][i]) {
								m.popup(6);
								return;
							}
					m.nextScene(WORLDMAP);
				}
			}
		}
	}

	@Override
	public void changeShot(int curShot) {
		// Negative shot values are ignored.
		if (curShot >= 0)
			nShot = curShot;
	}
}
