/*
 * Keeps a fixed pool of 35 screen effects and applies their game results while drawing them. add
 * claims the first slot with type -1 and sets it up either as a rising plus/minus number popup or
 * as an MMR animation from "eff/" plus the type's low byte. draw advances live slots, changes HP
 * through the static stage at trigger frames, spawns popups through add, and passes finished slots
 * to removeAt, which may keep the last user of a file cached so findEffect can still find it.
 */
package velnerel.game.HeroTactics2;

import velnerel.lib.Graphics;
import velnerel.lib.MMR;
import velnerel.lib.MathEx;
import velnerel.lib.POS;
import velnerel.lib.Sound;
import velnerel.lib.Timer;

public class EffectSet {
	final static int SIZE = 35;
	Effect[] list;
	/**
	 * Must be set before draw reaches a healing or damage effect, since those read mobList and the
	 * HP pairs from it.
	 */
	static Stage stage;

	EffectSet() {
		list = new Effect[EffectSet.SIZE];

		for (int i = 0; i < EffectSet.SIZE; i++) {
			list[i] = new Effect();
			list[i].timer = new Timer(90);
			list[i].type = -1;
		}
	}

	/**
	 * The low byte of vType picks the file and bits 16 and up pick the motion: 0x00010003 plays
	 * motion 1 of "eff/3". Returns null when all 35 slots are taken; target starts at 0 for the
	 * caller to set.
	 */
	Effect add(int vType, int px, int py, int value, MMR cache) {
		int freeSlot = -1;

		for (int i = 0; i < EffectSet.SIZE; i++) {
			if (list[i].type == -1) {
				freeSlot = i;
				break;
			}
		}

		if (freeSlot < 0)
			return null;

		Effect ef = list[freeSlot];
		int index = vType >> 16;

		// (-1, -1) stands for the screen centre.
		if (px == -1 && py == -1) {
			px = MainView.hW;
			py = MainView.hH;
		}

		if ((vType & 0xff) == 100) { // 붙임.
			// Plus popups get a fresh 90-frame timer; minus popups restart the slot's existing
			// one.
			if (value > 0) {
				ef.img = Graphics.loadImg("img/plus.png");
				ef.timer = new Timer(90);
			} else if (value <= 0) {
				ef.img = Graphics.loadImg("img/minus.png");
				ef.timer.reset();
			}
		} else {
			// Searched before this slot's type is set, so only other slots, cached ones included,
			// can lend their MMR to the new one.
			int sharedSlot = findEffect(vType & 0xff);
			String str = "eff/" + (vType & 0xff);
			MMR mmr;

			if (sharedSlot >= 0)
				mmr = new MMR(str, list[sharedSlot].mmr);
			else
				mmr = new MMR(str);

			ef.mmr = mmr;

			// Kinds 4, 6 and 8 loop, and kind 0 takes its motion from MathEx.rand(0, 1) instead of
			// the upper bits.
			if ((vType & 0xff) == 4 || (vType & 0xff) == 6 || (vType & 0xff) == 8) {
				mmr.setLoop(true);
			} else if ((vType & 0xff) == 0) {
				mmr.setMotion(MathEx.rand(0, 1));
			} else {
				mmr.setMotion(index);
			}
		}

		ef.type = vType;
		ef.posX = px;
		ef.posY = py;
		ef.value = value;
		ef.target = 0;
		ef.isSound = false;
		ef.isCache = false;

		return ef;
	}

	/**
	 * Only low bytes are compared, so motion bits are ignored; nulled slots are skipped and the
	 * first match wins.
	 */
	int findEffect(int vType) {
		for (int i = 0; i < EffectSet.SIZE; i++) {
			if (list[i] != null && (list[i].type & 0xff) == (vType & 0xff)) {
				return i;
			}
		}

		return -1;
	}

	void remove(Effect e) {
		for (int i = 0; i < EffectSet.SIZE; i++) {
			Effect ef = list[i];

			if (ef != null && ef == e) {
				removeAt(i, false);
			}
		}
	}

	void removeAllElement() {
		for (int i = 0; i < EffectSet.SIZE; i++) {
			if (list[i] != null) {
				removeAt(i, false);
				list[i] = null;
			}
		}
	}

