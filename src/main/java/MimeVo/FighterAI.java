package MimeVo;

import TelbeNia.grh;

public class FighterAI
{
	// moving modes
	private static final int MODE_RANDOM=0;
	private static final int MODE_AGILE=2;
	private static final int MODE_LOW_LIFE=4;
	private static final int MODE_SLOW=5;

	// stage indices
	public static final int STAGE_1=0;
	public static final int STAGE_2=1;
	public static final int STAGE_3=2;
	public static final int STAGE_4=3;
       	public static final int STAGE_5=4;
	private static final int INTELLIGENCE_LOW=0;
	private static final int INTELLIGENCE_MEDIUM=1;
	private static final int INTELLIGENCE_HIGH=2;

    // Base values for enhancing difficulty levels.
    // Unity of all "chances" is %.
    private int DODGE_CHANCE=30;   // base chance of dodging
    private int DODGE_CHANCE_DIFF_ALTER=15;  // depending on difficulty: add/substract from dodge_chance this value
    private int DODGE_CHANCE_STAGE_ALTER=5;  // on each stage the dodge chance gets better by this value
    private int DODGE_MOVE_BACK=15;
    private int DODGE_MOVE_LEFT_RIGHT=25;
    private int DODGE_BLOCK=100;
    private int PARRY_CHANCE=35;  // base chance of parry
    private int PARRY_CHANCE_DIFF_ALTER=15;
    private int COMBO_CHANCE=20;   // the higher the more likely the AI continues its attack with a combo while the opponent blocks
    private int COMBO_CHANCE_DIFF_ALTER=15;     // depending on difficulty: add/substract from combo_chance this value
    private int COMBO_CHANCE_TIGER_ADD=5;
    private int SPECIAL_SUCCESS_PROBABILITY=60;
    private int ACTION_PROBABILITY=15;
    private int ACTION_PROBABILITY_DIFF_ALTER=10;
    private int ACTION_PROBABILITY_STAGE_ALTER=3;
    private int ACTION_PROBABILITY_LOW_HEALTH_THRESHOLD=20; // if hit points below this value, AI gets an action probability bonus
    private int ACTION_PROBABILITY_LOW_HEALTH_BONUS_LOW=15;  // add to action_probability on low intelligence if very low health
    private int ACTION_PROBABILITY_LOW_HEALTH_BONUS_MEDIUM=10;
    private int ACTION_PROBABILITY_LOW_HEALTH_BONUS_HIGH=7;

    private int TURN_LEFT_RIGHT_CHANCE=10;
    private int STUN_CHANCE=20;     // probability of a stunning shield attack in close range combat; used in performRandomMove()
    private int HEAVY_ATTACK_CHANCE=30;
    private int STEP_BACK_CHANCE=55;
    private int ATTACK_CHANCE=100;
    private int SPECIAL_ATTACK_CHANCE=5;
    private int TURN_LEFT_RIGHT_CHANCE_FAR=20;    // probability of turning left or right when opponent out of reach; used in performRandomMove()
    private int STEP_FORWARD_CHANCE=65;
    private int RANGE_ATTACK_CHANCE=100;

    private int AGILE_MOVE_THEN_ATTACK=10;  // probability of moving first and then attacking in agile mode
    private int AGILE_RANDOM_ACTION=100;

    private int SLOW_LEFT_RIGHT_CHANCE=5;    // probability of performing action, if opponent close by
    private int SLOW_STEP_BACK_CHANCE=17;
    private int SLOW_BLOCK_CHANCE=35;
    private int SLOW_SHIELD_ATTACK_CHANCE=40;
    private int SLOW_ATTACK_CHANCE=85;
    private int SLOW_HEAVY_ATTACK_CHANCE=100;
    private int SLOW_FAR_LEFT_RIGHT_CHANCE=10;  // probability of performing action if opponent out of reach
    private int SLOW_FAR_MOVE_FORWARD_CHANCE=25;
    private int SLOW_FAR_ATTACK_CHANCE=65;
    private int SLOW_FAR_SPECIAL_ATTACK_CHANCE=85;
    private int SLOW_FAR_HEAVY_ATTACK_CHANCE=100;
    private static final int HAGEN_MACE_HEAVY_ATTACK_EASY_SUB=10;   // on easy, if the AI fighter's heavy attack loop deals damage: substract this value from both slow heavy attack chances

    private int LOW_LIFE_MOVE_BACK_CHANCE=20;    // probability of performing an action if very low on life; used in low life mode
    private int LOW_LIFE_BLOCK_CHANCE=45;
    private int LOW_LIFE_ATTACK_CHANCE=75;
    private int LOW_LIFE_MOVE_LEFT_RIGHT_CHANCE=100;
    private int LOW_LIFE_FAR_ATTACK=30;
    private int LOW_LIFE_FAR_SPECIAL_ATTACK=60;
    private int LOW_LIFE_FAR_MOVE_FORWARD=80;
    private int LOW_LIFE_FAR_MOVE_LEFT_RIGHT_CHANCE=100;

    private int HEAVY_ATTACK_BACKWARD_LOW=8;
    private int HEAVY_ATTACK_BACKWARD_MEDIUM=30;
    private int HEAVY_ATTACK_BACKWARD_HIGH=60;

    private Fighter fighter;                // the controlled fighter
    private Fighter opponent;               // the opponent fighter
    private int heavy_attack_time;          // used for faking heavy attacks
    private int opponent_block_time;        // how long the opponent is blocking already
    private static final int OPPONENT_BLOCK_ACTION_TIME=800;     // if opponent is blocking more than this time, AI will perform an action
    private static final int SPECIAL_DELAY=1000;                // how long the AI has to be away before performing a special attack

    private int difficulty;                 // the choosen difficulty (0=easy, 1=medium, 2=hard)
    private int stage;                      // the current stage (incremented by one)
    private int mode;                       // the current moving type

