import java.util.Random;
import java.util.Vector;

/**
 * Screen state for play. Player and camera values are static and shared. Screen positions are
 * offset by cameraX/cameraY to index the tile map.
 */
public final class GameScreen extends BaseCanvas {
   public Menu camera;
   private Vector parallaxNear;
   private Vector shots;
   private Vector drops;
   public static int tileWidth;
   public static int tileHeight;
   public static int mapColumns;
   public Hud hud;
   public boolean[] aliveFlags;
   public boolean[] activeFlags;
   public static Random random;
   public static int gameMode;
   public short[][] tileMap;
   public short[][] enemyRects;
   public short[][] doorPos;
   public short[][] exitPos;
   public static int playerX;
   public static int playerY;
   public static boolean blocked;
   public static boolean bossTriggered;
   public static int playerWidth;
   public static int playerHeight;
   public static int scrollX;
   public static int cameraX;
   public static int cameraY;
   public static boolean airborne;
   public static int airTimer;
   public Actor player;
   public boolean hidePlayer;
   public boolean isFlashing;
   public boolean barVisible;
   public boolean landingLocked;
   public static boolean climbLeft;
   public static boolean bossNear;
   public static boolean hazardHit;
   public static short hazardIndex;
   public boolean onDoor;
   public boolean onExit;
   public int platformIndex;

