/*
 * Exercises the TelviNex scene engine: frustum culling and layer drawing, look-at constraints,
 * key-frame animation, copies of V3 geometry and the commands they send, multi-mesh instancing and
 * looping, and resource geometry copies. Scenarios that read resources run as Runnables reloaded
 * through a MIDlet class loader by runAsMidlet, so the engine finds files on the class path. The
 * others run directly on the test's own classes. Primitives subclasses Graphics3D and keeps the
 * last renderPrimitives arguments; V3Device.device is pointed at it so draw calls can be checked.
 */
package TelviNex;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Assert;
import org.junit.Test;
import org.microemu.Injected;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.log.Logger;

import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

public class SceneTest {

	/**
	 * Runs a scenario with the engine loaded as MicroEmulator loads the game, so resources are found
	 * on the class path.
	 */
	public static void runAsMidlet(Class scenario) throws Exception {
		// Each call builds a new loader. The scenario is loaded again by name through it and cast
		// to Runnable, an interface both loaders share, so its engine calls reach the classes this
		// loader defines.
		MIDletClassLoader loader = new MIDletClassLoader(SceneTest.class.getClassLoader());
		loader.addURL(AEScene.class.getProtectionDomain().getCodeSource().getLocation());
		// The test classes' location is added too, so the scenario class itself comes from the
		// MIDlet loader.
		loader.addURL(SceneTest.class.getProtectionDomain().getCodeSource().getLocation());
		loader.disableClassPreporcessing(Assert.class);
		loader.disableClassPreporcessing(Injected.class);
		MIDletResourceLoader.classLoader = loader;
		Logger.removeAllAppenders();
		((Runnable) loader.loadClass(scenario.getName()).newInstance()).run();
	}

	public static class Culling implements Runnable {
		public void run() {
			// Texture 0 and geometry 1 both come from /test/box, and each getGeometryResource(1)
			// gives a separate geometry that can be moved on its own.
			AEResourceManager.addTextureResource(0, "/test/box");
			AEResourceManager.addGeometryResource(1, "/test/box", 50, 0);
			AECamera cam = AECamera.create(240, 320, 720, 100, 32000);
			cam.translate(0, 0, 1000);
			AEGroup target = new AEGroup();
			AEGroup group = new AEGroup();
			AEGeometry front = AEResourceManager.getGeometryResource(1);
			AEGeometry behind = AEResourceManager.getGeometryResource(1);
			AEGeometry edge = AEResourceManager.getGeometryResource(1);
			// The camera at z 1000 is turned toward the target at the origin, so a box at z 2000
			// lies behind it.
			behind.translate(0, 0, 2000);
			edge.translate(0, 0, 920);
			group.addChild(front);
			group.addChild(behind);
			group.addChild(edge);
			AEScene scene = new AEScene();
			scene.addChild(cam);
			scene.addChild(target);
			scene.addChild(group);
			scene.addConstraint(new AELookAtConstraint(target, cam));
			// The update runs the look-at constraint before the frustum checks, so the camera
			// faces the target when they run.
			scene.update(false);

			assertEquals(2, cam.isInFrustum(front.getBoundingSphere()));
			assertEquals(1, cam.isInFrustum(edge.getBoundingSphere()));
			assertEquals(0, cam.isInFrustum(behind.getBoundingSphere()));

			AERenderer renderer = new AERenderer(AEDevice.create());
			renderer.addLayer(true);
			renderer.setCamera(cam);
			// prerender queues the visible geometry into layer 0; the box behind the camera is
			// left out, so two are queued.
			scene.prerender(cam, renderer);
			AELayer layer = renderer.layers[0];
			assertEquals(2, layer.count);
			assertTrue(layer.geometries[0] != behind && layer.geometries[1] != behind);
			renderer.drawLayers(0);
			// drawLayers empties the layer, so each frame refills it through prerender.
			assertEquals(0, layer.count);
		}
	}

	@Test
	public void sceneCullsOutsideAndDrawsInside() throws Exception {
		runAsMidlet(Culling.class);
	}

