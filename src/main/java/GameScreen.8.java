import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas {

	public GameData gameData;
	private Vector parallaxNear;
	private Vector shots;
	private Vector drops;
	public static int tileWidth;
	public static int tileHeight;
	public static int mapColumns;
	public static int mapRows;
	public Resources resources;
	public boolean paused;
	public boolean jumping;
	public boolean paused2;
	public short health = maxHealth;
	public byte lives = 1;
	public boolean[] itemFlags;
	public boolean outOfAmmo;
	public boolean jumpa;
	public byte[] stageBytes;
	public byte[] extraBytes;
	public boolean[] stageFlags;
	public static int screenWidth = 240;
	public static Random random;
	public static int gameMode;
	public Image imgCoin2;
	public short[][] tileMap;
	public short[][] extraPositions;
	public static int playerX;
	public static int playerY;
	public static short[] portalX;
	public static short[] portalY;
	public static byte attackTimer;
	public static short[] effectX;
	public static short[] effectY;
	public static short[] delayA;
	public static short[] delayB;
	public static boolean blocked;
	public static boolean bossTriggered;
	public static int playerW;
	public static int playerH;
	public static int scrollX;
	public static int scrollY;
	public static int cameraX;
	public static int cameraY;
	public static boolean airborne;
	public Actor player;
	public Actor[] guards;
	public int ammoCurrent;
	public int ammo2;
	public static int hitIndex;
	public static Actor[] enemies4;
	public static int enemyIndex;
	public static byte scrollDelay;
	public static boolean barLevel;
	public static int bossHurt;
	public boolean animDone;
	public boolean airborne2;
	public boolean bossActive;
	public boolean bossActive2;
	public int idleTimer;
	public int animFrame2;
	public int animCounter;
	public short enemyW;
	public short enemyH;
	public byte guardIndex;
	public byte guardW;
	public byte guardH;
	public static boolean guardAnimDone;
	public static byte throwTimer;
	public boolean nearGuardPost;
	public boolean inputLocked;
	public short hitTimer;
	public boolean guardAlerted;
	public static boolean climbLeft;
	public static boolean bossNear;
	public static boolean bossActive3;
	public static short hazardIndex;
	public byte screenState;

	/**
	 * One frame of player logic. Only the first of these branches runs in a frame: a floor
	 * transition (bossActive), the paused2 check, a pending jump, or normal key handling.
	 * checkHazardHits runs after every one of them.
	 */
	private void handleInput(int touchAction) {
		animDone = player.update(touchAction);

		if (bossActive) {
			// moves the view between floors in steps of five pixels, then places the player
			bossHurt++;
			// The else-if below scrolls up when hazardIndex is 4 to 7, the player is not in state
			// 3 and more than 10 frames have passed. The inner branch handles 0 to 3 by scrolling
			// down. For the first 10 frames (bossHurt <= 10) neither branch scrolls.
			if (hazardIndex != 4 && hazardIndex != 5 && hazardIndex != 6 && hazardIndex != 7
					|| player.state == 3 || bossHurt <= 10) {
				if (player.state == 3) {
					player.setState(1);
				} else if ((hazardIndex == 0 || hazardIndex == 1 || hazardIndex == 2 || hazardIndex == 3)
						&& player.state != 3 && bossHurt > 10) {
					// The lowest view is one 320-pixel screen above the map bottom. For example,
					// 16-pixel tiles and 40 rows give 640 - 320 = 320.
					if (scrollY < tileHeight * mapRows - 320) {
						barLevel = false;
						scrollDelay++;
						// scrollDelay goes back to 0 only when the transition ends. After
						// attackTimer frames the view therefore moves every frame.
						if (scrollDelay > attackTimer) {
							// scrollY and playerY change by opposite amounts, so playerY + scrollY
							// stays the same while the view moves.
							scrollY += 5;
							playerY -= 5;
						}
					} else {
						respawnAfterBoss(hazardIndex);
						scrollDelay = 0;
						bossActive = false;
						bossHurt = 0;
						barLevel = true;
					}
				}
			} else if (scrollY > 0) {
				barLevel = false;
				scrollDelay++;
				if (scrollDelay > attackTimer) {
					scrollY -= 5;
					playerY += 5;
				}
			} else {
				respawnAfterFall(hazardIndex);
				scrollDelay = 0;
				bossActive = false;
				bossHurt = 0;
				barLevel = true;
			}
		}

		else if (paused2) {
			jumping = false;

			if (player.state != 7)
				player.setState(7);

			try {
				// The tile under the player is tested only while the player's box lies fully
				// inside the 240x320 screen. The catch below still reports any index that falls
				// outside tileMap.
				if (playerX - playerW / 2 > 0
						&& playerX + playerW / 2 < 240 && playerY - playerH > 0 && playerY < 320) {

					switch (gameMode) {

					case 2:
						// The tile is found from the player's map position. For example, with
						// playerX 100, cameraX 60 and 16-pixel tiles, the column is 160 / 16 = 10.
						// Only the listed tile values for the current gameMode clear blocked.
						if (tileMap[(playerX + cameraX) / tileWidth][(playerY + cameraY)
								/ tileHeight] == 101
								|| tileMap[(playerX + cameraX) / tileWidth][(playerY + cameraY)
										/ tileHeight] == 102
								|| tileMap[(playerX + cameraX) / tileWidth][(playerY + cameraY)
										/ tileHeight] == 107
								|| tileMap[(playerX + cameraX) / tileWidth][(playerY + cameraY)
										/ tileHeight] == 108
								|| tileMap[(playerX + cameraX) / tileWidth][(playerY + cameraY)
										/ tileHeight] == 110
								|| tileMap[(playerX + cameraX) / tileWidth][(playerY + cameraY)
										/ tileHeight] == 109
								|| tileMap[(playerX + cameraX) / tileWidth][(playerY + cameraY)
										/ tileHeight] == 0) {
							// This snaps the feet down to a multiple of 8, so 173 becomes 168.
							playerY = playerY
									- playerY % 8;
							blocked = false;

						} else
							blocked = true;
						break;

					case 3:
						if ((tileMap[(playerX + cameraX) / tileWidth][(playerY + cameraY)
								/ tileHeight] == 230 || tileMap[(playerX + cameraX) / tileWidth][(playerY + cameraY)
										/ tileHeight] == 231)) {
							blocked = false;

						} else
							blocked = true;

						break;
					case 5:
						if (tileMap[(playerX + cameraX) / tileWidth][(playerY + cameraY)
								/ tileHeight] == 48 || tileMap[(playerX + cameraX)
										/ tileWidth][(playerY + cameraY) / tileHeight] == 28) {

							blocked = false;

						} else
							blocked = true;
						break;

					default:

						break;

					}
				}

			} catch (Exception e) {
				System.out.println(" Problem in playerAnimation " + e);
			}

			// On the 26th frame in this branch, screenState becomes 106.
			idleTimer++;
			if (idleTimer > 25) {
				idleTimer = 0;
				screenState = 106;
			}
		}

		else if (jumping) {

			if (player.state != 8 && player.state != 10 && player.state != 25) {
				bossTriggered = true;
				airborne = false;

				player.setState(8);

			}
			applyHit();

			jumping = false;
			paused = false;

		} else {
			// In mode 5, going below y 304 starts the paused2 handling from the next frame.
			if (gameMode == 5) {
				if (playerY > 304)
					paused2 = true;
			}

			jumping = false;
			// follow player
			if (!bossTriggered)
				scrollCamera();

			if (bossNear && !blocked
					&& (isKeyDown((byte) 2) || isKeyDown((byte) 20) || isKeyPressed((byte) 2) || isKeyPressed((byte) 20))
					&& player.state != 21
					&& player.state != 22
					&& player.state != 24
					&& player.state != 4 && player.state != 19
					&& player.state != 20 && player.state != 23
					&& player.state != 24
					&& player.state != 4
					&& player.state != 12
					&& player.frame() != 119 && player.frame() != 120
					&& player.frame() != 60 && player.frame() != 138) {
				player.setDir(2);
				if (player.state != 0
						&& player.state != 3
						&& player.state != 5) {
					if (player.state == 1
							&& player.state != 8
							&& player.state != 12
							&& player.state != 10
							&& (isKeyPressed((byte) 2) || isKeyPressed((byte) 20)))
						player.setState(16);
					if (player.state == 1
							&& player.state != 8
							&& player.state != 12
							&& player.state != 10
							&& (isKeyDown((byte) 2) || isKeyDown((byte) 20)))
						player.setState(2);
					if (player.state != 8) {

						// The view moves 6 pixels while every projectile in the three lists moves
						// 3 pixels the other way. Once the view reaches its edge, the player
						// sprite moves instead and stops 40 pixels from the screen side.
						if (scrollX > 0 && !bossActive2) {
							scrollX -= 6;
							bossTriggered = false;
							for (int i = 0; i < parallaxNear.size(); i++) {
								((Projectile) (parallaxNear.elementAt(i))).x += 3;

							}
							for (int i = 0; i < drops.size(); i++) {
								((Projectile) (drops.elementAt(i))).x += 3;

							}
							for (int i = 0; i < shots.size(); i++) {
								((Projectile) (shots.elementAt(i))).x += 3;

							}

						}

						else if (playerX > 40) {
							playerX -= 6;
							bossTriggered = true;
						}
					}
				}
			} else if (climbLeft && !blocked
					&& (isKeyDown((byte) 5) || isKeyPressed((byte) 5) || isKeyPressed((byte) 22) || isKeyDown((byte) 22))
					&& player.state != 21
					&& player.state != 22
					&& player.state != 24
					&& player.state != 4
					&& player.state != 23
					&& player.state != 24
					&& player.state != 4
					&& player.state != 12
					&& player.state != 19
					&& player.state != 20
					&& player.frame() != 119 && player.frame() != 120
					&& player.frame() != 60 && player.frame() != 138) {
				player.setDir(0);
				if (player.state != 0
						&& player.state != 3
						&& player.state != 5) {
					if (player.state == 1
							&& player.state != 8
							&& player.state != 12
							&& player.state != 10
							&& (isKeyPressed((byte) 5) || isKeyPressed((byte) 22)))
						player.setState(16);

					if (player.state == 1
							&& player.state != 8
							&& player.state != 12
							&& player.state != 10
							&& (isKeyDown((byte) 5) || isKeyDown((byte) 22)))
						player.setState(2);

					if (player.state != 8) {

						// Right-hand limit: for example, 100 columns of 16 pixels gives 1600 - 240
						// = 1360.
						if (scrollX <= tileWidth * mapColumns - 240 && !bossActive2) {
							scrollX += 6;
							bossTriggered = false;
							for (int i = 0; i < parallaxNear.size(); i++) {
								((Projectile) (parallaxNear.elementAt(i))).x -= 3;

							}
							for (int i = 0; i < drops.size(); i++) {
								((Projectile) (drops.elementAt(i))).x -= 3;

							}
							for (int i = 0; i < shots.size(); i++) {
								((Projectile) (shots.elementAt(i))).x -= 3;

							}

						}

						else if (playerX < 200) {
							playerX += 6;
							bossTriggered = true;
						}
					}
				}

			} else if (!blocked && isKeyPressed((byte) 17)
					&& player.state != 22
					&& player.state != 21
					&& player.state != 8 && player.state != 25
					&& !inputLocked) {
				if (gameMode == 5) {
					if (player.state == 23
							|| player.state == 4)
						player.setState(1);
					bossTriggered = true;
					airborne = true;
					paused = false;

					player.setDir(2);
					if (player.dir == 2 && bossNear && player.state != 21) {
						player.setState(21);
					}

				}
			} else if (!blocked && isKeyPressed((byte) 19)
					&& player.state != 22
					&& player.state != 21
					&& player.state != 8 && player.state != 25
					&& !inputLocked) {
				if (gameMode == 5) {
					if (player.state == 23
							|| player.state == 4)
						player.setState(1);
					bossTriggered = true;
					airborne = true;
					paused = false;

					player.setDir(0);
					if (player.dir == 0 && climbLeft && player.state != 21) {
						player.setState(21);
					}

				}
			}

			else if (!blocked && (isKeyPressed((byte) 1) || isKeyPressed((byte) 18))
					&& player.state != 21
					&& player.state != 22
					&& player.state != 25) {
				if (bossActive3 && hazardIndex != 0
						&& hazardIndex != 1
						&& hazardIndex != 2
						&& hazardIndex != 3 && player.state != 3) {
					if (bossActive3 && player.state != 19 && player.state != 20)
						bossActive = true;
				} else {
					bossTriggered = false;
					// This is true once the player's map x (playerX + cameraX) passes 3840.
					// bossTriggered then stops scrollCamera from following.
					if (playerX > 3840 - cameraX)
						bossTriggered = true;

					if (!nearGuardPost) {
						airborne = true;
						paused = false;
						if (player.state == 3)
							player.setState(1);
						else if (player.state != 22
								&& player.state != 21
								&& player.state != 23
								&& player.state != 24
								&& player.state != 4
								&& player.state != 8
								&& player.state != 7 && !inputLocked)
							player.setState(22);

					}
				}
				if (player.state == 23
						|| player.state == 4) {
					bossTriggered = false;
					airborne = true;
					player.setState(24);

				}
			} else if (!blocked && (isKeyPressed((byte) 6) || isKeyPressed((byte) 24))
					&& player.state != 21
					&& player.state != 22
					&& player.state != 24
					&& player.state != 3
					&& player.state != 4) {
				if (bossActive3 && hazardIndex != 4
						&& hazardIndex != 5
						&& hazardIndex != 6
						&& hazardIndex != 7 || player.state == 3) {
					if (bossActive3 && player.state != 19 && player.state != 20)
						bossActive = true;
				} else {
					bossTriggered = false;
					airborne = false;
					if (playerX > 3840 - cameraX)
						bossTriggered = true;

					if (player.state != 23
							&& player.state != 4) {
						if (player.state != 3)
							if (gameMode == 5) {
								// looks 32 pixels ahead for an actor in the way
								player.setX(player.x + 32);
								// Both outcomes move the player back 32 pixels before changing
								// state, so player.x ends where it started.
								boolean hit = checkHit(enemies4, player);
								if (hit == false) {
									player.setX(player.x - 32);
									player.setState(3);
									paused = true;
								} else {
									player.setX(player.x - 32);
									// Stores enemyIndex as it stands after checkHit returns.
									hitIndex = enemyIndex;
									updatePlayerFrame();
									player.setState(18);

									animDone = true;
								}
							} else {
								player.setState(3);
								paused = true;
							}

					} else {

						if (player.dir == 2)
							playerX += 5;
						else
							playerX -= 5;
						player.setState(1);
					}

				}

			} else if (!blocked && (isKeyPressed((byte) 21)
					|| isKeyPressed((byte) 8))
					&& player.state != 21
					&& player.state != 22
					&& player.state != 24
					&& player.state != 4
					&& player.state != 2
					&& player.state != 16) {
				bossTriggered = false;
				airborne = false;

				// Once outOfAmmo is set, this branch always takes the state 10 path. Nothing in
				// this method clears it.
				if (ammo2 < 1)
					outOfAmmo = true;

				if (outOfAmmo) {
					airborne2 = false;
					jumpa = true;

					if ((!animDone || player.state != 10) && player.state != 0)
						player.setState(10);

				} else if (!outOfAmmo) {
					if (player.state != 0
							&& player.state != 3
							&& player.state != 5) {
						player.setState(0);
						airborne2 = true;
						playerW = player.getAnimSet()
								.widthOf(player.dir);
						playerH = player.getAnimSet()
								.heightOf(player.dir);
					} else if (!animDone && player.state != 0
							|| player.state == 3 && player.state != 5) {
						airborne2 = true;
						playerW = player.getAnimSet()
								.widthOf(player.dir);
						playerH = player.getAnimSet()
								.heightOf(player.dir);
					}
				}

			} else if (climbLeft && !blocked && isKeyPressed((byte) 25)
					&& player.state != 22
					&& player.state != 21
					&& player.state != 2
					&& player.state != 16
					&& player.state != 23
					&& player.state != 24
					&& player.state != 4
					&& !inputLocked && player.state != 25 && !bossActive2) {
				airborne = true;
				bossTriggered = false;

				if (playerX > 3840 - cameraX)
					bossTriggered = true;
				player.setDir(0);

				if (player.dir == 0 && (!animDone || player.state != 5)) {

					player.setState(5);

				}

			}
			else if (bossNear && !blocked && isKeyPressed((byte) 23)
					&& player.state != 22
					&& player.state != 21
					&& player.state != 2
					&& player.state != 16
					&& player.state != 23
					&& player.state != 24
					&& player.state != 4
					&& player.state != 25 && !bossActive2) {
				airborne = true;
				bossTriggered = false;

				if (playerX > 3840 - cameraX)
					bossTriggered = true;
				player.setDir(2);

				if (player.dir == 2 && (!animDone || player.state != 5)) {

					player.setState(5);

				}

			}

			else if (isKeyPressed((byte) 3)
					&& player.state != 15
					&& player.state != 14
					&& player.state != 18
					&& player.state != 17
					&& player.state != 23
					&& player.state != 13
					&& player.state != 25
					&& player.state != 21
					&& player.state != 22
					&& player.state != 19
					&& player.state != 20
					&& player.state != 24
					&& player.state != 4
					&& player.state != 8
					&& player.state != 7
					&& player.state != 5
					&& ammo2 > 0) {
				if (player.state != 12)
					player.setState(12);
				animateAmmoCounter();

			}
			// Whenever the current count is used up and ammo2 still holds rounds, state 12 is
			// forced every frame, whatever key was handled above.
			if (ammoCurrent <= 0 && ammo2 > 0) {
				if (player.state != 12)
					player.setState(12);
				animateAmmoCounter();
			}

			if (player.state == 2)
				airborne = false;

			// Any state not held by a finished animation or one of the listed states drops back to
			// 1. This must run before the shot code, which tests the final state.
			if (!blocked && !animDone
					&& player.state != 3
					&& player.state != 5
					&& player.state != 23
					&& player.state != 24
					&& player.state != 4
					&& !nearGuardPost)
				player.setState(1);
			checkCollisions();

			if (player.state == 0
					|| player.state == 3
					|| player.state == 5) {
				// airborne2 lets one press spawn at most one shot. States 3 and 5 wait until
				// throwTimer passes 5, which is the 6th frame. Direction 0 spawns at the right
				// edge of the sprite and direction 2 at the left. Both spawn 6 pixels below the
				// top of the sprite, since playerY is the feet.
				if (ammo2 >= 0 && ammoCurrent > 0) {
					if (player.frame() == 1 && airborne2) {
						if (player.dir == 0) {
							shots.addElement(new Projectile(playerX + playerW / 2,
									playerY - playerH + 6,
									(byte) 0));

						}

						else if (player.dir == 2) {

							shots.addElement(new Projectile(playerX - playerW / 2,
									playerY
											- playerH + 6,
									(byte) 1));

						}
						// Each shot takes one from both ammoCurrent and ammo2.
						ammoCurrent--;
						ammo2--;
						airborne2 = false;
					}

					else if (player.state == 3 && airborne2) {
						throwTimer++;
						if (throwTimer > 5) {
							if (player.dir == 0) {
								shots.addElement(new Projectile(playerX + playerW / 2,
										playerY - playerH + 6,
										(byte) 0));

							}

							else if (player.dir == 2) {

								shots.addElement(new Projectile(playerX - playerW / 2,
										playerY
												- playerH + 6,
										(byte) 1));

							}
							ammoCurrent--;
							ammo2--;
							airborne2 = false;
							throwTimer = 0;
						}

					}
					else if (airborne2 && player.state == 5 && !animDone) {
						throwTimer++;
						if (throwTimer > 5) {
							if (player.dir == 0) {
								shots.addElement(new Projectile(playerX + playerW / 2,
										playerY - playerH + 6,
										(byte) 0));

							}

							else if (player.dir == 2) {

								shots.addElement(new Projectile(playerX - playerW / 2,
										playerY
												- playerH + 6,
										(byte) 1));

							}
							ammoCurrent--;
							ammo2--;
							airborne2 = false;
							throwTimer = 0;
						}

					}
				}

			}

		}

		checkHazardHits();
	}

	private void paintItems(Graphics g) {
		if (gameMode != 3)
			return;

		// effectX and effectY must hold at least extraPositions.length entries.
		for (int i = 0; i < extraPositions.length; i++) {

			// animCounter advances once per item, not once per frame, so the blink rate depends on
			// the item count. Frame 0 shows for remainders 0 to 4 and frame 1 for 5 to 9.
			animCounter++;
			if ((animCounter % 10 >= 0)
					&& (animCounter % 10 <= 4))
				animFrame2 = 0;
			else
				animFrame2 = 1;
			drawClipped(g, imgCoin2,
					imgCoin2.getWidth() / 2, imgCoin2.getHeight(), effectX[i] - cameraX,
					effectY[i] - cameraY, animFrame2);
		}
	}

	private void checkHazardHits() {
		// Once screenState is 105, 101 or 102, no hazard is tested again.
		if (screenState != 105 && screenState != 101 && screenState != 102) {

			switch (gameMode) {

			case 2:
				for (int i = 0; i < extraPositions.length; i++) {

					if (rectsOverlap(playerX - playerW / 2,
							playerY - playerH, playerW, playerH,
							effectX[i] - cameraX, effectY[i] - cameraY,
							enemyW, enemyH)) {

						screenState = 105;
						saveOrLoad((byte) 1);

					}
				}
				break;
			case 3:

				for (int i = 0; i < extraPositions.length; i++) {

					if (rectsOverlap(playerX - playerW / 2,
							playerY - playerH, playerW, playerH,
							effectX[i] - cameraX, effectY[i] - cameraY,
							enemyW, enemyH)) {
						// Adds one for each overlapping item, so two overlaps in one frame raise
						// gameMode by two.
						gameMode += 1;

					}
				}

				break;

			case 5:

				// Only mode 5 allows extraPositions to be null. Modes 2 and 3 read its length
				// directly.
				if (extraPositions != null) {

					for (int i = 0; i < extraPositions.length; i++) {

						if (rectsOverlap(playerX - playerW / 2,
								playerY - playerH, playerW,
								playerH, effectX[i] - cameraX,
								effectY[i] - cameraY, enemyW, enemyH)) {

							screenState = 103;
							saveOrLoad((byte) 1);

						}
					}
				}
				break;

			default:

				break;

			}

		}

	}

	/**
	 * Each of the values 4 to 7 puts the view at the top (scrollY 0) at a fixed scrollX. The
	 * position is left unchanged in state 3. Direction 0 and state 1 are set in every case.
	 */
	private void respawnAfterFall(int l2) {
		if (l2 == 4 && player.state != 3) {
			playerX = 58;
			playerY = 80;
			scrollX = 1056;
			scrollY = 0;
			bossActive3 = false;
		}
		else if (l2 == 5 && player.state != 3) {
			playerX = 58;
			playerY = 130;
			scrollX = 1416;
			scrollY = 0;
			bossActive3 = false;
		}
		else if (l2 == 6 && player.state != 3) {
			playerX = 58;
			playerY = 170;
			scrollX = 3008;
			scrollY = 0;
			bossActive3 = false;
		}
		else if (l2 == 7 && player.state != 3) {
			playerX = 58;
			playerY = 170;
			scrollX = 3472;
			scrollY = 0;
			bossActive3 = false;
		}

		player.setDir(0);
		player.setState(1);

	}

	private void respawnAfterBoss(int l2) {
		if (l2 == 0 && player.state != 3) {
			playerX = 58;
			// Puts the feet nine tiles above the screen bottom, so 16-pixel tiles give 320 - 144 =
			// 176.
			playerY = 320 - tileHeight * 9;
			scrollX = 1056;
			scrollY = tileHeight * mapRows - 320;
			bossActive3 = false;
		}
		else if (l2 == 1 && player.state != 3) {
			playerX = 58;
			playerY = 320 - tileHeight * 9;
			scrollX = 1416;
			scrollY = tileHeight * mapRows - 320;
			bossActive3 = false;
		}
		else if (l2 == 2 && player.state != 3) {
			playerX = 58;
			playerY = 320 - tileHeight * 9;
			scrollX = 3024;
			scrollY = tileHeight * mapRows - 320;
			bossActive3 = false;
		}
		else if (l2 == 3 && player.state != 3) {
			playerX = 48;
			playerY = 320 - tileHeight * 9;
			scrollX = 3472;
			scrollY = tileHeight * mapRows - 320;
			bossActive3 = false;
		}

		player.setDir(0);
		player.setState(1);

	}

	/**
	 * Updates every guard and its trigger zones against the player. guardIndex is a field, so it
	 * is left equal to guards.length afterwards.
	 */
	private void updateGuards(int touchAction) {

		guardIndex = 0;
		while (guardIndex < guards.length) {
			guardAnimDone = guards[guardIndex].update(touchAction);
			// A 12x12 trigger at delayA/delayB. Only the first guard to overlap while no alert is
			// active raises guardAlerted.
			if (rectsOverlap(delayA[guardIndex] - cameraX, delayB[guardIndex] - cameraY, 12, 12, playerX - playerW / 2,
					playerY - playerH, playerW,
					playerH) && !guardAlerted) {
				guardAlerted = true;
				if (guardAnimDone && guards[guardIndex].state == 0) {

				} else
					guards[guardIndex].setState(0);

			}
			// guardH is read again here, but guardW below still holds the value set at the end of
			// the previous iteration. For guard 0 that comes from the last guard of the previous
			// frame.
			guardH = (byte) guards[guardIndex].getAnimSet().heightOf(guards[guardIndex].dir);
			if (rectsOverlap(
					portalX[guardIndex]
							- cameraX,
					portalY[guardIndex] - cameraY + guardH, 50,
					80, playerX, playerY
							- playerH, playerW, playerH)) {
				// climbLeft follows facing: direction 0 clears it and any other direction sets it.
				// bossNear below is the mirror for direction 2.
				if (player.dir == 0)
					climbLeft = false;
				else
					climbLeft = true;
			}
			if (rectsOverlap(portalX[guardIndex] + guardW / 2 - cameraX, portalY[guardIndex] - cameraY + guardH, 60,
					80, playerX, playerY
							- playerH, playerW, playerH)) {
				if (player.dir == 2)
					bossNear = false;
				else
					bossNear = true;
			}

			// The guard posts are always portalX[0] and portalX[1], whatever guardIndex is. At
			// least two portals are needed, and the last guard's pass decides nearGuardPost. The
			// window runs from 10 pixels before each post to 65 pixels after it.
			if (playerX > portalX[0] - cameraX - 10 && playerX < portalX[0] + 65 - cameraX)
			{
				nearGuardPost = true;
				if (!guardAlerted) {
					nearGuardPost = false;
					paused2 = true;
				}
			}

			else if (playerX > portalX[1] - cameraX - 10 && playerX < portalX[1] + 65 - cameraX)
			{
				nearGuardPost = true;
				if (!guardAlerted) {
					nearGuardPost = false;
					paused2 = true;
				}
			}
			else
				nearGuardPost = false;
			if (guardAlerted) {
				// hitTimer advances once per guard in each frame. With two guards, the alert
				// therefore clears after about 101 frames instead of 201.
				hitTimer++;
				if (hitTimer > 200) {
					nearGuardPost = false;
					guardAlerted = false;
					hitTimer = 0;
					if (guardAnimDone && guards[guardIndex].state == 1) {

					} else
						guards[guardIndex].setState(1);
				}

			}

			/*
			 * ammo hits guards
			 */
			for (int j = 0; j < shots.size(); j++) {
				// A shot is dropped when its 12x3 box touches the guard's 50x80 box, or when it
				// comes within 10 pixels of either side of the 240-pixel screen.
				if (rectsOverlap(((Projectile) shots.elementAt(j)).x,
						((Projectile) shots.elementAt(j)).y, 12, 3,
						portalX[guardIndex] - cameraX,
						portalY[guardIndex] - cameraY + guardH,
						50, 80) || ((Projectile) shots.elementAt(j)).x
								<= 10 || ((Projectile) shots.elementAt(j)).x >= 230) {
					shots.removeElementAt(j);

				}

			}
			// These values are kept for the next iteration's zone check at line 865.
			guardW = (byte) guards[guardIndex].getAnimSet().widthOf(guards[guardIndex].dir);
			guardH = (byte) guards[guardIndex].getAnimSet().heightOf(
					guards[guardIndex].dir);
			guardIndex++;
		}

	}
}
