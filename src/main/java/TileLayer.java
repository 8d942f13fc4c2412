/*
 * Keeps a grid of tile numbers over one tile image plus a list of decoration frames at world
 * positions. init sets the size and image and must come before setCell and draw, and again after
 * dispose. draw walks only the rows and columns that fall inside the view at the scroll origin,
 * then stamps every decoration shifted by the same scroll.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The map layer: a grid of tile numbers drawn from one tile image (tile t, 1-based, is cell t-1
 * of the image, cells in rows of image width / tile width; 0 draws nothing), plus decoration
 * frames stamped at world positions. draw shows the view of viewWidth x viewHeight at the
 * scroll origin scrollX, scrollY.
 */
public class TileLayer {
	public int scrollX, scrollY;
	int viewWidth, viewHeight;
	int columns, rows;
	Image tiles;
	int tileWidth, tileHeight;
	/**
	 * Row-major, index row * columns + column; values are stored as shorts.
	 */
	short[] cells;
	Vector decorations = new Vector();

	public static TileLayer create(int width, int height) {
		TileLayer layer = new TileLayer();
		layer.viewWidth = width;
		layer.viewHeight = height;
		return layer;
	}

	public void init(int columns, int rows, Image tiles, int tileWidth, int tileHeight) {
		this.columns = columns;
		this.rows = rows;
		this.tiles = tiles;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		cells = new short[columns * rows];
	}

	// createMap calls it with 400 and false; nothing reads these settings, so it does nothing.
	public void configure(int value, boolean flag) {
	}

	public void setCell(int column, int row, int tile) {
		cells[row * columns + column] = (short) tile;
	}

	public void scrollTo(int x, int y) {
		scrollX = x;
		scrollY = y;
	}

	/** Stamps frame f at world position x, y; it is drawn with the map. */
	public void addDecoration(Frame f, int x, int y) {
		decorations.addElement(new Object[] { f, new int[] { x, y } });
	}

	public void draw(Graphics g) {
		int perRow = tiles.getWidth() / tileWidth;
		// Example: scrollX 40 and 16 px tiles start at column 2, drawn at x = 32 - 40 = -8. A
		// negative scroll starts at column 0.
		int c0 = Math.max(0, scrollX / tileWidth);
		int r0 = Math.max(0, scrollY / tileHeight);
		for (int r = r0; r < rows && r * tileHeight - scrollY < viewHeight; r++) {
			// A column is drawn while its left edge is still inside the view width.
			for (int c = c0; c < columns && c * tileWidth - scrollX < viewWidth; c++) {
				int t = cells[r * columns + c] - 1;
				if (t < 0) {
					continue;
				}
				// Example: a 64 px wide image with 16 px tiles holds 4 tiles per row, so tile 6
				// (index 5) comes from 16, 16.
				g.drawRegion(tiles, (t % perRow) * tileWidth, (t / perRow) * tileHeight, tileWidth, tileHeight, 0,
						c * tileWidth - scrollX, r * tileHeight - scrollY, Graphics.TOP | Graphics.LEFT);
			}
		}
		// Decorations are drawn after the tiles, so they appear on top; all of them are drawn, and
		// the Graphics clip keeps off-screen ones from showing.
		for (int i = 0; i < decorations.size(); i++) {
			Object[] d = (Object[]) decorations.elementAt(i);
			int[] p = (int[]) d[1];
			((Frame) d[0]).draw(g, p[0] - scrollX, p[1] - scrollY, 0);
		}
	}

	public void dispose() {
		tiles = null;
		cells = null;
		decorations.removeAllElements();
	}
}
