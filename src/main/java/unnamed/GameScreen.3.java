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
package unnamed;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Gameplay screen: draws the board, the lanes, the floating effects and the
// per-phase menus and overlays.
public final class GameScreen extends Screen implements J2ME.Updatable {
    /**
     * Set when the end dialog is left without restarting. It stops automatic lane refills and
     * guest countdowns, and from then on paint draws the achievements tracker every frame.
     */
    private boolean finished;
    /**
     * Current screen phase read by paint. It starts at 1, which is the loading-screen branch, and
     * later changes go through setState.
     */
    private int phase = 1;
    /**
     * Chooses which lane backdrops paint draws. 2 adds the backgroundImages[12] pair at the outer
     * positions, 3 draws only the outer backgroundImages[10] pair, 4 draws both outer and inner
     * pairs, and any other value draws only the inner pair.
     */
    private int mode = -1;
    /**
     * Per-lane value fed into the same numberImages2 index formula the particles use, where 0
     * means no icon. When that lane's guest timer runs out, it is copied into guestStats and then
     * zeroed.
     */
    private int[] laneFrame = {0, 0, 0};
    /**
     * Holds Particle objects. paint moves and draws each one for 15 frames and then removes it.
     */
    private Vector particles = new Vector();
    /**
     * Horizontal offset added to almost every scene coordinate, so changing it (or originY) shifts
     * the whole board together.
     */
    private int originX = 40;
    private int originY;
    /**
     * When true, the phase-0 refill of lanes in state -3 is skipped. Restarting from the end
     * dialog clears it.
     */
    private boolean paused;
    /**
     * Each row is {backgroundImages index, x, y} for one board piece. y / 15 picks the depth band
     * in which the piece is painted, e.g. y 199 falls in band 13 and y 275 in band 18.
     */
    private int[][] cardSlots = {{4, 84, 199}, {1, 23, 228}, {2, 95, 237}, {3, 175, 228}, {1, 23, 275}, {2, 95, 280},
            {3, 175, 275}};
    private AnimatedSprite[] stationSprites;
    /**
     * One row per item: {sprite sequence, x, y}. y picks the depth band the same way as cardSlots,
     * and the sequence drops back to 0 when a guest timer reaches zero.
     */
    private int[][] itemState = new int[spacing][3];
    /**
     * Receives laneFrame's value for an item at the moment its guest timer reaches zero.
     */
    private int[] guestStats = new int[3];
    /**
     * A positive entry adds the effectImages[6] marker under that lane's meter.
     */
    private int[] laneBusy = new int[3];
    private AnimatedSprite btnBack;
    private AnimatedSprite btnStart;
    private AnimatedSprite btnPause;
    private AnimatedSprite bottomLayer;
    private AnimatedSprite btnSell;
    private AnimatedSprite backLayer;
    private AnimatedSprite btnServe;
    private AnimatedSprite btnClean;
    private AnimatedSprite btnUpgrade;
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
    /**
     * Loaded lazily by loadPopImages for the five phase-2 menu entries. It is released only when
     * that menu leads to phase 8 or phase 0.
     */
    private Image[] foodImages;
    /**
     * Selected phase-2 menu entry, 0 to 4. It decides what happens when the menu closes.
     */
    private int menuCursor;
    private Image[] customerImages;
    /**
     * Result of the end dialog: 1 restarts the game, and any other value ends it.
     */
    private int endChoice;
    private Image[] dishImages;
    private Image[] ingredientImages;
    private Image[] bubbleImages;
    private Image[] frameImages2;
    private Image[] adjustImages;
    private Image[] buttonImages2;
    /**
     * True while the player drives the shop's inner panel. It shows row highlights and arrow
     * animations, and in tabs 1 and 2 it changes the mode passed to claimSlot.
     */
    private boolean inputModal;
    /**
     * Selected shop tab, 0 to 5. It picks the panel drawn and which bouncing arrows appear.
     */
    private int queueLength;
    /**
     * How far the shop tabs have slid left. It grows by 7 per frame up to 53, and the selected tab
     * is highlighted only once it reaches 53.
     */
    private int customerIndex;
    /**
     * Top-left corner of the shop's inner panel; every tab lays itself out from this point and
     * panelY.
     */
    private int panelX = 77;
    private int panelY = 51;
    /**
     * Right edge of the shop banner, moved 7 pixels per frame.
     */
    private int bannerX;
    /**
     * Position in bobOffsets for the bouncing tab arrows.
     */
    private int bobIndex;
    private int cursorFrame;
    private Image[] numberImages2;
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
     * must have at least spacing rows.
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
    private Image[] effectImages;
    private AnimatedSprite leftMeter;
    private AnimatedSprite nextButton;
    private AnimatedSprite coinMeter;
    private Random random = new Random();
    private AnimatedSprite[] cardSprites;
    private int[][] enemyRows;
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
    /**
     * Sell-list rows read as {id, first count, second count}. id - 1 indexes machineNames and the
     * icon formula, and a row shows a check image once the first count reaches the second.
     */
    private int[][] board;
    /**
     * Must exceed cancelKeyCode for the refill timer and the shop banner to run. The shop moves 13
     * to 14 while open and 20 to 21 on closing, and a restart sets it to 0.
     */
    private int stage2 = 100;
    /**
     * In this code it serves only as the threshold stage2 must exceed.
     */
    private int cancelKeyCode = 27;
    /**
     * Owns the end-of-game display. The final exit triggers it, and once finished is set paint
     * draws it every frame.
     */
    private Tracker achievements = new Tracker();
    /**
     * Cleared every frame once finished is set.
     */
    private boolean busy;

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

