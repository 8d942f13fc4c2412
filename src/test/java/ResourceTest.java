/*
 * Checks the resources against GameScreen's source and the loaded data. Every numeric id passed to
 * ResourceLoader's loadImage, loadFrames or loadAnimationSet in GameScreen.java must be found by
 * ResourceLoader.find. Each FACTS entry states something about one animation of a sheet that the
 * frame set beside it must also cover. The source is read by a relative path, so the test must run
 * from the project root.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The manifest holds every id GameScreen loads, and the sheets hold the frames the code tests. */
public class ResourceTest {
	// frames/sheet, animation, s(tarts on) | e(nds on) | h(as) frame | n = at least that many steps
	static final String[] FACTS = { "7175/7169 0 h 1", "7175/7169 4 e 130", "7175/7169 16 h 18",
			"7175/7169 10 h 60", "7175/7169 19 h 119", "7175/7169 19 h 120", "7175/7169 19 e 121",
			"7175/7169 25 e 138", "7175/7169 21 e 147", "7175/7169 22 e 147", "7175/7169 24 e 147",
			"7176/7170 3 s 28", "7176/7170 3 e 29", "7176/7170 4 s 31", "7177/7171 1 s 34",
			"7174/7168 6 e 31", "7174/7168 6 n 9", "7174/7168 7 e 11", "2060/2048 1 e 4", "2060/2048 3 e 9" };

	@Test
	public void everyLoadedIdIsInTheManifest() throws Exception {
		String src = new String(Files.readAllBytes(Paths.get("src/main/java/GameScreen.java")), "UTF-8");
		Matcher m = Pattern.compile("ResourceLoader\\s*\\.\\s*load(Image|Frames|AnimationSet)\\(\\s*(\\d+)\\s*\\)").matcher(src);
		int n = 0;
		for (; m.find(); n++) {
			int id = Integer.parseInt(m.group(2));
			// An image id also passes when it is found as a strip.
			String kind = m.group(1).equals("Image") ? "image" : m.group(1).equals("Frames") ? "frames" : "sheet";
			assertTrue(kind + " " + id, ResourceLoader.find(id, kind) != null
					|| kind.equals("image") && ResourceLoader.find(id, "strip") != null);
		}
		// At most 100 matches would mean the pattern no longer finds the load calls.
		assertTrue(n > 100);
		// For strips, element 2 holds the size text and element 3 a count.
		assertTrue(Integer.parseInt(ResourceLoader.find(4110, "strip")[3]) >= 11);
		assertTrue(ResourceLoader.find(4110, "strip")[2].equals("12x13"));
		assertTrue(ResourceLoader.find(11274, "strip")[3].equals("10"));
	}

	@Test
	public void sheetsHoldTheTestedFrames() {
		for (String fact : FACTS) {
			String[] w = fact.split("[ /]");
			int a = Integer.parseInt(w[2]), f = Integer.parseInt(w[4]);
			AnimationSet set = ResourceLoader.loadAnimationSet(Integer.parseInt(w[1]));
			assertTrue(fact, a < set.seq.length && set.seq[a] != null);
			int[] seq = set.seq[a];
			// An unknown letter leaves ok false; for 'h' it starts false, and the loop sets it if
			// any step shows the frame.
			boolean ok = w[3].equals("s") ? seq[0] == f : w[3].equals("n") ? seq.length >= f
					: w[3].equals("e") ? seq[seq.length - 1] == f && !set.loop[a] : false;
			for (int i = 0; i < seq.length && w[3].equals("h"); i++) {
				ok |= seq[i] == f;
			}
			assertTrue(fact, ok);
			String[] frames = ResourceLoader.find(Integer.parseInt(w[0]), "frames");
			assertNotNull(fact, frames);
			// An 'n' fact gives a step count, not a frame, so the frame count check is skipped for
			// it.
			assertTrue(fact, w[3].equals("n") || Integer.parseInt(frames[2]) > f);
		}
		assertTrue(ResourceLoader.loadAnimationSet(7169).seq.length >= 26);
		// jumps move forward and come down at least as far as they went up, before frame 147
		for (int a = 21; a <= 24; a += a == 22 ? 2 : 1) {
			AnimationSet set = ResourceLoader.loadAnimationSet(7169);
			int dx = 0, dy = 0;
			for (int s = 0; s < set.seq[a].length; s++) {
				// Each step moves its dx and dy times its time, summed over the whole animation.
				dx += set.dx[a][s] * set.time[a][s];
				dy += set.dy[a][s] * set.time[a][s];
			}
			assertTrue("jump " + a, dx > 0 && dy >= 0);
		}
	}
}
