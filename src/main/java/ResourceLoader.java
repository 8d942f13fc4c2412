/*
 * Lazily parses the manifest on the first find into entries, a table from id to that id's lines.
 * spec turns an id's frames, strip or image line into cell sizes, fill colours and an anchor. That
 * one spec drives both the placeholder image and the slicing of frames, so frames line up with the
 * picture. A /id.png must use the same layout: cells side by side on one row. loadAnimationSet
 * reads the sheet and anim lines of an id into the parallel arrays of an AnimationSet.
 */
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loads images, frame sets and sprite sheets by id (pack * 1024 + index). What each id is comes
 * from the manifest /resources.txt (format described at its top), read once. Pictures are blank
 * placeholders (a flat fill and a one-pixel outline per cell) unless a file /<id>.png exists,
 * which is then used instead.
 */
public class ResourceLoader {
	// id -> Vector of String[] (the manifest lines of that id, split into words)
	static Hashtable entries;

	public static Image loadImage(int id) {
		int[][] spec = spec(id);
		Image img = file(id);
		return img != null ? img : placeholder(id, spec);
	}

	public static Frame[] loadFrames(int id) {
		int[][] spec = spec(id);
		Image img = file(id);
		if (img == null) {
			img = placeholder(id, spec);
		}
		int n = spec[0].length;
		Frame[] frames = new Frame[n];
		int x = 0;
		for (int i = 0; i < n; i++) {
			// Every frame starts at the top of the image, and x advances by each cell width to the
			// next cell.
			frames[i] = new Frame(img, x, 0, spec[0][i], spec[1][i], spec[3][0]);
			x += spec[0][i];
		}
		return frames;
	}

	public static AnimationSet loadAnimationSet(int id) {
		AnimationSet set = new AnimationSet();
		// This call must come first: it triggers the manifest read that the direct entries lookup
		// below relies on.
		String[] sheet = find(id, "sheet");
		set.defaultFrames = Math.max(1, number(sheet, 2, 1));
		for (int i = 3; i < sheet.length; i++) {
			if (sheet[i].startsWith("ms=")) {
				set.defaultTime = Integer.parseInt(sheet[i].substring(3));
			} else if (sheet[i].equals("loop")) {
				set.defaultLoop = true;
			}
		}
		Vector lines = (Vector) entries.get(new Integer(id));
		int count = 0;
		for (int i = 0; i < lines.size(); i++) {
			String[] w = (String[]) lines.elementAt(i);
			if (w[0].equals("anim")) {
				// The array size is one past the highest animation number, so numbers left out
				// keep null rows and play by the sheet defaults.
				count = Math.max(count, number(w, 2, 0) + 1);
			}
		}
		set.seq = new int[count][];
		set.time = new int[count][];
		set.dx = new int[count][];
		set.dy = new int[count][];
		set.loop = new boolean[count];
		for (int i = 0; i < lines.size(); i++) {
			String[] w = (String[]) lines.elementAt(i);
			// An anim line is "anim id number loop-or-other steps..."; one without steps is
			// counted but left null.
			if (w[0].equals("anim") && w.length > 4) {
				int a = number(w, 2, 0);
				// Any word other than "loop" makes the animation play once.
				set.loop[a] = w[3].equals("loop");
				Vector steps = new Vector();
				for (int j = 4; j < w.length; j++) {
					addSteps(steps, w[j], set.defaultTime);
				}
				int n = steps.size();
				set.seq[a] = new int[n];
				set.time[a] = new int[n];
				set.dx[a] = new int[n];
				set.dy[a] = new int[n];
				for (int s = 0; s < n; s++) {
					int[] st = (int[]) steps.elementAt(s);
					set.seq[a][s] = st[0];
					set.time[a][s] = st[1];
					set.dx[a][s] = st[2];
					set.dy[a][s] = st[3];
				}
			}
		}
		return set;
	}

	/** Called after each sheet is set up; nothing is pending, so it does nothing. */
	public static void finishLoading() {
	}

