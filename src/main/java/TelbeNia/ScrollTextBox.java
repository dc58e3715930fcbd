/*
 * Draws a framed box of word-wrapped text that scrolls by whole rows and opens from the vertical
 * centre of the screen as an ease grows. A caller sets the text, then initText (or setPosition,
 * which calls it) wraps it to the inner width and sizes the visible window. The up and down
 * methods and their release forms move currentY, an offset kept between 0 and -(linesHeight - h).
 * fadeIn must run before draw, since draw reads the ease every frame; draw then advances the ease,
 * recentres the box, clips to the opened band and paints the frame, title, arrows and lines.
 */
package TelbeNia;

import TelviNex.AEEaseInOut;

import MimeVo.GUI;

import javax.microedition.lcdui.game.Sprite;

public class ScrollTextBox {
    /**
     * Inset in pixels between the frame and the text area, applied on each side.
     */
    private static final int MARGIN = 12;
    
    /**
     * Text area inside the frame; h is the visible text height computed by initText, not the box
     * height.
     */
    int x, y, w, h;
    int boxX, boxY, boxW, boxH;
    /**
     * textStartY is the top of the first row, below the title when there is one; currentY is 0 at
     * the top and grows negative as the text scrolls up.
     */
    int textStartY, currentY, titleHeight;
    int linesHeight;
    String[] lines;
    String text;
    String title;
    Sprite arrow;
    private boolean fadeIn;
    private boolean dontFade;
    private AEEaseInOut ease;
    
    public ScrollTextBox(String text) {
        // Fills the grh width and height less an ImgAdjust-adjusted margin on each side and a
        // 22-pixel strip at the bottom.
        this(ImgAdjust.adjustX(MARGIN, grh.w), ImgAdjust.adjustY(MARGIN, grh.h), 
             grh.w - (ImgAdjust.adjustX(MARGIN, grh.w) << 1), 
             grh.h - (20 + 2) - (ImgAdjust.adjustY(MARGIN, grh.h) << 1), 
             text);
        fadeIn = false;
    }
    
    public ScrollTextBox(int x, int y, int w, int h, String text) {
        boxX = x; boxY = y; boxW = w; boxH = h;
        this.x = x + MARGIN; this.y = y + MARGIN; this.w = w - (MARGIN << 1); 
        currentY = 0;
        // Only stores the text; lines stay null until initText or setPosition wraps it, and draw
        // skips the text while they are null.
        if (text != null)
            setText(text);
        arrow = new Sprite(ImgAdjust.getCypherImage(("/data/2d/240x320/arrow_text.png")));
        titleHeight = 0;
        fadeIn = false;
    }    
         
    public void setTitle(String title) {
        this.title = title;
        if (title == null)
            titleHeight = 0;
        AEFont.setFont(grh.FONT_SMALL);
        titleHeight = AEFont.getRowHeight();
    }    
    
    public void setNoFade(boolean noFade) {
        dontFade = noFade;
    }
    
    public void resetScrollBar() {
        currentY = 0;
    }
    
    public void setPosition(int x, int y) {
        boxX = x; boxY = y;
        this.x = x + MARGIN; this.y = y + MARGIN;
        initText(text);        
    }
    
    public void setText(String text) {
        this.text = text;
    }
    
    public void initText(String text) {
        this.text = text;
        textStartY = y;
        if (text == null)
            return;
        
        // With a title, the text starts one title row plus MARGIN lower.
        if (title != null)
            textStartY += titleHeight + MARGIN;
        
        AEFont.setFont(grh.FONT_SMALL); 
        lines = AEFont.getLineArray(text, w);

        linesHeight = lines.length * AEFont.getRowHeight();
        
        // The view height takes off the text's offset inside the box and the bottom margin.
        this.h = boxH - (textStartY - boxY) - MARGIN;
        // Rounds the view down to whole rows, e.g. 100 with row height 14 becomes 98, so
        // row-by-row scrolling ends on a boundary.
        this.h -= this.h % AEFont.getRowHeight();
    }
    
    public int getHeight() {return boxH;}
    
    public void downRelease(int time) {
        // Scrolling down applies only when the wrapped text is taller than the view.
        if (linesHeight > h) {
            // Steps one row down and snaps to a boundary: currentY -5 with row height 14 gives -5
            // - (14 + -5) = -14, and -14 gives -28.
            currentY -= AEFont.getRowHeight() + (currentY % AEFont.getRowHeight());
            // Stops where the last row sits at the bottom of the view.
            if (currentY < -(linesHeight - h))
                currentY = -(linesHeight - h);
        }
    }
    
