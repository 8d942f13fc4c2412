import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Mission 4 (mode 5, pack 5146) played with keys: the start hint, then the camp won or the pit lost. */
public class MissionFourTest extends GameTestBase {
	/** From the menu, missions 1 to 3 saved as won: mission 4's brief, its level, and the start hint dismissed. */
	private void startMissionFour() throws Exception {
		toMenu();
		game.lastMission = 3;
		startMission(3);
		assertTrue(game.bonusActive);
		press(RIGHT);
		assertEquals(0, game.cameraX); // the hint holds the level still
		press(FIRE);
		assertFalse(game.bonusActive);
	}

	@Test
	public void campReachedWinsToTheNextBrief() throws Exception {
		startMissionFour();
		keyDown(RIGHT);
		waitUntil("the camp", () -> game.screenState == 103, 100);
		keyUp(RIGHT);
		assertEquals(4, game.lastMission);
		press(LSK);
		assertEquals(105, game.screenState);
		press(LSK);
		assertEquals(101, game.screenState);
		assertEquals(4, game.missionIndex);
		assertEquals("THE END GAME", game.titleText);
	}

	@Test
	public void fallIntoThePitLosesToTheMenu() throws Exception {
		startMissionFour();
		keyDown(LEFT);
		waitUntil("the fall", () -> game.player.state == 7, 40);
		keyUp(LEFT);
		waitUntil("the failure screen", () -> game.screenState == 106, 60);
		press(LSK);
		assertEquals(3, game.appState);
	}
}
