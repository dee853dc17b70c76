/*
 * Drives whichever screen is current: the run loop updates it, then forces its paint with repaint
 * and serviceRepaints before sleeping out the rest of the frame. The screen field is shared by the
 * loop, paint and the key callbacks, and each reads it once into a local, so a screen swapped in
 * mid-call never gets half a frame. A failing update is printed and the frame still paints.
 */
package J2ME;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen 320x240 canvas: runs the current screen at one frame every 50 ms, each frame an
 * update followed by one paint, and hands it the keys.
 */
public class GameView extends Canvas implements Runnable {
    private static final long FRAME_MILLIS = 50;
    private static final int KEY_RELEASED = 1000;
    private volatile Updatable screen;

    public GameView() {
        setFullScreenMode(true);
    }

    public void setScreen(Updatable screen) {
        this.screen = screen;
    }

    public void show(Updatable screen) {
        setScreen(screen);
    }

    public void run() {
        while (true) {
            long start = System.currentTimeMillis();
            Updatable s = screen;
            if (s != null) {
                try {
                    s.update();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                repaint();
                serviceRepaints();
            }
            // The work time is subtracted from the frame: 20 ms of work sleeps 30 ms, while 70 ms
            // gives -20 and sleeps just 1 ms, so a slow frame does not skip the sleep.
            long left = FRAME_MILLIS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(left > 0 ? left : 1);
            } catch (InterruptedException e) {
                // An interrupt ends the loop for good.
                return;
            }
        }
    }

    protected void paint(Graphics g) {
        Updatable s = screen;
        if (s != null) {
            s.paint(g);
        }
    }

    protected void keyPressed(int keyCode) {
        Updatable s = screen;
        if (s != null) {
            s.handleKey(keyCode);
        }
    }

    protected void keyReleased(int keyCode) {
        Updatable s = screen;
        if (s != null) {
            // Every release reaches the screen as 1000, so which key was let go is lost.
            s.handleKey(KEY_RELEASED);
        }
    }
}
