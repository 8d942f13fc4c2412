import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One drawable sprite frame: a region of an image. The point given to draw is the frame's
 * anchor: the bottom centre (the feet of a sprite) or the top left corner.
 */
public class Frame {
	public static final int BOTTOM_CENTER = Graphics.BOTTOM | Graphics.HCENTER;
	public static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;

	public Image image;
	public int srcX, srcY;
	public int width, height;
	public int anchor;
	// part of the region that lies inside the image (a real file may be smaller than declared)
	int drawW, drawH;

	public Frame(Image image, int srcX, int srcY, int width, int height, int anchor) {
		this.image = image;
		this.srcX = srcX;
		this.srcY = srcY;
		this.width = width;
		this.height = height;
		this.anchor = anchor;
		drawW = Math.min(width, image.getWidth() - srcX);
		drawH = Math.min(height, image.getHeight() - srcY);
	}

	public void draw(Graphics g, int x, int y, int transform) {
		if (drawW <= 0 || drawH <= 0) {
			return;
		}
		g.drawRegion(image, srcX, srcY, drawW, drawH, transform, x, y, anchor);
	}
}
