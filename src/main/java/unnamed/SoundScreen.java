/*
 * Startup sound prompt. The left soft key turns music on at volume 50, the right turns it off, and
 * either one starts closing the box. paint draws the box and, when boxOpened is true again while
 * boxClosing is set, clears both and switches to screen 2.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 音效开关屏
 */
public final class SoundScreen extends GameOverlay implements J2ME.Updatable {

	private Image[] images;

	private Font font;

	public SoundScreen() {
		font = Resources.font;
		font.getHeight();
		try {
			this.images = new Image[2];
			this.images[0] = Image.createImage("/wenzi/shengyin.png");
			this.images[1] = Image.createImage("/wenzi/shengyin2.png");
		} catch (Exception e) {
			System.out.println("Load SwitchImage ERR!");
		}

		setSoftKeys(false, 0, 2);
	}

	public final void handleKey(int key) {
		switch (key) {
		case -6: // 左软键
			GameController.instance.audio.volume = 50;
			GameController.instance.musicOn = true;
			boxOpened = false;
			boxClosing = true;
			break;
		case -7: // 右软键
			GameController.instance.audio.volume = 0;
			GameController.instance.musicOn = false;
			boxOpened = false;
			boxClosing = true;
			break;
		}
	}

	public final void update() {
	}

	public final void paint(Graphics g) {
		g.setColor(66, 51, 49);
		g.fillRect(0, 0, 320, 240);
		// Integer scaling of the 320x240 screen gives 216 and 96.
		int i = 320 * 27 / 40;
		int j = 240 * 2 / 5;
		drawBox(g, i, j, 0, 0, 0);
		if ((boxOpened) && (boxClosing)) {
			boxOpened = false;
			boxClosing = false;
			GameController.instance.switchScreen(2);
		} else if (boxOpened) {
			// The two prompt images meet at y 100, one anchored bottom-centre and the other
			// top-centre.
			g.drawImage(images[0], 160, 95, 33);
			g.drawImage(images[1], 160, 105, 17);
		}
		drawSoftKeys(g);
	}
}
