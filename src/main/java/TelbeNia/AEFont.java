package TelbeNia;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Bitmap fonts, drawn from a grid image.
 *
 * addFont(path, variants, columns, rows): the image holds `variants` blocks stacked from top to
 * bottom, each a grid of columns x rows cells. The cells hold the characters from 32 (space)
 * upwards in code order, left to right and then top to bottom, so a block holds the codes 32 to
 * 32 + columns * rows - 1; other characters are left blank. A cell is (image width / columns)
 * pixels wide and (image height / (rows * variants)) high. drawString and drawLines with a byte
 * draw from that variant block, the others from block 0. Every character advances by the cell
 * width plus the font's spacing; the row height defaults to the cell height.
 * MainCanvas' fonts: font 0 (small) 15 columns x 16 rows (codes 32 to 271) in 2 variants, font 1
 * (big) 9 columns x 16 rows (codes 32 to 175) in 1 variant.
 *
 * Anchors are AEFont's own bits (LEFT, RIGHT, VCENTER, HCENTER, TOP, BOTTOM); 0 is LEFT | TOP,
 * VCENTER and BOTTOM go by the cell height.
 */
public class AEFont {

	public static final int LEFT = 1;
	public static final int RIGHT = 2;
	public static final int VCENTER = 4;
	public static final int HCENTER = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;

	private static final int FIRST_CHAR = 32;

	/**
	 * Set by setGraphics before any drawing; every font draws into this one target.
	 */
	private static Graphics g;
	private static Vector fonts = new Vector();
	private static AEFont font;

	private Image image;
	private int columns, rows;
	private int cellWidth, cellHeight;
	private int rowHeight;
	private int spacing;

	public static void setGraphics(Graphics graphics) {
		g = graphics;
	}

	/**
	 * Adds the next font: the first one added is font 0.
	 */
	public static void addFont(String path, byte variants, int columns, int rows) {
		AEFont f = new AEFont();
		f.image = ImgAdjust.getCypherImage(path);
		f.columns = columns;
		f.rows = rows;
		// Integer division drops leftover pixels: an image 150 or 152 pixels wide with 15 columns
		// gives cells 10 wide.
		f.cellWidth = f.image.getWidth() / columns;
		// rows and variants must be above 0, or this division throws ArithmeticException.
		f.cellHeight = f.image.getHeight() / (rows * variants);
		f.rowHeight = f.cellHeight;
		fonts.addElement(f);
	}

	public static void setRowHeight(int rowHeight, int fontIndex) {
		((AEFont) fonts.elementAt(fontIndex)).rowHeight = rowHeight;
	}

	/**
	 * Extra pixels after each character.
	 */
	public static void setSpacing(int spacing, int fontIndex) {
		((AEFont) fonts.elementAt(fontIndex)).spacing = spacing;
	}

	public static void setFont(byte fontIndex) {
		// Drawing, measuring and getRowHeight all use the font set here, so one must be set first.
		font = (AEFont) fonts.elementAt(fontIndex);
	}

	public static int getRowHeight() {
		return font.rowHeight;
	}

	public static int getStringWidth(String text) {
		// Every character counts, blank ones too, and the spacing is added after the last one as
		// well: 5 characters with cells 10 wide and spacing 1 give 55.
		return text.length() * (font.cellWidth + font.spacing);
	}

	public static void drawString(String text, int x, int y) {
		drawString(text, x, y, 0, 0);
	}

	public static void drawString(String text, int x, int y, int anchor) {
		drawString(text, x, y, 0, anchor);
	}

	public static void drawString(String text, int x, int y, byte variant) {
		drawString(text, x, y, variant, 0);
	}

	public static void drawLines(String[] lines, int x, int y) {
		drawLines(lines, x, y, (byte) 0, 0);
	}

	public static void drawLines(String[] lines, int x, int y, byte variant) {
		drawLines(lines, x, y, variant, 0);
	}

	/**
	 * One line per row height downwards from y, each placed by the anchor.
	 */
	public static void drawLines(String[] lines, int x, int y, byte variant, int anchor) {
		for (int i = 0; i < lines.length; i++)
			drawString(lines[i], x, y + i * font.rowHeight, variant, anchor);
	}

	private static void drawString(String text, int x, int y, int variant, int anchor) {
		// HCENTER wins over RIGHT and VCENTER over BOTTOM. The half width rounds down, so a width
		// of 55 moves x left by 27.
		if ((anchor & HCENTER) != 0)
			x -= getStringWidth(text) >> 1;
		else if ((anchor & RIGHT) != 0)
			x -= getStringWidth(text);
		if ((anchor & VCENTER) != 0)
			y -= font.cellHeight >> 1;
		else if ((anchor & BOTTOM) != 0)
			y -= font.cellHeight;

		for (int i = 0; i < text.length(); i++) {
			// Codes below 32 give a negative index and are skipped like codes past the grid, but
			// they still take up a cell's width.
			int c = text.charAt(i) - FIRST_CHAR;
			// With 15 columns and 16 rows, 'A' (65) is index 33, which is column 3, row 2. In
			// variant 1 that is row 2 + 16 = 18 of the image.
			if (c >= 0 && c < font.columns * font.rows)
				g.drawRegion(font.image, (c % font.columns) * font.cellWidth, (variant * font.rows + c / font.columns) * font.cellHeight,
						font.cellWidth, font.cellHeight, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
			x += font.cellWidth + font.spacing;
		}
	}

	/**
	 * Word-wraps text to lines no wider than width: lines break at spaces, which are dropped
	 * there, and at '\n'. A word wider than width gets a line of its own.
	 */
	public static String[] getLineArray(String text, int width) {
		Vector lines = new Vector();
		int start = 0;		// first character of the current line
		int lastSpace = -1;	// the last space seen
		// The loop runs one past the end and treats that position as '\n', so the last line is
		// flushed. Empty text gives one empty line, and text ending in '\n' gives an empty last
		// line.
		for (int i = 0; i <= text.length(); i++) {
			char c = i < text.length() ? text.charAt(i) : '\n';
			if (c != ' ' && c != '\n')
				continue;
			// Up to the word that ends here the line is too wide: break at the space before it.
			if (lastSpace > start && getStringWidth(text.substring(start, i)) > width) {
				lines.addElement(text.substring(start, lastSpace));
				start = lastSpace + 1;
			}
			if (c == '\n') {
				lines.addElement(text.substring(start, i));
				start = i + 1;
			}
			// A '\n' also becomes lastSpace, but start is already past it, so the next line never
			// breaks back into the previous one.
			lastSpace = i;
		}
		String[] array = new String[lines.size()];
		lines.copyInto(array);
		return array;
	}
}
