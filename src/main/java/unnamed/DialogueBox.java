/*
 * Loads a dialogue script by id from "/dialog/<id>.bin", splits it on "~" into a queue of entries,
 * and plays them one at a time in a bubble. An entry with at least three "^"-separated fields sets
 * the speaker before its text. Each paint either shows a two-image effect or wraps the text to 280
 * px and reveals the current two-line page one character per paint. advance() reads that
 * paint-driven state: it does nothing while the bubble is still growing, then completes a page,
 * then steps to the next page or entry, and returns true once the queue is empty. loadDialog must
 * run before paint or advance do anything.
 */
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
	/**
	 * Reveal counts for the two lines visible on the current page; index 0 is the line at
	 * lineIndex.
	 */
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
		// Reloading the id already loaded only clears finished, so the queue and current text
		// carry on rather than restart.
		if (dialogueId != dialogId) {
			dialogueId = dialogId;

			this.dialogueFile = new DataFile(new StringBuffer().append(
					"/dialog/").append(dialogueId).append(".bin")
					.toString());

			String dialogText;
			// With no "d" entry a fixed message is used, so there is always a string to split.
			if ((dialogText = dialogueFile.readString("d")) == null) {
				dialogText = "\u65e0\u5bf9\u8bdd\uff01";
			}

			String[] entries = TextWrapper.split(dialogText, "~");
			for (int i = 0; i < entries.length; i++) {
				String entry = entries[i];
				// The queue is created once and never emptied here, so entries not yet consumed
				// stay ahead of newly loaded ones.
				if (this.lines == null) {
					this.lines = new Vector();
				}
				// Blank or whitespace-only entries are dropped; for example "a~~ ~b" queues just
				// "a" and "b".
				if (entry != null && entry.trim().length() > 0) {
					this.lines.addElement(entry);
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

	/**
	 * Takes the head of the queue and returns null when it is empty. For "2^1^Hello" the speaker
	 * becomes 2 and the text "Hello". An entry with fewer than three fields is used whole and
	 * keeps the previous speaker.
	 */
	private String nextLine() {
		String line = null;
		resetLine();
		lineIndex = 0;

		effectImages = null;
		if (lines != null && lines.size() > 0) {
			String[] parts;
			if ((parts = TextWrapper.split(line = (String) lines.elementAt(0), "^")).length > 2) {
				this.speaker = Integer.parseInt(parts[0]);
				this.effectIndex = Integer.parseInt(parts[1]);
				effectIndex = -1;
				line = parts[2];
			}
			// bubbleWidth is not reset here, so on the next drawBubble it goes from 160 to 180,
			// snaps back to 160 and restores textReady within one paint. drawDialogue then loads
			// the new speaker's avatar.
			if (avatar != null && speaker != previousSpeaker) {
				avatar = null;
				avatarOffset = 0;
				textReady = false;
			}
			previousSpeaker = speaker;
			lines.removeElementAt(0);
		}
		return line;
	}

	public final void paint(Graphics g) {
		if (text != null) {
			// While an effect is active the text is hidden. After 31 paints effectTimer passes 30
			// and the text shows on the next frame. Any image load failure just skips this frame.
			if (effectIndex >= 0) {
				try {
					if (this.effectImages == null) {
						this.effectImages = new Image[2];
						this.effectImages[0] = Image.createImage("/dia/fuhao.png");
						this.effectImages[1] = Image.createImage(new StringBuffer()
										.append("/dia/fuhao").append(
												this.effectIndex).append(".png")
										.toString());

						this.effectX = 50;
						this.effectY = 50;
						this.effectTimer = 0;
					}
					g.drawImage(this.effectImages[0], this.effectX, this.effectY, 20);
					g.drawImage(this.effectImages[1], this.effectX + 12, this.effectY + 8, 3);

					this.effectTimer += 1;
					if (this.effectTimer > 30) {
						this.effectTimer = 0;
						this.effectIndex = -1;
					}
				} catch (Exception e) {
					return;
				}
			} else {
				if (wrappedLines == null) {
					// resetLine also clears this on each page step, so the text is re-wrapped
					// while lineIndex keeps its value.
					wrappedLines = TextWrapper.wrap(text, Resources.font, 280, "~");
					lineCount = wrappedLines.size();
				}
				g.setClip(0, 0, 320, 240);
				// Speaker -1 and above uses the bottom bubble with avatar and reveal; lower values
				// use the plain box.
				if (speaker >= -1) {
					drawDialogue(g);
				} else {
					drawPlainText(g);
				}
			}

		}
	}

	/**
	 * With lineCount 5, successive calls after completion move lineIndex 0→2→4. At 4 the test 4 <
	 * 3 fails, so the next entry is taken.
	 */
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

	/**
	 * The bubble is centred on x 160: the middle image is drawn once per pixel column across
	 * 2*bubbleWidth, with the end caps outside. Starting from 0, the width reaches 160 and sets
	 * textReady on the eighth call.
	 */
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

		// The button prompt appears only when the page is fully shown, i.e. when the next advance
		// will page.
		if (textReady && lineComplete) {
			buttonSprite.draw(g, 320 - 13, 240 - 13);
			buttonSprite.nextFrame();
		}
	}

	private void drawDialogue(Graphics g) {
		// Avatars load from "/menu/tx<speaker-1>.png" and slide in 20 px per paint until fully
		// visible. Speaker 3, or a dialogueId above 9, draws from the left edge; otherwise from
		// the right.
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
					String line = new StringBuffer().append(wrappedLines.elementAt(i)).append("").toString();

					g.drawString(
							lineComplete ? line
									: line.substring(0, charsRevealed[(i - lineIndex)]),
							10, 190 + 23 * (i - lineIndex), 20);

					// Only the entry's first line, and only on the first page, gets the name
					// before a full-width colon redrawn in yellow, limited to the characters
					// revealed so far.
					if (i == 0) {
						int j;
						if ((j = line.indexOf("：")) > 0) {
							g.setColor(255, 228, 47);
							String speakerName = line
									.substring(0, j).substring(
									0,
									charsRevealed[i - lineIndex] < j ? charsRevealed[i - lineIndex]
											: j);
							g.drawString(speakerName, 10, 190 + 23
									* (i - lineIndex), 20);
							g.setColor(255, 255, 255);
						}
					}

					// The second line starts revealing only after the first is done. A page with
					// just one wrapped line is marked complete at the line-272 branch instead.
					if (i == lineIndex) {
						if (charsRevealed[0] < line.length()) {
							charsRevealed[0] += 1;
						} else {
							lineRevealed = true;
						}
					} else if (lineRevealed) {
						if (charsRevealed[1] < line.length()) {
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

	/**
	 * This path never sets lineComplete, so the first advance after the bubble opens marks the
	 * page complete and the second one moves on.
	 */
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
