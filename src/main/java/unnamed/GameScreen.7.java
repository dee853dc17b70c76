/*
 * Drives a multi-step end-of-day results sequence, saves and restores game progress as fixed-order
 * ints in record store records, and decides when a day is over. drawScreen2 runs once per frame
 * and branches on animStep. Step 0 rates the day and drops a banner, step 1 shows a summary grid,
 * step 2 shows a goal grid with a breaking-piece effect, and any other step shows a ranking table
 * while pendingScore is counted into score. loadBoxImages and loadState must agree exactly on
 * field order and counts, because the record holds bare ints with no tags. checkComplete inspects
 * board and playerStates and, at day end, switches to state 6 and sets upgradeLevels flags from
 * counters and score.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Screen implements J2ME.Updatable {
	private boolean finished;
	private int stage3 = 0;
	private int level = 0;
	private int cursorLimit = 5;
	private int mode2;
	private Image[] numberImages2;
	private Image[] images2;
	private int animStep;
	private int animFrame;
	private int animCycle;
	private int animPhase;
	/**
	 * Y positions for image 20 in step 0, indexed by animCycle, which stops at the last index, so
	 * the banner falls through 1, 5, 10 … 140 over eight frames and then stays at 140.
	 */
	private int[] scoreThresholds = {1, 5, 10, 25, 45, 70, 100, 140};
	/**
	 * Nine values drawn as numbers in the step 1 3x3 grid; the cell at row r, column c uses index
	 * r*3+c.
	 */
	private int[] cellFlags = new int[9];
	private int animTimer;
	/**
	 * Rating per level index: 1, 2 or 0 from the energy check in step 0. level indexes it
	 * directly, so level must stay within 0..4.
	 */
	private int[] dayScores = new int[5];
	private int currentEnergy;
	private int energyMax;
	private int energyMid;
	private int[][] board;
	/**
	 * One-based index into machineNames and foodDescriptions; -1 means step 2 has not been
	 * initialised yet.
	 */
	private int goalIndex;
	private int lastGoalIndex;
	private boolean orderRequested;
	private int pendingScore;
	private Tracker achievements = new Tracker();

	private void drawScreen2(Graphics graphics) {
		if (this.animStep == 0) {
			if (this.images2 == null) {
				GameScreen c1 = this;
				// The rating runs only while images2 is null, so it happens once per image load.
				this.pendingScore = 0;
				// Rate the finished day by the energy used and pick the matching reward
				if (c1.currentEnergy < c1.energyMax) {
					c1.dayScores[c1.level] = 1;
					c1.pendingScore = c1.levelTable[c1.stage3][c1.level][0];
					c1.staffLevels[4]++;
				} else if (c1.currentEnergy < c1.energyMid) {
					c1.dayScores[c1.level] = 2;
					c1.pendingScore = c1.levelTable[c1.stage3][c1.level][1];
				} else {
					c1.dayScores[c1.level] = 0;
					c1.pendingScore = c1.levelTable[c1.stage3][c1.level][2];
				}
				this.loadStatImages(0);
			}

			graphics.drawImage(this.images2[20], 160, this.scoreThresholds[this.animCycle], 33);
			++this.animFrame;
			if (this.animCycle < this.scoreThresholds.length - 1) {
				++this.animCycle;
			}

			// A second image set is requested halfway through the 21-frame intro.
			if (this.animFrame == 10) {
				this.loadStatImages(1);
			}

			// On frame 21 the intro ends: counters reset for the next step and the return skips
			// the rest of this frame.
			if (this.animFrame > 20) {
				this.animStep = 1;
				this.animFrame = 0;
				this.animCycle = 0;
				this.animTimer = 1;
				return;
			}
		} else {
			int i1;
			int i2;
			if (this.animStep == 1) {
				graphics.drawImage(this.images2[18], 84, 240, 40);
				this.drawExpandingBox(graphics, 160, 272, 0, 5, 0);
				if (this.boxOpened) {
					// Contents appear only once the expanding box reports open. Cells sit 47 px
					// apart horizontally and 36 px vertically, and cell k uses number image 1+9*k,
					// so the centre cell (k=4) uses image 37.
					for (graphics.drawImage(this.images2[35], 150, 20, 17), graphics.setColor(16777215), graphics.fillRect(80, 37, 152, 13), graphics.drawImage(this.images2[29], 82, 37, 20), i1 = 0; i1 < 3; ++i1) {
						for (i2 = 0; i2 < 3; ++i2) {
							graphics.drawImage(this.images2[34], 100 + i2 * 47, 69 + i1 * 36, 3);
							graphics.drawImage(this.numberImages2[1 + 9 * (i1 * 3 + i2)], 100 + i2 * 47, 69 + i1 * 36, 3);
							graphics.drawImage(this.images2[36], 116 + i2 * 47, 77 + i1 * 36, 20);
							this.drawNumber(graphics, 121 + i2 * 47, 75 + i1 * 36, this.cellFlags[i1 * 3 + i2], 0);
						}
					}

					graphics.fillRect(80, 159, 152, 13);
					// One icon per grid row, six per line, 14 px apart, with 20 px between lines;
					// i1=7 lands at (98,195).
					for (graphics.fillRect(169, 172, 4, 56), graphics.drawImage(this.images2[30], 82, 160, 20), i1 = 0; i1 < this.gridRows; ++i1) {
						graphics.drawImage(this.images2[37], 84 + 14 * (i1 % 6), 175 + 20 * (i1 / 6), 20);
					}

					graphics.drawImage(this.images2[31], 179, 160, 20);
					this.drawClock(graphics, 182, 185, this.currentEnergy);
				}

				this.setPanelButtons(false, 8, 7);
				this.drawButtonPanel(graphics);
				return;
			}

			GameScreen c1;
			if (this.animStep == 2) {
				// Seven 40 px bands with rising green form a gradient; the last band has zero
				// height and draws nothing.
				graphics.setColor(255, 101, 47);
				graphics.fillRect(0, 0, 320, 40);
				graphics.setColor(255, 120, 47);
				graphics.fillRect(0, 40, 320, 40);
				graphics.setColor(255, 140, 47);
				graphics.fillRect(0, 80, 320, 40);
				graphics.setColor(255, 155, 47);
				graphics.fillRect(0, 120, 320, 40);
				graphics.setColor(255, 169, 47);
				graphics.fillRect(0, 160, 320, 40);
				graphics.setColor(255, 189, 47);
				graphics.fillRect(0, 200, 320, 40);
				graphics.setColor(255, 204, 47);
				graphics.fillRect(0, 240, 320, 0);
				graphics.drawImage(this.images2[46], 0, 240, 36);
				// First frame of step 2: animTimer starts at 60, outside the 40–60 break window,
				// so no pieces fly until the timer is set lower elsewhere.
				if (this.goalIndex == -1) {
					this.goalIndex = 0;
					this.lastGoalIndex = 27;
					this.animTimer = 60;
				}

				// 27 cells in four columns of 31 px, centred from (160,22); i1=5 sits at (191,53).
				// Cells before lastGoalIndex-1 show image 44 plus number image i1/3*9+(i1%3)*2+1
				// (i1=5 gives 14). The cell at lastGoalIndex-1 changes to the later style only
				// once animTimer is 40 or less.
				for (i1 = 0; i1 < 27; ++i1) {
					if (i1 >= this.lastGoalIndex - 1 && (i1 != this.lastGoalIndex - 1 || this.animTimer <= 40)) {
						graphics.drawImage(this.images2[45], 160 + 31 * (i1 % 4), 22 + 31 * (i1 / 4), 3);
						if (i1 == this.goalIndex - 1) {
							// (animTimer%2)*2-1 alternates between -1 and +1, so the selected cell
							// shakes by one pixel each frame.
							graphics.drawImage(this.images2[38], 160 + 31 * (i1 % 4) - 1 + (this.animTimer % 2 << 1), 22 + 31 * (i1 / 4), 3);
						} else {
							graphics.drawImage(this.images2[38], 160 + 31 * (i1 % 4), 22 + 31 * (i1 / 4), 3);
						}
					} else {
						graphics.drawImage(this.images2[44], 160 + 31 * (i1 % 4), 22 + 31 * (i1 / 4), 3);
						graphics.drawImage(this.numberImages2[i1 / 3 * 9 + (i1 % 3 << 1) + 1], 160 + 31 * (i1 % 4), 22 + 31 * (i1 / 4), 3);
						if (i1 == this.goalIndex - 1) {
							graphics.drawImage(this.images2[43], 160 + 31 * (i1 % 4), 22 + 31 * (i1 / 4), 3);
						}
					}
				}

				++this.animTimer;
				// The init value 60 is incremented to 61 before this check, so the first frame of
				// step 2 never fires trigger 33.
				if (this.animTimer == 60 && this.stage3 == 0 && this.level == 0) {
					this.finished = true;
					this.achievements.trigger(33);
				}

				// Four pieces fly apart from the selected cell
				if (this.animTimer > 40 && this.animTimer < 60) {
					// Each piece moves 4 px per frame from the shaking cell, one toward each
					// corner (images 39–42: up-left, up-right, down-left, down-right); at
					// animTimer 50 each is 40 px away on both axes.
					graphics.drawImage(this.images2[39], 160 + 31 * ((this.goalIndex - 1) % 4) - 1 + (this.animTimer % 2 << 1) - (this.animTimer - 40 << 2), 22 + 31 * ((this.goalIndex - 1) / 4) - (this.animTimer - 40 << 2), 3);
					graphics.drawImage(this.images2[40], 160 + 31 * ((this.goalIndex - 1) % 4) - 1 + (this.animTimer % 2 << 1) + (this.animTimer - 40 << 2), 22 + 31 * ((this.goalIndex - 1) / 4) - (this.animTimer - 40 << 2), 3);
					graphics.drawImage(this.images2[41], 160 + 31 * ((this.goalIndex - 1) % 4) - 1 + (this.animTimer % 2 << 1) - (this.animTimer - 40 << 2), 22 + 31 * ((this.goalIndex - 1) / 4) + (this.animTimer - 40 << 2), 3);
					graphics.drawImage(this.images2[42], 160 + 31 * ((this.goalIndex - 1) % 4) - 1 + (this.animTimer % 2 << 1) + (this.animTimer - 40 << 2), 22 + 31 * ((this.goalIndex - 1) / 4) + (this.animTimer - 40 << 2), 3);
				}

				this.boxHeight = 121;
				this.drawExpandingBox(graphics, 136, 137, 0, 89, 14);
				graphics.setColor(16777215);
				graphics.fillRect(10, 20, 122, FontConfig.fontHeight);
				graphics.setColor(0);
				graphics.drawString(this.machineNames[this.goalIndex - 1], 70, 20, 17);
				this.drawDescription(graphics, this.foodDescriptions[this.goalIndex - 1], 13, 20 + FontConfig.fontHeight, 110, 124 - FontConfig.fontHeight, 0);
				this.setPanelButtons(false, -1, 7);
				this.drawButtonPanel(graphics);
				return;
			}

			c1 = this;
			// Count the pending reward into the score step by step
			if (this.pendingScore > 0) {
				// Counts in hundreds, then tens, then ones. A pending 235 takes two frames of 100,
				// three of 10 down to 5, then five of 1: ten frames in all.
				if (c1.pendingScore > 100) {
					c1.score += 100;
					c1.pendingScore -= 100;
				} else if (c1.pendingScore > 10) {
					c1.score += 10;
					c1.pendingScore -= 10;
				} else if (c1.pendingScore > 0) {
					++c1.score;
					--c1.pendingScore;
				}
			}

			// A 19x16 grid of 31 px tiles whose image follows (row+column)%7, forming diagonal
			// stripes. Both offsets scroll by animPhase, and 217 is 7*31, one full pattern period,
			// so the reset to 0 shows no jump.
			for (i1 = -7; i1 < 9; ++i1) {
				for (i2 = -7; i2 < 12; ++i2) {
					graphics.drawImage(this.images2[22 + (i2 + i1 + 14) % 7], i2 * 31 + this.animPhase, i1 * 31 + this.animPhase, 20);
				}
			}

			++this.animPhase;
			if (this.animPhase > 217) {
				this.animPhase = 0;
			}

			graphics.drawImage(this.images2[18], 84, 240, 40);

			// Rows up to level are shown as done with image 15. Row level+1 shows the numbers
			// stage3+1 and level+2 on a white strip. Rows beyond that are drawn shifted to x=73.
			for (i1 = 0; i1 < this.cursorLimit; ++i1) {
				if (i1 < this.level + 2) {
					graphics.drawImage(this.images2[14], 0, 30 + i1 * 20, 20);
					if (i1 < this.level + 1) {
						graphics.drawImage(this.images2[15], 8, 33 + i1 * 20, 20);
					} else {
						graphics.setColor(16777215);
						graphics.fillRect(8, 32 + i1 * 20, 80, 15);
						graphics.drawImage(this.images2[16], 10, 33 + i1 * 20, 20);
						this.drawRightNumber(graphics, 65, 39 + i1 * 20, this.stage3 + 1, 0);
						this.drawNumber(graphics, 66, 42 + i1 * 20, -11, 0);
						this.drawNumber(graphics, 72, 39 + i1 * 20, this.level + 2, 0);
					}

					if (this.dayScores[i1] > 0) {
						graphics.drawImage(this.images2[this.dayScores[i1] + 46], 66, 46 + i1 * 20, 33);
					}
				} else {
					graphics.drawImage(this.images2[14], 73, 30 + i1 * 20, 20);
				}
			}

			this.boxHeight = 256;
			this.drawExpandingBox(graphics, 148, 272, 0, 5, 0);
			// Set once the current score has been placed in the table
			i1 = 0;

			// 13 ranking rows, 16 px apart. The score takes the first of the first 12 rows whose
			// levelSpeeds entry it meets, or row 12 if none. Rows after it show entry i2-1. For
			// example, if the score first meets levelSpeeds[3], rows 0–2 show entries 0–2, row 3
			// shows the score, and row 4 shows entry 3.
			for (i2 = 0; i2 < 14; ++i2) {
				graphics.setColor(255, 160, 47);
				graphics.fillRect(88, 2 + i2 * 16, 134, 1);
				if (i2 < 13) {
					if (i1 == 0 && i2 < 12 && score >= levelSpeeds[i2]) {
						i1 = 1;
						graphics.setColor(16777215);
						graphics.fillRect(88, 3 + i2 * 16, 134, 15);
						graphics.drawImage(this.images2[19], 102, 4 + i2 * 16, 20);
						this.drawNumber(graphics, 192, 10 + i2 * 16, score, 0);
					} else if (i2 == 12 && i1 == 0) {
						graphics.setColor(16777215);
						graphics.fillRect(88, 195, 134, 15);
						graphics.drawImage(this.images2[19], 102, 196, 20);
						this.drawNumber(graphics, 192, 202, score, 0);
					} else {
						graphics.drawImage(this.images2[i2 - i1], 102, 4 + i2 * 16, 20);
						this.drawNumber(graphics, 192, 10 + i2 * 16, levelSpeeds[i2 - i1], 0);
					}

					this.drawRightNumber(graphics, 100, 10 + i2 * 16, i2 + 1, 0);
				}
			}

			this.setPanelButtons(false, 6, 7);
			this.drawButtonPanel(graphics);
		}

	}

	/**
	 * Stores credits alone as one int in record 3 and mirrors the value into Game.instance.
	 * Exceptions are only printed, so callers cannot tell whether the write failed.
	 */
	private void saveCount() {
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			dataOutputStream.writeInt(credits);
			Game.instance.credits = credits;
			byte[] abyte0 = byteArrayOutputStream.toByteArray();
			Game.instance.store.writeRecord(3, abyte0, 0, abyte0.length);
			dataOutputStream.close();
			byteArrayOutputStream.close();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

	}

	// Writes the whole game state to record 2
	public final void loadBoxImages() {
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			dataOutputStream.writeInt(credits);
			dataOutputStream.writeInt(score);
			dataOutputStream.writeInt(this.stage3);
			dataOutputStream.writeInt(this.level);

			int i1;
			for (i1 = 0; i1 < this.dayScores.length; ++i1) {
				dataOutputStream.writeInt(this.dayScores[i1]);
			}

			// The array lengths fix the record size; loadState reads back exactly these counts.
			for (i1 = 0; i1 < upgradeLevels.length; ++i1) {
				dataOutputStream.writeInt(upgradeLevels[i1]);
			}

			for (i1 = 0; i1 < this.staffLevels.length; ++i1) {
				dataOutputStream.writeInt(this.staffLevels[i1]);
			}

			byte[] abyte0 = byteArrayOutputStream.toByteArray();
			Game.instance.store.writeRecord(2, abyte0, 0, abyte0.length);
			dataOutputStream.close();
			byteArrayOutputStream.close();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

	}

	/**
	 * Reads record 2 in the same order it was written. If the record is short, the exception is
	 * printed and the fields read before it stay overwritten.
	 */
	private void loadState() {
		try {
			byte[] abyte0 = Game.instance.store.readRecord(2);
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(abyte0);
			DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
			credits = dataInputStream.readInt();
			score = dataInputStream.readInt();
			this.stage3 = dataInputStream.readInt();
			this.level = dataInputStream.readInt();

			int i1;
			for (i1 = 0; i1 < this.dayScores.length; ++i1) {
				this.dayScores[i1] = dataInputStream.readInt();
			}

			for (i1 = 0; i1 < upgradeLevels.length; ++i1) {
				upgradeLevels[i1] = dataInputStream.readInt();
			}

			for (i1 = 0; i1 < this.staffLevels.length; ++i1) {
				this.staffLevels[i1] = dataInputStream.readInt();
			}

			dataInputStream.close();
			byteArrayInputStream.close();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

	}

	/**
	 * When flag is set, the row is first marked in bubbleImages and digit string i1*3+1 is added.
	 * Icons and the sprite for row i1 are reloaded in every case.
	 */
	private void refreshRow(int i1, boolean flag) {
		if (flag) {
			bubbleImages[i1] = 1;
			this.addDigitString(i1 * 3 + 1);
		}

		this.loadUpgradeIcons(i1);
		this.loadStationSprite(i1);
	}

	/**
	 * Returns false in mode2 2 or while any board row has [1] below [2]. Returns true at once,
	 * with no other effect, if any of the three playerStates has [0] above -3. Only when all three
	 * are at -3 or lower does the day-end branch below run.
	 */
	private boolean checkComplete() {
		if (this.mode2 == 2) {
			return false;
		} else {
			for (int i1 = 0; i1 < this.board.length; ++i1) {
				if (this.board[i1][1] < this.board[i1][2]) {
					return false;
				}
			}

			for (int i2 = 0; i2 < 3; ++i2) {
				if (playerStates[i2][0] > -3) {
					return true;
				}
			}

			// The very first day sets flags and fires trigger 18 instead of moving to state 6.
			if (this.stage3 == 0 && this.level == 0) {
				this.finished = true;
				this.orderRequested = true;
				this.achievements.trigger(18);
			} else {
				this.changeState(6);
				GameScreen c1 = this;
				// Unlock the achievements reached so far
				if (stage3 == 0 && c1.level == 0) {
					c1.upgradeLevels[0] = 1;
				}

				if (c1.stage3 == 0 && c1.level == 4) {
					c1.upgradeLevels[1] = 1;
				}

				if (c1.stage3 == 2 && c1.level == 4) {
					c1.upgradeLevels[2] = 1;
				}

				// The thresholds are inclusive counts: above 49 means at least 50.
				if (c1.staffLevels[3] > 49) {
					c1.upgradeLevels[3] = 1;
				}

				// staffLevels[4] grows by one for each day rated 1 in step 0, so this needs five
				// such days and the check below needs eighteen.
				if (c1.staffLevels[4] > 4) {
					c1.upgradeLevels[4] = 1;
				}

				if (c1.score >= 10000) {
					c1.upgradeLevels[5] = 1;
				}

				if (c1.staffLevels[6] > 29) {
					c1.upgradeLevels[6] = 1;
				}

				if (c1.staffLevels[7] > 99) {
					c1.upgradeLevels[7] = 1;
				}

				if (c1.staffLevels[4] > 17) {
					c1.upgradeLevels[8] = 1;
				}
			}

			return true;
		}
	}
}
