package TelviNex;

/**
 * Translation, rotation and scaling of a node relative to its parent. The matrix is the rotation
 * times the scaling, then the translation: rotation and scaling are 12-bit fixed point (4096 =
 * 1.0), translation is in world units, angles run 4096 to a full turn.
 * The columns of the rotation are the node's right (x), up (y) and direction (z) axes.
 */
public class AETransform {

	private AEVector3D translation;
	/**
	 * Euler angles as last set. The other rotation forms and multiply read them back from the
	 * matrix, within a few units.
	 */
	private AEVector3D rotation;
	private AEVector3D scaling;
	// rotation matrix without scaling, row-major
	private int[] rot = new int[9];
	/**
	 * The axes in the order their Euler angles are applied, one hex digit each from the highest
	 * (0 = x, 1 = y, 2 = z): the default 0x201 turns about z, then x, then y.
	 */
	private short order = 0x201;

	// scratch arrays, as the engine is single-threaded
	private static int[] tmp = new int[9];
	private static int[] matrix = new int[12];

	public AETransform() {
		translation = new AEVector3D();
		rotation = new AEVector3D();
		scaling = new AEVector3D(4096, 4096, 4096);
		// Identity rotation: the diagonal is at indexes 0, 4 and 8.
		rot[0] = rot[4] = rot[8] = 4096;
	}

	public AETransform(AETransform transform) {
		// this() creates the vectors that set copies into.
		this();
		set(transform);
	}

	public void set(AETransform transform) {
		translation.set(transform.translation);
		rotation.set(transform.rotation);
		scaling.set(transform.scaling);
		System.arraycopy(transform.rot, 0, rot, 0, 9);
		// The order is copied too, so later angle reads agree with the matrix.
		order = transform.order;
	}


	//TRANSLATION

	public void translate(int x, int y, int z) {
		translation.x += x;
		translation.y += y;
		translation.z += z;
	}

	public void translate(AEVector3D vec) {
		translation.add(vec);
	}

	public void setTranslation(int x, int y, int z) {
		translation.set(x, y, z);
	}

	public void setTranslation(AEVector3D vec) {
		translation.set(vec);
	}

	// moves along the direction axis: a direction of (0, 0, 4096) and amount 100 add 100 to z
	public void moveForward(int amount) {
		translate(rot[2] * amount >> 12, rot[5] * amount >> 12, rot[8] * amount >> 12);
	}

	public void strafe(int amount) {
		// Moves along the right axis, column 0 of rot.
		translate(rot[0] * amount >> 12, rot[3] * amount >> 12, rot[6] * amount >> 12);
	}

	public AEVector3D getPosition(AEVector3D out) {
		out.set(translation);
		return out;
	}

	public AEVector3D getPosition() {
		return getPosition(new AEVector3D());
	}

	public int getPositionX() {
		return translation.x;
	}

	public int getPositionY() {
		return translation.y;
	}

	public int getPositionZ() {
		return translation.z;
	}


	//AXES

	public AEVector3D getDirection(AEVector3D out) {
		// The direction is column 2 of the row-major rot.
		out.set(rot[2], rot[5], rot[8]);
		return out;
	}

	public AEVector3D getDirection() {
		return getDirection(new AEVector3D());
	}

	public int getDirectionX() {
		return rot[2];
	}

	public int getDirectionY() {
		return rot[5];
	}

	public int getDirectionZ() {
		return rot[8];
	}

	public AEVector3D getUpVector(AEVector3D out) {
		out.set(rot[1], rot[4], rot[7]);
		return out;
	}

	public AEVector3D getUpVector() {
		return getUpVector(new AEVector3D());
	}

	public AEVector3D getRightVector(AEVector3D out) {
		out.set(rot[0], rot[3], rot[6]);
		return out;
	}

	public AEVector3D getRightVector() {
		return getRightVector(new AEVector3D());
	}

