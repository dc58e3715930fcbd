/*
 * Drives one fighter's animated 3D figure and the effect meshes attached to it, using
 * per-character frame tables to play animations and to answer timing questions. The constructor
 * loads every mesh through initGeometries. playAnim selects a frame range from
 * anim_info[id][animID] and starts it on the body, shadow, trail, dagger and blood meshes
 * together. Each frame the caller runs update and then render and renderTrails; these copy the
 * body's position and Y rotation onto the attached meshes. The move methods only compute a
 * grid-snapped targetPos and targetRotation, which translateToTargetPos or update later apply.
 * After release the fields are null, so no other method may be called.
 */
package MimeVo;

import TelviNex.AEGeometry;
import TelviNex.AEMath;
import TelviNex.AEResourceManager;
import TelviNex.AETransform;
import TelviNex.AEVector3D;

import TelbeNia.grh;

/**
 * <p>Title: FighterFigure </p>
 *
 */

public class FighterFigure {

  //Animations
  public static final int ANIM_IDLE                            = 1;
  /**
   * Each value is a row index into a character's table in anim_info, where a row holds {start
   * frame, end frame, hit frame, fourth value}; ANIM_IDLE is 1, so row 0 of every table is never
   * selected through these constants.
   */
  public static final int ANIM_CHEER                           = 2;
  public static final int ANIM_VICTORY                         = 3;
  public static final int ANIM_ATTACK_INIT                     = 4;
  public static final int ANIM_FIRST_ATTACK                    = 5;
  public static final int ANIM_FIRST_ATTACK_TO_IDLE            = 6;
  public static final int ANIM_SECOND_ATTACK                   = 7;
  public static final int ANIM_SECOND_ATTACK_TO_IDLE           = 8;
  public static final int ANIM_THIRD_ATTACK                    = 9;
  public static final int ANIM_THIRD_ATTACK_TO_IDLE            = 10;
  public static final int ANIM_HEAVY_ATTACK_INIT               = 11;
  public static final int ANIM_HEAVY_ATTACK_HOLD_LOOP          = 12;
  public static final int ANIM_HEAVY_ATTACK                    = 13;
  public static final int ANIM_BLOCK                           = 14;
  public static final int ANIM_BEING_BLOCKED                   = 15;
  public static final int ANIM_SHIELD_ATTACK                   = 16;
  public static final int ANIM_DIE                             = 17;
  public static final int ANIM_FRONT_HIT                       = 18;
  public static final int ANIM_BACK_HIT                        = 19;
  public static final int ANIM_90_DEGREE_TURN_DOWN             = 20;
  public static final int ANIM_90_DEGREE_TURN_UP               = 21;
  public static final int ANIM_MOVE_FORWARD                    = 22;
  public static final int ANIM_MOVE_BACKWARDS                  = 23;
  public static final int ANIM_ROTATE_CCW                      = 24;
  public static final int ANIM_ROTATE_CW                       = 25;
  public static final int ANIM_FIERCE_ATTACK                   = 26;
  public static final int ANIM_180_DEGREE_BACK                 = 27;
  public static final int ANIM_STUNNED_LOOP                    = 28;
  public static final int ANIM_CRITICAL_HIT                    = 29;
  public static final int ANIM_SPECIAL_1_INIT                  = 30;
  public static final int ANIM_SPECIAL_1_HIT                   = 31;
  public static final int ANIM_SPECIAL_2_HIT                   = 32;
  /**
   * Only the seventh character table has a full row for this animation; the other tables hold a
   * one-element row here, so the frame queries and playAnim work with it only for that character.
   */
  public static final int ANIM_FOURTH_ATTACK                   = 33;
  public static final int ANIM_BLOCK_LOOP                      = 34;
  /**
   * Used by setContinueDecisionPose rather than playAnim, so animID is not switched to it.
   */
  public static final int ANIM_CONTINUE_POSE                   = 35;
  public static final int ANIM_GET_UP                          = 36;

