/*
 * Title menu overlay with eight entries, shown either as a four-row scrolling list (viewMode 0) or
 * as a detail view of the selected entry (viewMode 1). The detail views are character choice,
 * free-play credits, a saved-game summary, an honours gallery, options, help, a scrolling about
 * text and a quit prompt. The constructor loads the base images, starts music if it is on, and
 * reads save record 1 as four "~"-separated ints. paint loads further image groups on its first
 * and third calls and on demand per view. handleKey moves state and viewMode; confirming a game
 * entry drops the image references and stops music before switching screen. dialogVisible,
 * wrappedLines, achievementFlags and the text arrays are inherited fields.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu extends GameOverlay implements J2ME.Updatable {
	/**
	 * Only its length is read here; it sets the eight states 0–7 that state cycles through.
	 */
	private String[] menuItems;

	private Font font = Resources.font;

	private int menuCenterY;

	private Image[] menuImages;

	private Image[] rongyuImages;

	private Image bgImage;

	/**
	 * First entry shown in the four-row list window.
	 */
	private int scrollBase;

	/**
	 * 0 shows the list; 1 shows the detail view for state.
	 */
	private int viewMode;

	private int paintCount;

	private int state;

	/**
	 * For the honours entry only: 0 is the gallery, 1 the full description.
	 */
	private int detailMode;

	private int selectedIndex;

	/**
	 * Filled from record 1. [0] above zero means a save exists and picks image 37+[0]; [1] and [2]
	 * are shown one-based; [3] is shown centred.
	 */
	private int[] savedValues;

	/**
	 * A 12-step 0..3..0 cycle, advanced once per paint, used to bob the title and arrows.
	 */
	private int[] bobOffsets;

	private int bobIndex;

	public MainMenu() {
		this.menuItems = new String[] {
				"\u65b0\u6e38\u620f",
				"\u81ea\u7531\u7ecf\u8425",
				"\u7ee7\u7eed\u6e38\u620f",
				"\u8363\u8a89\u6bbf\u5802",
				"\u8bbe\u7f6e",
				"\u5e2e\u52a9",
				"\u5173\u4e8e",
				"\u9000\u51fa"
				};

		font.getHeight();

		this.savedValues = new int[4];

		int[][] arrayOfInt = {
				{ 32, 32 },
				{ 127, 33 },
				{ 117, 92 },
				{ 88, 84 },
				{ 34, 85 },
				{ 43, 42 },
				{ 150, 37 },
				{ 175, 96 },
				{ 129, 43 } };

		this.bobOffsets = new int[] { 0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1 };

		this.menuCenterY = 110;
		this.viewMode = 0;

		loadMenuImages(0);
		setSoftKeys(false, 0, 1);

		if (GameController.instance.musicOn) {
			GameController.instance.audio.play(0);
		}

		String saved;
		// With no record, savedValues stays all zero, so Continue shows placeholders and cannot be
		// confirmed.
		if ((saved = GameController.instance.readRecord(1)) != null) {
			String[] parts = TextWrapper.split(saved, "~");
			for (int j = 0; j < this.savedValues.length; ++j) {
				this.savedValues[j] = Integer.parseInt(parts[j]);
			}
		}
	}

	public final void handleKey(int key) {
		// 对话框显示时，确定键和软键清零对话计时，其他按键忽略
		if (dialogVisible) {
			if (key == -5 || key == 53 || key == -6 || key == -7) {
				dialogTimer = 0;
			}
			return;
		}
		switch (key) {
		case -1: // UP
		case 50:
			// UP and DOWN move only in list view and wrap, so UP at 0 gives 7. Changing entry
			// resets the honours page and selection and clears the wrapped text.
			if (viewMode != 1) {
				state = (state > 0 ? state - 1 : menuItems.length - 1);
				detailMode = 0;
				selectedIndex = 0;
				wrappedLines = null;
				resetDescription();
			}
			break;
		case -2: // DOWN
		case 56:
			if (viewMode != 1) {
				state = (state < menuItems.length - 1 ? state + 1 : 0);
				detailMode = 0;
				selectedIndex = 0;
				wrappedLines = null;
				resetDescription();
			}
			break;
		case -3: // LEFT
		case 52:
			// LEFT and RIGHT act only in detail view. They cycle the player through 1–3 (LEFT at 1
			// gives 3), wrap the honour index in the gallery, or forward the key to options or
			// help.
			if (viewMode != 0) {
				switch (state) {
				case 0:
					if (GameController.instance.playerId > 1) {
						--GameController.instance.playerId;
					} else {
						GameController.instance.playerId = 3;
					}
					break;
				case 3:
					if (detailMode == 0) {
						selectedIndex = (selectedIndex > 0 ? selectedIndex - 1 : achievementFlags.length - 1);
						resetDescription();
					}
					break;
				case 4:
					handleOptionKey(key);
					break;
				case 5:
					handleHelpKey(key);
					break;
				}
			}
			break;
		case -4: // RIGHT
		case 54:
			if (viewMode != 0) {
				switch (state) {
				case 0:
					if (GameController.instance.playerId < 3) {
						++GameController.instance.playerId;
					} else {
						GameController.instance.playerId = 1;
					}
					break;
				case 3:
					if (detailMode == 0) {
						selectedIndex = (selectedIndex < achievementFlags.length - 1 ? selectedIndex + 1 : 0);
						resetDescription();
					}
					break;
				case 4:
					handleOptionKey(key);
					break;
				case 5:
					handleHelpKey(key);
					break;
				}
			}
			break;
		case -5: // FIRE
		case -6: // LEFT SOFT
			// In list view FIRE only opens the detail view. In detail view, state 0 and 2 go to
			// screen 7 and state 1 goes to screen 8. Each requires its own condition: credits >= 0
			// for 1, a save for 2. Image references are dropped and music stopped before the
			// switch.
			if (viewMode == 0) {
				viewMode = 1;
			} else {
				switch (state) {
				case 0:
					menuImages = null;
					rongyuImages = null;
					bgImage = null;
					if (GameController.instance.musicOn) {
						GameController.instance.audio.stop();
					}
					GameController.instance.switchScreen(7);
					break;
				case 1:
					if (GameController.instance.credits >= 0) {
						menuImages = null;
						rongyuImages = null;
						bgImage = null;
						if (GameController.instance.musicOn) {
							GameController.instance.audio.stop();
						}
						GameController.instance.switchScreen(8);
					}
					break;
				case 2:
					if (savedValues[0] > 0) {
						GameController.instance.hasSave = true;
						menuImages = null;
						rongyuImages = null;
						bgImage = null;
						if (GameController.instance.musicOn) {
							GameController.instance.audio.stop();
						}
						GameController.instance.switchScreen(7);
					}
					break;
				case 3:
					if (detailMode == 0) {
						detailMode = 1;
						resetDescription();
					}
					break;
				case 7:
					GameController.instance.audio.stop();
					GameController.instance.canvas.show(null);
					GameController.instance.midlet.notifyDestroyed();
					break;
				}
			}
			break;
		case 1000:
			handleOptionKey(key);
			break;
		case -7: // RIGHT SOFT
			// Backs out one level: honours description to gallery, otherwise detail to list.
			if (state == 3 && detailMode == 1) {
				detailMode = 0;
				resetDescription();
			} else if (viewMode == 1) {
				viewMode = 0;
			}
			break;
		}
	}

	public final void update() {
	}

	public final void paint(Graphics g) {
		int i;
		// Image loading is staged: group 0 in the constructor, labels on the first paint and the
		// character-select images on the third. paintCount keeps counting after that.
		if (paintCount == 0) {
			loadMenuImages(1);
		}
		if (paintCount == 2) {
			loadMenuImages(2);
		}
		++paintCount;

		g.fillRect(0, 0, 320, 240);
		g.drawImage(menuImages[0], 0, 0, 20);
		g.drawImage(bgImage, 160, 0 + bobOffsets[bobIndex], 17);

		bobIndex += 1;
		if (bobIndex > -1 + bobOffsets.length) {
			bobIndex = 0;
		}

		g.drawImage(menuImages[2], 160, menuCenterY - 44, 17);
		if (viewMode == 0) {
			// Keeps the selection in the window: state 5 gives scrollBase 2, showing rows 2–5 with
			// the selection last.
			if (state > 3) {
				scrollBase = state - 3;
			} else {
				scrollBase = 0;
			}

			for (int i1 = scrollBase; i1 < scrollBase + 4; ++i1) {
				if (state == i1) {
					// Highlighted labels sit at 15–22 and plain ones at 7–14, loaded from
					// zhuzi10–17 and zhuzi1–8 respectively.
					g.drawImage(menuImages[i1 + 15], 160, menuCenterY - 11 + 20
							* (i1 - scrollBase), 17);
				} else {
					g.drawImage(menuImages[i1 + 7], 160, menuCenterY - 11 + 20
							* (i1 - scrollBase), 17);
				}
			}

			// The two list arrows bob in opposite directions.
			g.drawImage(menuImages[42], 160, menuCenterY - 22 - bobOffsets[bobIndex], 17);
			g.drawImage(menuImages[43], 160, menuCenterY - 11 + 80 + bobOffsets[bobIndex], 17);
			setSoftKeys(false, 0, -1);
		} else {
			switch (state) {
			case 0:
				setSoftKeys(false, -1, -1);

				// Nothing is drawn here until group 2 has loaded on the third paint.
				if (menuImages[25] != null) {
					g.drawImage(menuImages[25], 120 - bobOffsets[bobIndex], menuCenterY - 25 + 65, 17);
					g.drawImage(menuImages[26], 200 + bobOffsets[bobIndex], menuCenterY - 25 + 65, 17);

					g.drawImage(menuImages[27], 160, menuCenterY - 25, 17);

					// playerId 1–3 selects portrait 28–30 and image 31–33.
					g.drawImage(menuImages[28 + GameController.instance.playerId - 1], 160, menuCenterY - 5, 17);
					g.drawImage(menuImages[31 + GameController.instance.playerId - 1], 160, menuCenterY + 50, 3);
				}

				setSoftKeys(false, 0, 1);
				break;
			case 1:
				loadMenuImages(3);
				if (GameController.instance.credits >= 0) {
					loadMenuImages(4);

					g.drawImage(menuImages[37], 160, menuCenterY - 23 + 35, 17);
					// Centres the number treating digits as 5 px wide; credits 1234 gives x = 160
					// - 4*5/2 = 150.
					drawNumber(
							g,
							160 - digitCount(GameController.instance.credits) * 5 / 2,
							menuCenterY - 23 + 35 + 19,
							GameController.instance.credits, 0);

				} else {
					g.drawImage(menuImages[34], 160, menuCenterY + 13, 17);
				}
				setSoftKeys(false, -1, 1);
				break;
			case 2:
				loadMenuImages(4);
				for (int i2 = 0; i2 < 3; ++i2) {
					g.drawImage(menuImages[i2 + 35], 160, menuCenterY - 23 + i2
							* 35, 17);
				}

				if (savedValues[0] > 0) {
					// For example [0] = 1 selects index 38, which group 4 loads from jx4.
					g.drawImage(menuImages[37 + savedValues[0]], 160, menuCenterY - 23 + 16, 17);
					// The two zero-based values are shown one-based on either side of x 158, with
					// drawNumber given -11 between them.
					drawNumberRight(g, 157, menuCenterY - 23 + 35 + 19, savedValues[1] + 1, 0);
					drawNumber(g, 158, menuCenterY - 23 + 35 + 22, -11, 0);
					drawNumber(g, 164, menuCenterY - 23 + 35 + 19, savedValues[2] + 1, 0);
					drawNumber(
							g,
							160 - digitCount(savedValues[3]) * 5 / 2,
							menuCenterY - 23 + 70 + 19, savedValues[3], 0);
					setSoftKeys(false, 0, 1);
				} else {
					// Without a save, each of the three value rows shows image 41 and the confirm
					// key is hidden.
					for (int i3 = 0; i3 < 3; ++i3) {
						g.drawImage(menuImages[41], 160, menuCenterY - 23 + i3
								* 35 + 19, 17);
					}
					setSoftKeys(false, -1, 1);
				}
				break;
			case 3:
				i = menuCenterY - 25;
				if (detailMode == 0) {
					// Honour n uses slots 3n, 3n+1 and 3n+2, so the 30-slot array covers honours
					// 0–8 plus shared images at 27–29.
					this.loadRongyuImages(this.selectedIndex);
					g.drawImage(this.rongyuImages[this.selectedIndex * 3], 160, i, 17);
					g.drawImage(this.rongyuImages[27], 120 - this.bobOffsets[this.bobIndex], i + 37, 17);
					g.drawImage(this.rongyuImages[28], 200 + this.bobOffsets[this.bobIndex], i + 37, 17);

					int statusOffset;
					if (this.achievementFlags[this.selectedIndex] == 1) {
						statusOffset = 2; // 已获得
					} else {
						statusOffset = 1; // 未获得
					}
					g.drawImage(this.rongyuImages[this.selectedIndex * 3 + statusOffset], 160, i + 40, 3);
					if (statusOffset == 1) {
						g.drawImage(this.rongyuImages[29], 160, i + 40, 3);
					}

					// An earned honour shows its success text; otherwise its tip text scrolls in
					// the box.
					this.drawScrollingText(g, this.achievementFlags[this.selectedIndex] == 1 ? this.successTexts[this.selectedIndex] : this.tipTexts[this.selectedIndex], 105, i + 62, 110, 42, 1);

					this.setSoftKeys(false, 4, 1);
				} else {
					g.drawImage(this.rongyuImages[this.selectedIndex * 3], 160, i, 17);
					this.drawScrollingText(g, this.achievementTexts[this.selectedIndex], 105, i + 15, 110, 90, 1);

					this.setSoftKeys(false, -1, 1);
				}
				break;
			case 4:
				drawOptions(g, menuCenterY - 25);
				setSoftKeys(false, -1, 1);
				break;
			case 5:
				drawHelp(g, menuCenterY - 25);
				setSoftKeys(false, -1, 1);
				break;
			case 6:
				i = menuCenterY - 25;
				int offsety = i + 18;
				int offsetx = 320 - 210;
				if (this.iconImages == null) {
					try {
						this.iconImages = new Image[1];
					} catch (Exception e) {
						System.out.println("Load BGImage ERR!");
					}
				}

				// The about text is wrapped to 100 px once per visit. It starts at -50 so it
				// begins lower in the band.
				if (this.wrappedLines == null) {
					this.wrappedLines = TextWrapper.wrap("\u793a\u4f8b\u6e38\u620f\u5de5\u4f5c\u5ba4" +
									"~\u7535\u8bdd:000-00000000" +
									"~\u90ae\u7bb1:service@studio.example ~<mailto:service@studio.example>" +
									"~\u7f51\u7ad9: www.studio.example",
							Resources.font, 100, "~");
					this.textScroll = -50;
				}

				g.setColor(255, 255, 255);
				// Clipping to the 107 px band keeps the scrolling lines inside the frame; the
				// full-screen clip is restored below.
				g.setClip(0, i, 320, 107);
				for (int i5 = 0; i5 < this.wrappedLines.size(); ++i5) {
					g.drawString((String) this.wrappedLines.elementAt(i5),
							offsetx, offsety
									+ Resources.lineHeight * i5
									- this.textScroll, 20);
				}

				// Scrolls 2 px per paint. After the whole block has passed (lines times
				// lineHeight) it restarts at -120, re-entering from below.
				if (this.textScroll < this.wrappedLines.size()
						* Resources.lineHeight) {
					this.textScroll += 2;
				} else {
					this.textScroll = -120;
				}

				g.setClip(0, 0, 320, 240);

				setSoftKeys(false, -1, 1);
				break;
			case 7:
				i = menuCenterY - 29;
				if (this.frameImages == null) {
					try {
						this.frameImages = new Image[1];
						this.frameImages[0] = Image
								.createImage("/wenzi/shifoudayang.png");
					} catch (Exception e) {
						System.out.println("Load QuitImage ERR!");
					}

				}

				g.drawImage(this.frameImages[0], 160, i + 40, 17);
				setSoftKeys(false, 0, 1);
				break;
			default:
				break;
			}

		}
		drawSoftKeys(g);

		// 绘制对话框（如果可见）
		if (dialogVisible) {
			drawMessage(g);
		}
	}

	/**
	 * Shared arrows and the overlay load once; each honour's three images load the first time it
	 * is shown. Any failure stops loading without a message, leaving those slots null.
	 */
	private void loadRongyuImages(int index) {
		try {
			if (rongyuImages == null) {
				rongyuImages = new Image[30];

				rongyuImages[27] = Image.createImage("/all/jiantou.png");
				rongyuImages[28] = Image.createImage("/all/jiantou2.png");
				rongyuImages[29] = Image.createImage("/rongyu/weihuode.png");
			}
			if (rongyuImages[index * 3] == null) {
				rongyuImages[index * 3] = Image
						.createImage(new StringBuffer().append(
								"/rongyu/ry").append(
								index + 1).append(".png")
								.toString());
				rongyuImages[index * 3 + 1] = Image.createImage(new StringBuffer()
								.append("/rongyu/rya").append(
										index + 1).append(".png")
								.toString());
				rongyuImages[index * 3 + 2] = Image.createImage(new StringBuffer()
								.append("/rongyu/ryl").append(
										index + 1).append(".png")
								.toString());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Group 0 fills slots 0–2 and 42–43 plus bgImage. Group 1 fills the labels at 7–22 and group 2
	 * the select screen at 25–33. Groups 3 and 4 load only while their slots are still null.
	 */
	private void loadMenuImages(int group) {
		try {
			if (group == 0) {
				menuImages = new Image[44];
				menuImages[0] = Image.createImage("/start.png");
				menuImages[1] = Image.createImage("/menu/kuang2.png");

				menuImages[2] = Image.createImage("/menu/kuang.png");
				menuImages[42] = Image.createImage("/all/jiantou3.png");
				menuImages[43] = Image.createImage("/all/jiantou4.png");

				bgImage = Image.createImage("/menu/biaoti.png");
			} else if (group == 1) {
				for (int i = 0; i < 8; ++i) {
					menuImages[i + 7] = Image.createImage(new StringBuffer()
							.append("/wenzi/zhuzi").append(i + 1).append(".png")
							.toString());
					menuImages[i + 7 + 8] = Image.createImage(new StringBuffer().append(
									"/wenzi/zhuzi").append(i + 1 + 9)
							.append(".png").toString());
				}
			} else if (group == 2) {
				menuImages[25] = Image.createImage("/all/jiantou.png");
				menuImages[26] = Image.createImage("/all/jiantou2.png");
				menuImages[27] = Image.createImage("/menu/qingxuanze.png");

				for (int j = 0; j < 3; ++j) {
					menuImages[j + 28] = Image.createImage(new StringBuffer()
							.append("/menu/zp").append(j + 1).append(".png").toString());
					menuImages[j + 31] = Image.createImage(new StringBuffer().append(
									"/menu/d").append(j + 1)
							.append(".png").toString());
				}
			} else if (group == 3) {
				if (menuImages[34] == null) {
					menuImages[34] = Image.createImage("/menu/tiaozhan.png");
				}
			} else if ((group == 4) && (menuImages[35] == null)) {
				for (int k = 0; k < 6; ++k) {
					menuImages[k + 35] = Image.createImage(new StringBuffer()
							.append("/menu/jx").append(k + 1).append(".png").toString());
				}
				menuImages[41] = Image.createImage("/wenzi/wu.png");
			}
		} catch (Exception e) {
			System.out.println("Load MenuImage ERR!");
		}
	}

	/**
	 * Counts the characters of the decimal form, including a minus sign: 1234 gives 4, -5 gives 2.
	 */
	private static int digitCount(int value) {
		String text = new StringBuffer().append(value).append("").toString();
		return text.length();
	}
}