	public int getRightX() {
		return rot[0];
	}

	public int getRightY() {
		return rot[3];
	}

	public int getRightZ() {
		return rot[6];
	}


	//ROTATION

	/**
	 * The matrix is rebuilt from the Euler angles in the new order.
	 */
	public void setRotationOrdering(short order) {
		// The Euler angles stay the same, so a new order changes the orientation unless they are
		// 0.
		this.order = order;
		buildRotation();
	}

	// adds to the Euler angles: rotate(0, 1024, 0) twice from 0 leaves getRotationY() at 2048
	public void rotate(int x, int y, int z) {
		// Angles are not wrapped here; sin and cos take them modulo 4096.
		rotation.x += x;
		rotation.y += y;
		rotation.z += z;
		buildRotation();
	}

	// the rotateAngleAxis_ forms turn about the node's own axes
	public void rotateAngleAxis_Dir(int angle) {
		// Turns about the node's own axis, then reads the Euler angles again so they follow the
		// matrix.
		turn(2, angle, true);
		readAngles();
	}

	public void rotateAngleAxis_Right(int angle) {
		turn(0, angle, true);
		readAngles();
	}

	public void rotateAngleAxis_Up(int angle) {
		turn(1, angle, true);
		readAngles();
	}

	public void setRotation(int x, int y, int z) {
		rotation.set(x, y, z);
		buildRotation();
	}

	/**
	 * Turns by angle about the axis (x, y, z), which has length 4096.
	 */
	public void setRotationAngleAxis(int angle, int x, int y, int z) {
		// The quaternion takes the half angle: 2048 about (0, 4096, 0) gives (0, 4096, 0, 0), a
		// half turn about y.
		int s = AEMath.sin(angle >> 1);
		setRotationQ(x * s >> 12, y * s >> 12, z * s >> 12, AEMath.cos(angle >> 1));
	}

	/**
	 * The angle-axis form: r is the angle, (x, y, z) the axis of length 4096.
	 */
	public void setRotation(int r, int x, int y, int z) {
		setRotationAngleAxis(r, x, y, z);
	}

	public void setRotation(AEQuaternion quat) {
		setRotationQ(quat.x, quat.y, quat.z, quat.w);
	}

	// rotation matrix of a unit quaternion; each product >> 11 is twice it in fixed point
	private void setRotationQ(int x, int y, int z, int w) {
		// For example, for the half turn about y, rot[0] and rot[8] become 4096 - 8192 = -4096,
		// and rot[4] stays 4096.
		rot[0] = 4096 - ((y * y + z * z) >> 11);
		rot[1] = (x * y - z * w) >> 11;
		rot[2] = (x * z + y * w) >> 11;
		rot[3] = (x * y + z * w) >> 11;
		rot[4] = 4096 - ((x * x + z * z) >> 11);
		rot[5] = (y * z - x * w) >> 11;
		rot[6] = (x * z - y * w) >> 11;
		rot[7] = (y * z + x * w) >> 11;
		rot[8] = 4096 - ((x * x + y * y) >> 11);
		// Keeps the Euler angles in step with the new matrix.
		readAngles();
	}

	/**
	 * Sets the axes as given, each of length 4096 and at right angles to the others.
	 */
	public void setRotationMatrix(AEVector3D direction, AEVector3D upVector, AEVector3D rightVector) {
		rot[0] = rightVector.x;
		rot[3] = rightVector.y;
		rot[6] = rightVector.z;
		rot[1] = upVector.x;
		rot[4] = upVector.y;
		rot[7] = upVector.z;
		rot[2] = direction.x;
		rot[5] = direction.y;
		rot[8] = direction.z;
		// Keeps the Euler angles in step with the new axes.
		readAngles();
	}

	public AEVector3D getRotation(AEVector3D out) {
		out.set(rotation);
		return out;
	}

	public AEVector3D getRotation() {
		return getRotation(new AEVector3D());
	}

