package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 对话气泡
 */
public final class DialogueBox {
	private int speaker;
	private int effectIndex;
	private String text;
	private Image[] effectImages;
	private int effectX;
	private int effectY;
	private int effectTimer;
	private boolean textReady;
	private int bubbleWidth;
	private boolean lineComplete;
	private boolean lineRevealed;
	private int[] charsRevealed = new int[2];
	private AnimatedSprite buttonSprite;
	private Image[] bubbleImages;
	private Vector lines;
	private Vector wrappedLines;
	private int lineCount;
	private int lineIndex;
	boolean finished;
	private DataFile dialogueFile;
	int dialogueId;
	private int previousSpeaker;
	private Image avatar;
	private int avatarOffset;
	private int avatarWidth;
	public DialogueBox() {
		dialogueId = -1;
		previousSpeaker = -5;
		int[][] arrayOfInt = {
			{ -49, -81 },
			{ 70, -92 },
			{ 40, -79 },
			{ 60, -91 },
			{ 46, -89 } };
	}

	public final void loadDialog(int dialogId) {
		finished = false;
		if (dialogueId != dialogId) {
			dialogueId = dialogId;

			this.dialogueFile = new DataFile(new StringBuffer().append(
					"/dialog/").append(dialogueId).append(".bin")
					.toString());

			String str3;
			if ((str3 = dialogueFile.readString("d")) == null) {
				str3 = "\u65e0\u5bf9\u8bdd\uff01";
			}

			String[] sa = TextWrapper.split(str3, "~");
			for (int i = 0; i < sa.length; i++) {
				String sa1 = sa[i];
				DialogueBox dialogueBox = this;
				if (this.lines == null) {
					dialogueBox.lines = new Vector();
				}
				if (sa1 != null && sa1.trim().length() > 0) {
					dialogueBox.lines.addElement(sa1);
				}
			}

			this.text = nextLine();
		}
	}

	private void resetLine() {
		lineRevealed = false;
		charsRevealed = new int[2];
		wrappedLines = null;
		lineComplete = false;
	}

	private String nextLine() {
		String str1 = null;
		resetLine();
		lineIndex = 0;

		effectImages = null;
		if (lines != null && lines.size() > 0) {
			String[] arrayOfString;
			if ((arrayOfString = TextWrapper.split(str1 = (String) lines.elementAt(0), "^")).length > 2) {
				this.speaker = Integer.parseInt(arrayOfString[0]);
				this.effectIndex = Integer.parseInt(arrayOfString[1]);
				effectIndex = -1;
				str1 = arrayOfString[2];
			}
			if (avatar != null && speaker != previousSpeaker) {
				avatar = null;
				avatarOffset = 0;
				textReady = false;
			}
			previousSpeaker = speaker;
			lines.removeElementAt(0);
		}
		return str1;
	}

	public final void paint(Graphics g) {
		if (text != null) {
			if (effectIndex >= 0) {
				Graphics g2 = g;
				DialogueBox localObject = this;
				try {
					if (localObject.effectImages == null) {
						localObject.effectImages = new Image[2];
						localObject.effectImages[0] = Image.createImage("/dia/fuhao.png");
						localObject.effectImages[1] = Image.createImage(new StringBuffer()
										.append("/dia/fuhao").append(
												localObject.effectIndex).append(".png")
										.toString());

						localObject.effectX = 50;
						localObject.effectY = 50;
						localObject.effectTimer = 0;
					}
					g2.drawImage(localObject.effectImages[0], localObject.effectX, localObject.effectY, 20);
					g2.drawImage(localObject.effectImages[1], localObject.effectX + 12, localObject.effectY + 8, 3);

					localObject.effectTimer += 1;
					if (localObject.effectTimer > 30) {
						localObject.effectTimer = 0;
						localObject.effectIndex = -1;
					}
				} catch (Exception localException) {
					return;
				}
			} else {
				if (wrappedLines == null) {
					wrappedLines = TextWrapper.wrap(text, Resources.font, 280, "~");
					lineCount = wrappedLines.size();
				}
				g.setClip(0, 0, 320, 240);
				if (speaker >= -1) {
					drawDialogue(g);
				} else {
					drawPlainText(g);
				}
			}

		}
	}

