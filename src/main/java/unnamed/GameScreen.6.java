/*
 * Loads the image and sprite resources for a play screen, draws a loading screen with a progress
 * bar, and runs a per-slot state machine that animates characters. A character enters, walks to
 * its own column and shows an animated bubble and then a row of item icons. When its list empties
 * it walks back to the central column, rises out of view and is hidden. The slot methods share
 * slotPositions (sequence, x, y), slotStates (state, timer, entry count, frame counter, entries
 * from index 4), activeSprites, prevstate and buff. The stage2 value gates which phases run.
 */
package unnamed;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Screen implements J2ME.Updatable
{
	 /**
	  * Set once the exit at stage2 12 completes; after that, leaving slots stop moving and timers
	  * no longer count down.
	  */
	 private boolean finished;

	    /**
	     * The per-slot countdown in drawSlot only runs while this is 0.
	     */
	    private int timeoutMode = 1;
	    /**
	     * When -1, resetSlot always copies matriax[1] instead of a random one of the first three.
	     */
	    private int stage3 = 0;
	    private int frameStep = 5;
	    /**
	     * Upper bound for how many entries a stopped character gets: randomIndex(maxDigits)+1
	     * yields 1..maxDigits, and a value of 0 makes randomIndex throw ArithmeticException.
	     */
	    private  int maxDigits;
	    /**
	     * tipType and tipFlag are set to 4 and true together when the stage2 12 exit completes.
	     */
	    private int tipType;
	    /**
	     * Progress value read by drawSlot: 5 becomes 6 when a character first stops, above 7
	     * enables bubble frames, 12 becomes 13 on the finishing exit, and above 14 enables the
	     * countdown.
	     */
	    private int stage2 = 100;
	    private boolean tipFlag;
	    private Tracker tracker = new Tracker();

    /**
     * Entry 0 is loaded from files and every other entry is built from it; the length is
     * slotCount, so slotCount must be set before loadMainImages runs.
     */
    private AnimatedSprite[] initSprites;
	
	private Image[] productImages;
	private Image[] numberImages2;
	private Image[] staImages;

    /**
     * Any failed load prints a message and leaves the remaining entries null.
     */
    private void loadStaImages() {
        try {
            staImages = new Image[3];
            staImages[0] = Image.createImage("/sta/jiemiancaidan.png");
            staImages[1] = Image.createImage("/wenzi/guanli.png");
            staImages[2] = Image.createImage("/wenzi/caidan.png");
        } catch (Exception e) {
            System.out.println("Load StaImage ERR!");
            return;
        }
    }
    private AnimatedSprite[] digitSprites;
    private int[] digitIndex;
	/**
	 * numberImages2 gets index 0 and indices 9 to 14 here, while 1 to 8 stay null; all exceptions
	 * are swallowed silently.
	 */
	private void loadNumImages() {
		try {
			Image loadImage=null;
			numberImages2=new Image[15];
			numberImages2[0]=Image.createImage("/num/bj1.png");
			digitSprites=new AnimatedSprite[9];
			digitIndex=new int[digitSprites.length];
			digitSprites[0]=new AnimatedSprite("/spx/xiaoshuzi.sprite", "/spx/xiaoshuzi.png");
			// Copies are built from sprite 0 and digitIndex[i] is set to i; digitIndex[0] keeps
			// its default of 0.
			for(int i=1;i<digitSprites.length;i++){//小数字图片
				digitSprites[i]=new AnimatedSprite(digitSprites[0]);
				digitIndex[i]=i;
			}
			for(int i=1;i<4;i++){
				loadImage=Image.createImage("/num/lva"+i+".png");
				// i runs 1..3, so the lva images land at 9..11 and the lvl images at 12..14.
				numberImages2[i-1+9]=loadImage;
				loadImage=Image.createImage("/num/lvl"+i+".png");
				numberImages2[i-1+12]=loadImage;
			}
		} catch (Exception e) {
		}
	}
	private Image machineImage;
	/**
	 * machineImage stays null if loading fails.
	 */
	private void loadMachineImage() {
	    try {
            machineImage = Image.createImage("/all/jiqi0.png");
        } catch (Exception e) {
        }
    }
    private Image[] effectImages;
    private AnimatedSprite leftMeter;
    private AnimatedSprite nextButton;
	private AnimatedSprite[] chuansongs;
	private AnimatedSprite coinMeter;
	private AnimatedSprite buildEffectSprite;
	/**
	 * drawSlot relies on this layout: 10..13 are bubble frames, 16..19 and 20..23 are the two
	 * effect sets, and 14 is the icon frame. Any exception stops loading, so later images and
	 * sprites stay null.
	 */
	private void loadMainImages() {
		Image loadImage=null;
		try {
			effectImages=new Image[29];
			effectImages[0]=Image.createImage("/all/jinqian.png");
			effectImages[1]=Image.createImage("/all/cuo.png");
			effectImages[2]=Image.createImage("/all/touying.png");
			effectImages[3]=Image.createImage("/all/weikaifang.png");
			effectImages[4]=Image.createImage("/all/jdt.png");
			effectImages[5]=Image.createImage("/all/zhaopinjindu.png");
			effectImages[6]=Image.createImage("/all/baozhuang.png");
			effectImages[7]=Image.createImage("/all/jinbei2.png");
			effectImages[8]=Image.createImage("/all/yinbei2.png");
			effectImages[9]=Image.createImage("/all/daduihao.png");
			for (int i=0; i<4; i++) {
                loadImage=Image.createImage("/menu/dd"+i+".png");
                effectImages[10+i]=loadImage;
            }
			effectImages[14]=Image.createImage("/all/wupinkuang.png");
			effectImages[15]=Image.createImage("/all/paizi2.png");
			for (int i=0; i<4; i++) {
                loadImage=Image.createImage("/menu/gx"+i+".png");
                effectImages[16+i]=loadImage;
            }
			for (int i=0; i<4; i++) {
                loadImage=Image.createImage("/menu/sq"+i+".png");
                effectImages[20+i]=loadImage;
            }
			effectImages[24]=Image.createImage("/tongji/wz7.png");
			effectImages[25]=Image.createImage("/all/jdt1.png");
			effectImages[26]=Image.createImage("/all/jdt2.png");
            effectImages[27]=Image.createImage("/all/jiantou3.png");
            effectImages[28]=Image.createImage("/all/jiantou4.png");
            buildEffectSprite = new AnimatedSprite("/spx/jianzaoxiaoguo.sprite", "/spx/jianzaoxiaoguo.png");
			leftMeter = new AnimatedSprite("/spx/th.sprite", "/spx/th.png");
			coinMeter = new AnimatedSprite("/spx/lajitong.sprite",
		                "/spx/lajitong.png");
			chuansongs=new AnimatedSprite[9];     //传送门
			chuansongs[0]= new AnimatedSprite("/spx/chuansong.sprite","/spx/chuansong.png");
			for(int i=1;i<chuansongs.length;i++){
				chuansongs[i]=new AnimatedSprite(chuansongs[0]);
				// Copy i shows sequence i; copy 0 keeps its default sequence.
				chuansongs[i].setSequence(i);
			}
		
			nextButton = new AnimatedSprite(leftMeter);
			initSprites = new AnimatedSprite[slotCount];
			initSprites[0]=new AnimatedSprite("/spx/chushi.sprite", "/spx/chushi.png");//起点人物
			for(int i=1;i<initSprites.length;i++){
				initSprites[i]=new AnimatedSprite(initSprites[0]);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	private Image[] images;
	private Vector helpStrings;
	private int loadingProgress;
	/**
	 * Image loading runs only while images is null; the array is kept even if a load failed, so
	 * loading is not retried. The help text is picked once at random and wrapped once.
	 */
	private void drawLoadScreen(Graphics g){
        if (this.images == null) {
            try {
                this.images = new Image[6];
                // 背景图
                this.images[0] = Image.createImage("/load/duqu.png");
                this.images[1] = Image.createImage("/load/duqu1.png");
                this.images[2] = Image.createImage("/load/duqu2.png");
                this.images[3] = Image.createImage("/load/duquzhong.png");
                this.images[4] = Image.createImage("/load/bfh.png");
                this.images[5] = Image.createImage("/menu/tx1.png");
            } catch (Exception e) {
                System.out.println("Load LoadImage ERR!");
            }
        }
        g.setColor(66, 51, 49);
        g.fillRect(0, 0, 320, 240);
		drawBackdrop(g, 270, 138, 0, 0,0);
		if (helpStrings==null){
		    helpStrings=StringUtil.wrapText(helpTexts[randomIndex(helpTexts.length)], Resources.textWidth, 240, "");
		}
		if(showText){
		    // Progress only advances on frames where showText is set, 5 per frame.
		    loadingProgress+=5;
		    g.setColor(255, 255, 255);
			for(int i=0;i<helpStrings.size();i++){
			    g.drawString((String) helpStrings.elementAt(i), 40, baseY-60+Resources.lineHeight*i, Graphics.TOP|Graphics.LEFT);
			}
		}
		// Anchor 40 is BOTTOM|RIGHT and anchor 36 below is BOTTOM|LEFT.
		g.drawImage(images[5], 320, 240,40);
        // Twelve base tiles sit 29 px apart, and cells 1..10 get a frame that is lit once
        // loadingProgress/10 reaches the cell; at 35, 35/10 = 3 lights cells 1 to 3.
        for (int i = 0; i < 12; i++) {
            g.drawImage(images[0], i * 29, 225, 36);
            if (i >= 1 && i < 11) {
                // i%2*3 alternates the cell height between 214 and 217.
                g.drawImage(images[1], i * 29 - 7, 214 + i % 2 * 3, 36);
                if (loadingProgress / 10 >= i) {
                    g.drawImage(images[2], i * 29 - 7, 214 + i % 2 * 3, 36);
                }
            }
        }
        g.drawImage(images[3], 160, 240, 40);
        drawCounter(g, 177, 232, loadingProgress, 0);
        g.drawImage(images[4], 177, 232, Graphics.TOP | Graphics.LEFT);
		
    }
    /**
     * nextInt()%n lies in -(n-1)..n-1, so abs gives 0..n-1; for example -7 % 3 = -1 gives 1. A
     * count of 0 throws ArithmeticException.
     */
    private int randomIndex(int itemCount) {
        return Math.abs(random.nextInt() % itemCount);
    }
    private Vector digitStrings;
    /**
     * Entries are stored as strings and parsed back with Integer.parseInt in drawSlot, so the
     * vector must hold numeric strings and be non-empty before any character stops.
     */
    private void addDigitString(int digitValue) {
        digitStrings.addElement("" + digitValue);
    }
    private Random random = new Random();
    private AnimatedSprite[] matriax;
    private AnimatedSprite[] activeSprites;
    /**
     * Per-slot index into shakeOffsets; with three entries, like prevstate, it covers slots 0..2.
     */
    private int[] buff = {0, 0, 0};
    private int arrivalFlag;
    /**
     * Places the slot at sequence 1, x 120, y 85 in state -1 (entering), and disposes of any
     * previous sprite before building a new one from matriax.
     */
    private void resetSlot(int slot) {
        int[] slotPos;
        arrivalFlag = 1;

        slotPos = this.slotPositions[slot];
        slotPos[0] = 1;
        slotPos[1] = 120;
        slotPos[2] = 85;

        this.slotStates[slot][0] = -1;

        if (this.activeSprites[slot] != null) {
            this.activeSprites[slot].dispose();
            this.activeSprites[slot].clearCache();
            this.activeSprites[slot]=null;
        }
        
        boolean isJackpot = stage3 == -1;
        if (isJackpot) {
            this.activeSprites[slot] = new AnimatedSprite(matriax[1]);
        }
        else{
            this.activeSprites[slot] = new AnimatedSprite(
                    matriax[randomIndex(3)]);
        }
    }
    private int[] prevstate = new int[3];
    /**
     * Added to the icon y each frame, so the icons bob down and back up over 8 frames.
     */
    private int[] shakeOffsets = { 0, 0, 1, 1, 2, 2, 1, 1 };
	
    
    /**
     * Maps a frame counter 0..23 to image frame 0..3, holding each frame for 3 ticks; the bubble
     * uses all 24 ticks (two cycles) and the effect uses only the first 12.
     */
    private int[] image_tan = new int[] { 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 0,
    									0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3 };
	/**
	 * State in slotStates[slot][0]: -1 moves down then sideways to the slot's column, 0 or above
	 * shows the bubble and then the icons, -2 plays an optional effect and then walks back to x
	 * 120 and up to y 85, and -3 is skipped. Coordinates are offsets from pos_sprite_x and
	 * pos_sprite_y.
	 */
	private void drawSlot(Graphics g, int slot) {
        int[] pos;
        int state_slot;

        // slot状态为-3则不处理
        if (this.slotStates[slot][0] == -3) {
            return;
        }
        this.activeSprites[slot].setSequence(this.slotPositions[slot][0]);
        this.activeSprites[slot].setPosition(pos_sprite_x + this.slotPositions[slot][1],
                pos_sprite_y + this.slotPositions[slot][2]);

        state_slot = this.slotStates[slot][0];
        pos = this.slotPositions[slot];// 0 序列，1x,2y

        // The shadow is drawn only for negative states while the character is on the central
        // column x 120.
        if (state_slot < 0 && pos[1] == 120) {
        	g.drawImage(effectImages[2], pos_sprite_x 
                    + this.slotPositions[slot][1] - 1, pos_sprite_y 
                    + this.slotPositions[slot][2] + 8, Graphics.BOTTOM | Graphics.HCENTER);
        }
        this.activeSprites[slot].paint(g);
        this.activeSprites[slot].nextFrame();
        if (this.slotStates[slot][0] == -1) {
            // Descends 2 px per frame from y 85 to 135 before moving sideways.
            if (pos[2] < 135) {
                pos[2] += 2;
            } else {
            	
                // The target column is 55+slot*65, giving 55, 120 or 185. Slot 0 steps from 120
                // down to 54, then back up to 56, which clamps to 55; only the increasing side
                // clamps.
                if (this.slotPositions[slot][1] != 55 + slot * 65) {
                    if (this.slotPositions[slot][1] >= 55 + slot * 65) {
                        this.slotPositions[slot][1] -= 2;
                        this.slotPositions[slot][0] = 3;// 设置走路人物序列
                    } else {
                        this.slotPositions[slot][1] += 2;
                        this.slotPositions[slot][0] = 4;
                        if (this.slotPositions[slot][1] > 55 + slot * 65) {
                            this.slotPositions[slot][1] = 55 + slot * 65;
                        }
                    }
                } else {
                    this.slotPositions[slot][0] = 0; // 0序列为人物站立序列
                    this.slotStates[slot][0] = 0;
                        // Picks 1..maxDigits entries, each a random value from digitStrings,
                        // stored from index 4; entry [3] restarts the bubble counter.
                        this.slotStates[slot][2] = randomIndex(maxDigits) + 1;
                        this.slotStates[slot][3] = 0;
                        for (int i = 0; i < this.slotStates[slot][2]; i++) {
                            this.slotStates[slot][4 + i] = (Integer
                                    .parseInt((String) this.digitStrings
                                            .elementAt(randomIndex(this.digitStrings
                                                    .size()))));
                        }
                        // Counts characters that have reached their column.
                        stats[7]++;
                    if(stage2==5){
                    	stage2=6;
                    }
                }
            }
        } else if (this.slotStates[slot][0] == -2) {
            // Effect frames are 12+(prevstate<<2)+frame: prevstate 1 gives 16..19 and prevstate 2
            // gives 20..23. Once the counter reaches 12, later frames fall through to the movement
            // branch.
            if (prevstate[slot] > 0 && this.slotStates[slot][3] < 12) {
                // 爆炸系 2 和漩涡系1
                g.drawImage(effectImages[12+(prevstate[slot]
                        << 2) + image_tan[this.slotStates[slot][3]]], pos_sprite_x + this.slotPositions[slot][1], 
                        pos_sprite_y + this.slotPositions[slot][2] - 40, Graphics.HCENTER
                        | Graphics.VCENTER);
                this.slotStates[slot][3]++;
                if (this.slotStates[slot][3] >= 12){
                	 checkTrigger(3);
                	 this.slotStates[slot][1] = spawnDelay - 1;
                }
            }else if(finished){
            	// 如果已经结束了
            }
            else {
                // 移动到商店
                if (this.slotPositions[slot][1] != 120) { // 横坐标商店
                    if (this.slotPositions[slot][1] < 120) {
                        this.slotPositions[slot][1] += 2;
                        this.slotPositions[slot][0] = 4;
                        if (this.slotPositions[slot][1] > 120) {
                            this.slotPositions[slot][1] = 120;
                        }
                    } else {
                        this.slotPositions[slot][1] -= 2;
                        this.slotPositions[slot][0] = 3;
                        if (this.slotPositions[slot][1] < 120) {
                            this.slotPositions[slot][1] = 120;
                        }
                    }
                } else {
                    if (this.slotPositions[slot][2] > 85) { // 纵坐标商店
                        this.slotPositions[slot][2] -= 2;
                        this.slotPositions[slot][0] = 2;
                        // The rise from 135 steps by 2 and passes exactly through y 105, which
                        // sets arrivalFlag on the way up.
                        if (this.slotPositions[slot][2] == 105) {
                            arrivalFlag = 1;
                        }
                    } else {
                        // to new state
                        this.slotStates[slot][0] = -3;
                        if(stage2==12){
                            finished=true;
    						tracker.record(9);
    						stage2++;
    						tipFlag=true;
    						tipType=4;
    					}
                    }
                }
            }
        } else {
        	// Timer [1] is armed to spawnDelay-1 when the bubble or effect ends. If it counts down
        	// to 0, the character leaves with prevstate 2, so the 20..23 effect plays.
        	if (this.slotStates[slot][1] > 0 && stage2 > 14 && timeoutMode == 0&&!finished) {
        		this.slotStates[slot][1]--;
                if (this.slotStates[slot][1] == 0) {
                    this.slotStates[slot][0] = -2;// 下一个游戏状态
                    prevstate[slot] = 2;
                    this.slotStates[slot][3] = 0;
                }
            }
            if (this.slotStates[slot][3] < 24) {// 不到最后一张
                // While stage2 is 7 or below, the counter does not advance, so the bubble is not
                // drawn and the timer is never armed.
                if (stage2 > 7) {
                	g.drawImage(
                            effectImages[10 + image_tan[this.slotStates[slot][3]]], pos_sprite_x
                                    + this.slotPositions[slot][1], pos_sprite_y
                                    + this.slotPositions[slot][2] - 40,
                            Graphics.HCENTER | Graphics.VCENTER);
                    this.slotStates[slot][3]++;
                    if (this.slotStates[slot][3] >= 24) {
                        this.slotStates[slot][1] = spawnDelay - 1;
                    }
                }
            } else {// 到最后一张时
                // state_slot is reused as a flag for whether any entry is still positive.
                state_slot = 0;
                for (int i = 0; i < this.slotStates[slot][2]; i++) {
                    if (this.slotStates[slot][4 + i] > 0) {
                        state_slot = 1;
                        // Icons are spread 28 px apart around the character; with 3 entries the
                        // offsets are -28, 0 and 28.
                        g.drawImage(effectImages[14], pos_sprite_x
                                + this.slotPositions[slot][1]
                                - 14
                                * (this.slotStates[slot][2] - 1) + i
                                * 28, pos_sprite_y
                                + this.slotPositions[slot][2] - 34
                                + shakeOffsets[buff[slot]],
                                Graphics.BOTTOM | Graphics.HCENTER);
                        // Values above 60 use base 61, others base 1, with index ((v-base)/3)*9 +
                        // ((v-base)%3)*2 + 1; v=5 gives 9+2+1 = 12, and both v=1 and v=61 give 1.
                        if (this.slotStates[slot][4 + i] > 60) {
                            g.drawImage(
                                    productImages[((this.slotStates[slot][4 + i] - 61) / 3)* 9
                                            + (((this.slotStates[slot][4 + i] - 61) % 3) << 1) + 1], 
                                            pos_sprite_x
                                            + this.slotPositions[slot][1]
                                            - 14 * (this.slotStates[slot][2] - 1)
                                            + i * 28, pos_sprite_y
                                            + this.slotPositions[slot][2] - 40
                                            + shakeOffsets[buff[slot]],
                                    Graphics.BOTTOM | Graphics.HCENTER);
                        } else { 
                    g.drawImage(
                            productImages[((this.slotStates[slot][4 + i] - 1)/ 3)* 9
                                    + (((this.slotStates[slot][4 + i] - 1) % 3) << 1) + 1], 
                                    pos_sprite_x
                                    + this.slotPositions[slot][1]
                                    - 14 * (this.slotStates[slot][2] - 1)
                                    + i * 28, pos_sprite_y
                                    + this.slotPositions[slot][2] - 40
                                    + shakeOffsets[buff[slot]],
                            Graphics.BOTTOM | Graphics.HCENTER);
                        }
                        // The bob index advances only while the first entry is positive.
                        if (i == 0) {
                            buff[slot]++;
                            if (buff[slot] > shakeOffsets.length - 1) {
                                buff[slot] = 0;
                            }
                        }
                    }
                }
                // When no entry is positive and the timer remains above spawnDelay/3, prevstate 1
                // is set and the effect is restarted. Otherwise the counter stays at 24, so the
                // effect is skipped.
                if (state_slot == 0) {
                    if (this.slotStates[slot][1] > spawnDelay / 3) {
                        prevstate[slot] = 1;
                        this.slotStates[slot][3] = 0;
                    }
                    this.slotStates[slot][1] = 0;
                    this.slotStates[slot][0] = -2;
                    // 清零
                    this.slotStates[slot][2] = 0;
                }
            }
        }
    }
    /**
     * Added to every slot coordinate when drawing.
     */
    private int pos_sprite_x = 40;
    private int pos_sprite_y;
    private Image[] images2;
    
    /**
     * Called first with 0 to allocate the 49-entry array and load index 20, then with any other
     * value to fill it. In that fill, 0..16 are numbered tongji images, 22..28 backgrounds, 29..36
     * labels and 38..45 number images; index 17 is not set here.
     */
    private void loadStatImages(int yes) {
        try {
            int i;
            
            if(yes == 0){ 
            	images2 = new Image[49];
            	images2[20]=Image.createImage("/menu/mubiaodacheng.png");
            }
            else {
                for (i = 0; i < 17; i++) {
                    images2[i] = Image.createImage("/tongji/"+i+".png");
                }
                images2[18]=Image.createImage("/menu/tx3.png");//头像
                // The image chosen depends on GameData.current.playerNumber, offset by 3.
                images2[19]=Image.createImage("/menu/jx"+(GameData.current.playerNumber+3)+".png");
                images2[21]=Image.createImage("/menu/kuang2.png");
                for(i=1;i<8;i++){//背景色
                    images2[i+21]=Image.createImage("/tongji/bj"+i+".png");
                }
                for(i=0;i<8;i++){
                    images2[i+29]=Image.createImage("/tongji/wz"+i+".png");
                }
                images2[37]=Image.createImage("/menu/tiaozheng3.png");
                for(i=1;i<9;i++){
                	images2[i+37]=Image.createImage("/tongji/sz"+i+".png");
                }
                images2[46]=Image.createImage("/menu/tx0.png");
                images2[47]=Image.createImage("/tongji/jinbei.png");//金杯
                images2[48]=Image.createImage("/tongji/yinbei.png");//银杯
                for(i=0;i<9;i++){
                    loadUpgradeIcons(i);
                }
            }
            
            
        } catch (Exception e) {
            // Any failure, including a fill call made before the array exists, prints this message
            // and leaves the remaining entries null.
            System.out.println("Load TongjiImage ERR!");
        }
    }
}
