/*
 * Registers the game's textures and 3D models with AEResourceManager under fixed integer ids, so
 * other code can name each asset by a constant from this class. prepareResources first registers
 * the textures, then every geometry resource, each with a path built from MODEL_PATH, a cull value
 * and one of the texture ids. The same model file is often registered under several ids that
 * differ only in texture, as with trails and locked fighters. The path fields are mutable statics
 * read during prepareResources, so they must be set before it runs, and finalRelease does nothing.
 */
package MimeVo;

import TelviNex.AEResourceManager;

public class ContentPool {

	/**
	 * Public and not final; each model name is appended to it, so "bull" becomes
	 * "/data/3d/v3/bull" when prepareResources runs, and later changes do not affect paths already
	 * registered.
	 */
	public static String MODEL_PATH =  "/data/3d/v3/";
	/**
	 * Prefix for every texture file, for example "/data/textures/v3/characters" for
	 * TEXTURE_CHARACTERS0.
	 */
	public static String TEXTURE_PATH =  "/data/textures/v3/";
	
	/**
	 * Texture ids go only to addTextureResource and as the last argument of the geometry and
	 * skybox calls; the value 0 is also used by F_MACE, but that id goes to addGeometryResource
	 * instead.
	 */
	public static final int TEXTURE_ARENAS = 0;
	public static final int TEXTURE_CHARACTERS0 = 1;

	public static final int TEXTURE_SKYS = 3;
	
	/**
	 * Given to every *_LOCKED model, so a locked fighter reuses its normal model with this texture
	 * in place of TEXTURE_CHARACTERS0.
	 */
	public static final int TEXTURE_BLACK = 4;
	
	/**
	 * Fighters
	 */ 
	public static final int F_MACE = 0;
	/**
	 * The fighter ids 0 to 8 set a pattern the other groups follow: shadow is id + 20, blue trail
	 * + 40, red trail + 50, locked + 300, so F_TIGER 6 maps to 26, 46, 56 and 306. Id 9 is already
	 * taken by COMMODUS_MERCY, so a new fighter cannot simply take the next number.
	 */
	public static final int F_AMAZON = 1;		
	public static final int F_JUBA = 2;
	public static final int F_BULL = 3;
	public static final int F_TRIDENT = 4;
	public static final int F_HAGEN = 5;
	public static final int F_TIGER = 6;
	public static final int F_MAXIMUS = 7;
	public static final int F_COMMODUS = 8;
	
	/**
	 * Commodus mercy
	 */
	public static final int COMMODUS_MERCY = 9;
	
	/**
	 * Trident net
	 */
	public static final int TRIDENT_NET = 13;
	
	/**
	 * Amazon dagger and the amazon dagger trail
	 */
	public static final int DAGGER = 14;
	/**
	 * Registered separately from DAGGER with its own model file, both drawn with the character
	 * texture.
	 */
	public static final int DAGGER_TRAIL = 15;
	
	/**
	 * Sparks
	 */
	public static final int SPARKS = 16;
	
	/**
	 * Blood, blood drops and blood puddle
	 */
	public static final int BLOOD_DROPS = 17;
	/**
	 * Blood ids 17 to 19 sit directly below the shadow block starting at 20, so this range has no
	 * spare values.
	 */
	public static final int BLOOD_PUDDLE = 18;
	public static final int BLOOD = 19;
	
	/**
	 * Fighters' shadows
	 */
	public static final int SHADOW_MACE = 20;
	/**
	 * Nine shadow ids, 20 to 28, registered with TEXTURE_SKYS rather than the character texture.
	 */
	public static final int SHADOW_AMAZON = 21;		
	public static final int SHADOW_JUBA = 22;
	public static final int SHADOW_BULL = 23;
	public static final int SHADOW_TRIDENT = 24;
	public static final int SHADOW_HAGEN = 25;
	public static final int SHADOW_TIGER = 26;
	public static final int SHADOW_MAXIMUS = 27;
	public static final int SHADOW_COMMODUS = 28;
	
