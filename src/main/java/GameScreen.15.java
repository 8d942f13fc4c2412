import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas {

	public Menu menu;
	public static int levelWidth;
	public static int levelHeight;
	public LevelMap levelMap;
	public boolean gameStarted;
	public short bossHP = 100;
	public byte bossHits = 3;
	public boolean bossWipePhase;
	public boolean bossWipeActive;
	/**
	 * Field initializers run in declaration order, so this copies bossHP's 100.
	 */
	public short maxHealth = bossHP;
	public byte currentStage = 1;
	public byte maskRemoved = 0;
	public boolean[] enemyActive;
	public boolean[] enemyVisible;
	public byte[] enemyTypes;
	public byte[] enemyFrames;
	public boolean[] brickBlocks;
	public boolean[] dyingFlags;
	public boolean[] hitFlags;
	public boolean[] hiddenFlags;
	public byte[] itemTypes;
	public boolean[] droppedFlags;
	public boolean[] hangingFlags;
	public byte[] corpseFrames;
	public byte[] bulletDir;
	public boolean[] locked;
	public boolean[] phase2Flags;
	public boolean[] marbleActive;
	public byte[] marbleFrames;
	public byte[] marbleCount;
	public boolean[] airborneFlags;
	public boolean[] slowPhases;
	public boolean[] fallingFlags;
	public byte[] bulletState;
	public byte[] stageIds;
	public boolean sceneFlag;
	public boolean showOverlay;
	public static Random random;
	public static int gameMode;

	public Animation animWalk;

	public Image imgBackground;
	public Image backdropA;
	public Image imgCeiling;
	public Image cursorImage;

	public Frame[] menuTiles;

	public Frame[] buttons;

	public AnimationSet buttonGroup;

	public AnimationSet hudPalette;

	public short[][] doorPos;

	public short[][] exitPos;

	// bullets
	public int[] bulletX;
	public int[] bulletY;
	public Frame[] bulletSprites;

	public static int playerX, playerY;
	public static boolean bossTriggered;
	public static int playerWidth;

	public TextRenderer2 font;
	// camera
	public static int cameraX, cameraY;

	public static boolean airborne;
	public Actor player;

	public int hintX, hintY;

	public static byte playerDir;
	public static boolean bossHurt;
	public boolean bossWipeDone;
	public boolean extendedRound;

	public int[] randomIndices;

	public byte appState;

	public byte screenState;

	public int missionIndex;
	public boolean busy;
	public int menuCount;

	public String titleText;
	public String bodyText;

	public Actor animMenu;
	public Actor animHelp;
	public Actor heroActor;

	public Image confirmLeftImage;
	public Image confirmRightImage;
	public Image confirmDialogImage;
	public Image headerImage;
	public Image lockedImage;

	public static int introProgress;
	public int introFrame;
	public int introTick;

	public Image loadingImage;
	public Image campIcon;
	public boolean atDoor;
	public boolean atExit;

	public int platformIndex;

	// hud
	public Image hudFrame;
	public boolean gameDrawn;
	public Image timerImage;
	public static int[] timerDigits;
	public int timerX, timerY;
	public long time2;
	public long previousTime2;
	public int timeLeft;

	public Image completeImage;
	public Image teaserImage;
	public Image finalImage;

	public int clipWidth;
	public int clipHeight;

	public String menuTitle;
	public int itemCount;
	public int selectedIndex;
	public int topIndex;
	public int bottomIndex;
	public int visibleCount;

	public static Image digitImage;
	public static int lastMission;

	// fills 21 slots with distinct random values below the given bound
	private void shuffleUniqueIndices(int n) {
		for (int i = 0; i < 21; i++) {
			boolean ok = false;
			while (ok == false) {
				// The remainder lies in (-n, n), so flipping the sign keeps the result in 0..n-1.
				randomIndices[i] = random.nextInt() % n;
				if (randomIndices[i] < 0) {
					randomIndices[i] *= -1;
				}
				ok = true;
				// Only earlier slots are compared, so a value is redrawn until it differs from all
				// of them.
				for (int j = 0; j < i; j++) {
					if (randomIndices[i] == randomIndices[j]) {
						ok = false;
						break;
					}
				}
			}
		}
	}

	private void handleCommand(int commandId) {

		if (commandId == -3) {
			// Stepping back from 0 goes to -1 and wraps to 4, so missionIndex cycles through 0..4.
			if (screenState == 101) {
				if (missionIndex >= 0)
					missionIndex--;
				if (missionIndex < 0)
					missionIndex = 4;
				TextRenderer.textScroll = 0;
			}
			switch (screenState) {

			case 101:
				switch (missionIndex) {
				case 0:
					titleText = "SNIPER ACTION";
					bodyText = "At 10:17 hours today, terrorists infiltrated Hotel Paradise.  All guests and staff are being held hostage. Find and eliminate the terrorists. Rescue all hostages.";
					break;

				case 1:
					titleText = "HOSTAGE RESCUE";
					bodyText = "Get ready to infiltrate the hotel itself. Be Careful, for there are hostages inside. Kill all the terrorists and save the hostages. Best of luck!";

					break;

				case 2:
					titleText = "BIG BOOM";
					bodyText = "There has been an incident in Varodar station. Terrorists have taken over the station and planted a powerful bomb. Kill all hostiles and defuse the bomb in time.";
					break;
				case 3:
					titleText = "SUDDEN STRIKE";
					bodyText = "Satellite images have revealed the terrorist hideout. You will be air-dropped near the target area. Infiltrate the enemy base and plant the C4 charges. Eliminate all enemies.";
					break;
				case 4:
					titleText = "THE END GAME";
					bodyText = "Good job! Unfortunately, it seems some terrorists survived. They have taken over the Shivan Towers. A lot of civilians have been taken hostage. Kill all the terrorists before they kill the civilians.";
					break;

				}
				break;
			}

		} else if (commandId == -4) {
			if (screenState == 101) {
				// Stepping forward from 4 goes to 5 and wraps to 0.
				if (missionIndex <= 4)
					missionIndex++;
				if (missionIndex > 4)
					missionIndex = 0;
				TextRenderer.textScroll = 0;
			}
			switch (screenState) {
			case 101:
				switch (missionIndex) {
				case 0:
					titleText = "SNIPER ACTION";
					bodyText = "At 10:17 hours today, terrorists infiltrated Hotel Paradise.  All guests and staff are being held hostage. Find and eliminate the terrorists. Rescue all hostages.";
					break;
				case 1:
					titleText = "HOSTAGE RESCUE";
					bodyText = "Get ready to infiltrate the hotel itself. Be Careful, for there are hostages inside. Kill all the terrorists and save the hostages. Best of luck!";

					break;
				case 2:
					titleText = "BIG BOOM";
					bodyText = "There has been an incident in Varodar station. Terrorists have taken over the station and planted a powerful bomb. Kill all hostiles and defuse the bomb in time.";

					break;
				case 3:
					titleText = "SUDDEN STRIKE";
					bodyText = "Satellite images have revealed the terrorist hideout. You will be air-dropped near the target area. Infiltrate the enemy base and plant the C4 charges. Eliminate all enemies.";
					break;
				case 4:
					titleText = "THE END GAME";
					bodyText = "Good job! Unfortunately, it seems some terrorists survived. They have taken over the Shivan Towers. A lot of civilians have been taken hostage. Kill all the terrorists before they kill the civilians.";

					break;

				}
				break;
			}

		} else if (commandId == -6) {
			if (screenState == 104)
				return;
			switch (screenState) {

			case 100:
				switch (missionIndex) {
				case 0:
					titleText = "SNIPER ACTION";
					bodyText = "At 10:17 hours today, terrorists infiltrated Hotel Paradise.  All guests and staff are being held hostage. Find and eliminate the terrorists. Rescue all hostages.";
					break;

				}
				screenState++;

				break;

			case 101:
				menuTiles = null;
				hudPalette = null;
				heroActor = null;
				// Only missions up to lastMission can start; a locked mission leaves the brief on
				// screen, matching the lock icon drawn in drawMissionBrief.
				if (missionIndex <= lastMission) {
					titleText = "CELSIUS";
					switch (missionIndex + 1) {
					case 1:
						bodyText = "";
						break;
					case 2:
						bodyText = "";
						break;

					case 4:
						bodyText = "";
						break;
					case 5:
						bodyText = "";
						break;
					}
					// Moves 101 to 102, the loading intro.
					screenState++;
				}

				break;
			case 102:
				// introduction after mission brief
				return;
			case 103:
				campIcon = null;
				screenState = 105;
				// Sets the state to 105 before saving, so the completion screen follows the save.
				saveOrLoad((byte) 1);
				break;

			case 104:
				return;
			case 105:
				System.out.println("superSniperFlag" + extendedRound);
				if (extendedRound) {
					loadMenuAssets();
					resetLevel();
					releaseResources();
					gameMode = 0;
					missionIndex = 0;
					buildMenu();
					appState = 3;
					System.out.println("insideeeeeeeeeee");
				}

				else {
					menuTiles = null;
					hudPalette = null;
					heroActor = null;
					// missionIndex + 1 is the mission just finished; each branch loads the next
					// brief and returns to state 101.
					switch (missionIndex + 1) {
					case 1:
						titleText = "HOSTAGE RESCUE";
						bodyText = "Get ready to infiltrate the hotel itself. Be Careful, for there are hostages inside. Kill all the terrorists and save the hostages. Best of luck!";
						gameMode = 0;
						missionIndex++;
						screenState = 101;
						break;
					case 2:
						titleText = "BIG BOOM";
						bodyText = "There has been an incident in Varodar station. Terrorists have taken over the station and planted a powerful bomb. Kill all hostiles and defuse the bomb in time.";
						gameMode = 0;
						missionIndex++;
						screenState = 101;
						break;
					case 3:
					case 4:
						titleText = "SUDDEN STRIKE";
						bodyText = "Satellite images have revealed the terrorist hideout. You will be air-dropped near the target area. Infiltrate the enemy base and plant the C4 charges. Eliminate all enemies.";
						gameMode = 0;
						missionIndex++;
						screenState = 101;
						break;
					case 5:
						// With gameMode 6 the fifth mission ends in the final screen instead of
						// another brief.
						if (gameMode == 6) {
							screenState = 107;
							break;
						}
						titleText = "THE END GAME";
						bodyText = "Good job! Unfortunately, it seems some terrorists survived. They have taken over the Shivan Towers. A lot of civilians have been taken hostage. Kill all the terrorists before they kill the civilians.";

						gameMode = 0;
						missionIndex++;
						screenState = 101;
						break;
					case 6:
						screenState = 107;
						break;
					}
				}
				break;
			case 106:
				loadMenuAssets();
				missionIndex = 0;
				buildMenu();
				teaserImage = null;
				appState = 3;
				break;
			case 107:
				loadMenuAssets();
				resetLevel();
				releaseResources();
				gameMode = 0;
				missionIndex = 0;
				buildMenu();
				finalImage = null;
				appState = 3;
				break;
			case 110:
				screenState = 104;
				appState = 5;
				confirmLeftImage = null;
				confirmRightImage = null;
				confirmDialogImage = null;
				break;

			}

		} else if (commandId == -7) {
			switch (screenState) {
			case 102:
				// introduction after mission brief
				return;
			case 103:
				return;
			case 100:
				loadMenuAssets();
				appState = 3;
				break;
			case 101:
				menuTiles = null;
				hudPalette = null;
				heroActor = null;
				loadMenuAssets();
				appState = 3;
				break;
			case 104:
				// The quit dialog opens only after a game frame has been drawn; the intro clears
				// gameDrawn, so back presses during the switch into play are ignored.
				if (gameDrawn == true) {
					screenState = 110;
				}
				break;
			case 110:
				loadMenuAssets();
				buildMenu();
				appState = 3;
				releaseResources();

				confirmLeftImage = null;
				confirmRightImage = null;
				confirmDialogImage = null;
				break;
			}

		}
	}

	private void handleCommand2(Graphics g) {

		switch (screenState) {

		case 100:
			drawInfo(g);
			break;
		case 101:
			drawMissionBrief(g);
			break;
		case 102:
			drawIntro(g);
			// Clearing here keeps handleCommand from opening the quit dialog until drawGame sets
			// gameDrawn again.
			gameDrawn = false;
			break;
		case 103:
			drawCampDestroyed(g);
			break;
		case 104:
			drawGame(g);
			break;
		case 105:
			drawMissionComplete(g);

			break;
		case 106:

			drawTeaser(g);
			gameMode = 0;
			// Runs on every frame while this screen shows, not once.
			resetLevel();
			releaseResources();
			break;
		case 107:

			drawFinal(g);
			gameMode = 0;
			resetLevel();
			releaseResources();
			break;
		case 108:// for gameover
			drawLives(g);
			break;
		case 110:

			// Images are loaded on first use and released again when the dialog closes.
			if (confirmLeftImage == null)
				confirmLeftImage = ResourceLoader.loadImage(12291);
			if (confirmRightImage == null)
				confirmRightImage = ResourceLoader.loadImage(12289);
			if (confirmDialogImage == null)
				confirmDialogImage = ResourceLoader.loadImage(12290);
			BaseCanvas.drawImage(g, confirmLeftImage, 1, clipHeight - 1, 36);
			BaseCanvas.drawImage(g, confirmRightImage, clipWidth - 1, clipHeight - 1, 40);
			BaseCanvas.drawImage(g, confirmDialogImage, clipHeight / 2 - confirmDialogImage.getWidth()
					/ 2, clipHeight / 2 - confirmDialogImage.getHeight() / 4, 3);
			break;

		}
	}

	private void drawInfo(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, BaseCanvas.screenWidth(), BaseCanvas.screenHeight());
		drawHeader(g);
		TextRenderer.drawText(g, titleText, "", 40, 100, 150, 220,
				17, 0);
		drawBackdrop(g);

		TextRenderer.drawText(g, "", bodyText, 40, 100, 150, 220,
				17, 0);
		font.drawText(g, "OK", 1, clipHeight - 1, 36);
		font.drawText(g, "BACK", clipWidth - 1, clipHeight - 1, 40);

	}

	private void drawHeader(Graphics g) {
		// Drops menu assets whenever a header is drawn, so the menu must reload them when it
		// returns.
		buttons = null;
		buttonGroup = null;
		animMenu = null;
		animHelp = null;
		if (headerImage == null)
			headerImage = ResourceLoader.loadImage(11273);
		BaseCanvas.drawImage(g, headerImage, 0, 0, 20);
		// The result screens 103, 105, 106 and 107 keep the header art without the black title
		// band.
		if (!(screenState == 105 || screenState == 106 || screenState == 107 || screenState == 103)) {
			g.setColor(0, 0, 0);
			g.fillRect(4, 12, 240, 30);
		}

	}

	private static void drawBackdrop(Graphics g) {

		g.setColor(19, 40, 7);
		g.fillRect(18, 80, 209, 211);
	}

	private void drawHighlight(Graphics g) {
		g.setColor(33, 49, 0);
		// In mode 4 the highlight sits below the hint point; in other modes it sits above.
		if (gameMode == 4) {
			g.fillRect(hintX - 20, hintY + 15, 222, 107);

		}

		else
			g.fillRect(hintX - 20, hintY - 15, 222, 107);
	}

	private void drawMissionBrief(Graphics g) {

		// Must run before heroActor and menuTiles are used, since leaving state 101 sets them to
		// null.
		loadBriefAssets();
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, BaseCanvas.screenWidth(), BaseCanvas.screenHeight());

		drawHeader(g);
		if (lockedImage == null)
			lockedImage = ResourceLoader.loadImage(11283);
		heroActor.advance(20);
		heroActor.draw(g);
		menuTiles[1].draw(g, 68, 63, 0);
		menuTiles[0].draw(g, 2, 156, 0);
		switch (missionIndex) {
		case 0:
			menuTiles[2].draw(g, 72, 67, 0);
			break;
		case 1:
			menuTiles[4].draw(g, 72, 67, 0);
			break;
		case 2:
			menuTiles[5].draw(g, 72, 67, 0);
			break;
		case 3:
			menuTiles[6].draw(g, 72, 67, 0);
			break;
		case 4:
			menuTiles[3].draw(g, 72, 67, 0);
			break;
		}

		TextRenderer.drawText(g, titleText, bodyText, 40, 185,
				150, 100, 17, 0);
		font.drawText(g, "OK", 1, clipHeight - 1, 36);
		font.drawText(g, "BACK", clipWidth - 1, clipHeight - 1, 40);
		if (missionIndex > lastMission)
			BaseCanvas.drawImage(g, lockedImage, 70, 65, 20);
	}

	private void drawIntro(Graphics g) {
		// introduction after mission breaf
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, BaseCanvas.screenWidth(), BaseCanvas.screenHeight());
		if (headerImage == null)
			headerImage = ResourceLoader.loadImage(11273);
		BaseCanvas.drawImage(g, headerImage, 0, 0, 20);

		if (loadingImage == null)
			loadingImage = ResourceLoader.loadImage(11274);
		// introProgress is static and grows by 2 per frame, so a load from 0 takes 65 frames
		// before reaching 130.
		if (introProgress <= 130) {
			introProgress += 2;
			// The loading image holds 10 equal-width frames, one tenth of its width each.
			drawClipped(g, loadingImage, loadingImage.getWidth() / 10, loadingImage.getHeight(),
					73, 116, introFrame);

			introTick++;
			// introFrame advances every 10 ticks and wraps after 9.
			if (introTick % 10 == 0)
				introFrame++;
			if (introFrame > 9) {
				introFrame = 0;
			}
			TextRenderer.drawText(g, "CELSIUS...", clipWidth / 2, clipHeight
					- 85, 1);
		}
		if (introProgress >= 130) {
			switch (missionIndex + 1) {
			case 1:
				gameMode = missionIndex + 1;
				screenState = 104;
				introProgress = 0;
				break;
			case 2:
				gameMode = missionIndex + 1;
				introProgress = 0;
				break;
			case 3:
				gameMode = missionIndex + 1;
				introProgress = 0;
				break;
			case 4:
				// Missions 4 and 5 map to modes 5 and 6, so mode 4 is never picked here; for
				// example, missionIndex 3 gives mode 5.
				gameMode = missionIndex + 2;
				introProgress = 0;
				break;
			case 5:
				gameMode = missionIndex + 2;
				introProgress = 0;
				break;
			}
		}
	}

	private void drawCampDestroyed(Graphics g) {
		// enemy camp destroyed
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, BaseCanvas.screenWidth(), BaseCanvas.screenHeight());
		drawHeader(g);
		if (campIcon == null)
			campIcon = ResourceLoader.loadImage(11275);
		BaseCanvas.drawImage(g, campIcon, 3, 12, 20);

		titleText = "";
		bodyText = "Enemy camp destroyed!";

		TextRenderer.drawText(g, titleText, bodyText, 40, 225, 150, 100,
				17, 0);

		font.drawText(g, "OK", 1, clipHeight - 1, 36);

	}

	private void drawGame(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, BaseCanvas.screenWidth(), BaseCanvas.screenHeight());
		if (hudFrame == null)
			hudFrame = ResourceLoader.loadImage(11284);
		if (gameMode == 1) {
			drawBoard(g);
		} else if (gameMode == 2) {

			levelMap.draw(g);
			drawPlatforms(g);
			drawPickups(g);
			// bossWipeDone decides whether enemies are drawn under or over the signs.
			if (bossWipeDone == false) {
				drawEnemies2(g);
			}

			drawSigns(g);
			if (bossWipeDone == true) {
				drawEnemies2(g);
			}
			drawShots2(g);
			if (bossHurt == false && playerDir < 22) {
				// Player shots are hidden while the player is in state 119 or 121, unless
				// player.state is 20.
				if ((player.getState() == 119 || player.getState() == 121)
						&& player.state != 20) {
				} else {
					drawShots(g);
				}
			} else if (bossHurt == true && playerDir > 22) {
				if ((player.getState() == 119 || player.getState() == 121)
						&& player.state != 20) {
				} else {
					drawShots(g);
				}
			}
			drawSparks(g);
			drawRails(g);
			drawFlyers(g);
			drawBanners(g);
			drawDecorations(g);
			drawLamps(g);
			drawHints(g);
			if (showOverlay) {
				drawOverlay(g);
			}
			updateMission();

			drawHud(g);

			// platformIndex -100 marks a door or exit jump as already applied, so the position is
			// moved only once.
			if (player.state == 4 && platformIndex >= 0) {
				if (player.getState() == 130) {
					if (atExit == true && platformIndex != -100) {
						// Positions are in screen space: map coordinates minus the camera offset.
						playerX = exitPos[platformIndex][0] - cameraX
								- playerWidth / 4;
						playerY = exitPos[platformIndex][1] + 47 - cameraY + 13;
						atExit = false;
						platformIndex = -100;

					}
					if (atDoor == true && platformIndex != -100) {
						playerX = doorPos[platformIndex][0] + 8 - cameraX
								+ playerWidth / 4;
						if (cameraY == 0)
							playerY = doorPos[platformIndex][1] - cameraY + 60;
						else
							playerY = doorPos[platformIndex][1] + 47 - cameraY
									+ 13;
						atDoor = false;
						platformIndex = -100;
					}
					// The guard keeps state 23 from being restarted on every frame.
					if (player.state != 23) {
						bossTriggered = true;
						airborne = false;
						player.setState(23);
					}

				}
			}
		} else if (gameMode == 3) {

			levelMap.draw(g);
			drawBalloons(g);
			paintItems(g);
			drawShots(g);
			drawEnemies2(g);
			drawShots2(g);
			drawSparks(g);
			drawForeground(g);
			if (bulletSprites == null) {
				bulletSprites = ResourceLoader
						.loadFrames(3073);
			}
			// bulletY must be at least as long as bulletX.
			for (int i = 0; i < bulletX.length; i++) {
				bulletSprites[0].draw(g, bulletX[i] - cameraX, bulletY[i]
						- cameraY, 0);
			}

			drawFlyers(g);

			drawHud(g);
			drawTimer(g);
		} else if (gameMode == 4) {
			drawPuzzle(g);

			if (showOverlay) {
				drawOverlay(g);
			}

			updateMission();

		} else if (gameMode == 5) {
			levelMap.draw(g);
			drawObjects(g);
			drawEnemies2(g);
			drawShots2(g);
			drawEnemies(g);
			drawShots(g);
			drawSparks(g);
			drawForeground(g);
			drawClouds(g);
			drawFlags(g);
			drawDoorAnimation(g);
			drawFlyers(g);

			if (showOverlay) {
				drawOverlay(g);
			}
			updateMission();
			drawHud(g);
		} else if (gameMode == 6) {

			drawBoard(g);

		} else {
			g.setColor(0xff0000);
			TextRenderer.drawText(g, "LEVEL  " + gameMode, 120, 135, 1);
			TextRenderer.drawText(g, "SORRY! ONLY  '6'  LEVELS", 120, 160, 1);
		}
		// The clip stays narrowed to this 12 by 13 box, so anything drawn on g afterwards in this
		// frame is cut to it.
		g.setClip(228, 307, 12, 13);
		BaseCanvas.drawImage(g, hudFrame, 228, 307, 20);
		// Lets the back command open the quit dialog.
		gameDrawn = true;

	}

	private void drawTimer(Graphics g) {
		updateTimer2();
		if (timerImage == null)
			timerImage = ResourceLoader.loadImage(3095);
		BaseCanvas.drawImage(g, timerImage, timerX, timerY, 20);
		drawTimeDigits(g, timeLeft);

		// Running out of time leaves the game and shows state 108.
		if (timeLeft <= 0) {
			startFailAnim();
			screenState = 108;
		}

	}

	private void drawTimeDigits(Graphics g, int n) {
		// Handles 0..99; 47 splits into 4 and 7.
		timerDigits[0] = n / 10;
		timerDigits[1] = n % 10;
		if (digitImage == null)
			digitImage = ResourceLoader.loadImage(4110);

		// draw the timer digits
		for (int i = 0; i < timerDigits.length; i++) {
			if (digitImage != null) {
				// Cells drawn in order: frame 0, frame 0, frame 10, tens, ones, so 47 shows as 0,
				// 0, 10, 4, 7.
				drawClipped(g, digitImage, 12, 13, timerX + 5, timerY + 5 + 10,
						0);
				drawClipped(g, digitImage, 12, 13, timerX + 5 + 13, timerY + 5
						+ 10, 0);
				drawClipped(g, digitImage, 12, 13, timerX + 5 + 30, timerY + 5
						+ 10, 10);
				drawClipped(g, digitImage, 12, 13, timerX + 5 + 39, timerY + 5
						+ 10, timerDigits[0]);
				drawClipped(g, digitImage, 12, 13, timerX + 5 + 52, timerY + 5
						+ 10, timerDigits[1]);
			}
		}
	}

	private void updateTimer2() {

		time2 = System.currentTimeMillis();
		// Integer division means at least 2000 ms must pass before one decrement; 1999 ms gives 1
		// and nothing happens. If previousTime2 is still 0, the first call always decrements.
		if (((time2 - previousTime2) / 1000) > 1) {
			timeLeft--;
			previousTime2 = System.currentTimeMillis();
		}

	}

	private void drawMissionComplete(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, BaseCanvas.screenWidth(), BaseCanvas.screenHeight());
		drawHeader(g);
		if (completeImage == null)
			completeImage = ResourceLoader.loadImage(11281);
		BaseCanvas.drawImage(g, completeImage, 11, 92, 20);
		switch (missionIndex - 1) {
		case 0:
			break;
		case 1:
			break;

		default:

		}
		TextRenderer.drawText(g, "", "Mission Accomplished!", 40, 259, 150,
				100, 17, 0);
		font.drawText(g, "OK", 1, clipHeight - 1, 36);
	}

	private void drawTeaser(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, BaseCanvas.screenWidth(), BaseCanvas.screenHeight());
		drawHeader(g);
		if (teaserImage == null)
			teaserImage = ResourceLoader.loadImage(11287);
		BaseCanvas.drawImage(g, teaserImage, 5, 28, 20);
		TextRenderer.drawText(g, "", "This is only the beginning...", 40, 255,
				150, 100, 17, 0);
		font.drawText(g, "OK", 1, clipHeight - 1, 36);
	}

	private void drawFinal(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, BaseCanvas.screenWidth(), BaseCanvas.screenHeight());
		drawHeader(g);
		if (finalImage == null)
			finalImage = ResourceLoader.loadImage(11288);
		BaseCanvas.drawImage(g, finalImage, 5, 28, 20);
		TextRenderer.drawText(g, "", "Jai Hind!", 40, 255, 150, 100,
				17, 0);
		font.drawText(g, "OK", 1, clipHeight - 1, 36);
	}

	private void buildMenu() {
		// itemCount is copied first so the loop bound stays fixed while options are removed from
		// the front.
		menuCount = itemCount;
		for (int i = 0; i < menuCount; i++) {
			removeOption(0);
		}
		menuTitle = "MENU";
		appendOption("Start Game");
		appendOption("Super Sniper");
		appendOption("Help");
		// The sound entry's label depends on busy.
		if (busy == false)
			addOption("Sound-Off");
		else
			addOption("Sound-On");
		appendOption("About");
		appendOption("Credits");
		appendOption("Exit");
	}

	/**
	 * Keeps selectedIndex inside the window topIndex..bottomIndex of visibleCount rows. With
	 * visibleCount 4 and rows 0..3 shown, selecting 5 gives rows 2..5.
	 */
	private void clampMenuScroll() {
		if (selectedIndex < topIndex) {
			topIndex = selectedIndex;
			bottomIndex = topIndex + visibleCount - 1;
		} else if (selectedIndex > bottomIndex) {
			bottomIndex = selectedIndex;
			topIndex = bottomIndex - visibleCount + 1;
		} else {
			// A window shorter than visibleCount grows upward by one row per call.
			if (bottomIndex - topIndex < visibleCount - 1)
				topIndex--;
		}
		// The final clamps keep the window inside 0..itemCount-1 when the list is shorter than the
		// window.
		if (bottomIndex >= itemCount)
			bottomIndex = itemCount - 1;
		if (topIndex < 0)
			topIndex = 0;
	}

}
