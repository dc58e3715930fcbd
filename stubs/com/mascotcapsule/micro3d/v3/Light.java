package com.mascotcapsule.micro3d.v3;

/**
 * Stand-in for MascotCapsule Micro3D v3's Light: it keeps nothing, since the stand-in Graphics3D
 * draws nothing.
 */
public class Light {

	public Light(Vector3D dir, int dirIntensity, int ambIntensity) {
	}
}
