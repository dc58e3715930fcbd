/*
 * Builds game objects outside a fight, each inside a MIDlet through SceneTest.runAsMidlet. One
 * builds a Fighter from the locked tiger's model id and checks that it reports the tiger's ID and
 * timing values. The other builds Hagen's FighterFigure from a minimal set of resources and plays
 * its block animation, then renders its trails.
 */
package MimeVo;

import static org.junit.Assert.*;

import org.junit.Test;

import TelviNex.AEResourceManager;
import TelviNex.SceneTest;

/**
 * Fighters and their figures built from the game's models, outside a fight.
 */
public class FighterTest {

	public static class Locked implements Runnable {
		public void run() {
			ContentPool.prepareResources();
			// the character select builds a locked tiger as 306
			Fighter tiger = new Fighter(ContentPool.F_TIGER_LOCKED, ContentPool.SHADOW_TIGER);
			// The locked model id still gives the tiger's character ID, heavy attack loop time of
			// 1200 and special damage time of 450.
			assertEquals(Fighter.F_TIGER, tiger.getID());
			assertEquals(1200, tiger.getHeavyAttackLoopTime());
			assertEquals(450, tiger.getSpecialMaxDamageTime());
		}
	}

	@Test
	public void lockedFighterUsesItsCharactersRows() throws Exception {
		SceneTest.runAsMidlet(Locked.class);
	}

	public static class OneTrail implements Runnable {
		public void run() {
			// Only the two textures and four models that Hagen's figure draws from are registered.
			AEResourceManager.addTextureResource(ContentPool.TEXTURE_CHARACTERS0, ContentPool.TEXTURE_PATH + "characters");
			AEResourceManager.addTextureResource(ContentPool.TEXTURE_SKYS, ContentPool.TEXTURE_PATH + "skybox_fx");
			AEResourceManager.addGeometryResource(ContentPool.F_HAGEN, ContentPool.MODEL_PATH + "hagen", 32000, ContentPool.TEXTURE_CHARACTERS0);
			AEResourceManager.addGeometryResource(ContentPool.TRAILS_HAGEN_RED, ContentPool.MODEL_PATH + "hagen_trails", 32000, ContentPool.TEXTURE_CHARACTERS0);
			AEResourceManager.addGeometryResource(ContentPool.BLOOD, ContentPool.MODEL_PATH + "blood", 32000, ContentPool.TEXTURE_SKYS);
			AEResourceManager.addGeometryResource(ContentPool.SPARKS, ContentPool.MODEL_PATH + "sparks", 32000, ContentPool.TEXTURE_SKYS);
			// only the red trail: the blue one is null
			FighterFigure hagen = new FighterFigure(ContentPool.F_HAGEN, ContentPool.SHADOW_HAGEN);
			hagen.playAnim(FighterFigure.ANIM_BLOCK);
			assertEquals(0, hagen.getBlockFrame());
			// Rendering the trails with only the red trail model registered must finish without an
			// exception.
			hagen.renderTrails(1);
		}
	}

	@Test
	public void hagensBlockWithOneTrail() throws Exception {
		SceneTest.runAsMidlet(OneTrail.class);
	}

}
