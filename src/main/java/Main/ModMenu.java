/*
 * Runs the game's front end: the nested text menu with a background duel, character selection with
 * an info panel, the versus screen for arcade and training, and Bluetooth hosting, joining and
 * character exchange. onInitialize builds everything in ten countdown steps, and onUpdate,
 * onRender2D, onRender3D and most of onKeyPress do nothing until the last step sets isInitialized.
 * Key presses and Bluetooth events change the shared state, fade_state, char_fade_state and reinit
 * fields, which onUpdate then turns into ease movement and fighter rebuilds. Many transitions
 * clear isInitialized and pass a module to grh.handle.setModule, often the menu module itself.
 */
package Main;

import TelviNex.AECamera;
import TelviNex.AEEaseInOut;
import TelviNex.AEGroup;
import TelviNex.AELookAtConstraint;
import TelviNex.AEMath;
import TelviNex.AEResourceManager;
import TelviNex.AEScene;
import TelviNex.AEVector3D;

import TelbeNia.AEFont;
import TelbeNia.AEModule;
import TelbeNia.ChoiceWindow;
import TelbeNia.ImgAdjust;
import TelbeNia.MenuItem;
import TelbeNia.ScrollTextBox;
import TelbeNia.SimpleMenu;
import TelbeNia.grh;

import MimeVo.Arena;
import MimeVo.ContentPool;
import MimeVo.Fighter;
import MimeVo.FighterAI;
import MimeVo.GUI;

import com.Syvevo.AEBluetooth.FLBluetooth;

import javax.microedition.lcdui.Image;

/**
 * AEModule subclass that reads the inherited elapsed_time, keystate and ingame_time fields for
 * frame timing, held keys and the start-up key lock; it keeps its images, scene, fighters and
 * eases as fields, and onRelease drops them again.
 */
public class ModMenu extends AEModule {

    /**
     * Values of state: exactly one is active, and it picks the branch taken in onKeyPress,
     * onUpdate, onRender2D and onRender3D. STATE_NO_CONNECTION draws like the menu with the text
     * box on top, and STATE_CHAR_INFO draws like character select with the info box over it.
     */
    private static final int STATE_MENU = 0;
    private static final int STATE_CHAR_SELECT = 1;
    private static final int STATE_CHAR_INFO = 2;
    private static final int STATE_NO_CONNECTION = 3;
    private static final int STATE_VERSUS = 4;
    /**
     * Ids handed to menu.addMenu and compared with menu.getCurrentMenu(). One id can hang at
     * several item paths: MENU_RESUME under arcade and survival, MENU_DIFFICULTY under start new
     * game and training, MENU_CLIENT under join and every reconnect item, MENU_CONTROLS under
     * controls and instructions, so any code testing an id treats all those screens alike.
     */
    private static final int MENU_MAIN = 0;
    private static final int MENU_OPTIONS = 1;
    private static final int MENU_HELP = 2;
    private static final int MENU_MORE_GAMES = 3;
    private static final int MENU_ABOUT = 4;
    private static final int MENU_PLAY = 5;
    private static final int MENU_DIFFICULTY = 6;
    private static final int MENU_BLUETOOTH = 7;
    private static final int MENU_SERVER = 8;
    private static final int MENU_CLIENT = 9;
    private static final int MENU_SERVER_SELECT = 10;
    private static final int MENU_RESUME = 11;
    private static final int MENU_CONTROLS = 12;
    private static final int MENU_LANGUAGE = 13;
    /**
     * Positions inside each menu's item array; the same numbers are the steps of the item paths
     * given to addMenu, so changing one moves both the item and the submenu attached below it.
     */
    private static final int ITEM_PLAY = 0;
    private static final int ITEM_OPTIONS = 1;
    private static final int ITEM_HELP = 2;
    private static final int ITEM_ABOUT = 3;
    private static final int ITEM_QUIT = 4;
    private static final int ITEM_GET_MORE_GAMES = -1;
    private static final int ITEM_SOUND = 0;
    private static final int ITEM_VIBRATION = 1;
    private static final int ITEM_TIME_LIMIT = 2;
    private static final int ITEM_LANGUAGE = 3;
    /**
     * Play menu positions; the ITEM_BLUETOOTH slot exists only when FLBluetooth reports device
     * support, because step 10 then sizes the play array one larger.
     */
    private static int ITEM_ARCADE = 0;
    private static int ITEM_SURVIVAL = 1;
    private static int ITEM_TRAINING = 2;
    private static int ITEM_BLUETOOTH = 3;
    private static final int ITEM_EASY = 0;
    private static final int ITEM_NORMAL = 1;
    private static final int ITEM_HARD = 2;
    /**
     * Bluetooth menu positions: host and join are fixed, and the reconnect items follow from
     * position 2 in the order step 10 finds servers with a name.
     */
    private static final int ITEM_HOST_GAME = 0;
    private static final int ITEM_JOIN_GAME = 1;
    private static final int ITEM_RECONNECT_1 = 2;
    private static final int ITEM_RECONNECT_2 = 3;
    private static final int ITEM_RECONNECT_3 = 4;
    /**
     * Resume and help menu positions; step 10 fills those arrays by exactly these indices.
     */
    private static final int ITEM_RESUME = 0;
    private static final int ITEM_START_NEW_GAME = 1;
    private static final int ITEM_INSTRUCTIONS = 0;
    private static final int ITEM_CONTROLS = 1;
    private static final int ITEM_TUTORIAL = 2;
    private SimpleMenu menu;
    private ScrollTextBox textBox; // used for help and About text
    private ChoiceWindow choiceWindow; // used for msg
    private boolean showMsg, showNewUnlocked;
    /**
     * currentMenu and currentItem are copied from the menu on each handled key in STATE_MENU so
     * that step 10 can restore the position after the menu is built again; lastMenu, lastItem and
     * secondToLastItem record what was selected so the back key can return to the item that opened
     * a submenu; rootItemCount sizes the menu background.
     */
    private int state, lastMenu, lastItem, secondToLastItem, currentMenu, currentItem, rootItemCount;
    /**
     * Milliseconds into a 700 ms cycle, advanced in onUpdate while no popup is shown; onRender2D
     * turns it into the bob of the selection wings and of the next-opponent arrow.
     */
    private int selection_mark_time;
    /**
     * ease_menu holds the y of the red heading box between EASE_IN_VALUE and EASE_OUT_VALUE;
     * ease_character slides the 3D fighter between CHAR_EASE_IN and CHAR_EASE_OUT;
     * ease_next_fighter_selection moves the versus arrow across one portrait slot; ease_versus
     * drops the versus image.
     */
    private AEEaseInOut ease_menu, ease_character, ease_next_fighter_selection, ease_versus;
    private String subMenuText;
    private int EASE_OUT_VALUE; // depends on header image heights
    private int EASE_IN_VALUE; // depends on header image heights
    /**
     * One of the FADE_ values, read each frame in onUpdate: FADE_IN raises ease_menu, FADE_OUT
     * lowers it, FADE_OUT_AND_IN lowers it to EASE_IN_VALUE, picks the heading for the new screen
     * and then turns into FADE_IN, and FADE_NONE leaves the box where it is.
     */
    private int fade_state;
    private static final int FADE_NONE = 0;
    private static final int FADE_IN = 1;
    private static final int FADE_OUT = 2;
    private static final int FADE_OUT_AND_IN = 3;
    /**
     * Range of ease_character; onUpdate adds its value to the z of camera and target in character
     * select and to the x of the right-hand fighter in versus, and treats reaching CHAR_EASE_OUT
     * as fully faded out, the point where a fighter may be released and rebuilt.
     */
    private static final int CHAR_EASE_IN = 0;
    private static final int CHAR_EASE_OUT = 400;
    /**
     * FADE_IN or FADE_OUT for ease_character: FADE_OUT moves it up toward CHAR_EASE_OUT and
     * FADE_IN back toward CHAR_EASE_IN, both at four units per elapsed millisecond.
     */
    private int char_fade_state;
    private static final int INFO_SWITCH_TIME = 3500; // 3.5 seconds
    /**
     * Milliseconds since the heading last switched in character select; at INFO_SWITCH_TIME it is
     * cleared and showCharacterName flips between the fighter name and the mode's record line.
     */
    private int info_switch_time;
    /**
     * showCharacterSelect makes the next heading change show the select prompt once;
     * showCharacterName decides between name and record line when the heading is chosen again.
     */
    private boolean showCharacterName, showCharacterSelect;
    /**
     * The width comes from the first character icon in step 5, so every portrait is laid out as if
     * it had that width; the spacing is PORTRAIT_SPACING.
     */
    private int portrait_width, portrait_spacing;
    /**
     * char_index is the highlighted portrait; last_char_index keeps the value from before the last
     * key so the fighter on screen can stay in its old pose until it has faded out and been
     * rebuilt.
     */
    private int char_index, last_char_index;
    /**
     * Digits typed on the About screen, compared with three fixed sequences in onKeyPress; set
     * empty in step 10 and dropped in onRelease.
     */
    private String cheatCode;
    /**
     * Pixel offsets and sizes for the header, attribute bars, portraits and versus strip; the
     * header ones also enter EASE_IN_VALUE and EASE_OUT_VALUE in step 4.
     */
    private static final int LOGO_MEANDER_SPACING = 10;
    private static final int BORDER_HEIGHT = 4;
    private static final int ATTR_OFFSET_X = 1;
    private static final int ATTR_OFFSET_Y = 2;
    private static final int ATTR_BAR_OFFSET_Y = 3;
    private static final int NEXT_FIGHT_PORTRAIT_SPACING = 12;
    private static final int EAGLE_OFFSET = 0;
    private static final int SUBMENU_TEXT_OFFSET = -1;
    private static final int SUBMENU_CHAR_NAME_OFFSET = 2;
    private static final int EASE_OFFSET = 9;
    private static final int SUB_MENU_TXT_BOX_ADD = 0;
    private static final int JEWEl_OFFSET = 1;
    private static final int MENU_TEXT_OFFSET = 3;
    private static final int STATS_OFFSET = 12;
    private static final int DISABLE_DIFFICULTY_LINE_OFFSET = 2;
    private static final int PORTRAIT_SPACING = 10;
    /**
     * Fill colour of the header band and the two colours of the attribute bar lines.
     */
    private static final int BG_DARK = 0x0E0E0E;
    private static final int COLOR_ATTR_0 = 0xD33905;
    private static final int COLOR_ATTR_1 = 0xFF7200;
    /**
     * Images loaded in step 5 and read only by the drawing methods; char_icons and char_names are
     * indexed by character id.
     */
    private Image[] char_icons;
    private Image[] char_names;
    private Image border;
    private Image border_selected;
    private Image disable;
    private Image menu_meander;
    private Image gladiator_logo;
    private Image menu_eagle;
    private Image attributeBar;
    private Image attributeJewel;
    private Image versus;
    private Image cross;
    private Image arrow_vs;
    private Image awards[];
    /**
     * Scene built in step 9 holding the camera and a target group; the look-at constraint keeps
     * the camera pointed at target, so onUpdate steers the view by moving the two translations.
     */
    private AEScene scene;
    private AECamera cam;
    private Fighter fighter, next_fighter; // character and opponent
    private AEGroup target;
    private AELookAtConstraint lookat;
    private Arena arena;
    private Fighter player, opponent; // used to show character menu animation
    /**
     * Two AI controllers built in step 6, one steering player against opponent and one the
     * reverse, so the background duel runs with no input.
     */
    private FighterAI fighterAI[];
    /**
     * Set once this player has sent a character over Bluetooth; after that every key other than
     * 262144 is ignored in character select, and the arriving opponent choice starts the fight at
     * once.
     */
    private boolean characterPicked;
    /**
     * Set by a character change key and cleared once the old fighter has faded out and been
     * released; while it is set, onUpdate keeps the outgoing pose and does not raise ease_menu.
     */
    private boolean reinitModule;
    /**
     * Animated bar lengths for the four attributes; onUpdate walks each toward
     * char_attributes[char_index][i] * 25, and onRender2D draws it as a share of 100.
     */
    private int[] attribs = {0, 0, 0, 0};
    private boolean isInitialized;
    /**
     * Frames left before a released fighter is built again; 0 means nothing pending. onUpdate
     * counts it down only in character select or in training versus.
     */
    private int reinitCharacter;
    /**
     * Opponent shown before the last training change, used for pose and name until the new one has
     * faded in.
     */
    private int last_opponent;
    private int[] reconnectServer = new int[3]; // server index of each reconnect item
    /**
     * True when loadLastGame found no save for the chosen mode; selecting arcade then skips the
     * resume menu.
     */
    private boolean noResume;
    private boolean btSearchForServers; // skips 3D rendering while searching
    /**
     * One row per character id, nine rows: the four values handed to fighter.setTransform while
     * that character stands in character select.
     */
    private int char_select_translation[][] = {
        {-20, -60, 0, 0},
        {0, 0, 0, 0},
        {-40, -20, -10, -100},
        {-100, -40, 0, 0},
        {-60, -30, -10, 0},
        {-60, -40, -20, -150},
        {-20, -20, -10, 0},
        {-20, 0, -20, 0},
        {0, 0, 0, 0}};
    /**
     * Per-character adjustments for the left fighter in versus, indexed by grh.char_id; column 0
     * is added to -140 and column 3 to -512 before setTransform.
     */
    private int versus_left_translation[][] = {
        {20, -30, -80, 60},
        {40, 20, 60, -80},
        {-20, 0, -60, -40},
        {-10, -20, -30, 50},
        {-20, 0, -50, 0},
        {-20, -10, -50, 0},
        {20, 0, -80, -100},
        {0, 20, -20, 100},
        {0, 0, 0, 0}};
    /**
     * Per-character adjustments for the right fighter, indexed by opponent id; column 0 is added
     * to 160 plus the ease_character value and column 3 to 2560. Its length also bounds the
     * opponent id accepted over Bluetooth.
     */
    private int versus_right_translation[][] = {
        {0, -35, -30, 0},
        {-20, 20, 60, 80},
        {-10, 0, -50, 200},
        {0, -20, -40, -40},
        {0, 0, -60, 100},
        {0, -10, -60, 150},
        {0, 0, -20, 70},
        {0, 20, 30, 0},
        {-20, 30, 60, 0}};

/********************************************************************************************/
/* Applet Initialization.
/********************************************************************************************/
    private int init = 10;

