package J2ME;

import javax.microedition.midlet.MIDlet;

import unnamed.GameController;

/**
 * The MIDlet: its first start creates the GameController, which shows the canvas and the splash.
 */
public class MyMIDlet extends MIDlet {
    private boolean started;

    protected void startApp() {
        if (!started) {
            started = true;
            new GameController(this);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
