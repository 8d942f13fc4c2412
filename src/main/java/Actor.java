/*
 * Plays one animation of an AnimationSet for a sprite and caches the sheet frame it shows in
 * frameIndex, so paint and the hit-box methods read that field instead of looking the frame up
 * again. setState and setFrame restart the timing, and update turns elapsed milliseconds into step
 * changes. Every setter and update first records this actor as its sheet's last user, and
 * AnimationSet.frameWidth and frameHeight answer for that actor. So when actors share a sheet,
 * those sizes are only meaningful right after touching the actor of interest.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A sprite playing one animation (state) of its sheet at x, y, with a MIDP transform as its
 * direction (0 = faces right, 2 = mirrored, faces left).
 */
public class Actor {
	public int x, y;
	public AnimationSet animationSet;
	public int state;
	public int direction;
	// the sheet's frame number shown now
	public int frameIndex;
	/**
	 * Position inside the current animation's step list; it indexes the sheet's per-step arrays,
	 * so it must stay below the animation's length.
	 */
	public short step;
	/**
	 * Milliseconds spent in the current step; update carries the overshoot into the next step
	 * rather than dropping it.
	 */
	int time;
	/**
	 * Set when a non-looping animation passes its last step; after that update returns false until
	 * setState or setFrame clears it.
	 */
	boolean ended;

	/**
	 * Makes this actor the one that the sheet's frameWidth and frameHeight describe; every setter
	 * and update calls it first.
	 */
	private void touch() {
		if (animationSet != null) {
			animationSet.last = this;
		}
	}

	/**
	 * Refreshes the cached frame from state and step; with no sheet it falls back to frame 0.
	 */
	private void show() {
		touch();
		frameIndex = animationSet == null ? 0 : animationSet.frameAt(state, step);
	}

	public void setState(int state) {
		this.state = state;
		step = 0;
		time = 0;
		ended = false;
		show();
	}

	/**
	 * No show() here, because the frame number does not depend on direction; only paint, getDx and
	 * the hit box apply the mirror.
	 */
	public void setDirection(int direction) {
		this.direction = direction;
		touch();
	}

	/** Jumps to step n of the current animation, which then plays on from there. */
	public void setFrame(int n) {
		step = (short) n;
		time = 0;
		ended = false;
		show();
	}

	public void setX(int x) {
		this.x = x;
		touch();
	}

	public void setY(int y) {
		this.y = y;
		touch();
	}

	public int getFrameIndex() {
		return frameIndex;
	}

	public AnimationSet getAnimation() {
		return animationSet;
	}

	/** Advances by dt ms; true while the animation plays, false once a one-shot one has ended. */
	public boolean update(int dt) {
		touch();
		if (animationSet == null || ended) {
			return false;
		}
		// A step time of 0 or less holds the animation on this step: nothing advances and the
		// cached frame is left as it is.
		int d = animationSet.timeAt(state, step);
		if (d <= 0) {
			return true;
		}
		time += dt;
		// Several steps can pass in one call. Example: three steps of 100 ms, looping, step 0, dt
		// 250: time 250 becomes 150 at step 1, then 50 at step 2, and the loop stops.
		while (time >= d) {
			time -= d;
			if (step + 1 < animationSet.length(state)) {
				step++;
			} else if (animationSet.loops(state)) {
				step = 0;
			} else {
				// The actor stays on its last step, and time is zeroed so a later setFrame or
				// setState starts cleanly.
				ended = true;
				time = 0;
				show();
				return false;
			}
			d = animationSet.timeAt(state, step);
			// Reaching a held step (time 0) ends the catch-up so the leftover time cannot skip
			// past it.
			if (d <= 0) {
				time = 0;
				break;
			}
		}
		show();
		return true;
	}

	public void paint(Graphics g) {
		paint(g, 0, 0, 0);
	}

	/** Draws at x+dx, y+dy, turned by the direction (every caller passes t 0). */
	public void paint(Graphics g, int dx, int dy, int t) {
		Frame f = animationSet == null ? null : animationSet.frame(frameIndex);
		if (f != null) {
			f.draw(g, x + dx, y + dy, direction);
		}
	}

	// Frames are drawn at their anchor, so the sprite needs no extra offset.
	public int getOffsetX() {
		return 0;
	}

	public int getOffsetY() {
		return 0;
	}

	/** Motion of the current step, in pixels per update; the sheet's dx is for facing right. */
	public int getDx() {
		int dx = animationSet == null ? 0 : animationSet.dxAt(state, step);
		// Example: a sheet dx of 3 gives 3 when facing right and -3 when mirrored (direction 2).
		return direction == 2 ? -dx : dx;
	}

	public int getDy() {
		return animationSet == null ? 0 : animationSet.dyAt(state, step);
	}

	public int getHitBoxCount() {
		// Reports 1 only when the current frame exists; getHitBoxes does no such check, so callers
		// test the count first.
		return animationSet != null && animationSet.frame(frameIndex) != null ? 1 : 0;
	}

	/** Writes the one box (part 0) of the current frame into out[0], frame-local; returns the count. */
	public int getHitBoxes(Point[] out, int part) {
		animationSet.box(frameIndex, direction, out[0]);
		return 1;
	}
}
