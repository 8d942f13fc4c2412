/*
 * Plays the sniper boards: mission 1, mission 5 (gameMode 6, lastMission preset to 4) and the
 * sniper round, the menu's second row. A win loops shootTarget while the board or round lasts. A
 * loss aims at the left half of a target's window through shootHostage, which checks that the shot
 * sets companionActor to state 2 and that hostagesLost rises.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Mission 1, mission 5 and the sniper round (the sniper boards, modes 1 and 6), played with keys. */
public class SniperTest extends GameTestBase {
	/** Aims at the left half of the current target's window, where its hostage stands, and shoots the hostage. */
	void shootHostage() throws Exception {
		boolean grid = GameScreen.gameMode == 6;
		// Offsets 2 or 6 put the crosshair in the window's left part, against shootTarget's 6 or
		// 13.
		aim(grid ? 6 : 2, grid ? 6 : 12);
		waitUntil("the gun ready", () -> game.weaponActor.state == 2 && !game.fireLocked, 100);
		int lost = game.hostagesLost;
		press(FIRE);
		assertEquals(2, game.companionActor.state);
		waitUntil("the hostage counted", () -> game.hostagesLost > lost, 100);
	}

	@Test
	public void missionOneIsLostByShootingHostages() throws Exception {
		toMenu();
		startMission(0);
		shootHostage();
		shootHostage();
		// Two shot hostages end mission 1 on the failure screen (106).
		assertEquals(106, game.screenState);
	}

	@Test
	public void missionFiveIsWonToTheFinalScreen() throws Exception {
		toMenu();
		game.lastMission = 4; // as saved by the wins of missions 1 to 4
		startMission(4);
		assertEquals(6, GameScreen.gameMode);
		while (game.screenState == 104) {
			shootTarget();
		}
		assertEquals(105, game.screenState);
		press(LSK);
		// Mission 5's win leads from 105 to 107, the final screen, and then to the menu.
		assertEquals(107, game.screenState);
		press(LSK);
		assertEquals(3, game.appState);
	}

	@Test
	public void missionFiveIsLostByShootingTwoHostages() throws Exception {
		toMenu();
		game.lastMission = 4;
		startMission(4);
		shootHostage();
		assertEquals(104, game.screenState);
		shootHostage();
		assertEquals(106, game.screenState);
	}

	@Test
	public void sniperRoundIsWonByTwentyKills() throws Exception {
		toMenu();
		// DOWN from row 0 selects the second row, which opens the sniper round (appState 6).
		press(DOWN);
		press(FIRE);
		waitUntil("the sniper round", () -> game.appState == 6 && GameScreen.lastGameMode == 1, 100);
		assertTrue(game.secondsLeft > 90);
		while (game.appState == 6) {
			shootTarget();
		}
		assertEquals(20, game.killCount);
		assertEquals(105, game.screenState);
	}

	@Test
	public void sniperRoundIsLostWhenACaptorKillsItsHostage() throws Exception {
		toMenu();
		press(DOWN);
		press(FIRE);
		waitUntil("the sniper round", () -> game.appState == 6 && GameScreen.lastGameMode == 1, 100);
		// With no key pressed, a captor ends the round within 600 frames, with time left and no
		// kill.
		waitUntil("the hostage killed by its captor", () -> game.appState != 6, 600);
		assertEquals(1, game.hostagesLost);
		assertEquals(0, game.killCount);
		assertTrue(game.secondsLeft > 0);
		assertEquals(106, game.screenState);
	}
}