	// step "f[:ms[:dx[:dy]]]" or "a-b[:ms[:dx[:dy]]]" (one step per frame a..b)
	static void addSteps(Vector steps, String s, int defaultTime) {
		String[] p = split(s, ':');
		int from, to;
		// Searching from index 1 keeps a leading minus sign from being read as a range.
		int dash = p[0].indexOf('-', 1);
		if (dash > 0) {
			from = Integer.parseInt(p[0].substring(0, dash));
			to = Integer.parseInt(p[0].substring(dash + 1));
		} else {
			from = to = Integer.parseInt(p[0]);
		}
		int ms = p.length > 1 ? Integer.parseInt(p[1]) : defaultTime;
		int dx = p.length > 2 ? Integer.parseInt(p[2]) : 0;
		int dy = p.length > 3 ? Integer.parseInt(p[3]) : 0;
		for (int f = from; f <= to; f++) {
			// Example: "3-5:80:2" adds steps {3,80,2,0}, {4,80,2,0} and {5,80,2,0}.
			steps.addElement(new int[] { f, ms, dx, dy });
		}
	}

	/**
	 * Cell widths, heights, fill colours (-1 = transparent) and the anchor of an id:
	 * { w[], h[], fill[], { anchor } }.
	 */
	static int[][] spec(int id) {
		String[] w = find(id, "frames");
		int n = 1, anchor = Frame.BOTTOM_CENTER;
		if (w != null) {
			n = number(w, 2, 1);
		} else if ((w = find(id, "strip")) != null) {
			n = number(w, 3, 1);
			anchor = Frame.TOP_LEFT;
		} else {
			w = find(id, "image");
			anchor = Frame.TOP_LEFT;
		}
		// The layout is { widths, heights, fills, { anchor } }; fills is filled in below.
		int[][] spec = new int[][] { new int[n], new int[n], null, { anchor } };
		// The size word is at index 3 on a frames line ("frames id n WxH") and at index 2 on strip
		// and image lines.
		int size = w[0].equals("frames") ? 3 : 2;
		for (int i = 0; i < n; i++) {
			spec[0][i] = width(w[size]);
			spec[1][i] = height(w[size]);
		}
		// Options start at index 3; a word there without '=' (a strip's count, a frames line's
		// size) is passed over.
		for (int i = 3; i < w.length; i++) {
			int eq = w[i].indexOf('=');
			if (eq < 0) {
				continue;
			}
			String key = w[i].substring(0, eq), value = w[i].substring(eq + 1);
			if (key.equals("anchor")) {
				spec[3][0] = value.equals("tl") ? Frame.TOP_LEFT : Frame.BOTTOM_CENTER;
			} else if (key.equals("fill")) {
				String[] c = split(value, ',');
				spec[2] = new int[c.length];
				for (int j = 0; j < c.length; j++) {
					spec[2][j] = c[j].equals("-") ? -1 : Integer.parseInt(c[j], 16);
				}
			} else {
				int dash = key.indexOf('-');
				int from = Integer.parseInt(dash < 0 ? key : key.substring(0, dash));
				int to = dash < 0 ? from : Integer.parseInt(key.substring(dash + 1));
				// Per-frame overrides beyond the frame count are dropped. Example: "2-9=8x8" on 4
				// frames resizes frames 2 and 3.
				for (int f = from; f <= to && f < n; f++) {
					spec[0][f] = width(value);
					spec[1][f] = height(value);
				}
			}
		}
		if (spec[2] == null) {
			// Without a fill option the colour is derived from the id: each channel is masked to
			// 0..0x5f and raised by 0x20, so it ends up between 0x20 and 0x7f.
			int h = id * 0x9E3779B1;
			spec[2] = new int[] { ((h >>> 8) & 0x5f5f5f) + 0x202020 };
		}
		return spec;
	}

	/** The cells side by side, each filled and outlined; the rest is transparent. */
	static Image placeholder(int id, int[][] spec) {
		int total = 0, height = 1;
		for (int i = 0; i < spec[0].length; i++) {
			total += spec[0][i];
			height = Math.max(height, spec[1][i]);
		}
		total = Math.max(1, total);
		int[] rgb = new int[total * height];
		int x0 = 0;
		for (int i = 0; i < spec[0].length; i++) {
			int w = spec[0][i], h = spec[1][i];
			// Cells past the end of the fill list reuse its last colour; -1 leaves the cell
			// transparent.
			int fill = spec[2][Math.min(i, spec[2].length - 1)];
			if (fill >= 0) {
				int r = fill >> 16 & 255, g = fill >> 8 & 255, b = fill & 255;
				// Bright fills get an outline at half their value and dark ones at half plus 0x80.
				// Example: 0x202020 (sum 96) gets 0x909090.
				int line = r + g + b > 384 ? (fill >> 1) & 0x7f7f7f : ((fill >> 1) & 0x7f7f7f) + 0x808080;
				for (int y = 0; y < h; y++) {
					for (int x = 0; x < w; x++) {
						boolean edge = x == 0 || y == 0 || x == w - 1 || y == h - 1;
						rgb[y * total + x0 + x] = 0xff000000 | (edge ? line : fill);
					}
				}
			}
			x0 += w;
		}
		// Untouched pixels are 0, fully transparent with alpha on, including the space below cells
		// shorter than the tallest.
		return Image.createRGBImage(rgb, total, height, true);
	}