  //per character and animation: start frame, end frame, hit frame, blocking frame
  public static final int[][][] anim_info = new int[][][]
    {
    {
    {1, 1, 0, 0},
    {0,24, 0,0},
    {25,45, 0,0},
    {46,90, 0,0},
    {95,96, 0,4},
    {97,106, 100,3},
    {107,114, 0,0},
    {115,125, 120,3},
    {126,133, 0,0},
    {134,145, 141,3},
    {146,153, 0,0},
    {154,160, 0,0},
    {161,179, 0,0},
    {180,189, 0,0},
    {190,200, 191,0},
    {201,216, 201,0},
    {217,237, 225,4},
    {238,288, 238,0},
    {289,294, 289,0},
    {295,300, 295,0},
    {301,321, 0,0},
    {322,342, 0,0},
    {343,355, 0,0},
    {356,368, 0,0},
    {369,385, 0,0},
    {386,402, 0,0},
    {403,429, 413,9},
    {430,442, 0,0},
    {443,467, 0,0},
    {468,492, 0,0},
    {493,504, 0,0},
    {505,523, 508,0},
    {524,538, 526,0},
    {0},
    {539,563, 0,0},
    {479,479, 0,0},
    {480,492, 0,0}
    },

    {
    {1, 1, 0, 0},
    {0,24, 0,0},
    {25,45, 0,0},
    {46,80, 0,0},
    {81,84, 0,4},
    {85,90, 88,2},
    {91,96, 0,0},
    {97,103, 99,2},
    {104,109, 0,0},
    {110,117, 115,2},
    {118,123, 0,0},
    {124,130, 0,0},
    {131,142, 0,0},
    {143,158, 145,3},
    {159,169, 159,0},
    {170,185, 170,0},
    {186,199, 190,0},
    {200,237, 200,0},
    {238,243, 238,0},
    {244,249, 244,0},
    {250,266, 0,0},
    {267,283, 0,0},
    {284,292, 0,0},
    {293,301, 0,0},
    {302,314, 0,0},
    {315,327, 0,0},
    {328,344, 340,7},
    {345,353, 0,0},
    {354,378, 0,0},
    {379,403, 379,0},
    {404,415, 0,0},
    {416,435, 419,0},
    {436,448, 438,0},
    {0},
    {449,473, 0,0},
    {397,397, 0,0},
    {398,403, 0,0}
    },

    {
    {1, 1, 0, 0},
    {0,24, 0,0},
    {25,45, 0,0},
    {46,83, 0,0},
    {84,86, 0,4},
    {87,91, 90,2},
    {92,97, 0,0},
    {98,103, 102,2},
    {104,109, 0,0},
    {110,116, 113,2},
    {117,122, 0,0},
    {123,128, 0,0},
    {129,134, 0,0},
    {135,156, 144,3},
    {157,168, 157,0},
    {169,183, 0,0},
    {184,200, 191,0},
    {201,242, 0,0},
    {243,248, 243,0},
    {249,254, 249,0},
    {255,271, 0,0},
    {272,288, 0,0},
    {289,296, 0,0},
    {297,304, 0,0},
    {305,316, 0,0},
    {317,328, 0,0},
    {329,355, 343,7},
    {356,364, 0,0},
    {365,389, 0,0},
    {390,414, 0,0},
    {415,422, 6,0},
    {423,438, 429,0},
    {439,452, 444,0},
    {0},
    {453,477, 0,0},
    {400,400, 0,0},
    {401,414, 0,0}
    },

    {
    {1, 1, 0, 0},
    {0,24, 0,0},
    {25,45, 0,0},
    {46,74, 0,0},
    {75,79, 0,4},
    {80,87, 83,2},
    {88,94, 0,0},
    {95,103, 98,2},
    {104,110, 0,0},
    {111,120, 118,2},
    {121,127, 0,0},
    {128,136, 0,0},
    {137,143, 0,0},
    {144,163, 146,3},
    {164,174, 164,0},
    {175,190, 175,0},
    {191,209, 199,0},
    {210,260, 210,0},
    {261,266, 261,0},
    {267,272, 267,0},
    {273,291, 0,0},
    {292,310, 0,0},
    {311,321, 0,0},
    {322,332, 0,0},
    {333,347, 0,0},
    {348,362, 0,0},
    {363,386, 375,7},
    {387,397, 0,0},
    {398,422, 0,0},
    {423,447, 423,0},
    {448,457, 0,0},
    {458,473, 461,0},
    {474,487, 478,0},
    {0},
    {488,512, 0,0},
    {433,433, 0},
    {434,447, 0,0}
    },

    {
    {1, 1, 0, 0},
    {1,24, 0,0},
    {25,45, 0,0},
    {46,83, 0,0},
    {87,88, 0,4},
    {89,97, 94,2},
    {98,105, 0,0},
    {106,115, 111,2},
    {116,123, 0,0},
    {124,135, 132,2},
    {136,142, 0,0},
    {143,153, 0,0},
    {154,162, 0,0},
    {163,185, 166,3},
    {186,198, 188,0},
    {199,210, 199,0},
    {211,227, 219,0},
    {228,269, 228,0},
    {270,275, 270,0},
    {276,281, 276,0},
    {282,302, 0,0},
    {303,323, 0,0},
    {324,336, 0,0},
    {337,349, 0,0},
    {350,366, 0,0},
    {367,383, 0,0},
    {384,418, 396,7},
    {419,431, 0,0},
    {432,456, 0,0},
    {457,481, 0,0},
    {482,490, 0,0},
    {491,500, 498,0},
    {501,519, 505,0},
    {0},
    {520,545, 0,0},
    {462,462, 0,0},
    {462,481, 0,0}
    },

    {
    {1, 1, 0, 0},
    {0,24, 0,0},
    {25,45, 0,0},
    {46,83, 0,0},
    {84,88, 0,4},
    {89,97, 94,2},
    {98,105, 0,0},
    {106,115, 111,2},
    {116,123, 0,0},
    {124,135, 130,2},
    {136,143, 0,0},
    {144,151, 0,0},
    {152,181, 157,0},
    {182,190, 0,3},
    {191,205, 193,0},
    {206,220, 210,0},
    {221,237, 229,0},
    {238,279, 238,0},
    {280,286, 280,0},
    {287,293, 287,0},
    {294,314, 0,0},
    {315,335, 0,0},
    {336,348, 0,0},
    {349,361, 0,0},
    {362,378, 0,0},
    {379,395, 0,0},
    {396,437, 416,7},
    {438,450, 0,0},
    {451,475, 0,0},
    {475,500, 476,0},
    {501,508, 0,0},
    {509,522, 513,0},
    {523,540, 526,0},
    {0},
    {541,564, 0,0},
    {492,492, 0,0},
    {493,500, 0,0}
    },

    {
    {1, 1, 0, 0},
    {0,24, 0,0},
    {25,45, 0,0},
    {46,86, 0,0},
    {87,91, 0,4},
    {92,97, 95,2},
    {98,106, 0,0},
    {107,115, 109,2},
    {116,124, 0,0},
    {125,131, 127,2},
    {132,140, 0,0},
    {141,151, 0,0},
    {152,164, 0,0},
    {165,181, 167,3},
    {182,192, 186,0},
    {193,208, 194,0},
    {209,229, 214,0},
    {230,274, 230,0},
    {275,280, 275,0},
    {281,286, 281,0},
    {287,309, 0,0},
    {310,332, 0,0},
    {333,347, 0,0},
    {348,362, 0,0},
    {363,379, 0,0},
    {380,396, 0,0},
    {397,423, 409,7},
    {424,438, 0,0},
    {439,463, 0,0},
    {464,488, 465,0},
    {489,499, 0,0},
    {500,515, 504,0},
    {516,534, 521,0},
    {535,546, 537,0},
    {547,571, 0,0},
    {476,476, 0,0},
    {477,488, 0,0}
    },

    {
    {1, 1, 0, 0},
    {0,24, 0,0},
    {25,45, 0,0},
    {46,83, 0,0},
    {84,87, 0,4},
    {88,93, 89,2},
    {94,101, 0,0},
    {102,108, 105,2},
    {109,116, 0,0},
    {117,125, 124,2},
    {126,133, 0,0},
    {134,140, 0,0},
    {141,147, 0,0},
    {148,164, 153,3},
    {165,175, 165,0},
    {176,191, 177,0},
    {192,208, 198,0},
    {209,254, 209,0},
    {255,260, 255,0},
    {261,266, 261,0},
    {267,283, 0,0},
    {284,300, 0,0},
    {301,309, 0,0},
    {310,318, 0,0},
    {319,331, 0,0},
    {332,344, 0,0},
    {345,365, 355,7},
    {366,374, 0,0},
    {375,399, 0,0},
    {400,424, 400,0},
    {425,434, 0,0},
    {435,452, 439,0},
    {453,465, 455,0},
    {0},
    {466,490, 0,0},
    {413,413, 0,0},
    {414,424, 0,0}
    },

    {
    {1, 1, 0, 0},
    {0,24, 0,0},
    {25,45, 0,0},
    {46,83, 0,0},
    {84,87, 0,4},
    {88,94, 90,2},
    {95,100, 0,0},
    {101,109, 106,2},
    {110,115, 0,0},
    {116,124, 122,2},
    {125,130, 0,0},
    {131,135, 0,0},
    {136,142, 0,0},
    {143,156, 147,3},
    {157,167, 160,0},
    {168,183, 168,0},
    {184,198, 193,0},
    {199,240, 199,0},
    {241,246, 241,0},
    {247,252, 247,0},
    {253,269, 0,0},
    {270,286, 0,0},
    {287,296, 0,0},
    {297,306, 0,0},
    {307,319, 0,0},
    {320,332, 0,0},
    {333,353, 347,7},
    {354,363, 0,0},
    {364,388, 0,0},
    {389,413, 389,0},
    {414,429, 0,0},
    {430,441, 432,0},
    {442,458, 448,0},
    {0},
    {459,483, 0,0},
    {401,401, 0,0},
    {402,413, 0,0}
    }
    };

