/*
 * Builds and shows a purchase screen for the option currently selected on the shared
 * GameController instance. The constructor does all the work. It picks that option's name and
 * description, passes them with fixed app, channel, version, pay-mode and phone settings to a new
 * PaymentScreen, attaches a PaymentCallback and makes the screen current on the controller's
 * display.
 */
package unnamed;

public final class ResultScreen {
   private static final String[] featureDescriptions = new String[]{"购买1000金币", "开启双倍金钱,所卖物品获得二倍收入", "开启高级厨师，厨师的生产打包时间减半", "开启自由模式，不必通关就可以进行自由模式", "开启所有关卡"};
   private String[] featureNames = new String[]{"大富翁", "双倍金钱", "高级厨师", "挑战模式", "开启关卡"};
   private String appId;
   private String channelId;
   private String versionCode;
   private String subChannel;
   private int payMode;
   private String productName;
   private String productDescription;
   private String servicePhone;

   public ResultScreen() {
      this.appId = "YOUR_APP_ID";
      this.channelId = "002";
      this.versionCode = "01";
      this.subChannel = "000";
      this.payMode = 2;
      this.productName = "【道具名称或产品名称】";
      this.productDescription = "";
      this.servicePhone = "000-00000000";
      // selectedIndex must be 0 to 4, since both arrays are parallel and hold five entries; any
      // other value throws ArrayIndexOutOfBoundsException.
      this.productDescription = featureDescriptions[GameController.instance.selectedIndex];
      this.productName = this.featureNames[GameController.instance.selectedIndex];
      PaymentScreen paymentScreen = new PaymentScreen(GameController.instance.midlet, GameController.instance.canvas, this.appId, this.channelId, this.versionCode, this.subChannel, this.payMode, this.productName, this.productDescription, this.servicePhone);
      paymentScreen.setCallback(new PaymentCallback());
      GameController.instance.display.setCurrent(paymentScreen);
   }
}
