/*
 * Runs one fight screen as an AEModule: onInitialize builds it over ten calls, onUpdate advances a
 * state machine held in state, onKeyPress and onKeyRelease turn key bits into Fighter actions, and
 * onRender3D and onRender2D draw the scene and an overlay chosen by state. A fight goes from
 * pre-fight through fight and post-fight. Then, depending on grh.game_mode, it moves on to fame
 * counting, a paid continue, game over, the arcade outro, the end of survival or the next tutorial
 * lesson. Fight progress, fame, records and resume data are kept in static grh fields, which
 * survive module switches. In Bluetooth mode the server simulates the fight and sends type 5 state
 * messages, while the client sends key presses (type 3), releases (type 4) and special results
 * (type 6). Leaving goes through the jumpTo methods or setModule after init is reset to 10, so the
 * next entry rebuilds everything.
 */
package Main;

import TelviNex.AEAnimationController;
import TelviNex.AECamera;
import TelviNex.AEEaseInOut;
import TelviNex.AEGeometry;
import TelviNex.AEGroup;
import TelviNex.AEKeyFrameTransform;
import TelviNex.AELookAtConstraint;
import TelviNex.AEMath;
import TelviNex.AEResourceManager;
import TelviNex.AEScene;
import TelviNex.AETransform;
import TelviNex.AEVector3D;

import TelbeNia.AEFont;
import TelbeNia.AEModule;
import TelbeNia.ChoiceWindow;
import TelbeNia.ImgAdjust;
import TelbeNia.MenuItem;
import TelbeNia.ScrollTextBox;
import TelbeNia.SimpleMenu;
import TelbeNia.Sound;
import TelbeNia.Weather;
import TelbeNia.WeatherSnow3DSim;
import TelbeNia.grh;

import MimeVo.Arena;
import MimeVo.ContentPool;
import MimeVo.Fighter;
import MimeVo.FighterAI;
import MimeVo.FighterFigure;
import MimeVo.GUI;

import com.Syvevo.AEBluetooth.FLBluetooth;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * The inherited fields ingame_time, elapsed_time and keystate drive every timer and held-key check
 * below; elapsed_time is added to or subtracted from the millisecond timers on each update.
 */
public class ModFight extends AEModule {
	// Temp vars
	private static boolean DISABLE_AI = false;
	/**
	 * Toggled by the 0x200 key bit only while grh.cheat_fight is set; onRender2D then prints 1000
	 * / elapsed_time, so a 40 ms frame shows 25. Being static, a toggle outlives onRelease and
	 * re-entry.
	 */
	private static boolean SHOW_FPS = false;
	/**
	 * Only gates the red HP and fame debug text drawn during Bluetooth fights.
	 */
	private static boolean WRITE_PROTOCOL_FILE = false;

	/**
	 * Sequence number written into each type 5 server message and incremented after each send; the
	 * client reads it and discards it.
	 */
	private long prot_id = 0;
	// Constants
	private static final int NO_OF_CAM_ANIMS = 30;

	/**
	 * Fixed height for both the look-at target and the camera in the follow camera of
	 * updateCamera, so both sit on one horizontal plane.
	 */
	private static final int TARGET_Y = 200;
	private static final int[] basic_damages = { 5, 5, 5, 5, 20, 3 };
	private static final int[] damage_multipliers = { 1, 1, 1, 1, 2, 1 };

	private static final int DOUBLE_PRESS_MILLIS = 250;

	/**
	 * Used only by the lesson restart prompt: round_time is set to ROUND_TIME + 12000 and keys are
	 * accepted once it falls below ROUND_TIME + 10000, which takes 2000 ms.
	 */
	private static final int ROUND_TIME = 90000;
	/**
	 * Round wins needed per survival fight, so a single won round ends each survival fight.
	 */
	private static final int SURVIVAL_WINS = 1;

	private static final int INTRO_TIME = 3000;
	/**
	 * Post-fight countdown in ms; onRender2D shows the result banner while more than 2500 ms
	 * remain.
	 */
	private static final int OUTRO_TIME = 5000;
	/**
	 * Continue question countdown in ms; onRender2D draws "0" + continue_time / 1000, so 9999
	 * starts at 09 and counts down to 00 before game over.
	 */
	private static final int CONTINUE_TIME = 9999;
	private static final int GAME_OVER_SCENE_TIME = 6500;
	private static final int CONTINUE_SCENE_TIME = 2500;
	/**
	 * Fame cost of a continue per difficulty, chosen in initContinueDecision; at 30 fame per
	 * second a cost of 150 counts down in 5000 ms.
	 */
	private static final int CONTINUE_COST_EASY = 150;
	private static final int CONTINUE_COST_NORMAL = 150;
	private static final int CONTINUE_COST_HARD = 200;
	private static final int BLOCK_START_TIME = 200; // Holding the block key longer than this starts blocking

	// Tutorial constants
	private static final int TUTORIAL_LESSON_TIME = 30000;
	/**
	 * Time in ms the game-over quote stays uncovered before the mask fades back in; a key press
	 * during the quote jumps game_over_time just past it.
	 */
	private static final int QUOTE_DISPLAY_TIME = 3500;

	//Fight states
	private static final int STATE_PRE_FIGHT = 0;
	/**
	 * Values of state. onUpdate, onKeyPress, onRender2D and onRender3D each branch on it, and
	 * pre_pause_state keeps the value that resuming from pause returns to.
	 */
	private static final int STATE_POST_FIGHT = 1;
	private static final int STATE_FIGHT = 2;
	private static final int STATE_PAUSE = 3;
	private static final int STATE_NEXT_FIGHT = 4;
	private static final int STATE_CONTINUE_QUESTION = 5;
	private static final int STATE_GAME_OVER = 6;
	private static final int STATE_CONTINUE_DECISION = 7;
	private static final int STATE_ARCADE_OUTRO_SEQUENCE = 8;
	private static final int STATE_SURVIVAL_OVER = 9;
	private static final int STATE_ADD_FAME = 10;
	private static final int STATE_CONTINUE = 11;
	// Tutorial states
	private static final int STATE_LESSON_COMMENT = 12;
	/**
	 * Lesson flow driven by lessonTextNext: comment text, LESSON_DEMO where the AI shows the move,
	 * more comment text, LESSON for practice until the bit-mask goal is met, then the remaining
	 * comment and LESSON_OVER with a repeat prompt; LESSON_HINT interrupts practice after
	 * TUTORIAL_LESSON_TIME.
	 */
	private static final int STATE_LESSON_DEMO = 13;
	private static final int STATE_LESSON = 14;
	private static final int STATE_LESSON_SHOW_ME = 15;
	private static final int STATE_LESSON_OVER = 16;
	private static final int STATE_LESSON_HINT = 17;
	private static final int STATE_HINT = 18;

	// In game pause menus
	private static final int INGAME_PAUSE_MENU = 0;
	/**
	 * Menu ids registered with SimpleMenu; the lesson-select submenu exists only in tutorial mode
	 * and hangs off the PAUSE_SELECT_LESSON item.
	 */
	private static final int INGAME_PAUSE_MENU_LESSON_SELECT = 1;


	// In game menu vars
	// Ingame menu items
	private static final int PAUSE_RESUME = 0;
	private static final int PAUSE_SOUND = 1;
	private static final int PAUSE_VIBRATION = 2;
	private static final int PAUSE_CONTROLS = 3;
	/**
	 * Positions in the root pause menu. The non-final ones are reassigned whenever step 10 of
	 * onInitialize builds the menu; -1 marks an item that is not in the current layout.
	 */
	private static int PAUSE_QUIT = 4;
	private static int PAUSE_SKIP_LESSON = -1;
	private static int PAUSE_RESTART_LESSON = -1;
	private static int PAUSE_SELECT_LESSON = -1;

	/**
	 * Fixed camera slots after the per-fighter special slots: 27 intro, 28 continue granted, 29
	 * game over. Slots 0 to 26 are three per fighter id, starting at 3 * id.
	 */
	private static final int CAM_INTRO = 27;
	private static final int CAM_MERCY = 28;
	private static final int CAM_DEATH = 29;


	// fight menu vars
	private SimpleMenu ingame_menu;
	/**
	 * Dialog shown while showMsg is true; keys go to it instead of the menu, and fire() reads the
	 * choice.
	 */
	private ChoiceWindow choiceWindow;
	private boolean showMsg;

	/**
	 * Cycles from 0 to 700 ms while the pause or hint screen shows no dialog; drawPauseMenu turns
	 * it into the bounce of the selection wings.
	 */
	private int selection_mark_time;
	/**
	 * An eighth of the screen width, set in step 4 of onInitialize; 30 px on a 240 px screen.
	 */
	private int margin_left;

	private ScrollTextBox box; // General text"window", used for menus, dialogs etc.
	/**
	 * True while the scroll box with controls help or a hint is drawn; on the pause screen an
	 * exact 0x40000 key closes it.
	 */
	private boolean showBox;

	// Fame countdown speed
	private static final int COUNTDOWN_DECS_PER_SECOND = 30;

	// mask vars
	private static final int MASK_SIZE = 32;
	/**
	 * 32×32 ARGB tile that drawMask spreads over the screen; the game-over sequence rewrites every
	 * entry each frame with fadeAlpha in the top byte.
	 */
	private int[] mask;
	/**
	 * Alpha of the mask, kept within 0..255 by the game-over fade.
	 */
	private int fadeAlpha;
	// 3D vars
	private AETransform playerTransform;
	private Arena arena;
	private Fighter player, opponent;

	/**
	 * Created fresh by initNewFight in every mode except Bluetooth, so it is null there; calls
	 * made during fights check the mode first.
	 */
	private FighterAI fighterAI;

	private AECamera cam;
	private AEScene scene;
	private AEGroup target;
	private AELookAtConstraint lookat;
	/**
	 * Parallel arrays of NO_OF_CAM_ANIMS keyframe animations for the camera and its look-at
	 * target; the same cameraID index is always played and updated on both.
	 */
	private AEAnimationController[] camAnim;
	private AEAnimationController[] targetAnim;
	/**
	 * Only created in arcade mode; elsewhere it stays null, which playSponsorThumbsDown,
	 * playSponsorThumbsUp and onRender3D check for.
	 */
	private AEGeometry sponsorMesh;

	// other vars
	private Image defeat, damage_up1, damage_up2, special_raster;
	private Image[] awards; // Arcade finish "awards", bronze, silver, gold
	private static final int MARGIN = 6;
	private static final int TEXT_OFFSET = 1;
	private static final int NUMBERS_OFFSET = 2;
	/**
	 * In this and the other two-slot input arrays, index 0 is the local player and index 1 the
	 * opponent. fire_held follows the 0x1000 key bit and star_held the 0x400 bit, with 0x800
	 * mapped onto 0x400.
	 */
	private boolean[] fire_held;
	private boolean[] star_held;
	/**
	 * Milliseconds that both fire and star have been held; onUpdate makes the heavy attack once
	 * this reaches the fighter's getHeavyAttackLoopTime.
	 */
	private int[] hold_fire;
	/**
	 * special_move_step is the position reached in Fighter.special_moves for the fighter's id;
	 * special_move_step_time counts ms since the last step, and onUpdate resets the sequence after
	 * 300 ms.
	 */
	private int[] special_move_step, special_move_step_time;
	/**
	 * 0 means not held. A press sets it to 1 and onUpdate adds elapsed_time, so more than
	 * BLOCK_START_TIME starts holdBlock, while a release before that becomes a backward step.
	 */
	private int[] block_held_time; // used for implementing "block gesture"
	// Outro vars
	private static final int TEXT_SPEED = 50; // milliseconds per character
	/**
	 * Lines per page of the arcade outro text, set to 4 in handleArcadeComplete.
	 */
	private static int NBR_OF_LINES;
	/**
	 * Index into lines of the first line on the current outro page; it advances by NBR_OF_LINES
	 * per page.
	 */
	private int top_line_index;
	/**
	 * lines holds the wrapped outro text. output is scratch space that the text renderers rebuild
	 * each frame, with lines cut to the characters revealed so far.
	 */
	private String[] lines;
	private String[] output;
	private String outro_text;
	/**
	 * 0 shows the outro text pages, 1 the total fame and 2 the reputation award; a confirm after
	 * step 2 leaves to the main menu.
	 */
	private int outro_step;
	private boolean text_fully_displayed;
	/**
	 * Round wins that end the match: SURVIVAL_WINS in survival, and grh.ARCADE_WINS in arcade and
	 * in the modes that take the default branch of step 4.
	 */
	private int needed_wins;
	/**
	 * Remaining round time in ms, set from grh.round_time by initNewFight; the fight update counts
	 * it down only with a time limit on, outside Bluetooth and while both fighters live.
	 */
	private int round_time;
	/**
	 * Counts rounds started. initNewFight increments it, so any caller that wants to replay the
	 * same round or lesson decrements it first. In tutorial mode it is the lesson number from 1 to
	 * 9, used as round - 1 to index tutorial_bit_masks and the lesson texts.
	 */
	private int round;
	/**
	 * Continue cost still to pay; displayed_fame is the number drawn, which during fame counting
	 * holds the running total instead.
	 */
	private int required_fame;
	private int displayed_fame;
	private int state;
	/**
	 * The state that resuming from pause goes back to.
	 */
	private int pre_pause_state;

	/**
	 * Per-phase millisecond timers. intro_time and outro_time count down; continue_time serves
	 * both the continue countdown and the fame count; game_over_time runs negative through the
	 * game-over and continue scenes.
	 */
	private int intro_time, outro_time, continue_time, game_over_time, fame_countdown_time;
	/**
	 * Copies of ingame_time and slow_mo_time taken on pause or when a hint opens. They are written
	 * back on resume, so both clocks continue from where they stopped.
	 */
	private long pause_time, pause_time_slowmo;
	private boolean renderPlayer; // flag to check if player is being rendered

	private long slow_mo_time; // "Fling slow motion vars"

	/**
	 * Specials start at slot 3 * fighter id and advance by one per special step, so fighter 2 uses
	 * slots 6, 7 and 8.
	 */
	private int cameraID; // ID of camera animation to be played


	//Arcade mode scoring vars
	private int add_fame;

	private AEEaseInOut ease; // Used for nice transition into continue scene

	/**
	 * Player fame before the fame count starts; STATE_ADD_FAME draws the player's fame falling
	 * from it while the total rises.
	 */
	private int old_fame = 0;


	// Quote vars - used in GAME_OVER state
	private boolean display_quote = false;
	/**
	 * Wrapped lines of the random game-over quote, chosen in handleGameOver; quote_character holds
	 * its attribution line.
	 */
	private String[] quote_text;
	private String quote_character;

	/**
	 * Scratch fields used only while readCamPositions parses a file; data and currentToken are
	 * cleared again in its finally block.
	 */
	private InputStream is;
	private byte[] data;
	private StringBuffer currentToken;

	/**
	 * Staged-initialization counter. onInitialize runs the step for the current value and then
	 * decrements it. Rendering is skipped until it reaches 0, and setting it back to 10 forces a
	 * full rebuild on the next entry.
	 */
	private int init = 10;

	/**
	 * Reusable writer for outgoing Bluetooth messages. Each send writes, flushes, copies
	 * toByteArray, sends and then resets the buffer, so the next message starts empty.
	 */
	private ByteArrayOutputStream bout = null;
	private DataOutputStream oos = null;
	/**
	 * Wrapped around each received message in onUpdate and closed after it is parsed.
	 */
	private ByteArrayInputStream bin = null;
	private DataInputStream oin = null;

	/**
	 * Last animation and fame values sent for each fighter; bluetoothServerSend sends a new state
	 * message whenever one of them differs.
	 */
	private int sent_p_anim;
	private int sent_o_anim;

	private int sent_p_fame;
	private int sent_o_fame;

	private int[] data_p;
	private int[] data_o;

	/**
	 * Set on the server when its player advances a special; the next state message then carries
	 * the special result, and the flag is cleared.
	 */
	private boolean sendSpecialNext = false;
	private boolean sendSlowMoEnd = false;

	private boolean p_anim_end = false;
	private boolean o_anim_end = false;
	private int deathsent = 0;
	
	private int minusOneCount = 0;
	/**
	 * Counts the state messages in which a fighter's animation list was sent as -1.
	 */
	private int minusOneSent = 0;

	// Data for erasing a saved fighting when game is over
	public boolean erase_saved_game = false;

	// Tutorial vars
	private Image proximo;
	/**
	 * Tutorial text stage: -1 is the intro before lesson 1, 0 the lesson explanation, 1 the text
	 * after the demo, 2 the text shown once the goal is met, and 3 the closing text of the last
	 * lesson. lessonTextNext advances it.
	 */
	private int lesson_step;
	/**
	 * Progress value passed to and returned by fighterAI.updateTutorialShowMove; -1 ends the demo.
	 */
	private int demo_step;
	/**
	 * Milliseconds spent in the lesson or hint. It is set to -2000 when a hint opens, so the
	 * 0x1000 key can close the hint only after 2 seconds.
	 */
	private int tutorial_time;
	private String[] tutorial_text;
	/**
	 * Index of the first tutorial_text line on the current three-line page.
	 */
	private int tutorial_text_line;
	/**
	 * Milliseconds the current page has been revealing at TEXT_SPEED; a confirm while text is
	 * still hidden adds 10000.
	 */
	private int text_display_time;
	private static final int TUTORIAL_NUMBER_OF_LINES = 3;
	private static final int TUTORIAL_NUMBER_OF_LESSONS = 9;

	// Per lesson: { required player bits, required opponent bits }
	private long[][] tutorial_bit_masks = { { 0x003C0000, 0 }, { 0x00000008, 0x00010000 }, { 0x00000100, 0 }, { 0x00000800, 0 }, { 0x01000000, 0 }, { 0x40000000, 0 }, { 0x00001000, 0 }, { 0, 0x04000000 }, { 0x00000002, 0 } };

	// Confetti vars (arcade outro)
	private Weather confetti;

	/**
	 * True when handleArcadeComplete stored a higher best fame; outro step 1 then blinks the
	 * record text.
	 */
	private boolean new_record;

	/**
	 * Award level from 1 to 3, taken from the arcade fame thresholds; outro step 2 draws
	 * awards[reputation - 1].
	 */
	private int reputation;

	/**
	 * Trail color drawn last for each fighter; onRender3D switches to a new color only when a new
	 * animation starts.
	 */
	private byte last_p_trails;

	private byte last_o_trails;

	private static final byte TRAILS_NONE = 0;

	private static final byte TRAILS_RED = 1;

	private static final byte TRAILS_BLUE = 2;

	/**
	 * Set only when step 1 of onInitialize finishes; it is cleared at the start of every
	 * onInitialize call and in onRelease.
	 */
	private boolean isInitialized;

	// Creates a fighter with the attributes of the given character
	private Fighter createFighter(Fighter fighter, int id) {
		// Builds a new Fighter for character id; the four columns of grh.char_attributes[id]
		// become strength, agility, constitution and charisma.
		fighter = new Fighter(id, 20 + id);
		fighter.setName(grh.fighter_names[id]);
		fighter.setStrength(grh.char_attributes[id][0]);
		fighter.setAgility(grh.char_attributes[id][1]);
		fighter.setConstitution(grh.char_attributes[id][2]);
		fighter.setCharisma(grh.char_attributes[id][3]);
		return fighter;
	}

