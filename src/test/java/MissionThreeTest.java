/*
 * Plays mission 3 from the menu with lastMission set to 2. The timed level is fought through until
 * walking past map x 700 loads gameMode 4, the wire puzzle, with its hint shown. Wire keys are
 * built from buttonLayout and expectedSlot, so the tests hold whatever order the puzzle deals.
 * failsTo106 waits for the fail animation (108) and then the failure screen (106).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import org.junit.Test;

/** Mission 3: the timed level (mode 3) fought through to the bomb, and the wire puzzle there (mode 4), played with keys. */
public class MissionThreeTest extends GameTestBase {
	/** From the menu into mission 3, as saved after the wins of missions 1 and 2. */
	void startLevel() throws Exception {
		toMenu();
		game.lastMission = 2;
		startMission(2);
		assertEquals(3, GameScreen.gameMode);
	}

	/** Shoots and steps right until the player's map x reaches x, standing while a chaser runs at the player. */
	void fightTo(int x) throws Exception {
		for (int i = 0; i < 150 && game.playerX + game.cameraX < x; i++) {
			press(FIRE);
			// RIGHT is held for three frames only when neither chaser is active and unspent; while
			// one is coming, the loop stands and fires.
			if (!(game.activeFlags[0] && !game.chaserSpent[0] || game.activeFlags[1] && !game.chaserSpent[1])) {
				keyDown(RIGHT);
				waitFrames(3);
				keyUp(RIGHT);
			}
		}
	}

	/** Fights through the two shooters, the thrower and the two chasers, then walks onto the bomb: the puzzle loads, its hint up. */
	void toPuzzle() throws Exception {
		fightTo(700);
		assertTrue(game.enemyDead[0] && game.enemyDead[1] && game.moverDead[0] && game.chaserSpent[0] && game.chaserSpent[1]);
		keyDown(RIGHT);
		// lastGameMode turns 4 when the puzzle loads; 20 more frames pass before gameMode and the
		// hint are checked.
		waitUntil("the puzzle", () -> GameScreen.lastGameMode == 4, 40);
		keyUp(RIGHT);
		waitFrames(20);
		assertEquals(4, GameScreen.gameMode);
		assertTrue(game.hintOpen);
	}

	/** The key ('4', '5' or '6') of the wire the puzzle expects next, or of another one. */
	int wire(boolean right) {
		// For expectedSlot 1 to 3 the two indexes always differ: with 2, the right wire is
		// buttonLayout[1] and another is buttonLayout[2], while with 3 the other wraps to
		// buttonLayout[0]; adding '0' turns the digit into its key.
		return '0' + game.buttonLayout[right ? game.expectedSlot - 1 : game.expectedSlot % 3];
	}

	void failsTo106(int frames) throws Exception {
		waitUntil("the fail animation", () -> game.screenState == 108, frames);
		waitUntil("the failure screen", () -> game.screenState == 106, 100);
	}

	/** The win saves gameMode 4 beside lastMission 3: after a restart mission 4 is open and mission 5 still locked. */
	@Test
	public void wiresCutInOrderWinAndSave() throws Exception {
		// A fresh home with the file record store keeps the win for the restart check.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		rms = "file";
		startLevel();
		toPuzzle();
		press(wire(true)); // ignored under the hint, and the puzzle timer stands
		assertEquals(0, game.stepIndex);
		assertEquals(0, game.secondsElapsed);
		press(FIRE);
		assertFalse(game.hintOpen);
		for (int i = 0; i < 3; i++) {
			// All three done flags must not be set before the last wire; each cut is waited out
			// until both animation flags clear.
			assertFalse(game.doneA && game.doneB && game.doneC);
			press(wire(true));
			waitUntil("the wire cut", () -> !game.animRunning && !game.animFinishing, 100);
		}
		assertEquals(105, game.screenState);
		assertEquals(3, game.lastMission);
		restartOpensOnlyTheNextMission(3);
	}

	@Test
	public void holdingRightAloneIsKilledBeforeTheBomb() throws Exception {
		startLevel();
		keyDown(RIGHT);
		waitUntil("killed", () -> game.dying, 300);
		keyUp(RIGHT);
		assertEquals(3, GameScreen.gameMode);
		waitUntil("the failure screen", () -> game.screenState == 106, 60);
	}

	@Test
	public void levelTimerRunsOutAfterTheFirstFight() throws Exception {
		startLevel();
		// Each call aims one pixel past the current map x, so every round fires and steps; at most
		// 30 rounds, stopping once the first chaser is gone.
		for (int i = 0; i < 30 && !game.chaserGone[0]; i++) {
			fightTo(game.playerX + game.cameraX + 1);
		}
		assertTrue(game.enemyDead[0]); // the first shooter and the first chaser are shot dead, the chaser no longer drawn
		int time = game.timeLeft;
		waitUntil("the clock ticks", () -> game.timeLeft < time, 60);
		// The limit allows 61 clock ticks of 40 frames each, 2440 frames.
		failsTo106(61 * 40); // a tick of the clock takes 2 s (40 frames)
	}

	@Test
	public void wrongWireLosesThenAFreshPuzzleTimesOut() throws Exception {
		startLevel();
		toPuzzle();
		press('5');
		press(wire(false));
		failsTo106(100);
		assertEquals(0, GameScreen.gameMode);
		press(LSK);
		// After the loss, choosing mission 3 again loads a fresh puzzle with the step, clock and
		// every choice flag reset.
		startMission(2);
		toPuzzle();
		assertEquals(0, game.stepIndex + game.secondsElapsed);
		assertFalse(game.wrongChoice || game.doneA || game.doneB || game.doneC);
		press(FIRE);
		// Left alone after the hint, the puzzle fails within 16 x 40 + 20 = 660 frames, and
		// lastMission stays 2.
		failsTo106(16 * 40 + 20);
		assertEquals(2, game.lastMission);
	}
}