    /**
     * Runs one build step per call, chosen by init, then decrements init and returns what is left,
     * so ten calls return 9, 8 and so on down to 0. Steps run as 10, 9, 8, 7, 6, 5, 4, 3, 2 and a
     * no-op 1; step 4 reads images that step 5 loads and step 6 needs the fighters from step 7, so
     * the order must be kept. Several steps read state and only build what that state needs.
     */
    public int onInitialize() {
        switch (init) {
            case 5:
                // Both image arrays are sized by the fighter name list, so any character id used
                // for drawing must be below that length.
                char_icons = new Image[grh.fighter_names.length];
                for (int i = 0; i < char_icons.length; i++) {
                    char_icons[i] = GUI.getCharacterIcon(i);
                }
                char_names = new Image[grh.fighter_names.length];
                for (int i = 0; i < char_names.length; i++) {
                    char_names[i] = GUI.getCharacterLogo(i);
                }
                // Header, portrait frame and versus images, loaded on each pass through this step
                // and dropped in onRelease.
                disable = ImgAdjust.getCypherImage("/data/2d/240x320/disable_grey.png");
                border = ImgAdjust.getCypherImage("/data/2d/240x320/border_vs.png");
                border_selected = ImgAdjust.getCypherImage("/data/2d/240x320/border_selected.png");
                // Needs at least one character icon; every later portrait position derives from
                // this single width.
                portrait_width = char_icons[0].getWidth();
                portrait_spacing = PORTRAIT_SPACING;
                menu_meander = ImgAdjust.getCypherImage("/data/2d/240x320/menu_meander.png");
                gladiator_logo = ImgAdjust.getCypherImage("/data/2d/240x320/gladiator_logo.png");
                menu_eagle = ImgAdjust.getCypherImage("/data/2d/240x320/menu_eagle.png");
                attributeBar = ImgAdjust.getCypherImage("/data/2d/240x320/attr_bar.png");
                attributeJewel = ImgAdjust.getCypherImage("/data/2d/240x320/attr_jewel.png");
                versus = ImgAdjust.getCypherImage("/data/2d/240x320/menu_vs.png");
                arrow_vs = ImgAdjust.getCypherImage("/data/2d/240x320/arrow_vs.png");
                cross = ImgAdjust.getCypherImage("/data/2d/240x320/cross.png");
                // Three award images, picked by the arcade record value minus one or by the
                // survival record thresholds.
                awards = new Image[3];
                awards[0] = ImgAdjust.getCypherImage("/data/2d/240x320/vict_bronze.png");
                awards[1] = ImgAdjust.getCypherImage("/data/2d/240x320/vict_silver.png");
                awards[2] = ImgAdjust.getCypherImage("/data/2d/240x320/vict_gold.png");
                break;
            case 10:
                // Each build starts with an empty cheat entry, the Bluetooth search flag cleared
                // so 3D rendering runs, and resume allowed until a load fails.
                cheatCode = "";
                btSearchForServers = false;
                noResume = false;
                AEFont.setFont(grh.FONT_SMALL);
                // The text box is created once and kept across builds, since onRelease does not
                // clear it; text set just before a rebuild, such as the lost-connection message,
                // therefore survives, and on the no-connection screen it is faded in again.
                if (textBox == null) {
                    textBox = new ScrollTextBox("Credits coming soon");
                }
                if (state == STATE_NO_CONNECTION) {
                    textBox.fadeIn();
                }
                // Create a new menu
                menu = new SimpleMenu();
                // Create MAIN_MENU
                rootItemCount = 5;
                MenuItem rootMenu[] = new MenuItem[rootItemCount];
                // Items are stored by ITEM_ index, so the list reads play, options, help, about,
                // quit even though about is created before help.
                rootMenu[ITEM_PLAY] = new MenuItem(grh.gameText.getText(0), null);
                rootMenu[ITEM_OPTIONS] = new MenuItem(grh.gameText.getText(1), null);
                rootMenu[ITEM_ABOUT] = new MenuItem(grh.gameText.getText(3), null);
                rootMenu[ITEM_HELP] = new MenuItem(grh.gameText.getText(2), null);
                rootMenu[ITEM_QUIT] = new MenuItem(grh.gameText.getText(4), null);

                // PLAY_MENU
                int menu_length = 3;
                MenuItem playMenu[];
                // Without Bluetooth support the play menu has three items and no Bluetooth
                // submenus are added further down.
                if (FLBluetooth.hasDeviceBluetoothSupport()) {
                    playMenu = new MenuItem[menu_length + 1];
                    playMenu[ITEM_BLUETOOTH] = new MenuItem(grh.gameText.getText(10), null);
                } else {
                    playMenu = new MenuItem[menu_length];
                }
                playMenu[ITEM_ARCADE] = new MenuItem(grh.gameText.getText(8), null);
                playMenu[ITEM_SURVIVAL] = new MenuItem(grh.gameText.getText(9), null);
                playMenu[ITEM_TRAINING] = new MenuItem(grh.gameText.getText(11), null);
                // DIFFICULTY MENU
                MenuItem difficultyMenu[];
                // Hard is listed only when unlocked_difficulty is above 1; normal is always
                // listed, but with unlocked_difficulty 0 it is struck out in onRender2D and
                // stepped over in onKeyPress.
                if (grh.unlocked_difficulty > 1) {
                    difficultyMenu = new MenuItem[3];
                    difficultyMenu[ITEM_HARD] = new MenuItem(grh.gameText.getText(15), null);
                } else {
                    difficultyMenu = new MenuItem[2];
                }
                difficultyMenu[ITEM_EASY] = new MenuItem(grh.gameText.getText(13), null);
                difficultyMenu[ITEM_NORMAL] = new MenuItem(grh.gameText.getText(14), null);
                // RESUME MENU
                MenuItem resumeMenu[] = new MenuItem[2];
                resumeMenu[ITEM_RESUME] = new MenuItem(grh.gameText.getText(20), null);
                resumeMenu[ITEM_START_NEW_GAME] = new MenuItem(grh.gameText.getText(21), null);
                // MORE GAMES MENU
                MenuItem moreGamesMenu[] = new MenuItem[1];
                moreGamesMenu[0] = new MenuItem(null, null);
                // ABOUT MENU
                MenuItem aboutMenu[] = new MenuItem[1];
                aboutMenu[0] = new MenuItem(null, null);
                // HELP MENU
                MenuItem helpMenu[] = new MenuItem[3];
                helpMenu[ITEM_INSTRUCTIONS] = new MenuItem(grh.gameText.getText(24), null);
                helpMenu[ITEM_CONTROLS] = new MenuItem(grh.gameText.getText(22), null);
                helpMenu[ITEM_TUTORIAL] = new MenuItem(grh.gameText.getText(23), null);
                // Controls
                MenuItem controlsMenu[] = new MenuItem[1];
                controlsMenu[0] = new MenuItem(null, null);
                // Instructions
                MenuItem instructionsMenu[] = new MenuItem[1];
                instructionsMenu[0] = new MenuItem(null, null);
                // OPTIONS MENU
                MenuItem optionsMenu[] = new MenuItem[4];
                // Sound has five levels with index 0 being the off text, vibration index 0 means
                // on, and time limit has three entries; the toggles are preset below from the
                // saved settings.
                optionsMenu[ITEM_LANGUAGE] = new MenuItem(grh.gameText.getText(25), null);
                optionsMenu[ITEM_SOUND] = new MenuItem(grh.gameText.getText(26),
                        new String[]{grh.gameText.getText(27), "25%", "50%", "75%", "100%"});
                optionsMenu[ITEM_VIBRATION] = new MenuItem(grh.gameText.getText(29),
                        new String[]{grh.gameText.getText(28), grh.gameText.getText(27)});
                optionsMenu[ITEM_TIME_LIMIT] = new MenuItem(grh.gameText.getText(30) + ":",
                        new String[]{grh.gameText.getText(31), "60s", "90s"});
                // grh.time_limit must lie in 0 to 2 and grh.volume in 0 to 4 to match the toggle
                // arrays just built.
                optionsMenu[ITEM_TIME_LIMIT].setToggleIndex(grh.time_limit);
                optionsMenu[ITEM_SOUND].setToggleIndex(grh.volume);
                if (grh.vibration) {
                    optionsMenu[ITEM_VIBRATION].setToggleIndex(0);
                } else {
                    optionsMenu[ITEM_VIBRATION].setToggleIndex(1);
                }
                // Language menu
                MenuItem langMenu[] = new MenuItem[5];
                // The position of each language is the value stored in grh.lang and passed to
                // setLanguage.
                langMenu[0] = new MenuItem("English", null);
                langMenu[1] = new MenuItem("Deutsch", null);
                langMenu[2] = new MenuItem("Français", null);
                langMenu[3] = new MenuItem("Italiano", null);
                langMenu[4] = new MenuItem("Español", null);
                // BLUETOOTH MENU
                int count = 2;
                // The list has two fixed entries (host, join) plus one per remembered server with
                // a non-empty name. Only three reconnect item ids exist, and a reconnect item's
                // index minus 2 indexes reconnectServer for the server index given to createClient.
                boolean reconnectPossible = false;
                // Check if a previously used server is avaliable
                if (FLBluetooth.clientGetLastServerCount() != 0) {
                    for (int i = 0; i < FLBluetooth.clientGetLastServerCount(); i++) {
                        if (FLBluetooth.clientGetLastServerName(i).length() > 0) {// check if there is a valid name
                            count++;
                            reconnectPossible = true;
                        }
                    }
                }
                // Example: three remembered servers where the second has an empty name give count
                // 4 and a four-item menu: host, join and two reconnect items.
                MenuItem bluetoothMenu[] = new MenuItem[count];
                bluetoothMenu[ITEM_HOST_GAME] = new MenuItem(grh.gameText.getText(51), null);
                bluetoothMenu[ITEM_JOIN_GAME] = new MenuItem(grh.gameText.getText(52), null);
                if (reconnectPossible) {
                    // count is reused as the write position after host and join; when the loop
                    // ends it again equals the item count, which the submenu loop below relies on.
                    // In the example reconnectServer becomes 0 and 2.
                    count = 2;
                    for (int i = 0; i < FLBluetooth.clientGetLastServerCount(); i++) { // check if there is a valid name
                        if (FLBluetooth.clientGetLastServerName(i).length() > 0) {
                            // Entries follow each other from slot 2 on, skipping servers with no
                            // name; reconnectServer keeps the server index each one gives to
                            // createClient.
                            reconnectServer[count - 2] = i;
                            bluetoothMenu[count++] = new MenuItem(grh.gameText.getText(53) + ": " + FLBluetooth.clientGetLastServerName(i), null);
                        }
                    }
                }
                // empty menus for the server and client wait screens
                MenuItem serverMenu[] = new MenuItem[1];
                serverMenu[0] = new MenuItem(null, null);
                MenuItem clientMenu[] = new MenuItem[1];
                clientMenu[0] = new MenuItem(null, null);
                FLBluetooth.DEBUG = true;
                // Sub-menus are attached via item paths relative to the root menu.
                menu.addMenu(MENU_MAIN, null, rootMenu);
                menu.addMenu(MENU_PLAY, new int[]{ITEM_PLAY}, playMenu);
                // Resume hangs below both arcade and survival; training and Bluetooth have no
                // resume step.
                menu.addMenu(MENU_RESUME, new int[]{ITEM_PLAY, ITEM_ARCADE}, resumeMenu);
                menu.addMenu(MENU_RESUME, new int[]{ITEM_PLAY, ITEM_SURVIVAL}, resumeMenu);
                // Difficulty is reached from arcade only through start new game and from training
                // directly; survival has none and fixes easy when a character is picked.
                menu.addMenu(MENU_DIFFICULTY, new int[]{ITEM_PLAY, ITEM_ARCADE, ITEM_START_NEW_GAME}, difficultyMenu);
                menu.addMenu(MENU_DIFFICULTY, new int[]{ITEM_PLAY, ITEM_TRAINING}, difficultyMenu);
                menu.addMenu(MENU_OPTIONS, new int[]{ITEM_OPTIONS}, optionsMenu);
                menu.addMenu(MENU_LANGUAGE, new int[]{ITEM_OPTIONS, ITEM_LANGUAGE}, langMenu);
                // Host and join each open a one-item wait screen, and so does each reconnect item
                // below.
                if (FLBluetooth.hasDeviceBluetoothSupport()) {
                    menu.addMenu(MENU_BLUETOOTH, new int[]{ITEM_PLAY, ITEM_BLUETOOTH}, bluetoothMenu);
                    menu.addMenu(MENU_SERVER, new int[]{ITEM_PLAY, ITEM_BLUETOOTH, ITEM_HOST_GAME}, serverMenu);
                    menu.addMenu(MENU_CLIENT, new int[]{ITEM_PLAY, ITEM_BLUETOOTH, ITEM_JOIN_GAME}, clientMenu);
                    if (reconnectPossible) {
                        // One client screen per reconnect item, at positions ITEM_RECONNECT_1
                        // onward; count still holds the item total from the loop above.
                        for (int i = 0; i < count - 2; i++) { // -2 because the first two menu items are not related to clients
                            menu.addMenu(MENU_CLIENT, new int[]{ITEM_PLAY, ITEM_BLUETOOTH, ITEM_RECONNECT_1 + i}, clientMenu);
                        }
                    }
                }
                menu.addMenu(MENU_ABOUT, new int[]{ITEM_ABOUT}, aboutMenu);
                menu.addMenu(MENU_HELP, new int[]{ITEM_HELP}, helpMenu);
                // Controls and instructions share MENU_CONTROLS, so both get the scroll box and
                // skip the normal footer in onRender2D.
                menu.addMenu(MENU_CONTROLS, new int[]{ITEM_HELP, ITEM_CONTROLS}, controlsMenu);
                menu.addMenu(MENU_CONTROLS, new int[]{ITEM_HELP, ITEM_INSTRUCTIONS}, instructionsMenu);
                // Restores the screen and item saved in onKeyPress; on the first build both fields
                // are still 0, the main menu with play highlighted.
                menu.setCurrentMenu(currentMenu, currentItem);
                break;

            default:
                break;

            case 9:
                // Set up camera viewports and transforms.
                cam = AECamera.create(grh.w, grh.h, 720, 100, 32000);
                cam.translate(500, 100, 250);
                cam.rotate(0, 0, 0);
                grh.renderer.setCamera(cam);
                target = new AEGroup();
                target.translate(-350, 100, 0);
                // Setup active scene with camera, target object and look-at constraint.
                scene = new AEScene();
                scene.addChild(cam);
                scene.addChild(target);
                // Added to the scene so each scene.update turns the camera toward target.
                lookat = new AELookAtConstraint(target, cam);
                scene.addConstraint(lookat);
                // The arena is only needed in the menu and no-connection states, which show the
                // background duel.
                if (state == STATE_MENU || state == STATE_NO_CONNECTION) {

                    // Create arena.
                    arena = new Arena(ContentPool.ARENA_PROVINCIAL_0, true);
                }
                break;

            case 8:
                // Create fighters.
                fighter = createFighter(fighter, char_index, true);
                fighter.setHitPoints(1);
                fighter.idle();
                fighter.initMenuMode();
                // Create next opponent fighters.
                next_fighter = createFighter(next_fighter, grh.opponent_id, false);
                next_fighter.setHitPoints(1);
                next_fighter.idle();
                next_fighter.initMenuMode();
                // Set fighter opponents.
                fighter.setOpponent(next_fighter);
                next_fighter.setOpponent(fighter);
                break;

            case 7:
                if (state == STATE_MENU || state == STATE_NO_CONNECTION) {
                    // Create fighters.
                    player = createFighter(player, 7, false);
                    opponent = createFighter(opponent, 0, false);
                    // Set fighter opponents.
                    player.setOpponent(opponent);
                    opponent.setOpponent(player);

                    // set position
                    player.setPosition(0);
                    opponent.setPosition(1);

                    player.initMenuMode();
                    opponent.initMenuMode();

                    // Starting camera for the duel; from then on updateCamera moves it every frame
                    // in the menu states.
                    cam.setTranslation(0, 150, 2400);
                    cam.setRotation(0, 0, 0);
                }
                break;

            // Load AI-control resources.
            case 6:
                if (state == STATE_MENU || state == STATE_NO_CONNECTION) {

                    // Each AI steers the first fighter given against the second; specials stay off
                    // for both.
                    fighterAI = new FighterAI[2];
                    fighterAI[0] = new FighterAI(1, 0);
                    fighterAI[0].setFighters(player, opponent);
                    fighterAI[0].disableSpecials(); // always disable special
                    fighterAI[1] = new FighterAI(1, 0);
                    fighterAI[1].setFighters(opponent, player);
                    fighterAI[1].disableSpecials();

                }
                break;

            case 4:
                // Height of the header above the menu: border, two meander rows, logo and its
                // spacing, plus MENU_TEXT_OFFSET. Example with meander height 8 and logo height
                // 40: 4 + 16 + 40 + 20 + 3 = 83.
                EASE_OUT_VALUE = BORDER_HEIGHT + 2 * menu_meander.getHeight() + gladiator_logo.getHeight() + 2 * LOGO_MEANDER_SPACING + MENU_TEXT_OFFSET;
                // The same stack minus one heading line, so ease_menu travels exactly that line.
                // Continuing with row height 12 and name images 14 high: 4 + 16 + 40 + 20 - 1 - 14
                // = 65, giving a red box of 83 - 65 = 18 pixels.
                EASE_IN_VALUE = BORDER_HEIGHT + 2 * menu_meander.getHeight() + gladiator_logo.getHeight() + 2 * LOGO_MEANDER_SPACING + SUBMENU_TEXT_OFFSET
                        - AEMath.max(AEFont.getRowHeight(), char_names[0].getHeight());
                ease_menu = new AEEaseInOut(EASE_IN_VALUE, EASE_OUT_VALUE);
                // A huge step saturates the ease at once: versus starts with the heading fully
                // out, every other state with it tucked in, ready to slide out under FADE_IN.
                if (state == STATE_VERSUS) {
                    ease_menu.increase(10000000);
                } else {
                    ease_menu.decrease(10000000);
                }
                // ease_character starts fully out at CHAR_EASE_OUT, and FADE_IN makes onUpdate
                // pull it to 0, sliding the fighter in.
                ease_character = new AEEaseInOut(CHAR_EASE_IN, CHAR_EASE_OUT);
                char_fade_state = FADE_IN;
                ease_character.increase(100000);
                // The arrow travels one slot, an icon width plus NEXT_FIGHT_PORTRAIT_SPACING; it
                // starts at 0 and the versus image waits until it is full.
                ease_next_fighter_selection = new AEEaseInOut(0, char_icons[0].getWidth() + NEXT_FIGHT_PORTRAIT_SPACING);
                ease_next_fighter_selection.decrease(100000);
                // ease_versus is the bottom edge of the versus image; its maximum, grh.h / 2 plus
                // half the image height, centres the image vertically.
                ease_versus = new AEEaseInOut(0, grh.h / 2 + versus.getHeight() / 2);
                ease_versus.decrease(10000);
                // The heading survives a rebuild after a language change or on the no-connection
                // screen, whose text was set before the build; otherwise it is cleared.
                if (currentMenu != MENU_LANGUAGE && state != STATE_NO_CONNECTION) {
                    subMenuText = "";
                }
                break;

            case 3:
                // init GUI
                GUI.init();
                // In character select the first build after entering shows the select prompt;
                // later builds show the highlighted fighter's name with a fresh switch timer.
                if (state == STATE_CHAR_SELECT) {
                    fade_state = FADE_IN;
                    if (showCharacterSelect) {
                        subMenuText = grh.gameText.getText(16);
                        showCharacterSelect = false;
                    } else {
                        showCharacterName = true;
                        info_switch_time = 0;
                        subMenuText = grh.fighter_names[char_index];
                    }
                }
                // A build cancels any character swap left half done.
                reinitModule = false;
                reinitCharacter = 0;
                break;

            case 2:
                // May open the unlock popup in any state, but its keys are only handled in
                // STATE_MENU.
                displayUnlockablesIfNecessary();
                // Play the music matching the current state.
                if (state != STATE_CHAR_SELECT && state != STATE_VERSUS) {
                    if (grh.volume != 0 && !(grh.sound.isMusicPlaying() && grh.sound.getLastMusic() == 17)) {
                        grh.sound.stop();
                        grh.sound.playMusic(17);
                    }
                } else if (grh.volume != 0 && !(grh.sound.isMusicPlaying() && grh.sound.getLastMusic() == 18)) {
                    grh.sound.stop();
                    grh.sound.playMusic(18);
                }
                break;

        }
        // The counter drops after the step ran, and a garbage collection runs between steps.
        init--;
        System.gc();
        // If all initialized, set flag.
        isInitialized = (init == 0);
        return init;
    } // onInitialize() //
/********************************************************************************************/
/* Reset the module.
/********************************************************************************************/

