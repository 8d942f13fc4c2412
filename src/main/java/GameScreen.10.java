import java.util.Vector;

// Game screen. The routines here move the ground enemies, time their hurt reactions and update
// the flyers.

public final class GameScreen extends BaseCanvas {

	public Menu camera;

	private Vector shots;

	public static int tileWidth, tileHeight, map_width;

	public Hud hud;
	public boolean paused;

	// ===== FIELDS =====
	public short maxHealth = 100;
	/**
	 * Shots and flyer bounces both need this many hits; ground contact needs one fewer.
	 */
	public byte maxHits = 3;
	public boolean dead;
	public byte cooldownMax = 2;
	public byte cooldown2 = 0;
	public byte hitKill = 4;

	// Enemy state
	public boolean[] bossFlags, dead2, activeFlags;
	public byte[] cellStates;
	public boolean[] flyerSpent;
	public byte[] bounceCounts;

	public boolean jumping;
	public boolean advanceTick;

	public byte[] bonusTable;

	public static int screenHeight = 320;
	public static int baseY = 54;
	public static int blinkCounter = 0;

	public static int gameMode;
	public boolean[] hitFlags, heldKeys, deadFlags, fallFlags, guardFlags, hitHighB;

	// Tile map and enemy placement data
	public short[][] tileMap, mapLayer6;
	public short[] platformLeft;
	public short[][] floorPositions;
	public short[] flyerRanges;
	public short[][] doorPos2;

	// Player position
	public static int playerX, playerY;
	// Enemy data
	public static short[] enemyX, enemyY, enemyX2, enemyY2, renderX, renderY, enemyX3, floorY;

	// Player size and camera offset
	public static int playerWidth, playerHeight, cameraX, cameraY;

	public Actor player, enemies[], enemyMovers[], blocks[], blockSecondaries[];

	public Actor enemies2[], enemies3[];
	public boolean doorActive;
	public int doorPhase;

	public boolean airborne2;

	public byte enemyIndex2;

	public byte moverIndex;

	public byte moverWidths[];
	public byte moverHeights[];
	public byte blockWidths[];
	public byte blockHeights[];
	public byte flyerIndex;

	public byte flyerWidths[];
	public byte flyerHeights[];
	public byte enemy3Index;
	public static boolean animDone;
	public static boolean patrolReturning[];
	public static boolean flyerChasing[];
	public int cooldown;
	public boolean nearEnemy;
	public byte hurtTimer;
	public byte hurtTimer2;
	public static int fireCooldown;
	public static boolean blockAnimDone[];
	public static boolean secondaryAnimDone[];
	public static boolean climbLeft;
	public int clipHeight;

	// ===== METHODS =====
	private void updateEnemyHurt() {
		// hurtTimer fires on every second call (1, then 2 resets to 0), and the state is only set
		// on that call. While paused, or while the player shows animation 18, the state is 4;
		// otherwise it is 3.
		if (paused || player.animId() == 18) {
			hurtTimer++;
			if (hurtTimer > 1) {
				hurtTimer = 0;
				enemies[enemyIndex2].setState(4);
			}
			return;
		}
		hurtTimer++;
		if (hurtTimer > 1) {
			hurtTimer = 0;
			if (gameMode == 3) {
				if (tileMap[(enemyX[enemyIndex2] - cameraX) / tileWidth][(enemyY[enemyIndex2] - cameraY) / tileHeight] == 230
						&& tileMap[(enemyX[enemyIndex2] - cameraX) / tileWidth][(enemyY[enemyIndex2] - cameraY) / tileHeight] == 230) {
				}
			}
			enemies[enemyIndex2].setState(3);
		}
	}

	/**
	 * This works like updateEnemyHurt, but only pausing selects state 4.
	 */
	private void updateEnemyHurtPaused() {
		if (paused) {
			hurtTimer++;
			if (hurtTimer > 1) {
				hurtTimer = 0;
				enemies[enemyIndex2].setState(4);
			}
			return;
		}
		hurtTimer++;
		if (hurtTimer > 1) {
			hurtTimer = 0;
			if (gameMode == 3) {
				if (tileMap[(enemyX[enemyIndex2] - cameraX) / tileWidth][(enemyY[enemyIndex2] - cameraY) / tileHeight] == 230
						&& tileMap[(enemyX[enemyIndex2] - cameraX) / tileWidth][(enemyY[enemyIndex2] - cameraY) / tileHeight] == 230) {
				}
			}
			enemies[enemyIndex2].setState(3);
		}
	}

