/*
 * Subclasses supply the tick (initScreen), the render and the map callbacks, which loadResources
 * calls in pack order: tile set, tile mappings, map size, cells, then sections. The loop thread
 * owns game state. Other threads only queue events through postEvent or set key flags under the
 * keyDown lock, and run() moves both into the frame at its start. The static canvas lets
 * screenWidth and screenHeight be called from anywhere once the canvas exists. The record helpers
 * share static buffers: readRecord fills recordData for readInt and readString, and writeInt and
 * writeString fill a caller-allocated writeBuffer.
 */
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The canvas under GameScreen: game loop, keys, frame time, drawing helpers, record store and
 * level-pack reader. The loop thread runs everything: onState(0) once, then each frame the
 * queued lifecycle events, the key edges, one tick (initScreen) and one render into the
 * GameCanvas buffer, which flushGraphics shows. So exactly one tick runs between two renders,
 * and the key edges are still set while render runs.
 */
public abstract class BaseCanvas extends GameCanvas implements Runnable {
	/**
	 * Set by the constructor; the static screen-size helpers read it.
	 */
	static BaseCanvas canvas;
	MIDlet midlet;
	SoundPlayer sound;
	/**
	 * While true, the loop still renders each frame but skips the tick, so the game stands still.
	 */
	protected boolean suspended;
	boolean running;
	boolean started;
	/**
	 * Vector is synchronized, so the lifecycle callbacks can append while the loop thread drains
	 * it.
	 */
	Vector events = new Vector();
	/** ms since the previous frame */
	public int frameTime;
	/** frames run so far (for tests) */
	volatile int frameCount;
	long lastFrame;
	/**
	 * Index is the code from keyIndex (below 32). keyDown is live state; keyPressed and
	 * keyReleased hold the edges for the current frame; nextPressed and nextReleased collect edges
	 * for the next frame.
	 */
	boolean[] keyDown = new boolean[32];
	boolean[] keyPressed = new boolean[32];
	boolean[] keyReleased = new boolean[32];
	boolean[] nextPressed = new boolean[32];
	boolean[] nextReleased = new boolean[32];

	public BaseCanvas(MIDlet m) {
		super(false);
		midlet = m;
		canvas = this;
		setFullScreenMode(true);
	}

	public void onState(int event) {
		// Event 1 pauses, 2 and 5 resume, 3 quits.
		if (event == 1) {
			suspended = true;
			if (sound != null) {
				sound.stop();
			}
		} else if (event == 2 || event == 5) {
			suspended = false;
			// Resetting the clock keeps the pause itself out of the next frameTime.
			lastFrame = System.currentTimeMillis();
		} else if (event == 3) {
			running = false;
			if (sound != null) {
				sound.stop();
			}
			// Ends the application once the loop flag is cleared; the loop stops after the current
			// frame because run() checks running after the tick.
			midlet.notifyDestroyed();
		}
	}

	public abstract void initScreen();

	public abstract void render(Graphics g);

	public abstract void setTileSet(int tileCount, int imageId, int width, int height);

	public abstract void readTileMapping(int index);

	public abstract void createMap(int columns, int rows);

	public abstract void setMapCell(int column, int row, int tile);

	public abstract void allocateEntries(int type, int size);

	public abstract void addEntry(int type, int x, int y);

	public abstract void skipSection(int sectionType);

	/** Called by each tick: frameTime becomes the ms since the previous tick. */
	void advanceFrame() {
		long now = System.currentTimeMillis();
		// Example: ticks at 1000 and 1052 ms give a frameTime of 52. The first tick after a resume
		// measures from the resume time.
		frameTime = (int) (now - lastFrame);
		lastFrame = now;
	}

	/** Lifecycle events from other threads run on the loop thread at the next frame. */
	void postEvent(int event) {
		events.addElement(new Integer(event));
	}

	void start() {
		running = true;
		new Thread(this).start();
	}

