/**
 * A sprite sheet: the frames (assigned by the caller after loading) and the animations, each a
 * sequence of frame numbers with a time per step (ms, 0 = hold that step), a per-step motion
 * dx/dy and a loop flag. An animation that was not given plays frame (n % defaultFrames) once.
 * A frame's hit box is its bounds, relative to the actor position.
 */
public class AnimationSet {
	public Frame[] frames;

	/**
	 * Indexed by animation number, one entry per step; a null row or an index outside the array
	 * makes every lookup below use the defaults.
	 */
	int[][] seq = new int[0][];
	int[][] time, dx, dy;
	boolean[] loop;
	int defaultFrames = 1;
	int defaultTime = 100;
	boolean defaultLoop;
	// the actor last updated or set on this sheet: frameWidth/frameHeight answer for it
	Actor last;

	int length(int a) {
		return a >= 0 && a < seq.length && seq[a] != null ? seq[a].length : 1;
	}

	int frameAt(int a, int s) {
		// Example: with defaultFrames 4, an ungiven animation 6 shows frame 2; a negative
		// animation number shows frame 0.
		return a >= 0 && a < seq.length && seq[a] != null ? seq[a][s] : (a < 0 ? 0 : a % defaultFrames);
	}

	int timeAt(int a, int s) {
		// The step s is not range-checked here; Actor keeps it below length(a).
		return a >= 0 && a < seq.length && seq[a] != null ? time[a][s] : defaultTime;
	}

	int dxAt(int a, int s) {
		return a >= 0 && a < seq.length && seq[a] != null ? dx[a][s] : 0;
	}

	int dyAt(int a, int s) {
		return a >= 0 && a < seq.length && seq[a] != null ? dy[a][s] : 0;
	}

	boolean loops(int a) {
		return a >= 0 && a < seq.length && seq[a] != null ? loop[a] : defaultLoop;
	}

	Frame frame(int f) {
		return frames != null && f >= 0 && f < frames.length ? frames[f] : null;
	}

	/** Fills p with the hit box of frame f (it has one), mirrored for transform 2. */
	void box(int f, int transform, Point p) {
		Frame fr = frame(f);
		p.w = fr.width;
		p.h = fr.height;
		// A bottom-centre frame's box starts half its width left and its full height above the
		// actor point. Example: 20x30 gives x -10, y -30.
		p.x = fr.anchor == Frame.TOP_LEFT ? 0 : -fr.width / 2;
		p.y = fr.anchor == Frame.TOP_LEFT ? 0 : -fr.height;
		if (transform == 2) {
			// Mirroring reflects the box about the actor point. Example: a top-left 20-wide box at
			// x 0 becomes x -20, and a centred one at -10 stays at -10.
			p.x = -(p.x + p.w);
		}
	}

	/** Width of the current frame of the last actor updated or set on this sheet (callers pass transform 0 or 2). */
	public int frameWidth(int transform) {
		Frame f = last == null ? null : frame(last.frameIndex);
		return f == null ? 0 : f.width;
	}

	public int frameHeight(int transform) {
		Frame f = last == null ? null : frame(last.frameIndex);
		return f == null ? 0 : f.height;
	}
}
