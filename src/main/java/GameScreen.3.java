import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen
        extends BaseCanvas {
    public Menu camera;
    private Vector parallaxNear;
    private Vector shots;
    private Vector drops;
    public static int tileWidth;
    public static int tileHeight;
    public static int mapColumns;
    public static int mapRows;
    public Hud hud;
    public boolean paused;
    public short maxHealth = 100;
    public boolean dead;
    public boolean paused2;
    public short health = maxHealth;
    public byte cooldown2 = 0;
    public boolean[] aliveFlags;
    public boolean[] enemyVisibleFlags;
    public byte[] cellTypes;
    public byte[] bonusFrames;
    public boolean[] bossFlags;
    public boolean[] airborne3;
    public boolean[] dead2;
    public boolean[] activeFlags;
    public byte[] cellValues;
    public byte[] cellStates;
    public boolean[] blockFlags;
    public boolean[] blockFlags2;
    public byte[] cellIds;
    public byte[] bounceCounts;
    public boolean[] cellSeen;
    public boolean[] cellDone;
    public boolean[] cellActive;
    public byte[] enemyDirs;
    public byte[] enemyHealth;
    public boolean[] attacking;
    public boolean[] hostageAlive;
    public boolean[] linkFlags;
    public byte[] cellBlocked;
    public byte[] ammo;
    public boolean[] linkFlags2;
    public byte[] cellMarks;
    public byte moveDelay = 60;
    public boolean jumping;
    public boolean advanceTick;
    public boolean bonusActive;
    public static int levelCounter = 0;
    public static int gameMode;
    public static int lastGameMode;
    public AnimationSet animIdle;
    public AnimationSet animWalk;
    public AnimationSet animFall;
    public AnimationSet animWin;
    public AnimationSet animWalkAlt;
    public AnimationSet animFallAlt;
    public Image imgBackground;
    public Image imgBalloonLeft;
    public Image imgArrow2;
    public Image imgCoin2;
    public Image imgEnemy;
    public Image cursorImage;
    public Image backdropB;
    public Image backdropC;
    public int menuRowY1;
    public int menuRowY2;
    public int menuRowY3;
    public byte mapLayer2Mode;
    public byte mapLayer3Mode;
    public byte mapLayer4Mode;
    public short[][] mapLayer5;
    public byte mapLayer5Mode;
    public byte mapLayer5Step;
    public short[][] mapLayer6;
    public byte mapLayer6Mode;
    public byte mapLayer6Step;
    public byte mapLayer7Mode;
    public byte mapLayer7Step;
    public byte mapLayer8Mode;
    public byte mapLayer8Step;
    public byte mapLayer9Mode;
    public byte mapLayer10Mode;
    public byte mapLayer11Mode;
    public byte mapLayer12Mode;
    public short[][] mapLayer13;
    public byte mapLayer13Mode;
    public byte mapLayer14Mode;
    public byte mapLayer15Mode;
    public byte mapLayer16Mode;
    public int cursorIndex;
    public Frame[] frameSet1;
    public Frame[] frameSet2;
    public Frame[] frameSet3;
    public byte mapLayer17Mode;
    public byte mapLayer18Mode;
    public byte mapLayer19Mode;
    public short[][] doorPos2;
    public byte mapLayer20Mode;
    public boolean[] doorFlags;
    public byte mapLayer21Mode;
    public byte mapLayer22Mode;
    public byte mapLayer23Mode;
    public byte mapLayer24Mode;
    public byte mapLayer25Mode;
    public int countA;
    public int countB;
    public int countC;
    public int countD;
    public int countE;
    public int countF;
    public static int playerX;
    public static int playerY;
    public static short[] enemyX;
    public static short[] enemyY;
    public static short[] enemyX2;
    public static short[] enemyY2;
    public static short[] renderX;
    public static short[] renderY;
    public static short[] portalX;
    public static short[] portalY;
    public static boolean blocked;
    public static boolean bossTriggered;
    public static int playerWidth;
    public static int playerHeight;
    public TextRenderer2 font;
    public static boolean isCheatOn;
    public static int scrollX;
    public static int scrollY;
    public static int cameraX;
    public static int cameraY;
    public static boolean airborne;
    public static int airTimer;
    public Actor player;
    public Actor[] enemies;
    public Actor[] enemyMovers;
    public Actor[] blocks;
    public Actor[] blockSecondaries;
    public Actor[] enemies2;
    public Actor[] enemies3;
    public Actor[] ceilingSprites;
    public Actor[] guards;
    public Actor doorSprite;
    public SpriteSheet guardSheet;
    public SpriteSheet blockSheet;
    public Frame[] playerFrames;
    public SpriteSheet playerSheet;
    public Frame[] guardFrames;
    public Frame[] doorFrames;
    public SpriteSheet doorSheet;
    public Frame[] enemySpriteDefs;
    public SpriteSheet enemySheet;
    public Frame[] blockFrames;
    public Frame[] moverFrames;
    public SpriteSheet moverSheet;
    public Frame[] floorSpriteDefs;
    public SpriteSheet floorSetDef;
    public SpriteSheet enemies3Sheet;
    public Frame[] ceilingSpriteDefs;
    public SpriteSheet ceilingSetDef;
    public boolean doorActive;
    public int activeDoor;
    public boolean hidePlayer;
    public static Actor[] enemies4;
    public int enemyCount;
    public int doorPhase;
    public boolean eventFlag1;
    public boolean eventFlag2;
    public boolean eventFlag3;
    public boolean eventFlag4;
    public static boolean bossFlashing;
    public static boolean gateOpened;
    public static byte dirFlag1;
    public static byte dirFlag2;
    public static byte dirFlag3;
    public static byte dirFlag4;
    public boolean bossActive;
    public boolean bossActive2;
    public boolean bossWipeDone;
    public byte[] blockOffsets;
    public int cooldown;
    public boolean stageFlag;
    public int hostageLives;
    public boolean bossReady;
    public boolean bossFlag2;
    public boolean bossFlag3;
    public static boolean climbLeft;

    public static boolean bossNear;

    public int cursorX;
    public int cursorY;
    public int cellWidth2;
    public int cellHeight2;
    public int loadProgress;
    public Actor backSprite;
    public Actor playerSprite;
    public Actor cursorSprite;
    public Actor gateSprite;
    public Actor markerSprite;
    public Actor cursorSprite2;
    public boolean ascending;
    public boolean loaded;
    public boolean extraImagesLoaded;
    public int secondsLeft;
    public boolean extendedRound;
    public boolean actionDone;
    public int playerCol;
    public int selSubX;
    public int playerRow;
    public int selSubY;
    public boolean effectActive;
    public boolean effectDone;
    public int selIndex;
    public int stepCount;
    public int offsetX;
    public int enemySteps;
    public long timerStart;
    public long timerLast;
    public int air;
    public byte tickStep;

    public byte menuState;
    public byte screenState;
    public Image bgImage;
    public Image bgImage2;
    public String titleText;
    public String bodyText;
    public Actor animHelp;
    public Image overlayImage;
    public Image overlayImage2;
    public Image stageImage;
    public int timeLeft;

    public int clipWidth;
    public int clipHeight;
    public Actor failAnim;
    public Frame[] failTiles;
    public SpriteSheet failSheet;

    /**
     * Advances the world one frame. Nothing moves unless screenState is 104 or menuState is 6. In
     * the menuState 6 case without 104, enemies still update but input is skipped. Modes 0 and 4
     * have no per-frame work here.
     */
    private void updateState() {
        if (screenState == 104 || menuState == 6) {
            int dt = super.frameTime;
            switch (gameMode) {
                case 3:
                    if (screenState == 104) {
                        handleInput(dt);
                    }
                    updateEnemies2(dt);
                    updateEnemies3(dt);
                    updateFlyers(dt);
                    updateCamera();
                    break;
                case 5: {
                    // While bonusActive is set the whole level freezes, camera included.
                    if (bonusActive) break;
                    if (screenState == 104) {
                        handleInput(dt);
                    }
                    updateEnemies2(dt);
                    updateEnemies3(dt);
                    updateFlyers(dt);
                    if (gameMode == 5) {
                        updateEnemies(dt);
                    }
                    updateCamera();
                } break;
                case 2: {
                    if (bonusActive) break;
                    if (screenState == 104) {
                        handleInput(dt);
                    }
                    // bossActive stops every enemy and guard update, but the camera keeps running.
                    // bossFlashing alone holds back only updateEnemies2.
                    if (!bossActive) {
                        if (!bossFlashing) {
                            updateEnemies2(dt);
                        }
                        updateEnemies3(dt);
                        updateEnemies4(dt);
                        updateGuards2(dt);
                        updateGuards(dt);
                    }
                    updateCamera();
                } break;
                // Modes 1 and 6 only run the sway, with no input or camera work.
                case 1:
                    updateSway();
                    break;
                case 6:
                    updateSway();
            }
        }
    }

    /**
     * Rebuilds the level only when gameMode differs from the last call. lastGameMode is updated
     * first, so later calls do nothing until gameMode changes again. The previous mode is fully
     * torn down before anything is loaded.
     */
    private void changeState() {
        if (lastGameMode != gameMode) {
            lastGameMode = gameMode;
            resetLevel();
            releaseMenuAssets();
            if (gameMode == 0) {
                loadMenuAssets();
            }
            // Mode 1 leaves screenState unchanged, so updateState only touches it if screenState
            // is already 104 or menuState is 6.
            if (gameMode == 1) {
                loaded = false;
                initControls();
                return;
            }
            if (gameMode == 2) {
                // The order matters here. updateCamera dereferences player and hud, so they must
                // be set by the earlier steps. screenState becomes 104 only at the end, so
                // updateState never runs against a half-built level.
                loadResourcePack(2091);
                ResourceLoader.tick();
                initEnemies();
                ResourceLoader.tick();
                initBlocks();
                ResourceLoader.tick();
                initWallSprites();
                ResourceLoader.tick();
                initCeilingSprites();
                ResourceLoader.tick();
                initStatTable();
                ResourceLoader.tick();
                initAltTable();
                ResourceLoader.tick();
                ResourceLoader.tick();
                initMarkerTiles();
                ResourceLoader.tick();
                initEnemyTiles();
                ResourceLoader.tick();
                initPlayer();
                ResourceLoader.tick();
                initLevelObjects();
                ResourceLoader.tick();
                initGuards();
                ResourceLoader.tick();
                copyTerroristPositions();
                ResourceLoader.tick();
                copyExtraPositions();
                ResourceLoader.tick();
                loadHudImages();
                ResourceLoader.tick();
                loadImages();
                ResourceLoader.tick();
                updateCamera();
                resetPlayer();
                screenState = 104;
                return;
            }
            if (gameMode == 3) {
                loadResourcePack(3103);
                ResourceLoader.tick();
                loadIcons();
                ResourceLoader.tick();
                initEnemies();
                ResourceLoader.tick();
                initBlocks();
                ResourceLoader.tick();
                initFloorSprites();
                ResourceLoader.tick();
                initPlayer();
                ResourceLoader.tick();
                loadHudImages();
                ResourceLoader.tick();
                copyExtraPositions();
                ResourceLoader.tick();
                loadImages();
                ResourceLoader.tick();
                updateCamera();
                resetPlayer();
                screenState = 104;
                return;
            }
            if (gameMode == 4) {
                initLevelState();
                ResourceLoader.tick();
                shuffleSlots();
                screenState = 104;
                return;
            }
            if (gameMode == 5) {
                loadResourcePack(5146);
                initDoor();
                ResourceLoader.tick();
                loadSprites();
                ResourceLoader.tick();
                initEnemies();
                ResourceLoader.tick();
                initBlocks();
                ResourceLoader.tick();
                initFloorSprites();
                ResourceLoader.tick();
                initPlayer();
                ResourceLoader.tick();
                loadHudImages();
                ResourceLoader.tick();
                copyExtraPositions();
                ResourceLoader.tick();
                loadImages();
                ResourceLoader.tick();
                updateCamera();
                resetPlayer();
                screenState = 104;
                return;
            }
            if (gameMode == 6) {
                loaded = false;
                initControls();
                playerSprite.setAnimation(0);
                cursorSprite.setAnimation(0);
                gateSprite.setAnimation(0);
                markerSprite.setAnimation(0);
                // cursorSprite2 sits one cell up and to the left of the cursor. With cursorX 48
                // and cellWidth2 24 it lands at x 24.
                cursorSprite2.setX(cursorX - cellWidth2);
                cursorSprite2.setY(cursorY - cellHeight2);
                cursorSprite2.setAnimation(0);
                backSprite.setAnimation(0);
                screenState = 104;
            }
        }
    }

    /**
     * Releases loaded data, drops actor and image references, empties the three vectors, then
     * resets counters. The vectors are only emptied, never recreated, so they must already exist.
     * hud is disposed only when present.
     */
    private void resetLevel() {
        releaseResources();
        releaseCaches();
        clearSprites();
        clearImages();
        parallaxNear.removeAllElements();
        shots.removeAllElements();
        drops.removeAllElements();
        resetFlags();
        if (hud != null) {
            releaseHudImages();
            hud.dispose();
            hud = null;
        }
        stageImage = null;
    }

    /**
     * Each init method loads only when its field is null. Nulling these fields is what forces a
     * fresh load in the next mode.
     */
    private void clearSprites() {
        player = null;
        playerSheet = null;
        playerFrames = null;
        enemies = null;
        enemySheet = null;
        enemySpriteDefs = null;
        enemyMovers = null;
        moverSheet = null;
        moverFrames = null;
        enemies2 = null;
        floorSetDef = null;
        floorSpriteDefs = null;
        enemies3 = null;
        enemies3Sheet = null;
        ceilingSprites = null;
        ceilingSetDef = null;
        ceilingSpriteDefs = null;
        doorFrames = null;
        doorSheet = null;
        doorSprite = null;
    }

    /**
     * extraImagesLoaded goes false here so the extra images count as unloaded again.
     */
    private void clearImages() {
        blocks = null;
        blockSecondaries = null;
        blockSheet = null;
        blockFrames = null;
        failAnim = null;
        failSheet = null;
        failTiles = null;
        doorSprite = null;
        doorSheet = null;
        doorFrames = null;
        frameSet1 = null;
        frameSet2 = null;
        frameSet3 = null;
        enemies4 = null;
        guards = null;
        guardSheet = null;
        guardFrames = null;
        releaseCaches();
        overlayImage2 = null;
        overlayImage = null;
        extraImagesLoaded = false;
    }

    /**
     * Runs from changeState after gameMode already holds the new mode, so the mode checks below
     * see the mode being entered.
     */
    private void resetFlags() {
        jumping = false;
        mapLayer2Mode = 0;
        mapLayer3Mode = 0;
        mapLayer4Mode = 0;
        paused2 = false;
        mapLayer5Mode = 0;
        mapLayer5Step = 0;
        mapLayer6Mode = 0;
        mapLayer6Step = 0;
        mapLayer7Mode = 0;
        mapLayer7Step = 0;
        mapLayer8Mode = 0;
        mapLayer8Step = 0;
        bossActive2 = false;
        bossActive = false;
        mapLayer9Mode = 0;
        mapLayer10Mode = 0;
        mapLayer14Mode = 0;
        mapLayer15Mode = 0;
        mapLayer16Mode = 0;
        mapLayer24Mode = 0;
        stageFlag = false;
        dirFlag1 = 0;
        dirFlag2 = 0;
        dirFlag3 = 0;
        dirFlag4 = 0;
        eventFlag1 = false;
        eventFlag2 = false;
        eventFlag3 = false;
        eventFlag4 = false;
        countC = 0;
        countA = 0;
        countB = 0;
        countE = 0;
        countD = 0;
        mapLayer25Mode = 0;
        scrollX = 0;
        scrollY = 0;
        cursorX = 0;
        cursorY = 0;
        // While this is negative, render in menuState 0 shows only bgImage. From 0 up it is the
        // filled width in pixels of the bar starting at x 51.
        loadProgress = -50;
        tickStep = 8;
        timerStart = 0L;
        timerLast = 0L;
        air = 9;
        timeLeft = 60;
        // menuState 6 gets 99 seconds; every other state gets 49.
        if (menuState == 6) {
            secondsLeft = 99;
        } else {
            secondsLeft = 49;
        }
        actionDone = false;
        playerCol = 0;
        selSubX = 0;
        playerRow = 0;
        selSubY = 0;
        effectActive = false;
        effectDone = false;
        selIndex = 0;
        stepCount = 0;
        enemySteps = 0;
        offsetX = 0;
        ascending = true;
        countF = 0;
        hostageLives = 0;
        bossReady = true;
        bossFlag2 = false;
        bossFlag3 = false;
        dirFlag1 = 0;
        dirFlag2 = 0;
        bossWipeDone = false;
        gateOpened = false;
        cursorIndex = 0;
        mapLayer11Mode = 0;
        mapLayer12Mode = 0;
        mapLayer13Mode = 0;
        mapLayer17Mode = 0;
        mapLayer21Mode = 0;
        mapLayer22Mode = 0;
        mapLayer23Mode = 0;
        mapLayer18Mode = 0;
        mapLayer19Mode = 0;
        mapLayer20Mode = 0;
        enemyCount = 0;
        eventFlag1 = false;
        eventFlag2 = false;
        // Modes 4 and 5 keep bonusActive across a mode change; every other mode clears it.
        if (gameMode != 4 && gameMode != 5) {
            bonusActive = false;
        }
        doorPhase = 0;
        paused2 = false;
        doorActive = false;
        // doorFlags must hold at least doorPos2.length entries.
        if (doorPos2 != null) {
            for (int i2 = 0; i2 < doorPos2.length; i2++) {
                doorFlags[i2] = false;
            }
        }
        activeDoor = 0;
        cooldown = -100;
        paused = false;
        extendedRound = false;
        resetLevelStats();
    }

    /**
     * Draws one frame for the current menuState. Anchors 17, 36 and 40 are Graphics HCENTER|TOP,
     * LEFT|BOTTOM and RIGHT|BOTTOM. The 500 by 500 fills clear any screen up to that size.
     */
    public final void render(Graphics $graphics) {
        try {
            // Sleeps 5 ms every frame. An interrupt is ignored and drawing continues.
            Thread.sleep(5L);
        }
        catch (Exception $e) { }
        // Screens wider than 240 pixels are not supported
        if (getWidth() > 240) {
            // isCheatOn stays true while the screen is too wide, and sound is stopped and the
            // notice redrawn on every such frame. screenState moves from 104 to 110 once, which
            // halts gameplay updates.
            isCheatOn = true;
            if (screenState == 104) {
                $graphics.setClip(0, 0, 500, 500);
                $graphics.setColor(0);
                $graphics.fillRect(0, 0, 500, 500);
                screenState = 110;
            }
            stopSound();
            $graphics.setColor(0);
            $graphics.fillRect(0, 0, 500, 500);
            TextRenderer.drawPanel($graphics, "", "Game does not support this mode !", clipWidth / 8 - 20, clipHeight / 4, 270, clipHeight / 2, 17, 1);
            return;
        }
        // On the first frame back at a supported width, the screen is cleared once. In menuState
        // 2, sound restarts with levelCounter.
        if (isCheatOn) {
            $graphics.setClip(0, 0, 500, 500);
            $graphics.setColor(0);
            $graphics.fillRect(0, 0, 500, 500);
            if (menuState == 2) {
                playSound(levelCounter);
            }
            isCheatOn = false;
        }
        switch (menuState) {
            case 5:
                drawState($graphics);
                return;
            case 6:
                $graphics.setColor(0);
                $graphics.fillRect(0, 0, 500, 500);
                if (gameMode == 1) {
                    drawBoard($graphics);
                }
                return;
            case 0:
                $graphics.setColor(0);
                $graphics.fillRect(0, 0, 500, 500);
                if (loadProgress < 0) {
                    BaseCanvas.drawImage($graphics, bgImage, clipWidth / 2, clipHeight / 2 - 30, 17);
                    return;
                }
                BaseCanvas.drawImage($graphics, bgImage2, clipWidth / 2, clipHeight / 2 - 50, 17);
                $graphics.setColor(0);
                TextRenderer.drawText($graphics, "CELSIUS...", clipWidth / 2, clipHeight - 80, 1);
                $graphics.setColor(16777215);
                // The bar outline starts at x 50 and is clipWidth - 100 wide, which is 140 pixels
                // on a 240 wide screen. The fill starts one pixel inside it.
                BaseCanvas.drawBar($graphics, 50, clipHeight - 60, clipWidth - 100, 15);
                $graphics.setColor(58, 97, 6);
                $graphics.fillRect(51, clipHeight - 59, loadProgress, 13);
                return;
            case 4:
                $graphics.setColor(0);
                $graphics.fillRect(0, 0, 500, 500);
                drawHeader($graphics);
                // The title panel is drawn first, then the backdrop, then the body panel, so the
                // body text lands on top. titleText and bodyText are shared with states 1 and 7,
                // which overwrite them on every frame.
                TextRenderer.drawPanel($graphics, titleText, "", 40, 100, 150, 190, 17, 0);
                drawBackdrop($graphics);
                TextRenderer.drawPanel($graphics, "", bodyText, 40, 100, 150, 190, 17, 0);
                font.drawString($graphics, "BACK", clipWidth - 1, clipHeight - 1, 40);
                return;
            case 1:
                $graphics.setColor(0);
                $graphics.fillRect(0, 0, 500, 500);
                drawHeader($graphics);
                titleText = "SOUND";
                bodyText = "";
                TextRenderer.drawPanel($graphics, titleText, bodyText, 40, 50, 150, 100, 17, 0);
                font.drawString($graphics, "Do you want to", clipWidth / 2, clipHeight / 2 - 20, 17);
                font.drawString($graphics, "Enable Sound ?", clipWidth / 2, clipHeight / 2 + 20, 17);
                font.drawString($graphics, "YES", 1, clipHeight - 1, 36);
                font.drawString($graphics, "NO", clipWidth - 1, clipHeight - 1, 40);
                return;
            case 2:
                $graphics.setColor(0);
                $graphics.fillRect(0, 0, 500, 500);
                animHelp.draw($graphics);
                font.drawString($graphics, "OK", 1, clipHeight - 1, 36);
                return;
            case 7:
                $graphics.setColor(0);
                $graphics.fillRect(0, 0, 500, 500);
                drawHeader($graphics);
                titleText = "EXIT";
                bodyText = "";
                TextRenderer.drawPanel($graphics, titleText, bodyText, 40, 50, 150, 100, 17, 0);
                font.drawString($graphics, "Do you really", clipWidth / 2, clipHeight / 2 - 20, 17);
                font.drawString($graphics, "want to Quit?", clipWidth / 2, clipHeight / 2 + 20, 17);
                font.drawString($graphics, "YES", 1, clipHeight - 1, 36);
                font.drawString($graphics, "NO", clipWidth - 1, clipHeight - 1, 40);
                return;
            case 3:
                $graphics.setColor(0);
                $graphics.fillRect(0, 0, 500, 500);
                drawOptionList($graphics);
                return;
        }
    }

    /**
     * Keeps the fixed 240 by 320 view inside the map and moves the player sprite when the map
     * cannot scroll. player and hud must be set.
     */
    private void updateCamera() {
        if (screenState == 104) {
            if (gameMode == 5) {
                // In mode 5, animations 13, 14, 15, 17 and 18 stop scrolling. For these same
                // animations the actor's own position is copied back at the end instead of being
                // overwritten.
                if (player.animation == 13 || player.animation == 14 || player.animation == 17 || player.animation == 18 || player.animation == 15) {
                    hidePlayer = true;
                } else {
                    hidePlayer = false;
                }
            }
            if (airborne && !bossActive && !hidePlayer) {
                if (scrollX < 0) {
                    scrollX = 0;
                } else if (playerX - playerWidth / 2 > -70 && playerX + playerWidth / 2 < 310 && playerY - playerHeight > 0 && playerY < 320) {
                    if (climbLeft && bossNear && player.animation != 24) {
                        scrollX += player.getDx();
                    }
                    if (player.animation == 24) {
                        playerX += player.getDx();
                    }
                }
            }
            // While blocked, the player falls 4 pixels per call if the sprite is roughly on
            // screen. The animation switches to 25 unless one of the listed animations is already
            // playing.
            if (blocked) {
                bossTriggered = true;
                airborne = true;
                if (playerX - playerWidth / 2 > -70 && playerX + playerWidth / 2 < 310 && playerY - playerHeight > 0 && playerY < 320) {
                    if (player.animation != 25 && player.animation != 21 && player.animation != 22 && player.animation != 1 && player.animation != 19 && player.animation != 20 && player.animation != 23 && player.animation != 24 && player.animation != 4 && player.animation != 13 && player.animation != 14 && player.animation != 17 && player.animation != 18 && player.animation != 15 && player.animation != 8 && player.animation != 7 || player.animation == 5) {
                        player.setAnimation(25);
                    }
                    if (gameMode == 5 && player.animation != 13 && player.animation != 14 && player.animation != 17 && player.animation != 18 && player.animation != 15) {
                        // In mode 5, paused2 is set once airTimer passes 44, that is on the 45th
                        // counted falling frame. airTimer is not reset here.
                        airTimer++;
                         if ( airTimer > 44)  paused2=true;
                    }
                    playerY += 4;
                }
            }
        }
        int $cameraX = scrollX;
        int $cameraY = scrollY;
        // Clamps to [0, map size minus view]. With 16 pixel tiles and 30 columns the largest
        // cameraX is 480 - 240 = 240. A map narrower than 240 gives a negative upper bound, and
        // the max pins cameraX to 0.
        $cameraX = Math.max(0, Math.min($cameraX, tileWidth * mapColumns - 240));
        $cameraY = Math.max(0, Math.min($cameraY, tileHeight * mapRows - 320));
        cameraX = $cameraX;
        cameraY = $cameraY;
        if (airborne && !bossActive && !hidePlayer) {
            // A clamped scroll means the map is at an edge, so the sprite moves instead. It may
            // move left only while x is at least 35 and right only while x is at most 205.
            if (scrollX != $cameraX) {
                if ((playerX >= 35 && player.getDx() < 0 || playerX <= 205 && player.getDx() > 0) && playerX - playerWidth / 2 > 0 && playerX + playerWidth / 2 < 240 && playerY - playerHeight > 0 && playerY < 320) {
                    playerX += player.getDx();
                }
                if (scrollX > tileWidth * mapColumns - 240) {
                    scrollX = tileWidth * mapColumns - 240;
                }
            }
            if (scrollY > tileHeight * mapRows - 320) {
                scrollY = tileHeight * mapRows - 320;
            }
            // This uses the same rule vertically with a 35 to 285 band. Unlike the horizontal
            // case, it runs whether or not scrollY was clamped.
            if ((playerY >= 35 && player.getDy() < 0 || playerY <= 285 && player.getDy() > 0) && playerX - playerWidth / 2 > 0 && playerX + playerWidth / 2 < 240 && playerY - playerHeight > 0 && playerY < 320) {
                playerY += player.getDy();
            }
        }
        hud.scrollTo($cameraX, $cameraY);
        if (player.animation == 13 || player.animation == 14 || player.animation == 17 || player.animation == 18 || player.animation == 15) {
            playerY = player.y;
            playerX = player.x;
        } else {
            player.setY(playerY);
            player.setX(playerX);
        }
        // Size is taken from the current frame and is used by the next call's bounds checks.
        playerWidth = player.getSheet().frameWidth(player.frame);
        playerHeight = player.getSheet().frameHeight(player.frame);
    }

    /**
     * Loads the player sheet once. resetPlayer runs here only for a new actor; changeState calls
     * it again afterwards anyway.
     */
    private void initPlayer() {
        if (playerFrames == null) {
            playerFrames = ResourceLoader.loadFrames(7175);
            playerSheet = ResourceLoader.loadSheet(7169);
            ResourceLoader.tick();
            playerSheet.frames = playerFrames;
        }
        if (player == null) {
            player = new Actor();
            player.sheet = playerSheet;
            resetPlayer();
        }
    }

    /**
     * Unlike the other init methods, this reloads guard frames and the sheet on every call. Only
     * null slots get new actors, placed from mapLayer13. guards, mapLayer13, portalX and portalY
     * must all be allocated for guards.length entries.
     */
    private void initGuards() {
        guardFrames = ResourceLoader.loadFrames(7183);
        guardSheet = ResourceLoader.loadSheet(7173);
        ResourceLoader.tick();
        guardSheet.frames = guardFrames;
        for (int $i = 0; $i < guards.length; $i++) {
            if (guards[$i] != null) continue;
            guards[$i] = new Actor();
            guards[$i].sheet = guardSheet;
            guards[$i].setAnimation(2);
            guards[$i].setFrame(0);
            guards[$i].setX(mapLayer13[$i][0]);
            guards[$i].setY(mapLayer13[$i][1]);
            // Positions are stored as short, so they must lie within -32768 to 32767.
            portalX[$i] = (short)guards[$i].x;
            portalY[$i] = (short)guards[$i].y;
        }
    }

    private void initDoor() {
        if (doorFrames == null) {
            // These are the same resource ids as blockFrames and blockSheet in initBlocks, held in
            // separate fields.
            doorFrames = ResourceLoader.loadFrames(7174);
            doorSheet = ResourceLoader.loadSheet(7168);
            ResourceLoader.tick();
            doorSheet.frames = doorFrames;
        }
        if (doorSprite == null) {
            doorSprite = new Actor();
            doorSprite.sheet = doorSheet;
            doorSprite.setAnimation(7);
        }
    }

    private void loadImages() {
        if (cursorImage == null) {
            cursorImage = ResourceLoader.loadImage(7188);
        }
        if (backdropB == null) {
            backdropB = ResourceLoader.loadImage(7199);
        }
        if (backdropC == null) {
            backdropC = ResourceLoader.loadImage(2071);
        }
    }

    /**
     * enemies, mapLayer5, enemyX and enemyY must be allocated before this runs. Only null slots
     * are placed, and their start positions are recorded in enemyX and enemyY.
     */
    private void initEnemies() {
        if (enemySpriteDefs == null) {
            enemySpriteDefs = ResourceLoader.loadFrames(7176);
            enemySheet = ResourceLoader.loadSheet(7170);
            ResourceLoader.tick();
            enemySheet.frames = enemySpriteDefs;
        }
        for (int $i = 0; $i < enemies.length; $i++) {
            if (enemies[$i] != null) continue;
            enemies[$i] = new Actor();
            enemies[$i].sheet = enemySheet;
            enemies[$i].setAnimation(0);
            enemies[$i].setFrame(0);
            enemies[$i].setX(mapLayer5[$i][0]);
            enemies[$i].setY(mapLayer5[$i][1]);
            enemyX[$i] = (short)enemies[$i].x;
            enemyY[$i] = (short)enemies[$i].y;
        }
    }

    private void loadIcons() {
        if (imgBalloonLeft == null) {
            imgBalloonLeft = ResourceLoader.loadImage(3091);
        }
        if (imgArrow2 == null) {
            imgArrow2 = ResourceLoader.loadImage(3085);
        }
        if (imgCoin2 == null) {
            imgCoin2 = ResourceLoader.loadImage(3094);
        }
    }

    private void initBlocks() {
        if (moverFrames == null) {
            moverFrames = ResourceLoader.loadFrames(7177);
            moverSheet = ResourceLoader.loadSheet(7171);
            ResourceLoader.tick();
            moverSheet.frames = moverFrames;
        }
        if (blockFrames == null) {
            blockFrames = ResourceLoader.loadFrames(7174);
            blockSheet = ResourceLoader.loadSheet(7168);
            ResourceLoader.tick();
            blockSheet.frames = blockFrames;
        }
        // Unlike the sheets, the background image is reloaded on every call.
        imgBackground = ResourceLoader.loadImage(7185);
        for (int $i = 0; $i < enemyMovers.length; $i++) {
            if (enemyMovers[$i] == null) {
                enemyMovers[$i] = new Actor();
                enemyMovers[$i].sheet = moverSheet;
                enemyMovers[$i].setAnimation(0);
                enemyMovers[$i].setFrame(2);
                enemyMovers[$i].setX(mapLayer6[$i][0]);
                enemyMovers[$i].setY(mapLayer6[$i][1]);
                enemyX2[$i] = (short)enemyMovers[$i].x;
                enemyY2[$i] = (short)enemyMovers[$i].y;
            }
            // The six AnimationSets are built on the first pass of the mover loop, so with no
            // movers they are never created. They take menuRowY1 to menuRowY3 as they are at that
            // moment, and the last argument separates the two sets made for each row.
            if (animIdle != null) continue;
            animIdle = new AnimationSet(0, 0, menuRowY1, 0);
            animWalk = new AnimationSet(0, 0, menuRowY2, 0);
            animFall = new AnimationSet(0, 0, menuRowY3, 0);
            animWin = new AnimationSet(0, 0, menuRowY1, 1);
            animWalkAlt = new AnimationSet(0, 0, menuRowY2, 1);
            animFallAlt = new AnimationSet(0, 0, menuRowY3, 1);
        }
        // Block i starts at mover i's recorded position, so blocks must not outnumber enemyX2 and
        // enemyY2. renderY is raised by blockOffsets[i]: a block at y 200 with offset 12 renders
        // from 188. blockSecondaries gets a new actor only alongside a new block and is not
        // positioned here.
        for (int $i = 0; $i < blocks.length; $i++) {
            if (blocks[$i] != null) continue;
            blocks[$i] = new Actor();
            blocks[$i].sheet = blockSheet;
            blockSecondaries[$i] = new Actor();
            blockSecondaries[$i].sheet = blockSheet;
            blocks[$i].setAnimation(6);
            blocks[$i].setFrame(0);
            blockSecondaries[$i].setAnimation(6);
            blockSecondaries[$i].setFrame(0);
            blocks[$i].setX(enemyX2[$i]);
            blocks[$i].setY(enemyY2[$i]);
            renderX[$i] = (short)blocks[$i].x;
            renderY[$i] = (short)(blocks[$i].y - blockOffsets[$i]);
        }
    }

}
