/*
 * Rebuilds the playing state for one level. resetGame first stops and frees every sprite and
 * clears timers, counters and the nine-slot arrays. It then picks one setup table and writes the
 * funds, slot rows, machine levels, grid width, energy thresholds, board rows and goal values. The
 * choice runs in a fixed order: stageMode 2 comes first, then a stage2 value under 24, and
 * otherwise stage3 picks one of five groups and level picks one of five entries inside it. Only
 * the stageMode 2 path and the table path call loadSceneImages, and only the table path may go on
 * to call resetState.
 */
package unnamed;

import J2ME.Updatable;
import java.util.Vector;

/**
 * Keeps all per-level state in fields and owns the sprite fields, which resetGame frees and sets
 * back to null before each new setup.
 */
public final class GameScreen extends GameOverlay implements Updatable {

    /**
     * Starts at 1 and is not touched by resetGame.
     */
    private int phase = 1;
    /**
     * Stays -1 until resetGame runs a setup, which then stores 1, 2, 3 or 4 depending on the
     * branch taken.
     */
    private int mode = -1;
    /**
     * Selects the outer group of setup tables, 0 to 4. The stage2 branch sets it to -1, which
     * matches no group.
     */
    private int stage3 = 0;
    /**
     * Selects the entry inside the group chosen by stage3, 0 to 4. Together with stage3 it also
     * decides whether resetState runs.
     */
    private int level = 0;
    /**
     * When it holds 2, it overrides both stage2 and stage3/level and selects the setup with all
     * nine slots active.
     */
    private int stageMode;
    /**
     * Three entries. resetGame swaps this and nextCounts for fresh zero-filled arrays rather than
     * clearing them in place.
     */
    private int[] laneFrame = {0, 0, 0};
    private int[] nextCounts = {0, 0, 0};
    /**
     * Each sprite below is owned by this screen. resetGame stops it, releases it and nulls it, so
     * the null checks there skip sprites that were never created or were already freed.
     */
    private AnimatedSprite btnBack;
    private AnimatedSprite btnStart;
    private AnimatedSprite btnPause;
    private AnimatedSprite wok;
    private AnimatedSprite btnSell;
    private AnimatedSprite bg;
    private AnimatedSprite btnServe;
    private AnimatedSprite btnClean;
    private AnimatedSprite btnUpgrade;
    /**
     * Scroll offset and the two timers all restart at 0 on every reset.
     */
    private int listScrollY;
    private int fryTimer;
    private int bakeTimer;
    /**
     * One flag per slot, matching the nine entries that resetGame loops over in the machine
     * arrays.
     */
    private int[] cellFlags = new int[9];
    /**
     * Starts each level at 0.
     */
    private int currentEnergy;
    /**
     * In every setup table with nonzero values, energyMid is larger than energyMax, for example 40
     * and 70 or 1000 and 1200. The stageMode 2 setup sets both to 0.
     */
    private int energyMax;
    private int energyMid;
    /**
     * Rows of three ints, and every row written by resetGame has 0 in the middle. The row count
     * ranges from zero (stageMode 2) to six (stage3 4, level 4).
     */
    private int[][] board;
    /**
     * Created once and then reused. Later resets empty the same Vector instead of replacing it.
     */
    private Vector digitStrings;
    /**
     * Set to 1 for the first setups (stage3 0, levels 0 to 2, and the stage2 branch) and to 2 for
     * all others.
     */
    private int maxDigits;
    /**
     * Where it is not -1, each table sets it higher than every first entry of board. It is usually
     * one higher (4 becomes 5) and sometimes two higher (18 becomes 20).
     */
    private int goalIndex;
    /**
     * Each setup sets this equal to goalIndex, so the two start every level matching.
     */
    private int lastGoalIndex;
    /**
     * Starts at 100, so the stage2 branch of resetGame is skipped until this holds a value under
     * 24.
     */
    private int stage2 = 100;