  /**
   * Per-character vertical offset for the spark mesh, indexed by id and applied in render only
   * while ANIM_BLOCK is current; it has nine entries, one for each table in anim_info.
   */
  private static final int[] spark_translate =
    {0,-40,0,-40,-40,0,0,-40,-50};

  /**
   * Per-character {right, forward} offset from the figure to its puddle, scaled in getPuddleX and
   * getPuddleZ by the world right and direction vectors with a >>12 shift.
   */
  private static final int[][] puddle_offset =
    {
    {9,-138},
    {187,-15},
    {143,-1},
    {187,-15},
    {187,-15},
    {160,170},
    {-275,-9},
    {187,-15},
    {223,3}
    };

  /**
   * Components of direction vectors are multiplied by this value and then shifted right by 12, so
   * a component of 4096 gives a full step of 400 and a component of 2048 gives 200.
   */
  public static final int STEP_LENGTH = 400;
  /**
   * Holds the mesh resource id until initGeometries reduces it to a character index; from then on
   * it indexes anim_info, spark_translate and puddle_offset.
   */
  private int id;
  private int shadow_id;
  /**
   * geometry is the animated body; the other meshes are placed at its position and Y rotation each
   * time they are rendered.
   */
  private AEGeometry geometry, shadow, blood, sparks, dagger[], trails[], net;

  /**
   * moving is set by playAnim and cleared by update once the body mesh stops playing; renderSparks
   * is a one-shot flag that playAnim sets for ANIM_BLOCK and the next update consumes to restart
   * the sparks.
   */
  private boolean moving, renderSparks;
  /**
   * animID selects the row used by every frame query; it stays 0 (the unused first row) until the
   * first playAnim.
   */
  private int animID, idle_anim;
  /**
   * targetPos and targetRotation are the goal filled by the move methods and applied by
   * translateToTargetPos; translateFrom and translateTo are the endpoints that update interpolates
   * between while translateWhileTurning is set.
   */
  private AEVector3D targetPos, targetRotation, translateTo, translateFrom;
  /**
   * translateWhileTurning is set only by the far branch of moveLeft and moveRight and cleared by
   * translateToTargetPos and reset; animStartOver tells whether the last playAnim repeated the
   * animation that was already current.
   */
  public boolean translateWhileTurning,
  	animStartOver;

  /**
   * Geometries are loaded before the vectors are created, which is safe because initGeometries
   * does not touch them.
   */
  public FighterFigure(int mesh_id, int shadow_id)
  {
    id = mesh_id;
    this.shadow_id = shadow_id;
    initGeometries();

    idle_anim = ANIM_IDLE;

    targetPos = new AEVector3D();
    targetRotation = new AEVector3D();

    translateTo = new AEVector3D();
    translateFrom = new AEVector3D();
  }

