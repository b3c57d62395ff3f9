/*
 * Shows an animated loading screen on its own thread. start sets running and launches run, which
 * draws the next of five frames and the loading text, flushes the canvas and sleeps 150 ms. This
 * repeats until stop clears the flag or the sleep is interrupted.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class LoadingScreen implements Runnable {
	public boolean running;
	private static Image[] frames;
	private int frameIndex;
	public StateManager stateManager;
	public GameCanvas canvas;
	private Thread thread;

	public LoadingScreen() {
		running = false;
		frameIndex = 0;
		frames = new Image[5];

		for (int i = 0; i < frames.length; i++) {
			frames[i] = ResourceLoader.loadImage(new StringBuffer().append("/data/2d/128x160/gladius000").append(i).append(".png").toString());
		}
	}

	public final void run() {
		while (running) {
			drawFrame();
			if (canvas != null) {
				canvas.flushGraphics();
			}

			try {
				Thread.sleep(150L);
			} catch (Exception ex) {
				running = false;
			}
		}
	}

	/**
	 * Nothing is drawn, and the frame does not advance, while stateManager is null or paused. The
	 * image's top edge sits at mid-screen with the text 3 pixels below it, and frameIndex wraps
	 * from 4 back to 0.
	 */
	private void drawFrame() {
		if (stateManager != null && !stateManager.paused) {
			Game.graphics.setColor(921102);
			Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
			Game.graphics.drawImage(frames[frameIndex], Game.screenWidth / 2 - frames[frameIndex].getWidth() / 2, Game.screenHeight / 2, 0);
			TextRenderer.setFont((byte)0);
			TextRenderer.draw(new StringBuffer().append(Strings.getString(182)).append("...").toString(),
				Game.screenWidth / 2 - TextRenderer.width(new StringBuffer().append(Strings.getString(182)).append("...").toString()) / 2,
				Game.screenHeight / 2 + frames[frameIndex].getHeight() + 3);
			frameIndex++;
			if (frameIndex > frames.length - 1) {
				frameIndex = 0;
			}
		}
	}

	public final void stop() {
		running = false;
	}

	public final void start() {
		running = true;
		thread = new Thread(this);
		thread.start();
	}
}