	/**
	 * This uses its own counter, hurtTimer2, so its every-second-call rhythm is kept apart from
	 * hurtTimer.
	 */
	private void updateEnemy3Hurt() {
		if (paused) {
			hurtTimer2++;
			if (hurtTimer2 > 1) {
				hurtTimer2 = 0;
				enemies3[enemy3Index].setState(4);
			}
			return;
		}
		hurtTimer2++;
		if (hurtTimer2 > 1) {
			hurtTimer2 = 0;
			enemies3[enemy3Index].setState(3);
		}
	}

	private void clearMap3(int delta) {
		for (moverIndex = 0; moverIndex < enemyMovers.length; moverIndex++) {

			// Only movers within -120..360 px of hud.scrollX are updated. For example, with
			// scrollX 500 that is enemyX2 from 380 to 860.
			if (enemyX2[moverIndex] - hud.scrollX >= -120 && enemyX2[moverIndex] - hud.scrollX <= 120 * 3) {
				// animDone is a single static that each mover's update overwrites, so later reads
				// in this loop pass refer to the current mover only.
				animDone = enemyMovers[moverIndex].update(delta);
				blockAnimDone[moverIndex] = blocks[moverIndex].update(delta);
				secondaryAnimDone[moverIndex] = blockSecondaries[moverIndex].update(delta);
				// The player's centre x must be within 10 px of the mover's screen x, and playerY
				// within 10 px of its screen y. Leaving that box clears dead2 and nearEnemy again.
				if (Math.abs((playerX + playerWidth / 2) - (enemyX2[moverIndex] - cameraX)) < 10 && !bossFlags[moverIndex]
						&& Math.abs(playerY - (enemyY2[moverIndex] - cameraY)) < 10) {
					dead2[moverIndex] = true;
					climbLeft = false;
					if (dead2[moverIndex]) {
						nearEnemy = true;
					}
				} else if (dead2[moverIndex]) {
					dead2[moverIndex] = false;
					nearEnemy = false;
				}
				if (!bossFlags[moverIndex]) {
					// in mode 5 the enemies notice the player from much higher up
					final int rangeFactor = gameMode == 5 ? 10 : 1;
					// Detection zones are tested from nearest to widest and the first match wins.
					// The nearest box spans the platform from 10 px left of mapLayer6[i][0] with
					// width platformLeft + 40; the bands after it start 40, 160 and 190 px further
					// left. Every band also needs the mover inside the 240x320 window from the
					// camera.
					if (intersects(playerX, playerY - playerHeight, playerWidth, playerHeight, mapLayer6[moverIndex][0] - cameraX - 10, mapLayer6[moverIndex][1] - moverHeights[moverIndex] - cameraY, platformLeft[moverIndex] + 40, moverHeights[moverIndex])
							&& enemyX2[moverIndex] > cameraX && enemyX2[moverIndex] < cameraX + 240 && enemyY2[moverIndex] > cameraY && enemyY2[moverIndex] < cameraY + 320) {

						airborne2 = false;
						bonusTable[moverIndex] = 1;
						if (bonusTable[moverIndex] == 1 && !bossFlags[moverIndex] && !jumping) {

							if (playerX + cameraX < enemyX2[moverIndex]) {
								enemyMovers[moverIndex].setFacing(2);
							} else {
								enemyMovers[moverIndex].setFacing(0);
							}
							jumping = true;

						} else if (bonusTable[moverIndex] == 1 && !bossFlags[moverIndex] && jumping) {
							if (player.state == cooldownMax) {
								jumping = false;
							}
						}
						// Clearing advanceTick here means one tick adds at most one contact hit,
						// whichever mover comes first.
						if (playerY - enemyY2[moverIndex] < clipHeight / 4 && advanceTick) {
							advanceTick = false;

							cellStates[moverIndex]++;
							// Contact hits need maxHits - 1 (2 with the default 3), while shot
							// hits at the end need the full maxHits. Reaching the limit only sets
							// state 3 when the mover is in state 2, and the counter restarts from
							// 0.
							if (cellStates[moverIndex] >= maxHits - 1) {
								if (enemyMovers[moverIndex].state != 3) {
									if (enemyMovers[moverIndex].state == 2) {
										enemyMovers[moverIndex].setState(3);

										bossFlags[moverIndex] = true;
										cellStates[moverIndex] = 0;
									}
								}
							} else if (!animDone || enemyMovers[moverIndex].state != 4) {
								if (enemyMovers[moverIndex].state != 3) {
									enemyMovers[moverIndex].setState(4);
								}
							}
						}
						if (animDone && enemyMovers[moverIndex].state == 2 || dead) {

						} else {
							if (enemyMovers[moverIndex].state != 4 && enemyMovers[moverIndex].state != 3) {

								if (playerX + cameraX < enemyX2[moverIndex]) {
									enemyMovers[moverIndex].setFacing(2);
								} else if (playerX + cameraX > enemyX2[moverIndex]) {
									enemyMovers[moverIndex].setFacing(0);
								}
								enemyMovers[moverIndex].setState(2);

								dead = true;
								cooldown2 = cooldownMax;
							}
						}
					} else if (intersects(playerX, playerY - playerHeight - rangeFactor * 40, playerWidth, playerHeight + rangeFactor * 40, mapLayer6[moverIndex][0] - cameraX - 40, mapLayer6[moverIndex][1] - moverHeights[moverIndex] - cameraY,
							platformLeft[moverIndex] + 80 + 80, moverHeights[moverIndex]) && enemyX2[moverIndex] > cameraX && enemyX2[moverIndex] < cameraX + 240 && enemyY2[moverIndex] > cameraY && enemyY2[moverIndex] < cameraY + 320
							&& enemyMovers[moverIndex].state != 2
							&& !intersects(playerX, playerY - playerHeight - 3, playerWidth, playerHeight + 40, mapLayer6[moverIndex][0] - cameraX - 40, mapLayer6[moverIndex][1] - moverHeights[moverIndex] - cameraY,
									platformLeft[moverIndex] + 80 + 80, moverHeights[moverIndex]) && enemyX2[moverIndex] > cameraX && enemyX2[moverIndex] < cameraX + 240 && enemyY2[moverIndex] > cameraY && enemyY2[moverIndex] < cameraY + 320
							&& enemyMovers[moverIndex].state != 2) {
						if (bonusTable[moverIndex] == 1) {
							jumping = false;
							bonusTable[moverIndex] = 0;
						}
						if (playerX + cameraX < enemyX2[moverIndex]) {
							enemyMovers[moverIndex].setFacing(2);
							blocks[moverIndex].setFacing(2);
						} else {
							enemyMovers[moverIndex].setFacing(0);
							blocks[moverIndex].setFacing(0);
						}
						if (!hitFlags[moverIndex] && (!animDone || enemyMovers[moverIndex].state == 0) && fireCooldown == 0) {
							if (enemyMovers[moverIndex].state != 3 && enemyMovers[moverIndex].state != 4 && enemyMovers[moverIndex].state != 1) {
								enemyMovers[moverIndex].setState(1);
								if (enemyMovers[moverIndex].animId() == 34) {
									if (enemyMovers[moverIndex].state != 0 && enemyMovers[moverIndex].state != 3 && enemyMovers[moverIndex].state != 4) {

										if (playerX + cameraX < enemyX2[moverIndex]) {
											if (!hitFlags[moverIndex]) {
												hitFlags[moverIndex] = true;
											}
										} else if (!fallFlags[moverIndex]) {
											fallFlags[moverIndex] = true;
										}
									}
								}
							}
						}
						// fireCooldown is static and shared by every mover, and it advances once
						// for each mover found in a firing band. It cycles 0..31, and an attack
						// can only start on a call where it is 0.
						if (fireCooldown > 30) {
							fireCooldown = 0;
						} else {
							fireCooldown++;
						}
					} else if (intersects(playerX, playerY - playerHeight - rangeFactor * 40, playerWidth, playerHeight + rangeFactor * 40, mapLayer6[moverIndex][0] - cameraX - 40 - 120, mapLayer6[moverIndex][1] - moverHeights[moverIndex] - cameraY,
							platformLeft[moverIndex] + 160 + 120, moverHeights[moverIndex]) && enemyX2[moverIndex] > cameraX && enemyX2[moverIndex] < cameraX + 240 && enemyY2[moverIndex] > cameraY && enemyY2[moverIndex] < cameraY + 320) {
						if (bonusTable[moverIndex] == 1) {
							jumping = false;
							bonusTable[moverIndex] = 0;
						}
						if (playerX + cameraX < enemyX2[moverIndex]) {
							enemyMovers[moverIndex].setFacing(2);
							blocks[moverIndex].setFacing(2);
						} else {
							enemyMovers[moverIndex].setFacing(0);
							blocks[moverIndex].setFacing(0);
						}
						if (!heldKeys[moverIndex] && (!animDone || enemyMovers[moverIndex].state == 0) && fireCooldown == 0) {
							if (enemyMovers[moverIndex].state != 3 && enemyMovers[moverIndex].state != 4 && enemyMovers[moverIndex].state != 1) {

								enemyMovers[moverIndex].setState(1);
								if (enemyMovers[moverIndex].animId() == 34 && enemyMovers[moverIndex].state != 0 && enemyMovers[moverIndex].state != 3 && enemyMovers[moverIndex].state != 4) {
									if (playerX + cameraX < enemyX2[moverIndex]) {
										if (!heldKeys[moverIndex]) {
											heldKeys[moverIndex] = true;
										}
									} else if (!guardFlags[moverIndex]) {
										guardFlags[moverIndex] = true;
									}
								}
							}
						}
						if (fireCooldown > 30) {
							fireCooldown = 0;
						} else {
							fireCooldown++;
						}
					} else if (intersects(playerX, playerY - playerHeight - rangeFactor * 40, playerWidth, playerHeight + rangeFactor * 40, mapLayer6[moverIndex][0] - cameraX - 40 - 150, mapLayer6[moverIndex][1] - moverHeights[moverIndex] - cameraY,
							platformLeft[moverIndex] + 200 + 170, moverHeights[moverIndex]) && enemyX2[moverIndex] > cameraX && enemyX2[moverIndex] < cameraX + 240 && enemyY2[moverIndex] > cameraY && enemyY2[moverIndex] < cameraY + 320) {
						if (bonusTable[moverIndex] == 1) {
							jumping = false;
							bonusTable[moverIndex] = 0;
						}
						if (playerX + cameraX < enemyX2[moverIndex]) {
							enemyMovers[moverIndex].setFacing(2);
							blocks[moverIndex].setFacing(2);
						} else {
							enemyMovers[moverIndex].setFacing(0);
							blocks[moverIndex].setFacing(0);
						}
						if (!deadFlags[moverIndex] && (!animDone || enemyMovers[moverIndex].state == 0) && fireCooldown == 0) {
							if (enemyMovers[moverIndex].state != 3 && enemyMovers[moverIndex].state != 4 && enemyMovers[moverIndex].state != 1) {

								enemyMovers[moverIndex].setState(1);
								if (enemyMovers[moverIndex].animId() == 34) {
									if (enemyMovers[moverIndex].state != 0 && enemyMovers[moverIndex].state != 3 && enemyMovers[moverIndex].state != 4 && enemyMovers[moverIndex].state == 1) {
										if (playerX + cameraX < enemyX2[moverIndex]) {
											if (!deadFlags[moverIndex]) {
												deadFlags[moverIndex] = true;
											}
										} else if (!hitHighB[moverIndex]) {
											hitHighB[moverIndex] = true;
										}
									}
								}
							}
						}
						if (fireCooldown > 30) {
							fireCooldown = 0;
						} else {
							fireCooldown++;
						}
					} else {
						// The patrol steps 2 px per call. It walks right while below platformLeft
						// and walks left while beyond mapLayer6[i][0]. patrolReturning blocks the
						// rightward step until neither case holds.
						if (enemyX2[moverIndex] < platformLeft[moverIndex] && !patrolReturning[moverIndex] && !bossFlags[moverIndex]) {
							enemyMovers[moverIndex].setFacing(2);
							enemyX2[moverIndex] += 2;
						} else if (enemyX2[moverIndex] > mapLayer6[moverIndex][0] && !bossFlags[moverIndex]) {
							patrolReturning[moverIndex] = true;
							enemyMovers[moverIndex].setFacing(0);
							enemyX2[moverIndex] -= 2;
						} else {
							patrolReturning[moverIndex] = false;
						}
						if (bonusTable[moverIndex] == 1) {
							jumping = false;
							bonusTable[moverIndex] = 0;
						}

					}
				}

				if (!animDone && !bossFlags[moverIndex]) {
					if (bonusTable[moverIndex] == 1) {
						jumping = false;
						bonusTable[moverIndex] = 0;
					}
					enemyMovers[moverIndex].setState(0);
					if (blocks[moverIndex].frame == 31) {
						blocks[moverIndex].setState(6);

					}
				}
				if (bossFlags[moverIndex]) {
					if (bonusTable[moverIndex] == 1) {
						jumping = false;
						bonusTable[moverIndex] = 0;
					}
				}

				// Frame sizes are stored as bytes, so frames wider or taller than 127 px wrap to
				// negative values.
				moverWidths[moverIndex] = (byte) enemyMovers[moverIndex].animSet().frameWidth(enemyMovers[moverIndex].animIndex);
				moverHeights[moverIndex] = (byte) enemyMovers[moverIndex].animSet().frameHeight(enemyMovers[moverIndex].animIndex);

				blockWidths[moverIndex] = (byte) blocks[moverIndex].animSet().frameWidth(blocks[moverIndex].animIndex);
				blockHeights[moverIndex] = (byte) blocks[moverIndex].animSet().frameHeight(blocks[moverIndex].animIndex);
				// The sprite is placed at the logical position plus the animation offset. The
				// block follows the mover only while its own animation is not reported done.
				enemyMovers[moverIndex].setX(enemyX2[moverIndex] + enemyMovers[moverIndex].offsetX());
				enemyMovers[moverIndex].setY(enemyY2[moverIndex] + enemyMovers[moverIndex].offsetY());
				if (!blockAnimDone[moverIndex]) {

					blocks[moverIndex].setX(enemyMovers[moverIndex].x);
					blocks[moverIndex].setY(enemyMovers[moverIndex].y);
				}
				renderX[moverIndex] = (short) blocks[moverIndex].x;
				// renderY is the top edge: block y minus the mover's frame height.
				renderY[moverIndex] = (short) (blocks[moverIndex].y - (moverHeights[moverIndex]));
				if (playerY - enemyY2[moverIndex] < clipHeight / 4) {
					for (int n = 0; n < shots.size(); n++) {
						// A shot is a 6x2 box. The enemy box is centred on enemyX2 and stands on
						// enemyY2.
						if (!bossFlags[moverIndex] && intersects(((Projectile) shots.elementAt(n)).x, ((Projectile) shots.elementAt(n)).y, 6, 2, enemyX2[moverIndex] - cameraX - moverWidths[moverIndex] / 2, enemyY2[moverIndex] - cameraY - moverHeights[moverIndex], moverWidths[moverIndex], moverHeights[moverIndex])
								|| (((Projectile) shots.elementAt(n)).x <= 10 || ((Projectile) shots.elementAt(n)).x >= 230)) {

							shots.removeElementAt(n);
							cellStates[moverIndex]++;
							// Shot hits need maxHits. Reaching it sets state 3 and bossFlags,
							// which excludes this mover from detection and shots from then on.
							if (cellStates[moverIndex] >= maxHits) {
								if (enemyMovers[moverIndex].state != 3) {
									enemyMovers[moverIndex].setState(3);
									bossFlags[moverIndex] = true;
									cellStates[moverIndex] = 0;
								}
							} else if (!animDone || enemyMovers[moverIndex].state != 4) {
								enemyMovers[moverIndex].setState(4);
							}
						}
					}
				}
			}
		}
	}

