/*
 * Shows a centred logo on a white 320x240 background and, after a timed delay, moves to screen 1
 * through GameController.instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import J2ME.Updatable;

public final class SplashScreen implements Updatable {
    private Image[] images;
    private long elapsed;
    private int frameIndex = 0;

    public SplashScreen() {
        try {
            this.images = new Image[1];
            this.images[0] = Image.createImage("/logo.png");
        } catch (Exception ex) {
        }
    }

    public final void handleKey(final int n) {
    }

    public final void update() {
        // Each update counts as 50 ms, so with one image the switch comes after 40 calls, 2000 ms.
        this.elapsed += 50L;
        if (this.elapsed >= 2000L) {
            this.elapsed = 0L;
            ++this.frameIndex;
            if (this.frameIndex >= this.images.length) {
                // Clearing images stops any further frame from being drawn.
                this.images = null;
                GameController.instance.switchScreen(1);
            }
        }
    }

    public final void paint(final Graphics graphics) {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, 320, 240);
        // Anchor 3 is HCENTER|VCENTER, centring the image on the screen.
        graphics.drawImage(this.images[this.frameIndex], 160, 120, 3);
    }
}
