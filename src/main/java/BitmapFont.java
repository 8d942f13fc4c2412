/*
 * Stands in for a glyph-based font by drawing with the small plain system font, created on first
 * use and kept. drawString takes the colour already set on the Graphics and swaps black for white.
 * draw is the common path that TextRenderer also calls with an explicit colour. It fills in
 * missing anchor parts, because Graphics.drawString rejects an anchor that has only a horizontal
 * or only a vertical flag.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game font. The glyph frames carry no art, so text is drawn with the system font, in the
 * colour the caller set; black, the colour of the screens behind the text, draws as white.
 */
public class BitmapFont {
	Font font;

	public static BitmapFont create(Frame[] glyphs) {
		// The glyph frames are ignored; every call returns a fresh font over the same system font.
		return new BitmapFont();
	}

	Font font() {
		if (font == null) {
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		}
		return font;
	}

	public int getHeight() {
		return font().getHeight();
	}

	public int stringWidth(String s) {
		return s == null ? 0 : font().stringWidth(s);
	}

	/** anchor as in Graphics.drawString; 0 is TOP|LEFT. */
	public void drawString(Graphics g, String s, int x, int y, int anchor) {
		int color = g.getColor();
		draw(g, s, x, y, anchor, color == 0 ? 0xffffff : color);
	}

	/** Draws s in color; g keeps its own colour. */
	void draw(Graphics g, String s, int x, int y, int anchor, int color) {
		if (s == null) {
			return;
		}
		if ((anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) == 0) {
			// Example: anchor 1 (HCENTER) becomes HCENTER | TOP; 0 becomes TOP | LEFT.
			anchor |= Graphics.LEFT;
		}
		if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
			anchor |= Graphics.TOP;
		}
		int old = g.getColor();
		g.setColor(color);
		// The font stays set on g afterwards; only the colour is restored.
		g.setFont(font());
		g.drawString(s, x, y, anchor);
		g.setColor(old);
	}
}