	private void clearMap2(int delta) {
		// Flyers use the same window as ground movers: -120..360 px of hud.scrollX.
		for (flyerIndex = 0; flyerIndex < enemies2.length; flyerIndex++) {
			if (enemyX3[flyerIndex] - hud.scrollX < -120 || enemyX3[flyerIndex] - hud.scrollX > 120 * 3) {

				continue;
			}
			if (gameMode == 5) {
				// In mode 5 a flyer touching a door's 25x10 box, placed 30 px right and 25 px up
				// from the door position, sets doorPhase 2 and spends the flyer. cooldown holds
				// the last door index, so the same door does not trigger twice in a row.
				for (int n = 0; n < doorPos2.length; n++) {
					if (intersects(enemyX3[flyerIndex] - cameraX - flyerWidths[flyerIndex] / 2, floorY[flyerIndex] - cameraY - flyerHeights[flyerIndex],
							flyerWidths[flyerIndex], flyerHeights[flyerIndex], doorPos2[n][0] - cameraX + 30, doorPos2[n][1] - cameraY - 25, 25, 10)) {
						if (cooldown != n) {
							cooldown = n;

							doorActive = true;

							doorPhase = 2;

							flyerSpent[flyerIndex] = true;
							if (enemies2[flyerIndex].state != 2) {
								enemies2[flyerIndex].setState(2);

							}
						}
					}
				}

			}
			animDone = enemies2[flyerIndex].update(delta);

			// The trigger box reaches 240 px left of the floor position. Once activeFlags is set,
			// the flyer keeps chasing without the box until it is spent.
			if (intersects(playerX, playerY - playerHeight, playerWidth, playerHeight, floorPositions[flyerIndex][0] - cameraX - 240, floorPositions[flyerIndex][1] - flyerHeights[flyerIndex] - cameraY, flyerRanges[flyerIndex] + 240, flyerHeights[flyerIndex])
					|| activeFlags[flyerIndex] && !flyerSpent[flyerIndex]) {
				activeFlags[flyerIndex] = true;
				if (playerX + cameraX < enemyX3[flyerIndex]) {
					enemies2[flyerIndex].setFacing(0);
					// The flyer closes in 2 px per call but stops when it is within 20 px of the
					// player horizontally.
					if (enemyX3[flyerIndex] - (playerX + cameraX) > 20 && !flyerSpent[flyerIndex]) {
						enemyX3[flyerIndex] -= 2;
					}
				} else {
					enemies2[flyerIndex].setFacing(2);
					if ((playerX + cameraX) - enemyX3[flyerIndex] > 20 && !flyerSpent[flyerIndex]) {
						enemyX3[flyerIndex] += 2;
					}
				}
				// Touching the player spends the flyer and sets cooldown2 to hitKill (4), whereas
				// ground contact uses cooldownMax (2).
				if (intersects(playerX - playerWidth / 3, playerY - playerHeight, playerWidth, playerHeight, enemyX3[flyerIndex] - cameraX, floorY[flyerIndex] - cameraY - flyerHeights[flyerIndex], flyerWidths[flyerIndex], flyerHeights[flyerIndex])
						&& !flyerSpent[flyerIndex]) {
					enemies2[flyerIndex].setState(2);
					flyerSpent[flyerIndex] = true;
					bounceCounts[flyerIndex] = 0;
					dead = true;
					cooldown2 = hitKill;
				}
				if (!animDone || enemies2[flyerIndex].state != 0) {
					if (!flyerSpent[flyerIndex]) {
						enemies2[flyerIndex].setState(0);
					}
				}
			} else {
				flyerChasing[flyerIndex] = false;
				if (!animDone && !flyerSpent[flyerIndex]) {
					enemies2[flyerIndex].setState(1);
				}
			}
			flyerWidths[flyerIndex] = (byte) enemies2[flyerIndex].animSet().frameWidth(enemies2[flyerIndex].animIndex);
			flyerHeights[flyerIndex] = (byte) enemies2[flyerIndex].animSet().frameHeight(enemies2[flyerIndex].animIndex);
			enemies2[flyerIndex].setX(enemyX3[flyerIndex] + enemies2[flyerIndex].offsetX());
			enemies2[flyerIndex].setY(floorY[flyerIndex] + enemies2[flyerIndex].offsetY());
			for (int n = 0; n < shots.size(); n++) {
				if (!flyerSpent[flyerIndex] && intersects(((Projectile) shots.elementAt(n)).x, ((Projectile) shots.elementAt(n)).y, 6, 2, enemyX3[flyerIndex] - cameraX - flyerWidths[flyerIndex] / 2, floorY[flyerIndex] - cameraY - flyerHeights[flyerIndex], flyerWidths[flyerIndex], flyerHeights[flyerIndex])
						&& !flyerSpent[flyerIndex] || (((Projectile) shots.elementAt(n)).x <= 10 || ((Projectile) shots.elementAt(n)).x >= 230)) {
					shots.removeElementAt(n);
					bounceCounts[flyerIndex]++;
					// Flyers count bounces with an exact comparison against maxHits and reset to 0
					// once spent.
					if (bounceCounts[flyerIndex] == maxHits) {
						enemies2[flyerIndex].setState(2);
						flyerSpent[flyerIndex] = true;
						bounceCounts[flyerIndex] = 0;
					} else if (!animDone || enemies2[flyerIndex].state != 3) {
						if (enemies2[flyerIndex].state != 2) {
							if (playerX + cameraX < enemyX3[flyerIndex]) {
								enemies2[flyerIndex].setFacing(2);
							} else {
								enemies2[flyerIndex].setFacing(0);
							}
							enemies2[flyerIndex].setState(3);
						}
					}
				}
			}
		}
	}
}