	/**
	 * Fighters' blue trails
	 */
	public static final int TRAILS_MACE_BLUE = 40;
	/**
	 * Blue and red trails load the same "*_trails" files; only the texture differs, TEXTURE_ARENAS
	 * here and TEXTURE_CHARACTERS0 for the red set.
	 */
	public static final int TRAILS_AMAZON_BLUE = 41;		
	public static final int TRAILS_JUBA_BLUE = 42;
	public static final int TRAILS_BULL_BLUE = 43;
	public static final int TRAILS_TRIDENT_BLUE = 44;
	public static final int TRAILS_HAGEN_BLUE = 45;
	public static final int TRAILS_TIGER_BLUE = 46;
	public static final int TRAILS_MAXIMUS_BLUE = 47;
	public static final int TRAILS_COMMODUS_BLUE = 48;
	
	/**
	 * Fighters' red trails
	 */
	public static final int TRAILS_MACE_RED = 50;
	/**
	 * Red trail ids 50 to 58 leave 49 unused between the two trail blocks.
	 */
	public static final int TRAILS_AMAZON_RED = 51;		
	public static final int TRAILS_JUBA_RED = 52;
	public static final int TRAILS_BULL_RED = 53;
	public static final int TRAILS_TRIDENT_RED = 54;
	public static final int TRAILS_HAGEN_RED = 55;
	public static final int TRAILS_TIGER_RED = 56;
	public static final int TRAILS_MAXIMUS_RED = 57;
	public static final int TRAILS_COMMODUS_RED = 58;
	
	/**
	 * Arenas' parts
	 */
	public static final int ARENA_PROVINCIAL_0 = 110;
	/**
	 * Thirteen provincial parts, 110 to 122; part 0 is its skybox, registered as ordinary geometry
	 * with a cull value, unlike the colosseum skybox.
	 */
	public static final int ARENA_PROVINCIAL_1 = 111;
	public static final int ARENA_PROVINCIAL_2 = 112;
	public static final int ARENA_PROVINCIAL_3 = 113;
	public static final int ARENA_PROVINCIAL_4 = 114;
	public static final int ARENA_PROVINCIAL_5 = 115;
	public static final int ARENA_PROVINCIAL_6 = 116;
	public static final int ARENA_PROVINCIAL_7 = 117;
	public static final int ARENA_PROVINCIAL_8 = 118;
	public static final int ARENA_PROVINCIAL_9 = 119;
	public static final int ARENA_PROVINCIAL_10 = 120;
	public static final int ARENA_PROVINCIAL_11 = 121;
	public static final int ARENA_PROVINCIAL_12 = 122;
	
	/**
	 * Declared after the provincial ids but numerically lower; 100 to 104 and 110 to 122 do not
	 * overlap.
	 */
	public static final int ARENA_COLOSSEUM_0 = 100;
	public static final int ARENA_COLOSSEUM_1 = 101;
	public static final int ARENA_COLOSSEUM_2 = 102;
	public static final int ARENA_COLOSSEUM_3 = 103;
	public static final int ARENA_COLOSSEUM_4 = 104;
	
	
	/**
	 * Dirt ids 200 to 202 load "dirt_01" to "dirt_03" with TEXTURE_SKYS.
	 */
	public static final int DIRT_1 = 200;
	public static final int DIRT_2 = 201;
	public static final int DIRT_3 = 202;

	/**
	 * Locked ids 300 to 308 load the same model files as F_MACE to F_COMMODUS, so each fighter
	 * model is registered twice.
	 */
	public static final int F_MACE_LOCKED = 300;
	public static final int F_AMAZON_LOCKED = 301;		
	public static final int F_JUBA_LOCKED = 302;
	public static final int F_BULL_LOCKED = 303;
	public static final int F_TRIDENT_LOCKED = 304;
	public static final int F_HAGEN_LOCKED = 305;
	public static final int F_TIGER_LOCKED = 306;
	public static final int F_MAXIMUS_LOCKED = 307;
	public static final int F_COMMODUS_LOCKED = 308;		
	
	/**
	 * Private constructor blocks instantiation; every member is static.
	 */
	private ContentPool() {}
	
	/**
	 * Cull values for fighters and arenas
	 */
	private static final int CULL_FIGHTER = 32000;
	/**
	 * Both cull values are 32000, so fighters and arenas are currently registered alike; with two
	 * constants either can change without affecting the other.
	 */
	private static final int CULL_ARENA = 32000;
	
