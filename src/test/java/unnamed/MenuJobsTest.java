/*
 * Covers everything before play and the main menu's pages: the splash and its timing, the sound
 * choice and what each soft key leaves in the controller's audio object, the eight menu entries
 * and their wrap-around, free play locked by the controller's credits, the achievement list, the
 * volume setting, and the help and about pages whose text is wrapped and then scrolled. Like the
 * game tests it drives the MIDlet by keys through Phone, reads fields by reflection and closes the
 * MIDlet after each test.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

/** Jobs 1, 2, 3, 11 to 16 and 18: the splash, the sound choice and the main menu's pages. */
public class MenuJobsTest {
    @After
    public void closeMidlet() {
        close();
    }

    private static Object audio() {
        return get(controller(), "audio");
    }

    /**
     * A null player counts as silent, and a player that exists but is not STARTED also counts as
     * not playing.
     */
    private static boolean musicPlays() {
        Object player = get(audio(), "player");
        return player != null && ((Player) player).getState() == Player.STARTED;
    }

    @Test
    public void splashThenSoundChoiceWhereLeftSoftPlaysTheMenuTrack() {
        start();
        assertEquals("SplashScreen", screenName());
        // 25 frames are 1.25 s, still within the splash's two seconds; the sound choice must then
        // come within 3 s.
        frames(25);
        assertEquals("the splash stays for two seconds", "SplashScreen", screenName());
        waitFor("the sound choice", 3000, () -> "SoundScreen".equals(screenName()));
        press(LEFT_SOFT);
        waitFor("the main menu", () -> "MainMenu".equals(screenName()));
        assertTrue(flag(controller(), "musicOn"));
        assertEquals(50, num(audio(), "volume"));
        assertEquals("menu track", 0, num(audio(), "currentTrack"));
        assertTrue(musicPlays());
    }

    @Test
    public void rightSoftOnTheSoundChoiceLeavesTheMenuSilent() {
        start();
        waitFor("the sound choice", () -> "SoundScreen".equals(screenName()));
        // RIGHT_SOFT sets the volume to 0 and creates no player at all, where LEFT_SOFT gives 50
        // and the menu track.
        press(RIGHT_SOFT);
        waitFor("the main menu", () -> "MainMenu".equals(screenName()));
        assertFalse(flag(controller(), "musicOn"));
        assertEquals(0, num(audio(), "volume"));
        assertNull(get(audio(), "player"));
    }

    @Test
    public void upAndDownWrapOverTheEightEntriesAndFireOpensOne() {
        start();
        Object menu = toMainMenu();
        // UP from entry 0 wraps to 7; after the loop reaches 7, two DOWNs wrap through 0 to 1.
        press(UP);
        assertEquals(7, num(menu, "state"));
        press(DOWN);
        assertEquals(0, num(menu, "state"));
        for (int i = 1; i < 8; i++) {
            press(DOWN);
            assertEquals(i, num(menu, "state"));
        }
        press(DOWN, DOWN);
        assertEquals(1, num(menu, "state"));
        // FIRE opens entry 1 as a page, viewMode 1, and DOWN then leaves the entry alone;
        // RIGHT_SOFT closes the page and LEFT_SOFT opens it again.
        press(FIRE);
        assertEquals(1, num(menu, "viewMode"));
        press(DOWN);
        assertEquals("an open page keeps its entry", 1, num(menu, "state"));
        press(RIGHT_SOFT);
        assertEquals(0, num(menu, "viewMode"));
        press(LEFT_SOFT);
        assertEquals(1, num(menu, "viewMode"));
    }

    @Test
    public void freePlayRefusesWhileLockedAndStartsModeTwoWhenOpen() {
        start();
        Object menu = toMainMenu();
        openEntry(1);
        press(FIRE);
        // Four frames give the refusal time to show; the screen stays on the menu and picture 34
        // is the lock.
        frames(4);
        assertEquals("locked", "MainMenu", screenName());
        assertNotNull("the locked picture", ((Object[]) get(menu, "menuImages"))[34]);
        set(controller(), "credits", Integer.valueOf(0));
        press(FIRE);
        waitFor("the game screen", () -> "GameScreen".equals(screenName()));
        Object game = screen();
        assertEquals(2, num(game, "gameMode"));
        waitFor("free play", () -> num(game, "phase") == 0);
        assertEquals(10, num(game, "chapter"));
    }

