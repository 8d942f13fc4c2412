import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Level screen for the stage modes: draws enemies, shots, hostages, gates and the boss, and moves
 * their per-frame counters while drawing. Many fields are static, so their values carry over from
 * one instance to the next.
 */
public final class GameScreen extends BaseCanvas {

    public Menu camera;
    private Vector drops;
    public static int tileWidth;
    public static int tileHeight;
    public static int mapRows;
    public Hud hud;
    public boolean dead;
    public boolean paused2;

    public byte defaultState = 1;

    public byte cooldown2 = 0;

    public boolean[] active;
    public boolean[] aliveFlags;
    public boolean[] enemyVisibleFlags;
    public byte[] cellTypes;
    public byte[] bonusFrames;
    public boolean[] bossFlags;
    public boolean[] airborne3;
    public boolean[] groupOneHit;
    public boolean[] groupOneDone;
    public byte[] cellIds;
    public boolean[] cellSeen;
    public boolean[] cellDone;
    public byte[] enemyDirs;
    public boolean[] attacking;
    public boolean[] hostageAlive;
    public boolean[] hostageThanked;
    public byte[] cellBlocked;
    public boolean bonusActive;
    public static int levelCounter = 0;
    public static int gameMode;
    public Image backdropA;
    public Image imgCeiling;
    public short[][] tileMap;
    public short[][] enemySpawns;
    public short[][] altTable;
    public short[][] bossSpawns;
    public Frame[] bossSprites;
    public Frame[] altSprites;
    public static int playerX;
    public static int playerY;
    public static short[] enemyX3;
    public static short[] enemyX4;
    public static short[] ceilingX;
    public static short[] ceilingY;
    public static short[] bossWipeX;
    public static short[] bossWipeY;
    public static short[] bossX;
    public static short[] bossY;
    public static short[] altX;
    public static short[] altY;
    public static byte attackTimer;
    public static byte attackLimit;
    public static boolean bossTriggered;
    public static int playerWidth;
    public static int playerHeight;
    public static int scrollX;
    public static int scrollY;
    public static int cameraX;
    public static int cameraY;
    public static boolean airborne;
    public Actor player;

    public Actor[] enemies2;
    public Actor[] enemies3;

    public Actor[] ceilingSprites;
    public Frame[] statDefs;

    public int hintX;
   
    public int hintY;
   
    public Image effectImage;

    public boolean flyLocked;
    public boolean flyActive;

    public int flyAx;
    public int flyAy;
    public int flyBx;
    public int flyBy;
    public short shotX;
    public short shotY;

    public int rescueTimer;
    public int rescueDelay;

	public static boolean bossFlashing;
    public static boolean gateOpened;

    public static byte hurtTicks;
    public static byte gateTwoWidth;
    public static byte gateOneWidth;
    public static byte wipeTicks;
    public static byte wipeDelay;

    public static boolean bossHurt;

    public static byte animTicker;
    public int blinkTicker;
    public int barWidth;
    public int barTimer;
    public boolean barVisible;
    public static int barLevel;

    public boolean bossActive;   
   
    public int bossStartX;
   
    public boolean bossActive2;
    public boolean bossWipeDone;
    public boolean rescueDone;
    public boolean rescueArmed;
    public static boolean bossNear;
    public static boolean bossActive3;
    
    public static short hazardIndex;

    /**
     * Draws the first enemy group. Once an enemy is hit, its cellIds counter goes up by one each
     * frame: at 6 it sets the fly points, and at 7 the enemy is marked done and is no longer
     * drawn.
     */
    private void drawEnemyGroupOne(Graphics graphics) {
        for (int index = 0; index < this.enemies2.length; index++) {
            if (!this.groupOneDone[index]) {
                this.enemies2[index].paint(graphics, -cameraX, -cameraY, 0);
            }
            if (this.groupOneHit[index] && !this.groupOneDone[index]) {
                // This runs before the %7 test below. After a hit the counter is therefore at
                // least 1, and the first multiple of 7 it reaches is 7 itself.
                this.cellIds[index] = (byte) (this.cellIds[index] + 1);
                if (this.cellIds[index] == 6 && !this.flyActive && !this.flyLocked) {
                    // Both fly points start at the same spot: the enemy's x, and 10 pixels above
                    // playerY offset by cameraY.
                    this.flyAx = enemyX3[index];
                    this.flyAy = playerY + cameraY - 10;
                    this.flyBx = enemyX3[index];
                    this.flyBy = playerY + cameraY - 10;
                    checkTriggers();
                }
            }
            if (this.groupOneHit[index]) {
                if (this.cellIds[index] % 7 == 0) {
                    // Holds the counter at 7 after it finishes, so it cannot grow and wrap the
                    // byte.
                    this.cellIds[index] = (byte) 7;
                    this.groupOneDone[index] = true;
                }
            }
        }
    }

