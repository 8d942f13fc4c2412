/**
 * A hit rectangle: x, y is the top left corner, w, h the size.
 */
public class Point {
	public int x, y, w, h;

	public boolean intersects(Point p) {
		return x < p.x + p.w && p.x < x + w && y < p.y + p.h && p.y < y + h;
	}

	/** Returns a pool of at least n points, keeping the points of reuse. */
	public static Point[] allocate(Point[] reuse, int n) {
		if (reuse != null && reuse.length >= n) {
			return reuse;
		}
		Point[] pool = new Point[n];
		for (int i = 0; i < n; i++) {
			pool[i] = reuse != null && i < reuse.length ? reuse[i] : new Point();
		}
		return pool;
	}
}
