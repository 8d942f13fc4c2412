/*
 * Plays mission 4 from the menu with lastMission set to 3, so its brief is open without a saved
 * record. Position is tracked as map x, the screen x plus cameraX. Helpers fight rightward past
 * shooters, walk to a map x, and make a long jump with the '3' key. toTheMine leaves the player at
 * map x 312, and from there each test takes one path: jump the mine, walk onto it, or jump and
 * walk on into the pit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import org.junit.Test;

/**
 * Mission 4 (mode 5, pack 5146) played with keys: the start hint, then the camp won past two shooters, the mine, the
 * rope over the pit, the thrower, a third shooter and the chaser, or the mission lost on the mine or in the pit.
 */
public class MissionFourTest extends GameTestBase {
	/** From the menu, missions 1 to 3 saved as won: mission 4's brief, its level, and the start hint dismissed. */
	private void startMissionFour() throws Exception {
		toMenu();
		// Three won missions open mission index 3 in the brief list.
		game.lastMission = 3;
		startMission(3);
		assertTrue(game.hintOpen);
		press(RIGHT);
		assertEquals(0, game.cameraX); // the hint holds the level still
		press(FIRE);
		assertFalse(game.hintOpen);
	}

	/** The player's x on the map. */
	private int mapX() {
		return game.playerX + game.cameraX;
	}

	/** Shoots and steps right while the condition holds. */
	private void fightWhile(BooleanSupplier on) throws Exception {
		// Each round fires, then holds RIGHT for two frames; at most 100 rounds run, and the
		// callers' asserts catch a condition still unmet.
		for (int i = 0; i < 100 && on.getAsBoolean(); i++) {
			press(FIRE);
			keyDown(RIGHT);
			waitFrames(2);
			keyUp(RIGHT);
		}
	}

	/** Holds right to map x, pressed anew every 40 frames as a player would if the walk stalls. */
	private void walkTo(int x) throws Exception {
		for (int i = 0; i < 120 && mapX() < x; i++) {
			// RIGHT is released and pressed again on rounds 0, 40 and 80, with 120 frames at most
			// before the assert.
			if (i % 40 == 0) {
				keyUp(RIGHT);
				waitFrames(1);
				keyDown(RIGHT);
			}
			waitFrames(1);
		}
		keyUp(RIGHT);
		assertTrue("map x " + x, mapX() >= x);
	}

	/** A long jump: it comes down a step above the ground and drops the rest while standing. */
	private void longJump() throws Exception {
		press('3');
		// State 1 marks the landing; the three frames after it leave time for the rest of the
		// drop.
		waitUntil("the landing", () -> game.player.state == 1, 30);
		waitFrames(3);
	}

	/** Past the first two shooters, shot dead, to a long jump's length before the mine's trigger (x 340 to 365). */
	private void toTheMine() throws Exception {
		startMissionFour();
		fightWhile(() -> !(game.enemyDead[0] && game.enemyDead[1]));
		// From 312 a long jump clears the trigger, while walking on reaches it, which
		// hiddenMineKillsUnderfoot relies on.
		walkTo(312);
	}

	@Test
	public void campReachedWinsToTheNextBrief() throws Exception {
		toTheMine();
		assertTrue(GameScreen.enemyX[1] > 180 && GameScreen.enemyY[1] > 280); // the second shooter dashed in and dropped
		longJump(); // over the mine
		assertFalse(game.mineBlasting);
		walkTo(425); // at the near edge of the pit (x 440 to 463)
		press(DOWN); // grabs the rope member beyond it
		assertEquals(18, game.player.state);
		assertTrue(game.levelEndFlag);
		// State 18 holds while the rope carries the player; back in state 1, the player must stand
		// past the pit's far edge at 463.
		waitUntil("across the pit", () -> game.player.state == 1, 30);
		assertTrue(mapX() > 463);
		keyDown(RIGHT);
		// Walking stops once bombMidLeft[0] is set, and fightWhile takes over up to map x 800.
		waitUntil("the thrower's bomb", () -> game.bombMidLeft[0], 20);
		keyUp(RIGHT);
		fightWhile(() -> mapX() < 800);
		assertTrue(game.moverDead[0] && game.enemyDead[2] && game.chaserSpent[0]); // the thrower, shooter and chaser beyond
		keyDown(RIGHT);
		waitUntil("the camp", () -> game.screenState == 103, 40);
		keyUp(RIGHT);
		// Reaching the camp (103) has already saved mission 4 as won; LSK then shows the win
		// screen, and the next LSK opens mission 5's brief.
		assertEquals(4, game.lastMission);
		press(LSK);
		assertEquals(105, game.screenState);
		press(LSK);
		assertEquals(101, game.screenState);
		assertEquals(4, game.missionIndex);
		assertEquals("THE END GAME", game.titleText);
	}

	@Test
	public void shotsFiredAwayFromEveryEnemyHurtNone() throws Exception {
		startMissionFour();
		// LEFT faces the player away from every enemy before the three shots.
		press(LEFT);
		for (int i = 0; i < 3; i++) {
			press(FIRE);
			waitFrames(25); // each shot flies out at the left edge
		}
		for (int i = 0; i < game.enemyDead.length; i++) {
			assertFalse(game.enemyDead[i]);
			assertEquals(0, game.enemyHits[i]);
		}
		for (int i = 0; i < game.moverHits.length; i++) {
			assertEquals(0, game.moverHits[i]);
		}
		for (int i = 0; i < game.chaserHits.length; i++) {
			assertEquals(0, game.chaserHits[i]);
		}
	}

	@Test
	public void hiddenMineKillsUnderfoot() throws Exception {
		toTheMine();
		keyDown(RIGHT);
		waitUntil("the mine", () -> game.mineBlasting, 10);
		keyUp(RIGHT);
		// Health is already zero as soon as the blast starts.
		assertEquals(0, game.health);
		waitUntil("the failure screen", () -> game.screenState == 106, 60);
	}

	@Test
	public void fallIntoThePitLosesToTheMenu() throws Exception {
		toTheMine();
		longJump();
		keyDown(RIGHT);
		// Without a second jump, walking on from the landing reaches the pit, and state 7 is the
		// fall.
		waitUntil("the fall", () -> game.player.state == 7, 40);
		keyUp(RIGHT);
		waitUntil("the failure screen", () -> game.screenState == 106, 60);
		press(LSK);
		assertEquals(3, game.appState);
	}
}