	/**
	 * Registered at the end of prepareResources with the "cube" model, the fighter cull value and
	 * the arena texture.
	 */
	public static final int TEST_CUBE = 666;
	
	/**
	 * Prepares resources for the game
	 */
	public static void prepareResources() {
		// Static flag on the resource manager, set before any registration, and left set after
		// this method returns.
		AEResourceManager.debug_info = true;
			
		// Textures are registered before any geometry, which names them by the ids passed here.
		AEResourceManager.addTextureResource(TEXTURE_CHARACTERS0, TEXTURE_PATH + "characters");
		AEResourceManager.addTextureResource(TEXTURE_ARENAS, TEXTURE_PATH + "arenas");
		AEResourceManager.addTextureResource(TEXTURE_SKYS, TEXTURE_PATH + "skybox_fx");
			
		// Used only by the locked fighter models registered at the end of the method.
		AEResourceManager.addTextureResource(TEXTURE_BLACK, TEXTURE_PATH + "black");
		
		/* Fighters */					
		AEResourceManager.addGeometryResource(F_BULL, MODEL_PATH + "bull",CULL_FIGHTER ,TEXTURE_CHARACTERS0);
		// Every fighter model uses CULL_FIGHTER and TEXTURE_CHARACTERS0, and COMMODUS_MERCY below
		// uses the same settings.
		AEResourceManager.addGeometryResource(F_COMMODUS, MODEL_PATH + "commodus",CULL_FIGHTER ,TEXTURE_CHARACTERS0);			
		AEResourceManager.addGeometryResource(F_HAGEN, MODEL_PATH + "hagen",CULL_FIGHTER ,TEXTURE_CHARACTERS0);
		AEResourceManager.addGeometryResource(F_JUBA, MODEL_PATH + "juba",CULL_FIGHTER ,TEXTURE_CHARACTERS0);
		AEResourceManager.addGeometryResource(F_MACE, MODEL_PATH + "mace",CULL_FIGHTER ,TEXTURE_CHARACTERS0);
		AEResourceManager.addGeometryResource(F_MAXIMUS, MODEL_PATH + "maximus",CULL_FIGHTER ,TEXTURE_CHARACTERS0);
		AEResourceManager.addGeometryResource(F_AMAZON, MODEL_PATH + "amazon",CULL_FIGHTER ,TEXTURE_CHARACTERS0);
		AEResourceManager.addGeometryResource(F_TIGER, MODEL_PATH + "tiger",CULL_FIGHTER ,TEXTURE_CHARACTERS0);
		AEResourceManager.addGeometryResource(F_TRIDENT, MODEL_PATH + "trident",CULL_FIGHTER ,TEXTURE_CHARACTERS0);
		
		// Commodus mercy
		AEResourceManager.addGeometryResource(COMMODUS_MERCY, MODEL_PATH + "commodus_mercy",CULL_FIGHTER ,TEXTURE_CHARACTERS0);
		
		/** Shadows **/	
		AEResourceManager.addGeometryResource(SHADOW_BULL, MODEL_PATH + "bull_shadow",CULL_FIGHTER ,TEXTURE_SKYS);	
		// Shadows use TEXTURE_SKYS, the same texture as sparks, dirt and blood.
		AEResourceManager.addGeometryResource(SHADOW_COMMODUS, MODEL_PATH + "commodus_shadow",CULL_FIGHTER ,TEXTURE_SKYS);
		AEResourceManager.addGeometryResource(SHADOW_HAGEN, MODEL_PATH + "hagen_shadow",CULL_FIGHTER ,TEXTURE_SKYS);
		AEResourceManager.addGeometryResource(SHADOW_JUBA, MODEL_PATH + "juba_shadow",CULL_FIGHTER ,TEXTURE_SKYS);
		AEResourceManager.addGeometryResource(SHADOW_MACE, MODEL_PATH + "mace_shadow",CULL_FIGHTER ,TEXTURE_SKYS);
		AEResourceManager.addGeometryResource(SHADOW_MAXIMUS, MODEL_PATH + "maximus_shadow",CULL_FIGHTER ,TEXTURE_SKYS);
		AEResourceManager.addGeometryResource(SHADOW_AMAZON, MODEL_PATH + "amazon_shadow",CULL_FIGHTER ,TEXTURE_SKYS);
		AEResourceManager.addGeometryResource(SHADOW_TIGER, MODEL_PATH + "tiger_shadow",CULL_FIGHTER ,TEXTURE_SKYS);
		AEResourceManager.addGeometryResource(SHADOW_TRIDENT, MODEL_PATH + "trident_shadow",CULL_FIGHTER ,TEXTURE_SKYS);
		
		/* Blue trails */
		AEResourceManager.addGeometryResource(TRAILS_BULL_BLUE, MODEL_PATH + "bull_trails",CULL_FIGHTER ,TEXTURE_ARENAS);	
		// Each blue trail pairs an id from 40 to 48 with the fighter's "*_trails" model and
		// TEXTURE_ARENAS.
		AEResourceManager.addGeometryResource(TRAILS_COMMODUS_BLUE, MODEL_PATH + "commodus_trails",CULL_FIGHTER ,TEXTURE_ARENAS);
		AEResourceManager.addGeometryResource(TRAILS_HAGEN_BLUE, MODEL_PATH + "hagen_trails",CULL_FIGHTER ,TEXTURE_ARENAS);
		AEResourceManager.addGeometryResource(TRAILS_JUBA_BLUE, MODEL_PATH + "juba_trails",CULL_FIGHTER ,TEXTURE_ARENAS);
		AEResourceManager.addGeometryResource(TRAILS_MACE_BLUE, MODEL_PATH + "mace_trails",CULL_FIGHTER ,TEXTURE_ARENAS);
		AEResourceManager.addGeometryResource(TRAILS_MAXIMUS_BLUE, MODEL_PATH + "maximus_trails",CULL_FIGHTER ,TEXTURE_ARENAS);
		AEResourceManager.addGeometryResource(TRAILS_AMAZON_BLUE, MODEL_PATH + "amazon_trails",CULL_FIGHTER ,TEXTURE_ARENAS);
		AEResourceManager.addGeometryResource(TRAILS_TIGER_BLUE, MODEL_PATH + "tiger_trails",CULL_FIGHTER ,TEXTURE_ARENAS);
		AEResourceManager.addGeometryResource(TRAILS_TRIDENT_BLUE, MODEL_PATH + "trident_trails",CULL_FIGHTER ,TEXTURE_ARENAS);
		
		/* Red trails */
		AEResourceManager.addGeometryResource(TRAILS_BULL_RED, MODEL_PATH + "bull_trails",CULL_FIGHTER ,TEXTURE_CHARACTERS0);	
		// Same file names as the blue block above, so each trail model is loaded under two ids, 40
		// + n and 50 + n.
		AEResourceManager.addGeometryResource(TRAILS_COMMODUS_RED, MODEL_PATH + "commodus_trails",CULL_FIGHTER ,TEXTURE_CHARACTERS0);
		AEResourceManager.addGeometryResource(TRAILS_HAGEN_RED, MODEL_PATH + "hagen_trails",CULL_FIGHTER ,TEXTURE_CHARACTERS0);
		AEResourceManager.addGeometryResource(TRAILS_JUBA_RED, MODEL_PATH + "juba_trails",CULL_FIGHTER ,TEXTURE_CHARACTERS0);
		AEResourceManager.addGeometryResource(TRAILS_MACE_RED, MODEL_PATH + "mace_trails",CULL_FIGHTER ,TEXTURE_CHARACTERS0);
		AEResourceManager.addGeometryResource(TRAILS_MAXIMUS_RED, MODEL_PATH + "maximus_trails",CULL_FIGHTER ,TEXTURE_CHARACTERS0);
		AEResourceManager.addGeometryResource(TRAILS_AMAZON_RED, MODEL_PATH + "amazon_trails",CULL_FIGHTER ,TEXTURE_CHARACTERS0);
		AEResourceManager.addGeometryResource(TRAILS_TIGER_RED, MODEL_PATH + "tiger_trails",CULL_FIGHTER ,TEXTURE_CHARACTERS0);
		AEResourceManager.addGeometryResource(TRAILS_TRIDENT_RED, MODEL_PATH + "trident_trails",CULL_FIGHTER ,TEXTURE_CHARACTERS0);
		
		/**
		 * AMAZON DAGGER
		 */
		AEResourceManager.addGeometryResource(DAGGER, MODEL_PATH + "amazon_dagger",CULL_FIGHTER ,TEXTURE_CHARACTERS0);	
		// Uses "amazon_dagger_trail", a file separate from the fighter trail models.
		AEResourceManager.addGeometryResource(DAGGER_TRAIL, MODEL_PATH + "amazon_dagger_trail",CULL_FIGHTER ,TEXTURE_CHARACTERS0);
		
		// Sparks, dirt and blood are registered with CULL_FIGHTER, not CULL_ARENA, even though
		// they are not fighters.
		AEResourceManager.addGeometryResource(SPARKS, MODEL_PATH + "sparks",CULL_FIGHTER ,TEXTURE_SKYS);
		
		// Numbered file names map one to one onto DIRT_1 to DIRT_3.
		AEResourceManager.addGeometryResource(DIRT_1, MODEL_PATH + "dirt_01",CULL_FIGHTER ,TEXTURE_SKYS);
		AEResourceManager.addGeometryResource(DIRT_2, MODEL_PATH + "dirt_02",CULL_FIGHTER ,TEXTURE_SKYS);
		AEResourceManager.addGeometryResource(DIRT_3, MODEL_PATH + "dirt_03",CULL_FIGHTER ,TEXTURE_SKYS);
		
		/**
		 * BLOOD
		 */
		AEResourceManager.addGeometryResource(BLOOD, MODEL_PATH + "blood",CULL_FIGHTER ,TEXTURE_SKYS);
		
		// Blood, drops and puddle each get their own model file under TEXTURE_SKYS.
		AEResourceManager.addGeometryResource(BLOOD_DROPS, MODEL_PATH + "blood_drops",CULL_FIGHTER ,TEXTURE_SKYS);
		
		AEResourceManager.addGeometryResource(BLOOD_PUDDLE, MODEL_PATH + "blood_puddle",CULL_FIGHTER ,TEXTURE_SKYS);
		
		/**
		 * COLOSSEUM
		 */
			
		AEResourceManager.addSkyBoxResource(ARENA_COLOSSEUM_0, MODEL_PATH + "colosseum_skybox", TEXTURE_SKYS);

		// ARENA_COLOSSEUM_0 above goes through addSkyBoxResource, which takes no cull value; parts
		// 1 to 4 are plain geometry with CULL_ARENA and TEXTURE_ARENAS.
		AEResourceManager.addGeometryResource(ARENA_COLOSSEUM_1, MODEL_PATH + "colosseum",CULL_ARENA ,TEXTURE_ARENAS);
		AEResourceManager.addGeometryResource(ARENA_COLOSSEUM_2, MODEL_PATH + "colosseum_obeliscs",CULL_ARENA ,TEXTURE_ARENAS);
		AEResourceManager.addGeometryResource(ARENA_COLOSSEUM_3, MODEL_PATH + "colosseum_praetorians",CULL_ARENA ,TEXTURE_ARENAS);		
		AEResourceManager.addGeometryResource(ARENA_COLOSSEUM_4, MODEL_PATH + "colosseum_praetorians_shadows",CULL_ARENA ,TEXTURE_ARENAS);
		
		/**
		 * PROVINCIAL ARENA
		 */	
		
		AEResourceManager.addGeometryResource(ARENA_PROVINCIAL_0, MODEL_PATH + "provincial_arena_skybox",CULL_ARENA ,TEXTURE_SKYS);
		
		// Base
		AEResourceManager.addGeometryResource(ARENA_PROVINCIAL_1, MODEL_PATH + "provincial_arena_floor",CULL_ARENA ,TEXTURE_ARENAS);
		// Population of the arena
		AEResourceManager.addGeometryResource(ARENA_PROVINCIAL_2, MODEL_PATH + "provincial_arena_main_populated",CULL_ARENA ,TEXTURE_ARENAS);
		// The populated and unpopulated stands are both registered, under ids 112 and 113.
		AEResourceManager.addGeometryResource(ARENA_PROVINCIAL_3, MODEL_PATH + "provincial_arena_main_unpopulated",CULL_ARENA ,TEXTURE_ARENAS);
		// Other stuff
		AEResourceManager.addGeometryResource(ARENA_PROVINCIAL_4, MODEL_PATH + "provincial_arena_heads",CULL_ARENA ,TEXTURE_ARENAS);
		// Heads and flags, ids 114 and 115, share the arena texture and cull value of the other
		// parts.
		AEResourceManager.addGeometryResource(ARENA_PROVINCIAL_5, MODEL_PATH + "provincial_arena_flags",CULL_ARENA ,TEXTURE_ARENAS);
		// Fence
		AEResourceManager.addGeometryResource(ARENA_PROVINCIAL_6, MODEL_PATH + "provincial_arena_fence",CULL_ARENA ,TEXTURE_ARENAS);
		// Awnings
		AEResourceManager.addGeometryResource(ARENA_PROVINCIAL_7, MODEL_PATH + "provincial_arena_awnings_01",CULL_ARENA ,TEXTURE_ARENAS);
		// Two awning files get consecutive ids 117 and 118.
		AEResourceManager.addGeometryResource(ARENA_PROVINCIAL_8, MODEL_PATH + "provincial_arena_awnings_02",CULL_ARENA ,TEXTURE_ARENAS);
		AEResourceManager.addGeometryResource(ARENA_PROVINCIAL_9, MODEL_PATH + "provincial_arena_arcs",CULL_ARENA ,TEXTURE_ARENAS);
		// The file name "provincial_arena_garlend" is used exactly as written, so the model file
		// on disk must carry that name.
		AEResourceManager.addGeometryResource(ARENA_PROVINCIAL_10, MODEL_PATH + "provincial_arena_garlend",CULL_ARENA ,TEXTURE_ARENAS);
		AEResourceManager.addGeometryResource(ARENA_PROVINCIAL_11, MODEL_PATH + "provincial_arena_backplane",CULL_ARENA ,TEXTURE_ARENAS);
		// Last provincial part, id 122, the top of the 110 to 122 range.
		AEResourceManager.addGeometryResource(ARENA_PROVINCIAL_12, MODEL_PATH + "provincial_arena_top_awnings",CULL_ARENA ,TEXTURE_ARENAS);
		
		/* Locked fighters, drawn with the black texture */					
		AEResourceManager.addGeometryResource(F_BULL_LOCKED, MODEL_PATH + "bull",CULL_FIGHTER ,TEXTURE_BLACK);
		// Each locked entry repeats a file from the fighter block above with TEXTURE_BLACK, which
		// is what makes locked fighters look different.
		AEResourceManager.addGeometryResource(F_COMMODUS_LOCKED, MODEL_PATH + "commodus",CULL_FIGHTER ,TEXTURE_BLACK);			
		AEResourceManager.addGeometryResource(F_HAGEN_LOCKED, MODEL_PATH + "hagen",CULL_FIGHTER ,TEXTURE_BLACK);
		AEResourceManager.addGeometryResource(F_JUBA_LOCKED, MODEL_PATH + "juba",CULL_FIGHTER ,TEXTURE_BLACK);
		AEResourceManager.addGeometryResource(F_MACE_LOCKED, MODEL_PATH + "mace",CULL_FIGHTER ,TEXTURE_BLACK);
		AEResourceManager.addGeometryResource(F_MAXIMUS_LOCKED, MODEL_PATH + "maximus",CULL_FIGHTER ,TEXTURE_BLACK);
		AEResourceManager.addGeometryResource(F_AMAZON_LOCKED, MODEL_PATH + "amazon",CULL_FIGHTER ,TEXTURE_BLACK);
		AEResourceManager.addGeometryResource(F_TIGER_LOCKED, MODEL_PATH + "tiger",CULL_FIGHTER ,TEXTURE_BLACK);
		// Locked Trident, id 304, is the last of the nine locked entries.
		AEResourceManager.addGeometryResource(F_TRIDENT_LOCKED, MODEL_PATH + "trident",CULL_FIGHTER ,TEXTURE_BLACK);
		
		/**
		 * Test content
		 */
		
		AEResourceManager.addGeometryResource(TEST_CUBE, MODEL_PATH + "cube",CULL_FIGHTER ,TEXTURE_ARENAS);
	}
	
	/**
	 * Empty body, so calling it releases none of the resources registered in prepareResources.
	 */
	public static void finalRelease() {
	}
}