  /**
   * Any exception is printed and swallowed, so a failed resource leaves the figure partly built
   * and later fields unassigned; for example, a null body mesh fails at stopAnim before the
   * shadow, trails, blood and sparks are loaded.
   */
  public void initGeometries()
  {
    try
    {
      geometry = AEResourceManager.getGeometryResource(id);
      // The body mesh has already been fetched with the full id; only the index used afterwards is
      // reduced, and by a single subtraction, so F_MACE_LOCKED + 2 becomes 2.
      if(id >= ContentPool.F_MACE_LOCKED)
        id -= ContentPool.F_MACE_LOCKED;

      geometry.stopAnim();
      geometry.setAnimRange(anim_info[id][ANIM_IDLE][0], anim_info[id][ANIM_IDLE][1]);
      geometry.setLayer(3);
      geometry.enableLight(true);

      // Only this character gets daggers; for all others dagger stays null, and playAnim and
      // render check for that.
      if(id == Fighter.F_AMAZON)
      {
        //init the dagger geometries for the fierce attack
        dagger = new AEGeometry[2];
        dagger[0] = AEResourceManager.getGeometryResource(ContentPool.DAGGER);
        dagger[1] = AEResourceManager.getGeometryResource(ContentPool.DAGGER_TRAIL);
        for(int i=0; i<dagger.length; i++)
        {
          dagger[i].stopAnim();
          dagger[i].setAnimRange(1, 17);

          dagger[i].setLayer(4);
        }
      }

      // A missing shadow is tolerated, and every later use checks for null.
      shadow = AEResourceManager.getGeometryResource(shadow_id);
      if(shadow != null)
      {
        shadow.stopAnim();
        shadow.setAnimRange(anim_info[id][ANIM_IDLE][0], anim_info[id][ANIM_IDLE][1]);
        shadow.setLayer(2);
      }

      // The two trail meshes are found by offsetting two base resource ids with the character
      // index; renderTrails draws one of them, selected by its argument.
      trails = new AEGeometry[2];
      trails[0] = AEResourceManager.getGeometryResource(ContentPool.TRAILS_MACE_BLUE+id);
      trails[1] = AEResourceManager.getGeometryResource(ContentPool.TRAILS_MACE_RED+id);
      for(int i=0; i<trails.length; i++)
      {
        if(trails[i] != null)
        {
          trails[i].stopAnim();
          // For these three characters the range starts at min(idle start, 0), which is 0 for
          // every table; the other characters use the idle range shifted by one frame, so 0..24
          // becomes 1..25.
          if(id == Fighter.F_HAGEN || id == Fighter.F_JUBA || id == Fighter.F_TRIDENT)
            trails[i].setAnimRange(AEMath.min(anim_info[id][ANIM_IDLE][0], 0), anim_info[id][ANIM_IDLE][1]);
          else
            trails[i].setAnimRange(anim_info[id][ANIM_IDLE][0]+1, anim_info[id][ANIM_IDLE][1]+1);

          trails[i].setLayer(4);
        }
      }

      // Blood and sparks are not checked for null here; a failure lands in the catch below.
      blood = AEResourceManager.getGeometryResource(ContentPool.BLOOD);
      blood.stopAnim();
      blood.setAnimRange(1, 12);
      blood.setLayer(4);

      sparks = AEResourceManager.getGeometryResource(ContentPool.SPARKS);
      sparks.stopAnim();
      sparks.setAnimRange(0, 5);
      sparks.setLayer(4);
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  public void playAnim(int aID)
  {
    // Compared before animID is overwritten: replaying ANIM_SECOND_ATTACK while it is current
    // gives true, while replaying ANIM_IDLE always gives false.
    animStartOver = (animID == aID && aID != ANIM_IDLE);

    animID = aID;

    moving = true;

    geometry.setAnimRange(0, 1);
    geometry.setAnimRange(anim_info[id][animID][0], anim_info[id][animID][1]);
    geometry.playAnim((byte) 1);


    if(shadow != null)
    {
      // The shadow plays the same frame range as the body, so the two stay in step.
      shadow.setAnimRange(anim_info[id][animID][0], anim_info[id][animID][1]);
      shadow.playAnim((byte) 1);
    }


    if(trails != null)
    {
      for(int i=0; i<trails.length; i++)
      {
        if(trails[i] != null)
        {
          // The same one-frame offset rule as in initGeometries keeps the trails aligned with the
          // body for every animation.
          if(id == Fighter.F_HAGEN || id == Fighter.F_JUBA || id == Fighter.F_TRIDENT)
            trails[i].setAnimRange(anim_info[id][animID][0], anim_info[id][animID][1]);
          else
            trails[i].setAnimRange(anim_info[id][animID][0]+1, anim_info[id][animID][1]+1);

          trails[i].playAnim((byte) 1);
        }
      }
    }


    if(dagger != null && dagger[0] != null && dagger[1] != null)
    {
      // The daggers are stopped and replayed only for the fierce attack; render shows them only
      // while that animation is current.
      if(aID == ANIM_FIERCE_ATTACK)
      {
        dagger[0].stopAnim();
        dagger[1].stopAnim();
        dagger[0].playAnim((byte) 1);
        dagger[1].playAnim((byte) 1);
      }
    }

    if(blood != null && (animID == ANIM_FRONT_HIT || animID == ANIM_BACK_HIT || animID == ANIM_CRITICAL_HIT || animID == ANIM_DIE))
    {
      blood.stopAnim();

      // A critical hit always gets scaling (4608, 3584, 3584); other hits and deaths add random
      // amounts to the bases 2048 and 3072, so each splash differs in size.
      int scale_y = animID == ANIM_CRITICAL_HIT ? 512 : grh.rnd.nextInt(1024),
          scale_x = animID == ANIM_CRITICAL_HIT ? 2560 : grh.rnd.nextInt(2048);

      blood.setScaling(2048 + scale_x, 3072 + scale_y, 3072 + scale_y);
      blood.playAnim((byte) 1);
    }

    // Only the flag is set here; update restarts the sparks on its next call.
    if(animID == ANIM_BLOCK)
      renderSparks = true;
  }

  /**
   * Only the body and shadow are changed and animID is kept, so the frame queries still refer to
   * the previous animation's row.
   */
  public void setContinueDecisionPose()
  {
    geometry.setAnimRange(anim_info[id][ANIM_CONTINUE_POSE][0], anim_info[id][ANIM_CONTINUE_POSE][1]);
    geometry.playAnim((byte) 2);

    if(shadow != null)
    {
      shadow.setAnimRange(anim_info[id][ANIM_CONTINUE_POSE][0], anim_info[id][ANIM_CONTINUE_POSE][1]);
      shadow.playAnim((byte) 2);
    }
  }

  /**
   * The range is collapsed to the first idle frame on both ends, which holds the body and shadow
   * on a single pose.
   */
  public void setExecutionPose()
  {
    geometry.setAnimRange(anim_info[id][ANIM_IDLE][0], anim_info[id][ANIM_IDLE][0]);
    geometry.playAnim((byte) 2);

    if(shadow != null)
    {
      shadow.setAnimRange(anim_info[id][ANIM_IDLE][0], anim_info[id][ANIM_IDLE][0]);
      shadow.playAnim((byte) 2);
    }
  }

  /**
   * Only stores the goal; nothing moves until translateToTargetPos.
   */
  public void setTargetPos(int x, int y, int z)
  {
    targetPos.set(x,y,z);
  }

  public void setTargetRotation(int rx, int ry, int rz)
  {
    targetRotation.set(rx,ry,rz);
  }

  public AETransform getTransform()
  {
    return geometry.getLocalTransform();
  }

  public int getID()
  {
    return id;
  }

  public boolean isMoving()
  {
    return moving;
  }

  /**
   * Returns the fourth value of the current row exactly as stored; blockFrameReached does not use
   * it.
   */
  public int getBlockFrame()
  {
    return anim_info[id][animID][3];
  }

  public int getHitFrame()
  {
    return anim_info[id][animID][2];
  }

  /**
   * Absolute frames from the hit frame to four frames after it: for a row with hit frame 100,
   * frames 100 to 104 count. Rows with hit frame 0 only match frames 0 to 4.
   */
  public boolean hitFrameReached()
  {
    return geometry.getCurrentAnimFrame() >= anim_info[id][animID][2] && geometry.getCurrentAnimFrame() <= anim_info[id][animID][2] + 4;
  }

  public boolean blockFrameReached()
  {
    // Also built on the hit frame column, with three frames of lead: a hit frame of 100 gives
    // frames 97 to 104.
    return geometry.getCurrentAnimFrame() >= anim_info[id][animID][2] - 3 && geometry.getCurrentAnimFrame() <= anim_info[id][animID][2] + 4;
  }

  /**
   * Only the two opening attacks, both special animations and, for F_TIGER alone, the third attack
   * can chain; for example, an end frame of 106 with continue_frames 3 allows the next attack from
   * frame 103.
   */
  public boolean nextAttackPossible(int continue_frames)
  {
    return (animID == ANIM_FIRST_ATTACK ||
            animID == ANIM_SECOND_ATTACK ||
            (animID == ANIM_THIRD_ATTACK && id == Fighter.F_TIGER) ||
            animID == ANIM_SPECIAL_1_INIT ||
            animID == ANIM_SPECIAL_1_HIT) &&
        geometry.getCurrentAnimFrame() >= anim_info[id][animID][1] - continue_frames;
  }

  /**
   * A critical hit may be cut off three frames earlier: with a range of 443 to 467 and
   * abort_frames 2, the check passes from frame 462.
   */
  public boolean animAbortPossible(int abort_frames)
  {
    if(animID == ANIM_CRITICAL_HIT)
      abort_frames+=3;

    return geometry.getCurrentAnimFrame() >= anim_info[id][animID][1] - abort_frames;
  }

  public int getCurrentAnimID()
  {
    return animID;
  }

  /**
   * Absolute mesh frame, while getCurrentAnimFrame below returns the frame relative to the current
   * row's start.
   */
  public int getFrame()
  {
    return geometry.getCurrentAnimFrame();
  }

  /**
   * With a row starting at 97 and the mesh at frame 100, this returns 3.
   */
  public int getCurrentAnimFrame()
  {
    return geometry.getCurrentAnimFrame() - anim_info[id][animID][0];
  }

  /**
   * Returns the stored vector itself, so changes made by the caller change the goal.
   */
  public AEVector3D getTargetPosition()
  {
    return targetPos;
  }

  public AEVector3D getTargetRotation()
  {
    return targetRotation;
  }


  /**
   * The opponent arguments are not read in this method.
   */
  public void update(long elapsed_time, int opponent_animID, int opponent_animFrame)
  {
    if(geometry == null)
      return;

    if(renderSparks)
    {
      renderSparks = false;

      if(sparks != null)
      {
        sparks.stopAnim();
        sparks.playAnim((byte) 1);
      }
    }

    if(translateWhileTurning)
    {
      // Progress through the current range: with a range of 301 to 321 at frame 311 the factor is
      // 0.5, which places the figure halfway from translateFrom to translateTo.
      float factor = (float)(geometry.getCurrentAnimFrame() - anim_info[id][animID][0]) / (float)(anim_info[id][animID][1] - anim_info[id][animID][0]);
      AEVector3D temp = new AEVector3D();
      temp = translateTo.sub(translateFrom, temp);

      //interpolate the current position by the animation progress
      if(factor > 0.8f)
        geometry.setTranslation(translateTo);
      else
        geometry.setTranslation(translateFrom.x + (int)(temp.x*factor), 0, translateFrom.z + (int)(temp.z*factor));

      // As everywhere in this class, a placement change is followed by translate(0,0,0) and
      // update(false) to refresh the transform.
      geometry.translate(0,0,0);
      temp = null;
    }
    else
      geometry.translate(0,0,0);

    geometry.update(false);

    // Takes effect only after geometry.update has advanced the animation in this call.
    if(!geometry.isPlaying())
      moving = false;
  }


  /**
   * Refreshes the transform without advancing the sparks or the interpolation.
   */
  public void updateTransformation()
  {
    geometry.translate(0,0,0);
    geometry.update(false);
  }

  /**
   * The shadow is placed before anything is drawn so it matches this frame's body; it is drawn
   * after the body and without culling.
   */
  public void render()
  {
    if(shadow != null)
    {
      shadow.setTranslation(geometry.getPosition());
      shadow.setRotation(0, geometry.getRotationY(), 0);

      shadow.translate(0,0,0);
      shadow.update(false);
    }

    grh.renderer.render(geometry);

    if(shadow != null)
      grh.renderer.renderNoCull(shadow);


    // The daggers follow the body only while ANIM_FIERCE_ATTACK is current and are drawn only
    // while their own animation runs.
    if(dagger != null && animID == ANIM_FIERCE_ATTACK)
    {
      for(int i=0; i<dagger.length; i++)
      {
        dagger[i].setTranslation(geometry.getPosition());
        dagger[i].setRotation(0, geometry.getRotationY(), 0);

        dagger[i].translate(0,0,0);
        dagger[i].update(false);

        if(dagger[i].isPlaying())
          grh.renderer.render(dagger[i]);
      }
    }

    if(net != null)
    {
      net.setTranslation(geometry.getPosition());
      net.setRotation(0, geometry.getRotationY(), 0);

      net.translate(0,0,0);
      net.update(false);

      grh.renderer.render(net);
    }

    // Blood is updated and drawn only during the hit and death animations, and only while its
    // one-shot animation is still playing.
    if(blood != null && (animID == ANIM_FRONT_HIT || animID == ANIM_BACK_HIT || animID == ANIM_CRITICAL_HIT || animID == ANIM_DIE))
    {
      blood.setTranslation(geometry.getPosition());
      blood.setRotation(0, geometry.getRotationY(), 0);

      blood.translate(0,0,0);
      blood.update(false);

      if(blood.isPlaying())
        grh.renderer.render(blood);
    }

    if(sparks != null && animID == ANIM_BLOCK)
    {
      sparks.setTranslation(geometry.getPosition());
      // The per-character offset is added after the sparks are placed at the body, so index 1
      // draws them 40 units lower on the Y axis.
      sparks.translate(0,spark_translate[id],0);
      sparks.setRotation(0, geometry.getRotationY(), 0);

      sparks.translate(0,0,0);
      sparks.update(false);

      if(sparks.isPlaying())
        grh.renderer.render(sparks);
    }
  }


  /**
   * Draws the trail selected by trail_id, which must be 0 or 1; nothing is drawn while idle.
   */
  public void renderTrails(int trail_id)
  {
    if(animID == ANIM_IDLE)
      return;

    boolean render = true;

    if(trails[trail_id] != null)
    {
      if(id == Fighter.F_HAGEN)
      {
        switch(animID)
        {
          case ANIM_FIERCE_ATTACK:
          case ANIM_FIRST_ATTACK:
          case ANIM_HEAVY_ATTACK_HOLD_LOOP:
          case ANIM_SECOND_ATTACK:
          case ANIM_SHIELD_ATTACK:
          case ANIM_SPECIAL_1_HIT:
          case ANIM_SPECIAL_1_INIT:
          case ANIM_SPECIAL_2_HIT:
          case ANIM_THIRD_ATTACK:
            // The trail is restarted from the next frame to the end, but only after the first
            // third and while more than three frames remain. For a range of 97 to 106 the first
            // third reaches frame 100, so the trail shows on frames 101 and 102.
            if(!firstThirdOfAnim() && anim_info[id][animID][1] - geometry.getCurrentAnimFrame() > 3)
              trails[trail_id].setAnimRange(geometry.getCurrentAnimFrame()+1, anim_info[id][animID][1]);
            else
              render = false;
            break;

          default:
            render = false;
        }
      }

      // Both trails (where the character has them) follow the figure even though only trail_id is
      // drawn, so switching trails never shows a stale position.
      for(int i=0; i<trails.length; i++)
      {
        if(trails[i] != null)
        {
          trails[i].setTranslation(geometry.getPosition());
          trails[i].setRotation(0, geometry.getRotationY(), 0);

          trails[i].translate(0,0,0);
          trails[i].update(false);
        }
      }

      if(render)
        grh.renderer.render(trails[trail_id]);
    }
  }

  /**
   * Swaps only the body mesh; id, shadow and trails are unchanged, so the frame tables still
   * follow the old character.
   */
  public void setCharacter(int id)
  {
    geometry = AEResourceManager.getGeometryResource(id);
  }

  /**
   * Also copies the placement into the target, so a later translateToTargetPos keeps the figure
   * where it is.
   */
  public void setTransformation(int x, int y, int z, int rx, int ry, int rz)
  {
    geometry.setTranslation(x,y,z);
    geometry.setRotation(rx,ry,rz);

    geometry.translate(0,0,0);
    geometry.update(false);

    targetPos.set(x,y,z);
    targetRotation.set(rx,ry,rz);
  }

  /**
   * A relative rotation that leaves targetRotation unchanged.
   */
  public void rotate(int rx, int ry, int rz)
  {
    geometry.rotate(rx,ry,rz);

    geometry.translate(0,0,0);
    geometry.update(false);
  }

  /**
   * Direction on the XZ plane toward the opponent, with Y ignored and normalized for the
   * STEP_LENGTH >> 12 arithmetic used by the callers.
   */
  public AEVector3D getDir(int opponent_x, int opponent_z)
  {
    AEVector3D opponnent_pos = new AEVector3D(opponent_x, 0, opponent_z);

    AEVector3D pos = new AEVector3D(geometry.getPositionX(), 0, geometry.getPositionZ());

    AEVector3D dir = new AEVector3D();
    dir = opponnent_pos.sub(pos, dir);
    dir.normalize();

    pos = null;
    opponnent_pos = null;

    return dir;
  }

  public AEGeometry getGeometry()
  {
    return geometry;
  }

  /**
   * Makes the target placement final and ends any interpolation that update was doing.
   */
  public void translateToTargetPos()
  {
    translateWhileTurning = false;

    geometry.setTranslation(targetPos.x, targetPos.y, targetPos.z);
    geometry.setRotation(targetRotation.x, targetRotation.y, targetRotation.z);

    geometry.translate(0,0,0);
    geometry.update(false);

    translateWhileTurning = false;
  }

  public void moveForward(int opponent_x, int opponent_z)
  {
    AEVector3D dir = getDir(opponent_x, opponent_z);
    // One step toward the opponent, snapped to the grid: from x = 1000 with dir.x = 4096 the
    // target x becomes 1400. The rotation is kept unchanged.
    targetPos.set(geometry.getPositionX() + (dir.x * STEP_LENGTH >> 12), 0, geometry.getPositionZ() + (dir.z * STEP_LENGTH >> 12));
    targetPos = setToRaster(targetPos);
    targetRotation.set(geometry.getRotation());

    dir = null;
  }

  /**
   * The figure is turned by 1024 to read a world direction and then turned back, so its placement
   * is restored before returning.
   */
  public boolean facesOpponent(int opponent_x, int opponent_z)
  {
    AEVector3D dir = new AEVector3D();

    geometry.rotate(0,1024,0);
    geometry.translate(0,0,0);
    geometry.update(false);

    dir = geometry.getWorldDirection();
    geometry.rotate(0,-1024,0);
    geometry.translate(0,0,0);
    geometry.update(false);

    AEVector3D temp = new AEVector3D();

    //check the next raster positions in that direction
    for(int i=1; i<3; i++)
    {
      // Checks grid points one and two steps along that direction; it counts as a hit when both
      // axes are within 150 of the opponent.
      temp.set(geometry.getPositionX() + i*(dir.x * STEP_LENGTH >> 12), 0, geometry.getPositionZ() + i*(dir.z * STEP_LENGTH >> 12));
      temp = setToRaster(temp);
      if(Math.abs(temp.x - opponent_x) < 150 && Math.abs(temp.z - opponent_z) < 150)
      {
        temp = null;

        dir = null;
        return true;
      }
    }


    temp = null;

    dir = null;
    return false;
  }

  public void moveBackward(int opponent_x, int opponent_z, int ry)
  {
    AEVector3D dir = getDir(opponent_x, opponent_z);
    // The opposite of the opponent direction, with a rotation chosen by the caller instead of the
    // current one.
    targetPos.set(geometry.getPositionX() + (-dir.x * STEP_LENGTH >> 12), 0, geometry.getPositionZ() + (-dir.z * STEP_LENGTH >> 12));
    targetPos = setToRaster(targetPos);
    targetRotation.set(0, ry, 0);

    dir = null;
  }

  /**
   * Changes the passed vector in place and returns the same vector: x snaps to the nearest
   * multiple of 200 and z to the nearest multiple of 400, and an exact half rounds toward zero.
   * Examples: x = 1350 gives 1400, -1350 gives -1400, and 1300 gives 1200. Y is untouched.
   */
  private AEVector3D setToRaster(AEVector3D vec)
  {
    int x = vec.x,
        temp = x % 200;
    if(Math.abs(temp) > 100)
    {
      if(temp > 0)
      	vec.x += 200 - temp;
      else
      	vec.x += -200 - temp;
    }
    else
    	vec.x -= temp;

    int z = vec.z;
    temp = z % 400;
    if(Math.abs(temp) > 200)
    {
      if(temp > 0)
      	vec.z += 400 - temp;
      else
      	vec.z += -400 - temp;
    }
    else
    	vec.z -= temp;

    return vec;
  }

  public void moveLeft(int opponent_x, int opponent_z, boolean near)
  {
    AEVector3D dir = getDir(opponent_x, opponent_z),
               temp = new AEVector3D();
    temp = geometry.getDirection(temp);

    AEVector3D left = new AEVector3D();
    // The sideways offset is the cross product of dir with the body's up vector, and it is
    // subtracted from dir.
    left = dir.cross(geometry.getUpVector(), left);

    // Near: one diagonal step forward and sideways. Otherwise a further forward step is added to
    // the target, and update slides the figure one forward step from translateFrom to translateTo
    // during the turn.
    if(near)
    {
      targetPos.set(geometry.getPositionX() + ((dir.x - left.x) * STEP_LENGTH >> 12), 0, geometry.getPositionZ() + ((dir.z - left.z) * STEP_LENGTH >> 12));
      targetPos = setToRaster(targetPos);
    }
    else
    {
      targetPos.set(geometry.getPositionX() + ((dir.x - left.x) * STEP_LENGTH >> 12), 0, geometry.getPositionZ() + ((dir.z - left.z) * STEP_LENGTH >> 12));
      targetPos.set(targetPos.x + (dir.x * STEP_LENGTH >> 12), 0, targetPos.z  + (dir.z * STEP_LENGTH >> 12));
      targetPos = setToRaster(targetPos);

      translateTo.set(geometry.getPositionX() + (dir.x * STEP_LENGTH >> 12), 0, geometry.getPositionZ() + (dir.z * STEP_LENGTH >> 12));
      translateTo = setToRaster(translateTo);

      translateFrom.set(geometry.getPosition());
      translateFrom = setToRaster(translateFrom);

      translateWhileTurning = true;
    }

    // Relative to the current Y rotation; the sign is the opposite of moveRight.
    targetRotation.set(0, geometry.getRotationY() - 1024, 0);

    temp = null;
    dir = null;
    left = null;
  }

  /**
   * Mirror of moveLeft: the cross-product offset is added instead of subtracted, and the turn is
   * +1024.
   */
  public void moveRight(int opponent_x, int opponent_z, boolean near)
  {
    AEVector3D dir = getDir(opponent_x, opponent_z),
               temp = new AEVector3D();
    temp = geometry.getDirection(temp);

    AEVector3D left = new AEVector3D();
    left = dir.cross(geometry.getUpVector(), left);

    if(near)
    {
      targetPos.set(geometry.getPositionX() + ((dir.x + left.x) * STEP_LENGTH >> 12), 0, geometry.getPositionZ() + ((dir.z + left.z) * STEP_LENGTH >> 12));
      targetPos = setToRaster(targetPos);
    }
    else
    {
      targetPos.set(geometry.getPositionX() + ((dir.x + left.x) * STEP_LENGTH >> 12), 0, geometry.getPositionZ() + ((dir.z + left.z) * STEP_LENGTH >> 12));
      targetPos.set(targetPos.x + (dir.x * STEP_LENGTH >> 12), 0, targetPos.z + (dir.z * STEP_LENGTH >> 12));
      targetPos = setToRaster(targetPos);

      translateTo.set(geometry.getPositionX() + (dir.x * STEP_LENGTH >> 12), 0, geometry.getPositionZ() + (dir.z * STEP_LENGTH >> 12));
      translateTo = setToRaster(translateTo);

      translateFrom.set(geometry.getPosition());
      translateFrom = setToRaster(translateFrom);

      translateWhileTurning = true;
    }

    targetRotation.set(0, geometry.getRotationY() + 1024, 0);

    temp = null;
    dir = null;
    left = null;
  }

  /**
   * Same transform refresh as updateTransformation.
   */
  public void abyssUpdate()
  {
  	geometry.translate(0,0,0);
  	geometry.update(false);
  }

  public AEVector3D getPosition()
  {
    return geometry.getPosition();
  }

  public int getPositionX()
  {
    return geometry.getPositionX();
  }

  public int getPositionY()
  {
    return geometry.getPositionY();
  }

  public int getPositionZ()
  {
    return geometry.getPositionZ();
  }

  public int getRotationX()
  {
    return geometry.getRotationX();
  }

  public int getRotationY()
  {
    return geometry.getRotationY();
  }

  public int getRotationZ()
  {
    return geometry.getRotationZ();
  }

  public int getPuddleX()
  {
    // The offsets are scaled by fixed-point world vectors: with a right X of 4096 and a direction
    // X of 0, the first row adds 9 to the position.
    return getPositionX() + (geometry.getWorldRightX() * puddle_offset[id][0]>>12) + (geometry.getWorldDirectionX() * puddle_offset[id][1]>>12);
  }

  public int getPuddleZ()
  {
    return getPositionZ() + (geometry.getWorldRightZ() * puddle_offset[id][0]>>12) + (geometry.getWorldDirectionZ() * puddle_offset[id][1]>>12);
  }

  /**
   * Sets only the stored targets and interpolation endpoints; the body does not move until
   * translateToTargetPos.
   */
  public void reset(int x, int ry, int z)
  {
    translateWhileTurning = false;
    animStartOver = false;

    translateTo.set(x,0,z);
    targetPos.set(x,0,z);
    targetRotation.set(0,ry,0);
    translateTo.set(x, 0, z);
    translateFrom.set(x, 0, z);
  }

  /**
   * Drops every mesh and vector reference; any later call that touches geometry or the target
   * vectors throws NullPointerException.
   */
  public void release()
  {
  	if(dagger != null)
  	{
    	for(int i=0; i<dagger.length; i++)
    	{
    	  dagger[i] = null;
    	}

    	dagger = null;
  	}

    if(trails != null)
    {
    	for(int i=0; i<trails.length; i++)
    	{
    	  trails[i] = null;
    	}

    	trails = null;
    }

    net = null;
    geometry = null;
    shadow = null;
    sparks = null;
    blood = null;

    targetPos = null;
    targetRotation = null;

    translateTo = null;
		translateFrom = null;
  }

  public boolean lastAnimFrameReached()
  {
    // Exact equality, so this is true only while the mesh reports the end frame itself.
    return geometry.getCurrentAnimFrame() == anim_info[id][animID][1];
  }

  public int getCurrentAnimStartFrame()
  {
    return anim_info[id][animID][0];
  }

  public int getCurrentAnimEndFrame()
  {
    return anim_info[id][animID][1];
  }

  public boolean firstThirdOfAnim()
  {
    // Integer division: for a range of 97 to 106 the limit is 9 / 3 = 3, so frames 97 to 100
    // count.
    return geometry.getCurrentAnimFrame() - anim_info[id][animID][0] <= ((anim_info[id][animID][1] - anim_info[id][animID][0])/3);
  }

  public boolean secondHalfOfAnim()
  {
    // For a range of 97 to 106 the half is 9 / 2 = 4, so this is true from frame 101.
    return geometry.getCurrentAnimFrame() - anim_info[id][animID][0] >= ((anim_info[id][animID][1] - anim_info[id][animID][0])/2);
  }

  public void enableLight(boolean b)
  {
    // Affects only the body mesh, not the attached effect meshes.
    geometry.enableLight(b);
  }
}
