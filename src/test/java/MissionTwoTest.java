import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Mission 2, the hostage level (game mode 2), played with keys to a win and to a loss. */
public class MissionTwoTest extends GameTestBase {
	@Test
	public void fightingThroughToTheObjectiveWins() throws Exception {
		toMenu();
		game.lastMission = 1; // as saved by the win of mission 1
		startMission(1);
		assertEquals(2, GameScreen.gameMode);
		for (int i = 0; i < 600 && game.screenState == 104; i++) {
			if (game.bonusActive) {
				press(FIRE); // the hint freezes the level until it is dismissed
			} else if (i % 6 < 3) {
				keyDown(RIGHT);
				waitFrames(1);
				keyUp(RIGHT);
			} else {
				press('5');
			}
		}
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
