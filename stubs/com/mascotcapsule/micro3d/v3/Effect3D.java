package com.mascotcapsule.micro3d.v3;

/**
 * Stand-in for MascotCapsule Micro3D v3's Effect3D: it keeps nothing, since the stand-in
 * Graphics3D draws nothing.
 */
public class Effect3D {

	public Effect3D() {
	}

	public Effect3D(Light light, int shading, boolean isEnableTrans, Texture tex) {
	}
}
