/*
 * Plays mission 2 from the menu with lastMission set to 1 and tracks the player in map
 * coordinates, screen position plus camera. fightTo walks right and stops to fire only while a
 * hint is open or foe finds a live enemy, mover or (if asked) captor ahead. UP, DOWN and ride
 * script the stair and lift steps between floors. Whether captors are shot decides whether
 * hostages are executed, which separates the win from the hostage-rule failure.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Mission 2 (game mode 2, level 2091) played with keys: won by fighting through (stairs, two lift
 * rides, hostages freed, guard posts, the boss pair), lost to the first shooter, and the hostage
 * rule.
 */
public class MissionTwoTest extends GameTestBase {
	int wx() {
		return GameScreen.playerX + GameScreen.cameraX;
	}

	int wy() {
		return GameScreen.playerY + GameScreen.cameraY;
	}

	boolean ahead(int x, int y) {
		// Ahead means up to 150 pixels to the right and within 30 of the player's y. Example: with
		// the player at (1000, 176), a foe at (1100, 190) counts, but not one at (1160, 176) or at
		// (1100, 210).
		return x > wx() && x < wx() + 150 && Math.abs(y - wy()) < 30;
	}

	/** A live enemy stands ahead on the player's floor (captors only when shootCaptors). */
	boolean foe(boolean shootCaptors) {
		for (int i = 0; i < game.enemyDead.length; i++) {
			// the boss pair only once out of their gates (#5 after #4 falls)
			if (!game.enemyDead[i] && (i < 4 || game.enemyDead[4] && GameScreen.enemyY[i] > 450)
					&& ahead(GameScreen.enemyX[i], GameScreen.enemyY[i])) {
				return true;
			}
		}
		for (int i = 0; i < game.moverDead.length; i++) {
			if (!game.moverDead[i] && ahead(GameScreen.moverX[i], GameScreen.moverY[i])) {
				return true;
			}
		}
		for (int i = 0; shootCaptors && i < game.captorDead.length; i++) {
			if (!game.captorDead[i] && ahead(GameScreen.captorX[i], GameScreen.captorY[i])) {
				return true;
			}
		}
		return false;
	}

	/** Walks right to map x, shooting whatever stands ahead and dismissing hints. */
	void fightTo(int x, boolean shootCaptors) throws Exception {
		// At most 2000 rounds, ending at map x or when the board leaves 104; before firing, RIGHT
		// is released so the player stands to shoot.
		for (int i = 0; i < 2000 && wx() < x && game.screenState == 104; i++) {
			if (game.hintOpen || foe(shootCaptors)) {
				keyUp(RIGHT);
				press(FIRE);
			} else {
				keyDown(RIGHT);
				waitFrames(1);
			}
		}
		keyUp(RIGHT);
	}

	/** From the start, through the stairs onto the lift cell and up to the upper floor. */
	void toUpperFloor(boolean shootCaptors) throws Exception {
		fightTo(790, shootCaptors); // stopped by the wall under the landing
		press(UP); // jump into the stair door: onto the landing
		// State 23 at map y 392 marks the player on the landing.
		waitUntil("on the landing", () -> game.player.state == 23 && wy() == 392, 20);
		press(UP); // and off the stair
		fightTo(1000, true);
		ride(UP);
	}

	void ride(int key) throws Exception {
		// The player must already stand on the lift cell; the wait then covers the ride and the
		// landing, and state 20 counts as not yet landed.
		waitUntil("on the lift cell", () -> GameScreen.onElevatorCell, 10);
		press(key);
		assertTrue(game.elevatorRiding);
		waitUntil("the ride's end", () -> !game.elevatorRiding, 200);
		waitUntil("landed", () -> !GameScreen.noGround && game.player.state != 20, 200);
	}

	void toMission() throws Exception {
		toMenu();
		game.lastMission = 1; // as saved by the win of mission 1
		startMission(1);
		assertEquals(2, GameScreen.gameMode);
	}

	@Test
	public void fightingThroughByStairsAndLiftsToTheObjectiveWins() throws Exception {
		toMission();
		toUpperFloor(true); // the lift takes the player up to the upper floor
		assertEquals(0, GameScreen.scrollY);
		assertEquals(176, wy());
		assertEquals(1114, wx());
		fightTo(1330, true);
		ride(DOWN); // lift 0 back down, past the wall that shuts the lower floor
		fightTo(3690, true); // the camera stops in the boss area until shooter #4 falls
		// Shooter #4 is out of its gate at map y 456; after one LEFT press, up to 20 shots are
		// fired until it is dead.
		waitUntil("shooter #4 out of its gate", () -> GameScreen.enemyY[4] == 456, 200);
		press(LEFT);
		for (int i = 0; i < 20 && !game.enemyDead[4]; i++) {
			press(FIRE);
		}
		fightTo(4000, true);
		assertEquals(105, game.screenState);
		assertTrue(game.lastMission >= 2);
		assertEquals(0, game.hostagesKilled);
		assertTrue(game.hostageThanked[0] && game.hostageThanked[1] && game.captorDead[2]);
	}

	@Test
	public void holdingRightWalksIntoTheShootersAndLoses() throws Exception {
		toMission();
		keyDown(RIGHT);
		waitUntil("the player is killed", () -> game.screenState == 106, 600);
		keyUp(RIGHT);
		// The loss comes before map x 400, within the first shooter's reach.
		assertTrue(wx() < 400);
		press(LSK);
		assertEquals(3, game.appState);
	}

	@Test
	public void aFreedHostageIsRescuedAndTwoExecutedFailTheMission() throws Exception {
		toMission();
		fightTo(505, false); // into captor #0's zone, holding fire
		// With fire held back, captor #0 executes its hostage within 200 frames and is left
		// attacking.
		waitUntil("hostage #0 executed", () -> game.hostagesKilled == 1, 200);
		assertTrue(game.attacking[0]);
		toUpperFloor(true); // captor #1 shot: his hostage goes free
		assertTrue(game.captorDead[1] && !game.attacking[1] && game.hostageThanked[1]);
		assertEquals(1, game.hostagesKilled);
		// Captor #2 is spared too, and the second execution fails the mission within 100 more
		// frames.
		fightTo(1145, false); // into captor #2's zone
		waitUntil("hostage #2 executed", () -> game.hostagesKilled == 2, 200);
		assertTrue(game.attacking[2] && !game.attacking[1]);
		waitUntil("the mission failed", () -> game.screenState == 106, 100);
	}
}
