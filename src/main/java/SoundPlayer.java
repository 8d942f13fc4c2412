/*
 * Holds one realized MIDI player per slot, loaded ahead of time by load and started by play. The
 * canvas keeps a reference through its constructor and calls stop on pause and quit. stop rewinds
 * every player, so the next play of a slot starts from the beginning. Errors are caught around
 * every media call, so a missing file simply leaves its slot null.
 */
import java.io.InputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Music on MMAPI: slot n holds the player of one MIDI resource /resId.mid. Every failure is
 * swallowed, so with no sound device (or no file) playing does nothing and the game goes on.
 */
public class SoundPlayer {
	Player[] players;

	SoundPlayer(BaseCanvas c, int slots) {
		players = new Player[slots];
		// The canvas stops the music when the game is paused or ends.
		c.sound = this;
	}

	/** loopCount -1 loops forever; x is unused. */
	void load(int slot, int resId, int loopCount, int x) {
		try {
			InputStream in = getClass().getResourceAsStream("/" + resId + ".mid");
			Player p = Manager.createPlayer(in, "audio/midi");
			// Realizing at load time moves the blocking set-up out of play.
			p.realize();
			p.setLoopCount(loopCount);
			players[slot] = p;
		} catch (Throwable e) {
		}
	}

	void play(int slot) {
		if (players[slot] != null) {
			try {
				players[slot].start();
			} catch (Throwable e) {
			}
		}
	}

	void stop() {
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) {
				try {
					players[i].stop();
					// Rewinding here means music resumed after a pause starts from the top.
					players[i].setMediaTime(0);
				} catch (Throwable e) {
				}
			}
		}
	}

	/** Its one caller turns sound on, and it is on from the start. */
	void setEnabled(boolean on) {
	}
}