    public void reset() {
        // Returns to the main menu with play highlighted and menu music, dropping any pending
        // fade; the build counter is left as it is.
        initMenuState();
        fade_state = FADE_NONE;
        currentMenu = MENU_MAIN;
        currentItem = 0;
    }
/********************************************************************************************/
/* Show Bluetooth terminate info.
/********************************************************************************************/

    public void showBluetoothTerminate() {
        // Meant for a Bluetooth game that ended: sets the no-connection screen, its text and the
        // Bluetooth heading, which step 4 keeps and step 10 fades in on the next build.
        state = STATE_NO_CONNECTION;
        initTextBox(textBox, grh.gameText.getText(10), grh.gameText.getText(54));
        // set last menu text
        subMenuText = grh.gameText.getText(59);
    } // showBluetoothTerminate() //

    /********************************************************************************************/
/* Jump to character select.
/********************************************************************************************/
    public void jumpToCharSelect() {
        // Enters character select with the prompt heading; only training keeps the previous
        // opponent, every other mode clears it to -1. Unlike initCharacterSelect it neither
        // changes music nor hands over a module.
        if (grh.game_mode != grh.MODE_TRAINING) {
            grh.opponent_id = -1;
        }
        state = STATE_CHAR_SELECT;
        characterPicked = false;
        fade_state = FADE_OUT_AND_IN;
        showCharacterSelect = true;
        info_switch_time = 0;
        char_fade_state = FADE_IN;
    } // jumpToCharSelect() //
/********************************************************************************************/
/* Display unlockables if necessary.
/********************************************************************************************/

    private void displayUnlockablesIfNecessary() {
        // compare unlockables
        if (grh.last_unlocked_character != grh.unlocked_character
                || grh.last_unlocked_difficulty != grh.unlocked_difficulty
                || grh.unlock_hint) {
            // Shows a popup when the unlock counters differ from the last shown values or a hint
            // is pending. A hint takes precedence over the character list: that part is skipped
            // and last_unlocked_character left as it was, so those characters are listed on a
            // later call.
            showMsg = true;
            String unlocked = "";
            if (grh.unlock_hint) {
                unlocked += grh.gameText.getText(188);
                grh.unlock_hint = false;
            } else {
                // Character check
                if (grh.last_unlocked_character != grh.unlocked_character) {
                    // Different heading text for one new character than for several.
                    if (grh.unlocked_character - grh.last_unlocked_character == 1) {
                        unlocked += grh.gameText.getText(34) + ":\n\n";
                    } else {
                        unlocked += grh.gameText.getText(35) + ":\n\n";
                    }
                    // Lists each character past the last shown one; e.g. last 3 and unlocked 5
                    // list ids 4 and 5.
                    for (int i = grh.last_unlocked_character + 1; i <= grh.unlocked_character; i++) {
                        unlocked += " - " + grh.fighter_names[i] + "\n";
                    }
                    grh.last_unlocked_character = grh.unlocked_character; // save last unlocked character
                }
            }
            // Difficulty check
            if (grh.last_unlocked_difficulty != grh.unlocked_difficulty) {
                // A blank line separates the difficulty part when something was already written.
                if (unlocked.length() > 2) {
                    unlocked += "\n";
                }
                unlocked += grh.gameText.getText(36) + ":\n\n";
                // Coming from 0 the unlock is normal, followed by an extra text unless the unlock
                // cheat caused it; any other previous value reports hard.
                if (grh.last_unlocked_difficulty == 0) {
                    unlocked += " - " + grh.gameText.getText(14) + "\n";
                    if (!grh.cheat_unlock) {
                        unlocked += "\n" + grh.gameText.getText(189);
                    }
                } else {
                    unlocked += " - " + grh.gameText.getText(15) + "\n";
                }
                grh.last_unlocked_difficulty = grh.unlocked_difficulty; // save last difficulty
            }
            // init ChoiceWindow
            if (choiceWindow == null) {
                choiceWindow = new ChoiceWindow();
            }
            // showNewUnlocked keeps main-menu keys away from the items until the popup is
            // confirmed; the confirm popups elsewhere pass true as the second argument to set,
            // this one false.
            showNewUnlocked = true;
            choiceWindow.set(unlocked, false);
        }
    } // displayUnlockablesIfNecessary() //
/********************************************************************************************/
/* Reconfigure scene camera.
/********************************************************************************************/

    private void updateCamera() {
        // Per-frame camera for the background duel: aim between the fighters, stand to one side of
        // their line at twice their distance, then move part of the way there. Vectors are fixed
        // point with 4096 as one, which is why each product is shifted right by 12.
        AEVector3D dir = new AEVector3D();
        dir = opponent.getFuturePosition().sub(player.getFuturePosition(), dir);
        int len = dir.length();
        AEVector3D up = new AEVector3D(0, 4096, 0);
        AEVector3D right = new AEVector3D();
        // right lies across the fighters' line in the ground plane. Example: fighters at x 0 and
        // 800 with z 0 give dir (800, 0, 0), len 800 and right (0, 0, 4096) after normalizing.
        right = dir.cross(up, right);
        right.normalize();
        // Target position.
        AEVector3D ideal_target_pos = new AEVector3D();
        // Midpoint of the two future positions at height 200; in the example (400, 200, 0).
        ideal_target_pos.set(player.getFutureX() + (dir.x / 2), 200, player.getFutureZ() + (dir.z / 2));
        // Camera position.

        AEVector3D ideal_cam_pos = new AEVector3D();
        // Offset along right by twice the distance: in the example z = 0 + (4096 * 800 * 2 >> 12)
        // = 1600.
        ideal_cam_pos.set(ideal_target_pos.x + (right.x * len * 2 >> 12), 200, ideal_target_pos.z + (right.z * len * 2 >> 12));
        // The camera goal is kept within ±2200 in both x and z.
        if (ideal_cam_pos.z < -2200) {
            ideal_cam_pos.z = -2200;
        }
        if (ideal_cam_pos.z > 2200) {
            ideal_cam_pos.z = 2200;
        }
        if (ideal_cam_pos.x < -2200) {
            ideal_cam_pos.x = -2200;
        }
        if (ideal_cam_pos.x > 2200) {
            ideal_cam_pos.x = 2200;
        }

        // Translate target position.
        dir = ideal_target_pos.sub(target.getPosition(), dir);
        len = dir.length();
        dir.normalize();
        // The target covers half its remaining distance per frame, e.g. 200 of a 400 gap, and sits
        // at height 150 rather than the goal's 200.
        target.setTranslation(target.getPositionX() + (dir.x * len / 2 >> 12), 150, target.getPositionZ() + (dir.z * len / 2 >> 12));
        // Translate camera.
        dir = ideal_cam_pos.sub(cam.getPosition(), dir);
        len = dir.length();
        dir.normalize();
        // The camera covers a sixth of its remaining distance per frame, so it trails the target
        // smoothly.
        cam.setTranslation(cam.getPositionX() + (dir.x * len / 6 >> 12), 200, cam.getPositionZ() + (dir.z * len / 6 >> 12));
        dir = null;
    } // updateCamera() //
/********************************************************************************************/
/* Inits a fighter for the menu.
/********************************************************************************************/

    private Fighter createFighter(Fighter fighter, int id, boolean checkForLock) {
        // decode opponent id
        if (id == -1) {
            // An opponent of -1, not chosen yet, is shown as character 1.
            id = 1;
        }
        // create fighter
        if (id > grh.unlocked_character && checkForLock) {
            // With checkForLock set, a character above unlocked_character is built with id + 300
            // as first argument; the second is 20 + id either way, and name and the four
            // attributes come from the tables for id.
            fighter = new Fighter(id + 300, 20 + id);
        } else {
            fighter = new Fighter(id, 20 + id);
        }
        fighter.setName(grh.fighter_names[id]);
        fighter.setStrength(grh.char_attributes[id][0]);
        fighter.setConstitution(grh.char_attributes[id][1]);
        fighter.setAgility(grh.char_attributes[id][2]);
        fighter.setCharisma(grh.char_attributes[id][3]);
        fighter.setHitPoints(1);
        return fighter;
    } // createFighter() //
/********************************************************************************************/
/* Initialize menu character select.
/********************************************************************************************/

    private void initCharacterSelect() {
        // Play character select music.
        if (grh.volume != 0 && grh.sound.getLastMusic() != 18) {
            // Music 18 is restarted only when it was not the last track, without checking whether
            // it still plays.
            grh.sound.stop();
            grh.sound.playMusic(18);
        }
        // Sets character select with the prompt heading and a fade, then clears isInitialized and
        // hands the menu module to the handler, so updates and drawing pause until the module is
        // initialized again.
        state = STATE_CHAR_SELECT;
        fade_state = FADE_OUT_AND_IN;
        showCharacterSelect = true;
        info_switch_time = 0;
        char_fade_state = FADE_IN;
        characterPicked = false;
        isInitialized = false;
        grh.handle.setModule(grh.modules[grh.M_MENU]);
    } // initCharacterSelect() //
/********************************************************************************************/
/* Initialize menu state.
/********************************************************************************************/

    private void initMenuState() {
        // The state is set before the music check, so the early return below still switches state;
        // music is left alone when track 17 already plays.
        state = STATE_MENU;
        // Choose menu music.
        if (grh.volume != 0) {
            if (grh.sound.isMusicPlaying() && grh.sound.getLastMusic() == 17) {
                return;
            }
            grh.sound.stop();
            grh.sound.playMusic(17);
        }
    } // initMenuState() //
/********************************************************************************************/
/* Releases all allocated resources used by the applet module.
/********************************************************************************************/

    public void onRelease() {
        // deactiviate flag
        init = 10;
        // init back to 10 so the next onInitialize starts from the first step; textBox and the
        // menu position fields are kept.
        isInitialized = false;
        menu = null;
        // Fighters, arena, AI and the popup get release() before being dropped; images only lose
        // their references, and releaseAllResources at the end frees the rest in one call.
        if (choiceWindow != null) {
            choiceWindow.release();
        }
        choiceWindow = null;
        ease_menu = null;
        ease_character = null;
        ease_next_fighter_selection = null;
        ease_versus = null;
        cheatCode = null;
        if (char_icons != null) {
            for (int i = 0; i < char_icons.length; i++) {
                if (char_icons[i] != null) {
                    char_icons[i] = null;
                }
            }
            char_icons = null;
        }
        if (char_names != null) {
            for (int i = 0; i < char_names.length; i++) {
                if (char_names[i] != null) {
                    char_names[i] = null;
                }
            }
            char_names = null;
        }
        border = null;
        border_selected = null;
        disable = null;
        menu_meander = null;
        gladiator_logo = null;
        menu_eagle = null;

        attributeBar = null;
        attributeJewel = null;
        versus = null;
        cross = null;
        arrow_vs = null;
        if (awards != null) {
            for (int i = 0; i < awards.length; i++) {
                awards[i] = null;
            }
            awards = null;
        }
        scene = null;
        cam = null;
        if (fighter != null) {
            fighter.release();
        }
        fighter = null;
        if (next_fighter != null) {
            next_fighter.release();
        }
        next_fighter = null;
        target = null;
        lookat = null;
        if (arena != null) {
            arena.release();
        }
        arena = null;
        if (player != null) {
            player.release();
        }
        player = null;
        if (opponent != null) {
            opponent.release();
        }
        opponent = null;
        if (fighterAI != null) {
            for (int i = 0; i < fighterAI.length; i++) {
                if (fighterAI[i] != null) {
                    fighterAI[i].release();
                    fighterAI[i] = null;
                }
            }
            fighterAI = null;
        }
        GUI.release();

        // Release all resources.
        AEResourceManager.releaseAllResources();
    } // onRelease() //
/********************************************************************************************/
/* Options toggle, updates global variables.
/********************************************************************************************/

    private void optionsToggle(int key, int currentItem, int itemSelection) {
        // Applies an options toggle to grh; it acts only while the options menu is current.
        switch (menu.getCurrentMenu()) {
            case MENU_OPTIONS:
                switch (currentItem) {
                    case ITEM_SOUND:
                        // Set volume.
                        grh.volume = itemSelection;
                        // Pause and resume music as necessary.
                        if (itemSelection == 0) {
                            // Level 0 stops the music and level 1, the first step up from off,
                            // starts track 17; higher levels only change the volume. Sound and
                            // vibration are saved at once, the time limit only when leaving the
                            // options menu.
                            grh.sound.stop();
                        } else if (itemSelection == 1) {
                            grh.sound.playMusic(17);
                        }
                        grh.sound.setVolume(grh.volume);
                        grh.saveSettings();
                        break;

                    case ITEM_VIBRATION:
                        // Toggle index 0 means on.
                        grh.vibration = (itemSelection == 0);
                        grh.saveSettings();
                        break;

                    case ITEM_TIME_LIMIT:
                        grh.time_limit = itemSelection;
                        break;

                    default:
                        break;

                }
                break;

            default:
                break;
        }
    } // optionsToggle() //
/********************************************************************************************/
/* Init TextBox.
/********************************************************************************************/

    private void initTextBox(ScrollTextBox box, String title, String text) {
        // Sets text and title, fades the box in and resets its scroll bar, so each reuse starts
        // fresh.
        box.setText(text);
        box.setTitle(title);
        box.fadeIn();
        box.resetScrollBar();
    } // initTextBox() //
/********************************************************************************************/
/* Character select key press.
/********************************************************************************************/