	public int getRotationX() {
		return rotation.x;
	}

	public int getRotationY() {
		return rotation.y;
	}

	public int getRotationZ() {
		return rotation.z;
	}

	public AEQuaternion getRotationQ() {
		return getRotationQ(new AEQuaternion());
	}

	/**
	 * Read from the matrix by the largest of the trace and the diagonal, so the root is never
	 * near zero.
	 */
	public AEQuaternion getRotationQ(AEQuaternion out) {
		int t = rot[0] + rot[4] + rot[8];
		if(t > 0) {
			// s is 4w. The identity gives t 12288; the root of 16384 is 8192, so s is 16384 and w
			// is 4096.
			int s = AEMath.sqrt((long)(4096 + t)) << 1;
			out.w = s >> 2;
			out.x = ((rot[7] - rot[5]) << 12) / s;
			out.y = ((rot[2] - rot[6]) << 12) / s;
			out.z = ((rot[3] - rot[1]) << 12) / s;
			return out;
		}
		// i is the axis of the largest diagonal entry; j and k follow it cyclically.
		int i = rot[4] > rot[0] ? (rot[8] > rot[4] ? 2 : 1) : (rot[8] > rot[0] ? 2 : 0);
		int j = (i + 1) % 3;
		int k = (i + 2) % 3;
		// Here s is four times component i.
		int s = AEMath.sqrt((long)(4096 + rot[i * 4] - rot[j * 4] - rot[k * 4])) << 1;
		tmp[i] = s >> 2;
		tmp[j] = ((rot[j * 3 + i] + rot[i * 3 + j]) << 12) / s;
		tmp[k] = ((rot[k * 3 + i] + rot[i * 3 + k]) << 12) / s;
		// tmp holds x, y and z by axis index, as i, j and k may come in any order.
		out.x = tmp[0];
		out.y = tmp[1];
		out.z = tmp[2];
		out.w = ((rot[k * 3 + j] - rot[j * 3 + k]) << 12) / s;
		return out;
	}

	// identity, then each Euler angle in order, as a turn about the parent's axis
	private void buildRotation() {
		for(int n = 0; n < 9; ++n)
			rot[n] = n % 4 == 0 ? 4096 : 0;
		// The highest digit goes first: 0x201 applies z, then x, then y.
		for(int shift = 8; shift >= 0; shift -= 4) {
			int axis = order >> shift & 15;
			turn(axis, axis == 0 ? rotation.x : axis == 1 ? rotation.y : rotation.z, false);
		}
	}

	/**
	 * Turns the matrix by angle about an axis (0 = x, 1 = y, 2 = z): about the parent's axis
	 * (rotation times the matrix, changing two rows), or with local about the node's own axis
	 * (the matrix times rotation, changing two columns).
	 */
	private void turn(int axis, int angle, boolean local) {
		int c = AEMath.cos(angle);
		// Multiplying on the other side of the matrix flips the sign of the sin terms.
		int s = local ? -AEMath.sin(angle) : AEMath.sin(angle);
		// The other two axes in cyclic order (x: y, z; y: z, x; z: x, y), so every axis turns in
		// the same sense.
		int p = (axis + 1) % 3;
		int q = (axis + 2) % 3;
		for(int i = 0; i < 3; ++i) {
			int ip = local ? i * 3 + p : p * 3 + i;
			int iq = local ? i * 3 + q : q * 3 + i;
			// Both old values are read before either is written.
			int a = rot[ip];
			int b = rot[iq];
			rot[ip] = (c * a - s * b) >> 12;
			rot[iq] = (s * a + c * b) >> 12;
		}
	}

