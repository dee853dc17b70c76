package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Runs the real MIDlet in MicroEmulator without a window, under MicroEmulator's own MIDlet class
 * loader, and plays it with key codes the way the phone's keys arrive at the canvas. The game's
 * objects live in that loader, so they are read and written by reflection.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final File RECORDS_HOME = new File("target/phone-home");

    private Phone() {
    }

    /** Starts the MIDlet with records in memory, fresh for each start. */
    static void start() {
        launch("--rms", "memory");
    }

    /** Starts the MIDlet with records kept on disk, so they outlive the MIDlet. */
    static void startKeepingRecords() {
        launch("--rms", "file");
    }

    /** Deletes the records kept on disk by earlier starts. */
    static void forgetRecords() {
        delete(new File(RECORDS_HOME, ".microemulator"));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static void launch(String rms, String kind) {
        System.setProperty("java.awt.headless", "true");
        System.setProperty("user.home", RECORDS_HOME.getAbsolutePath());
        Headless.main(new String[] {rms, kind, "--resizableDevice", "320", "240", "J2ME.MyMIDlet"});
        waitFor("the splash", () -> controller() != null && screen() != null);
    }

    /** Ends the MIDlet as the phone does when it is closed. */
    static void close() {
        try {
            if (MIDletBridge.getCurrentMIDlet() != null && isGame()) {
                MIDletBridge.getMIDletAccess().destroyApp(true);
                MIDletBridge.notifyDestroyed();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static boolean isGame() {
        return MIDletBridge.getCurrentMIDlet().getClass().getName().equals("J2ME.MyMIDlet");
    }

    static ClassLoader loader() {
        return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }

    static Class<?> type(String name) {
        try {
            return Class.forName("unnamed." + name, true, loader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static Object controller() {
        return isGame() ? get(type("GameController"), "instance") : null;
    }

    static Object canvas() {
        return get(controller(), "canvas");
    }

    static Object screen() {
        Object c = controller();
        return c == null || get(c, "canvas") == null ? null : get(get(c, "canvas"), "screen");
    }

    static String screenName() {
        Object s = screen();
        return s == null ? null : s.getClass().getSimpleName();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** One press and release of a key, with a few frames after each. */
    static void press(int... keys) {
        for (int key : keys) {
            display().keyPressed(key);
            frames(2);
            display().keyReleased(key);
            frames(2);
        }
    }

    static void digit(int n) {
        press('0' + n);
    }

    /** Holds a key down for the given frames, then lets it go. */
    static void hold(int key, int frameCount) {
        display().keyPressed(key);
        frames(frameCount);
        display().keyReleased(key);
        frames(2);
    }

    static void frames(int n) {
        try {
            Thread.sleep(50L * n + 10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(String what, Callable<Boolean> condition) {
        waitFor(what, 20000, condition);
    }

    static void waitFor(String what, long millis, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (Exception e) {
                // not there yet
            }
            frames(1);
        }
        fail("waited in vain for " + what);
    }

    static Object get(Object target, String name) {
        try {
            return field(target, name).get(target instanceof Class ? null : target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** A field of GameOverlay where the game screen holds one of the same name. */
    static int overlayNum(Object target, String name) {
        try {
            Field f = type("GameOverlay").getDeclaredField(name);
            f.setAccessible(true);
            return f.getInt(target);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int num(Object target, String name) {
        return ((Integer) get(target, name)).intValue();
    }

    static boolean flag(Object target, String name) {
        return ((Boolean) get(target, name)).booleanValue();
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target instanceof Class ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static Object call(Object target, String name, Object... args) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target, args);
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    private static Field field(Object target, String name) {
        for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look further up
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** Reads the game's dialog to its end with the fire key, as the player does. */
    static void readDialog(Object game) {
        waitFor("a dialog", () -> flag(game, "finished"));
        int id = dialogId(game);
        waitFor("the dialog read to its end", () -> {
            press(FIRE);
            return !flag(game, "finished") || dialogId(game) != id;
        });
    }

    /** Closes the message box on a screen with the fire key and waits until it is gone. */
    static void closeMessage(Object screen) {
        press(FIRE);
        waitFor("the message box to close", () -> !flag(screen, "dialogVisible"));
    }

    static int dialogId(Object game) {
        return num(get(game, "dialogue"), "dialogueId");
    }

    static int[] ints(Object target, String name) {
        return (int[]) get(target, name);
    }

    static int[][] grid(Object target, String name) {
        return (int[][]) get(target, name);
    }

    /** Walks down the main menu to the entry and opens it. */
    static void openEntry(int entry) {
        for (int i = 0; i < entry; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** From the main menu: New game with the first cook, to the tutorial question. */
    static Object newGame() {
        openEntry(0);
        press(FIRE);
        waitFor("the game screen", () -> "GameScreen".equals(screenName()));
        Object game = screen();
        waitFor("the tutorial question", () -> num(game, "phase") == 7 && flag(game, "boxOpened"));
        return game;
    }

    /**
     * From the tutorial question: skips the tutorial, sits through the 1-1 banner and follows the
     * guide that puts a worker at station 1, back in play.
     */
    static void skipToLevelOne(Object game) {
        press(RIGHT_SOFT);
        readDialog(game);
        waitFor("the guide after the banner", () -> dialogId(game) == 34 && flag(game, "finished"));
        readDialog(game);
        press(LEFT_SOFT);
        waitFor("the management panel", () -> num(game, "phase") == 5 && flag(game, "boxOpened"));
        press(DOWN, DOWN, DOWN, FIRE);
        press(FIRE, DOWN, FIRE, RIGHT_SOFT, RIGHT_SOFT);
        waitFor("play", () -> num(game, "phase") == 0 && num(game, "tutorialStep") == 0);
    }

    /** From the start: New game, the tutorial skipped, then the given level. */
    static Object atLevel(int chapter, int level) {
        toMainMenu();
        Object game = newGame();
        skipToLevelOne(game);
        playLevel(game, chapter, level);
        return game;
    }

    /** Runs the change while the canvas holds its frames, so the game sees it whole. */
    static void frozen(Object game, Runnable change) {
        Object canvas = canvas();
        call(canvas, "setScreen", new Object[] {null});
        frames(3);
        try {
            change.run();
        } finally {
            call(canvas, "setScreen", game);
        }
    }

    /** Builds the given level with the game's own level builder, as the results screen does. */
    static void playLevel(Object game, int chapter, int level) {
        frozen(game, () -> {
            set(game, "chapter", Integer.valueOf(chapter));
            set(game, "level", Integer.valueOf(level));
            call(game, "resetGame");
        });
        waitFor("the stage banner to end", () -> !flag(game, "paused"));
    }

    /**
     * Waits for the condition during play, reading each dialog and closing each message box that
     * comes up meanwhile, as a player does.
     */
    static void waitInPlay(Object game, String what, Callable<Boolean> condition) {
        waitFor(what, 60000, () -> {
            if (flag(game, "finished") || flag(game, "dialogVisible")) {
                press(FIRE);
            }
            return condition.call();
        });
    }

    /** Lets the day end as if every goal had been sold, once no customer is in the shop. */
    static void meetGoals(Object game) {
        waitFor("an empty shop", () -> {
            for (int[] customer : grid(game, "playerStates")) {
                if (customer[0] != -3) {
                    return false;
                }
            }
            for (int[] goal : grid(game, "board")) {
                goal[1] = goal[2];
            }
            return true;
        });
    }

    /** Waits for the message box, closes it and gives the number of the message it showed. */
    static int message(Object screen) {
        waitFor("a message", () -> flag(screen, "dialogVisible"));
        int shown = overlayNum(screen, "messageIndex");
        closeMessage(screen);
        return shown;
    }

    /** From the sound choice to the main menu, with music on. */
    static Object toMainMenu() {
        waitFor("the sound choice", () -> "SoundScreen".equals(screenName()));
        press(LEFT_SOFT);
        waitFor("the main menu", () -> "MainMenu".equals(screenName()));
        return screen();
    }
}