    public void upRelease(int time) {
        // Snaps back to the previous row boundary, a whole row from a boundary. For example,
        // currentY -5 with row height 14 gives -5 + 14 - 9 = 0, and -14 gives 0 too.
        currentY += AEFont.getRowHeight() - (AEFont.getRowHeight() + currentY % AEFont.getRowHeight()) % AEFont.getRowHeight();
        if (currentY > 0)
            currentY = 0;
    }
    
    public void down(int time) {
        if (linesHeight > h) {
            // Continuous scrolling moves one pixel per 10 time units, so time 35 moves 3 pixels.
            currentY -= time/10;
            if (currentY < -(linesHeight - h))
                currentY = -(linesHeight - h);
        }
    }
    
    public void up(int time) {
        currentY += time/10;
        if (currentY > 0)
            currentY = 0;
    }
    
    public void fadeIn() {
        fadeIn = true;
        ease = null;
        // The ease runs from 0 to half the box height; draw uses its value as the half-height of
        // the opened band around the screen centre.
        ease = new AEEaseInOut(0, boxH/2);
        if (dontFade) {
            // Without fading, the ease is advanced by one large step and the box is centred at
            // once.
            ease.increase(100000);
            setPosition(boxX, (grh.h/2) - (boxH/2));
        }
    }
                        
    public void draw(boolean upPressed, boolean downPressed, int elapsed_time) {
        if (fadeIn && !dontFade) {
            // Advances the ease by twice the elapsed time and moves the box so the opened part
            // stays centred; setPosition rewraps the text on every frame.
            ease.increase(elapsed_time*2);
            setPosition(boxX, (grh.h/2) - ease.getValue());
        }
        
        // Clips frame drawing to a band 2 × ease value high around the screen centre.
        grh.g.setClip(boxX, (grh.h/2) - ease.getValue(), boxW, ease.getValue()*2);
        // box
        GUI.drawBox(boxX, boxY, boxW, boxH);

        if (title != null) {
            AEFont.setFont(grh.FONT_SMALL);
            AEFont.drawString(title, x + (w >> 1), y - 6, AEFont.HCENTER | AEFont.TOP);
            grh.g.setColor(0x3F2F1A);
            int marginX = AEFont.getStringWidth("OO");
            // Two one-pixel rules in different colours sit 12 pixels above the text start, inset
            // by the width of "OO" at each end.
            grh.g.drawLine(x + marginX, textStartY - 12,     x + w - marginX, textStartY - 12);
            grh.g.setColor(0x000000);
            grh.g.drawLine(x + marginX, textStartY - 12 + 1, x + w - marginX, textStartY - 12 + 1);
        }

        // arrows
        if (currentY < 0) {
            // This arrow shows whenever the text has been scrolled away from the top.
            arrow.setTransform(Sprite.TRANS_NONE);
            arrow.setPosition(boxX + boxW - MARGIN - arrow.getWidth(), boxY + boxH - MARGIN - arrow.getHeight() - 1);
            arrow.paint(grh.g);
        }            
        // The rotated arrow shows while rows remain below the view.
        if (currentY > -(linesHeight - h)) {
            arrow.setTransform(Sprite.TRANS_ROT180);            
            arrow.setPosition(boxX + boxW - MARGIN - arrow.getWidth(), boxY + boxH - MARGIN);
            arrow.paint(grh.g);
        }
        
        // text
        AEFont.setFont(grh.FONT_SMALL);
        // The text clip is the smaller of h and the opened height left below textStartY, so no
        // text shows outside the band opened so far.
        int max_clip_height = (2*ease.getValue()) - (textStartY - boxY);
        if (h < max_clip_height)
            max_clip_height = h;
        grh.g.setClip(x, textStartY + 2, w, max_clip_height);
        if (lines != null)
            AEFont.drawLines(lines, x, currentY + textStartY);

        grh.g.setClip(0, 0, grh.w, grh.h);
        
        // Passes the bottom edge of the opened band: centre minus value plus twice value.
        GUI.drawLines(boxX, (grh.h/2) - ease.getValue() + (ease.getValue()*2), boxW);
    }
        
    /**
     * Drops the wrapped lines, the text, title, arrow and ease, so the box holds nothing.
     */
    public void release() {
        if (lines != null) {
            for (int i = 0;i < lines.length;i ++) {
                if (lines[i] != null) {
                    lines[i] = null;
                }
            }
            lines = null;
        }
        text = null;
        title = null;
        arrow = null;
        ease = null;
    }
        
}
