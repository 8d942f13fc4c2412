import java.util.Vector;

public final class GameScreen extends BaseCanvas {

   public Hud hud;
   private Vector enemyShots;
   private Vector playerShots;
   public static int tileWidth;
   public static int tileHeight;
   public static int mapColumns;
   public Viewport view;
   public boolean paused;
   public short maxHealth     = 100;
   public byte enemyHitPoints = 3;
   public boolean dead;
   /**
    * Loaded into damageCooldown on contact damage, and compared with the player's action in the
    * contact branch.
    */
   public byte godModeDelay   = 2;
   public byte damageCooldown = 0;
   /**
    * Set true when an enemy is killed here with action 1. Nearly every behaviour and hit check
    * skips enemies that have it set.
    */
   public boolean[] active;
   public boolean[] alive;
   public boolean[] nearPlayer;
   /**
    * Hits taken, shared by melee and shots, and reset to 0 on the kill.
    */
   public byte[] hitCounter;
   public boolean atPlatform;
   public boolean playerAttacking;
   public byte[] attackState;
   public static int screenHeight = 320;
   public static int baseY        = 54;
   public static int gameMode;
   public short[][] tileMap;
   public short[][] patrolOrigin;
   public short[] patrolRange;
   /**
    * Screen coordinates: playerX + cameraX gives world x, and playerY is the player's feet line.
    */
   public static int playerX;
   public static int playerY;
   /**
    * World coordinates; subtract cameraX and cameraY for screen space. enemyX is the horizontal
    * centre and enemyY the base.
    */
   public static short[] enemyX;
   public static short[] enemyY;
   public static short[] bossWipeX;
   public static short[] bossWipeY;
   public static boolean bossTriggered;
   public static int playerWidth;
   public static int playerHeight;
   public static int cameraX;
   public static int cameraY;
   public Actor player;
   public Actor[] enemies;
   public static boolean cameraLocked;
   public boolean onGround;
   public int bossStartX;
   public boolean bossActive;
   public boolean bossDefeated;
   public byte enemyIndex;
   public byte[] enemyWidths;
   public byte[] enemyHeights;
   public static boolean animDone;
   public static boolean[] patrolReturning;
   /**
    * Static byte shared by every enemy and every firing branch. It counts up between shots, and a
    * shot by any enemy resets it to 0 for all of them. If it keeps climbing without a shot, it
    * wraps from 127 to -128, and every "greater than" threshold stays false until it climbs back.
    */
   public static byte gravity;
   public byte attackerIndex;
   public boolean enemy4Covered;
   public boolean enemy5Covered;
   public boolean playerNearEnemy;
   public static boolean climbLeft;
   public int clipWidth;

