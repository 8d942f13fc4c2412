/*
 * Starts the game, which opens at appState 0, and waits for the loading bar to reach the sound
 * prompt, appState 1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends GameTestBase {
	@Test
	public void loadingBarRunsToTheSoundPrompt() throws Exception {
		startGame();
		assertEquals(0, game.appState);
		waitUntil("the loading bar passes the logo", () -> game.loadProgress > 0, 100);
		waitUntil("the sound prompt", () -> game.appState == 1, 400);
	}
}