	/**
	 * Called repeatedly until it returns 0. Each call runs the step for the current init value and
	 * then decrements it, so steps run from 10 down to 1, and steps 3 and 2 do nothing. The order
	 * matters: step 9 creates the fighters that steps 4 and 1 use, step 8 allocates the input
	 * arrays that initNewFight clears, and step 7 creates the camera and target that steps 6 and 5
	 * attach to.
	 */
	public int onInitialize() {
		// Cleared first, so the flag is true only right after the final step has completed.
		isInitialized = false;
		switch (init) {
		// Final step. In Bluetooth mode it returns 1 again, without decrementing, until a received
		// message starts with byte 1, which is the hello the other device sends in step 4; each
		// call polls FLBluetooth.update once.
		case 1: {
			opponent.setWaitForSpecialResult(false);
			player.setWaitForSpecialResult(false);
			if (grh.game_mode == grh.MODE_BLUETOOTH) {
				// Over Bluetooth only the opponent waits for a special result, which arrives by
				// message.
				opponent.setWaitForSpecialResult(true);
				player.setWaitForSpecialResult(false);
				data_o = new int[6];
				data_p = new int[6];
				FLBluetooth.update();
				if (FLBluetooth.dataReceived()) {
					byte[] bba = FLBluetooth.getReceivedData();
					if (bba[0] != 1) {
						return init;
					}
				} else {
					return init;
				}
			}
			initNewFight();
		}
			// Load last game
			if (grh.resume_last_game && grh.game_mode != grh.MODE_TRAINING) {
				// Cleared before loading, so the resume applies once. This runs after
				// initNewFight, so the saved round, time, health, fame and wins overwrite the
				// fresh values; initNewFight skipped its own save because the flag was still set.
				grh.resume_last_game = false;
				loadSpecificFightData();
			}
			isInitialized = true;
			break;

		// Mode setup. The fighters from step 9 already exist, so survival can carry
		// grh.survival_hp into the player's health.
		case 4: {
			if (choiceWindow == null) {
				choiceWindow = new ChoiceWindow();
			}
			// For example, 240 * 0.125 = 30 px.
			margin_left = (int) (grh.w * .125f);
			switch (grh.game_mode) {
			case grh.MODE_ARCADE:
			default:
				needed_wins = grh.ARCADE_WINS;
				round = 0;
				break;
			case grh.MODE_SURVIVAL:
				needed_wins = SURVIVAL_WINS;
				player.setHitPoints(grh.survival_hp);
				break;
			case grh.MODE_TUTORIAL:
				proximo = ImgAdjust.getCypherImage("/data/2d/240x320/tut_proximo.png");
				break;
			}
			// Init award images (arcade mode finish winning criteria)

			awards = new Image[3];
			// Bronze, silver and gold, indexed by reputation - 1.
			awards[0] = ImgAdjust.getCypherImage("/data/2d/240x320/vict_bronze.png");
			awards[1] = ImgAdjust.getCypherImage("/data/2d/240x320/vict_silver.png");
			awards[2] = ImgAdjust.getCypherImage("/data/2d/240x320/vict_gold.png");

			special_raster = ImgAdjust.getCypherImage("/data/2d/240x320/filter_red.png");

			grh.sound.stop();
			if (grh.volume != 0) {
				grh.sound.stop();
			}
			// Opens the reusable writer and sends the two-byte hello {1, char_id} that step 1 on
			// the other device waits for.
			if (grh.game_mode == grh.MODE_BLUETOOTH) {
				bout = new ByteArrayOutputStream();
				oos = new DataOutputStream(bout);
				byte[] ba = new byte[2];
				ba[0] = 1;
				ba[1] = (byte) grh.char_id;
				FLBluetooth.send(ba);
			}
		}
		break;
		// The look-at constraint keeps the camera aimed at target, so moving target in
		// updateCamera turns the view.
		case 5:
			scene = new AEScene();
			scene.addChild(cam);
			scene.addChild(target);
			lookat = new AELookAtConstraint(target, cam);
			scene.addConstraint(lookat);
			fadeAlpha = 0;
			// Allocated once. The game-over fade later overwrites its colors, and onRelease drops
			// it so the next entry starts again from this fill.
			if (mask == null) {
				mask = new int[MASK_SIZE * MASK_SIZE * 1];
				for (int i = 0; i < mask.length; i++) {
					mask[i] = 0xAA4E00;
				}
			}
			GUI.initFightModule(grh.char_id, grh.opponent_id);
			break;
			// Camera and target animation setups
		case 6: {
			// Loads one camera path and one target path per slot from cam_i.txt and target_i.txt;
			// a file that fails to parse passes null frames for that slot.
			AEKeyFrameTransform kft = new AEKeyFrameTransform();
			camAnim = new AEAnimationController[NO_OF_CAM_ANIMS];
			for (int i = 0; i < camAnim.length; i++) {
				camAnim[i] = new AEAnimationController();
			}
			for (int i = 0; i < camAnim.length; i++) {
				kft = new AEKeyFrameTransform();
				kft.setTarget(cam);
				kft.setTranslationFrames(readCamPositions("/data/cameras/cam_" + i + ".txt"));
				camAnim[i].addKeyFrameTransform(kft);
				kft = null;
			}
			targetAnim = new AEAnimationController[NO_OF_CAM_ANIMS];
			for (int i = 0; i < targetAnim.length; i++) {
				targetAnim[i] = new AEAnimationController();
			}
			for (int i = 0; i < targetAnim.length; i++) {
				kft = new AEKeyFrameTransform();
				kft.setTarget(target);
				kft.setTranslationFrames(readCamPositions("/data/cameras/target_" + i + ".txt"));
				targetAnim[i].addKeyFrameTransform(kft);
				kft = null;
			}
			break;
		}
		// Loads the defeat image, creates the camera at (0, 600, 2400) and sets it on the
		// renderer, then creates the empty group used as the look-at target.
		case 7:
			// Load defeat graphics
			defeat = ImgAdjust.getCypherImage("/data/2d/240x320/def_blood.png");

			// Init camera
			cam = AECamera.create(grh.w, grh.h, 720, 100, 32000);
			cam.translate(0, 600, 2400);
			cam.rotate(0, 0, 0);
			grh.renderer.setCamera(cam);
			target = new AEGroup();
			break;
		// Two-slot input state, with index 0 for the player and 1 for the opponent.
		case 8:
			fire_held = new boolean[2];
			star_held = new boolean[2];
			hold_fire = new int[2];
			special_move_step = new int[2];
			special_move_step_time = new int[2];
			block_held_time = new int[2];
			// The sponsor mesh exists only in arcade mode, which is the only mode that reaches the
			// continue decision where the mesh is shown.
			if (grh.game_mode == grh.MODE_ARCADE) {
				sponsorMesh = AEResourceManager.getGeometryResource(9);
				sponsorMesh.setAnimRange(0, 0);
				sponsorMesh.playAnim((byte) 2);
				sponsorMesh.setTranslation(60, 330, -1450);
				sponsorMesh.rotate(0, -1600, 0);
				sponsorMesh.setLayer(3);
				sponsorMesh.enableLight(true);
			}
			break;
		// Arcade fight index 4 is fought in the colosseum arena and every other fight in the
		// provincial one; tutorial mode also sets current_fight to -1.
		case 9: {
			if (grh.current_fight == 4 && grh.game_mode == grh.MODE_ARCADE) {
				arena = new Arena(ContentPool.ARENA_COLOSSEUM_0, false);
			} else if (grh.game_mode == grh.MODE_TUTORIAL) {
				grh.current_fight = -1;
				arena = new Arena(ContentPool.ARENA_PROVINCIAL_0, false);
			} else {
				arena = new Arena(ContentPool.ARENA_PROVINCIAL_0, false);
			}
			player = createFighter(player, grh.char_id);
			opponent = createFighter(opponent, grh.opponent_id);
			// Positions 0 and 1 are the two starting sides; initNewFight sets them again and swaps
			// them on a Bluetooth client.
			player.setPosition(0);
			opponent.setPosition(1);

			// Each fighter keeps a link to the other, which calls such as getOpponent in the key
			// handlers use.
			player.setOpponent(opponent);
			opponent.setOpponent(player);

			player.setIsPlayer(true);
			opponent.setIsPlayer(false);
		}
		break;

		// Builds the pause menu. round still holds the previous lesson here because step 1
		// increments it later, so a round of 8 means lesson 9 is next and the skip item is left
		// out.
		case 10: {
			display_quote = false;
			erase_saved_game = false;
			ingame_menu = new SimpleMenu();
			int menu_len = 5; // resume, sound, vibration, controls, quit
			if (grh.game_mode == grh.MODE_TUTORIAL) {
				menu_len = 8; // resume, sound, vibrate, controls, restart lesson, skip lesson, lesson select, quit
				if (round >= TUTORIAL_NUMBER_OF_LESSONS - 1) {
					menu_len = 7; // skip lesson no longer available
				}
			}
			MenuItem[] rootMenu = new MenuItem[menu_len];
			rootMenu[PAUSE_RESUME] = new MenuItem(grh.gameText.getText(20), null);
			rootMenu[PAUSE_SOUND] = new MenuItem(grh.gameText.getText(26), new String[] { grh.gameText.getText(27), "25%", "50%", "75%", "100%" });
			rootMenu[PAUSE_VIBRATION] = new MenuItem(grh.gameText.getText(29), new String[] { grh.gameText.getText(28), grh.gameText.getText(27) });
			if (grh.vibration) {
				rootMenu[PAUSE_VIBRATION].setToggleIndex(0);
			} else {
				rootMenu[PAUSE_VIBRATION].setToggleIndex(1);
			}
			// The toggle index and grh.volume share one numbering, which optionsToggle relies on.
			rootMenu[PAUSE_SOUND].setToggleIndex(grh.volume);
			rootMenu[PAUSE_CONTROLS] = new MenuItem(grh.gameText.getText(22), null);
			if (grh.game_mode == grh.MODE_TUTORIAL) {
				// Tutorial layout: restart 4, skip 5, select 6, quit 7. In the last lesson skip is
				// -1, select 5 and quit 6.
				PAUSE_RESTART_LESSON = 4;
				if (round < TUTORIAL_NUMBER_OF_LESSONS - 1) {
					PAUSE_SKIP_LESSON = 5;
					PAUSE_SELECT_LESSON = 6;
				} else {
					PAUSE_SKIP_LESSON = -1;
					PAUSE_SELECT_LESSON = 5;
				}
				PAUSE_QUIT = PAUSE_SELECT_LESSON + 1;
				rootMenu[PAUSE_RESTART_LESSON] = new MenuItem(grh.gameText.getText(119), null);
				if (PAUSE_SKIP_LESSON != -1) {
					rootMenu[PAUSE_SKIP_LESSON] = new MenuItem(grh.gameText.getText(120), null);
				}
				rootMenu[PAUSE_SELECT_LESSON] = new MenuItem(grh.gameText.getText(121), null);
			} else {
				PAUSE_QUIT = 4;
			}
			rootMenu[PAUSE_QUIT] = new MenuItem(grh.gameText.getText(117), null);
			ingame_menu.addMenu(INGAME_PAUSE_MENU, null, rootMenu);
			if (grh.game_mode == grh.MODE_TUTORIAL) {
				MenuItem[] lesson_menu = new MenuItem[TUTORIAL_NUMBER_OF_LESSONS];
				for (int i = 0; i < lesson_menu.length; i++) {
					lesson_menu[i] = new MenuItem(grh.gameText.getText(169 + i), null);
				}
				// The lesson list opens as a submenu of the PAUSE_SELECT_LESSON item; item i
				// starts lesson i + 1 once initNewFight increments round.
				ingame_menu.addMenu(INGAME_PAUSE_MENU_LESSON_SELECT, new int[] { PAUSE_SELECT_LESSON }, lesson_menu);
			}
			box = new ScrollTextBox(grh.gameText.getText(45)); // text window box related
		}
		break;
		default:
			break;
		}
		// Bluetooth step 1 returns above before reaching this line, so init stays 1 until the
		// hello arrives.
		init--;
		return init;
	}

	/**
	 * Drops every reference built by onInitialize and resets init to 10, so the next entry
	 * rebuilds from scratch.
	 */
	public void onRelease() {
		isInitialized = false;
		init = 10;
		// The flag is set by game over, arcade completion or the end of survival; only then is the
		// saved game of the current mode removed.
		if (erase_saved_game) {
			grh.deleteLastGame(grh.game_mode);
		}
		ingame_menu = null;
		if (choiceWindow != null) {
			choiceWindow.release();
		}
		choiceWindow = null;
		mask = null;
		playerTransform = null;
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
		fighterAI = null;
		cam = null;
		scene = null;
		target = null;
		lookat = null;
		box = null;
		ease = null;
		if (camAnim != null) {
			for (int i = 0; i < camAnim.length; i++) {
				camAnim[i] = null;
			}
			camAnim = null;
		}
		if (targetAnim != null) {
			for (int i = 0; i < targetAnim.length; i++) {
				targetAnim[i] = null;
			}
			targetAnim = null;
		}
		sponsorMesh = null;
		defeat = null;
		special_raster = null;
		if (awards != null) {
			for (int i = 0; i < awards.length; i++) {
				awards[i] = null;
			}
			awards = null;
		}
		fire_held = null;
		star_held = null;
		hold_fire = null;
		special_move_step = null;
		special_move_step_time = null;
		block_held_time = null;
		if (lines != null) {
			for (int i = 0; i < lines.length; i++) {
				lines[i] = null;
			}
			lines = null;
		}
		if (output != null) {
			for (int i = 0; i < output.length; i++) {
				output[i] = null;
			}
			output = null;
		}
		is = null;
		data = null;
		currentToken = null;
		proximo = null;
		if (tutorial_text != null) {
			for (int i = 0; i < tutorial_text.length; i++) {
				tutorial_text[i] = null;
			}
			tutorial_text = null;
		}
		confetti = null;
		bout = null;
		oos = null;
		bin = null;
		oin = null;
		data_p = null;
		data_o = null;
		// Engine resources and the GUI fight assets are freed last, after the references to them
		// are gone.
		AEResourceManager.releaseAllResources();
		GUI.release();
	}

	/**
	 * Reads the whole resource into data and leaves the stream in is.
	 */
	private void loadFile(String filename) throws Exception {
		is = Class.class.getResourceAsStream(filename);
		// available() and a single read may both give less than the whole file, so it is read in
		// parts until the stream ends.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		for (int n = is.read(chunk); n != -1; n = is.read(chunk))
			bytes.write(chunk, 0, n);
		is.close();
		data = bytes.toByteArray();
	}

	/**
	 * Parses a file of comma-terminated integers. The first pass counts commas to size the array,
	 * and the second parses each token when its comma is reached. Text after the last comma is
	 * ignored, so "10,20,30" gives {10, 20}. Any other character in a token, such as a space or a
	 * line break, makes parseInt throw, and the method returns null; a missing resource also ends
	 * here with null.
	 */
	private int[] readCamPositions(String filePath) {
		int[] res = null;
		try {
			loadFile(filePath);
			currentToken = new StringBuffer(30);
			int len = 0;
			// First pass: only the comma count matters.
			for (int i = 0; i < data.length; i++) {
				char c = (char) data[i];
				if (c == ',') {
					len++;
					currentToken = new StringBuffer(30);
				} else {
					currentToken.append(c);
				}
			}
			res = new int[len];
			currentToken = new StringBuffer(30);
			int it = 0;
			for (int i = 0; i < data.length; i++) {
				char c = (char) data[i];
				if (c == ',') {
					// Second pass: each comma parses the token before it, and the first pass's
					// count sizes res exactly.
					res[it] = Integer.parseInt(currentToken.toString());
					it++;
					currentToken = new StringBuffer(30);
				} else {
					currentToken.append(c);
				}
			}
		} catch (Exception e) {
			System.out.println("readCam: Error loading file " + filePath);
			res = null;
		} finally {
			if (currentToken != null) {
				currentToken = null;
			}
			// data is dropped whether or not parsing worked, so the loaded bytes never outlive one
			// call.
			data = null;
		}
		return res;
	}

	/**
	 * Graphics.drawRGB with processAlpha true blends each mask pixel by its alpha byte, which is
	 * how fadeAlpha darkens the scene.
	 */
	private void drawMask() {
		// Tiles the 32×32 mask over the whole screen. The +1 covers a partial last tile, cut to the
		// screen's edge. On a 240 pixel width that is 240/32+1 = 8 columns.
		for (int i = 0; i < grh.w / MASK_SIZE + 1; i++) {
			for (int j = 0; j < grh.h / MASK_SIZE + 1; j++) {
				grh.g.drawRGB(mask, 0, MASK_SIZE, i * MASK_SIZE, j * MASK_SIZE, Math.min(MASK_SIZE, grh.w - i * MASK_SIZE), Math.min(MASK_SIZE, grh.h - j * MASK_SIZE), true);
			}
		}
	}

	// Handle menu toggles
	private void optionsToggle(int key, int currentItem, int toggleIndex) {
		// Handle options settings
		switch (currentItem) {
		// The toggle index and grh.volume use one numbering (see the menu setup), so adding one
		// moves to the next level. Reaching Sound.volumes.length wraps to 0, which stops the
		// sound.
		case PAUSE_SOUND: {
			grh.volume = toggleIndex + 1;
			if (grh.volume >= Sound.volumes.length) {
				grh.volume = 0;
			}
			if (grh.volume == 0) {
				grh.sound.stop();
			} else if (grh.volume == 1) {
			}
			grh.sound.setVolume(grh.volume);
			grh.saveSettings();
		}
		break;
		case PAUSE_VIBRATION: {
			// The menu setup gives index 0 when vibration is on, so a press while 0 is shown turns
			// vibration off; the setting flips on each press.
			grh.vibration = toggleIndex != 0;
			grh.saveSettings();
		}
		break;
		default:
			break;
		}
	}

	/**
	 * Saves arcade or survival progress, resets round so the next fight counts from 1, and hands
	 * control to the menu module.
	 */
	private void jumpToNextFight() {
		init = 10;//Force onInit in next round
		if (grh.game_mode == grh.MODE_ARCADE || grh.game_mode == grh.MODE_SURVIVAL) {
			saveGame();
		}
		grh.sound.stop();
		round = 0;
		grh.handle.setModule(grh.modules[grh.M_MENU]);
	}

	/**
	 * Ends the match and returns to the main menu. The Bluetooth link is dropped and the streams
	 * are closed in every mode, and arcade or survival progress is saved.
	 */
	private void jumpToMainMenu() {
		init = 10;//Force onInit in next round
		((ModMenu) grh.modules[grh.M_MENU]).reset();
		// The menu is told to show the disconnect notice only when the link was already lost, not
		// when this side quit.
		if (grh.game_mode == grh.MODE_BLUETOOTH && FLBluetooth.isDisconnected()) {
			((ModMenu) grh.modules[grh.M_MENU]).showBluetoothTerminate();
		}
		FLBluetooth.disconnect(false);
		try {
			oos.close();
			bout.close();
			oin.close();
			bin.close();
		} catch (Exception e) {
		}
		oos = null;
		bout = null;
		grh.sound.stop();
		if (grh.game_mode == grh.MODE_ARCADE || grh.game_mode == grh.MODE_SURVIVAL) {
			saveGame();
		}
		round = 0;
		grh.handle.setModule(grh.modules[grh.M_MENU]);
	}

	/**
	 * Returns to character selection; training uses this when its match ends.
	 */
	private void jumpToCharacterSelect() {
		init = 10;//Force onInit in next round
		grh.sound.stop();
		((ModMenu) grh.modules[grh.M_MENU]).jumpToCharSelect();
		if (grh.game_mode == grh.MODE_ARCADE || grh.game_mode == grh.MODE_SURVIVAL) {
			saveGame();
		}
		round = 0;
		grh.handle.setModule(grh.modules[grh.M_MENU]);
	}

	// Tracks the held keys on the Bluetooth client; the server performs the actions
	private void clientKeyPress(int key, Fighter fighter) {

		// On the client the server runs the fight, so presses only set the same held flags that
		// the server-side handler would set, always in slot 0; onUpdate uses them to avoid
		// re-sending keys that are still held.
		if ((key & 0x400) != 0 && !star_held[0]) {
			star_held[0] = true;
		}
		if ((key & 0x1000) != 0 && !fire_held[0]) {
			if (grh.game_mode == grh.MODE_TUTORIAL && round == 1) {
				;
			} // no attacks in tutorial lesson 1
			else {
				fire_held[0] = true;
			}
		}
		if ((key & 0x2000) != 0 && (fighter.canMove() || fighter.animAbortPossible())) {
			block_held_time[0] = 1;
		}
	}

