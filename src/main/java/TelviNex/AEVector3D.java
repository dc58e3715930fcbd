/*
 * Three-component vector in fixed point with 12 fraction bits, so 4096 stands for 1.0. Products
 * are shifted right by 12 after multiplying; for example, the dot of (4096,0,0) with (8192,0,0)
 * gives 8192, which is 2.0. Methods ending in L, and mul, widen to long before multiplying, while
 * the plain versions multiply in int, so each int product must fit in 32 bits. Methods taking an
 * out vector write to it and return it; the one-argument forms change this vector.
 */
package TelviNex;

public class AEVector3D {
	public int x;
	public int y;
	public int z;

	public AEVector3D(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public AEVector3D() {
		z = 0;
		y = 0;
		x = 0;
	}

	public AEVector3D(AEVector3D vector) {
		x = vector.x;
		y = vector.y;
		z = vector.z;
	}

	public void set(AEVector3D vector) {
		x = vector.x;
		y = vector.y;
		z = vector.z;
	}

	public void set(int x1, int y1, int z1) {
		x = x1;
		y = y1;
		z = z1;
	}

	public int dot(AEVector3D vector) {
		return (x * vector.x >> 12) + (y * vector.y >> 12)
				+ (z * vector.z >> 12);
	}

	/**
	 * Writes this × vector into vector2, overwriting it, then returns that cross product dotted
	 * with vector1.
	 */
	public int scalarTripleProduct(AEVector3D vector, AEVector3D vector1,
			AEVector3D vector2) {
		return cross(vector, vector2).dot(vector1);
	}

	public int dotL(AEVector3D vector) {
		return (int) (((long) x * (long) vector.x >> 12)
				+ ((long) y * (long) vector.y >> 12) + ((long) z * (long) vector.z >> 12));
	}

	public AEVector3D cross(AEVector3D vector, AEVector3D out) {
		out.x = (y * vector.z >> 12) - (z * vector.y >> 12);
		out.y = (z * vector.x >> 12) - (x * vector.z >> 12);
		out.z = (x * vector.y >> 12) - (y * vector.x >> 12);
		return out;
	}
	public AEVector3D crossL(AEVector3D vector, AEVector3D out) {
		out.x = (int)(((long)y * (long)vector.z >> 12) - ((long)z * (long)vector.y >> 12));
		out.y = (int)(((long)z * (long)vector.x >> 12) - ((long)x * (long)vector.z >> 12));
		out.z = (int)(((long)x * (long)vector.y >> 12) - ((long)y * (long)vector.x >> 12));
		return out;
	}

	/**
	 * x and y are saved first because the later components still need their old values after x and
	 * y are overwritten.
	 */
	public void cross(AEVector3D vector) {
		int x1 = x;
		int y1 = y;
		x = (y * vector.z >> 12) - (z * vector.y >> 12);
		y = (z * vector.x >> 12) - (x1 * vector.z >> 12);
		z = (x1 * vector.y >> 12) - (y1 * vector.x >> 12);
	}

	public AEVector3D add(AEVector3D vector, AEVector3D out) {
		out.x = x + vector.x;
		out.y = y + vector.y;
		out.z = z + vector.z;
		return out;
	}

	public void add(AEVector3D vector) {
		x += vector.x;
		y += vector.y;
		z += vector.z;
	}

	public AEVector3D sub(AEVector3D vector, AEVector3D out) {
		out.x = x - vector.x;
		out.y = y - vector.y;
		out.z = z - vector.z;
		return out;
	}
	public void sub(AEVector3D vector) {
		x -= vector.x;
		y -= vector.y;
		z -= vector.z;
	}
	
	public AEVector3D mul(int v, AEVector3D out) {
		out.x = (int)((long)v * x >> 12);
		out.y = (int)((long)v * y >> 12);
		out.z = (int)((long)v * z >> 12);
		return out;
	}
	
	public void mul(int v) {
		x = (int)((long)v * x >> 12);
		y = (int)((long)v * y >> 12);
		z = (int)((long)v * z >> 12);
	}
	
	/**
	 * Shifts left by 12 before dividing so the quotient keeps 12 fraction bits; for example, 8192
	 * / 8192 gives 4096. A v of zero throws ArithmeticException, and components must stay below
	 * 2^19 in magnitude for the shift to keep their value.
	 */
	public AEVector3D div(int v, AEVector3D out) {
		out.x = (x << 12) / v;
		out.y = (y << 12) / v;
		out.z = (z << 12) / v;
		return out;
	}
	public void div(int v) {
		x = (x << 12) / v;
		y = (y << 12) / v;
		z = (z << 12) / v;
	}

	/**
	 * Sums the squared components in long, then scales each component by AEMath.invsqrt of that
	 * sum, using an int multiply.
	 */
	public AEVector3D normalize(AEVector3D out) {
		int inv_length = AEMath.invsqrt((int)(((long)x * (long)x >> 12)
				+ ((long)y * (long)y >> 12) + ((long)z * (long)z >> 12)));
		out.x = (x * inv_length >> 12);
		out.y = (y * inv_length >> 12);
		out.z = (z * inv_length >> 12);
		return out;
	}

	public void normalize() {
		normalize(this);
	}
	
	/**
	 * Uses the same squared sum as normalize, passed to AEMath.sqrt as a long.
	 */
	public int length() {
		return AEMath.sqrt(((long)x * (long)x >> 12)
				+ ((long)y * (long)y >> 12) + ((long)z * (long)z >> 12));
	}
	
	public int invLength() {
		return AEMath.invsqrt((int)(((long)x * (long)x >> 12)
				+ ((long)y * (long)y >> 12) + ((long)z * (long)z >> 12)));
	}

	public String toString() {
		return "AEVector3D | " + x + ",\t" + y + ",\t" + z;
	}
}
