/*
 * Runs one play session of a food-serving level: it holds the chapter, level, worker, station,
 * counter and result-screen state and turns key presses into changes of that state. handleKey
 * checks in a fixed order: dialogs first, then the message box, input blocking and tutorial
 * gating, and only then the current state number. In play state 0, a station digit either sends
 * finished food to the counter, assigns a free worker, starts cooking, or opens the recipe chooser
 * that drawChoicePopup paints. Sending food reserves a counter spot through putOnCounter and
 * launches a FlyItem whose per-frame step spawnFlyItem computes. The result state walks animStep
 * from 1 to 3, then advances the level, rolls the chapter every levelsPerChapter levels and
 * rebuilds the level with resetGame.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;


public final class GameScreen extends GameOverlay implements J2ME.Updatable {
    private boolean finished;
    /**
     * Screen state number. handleKey handles 0 (play), 2, 3, 4, 5, 6 (results), 7 and 8. The
     * starting value 1 has no case of its own, so keys that get past the earlier checks are
     * ignored until the state changes.
     */
    private int phase = 1;
    private int cursorRow = -1;
    private int cursorCol = -1;
    private int chapter = 0;
    private int level = 0;
    /**
     * Once level passes levelsPerChapter - 1, it wraps to 0 and chapter goes up by one, so each
     * chapter has 5 levels.
     */
    private int levelsPerChapter = 5;
    private int gameMode;
    private int tick;
    /**
     * Three counter spots, where 0 means empty. nextCounts marks spots claimed by food still
     * in flight. A spot counts as free only when both arrays hold 0 at its index.
     */
    private int[] laneFrame = {0, 0, 0};
    private int[] nextCounts = {0, 0, 0};
    /**
     * Start x for the fly item of stations 6 to 8, indexed by station - 6. All three launch from y
     * 292.
     */
    private int[] bottomStationX = {61, 117, 218};
    private Vector flyItems = new Vector<>();
    /**
     * While true, digit keys pick a recipe for chosenStation instead of acting on stations, and -7
     * closes the chooser.
     */
    private boolean choosing;
    private int chosenStation;
    private Image[] popupImages;
    private int pendingAction;
    private int stepCount = 4;
    private int stepDelay = 40;
    private int stepTimer;
    private Image[] workerImages;
    private boolean paused;
    private int waitTime;
    private int serveCount;
    private int missCount;
    private int comboCount;
    private int tutorialStep;
    /**
     * handleKey reads row station + 1 for stations 0 to 5: column 1 is the launch x, and column 2
     * minus 23 is the launch y.
     */
    private int[][] cardSlots = {{4, 84, 199}, {1, 23, 228}, {2, 95, 237}, {3, 175, 228}, {1, 23, 275}, {2, 95, 280},
            {3, 175, 275}};
    private AnimatedSprite[] stationSprites;
    /**
     * Home position of each of the 12 worker slots, where slot = row * 3 + col of the staff grid.
     * A worker counts as at its station only when itemState[slot][1] and [2] equal this pair
     * exactly.
     */
    private int[][] slotPositions = {{97, 169}, {120, 169}, {143, 169}, {42, 199}, {120, 209}, {197, 199}, {55, 246}, {133, 251},
            {210, 246}, {55, 290}, {107, 290}, {178, 290}};
    /**
     * Per worker slot: [0] is a state code, set to 6 when cooking starts; [1] and [2] are the
     * current x and y, compared against slotPositions.
     */
    private int[][] itemState = new int[slotCount][3];
    private int[] laneActive = new int[3];
    private int[] prepTime = new int[3];
    private int[] prepTotal = new int[3];
    private int queueLimit = 3;
    /**
     * A nonzero entry excludes the slot from findFreeSlot, even when the slot is staffed and not
     * busy.
     */
    private int[] itemTarget = new int[slotCount];
    private AnimatedSprite bossSprite;
    private AnimatedSprite cookSprite;
    private AnimatedSprite waiterSprite;
    private AnimatedSprite cleanerSprite;
    private AnimatedSprite trashSprite;
    private AnimatedSprite doorSprite;
    private AnimatedSprite tableSprite;
    private AnimatedSprite counterSprite;
    private AnimatedSprite cursorSprite;
    private int timeLeft;
    private int frameCount = 0;
    private int targetScore;
    private int servedCount;
    private int lostCount;
    private int bonus;
    private int cursorX;
    private int cursorY;
    private int hintTimer;
    private int hintIndex = 0;
    private Image[] foodImages;
    private int menuCursor;
    private Image[] menuImages;
    private int endChoice;
    private Image[] customerImages;
    private Image[] counterImages;
    private Image[] trashImages;
    private Image[] effectImages;
    private boolean flashing;
    private int shopTab;
    private int customerIndex;
    private int panelX = 77;
    private int panelY = 51;
    private int panelWidth;
    private int panelHeight;
    private int panelStep;
    private Image[] upgradeIcons;
    private int highlight = -1;
    private int highlightTimer;
    private int[][] miniSlotPos = {{38, 10}, {68, 10}, {98, 10}, {25, 47}, {68, 52}, {111, 47}, {25, 70}, {68, 75}, {111, 70},
            {38, 98}, {68, 98}, {98, 98}};
    private int messageIndex = -1;
    private int messageLine = 0;
    private int messageX;
    private int messageY;
    private int bannerY = -35;
    private int bannerTimer;
    private int scoreShown;
    private int scoreTarget;
    private int starCount;
    private int starTimer;
    private String messageText;
    private Image[] bannerImages;
    private Image[] starImages;
    private Image[] trophyImages;
    private AnimatedSprite[] customerSprites;
    private int[] digitIndex;
    private Image backgroundImage;
    private Image[] hintImages;
    private AnimatedSprite arrowSprite;
    private AnimatedSprite pointerSprite;
    private AnimatedSprite[] effectSprites;
    private AnimatedSprite coinSprite;
    private AnimatedSprite smokeSprite;
    private Image[] tipImages;
    private String[] tips = {"\u5f53\u987e\u5ba2\u7684\u5934\u9876\u51fa\u73b0\u9700\u6c42\u65f6\uff0c\u8bf7\u5c3d\u5feb\u6ee1\u8db3\u987e\u5ba2\u7684\u9700\u6c42\u3002",
            "\u5f53\u524d\u53f0\u6446\u653e\u7684\u98df\u7269\u5df2\u6ee1\u65f6\uff0c\u9700\u8981\u6e05\u7406\u540e\u624d\u53ef\u653e\u5165\u65b0\u7684\u98df\u7269\u3002",
            "\u7ed9\u8bbe\u5907\u5347\u7ea7\u540e\uff0c\u53ef\u4ee5\u5236\u4f5c\u65b0\u7684\u98df\u7269\u3002",
            "\u589e\u52a0\u670d\u52a1\u5458\u53ef\u4ee5\u51cf\u5c11\u5236\u4f5c\u98df\u7269\u7684\u65f6\u95f4\u3002",
            "\u67e5\u770b\u6bcf\u4e2a\u5173\u5361\u7684\u4efb\u52a1\u76ee\u6807\uff0c\u5e76\u8fc5\u901f\u8fbe\u6210\u662f\u901a\u5173\u7684\u5173\u952e\u3002",
            "\u5df2\u5236\u4f5c\u597d\u7684\u98df\u7269\uff0c\u9700\u8981\u70b9\u51fb\u76f8\u5e94\u7684\u6309\u952e\u5c06\u98df\u7269\u9001\u5230\u524d\u53f0\u3002",
            "\u6e38\u620f\u4e2d\u83b7\u5f97\u76f8\u5e94\u7684\u79ef\u5206\u540e\u53ef\u4ee5\u83b7\u5f97\u5956\u676f\u3002",
            "\u6e38\u620f\u4e2d\u5408\u7406\u7684\u5206\u914d\u4eba\u5458\uff0c\u662f\u63d0\u9ad8\u6548\u7387\u7684\u5173\u952e\u3002",
            "\u6bcf\u4e00\u6b21\u6e05\u7406\u5783\u573e\u540e\u9700\u8981\u8fc710\u79d2\u540e\u624d\u53ef\u91cd\u65b0\u4f7f\u7528\u3002"};
    private Vector customers;
    private int customerTimer;
    private Random random = new Random();
    private AnimatedSprite[] tableSprites;
    private AnimatedSprite[] seatSprites;
    private int[][] seatPos;
    private int spawnDelay;
    private int spawnTimer;
    private int patience;
    private int orderCount;
    private int cleanTimer = 0;
    private int[] cleanCooldown = new int[3];
    private int[] walkFrames = {0, 0, 1, 1, 2, 2, 1, 1};
    private int[] frameIndex = {0, 0, 0};
    private int[] dirFrames = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3};
    private Image[] statImages;
    private int animStep;
    private int resultScore;
    private int resultStars;
    private int resultBonus;
    private int[] trophyThresholds = {1, 5, 10, 25, 45, 70, 100, 140};
    private int[] trophyFlags = new int[9];
    private int animTimer;
    private int[] dayScores = new int[5];
    private int goalFood;
    private int goalCustomers;
    private int goalMoney;
    private int[][] board;
    /**
     * Indexed [chapter][level], five by five, which matches chapter values 0 to 4 and
     * levelsPerChapter 5. Each entry holds three numbers.
     */
    private int[][][] scoreTargets = {{{455, 270, 125}, {860, 415, 290}, {1280, 785, 350}, {1800, 1100, 655},
            {2445, 1485, 1050}},
            {{2955, 1820, 1420}, {3520, 2250, 1750}, {4000, 2750, 2150}, {4500, 3100, 2550}, {4955, 3750, 3000}},
            {{5400, 4150, 3450}, {5850, 4555, 3900}, {6250, 4950, 4350}, {6700, 5300, 4850}, {7050, 5650, 5150}},
            {{7500, 5950, 5500}, {7950, 6300, 5850}, {8350, 6700, 6250}, {8600, 6900, 6300}, {8850, 7150, 6450}},
            {{9150, 7400, 6600}, {9450, 7650, 6750}, {9600, 7900, 6900}, {9950, 8150, 7050}, {9999, 8400, 7200}}};
    private Vector effects;
    private int effectTimer;
    private int goalIndex;
    private int lastGoalIndex;
    private boolean orderRequested;
    private int tutorialTimer;
    /**
     * handleKey gates keys only at tutorial steps 10, 11 and 13. The starting value 100 leaves
     * that gating off.
     */
    private int guideStep = 100;
    private int endMessage = 27;
    private DialogueBox dialogue = new DialogueBox();
    private boolean busy;
    private boolean hintPending;
    private int guideTimer;
    private AnimatedSprite guideSprite;
    private int tipIndex = 0;

    /**
     * mode 2 makes the quit-dialog exit call saveCount before switching to screen 3.
     */
    public GameScreen(int gameMode) {
        this.gameMode = gameMode;
    }

    /**
     * Entering state 6, the results screen, plays audio track 4, but only when music is enabled.
     */
    private void setState(int phase) {
        this.phase = phase;
        if (phase == 6 && GameController.instance.musicOn) {
            GameController.instance.audio.play(4);
        }
    }

    /**
     * Checks run in precedence order, and each stage returns early: key 1000, the open dialog, the
     * message box, busy, guide and tutorial gates, then dispatch on state. A key accepted
     * by a tutorial gate is not consumed; it falls through to the state switch and takes its
     * normal effect there.
     */
    public final void handleKey(int key) {
        // Key code 1000 resets direction to -1, clearing the direction set by the arrow cases. It
        // does this in every state except 3.
        if (key == 1000 && this.phase != 3) {
            this.pendingAction = -1;
            return;
        }
        // While a dialog is shown, every key stops here. A normal dialog closes on -5 or 53 by
        // zeroing dialogTimer. The quit dialog leaves to screen 3 on -6, or returns to pause state
        // 2 on -7.
        if (this.dialogVisible) {
            if (!this.dialogDone) {
                if (key == -5 || key == 53) {
                    this.dialogTimer = 0;
                    return;
                }
            } else {
                if (key == -6) {
                    // Pause images are dropped before the screen switch so they are not kept after
                    // leaving.
                    this.foodImages = null;
                    if (this.gameMode == 2) {
                        this.saveCount();
                    }
                    GameController.instance.switchScreen(3);
                    return;
                }
                if (key == -7) {
                    this.dialogTimer = 0;
                    this.dialogDone = false;
                    this.boxClosing = false;
                    setState(2);
                    this.setSoftKeys(false, 0, 1);
                }
            }
            return;
        }
        // The message box takes all keys and closes only after dialogue.advance() reports true.
        // Closing message 17 starts the tutorial, and message 27 resets progress and leaves the
        // session. A pending result then opens results state 6.
        if (this.finished) {
            if ((key == 53 || key == -5) && this.dialogue.advance()) {
                this.finished = false;
                closeMessage();
                if (this.dialogue.dialogueId == 17) {
                    startOpeningBanner();
                }
                if (this.dialogue.dialogueId == 27) {
                    this.credits = 0;
                    this.saveCount();
                    GameController.instance.switchScreen(3);
                }
                if (this.orderRequested) {
                    this.orderRequested = false;
                    setState(6);
                }
            }
            return;
        }
        if (this.busy) {
            return;
        }
        if (this.tutorialStep > 0 && this.tutorialStep == 1) {
            if (key != -6) {
                showMessage(28);
                return;
            }
            this.tutorialStep = 2;
        }
        // Tutorial gating. At step 10 only key 49 advances. At step 11, keys are ignored until
        // cookProgress[0] is positive, and then only 49 advances. At step 13, keys wait until
        // goals[0][1] is nonzero, and then -6 clears the arrow. Any other key shows a hint and is
        // discarded.
        if (this.guideStep == 10) {
            if (key != 49) {
                showMessage(26);
                return;
            }
            this.guideStep++;
        } else if (this.guideStep == 11) {
            if (this.cookProgress[0] <= 0) {
                return;
            }
            if (key != 49) {
                showMessage(27);
                return;
            }
            this.guideStep++;
        } else if (this.guideStep == 13) {
            if (this.board[0][1] == 0) {
                return;
            }
            if (key != -6) {
                showMessage(28);
                return;
            }
            this.hintPending = false;
        }
        switch (this.phase) {
            case 0:
                // paused makes state 0 ignore every key, including pause and shop.
                if (!this.paused) {
                    switch (key) {
                        // -7 first closes an open recipe chooser. Only when none is open does it
                        // slide the HUD away and enter pause state 2.
                        case -7:
                            if (this.choosing) {
                                this.choosing = false;
                                this.popupImages = null;
                                return;
                            }
                            this.boxClosing = false;
                            setState(2);
                            setSoftKeys(false, 0, 1);
                            return;
                        // -6 opens shop state 5 with the cursor at 0, and does nothing while the
                        // recipe chooser is open.
                        case -6:
                            if (!this.choosing) {
                                this.boxClosing = false;
                                this.customerIndex = 0;
                                setState(5);
                                setSoftKeys(false, 0, 1);
                                return;
                            }
                            return;
                        // The four arrow codes -4, -3, -2 and -1 set direction 3, 2, 1 and 0
                        // respectively.
                        case -4:
                            this.pendingAction = 3;
                            return;
                        case -3:
                            this.pendingAction = 2;
                            return;
                        case -2:
                            this.pendingAction = 1;
                            return;
                        case -1:
                            this.pendingAction = 0;
                            return;
                        case 48:
                            return;
                        case 49:
                        case 50:
                        case 51:
                        case 52:
                        case 53:
                        case 54:
                        case 55:
                        case 56:
                        case 57: {
                            // Digit keys 49 to 57 become indices 0 to 8; for example, 49 gives
                            // station 0 and 57 gives station 8.
                            int station = key - 49;
                            // In the chooser the digit is a recipe index and is accepted only
                            // below cookerStatus. The recipe id is chosenStation * 3 + index + 1;
                            // for example, station 2 with index 1 gives recipe 8. An index that is
                            // out of range leaves the chooser open.
                            if (this.choosing) {
                                if (station < this.cookerStatus[this.chosenStation]) {
                                    this.queueCounts[this.chosenStation] = 1;
                                    this.machineSpeeds[this.chosenStation] = (this.chosenStation * 3) + station + 1;
                                    this.itemState[this.chosenStation + 3][0] = 6;
                                    this.choosing = false;
                                    this.popupImages = null;
                                }
                                return;
                            }
                            this.digitIndex[station] = station + 9;
                            // Finished food has priority: when a station holds ready food, the key
                            // sends it instead of touching the worker or cooking.
                            if (this.cookProgress[station] > 0) {
                                // the food can only be sent when some counter spot is neither filled nor reserved
                                boolean hasFreeSpot = false;
                                for (int spot = 0; spot < this.laneFrame.length; spot++) {
                                    if (this.laneFrame[spot] == 0 && this.nextCounts[spot] == 0) {
                                        hasFreeSpot = true;
                                        break;
                                    }
                                }
                                if (!hasFreeSpot) {
                                    showMessage(19);
                                    return;
                                }
                                // Passing 1 only reserves a spot now, so later presses see it as
                                // taken. The food value itself travels with the fly item launched
                                // just below.
                                putOnCounter(this.cookProgress[station], 1);
                                // Stations 6 to 8 launch from the bottom row. Stations 0 to 5
                                // launch 23 pixels above their cardSlots row; for station 0 that
                                // is (23, 205).
                                if (station >= 6) {
                                    this.spawnFlyItem(this.bottomStationX[station - 6], 292, 0, this.cookProgress[station]);
                                } else {
                                    this.spawnFlyItem(this.cardSlots[station + 1][1], this.cardSlots[station + 1][2] - 23, 0, this.cookProgress[station]);
                                }
                                // Clearing the ready food stops a second press from sending the
                                // same dish again.
                                this.cookProgress[station] = 0;
                                return;
                            }
                            // Station n uses worker slot n + 3, in staff row (n + 3) / 3 and
                            // column (n + 3) % 3; for example, station 0 maps to row 1, column 0.
                            // If that slot is unstaffed, an idle worker from the same row is
                            // assigned instead, or hint 6 is shown when there is none.
                            if (this.cookerStatus[station] > 0) {
                                int slot = station + 3;
                                if (this.guestStats[slot / 3][slot % 3] == 0) {
                                    if (findFreeSlot(slot) >= 0) {
                                        moveUnit(findFreeSlot(slot), slot);
                                        return;
                                    }
                                    showMessage(6);
                                    return;
                                }
                                // the worker has to stand at the station before cooking can start
                                if (!(this.itemState[slot][1] == this.slotPositions[slot][0] && this.itemState[slot][2] == this.slotPositions[slot][1])) {
                                    showMessage(11);
                                    return;
                                }
                                // Cooking starts only when the station is idle. A station with a
                                // single recipe starts recipe station * 3 + 1 at once, and one
                                // with more recipes opens the chooser.
                                if (this.queueCounts[station] <= 0) {
                                    if (this.cookerStatus[station] == 1) {
                                        this.queueCounts[station] = 1;
                                        this.machineSpeeds[station] = (station * 3) + 1;
                                        this.itemState[station + 3][0] = 6;
                                        return;
                                    }
                                    this.choosing = true;
                                    this.chosenStation = station;
                                }
                            }
                            return;
                        }
                        default:
                            return;
                    }
                }
                return;
            // Pause menu. -7 slides the HUD back in and resets menuCursor, while -6, -5 and 53
            // slide it in and keep the cursor. Up and down wrap over five entries, 0 to 4.
            case 2:
                switch (key) {
                    case -7:
                        setSoftKeys(true, 0, 1);
                        this.boxClosing = true;
                        this.boxOpened = false;
                        this.menuCursor = 0;
                        return;
                    case -6:
                    case -5:
                    case 53:
                        this.boxClosing = true;
                        this.boxOpened = false;
                        setSoftKeys(true, 0, 1);
                        return;
                    case -2:
                    case 56:
                        if (this.menuCursor < 4) {
                            this.menuCursor = this.menuCursor + 1;
                        } else {
                            this.menuCursor = 0;
                        }
                        return;
                    case -1:
                    case 50:
                        if (this.menuCursor > 0) {
                            this.menuCursor = this.menuCursor - 1;
                        } else {
                            this.menuCursor = 4;
                        }
                        return;
                    default:
                        return;
                }
            // States 3 and 4 pass every key except the soft keys to their handlers. -6 and -7 only
            // set the HUD flags back to visible and not sliding.
            case 3:
                if (key != -6 && key != -7) {
                    handleOptionKey(key);
                    return;
                }
                this.boxClosing = true;
                this.boxOpened = false;
                return;
            case 4:
                if (key != -6 && key != -7) {
                    handleHelpKey(key);
                    return;
                }
                this.boxClosing = true;
                this.boxOpened = false;
                return;
            case 5:
                this.handlePanelKey(key);
                return;
            case 6:
                switch (key) {
                    case -7:
                    case -5:
                    case 53:
                        // Confirming on step 1 moves to the pick step. It jumps straight to step 3
                        // when pick is below 1; otherwise it resets panelOffset to -150.
                        if (this.animStep == 1) {
                            this.animStep++;
                            if (this.goalIndex < 1) {
                                this.animStep++;
                                return;
                            }
                            this.panelOffset = -150;
                            return;
                        }
                        // Step 2 accepts confirm only once animTimer has passed 60.
                        if (this.animStep == 2 && this.animTimer > 60) {
                            this.animStep++;
                            return;
                        }
                        // Confirming on step 3 clears the result screen and advances the level.
                        // The chapter rolls when level passes 4, and chapters 1 to 4 each open a
                        // message (19, 21, 23, 25).
                        if (this.animStep == 3) {
                            this.boxClosing = false;
                            this.boxOpened = false;
                            this.animFrame = 0;
                            this.statImages = null;
                            this.animStep = 0;
                            setState(0);
                            this.level++;
                            if (this.level > this.levelsPerChapter - 1) {
                                this.chapter++;
                                this.dayScores = new int[5];
                                this.level = 0;
                                if (this.chapter == 1) {
                                    this.finished = true;
                                    this.dialogue.loadDialog(19);
                                }
                                if (this.chapter == 2) {
                                    this.finished = true;
                                    this.dialogue.loadDialog(21);
                                }
                                if (this.chapter == 3) {
                                    this.finished = true;
                                    this.dialogue.loadDialog(23);
                                }
                                if (this.chapter == 4) {
                                    this.finished = true;
                                    this.dialogue.loadDialog(25);
                                }
                            }
                            // Finishing the first level of chapter 0 sets requestType 4 and
                            // creates a ResultScreen only when isLocked() returns true.
                            if (this.chapter == 0 && this.level == 1) {
                                GameController.instance.selectedIndex = 4;
                                if (GameController.instance.isLocked()) {
                                    new ResultScreen();
                                }
                            }
                            if (this.chapter == 1 && this.level == 3) {
                                this.finished = true;
                                this.dialogue.loadDialog(20);
                            }
                            if (this.chapter == 2 && this.level == 2) {
                                this.finished = true;
                                this.dialogue.loadDialog(22);
                            }
                            if (this.chapter == 3 && this.level == 2) {
                                this.finished = true;
                                this.dialogue.loadDialog(24);
                            }
                            if (this.chapter == 4 && this.level == 2) {
                                this.finished = true;
                                this.dialogue.loadDialog(26);
                            }
                            // Passing chapter 4 means all 25 levels are done. chapter returns to 0
                            // and message 27 appears; closing it resets progress and leaves to
                            // screen 3. Otherwise the track follows the level: levels 0 and 3 play
                            // 1, levels 1 and 4 play 2, and level 2 plays 3.
                            if (this.chapter > 4) {
                                this.chapter = 0;
                                this.finished = true;
                                this.dialogue.loadDialog(27);
                            } else if (GameController.instance.musicOn) {
                                if (this.level == 0 || this.level == 3) {
                                    GameController.instance.audio.play(1);
                                }
                                if (this.level == 1 || this.level == 4) {
                                    GameController.instance.audio.play(2);
                                }
                                if (this.level == 2) {
                                    GameController.instance.audio.play(3);
                                }
                            } else {
                                if (this.level == 0 || this.level == 3) {
                                    GameController.instance.audio.currentTrack = 1;
                                }
                                if (this.level == 1 || this.level == 4) {
                                    GameController.instance.audio.currentTrack = 2;
                                }
                                if (this.level == 2) {
                                    GameController.instance.audio.currentTrack = 3;
                                }
                            }
                            // resetGame runs even when a message was just queued, so the next
                            // level is built behind the message box.
                            resetGame();
                            return;
                        }
                        return;
                    // On step 1, -6 replays the same level without incrementing it. On step 3 it
                    // saves chapter, level and coins before level is advanced, so the finished
                    // level is the one stored.
                    case -6:
                        if (this.animStep == 1) {
                            this.boxClosing = false;
                            this.boxOpened = false;
                            this.animFrame = 0;
                            this.statImages = null;
                            this.animStep = 0;
                            setState(0);
                            resetGame();
                        }
                        if (this.animStep == 3) {
                            GameController.instance.saveProgress(this.chapter, this.level, this.score);
                            loadBoxImages();
                            showMessage(21);
                        }
                        return;
                    // Picks form rows of four. Right stops at lastGoalIndex and left stops at 1. Down
                    // adds 4 and undoes the move if that passes lastGoalIndex, for example pick 3 with
                    // lastGoalIndex 6 stays at 3. Up subtracts 4 only when pick is above 4.
                    case -4:
                    case 54:
                        if (this.animStep == 2) {
                            if (this.goalIndex < this.lastGoalIndex) {
                                this.goalIndex++;
                            }
                            resetDescription();
                            return;
                        }
                        return;
                    case -3:
                    case 52:
                        if (this.animStep == 2) {
                            if (this.goalIndex > 1) {
                                this.goalIndex--;
                            }
                            resetDescription();
                            return;
                        }
                        return;
                    case -2:
                    case 56:
                        if (this.animStep == 2) {
                            this.goalIndex += 4;
                            if (this.goalIndex > this.lastGoalIndex) {
                                this.goalIndex -= 4;
                            }
                            resetDescription();
                            return;
                        }
                        return;
                    case -1:
                    case 50:
                        if (this.animStep == 2) {
                            if (this.goalIndex > 4) {
                                this.goalIndex -= 4;
                            }
                            resetDescription();
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 7:
                switch (key) {
                    case -7:
                        setSoftKeys(true, 0, 1);
                        this.boxClosing = true;
                        this.boxOpened = false;
                        return;
                    // -6 and -7 both restore the HUD; only -6 also sets endChoice to 1.
                    case -6:
                        setSoftKeys(true, 0, 1);
                        this.boxClosing = true;
                        this.boxOpened = false;
                        this.endChoice = 1;
                        return;
                    default:
                        return;
                }
            case 8:
                // State 8 passes selection and vertical movement to GameController, and -7 returns
                // to play.
                switch (key) {
                    case -7:
                        setState(0);
                        return;
                    case -6:
                    case -5:
                    case 53:
                        GameController.instance.select();
                        break;
                    case -2:
                    case 56:
                        GameController.instance.moveDown();
                        return;
                    case -1:
                    case 50:
                        GameController.instance.moveUp();
                        return;
                    default:
                        break;
                }
                break;
            default:
                return;
        }
    }

    /**
     * Picks a counter spot in three tiers: first an empty spot whose worker is staffed and idle
     * (laneActive <= 0), then an empty staffed spot, then any empty spot. For example, with spot
     * 0 full, spot 1 staffed with timer 5 and spot 2 empty and unstaffed, spot 1 is chosen.
     * Nothing happens when food is 0 or less or no spot is empty. Reserving passes over spots
     * already reserved.
     */
    private void putOnCounter(int food, int reserveOnly) {
        if (food > 0) {
            int chosen = -1;
            int busyStaffed = -1;
            int unstaffed = -1;
            // prefer an empty spot with an idle counter worker, then any staffed spot, then any empty spot
            for (int spot = 0; spot < this.laneFrame.length; spot++) {
                // The loop breaks only on a first-tier match. Otherwise it keeps scanning, so the
                // fallbacks hold the last matching spot, not the first.
                if (this.laneFrame[spot] == 0 && (reserveOnly == 0 || this.nextCounts[spot] == 0)) {
                    if (this.guestStats[0][spot] == 1) {
                        if (this.laneActive[spot] <= 0) {
                            chosen = spot;
                            break;
                        }
                        busyStaffed = spot;
                    } else {
                        unstaffed = spot;
                    }
                }
            }
            if (chosen < 0) {
                if (busyStaffed >= 0) {
                    chosen = busyStaffed;
                } else {
                    chosen = unstaffed;
                }
            }
            if (chosen >= 0) {
                // Placing food (reserveOnly 0) fills the spot and clears every reservation at
                // once. Reserving sets only the chosen spot's flag.
                if (reserveOnly == 0) {
                    this.laneFrame[chosen] = food;
                    for (int spot = 0; spot < this.laneFrame.length; spot++) {
                        this.nextCounts[spot] = 0;
                    }
                    return;
                }
                this.nextCounts[chosen] = 1;
            }
        }
    }

    // The message box is gone, so keys are no longer held back for it.
    private void closeMessage() {
        this.busy = false;
    }

    /**
     * Moves the item toward a fixed point in 15 steps using integer division. Target 0 aims at
     * (120, 180), target 1 at (10, 10), and target 2 or more at (55 + 65 * (target - 2), 108). For
     * example, a start of (23, 205) toward target 0 gives dx 97 / 15 = 6 and dy -25 / 15 = -1.
     */
    private void spawnFlyItem(int x, int y, int target, int value) {
        FlyItem flyItem = new FlyItem(this);
        flyItem.x = x;
        flyItem.y = y;
        flyItem.target = target;
        flyItem.value = value;
        flyItem.frame = 0;
        if (target == 0) {
            flyItem.dx = (120 - x) / 15;
            flyItem.dy = (180 - y) / 15;
        } else if (target == 1) {
            flyItem.dx = (10 - x) / 15;
            flyItem.dy = (10 - y) / 15;
        } else {
            flyItem.dx = (55 + 65 * (target - 2) - x) / 15;
            flyItem.dy = (108 - y) / 15;
        }
        // Truncation turns distances below 15 into 0. Such a step is forced to 1, so every axis
        // steps by at least 1 pixel per frame.
        if (flyItem.dx == 0) {
            flyItem.dx = 1;
        }
        if (flyItem.dy == 0) {
            flyItem.dy = 1;
        }
        this.flyItems.addElement(flyItem);
    }

    /**
     * Searches only the three columns in slot's row. It returns the first index that is staffed,
     * not busy and has no task, or -1 if none qualifies; for example, slot 5 checks indices 3, 4
     * and 5 in that order.
     */
    private int findFreeSlot(int slot) {
        int row = slot / 3;
        for (int col = 0; col < 3; col++) {
            int index = (row * 3) + col;
            if (this.guestStats[row][col] > 0 && !hasStock(index) && this.itemTarget[index] == 0) {
                return index;
            }
        }
        return -1;
    }

    private void drawChoicePopup(Graphics graphics) {
        if (this.choosing) {
            // Popup images load once on first draw and are released by setting the field to null
            // when the chooser closes.
            if (this.popupImages == null) {
                try {
                    this.popupImages = new Image[5];
                    for (int i = 0; i < 4; i++) {
                        this.popupImages[i] = Image.createImage("/menu/dikuang" + (i + 1) + ".png");
                    }
                    this.popupImages[4] = Image.createImage("/menu/toumingkuang.png");
                } catch (IOException e) {
                }
            }
            // dim the whole screen with the translucent tile
            for (int row = 0; row < 25; row++) {
                for (int col = 0; col < 33; col++) {
                    graphics.drawImage(this.popupImages[4], col * 10, row * 10, 20);
                }
            }
            // Cards are 46 pixels apart and centered on x 160; for example, a count of 3 gives
            // left edges at 91, 137 and 183. Anchor 20 is TOP|LEFT and anchor 3 centers the icon.
            // Each icon comes from upgradeIcons index chosenStation * 9 + 2 * i + 1.
            int count = this.cookerStatus[this.chosenStation];
            for (int i = 0; i < count; i++) {
                graphics.drawImage(this.popupImages[0], 160 - count * 46 / 2 + i * 46, 80, 20);
                graphics.drawImage(this.popupImages[i + 1], 160 - count * 46 / 2 + i * 46 - 8, 72, 20);
                graphics.drawImage(this.upgradeIcons[this.chosenStation * 9 + (i << 1) + 1], 160 - count * 46 / 2 + i * 46 + 18, 98, 3);
            }
            setSoftKeys(false, -1, 1);
            drawSoftKeys(graphics);
        }
    }


    /*
     * Runs a per-frame update for a game screen in two phases: phase 1 loads resources and initialises
     * state at fixed values of messageCount, then hands off through setState, and phase 0 runs the
     * play loop. Each play update drains the income pool, advances slot timers and energy, walks lane
     * items toward their rows, moves grid items between slots, refills lanes from stock and scrolls
     * the view origin. Positions, targets and animation frame codes live in the shared arrays
     * itemState, itemTarget and slotPositions, all indexed by slot number.
     */
    private int selectedIndex = -1;
    private int scrollSpeed = 4;
    private int originX = 40;
    private int originY;
    private int laneBusy[] = new int[3];
    private int moveSpeed = 3;
    private Image[] images;
    private int messageCount;
    private AnimatedSprite cardSprites[];
    private AnimatedSprite activeSprites[];
    private int enemyRows[][];
    private int currentEnergy;
    private int lastGuideStep = 27;

    public final void update() {
        // Runs before the phase switch, so every update goes through it in both phases.
        advanceStage();
        switch (phase) {
            case 0: // '\0'
                if (!paused) {
                    frameCount++;
                    // Drains pool into score in the largest chunk that fits: pool 250 goes to 150,
                    // then 50, then 40, 30 and so on. Pool exactly 100 fails the first test and
                    // moves only 10.
                    if (sessionCount > 100) {
                        funds += 100;
                        sessionCount -= 100;
                    } else if (sessionCount > 10) {
                        funds += 10;
                        sessionCount -= 10;
                        checkTrigger(4);
                    } else if (sessionCount > 0) {
                        funds++;
                        sessionCount--;
                    }
                    for (int i = 0; i < queueCounts.length; i++) {
                        if (queueCounts[i] > 0) {
                            // A timer counts only once started above zero; it finishes when it
                            // passes cellWidths[i] * 20, e.g. delay 3 needs more than 60.
                            queueCounts[i] += GameController.instance.unlockedC;
                            if (queueCounts[i] > cellWidths[i] * 20) {
                                queueCounts[i] = 0;
                                cookProgress[i] = machineSpeeds[i];
                                machineSpeeds[i] = 0;
                                // Slot timer i maps to itemState row i + 3, so the three lane rows
                                // 0 to 2 are never reset here.
                                itemState[i + 3][0] = 0;
                                if (guideStep == 11) {
                                    finished = true;
                                    dialogue.loadDialog(0);
                                }
                            }
                        }
                    }

                    // Energy grows by one every 20 unpaused frames, only while the game is not
                    // finished and checkComplete reports false.
                    if (frameCount % 20 == 0 && !finished && !checkComplete()) {
                        currentEnergy++;
                        checkTrigger(0);
                    }
                }
                // From here to the end of phase 0 the code runs even when paused, so lanes, grid
                // items and scrolling keep moving.
                for (int i = 0; i < 3; i++) {
                    if (laneActive[i] > 0) {
                        // A lane's stop is 55 + 65 * row, e.g. row 2 gives 185; the item steps by
                        // moveSpeed and is clamped to the stop so it cannot overshoot.
                        if (itemState[i][1] < 55 + 65 * guestTimers[i]) {
                            itemState[i][1] += moveSpeed;
                            itemState[i][0] = 8;
                            if (itemState[i][1] >= 55 + 65 * guestTimers[i]) {
                                itemState[i][1] = 55 + 65 * guestTimers[i];
                                itemState[i][0] = 2;
                                finishSale(laneActive[i], i);
                            }
                        } else if (itemState[i][1] > 55 + 65 * guestTimers[i]) {
                            itemState[i][1] -= moveSpeed;
                            itemState[i][0] = 7;
                            if (itemState[i][1] <= 55 + 65 * guestTimers[i]) {
                                itemState[i][1] = 55 + 65 * guestTimers[i];
                                itemState[i][0] = 2;
                                finishSale(laneActive[i], i);
                            }
                        } else {
                            // Already at its row: marks that row busy and calls finishSale on
                            // every such update while laneActive stays positive.
                            itemState[i][0] = 9;
                            laneBusy[guestTimers[i]] = 1;
                            finishSale(laneActive[i], i);
                        }
                    }
                }

                for (int i = 0; i < slotCount; i++) {
                    if (guestStats[i / 3][i % 3] != 0 && itemTarget[i] > 0) {
                        // Same grid row as the destination: the item heads straight for its own
                        // home position and clears its target on arrival.
                        if ((itemTarget[i] - 1) / 3 == i / 3) {
                            if (moveToward(i, slotPositions[i][0], slotPositions[i][1])) {
                                itemState[i][0] = 0;
                                itemTarget[i] = 0;
                            }
                        } else if (i % 3 < 2) {
                            if (moveToward(i, 75, slotPositions[i][1])) {
                                itemTarget[i] = i + 1;
                            }
                        } else if (moveToward(i, 165, slotPositions[i][1])) {
                            itemTarget[i] = i + 1;
                        }
                    }
                }

                for (int i = 0; i < 3; i++) {
                    // findOrder is first called with false and, when slot i in row 0 is filled and
                    // idle, called again with true for lane i.
                    if (laneFrame[i] > 0 && !hasStock(i) && findOrder(laneFrame[i], false, 0)) {
                        if (guestStats[0][i] == 0) {
                            if (findFreeSlot(i) >= 0) {
                                // findFreeSlot is called twice, once to test for a free result and
                                // once to pass it on.
                                moveUnit(findFreeSlot(i), i);
                            }
                        } else if (itemTarget[i] == 0) {
                            findOrder(laneFrame[i], true, i);
                            guestScores[i] = 29;
                            itemState[i][0] = 6;
                        }
                    }
                }

                // Scrolls the origin one scrollSpeed step per update toward a bound: 1 up to -120,
                // 0 back to 0, 3 left to 20, 2 right to 60. At speed 4, reaching -120 from 0 takes
                // 30 updates; the clamps keep the bound exact if the speed does not divide the
                // distance.
                switch (pendingAction) {
                    case 1: // '\001'
                        if (originY <= -120) {
                            break;
                        }
                        originY -= scrollSpeed;
                        if (originY <= -120) {
                            originY = -120;
                        }
                        break;

                    case 0: // '\0'
                        if (originY >= 0) {
                            break;
                        }
                        originY += scrollSpeed;
                        if (originY > 0) {
                            originY = 0;
                        }
                        break;

                    case 3: // '\003'
                        if (originX <= 20) {
                            break;
                        }
                        originX -= scrollSpeed;
                        if (originX <= 20) {
                            originX = 20;
                        }
                        break;

                    case 2: // '\002'
                        if (originX >= 60) {
                            break;
                        }
                        originX += scrollSpeed;
                        if (originX > 60) {
                            originX = 60;
                        }
                        break;
                }
                break;

            case 1: // '\001'
                // resources are loaded step by step, one step per update
                switch (messageCount) {
                    case 5: // '\005'
                        loadMainImages();
                        break;

                    case 10: // '\n'
                        loadStaImages();
                        break;

                    case 20: // '\024'
                        loadNumImages();
                        break;

                    case 30: // '\036'
                        cardSprites = new AnimatedSprite[3];
                        activeSprites = new AnimatedSprite[3];
                        cardSprites[0] = new AnimatedSprite("/spx/guke1.sprite", "/spx/guke1.png");
                        cardSprites[1] = new AnimatedSprite("/spx/guke2.sprite", "/spx/guke2.png");
                        cardSprites[2] = new AnimatedSprite("/spx/guke3.sprite", "/spx/guke3.png");
                        cardSprites[0].setSequence(4);
                        cardSprites[1].setSequence(3);
                        cardSprites[2].setSequence(3);
                        break;

                    case 40:
                        // Five rows spaced 64 apart (y 0 to 256), each starting with 3 in its
                        // first field and a type alternating 1, 2, 1, 2, 1.
                        enemyRows = new int[5][3];
                        for (int i = 0; i < 5; i++) {
                            enemyRows[i][0] = 3;
                            enemyRows[i][1] = i * 64;
                            enemyRows[i][2] = i % 2 + 1;
                        }

                        break;

                    case 50: // '2'
                        loadMachineImage();
                        break;

                    case 60: // '<'
                        break;

                    case 70: // 'F'
                        resetGame();
                        break;

                    case 80: // 'P'
                        // Saved state is restored only when requested; the flag stays set until
                        // step 100 so that step can route to the restored path.
                        if (GameController.instance.hasSave) {
                            loadState();
                            loadStatImages(0);
                            loadStatImages(1);
                        }
                        break;

                    case 90: // 'Z'
                        // Places each occupied slot's item at its home coordinates so the play
                        // loop starts with items at rest.
                        for (int i = 0; i < slotCount; i++) {
                            if (guestStats[i / 3][i % 3] > 0) {
                                itemState[i][1] = slotPositions[i][0];
                                itemState[i][2] = slotPositions[i][1];
                            }
                        }

                        break;

                    case 100: // 'd'
                        boxOpened = false;
                        boxClosing = false;
                        boxHeight = 0;
                        images = null;
                        // lastGuideStep is 27, so guideStep becomes 28.
                        guideStep = lastGuideStep + 1;
                        // Picks the next state: a requested restore goes to state 6 with animStep
                        // 3, mode 2 goes to state 0 with chapter at 10, and any other mode prepares
                        // a stage and goes to state 7.
                        if (GameController.instance.hasSave) {
                            GameController.instance.hasSave = false;
                            animStep = 3;
                            setState(6);
                            break;
                        }

                        if (gameMode == 2) {
                            chapter = 10;
                            setState(0);
                            break;
                        } else {
                            setSoftKeys(false, 0, 9);
                        }
                        setState(7);
                        break;
                }
                break;
        }
    }



    /*
     * Draws one frame of the game screen and, in the same pass, advances its animations and timers, so
     * painting and per-frame game ticking cannot be separated. paint switches on phase. Phase 1 shows
     * only the loading screen. Every other listed phase draws the shared scene: walking figures, the
     * sliding panel, lanes, depth-sorted board pieces and item timers, particles and the bottom bar.
     * It then adds a phase overlay, such as the menu, option panels, the six-tab shop or the end
     * dialog. An overlay closes when boxOpened and boxClosing are both true: it clears both flags and
     * switches phase through setState, and shared HUD, dialog and fade drawing come last so they stay
     * on top.
     */
    /**
     * Chooses which lane backdrops paint draws. 2 adds the backgroundImages[12] pair at the outer
     * positions, 3 draws only the outer backgroundImages[10] pair, 4 draws both outer and inner
     * pairs, and any other value draws only the inner pair.
     */
    private int mode = -1;
    private AnimatedSprite burgerMachine;
    private AnimatedSprite fryer;
    private AnimatedSprite oven;
    private AnimatedSprite friesMachine;
    private AnimatedSprite iceCreamMachine;
    private AnimatedSprite drinkMachine;
    private AnimatedSprite cakeMachine;
    private AnimatedSprite sandwichMachine;
    private AnimatedSprite saladStation;
    /**
     * Set just before drawScreen runs: 1 in phases 5 and 6, 0 otherwise.
     */
    private int drawFlag = 0;
    /**
     * Vertical offset of the bottom bar, moved in steps of 4 and kept between 0 (fully shown) and
     * 16 (pushed down).
     */
    private int grillTimer;
    /**
     * One-frame request to raise the bottom bar. paint reads it, clears it right after use, and
     * sets it again only in the fallback branch of the overlay chain, so each request affects the
     * next frame.
     */
    private int grillDrop = 0;
    private Image[] dishImages;
    private Image[] ingredientImages;
    private Image[] bubbleImages;
    private Image[] tabFrameImages;
    private Image[] adjustImages;
    private Image[] clearPromptImages;
    /**
     * True while the player drives the shop's inner panel. It shows row highlights and arrow
     * animations, and in tabs 1 and 2 it changes the mode passed to setSoftKeys.
     */
    private boolean inputModal;
    /**
     * Selected shop tab, 0 to 5. It picks the panel drawn and which bouncing arrows appear.
     */
    private int queueLength;
    /**
     * Right edge of the shop banner, moved 7 pixels per frame.
     */
    private int bannerX;
    /**
     * Position in bobOffsets for the bouncing tab arrows.
     */
    private int bobIndex;
    private int cursorFrame;
    /**
     * Machine shown in the detail tab. -1 means none, and in that case selectAdjacentSlot(2) runs
     * before drawing.
     */
    private int hoveredSeat = -1;
    /**
     * Pending arrow animation in the detail tab. 1 plays leftMeter and then calls
     * selectAdjacentSlot(1), 2 plays nextButton and then calls selectAdjacentSlot(2), and 0 means
     * idle.
     */
    private int attackMode;
    /**
     * Per-slot {x, y} offsets of the formation tab's buttons, relative to the formation image. It
     * must have at least slotCount rows.
     */
    private int[][] buttonRects = {{38, 10}, {68, 10}, {98, 10}, {25, 47}, {68, 52}, {111, 47}, {25, 70}, {68, 75},
            {111, 70}, {38, 98}, {68, 98}, {98, 98}};
    /**
     * Slot whose fill blinks in the formation tab. -1 matches no slot, so nothing blinks.
     */
    private int formationPick = -1;
    private int cursorSlot = 0;
    /**
     * Frame counter for the formation tab's blinking, which repeats every 8 frames.
     */
    private int animTick;
    /**
     * Vertical offset applied to everything in the formation tab, so the whole tab moves as one.
     */
    private int formationY = -35;
    private int buttonCursor;
    /**
     * Selected sell-list row, an index into board.
     */
    private int listCursor;
    /**
     * First visible sell-list row; four rows are shown from it.
     */
    private int listScroll;
    /**
     * Horizontal scroll, in pixels, of the selected sell line when that line is too wide.
     * glowPhase drives it back and forth.
     */
    private int flashTimer;
    /**
     * Direction of that scroll: 0 moves the text left, 1 moves it back.
     */
    private int glowPhase;
    /**
     * Rebuilt every frame for each visible sell-list row.
     */
    private String sellText;
    private Image[] backgroundImages;
    private Image[] panelImages;
    private Image[] badgeFrames;
    private AnimatedSprite leftMeter;
    private AnimatedSprite nextButton;
    private AnimatedSprite coinMeter;
    /**
     * Sliding-panel state: 1 opens the panel, 2 closes it, 0 leaves it shut.
     */
    private int refreshFlag;
    /**
     * Distance each half of the sliding panel has moved apart, 0 to 20 in steps of 2.
     */
    private int slideOffset;
    /**
     * Counts frames while the sliding panel is held fully open. Once it passes 40, it resets and
     * the panel starts closing.
     */
    private int maxSpawn;
    /**
     * Counts frames between automatic lane refills in phase 0.
     */
    private int aiTimer;
    /**
     * Remaining coin-meter time, shown as a bar where 200 fills the 34-pixel width. It counts down
     * only in phase 0.
     */
    private int coinDrain = 0;
    /**
     * Vertical offsets cycled one step per frame for the shop arrows, giving an eight-frame bounce
     * of up to 2 pixels.
     */
    private int[] bobOffsets = {0, 0, 1, 1, 2, 2, 1, 1};

    /** Primary draw method – called by the engine every frame. */
    public final void paint(Graphics g) {
        // Phase 1 draws only the loading screen. Phases 0 and 2 to 8 share the scene below, and
        // phase 7 returns before the shared HUD.
        switch (phase) {

            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // Far background, drawn first so the walking figures pass in front of it.
                g.drawImage(backgroundImages[5],
                        originX - 60, originY, Graphics.LEFT | Graphics.TOP);

                // ── Moving figures behind the front layer ─────────
                for (int row = 0; row < 5; row++) {
                    // Five figures, with enemyRows[row] read as {direction state, x, speed}. Each
                    // is lifted row % 3 * 3 pixels, so rows 0 to 4 sit 0, 3, 6, 0 and 3 up. State
                    // 3 walks right with cardSprites[0]; any other state walks left with
                    // cardSprites[1] or [2], chosen by row parity.
                    if (enemyRows[row][0] == 3) {
                        cardSprites[0].setPosition(
                                originX + enemyRows[row][1],
                                originY + 84 - row % 3 * 3);

                        // The shadow goes down before the sprite so the figure stands on it, 8
                        // pixels lower and 1 pixel left.
                        g.drawImage(effectImages[2],
                                originX + enemyRows[row][1] - 1,
                                originY + 84 - row % 3 * 3 + 8,
                                Graphics.BOTTOM | Graphics.HCENTER);

                        cardSprites[0].paint(g);

                        // The figure is drawn before it moves, and once x reaches 350 it turns by
                        // switching to state 2.
                        if (enemyRows[row][1] < 350)
                            enemyRows[row][1] += enemyRows[row][2];
                        else
                            enemyRows[row][0] = 2;
                    } else {
                        g.drawImage(effectImages[2],
                                originX + enemyRows[row][1] - 1,
                                originY + 84 - row % 3 * 3 + 8,
                                Graphics.BOTTOM | Graphics.HCENTER);

                        cardSprites[1 + row % 2].setPosition(
                                originX + enemyRows[row][1],
                                originY + 84 - row % 3 * 3);

                        cardSprites[1 + row % 2].paint(g);

                        // Walking left ends at x -30 or less, where the state flips back to 3, so
                        // figures bounce between about -30 and 350.
                        if (enemyRows[row][1] > -30)
                            enemyRows[row][1] -= enemyRows[row][2];
                        else
                            enemyRows[row][0] = 3;
                    }
                }

                // All three shared sprites advance once per frame, after every figure has used the
                // same frame.
                cardSprites[0].nextFrame();
                cardSprites[1].nextFrame();
                cardSprites[2].nextFrame();

                // Front background layer, drawn over the lower part of the figures.
                g.drawImage(backgroundImages[6],
                        originX - 60, originY, Graphics.LEFT | Graphics.TOP);

                // ── Sliding panel ─────────────────────────────────
                g.setClip(originX + 100, originY, 41, 240);
                g.setColor(193, 87, 85);
                // The left half moves left and the right half moves right by slideOffset, each
                // with a one-pixel line on its inner edge. At offset 0 those lines sit side by
                // side at x 120 and 121.
                g.drawImage(backgroundImages[11],
                        originX + 100 - slideOffset, originY + 91,
                        Graphics.BOTTOM | Graphics.LEFT);
                g.fillRect(originX + 120 - slideOffset, originY + 38, 1, 53);
                g.fillRect(originX + 121 + slideOffset, originY + 38, 1, 53);

                g.drawImage(backgroundImages[11],
                        originX + 122 + slideOffset, originY + 91,
                        Graphics.BOTTOM | Graphics.LEFT);

                // Opening adds 2 per frame until 20, which takes 10 frames. The panel then holds
                // for 41 frames counted in maxSpawn before refreshFlag becomes 2. Closing
                // subtracts 2 until 0, then sets refreshFlag back to 0.
                if (refreshFlag == 1) {
                    if (slideOffset < 20) {
                        slideOffset += 2;
                    } else {
                        maxSpawn++;
                        if (maxSpawn > 40) {
                            maxSpawn  = 0;
                            refreshFlag = 2;
                        }
                    }
                } else if (refreshFlag == 2) {
                    if (slideOffset > 0) {
                        slideOffset -= 2;
                    } else {
                        slideOffset = 0;
                        refreshFlag = 0;
                    }
                }

                // Restores full-screen clipping before any later drawing.
                g.setClip(0, 0, 320, 240);

                // Outer backdrops sit at originX + 48 and + 192, inner ones at + 80 and + 160, all
                // with their bottoms at originY + 108.
                if (mode == 2) {
                    g.drawImage(backgroundImages[12],
                            originX + 80 - 32, originY + 108,
                            Graphics.BOTTOM | Graphics.HCENTER);
                    g.drawImage(backgroundImages[12],
                            originX + 160 + 32, originY + 108,
                            Graphics.BOTTOM | Graphics.HCENTER);
                }

                if (mode == 3 || mode == 4) {
                    g.drawImage(backgroundImages[10],
                            originX + 80 - 32, originY + 108,
                            Graphics.BOTTOM | Graphics.HCENTER);
                    g.drawImage(backgroundImages[10],
                            originX + 160 + 32, originY + 108,
                            Graphics.BOTTOM | Graphics.HCENTER);
                }

                // Only mode 3 suppresses the inner pair.
                if (mode != 3) {
                    g.drawImage(backgroundImages[10],
                            originX + 80, originY + 108,
                            Graphics.BOTTOM | Graphics.HCENTER);
                    g.drawImage(backgroundImages[10],
                            originX + 160, originY + 108,
                            Graphics.BOTTOM | Graphics.HCENTER);
                }

                // Refills run only in phase 0, while guideStep is above the threshold and the game is
                // unfinished, not complete and not paused.
                if (phase == 0 && guideStep > lastGuideStep
                        && !finished && !checkComplete() && !paused) {

                    aiTimer++;
                    // Every 101 frames the first lane in state -3 is found. resetSlot runs on it
                    // when randomIndex(100) is below 75. The counter resets whether or not a lane
                    // was found.
                    if (aiTimer > 100) {
                        // first lane whose state is -3, or -1 if none
                        int idx = -1;
                        for (int slot = 0; slot < 3; slot++) {
                            if (playerStates[slot][0] == -3) {
                                idx = slot;
                                break;
                            }
                        }
                        aiTimer = 0;
                        if (idx >= 0 && randomIndex(100) < 75)
                            resetSlot(idx);
                    }
                }

                // Lane 1 is drawn after lanes 0 and 2, so its pixels land over theirs.
                drawSlot(g, 0);
                drawSlot(g, 2);
                drawSlot(g, 1);

                g.drawImage(backgroundImages[0],
                        originX + 47, originY + 160,
                        Graphics.BOTTOM | Graphics.LEFT);

                // The meter draws with the sequence chosen on the previous frame, because
                // setSequence below runs after draw.
                coinMeter.draw(g, originX + 200, originY + 164);
                coinMeter.nextFrame();

                // Bar width is coinDrain * 34 / 200, e.g. 100 gives 17 pixels. The countdown runs
                // only in phase 0, so menus freeze it, and showMessage(20) runs on the frame it
                // hits 0.
                if (coinDrain > 0) {
                    coinMeter.setSequence(2);
                    g.drawImage(effectImages[4],
                            originX + 200, originY + 139,
                            Graphics.TOP | Graphics.HCENTER);
                    g.setColor(108, 255, 0);
                    g.fillRect(originX + 200 - 17, originY + 139 + 4,
                            coinDrain * 34 / 200, 4);
                    if (phase == 0) coinDrain--;
                    if (coinDrain <= 0) {
                        coinDrain = 0;
                        showMessage(20);
                    }
                } else {
                    coinMeter.setSequence(0);
                }

                // ── Lane meter bars ───────────────────────────────
                for (int lane = 0; lane < 3; lane++) {
                    // Each lane meter sits 65 pixels right of the previous one, starting at
                    // originX + 55.
                    g.drawImage(backgroundImages[7],
                            originX + 55 + lane * 65, originY + 137,
                            Graphics.BOTTOM | Graphics.HCENTER);

                    // A bar appears only for lanes whose state is 0 or more and whose value is
                    // positive.
                    if (playerStates[lane][0] > -1 && playerStates[lane][1] > 0) {
                        if (laneBusy[lane] > 0)
                            g.drawImage(effectImages[6],
                                    originX + 55 + lane * 65, originY + 140,
                                    Graphics.BOTTOM | Graphics.HCENTER);

                        g.drawImage(effectImages[25],
                                originX + 55 + lane * 65, originY + 132,
                                Graphics.BOTTOM | Graphics.HCENTER);

                        // A warning image appears when the value falls below a third of maxScore.
                        if (playerStates[lane][1] < maxScore / 3) {
                            g.drawImage(effectImages[26],
                                    originX + 55 + lane * 65 - 19, originY + 130,
                                    Graphics.BOTTOM | Graphics.LEFT);
                        }

                        g.setColor(255, 234, 0);
                        // Width scales the value to 26 pixels and rounds down, e.g. value 45 with
                        // maxScore 90 gives 13.
                        g.fillRect(originX + 55 + lane * 65 - 9, originY + 132 - 8,
                                playerStates[lane][1] * 26 / maxScore, 2);
                    }
                }

                // ── Board pieces, drawn row band by row band (back to front)
                for (int band = 0; band < 20; band++) {
                    // Twenty 15-pixel bands cover y 0 to 299 and are painted top to bottom. Within
                    // a band, pieces go before items, so lower rows overlap higher ones and items
                    // overlap pieces in their band.
                    for (int slot = 0; slot < cardSlots.length; slot++) {
                        // y 228 and 237 both land in band 15, so those pieces are drawn in
                        // cardSlots order.
                        if (band == cardSlots[slot][2] / 15) {
                            g.drawImage(backgroundImages[cardSlots[slot][0]],
                                    originX + cardSlots[slot][1],
                                    originY + cardSlots[slot][2],
                                    Graphics.BOTTOM | Graphics.LEFT);
                            drawStation(g, slot);
                        }
                    }

                    for (int item = 0; item < slotCount; item++) {
                        // Item n belongs to row n / 3, column n % 3 of guestStats, e.g. item 7 is
                        // row 2, column 1. It is skipped unless that entry is positive.
                        if (guestStats[item / 3][item % 3] <= 0) continue;
                        if (band != itemState[item][2] / 15) continue;

                        g.drawImage(effectImages[2],
                                originX + itemState[item][1] - 1,
                                originY + itemState[item][2] + 8,
                                Graphics.BOTTOM | Graphics.HCENTER);

                        // Each item sprite plays the sequence stored in itemState and advances one
                        // frame per draw.
                        stationSprites[item].setSequence(itemState[item][0]);
                        stationSprites[item].draw(g,
                                originX + itemState[item][1],
                                originY + itemState[item][2]);
                        stationSprites[item].nextFrame();

                        // Items 3 and up show queueCounts[item - 3]. The full 34 pixels are
                        // reached at cellWidths[item - 3] * 20, e.g. cellWidths 2 with count 20
                        // gives 17 pixels.
                        if (item > 2) {
                            if (queueCounts[item - 3] > 0) {
                                g.drawImage(effectImages[4],
                                        originX + itemState[item][1],
                                        originY + itemState[item][2] - 44,
                                        Graphics.TOP | Graphics.HCENTER);
                                g.setColor(108, 255, 0);
                                g.fillRect(
                                        originX + itemState[item][1] - 17,
                                        originY + itemState[item][2] - 40,
                                        queueCounts[item - 3] * 34
                                                / (cellWidths[item - 3] * 20),
                                        4);
                            }
                        } else if (guestScores[item] > 0) {
                            // Items 0 to 2 show their guestScores timer, where 30 fills the
                            // 34-pixel bar and 15 gives 17 pixels.
                            g.drawImage(effectImages[4],
                                    originX + itemState[item][1],
                                    originY + itemState[item][2] - 44,
                                    Graphics.TOP | Graphics.HCENTER);
                            g.setColor(108, 255, 0);
                            g.fillRect(
                                    originX + itemState[item][1] - 17,
                                    originY + itemState[item][2] - 40,
                                    guestScores[item] * 34 / 30,
                                    4);

                            // In phase 0, while unfinished, the timer counts down by unlockedC,
                            // which the senior cook purchase raises to 2.
                            if (phase == 0 && !finished) {
                                guestScores[item] -= GameController.instance.unlockedC;
                            }
                            // When the timer runs out it is clamped to 0 and the sprite returns to
                            // sequence 0. laneFrame moves into laneActive before being cleared, so
                            // laneActive keeps the last value.
                            if (guestScores[item] <= 0) {
                                guestScores[item] = 0;
                                itemState[item][0] = 0;
                                laneActive[item]   = laneFrame[item];
                                laneFrame[item]    = 0;
                            }
                        }
                    }
                }

                g.drawImage(backgroundImages[0],
                        originX + 47, originY + 320,
                        Graphics.BOTTOM | Graphics.LEFT);

                // The -1 call runs after every band, so what it draws lies over the whole board.
                drawStation(g, -1);

                // ── Floating particle effects ─────────────────────
                for (int n = 0; n < flyItems.size(); n++) {
                    // Each particle moves by (dx, dy) on every frame it is drawn, for 15 frames.
                    FlyItem flying = (FlyItem) flyItems.elementAt(n);
                    if (flying.frame < 15) {
                        flying.x += flying.dx;
                        flying.y += flying.dy;
                        flying.frame++;

                        // Kind 1 uses effectImages[0], other kinds below 2 use an upgradeIcons
                        // icon, and kind 2 or more uses effectImages[6].
                        if (flying.target == 1) {
                            g.drawImage(effectImages[0],
                                    originX + flying.x,
                                    originY + flying.y,
                                    Graphics.VCENTER | Graphics.HCENTER);
                        } else if (flying.target < 2) {
                            // The icon index is (frame - 1) / 3 * 9 + (frame - 1) % 3 + 6, e.g.
                            // frame 5 gives 9 + 1 + 6 = 16.
                            g.drawImage(
                                    upgradeIcons[
                                            (flying.value - 1) / 3 * 9
                                            + (flying.value - 1) % 3 + 6],
                                    originX + flying.x,
                                    originY + flying.y,
                                    Graphics.VCENTER | Graphics.HCENTER);
                        } else {
                            g.drawImage(effectImages[6],
                                    originX + flying.x,
                                    originY + flying.y,
                                    Graphics.VCENTER | Graphics.HCENTER);
                        }
                        flyItems.setElementAt(flying, n);
                    } else {
                        // On expiry, kinds below 2 (kind 1 included) pass their frame to
                        // putOnCounter and call checkTrigger(2) before removal.
                        if (flying.target < 2) {
                            putOnCounter(flying.value, 0);
                            checkTrigger(2);
                        }
                        flyItems.removeElementAt(n--);
                    }
                }

                // ── Bottom bar ────────────────────────────────────
                g.drawImage(panelImages[1],
                        0, 240 + grillTimer, Graphics.LEFT | Graphics.BOTTOM);
                // The two bar halves hang from the bottom corners, lowered by grillTimer.
                g.drawImage(panelImages[2],
                        320, 240 + grillTimer, Graphics.RIGHT | Graphics.BOTTOM);

                // A request from the previous frame raises the bar 4 pixels per frame toward 0.
                // Otherwise it drops 4 per frame to 16, so either move takes four frames.
                if (grillDrop == 1) {
                    if (grillTimer > 0) grillTimer -= 4;
                    else                grillTimer  = 0;
                } else {
                    grillTimer += 4;
                    if (grillTimer > 16) grillTimer = 16;
                }

                // Cleared right after use, so the bar stays up only while the overlay chain keeps
                // asking for it.
                grillDrop = 0;

                // ── Per-phase over-layers ─────────────────────────
                if (phase == 8) {
                    // Phase 8 draws the canvas menu over the scene.
                    GameController.instance.drawMenu(g);

                } else if (phase == 3) {
                    // When the opened box starts closing, phases 3 and 4 both return to phase 2
                    // and call setSoftKeys.
                    drawBox(g, 116, 128, 0, 0, 0);
                    if (boxOpened) {
                        if (boxClosing) {
                            boxOpened  = false;
                            boxClosing = false;
                            setState(2);
                            setSoftKeys(false, 0, 1);
                        } else {
                            drawOptions(g, 86);
                        }
                    }
                    drawSoftKeys(g);

                } else if (phase == 4) {
                    drawBox(g, 116, 128, 0, 0, 0);
                    if (boxOpened) {
                        if (boxClosing) {
                            boxOpened  = false;
                            boxClosing = false;
                            setState(2);
                            setSoftKeys(false, 0, 1);
                        } else {
                            drawHelp(g, 86);
                        }
                    }
                    drawSoftKeys(g);

                } else if (phase == 2) {
                    // The menu box grows only while dialogDone is false, and its images load on
                    // first use.
                    if (!dialogDone) drawBox(g, 116, 128, 0, 0, 0);

                    if (foodImages == null) loadPopImages();

                    if (boxOpened && boxClosing) {
                        boxOpened  = false;
                        boxClosing = false;

                        // Menu result: 0 goes to phase 8 and 1 to phase 0, both releasing
                        // foodImages. 2 and 3 open phases 3 and 4, keeping the images for the
                        // return to phase 2. 4 only shows message 30.
                        if (menuCursor == 0) {
                            foodImages = null;
                            setState(8);
                        } else if (menuCursor == 1) {
                            foodImages = null;
                            setState(0);
                        } else if (menuCursor == 2) {
                            setState(3);
                            setSoftKeys(false, 0, 1);
                        } else if (menuCursor == 3) {
                            setState(4);
                            setSoftKeys(false, 0, 1);
                        } else if (menuCursor == 4) {
                            showMessage(30);
                        }
                    } else if (boxOpened && !dialogDone) {
                        // The highlight is 112 by 13 and steps 18 pixels per entry from 12 below
                        // the box top, e.g. entry 2 starts at centerY - boxHeight / 2 + 48.
                        g.setColor(16777215);
                        g.fillRect(104,
                                centerY - boxHeight / 2 + 12 + 18 * menuCursor,
                                112, 13);
                        for (int entry = 0; entry < 5; entry++) {
                            g.drawImage(foodImages[entry],
                                    160,
                                    centerY - boxHeight / 2 + 12 + entry * 18,
                                    Graphics.TOP | Graphics.HCENTER);
                        }
                    }
                    drawSoftKeys(g);

                } else if (phase == 5) {
                    // While closing, the banner moves left 7 per frame; otherwise it moves right
                    // until its edge reaches at least 84.
                    if (dishImages != null && guideStep > lastGuideStep) {
                        g.drawImage(dishImages[19],
                                bannerX, 240, Graphics.RIGHT | Graphics.BOTTOM);
                        if (boxClosing)           bannerX -= 7;
                        else if (bannerX < 84)   bannerX += 7;
                    }

                    // Six tabs, 18 pixels apart from y 32, slide left with customerIndex. Tab n
                    // uses dishImages[7 + 2n], and its highlighted form is the next image.
                    if (boxOpened && !boxClosing) {
                        for (int tab = 0; tab < 6; tab++) {
                            g.drawImage(dishImages[0],
                                    123 - customerIndex, 32 + tab * 18,
                                    Graphics.RIGHT | Graphics.TOP);
                            g.drawImage(dishImages[7 + (tab << 1)],
                                    98 - customerIndex, 32 + tab * 18 + 3,
                                    Graphics.TOP | Graphics.HCENTER);
                        }

                        // Arrows above and below the selected tab appear only when a lower or
                        // higher tab exists, bobbing in opposite directions.
                        if (!inputModal) {
                            if (queueLength > 0) {
                                g.drawImage(effectImages[27],
                                        97 - customerIndex,
                                        33 + 18 * queueLength - bobOffsets[bobIndex],
                                        Graphics.BOTTOM | Graphics.HCENTER);
                            }
                            if (queueLength < 5) {
                                g.drawImage(effectImages[28],
                                        97 - customerIndex,
                                        50 + 18 * queueLength + bobOffsets[bobIndex],
                                        Graphics.TOP | Graphics.HCENTER);
                            }
                            bobIndex++;
                            if (bobIndex > bobOffsets.length - 1) bobIndex = 0;
                        }

                        // From 0 this takes eight frames: 7, 14 and so on to 49, then 56 clamped
                        // to 53.
                        customerIndex += 7;
                        if (customerIndex > 53) customerIndex = 53;
                    }

                    drawBox(g, 160, 240, queueLength, 10, 0);

                    // Highlighted images for the selected tab are drawn after the box, once the
                    // slide has finished.
                    if (boxOpened && !boxClosing && customerIndex == 53) {
                        g.drawImage(dishImages[1 + queueLength],
                                122 - customerIndex + 8,
                                32 + 18 * queueLength,
                                Graphics.TOP | Graphics.RIGHT);
                        g.drawImage(
                                dishImages[7 + (queueLength << 1) + 1],
                                98 - customerIndex,
                                32 + 18 * queueLength + 3,
                                Graphics.TOP | Graphics.HCENTER);
                    }

                    // The null check comes after the drawing above, so banner and tabs first
                    // appear on the frame after loading, with bannerX starting at 0.
                    if (dishImages == null) {
                        bannerX = 0;
                        loadImageSet(0);
                    }

                    // Closing returns to phase 0.
                    if (boxOpened && boxClosing) {
                        boxOpened  = false;
                        boxClosing = false;
                        if (guideStep == 20) guideStep = 21;
                        setState(0);
                    } else if (boxOpened) {
                        if (guideStep == 13) guideStep = 14;

                        switch (queueLength) {

                            // Tab 0 lists nine machines, 16 pixels apart, with funds at the top
                            // right.
                            case 0:
                                g.setColor(16777215);
                                if (inputModal)
                                    g.fillRect(panelX, panelY + 1 + 16 * cursorFrame,
                                            146, 15);
                                g.fillRect(panelX, panelY + 144, 146, 1);
                                g.setColor(255, 160, 47);

                                if (ingredientImages == null) loadImageSet(1);

                                g.drawImage(effectImages[0],
                                        panelX + 100, panelY - 20,
                                        Graphics.TOP | Graphics.LEFT);
                                drawNumber(g, panelX + 112, panelY - 16, funds, 0);

                                for (int entry = 0; entry < 9; entry++) {
                                    g.fillRect(panelX, panelY + entry * 16, 146, 1);

                                    // A machine whose cookerStatus and machineTimers are both 0
                                    // shows icon entry * 2 and its price, with a cover image when
                                    // funds are short. Otherwise it shows icon entry * 2 + 1, plus
                                    // marker 18 for negative status and 19 otherwise.
                                    if (cookerStatus[entry] == 0
                                            && machineTimers[entry] == 0) {
                                        g.drawImage(ingredientImages[entry << 1],
                                                panelX + 7, panelY + 2 + entry * 16,
                                                Graphics.TOP | Graphics.LEFT);
                                        g.drawImage(effectImages[0],
                                                panelX + 105, panelY + 2 + entry * 16,
                                                Graphics.TOP | Graphics.LEFT);
                                        drawNumber(g,
                                                panelX + 117, panelY + 6 + entry * 16,
                                                machinePrices[entry], 0);
                                        if (funds < machinePrices[entry])
                                            g.drawImage(effectImages[1],
                                                    panelX + 104, panelY + 1 + entry * 16,
                                                    Graphics.TOP | Graphics.LEFT);
                                    } else {
                                        g.drawImage(ingredientImages[(entry << 1) + 1],
                                                panelX + 7, panelY + 2 + entry * 16,
                                                Graphics.TOP | Graphics.LEFT);
                                        if (cookerStatus[entry] < 0)
                                            g.drawImage(ingredientImages[18],
                                                    panelX + 115, panelY + 2 + entry * 16,
                                                    Graphics.TOP | Graphics.HCENTER);
                                        else
                                            g.drawImage(ingredientImages[19],
                                                    panelX + 115, panelY + 2 + entry * 16,
                                                    Graphics.TOP | Graphics.HCENTER);
                                    }
                                }

                                // setSoftKeys(false, 0, 1) runs on every frame this tab is open.
                                setSoftKeys(false, 0, 1);
                                break;

                            case 1:
                                g.setColor(16777215);
                                g.drawImage(effectImages[0],
                                        panelX + 100, panelY - 20,
                                        Graphics.TOP | Graphics.LEFT);
                                drawNumber(g, panelX + 112, panelY - 16, funds, 0);

                                g.fillRect(panelX, panelY + 19, 146, 15);
                                g.fillRect(panelX, panelY + 122, 146, 15);

                                if (bubbleImages == null) loadImageSet(2);

                                g.drawImage(bubbleImages[0],
                                        panelX + 72, panelY + 20,
                                        Graphics.TOP | Graphics.HCENTER);

                                // gridRows cells are laid out six per row, 22 pixels across and 42
                                // down, e.g. cell 7 sits in column 1 of row 1.
                                for (int cell = 0; cell < gridRows; cell++) {
                                    g.drawImage(effectImages[2],
                                            panelX + 18 + 22 * (cell % 6),
                                            panelY + 62 + 42 * (cell / 6),
                                            Graphics.TOP | Graphics.HCENTER);
                                    stationSprites[0].draw(g,
                                            panelX + 19 + 22 * (cell % 6),
                                            panelY + 67 + 42 * (cell / 6));
                                }

                                // While gridRows is below slotCount, the next price
                                // customerPayments[gridRows] is shown and setSoftKeys gets mode 3
                                // under inputModal, 0 otherwise. Once gridRows reaches slotCount, no
                                // setSoftKeys call is made here.
                                if (gridRows < slotCount) {
                                    g.drawImage(effectImages[0],
                                            panelX + 10, panelY + 185,
                                            Graphics.TOP | Graphics.LEFT);
                                    drawNumber(g,
                                            panelX + 22, panelY + 189,
                                            customerPayments[gridRows], 0);
                                    if (inputModal) {
                                        setSoftKeys(false, 3, 1);
                                        break;
                                    }
                                    setSoftKeys(false, 0, 1);
                                }
                                break;

                            case 2:
                                // Tab 2 shows one machine. If none is chosen yet, one is picked
                                // before anything reads hoveredSeat.
                                if (hoveredSeat == -1) selectAdjacentSlot(2);

                                g.setColor(16777215);
                                g.drawImage(effectImages[0],
                                        panelX + 100, panelY - 20,
                                        Graphics.TOP | Graphics.LEFT);
                                drawNumber(g, panelX + 112, panelY - 16, funds, 0);

                                if (tabFrameImages == null) loadImageSet(3);

                                g.fillRect(panelX, panelY - 4,  146,  7);
                                g.fillRect(panelX, panelY + 36, 146, 13);
                                g.fillRect(panelX, panelY + 68, 146, 13);

                                // Three level badges: the one equal to cookerStatus uses images 12
                                // to 14, the others 9 to 11.
                                if (hoveredSeat >= 0) {
                                    for (int level = 0; level < 3; level++) {
                                        if (cookerStatus[hoveredSeat] == level + 1) {
                                            g.drawImage(badgeFrames[level + 12],
                                                    panelX + 50 + level * 15, panelY - 4,
                                                    Graphics.TOP | Graphics.LEFT);
                                        } else {
                                            g.drawImage(badgeFrames[level + 9],
                                                    panelX + 50 + level * 15, panelY - 4,
                                                    Graphics.TOP | Graphics.LEFT);
                                        }
                                    }

                                    // Seats 0 to 8 each have their own sprite; any other value
                                    // draws none.
                                    switch (hoveredSeat) {
                                        case 0: burgerMachine.draw(g,   panelX + 70, panelY + 27); break;
                                        case 1: fryer.draw(g,           panelX + 70, panelY + 27); break;
                                        case 2: oven.draw(g,            panelX + 70, panelY + 27); break;
                                        case 3: friesMachine.draw(g,    panelX + 70, panelY + 27); break;
                                        case 4: iceCreamMachine.draw(g, panelX + 70, panelY + 27); break;
                                        case 5: drinkMachine.draw(g,    panelX + 70, panelY + 27); break;
                                        case 6: cakeMachine.draw(g,     panelX + 70, panelY + 27); break;
                                        case 7: sandwichMachine.draw(g, panelX + 70, panelY + 27); break;
                                        case 8: saladStation.draw(g,    panelX + 70, panelY + 27); break;
                                        default: break;
                                    }

                                    // Each arrow animation plays to its last frame before the
                                    // selection changes and attackMode returns to 0, so a move
                                    // always waits for its animation.
                                    if (inputModal) {
                                        if (attackMode == 1) {
                                            leftMeter.setSequence(3);
                                            if (leftMeter.getCurrentFrame()
                                                    >= leftMeter.getSequenceLength() - 1) {
                                                attackMode = 0;
                                                selectAdjacentSlot(1);
                                            }
                                        } else {
                                            leftMeter.setSequence(2);
                                        }
                                        leftMeter.draw(g, panelX + 30, panelY + 20);
                                        leftMeter.nextFrame();

                                        if (attackMode == 2) {
                                            nextButton.setSequence(1);
                                            if (nextButton.getCurrentFrame()
                                                    >= nextButton.getSequenceLength() - 1) {
                                                attackMode = 0;
                                                selectAdjacentSlot(2);
                                            }
                                        } else {
                                            nextButton.setSequence(0);
                                        }
                                        nextButton.draw(g, panelX + 106, panelY + 20);
                                        nextButton.nextFrame();
                                    }

                                    g.drawImage(ingredientImages[hoveredSeat << 1],
                                            panelX + 70, panelY + 36,
                                            Graphics.TOP | Graphics.HCENTER);

                                    // Below status 3, the next price is machinePrices *
                                    // barSizes[cookerStatus - 1] / 100, e.g. 200 with 150 gives
                                    // 300.
                                    if (cookerStatus[hoveredSeat] < 3) {
                                        g.drawImage(effectImages[0],
                                                panelX + 50, panelY + 54,
                                                Graphics.TOP | Graphics.LEFT);
                                        drawNumber(g,
                                                panelX + 63, panelY + 58,
                                                machinePrices[hoveredSeat]
                                                * barSizes[cookerStatus[hoveredSeat] - 1]
                                                / 100,
                                                0);
                                    }
                                }

                                g.drawImage(tabFrameImages[4],
                                        panelX + 72, panelY + 68,
                                        Graphics.TOP | Graphics.HCENTER);

                                // Level picture is image seat * 9 + level * 2, with the following
                                // image drawn over it for levels below cookerStatus, e.g. seat 2,
                                // level 1 uses 20 and 21.
                                for (int level = 0; level < 3; level++) {
                                    g.drawImage(tabFrameImages[0],
                                            panelX + 13 + level * 46, panelY + 95,
                                            Graphics.TOP | Graphics.LEFT);
                                    g.drawImage(tabFrameImages[level + 1],
                                            panelX + 5 + level * 46, panelY + 87,
                                            Graphics.TOP | Graphics.LEFT);
                                    if (hoveredSeat >= 0) {
                                        g.drawImage(
                                                upgradeIcons[hoveredSeat * 9 + (level << 1)],
                                                panelX + 31 + level * 46, panelY + 113,
                                                Graphics.VCENTER | Graphics.HCENTER);
                                        if (level < cookerStatus[hoveredSeat])
                                            g.drawImage(
                                                    upgradeIcons[hoveredSeat * 9 + (level << 1) + 1],
                                                    panelX + 31 + level * 46, panelY + 113,
                                                    Graphics.VCENTER | Graphics.HCENTER);
                                    }
                                }

                                // Mode 5 is passed while inputModal is set.
                                if (inputModal) {
                                    setSoftKeys(false, 5, 1);
                                    break;
                                }
                                setSoftKeys(false, 0, 1);
                                break;

                            // Tab 3 is offset as a whole by formationY.
                            case 3:
                                g.setColor(16777215);
                                if (adjustImages == null) loadImageSet(4);
                                g.drawImage(adjustImages[4],
                                        panelX + 6, panelY + formationY - 5,
                                        Graphics.TOP | Graphics.LEFT);

                                // Four rows, 20 pixels apart, each show three guestStats markers,
                                // filled where the entry is positive.
                                for (int row = 0; row < 4; row++) {
                                    g.drawImage(numberImages[1][row + 1],
                                            panelX + 11, panelY + formationY + 5 + row * 25,
                                            Graphics.TOP | Graphics.LEFT);
                                    g.drawImage(numberImages[1][row + 1],
                                            panelX + 127, panelY + formationY + 5 + row * 25,
                                            Graphics.TOP | Graphics.LEFT);
                                    g.fillRect(panelX, panelY + formationY + 120 + row * 20,
                                            146, 13);
                                    g.drawImage(numberImages[1][row + 1],
                                            panelX + 5, panelY + formationY + 120 + row * 20,
                                            Graphics.TOP | Graphics.LEFT);
                                    g.drawImage(adjustImages[row],
                                            panelX + 20, panelY + formationY + 120 + row * 20,
                                            Graphics.TOP | Graphics.LEFT);

                                    for (int col = 0; col < 3; col++) {
                                        g.drawImage(adjustImages[5],
                                                panelX + 90 + col * 16,
                                                panelY + formationY + 120 + row * 20,
                                                Graphics.TOP | Graphics.HCENTER);
                                        if (guestStats[row][col] > 0) {
                                            g.drawImage(adjustImages[6],
                                                    panelX + 90 + col * 16,
                                                    panelY + formationY + 120 + row * 20,
                                                    Graphics.TOP | Graphics.HCENTER);
                                        }
                                    }
                                }

                                animTick++;
                                // Each slot draws a button at its buttonRects offset, filled where
                                // guestStats[slot / 3][slot % 3] is positive. The fill of
                                // formationPick's slot shows for four frames and hides for four.
                                for (int slot = 0; slot < slotCount; slot++) {
                                    g.drawImage(adjustImages[5],
                                            panelX + 6    + buttonRects[slot][0],
                                            panelY + formationY - 5 + buttonRects[slot][1],
                                            Graphics.BOTTOM | Graphics.HCENTER);
                                    if (guestStats[slot / 3][slot % 3] > 0
                                            && (formationPick != slot
                                            || animTick % 8 < 4)) {
                                        g.drawImage(adjustImages[6],
                                                panelX + 6    + buttonRects[slot][0],
                                                panelY + formationY - 5 + buttonRects[slot][1],
                                                Graphics.BOTTOM | Graphics.HCENTER);
                                    }
                                }

                                // The cursor shows when animTick % 8 is 4 or more, so it
                                // alternates with the picked slot's fill.
                                if (inputModal && (animTick + 4) % 8 < 4)
                                    g.drawImage(adjustImages[7],
                                            panelX + 6    + buttonRects[cursorSlot][0],
                                            panelY + formationY - 4 + buttonRects[cursorSlot][1],
                                            Graphics.BOTTOM | Graphics.HCENTER);

                                setSoftKeys(false, 0, 1);
                                break;

                            // Tab 4 draws up to three laneFrame icons 23 pixels apart, using the
                            // particle icon formula, above two buttons. The highlight moves 22
                            // pixels per buttonCursor step, and this tab makes no setSoftKeys call.
                            case 4:
                                g.setColor(16777215);
                                if (clearPromptImages == null) loadImageSet(5);

                                g.drawImage(backgroundImages[4],
                                        panelX + 70, panelY + 30,
                                        Graphics.TOP | Graphics.HCENTER);

                                for (int lane = 0; lane < 3; lane++) {
                                    if (laneFrame[lane] > 0) {
                                        g.drawImage(
                                                upgradeIcons[(laneFrame[lane] - 1) / 3 * 9
                                                        + (laneFrame[lane] - 1) % 3 + 6],
                                                panelX + 35 + 13 + lane * 23,
                                                panelY + 65 - 20,
                                                Graphics.BOTTOM | Graphics.HCENTER);
                                    }
                                }

                                g.drawImage(clearPromptImages[2],
                                        panelX + 70, panelY + 88,
                                        Graphics.TOP | Graphics.HCENTER);

                                if (inputModal)
                                    g.fillRect(panelX, panelY + 119 + 22 * buttonCursor,
                                            146, 13);

                                g.drawImage(clearPromptImages[0],
                                        panelX + 70, panelY + 119,
                                        Graphics.TOP | Graphics.HCENTER);
                                g.drawImage(clearPromptImages[1],
                                        panelX + 70, panelY + 119 + 22,
                                        Graphics.TOP | Graphics.HCENTER);
                                break;

                            // Up to four board rows are drawn from listScroll, 25 pixels apart.
                            // The highlight sits at row listCursor - listScroll.
                            case 5: // Sell list
                                g.setColor(16777215);
                                g.fillRect(panelX, panelY + 100, 146, 1);

                                if (inputModal)
                                    g.fillRect(panelX, panelY + 25 * (listCursor - listScroll),
                                            146, Resources.lineHeight);

                                for (int k = listScroll; k < listScroll + 4; k++) {
                                    // Rows past the end of board are skipped, so fewer than four
                                    // appear near the end.
                                    if (k < board.length) {
                                        // While the first count is below the second, a score line
                                        // compares them; otherwise the check image is drawn.
                                        if (board[k][1] < board[k][2]) {
                                            g.setColor(101, 48, 59);
                                            drawRatio(g, board[k][1], board[k][2],
                                                    panelX + 128,
                                                    panelY + 25 * (k - listScroll)
                                                            + Resources.lineHeight - 7);
                                        } else {
                                            g.setColor(143, 247, 42);
                                            g.drawImage(effectImages[9],
                                                    panelX + 128,
                                                    panelY + 25 * (k - listScroll)
                                                            + Resources.lineHeight,
                                                    Graphics.BOTTOM | Graphics.LEFT);
                                        }

                                        // Text is clipped to 112 pixels; the sell line is the
                                        // second count, the word, and machineNames[id - 1].
                                        g.setClip(panelX, 0, 112, 240);
                                        sellText = new StringBuffer()
                                                .append(".卖出")
                                                .append(board[k][2]).append("个")
                                                .append(machineNames[board[k][0] - 1])
                                                .toString();

                                        // Selected line too wide: scroll it back and forth
                                        if (inputModal && listCursor == k
                                                && Resources.font.stringWidth(sellText) > 112) {
                                            // A 150-pixel line scrolls left one pixel per frame
                                            // until 150 - flashTimer drops below 90, at flashTimer
                                            // 61, then returns to 0.
                                            g.drawString(sellText,
                                                    panelX + 7 - flashTimer,
                                                    panelY + 25 * (k - listScroll),
                                                    Graphics.TOP | Graphics.LEFT);
                                            if (glowPhase == 0) {
                                                flashTimer++;
                                                if (Resources.font.stringWidth(sellText) - flashTimer < 90)
                                                    glowPhase = 1;
                                            } else {
                                                flashTimer--;
                                                if (flashTimer <= 0) glowPhase = 0;
                                            }
                                        } else {
                                            g.drawString(sellText,
                                                    panelX + 7,
                                                    panelY + 25 * (k - listScroll),
                                                    Graphics.TOP | Graphics.LEFT);
                                        }

                                        // Restores the clip after each row.
                                        g.setClip(0, 0, 320, 240);
                                    }
                                }

                                // The selected row's icon is (id - 1) / 3 * 9 + ((id - 1) % 3) * 2
                                // + 1, e.g. id 5 gives 12. This reads board[listCursor], so board
                                // needs at least one row.
                                g.drawImage(
                                        upgradeIcons[
                                                (board[listCursor][0] - 1) / 3 * 9
                                                + ((board[listCursor][0] - 1) % 3 << 1) + 1],
                                        panelX + 87, 200,
                                        Graphics.BOTTOM | Graphics.RIGHT);
                                g.drawImage(effectImages[24],
                                        panelX + 88, 200,
                                        Graphics.BOTTOM | Graphics.LEFT);
                                drawNumber(g,
                                        panelX + 93, 193,
                                        board[listCursor][2], 0);
                                // Resets to white so drawing after the switch starts from a known
                                // color.
                                g.setColor(16777215);
                                break;

                            default:
                                break;
                        }
                    }

                    drawSoftKeys(g);

                } else if (phase == 7) {
                    // The end dialog hides the scene under a solid fill.
                    g.setColor(66, 51, 49);
                    g.fillRect(0, 0, 320, 240);

                    if (customerImages == null) loadDialogImages();

                    drawBox(g, 216, 96, 0, 0, 0);

                    if (boxOpened && boxClosing) {
                        boxOpened  = false;
                        boxClosing = false;

                        // 1 restarts from guideStep 0 and unpauses. Anything else marks the game
                        // finished, triggers achievement 17 and calls startOpeningBanner.
                        if (endChoice == 1) {
                            guideStep = 0;
                            resetGame();
                            endChoice = 0;
                            paused    = false;
                        } else {
                            finished = true;
                            dialogue.loadDialog(17);
                            startOpeningBanner();
                        }

                        // Sound 1 plays at once when music is on; otherwise it is left
                        // pending.
                        if (GameController.instance.musicOn) GameController.instance.audio.play(1);
                        else                             GameController.instance.audio.currentTrack = 1;

                        setState(0);

                    } else if (boxOpened) {
                        g.drawImage(customerImages[0], 160, 95,
                                Graphics.BOTTOM | Graphics.HCENTER);
                        g.drawImage(customerImages[1], 160, 105,
                                Graphics.TOP | Graphics.HCENTER);
                    }

                    drawSoftKeys(g);
                    // Returns here, so the shared HUD, dialogs and fade are not drawn in phase 7.
                    return;

                } else {
                    // Only phases 0 and 6 reach this branch, asking for the bar to rise on the
                    // next frame.
                    grillDrop = 1;
                }

                // ── HUD and shared overlays ───────────────────────
                drawFlag = (phase == 5 || phase == 6) ? 1 : 0;

                // drawScreen sees drawFlag already set for this phase.
                drawScreen(g);

                // Phase 6 cancels the request just made, so only phase 0 keeps the bottom bar
                // raised.
                if (phase == 6) {
                    grillDrop = 0;
                    drawResults(g);
                }

                drawChoicePopup(g);

                // A tracker status of 27 blacks out the screen before the tracker paints.
                if (finished) {
                    if (dialogue.dialogueId == 27) {
                        g.setColor(0);
                        g.fillRect(0, 0, 320, 240);
                    }
                    dialogue.paint(g);
                    busy = false;
                }

                // The fade is drawn last, over every other layer.
                if (dialogVisible) drawMessage(g);
                drawFade(g);
                break;

            // Phase 1 skips the scene entirely.
            case 1:
                drawLoadScreen(g);
                break;

            default:
                break;
        }
    }


    /*
     * Runs a cooking-and-serving scene: it moves items toward target points, claims order slots in the
     * shared playerStates rows, completes sales after a serve countdown, and draws each cooking station with
     * its sprite, item icons and countdown bar. Stations are indexed 0 to 8 through cookerStatus,
     * machineTimers, cookProgress, machineSpeeds and machinePrices, and loadMachineSprite(i) loads the
     * sprite that drawStation uses for index i. A claim made by findOrder records its row in
     * guestTimers, which finishSale later reads to reset that row's laneBusy. drawStation both draws
     * and advances cook timers while phase is 0, so cooking speed follows the render rate.
     */
    private int countdownFrame;
    private int moveEnabled;
    private int moveIndex;
    /**
     * Per-lane serve countdown; finishSale completes a sale on the call that takes it past 40, so 41
     * calls per sale.
     */
    private int[] serveTimers = new int[3];
    /**
     * Per-station sprites drawn by drawStationDigits, each playing the sequence chosen in digitIndex.
     */
    private AnimatedSprite[] digitSprites;
    private Image machineImage;
    private AnimatedSprite[] chuansongs;
    private AnimatedSprite buildEffectSprite;
    /**
     * Sales per group of three item ids: item id 1 to 3 counts in slot 0 and item id 25 to 27 in
     * slot 8.
     */
    private int[] cellFlags = new int[9];

    private void startOpeningBanner() {
        paused = true;
        countdownFrame = 0;
        moveEnabled = 0;
        bonus = 0;
        moveIndex = 0;
    }

    // Looks for a row whose slot holds the item; when claiming, marks the slot and records the row.
    private boolean findOrder(int itemId, boolean claim, int slot) {
        for (int row = 0; row < 3; ++row) {
            for (int col = 4; col < 6; ++col) {
                if (playerStates[row][3] > 23 && playerStates[row][col] == itemId && (col == 4 ? playerStates[row][5] <= 60 : playerStates[row][4] <= 60)) {
                    if (claim) {
                        // The +60 marks the slot as taken; finishSale later clears any column above
                        // 60 back to 0.
                        playerStates[row][col] += 60;
                        // finishSale reads this row back through cell[lane] when the sale finishes.
                        guestTimers[slot] = row;
                        return true;
                    }

                    return true;
                }
            }
        }

        return false;
    }

    // Moves an item one step toward the target, x first; returns true once it is there.
    private boolean moveToward(int index, int targetX, int targetY) {
        // Overshoot is clamped to the target, but the step that lands there still returns false.
        // With x at 10, target 14 and speed 3, the first call gives 13 and the second gives 16,
        // clamped to 14, both returning false; only a later call with x and y both on target
        // returns true.
        if (itemState[index][1] != targetX) {
            if (itemState[index][1] < targetX) {
                itemState[index][1] += moveSpeed;
                // Facing codes: 5 while moving right, 4 left, 1 down (y growing) and 3 up.
                itemState[index][0] = 5;
                if (itemState[index][1] > targetX) {
                    itemState[index][1] = targetX;
                }

                return false;
            } else {
                itemState[index][1] -= moveSpeed;
                itemState[index][0] = 4;
                if (itemState[index][1] < targetX) {
                    itemState[index][1] = targetX;
                }

                return false;
            }
        } else if (itemState[index][2] != targetY) {
            if (itemState[index][2] < targetY) {
                itemState[index][2] += moveSpeed;
                itemState[index][0] = 1;
                if (itemState[index][2] > targetY) {
                    itemState[index][2] = targetY;
                }

                return false;
            } else {
                itemState[index][2] -= moveSpeed;
                itemState[index][0] = 3;
                if (itemState[index][2] < targetY) {
                    itemState[index][2] = targetY;
                }

                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Called once per frame for a lane being served. Each call adds one to the lane's timer, and
     * nothing else happens until the timer passes 40. At that point the sale is booked: counts,
     * money, the trigger check, a popup, clearing of the claimed role slots and resetting of the
     * lane.
     */
    private void finishSale(int itemId, int lane) {
        serveTimers[lane]++;
        if (serveTimers[lane] > 40) {
            laneBusy[guestTimers[lane]] = 0;
            serveTimers[lane] = 0;
            // Item ids are 1-based in groups of three; for example item 7 gives (7 - 1) / 3 = 2.
            ++cellFlags[(itemId - 1) / 3];
            if (itemId == 1) {
                ++staffLevels[3];
            }

            // Payment grows with the id: item 4 pays 10 * 5 = 50.
            recordMoney(true, 10 * (itemId + 1));

            // The break keeps one sale from counting toward more than one map row or firing
            // checkTrigger twice.
            for (int i = 0; i < board.length; ++i) {
                if (board[i][0] == itemId) {
                    ++board[i][1];
                    checkTrigger(1);
                    break;
                }
            }

            // The popup x steps 65 pixels per lane, so lane 2 shows at 185.
            this.spawnFlyItem(55 + lane * 65, grid[lane][2] - 4, 1, 0);

            // Clear claimed slots, restarting the scan after each one
            for (int row = 0; row < 3; ++row) {
                for (int col = 4; col < 6; ++col) {
                    if (playerStates[row][col] > 60) {
                        playerStates[row][col] = 0;
                        // Setting row to -1 and breaking lets the outer ++row restart the scan at
                        // row 0, so the loop ends only once no column above 60 remains in any row.
                        row = -1;
                        break;
                    }
                }
            }

            laneActive[lane] = 0;
            itemTarget[lane] = lane + 1;
        }
    }

    /**
     * Indexes 0 to 2 are lanes, available while they have stock or pending gain; larger indexes
     * read queueCounts shifted down by 3.
     */
    private boolean hasStock(int index) {
        if (index < 3) {
            if (guestScores[index] > 0 || laneActive[index] > 0) {
                return true;
            }
        } else if (queueCounts[index - 3] > 0) {
            return true;
        }

        return false;
    }

    /**
     * Loads the sprite for station index 0 to 8; any other index loads nothing. drawStation uses a
     * station's sprite only while that station's cookerStatus is above 0, so this must run for that
     * index before then, or the field is still null when drawn.
     */
    private void loadMachineSprite(int index) {
        switch (index) {
            case 0:
                burgerMachine = new AnimatedSprite("/spx/hanbaoji.sprite", "/spx/hanbaoji.png");
                return;
            case 1:
                fryer = new AnimatedSprite("/spx/youzhaji.sprite", "/spx/youzhaji.png");
                return;
            case 2:
                oven = new AnimatedSprite("/spx/kaoxiang.sprite", "/spx/kaoxiang.png");
                return;
            case 3:
                friesMachine = new AnimatedSprite("/spx/shutiaoji.sprite", "/spx/shutiaoji.png");
                return;
            case 4:
                iceCreamMachine = new AnimatedSprite("/spx/bingjilinji.sprite", "/spx/bingjilinji.png");
                return;
            case 5:
                drinkMachine = new AnimatedSprite("/spx/yinliaoji.sprite", "/spx/yinliaoji.png");
                return;
            case 6:
                cakeMachine = new AnimatedSprite("/spx/dangaoji.sprite", "/spx/dangaoji.png");
                return;
            case 7:
                sandwichMachine = new AnimatedSprite("/spx/sanmingzhiji.sprite", "/spx/sanmingzhiji.png");
                return;
            case 8:
                saladStation = new AnimatedSprite("/spx/shalazhizuotai.sprite", "/spx/shalazhizuotai.png");
                break;
            default:
                break;
        }
    }

    /**
     * Draws the badgeFrames[0] base 4 pixels below the point, then the station's bom sprite, and
     * advances it one frame per call.
     */
    private void drawStationDigits(Graphics graphics, int index, int x, int y) {
        graphics.drawImage(badgeFrames[0], x, y + 4, 33);
        digitSprites[index].setSequence(digitIndex[index]);
        // Once a non-default sequence reaches its last frame it goes back to the station's own
        // index, so each such sequence plays only once.
        if (digitIndex[index] != index && digitSprites[index].getCurrentFrame() >= digitSprites[index].getSequenceLength() - 1) {
            digitIndex[index] = index;
        }

        digitSprites[index].draw(graphics, x, y);
        digitSprites[index].nextFrame();
    }

    /**
     * Station 0 draws the tray, 1 to 6 draw one station each using cookerStatus[station - 1] and
     * scroll[station], and -1 draws stations 6 to 8 along a fixed row at y 317. Anchor 33 is
     * Graphics.HCENTER | Graphics.BOTTOM, so each drawImage places the image by its bottom-centre
     * point. After drawing, the same call advances cook timers.
     */
    private void drawStation(Graphics graphics, int station) {
        int badge;
        switch (station) {
            case -1:
                // A stage above 0 draws the working sprite, the stage image, any pending-item icon
                // and its highlight; otherwise only a status icon is drawn.
                if (cookerStatus[6] > 0) {
                    cakeMachine.setSequence(machineSpeeds[6] > 0 ? 1 : 0);
                    cakeMachine.draw(graphics, originX + 36 + 25, originY + 317 - 23);
                    cakeMachine.nextFrame();
                    // badgeFrames from index 12 holds stage images, so stage 1 uses badgeFrames[12] and stage
                    // 3 uses badgeFrames[14].
                    graphics.drawImage(badgeFrames[12 + cookerStatus[6] - 1], originX + 36 + 7, originY + 317 - 3, 33);
                    graphics.drawImage(machineImage, originX + 33, originY + 317 - 18, 33);
                    badge = 0;
                    if (cookProgress[6] > 0) {
                        // Icon index from an item id: (id - 1) / 3 * 9 + (id - 1) % 3 + 6, so each
                        // group of three ids takes three icons starting at offset 6 of a block of
                        // nine. Id 1 gives 6 and id 5 gives 9 + 1 + 6 = 16.
                        graphics.drawImage(upgradeIcons[(cookProgress[6] - 1) / 3 * 9 + (cookProgress[6] - 1) % 3 + 6], originX + 33, originY + 317 - 23, 33);
                        // badge only records whether a pending icon was drawn, which decides
                        // whether the rf highlight appears above it.
                        badge += 8;
                    }

                    if (badge > 0) {
                        chuansongs[6].draw(graphics, originX + 33, originY + 317 - 23 - 16);
                        chuansongs[6].nextFrame();
                    }

                    // 60 is 6 + 9 * 6, the first icon of block 6, just as the stations above use 6
                    // + 9 * (station - 1); 69 and 78 below are the same for blocks 7 and 8.
                    graphics.drawImage(upgradeIcons[60], originX + 36 + 33, 316, 33);
                    this.drawStationDigits(graphics, 6, originX + 36 + 20, originY + 317 - 5);
                } else {
                    // A negative stage shows rfg[3] with no number; a stage of 0 shows rfg[15]
                    // with the station's arr value drawn above it.
                    graphics.drawImage(effectImages[cookerStatus[6] < 0 ? 3 : 15], originX + 62, originY + 304, 33);
                    if (cookerStatus[6] >= 0) {
                        this.drawNumber(graphics, originX + 62 - 7, originY + 304 - 16, machinePrices[6], 0);
                    }
                }

                if (cookerStatus[7] > 0) {
                    sandwichMachine.setSequence(machineSpeeds[7] > 0 ? 1 : 0);
                    sandwichMachine.draw(graphics, originX + 107 + 10, originY + 317 - 19);
                    sandwichMachine.nextFrame();
                    graphics.drawImage(badgeFrames[12 + cookerStatus[7] - 1], originX + 107 + 7, originY + 317 - 3, 33);
                    graphics.drawImage(machineImage, originX + 107 + 40, originY + 317 - 14, 33);
                    badge = 0;
                    if (cookProgress[7] > 0) {
                        graphics.drawImage(upgradeIcons[(cookProgress[7] - 1) / 3 * 9 + (cookProgress[7] - 1) % 3 + 6], originX + 107 + 40, originY + 317 - 19, 33);
                        badge += 8;
                    }

                    if (badge > 0) {
                        chuansongs[7].draw(graphics, originX + 107 + 40, originY + 317 - 19 - 16);
                        chuansongs[7].nextFrame();
                    }

                    graphics.drawImage(upgradeIcons[69], originX + 107 + 33, 316, 33);
                    this.drawStationDigits(graphics, 7, originX + 107 + 20, originY + 317 - 5);
                } else {
                    graphics.drawImage(effectImages[cookerStatus[7] < 0 ? 3 : 15], originX + 120, originY + 304, 33);
                    if (cookerStatus[7] >= 0) {
                        this.drawNumber(graphics, originX + 120 - 7, originY + 304 - 16, machinePrices[7], 0);
                    }
                }

                if (cookerStatus[8] > 0) {
                    saladStation.setSequence(machineSpeeds[8] > 0 ? 1 : 0);
                    saladStation.draw(graphics, originX + 165 + 25, originY + 317 - 20);
                    saladStation.nextFrame();
                    graphics.drawImage(badgeFrames[12 + cookerStatus[8] - 1], originX + 165 + 7, originY + 317 - 3, 33);
                    graphics.drawImage(machineImage, originX + 165 + 53, originY + 317 - 20, 33);
                    badge = 0;
                    if (cookProgress[8] > 0) {
                        graphics.drawImage(upgradeIcons[(cookProgress[8] - 1) / 3 * 9 + (cookProgress[8] - 1) % 3 + 6], originX + 165 + 53, originY + 317 - 25, 33);
                        badge += 8;
                    }

                    if (badge > 0) {
                        chuansongs[8].draw(graphics, originX + 165 + 53, originY + 317 - 25 - 16);
                        chuansongs[8].nextFrame();
                    }

                    graphics.drawImage(upgradeIcons[78], originX + 165 + 33, originY + 317 - 1, 33);
                    this.drawStationDigits(graphics, 8, originX + 165 + 20, originY + 317 - 5);
                } else {
                    graphics.drawImage(effectImages[cookerStatus[8] < 0 ? 3 : 15], originX + 178, originY + 304, 33);
                    if (cookerStatus[8] >= 0) {
                        this.drawNumber(graphics, originX + 178 - 7, originY + 304 - 16, machinePrices[8], 0);
                    }
                }
                break;
            case 0:
                for (int i = 0; i < 3; ++i) {
                    if (laneFrame[i] > 0) {
                        // Whenever stock[i] is between 1 and 14, rfg[6] is shown in place of the
                        // item icon.
                        if (guestScores[i] < 15 && guestScores[i] > 0) {
                            // Tray slot x is cx + 97 plus 23 per slot, so the three slots sit at
                            // cx + 97, cx + 120 and cx + 143.
                            graphics.drawImage(effectImages[6], originX + cardSlots[0][1] + 13 + i * 23, originY + cardSlots[0][2] - 20, 33);
                        } else {
                            graphics.drawImage(upgradeIcons[(laneFrame[i] - 1) / 3 * 9 + (laneFrame[i] - 1) % 3 + 6], originX + cardSlots[0][1] + 13 + i * 23, originY + cardSlots[0][2] - 20, 33);
                        }
                    }
                }
                break;
            case 1:
                badge = 0;
                if (cookerStatus[0] > 0) {
                    burgerMachine.setSequence(machineSpeeds[0] > 0 ? 1 : 0);
                    burgerMachine.draw(graphics, originX + cardSlots[1][1] + 20, originY + cardSlots[1][2] - 23);
                    burgerMachine.nextFrame();
                    graphics.drawImage(badgeFrames[12 + cookerStatus[0] - 1], originX + cardSlots[1][1] + 7, originY + cardSlots[1][2] - 3, 33);
                    graphics.drawImage(machineImage, originX + 15, originY + cardSlots[1][2] - 18, 33);
                    // For station 1, station - 1 is 0, so this reads the same entry as
                    // cookerStatus[0].
                    if (cookProgress[station - 1] > 0) {
                        graphics.drawImage(upgradeIcons[(cookProgress[station - 1] - 1) / 3 * 9 + (cookProgress[station - 1] - 1) % 3 + 6], originX + 14, originY + cardSlots[station][2] - 23, 33);
                        badge += 8;
                    }

                    if (badge > 0) {
                        chuansongs[station - 1].draw(graphics, originX + 14, originY + cardSlots[station][2] - 23 - 16);
                        chuansongs[station - 1].nextFrame();
                    }

                    graphics.drawImage(upgradeIcons[6 + 9 * (station - 1)], originX + cardSlots[station][1] + 33, originY + cardSlots[station][2] - 3, 33);
                    this.drawStationDigits(graphics, station - 1, originX + cardSlots[1][1] + 20, originY + cardSlots[1][2] - 7);
                } else {
                    graphics.drawImage(effectImages[cookerStatus[station - 1] < 0 ? 3 : 15], originX + cardSlots[1][1] + 20, originY + cardSlots[1][2] - 18, 33);
                    if (cookerStatus[station - 1] >= 0) {
                        this.drawNumber(graphics, originX + cardSlots[station][1] + 20 - 7, originY + cardSlots[station][2] - 18 - 16, machinePrices[station - 1], 0);
                    }
                }
                break;
            case 2:
                if (cookerStatus[1] > 0) {
                    fryer.setSequence(machineSpeeds[1] > 0 ? 1 : 0);
                    fryer.draw(graphics, originX + cardSlots[2][1] + 30, originY + cardSlots[2][2] - 23);
                    fryer.nextFrame();
                    graphics.drawImage(badgeFrames[12 + cookerStatus[1] - 1], originX + cardSlots[2][1] + 12, originY + cardSlots[2][2] - 3, 33);
                    graphics.drawImage(machineImage, originX + cardSlots[station][1] + 1, originY + cardSlots[2][2] - 18, 33);
                    badge = 0;
                    if (cookProgress[station - 1] > 0) {
                        graphics.drawImage(upgradeIcons[(cookProgress[station - 1] - 1) / 3 * 9 + (cookProgress[station - 1] - 1) % 3 + 6], originX + cardSlots[station][1] + 1, originY + cardSlots[station][2] - 23, 33);
                        badge += 8;
                    }

                    if (badge > 0) {
                        chuansongs[station - 1].draw(graphics, originX + cardSlots[station][1] + 1, originY + cardSlots[station][2] - 23 - 16);
                        chuansongs[station - 1].nextFrame();
                    }

                    graphics.drawImage(upgradeIcons[6 + 9 * (station - 1)], originX + cardSlots[station][1] + 38, originY + cardSlots[station][2] - 3, 33);
                    this.drawStationDigits(graphics, station - 1, originX + cardSlots[2][1] + 25, originY + cardSlots[2][2] - 7);
                } else {
                    graphics.drawImage(effectImages[cookerStatus[station - 1] < 0 ? 3 : 15], originX + cardSlots[2][1] + 25, originY + cardSlots[2][2] - 18, 33);
                    if (cookerStatus[station - 1] >= 0) {
                        this.drawNumber(graphics, originX + cardSlots[station][1] + 25 - 7, originY + cardSlots[station][2] - 18 - 16, machinePrices[station - 1], 0);
                    }
                }
                break;
            case 3:
                badge = 0;
                if (cookerStatus[2] > 0) {
                    oven.setSequence(machineSpeeds[2] > 0 ? 1 : 0);
                    oven.draw(graphics, originX + cardSlots[3][1] + 25, originY + cardSlots[3][2] - 23);
                    oven.nextFrame();
                    graphics.drawImage(badgeFrames[12 + cookerStatus[2] - 1], originX + cardSlots[3][1] + 7, originY + cardSlots[3][2] - 3, 33);
                    graphics.drawImage(machineImage, originX + cardSlots[station][1] + 55, originY + cardSlots[station][2] - 18, 33);
                    if (cookProgress[station - 1] > 0) {
                        graphics.drawImage(upgradeIcons[(cookProgress[station - 1] - 1) / 3 * 9 + (cookProgress[station - 1] - 1) % 3 + 6], originX + cardSlots[station][1] + 55, originY + cardSlots[station][2] - 23, 33);
                        badge += 8;
                    }

                    if (badge > 0) {
                        chuansongs[station - 1].draw(graphics, originX + cardSlots[station][1] + 55, originY + cardSlots[station][2] - 23 - 16);
                        chuansongs[station - 1].nextFrame();
                    }

                    graphics.drawImage(upgradeIcons[6 + 9 * (station - 1)], originX + cardSlots[station][1] + 33, originY + cardSlots[station][2] - 3, 33);
                    this.drawStationDigits(graphics, station - 1, originX + cardSlots[3][1] + 20, originY + cardSlots[3][2] - 7);
                } else {
                    graphics.drawImage(effectImages[cookerStatus[station - 1] < 0 ? 3 : 15], originX + cardSlots[3][1] + 20, originY + cardSlots[3][2] - 18, 33);
                    if (cookerStatus[station - 1] >= 0) {
                        this.drawNumber(graphics, originX + cardSlots[station][1] + 20 - 7, originY + cardSlots[station][2] - 18 - 16, machinePrices[station - 1], 0);
                    }
                }
                break;
            case 4:
                // Stations 4, 5 and 6 are drawn with friesMachine, iceCreamMachine and drinkMachine,
                // matching the indexes that loadMachineSprite gives those sprites.
                if (cookerStatus[3] > 0) {
                    friesMachine.setSequence(machineSpeeds[station - 1] > 0 ? 1 : 0);
                    friesMachine.draw(graphics, originX + cardSlots[station][1] + 25, originY + cardSlots[station][2] - 23);
                    friesMachine.nextFrame();
                    graphics.drawImage(badgeFrames[12 + cookerStatus[station - 1] - 1], originX + cardSlots[station][1] + 7, originY + cardSlots[station][2] - 3, 33);
                    graphics.drawImage(machineImage, originX + 15, originY + cardSlots[station][2] - 18, 33);
                    badge = 0;
                    if (cookProgress[station - 1] > 0) {
                        graphics.drawImage(upgradeIcons[(cookProgress[station - 1] - 1) / 3 * 9 + (cookProgress[station - 1] - 1) % 3 + 6], originX + 14, originY + cardSlots[station][2] - 23, 33);
                        badge += 8;
                    }

                    if (badge > 0) {
                        chuansongs[station - 1].draw(graphics, originX + 14, originY + cardSlots[station][2] - 23 - 16);
                        chuansongs[station - 1].nextFrame();
                    }

                    graphics.drawImage(upgradeIcons[6 + 9 * (station - 1)], originX + cardSlots[station][1] + 33, originY + cardSlots[station][2] - 3, 33);
                    this.drawStationDigits(graphics, station - 1, originX + cardSlots[station][1] + 20, originY + cardSlots[station][2] - 7);
                } else {
                    graphics.drawImage(effectImages[cookerStatus[station - 1] < 0 ? 3 : 15], originX + cardSlots[station][1] + 20, originY + cardSlots[station][2] - 18, 33);
                    if (cookerStatus[station - 1] >= 0) {
                        this.drawNumber(graphics, originX + cardSlots[station][1] + 20 - 7, originY + cardSlots[station][2] - 18 - 16, machinePrices[station - 1], 0);
                    }
                }
                break;
            case 5:
                if (cookerStatus[4] > 0) {
                    iceCreamMachine.setSequence(machineSpeeds[station - 1] > 0 ? 1 : 0);
                    iceCreamMachine.draw(graphics, originX + cardSlots[station][1] + 30, originY + cardSlots[station][2] - 23);
                    iceCreamMachine.nextFrame();
                    graphics.drawImage(badgeFrames[12 + cookerStatus[station - 1] - 1], originX + cardSlots[station][1] + 12, originY + cardSlots[station][2] - 3, 33);
                    graphics.drawImage(machineImage, originX + cardSlots[station][1] + 3, originY + cardSlots[station][2] - 18, 33);
                    badge = 0;
                    if (cookProgress[station - 1] > 0) {
                        graphics.drawImage(upgradeIcons[(cookProgress[station - 1] - 1) / 3 * 9 + (cookProgress[station - 1] - 1) % 3 + 6], originX + cardSlots[station][1] + 3, originY + cardSlots[station][2] - 23, 33);
                        badge += 8;
                    }

                    if (badge > 0) {
                        chuansongs[station - 1].draw(graphics, originX + cardSlots[station][1] + 3, originY + cardSlots[station][2] - 23 - 16);
                        chuansongs[station - 1].nextFrame();
                    }

                    graphics.drawImage(upgradeIcons[6 + 9 * (station - 1)], originX + cardSlots[station][1] + 38, originY + cardSlots[station][2] - 3, 33);
                    this.drawStationDigits(graphics, station - 1, originX + cardSlots[station][1] + 25, originY + cardSlots[station][2] - 7);
                } else {
                    graphics.drawImage(effectImages[cookerStatus[station - 1] < 0 ? 3 : 15], originX + cardSlots[5][1] + 25, originY + cardSlots[5][2] - 18, 33);
                    if (cookerStatus[station - 1] >= 0) {
                        this.drawNumber(graphics, originX + cardSlots[station][1] + 25 - 7, originY + cardSlots[station][2] - 18 - 16, machinePrices[station - 1], 0);
                    }
                }
                break;
            case 6:
                if (cookerStatus[5] > 0) {
                    drinkMachine.setSequence(machineSpeeds[station - 1] > 0 ? 1 : 0);
                    drinkMachine.draw(graphics, originX + cardSlots[station][1] + 25, originY + cardSlots[station][2] - 23);
                    drinkMachine.nextFrame();
                    graphics.drawImage(badgeFrames[12 + cookerStatus[station - 1] - 1], originX + cardSlots[station][1] + 7, originY + cardSlots[station][2] - 3, 33);
                    graphics.drawImage(machineImage, originX + cardSlots[station][1] + 55, originY + cardSlots[station][2] - 18, 33);
                    badge = 0;
                    if (cookProgress[station - 1] > 0) {
                        graphics.drawImage(upgradeIcons[(cookProgress[station - 1] - 1) / 3 * 9 + (cookProgress[station - 1] - 1) % 3 + 6], originX + cardSlots[station][1] + 55, originY + cardSlots[station][2] - 23, 33);
                        badge += 8;
                    }

                    if (badge > 0) {
                        chuansongs[station - 1].draw(graphics, originX + cardSlots[station][1] + 55, originY + cardSlots[station][2] - 23 - 16);
                        chuansongs[station - 1].nextFrame();
                    }

                    graphics.drawImage(upgradeIcons[6 + 9 * (station - 1)], originX + cardSlots[station][1] + 33, originY + cardSlots[station][2] - 3, 33);
                    this.drawStationDigits(graphics, station - 1, originX + cardSlots[station][1] + 20, originY + cardSlots[station][2] - 7);
                } else {
                    graphics.drawImage(effectImages[cookerStatus[station - 1] < 0 ? 3 : 15], originX + cardSlots[6][1] + 21, originY + cardSlots[6][2] - 18, 33);
                    if (cookerStatus[station - 1] >= 0) {
                        this.drawNumber(graphics, originX + cardSlots[station][1] + 21 - 7, originY + cardSlots[station][2] - 18 - 16, machinePrices[station - 1], 0);
                    }
                }
                break;
            default:
                break;
        }

        // Cooking progress bars; timers only tick while state is 0
        if (station > 0 || station == -1) {
            if (station > 0) {
                if (machineTimers[station - 1] > 0) {
                    graphics.drawImage(effectImages[4], originX + cardSlots[station][1] + 24, originY + cardSlots[station][2] - 24, 33);
                    graphics.setColor(108, 255, 0);
                    // Bar width is machineTimers * 34 / 150 with integer division: 150 fills 34
                    // pixels, 75 gives 17 and 4 gives 0. The bar starts 17 pixels left of the
                    // icon, so a full bar is centred on it.
                    graphics.fillRect(originX + cardSlots[station][1] + 24 - 17, originY + cardSlots[station][2] - 24 - 8, machineTimers[station - 1] * 34 / 150, 4);
                    if (phase == 0) {
                        --machineTimers[station - 1];
                        // In this branch the buildEffectSprite overlay for the last 11 ticks is drawn only while
                        // state is 0, unlike the station -1 branch, which draws it regardless.
                        if (machineTimers[station - 1] < 12) {
                            buildEffectSprite.draw(graphics, originX + cardSlots[station][1] + 20, originY + cardSlots[station][2] - 23);
                        }

                        if (machineTimers[station - 1] <= 0) {
                            machineTimers[station - 1] = 0;
                            // Runs only on the first completion, when the stage goes from 0 to 1.
                            if (cookerStatus[station - 1] == 0) {
                                loadUpgradeIcons(station - 1);
                            }

                            cookerStatus[station - 1]++;
                            // The value is 3 * index + new stage; for example station 2 reaching
                            // stage 1 gives 4, and (4 - 1) / 3 = 1 points back to that station's
                            // group of three.
                            this.addDigitString(3 * (station - 1) + cookerStatus[station - 1]);
                        }
                    }
                }
            } else {
                for (int i = 0; i < 3; ++i) {
                    if (machineTimers[i + 6] > 0) {
                        // Bottom-row bar x is cx + 62 plus 58 per station, giving cx + 62, cx +
                        // 120 and cx + 178, the same points as the idle icons for stations 6 to 8.
                        graphics.drawImage(effectImages[4], originX + 62 + i * 58, originY + 317 - 24, 33);
                        graphics.setColor(108, 255, 0);
                        graphics.fillRect(originX + 62 + i * 58 - 17, originY + 317 - 24 - 8, machineTimers[i + 6] * 34 / 150, 4);
                        if (machineTimers[i + 6] < 12) {
                            buildEffectSprite.draw(graphics, originX + 62 + i * 58, originY + 317 - 23);
                        }

                        if (phase == 0) {
                            --machineTimers[i + 6];
                            if (machineTimers[i + 6] <= 0) {
                                machineTimers[i + 6] = 0;
                                if (cookerStatus[i + 6] == 0) {
                                    loadUpgradeIcons(i + 6);
                                }

                                cookerStatus[i + 6]++;
                                this.addDigitString(3 * (i + 6) + cookerStatus[i + 6]);
                            }
                        }
                    }
                }

                // buildEffectSprite is stepped only here, so its animation advances only on calls with station
                // -1, even though the other branch also draws it.
                buildEffectSprite.nextFrame();
            }
        }

    }



    /*
     * Runs a management screen. drawScreen paints a sliding top bar with money, counts and clocks, a
     * progress bar that places a unit when it fills, a scrolling board list, rising income numbers, a
     * hint arrow and the opening stage banner, and it advances each of their counters by one step per
     * call. handlePanelKey sends each key code either to tab selection, chosen by queueLength, or to the
     * open tab's actions: hiring, buying, upgrading, arranging slots, clearing and list browsing. The
     * two share fields: a hire sets cursorPos to 1, drawScreen counts it to 240 and then calls
     * placeUnit, and slot moves go through moveUnit. Image arrays are filled by the load methods and
     * must be loaded before the code that indexes them draws.
     */
    /**
     * Holds the mode whose scene images were last loaded; loadSceneImages reloads only when mode
     * differs from it.
     */
    private int gameScenes = -1;
    private Image countdownImages[];
    /**
     * Used as the y offset of the whole top bar: 0 is fully shown and -60 fully hidden, stepped by
     * 6 per frame according to drawFlag.
     */
    private int cashTotal;
    /**
     * Chooses effectImages[7] or [8] for the energy marker; it stays 0 until a threshold is
     * crossed.
     */
    private int arrowType;
    /**
     * How far the marker has dropped, 0 to 30 in steps of 3.
     */
    private int arrowOffset;
    /**
     * 0 lets the marker drop; 1 pulls it back toward 0.
     */
    private int arrowRetracting;
    /**
     * Vertical shift of the board list, from 0 toward -30 to reveal its second row.
     */
    private int listScrollY;
    private int fryTimer; // 面板物品切换计时
    /**
     * Board list scroll direction: 0 moves up, 1 moves back down.
     */
    private int bakeTimer;
    /**
     * 0 while choosing the unit to move, 1 once formationPick holds it and the next confirm
     * chooses the destination.
     */
    private int dragging;
    private int energyMax;
    private int energyMid;
    /**
     * Values 0 to 4 and 6 place the arrow; any other value draws nothing, but the animation still
     * advances.
     */
    private int arrowIndex; // 箭头指引

    /**
     * Puts one new unit into the first free slot, row by row. Row 0 slots always qualify; a lower
     * slot qualifies only when the slot above it (index minus 3) has cookerStatus above 0. With
     * row 0 full and cookerStatus[1] = 2, slot 4 is taken at (120, 209). If no slot qualifies,
     * nothing changes and gridRows is not increased.
     */
    private void placeUnit() { // 招募
        for (int i = 0; i < 4; i++) {
            int using = 0;
            for (int j = 0; j < 3; j++) {
                if (guestStats[i][j] != 0) {continue;}
                if (i < 1 || cookerStatus[i * 3 + j - 3] > using) {
                    guestStats[i][j] = 1;
                    itemState[i * 3 + j][0] = 0;
                    itemState[i * 3 + j][1] = slotPositions[i * 3 + j][0];
                    itemState[i * 3 + j][2] = slotPositions[i * 3 + j][1];
                    // Setting i to 4 also ends the outer loop, so each call places at most one
                    // unit.
                    i = 4;
                    // gridRows counts placed units; handlePanelKey compares it with gridCols to refuse
                    // hiring when full and uses it to index customerPayments.
                    gridRows += 1;
                    break;
                }
            }
        }
    }
   /**
    * Paints the top bar and its overlays and advances every animation counter by one step, so it
    * must run once per frame; the slide offset cashTotal shifts all top-bar items.
    */
   private void drawScreen(Graphics g) {
        // 从上滑入效果
        g.drawImage(panelImages[0], 0, cashTotal, 20);
        drawNumber(g, 13, cashTotal + 5, funds, 0);
        drawNumber(g, 21, cashTotal + 26, gridRows, 0);
        drawTime(g, 62, cashTotal + 1, currentEnergy);
        // Below energyMax, the energyMax clock and marker 1 show; below energyMid, the second pair
        // shows; at or above it, the marker retracts. The marker type only changes while the
        // offset is 0, so marker 1 retracts fully before marker 2 drops.
        if (currentEnergy < energyMax) {// Min
            drawTime(g, 62, cashTotal + 16, energyMax);
            if (arrowOffset == 0) {
                arrowType = 1;
                arrowRetracting = 0;
            }
        } else if (currentEnergy < energyMid) {// Mid
            drawTime(g, 62, cashTotal + 16, energyMid);
            if (arrowOffset == 0) {
                arrowType = 2;
                arrowRetracting = 0;
            } else if (arrowType == 1) {
                arrowRetracting = 1;
            }
        } else {
            arrowRetracting = 1;
        }
        if (arrowType > 0 || arrowOffset > 0) {
            // In MIDP Graphics, anchor 33 is HCENTER|BOTTOM, so the marker's bottom edge sits at
            // the offset.
            g.drawImage(effectImages[6 + arrowType], 46, cashTotal + arrowOffset, 33);
            if (arrowRetracting == 0) {
                // In 3-pixel steps a full drop or retract takes 10 frames.
                if (arrowOffset < 30) {arrowOffset += 3;}
            } else if (arrowOffset > 0) {
                arrowOffset -= 3;
            }
        }
        // A positive cursorPos means a hire is running; handlePanelKey starts it at 1.
        if (cursorPos > 0) {
            g.drawImage(effectImages[5], 1, cashTotal + 37, 20);
            g.setColor(108, 255, 0);
            // Width scales 0..240 to 0..38 pixels; cursorPos 120 gives 19.
            g.fillRect(14, cashTotal + 50, cursorPos * 38 / 240, 3);
            if (phase == 0) {cursorPos++;}
            if (cursorPos >= 240) {
                cursorPos = 0;
                // At 240 the hire completes: the counter resets so a new hire is allowed, and
                // placeUnit seats the unit.
                placeUnit();
                staffLevels[6]++;
            }
        }
        int sr = board.length;
        // The clip limits the list to the 30-pixel strip right of x 100, so one row of three shows
        // at a time and scrolling reveals the next.
        g.setClip(100, 0, 220, 30);
        for (int i = 0; i < sr; i++) {
            // Entry n uses icon type (n - 1) / 3 and frame ((n - 1) % 3) * 2 + 1 within
            // upgradeIcons's blocks of 9. For n = 5 that is 9 + 2 + 1 = 12, type 1 frame 3, which
            // loadUpgradeIcons(1) must have loaded.
            g.drawImage(upgradeIcons[
                    (board[i][0] - 1) / 3 * 9 + ((board[i][0] - 1) % 3 << 1) + 1],
                    102 + i % 3 * 65, cashTotal + 1 + 30 * (i / 3) + listScrollY, 20);
            if (board[i][1] >= board[i][2]) {
                g.drawImage(effectImages[9], 112 + i % 3 * 65, cashTotal + 10 + 30 * (i / 3) + listScrollY, 20);
            } else {
                drawRatio(g, board[i][1], board[i][2], 135 + i % 3 * 65, cashTotal + 20 + 30 * (i / 3) + listScrollY);
            }
        }
        // Waits 60 frames, scrolls up 3 pixels per frame to -30, waits 60 frames again, scrolls
        // back, and repeats.
        if (sr > 3) {// 多于3项时滚屏
            fryTimer++;
            if (fryTimer > 60) {
                if (bakeTimer == 0) {
                    if (listScrollY > -30) {
                        listScrollY -= 3;
                    } else {
                        fryTimer = 0;
                        bakeTimer = 1;// 到底向上
                    }
                } else {
                    if (listScrollY < 0) {
                        listScrollY += 3;
                    } else {
                        fryTimer = 0;// 间隔再次滚动
                        bakeTimer = 0;
                    }
                }
            }
        }
        // 浮动收入数字
        g.setClip(0, 0, 320, 240);
        // Each entry holds [0] an amount and [1] how far it has risen. It climbs one pixel per
        // frame for 32 frames, then the amount is added to sessionCount and the entry is freed by
        // zeroing [0].
        for (int i = 0; i < this.incomeLog.length; i++) {
            if (this.incomeLog[i][0] > 0) {
                drawNumber(g, 15, 41 - this.incomeLog[i][1], -10, 0);
                drawNumber(g, 20, 40 - this.incomeLog[i][1], this.incomeLog[i][0], 0);
                if (this.incomeLog[i][1] < 32) {
                    incomeLog[i][1] += 1;
                } else {
                    sessionCount += this.incomeLog[i][0];
                    incomeLog[i][0] = 0;
                }
            }
        }
        //浮动箭头
        if (hintPending) {
            // The sprite is created on first use and then kept.
            if (arrowSprite == null) {
                arrowSprite = new AnimatedSprite("/spx/jiantou.sprite", 
                        "/spx/jiantou.png");
            }
            switch (arrowIndex) {// 箭头位置
                case 0:
                    arrowSprite.setSequence(2);
                    arrowSprite.draw(g, 30, 7);
                    break;
                case 1:
                    arrowSprite.setSequence(2);
                    arrowSprite.draw(g, 33, 27);
                    break;
                case 2:
                    arrowSprite.setSequence(4);
                    arrowSprite.draw(g, 55, 146);
                    break;
                case 3:
                    arrowSprite.setSequence(0);
                    arrowSprite.draw(g, 43, 207);
                    break;
                case 4:
                    arrowSprite.setSequence(0);
                    arrowSprite.draw(g, 16, 218);
                    break;
                case 6:
                    arrowSprite.setSequence(4);
                    arrowSprite.draw(g, 78, 43);
                    break;
                default:
                    break;
            }
            // Advanced even when arrowIndex selects no position.
            arrowSprite.nextFrame();
        }
        if (paused) { // 开场横幅
            if (!finished) {
                // Banner images are loaded on first need and released when the banner ends; a
                // failed load leaves the later entries null.
                if (countdownImages == null) {
                    try {
                        countdownImages = new Image[3];
                        for (int i = 0; i < 3; i++) {
                            countdownImages[i] = Image.createImage("/wenzi/ks" + i + ".png");
                        }
                    } catch (Exception e) {
                    }
                }
                g.setColor(101, 48, 59);
                // A band bonus * 2 high, centred on y 120; bonus grows 2 per frame to 10, so the
                // band opens in 5 frames.
                g.fillRect(0, 120 - bonus, 320, bonus * 2);
                if (moveIndex == 0) {
                    bonus += 2;
                    if (bonus >= 10) {
                        bonus = 10;
                        if (countdownFrame == 0) { // 显示关卡编号
                            // Anchor 3 is HCENTER|VCENTER, centring the image on the point.
                            g.drawImage(countdownImages[countdownFrame], 145, 120, 3);
                            drawNumberRight(g, 170, 120, chapter + 1, 0);
                            drawNumber(g, 170, 123, -11, 0);
                            drawNumber(g, 175, 120, level + 1, 0);
                        } else {
                            g.drawImage(countdownImages[countdownFrame], 160, 120, 3);
                        }
                        moveEnabled++;
                        // Each image stays for 21 frames, since moveEnabled must exceed 20 before
                        // the next one.
                        if (moveEnabled > 20) { // interval
                            moveEnabled = 0;
                            if (countdownFrame < 2) { // 连续图片
                                countdownFrame++;
                            } else {
                                // After the third image the band switches to closing.
                                moveIndex = 1;
                            }
                        }
                    }
                } else { // 反向
                    bonus -= 2;
                    // Closing steps 10, 8, and so on down to -2, so the banner ends on the frame
                    // bonus goes negative.
                    if (bonus < 0) {
                        paused = false;
                        countdownImages = null;
                        // Only the first stage and level hand over to the tutorial here, and
                        // finished then stops the banner branch from running again.
                        if (chapter == 0 && level == 0) {
                            finished = true;
                            tutorialStep = 1;
                            dialogue.loadDialog(34);
                        }
                    }
                }
            }
        }
        // In steps of 6, the bar slides fully in from -60 within 10 frames.
        if (drawFlag == 0) {
            if (cashTotal < 0) {
                cashTotal += 6;
            }
        } else if (cashTotal > -60) {
            cashTotal -= 6;
        }
    }
   /**
    * Fills foodImages with five images; a failure stops the loop, leaves the remaining entries
    * null and only prints an error.
    */
   private void loadPopImages() {
       try {
           foodImages = new Image[5];
           for (int i = 0; i < 5; i++) {
               foodImages[i] = Image.createImage("/wenzi/kuaijie" + i + ".png");
           }
       } catch (Exception e) {
           System.out.println("Load PopImage ERR!");
       }
   }
   /**
    * Loads the two customerImages; any failure is ignored.
    */
   private void loadDialogImages() {
       try {
           customerImages = new Image[2];
           customerImages[0] = Image.createImage("/wenzi/dh1.png");
           customerImages[1] = Image.createImage("/wenzi/dh2.png");
       } catch (Exception e) {}
   }
   /**
    * Loads one image group per call, chosen by group from 0 to 5; other values load nothing. Each
    * call replaces that group's array, and after an exception the array's remaining entries stay
    * null.
    */
   private void loadImageSet(int group) {
        try {
            if (group == 0) {
                dishImages = new Image[20];
                for (int i = 0; i < 7; i++) {
                    dishImages[i] = Image.createImage("/menu/yk" + i + ".png");
                }
                for (int i = 0; i < slotCount; i++) {
                    // Indices from 7 hold slotCount numbered images, whose file numbers start at
                    // 1.
                    dishImages[i + 7] = Image.createImage("/wenzi/ykz" + (i+1) + ".png");
                }
                dishImages[19] = Image.createImage("/menu/tx1.png");
            } else if (group == 1) {
                ingredientImages = new Image[20];
                for (int i = 0; i < 9; i++) {
                    // The two series are interleaved: image i lands at 2i and 2i + 1, so i = 3
                    // fills 6 and 7.
                    ingredientImages[i << 1] = Image.createImage("/jqwenzi/l" + i +".png");
                    ingredientImages[(i << 1) + 1] = Image.createImage("/jqwenzi/a" + i + ".png");
                }
                ingredientImages[18] = Image.createImage("/jqwenzi/wkf.png");
                ingredientImages[19] = Image.createImage("/jqwenzi/ygm.png");
            } else if (group == 2) {
                bubbleImages = new Image[6];
                bubbleImages[0] = Image.createImage("/wenzi/zp1.png");
                bubbleImages[1] = Image.createImage("/wenzi/zp2.png");
                for (int i = 1; i < 5; i++) {
                    // File numbers 1 to 4 go to indices 2 to 5.
                    bubbleImages[i + 1] = Image.createImage("/menu/chushi" + i +".png");
                }
            } else if (group == 3) {
                tabFrameImages = new Image[5];
                for (int i = 0; i < 4; i++) {
                    tabFrameImages[i] = Image.createImage("/menu/dikuang" + (i + 1) + ".png");
                }
                tabFrameImages[4] = Image.createImage("/wenzi/kepengren.png");
            } else if (group == 4) {
                adjustImages = new Image[8];
                for (int i = 0; i < 4; i++) {
                    adjustImages[i] = Image.createImage("/wenzi/tz" + (i+1) + ".png");
                }
                adjustImages[4] = Image.createImage("/menu/tiaozheng1.png");
                adjustImages[5] = Image.createImage("/menu/tiaozheng2.png");
                adjustImages[6] = Image.createImage("/menu/tiaozheng3.png");
                adjustImages[7] = Image.createImage("/menu/xuanze.png"); // cursor
            } else if (group == 5) {
                clearPromptImages = new Image[3];
                clearPromptImages[0] = Image.createImage("/wenzi/shi.png");
                clearPromptImages[1] = Image.createImage("/wenzi/fou.png");
                clearPromptImages[2] = Image.createImage("/wenzi/shifouqingli.png");
            }
        } catch (Exception e) {
            System.out.println("Load GuanliImage ERR!");
        }
    }
    /**
     * Handles one key code. When inputModal is false, keys move among tabs 0 to 5 of the open
     * panel, confirm opens the selected tab and -7 closes the panel. When it is true, queueLength
     * picks the open tab's handler, and -7 leaves any tab through resetTabCursors. Codes 50, 52, 53,
     * 54 and 56 are the MIDP codes for the keys 2, 4, 5, 6 and 8, each paired with a negative code
     * for the same move.
     */
    private void handlePanelKey(int gameAction) {
        if (inputModal) {
            switch (queueLength) {
                case 1:
                    switch (gameAction) {
                        case -6:
                        case -5:
                        case 53:
                            // A hire is refused when every unit place is used, when a hire is
                            // still running, or when funds fall below the price at the current
                            // unit count; with gridRows 2 the cost is customerPayments[2]. On
                            // success, cursorPos = 1 starts the bar that drawScreen fills before
                            // calling placeUnit.
                            if (gridRows < gridCols) {
                                if (cursorPos > 0) {
                                    showMessage(14);
                                } else if (funds < this.customerPayments[gridRows]) {
                                    showMessage(1);
                                } else {
                                    recordMoney(false, this.customerPayments[gridRows]);
                                    cursorPos = 1;
                                    showMessage(15);
                                }
                            } else {
                                showMessage(2);
                            }
                            break;
                        case -7:
                            inputModal = false;
                            resetTabCursors();
                            break;
                        default:
                            break;
                    }
                    break;
                case 0:
                    switch (gameAction) {
                        case -2:
                        case 56:
                            // Down and up wrap over the nine machines, 0 to 8.
                            cursorFrame = cursorFrame < 8 ? cursorFrame + 1 : 0;
                            resetDescription();
                            break;
                        case -1:
                        case 50:
                            cursorFrame = cursorFrame > 0 ? cursorFrame - 1 : 8;
                            resetDescription();
                            break;
                        case -6:
                        case -5:
                        case 53:
                            // Buying machine cursorFrame: status -1 refuses with message 4, and a
                            // positive status or a running timer refuses with message 5. A
                            // purchase sets a 149 timer and registers cursorFrame * 3 + 1, which
                            // is 7 for machine 2.
                            if (funds < machinePrices[cursorFrame]) {
                                showMessage(1);
                            } else if (cookerStatus[cursorFrame] == -1) {
                                showMessage(4);
                            } else if (cookerStatus[cursorFrame] > 0 || machineTimers[cursorFrame] > 0) {
                                showMessage(5);
                            } else {
                                recordMoney(false, machinePrices[cursorFrame]);
                                machineTimers[cursorFrame] = 149;
                                loadMachineSprite(cursorFrame);
                                addDigitString(cursorFrame * 3 + 1);
                            }
                            break;
                        case -7:
                            inputModal = false;
                            resetTabCursors();
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (gameAction) {
                        case -7:
                            inputModal = false;
                            resetTabCursors();
                            break;
                        case -3:
                        case 52:
                            attackMode = 1;
                            break;
                        case -4:
                        case 54:
                            attackMode = 2;
                            break;
                        case -6:
                        case -5:
                        case 53:
                            if (hoveredSeat >= 0) { // 检查是否可升级
                                // 可升级次数
                                if (cookerStatus[hoveredSeat] < machineLevels[hoveredSeat]) {
                                    // The cost is the base price scaled by a percentage from
                                    // barSizes at the current level: a price of 200 with a value
                                    // of 150 costs 300. The same formula checks the funds and
                                    // charges them.
                                    if (funds < machinePrices[hoveredSeat] * barSizes[cookerStatus[hoveredSeat] - 1]/100) {
                                        showMessage(1);
                                    } else if (machineTimers[hoveredSeat] > 0) {
                                        showMessage(25);
                                    } else {
                                        recordMoney(false, machinePrices[hoveredSeat] * barSizes[cookerStatus[hoveredSeat] - 1] / 100);
                                        machineTimers[hoveredSeat] = 149;
                                        showMessage(29);
                                    }
                                } else {
                                    showMessage(17);
                                }
                            } else {
                                showMessage(16);
                            }
                            break;
                        case -2:
                        case 56:
                        case -1:
                        case 50:
                        default:
                            break;
                    }
                    break;
                case 3:// 阵型
                    switch (gameAction) {
                        case -7:
                            // During tutorial step 3 the tab can't be left until slot row 1 column
                            // 0 holds a unit.
                            if (tutorialStep == 3) {
                                if (guestStats[1][0] == 0) {
                                    showMessage(32);
                                } else {
                                    tutorialStep = 0;
                                    inputModal = false;
                                    resetTabCursors();
                                }
                            } else {
                                inputModal = false;
                                resetTabCursors();
                            }
                            break;
                        case -4:
                        case 54:
                            // Left and right walk all 12 slots with wraparound; up and down move a
                            // whole row of 3 without wrapping.
                            cursorSlot = cursorSlot < 11 ? cursorSlot + 1 : 0;
                            break;
                        case -3:
                        case 52:
                            cursorSlot = cursorSlot > 0 ? cursorSlot - 1 : 11;
                            break;
                        case -2:
                        case 56:
                            if (cursorSlot < 9) {
                                cursorSlot += 3;
                            }
                            break;
                        case -1:
                        case 50:
                            if (cursorSlot > 2) {
                                cursorSlot -= 3;
                            }
                            break;
                        case -6:
                        case -5:
                        case 53:
                            // The first confirm picks the unit to move; the second picks where it
                            // goes.
                            if (dragging == 0) {
                                if (hasStock(cursorSlot)) {
                                    showMessage(12);
                                } else {
                                    if (guestStats[cursorSlot / 3][cursorSlot % 3] > 0) {
                                        formationPick = cursorSlot;// 备份选中状态
                                        dragging = 1; // 选中移动
                                    } else {
                                        showMessage(3);
                                    }
                                }
                            } else {
                                // Same rule as placeUnit: a slot below row 0 needs cookerStatus
                                // above 0 at the slot above it. An occupied destination, including
                                // the picked slot itself, is refused, so units only move into
                                // empty slots.
                                if (cursorSlot > 2 && cookerStatus[cursorSlot - 3] <= 0) {
                                    showMessage(10);// 后排需前排
                                } else {
                                    int sitefrom = guestStats[cursorSlot/3][cursorSlot%3];
                                    if (sitefrom > 0) {
                                        showMessage(13);
                                    } else {
                                        moveUnit(formationPick, cursorSlot);
                                        dragging = 0;
                                        formationPick = -1;
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 4:
                    switch (gameAction) {
                        case -7:
                            inputModal = false;
                            resetTabCursors();
                            break;
                        case -2:
                        case 56:
                            buttonCursor = buttonCursor < 1 ? buttonCursor + 1 : 0;
                            break;
                        case -1:
                        case 50:
                            buttonCursor = buttonCursor > 0 ? buttonCursor - 1 : 1;
                            break;
                        case -6:
                        case -5:
                        case 53:
                            if (buttonCursor == 0) {
                                // A refusal breaks out of the switch before the lines that close
                                // the tab, so the tab stays open.
                                if (coinDrain > 0) { // 避免重复执行
                                    showMessage(22);
                                    break;
                                } else if (laneFrame[0] == 0 && laneFrame[1] == 0 && laneFrame[2] == 0) {
                                    showMessage(24);
                                    break;
                                } else {
                                    showMessage(23);
                                    laneFrame = new int[]{0, 0, 0};
                                    // 199 blocks a second clearing until coinDrain falls back to
                                    // 0.
                                    coinDrain = 199;
                                }
                            }
                            inputModal = false;
                            resetTabCursors();
                            break;
                        default:
                            break;
                    }
                    break;
                case 5:
                    switch (gameAction) {
                        case -2:
                        case 56:
                            // Four rows fit: listScroll grows once listCursor passes 3, and moving
                            // up lowers listScroll whenever it is positive.
                            if (listCursor < board.length - 1) {
                                listCursor++;
                                if (listCursor > 3) {
                                    listScroll++;
                                }
                                // Restarts the highlight animation for the new entry.
                                glowPhase = flashTimer = 0;
                            }
                            break;
                        case -1:
                        case 50:
                            if (listCursor > 0) {
                                listCursor--;
                                if (listScroll > 0) {
                                    listScroll--;
                                }
                                glowPhase = flashTimer = 0;
                            }
                            break;
                        case -7:
                            inputModal = false;
                            resetTabCursors();
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (gameAction) {
                case -2:
                case 56:
                    if (boxOpened) {
                        // The tab index clamps at 0 and 5 and only moves while boxOpened.
                        queueLength = queueLength < 5 ? queueLength + 1 : 5;
                    }
                    break;
                case -1:
                case 50:
                    if (boxOpened) {
                        queueLength = queueLength > 0 ? queueLength - 1 : 0;
                    }
                    break;
                case -6:
                case -5:
                case 53:
                    // During tutorial step 2 only tab 3 may be opened, and opening it moves the
                    // tutorial to step 3.
                    if (tutorialStep == 2) {
                        if (queueLength != 3) {
                            showMessage(31);
                            break;
                        } else {
                            tutorialStep = 3;
                        }
                    }
                    inputModal = true;
                    randomIndex(guestNames.length);
                    break;
                case -7:
                    // In tutorial step 2 the panel can't close until slot row 1 column 0 is
                    // filled.
                    if (tutorialStep == 2 && guestStats[1][0] == 0) {
                        showMessage(31);
                    } else {
                        setSoftKeys(true, 0, 1);// 关闭面板
                        boxClosing = true;
                        boxOpened = false;
                        queueLength = 0;
                    }
                default:
                    break;
            }
        }
    }
    /**
     * Moves the unit in slot from into slot to, with both indices in row * 3 + column form. The
     * destination's coordinates are set to the source position, and itemTarget records from + 1,
     * so a move from 4 to 7 stores 5. Callers must check that to is empty, because its value is
     * overwritten.
     */
    private void moveUnit(int from, int to) { // 移动
        itemTarget[to] = from + 1;
        guestStats[to / 3][to % 3] = guestStats[from / 3][from % 3];
        itemState[to][1] = slotPositions[from][0];
        itemState[to][2] = slotPositions[from][1];
        guestStats[from / 3][from % 3] = 0;
    }
    /**
     * Returns every tab cursor and selection to its start, dropping any unfinished slot pick, so
     * the next tab opens fresh. Each -7 exit from a tab calls it after clearing inputModal.
     */
    private void resetTabCursors() {
        cursorFrame = 0;
        animTick = 0;
        formationPick = -1;
        cursorSlot = 0;
        dragging = 0;
        buttonCursor = 0;
        listScroll = 0;
        listCursor = 0;
        animTick = 0;
        hoveredSeat = -1;// 悬停
        resetDescription();
    }
    /**
     * Moves hoveredSeat to the nearest machine with cookerStatus above 0: backward when maxHeight
     * is 1, forward otherwise. If none is found, hoveredSeat stays the same. Searching forward
     * from 3 with only status 6 positive gives 6. From -1 the forward search begins at 0, and a
     * hoveredSeat of 8 or more skips it.
     */
    private void selectAdjacentSlot(int maxHeight) {
        if (maxHeight == 1) {
            // 位移 连续检查是否存在值
            if (hoveredSeat > 0) {
                for (int i = hoveredSeat - 1; i >= 0; i--) {
                    if (cookerStatus[i] > 0) {
                        hoveredSeat = i;
                        return;
                    }
                }
            }
        } else if (hoveredSeat < 8) {
            for (int i = hoveredSeat + 1; i < cookerStatus.length; i++) {
                if (cookerStatus[i] > 0) {
                    hoveredSeat = i;
                    return;
                }
            }
        }
    }
    /**
     * Loads the 9 images of one icon type into upgradeIcons, a 9-by-9 table stored flat at type *
     * 9 + i. A type is loaded only while its first entry is null, so types already in place are
     * not reloaded.
     */
    private void loadUpgradeIcons(int type) {
        try {
            if (upgradeIcons == null) {
                upgradeIcons = new Image[81];
            }
            if (upgradeIcons[type * 9] == null) {
                for (int i = 0; i < 9; i++) {
                    upgradeIcons[type * 9 + i] = 
                            Image.createImage("/shengji/" + type + i + ".png");
                }
            }
        } catch (Exception e) {
            System.out.println("Load SjIconImage ERR!");
        }
    }
    /**
     * Reloads the backgrounds only when mode differs from the last loaded one: 12 images from that
     * mode's folder, plus a 13th from scene 1 when mode is 2.
     */
    private void loadSceneImages() {
        try {
            if (mode != gameScenes) {
                gameScenes = mode;
                backgroundImages = new Image[13];
                for (int i = 0; i < 12; i++) {
                    backgroundImages[i] = Image.createImage(
                            "/scene" + mode + "/t" + (i + 1) + ".png");
                }
                if (mode == 2) {
                    backgroundImages[12] = Image.createImage("/scene1/t11.png");
                }
            }
        } catch (Exception e) {
            System.out.println("Load SceneImage ERR!");
        }
    }


    /*
     * Loads the image and sprite resources for a play screen, draws a loading screen with a progress
     * bar, and runs a per-slot state machine that animates characters. A character enters, walks to
     * its own column and shows an animated bubble and then a row of item icons. When its list empties
     * it walks back to the central column, rises out of view and is hidden. The slot methods share
     * grid (sequence, x, y), playerStates (state, timer, entry count, frame counter, entries
     * from index 4), activeSprites, prevstate and buff. The guideStep value gates which phases run.
     */
	    /**
	     * Upper bound for how many entries a stopped character gets: randomIndex(maxDigits)+1
	     * yields 1..maxDigits, and a value of 0 makes randomIndex throw ArithmeticException.
	     */
	    private  int maxDigits;

    /**
     * Any failed load prints a message and leaves the remaining entries null.
     */
    private void loadStaImages() {
        try {
            panelImages = new Image[3];
            panelImages[0] = Image.createImage("/sta/jiemiancaidan.png");
            panelImages[1] = Image.createImage("/wenzi/guanli.png");
            panelImages[2] = Image.createImage("/wenzi/caidan.png");
        } catch (Exception e) {
            System.out.println("Load StaImage ERR!");
            return;
        }
    }
	/**
	 * badgeFrames gets index 0 and indices 9 to 14 here, while 1 to 8 stay null; all exceptions
	 * are swallowed silently.
	 */
	private void loadNumImages() {
		try {
			Image loadImage=null;
			badgeFrames=new Image[15];
			badgeFrames[0]=Image.createImage("/num/bj1.png");
			digitSprites=new AnimatedSprite[9];
			digitIndex=new int[digitSprites.length];
			digitSprites[0]=new AnimatedSprite("/spx/xiaoshuzi.sprite", "/spx/xiaoshuzi.png");
			// Copies are built from sprite 0 and digitIndex[i] is set to i; digitIndex[0] keeps
			// its default of 0.
			for(int i=1;i<digitSprites.length;i++){//小数字图片
				digitSprites[i]=new AnimatedSprite(digitSprites[0]);
				digitIndex[i]=i;
			}
			for(int i=1;i<4;i++){
				loadImage=Image.createImage("/num/lva"+i+".png");
				// i runs 1..3, so the lva images land at 9..11 and the lvl images at 12..14.
				badgeFrames[i-1+9]=loadImage;
				loadImage=Image.createImage("/num/lvl"+i+".png");
				badgeFrames[i-1+12]=loadImage;
			}
		} catch (Exception e) {
		}
	}
	/**
	 * machineImage stays null if loading fails.
	 */
	private void loadMachineImage() {
	    try {
            machineImage = Image.createImage("/all/jiqi0.png");
        } catch (Exception e) {
        }
    }
	/**
	 * drawSlot relies on this layout: 10..13 are bubble frames, 16..19 and 20..23 are the two
	 * effect sets, and 14 is the icon frame. Any exception stops loading, so later images and
	 * sprites stay null.
	 */
	private void loadMainImages() {
		Image loadImage=null;
		try {
			effectImages=new Image[29];
			effectImages[0]=Image.createImage("/all/jinqian.png");
			effectImages[1]=Image.createImage("/all/cuo.png");
			effectImages[2]=Image.createImage("/all/touying.png");
			effectImages[3]=Image.createImage("/all/weikaifang.png");
			effectImages[4]=Image.createImage("/all/jdt.png");
			effectImages[5]=Image.createImage("/all/zhaopinjindu.png");
			effectImages[6]=Image.createImage("/all/baozhuang.png");
			effectImages[7]=Image.createImage("/all/jinbei2.png");
			effectImages[8]=Image.createImage("/all/yinbei2.png");
			effectImages[9]=Image.createImage("/all/daduihao.png");
			for (int i=0; i<4; i++) {
                loadImage=Image.createImage("/menu/dd"+i+".png");
                effectImages[10+i]=loadImage;
            }
			effectImages[14]=Image.createImage("/all/wupinkuang.png");
			effectImages[15]=Image.createImage("/all/paizi2.png");
			for (int i=0; i<4; i++) {
                loadImage=Image.createImage("/menu/gx"+i+".png");
                effectImages[16+i]=loadImage;
            }
			for (int i=0; i<4; i++) {
                loadImage=Image.createImage("/menu/sq"+i+".png");
                effectImages[20+i]=loadImage;
            }
			effectImages[24]=Image.createImage("/tongji/wz7.png");
			effectImages[25]=Image.createImage("/all/jdt1.png");
			effectImages[26]=Image.createImage("/all/jdt2.png");
            effectImages[27]=Image.createImage("/all/jiantou3.png");
            effectImages[28]=Image.createImage("/all/jiantou4.png");
            buildEffectSprite = new AnimatedSprite("/spx/jianzaoxiaoguo.sprite", "/spx/jianzaoxiaoguo.png");
			leftMeter = new AnimatedSprite("/spx/th.sprite", "/spx/th.png");
			coinMeter = new AnimatedSprite("/spx/lajitong.sprite",
		                "/spx/lajitong.png");
			chuansongs=new AnimatedSprite[9];     //传送门
			chuansongs[0]= new AnimatedSprite("/spx/chuansong.sprite","/spx/chuansong.png");
			for(int i=1;i<chuansongs.length;i++){
				chuansongs[i]=new AnimatedSprite(chuansongs[0]);
				// Copy i shows sequence i; copy 0 keeps its default sequence.
				chuansongs[i].setSequence(i);
			}
		
			nextButton = new AnimatedSprite(leftMeter);
			stationSprites = new AnimatedSprite[slotCount];
			stationSprites[0]=new AnimatedSprite("/spx/chushi.sprite", "/spx/chushi.png");//起点人物
			for(int i=1;i<stationSprites.length;i++){
				stationSprites[i]=new AnimatedSprite(stationSprites[0]);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	private Vector helpStrings;
	/**
	 * Image loading runs only while images is null; the array is kept even if a load failed, so
	 * loading is not retried. The help text is picked once at random and wrapped once.
	 */
	private void drawLoadScreen(Graphics g){
        if (this.images == null) {
            try {
                this.images = new Image[6];
                // 背景图
                this.images[0] = Image.createImage("/load/duqu.png");
                this.images[1] = Image.createImage("/load/duqu1.png");
                this.images[2] = Image.createImage("/load/duqu2.png");
                this.images[3] = Image.createImage("/load/duquzhong.png");
                this.images[4] = Image.createImage("/load/bfh.png");
                this.images[5] = Image.createImage("/menu/tx1.png");
            } catch (Exception e) {
                System.out.println("Load LoadImage ERR!");
            }
        }
        g.setColor(66, 51, 49);
        g.fillRect(0, 0, 320, 240);
		drawBox(g, 270, 138, 0, 0,0);
		if (helpStrings==null){
		    helpStrings=TextWrapper.wrap(tips[randomIndex(tips.length)], Resources.font, 240, "");
		}
		if(boxOpened){
		    // Progress only advances on frames where boxOpened is set, 5 per frame.
		    messageCount+=5;
		    g.setColor(255, 255, 255);
			for(int i=0;i<helpStrings.size();i++){
			    g.drawString((String) helpStrings.elementAt(i), 40, centerY-60+Resources.lineHeight*i, Graphics.TOP|Graphics.LEFT);
			}
		}
		// Anchor 40 is BOTTOM|RIGHT and anchor 36 below is BOTTOM|LEFT.
		g.drawImage(images[5], 320, 240,40);
        // Twelve base tiles sit 29 px apart, and cells 1..10 get a frame that is lit once
        // messageCount/10 reaches the cell; at 35, 35/10 = 3 lights cells 1 to 3.
        for (int i = 0; i < 12; i++) {
            g.drawImage(images[0], i * 29, 225, 36);
            if (i >= 1 && i < 11) {
                // i%2*3 alternates the cell height between 214 and 217.
                g.drawImage(images[1], i * 29 - 7, 214 + i % 2 * 3, 36);
                if (messageCount / 10 >= i) {
                    g.drawImage(images[2], i * 29 - 7, 214 + i % 2 * 3, 36);
                }
            }
        }
        g.drawImage(images[3], 160, 240, 40);
        drawNumberRight(g, 177, 232, messageCount, 0);
        g.drawImage(images[4], 177, 232, Graphics.TOP | Graphics.LEFT);
		
    }
    /**
     * nextInt()%n lies in -(n-1)..n-1, so abs gives 0..n-1; for example -7 % 3 = -1 gives 1. A
     * count of 0 throws ArithmeticException.
     */
    private int randomIndex(int itemCount) {
        return Math.abs(random.nextInt() % itemCount);
    }
    private Vector digitStrings;
    /**
     * Entries are stored as strings and parsed back with Integer.parseInt in drawSlot, so the
     * vector must hold numeric strings and be non-empty before any character stops.
     */
    private void addDigitString(int digitValue) {
        digitStrings.addElement("" + digitValue);
    }
    /**
     * Per-slot index into bobOffsets; with three entries, like prevstate, it covers slots 0..2.
     */
    private int[] buff = {0, 0, 0};
    private int arrivalFlag;
    /**
     * Places the slot at sequence 1, x 120, y 85 in state -1 (entering), and disposes of any
     * previous sprite before building a new one from matriax.
     */
    private void resetSlot(int slot) {
        int[] slotPos;
        arrivalFlag = 1;

        slotPos = this.grid[slot];
        slotPos[0] = 1;
        slotPos[1] = 120;
        slotPos[2] = 85;

        this.playerStates[slot][0] = -1;

        if (this.activeSprites[slot] != null) {
            this.activeSprites[slot].clearImages();
            this.activeSprites[slot].clearCache();
            this.activeSprites[slot]=null;
        }
        
        boolean isJackpot = chapter == -1;
        if (isJackpot) {
            this.activeSprites[slot] = new AnimatedSprite(cardSprites[1]);
        }
        else{
            this.activeSprites[slot] = new AnimatedSprite(
                    cardSprites[randomIndex(3)]);
        }
    }
    private int[] prevstate = new int[3];
	
    
    /**
     * Maps a frame counter 0..23 to image frame 0..3, holding each frame for 3 ticks; the bubble
     * uses all 24 ticks (two cycles) and the effect uses only the first 12.
     */
    private int[] bubbleFrames = new int[] { 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 0,
    									0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3 };
	/**
	 * State in playerStates[slot][0]: -1 moves down then sideways to the slot's column, 0 or above
	 * shows the bubble and then the icons, -2 plays an optional effect and then walks back to x
	 * 120 and up to y 85, and -3 is skipped. Coordinates are offsets from originX and
	 * originY.
	 */
	private void drawSlot(Graphics g, int slot) {
        int[] pos;
        int slotState;

        // slot状态为-3则不处理
        if (this.playerStates[slot][0] == -3) {
            return;
        }
        this.activeSprites[slot].setSequence(this.grid[slot][0]);
        this.activeSprites[slot].setPosition(originX + this.grid[slot][1],
                originY + this.grid[slot][2]);

        slotState = this.playerStates[slot][0];
        pos = this.grid[slot];// 0 序列，1x,2y

        // The shadow is drawn only for negative states while the character is on the central
        // column x 120.
        if (slotState < 0 && pos[1] == 120) {
        	g.drawImage(effectImages[2], originX 
                    + this.grid[slot][1] - 1, originY 
                    + this.grid[slot][2] + 8, Graphics.BOTTOM | Graphics.HCENTER);
        }
        this.activeSprites[slot].paint(g);
        this.activeSprites[slot].nextFrame();
        if (this.playerStates[slot][0] == -1) {
            // Descends 2 px per frame from y 85 to 135 before moving sideways.
            if (pos[2] < 135) {
                pos[2] += 2;
            } else {
            	
                // The target column is 55+slot*65, giving 55, 120 or 185. Slot 0 steps from 120
                // down to 54, then back up to 56, which clamps to 55; only the increasing side
                // clamps.
                if (this.grid[slot][1] != 55 + slot * 65) {
                    if (this.grid[slot][1] >= 55 + slot * 65) {
                        this.grid[slot][1] -= 2;
                        this.grid[slot][0] = 3;// 设置走路人物序列
                    } else {
                        this.grid[slot][1] += 2;
                        this.grid[slot][0] = 4;
                        if (this.grid[slot][1] > 55 + slot * 65) {
                            this.grid[slot][1] = 55 + slot * 65;
                        }
                    }
                } else {
                    this.grid[slot][0] = 0; // 0序列为人物站立序列
                    this.playerStates[slot][0] = 0;
                        // Picks 1..maxDigits entries, each a random value from digitStrings,
                        // stored from index 4; entry [3] restarts the bubble counter.
                        this.playerStates[slot][2] = randomIndex(maxDigits) + 1;
                        this.playerStates[slot][3] = 0;
                        for (int i = 0; i < this.playerStates[slot][2]; i++) {
                            this.playerStates[slot][4 + i] = (Integer
                                    .parseInt((String) this.digitStrings
                                            .elementAt(randomIndex(this.digitStrings
                                                    .size()))));
                        }
                        // Counts characters that have reached their column.
                        staffLevels[7]++;
                    if(guideStep==5){
                    	guideStep=6;
                    }
                }
            }
        } else if (this.playerStates[slot][0] == -2) {
            // Effect frames are 12+(prevstate<<2)+frame: prevstate 1 gives 16..19 and prevstate 2
            // gives 20..23. Once the counter reaches 12, later frames fall through to the movement
            // branch.
            if (prevstate[slot] > 0 && this.playerStates[slot][3] < 12) {
                // 爆炸系 2 和漩涡系1
                g.drawImage(effectImages[12+(prevstate[slot]
                        << 2) + bubbleFrames[this.playerStates[slot][3]]], originX + this.grid[slot][1], 
                        originY + this.grid[slot][2] - 40, Graphics.HCENTER
                        | Graphics.VCENTER);
                this.playerStates[slot][3]++;
                if (this.playerStates[slot][3] >= 12){
                	 checkTrigger(3);
                	 this.playerStates[slot][1] = maxScore - 1;
                }
            }else if(finished){
            	// 如果已经结束了
            }
            else {
                // 移动到商店
                if (this.grid[slot][1] != 120) { // 横坐标商店
                    if (this.grid[slot][1] < 120) {
                        this.grid[slot][1] += 2;
                        this.grid[slot][0] = 4;
                        if (this.grid[slot][1] > 120) {
                            this.grid[slot][1] = 120;
                        }
                    } else {
                        this.grid[slot][1] -= 2;
                        this.grid[slot][0] = 3;
                        if (this.grid[slot][1] < 120) {
                            this.grid[slot][1] = 120;
                        }
                    }
                } else {
                    if (this.grid[slot][2] > 85) { // 纵坐标商店
                        this.grid[slot][2] -= 2;
                        this.grid[slot][0] = 2;
                        // The rise from 135 steps by 2 and passes exactly through y 105, which
                        // sets arrivalFlag on the way up.
                        if (this.grid[slot][2] == 105) {
                            arrivalFlag = 1;
                        }
                    } else {
                        // to new state
                        this.playerStates[slot][0] = -3;
                        if(guideStep==12){
                            finished=true;
    						dialogue.loadDialog(9);
    						guideStep++;
    						hintPending=true;
    						arrowIndex=4;
    					}
                    }
                }
            }
        } else {
        	// Timer [1] is armed to maxScore-1 when the bubble or effect ends. If it counts down
        	// to 0, the character leaves with prevstate 2, so the 20..23 effect plays.
        	if (this.playerStates[slot][1] > 0 && guideStep > 14 && phase == 0&&!finished) {
        		this.playerStates[slot][1]--;
                if (this.playerStates[slot][1] == 0) {
                    this.playerStates[slot][0] = -2;// 下一个游戏状态
                    prevstate[slot] = 2;
                    this.playerStates[slot][3] = 0;
                }
            }
            if (this.playerStates[slot][3] < 24) {// 不到最后一张
                // While guideStep is 7 or below, the counter does not advance, so the bubble is not
                // drawn and the timer is never armed.
                if (guideStep > 7) {
                	g.drawImage(
                            effectImages[10 + bubbleFrames[this.playerStates[slot][3]]], originX
                                    + this.grid[slot][1], originY
                                    + this.grid[slot][2] - 40,
                            Graphics.HCENTER | Graphics.VCENTER);
                    this.playerStates[slot][3]++;
                    if (this.playerStates[slot][3] >= 24) {
                        this.playerStates[slot][1] = maxScore - 1;
                    }
                }
            } else {// 到最后一张时
                // slotState is reused as a flag for whether any entry is still positive.
                slotState = 0;
                for (int i = 0; i < this.playerStates[slot][2]; i++) {
                    if (this.playerStates[slot][4 + i] > 0) {
                        slotState = 1;
                        // Icons are spread 28 px apart around the character; with 3 entries the
                        // offsets are -28, 0 and 28.
                        g.drawImage(effectImages[14], originX
                                + this.grid[slot][1]
                                - 14
                                * (this.playerStates[slot][2] - 1) + i
                                * 28, originY
                                + this.grid[slot][2] - 34
                                + bobOffsets[buff[slot]],
                                Graphics.BOTTOM | Graphics.HCENTER);
                        // Values above 60 use base 61, others base 1, with index ((v-base)/3)*9 +
                        // ((v-base)%3)*2 + 1; v=5 gives 9+2+1 = 12, and both v=1 and v=61 give 1.
                        if (this.playerStates[slot][4 + i] > 60) {
                            g.drawImage(
                                    upgradeIcons[((this.playerStates[slot][4 + i] - 61) / 3)* 9
                                            + (((this.playerStates[slot][4 + i] - 61) % 3) << 1) + 1], 
                                            originX
                                            + this.grid[slot][1]
                                            - 14 * (this.playerStates[slot][2] - 1)
                                            + i * 28, originY
                                            + this.grid[slot][2] - 40
                                            + bobOffsets[buff[slot]],
                                    Graphics.BOTTOM | Graphics.HCENTER);
                        } else { 
                    g.drawImage(
                            upgradeIcons[((this.playerStates[slot][4 + i] - 1)/ 3)* 9
                                    + (((this.playerStates[slot][4 + i] - 1) % 3) << 1) + 1], 
                                    originX
                                    + this.grid[slot][1]
                                    - 14 * (this.playerStates[slot][2] - 1)
                                    + i * 28, originY
                                    + this.grid[slot][2] - 40
                                    + bobOffsets[buff[slot]],
                            Graphics.BOTTOM | Graphics.HCENTER);
                        }
                        // The bob index advances only while the first entry is positive.
                        if (i == 0) {
                            buff[slot]++;
                            if (buff[slot] > bobOffsets.length - 1) {
                                buff[slot] = 0;
                            }
                        }
                    }
                }
                // When no entry is positive and the timer remains above maxScore/3, prevstate 1
                // is set and the effect is restarted. Otherwise the counter stays at 24, so the
                // effect is skipped.
                if (slotState == 0) {
                    if (this.playerStates[slot][1] > maxScore / 3) {
                        prevstate[slot] = 1;
                        this.playerStates[slot][3] = 0;
                    }
                    this.playerStates[slot][1] = 0;
                    this.playerStates[slot][0] = -2;
                    // 清零
                    this.playerStates[slot][2] = 0;
                }
            }
        }
    }
    
    /**
     * Called first with 0 to allocate the 49-entry array and load index 20, then with any other
     * value to fill it. In that fill, 0..16 are numbered tongji images, 22..28 backgrounds, 29..36
     * labels and 38..45 number images; index 17 is not set here.
     */
    private void loadStatImages(int part) {
        try {
            int i;
            
            if(part == 0){ 
            	statImages = new Image[49];
            	statImages[20]=Image.createImage("/menu/mubiaodacheng.png");
            }
            else {
                for (i = 0; i < 17; i++) {
                    statImages[i] = Image.createImage("/tongji/"+i+".png");
                }
                statImages[18]=Image.createImage("/menu/tx3.png");//头像
                // The image chosen depends on GameController.instance.playerId, offset by 3.
                statImages[19]=Image.createImage("/menu/jx"+(GameController.instance.playerId+3)+".png");
                statImages[21]=Image.createImage("/menu/kuang2.png");
                for(i=1;i<8;i++){//背景色
                    statImages[i+21]=Image.createImage("/tongji/bj"+i+".png");
                }
                for(i=0;i<8;i++){
                    statImages[i+29]=Image.createImage("/tongji/wz"+i+".png");
                }
                statImages[37]=Image.createImage("/menu/tiaozheng3.png");
                for(i=1;i<9;i++){
                	statImages[i+37]=Image.createImage("/tongji/sz"+i+".png");
                }
                statImages[46]=Image.createImage("/menu/tx0.png");
                statImages[47]=Image.createImage("/tongji/jinbei.png");//金杯
                statImages[48]=Image.createImage("/tongji/yinbei.png");//银杯
                for(i=0;i<9;i++){
                    loadUpgradeIcons(i);
                }
            }
            
            
        } catch (Exception e) {
            // Any failure, including a fill call made before the array exists, prints this message
            // and leaves the remaining entries null.
            System.out.println("Load TongjiImage ERR!");
        }
    }


    /*
     * Drives a multi-step end-of-day results sequence, saves and restores game progress as fixed-order
     * ints in record store records, and decides when a day is over. drawResults runs once per frame
     * and branches on animStep. Step 0 rates the day and drops a banner, step 1 shows a summary grid,
     * step 2 shows a goal grid with a breaking-piece effect, and any other step shows a ranking table
     * while pendingScore is counted into score. loadBoxImages and loadState must agree exactly on
     * field order and counts, because the record holds bare ints with no tags. checkComplete inspects
     * board and playerStates and, at day end, switches to state 6 and sets achievementFlags flags from
     * counters and score.
     */
	private int animFrame;
	private int animCycle;
	private int animPhase;
	/**
	 * Y positions for image 20 in step 0, indexed by animCycle, which stops at the last index, so
	 * the banner falls through 1, 5, 10 … 140 over eight frames and then stays at 140.
	 */
	private int[] scoreThresholds = {1, 5, 10, 25, 45, 70, 100, 140};
	private int pendingScore;
	/**
	 * Score summed over the whole campaign; the ranking places it and achievement 5 tests it.
	 */
	private int score;
	/**
	 * This screen's copy of the controller's credits, -1 while free play is locked.
	 */
	private int credits = GameController.instance.credits;

	private void drawResults(Graphics graphics) {
		if (this.animStep == 0) {
			if (this.statImages == null) {
				// The rating runs only while statImages is null, so it happens once per image load.
				this.pendingScore = 0;
				// Rate the finished day by the energy used and pick the matching reward
				if (this.currentEnergy < this.energyMax) {
					this.dayScores[this.level] = 1;
					this.pendingScore = this.scoreTargets[this.chapter][this.level][0];
					this.staffLevels[4]++;
				} else if (this.currentEnergy < this.energyMid) {
					this.dayScores[this.level] = 2;
					this.pendingScore = this.scoreTargets[this.chapter][this.level][1];
				} else {
					this.dayScores[this.level] = 0;
					this.pendingScore = this.scoreTargets[this.chapter][this.level][2];
				}
				this.loadStatImages(0);
			}

			graphics.drawImage(this.statImages[20], 160, this.scoreThresholds[this.animCycle], 33);
			++this.animFrame;
			if (this.animCycle < this.scoreThresholds.length - 1) {
				++this.animCycle;
			}

			// A second image set is requested halfway through the 21-frame intro.
			if (this.animFrame == 10) {
				this.loadStatImages(1);
			}

			// On frame 21 the intro ends: counters reset for the next step and the return skips
			// the rest of this frame.
			if (this.animFrame > 20) {
				this.animStep = 1;
				this.animFrame = 0;
				this.animCycle = 0;
				this.animTimer = 1;
				return;
			}
		} else {
			int i1;
			int i2;
			if (this.animStep == 1) {
				graphics.drawImage(this.statImages[18], 84, 240, 40);
				this.drawBox(graphics, 160, 272, 0, 5, 0);
				if (this.boxOpened) {
					// Contents appear only once the expanding box reports open. Cells sit 47 px
					// apart horizontally and 36 px vertically, and cell k uses number image 1+9*k,
					// so the centre cell (k=4) uses image 37.
					for (graphics.drawImage(this.statImages[35], 150, 20, 17), graphics.setColor(16777215), graphics.fillRect(80, 37, 152, 13), graphics.drawImage(this.statImages[29], 82, 37, 20), i1 = 0; i1 < 3; ++i1) {
						for (i2 = 0; i2 < 3; ++i2) {
							graphics.drawImage(this.statImages[34], 100 + i2 * 47, 69 + i1 * 36, 3);
							graphics.drawImage(this.upgradeIcons[1 + 9 * (i1 * 3 + i2)], 100 + i2 * 47, 69 + i1 * 36, 3);
							graphics.drawImage(this.statImages[36], 116 + i2 * 47, 77 + i1 * 36, 20);
							this.drawNumber(graphics, 121 + i2 * 47, 75 + i1 * 36, this.cellFlags[i1 * 3 + i2], 0);
						}
					}

					graphics.fillRect(80, 159, 152, 13);
					// One icon per grid row, six per line, 14 px apart, with 20 px between lines;
					// i1=7 lands at (98,195).
					for (graphics.fillRect(169, 172, 4, 56), graphics.drawImage(this.statImages[30], 82, 160, 20), i1 = 0; i1 < this.gridRows; ++i1) {
						graphics.drawImage(this.statImages[37], 84 + 14 * (i1 % 6), 175 + 20 * (i1 / 6), 20);
					}

					graphics.drawImage(this.statImages[31], 179, 160, 20);
					this.drawTime(graphics, 182, 185, this.currentEnergy);
				}

				this.setSoftKeys(false, 8, 7);
				this.drawSoftKeys(graphics);
				return;
			}

			GameScreen c1;
			if (this.animStep == 2) {
				// Seven 40 px bands with rising green form a gradient; the last band has zero
				// height and draws nothing.
				graphics.setColor(255, 101, 47);
				graphics.fillRect(0, 0, 320, 40);
				graphics.setColor(255, 120, 47);
				graphics.fillRect(0, 40, 320, 40);
				graphics.setColor(255, 140, 47);
				graphics.fillRect(0, 80, 320, 40);
				graphics.setColor(255, 155, 47);
				graphics.fillRect(0, 120, 320, 40);
				graphics.setColor(255, 169, 47);
				graphics.fillRect(0, 160, 320, 40);
				graphics.setColor(255, 189, 47);
				graphics.fillRect(0, 200, 320, 40);
				graphics.setColor(255, 204, 47);
				graphics.fillRect(0, 240, 320, 0);
				graphics.drawImage(this.statImages[46], 0, 240, 36);
				// First frame of step 2: animTimer starts at 60, outside the 40–60 break window,
				// so no pieces fly until the timer is set lower elsewhere.
				if (this.goalIndex == -1) {
					this.goalIndex = 0;
					this.lastGoalIndex = 27;
					this.animTimer = 60;
				}

				// 27 cells in four columns of 31 px, centred from (160,22); i1=5 sits at (191,53).
				// Cells before lastGoalIndex-1 show image 44 plus number image i1/3*9+(i1%3)*2+1
				// (i1=5 gives 14). The cell at lastGoalIndex-1 changes to the later style only
				// once animTimer is 40 or less.
				for (i1 = 0; i1 < 27; ++i1) {
					if (i1 >= this.lastGoalIndex - 1 && (i1 != this.lastGoalIndex - 1 || this.animTimer <= 40)) {
						graphics.drawImage(this.statImages[45], 160 + 31 * (i1 % 4), 22 + 31 * (i1 / 4), 3);
						if (i1 == this.goalIndex - 1) {
							// (animTimer%2)*2-1 alternates between -1 and +1, so the selected cell
							// shakes by one pixel each frame.
							graphics.drawImage(this.statImages[38], 160 + 31 * (i1 % 4) - 1 + (this.animTimer % 2 << 1), 22 + 31 * (i1 / 4), 3);
						} else {
							graphics.drawImage(this.statImages[38], 160 + 31 * (i1 % 4), 22 + 31 * (i1 / 4), 3);
						}
					} else {
						graphics.drawImage(this.statImages[44], 160 + 31 * (i1 % 4), 22 + 31 * (i1 / 4), 3);
						graphics.drawImage(this.upgradeIcons[i1 / 3 * 9 + (i1 % 3 << 1) + 1], 160 + 31 * (i1 % 4), 22 + 31 * (i1 / 4), 3);
						if (i1 == this.goalIndex - 1) {
							graphics.drawImage(this.statImages[43], 160 + 31 * (i1 % 4), 22 + 31 * (i1 / 4), 3);
						}
					}
				}

				++this.animTimer;
				// The init value 60 is incremented to 61 before this check, so the first frame of
				// step 2 never fires trigger 33.
				if (this.animTimer == 60 && this.chapter == 0 && this.level == 0) {
					this.finished = true;
					this.dialogue.loadDialog(33);
				}

				// Four pieces fly apart from the selected cell
				if (this.animTimer > 40 && this.animTimer < 60) {
					// Each piece moves 4 px per frame from the shaking cell, one toward each
					// corner (images 39–42: up-left, up-right, down-left, down-right); at
					// animTimer 50 each is 40 px away on both axes.
					graphics.drawImage(this.statImages[39], 160 + 31 * ((this.goalIndex - 1) % 4) - 1 + (this.animTimer % 2 << 1) - (this.animTimer - 40 << 2), 22 + 31 * ((this.goalIndex - 1) / 4) - (this.animTimer - 40 << 2), 3);
					graphics.drawImage(this.statImages[40], 160 + 31 * ((this.goalIndex - 1) % 4) - 1 + (this.animTimer % 2 << 1) + (this.animTimer - 40 << 2), 22 + 31 * ((this.goalIndex - 1) / 4) - (this.animTimer - 40 << 2), 3);
					graphics.drawImage(this.statImages[41], 160 + 31 * ((this.goalIndex - 1) % 4) - 1 + (this.animTimer % 2 << 1) - (this.animTimer - 40 << 2), 22 + 31 * ((this.goalIndex - 1) / 4) + (this.animTimer - 40 << 2), 3);
					graphics.drawImage(this.statImages[42], 160 + 31 * ((this.goalIndex - 1) % 4) - 1 + (this.animTimer % 2 << 1) + (this.animTimer - 40 << 2), 22 + 31 * ((this.goalIndex - 1) / 4) + (this.animTimer - 40 << 2), 3);
				}

				this.boxHeight = 121;
				this.drawBox(graphics, 136, 137, 0, 89, 14);
				graphics.setColor(16777215);
				graphics.fillRect(10, 20, 122, Resources.fontHeight);
				graphics.setColor(0);
				graphics.drawString(this.machineNames[this.goalIndex - 1], 70, 20, 17);
				this.drawScrollingText(graphics, this.foodDescriptions[this.goalIndex - 1], 13, 20 + Resources.fontHeight, 110, 124 - Resources.fontHeight, 0);
				this.setSoftKeys(false, -1, 7);
				this.drawSoftKeys(graphics);
				return;
			}

			c1 = this;
			// Count the pending reward into the score step by step
			if (this.pendingScore > 0) {
				// Counts in hundreds, then tens, then ones. A pending 235 takes two frames of 100,
				// three of 10 down to 5, then five of 1: ten frames in all.
				if (this.pendingScore > 100) {
					this.score += 100;
					this.pendingScore -= 100;
				} else if (this.pendingScore > 10) {
					this.score += 10;
					this.pendingScore -= 10;
				} else if (this.pendingScore > 0) {
					++this.score;
					--this.pendingScore;
				}
			}

			// A 19x16 grid of 31 px tiles whose image follows (row+column)%7, forming diagonal
			// stripes. Both offsets scroll by animPhase, and 217 is 7*31, one full pattern period,
			// so the reset to 0 shows no jump.
			for (i1 = -7; i1 < 9; ++i1) {
				for (i2 = -7; i2 < 12; ++i2) {
					graphics.drawImage(this.statImages[22 + (i2 + i1 + 14) % 7], i2 * 31 + this.animPhase, i1 * 31 + this.animPhase, 20);
				}
			}

			++this.animPhase;
			if (this.animPhase > 217) {
				this.animPhase = 0;
			}

			graphics.drawImage(this.statImages[18], 84, 240, 40);

			// Rows up to level are shown as done with image 15. Row level+1 shows the numbers
			// chapter+1 and level+2 on a white strip. Rows beyond that are drawn shifted to x=73.
			for (i1 = 0; i1 < this.levelsPerChapter; ++i1) {
				if (i1 < this.level + 2) {
					graphics.drawImage(this.statImages[14], 0, 30 + i1 * 20, 20);
					if (i1 < this.level + 1) {
						graphics.drawImage(this.statImages[15], 8, 33 + i1 * 20, 20);
					} else {
						graphics.setColor(16777215);
						graphics.fillRect(8, 32 + i1 * 20, 80, 15);
						graphics.drawImage(this.statImages[16], 10, 33 + i1 * 20, 20);
						this.drawNumberRight(graphics, 65, 39 + i1 * 20, this.chapter + 1, 0);
						this.drawNumber(graphics, 66, 42 + i1 * 20, -11, 0);
						this.drawNumber(graphics, 72, 39 + i1 * 20, this.level + 2, 0);
					}

					if (this.dayScores[i1] > 0) {
						graphics.drawImage(this.statImages[this.dayScores[i1] + 46], 66, 46 + i1 * 20, 33);
					}
				} else {
					graphics.drawImage(this.statImages[14], 73, 30 + i1 * 20, 20);
				}
			}

			this.boxHeight = 256;
			this.drawBox(graphics, 148, 272, 0, 5, 0);
			// Set once the current score has been placed in the table
			i1 = 0;

			// 13 ranking rows, 16 px apart. The score takes the first of the first 12 rows whose
			// levelSpeeds entry it meets, or row 12 if none. Rows after it show entry i2-1. For
			// example, if the score first meets levelSpeeds[3], rows 0–2 show entries 0–2, row 3
			// shows the score, and row 4 shows entry 3.
			for (i2 = 0; i2 < 14; ++i2) {
				graphics.setColor(255, 160, 47);
				graphics.fillRect(88, 2 + i2 * 16, 134, 1);
				if (i2 < 13) {
					if (i1 == 0 && i2 < 12 && score >= levelSpeeds[i2]) {
						i1 = 1;
						graphics.setColor(16777215);
						graphics.fillRect(88, 3 + i2 * 16, 134, 15);
						graphics.drawImage(this.statImages[19], 102, 4 + i2 * 16, 20);
						this.drawNumber(graphics, 192, 10 + i2 * 16, score, 0);
					} else if (i2 == 12 && i1 == 0) {
						graphics.setColor(16777215);
						graphics.fillRect(88, 195, 134, 15);
						graphics.drawImage(this.statImages[19], 102, 196, 20);
						this.drawNumber(graphics, 192, 202, score, 0);
					} else {
						graphics.drawImage(this.statImages[i2 - i1], 102, 4 + i2 * 16, 20);
						this.drawNumber(graphics, 192, 10 + i2 * 16, levelSpeeds[i2 - i1], 0);
					}

					this.drawNumberRight(graphics, 100, 10 + i2 * 16, i2 + 1, 0);
				}
			}

			this.setSoftKeys(false, 6, 7);
			this.drawSoftKeys(graphics);
		}

	}

	/**
	 * Stores credits alone in record 3, as the decimal text GameController reads at start, and
	 * mirrors the value into GameController.instance.
	 * Exceptions are only printed, so callers cannot tell whether the write failed.
	 */
	private void saveCount() {
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			dataOutputStream.write(String.valueOf(credits).getBytes());
			GameController.instance.credits = credits;
			byte[] data = byteArrayOutputStream.toByteArray();
			GameController.instance.store.writeRecord(3, data, 0, data.length);
			dataOutputStream.close();
			byteArrayOutputStream.close();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

	}

	// Writes the whole game state to record 2
	public final void loadBoxImages() {
		try {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
			dataOutputStream.writeInt(credits);
			dataOutputStream.writeInt(score);
			dataOutputStream.writeInt(this.chapter);
			dataOutputStream.writeInt(this.level);

			int i1;
			for (i1 = 0; i1 < this.dayScores.length; ++i1) {
				dataOutputStream.writeInt(this.dayScores[i1]);
			}

			// The array lengths fix the record size; loadState reads back exactly these counts.
			for (i1 = 0; i1 < achievementFlags.length; ++i1) {
				dataOutputStream.writeInt(achievementFlags[i1]);
			}

			for (i1 = 0; i1 < this.staffLevels.length; ++i1) {
				dataOutputStream.writeInt(this.staffLevels[i1]);
			}

			byte[] data = byteArrayOutputStream.toByteArray();
			GameController.instance.store.writeRecord(2, data, 0, data.length);
			dataOutputStream.close();
			byteArrayOutputStream.close();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

	}

	/**
	 * Reads record 2 in the same order it was written. If the record is short, the exception is
	 * printed and the fields read before it stay overwritten.
	 */
	private void loadState() {
		try {
			byte[] data = GameController.instance.store.readRecord(2);
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
			DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
			credits = dataInputStream.readInt();
			score = dataInputStream.readInt();
			this.chapter = dataInputStream.readInt();
			this.level = dataInputStream.readInt();

			int i1;
			for (i1 = 0; i1 < this.dayScores.length; ++i1) {
				this.dayScores[i1] = dataInputStream.readInt();
			}

			for (i1 = 0; i1 < achievementFlags.length; ++i1) {
				achievementFlags[i1] = dataInputStream.readInt();
			}

			for (i1 = 0; i1 < this.staffLevels.length; ++i1) {
				this.staffLevels[i1] = dataInputStream.readInt();
			}

			dataInputStream.close();
			byteArrayInputStream.close();
		} catch (Exception exception) {
			exception.printStackTrace();
		}

	}

	/**
	 * When open is set, the machine is first marked in cookerStatus and digit string machine*3+1 is
	 * added. Icons and the sprite for the machine are reloaded in every case.
	 */
	private void refreshMachine(int machine, boolean open) {
		if (open) {
			cookerStatus[machine] = 1;
			this.addDigitString(machine * 3 + 1);
		}

		this.loadUpgradeIcons(machine);
		this.loadMachineSprite(machine);
	}

	/**
	 * Returns false in gameMode 2 or while any board row has [1] below [2]. Returns true at once,
	 * with no other effect, if any of the three playerStates has [0] above -3. Only when all three
	 * are at -3 or lower does the day-end branch below run.
	 */
	private boolean checkComplete() {
		if (this.gameMode == 2) {
			return false;
		} else {
			for (int i1 = 0; i1 < this.board.length; ++i1) {
				if (this.board[i1][1] < this.board[i1][2]) {
					return false;
				}
			}

			for (int i2 = 0; i2 < 3; ++i2) {
				if (playerStates[i2][0] > -3) {
					return true;
				}
			}

			// The very first day sets flags and fires trigger 18 instead of moving to state 6.
			if (this.chapter == 0 && this.level == 0) {
				this.finished = true;
				this.orderRequested = true;
				this.dialogue.loadDialog(18);
			} else {
				this.setState(6);
				// Unlock the achievements reached so far
				if (chapter == 0 && this.level == 0) {
					this.achievementFlags[0] = 1;
				}

				if (this.chapter == 0 && this.level == 4) {
					this.achievementFlags[1] = 1;
				}

				if (this.chapter == 2 && this.level == 4) {
					this.achievementFlags[2] = 1;
				}

				// The thresholds are inclusive counts: above 49 means at least 50.
				if (this.staffLevels[3] > 49) {
					this.achievementFlags[3] = 1;
				}

				// staffLevels[4] grows by one for each day rated 1 in step 0, so this needs five
				// such days and the check below needs eighteen.
				if (this.staffLevels[4] > 4) {
					this.achievementFlags[4] = 1;
				}

				if (this.score >= 10000) {
					this.achievementFlags[5] = 1;
				}

				if (this.staffLevels[6] > 29) {
					this.achievementFlags[6] = 1;
				}

				if (this.staffLevels[7] > 99) {
					this.achievementFlags[7] = 1;
				}

				if (this.staffLevels[4] > 17) {
					this.achievementFlags[8] = 1;
				}
			}

			return true;
		}
	}


    /*
     * Rebuilds the playing state for one level. resetGame first stops and frees every sprite and
     * clears timers, counters and the nine-slot arrays. It then picks one setup table and writes the
     * funds, slot rows, machine levels, grid width, energy thresholds, board rows and goal values. The
     * choice runs in a fixed order: gameMode 2 comes first, then a guideStep value under 24, and
     * otherwise chapter picks one of five groups and level picks one of five entries inside it. Only
     * the gameMode 2 path and the table path call loadSceneImages, and only the table path may go on
     * to call startOpeningBanner.
     */

    // Clears the game state and sets up the board, counters and sprites for the current stage and level.
    private void resetGame() {
        // Zero the per-level timers before any branch runs, so no count carries over from the
        // previous level.
        fryTimer = 0;
        bakeTimer = 0;
        listScrollY = 0;
        // All nine slots start at -1. Each table below then sets to 0 exactly the slots it passes
        // to refreshMachine with false. Slots passed with true, and unused slots, are not touched
        // again here after this fill.
        cookerStatus = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1};
        // Stop comes before release, and the field is nulled afterwards. A later reset then finds
        // null and skips this sprite instead of releasing it a second time. The same sequence
        // repeats for each sprite below.
        if (burgerMachine != null) {
            burgerMachine.clearImages();
            burgerMachine.clearCache();
            burgerMachine = null;
        }
        if (fryer != null) {
            fryer.clearImages();
            fryer.clearCache();
            fryer = null;
        }
        if (oven != null) {
            oven.clearImages();
            oven.clearCache();
            oven = null;
        }
        if (friesMachine != null) {
            friesMachine.clearImages();
            friesMachine.clearCache();
            friesMachine = null;
        }
        if (iceCreamMachine != null) {
            iceCreamMachine.clearImages();
            iceCreamMachine.clearCache();
            iceCreamMachine = null;
        }
        if (drinkMachine != null) {
            drinkMachine.clearImages();
            drinkMachine.clearCache();
            drinkMachine = null;
        }
        if (cakeMachine != null) {
            cakeMachine.clearImages();
            cakeMachine.clearCache();
            cakeMachine = null;
        }
        if (sandwichMachine != null) {
            sandwichMachine.clearImages();
            sandwichMachine.clearCache();
            sandwichMachine = null;
        }
        if (saladStation != null) {
            saladStation.clearImages();
            saladStation.clearCache();
            saladStation = null;
        }
        // Reuse the existing Vector when there is one, so any holder of this reference still sees
        // the emptied list. It is created only on the first reset.
        if (digitStrings != null) {
            digitStrings.removeAllElements();
        } else {
            digitStrings = new Vector();
        }
        // Baseline values. Every branch below writes funds again, and gridRows keeps this 0 except
        // in the guideStep branch.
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
        for (int i = 0; i < 9; i++) {
            machineLevels[i] = 1;
            machineTimers[i] = 0;
            machineSpeeds[i] = 0;
            cookProgress[i] = 0;
            queueCounts[i] = 0;
        }
        // Fresh zeroed flags, replacing the array used in the previous level.
        cellFlags = new int[9];
        totalIncome = 0;
        scrollTotal = 0;
        // Cleared here. Every branch below sets it again, to a goal value or to -1.
        goalIndex = 0;
        // The gameMode 2 setup is checked before guideStep and chapter, so it wins whatever those
        // hold.
        if (gameMode == 2) {
            funds = 0;
            // Slot 0 is the only one passed true, and all eight others are passed false. The calls
            // run in this order: 0, 1, 3, 5, 2, 4, 6, 7, 8.
            refreshMachine(0, true);
            refreshMachine(1, false);
            refreshMachine(3, false);
            refreshMachine(5, false);
            refreshMachine(2, false);
            refreshMachine(4, false);
            refreshMachine(6, false);
            refreshMachine(7, false);
            refreshMachine(8, false);
            // Mark each slot passed to refreshMachine with false. Slot 0 keeps its -1.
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
            for (int i = 0; i < 2; i++) {
                placeUnit();
            }
            // The widest grid used by any setup is 12 columns, matched only by chapter 4, level 4.
            gridCols = 12;
            energyMax = 0;
            energyMid = 0;
            // A board with zero rows, so any loop over board rows does nothing for this setup.
            board = new int[0][0];
            maxDigits = 2;
            // No goal index for this setup. It also appears from chapter 3, level 3 onward.
            goalIndex = -1;
            lastGoalIndex = goalIndex;
            // Mode 1 and then loadSceneImages. The return skips the table switch and never calls
            // set on this path.
            mode = 1;
            loadSceneImages();
            return;
        } else if (guideStep < 24) {
            funds = 0;
            refreshMachine(0, true);
            for (int i = 0; i < 4; i++) {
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
            // group until chapter is set again.
            chapter = -1;
            // Returns without calling loadSceneImages or startOpeningBanner.
            return;
        } else {
            // There is no default case. A chapter value outside 0 to 4 runs no table, leaving mode,
            // board, gridCols and the energy values as they were. The code after the switch still
            // runs.
            switch (chapter) {
                case 0:
                    // The inner switches have no default either. A level outside 0 to 4 writes no
                    // table, but mode is still set after the switch.
                    switch (level) {
                        case 0:
                            // First entry: no starting funds, only slot 0 active, two placeUnit
                            // calls and a four-column grid.
                            funds = 0;
                            refreshMachine(0, true);
                            for (int i = 0; i < 2; i++) {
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
                            refreshMachine(0, true);
                            refreshMachine(1, false);
                            cookerStatus[1] = 0;
                            machineLevels[0] = 2;
                            for (int i = 0; i < 2; i++) {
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
                            refreshMachine(0, true);
                            refreshMachine(1, false);
                            cookerStatus[1] = 0;
                            machineLevels[0] = 3;
                            for (int i = 0; i < 2; i++) {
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
                            refreshMachine(0, true);
                            refreshMachine(1, false);
                            cookerStatus[1] = 0;
                            machineLevels[0] = 3;
                            machineLevels[1] = 2;
                            for (int i = 0; i < 1; i++) {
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
                            refreshMachine(0, true);
                            refreshMachine(1, false);
                            refreshMachine(2, false);
                            cookerStatus[1] = 0;
                            cookerStatus[2] = 0;
                            machineLevels[0] = 3;
                            machineLevels[1] = 3;
                            for (int i = 0; i < 2; i++) {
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
                            refreshMachine(1, true);
                            refreshMachine(2, true);
                            refreshMachine(0, false);
                            refreshMachine(3, false);
                            cookerStatus[0] = 0;
                            cookerStatus[3] = 0;
                            machineLevels[0] = 3;
                            machineLevels[1] = 3;
                            machineLevels[2] = 2;
                            for (int i = 0; i < 2; i++) {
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
                            refreshMachine(0, true);
                            refreshMachine(1, true);
                            refreshMachine(2, true);
                            refreshMachine(3, false);
                            cookerStatus[3] = 0;
                            machineLevels[0] = 3;
                            machineLevels[1] = 3;
                            machineLevels[2] = 3;
                            // Three placeUnit calls in this entry.
                            for (int i = 0; i < 3; i++) {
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
                            refreshMachine(0, false);
                            refreshMachine(1, false);
                            refreshMachine(2, true);
                            refreshMachine(3, false);
                            cookerStatus[0] = 0;
                            cookerStatus[1] = 0;
                            cookerStatus[3] = 0;
                            machineLevels[0] = 3;
                            machineLevels[1] = 3;
                            machineLevels[2] = 3;
                            machineLevels[3] = 2;
                            for (int i = 0; i < 2; i++) {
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
                            refreshMachine(0, true);
                            refreshMachine(1, true);
                            refreshMachine(2, true);
                            refreshMachine(3, true);
                            refreshMachine(4, false);
                            cookerStatus[4] = 0;
                            machineLevels[0] = 3;
                            machineLevels[1] = 3;
                            machineLevels[2] = 3;
                            machineLevels[3] = 3;
                            for (int i = 0; i < 5; i++) {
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
                            refreshMachine(0, true);
                            refreshMachine(1, true);
                            refreshMachine(2, true);
                            refreshMachine(3, true);
                            refreshMachine(4, false);
                            refreshMachine(5, false);
                            cookerStatus[4] = 0;
                            cookerStatus[5] = 0;
                            machineLevels[0] = 3;
                            machineLevels[1] = 3;
                            machineLevels[2] = 3;
                            machineLevels[3] = 3;
                            machineLevels[4] = 2;
                            for (int i = 0; i < 5; i++) {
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
                            refreshMachine(2, true);
                            refreshMachine(3, false);
                            refreshMachine(4, false);
                            refreshMachine(5, false);
                            cookerStatus[3] = 0;
                            cookerStatus[4] = 0;
                            cookerStatus[5] = 0;
                            machineLevels[2] = 3;
                            machineLevels[3] = 3;
                            machineLevels[4] = 3;
                            for (int i = 0; i < 3; i++) {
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
                            refreshMachine(1, true);
                            refreshMachine(3, false);
                            refreshMachine(4, false);
                            refreshMachine(5, false);
                            cookerStatus[3] = 0;
                            cookerStatus[4] = 0;
                            cookerStatus[5] = 0;
                            machineLevels[1] = 3;
                            machineLevels[3] = 3;
                            machineLevels[4] = 3;
                            machineLevels[5] = 2;
                            for (int i = 0; i < 2; i++) {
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
                            refreshMachine(0, true);
                            refreshMachine(3, false);
                            refreshMachine(4, false);
                            refreshMachine(5, false);
                            cookerStatus[3] = 0;
                            cookerStatus[4] = 0;
                            cookerStatus[5] = 0;
                            machineLevels[0] = 3;
                            machineLevels[4] = 3;
                            machineLevels[5] = 3;
                            for (int i = 0; i < 2; i++) {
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
                            refreshMachine(1, true);
                            refreshMachine(5, true);
                            refreshMachine(3, false);
                            refreshMachine(6, false);
                            cookerStatus[3] = 0;
                            cookerStatus[6] = 0;
                            machineLevels[1] = 3;
                            machineLevels[5] = 3;
                            machineLevels[3] = 3;
                            machineLevels[6] = 2;
                            for (int i = 0; i < 3; i++) {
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
                            refreshMachine(4, true);
                            refreshMachine(3, false);
                            refreshMachine(6, false);
                            cookerStatus[3] = 0;
                            cookerStatus[6] = 0;
                            machineLevels[4] = 3;
                            machineLevels[3] = 3;
                            machineLevels[6] = 3;
                            for (int i = 0; i < 4; i++) {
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
                            refreshMachine(0, true);
                            refreshMachine(5, true);
                            refreshMachine(7, false);
                            cookerStatus[7] = 0;
                            machineLevels[0] = 3;
                            machineLevels[5] = 3;
                            machineLevels[7] = 2;
                            for (int i = 0; i < 2; i++) {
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
                            refreshMachine(5, true);
                            refreshMachine(6, true);
                            refreshMachine(7, false);
                            cookerStatus[7] = 0;
                            machineLevels[5] = 3;
                            machineLevels[6] = 3;
                            machineLevels[7] = 3;
                            for (int i = 0; i < 1; i++) {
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
                            refreshMachine(1, true);
                            refreshMachine(3, true);
                            refreshMachine(4, false);
                            refreshMachine(8, false);
                            cookerStatus[4] = 0;
                            cookerStatus[8] = 0;
                            machineLevels[1] = 3;
                            machineLevels[3] = 3;
                            machineLevels[4] = 3;
                            machineLevels[8] = 2;
                            for (int i = 0; i < 3; i++) {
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
                            refreshMachine(0, true);
                            refreshMachine(2, true);
                            refreshMachine(3, true);
                            refreshMachine(5, true);
                            refreshMachine(8, false);
                            cookerStatus[8] = 0;
                            machineLevels[0] = 3;
                            machineLevels[2] = 3;
                            machineLevels[3] = 3;
                            machineLevels[5] = 3;
                            machineLevels[8] = 3;
                            for (int i = 0; i < 3; i++) {
                                placeUnit();
                            }
                            gridCols = 8;
                            energyMax = 230;
                            energyMid = 350;
                            board = new int[][]{new int[]{27, 0, 1}};
                            maxDigits = 2;
                            // From this entry onward every table sets goalIndex to -1, as the
                            // gameMode 2 setup does.
                            goalIndex = -1;
                            lastGoalIndex = goalIndex;
                            break;
                        case 4:
                            funds = 0;
                            refreshMachine(2, true);
                            refreshMachine(3, true);
                            refreshMachine(4, false);
                            refreshMachine(6, false);
                            refreshMachine(8, false);
                            cookerStatus[4] = 0;
                            cookerStatus[6] = 0;
                            cookerStatus[8] = 0;
                            machineLevels[3] = 3;
                            machineLevels[2] = 3;
                            machineLevels[4] = 3;
                            machineLevels[6] = 3;
                            machineLevels[8] = 3;
                            for (int i = 0; i < 3; i++) {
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
                            refreshMachine(6, true);
                            refreshMachine(7, false);
                            refreshMachine(8, false);
                            cookerStatus[7] = 0;
                            cookerStatus[8] = 0;
                            machineLevels[6] = 3;
                            machineLevels[7] = 3;
                            machineLevels[8] = 3;
                            for (int i = 0; i < 2; i++) {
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
                            refreshMachine(4, true);
                            refreshMachine(5, true);
                            refreshMachine(6, true);
                            refreshMachine(7, false);
                            refreshMachine(8, false);
                            cookerStatus[7] = 0;
                            cookerStatus[8] = 0;
                            machineLevels[4] = 3;
                            machineLevels[5] = 3;
                            machineLevels[6] = 3;
                            machineLevels[7] = 3;
                            machineLevels[8] = 3;
                            for (int i = 0; i < 3; i++) {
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
                            refreshMachine(3, true);
                            refreshMachine(7, true);
                            refreshMachine(4, false);
                            refreshMachine(5, false);
                            cookerStatus[4] = 0;
                            cookerStatus[5] = 0;
                            machineLevels[3] = 3;
                            machineLevels[4] = 3;
                            machineLevels[5] = 3;
                            machineLevels[7] = 3;
                            for (int i = 0; i < 3; i++) {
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
                            refreshMachine(0, true);
                            refreshMachine(1, true);
                            refreshMachine(2, true);
                            refreshMachine(3, true);
                            refreshMachine(4, false);
                            refreshMachine(5, false);
                            refreshMachine(6, false);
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
                            for (int i = 0; i < 3; i++) {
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
                            refreshMachine(0, true);
                            refreshMachine(1, true);
                            refreshMachine(3, true);
                            refreshMachine(5, true);
                            refreshMachine(2, false);
                            refreshMachine(4, false);
                            refreshMachine(6, false);
                            refreshMachine(7, false);
                            refreshMachine(8, false);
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
                            for (int i = 0; i < 5; i++) {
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
            // Runs for every table-path call, including chapter or level values that matched no
            // table.
            loadSceneImages();
            // startOpeningBanner is skipped only for chapter 0, level 0. Every other table-path setup,
            // including an unmatched chapter or level, calls it after the images are loaded.
            if (chapter != 0 || level != 0) {
                startOpeningBanner();
            }
        }
    }



    /*
     * Runs a scripted tutorial on top of GameOverlay and reacts to slot events during it. advanceStage
     * uses guideStep as a program counter: each step loads a numbered dialog into dialogue and moves on
     * only once dialogue.finished is true. Both methods share finished, hintPending and arrowIndex
     * with the dialog display. checkTrigger shows one-off hint dialogs that depend on chapter, level,
     * board, itemTarget and funds.
     */
    /**
     * Set to 1 once dialog 32 is shown, so checkTrigger does not show it again while the flag
     * stays 1.
     */
    private int actionFlag = 0;

    // Walks the scripted tutorial sequence, waiting for each dialog to finish before the next step.
    private void advanceStage() {
        // The sequence also stops when phase is 12, whatever guideStep holds.
        if (this.guideStep >= this.lastGuideStep || this.phase == 12)
            return;
        // busy is raised on every call that passes the guard and is cleared only by steps 10,
        // 11, 13 and 24.
        this.busy = true;
        switch (this.guideStep) {
            case 0:
                this.finished = true;
                this.dialogue.loadDialog(1);
                this.guideStep++;
                break;

            case 1:
                if (this.dialogue.finished) {
                    this.finished = true;
                    this.dialogue.loadDialog(2);
                    this.guideStep++;
                    this.hintPending = true;
                    this.arrowIndex = 0;
                }
                break;
            case 2:
                if (this.dialogue.finished) {
                    this.finished = true;
                    this.dialogue.loadDialog(3);
                    this.guideStep++;
                    this.hintPending = true;
                    this.arrowIndex = 1;
                }
                break;
            case 3:
                if (this.dialogue.finished) {
                    this.finished = true;
                    this.dialogue.loadDialog(4);
                    this.guideStep++;
                    this.hintPending = false;
                }
                break;
            case 4:
                if (this.dialogue.finished) {
                    resetSlot(0);
                    this.guideStep++;
                }
                break;

            case 6:
                this.finished = true;
                this.dialogue.loadDialog(5);
                this.guideStep++;
                break;

            case 7:
                if (this.dialogue.finished) {
                    // Before dialog 6, the first player's state entry 3 is set to 24 and entry 1
                    // to one below maxScore.
                    this.playerStates[0][3] = 24;
                    this.playerStates[0][1] = this.maxScore - 1;
                    this.finished = true;
                    this.dialogue.loadDialog(6);
                    this.guideStep++;
                    this.hintPending = true;
                    this.arrowIndex = 2;
                }
                break;
            case 8:
                if (this.dialogue.finished) {
                    this.finished = true;
                    this.dialogue.loadDialog(7);
                    this.guideStep++;
                    this.hintPending = false;
                }
                break;
            case 9:
                if (this.dialogue.finished) {
                    this.finished = true;
                    this.dialogue.loadDialog(8);
                    this.guideStep++;
                    this.hintPending = true;
                    this.arrowIndex = 3;
                }
                break;

            case 10:
            // These steps clear busy without advancing guideStep, so the sequence stays here until
            // guideStep is changed outside this method.
            case 11:
                this.busy = false;
                break;
            case 12:
                break;
            case 13:
                this.busy = false;
                break;

            case 14:
                this.finished = true;
                this.dialogue.loadDialog(10);
                this.guideStep++;
                break;

            case 15:
                if (this.dialogue.finished) {
                    this.finished = true;
                    this.dialogue.loadDialog(11);
                    this.guideStep++;
                    // After each of dialogs 11 to 15 is loaded, a key code of -2 is fed to
                    // handlePanelKey.
                    handlePanelKey(-2);
                }
                break;
            case 16:
                if (this.dialogue.finished) {
                    this.finished = true;
                    this.dialogue.loadDialog(12);
                    this.guideStep++;
                    handlePanelKey(-2);
                }
                break;
            case 17:
                if (this.dialogue.finished) {
                    this.finished = true;
                    this.dialogue.loadDialog(13);
                    this.guideStep++;
                    handlePanelKey(-2);
                }
                break;
            case 18:
                if (this.dialogue.finished) {
                    this.finished = true;
                    this.dialogue.loadDialog(14);
                    this.guideStep++;
                    handlePanelKey(-2);
                }
                break;
            case 19:
                if (this.dialogue.finished) {
                    this.finished = true;
                    this.dialogue.loadDialog(15);
                    this.guideStep++;
                    handlePanelKey(-2);
                }
                break;
            case 20:
                if (this.dialogue.finished) {
                    // guideStep is not advanced here, so handlePanelKey(-7) runs on every call while the
                    // dialog stays finished.
                    handlePanelKey(-7);
                }
                break;

            case 21:
                this.finished = true;
                this.dialogue.loadDialog(16);
                this.guideStep++;
                break;

            case 22:
                if (this.dialogue.finished) {
                    // Steps 22 to 24 follow the fade: start fade 1, wait until fadeActive is
                    // false, then reset the round under fade 0 and wait again.
                    startFade(1);
                    this.guideStep++;
                }
                break;

            case 23:
                if (!this.fadeActive) {
                    startFade(0);
                    this.guideStep++;
                    this.chapter = 0;
                    resetGame();
                    setState(0);
                }
                break;

            case 24:
                if (!this.fadeActive) {
                    // Setting guideStep to lastGuideStep + 1 (28 with lastGuideStep 27) makes the guard at the
                    // top end the sequence for good.
                    this.guideStep = this.lastGuideStep + 1;
                    this.busy = false;
                    this.finished = true;
                    this.dialogue.loadDialog(17);
                }
                break;
        }
    }

    /**
     * Chooses a hint dialog for an event on the given slot; a slot with no matching case does
     * nothing.
     */
    private void checkTrigger(int slot) {
        switch (slot) {
            case 0:
                if (this.chapter == 0 && this.level == 0) {
                    // Only item 6 pauses play and highlights slot 6; any other item in this state
                    // unpauses.
                    if (this.currentEnergy == 6) {
                        this.hintPending = true;
                        this.arrowIndex = 6;
                        this.finished = true;
                        this.dialogue.loadDialog(28);
                    } else {
                        this.hintPending = false;
                    }
                }
                break;

            case 1:
                // board must be allocated before slots 1 to 3 are checked while stage and
                // level are both 0.
                if (this.chapter == 0 && this.level == 0 && this.board[0][1] == 2) {
                    this.finished = true;
                    this.dialogue.loadDialog(29);
                }
                break;

            // Cases 2 and 3 fall through to the next case when the stage check fails.
            case 2:
                if (this.chapter == 0 && this.level == 0) {
                    if (this.board[0][1] == 0) {
                        this.finished = true;
                        this.dialogue.loadDialog(30);
                    }
                    break;
                }

            case 3:
                if (this.chapter == 0 && this.level == 0) {
                    if (this.board[0][1] == 1) {
                        this.finished = true;
                        this.dialogue.loadDialog(31);
                    }
                    break;
                }

            // Through the fall-through, slot 2 or 3 with level 1 also reaches this check. For
            // example, slot 2 with stage 0, level 1, flags[0] 1, funds 150 and actionFlag 0
            // loads dialog 32.
            case 4:
                if (this.chapter == 0 && this.level == 1 && this.itemTarget[0] == 1
                        && this.funds >= 150 && this.actionFlag == 0) {
                    this.finished = true;
                    this.dialogue.loadDialog(32);
                    this.actionFlag = 1;
                }
                break;
        }
    }
}
