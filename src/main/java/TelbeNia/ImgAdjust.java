/*
 * Loads image resources whose bytes are stored reordered, restores the order and decodes them, and
 * rescales images by nearest-neighbour sampling. getCypherImage and getCypherBytes read a resource
 * and swap a size-dependent number of bytes at its start with the same number at its end. The
 * String overloads of crunchImage and getAdjustImage load through getCypherImage, and the Image
 * overloads pass the pixels to filterData for resampling. adjustX and adjustY scale single
 * coordinates from a 176x220 layout to the screen size.
 */
package TelbeNia;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ImgAdjust {
    /**
     * When true, both loaders undo the byte swap before using the data; when false, they use the
     * resource bytes unchanged.
     */
    private static final boolean CYPHER = true;

    public static Image crunchImage(String filename, int size_w, int size_h) {
        return crunchImage(getCypherImage(filename), size_w, size_h);
    }

    /**
     * Scales orig to about size_w by size_h, each side being the factor times the source size,
     * truncated: a 240x320 image with 120 and 160 gets factors 0.5 and 0.5 and becomes 120x160. On
     * any error, including a null orig, the stack trace is printed and orig is returned as passed.
     */
    public static Image crunchImage (Image orig, int size_w, int size_h) {
        try {
			float fact_x = size_w / (float) orig.getWidth();
			float fact_y = size_h / (float) orig.getHeight();
			
			int imgWidth = orig.getWidth();
			int imgHeight = orig.getHeight();
			
			int[] rgbData = new int[imgWidth*imgHeight];
			int[] rgbDataNew = new int[(int) (imgWidth * fact_x)* (int) (imgHeight*fact_y)];
			
			orig.getRGB(rgbData, 0, imgWidth, 0, 0, imgWidth, imgHeight);
			
			rgbDataNew = filterData(rgbData, rgbDataNew, imgWidth, (int) (imgWidth * fact_x));

			orig = Image.createRGBImage(rgbDataNew, (int) (imgWidth * fact_x) , (int) (imgHeight * fact_y), true);
			rgbData = null; rgbDataNew = null;

		} catch (Exception e) {
			e.printStackTrace();
		}
        return orig;
    }

    /**
     * Maps an x from a 176-pixel-wide layout to width w, truncating: x = 88 on a 240-wide screen
     * gives 240/176*88 = 120.
     */
    public static int adjustX (int x, int w) {
        return (int)((float) w / 176f * x);
    }
    /**
     * Same for y against a 220-pixel height: y = 110 with h = 320 gives 160.
     */
    public static int adjustY (int y, int h) {
        return (int) ((float)h / 220f * y);
    }
    /**
     * Scales by the ratio of w and h to a 240x320 reference, not to a fixed target size: on a
     * 176x220 screen the factors are 0.733 and 0.6875, so a 60x40 image becomes 44x27.
     */
    public static Image getAdjustImage(Image orig, int w, int h) {
        try	{
            float fact_x = (float) w/ 240f;
            float fact_y = (float) h/ 320f;

            int imgWidth = orig.getWidth();
            int imgHeight = orig.getHeight();

            int[] rgbData = new int[imgWidth*imgHeight];
            int[] rgbDataNew = new int[(int) (imgWidth * fact_x)* (int) (imgHeight*fact_y)];

            orig.getRGB(rgbData, 0, imgWidth, 0, 0, imgWidth, imgHeight);

            rgbDataNew = filterData(rgbData, rgbDataNew, imgWidth, (int) (imgWidth * fact_x));

            orig = Image.createRGBImage(rgbDataNew, (int) (imgWidth * fact_x) , (int) (imgHeight * fact_y), true);
            rgbData = null; rgbDataNew = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
		return orig;
	}

    /**
     * getCypherImage returns null on failure; the overload above then fails on that null and
     * returns it, so a missing resource gives null.
     */
    public static Image getAdjustImage (String filename, int w, int h) {
        Image orig = null;
        try {
            orig = getCypherImage(filename);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getAdjustImage (orig, w, h);
	}

    /**
     * Nearest-neighbour resampling between two row-major pixel arrays, each array's height taken
     * as its length divided by its row width. Target column x samples source column
     * x*(wo-1)/(wn-1), so the first and last columns of both images line up: going from 240 to 120
     * columns, x = 1 gives 239/119 = 2.008, rounded to 2, and x = 119 gives 239.
     */
    private static int[] filterData (int[] origData, int[] newData, int scanlength_orig, int scanlength_new) {
        int height_orig = origData.length / scanlength_orig;
        int height_new = newData.length / scanlength_new;

        for (int x = 0; x < scanlength_new; x++) { // width
			for (int y = 0; y < height_new; y++) { // height

                float fxCorr = (float) x * (scanlength_orig - 1) / (scanlength_new - 1);
                int xCorr = 0;
				// Rounds to the nearest column; an exact .5 goes down, because only a fraction
				// above 0.5 takes the ceiling.
				if ((float) (fxCorr - Math.floor(fxCorr)) > 0.5) {
                    xCorr = (int) Math.ceil(fxCorr);
				} else {
                    xCorr = (int) Math.floor(fxCorr);
				}
			
                float fyCorr = (float) y * (height_orig - 1) / (height_new - 1);
                int yCorr = 0;
				if ((float) (fyCorr - Math.floor(fyCorr)) > 0.5) {
                    yCorr = (int) Math.ceil(fyCorr);
				} else {
					yCorr = (int) Math.floor(fyCorr);
				}
				newData[x + y * (scanlength_new)] = 
                    origData[xCorr + yCorr * (scanlength_orig)];
				
			}
		}
		return newData;
	}

    /**
     * Reads the whole resource, undoes the byte swap when CYPHER is set and decodes the result; on
     * any failure it prints a message and returns null.
     */
    public static Image getCypherImage(String filename) {	
	Image img = null;
	try {
		InputStream is = Class.class.getResourceAsStream(filename);
		DataInputStream dis = new DataInputStream(is);
		// available() and a single read may both give less than the whole resource, so it is read
		// in parts until the stream ends.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		for (int n = dis.read(chunk); n != -1; n = dis.read(chunk))
			bytes.write(chunk, 0, n);
		dis.close();
		byte[] data = bytes.toByteArray();
		int size = data.length;
		if(CYPHER) {
			// The number of swapped byte pairs depends only on the total size, so the loader can
			// work it out again: a 1234-byte file gives 100 + 1234 % 50 = 134.
			int cypherSize;
			if(size < 100) {
				cypherSize = 10+(size%10);
			} else if(size < 200) {
				cypherSize = 50+(size%20);
			} else if(size < 300) {
				cypherSize = 80+(size%20);
			} else {
				cypherSize = 100+(size%50);
			}
			// Swaps byte i with byte size-1-i for each i below cypherSize, so the first and last
			// cypherSize bytes trade places in mirrored order; while cypherSize is at most half
			// the size, the same swaps applied again restore the earlier order.
			for (int lauf = 0; lauf < cypherSize; lauf++) {
				byte change = data[lauf];
				data[lauf] = data[size-lauf-1];
				data[size-lauf-1] = change;
			}	
		}
		img = Image.createImage(data, 0, size);
		data = null;
	} catch (Exception e) {
		System.out.println("Image "+filename+" ist nicht verschl\u00fcsselt!"); 
	}
	return img;
    }

    /**
     * Same loading and swap as getCypherImage, but returns the restored bytes instead of an image;
     * null if the resource could not be read.
     */
    public static byte[] getCypherBytes(String filename) {
	byte[] data = null;
	try {
		InputStream is = Class.class.getResourceAsStream(filename);
		DataInputStream dis = new DataInputStream(is);
		// Read in parts until the stream ends, as in getCypherImage.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] chunk = new byte[1024];
		for (int n = dis.read(chunk); n != -1; n = dis.read(chunk))
			bytes.write(chunk, 0, n);
		dis.close();
		data = bytes.toByteArray();
		int size = data.length;
		if(CYPHER) {
			int cypherSize;
			if(size < 100) {
				cypherSize = 10+(size%10);
			} else if(size < 200) {
				cypherSize = 50+(size%20);
			} else if(size < 300) {
				cypherSize = 80+(size%20);
			} else {
				cypherSize = 100+(size%50);
			}
			for (int lauf = 0; lauf < cypherSize; lauf++) {
				byte change = data[lauf];
				data[lauf] = data[size-lauf-1];
				data[size-lauf-1] = change;
			}	
		}
	} catch (Exception e) {
		System.out.println("Image "+filename+" ist nicht verschl\u00fcsselt!"); 
	}
	return data;
    }
}
