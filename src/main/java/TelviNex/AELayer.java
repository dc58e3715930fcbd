/*
 * Reusable list of geometries that are updated and rendered in insertion order; count is the
 * number in use, and the array may be longer. clearCache keeps the array so later adds refill its
 * slots without allocating, while deleteCache drops it.
 */
package TelviNex;

public class AELayer {

	public AEGeometry[] geometries = null;
	public int count = 0;

	/**
	 * Grows one slot at a time when the array is full; null is not rejected and would fail in
	 * update or render.
	 */
	public void add2Cache(AEGeometry geometry) {
		if(geometries==null) {
			geometries = new AEGeometry[1];
			geometries[0] = geometry;
			count = 1;
		}
		else if(count==geometries.length) {
			AEGeometry[] tmpGeometries = new AEGeometry[geometries.length+1];
			System.arraycopy(geometries,0,tmpGeometries,0,geometries.length);
			tmpGeometries[geometries.length] = geometry;
			geometries = tmpGeometries;
			++count;
		} else {
			geometries[count] = geometry;
			++count;
		}
	}

	public void clearCache() {
		count = 0;
	}

	public void deleteCache() {
		count = 0;
		geometries = null;
	}

	public void update(long time) {
		for(int i=0;i<count;++i)
			geometries[i].update(time);
	}

	public void render() {
		for(int i=0;i<count;++i)
			geometries[i].render();
	}

}