    /**
     * Draws the second enemy group, which follows the same pattern at 11 and 12. It then moves
     * each enemy shot 7 pixels per frame, draws it, and removes it when it hits a blocking tile,
     * hits the player, or leaves the screen.
     */
    private void drawEnemyGroupTwo(Graphics graphics) {
        for (int index = 0; index < this.enemies3.length; index++) {
            if (!this.cellDone[index]) {
                this.enemies3[index].paint(graphics, -cameraX, -cameraY, 0);
            }
            if (this.cellSeen[index] && !this.cellDone[index]) {
                this.enemyDirs[index] = (byte) (this.enemyDirs[index] + 1);
                if (this.enemyDirs[index] == 11 && !this.flyActive && !this.flyLocked) {
                    this.flyAx = enemyX4[index];
                    this.flyAy = playerY + cameraY - 10;
                    this.flyBx = enemyX4[index];
                    this.flyBy = playerY + cameraY - 10;
                    checkTriggers();
                }
            }
            if (this.cellSeen[index]) {
                if (this.enemyDirs[index] % 12 == 0) {
                    this.enemyDirs[index] = (byte) 12;
                    this.cellDone[index] = true;
                }
            }
        }
        for (int index = 0; index < this.drops.size(); index++) {
            if (((Projectile) this.drops.elementAt(index)).direction == 0) {
                ((Projectile) this.drops.elementAt(index)).x += 7;
            } else if (((Projectile) this.drops.elementAt(index)).direction == 1) {
                ((Projectile) this.drops.elementAt(index)).x -= 7;
            }
            // Shot positions are screen coordinates. Adding cameraX and cameraY turns them into
            // world pixels for the tile lookup; tileMap is indexed [column][row].
            this.shotX = (short) ((Projectile) this.drops.elementAt(index)).x;
            this.shotY = (short) ((Projectile) this.drops.elementAt(index)).y;
            if (((Projectile) this.drops.elementAt(index)).direction == 0) {
                drawClipped(graphics, this.effectImage, this.effectImage.getWidth() / 2,
                        this.effectImage.getHeight(), this.shotX, this.shotY, 1);
            } else if (((Projectile) this.drops.elementAt(index)).direction == 1) {
                drawClipped(graphics, this.effectImage, this.effectImage.getWidth() / 2,
                        this.effectImage.getHeight(), this.shotX, this.shotY, 0);
            }
            // shots stop at tiles 104, 105 and 79
            if (this.tileMap[(this.shotX + cameraX) / tileWidth][(this.shotY + cameraY)
                    / tileHeight] != 104 && this.tileMap[(this.shotX + cameraX) / tileWidth][(this.shotY + cameraY)
                    / tileHeight] != 105 && this.tileMap[(this.shotX + cameraX) / tileWidth][(this.shotY + cameraY)
                    / tileHeight] != 79) {
                // The player box is centred on playerX and has its bottom edge at playerY. The
                // shot box is 6 by 2 pixels. A hit is ignored while paused2 is set.
                if (rectsOverlap((int) this.shotX, (int) this.shotY, 6, 2, playerX - playerWidth / 2, playerY - playerHeight, playerWidth, playerHeight)
                        && !this.paused2) {
                    this.drops.removeElementAt(index);
                    this.dead = true;
                    // A hit on the player sets dead and reloads cooldown2 from defaultState.
                    this.cooldown2 = this.defaultState;
                    
                } else if (this.shotX + cameraX < cameraX || this.shotX + cameraX > cameraX + 240) {
                    this.drops.removeElementAt(index);
                }
            } else {
                this.drops.removeElementAt(index);
            }
        }
    }