   /**
    * Per-frame update of every enemy slot: proximity flags, stomp and contact with the player,
    * patrol and attack behaviour by game mode, and player shots hitting enemies. Enemy positions
    * are world coordinates, while player and projectile positions are screen coordinates.
    */
   private void updateEnemies2(int tick) {

         // MAIN ENEMY UPDATE LOOP
      this.enemyIndex = 0;

      // enemyIndex is a byte field, so this loop needs fewer than 128 enemies. Past 127 the
      // increment wraps to -128 and the next array access throws. After the method returns,
      // enemyIndex equals enemies.length.
      while (this.enemyIndex < this.enemies.length) {
         // Only enemies with alive false are updated, and only if they lie from 120 px left of the
         // view offset to 360 px right of it. That is 120 px beyond each side of a 240 px screen.
         // Example: offsetX 1000 admits enemyX 880 to 1360.
         if (enemyX[this.enemyIndex] - this.view.offsetX >= -120 && enemyX[this.enemyIndex] - this.view.offsetX <= 360 && !this.alive[this.enemyIndex]) {
            // Every later action choice for this enemy in this frame reads the value stored here.
            this.animDone = this.enemies[this.enemyIndex].animate(tick);

            // PROXIMITY TRIGGER (gameMode 2 or 3)
            if (gameMode == 2 || gameMode == 3) {
               // The enemy is moved into screen space to match the player, and the player is
               // measured from its horizontal centre. Both axes must be within 10 px, and the
               // enemy must not be active.
               if (Math.abs(playerX + playerWidth / 2 - (enemyX[this.enemyIndex] - cameraX)) < 10 && !this.active[this.enemyIndex] && Math.abs(playerY - (this.enemyY[this.enemyIndex] - cameraY)) < 10) {
                  this.nearPlayer[this.enemyIndex] = true;
                  this.climbLeft = false;
                  if (this.nearPlayer[this.enemyIndex]) {
                     this.playerNearEnemy = true;
                  }
               } else if (this.nearPlayer[this.enemyIndex]) {
                  this.nearPlayer[this.enemyIndex] = false;
                  // playerNearEnemy is one flag for all enemies, so any enemy that stops being
                  // near clears it, even while another one is still near.
                  this.playerNearEnemy = false;
               }
            }

            // PROXIMITY TRIGGER (gameMode 5, wider range)
            if (gameMode == 5) {
               // Same test as the mode 2 and 3 one, with a 30 px horizontal window.
               if (Math.abs(playerX + playerWidth / 2 - (enemyX[this.enemyIndex] - cameraX)) < 30 && !this.active[this.enemyIndex] && Math.abs(playerY - (this.enemyY[this.enemyIndex] - cameraY)) < 10) {
                  this.nearPlayer[this.enemyIndex] = true;
                  this.climbLeft = false;
                  if (this.nearPlayer[this.enemyIndex]) {
                     this.playerNearEnemy = true;
                  }
               } else if (this.nearPlayer[this.enemyIndex]) {
                  this.nearPlayer[this.enemyIndex] = false;
                  this.playerNearEnemy = false;
               }
            }

            // STOMP CHECK (gameMode 3): player lands on top of the enemy
            if (gameMode == 3 && rectsOverlap(playerX - playerWidth / 2, playerY - playerHeight, playerWidth, playerHeight, enemyX[this.enemyIndex] - cameraX - 3 * this.clipWidth / 4 + 5, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex], 40, this.enemyHeights[this.enemyIndex]) && !this.active[this.enemyIndex] && playerY - 8 > enemyY[this.enemyIndex] - cameraY && this.attackerIndex != this.enemyIndex) {
               this.attackerIndex = this.enemyIndex;
               // Action 5 is what the mode 3 falling step waits for. That step only runs for
               // enemies with patrolRange 0 while they are not touching the player.
               this.enemies[this.enemyIndex].setAction(5);
               this.atPlatform = false;
               this.attackState[this.enemyIndex] = 0;
            } else if (rectsOverlap(playerX - playerWidth / 2, playerY - playerHeight, playerWidth, playerHeight, enemyX[this.enemyIndex] - cameraX - this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex], this.enemyWidths[this.enemyIndex], this.enemyHeights[this.enemyIndex]) && !this.active[this.enemyIndex]) {
               // PLAYER-ENEMY CONTACT
               this.onGround = false;
               // attackState 1 marks contact, so the no-contact branch can undo atPlatform once
               // the touch ends.
               this.attackState[this.enemyIndex] = 1;
               if (this.attackState[this.enemyIndex] == 1 && !this.active[this.enemyIndex] && !this.atPlatform) {
                  if (playerX + cameraX < enemyX[this.enemyIndex]) {
                     this.enemies[this.enemyIndex].setDirection(2);
                  } else {
                     this.enemies[this.enemyIndex].setDirection(0);
                  }

                  // Enemy 4 never sets atPlatform, and below it never hurts the player by contact.
                  if (this.enemyIndex != 4) {
                     this.atPlatform = true;
                  }
               } else if (this.attackState[this.enemyIndex] == 1 && !this.active[this.enemyIndex] && this.atPlatform && this.player.action == godModeDelay) {
                  this.atPlatform = false;
               }

               if (this.playerAttacking) {
                  this.playerAttacking = false;
                  ++this.hitCounter[this.enemyIndex];
                  // Melee kills at enemyHitPoints - 1 hits, which is 2 with the default 3.
                  // playerAttacking was cleared just above, so one set of the flag adds one hit to
                  // one enemy, and later enemies in this loop see it cleared.
                  if (this.hitCounter[this.enemyIndex] >= this.enemyHitPoints - 1) {
                     if (this.enemies[this.enemyIndex].action != 1) {
                        this.enemies[this.enemyIndex].setAction(1);
                        this.active[this.enemyIndex] = true;
                        this.hitCounter[this.enemyIndex] = 0;
                     }
                  } else if (gameMode == 3) {
                     // Mode 3 plays the hit reaction only for enemies below y 276. Action 6 is
                     // issued again unless it is already current with animDone set, and it never
                     // replaces action 1.
                     if (this.enemyY[this.enemyIndex] > 276 && (!this.animDone || this.enemies[this.enemyIndex].action != 6) && this.enemies[this.enemyIndex].action != 1) {
                        this.enemies[this.enemyIndex].setAction(6);
                     }
                  } else if ((!this.animDone || this.enemies[this.enemyIndex].action != 6) && this.enemies[this.enemyIndex].action != 1) {
                     this.enemies[this.enemyIndex].setAction(6);
                  }
               }

               // Direction 2 when the player's world x (playerX + cameraX) is left of the enemy,
               // otherwise 0. Direction 0 fires rightward shots and direction 2 leftward ones.
               if (playerX + cameraX < enemyX[this.enemyIndex]) {
                  this.enemies[this.enemyIndex].setDirection(2);
               } else {
                  this.enemies[this.enemyIndex].setDirection(0);
               }

               // PLAYER HIT BY ENEMY
               if ((!this.animDone || this.enemies[this.enemyIndex].action != 7) && !this.active[this.enemyIndex] && this.enemyIndex != 4) {
                  this.enemies[this.enemyIndex].setAction(7);
                  this.dead = true;
                  this.damageCooldown = this.godModeDelay;
               }
            } else {
               // ENEMY AI START
               if (this.attackState[this.enemyIndex] == 1) {
                  this.atPlatform = false;
                  this.attackState[this.enemyIndex] = 0;
               }

               // Patrolling enemies have a nonzero patrolRange. Range 0 marks a stationary enemy,
               // handled further down.
               if (this.patrolRange[this.enemyIndex] != 0) {
                  if (this.enemyIndex == 3) {
                     // Enemy 3 reacts only when the player is inside a box running from its patrol
                     // origin to 60 px past its range, and only while the enemy is on the 240 by
                     // 320 screen. This player box starts at playerX instead of being centred on
                     // it.
                     if (rectsOverlap(playerX, playerY - playerHeight, playerWidth, playerHeight, patrolOrigin[this.enemyIndex][0] - cameraX, patrolOrigin[this.enemyIndex][1] - this.enemyHeights[this.enemyIndex] - cameraY, patrolRange[this.enemyIndex] + 60, this.enemyHeights[this.enemyIndex]) && enemyX[this.enemyIndex] > cameraX && enemyX[this.enemyIndex] < cameraX + 240 && enemyY[this.enemyIndex] > cameraY && enemyY[this.enemyIndex] < cameraY + 320) {
                        if (playerX + cameraX < enemyX[this.enemyIndex]) {
                           this.enemies[this.enemyIndex].setDirection(2);
                        } else {
                           this.enemies[this.enemyIndex].setDirection(0);
                        }

                        if ((!this.animDone || this.enemies[this.enemyIndex].action != 3) && !this.active[this.enemyIndex]) {
                           updateAttackLeft();
                           // Attack frames can differ in size, so width and height are read again
                           // from the current frame before the shot offsets use them. The byte
                           // cast wraps any frame wider or taller than 127 px to a negative size.
                           this.enemyWidths[this.enemyIndex] = (byte)this.enemies[this.enemyIndex].getAnimation().frameWidth(this.enemies[this.enemyIndex].direction);
                           this.enemyHeights[this.enemyIndex] = (byte)this.enemies[this.enemyIndex].getAnimation().frameHeight(this.enemies[this.enemyIndex].direction);
                           ++this.gravity;
                           // A shot leaves on animation frame 29, 20 px above the enemy's
                           // mid-height, or on frame 31, 13 px above it. It spawns on the side the
                           // enemy faces: direction 0 at the right edge with type 0, direction 2
                           // at the left edge with type 1. Any other direction fires nothing but
                           // still resets the counter. In this branch frame 29 fires with no wait,
                           // and frame 31 needs the counter above 4. Example: screen x 120, width
                           // 30, screen y 280, height 60, facing 0 on frame 29 gives a shot at
                           // (135, 230).
                           if (this.enemies[this.enemyIndex].getFrameIndex() == 29 || this.enemies[this.enemyIndex].getFrameIndex() == 31) {
                              if (this.enemies[this.enemyIndex].getFrameIndex() == 29) {
                                 if (this.enemies[this.enemyIndex].direction == 0) {
                                    this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX + this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 20, (byte) 0));
                                 } else if (this.enemies[this.enemyIndex].direction == 2) {
                                    this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX - this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 20, (byte) 1));
                                 }

                                 this.gravity = 0;
                              } else if (this.enemies[this.enemyIndex].getFrameIndex() == 31 && this.gravity > 4) {
                                 if (this.enemies[this.enemyIndex].direction == 0) {
                                    this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX + this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 13, (byte) 0));
                                 } else if (this.enemies[this.enemyIndex].direction == 2) {
                                    this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX - this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 13, (byte) 1));
                                 }

