/*
 * Models one fighter in a two-fighter duel. It holds stats, hitpoints and fame, turns commands
 * into animations on its FighterFigure, and resolves hits against the linked opponent. Most
 * commands (attacks, moves, blocks) first call handleAnimationEnd to close the running animation
 * and then playAnim, which records current_anim, queues the id for Bluetooth sync and starts it on
 * the figure. update is the per-frame driver: it counts down timers, runs the slow-motion
 * special-attack window, advances the figure and, at an attack's hit frame, decides between miss,
 * block and opponent.hit. The two fighters point at each other through setOpponent, so that link
 * must exist before any range, movement or attack call; many checks skip fame, hit and animation
 * changes when grh.game_mode is Bluetooth and FLBluetooth.isServer() is false.
 */
package MimeVo;

import TelviNex.AEMath;
import TelviNex.AETransform;
import TelviNex.AEVector3D;

import TelbeNia.grh;

import com.Syvevo.AEBluetooth.FLBluetooth;

public class Fighter {	
	public static final int SPECIAL_MOVE_STEP_TIME = 300;
	/**
	 * Length in ms of one slow-motion phase; update calls handleSlowMoOver once slowMo_time
	 * reaches it or the fight is over.
	 */
	public static final int SLOWMO_TIME = 2200;
	
	// upper bound in ms for the random start of the special reaction window
	public static final int SPECIAL_REACT_START_RANGE = 1200;
	
	/**
	 * Side passed to setPosition and read by reset: left starts at x -200 with rotation 0, right
	 * at x 200 with rotation 2048, half of the 4096 turn space, so the two face each other.
	 */
	public static final int FIGHTER_LEFT = 0;
	public static final int FIGHTER_RIGHT = 1;
	
	/**
	 * Hitpoints given by reset; setFame also clamps fame to this value.
	 */
	public static final int MAX_HITPOINTS = 100;
	
	/**
	 * Last frame of the opponent's attack at which moveBackwardsPossible still allows a step back.
	 */
	public static final int DODGE_BACK_POSSIBLE_FRAME = 3;
	public static final int DODGE_LEFT_RIGHT_POSSIBLE_FRAME = 0;
	/**
	 * Sidestepping stays possible up to this frame of the opponent's fierce attack, against frame
	 * 0 for its other attacks.
	 */
	public static final int DODGE_LEFT_RIGHT_POSSIBLE_FRAME_FIERCE = 9;
	/**
	 * blockPossible needs at least this many frames before the opponent's hit frame; with hit
	 * frame 12, frame 7 leaves 5 and allows the block, frame 8 leaves 4 and refuses it.
	 */
	private static final int BLOCK_POSSIBLE_FRAME = 5;
	/**
	 * Passed to figure.nextAttackPossible to decide whether a combo hit may follow.
	 */
	private static final int ATTACK_CONTINUE_FRAMES = 3;	
	/**
	 * Passed to figure.animAbortPossible to decide whether a running animation may be cut short.
	 */
	private static final int ANIM_ABORT_FRAMES = 3;	
	/**
	 * Fame levels: from 34 the opponent's hits use damage factor 15, from 67 factor 20, against a
	 * base of 10 divided by 10 in hit(); the same levels pick blue or red trails.
	 */
	public static final int FAME_DAMAGE_BONUS_THRESHOLD_1 = 34;
	public static final int FAME_DAMAGE_BONUS_THRESHOLD_2 = 67;
	public static final int FAME_DAMAGE_BONUS_FACTOR_1 = 15;
	public static final int FAME_DAMAGE_BONUS_FACTOR_2 = 20;
	
	/**
	 * Fame drops by FAME_DOWN_AMOUNT whenever fame_down_time passes this; setFame zeroes that
	 * timer, so each drop restarts the 2500 ms countdown.
	 */
	private static final int FAME_DOWN_TIME = 2500;
	private static final int FAME_DOWN_AMOUNT = 1;
	
	/**
	 * Arena bounds checked by leftRangeOK and rightRangeOK after offsetting a coordinate by 400.
	 */
	public static final int LIMIT_X = 1200;
	public static final int LIMIT_Z = 1200;
	
	/**
	 * Loaded by setStunned(true); update counts it down and calls idle once it falls below zero.
	 */
	private static final int STUNNED_TIME = 2500;
	
	/**
	 * While finishing, handleAnimationEnd does not replay an animation whose id equals this value.
	 */
	private static final int FINISH_ANIM = 9;
	

	/**
	 * Outcome of the slow-motion reaction test judged in performAttack: a press in the first third
	 * of the window is OK, in the second GOOD, in the last PERFECT; a missed or late window gives
	 * FAILED.
	 */
	public static final byte SPECIAL_NOT_DETERMINED = 0;
	public static final byte SPECIAL_OK = 1;
	public static final byte SPECIAL_FAILED = 2;
	public static final byte SPECIAL_GOOD = 3;
	public static final byte SPECIAL_PERFECT = 4;
	
	/**
	 * setDamage loads hit_display_time with this; when update counts it to zero oldHitpoints
	 * catches up with hitpoints, so both values are readable for 400 ms after a hit.
	 */
	private static final int HIT_DISPLAY_TIME = 400;
	
	private int hit_display_time;
	
	// probability to get stunned by bull during fierce attack
	private static final int BULL_FIERCE_STUN_PROB = 50;
	
	/**
	 * Base damage per attack slot from getAttackIndex: 0 to 2 combo hits, 3 fierce, 4 heavy, 5
	 * shield, 6 and 7 the two special hits, 8 the heavy hold loop. update also uses it as the base
	 * of the attacker's fame gain.
	 */
	public static final int basic_damages[] = { 3, 3, 4, 5, 10, 1, 7, 7, 3 };
	
	/**
	 * Per-slot multiplier for the attacker's strength in hit(); the heavy slot 4 with strength 6
	 * adds 2 * 6 / 2 = 6 to its base 10.
	 */
	public static final int basic_bonuses[] = { 1, 1, 1, 1, 2, 1, 1, 1, 1 };
	
	/**
	 * Fighter ids; they are row indices into heavy_attack_info and special_attack_react_time and
	 * are compared with getID() for per-fighter behaviour.
	 */
	public static final int F_MACE = 0;
	public static final int F_AMAZON = 1;
	public static final int F_JUBA = 2;
	public static final int F_BULL = 3;
	public static final int F_TRIDENT = 4;
	public static final int F_HAGEN = 5;
	public static final int F_TIGER = 6;
	public static final int F_MAXIMUS = 7;
	public static final int F_COMMODUS = 8;

	
	// time in ms the opponent needs until his guard drops after a heavy attack
	// start.
	// the second value is 1, if this heavy attack does damage during attack
	// loop
	private static final int heavy_attack_info[][] = { { 1500, 1 }, // mace
			{ 1100, 0 }, // amazon
			{ 1000, 0 }, // juba
			{ 1000, 0 }, // bull
			{ 1000, 0 }, // trident
			{ 1800, 1 }, // hagen
			{ 1200, 0 }, // tiger
			{ 1900, 0 }, // maximus
			{ 1200, 0 }, // commodus
	};
	
	// times in ms the user has to hit the button after the special reaction
	// window started
	private static final int special_attack_react_time[] = { 700, 500, 500, 500, 450, 450, 450, 500, 500 };
	
	public static final int special_moves[][] = {
		{ 512 * 128, 64 * 128}, // mace
		{ 512 * 128, 64 * 128}, // amazon
		{ 512 * 128, 64 * 128}, // juba
		{ 512 * 128, 64 * 128}, // bull
		{ 512 * 128, 64 * 128}, // trident
		{ 512 * 128, 64 * 128}, // hagen
		{ 512 * 128, 64 * 128}, // tiger
		{ 512 * 128, 64 * 128}, // maximus
		{ 512 * 128, 64 * 128}, // commodus
	};

	/**
	 * Carries position, rotation and animation frames; most position, rotation and frame queries
	 * here delegate to it.
	 */
	public FighterFigure figure;

	/**
	 * Most range, attack and hit logic reads or changes this fighter; release sets it to null.
	 */
	private Fighter opponent;

	/**
	 * Reduced id (locked offset removed), used as the row into the per-fighter tables.
	 */
	private int mesh_id;

	/**
	 * The animation this class considers current; some handleAnimationEnd cases set only this id
	 * and rely on the final playAnim to start it on the figure.
	 */
	private int current_anim;

	/**
	 * Pending quarter turns not yet applied; rotateAsNeeded or the rotate animations consume them,
	 * and a count above 1 in either direction makes hit() choose the back-hit reaction.
	 */
	public int rotate_cw;

	public int rotate_ccw;

	private int agility;

	// damage taking (diff)
	private int constitution;

	// fame gain
	private int charisma;

	// damage dealing
	private int strength;

	private int[] damages;

	private String name;
	
	/**
	 * One of the SPECIAL_ values; the opponent reads it through getSpecialResult in hit() to
	 * reduce special damage.
	 */
	private byte specialAttackState;
	
	/**
	 * Raised by handleSlowMoOver after a stage that did not fail; specialNext() hands it out once
	 * and clears it.
	 */
	private boolean specialNext;

	/**
	 * While this or the opponent's flag is set, update does not advance the figure and runs the
	 * slow-motion timing instead.
	 */
	private boolean slowMo;
	
	private boolean stunned;

	/**
	 * Milliseconds since the last setFame; drives the fame decay in update.
	 */
	private int fame_down_time;
	
	private int stunned_time;
	
	private int hitpoints;
	
	/**
	 * Hitpoints before the latest hit, kept until hit_display_time runs out.
	 */
	private int oldHitpoints;
	
	private int fame;
	
	private int wins;
	
	/**
	 * Milliseconds since setSlowMo(true), advanced by update.
	 */
	private int slowMo_time;
	
	/**
	 * Random slowMo_time at which the reaction window opens; its length comes from
	 * special_attack_react_time for this fighter.
	 */
	private int special_react_start_time;
	
	/**
	 * Time into the window at which the press was judged; 0 means not judged yet, and
	 * handleSlowMoOver resets it.
	 */
	private int special_display_time;
	
	private boolean fightOver;

	private boolean won;
	
	/**
	 * Set once a swing has been resolved so update does not hit twice with it; starting an attack
	 * clears it.
	 */
	private boolean attackOver;
	
	public boolean slowMoOver;
	
	/**
	 * FIGHTER_LEFT or FIGHTER_RIGHT as given to setPosition; reset reads it to choose the start
	 * pose.
	 */
	private int position;
	
	/**
	 * Set by finishOpponent so one more hit lands although the fight is over; cleared when that
	 * hit is dealt.
	 */
	private boolean finishing;
	
	/**
	 * Set by initMenuMode: no damage, no sounds, no orientation correction, and hits resolve even
	 * on a Bluetooth client.
	 */
	private boolean eternal_life;

	/**
	 * Raised by setFame when fame crosses a damage threshold and cleared by update once
	 * new_fame_level_time runs out.
	 */
	private boolean new_fame_level;
	
	private int new_fame_level_time;
	private static final int NEW_FAME_LEVEL_TIME = 3000;
	
	// mean's: fame went up with hit
	private boolean highlight_fame;
	
	/**
	 * Fame gained by the last hit; a finished cheer adds twice this, and the cheering setFame call
	 * sets it back to 0.
	 */
	private int last_added_fame;
	
