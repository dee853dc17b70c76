/*
 * Draws shared on-screen overlays (bitmap numbers, an animated box, a sliding soft-key bar, a
 * widening message dialog, scrolling help and description text, and a full-screen fade) and holds
 * the game's tables and Chinese text. Each animated widget keeps its state in fields and moves one
 * step per draw call, so it has to be drawn once per frame to animate. setSoftKeys, showMessage,
 * resetDescription and startFade set up that state before drawing. handleOptionKey and
 * handleHelpKey change fields that drawOptions and drawHelp then read. Sound volume and mode1 live
 * on GameController.instance, not here.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameOverlay {
    /**
     * Money balance; recordMoney subtracts spending from it.
     */
    int funds = 7300;
    int slotCount = 12;
    int frameCounter = 0;
    int[] levelSpeeds = {45500, 39000, 33000, 27500, 22500, 18000, 14000, 11500, 8500, 6000, 4000, 2500, 1500, 500};
    int[][] playerStates = {
        {-3, 0, 0, 0, 0, 0},
        {-3, 0, 0, 0, 0, 0},
        {-3, 0, 0, 0, 0, 0}
    };
    int[][] grid = new int[3][3];
    int maxScore = 1000;
    /**
     * cookerStatus through queueCounts, together with cellWidths and machinePrices, each hold
     * exactly nine entries, indexed 0-8.
     */
    int[] cookerStatus = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    int[] machineLevels = {1, 2, 2, 2, 2, 2, 2, 2, 2};
    int[] machineTimers = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    int[] machineSpeeds = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    int[] cookProgress = new int[9];
    int[] queueCounts = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    int[] cellWidths = {5, 6, 5, 6, 5, 6, 5, 6, 5};
    int[] machinePrices = {150, 100, 300, 100, 200, 150, 200, 150, 150};
    int[] barSizes = {100, 100};
    /**
     * Holds 27 entries in the same item order as the 27 names in machineNames, so one index
     * selects both a name and its text.
     */
    String[] foodDescriptions = new String[]{
        "用鲜嫩的鸡腿肉制作的汉堡包。香脆可口，肉质鲜美。",
        "用进口深海鲟鱼制作的汉堡包。肉质白细鲜嫩，清口不腻，蛋白质含量很高。",
        "用新鲜的大虾制作的汉堡包。香甜可口，更含有丰富的磷、钙。",
        "用精选鸡腿炸制而成，外酥内鲜。",
        "用鲜嫩肉翅经过腌制后裹上面粉炸制而成，肉质外酥内嫩。",
        "用鲜嫩的肉鸡鸡腿过上面粉炸制而成。肉质酥嫩可口。",
        "用上等火腿制作而成，配有蛋黄沙拉酱，味道鲜美。",
        "用新鲜嫩牛肉用小火烹烤，配上墨西哥辣酱。",
        "用秘制烧烤酱配上鲜活的大马哈鱼烧烤而成，肉味鲜美。",
        "选用上等马铃薯切条后炸制而成，配上番茄酱味道更好。",
        "加入美味香芋，鲜奶，牛油烤制而成的蛋挞，口感光滑细腻。",
        "新鲜鸡肉加入鸡米花炸粉经油炸制而成。有着金黄鳞片外观和酥脆的口感。",
        "精选牛奶制作而成的冰淇淋，清爽冰凉。",
        "用草莓果酱制成的冰淇淋，可补充各类氨基酸和微量元素。",
        "加入草莓，西瓜，红浆果等多种水果制成的果味冰淇淋，清甜爽口。",
        "来至欧洲的神秘配方制作的可乐汽水。",
        "茶树新叶泡制而成的绿茶，芳香扑鼻。",
        "特选咖啡豆精心磨制而成，清香略带苦味，甘滑顺口。",
        "加入新鲜奶油制作的蛋糕。",
        "加入草莓、弥猴桃、芒果、香蕉等多种水果烤制而成的蛋糕。",
        "铺有黑莓果酱的奶油蛋糕，美味可口。",
        "加入新鲜生菜，火腿，鸡蛋配有墨西哥香辣酱制作而成，味道鲜美。",
        "用火腿片、生菜、西红柿、奶酪片、沙拉酱，鸡蛋，吐司面包制成的三明治，芳香扑鼻。",
        "经过层层加工的多层三明治，口感香酥柔滑，质地松软。",
        "用草莓、弥猴桃、芒果、香蕉等多种水果制成的沙拉，口感清爽。",
        "加入了巧克力和其它水果制成的沙拉，口味独特。",
        "用果仁和多种蔬菜火腿制成，色泽鲜艳，鲜嫩爽口。"
    };
    int gridRows = 4;
    int gridCols = 6;
    int cursorPos;
    int[] guestScores = {0, 0, 0};
    int[] guestTimers = {0, 0, 0};
    /**
     * Twelve amounts rising by 100, from 200 to 1300.
     */
    int[] customerPayments = {200, 300, 400, 500, 600, 700, 800, 900, 1000, 1100, 1200, 1300};
    /**
     * Each entry puts a '~' between the name and the text, the same character that drawHelp and
     * drawScrollingText pass to TextWrapper.wrap.
     */
    String[] guestNames = new String[]{
        "克莱尔:~年轻富有朝气，喜欢微笑。",
        "彼得:~喜欢听音乐，很有礼貌和蔼可亲。",
        "劳拉:~酷爱运动，工作能力极强。",
        "吉斯:~业余舞者，态度傲慢自大。"
    };
    /**
     * Four rows, matching the four entries of guestNames.
     */
    int[][] guestStats = new int[][]{
        {0, 0, 0},
        {0, 0, 0},
        {0, 0, 0},
        {0, 0, 0}
    };
    String[] machineNames = new String[]{
        "超级鸡腿堡", "深海鲟鱼堡", "鲜虾至尊堡", "炸鸡腿", "香辣脆鸡翅",
        "酥香脆鸡腿", "热狗", "闷烤牛肉", "大马哈烤鱼", "薯条", "香芋蛋挞",
        "香酥鸡米花", "甜筒", "草莓香筒", "清凉一夏", "汽水", "清新绿茶",
        "香醇咖啡", "奶油蛋糕", "水果蛋糕", "黑森林", "三明治", "五香三明治",
        "千层三明治", "水果沙拉", "巧克力沙拉", "果仁沙拉"
    };
    /**
     * Static, so every instance shares these flags; its nine slots line up with the nine entries
     * each of tipTexts, successTexts and achievementTexts.
     */
    static int[] achievementFlags = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    int[] staffLevels = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    String[] tipTexts = {
        "还等什么？快点加入餐厅达人吧！第一步就是要先入门，看好你噢！",
        "想拥有专业的水准吗？那么，继续努力去做吧！争取早日到达专业水准噢！",
        "虽然您现在是专业水准，但这还远远不够噢！想要成为快餐店的霸主，您必须取得真正的快餐达人称号噢！",
        "汉堡王？也许这个称号有些不太好听，但是想要做到这个称号，的确不是件很容易的事情。这要看您的销售技巧到底有多么的熟练！",
        "也许人们认为销售数量是见证成功的唯一指标，但是效率也很重要。你的效率如何呢？",
        "想要成为这里最富有的人，就要多多的赚钱噢！到那时，您将获得无限的荣誉与财富！快点证明你自己吧！",
        "您的员工有多少位？您的快餐店是否够大呢？快点扩大您的快餐店，成为这里的最高经理人吧！",
        "您的快餐店服务够优秀吗？顾客是否在您那里会有上帝的感觉？来证明一下您自己吧",
        "这将是至高无上的荣誉，几乎是不可能做到的事情。但如果你是达人的话，也许会有机会。"
    };
    String[] successTexts = {
        "您做的非常不错！以您目前的水准来看已经是入门啦！还要多多加油噢！",
        "非常棒！您已经取得了专业水准的资格，下一步便是要得到快餐达人的称号噢！继续加油吧！",
        "经过您的努力！终于在这一时刻达到您事业的颠峰，您终于成功了！恭喜您！",
        "看来姜还是老的辣。这么难的销售成绩您也可以做到，除了佩服！还是佩服！",
        "看来我低估了您的效率，现在我明白了！您就是唯一的竞速达人！",
        "您目前的财富已经决定了您是这里最富有的人。这个奖也是您应得的！！",
        "噢！您做到了。想来您快餐店的人已经排起了长队，这也证明了您确实是一位了不起的经理人。",
        "什么都不必说了，从顾客的表情中可以看出，这一奖项颁发给您绝对是正确中的正确选择！",
        "天哪！怎么可能获得！没什么可说的，您就是真正的餐厅达人。"
    };
    String[] achievementTexts = {
        "当完成第1-1关卡后即可获得。",
        "当完成第1-5关后即可获得。",
        "当完成第3-5关后即可获得。",
        "卖出50个汉堡系列即可获得",
        "赢得5个金奖杯即可获得。",
        "累计赚够金钱10000即可获得。",
        "累计招聘30名服务员即或获得。",
        "接待100名顾客即可获得。",
        "赢得18个金奖杯即或获得。"
    };
    /**
     * Two glyph sets picked by the style argument: style 0 holds 13 images (digits 0-9 plus
     * indices 10-12), style 1 holds 11 (digits plus index 10).
     */
    Image[][] numberImages;
    private Image[] menuFrames;
    private Image[] buttonImages;
    /**
     * boxClosing makes drawBox shrink instead of grow; drawBox sets boxOpened once either
     * animation has finished.
     */
    boolean boxClosing;
    boolean boxOpened;
    /**
     * Vertical centre used by drawBox and drawMessage.
     */
    int centerY = 100;
    int boxHeight;
    /**
     * Fill colours for drawBox, chosen by colorIndex 0-5.
     */
    private int[] colorPalette = {
        0xFFB82F, 0xA0FF2F, 0x2F8CFF, 0x2FFF9B, 0xADAB8C, 0xFF432F
    };
    /**
     * Soft-key bar slide distance in pixels, kept between 0 (hidden) and 34 (fully shown).
     */
    int panelOffset;
    private int panelDirection;
    private int leftButtonIndex;
    private int rightButtonIndex;
    /**
     * 0 is the volume row, 1 is the row that toggles GameController.instance.mode1.
     */
    private int optionRow;
    private Image[] optionImages;
    /**
     * 1 lowers and 2 raises the volume on every drawOptions call; 0 stops the change.
     */
    private int optionAction;
    /**
     * Per-frame arrow shift in drawOptions: twelve frames that move out to 3 pixels and back.
     */
    private int[] arrowOffsets = {0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1};
    private int arrowFrame;
    /**
     * Current help page, 0-7, selecting both the title image and the keyHelpTexts entry.
     */
    private int bgIndex;
    private Image[] bgImages;
    private String[] keyHelpTexts = new String[]{
        "数字键1-9分别对应着您快餐店中的9种烹饪机器。0键可对烹饪出的食物传送到前台销售给顾客。左软键可打开管理菜单，右软键可以打开快捷菜单。",
        "当您的烹饪机器将美味的食物制作完成后，食物将会自动放置在机器的空盘子上。当您的烹饪机器将美味的食物制作完成后，食物将会自动放置在机器的空盘子上。点击相应按键后可将食物传送到前台。",
        "当关卡的需求允许的情况下以及您的金钱足够的情况下，此时可以打开管理菜单选择要购买的设备，设备购买成功后，即可立即烹饪新的食物。",
        "当金钱足够的情况下，此时可以打开管理菜单选择招聘人手，当时间进度条完成后，招聘的新人将会进入到您的快餐店来帮助您。",
        "当您的金钱足够时，可打开管理菜单中选择所要升级的设备（被升级的设备必须已经购买到）。当升级进度条完成后，设备将会提升一个等级，此时即可用此设备烹饪出更多的食物。",
        "当您所想要操控的区域没有任何人员时，可打开管理菜单选择人员调整，将您快餐店中的人员进行工作区域的调配。",
        "当您的前台不需要的食物为满时，可打开管理菜单选择清理垃圾，此时您前台的食物将会被清空。当清理进度条完成时，可继续对前台进行清理。 ",
        "游戏中每一关卡中途不可保存，在关卡完成后，可在排行榜处进行保存功能。"
    };
    Image[] iconImages;
    int textScroll;
    private int tipIndex;
    Image[] frameImages;
    /**
     * Indexed by showMessage; index 30 is the only entry that showMessage treats as a dialog
     * needing confirmation.
     */
    private String[] messageTexts = new String[]{
        "无记录！",
        "金钱不足！",
        "已经达到雇佣最大人数！",
        "请选择人员！",
        "未开放，不能购买！",
        "已经购买，无需再购买！",
        "本区域没有人员，无法工作。请在人员调整中进行人员安排。",
        "正在加工，不能继续加工！",
        "没有购买机器，不能加工！",
        "库存达到最大，请收走后继续加工！",
        "人员不能到达未开放地方！",
        "人员正在移动中，请稍后！",
        "该人正在工作不能调整！",
        "请选择空位置调整！",
        "人员正在招聘中，请稍后！",
        "人员已开始招聘！",
        "无可供升级的设备！",
        "已经达到本关最高级别，无需升级！",
        "成功升级设备！",
        "服务台已满，卖出或清理后才可收取！",
        "成功清理,垃圾箱已空！",
        "保存成功！",
        "正在清理，请稍后！",
        "物品已放入垃圾箱！",
        "没有物品可供清理！",
        "正在升级中，请稍后！",
        "请按数字键1制作超级鸡腿堡。",
        "请按数字键1将超级鸡腿堡送到前台。",
        "请按左软键打开管理菜单。",
        "设备正在升级，请稍等！",
        "是否返回主菜单？",
        "请选择人员调整！",
        "请选择人员移动到区域2最左边位置！",
        "已开启！"
    };
    private Vector dialogLines;
    /**
     * dialogVisible stays true until the timer runs out; while dialogDone is set, the timer is
     * frozen and the dialog stays on screen.
     */
    boolean dialogVisible;
    boolean dialogDone;
    private int messageIndex;
    private int dialogLineCount;
    int dialogTimer;
    /**
     * Current dialog width, grown by 32 per frame up to 320.
     */
    private int dialogWidth;
    private Image[] boxImages;
    /**
     * Ring buffer of ten {amount, 0} rows, written by recordMoney.
     */
    int[][] incomeLog;
    private int incomeLogIndex;
    int sessionCount;
    int totalIncome;
    int scrollTotal;
    private Vector wrappedDescLines;
    int descScroll;
    /**
     * fadeBuffer is a single 320-pixel ARGB row that drawFade stamps down all 240 screen rows.
     */
    boolean fadeActive;
    private int[] fadeBuffer;
    private int fadeStep;
    private int fadeDirection;
    private int fadeMode;
    private int fadeColor;
    
    /**
     * Loads the soft-key frame and the ten button labels. A failed load is swallowed, so the
     * affected array slots stay null.
     */
    GameOverlay() {
        // Machine descriptions; not used by this class
        final String[] machineDescriptions = {
            "    制作汉堡的机器，有了它可以制作出各种美味的汉堡。汉堡机是快餐店中不可缺少的一件东西噢！",
            "    主要烹饪油炸类食物，有了他就可以制作炸鸡腿噢！还等什么，快点购买它吧！",
            "    主要用于烹饪热狗的机器。采用旋转烘烤方式对食物进行烘烤。这样的方式可以让油在食物上保持全面的渗透，使食物更加美味。",
            "    主要用于烹饪薯条，香芋蛋挞以及香酥鸡米花的机器。全自动调味功能使得这款机器更加方便有效。",
            "    可以制作甜筒，黑色冰山，清凉一夏的机器。是制作冰淇淋系列的必备机器。它还分有商用型机器和家庭型机器噢！",
            "    可以制作出汽水，绿茶以及咖啡的饮料压缩机，并且配带打冰功能，能够给人们带来可口的饮品噢！",
            "    主要用于制作奶油蛋糕，水果蛋糕和黑森林的机器。完美的它可以帮助师傅更加快捷有效的制作出想要的样式。",
            "    可以烹饪出三明治的机器。它的外观十分精巧，使用起来也是相当的简单。另外，它的功能也是十分的强大噢！",
            "    主要用于制作水果沙拉，巧克力沙拉以及果仁沙拉的机器。它的使用方法其实非常简单。只要把蔬果放进去，它就会自动搅拌和调味。"
        };
        this.dialogDone = false;
        // Ten rows of {amount, flag} for recordMoney's ring buffer.
        this.incomeLog = new int[10][2];
        // Same starting scroll as resetDescription, so the first description starts 20 pixels
        // below its area.
        this.descScroll = -20;
        this.fadeColor = 0;
        try {
            this.menuFrames = new Image[2];
            this.menuFrames[0] = Image.createImage("/menu/ruanjiankuang.png");
            this.menuFrames[1] = Image.createImage("/menu/kuang2.png");
            this.buttonImages = new Image[10];
            this.buttonImages[0] = Image.createImage("/wenzi/queren.png");
            this.buttonImages[1] = Image.createImage("/wenzi/fanhui.png");
            this.buttonImages[2] = Image.createImage("/wenzi/guanbi.png");
            this.buttonImages[3] = Image.createImage("/wenzi/zhaopin.png");
            this.buttonImages[4] = Image.createImage("/wenzi/xiangxi.png");
            this.buttonImages[5] = Image.createImage("/wenzi/shengji.png");
            this.buttonImages[6] = Image.createImage("/wenzi/baocun.png");
            this.buttonImages[7] = Image.createImage("/wenzi/jixu.png");
            this.buttonImages[8] = Image.createImage("/wenzi/chonglai.png");
            this.buttonImages[9] = Image.createImage("/wenzi/tiaoguo.png");
        } catch (Exception ex) {
        }
    }

    /**
     * Fills both glyph sets. An exception is printed and loading stops at the failing image,
     * leaving later slots null.
     */
    private void loadNumberImages() {
        try {
            if (this.numberImages == null) {
                this.numberImages = new Image[2][13];
            }
            for (int i = 0; i < 10; ++i) {
                this.numberImages[0][i] = Image.createImage("/num/sz0" + i + ".png");
                this.numberImages[1][i] = Image.createImage("/num1/shuzi" + i + ".png");
            }
            // Style 0 has three extra glyphs, 10-12; drawRatio uses index 12.
            for (int i = 10; i < 13; ++i) {
                this.numberImages[0][i] = Image.createImage("/num/sz" + i + ".png");
            }
            // Style 1 has one extra glyph, index 10, which drawTime draws between minutes and
            // seconds.
            this.numberImages[1][10] = Image.createImage("/num1/shuzi10.png");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // A negative value draws the single glyph at index -value (separators, symbols)
    public final void drawNumber(final Graphics graphics, int x, final int y, final int value, final int style) {
        if (this.numberImages == null) {
            this.loadNumberImages();
        }
        // Negative values skip digit splitting and draw one glyph directly, e.g. -12 draws
        // numberImages[style][12].
        if (value < 0) {
            graphics.drawImage(this.numberImages[style][Math.abs(value)], x, y, 20);
        }
        else {
            // Converts the value to its decimal string and draws each character's glyph left to
            // right, top-left anchored (20 = TOP|LEFT).
            final String digits = new StringBuffer().append(value).append("").toString();
            for (int i = 0; i < digits.length(); ++i) {
                graphics.drawImage(this.numberImages[style][Integer.parseInt(digits.substring(i, i + 1))], x, y, 20);
                // Advance is 5 pixels for style 0 and 7 for style 1; e.g. 123 in style 0 puts 1 at
                // x, 2 at x+5 and 3 at x+10.
                x += (style << 1) + 5;
            }
        }
    }

    /**
     * Draws "left/right" centred on x: left ends at x, glyph 12 is drawn at x, and right starts at
     * x+6, all in style 0.
     */
    public final void drawRatio(final Graphics graphics, final int left, final int right, final int x, final int y) {
        this.drawNumberRight(graphics, x, y, left, 0);
        this.drawNumber(graphics, x, y, -12, 0);
        this.drawNumber(graphics, x + 6, y, right, 0);
    }

    /**
     * Formats seconds as mm:ss in style 1, right-aligning each part and adding a leading zero
     * below 10; e.g. 125 gives minutes 2 and seconds 5, drawn as 0,2, separator glyph 10, 0,5.
     */
    public final void drawTime(final Graphics graphics, final int x, final int y, final int seconds) {
        if (seconds / 60 < 10) {
            this.drawNumberRight(graphics, x + 7, y, 0, 1);
        }
        this.drawNumberRight(graphics, x + 14, y, seconds / 60, 1);
        this.drawNumber(graphics, x + 15, y + 2, -10, 1);
        if (seconds % 60 < 10) {
            this.drawNumberRight(graphics, x + 26, y, 0, 1);
        }
        this.drawNumberRight(graphics, x + 33, y, seconds % 60, 1);
    }

    /**
     * Right-aligned counterpart of drawNumber with anchor 24 (TOP|RIGHT). It draws the least
     * significant digit at x and steps left.
     */
    public final void drawNumberRight(final Graphics graphics, int x, final int y, final int value, final int style) {
        if (this.numberImages == null) {
            this.loadNumberImages();
        }
        if (value < 0) {
            graphics.drawImage(this.numberImages[style][Math.abs(value)], x, y, 24);
        }
        else {
            int divisor = 1;
            // Loops once per decimal digit, using value / divisor % 10; e.g. 407 in style 1 draws
            // 7 at x, 0 at x-7 and 4 at x-14.
            for (int length = (new StringBuffer().append(value).append("").toString()).length(); length > 0; --length) {
                graphics.drawImage(this.numberImages[style][value / divisor % 10], x, y, 24);
                x -= (style << 1) + 5;
                divisor *= 10;
            }
        }
    }

    /**
     * Animates a bordered box centred at (160 - offsetX, centerY - offsetY) by 16 pixels of inner
     * height per call. Opening toward height 80 goes 16, 32, 48, 64 and then sets boxOpened on the
     * next call.
     */
    public final void drawBox(final Graphics graphics, final int width, final int height, final int colorIndex, final int offsetX, final int offsetY) {
        if (this.boxImages == null) {
            this.loadBoxImages();
        }
        // When closing reaches 0, the next call releases boxImages (reloaded on next use) and
        // reports completion through boxOpened.
        if (this.boxClosing) {
            if (this.boxHeight > 0) {
                this.boxHeight -= 16;
            }
            else {
                this.boxHeight = 0;
                this.boxImages = null;
                this.boxOpened = true;
            }
        }
        else if (this.boxHeight < height - 16) {
            this.boxHeight += 16;
        }
        else {
            this.boxHeight = height - 16;
            this.boxOpened = true;
        }
        // Nothing is drawn at zero height, which is the final closing frame.
        if (this.boxHeight != 0) {
            graphics.setColor(this.colorPalette[colorIndex]);
            // Clips to the box plus 8 pixels above and below, so edge tiles drawn past the current
            // height are cut off.
            graphics.setClip(160 - width / 2 - offsetX, this.centerY - offsetY - height / 2 - 8, width, height + 16);
            graphics.fillRect(160 - width / 2 - offsetX, this.centerY - offsetY - this.boxHeight / 2, width, this.boxHeight);
            // Tiles the 11-pixel top edge (image 1, anchored bottom-left) across the width, with
            // the bottom edge (image 6) just under the fill.
            for (int i = 0; i < width / 11 - 2; ++i) {
                graphics.drawImage(this.boxImages[1], 160 - width / 2 + i * 11 + 14 - offsetX, this.centerY - offsetY - this.boxHeight / 2, 36);
            }
            for (int j = 0; j < width / 11 - 1; ++j) {
                graphics.drawImage(this.boxImages[6], 160 - width / 2 + j * 11 + 10 - offsetX, this.centerY - offsetY + this.boxHeight / 2, 20);
            }
            // Side slices are 8 pixels tall; image 3 is anchored left and image 4 right, at each
            // 8-pixel row of the current height.
            for (int k = 0; k < this.boxHeight / 8; ++k) {
                graphics.drawImage(this.boxImages[3], 160 - width / 2 - offsetX, this.centerY - offsetY - this.boxHeight / 2 + k * 8, 20);
                graphics.drawImage(this.boxImages[4], 160 + width / 2 - offsetX, this.centerY - offsetY - this.boxHeight / 2 + k * 8, 24);
            }
            // Clip is reset before the corners are drawn, because the corners sit partly outside
            // the box clip.
            graphics.setClip(0, 0, 320, 240);
            graphics.drawImage(this.boxImages[0], 160 - width / 2 - offsetX, this.centerY - offsetY - this.boxHeight / 2 + 3, 36);
            graphics.drawImage(this.boxImages[2], 160 + width / 2 - offsetX, this.centerY - offsetY - this.boxHeight / 2 + 3, 40);
            graphics.drawImage(this.boxImages[5], 160 - width / 2 - offsetX, this.centerY - offsetY + this.boxHeight / 2 - 3, 20);
            graphics.drawImage(this.boxImages[7], 160 + width / 2 - offsetX, this.centerY - offsetY + this.boxHeight / 2 - 3, 24);
        }
    }

    /**
     * hidden=true slides the bar out, false slides it in. A negative button index draws no label
     * on that side.
     */
    public final void setSoftKeys(final boolean hidden, final int leftButton, final int rightButton) {
        if (hidden) {
            this.panelDirection = 0;
        }
        else {
            this.panelDirection = 1;
        }
        this.leftButtonIndex = leftButton;
        this.rightButtonIndex = rightButton;
    }

    /**
     * Draws the same frame image at both bottom corners, anchored BOTTOM|LEFT and BOTTOM|RIGHT,
     * with labels bottom-centred at x 25 and 295, then moves panelOffset one step.
     */
    public final void drawSoftKeys(final Graphics graphics) {
        final int leftButtonIndex = this.leftButtonIndex;
        final int rightButtonIndex = this.rightButtonIndex;
        final int panelOffset = this.panelOffset;
        final Image image = this.menuFrames[0];
        // At offset 0 the bar's bottom is at y 274, below the 240-pixel screen; at 34 it sits on
        // the bottom edge.
        graphics.drawImage(image, 0, 274 - panelOffset, 36);
        if (leftButtonIndex >= 0) {
            graphics.drawImage(this.buttonImages[leftButtonIndex], 25, 273 - panelOffset, 33);
        }
        graphics.drawImage(image, 320, 274 - panelOffset, 40);
        if (rightButtonIndex >= 0) {
            graphics.drawImage(this.buttonImages[rightButtonIndex], 295, 273 - panelOffset, 33);
        }
        // Slide the soft key bar in or out
        if (this.panelDirection == 1) {
            // At 5 pixels per frame, a full slide takes seven frames (35, clamped to 34).
            if (this.panelOffset < 34) {
                this.panelOffset += 5;
                if (this.panelOffset > 34) {
                    this.panelOffset = 34;
                }
            }
        }
        else if (this.panelOffset > 0) {
            this.panelOffset -= 5;
            if (this.panelOffset < 0) {
                this.panelOffset = 0;
            }
        }
    }

    /**
     * 54/52/56/50 are the keypad 6/4/8/2 codes, each paired here with a negative key code.
     */
    public final void handleOptionKey(final int keyCode) {
        switch (keyCode) {
            case -4:
            case 54: {
                // On the volume row, left and right only set optionAction; drawOptions then
                // applies the change on every frame until code 1000 clears it.
                if (this.optionRow == 0) {
                    this.optionAction = 2;
                    return;
                }
                // On row 1, left and right both toggle mode1 between 0 and 1.
                if (GameController.instance.mode1 == 1) {
                    GameController.instance.mode1 = 0;
                    return;
                }
                GameController.instance.mode1 = 1;
                return;
            }
            case -3:
            case 52: {
                if (this.optionRow == 0) {
                    this.optionAction = 1;
                    return;
                }
                if (GameController.instance.mode1 == 1) {
                    GameController.instance.mode1 = 0;
                    return;
                }
                GameController.instance.mode1 = 1;
                return;
            }
            // Up and down wrap between the two rows.
            case -2:
            case 56: {
                if (this.optionRow < 1) {
                    ++this.optionRow;
                }
                else {
                    this.optionRow = 0;
                }
                return;
            }
            case -1:
            case 50: {
                if (this.optionRow > 0) {
                    --this.optionRow;
                }
                else {
                    this.optionRow = 1;
                }
                return;
            }
            case 1000: {
                this.optionAction = 0;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Loads its images once, then draws the volume label, bobbing arrows and a fill bar. It also
     * applies the held volume change on each call.
     */
    public final void drawOptions(final Graphics graphics, final int y) {
        if (this.optionImages == null) {
            try {
                this.optionImages = new Image[4];
                this.optionImages[0] = Image.createImage("/all/jiantou.png");
                this.optionImages[1] = Image.createImage("/all/jiantou2.png");
                this.optionImages[2] = Image.createImage("/menu/shengyintiao.png");
                this.optionImages[3] = Image.createImage("/wenzi/tiaojieshengyin.png");
            }
            catch (Exception ex) {
                System.out.println("Load OPTIONImage ERR!");
            }
        }
        graphics.drawImage(this.optionImages[3], 160, y + 33, 17);
        // The arrows move apart by the same offset, which cycles through arrowOffsets.
        graphics.drawImage(this.optionImages[0], 115 - this.arrowOffsets[this.arrowFrame], y + 53, 17);
        graphics.drawImage(this.optionImages[1], 205 + this.arrowOffsets[this.arrowFrame], y + 53, 17);
        graphics.drawImage(this.optionImages[2], 160, y + 50, 17);
        graphics.setColor(132, 255, 0);
        // Bar length scales 0-100 volume onto 71 pixels; e.g. volume 50 gives 35.
        graphics.fillRect(125, y + 55, 71 * GameController.instance.audio.volume / 100, 6);
        ++this.arrowFrame;
        if (this.arrowFrame > this.arrowOffsets.length - 1) {
            this.arrowFrame = 0;
        }
        // Lowering in steps of 2 clamps at 0 and stops playback there instead of setting a zero
        // volume.
        if (this.optionAction == 1) {
            if (GameController.instance.audio.volume > 0) {
                GameController.instance.audio.volume -= 2;
                if (GameController.instance.audio.volume < 0) {
                    GameController.instance.audio.volume = 0;
                }
                if (GameController.instance.audio.volume == 0) {
                    GameController.instance.audio.stop();
                }
                else {
                    GameController.instance.audio.applyVolume();
                }
            }
        }
        else if (this.optionAction == 2 && GameController.instance.audio.volume < 99) {
            // Raising is skipped at 99 or above, and 98 becomes 100.
            GameController.instance.audio.volume += 2;
            if (GameController.instance.audio.volume > 100) {
                GameController.instance.audio.volume = 100;
            }
            // Reaching 2 means the volume just rose from 0, so playback of currentTrack restarts
            // before the volume is applied.
            if (GameController.instance.audio.volume == 2) {
                GameController.instance.audio.play(GameController.instance.audio.currentTrack);
            }
            GameController.instance.audio.applyVolume();
        }
    }

    /**
     * Right and left cycle through the eight help pages with wraparound. Any page change clears
     * wrappedLines so drawHelp wraps the new text.
     */
    public final void handleHelpKey(final int keyCode) {
        switch (keyCode) {
            case -4:
            case 54:
                if (this.bgIndex < 7) {
                    ++this.bgIndex;
                }
                else {
                    this.bgIndex = 0;
                }
                this.wrappedLines = null;
                break;
            // -7 returns with no change, the same as an unlisted key.
            case -7: {
                return;
            }
            case -3:
            case 52:
                if (this.bgIndex > 0) {
                    --this.bgIndex;
                }
                else {
                    this.bgIndex = 7;
                }
                this.wrappedLines = null;
                break;
        }
    }

    /**
     * Cached wrap of the current help page, shared by handleHelpKey (which clears it) and drawHelp
     * (which rebuilds it).
     */
    Vector wrappedLines;

    /**
     * Draws the page arrows, the page title and the current keyHelpTexts entry, wrapped to 100
     * pixels and scrolling upward inside a 92-pixel band below the title.
     */
    public final void drawHelp(final Graphics graphics, final int y) {
        if (this.bgImages == null) {
            try {
                this.bgImages = new Image[10];
                this.bgImages[0] = Image.createImage("/all/jiantou.png");
                this.bgImages[1] = Image.createImage("/all/jiantou2.png");
                // Page titles fill slots 2-9, so page bgIndex uses image 2 + bgIndex.
                for (int i = 0; i < 8; ++i) {
                    this.bgImages[i + 2] = Image.createImage("/wenzi/bz" + (i + 1) + ".png");
                }
            }
            catch (Exception ex) {
                System.out.println("Load BGImage ERR!");
            }
        }
        graphics.drawImage(this.bgImages[0], 120, y + 3, 17);
        graphics.drawImage(this.bgImages[1], 200, y + 3, 17);
        graphics.drawImage(this.bgImages[2 + this.bgIndex], 160, y, 17);
        if (this.wrappedLines == null) {
            // A freshly wrapped page starts 50 pixels below its resting spot; later loops restart
            // from 120 below.
            this.wrappedLines = TextWrapper.wrap(this.keyHelpTexts[this.bgIndex], Resources.font, 100, "~");
            this.textScroll = -50;
        }
        graphics.setColor(255, 255, 255);
        graphics.setClip(0, y + 15, 320, 92);
        for (int j = 0; j < this.wrappedLines.size(); ++j) {
            graphics.drawString((String)this.wrappedLines.elementAt(j), 110, y + 18 + Resources.lineHeight * j - this.textScroll, 20);
        }
        // Scrolls 2 pixels per frame until the whole block has moved past; e.g. 5 lines of 16
        // pixels run from -50 to 80 in 65 frames.
        if (this.textScroll < this.wrappedLines.size() * Resources.lineHeight) {
            ++this.textScroll;
            ++this.textScroll;
        }
        else {
            this.textScroll = -120;
        }
        graphics.setClip(0, 0, 320, 240);
    }

    /**
     * Resetting dialogLines and dialogWidth makes drawMessage re-wrap the text and replay the
     * widening animation.
     */
    public final void showMessage(final int messageIndex) {
        this.dialogWidth = 0;
        this.dialogLines = null;
        this.messageIndex = messageIndex;
        this.dialogVisible = true;
        // Index 30 freezes the dialog timer and shows soft keys, so this message stays until
        // something else clears it.
        if (messageIndex == 30) {
            this.dialogDone = true;
        }
    }

    /**
     * Wraps the chosen message to 300 pixels on first draw, widens an orange box by 32 pixels per
     * frame, and shows the text only once the box reaches 320 pixels.
     */
    public final void drawMessage(final Graphics graphics) {
        if (this.dialogLines == null) {
            this.dialogLines = TextWrapper.wrap(this.messageTexts[this.messageIndex], Resources.font, 300, "");
            this.dialogLineCount = this.dialogLines.size();
            // A single wrapped line still reserves two lines of height, keeping short messages the
            // same size as two-line ones.
            if (this.dialogLineCount == 1) {
                this.dialogLineCount = 2;
            }
            // Text stays for 200 frames after the box reaches full width.
            this.dialogTimer = 200;
            if (this.dialogDone) {
                this.setSoftKeys(false, 0, 1);
            }
        }
        // Height is the line count times lineHeight plus a 10-pixel margin.
        final int height = this.dialogLineCount * Resources.lineHeight + 10;
        final int width = this.dialogWidth;
        final int screenWidth = 320;
        if (this.boxImages == null) {
            this.loadBoxImages();
        }
        graphics.setColor(255, 184, 47);
        // The clip follows the current width, so the fixed tile counts below are trimmed to the
        // widening box.
        graphics.setClip(screenWidth / 2 - width / 2, this.centerY - height / 2 - 14, width, height + 22);
        graphics.fillRect(screenWidth / 2 - width / 2, this.centerY - height / 2, width, height);
        // 27 top tiles starting 14 pixels in reach 311 pixels, enough to cover the full 320-pixel
        // width once the box is open.
        for (int i = 0; i < 27; ++i) {
            graphics.drawImage(this.boxImages[1], screenWidth / 2 - width / 2 + i * 11 + 14, this.centerY - height / 2, 36);
        }
        for (int j = 0; j < 28; ++j) {
            graphics.drawImage(this.boxImages[6], screenWidth / 2 - width / 2 + j * 11 + 10, this.centerY + height / 2, 20);
        }
        for (int k = 0; k < height / 8 + 1; ++k) {
            graphics.drawImage(this.boxImages[3], screenWidth / 2 - width / 2, this.centerY - height / 2 + k * 8, 20);
            graphics.drawImage(this.boxImages[4], screenWidth / 2 + width / 2, this.centerY - height / 2 + k * 8, 24);
        }
        graphics.setClip(0, 0, 320, 240);
        graphics.drawImage(this.boxImages[0], screenWidth / 2 - width / 2, this.centerY - height / 2 + 3, 36);
        graphics.drawImage(this.boxImages[2], screenWidth / 2 + width / 2, this.centerY - height / 2 + 3, 40);
        graphics.drawImage(this.boxImages[5], screenWidth / 2 - width / 2, this.centerY + height / 2 - 3, 20);
        graphics.drawImage(this.boxImages[7], screenWidth / 2 + width / 2, this.centerY + height / 2 - 3, 24);
        // Until the box is fully wide, only the frame is drawn and it widens: 10 frames from 0 to
        // 320.
        if (width >= 320) {
            graphics.setColor(149, 84, 98);
            for (int l = 0; l < this.dialogLines.size(); ++l) {
                // Lines are centred vertically on y 100, which equals the default centerY.
                graphics.drawString((String)this.dialogLines.elementAt(l), 10, 100 - Resources.lineHeight * this.dialogLineCount / 2 + Resources.lineHeight * l, 20);
            }
            // With dialogDone set, the countdown is skipped, so the dialog never closes by itself.
            if (!this.dialogDone) {
                --this.dialogTimer;
            }
            if (this.dialogTimer <= 0) {
                this.dialogDone = false;
                this.dialogVisible = false;
                this.dialogLines = null;
            }
        }
        else if (this.dialogWidth < 320) {
            this.dialogWidth += 32;
            if (this.dialogWidth > 320) {
                this.dialogWidth = 320;
            }
        }
    }

    /**
     * Loads kuang1-8 into slots 0-7. From how they are drawn: 0/2 are top corners, 1 the top edge,
     * 3/4 the sides, 5/7 bottom corners, 6 the bottom edge.
     */
    private void loadBoxImages() {
        try {
            this.boxImages = new Image[8];
            for (int i = 0; i < 8; ++i) {
                this.boxImages[i] = Image.createImage("/menu/kuang" + (i + 1) + ".png");
            }
        }
        catch (Exception ex) {
            System.out.println("Load BGImage ERR!");
        }
    }

    /**
     * Earnings are scaled by GameController.instance.unlockedB, added to totalIncome and logged.
     * Spending is taken off funds and added to scrollTotal.
     */
    public final void recordMoney(final boolean earned, final int amount) {
        if (earned) {
            this.totalIncome += amount * GameController.instance.unlockedB;
            // E.g. amount 150 with unlockedB 2 logs and adds 300.
            this.incomeLog[this.incomeLogIndex][0] = amount * GameController.instance.unlockedB;
            this.incomeLog[this.incomeLogIndex][1] = 0;
            ++this.incomeLogIndex;
            // After ten entries, writing wraps to slot 0 and overwrites the oldest row.
            if (this.incomeLogIndex > this.incomeLog.length - 1) {
                this.incomeLogIndex = 0;
            }
        }
        else {
            this.funds -= amount;
            this.scrollTotal += amount;
        }
    }

    /**
     * Call this when the text given to drawScrollingText changes, since that method wraps only
     * once and keeps the cached lines.
     */
    public final void resetDescription() {
        this.wrappedDescLines = null;
        this.descScroll = -20;
    }

    /**
     * Scrolls the wrapped text upward by 1 pixel per frame. Once it has fully passed the top, it
     * restarts from height pixels below y.
     */
    public final void drawScrollingText(final Graphics graphics, final String text, final int x, final int y, final int width, final int height, final int colorMode) {
        // The clip width is fixed at 110, the same width the text is wrapped to.
        graphics.setClip(x, y, 110, height);
        // Caps how far below the area the text can start: a scroll below -height - 20 is reset to
        // -height.
        if (y - this.descScroll > y + height + 20) {
            this.descScroll = -height;
        }
        if (colorMode == -1) {
            graphics.setColor(36, 75, 38);
        }
        else if (colorMode == 0) {
            graphics.setColor(208, 109, 36);
        }
        else {
            graphics.setColor(255, 255, 255);
        }
        // Wrapped once and cached; a different text is ignored until resetDescription clears the
        // cache.
        if (this.wrappedDescLines == null) {
            this.wrappedDescLines = TextWrapper.wrap(text, Resources.font, 110, "~");
        }
        for (int i = 0; i < this.wrappedDescLines.size(); ++i) {
            graphics.drawString((String)this.wrappedDescLines.elementAt(i), x, y + i * Resources.lineHeight - this.descScroll, 20);
        }
        ++this.descScroll;
        // Resets after the scroll passes lines times lineHeight; e.g. 4 lines of 16 pixels reset
        // once descScroll exceeds 64.
        if (y + this.wrappedDescLines.size() * Resources.lineHeight - this.descScroll < y) {
            this.descScroll = -height;
        }
        graphics.setClip(0, 0, 320, 240);
    }

    /**
     * Mode 0 starts fully opaque black and clears it (fade in). Mode 1 starts transparent and
     * darkens to black (fade out). Any other mode keeps the colour, step and direction left from
     * before.
     */
    public final void startFade(final int fadeMode) {
        this.fadeMode = fadeMode;
        this.fadeActive = true;
        this.fadeBuffer = new int[320];
        // -16777216 is 0xFF000000: black with full alpha.
        if (this.fadeMode == 0) {
            this.fadeColor = -16777216;
            this.fadeStep = 0;
            this.fadeDirection = 1;
        }
        else if (this.fadeMode == 1) {
            this.fadeColor = 0;
            this.fadeStep = 0;
            this.fadeDirection = 0;
        }
        // One row is enough because drawFade draws it once per screen row.
        for (int i = 0; i < 320; ++i) {
            this.fadeBuffer[i] = this.fadeColor;
        }
    }

    // Steps the alpha of the overlay colour; at step 31 fadeDirection counts a hold delay
    public final void drawFade(final Graphics graphics) {
        // Draws the buffer as 240 one-pixel rows with alpha blending over the frame already on
        // screen.
        if (this.fadeActive) {
            if (this.fadeBuffer != null) {
                for (int i = 0; i < 240; ++i) {
                    graphics.drawRGB(this.fadeBuffer, 0, 320, 0, i, 320, 1, true);
                }
            }
            // fadeStep goes up by 2 per frame (0, 2, ... 30), so a fade lasts 16 frames. Each
            // frame moves the alpha byte by 0x0F (251658240 = 0x0F000000), about 240 over the run.
            if (this.fadeStep < 31) {
                if (this.fadeDirection == 0) {
                    // The alpha byte sits in the int's sign bit, so fadeColor turning negative
                    // here is normal ARGB arithmetic.
                    this.fadeColor += 251658240;
                    // The last darkening frame snaps to opaque black. Only mode 1 ends here;
                    // otherwise fadeStep goes on to 31 and the hold below begins.
                    if (this.fadeStep == 30) {
                        this.fadeColor = -16777216;
                        if (this.fadeMode == 1) {
                            this.fadeActive = false;
                            this.fadeStep = 0;
                            this.fadeDirection = 0;
                            this.fadeBuffer = null;
                        }
                    }
                }
                else {
                    // Lightening from opaque black ends on the last frame, snapping to transparent
                    // and clearing all fade state.
                    this.fadeColor -= 251658240;
                    if (this.fadeStep == 30) {
                        this.fadeColor = 0;
                        this.fadeActive = false;
                        this.fadeStep = 0;
                        this.fadeDirection = 0;
                        this.fadeBuffer = null;
                    }
                }
                // The clamp turns 32 into 31, the value that selects the hold branch.
                this.fadeStep += 2;
                if (this.fadeStep > 31) {
                    this.fadeStep = 31;
                }
                if (this.fadeBuffer != null) {
                    for (int j = 0; j < 320; ++j) {
                        this.fadeBuffer[j] = this.fadeColor;
                    }
                }
            }
            else if (this.fadeStep == 31) {
                // Holds at black for 15 frames as fadeDirection counts up to 30. Then fadeStep
                // returns to 0 with fadeDirection non-zero, so the following frames lighten the
                // screen again.
                if (this.fadeDirection < 30) {
                    this.fadeDirection += 2;
                }
                else {
                    this.fadeStep = 0;
                }
            }
        }
    }
}
