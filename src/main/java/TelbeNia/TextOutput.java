/*
 * Wraps text into lines that fit a pixel width and draws lines in a given color, measuring with
 * the small plain system font that the constructor sets on grh.g. getTextLines runs getOneLine
 * over the remaining text twice, once to count lines and once to fill the array, and each returned
 * line's length advances the read position. The single-line and multi-line drawText calls set the
 * requested color and then restore the previous one. The constructor must run before any
 * measuring, because getOneLine reads the font back from grh.g.
 */
package TelbeNia;

import javax.microedition.lcdui.Font;

public final class TextOutput {

	private int fontHeight;

	private Font font;

	public static final int COLOR_WHITE = 0xffffffff;

	public static final int COLOR_RED = 0xffff0000;

	private static final int MARGIN_X = 4;
	/**
	 * Static, so all instances share it, but it only holds the previous color for the length of
	 * one drawText call.
	 */
	private static int lastColor = 0;
	
	/**
	 * Starting x offset that getOneLine adds to every width it compares against the line limit.
	 */
	private int absStartX;

	private int absStartY;

	public TextOutput() {
		// now here we have to use the Graphics-class
		grh.g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL));
		font = grh.g.getFont();
		// saving system resources
		fontHeight = font.getHeight();
	}
	
	public int getHeight() {
		return fontHeight;
	}

	/**
	 * Pixel height of a block of lines, for example 3 lines at a font height of 13 give 39.
	 */
	public int getHeight(String[] lines) {
		return lines.length * fontHeight;
	}

	public void drawText(int x, int y, String caption, int color) {
		lastColor = grh.g.getColor(); 
		grh.g.setColor(color);
		grh.g.drawString(caption, x, y, 0);
		grh.g.setColor(lastColor);
	}

	public String[] getTextLines(String text, int w) {
		int lineArraySize = 0;

		int charIndex = 0;
		String tempString = "";
		while (charIndex < text.length()) {
			tempString = getOneLine(text.substring(charIndex, text.length()), w);
			charIndex += tempString.length();
			lineArraySize++;
		}

		// The second pass makes the same calls on the same text, so it reproduces the split that
		// the first pass counted.
		String[] lineArray = new String[lineArraySize];
		charIndex = 0;
		for (int lineIndex = 0; lineIndex < lineArraySize; lineIndex++) {
			lineArray[lineIndex] = getOneLine(text.substring(charIndex, text
					.length()), w);
			charIndex += lineArray[lineIndex].length();
		}
		return lineArray;
	}

	public void drawText(String[] lineArray, int x, int y, int color) {
		int yPos = y;
		int h = getHeight();
		for (int i = 0; i < lineArray.length; i++) {
			drawText(x, yPos, lineArray[i], color);
			yPos += h;
		}
	}

	/**
	 * Measures the next chunk, which runs up to and including the next space, up to a newline, or
	 * to the end of the text. A chunk joins the line only at the top of the next iteration, and
	 * only if the loop condition still finds room for it. A chunk that does not fit is dropped
	 * here and starts the next line. A chunk ending at a newline ends the line as soon as it is
	 * appended.
	 */
	private String getOneLine(String textPart, int lineWidth) {
		int charIndex = 0;
		int relPosX = absStartX;
		int spaceIndex = 0;
		int charWidth;
		int newLineIndex = 0;
		int tempString_length = 0;
		boolean newLineFlag = false;
		String tempString = "";
		StringBuffer lineBuffer = new StringBuffer();
		while ((relPosX + tempString_length) < (lineWidth - MARGIN_X)
				&& charIndex < textPart.length()) {
			if (tempString.length() > 0) {
				lineBuffer.append(tempString);
				charIndex += tempString.length();
				relPosX += tempString_length;
				tempString_length = 0;

				if (newLineFlag) {
					return lineBuffer.toString();
				}
			}
			spaceIndex = textPart.indexOf(" ", charIndex);

			newLineIndex = textPart.indexOf("\n", charIndex);
			if (newLineIndex != -1
					&& (newLineIndex < spaceIndex || spaceIndex == -1)) {
				newLineFlag = true;
				for (int i = charIndex; i < newLineIndex; i++)
					tempString_length += grh.g.getFont().charWidth(
							textPart.charAt(i));
				// The trailing space replaces the newline, so the chunk's length equals the
				// characters consumed and the caller's index moves past the newline.
				tempString = textPart.substring(charIndex, newLineIndex) + " ";
			} else {
				if (spaceIndex != -1) {
					for (int i = charIndex; i < spaceIndex + 1; i++)
						tempString_length += grh.g.getFont().charWidth(
								textPart.charAt(i));
					tempString = textPart.substring(charIndex, spaceIndex + 1);
				} else {
					for (int i = charIndex; i < textPart.length(); i++)
						tempString_length += grh.g.getFont().charWidth(
								textPart.charAt(i));
					tempString = textPart.substring(charIndex, textPart
							.length());
				}
			}
			// A single chunk wider than the whole line is cut to fit. For lineWidth 100 it keeps
			// adding characters until their width plus 4 reaches 96, then drops the last one. A
			// chunk cut this way can still fail the loop check if earlier words already fill the
			// line.
			if ((tempString_length + MARGIN_X + absStartX) > (lineWidth - MARGIN_X)) {
				int charIndx = 0;
				charWidth = 0;
				tempString_length = 0;
				do {
					charWidth = grh.g.getFont().charWidth(
							tempString.charAt(charIndx));
					tempString_length += charWidth;
					charIndx++;
				} while ((tempString_length + absStartX + MARGIN_X) < (lineWidth - MARGIN_X));
				tempString = tempString.substring(0, charIndx - 1);
				tempString_length -= charWidth;
			}
		}
		return lineBuffer.toString();
	}

	public int getFontLength(String text)
	{
		return font.stringWidth(text);
	}
	
}