    /**
     * Draws hostages and runs the rescue sequence. The speech bubble uses rescueDelay and
     * rescueTimer, which all hostages share, not one pair per hostage.
     */
    private void drawHostages(Graphics graphics) {
        for (int index = 0; index < this.ceilingSprites.length; index++) {
            if (!this.hostageAlive[index]) {
                this.ceilingSprites[index].paint(graphics, -cameraX, -cameraY, 0);
            }
            if (this.attacking[index] && !this.hostageAlive[index]) {
                byte[] counters = this.cellBlocked;
                counters[index] = (byte) (counters[index] + 1);
            }
            // rescueDone fires when any attacked hostage's counter reaches exactly 8. Clearing
            // rescueArmed makes it fire only once until it is armed again.
            if (this.rescueArmed && this.attacking[index] && this.cellBlocked[index] == 8) {
                this.rescueDone = true;
                this.rescueArmed = false;
            }
            if (this.ceilingSprites[index].getAction() == 9 || this.ceilingSprites[index].getAction() == 4) {
                // ceilingX is in world pixels. Subtracting cameraX compares it with the player's
                // screen x, so the hostage is hidden once the player is more than 120 pixels to
                // its right.
                if (playerX - (ceilingX[index] - cameraX) > 120) {
                    this.hostageAlive[index] = true;
                }
            }
            if (!this.attacking[index] && this.cellSeen[index] && !this.hostageThanked[index]) {
                this.rescueDelay++;
                // The thanks end after more than 40 ticks, and only once the player has moved over
                // 120 pixels past the hostage. Both counters are reset so the next hostage starts
                // fresh.
                if (this.rescueDelay > 40 && playerX - (ceilingX[index] - cameraX) > 120) {
                    this.hostageThanked[index] = true;
                    this.rescueDelay = 0;
                    this.rescueTimer = 0;
                    this.hostageAlive[index] = true;
                }
                // rescueTimer steps every 5 ticks, so the bubble first appears at about tick 20.
                if (this.rescueDelay % 5 == 0) {
                    this.rescueTimer++;
                }
                // speech bubble with the hostage's thanks
                if (this.rescueTimer >= 4) {
                    // The timer is capped at 4 and passed as the last drawClipped argument,
                    // together with one fifth of the image width.
                    this.rescueTimer = 4;
                    drawClipped(graphics, this.imgCeiling, this.imgCeiling.getWidth() / 5,
                            this.imgCeiling.getHeight(), ceilingX[index] - cameraX - 50, ceilingY[index] - cameraY - 105,
                            this.rescueTimer);
                    if (index == 0 || index == 2) {
                        TextRenderer.drawText(graphics, "My Hero!", ceilingX[index] - cameraX,
                                ceilingY[index] - cameraY - 90, 1);
                    } else if (index == 1) {
                        TextRenderer.drawText(graphics, "You saved", ceilingX[index] - cameraX,
                                ceilingY[index] - cameraY - 100, 1);
                        TextRenderer.drawText(graphics, "my life!", ceilingX[index] - cameraX,
                                ceilingY[index] - cameraY - 85, 1);
                    } else if (index == 3) {
                        TextRenderer.drawText(graphics, "Thanks!", ceilingX[index] - cameraX,
                                ceilingY[index] - cameraY - 90, 1);
                    }
                }
            }
        }
    }

    /**
     * One sprite frame is drawn at each altX/altY entry. Those arrays need at least as many
     * entries as altTable has rows.
     */
    private void drawAltSprites(Graphics graphics) {
        for (int index = 0; index < this.altTable.length; index++) {
            if (this.altSprites != null) {
                this.altSprites[0].paint(graphics, altX[index] - cameraX, altY[index] - cameraY, 0);
            }
        }
    }

