/**
 * A shot in screen space. direction 0 moves right, 1 moves left.
 */
public class Projectile {
	public int x, y;
	/**
	 * Stored as given; the constructor does not check that it is 0 or 1.
	 */
	public byte direction;

	public Projectile(int x, int y, byte direction) {
		this.x = x;
		this.y = y;
		this.direction = direction;
	}
}
