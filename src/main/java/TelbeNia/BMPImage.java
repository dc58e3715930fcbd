package TelbeNia;

/**
 * The bytes of a palette BMP, with part of its colour table recoloured, for
 * AETexture.create(byte[]).
 */
public class BMPImage {

	private byte[] data;
	private int from, to;

	public BMPImage(String path) {
		data = ImgAdjust.getCypherBytes(path);
	}

	/**
	 * The colour table entries from..to (both included) that replaceColor changes.
	 */
	public void setColorTableArea(int from, int to) {
		this.from = from;
		this.to = to;
	}

	/**
	 * color is { r, g, b, r0, g0, b0, max }: every entry in the area is shifted by the difference
	 * of r, g, b and r0, g0, b0 (an entry of colour r0, g0, b0 becomes r, g, b), each channel kept
	 * within 0..max.
	 */
	public void replaceColor(int[] color) {
		// The table follows the 14 byte file header and the info header, which starts with its size.
		int pos = 14 + (data[14] & 0xFF) + from * 4;
		// With a 40 byte info header, entry 2 starts at 14 + 40 + 8 = 62.
		for (int i = from; i <= to; i++, pos += 4) {
			// An entry is stored as blue, green, red and a spare byte.
			for (int c = 0; c < 3; c++) {
				// With r = 200 and r0 = 180, a red of 100 becomes 120. A result below 0 becomes 0,
				// and one above max becomes max.
				int v = (data[pos + 2 - c] & 0xFF) + color[c] - color[3 + c];
				data[pos + 2 - c] = (byte) (v < 0 ? 0 : v > color[6] ? color[6] : v);
			}
		}
	}

	public byte[] getBitmap() {
		// This is the array replaceColor changes, so later replaceColor calls alter what was
		// returned.
		return data;
	}

	public void release() {
		data = null;
	}
}
