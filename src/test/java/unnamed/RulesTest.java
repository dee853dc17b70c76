/*
 * Checks the rules play depends on by setting game fields directly and then calling private
 * methods or sending keys. Most tests make their changes inside frozen and then press keys or wait
 * for the running game to respond. Each test reads results back by field name. level clears stored
 * records before it starts, so one test's saves never reach the next.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

/** The rules that play rests on: counter spots, serving, stations, upgrades, saves and locks. */
public class RulesTest {
    @After
    public void closeMidlet() {
        close();
    }

    /**
     * Clearing the records before starting keeps a save left by another test from changing the
     * level that loads.
     */
    private static Object level(int chapter, int level) {
        forgetRecords();
        startKeepingRecords();
        return atLevel(chapter, level);
    }

    @Test
    public void counterSpotsGoToAnIdleStaffedWorkerFirstAndAFullCounterRefusesFood() {
        Object game = level(0, 1);
        frozen(game, () -> {
            // Row 0 has workers at spots 0 and 1 and none at spot 2, and laneActive marks spot 1
            // as busy.
            grid(game, "guestStats")[0] = new int[] {1, 1, 0};
            set(game, "laneActive", new int[] {0, 5, 0});
            set(game, "laneFrame", new int[] {0, 0, 0});
            // A second argument of 1 puts the dish in flight, so it reserves a spot in nextCounts;
            // 0 lands it in laneFrame.
            call(game, "putOnCounter", Integer.valueOf(4), Integer.valueOf(1));
            assertArrayEquals("reserved at the idle worker", new int[] {1, 0, 0}, ints(game, "nextCounts"));
            call(game, "putOnCounter", Integer.valueOf(4), Integer.valueOf(1));
            assertArrayEquals("a second dish in flight claims another spot", new int[] {1, 1, 0}, ints(game, "nextCounts"));
            call(game, "putOnCounter", Integer.valueOf(4), Integer.valueOf(0));
            assertArrayEquals(new int[] {4, 0, 0}, ints(game, "laneFrame"));
            assertArrayEquals("landing clears reservations", new int[] {0, 0, 0}, ints(game, "nextCounts"));
            call(game, "putOnCounter", Integer.valueOf(5), Integer.valueOf(0));
            assertArrayEquals("then a busy staffed spot", new int[] {4, 5, 0}, ints(game, "laneFrame"));
            // With spots 0 and 1 taken, the unstaffed spot 2 is the only one left, so the counter
            // is now full.
            call(game, "putOnCounter", Integer.valueOf(6), Integer.valueOf(0));
            assertArrayEquals("then any spot", new int[] {4, 5, 6}, ints(game, "laneFrame"));
            ints(game, "cookProgress")[0] = 1;
        });
        // Station 1 has food ready, but the full counter refuses it and shows message 19.
        digit(1);
        waitFor("the counter is full", () -> overlayNum(game, "messageIndex") == 19 && get(game, "dialogLines") != null);
        set(game, "coinDrain", Integer.valueOf(1));
        // When coinDrain is set, message 20 replaces the refusal, so the test waits until the
        // dialog's first line is a prefix of that text.
        String cleared = ((String[]) get(game, "messageTexts"))[20];
        waitFor("the end of the clearing told in its place",
                () -> cleared.startsWith((String) ((Vector) get(game, "dialogLines")).elementAt(0)));
        assertEquals(20, message(game));
        assertEquals("the food stays at the station", 1, ints(game, "cookProgress")[0]);
    }

    @Test
    public void aNewAnimationOnAnImageAlreadyLoadedGetsItsOwnSequences() throws Exception {
        start();
        Constructor<?> sprite = type("AnimatedSprite").getConstructor(String.class, String.class);
        // The first sprite loads this image, and the second reuses the same image with its own
        // animation file.
        sprite.newInstance("/spx/chushi.sprite", "/spx/chushi.png");
        Object sharing = sprite.newInstance("/spx/kaoxiang.sprite", "/spx/chushi.png");
        call(sharing, "setSequence", Integer.valueOf(9));
        // Sequence 9 of the second file has 10 frames, so each animation builds its own sequences
        // even when the image is shared.
        assertEquals(10, num(sharing, "frameCount"));
    }

