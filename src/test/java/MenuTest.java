/*
 * Plays the main menu with keys: the cursor wrapping between rows 0 and 6, the help page scrolled
 * line by line, the sound item switching sound and music together and relabelling itself, and the
 * exit dialog. select only ever presses DOWN, so it relies on the wrap to reach rows above the
 * cursor, and it waits for menuAnimating to clear before the next key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** From start to the menu, and every menu item but the missions, played with keys. */
public class MenuTest extends GameTestBase {
	/** Moves the cursor to row and selects it, waiting for the selection animation to end. */
	void select(int row) throws Exception {
		while (game.menuCursor != row) {
			press(DOWN);
		}
		press(FIRE);
		waitUntil("the selection animation ends", () -> !game.menuAnimating, 100);
	}

	@Test
	public void cursorWrapsAndHelpScrollsAndGoesBack() throws Exception {
		toMenu(FIRE);
		// From row 0, UP wraps to the last row, 6, and DOWN wraps back to 0.
		press(UP);
		assertEquals(6, game.menuCursor);
		press(DOWN);
		assertEquals(0, game.menuCursor);
		select(2);
		assertEquals(4, game.appState);
		assertEquals("HELP", game.titleText);
		press(DOWN);
		press(DOWN);
		assertEquals(2, TextRenderer.scrollLine);
		press(UP);
		assertEquals(1, TextRenderer.scrollLine);
		press(RSK);
		assertEquals(3, game.appState);
	}

	@Test
	public void soundPromptYesPlaysAndTheSoundItemTogglesAndRelabels() throws Exception {
		toMenu(LSK);
		assertTrue(game.soundEnabled && game.musicEnabled);
		select(3);
		assertFalse(game.soundEnabled || game.musicEnabled);
		assertEquals("Sound-Off", game.itemLabels[3]);
		select(3);
		assertTrue(game.soundEnabled && game.musicEnabled);
		assertEquals("Sound-On", game.itemLabels[3]);
	}

	@Test
	public void exitAsksAndNoReturnsAndYesEnds() throws Exception {
		toMenu(LSK);
		select(6);
		assertEquals(7, game.appState);
		press(RSK);
		assertEquals(3, game.appState);
		select(6);
		// The left soft key is held down and never released; the loop then waits up to two seconds
		// for running to turn false.
		keyDown(LSK);
		for (int i = 0; i < 100 && game.running; i++) {
			Thread.sleep(20);
		}
		assertFalse(game.running);
	}
}
