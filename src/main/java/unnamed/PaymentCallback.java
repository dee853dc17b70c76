/*
 * Handles a payment result: success calls upgradeItem(2); failure with selectedIndex 4 switches to
 * screen 3.
 */
package unnamed;

public final class PaymentCallback {
   public final void onPaymentResult(boolean paid) {
      if (paid) {
         GameController.instance.upgradeItem(2);
      } else {
         System.out.println("callback-----未完成支付");
         if (GameController.instance.selectedIndex == 4) {
            GameController.instance.switchScreen(3);
         }
      }

   }
}
