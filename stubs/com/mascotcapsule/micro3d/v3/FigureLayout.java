package com.mascotcapsule.micro3d.v3;

/**
 * Stand-in for MascotCapsule Micro3D v3's FigureLayout: it takes the calls the project makes and
 * keeps nothing, since the stand-in Graphics3D draws nothing.
 */
public class FigureLayout {

	public void setAffineTrans(AffineTrans trans) {
	}

	public void setPerspective(int zNear, int zFar, int width, int height) {
	}

	public void setCenter(int cx, int cy) {
	}
}
