/*
 * Abstract base for weather effects, which subclasses drive through update with elapsed
 * milliseconds, then draw, then release. Its helpers work in 12-bit fixed point, where a weight
 * from 0 to 4096 stands for 0 to 1, and weights outside that range snap to an endpoint. onboardCam
 * is static, so setting it on any instance changes it for all instances, and each new instance
 * resets it to false.
 */
package TelbeNia;

import javax.microedition.lcdui.Graphics;

public abstract class Weather {

	protected static boolean onboardCam;
	protected int speed;
			
	public abstract void draw(Graphics g);
	public abstract void update(long elt);
	public abstract void release();

	public Weather() {
		onboardCam = false;
	}
	
	public void setOnboardCam(boolean onboard)
	{
		onboardCam = onboard;
	}
	
	/**
	 * @param speed clipped to the range -4096 to 4096
	 */
	public void setSpeed(int speed) {
		this.speed = clip(-4096, 4096, speed);
	}
	
	protected int clip(int lower, int upper, int value) {
		return Math.max(Math.min(upper, value), lower);
	}
	
	/**
	 * Blends with weight 1-(1-t)^2, which moves quickly at first. At weight 2048 the squared term
	 * is 1024, so v2 gets 3072/4096, or 75%.
	 */
	protected static int easeIn(int v1, int v2, int weight) {
		if (weight > 4096)
			return v2;
		if (weight < 0)
			return v1;
		int easeInGewicht;
		easeInGewicht = -((weight - 4096) * (weight - 4096) >> 12) + 4096;
		return (v1 * (4096 - easeInGewicht) + v2 * easeInGewicht) >> 12;
	}

	/**
	 * Gives v1 the weight 1-t^2, so the result starts slowly. At weight 2048, v2 gets only
	 * 1024/4096, or 25%.
	 */
	public static int easeOut(int v1, int v2, int weight) {
		if (weight > 4096)
			return v2;
		if (weight < 0)
			return v1;
		int easeOutGewicht;
		easeOutGewicht = (-((weight * weight) >> 12)) + 4096;
		return (v1 * easeOutGewicht + (v2 * (4096 - easeOutGewicht))) >> 12;
	}

	/**
	 * Goes out to v2 at weight 2048 and back to v1 at 4096, easing off at v2. With weight 1024,
	 * v2 gets 3072/4096, so the result lies 75% of the way to v2.
	 */
	protected static int easeInOut(int v1, int v2, int weight) {
		if (weight > 4096)
			return v1;
		if (weight < 0)
			return v1;
		weight = weight << 1;
		int easeGewicht;
		easeGewicht = -((weight - 4096) * (weight - 4096) >> 12) + 4096;
		return (v1 * (4096 - easeGewicht) + v2 * easeGewicht) >> 12;
	}

	/**
	 * Linear blend, for example v1 0, v2 100 and weight 1024 give 25.
	 */
	protected static int interpolateInts(int v1, int v2, int gewicht) {
		if (gewicht > 4096)
			return v2;
		if (gewicht < 0)
			return v1;
		return (v1 * (4096 - gewicht) + v2 * gewicht) >> 12;
	}

	/**
	 * Splits each color into four 8-bit channels, blends each one linearly and adds them back
	 * together. For example, 0x000000 and 0xffffff at weight 2048 give 0x7f7f7f.
	 */
	protected static int interpolateColors(int c1, int c2, int gewicht) {
		if (gewicht > 4096)
			return c2;
		if (gewicht < 0)
			return c1;
		// The shift is arithmetic, so a color with the top bit set gives -1 here. Subtracting a1
		// << 24 still leaves the low 24 bits intact for the other channels.
		int a1 = c1 >> 24;
		int a2 = c2 >> 24;
		int r1 = (c1 - (a1 << 24)) >> 16;
		int r2 = (c2 - (a2 << 24)) >> 16;
		int g1 = (c1 - (a1 << 24) - (r1 << 16)) >> 8;
		int g2 = (c2 - (a2 << 24) - (r2 << 16)) >> 8;
		int b1 = (c1 - (a1 << 24) - (r1 << 16) - (g1 << 8));
		int b2 = (c2 - (a2 << 24) - (r2 << 16) - (g2 << 8));
		int a = ((a1 * (4096 - gewicht) + a2 * gewicht) >> 12) << 24;
		int r = ((r1 * (4096 - gewicht) + r2 * gewicht) >> 12) << 16;
		int g = ((g1 * (4096 - gewicht) + g2 * gewicht) >> 12) << 8;
		int b = (b1 * (4096 - gewicht) + b2 * gewicht) >> 12;
		return a + r + g + b;
	}


}
