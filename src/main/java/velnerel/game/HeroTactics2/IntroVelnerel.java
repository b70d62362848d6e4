/*
 * Draws an animated logo: the word with four half-transparent bars that swing open over time, then
 * a flipped half-height copy below as a reflection, darkened by a gradient. The clock starts at
 * the first paint after creation or reset.
 */
package velnerel.game.HeroTactics2;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.SystemClock;

import velnerel.lib.Graphics;

public class IntroVelnerel {

	int tick = 0;

	long tStartTime = -1;

	int x,y;
	
	public IntroVelnerel() {
		
	}
	
	public void reset() {
		tStartTime = -1;
	}

	public void paint(Graphics g) {
		long now = SystemClock.uptimeMillis();
		
		if (tStartTime == -1)
			tStartTime = now;
		
		// One tick per 30 ms.
		tick = (int) (now - tStartTime) / 30;

		g.clearScreen(0);

		float rx = x + MainView.W * 0.3f;
		float ry = y + MainView.H * 0.5f;
		float fs = MainView.W / 9.0f;

		fBarSize = fs * 1.2f;

		float ox = rx - MainView.W * 0.1f;
		float oy = ry + fBarSize * 0.5f;

		Graphics.setFontSize(fs);
		g.setColor(0xffffff);
		Graphics.drawPaint.setFakeBoldText(true);
		g.drawString("VelneRel", rx, oy - fs * 0.2f);

		for (int i = 0; i < 4; i++)
			drawBar(g, i, ox, oy);
		
		g.save();
		// Mirrors about y = 10 + oy at half height, so the copy falls below the original.
		g.scale(1.0f, -0.5f, 0, 10 + oy); /* 맨 아래로 재정의 */
		g.setColor(0xffffff);
		g.drawString("VelneRel", rx, oy - fs * 0.2f);
		
		for (int i = 0; i < 4; i++)
			drawBar(g, i, ox, oy);
		
		Graphics.drawPaint.setFakeBoldText(false);
		
		// In mirrored space the gradient runs from opaque to half-transparent black, so the
		// reflection darkens away from the baseline.
		Graphics.drawPaint.setShader(new LinearGradient(0, oy - fBarSize - 1, 0, 10 + oy, 0xff000000, 0x80000000,
				Shader.TileMode.CLAMP));
		g.fillRect(0.0f, oy - fBarSize - 1, MainView.W, 11 + fBarSize);
		Graphics.drawPaint.setShader(null);
		
		Graphics.setFontSize(20.0f);
		g.restore();

	}

	int[] rgbBar = { 0xedf0f9, 0x8df4e9, 0x04d2fc, 0x0463bc };
	float[] rBar = { 0.6f, 0.8f, 1.0f, 1.0f };
	float[] degBar = { 10, 55, 90.0f, 120.0f };

	float fBarSize;

	private void drawBar(Graphics g, int nIndex, float ox, float oy) {

		g.save();

		g.setColor(0x80000000 | rgbBar[nIndex]);

		g.translate(ox, oy);

		// Bar n turns n + 1 degrees per tick up to its degBar limit: bar 3 reaches 120 at tick 30,
		// 900 ms in.
		float deg = tick * (nIndex + 1);

		g.rotate(-Math.min(deg, degBar[nIndex]));

		g.fillRect(0.0f, -fBarSize * 0.125f, fBarSize * rBar[nIndex], fBarSize * 0.25f);
		g.restore();
	}
}
