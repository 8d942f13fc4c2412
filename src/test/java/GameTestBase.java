/*
 * Starts GameMIDlet in MicroEmulator's headless runner on a thread of its own and hands the tests
 * its GameScreen. It also offers key presses, frame-counted waits and whole routes through the
 * game: to the menu, to a mission brief, into a mission, and aiming the crosshair to shoot. Every
 * wait counts frames of the game loop through frameCount and throws an AssertionError past a
 * limit, so a stalled or stopped game fails a test instead of hanging it. startGame must run
 * first, because every other helper reads the game field it sets.
 */
import javax.microedition.midlet.MIDlet;
import static org.junit.Assert.assertEquals;

import java.util.function.IntSupplier;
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

	/**
	 * Set by startGame and read by every helper; after stopGame it still points at the stopped
	 * screen.
	 */
	protected GameScreen game;
	/** The emulator's record store: "memory" (new and empty at each start) or "file" (under user.home). */
	protected String rms = "memory";

	/** Starts a new GameMIDlet (empty in-memory record store) and waits for its first frame. */
	protected GameScreen startGame() throws Exception {
		// The MIDlet already current is kept, so a restarted game is told apart from the one
		// before it.
		final MIDlet old = MIDletBridge.getCurrentMIDlet();
		new Thread(() -> Headless.main(new String[] {"--rms", rms, "--appclassloader", "system",
				"--resizableDevice", "240", "320", "GameMIDlet"})).start();
		// Polls up to 200 times at 50 ms, about ten seconds, until a new GameMIDlet has a screen
		// that has drawn at least one frame.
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
		// After posting event 3 it waits up to 100 x 20 ms, two seconds, for running to turn
		// false, and does not fail if it never does.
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
		// The deadline grows with n: five seconds plus 200 ms a frame, so waitFrames(10) allows
		// seven seconds.
		long deadline = System.currentTimeMillis() + 5000 + n * 200L;
		while (game.frameCount < end) {
			// A stopped loop can never reach end, so the wait fails at once instead of sitting out
			// the deadline.
			if (System.currentTimeMillis() > deadline || !game.running) {
				throw new AssertionError("game loop stopped at frame " + game.frameCount);
			}
			Thread.sleep(5);
		}
	}

	/** Runs frames until cond holds, at most maxFrames. */
	protected void waitUntil(String what, java.util.function.BooleanSupplier cond, int maxFrames) throws Exception {
		// The condition is tested before each frame, so one that already holds costs no frame, and
		// maxFrames 0 throws unless it holds at once.
		for (int i = 0; !cond.getAsBoolean(); i++) {
			if (i >= maxFrames) {
				throw new AssertionError("not reached in " + maxFrames + " frames: " + what);
			}
			waitFrames(1);
		}
	}

	protected void keyDown(int keyCode) {
		// Key codes go to the emulator's display, the path a device key takes, rather than to
		// GameScreen directly.
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keyCode);
	}

	protected void keyUp(int keyCode) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keyCode);
	}

	/** A short press: down for two frames, then up for two frames. */
	protected void press(int keyCode) throws Exception {
		// Every press costs four frames of the game loop, two held and two released.
		keyDown(keyCode);
		waitFrames(2);
		keyUp(keyCode);
		waitFrames(2);
	}

	/** From the menu: Start Game, the story, and the brief of mission index. */
	void toBrief(int index) throws Exception {
		press(FIRE);
		// appState 5 on screenState 100 is the story; its left soft key opens the first brief, and
		// each RIGHT steps to the next mission's brief.
		waitUntil("the story", () -> game.screenState == 100 && game.appState == 5, 100);
		press(LSK);
		for (int i = 0; i < index; i++) {
			press(RIGHT);
		}
	}

	/** From the menu: the brief of mission index, and its intro up to the first game frame. */
	void startMission(int index) throws Exception {
		toBrief(index);
		press(LSK);
		// The brief's left soft key starts the intro (102) only for an open mission; a locked one
		// stays on 101.
		assertEquals(102, game.screenState);
		// The board counts as ready once screenState is 104 and lastGameMode has caught up with
		// gameMode.
		waitUntil("the board", () -> game.screenState == 104 && GameScreen.lastGameMode == GameScreen.gameMode, 200);
	}

	/** Starts the game anew on its saved record: the mission after the saved one starts, the one after that is locked. */
	void restartOpensOnlyTheNextMission(int saved) throws Exception {
		stopGame();
		// lastMission is static and would carry the last run's value into the new game; zero makes
		// the restarted game get it only from the record store.
		GameScreen.lastMission = 0; // a new process starts with nothing in memory
		toMenu();
		assertEquals(saved, game.lastMission);
		toBrief(saved + 1);
		// Example with saved 1: brief index 2 (mission 3) refuses with 101, and one LEFT to index
		// 1 (mission 2) starts its intro, 102.
		press(LSK);
		assertEquals(101, game.screenState);
		press(LEFT);
		press(LSK);
		assertEquals(102, game.screenState);
	}

	/** Starts the game without sound and leaves the title for the menu. */
	void toMenu() throws Exception {
		toMenu(RSK);
	}

	/** Starts the game, answers the sound prompt and leaves the title for the menu. */
	void toMenu(int soundAnswer) throws Exception {
		startGame();
		// Up to 400 frames for the loading bar to reach the sound prompt (appState 1); the answer
		// leads to the title (2), and LSK leads on to the menu (3).
		waitUntil("the sound prompt", () -> game.appState == 1, 400);
		press(soundAnswer);
		assertEquals(2, game.appState);
		press(LSK);
		assertEquals(3, game.appState);
	}

	/** Taps toward target on one axis until the value lies in [lo, hi]. */
	void moveInto(IntSupplier value, int lo, int hi, int less, int more) throws Exception {
		// Each round holds the key until the value is within 12 of the window, then releases it,
		// and taps once more if the value lies outside. At most 400 rounds run, and no failure is
		// raised if the window is never reached.
		for (int i = 0; i < 400 && (value.getAsInt() < lo || value.getAsInt() > hi); i++) {
			int key = value.getAsInt() < lo ? more : less;
			keyDown(key);
			waitUntil("near", () -> value.getAsInt() > lo - 12 && value.getAsInt() < hi + 12, 200);
			keyUp(key);
			waitFrames(1);
			if (value.getAsInt() < lo || value.getAsInt() > hi) {
				keyDown(key = value.getAsInt() < lo ? more : less);
				waitFrames(1);
				keyUp(key);
				waitFrames(1);
			}
		}
	}

	/** Moves the crosshair dx and dy pixels into the current target's window (a 34 x 29 grid cell, or 10 x 27). */
	void aim(int dx, int dy) throws Exception {
		// Mode 6 boards are a 5-column grid of 34 x 29 cells; other boards have 15 columns of 10 x
		// 27.
		boolean grid = GameScreen.gameMode == 6;
		int slot = game.targetSlots[game.targetIndex], cols = grid ? 5 : 15;
		// Example: slot 7 on the grid with dx 13 and dy 6 gives x = 2*34+13 = 81 and y = 1*29+6 =
		// 35.
		int x = (slot % cols) * (grid ? 34 : 10) + dx, y = (slot / cols) * (grid ? 29 : 27) + dy;
		// X must land within one pixel of x; Y may fall anywhere from y to y+6.
		moveInto(() -> game.cursorX, x - 1, x + 1, LEFT, RIGHT);
		moveInto(() -> game.cursorY, y, y + 6, UP, DOWN);
	}

	/** Aims at the right half of the current target's window and shoots when the target stands there. */
	void shootTarget() throws Exception {
		boolean grid = GameScreen.gameMode == 6;
		int index = game.targetIndex, steps = game.killCount;
		aim(grid ? 13 : 6, grid ? 6 : 12);
		// Waits for offsetX inside (-15, 20), the weapon in state 2 and fire unlocked; if
		// targetIndex changes meanwhile, the target has moved on and the call returns without
		// shooting.
		waitUntil("the target in the window", () -> game.targetIndex != index || game.offsetX < 20 && game.offsetX > -15
				&& game.weaponActor.state == 2 && !game.fireLocked, 400);
		if (game.targetIndex != index) {
			return;
		}
		press(FIRE);
		// Only a shot that puts the target actor in state 4 waits for killCount to rise; otherwise
		// the caller's loop simply aims again.
		if (game.targetActor.state == 4) {
			waitUntil("the kill counted", () -> game.killCount > steps, 100);
		}
	}
}
