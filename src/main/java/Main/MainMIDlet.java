package Main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
* The main class of the game.
*/
public class MainMIDlet  extends MIDlet implements Runnable	{

	//-- Main canvas of the game. Handles all input and graphics. 
	private MainCanvas 		canvas;
	
	//-- Video display of the application.
	private Display			display;    

	/**
	 * Stops a second startApp after a resume from starting the same thread again, which would
	 * throw.
	 */
	private boolean started = false;
	private volatile boolean paused = false;	
	private Thread prThread;

	public MainMIDlet()	
	{
		display	 	= Display.getDisplay( this );
		canvas		= new MainCanvas( this );

        prThread	= new Thread( this );
	}

    //-- Returns the video display of the application.
	public Display getDisplay()		{ return display; }

	public void startApp()
	{
		if ( !started )	
		{
			display.setCurrent( canvas );
			prThread.start();
			started = true;
		}
	}
	
	public void pauseApp()	{ canvas.pause(); }
	
	public void destroyApp( boolean unconditional )	{
		// Setting paused stops the loop from painting or polling keys while resources are
		// released.
		paused = true;
		canvas.clearResource();
		notifyDestroyed();
	}

	//-- Runnable interface
	public void run() 
	{
		try {
			// The loop never ends by itself and only exits if an exception escapes from the
			// canvas.
			while(true)
			{
				// Flushed outside the canvas lock: flushGraphics waits for the display's event
				// thread, which may itself wait for that lock to hand over a key.
				if(!paused) { canvas.processPaint(); canvas.flushGraphics(); }
				// The 2 ms sleep is the only pause between frames, so the frame rate depends
				// mostly on how long processing takes.
				try { Thread.sleep(2); } catch (InterruptedException e) {}
				if(!paused) canvas.processKeyState();
			}
		}
		catch ( Exception e )
		{	e.printStackTrace();	}
	}	 

	//-- quits the game
	public void quit()	{ destroyApp( false ); }
}
