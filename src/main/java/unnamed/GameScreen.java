/*
 * Runs one play session of a food-serving level: it holds the chapter, level, worker, station,
 * counter and result-screen state and turns key presses into changes of that state. keyPressed
 * checks in a fixed order: dialogs first, then the message box, input blocking and tutorial
 * gating, and only then the current state number. In play state 0, a station digit either sends
 * finished food to the counter, assigns a free worker, starts cooking, or opens the recipe chooser
 * that drawChoicePopup paints. Sending food reserves a counter spot through putOnCounter and
 * launches a FlyItem whose per-frame step spawnFlyItem computes. The result state walks resultStep
 * from 1 to 3, then advances the level, rolls the chapter every levelsPerChapter levels and
 * rebuilds the level with initLevel.
 */
package unnamed;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameOverlay implements J2ME.KeyHandler {
    private boolean messageShown;
    /**
     * Screen state number. keyPressed handles 0 (play), 2, 3, 4, 5, 6 (results), 7 and 8. The
     * starting value 1 has no case of its own, so keys that get past the earlier checks are
     * ignored until the state changes.
     */
    private int state = 1;
    private int cursorRow = -1;
    private int cursorCol = -1;
    private int chapter = 0;
    private int level = 0;
    /**
     * Once level passes levelsPerChapter - 1, it wraps to 0 and chapter goes up by one, so each
     * chapter has 5 levels.
     */
    private int levelsPerChapter = 5;
    private int mode;
    private int tick;
    /**
     * Three counter spots, where 0 means empty. counterReserved marks spots claimed by food still
     * in flight. A spot counts as free only when both arrays hold 0 at its index.
     */
    private int[] counterFood = {0, 0, 0};
    private int[] counterReserved = {0, 0, 0};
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
    private int direction;
    private int stepCount = 4;
    private int stepDelay = 40;
    private int stepTimer;
    private Image[] workerImages;
    private boolean stationLocked;
    private int waitTime;
    private int serveCount;
    private int missCount;
    private int comboCount;
    private int guideStep;
    /**
     * keyPressed reads row station + 1 for stations 0 to 5: column 1 is the launch x, and column 2
     * minus 23 is the launch y.
     */
    private int[][] stationPos = {{4, 84, 199}, {1, 23, 228}, {2, 95, 237}, {3, 175, 228}, {1, 23, 275}, {2, 95, 280},
            {3, 175, 275}};
    private AnimatedSprite[] stationSprites;
    /**
     * Home position of each of the 12 worker slots, where slot = row * 3 + col of the staff grid.
     * A worker counts as at its station only when slotState[slot][1] and [2] equal this pair
     * exactly.
     */
    private int[][] slotHome = {{97, 169}, {120, 169}, {143, 169}, {42, 199}, {120, 209}, {197, 199}, {55, 246}, {133, 251},
            {210, 246}, {55, 290}, {107, 290}, {178, 290}};
    /**
     * Per worker slot: [0] is a state code, set to 6 when cooking starts; [1] and [2] are the
     * current x and y, compared against slotHome.
     */
    private int[][] slotState = new int[slotCount][3];
    private int[] counterTimer = new int[3];
    private int[] prepTime = new int[3];
    private int[] prepTotal = new int[3];
    private int queueLimit = 3;
    /**
     * A nonzero entry excludes the slot from findFreeSlot, even when the slot is staffed and not
     * busy.
     */
    private int[] slotTask = new int[slotCount];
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
    private Image[] pauseImages;
    private int pauseCursor;
    private Image[] menuImages;
    private int helpChoice;
    private Image[] customerImages;
    private Image[] counterImages;
    private Image[] trashImages;
    private Image[] iconImages;
    private Image[] numberImages;
    private Image[] effectImages;
    private boolean flashing;
    private int shopTab;
    private int shopCursor;
    private int panelX = 77;
    private int panelY = 51;
    private int panelWidth;
    private int panelHeight;
    private int panelStep;
    private Image[] foodIcons;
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
    private int[] keyFlash;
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
    private Image[] resultImages;
    private int resultStep;
    private int resultScore;
    private int resultStars;
    private int resultBonus;
    private int[] trophyThresholds = {1, 5, 10, 25, 45, 70, 100, 140};
    private int[] trophyFlags = new int[9];
    private int resultTimer;
    private int[] levelStars = new int[5];
    private int goalFood;
    private int goalCustomers;
    private int goalMoney;
    private int[][] goals;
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
    private int pick;
    private int pickCount;
    private boolean resultPending;
    private int tutorialTimer;
    /**
     * keyPressed gates keys only at tutorial steps 10, 11 and 13. The starting value 100 leaves
     * that gating off.
     */
    private int tutorialStep = 100;
    private int endMessage = 27;
    private AchievementTracker messageBox = new AchievementTracker();
    private boolean inputBlocked;
    private boolean tutorialArrow;
    private int guideTimer;
    private AnimatedSprite guideSprite;
    private int tipIndex = 0;

    /**
     * mode 2 makes the quit-dialog exit call releaseGame before switching to screen 3.
     */
    public GameScreen(int mode) {
        this.mode = mode;
    }

    /**
     * Entering state 6, the results screen, plays audio track 4, but only when music is enabled.
     */
    private void setState(int state) {
        this.state = state;
        if (state == 6 && GameController.instance.musicOn) {
            GameController.instance.audio.play(4);
        }
    }

    /**
     * Checks run in precedence order, and each stage returns early: key 1000, the open dialog, the
     * message box, inputBlocked, guide and tutorial gates, then dispatch on state. A key accepted
     * by a tutorial gate is not consumed; it falls through to the state switch and takes its
     * normal effect there.
     */
    public final void keyPressed(int key) {
        // Key code 1000 resets direction to -1, clearing the direction set by the arrow cases. It
        // does this in every state except 3.
        if (key == 1000 && this.state != 3) {
            this.direction = -1;
            return;
        }
        // While a dialog is shown, every key stops here. A normal dialog closes on -5 or 53 by
        // zeroing dialogTimer. The quit dialog leaves to screen 3 on -6, or returns to pause state
        // 2 on -7.
        if (this.dialogShown) {
            if (!this.quitDialog) {
                if (key == -5 || key == 53) {
                    this.dialogTimer = 0;
                    return;
                }
            } else {
                if (key == -6) {
                    // Pause images are dropped before the screen switch so they are not kept after
                    // leaving.
                    this.pauseImages = null;
                    if (this.mode == 2) {
                        this.releaseGame();
                    }
                    GameController.instance.switchScreen(3);
                    return;
                }
                if (key == -7) {
                    this.dialogTimer = 0;
                    this.quitDialog = false;
                    this.hudVisible = false;
                    setState(2);
                    this.slideHud(false, 0, 1);
                }
            }
            return;
        }
        // The message box takes all keys and closes only after messageBox.isDone() reports true.
        // Closing message 17 starts the tutorial, and message 27 resets progress and leaves the
        // session. A pending result then opens results state 6.
        if (this.messageShown) {
            if ((key == 53 || key == -5) && this.messageBox.isDone()) {
                this.messageShown = false;
                closeMessage();
                if (this.messageBox.id == 17) {
                    beginTutorial();
                }
                if (this.messageBox.id == 27) {
                    this.progress = 0;
                    this.releaseGame();
                    GameController.instance.switchScreen(3);
                }
                if (this.resultPending) {
                    this.resultPending = false;
                    setState(6);
                }
            }
            return;
        }
        if (this.inputBlocked) {
            return;
        }
        if (this.guideStep > 0 && this.guideStep == 1) {
            if (key != -6) {
                showHint(28);
                return;
            }
            this.guideStep = 2;
        }
        // Tutorial gating. At step 10 only key 49 advances. At step 11, keys are ignored until
        // readyFood[0] is positive, and then only 49 advances. At step 13, keys wait until
        // goals[0][1] is nonzero, and then -6 clears the arrow. Any other key shows a hint and is
        // discarded.
        if (this.tutorialStep == 10) {
            if (key != 49) {
                showHint(26);
                return;
            }
            this.tutorialStep++;
        } else if (this.tutorialStep == 11) {
            if (this.readyFood[0] <= 0) {
                return;
            }
            if (key != 49) {
                showHint(27);
                return;
            }
            this.tutorialStep++;
        } else if (this.tutorialStep == 13) {
            if (this.goals[0][1] == 0) {
                return;
            }
            if (key != -6) {
                showHint(28);
                return;
            }
            this.tutorialArrow = false;
        }
        switch (this.state) {
            case 0:
                // stationLocked makes state 0 ignore every key, including pause and shop.
                if (!this.stationLocked) {
                    switch (key) {
                        // -7 first closes an open recipe chooser. Only when none is open does it
                        // slide the HUD away and enter pause state 2.
                        case -7:
                            if (this.choosing) {
                                this.choosing = false;
                                this.popupImages = null;
                                return;
                            }
                            this.hudVisible = false;
                            setState(2);
                            slideHud(false, 0, 1);
                            return;
                        // -6 opens shop state 5 with the cursor at 0, and does nothing while the
                        // recipe chooser is open.
                        case -6:
                            if (!this.choosing) {
                                this.hudVisible = false;
                                this.shopCursor = 0;
                                setState(5);
                                slideHud(false, 0, 1);
                                return;
                            }
                            return;
                        // The four arrow codes -4, -3, -2 and -1 set direction 3, 2, 1 and 0
                        // respectively.
                        case -4:
                            this.direction = 3;
                            return;
                        case -3:
                            this.direction = 2;
                            return;
                        case -2:
                            this.direction = 1;
                            return;
                        case -1:
                            this.direction = 0;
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
                            // below recipeCount. The recipe id is chosenStation * 3 + index + 1;
                            // for example, station 2 with index 1 gives recipe 8. An index that is
                            // out of range leaves the chooser open.
                            if (this.choosing) {
                                if (station < this.recipeCount[this.chosenStation]) {
                                    this.cooking[this.chosenStation] = 1;
                                    this.recipe[this.chosenStation] = (this.chosenStation * 3) + station + 1;
                                    this.slotState[this.chosenStation + 3][0] = 6;
                                    this.choosing = false;
                                    this.popupImages = null;
                                }
                                return;
                            }
                            this.keyFlash[station] = station + 9;
                            // Finished food has priority: when a station holds ready food, the key
                            // sends it instead of touching the worker or cooking.
                            if (this.readyFood[station] > 0) {
                                // the food can only be sent when some counter spot is neither filled nor reserved
                                boolean hasFreeSpot = false;
                                for (int spot = 0; spot < this.counterFood.length; spot++) {
                                    if (this.counterFood[spot] == 0 && this.counterReserved[spot] == 0) {
                                        hasFreeSpot = true;
                                        break;
                                    }
                                }
                                if (!hasFreeSpot) {
                                    showHint(19);
                                    return;
                                }
                                // Passing 1 only reserves a spot now, so later presses see it as
                                // taken. The food value itself travels with the fly item launched
                                // just below.
                                putOnCounter(this.readyFood[station], 1);
                                // Stations 6 to 8 launch from the bottom row. Stations 0 to 5
                                // launch 23 pixels above their stationPos row; for station 0 that
                                // is (23, 205).
                                if (station >= 6) {
                                    this.spawnFlyItem(this.bottomStationX[station - 6], 292, 0, this.readyFood[station]);
                                } else {
                                    this.spawnFlyItem(this.stationPos[station + 1][1], this.stationPos[station + 1][2] - 23, 0, this.readyFood[station]);
                                }
                                // Clearing the ready food stops a second press from sending the
                                // same dish again.
                                this.readyFood[station] = 0;
                                return;
                            }
                            // Station n uses worker slot n + 3, in staff row (n + 3) / 3 and
                            // column (n + 3) % 3; for example, station 0 maps to row 1, column 0.
                            // If that slot is unstaffed, an idle worker from the same row is
                            // assigned instead, or hint 6 is shown when there is none.
                            if (this.recipeCount[station] > 0) {
                                int slot = station + 3;
                                if (this.staff[slot / 3][slot % 3] == 0) {
                                    if (findFreeSlot(slot) >= 0) {
                                        assignWorker(findFreeSlot(slot), slot);
                                        return;
                                    }
                                    showHint(6);
                                    return;
                                }
                                // the worker has to stand at the station before cooking can start
                                if (!(this.slotState[slot][1] == this.slotHome[slot][0] && this.slotState[slot][2] == this.slotHome[slot][1])) {
                                    showHint(11);
                                    return;
                                }
                                // Cooking starts only when the station is idle. A station with a
                                // single recipe starts recipe station * 3 + 1 at once, and one
                                // with more recipes opens the chooser.
                                if (this.cooking[station] <= 0) {
                                    if (this.recipeCount[station] == 1) {
                                        this.cooking[station] = 1;
                                        this.recipe[station] = (station * 3) + 1;
                                        this.slotState[station + 3][0] = 6;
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
            // Pause menu. -7 slides the HUD back in and resets pauseCursor, while -6, -5 and 53
            // slide it in and keep the cursor. Up and down wrap over five entries, 0 to 4.
            case 2:
                switch (key) {
                    case -7:
                        slideHud(true, 0, 1);
                        this.hudVisible = true;
                        this.hudSliding = false;
                        this.pauseCursor = 0;
                        return;
                    case -6:
                    case -5:
                    case 53:
                        this.hudVisible = true;
                        this.hudSliding = false;
                        slideHud(true, 0, 1);
                        return;
                    case -2:
                    case 56:
                        if (this.pauseCursor < 4) {
                            this.pauseCursor = this.pauseCursor + 1;
                        } else {
                            this.pauseCursor = 0;
                        }
                        return;
                    case -1:
                    case 50:
                        if (this.pauseCursor > 0) {
                            this.pauseCursor = this.pauseCursor - 1;
                        } else {
                            this.pauseCursor = 4;
                        }
                        return;
                    default:
                        return;
                }
            // States 3 and 4 pass every key except the soft keys to their handlers. -6 and -7 only
            // set the HUD flags back to visible and not sliding.
            case 3:
                if (key != -6 && key != -7) {
                    handleUpgradeKey(key);
                    return;
                }
                this.hudVisible = true;
                this.hudSliding = false;
                return;
            case 4:
                if (key != -6 && key != -7) {
                    handleStaffKey(key);
                    return;
                }
                this.hudVisible = true;
                this.hudSliding = false;
                return;
            case 5:
                this.handleShopKey(key);
                return;
            case 6:
                switch (key) {
                    case -7:
                    case -5:
                    case 53:
                        // Confirming on step 1 moves to the pick step. It jumps straight to step 3
                        // when pick is below 1; otherwise it resets panelOffset to -150.
                        if (this.resultStep == 1) {
                            this.resultStep++;
                            if (this.pick < 1) {
                                this.resultStep++;
                                return;
                            }
                            this.panelOffset = -150;
                            return;
                        }
                        // Step 2 accepts confirm only once resultTimer has passed 60.
                        if (this.resultStep == 2 && this.resultTimer > 60) {
                            this.resultStep++;
                            return;
                        }
                        // Confirming on step 3 clears the result screen and advances the level.
                        // The chapter rolls when level passes 4, and chapters 1 to 4 each open a
                        // message (19, 21, 23, 25).
                        if (this.resultStep == 3) {
                            this.hudVisible = false;
                            this.hudSliding = false;
                            this.animFrame = 0;
                            this.resultImages = null;
                            this.resultStep = 0;
                            setState(0);
                            this.level++;
                            if (this.level > this.levelsPerChapter - 1) {
                                this.chapter++;
                                this.levelStars = new int[5];
                                this.level = 0;
                                if (this.chapter == 1) {
                                    this.messageShown = true;
                                    this.messageBox.show(19);
                                }
                                if (this.chapter == 2) {
                                    this.messageShown = true;
                                    this.messageBox.show(21);
                                }
                                if (this.chapter == 3) {
                                    this.messageShown = true;
                                    this.messageBox.show(23);
                                }
                                if (this.chapter == 4) {
                                    this.messageShown = true;
                                    this.messageBox.show(25);
                                }
                            }
                            // Finishing the first level of chapter 0 sets requestType 4 and
                            // creates a ResultScreen only when isLocked() returns true.
                            if (this.chapter == 0 && this.level == 1) {
                                GameController.instance.requestType = 4;
                                if (GameController.instance.isLocked()) {
                                    new ResultScreen();
                                }
                            }
                            if (this.chapter == 1 && this.level == 3) {
                                this.messageShown = true;
                                this.messageBox.show(20);
                            }
                            if (this.chapter == 2 && this.level == 2) {
                                this.messageShown = true;
                                this.messageBox.show(22);
                            }
                            if (this.chapter == 3 && this.level == 2) {
                                this.messageShown = true;
                                this.messageBox.show(24);
                            }
                            if (this.chapter == 4 && this.level == 2) {
                                this.messageShown = true;
                                this.messageBox.show(26);
                            }
                            // Passing chapter 4 means all 25 levels are done. chapter returns to 0
                            // and message 27 appears; closing it resets progress and leaves to
                            // screen 3. Otherwise the track follows the level: levels 0 and 3 play
                            // 1, levels 1 and 4 play 2, and level 2 plays 3.
                            if (this.chapter > 4) {
                                this.chapter = 0;
                                this.messageShown = true;
                                this.messageBox.show(27);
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
                                GameController.instance.audio.pendingTrack = 1;
                                GameController.instance.audio.pendingTrack = 2;
                                GameController.instance.audio.pendingTrack = 3;
                            }
                            // initLevel runs even when a message was just queued, so the next
                            // level is built behind the message box.
                            initLevel();
                            return;
                        }
                        return;
                    // On step 1, -6 replays the same level without incrementing it. On step 3 it
                    // saves chapter, level and coins before level is advanced, so the finished
                    // level is the one stored.
                    case -6:
                        if (this.resultStep == 1) {
                            this.hudVisible = false;
                            this.hudSliding = false;
                            this.animFrame = 0;
                            this.resultImages = null;
                            this.resultStep = 0;
                            setState(0);
                            initLevel();
                        }
                        if (this.resultStep == 3) {
                            GameController.instance.saveProgress(this.chapter, this.level, this.coins);
                            storeRecords();
                            showHint(21);
                        }
                        return;
                    // Picks form rows of four. Right stops at pickCount and left stops at 1. Down
                    // adds 4 and undoes the move if that passes pickCount, for example pick 3 with
                    // pickCount 6 stays at 3. Up subtracts 4 only when pick is above 4.
                    case -4:
                    case 54:
                        if (this.resultStep == 2) {
                            if (this.pick < this.pickCount) {
                                this.pick++;
                            }
                            updatePick();
                            return;
                        }
                        return;
                    case -3:
                    case 52:
                        if (this.resultStep == 2) {
                            if (this.pick > 1) {
                                this.pick--;
                            }
                            updatePick();
                            return;
                        }
                        return;
                    case -2:
                    case 56:
                        if (this.resultStep == 2) {
                            this.pick += 4;
                            if (this.pick > this.pickCount) {
                                this.pick -= 4;
                            }
                            updatePick();
                            return;
                        }
                        return;
                    case -1:
                    case 50:
                        if (this.resultStep == 2) {
                            if (this.pick > 4) {
                                this.pick -= 4;
                            }
                            updatePick();
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 7:
                switch (key) {
                    case -7:
                        slideHud(true, 0, 1);
                        this.hudVisible = true;
                        this.hudSliding = false;
                        return;
                    // -6 and -7 both restore the HUD; only -6 also sets helpChoice to 1.
                    case -6:
                        slideHud(true, 0, 1);
                        this.hudVisible = true;
                        this.hudSliding = false;
                        this.helpChoice = 1;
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
     * (counterTimer <= 0), then an empty staffed spot, then any empty spot. For example, with spot
     * 0 full, spot 1 staffed with timer 5 and spot 2 empty and unstaffed, spot 1 is chosen.
     * Nothing happens when food is 0 or less or no spot is empty.
     */
    private void putOnCounter(int food, int reserveOnly) {
        if (food > 0) {
            int chosen = -1;
            int busyStaffed = -1;
            int unstaffed = -1;
            // prefer an empty spot with an idle counter worker, then any staffed spot, then any empty spot
            for (int spot = 0; spot < this.counterFood.length; spot++) {
                // The loop breaks only on a first-tier match. Otherwise it keeps scanning, so the
                // fallbacks hold the last matching spot, not the first.
                if (this.counterFood[spot] == 0) {
                    if (this.staff[0][spot] == 1) {
                        if (this.counterTimer[spot] <= 0) {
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
                    this.counterFood[chosen] = food;
                    for (int spot = 0; spot < this.counterFood.length; spot++) {
                        this.counterReserved[spot] = 0;
                    }
                    return;
                }
                this.counterReserved[chosen] = 1;
            }
        }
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
            if (this.staff[row][col] > 0 && !isSlotBusy(index) && this.slotTask[index] == 0) {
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
            // Each icon comes from foodIcons index chosenStation * 9 + 2 * i + 1.
            int count = this.recipeCount[this.chosenStation];
            for (int i = 0; i < count; i++) {
                graphics.drawImage(this.popupImages[0], 160 - count * 46 / 2 + i * 46, 80, 20);
                graphics.drawImage(this.popupImages[i + 1], 160 - count * 46 / 2 + i * 46 - 8, 72, 20);
                graphics.drawImage(this.foodIcons[this.chosenStation * 9 + (i << 1) + 1], 160 - count * 46 / 2 + i * 46 + 18, 98, 3);
            }
            slideHud(false, -1, 1);
            drawHud(graphics);
        }
    }
}
