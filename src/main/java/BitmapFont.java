import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game font. The glyph frames carry no art, so text is drawn with the system font, in the
 * colour the caller set; black, the colour of the screens behind the text, draws as white.
 */
public class BitmapFont {
	Frame[] glyphs;
	Font font;

	public static BitmapFont create(Frame[] glyphs) {
		BitmapFont f = new BitmapFont();
		f.glyphs = glyphs;
		return f;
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

	/** anchor as in Graphics.drawString; 0 is TOP|LEFT and VCENTER centres the line on y. */
	public void drawString(Graphics g, String s, int x, int y, int anchor) {
		if (s == null) {
			return;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
			y -= getHeight() / 2;
		}
		if ((anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) == 0) {
			anchor |= Graphics.LEFT;
		}
		if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
			anchor |= Graphics.TOP;
		}
		int color = g.getColor();
		if (color == 0) {
			g.setColor(0xffffff);
		}
		g.setFont(font());
		g.drawString(s, x, y, anchor);
		g.setColor(color);
	}
}