	@Test
	public void lookAtTurnsCameraToTarget() {
		AECamera cam = AECamera.create(240, 320, 720, 100, 32000);
		cam.translate(0, 0, 1000);
		AEGroup target = new AEGroup();
		target.translate(1000, 0, 0);
		AEScene scene = new AEScene();
		scene.addChild(cam);
		scene.addChild(target);
		scene.addConstraint(new AELookAtConstraint(target, cam));
		scene.update(false);
		// (1000, 0, -1000) normalised
		AEVector3D dir = cam.getWorldDirection();
		// The offset from camera to target is (1000, 0, -1000); normalised with 4096 as one, each
		// non-zero part is 4096 × 0.7071 ≈ 2896.
		assertEquals(2896, dir.x, 16);
		assertEquals(0, dir.y, 16);
		assertEquals(-2896, dir.z, 16);
	}

	@Test
	public void animationMovesTargetAlongKeysAndStopsAtEnd() {
		AEGroup node = new AEGroup();
		AEKeyFrameTransform kft = new AEKeyFrameTransform();
		kft.setTarget(node);
		// Two keys: frame 0 at (0, 0, 0) and frame 1000 at (100, 0, 200). At time 500, halfway
		// between them, x is 50 and z is 100.
		kft.setTranslationFrames(new int[] { 0, 0, 0, 0, 1000, 100, 0, 200 });
		AEAnimationController anim = new AEAnimationController();
		anim.addKeyFrameTransform(kft);
		anim.play(0);
		anim.update(500, (byte) 0);
		assertEquals(50, node.getPositionX());
		assertEquals(100, node.getPositionZ());
		assertTrue(anim.isPlaying());
		// Past the last key, the node holds that key's values and the controller stops playing.
		anim.update(2000, (byte) 0);
		assertEquals(100, node.getPositionX());
		assertFalse(anim.isPlaying());
	}

	@Test
	public void animationHoldsFirstKeysAtAndBeforeTheirFrame() {
		AEGroup node = new AEGroup();
		AEKeyFrameTransform kft = new AEKeyFrameTransform();
		kft.setTarget(node);
		// At frame 0 the node takes the first keys exactly: position (10, 20, 30) and rotation 512
		// about x.
		kft.setTranslationFrames(new int[] { 0, 10, 20, 30, 1000, 100, 0, 200 });
		kft.setRotationFrames(new int[] { 0, 512, 0, 0, 1000, 1024, 0, 0 });
		// the first scaling key comes after frame 0
		kft.setScalingFrames(new int[] { 100, 8192, 4096, 4096, 1000, 4096, 4096, 4096 });
		kft.setCurrentFrame(0, (byte) 0);
		assertEquals(10, node.getPositionX());
		assertEquals(30, node.getPositionZ());
		assertEquals(512, node.getRotationX());
		// Before the scaling's first key, at frame 100, that key's value 8192 is held.
		assertEquals(8192, node.getScaling().x);
	}

	/**
	 * Keeps what the last renderPrimitives call was given.
	 */
	static class Primitives extends Graphics3D {
		/**
		 * Texture, effect and command from the last renderPrimitives call; null or 0 until one is
		 * made.
		 */
		Texture texture;
		Effect3D effect;
		int command;

		public void renderPrimitives(Texture texture, int x, int y, FigureLayout layout, Effect3D effect,
				int command, int numPrimitives, int[] vertexCoords, int[] normals, int[] textureCoords, int[] colors) {
			this.texture = texture;
			this.effect = effect;
			this.command = command;
		}
	}

	/**
	 * prerender first, as the renderer does; render then issues renderPrimitives to
	 * V3Device.device.
	 */
	private static void draw(AEGraphNode geometry, AECamera cam, AERenderer renderer) {
		geometry.prerender(cam, renderer);
		((AEGeometry) geometry).render();
	}

