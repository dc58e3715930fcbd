package TelbeNia;

import MimeVo.GUI;

/**
 * A message box in the middle of the screen; as a question it offers Yes above No, and up and
 * down select between them.
 */
public class ChoiceWindow {

	private static final int MARGIN = 12;
	private static final int ITEM_HEIGHT = 13;

	private String[] lines;
	private boolean choice;
	private boolean yes;
	private int selection_mark_time;

	/**
	 * With choice the box asks Yes or No, and No is selected.
	 */
	public void set(String text, boolean choice) {
		AEFont.setFont(grh.FONT_SMALL);
		// The box sits MARGIN in from each screen side and the text another MARGIN inside it. With
		// w = 240 the box is 216 wide and the lines at most 192.
		lines = AEFont.getLineArray(text, grh.w - 4 * MARGIN);
		this.choice = choice;
		yes = false;
	}

	public void up() {
		yes = true;
	}

	public void down() {
		yes = false;
	}

	/**
	 * True when Yes is selected.
	 */
	public boolean fire() {
		return yes;
	}

	public void draw(int elapsed_time) {
		AEFont.setFont(grh.FONT_SMALL);
		// set must have run before this; after release, lines is null.
		int text_height = lines.length * AEFont.getRowHeight();
		// Room for Yes and No, centred 1.5 and 2.5 item heights below the text. After integer
		// division that is 19 and 32 pixels.
		int h = text_height + 2 * MARGIN + (choice ? 3 * ITEM_HEIGHT : 0);
		int top = (grh.h - h) / 2;
		GUI.drawBox(MARGIN, top, grh.w - 2 * MARGIN, h);
		AEFont.drawLines(lines, grh.w >> 1, top + MARGIN, (byte) 0, AEFont.HCENTER);
		if (!choice)
			return;

		// The selected answer gets the pulsing wings of the menus.
		selection_mark_time = (selection_mark_time + elapsed_time) % 700;
		// Over 700 ms the offset runs 0, 1, 2, 3, 2, 1, 0 pixels, so the wings move out and back.
		int offset = selection_mark_time / 116;
		if (offset > 2)
			offset = 6 - offset;
		for (int i = 0; i < 2; i++) {
			String t = grh.gameText.getText(i == 0 ? GameText.MENU_YES : GameText.MENU_NO);
			int y = top + MARGIN + text_height + (3 + 2 * i) * ITEM_HEIGHT / 2;
			AEFont.drawString(t, grh.w >> 1, y, AEFont.HCENTER | AEFont.VCENTER);
			if (yes == (i == 0)) {
				GUI.drawSelectionWing(true, grh.w / 2 - AEFont.getStringWidth(t) / 2 - offset, y);
				GUI.drawSelectionWing(false, grh.w / 2 + AEFont.getStringWidth(t) / 2 + offset, y);
			}
		}
	}

	public void release() {
		lines = null;
	}
}
