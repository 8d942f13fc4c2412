/*
 * Bridges the MIDP lifecycle to the canvas. The first startApp builds the screen and its loop
 * thread, and later calls post a resume. Pause is queued as an event for the loop thread, while
 * destroy clears the loop flag and stops music directly.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** Creates the GameScreen once, shows it and starts its loop; hands pause and resume to it. */
public class GameMIDlet extends MIDlet {
	GameScreen screen;

	protected void startApp() {
		if (screen == null) {
			screen = new GameScreen(this);
			Display.getDisplay(this).setCurrent(screen);
			screen.start();
		} else {
			screen.postEvent(2);
		}
	}

	protected void pauseApp() {
		if (screen != null) {
			screen.postEvent(1);
		}
	}

	protected void destroyApp(boolean unconditional) {
		if (screen != null) {
			// Clearing the flag lets the loop exit after its current frame; this path does not
			// post event 3.
			screen.running = false;
			if (screen.sound != null) {
				screen.sound.stop();
			}
		}
	}
}
