/*
 * Plays the game screen through Phone, only by keys and frame waits, reading and sometimes writing
 * the game's fields by reflection. Each test starts a fresh MIDlet and closeMidlet ends it.
 * atLevel and playLevel jump straight to a chapter and level, and meetGoals marks the day's goals
 * as sold, so the later tests reach the results, the chapter roll-over and saving without playing
 * whole days. Chapter and level are zero-based: chapter 1, level 3 is the level the tests call
 * 2-4.
 */
package unnamed;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

/** Jobs 4 to 10 on the game screen. */
public class GameJobsTest {
    /**
     * Runs after a failing test too, so a MIDlet left mid-game does not carry into the next start.
     */
    @After
    public void closeMidlet() {
        close();
    }

    @Test
    public void newGamePicksACookLoadsAndAsksForTheTutorial() {
        start();
        Object menu = toMainMenu();
        // FIRE opens New game; the cook keys change playerId without leaving the menu until the
        // second FIRE.
        press(FIRE);
        press(LEFT);
        assertEquals(3, num(controller(), "playerId"));
        press(RIGHT, RIGHT);
        assertEquals(2, num(controller(), "playerId"));
        assertEquals("MainMenu", screenName());
        press(FIRE);
        waitFor("the game screen", () -> "GameScreen".equals(screenName()));
        Object game = screen();
        // Mode 1 is New game; free play runs as mode 2.
        assertEquals(1, num(game, "gameMode"));
        // messageCount counts the loading up, and phase 1 with a tip lasts until it reaches 100
        // and phase 7 asks about the tutorial.
        waitFor("loading under way", () -> num(game, "messageCount") > 0);
        assertEquals(1, num(game, "phase"));
        assertNotNull("a tip", get(game, "helpStrings"));
        waitFor("the tutorial question", () -> num(game, "phase") == 7);
        assertEquals(100, num(game, "messageCount"));
        assertEquals(0, num(game, "leftButtonIndex"));
        assertEquals(9, num(game, "rightButtonIndex"));
    }

    @Test
    public void tutorialWaitsForItsKeysAndEndsInLevelOneOne() {
        start();
        toMainMenu();
        Object game = newGame();
        // LEFT_SOFT accepts the tutorial, whose first eight dialogs lead to the wait for key 1.
        press(LEFT_SOFT);
        for (int step = 1; step <= 8; step++) {
            readDialog(game);
        }
        waitFor("the wait for key 1", () -> num(game, "guideStep") == 10);
        // A wrong digit only opens a hint box; guideStep stays at 10 and the box must be closed
        // before key 1 counts.
        digit(2);
        assertEquals("other keys only hint", 10, num(game, "guideStep"));
        assertTrue(flag(game, "dialogVisible"));
        closeMessage(game);
        digit(1);
        assertEquals(11, num(game, "guideStep"));
        // Dialog 0 comes once the food is cooked and dialog 9 after the sale.
        waitFor("the food", () -> dialogId(game) == 0 && flag(game, "finished"));
        readDialog(game);
        digit(1);
        assertEquals(12, num(game, "guideStep"));
        waitFor("the sale", () -> dialogId(game) == 9 && flag(game, "finished"));
        readDialog(game);
        // LEFT_SOFT opens the management panel, whose seven tab explanations end the tutorial.
        press(LEFT_SOFT);
        for (int tab = 0; tab < 7; tab++) {
            readDialog(game);
        }
        waitFor("level 1-1", () -> dialogId(game) == 17 && flag(game, "finished"));
        assertEquals(0, num(game, "chapter"));
        assertEquals(0, num(game, "level"));
        readDialog(game);
        // Reading dialog 17 leaves the stage banner up, which the game shows as paused.
        assertTrue("the stage banner", flag(game, "paused"));
    }

    @Test
    public void skippingTheTutorialStartsLevelOneOneToo() {
        start();
        toMainMenu();
        Object game = newGame();
        // RIGHT_SOFT skips straight to the same level 1-1 dialog.
        press(RIGHT_SOFT);
        waitFor("level 1-1", () -> dialogId(game) == 17 && flag(game, "finished"));
        readDialog(game);
        assertTrue(flag(game, "paused"));
        assertEquals(0, num(game, "chapter"));
        assertEquals(0, num(game, "level"));
    }

