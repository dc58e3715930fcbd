package TelbeNia;

import Main.MainCanvas;

/**
 * Shown while MainCanvas loads and while a module initializes: a black screen with the loading
 * text once the texts are there.
 */
public class AELoadingScreen {

	private MainCanvas canvas;

	public void setCanvas(MainCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * Draws the loading screen and puts it on the display at once, so it stays there while the
	 * caller goes on loading.
	 */
	public void start() {
		draw();
		// Needs the canvas from setCanvas.
		canvas.flushGraphics();
	}

	/**
	 * Draws into grh.g only; MainCanvas flushes after the frame.
	 */
	void draw() {
		grh.g.setColor(0);
		grh.g.fillRect(0, 0, grh.w, grh.h);
		// MainCanvas starts the screen before the texts and fonts are loaded.
		if (grh.gameText != null) {
			AEFont.setFont(grh.FONT_SMALL);
			// Centred on the middle of the screen, vertically by the small font's cell height.
			AEFont.drawString(grh.gameText.getText(GameText.LOADING), grh.w >> 1, grh.h >> 1, AEFont.HCENTER | AEFont.VCENTER);
		}
	}
}
