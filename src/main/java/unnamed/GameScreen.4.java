/*
 * Runs a cooking-and-serving scene: it moves items toward target points, claims order slots in the
 * shared role rows, completes sales after a serve countdown, and draws each cooking station with
 * its sprite, item icons and countdown bar. Stations are indexed 0 to 8 through cookStage,
 * cookTimers, pending, readyFlags and arr, and lood(i) loads the sprite that render2 uses for
 * index i. A claim made by hide records its row in cell, which updateM later reads to reset that
 * row's position. render2 both draws and advances cook timers while state is 0, so cooking speed
 * follows the render rate.
 */
package unnamed;

import J2ME.Updatable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game screen / gameplay scene.
public final class GameScreen extends Screen implements Updatable {
    /**
     * Cook timers in render2 only count down while this is 0; it starts at 1, so nothing cooks
     * until it is changed.
     */
    private int state = 1;
    private int spawnWave = 5;
    /**
     * Three tray slots holding item ids, where 0 means empty; render2 case 0 draws one icon per
     * non-zero slot.
     */
    private int[] trayItems = new int[]{0, 0, 0};
    /**
     * Horizontal offset added to every x coordinate in render2; cy is the matching vertical offset
     * and starts at 0.
     */
    private int cx = 40;
    private int cy;
    private boolean keyPressedFlag;
    private int digit;
    private int mark;
    private int page;
    private int offset;
    // Station positions: [1] is x, [2] is y.
    private int[][] scroll = new int[][]{{4, 84, 199}, {1, 23, 228}, {2, 95, 237}, {3, 175, 228}, {1, 23, 275}, {2, 95, 280}, {3, 175, 275}};
    private int[][] items = new int[slotCount][3];  // items[i]: {direction, x, y}
    /**
     * Per lane; cleared when a sale completes, and fun counts a lane as available while this or
     * its stock is above zero.
     */
    private int[] gain = new int[3];
    /**
     * Per-lane serve countdown; updateM completes a sale on the call that takes it past 40, so 41
     * calls per sale.
     */
    private int[] serveTimers = new int[3];
    /**
     * Indexed by role row, not by lane: updateM resets the entry for the row that hide recorded in
     * cell.
     */
    private int[] position = new int[3];
    /**
     * Pixels per fill step on each axis.
     */
    private int speed = 3;
    /**
     * updateM sets entry lane to lane + 1 when a sale in that lane completes, so a set entry is
     * never 0.
     */
    private int[] flags = new int[slotCount];
    private AnimatedSprite bk;
    private AnimatedSprite ot;
    private AnimatedSprite pt;
    private AnimatedSprite st;
    private AnimatedSprite st5;
    private AnimatedSprite st2;
    private AnimatedSprite st3;
    private AnimatedSprite st4;
    private AnimatedSprite layer;
    private Image[] draw;
    private Image[] back2;
    /**
     * Per-station sprites drawn by update9, each playing the sequence chosen in val2.
     */
    private AnimatedSprite[] bom;
    /**
     * Sequence index per station; update9 plays it and resets it to the station's own index after
     * one full pass.
     */
    private int[] val2;
    private Image draw2;
    private Image[] rfg;
    private AnimatedSprite[] rf;
    private AnimatedSprite rf2;
    /**
     * Sales per group of three item ids: item id 1 to 3 counts in slot 0 and item id 25 to 27 in
     * slot 8.
     */
    private int[] soldCounts = new int[9];
    /**
     * Rows of {itemId, count}; updateM bumps the count of the first row whose id matches the sold
     * item.
     */
    private int[][] map;

    private void set() {
        keyPressedFlag = true;
        digit = 0;
        mark = 0;
        page = 0;
        offset = 0;
    }

    // Looks for a row whose slot holds the item; when claiming, marks the slot and records the row.
    private boolean hide(int itemId, boolean claim, int slot) {
        for (int row = 0; row < 3; ++row) {
            for (int col = 4; col < 6; ++col) {
                if (role[row][3] > 23 && role[row][col] == itemId && (col == 4 ? role[row][5] <= 60 : role[row][4] <= 60)) {
                    if (claim) {
                        // The +60 marks the slot as taken; updateM later clears any column above
                        // 60 back to 0.
                        role[row][col] += 60;
                        // updateM reads this row back through cell[lane] when the sale finishes.
                        cell[slot] = row;
                        return true;
                    }

                    return true;
                }
            }
        }

        return false;
    }

