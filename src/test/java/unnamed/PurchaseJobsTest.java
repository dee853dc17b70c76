/*
 * Drives a running game through the phone harness to check the purchase menu, the offer shown
 * after a level, and how the game reacts to each answer on the payment screen. The helpers build
 * on each other: inPlay starts at chapter 0 level 1, toPurchaseMenu reaches the purchase menu
 * through the pause menu, paymentScreen waits for a Form on the display, and answer fires a
 * command on that form and waits for the display to move on. Game and controller state are read by
 * field name, and the controller's itemLevels array holds the per-item state that the tests check
 * and sometimes overwrite.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static unnamed.Phone.*;

/** Job 17: the purchase menu, the level offer and the billing stand-in. */
public class PurchaseJobsTest {
    /**
     * Runs after every test so each one starts a fresh midlet.
     */
    @After
    public void closeMidlet() {
        close();
    }

    private static Object inPlay() {
        start();
        return atLevel(0, 1);
    }

    private static void toPurchaseMenu(Object game) {
        press(RIGHT_SOFT);
        // FIRE is pressed only once the phase has changed and the menu box is open, so it reaches
        // the menu and not the opening.
        waitFor("the pause menu", () -> num(game, "phase") == 2 && flag(game, "boxOpened"));
        press(FIRE);
        waitFor("the purchase menu", () -> num(game, "phase") == 8);
    }

    private static Form paymentScreen() {
        // During play the canvas is current, so a Form becoming current marks the payment screen.
        waitFor("the payment screen", () -> display().getCurrent() instanceof Form);
        return (Form) display().getCurrent();
    }

    private static String text(Form form, int item) {
        return ((StringItem) form.get(item)).getText();
    }

    /**
     * Finds the command whose label matches, fires it through the display, and fails with
     * AssertionError if the form has no such label.
     */
    private static void answer(Form form, String label) {
        for (Object command : (Vector) call(form, "getCommands")) {
            if (((Command) command).getLabel().equals(label)) {
                display().commandAction((Command) command, form);
                // PaymentScreen hands the display back before it answers its callback, so the test
                // waits for that before reading any game state.
                waitFor("the game back on the display", () -> display().getCurrent() != form);
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    private static int[] itemLevels() {
        return ints(controller(), "itemLevels");
    }

    @Test
    public void purchaseMenuOpensThePaymentScreenWhoseUnpaidAnswerGrantsNothing() {
        Object game = inPlay();
        toPurchaseMenu(game);
        // UP from the first entry wraps to index 3, and DOWN wraps back to 0, which shows the menu
        // has four entries.
        press(UP);
        assertEquals(3, num(controller(), "selectedIndex"));
        press(DOWN);
        assertEquals(0, num(controller(), "selectedIndex"));
        int funds = num(game, "funds");
        press(FIRE);
        Form payment = paymentScreen();
        assertEquals("\u5927\u5bcc\u7fc1", payment.getTitle());
        assertEquals("\u5927\u5bcc\u7fc1", text(payment, 0));
        assertEquals("\u8d2d\u4e701000\u91d1\u5e01", text(payment, 1));
        // paidAnswer is false by default, so this answer is unpaid: funds stay the same and item 0
        // stays at -2.
        answer(payment, "\u786e\u5b9a");
        assertSame(canvas(), display().getCurrent());
        assertEquals(funds, num(game, "funds"));
        assertEquals(-2, itemLevels()[0]);

        // Two DOWNs move from entry 0 to entry 2, whose offer the back command declines without
        // changing unlockedC.
        press(DOWN, DOWN, FIRE);
        Form chef = paymentScreen();
        assertEquals("\u5f00\u542f\u9ad8\u7ea7\u53a8\u5e08\uff0c\u53a8\u5e08\u7684\u751f\u4ea7\u6253\u5305\u65f6\u95f4\u51cf\u534a", text(chef, 1));
        answer(chef, "\u8fd4\u56de");
        assertSame(canvas(), display().getCurrent());
        assertEquals(1, num(controller(), "unlockedC"));

        // Setting item 1 to 0 marks it as owned, so choosing it shows dialog message 33 and not a
        // payment screen.
        itemLevels()[1] = 0;
        press(UP, FIRE);
        waitFor("the item is open already", () -> flag(game, "dialogVisible") && overlayNum(game, "messageIndex") == 33);
        assertSame(canvas(), display().getCurrent());
    }

    @Test
    public void declinedLevelOfferAfterLevelOneOneLeadsBackToTheMainMenu() {
        start();
        toMainMenu();
        Object game = newGame();
        skipToLevelOne(game);
        meetGoals(game);
        readDialog(game);
        // The summary steps through animStep 1 and then 3, and FIRE moves between them only after
        // each has been reached.
        waitFor("the summary", () -> num(game, "phase") == 6 && num(game, "animStep") == 1);
        press(FIRE);
        readDialog(game);
        waitFor("the goal shown", () -> num(game, "animTimer") > 60);
        press(FIRE);
        waitFor("the ranking", () -> num(game, "animStep") == 3);
        press(FIRE);
        Form offer = paymentScreen();
        assertEquals("\u5f00\u542f\u5173\u5361", offer.getTitle());
        assertEquals("\u5f00\u542f\u6240\u6709\u5173\u5361", text(offer, 1));
        answer(offer, "\u8fd4\u56de");
        waitFor("the main menu", () -> "MainMenu".equals(screenName()));
        // Declining the offer sends the game to the main menu and leaves item 4 at -2.
        assertEquals(-2, itemLevels()[4]);
    }

    @Test
    public void aPaidAnswerSetByTheTestGrantsTheCoinsAndKeepsTheItemInRecordFour() throws IOException {
        // paidAnswer is static, so the finally block resets it and later payment screens do not
        // inherit a paid answer.
        Object game = inPlay();
        set(type("PaymentScreen"), "paidAnswer", Boolean.TRUE);
        try {
            toPurchaseMenu(game);
            int funds = num(game, "funds");
            press(FIRE);
            answer(paymentScreen(), "\u786e\u5b9a");
            assertEquals(funds + 1000, num(game, "funds"));
            // A paid purchase adds 1000 to funds and moves item 0 from -2 to 0.
            assertEquals(0, itemLevels()[0]);
            // Record 4 of the controller's store holds itemLevels as consecutive big-endian ints,
            // read in array order.
            byte[] record = (byte[]) call(get(controller(), "store"), "readRecord", Integer.valueOf(4));
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
            for (int level : itemLevels()) {
                assertEquals(level, in.readInt());
            }
        } finally {
            set(type("PaymentScreen"), "paidAnswer", Boolean.FALSE);
        }
    }
}
