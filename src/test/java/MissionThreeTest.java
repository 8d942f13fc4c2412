import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import org.junit.Test;

/** Mission 3: the timed level (mode 3) and the wire puzzle at its bomb (mode 4), played with keys. */
public class MissionThreeTest extends GameTestBase {
	/** From the menu into mission 3, as saved after the wins of missions 1 and 2. */
	void startLevel() throws Exception {
		toMenu();
		game.lastMission = 2;
		startMission(2);
		assertEquals(3, GameScreen.gameMode);
	}

	/** Walks right onto the bomb: the puzzle loads once, its hint up. */
	void toPuzzle() throws Exception {
		keyDown(RIGHT);
		waitUntil("the puzzle", () -> GameScreen.lastGameMode == 4, 100);
		keyUp(RIGHT);
		waitFrames(20);
		assertEquals(4, GameScreen.gameMode);
		assertTrue(game.bonusActive);
	}

	/** The key ('4', '5' or '6') of the wire the puzzle expects next, or of another one. */
	int wire(boolean right) {
		return '0' + game.buttonLayout[right ? game.expectedSlot - 1 : game.expectedSlot % 3];
	}

	void failsTo106(int frames) throws Exception {
		waitUntil("the fail animation", () -> game.screenState == 108, frames);
		waitUntil("the failure screen", () -> game.screenState == 106, 100);
	}

	@Test
	public void wiresCutInOrderWinAndSave() throws Exception {
		startLevel();
		toPuzzle();
		press(wire(true)); // ignored under the hint, and the puzzle timer stands
		assertEquals(0, game.stepIndex);
		assertEquals(0, game.secondsElapsed);
		press(FIRE);
		assertFalse(game.bonusActive);
		for (int i = 0; i < 3; i++) {
			assertFalse(game.doneA && game.doneB && game.doneC);
			press(wire(true));
			waitUntil("the wire cut", () -> !game.animRunning && !game.animFinishing, 100);
		}
		assertEquals(105, game.screenState);
		assertEquals(3, game.lastMission);
	}

	@Test
	public void levelTimerRunsOutWhileChasersFallAndDrop() throws Exception {
		startLevel();
		GameScreen.random = new Random() {
			public int nextInt() {
				return game.groupOneHit[0] ? 1 : 0; // drop rolls succeed once the chaser is hit
			}
		};
		while (game.ammo2 >= 30) { // nothing in reach yet: spend ammo so a kill drops some
			press(FIRE);
		}
		keyDown(RIGHT);
		waitUntil("near the bomb", () -> game.cameraX >= 150, 100);
		keyUp(RIGHT);
		for (int i = 0; i < 100 && !game.groupOneDone[0]; i++) {
			press(FIRE);
		}
		assertTrue(game.groupOneDone[0]); // the chaser is shot dead and no longer drawn
		assertTrue(game.ammoDropVisible);
		assertEquals(game.enemyX3[0], game.flyBx);
		int time = game.timeLeft;
		waitUntil("the clock ticks", () -> game.timeLeft < time, 60);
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
		startMission(2);
		toPuzzle();
		assertEquals(0, game.stepIndex + game.secondsElapsed);
		assertFalse(game.wrongChoice || game.doneA || game.doneB || game.doneC);
		press(FIRE);
		failsTo106(16 * 40 + 20);
		assertEquals(2, game.lastMission);
	}
}