	/**
	 * Reads the Euler angles back from the matrix for the order i, j, k (applied first to last),
	 * the matrix being Rk * Rj * Ri. e is 1 when j follows i in x, y, z and -1 otherwise.
	 */
	private void readAngles() {
		int i = order >> 8 & 15;
		int j = order >> 4 & 15;
		int k = order & 15;
		// The default 0x201 has i 2 and j 0, so e is 1.
		int e = j == (i + 1) % 3 ? 1 : -1;
		tmp[i] = atan2(e * rot[k * 3 + j], rot[k * 3 + k]);
		// The sum has 24 fractional bits, so the plain root has 12. The sum is at most
		// 2*4096*4096, which fits in an int.
		tmp[j] = atan2(-e * rot[k * 3 + i], AEMath.sqrt(rot[i * 4] * rot[i * 4] + rot[j * 3 + i] * rot[j * 3 + i]));
		tmp[k] = atan2(e * rot[j * 3 + i], rot[i * 4]);
		rotation.set(tmp[0], tmp[1], tmp[2]);
	}

	/**
	 * Angle of (x, y) from -2048 to 2048, within 3 units. The arc tangent of the smaller over the
	 * larger coordinate t (0..4096) is 512t plus the curve t(1 - t)(160 + 43t), then mirrored into
	 * its octant.
	 */
	private static int atan2(int y, int x) {
		int ax = AEMath.abs(x);
		int ay = AEMath.abs(y);
		if(ax == 0 && ay == 0)
			return 0;
		// t is the smaller coordinate over the larger, 0..4096.
		int t = ax < ay ? (ax << 12) / ay : (ay << 12) / ax;
		// t 4096 (equal coordinates) gives 512, an eighth of a turn; t 2048 gives 301, against an
		// exact 302 for atan(0.5).
		int a = (t >> 3) + ((t * (4096 - t) >> 12) * (160 + (43 * t >> 12)) >> 12);
		// Mirrors about the diagonal, then about the y axis; the sign of y then picks the half.
		if(ay > ax)
			a = 1024 - a;
		if(x < 0)
			a = 2048 - a;
		return y < 0 ? -a : a;
	}


	//SCALING

	public void scale(int x, int y, int z) {
		// Multiplies the current scaling; 4096 leaves an axis as it is.
		scaling.set(scaling.x * x >> 12, scaling.y * y >> 12, scaling.z * z >> 12);
	}

	public void setScaling(int x, int y, int z) {
		scaling.set(x, y, z);
	}

	public AEVector3D getScaling(AEVector3D out) {
		out.set(scaling);
		return out;
	}

	public AEVector3D getScaling() {
		return getScaling(new AEVector3D());
	}

	public int getScalingX() {
		return scaling.x;
	}

	public int getScalingY() {
		return scaling.y;
	}

	public int getScalingZ() {
		return scaling.z;
	}


	//COMPOSITION

	/**
	 * out = this * transform, so with this a parent's world transform and transform a child's
	 * local one, out is the child's world transform. Exact when this transform scales uniformly.
	 * out may be this.
	 */
	public AETransform multiply(AETransform transform, AETransform out) {
		// Every part is computed in full before out's part is written, which lets out be this.
		getTransformed(transform.translation, out.translation);
		for(int r = 0; r < 9; r += 3)
			for(int c = 0; c < 3; ++c)
				tmp[r + c] = (int)(((long)rot[r] * transform.rot[c] + (long)rot[r + 1] * transform.rot[c + 3]
						+ (long)rot[r + 2] * transform.rot[c + 6]) >> 12);
		// Copied out before readAngles, which reuses tmp.
		System.arraycopy(tmp, 0, out.rot, 0, 9);
		out.scaling.set(scaling.x * transform.scaling.x >> 12, scaling.y * transform.scaling.y >> 12,
				scaling.z * transform.scaling.z >> 12);
		out.readAngles();
		return out;
	}

	// this = this * transform
	public void multiply(AETransform transform) {
		multiply(transform, this);
	}