	// how long border will be displayed
	private int BORDER_DISPLAY_TIME = 1500;
	/**
	 * Border flags from checkForBorders and the remaining time they are displayed.
	 */
	private int border_time;
	private int border_mark;

	/**
	 * Bit flags combined in border_mark; a blocked left and back gives 2 | 4 = 6.
	 */
	public static final int BORDER_LEFT = 1 << 1;
	public static final int BORDER_BACK = 1 << 2;
	public static final int BORDER_RIGHT = 1 << 3;
	
	/**
	 * Set by every playAnim call; nothing in this class clears it.
	 */
	public boolean newAnim;

	/**
	 * Second byte of each queued animation pair; the attack and shield starters set it before
	 * closing the running animation, and playAnim clears it after use.
	 */
	public boolean handleAnimEndCalled;
	
	private boolean addBloodDrops;
	private boolean addBloodPuddle;

	/**
	 * Set by holdBlock, cleared by stopBlock and by being hit; setNextAnim returns to the block
	 * loop while it is set.
	 */
	private boolean holdBlock;

	/**
	 * True only while hit() runs handleAnimationEnd, which lets a move in its first third be
	 * cancelled.
	 */
	private boolean beingHit;

	/**
	 * Tutorial progress bits, set in handleAnimationEnd as actions complete.
	 */
	private long tutorial_bit_mask;
	
	/**
	 * Pairs of (animation id, handleAnimEndCalled flag) recorded in Bluetooth mode; read through
	 * getAnimationQueue and getAnimationCount and emptied by clearAnimationQueue.
	 */
	private byte[] animationQueue;
	
	private int animQueueID;

	/**
	 * When set, update holds the slow motion until a special result is known.
	 */
	private boolean waitForSpecialResult;
	
	public Fighter(int mesh_id, int shadow_id) {
		
		this.figure = new FighterFigure(mesh_id, shadow_id);

		// The figure takes the raw id (a locked fighter's black mesh, id + 300). The field keeps
		// the reduced id, which is used to index the per-fighter tables.
		if(mesh_id >= ContentPool.F_MACE_LOCKED) 
			mesh_id -= ContentPool.F_MACE_LOCKED;

		this.mesh_id = mesh_id;
		
		current_anim = FighterFigure.ANIM_IDLE;
		
		// 40 bytes hold 20 id/flag pairs; animQueueID counts used bytes and moves in steps of two.
		this.animationQueue = new byte[40];
		this.animQueueID = 0;
	}

	public int getID() {
		return mesh_id;
	}

	public int getCurrentAnim() {
		return current_anim;
	}

	public Fighter getOpponent() {
		return this.opponent;
	}

