/*
 * Drives screen changes and per-frame updates for the current BaseScreen through a small state
 * machine. 1 means switching, 2 means initializing and 0 means running. The machine starts in 2.
 * switchTo queues the next screen and sets state 1. The next update shows the loading screen,
 * unloads the old screen and swaps in the new one. update then keeps calling init until it returns
 * 0 or less, and after that each frame delivers buffered keys, then ticks, renders and paints. Key
 * events arrive from the input thread and are queued under the same lock that update uses.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class StateManager
{
    private GameCanvas canvas;

    private LoadingScreen loadingScreen;

    private BaseScreen current;
    private BaseScreen next;

    private short state;
    private short previousState;

    public boolean paused;

    /**
     * Each buffer has fixed capacity. The checks below store at most 9 events between two updates,
     * and later events are dropped until update drains the buffer.
     */
    private int[] keyBuffer;
    private int[] releaseBuffer;

    private int releaseCount;
    private int keyCount;

    public String errorLog;

    public StateManager(GameCanvas canvas, LoadingScreen loadingScreen)
    {
        this.errorLog = "";
        this.state = 2;

        releaseBuffer = new int[10];
        releaseCount = 0;

        keyBuffer = new int[10];
        keyCount = 0;

        this.canvas = canvas;


	this.loadingScreen = loadingScreen;

        this.paused = false;

	if(loadingScreen!=null) {
	    loadingScreen.canvas = canvas;
	    loadingScreen.stateManager = this;
	}
}

    /**
     * Only the target is recorded here. The old screen is unloaded and the new one initialized
     * later, in update, on the update thread.
     */
    public final void switchTo(BaseScreen screen)
    {
        this.next = screen;

        state = 1;

        if(this.next != null)
        {
            next.resetFlags();
        }
    }

    public final synchronized void keyPressed(int keyCode)
    {
        // While paused, only the center soft key -5 or the 5 key has an effect: it clears the
        // pause, tells the screen through setState(0, 2) and is not queued. Every other key is
        // discarded.
        if(paused && (keyCode == -5 || keyCode == Canvas.KEY_NUM5))
        {
            paused = false;

            if(current != null)
            {
                current.setState(0, 2);
            }
            return;
        }

        // Keys are buffered only while a screen is running, so input that arrives during a switch
        // or init is lost.
        if(current == null || state != 0)
            return;

        if(keyCount < (keyBuffer.length - 1))
        {
            keyBuffer[keyCount] = keyCode;
            keyCount++;
        }
    }

    public final synchronized void keyReleased(int keyCode)
    {
        if(current == null || state != 0)
        {
            return;
        }

        if(releaseCount < (releaseBuffer.length - 1))
        {
            releaseBuffer[releaseCount] = keyCode;
            releaseCount++;
        }
    }

    public final synchronized void update()
    {
        switch(state)
        {
            case 0 :
                if(previousState == 2)
                {
                    previousState = 0;
                }

                if(current == null || paused)
                {
                    break;
                }
                else
                {
                    if(keyCount > 0)
                    {
                        for(int i = 0; i < keyCount; i++)
                        {
                            current.keyPressed(keyBuffer[i]);
                        }

                        keyCount = 0;
                    }

                    if(releaseCount > 0)
                    {
                        for(int i = 0; i < releaseCount; i++)
                        {
                            current.keyReleased(releaseBuffer[i]);
                        }

                        releaseCount = 0;
                    }
                }

                // A screen that is not ready yet is skipped for this frame but still receives its
                // key events.
                if(current.isReady())
                {
                    current.updateTimer();
                    current.tick();
                    current.renderScene();
                    current.paint();

                }

                break;
            case 1 :
                if(current != null)
                {
		    if(loadingScreen!=null) {
			if(!loadingScreen.running)
			    loadingScreen.start();

		    }

                    current.unload();
                }

                current = next;

                if(current != null)
                    current.clearKeyBits();

                previousState = state;
                state = 2;

                break;
            case 2 :

                // init is called once per update until it returns 0 or less. A positive return
                // means there is more to load, and the state stays 2.
                if(current == null || current.init() > 0)
                    break;

                if(loadingScreen != null)
                    loadingScreen.stop();

                current.startTimer();

                previousState = state;
                // Garbage is collected once, after the new screen is initialized and before it
                // starts running.
                System.gc();
                state = 0;

                break;
            default :
                break;
        }
               
        // While paused, sound is stopped again on every frame and the prompt covers the screen.
        // The screen is not updated, because case 0 breaks when paused is set.
        if(paused)
        {
            if(Game.sfx!=null) {
		Game.sfx.stopAll();
	    }
            
            drawPausePrompt();
        }


        Game.graphics.setColor(255, 0, 0);
    }

    public final void pause()
    {
        // When GameSession reports a pause lock, pause requests are ignored.
        if(GameSession.isPauseLocked())
        {
            return;
        }

        if(!paused)
        {
            paused = true;

            if(Game.sfx!=null)
                Game.sfx.stopAll();

            if(current != null)
                current.setState(2, 0);
        }
    }

    private void drawPausePrompt()
    {

        Game.graphics.setColor(921102);
        Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);

        // If drawing the localized text throws, the prompt falls back to the canvas font with a
        // fixed English message. The frame is flushed in either case.
        try
        {
            TextRenderer.setFont((byte)0);
            TextRenderer.draw(Strings.getString(183), Game.screenWidth / 2 - TextRenderer.width(Strings.getString(183)) / 2, Game.screenHeight / 2);
        }
        catch(Exception e)
        {
            Game.graphics.setColor(9991232);
            Game.graphics.drawString("Press 5 to continue.", Game.screenWidth / 2, Game.screenHeight / 2, Graphics.HCENTER|Graphics.TOP);
        }

        canvas.flushGraphics();
    }

}
