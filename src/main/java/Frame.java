/*
 * Describes a rectangle of a shared image plus the anchor used to place it. draw passes that
 * region to Graphics.drawRegion with a MIDP transform. The anchor is applied after the transform,
 * so a mirrored bottom-centre frame keeps its feet on the same point.
 */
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

	public Frame(Image image, int srcX, int srcY, int width, int height, int anchor) {
		this.image = image;
		this.srcX = srcX;
		this.srcY = srcY;
		this.width = width;
		this.height = height;
		this.anchor = anchor;
	}

	public void draw(Graphics g, int x, int y, int transform) {
		g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
	}
}
