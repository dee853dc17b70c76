/*
 * Stand-in for the SMS billing SDK's payment screen, which no registry serves; it charges nothing.
 * It shows the product name and description it is handed, with confirm and back. Either key gives
 * the display back to the screen it came from and then answers the callback once, unpaid: it never
 * answers paid by itself. Only test code sets paidAnswer.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public final class PaymentScreen extends Form implements CommandListener {
    static boolean paidAnswer;
    private final MIDlet midlet;
    private final Displayable returnTo;
    private PaymentCallback callback;
    private boolean answered;

    public PaymentScreen(MIDlet midlet, Displayable returnTo, String appId, String channelId, String versionCode,
            String subChannel, int payMode, String productName, String productDescription, String servicePhone) {
        super(productName);
        this.midlet = midlet;
        this.returnTo = returnTo;
        append(new StringItem(null, productName));
        append(new StringItem(null, productDescription));
        addCommand(new Command("确定", Command.OK, 1));
        addCommand(new Command("返回", Command.BACK, 1));
        setCommandListener(this);
    }

    public void setCallback(PaymentCallback callback) {
        this.callback = callback;
    }

    public void commandAction(Command command, Displayable displayable) {
        if (answered) {
            return;
        }
        answered = true;
        Display.getDisplay(midlet).setCurrent(returnTo);
        if (callback != null) {
            callback.onPaymentResult(paidAnswer);
        }
    }
}
