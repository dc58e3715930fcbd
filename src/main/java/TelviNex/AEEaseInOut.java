package TelviNex;

/**
 * A value moved between min and max. increase and decrease move it at an even pace along the way
 * and getValue eases that in and out, so it starts and ends slowly and lands on the bounds.
 */
public class AEEaseInOut {

	public int min;
	public int max;
	// distance covered from min, 0..|max-min|
	private int pos;

	public AEEaseInOut(int min, int max) {
		this.min = min;
		this.max = max;
		pos = 0;
	}

	public void increase(int amount) {
		// abs lets min exceed max; pos still counts up from 0.
		pos = AEMath.min(pos + amount, AEMath.abs(max - min));
	}

	public void decrease(int amount) {
		pos = AEMath.max(pos - amount, 0);
	}

	public int getValue() {
		// t runs 0..4096; 3t^2-2t^3 is the eased share of the way.
		int t = (pos << 12) / AEMath.abs(max - min);
		// For example, t 1024 (a quarter of the way) gives s 640, about 0.16; t 2048 gives 2048.
		int s = ((t * t) >> 12) * (3 * 4096 - 2 * t) >> 12;
		return min + ((max - min) * s >> 12);
	}

}