	static Image file(int id) {
		try {
			// Checking for the stream first means a missing file returns null without an
			// exception; a file that fails to decode also returns null.
			if (ResourceLoader.class.getResourceAsStream("/" + id + ".png") != null) {
				return Image.createImage("/" + id + ".png");
			}
		} catch (Exception e) {
		}
		return null;
	}

	/** The first manifest line of id whose first word is kind. */
	static String[] find(int id, String kind) {
		if (entries == null) {
			read();
		}
		Vector lines = (Vector) entries.get(new Integer(id));
		for (int i = 0; lines != null && i < lines.size(); i++) {
			String[] w = (String[]) lines.elementAt(i);
			if (w[0].equals(kind)) {
				return w;
			}
		}
		return null;
	}

	static void read() {
		entries = new Hashtable();
		String[][] lines = lines("/resources.txt");
		for (int i = 0; i < lines.length; i++) {
			String[] w = lines[i];
			// Blank and comment-only lines have fewer than two words and are skipped; the second
			// word is the id, and lines are kept in file order so find returns the first match.
			if (w.length < 2) {
				continue;
			}
			Integer id = new Integer(Integer.parseInt(w[1]));
			Vector v = (Vector) entries.get(id);
			if (v == null) {
				v = new Vector();
				entries.put(id, v);
			}
			v.addElement(w);
		}
	}

	/** The words of each line of the text file name, '#' to the end of a line left out; null if there is no such file. */
	static String[][] lines(String name) {
		InputStream in = ResourceLoader.class.getResourceAsStream(name);
		if (in == null) {
			return null;
		}
		StringBuffer text = new StringBuffer();
		try {
			for (int c = in.read(); c >= 0; c = in.read()) {
				// Each byte becomes one char, so the text is read as single-byte characters.
				text.append((char) c);
			}
			in.close();
		} catch (Exception e) {
		}
		// Lines split on '\n' alone; a trailing '\r' counts as whitespace in words and disappears.
		String[] lines = split(text.toString(), '\n');
		String[][] words = new String[lines.length][];
		for (int i = 0; i < lines.length; i++) {
			int hash = lines[i].indexOf('#');
			words[i] = words(hash < 0 ? lines[i] : lines[i].substring(0, hash));
		}
		return words;
	}

	static String[] split(String s, char c) {
		Vector v = new Vector();
		int start = 0, i;
		while ((i = s.indexOf(c, start)) >= 0) {
			v.addElement(s.substring(start, i));
			start = i + 1;
		}
		v.addElement(s.substring(start));
		String[] a = new String[v.size()];
		v.copyInto(a);
		return a;
	}

	static String[] words(String s) {
		Vector v = new Vector();
		int i = 0, n = s.length();
		while (i < n) {
			// Any character up to and including space separates words, so tabs and control
			// characters do too.
			while (i < n && s.charAt(i) <= ' ') {
				i++;
			}
			int start = i;
			while (i < n && s.charAt(i) > ' ') {
				i++;
			}
			if (i > start) {
				v.addElement(s.substring(start, i));
			}
		}
		String[] a = new String[v.size()];
		v.copyInto(a);
		return a;
	}

	static int number(String[] w, int i, int def) {
		return i < w.length ? Integer.parseInt(w[i]) : def;
	}

	static int width(String size) {
		// Example: "16x24" gives width 16 and height 24.
		return Integer.parseInt(size.substring(0, size.indexOf('x')));
	}

	static int height(String size) {
		return Integer.parseInt(size.substring(size.indexOf('x') + 1));
	}
}
