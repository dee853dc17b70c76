/*
 * Runs a per-frame update for a game screen in two phases: phase 1 loads resources and initialises
 * state at fixed values of messageCount, then hands off through setState, and phase 0 runs the
 * play loop. Each play update drains the score pool, advances slot timers and energy, walks lane
 * items toward their rows, moves grid items between slots, refills lanes from stock and scrolls
 * the view origin. Positions, targets and animation frame codes live in the shared arrays
 * itemState, itemTarget and slotPositions, all indexed by slot number.
 */
package unnamed;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Screen implements J2ME.Updatable {

    private boolean finished;
    private int phase = 1;
    private int selectedIndex = -1;
    private int stage3 = 0;
    private int stepLimit = 5;
    private int gameMode;
    private int frameCount;
    private int laneFrame[] = {0, 0, 0};
    private int pendingAction;
    private int scrollSpeed = 4;
    private int originX = 40;
    private int originY;
    private boolean paused;
    /**
     * Home x,y of each of the 12 slots; slot i sits in grid row i / 3 and column i % 3, so slot 4
     * is row 1, column 1 at (120, 209). Loops index this up to slotTotal, so slotTotal must not
     * exceed 12.
     */
    private int slotPositions[][] = {
        {
            97, 169
        }, {
        120, 169
    }, {
        143, 169
    }, {
        42, 199
    }, {
        120, 209
    }, {
        197, 199
    }, {
        55, 246
    }, {
        133, 251
    }, {
        210, 246
    }, {
        55, 290
    }, {
        107, 290
    }, {
        178, 290
    }
    };
    /**
     * Per slot: [0] is an animation frame code (0 idle, 2 arrived, 6, 7 up, 8 down, 9 waiting),
     * and [1] and [2] are coordinates.
     */
    private int itemState[][] = new int[slotTotal][3];
    private int laneActive[] = new int[3];
    private int laneBusy[] = new int[3];
    private int moveSpeed = 3;
    /**
     * One-based destination slot for each item, with 0 meaning it is not moving; row of the
     * destination is (itemTarget - 1) / 3.
     */
    private int itemTarget[] = new int[slotTotal];
    private Image[] images;
    private int messageCount;
    private AnimatedSprite cardSprites[];
    private AnimatedSprite activeSprites[];
    private int enemyRows[][];
    private int animStep;
    private int currentEnergy;
    private int stage2 = 100;
    private int cancelKeyCode = 27;
    private Tracker achievements = new Tracker();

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
                    if (pool > 100) {
                        score += 100;
                        pool -= 100;
                    } else if (pool > 10) {
                        score += 10;
                        pool -= 10;
                        checkTrigger(4);
                    } else if (pool > 0) {
                        score++;
                        pool--;
                    }
                    for (int i = 0; i < slotTimers.length; i++) {
                        if (slotTimers[i] > 0) {
                            // A timer counts only once started above zero; it finishes when it
                            // passes slotDelays[i] * 20, e.g. delay 3 needs more than 60.
                            slotTimers[i] += Game.state.tickSpeed;
                            if (slotTimers[i] > slotDelays[i] * 20) {
                                slotTimers[i] = 0;
                                slotStates[i] = slotQueued[i];
                                slotQueued[i] = 0;
                                // Slot timer i maps to itemState row i + 3, so the three lane rows
                                // 0 to 2 are never reset here.
                                itemState[i + 3][0] = 0;
                                if (stage2 == 11) {
                                    finished = true;
                                    achievements.record(0);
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
                        if (itemState[i][1] < 55 + 65 * laneRows[i]) {
                            itemState[i][1] += moveSpeed;
                            itemState[i][0] = 8;
                            if (itemState[i][1] >= 55 + 65 * laneRows[i]) {
                                itemState[i][1] = 55 + 65 * laneRows[i];
                                itemState[i][0] = 2;
                                finishLaneTask(laneActive[i], i);
                            }
                        } else if (itemState[i][1] > 55 + 65 * laneRows[i]) {
                            itemState[i][1] -= moveSpeed;
                            itemState[i][0] = 7;
                            if (itemState[i][1] <= 55 + 65 * laneRows[i]) {
                                itemState[i][1] = 55 + 65 * laneRows[i];
                                itemState[i][0] = 2;
                                finishLaneTask(laneActive[i], i);
                            }
                        } else {
                            // Already at its row: marks that row busy and calls finishLaneTask on
                            // every such update while laneActive stays positive.
                            itemState[i][0] = 9;
                            laneBusy[laneRows[i]] = 1;
                            finishLaneTask(laneActive[i], i);
                        }
                    }
                }

                for (int i = 0; i < slotTotal; i++) {
                    if (slotGrid[i / 3][i % 3] != 0 && itemTarget[i] > 0) {
                        // Same grid row as the destination: the item heads straight for its own
                        // home position and clears its target on arrival.
                        if ((itemTarget[i] - 1) / 3 == i / 3) {
                            if (moveTowardTarget(i, slotPositions[i][0], slotPositions[i][1])) {
                                itemState[i][0] = 0;
                                itemTarget[i] = 0;
                            }
                        } else if (i % 3 < 2) {
                            if (moveTowardTarget(i, 75, slotPositions[i][1])) {
                                itemTarget[i] = i + 1;
                            }
                        } else if (moveTowardTarget(i, 165, slotPositions[i][1])) {
                            itemTarget[i] = i + 1;
                        }
                    }
                }

                for (int i = 0; i < 3; i++) {
                    // claimSlot is first called with false and, when slot i in row 0 is filled and
                    // idle, called again with true for lane i.
                    if (laneFrame[i] > 0 && !hasStock(i) && claimSlot(laneFrame[i], false, 0)) {
                        if (slotGrid[0][i] == 0) {
                            if (findFreePot(i) >= 0) {
                                // findFreePot is called twice, once to test for a free result and
                                // once to pass it on.
                                moveUnit(findFreePot(i), i);
                            }
                        } else if (itemTarget[i] == 0) {
                            claimSlot(laneFrame[i], true, i);
                            laneTimers[i] = 29;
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
                        if (Game.state.requested) {
                            loadState();
                            loadStatImages(0);
                            loadStatImages(1);
                        }
                        break;

                    case 90: // 'Z'
                        // Places each occupied slot's item at its home coordinates so the play
                        // loop starts with items at rest.
                        for (int i = 0; i < slotTotal; i++) {
                            if (slotGrid[i / 3][i % 3] > 0) {
                                itemState[i][1] = slotPositions[i][0];
                                itemState[i][2] = slotPositions[i][1];
                            }
                        }

                        break;

                    case 100: // 'd'
                        boxOpened = false;
                        boxClosing = false;
                        boxWidth = 0;
                        images = null;
                        // cancelKeyCode is 27, so stage2 becomes 28.
                        stage2 = cancelKeyCode + 1;
                        // Picks the next state: a requested restore goes to state 6 with animStep
                        // 3, mode 2 goes to state 0 with stage3 at 10, and any other mode prepares
                        // a stage and goes to state 7.
                        if (Game.state.requested) {
                            Game.state.requested = false;
                            animStep = 3;
                            setState(6);
                            break;
                        }

                        if (gameMode == 2) {
                            stage3 = 10;
                            setState(0);
                            break;
                        } else {
                            prepareStage(false, 0, 9);
                        }
                        setState(7);
                        break;
                }
                break;
        }
    }

}
