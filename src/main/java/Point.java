/**
 * A hit rectangle: x, y is the top left corner, w, h the size.
 */
public class Point {
	public int x, y, w, h;

	/**
	 * Edges are strict, so boxes that only touch do not intersect. Example: 0..10 and a box
	 * starting at x 10 give false.
	 */
	public boolean intersects(Point p) {
		return x < p.x + p.w && p.x < x + w && y < p.y + p.h && p.y < y + h;
	}

	/** A new pool of n points (its callers pass no pool to reuse). */
	public static Point[] allocate(Point[] reuse, int n) {
		// The reuse argument is ignored; every call builds n fresh points.
		Point[] pool = new Point[n];
		for (int i = 0; i < n; i++) {
			pool[i] = new Point();
		}
		return pool;
	}
}
