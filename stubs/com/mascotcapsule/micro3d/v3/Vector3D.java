package com.mascotcapsule.micro3d.v3;

/**
 * Stand-in for MascotCapsule Micro3D v3's Vector3D: it keeps nothing, since the stand-in Light
 * keeps nothing.
 */
public class Vector3D {

	public Vector3D(int x, int y, int z) {
	}
}