  /**
   * Applies wall, ground, ceiling, door, exit and enemy tile rules for gameMode 2, 3 and 5.
   * tileMap is indexed [column][row] by map position, which is the screen position plus
   * cameraX/cameraY.
   */
  private void checkCollisions() {
    // only test collision when the player is clearly inside the playable viewport
    if (playerX - playerWidth / 2 <= 0 || playerX + playerWidth / 2 >= 240 || playerY - playerHeight <= 0 || playerY >= 320)
      return;

    // An out-of-range tile index aborts the rest of both wall probes for this frame. climbLeft and
    // bossNear then keep whatever they last held.
    try {
      switch (gameMode) {
        case 2:
          // probe up to 12 px ahead on the right for wall tiles 104/79
          for (int offset = 12; offset > 0; --offset) {
            if ((this.tileMap[(this.player.x + playerWidth / 2 + offset + cameraX) / tileWidth][(this.player.y + cameraY) / tileHeight] == 104
                  || this.tileMap[(this.player.x + playerWidth / 2 + offset + cameraX) / tileWidth][(this.player.y + cameraY) / tileHeight] == 79)
                && this.player.direction == 0) {
              // These states keep their state on a wall hit. Any other state is forced to state 1.
              if (this.player.state != 22 && this.player.state != 23 && this.player.state != 2 && this.player.state != 16 && this.player.state != 24) {
                this.player.setState(1);
              }
              climbLeft = false;
              break;
            }
            climbLeft = true;
          }
          break;
        case 3:
          for (int offset = 0; offset < 12; ++offset) {
            if (this.tileMap[(this.player.x + playerWidth / 2 + offset + cameraX) / tileWidth][(this.player.y + cameraY) / tileHeight] == 45 && this.player.direction == 0) {
              this.player.setState(1);
              climbLeft = false;
              break;
            }
            climbLeft = true;
          }
          break;
        case 5:
          if (this.player.state != 13 && this.player.state != 14 && this.player.state != 17 && this.player.state != 18 && this.player.state != 15) {
            for (int offset = 0; offset < 12; ++offset) {
              if (this.tileMap[(this.player.x + playerWidth / 2 + offset + cameraX) / tileWidth][(this.player.y + cameraY) / tileHeight] == 6 && this.player.direction == 0) {
                this.player.setState(1);
                climbLeft = false;
                break;
              }
              climbLeft = true;
            }
          }
          break;
      }

      switch (gameMode) {
        case 2:
          // mirror probe on the left for wall tiles 105/79
          for (int offset = 12; offset > 0; --offset) {
            if ((this.tileMap[(this.player.x - playerWidth / 2 - offset + cameraX) / tileWidth][(this.player.y + cameraY) / tileHeight] == 105
                  || this.tileMap[(this.player.x - playerWidth / 2 - offset + cameraX) / tileWidth][(this.player.y + cameraY) / tileHeight] == 79)
                && this.player.direction == 2) {
              // The left side also exempts state 21, which the right-side list does not.
              if (this.player.state != 22 && this.player.state != 23 && this.player.state != 21 && this.player.state != 2 && this.player.state != 16 && this.player.state != 24) {
                this.player.setState(1);
              }
              bossNear = false;
              break;
            }
            bossNear = true;
          }
          break;
        case 3:
          for (int offset = 0; offset < 12; ++offset) {
            if (this.tileMap[(this.player.x - playerWidth / 2 - offset + cameraX) / tileWidth][(this.player.y + cameraY) / tileHeight] == 45 && this.player.direction == 2) {
              this.player.setState(1);
              bossNear = false;
              break;
            }
            bossNear = true;
          }
          break;
        case 5:
          if (this.player.state != 13 && this.player.state != 14 && this.player.state != 17 && this.player.state != 18 && this.player.state != 15) {
            for (int offset = 0; offset < 12; ++offset) {
              if (this.tileMap[(this.player.x - playerWidth / 2 - offset + cameraX) / tileWidth][(this.player.y + cameraY) / tileHeight] == 6 && this.player.direction == 2) {
                this.player.setState(1);
                bossNear = false;
              } else {
                bossNear = true;
              }
            }
          }
          break;
      }
    } catch (Exception e) {
            System.out.println("Exp in Wall col tile");
    }

    // Ground check for every state except 21–24, 4 and 3. It reads the foot tile plus two tiles 2
    // and 4 px to the side opposite the wall probe for that direction.
    if (this.player.state != 21 && this.player.state != 22 && this.player.state != 23 && this.player.state != 24 && this.player.state != 4 && this.player.state != 3) {
      // The zeros stay if a lookup throws. In mode 2, 0 is not a ground tile, so a failed lookup
      // reads as no ground unless the map tile under playerX/playerY is 0.
      short footTile = 0;
      short nearTile = 0;
      short farTile = 0;

      try {
        footTile = this.tileMap[(this.player.x + cameraX) / tileWidth][(this.player.y + cameraY) / tileHeight];
        if (this.player.direction == 0) {
          nearTile = this.tileMap[(this.player.x - 2 + cameraX) / tileWidth][(this.player.y + cameraY) / tileHeight];
          farTile = this.tileMap[(this.player.x - 4 + cameraX) / tileWidth][(this.player.y + cameraY) / tileHeight];
        }

        if (this.player.direction == 2) {
          nearTile = this.tileMap[(this.player.x + 2 + cameraX) / tileWidth][(this.player.y + cameraY) / tileHeight];
          farTile = this.tileMap[(this.player.x + 4 + cameraX) / tileWidth][(this.player.y + cameraY) / tileHeight];
        }
      } catch (Exception e) {
        System.out.println(" EX   " + e);
      }

      switch (gameMode) {
        case 2:
          // lift the player out of tile 0, then check for ground tiles 109/101/110/108
          if (this.tileMap[(playerX + cameraX) / tileWidth][(playerY + cameraY) / tileHeight] == 0) {
            // The lift is 8 px per call, so a deeper overlap takes several frames to clear.
            playerY -= 8;
          }

          // no ground tile under the player's feet
          if (footTile != 109 && footTile != 101 && footTile != 110 && footTile != 108
              && nearTile != 109 && nearTile != 101 && nearTile != 110 && nearTile != 108
              && farTile != 109 && farTile != 101 && farTile != 110 && farTile != 108
              && this.tileMap[(playerX + cameraX) / tileWidth][(playerY + cameraY) / tileHeight] != 0) {
            blocked = true;
            break;
          }

          // bossTriggered is updated only on frame 18. The 3840 map-x threshold matches the point
          // where scrollCamera stops scrolling.
          if (this.player.getFrame() == 18) {
            if (playerX > 3840 - cameraX) {
              bossTriggered = true;
            } else {
              bossTriggered = false;
            }
          }

          if (this.player.getFrame() == 138) {
            this.player.setState(1);
          }

          // Snapping keeps playerY on a multiple of 8, for example 45 becomes 40. playerY is
          // positive here because of the viewport check at the top.
          if (footTile == 109 || nearTile == 109 || farTile == 109) {
            // snap the player to an 8 px boundary
            playerY -= playerY % 8;
          } else if (footTile == 101 || nearTile == 101 || farTile == 101) {
            playerY -= playerY % 8;
          }

          blocked = false;
          break;
        case 3:
          // lift the player out of tiles 236..244; tile 230 is ground
          if (this.tileMap[(playerX + cameraX) / tileWidth][(playerY + cameraY) / tileHeight] >= 236 && this.tileMap[(playerX + cameraX) / tileWidth][(playerY + cameraY) / tileHeight] <= 244) {
            playerY -= 8;
          }

          if (footTile != 230 && nearTile != 230 && farTile != 230) {
            blocked = true;
            break;
          }

          blocked = false;
          break;
        case 5:
          // lift the player out of tiles 36..42; tile 48 is ground
          if (this.tileMap[(playerX + cameraX) / tileWidth][(playerY + cameraY) / tileHeight] >= 36 && this.tileMap[(playerX + cameraX) / tileWidth][(playerY + cameraY) / tileHeight] <= 42) {
            playerY -= 8;
          }

          if (footTile != 48 && nearTile != 48 && farTile != 48) {
            isFlashing = false;
            blocked = true;
            break;
          }

          // Landing in mode 5 also sets isFlashing and restarts airTimer. Missing ground clears
          // isFlashing.
          isFlashing = true;
          blocked = false;
          airTimer = 0;
          break;
      }
    } else if (this.player.state != 21 && this.player.state != 22 && this.player.state != 1 && this.player.state != 23 && this.player.state != 24 && this.player.state != 4 && this.player.state != 8 && this.player.state != 25) {
      if (this.player.state == 24 && this.player.state != 4 && !this.landingLocked && gameMode == 2 && this.player.getFrame() == 147) {
        bossTriggered = false;
        airborne = true;
        this.player.setState(1);
        blocked = true;
      }
    } else {
      // The remaining states reach here: 21, 22, 23, 24 and 4.
      if (this.player.getFrame() == 147) {
        this.player.setState(1);
      }

      if (this.player.getFallSpeed() > 0) {
        // The fall is checked one pixel row at a time, so a fast fall cannot skip over a ground
        // row. For example, a fall speed of 6 samples rows y to y+5 below the player.
        for (int step = 0; step < this.player.getFallSpeed(); ++step) {
          // sample the tiles below the centre and both edges for each pixel of this step
          short center = 0;
          short right = 0;
          short left = 0;

          // The bound guards are 551 in mode 3 and 511 in modes 2 and 5. Mode 3 lookups are not
          // wrapped in a try.
          if (gameMode == 3) {
            if ((this.player.x + cameraX) / tileWidth / tileWidth < 551 && (this.player.y + cameraY + step) / tileHeight < 551) {
              center = this.tileMap[(this.player.x + cameraX) / tileWidth][(this.player.y + cameraY + step) / tileHeight];
            }

            if ((this.player.x + playerWidth / 2 + cameraX) / tileWidth < 551 && (this.player.y + cameraY + step) / tileHeight < 551) {
              right = this.tileMap[(this.player.x + playerWidth / 2 + cameraX) / tileWidth][(this.player.y + cameraY + step) / tileHeight];
            }

            if ((this.player.x - playerWidth / 2 + cameraX) / tileWidth < 551 && (this.player.y + cameraY + step) / tileHeight < 551) {
              left = this.tileMap[(this.player.x - playerWidth / 2 + cameraX) / tileWidth][(this.player.y + cameraY + step) / tileHeight];
            }
          } else if (gameMode == 2 || gameMode == 5) {
            try {
              if ((this.player.x + cameraX) / tileWidth / tileWidth < 511 && (this.player.y + cameraY + step) / tileHeight < 511) {
                center = this.tileMap[(this.player.x + cameraX) / tileWidth][(this.player.y + cameraY + step) / tileHeight];
              }

              if ((this.player.x + playerWidth / 2 + cameraX) / tileWidth < 511 && (this.player.y + cameraY + step) / tileHeight < 511) {
                right = this.tileMap[(this.player.x + playerWidth / 2 + cameraX) / tileWidth][(this.player.y + cameraY + step) / tileHeight];
              }

              if ((this.player.x - playerWidth / 2 + cameraX) / tileWidth < 511 && (this.player.y + cameraY + step) / tileHeight < 511) {
                left = this.tileMap[(this.player.x - playerWidth / 2 + cameraX) / tileWidth][(this.player.y + cameraY + step) / tileHeight];
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

          switch (gameMode) {
            case 2:
              // land when any probe hits a ground tile or the player stands in tile 0
              if (center != 101 && center != 109 && center != 110 && center != 108 && right != 101 && right != 109 && right != 110 && right != 108 && left != 101 && left != 109 && left != 110 && left != 108 && this.tileMap[(playerX + cameraX) / tileWidth][(playerY + cameraY) / tileHeight] != 0) {
                break;
              }

              this.player.setState(1);
              blocked = false;
              break;
            case 3:
              // Mode 3 lands only when all three probes are 230 or 45. One other tile under the
              // centre or either edge keeps the player falling.
              if (center != 230 && center != 45 || right != 230 && right != 45 || left != 230 && left != 45) {
                break;
              }

              this.player.setState(1);
              blocked = false;
              break;
            case 5:
              // Mode 5 likewise needs all three probes to be 48 or 6. Mode 2 above lands when any
              // single probe is a ground tile.
              if (center == 48 || center == 6) {
                if (right == 48 || right == 6) {
                  if (left == 48 || left == 6) {
                    this.player.setState(1);
                    blocked = false;
                  }
                }
              }
          }
        }
      }
    }

    // in states 21/22, probe the tiles at the top of the player's box (offset by 0/2/4 px) in the facing direction
    if (this.player.state == 22 || this.player.state == 21) {
      short footTile = 0;
      short nearTile = 0;
      short farTile = 0;
      if (this.player.direction == 0) {
        if ((this.player.x + cameraX + playerWidth / 2) / tileWidth < 552 && (this.player.y - playerHeight + cameraY) / tileHeight < 552) {
          footTile = this.tileMap[(this.player.x + cameraX + playerWidth / 2) / tileWidth][(this.player.y - playerHeight + cameraY) / tileHeight];
        }

        nearTile = this.tileMap[(this.player.x + cameraX + playerWidth / 2) / tileWidth][(this.player.y - playerHeight + 2 + cameraY) / tileHeight];
        farTile = this.tileMap[(this.player.x + cameraX + playerWidth / 2) / tileWidth][(this.player.y - playerHeight + 4 + cameraY) / tileHeight];
      } else if (this.player.direction == 2) {
        if ((this.player.y - playerHeight + cameraY) / tileHeight > 0 && (this.player.x + cameraX - playerWidth / 2) / tileWidth > 0) {
          footTile = this.tileMap[(this.player.x + cameraX - playerWidth / 2) / tileWidth][(this.player.y - playerHeight + cameraY) / tileHeight];
        }

        nearTile = this.tileMap[(this.player.x + cameraX - playerWidth / 2) / tileWidth][(this.player.y - playerHeight + 2 + cameraY) / tileHeight];
        farTile = this.tileMap[(this.player.x + cameraX - playerWidth / 2) / tileWidth][(this.player.y - playerHeight + 4 + cameraY) / tileHeight];
      }

      switch (gameMode) {
        case 2:
          // Mode 2 and mode 3 look at footTile alone, while mode 5 accepts a match on any of the
          // three probes.
          if (footTile != 1 && footTile != 76) {
            break;
          }

          bossTriggered = false;
          airborne = false;
          if (this.player.state != 25) {
            this.player.setState(25);
          }
          break;
        case 3:
          if (footTile == 45) {
            bossTriggered = false;
            airborne = false;
            if (this.player.state != 1) {
              this.player.setState(1);
            }
          }
          break;
        case 5:
          if (footTile != 32 && nearTile != 32 && farTile != 32 && footTile != 33 && nearTile != 33 && farTile != 33 && footTile != 34 && nearTile != 34 && farTile != 34) {
            break;
          }

          bossTriggered = false;
          airborne = false;
          this.player.setState(25);
      }
    }

    // Door, exit and enemy checks run only in mode 2.
    if (gameMode == 2) {
      int headX = 0;
      int headY = 0;
      int feetX = 0;
      int feetY = 0;
      if (this.player.direction == 0) {
        headX = this.player.x + cameraX + playerWidth / 2;
        headY = this.player.y - playerHeight + cameraY;
        feetX = this.player.x + cameraX + playerWidth / 2;
        feetY = this.player.y + cameraY;
      } else if (this.player.direction == 2) {
        headX = this.player.x + cameraX - playerWidth / 2;
        headY = this.player.y - playerHeight + cameraY;
        feetX = this.player.x + cameraX - playerWidth / 2;
        feetY = this.player.y + cameraY;
      }

      if (this.player.state != 23 && this.player.state != 4 && this.player.state != 24) {
        // Each door pairs with the exitPos entry of the same index, so exitPos must have at least
        // as many rows as doorPos. The loop stops at the first door that either moves the player
        // (states 21/22) or catches the player's feet in state 3.
        for (int door = 0; door < this.doorPos.length; ++door) {
          boolean headLeft = false, feetLeft = false, headMid = false, feetMid = false, headRight = false, feetRight = false;

          if (this.player.direction == 0) {
            headLeft = rectsOverlap(headX - playerWidth / 2, headY, tileWidth, tileHeight, this.doorPos[door][0], this.doorPos[door][1], tileWidth, tileHeight);
            feetLeft = rectsOverlap(feetX - playerWidth / 2, feetY, tileWidth, tileHeight, this.doorPos[door][0], this.doorPos[door][1], tileWidth, tileHeight);
            // Facing direction 0 uses a head box three tiles wide and never tests feetMid or
            // feetRight, so feet only register through the left-offset box.
            headMid = rectsOverlap(headX, headY, 3 * tileWidth, tileHeight, this.doorPos[door][0], this.doorPos[door][1], tileWidth, tileHeight);
            headRight = rectsOverlap(headX + playerWidth / 2, headY, tileWidth, tileHeight, this.doorPos[door][0], this.doorPos[door][1], tileWidth, tileHeight);
          } else if (this.player.direction == 2) {
            headLeft = rectsOverlap(headX - playerWidth / 2, headY, tileWidth, tileHeight, this.doorPos[door][0], this.doorPos[door][1], tileWidth, tileHeight);
            feetLeft = rectsOverlap(feetX - playerWidth / 2, feetY, tileWidth, tileHeight, this.doorPos[door][0], this.doorPos[door][1], tileWidth, tileHeight);
            headMid = rectsOverlap(headX, headY, tileWidth, tileHeight, this.doorPos[door][0], this.doorPos[door][1], tileWidth, tileHeight);
            feetMid = rectsOverlap(feetX, feetY, tileWidth, tileHeight, this.doorPos[door][0], this.doorPos[door][1], tileWidth, tileHeight);
            headRight = rectsOverlap(headX + playerWidth / 2, headY, tileWidth, tileHeight, this.doorPos[door][0], this.doorPos[door][1], tileWidth, tileHeight);
            feetRight = rectsOverlap(feetX + playerWidth / 2, feetY, tileWidth, tileHeight, this.doorPos[door][0], this.doorPos[door][1], tileWidth, tileHeight);
          }

          if ((headLeft || headMid || headRight) && (this.player.state == 22 || this.player.state == 21)) {
            // align the player with the door and place it at the matching exit's height
            if (cameraY == 0) {
              // The door position is in map space, so subtracting cameraX/cameraY turns it into a
              // screen position for playerX/playerY.
              playerX = this.doorPos[door][0] + 8 - cameraX + playerWidth / 4;
              playerY = this.exitPos[door][1] - cameraY + 30;
            } else {
              playerX = this.doorPos[door][0] - cameraX + playerWidth / 2;
              playerY = this.exitPos[door][1] + 47 - cameraY + 13;
            }

            if (this.player.state != 23 && this.player.state != 4) {
              bossTriggered = false;
              airborne = false;
              this.player.setState(23);
            }
            break;
          }

          // Feet overlap counts only in state 3. onDoor and platformIndex are set here but never
          // cleared in this method.
          if (!feetLeft && !feetMid && !feetRight || this.player.state != 3) {
            continue;
          }

          bossTriggered = true;
          airborne = false;
          this.onDoor = true;
          this.platformIndex = door;
          if (this.player.state != 23 && this.player.state != 4 && this.player.state != 3) {
            bossTriggered = true;
            airborne = false;
            this.player.setState(4);
          }
          break;
        }

        // The exit loop runs even when the door loop broke, so one call can set both onDoor and
        // onExit.
        for (int exit = 0; exit < this.exitPos.length; ++exit) {
          boolean headLeft = false;
          boolean feetLeft = false;
          boolean headMid = false;
          boolean feetMid = false;
          boolean headRight = false;
          boolean feetRight = false;
          if (this.player.direction == 0) {
            headLeft = rectsOverlap(headX - playerWidth / 2, headY, tileWidth, tileHeight, this.exitPos[exit][0], this.exitPos[exit][1], tileWidth, tileHeight);
            headMid = rectsOverlap(headX, headY, 3 * tileWidth, tileHeight, this.exitPos[exit][0], this.exitPos[exit][1], tileWidth, tileHeight);
            feetMid = rectsOverlap(feetX, feetY, tileWidth, tileHeight, this.exitPos[exit][0], this.exitPos[exit][1], tileWidth, tileHeight);
            headRight = rectsOverlap(headX + playerWidth / 2, headY, tileWidth, tileHeight, this.exitPos[exit][0], this.exitPos[exit][1], tileWidth, tileHeight);
            feetRight = rectsOverlap(feetX + playerWidth / 2, feetY, tileWidth, tileHeight, this.exitPos[exit][0], this.exitPos[exit][1], tileWidth, tileHeight);
          } else if (this.player.direction == 2) {
            headLeft = rectsOverlap(headX - playerWidth / 2, headY, tileWidth, tileHeight, this.exitPos[exit][0], this.exitPos[exit][1], tileWidth, tileHeight);
            feetLeft = rectsOverlap(feetX - playerWidth / 2, feetY, tileWidth, tileHeight, this.exitPos[exit][0], this.exitPos[exit][1], tileWidth, tileHeight);
            headMid = rectsOverlap(headX, headY, tileWidth, tileHeight, this.exitPos[exit][0], this.exitPos[exit][1], tileWidth, tileHeight);
            feetMid = rectsOverlap(feetX, feetY, tileWidth, tileHeight, this.exitPos[exit][0], this.exitPos[exit][1], tileWidth, tileHeight);
            headRight = rectsOverlap(headX + playerWidth / 2, headY, tileWidth, tileHeight, this.exitPos[exit][0], this.exitPos[exit][1], tileWidth, tileHeight);
            feetRight = rectsOverlap(feetX + playerWidth / 2, feetY, tileWidth, tileHeight, this.exitPos[exit][0], this.exitPos[exit][1], tileWidth, tileHeight);
          }

          if ((headLeft || headMid || headRight) && (this.player.state == 22 || this.player.state == 21)) {
            // move the player to this exit
            bossTriggered = true;
            airborne = false;
            playerX = this.exitPos[exit][0] - cameraX - playerWidth / 4;
            playerY = this.exitPos[exit][1] + 47 - cameraY + 13;
            if (this.player.state != 23 && this.player.state != 4) {
              bossTriggered = true;
              airborne = false;
              this.player.setState(23);
            }
            break;
          }

          if (!feetLeft && !feetMid && !feetRight || this.player.state != 3) {
            continue;
          }

          this.onExit = true;
          this.platformIndex = exit;
          if (this.player.state != 23 && this.player.state != 4 && this.player.state != 3) {
            bossTriggered = true;
            airborne = false;
            this.player.setState(4);
          }
          break;
        }
      }

      // test the player's narrow inner box against the enemy rectangles, skipping entry 8
      int boxX = 0;
      int boxY = 0;
      if (this.player.direction == 0) {
        boxX = cameraX + this.player.x - 6;
        boxY = cameraY + this.player.y - playerHeight;
      } else if (this.player.direction == 2) {
        boxX = cameraX + this.player.x - 3;
        boxY = cameraY + this.player.y - playerHeight;
      }

      for (hazardIndex = 0; hazardIndex < this.enemyRects.length; ++hazardIndex) {
        if (hazardIndex != 8) {
          hazardHit = rectsOverlap(boxX, boxY, 6, playerHeight, this.enemyRects[hazardIndex][0], this.enemyRects[hazardIndex][1], tileWidth, tileHeight);
          if (hazardHit) {
            // barVisible is only ever set to true in this method.
            this.barVisible = true;
            break;
          }
        }
      }
    }
  }

  /**
   * Scrolls by 5 px and moves the player 5 px the other way, so the player stays on screen. The
   * three projectile lists shift only 3 px. Scrolling back needs direction 2, playerX < 170 and
   * scrollX > 0. Scrolling forward needs direction 0 and playerX > 70.
   */
  private void scrollCamera() {
    if (!this.hidePlayer) {
      // scroll the view while the player is left of x = 3840 in map space
      if (playerX < 3840 - cameraX) {
        if (this.player.direction == 2) {
          if (playerX < 170 && scrollX > 0) {
            scrollX -= 5;
            playerX += 5;
            int i;
            for (i = 0; i < this.parallaxNear.size(); ++i) {
              Projectile p = (Projectile)this.parallaxNear.elementAt(i);
              p.x += 3;
            }

            for (i = 0; i < this.drops.size(); ++i) {
              Projectile p = (Projectile)this.drops.elementAt(i);
              p.x += 3;
            }

            for (i = 0; i < this.shots.size(); ++i) {
              Projectile p = (Projectile)this.shots.elementAt(i);
              p.x += 3;
            }
          }
        }

        // The bound is tested before the step, so scrollX can pass it by up to 5. For example,
        // with tileWidth 16 and mapColumns 100 the bound is 1360, and scrollX can reach 1365.
        if (this.player.direction == 0 && playerX > 70 && scrollX <= tileWidth * mapColumns - 240) {
          scrollX += 5;
          playerX -= 5;
          int i;
          for (i = 0; i < this.parallaxNear.size(); ++i) {
            Projectile p = (Projectile)this.parallaxNear.elementAt(i);
            p.x -= 3;
          }

          for (i = 0; i < this.drops.size(); ++i) {
            Projectile p = (Projectile)this.drops.elementAt(i);
            p.x -= 3;
          }

          for (i = 0; i < this.shots.size(); ++i) {
            Projectile p = (Projectile)this.shots.elementAt(i);
            p.x -= 3;
          }
        }
      }
    }
  }

  // inclusive axis-aligned rectangle overlap test
  private static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
    return x1 + w1 >= x2 && x2 + w2 >= x1 && y1 + h1 >= y2 && y2 + h2 >= y1;
  }

}
