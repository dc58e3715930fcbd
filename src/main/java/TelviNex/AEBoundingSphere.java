package TelviNex;

/**
 * A sphere around a node, centre and radius in world units.
 */
public class AEBoundingSphere {
	public AEVector3D pos;
	public int r;

	public AEBoundingSphere() {
		pos = new AEVector3D();
	}

	public AEBoundingSphere(AEBoundingSphere sphere) {
		pos = new AEVector3D(sphere.pos);
		r = sphere.r;
	}

	public void set(int x, int y, int z, int r) {
		pos.set(x, y, z);
		this.r = r;
	}

	/**
	 * Grows to the smallest sphere that holds both this one and the given one, plus one unit for
	 * the rounding of the centre.
	 */
	public void add(AEBoundingSphere sphere) {
		// Differences and their squares are long, as the squares of int coordinates can pass the
		// int range.
		long dx = sphere.pos.x - pos.x;
		long dy = sphere.pos.y - pos.y;
		long dz = sphere.pos.z - pos.z;
		long d2 = dx * dx + dy * dy + dz * dz;
		// the plain root while the square fits an int, else the fixed point one, exact enough there
		int d = d2 > Integer.MAX_VALUE ? AEMath.sqrt(d2 >> 12) : AEMath.sqrt((int)d2);
		// The other sphere lies inside this one.
		if(d + sphere.r <= r)
			return;
		// This sphere lies inside the other one, which is taken over.
		if(d + r <= sphere.r) {
			set(sphere.pos.x, sphere.pos.y, sphere.pos.z, sphere.r);
			return;
		}
		// d is at least 1 here, since with d at 0 one of the checks above returns. For example, r
		// 10 and 10 at d 20 give nr 21, and the centre moves 11/20 of the way.
		int nr = ((d + r + sphere.r) >> 1) + 1;
		// the centre moves toward the other sphere by the growth of the radius
		pos.x += (int)(dx * (nr - r) / d);
		pos.y += (int)(dy * (nr - r) / d);
		pos.z += (int)(dz * (nr - r) / d);
		r = nr;
	}
}
