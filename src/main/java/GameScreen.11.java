import java.util.Vector;

public final class GameScreen extends BaseCanvas {
    public Menu camera;
    private Vector shots;
    private Vector drops;
    public static int sharedCounter;
    public static int sharedState;
    public Hud hud;
    public boolean paused;
    public short maxHealth = 100;
    /**
     * Shots needed to defeat an enemy. Contact hits need one fewer.
     */
    public byte maxHits = 3;
    public boolean dead;
    public byte cooldownMax = 2;
    public byte cooldown2 = 0;
    /**
     * The per-index arrays are parallel: index i of enemies3 pairs with index i of ceilingSprites,
     * so enemies3 must be at least as long as ceilingSprites.
     */
    public boolean[] aliveFlags;
    public boolean[] enemyVisibleFlags;
    public boolean[] cellSeen;
    public boolean[] cellDone;
    public boolean[] cellActive;
    public byte[] enemyHealth;
    public boolean[] attacking;
    public byte[] ammo;
    public boolean[] linkQ;
    public byte[] waitTicks;
    /**
     * This is the number of ticks an enemy waits at a patrol edge before it starts adding to ammo.
     */
    public byte moveDelay = 60;
    public boolean jumping;
    public boolean advanceTick;
    public byte[] penaltyTable;
    public boolean bonusActive;
    public static int blinkCounter = 0;
    public short[][] mapLayer8;
    public short[] patrolSpans;
    /**
     * Player coordinates are on screen. Enemy and ceiling coordinates are in the world, so cameraX
     * and cameraY are subtracted before any comparison.
     */
    public static int playerX;
    public static int playerY;
    public static short[] enemyX4;
    public static short[] enemyY3;
    public static short[] ceilingX;
    public static short[] ceilingY;
    public static int playerWidth;
    public static int playerHeight;
    public static int cameraX;
    public static int cameraY;
    public Actor player;
    public Actor[] enemies3;
    public Actor[] ceilingSprites;
    public boolean airborne2;
    public byte enemyIndex;
    public byte[] enemyWidths;
    public byte[] enemyHeights;
    public byte ceilingIndex;
    public byte ceilingWidth;
    public byte ceilingHeight;
    public static boolean animDone;
    public static boolean ceilingAnimDone;
    public boolean nearEnemy;
    public int idleCount;
    public byte stunTicks;
    public boolean facingRight;
    public boolean facingLeft;
    public int hostageLives;
    public boolean bossReady;
    public boolean rescuePending;
    public boolean ceilingHit;
    public static boolean climbLeft;
    public byte screenState;

