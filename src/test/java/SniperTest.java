import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.IntSupplier;
import org.junit.Test;

/** Mission 1, mission 5 and the sniper round (the sniper boards, modes 1 and 6), played with keys. */
public class SniperTest extends GameTestBase {
	/** Taps toward target on one axis until the value lies in [lo, hi]. */
	void moveInto(IntSupplier value, int lo, int hi, int less, int more) throws Exception {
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

	/** Aims the crosshair at the current target's window and shoots it once it stands in the window. */
	void shootTarget() throws Exception {
		boolean grid = GameScreen.gameMode == 6;
		int slot = game.targetSlots[game.selIndex], cols = grid ? 5 : 15;
		int cellW = grid ? 34 : 10, cellH = grid ? 29 : 27, right = grid ? 17 : 7;
		int x = (slot % cols) * cellW + right - 1, y = (slot / cols) * cellH + (grid ? 6 : 12);
		moveInto(() -> game.cursorX, x - 1, x + 1, LEFT, RIGHT);
		moveInto(() -> game.cursorY, y, y + 6, UP, DOWN);
		int steps = game.stepCount;
		waitUntil("the target in the window", () -> game.offsetX < 20 && game.offsetX > -15
				&& game.weaponActor.state == 2 && !game.fireLocked, 200);
		press(FIRE);
		if (game.targetActor.state == 4) {
			waitUntil("the kill counted", () -> game.stepCount > steps, 100);
		}
	}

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
		startMission(4);
		assertEquals(6, GameScreen.gameMode);
		while (game.screenState == 104) {
			shootTarget();
		}
		assertEquals(105, game.screenState);
		press(LSK);
		assertEquals(107, game.screenState);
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