	public void run() {
		// Event 0 is sent once, on the loop thread, before any frame; started is set only
		// afterwards, so earlier show and hide callbacks post nothing.
		onState(0);
		started = true;
		lastFrame = System.currentTimeMillis();
		while (running) {
			long now = System.currentTimeMillis();
			// Events run in the order they were posted, before the tick, so a pause takes effect
			// in the same frame.
			while (events.size() > 0) {
				int e = ((Integer) events.elementAt(0)).intValue();
				events.removeElementAt(0);
				onState(e);
			}
			// The copy is taken under the same lock the key callbacks use. A press and a release
			// arriving within one frame therefore both show as edges in the next frame.
			synchronized (keyDown) {
				for (int i = 0; i < 32; i++) {
					keyPressed[i] = nextPressed[i];
					keyReleased[i] = nextReleased[i];
					nextPressed[i] = false;
					nextReleased[i] = false;
				}
			}
			if (!suspended) {
				initScreen();
			}
			// A quit raised during the tick leaves without rendering again.
			if (!running) {
				break;
			}
			render(getGraphics());
			flushGraphics();
			frameCount++;
			// The frame aims at 50 ms: 30 ms of work sleeps 20, and 48 ms or more still sleeps 5
			// so other threads get time.
			long wait = 50 - (System.currentTimeMillis() - now);
			try {
				Thread.sleep(wait < 5 ? 5 : wait);
			} catch (InterruptedException e) {
			}
		}
	}

	protected void showNotify() {
		if (started) {
			postEvent(5);
		}
	}

	protected void hideNotify() {
		if (started) {
			postEvent(1);
		}
	}