    // Updates enemy movement, contact with the player and hits from player shots.
    private void updateEnemies(int tick) {
        enemyIndex = 0;
        while (enemyIndex < enemies3.length) {
            if (!cellDone[enemyIndex]) {
                animDone = enemies3[enemyIndex].update(tick);

                // The enemy still animates outside this window, because update runs above it.
                // Movement, contact and shot checks only happen within -120..360 of the scroll
                // position.
                if (enemyX4[enemyIndex] - hud.scrollX >= -120 && enemyX4[enemyIndex] - hud.scrollX <= 360) {
                    if (enemies3[enemyIndex].state == 8 && stunTicks < 20) {
                        stunTicks++;
                        // Returning here ends the whole pass, so enemies later in the array are
                        // not updated this tick. A stunned enemy in state 8 holds everything for
                        // up to 20 ticks, counted by stunTicks, which updateCeilingSprites resets
                        // to 0 when it sets animation 8.
                        return;
                    }
                    // The player counts as near only when the player's centre is within 10 units
                    // of the enemy on both axes.
                    if (Math.abs(playerX + playerWidth / 2 - (enemyX4[enemyIndex] - cameraX)) < 10 && !cellSeen[enemyIndex] && Math.abs(playerY - (enemyY3[enemyIndex] - cameraY)) < 10) {
                        cellActive[enemyIndex] = true;
                        climbLeft = false;
                        if (cellActive[enemyIndex]) {
                            nearEnemy = true;
                        }
                    } else if (cellActive[enemyIndex]) {
                        cellActive[enemyIndex] = false;
                        nearEnemy = false;
                    }
                    // Both boxes are anchored at bottom-centre: x minus half the width, y minus
                    // the height.
                    if (rectsOverlap(playerX - playerWidth / 2, playerY - playerHeight, playerWidth, playerHeight, enemyX4[enemyIndex] - cameraX - enemyWidths[enemyIndex] / 2, enemyY3[enemyIndex] - cameraY - enemyHeights[enemyIndex], enemyWidths[enemyIndex], enemyHeights[enemyIndex])
                            && !cellSeen[enemyIndex]) {
                        airborne2 = false;
                        penaltyTable[enemyIndex] = 1;
                        if (penaltyTable[enemyIndex] == 1 && !cellSeen[enemyIndex] && !jumping) {
                            if (playerX + cameraX < enemyX4[enemyIndex]) {
                                enemies3[enemyIndex].setDirection(2);
                            } else {
                                enemies3[enemyIndex].setDirection(0);
                            }
                            jumping = true;
                        } else if (penaltyTable[enemyIndex] == 1 && !cellSeen[enemyIndex] && jumping && player.state == 10) {
                            jumping = false;
                        }
                        // advanceTick is consumed once per contact hit. With maxHits 3, the second
                        // contact hit defeats the enemy.
                        if (advanceTick) {
                            advanceTick = false;
                            enemyHealth[enemyIndex]++;
                            if (enemyHealth[enemyIndex] >= maxHits - 1) {
                                if (enemies3[enemyIndex].state != 1) {
                                    enemies3[enemyIndex].setAnim(1);
                                    cellSeen[enemyIndex] = true;
                                    enemyHealth[enemyIndex] = 0;
                                }
                            } else if ((!animDone || enemies3[enemyIndex].state != 6) && !cellSeen[enemyIndex] && enemies3[enemyIndex].state != 1) {
                                enemies3[enemyIndex].setAnim(6);
                            }
                        }
                        if (playerX + cameraX < enemyX4[enemyIndex]) {
                            enemies3[enemyIndex].setDirection(2);
                        } else {
                            enemies3[enemyIndex].setDirection(0);
                        }
                        // Every contact outside animation 7 sets dead and restarts cooldown2 at
                        // cooldownMax, which is 2 by default.
                        if ((!animDone || enemies3[enemyIndex].state != 7) && !cellSeen[enemyIndex]) {
                            enemies3[enemyIndex].setAnim(7);
                            dead = true;
                            cooldown2 = cooldownMax;
                        }
                    } else {
                        // penaltyTable marks an ongoing contact, so jumping is cleared only on the
                        // tick that contact ends.
                        if (penaltyTable[enemyIndex] == 1) {
                            jumping = false;
                            penaltyTable[enemyIndex] = 0;
                        }
                        // The patrol zone starts patrolSpans to the left of the anchor and is 4 *
                        // patrolSpans wide. For example, a span of 10 gives anchor-10 to
                        // anchor+30. Here the player box uses playerX as its left edge, not as its
                        // centre.
                        if (rectsOverlap(playerX, playerY - playerHeight, playerWidth, playerHeight, mapLayer8[enemyIndex][0] - cameraX - patrolSpans[enemyIndex], mapLayer8[enemyIndex][1] - enemyHeights[enemyIndex] - cameraY, 4 * patrolSpans[enemyIndex],
                                enemyHeights[enemyIndex])) {
                            if (playerX + playerWidth / 2 + cameraX < ceilingX[enemyIndex] - ceilingWidth / 2) {
                                // The enemy moves 5 units right per tick while its x plus half the
                                // player width is still short of anchor + span.
                                if (enemyX4[enemyIndex] + playerWidth / 2 < mapLayer8[enemyIndex][0] + patrolSpans[enemyIndex]) {
                                    if (!attacking[enemyIndex] && !cellSeen[enemyIndex]) {
                                        enemies3[enemyIndex].setDirection(0);
                                        enemyX4[enemyIndex] += 5;
                                        if (enemies3[enemyIndex].state != 0) {
                                            enemies3[enemyIndex].setAnim(0);
                                        }
                                    }
                                } else if (!cellSeen[enemyIndex]) {
                                    if (!attacking[enemyIndex]) {
                                        waitTicks[enemyIndex]++;
                                    }
                                    if (waitTicks[enemyIndex] >= moveDelay) {
                                        idleCount++;
                                        if ((!animDone || enemies3[enemyIndex].state != 3) && idleCount > 3 && !attacking[enemyIndex]) {
                                            ammo[enemyIndex]++;
                                            // Setting waitTicks back to moveDelay keeps the wait
                                            // satisfied, so ammo grows by one on each further
                                            // qualifying tick. With moveDelay 60, that is 60
                                            // waiting ticks and then 5 more before the paired
                                            // ceiling sprite is released.
                                            waitTicks[enemyIndex] = moveDelay;
                                        }
                                    } else {
                                        enemies3[enemyIndex].setDirection(2);
                                        if (enemies3[enemyIndex].state != 3 && enemies3[enemyIndex].state != 1) {
                                            enemies3[enemyIndex].setAnim(2);
                                        }
                                    }
                                }
                            } else if (playerX - playerWidth / 2 + cameraX > ceilingX[enemyIndex] + ceilingWidth / 2) {
                                if (enemyX4[enemyIndex] > mapLayer8[enemyIndex][0]) {
                                    if (!attacking[enemyIndex] && !cellSeen[enemyIndex]) {
                                        enemies3[enemyIndex].setDirection(2);
                                        enemyX4[enemyIndex] -= 5;
                                        if (!animDone) {
                                            enemies3[enemyIndex].setAnim(0);
                                        }
                                    }
                                } else if (!cellSeen[enemyIndex]) {
                                    if (!attacking[enemyIndex]) {
                                        waitTicks[enemyIndex]++;
                                    }
                                    if (waitTicks[enemyIndex] >= moveDelay) {
                                        idleCount++;
                                        // Unlike the left-side branch, this one has no idleCount >
                                        // 3 threshold.
                                        if ((!animDone || enemies3[enemyIndex].state != 3) && !attacking[enemyIndex]) {
                                            ammo[enemyIndex]++;
                                            waitTicks[enemyIndex] = moveDelay;
                                        }
                                    } else {
                                        enemies3[enemyIndex].setDirection(0);
                                        if (enemies3[enemyIndex].state != 3 && enemies3[enemyIndex].state != 1) {
                                            enemies3[enemyIndex].setAnim(2);
                                        }
                                    }
                                }
                            }
                        } else if (enemies3[enemyIndex].state != 3 && enemies3[enemyIndex].state != 1 && enemies3[enemyIndex].state != 6 && !attacking[enemyIndex]) {
                            enemies3[enemyIndex].setAnim(2);
                        }
                        // idleCount is one field shared by all enemies, so one enemy's counting
                        // affects when the next one fires.
                        if (attacking[enemyIndex] && !cellSeen[enemyIndex]) {
                            idleCount++;
                            if (idleCount > 10) {
                                if (playerX + cameraX > enemyX4[enemyIndex]) {
                                    enemies3[enemyIndex].setDirection(0);
                                } else {
                                    enemies3[enemyIndex].setDirection(2);
                                }
                                // An enemy only fires while its world position lies inside the 240
                                // by 320 view starting at the camera.
                                if (enemyX4[enemyIndex] > cameraX && enemyX4[enemyIndex] < cameraX + 240 && enemyY3[enemyIndex] > cameraY && enemyY3[enemyIndex] < cameraY + 320 && !cellSeen[enemyIndex]) {
                                    updateGroupAttack();
                                    // Sizes are refreshed before spawning so the projectile offset
                                    // matches the current frame. The casts to byte require frame
                                    // sizes under 128.
                                    enemyWidths[enemyIndex] = (byte) enemies3[enemyIndex].getAnims().getFrameWidth(enemies3[enemyIndex].frame);
                                    enemyHeights[enemyIndex] = (byte) enemies3[enemyIndex].getAnims().getFrameHeight(enemies3[enemyIndex].frame);
                                    idleCount++;
                                    // Animations 28 and 31 fire on frame 0 (type 0, placed right
                                    // of centre) and frame 2 (type 1, placed left of centre). They
                                    // spawn 20 or 13 units above mid-height respectively.
                                    if (enemies3[enemyIndex].getAnimId() == 28 || enemies3[enemyIndex].getAnimId() == 31) {
                                        if (enemies3[enemyIndex].getAnimId() == 28) {
                                            if (enemies3[enemyIndex].frame == 0) {
                                                drops.addElement(new Projectile(enemyX4[enemyIndex] - cameraX + enemyWidths[enemyIndex] / 2,
                                                        enemyY3[enemyIndex] - cameraY - enemyHeights[enemyIndex] / 2 - 20, (byte) 0));
                                            } else if (enemies3[enemyIndex].frame == 2) {
                                                drops.addElement(new Projectile(enemyX4[enemyIndex] - cameraX - enemyWidths[enemyIndex] / 2,
                                                        enemyY3[enemyIndex] - cameraY - enemyHeights[enemyIndex] / 2 - 20, (byte) 1));
                                            }
                                            // Resetting here also happens on non-firing frames, so
                                            // idleCount must climb past 10 again before the next
                                            // shot.
                                            idleCount = 0;
                                        } else if (enemies3[enemyIndex].getAnimId() == 31 && idleCount > 4) {
                                            if (enemies3[enemyIndex].frame == 0) {
                                                drops.addElement(new Projectile(enemyX4[enemyIndex] - cameraX + enemyWidths[enemyIndex] / 2,
                                                        enemyY3[enemyIndex] - cameraY - enemyHeights[enemyIndex] / 2 - 13, (byte) 0));
                                            } else if (enemies3[enemyIndex].frame == 2) {
                                                drops.addElement(new Projectile(enemyX4[enemyIndex] - cameraX - enemyWidths[enemyIndex] / 2,
                                                        enemyY3[enemyIndex] - cameraY - enemyHeights[enemyIndex] / 2 - 13, (byte) 1));
                                            }
                                            idleCount = 0;
                                        }
                                    }
                                } else if (enemies3[enemyIndex].state != 1) {
                                    enemies3[enemyIndex].setAnim(2);
                                }
                            }
                        } else if (rectsOverlap(playerX - playerWidth / 2, playerY - playerHeight, playerWidth, playerHeight, enemyX4[enemyIndex] - cameraX - enemyWidths[enemyIndex] / 2, enemyY3[enemyIndex] - cameraY - enemyHeights[enemyIndex],
                                enemyWidths[enemyIndex], enemyHeights[enemyIndex]) && !cellSeen[enemyIndex] && !cellSeen[enemyIndex]) {
                            if (!attacking[enemyIndex]) {
                                waitTicks[enemyIndex]++;
                            }
                            if (waitTicks[enemyIndex] >= moveDelay) {
                                idleCount++;
                                if ((!animDone || enemies3[enemyIndex].state != 3) && idleCount > 3 && !attacking[enemyIndex]) {
                                    ammo[enemyIndex]++;
                                    waitTicks[enemyIndex] = moveDelay;
                                }
                            } else {
                                enemies3[enemyIndex].setDirection(2);
                                if (enemies3[enemyIndex].state != 3 && enemies3[enemyIndex].state != 1) {
                                    enemies3[enemyIndex].setAnim(2);
                                }
                            }
                        }
                        // The sprite is placed at the logical position plus its per-frame offset,
                        // after movement, so the drawn sprite follows this tick's step.
                        enemies3[enemyIndex].setX(enemyX4[enemyIndex] + enemies3[enemyIndex].getOffsetX());
                        enemies3[enemyIndex].setY(enemyY3[enemyIndex] + enemies3[enemyIndex].getOffsetY());
                        enemyWidths[enemyIndex] = (byte) enemies3[enemyIndex].getAnims().getFrameWidth(enemies3[enemyIndex].frame);
                        enemyHeights[enemyIndex] = (byte) enemies3[enemyIndex].getAnims().getFrameHeight(enemies3[enemyIndex].frame);
                    }
                    for (int i9 = 0; i9 < shots.size(); i9++) {
                        // Shots are tested as 6 by 2 boxes against live enemies only.
                        if (!cellSeen[enemyIndex] && rectsOverlap(((Projectile) shots.elementAt(i9)).x, ((Projectile) shots.elementAt(i9)).y, 6, 2,
                                enemyX4[enemyIndex] - cameraX - enemyWidths[enemyIndex] / 2, enemyY3[enemyIndex] - cameraY - enemyHeights[enemyIndex], enemyWidths[enemyIndex], enemyHeights[enemyIndex])
                                || ((Projectile) shots.elementAt(i9)).x <= 10 || ((Projectile) shots.elementAt(i9)).x >= 230) {
                            shots.removeElementAt(i9);
                            enemyHealth[enemyIndex]++;
                            // A shot-only kill needs maxHits hits, which is 3 with the default.
                            if (enemyHealth[enemyIndex] >= maxHits) {
                                if (enemies3[enemyIndex].state != 1) {
                                    enemies3[enemyIndex].setAnim(1);
                                    cellSeen[enemyIndex] = true;
                                    enemyHealth[enemyIndex] = 0;
                                }
                            } else if ((!animDone || enemies3[enemyIndex].state != 6) && enemies3[enemyIndex].state != 1) {
                                enemies3[enemyIndex].setAnim(6);
                            }
                        }
                    }
                }
            }
            enemyIndex++;
        }
    }

