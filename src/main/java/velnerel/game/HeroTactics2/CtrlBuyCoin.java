/*
 * Coin purchase dialog offering two amounts, 1000 and 4000, which the arrow buttons toggle. The
 * shot field drives a purchase: 0 idle, 1 set up billing and start the network request on the next
 * draw, 2 wait for it to finish. A confirmed charge credits the amount through MainView.charge,
 * m.addVelnerel and the temp data total, then returns to 0; a failed start or a failed check also
 * returns to 0.
 */
package velnerel.game.HeroTactics2;

import velnerel.lib.Box;
import velnerel.lib.Ctrl;
import velnerel.lib.CtrlButton;
import velnerel.lib.CtrlList;
import velnerel.lib.Graphics;
import velnerel.lib.Wipi_Ranking;

public class CtrlBuyCoin extends Ctrl
{
	static MainActivity ac;
	MarketBilling ft, mb;
	Wipi_Ranking rank;
	int[] coinNum = new int[2]; 
	int shot, select, len, state;
	String[] text;
	Box box;
	CtrlList uButton, arrow;
	static final int FREE_TRIAL			= 0, 
					 CASH_ITEM 			= 1;
	
	CtrlBuyCoin()
	{
		ID = 12;
		rt.x = MainView.hW - 200;
		rt.y = MainView.hH - 200;
		rt.w = rt.h = 400;
		
		shot = 0;
		coinNum[0] = 1000;
		coinNum[1] = 4000;
		select = 0;
		text = Graphics.getMultiString(m.getString(0), 340);
		len = text.length;
		
		box = new Box(0, rt.x, rt.y, rt.w, rt.h);
		arrow = new CtrlList(0, rt.x + (rt.w >> 1) - 120, rt.y + rt.h - 180, 240, 80, 2, 1);
		
		for (int i = 0; i < arrow.getButtonNumber(); i++)
		{
			CtrlButton cb = arrow.getButton(i);
			cb.setBaseImage("img/" + (2 - i));
			cb.setFocusImage("img/" + (2 - i) + "a");
		}		
		arrow.alignButton();
		
		uButton = new CtrlList(0, rt.x + rt.w - 140, rt.y + rt.h - 88, 120, 80, 2, 1);
		for (int i = 0; i < uButton.getButtonNumber(); i++)
		{
			CtrlButton cb = uButton.getButton(i);
			cb.setBaseImage("img/" + (3 + i));
			cb.setFocusImage("img/" + (3 + i) + "a");
		}		
		uButton.alignButton();			
	}

	/**
	 * Chooses price tier 0 for the first amount and tier 1 for any other value, on a new billing
	 * object that draw() then uses.
	 */
	void charge(int v, boolean f) {
		mb = new MarketBilling();
		if(v == coinNum[0]){
			mb.setPrice(0);
		}else{
			mb.setPrice(1);
		}
	}

	@Override
	public void draw(Graphics g)
	{
		box.draw(g);
		g.setColor(0xffffffff);
		for (int i = 0; i < len; i++)
			g.drawString(text[i], rt.x + 20, rt.y + 20 + i * 34);
		arrow.draw(g);
		uButton.draw(g);
		MainView.number[4].drawNumber(g, coinNum[select], rt.x + rt.w - 160, rt.y + rt.h - 156, true, 1, 0);
		
		switch (shot)
		{
		case 1:
			charge(coinNum[select], m.isTouch);
			
			if (mb.doNetwork())
				shot++;
			else
			{
				mb.disconnect();
				shot = 0;
			}
			break;
		case 2:
			if (mb.isDone())
			{
				if (mb.checkCharge())
				{
					MainView.charge(coinNum[select]);
					m.addVelnerel(coinNum[select]);
					m.saveTempData(coinNum[select] + m.loadTempData());
					shot = 0;
				}else
				{
					shot = 0;
				}
			}
			break;
		}
	}
	
	@Override
	public int point(int type, int x, int y)
	{
		int r = -1;
		// Touches are handled while idle or while waiting for billing. A touch outside the dialog
		// closes it through the handler with code 4.
		if (shot == 0 || shot == 2)
		{
			if (x < rt.x || x >= rt.x + rt.w || y < rt.y || y >= rt.y + rt.h)
			{
				r = m.ctrlKeyHandler(ID, 4, 0);
				return r;
			}
			
			arrow.point(type, x, y);
			uButton.point(type, x, y);
			
			if (arrow.getEvent() == 1)
			{
				select = 1 - select;
			}else 
			if (uButton.getEvent() == 1)
			{
				if (uButton.select == 1)
					r = m.ctrlKeyHandler(ID, 4, 0);
				else
				if (uButton.select == 0)
					shot = 1;
			}
		}
		return r;
	}

	@Override
	public int key(int type, int key)
	{
		int r = -1;
		if (shot == 0)
		{
			arrow.key(type, key);
			
			if (arrow.getEvent() == 2)
				select = 1 - select;
			
			if (type == 1)
			{
				if (key == 6)
					r = m.ctrlKeyHandler(ID, 4, 0);
				else
				if (key == 1)
				{
					m.popupVal[0] = "" + coinNum[select];
					// The second value removes 1000 for each full 4000: 4000 gives 3000, while
					// 1000 stays 1000 because 1000 / 4000 is 0.
					m.popupVal[1] = "" + (coinNum[select] - (coinNum[select] / 4000) * 1000);
					m.popup(37);
				}
			}
		}
		return r;
	}
}