    private boolean attack;                 // indicates, if the computer should attack next
    private boolean specialOutcomeDetermined;       // only for linked slow mo specials
    private boolean specialWillHit;
    private boolean block;                  // indicates if the AI is in blocking state
    private boolean performSpecials;        // if false, specials are removed from AI fighter
    private boolean moveBackward;

    private int action_probability_bonus;   // increases action_probability if low on HP
    private int special_wait_time;          // how many ms elapsed; special will not be performed if too low
    private boolean dynamic_dodge_alter;

    private int dodge_chance;               // dodge chance altered over time
    private int parry_chance;
    private long last_action_time;
    private int dodge_sub_time;             // elapsed time of dodge_chance/parry_chance alter; slowly moves back to original values

    private int last_action;                // last action performed
    private static final int DODGE_SUBTRACT_TIME=400;    // interval in ms after which dodge and parry chances are lowered
    private static final int DODGE_TIME_SUB=4;      // subtracted from dodge_chance until equal to DODGE_CHANCE
    private static final int PARRY_TIME_SUB=4;      // subtracted from parry_chance until equal to PARRY_CHANCE
    private static final int DODGE_ACTION_SUB=20;
    private static int DODGE_ADD=3;
    private static int PARRY_ADD=3;

    private int test_time;

    // Constructor.
	public FighterAI(int difficulty,int stage)
	{
		this.difficulty=difficulty;
		this.stage=stage;
        // The stored stage is one-based from here on, so getIntelligence and the low-intelligence
        // slow-mode penalty compare against stage+1. The constructor body itself still uses the
        // zero-based parameter.
        this.stage++;
		// enhance difficulty levels
		switch(difficulty)
		{
    		case 0:     // easy
        		DODGE_CHANCE-=DODGE_CHANCE_DIFF_ALTER;
                ACTION_PROBABILITY-=ACTION_PROBABILITY_DIFF_ALTER;
                PARRY_CHANCE-=PARRY_CHANCE_DIFF_ALTER;
                COMBO_CHANCE-=COMBO_CHANCE_DIFF_ALTER;
                // Uses the zero-based parameter, so dynamic alteration on easy starts from
                // STAGE_4. Note that dynamic_dodge_alter is only set in this file and never read
                // here.
                this.dynamic_dodge_alter=stage>2;
            break;

            case 1:     // medium
                this.dynamic_dodge_alter=true;
            break;

            case 2:     // hard
                DODGE_CHANCE+=DODGE_CHANCE_DIFF_ALTER;
                ACTION_PROBABILITY+=ACTION_PROBABILITY_DIFF_ALTER;
                PARRY_CHANCE+=PARRY_CHANCE_DIFF_ALTER;
                COMBO_CHANCE+=COMBO_CHANCE_DIFF_ALTER;
                this.dynamic_dodge_alter=true;
            break;
        }
        // Zero-based parameter: stages up to STAGE_4 add 2, STAGE_5 adds 3. setFighters may later
        // override this with 6. These fields are static, so the last FighterAI constructed sets
        // them for every instance.
        DODGE_ADD=stage<=3?2:3;
        PARRY_ADD=stage<=3?2:3;
        // increase chances depending on stage in addition to difficulty
        for(int i=0; i<stage; i++)
        {
            DODGE_CHANCE+=DODGE_CHANCE_STAGE_ALTER;
            ACTION_PROBABILITY+=ACTION_PROBABILITY_STAGE_ALTER;
        }
        // save default values
        dodge_chance=DODGE_CHANCE;
        parry_chance=PARRY_CHANCE;

		this.mode=MODE_RANDOM;
        performSpecials=true;
        action_probability_bonus=0;
	}
	//----------------------------------------------------------------------------------------		public void disableSpecials()
	// Disables special attacks of the AI fighter.
	//
	public void disableSpecials()
	{
		performSpecials=false;
		// -1 rather than 0 because the far-range test uses <= on a 0..99 roll, and 0 would still
		// let a roll of 0 reach performSpecial. performSpecials=false also blocks every other
		// path.
		this.SPECIAL_ATTACK_CHANCE=-1;
	}
	//----------------------------------------------------------------------------------------		public void setFighters()
	// Sets fighters. Must be called before the game starts.
	//
	public void setFighters(Fighter ai_fighter,Fighter opponent)
	{
		this.fighter=ai_fighter;
		this.opponent=opponent;
		this.mode=MODE_RANDOM;
        // Uses the one-based stage kept by the constructor.
        if(getIntelligence()!=INTELLIGENCE_LOW)
        {
    	   if(fighter.getAgility()<=1)
    		{
    		    // if AI fighter not agile: slow mode
    			mode=MODE_SLOW;
                // On easy, lowering both heavy thresholds by 10 widens the band below them. Close
                // range: rolls 86..90 become heavy attacks instead of 86..100, and 91..100 do
                // nothing. Far range: rolls above 90 do nothing.
                if(difficulty==0 && ai_fighter.heavyAttackLoopDealsDamage())
                {
                    SLOW_HEAVY_ATTACK_CHANCE-=HAGEN_MACE_HEAVY_ATTACK_EASY_SUB;
                    SLOW_FAR_HEAVY_ATTACK_CHANCE-=HAGEN_MACE_HEAVY_ATTACK_EASY_SUB;
                }
    		}
    		else if(fighter.getAgility()>opponent.getAgility())
    		// if ai_fighter is more fast/agile: agile mode; this will be overwritten later if hp<ACTION_PROBABILITY_LOW_HEALTH_THRESHOLD
    			mode=MODE_AGILE;
    		else
    		// default/random mode
    			mode=MODE_RANDOM;
        }
        else
        // for low intelligence only: a slow AI fighter gets slow mode and less action probability on later stages
        {
    	   if(fighter.getAgility()<=1)
    		{
                // The stored stage is one-based, so the penalty starts at STAGE_4. Example: at
                // STAGE_5 (stage 5) the reduction is 2*3 = 6.
                if(stage>3)
                    ACTION_PROBABILITY-=(stage-3)*ACTION_PROBABILITY_STAGE_ALTER; // remove action probability by a stage modifier
                // if AI fighter not agile: slow mode
    			mode=MODE_SLOW;
                if(difficulty==0 && ai_fighter.heavyAttackLoopDealsDamage())
                {
                    SLOW_HEAVY_ATTACK_CHANCE-=HAGEN_MACE_HEAVY_ATTACK_EASY_SUB;
                    SLOW_FAR_HEAVY_ATTACK_CHANCE-=HAGEN_MACE_HEAVY_ATTACK_EASY_SUB;
                }
    		}
        }
		// special relations between fighters depending on their IDs
		switch(ai_fighter.getID())
		{
            case Fighter.F_TIGER:
                this.COMBO_CHANCE+=COMBO_CHANCE_TIGER_ADD;
            break;
        }

        // if playing on easy, depending on opponent the dynamic dodge alter mod is deactivated
        if(difficulty==0)
            switch(opponent.getID())
            {
                case Fighter.F_MACE:
                case Fighter.F_AMAZON:
                case Fighter.F_JUBA:
                case Fighter.F_BULL:
                case Fighter.F_TRIDENT:
                    this.dynamic_dodge_alter=false;
                break;
            }
        switch(ai_fighter.getID())
        {
            case Fighter.F_MAXIMUS:
            case Fighter.F_COMMODUS:
                // These fields are static, so this overwrite also affects every other FighterAI
                // instance.
                DODGE_ADD=6;
                PARRY_ADD=6;
            break;
        }
	}
	//----------------------------------------------------------------------------------------		private void moveLeftOrRight()
	// Moves the fighter left or right, if able to.
	//
	private void moveLeftOrRight()
	{
		// Picks a side with equal odds and falls back to the other side. If neither side is
		// possible, nothing happens.
		if(grh.rnd.nextInt(2)==0)
		{
			// try to move right, if possible
			if(fighter.rightRangeOK() && fighter.moveRightPossible())
				fighter.moveRight(false);
			// if not possible, move left if not at maximum left position
			else if(fighter.leftRangeOK() && fighter.moveLeftPossible())
				fighter.moveLeft(false);
		}
		else
		{
        	// else try to move left, if possible
			if(fighter.leftRangeOK() && fighter.moveLeftPossible())
				fighter.moveLeft(false);
			// if not possible, move right if not at maximum right position
			else if(fighter.rightRangeOK() && fighter.moveRightPossible())
				fighter.moveRight(false);
		}
	}
	//----------------------------------------------------------------------------------------		private void performRandomMove()
	// Performs a random move/action depending on the settings. Called by mode methods if
	// action_probability rolled true.
	//
	private void performRandomMove()
	{
		// The roll is 0..99 and is compared with <= against ascending thresholds, so each band
		// includes its upper bound. For example, with TURN_LEFT_RIGHT_CHANCE=10 and
		// STUN_CHANCE=20, rolls 0..10 (11 values) turn and 11..20 stun.
		int rnd=grh.rnd.nextInt(100);

		// if player in close range or would be in next move in close range
		if(fighter.opponentWillBeInCloseRange())
		{
			// close range attack combo
			if(rnd<=TURN_LEFT_RIGHT_CHANCE)		// turn randomly left or right
				moveLeftOrRight();
			else if(rnd<=STUN_CHANCE && fighter.facesOpponent())
			{	// stun opponent
				fighter.shieldAttack(false,false);
			}
			else if(rnd<=HEAVY_ATTACK_CHANCE && fighter.facesOpponent())
			{
				// heavy attack to torment opponent
				heavy_attack_time=0;	// reset
				fighter.prepareHeavyAttack(false,false);
			}
			else if(rnd<=STEP_BACK_CHANCE)		// step back
			{
				if(fighter.moveBackwardsPossible() && fighter.backwardRangeOK())
					fighter.moveBackward(false);
			}
			else if(fighter.facesOpponent())	// default attack
				fighter.performAttack(false,false,false);
		}
		else // else long range attacks to open a space / wait for opponent
		{
			// SPECIAL_ATTACK_CHANCE is -1 after disableSpecials, so no roll of 0..99 can pass this
			// test; otherwise rolls 0..5 try a special when the fighter has been out of close
			// range for more than SPECIAL_DELAY ms.
			if(rnd<=SPECIAL_ATTACK_CHANCE && special_wait_time>SPECIAL_DELAY)
				performSpecial();
			else if(rnd<=TURN_LEFT_RIGHT_CHANCE_FAR)
				moveLeftOrRight();
			else if(rnd<=STEP_FORWARD_CHANCE)
				fighter.moveForward(false);
			else
			{
				// Rolls above STEP_FORWARD_CHANCE make a range attack only after the same delay as
				// specials; before that, the update does nothing.
				if(special_wait_time>SPECIAL_DELAY)
					fighter.performAttack(true,false,false);
			}
		}
	}
	//----------------------------------------------------------------------------------------		private int getIntelligence()
	// Returns the intelligence for the current fight depending on the difficulty and stage.
	//
	private int getIntelligence()
	{
		// The stage here is one-based. Easy gives LOW through stage 3, MEDIUM at 4 and HIGH at 5.
		// Medium gives LOW only at stage 1, then MEDIUM. Hard is always HIGH, because stage<=0
		// cannot occur after the increment.
		if((difficulty==0 && stage<=3) || (difficulty==1 && stage<=1))
			return INTELLIGENCE_LOW;
		if((difficulty==0 && stage==4) || (difficulty==1 && stage>1) || (difficulty==2 && stage<=0))
			return INTELLIGENCE_MEDIUM;
		return INTELLIGENCE_HIGH;
	}
	//----------------------------------------------------------------------------------------		private void performSpecial()
	// Performs a special attack, if possible.
	//
	private void performSpecial()
	{
		// Specials are only started at range, and never while the opponent is in anim 23.
		// Resetting the outcome flags lets a new special roll its result in update.
		if(performSpecials && !fighter.opponentInCloseRange() && !fighter.opponentWillBeInCloseRange() &&
            opponent.getCurrentAnim()!=FighterFigure.ANIM_MOVE_BACKWARDS)
		{
			fighter.performSpecialAttack(false);
			specialOutcomeDetermined=false;
			specialWillHit=false;
		}
	}
	//----------------------------------------------------------------------------------------		private void moveEventuallyIfNotRotatedCorrectly()
	// Move backwards, forward or sideways, so the player can rotate and aim correctly.
	//
	private void moveEventuallyIfNotRotatedCorrectly()
	{
		// Of the 10 outcomes, 2 step back or forward and 1 sidesteps. The remaining 7 do nothing,
		// so this only sometimes corrects the facing.
		switch(grh.rnd.nextInt(10))
		{
			case 0:
			case 1:
				if(fighter.opponentWillBeInCloseRange() && fighter.moveBackwardsPossible() && fighter.backwardRangeOK())
					fighter.moveBackward(false);
				else
					fighter.moveForward(false);
			break;
			case 2:
				moveLeftOrRight();
			break;
		}
	}
	//----------------------------------------------------------------------------------------		public int updateTutorialShowMove(int lesson_id,int step,long elapsed_time)
	// Shows a specific move playing on 2 fighter to show the player how the move must be performed.
	//
	public int updateTutorialShowMove(int lesson_id,int step,long elapsed_time)
	{
		switch(lesson_id)
		{
			case 1: // show movements
				switch(step)
				{
					case 0:
					if(fighter.canMove())	{ fighter.moveLeft(true); return step+1; }
					break;

					case 1:
					if(fighter.canMove())	{ fighter.moveRight(true); return step+1; }
					break;

					case 2:
					if(fighter.canMove())	{ fighter.moveBackward(true); return step+1; }
					break;

					case 3:
					if(fighter.canMove())	{ fighter.moveForward(true); return step+1; }
					break;

					case 4:
					if(fighter.canMove())
						return -1;	// finished
					break;
				}
			break;

			case 2:	// single hit close range
			if(step==0)
			{
				fighter.performAttack(false,false,false);
				return step+1;
			}
			else if(step==1 && fighter.canMove())
				return -1;	// finished
			break;

			case 3:	// attack and combo
			if(step==0)	// player
			{
				fighter.performAttack(false,false,false);
				return step+1;
			}
			else if(step<3 && (fighter.getCurrentAnim()==FighterFigure.ANIM_FIRST_ATTACK || fighter.getCurrentAnim()==FighterFigure.ANIM_SECOND_ATTACK ||
                fighter.getCurrentAnim()==FighterFigure.ANIM_FOURTH_ATTACK) && opponent.getCurrentAnim()==FighterFigure.ANIM_FRONT_HIT
                && fighter.nextAttackPossible())
			{
				// opponent hit; do another attack
				fighter.performAttack(false,false,false);
				return step+1;
			}
			else if(step==3 && fighter.canMove())
				return -1;
			break;
   			case 4: // heavy attack
   			case 9:
			if(step==0)
			{
				fighter.prepareHeavyAttack(true,false);
				heavy_attack_time=0;
				return step+1;
			}
			else if(step==1 && heavy_attack_time>=0/* heavy attack has not been performed yet */)
			{
				heavy_attack_time+=elapsed_time;
				if(heavy_attack_time>fighter.getHeavyAttackLoopTime())
				{
					// loop time reached: release heavy attack
					fighter.performHeavyAttack(false);
					heavy_attack_time=-1;
					return step+1;
				}
			}
        	if(lesson_id==9)
        	{
            	if(step==2 && fighter.canMove())
                {
                    fighter.cheer();
                    return step+1;
                }
    			else if(step==3 && fighter.canMove())
    				return -1;	// finished
            }
            else if(step==2 && fighter.canMove())
            	return -1;	// finished
			break;
			case 5: // avoid attack
			if(step==0)
			{
				if(fighter.backwardRangeOK())
					fighter.moveBackward(true);
				return step+1;
			}
			if(step==1 && fighter.canMove())
			{
				fighter.performAttack(true,false,false);
				return step+1;
			}
			if(step==2 && fighter.canMove())
			{
				fighter.moveForward(true);
				return step+1;
			}
			if(step==3 && fighter.canMove())
				return -1;
			break;

			case 6: // special attack
			if(step==0)
			{
				if(fighter.backwardRangeOK())
					fighter.moveBackward(true);
				return step+1;
			}
			if(step==1 && fighter.canMove())
			{
				fighter.performSpecialAttack(true);
				return step+1;
			}
			if(step==2)
			{
				if(fighter.performsSpecial())
				{
					// fighter performing a special; hit opponent in slow-mo
					if(fighter.isInSlowMoMode() && !specialOutcomeDetermined && fighter.specialContinuePossible())
					{
						fighter.performAttack(false,false,false);
						fighter.setSpecialResult(Fighter.SPECIAL_PERFECT);
					}
				}
				else if(fighter.canMove())	{ fighter.moveForward(true); return step+1; }
			}
			if(step==3 && fighter.canMove())
				return -1;	// finished
			break;

			case 7: // hold shield
			if(step==0)
			{
				fighter.holdBlock(true);
				return step+1;
			}
			if(step==1 && opponent.getCurrentAnim()==FighterFigure.ANIM_BEING_BLOCKED)
			{
				// release block when the opponent reaches this animation
				fighter.stopBlock(true);
				fighter.idle();
				return step+1;
			}
			if(step==2 && fighter.canMove())
				return -1;	// finished
			break;

			case 8: // shield attack
			if(step==0)
			{
				fighter.moveRight(true);
				heavy_attack_time=0;
				return step+1;
			}
			if(step==1)
			{
				heavy_attack_time+=elapsed_time;
				// After 500 ms the opponent is made to range-attack whenever it can move, so it
				// may fire repeatedly until the fighter is free for its shield attack.
				if(heavy_attack_time>500 && opponent.canMove())
				{
					opponent.performAttack(true,false,false);
				}	
				if(fighter.canMove())
				{
					fighter.shieldAttack(true,false);
					return step+1;
				}
			}
			if(step==2 && fighter.canMove() && opponent.canMove())
				return -1;
			break;
		}
        return step;
	}
	//----------------------------------------------------------------------------------------		public void update(long elapsed_time)
	//
	// Basic update method.
	//
    public void update(long elapsed_time)
	{
        // Only ever accumulated.
        test_time+=elapsed_time;

        // update special waiting delay
        if(fighter.opponentInCloseRange())
            special_wait_time=0;
        else
           	special_wait_time+=elapsed_time;

        // update dodge and parry chance
        dodge_sub_time+=elapsed_time;
        // Every interval over 400 ms, both chances drop by 4 and are clamped at the base value.
        // Nothing in this file raises them above base, so with only this code they stay at
        // DODGE_CHANCE and PARRY_CHANCE.
        if(dodge_sub_time>DODGE_SUBTRACT_TIME)
        {
           	dodge_sub_time=0;
           	// dodge chance is slowly lowered to base dodge value
           	dodge_chance-=DODGE_TIME_SUB;
           	if(dodge_chance<DODGE_CHANCE)
               dodge_chance=DODGE_CHANCE;
            // parry same: is slowly lowered to base parry value
            parry_chance-=PARRY_TIME_SUB;
            if(parry_chance<PARRY_CHANCE)
                parry_chance=PARRY_CHANCE;
        }

        // do not handle anything if a fight is not running
		if(fighter.fightOver() || opponent.fightOver())
        {
            if(fighter.getCurrentAnim()==FighterFigure.ANIM_HEAVY_ATTACK_HOLD_LOOP || (fighter.getCurrentAnim()==FighterFigure.ANIM_HEAVY_ATTACK_INIT &&
               fighter.heavyAttackLoopDealsDamage()) || fighter.getCurrentAnim()==FighterFigure.ANIM_BLOCK_LOOP)
                fighter.idle();
        }
        else
        {
            // if hp below threshold, enhance moving difficulty
            if(fighter.getHitPoints()<ACTION_PROBABILITY_LOW_HEALTH_THRESHOLD && action_probability_bonus==0)
            {
                switch(getIntelligence())
                {
                    case INTELLIGENCE_LOW:
                    // dont change mode, just add action probability bonus
                        action_probability_bonus=ACTION_PROBABILITY_LOW_HEALTH_BONUS_LOW;
                    break;

                    case INTELLIGENCE_MEDIUM:
                        this.mode=MODE_LOW_LIFE;
                        action_probability_bonus=ACTION_PROBABILITY_LOW_HEALTH_BONUS_MEDIUM;
                    break;

                    case INTELLIGENCE_HIGH:
                        this.mode=MODE_LOW_LIFE;
                        action_probability_bonus=ACTION_PROBABILITY_LOW_HEALTH_BONUS_HIGH;
                    break;
                }
            }

            // Returns before any other AI action so the opponent's special runs uninterrupted.
            // This also skips the heavy-attack timer and block handling.
            if(opponent.performsSpecial())
            //lets the player perform a special without interruption
                return;

            if(fighter.performsSpecial())
            {
                // SPECIAL_NOT_DETERMINED means no outcome has been set yet, so the hit or miss roll
                // happens only once per special.
                if(fighter.isInSlowMoMode() && fighter.getSpecialResult()==Fighter.SPECIAL_NOT_DETERMINED && fighter.specialContinuePossible())
                {
                    specialOutcomeDetermined=true;
                    // hit opponent chance
                    if(grh.rnd.nextInt(100)<=SPECIAL_SUCCESS_PROBABILITY)
                    {
                        fighter.performAttack(false,false,false);
                        switch(grh.rnd.nextInt(4))
                        // outcome of the special
                        {
                            case 0:
                                fighter.setSpecialResult(Fighter.SPECIAL_OK);
                            break;
                            case 1:
                                fighter.setSpecialResult(Fighter.SPECIAL_GOOD);
                            break;
                            case 2:
                            case 3: // 2 times more than the rest
                                fighter.setSpecialResult(Fighter.SPECIAL_PERFECT);
                            break;
                        }
                        specialOutcomeDetermined=false;
                    }
                    else // miss opponent chance
                        fighter.setSpecialResult(Fighter.SPECIAL_FAILED);
                }
                return;
            }
            else if(opponent.getCurrentAnim()==FighterFigure.ANIM_CRITICAL_HIT && getIntelligence()!=INTELLIGENCE_LOW)
            {
                if(fighter.canMove() && fighter.getCurrentAnim()!=FighterFigure.ANIM_CHEER &&
                   grh.rnd.nextInt(3)==0)
                {
                    fighter.cheer();
                    return;
                }
            }

            // if not in a heavy attack anim, reset artificial heavy attack timer
            if(fighter.getCurrentAnim()!=FighterFigure.ANIM_HEAVY_ATTACK_HOLD_LOOP && fighter.getCurrentAnim()!=FighterFigure.ANIM_HEAVY_ATTACK_INIT)
                heavy_attack_time=-1;

            // While a heavy attack is being charged, the AI does nothing else this update.
            if(heavy_attack_time>=0)
            {
                // increase artificial heavy attack timer and check if loop time reached
                heavy_attack_time+=elapsed_time;
                if(heavy_attack_time>fighter.getHeavyAttackLoopTime())
                {
                    fighter.performHeavyAttack(false);
                    heavy_attack_time=-1;
                }
                else if((getIntelligence()==INTELLIGENCE_HIGH || getIntelligence()==INTELLIGENCE_MEDIUM) &&
                        !fighter.heavyAttackLoopDealsDamage() && fighter.getCurrentAnim()==FighterFigure.ANIM_HEAVY_ATTACK_HOLD_LOOP)
                // on medium and high intelligence: abort if opponent not in close range or not rotated correctly
                {
                    if(!fighter.opponentInCloseRange() || !fighter.rotatedCorrectly())
                    {
                        heavy_attack_time=-1;
                        fighter.idle();
                    }
                }
                return;
            }
            if(opponent.isStunned())
            // in stun state
            {
                if(fighter.opponentWillBeInCloseRange())
                {
                    switch(getIntelligence())
                    {
                        case INTELLIGENCE_LOW:
                            fighter.performAttack(false,false,false);
                        break;

                        case INTELLIGENCE_MEDIUM:
                            heavy_attack_time=0;
                            fighter.prepareHeavyAttack(false,false);
                        break;

                        case INTELLIGENCE_HIGH:
                            if(grh.rnd.nextInt(2)==0 && fighter.backwardRangeOK())
                                fighter.moveBackward(false);
                            else
                            {
                                heavy_attack_time=0;
                                fighter.prepareHeavyAttack(false,false);
                            }
                        break;
                    }
                }
                else
                {
                    if(special_wait_time>SPECIAL_DELAY)
                        performSpecial();
                }
                return;
            }
            else if(opponent.getCurrentAnim()==FighterFigure.ANIM_HEAVY_ATTACK_HOLD_LOOP || opponent.getCurrentAnim()==FighterFigure.ANIM_HEAVY_ATTACK)
            // heavy attack by opponent
    	    {
                if(opponent.heavyAttackLoopDealsDamage())
                // if heavy attack loop deals damage, move away in close range or do special or attack if not close range
                {
                	if(fighter.opponentWillBeInCloseRange())
                	{
                        int compare=HEAVY_ATTACK_BACKWARD_LOW;
                        switch(getIntelligence())
                        {
                            case INTELLIGENCE_MEDIUM:
                            compare=HEAVY_ATTACK_BACKWARD_MEDIUM;
                            break;
                            case INTELLIGENCE_HIGH:
                            compare=HEAVY_ATTACK_BACKWARD_HIGH;
                            break;
                        }
                        // When the fighter is locked in an animation, return without rolling, so
                        // moveBackward stays pending for a later frame.
                        if(!fighter.canMove() && !fighter.animAbortPossible())
                            return;
                    	// moveBackward, set after attacking a heavy at range, forces a retreat the
                    	// next time the opponent comes close.
                    	if(grh.rnd.nextInt(100)<=compare || moveBackward)
                    	{
                            moveBackward=false;
                       		if(fighter.backwardRangeOK() && fighter.moveBackwardsPossible())
                        		fighter.moveBackward(false);
                        	else
                        		moveLeftOrRight();
                    	}
                    	return;
                    }
                    else
                    {
                        if(fighter.canMove() || fighter.animAbortPossible())
                        {
                            switch(getIntelligence())
                            {
                                case INTELLIGENCE_LOW:
                                    if(grh.rnd.nextInt(100)<30)
                                    {
                                        fighter.performAttack(true,false,false);
                                        moveBackward=true;
                                    }
                                break;

                                case INTELLIGENCE_MEDIUM:
                                case INTELLIGENCE_HIGH:
                                int compare=20;
                                if(getIntelligence()==INTELLIGENCE_HIGH)
                                    compare=33;
                                if(grh.rnd.nextInt(100)<compare && special_wait_time>SPECIAL_DELAY)
                                {
                                    performSpecial();
                                    moveBackward=true;
                                }
                                else
                                {
                                    if(special_wait_time>SPECIAL_DELAY)
                                    {
                                        fighter.performAttack(true,false,false);
                                        moveBackward=true;
                                    }
                                }
                                break;
                            }
                        }
                        return;
                    }
                }
                else
                {
                    // heavy attack loop deals no damage
                    int compare=HEAVY_ATTACK_BACKWARD_LOW;
                    switch(getIntelligence())
                    {
                        case INTELLIGENCE_MEDIUM:
                        compare=HEAVY_ATTACK_BACKWARD_MEDIUM;
                        break;
                        case INTELLIGENCE_HIGH:
                        compare=HEAVY_ATTACK_BACKWARD_HIGH;
                        break;
                    }
                    if(fighter.canMove() || fighter.animAbortPossible())
                    {
                        if(grh.rnd.nextInt(100)<=compare || moveBackward)
                        {
                        	if(grh.rnd.nextInt(3)==0)
                        	{
                                if(fighter.backwardRangeOK() && fighter.moveBackwardsPossible())
                                    fighter.moveBackward(false);
                                else
                                    moveLeftOrRight();
                           	}
                           	else
                           		moveLeftOrRight();
                        }
                    }
                }
            }
            else if(opponent.getCurrentAnim()==FighterFigure.ANIM_SHIELD_ATTACK && fighter.getCurrentAnim()==FighterFigure.ANIM_CRITICAL_HIT)
            {
                // No return here, so the block and attack handling below still runs in the same
                // update.
                if(fighter.animAbortPossible())
                {
                    switch(grh.rnd.nextInt(3))
                    {
                        case 0:
                        case 1:
                            moveLeftOrRight();
                        break;

                        default:
                            if(fighter.backwardRangeOK())
                                fighter.moveBackward(false);
                        break;
                    }
                }
            }
			if(opponent.isBlocking())
			{
				// opponent is blocking
				opponent_block_time+=elapsed_time;
				// Blocking must last more than 800 ms before a reaction. Only some branches reset
				// the timer, so the others can react again on every following frame.
				if(opponent_block_time>OPPONENT_BLOCK_ACTION_TIME)
				{
					switch(getIntelligence())
					{
					case INTELLIGENCE_LOW:
						if(fighter.opponentWillBeInCloseRange())
						// if close range and opponent sufficiently blocked, perform random attack or action
						{
							switch(grh.rnd.nextInt(6))
							{
							case 0:
								heavy_attack_time=0;
								fighter.prepareHeavyAttack(false,false);
								opponent_block_time=0;
								break;
							case 1:
							case 2:
								moveLeftOrRight();
								opponent_block_time=0;
								break;
							case 3:
							case 4:
								fighter.performAttack(false,false,false);
								break;
							case 5:
								if(fighter.backwardRangeOK())
									fighter.moveBackward(false);
								break;
							}
						}
						else 
						// else special with possibility 1 out of 3, otherwise range attack
						{
							if(special_wait_time>SPECIAL_DELAY)
							{
								if(grh.rnd.nextInt(3)==0)
								{
									opponent_block_time=0;
									performSpecial();
								}
								else
									fighter.performAttack(true,false,false);
							}
						}
						break;
					case INTELLIGENCE_MEDIUM:
					case INTELLIGENCE_HIGH:
						if(fighter.opponentWillBeInCloseRange())
						{
							switch(grh.rnd.nextInt(3))
							{
							case 0:
								heavy_attack_time=0;
								fighter.prepareHeavyAttack(false,false);
								opponent_block_time=0;
								break;
							case 1:
								moveLeftOrRight();
								opponent_block_time=0;
								break;
							case 2:
								if(fighter.backwardRangeOK())
									fighter.moveBackward(false);
								break;
							}							
						}
						else if(special_wait_time>SPECIAL_DELAY)
						{
							opponent_block_time=0;
							performSpecial();
						}
						break;
					}
					return;
				}
			}
        	else
        		opponent_block_time=0;	// reset

        	// AI is blocking
        	if(block || fighter.isBlocking())
        	{
        		// if player not facing opponent, stop block
            	if(!fighter.facesOpponent())
            	{
                	switch(getIntelligence())
                	{
                   	 case INTELLIGENCE_LOW:
                   	 case INTELLIGENCE_MEDIUM:
                   	 	// try to get rid of block
                       	if(grh.rnd.nextInt(100)<ACTION_PROBABILITY+action_probability_bonus)
                        {
                            block=false;
                           	fighter.stopBlock(false);
                            fighter.idle();
                        }
                    break;
                    // on high intelligence: stop block instantly
                    case INTELLIGENCE_HIGH:
                        fighter.stopBlock(false);
                        fighter.idle();
                    break;
                	}
            	}
            	// else: block slowly
            	if(fighter.getCurrentAnim()!=FighterFigure.ANIM_BLOCK && !fighter.isBlocking())
            	{
            		if((fighter.canMove() || fighter.animAbortPossible()) &&
            		(opponent.blockFrameReached() || grh.rnd.nextInt(100)<ACTION_PROBABILITY+action_probability_bonus))
            		{
            			block=false;
            			fighter.holdBlock(false);
            		}
            	}
            	else if(opponent.getCurrentAnim()!=FighterFigure.ANIM_FIERCE_ATTACK)
            	{
                	// wait ACTION_PROBABILITY% time for player to act and then stop blocking
                	if(grh.rnd.nextInt(100)<ACTION_PROBABILITY+action_probability_bonus)
                	{
                    	block=false;
                    	fighter.stopBlock(false);
                    	fighter.idle();
                	}
                }
                return;
        	}
        	else
        	{
    			// special case: hitting combos
        		if(fighter.getCurrentAnim()==FighterFigure.ANIM_FIRST_ATTACK || fighter.getCurrentAnim()==FighterFigure.ANIM_SECOND_ATTACK ||
                    (fighter.getCurrentAnim()==FighterFigure.ANIM_THIRD_ATTACK && fighter.getID()==Fighter.F_TIGER))
        		{
        			// Chains a combo hit only into an opponent in a front or back hit. The strict
        			// < gives COMBO_CHANCE percent exactly.
        			if((opponent.getCurrentAnim()==FighterFigure.ANIM_FRONT_HIT || opponent.getCurrentAnim()==FighterFigure.ANIM_BACK_HIT) &&
        			grh.rnd.nextInt(100)<COMBO_CHANCE && fighter.nextAttackPossible())
        			{
        				fighter.performAttack(false,false,false);
        			}
        		}
			
				// pending attack
				if(attack && (fighter.canMove() || fighter.animAbortPossible()))
				{
					if(fighter.facesOpponent())
					{
						if(getIntelligence()==INTELLIGENCE_HIGH)
						{
							if(grh.rnd.nextInt(3)==0)
							{
								// shield attack if opponent turned away, else attack or shooting
								if(fighter.opponentWillBeInCloseRange())
								{
									if(!opponent.facesOpponent())
										fighter.shieldAttack(false,false);
									else
										fighter.performAttack(false,false,false);
								}
								else
									fighter.performAttack(true,false,false);
							}
							else
							{
								// plus close range actions
								if(fighter.opponentWillBeInCloseRange())
									fighter.performAttack(false,false,false);
								else
									fighter.performAttack(true,false,false);
							}
						}
						else
						{
							if(grh.rnd.nextInt(2)==0 && !opponent.facesOpponent() && fighter.opponentWillBeInCloseRange())
								fighter.shieldAttack(false,false);
							else
								if(fighter.opponentWillBeInCloseRange())
									fighter.performAttack(false,false,false);
								else
									fighter.performAttack(true,false,false);
						}
					}
					// The pending attack is cleared even when not facing the opponent, so it is
					// dropped rather than retried.
					attack=false;
				}

				// handle movement
				if(fighter.canMove() || fighter.animAbortPossible())
				{
					// Cancels any pending heavy release before a new move may start one.
					heavy_attack_time=-1;
                	switch(mode)
                	{
                    	case MODE_RANDOM:
                    	    // do random move or wait depending on action probability factor
                      		if(grh.rnd.nextInt(100)<=ACTION_PROBABILITY+action_probability_bonus)
                        		performRandomMove();
                    	break;

                    	case MODE_LOW_LIFE:  // move backwards, eventually to the left and right
                      		if(grh.rnd.nextInt(100)<=ACTION_PROBABILITY+action_probability_bonus)
                      		{
                       	 		int rnd=grh.rnd.nextInt(100);
                       	 		if(fighter.opponentWillBeInCloseRange())
                        		{
                            		if(rnd<=LOW_LIFE_MOVE_BACK_CHANCE)
                            		{
                              			if(fighter.moveBackwardsPossible() && fighter.backwardRangeOK())
                                   				fighter.moveBackward(false);
                            		}
                            		else if(rnd<=LOW_LIFE_BLOCK_CHANCE)
                         	   			fighter.holdBlock(true);
                          	  		else if(rnd<=LOW_LIFE_ATTACK_CHANCE)
                        	    		fighter.performAttack(false,false,false);
                        	    	else if(rnd<=LOW_LIFE_MOVE_LEFT_RIGHT_CHANCE)
                        	    		moveLeftOrRight();
                        		}
                        		else
                        		{
                            		if(rnd<=LOW_LIFE_FAR_ATTACK)
                          	    		fighter.performAttack(true,false,false);
                        	    	else if(rnd<=LOW_LIFE_FAR_SPECIAL_ATTACK && special_wait_time>SPECIAL_DELAY)
                        	    		performSpecial();
                        	    	else if(rnd<=LOW_LIFE_FAR_MOVE_FORWARD)
                        	    		fighter.moveForward(false);
                       		 		else
                       		 			moveLeftOrRight();
                    			}
							}
                    	break;

                 	    case MODE_AGILE:
                   	 		// In agile mode a pending attack blocks every other action until the
                   	 		// fighter faces the opponent. Below high intelligence it just waits in
                   	 		// place.
                   	 		if(attack)
                    		{
                        		// pending attack after a sidestep
                        		if(fighter.canMove() || fighter.animAbortPossible())
                        		{
                            		if(fighter.facesOpponent())
                            		{
                                		if(!opponent.facesOpponent())
                                    		fighter.shieldAttack(false,false);
                                		else
                                			fighter.performAttack(false,false,false);
                                		attack=false;
                            		}
                            		else if(getIntelligence()==INTELLIGENCE_HIGH)
                                		moveLeftOrRight();
                        		}
                       	 		return;
                    		}

                    		if(grh.rnd.nextInt(100)<=ACTION_PROBABILITY+action_probability_bonus)
                    		{
                        		if(!fighter.rotatedCorrectly())  // if player not facing opponent, move sideways
                        		{
                            		moveEventuallyIfNotRotatedCorrectly();
                        		}
                        		if(grh.rnd.nextInt(100)<=AGILE_MOVE_THEN_ATTACK)
                        		// move sideways first and attack on a later update
                        		{
                            		moveLeftOrRight();
                            		attack=true;
                        		}
                        		else
                        		// default random actions
                        		{
                            		performRandomMove();
                        		}
                    		}
                    	break;

                   	 	case MODE_SLOW:
                    	// if slow, combos, rapid movements and step dancing will be avoided
                    	// step close action for opponent that is not very fast, if he is in close range;
                    	// if far away, move forward, attack or stand idle
                    	if(grh.rnd.nextInt(100)<=ACTION_PROBABILITY+action_probability_bonus)
                    	{
                        	int rnd=grh.rnd.nextInt(100);

                        	if(!fighter.rotatedCorrectly())  // if player not facing opponent, move sideways
                        	{
                            	moveEventuallyIfNotRotatedCorrectly();
                            	// After a corrective move, only one update in five (nextInt(5)==0)
                            	// goes on to pick a slow-mode action; the other four end here.
                            	if(grh.rnd.nextInt(5)!=0)
                            		break;
                        	}

                        	if(fighter.opponentWillBeInCloseRange())
                        	{
                            	if(rnd<=SLOW_LEFT_RIGHT_CHANCE)
                            		moveLeftOrRight();
                            	else if(rnd<=SLOW_STEP_BACK_CHANCE)
                            	{
                             		if(fighter.moveBackwardsPossible() && fighter.backwardRangeOK())
                                 		fighter.moveBackward(false);
                            	}
                            	else if(rnd<=SLOW_BLOCK_CHANCE)
                            		fighter.holdBlock(false);
                            	else if(rnd<=SLOW_SHIELD_ATTACK_CHANCE)
                            		fighter.shieldAttack(false,false);
                            	else if(rnd<=SLOW_ATTACK_CHANCE)
                            		fighter.performAttack(false,false,false);
                            	else if(rnd<=SLOW_HEAVY_ATTACK_CHANCE)
                            	{
                            		// A non-damaging heavy attack is picked one time in three, and
                            		// a normal attack otherwise.
                            		if(fighter.heavyAttackLoopDealsDamage() || grh.rnd.nextInt(3)==0)
                            		{
                                		heavy_attack_time=0;	// reset
                                		fighter.prepareHeavyAttack(false,false);
                                	}
                                	else
                                		fighter.performAttack(false,false,false);
                            	}
                        	}
                        	else
                        	{
                           		if(rnd<=SLOW_FAR_LEFT_RIGHT_CHANCE)
                            		moveLeftOrRight();
                            	else if(rnd<=SLOW_FAR_MOVE_FORWARD_CHANCE)
                            	    fighter.moveForward(false);
                            	else if(rnd<=SLOW_FAR_ATTACK_CHANCE)
                            	    fighter.performAttack(true,false,false);
                            	else if(rnd<=SLOW_FAR_SPECIAL_ATTACK_CHANCE && special_wait_time>SPECIAL_DELAY)
                            	    performSpecial();
                            	else if(rnd<=SLOW_FAR_HEAVY_ATTACK_CHANCE)
                            	{
                            		// prepare heavy attack if its loop deals damage
                                	if(fighter.heavyAttackLoopDealsDamage())
                                	{
                                		heavy_attack_time=0;	// reset
                                		fighter.prepareHeavyAttack(false,false);
                                	}
									// normal attack
									else if(special_wait_time>SPECIAL_DELAY)
                                    	fighter.performAttack(true,false,false);
                                }
                        	}
                    	}
                    	break;
                	}
				}
        	}
    	}
	}
	//----------------------------------------------------------------------------------------		public void react(int action_in,long ingame_time)
	// Does nothing.
	//
	public void react(int action_in,long ingame_time)
	{
	}
	//----------------------------------------------------------------------------------------		public void release()
	// Cleans up fighter objects.
	//
	public void release()
	{
		// Clears both references, so any later call to update, setFighters-dependent helpers or
		// the tutorial method fails until setFighters is called again.
		fighter=opponent=null;
	}
}
//////////////////////////////////////////////////////////////////////////////////////////