    // Updates the ceiling sprites, their release state and hits from player shots.
    private void updateCeilingSprites(int tick) {
        ceilingIndex = 0;
        while (ceilingIndex < ceilingSprites.length) {
            // Unlike enemies, ceiling sprites outside the window are not animated either.
            if (ceilingX[ceilingIndex] - hud.scrollX >= -120 && ceilingX[ceilingIndex] - hud.scrollX <= 360) {
                ceilingAnimDone = ceilingSprites[ceilingIndex].update(tick);
                if ((ceilingSprites[ceilingIndex].getAnimId() == 9 || ceilingSprites[ceilingIndex].getAnimId() == 4) && hostageLives == 2) {
                    screenState = 106;
                }
                // Indices 0 and 2 face left and release with animation 3. All other indices face
                // right and release with animation 1.
                if (ceilingIndex != 0 && ceilingIndex != 2) {
                    facingRight = true;
                    facingLeft = false;
                } else {
                    facingRight = false;
                    facingLeft = true;
                }
                // Until the sprite is released, the facing-dependent idle animation (0 or 2) is
                // reapplied whenever update returns false.
                if (!ceilingAnimDone && !attacking[ceilingIndex]) {
                    if (ceilingIndex != 0 && ceilingIndex != 2) {
                        ceilingSprites[ceilingIndex].setAnim(0);
                    } else {
                        ceilingSprites[ceilingIndex].setAnim(2);
                    }
                }
                ceilingWidth = (byte) ceilingSprites[ceilingIndex].getAnims().getFrameWidth(ceilingSprites[ceilingIndex].frame);
                ceilingHeight = (byte) ceilingSprites[ceilingIndex].getAnims().getFrameHeight(ceilingSprites[ceilingIndex].frame);
                ceilingSprites[ceilingIndex].setX(ceilingX[ceilingIndex] + ceilingSprites[ceilingIndex].getOffsetX());
                ceilingSprites[ceilingIndex].setY(ceilingY[ceilingIndex] + ceilingSprites[ceilingIndex].getOffsetY());
                // Enemy i adds to ammo[i] while it waits at its patrol edge. Once that reaches 5,
                // ceiling sprite i is queued for release through linkQ.
                if (ammo[ceilingIndex] >= 5) {
                    linkQ[ceilingIndex] = true;
                    ceilingAnimDone = true;
                    ammo[ceilingIndex] = 0;
                }
                if (facingLeft) {
                    // On release, the paired enemy is stunned with animation 8, hostageLives is
                    // counted, and attacking switches that enemy into firing mode in
                    // updateEnemies.
                    if (linkQ[ceilingIndex] && ceilingSprites[ceilingIndex].state != 3) {
                        if (enemies3[ceilingIndex].state != 8) {
                            stunTicks = 0;
                            enemies3[ceilingIndex].setAnim(8);
                        }
                        ceilingSprites[ceilingIndex].setAnim(3);
                        hostageLives++;
                        attacking[ceilingIndex] = true;
                        ammo[ceilingIndex] = 0;
                        linkQ[ceilingIndex] = false;
                    }
                } else if (facingRight && linkQ[ceilingIndex] && ceilingSprites[ceilingIndex].state != 1) {
                    if (enemies3[ceilingIndex].state != 8) {
                        stunTicks = 0;
                        enemies3[ceilingIndex].setAnim(8);
                    }
                    ceilingSprites[ceilingIndex].setAnim(1);
                    hostageLives++;
                    attacking[ceilingIndex] = true;
                    ammo[ceilingIndex] = 0;
                    linkQ[ceilingIndex] = false;
                }
                if (!cellDone[ceilingIndex]) {
                    for (int i8 = 0; i8 < shots.size(); i8++) {
                        // The ceiling sprite's shot box extends 5 units above its frame.
                        if (!attacking[ceilingIndex] && rectsOverlap(((Projectile) shots.elementAt(i8)).x, ((Projectile) shots.elementAt(i8)).y, 6, 2, ceilingX[ceilingIndex] - cameraX - ceilingWidth / 2,
                                ceilingY[ceilingIndex] - cameraY - ceilingHeight - 5, ceilingWidth, ceilingHeight + 5) || ((Projectile) shots.elementAt(i8)).x <= 10
                                || ((Projectile) shots.elementAt(i8)).x >= 230) {
                            shots.removeElementAt(i8);
                            ceilingHit = true;
                            // Setting ammo straight to maxHits means one shot is enough to release
                            // the sprite.
                            ammo[ceilingIndex] = maxHits;
                            if (facingLeft) {
                                if (ammo[ceilingIndex] >= maxHits) {
                                    if (ceilingSprites[ceilingIndex].state != 3) {
                                        ceilingSprites[ceilingIndex].setAnim(3);
                                        attacking[ceilingIndex] = true;
                                        ammo[ceilingIndex] = 0;
                                    }
                                } else if (!animDone || ceilingSprites[ceilingIndex].state != 3) {
                                    ceilingSprites[ceilingIndex].setAnim(3);
                                }
                            } else if (facingRight) {
                                if (ammo[ceilingIndex] >= maxHits) {
                                    if (ceilingSprites[ceilingIndex].state != 1) {
                                        ceilingSprites[ceilingIndex].setAnim(1);
                                        attacking[ceilingIndex] = true;
                                        ammo[ceilingIndex] = 0;
                                    }
                                } else if (!animDone || ceilingSprites[ceilingIndex].state != 1) {
                                    ceilingSprites[ceilingIndex].setAnim(1);
                                }
                            }
                        }
                    }
                }
                // rescuePending adds one to hostageLives at most once, since it is cleared here.
                // Reaching 2 sets bossReady, and bossReady with 1 or 2 lives turns on the bonus.
                if (rescuePending) {
                    hostageLives++;
                    if (hostageLives == 2) {
                        bossReady = true;
                    }
                    if ((hostageLives == 1 || hostageLives == 2) && bossReady) {
                        bonusActive = true;
                    }
                    rescuePending = false;
                }
            }
            ceilingIndex++;
        }
    }
}
