/*
 * Runs the game as a MIDlet. The constructor builds the canvas and a worker thread, and startApp
 * shows the canvas and starts that thread. run then calls canvas.update with a 2 ms sleep between
 * calls until destroyApp, reached directly or through quit, sets the volatile destroyed flag.
 */
package Main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

public class MainMIDlet extends MIDlet implements Runnable
{
	private MainCanvas canvas;
	private Display display;
	private boolean started = false;
	private volatile boolean destroyed = false;
	private Thread thread;

	public MainMIDlet()
	{
		display = Display.getDisplay(this);
		canvas = new MainCanvas(this);
		
        thread = new Thread(this);
	}

	public Display getDisplay()
	{
		return display;
	}

	public void startApp()
	{
		// The platform may call startApp again after pauseApp, and a Thread can only be started
		// once, so this flag keeps a resume from starting the thread a second time.
		if (!started)
		{
			display.setCurrent(canvas);

			thread.start();
			started = true;
		}
	}

	public void pauseApp()
	{
		canvas.pause();
	}

	public void destroyApp(boolean unconditional)
	{
		destroyed = true;
		MainCanvas.destroy();
		notifyDestroyed();			
	}

	public void run()
	{
		try
		{
			while(!destroyed)
			{
				if (!destroyed)
				{
				canvas.update();
				}

				try
				{
					Thread.sleep(2);
				}
				catch (InterruptedException ie)
				{
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void quit()
	{
		destroyApp(false);
	}
}
