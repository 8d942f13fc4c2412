import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import org.junit.Test;

/** Mission 1, mission 5 and the sniper round (the sniper boards, modes 1 and 6), played with keys. */
public class SniperTest extends GameTestBase {
	@Test
	public void missionOneIsWonByItsKillsAndSaved() throws Exception {
		toMenu();
		startMission(0);
		assertEquals(1, GameScreen.gameMode);
		while (game.screenState == 104) {
			shootTarget();
		}
		assertEquals(6, game.stepCount);
		assertEquals(105, game.screenState);
		assertTrue(game.lastMission >= 1);
	}

	@Test
	public void missionOneIsLostByShootingHostages() throws Exception {
		toMenu();
		startMission(0);
		for (int shot = 0; shot < 2; shot++) {
			int slot = game.targetSlots[game.selIndex];
			moveInto(() -> game.cursorX, (slot % 15) * 10 + 2, (slot % 15) * 10 + 2, LEFT, RIGHT);
			moveInto(() -> game.cursorY, (slot / 15) * 27 + 12, (slot / 15) * 27 + 18, UP, DOWN);
			waitUntil("the gun ready", () -> game.weaponActor.state == 2 && !game.fireLocked, 100);
			int lost = game.enemySteps;
			press(FIRE);
			assertEquals(2, game.companionActor.state);
			waitUntil("the hostage counted", () -> game.enemySteps > lost, 100);
		}
		assertEquals(106, game.screenState);
	}

	@Test
	public void missionFiveIsWonToTheFinalScreen() throws Exception {
		toMenu();
		game.lastMission = 4; // as saved by the wins of missions 1 to 4
		// Targets in windows whose right half the crosshair cannot reach cost hostages; this draw has none early on.
		GameScreen.random = new Random(20);
		startMission(4);
		assertEquals(6, GameScreen.gameMode);
		while (game.screenState == 104) {
			shootTarget();
		}
		assertEquals(105, game.screenState);
		press(LSK);
		assertEquals(107, game.screenState);
		press(LSK);
		assertEquals(3, game.appState);
	}

	@Test
	public void sniperRoundIsWonByTwentyKills() throws Exception {
		toMenu();
		press(DOWN);
		press(FIRE);
		waitUntil("the sniper round", () -> game.appState == 6 && GameScreen.lastGameMode == 1, 100);
		assertTrue(game.secondsLeft > 90);
		while (game.appState == 6) {
			shootTarget();
		}
		assertEquals(20, game.stepCount);
		assertEquals(105, game.screenState);
	}
}
