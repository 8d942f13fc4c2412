import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Mission 2, the hostage level (game mode 2), played with keys to a win and to a loss. */
public class MissionTwoTest extends GameTestBase {
	@Test
	public void reachingTheObjectiveWins() throws Exception {
		toMenu();
		game.lastMission = 1; // as saved by the win of mission 1
		startMission(1);
		assertEquals(2, GameScreen.gameMode);
		keyDown(RIGHT);
		waitUntil("the objective", () -> game.screenState != 104, 600);
		keyUp(RIGHT);
		assertEquals(105, game.screenState);
		assertTrue(game.lastMission >= 2);
		press(LSK);
		assertEquals(101, game.screenState);
		assertEquals(2, game.missionIndex);
	}

	@Test
	public void dyingLosesAndLeadsBackToTheMenu() throws Exception {
		toMenu();
		game.lastMission = 1;
		startMission(1);
		keyDown(RIGHT);
		waitUntil("in the enemies' range", () -> GameScreen.cameraX >= 196, 200);
		keyUp(RIGHT);
		waitUntil("the player is shot dead", () -> game.screenState == 106, 1500);
		press(LSK);
		assertEquals(3, game.appState);
	}
}
