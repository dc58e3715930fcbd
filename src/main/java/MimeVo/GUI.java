/*
 * Draws every screen element of a fighting game onto the shared graphics target grh.g, using
 * images held in static fields. init loads the menu-side images, initFightModule loads the fight
 * and tutorial images for two character ids, and release clears all of them, so each draw method
 * works only between a matching load and release. Nearly every position is worked out from the
 * screen size grh.w and grh.h plus the layout constants below, mirrored for the player on the left
 * and the opponent on the right. The tutorial overlay keeps one static clock, tut_display_time,
 * which grows on each draw call and is set back to zero by resetTutorialTime.
 */
package MimeVo;

import TelviNex.AEMath;

import TelbeNia.AEFont;
import TelbeNia.ImgAdjust;
import TelbeNia.grh;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GUI
{
    // Fight Interface
    private static final int BORDER_LEFT = 5;
    private static final int BORDER_TOP = 5;
    private static final int BAR_LEFT = 45;
    private static final int BAR_TOP = BORDER_TOP + 2;//7
    private static final int SPACE_MIDDLE = 50;
    private static final int BAR_HEIGHT = 8;
    private static final int BAR_NAME_SPACE = 2;
    private static final int BARS_SPACE = 3;
    private static final int MEDAL_SPACE_X = 1;
    private static final int MEDAL_SPACE_Y = 3;

    // Selection Imgs
    public static final int SELECTION_WING_OFFSET = -2;
    // Menu Gfx Constants
    public static final int MARGIN = 6;//Menu Bottom Margin
    private static final int EAGLE_OFFSET_Y = 0;

    private static final int FIGHT_INTERFACE_X = 2;//Fight GUI margin x
    private static final int FIGHT_INTERFACE_Y = 6;//Fight GUI margin y
    private static final int FIGHT_INTERFACE_HEIGHT = 21;//Fight interface height
    /**
     * Works out to 5, one pixel above the fight bar's top at 6, so the time box drawn in
     * drawFightInterface sticks out above the main bar.
     */
    private static final int TIME_INTERFACE_Y = FIGHT_INTERFACE_Y - 1;
    private static final int TIME_INTERFACE_WIDTH = 50;
    private static final int TIME_INTERFACE_HEIGHT = 26;
    private static final int BOX_NAME_OFFSET = 3;
    private static final int NAME_X = FIGHT_INTERFACE_X;
    /**
     * Works out to 2; drawWins and drawDamageUps add it as extra vertical space below the name
     * images.
     */
    private static final int NAME_JEWEL_OFFSET = NAME_X + 0;
    private static final int JEWEL_X = 5;
    private static final int JEWEL_SPACE_X = 4;
    private static final int LIFE_X_OFFSET = 3;
    private static final int LIFE_Y_OFFSET = 2;
    private static final int LIFE_HEIGHT = 5;
    private static final int FAME_HEIGHT = 3;
    private static final int SPECIAL_BAR_HEIGHT = 6;
    /**
     * Works out to 16; drawSpecialMeter places its box this far plus MARGIN above the bottom of
     * the screen.
     */
    public static final int SPECIAL_BOX_HEIGHT = SPECIAL_BAR_HEIGHT + 10;
    private static final int SPECIAL_BAR_OFFSET_X = 5;
    private static final int SPECIAL_BAR_OFFSET_Y = 2;
    private static final int FAME_Y_OFFSET = 2;
    private static final int FAME_THIRD_X_OFFSET = 2;

    private static final int SCROLL_ARROW_OFFSET = 6;

    //Size of the height of a menu item when scrolling
    public static final int MENU_ITEM_HEIGHT = 13;

    //Height of the footer
    public static final int HEIGHT_FOOTER = 20;

    /**
     * Length of one tutorial animation step. drawTutorialDPad divides the time it has built up by
     * this value, so at 200 a 12-tick cycle lasts 2400 units of elapsed_time.
     */
    public static int TICK = 200;
    
    
    //COLORS
    private static final int COLOR_BORDER_0 = 0x311808;
    private static final int COLOR_BORDER_1 = 0;
    private static final int COLOR_LIFE_0 = 0x3D9203;
    private static final int COLOR_LIFE_1 = 0x3AB205;
    private static final int COLOR_LIFE_2 = 0x50FF04;
    
    private static final int COLOR_LIFE_DISABLE_0 = 0x1F5205;
    private static final int COLOR_LIFE_DISABLE_1 = 0x195701;
    private static final int COLOR_LIFE_DISABLE_2 = 0x257D02;
    
    private static final int COLOR_DAMAGE_0 = 0xBB0706;
    private static final int COLOR_DAMAGE_1 = 0xE9090A;
    private static final int COLOR_DAMAGE_2 = 0xFF8E01;
    private static final int COLOR_WIN_1 = 0xE2B12C;
    private static final int COLOR_WIN_2 = 0xE2862C;
    private static final int COLOR_BORDER_HINT = 0xFFFFFF;
    private static final int COLOR_FAME_0 = 0x0C50B5;
    private static final int COLOR_FAME_1 = 0x6FA9FD;
    private static final int COLOR_FAME_ACTIVE_0 = 0x0B9EF2;
    private static final int COLOR_FAME_ACTIVE_1 = 0x5FE6F2;
    private static final int COLOR_FAME_DISABLE_0 = 0x040F21;
    private static final int COLOR_FAME_DISABLE_1 = 0x161F46;
    private static final int COLOR_SPECIAL_BORDER = 0;
    private static final int COLOR_SPECIAL_0 = 0xD93E00;
    private static final int COLOR_SPECIAL_1 = 0xFF7C0D;
    private static final int COLOR_SPECIAL_2 = 0xFCAD08;
    private static final int COLOR_SPECIAL_DISABLE_0 = 0x5A1A00;
    private static final int COLOR_SPECIAL_DISABLE_1 = 0x693305;
    private static final int COLOR_SPECIAL_DISABLE_2 = 0x694803;
    public static final int COLOR_BOX_TITLE_LINE = 0x3F2F1A;
    public static final int COLOR_FIGHT_BOX_BORDER_1 = 0;
    public static final int COLOR_FIGHT_BOX_BORDER_2 = 0x352818;
    public static final int COLOR_FIGHT_BOX_BORDER_3 = 0x9C663A;
    public static final int COLOR_FIGHT_BOX_FILL_LIGHT = 0x470101;
    public static final int COLOR_FIGHT_BOX_FILL_DARK = 0x0E0E0E;
    
    //Border Colors
    public static final int BORDER_COLOR_0 = 0x311808;
    public static final int BORDER_COLOR_1 = 0x816141;
    public static final int BORDER_COLOR_2 = 0x462912;
    public static final int BORDER_COLOR_3 = 0;

    //Border flash type
    public static final int BORDER_NONE = 0;
    public static final int BORDER_U = 1;
    public static final int BORDER_D = 2;
    public static final int BORDER_L = 3;

    //Border hint parameters
    public static final int BORDER_HINT_TIME = 500;

    public static final int COLOR_FONT = 0x987440;
    public static final int COLOR_LIGHT_BLUE = 0xFF009CD3;
    public static final int COLOR_DARK_RED = 0x2F040C;
    //Footer colors
    public static final int COLOR_FOOTER = 0x0E0E0E;
    public static final int COLOR_FOOTER_BORDER = 0x011C2B;

    //Background Color
    public static final int COLOR_BG = 0x0E0E0E;
    public static final int COLOR_BG_DARK = 0x2F040C;
    public static final int COLOR_BG_DARKER = 0x180206;

    public static final int SELECTION_MARK_ANIM_TIME = 700;
    
    public static final int FADE_IN_TIME = 700;

    //IMAGES
    private static Sprite selectionWing = null;
    /**
     * Digit strip that initFightModule cuts into ten equal frames, and the frame index is the
     * digit drawn, so frame 7 shows a 7.
     */
    private static Sprite numbers = null;
    /**
     * Holds two entries, index 0 for the player and index 1 for the opponent, both set in
     * initFightModule; drawWins, drawDamageUps and getLessonTitleY measure index 0 for both sides.
     */
    private static Image[] names = null;
    private static Image imgPattern = null;
    private static Image imgArrows = null;
    private static Image menu_bg = null;
    private static Image menu_border = null;
    private static Image pause_icon = null;
    private static Image gradient = null;
    private static Image eagle  = null;
    private static Image jewel = null;
    private static Image noend = null;
    private static Sprite corner_box = null;
    
    private static Sprite colloseum = null;
    
    /**
     * Index 0 is used when fame reaches the first damage threshold and index 1 when it reaches the
     * second.
     */
    private static Image[] damage_up;
    
    private static Sprite border_arrow = null;
    
    private static Image special_bar = null;
    private static Image special_mark = null;
    private static Image special_adjust = null;
    
    //Tutorial images
    private static Image tut_dpad = null;
    private static Sprite tut_arrow_hold = null;
    private static Sprite tut_arrow_press = null;
    private static Image tut_button_hold = null;
    private static Image tut_button_press = null;
    private static Image tut_hash = null;
    private static Image tut_hash_press = null;
    private static Image tut_hash_hold = null;
    private static Image tut_star = null;
    private static Image tut_star_press = null;
    private static Image tut_star_hold = null;
    private static Image tut_press = null;
    private static Image tut_hold = null;
    private static Image tut_num1 = null;
    private static Image tut_num2 = null;
    
    //Mask image
    private static final int MASK_SIZE = 32;
    /**
     * Filled only by initMask and cleared by release.
     */
    private static int[] mask;
    
    public static final int TUT_BUTTON_HOLD = 0;
    public static final int TUT_BUTTON_PRESS = 1;
    public static final int TUT_BUTTON_HOLD_BLINK = 2;
    public static final int TUT_BUTTON_PRESS_BLINK = 3;
    
    public static final int TUT_BUTTON_UP = 0;
    public static final int TUT_BUTTON_LEFT = 1;
    public static final int TUT_BUTTON_DOWN = 2;
    public static final int TUT_BUTTON_RIGHT = 3;
    public static final int TUT_BUTTON_FIRE = 4;
    public static final int TUT_BUTTON_STAR = 5;
    
    //Pairs of (hold or press, button) highlighted in each lesson
    private static final int[][]
    tutorial_button_highlights =
    {
        { TUT_BUTTON_PRESS, TUT_BUTTON_LEFT, TUT_BUTTON_PRESS, TUT_BUTTON_DOWN, TUT_BUTTON_PRESS, TUT_BUTTON_RIGHT, TUT_BUTTON_PRESS, TUT_BUTTON_UP }, //First level
        { TUT_BUTTON_PRESS, TUT_BUTTON_FIRE }, //Second level
        { TUT_BUTTON_PRESS, TUT_BUTTON_FIRE }, //Third level
        { TUT_BUTTON_HOLD, TUT_BUTTON_FIRE, TUT_BUTTON_HOLD, TUT_BUTTON_STAR }, //Fourth level
        { TUT_BUTTON_HOLD, TUT_BUTTON_STAR, TUT_BUTTON_PRESS, TUT_BUTTON_RIGHT }, //Fifth level
        { TUT_BUTTON_HOLD, TUT_BUTTON_STAR, TUT_BUTTON_PRESS, TUT_BUTTON_DOWN, TUT_BUTTON_PRESS, TUT_BUTTON_LEFT}, //Sixth level
        { TUT_BUTTON_HOLD, TUT_BUTTON_LEFT }, //Seventh level
        { TUT_BUTTON_PRESS, TUT_BUTTON_RIGHT }, //Eighth level
        { TUT_BUTTON_PRESS, TUT_BUTTON_UP, TUT_BUTTON_HOLD, TUT_BUTTON_STAR }
    };
    
    /**
     * Time built up by drawTutorialDPad. It is kept within one animation cycle by taking away
     * whole cycles, not by setting it to zero.
     */
    private static long tut_display_time;
    
    /**
     * Loads the images used by menus and title screens. It has to run before
     * drawTransparentPattern, drawGradient, drawColloseum, the menu background methods, or a
     * footer that asks for arrows.
     */
    public static void init()
    {
        //Selection Img
        selectionWing = new Sprite(ImgAdjust.getCypherImage("/data/2d/240x320/selected_wing.png"));
        
        imgPattern = ImgAdjust.getCypherImage("/data/2d/240x320/filter.png");
        imgArrows = ImgAdjust.getCypherImage("/data/2d/240x320/soft_arrows.png");
        menu_bg = ImgAdjust.getCypherImage("/data/2d/240x320/menu_bgr.png");
        menu_border = ImgAdjust.getCypherImage("/data/2d/240x320/menu_border.png");
        gradient = ImgAdjust.getCypherImage("/data/2d/240x320/gradient.png");
        colloseum = new Sprite(ImgAdjust.getCypherImage("/data/2d/240x320/colloseum.png"));
    }
    
    /**
     * Loads everything the fight screen and the tutorial overlay draw, including the two name
     * images for char_id and opponent_id. Ids outside 0 to 8 fall back to the default image in
     * getCharacterFightName. Calling it again replaces the earlier images.
     */
    public static void initFightModule(int char_id, int opponent_id)
    {
        Image img;
        //Number Font Image
        img = ImgAdjust.getCypherImage("/data/2d/240x320/numbers.png");
        // Each frame is one tenth of the strip's width and its full height, which is why
        // getNumberWidth and drawNumbers step by numbers.getWidth() for each digit.
        numbers = new Sprite(img, img.getWidth() / 10, img.getHeight());
        img = null;
        
        //Selection Img
        selectionWing = new Sprite(ImgAdjust.getCypherImage("/data/2d/240x320/selected_wing.png"));
        
        img = ImgAdjust.getCypherImage("/data/2d/240x320/border_arrow.png");
        border_arrow = new Sprite(img);
        img = null;
        
        //Fight names
        names = new Image[2];
        names[0] = getCharacterFightName(char_id);
        names[1] = getCharacterFightName(opponent_id);
        
        //Transparency pattern
        imgPattern = ImgAdjust.getCypherImage("/data/2d/240x320/filter.png");
        pause_icon = ImgAdjust.getCypherImage("/data/2d/240x320/arrow_menu.png");
        imgArrows = ImgAdjust.getCypherImage("/data/2d/240x320/soft_arrows.png");
        
        corner_box = new Sprite(ImgAdjust.getCypherImage("/data/2d/240x320/corner_box.png"));
        
        eagle = ImgAdjust.getCypherImage("/data/2d/240x320/menu_eagle.png");
        
        jewel = ImgAdjust.getCypherImage("/data/2d/240x320/attr_jewel.png");
        
        noend = ImgAdjust.getCypherImage("/data/2d/240x320/noend.png");
        
        damage_up = new Image[2];
        damage_up[0] = ImgAdjust.getCypherImage("/data/2d/240x320/fame_blue.png");
        damage_up[1] = ImgAdjust.getCypherImage("/data/2d/240x320/fame_red.png");
        
        //Tutorial imgs
        tut_dpad = ImgAdjust.getCypherImage("/data/2d/240x320/tut_dpad.png");
        tut_press = ImgAdjust.getCypherImage("/data/2d/240x320/tut_press.png");
        tut_hold = ImgAdjust.getCypherImage("/data/2d/240x320/tut_hold.png");
        tut_num1 = ImgAdjust.getCypherImage("/data/2d/240x320/tut_num1.png");
        tut_num2 = ImgAdjust.getCypherImage("/data/2d/240x320/tut_num2.png");
        tut_button_hold = ImgAdjust.getCypherImage("/data/2d/240x320/tut_but_hold.png");
        tut_button_press = ImgAdjust.getCypherImage("/data/2d/240x320/tut_but_press.png");
        tut_arrow_hold = new Sprite(ImgAdjust.getCypherImage("/data/2d/240x320/tut_arrow_hold.png"));
        tut_arrow_press = new Sprite(ImgAdjust.getCypherImage("/data/2d/240x320/tut_arrow_press.png"));
        
        tut_hash = ImgAdjust.getCypherImage("/data/2d/240x320/tut_hash.png");
        tut_hash_press = ImgAdjust.getCypherImage("/data/2d/240x320/tut_hash_press.png");
        tut_hash_hold = ImgAdjust.getCypherImage("/data/2d/240x320/tut_hash_hold.png");
        tut_star = ImgAdjust.getCypherImage("/data/2d/240x320/tut_star.png");
        tut_star_press = ImgAdjust.getCypherImage("/data/2d/240x320/tut_star_press.png");
        tut_star_hold = ImgAdjust.getCypherImage("/data/2d/240x320/tut_star_hold.png");
        
        //Special meter
        special_bar = ImgAdjust.getCypherImage("/data/2d/240x320/spec_bar.png");
        special_adjust = ImgAdjust.getCypherImage("/data/2d/240x320/spec_adjust.png");
        special_mark = ImgAdjust.getCypherImage("/data/2d/240x320/spec_mark.png");
    }
    
    /**
     * Makes the mask array only once: 32 by 32 gives 1024 entries, and each entry gets the same
     * value, 0x44000000. Later calls see it is not null and keep the existing array until release
     * clears it.
     */
    private static void initMask()
    {
        if (mask == null)
        {
            mask = new int[MASK_SIZE * MASK_SIZE];
            
            for (int i = 0; i < mask.length; i++)
            {
                mask[i] = 0x44000000;
            }
        }
    }
    
    public static void drawTransparentPattern()
    {
        // Both loops step by the image width, so columns and rows are spaced by the width. Tiles
        // start at 0 and go on until they pass grh.w and grh.h, so the last ones may be cut off at
        // the edge.
        int size = imgPattern.getWidth();
        for (int i = 0; i < grh.w; i = i + size)
            for (int j = 0; j < grh.h; j = j + size)
                grh.g.drawImage(imgPattern, i, j, 0);
    }
    
    public static void drawGradient(int y)
    {
        // Tiles the gradient in one row at height y across the full screen width, and draws
        // nothing below that row.
        for (int i = 0; i < grh.w; i += gradient.getWidth())
            grh.g.drawImage(gradient, i, y, 0);
    }
    
    /**
     * Draws the image once at x 0 and once mirrored at grh.w / 2, both with their bottom edge on
     * bottom_y. The two copies meet edge to edge when the image is half the screen wide.
     */
    public static void drawColloseum(int bottom_y)
    {
        colloseum.setTransform(Sprite.TRANS_NONE);
        // The position is set after the transform because changing a Sprite's transform can move
        // where its top-left corner ends up.
        colloseum.setPosition(0, bottom_y - colloseum.getHeight());
        colloseum.paint(grh.g);
        colloseum.setTransform(Sprite.TRANS_MIRROR);
        colloseum.setPosition(grh.w / 2, bottom_y - colloseum.getHeight());
        colloseum.paint(grh.g);
    }
    
    public static void fillBackGround()
    {
        grh.g.setColor(COLOR_BG);
        grh.g.fillRect(0, 0, grh.w, grh.h);
    }
    
    /**
     * Draws one jewel for each win. The player's jewels run rightward from JEWEL_X, and the
     * opponent's run leftward from the right edge. For example, with a jewel 10 wide and grh.w
     * 240, the player's third jewel (i = 2) goes at 5 + 2*14 = 33 and the opponent's at 240 - 5 -
     * 10 - 28 = 197.
     */
    public static void drawWins(Fighter player, Fighter opponent)
    {
        int medal_w = jewel.getWidth();

        for (int i = 0; i < player.getWins(); i++)
            grh.g.drawImage(jewel, JEWEL_X + i * (medal_w + JEWEL_SPACE_X), FIGHT_INTERFACE_Y + 24 + names[0].getHeight() + NAME_JEWEL_OFFSET, 0);
        
        for (int i = 0; i < opponent.getWins(); i++)
            grh.g.drawImage(jewel, grh.w - JEWEL_X - medal_w - (i * (medal_w + JEWEL_SPACE_X)), FIGHT_INTERFACE_Y + 24 + names[0].getHeight() + NAME_JEWEL_OFFSET, 0);
        
    }
    
    /**
     * Shows a bonus icon under each side's jewels while that fighter's fame multiplier has changed
     * and its fame has reached the first threshold. The icon slides in and out horizontally based
     * on where getDamageUpTime lies within getMaxDamageUpTime.
     */
    public static void drawDamageUps(Fighter player, Fighter opponent)
    {
        int color = 0;
        int x = JEWEL_X;
        int add_x = 0;
        
        if (player.fameMultiplierChanged() && player.getFame() >= Fighter.FAME_DAMAGE_BONUS_THRESHOLD_1)
        {
            // Reaching the second threshold switches to the second icon image.
            if (player.getFame() >= Fighter.FAME_DAMAGE_BONUS_THRESHOLD_2)
                color = 1;
            
            // For the player, the slide windows are the first and last eighths of the maximum
            // time. The offset moves linearly between -2 icon widths and 0. With max 800 and a
            // 10-wide icon, time 50 gives -20 + 20*50/100 = -10, and any time from 100 to 700
            // gives 0.
            if (player.getDamageUpTime() < player.getMaxDamageUpTime() / 8)
                add_x = -2 * damage_up[color].getWidth() + 2 * damage_up[color].getWidth() * player.getDamageUpTime() / (player.getMaxDamageUpTime() / 8);
            else if (player.getDamageUpTime() > player.getMaxDamageUpTime() * 7 / 8)
                add_x = -2 * damage_up[color].getWidth() + 2 * damage_up[color].getWidth() * (player.getMaxDamageUpTime() - player.getDamageUpTime()) / (player.getMaxDamageUpTime() / 8);
            
            grh.g.drawImage(damage_up[color], x + add_x, FIGHT_INTERFACE_Y + 24 + names[0].getHeight() + NAME_JEWEL_OFFSET + 2 + jewel.getHeight(), 0);
        }
        
        // Resets the colour and offset so the opponent's icon does not pick up the player's
        // values. The x position is based on the width of image 0 whatever colour is drawn.
        color = 0;
        add_x = 0;
        x = grh.w - JEWEL_X - damage_up[0].getWidth();
        
        if (opponent.fameMultiplierChanged() && opponent.getFame() >= Fighter.FAME_DAMAGE_BONUS_THRESHOLD_1)
        {
            if (opponent.getFame() >= Fighter.FAME_DAMAGE_BONUS_THRESHOLD_2)
                color = 1;
            
            if (opponent.getDamageUpTime() < opponent.getMaxDamageUpTime() / 4)
                add_x = -2 * damage_up[color].getWidth() + 2 * damage_up[color].getWidth() * opponent.getDamageUpTime() / (opponent.getMaxDamageUpTime() / 4);
            else if (opponent.getDamageUpTime() > opponent.getMaxDamageUpTime() * 3 / 4)
                add_x = -2 * damage_up[color].getWidth() + 2 * damage_up[color].getWidth() * (opponent.getMaxDamageUpTime() - opponent.getDamageUpTime()) / (opponent.getMaxDamageUpTime() / 4);
            
            grh.g.drawImage(damage_up[color], x - add_x, FIGHT_INTERFACE_Y + 24 + names[0].getHeight() + NAME_JEWEL_OFFSET + 2 + jewel.getHeight(), 0);
        }
    }
    
    /**
     * Height of one digit frame, valid only after initFightModule.
     */
    public static int getNumberHight()
    {
        return numbers.getHeight();
    }
    
    /**
     * Counts digits by dividing by 10 until the quotient is zero, so 0 counts as one digit. For
     * example, 345 gives 3 digits and a width of 3 frame widths.
     */
    public static int getNumberWidth(int number)
    {
        int digits = 1;
        
        while(number / 10 != 0)
        {
            number /= 10;
            digits++;
        }
        
        return digits * numbers.getWidth();
    }
    
    /**
     * Draws a non-negative integer left to right, starting at x. Its width matches getNumberWidth
     * for the same value.
     */
    public static void drawNumbers(int number_in, int x, int y)
    {
        int number = number_in;
        int digits = 1;
        int fact = 1;
        
        while(number / 10 != 0)
        {
            number /= 10;
            digits++;
        }
        
        number = number_in;
        
        // Takes each digit from the most significant down. For each one it builds fact =
        // 10^(digits - i - 1), shows number / fact and keeps number % fact. For 407: fact 100
        // gives 4 and leaves 7, fact 10 gives 0 and leaves 7, and fact 1 gives 7. Zeros inside the
        // number therefore still get a frame.
        for (int i = 0; i < digits; i++)
        {
            fact = 1;
            
            for (int j = 0; j < digits - i - 1; j++)
                fact *= 10;
            
            numbers.setFrame(number / fact);
            numbers.setPosition(x + (i * numbers.getWidth()), y);
            numbers.paint(grh.g);
            number %= fact;
        }
    }
    
    /**
     * Restarts the tutorial animation at tick 0. This is the only place outside drawTutorialDPad
     * that changes the shared clock.
     */
    public static void resetTutorialTime()
    {
        tut_display_time = 0;
    }
    
    /**
     * Draws the tutorial's button legend box, d-pad, star and hash keys, then highlights the
     * buttons listed for lesson_id in tutorial_button_highlights. Some highlights blink according
     * to the current tick. lesson_id must be a valid row of that table.
     */
    public static void drawTutorialDPad(int lesson_id, int elapsed_time)
    {
        tut_display_time += elapsed_time;
        
        int tick = (int) (tut_display_time / TICK);
        
        // Lesson 5 repeats every 4 ticks and every other lesson every 12. Taking away one whole
        // cycle keeps the leftover time: with TICK 200, a clock at 2450 gives tick 12, drops to
        // 50, and restarts at tick 0. Only one cycle is removed per call.
        if (tick > 11 || (lesson_id == 5 && tick > 3))
        {
            if (lesson_id != 5)
                tut_display_time -= 12 * TICK;
            else
                tut_display_time -= 4 * TICK;
            
            tick = 0;
        }
        
        int text_width;
        int box_left;
        int box_top;
        int text_y_offset = 6;
        int but_y_offset = 0;
        int offset_x = 0;
        
        AEFont.setFont(grh.FONT_SMALL);
        // The legend box must fit the wider of the two texts, 158 and 159, in the small font.
        text_width = AEMath.max(AEFont.getStringWidth(grh.gameText.getText(159)), AEFont.getStringWidth(grh.gameText.getText(158)));
        
        box_left = 6;
        // Puts the legend box above the footer, with room for the two legend icons plus 24 pixels.
        box_top = grh.h - HEIGHT_FOOTER - 24 - 2 * tut_press.getHeight();
        
        boolean force = false;
        
        // Since force stays false, this branch runs whenever the legend text fits left of the
        // d-pad, which is centred on grh.w / 2 and kept at least one pixel away from it.
        if (box_left + text_width <= grh.w / 2 - tut_dpad.getWidth() / 2 - 1 && (force == false))
        {
            // The width adds an icon and three 6-pixel gaps (left, between, right). The height is
            // the taller of two icons or two text rows, plus three 6-pixel gaps.
            drawBox(box_left, box_top, text_width + tut_button_hold.getWidth() + 18, AEMath.max(tut_button_hold.getHeight() * 2, AEFont.getRowHeight() * 2) + 6 * 2 + 6);
            AEFont.drawString(grh.gameText.getText(158), box_left + 6 + 6 + tut_press.getWidth(), box_top + text_y_offset);
            AEFont.drawString(grh.gameText.getText(159), box_left + 6 + 6 + tut_press.getWidth(), box_top + text_y_offset * 2 + tut_press.getHeight());
        }
        else
        {
            // The text is too wide, so text 159 is wrapped to the space left of the d-pad. The box
            // is then sized to the widest wrapped line, not to the space that was available.
            text_width = grh.w / 2 - tut_dpad.getWidth() / 2 - 1 - box_left;
            String[] temp = AEFont.getLineArray(grh.gameText.getText(159), text_width + 5 );

            text_width = 0;
            for (int i = 0; i < temp.length; i++)
                if (AEFont.getStringWidth(temp[i]) > text_width)
                    text_width = AEFont.getStringWidth(temp[i]);

            // If the box would reach the star key, which sits 1.5 star widths left of centre, the
            // whole key cluster shifts right by offset_x. With grh.w 240, a star 20 wide, text 60
            // and an icon 20: 90 < 104, so offset_x = 10 + 98 - 90 = 18.
            if (grh.w / 2 - tut_star.getWidth() - tut_star.getWidth() / 2 < text_width + tut_button_hold.getWidth() + 6 * 4)
                offset_x = 10 + text_width + tut_button_hold.getWidth() + 6 * 3 - (grh.w / 2 - tut_star.getWidth() - tut_star.getWidth() / 2);

            // Same as the single-line box plus one extra text row for the wrapped text.
            drawBox(box_left, box_top, text_width + tut_button_hold.getWidth() + 18, AEMath.max(tut_button_hold.getHeight() * 2, AEFont.getRowHeight() * 2) + 6 * 2 + 6 + AEFont.getRowHeight());
            AEFont.drawString(grh.gameText.getText(158), box_left + 6 + 6 + tut_press.getWidth(), box_top + text_y_offset);

            for (int i = 0; i < temp.length; i++)
            {
                // Removes one leading space from a wrapped line so it lines up with the unwrapped
                // first line.
                if (temp[i].charAt(0) == ' ')
                    temp[i] = temp[i].substring(1);

                AEFont.drawString(temp[i], box_left + 6 + 6 + tut_press.getWidth(), box_top + text_y_offset * 2 + tut_press.getHeight() + i * AEFont.getRowHeight());
            }
            temp = null;
        }
        
        // The press and hold sample icons sit in the box's left column, 6 pixels in, with the hold
        // icon one icon height plus 6 below.
        grh.g.drawImage(tut_press, box_left + 6, box_top + 6 + but_y_offset, 0);
        grh.g.drawImage(tut_hold, box_left + 6, box_top + 6 + tut_press.getHeight() + 6 + but_y_offset, 0);
        
        // The d-pad sits 6 pixels above the footer, centred on the screen before offset_x is
        // added.
        int dpad_top = grh.h - HEIGHT_FOOTER - 6 - tut_dpad.getHeight();
        int dpad_left = grh.w / 2 - tut_dpad.getWidth() / 2;
        int dpad_center_y = dpad_top + tut_dpad.getHeight() / 2;
        
        grh.g.drawImage(tut_dpad, offset_x + dpad_left, dpad_top, 0);
        // The star and hash keys sit 6 pixels above the bottom edge, left and right of centre, and
        // both are positioned using the star's width.
        grh.g.drawImage(tut_star, offset_x + grh.w / 2 - tut_star.getWidth() - tut_star.getWidth() / 2, grh.h - 6 - tut_star.getHeight(), 0);
        grh.g.drawImage(tut_hash, offset_x + grh.w / 2 + tut_star.getWidth() / 2, grh.h - 6 - tut_star.getHeight(), 0);
        
        // The entries come in pairs: the even index says hold or press, and the odd index says
        // which button.
        for (int i = 0; i < tutorial_button_highlights[lesson_id].length; i += 2)
        {
            switch (tutorial_button_highlights[lesson_id][i + 1])
            {
                case TUT_BUTTON_UP:
                    
                    // A held button always shows its arrow. A pressed one may blink based on tick.
                    if (tutorial_button_highlights[lesson_id][i] == TUT_BUTTON_HOLD)
                    {
                        tut_arrow_hold.setTransform(Sprite.TRANS_NONE);
                        tut_arrow_hold.setPosition(offset_x + grh.w / 2 - tut_arrow_hold.getWidth() / 2, dpad_top);
                        tut_arrow_hold.paint(grh.g);
                    }
                    else
                        if ((lesson_id == 0 && tick < 2) || lesson_id != 0)
                        {
                            tut_arrow_press.setTransform(Sprite.TRANS_NONE);
                            tut_arrow_press.setPosition(offset_x + grh.w / 2 - tut_arrow_press.getWidth() / 2, dpad_top);
                            tut_arrow_press.paint(grh.g);
                        }
                    
                break;

                case TUT_BUTTON_LEFT:
                    
                    if (tutorial_button_highlights[lesson_id][i] == TUT_BUTTON_HOLD)
                    {
                        // The arrow image points up by default, and this transform turns it to the
                        // left edge of the d-pad.
                        tut_arrow_hold.setTransform(Sprite.TRANS_MIRROR_ROT270);
                        tut_arrow_hold.setPosition(offset_x + dpad_left, dpad_center_y - tut_arrow_hold.getHeight() / 2);
                        tut_arrow_hold.paint(grh.g);
                    }
                    else
                    {
                        tut_arrow_press.setTransform(Sprite.TRANS_MIRROR_ROT270);
                        tut_arrow_press.setPosition(offset_x + dpad_left, dpad_center_y - tut_arrow_press.getHeight() / 2);
                        
                        // In lesson 5's 4-tick cycle, left lights at tick 1 after down at tick 0,
                        // and ticks 2 and 3 are blank.
                        if ((lesson_id == 0 && (tick >= 6 && tick <= 7)) || (lesson_id == 5 && tick == 1) || (lesson_id != 0 && lesson_id != 5))
                            tut_arrow_press.paint(grh.g);
                    }
                    
                    // This reads the x position set just above in the press branch, which fits
                    // lesson 5 because its left entry is a press. Its vertical centring uses
                    // tut_num1's height.
                    if (lesson_id == 5)
                        grh.g.drawImage(tut_num2, tut_arrow_press.getX() - tut_num2.getWidth() / 2, dpad_center_y - tut_num1.getHeight() / 2, 0);
                    
                break;

                case TUT_BUTTON_DOWN:
                    
                    if (tutorial_button_highlights[lesson_id][i] == TUT_BUTTON_HOLD)
                    {
                        tut_arrow_hold.setTransform(Sprite.TRANS_MIRROR_ROT180);
                        tut_arrow_hold.setPosition(offset_x + grh.w / 2 - tut_arrow_hold.getWidth() / 2, dpad_top + tut_dpad.getHeight() - tut_arrow_hold.getHeight());
                        tut_arrow_hold.paint(grh.g);
                    }
                    else
                    {
                        tut_arrow_press.setTransform(Sprite.TRANS_MIRROR_ROT180);
                        tut_arrow_press.setPosition(offset_x + grh.w / 2 - tut_arrow_press.getWidth() / 2, dpad_top + tut_dpad.getHeight() - tut_arrow_press.getHeight());
                        
                        // Down lights at ticks 3 to 4 in lesson 0 and at tick 0 in lesson 5.
                        if ((lesson_id == 0 && (tick >= 3 && tick <= 4)) || (lesson_id == 5 && tick == 0) || (lesson_id != 0 && lesson_id != 5))
                            tut_arrow_press.paint(grh.g);
                    }
                    
                    // Centres the first number label on the bottom edge of the d-pad, since the
                    // centre y plus half its height is that edge.
                    if (lesson_id == 5)
                        grh.g.drawImage(tut_num1, offset_x + dpad_left + tut_dpad.getWidth() / 2 - tut_num1.getWidth() / 2, dpad_center_y + tut_dpad.getHeight() / 2 - tut_num1.getHeight() / 2, 0);
                    
                break;

                case TUT_BUTTON_RIGHT:
                    
                    if (tutorial_button_highlights[lesson_id][i] == TUT_BUTTON_HOLD)
                    {
                        tut_arrow_hold.setTransform(Sprite.TRANS_ROT90);
                        tut_arrow_hold.setPosition(offset_x + dpad_left + tut_dpad.getWidth() - tut_arrow_hold.getWidth(), dpad_center_y - tut_arrow_hold.getHeight() / 2);
                        tut_arrow_hold.paint(grh.g);
                    }
                    else
                        if ((lesson_id == 0 && (tick >= 9 && tick <= 10)) || lesson_id != 0)
                        {
                            tut_arrow_press.setTransform(Sprite.TRANS_ROT90);
                            tut_arrow_press.setPosition(offset_x + dpad_left + tut_dpad.getWidth() - tut_arrow_press.getWidth(), dpad_center_y - tut_arrow_press.getHeight() / 2);
                            tut_arrow_press.paint(grh.g);
                        }

                break;

                case TUT_BUTTON_STAR:
                    
                    // Only a held star gets an overlay, drawn exactly over the base star image. A
                    // pressed star adds nothing.
                    if (tutorial_button_highlights[lesson_id][i] == TUT_BUTTON_HOLD)
                        grh.g.drawImage(tut_star_hold, offset_x + grh.w / 2 - tut_star.getWidth() - tut_star.getWidth() / 2, grh.h - 6 - tut_star.getHeight(), 0);
                    
                break;

                case TUT_BUTTON_FIRE:
                    
                    // The fire button is centred on the d-pad. Both branches centre it using the
                    // press image's size.
                    if (tutorial_button_highlights[lesson_id][i] == TUT_BUTTON_HOLD)
                        grh.g.drawImage(tut_button_hold, offset_x + grh.w / 2 - tut_button_press.getWidth() / 2, dpad_center_y - tut_button_press.getHeight() / 2, 0);
                    else
                        if ((lesson_id == 2 && (tick == 1 || tick == 3 || tick == 5)) || lesson_id != 2)
                            grh.g.drawImage(tut_button_press, offset_x + grh.w / 2 - tut_button_press.getWidth() / 2, dpad_center_y - tut_button_press.getHeight() / 2, 0);
                    
                break;
            }
        }
    }
    
    /**
     * Shows a two-digit countdown only when a time limit is on and the mode is survival, arcade or
     * training. Otherwise it shows the noend image. Both are centred on y 17 at the middle of the
     * screen.
     */
    public static void drawTime(int round_time)
    {
        if (grh.time_limit != grh.TIME_OFF && (grh.game_mode == grh.MODE_SURVIVAL || grh.game_mode == grh.MODE_ARCADE || grh.game_mode == grh.MODE_TRAINING))
        {
            // round_time is split by 10000 for the tens and by 1000 mod 10 for the units, so 45300
            // shows 4 then 5. Negative values are clamped to frame 0.
            numbers.setFrame(AEMath.max(0, round_time / 10000));
            numbers.setPosition(grh.w / 2 - numbers.getWidth(), 18 - numbers.getHeight() / 2 - 1);
            numbers.paint(grh.g);
            numbers.setFrame(AEMath.max(0, (round_time / 1000) % 10));
            numbers.setPosition(grh.w / 2, 18 - numbers.getHeight() / 2 - 1);
            numbers.paint(grh.g);
        }
        else
            grh.g.drawImage(noend, grh.w / 2 - noend.getWidth() / 2, 18 - noend.getHeight() / 2 - 1, 0);
    }
    
    /**
     * Paints a 5-pixel-high horizontal bar between x1 and x2. Rows 0 and 4 use the dark shade,
     * rows 1 and 3 the middle shade, and row 2 the light shade. The damage colours win over the
     * disabled colours, and x2 may be left of x1.
     */
    private static void drawLife(int x1, int x2, int y, boolean old_hitpoints, boolean disable)
    {
        //green border
        if (old_hitpoints)
            grh.g.setColor(COLOR_DAMAGE_0);
        else
            if (disable)
                grh.g.setColor(COLOR_LIFE_DISABLE_0);
            else
                grh.g.setColor(COLOR_LIFE_0);


        grh.g.drawLine(x1, y, x2, y);
        grh.g.drawLine(x1, y + LIFE_HEIGHT - 1, x2, y + LIFE_HEIGHT - 1);

        //Middle
        if (old_hitpoints)
            grh.g.setColor(COLOR_DAMAGE_1);
        else
            if (disable)
                grh.g.setColor(COLOR_LIFE_DISABLE_1);
            else
                grh.g.setColor(COLOR_LIFE_1);

       grh.g.drawLine(x1, y + 1, x2, y + 1);
       grh.g.drawLine(x1, y + LIFE_HEIGHT - 2, x2, y + LIFE_HEIGHT - 2);

        //Light
        if (old_hitpoints)
            grh.g.setColor(COLOR_DAMAGE_2);
        else
            if (disable)
                    grh.g.setColor(COLOR_LIFE_DISABLE_2);
            else
                grh.g.setColor(COLOR_LIFE_2);

        // LIFE_HEIGHT - 4 is 1, so this loop fills only the single centre row.
        for (int i = 0; i < LIFE_HEIGHT - 4; i++)
        {
            grh.g.drawLine(x1, y + 2 + i, x2, y + 2 + i);
        }
    }

    /**
     * Draws both life bars next to the time box, the player's growing rightward from the left and
     * the opponent's growing leftward from the right. The length is a whole-number percentage of
     * Fighter.MAX_HITPOINTS.
     */
    public static void drawHitPoints(int player_life, int opponent_life, boolean old_hitpoints)
    {
        //Player
        int percent = AEMath.max(100 * player_life / Fighter.MAX_HITPOINTS, 0);
        int y = FIGHT_INTERFACE_Y + 6;
        int x1 = FIGHT_INTERFACE_X + 4 + LIFE_X_OFFSET;
        // The full bar length is half the screen minus the margins and half the time box. With
        // grh.w 240 it is 120 - 2 - 4 - 6 - 25 - 1 = 82, starting at x1 = 9, so 50 percent ends at
        // x2 = 9 + 41 = 50.
        int width = grh.w / 2 - FIGHT_INTERFACE_X - 4 - MARGIN - TIME_INTERFACE_WIDTH / 2 - 1;
        int x2 = x1 + width * percent / 100;

        // A fighter still alive whose percentage rounds to zero gets at least one pixel, so a
        // near-empty bar never looks dead.
        if (player_life > 0 && x2 <= x1)// HP: 0 - 1
            x2 = x1 + 1;

        // When old_hitpoints is set, a full-length disabled track is drawn first, and the
        // remaining life is then drawn over it in the damage colours. Without it, only the green
        // part is drawn.
        if (old_hitpoints)
            drawLife(x1, x1 + width, y, false, true);

        if (x2 > x1 && player_life > 0)
            drawLife(x1, x2, y, old_hitpoints, false);



        //Opponent
        percent = AEMath.max(100 * opponent_life / Fighter.MAX_HITPOINTS, 0);
        // This works out to grh.w - 9, mirroring the player's x1 of 9. At 50 percent on a 240-wide
        // screen, x2 is 231 - 41 - 1 = 189.
        x1 = grh.w / 2 + TIME_INTERFACE_WIDTH / 2 + 2 + 1 + grh.w / 2 - FIGHT_INTERFACE_X - 4 - MARGIN - TIME_INTERFACE_WIDTH / 2;
        x2 = x1 - width * percent / 100 - 1;

        if (opponent_life > 0 && x2 >= x1)// HP: 0 - 1
            x2 = x1 - 1;

        if (old_hitpoints)
            drawLife(x1, x1 - width - 1, y, false, true);

        if (x2 < x1 && opponent_life > 0)
            drawLife(x1, x2, y, old_hitpoints, false);
    }

    public static void drawFame(Fighter player, Fighter opponent)
    {
        // Splits the fame bar into three segments, each two ninths of the life bar length. With an
        // 82-pixel bar each segment is 18 pixels, with FAME_THIRD_X_OFFSET between them.
        int third_width = (grh.w / 2 - FIGHT_INTERFACE_X - 4 - MARGIN - TIME_INTERFACE_WIDTH / 2 - 1) * 2 / 9;
        int x1 = FIGHT_INTERFACE_X + 4 + LIFE_X_OFFSET;
        int y = FIGHT_INTERFACE_Y + LIFE_HEIGHT + 6 + FAME_Y_OFFSET;
        // Fame is capped at 100. Each segment then shows up to 33 of what is left after the
        // earlier ones. For fame 50: the first segment is full (18 pixels), the second shows
        // 17*18/33 = 9 pixels, and the third shows nothing.
        int percent = AEMath.min(player.getFame(), 100);
        
        //Player
        for (int i = 0; i < 3; i++)
        {
                if (i > 0)
                    percent -= 33;

            x1 = FIGHT_INTERFACE_X + 4 + LIFE_X_OFFSET + i * (third_width + FAME_THIRD_X_OFFSET);
            grh.g.setColor(COLOR_FAME_DISABLE_0);
            // 33 * third_width / 33 equals third_width, so this first draws the whole segment as a
            // dark track before any fill goes on top.
            grh.g.drawLine(x1, y, x1 + 33 * third_width / 33 - 1, y);

            for (int j = 0; j < FAME_HEIGHT - 2; j++)
            {
                grh.g.setColor(COLOR_FAME_DISABLE_1);
                grh.g.drawLine(x1, y + 1 + j, x1 + 33 * third_width / 33 - 1, y + 1 + j);
            }

            grh.g.setColor(COLOR_FAME_DISABLE_0);
            grh.g.drawLine(x1, y + FAME_HEIGHT - 1, x1 + 33 * third_width / 33 - 1, y + FAME_HEIGHT - 1);

                if (AEMath.max(AEMath.min(33, percent), 0) * third_width / 33 > 0)
                {
                    // Uses the brighter active colours while the fighter's fame is going up.
                    grh.g.setColor(player.fameWentUp() ? COLOR_FAME_ACTIVE_0 : COLOR_FAME_0);
                    grh.g.drawLine(x1, y, x1 + AEMath.max(AEMath.min(33, percent), 0) * third_width / 33 - 1, y);

                    for (int j = 0; j < FAME_HEIGHT - 2; j++)
                    {
                        grh.g.setColor(player.fameWentUp() ? COLOR_FAME_ACTIVE_1 : COLOR_FAME_1);
                        grh.g.drawLine(x1, y + 1 + j, x1 + AEMath.max(AEMath.min(33, percent), 0) * third_width / 33 - 1, y + 1 + j);
                    }

                    grh.g.setColor(player.fameWentUp() ? COLOR_FAME_ACTIVE_0 : COLOR_FAME_0);
                    // y + 3 - 1 is the segment's bottom row, since FAME_HEIGHT is 3.
                    grh.g.drawLine(x1, y + 3 - 1, x1 + AEMath.max(AEMath.min(33, percent), 0) * third_width / 33 - 1, y + 3 - 1);
                }
        }
        
        //Opponent
        x1 = grh.w - FIGHT_INTERFACE_X - 4 - LIFE_X_OFFSET + 1;
        
        for (int i = 0; i < 3; i++)
        {
            grh.g.setColor(0);
            grh.g.fillRect(x1 - i * (third_width + FAME_THIRD_X_OFFSET) - third_width, y, third_width, FAME_HEIGHT);
        }
        
        percent = AEMath.min(opponent.getFame(), 100);
        
        for (int i = 0; i < 3; i++)
        {
            if (i > 0)
                percent -= 33;
            
            // The opponent's segments run leftward from the right edge, mirroring the player's.
            // Here a fill is drawn only when it would be wider than one pixel.
            x1 = grh.w - FIGHT_INTERFACE_X - 4 - LIFE_X_OFFSET - i * (third_width + FAME_THIRD_X_OFFSET);
            grh.g.setColor(COLOR_FAME_DISABLE_0);
            grh.g.drawLine(x1, y, x1 - 33 * third_width / 33 + 1, y);

            for (int j = 0; j < FAME_HEIGHT - 2; j++)
            {
                grh.g.setColor(COLOR_FAME_DISABLE_1);
                grh.g.drawLine(x1, y + 1 + j, x1 - 33 * third_width / 33 + 1, y + 1 + j);
            }
            grh.g.setColor(COLOR_FAME_DISABLE_0);
            grh.g.drawLine(x1, y + FAME_HEIGHT - 1, x1 - 33 * third_width / 33 + 1, y + FAME_HEIGHT - 1);

            if (AEMath.max(AEMath.min(33, percent), 0) * third_width / 33 > 1)
            {
                    grh.g.setColor(opponent.fameWentUp() ? COLOR_FAME_ACTIVE_0 : COLOR_FAME_0);
                    grh.g.drawLine(x1, y, x1 - AEMath.max(AEMath.min(33, percent), 0) * third_width / 33 + 1, y);

                    grh.g.setColor(opponent.fameWentUp() ? COLOR_FAME_ACTIVE_1 : COLOR_FAME_1);
                    for (int j = 0; j < FAME_HEIGHT - 2; j++)
                    {
                        grh.g.drawLine(x1, y + 1 + j, x1 - AEMath.max(AEMath.min(33, percent), 0) * third_width / 33 + 1, y + 1 + j);
                    }

                    grh.g.setColor(opponent.fameWentUp() ? COLOR_FAME_ACTIVE_0 : COLOR_FAME_0);
                    grh.g.drawLine(x1, y + 3 - 1, x1 - AEMath.max(AEMath.min(33, percent), 0) * third_width / 33 + 1, y + 3 - 1);
            }
        }
    }
    
    /**
     * Draws a 7-row bar from y to y + SPECIAL_BAR_HEIGHT. The black outline is drawn only when
     * disabled, and its corners stay open because each side stops one pixel short. The outer,
     * light and middle colours then go inward from the top and bottom.
     */
    private static void drawSpecialBar(int x1, int y, int x2, boolean disable)
    {
        //Borders
        if (disable)
        {
            grh.g.setColor(COLOR_SPECIAL_BORDER);
            
            //Corners
            grh.g.drawLine(x1 + 1, y, x2 - 1, y);
            grh.g.drawLine(x1, y + 1, x1, y + SPECIAL_BAR_HEIGHT - 1);
            grh.g.drawLine(x1 + 1, y + SPECIAL_BAR_HEIGHT, x2 - 1, y + SPECIAL_BAR_HEIGHT);
            grh.g.drawLine(x2, y + 1, x2, y + SPECIAL_BAR_HEIGHT - 1);
        }
        
        
        //border
        if (disable)
            grh.g.setColor(COLOR_SPECIAL_DISABLE_0);
        else
            grh.g.setColor(COLOR_SPECIAL_0);
        
        grh.g.drawLine(x1 + 1, y + 1, x2 - 1, y + 1);
        grh.g.drawLine(x1 + 1, y + SPECIAL_BAR_HEIGHT - 1, x2 - 1, y + SPECIAL_BAR_HEIGHT - 1);
        
        //Light
        if (disable)
            grh.g.setColor(COLOR_SPECIAL_DISABLE_1);
        else
            grh.g.setColor(COLOR_SPECIAL_1);
        
        grh.g.drawLine(x1 + 1, y + 2, x2 - 1, y + 2);
        grh.g.drawLine(x1 + 1, y + SPECIAL_BAR_HEIGHT - 2, x2 - 1, y + SPECIAL_BAR_HEIGHT - 2);
        
        //Mid
        if (disable)
            grh.g.setColor(COLOR_SPECIAL_DISABLE_2);
        else
            grh.g.setColor(COLOR_SPECIAL_2);
        
        // Covers rows 3 and 4, so row 4, already drawn in the light colour, ends up in the middle
        // colour.
        for (int i = 0; i < SPECIAL_BAR_HEIGHT - 4; i++)
        {
            grh.g.drawLine(x1 + 1, y + 3 + i, x2 - 1, y + 3 + i);
        }
    }
    
    /**
     * Draws the special meter in a fight box at the bottom left. A fixed mark sits at two thirds
     * of the bar, and a moving marker's position comes from percent.
     */
    public static void drawSpecialMeter(int percent)
    {
        int y = grh.h - MARGIN - SPECIAL_BOX_HEIGHT;
        int x = MARGIN;
        int w = special_bar.getWidth() + MARGIN * 2;
        int h = special_mark.getHeight();
        // offset_y centres the bar within the mark's height, and offset_x centres the marker image
        // on its computed position.
        int offset_y = (special_mark.getHeight() - special_bar.getHeight()) / 2;
        int offset_x = (special_adjust.getWidth() - special_mark.getWidth()) / 2;
        
        //Fight box
        drawFightBox(x, y, w, h, COLOR_FIGHT_BOX_FILL_LIGHT, true, false);
        
        grh.g.drawImage(special_bar, x + MARGIN, y + offset_y, 0);
        grh.g.drawImage(special_mark, x + MARGIN + special_bar.getWidth() * 2 / 3, y, 0);
        
        // The marker reaches the fixed mark at 100 percent and is capped at the bar's end. With a
        // 90-wide bar: 50 gives 30, 100 gives 60 + 2 = 62, and 200 gives 122, capped to 90.
        if (percent >= 100)
        {
            grh.g.drawImage(special_adjust, x +
            MARGIN - offset_x +
            AEMath.min(special_bar.getWidth(), percent * special_bar.getWidth() * 2 / 3 / 100 + 2), y, 0);
        }
        else
        {
            grh.g.drawImage(special_adjust, x +
            MARGIN - offset_x +
            AEMath.min(special_bar.getWidth(), percent * special_bar.getWidth() * 2 / 3 / 100), y, 0);
        }
    }
    
    /**
     * Sits in the bottom-right corner, MARGIN away from both edges.
     */
    public static void drawPauseIcon()
    {
        grh.g.drawImage(pause_icon, grh.w - pause_icon.getWidth() - MARGIN, grh.h - pause_icon.getHeight() - MARGIN, 0);
    }
    
    /**
     * Draws an arrow for each border flag set in the player's border mark, and only while the
     * player reports that borders should show. More than one arrow can appear at once.
     */
    public static void drawBorderHint(Fighter player, Fighter opponent)
    {
        if (player.displayBorders())
        {
            // The BORDER_BACK arrow points left at the middle of the left edge. The BORDER_LEFT
            // and BORDER_RIGHT arrows are centred horizontally, one just below the time box and
            // eagle and the other the same distance above the bottom.
            if ((player.getBorderMark() & Fighter.BORDER_BACK) != 0)
            {
                border_arrow.setTransform(Sprite.TRANS_ROT180);
                border_arrow.setPosition(BORDER_LEFT, grh.h / 2 - border_arrow.getHeight() / 2);
                border_arrow.paint(grh.g);
            }
            if ((player.getBorderMark() & Fighter.BORDER_LEFT) != 0)
            {
                border_arrow.setTransform(Sprite.TRANS_ROT270);
                border_arrow.setPosition(grh.w / 2 - border_arrow.getWidth() / 2, TIME_INTERFACE_Y + TIME_INTERFACE_HEIGHT + eagle.getHeight());
                border_arrow.paint(grh.g);
            }
            if ((player.getBorderMark() & Fighter.BORDER_RIGHT) != 0)
            {
                border_arrow.setTransform(Sprite.TRANS_ROT90);
                border_arrow.setPosition(grh.w / 2 - border_arrow.getWidth() / 2, grh.h - 5 - TIME_INTERFACE_HEIGHT - eagle.getHeight());
                border_arrow.paint(grh.g);
            }
        }
    }
    
    /**
     * Fills the area with one row of menu_bg tiles clipped to the rectangle, so the fill covers at
     * most menu_bg's height. It then adds a four-line border stripe at the bottom or the top.
     */
    public static void drawRedBox(int x, int y, int width, int height, boolean lower_line)
    {
        grh.g.setClip(x, y, width, height);
        
        for (int i = x; i < x + width; i += menu_bg.getWidth())
            grh.g.drawImage(menu_bg, i, y, 0);
        
        // Sets the clip back to the full screen so the border lines and later drawing are not cut
        // off.
        grh.g.setClip(0, 0, grh.w, grh.h);
        
        if (lower_line)
        {
            //Bottom Border
            grh.g.setColor(COLOR_BORDER_0);
            // The bottom stripe uses rows height - 3 through height, so its last line lies one row
            // below the clipped area.
            grh.g.drawLine(x, y + height - 3, x + width - 1, y + height - 3);
            grh.g.setColor(BORDER_COLOR_1);
            grh.g.drawLine(x, y + height - 2, x + width - 1, y + height - 2);
            grh.g.setColor(BORDER_COLOR_2);
            grh.g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
            grh.g.setColor(COLOR_BORDER_1);
            grh.g.drawLine(x, y + height, x + width - 1, y + height);
        }
        else
        {
            //Top Border
            grh.g.setColor(COLOR_BORDER_0);
            grh.g.drawLine(x, y, x + width - 1, y);
            grh.g.setColor(BORDER_COLOR_1);
            grh.g.drawLine(x, y + 1, x + width - 1, y + 1);
            grh.g.setColor(BORDER_COLOR_2);
            grh.g.drawLine(x, y + 2, x + width - 1, y + 2);
            grh.g.setColor(COLOR_BORDER_1);
            grh.g.drawLine(x, y + 3, x + width - 1, y + 3);
        }
    }

    /**
     * Draws the same four-colour stripe as a box's bottom border, with its last black line on row
     * y.
     */
    public static void drawLines(int x, int y, int width)
    {
        //Bottom Border
        grh.g.setColor(COLOR_BORDER_0);
        grh.g.drawLine(x, y - 3, x + width - 1, y - 3);
        grh.g.setColor(BORDER_COLOR_1);
        grh.g.drawLine(x, y - 2, x + width - 1, y - 2);
        grh.g.setColor(BORDER_COLOR_2);
        grh.g.drawLine(x, y - 1, x + width - 1, y - 1);
        grh.g.setColor(COLOR_BORDER_1);
        grh.g.drawLine(x, y, x + width - 1, y);
    }
    
    /**
     * The time box is drawn after the main bar so it covers the middle of it, with its corner
     * pieces and eagle. The name images then go at y 30, flush to each side.
     */
    public static void drawFightInterface()
    {
        //Fight box
        drawFightBox(FIGHT_INTERFACE_X, FIGHT_INTERFACE_Y, grh.w - FIGHT_INTERFACE_X * 2, FIGHT_INTERFACE_HEIGHT, COLOR_FIGHT_BOX_FILL_LIGHT, false, false);
        
        //Time Box
        drawFightBox(grh.w / 2 - TIME_INTERFACE_WIDTH / 2, TIME_INTERFACE_Y, TIME_INTERFACE_WIDTH, TIME_INTERFACE_HEIGHT, COLOR_BG, true, true);
        
        //Draw Names
        grh.g.drawImage(names[0], NAME_X, FIGHT_INTERFACE_Y + 24, 0);
        grh.g.drawImage(names[1], grh.w - NAME_X - names[1].getWidth(), FIGHT_INTERFACE_Y + 24, 0);
    }

    /**
     * Returns a y 12 pixels below the name images, so it needs initFightModule to have set names
     * first.
     */
    public static int getLessonTitleY()
    {
        return FIGHT_INTERFACE_Y + 24 + names[0].getHeight() + 12;
    }
    
    /**
     * Fills width by height, then draws four nested one-pixel outlines, each inset by 1, in black,
     * dark brown, light brown and black. The outermost lines go to x + width and y + height, one
     * pixel beyond the fill.
     */
    public static void drawFightBox(int x, int y, int width, int height, int color, boolean draw_corners, boolean draw_eagle)
    {
        grh.g.setColor(color);
        grh.g.fillRect(x, y, width, height);
        grh.g.setColor(COLOR_FIGHT_BOX_BORDER_1);
        grh.g.drawLine(x, y, x + width, y); //h top
        grh.g.drawLine(x + width, y, x + width, y + height); //v right
        grh.g.drawLine(x, y + height, x + width, y + height); //h Bottom
        grh.g.drawLine(x, y, x, y + height);
        grh.g.setColor(COLOR_FIGHT_BOX_BORDER_2);
        grh.g.drawLine(x + 1, y + 1, x + width - 1, y + 1); //h top
        grh.g.drawLine(x + width - 1, y + 1, x + width - 1, y + height - 1); //v right
        grh.g.drawLine(x + 1, y + height - 1, x + width - 1, y + height - 1); //h Bottom
        grh.g.drawLine(x + 1, y + 1, x + 1, y + height - 1);
        grh.g.setColor(COLOR_FIGHT_BOX_BORDER_3);
        grh.g.drawLine(x + 2, y + 2, x + width - 2, y + 2); //h top
        grh.g.drawLine(x + width - 2, y + 2, x + width - 2, y + height - 2); //v right
        grh.g.drawLine(x + 2, y + height - 2, x + width - 2, y + height - 2); //h Bottom
        grh.g.drawLine(x + 2, y + 2, x + 2, y + height - 2);
        grh.g.setColor(COLOR_FIGHT_BOX_BORDER_1);
        grh.g.drawLine(x + 3, y + 3, x + width - 3, y + 3); //h top
        grh.g.drawLine(x + width - 3, y + 3, x + width - 3, y + height - 3); //v right
        grh.g.drawLine(x + 3, y + height - 3, x + width - 3, y + height - 3); //h Bottom
        grh.g.drawLine(x + 3, y + 3, x + 3, y + height - 3);
        
        // One corner image is rotated four ways and placed on each corner, sticking one pixel
        // outside the box. The transform is set before each position so the rotation cannot move
        // the placement.
        if (draw_corners)
        {
            corner_box.setTransform(Sprite.TRANS_ROT270);
            corner_box.setPosition(x - 1, y - 1);
            corner_box.paint(grh.g);
            corner_box.setTransform(Sprite.TRANS_NONE);
            corner_box.setPosition(x + width + 2 - corner_box.getWidth(), y - 1);
            corner_box.paint(grh.g);
            corner_box.setTransform(Sprite.TRANS_ROT90);
            corner_box.setPosition(x + width + 2 - corner_box.getWidth(), y + height + 2 - corner_box.getHeight());
            corner_box.paint(grh.g);
            corner_box.setTransform(Sprite.TRANS_ROT180);
            corner_box.setPosition(x - 1, y + height + 2 - corner_box.getHeight());
            corner_box.paint(grh.g);
        }
        
        // The eagle is centred horizontally with its top 4 pixels above the box's bottom edge, so
        // most of it hangs below the box.
        if (draw_eagle)
            grh.g.drawImage(eagle, x + width  / 2 - eagle.getWidth() / 2, y + height - 4 - EAGLE_OFFSET_Y, 0);
    }
    
    /**
     * Fills with the background colour, then draws the four-line stripe on rows 0 to 3 and on rows
     * height - 3 to height.
     */
    public static void drawBox(int x, int y, int width, int height)
    {
        grh.g.setColor(COLOR_BG);
        grh.g.fillRect(x, y, width, height);
        
        //Top
        grh.g.setColor(COLOR_BORDER_0);
        grh.g.drawLine(x, y, x + width - 1, y);
        grh.g.setColor(BORDER_COLOR_1);
        grh.g.drawLine(x, y + 1, x + width - 1, y + 1);
        grh.g.setColor(BORDER_COLOR_2);
        grh.g.drawLine(x, y + 2, x + width - 1, y + 2);
        grh.g.setColor(COLOR_BORDER_1);
        grh.g.drawLine(x, y + 3, x + width - 1, y + 3);
        
        //Bottom
        grh.g.setColor(COLOR_BORDER_0);
        grh.g.drawLine(x, y + height - 3, x + width - 1, y + height - 3);
        grh.g.setColor(BORDER_COLOR_1);
        grh.g.drawLine(x, y + height - 2, x + width - 1, y + height - 2);
        grh.g.setColor(BORDER_COLOR_2);
        grh.g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
        grh.g.setColor(COLOR_BORDER_1);
        grh.g.drawLine(x, y + height, x + width - 1, y + height);
    }
    
    public static int getMenuBorderHeight()
    {
        // Returns 0 while the menu images are not loaded, so callers can use it before init or
        // after release.
        if (menu_border == null)
            return 0;
        return menu_border.getHeight();
    }
    
    public static int getMenuBGHeight()
    {
        // Height of a band of one menu_bg row between two border strips. Unlike
        // getMenuBorderHeight it does not check for null, so init must have run.
        return menu_border.getHeight() * 2 + menu_bg.getHeight();
    }
    
    //Draws menu background with upper & lower borders, down to bottom line
    private static void drawMenuBG(int bottom_y)
    {
        //From bottom to top line
        for (int i = 0; i < grh.w; i += menu_border.getWidth())
            grh.g.drawImage(menu_border, i, bottom_y - menu_border.getHeight(), 0);
        
        // The band is built upward from bottom_y: the border strip at the bottom, this background
        // row above it, then the top border. Its total height equals getMenuBGHeight().
        for (int i = 0; i < grh.w; i += menu_bg.getWidth())
            grh.g.drawImage(menu_bg, i, bottom_y - menu_border.getHeight() - menu_bg.getHeight(), 0);
        
        for (int i = 0; i < grh.w; i += menu_border.getWidth())
            grh.g.drawImage(menu_border, i, bottom_y - 2 * menu_border.getHeight() - menu_bg.getHeight(), 0);
    }
    
    //Draws menu background
    private static void drawMenuBG(int top, int bottom)
    {
        // The clip keeps the background rows inside top to bottom. The last row may run under the
        // bottom border, which is drawn afterwards and covers it.
        grh.g.setClip(0, top, grh.w, bottom - top);
        
        // Rows start just below the top border and repeat while j is less than the space between
        // the borders. For example, a 100-pixel band with 8-pixel borders and 30-pixel rows gets
        // rows at j 0, 30 and 60.
        for (int j = 0; j < bottom - top - menu_border.getHeight() * 2; j += menu_bg.getHeight())
            for (int i = 0; i < grh.w; i += menu_bg.getWidth())
                grh.g.drawImage(menu_bg, i, top + menu_border.getHeight() + j, 0);
        
        for (int i = 0; i < grh.w; i += menu_border.getWidth())
            grh.g.drawImage(menu_border, i, bottom - menu_border.getHeight(), 0);
        
        for (int i = 0; i < grh.w; i += menu_border.getWidth())
            grh.g.drawImage(menu_border, i, top, 0);
        
        // Sets the clip back to the full screen so later drawing is not cut off.
        grh.g.setClip(0, 0, grh.w, grh.h);
    }
    
    public static void drawMenuBackground()
    {
        // Places a band exactly getMenuBGHeight() tall directly above the footer.
        drawMenuBG(grh.h - HEIGHT_FOOTER - menu_bg.getHeight() - 2 * menu_border.getHeight(), grh.h - HEIGHT_FOOTER);//Hint footer size
    }
    
    public static void drawMenuBackground(int top, int bottom)
    {
        drawMenuBG(top, bottom);
    }
    
    private static void drawFooter()
    {
        // A solid strip HEIGHT_FOOTER tall along the bottom of the screen.
        grh.g.setColor(COLOR_FOOTER);
        grh.g.fillRect(0, grh.h - HEIGHT_FOOTER, grh.w, HEIGHT_FOOTER);
    }
    
    /**
     * Draws the footer strip, then any non-null left, middle and right text in the small font, 7
     * pixels above the bottom.
     */
    public static void drawFooter(String leftString, String middleString, String rightString)
    {
        drawFooter();

            AEFont.setFont(grh.FONT_SMALL);
            if (leftString != null)
                AEFont.drawString(leftString, MARGIN - 1, grh.h - 7, 33);

            if (rightString != null)
                AEFont.drawString(rightString, grh.w - MARGIN + 1, grh.h - 7, 34);

            if (middleString != null)
                if (middleString.equals("drawArrows()"))
                    grh.g.drawImage(imgArrows, grh.w / 2 - imgArrows.getWidth() / 2, grh.h - MARGIN - imgArrows.getHeight(), 0);
                else
                    AEFont.drawString(middleString, grh.w / 2, grh.h - 7, 40);
    }
    
    public static void drawHeader(String leftString, String rightString)
    {
        // Draws the left and right header text in the small font at y 3, inset by MARGIN the same
        // way as the footer.
        AEFont.setFont(grh.FONT_SMALL);
        
        if (leftString != null)
            AEFont.drawString(leftString, MARGIN - 1, 3, 17);
        
        if (rightString != null)
            AEFont.drawString(rightString, grh.w - MARGIN + 1, 3, 18);
    }
    
    /**
     * Ids 0 to 8 each map to their own logo image, and any other id gets the same image as id 7.
     * The image is fetched on every call and this class does not store it.
     */
    public static final Image getCharacterLogo(int id)
    {
        switch(id)
        {
            case 0:
                return ImgAdjust.getCypherImage("/data/2d/240x320/logo_mac.png");

            case 1:
                return ImgAdjust.getCypherImage("/data/2d/240x320/logo_ama.png");

            case 2:
                return ImgAdjust.getCypherImage("/data/2d/240x320/logo_jub.png");

            case 3:
                return ImgAdjust.getCypherImage("/data/2d/240x320/logo_bull.png");

            case 4:
                return ImgAdjust.getCypherImage("/data/2d/240x320/logo_trid.png");

            case 5:
                return ImgAdjust.getCypherImage("/data/2d/240x320/logo_hag.png");

            case 6:
                return ImgAdjust.getCypherImage("/data/2d/240x320/logo_tig.png");

            case 7:
                return ImgAdjust.getCypherImage("/data/2d/240x320/logo_max.png");

            case 8:
                return ImgAdjust.getCypherImage("/data/2d/240x320/logo_com.png");
                
            default:
                return ImgAdjust.getCypherImage("/data/2d/240x320/logo_max.png");
        }
    }

    /**
     * Ids 0 to 8 each map to their own icon, and any other id gets the same icon as id 7. Nothing
     * is stored here.
     */
    public static final Image getCharacterIcon(int id)
    {
        switch(id)
        {
            case 0:
                return ImgAdjust.getCypherImage("/data/2d/240x320/icon_mace.png");

            case 1:
                return ImgAdjust.getCypherImage("/data/2d/240x320/icon_amazon.png");

            case 2:
                return ImgAdjust.getCypherImage("/data/2d/240x320/icon_juba.png");

            case 3:
                return ImgAdjust.getCypherImage("/data/2d/240x320/icon_bovinus.png");

            case 4:
                return ImgAdjust.getCypherImage("/data/2d/240x320/icon_trident.png");

            case 5:
                return ImgAdjust.getCypherImage("/data/2d/240x320/icon_hagen.png");

            case 6:
                return ImgAdjust.getCypherImage("/data/2d/240x320/icon_tiger.png");

            case 7:
                return ImgAdjust.getCypherImage("/data/2d/240x320/icon_maximus.png");

            case 8:
                return ImgAdjust.getCypherImage("/data/2d/240x320/icon_commodus.png");
                
            default:
                return ImgAdjust.getCypherImage("/data/2d/240x320/icon_maximus.png");
        }
    }
    
    /**
     * Used by initFightModule for names. Ids 0 to 8 each map to their own image, and any other id
     * gets the same one as id 7.
     */
    public static final Image getCharacterFightName(int id)
    {
        switch(id)
        {
            case 0:
                return ImgAdjust.getCypherImage("/data/2d/240x320/ingame_mac.png");

            case 1:
                return ImgAdjust.getCypherImage("/data/2d/240x320/ingame_ama.png");

            case 2:
                return ImgAdjust.getCypherImage("/data/2d/240x320/ingame_jub.png");

            case 3:
                return ImgAdjust.getCypherImage("/data/2d/240x320/ingame_bull.png");

            case 4:
                return ImgAdjust.getCypherImage("/data/2d/240x320/ingame_trid.png");

            case 5:
                return ImgAdjust.getCypherImage("/data/2d/240x320/ingame_hag.png");

            case 6:
                return ImgAdjust.getCypherImage("/data/2d/240x320/ingame_tig.png");

            case 7:
                return ImgAdjust.getCypherImage("/data/2d/240x320/ingame_max.png");

            case 8:
                return ImgAdjust.getCypherImage("/data/2d/240x320/ingame_com.png");
                
            default:
                return ImgAdjust.getCypherImage("/data/2d/240x320/ingame_max.png");
        }
    }

    public static int getSelectionWingHeight()
    {
        // Valid only after init or initFightModule has loaded the wing.
        return selectionWing.getHeight();
    }

    /**
     * Draws the wing 3 pixels outside x and 2 pixels above y. When left is true it is drawn
     * unmirrored with its right edge left of x; otherwise it is mirrored and starts right of x.
     */
    public static void drawSelectionWing(boolean left, int x, int y)
    {
        if (left)
        {
            selectionWing.setTransform(Sprite.TRANS_NONE);
            selectionWing.setPosition(x - selectionWing.getWidth() - 3, y + SELECTION_WING_OFFSET);
        }
        else
        {
            selectionWing.setTransform(Sprite.TRANS_MIRROR);
            selectionWing.setPosition(x + 3, y + SELECTION_WING_OFFSET);
        }

        selectionWing.paint(grh.g);
    }
    
    /**
     * Clears every image field, including the menu images from init, so nothing is kept alive. The
     * draw methods then need init or initFightModule again, while getMenuBorderHeight returns 0.
     * The tutorial clock is left as it is.
     */
    public static void release()
    {
        if (names != null)
        {
            // Array entries are cleared before the arrays themselves, so any other holder of the
            // array no longer reaches the images.
            for (int i = 0; i < names.length; i++)
                names[i] = null;
            names = null;
        }
        
        if (damage_up != null)
        {
            for (int i = 0; i < damage_up.length; i++)
                damage_up[i] = null;
            damage_up = null;
        }
        
        border_arrow = null;
        tut_dpad = null;
        tut_arrow_hold = null;
        tut_arrow_press = null;
        tut_button_hold = null;
        tut_button_press = null;
        tut_press = null;
        tut_hold = null;
        tut_num1 = null;
        tut_num2 = null;
        tut_hash = null;
        tut_hash_press = null;
        tut_hash_hold = null;
        tut_star = null;
        tut_star_press = null;
        tut_star_hold = null;
        special_adjust = null;
        special_bar = null;
        special_mark = null;

        mask = null;
        jewel = null;
        eagle = null;
        colloseum = null;
        gradient = null;
        numbers = null;
        noend = null;
        selectionWing = null;
        imgPattern = null;
        imgArrows = null;
        menu_bg = null;
        menu_border = null;
        pause_icon = null;
        corner_box = null;
    }
}