	/**
	 * Mirrors the flag resets of handleFightKeyRelease for slot 0 without acting on the fighter.
	 */
	private void clientKeyRelease(int key, Fighter fighter) {
		if ((key & 0x1000) != 0) {
			star_held[0] = false;
			fire_held[0] = false;
			hold_fire[0] = 0;
		}
		if ((key & 0x400) != 0) {
			star_held[0] = false;
			fire_held[0] = false;
			hold_fire[0] = 0;
			special_move_step[0] = 0;
		}
		if ((key & 0x2000) != 0) {
			block_held_time[0] = 0;
		}
	}

	/**
	 * Turns one key press into fighter actions. id selects the slot in the input arrays.
	 * receivedAction is true for keys from the Bluetooth client, whose moves skip the border
	 * correction done for local ones. update_hold is true when onUpdate re-issues a key that is
	 * still held, so the 0x1000 bit does not start a new plain attack. Any key that does not
	 * advance the special sequence resets it at the end.
	 */
	private void handleFightKeyPress(int key, Fighter fighter, int id, boolean receivedAction, boolean update_hold) {
		// Handle fight
		if (fighter.getOpponent().performsSpecial()) { // ignore certain keys while opp is doing special
			return;
		}
		// ONLY process fire key if special perform is slowmotion cancel
		if (fighter.performsSpecial()) {
			// During the fighter's own special only an exact 0x1000 press gets through, and only
			// in slow motion; it then reaches the special-cancel attack below.
			if (key != 0x1000) {
				return;
			}
			if (!fighter.isInSlowMoMode()) {
				return;
			}
		}
		// Pressing star while fire is already held starts the heavy attack; the reverse order is
		// handled under the 0x1000 bit below.
		if ((key & 0x400) != 0 && !star_held[id]) {
			star_held[id] = true;
			// Check for firestar combo
			if (fire_held[id]) {
				if (grh.game_mode == grh.MODE_TUTORIAL && round < 4) {
					;
				} // no heavy attack before tutorial lesson 4
				else {
					if (fighter.prepareHeavyAttack(false, false)) {
						hold_fire[id] = 0;
					} else {
						star_held[id] = false;
					}
				}
			}
		}
		// With star held, a key equal to the next entry of the fighter's special_moves sequence
		// advances it, but only at range and while the opponent is not moving backwards.
		if (star_held[id] && key == Fighter.special_moves[fighter.getID()][special_move_step[id]] && !fighter.opponentInCloseRange() && !fighter.opponentWillBeInCloseRange()
				&& fighter.getOpponent().getCurrentAnim() != FighterFigure.ANIM_MOVE_BACKWARDS) {
			if (grh.game_mode == grh.MODE_TUTORIAL && round < 6) {
				;
			} // no special before tutorial lesson 6
			else {
				special_move_step[id]++;
				special_move_step_time[id] = 0;
				// Sequence complete: it is reset and the special is tried; on success the camera
				// switches to the first of the fighter's three special slots.
				if (special_move_step[id] >= Fighter.special_moves[fighter.getID()].length) {
					special_move_step[id] = 0;
					if (fighter.performSpecialAttack(false)) {
						playerTransform = fighter.getTransform();
						cameraID = 3 * fighter.getID();
						camAnim[cameraID].play(0);
						targetAnim[cameraID].play(0);
					}
				}
				// Returns after every accepted step and so skips the reset at the end; the
				// sequence lasts until the 300 ms timeout in onUpdate.
				return;
			}
		}

		// Left moves unless star is held or the fighter is blocking; with star held it triggers
		// cheer instead.
		if ((key & 0x8000) != 0) {
			if (!star_held[id]) {
				if (fighter.moveLeftPossible() && !fighter.isBlocking()) {
					if (receivedAction) {
						fighter.moveLeft(false);
					} else {
						if (!fighter.moveLeft(false)) {
							// checkForBorders runs only for local moves that moveLeft refused.
							fighter.checkForBorders();
						}
					}
				}
			} else {
				if (grh.game_mode == grh.MODE_TUTORIAL && round < 9) {
					;
				} //no taunts :) below tutorial lesson 9
				else {
					fighter.cheer();
				}
			}
		}
		if ((key & 0x10000) != 0 && !star_held[id]) {
			if (fighter.moveRightPossible() && !fighter.isBlocking()) {
				if (receivedAction) {
					fighter.moveRight(false);
				} else {
					if (!fighter.moveRight(false)) {
						fighter.checkForBorders();
					}
				}
			}
		}

		// 0x4000 makes a shield attack when the opponent will be close, a power attack with star
		// held, and otherwise a forward move; outside Bluetooth the AI reacts to the attacks.
		if ((key & 0x4000) != 0) {
			if (fighter.opponentWillBeInCloseRange()) {
				if (grh.game_mode == grh.MODE_TUTORIAL && round < 8) {
					;
				} // No shield before tutorial lesson 8
				else {
					fighter.shieldAttack(false, false);
					if (!DISABLE_AI && grh.game_mode != grh.MODE_BLUETOOTH) {
						fighterAI.react(fighter.getCurrentAnim(), ingame_time);
					}
				}
			} else if (star_held[id]) {
				if (grh.game_mode == grh.MODE_TUTORIAL && round < 5) {
					;
				} // no power attack before tutorial lesson 5
				else {
					fighter.performAttack(true, false, false);
					if (!DISABLE_AI && grh.game_mode != grh.MODE_BLUETOOTH) {
						fighterAI.react(fighter.getCurrentAnim(), ingame_time);
					}
				}
			} else {
				fighter.moveForward(false);
			}
		} else if ((key & 0x2000) != 0) {
			if (grh.game_mode == grh.MODE_TUTORIAL && round < 7) {
				if (fighter.moveBackwardsPossible() && !fighter.moveBackward(false)) {
					fighter.checkForBorders();
				}
			} else {
				if (fighter.canMove() || fighter.animAbortPossible()) {
					block_held_time[id] = 1;
				}
			}
		}

		// A fire press makes a plain attack unless star is held or the key is a re-issue. Because
		// && binds first, a fighter in its special always attacks here, which is the slow-motion
		// cancel. With star held it starts the heavy attack instead.
		if ((key & 0x1000) != 0 && !fire_held[id]) {
			if (grh.game_mode == grh.MODE_TUTORIAL && round == 1) {
				;
			} // no attacks in tutorial lesson 1
			else {
				fire_held[id] = true;
				if (!update_hold && !star_held[id] || fighter.performsSpecial()) { // second part is special cancel
					fighter.performAttack(false, false, false);
					if (!DISABLE_AI && grh.game_mode != grh.MODE_BLUETOOTH) {
						fighterAI.react(fighter.getCurrentAnim(), ingame_time);
					}
				}
				// Check for firestar combo
				else if (star_held[id] && fire_held[id]) {
					if (grh.game_mode == grh.MODE_TUTORIAL && round < 4) {
						;
					} // no heavy attack before tutorial lesson 4
					else {
						if (fighter.prepareHeavyAttack(false, false)) {
							hold_fire[id] = 0;
						} else {
							fire_held[id] = false;
						}
					}
				}
			}
		}
		// Reached only when no special step was taken, so any other key breaks the sequence.
		special_move_step[id] = 0;
	}

