package J2ME;

import javax.microedition.lcdui.Graphics;

/**
 * A screen driven by GameView: update once per frame, then paint, with keys through handleKey.
 */
public interface Updatable extends KeyHandler {
    void update();

    void paint(Graphics g);
}
