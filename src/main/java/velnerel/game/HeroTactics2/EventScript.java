/*
 * Runs a scene script read through LoadScript, whose file is chosen by the current sequence, and
 * draws what the script sets up. control executes commands in order until one needs a later frame
 * or player input, then returns false; it returns true once the index passes the last command.
 * Waiting ends through shared state: draw notices closed dialogs, point clears isPause for images,
 * and the next control call resumes from scriptIdx.
 */
package velnerel.game.HeroTactics2;

import android.graphics.Bitmap;

import velnerel.lib.CtrlDialogBox;
import velnerel.lib.Graphics;
import velnerel.lib.LoadScript;
import velnerel.lib.MMR;
import velnerel.lib.POS;
import velnerel.lib.RECT;
import velnerel.lib.Scene;
import velnerel.lib.Timer;

public class EventScript {
	static final int SCRT_DELAY = 0x01;
	static final int SCRT_EFFECT = 0x05;
	static final int SCRT_TEXT = 0x06;
	static final int SCRT_RECT = 0x07;
	static final int SCRT_FILL = 0x08;
	static final int SCRT_STAGE = 0x09;
	static final int SCRT_SKILL = 0x0a;
	static final int SCRT_IMAGE = 0x0b;
	static final int SCRT_SLOT = 0x0c;
	static final int SCRT_ACHIEVE = 0x0d;
	static final int SCRT_SETSKILL = 0x0e;
	static final int SCRT_GO = 0x0f;
	static final int SCRT_IF_SIZE = 0x03f1;
	static final int SCRT_IF_MOB = 0x03f0;

	/**
	 * Set by a delay command; control returns false until it fires, then clears it.
	 */
	Timer delay;
	/**
	 * Index of the next command; go and size-test commands overwrite it to jump.
	 */
	int scriptIdx;
	/**
	 * While set, control does nothing; closing a dialog or calling point clears it.
	 */
	boolean isPause;

	RECT rt = new RECT();

	CtrlDialogBox dialog;
	CtrlAddSkill cskill;
	LoadScript ls;
	MainView m;

	boolean isCloseText;

	// effect
	Bitmap img;

	int fillColor;
	int fillColorAlpha;

	// effList
	MMR[] effList = new MMR[20];

	EventScript(MainView mv, int idx) {
		m = mv;

		if (MainView.nSequence == Scene.WORLDMAP) {
			ls = new LoadScript("scene" + idx);
		} else if (MainView.nSequence == Scene.SKILLUP) {
			ls = new LoadScript("sceneu" + idx);
		} else {
			ls = new LoadScript("scenes" + idx);
		}

		rt.x = -1;
		isCloseText = false;
	}

	/**
	 * 해당 스트링을 파싱 후 스크립트 번호 리턴.
	 * */
	int parseScript(String str) {
		// Unrecognised strings give -1, which control's switch skips. An 'i' string must have at
		// least three characters, since its third decides between image and size test.
		int opcode = -1;

		if (str.charAt(0) == 'd') {
			/*
			 * d0000 -> delay.
			 */

			opcode = SCRT_DELAY;
		} else if (str.charAt(0) == 'e') {
			/*
			 * e00000 -> effect.
			 */

			opcode = SCRT_EFFECT;
		} else if (str.charAt(0) == 'a') {
			/*
			 * a000 -> 도전과제 달성.
			 */

			opcode = SCRT_ACHIEVE;
		} else if (str.charAt(0) == 't') {
			/*
			 * t00000 -> text box.
			 */

			opcode = SCRT_TEXT;
		} else if (str.charAt(0) == 'r') {
			/*
			 * r00000 -> rect.
			 */

			opcode = SCRT_RECT;
		} else if (str.charAt(0) == 'f') {
			/*
			 * f00000 -> fill color.
			 */

			opcode = SCRT_FILL;
		} else if (str.charAt(0) == 'g') {
			/*
			 * g00000 -> go to script index.
			 */

			opcode = SCRT_GO;
		} else if (str.charAt(0) == 'i') {
			/*
			 * 이미지-> image
			 */

			if (str.charAt(2) == 's')
				opcode = SCRT_IF_SIZE;
			else
				opcode = SCRT_IMAGE;
		} else if (str.charAt(0) == 's') {
			if (str.charAt(1) == 't') {
				/*
				 * st00 -> stage.
				 */
				opcode = SCRT_STAGE;
			} else if (str.charAt(1) == 'k') {
				/*
				 * sk00 -> skill.
				 */

				opcode = SCRT_SKILL;
			} else if (str.charAt(1) == 'l') {
				/*
				 * sl00 -> slot.
				 */

				opcode = SCRT_SLOT;
			} else if (str.charAt(1) == 'e') {
				/*
				 * se00 -> set skill.
				 */

				opcode = SCRT_SETSKILL;
			}
		}

		return opcode;
	}