    @Test
    public void playCooksAtAStationSendsToTheCounterAndTheSaleEarnsMoney() {
        start();
        toMainMenu();
        Object game = newGame();
        skipToLevelOne(game);
        // A row of playerStates counts as an ordering customer when its first cell is at least 0
        // and its third above 0.
        waitInPlay(game, "a customer who orders", () -> {
            for (int[] customer : grid(game, "playerStates")) {
                if (customer[0] >= 0 && customer[2] > 0) {
                    return true;
                }
            }
            return false;
        });
        int clock = num(game, "currentEnergy");
        // The digit is pressed again on each poll, because a key that arrives while a dialog is up
        // does not start cooking.
        waitInPlay(game, "cooking at station 1", () -> {
            digit(1);
            return ints(game, "queueCounts")[0] > 0;
        });
        assertEquals("recipe 1", 1, ints(game, "machineSpeeds")[0]);
        waitInPlay(game, "the food", () -> ints(game, "cookProgress")[0] > 0);
        int funds = num(game, "funds");
        // Taking the food clears cookProgress at once; the sale then shows as board[0][1], the
        // first goal's sold count, reaching 1.
        digit(1);
        assertEquals(0, ints(game, "cookProgress")[0]);
        waitInPlay(game, "the food on the counter", () -> ints(game, "laneFrame")[0] + ints(game, "laneFrame")[1] > 0);
        waitInPlay(game, "the sale", () -> grid(game, "board")[0][1] == 1);
        // Funds were read before the food left the station, so the sale must add the recipe 1
        // price of 20.
        waitInPlay(game, "the price of recipe 1", () -> num(game, "funds") == funds + 20);
        // currentEnergy serves as the day clock here and only grows during play.
        assertTrue("the clock runs", num(game, "currentEnergy") > clock);
    }

    /**
     * queueLength acts as the tab cursor in the tab list; the cursor walks to the tab, and
     * inputModal turns true once FIRE has opened it.
     */
    private static void openTab(Object game, int tab) {
        waitFor("the tab list", () -> !flag(game, "inputModal") && flag(game, "boxOpened"));
        while (num(game, "queueLength") != tab) {
            press(num(game, "queueLength") < tab ? DOWN : UP);
        }
        press(FIRE);
        assertTrue(flag(game, "inputModal"));
    }

    @Test
    public void managementTabsHireBuyUpgradeArrangeClearAndListAtTheirPrices() {
        start();
        // Level index 2 of chapter 0, with a worker already at station 1 from skipToLevelOne.
        Object game = atLevel(0, 2);
        press(LEFT_SOFT);
        openTab(game, 1);
        int funds = num(game, "funds");
        // The wages are read now because the hire at level index 4 is checked against them.
        int[] wages = ints(game, "customerPayments");
        press(FIRE);
        assertEquals("money short", 1, message(game));
        press(RIGHT_SOFT);
        openTab(game, 0);
        // Entry 1 of tab 0 costs 100 and sets machineTimers[1] to 149; buying it again gives
        // message 5.
        press(DOWN, FIRE);
        assertEquals(funds - 100, num(game, "funds"));
        assertEquals(149, ints(game, "machineTimers")[1]);
        press(FIRE);
        assertEquals("bought already", 5, message(game));
        press(RIGHT_SOFT);
        openTab(game, 2);
        frames(2);
        // Two frames let the upgrade tab settle its hoveredSeat before FIRE.
        assertEquals(0, num(game, "hoveredSeat"));
        press(FIRE);
        assertEquals("upgrading", 29, message(game));
        // The upgrade costs 150 on top of the purchase, and the next one is more than the funds
        // left.
        assertEquals(funds - 100 - 150, num(game, "funds"));
        press(FIRE);
        assertEquals("money short for the next upgrade", 1, message(game));
        press(RIGHT_SOFT);
        openTab(game, 3);
        // Entry 1 holds no one to move, so message 3; picking entry 0 and then entry 1 moves the
        // worker into guestStats row 1.
        press(DOWN, FIRE);
        assertEquals("nobody to move", 3, message(game));
        press(UP, FIRE, DOWN, FIRE);
        assertEquals(0, grid(game, "guestStats")[0][0]);
        assertEquals(1, grid(game, "guestStats")[1][0]);
        press(RIGHT_SOFT, RIGHT_SOFT);
        waitInPlay(game, "cooking at station 1", () -> {
            digit(1);
            return ints(game, "queueCounts")[0] > 0;
        });
        press(LEFT_SOFT);
        openTab(game, 3);
        press(DOWN, FIRE);
        // A worker who is cooking cannot be moved: message 12.
        assertEquals("the cook is busy", 12, message(game));
        press(RIGHT_SOFT);
        openTab(game, 4);
        press(FIRE);
        assertEquals("nothing to clear", 24, message(game));
        // laneFrame[2] is written directly to give the clear tab something to clear; clearing
        // zeroes it, and a second clear right after is refused with message 22.
        ints(game, "laneFrame")[2] = 4;
        press(FIRE);
        assertEquals(23, message(game));
        assertEquals(0, ints(game, "laneFrame")[2]);
        openTab(game, 4);
        ints(game, "laneFrame")[2] = 4;
        press(FIRE);
        assertEquals("still clearing", 22, message(game));
        press(RIGHT_SOFT);
        openTab(game, 5);
        press(DOWN, DOWN);
        assertEquals(1, num(game, "listCursor"));
        press(RIGHT_SOFT, RIGHT_SOFT);
        waitFor("play", () -> num(game, "phase") == 0);

        // playLevel rebuilds the level with resetGame, which leaves 500 in funds here, so one hire
        // costs exactly wages[2].
        playLevel(game, 0, 4);
        press(LEFT_SOFT);
        openTab(game, 1);
        press(FIRE);
        assertEquals("hiring", 15, message(game));
        assertEquals(500 - wages[2], num(game, "funds"));
        press(FIRE);
        assertEquals("one hire at a time", 14, message(game));
        press(RIGHT_SOFT, RIGHT_SOFT);
        // The new worker appears once play resumes, as a third row in the grid.
        waitInPlay(game, "the new worker", () -> num(game, "gridRows") == 3);
    }