                                 this.gravity = 0;
                              }
                           }
                        }
                     } else {
                        // Walks 2 px per frame right to origin + range, then back to the origin.
                        // patrolReturning holds the leftward walk until the origin is reached,
                        // where one idle frame clears it. Example: origin 100 and range 50 walk
                        // 100 to 150 and back to 100. Because steps are 2 px, an odd start offset
                        // overshoots each end by 1 px.
                        if (enemyX[this.enemyIndex] < patrolOrigin[this.enemyIndex][0] + patrolRange[this.enemyIndex] && !this.patrolReturning[this.enemyIndex] && !this.active[this.enemyIndex]) {
                           this.enemies[this.enemyIndex].setDirection(0);
                           ++enemyX[this.enemyIndex];
                           ++enemyX[this.enemyIndex];
                        } else if (enemyX[this.enemyIndex] > patrolOrigin[this.enemyIndex][0] && !this.active[this.enemyIndex]) {
                           this.patrolReturning[this.enemyIndex] = true;
                           this.enemies[this.enemyIndex].setDirection(2);
                           --enemyX[this.enemyIndex];
                           --enemyX[this.enemyIndex];
                        } else {
                           this.patrolReturning[this.enemyIndex] = false;
                        }

                        // Action 0 is set only while animDone is false.
                        if (!this.animDone && !this.active[this.enemyIndex]) {
                           this.enemies[this.enemyIndex].setAction(0);
                        }
                     }
                  } else if (rectsOverlap(playerX, playerY - playerHeight, playerWidth, playerHeight, patrolOrigin[this.enemyIndex][0] - cameraX - 120, patrolOrigin[this.enemyIndex][1] - this.enemyHeights[this.enemyIndex] - cameraY, patrolRange[this.enemyIndex] + 120, this.enemyHeights[this.enemyIndex]) && enemyX[this.enemyIndex] > cameraX && enemyX[this.enemyIndex] < cameraX + 240 && enemyY[this.enemyIndex] > cameraY && enemyY[this.enemyIndex] < cameraY + 320) {
                     if (playerX + cameraX < enemyX[this.enemyIndex]) {
                        this.enemies[this.enemyIndex].setDirection(2);
                     } else {
                        this.enemies[this.enemyIndex].setDirection(0);
                     }
                     if ((!this.animDone || this.enemies[this.enemyIndex].action != 3) && !this.active[this.enemyIndex]) {
                        updateAttackLeft();
                        this.enemyWidths[this.enemyIndex] = (byte)this.enemies[this.enemyIndex].getAnimation().frameWidth(this.enemies[this.enemyIndex].direction);
                        this.enemyHeights[this.enemyIndex] = (byte)this.enemies[this.enemyIndex].getAnimation().frameHeight(this.enemies[this.enemyIndex].direction);
                        ++this.gravity;
                        if (this.enemies[this.enemyIndex].getFrameIndex() == 29 || this.enemies[this.enemyIndex].getFrameIndex() == 31) {
                           if (this.enemies[this.enemyIndex].getFrameIndex() == 29) {
                              if (this.enemies[this.enemyIndex].direction == 0) {
                                 this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX + this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 20, (byte) 0));
                              } else if (this.enemies[this.enemyIndex].direction == 2) {
                                 this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX - this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 20, (byte) 1));
                              }

                              this.gravity = 0;
                           } else if (this.enemies[this.enemyIndex].getFrameIndex() == 31 && this.gravity > 4) {
                              if (this.enemies[this.enemyIndex].direction == 0) {
                                 this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX + this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 13, (byte) 0));
                              } else if (this.enemies[this.enemyIndex].direction == 2) {
                                 this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX - this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 13, (byte) 1));
                              }

                              this.gravity = 0;
                           }
                        }
                     }
                  } else {
                     if (enemyX[this.enemyIndex] < patrolOrigin[this.enemyIndex][0] + patrolRange[this.enemyIndex] && !this.patrolReturning[this.enemyIndex] && !this.active[this.enemyIndex]) {
                        this.enemies[this.enemyIndex].setDirection(0);
                        ++enemyX[this.enemyIndex];
                        ++enemyX[this.enemyIndex];
                     } else if (enemyX[this.enemyIndex] > patrolOrigin[this.enemyIndex][0] && !this.active[this.enemyIndex]) {
                        this.patrolReturning[this.enemyIndex] = true;
                        this.enemies[this.enemyIndex].setDirection(2);
                        --enemyX[this.enemyIndex];
                        --enemyX[this.enemyIndex];
                     } else {
                        this.patrolReturning[this.enemyIndex] = false;
                     }

                     if (!this.animDone && !this.active[this.enemyIndex]) {
                        this.enemies[this.enemyIndex].setAction(0);
                     }
                  }
               } else if (this.patrolRange[this.enemyIndex] == 0) {
                  // gameMode 5: a low enemy rises while the player is near
                  if (gameMode == 5 && enemyY[this.enemyIndex] > 310 && rectsOverlap(playerX - playerWidth / 2, playerY - playerHeight, playerWidth, 2 * playerHeight, enemyX[this.enemyIndex] - cameraX - 130, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex], 4 * this.enemyWidths[this.enemyIndex], this.enemyHeights[this.enemyIndex]) && !this.active[this.enemyIndex]) {
                     enemyY[this.enemyIndex] -= 5;
                  }

                  // gameMode 3: a stomped enemy (action 5) falls down
                  if (gameMode == 3 && this.enemies[this.enemyIndex].action == 5) {
                     this.enemies[this.enemyIndex].setX(enemyX[this.enemyIndex] + this.enemies[this.enemyIndex].getOffsetX());
                     this.enemies[this.enemyIndex].setY(enemyY[this.enemyIndex] + this.enemies[this.enemyIndex].getOffsetY());

                     try {
                        // Falls 3 px per frame until screen y 286, then takes action 3, but only
                        // while animDone is false.
                        if (enemyY[this.enemyIndex] - cameraY < 286) {
                           enemyY[this.enemyIndex] += 3;
                        } else if (!this.animDone) {
                           this.enemies[this.enemyIndex].setAction(3);
                        }
                     } catch (Exception e) {
                        e.printStackTrace();
                     }
                  } else {
                     if (playerX + cameraX < enemyX[this.enemyIndex]) {
                        this.enemies[this.enemyIndex].setDirection(2);
                     } else {
                        this.enemies[this.enemyIndex].setDirection(0);
                     }

                     // Mode 5, enemy above y 288: once the player is in range, the enemy first
                     // dashes right 15 px per frame until it is 60 px past its origin. Only after
                     // that does it fire.
                     if ((gameMode == 5 && enemyY[this.enemyIndex] < 288 && rectsOverlap(playerX - playerWidth / 2, playerY - playerHeight, playerWidth, 2 * playerHeight, enemyX[this.enemyIndex] - cameraX - 140, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex], 4 * this.enemyWidths[this.enemyIndex], this.enemyHeights[this.enemyIndex])) && !this.active[this.enemyIndex]) {
                        if (enemyX[this.enemyIndex] < patrolOrigin[this.enemyIndex][0] + 60) {
                           if (!this.active[this.enemyIndex]) {
                              this.enemies[this.enemyIndex].setDirection(0);
                              if (!this.animDone) {
                                 this.enemies[this.enemyIndex].setAction(0);
                              }

                              enemyX[this.enemyIndex] += 15;
                              // tileMap is indexed [column][row] by screen coordinates, not world
                              // ones. For example, screen x 130 with tileWidth 16 reads column 8.
                              // The enemy's screen position must stay non-negative and inside the
                              // map, and the tile sizes must be nonzero, or this throws. Any tile
                              // other than 48 lets the enemy drop 4 px.
                              if (this.tileMap[(enemyX[this.enemyIndex] - cameraX) / tileWidth][(enemyY[this.enemyIndex] - cameraY) / tileHeight] != 48) {
                                 enemyY[this.enemyIndex] += 4;
                              }
                           }
                        } else if (!this.active[this.enemyIndex] && (!this.animDone || this.enemies[this.enemyIndex].action == 4)) {
                           updateAttackLeft();
                           this.enemyWidths[this.enemyIndex] = (byte)this.enemies[this.enemyIndex].getAnimation().frameWidth(this.enemies[this.enemyIndex].direction);
                           this.enemyHeights[this.enemyIndex] = (byte)this.enemies[this.enemyIndex].getAnimation().frameHeight(this.enemies[this.enemyIndex].direction);
                           ++this.gravity;
                           if (this.enemies[this.enemyIndex].getFrameIndex() == 29 || this.enemies[this.enemyIndex].getFrameIndex() == 31) {
                              // Here both frames need the counter above 5, and it rises once per
                              // frame.
                              if (this.enemies[this.enemyIndex].getFrameIndex() == 29 && this.gravity > 5) {
                                 if (this.enemies[this.enemyIndex].direction == 0) {
                                    this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX + this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 20, (byte) 0));
                                 } else if (this.enemies[this.enemyIndex].direction == 2) {
                                    this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX - this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 20, (byte) 1));
                                 }

                                 this.gravity = 0;
                              } else if (this.enemies[this.enemyIndex].getFrameIndex() == 31 && this.gravity > 5) {
                                 if (this.enemies[this.enemyIndex].direction == 0) {
                                    this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX + this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 13, (byte) 0));
                                 } else if (this.enemies[this.enemyIndex].direction == 2) {
                                    this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX - this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 13, (byte) 1));
                                 }

                                 this.gravity = 0;
                              }
                           }
                        }
                     } else if (gameMode == 5 && enemyY[this.enemyIndex] >= 288 && rectsOverlap(playerX - playerWidth / 2, playerY - playerHeight, playerWidth, 2 * playerHeight, enemyX[this.enemyIndex] - cameraX - 180, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex], 4 * this.enemyWidths[this.enemyIndex], this.enemyHeights[this.enemyIndex]) && !this.active[this.enemyIndex]) {
                        ++this.gravity;
                        if ((!this.animDone || this.enemies[this.enemyIndex].action != 3) && !this.active[this.enemyIndex]) {
                           if (enemyY[this.enemyIndex] >= 290) {
                              updateAttackRight();
                           } else {
                              updateAttackLeft();
                           }

                           this.enemyWidths[this.enemyIndex] = (byte)this.enemies[this.enemyIndex].getAnimation().frameWidth(this.enemies[this.enemyIndex].direction);
                           this.enemyHeights[this.enemyIndex] = (byte)this.enemies[this.enemyIndex].getAnimation().frameHeight(this.enemies[this.enemyIndex].direction);
                           ++this.gravity;
                           if (this.enemies[this.enemyIndex].getFrameIndex() == 29 || this.enemies[this.enemyIndex].getFrameIndex() == 31) {
                              // The counter can rise twice per frame in this branch, so above 17
                              // takes about 9 frames and above 35 about 18.
                              if (this.enemies[this.enemyIndex].getFrameIndex() == 29 && this.gravity > 17) {
                                 if (this.enemies[this.enemyIndex].direction == 0) {
                                    this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX + this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 20, (byte) 0));
                                 } else if (this.enemies[this.enemyIndex].direction == 2) {
                                    this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX - this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 20, (byte) 1));
                                 }

                                 this.gravity = 0;
                              } else if (this.enemies[this.enemyIndex].getFrameIndex() == 31 && this.gravity > 35) {
                                 if (this.enemies[this.enemyIndex].direction == 0) {
                                    this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX + this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 13, (byte) 0));
                                 } else if (this.enemies[this.enemyIndex].direction == 2) {
                                    this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX - this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 13, (byte) 1));
                                 }

                                 this.gravity = 0;
                              }
                           }
                        }
                     }

                     // Wide trigger: from 200 px before the origin, 400 px plus range wide,
                     // covering the half-height band just above the origin y, and the enemy must
                     // be on screen. Outside it, an enemy that is not in action 3 or 1 and not
                     // active gets action 2. In mode 5 nothing happens inside it.
                     if (rectsOverlap(playerX, playerY - playerHeight, playerWidth, playerHeight, patrolOrigin[this.enemyIndex][0] - cameraX - 200, patrolOrigin[this.enemyIndex][1] - this.enemyHeights[this.enemyIndex] / 2 - cameraY, patrolRange[this.enemyIndex] + 400, this.enemyHeights[this.enemyIndex] / 2) && enemyX[this.enemyIndex] > cameraX && enemyX[this.enemyIndex] < cameraX + 240 && enemyY[this.enemyIndex] > cameraY && enemyY[this.enemyIndex] < cameraY + 320) {
                        if (gameMode == 2) {
                           if (this.enemyIndex != 4 && this.enemyIndex != 5) {
                              ++this.gravity;
                              if ((!this.animDone || this.enemies[this.enemyIndex].action != 3) && !this.active[this.enemyIndex]) {
                                 updateAttackLeft();
                                 this.enemyWidths[this.enemyIndex] = (byte)this.enemies[this.enemyIndex].getAnimation().frameWidth(this.enemies[this.enemyIndex].direction);
                                 this.enemyHeights[this.enemyIndex] = (byte)this.enemies[this.enemyIndex].getAnimation().frameHeight(this.enemies[this.enemyIndex].direction);
                                 ++this.gravity;
                                 if (this.enemies[this.enemyIndex].getFrameIndex() == 29 || this.enemies[this.enemyIndex].getFrameIndex() == 31) {
                                    // Same twice-per-frame counting as the mode 5 branch, so about
                                    // 9 and 18 frames.
                                    if (this.enemies[this.enemyIndex].getFrameIndex() == 29 && this.gravity > 17) {
                                       if (this.enemies[this.enemyIndex].direction == 0) {
                                          this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX + this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 20, (byte) 0));
                                       } else if (this.enemies[this.enemyIndex].direction == 2) {
                                          this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX - this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 20, (byte) 1));
                                       }

                                       this.gravity = 0;
                                    } else if (this.enemies[this.enemyIndex].getFrameIndex() == 31 && this.gravity > 35) {
                                       if (this.enemies[this.enemyIndex].direction == 0) {
                                          this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX + this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 13, (byte) 0));
                                       } else if (this.enemies[this.enemyIndex].direction == 2) {
                                          this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX - this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 13, (byte) 1));
                                       }

                                       this.gravity = 0;
                                    }
                                 }
                              }
                           } else if (this.enemyIndex == 4) {
                              // The boss fight starts when the player's world x passes bossStartX
                              // while enemy 4 is not active. bossActive drops once enemy 4 is
                              // active. bossTriggered is static and is not cleared here.
                              if (playerX + cameraX > this.bossStartX && !this.active[this.enemyIndex]) {
                                 this.bossActive = true;
                                 bossTriggered = true;
                              }

                              if (this.active[4]) {
                                 this.bossActive = false;
                              }

                              // The camera locks once the player is 110 px past bossStartX.
                              if (playerX + cameraX > this.bossStartX + 110) {
                                 this.cameraLocked = true;
                              }

                              // Needs bossDefeated, the locked camera, and the player to the right
                              // of enemyX plus a full enemy width. The enemy then moves left 8 px
                              // per frame until it is within 60 px of its origin, and fires from
                              // there.
                              if (this.bossDefeated && this.cameraLocked && enemyX[this.enemyIndex] + this.enemyWidths[this.enemyIndex] - cameraX < playerX) {
                                 if (enemyX[this.enemyIndex] > patrolOrigin[this.enemyIndex][0] - 60) {
                                    if (!this.active[this.enemyIndex]) {
                                       this.enemies[this.enemyIndex].setDirection(2);
                                       if (!this.animDone) {
                                          this.enemies[this.enemyIndex].setAction(0);
                                       }

                                       enemyX[this.enemyIndex] -= 8;
                                       // Same screen-space tile lookup. The enemy drops 2 px per
                                       // frame until it stands on tile 109.
                                       if (this.tileMap[(enemyX[this.enemyIndex] - cameraX) / tileWidth][(enemyY[this.enemyIndex] - cameraY) / tileHeight] != 109) {
                                          enemyY[this.enemyIndex] += 2;
                                       }
                                    }
                                 } else if (!this.active[this.enemyIndex] && (!this.animDone || this.enemies[this.enemyIndex].action == 4)) {
                                    updateAttackLeft();
                                    this.enemyWidths[this.enemyIndex] = (byte)this.enemies[this.enemyIndex].getAnimation().frameWidth(this.enemies[this.enemyIndex].direction);
                                    this.enemyHeights[this.enemyIndex] = (byte)this.enemies[this.enemyIndex].getAnimation().frameHeight(this.enemies[this.enemyIndex].direction);
                                    ++this.gravity;
                                    if (this.enemies[this.enemyIndex].getFrameIndex() == 29 || this.enemies[this.enemyIndex].getFrameIndex() == 31) {
                                       // Short thresholds here, one increment per frame: above 1
                                       // for frame 29, above 7 for frame 31.
                                       if (this.enemies[this.enemyIndex].getFrameIndex() == 29 && this.gravity > 1) {
                                          if (this.enemies[this.enemyIndex].direction == 0) {
                                             this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX + this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 20, (byte) 0));
                                          } else if (this.enemies[this.enemyIndex].direction == 2) {
                                             this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX - this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 20, (byte) 1));
                                          }

                                          this.gravity = 0;
                                       } else if (this.enemies[this.enemyIndex].getFrameIndex() == 31 && this.gravity > 7) {
                                          if (this.enemies[this.enemyIndex].direction == 0) {
                                             this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX + this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 13, (byte) 0));
                                          } else if (this.enemies[this.enemyIndex].direction == 2) {
                                             this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX - this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 13, (byte) 1));
                                          }

                                          this.gravity = 0;
                                       }
                                    }
                                 }
                              }
                           } else if (this.enemyIndex == 5 && this.active[4]) {
                              // Enemy 5 does nothing here until enemy 4 is active. Then it
                              // advances right 8 px per frame to 60 px past its origin, and fires
                              // from there.
                              if (enemyX[this.enemyIndex] < patrolOrigin[this.enemyIndex][0] + 60) {
                                 if (!this.active[this.enemyIndex]) {
                                    this.enemies[this.enemyIndex].setDirection(0);
                                    if (!this.animDone) {
                                       this.enemies[this.enemyIndex].setAction(0);
                                    }

                                    enemyX[this.enemyIndex] += 8;
                                    if (this.tileMap[(enemyX[this.enemyIndex] - cameraX) / tileWidth][(enemyY[this.enemyIndex] - cameraY) / tileHeight] != 109) {
                                       enemyY[this.enemyIndex] += 2;
                                    }
                                 }
                              } else if (!this.active[this.enemyIndex] && (!this.animDone || this.enemies[this.enemyIndex].action == 4)) {
                                 updateAttackLeft();
                                 this.enemyWidths[this.enemyIndex] = (byte)this.enemies[this.enemyIndex].getAnimation().frameWidth(this.enemies[this.enemyIndex].direction);
                                 this.enemyHeights[this.enemyIndex] = (byte)this.enemies[this.enemyIndex].getAnimation().frameHeight(this.enemies[this.enemyIndex].direction);
                                 ++this.gravity;
                                 if (this.enemies[this.enemyIndex].getFrameIndex() == 29 || this.enemies[this.enemyIndex].getFrameIndex() == 31) {
                                    if (this.enemies[this.enemyIndex].getFrameIndex() == 29 && this.gravity > 1) {
                                       if (this.enemies[this.enemyIndex].direction == 0) {
                                          this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX + this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 20, (byte) 0));
                                       } else if (this.enemies[this.enemyIndex].direction == 2) {
                                          this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX - this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 20, (byte) 1));
                                       }

                                       this.gravity = 0;
                                    } else if (this.enemies[this.enemyIndex].getFrameIndex() == 31 && this.gravity > 7) {
                                       if (this.enemies[this.enemyIndex].direction == 0) {
                                          this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX + this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 13, (byte) 0));
                                       } else if (this.enemies[this.enemyIndex].direction == 2) {
                                          this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX - this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 13, (byte) 1));
                                       }

                                       this.gravity = 0;
                                    }
                                 }
                              }
                           }
                        } else if (gameMode != 2 && gameMode != 5) {
                           ++this.gravity;
                           if ((!this.animDone || this.enemies[this.enemyIndex].action != 3) && !this.active[this.enemyIndex]) {
                              updateAttackLeft();
                              this.enemyWidths[this.enemyIndex] = (byte)this.enemies[this.enemyIndex].getAnimation().frameWidth(this.enemies[this.enemyIndex].direction);
                              this.enemyHeights[this.enemyIndex] = (byte)this.enemies[this.enemyIndex].getAnimation().frameHeight(this.enemies[this.enemyIndex].direction);
                              ++this.gravity;
                              if (this.enemies[this.enemyIndex].getFrameIndex() == 29 || this.enemies[this.enemyIndex].getFrameIndex() == 31) {
                                 // The counter can rise twice per frame here, so above 2 and above
                                 // 10 take about 2 and 6 frames.
                                 if (this.enemies[this.enemyIndex].getFrameIndex() == 29 && this.gravity > 2) {
                                    if (this.enemies[this.enemyIndex].direction == 0) {
                                       this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX + this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 20, (byte) 0));
                                    } else if (this.enemies[this.enemyIndex].direction == 2) {
                                       this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX - this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 20, (byte) 1));
                                    }

                                    this.gravity = 0;
                                 } else if (this.enemies[this.enemyIndex].getFrameIndex() == 31 && this.gravity > 10) {
                                    if (this.enemies[this.enemyIndex].direction == 0) {
                                       this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX + this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 13, (byte) 0));
                                    } else if (this.enemies[this.enemyIndex].direction == 2) {
                                       this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX - this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 13, (byte) 1));
                                    }

                                    this.gravity = 0;
                                 }
                              }
                           }
                        }
                     } else if (this.enemies[this.enemyIndex].action != 3 && this.enemies[this.enemyIndex].action != 1 && !this.active[this.enemyIndex]) {
                        this.enemies[this.enemyIndex].setAction(2);
                     }
                  }
               }

               // Runs only in the no-contact branch. It pushes the world position plus the actor's
               // own offset to the sprite and refreshes the box size from the current frame, which
               // the shot test below uses.
               this.enemies[this.enemyIndex].setX(enemyX[this.enemyIndex] + this.enemies[this.enemyIndex].getOffsetX());
               this.enemies[this.enemyIndex].setY(enemyY[this.enemyIndex] + this.enemies[this.enemyIndex].getOffsetY());
               this.enemyWidths[this.enemyIndex] = (byte)this.enemies[this.enemyIndex].getAnimation().frameWidth(this.enemies[this.enemyIndex].direction);
               this.enemyHeights[this.enemyIndex] = (byte)this.enemies[this.enemyIndex].getAnimation().frameHeight(this.enemies[this.enemyIndex].direction);
            }

            // PLAYER SHOT VS ENEMY COLLISION
            for(int shot = 0; shot < this.playerShots.size(); ++shot) {
               // && binds tighter than ||, so this reads (not active and overlapping) or x <= 10
               // or x >= 230. A shot within 10 px of either edge of the 240 px screen enters this
               // block for whichever enemy is current, whether or not that enemy is active. The
               // shot box is 6 by 2 px at the projectile's screen position. The enemy box is
               // centred on enemyX and rises enemyHeights above enemyY, moved into screen space by
               // subtracting the camera.
               if (!this.active[this.enemyIndex] && rectsOverlap(((Projectile)this.playerShots.elementAt(shot)).x, ((Projectile)this.playerShots.elementAt(shot)).y, 6, 2, enemyX[this.enemyIndex] - cameraX - this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex], this.enemyWidths[this.enemyIndex], this.enemyHeights[this.enemyIndex]) || ((Projectile)this.playerShots.elementAt(shot)).x <= 10 || ((Projectile)this.playerShots.elementAt(shot)).x >= 230) {
                  switch(gameMode) {
                  case 2:
                     // Enemies 4 and 5 each get a fixed 30 by 59 body box, tested against a 48 by
                     // 77 box at a bossWipe slot: enemy 4 against slot 1, enemy 5 against slot 0.
                     // Both flags are recomputed on every shot test in mode 2, whichever enemy is
                     // current, so this case needs at least six enemy slots and two bossWipe
                     // slots.
                     this.enemy4Covered = rectsOverlap(enemyX[4] - cameraX - 15, enemyY[4] - 59 - cameraY, 30, 59, bossWipeX[1] - cameraX, bossWipeY[1] - cameraY - 77, 48, 77);
                     this.enemy5Covered = rectsOverlap(enemyX[5] - cameraX - 15, enemyY[5] - 59 - cameraY, 30, 59, bossWipeX[0] - cameraX, bossWipeY[0] - cameraY - 77, 48, 77);
                     if (this.enemyIndex != 4 && this.enemyIndex != 5 || ((Projectile)this.playerShots.elementAt(shot)).x <= 10 || ((Projectile)this.playerShots.elementAt(shot)).x >= 230) {
                        this.playerShots.removeElementAt(shot);
                        ++this.hitCounter[this.enemyIndex];
                     } else if (this.enemyIndex == 4 && !this.enemy4Covered || ((Projectile)this.playerShots.elementAt(shot)).x <= 10 || ((Projectile)this.playerShots.elementAt(shot)).x >= 230) {
                        this.playerShots.removeElementAt(shot);
                        ++this.hitCounter[this.enemyIndex];
                     } else if (this.enemyIndex == 5 && !this.enemy5Covered || ((Projectile)this.playerShots.elementAt(shot)).x <= 10 || ((Projectile)this.playerShots.elementAt(shot)).x >= 230) {
                        this.playerShots.removeElementAt(shot);
                        ++this.hitCounter[this.enemyIndex];
                     }

                     // atPlatform is cleared only while both enemies are covered at once.
                     if (this.enemy4Covered && this.enemy5Covered) {
                        this.atPlatform = false;
                     }
                     break;
                  case 3:
                     // In mode 3 only enemies below y 276 take hits from shots. For the rest the
                     // shot passes on and stays in the list.
                     if (enemyY[this.enemyIndex] <= 276 && ((Projectile)this.playerShots.elementAt(shot)).x > 10 && ((Projectile)this.playerShots.elementAt(shot)).x < 230) {
                        break;
                     }
                     this.playerShots.removeElementAt(shot);
                     ++this.hitCounter[this.enemyIndex];
                     break;
                  default:
                     this.playerShots.removeElementAt(shot);
                     ++this.hitCounter[this.enemyIndex];
                  }

                  // Shots kill at enemyHitPoints hits, one more than melee needs, and both paths
                  // share hitCounter. With the default 3, the kill comes from three shots, two
                  // melee strikes, or one shot then one strike. The counter goes back to 0 on the
                  // kill, and action 1 is never set again over itself.
                  if (this.hitCounter[this.enemyIndex] >= this.enemyHitPoints) {
                     if (this.enemies[this.enemyIndex].action != 1) {
                        this.enemies[this.enemyIndex].setAction(1);
                        this.active[this.enemyIndex] = true;
                        this.hitCounter[this.enemyIndex] = 0;
                     }
                  } else if (gameMode == 3) {
                     if ((enemyY[this.enemyIndex]) > 276 && (!this.animDone || this.enemies[this.enemyIndex].action != 6)) {
                        this.enemies[this.enemyIndex].setAction(6);
                     }
                  } else if (!this.animDone || this.enemies[this.enemyIndex].action != 6) {
                     this.enemies[this.enemyIndex].setAction(6);
                  }
               }
            }
         }
         ++this.enemyIndex;
      }
   }

}