	/**
	 * Routes each press by state. The cheat bits return early in every state, even when their
	 * cheat is off. After the state switch, unless a case returned, the 0x40000 bit toggles pause
	 * for the pausable states.
	 */
	public void onKeyPress(int key) {
		// 0x800 is treated as 0x400 here and in onKeyRelease, so both drive star_held.
		if (key == 0x800) {
			key = 0x400;
		}
		// Cheat keys
		if ((key & 0x2) != 0) {
			if (grh.cheat_fight) {
				player.setHitPoints(1);
			}
			return;
		} else if ((key & 0x8) != 0) {
			if (grh.cheat_fight) {
				opponent.setHitPoints(1);
			}
			return;
		} else if ((key & 0x80) != 0) {
			if (grh.cheat_disableAI) {
				DISABLE_AI = !DISABLE_AI;
			}
			return;
		} else if ((key & 0x200) != 0) {
			if (grh.cheat_fight) {
				SHOW_FPS = !SHOW_FPS;
			}
			return;
		}
		switch (state) {
		case STATE_LESSON:
			if (showMsg) {
				// This message is the restart prompt shown when the opponent drops to 20 HP.
				// round_time was set to ROUND_TIME + 12000 and keeps falling while the prompt
				// shows, so keys work after 2000 ms.
				if (((key & 0x20000) != 0 || (key & 0x1000) != 0) && round_time < ROUND_TIME + 10000) {
					init = 10;
					showMsg = false;
					lesson_step = 0;
					// round-- cancels the increment in initNewFight, so the same lesson restarts
					// through a full re-init.
					round--;
					intro_time = 12345678;
					state = STATE_PRE_FIGHT;
					grh.handle.setModule(grh.modules[grh.M_FIGHT]);
				}
				return;
			}
			// fall through
		case STATE_FIGHT:
			// A Bluetooth client only sends its keys; the server plays them on its own opponent.
			if (grh.game_mode == grh.MODE_BLUETOOTH) {
				if (!FLBluetooth.isServer()) {
					try {
						// In slow motion with no result yet, the exact 0x1000 press is judged
						// locally, and its special result is sent as a type 6 message.
						if (player.performsSpecial() && player.isInSlowMoMode() && player.getSpecialResult() == 0 && key == 0x1000) {
							player.performAttack(false, true, false);
							oos.writeByte(6);
							oos.writeByte(player.getSpecialResult());
							oos.flush();
							byte[] sD = bout.toByteArray();
							FLBluetooth.send(sD);
							sD = null;
							bout.reset();
						} else if (!player.performsSpecial() && !opponent.performsSpecial() || key == 0x400) {
							oos.writeByte(3);
							oos.writeInt(key);
							oos.flush();
							byte[] sD = bout.toByteArray();
							FLBluetooth.send(sD);
							sD = null;
							bout.reset();
							clientKeyPress(key, player);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Server is updating
					handleFightKeyPress(key, player, 0, false, false);
				}
			} else {
				handleFightKeyPress(key, player, 0, false, false);
			}
			break;
		case STATE_PAUSE:
			// On the root menu 0x40000 resumes; inside the lesson list it goes back one level.
			if ((key & 0x40000) != 0 && !showMsg && !showBox) {
				if (ingame_menu.getCurrentMenu() == INGAME_PAUSE_MENU) {
					grh.saveSettings();
					state = pre_pause_state;
					handlePauseFightResume();
					ingame_time = pause_time;
					slow_mo_time = pause_time_slowmo;
					return;
				} else {
					// We're in a submenu and back option was pressed, go back.
					ingame_menu.back(PAUSE_SELECT_LESSON);
					return;
				}
			} else if (showBox) {
				// The box and the dialog react only to exact key values; any other key continues
				// to the code below.
				if (key == 0x40000) {
					showBox = false;
					return;
				}
			} else if (showMsg) {
				if (key == 0x40000) {
					showMsg = false;
					return;
				}
				if (key == 0x8000) {
					choiceWindow.up();
				}
				if (key == 0x10000) {
					choiceWindow.down();
				}
			} else {
				if (key == 0x8000) {
					ingame_menu.up();
				}
				if (key == 0x10000) {
					ingame_menu.down();
				}
			}
			// 0x1000 or 0x20000 confirms the current item. Items that need confirmation take two
			// passes: the first shows choiceWindow, and the second reads fire() and either acts or
			// goes back to the resume item.
			if (key == 0x1000 || key == 0x20000) {
				if (ingame_menu.getCurrentMenu() == INGAME_PAUSE_MENU) {
					switch (ingame_menu.getCurrentItem()) {
					// returns you to previous state
					case PAUSE_RESUME: {
						grh.saveSettings();
						state = pre_pause_state;
						if (pre_pause_state == STATE_FIGHT) {
							handlePauseFightResume();
						}
						// Restores the clock saved when pausing.
						ingame_time = pause_time;
						return;
					}
					case PAUSE_SOUND:
					case PAUSE_VIBRATION:
						optionsToggle(key, ingame_menu.getCurrentItem(), ingame_menu.getItemAt(ingame_menu.getCurrentItem()).getToggleIndex());
						break;
					case PAUSE_CONTROLS:
						showBox = true;
						box.setText(grh.gameText.getText(45));
						box.setTitle(grh.gameText.getText(22));
						box.fadeIn();
						box.resetScrollBar();
						break;
					default:
						int index = ingame_menu.getCurrentItem();
						if (index == PAUSE_QUIT) {
							if (showMsg) {
								showMsg = false;
								if (choiceWindow.fire()) {
									jumpToMainMenu();
									return;
								} else {
									ingame_menu.back(PAUSE_RESUME);
								}
							} else {
								// Arcade and survival show a different quit question from the
								// other modes.
								if (grh.game_mode != grh.MODE_ARCADE && grh.game_mode != grh.MODE_SURVIVAL) {
									choiceWindow.set(grh.gameText.getText(48), true);
								} else {
									choiceWindow.set(grh.gameText.getText(49), true);
								}
								showMsg = true;
							}
						} else if (index == PAUSE_SKIP_LESSON) {

							if (showMsg) {
								showMsg = false;
								if (choiceWindow.fire()) {
									// There is no round-- here, so the increment in initNewFight
									// moves on to the next lesson.
									lesson_step = 0;
									init = 10;
									grh.handle.setModule(grh.modules[grh.M_FIGHT]);
									return;
								} else {
									ingame_menu.back(PAUSE_RESUME);
								}
							} else {
								choiceWindow.set(grh.gameText.getText(180), true);
								showMsg = true;
							}

						} else if (index == PAUSE_RESTART_LESSON) {
							if (showMsg) {
								showMsg = false;
								if (choiceWindow.fire()) {
									// round-- cancels the coming increment, so the same lesson
									// restarts.
									round--;
									lesson_step = 0;
									init = 10;
									grh.handle.setModule(grh.modules[grh.M_FIGHT]);
									return;
								} else {
									ingame_menu.back(PAUSE_RESUME);
								}
							} else {
								choiceWindow.set(grh.gameText.getText(179), true);
								showMsg = true;
							}
						}
						break;
					}

				} else if (ingame_menu.getCurrentMenu() == INGAME_PAUSE_MENU_LESSON_SELECT) {
					if (showMsg) {
						showMsg = false;
						if (choiceWindow.fire()) {
							// Item index i becomes round, and the increment in initNewFight then
							// starts lesson i + 1.
							round = ingame_menu.getCurrentItem();
							lesson_step = 0;
							init = 10;
							grh.handle.setModule(grh.modules[grh.M_FIGHT]);
							return;
						}
					} else {
						choiceWindow.set(grh.gameText.getText(181), true);
						showMsg = true;
					}
				}
				// Passes the confirm to the menu itself once the handling above has finished.
				ingame_menu.select();
			}
			break;
		case STATE_NEXT_FIGHT: // skip if fire key pressed
			if ((key & 0x20000) != 0 || (key & 0x1000) != 0) {
				state = STATE_PRE_FIGHT;
				jumpToNextFight();
				return;
			}
			break;
		case STATE_CONTINUE_QUESTION:
			// Confirm pays for a continue with fame; 0x40000 declines and goes straight to game
			// over.
			if ((key & 0x20000) != 0 || (key & 0x1000) != 0) {
				initContinueDecision();
				return;
			} else if ((key & 0x40000) != 0) {
				movePlayersToStart();
				handleGameOver();
				return;
			}
			break;
		case STATE_GAME_OVER:	//skip game over screen
			// Any key moves game_over_time one ms past the current phase's limit, so the next
			// update starts the fade or ends the quote.
			if (!display_quote) {
				game_over_time = -(GAME_OVER_SCENE_TIME + 1);
			} else {
				game_over_time = -(QUOTE_DISPLAY_TIME + 1);
			}
			break;
		case STATE_CONTINUE_DECISION: // skip fame counting step if fire key pressed
			if ((key & 0x20000) != 0 || (key & 0x1000) != 0) {
				// The first confirm finishes the count at once. When fame remains it returns, so
				// the next update deducts the rest and a second press decides; with no fame it
				// decides now.
				if (continue_time > 0) {
					continue_time = 0;
					if (grh.total_fame > 0) {
						return;
					}
				}
				// After the count, required_fame is 0 if the cost was fully paid, so any fame left
				// grants the continue. For example, 400 fame and a cost of 150 leave 250 > 0,
				// while with 100 fame the total reaches 0 and the result is game over.
				if (grh.total_fame - required_fame > 0) {
					handleContinueGranted();
				} else {
					handleGameOver();
				}
				return;
			}
			break;
		case STATE_ARCADE_OUTRO_SEQUENCE: // confetti scene
			if ((key & 0x20000) != 0 || (key & 0x1000) != 0) {
				// Step 0 pages through the text. A press while a page is still revealing adds
				// 32000 ms, which at 50 ms per character reveals 640 more. A press on a full page
				// moves to the next page, and on the last page it goes to step 1.
				if (outro_step == 0) {
					if (top_line_index + NBR_OF_LINES < lines.length) {
						if (!text_fully_displayed) {
							outro_time += 32000; // Fast-forward text
							return;
						} else {
							text_fully_displayed = false;
							top_line_index += NBR_OF_LINES;
							outro_time = 0;
						}
					} else {
						if (!text_fully_displayed) {
							outro_time += 32000; // Fast-forward text
							return;
						} else {
							outro_step++;
						}
					}
				} else if (outro_step == 1) {
					outro_step++;
				} else {
					jumpToMainMenu();
				}
				return;
			}
			break;
		case STATE_SURVIVAL_OVER:
			if ((key & 0x20000) != 0 || (key & 0x1000) != 0) {
				jumpToMainMenu();
			}
			break;
		case STATE_ADD_FAME:
			if ((key & 0x20000) != 0 || (key & 0x1000) != 0) {
				// The first confirm completes the count; the next one applies it.
				if (continue_time < fame_countdown_time) {
					continue_time = fame_countdown_time;
					return;
				}
				// Arcade and training bank add_fame. Until the player has needed_wins, the next
				// round starts in place. After that, the last opponent leads to the arcade ending,
				// training goes to character select, and other arcade fights go to the menu with
				// the next opponent chosen.
				if (grh.game_mode == grh.MODE_ARCADE || grh.game_mode == grh.MODE_TRAINING) {
					grh.total_fame += add_fame;
					add_fame = 0;
					if (player.getWins() < needed_wins) {
						initNewFight();
						updateCamera();
						return;
					} else {
						// Winner of the arcade mode, show arcade mode finish sequence
						if (grh.current_fight == grh.arcade_opponents[grh.char_id].length - 1) {
							handleArcadeComplete();
						} else {
							if (grh.game_mode == grh.MODE_TRAINING) {
								jumpToCharacterSelect();
							} else {
								grh.current_fight++;
								grh.opponent_id = grh.arcade_opponents[grh.char_id][grh.current_fight];
								state = STATE_PRE_FIGHT;
								jumpToNextFight();
							}
						}
						return;
					}
				} else if (grh.game_mode == grh.MODE_SURVIVAL) {
					grh.total_fame += add_fame;
					// Heals by a third of the fame earned, at most half of the health lost, and
					// stores the result as the next fight's health. For example, with survival_hp
					// 100, 40 left and add_fame 90: min(30, 30) = 30, so the next fight starts at
					// 70.
					int hp = ((add_fame / 3) > ((grh.survival_hp - player.getHitPoints()) / 2)) ? ((grh.survival_hp - player.getHitPoints()) / 2) : (add_fame / 3);
					add_fame = 0;
					grh.survival_hp = player.getHitPoints() + hp;
					// Steps to the next survival opponent at least once and skips the player's own
					// character; passing the end of the list starts over and raises the difficulty
					// one level, up to hard.
					do {
						grh.current_fight++;
						if (grh.current_fight == grh.survival_opponents.length) {
							if (grh.difficulty == grh.DIFFICULTY_EASY) {
								grh.difficulty = grh.DIFFICULTY_NORMAL;
							} else if (grh.difficulty == grh.DIFFICULTY_NORMAL) {
								grh.difficulty = grh.DIFFICULTY_HARD;
							}
							grh.current_fight = 0;
						}
						grh.opponent_id = grh.survival_opponents[grh.current_fight];
					} while (grh.char_id == grh.opponent_id);
					// Survival re-enters the fight module directly instead of going through the
					// menu.
					state = STATE_PRE_FIGHT;
					init = 10;
					grh.handle.setModule(grh.modules[grh.M_FIGHT]);
					return;
				}
			}
			break;
		case STATE_CONTINUE:
			// Any key ends the continue scene on the next update.
			game_over_time = -(CONTINUE_SCENE_TIME + 1);
			break;
		case STATE_LESSON_COMMENT:
			if ((key & 0x20000) != 0 || (key & 0x1000) != 0) {
				// If current text is not fully displayed, we fast forward
				if (output != null && !output[output.length - 1].equals(tutorial_text[tutorial_text_line + output.length - 1])) {
					// Adds 10000 ms, which is 200 characters at 50 ms each, so the page shows in
					// full on the next draw. output is built by drawLessonComment, so this check
					// is skipped before the first draw.
					text_display_time += 10000;
				} else {
					lessonTextNext();
					return;
				}
			}
			break;
		case STATE_LESSON_OVER:
			// Yes on the choice repeats the lesson by undoing the coming round increment. After
			// lesson 9 without a repeat, round equals TUTORIAL_NUMBER_OF_LESSONS and the tutorial
			// returns to the main menu.
			if (showMsg) {
				if (key == 0x8000) {
					choiceWindow.up();
				}
				if (key == 0x10000) {
					choiceWindow.down();
				}
				if ((key & 0x20000) != 0 || (key & 0x1000) != 0) {
					showMsg = false;
					lesson_step = 0;
					intro_time = 12345678;
					state = STATE_PRE_FIGHT;
					init = 10;
					if (choiceWindow.fire()) {
						round--;
					}
					if (round == TUTORIAL_NUMBER_OF_LESSONS) {
						jumpToMainMenu();
						return;
					}
					grh.handle.setModule(grh.modules[grh.M_FIGHT]);
				}
				return;
			}
			break;
		case STATE_LESSON_HINT:
			if (showMsg) {
				// tutorial_time starts negative, so early presses of the fire key are ignored
				if ((key & 0x20000) != 0 || (key & 0x1000) != 0 && tutorial_time >= 0) {
					showMsg = false;
					state = STATE_LESSON;
					tutorial_time = 0;
				}
				return;
			}
			break;
		case STATE_HINT:
			if (showBox) {
				if ((key & 0x20000) != 0 || (key & 0x1000) != 0 && tutorial_time >= 0) { // second term because of latchup, see above
					showBox = false;
					state = grh.game_mode == grh.MODE_TUTORIAL ? STATE_LESSON : STATE_FIGHT; // a lesson shows hints too
					tutorial_time = 0;
					// Restores the clock saved when the hint opened.
					ingame_time = pause_time;
				}
				return;
			}
			break;
		default:
			break;
		}
		// Pause key
		if ((key & 0x40000) != 0) {
			// The pausable states are fight, pre-fight and the lesson states listed. Pausing saves
			// both clocks; in Bluetooth it ends the match at once.
			if (state != STATE_PAUSE && state == STATE_FIGHT || state == STATE_PRE_FIGHT || state == STATE_LESSON || state == STATE_LESSON_COMMENT || state == STATE_LESSON_DEMO
					|| state == STATE_LESSON_SHOW_ME) {
				pre_pause_state = state;
				state = STATE_PAUSE;
				ingame_menu.setCurrentMenu(INGAME_PAUSE_MENU, 0);
				pause_time = ingame_time;
				pause_time_slowmo = slow_mo_time;
				if (grh.game_mode == grh.MODE_BLUETOOTH) {
					jumpToMainMenu();
				}
			} else if (state == STATE_PAUSE) {
				// A 0x40000 press that reaches this point while paused resumes with both clocks
				// restored.
				state = pre_pause_state;
				ingame_time = pause_time;
				slow_mo_time = pause_time_slowmo;
			}
		}
	}

	/**
	 * Replays the releases of keys that came up while paused, read from keystate, so the held
	 * flags and blocks do not stay stuck; called when pause is left.
	 */
	private void handlePauseFightResume() {
		// Handle key-up events that were lost during pause
		if ((keystate & 0x2000) == 0) {
			// A block is released only while it is still in progress, and not during a special.
			if (player.isBlocking()) {
				if (!player.performsSpecial() && !opponent.performsSpecial()) {
					handleFightKeyRelease(0x2000, player, 0);
				}
			}
		}
		if ((keystate & 0x400) == 0) {
			handleFightKeyRelease(0x400, player, 0);
		}
		if ((keystate & 0x1000) == 0) {
			handleFightKeyRelease(0x1000, player, 0);
		}

	}

	/**
	 * Release handling for one fighter slot. A 0x2000 press of at most BLOCK_START_TIME ms counts
	 * as a backward step, and a longer one ends the block. Releasing 0x1000 or 0x400 during the
	 * heavy-attack wind-up makes the attack if heavyAttackLoopDealsDamage allows it, and otherwise
	 * returns to idle; either release clears the held flags.
	 */
	private void handleFightKeyRelease(int key, Fighter fighter, int id) {
		if ((key & 0x2000) != 0) {
			// Tutorial
			if (grh.game_mode == grh.MODE_TUTORIAL && round < 7) {
				;
			} // don't allow regular player block moves before tutorial lesson 7
			else {
				// If button was only pressed for a very short time, it's not a block command but backward move
				if (block_held_time[id] <= BLOCK_START_TIME) {
					block_held_time[id] = 0;
					if (fighter.moveBackwardsPossible() && !fighter.moveBackward(false)) {
						fighter.checkForBorders();
					}
				} else {
					block_held_time[id] = 0;
					fighter.stopBlock(true);
					fighter.idle();
				}
			}
		}
		if ((key & 0x1000) != 0) {
			if (fighter.getCurrentAnim() == FighterFigure.ANIM_HEAVY_ATTACK_INIT || fighter.getCurrentAnim() == FighterFigure.ANIM_HEAVY_ATTACK_HOLD_LOOP) {
				if (fighter.heavyAttackLoopDealsDamage()) {
					fighter.performHeavyAttack(false);
				} else {
					fighter.idle();
				}
			}
			star_held[id] = false;
			fire_held[id] = false;
			hold_fire[id] = 0;
		}
		if ((key & 0x400) != 0) {
			if (fighter.getCurrentAnim() == FighterFigure.ANIM_HEAVY_ATTACK_INIT || fighter.getCurrentAnim() == FighterFigure.ANIM_HEAVY_ATTACK_HOLD_LOOP) {
				if (fighter.heavyAttackLoopDealsDamage()) {
					fighter.performHeavyAttack(false);
				} else {
					fighter.idle();
				}
			}
			star_held[id] = false;
			fire_held[id] = false;
			hold_fire[id] = 0;
			special_move_step[id] = 0;
		}
	}

	/**
	 * Release counterpart of onKeyPress, active only in the fight and lesson states; other states
	 * ignore releases.
	 */
	public void onKeyRelease(int key) {
		if (key == 0x800) {
			key = 0x400;
		}
		if (state == STATE_FIGHT || state == STATE_LESSON) {
			if (grh.game_mode == grh.MODE_BLUETOOTH) {
				if (!FLBluetooth.isServer()) {
					// The client sends type 4 unless its fighter is in a special; 0x400 releases
					// are always sent, as on the press side.
					if (!player.performsSpecial() || key == 0x400) {
						try {
							oos.writeByte(4);
							oos.writeInt(key);
							oos.flush();
							byte[] sD = bout.toByteArray();
							FLBluetooth.send(sD);
							sD = null;
							bout.reset();
							clientKeyRelease(key, player);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					// Server updates
					handleFightKeyRelease(key, player, 0);
				}
			} else {
				handleFightKeyRelease(key, player, 0);
			}
		}
	}

	/**
	 * Any status change in Bluetooth mode ends the match.
	 */
	public void onStatusChange(long status_on, long status_off) {
		if (grh.game_mode == grh.MODE_BLUETOOTH) {
			jumpToMainMenu();
		}
	}

	/**
	 * Places the camera and the look-at target on each call, in one of two ways. The scripted path
	 * plays camAnim and targetAnim[cameraID] in the local space of playerTransform. Otherwise a
	 * follow camera eases both toward positions computed from the fighters' future positions.
	 */
	private void updateCamera() {
		// Outside Bluetooth, a new special phase moves to the next of the three special camera
		// slots; handleSpecialNext does this in Bluetooth.
		if (grh.game_mode != grh.MODE_BLUETOOTH) {
			if (player.specialNext() || opponent.specialNext()) {
				cameraID++;
				camAnim[cameraID].play(0);
				targetAnim[cameraID].play(0);
			}
		}
		// The scripted branch applies in states outside the follow list, or while a camera
		// animation or slow motion runs and nobody has won.
		if (!(state == STATE_FIGHT || state == STATE_POST_FIGHT || state == STATE_ADD_FAME || state == STATE_LESSON || state == STATE_LESSON_DEMO || state == STATE_LESSON_COMMENT)
				|| (camAnim[cameraID].isPlaying() || player.isInSlowMoMode() || opponent.isInSlowMoMode()) && !player.hasWon() && !opponent.hasWon()) {
			// Paths only advance in these states; in other states the camera keeps its last place.
			if (camAnim[cameraID].isPlaying()
					&& (state == STATE_FIGHT || state == STATE_PRE_FIGHT || state == STATE_GAME_OVER || state == STATE_CONTINUE || state == STATE_LESSON || state == STATE_LESSON_DEMO
							|| state == STATE_LESSON_COMMENT)) {
				camAnim[cameraID].update((int) elapsed_time, (byte) 0);
				targetAnim[cameraID].update((int) elapsed_time, (byte) 0);
				// The path keyframes are relative to playerTransform, so each point is transformed
				// before use, and a special path follows the fighter who started it.
				AEVector3D result = new AEVector3D();
				AEVector3D vec = new AEVector3D(target.getPositionX(), target.getPositionY(), target.getPositionZ());
				result = playerTransform.getTransformed(vec, result);
				target.setTranslation(result);
				vec.set(cam.getPositionX(), cam.getPositionY(), cam.getPositionZ());
				result = playerTransform.getTransformed(vec, result);
				cam.setTranslation(result);
				result = null;
				vec = null;
			}
		} else {
			// Follow camera. Vectors here use 12-bit fixed point, as the >> 12 after each product
			// shows, so (0, 4096, 0) is the up direction with length one.
			AEVector3D dir = new AEVector3D();
			dir = opponent.getFuturePosition().sub(player.getFuturePosition(), dir);
			int len = dir.length();
			AEVector3D up = new AEVector3D(0, 4096, 0);
			AEVector3D right = new AEVector3D();
			right = dir.cross(up, right);
			right.normalize();
			AEVector3D ideal_target_pos = new AEVector3D();
			AEVector3D ideal_cam_pos = new AEVector3D();
			// After a win, the target moves onto the winner once the loser stops moving, and the
			// camera is placed from the player's side of the pair.
			if (player.hasWon() && !opponent.isMoving()) {
				ideal_target_pos.set(player.getFutureX(), TARGET_Y, player.getFutureZ());
				ideal_cam_pos.set(player.getFutureX() + dir.x / 2 + (right.x * 500 >> 12), TARGET_Y, player.getFutureZ() + (right.z * 500 >> 12));
			} else if (opponent.hasWon() && !player.isMoving()) {
				ideal_target_pos.set(opponent.getFutureX(), TARGET_Y, opponent.getFutureZ());
				ideal_cam_pos.set(player.getFutureX() + dir.x / 2 + (right.x * 500 >> 12), TARGET_Y, player.getFutureZ() + (right.z * 500 >> 12));
			} else {
				// During the fight the target is the midpoint, and the camera is set sideways from
				// it by twice the fighters' distance. For example, with right.x = 4096 and len =
				// 1000: (4096 * 1000 * 2) >> 12 = 2000 units.
				ideal_target_pos.set(player.getFutureX() + dir.x / 2, TARGET_Y, player.getFutureZ() + dir.z / 2);
				ideal_cam_pos.set(ideal_target_pos.x + (right.x * len * 2 >> 12), TARGET_Y, ideal_target_pos.z + (right.z * len * 2 >> 12));
			}
			// The camera is clamped to ±2200 on z and x.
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
			// Eases rather than jumps: each call covers 1/8 of the remaining distance, or 1/40
			// after a win, so a point 800 units away moves 100 now.
			dir = ideal_target_pos.sub(target.getPosition(), dir);
			len = dir.length();
			dir.normalize();
			if (!player.hasWon() && !opponent.hasWon()) {
				target.setTranslation(target.getPositionX() + (dir.x * len / 8 >> 12), TARGET_Y, target.getPositionZ() + (dir.z * len / 8 >> 12));
			} else {
				target.setTranslation(target.getPositionX() + (dir.x * len / 40 >> 12), TARGET_Y, target.getPositionZ() + (dir.z * len / 40 >> 12));
			}

			dir = ideal_cam_pos.sub(cam.getPosition(), dir);
			len = dir.length();
			dir.normalize();
			if (!player.hasWon() && !opponent.hasWon()) {
				cam.setTranslation(cam.getPositionX() + (dir.x * len / 8 >> 12), TARGET_Y, cam.getPositionZ() + (dir.z * len / 8 >> 12));
			} else {
				cam.setTranslation(cam.getPositionX() + (dir.x * len / 40 >> 12), TARGET_Y, cam.getPositionZ() + (dir.z * len / 40 >> 12));
			}
			dir = null;
		}
	}

	/**
	 * Starts a round: clears held input, places the fighters, builds a new AI, plays the intro
	 * camera, resets both fighters, increments round, sets the timers and state, and saves
	 * progress.
	 */
	private void initNewFight() {
		star_held[0] = false;
		fire_held[0] = false;
		star_held[1] = false;
		fire_held[1] = false;
		block_held_time[0] = 0;
		block_held_time[1] = 0;
		fadeAlpha = 0;
		player.setPosition(0);
		opponent.setPosition(1);
		// On a Bluetooth client the sides are swapped, so the server's fighter stands at position
		// 0 on both devices, and each device controls its own fighter as player.
		if (grh.game_mode == grh.MODE_BLUETOOTH && !FLBluetooth.isServer()) {
			opponent.setPosition(0);
			player.setPosition(1);
		}
		int stage = grh.current_fight;
		// The AI stage is capped at 4, and training (MODE_TRAINING) always uses stage 2.
		if (stage > 4) {
			stage = 4; // maximum stage number
		}
		if (grh.game_mode == grh.MODE_TRAINING) {
			stage = 2;
		}
		//setup ai, also while the cheat holds it back: the lesson demos and the toggle use it
		if (grh.game_mode != grh.MODE_BLUETOOTH) {
			fighterAI = null;
			fighterAI = new FighterAI(grh.difficulty, stage);
			fighterAI.setFighters(opponent, player);
		}
		// The intro path is relative to the player.
		cameraID = CAM_INTRO;
		camAnim[cameraID].play(0);
		targetAnim[cameraID].play(0);
		playerTransform = player.getTransform();

		// Reset fighters
		player.reset();
		// Survival carries health between fights, so it overrides the value set by the reset.
		if (grh.game_mode == grh.MODE_SURVIVAL) {
			player.setHitPoints(grh.survival_hp);
		}
		opponent.reset();
		// The first round after a reset is 1, and the sound below only plays then.
		round++;

		// Bluetooth and tutorial always use the TIME_OFF entry of grh.round_time.
		round_time = grh.round_time[grh.time_limit];
		if (grh.game_mode == grh.MODE_BLUETOOTH || grh.game_mode == grh.MODE_TUTORIAL) {
			round_time = grh.round_time[grh.TIME_OFF];
		}
		intro_time = INTRO_TIME;
		outro_time = OUTRO_TIME;
		state = STATE_PRE_FIGHT;
		tutorial_time = 0;
		renderPlayer = true;
		last_o_trails = TRAILS_NONE;
		last_p_trails = TRAILS_NONE;
		// Saves at each round start, except while resuming (loadSpecificFightData runs next), in
		// training and over Bluetooth.
		if (!grh.resume_last_game && grh.game_mode != grh.MODE_TRAINING && grh.game_mode != grh.MODE_BLUETOOTH) {
			saveGame();
		}
		if (grh.volume != 0 && round == 1) {
			grh.sound.playSound(14);
		}
	}

	/**
	 * Ends a survival run. round also counts the lost fight, so round - 1 fights were survived.
	 * That count beats the record, or at an equal count a higher fame replaces the stored fame.
	 */
	private void handleSurvivalOver() {
		erase_saved_game = true;
		state = STATE_SURVIVAL_OVER;
		// Only save if the record is broken
		if (round - 1 > grh.survival_records[grh.char_id][0]) {
			grh.survival_records[grh.char_id][0] = round - 1;
			grh.survival_records[grh.char_id][1] = grh.total_fame;
			grh.saveRecords();
		} else if (round - 1 == grh.survival_records[grh.char_id][0] && grh.survival_records[grh.char_id][1] < grh.total_fame) {
			grh.survival_records[grh.char_id][1] = grh.total_fame;
			grh.saveRecords();
		}
	}

	/**
	 * Arcade win bookkeeping, then the outro. For each difficulty d, arcade_records[char] holds
	 * the best fame at index 2d and the award level at index 2d + 1, so d = 1 uses indexes 2 and
	 * 3. Records only rise, and save tracks whether any of them changed.
	 */
	private void handleArcadeComplete() {
		outro_step = 0;
		try {
			erase_saved_game = true;
			boolean save = false;
			if (grh.total_fame > grh.arcade_records[grh.char_id][grh.difficulty * 2]) {
				grh.arcade_records[grh.char_id][grh.difficulty * 2] = grh.total_fame;
				save = true;
				new_record = true;
			} else {
				new_record = false;
			}
			// Unlock next character if this is the character's first easy win
			if (grh.arcade_records[grh.char_id][1] == 0) {
				// Column 1 is read before this method writes the award, so it still shows the
				// state before this win.
				int last_unlocks = grh.unlocked_character;
				// Unlocks go up to fighter_names.length - 3; when nothing advanced and fewer than
				// 7 characters are unlocked, unlock_hint is set.
				if (grh.unlocked_character < grh.fighter_names.length - 3) {
					grh.unlocked_character++;
				}
				if (last_unlocks == grh.unlocked_character && grh.unlocked_character < 7) {
					grh.unlock_hint = true;
				}
			}
			// When unlocked_character is below 7 and every other character among the first
			// fighter_names.length - 3 already has an award in column 3, it jumps to 7; with 7
			// unlocked, winning as character 7 advances it once more.
			if (grh.difficulty == grh.DIFFICULTY_NORMAL && grh.arcade_records[grh.char_id][3] == 0) {
				boolean unlock_maximus = true;
				if (grh.unlocked_character < 7) {
					for (int i = 0; i < grh.fighter_names.length - 3; i++) {
						if (i != grh.char_id) {
							unlock_maximus = unlock_maximus && grh.arcade_records[i][3] != 0;
						}
					}
					if (unlock_maximus) {
						grh.unlocked_character = 7;
					}
				} else if (grh.unlocked_character == 7 && grh.char_id == 7) {
					grh.unlocked_character++;
				}
			}
			// Check reputation
			if (grh.total_fame >= grh.ARCADE_FAME_BRONZE) {
				// The bronze, silver and gold thresholds give reputation 1 to 3; the stored award
				// is raised but never lowered.
				if (grh.total_fame < grh.ARCADE_FAME_SILVER) {
					if (grh.arcade_records[grh.char_id][grh.difficulty * 2 + 1] < 1) {
						grh.arcade_records[grh.char_id][grh.difficulty * 2 + 1] = 1;
						save = true;
					}
					reputation = 1;
				} else if (grh.total_fame < grh.ARCADE_FAME_GOLD) {
					if (grh.arcade_records[grh.char_id][grh.difficulty * 2 + 1] < 2) {
						grh.arcade_records[grh.char_id][grh.difficulty * 2 + 1] = 2;
						save = true;
					}
					reputation = 2;
				} else {
					if (grh.arcade_records[grh.char_id][grh.difficulty * 2 + 1] < 3) {
						grh.arcade_records[grh.char_id][grh.difficulty * 2 + 1] = 3;
						save = true;
					}
					reputation = 3;
				}
			}
			// Unlock next difficulty
			if (grh.unlocked_difficulty == 0) {
				// The next difficulty unlocks when every character below fighter_names.length - 2
				// has column 1 set, and the one after it when every character has column 3 set.
				boolean unlock = true;
				for (int i = 0; unlock && i < grh.fighter_names.length - 2; i++) {
					if (grh.arcade_records[i][1] == 0) {
						unlock = false;
					}
				}
				if (unlock) {
					grh.unlock_hint = false;
					grh.unlocked_difficulty = 1;
					save = true;
				}
			} else if (grh.unlocked_difficulty < 2) {
				boolean unlock = true;
				for (int i = 0; unlock && i < grh.fighter_names.length; i++) {
					if (grh.arcade_records[i][3] == 0) {
						unlock = false;
					}
				}
				if (unlock) {
					grh.unlocked_difficulty = 2;
					save = true;
				}
			}
			// If any records changed
			if (save) {
				grh.saveRecords();
			}
			// Outro staging: fixed camera and target, the player turned by a per-character angle
			// and cheering, confetti, and the text wrapped into pages of 4 lines.
			state = STATE_ARCADE_OUTRO_SEQUENCE;
			cam.setTranslation(0, 100, 500);
			target.setTranslation(0, 400, 0);
			// Position the player for the outro
			int[] ry = { -250, -512, -800, -800, -800, -800, -512, -512, -800 };
			// One angle per character id, for ids 0 to 8.
			player.setTransform(0, 0, 0, ry[grh.char_id]);
			player.reset();
			player.cheer();
			confetti = new WeatherSnow3DSim(grh.w, grh.h, 100, true);
			// Get and position the winning text
			switch (grh.char_id) {
			case 0:
				outro_text = grh.gameText.getText(184).toUpperCase() + "\n\n" + grh.gameText.getText(80);
				break;
			case 1:
				outro_text = grh.gameText.getText(184).toUpperCase() + "\n\n" + grh.gameText.getText(77);
				break;
			case 2:
				outro_text = grh.gameText.getText(184).toUpperCase() + "\n\n" + grh.gameText.getText(78);
				break;
			case 3:
				outro_text = grh.gameText.getText(184).toUpperCase() + "\n\n" + grh.gameText.getText(79);
				break;
			case 4:
				outro_text = grh.gameText.getText(184).toUpperCase() + "\n\n" + grh.gameText.getText(81);
				break;
			case 5:
				outro_text = grh.gameText.getText(184).toUpperCase() + "\n\n" + grh.gameText.getText(82);
				break;
			case 6:
				outro_text = grh.gameText.getText(184).toUpperCase() + "\n\n" + grh.gameText.getText(76);
				break;
			case 7:
				outro_text = grh.gameText.getText(184).toUpperCase() + "\n\n" + grh.gameText.getText(74);
				break;
			case 8:
				outro_text = grh.gameText.getText(184).toUpperCase() + "\n\n" + grh.gameText.getText(75);
				break;
			default:
				break;
			}
			//Cut text into lines
			AEFont.setFont(grh.FONT_SMALL);
			// Wrapped to grh.w - 24 so the lines fit inside the outro box.
			lines = AEFont.getLineArray(outro_text, grh.w - 24);
			NBR_OF_LINES = 4;

			//Text vars
			outro_time = 0;
			top_line_index = 0;
			text_fully_displayed = false;

			if (grh.volume != 0) {
				grh.sound.stop();
				grh.sound.playMusicOnce(19);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both sponsor helpers play a fixed frame range once and do nothing without the mesh; thumbs
	 * up also plays sound 14 when sound is on.
	 */
	private void playSponsorThumbsDown() {
		if (sponsorMesh != null) {
			sponsorMesh.setAnimRange(11, 16);
			sponsorMesh.playAnim((byte) 1);
		}
	}

	private void playSponsorThumbsUp() {
		if (sponsorMesh != null) {
			sponsorMesh.setAnimRange(17, 22);
			sponsorMesh.playAnim((byte) 1);
		}
		if (grh.volume != 0) {
			grh.sound.playSound(14);
		}
	}

	/**
	 * Puts both fighters back on their start sides with opposite rotations and sets their poses
	 * for the continue and game-over scenes.
	 */
	private void movePlayersToStart() {
		player.setPosition(0);
		player.setTransform(player.getPositionX(), 0, 400, 0);
		opponent.setPosition(1);
		opponent.setTransform(opponent.getPositionX(), 0, 400, 2048);
		player.setContinueDecisionPose();
		opponent.setExecutionPose();
	}

	private void initContinueDecision() {
		movePlayersToStart();
		state = STATE_CONTINUE_DECISION;
		switch (grh.difficulty) {
		case grh.DIFFICULTY_EASY:
			required_fame = CONTINUE_COST_EASY;
			break;
		case grh.DIFFICULTY_NORMAL:
			required_fame = CONTINUE_COST_NORMAL;
			break;
		case grh.DIFFICULTY_HARD:
			required_fame = CONTINUE_COST_HARD;
			break;
		default:
			break;
		}
		displayed_fame = required_fame;
		// Count duration for the cost at COUNTDOWN_DECS_PER_SECOND, e.g. 150 * 1000 / 30 = 5000
		// ms; continue_time starts full and counts down.
		fame_countdown_time = required_fame * 1000 / COUNTDOWN_DECS_PER_SECOND;
		continue_time = fame_countdown_time;
		if (ease == null) {
			ease = new AEEaseInOut(0, 500);
		}
		// The ease is pushed back to its start, so onUpdate lowers the camera from y 1200 to 700
		// as the ease rises to 500.
		ease.decrease(100000);
		target.setTranslation(0, 200, 0);
		cam.setTranslation(0, 1200, -1600); // initial camera pos
	}

	/**
	 * Starts counting the fight's fame into the total. continue_time counts up from 0 to
	 * fame_countdown_time, so 60 fame takes 2000 ms.
	 */
	private void initAddFameState() {
		old_fame = player.getFame();
		state = STATE_ADD_FAME;
		displayed_fame = grh.total_fame;
		fame_countdown_time = add_fame * 1000 / COUNTDOWN_DECS_PER_SECOND;
		continue_time = 0;
	}

	/**
	 * Continue granted: the mercy camera plays around the player, and STATE_CONTINUE restarts the
	 * module after CONTINUE_SCENE_TIME.
	 */
	private void handleContinueGranted() {
		state = STATE_CONTINUE;
		game_over_time = 0;
		cameraID = CAM_MERCY;
		camAnim[cameraID].play(0);
		targetAnim[cameraID].play(0);
		playerTransform = player.getTransform();
		player.initGameOver();
		player.getUp();
	}

	/**
	 * Game over: death camera, end poses and a random quote from texts 198 to 203. Quotes 3 and 5
	 * have their own attribution text, and the rest share one.
	 */
	private void handleGameOver() {
		erase_saved_game = true;
		state = STATE_GAME_OVER;
		game_over_time = 0;
		cameraID = CAM_DEATH;
		camAnim[cameraID].play(0);
		targetAnim[cameraID].play(0);
		player.initGameOver();
		opponent.initGameOver();
		playerTransform = player.getTransform();
		player.getUp();
		opponent.finishOpponent();

		// Set game quote
		int rnd = grh.rnd.nextInt(6);
		quote_text = AEFont.getLineArray(grh.gameText.getText(198 + rnd), grh.w - 24);
		switch (rnd) {
		case 3:
			quote_character = "-" + grh.gameText.getText(207) + "-";
			break;
		case 5:
			quote_character = "-" + grh.gameText.getText(209) + "-";
			break;
		default:
			quote_character = "-" + grh.gameText.getText(208) + "-";
			break;
		}
	}

	/**
	 * Turns the fighters' blood flags into arena decals, then acknowledges each flag so every
	 * decal is added once. Only the opponent leaves a puddle here; the player's puddle is added in
	 * the game-over update.
	 */
	private void addBloodIfRequired() {
		if (opponent.addBloodPuddle()) {
			arena.addBloodPuddle(opponent.getPuddleX(), opponent.getPuddleZ());
			opponent.puddleAdded();
		}
		if (player.addBloodDrops()) {
			arena.addBloodDrop(player.getPositionX(), player.getPositionZ());
			player.dropsAdded();
		}
		if (opponent.addBloodDrops()) {
			arena.addBloodDrop(opponent.getPositionX(), opponent.getPositionZ());
			opponent.dropsAdded();
		}
	}

	// Replays an animation received from the Bluetooth server
	private void handleReceivedAnim(Fighter f, Fighter o, int anim, boolean animEnd) {
		// anim is an animation id from a server message, f the fighter it belongs to and o that
		// fighter's opponent; -1 means nothing. Most ids replay the matching action in received
		// mode, passing on the end flag sent with the id.
		if (anim != -1) {
			switch (anim) {
			case FighterFigure.ANIM_IDLE:
				// An idle after a Fighter.F_TRIDENT special start ends slow motion: the clock goes
				// back to where slow motion began, as onRender3D does locally.
				if (f.getCurrentAnim() == FighterFigure.ANIM_SPECIAL_1_INIT && f.getID() == Fighter.F_TRIDENT) {
					ingame_time = slow_mo_time; // Set ingame time back to correct again
					slow_mo_time = 0;
					f.handleSlowMoOver();
					f.setCurrentAnim(0);
					f.playAnim(anim);
				}
				if (f.getCurrentAnim() == FighterFigure.ANIM_BLOCK_LOOP) {
					f.stopBlock(true);
				}
				f.handleAnimationEnd();
				f.idle();
				break;
			// Received attacks pass animEnd on to the matching action.
			case FighterFigure.ANIM_ATTACK_INIT:
				f.performAttack(false, true, animEnd);
				break;
			case FighterFigure.ANIM_HEAVY_ATTACK_INIT:
				f.prepareHeavyAttack(true, animEnd);
				break;
			case FighterFigure.ANIM_HEAVY_ATTACK:
				f.handleAnimationEnd();
				f.performHeavyAttack(true);
				break;
			case FighterFigure.ANIM_BEING_BLOCKED:
				f.handleAnimationEnd();
				f.playAnim(anim);
				f.playSound(2, f, f.getOpponent());
				break;
			case FighterFigure.ANIM_SHIELD_ATTACK:
				f.shieldAttack(true, animEnd);
				break;
			case FighterFigure.ANIM_DIE:
			// Hit animations are replayed by hitting f with the opponent's current animation and
			// id.
			case FighterFigure.ANIM_FRONT_HIT:
			case FighterFigure.ANIM_BACK_HIT:
			case FighterFigure.ANIM_CRITICAL_HIT:
				f.hit(o.getCurrentAnim(), o.getID());
				break;
			// The turn animations map to the right and left moves that produce them.
			case FighterFigure.ANIM_90_DEGREE_TURN_DOWN:
				f.moveRight(true);
				break;
			case FighterFigure.ANIM_90_DEGREE_TURN_UP:
				f.moveLeft(true);
				break;
			case FighterFigure.ANIM_MOVE_FORWARD:
				f.moveForward(true);
				break;
			case FighterFigure.ANIM_MOVE_BACKWARDS:
				f.moveBackward(true);
				break;
			case FighterFigure.ANIM_FIERCE_ATTACK:
				f.performAttack(true, true, animEnd);
				break;
			case FighterFigure.ANIM_180_DEGREE_BACK:
				f.moveBackward(true);
				break;
			// A received special start also switches to the special camera, as a local one does.
			case FighterFigure.ANIM_SPECIAL_1_INIT:
				f.performSpecialAttack(true);
				playerTransform = f.getTransform();
				cameraID = 3 * f.getID();
				camAnim[cameraID].play(0);
				targetAnim[cameraID].play(0);
				break;
			// Special hits end slow motion the same way before the hit animation plays.
			case FighterFigure.ANIM_SPECIAL_1_HIT:
			case FighterFigure.ANIM_SPECIAL_2_HIT:
				ingame_time = slow_mo_time; // Set ingame time back to correct again
				slow_mo_time = 0;
				f.handleSlowMoOver();
				f.setCurrentAnim(0);
				f.playAnim(anim);
				break;
			case FighterFigure.ANIM_BLOCK_LOOP:
				f.holdBlock(true);
				break;
			default:
				f.handleAnimationEnd();
				f.playAnim(anim);
				break;
			}
		}
	}

	/**
	 * Per-frame logic in this order: camera, the state's own logic, Bluetooth receive, fighter
	 * updates (through bluetoothServerSend on the server), orientation, then camera and scene
	 * updates. Several states return early and skip the later steps for that frame.
	 */
	public void onUpdate() {
		updateCamera();
		boolean special;
		switch (state) {
		case STATE_PRE_FIGHT:
			// When the intro ends the fight starts; a tutorial goes straight into lesson text,
			// beginning with the intro text in lesson 1.
			intro_time -= elapsed_time;
			if (intro_time < 0) {
				state = STATE_FIGHT;
				if (grh.game_mode == grh.MODE_TUTORIAL) {
					if (round == 1) {
						lesson_step = -1; // start tutorial with the intro text
					}
					initLessonComment();
				}
			}
			break;
		case STATE_POST_FIGHT:
			// After the round the fighters keep animating and the AI keeps running until
			// outro_time runs out.
			player.update(elapsed_time);
			if (grh.game_mode != grh.MODE_BLUETOOTH && !DISABLE_AI) {
				fighterAI.update(elapsed_time);
			}
			opponent.update(elapsed_time);

			// Initiate next fight or go back to menu.
			updateCamera();
			addBloodIfRequired();
			outro_time -= elapsed_time;

			if (outro_time < 0) {
				// The match is not yet decided. Bluetooth starts the next round at once; a won
				// round first counts its fame; otherwise the next round waits until the blood
				// puddle stops spreading. In survival only a draw gets here, and round-- keeps the
				// replayed fight from counting.
				if (player.getWins() < needed_wins && opponent.getWins() < needed_wins) {
					if (grh.game_mode == grh.MODE_BLUETOOTH) {
						initNewFight();
						updateCamera();
						return;
					}
					if (player.hasWon()) {
						initAddFameState();
						break;
					}
					if (!arena.puddleSpreading()) {
						if (grh.game_mode == grh.MODE_SURVIVAL) {
							round--;
						}
						initNewFight();
						updateCamera();
					}
					break;
				}
				// The match is decided. In arcade a win counts fame and a loss offers a continue;
				// in survival a win counts fame and a loss ends the run; other modes return to
				// character select.
				switch (grh.game_mode) {
				case grh.MODE_ARCADE:
					if (player.getWins() >= needed_wins) { // Player won the fight
						initAddFameState();
					} else {
						state = STATE_CONTINUE_QUESTION;
						continue_time = CONTINUE_TIME;
					}
					break;
				case grh.MODE_SURVIVAL:
					if (player.getWins() >= needed_wins) { // Player won the fight
						initAddFameState();
					} else {
						handleSurvivalOver();
					}
					break;
				default:
					jumpToCharacterSelect();
					break;
				}
			}
			break;
		case STATE_LESSON:
			tutorial_time += elapsed_time;
			// While the restart prompt shows, round_time measures the delay that its key handling
			// waits for.
			if (showMsg) {
				round_time -= elapsed_time;
				return;
			}
			// At 20 HP or less the opponent stops the lesson with a restart prompt.
			if (opponent.getHitPoints() <= 20) {
				showMsg = true;
				AEFont.setFont(grh.FONT_SMALL);
				choiceWindow.set(grh.gameText.getText(155), false);
				round_time = ROUND_TIME + 12000;
				return;
			}
			// Lesson goal reached
			if ((player.getTutorialBitMask() & tutorial_bit_masks[round - 1][0]) == tutorial_bit_masks[round - 1][0] && (opponent.getTutorialBitMask() & tutorial_bit_masks[round - 1][1]) == tutorial_bit_masks[round
					- 1][1]) {
				// The goal is met when every bit in the lesson's player mask and opponent mask is
				// set. A zero mask is always met, so lesson 8 only checks the opponent.
				player.idle();
				state = STATE_LESSON_COMMENT;
				return;
			}

			// In lesson 8 the opponent attacks during the second half of the player's turn, and in
			// lesson 7 whenever the player blocks.
			if (round == 8 && (player.getCurrentAnim() == FighterFigure.ANIM_90_DEGREE_TURN_DOWN || player.getCurrentAnim() == FighterFigure.ANIM_90_DEGREE_TURN_UP) && player.figure.secondHalfOfAnim() && opponent.canMove()) {
				opponent.performAttack(false, false, false);
			}
			if (round == 7 && player.isBlocking()) {
				opponent.performAttack(false, false, false);
			}

			// After 30 s without the goal a hint appears, but only while the player is free to
			// move; texts 160 to 168 follow the lesson number.
			if (tutorial_time >= TUTORIAL_LESSON_TIME && player.canMove() && !player.performsSpecial()) {
				state = STATE_LESSON_HINT;
				showMsg = true;
				AEFont.setFont(grh.FONT_SMALL);
				choiceWindow.set(grh.gameText.getText(160 + round - 1), false);
				tutorial_time = -2000;
			}
			// fall through
		case STATE_FIGHT:
			// One-time hints outside Bluetooth: the first fame multiplier change, or the first
			// time the player wins a round by knockout or is ahead as time runs out. grh.hints
			// records which hints were shown, and saveRecords stores it.
			if (grh.game_mode != grh.MODE_BLUETOOTH && (player.fameMultiplierChanged() && (grh.hints & grh.HINT_FAME_UP) == 0 || (opponent.getHitPoints() <= 0 || round_time - elapsed_time < 0
					&& grh.time_limit != grh.TIME_OFF && opponent.getHitPoints() < player.getHitPoints()) && (grh.hints & grh.HINT_ROUND_WON) == 0)) {
				AEFont.setFont(grh.FONT_SMALL);
				if (player.fameMultiplierChanged() && (grh.hints & grh.HINT_FAME_UP) == 0) {
					grh.hints |= grh.HINT_FAME_UP;
					box.setText(grh.gameText.getText(123));
					box.setTitle(grh.gameText.getText(122));
					box.fadeIn();
					box.resetScrollBar();
				} else {
					grh.hints |= grh.HINT_ROUND_WON;
					box.setText(grh.gameText.getText(124));
					box.setTitle(grh.gameText.getText(122));
					box.fadeIn();
					box.resetScrollBar();
				}
				// STATE_HINT freezes the fight: ingame_time is saved here and restored on close,
				// and tutorial_time = -2000 delays closing with 0x1000.
				state = STATE_HINT;
				showBox = true;
				grh.saveRecords();
				tutorial_time = -2000;
				pause_time = ingame_time;
				pause_time_slowmo = slow_mo_time;
				return;
			}
			// Runs where the fight is simulated: in single player and on the Bluetooth server.
			if (grh.game_mode != grh.MODE_BLUETOOTH || grh.game_mode == grh.MODE_BLUETOOTH && FLBluetooth.isServer()) {
				// Key-up events may have been lost, force fighters out of held states
				if (player.isBeingHit() || player.isRotating() || opponent.performsSpecial()) {
					// Held flags are cleared here; keys that are still down are re-issued just
					// below from keystate.
					player.stopBlock(false);
					if (opponent.performsSpecial() && player.getCurrentAnim() != FighterFigure.ANIM_IDLE && player.getCurrentAnim() != FighterFigure.ANIM_FRONT_HIT && player.getCurrentAnim() != FighterFigure.ANIM_CRITICAL_HIT
							&& player.getCurrentAnim() != FighterFigure.ANIM_BLOCK && player.getCurrentAnim() != FighterFigure.ANIM_BLOCK_LOOP) {
						player.idle();
					} else if (opponent.performsSpecial() && grh.game_mode != grh.MODE_BLUETOOTH && player.getCurrentAnim() == FighterFigure.ANIM_BLOCK_LOOP) {
						player.idle();
					}
					block_held_time[0] = 0;
					hold_fire[0] = 0;
					fire_held[0] = false;
					star_held[0] = false;
				}
				if (opponent.isBeingHit() || opponent.isRotating() || player.performsSpecial()) {
					opponent.stopBlock(false);
					block_held_time[1] = 0;
					hold_fire[1] = 0;
					fire_held[1] = false;
					star_held[1] = false;
				}

				// Handle key-press events that were lost
				if ((keystate & 0x2000) != 0 && block_held_time[0] == 0 && special_move_step[0] == 0 && !opponent.performsSpecial() && (player.canMove() || player.animAbortPossible())) {
					// A key still down in keystate but no longer marked held is replayed with
					// update_hold = true; only the local player has a keystate.
					handleFightKeyPress(0x2000, player, 0, false, true);
				}
				if ((keystate & 0x400) != 0 && !star_held[0] && !opponent.performsSpecial() && (player.canMove() || player.animAbortPossible())) {
					handleFightKeyPress(0x400, player, 0, false, true);
				}
				if ((keystate & 0x1000) != 0 && !fire_held[0] && !opponent.performsSpecial() && (player.canMove() || player.animAbortPossible())) {
					handleFightKeyPress(0x1000, player, 0, false, true);
				}
				for (int i = 0; i < 2; i++) {
					// Timer for special move key sequences
					if (special_move_step[i] > 0) {
						// A started special sequence times out after 300 ms without its next key.
						special_move_step_time[i] += elapsed_time;
					}
					if (special_move_step_time[i] > 300) {
						special_move_step[i] = 0;
						special_move_step_time[i] = 0;
					}
					// Timer for block command
					if (block_held_time[i] > 0) {
						// For example, with a press at 1 and 60 ms frames the values are 61, 121,
						// 181 and 241; the block starts on the fourth frame because 241 >
						// BLOCK_START_TIME.
						block_held_time[i] += elapsed_time;
						if (block_held_time[i] > BLOCK_START_TIME) {
							if (i == 0) {
								if (!player.isBlocking()) {
									player.holdBlock(false);
								}
							} else if (i == 1) {
								if (!opponent.isBlocking()) {
									opponent.holdBlock(false);
								}
							}
						}
					}
				}
			} else {
				// On a Bluetooth client the held flags are cleared on the same events, and held
				// keys that are no longer marked are re-sent to the server as type 3 after the
				// local flags are set.
				if (grh.game_mode == grh.MODE_BLUETOOTH && !FLBluetooth.isServer()) {
					if (player.isBeingHit() || player.isRotating() || opponent.performsSpecial() || player.performsSpecial()) {
						block_held_time[0] = 0;
						hold_fire[0] = 0;
						fire_held[0] = false;
						star_held[0] = false;
					}
					try {
						if (!player.performsSpecial()) {
							int key = -1;
							if ((keystate & 0x2000) != 0 && block_held_time[0] == 0 && special_move_step[0] == 0 && !opponent.performsSpecial()
									&& (player.canMove() || player.animAbortPossible())) {
								clientKeyPress(0x2000, player);
								key = 0x2000;
								oos.writeByte(3);
								oos.writeInt(key);
								oos.flush();
								byte[] sD = bout.toByteArray();
								FLBluetooth.send(sD);
								sD = null;
								bout.reset();
							}
							if ((keystate & 0x400) != 0 && !star_held[0] && !opponent.performsSpecial()) {
								clientKeyPress(0x400, player);
								key = 0x400;
								oos.writeByte(3);
								oos.writeInt(key);
								oos.flush();
								byte[] sD = bout.toByteArray();
								FLBluetooth.send(sD);
								sD = null;
								bout.reset();
							}
							if ((keystate & 0x1000) != 0 && !fire_held[0] && !opponent.performsSpecial() && (player.canMove() || player.animAbortPossible())) {
								clientKeyPress(0x1000, player);
								key = 0x1000;
								oos.writeByte(3);
								oos.writeInt(key);
								oos.flush();
								byte[] sD = bout.toByteArray();
								FLBluetooth.send(sD);
								sD = null;
								bout.reset();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (grh.game_mode == grh.MODE_BLUETOOTH && FLBluetooth.isServer() && (opponent.isBeingHit() || opponent.isRotating() || opponent.performsSpecial() || player.performsSpecial())) {
					// The server resets the remote fighter's slot on the same events; that
					// fighter's keys arrive as messages.
					block_held_time[1] = 0;
					hold_fire[1] = 0;
					fire_held[1] = false;
					star_held[1] = false;
				}
			}

			// Decrease round time
			if (!player.isDead() && !opponent.isDead() && grh.time_limit != grh.TIME_OFF && grh.game_mode != grh.MODE_BLUETOOTH) {
				// Time only runs while both fighters live, with a time limit on and outside
				// Bluetooth.
				round_time -= elapsed_time;
			}
			// Round end by time-out or death; the tutorial never ends rounds this way. At time-out
			// higher health wins and equal health makes both lose. A player win adds the player's
			// current fame to add_fame.
			if ((round_time < 0 && grh.time_limit != grh.TIME_OFF && grh.game_mode != grh.MODE_BLUETOOTH || player.isDead() || opponent.isDead()) && grh.game_mode != grh.MODE_TUTORIAL) {
				if (round_time < 0 && grh.time_limit != grh.TIME_OFF && grh.game_mode != grh.MODE_BLUETOOTH) {
					if (player.getHitPoints() > opponent.getHitPoints()) {
						add_fame += player.getFame();
						player.win();
						opponent.lose();
					} else if (player.getHitPoints() == opponent.getHitPoints()) {
						opponent.lose();
						player.lose();
					} else {
						opponent.win();
						player.lose();
					}
				} else if (player.isDead()) {
					opponent.win();
					player.lose();
				} else {
					add_fame += player.getFame();
					player.win();
					opponent.lose();
				}
				state = STATE_POST_FIGHT;
				return;
			}

			addBloodIfRequired();

			for (int i = 0; i < 2; i++) {
				Fighter fighter;
				if (i == 0) {
					fighter = player;
				} else {
					fighter = opponent;
				}

				// Heavy attack timing
				if (fire_held[i]) {
					if (star_held[i]) {
						// Heavy attack: holding both keys accumulates hold_fire. At the fighter's
						// loop time the attack is made, but only where the fight is simulated, and
						// the flags are reset.
						hold_fire[i] += elapsed_time;
						// Make attack
						if (hold_fire[i] >= fighter.getHeavyAttackLoopTime()) {
							if (grh.game_mode != grh.MODE_BLUETOOTH || grh.game_mode == grh.MODE_BLUETOOTH && FLBluetooth.isServer()) {
								fighter.performHeavyAttack(false);
								// AI react
								if (i == 0 && !DISABLE_AI && grh.game_mode != grh.MODE_BLUETOOTH) {
									fighterAI.react(fighter.getCurrentAnim(), ingame_time);
								}
							}
							fire_held[i] = false;
							star_held[i] = false;
							hold_fire[i] = 0;
						}
					}
				}

				// Being hit cancels the charge.
				if (fighter.getCurrentAnim() == FighterFigure.ANIM_FRONT_HIT || fighter.getCurrentAnim() == FighterFigure.ANIM_BACK_HIT) {
					hold_fire[i] = 0;
				}
				fighter = null;
			}

			// opponent.performsSpecial() is sampled before and after the AI update, so a special
			// the AI starts this frame switches to that special's camera.
			if (!DISABLE_AI && grh.game_mode != grh.MODE_BLUETOOTH) {
				special = opponent.performsSpecial();
				if (grh.game_mode != grh.MODE_TUTORIAL || round == 7) { // in the tutorial the AI only runs in lesson 7
					fighterAI.update(elapsed_time);
				}

				if (!special && opponent.performsSpecial()) {
					playerTransform = opponent.getTransform();
					cameraID = 3 * opponent.getID();
					camAnim[cameraID].play(0);
					targetAnim[cameraID].play(0);
				}
			}
			break;
		case STATE_PAUSE:
		case STATE_HINT:
			// The box scrolls by the frame's time while the up or down key bits are held.
			if (showBox && box != null) {
				if ((keystate & 0x8004) != 0) {
					box.up((int) elapsed_time);
				} else if ((keystate & 0x10100) != 0) {
					box.down((int) elapsed_time);
				}
			}
			// The selection wing cycle only runs while no dialog covers the menu.
			if (!showMsg) {
				selection_mark_time += elapsed_time;
				if (selection_mark_time > 700) {
					selection_mark_time -= 700;
				}
			}
			// Pause and hint return before the Bluetooth receive and the fighter updates, so the
			// fight stands still.
			if (state == STATE_HINT) {
				tutorial_time += elapsed_time;
				return;
			}
			return;
		case STATE_CONTINUE_QUESTION:
			// After CONTINUE_TIME without an answer the result is game over.
			continue_time -= elapsed_time;
			if (continue_time < 0) {
				handleGameOver();
				return;
			}
			break;
		case STATE_GAME_OVER:
			// Phases: a 6500 ms death scene, a fade of the mask to full, then the quote. The mask
			// fades out while game_over_time stays at or above -QUOTE_DISPLAY_TIME, then fades
			// back in, and the screen leaves for the main menu once the mask is opaque.
			if (grh.game_mode != grh.MODE_BLUETOOTH && player.addBloodPuddle()) {
				arena.addBloodPuddle(player.getPositionX(), player.getPositionZ());
				player.puddleAdded();
			}

			player.update(elapsed_time);
			opponent.update(elapsed_time);
			game_over_time -= elapsed_time;

			if (!display_quote && game_over_time < -GAME_OVER_SCENE_TIME) {
				// The fade speed is a third of the frame time, at least 1 per frame, so 30 ms
				// frames add 10 and reach 255 in 26 frames.
				fadeAlpha += Math.max(elapsed_time / 3, 1);
				if (fadeAlpha > 255) {
					fadeAlpha = 255;
				}
				for (int i = 0; i < mask.length; i++) {
					// The whole tile is rewritten each frame with the new alpha.
					mask[i] = (fadeAlpha << 24) + 0x960000 + 0 * 0x00ff00 + 0 * 0xFF;
				}
				if (fadeAlpha >= 255) {
					display_quote = true;
					game_over_time = 0;
				}
			} else if (display_quote) {
				if (game_over_time >= -QUOTE_DISPLAY_TIME) {
					fadeAlpha -= Math.max(elapsed_time / 3, 1);
					if (fadeAlpha < 0) {
						fadeAlpha = 0;
					}

				} else {
					fadeAlpha += Math.max(elapsed_time / 3, 1);
					if (fadeAlpha > 255) {
						fadeAlpha = 255;
					}
				}
				for (int i = 0; i < mask.length; i++) {
					// For the quote phase the tile has no color bits, only alpha.
					mask[i] = (fadeAlpha << 24);
				}
				if (fadeAlpha >= 255) {
					intro_time = 0;
					jumpToMainMenu();
				}
			}
			break;
		case STATE_CONTINUE_DECISION:
			// First the camera descends while the ease rises to 500. When it arrives the sponsor
			// reacts: thumbs down with no fame, otherwise frames 0 to 10.
			if (ease.getValue() < 500) {
				ease.increase((int) elapsed_time);
				cam.setTranslation(0, 1200 - ease.getValue(), -1600);
				if (ease.getValue() >= 500) {
					// Play sponsor thumbs up/down animations
					if (grh.total_fame == 0) {
						playSponsorThumbsDown();
					} else {
						sponsorMesh.setAnimRange(0, 10);
						sponsorMesh.playAnim((byte) 1);
					}
				}
			} else {
				// Then the cost counts down and is taken from the total frame by frame.
				player.update(elapsed_time);
				continue_time -= elapsed_time;
				if (continue_time < 0) {
					continue_time = 0;
				}
				if (grh.total_fame > 0 && required_fame > 0) {
					int last_fame = displayed_fame;
					// displayed_fame falls in proportion to continue_time, and the drop is
					// subtracted from the total. For example, with a cost of 150 over 5000 ms, at
					// 4000 ms left it shows 120 and the total has lost 30.
					displayed_fame = required_fame * continue_time / fame_countdown_time;
					int old = grh.total_fame;
					grh.total_fame -= last_fame - displayed_fame;
					// If the total would go negative it is clamped to 0 and displayed_fame takes
					// the overshoot; the sponsor turns thumbs down once.
					if (grh.total_fame < 0) {
						displayed_fame = -grh.total_fame;
						grh.total_fame = 0;
					}
					if (old > 0 && grh.total_fame == 0) {
						playSponsorThumbsDown();
					}
					// Paid in full: required_fame = 0 lets the next confirm grant the continue.
					if (displayed_fame <= 0) {
						required_fame = 0;
						playSponsorThumbsUp();
					}
				}
			}
			break;
		case STATE_CONTINUE:
			player.update(elapsed_time);
			opponent.update(elapsed_time);
			game_over_time -= elapsed_time;
			// After CONTINUE_SCENE_TIME the fight module is entered again for a fresh rebuild.
			if (game_over_time < -CONTINUE_SCENE_TIME) {
				init = 10;//Need to init Mod Fight again
				grh.handle.setModule(grh.modules[grh.M_FIGHT]);
			}
			break;
		case STATE_ARCADE_OUTRO_SEQUENCE:
			outro_time += elapsed_time;
			// Sound 14 plays on every frame that falls between 5500 and 6000 ms.
			if (outro_time > 5500 && outro_time < 5500 + 500) {
				if (grh.volume != 0) {
					grh.sound.playSound(14);
				}
			}
			// When the cheer ends, each frame has a 1 in 10 chance of restarting it.
			if (player.getCurrentAnim() != FighterFigure.ANIM_CHEER && grh.rnd.nextInt(10) == 0) {
				player.cheer();
			}
			confetti.update(elapsed_time);
			break;
		case STATE_ADD_FAME:
			opponent.update(elapsed_time);
			updateCamera();
			// Counts up and stops at fame_countdown_time. The player's fame is drawn falling from
			// old_fame by the same share that the total rises: with 60 fame over 2000 ms, at 1000
			// ms it shows old_fame - 30 and total + 30.
			continue_time += elapsed_time;
			if (continue_time >= fame_countdown_time) {
				continue_time = fame_countdown_time;
			}
			if (fame_countdown_time > 0) {
				player.setFame(old_fame - add_fame * continue_time / fame_countdown_time, false);
				player.setHighlightFame(true);
				displayed_fame = grh.total_fame + add_fame * continue_time / fame_countdown_time;
			}
			break;
		case STATE_LESSON_COMMENT:
			text_display_time += elapsed_time;
			break;
		case STATE_LESSON_DEMO:
			special = opponent.performsSpecial();
			// The same before-and-after special check as the fight AI, for demos that show a
			// special.
			demo_step = fighterAI.updateTutorialShowMove(round, demo_step, elapsed_time);
			if (!special && opponent.performsSpecial()) {
				playerTransform = opponent.getTransform();
				cameraID = 3 * opponent.getID();
				camAnim[cameraID].play(0);
				targetAnim[cameraID].play(0);
			}
			if (demo_step == -1) {
				state = STATE_LESSON_COMMENT;
			}
			break;
		case STATE_LESSON_HINT:
			tutorial_time += elapsed_time;
			break;
		default:
			break;
		}
		// Bluetooth: a lost link ends the match; otherwise one received message per frame is read
		// and dispatched by its type byte.
		if (grh.game_mode == grh.MODE_BLUETOOTH) {
			FLBluetooth.update();
			if (FLBluetooth.isDisconnected()) {
				init = 10;
				jumpToMainMenu();
				return;
			}
			if (FLBluetooth.dataReceived()) {
				byte[] rD = FLBluetooth.getReceivedData();
				if (rD != null) {
					bin = new ByteArrayInputStream(rD);
					oin = new DataInputStream(bin);
					try {
						byte type = oin.readByte();
						int key;
						switch (type) {
						// Types 3 and 4 come from the client and are played on the local opponent
						// in slot 1 as received actions.
						case 3:
							// Key press
							key = oin.readInt();
							handleFightKeyPress(key, opponent, 1, true, false);
							break;
						case 4:
							// Key release
							key = oin.readInt();
							handleFightKeyRelease(key, opponent, 1);
							break;
						// Type 5 comes from the server. Layout: byte 5, a boolean, a special
						// result byte (-1 for none), a long sequence number, then for each fighter
						// an int count or -1, that many bytes, and an int fame. The server writes
						// its player first, which is this side's opponent, so the first list goes
						// to opponent and the second to player.
						case 5: {
							// Fighter state from the server
							oin.readBoolean();
							byte specialResult = oin.readByte();
							if (specialResult != -1) {
								opponent.setSpecialResult(specialResult);
								// A special result advances the camera to the next special slot,
								// within the array bounds.
								if (cameraID + 1 < camAnim.length && cameraID + 1 < targetAnim.length) {
									cameraID++;
									camAnim[cameraID].play(0);
									targetAnim[cameraID].play(0);
								}
							}
							oin.readLong();
							int o_anim_count = oin.readInt();
							if (o_anim_count != -1) {
								// Each step reads two bytes, an animation id and an end flag, so
								// the count is a number of bytes.
								for (int i = 0; i < o_anim_count; i += 2) {
									byte anim_in = oin.readByte();
									boolean handleAnimEnd = oin.readByte() == 1;
									handleReceivedAnim(opponent, player, anim_in, handleAnimEnd);
								}
							}
							int opponent_fame = oin.readInt();
							int p_anim_count = oin.readInt();
							if (p_anim_count != -1) {
								for (int i = 0; i < p_anim_count; i += 2) {
									byte anim_in = oin.readByte();
									boolean handleAnimEnd = oin.readByte() == 1;
									handleReceivedAnim(player, opponent, anim_in, handleAnimEnd);
								}
							}
							// Fame is taken from the server whenever it differs.
							int player_fame = oin.readInt();
							if (player_fame != player.getFame()) {
								player.setFame(player_fame, false);
							}
							if (opponent_fame != opponent.getFame()) {
								opponent.setFame(opponent_fame, false);
							}
							break;
						}
						// Type 6 carries the special result of the client's slow-motion press.
						case 6:
							opponent.setSpecialResult(oin.readByte());
							break;
						default:
							break;
						}
						oin.close();
						bin.close();
					} catch (Exception e) {
					}
				}
			}
		}
		// The server updates the fighters and sends their state in bluetoothServerSend; the client
		// and single player update the fighters here.
		if (grh.game_mode == grh.MODE_BLUETOOTH && FLBluetooth.isServer()) {
			bluetoothServerSend();
		} else {
			if (grh.game_mode == grh.MODE_BLUETOOTH) {
				// The client sends type 6 only on the frame where its special result turns
				// non-zero: the flag is set if the result was 0 before the update and cleared if
				// it is still 0 after.
				boolean sendSpecialResult = false;
				if (player.performsSpecial() && player.getSpecialResult() == 0) {
					sendSpecialResult = true;
				}
				player.update(elapsed_time);
				opponent.update(elapsed_time);
				handleSpecialNext();

				if (player.performsSpecial() && player.getSpecialResult() == 0) {
					sendSpecialResult = false;
				}
				if (sendSpecialResult) {
					try {
						oos.writeByte(6);
						oos.writeByte(player.getSpecialResult());
						oos.flush();
						byte[] sD = bout.toByteArray();
						FLBluetooth.send(sD);
						sD = null;
						bout.reset();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else { // SINGLE PLAYER CASE
				player.update(elapsed_time);
				opponent.update(elapsed_time);
			}
			player.getSpecialResult();
		}
		// Orientation and the camera and scene updates run for every state that reaches the end of
		// the frame.
		player.correctOrientation();
		opponent.correctOrientation();
		cam.update(false);
		scene.update(false);
	}

	/**
	 * Bluetooth counterpart of the camera step in updateCamera. It advances to the next special
	 * slot when the local player's special moves on, or, on the server, the remote fighter's; the
	 * server also marks the result for sending.
	 */
	private void handleSpecialNext() {
		if (grh.game_mode == grh.MODE_BLUETOOTH) {
			boolean pNext = player.specialNext();
			boolean oNext = opponent.specialNext();
			if (pNext || FLBluetooth.isServer() && oNext) {
				if (FLBluetooth.isServer() && pNext) {
					sendSpecialNext = true;
				}
				cameraID++;
				camAnim[cameraID].play(0);
				targetAnim[cameraID].play(0);

			}
		}
	}
	
	// Sends the state of both fighters to the client when something changed (message type 5)
	private void bluetoothServerSend() {

		// Updates both fighters, then sends a type 5 message only if something changed: a special
		// step, a new animation, or an animation or fame that differs from the last one sent.
		// newAnim and handleAnimEndCalled are cleared every frame, whether or not a message was
		// sent.
		if (player.isInSlowMoMode()) {
			sendSlowMoEnd = true;
		}
		player.update(elapsed_time);
		opponent.update(elapsed_time);
		handleSpecialNext();
		sendSlowMoEnd = sendSlowMoEnd & !(player.isInSlowMoMode());
		sendSlowMoEnd = false;
		int o_fame = opponent.getFame();
		int p_fame = player.getFame();
		if (sendSpecialNext || sendSlowMoEnd || player.newAnim || opponent.newAnim || sent_o_anim != opponent.getCurrentAnim() || sent_p_anim != player.getCurrentAnim() || sent_o_fame != o_fame
				|| sent_p_fame != p_fame) {
			try {
				oos.writeByte(5);
				if (sendSlowMoEnd) {
					oos.writeBoolean(true);
					sendSlowMoEnd = false; // Reset flag
				} else {
					oos.writeBoolean(false);
				}
				if (sendSpecialNext) {
					oos.writeByte(player.getSpecialResult());
				} else {
					oos.writeByte(-1);
				}
				oos.writeLong(prot_id);
				if (sendSpecialNext) {
					sendSpecialNext = false;
				}
				// Copy of data
				sent_p_anim = player.getCurrentAnim();
				sent_o_anim = opponent.getCurrentAnim();
				sent_p_fame = p_fame;
				sent_o_fame = o_fame;
				// Without a new animation the list is sent as -1, which the client skips.
				if (!player.newAnim) {
					minusOneSent++;
					oos.writeInt(-1);
				} else {
					oos.writeInt(player.getAnimationCount());
					for (int i = 0; i < player.getAnimationCount(); i++) {
						oos.writeByte(player.getAnimationQueue()[i]);
					}
				}
				oos.writeInt(sent_p_fame);
				if (!opponent.newAnim) {
					minusOneSent++;
					oos.writeInt(-1);
				} else {
					oos.writeInt(opponent.getAnimationCount());
					for (int i = 0; i < opponent.getAnimationCount(); i++) {
						oos.writeByte(opponent.getAnimationQueue()[i]);
					}
				}
				oos.writeInt(sent_o_fame);

				oos.flush();
				// The queues are cleared once their contents have been written.
				player.clearAnimationQueue();
				opponent.clearAnimationQueue();
				// The sequence number advances only when a message is built.
				prot_id++;
				byte[] sD = bout.toByteArray();
				FLBluetooth.send(sD);
				sD = null;
				bout.reset();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		player.newAnim = false;
		opponent.newAnim = false;
		player.handleAnimEndCalled = false;
		opponent.handleAnimEndCalled = false;
	}

	/**
	 * Draws the pause screen: the menu box sized to the item count, a footer chosen by the current
	 * item, then any dialog or text box on top.
	 */
	private void drawPauseMenu() {
		if (!showMsg) {
			GUI.drawTransparentPattern();
		}
		AEFont.setFont(grh.FONT_SMALL);
		if (!ingame_menu.currentMenuIsEmpty()) {

			// Rows are 13 px and centred. For example, 5 items on a 320 px screen give menu_top =
			// 160 - 32 = 128 and a box from 116 with a height of 320 - 232 - 4 = 84.
			int menu_top = grh.h / 2 - ingame_menu.getCurrentLength() * 13 / 2;
			GUI.drawBox(margin_left, menu_top - 12, grh.w - 2 * margin_left, grh.h - 2 * (menu_top - 12) - 4);
			for (int i = 0; i < ingame_menu.getCurrentLength(); i++) {
				String t = ingame_menu.getItemAt(i).getText();
				if (i == ingame_menu.getCurrentItem()) {
					// The wings bounce with selection_mark_time: dividing by 116 gives 0..6 over
					// 700 ms, folded into 0, 1, 2, 3, 2, 1, 0 px.
					int offset = selection_mark_time / 116;
					if (offset > 2) {
						offset = 6 - offset;
					}
					GUI.drawSelectionWing(true, grh.w / 2 - AEFont.getStringWidth(t) / 2 - offset, menu_top + ingame_menu.getCurrentItem() * 13);
					AEFont.drawString(t, grh.w >> 1, menu_top + i * 13, 12);
					GUI.drawSelectionWing(false, grh.w / 2 + AEFont.getStringWidth(t) / 2 + offset, menu_top + ingame_menu.getCurrentItem() * 13);
				} else {
					AEFont.drawString(t, grh.w >> 1, menu_top + i * 13, 12);
				}
			}
		}

		// The sound and vibration items show the toggle footer text.
		if (ingame_menu.getCurrentMenu() == INGAME_PAUSE_MENU) {
			if (ingame_menu.getCurrentItem() == PAUSE_SOUND || ingame_menu.getCurrentItem() == PAUSE_VIBRATION) {
				GUI.drawFooter(grh.gameText.getText(44), "drawArrows()", grh.gameText.getText(6));
			} else {
				GUI.drawFooter(grh.gameText.getText(5), "drawArrows()", grh.gameText.getText(6));
			}
		} else {
			GUI.drawFooter(grh.gameText.getText(5), "drawArrows()", grh.gameText.getText(6));
		}

		if (showMsg) {
			GUI.drawTransparentPattern();
			choiceWindow.draw((int) elapsed_time);
			GUI.drawFooter(grh.gameText.getText(5), "drawArrows()", grh.gameText.getText(6));
		}

		if (showBox) {
			if (box != null) {
				box.draw((keystate & 0x8000) != 0, (keystate & 0x10000) != 0, (int) elapsed_time);
			}
			GUI.drawFooter(null, "drawArrows()", grh.gameText.getText(6));
		}
	}

	/**
	 * Fight overlay. HP is drawn twice, first the older value and then the current one on top; the
	 * special meter and result appear while the player's special can continue.
	 */
	private void drawFightInterface() {
		GUI.drawFightInterface();
		GUI.drawWins(player, opponent);
		GUI.drawHitPoints(player.getOldHitPoints(), opponent.getOldHitPoints(), true);
		GUI.drawHitPoints(player.getHitPoints(), opponent.getHitPoints(), false);
		GUI.drawFame(player, opponent);
		GUI.drawTime(round_time);
		GUI.drawBorderHint(player, opponent);
		if (state != STATE_ADD_FAME && (player.getFame() != 0 || opponent.getFame() != 0)) {
			GUI.drawDamageUps(player, opponent);
		}
		if (player.specialContinuePossible()) {
			// For example, 300 of 1200 ms of special damage time gives 25 percent.
			int percent = 100 * player.getSpecialDamageTime() / player.getSpecialMaxDamageTime();
			GUI.drawSpecialMeter(percent);
			if (player.getSpecialResult() != 0) {
				String str = grh.gameText.getText(100);
				// Results 1, 3 and 4 have their own text; any other non-zero result uses text 100.
				switch (player.getSpecialResult()) {
				case 1:
					str = grh.gameText.getText(101);
					break;
				case 3:
					str = grh.gameText.getText(102);
					break;
				case 4:
					str = grh.gameText.getText(103);
					break;
				default:
					break;
				}
				AEFont.setFont(grh.FONT_BIG);
				AEFont.drawString(str, 6, grh.h - 16 - 2 - 12 - AEFont.getRowHeight(), 0);
			}
		}
	}

	/**
	 * Loads the wrapped text for the current lesson_step at page 0, sized to fit beside the
	 * proximo image, and shows it.
	 */
	private void initLessonComment() {
		AEFont.setFont(grh.FONT_SMALL);
		tutorial_text_line = 0;
		state = STATE_LESSON_COMMENT;
		int width = grh.w - margin_left - proximo.getWidth() - 6;
		if (lesson_step == -1) {
			tutorial_text = AEFont.getLineArray(grh.gameText.getText(125), width);
		} else if (lesson_step == 3) {
			tutorial_text = AEFont.getLineArray(grh.gameText.getText(153), width);
		} else {
			// Three texts per lesson: lesson 2, step 1 is text 126 + 1 + 3 = 130.
			tutorial_text = AEFont.getLineArray(grh.gameText.getText(126 + lesson_step + (round - 1) * 3), width);
		}
	}

	/**
	 * Called on a confirm once the page is fully shown: the next page of three lines if there is
	 * one, otherwise the next stage of the lesson flow.
	 */
	private void lessonTextNext() {
		text_display_time = 0;
		if (tutorial_text_line + TUTORIAL_NUMBER_OF_LINES < tutorial_text.length) {
			tutorial_text_line += TUTORIAL_NUMBER_OF_LINES;
		} else {
			// Stage 2 of lessons 1 to 8 and stage 3 of the last lesson end with the repeat prompt;
			// stage 2 of lesson 9 first shows closing text 153.
			if (lesson_step == 2 && round < TUTORIAL_NUMBER_OF_LESSONS || lesson_step == 3) {
				state = STATE_LESSON_OVER;
				choiceWindow.set(grh.gameText.getText(157), true);
				showMsg = true;
			} else if (lesson_step == -1) {
				lesson_step++;
				initLessonComment();
			} else if (lesson_step == 0) {
				// The explanation is done: the post-demo text is loaded and control passes to the
				// AI demo.
				lesson_step++;
				initLessonComment();
				demo_step = 0;
				// Lesson 7 starts with a player attack during the demo.
				if (round == 7) {
					player.performAttack(false, false, false);
				}
				state = STATE_LESSON_DEMO;
			} else if (lesson_step == 1) {
				// The demo text is done and practice begins with the goal bits cleared. The step 2
				// text is already loaded, and since text_display_time only grows in
				// STATE_LESSON_COMMENT, the text starts revealing once the goal is met.
				lesson_step++;
				initLessonComment();
				state = STATE_LESSON;
				player.setTutorialBitMask(0L);
				// Lessons 5 and 6 begin with a backward step.
				if (round == 5 || round == 6) {
					player.moveBackward(true);
				}
			} else if (lesson_step == 2) {
				lesson_step++;
				initLessonComment();
			}
		}
	}

	/**
	 * Draws the current page with a typewriter reveal: noOfChars counts characters across the
	 * visible lines, and each line shows whatever is left of that budget.
	 */
	private void drawLessonComment() {
		AEFont.setFont(grh.FONT_SMALL);
		int menu_top = (grh.h) - 20 - 2 * 12 - AEFont.getRowHeight() * 3;
		GUI.drawBox(margin_left, menu_top, grh.w - 2 * margin_left, 2 * 6 + AEFont.getRowHeight() * 3);
		int len = AEMath.min(TUTORIAL_NUMBER_OF_LINES, tutorial_text.length - tutorial_text_line);
		output = new String[len];
		for (int i = 0; i < output.length; i++) {
			output[i] = tutorial_text[tutorial_text_line + i];
		}
		// Reveal the text character by character
		int noOfChars = text_display_time / TEXT_SPEED;
		// charStartIndex adds the lengths after cutting, so it never passes noOfChars and
		// substring stays in range. For example, 300 ms gives 6 characters: "abcd" and then "ef".
		int charStartIndex = 0;
		for (int i = 0; i < output.length; i++) {
			if (noOfChars < output[i].length() + charStartIndex) {
				output[i] = output[i].substring(0, noOfChars - charStartIndex);
			}
			charStartIndex += output[i].length();
		}
		for (int i = 0; i < output.length; i++) {
			AEFont.drawString(output[i], proximo.getWidth(), menu_top + MARGIN + i * AEFont.getRowHeight() - TEXT_OFFSET);
		}
		// The proximo image sits at the bottom left above the 20 px footer, and the text starts at
		// its right edge.
		grh.g.drawImage(proximo, 0, grh.h - 20 - proximo.getHeight(), 0);
	}


	/**
	 * Lesson name texts 169 to 177 by lesson; a name too wide for the screen is wrapped and
	 * centred around the title line.
	 */
	private void drawLessonTitle() {
		AEFont.setFont(grh.FONT_BIG);
		if (AEFont.getStringWidth(grh.gameText.getText(169 + round - 1)) <= grh.w) {
			AEFont.drawString(grh.gameText.getText(169 + round - 1), grh.w / 2
					- AEFont.getStringWidth(grh.gameText.getText(169 + round - 1)) / 2, GUI.getLessonTitleY());
		} else {
			String[] out = AEFont.getLineArray(grh.gameText.getText(169 + round - 1), grh.w);
			for (int i = 0; i < out.length; i++) {
				AEFont.drawString(out[i], grh.w / 2 - AEFont.getStringWidth(out[i]) / 2, GUI.getLessonTitleY() - AEFont.getRowHeight() / 2 + i * AEFont.getRowHeight());
			}
			out = null;
		}
	}

	/**
	 * Draws the 2D overlay for the current state; nothing is drawn until initialization finishes.
	 */
	public void onRender2D() {

		if (init != 0) {
			return;
		}
		AEFont.setFont(grh.FONT_BIG);
		switch (state) {
		case STATE_PRE_FIGHT:
			// The first 1000 ms of the intro show the round or lesson number; the last 1000 ms
			// show text 113, except in the tutorial.
			if (intro_time > INTRO_TIME - 1000) {
				GUI.drawFightBox(margin_left, grh.h / 2 - AEFont.getRowHeight() / 2 - MARGIN, grh.w - 2 * margin_left, AEFont.getRowHeight() + 2 * MARGIN, 0x470101, true, true);
				if (grh.game_mode == grh.MODE_SURVIVAL) {
					AEFont.drawString(grh.gameText.getText(112) + " " + round, grh.w / 2
							- AEFont.getStringWidth(grh.gameText.getText(112) + " " + round) / 2, grh.h / 2
							- AEFont.getRowHeight() / 2);
				} else if (grh.game_mode == grh.MODE_TUTORIAL) {
					AEFont.drawString(grh.gameText.getText(178) + " " + round, grh.w / 2
							- AEFont.getStringWidth(grh.gameText.getText(178) + " " + round) / 2, grh.h / 2 - AEFont.getRowHeight() / 2);
				} else {
					AEFont.drawString(grh.gameText.getText(116) + " " + round, grh.w / 2
							- AEFont.getStringWidth(grh.gameText.getText(116) + " " + round) / 2, grh.h / 2 - AEFont.getRowHeight() / 2);
				}
			} else if (intro_time <= 1000 && grh.game_mode != grh.MODE_TUTORIAL) {
				GUI.drawFightBox(margin_left, grh.h / 2 - AEFont.getRowHeight() / 2 - MARGIN, grh.w - 2 * margin_left, AEFont.getRowHeight() + 2 * MARGIN, 0x470101, true, true);
				AEFont.drawString(grh.gameText.getText(113), grh.w / 2 - AEFont.getStringWidth(grh.gameText.getText(113)) / 2, grh.h / 2 - AEFont.getRowHeight() / 2);
			}
			drawFightInterface();
			GUI.drawPauseIcon();
			break;
		case STATE_POST_FIGHT:
			// Result banner for the first 2500 ms of OUTRO_TIME, in this order: equal health,
			// match won, match lost, a death that does not end the match (no text), and otherwise
			// a round decided by time.
			if (outro_time > 2000 + 500) {
				String text = "";
				if (opponent.getWins() < needed_wins) {

				}
				if (player.getHitPoints() == opponent.getHitPoints()) {
					GUI.drawFightBox(margin_left, grh.h / 2 - AEFont.getRowHeight() / 2 - MARGIN, grh.w - 2 * margin_left, AEFont.getRowHeight() + 2 * MARGIN, 0x470101, true, true);
					text = grh.gameText.getText(114);
				} else if (player.getWins() >= needed_wins) {
					GUI.drawFightBox(margin_left, grh.h / 2 - AEFont.getRowHeight() / 2 - MARGIN, grh.w - 2 * margin_left, AEFont.getRowHeight() + 2 * MARGIN, 0x470101, true, true);
					text = grh.gameText.getText(110);
				} else if (opponent.getWins() >= needed_wins) {
					grh.g.drawImage(defeat, grh.w / 2 - defeat.getWidth() / 2, grh.h / 2 - defeat.getHeight() / 2 - 1, 0);
					text = grh.gameText.getText(111);
				} else if (player.isDead() || opponent.isDead()) {
					text = "";
				} else {
					GUI.drawFightBox(margin_left, grh.h / 2 - AEFont.getRowHeight() / 2 - MARGIN, grh.w - 2 * margin_left, AEFont.getRowHeight() + 2 * MARGIN, 0x470101, true, true);
					text = grh.gameText.getText(115);
				}
				AEFont.drawString(text, grh.w / 2 - AEFont.getStringWidth(text) / 2, grh.h / 2 - AEFont.getRowHeight() / 2);
			}
			drawFightInterface();
			break;
		case STATE_LESSON:
			// LESSON adds the d-pad guide and falls through to the title and the fight overlay;
			// LESSON_OVER joins at the title.
			if (!player.performsSpecial() && !opponent.performsSpecial()) {
				GUI.drawTutorialDPad(round - 1, (int) elapsed_time);
			}
			// fall through
		case STATE_LESSON_OVER:
			drawLessonTitle();
			// fall through
		case STATE_FIGHT:
			drawFightInterface();
			// A dialog covers the fight with the pattern; otherwise the pause icon shows.
			if (showMsg) {
				GUI.drawTransparentPattern();
				if (choiceWindow != null) {
					choiceWindow.draw((int) elapsed_time);
				}
			} else {
				GUI.drawPauseIcon();
			}
			if (grh.game_mode == grh.MODE_BLUETOOTH && WRITE_PROTOCOL_FILE) {
				//bluetooth debug code
				grh.g.setColor(0xff, 0, 0);
				grh.g.drawString("HP (p): " + player.getHitPoints(), 0, 30, 0);
				grh.g.drawString("HP (o): " + opponent.getHitPoints(), 0, 42, 0);
				grh.g.drawString("Fame (p): " + player.getFame(), 0, 62, 0);
				grh.g.drawString("Fame (o): " + opponent.getFame(), 0, 82, 0);
			}
			break;
		case STATE_PAUSE:
			drawPauseMenu();
			break;
		case STATE_LESSON_COMMENT:
			drawLessonComment();
			drawFightInterface();
			drawLessonTitle();
			GUI.drawFooter(grh.gameText.getText(5), null, grh.gameText.getText(118));
			break;
		case STATE_LESSON_HINT:
			drawFightInterface();
			if (showMsg) {
				GUI.drawTransparentPattern();
				AEFont.setFont(grh.FONT_SMALL);
				if (choiceWindow != null) {
					choiceWindow.draw((int) elapsed_time);
				}
			}
			GUI.drawFooter(grh.gameText.getText(5), null, null);
			break;
		case STATE_HINT:
			GUI.drawTransparentPattern();
			if (box != null) {
				box.draw((keystate & 0x8000) != 0, (keystate & 0x10000) != 0, (int) elapsed_time);
			}
			GUI.drawFooter(grh.gameText.getText(5), "drawArrows()", null);
			break;
		case STATE_LESSON_DEMO:
			drawFightInterface();
			drawLessonTitle();
			GUI.drawPauseIcon();
			break;
		case STATE_CONTINUE_QUESTION:
			AEFont.setFont(grh.FONT_BIG);
			// The box grows to fit the question when the question is wider than the margins allow.
			if (AEFont.getStringWidth(grh.gameText.getText(109)) > grh.w - 2 * margin_left - 2 * 2) {
				GUI.drawFightBox(grh.w / 2 - AEFont.getStringWidth(grh.gameText.getText(109)) / 2 - 4, grh.h / 2 - 2 * AEFont.getRowHeight() / 2 - MARGIN,
						AEFont.getStringWidth(grh.gameText.getText(109)) + 2 * 4, 2 * AEFont.getRowHeight() + 2 * MARGIN, 0x470101, true, true);
			} else {
				GUI.drawFightBox(margin_left, grh.h / 2 - 2 * AEFont.getRowHeight() / 2 - MARGIN, grh.w - 2 * margin_left, 2 * AEFont.getRowHeight() + 2 * MARGIN, 0x470101, true, true);
			}
			AEFont.drawString(grh.gameText.getText(109), grh.w / 2
					- AEFont.getStringWidth(grh.gameText.getText(109)) / 2, grh.h / 2 - AEFont.getRowHeight());
			// Seconds left, drawn with a leading zero, so 9999 ms shows 09.
			AEFont.drawString("0" + continue_time / 1000, grh.w / 2 - AEFont.getStringWidth("0" + continue_time / 1000) / 2, grh.h / 2);
			GUI.drawFooter(grh.gameText.getText(39), null, grh.gameText.getText(40));
			break;
		case STATE_GAME_OVER:
			if (display_quote) {
				// Draw quotes here
				grh.g.setColor(0);
				grh.g.fillRect(0, 0, grh.w, grh.h);
				AEFont.setFont(grh.FONT_SMALL);
				int x = 24;
				// A one-line quote is centred with its attribution below it; longer quotes are
				// drawn from x = 24.
				if (quote_text.length == 1) {
					AEFont.drawLines(quote_text, grh.w / 2, grh.h / 2 - AEFont.getRowHeight() / 2 * quote_text.length, (byte) 0, 8);
					AEFont.drawString(quote_character, grh.w / 2 - AEFont.getStringWidth(quote_text[0]) / 2 + AEFont.getStringWidth(" "), grh.h / 2 + AEFont.getRowHeight() / 2 * (quote_text.length + 1));
				} else {
					AEFont.drawLines(quote_text, x, grh.h / 2 - AEFont.getRowHeight() / 2 * quote_text.length, (byte) 0);
					AEFont.drawString(" " + quote_character, x, grh.h / 2 + AEFont.getRowHeight() / 2 * (quote_text.length + 1));
				}
				drawMask();
			} else {
				// The mask only appears once the fade has started.
				if (game_over_time < -GAME_OVER_SCENE_TIME) {
					drawMask();
				}
			}
			break;
		case STATE_CONTINUE_DECISION:
			// Draw total fame and continue cost
			AEFont.setFont(grh.FONT_SMALL);
			GUI.drawFightBox(margin_left, 6, grh.w - 2 * margin_left, 2 * AEFont.getRowHeight() + 2 * MARGIN, 0x470101, true, true);
			AEFont.drawString(grh.gameText.getText(104) + ": ", grh.w / 2
					- AEFont.getStringWidth(grh.gameText.getText(104) + ": ") / 2, 11);
			GUI.drawNumbers(grh.total_fame, grh.w / 2 + AEFont.getStringWidth(grh.gameText.getText(104) + ": ") / 2, 14);
			AEFont.drawString(grh.gameText.getText(105) + ": ", grh.w / 2 - AEFont.getStringWidth(grh.gameText.getText(105) + ": ") / 2, 6 + MARGIN + AEFont.getRowHeight()
					- TEXT_OFFSET);
			GUI.drawNumbers(displayed_fame, grh.w / 2 + AEFont.getStringWidth(grh.gameText.getText(105) + ": ") / 2, 6 + MARGIN + AEFont.getRowHeight() + NUMBERS_OFFSET);
			// With no fame left the screen shows the defeat image and text 106; once the cost is
			// paid it shows text 107.
			if (grh.total_fame <= 0) {
				grh.g.drawImage(defeat, grh.w / 2 - defeat.getWidth() / 2, grh.h / 2 - defeat.getHeight() / 2 - 1 - grh.h / 4, 0);
				AEFont.setFont(grh.FONT_BIG);
				AEFont.drawString(grh.gameText.getText(106), grh.w / 2 - AEFont.getStringWidth(grh.gameText.getText(106)) / 2, grh.h / 2 - AEFont.getRowHeight() / 2 - grh.h / 4);

			} else if (displayed_fame == 0) {
				AEFont.setFont(grh.FONT_BIG);
				GUI.drawFightBox(margin_left, grh.h / 2 - AEFont.getRowHeight() / 2 - MARGIN - grh.h / 4, grh.w - 2 * margin_left, AEFont.getRowHeight() + 2 * MARGIN, 0x470101, true, true);
				AEFont.drawString(grh.gameText.getText(107), grh.w / 2 - AEFont.getStringWidth(grh.gameText.getText(107)) / 2, grh.h / 2 - AEFont.getRowHeight() / 2 - grh.h
						/ 4);
			}
			GUI.drawFooter(grh.gameText.getText(5), null, null);
			break;
		case STATE_ARCADE_OUTRO_SEQUENCE:
			AEFont.setFont(grh.FONT_SMALL);
			// Copies the lines and cuts those from top_line_index on to the characters revealed by
			// outro_time, as drawLessonComment does.
			output = new String[lines.length];
			for (int i = 0; i < lines.length; i++) {
				output[i] = lines[i];
			}
			int noOfChars = outro_time / TEXT_SPEED;
			int charStartIndex = 0;
			for (int i = top_line_index; i < output.length; i++) {
				if (noOfChars < output[i].length() + charStartIndex) {
					output[i] = output[i].substring(0, noOfChars - charStartIndex);
				}
				charStartIndex += output[i].length();
			}
			confetti.draw(grh.g);
			if (outro_step == 0) {
				GUI.drawFightBox(6, 6, grh.w - 12, AEFont.getRowHeight() * (NBR_OF_LINES + 1) + 6, 0x2F040C, true, true);
				float add = 0;
				for (int i = top_line_index; i < output.length && i < top_line_index + NBR_OF_LINES; i++) {
					add = 0;
					// A short last page is pushed down by add = (top_line_index + 4 - lines) / 2
					// rows, using integer division, so 6 lines on page 2 give 1 row.
					if (top_line_index + NBR_OF_LINES > output.length) {
						add = (top_line_index + NBR_OF_LINES - output.length) / 2;
					}
					AEFont.drawString(output[i], grh.w / 2 - AEFont.getStringWidth(lines[i]) / 2, 12 + AEFont.getRowHeight() * (i - top_line_index) + (int) (AEFont.getRowHeight() * add));
					// The page counts as fully shown once its last visible line is complete;
					// onKeyPress uses this to turn the page.
					if (!text_fully_displayed && (i == output.length - 1 || i == top_line_index + NBR_OF_LINES - 1) && output[i].equals(lines[i])) {
						text_fully_displayed = true;
					}
				}
			} else if (outro_step == 1) {
				GUI.drawFightBox(6, 6, grh.w - 12, AEFont.getRowHeight() * (NBR_OF_LINES + 1) + 6, 0x2F040C, true, true);
				AEFont.drawString(grh.gameText.getText(185) + ": ", grh.w / 2
						- AEFont.getStringWidth(grh.gameText.getText(185) + ": ") / 2 - GUI.getNumberWidth(grh.total_fame) / 2, 12 + AEFont.getRowHeight());
				GUI.drawNumbers(grh.total_fame,
						grh.w / 2 + AEFont.getStringWidth(grh.gameText.getText(185) + ": ") / 2 + GUI.getNumberWidth(grh.total_fame) / 2 - GUI.getNumberWidth(grh.total_fame),
						14 + AEFont.getRowHeight());
				// Blinks every 500 ms.
				if (new_record && System.currentTimeMillis() / 500 % 2 == 0) {
					AEFont.drawString(grh.gameText.getText(186).toUpperCase(), grh.w / 2 - AEFont.getStringWidth(grh.gameText.getText(186).toUpperCase()) / 2,
							12 + 5 * AEFont.getRowHeight() / 2);
				}
			} else { // outro_step == 2
				GUI.drawFightBox(6, 6, grh.w - 12, AEFont.getRowHeight() * (NBR_OF_LINES + 1) + 6, 0x2F040C, true, true);
				String rep = grh.gameText.getText(92);
				if (reputation == 2) {
					rep = grh.gameText.getText(93);
				} else if (reputation == 3) {
					rep = grh.gameText.getText(94);
				}
				rep = rep.toUpperCase();
				int str_len = AEMath.max(AEFont.getStringWidth(grh.gameText.getText(187) + ": ") / 2, AEFont.getStringWidth(rep) / 2);

				int len_diff = 0;
				// The shorter of the label and the award name is indented by half the width
				// difference, so the two share a centre.
				if (AEFont.getStringWidth(grh.gameText.getText(187) + ": ") < AEFont.getStringWidth(rep)) {
					len_diff = AEFont.getStringWidth(rep) - AEFont.getStringWidth(grh.gameText.getText(187) + ": ");
					AEFont.drawString(grh.gameText.getText(187) + ": ", grh.w / 2 - str_len - awards[0].getWidth() / 2 - 3 + len_diff / 2, 12 + AEFont.getRowHeight());
					AEFont.drawString(rep, grh.w / 2 - str_len - awards[0].getWidth() / 2, 12 + 2 * AEFont.getRowHeight() + 2);
				} else {
					len_diff = AEFont.getStringWidth(grh.gameText.getText(187) + ": ") - AEFont.getStringWidth(rep);
					AEFont.drawString(grh.gameText.getText(187) + ": ", grh.w / 2 - str_len - awards[0].getWidth() / 2 - 3, 12 + AEFont.getRowHeight());
					AEFont.drawString(rep, grh.w / 2 - str_len - awards[0].getWidth() / 2 + len_diff / 2, 12 + 2 * AEFont.getRowHeight() + 2);
				}
				//Print achievement
				grh.g.drawImage(awards[reputation - 1], grh.w / 2 + str_len + awards[0].getWidth() / 2 - awards[0].getWidth() + 6, 12 + AEFont.getRowHeight(), 0);
			}
			output = null;
			GUI.drawFooter(grh.gameText.getText(5), null, null);
			break;
		case STATE_SURVIVAL_OVER:
			GUI.drawFightBox(margin_left, (grh.h) / 2 - 2 * AEFont.getRowHeight() / 2 - MARGIN, grh.w - 2 * margin_left, 2 * AEFont.getRowHeight() + 2 * MARGIN, 0x470101, true, true);
			AEFont.drawString(grh.gameText.getText(106), grh.w / 2 - AEFont.getStringWidth(grh.gameText.getText(106)) / 2, (grh.h) / 2 - AEFont.getRowHeight());
			AEFont.setFont(grh.FONT_SMALL);
			// Fights survived, round - 1, matching what handleSurvivalOver stores.
			AEFont.drawString(grh.gameText.getText(108) + ": " + (round - 1), grh.w / 2 - AEFont.getStringWidth(grh.gameText.getText(108) + ": " + (round - 1)) / 2, (grh.h) / 2);
			GUI.drawFooter(grh.gameText.getText(5), null, null);
			break;
		case STATE_ADD_FAME:
			AEFont.setFont(grh.FONT_SMALL);
			GUI.drawFightBox(margin_left, (grh.h) / 2 - AEFont.getRowHeight() / 2 - MARGIN, grh.w - 2 * margin_left, AEFont.getRowHeight() + 2 * MARGIN, 0x470101, true, true);
			AEFont.drawString(grh.gameText.getText(104) + ": ", grh.w / 2 - AEFont.getStringWidth(grh.gameText.getText(104) + ": ") / 2 - 1, (grh.h) / 2
					- AEFont.getRowHeight() / 2 - 1);
			GUI.drawNumbers(displayed_fame, grh.w / 2 + AEFont.getStringWidth(grh.gameText.getText(104) + ": ") / 2, (grh.h) / 2 - AEFont.getRowHeight() / 2 - 1 + 2);
			GUI.drawFooter(grh.gameText.getText(5), null, null);
			drawFightInterface();
			break;
		default:
			break;
		}
		if (SHOW_FPS) {
			grh.g.setColor(0xff, 0, 0);
			// Frame rate from the last frame time; the arena render flag shows only with the fight
			// cheat on.
			grh.g.drawString("fps: " + (1000 / elapsed_time), 10, 50, 0);
			if (grh.cheat_fight) {
				grh.g.drawString("flag: " + arena.getRenderFlag(), 10, 65, 0);

			}
		}
		grh.g.setColor(0xff, 0, 0);
	}

	/**
	 * Draws the arena, the fighters with their trails and, during the continue decision, the
	 * sponsor, then draws the engine's layers with a clock value. Skipped in pause and before
	 * initialization finishes.
	 */
	public void onRender3D() {
		if (state == STATE_PAUSE) {
			return;
		}
		if (init != 0) {
			return;
		}
		if (arena != null) {

			// In slow motion the arena layers are also drawn with the frozen slow-motion clock,
			// with the special_raster image centred on top.
			if (!player.isInSlowMoMode() && !opponent.isInSlowMoMode()) {
				arena.render();
			} else {
				arena.render();
				grh.device.bind(grh.g);
				grh.renderer.drawLayers(2 * slow_mo_time / 3);
				grh.device.unbind(grh.g);
				grh.g.drawImage(special_raster, grh.w / 2, grh.h / 2, 3);
			}
		}


		// Starting slow motion stores ingame_time in slow_mo_time; ending it writes that value
		// back, so ingame_time resumes from where slow motion began. A value of 0 means no slow
		// motion.
		if (player.isInSlowMoMode() || opponent.isInSlowMoMode()) {
			if (slow_mo_time == 0) {
				slow_mo_time = ingame_time;
			}
		} else {
			if (slow_mo_time != 0) {
				ingame_time = slow_mo_time;
				slow_mo_time = 0;
			}
		}
		if (player != null && renderPlayer) {
			player.render();
			// A trail color change only takes effect on a new animation. If the last color was red
			// and the fighter now has blue trails without newAnim, red is still drawn; with
			// newAnim, blue is recorded and nothing is drawn this frame, then blue is drawn from
			// the next frame on.
			if (player.hasRedTrails()) {
				if (last_p_trails != TRAILS_RED) {
					if (player.newAnim) {
						last_p_trails = TRAILS_RED;
					} else if (last_p_trails == TRAILS_BLUE) {
						player.renderBlueTrails();
					}
				} else {
					last_p_trails = TRAILS_RED;
					player.renderRedTrails();
				}
			} else if (player.hasBlueTrails()) {
				if (last_p_trails != TRAILS_BLUE) {
					if (player.newAnim) {
						last_p_trails = TRAILS_BLUE;
					} else if (last_p_trails == TRAILS_RED) {
						player.renderRedTrails();
					}
				} else {
					last_p_trails = TRAILS_BLUE;
					player.renderBlueTrails();
				}
			} else {
				last_p_trails = TRAILS_NONE;
			}
			// newAnim is cleared after trail handling here; bluetoothServerSend also clears it on
			// the server.
			player.newAnim = false;
		}

		// The opponent is hidden during the arcade outro, which shows the winner alone.
		if (opponent != null && state != STATE_ARCADE_OUTRO_SEQUENCE) {
			opponent.render();
			if (opponent.hasRedTrails()) {
				if (last_o_trails != TRAILS_RED) {
					if (opponent.newAnim) {
						last_o_trails = TRAILS_RED;
					} else if (last_o_trails == TRAILS_BLUE) {
						opponent.renderBlueTrails();
					}
				} else {
					last_o_trails = TRAILS_RED;
					opponent.renderRedTrails();
				}
			} else if (opponent.hasBlueTrails()) {
				if (last_o_trails != TRAILS_BLUE) {
					if (opponent.newAnim) {
						last_o_trails = TRAILS_BLUE;
					} else if (last_o_trails == TRAILS_RED) {
						opponent.renderRedTrails();
					}
				} else {
					last_o_trails = TRAILS_BLUE;
					opponent.renderBlueTrails();
				}
			} else {
				last_o_trails = TRAILS_NONE;
			}
			opponent.newAnim = false;

		}
		// Render sponsor logo

		if (state == STATE_CONTINUE_DECISION && sponsorMesh != null && player.getID() != Fighter.F_COMMODUS && opponent.getID() != Fighter.F_COMMODUS) {
			// The sponsor is drawn only during the continue decision, and not when either fighter
			// has id F_COMMODUS.
			sponsorMesh.update(false);
			grh.renderer.render(sponsorMesh);

		}

		grh.device.bind(grh.g);
		// The layers get two thirds of the active clock: pause_time while a hint is up, the frozen
		// slow-motion clock in slow motion, otherwise ingame_time, so 3000 ms gives 2000.
		if (state == STATE_PAUSE || state == STATE_HINT) {
			grh.renderer.drawLayers(2 * pause_time / 3);
		} else {
			if (!player.isInSlowMoMode() && !opponent.isInSlowMoMode()) {
				grh.renderer.drawLayers(2 * ingame_time / 3);
			} else {
				grh.renderer.drawLayers(2 * slow_mo_time / 3);
			}
		}
		grh.device.unbind(grh.g);
	}

	/**
	 * Copies the round, time, health, fame, wins and ids into grh's resume fields and saves them
	 * under the current game mode.
	 */
	private void saveGame() {
		grh.resume_time = round_time;
		grh.resume_round = round;
		grh.resume_char_health = player.getHitPoints();
		grh.resume_opponent_health = opponent.getHitPoints();
		grh.resume_char_fame = player.getFame();
		grh.resume_opponent_fame = opponent.getFame();
		grh.resume_char_wins = player.getWins();
		grh.resume_opponent_wins = opponent.getWins();
		grh.resume_game_mode = grh.game_mode;
		grh.resume_current_fight = grh.current_fight;
		grh.resume_char_id = grh.char_id;
		grh.resume_opponent_id = grh.opponent_id;
		grh.resume_total_fame = grh.total_fame;
		grh.resume_difficulty = grh.difficulty;
		grh.saveLastGame(grh.game_mode);
	}

	/**
	 * Applies the resume fields; -1 means the value was not stored, and the fresh value then
	 * stays. The time is capped at the current limit, so a limit lowered since saving shortens the
	 * resumed round.
	 */
	private void loadSpecificFightData() {
		if (grh.resume_time != -1) {
			round_time = grh.resume_time;
		}
		if (round_time > grh.round_time[grh.time_limit]) {
			round_time = grh.round_time[grh.time_limit];
		}
		if (grh.resume_round != -1) {
			round = grh.resume_round;
		}
		if (grh.resume_char_health != -1) {
			player.setHitPoints(grh.resume_char_health);
		}
		if (grh.resume_opponent_health != -1) {
			opponent.setHitPoints(grh.resume_opponent_health);
		}
		if (grh.resume_char_fame != -1) {
			player.setFame(grh.resume_char_fame, false);
		}
		if (grh.resume_opponent_fame != -1) {
			opponent.setFame(grh.resume_opponent_fame, false);
		}
		if (grh.resume_char_wins != -1) {
			player.setWins(grh.resume_char_wins);
		}
		if (grh.resume_opponent_wins != -1) {
			opponent.setWins(grh.resume_opponent_wins);
		}
	}
	/**
	 * True only after the final onInitialize step has run.
	 */
	public boolean isInitialized() {
		return isInitialized;
	}
}