	@Test
	public void copiesAndReleaseKeepWhatListsAndParticlesDrawWith() {
		AECamera cam = AECamera.create(240, 320, 720, 100, 32000);
		AERenderer renderer = new AERenderer(AEDevice.create());
		// Two layers, so the particles' setLayer(1) names a layer that exists.
		renderer.addLayer(false);
		renderer.addLayer(false);
		Primitives device = new Primitives();
		// V3Device.device is static and keeps pointing at this Primitives after the test.
		V3Device.device = device;
		// blend mode 2 and 3 flags
		AEGraphNode triangles = new V3TriangleList(1, (byte) 2).copy();
		// A different list is released before the copy is drawn; the command and effect checked
		// next come from the copy.
		new V3TriangleList(1, (byte) 0).release();
		draw(triangles, cam, renderer);
		assertEquals(0x3003000 | 64, device.command);
		assertNotNull(device.effect);
		draw(new V3QuadList(1, (byte) 3).copy(), cam, renderer);
		assertEquals(0x4003000 | 96, device.command);
		V3Texture texture = new V3Texture(new byte[1]);
		V3ParticleSystem particles = new V3ParticleSystem(0, 0, 8, 8, 10, 4, (byte) 1);
		particles.setTexture(texture);
		particles.setLayer(1);
		particles.translate(100, 0, 0);
		// The copy keeps the original's layer and translation.
		AEGeometry copy = (AEGeometry) particles.copy();
		assertEquals(1, copy.layer);
		assertEquals(100, copy.getPositionX());
		draw(copy, cam, renderer);
		assertEquals(0x5000000 | 16 | 0x1000, device.command);
		// The device got the first Texture in the V3Texture's data.
		assertSame(texture.getData()[0], device.texture);
	}

	public static class MultiMesh implements Runnable {
		public void run() {
			AECamera cam = AECamera.create(240, 320, 720, 100, 32000);
			cam.translate(0, 0, 1000);
			AERenderer renderer = new AERenderer(AEDevice.create());
			renderer.addLayer(false);
			// The camera is unturned at z 1000, so camera space is world space shifted by -1000
			// along z, and the instance at (100, 0, 0) lands at (100, 0, -1000).
			V3MultiMesh mesh = new V3MultiMesh("/data/3d/v3/blood_puddle", 50, 0);
			mesh.enableLight(true);
			// one instance beside the mesh, facing the mesh's own direction
			mesh.setInstances(new int[] { 100, 0, 0 }, new int[] { 0, 0, 4096 });
			mesh.prerender(cam, renderer);
			mesh.render();
			assertEquals(100, mesh.cameraTransform.getPositionX());
			assertEquals(-1000, mesh.cameraTransform.getPositionZ());
			assertEquals(4096, mesh.cameraTransform.getDirectionZ());
			assertEquals(4096, mesh.cameraTransform.getUpVector().y);
			mesh.translate(300, 0, 0);
			// The copy keeps the mesh's translation.
			assertEquals(300, mesh.copy().getPositionX());
			try {
				// currentFrame is private, so reflection reads it after each update.
				Field frame = V3MultiMesh.class.getDeclaredField("currentFrame");
				frame.setAccessible(true);
				mesh.setAnimRange(10, 20);
				mesh.playAnim(AEGraphNode.ANIM_LOOP);
				// 32 time units a frame: the range is passed and wrapped several times
				for (long time = 0; time < 2000; time += 50) {
					// Updates come 50 apart; after each one the frame must stay between 10 and 20
					// inclusive.
					mesh.update(time);
					int current = frame.getInt(mesh);
					assertTrue(time + ": " + current, current >= 10 && current <= 20);
				}
				// a range of one frame loops on that frame
				mesh.setAnimRange(5, 5);
				for (long time = 2000; time < 2400; time += 50) {
					mesh.update(time);
					// Every update from here leaves frame 5.
					assertEquals(5, frame.getInt(mesh));
				}
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Test
	public void multiMeshDrawsInstancesInCameraSpaceAndLoopsWithinItsRange() throws Exception {
		runAsMidlet(MultiMesh.class);
	}

	public static class Copies implements Runnable {
		public void run() {
			AEResourceManager.addTextureResource(0, "/test/box");
			AEResourceManager.addGeometryResource(1, "/test/box", 50, 0);
			// Both requests give separate geometries, so moving one leaves the other's position
			// unchanged.
			AEGeometry a = AEResourceManager.getGeometryResource(1);
			AEGeometry b = AEResourceManager.getGeometryResource(1);
			a.translate(300, 0, 0);
			b.translate(0, 0, -500);
			assertEquals(300, a.getPositionX());
			assertEquals(0, a.getPositionZ());
			assertEquals(0, b.getPositionX());
			assertEquals(-500, b.getPositionZ());
			// Id 2 was never added, so the lookup gives null.
			assertNull(AEResourceManager.getGeometryResource(2));
		}
	}

	@Test
	public void resourceAskedTwiceGivesIndependentGeometries() throws Exception {
		runAsMidlet(Copies.class);
	}

}