	/**
	 * The transform that undoes this one: transposed rotation, reciprocal scaling. Exact when
	 * the scaling is uniform. out may be this.
	 */
	public AETransform getInverse(AETransform out) {
		// Transposed rotation, built in tmp.
		for(int r = 0; r < 3; ++r)
			for(int c = 0; c < 3; ++c)
				tmp[r * 3 + c] = rot[c * 3 + r];
		// translation: -(transposed rotation * translation), divided by the scaling
		long x = -translation.x;
		long y = -translation.y;
		long z = -translation.z;
		// With no rotation, scaling 4096 and translation (100, 0, 0), tx is -100; scaling 8192
		// (2.0) gives -50.
		int tx = (int)((tmp[0] * x + tmp[1] * y + tmp[2] * z) / scaling.x);
		int ty = (int)((tmp[3] * x + tmp[4] * y + tmp[5] * z) / scaling.y);
		int tz = (int)((tmp[6] * x + tmp[7] * y + tmp[8] * z) / scaling.z);
		// Copied out before readAngles reuses tmp.
		System.arraycopy(tmp, 0, out.rot, 0, 9);
		out.translation.set(tx, ty, tz);
		// 4096*4096 over the scaling: 8192 (2.0) gives 2048 (0.5).
		out.scaling.set((1 << 24) / scaling.x, (1 << 24) / scaling.y, (1 << 24) / scaling.z);
		out.readAngles();
		return out;
	}

	public AETransform getInverse() {
		return getInverse(new AETransform());
	}

	/**
	 * The point vec, in this transform's space, in the parent's space. out may be vec.
	 */
	public AEVector3D getTransformed(AEVector3D vec, AEVector3D out) {
		// Scaling first, then rotation, then translation: scaling 8192 turns an x of 100 into 200.
		long x = (long)scaling.x * vec.x >> 12;
		long y = (long)scaling.y * vec.y >> 12;
		long z = (long)scaling.z * vec.z >> 12;
		out.set(translation.x + (int)(rot[0] * x + rot[1] * y + rot[2] * z >> 12),
				translation.y + (int)(rot[3] * x + rot[4] * y + rot[5] * z >> 12),
				translation.z + (int)(rot[6] * x + rot[7] * y + rot[8] * z >> 12));
		return out;
	}


	//MATRICES

	/**
	 * The 12 ints Micro3D's AffineTrans.set(int[]) takes: rows m00 m01 m02 m03, m10 .. m13,
	 * m20 .. m23, with the translation in m03, m13, m23.
	 */
	public void getMatrix4x3I(int[] out) {
		for(int r = 0; r < 3; ++r) {
			// Column c carries scaling component c, which makes the matrix the rotation times the
			// scaling.
			out[r * 4] = rot[r * 3] * scaling.x >> 12;
			out[r * 4 + 1] = rot[r * 3 + 1] * scaling.y >> 12;
			out[r * 4 + 2] = rot[r * 3 + 2] * scaling.z >> 12;
		}
		// The translation is in the last column, in world units.
		out[3] = translation.x;
		out[7] = translation.y;
		out[11] = translation.z;
	}

	// the 4x3 rows, then 0, 0, 0, 4096
	public void getMatrix4x4I(int[] out) {
		// out needs room for 16 ints.
		getMatrix4x3I(out);
		// The fourth row of an affine matrix.
		out[12] = out[13] = out[14] = 0;
		out[15] = 4096;
	}

	// as getMatrix4x3I, with 1.0 for 4096; the translation stays in world units
	public void getMatrix4x3F(float[] out) {
		getMatrix4x3I(matrix);
		for(int n = 0; n < 12; ++n)
			out[n] = (n & 3) == 3 ? matrix[n] : matrix[n] / 4096f;
	}

	public void getMatrix4x4F(float[] out) {
		// out needs room for 16 floats.
		getMatrix4x3F(out);
		out[12] = out[13] = out[14] = 0;
		out[15] = 1;
	}
}