                // Refills run only in phase 0, while stage2 is above the threshold and the game is
                // unfinished, not complete and not paused.
                if (phase == 0 && stage2 > cancelKeyCode
                        && !finished && !checkComplete() && !paused) {

                    aiTimer++;
                    // Every 101 frames the first lane in state -3 is found. resetSlot runs on it
                    // when randomIndex(100) is below 75. The counter resets whether or not a lane
                    // was found.
                    if (aiTimer > 100) {
                        // first lane whose state is -3, or -1 if none
                        int idx = -1;
                        for (int slot = 0; slot < 3; slot++) {
                            if (slotStates[slot][0] == -3) {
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
                    if (slotStates[lane][0] > -1 && slotStates[lane][1] > 0) {
                        if (laneBusy[lane] > 0)
                            g.drawImage(effectImages[6],
                                    originX + 55 + lane * 65, originY + 140,
                                    Graphics.BOTTOM | Graphics.HCENTER);

                        g.drawImage(effectImages[25],
                                originX + 55 + lane * 65, originY + 132,
                                Graphics.BOTTOM | Graphics.HCENTER);

                        // A warning image appears when the value falls below a third of maxScore.
                        if (slotStates[lane][1] < maxScore / 3) {
                            g.drawImage(effectImages[26],
                                    originX + 55 + lane * 65 - 19, originY + 130,
                                    Graphics.BOTTOM | Graphics.LEFT);
                        }

                        g.setColor(255, 234, 0);
                        // Width scales the value to 26 pixels and rounds down, e.g. value 45 with
                        // maxScore 90 gives 13.
                        g.fillRect(originX + 55 + lane * 65 - 9, originY + 132 - 8,
                                slotStates[lane][1] * 26 / maxScore, 2);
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
                            drawStations(g, slot);
                        }
                    }

                    for (int item = 0; item < spacing; item++) {
                        // Item n belongs to row n / 3, column n % 3 of slotStates2, e.g. item 7 is
                        // row 2, column 1. It is skipped unless that entry is positive.
                        if (slotStates2[item / 3][item % 3] <= 0) continue;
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

                            // In phase 0, while unfinished, unlockedC is first added to
                            // queueCounts[item], and that new total is then subtracted from
                            // guestScores[item].
                            if (phase == 0 && !finished) {
                                guestScores[item] -= queueCounts[item]
                                        += GameCanvas.instance.unlockedC;
                            }
                            // When the timer runs out it is clamped to 0 and the sprite returns to
                            // sequence 0. laneFrame moves into guestStats before being cleared, so
                            // guestStats keeps the last value.
                            if (guestScores[item] <= 0) {
                                guestScores[item] = 0;
                                itemState[item][0] = 0;
                                guestStats[item]   = laneFrame[item];
                                laneFrame[item]    = 0;
                            }
                        }
                    }
                }

                g.drawImage(backgroundImages[0],
                        originX + 47, originY + 320,
                        Graphics.BOTTOM | Graphics.LEFT);

                // The -1 call runs after every band, so what it draws lies over the whole board.
                drawStations(g, -1);

                // ── Floating particle effects ─────────────────────
                for (int n = 0; n < particles.size(); n++) {
                    // Each particle moves by (dx, dy) on every frame it is drawn, for 15 frames.
                    Particle particle1 = (Particle) particles.elementAt(n);
                    if (particle1.age < 15) {
                        particle1.x += particle1.dx;
                        particle1.y += particle1.dy;
                        particle1.age++;

                        // Kind 1 uses effectImages[0], other kinds below 2 use a numberImages2
                        // icon, and kind 2 or more uses effectImages[6].
                        if (particle1.kind == 1) {
                            g.drawImage(effectImages[0],
                                    originX + particle1.x,
                                    originY + particle1.y,
                                    Graphics.VCENTER | Graphics.HCENTER);
                        } else if (particle1.kind < 2) {
                            // The icon index is (frame - 1) / 3 * 9 + (frame - 1) % 3 + 6, e.g.
                            // frame 5 gives 9 + 1 + 6 = 16.
                            g.drawImage(
                                    numberImages2[
                                            (particle1.frame - 1) / 3 * 9
                                            + (particle1.frame - 1) % 3 + 6],
                                    originX + particle1.x,
                                    originY + particle1.y,
                                    Graphics.VCENTER | Graphics.HCENTER);
                        } else {
                            g.drawImage(effectImages[6],
                                    originX + particle1.x,
                                    originY + particle1.y,
                                    Graphics.VCENTER | Graphics.HCENTER);
                        }
                        particles.setElementAt(particle1, n);
                    } else {
                        // On expiry, kinds below 2 (kind 1 included) pass their frame to
                        // assignToPot and call checkTrigger(2) before removal.
                        if (particle1.kind < 2) {
                            assignToPot(particle1.frame, 0);
                            checkTrigger(2);
                        }
                        particles.removeElementAt(n);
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
                    GameCanvas.instance.drawMenu(g);

                } else if (phase == 3) {
                    // When the opened box starts closing, phases 3 and 4 both return to phase 2
                    // and call claimSlot.
                    drawExpandingBox(g, 116, 128, 0, 0, 0);
                    if (boxOpened) {
                        if (boxClosing) {
                            boxOpened  = false;
                            boxClosing = false;
                            setState(2);
                            claimSlot(false, 0, 1);
                        } else {
                            drawOptionPanel(g, 86);
                        }
                    }
                    drawButtonPanel(g);

                } else if (phase == 4) {
                    drawExpandingBox(g, 116, 128, 0, 0, 0);
                    if (boxOpened) {
                        if (boxClosing) {
                            boxOpened  = false;
                            boxClosing = false;
                            setState(2);
                            claimSlot(false, 0, 1);
                        } else {
                            drawBackgroundPanel(g, 86);
                        }
                    }
                    drawButtonPanel(g);

                } else if (phase == 2) {
                    // The menu box grows only while dialogDone is false, and its images load on
                    // first use.
                    if (!dialogDone) drawExpandingBox(g, 116, 128, 0, 0, 0);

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
                            claimSlot(false, 0, 1);
                        } else if (menuCursor == 3) {
                            setState(4);
                            claimSlot(false, 0, 1);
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
                    drawButtonPanel(g);

                } else if (phase == 5) {
                    // While closing, the banner moves left 7 per frame; otherwise it moves right
                    // until its edge reaches at least 84.
                    if (dishImages != null && stage2 > cancelKeyCode) {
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

                    drawExpandingBox(g, 160, 240, queueLength, 10, 0);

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
                        if (stage2 == 20) stage2 = 21;
                        setState(0);
                    } else if (boxOpened) {
                        if (stage2 == 13) stage2 = 14;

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

                                // claimSlot(false, 0, 1) runs on every frame this tab is open.
                                claimSlot(false, 0, 1);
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

                                // While gridRows is below spacing, the next price
                                // customerPayments[gridRows] is shown and claimSlot gets mode 3
                                // under inputModal, 0 otherwise. Once gridRows reaches spacing, no
                                // claimSlot call is made here.
                                if (gridRows < spacing) {
                                    g.drawImage(effectImages[0],
                                            panelX + 10, panelY + 185,
                                            Graphics.TOP | Graphics.LEFT);
                                    drawNumber(g,
                                            panelX + 22, panelY + 189,
                                            customerPayments[gridRows], 0);
                                    if (inputModal) {
                                        claimSlot(false, 3, 1);
                                        break;
                                    }
                                    claimSlot(false, 0, 1);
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

                                if (frameImages2 == null) loadImageSet(3);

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
                                        case 0: btnBack.draw(g,        panelX + 70, panelY + 27); break;
                                        case 1: btnStart.draw(g,       panelX + 70, panelY + 27); break;
                                        case 2: btnPause.draw(g,       panelX + 70, panelY + 27); break;
                                        case 3: bottomLayer.draw(g,    panelX + 70, panelY + 27); break;
                                        case 4: btnSell.draw(g,        panelX + 70, panelY + 27); break;
                                        case 5: backLayer.draw(g,      panelX + 70, panelY + 27); break;
                                        case 6: btnServe.draw(g,       panelX + 70, panelY + 27); break;
                                        case 7: btnClean.draw(g,       panelX + 70, panelY + 27); break;
                                        case 8: btnUpgrade.draw(g,     panelX + 70, panelY + 27); break;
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

                                g.drawImage(frameImages2[4],
                                        panelX + 72, panelY + 68,
                                        Graphics.TOP | Graphics.HCENTER);

                                // Level picture is image seat * 9 + level * 2, with the following
                                // image drawn over it for levels below cookerStatus, e.g. seat 2,
                                // level 1 uses 20 and 21.
                                for (int level = 0; level < 3; level++) {
                                    g.drawImage(frameImages2[0],
                                            panelX + 13 + level * 46, panelY + 95,
                                            Graphics.TOP | Graphics.LEFT);
                                    g.drawImage(frameImages2[level + 1],
                                            panelX + 5 + level * 46, panelY + 87,
                                            Graphics.TOP | Graphics.LEFT);
                                    if (hoveredSeat >= 0) {
                                        g.drawImage(
                                                numberImages2[hoveredSeat * 9 + (level << 1)],
                                                panelX + 31 + level * 46, panelY + 113,
                                                Graphics.VCENTER | Graphics.HCENTER);
                                        if (level < cookerStatus[hoveredSeat])
                                            g.drawImage(
                                                    numberImages2[hoveredSeat * 9 + (level << 1) + 1],
                                                    panelX + 31 + level * 46, panelY + 113,
                                                    Graphics.VCENTER | Graphics.HCENTER);
                                    }
                                }

                                // Mode 5 is passed while inputModal is set.
                                if (inputModal) {
                                    claimSlot(false, 5, 1);
                                    break;
                                }
                                claimSlot(false, 0, 1);
                                break;

                            // Tab 3 is offset as a whole by formationY.
                            case 3:
                                g.setColor(16777215);
                                if (adjustImages == null) loadImageSet(4);
                                g.drawImage(adjustImages[4],
                                        panelX + 6, panelY + formationY - 5,
                                        Graphics.TOP | Graphics.LEFT);

                                // Four rows, 20 pixels apart, each show three slotStates2 markers,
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
                                        if (slotStates2[row][col] > 0) {
                                            g.drawImage(adjustImages[6],
                                                    panelX + 90 + col * 16,
                                                    panelY + formationY + 120 + row * 20,
                                                    Graphics.TOP | Graphics.HCENTER);
                                        }
                                    }
                                }

                                animTick++;
                                // Each slot draws a button at its buttonRects offset, filled where
                                // slotStates2[slot / 3][slot % 3] is positive. The fill of
                                // formationPick's slot shows for four frames and hides for four.
                                for (int slot = 0; slot < spacing; slot++) {
                                    g.drawImage(adjustImages[5],
                                            panelX + 6    + buttonRects[slot][0],
                                            panelY + formationY - 5 + buttonRects[slot][1],
                                            Graphics.BOTTOM | Graphics.HCENTER);
                                    if (slotStates2[slot / 3][slot % 3] > 0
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

                                claimSlot(false, 0, 1);
                                break;

                            // Tab 4 draws up to three laneFrame icons 23 pixels apart, using the
                            // particle icon formula, above two buttons. The highlight moves 22
                            // pixels per buttonCursor step, and this tab makes no claimSlot call.
                            case 4:
                                g.setColor(16777215);
                                if (buttonImages2 == null) loadImageSet(5);

                                g.drawImage(backgroundImages[4],
                                        panelX + 70, panelY + 30,
                                        Graphics.TOP | Graphics.HCENTER);

                                for (int lane = 0; lane < 3; lane++) {
                                    if (laneFrame[lane] > 0) {
                                        g.drawImage(
                                                numberImages2[(laneFrame[lane] - 1) / 3 * 9
                                                        + (laneFrame[lane] - 1) % 3 + 6],
                                                panelX + 35 + 13 + lane * 23,
                                                panelY + 65 - 20,
                                                Graphics.BOTTOM | Graphics.HCENTER);
                                    }
                                }

                                g.drawImage(buttonImages2[2],
                                        panelX + 70, panelY + 88,
                                        Graphics.TOP | Graphics.HCENTER);

                                if (inputModal)
                                    g.fillRect(panelX, panelY + 119 + 22 * buttonCursor,
                                            146, 13);

                                g.drawImage(buttonImages2[0],
                                        panelX + 70, panelY + 119,
                                        Graphics.TOP | Graphics.HCENTER);
                                g.drawImage(buttonImages2[1],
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
                                            drawScoreLine(g, board[k][1], board[k][2],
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
                                        numberImages2[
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

                    drawButtonPanel(g);

                } else if (phase == 7) {
                    // The end dialog hides the scene under a solid fill.
                    g.setColor(66, 51, 49);
                    g.fillRect(0, 0, 320, 240);

                    if (customerImages == null) loadDialogImages();

                    drawExpandingBox(g, 216, 96, 0, 0, 0);

                    if (boxOpened && boxClosing) {
                        boxOpened  = false;
                        boxClosing = false;

                        // 1 restarts from stage2 0 and unpauses. Anything else marks the game
                        // finished, triggers achievement 17 and calls resetState.
                        if (endChoice == 1) {
                            stage2 = 0;
                            resetGame();
                            endChoice = 0;
                            paused    = false;
                        } else {
                            finished = true;
                            achievements.trigger(17);
                            resetState();
                        }

                        // Sound 1 plays at once when the canvas is paused; otherwise it is left
                        // pending.
                        if (GameCanvas.instance.paused) GameCanvas.instance.audio.play(1);
                        else                             GameCanvas.instance.audio.pendingSound = 1;

                        setState(0);

                    } else if (boxOpened) {
                        g.drawImage(customerImages[0], 160, 95,
                                Graphics.BOTTOM | Graphics.HCENTER);
                        g.drawImage(customerImages[1], 160, 105,
                                Graphics.TOP | Graphics.HCENTER);
                    }

                    drawButtonPanel(g);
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
                    drawScreen2(g);
                }

                drawDialog2(g);

                // A tracker status of 27 blacks out the screen before the tracker paints.
                if (finished) {
                    if (achievements.status == 27) {
                        g.setColor(0);
                        g.fillRect(0, 0, 320, 240);
                    }
                    achievements.paint(g);
                    busy = false;
                }

                // The fade is drawn last, over every other layer.
                if (dialogVisible) drawDialog(g);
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
}
