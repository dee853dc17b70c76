/*
 * Runs a scripted tutorial on top of GameOverlay and reacts to slot events during it. advanceStage
 * uses stepIdx as a program counter: each step loads a numbered dialog into dialogBox and moves on
 * only once dialogBox.finished is true. Both methods share isActive, isPaused and highlightedSlot
 * with the dialog display. checkTrigger shows one-off hint dialogs that depend on stage, sfxGroup,
 * connGrid, flags and funds.
 */
package unnamed;

import J2ME.Updatable;

public final class GameScreen extends GameOverlay implements Updatable {
    private int seqStep = 1;
    private int cursorIndex = -1;
    private int stage = 0;
    private int sfxGroup = 0;
    private int itemIndex;
    private int[][] connGrid;
    /**
     * With stepIdx at 100 and tabState at 27, advanceStage returns at once until stepIdx is set
     * below 27.
     */
    private int stepIdx = 100;
    private int tabState = 27;
    private DialogueBox dialogBox = new DialogueBox();
    private boolean isBusy;
    private boolean isPaused;
    private boolean isActive;
    private int highlightedSlot;
    /**
     * Set to 1 once dialog 32 is shown, so checkTrigger does not show it again while the flag
     * stays 1.
     */
    private int actionFlag = 0;

    // Walks the scripted tutorial sequence, waiting for each dialog to finish before the next step.
    private void advanceStage() {
        // The sequence also stops when seqStep is 12, whatever stepIdx holds.
        if (this.stepIdx >= this.tabState || this.seqStep == 12)
            return;
        // isBusy is raised on every call that passes the guard and is cleared only by steps 10,
        // 11, 13 and 24.
        this.isBusy = true;
        switch (this.stepIdx) {
            case 0:
                this.isActive = true;
                this.dialogBox.loadDialog(1);
                this.stepIdx++;
                break;

            case 1:
                if (this.dialogBox.finished) {
                    this.isActive = true;
                    this.dialogBox.loadDialog(2);
                    this.stepIdx++;
                    this.isPaused = true;
                    this.highlightedSlot = 0;
                }
                break;
            case 2:
                if (this.dialogBox.finished) {
                    this.isActive = true;
                    this.dialogBox.loadDialog(3);
                    this.stepIdx++;
                    this.isPaused = true;
                    this.highlightedSlot = 1;
                }
                break;
            case 3:
                if (this.dialogBox.finished) {
                    this.isActive = true;
                    this.dialogBox.loadDialog(4);
                    this.stepIdx++;
                    this.isPaused = false;
                }
                break;
            case 4:
                if (this.dialogBox.finished) {
                    resetSlot(0);
                    this.stepIdx++;
                }
                break;

            case 6:
                this.isActive = true;
                this.dialogBox.loadDialog(5);
                this.stepIdx++;
                break;

            case 7:
                if (this.dialogBox.finished) {
                    // Before dialog 6, the first player's state entry 3 is set to 24 and entry 1
                    // to one below maxScore.
                    this.playerStates[0][3] = 24;
                    this.playerStates[0][1] = this.maxScore - 1;
                    this.isActive = true;
                    this.dialogBox.loadDialog(6);
                    this.stepIdx++;
                    this.isPaused = true;
                    this.highlightedSlot = 2;
                }
                break;
            case 8:
                if (this.dialogBox.finished) {
                    this.isActive = true;
                    this.dialogBox.loadDialog(7);
                    this.stepIdx++;
                    this.isPaused = false;
                }
                break;
            case 9:
                if (this.dialogBox.finished) {
                    this.isActive = true;
                    this.dialogBox.loadDialog(8);
                    this.stepIdx++;
                    this.isPaused = true;
                    this.highlightedSlot = 3;
                }
                break;

            case 10:
            // These steps clear isBusy without advancing stepIdx, so the sequence stays here until
            // stepIdx is changed outside this method.
            case 11:
                this.isBusy = false;
                break;
            case 12:
                break;
            case 13:
                this.isBusy = false;
                break;

            case 14:
                this.isActive = true;
                this.dialogBox.loadDialog(10);
                this.stepIdx++;
                break;

            case 15:
                if (this.dialogBox.finished) {
                    this.isActive = true;
                    this.dialogBox.loadDialog(11);
                    this.stepIdx++;
                    // After each of dialogs 11 to 15 is loaded, a key code of -2 is fed to
                    // processKey.
                    processKey(-2);
                }
                break;
            case 16:
                if (this.dialogBox.finished) {
                    this.isActive = true;
                    this.dialogBox.loadDialog(12);
                    this.stepIdx++;
                    processKey(-2);
                }
                break;
            case 17:
                if (this.dialogBox.finished) {
                    this.isActive = true;
                    this.dialogBox.loadDialog(13);
                    this.stepIdx++;
                    processKey(-2);
                }
                break;
            case 18:
                if (this.dialogBox.finished) {
                    this.isActive = true;
                    this.dialogBox.loadDialog(14);
                    this.stepIdx++;
                    processKey(-2);
                }
                break;
            case 19:
                if (this.dialogBox.finished) {
                    this.isActive = true;
                    this.dialogBox.loadDialog(15);
                    this.stepIdx++;
                    processKey(-2);
                }
                break;
            case 20:
                if (this.dialogBox.finished) {
                    // stepIdx is not advanced here, so processKey(-7) runs on every call while the
                    // dialog stays finished.
                    processKey(-7);
                }
                break;

            case 21:
                this.isActive = true;
                this.dialogBox.loadDialog(16);
                this.stepIdx++;
                break;

            case 22:
                if (this.dialogBox.finished) {
                    // Steps 22 to 24 follow the fade: start fade 1, wait until fadeActive is
                    // false, then reset the round under fade 0 and wait again.
                    startFade(1);
                    this.stepIdx++;
                }
                break;

            case 23:
                if (!this.fadeActive) {
                    startFade(0);
                    this.stepIdx++;
                    this.stage = 0;
                    resetRound();
                    setState(0);
                }
                break;

            case 24:
                if (!this.fadeActive) {
                    // Setting stepIdx to tabState + 1 (28 with tabState 27) makes the guard at the
                    // top end the sequence for good.
                    this.stepIdx = this.tabState + 1;
                    this.isBusy = false;
                    this.isActive = true;
                    this.dialogBox.loadDialog(17);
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
                if (this.stage == 0 && this.sfxGroup == 0) {
                    // Only item 6 pauses play and highlights slot 6; any other item in this state
                    // unpauses.
                    if (this.itemIndex == 6) {
                        this.isPaused = true;
                        this.highlightedSlot = 6;
                        this.isActive = true;
                        this.dialogBox.loadDialog(28);
                    } else {
                        this.isPaused = false;
                    }
                }
                break;

            case 1:
                // connGrid must be allocated before slots 1 to 3 are checked while stage and
                // sfxGroup are both 0.
                if (this.stage == 0 && this.sfxGroup == 0 && this.connGrid[0][1] == 2) {
                    this.isActive = true;
                    this.dialogBox.loadDialog(29);
                }
                break;

            // Cases 2 and 3 fall through to the next case when the stage check fails.
            case 2:
                if (this.stage == 0 && this.sfxGroup == 0) {
                    if (this.connGrid[0][1] == 0) {
                        this.isActive = true;
                        this.dialogBox.loadDialog(30);
                    }
                    break;
                }

            case 3:
                if (this.stage == 0 && this.sfxGroup == 0) {
                    if (this.connGrid[0][1] == 1) {
                        this.isActive = true;
                        this.dialogBox.loadDialog(31);
                    }
                    break;
                }

            // Through the fall-through, slot 2 or 3 with sfxGroup 1 also reaches this check. For
            // example, slot 2 with stage 0, sfxGroup 1, flags[0] 1, funds 150 and actionFlag 0
            // loads dialog 32.
            case 4:
                if (this.stage == 0 && this.sfxGroup == 1 && this.flags[0] == 1
                        && this.funds >= 150 && this.actionFlag == 0) {
                    this.isActive = true;
                    this.dialogBox.loadDialog(32);
                    this.actionFlag = 1;
                }
                break;
        }
    }

}