    @Test
    public void hallOfHonourWalksNineAchievementsAndShowsTheEarnedOnes() {
        start();
        Object menu = toMainMenu();
        ((int[]) get(type("GameOverlay"), "achievementFlags"))[8] = 1;
        openEntry(3);
        frames(3);
        String[] tips = (String[]) get(menu, "tipTexts");
        String[] earned = (String[]) get(menu, "successTexts");
        assertTrue("not earned yet", tips[0].startsWith(shownText(menu)));
        // LEFT from entry 0 wraps to 8 and RIGHT from 8 back to 0.
        press(LEFT);
        assertEquals(8, num(menu, "selectedIndex"));
        frames(3);
        assertTrue("earned", earned[8].startsWith(shownText(menu)));
        press(RIGHT);
        assertEquals(0, num(menu, "selectedIndex"));
        // FIRE shows how the achievement is earned; RIGHT_SOFT closes that detail but leaves the
        // page open.
        press(FIRE);
        frames(3);
        String[] how = (String[]) get(menu, "achievementTexts");
        assertTrue(how[0].startsWith(shownText(menu)));
        press(RIGHT_SOFT);
        assertEquals(0, num(menu, "detailMode"));
        assertEquals(1, num(menu, "viewMode"));
    }

    /**
     * Only the first wrapped line is taken, so the checks use startsWith against the whole source
     * text.
     */
    private static String shownText(Object menu) {
        return (String) ((Vector) get(menu, "wrappedDescLines")).elementAt(0);
    }

    @Test
    public void settingsVolumeMovesWhileHeldAndMusicStopsAtZeroAndReturns() {
        start();
        toMainMenu();
        openEntry(4);
        // Six frames of RIGHT raise the volume from 50 but not to 100; sixty frames of LEFT reach
        // 0 and stop the music, and three frames of RIGHT start the menu track again.
        hold(RIGHT, 6);
        int raised = num(audio(), "volume");
        assertTrue(raised > 50 && raised < 100);
        frames(6);
        assertEquals("stops on release", raised, num(audio(), "volume"));
        hold(LEFT, 60);
        assertEquals(0, num(audio(), "volume"));
        assertFalse(musicPlays());
        hold(RIGHT, 3);
        assertTrue(num(audio(), "volume") > 0);
        assertTrue("plays again", musicPlays());
        assertEquals(0, num(audio(), "currentTrack"));
    }

    @Test
    public void helpTurnsEightPagesAndScrollsItsWrappedText() {
        start();
        Object menu = toMainMenu();
        openEntry(5);
        frames(3);
        // The eight help pages wrap: LEFT from page 0 reaches 7, and two RIGHTs reach 1.
        press(LEFT);
        assertEquals(7, num(menu, "bgIndex"));
        press(RIGHT, RIGHT);
        assertEquals(1, num(menu, "bgIndex"));
        frames(3);
        Vector lines = (Vector) get(menu, "wrappedLines");
        String[] pages = (String[]) get(menu, "keyHelpTexts");
        StringBuffer text = new StringBuffer();
        // Joined back together the wrapped lines must equal page 1 exactly, so wrapping loses no
        // character of it.
        for (int i = 0; i < lines.size(); i++) {
            text.append(lines.elementAt(i));
        }
        assertEquals(pages[1], text.toString());
        // More than three lines give the page something to scroll, and textScroll must grow within
        // five frames.
        assertTrue(lines.size() > 3);
        int scroll = num(menu, "textScroll");
        frames(5);
        assertTrue(num(menu, "textScroll") > scroll);
    }

    @Test
    public void aboutScrollsTheStudioText() {
        start();
        Object menu = toMainMenu();
        openEntry(6);
        frames(3);
        Vector lines = (Vector) get(menu, "wrappedLines");
        assertTrue(lines.size() >= 4);
        // The first wrapped line must equal the studio heading exactly.
        assertEquals("\u793a\u4f8b\u6e38\u620f\u5de5\u4f5c\u5ba4", lines.elementAt(0));
        int scroll = num(menu, "textScroll");
        frames(5);
        assertTrue(num(menu, "textScroll") > scroll);
    }

    @Test
    public void exitEndsTheMidletAfterItsConfirmation() {
        start();
        toMainMenu();
        // UP from entry 0 wraps to the last entry, exit, and FIRE there only asks, so the MIDlet
        // still runs.
        press(UP, FIRE);
        frames(3);
        assertTrue("asks first", isGame());
        // The audio object is kept now, because the controller is gone once the MIDlet ends; the
        // player must then be null.
        Object audio = audio();
        press(FIRE);
        waitFor("the MIDlet to end", () -> !isGame());
        assertNull(get(audio, "player"));
    }
}
