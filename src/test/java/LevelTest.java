import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/**
 * Each mission's level pack (src/main/resources/levels) loads when its mode starts, with the entries
 * the mode reads; all five in one run, as a player goes from mission to mission.
 */
public class LevelTest extends GameTestBase {
	/** Starts mode as the program does: gameMode set, the next tick's changeState loads its pack. */
	private void enter(int mode) throws Exception {
		GameScreen.gameMode = mode;
		waitUntil("mode " + mode + " loaded", () -> GameScreen.lastGameMode == mode, 20);
		waitFrames(2);
		assertNotNull(game.tileLayer);
	}

	/** The mapped tile under the feet of a player started at screen (56, startY), the view at the map's bottom (8-pixel tiles). */
	private int startGround(int startY) {
		return game.tileMap[56 / 8][(GameScreen.mapRows * 8 - 320 + startY) / 8];
	}

	@Test
	public void everyPackLoadsWithItsEntries() throws Exception {
		startGame();
		waitUntil("the sound prompt", () -> game.appState == 1, 400);
		enter(1);
		assertEquals(105, game.leftSlotX.length);
		assertEquals(105, game.rightSlotX.length);
		assertEquals(105, game.coverX.length);
		enter(6);
		assertEquals(35, game.gridSlotX.length);
		assertEquals(35, game.gridCoverX.length);
		assertEquals(7, game.railX.length);
		enter(2);
		assertEquals(101, startGround(264));
		assertEquals(6, game.enemies.length);
		assertEquals(game.enemies3.length, game.ceilingSprites.length);
		assertEquals(2, GameScreen.bossWipeX.length);
		assertEquals(2, game.guards.length);
		assertEquals(1, game.extraPositions.length);
		enter(3);
		assertEquals(230, startGround(289));
		assertEquals(2, game.bulletX.length);
		assertEquals(1, game.enemies2.length);
		assertEquals(1, game.extraPositions.length);
		enter(5);
		assertEquals(48, startGround(288));
		assertEquals(1, game.doorPos2.length);
		assertEquals(1, GameScreen.enemySpawns2.length);
		assertEquals(1, game.mapLayer21.length);
		assertEquals(1, game.extraPositions.length);
	}
}