	void point() {
		// A touch goes on from an image; a text waits until its OK closes it.
		if (dialog == null)
			isPause = false;
	}

	void closeDialog() {
		MainView.control.removeCtrl(dialog);
		dialog = null;
		isPause = false;
		isCloseText = false;
	}

	void draw(Graphics g) {
		// A closed text is only marked here and control removes it on its next call, while a
		// closed skill dialog is removed at once.
		if (dialog != null && dialog.notifyEvent == def.CLOSE) {
			isCloseText = true;
		}
		if (cskill != null && cskill.notifyEvent == def.CLOSE) {
			MainView.control.removeCtrl(cskill);
			cskill = null;
			isPause = false;
		}

		if (fillColorAlpha > 0) {
			g.fillScreenAlpha(fillColor, fillColorAlpha);
		}

		if (rt.x >= 0) {
			g.setColor(g.gradientColor(Timer.getFrame(0, 1000, 1)));
			g.drawEffectRect(rt.x, rt.y, rt.w, rt.h);
		}
		if (img != null) {
			g.drawImage(img, 0.0f, 0.0f);
		}

		for (int i = 0; i < 20; i++) {
			if (effList[i] != null && effList[i].draw(g)) {
				effList[i] = null;
			}
		}
	}

	/**
	 * 스크립트 컨트롤
	 * 
	 * dialog의 closed event 혹은 pause 없는 조건까지 누적 실행후 delay나 dialog객체 생성.
	 * 
	 * 
	 */
	boolean control() {
		// A text closed during the last draw is removed first, which also clears isPause.
		if (isCloseText) {
			closeDialog();
		}

		if (isPause)
			return false;

		int temp, temp2, temp3, opcode, count;
		String str;

		if (delay != null) {
			if (!delay.isNextFrame())
				return false;
			delay = null;
		}

		while (scriptIdx < ls.length) {
			ls.goOffset(scriptIdx++);

			if (scriptIdx > ls.length)
				break;

			str = ls.getVString();
			opcode = parseScript(str);

			switch (opcode) {
			// Reads one ignored byte and a two-byte duration, reusing the Timer if one exists;
			// returning makes the next calls wait on it.
			case SCRT_DELAY:
				ls.getByte1(); // 딜레이 번호.
				temp2 = ls.getByte2(); // 딜레이 시간.

				if (delay != null) {
					delay.setDelay(temp2);
					delay.reset();
				} else {
					delay = new Timer(temp2);
				}
				return false;
			case SCRT_EFFECT:
				break;
			case SCRT_TEXT:
				temp = ls.getByte1(); // 플레이어 사진 번호.
				temp2 = ls.getByte2(); // 텍스트 포지션.
				count = ls.getByte1(); // 텍스트 노출 줄 수.
				ls.getByte1();

				str = ls.getVString(); // 텍스트 내용

				// A negative position counts up from the bottom, leaving 60 pixels per line: with
				// H = 480, -10 and 2 lines, y = 350 and the box is 121 high.
				if (temp2 < 0) {
					temp2 = MainView.H + temp2 - count * 60;
				}

				dialog = new CtrlDialogBox(str, 10, temp2, MainView.W - 10 * 2, 1 + 60 * count);
				if (temp > 0) {
					dialog.setChr(temp - 1);
				}
				MainView.control.addCtrl(dialog);

				isPause = true;

				return false;
			case SCRT_RECT:
				// Script values are doubled, so one unit is 2 pixels. A positive y is scaled from a
				// 640-high layout to the screen height; a negative y counts up from the bottom.
				temp = (ls.getByte1() & 0xff) << 1;
				// For example a stored 100 becomes 200, and on a 480-high screen y = 480 * 200 /
				// 640 = 150.
				temp2 = ls.getByte2() << 1;

				if (temp2 < 0)
					temp2 += MainView.H;
				else
					temp2 = MainView.H * temp2 / 640;

				temp3 = (ls.getByte1() & 0xff) << 1;
				count = (ls.getByte1() & 0xff) << 1;

				if (temp2 < 0)
					temp2 += MainView.H;

				rt.x = temp;
				rt.y = temp2;
				rt.w = temp3;
				rt.h = count;
				break;
			case SCRT_FILL:
				// Three bytes form the colour, first byte lowest; an alpha of 0 turns the fill
				// off, since draw only fills above 0.
				temp = (ls.getByte1() & 0xff);
				temp += (ls.getByte2() & 0xff) << 8;
				temp += (ls.getByte1() & 0xff) << 16;
				temp2 = (ls.getByte1() & 0xff);

				fillColor = temp;
				fillColorAlpha = temp2;
				break;
			// Casts m.scene, so the world map scene must be current.
			case SCRT_STAGE:
				((SceneWORLDMAP) m.scene).unlockStage(ls.getByte1());
				break;
			case SCRT_SKILL:
				cskill = new CtrlAddSkill(ls.getByte1(), 0);
				MainView.control.addCtrl(cskill);
				isPause = true;
				return false;
			// Only at selLevel 0: a negative first byte clears the image and moves on, otherwise
			// the image loads and control waits for point. At other levels the command still ends
			// this call.
			case SCRT_IMAGE:
				if (MainView.selLevel == 0) {
					img = null;
					temp = ls.getByte1();

					if (temp < 0)
						break;
					ls.getByte2();
					ls.getByte1();
					ls.getByte1();

					str = ls.getVString();
					img = Graphics.loadImg(str);
					isPause = true;
				}

				return false;

			case SCRT_SLOT:

				// Below 7 slots, an "eff/7" animation starts at the new slot, kept only if effList
				// has room, and reaching 7 grants achievement 25.
				if (m.mySkill.skillNum < 7) {
					POS p = m.mySkill.getPos(m.mySkill.skillNum);
					MMR mmr = new MMR("eff/7", p.x + 20, p.y + 19);

					for (int i = 0; i < 20; i++) {
						if (effList[i] == null) {
							effList[i] = mmr;
							break;
						}
					}

					if (m.mySkill.skillNum < 7) {
						m.mySkill.skillNum++;
					}

					if (m.mySkill.skillNum == 7) {
						MainView.cAchieve.achievement(25);
					}
				}

				break;

			case SCRT_ACHIEVE:
				MainView.cAchieve.achievement(ls.getByte1());
				break;

			case SCRT_SETSKILL:
				ls.getByte1();
				temp2 = ls.getByte2();

				// Only in the skill deck does the skill fill the first negative of the 4 reqSkill
				// entries; the command ends this call without pausing.
				if (m.cSequence == Scene.SKILLDECK) {
					for (int i = 0; i < 4; i++) {
						if (m.reqSkill[i] < 0) {
							m.reqSkill[i] = temp2;
							break;
						}
					}
				}

				return false;

			case SCRT_GO:
				ls.getByte1();
				// Jumps to the two-byte index, which the loop runs at once.
				scriptIdx = ls.getByte2();

				break;

			case SCRT_IF_SIZE:
				temp = ls.getByte1();
				count = ls.getByte2();

				// Jumps only when the first byte is 4 and the screen is at least 400 high.
				ls.getByte1();

				if (temp == 4 && MainView.H >= 400)
					scriptIdx = count;

				break;

			}
		}

		return true;
	}
}
