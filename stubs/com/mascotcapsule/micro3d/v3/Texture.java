package com.mascotcapsule.micro3d.v3;

/**
 * Stand-in for MascotCapsule Micro3D v3's Texture: it accepts any .bmp data that is not null
 * (placeholder files included), reads none of it, and draws nothing.
 */
public class Texture {

	/**
	 * Null data throws, as the V3 loaders expect when a file is missing.
	 */
	public Texture(byte[] data, boolean isForModel) {
		if (data == null)
			throw new NullPointerException();
	}

	public void dispose() {
	}
}