    // Moves an item one step toward the target, x first; returns true once it is there.
    private boolean fill(int index, int targetX, int targetY) {
        // Overshoot is clamped to the target, but the step that lands there still returns false.
        // With x at 10, target 14 and speed 3, the first call gives 13 and the second gives 16,
        // clamped to 14, both returning false; only a later call with x and y both on target
        // returns true.
        if (items[index][1] != targetX) {
            if (items[index][1] < targetX) {
                items[index][1] += speed;
                // Facing codes: 5 while moving right, 4 left, 1 down (y growing) and 3 up.
                items[index][0] = 5;
                if (items[index][1] > targetX) {
                    items[index][1] = targetX;
                }

                return false;
            } else {
                items[index][1] -= speed;
                items[index][0] = 4;
                if (items[index][1] < targetX) {
                    items[index][1] = targetX;
                }

                return false;
            }
        } else if (items[index][2] != targetY) {
            if (items[index][2] < targetY) {
                items[index][2] += speed;
                items[index][0] = 1;
                if (items[index][2] > targetY) {
                    items[index][2] = targetY;
                }

                return false;
            } else {
                items[index][2] -= speed;
                items[index][0] = 3;
                if (items[index][2] < targetY) {
                    items[index][2] = targetY;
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
    private void updateM(int itemId, int lane) {
        serveTimers[lane]++;
        if (serveTimers[lane] > 40) {
            position[cell[lane]] = 0;
            serveTimers[lane] = 0;
            // Item ids are 1-based in groups of three; for example item 7 gives (7 - 1) / 3 = 2.
            ++soldCounts[(itemId - 1) / 3];
            if (itemId == 1) {
                ++sales[3];
            }

            // Payment grows with the id: item 4 pays 10 * 5 = 50.
            updateMoney(true, 10 * (itemId + 1));

            // The break keeps one sale from counting toward more than one map row or firing
            // checkTrigger twice.
            for (int i = 0; i < map.length; ++i) {
                if (map[i][0] == itemId) {
                    ++map[i][1];
                    checkTrigger(1);
                    break;
                }
            }

            // The popup x steps 65 pixels per lane, so lane 2 shows at 185.
            this.addPopup(55 + lane * 65, laneLayout[lane][2] - 4, 1, 0);

            // Clear claimed slots, restarting the scan after each one
            for (int row = 0; row < 3; ++row) {
                for (int col = 4; col < 6; ++col) {
                    if (role[row][col] > 60) {
                        role[row][col] = 0;
                        // Setting row to -1 and breaking lets the outer ++row restart the scan at
                        // row 0, so the loop ends only once no column above 60 remains in any row.
                        row = -1;
                        break;
                    }
                }
            }

            gain[lane] = 0;
            flags[lane] = lane + 1;
        }
    }

    /**
     * Indexes 0 to 2 are lanes, available while they have stock or pending gain; larger indexes
     * read extraStock shifted down by 3.
     */
    private boolean fun(int index) {
        if (index < 3) {
            if (stock[index] > 0 || gain[index] > 0) {
                return true;
            }
        } else if (extraStock[index - 3] > 0) {
            return true;
        }

        return false;
    }

    /**
     * Loads the sprite for station index 0 to 8; any other index loads nothing. render2 uses a
     * station's sprite only while that station's cookStage is above 0, so this must run for that
     * index before then, or the field is still null when drawn.
     */
    private void lood(int index) {
        switch (index) {
            case 0:
                bk = new AnimatedSprite("/spx/hanbaoji.sprite", "/spx/hanbaoji.png");
                return;
            case 1:
                ot = new AnimatedSprite("/spx/youzhaji.sprite", "/spx/youzhaji.png");
                return;
            case 2:
                pt = new AnimatedSprite("/spx/kaoxiang.sprite", "/spx/kaoxiang.png");
                return;
            case 3:
                layer = new AnimatedSprite("/spx/shutiaoji.sprite", "/spx/shutiaoji.png");
                return;
            case 4:
                st = new AnimatedSprite("/spx/bingjilinji.sprite", "/spx/bingjilinji.png");
                return;
            case 5:
                st5 = new AnimatedSprite("/spx/yinliaoji.sprite", "/spx/yinliaoji.png");
                return;
            case 6:
                st2 = new AnimatedSprite("/spx/dangaoji.sprite", "/spx/dangaoji.png");
                return;
            case 7:
                st3 = new AnimatedSprite("/spx/sanmingzhiji.sprite", "/spx/sanmingzhiji.png");
                return;
            case 8:
                st4 = new AnimatedSprite("/spx/shalazhizuotai.sprite", "/spx/shalazhizuotai.png");
                break;
            default:
                break;
        }
    }

    /**
     * Draws the back2[0] base 4 pixels below the point, then the station's bom sprite, and
     * advances it one frame per call.
     */
    private void update9(Graphics graphics, int index, int x, int y) {
        graphics.drawImage(back2[0], x, y + 4, 33);
        bom[index].setSequence(val2[index]);
        // Once a non-default sequence reaches its last frame it goes back to the station's own
        // index, so each such sequence plays only once.
        if (val2[index] != index && bom[index].getCurrentFrame() >= bom[index].getSequenceLength() - 1) {
            val2[index] = index;
        }

        bom[index].draw(graphics, x, y);
        bom[index].nextFrame();
    }

    /**
     * Station 0 draws the tray, 1 to 6 draw one station each using cookStage[station - 1] and
     * scroll[station], and -1 draws stations 6 to 8 along a fixed row at y 317. Anchor 33 is
     * Graphics.HCENTER | Graphics.BOTTOM, so each drawImage places the image by its bottom-centre
     * point. After drawing, the same call advances cook timers.
     */
    private void render2(Graphics graphics, int station) {
        int badge;
        switch (station) {
            case -1:
                // A stage above 0 draws the working sprite, the stage image, any pending-item icon
                // and its highlight; otherwise only a status icon is drawn.
                if (cookStage[6] > 0) {
                    st2.setSequence(readyFlags[6] > 0 ? 1 : 0);
                    st2.draw(graphics, cx + 36 + 25, cy + 317 - 23);
                    st2.nextFrame();
                    // back2 from index 12 holds stage images, so stage 1 uses back2[12] and stage
                    // 3 uses back2[14].
                    graphics.drawImage(back2[12 + cookStage[6] - 1], cx + 36 + 7, cy + 317 - 3, 33);
                    graphics.drawImage(draw2, cx + 33, cy + 317 - 18, 33);
                    badge = 0;
                    if (pending[6] > 0) {
                        // Icon index from an item id: (id - 1) / 3 * 9 + (id - 1) % 3 + 6, so each
                        // group of three ids takes three icons starting at offset 6 of a block of
                        // nine. Id 1 gives 6 and id 5 gives 9 + 1 + 6 = 16.
                        graphics.drawImage(draw[(pending[6] - 1) / 3 * 9 + (pending[6] - 1) % 3 + 6], cx + 33, cy + 317 - 23, 33);
                        // badge only records whether a pending icon was drawn, which decides
                        // whether the rf highlight appears above it.
                        badge += 8;
                    }

                    if (badge > 0) {
                        rf[6].draw(graphics, cx + 33, cy + 317 - 23 - 16);
                        rf[6].nextFrame();
                    }

                    // 60 is 6 + 9 * 6, the first icon of block 6, just as the stations above use 6
                    // + 9 * (station - 1); 69 and 78 below are the same for blocks 7 and 8.
                    graphics.drawImage(draw[60], cx + 36 + 33, 316, 33);
                    this.update9(graphics, 6, cx + 36 + 20, cy + 317 - 5);
                } else {
                    // A negative stage shows rfg[3] with no number; a stage of 0 shows rfg[15]
                    // with the station's arr value drawn above it.
                    graphics.drawImage(rfg[cookStage[6] < 0 ? 3 : 15], cx + 62, cy + 304, 33);
                    if (cookStage[6] >= 0) {
                        this.drawNumber(graphics, cx + 62 - 7, cy + 304 - 16, arr[6], 0);
                    }
                }

                if (cookStage[7] > 0) {
                    st3.setSequence(readyFlags[7] > 0 ? 1 : 0);
                    st3.draw(graphics, cx + 107 + 10, cy + 317 - 19);
                    st3.nextFrame();
                    graphics.drawImage(back2[12 + cookStage[7] - 1], cx + 107 + 7, cy + 317 - 3, 33);
                    graphics.drawImage(draw2, cx + 107 + 40, cy + 317 - 14, 33);
                    badge = 0;
                    if (pending[7] > 0) {
                        graphics.drawImage(draw[(pending[7] - 1) / 3 * 9 + (pending[7] - 1) % 3 + 6], cx + 107 + 40, cy + 317 - 19, 33);
                        badge += 8;
                    }

                    if (badge > 0) {
                        rf[7].draw(graphics, cx + 107 + 40, cy + 317 - 19 - 16);
                        rf[7].nextFrame();
                    }

                    graphics.drawImage(draw[69], cx + 107 + 33, 316, 33);
                    this.update9(graphics, 7, cx + 107 + 20, cy + 317 - 5);
                } else {
                    graphics.drawImage(rfg[cookStage[7] < 0 ? 3 : 15], cx + 120, cy + 304, 33);
                    if (cookStage[7] >= 0) {
                        this.drawNumber(graphics, cx + 120 - 7, cy + 304 - 16, arr[7], 0);
                    }
                }

                if (cookStage[8] > 0) {
                    st4.setSequence(readyFlags[8] > 0 ? 1 : 0);
                    st4.draw(graphics, cx + 165 + 25, cy + 317 - 20);
                    st4.nextFrame();
                    graphics.drawImage(back2[12 + cookStage[8] - 1], cx + 165 + 7, cy + 317 - 3, 33);
                    graphics.drawImage(draw2, cx + 165 + 53, cy + 317 - 20, 33);
                    badge = 0;
                    if (pending[8] > 0) {
                        graphics.drawImage(draw[(pending[8] - 1) / 3 * 9 + (pending[8] - 1) % 3 + 6], cx + 165 + 53, cy + 317 - 25, 33);
                        badge += 8;
                    }

                    if (badge > 0) {
                        rf[8].draw(graphics, cx + 165 + 53, cy + 317 - 25 - 16);
                        rf[8].nextFrame();
                    }

                    graphics.drawImage(draw[78], cx + 165 + 33, cy + 317 - 1, 33);
                    this.update9(graphics, 8, cx + 165 + 20, cy + 317 - 5);
                } else {
                    graphics.drawImage(rfg[cookStage[8] < 0 ? 3 : 15], cx + 178, cy + 304, 33);
                    if (cookStage[8] >= 0) {
                        this.drawNumber(graphics, cx + 178 - 7, cy + 304 - 16, arr[8], 0);
                    }
                }
                break;
            case 0:
                for (int i = 0; i < 3; ++i) {
                    if (trayItems[i] > 0) {
                        // Whenever stock[i] is between 1 and 14, rfg[6] is shown in place of the
                        // item icon.
                        if (stock[i] < 15 && stock[i] > 0) {
                            // Tray slot x is cx + 97 plus 23 per slot, so the three slots sit at
                            // cx + 97, cx + 120 and cx + 143.
                            graphics.drawImage(rfg[6], cx + scroll[0][1] + 13 + i * 23, cy + scroll[0][2] - 20, 33);
                        } else {
                            graphics.drawImage(draw[(trayItems[i] - 1) / 3 * 9 + (trayItems[i] - 1) % 3 + 6], cx + scroll[0][1] + 13 + i * 23, cy + scroll[0][2] - 20, 33);
                        }
                    }
                }
                break;
            case 1:
                badge = 0;
                if (cookStage[0] > 0) {
                    bk.setSequence(readyFlags[0] > 0 ? 1 : 0);
                    bk.draw(graphics, cx + scroll[1][1] + 20, cy + scroll[1][2] - 23);
                    bk.nextFrame();
                    graphics.drawImage(back2[12 + cookStage[0] - 1], cx + scroll[1][1] + 7, cy + scroll[1][2] - 3, 33);
                    graphics.drawImage(draw2, cx + 15, cy + scroll[1][2] - 18, 33);
                    // For station 1, station - 1 is 0, so this reads the same entry as
                    // cookStage[0].
                    if (pending[station - 1] > 0) {
                        graphics.drawImage(draw[(pending[station - 1] - 1) / 3 * 9 + (pending[station - 1] - 1) % 3 + 6], cx + 14, cy + scroll[station][2] - 23, 33);
                        badge += 8;
                    }

                    if (badge > 0) {
                        rf[station - 1].draw(graphics, cx + 14, cy + scroll[station][2] - 23 - 16);
                        rf[station - 1].nextFrame();
                    }

                    graphics.drawImage(draw[6 + 9 * (station - 1)], cx + scroll[station][1] + 33, cy + scroll[station][2] - 3, 33);
                    this.update9(graphics, station - 1, cx + scroll[1][1] + 20, cy + scroll[1][2] - 7);
                } else {
                    graphics.drawImage(rfg[cookStage[station - 1] < 0 ? 3 : 15], cx + scroll[1][1] + 20, cy + scroll[1][2] - 18, 33);
                    if (cookStage[station - 1] >= 0) {
                        this.drawNumber(graphics, cx + scroll[station][1] + 20 - 7, cy + scroll[station][2] - 18 - 16, arr[station - 1], 0);
                    }
                }
                break;
            case 2:
                if (cookStage[1] > 0) {
                    ot.setSequence(readyFlags[1] > 0 ? 1 : 0);
                    ot.draw(graphics, cx + scroll[2][1] + 30, cy + scroll[2][2] - 23);
                    ot.nextFrame();
                    graphics.drawImage(back2[12 + cookStage[1] - 1], cx + scroll[2][1] + 12, cy + scroll[2][2] - 3, 33);
                    graphics.drawImage(draw2, cx + scroll[station][1] + 1, cy + scroll[2][2] - 18, 33);
                    badge = 0;
                    if (pending[station - 1] > 0) {
                        graphics.drawImage(draw[(pending[station - 1] - 1) / 3 * 9 + (pending[station - 1] - 1) % 3 + 6], cx + scroll[station][1] + 1, cy + scroll[station][2] - 23, 33);
                        badge += 8;
                    }

                    if (badge > 0) {
                        rf[station - 1].draw(graphics, cx + scroll[station][1] + 1, cy + scroll[station][2] - 23 - 16);
                        rf[station - 1].nextFrame();
                    }

                    graphics.drawImage(draw[6 + 9 * (station - 1)], cx + scroll[station][1] + 38, cy + scroll[station][2] - 3, 33);
                    this.update9(graphics, station - 1, cx + scroll[2][1] + 25, cy + scroll[2][2] - 7);
                } else {
                    graphics.drawImage(rfg[cookStage[station - 1] < 0 ? 3 : 15], cx + scroll[2][1] + 25, cy + scroll[2][2] - 18, 33);
                    if (cookStage[station - 1] >= 0) {
                        this.drawNumber(graphics, cx + scroll[station][1] + 25 - 7, cy + scroll[station][2] - 18 - 16, arr[station - 1], 0);
                    }
                }
                break;
            case 3:
                badge = 0;
                if (cookStage[2] > 0) {
                    pt.setSequence(readyFlags[2] > 0 ? 1 : 0);
                    pt.draw(graphics, cx + scroll[3][1] + 25, cy + scroll[3][2] - 23);
                    pt.nextFrame();
                    graphics.drawImage(back2[12 + cookStage[2] - 1], cx + scroll[3][1] + 7, cy + scroll[3][2] - 3, 33);
                    graphics.drawImage(draw2, cx + scroll[station][1] + 55, cy + scroll[station][2] - 18, 33);
                    if (pending[station - 1] > 0) {
                        graphics.drawImage(draw[(pending[station - 1] - 1) / 3 * 9 + (pending[station - 1] - 1) % 3 + 6], cx + scroll[station][1] + 55, cy + scroll[station][2] - 23, 33);
                        badge += 8;
                    }

                    if (badge > 0) {
                        rf[station - 1].draw(graphics, cx + scroll[station][1] + 55, cy + scroll[station][2] - 23 - 16);
                        rf[station - 1].nextFrame();
                    }

                    graphics.drawImage(draw[6 + 9 * (station - 1)], cx + scroll[station][1] + 33, cy + scroll[station][2] - 3, 33);
                    this.update9(graphics, station - 1, cx + scroll[3][1] + 20, cy + scroll[3][2] - 7);
                } else {
                    graphics.drawImage(rfg[cookStage[station - 1] < 0 ? 3 : 15], cx + scroll[3][1] + 20, cy + scroll[3][2] - 18, 33);
                    if (cookStage[station - 1] >= 0) {
                        this.drawNumber(graphics, cx + scroll[station][1] + 20 - 7, cy + scroll[station][2] - 18 - 16, arr[station - 1], 0);
                    }
                }
                break;
            case 4:
                // Station 4 is drawn with layer, 5 with st and 6 with st5, matching the indexes
                // that lood gives those sprites.
                if (cookStage[3] > 0) {
                    layer.setSequence(readyFlags[station - 1] > 0 ? 1 : 0);
                    layer.draw(graphics, cx + scroll[station][1] + 25, cy + scroll[station][2] - 23);
                    layer.nextFrame();
                    graphics.drawImage(back2[12 + cookStage[station - 1] - 1], cx + scroll[station][1] + 7, cy + scroll[station][2] - 3, 33);
                    graphics.drawImage(draw2, cx + 15, cy + scroll[station][2] - 18, 33);
                    badge = 0;
                    if (pending[station - 1] > 0) {
                        graphics.drawImage(draw[(pending[station - 1] - 1) / 3 * 9 + (pending[station - 1] - 1) % 3 + 6], cx + 14, cy + scroll[station][2] - 23, 33);
                        badge += 8;
                    }

                    if (badge > 0) {
                        rf[station - 1].draw(graphics, cx + 14, cy + scroll[station][2] - 23 - 16);
                        rf[station - 1].nextFrame();
                    }

                    graphics.drawImage(draw[6 + 9 * (station - 1)], cx + scroll[station][1] + 33, cy + scroll[station][2] - 3, 33);
                    this.update9(graphics, station - 1, cx + scroll[station][1] + 20, cy + scroll[station][2] - 7);
                } else {
                    graphics.drawImage(rfg[cookStage[station - 1] < 0 ? 3 : 15], cx + scroll[station][1] + 20, cy + scroll[station][2] - 18, 33);
                    if (cookStage[station - 1] >= 0) {
                        this.drawNumber(graphics, cx + scroll[station][1] + 20 - 7, cy + scroll[station][2] - 18 - 16, arr[station - 1], 0);
                    }
                }
                break;
            case 5:
                if (cookStage[4] > 0) {
                    st.setSequence(readyFlags[station - 1] > 0 ? 1 : 0);
                    st.draw(graphics, cx + scroll[station][1] + 30, cy + scroll[station][2] - 23);
                    st.nextFrame();
                    graphics.drawImage(back2[12 + cookStage[station - 1] - 1], cx + scroll[station][1] + 12, cy + scroll[station][2] - 3, 33);
                    graphics.drawImage(draw2, cx + scroll[station][1] + 3, cy + scroll[station][2] - 18, 33);
                    badge = 0;
                    if (pending[station - 1] > 0) {
                        graphics.drawImage(draw[(pending[station - 1] - 1) / 3 * 9 + (pending[station - 1] - 1) % 3 + 6], cx + scroll[station][1] + 3, cy + scroll[station][2] - 23, 33);
                        badge += 8;
                    }

                    if (badge > 0) {
                        rf[station - 1].draw(graphics, cx + scroll[station][1] + 3, cy + scroll[station][2] - 23 - 16);
                        rf[station - 1].nextFrame();
                    }

                    graphics.drawImage(draw[6 + 9 * (station - 1)], cx + scroll[station][1] + 38, cy + scroll[station][2] - 3, 33);
                    this.update9(graphics, station - 1, cx + scroll[station][1] + 25, cy + scroll[station][2] - 7);
                } else {
                    graphics.drawImage(rfg[cookStage[station - 1] < 0 ? 3 : 15], cx + scroll[5][1] + 25, cy + scroll[5][2] - 18, 33);
                    if (cookStage[station - 1] >= 0) {
                        this.drawNumber(graphics, cx + scroll[station][1] + 25 - 7, cy + scroll[station][2] - 18 - 16, arr[station - 1], 0);
                    }
                }
                break;
            case 6:
                if (cookStage[5] > 0) {
                    st5.setSequence(readyFlags[station - 1] > 0 ? 1 : 0);
                    st5.draw(graphics, cx + scroll[station][1] + 25, cy + scroll[station][2] - 23);
                    st5.nextFrame();
                    graphics.drawImage(back2[12 + cookStage[station - 1] - 1], cx + scroll[station][1] + 7, cy + scroll[station][2] - 3, 33);
                    graphics.drawImage(draw2, cx + scroll[station][1] + 55, cy + scroll[station][2] - 18, 33);
                    badge = 0;
                    if (pending[station - 1] > 0) {
                        graphics.drawImage(draw[(pending[station - 1] - 1) / 3 * 9 + (pending[station - 1] - 1) % 3 + 6], cx + scroll[station][1] + 55, cy + scroll[station][2] - 23, 33);
                        badge += 8;
                    }

                    if (badge > 0) {
                        rf[station - 1].draw(graphics, cx + scroll[station][1] + 55, cy + scroll[station][2] - 23 - 16);
                        rf[station - 1].nextFrame();
                    }

                    graphics.drawImage(draw[6 + 9 * (station - 1)], cx + scroll[station][1] + 33, cy + scroll[station][2] - 3, 33);
                    this.update9(graphics, station - 1, cx + scroll[station][1] + 20, cy + scroll[station][2] - 7);
                } else {
                    graphics.drawImage(rfg[cookStage[station - 1] < 0 ? 3 : 15], cx + scroll[6][1] + 21, cy + scroll[6][2] - 18, 33);
                    if (cookStage[station - 1] >= 0) {
                        this.drawNumber(graphics, cx + scroll[station][1] + 21 - 7, cy + scroll[station][2] - 18 - 16, arr[station - 1], 0);
                    }
                }
                break;
            default:
                break;
        }

        // Cooking progress bars; timers only tick while state is 0
        if (station > 0 || station == -1) {
            if (station > 0) {
                if (cookTimers[station - 1] > 0) {
                    graphics.drawImage(rfg[4], cx + scroll[station][1] + 24, cy + scroll[station][2] - 24, 33);
                    graphics.setColor(108, 255, 0);
                    // Bar width is cookTimers * 34 / 150 with integer division: 150 fills 34
                    // pixels, 75 gives 17 and 4 gives 0. The bar starts 17 pixels left of the
                    // icon, so a full bar is centred on it.
                    graphics.fillRect(cx + scroll[station][1] + 24 - 17, cy + scroll[station][2] - 24 - 8, cookTimers[station - 1] * 34 / 150, 4);
                    if (state == 0) {
                        --cookTimers[station - 1];
                        // In this branch the rf2 overlay for the last 11 ticks is drawn only while
                        // state is 0, unlike the station -1 branch, which draws it regardless.
                        if (cookTimers[station - 1] < 12) {
                            rf2.draw(graphics, cx + scroll[station][1] + 20, cy + scroll[station][2] - 23);
                        }

                        if (cookTimers[station - 1] <= 0) {
                            cookTimers[station - 1] = 0;
                            // Runs only on the first completion, when the stage goes from 0 to 1.
                            if (cookStage[station - 1] == 0) {
                                loadUpgradeIcons(station - 1);
                            }

                            cookStage[station - 1]++;
                            // The value is 3 * index + new stage; for example station 2 reaching
                            // stage 1 gives 4, and (4 - 1) / 3 = 1 points back to that station's
                            // group of three.
                            this.addDigitString(3 * (station - 1) + cookStage[station - 1]);
                        }
                    }
                }
            } else {
                for (int i = 0; i < 3; ++i) {
                    if (cookTimers[i + 6] > 0) {
                        // Bottom-row bar x is cx + 62 plus 58 per station, giving cx + 62, cx +
                        // 120 and cx + 178, the same points as the idle icons for stations 6 to 8.
                        graphics.drawImage(rfg[4], cx + 62 + i * 58, cy + 317 - 24, 33);
                        graphics.setColor(108, 255, 0);
                        graphics.fillRect(cx + 62 + i * 58 - 17, cy + 317 - 24 - 8, cookTimers[i + 6] * 34 / 150, 4);
                        if (cookTimers[i + 6] < 12) {
                            rf2.draw(graphics, cx + 62 + i * 58, cy + 317 - 23);
                        }

                        if (state == 0) {
                            --cookTimers[i + 6];
                            if (cookTimers[i + 6] <= 0) {
                                cookTimers[i + 6] = 0;
                                if (cookStage[i + 6] == 0) {
                                    loadUpgradeIcons(i + 6);
                                }

                                cookStage[i + 6]++;
                                this.addDigitString(3 * (i + 6) + cookStage[i + 6]);
                            }
                        }
                    }
                }

                // rf2 is stepped only here, so its animation advances only on calls with station
                // -1, even though the other branch also draws it.
                rf2.nextFrame();
            }
        }

    }

}