    /** Opens pause menu entry n from play and waits until its box has closed on it. */
    private static void pauseEntry(Object game, int entry) {
        press(RIGHT_SOFT);
        waitFor("the pause menu", () -> num(game, "phase") == 2 && flag(game, "boxOpened"));
        // The cursor only moves down, which is enough since it starts at entry 0.
        while (num(game, "menuCursor") != entry) {
            press(DOWN);
        }
        press(FIRE);
    }

    @Test
    public void pauseMenuContinuesSetsSoundShowsHelpOpensPurchasesAndQuitsAfterAsking() {
        start();
        Object game = atLevel(0, 1);
        press(RIGHT_SOFT);
        waitFor("the pause menu", () -> num(game, "phase") == 2 && flag(game, "boxOpened"));
        // The five entries wrap: UP from 0 reaches 4 and DOWN from 4 returns to 0.
        press(UP);
        assertEquals(4, num(game, "menuCursor"));
        press(DOWN);
        assertEquals(0, num(game, "menuCursor"));
        // Entry 1 continues play.
        press(DOWN, FIRE);
        waitFor("play again", () -> num(game, "phase") == 0);

        pauseEntry(game, 2);
        waitFor("the sound options", () -> num(game, "phase") == 3 && flag(game, "boxOpened"));
        int volume = num(get(controller(), "audio"), "volume");
        // The volume climbs only while RIGHT is held; the five frames after release must not
        // change it.
        hold(RIGHT, 5);
        int raised = num(get(controller(), "audio"), "volume");
        assertTrue(raised > volume);
        frames(5);
        assertEquals("stops on release", raised, num(get(controller(), "audio"), "volume"));
        press(RIGHT_SOFT);
        waitFor("back in the pause menu", () -> num(game, "phase") == 2 && flag(game, "boxOpened"));
        // Leaving the sound options keeps the cursor on entry 2, so one DOWN reaches help.
        press(DOWN, FIRE);
        waitFor("the help pages", () -> num(game, "phase") == 4 && flag(game, "boxOpened"));
        press(RIGHT);
        assertEquals(1, num(game, "bgIndex"));
        press(LEFT_SOFT);
        waitFor("back in the pause menu", () -> num(game, "phase") == 2 && flag(game, "boxOpened"));
        // RIGHT_SOFT in the pause menu opens the purchase menu, and RIGHT_SOFT there goes straight
        // back to play.
        press(RIGHT_SOFT);
        waitFor("right soft leads to the purchase menu", () -> num(game, "phase") == 8);
        press(RIGHT_SOFT);
        assertEquals(0, num(game, "phase"));

        pauseEntry(game, 4);
        waitFor("the question", () -> flag(game, "dialogVisible") && flag(game, "dialogDone"));
        // RIGHT_SOFT answers no and returns to the pause menu with the cursor still on quit, so
        // FIRE asks again; LEFT_SOFT answers yes.
        press(RIGHT_SOFT);
        assertEquals("no", 2, num(game, "phase"));
        waitFor("the pause menu", () -> flag(game, "boxOpened") && !flag(game, "dialogVisible"));
        press(FIRE);
        waitFor("the question", () -> flag(game, "dialogVisible") && flag(game, "dialogDone"));
        press(LEFT_SOFT);
        waitFor("the main menu", () -> "MainMenu".equals(screenName()));
    }

    /** Walks the results: the summary, the goals with their descriptions, then the ranking. */
    private static void toRanking(Object game) {
        // animStep runs 1 for the summary, 2 for the goals and 3 for the ranking; step 2 only
        // comes when some goal has a description to show.
        waitFor("the summary", () -> num(game, "phase") == 6 && num(game, "animStep") == 1);
        press(FIRE);
        if (num(game, "animStep") == 2) {
            assertTrue(num(game, "goalIndex") >= 1);
            // FIRE is held back until animTimer passes 60, so the goal has been shown first.
            waitFor("the goal shown", () -> num(game, "animTimer") > 60);
            press(FIRE);
        }
        waitFor("the ranking", () -> num(game, "animStep") == 3);
    }