	public void setOpponent(Fighter opponent) {
		this.opponent = opponent;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
	
	public boolean isInSlowMoMode() {
		return this.slowMo;
	}
	
	public void setCharisma(int charisma) {
		this.charisma = charisma;
	}

	public int getCharisma() {
		return this.charisma;
	}

	public void setStrength(int strength) {
		this.strength = strength;
	}

	public int getStrength() {
		return this.strength;
	}

	public void setAgility(int agility) {
		this.agility = agility;
	}

	public int getAgility() {
		return this.agility;
	}

	/**
	 * The comparisons use the old fame before it is overwritten. Example: 30 to 40 from a hit sets
	 * last_added_fame to 10, flags a new level because 34 is crossed, and highlights the rise; the
	 * level check uses the unclamped value.
	 */
	public void setFame(int new_fame, boolean cheering) {
		if(new_fame > fame) {
			if(!cheering)
				last_added_fame = new_fame - fame;
			else
				last_added_fame = 0;
		}
		
		// Every call restarts fame decay, including the decay step itself.
		fame_down_time = 0;
		
		// new fame lvl reached
		if(fame < FAME_DAMAGE_BONUS_THRESHOLD_1 && new_fame >= FAME_DAMAGE_BONUS_THRESHOLD_1 || 
				fame < FAME_DAMAGE_BONUS_THRESHOLD_2 && new_fame >= FAME_DAMAGE_BONUS_THRESHOLD_2) {
			new_fame_level = true;
			new_fame_level_time = NEW_FAME_LEVEL_TIME;
		}
		
		highlight_fame = new_fame > fame;
		
		fame = new_fame;
		
		if(fame > MAX_HITPOINTS)
			fame = MAX_HITPOINTS;
		else if(fame < 0)
			fame = 0;
	}

	public void setHighlightFame(boolean b) {
		highlight_fame = b;
		
	}

	/**
	 * Starting a stun loads the full STUNNED_TIME; ending it zeroes the timer.
	 */
	public void setStunned(boolean stunned) {
		this.stunned = stunned;
		
		if(this.stunned == true) {
			this.stunned_time = STUNNED_TIME;
		} else {
			this.stunned_time = 0;
		}
	}
	
	public boolean isStunned() {
		return this.stunned;
	}
	
	public boolean addBloodDrops() {
		return this.addBloodDrops;
	}
	
	public void dropsAdded() {
		this.addBloodDrops = false;
	}
	
	public boolean addBloodPuddle() {
		return this.addBloodPuddle;
	}
	
	
	public void puddleAdded() {
		this.addBloodPuddle = false;
	}

	
	public int getFame() {
		return this.fame;
	}
	
	public void setConstitution(int constitution) {
		this.constitution = constitution;		
	}

	public int getConstitution() {
		return this.constitution;		
	}
	
	/**
	 * Both values are set, so no recent hit is shown.
	 */
	public void setHitPoints(int hitpoints) {
		this.hitpoints = hitpoints;
		this.oldHitpoints = hitpoints;
	}

	public int getHitPoints() {
		return this.hitpoints;
	}
	
	public int getOldHitPoints() {
		return this.oldHitpoints;
	}
	
	/**
	 * Each hit costs at least 1 point; a computed damage of -3 becomes 1. Hitpoints are clamped at
	 * 0, which isDead tests.
	 */
	public void setDamage(int damage) {
		if(damage <= 0)
			damage = 1;
		
		oldHitpoints = hitpoints;
		hit_display_time = HIT_DISPLAY_TIME;

		this.hitpoints -= damage;
		
		if(this.hitpoints < 0)
			this.hitpoints = 0;
	}
	
	public int getWins() {
		return this.wins;
	}
	
	public void setWins(int wins) {
		this.wins = wins;
	}
	
	public int getHeavyAttackLoopTime() {
		return heavy_attack_info[mesh_id][0];
	}
	
	public boolean heavyAttackLoopDealsDamage() {
		return heavy_attack_info[mesh_id][1] == 1;
	}

	/**
	 * Only the winner counts a win here; handleAnimationEnd's death case compares the opponent's
	 * wins with 2.
	 */
	public void win() {
		this.fightOver = true;
		this.won = true;
		this.wins++;
	}
	
	/**
	 * A dead loser is not marked over here; that happens in handleAnimationEnd when its death
	 * animation ends.
	 */
	public void lose() {
		if(hitpoints > 0)
			this.fightOver = true;
		this.won = false;
	}
	
	public boolean fightOver() {
		return fightOver;
	}

	public boolean hasWon() {
		return this.won;
	}

	/**
	 * Dead, or the fight is over without a win.
	 */
	public boolean hasLost() {
		return isDead() || fightOver && !won;
	}
	
	public void initMenuMode() {
		reset();
		eternal_life = true;
	}
	
	/**
	 * The loser gets 1 hitpoint so isDead is false again; both sides clear the fight-over flags.
	 */
	public void initGameOver() {
		if(won == false) {
			this.addBloodPuddle = false;
			
			hitpoints = 1;
			fightOver = false;
			won = false;
		} else {
			fightOver = false;
			won = false;
		}
	}
	
	/**
	 * Puts the fighter back to a fresh round: full hitpoints, zero fame, no pending turns, idle
	 * pose on its side.
	 */
	public void reset() {	
		holdBlock = false;
		stunned = false;

		finishing = false;

		fightOver = false;
		won = false;
		
		fame = 0;
		
		hitpoints = MAX_HITPOINTS;
		
		rotate_ccw = 0;
		rotate_cw = 0;
		
		this.current_anim = FighterFigure.ANIM_IDLE;
		
		eternal_life = false;
		this.addBloodPuddle = false;
		this.addBloodDrops = false;
		
		if(position == FIGHTER_LEFT) {
			figure.reset(-200, 0, 0);
		} else {
			figure.reset(200, 2048, 0);
		}
		
		// The queue is emptied before playAnim, so in Bluetooth mode it then holds just the idle
		// pair.
		animQueueID = 0;
		playAnim(current_anim);
	}
	
	/**
	 * Read-once flag: returns the pending value and clears it.
	 */
	public boolean specialNext() {
		boolean res = false;
		
		res = specialNext;
		
		if(specialNext)
			specialNext = false;

		return res;
	}
	
	public int getSpecialHitTime() {
		return special_react_start_time;
	}

	public void setTransform (int x, int y, int z, int ry) {
		figure.setTransformation(x, y, z, 0, ry, 0);
	}
	
	public AEVector3D getFuturePosition() {
		return figure.getTargetPosition();
	}
	
	public AEVector3D getPosition() {
		return figure.getPosition();
	}
	
	public int getFutureRY() {
		return figure.getTargetRotation().y;
	}
	
	public int getRotationY() {
		return figure.getRotationY();
	}
	
	public int getPositionX() {
		return figure.getPositionX();
	}

	public int getPositionZ() {
		return figure.getPositionZ();
	}
	
	public int getFutureX() {
		return figure.getTargetPosition().x;
	}

	public int getFutureZ() {
		return figure.getTargetPosition().z;
	}

	/**
	 * Interpolates between the current and target x by animation progress; frame 5 of a 20-frame
	 * span moving from 0 to 400 gives 0 + 5 / 20 * 400 = 100.
	 */
	public int getCurrentX() {
		if(getFutureX() == figure.getPositionX())
			return figure.getPositionX();
		
		return figure.getPositionX() + (int) ((float)figure.getCurrentAnimFrame()
				/ (figure.getCurrentAnimEndFrame() - figure.getCurrentAnimStartFrame())
				* (getFutureX()
						- figure.getPositionX()));
	}
	
	/**
	 * Same interpolation as getCurrentX, on the z axis.
	 */
	public int getCurrentZ() {
		if(getFutureZ() == figure.getPositionZ())
			return figure.getPositionZ();
		
		return figure.getPositionZ() + (int) ((float)figure.getCurrentAnimFrame()
				/ (figure.getCurrentAnimEndFrame() - figure.getCurrentAnimStartFrame())
				* (getFutureZ()
						- figure.getPositionZ()));
	}

	// can this fighter start a new move?
	public boolean canMove() {
		// Stun or death blocks new moves; otherwise idle or a running rotate animation counts as
		// free.
		return !isStunned() && !isDead() && ( current_anim == FighterFigure.ANIM_IDLE ||  current_anim == FighterFigure.ANIM_ROTATE_CW || 
				current_anim == FighterFigure.ANIM_ROTATE_CCW);
	}

	/**
	 * The combo animations cannot be cut short; others can when the figure allows it within
	 * ANIM_ABORT_FRAMES.
	 */
	public boolean animAbortPossible() {
		return !isStunned() && current_anim != FighterFigure.ANIM_ATTACK_INIT && current_anim != FighterFigure.ANIM_FIRST_ATTACK && 
			current_anim != FighterFigure.ANIM_SECOND_ATTACK && current_anim != FighterFigure.ANIM_THIRD_ATTACK &&
			figure.animAbortPossible(ANIM_ABORT_FRAMES);
	}

	public void rotateCCW() {
		rotate_ccw++;
	}

	public void rotateCW() {
		rotate_cw++;
	}

	public void undoRotateCCW() {
		rotate_ccw--;
	}

	public void undoRotateCW() {
		rotate_cw--;
	}

	/**
	 * True when the targets are lined up on one axis (less than 150 apart on the other) and this
	 * fighter's target lies within 800 of the centre on the other; lined up on z at x -700 passes,
	 * at x -850 it fails.
	 */
	public boolean backwardRangeOK() {
		return (Math.abs(getFutureZ()
				- opponent.getFutureZ()) < 150 && Math.abs(getFutureX()) <= 800)
				||
				(Math.abs(getFutureX() - opponent.getFutureX()) < 150 && Math.abs(getFutureZ()) <= 800);
	}
	
	/**
	 * For a left step the 400 offset is applied with a sign chosen by which side of the opponent
	 * this fighter stands, and the shifted coordinate must stay within the limit; lined up on x
	 * with this fighter at smaller z and x 900, |900 + 400| = 1300 > 1200 refuses it.
	 */
	public boolean leftRangeOK() {
		return (Math.abs(getFutureZ()
				- opponent.getFutureZ()) < 150 && ((getFutureX() < opponent.getFutureX()&&  Math.abs(getFutureZ() - 400) <= LIMIT_Z) || ((getFutureX() > opponent.getFutureX() && Math.abs(getFutureZ() + 400) <= LIMIT_Z)))) ||
				
				(Math.abs(getFutureX() - opponent.getFutureX()) < 150 && ((getFutureZ() < opponent.getFutureZ()&&   Math.abs(getFutureX() + 400) <= LIMIT_X)||
								(getFutureZ() > opponent.getFutureZ() &&   Math.abs(getFutureX() - 400) <= LIMIT_X)));	
	}

	/**
	 * Mirror of leftRangeOK with the 400 offsets swapped.
	 */
	public boolean rightRangeOK() {
		return (Math.abs(getFutureZ()
				- opponent.getFutureZ()) < 150 && ((getFutureX() > opponent.getFutureX() &&  Math.abs(getFutureZ() - 400) <= LIMIT_Z)
				||((getFutureX() < opponent.getFutureX() &&  Math.abs(getFutureZ() + 400) <= LIMIT_Z))))
				||
				(Math.abs(getFutureX() - opponent.getFutureX()) < 150 && ((getFutureZ() > opponent.getFutureZ() &&  Math.abs(getFutureX() + 400) <= LIMIT_X) || ((getFutureZ() < opponent.getFutureZ()&&  Math.abs(getFutureX() - 400) <= LIMIT_X))));
	}
	
	/**
	 * Returns true when the request is dropped because the fighter is busy and false when range
	 * forbids the step; a forced move skips both checks and always moves.
	 */
	public boolean moveLeft(boolean forcedMove) {
		if(!forcedMove && !canMove() && !animAbortPossible())
			return true;
		
		// Closing the running animation first applies its pending translation, so range is checked
		// again afterwards.
		if((forcedMove || animAbortPossible())) {
			this.handleAnimationEnd();
			if(!forcedMove && !leftRangeOK())
				return false;
		}
		
		if(forcedMove || leftRangeOK()) {
			// Pending turns are applied before the sidestep so it starts from the corrected
			// facing.
			rotateAsNeeded();
			
			playAnim(FighterFigure.ANIM_90_DEGREE_TURN_UP);
			
			figure.moveLeft(opponent.getFutureX(), opponent.getFutureZ(), opponentWillBeInCloseRange());
			
			// the opponent has to turn to keep facing this fighter
			opponent.rotateCW();
			
			return true;
		}
		
		return false;
	}
	
	public boolean isRotating() {
		return getCurrentAnim() == FighterFigure.ANIM_ROTATE_CCW || getCurrentAnim() == FighterFigure.ANIM_ROTATE_CW;
	}
	
	/**
	 * Mirror of moveLeft: turn-down animation, and the opponent gets a counter-clockwise turn.
	 */
	public boolean moveRight(boolean forcedMove) {
		if(!forcedMove && !canMove() && !animAbortPossible())
			return true;
		
		if((forcedMove || animAbortPossible())) {
			this.handleAnimationEnd();
			if(!forcedMove && !rightRangeOK())
				return false;
		}
				
		if(forcedMove || rightRangeOK()) {
			rotateAsNeeded();
			
			playAnim(FighterFigure.ANIM_90_DEGREE_TURN_DOWN);
			
			figure.moveRight(opponent.getFutureX(), opponent.getFutureZ(), opponentWillBeInCloseRange());
			
			// the opponent has to turn to keep facing this fighter
			opponent.rotateCCW();
			
			return true;
		}
		
		return false;
	}

	/**
	 * No result; a dropped or refused request is silent.
	 */
	public void moveForward(boolean forcedMove) {
		if(!forcedMove && !canMove() && !animAbortPossible())
			return;
		
		if(forcedMove || animAbortPossible())
			this.handleAnimationEnd();
		
		// The forward step is dropped while the opponent is closing in, sidestepping or
		// fierce-attacking, or when the two targets are already within 450.
		if(opponent.getCurrentAnim() == FighterFigure.ANIM_MOVE_FORWARD ||
				opponent.getCurrentAnim() == FighterFigure.ANIM_90_DEGREE_TURN_DOWN ||
				opponent.getCurrentAnim() == FighterFigure.ANIM_90_DEGREE_TURN_UP ||
				opponent.getCurrentAnim() == FighterFigure.ANIM_FIERCE_ATTACK ||
				opponentWillBeInCloseRange())
			return;
		
		rotateAsNeeded();
		
		playAnim(FighterFigure.ANIM_MOVE_FORWARD);
		
		figure.moveForward(opponent.getFutureX(), opponent.getFutureZ());
	}

	/**
	 * Without force, a step back is taken only when the targets are within 450 and the opponent is
	 * not stepping back itself; the other cases return true with nothing done, and false means the
	 * arena range refused it.
	 */
	public boolean moveBackward(boolean forcedMove) {
		if(!forcedMove && (!canMove() && !animAbortPossible() || opponent.getCurrentAnim() == FighterFigure.ANIM_MOVE_BACKWARDS
				|| !opponentWillBeInCloseRange()) )
			return true;
		
		if(forcedMove || animAbortPossible()) {
			this.handleAnimationEnd();
			if(!forcedMove && !backwardRangeOK())
				return false;
		}
		
		if(!forcedMove && !backwardRangeOK())
			return false;
		
		// Kept to see whether applying pending turns changed the facing by more than a quarter.
		int old_ry = figure.getRotationY();
		
		rotateAsNeeded();
		
		// turned by more than a quarter: use the turned backward move
		if(AEMath.abs(old_ry - figure.getRotationY()) > 1024) {
			int new_ry = figure.getRotationY();
			
			// The figure is set half a turn back from the new facing and the turned backward move
			// is given the new facing as its goal; old 0 plus two counter-clockwise turns gives
			// 2048, the difference 2048 exceeds 1024, and the figure restarts from 0.
			figure.setTransformation(getPositionX(), figure.getPositionY(), getPositionZ(), 0, new_ry - 2048, 0);
			
			current_anim = FighterFigure.ANIM_180_DEGREE_BACK;
			
			figure.moveBackward(opponent.getFutureX(), opponent.getFutureZ(), new_ry);
		}
		else {
			current_anim = FighterFigure.ANIM_MOVE_BACKWARDS;
			
			figure.moveBackward(opponent.getFutureX(), opponent.getFutureZ(), figure.getRotationY());
		}
			
		playAnim(current_anim);
		
		return true;
	}
	
	/**
	 * More than one pending quarter turn in a direction.
	 */
	public boolean backHit() {
		return (rotate_ccw > 1 || rotate_cw > 1);
	}
	
	public void setTargetRotation(int rx, int ry, int rz) {
		figure.setTargetRotation(rx, ry, rz);
	}
	
	/**
	 * Applies all pending turns at once, counter-clockwise as +1024 and clockwise as -1024; 2
	 * counter-clockwise and 1 clockwise net +1024.
	 */
	private void rotateAsNeeded() {
		while(rotate_ccw > 0) {
			rotate_ccw--;
			
			figure.rotate(0, 1024, 0);	
		}
		while(rotate_cw > 0) {
			rotate_cw--;

			figure.rotate(0, -1024, 0);					
		}
		
		figure.updateTransformation();
	}

	
	/**
	 * Reach is 850 for fighters who stay at range during a fierce attack and 450 for the rest,
	 * measured between targets; with targets 600 apart Amazon reaches and Mace does not. An
	 * opponent stepping back is not reached.
	 */
	public boolean fierceAttackWillHit() {
		int compare = 450;

		if(staysAtFarRangeAfterFierce()) {
			compare = 850;
		}
		
		return Math.sqrt((getFutureX()
                - opponent.getFutureX())
                * (getFutureX()
                        - opponent.getFutureX())
                + (getFutureZ()
                        - opponent.getFutureZ())
                * (getFutureZ()
                        - opponent.getFutureZ())) <= compare

        && opponent.getCurrentAnim() != FighterFigure.ANIM_MOVE_BACKWARDS;	
	}
	
	/**
	 * Straight-line distance of the two targets within 450; dx 300 and dz 300 give about 424,
	 * which counts.
	 */
	public boolean opponentWillBeInCloseRange() {
		return Math.sqrt((getFutureX()
				- opponent.getFutureX())
				* (getFutureX()
						- opponent.getFutureX())
				+ (getFutureZ()
						- opponent.getFutureZ())
				* (getFutureZ()
						- opponent.getFutureZ())) <= 450;
	}
	
	/**
	 * Uses current positions instead of targets, and is false while the opponent steps back or
	 * fierce-attacks.
	 */
	public boolean opponentInCloseRange() {
		return Math.sqrt((getPositionX()
				- opponent.getPositionX())
				* (getPositionX()
						- opponent.getPositionX())
				+ (getPositionZ()
						- opponent.getPositionZ())
				* (getPositionZ()
						- opponent.getPositionZ())) <= 450

		 && opponent.getCurrentAnim() != FighterFigure.ANIM_MOVE_BACKWARDS && opponent.getCurrentAnim() != FighterFigure.ANIM_FIERCE_ATTACK;

	}

	/**
	 * An unforced call needs a free or abortable fighter and an opponent in close range.
	 * forceAnimEnd decides whether a forced move closes the running animation; unforced calls
	 * always do.
	 */
	public boolean shieldAttack(boolean forcedMove, boolean forceAnimEnd) {
		if((forcedMove || ((canMove() || animAbortPossible())) &&
		opponentInCloseRange())) {
				if((forcedMove || animAbortPossible())) {
					this.handleAnimEndCalled = true;
					if(forcedMove && forceAnimEnd || !forcedMove) {
						this.handleAnimationEnd();
					}
				}
			
				if(forcedMove || opponentInCloseRange()) {
					attackOver = false;
					
					playAnim(FighterFigure.ANIM_SHIELD_ATTACK);

					return true;
				}
		}
		
		return false;
	}
	
	/**
	 * Only the flag is cleared; the block loop ends on its own, after which setNextAnim picks
	 * idle.
	 */
	public void stopBlock(boolean forcedMove) {	
		holdBlock = false;	
	}
	
	public void holdBlock(boolean forcedMove) {	
		holdBlock = true;
		
		this.handleAnimationEnd();
		
		playAnim(FighterFigure.ANIM_BLOCK_LOOP);
	}
	
	/**
	 * An unforced repeat during ANIM_BLOCK is ignored so the block is not restarted; forced blocks
	 * replay it.
	 */
	public void block(boolean forcedMove) {	
		if(!forcedMove && current_anim == FighterFigure.ANIM_BLOCK) {
			return;
		}
		
		this.handleAnimationEnd();

		playAnim(FighterFigure.ANIM_BLOCK);
	}
	
	/**
	 * True during the special's init and hit animations while the opponent is alive.
	 */
	public boolean performsSpecial() {
		return (!opponent.isDead() && 
				(current_anim == FighterFigure.ANIM_SPECIAL_1_INIT ||
			   (current_anim == FighterFigure.ANIM_SPECIAL_1_HIT ||
			    current_anim == FighterFigure.ANIM_SPECIAL_2_HIT)));
	}
	
	/**
	 * An unforced special needs a free or abortable fighter, no pending turns, and an opponent
	 * outside 450; when ANIM_SPECIAL_1_INIT ends, handleAnimationEnd starts slow motion.
	 */
	public boolean performSpecialAttack(boolean forcedMove) {
		if((forcedMove || ((canMove() || animAbortPossible())) &&	this.rotatedCorrectly() &&
		!opponentWillBeInCloseRange())) {
				if(forcedMove || animAbortPossible()) 
					this.handleAnimationEnd();
				
				if(!forcedMove && (opponent.getCurrentAnim() == FighterFigure.ANIM_MOVE_FORWARD ||
						opponent.getCurrentAnim() == FighterFigure.ANIM_FIERCE_ATTACK ||
						opponent.getCurrentAnim() == FighterFigure.ANIM_90_DEGREE_TURN_DOWN ||
						opponent.getCurrentAnim() == FighterFigure.ANIM_90_DEGREE_TURN_UP)) {
					return false;
				}

				attackOver = false;
				
				specialAttackState = SPECIAL_NOT_DETERMINED;
				specialNext = false;
				
				// Trident and Hagen start in place; the others move toward the opponent's current
				// position.
				if(mesh_id != F_TRIDENT && mesh_id != F_HAGEN) {
					figure.moveForward(opponent.getPositionX(), opponent.getPositionZ());
				}
				
				playAnim(FighterFigure.ANIM_SPECIAL_1_INIT);
				
				return true;

		}
		
		return false;
	}
	
	public void performHeavyAttack(boolean forcedMove) {
		attackOver = false;
		
		playAnim(FighterFigure.ANIM_HEAVY_ATTACK);
	}
	
	/**
	 * Refused while blocking or already in the heavy init or hold loop; when the init ends,
	 * handleAnimationEnd moves on to the hold loop.
	 */
	public boolean prepareHeavyAttack(boolean forcedMove, boolean forceAnimEnd) {
		if(!this.isBlocking() && (forcedMove || (!forcedMove && (canMove() || animAbortPossible())) &&
				current_anim != FighterFigure.ANIM_HEAVY_ATTACK_INIT
				&& current_anim != FighterFigure.ANIM_HEAVY_ATTACK_HOLD_LOOP)) {

			if((forcedMove || animAbortPossible())) {
				this.handleAnimEndCalled = true;
				if(forcedMove && forceAnimEnd || !forcedMove) {
					this.handleAnimationEnd();
				}
			}
				
			// For fighters whose hold loop deals damage the swing is armed now so the loop can
			// hit.
			if(heavyAttackLoopDealsDamage()) {
				attackOver = false;
				
			}
			
			playAnim(FighterFigure.ANIM_HEAVY_ATTACK_INIT);
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * ANIM_FOURTH_ATTACK and any animation not listed fall back to slot 0.
	 */
	public int getAttackIndex(int attack_anim) {
		switch(attack_anim) {
		case FighterFigure.ANIM_FIRST_ATTACK:
			return 0;
		case FighterFigure.ANIM_SECOND_ATTACK:
			return 1;
		case FighterFigure.ANIM_THIRD_ATTACK:
			return 2;
		case FighterFigure.ANIM_FIERCE_ATTACK:
			return 3;
		case FighterFigure.ANIM_HEAVY_ATTACK_HOLD_LOOP:
			return 8;
		case FighterFigure.ANIM_HEAVY_ATTACK:
			return 4;
		case FighterFigure.ANIM_SHIELD_ATTACK:
			return 5;
		case FighterFigure.ANIM_SPECIAL_1_HIT:
			return 6;
		case FighterFigure.ANIM_SPECIAL_2_HIT:
			return 7;
		}
		
		return 0;
	}

	public boolean isDead() {
		return getHitPoints() <= 0;
	}
	
	public boolean facesOpponent() {
		figure.updateTransformation();
		return figure.facesOpponent(opponent.getPositionX(), opponent.getPositionZ());
	}
	
	public boolean facesOpponentF() {
		figure.updateTransformation();
		return figure.facesOpponent(opponent.getFutureX(), opponent.getFutureZ());
	}
	
	/**
	 * opponent_id is the attacking fighter's id: for Tiger the fourth combo hit is critical, for
	 * the others the third; heavy attacks and the second special hit are critical for all.
	 */
	private boolean criticalHit(int attack_anim, int opponent_id) {
		if(opponent_id == Fighter.F_TIGER && attack_anim == FighterFigure.ANIM_FOURTH_ATTACK 
				|| opponent_id != Fighter.F_TIGER && attack_anim == FighterFigure.ANIM_THIRD_ATTACK
				|| attack_anim == FighterFigure.ANIM_HEAVY_ATTACK
				|| attack_anim == FighterFigure.ANIM_SPECIAL_2_HIT)
			return true;

		return false;
		
	}
	
	private boolean isPlayer = false;
	public void setIsPlayer(boolean b) {
		isPlayer = b;
	}
	
	/**
	 * Called on the defender; opponent_id is the attacker's id. It drops the block, costs fame,
	 * closes the running animation, takes damage and plays a reaction.
	 */
	public void hit(int attack_anim, int opponent_id) {
		if(isPlayer && grh.vibration)
			grh.display.vibrate(100);
		
		highlight_fame = false;
		
		holdBlock = false;
		
		// Fame changes run offline or on the Bluetooth server side.
		if(grh.game_mode != grh.MODE_BLUETOOTH || grh.game_mode == grh.MODE_BLUETOOTH && FLBluetooth.isServer()) {
			this.setFame(getFame() - 2, false);
		}
		
		
		// beingHit lets handleAnimationEnd cancel a move that is in its first third.
		beingHit = true;
		this.handleAnimationEnd();
		beingHit = false;
		
		
		// A factor of 10 means no bonus; the attacker's fame raises it to 15 or 20.
		int factor = 10;
		
		if(opponent.getFame() >= FAME_DAMAGE_BONUS_THRESHOLD_1)
			factor = opponent.getFame() >= FAME_DAMAGE_BONUS_THRESHOLD_2 ? FAME_DAMAGE_BONUS_FACTOR_2 : FAME_DAMAGE_BONUS_FACTOR_1;
		
		if(!eternal_life) {
			int subtract = 0;
			
			if(attack_anim == FighterFigure.ANIM_SPECIAL_1_HIT || attack_anim == FighterFigure.ANIM_SPECIAL_2_HIT) {
				switch(opponent.getSpecialResult()) {
				case SPECIAL_OK:
					subtract = 3;
					break;
				case SPECIAL_GOOD:
					subtract = 2;
					break;
				}
			}
			// Example: third combo hit (slot 2, base 4, bonus 1), attacker strength 6 and fame 50
			// (factor 15), defender constitution 4: (4 + 6 / 2) * 15 / 10 - 4 / 2 = 10 - 2 = 8.
			// Special hits lose 3 for an OK result and 2 for GOOD.
			this.setDamage((basic_damages[getAttackIndex(attack_anim)] + basic_bonuses[getAttackIndex(attack_anim)] * opponent.getStrength() / 2) * factor / 10 - constitution / 2 - subtract);
		}
			
		if(this.getHitPoints() <= 0)	
			current_anim = FighterFigure.ANIM_DIE;
		else {
			// bull stun fierce
			boolean bull_stun = false;
			
			// nextInt(100) gives 0 to 99, so the test passes for 51 of the 100 values.
			if(opponent_id == Fighter.F_BULL && attack_anim == FighterFigure.ANIM_FIERCE_ATTACK &&
					grh.rnd.nextInt(100) <= BULL_FIERCE_STUN_PROB) {
				bull_stun = true;
			}
			setStunned((attack_anim == FighterFigure.ANIM_SHIELD_ATTACK || bull_stun) &&
						(!facesOpponent() || bull_stun) &&
						!isStunned());
			
			// Reactions in priority order: critical, then back hit, then front hit.
			if(criticalHit(attack_anim, opponent_id)) {
				current_anim = FighterFigure.ANIM_CRITICAL_HIT;
			} else if(backHit()) {
				current_anim = FighterFigure.ANIM_BACK_HIT;
			} else {
				// Pending turns are applied at once on a front hit.
				current_anim = FighterFigure.ANIM_FRONT_HIT;
				
				rotateAsNeeded();
			}
		}
		
		playAnim(current_anim);
		
		// On a Bluetooth client the hit sound is played here; elsewhere update plays it on the
		// attacker's side.
		if(grh.game_mode == grh.MODE_BLUETOOTH && !FLBluetooth.isServer() && !eternal_life && grh.volume != 0) {
			playSound(SOUND_HIT, opponent, this);
		}
	}
	
	public boolean isBlocking() {
		return holdBlock;
	}
	
	/**
	 * Reads the figure's animation id, not current_anim.
	 */
	public boolean isBeingHit() {
		return (figure.getCurrentAnimID() == FighterFigure.ANIM_CRITICAL_HIT ||
				figure.getCurrentAnimID() == FighterFigure.ANIM_FRONT_HIT ||
				figure.getCurrentAnimID() == FighterFigure.ANIM_BACK_HIT);
	}
	
	public boolean animStartedOver() {
		return figure.animStartOver;
	}

	public void idle() {		
		this.handleAnimationEnd();
		playAnim(FighterFigure.ANIM_IDLE);
	}
	
	public void menuMoveIn() {		
		figure.moveRight(400, 0, true);

		playAnim(FighterFigure.ANIM_90_DEGREE_TURN_DOWN);
	}
	
	public void clearAnimationQueue() {
		animQueueID = 0;
	}
	
	public int getAnimationCount() {
		return animQueueID;
	}
	
	public byte[] getAnimationQueue() {
		return this.animationQueue;
	}
	
	/**
	 * In Bluetooth mode the id and flag are queued while space is left, unless the last queued id
	 * is the same; a queued 5 followed by another 5 adds nothing. Dead fighters start no animation
	 * except ANIM_DIE.
	 */
	public void playAnim(int anim_id) {
		if(grh.game_mode == grh.MODE_BLUETOOTH &&
				animQueueID < animationQueue.length && (animQueueID < 2 || animQueueID >= 2 && animationQueue[animQueueID - 2] != (byte)anim_id)) {
			
			animationQueue[animQueueID] = (byte)anim_id;
			animationQueue[animQueueID+1] = handleAnimEndCalled ? (byte)1 : (byte)0;
			animQueueID+=2;
		}
		handleAnimEndCalled = false;
		newAnim = true;
		
		// Blood drops are requested for critical hits and deaths; dropsAdded clears the request.
		if(anim_id == FighterFigure.ANIM_CRITICAL_HIT || anim_id == FighterFigure.ANIM_DIE) {
			this.addBloodDrops = true;
		}
		
		current_anim = anim_id;
		
		if(!isDead() || current_anim == FighterFigure.ANIM_DIE)
			figure.playAnim(anim_id);
	}
	
	/**
	 * When the cheer ends, handleAnimationEnd adds twice last_added_fame; a cheer started without
	 * a fresh fame rise is worth nothing.
	 */
	public void cheer() {
		if(canMove() && current_anim != FighterFigure.ANIM_CHEER) {
			this.handleAnimationEnd();
			
			playAnim(FighterFigure.ANIM_CHEER);
			
			if(!highlight_fame)
				last_added_fame = 0;
		}
	}
	
	public AETransform getTransform() {
		return figure.getTransform();
	}
	
	/**
	 * From idle an unforced attack starts ANIM_ATTACK_INIT; finishing lets its hit land after
	 * fightOver.
	 */
	public void finishOpponent() {
		this.idle();
		this.performAttack(false, false, false);
		attackOver = false;
		finishing = true;
	}
	
	/**
	 * These fighters do not move to the opponent when a fierce attack starts; Juba and Hagen are
	 * also in isNearDuringFierce and step in only when blocked.
	 */
	public boolean staysAtFarRangeAfterFierce() {
		return (getID() == Fighter.F_AMAZON || getID() == Fighter.F_JUBA || getID() == Fighter.F_TRIDENT || getID() == Fighter.F_HAGEN);
	}

	public boolean isNearDuringFierce() {
		return (getID() != Fighter.F_AMAZON && getID() != Fighter.F_TRIDENT);
	}
	
	public boolean nextAttackPossible() {
		return figure.nextAttackPossible(ATTACK_CONTINUE_FRAMES);
	}
	
	public byte getSpecialResult() {
		return specialAttackState;
	}
	
	public void setSpecialResult(byte specialResult) {
		specialAttackState = specialResult;
	}

	/**
	 * Returns true when an attack or a special press was accepted. During slow motion the press is
	 * judged against the react window instead of starting an attack.
	 */
	public boolean performAttack(boolean fierceAttack, boolean forcedMove, boolean forceAnimEnd) {
		if(slowMo && (specialAttackState == SPECIAL_NOT_DETERMINED ||
				specialAttackState == SPECIAL_FAILED && special_display_time == 0)) {
			attackOver = false;
			
			// Example: Mace window 700 ms opening at 400. A press at 900 is 500 in, at least 466
			// (two thirds), so PERFECT; at 600 it is 200 in, below 233, so OK. Before 400 or after
			// 1100 it fails.
			if(slowMo_time >= special_react_start_time && 
				slowMo_time - special_react_start_time <= special_attack_react_time[mesh_id] && !fightOver) {

				if(((slowMo_time - special_react_start_time) >= (special_attack_react_time[mesh_id] * 2) / 3)) {
					specialAttackState = SPECIAL_PERFECT;
				} else if(((slowMo_time - special_react_start_time) >= (special_attack_react_time[mesh_id] * 1) / 3)) {
					specialAttackState = SPECIAL_GOOD;
				} else {
					specialAttackState = SPECIAL_OK;
				}
				
				// The judged time is kept, which also stops later presses from being judged again.
				special_display_time = slowMo_time - special_react_start_time;
				
				return true;
			} else if(special_display_time == 0) {
				specialAttackState = SPECIAL_FAILED;
				
				special_display_time = slowMo_time - special_react_start_time;
				return false;
			}
		} else if(performsSpecial()) {
			return false;
		}
		
		// Closes the running animation unless it already belongs to the combo or a fierce attack.
		if((forcedMove || (animAbortPossible()) && getCurrentAnim() != FighterFigure.ANIM_ATTACK_INIT &&
				getCurrentAnim() != FighterFigure.ANIM_FIRST_ATTACK && getCurrentAnim() != FighterFigure.ANIM_SECOND_ATTACK &&
				getCurrentAnim() != FighterFigure.ANIM_THIRD_ATTACK && 
				getCurrentAnim() != FighterFigure.ANIM_FIRST_ATTACK_TO_IDLE &&
				getCurrentAnim() != FighterFigure.ANIM_SECOND_ATTACK_TO_IDLE &&
				getCurrentAnim() != FighterFigure.ANIM_THIRD_ATTACK_TO_IDLE &&
				getCurrentAnim() != FighterFigure.ANIM_FIERCE_ATTACK)
				
				) {
			this.handleAnimEndCalled = true;
			if(forcedMove && forceAnimEnd || !forcedMove)
				this.handleAnimationEnd();

			// If that closing left the third combo hit's return to idle, nothing new starts.
			if(current_anim == FighterFigure.ANIM_THIRD_ATTACK_TO_IDLE)
				return false;
		}
		
		if(forcedMove || canMove() || figure.nextAttackPossible(ATTACK_CONTINUE_FRAMES)) {
			if(!fierceAttack) {
				// Within the continue window of a resolved hit, with the opponent in a hit
				// reaction, the combo moves on: first to second to third to fourth.
				if(figure.nextAttackPossible(ATTACK_CONTINUE_FRAMES) && attackOver) {
					if(opponent.getCurrentAnim() == FighterFigure.ANIM_FRONT_HIT || opponent.getCurrentAnim() == FighterFigure.ANIM_BACK_HIT) {
						if(current_anim == FighterFigure.ANIM_FIRST_ATTACK) {
							current_anim = FighterFigure.ANIM_SECOND_ATTACK;
						} else if(current_anim == FighterFigure.ANIM_SECOND_ATTACK) {
							current_anim = FighterFigure.ANIM_THIRD_ATTACK;
						} else if(current_anim == FighterFigure.ANIM_THIRD_ATTACK) {
							current_anim = FighterFigure.ANIM_FOURTH_ATTACK;
						}
						
						attackOver = false;
						
						playAnim(current_anim);
						
						return true;
					}
				} else if(canMove() || forcedMove) {
					attackOver = false;
					
					playAnim(FighterFigure.ANIM_ATTACK_INIT);
	
					return true;
				}
			} else {
				// The fierce attack is refused while the opponent closes in or fierce-attacks
				// itself.
				if((forcedMove || (opponent.getCurrentAnim() != FighterFigure.ANIM_MOVE_FORWARD && opponent.getCurrentAnim() != FighterFigure.ANIM_FIERCE_ATTACK))) {
					// With pending turns an unforced fierce attack becomes a normal attack start.
					if(!rotatedCorrectly() && !forcedMove) {
						current_anim = FighterFigure.ANIM_ATTACK_INIT;
					} else {
						current_anim = FighterFigure.ANIM_FIERCE_ATTACK;
						
						// Close-range fierce fighters move to the opponent's target position.
						if(!staysAtFarRangeAfterFierce())
							figure.moveForward(opponent.getFutureX(), opponent.getFutureZ());
					}
					
					attackOver = false;
					
					playAnim(current_anim);
	
					return true;
				}
			}
		}
		
		return false;
	}
	
	public void setCurrentAnim(int anim) {
		current_anim = anim;
	}
	
	/**
	 * Stores the side for reset and places the figure on it at once.
	 */
	public void setPosition(int position) {
		this.position = position;
		
		if(position == FIGHTER_LEFT) {
			figure.setTransformation(-200, 0, 0, 0, 0, 0);
		} else {
			figure.setTransformation(200, 0, 0, 0, 2048, 0);
		}
	}
	
	public boolean lastAnimFrameReached() {
		return figure.lastAnimFrameReached();
	}
	
	/**
	 * Victory needs this fighter alive and flagged as winner and the loser either at the last
	 * frame of dying or no longer moving; otherwise a living fighter returns to stun loop, block
	 * loop or idle in that order, and a dead one gets nothing.
	 */
	private void setNextAnim() {
		if(!isDead() && hasWon() && opponent != null && 
				opponent.hasLost() &&	(opponent.getCurrentAnim() == FighterFigure.ANIM_DIE && opponent.lastAnimFrameReached() || !opponent.isMoving())) {
			won = true;
			
			playAnim(FighterFigure.ANIM_VICTORY);

			if(!eternal_life && grh.volume != 0) {
				playSound(SOUND_CROWD, this, opponent);
			}
			
			if(!opponent.isDead()) {
				opponent.playAnim(FighterFigure.ANIM_IDLE);
			}
		}
		else if(!isDead()) {
			if(isStunned())
				current_anim = FighterFigure.ANIM_STUNNED_LOOP;
			else if(holdBlock)
				current_anim = FighterFigure.ANIM_BLOCK_LOOP;
			else
				current_anim = FighterFigure.ANIM_IDLE;
			
			playAnim(current_anim);
		}
	}
	
	public boolean hasRedTrails() {
		return getFame() >= FAME_DAMAGE_BONUS_THRESHOLD_2;
	}

	public boolean hasBlueTrails() {
		return getFame() >= FAME_DAMAGE_BONUS_THRESHOLD_1 && getFame() < FAME_DAMAGE_BONUS_THRESHOLD_2;
	}
	
	public boolean rotatedCorrectly() {
		return rotate_ccw == 0 && rotate_cw == 0;
	}
	
	/**
	 * A new phase restarts slowMo_time and draws the window start from 0 to 1199 ms.
	 */
	public void setSlowMo(boolean slowMo) {
		this.slowMo = slowMo;
		
		if(slowMo) {
			if(!eternal_life && grh.volume != 0) {
				playSound(SOUND_SPECIAL, this, opponent);
			}
			slowMo_time = 0;
			
			special_react_start_time = grh.rnd.nextInt(SPECIAL_REACT_START_RANGE);
		}
	}
	
	/**
	 * After a successful judgement the recorded time; before that the live offset from the window
	 * start, negative before it opens.
	 */
	public int getSpecialDamageTime() {
		if(specialAttackState == SPECIAL_OK ||
				specialAttackState == SPECIAL_GOOD || specialAttackState == SPECIAL_PERFECT) {
			return special_display_time;
		}
		
		return special_display_time == 0 ? slowMo_time - special_react_start_time : special_display_time;
	}

	public int getSpecialMaxDamageTime() {
		return special_attack_react_time[mesh_id];
	}

	public boolean specialContinuePossible() {
		return slowMo && slowMo_time >= special_react_start_time;
	}
	
	public int getMaxDamageUpTime() {
		return NEW_FAME_LEVEL_TIME;
	}
	
	public int getDamageUpTime() {
		return this.new_fame_level_time;
	}
	
	/**
	 * Recomputes which directions are blocked by the arena and shows them for BORDER_DISPLAY_TIME.
	 */
	public void checkForBorders() {
		border_mark = 0;

		if(!leftRangeOK())
			border_mark |= BORDER_LEFT;
				
		if(!rightRangeOK())
			border_mark |= BORDER_RIGHT;
		
		if(!backwardRangeOK())
			border_mark |= BORDER_BACK;
		
		border_time = BORDER_DISPLAY_TIME;
	}
	
	// snaps the figure to its target position and refreshes the border marks
	private void translateToTargetPos() {
		figure.translateToTargetPos();
		
		checkForBorders();
	}
	
	/**
	 * Closes the current animation: records tutorial progress, moves current_anim to its follow-up
	 * or starts a follow-up state, then replays current_anim unless the fighter is dead, has won
	 * or is in slow motion; while finishing, the replay happens unless the id equals FINISH_ANIM.
	 */
	public void handleAnimationEnd() {
		// In the tutorial, animation ids up to 32 set bit current_anim - 2 and a cheer sets bit 1;
		// cheers that gained no fame, heavy attacks out of range and a second special hit that did
		// not make the opponent critical set nothing.
		if(grh.game_mode == grh.MODE_TUTORIAL && current_anim <= 32) {
			boolean setBitMask = true;
			
			if(current_anim == FighterFigure.ANIM_CHEER && last_added_fame == 0) {
				setBitMask = false;
			}
			
			if(current_anim == FighterFigure.ANIM_HEAVY_ATTACK && !opponentInCloseRange()) {
				setBitMask = false;
			}

			// special move
			if(current_anim == FighterFigure.ANIM_SPECIAL_2_HIT && opponent.getCurrentAnim() != FighterFigure.ANIM_CRITICAL_HIT) {
				setBitMask = false;
			}
			
			if(setBitMask) {
				if(current_anim != FighterFigure.ANIM_CHEER)
					tutorial_bit_mask |= 1 << (current_anim - 2);
				else
					tutorial_bit_mask |= (1 << 1);
			}
		}
		
		switch (current_anim) {
		case FighterFigure.ANIM_IDLE:
		case FighterFigure.ANIM_FIRST_ATTACK_TO_IDLE:
		case FighterFigure.ANIM_SECOND_ATTACK_TO_IDLE:
		case FighterFigure.ANIM_THIRD_ATTACK_TO_IDLE:
		case FighterFigure.ANIM_HEAVY_ATTACK:
		case FighterFigure.ANIM_BLOCK:
		case FighterFigure.ANIM_BEING_BLOCKED:
		case FighterFigure.ANIM_SHIELD_ATTACK:
		case FighterFigure.ANIM_FRONT_HIT:
		case FighterFigure.ANIM_BACK_HIT:
		case FighterFigure.ANIM_FOURTH_ATTACK:
		case FighterFigure.ANIM_BLOCK_LOOP:
		case FighterFigure.ANIM_GET_UP:
			setNextAnim();
			break;
		// Cheer payoff: a last hit worth 10 adds 20, and the cheering setFame resets
		// last_added_fame to 0.
		case FighterFigure.ANIM_CHEER:
			if(grh.game_mode != grh.MODE_BLUETOOTH || grh.game_mode == grh.MODE_BLUETOOTH && FLBluetooth.isServer()) {
				if(last_added_fame > 0) {
					if(!eternal_life && grh.volume != 0)
						playSound(SOUND_CROWD, this, opponent);
				}
			
				this.setFame(getFame() + 2 * last_added_fame, true);
			}
			
			setNextAnim();
			break;
		case FighterFigure.ANIM_VICTORY:
			fightOver = true;
			break;
		// attack anims continue with their follow-up anim
		case FighterFigure.ANIM_ATTACK_INIT:
			current_anim = FighterFigure.ANIM_FIRST_ATTACK;
			break;
		case FighterFigure.ANIM_FIRST_ATTACK:
			current_anim = FighterFigure.ANIM_FIRST_ATTACK_TO_IDLE;
			break;
		case FighterFigure.ANIM_SECOND_ATTACK:
			current_anim = FighterFigure.ANIM_SECOND_ATTACK_TO_IDLE;
			break;
		case FighterFigure.ANIM_THIRD_ATTACK:
			current_anim = FighterFigure.ANIM_THIRD_ATTACK_TO_IDLE;
			break;
		// The hold loop follows the init and repeats itself until another call replaces it.
		case FighterFigure.ANIM_HEAVY_ATTACK_INIT:
			current_anim = FighterFigure.ANIM_HEAVY_ATTACK_HOLD_LOOP;
			break;
		case FighterFigure.ANIM_HEAVY_ATTACK_HOLD_LOOP:
			current_anim = FighterFigure.ANIM_HEAVY_ATTACK_HOLD_LOOP;
			break;
		// Puddle and fightOver only once the opponent has 2 or more wins; the return skips the
		// replay so dying is not restarted.
		case FighterFigure.ANIM_DIE:
			if (!fightOver && opponent.getWins() >= 2) {
				this.addBloodPuddle = true;
				
				this.fightOver = true;
			}
			return;
		case FighterFigure.ANIM_90_DEGREE_TURN_DOWN:
		case FighterFigure.ANIM_90_DEGREE_TURN_UP:
		case FighterFigure.ANIM_MOVE_FORWARD:
		case FighterFigure.ANIM_MOVE_BACKWARDS:
		case FighterFigure.ANIM_FIERCE_ATTACK:
		case FighterFigure.ANIM_180_DEGREE_BACK:
		case FighterFigure.ANIM_SPECIAL_2_HIT:
			// Outside Bluetooth, a hit in the first third of a move cancels it: the target is
			// reset to where the figure stands, the opponent's matching pending turn is undone,
			// and a cancelled half-turn back queues two clockwise quarter turns.
			if(grh.game_mode != grh.MODE_BLUETOOTH && beingHit == true && figure.firstThirdOfAnim() &&
					figure.translateWhileTurning == false) {
				figure.setTargetPos(figure.getPositionX(), figure.getPositionY(), figure.getPositionZ());
				figure.setTargetRotation(0, figure.getRotationY(), 0);
				
				if(current_anim == FighterFigure.ANIM_90_DEGREE_TURN_DOWN)
					opponent.undoRotateCCW();
				if(current_anim == FighterFigure.ANIM_90_DEGREE_TURN_UP)
					opponent.undoRotateCW();

				if(current_anim == FighterFigure.ANIM_180_DEGREE_BACK) {
					rotateCW();
					rotateCW();
				}
				
			}
			
			// A far-range fierce attack leaves the figure where it stands; the others snap to
			// their target.
			if(!(current_anim == FighterFigure.ANIM_FIERCE_ATTACK && staysAtFarRangeAfterFierce())) {
				translateToTargetPos();
			}

			this.setNextAnim();
			break;
		// Each finished rotate animation applies one pending quarter turn and refreshes the border
		// marks.
		case FighterFigure.ANIM_ROTATE_CCW:
			if(rotate_ccw > 0) {
				figure.rotate(0, 1024, 0);
				
				rotate_ccw--;		
				
				checkForBorders();
			}
			
			this.setNextAnim();
			break;
		case FighterFigure.ANIM_ROTATE_CW:
			if(rotate_cw > 0) {
				figure.rotate(0, -1024, 0);
				
				rotate_cw--;
				
				checkForBorders();
			}
			
			this.setNextAnim();
			break;
		// The stun loop repeats until update's stun timer calls idle.
		case FighterFigure.ANIM_STUNNED_LOOP:
			current_anim = FighterFigure.ANIM_STUNNED_LOOP;
			break;
		case FighterFigure.ANIM_CRITICAL_HIT:
			setNextAnim();
			
			break;
		// Starts slow motion; since slowMo is then true, nothing is replayed.
		case FighterFigure.ANIM_SPECIAL_1_INIT:
			setSlowMo(true);
			
			break;
		// A special hit that did not fail, with the opponent alive, opens a second slow-motion
		// round; otherwise the fighter snaps to its target and returns to rest.
		case FighterFigure.ANIM_SPECIAL_1_HIT:
			if(specialAttackState != SPECIAL_FAILED && !opponent.isDead()) {
				specialAttackState = SPECIAL_NOT_DETERMINED;
				attackOver = false;
				
				setSlowMo(true);
				break;
			}
			
			translateToTargetPos();
			this.setNextAnim();
			break;
		}
		
		
		// The final replay starts the follow-up chosen above on the figure.
		if(finishing) {
			if(current_anim != FINISH_ANIM) {
				playAnim(current_anim);
			}
		} else {
			if(!isDead() && !won && !slowMo)
				playAnim(current_anim);
		}
	}

	/**
	 * Ends slow motion for both fighters and moves the special on a stage: init to first hit,
	 * first hit to second hit, played offline or on the server. A failed result makes the opponent
	 * apply its pending turns and block; a non-failed one raises specialNext.
	 */
	public void handleSlowMoOver() {
		this.setSlowMo(false);
		opponent.setSlowMo(false);
		special_display_time = 0;
		
		if(current_anim == FighterFigure.ANIM_SPECIAL_1_INIT) {
			if(grh.game_mode != grh.MODE_BLUETOOTH || grh.game_mode == grh.MODE_BLUETOOTH && FLBluetooth.isServer()) {
				this.playAnim(FighterFigure.ANIM_SPECIAL_1_HIT);
			}
			
			if(specialAttackState == SPECIAL_FAILED) {
				// hagen moves automatically ...
				
				if(mesh_id == Fighter.F_HAGEN) {
					figure.moveForward(opponent.getPositionX(), opponent.getPositionZ());
				}
				
				// Trident failing at the init stage returns to idle instead of the opponent
				// blocking.
				if(mesh_id != F_TRIDENT) {
					opponent.rotateAsNeeded();
					
					if(grh.game_mode != grh.MODE_BLUETOOTH || grh.game_mode == grh.MODE_BLUETOOTH && FLBluetooth.isServer()) {
						opponent.block(true);
					}
				} else {
					if(grh.game_mode != grh.MODE_BLUETOOTH || grh.game_mode == grh.MODE_BLUETOOTH && FLBluetooth.isServer()) {
						this.playAnim(FighterFigure.ANIM_IDLE);
					}
				}
			} else {
				specialNext = true;
			}
		}	else if(current_anim == FighterFigure.ANIM_SPECIAL_1_HIT) {
			if(grh.game_mode != grh.MODE_BLUETOOTH || grh.game_mode == grh.MODE_BLUETOOTH && FLBluetooth.isServer()) {
				this.playAnim(FighterFigure.ANIM_SPECIAL_2_HIT);
			}
			if(specialAttackState == SPECIAL_FAILED) {
				opponent.rotateAsNeeded();

				if(grh.game_mode != grh.MODE_BLUETOOTH || grh.game_mode == grh.MODE_BLUETOOTH && FLBluetooth.isServer()) {
					opponent.block(true);
				}
				
				if(mesh_id == F_TRIDENT || mesh_id == F_HAGEN) {
					figure.moveForward(opponent.getPositionX(), opponent.getPositionZ());
				} 
			}	else {
				specialNext = true;
			}
		}
	}
	
	public void setWaitForSpecialResult(boolean b){
		this.waitForSpecialResult = b;
	}

	/**
	 * Per-frame update driven by elapsed_time in ms; does nothing without a figure.
	 */
	public void update(long elapsed_time) {
		if(figure == null)
			return;
		
		// Once the hit display runs out, the old hitpoints match the current ones again.
		if(hit_display_time > 0) {
			hit_display_time -= elapsed_time;
			
			if(hit_display_time <= 0)
				this.oldHitpoints = this.hitpoints;
		}
		
		if(border_time > 0)
			border_time -= elapsed_time;
		
		// A Bluetooth client only keeps time for the window and marks a missed window as failed;
		// the server ends the phase.
		if(grh.game_mode == grh.MODE_BLUETOOTH && !FLBluetooth.isServer() && slowMo == true) {
			slowMo_time += elapsed_time;
			
			// time is up
			if(slowMo_time - special_react_start_time > special_attack_react_time[mesh_id]) {
				if(this.getSpecialResult() == SPECIAL_NOT_DETERMINED) {
					specialAttackState = SPECIAL_FAILED;
				}
			} 
		}
		
		// Offline or on the server: a dead opponent ends slow motion at once and returns this
		// fighter to idle.
		if((grh.game_mode != grh.MODE_BLUETOOTH || grh.game_mode == grh.MODE_BLUETOOTH && FLBluetooth.isServer()) && slowMo) {
			if(opponent.isDead()) {
				setSlowMo(false);
				opponent.setSlowMo(false);
				
				playAnim(FighterFigure.ANIM_IDLE);
				
				return;
			}
	
			slowMo_time += elapsed_time;

			// With waitForSpecialResult the phase lasts until both the time or fight end is
			// reached and a result exists; before that the rest of update is skipped.
			if(waitForSpecialResult) {
				if((slowMo_time >= SLOWMO_TIME || fightOver) &&	specialAttackState != SPECIAL_NOT_DETERMINED) {
					this.handleSlowMoOver();
				} else {
					return;
				}
			} else {
				// time is up
				if(slowMo_time - special_react_start_time > special_attack_react_time[mesh_id]) {
					if(this.getSpecialResult() == SPECIAL_NOT_DETERMINED) {
						specialAttackState = SPECIAL_FAILED;
					}
				} 
				
				if(slowMo_time >= SLOWMO_TIME || fightOver) {					
					this.handleSlowMoOver();
				}
				else {
					return;
				}
			}
		} // gmode check
		
		// Normal frame work runs only while neither fighter is in slow motion; the figure gets the
		// opponent's animation and frame.
		if(!slowMo && (opponent == null || !opponent.slowMo)) {
			if(opponent != null) {
				figure.update(elapsed_time, 
						opponent.figure.getCurrentAnimID(),
						opponent.figure.getCurrentAnimFrame());
			} else {
				figure.update(elapsed_time, FighterFigure.ANIM_IDLE, 0);
			}
			
			new_fame_level_time -= elapsed_time;
			
			if(new_fame_level_time <= 0)
				new_fame_level = false;
			
			if(stunned) {
				stunned_time -= elapsed_time;
				
				if(stunned_time < 0) {
					setStunned(false);
					idle();
				}
			}
			
			// A stopped figure means the animation has ended; otherwise attack animations are
			// checked for their hit frame.
			if(!figure.isMoving()) {
				this.handleAnimationEnd();
			} else {
				if(!this.isDead()) {
					switch(current_anim) {
					case FighterFigure.ANIM_FIRST_ATTACK:
					case FighterFigure.ANIM_SECOND_ATTACK:
					case FighterFigure.ANIM_THIRD_ATTACK:
					case FighterFigure.ANIM_HEAVY_ATTACK_HOLD_LOOP:
					case FighterFigure.ANIM_HEAVY_ATTACK:
					case FighterFigure.ANIM_SHIELD_ATTACK:
					case FighterFigure.ANIM_FIERCE_ATTACK:
					case FighterFigure.ANIM_SPECIAL_1_HIT:
					case FighterFigure.ANIM_SPECIAL_2_HIT:
					case FighterFigure.ANIM_FOURTH_ATTACK:
						// A damaging heavy hold loop is re-armed each frame while the opponent is
						// not already reacting, so it hits repeatedly.
						if(current_anim == FighterFigure.ANIM_HEAVY_ATTACK_HOLD_LOOP &&
								heavyAttackLoopDealsDamage() &&
								opponent.getCurrentAnim() != FighterFigure.ANIM_FRONT_HIT &&
								opponent.getCurrentAnim() != FighterFigure.ANIM_BACK_HIT)
							attackOver = false;
						
						// Hits are resolved offline, in menu mode or on the Bluetooth server, once
						// per armed swing at its hit frame.
						if((grh.game_mode != grh.MODE_BLUETOOTH || eternal_life || grh.game_mode == grh.MODE_BLUETOOTH && FLBluetooth.isServer()) && hitFrameReached() && !attackOver && 
								(current_anim != FighterFigure.ANIM_HEAVY_ATTACK || !heavyAttackLoopDealsDamage())) {
							attackOver = true;
							
							// The swing gets through when the opponent is not blocking, blocks
							// while facing away, or the attack is a heavy without loop damage;
							// this fighter must have no pending turns, except in a damaging hold
							// loop.
							if(((opponent.getCurrentAnim() != FighterFigure.ANIM_BLOCK && opponent.getCurrentAnim() != FighterFigure.ANIM_BLOCK_LOOP) || 
									(opponent.getCurrentAnim() == FighterFigure.ANIM_BLOCK || opponent.getCurrentAnim() == FighterFigure.ANIM_BLOCK_LOOP) && !opponent.facesOpponent() ||
									(current_anim == FighterFigure.ANIM_HEAVY_ATTACK && !heavyAttackLoopDealsDamage())) &&
									((rotate_ccw == 0 && rotate_cw == 0) || 
									(current_anim == FighterFigure.ANIM_HEAVY_ATTACK_HOLD_LOOP && heavyAttackLoopDealsDamage()))) {

								// A miss: out of close range with no fierce reach, the opponent
								// able to abort a forward step, and not a special hit; or, outside
								// a damaging hold loop, the opponent backing off, turning or
								// dying.
								if(!opponentInCloseRange() && 
										!(current_anim == FighterFigure.ANIM_FIERCE_ATTACK && fierceAttackWillHit()) && 
										!(opponent.getCurrentAnim() == FighterFigure.ANIM_MOVE_FORWARD && opponent.animAbortPossible()) &&
										current_anim != FighterFigure.ANIM_SPECIAL_1_HIT &&
										current_anim != FighterFigure.ANIM_SPECIAL_2_HIT ||
										
										(current_anim != FighterFigure.ANIM_HEAVY_ATTACK_HOLD_LOOP || !heavyAttackLoopDealsDamage()) &&
										(opponent.getCurrentAnim() == FighterFigure.ANIM_MOVE_BACKWARDS ||
										opponent.getCurrentAnim() == FighterFigure.ANIM_90_DEGREE_TURN_DOWN ||
										opponent.getCurrentAnim() == FighterFigure.ANIM_90_DEGREE_TURN_UP ||
										opponent.getCurrentAnim() == FighterFigure.ANIM_180_DEGREE_BACK ||
										opponent.getCurrentAnim() == FighterFigure.ANIM_DIE)) {

									if(!eternal_life && grh.volume != 0)
										playSound(SOUND_MISS, this, opponent);
								} else {
									if(!fightOver || finishing) {
										if(finishing)
											finishing = false;
										
										opponent.hit(current_anim, mesh_id);
										
										if(!eternal_life && grh.volume != 0)
											playSound(SOUND_HIT, this, opponent);
										
										// Fame gain is base + base * charisma / 4, two thirds of
										// it for the first two combo hits; first hit base 3 with
										// charisma 4 gives 3 + 3 = 6, then 6 * 2 / 3 = 4.
										int bonus = basic_damages[getAttackIndex(current_anim)] + basic_damages[getAttackIndex(current_anim)] * charisma / 4;
										
										if(current_anim == FighterFigure.ANIM_FIRST_ATTACK ||
											current_anim == FighterFigure.ANIM_SECOND_ATTACK) {
											bonus = bonus * 2 / 3;
										}
										
										this.setFame(getFame() + bonus, false);
										
										// A kill from the hold loop switches to the heavy attack
										// animation.
										if(opponent.isDead() &&	(current_anim == FighterFigure.ANIM_HEAVY_ATTACK_HOLD_LOOP))
											playAnim(FighterFigure.ANIM_HEAVY_ATTACK);
									}
								}
							} else {
								// A facing block is reached in close range, during a special, or
								// by a fierce attack in reach.
								if((opponent.getCurrentAnim() == FighterFigure.ANIM_BLOCK || opponent.getCurrentAnim() == FighterFigure.ANIM_BLOCK_LOOP) && 
										facesOpponent() &&
										(opponentInCloseRange() || performsSpecial() || 
										current_anim == FighterFigure.ANIM_FIERCE_ATTACK && fierceAttackWillHit())) {
									
									// Juba and Hagen, blocked during a fierce attack, step to the
									// opponent and snap there before the blocked reaction.
									if(staysAtFarRangeAfterFierce() && isNearDuringFierce() && getCurrentAnim() == FighterFigure.ANIM_FIERCE_ATTACK) {
										figure.moveForward(opponent.getPositionX(), opponent.getPositionZ());
										
										translateToTargetPos();
									} 
									handleAnimationEnd();
									opponent.block(true);
									
									// The blocked reaction plays when the fighter is near, in
									// close range, or is Trident.
									if(isNearDuringFierce() || opponentInCloseRange() || mesh_id == F_TRIDENT) {
										playAnim(FighterFigure.ANIM_BEING_BLOCKED);
									}
									
									if(!eternal_life && grh.volume != 0)
										playSound(SOUND_BLOCK, this, opponent);
								} else {
									if(!eternal_life && grh.volume != 0)
										playSound(SOUND_MISS, this, opponent);
								}
							}
						}
						break;
					}
				}
			}
			
			// Pending turns start a rotate animation once the fighter is free and not already
			// rotating.
			if((grh.game_mode != grh.MODE_BLUETOOTH || eternal_life || grh.game_mode == grh.MODE_BLUETOOTH && FLBluetooth.isServer()) && canMove() && 
					current_anim != FighterFigure.ANIM_ROTATE_CCW && 
					current_anim != FighterFigure.ANIM_ROTATE_CW) {
				if(rotate_ccw > 0) {
					playAnim(FighterFigure.ANIM_ROTATE_CCW);
				} else if(rotate_cw > 0) {
					playAnim(FighterFigure.ANIM_ROTATE_CW);
				}
			}
			
			fame_down_time += elapsed_time;
			
			// Decay applies only while no one has won or lost, and offline or on the server.
			if(fame_down_time > FAME_DOWN_TIME && !hasWon() && !hasLost() 
					&& (grh.game_mode != grh.MODE_BLUETOOTH || grh.game_mode == grh.MODE_BLUETOOTH && FLBluetooth.isServer())) {
				setFame(getFame() - FAME_DOWN_AMOUNT, false);
			}
		}
	}
	
	/**
	 * Queues turns when this fighter's target does not face the opponent, with rotations
	 * normalised to 0..4095.
	 */
	public void correctOrientation() {		
		if(!eternal_life &&
				opponent != null && 
				!facesOpponentF() &&
				rotate_ccw == 0 && rotate_cw == 0 && 
				canMove() && 
				current_anim != FighterFigure.ANIM_ROTATE_CW && 
				current_anim != FighterFigure.ANIM_ROTATE_CCW &&
				opponent.getCurrentAnim() != FighterFigure.ANIM_90_DEGREE_TURN_DOWN &&
				opponent.getCurrentAnim() != FighterFigure.ANIM_90_DEGREE_TURN_UP) {
		
				// Java's % keeps the sign, so negative rotations are shifted up by 4096 below.
				int opponent_ry = opponent.getRotationY() % 4096;
				int ry = getRotationY() % 4096;
				
				if(ry < 0)
					ry += 4096;
				
				
				if(opponent_ry < 0)
					opponent_ry += 4096;
				
				// Same facing queues two counter-clockwise turns; ry 0 with opponent 1024 queues
				// one clockwise; ry 1024 with opponent 0 becomes 5120, and (5120 - 1024) % 4096 =
				// 0 queues one counter-clockwise.
				if(AEMath.abs(ry - opponent_ry) != 2048) {
					if(AEMath.abs(ry - opponent_ry) == 0) {
						this.rotateCCW();
						this.rotateCCW();
					} else if(((ry + 1024) % 4096) == opponent_ry) {
						this.rotateCW();
					} else {
						ry += 4096;
						if(((ry - 1024) % 4096) == opponent_ry) {
							this.rotateCCW();
						}
					}
				} else if(!facesOpponent()){
					// Opposite facings that still do not face each other are off the line; both
					// fighters turn a quarter.
					this.rotateCW();
					opponent.rotateCCW();
				}
		}
	}

	public static final int SOUND_HIT = 0;
	public static final int SOUND_MISS = 1;
	public static final int SOUND_BLOCK = 2;
	public static final int SOUND_CROWD = 3;
	public static final int SOUND_SPECIAL = 4;
	
	/**
	 * Picks a sound index from grh.sound for an event; hit and block sounds vary by defender,
	 * attacker and random draws from grh.rnd.
	 */
	public void playSound(int sound, Fighter attacker, Fighter defender) {
		switch(sound) {
		case SOUND_SPECIAL:
			grh.sound.playSound(4);
			break;
		case SOUND_MISS:
			grh.sound.playSound(12 + grh.rnd.nextInt(2));
			break;
			
		case SOUND_CROWD:
			if(grh.game_mode != grh.MODE_TUTORIAL)
				grh.sound.playSound(14);
			break;
		
		case SOUND_HIT:
			int punch_count = 2;
			
			// Against Amazon the draw narrows to one sound, since nextInt(1) is 0.
			if(defender.getID() == F_AMAZON)
				punch_count = 1;
			
			// Critical hits get their own sound outside the tutorial.
			if(defender.getCurrentAnim() == FighterFigure.ANIM_CRITICAL_HIT && grh.game_mode != grh.MODE_TUTORIAL) {
				grh.sound.playSound(15);
			} else if(current_anim == FighterFigure.ANIM_SHIELD_ATTACK) {
				grh.sound.playSound(10 + grh.rnd.nextInt(punch_count));
			} else if(defender.getID() == F_BULL) {
					if(attacker.getID() == F_MACE) {
						grh.sound.playSound(10 + grh.rnd.nextInt(punch_count));
					} else {
						grh.sound.playSound(1 + grh.rnd.nextInt(2));
					}
			} else if(defender.getID() == F_MACE) {
					if(grh.rnd.nextInt(4) == 0) {
						grh.sound.playSound(10 + grh.rnd.nextInt(punch_count));
					} else {
						grh.sound.playSound(1 + grh.rnd.nextInt(2));
					}
			} else {
				switch(attacker.getID()) {
				case F_MACE:
						if(grh.rnd.nextInt(2) == 0) {
							grh.sound.playSound(10 + grh.rnd.nextInt(punch_count));
						} else {
							grh.sound.playSound(8 + grh.rnd.nextInt(2));
						}
					break;
		
				case F_AMAZON: {
					if(current_anim == FighterFigure.ANIM_FIERCE_ATTACK) {
						grh.sound.playSound(12 + grh.rnd.nextInt(2));
					} else if(grh.rnd.nextInt(5) == 0) {
						grh.sound.playSound(1 + grh.rnd.nextInt(2));
					} else {
						grh.sound.playSound(5 + grh.rnd.nextInt(3));
					}
					break;
				}
	
				case F_JUBA: // juba hitting others
					grh.sound.playSound(1 + grh.rnd.nextInt(2));
					break;
					
				case F_BULL: 
					if(this.getCurrentAnim() == FighterFigure.ANIM_FIERCE_ATTACK || this.getCurrentAnim() == FighterFigure.ANIM_SHIELD_ATTACK)
						grh.sound.playSound(10 + grh.rnd.nextInt(punch_count));
					else
						grh.sound.playSound(5 + grh.rnd.nextInt(3));
					break;

				case F_HAGEN:
					if(grh.rnd.nextInt(2) == 0) {
						grh.sound.playSound(10 + grh.rnd.nextInt(punch_count));
					} else {
						grh.sound.playSound(8 + grh.rnd.nextInt(2));
					}

					break;

				default: // all others hitting others
					if(grh.rnd.nextInt(5) == 0) {
						grh.sound.playSound(1 + grh.rnd.nextInt(2));
					} else {
						grh.sound.playSound(5 + grh.rnd.nextInt(3));
					}
					break;
				}
			}
			break;
			
		// Juba and Maximus as defenders draw from one pair; others pick a random sound one time in
		// four and a fixed one otherwise.
		case SOUND_BLOCK: {
			switch(defender.getID()) {		
			case F_JUBA:
			case F_MAXIMUS:
				grh.sound.playSound(8 + grh.rnd.nextInt(2));
				break;
			default:
				int rnd = grh.rnd.nextInt(4);
				
				if(rnd == 0)
					grh.sound.playSound(5 + grh.rnd.nextInt(3));
				else
					grh.sound.playSound(0);
			}
			break;
		}
		}
	}
	
	public void setContinueDecisionPose() {
		figure.setContinueDecisionPose();
	}
	
	public void setExecutionPose() {
		figure.setExecutionPose();
	}
	
	public void getUp() {
		playAnim(FighterFigure.ANIM_GET_UP);
	}

	public int getPuddleX() {
		return figure.getPuddleX();
	}

	public int getPuddleZ() {
		return figure.getPuddleZ();
	}
	
	public int getBorderMark() {
		return this.border_mark;
	}
	
	public boolean displayBorders() {
		return this.border_time > 0;
	}
	
	public boolean fameMultiplierChanged() {
		return new_fame_level;
	}
	
	public boolean fameWentUp() {
		return highlight_fame;
	}

	/**
	 * The figure must still move and the fighter must not be idle.
	 */
	public boolean isMoving() {
		return figure.isMoving() && current_anim != FighterFigure.ANIM_IDLE;
	}
	
	public void setAnimStartedOver(boolean b) {
		figure.animStartOver = false;
	}

	/**
	 * A damaging heavy hold loop counts as being at its hit frame on every update.
	 */
	private boolean hitFrameReached() {
		return (figure.hitFrameReached()) ||
				(current_anim == FighterFigure.ANIM_HEAVY_ATTACK_HOLD_LOOP && 
				heavyAttackLoopDealsDamage());
	}
	
	public boolean blockFrameReached() {
		return figure.blockFrameReached();
	}

	
	/**
	 * A sidestep is allowed when the opponent is not attacking, is at frame 0 of a non-fierce
	 * attack, within frame 9 of a fierce one, or still in the attack start.
	 */
	public boolean moveRightPossible() {
		return !opponent.isAttacking() || (opponent.figure.getCurrentAnimID() != FighterFigure.ANIM_FIERCE_ATTACK && opponent.figure.getCurrentAnimFrame() <= 0) 
				|| (opponent.figure.getCurrentAnimID() == FighterFigure.ANIM_FIERCE_ATTACK && opponent.figure.getCurrentAnimFrame() <= DODGE_LEFT_RIGHT_POSSIBLE_FRAME_FIERCE)
				|| opponent.getCurrentAnim() == FighterFigure.ANIM_ATTACK_INIT;
	}

	public boolean moveLeftPossible() {
		return !opponent.isAttacking() || (opponent.figure.getCurrentAnimID() != FighterFigure.ANIM_FIERCE_ATTACK && opponent.figure.getCurrentAnimFrame() <= 0) 
				|| (opponent.figure.getCurrentAnimID() == FighterFigure.ANIM_FIERCE_ATTACK && opponent.figure.getCurrentAnimFrame() <= DODGE_LEFT_RIGHT_POSSIBLE_FRAME_FIERCE)
				|| opponent.getCurrentAnim() == FighterFigure.ANIM_ATTACK_INIT;
	}

	/**
	 * A step back needs close range, no step back already running, and an opponent that is not
	 * attacking, has pending turns, is turning, or is within frame 3 of an attack other than the
	 * first combo hit.
	 */
	public boolean moveBackwardsPossible() { 
		return (opponentInCloseRange() && (current_anim != FighterFigure.ANIM_MOVE_BACKWARDS)) && (
				!opponent.isAttacking() || 
				 !opponent.rotatedCorrectly() ||
				 opponent.getCurrentAnim() == FighterFigure.ANIM_90_DEGREE_TURN_DOWN ||
				 opponent.getCurrentAnim() == FighterFigure.ANIM_90_DEGREE_TURN_UP ||
				 (opponent.figure.getCurrentAnimFrame() <= DODGE_BACK_POSSIBLE_FRAME &&
				  opponent.getCurrentAnim() != FighterFigure.ANIM_FIRST_ATTACK)
				);
	}
	
	/**
	 * A block needs the opponent attacking and close or fierce, this fighter facing it and free,
	 * not stepping back, reacting or turning, and enough frames left before the hit or the attack
	 * still starting.
	 */
	public boolean blockPossible() {
		return (opponentInCloseRange() || opponent.getCurrentAnim() == FighterFigure.ANIM_FIERCE_ATTACK)
				&& facesOpponent()
				&& (canMove() || animAbortPossible()) && current_anim != FighterFigure.ANIM_MOVE_BACKWARDS &&
				opponent.isAttacking() && current_anim != FighterFigure.ANIM_FRONT_HIT &&
				current_anim != FighterFigure.ANIM_BACK_HIT
				&& current_anim != FighterFigure.ANIM_ROTATE_CCW
				&& current_anim != FighterFigure.ANIM_ROTATE_CW
				&& current_anim != FighterFigure.ANIM_90_DEGREE_TURN_DOWN
				&& current_anim != FighterFigure.ANIM_90_DEGREE_TURN_UP
				&& (opponent.figure.getHitFrame() - opponent.figure.getCurrentAnimFrame() >= BLOCK_POSSIBLE_FRAME 
						||
					opponent.getCurrentAnim() == FighterFigure.ANIM_ATTACK_INIT
					);
	}
	
	/**
	 * The heavy hold loop and the shield attack are not counted.
	 */
	public boolean isAttacking() {
		return getCurrentAnim() == FighterFigure.ANIM_ATTACK_INIT ||
				getCurrentAnim() == FighterFigure.ANIM_FIRST_ATTACK ||
				getCurrentAnim() == FighterFigure.ANIM_SECOND_ATTACK ||
				getCurrentAnim() == FighterFigure.ANIM_THIRD_ATTACK || 
				getCurrentAnim() == FighterFigure.ANIM_FIERCE_ATTACK ||
				getCurrentAnim() == FighterFigure.ANIM_HEAVY_ATTACK;
	}

	public void render() {
		figure.render();
	}
	
	public void renderBlueTrails() {
		figure.renderTrails(0);
	}
	
	public void renderRedTrails() {
		figure.renderTrails(1);
	}
	
	/**
	 * Frees the figure and drops references; the fighter is not usable afterwards.
	 */
	public void release() {
		figure.release();
		this.opponent = null;
		
		this.name = null;
		
		this.damages = null;
		
		this.animationQueue = null;
	}

	/**
	 * The bits set in handleAnimationEnd's tutorial check.
	 */
	public long getTutorialBitMask() {
		return tutorial_bit_mask;
	}

	public void setTutorialBitMask(long mask) {
		this.tutorial_bit_mask = mask;
	}



}