    // Clears the game state and sets up the board, counters and sprites for the current stage and level.
    private void resetGame() {
        // Zero the per-level timers before any branch runs, so no count carries over from the
        // previous level.
        fryTimer = 0;
        bakeTimer = 0;
        listScrollY = 0;
        // All nine slots start at -1. Each table below then sets to 0 exactly the slots it passes
        // to refreshRow with false. Slots passed with true, and unused slots, are not touched
        // again here after this fill.
        cookerStatus = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1};
        // Stop comes before release, and the field is nulled afterwards. A later reset then finds
        // null and skips this sprite instead of releasing it a second time. The same sequence
        // repeats for each sprite below.
        if (btnBack != null) {
            btnBack.stop();
            btnBack.release();
            btnBack = null;
        }
        if (btnStart != null) {
            btnStart.stop();
            btnStart.release();
            btnStart = null;
        }
        if (btnPause != null) {
            btnPause.stop();
            btnPause.release();
            btnPause = null;
        }
        if (wok != null) {
            wok.stop();
            wok.release();
            wok = null;
        }
        if (btnSell != null) {
            btnSell.stop();
            btnSell.release();
            btnSell = null;
        }
        if (bg != null) {
            bg.stop();
            bg.release();
            bg = null;
        }
        if (btnServe != null) {
            btnServe.stop();
            btnServe.release();
            btnServe = null;
        }
        if (btnClean != null) {
            btnClean.stop();
            btnClean.release();
            btnClean = null;
        }
        if (btnUpgrade != null) {
            btnUpgrade.stop();
            btnUpgrade.release();
            btnUpgrade = null;
        }
        // Reuse the existing Vector when there is one, so any holder of this reference still sees
        // the emptied list. It is created only on the first reset.
        if (digitStrings != null) {
            digitStrings.removeAllElements();
        } else {
            digitStrings = new Vector();
        }
        // Baseline values. Every branch below writes funds again, and gridRows keeps this 0 except
        // in the stage2 branch.
        funds = 0;
        gridRows = 0;
        currentEnergy = 0;
        // Fresh arrays come zero-filled. Their sizes are four rows of three, three by three, and
        // three rows of six.
        guestStats = new int[4][3];
        grid = new int[3][3];
        laneFrame = new int[3];
        nextCounts = new int[3];
        // Each of the three player rows starts with -3 in its first element. The other five
        // elements stay 0.
        playerStates = new int[3][6];
        playerStates[0][0] = -3;
        playerStates[1][0] = -3;
        playerStates[2][0] = -3;
        guestScores = new int[3];
        guestTimers = new int[3];
        // Indexes 0 through 8, so machineLevels, machineTimers, machineSpeeds, cookProgress and
        // queueCounts must each hold at least nine entries. Every machine restarts at level 1 with
        // zeroed counters, and the tables below raise some levels to 2 or 3.
        for (int i2 = 0; i2 < 9; i2++) {
            machineLevels[i2] = 1;
            machineTimers[i2] = 0;
            machineSpeeds[i2] = 0;
            cookProgress[i2] = 0;
            queueCounts[i2] = 0;
        }
        // Fresh zeroed flags, replacing the array used in the previous level.
        cellFlags = new int[9];
        totalIncome = 0;
        scrollTotal = 0;
        // Cleared here. Every branch below sets it again, to a goal value or to -1.
        goalIndex = 0;
        // The stageMode 2 setup is checked before stage2 and stage3, so it wins whatever those
        // hold.
        if (stageMode == 2) {
            funds = 0;
            // Slot 0 is the only one passed true, and all eight others are passed false. The calls
            // run in this order: 0, 1, 3, 5, 2, 4, 6, 7, 8.
            refreshRow(0, true);
            refreshRow(1, false);
            refreshRow(3, false);
            refreshRow(5, false);
            refreshRow(2, false);
            refreshRow(4, false);
            refreshRow(6, false);
            refreshRow(7, false);
            refreshRow(8, false);
            // Mark each slot passed to refreshRow with false. Slot 0 keeps its -1.
            cookerStatus[1] = 0;
            cookerStatus[2] = 0;
            cookerStatus[3] = 0;
            cookerStatus[4] = 0;
            cookerStatus[5] = 0;
            cookerStatus[6] = 0;
            cookerStatus[7] = 0;
            cookerStatus[8] = 0;
            // Every machine starts at the top level used anywhere in these tables, which is 3.
            machineLevels[0] = 3;
            machineLevels[1] = 3;
            machineLevels[2] = 3;
            machineLevels[3] = 3;
            machineLevels[4] = 3;
            machineLevels[5] = 3;
            machineLevels[6] = 3;
            machineLevels[7] = 3;
            machineLevels[8] = 3;
            // Two placeUnit calls. The number of calls varies per table, from one to five.
            for (int i3 = 0; i3 < 2; i3++) {
                placeUnit();
            }
            // The widest grid used by any setup is 12 columns, matched only by stage3 4, level 4.
            gridCols = 12;
            energyMax = 0;
            energyMid = 0;
            // A board with zero rows, so any loop over board rows does nothing for this setup.
            board = new int[0][0];
            maxDigits = 2;
            // No goal index for this setup. It also appears from stage3 3, level 3 onward.
            goalIndex = -1;
            lastGoalIndex = goalIndex;
            // Mode 1 and then loadSceneImages. The return skips the table switch and never calls
            // resetState on this path.
            mode = 1;
            loadSceneImages();
            return;
        } else if (stage2 < 24) {
            funds = 0;
            refreshRow(0, true);
            for (int i4 = 0; i4 < 4; i4++) {
                placeUnit();
            }
            // guestStats was just allocated with zeros, so these two cells are 0 either way before
            // the setup continues.
            guestStats[0][0] = 0;
            guestStats[0][2] = 0;
            // This branch is the only one that gives gridRows a nonzero value, 2. All other setups
            // leave it at 0.
            gridRows = 2;
            gridCols = 4;
            energyMax = 100;
            energyMid = 150;
            // The row starts as {1, 0, 3}. The next two stores overwrite its first and third
            // values, leaving {1, 0, 2}.
            board = new int[][]{new int[]{1, 0, 3}};
            board[0][0] = 1;
            board[0][2] = 2;
            maxDigits = 1;
            goalIndex = 2;
            lastGoalIndex = goalIndex;
            mode = 1;
            // Setting -1 means a later reset that falls through to the table switch will match no
            // group until stage3 is set again.
            stage3 = -1;
            // Returns without calling loadSceneImages or resetState.
            return;
        } else {
            // There is no default case. A stage3 value outside 0 to 4 runs no table, leaving mode,
            // board, gridCols and the energy values as they were. The code after the switch still
            // runs.
            switch (stage3) {
                case 0:
                    // The inner switches have no default either. A level outside 0 to 4 writes no
                    // table, but mode is still set after the switch.
                    switch (level) {
                        case 0:
                            // First entry: no starting funds, only slot 0 active, two placeUnit
                            // calls and a four-column grid.
                            funds = 0;
                            refreshRow(0, true);
                            for (int i5 = 0; i5 < 2; i5++) {
                                placeUnit();
                            }
                            gridCols = 4;
                            energyMax = 40;
                            energyMid = 70;
                            board = new int[][]{new int[]{1, 0, 3}};
                            maxDigits = 1;
                            goalIndex = 2;
                            lastGoalIndex = goalIndex;
                            break;
                        case 1:
                            // Funds of 50, with slot 1 added as a 0-status slot and machine 0
                            // raised to level 2.
                            funds = 50;
                            refreshRow(0, true);
                            refreshRow(1, false);
                            cookerStatus[1] = 0;
                            machineLevels[0] = 2;
                            for (int i6 = 0; i6 < 2; i6++) {
                                placeUnit();
                            }
                            gridCols = 5;
                            energyMax = 120;
                            energyMid = 175;
                            board = new int[][]{new int[]{2, 0, 5}};
                            maxDigits = 1;
                            goalIndex = 3;
                            lastGoalIndex = goalIndex;
                            break;
                        case 2:
                            funds = 300;
                            refreshRow(0, true);
                            refreshRow(1, false);
                            cookerStatus[1] = 0;
                            machineLevels[0] = 3;
                            for (int i7 = 0; i7 < 2; i7++) {
                                placeUnit();
                            }
                            gridCols = 5;
                            energyMax = 150;
                            energyMid = 200;
                            // Two board rows here. goalIndex 5 is one above the larger first
                            // entry, 4.
                            board = new int[][]{new int[]{3, 0, 3}, new int[]{4, 0, 5}};
                            maxDigits = 1;
                            goalIndex = 5;
                            lastGoalIndex = goalIndex;
                            break;
                        case 3:
                            funds = 500;
                            refreshRow(0, true);
                            refreshRow(1, false);
                            cookerStatus[1] = 0;
                            machineLevels[0] = 3;
                            machineLevels[1] = 2;
                            for (int i8 = 0; i8 < 1; i8++) {
                                placeUnit();
                            }
                            gridCols = 5;
                            energyMax = 170;
                            energyMid = 230;
                            board = new int[][]{new int[]{5, 0, 6}};
                            // From here maxDigits is 2 for every remaining table.
                            maxDigits = 2;
                            goalIndex = 6;
                            lastGoalIndex = goalIndex;
                            break;
                        case 4:
                            funds = 500;
                            refreshRow(0, true);
                            refreshRow(1, false);
                            refreshRow(2, false);
                            cookerStatus[1] = 0;
                            cookerStatus[2] = 0;
                            machineLevels[0] = 3;
                            machineLevels[1] = 3;
                            for (int i9 = 0; i9 < 2; i9++) {
                                placeUnit();
                            }
                            gridCols = 4;
                            energyMax = 270;
                            energyMid = 410;
                            // Two zeroed rows are filled by the stores below, giving {6, 0, 3} and
                            // {7, 0, 5}. goalIndex 8 is one above 7.
                            board = new int[][]{new int[3], new int[3]};
                            board[0][0] = 6;
                            board[0][2] = 3;
                            board[1][0] = 7;
                            board[1][2] = 5;
                            maxDigits = 2;
                            goalIndex = 8;
                            lastGoalIndex = goalIndex;
                            break;
                    }
                    // Every entry in group 0 uses mode 1.
                    mode = 1;
                    break;
                case 1:
                    switch (level) {
                        case 0:
                            funds = 0;
                            // Slots 1 and 2 are passed true while slots 0 and 3 get status 0, so
                            // the true slots need not start at 0.
                            refreshRow(1, true);
                            refreshRow(2, true);
                            refreshRow(0, false);
                            refreshRow(3, false);
                            cookerStatus[0] = 0;
                            cookerStatus[3] = 0;
                            machineLevels[0] = 3;
                            machineLevels[1] = 3;
                            machineLevels[2] = 2;
                            for (int i10 = 0; i10 < 2; i10++) {
                                placeUnit();
                            }
                            gridCols = 7;
                            energyMax = 300;
                            energyMid = 340;
                            // Three board rows, with first entries 2, 6 and 8, and goalIndex 9.
                            board = new int[][]{new int[]{2, 0, 3}, new int[]{6, 0, 3}, new int[]{8, 0, 1}};
                            maxDigits = 2;
                            goalIndex = 9;
                            lastGoalIndex = goalIndex;
                            break;
                        case 1:
                            funds = 200;
                            refreshRow(0, true);
                            refreshRow(1, true);
                            refreshRow(2, true);
                            refreshRow(3, false);
                            cookerStatus[3] = 0;
                            machineLevels[0] = 3;
                            machineLevels[1] = 3;
                            machineLevels[2] = 3;
                            // Three placeUnit calls in this entry.
                            for (int i11 = 0; i11 < 3; i11++) {
                                placeUnit();
                            }
                            gridCols = 7;
                            energyMax = 250;
                            energyMid = 280;
                            board = new int[][]{new int[]{9, 0, 3}, new int[]{10, 0, 5}};
                            maxDigits = 2;
                            goalIndex = 11;
                            lastGoalIndex = goalIndex;
                            break;
                        case 2:
                            funds = 0;
                            refreshRow(0, false);
                            refreshRow(1, false);
                            refreshRow(2, true);
                            refreshRow(3, false);
                            cookerStatus[0] = 0;
                            cookerStatus[1] = 0;
                            cookerStatus[3] = 0;
                            machineLevels[0] = 3;
                            machineLevels[1] = 3;
                            machineLevels[2] = 3;
                            machineLevels[3] = 2;
                            for (int i12 = 0; i12 < 2; i12++) {
                                placeUnit();
                            }
                            gridCols = 8;
                            energyMax = 360;
                            energyMid = 400;
                            board = new int[][]{new int[]{3, 0, 3}, new int[]{11, 0, 3}};
                            maxDigits = 2;
                            goalIndex = 12;
                            lastGoalIndex = goalIndex;
                            break;
                        case 3:
                            funds = 0;
                            refreshRow(0, true);
                            refreshRow(1, true);
                            refreshRow(2, true);
                            refreshRow(3, true);
                            refreshRow(4, false);
                            cookerStatus[4] = 0;
                            machineLevels[0] = 3;
                            machineLevels[1] = 3;
                            machineLevels[2] = 3;
                            machineLevels[3] = 3;
                            for (int i13 = 0; i13 < 5; i13++) {
                                placeUnit();
                            }
                            gridCols = 8;
                            energyMax = 530;
                            energyMid = 640;
                            // Five board rows with first entries 3, 6, 9, 12 and 13. goalIndex 14
                            // is one above the largest.
                            board = new int[][]{new int[]{3, 0, 1}, new int[]{6, 0, 1}, new int[]{9, 0, 1}, new int[]{12, 0, 1}, new int[]{13, 0, 5}};
                            maxDigits = 2;
                            goalIndex = 14;
                            lastGoalIndex = goalIndex;
                            break;
                        case 4:
                            funds = 100;
                            refreshRow(0, true);
                            refreshRow(1, true);
                            refreshRow(2, true);
                            refreshRow(3, true);
                            refreshRow(4, false);
                            refreshRow(5, false);
                            cookerStatus[4] = 0;
                            cookerStatus[5] = 0;
                            machineLevels[0] = 3;
                            machineLevels[1] = 3;
                            machineLevels[2] = 3;
                            machineLevels[3] = 3;
                            machineLevels[4] = 2;
                            for (int i14 = 0; i14 < 5; i14++) {
                                placeUnit();
                            }
                            gridCols = 9;
                            energyMax = 540;
                            energyMid = 650;
                            board = new int[][]{new int[]{13, 0, 10}, new int[]{14, 0, 5}};
                            maxDigits = 2;
                            goalIndex = 15;
                            lastGoalIndex = goalIndex;
                            break;
                    }
                    // Every entry in group 1 uses mode 2.
                    mode = 2;
                    break;
                case 2:
                    switch (level) {
                        case 0:
                            funds = 100;
                            // This entry passes only slot 2 true and slots 3 to 5 false, then
                            // raises machines 2 to 4 to level 3.
                            refreshRow(2, true);
                            refreshRow(3, false);
                            refreshRow(4, false);
                            refreshRow(5, false);
                            cookerStatus[3] = 0;
                            cookerStatus[4] = 0;
                            cookerStatus[5] = 0;
                            machineLevels[2] = 3;
                            machineLevels[3] = 3;
                            machineLevels[4] = 3;
                            for (int i15 = 0; i15 < 3; i15++) {
                                placeUnit();
                            }
                            gridCols = 7;
                            energyMax = 430;
                            energyMid = 540;
                            // First entries 12, 15 and 16, with goalIndex 17.
                            board = new int[][]{new int[]{12, 0, 1}, new int[]{15, 0, 3}, new int[]{16, 0, 5}};
                            maxDigits = 2;
                            goalIndex = 17;
                            lastGoalIndex = goalIndex;
                            break;
                        case 1:
                            funds = 500;
                            refreshRow(1, true);
                            refreshRow(3, false);
                            refreshRow(4, false);
                            refreshRow(5, false);
                            cookerStatus[3] = 0;
                            cookerStatus[4] = 0;
                            cookerStatus[5] = 0;
                            machineLevels[1] = 3;
                            machineLevels[3] = 3;
                            machineLevels[4] = 3;
                            machineLevels[5] = 2;
                            for (int i16 = 0; i16 < 2; i16++) {
                                placeUnit();
                            }
                            gridCols = 7;
                            energyMax = 240;
                            energyMid = 350;
                            board = new int[][]{new int[]{13, 0, 5}, new int[]{17, 0, 3}};
                            maxDigits = 2;
                            goalIndex = 18;
                            lastGoalIndex = goalIndex;
                            break;
                        case 2:
                            funds = 0;
                            refreshRow(0, true);
                            refreshRow(3, false);
                            refreshRow(4, false);
                            refreshRow(5, false);
                            cookerStatus[3] = 0;
                            cookerStatus[4] = 0;
                            cookerStatus[5] = 0;
                            machineLevels[0] = 3;
                            machineLevels[4] = 3;
                            machineLevels[5] = 3;
                            for (int i17 = 0; i17 < 2; i17++) {
                                placeUnit();
                            }
                            gridCols = 7;
                            energyMax = 480;
                            energyMid = 540;
                            board = new int[][]{new int[]{3, 0, 8}, new int[]{18, 0, 3}};
                            maxDigits = 2;
                            // Here goalIndex skips a value: the largest first entry is 18 and
                            // goalIndex is 20.
                            goalIndex = 20;
                            lastGoalIndex = goalIndex;
                            break;
                        case 3:
                            funds = 300;
                            refreshRow(1, true);
                            refreshRow(5, true);
                            refreshRow(3, false);
                            refreshRow(6, false);
                            cookerStatus[3] = 0;
                            cookerStatus[6] = 0;
                            machineLevels[1] = 3;
                            machineLevels[5] = 3;
                            machineLevels[3] = 3;
                            machineLevels[6] = 2;
                            for (int i18 = 0; i18 < 3; i18++) {
                                placeUnit();
                            }
                            gridCols = 7;
                            energyMax = 550;
                            energyMid = 660;
                            board = new int[][]{new int[]{18, 0, 5}, new int[]{19, 0, 5}, new int[]{20, 0, 5}};
                            maxDigits = 2;
                            goalIndex = 21;
                            lastGoalIndex = goalIndex;
                            break;
                        case 4:
                            funds = 500;
                            refreshRow(4, true);
                            refreshRow(3, false);
                            refreshRow(6, false);
                            cookerStatus[3] = 0;
                            cookerStatus[6] = 0;
                            machineLevels[4] = 3;
                            machineLevels[3] = 3;
                            machineLevels[6] = 3;
                            for (int i19 = 0; i19 < 4; i19++) {
                                placeUnit();
                            }
                            gridCols = 6;
                            energyMax = 250;
                            energyMid = 380;
                            board = new int[][]{new int[]{13, 0, 10}, new int[]{21, 0, 1}};
                            maxDigits = 2;
                            // The largest first entry is 21 and goalIndex is 23, another gap of
                            // two.
                            goalIndex = 23;
                            lastGoalIndex = goalIndex;
                            break;
                    }
                    // Every entry in group 2 uses mode 3.
                    mode = 3;
                    break;
                case 3:
                    switch (level) {
                        case 0:
                            funds = 0;
                            refreshRow(0, true);
                            refreshRow(5, true);
                            refreshRow(7, false);
                            cookerStatus[7] = 0;
                            machineLevels[0] = 3;
                            machineLevels[5] = 3;
                            machineLevels[7] = 2;
                            for (int i20 = 0; i20 < 2; i20++) {
                                placeUnit();
                            }
                            gridCols = 6;
                            energyMax = 200;
                            energyMid = 320;
                            // A single board row with first entry 23, and goalIndex 24.
                            board = new int[][]{new int[]{23, 0, 1}};
                            maxDigits = 2;
                            goalIndex = 24;
                            lastGoalIndex = goalIndex;
                            break;
                        case 1:
                            funds = 300;
                            refreshRow(5, true);
                            refreshRow(6, true);
                            refreshRow(7, false);
                            cookerStatus[7] = 0;
                            machineLevels[5] = 3;
                            machineLevels[6] = 3;
                            machineLevels[7] = 3;
                            for (int i21 = 0; i21 < 1; i21++) {
                                placeUnit();
                            }
                            gridCols = 6;
                            energyMax = 560;
                            energyMid = 660;
                            board = new int[][]{new int[]{21, 0, 5}, new int[]{24, 0, 5}};
                            maxDigits = 2;
                            goalIndex = 26;
                            lastGoalIndex = goalIndex;
                            break;
                        case 2:
                            funds = 500;
                            refreshRow(1, true);
                            refreshRow(3, true);
                            refreshRow(4, false);
                            refreshRow(8, false);
                            cookerStatus[4] = 0;
                            cookerStatus[8] = 0;
                            machineLevels[1] = 3;
                            machineLevels[3] = 3;
                            machineLevels[4] = 3;
                            machineLevels[8] = 2;
                            for (int i22 = 0; i22 < 3; i22++) {
                                placeUnit();
                            }
                            gridCols = 7;
                            energyMax = 300;
                            energyMid = 450;
                            board = new int[][]{new int[]{6, 0, 5}, new int[]{26, 0, 3}};
                            maxDigits = 2;
                            goalIndex = 27;
                            lastGoalIndex = goalIndex;
                            break;
                        case 3:
                            funds = 0;
                            refreshRow(0, true);
                            refreshRow(2, true);
                            refreshRow(3, true);
                            refreshRow(5, true);
                            refreshRow(8, false);
                            cookerStatus[8] = 0;
                            machineLevels[0] = 3;
                            machineLevels[2] = 3;
                            machineLevels[3] = 3;
                            machineLevels[5] = 3;
                            machineLevels[8] = 3;
                            for (int i23 = 0; i23 < 3; i23++) {
                                placeUnit();
                            }
                            gridCols = 8;
                            energyMax = 230;
                            energyMid = 350;
                            board = new int[][]{new int[]{27, 0, 1}};
                            maxDigits = 2;
                            // From this entry onward every table sets goalIndex to -1, as the
                            // stageMode 2 setup does.
                            goalIndex = -1;
                            lastGoalIndex = goalIndex;
                            break;
                        case 4:
                            funds = 0;
                            refreshRow(2, true);
                            refreshRow(3, true);
                            refreshRow(4, false);
                            refreshRow(6, false);
                            refreshRow(8, false);
                            cookerStatus[4] = 0;
                            cookerStatus[6] = 0;
                            cookerStatus[8] = 0;
                            machineLevels[0] = 3;
                            machineLevels[2] = 3;
                            machineLevels[4] = 3;
                            machineLevels[6] = 3;
                            machineLevels[8] = 3;
                            for (int i24 = 0; i24 < 3; i24++) {
                                placeUnit();
                            }
                            gridCols = 8;
                            energyMax = 300;
                            energyMid = 400;
                            // Three rows whose third values are all 10.
                            board = new int[][]{new int[]{10, 0, 10}, new int[]{13, 0, 10}, new int[]{25, 0, 10}};
                            maxDigits = 2;
                            goalIndex = -1;
                            lastGoalIndex = goalIndex;
                            break;
                    }
                    // Every entry in group 3 uses mode 4.
                    mode = 4;
                    break;
                case 4:
                    switch (level) {
                        case 0:
                            funds = 0;
                            refreshRow(6, true);
                            refreshRow(7, false);
                            refreshRow(8, false);
                            cookerStatus[7] = 0;
                            cookerStatus[8] = 0;
                            machineLevels[6] = 3;
                            machineLevels[7] = 3;
                            machineLevels[8] = 3;
                            for (int i25 = 0; i25 < 2; i25++) {
                                placeUnit();
                            }
                            gridCols = 6;
                            energyMax = 540;
                            energyMid = 650;
                            // A single row, {27, 0, 10}. No goal index.
                            board = new int[][]{new int[]{27, 0, 10}};
                            maxDigits = 2;
                            goalIndex = -1;
                            lastGoalIndex = goalIndex;
                            break;
                        case 1:
                            funds = 100;
                            refreshRow(4, true);
                            refreshRow(5, true);
                            refreshRow(6, true);
                            refreshRow(7, false);
                            refreshRow(8, false);
                            cookerStatus[7] = 0;
                            cookerStatus[8] = 0;
                            machineLevels[4] = 3;
                            machineLevels[5] = 3;
                            machineLevels[6] = 3;
                            machineLevels[7] = 3;
                            machineLevels[8] = 3;
                            for (int i26 = 0; i26 < 3; i26++) {
                                placeUnit();
                            }
                            gridCols = 8;
                            energyMax = 520;
                            energyMid = 630;
                            board = new int[][]{new int[]{18, 0, 5}, new int[]{26, 0, 5}};
                            maxDigits = 2;
                            goalIndex = -1;
                            lastGoalIndex = goalIndex;
                            break;
                        case 2:
                            funds = 200;
                            refreshRow(3, true);
                            refreshRow(7, true);
                            refreshRow(4, false);
                            refreshRow(5, false);
                            cookerStatus[4] = 0;
                            cookerStatus[5] = 0;
                            machineLevels[3] = 3;
                            machineLevels[4] = 3;
                            machineLevels[5] = 3;
                            machineLevels[7] = 3;
                            for (int i27 = 0; i27 < 3; i27++) {
                                placeUnit();
                            }
                            gridCols = 7;
                            energyMax = 300;
                            energyMid = 450;
                            // The third value 20 here is the largest in any board row.
                            board = new int[][]{new int[]{13, 0, 20}, new int[]{18, 0, 5}};
                            maxDigits = 2;
                            goalIndex = -1;
                            lastGoalIndex = goalIndex;
                            break;
                        case 3:
                            funds = 500;
                            refreshRow(0, true);
                            refreshRow(1, true);
                            refreshRow(2, true);
                            refreshRow(3, true);
                            refreshRow(4, false);
                            refreshRow(5, false);
                            refreshRow(6, false);
                            cookerStatus[4] = 0;
                            cookerStatus[5] = 0;
                            cookerStatus[6] = 0;
                            machineLevels[0] = 3;
                            machineLevels[1] = 3;
                            machineLevels[2] = 3;
                            machineLevels[3] = 3;
                            machineLevels[4] = 3;
                            machineLevels[5] = 3;
                            machineLevels[6] = 3;
                            for (int i28 = 0; i28 < 3; i28++) {
                                placeUnit();
                            }
                            gridCols = 10;
                            energyMax = 800;
                            energyMid = 950;
                            board = new int[][]{new int[]{12, 0, 10}, new int[]{14, 0, 5}, new int[]{20, 0, 10}};
                            maxDigits = 2;
                            goalIndex = -1;
                            lastGoalIndex = goalIndex;
                            break;
                        case 4:
                            // The largest starting funds in any table. Every slot is used: four
                            // passed true and five passed false.
                            funds = 2000;
                            refreshRow(0, true);
                            refreshRow(1, true);
                            refreshRow(3, true);
                            refreshRow(5, true);
                            refreshRow(2, false);
                            refreshRow(4, false);
                            refreshRow(6, false);
                            refreshRow(7, false);
                            refreshRow(8, false);
                            cookerStatus[2] = 0;
                            cookerStatus[4] = 0;
                            cookerStatus[6] = 0;
                            cookerStatus[7] = 0;
                            cookerStatus[8] = 0;
                            machineLevels[0] = 3;
                            machineLevels[1] = 3;
                            machineLevels[2] = 3;
                            machineLevels[3] = 3;
                            machineLevels[4] = 3;
                            machineLevels[5] = 3;
                            machineLevels[6] = 3;
                            machineLevels[7] = 3;
                            machineLevels[8] = 3;
                            for (int i29 = 0; i29 < 5; i29++) {
                                placeUnit();
                            }
                            gridCols = 12;
                            energyMax = 1000;
                            energyMid = 1200;
                            // Six rows, the most in any table, with first entries 1, 24, 16, 7, 6
                            // and 27.
                            board = new int[][]{new int[]{1, 0, 5}, new int[]{24, 0, 3}, new int[]{16, 0, 5}, new int[]{7, 0, 10}, new int[]{6, 0, 5}, new int[]{27, 0, 3}};
                            maxDigits = 2;
                            goalIndex = -1;
                            lastGoalIndex = goalIndex;
                            break;
                    }
                    // Group 4 goes back to mode 1.
                    mode = 1;
                    break;
            }
            // Runs for every table-path call, including stage3 or level values that matched no
            // table.
            loadSceneImages();
            // resetState is skipped only for stage3 0, level 0. Every other table-path setup,
            // including an unmatched stage3 or level, calls it after the images are loaded.
            if (stage3 != 0 || level != 0) {
                resetState();
            }
        }
    }

}
