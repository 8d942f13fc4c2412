import static org.junit.Assert.assertEquals;

import javax.microedition.midlet.MIDlet;
import org.junit.After;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs GameMIDlet in MicroEmulator with no window, in this JVM, and drives it as a player
 * would: device key codes go in through the emulator's display, and the test waits on frames
 * of the game loop. GameScreen's fields are read directly (same package and class loader).
 */
public abstract class GameTestBase {
	// Device key codes as MicroEmulator sends them.
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7, POUND = '#';

	protected GameScreen game;

	/** Starts a new GameMIDlet (empty in-memory record store) and waits for its first frame. */
	protected GameScreen startGame() throws Exception {
		final MIDlet old = MIDletBridge.getCurrentMIDlet();
		new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
				"--resizableDevice", "240", "320", "GameMIDlet"})).start();
		for (int i = 0; i < 200; i++) {
			MIDlet m = MIDletBridge.getCurrentMIDlet();
			if (m != old && m instanceof GameMIDlet && ((GameMIDlet) m).screen != null
					&& ((GameMIDlet) m).screen.frameCount > 0) {
				return game = ((GameMIDlet) m).screen;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the game did not start");
	}

	@After
	public void stopGame() throws Exception {
		if (game != null && game.running) {
			game.postEvent(3);
			for (int i = 0; i < 100 && game.running; i++) {
				Thread.sleep(20);
			}
		}
	}

	/** Waits until n more frames (tick + render) have run. */
	protected void waitFrames(int n) throws Exception {
		int end = game.frameCount + n;
		long deadline = System.currentTimeMillis() + 5000 + n * 200L;
		while (game.frameCount < end) {
			if (System.currentTimeMillis() > deadline || !game.running) {
				throw new AssertionError("game loop stopped at frame " + game.frameCount);
			}
			Thread.sleep(5);
		}
	}

	/** Runs frames until cond holds, at most maxFrames. */
	protected void waitUntil(String what, java.util.function.BooleanSupplier cond, int maxFrames) throws Exception {
		for (int i = 0; !cond.getAsBoolean(); i++) {
			if (i >= maxFrames) {
				throw new AssertionError("not reached in " + maxFrames + " frames: " + what);
			}
			waitFrames(1);
		}
	}

	protected void keyDown(int keyCode) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
	}

	protected void keyUp(int keyCode) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
	}

	/** A short press: down for two frames, then up for two frames. */
	protected void press(int keyCode) throws Exception {
		keyDown(keyCode);
		waitFrames(2);
		keyUp(keyCode);
		waitFrames(2);
	}

	/** From the menu: Start Game, the story, the brief of mission index, and its intro. */
	void startMission(int index) throws Exception {
		press(FIRE);
		waitUntil("the story", () -> game.screenState == 100 && game.appState == 5, 100);
		press(LSK);
		for (int i = 0; i < index; i++) {
			press(RIGHT);
		}
		press(LSK);
		assertEquals(102, game.screenState);
		waitUntil("the board", () -> game.screenState == 104 && GameScreen.lastGameMode == GameScreen.gameMode, 200);
	}

	void toMenu() throws Exception {
		startGame();
		waitUntil("the sound prompt", () -> game.appState == 1, 400);
		press(RSK);
		press(LSK);
	}
}