    @Test
    public void dayEndRunsTheResultsOffersAReplayAndGoesOnToTheNextLevel() {
        start();
        Object game = atLevel(0, 1);
        // staffLevels[3] is set to 50 before the day ends so that achievement 4, flag index 3, is
        // earned by it.
        ints(game, "staffLevels")[3] = 50;
        meetGoals(game);
        waitFor("the summary", () -> num(game, "phase") == 6 && num(game, "animStep") == 1);
        assertTrue("rated", ints(game, "dayScores")[1] > 0);
        assertEquals("fifty burgers earn achievement 4", 1, ((int[]) get(type("GameOverlay"), "achievementFlags"))[3]);
        assertEquals("the results jingle", 4, num(get(controller(), "audio"), "currentTrack"));
        // LEFT_SOFT on the summary replays the same level, still index 1.
        press(LEFT_SOFT);
        waitFor("the replay", () -> num(game, "phase") == 0);
        assertEquals(1, num(game, "level"));
        waitFor("the stage banner to end", () -> !flag(game, "paused"));
        meetGoals(game);
        toRanking(game);
        // FIRE on the ranking moves on to level index 2 with its banner and track 3.
        press(FIRE);
        waitFor("the next level", () -> num(game, "phase") == 0);
        assertEquals(0, num(game, "chapter"));
        assertEquals(2, num(game, "level"));
        assertTrue("its stage banner", flag(game, "paused"));
        assertEquals("the level's track", 3, num(get(controller(), "audio"), "currentTrack"));
    }

    @Test
    public void theChapterRollsAfterFiveLevelsWithItsStoryMessage() {
        start();
        // Level index 4 is the chapter's fifth, so finishing it rolls to chapter 1, level 0, with
        // story dialog 19.
        Object game = atLevel(0, 4);
        meetGoals(game);
        toRanking(game);
        press(FIRE);
        waitFor("the story message", () -> flag(game, "finished") && dialogId(game) == 19);
        assertEquals(1, num(game, "chapter"));
        assertEquals(0, num(game, "level"));
        readDialog(game);
        waitFor("chapter 2 in play", () -> num(game, "phase") == 0 && !flag(game, "paused"));
    }

    @Test
    public void afterTheLastLevelTheGameCongratulatesResetsProgressAndReturnsToTheMainMenu() {
        start();
        // Chapter 4, level 4 is the last level.
        Object game = atLevel(4, 4);
        meetGoals(game);
        toRanking(game);
        press(FIRE);
        waitFor("the congratulation", () -> flag(game, "finished") && dialogId(game) == 27);
        readDialog(game);
        waitFor("the main menu", () -> "MainMenu".equals(screenName()));
        // credits at 0 is the state in which free play opens.
        assertEquals("free play open", 0, num(controller(), "credits"));
        Object store = get(controller(), "store");
        // Record 3 is read back as the text "0", the reset progress.
        assertEquals("0", new String((byte[]) call(store, "readRecord", Integer.valueOf(3))));
    }

    @Test
    public void savingStoresTheGameAndContinueResumesItAfterTheMidletRestarts() {
        // The disk records are wiped first so that no earlier run's save shows up in savedValues.
        forgetRecords();
        startKeepingRecords();
        Object game = atLevel(1, 2);
        meetGoals(game);
        toRanking(game);
        // Saving waits until pendingScore has all gone into score, so the saved score is final.
        waitFor("the score counted", () -> num(game, "pendingScore") == 0);
        int score = num(game, "score");
        assertTrue(score > 0);
        // LEFT_SOFT on the ranking saves, confirmed by message 21.
        press(LEFT_SOFT);
        waitFor("the save message", () -> flag(game, "dialogVisible") && overlayNum(game, "messageIndex") == 21);
        close();

        startKeepingRecords();
        Object menu = toMainMenu();
        // The saved values are 1, chapter 1, level 2 and the score.
        assertArrayEquals(new int[] {1, 1, 2, score}, ints(menu, "savedValues"));
        // Entry 2 of the main menu continues the saved game, which reopens on its ranking; FIRE
        // there goes on to level index 3.
        openEntry(2);
        press(FIRE);
        waitFor("the game screen", () -> "GameScreen".equals(screenName()));
        Object resumed = screen();
        waitFor("the saved ranking", () -> num(resumed, "phase") == 6 && num(resumed, "animStep") == 3);
        assertEquals(1, num(resumed, "chapter"));
        assertEquals(2, num(resumed, "level"));
        assertEquals(score, num(resumed, "score"));
        press(FIRE);
        waitFor("level 2-4", () -> num(resumed, "phase") == 0 && num(resumed, "level") == 3);
    }
}