    /**
     * Handles the boss-area gates. Each gate is a black box 77 pixels tall, centred 24 pixels
     * right of its anchor, that widens by 2 pixels per step.
     */
    private void drawBossWipe(Graphics graphics) {
        if (this.bossActive2) {
            bossTriggered = true;
            airborne = true;
            // bossNear means the player's world x is at least 70 pixels past bossStartX.
            if (playerX + cameraX >= this.bossStartX + 70) {
                bossNear = true;
            } else {
                bossNear = false;
            }
        }
        for (int index = 0; index < this.enemySpawns.length; index++) {
            if (this.statDefs != null) {
                this.statDefs[0].paint(graphics, bossWipeX[index] - cameraX, bossWipeY[index] - cameraY, 0);
            }
            // The gate steps run inside the per-spawn loop, so with several spawns they advance
            // several times per frame.
            if (this.bossActive2 && gateOpened) {
                this.wipeTicks = (byte) (this.wipeTicks + 1);
                if (this.gateTwoWidth != -1) {
                    if (this.gateTwoWidth < 24) {
                        this.gateTwoWidth = (byte) (this.gateTwoWidth + 1);
                    }
                    if (this.gateTwoWidth > 12) {
                        this.bossWipeDone = true;
                    }
                    graphics.setColor(0, 0, 0);
                    // For example, at width 10 the box starts at bossWipeX[1] + 14 and is 20
                    // pixels wide. At 24 it is 48 pixels wide.
                    graphics.fillRect(bossWipeX[1] + 24 - this.gateTwoWidth - cameraX,
                            bossWipeY[1] - cameraY - 77, 2 * this.gateTwoWidth, 77);
                    if (this.gateTwoWidth >= 24) {
                        // After the widest frame the width jumps to -24 and keeps counting up.
                        // Negative widths draw nothing in MIDP fillRect. Once it reaches -1 the
                        // gate is treated as finished and is never drawn again.
                        this.gateTwoWidth = (byte) -24;
                    }
                }
            } else if (this.active[4]) {
                this.wipeDelay = (byte) (this.wipeDelay + 1);
                // Gate one waits until wipeDelay is past 15, so it starts about 16 ticks after
                // active[4] is set.
                if (this.wipeDelay > 15) {
                    this.wipeTicks = (byte) (this.wipeTicks + 1);
                    if (this.gateOneWidth != -1) {
                        graphics.setColor(0, 0, 0);
                        if (this.gateOneWidth < 24) {
                            this.gateOneWidth = (byte) (this.gateOneWidth + 1);
                        }
                        graphics.fillRect(bossWipeX[0] + 24 - this.gateOneWidth - cameraX,
                                bossWipeY[0] - cameraY - 77, 2 * this.gateOneWidth, 77);
                        if (this.gateOneWidth >= 24) {
                            this.gateOneWidth = (byte) -24;
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the boss, its health-style bar, the hurt flash and the hazard overlay. It also forces
     * the player into animation 19 or 20 while bossActive or bossHurt is set.
     */
    private void drawBoss(Graphics graphics) {
        if ((scrollY == 0 || scrollY == 192) && hazardIndex == 8) {
            this.bossActive = false;
        }
        for (int index = 0; index < this.bossSpawns.length; index++) {
            if (this.bossSprites != null) {
                if (this.bossActive) {
                    bossHurt = false;
                    if (this.player.animation != 19) {
                        this.player.setAnimation(19);
                    }
                }
                this.bossSprites[0].paint(graphics, bossX[index] - cameraX, bossY[index] - cameraY, 0);
                if (this.barVisible) {
                    // The bar grows by one every third animTicker tick until it reaches half of
                    // attackTimer. It is centred on bossX + attackTimer / 2 and is attackLimit
                    // tall. At width 0 the fillRect draws nothing.
                    if (this.barWidth < attackTimer / 2) {
                        animTicker = (byte) (animTicker + 1);
                        if (animTicker % 3 == 0) {
                            this.barWidth++;
                        }
                        graphics.setColor(67, 7, 7);
                        graphics.fillRect(bossX[index] + attackTimer / 2 - this.barWidth - cameraX,
                                bossY[index] - cameraY - attackLimit, 2 * this.barWidth, attackLimit);
                    } else {
                        graphics.setColor(67, 7, 7);
                        graphics.fillRect(bossX[index] + attackTimer / 2 - this.barWidth - cameraX,
                                bossY[index] - cameraY - attackLimit, 2 * this.barWidth, attackLimit);
                    }
                } else if (this.barWidth != 0) {
                    animTicker = (byte) (animTicker + 1);
                    if (animTicker % 3 == 0) {
                        this.barWidth--;
                    }
                    graphics.setColor(67, 7, 7);
                    graphics.fillRect(bossX[index] + attackTimer / 2 - this.barWidth - cameraX,
                            bossY[index] - cameraY - attackLimit, 2 * this.barWidth, attackLimit);
                } else {
                    graphics.setColor(67, 7, 7);
                    graphics.fillRect(bossX[index] + attackTimer / 2 - this.barWidth - cameraX,
                            bossY[index] - cameraY - attackLimit, 2 * this.barWidth, attackLimit);
                }
                // Unless bossActive3 keeps resetting it, barTimer hides the bar after 100 ticks.
                // The shrink branch above then closes it.
                if (!this.bossActive3) {
                    this.barTimer++;
                    if (this.barTimer > 100) {
                        this.barVisible = false;
                    }
                } else {
                    this.barTimer = 0;
                }
                if (this.bossActive3 && barLevel > 10
                        && (this.player.getAction() == 119 || this.player.getAction() == 121)) {
                    this.barVisible = false;
                }
                if (bossHurt) {
                    bossFlashing = true;
                    if (this.player.animation != 20) {
                        this.player.setAnimation(20);
                    }
                    // animTicker is shared with the bar step, so both steps can advance it in the
                    // same frame.
                    animTicker = (byte) (animTicker + 1);
                    if (animTicker % 3 == 0) {
                        this.hurtTicks = (byte) (this.hurtTicks + 1);
                    }
                    // The flash lasts until hurtTicks passes attackTimer, which is about 3 *
                    // (attackTimer + 1) ticks.
                    if (this.hurtTicks > attackTimer) {
                        bossHurt = false;
                        this.hurtTicks = (byte) 0;
                        bossFlashing = false;
                    }
                }
            }
            // The backdrop is passed one third of its width. It is drawn with argument 0 first,
            // then hazards 0 to 3 overlay with 2 and hazards 4 to 7 overlay with 1, 9 pixels
            // higher.
            drawClipped(graphics, this.backdropA, this.backdropA.getWidth() / 3,
                    this.backdropA.getHeight(), bossX[index] - cameraX - attackTimer / 2, bossY[index]
                    - cameraY - attackLimit / 2, 0);
            // blink the overlay frame for half of every 10 ticks
            if (hazardIndex == 0 || hazardIndex == 1 || hazardIndex == 2 || hazardIndex == 3) {
                this.blinkTicker++;
                if (this.blinkTicker % 10 >= 0 && this.blinkTicker % 10 <= 4) {
                    drawClipped(graphics, this.backdropA, this.backdropA.getWidth() / 3,
                            this.backdropA.getHeight(), bossX[index] - cameraX - attackTimer / 2, bossY[index]
                            - cameraY - attackLimit / 2, 2);
                }
            }
            if (hazardIndex == 4 || hazardIndex == 5 || hazardIndex == 6 || hazardIndex == 7) {
                this.blinkTicker++;
                if (this.blinkTicker % 10 >= 0 && this.blinkTicker % 10 <= 4) {
                    drawClipped(graphics, this.backdropA, this.backdropA.getWidth() / 3,
                            this.backdropA.getHeight(), bossX[index] - cameraX - attackTimer / 2, bossY[index]
                            - cameraY - attackLimit / 2 - 9, 1);
                }
            }
        }
    }

    /**
     * Resets player and boss state for a new attempt. Mode 1 and any mode not listed keep the
     * player's current position. bonusActive is set for mode 5 but never cleared here.
     */
    private void resetLevelState() {
        // start position of the player depends on the stage
        if (gameMode != 1) {
            if (gameMode == 2) {
                this.player.setX(56);
                this.player.setY(264);
            } else if (gameMode == 3) {
                this.player.setX(56);
                this.player.setY(289);
            } else if (gameMode == 5) {
                this.player.setX(56);
                this.player.setY(288);
                bonusActive = true;
                this.hintX = 30;
                this.hintY = 70;
            }
        }
        this.hurtTicks = (byte) 0;
        this.bossActive = false;
        bossHurt = false;
        this.bossActive3 = false;
        scrollX = 0;
        // Puts the view at the bottom of the map, with 320 as the view height. For example,
        // 16-pixel tiles and 30 rows give 480 - 320 = 160.
        scrollY = tileHeight * mapRows - 320;
        this.player.setAnimation(1);
        this.player.setFrame(0);
        // Copied after setX and setY so the cached position matches the new spawn.
        playerX = this.player.x;
        playerY = this.player.y;
    }
}
