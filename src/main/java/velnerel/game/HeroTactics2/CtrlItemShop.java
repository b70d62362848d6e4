/*
 * Item shop grid read from the "shop" script, five slots per row, with a price and description
 * panel for the selected slot and an optional skill preview drawn over it. Each record holds an
 * icon byte, a two-byte price, a skill index byte and a description string. getItem() reads the
 * selected record into price, skillIdx and text. Purchases are stored in MainView.buyItem by slot
 * index, which swaps the slot icon for the bought image, and are saved with the user data.
 */
package velnerel.game.HeroTactics2;

import android.graphics.Bitmap;

import velnerel.lib.Ctrl;
import velnerel.lib.CtrlButton;
import velnerel.lib.CtrlScrollList;
import velnerel.lib.Graphics;
import velnerel.lib.LoadScript;
import velnerel.lib.MMR;

public class CtrlItemShop extends Ctrl
{
	LoadScript ls;
	Bitmap[] imgUI = new Bitmap[5];
	CtrlScrollList csl;
	
	String[] text;
	int price, skillIdx, select, textLen;
	
	Skill skill;
	
	CtrlItemShop()
	{
		ID = def.ID_ITEMSHOP;
		
		int i;
		for (i = 0; i < 3; i++)
			imgUI[i] = Graphics.loadImg("img/ui/b" + i + ".png");
		imgUI[3] = Graphics.loadImg("img/ui/un.png");
		imgUI[4] = Graphics.loadImg("img/ui/w2.png");
		ls = new LoadScript("shop");
		
		rt.x = MainView.hW - 240;
		rt.w = 480;
		rt.y = MainView.hH - 260;
		rt.h = 480;
		
		// The grid gets at least 15 slots, so at least three rows. Rows are (slots - 1) / 5 + 1 at
		// 72 px each: for example, 17 records give 4 rows and 288 px, of which 212 px are shown.
		int slotCount = ls.length;
		if (slotCount < 15) slotCount = 15;
		
		csl = new CtrlScrollList(0, rt.x + 14, rt.y + 14, rt.w - 28, (((slotCount - 1) / 5) + 1) * 72, 5, (slotCount - 1) / 5 + 1, def.V);		
		
		for (i = 0; i < csl.getButtonNumber(); i++)
		{
			CtrlButton cb = csl.getButton(i);
			if (i < ls.length)
			{
				ls.goOffset(i);
				if (!MainView.buyItem[i])
				{
					cb.setBaseImage("img/skill/" + ls.getByte1());
				}else
					cb.setBaseImage("img/skill/buy");
			}
			cb.rt.w = 84;
			cb.rt.h = 66;
		}
		
		csl.cursor = new MMR("csr/0");
		csl.cursor.setLoop(true);
		csl.setDrawRect(csl.rt.x, csl.rt.y, csl.rt.w, 212);
		csl.alignButton();
		csl.isFocus = true;
		
		getItem(csl.select);
	}

	void getItem(int idx)
	{
		// Padding slots beyond the script clear the price, skill and text, which hides the detail area.
		if (idx < ls.length)
		{
			ls.goOffset(idx);
			ls.getByte1();
			price = ls.getByte2();
			skillIdx = ls.getByte1();
			text = Graphics.getMultiString(ls.getVString(), 380);
			textLen = text.length;
			if (textLen <= 0) text = null;
		}
		else 
		{
			price = 0;
			skillIdx = -1;
			if (text != null && textLen > 0) text = null;
			textLen = 0;
		}
	}
	
	@Override
	public void draw(Graphics g)
	{
		g.setColor(0x3);
		g.fillRect(rt.x + 6, rt.y + 6, rt.w - 12, rt.h - 12);
		g.drawImage(imgUI[0], rt.x, rt.y);
		g.drawImage(imgUI[1], rt.x, rt.y + 12);
		g.drawImage(imgUI[2], rt.x + rt.w - 12, rt.y + 12);
		
		g.drawImage(imgUI[3], rt.x, rt.y + 230);
		
		csl.draw(g);
		
		g.setColor(0xffffffff);
		if (price > 0)
		{
			g.drawImage(imgUI[4], rt.x + 40, rt.y + 256);
			MainView.number[6].drawNumber(g, price, rt.x + 84, rt.y + 262);
			for (int i = 0; i < textLen; i++)
				g.drawString(text[i], rt.x + 40, rt.y + 360 + i * 32);
		}	
		if (skill != null)
			skill.drawInfo(g, MainView.hW - 164, MainView.hH - 200, false);
	}
	
	void buyItem(int n)
	{
		// When the loaded item has a negative skill index, buying raises skillNum instead, up to
		// 7.
		if (skillIdx < 0 && m.mySkill.skillNum < 7) 
			m.mySkill.skillNum++;
		
		CtrlButton cb = csl.getButton(n);
		cb.setBaseImage("img/skill/buy");
		
		MainView.buyItem[n] = true;
		m.saveUserData();
	}
	
	@Override
	public int point(int eventType, int px, int py)
	{
		int r = -1;
		
		if (px < rt.x || px > rt.x + rt.w || py < rt.y || py > rt.y + rt.h)
		{
			if (eventType == def.RELEASE)
			{
				notifyEvent = def.CLOSE;
				r = m.ctrlKeyHandler(ID, def.CLOSE, 0);
			}
		} else
		if (skill != null)
		{
			if (eventType == def.RELEASE)
				skill = null;
		}else
		if (px >= csl.drawRt.x && px <= csl.drawRt.x + csl.drawRt.w && py >= csl.drawRt.y && py <= csl.drawRt.y + csl.drawRt.h)
		{
			csl.point(eventType, px, py);
			
			if (csl.getEvent() == def.SELECT)
			{
				// The first tap on a slot selects it and loads its details. Tapping the already
				// selected slot opens a level 1 preview when it has a skill.
				if (select != csl.select)
				{
					select = csl.select;
					getItem(select);
				}
				else
				if (skillIdx >= 0)
					skill = new Skill(skillIdx, 1);
			}
		} else
		if (px > rt.x + rt.w - 200 && px < rt.x + rt.w && py > rt.y + 262 && py < rt.y + 350 && eventType == def.RELEASE)
		{
			if (MainView.buyItem[csl.select])
				m.popup(11);
			else 
			if (price > 0)
			{
				m.popupVal[0] = "" + price;
				m.popup(6);
			}
		}
		return r;
	}
	
	@Override
	public int key(int eventType, int keyCode)
	{
		// Keys are consumed without any action.
		return -1;
	}
}
