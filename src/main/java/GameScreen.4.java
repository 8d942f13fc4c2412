import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas {
	public Menu camera;
	private Vector projectiles;
	public static int tileWidth;
	public static int tileHeight;
	public static int mapColumns;
	public Hud hud;
	public boolean paused;
	public short maxHealth = 100;
	public byte maxHits = 3;
	public boolean dead;
	public boolean paused2;
	/**
	 * Field initialisers run in declaration order, so this reads maxHealth already set to 100.
	 */
	public short health = maxHealth;
	public byte[] bounceCounts;
	public boolean[] cellDone;
	public boolean[] cellActive;
	public byte[] enemyDirs;
	public byte[] enemyHealth;
	public boolean[] attacking;
	public boolean[] hostageAlive;
	public boolean[] linkN;
	public byte[] cellBlocked;
	public byte[] ammo;
	public boolean[] linkQ;
	public byte[] slotIndex;
	public byte timeLimit = 60;
	public boolean missionDone;
	public boolean missionFailed;
	public byte[] rowOffsets;
	public byte[] colOffsets;
	public byte[] stepCounts;
	public boolean hintActive;
	public boolean[] targetDone;

	public static int gameMode;

	// Images
	public Image backdropA;
	public Image imgCeiling;
	public Image imgBalloonLeft;
	public Image imgArrow2;
	public Image imgEnemy;
	public Image imgHintA;
	public Image imgHintB;

	public Image imgDoor;
	public Image imgCoin;
	public Image imgGem;
	public Image imgBoss;
	public Image imgHudCounter;
	public Image imgArrow;
	public Image imgBomb;
	public Image imgHudFill;
	public Image imgExit;

	// Tile Maps
	public short[][] tileMap;
	public short[][] floorPositions;
	public short[][] mapLayer8;
	public short[][] ceilingPositions;
	public short[][] enemySpawns;
	public short[][] altTable;
	public short[][] bossSpawns;
	public short[][] mapLayer14;
	public short[][] mapLayer15;
	public short[][] extraPositions;
	public short[][] mapLayer17;
	public Frame[] bossSprites;
	public Frame[] altSprites;
	public Frame[] markerSpritesA;
	public Frame[] markerSpritesB;
	public Frame[] pickupSprites;
	public short[][] doorPos2;
	public boolean[] flagsCA;
	public static int playerX;
	public static int playerY;
	public static short[] enemyX3;
	public static short[] floorY;
	public static short[] enemyX4;
	public static short[] enemyY3;
	public static short[] ceilingX;
	public static short[] ceilingY;
	public static short[] bossWipeX;
	public static short[] bossWipeY;
	public static short[] bossX;
	public static short[] bossY;
	public static short[] altX;
	public static short[] altY;
	public static short[] durationA;
	public static short[] durationB;
	public static short[] offsetA;
	public static short[] offsetB;
	public static short[] effectX;
	public static short[] effectY;
	public static short[] delayA;
	public static short[] delayB;

	public static int playerWidth;
	public static int playerHeight;
	public TextRenderer2 font;
	public static int cameraX;
	public static int cameraY;
	public Actor player;
	public Actor[] enemies2;
	public Actor[] enemies3;
	public Actor[] ceilingSprites;
	public Actor[] guards;
	public Actor doorSprite;
	public Actor animA;
	public Actor animB;
	public AnimationSet balloonSetA;
	public AnimationSet balloonSetB;
	public Frame[] enemySpriteDefs;
	public Frame[] floorSpriteDefs;
	public AnimationSet floorSetDef;
	public AnimationSet paletteEJ;
	public Frame[] ceilingSpriteDefs;
	public AnimationSet ceilingSetDef;
	public Frame[] balloonDefsA;
	public Frame[] balloonDefsB;
	public Frame[] statDefs;
	public int hintX;
	public int hintY;
	public String hintText;
	public short cellWidth;
	public short cellHeight;
	public int hostageState;
	public short effectX2;
	public short effectY2;
	public int barMax;
	public int barFill;
	public int ammoTop;
	public int ammoCurrent;
	public int ammo2;
	public int barLost;
	public int balloonLX;
	public int balloonLY;
	public int balloonRX;
	public int balloonRY;
	public Image effectImage;
	public boolean doorActive;
	public int activeDoor;
	public static int enemyIndex;
	public boolean isFlashing;
	public static Actor[] enemies4;
	public static short[][] enemySpawns2;
	public int enemyCount;
	private static Point[] hitPointsA;
	private static Point[] hitPointsB;
	public static int hitIndex;
	public int doorPhase;
	public int cooldown;
	public int hostageLives;
	public boolean bossReady;
	public boolean flagHh;
	public byte screenState;
	public String bodyText;
	public int clipWidth;
	public int clipHeight;
	public long lastSecondMs;
	public long lastTickMs;

	private void initFloorSprites() {
		if (floorSpriteDefs == null) {
			floorSpriteDefs = ResourceLoader.loadFrames(7178);
			floorSetDef = ResourceLoader.loadAnimationSet(7172);
			ResourceLoader.finishLoading();
			floorSetDef.frames = floorSpriteDefs;
		}
		// Only empty slots are filled, so repeated calls keep existing actors; floorPositions
		// needs a row for every slot of enemies2.
		for (int i = 0; i < enemies2.length; i++) {
			if (enemies2[i] == null) {
				enemies2[i] = new Actor();
				enemies2[i].animationSet = floorSetDef;
				enemies2[i].setAnimation(0);
				enemies2[i].setFrame(0);
				enemies2[i].setX(floorPositions[i][0]);
				enemies2[i].setY(floorPositions[i][1]);
				enemyX3[i] = (short) enemies2[i].x;
				floorY[i] = (short) enemies2[i].y;
			}
		}
	}

    private void initWallSprites() {
        paletteEJ = ResourceLoader.loadAnimationSet(7170);
        ResourceLoader.finishLoading();
        paletteEJ.frames = enemySpriteDefs;
        // Relies on enemySpriteDefs being loaded already; this method never loads it, and unlike
        // the other sets paletteEJ is reloaded on every call.
        for (int i = 0; i < enemies3.length; i++) {
            if (enemies3[i] == null) {
                enemies3[i] = new Actor();
                enemies3[i].animationSet = paletteEJ;
                enemies3[i].setAnimation(2);
                enemies3[i].setFrame(0);
                enemies3[i].setX(mapLayer8[i][0]);
                enemies3[i].setY(mapLayer8[i][1]);
                enemyX4[i] = (short) enemies3[i].x;
			    enemyY3[i] = (short) enemies3[i].y;
            }
        }
    }

	private void initCeilingSprites() {
		if (ceilingSpriteDefs == null) {
			ceilingSpriteDefs = ResourceLoader.loadFrames(2060);
			ceilingSetDef = ResourceLoader.loadAnimationSet(2048);
			ResourceLoader.finishLoading();
			ceilingSetDef.frames = ceilingSpriteDefs;
		}
		for (int i = 0; i < ceilingSprites.length; i++) {
			if (ceilingSprites[i] == null) {
				ceilingSprites[i] = new Actor();
				ceilingSprites[i].animationSet = ceilingSetDef;
				// Slots 0 and 2 start on animation 2, every other slot on animation 0.
				if (i == 0 || i == 2) {
					ceilingSprites[i].setAnimation(2);
				} else {
					ceilingSprites[i].setAnimation(0);
				}
				ceilingSprites[i].setFrame(0);
				ceilingSprites[i].setX(ceilingPositions[i][0]);
				ceilingSprites[i].setY(ceilingPositions[i][1]);
				ceilingX[i] = (short) ceilingSprites[i].x;
				ceilingY[i] = (short) ceilingSprites[i].y;
			}
		}
		if (imgCeiling == null) {
			imgCeiling = ResourceLoader.loadImage(2082);
		}
	}

	private void loadHudImages() {
		if (imgDoor == null) {
			imgDoor = ResourceLoader.loadImage(3092);
		}
		if (imgCoin == null) {
			imgCoin = ResourceLoader.loadImage(2076);
		}
		if (imgGem == null) {
			imgGem = ResourceLoader.loadImage(2077);
		}
		if (imgBoss == null) {
			imgBoss = ResourceLoader.loadImage(2075);
		}
		if (imgHudCounter == null) {
			imgHudCounter = ResourceLoader.loadImage(7197);
		}
		if (imgArrow == null) {
			imgArrow = ResourceLoader.loadImage(2083);
		}
		if (imgHudFill == null) {
			imgHudFill = ResourceLoader.loadImage(7200);
		}
		if (imgExit == null) {
			imgExit = ResourceLoader.loadImage(2088);
		}
		if (imgBomb == null) {
			imgBomb = ResourceLoader.loadImage(3093);
		}
	}

	private void initLevelState() {
        loadAnimations();
        if (gameMode == 4) {
            hintActive = true;
            hintX = 30;
            hintY = 70;
        } else {
            hintActive = false;
        }
        lastSecondMs = System.currentTimeMillis();
        lastTickMs = System.currentTimeMillis();

		if (imgHintA == null) {
			imgHintA = ResourceLoader.loadImage(4108);
		}
		if (imgHintB == null) {
			imgHintB = ResourceLoader.loadImage(4109);
		}
		if (imgEnemy == null) {
			imgEnemy = ResourceLoader.loadImage(4115);
		}
		balloonDefsA = ResourceLoader.loadFrames(4106);
		balloonSetA = ResourceLoader.loadAnimationSet(4100);
		ResourceLoader.finishLoading();
		balloonSetA.frames = balloonDefsA;
		balloonDefsB = ResourceLoader.loadFrames(4107);
		balloonSetB = ResourceLoader.loadAnimationSet(4101);
		ResourceLoader.finishLoading();
		balloonSetB.frames = balloonDefsB;
		if (animA == null) {
			animA = new Actor();
			animA.animationSet = balloonSetA;
			animA.setAnimation(0);
			animA.setFrame(0);
			animA.setX(0);
			animA.setY(0);
		}
		if (animB == null) {
			animB = new Actor();
			animB.animationSet = balloonSetB;
			animB.setAnimation(0);
			animB.setFrame(0);
		}
	}

	private void initStatTable() {
		if (statDefs == null) {
			statDefs = ResourceLoader.loadFrames(2057);
			// The copy runs only on the first call, while statDefs is still null; bossWipeX and
			// bossWipeY must be at least as long as enemySpawns.
			for (int i = 0; i < enemySpawns.length; i++) {
				bossWipeX[i] = enemySpawns[i][0];
				bossWipeY[i] = enemySpawns[i][1];
			}
		}
	}

	private void initAltTable() {
		if (altSprites == null) {
			altSprites = ResourceLoader.loadFrames(2063);
			for (int i = 0; i < altTable.length; i++) {
				altX[i] = altTable[i][0];
				altY[i] = altTable[i][1];
			}
		}
	}

	private void initMarkerTiles() {
		if (markerSpritesA == null) {
			markerSpritesA = ResourceLoader.loadFrames(2049);
		}
		if (markerSpritesB == null) {
			markerSpritesB = ResourceLoader.loadFrames(2050);
		}
		for (int i = 0; i < mapLayer17.length; i++) {
			delayA[i] = mapLayer17[i][0];
			delayB[i] = mapLayer17[i][1];
		}
	}

	private void initEnemyTiles() {
		if (bossSprites == null) {
			bossSprites = ResourceLoader.loadFrames(2062);
		}
		if (backdropA == null) {
			backdropA = ResourceLoader.loadImage(2084);
		}
		for (int i = 0; i < bossSpawns.length; i++) {
			bossX[i] = bossSpawns[i][0];
			bossY[i] = bossSpawns[i][1];
		}
	}

	private void copyTerroristPositions() {
		for (int i = 0; i < mapLayer14.length; i++) {
			durationA[i] = mapLayer14[i][0];
			durationB[i] = mapLayer14[i][1];
		}
	}

	private void initPickupTiles() {
		if (pickupSprites == null) {
			pickupSprites = ResourceLoader.loadFrames(2058);
		}
		for (int i = 0; i < mapLayer15.length; i++) {
			offsetA[i] = mapLayer15[i][0];
			offsetB[i] = mapLayer15[i][1];
		}
	}

	private void copyExtraPositions() {
		// Unlike the other tables, a missing extraPositions is allowed and leaves effectX and
		// effectY untouched.
		if (extraPositions != null) {
			for (int i = 0; i < extraPositions.length; i++) {
				effectX[i] = extraPositions[i][0];
				effectY[i] = extraPositions[i][1];
			}
		}
	}

	private void drawHints(Graphics graphics) {
		if (gameMode == 2) {
			for (int i = 0; i < mapLayer14.length; i++) {
				if (!targetDone[i]) {
					drawHighlight(graphics);
					switch (hostageState) {

					case 0:
						bodyText = "Quickly shoot the terrorist"
								+ " or he will execute the hostage!";
						TextRenderer.drawText(graphics, "", bodyText, hintX + 10,
								hintY, 165, 100, 20, 0);
						break;

					case 1:
						bodyText = "Press 2/Up or 8/Down key "
								+ "in front of an elevator to move up/down.";
						TextRenderer.drawText(graphics, "", bodyText, hintX + 10,
								hintY, 165, 100, 20, 0);
						break;
					}
				}
				// These messages sit inside the target loop, so they are drawn once per target
				// while bossReady holds.
				if (hostageLives == 1 && bossReady) {
					bodyText = "Loss of innocent lives will "
							+ "lead to a mission failure.";
					drawHighlight(graphics);
					TextRenderer.drawText(graphics, "", bodyText, hintX + 10,
							hintY, 165, 100, 20, 0);
				} else if (hostageLives == 2 && bossReady) {
					bodyText = "Too many hostages were killed!";
					drawHighlight(graphics);
					TextRenderer.drawText(graphics, "", bodyText, hintX + 10,
							hintY, 165, 100, 20, 0);
				}
			}
			TextRenderer.drawText(graphics, "", hintText, hintX + 60, hintY + 60, 165,
                           100, 20, 0);
		} else if (gameMode == 4) {
			if (hintActive) {
				bodyText = "Trace the wire from the flashing section"
						+ " and press the right key. Hurry,"
						+ "for you have very little time!";
				drawHighlight(graphics);
				TextRenderer.drawText(graphics, "", bodyText, hintX + 10,
						hintY + 25, 165, 100, 20, 0);
				TextRenderer.drawText(graphics, "", hintText, hintX + 60,
						hintY + 100, 165, 100, 20, 0);
			}
		} else if (gameMode == 5) {
			if (hintActive) {
				bodyText = "Key 3 - Jump to the Right^"
						+ "Key 1 - Jump to the Left^" + "^"
						+ "Beware of the hidden mines!";
				drawHighlight(graphics);
				TextRenderer.drawText(graphics, "", bodyText, hintX + 10,
						hintY + 3, 165, 100, 20, 0);
				TextRenderer.drawText(graphics, "", hintText, hintX + 60,
						hintY + 70, 165, 100, 20, 0);
			}
		}
	}

	private void updateMission() { // Handles level objectives / triggers.
		if (gameMode == 2) {
			for (int i = 0; i < mapLayer14.length; i++) {
				// The player box is anchored at bottom centre: playerX 120, playerY 200, width 20,
				// height 30 gives a box at 110,170 sized 20 by 30. Targets are stored in world
				// terms and moved to screen terms by the camera.
				if (rectsOverlap(playerX - playerWidth / 2, playerY
						- playerHeight, playerWidth, playerHeight,
						durationA[i] - cameraX, durationB[i] - cameraY,
						cellWidth, cellHeight)
						&& !targetDone[i]) {
					hintActive = true;
					hintX = 30;
					hintY = 70;
					// Target 0 shows the hostage hint; every other target shows the elevator hint.
					if (i == 0) {
						hostageState = 0;
					} else {
						hostageState = 1;
					}
					// Keys 21 or 8 dismiss the hint and mark the target done so it never triggers
					// again.
					if (isKeyPressed((byte) 21) || isKeyPressed((byte) 8)) {
						hintActive = false;
						targetDone[i] = true;
					}
				}
			}
			if (hostageLives == 1 && bossReady) {
				if (isKeyPressed((byte) 21) || isKeyPressed((byte) 8)) {
					bossReady = false;
					hintActive = false;
				}
			} else if (hostageLives == 2 && bossReady) {
				// Dismissing the second message also clears hostageLives and sets screenState to
				// 106.
				if (isKeyPressed((byte) 21) || isKeyPressed((byte) 8)) {
					hintActive = false;
					bossReady = false;
					hostageLives = 0;
					screenState = 106;
				}
			}
		} else if (gameMode == 4) {
			if (isKeyPressed((byte) 21) || isKeyPressed((byte) 8)) {
				hintActive = false;
			}
		} else if (gameMode == 5) {
			if (isKeyPressed((byte) 21) || isKeyPressed((byte) 8)) {
				hintActive = false;
			}
		}
	}

	private void resetLevelStats() { // Initializes HUD counters at level load.
		// Modes other than 2, 3 and 5 keep whatever maxHealth and ammo2 already hold.
		if (gameMode == 2 || gameMode == 3) {
			maxHealth = 100;
		} else if (gameMode == 5) {
			maxHealth = 150;
		}
		health = maxHealth;
		barMax = 93;
		barFill = barMax;
		ammoTop = 20;
		ammoCurrent = ammoTop;
		if (gameMode == 2) {
			ammo2 = 50;
		} else if (gameMode == 3) {
			ammo2 = 60;
		} else if (gameMode == 5) {
			ammo2 = 120;
		}
		barLost = 0;
	}

	private void animateAmmoCounter() {
		if (ammoCurrent < ammoTop) {
			if (ammo2 < ammoTop) {
				// Raises the shown count to the smaller of ammoTop and ammo2 in one call: ammoTop
				// 20, ammo2 12 and ammoCurrent 5 end at 12. This loop ends only on reaching ammo2,
				// so it relies on ammoCurrent starting at or below it; ammo2 of zero or less
				// returns at once.
				while (ammoCurrent != ammo2) {
					if (ammo2 <= 0) {
						return;
					}
					ammoCurrent++;
				}
			} else {
				while (ammoCurrent != ammoTop && ammo2 > 0) {
					ammoCurrent++;
				}
			}
		}
	}

	private void drawHud(Graphics graphics) {
		// Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4).
		BaseCanvas.drawImage(graphics, imgCoin, 0, 0, 20);
		BaseCanvas.drawImage(graphics, imgBoss, 152, 9, 20);
		BaseCanvas.drawImage(graphics, imgGem, 180, 4, 20);
		graphics.setColor(0xffffff);
		font.drawString(graphics, new StringBuffer().append(ammoCurrent).toString(),
				170, 16, 20);
		graphics.setColor(0xffffff);
		font.drawString(graphics, new StringBuffer(" / ").append(ammo2).toString(), 188,
				16, 20);
		// The bar is clipped barLost pixels short of its full width: a 93 px fill with barLost 30
		// shows 63 px. The clip is reset to the full screen afterwards so later drawing is not cut
		// off.
		graphics.setClip(30, 12, imgHudFill.getWidth() - barLost,
				imgHudFill.getHeight());
		BaseCanvas.drawImage(graphics, imgHudFill, 30, 12, 20);
		if (dead) {
			graphics.setClip(30, 12, imgExit.getWidth() - barLost,
					imgExit.getHeight());
			BaseCanvas.drawImage(graphics, imgExit, 30, 12, 20);
		}
		graphics.setClip(0, 0, clipWidth, clipHeight);
	}

	private void drawBalloons(Graphics graphics) {
		BaseCanvas.drawImage(graphics, imgBalloonLeft, balloonLX
				- cameraX, balloonLY - cameraY,20);
		BaseCanvas.drawImage(graphics, imgArrow2, balloonRX - cameraX, balloonRY
				- cameraY,20);
	}

	private void drawShots(Graphics graphics) {
		player.draw(graphics, 0, 0, 0);
		if (effectImage == null) {
			effectImage = ResourceLoader.loadImage(7187);
		}
		for (int i = 0; i < projectiles.size(); i++) {
			// Direction 0 moves 10 px right per frame, direction 1 moves 10 px left; any other
			// direction stays put.
			if (((Projectile) projectiles.elementAt(i)).direction == 0) {
				((Projectile) projectiles.elementAt(i)).x += 10;
			} else if (((Projectile) projectiles.elementAt(i)).direction == 1) {
				((Projectile) projectiles.elementAt(i)).x -= 10;
			}
			effectX2 = (short) ((Projectile) projectiles.elementAt(i)).x;
			effectY2 = (short) ((Projectile) projectiles.elementAt(i)).y;
			// The mirror flag follows the player's facing, not the projectile's direction.
			if (player.direction == 0) {
				drawClipped(graphics, effectImage,
						effectImage.getWidth() / 2,
						effectImage.getHeight(), effectX2, effectY2, 1);
			} else {
				drawClipped(graphics, effectImage,
						effectImage.getWidth() / 2,
						effectImage.getHeight(), effectX2, effectY2, 0);
			}
			if (gameMode == 2) {
				// The map is indexed column first; in mode 2 tiles 79, 104 and 105 stop a shot, in
				// mode 3 tile 45, and any shot at screen x 10 or less or 230 or more is dropped.
				// The tile lookup comes first, so the shot's world position must lie inside the
				// map.
				if ((tileMap[(effectX2 + cameraX) / tileWidth][(effectY2 + cameraY)
						/ tileHeight]) == 79
						|| tileMap[(effectX2 + cameraX) / tileWidth][(effectY2 + cameraY)
								/ tileHeight] == 104
						|| tileMap[(effectX2 + cameraX) / tileWidth][(effectY2 + cameraY)
								/ tileHeight] == 105
						|| ((Projectile) projectiles.elementAt(i)).x <= 10
						|| ((Projectile) projectiles.elementAt(i)).x >= 230) {
					projectiles.removeElementAt(i);
				} else {
					if (effectX2 + cameraX < cameraX
							|| effectX2 + cameraX > cameraX + 240
							|| ((Projectile) projectiles.elementAt(i)).x <= 10
							|| ((Projectile) projectiles.elementAt(i)).x >= 230) {
						projectiles.removeElementAt(i);
					}
				}
			} else if (gameMode == 3) {
				if ((tileMap[(effectX2 + cameraX) / tileWidth][(effectY2 + cameraY)
						/ tileHeight]) == 45
						|| tileMap[(effectX2 + cameraX) / tileWidth][(effectY2 + cameraY)
								/ tileHeight] == 45
						|| ((Projectile) projectiles.elementAt(i)).x <= 10
						|| ((Projectile) projectiles.elementAt(i)).x >= 230) {
					projectiles.removeElementAt(i);
				} else {
					if (effectX2 + cameraX < cameraX
							|| effectX2 + cameraX > cameraX + 240
							|| ((Projectile) projectiles.elementAt(i)).x <= 10
							|| ((Projectile) projectiles.elementAt(i)).x >= 230) {
						projectiles.removeElementAt(i);
					}
				}
			}
		}
	}

	private void drawPlatforms(Graphics graphics) {
		for (int i = 0; i < guards.length; i++) {
			guards[i].draw(graphics, -cameraX, -cameraY, 0);
		}
	}

	private void drawPickups(Graphics graphics) {
		for (int i = 0; i < mapLayer15.length; i++) {
			pickupSprites[0].draw(graphics, offsetA[i] - cameraX, offsetB[i]
					- cameraY, 0);
		}
	}

	private void drawDoorAnimation(Graphics graphics) {
		// cooldown indexes both flagsCA and doorPos2; a door whose flag is set never plays again.
		if (doorActive && !flagsCA[cooldown]) {
			int ticks = super.frameTicks;
			doorSprite.update(ticks);
			doorSprite.setX(doorPos2[cooldown][0] + 40);
			doorSprite.setY(290);
			// The animation restarts only when switching to animation 7 or to a different door, so
			// the kill on doorPhase 1 fires once per start rather than every frame.
			if (doorSprite.animationId != 7 || cooldown != activeDoor) {
				activeDoor = cooldown;
				doorSprite.setAnimation(7);
				if (doorPhase == 1) {
					health = 0;
					barLost = maxHealth;
					paused2 = true;
				}
			}
			// Frame 11 ends the sequence: the door is marked done and doorPhase cleared.
			if (doorSprite.getFrameIndex() == 11) {
				doorActive = false;
				flagsCA[cooldown] = true;
				doorPhase = 0;
			}
		}
		// The door sprite is drawn on every call, even when no door is active.
		doorSprite.draw(graphics, -cameraX, -cameraY, 0);
	}

	private void drawMarkers(Graphics graphics) {
		// Loads the same frame sets as initMarkerTiles, so drawing works even if that method has
		// not run.
		if (markerSpritesA == null) {
			markerSpritesA = ResourceLoader.loadFrames(2049);
		}
		if (markerSpritesB == null) {
			markerSpritesB = ResourceLoader.loadFrames(2050);
		}
		for (int i = 0; i < mapLayer17.length; i++) {
			markerSpritesA[0].draw(graphics, delayA[i] - cameraX, delayB[i]
					- cameraY, 0);
			if (flagHh) {
				markerSpritesB[0].draw(graphics, delayA[i] - cameraX, delayB[i]
						- cameraY, 0);
			}
		}
	}

	private void updatePlayerFrame() {
        player.setAnimation(14);
        if (player.direction == 0) {
            // Facing 0 sits the player 2 px left of the member's spawn x, any other facing 5 px
            // right; the result is in screen terms.
            player.setX(enemySpawns2[enemyIndex][0] - 2 - hud.scrollX);
        } else {
            player.setX(enemySpawns2[enemyIndex][0] + 5 - hud.scrollX);
        }
    }

	private void updateEnemies(int ticks) {
        if (enemies4 != null) {
            for (int i = 0; i < enemies4.length; i++) {
                enemies4[i].update(ticks);
            }
            boolean hit = checkHit(enemies4, player);
            // Contact counts only while the player is in animation 13, 14, 15, 17, 18, 21 or 22;
            // any other animation clears the hit.
            if (player.animationId == 13 || player.animationId == 14 || player.animationId == 17
                    || player.animationId == 18 || player.animationId == 15
                    || player.animationId == 21 || player.animationId == 22) {
            } else {
                hit = false;
            }
            // While flashing, only animations 21 and 22 can still register contact.
            if (isFlashing && player.animationId != 21 && player.animationId != 22) {
                hit = false;
            }
            if (hit) {
                if (player.animationId == 13 || player.animationId == 14 || player.animationId == 17
                        || player.animationId == 18 || player.animationId == 15) {
                    // In 14 or 15 the player follows the member latched earlier in enemyIndex, not
                    // the one just hit; member state 1 leans the player 2 px left, states other
                    // than 0, 1 and 2 lean 2 px right.
                    if (player.animationId == 14 || player.animationId == 15) {

                        int lean = 0;
                        short dir;
                        if (player.direction == 0) {
                            if ((dir = enemies4[enemyIndex].state) != 0
                                    && dir != 2) {
                                if (dir == 1) {
                                    lean = -2;
                                } else {
                                    lean = 2;
                                }
                            }
                            player.setX(enemySpawns2[enemyIndex][0] - 2 + lean
                                    - hud.scrollX);
                        } else {
                            if ((dir = enemies4[enemyIndex].state) != 0
                                    && dir != 2) {
                                if (dir == 1) {
                                    lean = -2;
                                } else {
                                    lean = 2;
                                }
                            }
                            player.setX(enemySpawns2[enemyIndex][0] + 5 + lean
                                    - hud.scrollX);
                        }
                    }
                } else {
                    // In 21 or 22 a new contact latches the member just hit and snaps the player
                    // onto it.
                    enemyIndex = hitIndex;
                    updatePlayerFrame();
                }
            } else {
                // With no contact, 15 falls back to 1 and 13 or 14 to 17.
                if (player.animationId == 13 || player.animationId == 14 || player.animationId == 15) {
                    if (player.animationId == 15) {
                        player.setAnimation(1);
                    } else {
                        player.setAnimation(17);
                    }
                }
            }
        }
    }

	private void drawEnemies(Graphics graphics) {
        if (enemies4 != null) {
            for (int i = 0; i < enemies4.length; i++) {
                // Positions are shifted into screen space only for drawing and shifted back
                // afterwards, so x and y stay in world terms; x 300 with scrollX 120 draws at 180
                // and returns to 300.
                enemies4[i].setX(enemies4[i].x
                        - hud.scrollX);
                enemies4[i].setY(enemies4[i].y
                        - hud.scrollY);
                enemies4[i].draw(graphics);
                enemies4[i].setX(enemies4[i].x
                        + hud.scrollX);
                enemies4[i].setY(enemies4[i].y
                        + hud.scrollY);
            }
        }
    }

	private void initEnemyGroup() {
        if (gameMode == 5) {
            Frame[] frames = ResourceLoader.loadFrames(5131);
            AnimationSet set = ResourceLoader.loadAnimationSet(5120);
            ResourceLoader.finishLoading();
            set.frames = frames;
            // enemySpawns2 needs at least enemyCount rows, each holding x, y and the starting
            // animation.
            enemies4 = new Actor[enemyCount];
            for (int i = 0; i < enemies4.length; i++) {
                enemies4[i] = new Actor();
                enemies4[i].animationSet = set;
                enemies4[i].setAnimation(enemySpawns2[i][2]);
                enemies4[i].setX(enemySpawns2[i][0]);
                enemies4[i].setY(enemySpawns2[i][1]);
            }
        }
    }

	// Tests every hit box of each nearby group member, shifted by the scroll offset,
	// against the target's hit boxes; remembers the index of the member that was hit.
	private boolean checkHit(Actor[] group, Actor target) {
        if (group != null && target != null) {
            for (int i = 0; i < group.length; i++) {
                if (group[i].x
                        - hud.scrollX >= -120
                        && group[i].x
                        - hud.scrollX <= 360) {
                    int partCount = group[i].getHitBoxCount();
                    for (int j = 0; j < partCount; j++) {
                        int pointCount = group[i].getHitBoxes(hitPointsA, j);
                        for (int k = 0; k < pointCount; k++) {
                            Point groupPoint = hitPointsA[k];
                            Point groupPointCopy = groupPoint;
                            // The copy names the same Point, so both offsets land on the one
                            // shared object in hitPointsA; the points are offset in place and must
                            // be refilled by getHitBoxes before each use.
                            groupPoint.x += group[i].x
                                    - hud.scrollX;
                            groupPointCopy.y += group[i].y
                                    - hud.scrollY;
                            int targetPartCount = target.getHitBoxCount();
                            for (int l = 0; l < targetPartCount; l++) {
                                int targetPointCount = target.getHitBoxes(hitPointsB, l);
                                for (int m = 0; m < targetPointCount; m++) {
                                    Point hitPoint = hitPointsB[m];
                                    Point hitPointCopy = hitPoint;
                                    // The target gets no scroll offset because the player's x is
                                    // already set in screen terms (spawn x minus scrollX in
                                    // updatePlayerFrame).
                                    hitPoint.x += target.x;
                                    hitPointCopy.y += target.y;
                                    if (hitPointCopy.intersects(groupPointCopy)) {
                                        // Returns on the first overlap, so with several members
                                        // touching the target only the lowest index is recorded.
                                        GameScreen.hitIndex = i;
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
}
