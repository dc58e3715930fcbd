package TelviNex;

import static org.junit.Assert.*;

import org.junit.Test;

public class AEBoundingSphereTest {

	/**
	 * Inner lies wholly within outer when the distance between centres plus the inner radius is at
	 * most the outer radius.
	 */
	private static void assertHolds(AEBoundingSphere outer, AEBoundingSphere inner) {
		double dx = inner.pos.x - outer.pos.x;
		double dy = inner.pos.y - outer.pos.y;
		double dz = inner.pos.z - outer.pos.z;
		assertTrue(Math.sqrt(dx * dx + dy * dy + dz * dz) + inner.r <= outer.r);
	}

	@Test
	public void groupSphereGrowsToHoldItsChildren() {
		// as AEGroup builds it: from the group's position with radius 0, then each child's sphere
		AEBoundingSphere group = new AEBoundingSphere();
		group.set(0, 0, 0, 0);
		AEBoundingSphere a = new AEBoundingSphere();
		a.set(300, 40, -20, 100);
		AEBoundingSphere b = new AEBoundingSphere();
		b.set(-500, -30, 60, 50);
		group.add(a);
		group.add(b);
		assertHolds(group, a);
		assertHolds(group, b);
		// close to the smallest: the children span about 950 along x
		assertTrue(group.r < 485);

		// a sphere already inside changes nothing, one around everything is taken over
		AEBoundingSphere inside = new AEBoundingSphere(a);
		// This sphere has a's centre and a smaller radius, so it already lies inside the group
		// sphere.
		inside.r = 10;
		int r = group.r;
		group.add(inside);
		assertEquals(r, group.r);
		AEBoundingSphere around = new AEBoundingSphere();
		around.set(0, 0, 0, 5000);
		group.add(around);
		// The enclosing sphere replaces the group's, both centre and radius.
		assertEquals(5000, group.r);
		assertEquals(0, group.pos.x);
	}
}
