package com.mascotcapsule.micro3d.v3;

/**
 * Stand-in for MascotCapsule Micro3D v3's ActionTable: it holds no motion, only the frame count
 * of its placeholder .mtra data.
 * <p>
 * Placeholder form: the whole file reads the same backwards (a palindrome, so the byte swap the
 * loaders apply leaves it as it is) and is at least 10 bytes long; its first two bytes hold the
 * frame count, unsigned big endian, and the last two bytes are the same two mirrored. For
 * example 20 bytes: 0x02 0x33, sixteen zeros, 0x33 0x02 gives 563 frames. The count is the
 * highest frame the callers name for that mesh (setAnimRange takes end frames up to it).
 */
public class ActionTable {

	/**
	 * Frame count in 16.16 fixed point.
	 */
	private int numFrames;

	/**
	 * Null data throws, as the V3 loaders expect when a file is missing.
	 */
	public ActionTable(byte[] data) {
		numFrames = ((data[0] & 0xff) << 8 | (data[1] & 0xff)) << 16;
	}

	/**
	 * Every action has the same frame count, in 16.16 fixed point.
	 */
	public int getNumFrames(int action) {
		return numFrames;
	}
}