	/**
	 * Returns false when keepCache is true and no other slot shares the file: the slot keeps its type
	 * and MMR and is flagged isCache so draw skips it. The type is cleared before findEffect so
	 * the slot does not match itself.
	 */
	boolean removeAt(int idx, boolean keepCache) {
		Effect ef = list[idx];

		if (ef.type == 100 || ef.type == 101) {
			ef.img = null;
			ef.type = -1;
		} else {
			int oldType = ef.type;

			ef.type = -1;
			int sharedSlot = findEffect(oldType);

			// Another slot still plays this file, so this MMR is unflagged as localImage and
			// dropped.
			if (sharedSlot >= 0) { /* 해당되는 이펙트 있으면.. */
				if (ef.mmr != null)
					ef.mmr.localImage = false;

				ef.mmr = null;
				if (ef.img != null)
					ef.img = null;
				ef.type = -1;
			} else {
				ef.mmr.localImage = true;

				if (keepCache) {
					ef.type = oldType;
					ef.isCache = true;
					return false;
				}

				ef.mmr = null;
				ef.img = null;
			}
		}

		return true;
	}

	void pause() {
		for (int i = 0; i < EffectSet.SIZE; i++) {
			Effect ef = list[i];

			if (ef != null) {
				if (ef.mmr != null) {
					ef.mmr.pause();
				}

				if (ef.timer != null)
					ef.timer.pause();
			}
		}
	}

	void resume() {
		for (int i = 0; i < EffectSet.SIZE; i++) {
			Effect ef = list[i];

			if (ef != null) {
				if (ef.mmr != null) {
					ef.mmr.resume();
				}

				if (ef.timer != null)
					ef.timer.resume();
			}
		}
	}

