/*
 * Shows a skill's info card for the given index and level under a white overlay whose alpha drops
 * by one per timer frame, and ignores input until past frame 200, when a key of type 1 or a touch
 * release sets notifyEvent to CLOSE.
 */
package velnerel.game.HeroTactics2;

import velnerel.lib.Ctrl;
import velnerel.lib.Graphics;
import velnerel.lib.Timer;

public class CtrlAddSkill extends Ctrl
{
	Skill skill;	
	Timer timer;
	
	CtrlAddSkill(int skillIdx, int level)
	{
		skill = new Skill(skillIdx, level);
		timer = new Timer(2);
	}
	
	@Override
	public void draw(Graphics g)
	{
		skill.drawInfo(g, MainView.hW - 164, MainView.hH - 200, false);
		if (timer.getFrame() < 255)
		{
			g.setColor(0xffffffff);
			g.setAlpha(255 - timer.getFrame());
			g.fillRect(MainView.hW - 164, MainView.hH - 200, 328, 400);
			g.setAlpha(255);
		}
	}
	
	@Override
	public int key(int type, int key)
	{
		int r = -1;
		if (timer.getFrame() > 200 && type == 1) 
			r = notifyEvent = def.CLOSE;
		return r;
	}
	
	@Override
	public int point(int type, int x, int y)
	{
		int r = -1;
		if (timer.getFrame() > 200 && type == def.RELEASE) 
			r = notifyEvent = def.CLOSE;
		return r;
	}
}