	/** Maps a device key code to the game's byte code: the game action, 16+d for digit d, 27/29 soft keys, 3 '#'. */
	int keyIndex(int keyCode) {
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			return 16 + keyCode - KEY_NUM0;
		}
		if (keyCode == KEY_POUND) {
			return 3;
		}
		if (keyCode == -6) {
			return 27;
		}
		if (keyCode == -7) {
			return 29;
		}
		int a = 0;
		try {
			a = getGameAction(keyCode);
		} catch (IllegalArgumentException e) {
		}
		// Only the five standard actions are kept; any other game action, or a code the device
		// rejects, maps to -1 and is ignored.
		return a == UP || a == LEFT || a == RIGHT || a == DOWN || a == FIRE ? a : -1;
	}

	protected void keyPressed(int keyCode) {
		int k = keyIndex(keyCode);
		if (k >= 0) {
			synchronized (keyDown) {
				keyDown[k] = true;
				nextPressed[k] = true;
			}
		}
	}

	protected void keyReleased(int keyCode) {
		int k = keyIndex(keyCode);
		if (k >= 0) {
			synchronized (keyDown) {
				keyDown[k] = false;
				nextReleased[k] = true;
			}
		}
	}

	boolean isKeyPressed(byte k) {
		return keyPressed[k];
	}

	boolean isKeyDown(byte k) {
		return keyDown[k];
	}

	boolean isKeyReleased(byte k) {
		return keyReleased[k];
	}

	void showScreen(int n) {
		if (n == 3) {
			onState(3);
		}
	}

	static void drawImage(Graphics g, Image img, int x, int y, int anchor) {
		if (img != null) {
			g.drawImage(img, x, y, anchor);
		}
	}

	/** Outline of a w x h box. */
	static void drawRect(Graphics g, int x, int y, int w, int h) {
		// Graphics.drawRect covers width + 1 pixels, so passing w - 1 gives an outline exactly w
		// pixels wide.
		g.drawRect(x, y, w - 1, h - 1);
	}

	static int screenWidth() {
		return canvas.getWidth();
	}

	static int screenHeight() {
		return canvas.getHeight();
	}

	// Record store: slot n is record n+1 of the store "save".
	static byte[] recordData;
	static int readOffset;
	static byte[] writeBuffer;
	static int writeOffset;

	static byte[] readRecord(int slot) {
		recordData = null;
		readOffset = 0;
		try {
			RecordStore rs = RecordStore.openRecordStore("save", true);
			// Record ids start at 1 and grow by one, so slot + 1 exists once the next id is past
			// it. Any store error, including a deleted record, leaves recordData null.
			if (rs.getNextRecordID() > slot + 1) {
				recordData = rs.getRecord(slot + 1);
			}
			rs.closeRecordStore();
		} catch (Exception e) {
		}
		return recordData;
	}

	static void writeRecord(int slot, byte[] data) {
		try {
			RecordStore rs = RecordStore.openRecordStore("save", true);
			// Pads the store with empty records until the record for this slot exists. Example:
			// slot 2 in a new store adds records 1, 2 and 3, then overwrites 3.
			while (rs.getNextRecordID() <= slot + 1) {
				rs.addRecord(null, 0, 0);
			}
			rs.setRecord(slot + 1, data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	static int readInt() {
		int v = 0;
		for (int i = 0; i < 4; i++) {
			// Big-endian: four bytes, high byte first, matching writeInt.
			v = (v << 8) | (recordData[readOffset++] & 0xff);
		}
		return v;
	}

	static void writeInt(int v) {
		// The caller must size writeBuffer beforehand; a string takes 4 + 2 * length bytes.
		for (int i = 24; i >= 0; i -= 8) {
			writeBuffer[writeOffset++] = (byte) (v >> i);
		}
	}

	/** A string is its length as an int, then each char as two bytes. */
	static String readString() {
		// Example: "ab" is stored as 00 00 00 02 00 61 00 62.
		char[] c = new char[readInt()];
		for (int i = 0; i < c.length; i++) {
			c[i] = (char) (((recordData[readOffset] & 0xff) << 8) | (recordData[readOffset + 1] & 0xff));
			readOffset += 2;
		}
		return new String(c);
	}

	static void writeString(String s) {
		if (s == null) {
			s = "";
		}
		writeInt(s.length());
		for (int i = 0; i < s.length(); i++) {
			writeBuffer[writeOffset++] = (byte) (s.charAt(i) >> 8);
			writeBuffer[writeOffset++] = (byte) s.charAt(i);
		}
	}

	// Level pack being read: its numbers and the read cursor.
	int[] pack;
	int packPos;
	int packLen;

	/** The next number of the open level pack (0 past its end); n, the bit width in the binary original, is unused. */
	int readBits(int n) {
		return packPos < packLen ? pack[packPos++] : 0;
	}

	/**
	 * Loads level pack id from /levels/id.txt and hands it to the map callbacks; no file, no
	 * load. The file is whitespace-separated numbers; '#' starts a comment to the end of its line.
	 * In this order:
	 *   tileCount imageId tileWidth tileHeight        setTileSet
	 *   tileCount numbers, the mapped value of raw tiles 1..tileCount (readTileMapping reads each)
	 *   columns rows                                  createMap
	 *   rows x columns raw tiles, row by row          setMapCell(column, row, raw)
	 * then sections up to the end of the file:
	 *   -1 type                                       skipSection(type); type 8 reads 4 numbers
	 *   kind n, then n entries "x y"                  allocateEntries(kind, n), addEntry(kind, x, y)
	 *     kinds 4-7 add one number after x y and kind 23 one too: addEntry reads it
	 */
	void loadResources(int id) {
		String[][] lines = ResourceLoader.lines("/levels/" + id + ".txt");
		if (lines == null) {
			return;
		}
		// First pass counts the numbers so the array is allocated once at its final size; a word
		// that is not an integer throws from parseInt.
		packLen = 0;
		for (int i = 0; i < lines.length; i++) {
			packLen += lines[i].length;
		}
		pack = new int[packLen];
		packPos = 0;
		for (int i = 0; i < lines.length; i++) {
			for (int j = 0; j < lines[i].length; j++) {
				pack[packPos++] = Integer.parseInt(lines[i][j]);
			}
		}
		// Rewinds for the reading below. A truncated pack reads zeros from here on rather than
		// failing.
		packPos = 0;
		int tiles = readBits(16);
		setTileSet(tiles, readBits(16), readBits(8), readBits(8));
		for (int i = 1; i <= tiles; i++) {
			readTileMapping(i);
		}
		int cols = readBits(16);
		int rows = readBits(16);
		createMap(cols, rows);
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				setMapCell(c, r, readBits(8));
			}
		}
		// Sections run until the numbers run out; skipSection and addEntry take their extra
		// numbers through readBits, so they must read exactly as many as their section holds.
		while (packPos < packLen) {
			int kind = readBits(8);
			if (kind == -1) {
				skipSection(readBits(8));
			} else {
				int n = readBits(16);
				allocateEntries(kind, n);
				for (int i = 0; i < n; i++) {
					int x = readBits(16);
					addEntry(kind, x, readBits(16));
				}
			}
		}
		// Drops the numbers once everything is handed over; readBits then returns 0 until the next
		// load.
		pack = null;
	}
}
