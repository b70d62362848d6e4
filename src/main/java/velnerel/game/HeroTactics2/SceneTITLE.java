/*
 * Runs the title screen as a state machine in nShot. The bits masked by 0x0F00 pick the phase (0,
 * 256 or 512), and the low byte counts steps within it. Phase 0 fades in from black and starts
 * music. Phase 256 plays the title animation until a touch or a key of type 1 sets 512. Phase 512
 * adds the menu once and then dispatches its selections.
 */
package velnerel.game.HeroTactics2;

import android.graphics.Bitmap;
import android.os.Message;

import velnerel.lib.CtrlButton;
import velnerel.lib.CtrlHelp;
import velnerel.lib.CtrlList;
import velnerel.lib.CtrlOption;
import velnerel.lib.Graphics;
import velnerel.lib.MMR;
import velnerel.lib.Scene;
import velnerel.lib.Sound;

public class SceneTITLE extends Scene {
	Bitmap[] imgBg = new Bitmap[1], menuBg = new Bitmap[3];
	Bitmap freeImg;
	MMR mmr;
	CtrlList menu;

	SceneTITLE() {
		m.drawLoadImage();

		for (int i = 0; i < 1; i++)
			imgBg[i] = Graphics.loadImg("title/" + i + ".png");

		m.drawLoadImage();

		for (int i = 0; i < 3; i++)
			menuBg[i] = Graphics.loadImg("img/menu/" + i + ".png");

		m.drawLoadImage();
		mmr = new MMR("eff/title");
		m.drawLoadImage();
		nShot = 0;		
		menu = new CtrlList(def.ID_MAINMENU, 0, 0, MainView.W,
				MainView.H, 1, 5);

		// Button 0 is a 176x176 square in the bottom-right corner, and button 4 is a 524x173 strip
		// at the top starting at W-422. Buttons 1 to 3 are 70x70 along the bottom at x 12, 102 and
		// 192.
		for (int i = 0; i < 5; i++) {
			CtrlButton cButton = menu.getButton(i);

			if (i == 0) {
				cButton.rt.x = MainView.W - 176;
				cButton.rt.y = MainView.H - 176;
				cButton.rt.w = 176;
				cButton.rt.h = 176;
			} else if (i == 4) {
				cButton.rt.x = MainView.W - 422;
				cButton.rt.y = 0;
				cButton.rt.w = 524;
				cButton.rt.h = 173;
			} else {
				cButton.rt.x = 12 + (i - 1) * 90;
				cButton.rt.y = MainView.H - 85;
				cButton.rt.w = 70;
				cButton.rt.h = 70;
			}

			m.drawLoadImage();
		}

		m.drawLoadImage();
	}

	@Override
	public void draw(Graphics g, int deltaTime) {
		g.clearScreen(0);
		g.drawImage(imgBg[0], 0.0F, 0.0F);

		switch (nShot & 0x0F00) {
		case 0:
			// Steps 1 to 4 fade with alpha 255-40n (215, 175, 135, 95). Step 5 starts loop 1, and
			// step 7 moves to phase 256.
			nShot++;

			if (nShot == 7) {
				mmr.setFrame(0);
				nShot = 256;
			} else if (nShot < 5) {
				g.fillScreenAlpha(0, 255 - nShot * 40);
			} else if (nShot == 5)
				Sound.loop(1);

			break;
		case 256:
			// When draw returns true, the animation restarts at frame 4 and is drawn again in the
			// same frame.
			if (mmr.draw(g, MainView.hW + 200, MainView.hH + 120)) {
				mmr.setFrame(4);
				mmr.draw(g, MainView.hW + 200, MainView.hH + 120);
			}

			break;
		case 512:
			g.fillScreenAlpha(0, 30);
			g.drawImage(menuBg[0], MainView.W - menuBg[0].getWidth(),
					MainView.H - menuBg[0].getHeight());
			g.drawImage(menuBg[1], 0.0F, MainView.H
					- menuBg[1].getHeight());

			// A low byte of 0 means the menu has not been added yet. The increment ensures it is
			// added only once.
			if ((nShot & 0xFF) == 0x00) {
				MainView.control.addCtrl(menu);
				nShot++;

				break;
			}

			if (menu.getEvent() == def.SELECT) {
				switch (menu.select) {
				case 0:
					m.nextScene(WORLDMAP);

					break;
				case 1:
					MainView.control.addCtrl(new CtrlOption());

					break;
				case 2:
					MainView.control.addCtrl(new CtrlHelp());

					break;
				case 3:
					// Menu entry 3 posts message 7 to MainView.mHandler.
					MainView.mHandler.sendMessage(Message.obtain(
							MainView.mHandler, 7, null));
					break;
				default:
					break;
				}
			}

			break;
		}
	}

	@Override
	public void key(int type, int key) {
		// Skipping to the menu works only during the animation phase; in other phases input here
		// is ignored.
		if (type == 1 && (nShot & 0x0F00) == 256)
			nShot = 512;
	}

	@Override
	public void point(int type, int x, int y) {
		if ((nShot & 0x0F00) == 256)
			nShot = 512;
	}

	@Override
	public void changeShot(int curShot) {
		if (curShot >= 0)
			nShot = curShot;
	}
}