	public final boolean advance() {
		boolean bool = false;

		finished = false;
		if (!textReady) {
			return bool;
		}

		if (!lineComplete) {
			lineComplete = true;
			return bool;
		}

		if (lineIndex < lineCount - 2) {
			lineIndex += 2;
			resetLine();
		} else {
			text = nextLine();
			if (text == null) {
				finished = true;
			}
		}

		return finished;
	}

	private void drawBubble(Graphics g, int offsetY) {
		if (bubbleImages == null) {
			try {
				bubbleImages = new Image[3];
				bubbleImages[0] = Image.createImage("/dia/duihua0.png");
				bubbleImages[1] = Image.createImage("/dia/duihua1.png");
				bubbleImages[2] = Image.createImage("/dia/duihua2.png");
				buttonSprite = new AnimatedSprite("/spx/anjian.sprite",
								"/spx/anjian.png");
			} catch (IOException e) {
			}
		}

		for (int i = 0; i < bubbleWidth << 1; ++i) {
			g.drawImage(bubbleImages[1], 160 - bubbleWidth + i, offsetY, 32 | 4);
		}
		g.drawImage(bubbleImages[0], 160 - bubbleWidth, offsetY, 32 | 4);
		g.drawImage(bubbleImages[2], 160 + bubbleWidth, offsetY, 32 | 8);

		bubbleWidth += 20;
		if (bubbleWidth >= 141) {
			bubbleWidth = 160;
			textReady = true;
		}

		if (textReady && lineComplete) {
			buttonSprite.draw(g, 320 - 13, 240 - 13);
			buttonSprite.nextFrame();
		}
	}

	private void drawDialogue(Graphics g) {
		if (textReady && speaker >= 0) {
			if (avatar == null) {
				try {
					avatar = Image.createImage(new StringBuffer().append("/menu/tx").append(
							speaker - 1).append(".png").toString());
					avatarWidth = avatar.getWidth();
					avatarOffset = 0;
				} catch (IOException localIOException) {
				}
			}
			if (speaker != 3 && dialogueId <= 9) {
				g.drawImage(avatar, 320 - avatarOffset, 190, 32 | 4);
			} else {
				g.drawImage(avatar, avatarOffset, 190, 32 | 8);
			}
			avatarOffset += 20;
			if (avatarOffset > avatarWidth) {
				avatarOffset = avatarWidth;
			}
		}
		drawBubble(g, 240);
		if (textReady) {
			g.setColor(255, 255, 255);
			for (int i = lineIndex; i < lineIndex + 2; ++i) {
				if (i < lineCount) {
					String localObject2 = new StringBuffer().append(wrappedLines.elementAt(i)).append("").toString();

					g.drawString(
							lineComplete ? localObject2
									: localObject2.substring(0, charsRevealed[(i - lineIndex)]),
							10, 190 + 23 * (i - lineIndex), 20);

					if (i == 0) {
						int j;
						if ((j = localObject2.indexOf("：")) > 0) {
							g.setColor(255, 228, 47);
							String localString = localObject2
									.substring(0, j).substring(
									0,
									charsRevealed[i - lineIndex] < j ? charsRevealed[i - lineIndex]
											: j);
							g.drawString(localString, 10, 190 + 23
									* (i - lineIndex), 20);
							g.setColor(255, 255, 255);
						}
					}

					if (i == lineIndex) {
						if (charsRevealed[0] < localObject2.length()) {
							charsRevealed[0] += 1;
						} else {
							lineRevealed = true;
						}
					} else if (lineRevealed) {
						if (charsRevealed[1] < localObject2.length()) {
							charsRevealed[1] += 1;
						} else {
							lineComplete = true;
						}
					}
				} else if (lineRevealed && i == lineIndex + 1) {
					lineComplete = true;
				}
			}
		}
	}

	private void drawPlainText(Graphics g) {
		drawBubble(g, 143);
		if (textReady) {
			g.setColor(255, 255, 255);
			for (int i = lineIndex; i < lineIndex + 2; ++i) {
				if (i < lineCount) {
					g.drawString(
							new StringBuffer()
									.append(wrappedLines.elementAt(i))
									.append("").toString(),
							10, 97 + 23 * (i - lineIndex), 20);
				}
			}
		}
	}
}
