/*
 * Runs the game from a full-screen canvas: the constructor fills shared static fields in grh, and
 * the run loop's repeated processPaint calls build the engine lazily before stepping the current
 * module each frame. The first call only flushes, the second sets up graphics, loading screen,
 * sound, renderer, fonts, saved data, text, Bluetooth and the title, menu and fight modules, and
 * every call after that runs currentHandle.process(). Key presses, key releases and pausing go to
 * the module handle once it exists, and painting and key handlers share the canvas lock, so a key
 * event cannot land in the middle of a frame.
 */
package Main;

import TelviNex.AEDevice;
import TelviNex.AERenderer;

import TelbeNia.AEFont;
import TelbeNia.AELoadingScreen;
import TelbeNia.AEModule;
import TelbeNia.AEModuleHandle;
import TelbeNia.GameText;
import TelbeNia.Sound;
import TelbeNia.TextOutput;
import TelbeNia.grh;

import MimeVo.ContentPool;

import com.Syvevo.AEBluetooth.FLBluetooth;

import java.util.Random;

import javax.microedition.lcdui.game.GameCanvas;

/**
* The main canvas of the game.
*/
public class MainCanvas extends GameCanvas	{

	//-- The current module handle the canvas passes interaction to.
	private AEModuleHandle	currentHandle = null;

	private MainMIDlet app;

	private int keyStates,
				 keyEvents;
								 
	private AELoadingScreen loadingScreen;
	
	
	MainCanvas( MainMIDlet app )
	{
		// Passing false keeps key events coming to keyPressed and keyReleased instead of
		// suppressing them.
		super( false );
		this.app = app;

		setFullScreenMode( true );

		grh.canvas = this;	
		grh.rnd	= new Random();
		grh.midlet = app;
						
		try {
			// A failure here is only logged, so the canvas is still built, just without a version
			// string.
			grh.version = "v " + app.getAppProperty ("MIDlet-Version");
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Before the engine is set up the handle is null and a pause does nothing.
	 */
	public void pause() {
	    if(currentHandle != null) {
	        currentHandle.pause();
		}
	}
	
	public void showError( String error ) {
	    grh.g.drawString( error, 0, 0, 0 );
	    flushGraphics();
	}
	
	//-- loading...
	protected boolean first = true;
	protected boolean init = false;    
	
	/**
	 * Returning after the first flush lets the blank canvas appear before the slow setup that runs
	 * on the next call.
	 */
	synchronized void processPaint()	
	{
		if ( first )
		{
			first = false;
			flushGraphics();
			return;
		}
		
		// init engine
		if ( !init )	
		{
			init = true;
			
			// set static graphics reference
	   		grh.g = getGraphics();
			// Read here rather than in the constructor, after the full-screen canvas has been
			// shown once.
			grh.w = getWidth();
			grh.h = getHeight();

			grh.text	= new TextOutput();	

			//-- prepare loading screen
			loadingScreen = new AELoadingScreen();
			loadingScreen.setCanvas( this );
			// Started before the long loading below; the same loading screen is handed to the
			// module handle later.
			loadingScreen.start();
	   		
	   		grh.sound 		= new Sound();
			grh.m_Sound		= false;
			grh.display		= app.getDisplay();

			grh.device		= AEDevice.create();
			grh.renderer	= new AERenderer( grh.device );

			//-- add render layers
			grh.renderer.addLayer( true );
			grh.renderer.addLayer( true );
			grh.renderer.addLayer( true );
			grh.renderer.addLayer( true );
			grh.renderer.addLayer( true );
			
			//-- set graphics
			AEFont.setGraphics( grh.g );	
			
			//-- add font
			AEFont.addFont( "/data/2d/240x320/font_gladiator_small.png", (byte)2, 15, 16 );
			AEFont.setRowHeight( 12, 0 );
			AEFont.setSpacing( 1, 0 );	
			AEFont.addFont( "/data/2d/240x320/font_gladiator_big.png", (byte)1, 9, 16 );
			AEFont.setRowHeight( 20, 1 );
			AEFont.setSpacing( 0, 1 );				

			//-- prepare resolution specific resources
			ContentPool.prepareResources();
			
			//-- load resources
			grh.loadSettings();
			// Settings and records are read before the text is built, because setLanguage uses
			// grh.lang and the unlocked values are copied just below.
			grh.loadRecords();

			//-- load game text
			grh.gameText = new GameText();
			grh.gameText.setLanguage( grh.lang );
			grh.last_unlocked_character = grh.unlocked_character;
			grh.last_unlocked_difficulty = grh.unlocked_difficulty;

			//-- init bluetooth manager
			FLBluetooth.init(3);
			
			//-- init modules
			currentHandle = new AEModuleHandle( this, loadingScreen );
			grh.handle = currentHandle;
			
			// Each slot is indexed by an M_ constant, and the title module is the first one set on
			// the handle.
			grh.modules = new AEModule[grh.MODULES];
			grh.modules[grh.M_TITLE] = new ModTitle();
			grh.modules[grh.M_MENU] = new ModMenu();
			grh.modules[grh.M_FIGHT] = new ModFight();
			
			currentHandle.setModule( grh.modules[grh.M_TITLE] );
		}

		//-- process module
		currentHandle.process();
	}

	/**
	 * Frees Bluetooth and pooled content; the MIDlet calls this while being destroyed.
	 */
	synchronized void clearResource()	
	{
		FLBluetooth.release();
		ContentPool.finalRelease();
	}

	/**
	 * Runs once per pass of the run loop, after the sleep, copying keyEvents into keyStates.
	 */
	synchronized void processKeyState()	{ keyStates = keyEvents; }

	public synchronized void keyPressed(int keyCode) { 
	    if( currentHandle != null ) { 
	        currentHandle.onKeyPress( keyCode ); 
	    } 
	} 
	
	public synchronized void keyRepeated(int keyCode) { }
	
	public void hideNotify()
	{
		pause();
	}

	public void showNotify()
	{
	}
	
	public synchronized void keyReleased(int keyCode) { 
	    if( currentHandle != null ) { 
	        currentHandle.onKeyRelease( keyCode ); 
	    } 
	}

	public AEModuleHandle getHandle()	{ return currentHandle; }

}
