/**
 * The arc of a thrown bomb. The path is precomputed: pathLength points relative to the
 * thrower, going from x0+distance to x0 for side 0 (the caller draws it distance px to the left,
 * so it flies left) and from x0-distance to x0 for side 1 (flies right). y rises to half the
 * distance at the middle and comes back to y0 at the end. The caller moves step along the path,
 * keeps savedX/savedY and sets done.
 */
public class Animation {
	/**
	 * Parallel arrays of the precomputed arc; index i is the point for step i, from 0 to
	 * pathLength - 1.
	 */
	public int[] pathX, pathY;
	public int pathLength;
	public int step;
	public int savedX, savedY;
	public boolean done;

	public Animation(int x0, int y0, int distance, int side) {
		pathLength = 100;
		pathX = new int[pathLength];
		pathY = new int[pathLength];
		int n = pathLength - 1;
		for (int i = 0; i < pathLength; i++) {
			// Horizontal offset shrinks linearly from distance at i = 0 to 0 at the last point.
			int dx = distance * (n - i) / n;
			pathX[i] = side == 0 ? x0 + dx : x0 - dx;
			// parabola: 0 at both ends, -distance/2 at the middle
			pathY[i] = y0 - 2 * distance * i * (n - i) / (n * n);
		}
		step = 0;
		// Starts marked done, with the saved position at the first point of the path.
		done = true;
		savedX = pathX[0];
		savedY = pathY[0];
	}
}
