/*
 * Runs a management screen. drawScreen paints a sliding top bar with money, counts and clocks, a
 * progress bar that places a unit when it fills, a scrolling board list, rising income numbers, a
 * hint arrow and the opening stage banner, and it advances each of their counters by one step per
 * call. handleKey2 sends each key code either to tab selection, chosen by queueLength, or to the
 * open tab's actions: hiring, buying, upgrading, arranging slots, clearing and list browsing. The
 * two share fields: a hire sets cursorPos to 1, drawScreen counts it to 240 and then calls
 * placeUnit, and slot moves go through moveUnit. Image arrays are filled by the load methods and
 * must be loaded before the code that indexes them draws.
 */
package unnamed;

import J2ME.Updatable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameOverlay implements Updatable {
    private boolean finished;
    /**
     * The progress bar in drawScreen only advances while this is 0; it starts at 1, so the bar
     * holds until this is set to 0.
     */
    private int phase = 1;
    private int mode = -1;
    /**
     * Holds the mode whose scene images were last loaded; loadSceneImages reloads only when mode
     * differs from it.
     */
    private int gameScenes = -1;
    /**
     * Zero-based: the banner shows stage + 1 and level + 1, and stage 0 with level 0 hands over to
     * the first tutorial dialog.
     */
    private int stage = 0;
    private int level = 0;
    private int cursorTarget = 5;
    /**
     * A clearing in tab 4 needs at least one nonzero entry here and resets all three to 0.
     */
    private int laneFrame[] = {0, 0, 0};
    private Image countdownImages[];
    /**
     * While true and finished is false, drawScreen plays the opening banner; it is cleared once
     * the banner has closed.
     */
    private boolean paused;
    /**
     * Index 0 to 2 into countdownImages; image 0 also shows the stage and level numbers.
     */
    private int countdownFrame;
    /**
     * Frames the current banner image has been shown.
     */
    private int moveEnabled;
    /**
     * Half the height of the banner band, 0 to 10.
     */
    private int bonus;
    /**
     * 0 while the banner band opens and shows its images, 1 while it closes.
     */
    private int moveIndex;
    /**
     * Tutorial gate: 1 after the first banner, 2 allows only tab 3 to be opened, 3 keeps tab 3
     * open until slot row 1 column 0 is filled.
     */
    private int tutorialStep;
    /**
     * Screen x,y for each of the 12 slots. The index is row * 3 + column, matching
     * guestStats[row][column], so the four rows hold three slots each.
     */
    private int[][] slotPositions = {{97, 169}, {120, 169}, {143, 169},
                                     {42, 199}, {120, 209}, {197, 199},
                                     {55, 246}, {133, 251}, {210, 246},
                                     {55, 290}, {107, 290}, {178, 290}};//角色位置
    /**
     * Per slot: [0] a state value, [1] and [2] coordinates. placeUnit sets them to the slot's own
     * position, and moveUnit sets them to the source slot's position.
     */
    private int itemState[][] = new int[slotTotal][3];// 物品状态与坐标
    /**
     * moveUnit stores the source slot + 1 here, so 0 is left for no source; a move from slot 4
     * stores 5.
     */
    private int itemTarget[] = new int[slotTotal];
    /**
     * Used as the y offset of the whole top bar: 0 is fully shown and -60 fully hidden, stepped by
     * 6 per frame according to drawFlag.
     */
    private int cashTotal;
    /**
     * 0 slides the top bar in; any other value slides it out.
     */
    private int drawFlag = 0;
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
    private Image foodImages[];
    private Image customerImages[];
    private Image dishImages[];
    private Image ingredientImages[];
    private Image bubbleImages[];
    private Image frameImages2[];
    private Image adjustImages[];
    private Image buttonImages2[];
    private boolean inputModal;
    /**
     * Selected panel tab, 0 to 5; while inputModal is true it picks the branch in handleKey2.
     */
    private int queueLength;
    /**
     * Machine chosen in tab 0, wrapping over 0 to 8.
     */
    private int cursorFrame;
    private Image numberImages2[];
    /**
     * -1 means no machine is chosen for upgrade; otherwise it is an index into cookerStatus.
     */
    private int hoveredSeat = -1;
    private int attackMode;
    private int formationPick = -1; // 已选中位置
    /**
     * Slot cursor in tab 3, 0 to 11, in the same row * 3 + column order as slotPositions.
     */
    private int cursorSlot = 0;
    private int animTick;
    /**
     * 0 while choosing the unit to move, 1 once formationPick holds it and the next confirm
     * chooses the destination.
     */
    private int dragging;
    /**
     * Yes/no choice in tab 4: 0 runs the clearing, 1 only closes the tab.
     */
    private int buttonCursor;
    /**
     * listCursor is the selected board entry; listScroll counts the rows scrolled off and grows
     * only once listCursor passes 3.
     */
    private int listCursor, listScroll;
    private int flashTimer;
    private int glowPhase;
    private Image backgroundImages[];
    private Image panelImages[]; // 顶部栏图片
    private Image effectImages[];
    /**
     * Set to 199 when a clearing starts; while it is positive a new clearing is refused.
     */
    private int coinDrain = 0;
    /**
     * currentEnergy is compared first with energyMax and then with energyMid, which picks the
     * clock and marker that drawScreen shows.
     */
    private int currentEnergy;
    private int energyMax;
    private int energyMid;
    /**
     * Each row holds [0] a one-based icon number, [1] a current value and [2] a goal. Rows where
     * [1] has reached [2] show a done mark instead of a score line.
     */
    private int[][] board;
    //气泡
    private DialogueBox achievements = new DialogueBox();
    /**
     * While true, drawScreen draws the hint arrow at the spot chosen by arrowIndex.
     */
    private boolean hintPending;
    /**
     * Values 0 to 4 and 6 place the arrow; any other value draws nothing, but the animation still
     * advances.
     */
    private int arrowIndex;
    private AnimatedSprite arrowSprite; // 箭头指引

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
                    // gridRows counts placed units; handleKey2 compares it with gridCols to refuse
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
        drawClock(g, 62, cashTotal + 1, currentEnergy);
        // Below energyMax, the energyMax clock and marker 1 show; below energyMid, the second pair
        // shows; at or above it, the marker retracts. The marker type only changes while the
        // offset is 0, so marker 1 retracts fully before marker 2 drops.
        if (currentEnergy < energyMax) {// Min
            drawClock(g, 62, cashTotal + 16, energyMax);
            if (arrowOffset == 0) {
                arrowType = 1;
                arrowRetracting = 0;
            }
        } else if (currentEnergy < energyMid) {// Mid
            drawClock(g, 62, cashTotal + 16, energyMid);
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
        // A positive cursorPos means a hire is running; handleKey2 starts it at 1.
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
            // numberImages2's blocks of 9. For n = 5 that is 9 + 2 + 1 = 12, type 1 frame 3, which
            // loadUpgradeIcons(1) must have loaded.
            g.drawImage(numberImages2[
                    (board[i][0] - 1) / 3 * 9 + ((board[i][0] - 1) % 3 << 1) + 1],
                    102 + i % 3 * 65, cashTotal + 1 + 30 * (i / 3) + listScrollY, 20);
            if (board[i][1] >= board[i][2]) {
                g.drawImage(effectImages[9], 112 + i % 3 * 65, cashTotal + 10 + 30 * (i / 3) + listScrollY, 20);
            } else {
                drawScoreLine(g, board[i][1], board[i][2], 135 + i % 3 * 65, cashTotal + 20 + 30 * (i / 3) + listScrollY);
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
                            drawRightNumber(g, 170, 120, stage + 1, 0);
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
                        if (stage == 0 && level == 0) {
                            finished = true;
                            tutorialStep = 1;
                            achievements.loadDialog(34);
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
    * Loads one image group per call, chosen by fs from 0 to 5; other values load nothing. Each
    * call replaces that group's array, and after an exception the array's remaining entries stay
    * null.
    */
   private void loadImageSet(int fs) {
        try {
            if (fs == 0) {
                dishImages = new Image[20];
                for (int i = 0; i < 7; i++) {
                    dishImages[i] = Image.createImage("/menu/yk" + i + ".png");
                }
                for (int i = 0; i < slotTotal; i++) {
                    // Indices from 7 hold slotTotal numbered images, whose file numbers start at
                    // 1.
                    dishImages[i + 7] = Image.createImage("/wenzi/ykz" + (i+1) + ".png");
                }
                dishImages[19] = Image.createImage("/menu/tx1.png");
            } else if (fs == 1) {
                ingredientImages = new Image[20];
                for (int i = 0; i < 9; i++) {
                    // The two series are interleaved: image i lands at 2i and 2i + 1, so i = 3
                    // fills 6 and 7.
                    ingredientImages[i << 1] = Image.createImage("/jqwenzi/l" + i +".png");
                    ingredientImages[(i << 1) + 1] = Image.createImage("/jqwenzi/a" + i + ".png");
                }
                ingredientImages[18] = Image.createImage("/jqwenzi/wkf.png");
                ingredientImages[19] = Image.createImage("/jqwenzi/ygm.png");
            } else if (fs == 2) {
                bubbleImages = new Image[6];
                bubbleImages[0] = Image.createImage("/wenzi/zp1.png");
                bubbleImages[1] = Image.createImage("/wenzi/zp2.png");
                for (int i = 1; i < 5; i++) {
                    // File numbers 1 to 4 go to indices 2 to 5.
                    bubbleImages[i + 1] = Image.createImage("/menu/chushi" + i +".png");
                }
            } else if (fs == 3) {
                frameImages2 = new Image[5];
                for (int i = 0; i < 4; i++) {
                    frameImages2[i] = Image.createImage("/menu/dikuang" + (i + 1) + ".png");
                }
                frameImages2[4] = Image.createImage("/wenzi/kepengren.png");
            } else if (fs == 4) {
                adjustImages = new Image[8];
                for (int i = 0; i < 4; i++) {
                    adjustImages[i] = Image.createImage("/wenzi/tz" + (i+1) + ".png");
                }
                adjustImages[4] = Image.createImage("/menu/tiaozheng1.png");
                adjustImages[5] = Image.createImage("/menu/tiaozheng2.png");
                adjustImages[6] = Image.createImage("/menu/tiaozheng3.png");
                adjustImages[7] = Image.createImage("/menu/xuanze.png"); // cursor
            } else if (fs == 5) {
                buttonImages2 = new Image[3];
                buttonImages2[0] = Image.createImage("/wenzi/shi.png");
                buttonImages2[1] = Image.createImage("/wenzi/fou.png");
                buttonImages2[2] = Image.createImage("/wenzi/shifouqingli.png");
            }
        } catch (Exception e) {
            System.out.println("Load GuanliImage ERR!");
        }
    }
    /**
     * Handles one key code. When inputModal is false, keys move among tabs 0 to 5 of the open
     * panel, confirm opens the selected tab and -7 closes the panel. When it is true, queueLength
     * picks the open tab's handler, and -7 leaves any tab through resetState2. Codes 50, 52, 53,
     * 54 and 56 are the MIDP codes for the keys 2, 4, 5, 6 and 8, each paired with a negative code
     * for the same move.
     */
    private void handleKey2(int gameAction) {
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
                                    updateMoney(false, this.customerPayments[gridRows]);
                                    cursorPos = 1;
                                    showMessage(15);
                                }
                            } else {
                                showMessage(2);
                            }
                            break;
                        case -7:
                            inputModal = false;
                            resetState2();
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
                                updateMoney(false, machinePrices[cursorFrame]);
                                machineTimers[cursorFrame] = 149;
                                loadStationSprite(cursorFrame);
                                addDigitString(cursorFrame * 3 + 1);
                            }
                            break;
                        case -7:
                            inputModal = false;
                            resetState2();
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    switch (gameAction) {
                        case -7:
                            inputModal = false;
                            resetState2();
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
                                        updateMoney(false, machinePrices[hoveredSeat] * barSizes[cookerStatus[hoveredSeat] - 1] / 100);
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
                                    resetState2();
                                }
                            } else {
                                inputModal = false;
                                resetState2();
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
                            resetState2();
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
                            resetState2();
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
                            resetState2();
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
                        setPanelButtons(true, 0, 1);// 关闭面板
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
    private void resetState2() {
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
     * Loads the 9 images of one icon type into numberImages2, a 9-by-9 table stored flat at type *
     * 9 + i. A type is loaded only while its first entry is null, so types already in place are
     * not reloaded.
     */
    private void loadUpgradeIcons(int type) {
        try {
            if (numberImages2 == null) {
                numberImages2 = new Image[81];
            }
            if (numberImages2[type * 9] == null) {
                for (int i = 0; i < 9; i++) {
                    numberImages2[type * 9 + i] = 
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
}
