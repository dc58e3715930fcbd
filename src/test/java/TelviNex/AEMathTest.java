package TelviNex;

import static org.junit.Assert.*;

import org.junit.Test;

public class AEMathTest {

	@Test
	public void sinAndCosOnAQuarterTurnGrid() {
		// A full turn is 4096 and results are scaled by 4096, so 1024 is 90 degrees.
		assertEquals(0, AEMath.sin(0));
		assertEquals(4096, AEMath.sin(1024));
		assertEquals(0, AEMath.sin(2048));
		assertEquals(-4096, AEMath.sin(-1024));
		assertEquals(-4096, AEMath.cos(2048));
		// 45 and 60 degrees: 4096 * sqrt(0.5) = 2896.3, 4096 * 0.5
		assertEquals(2896, AEMath.sin(512), 2);
		// 4096 / 6 truncates to 682, just under 60 degrees, hence the wider tolerance.
		assertEquals(2048, AEMath.cos(4096 / 6), 3);
	}

	@Test
	public void sqrtPlainForIntAndFixedPointForLong() {
		assertEquals(100, AEMath.sqrt(10000));
		// 4.0 in fixed point has the root 2.0, and its inverse root 0.5
		assertEquals(8192, AEMath.sqrt(16384L));
		assertEquals(2048, AEMath.invsqrt(16384));
		// a 3-4-5 triangle in world units, through the vector's fixed point length
		assertEquals(5000, new AEVector3D(3000, 4000, 0).length(), 2);
	}
}
