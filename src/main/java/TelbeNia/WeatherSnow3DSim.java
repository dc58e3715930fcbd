/*
 * Simulates falling snow, or red and white confetti, as particles stored in parallel x, y and
 * depth arrays. Depth runs from 0 to 4096 and sets each flake's size, its color between colorBack
 * and colorFront, its fall step and its sideways drift. update advances in fixed 50 ms steps:
 * speed pushes flakes deeper and spreads them outward from the screen center, and a flake that
 * leaves the screen or passes depth 4200 respawns. A separate set of ten speed drops spawns near
 * the center and flies outward, and draw shows them only when onboardCam is set and speed exceeds
 * 1000. After release nulls the arrays, draw and update must not be called again.
 */
package TelbeNia;

import TelviNex.AEMath;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class WeatherSnow3DSim extends Weather {
	/** Milliseconds per simulation step. */
	private static final int UPSAMPLETIME = 50;

	/** Screen size helpers */
	private int w, h;

	/** x and y coordinates and depths of rain */
	private int[] x, y, depth;

	/** depth-related data of drippling drops */
	private int[] xSpeedDrops, ySpeedDrops, depthSpeedDrops;
	
	/** colors for rain */
	private int colorFront = 0xffffff, colorBack = 0x666666;

	/** accumulated time not yet simulated */
	private int totalElt;

	/** amount of rain drops */
	private int amount;

	/** internal randomizer */
	private Random rnd;
	
	/** draws colored confetti instead of snow flakes **/
	private boolean konfetti;

	/**
	 * Will create a flying snow effect.
	 * 
	 * @param w
	 *            screen width - for clipping borders and depending on display
	 *            resolution
	 * @param h
	 *            screen height - for clipping borders and depending on display
	 *            resolution
	 * @param dropletCount
	 *            number of flakes
	 */
	public WeatherSnow3DSim(int w, int h, int dropletCount) {
		construct(w, h, dropletCount, false);
	}

	
	public WeatherSnow3DSim(int w, int h, int dropletCount, boolean konfetti) {
		construct(w, h, dropletCount, konfetti);
	}
	
	/**
	 * The fields w and h must be set before setRainStrength, because placing flakes uses them as
	 * random bounds. The fixed seeds make the starting layout the same on every run.
	 */
	private void construct(int w, int h, int dropletCount, boolean konfetti)
	{
		this.konfetti = konfetti;
		amount = dropletCount;
		this.w = w;
		this.h = h;

		if (konfetti)
		{
			rnd = new Random(13);
		}
		else
		{
			rnd = new Random(11);
		}
		totalElt = 0;
		speed = 0;
		setRainStrength(dropletCount);
		xSpeedDrops = new int[10];
		ySpeedDrops = new int[10];
		depthSpeedDrops = new int[10];
		for (int i = 0; i < xSpeedDrops.length; i++) {
			initSpeedDrop(i);
			// initSpeedDrop sets the depth to 0, so the depth is randomized afterwards to stagger
			// the drops.
			depthSpeedDrops[i] = rnd.nextInt(4096);
		}
	}

	/**
	 * @param amount amount of raindrops after this call
	 */
	public void setRainStrength(int amount) {
		// With no arrays left, amount stays at or below 0, so the loops in draw and update over
		// amount do not run.
		if (amount <= 0) {
			x = null;
			y = null;
			depth = null;
			this.amount = amount;
			return;
		}
		if (x == null || y == null || depth == null) {
			x = new int[amount];
			y = new int[amount];
			depth = new int[amount];
			for (int i = 0; i < x.length; i++) {
				x[i] = rnd.nextInt(w);
				y[i] = rnd.nextInt(h);
				// New flakes start in the band from -h to 0, above the visible area.
				y[i] -= h;
				depth[i] = rnd.nextInt(4096);
			}
		} else {
			int[] tmpX = new int[amount];
			int[] tmpY = new int[amount];
			int[] tmpDepth = new int[amount];
			// Shrinking keeps the first amount flakes. Growing keeps every flake and places the
			// new ones on screen, with y from 0 to h.
			if (tmpX.length <= x.length) {
				System.arraycopy(x, 0, tmpX, 0, tmpX.length);
				System.arraycopy(y, 0, tmpY, 0, tmpY.length);
				System.arraycopy(depth, 0, tmpDepth, 0, tmpDepth.length);
			} else {
				System.arraycopy(x, 0, tmpX, 0, x.length);
				System.arraycopy(y, 0, tmpY, 0, y.length);
				System.arraycopy(depth, 0, tmpDepth, 0, depth.length);
				for (int i = x.length; i < tmpX.length; i++) {
					tmpX[i] = rnd.nextInt(w);
					tmpY[i] = rnd.nextInt(h);
					tmpDepth[i] = rnd.nextInt(4096);
				}
			}
			x = null;
			y = null;
			depth = null;
			x = tmpX;
			y = tmpY;
			depth = tmpDepth;
			tmpX = null;
			tmpY = null;
			tmpDepth = null;
		}

		this.amount = amount;
	}

	public void release() {
		x = null;
		y = null;
		depth = null;
		xSpeedDrops = null;
		ySpeedDrops = null;
		depthSpeedDrops = null;
	}

	/**
	 * Indices 0 and 1 of each group of four are red and indices 2 and 3 are white, so half the
	 * confetti is red and half is white.
	 */
	private void updateConfettiColors(int index)
	{
		switch(index % 4)
		{
			case 0:
				colorFront = 0xee0000;
				colorBack = 0xdd0000;
				break;
			case 1:
				colorFront = 0xee0000;
				colorBack = 0xdd0000;
				break;
			case 2:
				colorFront = 0xffffff;
				colorBack = 0xeeeeee;
				break;
			case 3:
				colorFront = 0xffffff;
				colorBack = 0xeeeeee;
				break;
		}
	}
	
	public void draw(Graphics g) {
		for (int i = 0; i < amount; i++) {
			int cColor = 0;
			// The flake's y is passed through AEMath.sin, and the result shifts the flake sideways
			// and, for confetti, scales its height.
			int sinVal = AEMath.sin(((y[i] << 12) / (h >> 2)));
			int extraXoffset = ((3 * sinVal) >> 12);
			int size = fsize(depth[i]);
			int sizeH = size;
			if (konfetti)
			{
				updateConfettiColors(i);
				cColor = interpolateColors(colorBack, colorFront, depth[i]);
				// Confetti height follows the sine value. When the value is negative, the height
				// is flipped positive and the color is moved 75% toward black.
				sizeH = ((sinVal * sizeH) >> 12);
				if (sizeH < 0)
				{
					sizeH = -sizeH;
					cColor = interpolateColors(cColor, 0, 3072);
				}
			}
			else
			{
			cColor = interpolateColors(colorBack, colorFront, depth[i]);
			}
			g.setColor(cColor);
			g.fillRect(x[i] + extraXoffset, y[i], size, sizeH);
			
			
		}
		if (speed > 1000 && onboardCam) {
			for (int i = 0; i < xSpeedDrops.length; i++) {
				// Drops in the lower half are always shown. Drops in the upper half are shown only
				// once speed reaches 2200.
				if (ySpeedDrops[i] >= (h >> 1) || speed >= 2200) {
					g.setColor(interpolateColors(colorBack, colorFront,
							depthSpeedDrops[i]));
					int size = fsizeSpeedDrops(i);
					int yOffset = h >> 4;
					// Upper-half drops have a negative size, which fillRect would not draw.
					g.fillRect(xSpeedDrops[i], ySpeedDrops[i] + yOffset, Math.abs(size),
							Math.abs(size));
				}
			}
		}
	}

	/**
	 * @param elt number of milliseconds since I was last called
	 */
	public void update(long elt) {
		// Runs whole 50 ms steps and carries the remainder forward. For example, elt 120 runs two
		// steps and leaves 20.
		totalElt += elt;
		while (totalElt > UPSAMPLETIME) {
			totalElt -= UPSAMPLETIME;
			for (int i = 0; i < amount; i++) {
				// At speed 4096 a flake's depth grows by 300 per step, at speed 0 it does not
				// change, and a negative speed reduces it.
				depth[i] += ((speed * 300) >> 12);
				// Flakes right of center move right and those on the left move left, so they
				// spread outward as speed rises.
				if (x[i] > (w >> 1)) {
					x[i] += fx(depth[i]);
				} else {
					x[i] -= fx(depth[i]);
				}
				y[i] += fy(depth[i]);
				if (x[i] > w || x[i] < 0)
					initDrop(i);
				if (y[i] > h)
					initDrop(i);
				if (depth[i] > 4200)
					initDrop(i);
			}

			for (int s = 0; s < xSpeedDrops.length; s++) {
				depthSpeedDrops[s] += ((speed * 200) >> 12);
				if (xSpeedDrops[s] > (w >> 1)) {
					xSpeedDrops[s] += fxSpeedDrops(depthSpeedDrops[s],
							ySpeedDrops[s] <= (h >> 1));
				} else {
					xSpeedDrops[s] -= fxSpeedDrops(depthSpeedDrops[s],
							ySpeedDrops[s] <= (h >> 1));
				}
				// Drops below the middle of the screen move down and those above it move up, so
				// they fly away from the center.
				if (ySpeedDrops[s] > (h >> 1)) {
					ySpeedDrops[s] += fy(depthSpeedDrops[s]);
				} else {
					ySpeedDrops[s] -= fy(depthSpeedDrops[s]);
				}
				if (depthSpeedDrops[s] > 2048)
					initSpeedDrop(s);
			}
		}
	}

	/**
	 * At speed 1024 or below, a flake respawns just above the top edge. Above 1024 it respawns in
	 * the top half, and above 3000 in the top three quarters.
	 */
	private void initDrop(int i) {
		y[i] = -4;
		if (speed > 3000) {
			y[i] = rnd.nextInt((3 * h) >> 2);
		} else if (speed > 1024) {
			y[i] = rnd.nextInt(h >> 1) - 4;
		}
		// Keeps a margin of (4*speed)>>12 on each side, for example speed 4096 and w 240 give x
		// from 4 to 235.
		x[i] = rnd.nextInt(w - ((8 * speed) >> 12)) + ((4 * speed) >> 12);
		int maxDepth = 4096 - speed;
		// Random.nextInt needs a positive bound, so when speed reaches 4096 the depth is set to 0
		// instead.
		depth[i] = maxDepth <= 0 ? 0 : rnd.nextInt(maxDepth);
	}

	private void initSpeedDrop(int i) {
		int rndX = rnd.nextInt(w >> 2);
		int rndY = rnd.nextInt(h >> 2);
		// Places the drop in a central band. With w 240, x ranges from 90 to 149.
		xSpeedDrops[i] = rndX + (w >> 1) - (w >> 3);
		ySpeedDrops[i] = rndY + (h >> 1) - (h >> 3);
		depthSpeedDrops[i] = 0;
	}

	/**
	 * Flakes shallower than 512 do not drift. Otherwise, depth sets the drift from 1 to 15 pixels
	 * and speed scales it with easeOut. For example, depth 4096 at speed 2048 gives 15*1024>>12,
	 * which is 3.
	 */
	private int fx(int depth) {
		if (depth < 512) {
			return 0;
		} else {
			int maxMovement = interpolateInts(1, 15, depth);
			return easeOut(0, maxMovement, speed);
		}
	}

	private static int fy(int depth) {
		return easeIn(1, 4, depth);
	}

	private static int fsize(int depth) {
		return interpolateInts(3, 7, depth);
	}

	/**
	 * Upper-half drops get sizes from -1 to -10, and draw takes their absolute value.
	 */
	private int fsizeSpeedDrops(int index) {
		if (ySpeedDrops[index] > (h >> 1)) {
			return interpolateInts(1, 10, depthSpeedDrops[index]);
		} else {
			return interpolateInts(-1, -10, depthSpeedDrops[index]);
		}
	}

	/**
	 * Drops in the upper half drift up to 10 pixels and those in the lower half up to 4, scaled
	 * linearly by speed.
	 */
	private int fxSpeedDrops(int depth, boolean goesUp) {
		if (depth < 512)
			return 0;
		else {
			int maxMovement = interpolateInts(1, goesUp ? 10 : 4, depth);
			return interpolateInts(0, maxMovement, speed);
		}
	}
}