    private void selectCharacterKeyPress(int key, boolean char_select) {
        // Moves the highlight for character select (char_select true) or for the training
        // opponent. The grid has rows of 5 and 4 when the ninth character is unlocked and 4 and 4
        // otherwise, and each of the move keys starts a fade-out and a fighter rebuild.
        int index;
        if (char_select) {
            index = char_index;
        } else {
            index = grh.opponent_id;
        }
        if (key == 16384) {
            // increase char_id & skip the last character while it is locked
            if (++index == 9 || (index == 8 && grh.unlocked_character < 8)) {
                // Forward wraps to 0 after the last shown id: with nine shown 8 becomes 0, with
                // eight shown 7 becomes 0 because id 8 is skipped.
                index = 0;
            }

            if (char_select) {
                fade_state = FADE_OUT;
            }
            char_fade_state = FADE_OUT;
            reinitModule = true;
        }
        else if (key == 8192) {
            // reduce char_id & skip the last character while it is locked
            if (--index == -1) {
                // Backward wraps from 0 to 8, then falls back to 7 while id 8 is locked.
                index = 8;
            }
            if (index == 8 && grh.unlocked_character < 8) {
                index = 7;
            }

            if (char_select) {
                fade_state = FADE_OUT;
            }
            char_fade_state = FADE_OUT;
            reinitModule = true;
        }
        else if (key == 32768 || key == 65536) {
            // switch between the two portrait rows
            int value = 5;
            // value is the length of the first row; moving between rows adds or subtracts it.
            if (grh.unlocked_character < 8) {
                value = 4; // last character still locked
            }

            // Example with nine shown: 3 goes to 8, 4 to 9 which is clamped to 8, and 7 back to 2.
            // With eight shown: 3 goes to 7 and 6 back to 2.
            if (index < value) {
                index += value;
                if (index == 9) {
                    index = 8;
                }
                if (index == 8 && grh.unlocked_character < 8) {
                    index = 7;
                }
            } else {
                index -= value;
            }
            if (char_select) {
                fade_state = FADE_OUT;
            }
            char_fade_state = FADE_OUT;
            reinitModule = true;
        }
        // last_char_index or last_opponent takes the value from before this call, so the outgoing
        // pose refers to the character just left.
        if (char_select) {
            last_char_index = char_index;
            char_index = index;
        } else {
            last_opponent = grh.opponent_id;
            grh.opponent_id = index;
        }
    } // selectCharacterKeyPress() //
/********************************************************************************************/
/* Key press.
/********************************************************************************************/

