package com.mascotcapsule.micro3d.v3;

/**
 * Stand-in for MascotCapsule Micro3D v3's Figure: it accepts any .mbac data that is not null
 * (placeholder files included), reads none of it, and draws nothing.
 */
public class Figure {

	/**
	 * Null data throws, as the V3 loaders expect when a file is missing.
	 */
	public Figure(byte[] data) {
		if (data == null)
			throw new NullPointerException();
	}

	/**
	 * No pose is set here, unlike Micro3D.
	 */
	public void setPosture(ActionTable actionTable, int action, int frame) {
	}

	public void setTexture(Texture[] textures) {
	}

	public void dispose() {
	}
}