	void draw(Graphics g) {
		for (int i = 0; i < EffectSet.SIZE; i++) {
			Effect ef = list[i];

			// Cached slots keep their type, so they have to be skipped here explicitly.
			if (ef.type == -1 || ef.isCache)
				continue;

			boolean isEndEffect = false;

			if (ef.type == 100) { /* 플러스.. 또는 점수 붙이기 이펙트. */
				// Alpha falls by 11 and the image rises one pixel per timer frame: at frame 20
				// alpha is 35, at frame 21 it is drawn at 24 and the popup then ends.
				int alpha = 0xff - ef.timer.getFrame() * 11;
				g.drawImageAlpha(ef.img, ef.posX, ef.posY - ef.timer.getFrame(), alpha);

				if (ef.value > 0) {
					MainView.number[5].drawNumberAlpha(alpha, g, ef.value, ef.posX - 4, ef.posY - ef.timer.getFrame() - 2);
				} else {
					MainView.number[4].drawNumberAlpha(alpha, g, -(ef.value), ef.posX - 4, ef.posY - ef.timer.getFrame() - 12);
				}

				if (ef.timer.getFrame() > 20) {
					isEndEffect = true;
				}
			} else {
				// The switch tests the full type, so motion bits matter: 0x00010001 and 1 are
				// separate cases.
				isEndEffect = ef.mmr.draw(g, ef.posX, ef.posY);

				switch (ef.type) {
				case 1:
				case 2:
				case 3:
				case 5:
					// Applied once after frame 5, then zeroed. A target above 0 names mob target -
					// 1, -1 means enemyHP and -2 myHP; HP is added, so a negative value lowers it,
					// and it is capped at its maximum.
					if (ef.value != 0) {
						if (ef.type == 1 && ef.mmr.getFrame() == 3 && !ef.isSound) {
							Sound.play(5);
							ef.isSound = true;
						}

						if (ef.mmr.getFrame() > 5) {
							if (ef.target > 0) {
								Creature mob = stage.mobList.getMobID(ef.target - 1);

								if (mob != null) {
									mob.HP += ef.value;

									if (mob.HP <= 0) {
										mob.setState(Creature.DIE);
									} else if (mob.HP > mob.maxHP) {
										mob.HP = mob.maxHP;
									}

									// The popup may take a slot after i and so be drawn in this
									// same pass.
									add(100, ef.posX, ef.posY, ef.value, null);
								}
							} else if (ef.target == -1) {
								stage.enemyHP[0] += ef.value;

								if (stage.enemyHP[0] > stage.enemyHP[1])
									stage.enemyHP[0] = stage.enemyHP[1];

								add(100, ef.posX, ef.posY, ef.value, null);
							} else if (ef.target == -2) {
								stage.myHP[0] += ef.value;

								if (stage.myHP[0] > stage.myHP[1])
									stage.myHP[0] = stage.myHP[1];

								add(100, ef.posX, ef.posY, ef.value, null);
							}

							ef.value = 0;
						}
					}

					break;

				case 11:
					if (ef.mmr.getFrame() == 1 && !ef.isSound) {
						Sound.play(5);
						ef.isSound = true;
					}

					if (isEndEffect) {
						int mobSize = stage.mobList.getMobNum();

						for (int j = 0; j < mobSize; j++) {
							Creature cr = stage.mobList.getMob(j);

							// Side sits in bits 16 and up, lane in the low byte, and the opposite
							// side is hit: 0x00010002 hits side 0 in lane 2.
							if (cr != null && cr.lane == (ef.target & 0xff)
									&& cr.side == 1 - (ef.target >> 16)) { /* 타겟을 판별함. */
								cr.HP += ef.value;

								if (cr.HP <= 0) {
									cr.setState(Creature.DIE);
								}

								POS p = stage.mobList.getPosInScreen(cr);
								add(100, p.x, p.y, ef.value, null);
							}
						}
					}

					break;

				case 12:
					if (isEndEffect) {
						int mobSize = stage.mobList.getMobNum();

						for (int j = 0; j < mobSize; j++) {
							Creature cr = stage.mobList.getMob(j);
							// Bits 8 to 15 give the lane and the low byte a 20-unit cell: 0x0305
							// hits lane 3 at posInLane 100 to 119.
							if (cr != null && cr.lane == ((ef.target >> 8) & 0xff)
									&& cr.posInLane / 20 == (ef.target & 0xff)) { /* 타겟을 판별함. */
								cr.HP += ef.value;

								if (cr.HP <= 0) {
									cr.setState(Creature.DIE);
								}

								POS p = stage.mobList.getPosInScreen(cr);
								add(100, p.x, p.y, ef.value, null);
							}
						}
					}

					break;

				case 15:
					if (ef.mmr.getFrame() == 1 && !ef.isSound) {
						Sound.play(13);
						ef.isSound = true;
					}

					if (isEndEffect) {
						int mobSize = stage.mobList.getMobNum();

						for (int j = 0; j < mobSize; j++) {
							Creature cr = stage.mobList.getMob(j);
							// Every flying creature not on side target is hit; this case and cases
							// 11, 12 and 0x00010001 do not cap HP at maxHP.
							if (cr != null && cr.flying > 0
									&& cr.side != ef.target) { /* 타겟을 판별함. */
								cr.HP += ef.value;

								if (cr.HP <= 0) {
									cr.setState(Creature.DIE);
								}

								POS p = stage.mobList.getPosInScreen(cr);
								add(100, p.x, p.y, ef.value, null);
							}
						}
					}

					break;

				case 0x00010001:
					// Frames 4 and 6 re-arm isSound, so the sound plays once on each of frames 3,
					// 5 and 7.
					if (ef.mmr.getFrame() == 3 || ef.mmr.getFrame() == 5 || ef.mmr.getFrame() == 7) {
						if (!ef.isSound) {
							Sound.play(5);
							ef.isSound = true;
						}
					} else if (ef.mmr.getFrame() == 4 || ef.mmr.getFrame() == 6) {
						ef.isSound = false;
					}

					if (!isEndEffect) {
						break;
					}

					int mobSize = stage.mobList.getMobNum();
					for (int j = 0; j < mobSize; j++) {
						Creature cr = stage.mobList.getMob(j);
						if (cr != null && 1 - cr.side == ef.target) {
							cr.HP += ef.value;

							if (cr.HP <= 0) {
								cr.setState(Creature.DIE);
							}

							POS p = stage.mobList.getPosInScreen(cr);
							add(100, p.x, p.y, ef.value, null);
						}
					}

					break;

				case 0x00010003:
					if (ef.mmr.getFrame() != 3 && ef.mmr.getFrame() != 5 && ef.mmr.getFrame() != 7) {
						if (ef.mmr.getFrame() == 4 || ef.mmr.getFrame() == 6) {
							ef.isSound = false;
						}
					} else if (!ef.isSound) {
						Sound.play(11);
						ef.isSound = true;
					}

					if (!isEndEffect) {
						break;
					}

					int mobSize3 = stage.mobList.getMobNum();

					for (int j = 0; j < mobSize3; j++) {
						Creature cr = stage.mobList.getMob(j);

						// Unlike 0x00010001, which hits the side opposite target, this hits side
						// target itself and caps HP at maxHP.
						if (cr != null && cr.side == ef.target) {
							cr.HP += ef.value;

							if (cr.HP <= 0) {
								cr.setState(Creature.DIE);
							} else if (cr.HP > cr.maxHP) {
								cr.HP = cr.maxHP;
							}

							POS p = stage.mobList.getPosInScreen(cr);
							add(100, p.x, p.y, ef.value, null);
						}
					}

					break;
				}
			}

			if (isEndEffect) {
				// Passing true keeps the MMR cached if no other slot uses its file.
				removeAt(i, true);
			}
		}
	}
}