    public void onKeyPress(int key) {
        // Entry point for every key; state decides the branch. Most branches return right after a
        // module change so no later code acts on the half-switched state.
        if (key == 2) { // grab memory
            System.gc();
        }
        // For the first 500 ms of ingame_time in the menu state every key is dropped.
        if (ingame_time < 500 && state == STATE_MENU) { // (don't allow fast menu selection on init)
            return;
        }
        // Cheat code entry on the About screen.
        if (menu != null && menu.getCurrentMenu() == MENU_ABOUT && (!grh.cheat_unlock || !grh.cheat_fight || !grh.cheat_disableAI)) {
            // Cheat entry runs on the About screen while any of the three cheats is still off:
            // each listed key appends one digit and 4194304 removes the last one.
            switch (key) {
                case 1:
                    cheatCode += "0";
                    break;
                case 2:
                    cheatCode += "1";
                    break;
                case 8:
                    cheatCode += "3";
                    break;
                case 4096:
                    cheatCode += "5";
                    break;
                case 128:
                    cheatCode += "7";
                    break;
                case 512:
                    cheatCode += "9";
                    break;
                case 8192:
                case 8208:
                    cheatCode += "4";
                    break;
                case 16384:
                case 16448:
                    cheatCode += "6";
                    break;
                case 32768:
                case 32772:
                    cheatCode += "2";
                    break;
                case 65536:
                case 65792:
                    cheatCode += "8";
                    break;
                case 4194304:
                    // Removing from an empty entry does nothing.
                    if (cheatCode.length() > 0) {
                        cheatCode = cheatCode.substring(0, cheatCode.length() - 1);
                    }
                    break;
                default:
                    break;
            }
            // Parse succeeded keys
            if (cheatCode.equalsIgnoreCase("24267466")) {
                // The unlock sequence raises characters and difficulty to their maximum and passes
                // the menu module to the handler with isInitialized cleared, so the lists can be
                // built with the new limits.
                cheatCode = "";
                grh.cheat_unlock = true;
                grh.unlocked_character = 8;
                grh.unlocked_difficulty = 2;

                // reinit the module
                isInitialized = false;
                grh.handle.setModule(grh.modules[grh.M_MENU]);
                return;

            } else if (cheatCode.equalsIgnoreCase("4523487")) {
                cheatCode = "";
                grh.cheat_fight = true;
            } else if (cheatCode.equalsIgnoreCase("79482424")) {
                cheatCode = "";
                grh.cheat_disableAI = true;
            } else {

                // A partial entry is kept while it starts any of the three sequences; as soon as
                // it starts none, the whole entry is cleared, including the digit just typed.
                String s1 = "24267466";
                String s2 = "4523487";
                String s3 = "79482424";
                // reset the entry unless it is the start of a known code
                if (!s1.startsWith(cheatCode)
                        && !s2.startsWith(cheatCode)
                        && !s3.startsWith(cheatCode)) {
                    cheatCode = "";
                }
            }
        }
        // Jump between fights in CHEAT mode
        if (grh.cheat_fight && key == 16384 && state == STATE_VERSUS && grh.game_mode == grh.MODE_ARCADE) {
            // With the fight cheat in arcade versus, keys 16384 and 8192 step through the five
            // fights, wrapping between 0 and 4, and load that fight's opponent from the player's
            // row.
            grh.current_fight++;
            if (grh.current_fight == 5) {
                grh.current_fight = 0;
            }
            grh.opponent_id = grh.arcade_opponents[grh.char_id][grh.current_fight];
        }
        if (grh.cheat_fight && key == 8192 && state == STATE_VERSUS && grh.game_mode == grh.MODE_ARCADE) {
            grh.current_fight--;
            if (grh.current_fight == -1) {
                grh.current_fight = 4;
            }
            grh.opponent_id = grh.arcade_opponents[grh.char_id][grh.current_fight];
        }

        // If not initialized, exit.
        if (!isInitialized) {
            // Everything below needs a finished build.
            return;
        }

        switch (state) {
            case STATE_MENU:
                // Saved so the next build can restore the same screen and item.
                currentMenu = menu.getCurrentMenu();
                currentItem = menu.getCurrentItem();

                switch (currentMenu) {
                    case MENU_MAIN:
                        // focus ChoiceWindow
                        if (showMsg && !showNewUnlocked && currentItem != ITEM_QUIT) {
                            // Input processed by ChoiceWindow.
                            if (key == 4096 || key == 131072) {
                                // Tutorial prompt: fire() true starts the tutorial fight as
                                // character 0 against 4; otherwise the popup closes and, with
                                // showMsg now false, the select step further down enters the play
                                // menu on the same key.
                                if (choiceWindow.fire()) {
                                    grh.char_id = 0;
                                    grh.opponent_id = 4;
                                    grh.game_mode = grh.MODE_TUTORIAL;
                                    isInitialized = false;
                                    showMsg = false;
                                    grh.handle.setModule(grh.modules[grh.M_FIGHT]);
                                    return;
                                } else {
                                    fade_state = FADE_IN;
                                    showMsg = false;
                                }
                            }
                        } else if (!showNewUnlocked) {
                            switch (currentItem) {
                                case ITEM_PLAY:
                                    if (key == 4096 || key == 131072) {
                                        fade_state = FADE_IN;
                                        // Offer the tutorial on first start
                                        if (grh.start_turorial) {
                                            // The first-start flag is cleared and saved before
                                            // asking, so the prompt appears only once.
                                            grh.start_turorial = false;
                                            grh.saveRecords();
                                            if (choiceWindow == null) {
                                                choiceWindow = new ChoiceWindow();
                                            }
                                            choiceWindow.set(grh.gameText.getText(156), true);
                                            // set tutorial
                                            choiceWindow.up();
                                            showMsg = true;
                                            // Returning keeps the select step below from entering
                                            // the play menu while the prompt is open.
                                            return;
                                        }
                                    }
                                    break;

                                case ITEM_ABOUT:
                                    if (key == 4096 || key == 131072) {
                                        // About text joins two game texts with the MIDlet-Version
                                        // application property.
                                        initTextBox(textBox, grh.gameText.getText(3),
                                                grh.gameText.getText(32) + "\n"
                                                + "v." + grh.midlet.getAppProperty("MIDlet-Version")
                                                + "\n\n\n" + grh.gameText.getText(33));
                                    }
                                    break;

                                case ITEM_QUIT:
                                    if (key == 4096 || key == 131072) {
                                        // The first confirm opens the quit question; a second one
                                        // with the question open quits on fire() true, or closes
                                        // it and steps the menu back.
                                        if (showMsg) {
                                            if (choiceWindow.fire()) {
                                                isInitialized = false;
                                                grh.quit();
                                                return;
                                            } else {
                                                showMsg = false;
                                                menu.back(lastItem);
                                            }
                                        } else {
                                            if (choiceWindow == null) {
                                                choiceWindow = new ChoiceWindow();
                                            }
                                            choiceWindow.set(grh.gameText.getText(48), true);
                                            showMsg = true;
                                        }
                                    }
                                    break;

                                default:
                                    if (key == 4096 || key == 131072) {
                                        fade_state = FADE_IN;
                                    }
                                    break;
                            }
                        }
                        break;

                    case MENU_OPTIONS:
                        if (key == 4096 || key == 131072) {
                            // Items above language toggle in place: select() advances the toggle
                            // and the new index is applied at once. Language instead falls through
                            // to the select step with a fade.
                            int item = menu.getCurrentItem();
                            if (item < ITEM_LANGUAGE) {
                                menu.select();
                                // Toggle n/y or off/on.
                                optionsToggle(key, item, menu.getItemAt(menu.getCurrentItem()).getToggleIndex());
                                return;
                            } else {
                                fade_state = FADE_OUT_AND_IN;
                            }
                        }
                        break;

                    case MENU_HELP:
                        if (key == 4096 || key == 131072) {
                            switch (currentItem) {
                                case ITEM_INSTRUCTIONS:
                                    initTextBox(textBox, grh.gameText.getText(24),
                                            grh.gameText.getText(46));
                                    break;
                                case ITEM_CONTROLS:
                                    initTextBox(textBox, grh.gameText.getText(22),
                                            grh.gameText.getText(45));
                                    break;
                                // Same start as the tutorial prompt, also clearing the first-start
                                // flag if it is still set.
                                case ITEM_TUTORIAL:
                                    grh.char_id = 0;
                                    grh.opponent_id = 4;
                                    grh.game_mode = grh.MODE_TUTORIAL;
                                    if (grh.start_turorial) {
                                        grh.start_turorial = false;
                                        grh.saveRecords();
                                    }
                                    isInitialized = false;
                                    showMsg = false;
                                    grh.handle.setModule(grh.modules[grh.M_FIGHT]);
                                    return;
                                default:
                                    break;
                            }
                        }
                        break;

                    case MENU_PLAY:
                        if (key == 4096 || key == 131072) {
                            // Every play choice first clears the resume flag.
                            grh.resume_last_game = false;
                            if (currentItem == ITEM_ARCADE) {
                                grh.game_mode = grh.MODE_ARCADE;
                                // noResume records whether a save for this mode could be loaded;
                                // it steers the skip in the select step.
                                noResume = !grh.loadLastGame(grh.game_mode); // Load last game
                            }
                            else if (currentItem == ITEM_SURVIVAL) {
                                grh.game_mode = grh.MODE_SURVIVAL;
                                noResume = !grh.loadLastGame(grh.game_mode); // Load last game
                                // Survival without a save goes straight to character select; with
                                // a save the resume menu opens. Arcade without a save is carried
                                // through resume to difficulty by the skip below.
                                if (noResume) {
                                    initCharacterSelect();
                                    return;
                                }
                            }
                            else if (currentItem == ITEM_TRAINING) {
                                grh.game_mode = grh.MODE_TRAINING;
                            }
                            else if (currentItem == ITEM_BLUETOOTH) {
                                grh.game_mode = grh.MODE_BLUETOOTH;
                            }
                            // Training and Bluetooth only set the mode here; the select step then
                            // opens the matching submenu.
                            fade_state = FADE_OUT_AND_IN;
                        }
                        break;

                    case MENU_DIFFICULTY:
                        if (key == 4096 || key == 131072) {
                            // change difficulty
                            switch (currentItem) {
                                case ITEM_EASY:
                                    grh.difficulty = grh.DIFFICULTY_EASY;
                                    break;
                                case ITEM_NORMAL:
                                    grh.difficulty = grh.DIFFICULTY_NORMAL;
                                    break;
                                case ITEM_HARD:
                                    grh.difficulty = grh.DIFFICULTY_HARD;
                                    break;
                                default:
                                    break;
                            }
                            // init character select
                            initCharacterSelect();
                            // Returning before the select step, which would otherwise act on the
                            // difficulty item.
                            return;
                        }
                        break;

                    case MENU_BLUETOOTH:
                        if (key == 4096 || key == 131072) {
                            switch (currentItem) {
                                case ITEM_HOST_GAME:
                                    initTextBox(textBox, grh.gameText.getText(55),
                                            grh.gameText.getText(58));
                                    // Host: the text box shows the wait text and the library
                                    // starts a server; the select step then opens the server wait
                                    // screen.
                                    grh.btServer = true;
                                    FLBluetooth.createServer();
                                    break;
                                case ITEM_JOIN_GAME:
                                    initTextBox(textBox, grh.gameText.getText(56),
                                            grh.gameText.getText(58));
                                    grh.btServer = false;
                                    FLBluetooth.createClient();
                                    // Join starts a search; the flag suspends 3D rendering until
                                    // onUpdate sees the search finish.
                                    btSearchForServers = true;
                                    break;
                                case ITEM_RECONNECT_1:
                                case ITEM_RECONNECT_2:
                                case ITEM_RECONNECT_3:
                                    // Reconnecting
                                    initTextBox(textBox, grh.gameText.getText(57),
                                            grh.gameText.getText(58));
                                    grh.btServer = false;
                                    // Reconnect items map to their server index through
                                    // reconnectServer, as built in step 10.
                                    FLBluetooth.createClient(reconnectServer[currentItem - ITEM_RECONNECT_1]);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case MENU_SERVER:
                    case MENU_CLIENT:
                        // Abort on either wait screen: stop searching, disconnect and go back to
                        // the Bluetooth menu with the item that started it highlighted.
                        if (key == 262144) {
                            // send abort to Bluetooth.
                            btSearchForServers = false;
                            FLBluetooth.disconnect(false);
                            if (currentMenu == MENU_SERVER) {
                                menu.setCurrentMenu(MENU_BLUETOOTH, ITEM_HOST_GAME);
                            } else {
                                menu.setCurrentMenu(MENU_BLUETOOTH, ITEM_JOIN_GAME);
                            }
                            return;
                        }
                        break;

                    case MENU_SERVER_SELECT:
                        if (key == 262144) {
                            // send abort to Bluetooth.
                            menu.setCurrentMenu(MENU_BLUETOOTH, ITEM_JOIN_GAME);
                            // Abort on the server list returns to join with a fade; confirming
                            // connects to the chosen entry, and onUpdate moves to character select
                            // once the library reports a connection.
                            fade_state = FADE_OUT_AND_IN;
                            FLBluetooth.disconnect(false);
                            return;
                        }
                        // select server from choice list
                        if (key == 4096 || key == 131072) {
                            FLBluetooth.clientConnectToServer(currentItem);
                        }
                        break;

                    case MENU_RESUME:
                        if (key == 4096 || key == 131072) {
                            // With the new-game question open, fire() false only closes it. fire()
                            // true drops resuming: survival goes to character select, and arcade
                            // falls through so the select step below enters difficulty from start
                            // new game.
                            if (showMsg) {
                                showMsg = false;
                                if (!choiceWindow.fire()) {
                                    return;
                                }
                                grh.resume_last_game = false;
                                if (grh.game_mode == grh.MODE_SURVIVAL) {
                                    initCharacterSelect();
                                    return;
                                }
                            } else {
                                // Resume copies the saved values into grh first; arcade resumes on
                                // the versus screen through the menu module, other modes go
                                // straight to the fight module.
                                if (currentItem == ITEM_RESUME) {
                                    loadGlobalFightData();
                                    char_index = grh.char_id;
                                    grh.resume_last_game = true;
                                    if (grh.game_mode == grh.MODE_ARCADE) {
                                        state = STATE_VERSUS;
                                        fade_state = FADE_NONE;
                                        ease_menu.decrease(10000);
                                        isInitialized = false;
                                        grh.handle.setModule(grh.modules[grh.M_MENU]);
                                        return;
                                    }
                                    isInitialized = false;
                                    grh.handle.setModule(grh.modules[grh.M_FIGHT]);
                                } else if (currentItem == ITEM_START_NEW_GAME) {
                                    if (choiceWindow == null) {
                                        choiceWindow = new ChoiceWindow();
                                    }
                                    // Start new game asks for confirmation first.
                                    choiceWindow.set(grh.gameText.getText(47), true);
                                    showMsg = true;
                                    return;
                                }
                            }
                            fade_state = FADE_OUT_AND_IN;
                        }
                        break;

                    case MENU_LANGUAGE:
                        if (key == 4096 || key == 131072) {
                            // The item position is the language index; the heading is set before
                            // the handover because step 4 keeps it while the language menu is
                            // current.
                            grh.lang = menu.getCurrentItem();
                            grh.gameText.setLanguage(menu.getCurrentItem());
                            subMenuText = grh.gameText.getText(19);
                            grh.saveSettings();
                            fade_state = FADE_IN;
                            isInitialized = false;
                            grh.handle.setModule(grh.modules[grh.M_MENU]);
                            return;
                        }
                        break;

                    default:
                        break;

                }

                if (showMsg) {
                    // While a popup is open it takes the keys: 262144 closes it, 32768 and 65536
                    // move its choice, and a confirm closes the unlock popup.
                    if (key == 262144) {
                        showMsg = false;
                        return;
                    }
                    if (key == 32768) {
                        choiceWindow.up();
                    }
                    if (key == 65536) {
                        choiceWindow.down();
                    }
                    if (key == 4096 || key == 131072) {
                        if (showNewUnlocked) {
                            showNewUnlocked = false;
                            showMsg = false;
                            fade_state = FADE_NONE;
                            return;
                        }
                    }
                } else {
                    if (key == 32768) {
                        menu.up();
                        // skip the disabled difficulty item
                        String t = menu.getItemAt(menu.getCurrentItem()).getText();
                        // With unlocked_difficulty 0 the normal item is stepped over: landing on
                        // it moves straight back.
                        if (t.equals(grh.gameText.getText(14)) && grh.unlocked_difficulty == 0) {
                            menu.down();
                        }
                        t = null; // mem
                        if (textBox != null) {
                            // The text box scroll starts with 0 elapsed; holding the key continues
                            // it in onUpdate.
                            textBox.up(0x0);
                        }
                    }
                    if (key == 65536) {
                        menu.down();
                        // skip the disabled difficulty item
                        String t = menu.getItemAt(menu.getCurrentItem()).getText();
                        if (t.equals(grh.gameText.getText(14)) && grh.unlocked_difficulty == 0) {
                            menu.up();
                        }
                        t = null; // mem
                        if (textBox != null) {
                            textBox.down(0x0);
                        }
                    }
                    if (key == 4096 || key == 131072) {
                        lastMenu = menu.getCurrentMenu();
                        // History before selecting: lastItem becomes the item being opened and
                        // secondToLastItem the one before, so two levels can be backed out.
                        secondToLastItem = lastItem;
                        lastItem = menu.getCurrentItem();
                        menu.select();

                        // Without a saved game skip the resume item.
                        if (noResume && lastMenu == MENU_PLAY && (lastItem == ITEM_ARCADE || lastItem == ITEM_SURVIVAL)) {
                            // Example: arcade with no save opens resume and is moved at once to
                            // start new game and selected, landing on difficulty; lastMenu stays
                            // MENU_PLAY for the way back.
                            menu.down();
                            menu.select();
                        }

                        // Go to submenu.
                        if (fade_state == FADE_IN) {
                            // The new menu's heading is set here only when fade_state is FADE_IN
                            // at this point, as set by the main-menu items or left over from a
                            // finished fade; paths that set FADE_OUT_AND_IN get theirs in onUpdate
                            // when the fade-out ends.
                            switch (menu.getCurrentMenu()) {
                                case MENU_OPTIONS:
                                    subMenuText = grh.gameText.getText(1);
                                    break;
                                case MENU_HELP:
                                    subMenuText = grh.gameText.getText(2);
                                    break;
                                case MENU_PLAY:
                                    subMenuText = grh.gameText.getText(7);
                                    break;
                                case MENU_BLUETOOTH:
                                    subMenuText = grh.gameText.getText(59);
                                    break;
                                case MENU_SERVER_SELECT:
                                    subMenuText = grh.gameText.getText(60);
                                    break;
                                case MENU_RESUME:
                                    subMenuText = grh.gameText.getText(18);
                                    break;
                                case MENU_LANGUAGE:
                                    subMenuText = grh.gameText.getText(19);
                                    break;
                                default:
                                    break;
                            }
                            // char select
                            if (state == STATE_CHAR_SELECT) {
                                subMenuText = grh.gameText.getText(16);
                            }
                        }
                    }
                    if (key == 262144) {
                        if (menu.getCurrentMenu() == MENU_OPTIONS) {
                            // Leaving options saves the settings, including the time limit, which
                            // optionsToggle does not save.
                            grh.saveSettings();
                        }
                        // Leaving a first-level menu fades the heading out; deeper menus fade out
                        // and back in with the parent's heading.
                        switch (menu.getCurrentMenu()) {
                            case MENU_HELP:
                            case MENU_OPTIONS:
                            case MENU_PLAY:
                                fade_state = FADE_OUT;
                                break;
                            case MENU_BLUETOOTH:
                            case MENU_DIFFICULTY:
                            case MENU_RESUME:
                            case MENU_LANGUAGE:
                                fade_state = FADE_OUT_AND_IN;
                                break;
                            default:
                                break;
                        }
                        // Difficulty returns to whatever menu it was selected from: the resume
                        // menu when start new game was chosen there, the play menu when training
                        // or the resume skip led here.
                        if (menu.getCurrentMenu() == MENU_DIFFICULTY) {
                            menu.setCurrentMenu(lastMenu, lastItem);
                        } else {
                            menu.back(lastItem);
                        }
                        lastItem = secondToLastItem; // set last item for VK_ESC
                    }
                }
                break;

            case STATE_CHAR_SELECT:
                // if Bluetooth game don't allow other selection once other fighter is selected
                if (grh.game_mode == grh.MODE_BLUETOOTH && characterPicked && key != 262144) {
                    // Once this player has picked in a Bluetooth game, every key except 262144 is
                    // ignored.
                    return;
                }
                // DPAD Keypress.
                selectCharacterKeyPress(key, true);
                // Select character and move to menu.
                if (key == 4096) {
                    // Locked characters cannot be chosen; the key only went to the highlight code
                    // above.
                    if (char_index <= grh.unlocked_character) {
                        grh.char_id = char_index;
                        grh.current_fight = 0;
                        grh.total_fame = 0;
                        switch (grh.game_mode) {
                            case grh.MODE_ARCADE:
                                // get first opponent for ARCADE
                                grh.opponent_id = grh.arcade_opponents[grh.char_id][grh.current_fight];
                                // Arcade and training go on to the versus screen through the
                                // shared tail below; survival and Bluetooth go to the fight
                                // module.
                                state = STATE_VERSUS;
                                break;
                            case grh.MODE_SURVIVAL:
                                // reset opponent with new character
                                grh.survival_hp = 100;
                                // Survival always starts on easy with full hp against the first
                                // listed opponent; if that is the player's own character it moves
                                // to the next fight and the next id.
                                grh.difficulty = grh.DIFFICULTY_EASY;
                                grh.opponent_id = grh.survival_opponents[0];
                                if (grh.opponent_id == grh.char_id) {
                                    grh.current_fight++;
                                    grh.opponent_id++;
                                }
                                isInitialized = false;
                                grh.handle.setModule(grh.modules[grh.M_FIGHT]);
                                return;
                            case grh.MODE_TRAINING:
                                // An opponent cleared to -1 by another mode starts at character 0.
                                if (grh.opponent_id == -1) {
                                    grh.opponent_id = 0;
                                }
                                state = STATE_VERSUS;
                                break;
                            case grh.MODE_BLUETOOTH: // Bluetooth: send the chosen character to the other player
                                // Tag byte 0 then the character id, the same form onUpdate accepts
                                // from the other side.
                                byte[] choice = new byte[2];
                                choice[0] = 0x00; // used as id for versus selection protocol
                                choice[1] = (byte) grh.char_id;
                                FLBluetooth.send(choice);
                                characterPicked = true;
                                initTextBox(textBox, grh.gameText.getText(61),
                                        grh.gameText.getText(62));
                                // If the other side's choice has not arrived, wait; onUpdate
                                // starts the fight when it does.
                                if (grh.opponent_id == -1) { // other player has not selected a character yet
                                    return;
                                }
                                break;
                            default:
                                break;
                        }
                        // Shared exit: the heading is dropped quickly, the build flag cleared, and
                        // the fight module follows for Bluetooth, the menu module for the versus
                        // screen.
                        fade_state = FADE_NONE;
                        ease_menu.decrease(10000);
                        isInitialized = false;
                        if (grh.game_mode == grh.MODE_BLUETOOTH) {
                            grh.handle.setModule(grh.modules[grh.M_FIGHT]);
                        } else {
                            grh.handle.setModule(grh.modules[grh.M_MENU]);
                        }
                        return;
                    }

                } else if (key == 131072) { // Show info
                    if (char_index <= grh.unlocked_character) {
                        // Info for unlocked characters only: records, reputation and description
                        // by mode, then the box is reset and faded in.
                        state = STATE_CHAR_INFO;
                        //show reputation and best arcade and survival score here
                        if (grh.game_mode == grh.MODE_ARCADE) {
                            // Arcade records keep two values per difficulty: index difficulty * 2
                            // is shown here and index difficulty * 2 + 1 feeds the reputation.
                            textBox.setText(grh.gameText.getText(87) + ": " + grh.arcade_records[char_index][grh.difficulty * 2] + "\n"
                                    + grh.gameText.getText(90) + ": " + getReputation(grh.game_mode, grh.difficulty, char_index) + "\n\n"
                                    + getDiscriptionText(char_index));
                        } else if (grh.game_mode == grh.MODE_SURVIVAL) {
                            // Survival records: index 1 and index 0 are shown under two texts, and
                            // index 0 decides the reputation.
                            textBox.setText(grh.gameText.getText(87) + ": " + grh.survival_records[char_index][1] + "\n"
                                    + grh.gameText.getText(108) + ": " + grh.survival_records[char_index][0] + "\n"
                                    + grh.gameText.getText(90) + ": " + getReputation(grh.game_mode, grh.difficulty, char_index) + "\n\n"
                                    + getDiscriptionText(char_index));
                        } else {
                            textBox.setText(getDiscriptionText(char_index));
                        }
                        textBox.setTitle(grh.fighter_names[char_index]);
                        textBox.resetScrollBar();
                        textBox.fadeIn();
                        return;
                    }
                } else if (key == 262144) {
                    // Back to the menu; in Bluetooth the link is closed and the Bluetooth menu
                    // restored.
                    initMenuState();
                    fade_state = FADE_OUT_AND_IN;
                    characterPicked = false;
                    if (grh.game_mode == grh.MODE_BLUETOOTH) {
                        FLBluetooth.disconnect(false);
                        menu.setCurrentMenu(MENU_BLUETOOTH, ITEM_HOST_GAME); // set back to BT menu for network selection
                    }
                    isInitialized = false;
                    grh.handle.setModule(grh.modules[grh.M_MENU]);
                    return;
                }
                break;

            case STATE_CHAR_INFO:
                if (key == 262144) {
                    // Back closes the info box; scrolling it runs through held keys in onUpdate.
                    state = STATE_CHAR_SELECT;
                }
                break;

            case STATE_NO_CONNECTION:
                if (key == 4096 || key == 131072) {
                    // A confirm returns from the no-connection screen to the menu state.
                    initMenuState();
                }
                break;
            case STATE_VERSUS:
                // Leave question on the versus screen: fire() true saves the fight about to start,
                // resets to the main menu and hands over the menu module.
                if (showMsg) {
                    if (key == 32768) {
                        choiceWindow.up();
                    }
                    if (key == 65536) {
                        choiceWindow.down();
                    }
                    if (key == 131072 || key == 4096) {
                        if (choiceWindow.fire()) {
                            saveGameDuringVersusScreen(); // save game before leaving
                            showMsg = false;
                            reset();
                            isInitialized = false;
                            grh.handle.setModule(grh.modules[grh.M_MENU]);
                            return;
                        } else {
                            showMsg = false;
                        }
                    } else if (key == 262144) {
                        showMsg = false;
                        return;
                    }
                } else {
                    if (key == 262144) {
                        // Training goes back to character select. Otherwise, at the first fight or
                        // when resumed, back returns to character select or to the menu; later
                        // fights ask first.
                        if (grh.game_mode == grh.MODE_TRAINING) {
                            initCharacterSelect();
                            grh.handle.setModule(grh.modules[grh.M_MENU]);
                            return;
                        }
                        if (grh.current_fight == 0 || grh.resume_last_game) {
                            state = STATE_CHAR_SELECT;
                            // currentMenu is the menu current at the last handled menu key, so it
                            // shows whether character select was reached through difficulty.
                            if (currentMenu == MENU_DIFFICULTY) {
                                initCharacterSelect();
                            } else {
                                fade_state = FADE_OUT_AND_IN;
                                initMenuState();
                            }
                            isInitialized = false;
                            grh.handle.setModule(grh.modules[grh.M_MENU]);
                            return;
                        } else {
                            // init ChoiceWindow
                            if (choiceWindow == null) {
                                choiceWindow = new ChoiceWindow();
                            }
                            choiceWindow.set(grh.gameText.getText(49), true);
                            // set msg up
                            showMsg = true;
                        }
                    } else if (key == 131072 || key == 4096) {
                        // Set to default menu state after the last arcade fight.
                        if (grh.game_mode == grh.MODE_ARCADE && grh.current_fight == grh.arcade_opponents[grh.char_id].length - 1) {
                            // Before the last arcade fight the menu is reset to main with play
                            // highlighted, ready for when the menu is shown next.
                            initMenuState();
                            menu.setCurrentMenu(MENU_MAIN, ITEM_PLAY);
                        }
                        isInitialized = false;
                        grh.handle.setModule(grh.modules[grh.M_FIGHT]);
                        return;
                    }

                    if (grh.game_mode == grh.MODE_TRAINING) {
                        // In training the move keys change the opponent.
                        selectCharacterKeyPress(key, false);
                    }
                }
                break;

            default:
                break;
        }
    } // onKeyPress() //
/********************************************************************************************/
/* Key release.
/********************************************************************************************/

    public void onKeyRelease(int key) {
        // Module text keypress handling.
        if ((state == STATE_MENU || state == STATE_CHAR_INFO) && textBox != null) {
            // Releasing a scroll key in the menu or info state passes the elapsed time to the text
            // box.
            if (key == 65536) {
                textBox.downRelease((int) elapsed_time);
            } else if (key == 32768) {
                textBox.upRelease((int) elapsed_time);
            }
        }
    } // onKeyRelease() //
/********************************************************************************************/
/* Update visibility event.
/********************************************************************************************/

    public void onStatusChange(long status_on, long status_off) {
        // When status_off equals 2, music is started again for the current state if volume is not
        // 0.
        if (status_off == 2L) {
            // Resume music.
            if (grh.volume != 0) {
                if (state != STATE_CHAR_SELECT && state != STATE_CHAR_INFO && state != STATE_VERSUS) {
                    grh.sound.playMusic(17);
                } else {
                    grh.sound.playMusic(18);
                }
            }
        }
    } // onStatusChange() //
/********************************************************************************************/
/* Update.
/********************************************************************************************/

    public void onUpdate() {

        // If not initialized, exit.
        if (!isInitialized) {
            // Each frame: finish pending fighter rebuilds, poll Bluetooth, scroll held text,
            // advance the eases, then update fighters, camera and scene for the current state.
            return;
        }

        // Character re-initialization at the end of fade_out.
        if ((state == STATE_CHAR_SELECT || (state == STATE_VERSUS && grh.game_mode == grh.MODE_TRAINING)) && reinitCharacter > 0) {
            // reinitCharacter counts frames after a release; at zero the new fighter is built.
            // Example: released with 2, it is rebuilt two frames later.
            reinitCharacter--;
            if (reinitCharacter == 0) {
                // Training versus rebuilds the opponent and links the two fighters again.
                if (state == STATE_VERSUS) {
                    next_fighter = createFighter(next_fighter, grh.opponent_id, false);
                    next_fighter.setHitPoints(1);
                    next_fighter.idle();
                    fighter.setOpponent(next_fighter);
                    next_fighter.setOpponent(fighter);
                } else { // is STATE_CHAR_SELECT
                    // Character select rebuilds the player fighter with the lock check, snaps the
                    // heading in and shows the new name.
                    fighter = createFighter(fighter, char_index, true);
                    fighter.setHitPoints(1);
                    if (state != STATE_CHAR_SELECT) {
                        fighter.idle();
                    }
                    ease_menu.decrease(10000000);
                    showCharacterName = true;
                    subMenuText = grh.fighter_names[char_index];
                }
                // Both fades then run in: the fighter slides in from CHAR_EASE_OUT and the heading
                // rises.
                reinitModule = false;
                char_fade_state = FADE_IN;
                ease_character.increase(100000);
                fade_state = FADE_IN;
                info_switch_time = 0;
            }
        }
        if (!isInitialized) {
            return;
        }
        // update FLBluetooth
        if (grh.game_mode == grh.MODE_BLUETOOTH) {

            FLBluetooth.update();
            // A connection seen while still in the menu starts character select with no opponent
            // chosen.
            if (state == STATE_MENU && FLBluetooth.isConnected()) { // active if listener gets response from other player
                // prepare for selection screen
                characterPicked = false;
                grh.opponent_id = -1; // -1: opponent not chosen yet
                menu.setCurrentMenu(MENU_BLUETOOTH, ITEM_HOST_GAME);
                fade_state = FADE_IN;
                initCharacterSelect();
            }
            // server search finished
            if (state == STATE_MENU && (menu.getCurrentMenu() == MENU_SERVER || menu.getCurrentMenu() == MENU_CLIENT)
                    && !FLBluetooth.isConnected() && !FLBluetooth.isServer() && FLBluetooth.statusFindServicesReady()) {
                // Search over with no connection on the client side: with results, a server list
                // menu is built at the path below join, replacing any earlier one; with none, the
                // no-connection screen is shown.
                btSearchForServers = false;
                if (FLBluetooth.clientGetServerCount() > 0) {
                    // do menu choice with servers
                    MenuItem serverChooseMenu[] = new MenuItem[FLBluetooth.clientGetServerCount()];
                    for (int i = 0; i < FLBluetooth.clientGetServerCount(); i++) {
                        serverChooseMenu[i] = new MenuItem(FLBluetooth.clientGetServerName(i), null);
                    }
                    menu.deleteMenu(MENU_SERVER_SELECT);
                    menu.addMenu(MENU_SERVER_SELECT, new int[]{ITEM_PLAY, ITEM_BLUETOOTH, ITEM_JOIN_GAME, 0}, serverChooseMenu);
                    menu.setCurrentMenu(MENU_SERVER_SELECT, 0);
                    fade_state = FADE_OUT_AND_IN;
                } else {
                    // no server found
                    state = STATE_NO_CONNECTION;
                    menu.setCurrentMenu(MENU_BLUETOOTH, ITEM_HOST_GAME);
                    fade_state = FADE_IN;
                    initTextBox(textBox, grh.gameText.getText(63),
                            grh.gameText.getText(64));
                }
            }

            if (state == STATE_CHAR_SELECT) {
                btSearchForServers = false;
                // if the connection was lost the terminate info box is shown
                if (FLBluetooth.isDisconnected()) {
                    // Lost link during selection: show the terminate message and hand over the
                    // menu module, as showBluetoothTerminate prepares.
                    FLBluetooth.disconnect(false);
                    menu.setCurrentMenu(MENU_BLUETOOTH, ITEM_HOST_GAME); // set back to BT menu for network selection
                    subMenuText = grh.gameText.getText(59);
                    fade_state = FADE_NONE;
                    ease_menu.decrease(100000);
                    characterPicked = false;
                    state = STATE_NO_CONNECTION;
                    initTextBox(textBox, grh.gameText.getText(10), grh.gameText.getText(54));
                    isInitialized = false;
                    grh.handle.setModule(grh.modules[grh.M_MENU]);
                    return;
                } else if (FLBluetooth.dataReceived()) { // Bluetooth character selection things

                    byte[] choice = FLBluetooth.getReceivedData();
                    // Only tag 0 messages of at least two bytes count; an id outside the name list
                    // or the right-hand pose table is ignored.
                    if (choice != null && choice.length >= 2 && choice[0] == 0x00) {
                        if (choice[1] < 0 || choice[1] >= grh.fighter_names.length
                                || choice[1] >= versus_right_translation.length) {
                            return;
                        }
                        grh.opponent_id = choice[1];
                        // If this side has already picked, the fight starts now; otherwise the id
                        // waits for the local pick.
                        if (characterPicked) {
                            fade_state = FADE_NONE;
                            isInitialized = false;
                            grh.handle.setModule(grh.modules[grh.M_FIGHT]);
                        }
                        return;
                    }
                }
            }
        }


        // Scroll text while a key is held.
        if (textBox != null) {
            // Held keys scroll the text box by the frame's elapsed time; each mask tests two key
            // codes per direction.
            if ((keystate & 0x8004) != 0x0) {
                // Elapsed time required to scroll text.
                textBox.up((int) elapsed_time);
            } else if ((keystate & 0x10100) != 0x0) {
                // Elapsed time required to scroll text.
                textBox.down((int) elapsed_time);
            }
        }

        // Fade in / out character image.
        if (state != STATE_VERSUS || ((state == STATE_VERSUS) && grh.game_mode == grh.MODE_TRAINING)) {
            // Four units per millisecond over the 400-unit range: with 50 ms frames the fighter is
            // fully out or in after two frames. Skipped in versus outside training, where the
            // versus block drives it.
            if (char_fade_state == FADE_OUT) {
                ease_character.increase((int) elapsed_time * 4);
            } else if (char_fade_state == FADE_IN) {
                ease_character.decrease((int) elapsed_time * 4);
            }
        }

        /**
         * Fade state handling: Main menu and character select
         */
        if (fade_state == FADE_OUT_AND_IN) {
            // The heading box slides in at the same rate; once down at EASE_IN_VALUE the heading
            // for the current screen is chosen and the fade turns into FADE_IN.
            ease_menu.decrease((int) elapsed_time * 4);
            if (ease_menu.getValue() <= EASE_IN_VALUE) {
                // Start fading in text again.
                fade_state = FADE_IN;
                switch (menu.getCurrentMenu()) {
                    case MENU_PLAY:
                        subMenuText = grh.gameText.getText(7);
                        break;
                    case MENU_OPTIONS:
                        subMenuText = grh.gameText.getText(1);
                        break;
                    case MENU_RESUME:
                        subMenuText = grh.gameText.getText(18);
                        break;
                    case MENU_LANGUAGE:
                        subMenuText = grh.gameText.getText(19);
                        break;
                    case MENU_HELP:
                        subMenuText = grh.gameText.getText(2);
                        break;
                    case MENU_DIFFICULTY:
                        subMenuText = grh.gameText.getText(12);
                        break;
                    case MENU_BLUETOOTH:
                        subMenuText = grh.gameText.getText(59);
                        break;
                    case MENU_SERVER_SELECT:
                        subMenuText = grh.gameText.getText(60);
                        break;
                    default:
                        break;
                }
                // In character select the prompt appears once, then name and record line alternate
                // by showCharacterName.
                if (state == STATE_CHAR_SELECT) {
                    if (showCharacterSelect) {
                        subMenuText = grh.gameText.getText(16);
                        showCharacterSelect = false;
                    } else if (showCharacterName) {
                        subMenuText = grh.fighter_names[char_index];
                    } else {
                        // Record line: the arcade best value for the difficulty, the survival
                        // count with a unit text, or just the mode name in training.
                        if (grh.game_mode == grh.MODE_ARCADE) {
                            subMenuText = grh.gameText.getText(87) + ": " + grh.arcade_records[char_index][grh.difficulty * 2];
                        } else if (grh.game_mode == grh.MODE_SURVIVAL) {
                            subMenuText = grh.gameText.getText(88) + ": " + grh.survival_records[char_index][0] + " " + grh.gameText.getText(38);
                        } else if (grh.game_mode == grh.MODE_TRAINING) {

                            subMenuText = grh.gameText.getText(11);
                        }
                    }
                }
            }
        }
        if (fade_state == FADE_IN) {
            // While a fighter swap is pending the heading is not raised, so it returns together
            // with the new fighter.
            if (!reinitModule) {
                ease_menu.increase((int) elapsed_time * 4);
            }
        } else if (fade_state == FADE_OUT) {
            ease_menu.decrease((int) elapsed_time * 4);
        }

        // Select menu animation.
        if (!showMsg) {
            selection_mark_time += elapsed_time;
            // Example: 690 plus a 30 ms frame gives 720, wrapped to 20.
            if (selection_mark_time > 700) {
                selection_mark_time -= 700;
            }
        }

        /**
         * Versus screen
         */
        if (state == STATE_VERSUS) {
            // After the first fight the arrow slides in from the previous portrait at two units
            // per ms; on the first fight it snaps into place.
            if (grh.current_fight > 0) {
                ease_next_fighter_selection.increase((int) elapsed_time * 2);
            } else {
                ease_next_fighter_selection.increase(10000);
            }
            // Versus animation handling.
            if (ease_next_fighter_selection.getValue() >= NEXT_FIGHT_PORTRAIT_SPACING + char_icons[0].getWidth()) {
                // The versus image drops only once the arrow has arrived, at eight units per ms.
                ease_versus.increase((int) elapsed_time * 8);
            }

            // Once the image is centred the right-hand fighter slides in.
            if (ease_versus.getValue() >= grh.h / 2 + versus.getHeight() / 2 && !reinitModule) {
                ease_character.decrease((int) elapsed_time * 2);
            }
            if (fighter != null) {
                // The left fighter is posed from grh.char_id every frame.
                fighter.setTransform(-140 + versus_left_translation[grh.char_id][0],
                        (versus_left_translation[grh.char_id][1]),
                        (versus_left_translation[grh.char_id][2]),
                        -512 + (versus_left_translation[grh.char_id][3]));
            }
            // During a swap the old opponent's row is used, since grh.opponent_id already names
            // the new one.
            if (!reinitModule && reinitCharacter == 0) {
                if (next_fighter != null) {
                    next_fighter.setTransform(160 + ease_character.getValue() + (versus_right_translation[grh.opponent_id][0]),
                            (versus_right_translation[grh.opponent_id][1]), (versus_right_translation[grh.opponent_id][2]), (2560 + versus_right_translation[grh.opponent_id][3]));
                }
            } else {
                if (next_fighter != null) {
                    next_fighter.setTransform(160 + ease_character.getValue() + (versus_right_translation[last_opponent][0]),
                            (versus_right_translation[last_opponent][1]), (versus_right_translation[last_opponent][2]), (2560 + versus_right_translation[last_opponent][3]));
                }
            }
            // Fixed camera and target for versus.
            target.setTranslation(0, 250, 0);
            cam.setTranslation(0, 250, 400);
            if (fighter != null && next_fighter != null) {
                fighter.update(elapsed_time);
            }
            if (next_fighter != null) {
                next_fighter.update(elapsed_time);
            }
            cam.update(false);
            scene.update(false);

            // Release the training opponent once it has faded out.
            if (reinitModule && grh.game_mode == grh.MODE_TRAINING && ease_character.getValue() >= CHAR_EASE_OUT) {
                // Training swap: once the old opponent is fully out it is released and the rebuild
                // counter started.
                reinitModule = false;
                if (next_fighter != null) {
                    next_fighter.release();
                }
                next_fighter = null;
                reinitCharacter = 2; // frames until the opponent is recreated
            }

        }
        /**
         * Character select and info
         */
        if ((state == STATE_CHAR_SELECT) || (state == STATE_CHAR_INFO)) {
            // A disconnect is handled here mainly in the info state, since in character select the
            // Bluetooth block above has already returned on it.
            if (grh.game_mode == grh.MODE_BLUETOOTH) {
                FLBluetooth.update();
                if (FLBluetooth.isDisconnected()) {
                    menu.setCurrentMenu(MENU_BLUETOOTH, ITEM_HOST_GAME); // set back to BT menu for network selection
                    fade_state = FADE_IN;

                }
            }
            // Switch between character name and info
            info_switch_time += elapsed_time;
            // Every 3.5 s the heading fades out and back, switching between name and record line.
            if (info_switch_time >= INFO_SWITCH_TIME) {
                info_switch_time = 0;
                fade_state = FADE_OUT_AND_IN;
                showCharacterName = !showCharacterName;
            }
            // Config Attributes
            for (int i = 0; i < 4; i++) {
                // Each bar moves toward char_attributes * 25 by at least 6 per frame, or elapsed /
                // 12 on slow frames, and stops exactly on it. Example: attribute 3 gives 75; from
                // 0 with 60 ms frames that takes 13 steps of 6.
                if (attribs[i] < grh.char_attributes[char_index][i] * 25) {
                    attribs[i] += AEMath.max(6, (int) elapsed_time / 12);
                    if (attribs[i] > grh.char_attributes[char_index][i] * 25) {
                        attribs[i] = grh.char_attributes[char_index][i] * 25;
                    }
                } else if (attribs[i] > grh.char_attributes[char_index][i] * 25) {
                    attribs[i] -= AEMath.max(6, (int) elapsed_time / 12);
                    if (attribs[i] < grh.char_attributes[char_index][i] * 25) {
                        attribs[i] = grh.char_attributes[char_index][i] * 25;
                    }
                }
            }
            // ease_character moves camera and target back together, by up to 400 units.
            target.setTranslation(-350, 200, 50 + ease_character.getValue());
            cam.setTranslation(500, 200, 300 + ease_character.getValue());
            // During a swap the old character's pose row is kept.
            if (!reinitModule && reinitCharacter == 0) {
                if (fighter != null) {
                    fighter.setTransform(char_select_translation[char_index][0], char_select_translation[char_index][1], char_select_translation[char_index][2], char_select_translation[char_index][3]);
                }
            } else {
                if (fighter != null) {
                    fighter.setTransform(char_select_translation[last_char_index][0], char_select_translation[last_char_index][1],
                            char_select_translation[last_char_index][2], char_select_translation[last_char_index][3]);
                }
            }
            if (fighter != null) {
                fighter.update(elapsed_time);
            }
            cam.update(false);
            scene.update(false);
            // Reinitialize module.
            if (reinitModule && ease_menu.getValue() <= EASE_IN_VALUE && ease_character.getValue() >= CHAR_EASE_OUT) {
                // Both conditions together mean heading fully in and fighter fully out; then the
                // fighter and all resources are released and the rebuild is scheduled two frames
                // later.
                reinitModule = false;
                if (fighter != null) {
                    fighter.release();
                }
                fighter = null;
                // Release all resources.
                AEResourceManager.releaseAllResources();

                reinitCharacter = 2;
            }

        } else if (state != STATE_VERSUS) {
            // Menu states: the background duel with its following camera; player and opponent
            // exist only when steps 7 and 6 built them for these states.
            if (player != null) {
                // Camera is only updated on main menu
                updateCamera();
                player.update(elapsed_time);
                opponent.update(elapsed_time);
            }
            if (fighterAI != null) {
                for (int i = 0; i < fighterAI.length; i++) {
                    if (fighterAI[i] != null) {
                        fighterAI[i].update(elapsed_time);
                    }
                }
            }
            cam.update(false);
            scene.update(false);
        }
    } // onUpdate() //
/********************************************************************************************/
/* Returns discription Text depending on the selected character.
/********************************************************************************************/

    private String getDiscriptionText(int id) {
        // Maps a character id to its description text; the text ids do not follow character order,
        // and ids outside 0 to 8 get a fixed fallback string.
        switch (id) {
            case 0:
                return grh.gameText.getText(70);
            case 1:
                return grh.gameText.getText(65);
            case 2:
                return grh.gameText.getText(69);
            case 3:
                return grh.gameText.getText(66);
            case 4:
                return grh.gameText.getText(73);
            case 5:
                return grh.gameText.getText(68);
            case 6:
                return grh.gameText.getText(72);
            case 7:
                return grh.gameText.getText(71);
            case 8:
                return grh.gameText.getText(67);
        }
        return "wrong id";
    } // getDiscriptionText() //
/********************************************************************************************/
/* Draws menu top.
/********************************************************************************************/

    private void drawMenuTop() {
        // Eased display
        int y = ease_menu.getValue();
        // The red box sits at the eased y and is exactly one heading line high, EASE_OUT_VALUE -
        // EASE_IN_VALUE; heading and eagle move with it.
        GUI.drawRedBox(0, y, grh.w, EASE_OUT_VALUE - EASE_IN_VALUE, true);
        // Sub text
        if (state == STATE_CHAR_SELECT) {
            // In character select a heading equal to the fighter's name is drawn as that fighter's
            // name image; other text is hidden while fading out.
            if (subMenuText.equals(grh.fighter_names[char_index])) {
                grh.g.drawImage(char_names[char_index], grh.w / 2 - char_names[char_index].getWidth() / 2,
                        y + (EASE_OUT_VALUE - EASE_IN_VALUE) / 2 - char_names[char_index].getHeight() / 2 + SUBMENU_TEXT_OFFSET, 0);
            } else if (fade_state != FADE_OUT) {
                AEFont.drawString(subMenuText, grh.w / 2 - AEFont.getStringWidth(subMenuText) / 2, y + SUBMENU_TEXT_OFFSET, 16);
            }
        } else {
            AEFont.drawString(subMenuText, grh.w / 2 - AEFont.getStringWidth(subMenuText) / 2, y + SUBMENU_TEXT_OFFSET, 16);
        }
        // Borders
        grh.g.setColor(0x311808);
        // Four one-pixel border lines at the top, repeated below the logo band further down.
        grh.g.drawLine(0, 0, grh.w, 0);
        grh.g.setColor(0x816141);
        grh.g.drawLine(0, 1, grh.w, 1);
        grh.g.setColor(0x462912);
        grh.g.drawLine(0, 2, grh.w, 2);
        grh.g.setColor(0x0);
        grh.g.drawLine(0, 3, grh.w, 3);
        grh.g.setColor(BG_DARK);
        // Dark band behind the logo, between the two meander rows.
        grh.g.fillRect(0, BORDER_HEIGHT + menu_meander.getHeight(), grh.w, gladiator_logo.getHeight() + 2 * LOGO_MEANDER_SPACING);
        // The meander image is tiled across grh.w on both rows; the last tile may reach past the
        // edge.
        for (int i = 0; i < grh.w; i += menu_meander.getWidth()) {
            grh.g.drawImage(menu_meander, 0 + i, BORDER_HEIGHT, 0);
            grh.g.drawImage(menu_meander, 0 + i, BORDER_HEIGHT + menu_meander.getHeight() + gladiator_logo.getHeight() + 2 * LOGO_MEANDER_SPACING, 0);
        }
        // Logo centred in the band, LOGO_MEANDER_SPACING below the upper meander.
        grh.g.drawImage(gladiator_logo, grh.w / 2 - gladiator_logo.getWidth() / 2, menu_meander.getHeight() + BORDER_HEIGHT + LOGO_MEANDER_SPACING, 0);
        grh.g.setColor(0x311808);
        grh.g.drawLine(0, BORDER_HEIGHT + 2 * menu_meander.getHeight() + gladiator_logo.getHeight()
                + 2 * LOGO_MEANDER_SPACING, grh.w,
                BORDER_HEIGHT + 2 * menu_meander.getHeight() + gladiator_logo.getHeight()
                + 2 * LOGO_MEANDER_SPACING);
        grh.g.setColor(0x816141);
        grh.g.drawLine(0, BORDER_HEIGHT + 2 * menu_meander.getHeight()
                + gladiator_logo.getHeight() + 2 * LOGO_MEANDER_SPACING + 1,
                grh.w,
                BORDER_HEIGHT + 2 * menu_meander.getHeight()
                + gladiator_logo.getHeight() + 2 * LOGO_MEANDER_SPACING + 1);

        grh.g.setColor(0x462912);
        grh.g.drawLine(0, BORDER_HEIGHT + 2 * menu_meander.getHeight()
                + gladiator_logo.getHeight() + 2 * LOGO_MEANDER_SPACING + 2,
                grh.w,
                BORDER_HEIGHT + 2 * menu_meander.getHeight()
                + gladiator_logo.getHeight() + 2 * LOGO_MEANDER_SPACING + 2);

        grh.g.setColor(0x000);
        grh.g.drawLine(0, BORDER_HEIGHT + 2 * menu_meander.getHeight()
                + gladiator_logo.getHeight() + 2 * LOGO_MEANDER_SPACING + 3,
                grh.w,
                BORDER_HEIGHT + 2 * menu_meander.getHeight()
                + gladiator_logo.getHeight() + 2 * LOGO_MEANDER_SPACING + 3);
        // The eagle sits at the bottom of the red box, so it rises and falls with ease_menu.
        grh.g.drawImage(menu_eagle, grh.w / 2 - menu_eagle.getWidth() / 2, y + EASE_OUT_VALUE - EASE_IN_VALUE - BORDER_HEIGHT + EAGLE_OFFSET, 0);

    } // drawMenuTop() //
/********************************************************************************************/
/* Draw character selection.
/********************************************************************************************/

    private void drawCharacterPortraitSelection(boolean characterSelect) {
        // Draws the portrait grid for the player (true) or the training opponent (false); locked
        // characters are greyed only in the player's grid, and id 8 is left out while locked.
        int index = char_index;
        if (!characterSelect) {
            index = grh.opponent_id;
        }
        // With nine shown the second row of four is shifted half a portrait to sit centred under
        // the five above; with eight shown both rows of four line up.
        int characters_first_line = 5;
        if (grh.unlocked_character < 8) { // last character hidden while locked
            characters_first_line = 4;
        }
        int char_count = 9;
        if (grh.unlocked_character < 8) { // last character hidden while locked
            char_count = 8;
        }
        for (int i = 0; i < char_count; i++) {
            int factor_y = (i < characters_first_line) ? 0 : 1;
            int factor_x = (i < characters_first_line || grh.unlocked_character < 8) ? 0 : 1;
            // Columns are centred for the first-row length. Example with grh.w 240, portrait_width
            // 30, spacing 10 and five per row: x = 120 - 100 + 0 + 5 = 25 for id 0 and 185 for id
            // 4.
            int x = grh.w / 2 - characters_first_line * (portrait_width + portrait_spacing) / 2 + (i % characters_first_line) * (portrait_width + portrait_spacing) + portrait_spacing / 2;
            // Top row y: two portraits and one and a half spacings above the bottom border, which
            // sits 20 above grh.h.
            int y = grh.h - 20 - GUI.getMenuBorderHeight() - 3 * portrait_spacing / 2 - 2 * portrait_width;
            // Centres the larger frame around the icon.
            int offset = (border.getWidth() - char_icons[0].getWidth()) / 2;
            grh.g.drawImage(char_icons[i], x + factor_x * (portrait_width / 2), y + factor_y * (portrait_width + portrait_spacing), 0);
            grh.g.drawImage(border, x - offset + factor_x * (portrait_width / 2), y + factor_y * (portrait_width + portrait_spacing) - offset, 0);
            if (i > grh.unlocked_character && characterSelect) {
                grh.g.drawImage(disable, x + factor_x * (portrait_width / 2), y + factor_y * (portrait_width + portrait_spacing), 0);
            }
        }
        // Draw Selection Marker
        int x = grh.w / 2 - characters_first_line * (portrait_width + portrait_spacing) / 2 + (index % characters_first_line) * (portrait_width + portrait_spacing) + portrait_spacing / 2;
        // The selection frame uses the same row and column rules for the highlighted id.
        int y = grh.h - 20 - GUI.getMenuBorderHeight() - 3 * portrait_spacing / 2 - 2 * portrait_width;
        int factor_y = (index < characters_first_line) ? 0 : 1;
        int factor_x = (index < characters_first_line || grh.unlocked_character < 8) ? 0 : 1;
        int offset = (border_selected.getWidth() - char_icons[0].getWidth()) / 2;
        grh.g.drawImage(border_selected, x + factor_x * (portrait_width / 2) - offset, y + factor_y * (portrait_width + portrait_spacing) - offset, 0);
    } // drawCharacterPortraitSelection() //
/********************************************************************************************/
/* Returns reputation text depending on values.
/********************************************************************************************/

    private String getReputation(int mode, int difficulty, int character) {
        // Reputation text from the record: arcade uses the value at difficulty * 2 + 1, 0 to 3,
        // survival compares the count with the bronze, silver and gold thresholds, and anything
        // else gets the lowest text.
        if (mode == grh.MODE_ARCADE) {
            switch (grh.arcade_records[character][difficulty * 2 + 1]) {
                case 0:
                    return grh.gameText.getText(91);
                case 1:
                    return grh.gameText.getText(92);
                case 2:
                    return grh.gameText.getText(93);
                case 3:
                    return grh.gameText.getText(94);
            }
        } else if (mode == grh.MODE_SURVIVAL) {
            if (grh.survival_records[character][0] < grh.SURVIVAL_OPPONENTS_BRONZE) {
                return grh.gameText.getText(91);
            }
            if (grh.survival_records[character][0] < grh.SURVIVAL_OPPONENTS_SILVER) {
                return grh.gameText.getText(92);
            }
            if (grh.survival_records[character][0] < grh.SURVIVAL_OPPONENTS_GOLD) {
                return grh.gameText.getText(93);
            }
            return grh.gameText.getText(94);
        }
        return grh.gameText.getText(91);
    } // getReputation() //
/********************************************************************************************/
/* 2D render.
/********************************************************************************************/

    public void onRender2D() {
        if (!isInitialized) {
            return;
        }

        switch (state) {
            case STATE_MENU:
            case STATE_NO_CONNECTION:

                drawMenuTop();
                // The background allows for rootItemCount plus one rows of 13 pixels.
                GUI.drawMenuBackground(grh.h - 20 - GUI.getMenuBGHeight() / 2 - (rootItemCount + 1) * 13 / 2, grh.h - 20);

                // Footers: the main menu has no right label, options has its own left label, and
                // About and controls screens draw theirs after the text box.
                if (menu.getCurrentMenu() == MENU_MAIN) {
                    GUI.drawFooter(grh.gameText.getText(5), "drawArrows()", null);
                } else if (menu.getCurrentMenu() == MENU_OPTIONS) {
                    GUI.drawFooter(grh.gameText.getText(44), "drawArrows()", grh.gameText.getText(6));
                } else if (menu.getCurrentMenu() != MENU_ABOUT && menu.getCurrentMenu() != MENU_CONTROLS) {
                    GUI.drawFooter(grh.gameText.getText(5), "drawArrows()", grh.gameText.getText(6));
                }

                // Draw Menus
                AEFont.setFont(grh.FONT_SMALL);
                if (!menu.currentMenuIsEmpty()) {
                    // Items are 13 pixels apart and centred as a block; e.g. 4 items start 26
                    // pixels above the centre line, plus MENU_TEXT_OFFSET.
                    int menu_top = grh.h - 20 - GUI.getMenuBGHeight() / 2 - menu.getCurrentLength() * 13 / 2 + MENU_TEXT_OFFSET;
                    for (int i = 0; i < menu.getCurrentLength(); i++) {
                        String t = menu.getItemAt(i).getText();
                        if (i == menu.getCurrentItem()) {
                            // The wing offset from selection_mark_time / 116 runs 0, 1, 2, 3 and
                            // back 2, 1, 0 across the 700 ms cycle, so the wings swing out and in.
                            int offset = selection_mark_time / 116;
                            if (offset > 2) {
                                offset = 6 - offset;
                            }
                            if (offset < 0) {
                                offset = 0;
                            }
                            GUI.drawSelectionWing(true, grh.w / 2 - AEFont.getStringWidth(t) / 2 - offset, menu_top + menu.getCurrentItem() * 13);
                            AEFont.drawString(t, grh.w >> 1, menu_top + i * 13, 12);
                            GUI.drawSelectionWing(false, grh.w / 2 + AEFont.getStringWidth(t) / 2 + offset, menu_top + menu.getCurrentItem() * 13);
                        } else {
                            AEFont.drawString(t, grh.w >> 1, menu_top + i * 13, 12);
                        }
                    }
                    // Overlay item disable
                    for (int i = 0; i < menu.getCurrentLength(); i++) {
                        String t = menu.getItemAt(i).getText();
                        // Strike line over the locked normal difficulty item, matching the skip in
                        // onKeyPress.
                        if (t.equals(grh.gameText.getText(14)) && grh.unlocked_difficulty == 0) {
                            grh.g.setColor(0x987440);
                            grh.g.drawLine(grh.w / 2 - AEFont.getStringWidth(t) / 2 - DISABLE_DIFFICULTY_LINE_OFFSET, menu_top + i * 13 + DISABLE_DIFFICULTY_LINE_OFFSET, grh.w / 2 + AEFont.getStringWidth(t) / 2 + DISABLE_DIFFICULTY_LINE_OFFSET, menu_top + i * 13 + DISABLE_DIFFICULTY_LINE_OFFSET);
                        }
                    }
                }
                // Draw scroll box
                if (menu.getCurrentMenu() == MENU_ABOUT || menu.getCurrentMenu() == MENU_CONTROLS || menu.getCurrentMenu() == MENU_CLIENT || menu.getCurrentMenu() == MENU_SERVER || state == STATE_NO_CONNECTION) {
                    // Text box screens: About, controls and instructions, the Bluetooth wait
                    // screens and the no-connection screen; the box is drawn over a dimmed layer.
                    GUI.drawTransparentPattern();
                    textBox.draw((keystate & 0x8000) != 0x0, (keystate & 0x10000) != 0x0, (int) elapsed_time);
                    // The clip is reset to the full area after the text box has drawn.
                    grh.g.setClip(0, 0, grh.w, grh.h);
                    // Overwrite Softkey
                    if (state == STATE_MENU) {
                        // Footer drawn again: menu screens get only the right label, the
                        // no-connection screen only the left.
                        GUI.drawFooter(null, "drawArrows()", grh.gameText.getText(6));
                    } else {
                        GUI.drawFooter(grh.gameText.getText(5), "drawArrows()", null);
                    }
                }
                // Draw choice pop up
                if (showMsg && choiceWindow != null) {
                    // The popup is drawn above everything else with its own footer.
                    GUI.drawTransparentPattern();
                    choiceWindow.draw((int) elapsed_time);
                    GUI.drawFooter(grh.gameText.getText(5), null, grh.gameText.getText(6));
                }

                // Cheat active info
                if (menu.getCurrentMenu() == MENU_ABOUT && (grh.cheat_fight || grh.cheat_unlock || grh.cheat_disableAI)) {
                    // Lists the active cheats in the corner of the About screen.
                    String s = "Cheats activated: ";
                    if (grh.cheat_fight) {
                        s += " | fight";
                    }
                    if (grh.cheat_unlock) {
                        s += " | unlock";
                    }
                    if (grh.cheat_disableAI) {
                        s += " | AI";
                    }
                    AEFont.drawString(s, 2, 2, (byte) 0);
                }
                break;

            case STATE_CHAR_SELECT:
            case STATE_CHAR_INFO:
                drawMenuTop();
                // The background covers two portrait rows plus borders and spacing above the
                // footer area.
                GUI.drawMenuBackground(grh.h - 20 - 2 * GUI.getMenuBorderHeight() - 2 * portrait_spacing - 2 * portrait_width, grh.h - 20);
                drawCharacterPortraitSelection(true);
                // Left edge of a five-portrait row; the attribute block lines up with it.
                int left = grh.w / 2 - 5 * (portrait_width + portrait_spacing) / 2;
                // Stats are drawn only for unlocked characters.
                if (char_index <= grh.unlocked_character) {
                    String[] attributes = {grh.gameText.getText(83),
                        grh.gameText.getText(84),
                        grh.gameText.getText(85),
                        grh.gameText.getText(86)};
                    // Stats start 13 + STATS_OFFSET below the full header; each attribute takes
                    // two text rows, name then bar.
                    int top = EASE_OUT_VALUE + 13 + STATS_OFFSET;

                    for (int i = 0; i < attributes.length; i++) {
                        float fact = 2.0f;
                        AEFont.drawString(attributes[i], left, top + (int) (i * AEFont.getRowHeight() * fact) - ATTR_OFFSET_Y);
                        if (i < 4) {
                            grh.g.setColor(0x987440);
                            grh.g.drawImage(attributeBar, left, top + (int) (i * AEFont.getRowHeight() * fact) + AEFont.getRowHeight() + ATTR_BAR_OFFSET_Y, 0);
                            grh.g.setColor(COLOR_ATTR_0);
                            // Bar length is attribs[i] percent of the bar image width minus one:
                            // 75 on a 101-pixel bar ends at left + 1 + 74; three lines in two
                            // colours make the fill.
                            grh.g.drawLine(left + ATTR_OFFSET_X, top + (int) (i * AEFont.getRowHeight() * fact) + AEFont.getRowHeight() + ATTR_BAR_OFFSET_Y + 2, left + ATTR_OFFSET_X + attribs[i] * (attributeBar.getWidth() - 1) / 100 - 1, top + (int) (i * AEFont.getRowHeight() * fact) + AEFont.getRowHeight() + ATTR_BAR_OFFSET_Y + 2);
                            grh.g.drawLine(left + ATTR_OFFSET_X, top + (int) (i * AEFont.getRowHeight() * fact) + AEFont.getRowHeight() + ATTR_BAR_OFFSET_Y + 2 + 2, left + ATTR_OFFSET_X + attribs[i] * (attributeBar.getWidth() - 1) / 100 - 1, top + (int) (i * AEFont.getRowHeight() * fact) + AEFont.getRowHeight() + ATTR_BAR_OFFSET_Y + 2 + 2);
                            grh.g.setColor(COLOR_ATTR_1);
                            grh.g.drawLine(left + ATTR_OFFSET_X, top + (int) (i * AEFont.getRowHeight() * fact) + AEFont.getRowHeight() + ATTR_BAR_OFFSET_Y + 2 + 1, left + ATTR_OFFSET_X + attribs[i] * (attributeBar.getWidth() - 1) / 100 - 1, top + (int) (i * AEFont.getRowHeight() * fact) + AEFont.getRowHeight() + ATTR_BAR_OFFSET_Y + 2 + 1);
                            // The jewel is centred on the end of the fill.
                            grh.g.drawImage(attributeJewel, left + ATTR_OFFSET_X + attribs[i] * (attributeBar.getWidth() - 1) / 100 - 1 - attributeJewel.getWidth() / 2, top + (int) (i * AEFont.getRowHeight() * fact) + AEFont.getRowHeight() + ATTR_BAR_OFFSET_Y + 2 - attributeJewel.getHeight() / 2 + JEWEl_OFFSET, 0);
                        }
                    }
                }
                if (grh.game_mode == grh.MODE_ARCADE) {
                    // The award index is the arcade record value minus one; 0 draws none.
                    if (grh.arcade_records[char_index][grh.difficulty * 2 + 1] > 0) {
                        grh.g.drawImage(awards[grh.arcade_records[char_index][grh.difficulty * 2 + 1] - 1], grh.w - 3 - awards[0].getWidth(), EASE_OUT_VALUE + 13 + STATS_OFFSET, 0);
                    }
                } else if (grh.game_mode == grh.MODE_SURVIVAL) {
                    // Survival award chosen by the same thresholds as getReputation.
                    if (grh.survival_records[char_index][0] >= grh.SURVIVAL_OPPONENTS_BRONZE) {
                        if (grh.survival_records[char_index][0] < grh.SURVIVAL_OPPONENTS_SILVER) {
                            grh.g.drawImage(awards[0], grh.w - 3 - awards[0].getWidth(), EASE_OUT_VALUE + 13 + STATS_OFFSET, 0);
                        } else if (grh.survival_records[char_index][0] < grh.SURVIVAL_OPPONENTS_GOLD) {
                            grh.g.drawImage(awards[1], grh.w - 3 - awards[0].getWidth(), EASE_OUT_VALUE + 13 + STATS_OFFSET, 0);
                        } else {
                            grh.g.drawImage(awards[2], grh.w - 3 - awards[0].getWidth(), EASE_OUT_VALUE + 13 + STATS_OFFSET, 0);
                        }
                    }
                }
                // Draw info
                AEFont.setFont(grh.FONT_SMALL);
                // Info box over the stats, with only the back label.
                if (state == STATE_CHAR_INFO) {
                    GUI.drawTransparentPattern();
                    textBox.draw((keystate & 0x8000) != 0x0, (keystate & 0x10000) != 0x0, (int) elapsed_time);
                    GUI.drawFooter(null, null, grh.gameText.getText(6));

                } else if (grh.game_mode == grh.MODE_BLUETOOTH && characterPicked) {
                    // After a Bluetooth pick the waiting text shows and only back is offered.
                    textBox.draw((keystate & 0x8000) != 0x0, (keystate & 0x10000) != 0x0, (int) elapsed_time);
                    GUI.drawFooter(null, null, grh.gameText.getText(6));
                } else {
                    // A locked character offers only back.
                    if (char_index > grh.unlocked_character) {
                        GUI.drawFooter(null, null, grh.gameText.getText(6));
                    } else {
                        GUI.drawFooter(grh.gameText.getText(41), grh.gameText.getText(42), grh.gameText.getText(6));

                    }
                }
                break;

            case STATE_VERSUS:
                // The heading is set every frame before the header is drawn, differing between
                // training and other versus screens.
                if (grh.game_mode == grh.MODE_TRAINING) {
                    subMenuText = grh.gameText.getText(17);
                } else {
                    subMenuText = grh.gameText.getText(37);
                }
                drawMenuTop();
                GUI.drawMenuBackground();
                if (grh.game_mode == grh.MODE_TRAINING) {
                    // Training: an opponent grid under a red name strip, the player's name left
                    // and the opponent's sliding in from the right by a quarter of ease_character.
                    GUI.drawMenuBackground(grh.h - 20 - 2 * GUI.getMenuBorderHeight() - 2 * portrait_spacing - 2 * portrait_width, grh.h - 20);
                    GUI.drawRedBox(0, grh.h - 20 - 2 * GUI.getMenuBorderHeight() - 2 * portrait_spacing - 2 * portrait_width - 13 - 6, grh.w, 19, false);
                    int offset = 1;
                    grh.g.drawImage(char_names[grh.char_id], 6, grh.h - 20 - 2 * GUI.getMenuBorderHeight() - 2 * portrait_spacing - 2 * portrait_width - 9 - char_names[grh.char_id].getHeight() / 2 + offset, 0);
                    // While fading out, the old opponent's name is still shown.
                    if (char_fade_state == FADE_OUT) {
                        grh.g.drawImage(char_names[last_opponent], grh.w - 6 - char_names[last_opponent].getWidth() + ease_character.getValue() / 4, grh.h - 20 - 2 * GUI.getMenuBorderHeight() - 2 * portrait_spacing - 2 * portrait_width - 9 - char_names[grh.char_id].getHeight() / 2 + offset, 0);
                    } else {
                        grh.g.drawImage(char_names[grh.opponent_id], grh.w - 6 - char_names[grh.opponent_id].getWidth() + ease_character.getValue() / 4, grh.h - 20 - 2 * GUI.getMenuBorderHeight() - 2 * portrait_spacing - 2 * portrait_width - 9 - char_names[grh.char_id].getHeight() / 2 + offset, 0);

                    }
                } else {
                    // Other modes: the name strip sits just above the menu background.
                    GUI.drawRedBox(0, grh.h - GUI.getMenuBGHeight() - 13 - 6 - 20, grh.w, 19, false);
                    grh.g.drawImage(char_names[grh.char_id], 6, grh.h - GUI.getMenuBGHeight() - 20 - 9 - char_names[grh.char_id].getHeight() / 2 + 1, 0);
                    grh.g.drawImage(char_names[grh.opponent_id], grh.w - 6 - char_names[grh.opponent_id].getWidth() + ease_character.getValue() / 4, grh.h - GUI.getMenuBGHeight() - 20 - 9 - char_names[grh.char_id].getHeight() / 2 + 1, 0);
                }
                if (grh.game_mode == grh.MODE_ARCADE) {
                    // Draw character icons.
                    int SPACING = NEXT_FIGHT_PORTRAIT_SPACING;
                    // Arcade: five icons centred with NEXT_FIGHT_PORTRAIT_SPACING between them,
                    // vertically centred in the background.
                    int x = grh.w / 2 - char_icons[0].getWidth() * 5 / 2 - 2 * SPACING;
                    int y = grh.h - GUI.getMenuBGHeight() / 2 - 20 - char_icons[0].getHeight() / 2;
                    int offset = (border.getWidth() - char_icons[0].getWidth()) / 2;
                    int cross_offset = (char_icons[0].getWidth() - cross.getWidth()) / 2;
                    int arrow_offset = (char_icons[0].getWidth() - arrow_vs.getWidth()) / 2;
                    // Arrow bob: / 116 runs 0 to 6 and values above 2 become 4 minus themselves,
                    // giving 0, 1, 2, 1, 0, -1, -2; no bob while the arrow is still travelling.
                    int arrow_offset_y = selection_mark_time / 116;
                    if (arrow_offset_y > 2) {
                        arrow_offset_y = 4 - arrow_offset_y;
                    }
                    if (ease_next_fighter_selection.getValue() < char_icons[0].getWidth() + NEXT_FIGHT_PORTRAIT_SPACING) {
                        arrow_offset_y = 0;
                    }

                    // A line with a jewel at each end frames the strip one spacing outside the
                    // icons.
                    GUI.drawLines(x - SPACING, y + char_icons[0].getHeight() / 2 + 2, grh.w - 2 * (x - SPACING));
                    grh.g.drawImage(attributeJewel, x - SPACING - attributeJewel.getWidth() / 2, y + char_icons[0].getHeight() / 2 - attributeJewel.getHeight() / 2 + JEWEl_OFFSET, 0);
                    grh.g.drawImage(attributeJewel, grh.w - x + SPACING - attributeJewel.getWidth() / 2, y + char_icons[0].getHeight() / 2 - attributeJewel.getHeight() / 2 + JEWEl_OFFSET, 0);

                    // The loop length comes from row 0 of arcade_opponents while the icons come
                    // from the player's row, so all rows are expected to share that length.
                    for (int i = 0; i < grh.arcade_opponents[0].length; i++) {
                        // Draw character
                        grh.g.drawImage(border, x + i * (char_icons[i].getWidth() + SPACING) - offset, y - offset, 0);
                        grh.g.drawImage(char_icons[grh.arcade_opponents[char_index][i]], x + i * (char_icons[i].getWidth() + SPACING), y, 0);
                        // Fights after the current one are greyed, the current one gets the arrow
                        // sliding in from the previous slot, earlier ones are crossed out.
                        if (i > grh.current_fight) {
                            // Disabled portrait.
                            grh.g.drawImage(disable, x + i * (char_icons[i].getWidth() + SPACING), y, 0);
                        } else if (i == grh.current_fight) {
                            // Next opponent arrow.
                            grh.g.drawImage(arrow_vs, x + (i - 1) * (char_icons[i].getWidth() + SPACING)
                                    + arrow_offset + ease_next_fighter_selection.getValue(), y - offset + 1 - arrow_offset_y, 36);
                        } else {
                            // Dead opponent cross.
                            grh.g.drawImage(cross, x + i * (char_icons[i].getWidth() + SPACING) + cross_offset, y, 0);
                        }
                    }
                } else if (grh.game_mode == grh.MODE_TRAINING) {
                    drawCharacterPortraitSelection(false);
                }
                // ease_versus gives the bottom edge of the versus image.
                grh.g.drawImage(versus, grh.w / 2 - versus.getWidth() / 2, ease_versus.getValue() - versus.getHeight(), 0);
                GUI.drawFooter(grh.gameText.getText(5), null, grh.gameText.getText(6));
                // The leave question is drawn over a dimmed layer when open.
                if (showMsg) {
                    GUI.drawTransparentPattern();
                    if (choiceWindow != null) {
                        choiceWindow.draw((int) elapsed_time);
                    }
                }
                break;
            default:
                break;
        }
    } // onRender2D() //
/********************************************************************************************/
/* 3D render.
/********************************************************************************************/

    public void onRender3D() {
        // 3D drawing waits for a finished build and pauses while a Bluetooth search runs.
        if (!isInitialized || btSearchForServers == true) {
            return;
        }
        switch (state) {
            case STATE_CHAR_INFO:
            case STATE_CHAR_SELECT:
            case STATE_VERSUS:
                // Gradient below the header; the colosseum only behind versus, and the opponent
                // fighter only in versus.
                GUI.drawGradient(EASE_OUT_VALUE);
                if (state == STATE_VERSUS) {
                    GUI.drawColloseum(grh.h - GUI.getMenuBGHeight());
                }
                if (fighter != null) {
                    fighter.render();
                }
                if (state == STATE_VERSUS && next_fighter != null) {
                    next_fighter.render();
                }
                break;
            case STATE_MENU:

                // Menu state: duel fighters and arena; the no-connection state adds no objects
                // here.
                if (player != null) {
                    player.render();
                }
                if (opponent != null) {
                    opponent.render();
                }
                if (arena != null) {
                    arena.render();
                }
                break;
            default:
                break;
        }
        // Draw render layers.
        grh.device.bind(grh.g);
        // Layers are drawn with two thirds of ingame_time; in the menu a dim pattern goes over
        // them before unbinding.
        grh.renderer.drawLayers(ingame_time * 2 / 3);
        if (state == STATE_MENU) {
            // Draw transparent pattern.
            GUI.drawTransparentPattern();
        }
        grh.device.unbind(grh.g);

    } // onRender3D() //
/********************************************************************************************/
/* Load global fight data for resume game.
/********************************************************************************************/

    private void loadGlobalFightData() {
        // Copies each saved resume value into grh; a stored -1 leaves the current grh value in
        // place.
        if (grh.resume_game_mode != -1) {
            grh.game_mode = grh.resume_game_mode;
        }
        if (grh.resume_current_fight != -1) {
            grh.current_fight = grh.resume_current_fight;
        }
        if (grh.resume_char_id != -1) {
            grh.char_id = grh.resume_char_id;
        }
        if (grh.resume_opponent_id != -1) {
            grh.opponent_id = grh.resume_opponent_id;
        }
        if (grh.resume_total_fame != -1) {
            grh.total_fame = grh.resume_total_fame;
        }
        if (grh.resume_difficulty != -1) {
            grh.difficulty = grh.resume_difficulty;
        }
    } // loadGlobalFightData() //
/********************************************************************************************/
/* Save a game during versus screen.
/********************************************************************************************/

    private void saveGameDuringVersusScreen() {
        // Saves the upcoming fight as a fresh start: first round, full health, zero fame and wins
        // and the time from round_time for the time limit, along with mode, fight, both fighters,
        // total fame and difficulty.
        grh.resume_time = grh.round_time[grh.time_limit];
        grh.resume_round = 1;
        grh.resume_char_health = 100;
        grh.resume_opponent_health = 100;
        grh.resume_char_fame = 0;
        grh.resume_opponent_fame = 0;
        grh.resume_char_wins = 0;
        grh.resume_opponent_wins = 0;
        grh.resume_game_mode = grh.game_mode;
        grh.resume_current_fight = grh.current_fight;
        grh.resume_char_id = grh.char_id;
        grh.resume_opponent_id = grh.opponent_id;
        grh.resume_total_fame = grh.total_fame;
        grh.resume_difficulty = grh.difficulty;
        // Stored under the arcade slot whatever grh.game_mode holds; the leave question that calls
        // this opens only on the versus screen outside training.
        grh.saveLastGame(grh.MODE_ARCADE); // saved as arcade game
    } // saveGameDuringVersusScreen() //
/********************************************************************************************/
/* Accessor.
/********************************************************************************************/

    public boolean isInitialized() {
        // True only after the last onInitialize step and until a transition or onRelease clears
        // it.
        return isInitialized;

    }
}
