package TelviNex;

import static org.junit.Assert.*;

import org.junit.Test;

public class AETransformTest {

	@Test
	public void childIsPlacedThroughItsParent() {
		// parent at x 1000, turned a quarter about y (its z axis now points along x), scaled 2
		AETransform parent = new AETransform();
		parent.setTranslation(1000, 0, 0);
		parent.setRotation(0, 1024, 0);
		// 8192 is a scale of 2 in 4096 fixed point.
		parent.setScaling(8192, 8192, 8192);
		AETransform child = new AETransform();
		child.setTranslation(0, 0, 100);
		AETransform world = parent.multiply(child, new AETransform());

		int[] m = new int[12];
		world.getMatrix4x3I(m);
		// translation in m03, m13, m23: 100 along the parent's z, doubled, lands at x 1200
		assertEquals(1200, m[3], 1);
		// A turn about y leaves y untouched, so this holds exactly.
		assertEquals(0, m[7]);
		assertEquals(0, m[11], 1);
		// the child's z column is the parent's, scaled 2
		assertEquals(8192, m[2], 2);
		assertEquals(8192, world.getScalingX());
		// The direction is unit length, 4096, even though the matrix column holds 8192.
		assertEquals(4096, world.getDirectionX(), 2);
	}

	@Test
	public void inverseUndoesTheTransform() {
		AETransform t = new AETransform();
		t.setRotation(100, 500, -300);
		t.setTranslation(1000, -200, 3000);
		t.setScaling(8192, 8192, 8192);
		AETransform inverse = t.getInverse();

		AEVector3D p = new AEVector3D(123, 456, -789);
		AEVector3D back = inverse.getTransformed(t.getTransformed(p, new AEVector3D()), new AEVector3D());
		assertEquals(p.x, back.x, 2);
		assertEquals(p.y, back.y, 2);
		assertEquals(p.z, back.z, 2);

		// in place, as the V3 classes put a node into camera space: inverse * t is the identity
		inverse.multiply(t);
		int[] m = new int[12];
		inverse.getMatrix4x3I(m);
		// The identity in 4096 fixed point. A tolerance of 8 absorbs rounding through rotation,
		// scale 2 and the inverse.
		int[] identity = {4096, 0, 0, 0, 0, 4096, 0, 0, 0, 0, 4096, 0};
		for(int i = 0; i < 12; ++i)
			assertEquals("m[" + i + "]", identity[i], m[i], 8);
	}
}
