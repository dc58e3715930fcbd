/*
 * Runs the title sequence as a small state machine: on first start a language list, then a sound
 * on/off choice, then the intro, which shows four logo images, a random quote and two story images
 * with typed-out text before switching to the menu module. onUpdate advances splash_time by
 * elapsed_time and calls fadeIn or fadeOut, which move fadeAlpha and refill a black alpha mask;
 * onRender2D draws the current page and lays that mask over it. onKeyPress changes pages and
 * pushes the timers forward to skip ahead. onInitialize must run before updates or drawing, and
 * onRelease drops the images and text arrays again.
 */
package Main;

import TelbeNia.AEFont;
import TelbeNia.AEModule;
import TelbeNia.ChoiceWindow;
import TelbeNia.ImgAdjust;
import TelbeNia.MenuItem;
import TelbeNia.SimpleMenu;
import TelbeNia.grh;

import MimeVo.GUI;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ModTitle extends AEModule {

	//variables
    private static final int SPLASH_MILLIS      = 2500;
    private static final int INTRO_IMAGE_MILLIS   = 6000;
    private static final int NO_OF_SPLASHS         = 4;
    private static final int TEXT_SPEED         = 50;
    private static final int IMAGE_SCREEN_CENTER_OFFSET   = 0;
    private static final int HEADLINE_OFFSET      = 2;
    private static final int LINE_OFFSET         = 2;
    
    //modes
    private int PAGE_LANGUAGE = 0;
    private int PAGE_SOUND = 1;
    private int PAGE_INTRO = 2;
    
    private Image [] splash; //splash screens

    private Image intro1, intro2; //Intro images
    /**
     * Milliseconds spent on the current splash step; it also sets how many story characters are
     * shown.
     */
    private long splash_time; //Displaying time of a splash screen
    /**
     * Milliseconds counted once the last story line is fully shown; past 2000 the image fades out,
     * and a skip key sets it straight to 2000.
     */
    private int final_fade_time; 
    private int page; //current mode page

    private int button;
    private int colHeight;
    private boolean showMsg;
    private ChoiceWindow choiceWindow;
    
	//splash screen
	private int splash_number; //Current splash screen
	private int intro_pic;
	private boolean lastSkip;
	private boolean picture_switch; //have to show the next picture
    
	//fade out picture in
	private static final int MASK_SIZE = 32;
	/**
	 * Every pixel is black with alpha fadeAlpha, so 255 hides the screen and 0 leaves it fully
	 * visible.
	 */
	private int[] mask; //mask for splash screen and Intro pictures
	private int fadeAlpha; //increase and decrease the value
		
	//Simulate font rendering for intro-text
	private long text_display_time; //Current animation time
    /**
     * One row of wrapped lines per story image, indexed by intro_pic.
     */
    private String intro_text  [][] = {{"",""},{"",""}};
    private String [] quote_text;
    private String quote_character;
    private int text1_length;
    /**
     * Same shape as intro_text, holding the part of each line typed out so far.
     */
    private String output [][] = {{"",""},{"",""}};

    private SimpleMenu menu;
    private int selection_mark_time;
    private int MENU_TEXT_OFFSET = 3;


    private boolean isInitialized;
    
    public ModTitle() {
    }

    
    /**
     * The quote index comes from a random value 0 to 7: values 1 and 5 take attribution text 206,
     * 4 takes 205, 6 takes 209, 7 takes 210, and 0, 2 and 3 take 204. Lines are wrapped 24 pixels
     * narrower than the screen, for example to 216 on a 240-wide screen. fadeAlpha starts at 255,
     * so each intro step begins hidden and fades in.
     */
    public int onInitialize()
    {
        isInitialized  = false;
    	
    	// Only the first start shows the language list; later starts go straight to the sound
    	// question.
    	if(grh.first_start) {
    		menu = new SimpleMenu();
        	MenuItem[] langMenu = new MenuItem[5];
        	langMenu[0] = new MenuItem("English", null);
        	langMenu[1] = new MenuItem("Deutsch", null);
        	langMenu[2] = new MenuItem("Français", null);
        	langMenu[3] = new MenuItem("Italiano", null);
        	langMenu[4] = new MenuItem("Español", null);
        	menu.addMenu(0, null, langMenu);
        	menu.setCurrentMenu(0,0);
        	page = PAGE_LANGUAGE;
    	}
    	else
    		page = PAGE_SOUND;

        GUI.init();
    
        // The choice window survives onRelease and is reused here with fresh text.
        if(choiceWindow == null)
        	choiceWindow = new ChoiceWindow();
		choiceWindow.set(grh.gameText.getText(43), true);
		
		showMsg = true;
 	
		lastSkip = false;
		
    	button = 0;
        splash_number  = 0;//Current splash screen
        splash_time  = 0;
        final_fade_time = 0;
        text_display_time = 0;
	    
		fadeAlpha = 255;

		int rnd = grh.rnd.nextInt(8); 
		
		intro_text[0] = AEFont.getLineArray(grh.gameText.getText(95), grh.w-24);
		intro_text[1] = AEFont.getLineArray(grh.gameText.getText(96), grh.w-24);
		quote_text = AEFont.getLineArray(grh.gameText.getText(190+rnd), grh.w-24);
		switch(rnd) {
		case 1:
		case 5:
			quote_character = "-"+grh.gameText.getText(206)+"-";
			break;
		case 4:
			quote_character = "-"+grh.gameText.getText(205)+"-";
			break;
		case 6:
			quote_character = "-"+grh.gameText.getText(209)+"-";
			break;
		case 7:
			quote_character = "-"+grh.gameText.getText(210)+"-";
			break;
		default:
			quote_character = "-"+grh.gameText.getText(204)+"-";
			break;
		}
		
		output[0] = new String[intro_text[0].length];
		output[1] = new String[intro_text[1].length];

	    // Allocated once and kept until onRelease; a new Java int array already holds zeros.
	    if(mask == null) {
	    	mask = new int[MASK_SIZE*MASK_SIZE];
	    	for(int i=0;i<mask.length;i++)
	    		mask[i] = 0;
	    }
        
        isInitialized = true;
        return 0;

    }

    /**
     * Switches to the intro page and loads all logo and story images; a failed load is only
     * logged, leaving that image null.
     */
    private void initSplash() {
    	page = PAGE_INTRO;
    	
    	try {
            splash			= new Image[NO_OF_SPLASHS];
        	splash[0]		= ImgAdjust.getCypherImage("/data/2d/240x320/logo_syvevo.png");
        	splash[1]		= ImgAdjust.getCypherImage("/data/2d/240x320/logo_dreamworks.png");
        	splash[2]		= ImgAdjust.getCypherImage("/data/2d/240x320/logo_universal.png");
        	splash[3]		= ImgAdjust.getCypherImage("/data/2d/240x320/logo_abyss.png");
        	intro1			= ImgAdjust.getCypherImage("/data/2d/240x320/intro_1.png");
        	intro2			= ImgAdjust.getCypherImage("/data/2d/240x320/intro_2.png");
        }
        catch (Exception e) {
        	e.printStackTrace();
        }

        splash_time  = 0;
        intro_pic  = 0;
    }
    
    /**
     * The choice window is only released, not dropped, so the next onInitialize can reuse it.
     */
    public void onRelease()
    {  
    	isInitialized = false;
    	
    	menu = null;
    
    	GUI.release();
    	
    	intro1 = null;
    	intro2 = null;


    	if(splash != null) {
    		for(int i=0;i<splash.length;i++) {
    			splash[i] = null;
    		}
    		splash = null;
    	}
    	
    	for(int i=0;i<intro_text.length;i++) {
    		for(int j=0;j<intro_text[i].length;j++)
    			intro_text[i][j] = null;
			intro_text[i] = null;
    	}
    	for(int i=0;i<quote_text.length;i++)
    		quote_text[i] = null;
	quote_text = null;
    	quote_character = null;
    	
    	for(int i=0;i<output.length;i++) {
    		for(int j=0;j<output[i].length;j++)
    			output[i][j] = null;
			output[i] = null;
    	}   
    	
    	mask = null;
    	
    	if(choiceWindow != null)
    		choiceWindow.release();
    }


    public boolean isInitialized() 
    {    return isInitialized; }


    public void onKeyPress( int key )
    {
    	if(page == PAGE_SOUND) {
    		// Two key codes move the choice, and either 131072 or 4096 confirms it.
    		if(key == 65536)
    			choiceWindow.down();
    		else if(key == 32768)
    			choiceWindow.up();
    		if(key == 131072 || key == 4096) {
    			showMsg = false;
    			
    			initSplash();
    							
    			// A yes keeps any saved volume and raises a zero volume to 4; a no sets it to 0,
    			// and music starts only when the volume ends up above zero.
    			if(choiceWindow.fire()) {
    				if(grh.volume == 0)
    					grh.volume = 4;
    			}
    			else
    				grh.volume = 0;
    			grh.sound.setVolume(grh.volume);
    			if(grh.volume != 0)
    				grh.sound.playMusic(16);
    		}
    	}
    	else if(page == PAGE_LANGUAGE) {
    		 if( key == 65536 )
    			 menu.down();
    		 else if( key == 32768 )
    			 menu.up();
    		 else if(key == 4096 || key == 131072 ) {
    			 // The choice is saved at once; because page is already PAGE_SOUND and first_start
    			 // is false, a fresh onInitialize on the re-set title module also lands on the
    			 // sound question.
    			 grh.first_start = false;
    			 grh.lang = menu.getCurrentItem();
    			 grh.gameText.setLanguage( menu.getCurrentItem() );
    			 grh.saveRecords();
    			 grh.saveSettings();
    			 page = PAGE_SOUND;
    			 isInitialized  = false;
    			 grh.handle.setModule(grh.modules[grh.M_TITLE]);
    			 return;
    		 }	    		
    	}
    	else {
    		// Setting the timer to a step's limit with fadeAlpha at 255 lets the next update reach
    		// full cover at once and move on, so a logo or the quote is skipped in a single frame.
    		if(key == 131072 || key == 4096) {	   
    			if(splash_number < NO_OF_SPLASHS) {
    				splash_time  = SPLASH_MILLIS;
    				fadeAlpha = 255;
    			}
    			else if(splash_number == NO_OF_SPLASHS) {
    				splash_time  = 5000;
    				fadeAlpha = 255;
    			}
    			else { //Skip intro text!
    				if(intro_pic == 0) {
    					// Jumping to the full text length times TEXT_SPEED shows every character
    					// at once, for example 100 characters gives 5000 ms; a timer already past
    					// that is kept, so a fade out goes on.
    					splash_time  = Math.max(splash_time, TEXT_SPEED * grh.gameText.getText(95).length());
    					final_fade_time = 2000; //start the image fade out
    				}
    				else {
    	    			splash_time  = Math.max(splash_time, TEXT_SPEED * grh.gameText.getText(96).length());
    					final_fade_time = 2000; //start the image fade out
    				}
    			}
    		}
	 	}
    }

    public void onKeyRelease( int key )
    {
    }

    public void onStatusChange( long status_on, long status_off )
    {
    }

    //method for the mask to change the alpha values of the splash screens and intro images
    
    private void fadeOut() {
		// Each update raises alpha by half the frame time, at least 1; with 40 ms frames that is
		// 20 a step, so from 0 the cover is full after 13 frames.
		fadeAlpha = (int)(fadeAlpha + Math.max(elapsed_time/2, 1));
		if(fadeAlpha > 255)
			fadeAlpha = 255;
		for(int i=0;i<mask.length;i++)
	    	mask[i] = fadeAlpha<<24;
		
		// Once fully covered the step advances: logos and the quote reset the timer, leaving the
		// first image (step 5 to 6) switches to the second image, and leaving the second (6 to 7)
		// hands control to the menu module.
		if(fadeAlpha == 255) { //switch the new splash screen image
			splash_number++;	
			if(splash_number > NO_OF_SPLASHS+2 && intro_pic == 1) {
				grh.handle.setModule(grh.modules[grh.M_MENU]);
				return;
			}
			if(splash_number <= NO_OF_SPLASHS+1)
    			splash_time = 0;
			if(splash_number == NO_OF_SPLASHS+2 && intro_pic == 0) {
				final_fade_time = 0;
    			splash_time  = 0;
				intro_pic = 1;
			}
		}
    }
    		
    /**
     * Lowers alpha by the same step as fadeOut until the mask is clear.
     */
    private void fadeIn() {
    	if(fadeAlpha > 0) {
    		fadeAlpha = (int)(fadeAlpha - Math.max(elapsed_time/2, 1));
    		if(fadeAlpha < 0)
    			fadeAlpha = 0;
    		for(int i=0;i<mask.length;i++)
    			mask[i] = fadeAlpha<<24;
    	}
    	if(intro_pic == 1 && fadeAlpha == 0) //finished second picture
    		picture_switch = false;
    }
    
    public void onUpdate()
    {
    	// Cycles the wing animation timer through 0 to 700 ms.
    	if(page == PAGE_LANGUAGE) {
    		selection_mark_time+=elapsed_time;
        	if(selection_mark_time > 700)
        		selection_mark_time-=700;        	
    	}

    	if(!showMsg && page == PAGE_INTRO) {
    		if(!picture_switch)
    			splash_time  += elapsed_time;

    		// Logos fade out after 2500 ms and the quote after 5000 ms; until then they keep
    		// fading in.
    		if(splash_number <= NO_OF_SPLASHS) {
    			if(((splash_number < NO_OF_SPLASHS && splash_time > SPLASH_MILLIS) || 
        			(splash_number == NO_OF_SPLASHS && splash_time > 5000))) {	
    				fadeOut();
    		    }
    			else { //increase opacity
    	    		fadeIn();
    	    		}
    		}
    		else {
    			// A story image keeps fading in for 6000 ms; after that, the fade out waits until
    			// the last typed line equals its full text and then 2000 ms more.
    			if(splash_time < INTRO_IMAGE_MILLIS) {	
    	    		fadeIn();
    	    	}
    	    	else {
    				if(output[intro_pic][intro_text[intro_pic].length - 1].equals(intro_text[intro_pic][intro_text[intro_pic].length - 1])) {
    					final_fade_time = (int) (final_fade_time + elapsed_time);
    					if(final_fade_time > 2000) {
	    					fadeOut();
    					}
    				}
    					
    	    	}
    		}
    	}
    
    }

    /**
     * For a 240 by 320 screen, columns 0 to 7 are drawn, the last cut to 16 pixels wide, and the
     * eleventh row sits at y 320 with zero height.
     */
    private void drawMask() {
    	// The 32 by 32 mask is tiled over the whole screen, with one extra row and column to cover
    	// any leftover space, cut to the screen's edge.
    	for(int i=0;i<grh.w/MASK_SIZE+1;i++)
    		for(int j=0;j<grh.h/MASK_SIZE+1;j++)
    	    	grh.g.drawRGB(mask, 0, MASK_SIZE, i*MASK_SIZE, j*MASK_SIZE, Math.min(MASK_SIZE, grh.w-i*MASK_SIZE), Math.min(MASK_SIZE, grh.h-j*MASK_SIZE), true);
    }
    
    public void onRender2D()
    {
        grh.g.setColor( 0 );
        grh.g.fillRect( 0, 0, grh.w , grh.h );
        if(page == PAGE_SOUND) {
        	choiceWindow.draw((int)elapsed_time);
        	GUI.drawFooter(grh.gameText.getText(5), "drawArrows()", null);
        }     
        else if(page == PAGE_LANGUAGE) { 
        	GUI.drawMenuBackground(grh.h - 20 - GUI.getMenuBGHeight()/2-39, grh.h - 20);

            AEFont.setFont(grh.FONT_SMALL);
                
            //draw menu
            if( !menu.currentMenuIsEmpty() ) {
            	// Items are 13 pixels apart and centered on the middle of the menu background;
            	// five items start 32 pixels above it, plus MENU_TEXT_OFFSET.
            	int menu_top = (grh.h  - 20 - (GUI.getMenuBGHeight()/2)) - ((menu.getCurrentLength() * 13) / 2) + MENU_TEXT_OFFSET;
            	String t;
            	int offset;
            	for( int i = 0; i < menu.getCurrentLength(); i++ ) {
                 	t = menu.getItemAt( i ).getText();
	        		if(i == menu.getCurrentItem()) {
	        			// Over a 700 ms cycle the steps 0 to 6 map to offsets 0, 1, 2, 3, 2, 1, 0,
	        			// so the wings move out by up to 3 pixels and back.
	        			offset = ((selection_mark_time/116));
	        			if(offset > 2)
	        				offset = 6-offset; 
	        			if(offset < 0)
	        				offset = 0;
	        			GUI.drawSelectionWing(true, grh.w/2-AEFont.getStringWidth( t )/2-offset, menu_top+menu.getCurrentItem()*13);
	                 	AEFont.drawString( t, grh.w>>1, menu_top + (i*13), 12 );
	        			GUI.drawSelectionWing(false, grh.w/2+AEFont.getStringWidth( t )/2+offset, menu_top+menu.getCurrentItem()*13);
	        		}
	        		else
	        	 		AEFont.drawString( t, grh.w>>1, menu_top + (i*13), 12 );
            	}
            }

    		//draw footer
    		GUI.drawFooter(null, "drawArrows()", null);
      	 }
        else if(page == PAGE_INTRO) {
        
    		if(splash_number < NO_OF_SPLASHS) {
    			grh.g.drawImage(splash[splash_number], grh.w/2, grh.h/2, Graphics.HCENTER | Graphics.VCENTER);
    			AEFont.setFont(grh.FONT_SMALL);
    			drawMask();
    		}
    		else if(splash_number == NO_OF_SPLASHS) {
    			AEFont.setFont(grh.FONT_SMALL);
    			int x = 24;
    			// A single quote line is centered with its attribution under it, indented one
    			// space width; longer quotes start at x 24. Either way the block starts half its
    			// height above the screen middle, for example 18 pixels above with three lines of
    			// 12 pixels.
    			if(quote_text.length == 1) {
        			AEFont.drawString(quote_text[0], grh.w/2-AEFont.getStringWidth(quote_text[0])/2, grh.h/2-((AEFont.getRowHeight()/2)*quote_text.length));
        			AEFont.drawString(quote_character, grh.w/2-AEFont.getStringWidth(quote_text[0])/2+AEFont.getStringWidth(" "), grh.h/2 + ((AEFont.getRowHeight()/2)*(quote_text.length+1)));
    			}
    			else {
    				AEFont.drawLines(quote_text, x, grh.h/2-((AEFont.getRowHeight()/2)*quote_text.length), (byte)0);
        			AEFont.drawString(" "+quote_character, x, grh.h/2 + ((AEFont.getRowHeight()/2)*(quote_text.length+1)));
    			}
    			drawMask();
    		}
    		else {
    			AEFont.setFont(grh.FONT_SMALL);

    			//draw headline    		
    			AEFont.drawString(grh.gameText.getText(99).toUpperCase(), grh.w/2-AEFont.getStringWidth(grh.gameText.getText(99).toUpperCase())/2, ((grh.h/2 - IMAGE_SCREEN_CENTER_OFFSET - intro1.getHeight() - 3)/2) - AEFont.getRowHeight()/2 - HEADLINE_OFFSET, 0);

	    		//draw the picture of the story
    			if(intro_pic == 0)
    				grh.g.drawImage(intro1, grh.w/2, grh.h/2 - IMAGE_SCREEN_CENTER_OFFSET - intro1.getHeight(), Graphics.HCENTER | Graphics.TOP);
    			else
    				grh.g.drawImage(intro2, grh.w/2, grh.h/2 - IMAGE_SCREEN_CENTER_OFFSET - intro2.getHeight(), Graphics.HCENTER | Graphics.TOP);
				
				//draw two horizontal lines at the top and bottom of the image
	        	grh.g.setColor(9991232);		

				grh.g.drawLine(0, grh.h/2 - IMAGE_SCREEN_CENTER_OFFSET + LINE_OFFSET-1, grh.w  , grh.h/2 - IMAGE_SCREEN_CENTER_OFFSET + LINE_OFFSET-1); //lower line
				grh.g.drawLine(0, grh.h/2 - IMAGE_SCREEN_CENTER_OFFSET - intro1.getHeight() - LINE_OFFSET, grh.w  , grh.h/2 - IMAGE_SCREEN_CENTER_OFFSET - intro1.getHeight() - LINE_OFFSET); //upper line
				
				//draw story text
	    		for(int i=0;i<intro_text[intro_pic].length;i++) {
	    			// Each frame starts again from the full lines and cuts them down to the
	    			// current character count.
	    			output[intro_pic][i] = intro_text[intro_pic][i]; //Initialize storytexts
	    		}

	    		// At TEXT_SPEED 50 one character appears every 50 ms. With splash_time 1000 (20
	    		// characters) and lines of 15 and 12, the first line shows whole, the second shows
	    		// 5 characters, and any later line is empty.
	    		int noOfChars = (int)(splash_time/TEXT_SPEED);
	    		int charStartIndex = 0;
	    		for(int i=0;i<output[intro_pic].length;i++) {
	    			if(noOfChars < output[intro_pic][i].length()+charStartIndex)
	    				output[intro_pic][i] = output[intro_pic][i].substring(0, noOfChars-charStartIndex);
	    			
					charStartIndex+=output[intro_pic][i].length();
	    		}

				// Each line's x comes from its full width, so the text stays in place while it is
				// typed out.
				for(int i=0;i<output[intro_pic].length;i++) {
					//draw the text of a line in the story
					AEFont.drawString(output[intro_pic][i], grh.w/2-AEFont.getStringWidth(intro_text[intro_pic][i])/2, grh.h/2 - IMAGE_SCREEN_CENTER_OFFSET + 12 + (i*AEFont.getRowHeight()), 0);
				}

    			drawMask();
    		}
    	}
    }
    
    
    public void onRender3D()
    {
    }
    
}
