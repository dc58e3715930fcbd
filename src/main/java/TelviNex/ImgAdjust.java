package TelviNex;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ImgAdjust {

	private static float scaleX;
	private static float scaleY;
	private static int screenWidth;
	private static int screenHeight;
	private static float previewWidth;
	private static float previewHeight;

	public static void initialize(int screenWidth,
			int screenHeight, int previewWidth, int previewHeight) {

		ImgAdjust.screenWidth = screenWidth;
		ImgAdjust.screenHeight = screenHeight;
		ImgAdjust.previewWidth = previewWidth;
		ImgAdjust.previewHeight = previewHeight;

		// Scale is screen size over design size, e.g. 480/240 gives 2.0, so adjustX(10) returns
		// 20.
		ImgAdjust.scaleX = ImgAdjust.screenWidth / ImgAdjust.previewWidth;
		ImgAdjust.scaleY = ImgAdjust.screenHeight / ImgAdjust.previewHeight;

	}

	public static int adjustX(int v) {

		return (int) (v * scaleX);
	}

	public static int adjustY(int v) {

		return (int) (v * scaleY);
	}

	public byte[] readTexture(byte[] buffer, String resName) {
		try {

			InputStream is = getClass().getResourceAsStream(resName);

			DataInputStream dataInputStream = new DataInputStream(is);

			// Reads until the buffer is full; a resource shorter than the buffer returns null.
			dataInputStream.readFully(buffer);

			dataInputStream.close();

			return buffer;

		} catch (Exception e) {

			return null;
		}
	}

	public static Image getAdjustImage(String filename) {
		Image originalImage = null;
		try {

			originalImage = getCypherImage(filename);

			// Scaling runs only when the screen differs from the design size; otherwise the
			// decoded image is returned as is.
			if (screenWidth != (int) previewWidth
					|| screenHeight != (int) previewHeight) {

				final float xRatio = screenWidth / previewWidth;
				final float yRatio = screenHeight / previewHeight;

				final int width = originalImage.getWidth();
				final int height = originalImage.getHeight();

				int[] filtered;
				int[] original = new int[width * height];
				int[] nearestNeighbours = new int[(int) (width * xRatio)
						* (int) (height * yRatio)];

				originalImage.getRGB(original, 0, width, 0, 0, width, height);

				// The destination width is truncated the same way as the allocation above, so its
				// row count matches.
				filtered = filterData(original, nearestNeighbours, width,
						(int) (width * xRatio)); // srcWidth is the width
													// of the source image

				originalImage = Image.createRGBImage(filtered, (int) (width
						* xRatio), (int) (height * yRatio), true);
				// force GC
				System.gc();
			}
		}

		catch (Exception e) {
			e.printStackTrace();
		}
		return originalImage;
	}

	public static int[] filterData(int[] src, int[] dst, int srcWidth,
			int dstWidth) {
		int srcHeight = src.length / srcWidth;
		int dstHeight = dst.length / dstWidth;

		for (int i = 0; i < dstWidth; i++) {
			for (int j = 0; j < dstHeight; j++) {
				// Integer division happens before Math.floor, so the floor has no effect; a
				// destination width or height of 1 takes the first source column or row.
				int x = (int) Math.floor(i * (srcWidth - 1) / Math.max(dstWidth - 1, 1));
				int y = (int) Math.floor(j * (srcHeight - 1) / Math.max(dstHeight - 1, 1));
				dst[i + (j * dstWidth)] = src[x + (y * srcWidth)];
			}
		}
		return dst;
	}

	public static Image getCypherImage(final String resName) {
		Image image = null;
		try {

			InputStream resource = Class.class.getResourceAsStream(resName);

			DataInputStream dataInputStream = new DataInputStream(resource);

			// available() and a single read may both give less than the whole resource, so it is
			// read in parts until the stream ends.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();

			byte chunk[] = new byte[1024];

			for (int n = dataInputStream.read(chunk); n != -1; n = dataInputStream.read(chunk))
				bytes.write(chunk, 0, n);

			dataInputStream.close();

			byte buffer[] = bytes.toByteArray();

			int buflen = buffer.length;

			int index = 0;

			int clen = 0;

			/* number of bytes swapped between the start and the end of the data */
			if (buflen < 100) {

				// For example, 57 bytes give 10 + 7 = 17 swaps of the first and last bytes,
				// inward.
				clen = 10 + (buflen % 10);

			} else if (buflen < 200) {

				clen = 50 + (buflen % 20);

			} else if (buflen < 300)

			{

				clen = 80 + (buflen % 20);

			} else {

				clen = 100 + (buflen % 50);

			}

			// Swapping is its own inverse, so the same loop restores the data that the same rule
			// scrambled.
			for (int i = 0; i < clen; i++) {

				byte tmpbuffer = buffer[i];
				buffer[i] = buffer[buflen - i - 1];

				buffer[buflen - i - 1] = tmpbuffer;

			}

			image = Image.createImage(buffer, index, buflen);

			// force GC
			System.gc();

		}

		catch (Exception e) {

			System.out.println("Image " + resName + " ist nicht verschl\u00fcsselt!");

		}

		return image;

	}
	
	public static byte[] getCypherBytes(final String resName) {
		
		// Uses the same size-to-swap-count rule as getCypherImage; both must stay in step with the
		// stored data.
		int clen = 0;
		
		byte buffer[] = null;
		try {

			InputStream resource = Class.class.getResourceAsStream(resName);
			
			DataInputStream dataInputStream = new DataInputStream(resource);

			// Read in parts until the stream ends, as in getCypherImage.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();

			byte chunk[] = new byte[1024];

			for (int n = dataInputStream.read(chunk); n != -1; n = dataInputStream.read(chunk))
				bytes.write(chunk, 0, n);

			dataInputStream.close();

			buffer = bytes.toByteArray();

			int buflen = buffer.length;

			/* number of bytes swapped between the start and the end of the data */
			if (buflen < 100) {

				clen = 10 + (buflen % 10);

			} else if (buflen < 200) {

				clen = 50 + (buflen % 20);

			} else if (buflen < 300)

			{

				clen = 80 + (buflen % 20);

			} else {

				clen = 100 + (buflen % 50);

			}

			for (int i = 0; i < clen; i++) {

				byte tmpbuffer = buffer[i];
				buffer[i] = buffer[buflen - i - 1];

				buffer[buflen - i - 1] = tmpbuffer;

			}


		}

		catch (Exception e) {

			System.out.println("Image " + resName + " ist nicht verschl\u00fcsselt!");

		}

		return buffer;

	}
}
