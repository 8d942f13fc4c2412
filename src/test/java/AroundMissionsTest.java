/*
 * Drives the game around its missions with keys and MIDlet calls. It covers the quit dialog (110),
 * opened from the board (104) by the right soft key, by pausing the MIDlet or by a display wider
 * than 240 pixels. It checks that the loading bar stands still while paused and that mission 1,
 * won by shooting every target, is still saved after a restart. Each test starts its own emulator
 * through GameTestBase and reads GameScreen's fields between frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import javax.microedition.lcdui.Displayable;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The quit dialog, pause and resume, mission 1 won and saved with the mission locks across a restart, the too-wide screen. */
public class AroundMissionsTest extends GameTestBase {
	@Test
	public void quitDialogResumesOrLeavesToTheMenu() throws Exception {
		toMenu();
		startMission(0);
		press(RSK);
		assertEquals(110, game.screenState);
		press(LSK);
		assertEquals(104, game.screenState);
		// Opened again, the dialog's right soft key leaves for the menu (appState 3) instead of
		// going back to the board.
		press(RSK);
		press(RSK);
		assertEquals(3, game.appState);
	}

	@Test
	public void pauseSkipsTheTickAndOpensTheQuitDialog() throws Exception {
		startGame();
		waitUntil("the loading bar", () -> game.loadProgress > 0, 100);
		MIDletBridge.getMIDletAccess().pauseApp();
		// Two frames let a tick already under way finish before sampling; frameCount keeps rising
		// while paused, so five more frames with the same progress show that the tick is skipped.
		waitFrames(2);
		int progress = game.loadProgress;
		waitFrames(5);
		assertEquals(progress, game.loadProgress);
		MIDletBridge.getMIDletAccess().startApp();
		waitFrames(2);
		assertTrue(game.loadProgress > progress);
		waitUntil("the sound prompt", () -> game.appState == 1, 400);
		press(RSK);
		press(LSK);
		startMission(0);
		MIDletBridge.getMIDletAccess().pauseApp();
		waitFrames(2);
		assertEquals(110, game.screenState);
	}

	@Test
	public void missionOneIsWonByItsKillsAndSavedToUnlockMissionTwoAfterARestart() throws Exception {
		// A fresh home directory with the file record store gives an empty save that outlives the
		// restart in restartOpensOnlyTheNextMission.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		rms = "file";
		toMenu();
		toBrief(2);
		press(LSK);
		assertEquals(101, game.screenState); // locked: mission 3 refuses to start
		// Two steps left from mission 3's brief reach mission 1, which an empty save leaves open.
		press(LEFT);
		press(LEFT);
		press(LSK);
		waitUntil("the board", () -> game.screenState == 104 && GameScreen.lastGameMode == 1, 200);
		assertEquals(1, GameScreen.gameMode);
		// shootTarget returns after each kill or when the target moves on, so the loop runs until
		// the board gives way, here to the win screen after six kills.
		while (game.screenState == 104) {
			shootTarget();
		}
		assertEquals(6, game.killCount);
		assertEquals(105, game.screenState);
		restartOpensOnlyTheNextMission(1);
	}

	@Test
	public void tooWideScreenHaltsPlayUntilNarrowAgain() throws Exception {
		toMenu();
		startMission(0);
		// Displayable's private width field is set by reflection, so the next frames see 320
		// pixels without resizing the emulated device.
		Field width = Displayable.class.getDeclaredField("width");
		width.setAccessible(true);
		width.setInt(game, 320); // the device display grew wider than 240 pixels
		waitFrames(2);
		assertTrue(game.screenTooWide);
		assertEquals(110, game.screenState);
		width.setInt(game, -1); // narrow again: the size is read anew from the device
		waitFrames(2);
		assertFalse(game.screenTooWide);
		press(LSK);
		assertEquals(104, game.screenState);
	}
}
