/*
 * Sets up the display, canvas thread, music player and saved data, then routes between screens and
 * runs a four-entry item menu. The constructor opens or seeds the record store, fills default item
 * levels, overlays any saved levels from record 4 and reads credits from record 3. switchScreen
 * swaps the screen the canvas draws. The menu methods (moveUp, moveDown, isLocked, select,
 * upgradeItem) share selectedIndex, itemLevels and credits, and upgradeItem writes the levels back
 * to record 4.
 */
package unnamed;

import J2ME.MyMIDlet;
import J2ME.GameView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GameController {
    public static GameController instance = null;
    private SplashScreen splashScreen;
    private SoundScreen soundScreen;
    private MainMenu mainMenu;
    private MainMenu returnMenu;
    private GameScreen gameScreen;
    public GameView canvas;
    public Display display;
    MyMIDlet midlet;
    public boolean musicOn;
    public MusicPlayer audio;
    public RecordStoreWrapper store;
    /**
     * Read from record 3: -1 keeps the fourth menu entry locked, and any value of 0 or more
     * unlocks it in isLocked.
     */
    public int credits;
    public int mode1;
    public int playerId;
    public boolean hasSave;
    private int itemCount;
    /**
     * Holds 14 ints, twice itemCount; a negative value at a menu index marks that item locked.
     */
    private int[] itemLevels;
    /**
     * Menu cursor, kept in 0..3 by moveUp and moveDown.
     */
    int selectedIndex;
    private String[] menuLabels;
    /**
     * Set from 1 to 2 once item 1 is unlocked, either on load or on upgrade.
     */
    int unlockedB;
    int unlockedC;

    public GameController(MyMIDlet midlet) {
        this.mode1 = 1;
        this.playerId = 1;
        this.itemCount = 7;
        // Must be sized before initLevels and loadProgress fill it, since both index up to
        // itemCount*2-1.
        this.itemLevels = new int[this.itemCount << 1];
        this.menuLabels = new String[]{new String("\u5927\u5bcc\u7fc1"), new String("\u53cc\u500d\u91d1\u94b1"), new String("\u9ad8\u7ea7\u53a8\u5e08"), new String("\u6311\u6218\u6a21\u5f0f")};
        this.unlockedB = 1;
        this.unlockedC = 1;
        this.midlet = midlet;
        if (this.display == null) {
            this.display = Display.getDisplay(this.midlet);
        }
        if (this.canvas == null) {
            this.canvas = new GameView();
            this.display.setCurrent(this.canvas);
            // The canvas runs on its own thread, so switchScreen only swaps the screen object that
            // thread draws.
            new Thread(this.canvas).start();
        }
        this.audio = new MusicPlayer();
        this.switchScreen(0);
        instance = this;
        // Opening needs the store's name, and the seeding branch relies on a new store numbering
        // its records 1 to 4 in insertion order.
        if (recordStoreExists("KCDRBBX")) {
            this.store = new RecordStoreWrapper("KCDRBBX");
        } else {
            // No save yet: create the store with its default records
            try {
                // Any failure here is ignored, so seeding goes ahead whether or not an old store
                // could be removed.
                RecordStore.deleteRecordStore("KCDRBBX");
            } catch (RecordStoreException ex) {
            }
            this.store = new RecordStoreWrapper("KCDRBBX");
            final GameController gameController = this;
            final String s = "111";
            final byte[] bytes = s.getBytes();
            // Record 1 gets the "111" placeholder, which readRecord reports as null.
            gameController.store.addRecord(bytes, 0, bytes.length);
            final String anObject = "111";
            final byte[] bytes2 = anObject.getBytes();
            gameController.store.addRecord(bytes2, 0, bytes2.length);
            final String anObject2 = "-1";
            final byte[] bytes3 = anObject2.getBytes();
            // Record 3 starts as "-1", which later sets credits to -1.
            gameController.store.addRecord(bytes3, 0, bytes3.length);
            final String anObject3 = "111";
            final byte[] bytes4 = anObject3.getBytes();
            gameController.store.addRecord(bytes4, 0, bytes4.length);
        }
        // The defaults must come first, so loadProgress can overwrite them when record 4 holds
        // saved data.
        this.initLevels();
        this.loadProgress();
        final GameController gameController2 = this;
        final byte[] a = this.store.readRecord(3);
        final String anObject4 = new String(a, 0, a.length);
        if (anObject4.equals("-1")) {
            gameController2.credits = -1;
        } else {
            try {
                gameController2.credits = Integer.parseInt(anObject4);
            } catch (Exception ex2) {
                // Unparsable text such as "abc" gives 0 credits, which unlocks the fourth entry.
                gameController2.credits = 0;
            }
        }
        // If the saved levels already unlock item 3, credits of -1 become 0, so isLocked agrees
        // with them.
        if (gameController2.credits == -1 && gameController2.itemLevels[3] >= 0) {
            gameController2.credits = 0;
        }
    }

    /**
     * Screens 7 and 8 reuse any existing gameScreen and only build a GameScreen(1) or
     * GameScreen(2) when none exists; screen 3 likewise reuses returnMenu.
     */
    public final void switchScreen(final int screen) {
        switch (screen) {
            case 0: {
                this.splashScreen = new SplashScreen();
                this.canvas.setScreen(this.splashScreen);
                return;
            }
            case 1: {
                this.splashScreen = null;
                this.soundScreen = new SoundScreen();
                this.canvas.setScreen(this.soundScreen);
                return;
            }
            case 2: {
                this.soundScreen = null;
                this.mainMenu = new MainMenu();
                this.canvas.setScreen(this.mainMenu);
                return;
            }
            case 3: {
                // Dropping the main menu and game screen here means the next 7 or 8 builds a fresh
                // GameScreen.
                this.mainMenu = null;
                this.gameScreen = null;
                if (this.returnMenu == null) {
                    this.returnMenu = new MainMenu();
                }
                this.canvas.setScreen(this.returnMenu);
                return;
            }
            case 7: {
                this.returnMenu = null;
                if (this.gameScreen == null) {
                    this.gameScreen = new GameScreen(1);
                }
                this.canvas.setScreen(this.gameScreen);
                return;
            }
            case 8: {
                this.returnMenu = null;
                if (this.gameScreen == null) {
                    this.gameScreen = new GameScreen(2);
                }
                this.canvas.setScreen(this.gameScreen);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns false only when opening fails with RecordStoreNotFoundException; any other failure
     * still counts as existing.
     */
    private static boolean recordStoreExists(final String name) {
        boolean exists = true;
        RecordStore openRecordStore = null;
        try {
            openRecordStore = RecordStore.openRecordStore(name, false);
        } catch (RecordStoreNotFoundException ex) {
            exists = false;
        } catch (Exception ex2) {
        } finally {
            try {
                openRecordStore.closeRecordStore();
            } catch (Exception ex3) {
            }
        }
        return exists;
    }

    /**
     * Turns the "111" placeholder into null, so callers can tell an unused record from saved text.
     */
    public final String readRecord(final int n) {
        final byte[] a = this.store.readRecord(n);
        final String s = new String(a, 0, a.length);
        return s.equals("111") ? null : s;
    }

    public final void saveProgress(final int chapter, final int level, final int score) {
        // Stored as text, e.g. player 1, chapter 2, level 3 and score 450 give "1~2~3~450".
        final String text = this.playerId + "~" + chapter + "~" + level + "~" + score;
        final byte[] bytes = text.getBytes();
        this.store.writeRecord(1, bytes, 0, bytes.length);
    }

    public final void drawMenu(final Graphics graphics) {
        graphics.setColor(40, 125, 106);
        // The shift binds looser than the add, so with fontHeight 12 the box is (12+2)<<3 = 112
        // pixels tall, room for eight rows.
        graphics.fillRect(100, 30, 120, Resources.fontHeight + 2 << 3);
        graphics.setColor(211, 108, 6);
        graphics.drawRect(100, 30, 120, Resources.fontHeight + 2 << 3);
        graphics.setColor(134, 53, 0);
        graphics.drawRect(101, 31, 118, (Resources.fontHeight + 2 << 3) - 2);
        graphics.setColor(233, 226, 38);
        // Anchor 36 is BOTTOM|LEFT and 40 below is BOTTOM|RIGHT, putting the two labels in the
        // box's bottom corners.
        graphics.drawString(new String("确定"), 103, 30 + (Resources.fontHeight + 2 << 3) - 3, 36);
        graphics.drawString(new String("返回"), 217, 30 + (Resources.fontHeight + 2 << 3) - 3, 40);
        for (int i = 0; i < this.menuLabels.length; ++i) {
            // The selected row is red (0xFF0000) and the others white (0xFFFFFF).
            if (this.selectedIndex == i) {
                graphics.setColor(16711680);
            } else {
                graphics.setColor(16777215);
            }
            // Anchor 17 is TOP|HCENTER, centring each row on x 160 and spacing rows fontHeight+2
            // apart.
            graphics.drawString(this.menuLabels[i], 160, 38 + (Resources.fontHeight + 2) * i, 17);
        }
    }

    public final void moveUp() {
        if (this.selectedIndex > 0) {
            --this.selectedIndex;
        } else {
            // Wraps from the top entry to the last one.
            this.selectedIndex = this.menuLabels.length - 1;
        }
    }

    public final void moveDown() {
        if (this.selectedIndex < this.menuLabels.length - 1) {
            ++this.selectedIndex;
        } else {
            this.selectedIndex = 0;
        }
    }

    public final boolean isLocked() {
        // The fourth entry is unlocked by credits rather than by its item level.
        if (this.selectedIndex == 3 && this.credits >= 0) {
            return false;
        } else if (this.itemLevels[this.selectedIndex] < 0) {
            return true;
        }
        return false;
    }

    public final void select() {
        // A negative item level means the item is locked
        if (this.selectedIndex != 0) {
            if (!this.isLocked()) {
                this.gameScreen.showMessage(33);
                return;
            }
        } else if (!this.isLocked()) {
            this.itemLevels[this.selectedIndex] = 0;
        }

        new ResultScreen();
    }

    public final void upgradeItem(final int n) {
        // Adding 2 moves a default level of -2 to 0, which unlocks the item.
        this.itemLevels[this.selectedIndex] += 2;
        // The effect is applied only when a game screen exists and the item is now unlocked; the
        // new level is saved either way.
        if (this.gameScreen != null && !this.isLocked()) {
            switch (this.selectedIndex) {
                case 0: {
                    // Entry 0 adds 1000 funds to the running game.
                    this.gameScreen.funds += 1000;
                    break;
                }
                case 1: {
                    this.unlockedB = 2;
                    break;
                }
                case 2: {
                    this.unlockedC = 2;
                    break;
                }
                case 3: {
                    if (this.credits < 0) {
                        this.credits = 0;
                        break;
                    }
                    break;
                }
            }
            this.gameScreen.loadBoxImages();
        }
        final GameController gameController = this;
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // The 14 ints become 56 bytes in record 4, in the order loadProgress reads them back.
            for (int i = 0; i < gameController.itemLevels.length; ++i) {
                dataOutputStream.writeInt(gameController.itemLevels[i]);
            }
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            gameController.store.writeRecord(4, byteArray, 0, byteArray.length);
            dataOutputStream.close();
            byteArrayOutputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadProgress() {
        try {
            // Skips loading while record 4 still holds the "111" placeholder, keeping the defaults
            // from initLevels.
            if (this.readRecord(4) != null) {
                final byte[] a = this.store.readRecord(4);
                final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(a);
                final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                for (int i = 0; i < this.itemLevels.length; ++i) {
                    this.itemLevels[i] = dataInputStream.readInt();
                    // Run inside the loop, so the flags settle once indexes 1 and 2 have been
                    // read.
                    if (this.itemLevels[1] >= 0) {
                        this.unlockedB = 2;
                    }
                    if (this.itemLevels[2] >= 0) {
                        this.unlockedC = 2;
                    }
                }
                dataInputStream.close();
                byteArrayInputStream.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initLevels() {
        for (int i = 0; i < this.itemCount; ++i) {
            // The first itemCount entries start locked at -2 and the second itemCount entries
            // start at 2.
            this.itemLevels[i] = -2;
            this.itemLevels[i + this.itemCount] = 2;
        }
        this.itemLevels[this.itemCount - 1 + this.itemCount] = 2;
    }
}
