/*
 * Draws white text with the shared BitmapFont that the constructor stores in a static field, so an
 * instance must be built before any static call. The panel form wraps the body into lines, clamps
 * the static scrollLine to the lines that exist and draws the visible ones inside a temporary
 * clip. It then restores the caller's clip.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Static text drawing in white: one line, or a panel with a title line and a body that breaks
 * at '^' and wraps to the box width, clipped to the box and scrolled by scrollLine lines.
 */
public class TextRenderer {
	public static int scrollLine;
	static BitmapFont font;

	/** GameScreen builds the one font before any text is drawn. */
	public TextRenderer(BitmapFont font, Frame[] glyphs) {
		TextRenderer.font = font;
	}

	/** One line; anchor 1 (HCENTER) centres it on x, with y as the top. */
	public static void drawText(Graphics g, String s, int x, int y, int anchor) {
		font.draw(g, s, x, y, anchor, 0xffffff);
	}

	/**
	 * A panel in the box x, y, w, h: the title sits just above the box, the body fills it. anchor
	 * 17 centres the lines, 20 starts them at x. flag 1 turns scrolling off.
	 */
	public static void drawText(Graphics g, String title, String body, int x, int y, int w, int h, int anchor, int flag) {
		int lineHeight = font.getHeight();
		Vector lines = wrap(body, w);
		// At least one line is shown even when the box is shorter than a line.
		int visible = Math.max(1, h / lineHeight);
		int first = 0;
		if (flag == 0 && lines.size() > 0) {
			// The clamp is written back, so scrolling stops at the ends. Example: 10 lines, 4
			// visible: scrollLine stays within 0..6.
			scrollLine = Math.max(0, Math.min(scrollLine, lines.size() - visible));
			first = scrollLine;
		}
		boolean center = (anchor & Graphics.HCENTER) != 0;
		int lx = center ? x + w / 2 : x;
		int la = Graphics.TOP | (center ? Graphics.HCENTER : Graphics.LEFT);
		int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
		if (title != null && title.length() > 0) {
			// The title is drawn before the clip is narrowed, so it can sit above the box.
			font.draw(g, title, lx, y - 20 - lineHeight, la, 0xffffff);
		}
		// clipRect intersects with the current clip, so the body never draws outside either the
		// box or the caller's clip.
		g.clipRect(x, y, w, h);
		for (int i = first; i < lines.size() && i - first < visible; i++) {
			font.draw(g, (String) lines.elementAt(i), lx, y + (i - first) * lineHeight, la, 0xffffff);
		}
		g.setClip(cx, cy, cw, ch);
	}

	/** Breaks s at '^' and wraps each piece at spaces to width w. */
	static Vector wrap(String s, int w) {
		Vector lines = new Vector();
		if (s == null || s.length() == 0) {
			return lines;
		}
		int start = 0;
		// Using <= handles a piece after a trailing '^', which adds an empty final line; "a^^b"
		// likewise gives an empty middle line.
		while (start <= s.length()) {
			int end = s.indexOf('^', start);
			if (end < 0) {
				end = s.length();
			}
			String line = "";
			int i = start;
			while (i < end) {
				int sp = s.indexOf(' ', i);
				if (sp < 0 || sp > end) {
					sp = end;
				}
				String word = s.substring(i, sp);
				String next = line.length() == 0 ? word : line + " " + word;
				// A word is only moved to a new line when the line already has text, so a single
				// word wider than w stays whole on its own line.
				if (line.length() > 0 && font.stringWidth(next) > w) {
					lines.addElement(line);
					line = word;
				} else {
					line = next;
				}
				i = sp + 1;
			}
			lines.addElement(line);
			start = end + 1;
		}
		return lines;
	}
}
