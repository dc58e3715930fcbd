package com.mascotcapsule.micro3d.v3;

/**
 * Stand-in for MascotCapsule Micro3D v3's Graphics3D (a renderer no registry serves): it keeps
 * only the calls the project makes and draws nothing.
 */
public class Graphics3D {

	public void bind(Object graphics) {
	}

	public void release(Object graphics) {
	}

	public void flush() {
	}

	public void renderFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect) {
	}

	public void renderPrimitives(Texture texture, int x, int y, FigureLayout layout,
			Effect3D effect, int command, int numPrimitives, int[] vertexCoords, int[] normals,
			int[] textureCoords, int[] colors) {
	}
}