    @Test
    public void aSaleIsBookedOnTheFortyFirstServeFrameAndDoubleMoneyDoublesIt() {
        Object game = level(0, 1);
        frozen(game, () -> {
            int[][] board = grid(game, "board");
            int sold = board[0][1];
            int recipe = board[0][0];
            // Forty calls count up the serve timer and book nothing.
            for (int frame = 0; frame < 40; frame++) {
                call(game, "finishSale", Integer.valueOf(recipe), Integer.valueOf(1));
            }
            assertEquals("not yet", sold, board[0][1]);
            // The 41st call books the sale, resets serveTimers[1] to 0 and sends worker 1 toward
            // target 2.
            call(game, "finishSale", Integer.valueOf(recipe), Integer.valueOf(1));
            assertEquals(sold + 1, board[0][1]);
            assertEquals(0, ints(game, "serveTimers")[1]);
            assertEquals("the worker walks home", 2, ints(game, "itemTarget")[1]);
            int income = num(game, "totalIncome");
            set(controller(), "unlockedB", Integer.valueOf(2));
            for (int frame = 0; frame <= 40; frame++) {
                call(game, "finishSale", Integer.valueOf(recipe), Integer.valueOf(1));
            }
            assertEquals(income + 2 * 10 * (recipe + 1), num(game, "totalIncome"));
            grid(game, "guestStats")[0][0] = 1;
            ints(game, "queueCounts")[0] = 0;
            ints(game, "laneFrame")[0] = 4;
            // guestScores counts the packing down from 29, and the wait ends when it reaches 0.
            ints(game, "guestScores")[0] = 29;
        });
        waitFor("the packing", () -> ints(game, "guestScores")[0] == 0);
        // Once packed, the food moves from laneFrame to laneActive while queueCounts stays at 0.
        assertEquals("the packed food goes with the worker", 4, ints(game, "laneActive")[0]);
        assertEquals(0, ints(game, "laneFrame")[0]);
        assertEquals("station 1 does not cook meanwhile", 0, ints(game, "queueCounts")[0]);
    }

    @Test
    public void stationKeysFetchAWorkerFromTheSameRowOrSayThereIsNone() {
        Object game = level(0, 2);
        frozen(game, () -> {
            int[][] staff = grid(game, "guestStats");
            // With rows 0 and 1 empty, station key 1 finds no worker and shows message 6.
            staff[0] = new int[] {0, 0, 0};
            staff[1] = new int[] {0, 0, 0};
        });
        digit(1);
        assertEquals("no worker in the row", 6, message(game));
        // A worker placed in column 2 of row 1 moves to column 0 when key 1 is pressed.
        frozen(game, () -> grid(game, "guestStats")[1][2] = 1);
        digit(1);
        assertEquals("fetched from its row", 1, grid(game, "guestStats")[1][0]);
        assertEquals(0, grid(game, "guestStats")[1][2]);
        frozen(game, () -> ints(game, "cookerStatus")[0] = 3);
        // Key 1 is pressed again until the worker arrives and the recipe choice opens.
        waitInPlay(game, "the worker at the station", () -> {
            digit(1);
            return flag(game, "choosing");
        });
        // Key 5 is outside the three recipes, so the choice stays open until key 3 sets
        // machineSpeeds[0] to 3.
        digit(5);
        assertTrue("only three recipes", flag(game, "choosing"));
        digit(3);
        assertFalse(flag(game, "choosing"));
        assertEquals("recipe 3 of station 1", 3, ints(game, "machineSpeeds")[0]);
    }

    @Test
    public void upgradesNeedAnOwnedMachineAndStopAtTheLevelsTop() {
        Object game = level(0, 1);
        press(LEFT_SOFT);
        waitFor("the panel", () -> num(game, "phase") == 5 && flag(game, "boxOpened"));
        // cookerStatus 2 is this level's top for machine 1, so upgrading it shows message 17.
        frozen(game, () -> ints(game, "cookerStatus")[0] = 2);
        press(DOWN, DOWN, FIRE);
        waitFor("machine 1 chosen", () -> num(game, "hoveredSeat") == 0);
        press(FIRE);
        assertEquals("machine 1 is at this level's top", 17, message(game));
        // With cookerStatus 0 the machine is not owned, and confirming with nothing chosen shows
        // message 16.
        frozen(game, () -> ints(game, "cookerStatus")[0] = 0);
        press(RIGHT_SOFT, FIRE);
        waitFor("nothing chosen", () -> flag(game, "inputModal"));
        press(FIRE);
        assertEquals("no machine to upgrade", 16, message(game));
    }

    @Test
    public void theSaveKeepsProgressAndAchievementsAndCreditsAreKeptAsText() {
        Object game = level(2, 3);
        int[] achievements = (int[]) get(type("GameOverlay"), "achievementFlags");
        frozen(game, () -> {
            set(game, "score", Integer.valueOf(4321));
            ints(game, "dayScores")[3] = 2;
            achievements[6] = 1;
            ints(game, "staffLevels")[7] = 77;
            // loadBoxImages writes the save: the fields are cleared afterwards, and loadState
            // restores every value.
            call(game, "loadBoxImages");
            set(game, "score", Integer.valueOf(0));
            set(game, "chapter", Integer.valueOf(0));
            set(game, "level", Integer.valueOf(0));
            ints(game, "dayScores")[3] = 0;
            achievements[6] = 0;
            ints(game, "staffLevels")[7] = 0;
            call(game, "loadState");
            assertEquals(4321, num(game, "score"));
            assertEquals(2, num(game, "chapter"));
            assertEquals(3, num(game, "level"));
            assertEquals(2, ints(game, "dayScores")[3]);
            assertEquals(1, achievements[6]);
            assertEquals(77, ints(game, "staffLevels")[7]);
            set(game, "credits", Integer.valueOf(-1));
            call(game, "saveCount");
        });
        close();
        startKeepingRecords();
        assertEquals("free play stays locked", -1, num(controller(), "credits"));
    }
}
