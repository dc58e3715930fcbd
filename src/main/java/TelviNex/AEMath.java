package TelviNex;

/**
 * Integer math for the engine. Fixed point values have 12 fractional bits (4096 = 1.0), and
 * angles run 4096 to a full turn, as in Micro3D.
 */
public class AEMath {

	/**
	 * sin over a quarter turn in steps of 16, so SIN[64] is sin(1024) = 4096. The one entry past it
	 * mirrors SIN[63] for the interpolation at 1024.
	 */
	private static final short[] SIN = {
		0, 101, 201, 301, 401, 501, 601, 700, 799, 897, 995, 1092, 1189, 1285, 1380, 1474,
		1567, 1660, 1751, 1842, 1931, 2019, 2106, 2191, 2276, 2359, 2440, 2520, 2598, 2675, 2751, 2824,
		2896, 2967, 3035, 3102, 3166, 3229, 3290, 3349, 3406, 3461, 3513, 3564, 3612, 3659, 3703, 3745,
		3784, 3822, 3857, 3889, 3920, 3948, 3973, 3996, 4017, 4036, 4052, 4065, 4076, 4085, 4091, 4095,
		4096, 4095
	};

	public static int abs(int v) {
		return v < 0 ? -v : v;
	}

	public static int min(int a, int b) {
		return a < b ? a : b;
	}

	public static int max(int a, int b) {
		return a > b ? a : b;
	}

	/**
	 * Any angle is taken modulo 4096, so -1024 reads as 3072. Between table steps the value is
	 * interpolated linearly, within 2 of the exact one.
	 */
	public static int sin(int angle) {
		// Wraps any angle: -1024 & 4095 is 3072.
		angle &= 4095;
		int r = angle & 1023;
		// the second and fourth quarters run the table backwards, the last two negate it
		if((angle & 1024) != 0)
			r = 1024 - r;
		// For example, angle 100 gives r 100 and i 6: SIN[6] 601 plus 4/16 of 99 gives 625.
		int i = r >> 4;
		int v = SIN[i] + ((SIN[i + 1] - SIN[i]) * (r & 15) >> 4);
		return (angle & 2048) != 0 ? -v : v;
	}

	public static int cos(int angle) {
		// A quarter turn ahead: cos(0) is sin(1024), which is 4096.
		return sin(angle + 1024);
	}

	/**
	 * Plain integer square root, rounded down: sqrt(10000) is 100. Used for squared lengths in
	 * model units.
	 */
	public static int sqrt(int v) {
		// The root of an int always fits in an int.
		return (int)isqrt(v);
	}

	/**
	 * Square root of a fixed point value, in fixed point: sqrt(16384L) (4.0) is 8192 (2.0). So a
	 * squared length summed as (x*x >> 12) gives the length back in the units of x.
	 */
	public static int sqrt(long v) {
		return (int)isqrt(v << 12);
	}

	/**
	 * 1/sqrt(v) in fixed point: invsqrt(16384) (4.0) is 2048 (0.5). Zero and negative values
	 * give 0.
	 */
	public static int invsqrt(int v) {
		// the root carries 18 fractional bits, so 2^30 over it leaves 12
		long s = isqrt((long)v << 24);
		return s == 0 ? 0 : (int)((1L << 30) / s);
	}

	// bit by bit integer square root, rounded down; negative values give 0
	private static long isqrt(long v) {
		long r = 0;
		long b = 1L << 62;
		// Starts from the highest power of four not above v.
		while(b > v)
			b >>= 2;
		while(b != 0) {
			// For example, isqrt(10): b is 4 then 1, and r is 4 then 3.
			if(v >= r + b) {
				v -= r + b;
				r = (r >> 1) + b;
			} else
				r >>= 1;
			b >>= 2;
		}
		return r;
	}
}
