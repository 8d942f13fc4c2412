import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Main game canvas holding level, HUD, menu, dialog and cup mini-game state as fields. setTileSet,
 * readTileMapping, createMap and setMapCell build the level map and depend on one another in that
 * order.
 */
public final class GameScreen extends BaseCanvas {
    public MapLoader mapLoader;
    private Vector sceneItems;
    private Vector overlayItems;
    private Vector pendingItems;
    /**
     * Static, so the values set by setTileSet and createMap are shared by every instance and hold
     * whatever was loaded last.
     */
    public static int tileWidth;
    public static int tileHeight;
    public static int mapColumns;
    public static int mapRows;
    public TileLayer tileLayer;
    public boolean levelStarted;
    public short maxHealth = 100;
    public byte maxHits = 3;
    public boolean invulnerable;
    public boolean hurt;
    /**
     * Field initializers run in declaration order, so maxHealth is already 100 here and health
     * starts at 100. Moving this line above maxHealth would start health at 0.
     */
    public short health = maxHealth;
    public byte damageSmall = 1;
    public byte damageMedium = 2;
    public byte damageLarge = 3;
    public byte damageNone = 0;
    public byte damageKill = 4;
    public boolean[] enemyAlive;
    public boolean[] enemyVisible;
    public boolean[] enemyHit;
    public byte[] enemyState;
    public byte[] enemyTimer;
    public boolean[] pickupAlive;
    public boolean[] pickupVisible;
    public boolean[] pickupTaken;
    public boolean[] pickupFlashing;
    public byte[] pickupType;
    public byte[] pickupTimer;
    public boolean[] doorOpen;
    public boolean[] doorLocked;
    public byte[] doorState;
    public byte[] doorTimer;
    public boolean[] platformActive;
    public boolean[] platformMoving;
    public boolean[] platformReversed;
    public byte[] platformState;
    public byte[] platformTimer;
    public boolean[] hazardActive;
    public boolean[] hazardVisible;
    public boolean[] hazardTriggered;
    public byte[] hazardState;
    public byte[] hazardTimer;
    public boolean[] switchPressed;
    public byte[] switchState;
    public byte ticksPerSecond = 60;
    public boolean effectsEnabled;
    public boolean animationsEnabled;
    public byte[] bonusState;
    public byte[] bonusTimer;
    public byte[] bonusType;
    public boolean bonusActive;
    public boolean[] bonusCollected;
    /**
     * Static, so it outlives a single GameScreen; event 0 in onState loads this level.
     */
    public static int currentLevel = 0;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static int hudHeight = 54;
    public static int viewOffsetY = 0;
    public static Random random;
    public static int progressValue;
    public static int progressMax;
    public ScrollLayer backgroundFar;
    public ScrollLayer backgroundMid;
    public ScrollLayer backgroundNear;
    public ScrollLayer foregroundLayer;
    public ScrollLayer skyLayer;
    public ScrollLayer groundLayer;
    public Image titleImage;
    public Image logoImage;
    public Image menuBackground;
    public Image menuFrame;
    public Image panelImage;
    public Image buttonImage;
    public Image cursorImage;
    public Image arrowImage;
    public Image iconImage;
    public Image splashImage;
    public int rowSmallY;
    public int rowMediumY;
    public int rowLargeY;
    public Image hudImage;
    public Image heartImage;
    public Image coinImage;
    public Image keyImage;
    public Image lifeImage;
    public Image timerImage;
    public Image digitsImage;
    public Image pauseImage;
    public Image bonusImage;
    public Image starImage;
    public Image frameImage;
    public boolean[] levelUnlocked;
    public boolean[] levelCompleted;
    public boolean[] levelPerfect;
    public boolean[] medalGold;
    public boolean[] medalSilver;
    public boolean[] medalBronze;
    public TextRenderer textRenderer;
    public Frame[] iconFrames;
    public Frame[] hudFrames;
    public AnimationSet hudAnimation;
    public AnimationSet iconAnimation;
    public int tileImageId;
    public short[] tileMapping;
    public short[][] mapCells;
    public short[][] enemySpawns;
    public byte enemySpawnCount;
    public short[][] doorPositions;
    public byte doorCount;
    public short[][] exitPositions;
    public byte exitCount;
    public short[][] patrolPoints;
    public byte patrolCount;
    public short[] waypoints;
    public byte waypointCount;
    public short[][] platformRects;
    public byte platformCount;
    public short[] platformSpeeds;
    public byte platformSpeedCount;
    public short[][] floorTiles;
    public byte floorTileCount;
    public short[] floorOffsets;
    public byte floorOffsetCount;
    public short[][] ceilingTiles;
    public byte ceilingTileCount;
    public short[] ceilingOffsets;
    public byte ceilingOffsetCount;
    public short[][] coinPositions;
    public byte coinCount;
    public short[][] gemPositions;
    public byte gemCount;
    public short[][] keyPositions;
    public byte keyCount;
    public short[][] spikePositions;
    public byte spikeCount;
    public short[][] bossSpawns;
    public byte bossSpawnCount;
    public short[][] switchPositions;
    public byte switchCount;
    public short[][] ladderPositions;
    public byte ladderCount;
    public short[][] cloudPositions;
    public byte cloudCount;
    public short[][] bombPositions;
    public byte bombCount;
    public int[] bulletX;
    public int[] bulletY;
    public int bulletCount;
    public Frame[] playerFrames;
    public Frame[] playerJumpFrames;
    public Frame[] playerHurtFrames;
    public Frame[] enemyFrames;
    public Frame[] enemyDeathFrames;
    public Frame[] bossFrames;
    public Frame[] coinFrames;
    public Frame[] gemFrames;
    public Frame[] keyFrames;
    public Frame[] doorFrames;
    public Frame[] exitFrames;
    public Frame[] platformFrames;
    public Frame[] spikeFrames;
    public Frame[] switchFrames;
    public Frame[] ladderFrames;
    public Frame[] cloudFrames;
    public Frame[] bombFrames;
    public Frame[] explosionFrames;
    public Frame[] bulletFrames;
    public Frame[] sparkFrames;
    public Frame[] smokeFrames;
    public Frame[] splashFrames;
    public Frame[] heartFrames;
    public Frame[] starFrames;
    public Frame[] arrowFrames;
    public Frame[] digitFrames;
    public Frame[] bonusFrames;
    public Frame[] flagFrames;
    public Frame[] portalFrames;
    public short[][] trapPositions;
    public byte trapCount;
    public short[][] leverPositions;
    public byte leverCount;
    public short[][] crystalPositions;
    public byte crystalCount;
    public boolean[] crystalTaken;
    public short[][] barrelPositions;
    public byte barrelCount;
    public short[][] ropePositions;
    public byte ropeCount;
    public short[][] torchPositions;
    public byte torchCount;
    public short[][] gatePositions;
    public byte gateCount;
    public short[][] birdPositions;
    public byte birdCount;
    public Frame[] trapFrames;
    public Frame[] leverFrames;
    public Frame[] crystalFrames;
    public Frame[] barrelFrames;
    public Frame[] torchFrames;
    public int[] trapX;
    public int[] trapY;
    public int[] leverX;
    public int[] leverY;
    public int[] crystalX;
    public int[] crystalY;
    public int trapTimer;
    public int leverTimer;
    public int crystalTimer;
    public int[] barrelX;
    public int[] barrelY;
    public int barrelTimer;
    public int[] ropeX;
    public int[] ropeY;
    public int ropeTimer;
    public Frame[] gateFrames;
    public Frame[] birdFrames;
    public Frame[] featherFrames;
    public Frame[] dustFrames;
    public Frame[] glowFrames;
    public Frame[] shadowFrames;
    public int[] birdX;
    public int[] birdY;
    public int birdTimer;
    public static int cameraX;
    public static int cameraY;
    public static short[] particleX;
    public static short[] particleY;
    public static short[] particleVX;
    public static short[] particleVY;
    public static short[] particleLife;
    public static short[] particleType;
    public static short[] floatTextX;
    public static short[] floatTextY;
    public static short[] floatTextValue;
    public static short[] floatTextLife;
    public static short[] debrisX;
    public static short[] debrisY;
    public static short[] debrisVX;
    public static short[] debrisVY;
    public static short[] debrisLife;
    public static short[] trailX;
    public static short[] trailY;
    public static short[] trailLife;
    public static short[] ringX;
    public static short[] ringY;
    public static byte skyTop;
    public static byte skyBottom;
    public static short[] ringRadius;
    public static short[] ringLife;
    public static short[] waveX;
    public static short[] waveY;
    public static short[] waveLife;
    public static short[] sparkleX;
    public static short[] sparkleY;
    public static short[] sparkleLife;
    public static boolean shakeActive;
    public static boolean flashActive;
    public static int shakeX;
    public static int shakeY;
    public BitmapFont bitmapFont;
    public Frame[] fontFrames;
    public static boolean textDirty;
    public static int textX;
    public static int textY;
    public static int textWidth;
    public static int textHeight;
    public static boolean textVisible;
    public static int textTimer;
    public Actor player;
    public Actor[] enemies;
    public Actor[] pickups;
    public Actor[] doors;
    public Actor[] platforms;
    public Actor[] hazards;
    public Actor[] switches;
    public Actor[] bonuses;
    public Actor[] projectiles;
    public Actor boss;
    public AnimationSet playerAnimation;
    public AnimationSet enemyAnimation;
    public Actor cursorActor;
    public Actor pointerActor;
    public AnimationSet bossAnimation;
    public AnimationSet pickupAnimation;
    public Frame[] bossSpriteFrames;
    public AnimationSet doorAnimation;
    public Frame[] doorSpriteFrames;
    public Frame[] platformSpriteFrames;
    public AnimationSet platformAnimation;
    public Frame[] hazardSpriteFrames;
    public AnimationSet hazardAnimation;
    public Frame[] switchSpriteFrames;
    public Frame[] bonusSpriteFrames;
    public AnimationSet bonusAnimation;
    public Frame[] projectileSpriteFrames;
    public AnimationSet projectileAnimation;
    public AnimationSet effectAnimation;
    public Frame[] effectSpriteFrames;
    public AnimationSet menuAnimation;
    public Frame[] menuSpriteFrames;
    public Frame[] titleSpriteFrames;
    public Frame[] hintSpriteFrames;
    public int hintX;
    public int hintY;
    public String promptText;
    public short promptPaddingX;
    public short promptPaddingY;
    public int promptTimer;
    public short promptOffsetX;
    public short promptOffsetY;
    public int barX;
    public int barTargetX;
    public int barY;
    public int barTargetY;
    public int barMax;
    public int barValue;
    public int barDelta;
    public int groundY;
    public int levelTimeLimit;
    public int floorY;
    public Image overlayImage;
    public boolean overlayVisible;
    public int overlayAlpha;
    public static int frameCounter;
    public boolean gameOver;
    public boolean stageCleared;
    public static Actor[] sharedActors;
    public static short[][] sharedPositions;
    public int score;
    private static Effect[] effectPool;
    private static Effect[] sparkPool;
    public static int lastSoundId;
    public int bonusScore;
    public int comboCount;
    public boolean movingLeft;
    public boolean movingRight;
    public boolean jumping;
    public boolean falling;
    public int playerVelX;
    public int playerVelY;
    public int playerPosX;
    public int playerPosY;
    public int jumpTimer;
    public int landTimer;
    public int jumpPower;
    public short scrollOffsetX;
    public short scrollOffsetY;
    public boolean upHeld;
    public boolean downHeld;
    public boolean leftHeld;
    public boolean rightHeld;
    public int pressTimer;
    public int releaseTimer;
    public static boolean soundOn;
    public static boolean musicOn;
    public static byte difficulty;
    public static byte livesLeft;
    public static byte continuesLeft;
    public static byte worldIndex;
    public static byte stageIndex;
    public static boolean vibrationOn;
    public static byte language;
    public int coinsCollected;
    public int gemsCollected;
    public int keysCollected;
    public boolean hasKey;
    public static int totalScore;
    public boolean bossActive;
    public boolean bossDefeated;
    public boolean bossEntering;
    public int bossArenaX;
    public boolean exitOpen;
    public boolean exitReached;
    public int exitTimer;
    public int exitFrame;
    public int exitFlash;
    public short stepX;
    public short stepY;
    public byte direction;
    public byte[] inventoryItems;
    public byte[] inventoryCounts;
    public byte inventorySize;
    public byte[] questFlags;
    public byte[] questProgress;
    public byte[] questTargets;
    public byte[] questRewards;
    public byte questCount;
    public byte[] achievementFlags;
    public byte[] achievementProgress;
    public byte achievementCount;
    public byte[] shopPrices;
    public byte[] shopStock;
    public byte shopCursor;
    public byte shopPage;
    public byte shopSelection;
    public byte menuCursor;
    public byte menuPage;
    public byte menuSelection;
    public static boolean hintsShown;
    public static boolean tutorialDone;
    public static boolean introSeen;
    public static boolean[] worldUnlocked;
    public static boolean[] worldCompleted;
    public static boolean[] worldPerfect;
    public static byte dailyLimit;
    public static byte dailyCount;
    public byte comboLimit;
    public boolean shieldActive;
    public boolean magnetActive;
    public boolean speedActive;
    public int shieldTimer;
    public boolean powerupActive;
    public byte powerupType;
    public byte powerupLevel;
    public static int highScore;
    public static boolean[] trophiesEarned;
    public static boolean[] trophiesSeen;
    public int trophyTimer;
    public byte trophyIndex;
    public boolean trophyVisible;
    public boolean trophyNew;
    public int messageTimer;
    public boolean showMessages;
    public boolean messageShown;
    public boolean messageDismissed;
    public short messageId;
    public boolean messageWaiting;
    public static boolean showTips;
    public static boolean showHud;
    public static boolean showDebug;
    public static short tipIndex;
    public static Image tipImage;
    public static Image tipBorderImage;
    public int panelX;
    public int panelY;
    public int panelWidth;
    public int panelHeight;
    public int panelPadding;
    public int panelLineHeight;
    public int panelSlide;
    public Image panelTopImage;
    public Image panelMiddleImage;
    public Image panelBottomImage;
    public Actor badgeActor;
    public Actor heartActor;
    public Actor coinActor;
    public Actor gemActor;
    public Actor keyActor;
    public Actor timerActor;
    public Actor scoreActor;
    public boolean hudVisible;
    public boolean hudFlash;
    public boolean hudBlink;
    public boolean hudDirty;
    public boolean hudLocked;
    public long lastTick;
    public long tickDelta;
    public int secondsLeft;
    public boolean timerRunning;
    public boolean timerExpired;
    public boolean timerWarning;
    public Image clockImage;
    public Image clockHandImage;
    public int[] starX;
    public int[] starY;
    public int loadingStep;
    public int loadingTotal;
    public int loadingX;
    public int loadingY;
    public int loadingWidth;
    public int loadingHeight;
    public int loadingFrame;
    public int loadingDelay;
    public boolean loadingDone;
    public boolean loadingStarted;
    public int fadeLevel;
    public int fadeTarget;
    public int fadeStep;
    public int fadeColor;
    public long fadeStart;
    public long fadeNow;
    public int fadeSteps;
    public byte fadeSpeed;
    public Image fadeImage;
    public byte fadeMode;
    public boolean fadeIn;
    public int[] scoreDigits;
    public byte gameMode;
    public byte menuState;
    public int menuTimer;
    public boolean menuReady;
    public int menuScroll;
    public Image menuTopImage;
    public Image menuBottomImage;
    public String titleText;
    public String bodyText;
    public Actor leftHudActor;
    public Actor rightHudActor;
    public Actor levelIconActor;
    public Image levelImage;
    public Image levelLockedImage;
    public Image levelDoneImage;
    public Image hudOverlayImage;
    public Image levelFrameImage;
    public static int loadCounter;
    public int shakeTimer;
    public int shakeStrength;
    public Image resultImage;
    public Image resultBorderImage;
    public boolean resultShown;
    public boolean resultSaved;
    public int resultY;
    public Image trophyImage;
    public boolean trophyShown;
    public Image badgeImage;
    public static int[] bestTimes;
    public int dialogWidth;
    public int dialogX;
    public int dialogY;
    public long dialogOpenTime;
    public long dialogCloseTime;
    public int dialogDelay;
    public Image dialogImage;
    public Image dialogTopImage;
    public Image dialogBottomImage;
    public int viewWidth;
    public int viewHeight;
    public int maxLines;
    public int lineDelay;
    public int lineHeight;
    public String messageText;
    public int lineIndex;
    public int lineOffset;
    public int lineLimit;
    public String[] lines;
    public int scrollPos;
    public int scrollTarget;
    public int scrollStep;
    public int scrollMargin;
    public static Image arrowUpImage;
    public static Image arrowDownImage;
    public short charWidth;
    public boolean textWrapped;
    public Actor puzzlePieceLeft;
    public Actor puzzlePieceMiddle;
    public Actor puzzlePieceRight;
    public int[][] puzzleOrders;
    public int[][][] puzzlePositions;
    public int[] puzzleSequence;
    public int[][] cupPermutations;
    public int[][] cupShuffles;
    public int[] cupIds;
    public int[] cupImageIds;
    public int shuffleStep;
    public int shuffleCount;
    public int pickedCup;
    public boolean shuffling;
    public boolean revealing;
    public boolean cupChosen;
    public boolean cupCorrect;
    public int insertedCup;
    public int[][] cupSlots;
    public boolean miniGameActive;
    public boolean miniGameWon;
    public Actor miniGameActor;
    public Frame[] miniGameFrames;
    public AnimationSet miniGameAnimation;
    public boolean miniGameOver;
    public int miniGameScore;
    public int miniGameRound;
    public long roundStart;
    public long roundEnd;
    public long pauseStart;
    public long pauseTotal;
    public int roundTimer;
    public static int[] rankScores;
    public static int[] rankFlags;
    public static Image rankImage;
    public static int rankIndex;
    public String playerName;
    public boolean autoResume;
    public int pendingLevel;
    public long submitTime;

    static {
        // Table of the six orderings of three items
        int[][] permutations = new int[6][];
        // new int[3] starts as zeros, so each row sets only its nonzero entries. row0 is {0, 1,
        // 2}, row3 is {1, 2, 0} and row5 is {2, 1, 0}.
        int[] row0 = new int[3];
        row0[1] = 1;
        row0[2] = 2;
        permutations[0] = row0;
        int[] row1 = new int[3];
        row1[1] = 2;
        row1[2] = 1;
        permutations[1] = row1;
        int[] row2 = new int[3];
        row2[0] = 1;
        row2[2] = 2;
        permutations[2] = row2;
        int[] row3 = new int[3];
        row3[0] = 1;
        row3[1] = 2;
        permutations[3] = row3;
        int[] row4 = new int[3];
        row4[0] = 2;
        row4[2] = 1;
        permutations[4] = row4;
        int[] row5 = new int[3];
        row5[0] = 2;
        row5[1] = 1;
        permutations[5] = row5;
        progressValue = 0;
        progressMax = 100;
        cameraX = 0;
        cameraY = 0;
        skyTop = 44;
        skyBottom = 67;
        shakeX = 0;
        shakeY = 0;
        textDirty = false;
        textTimer = 0;
        frameCounter = 0;
        lastSoundId = -1;
        difficulty = 0;
        livesLeft = 0;
        continuesLeft = 0;
        worldIndex = 0;
        stageIndex = 0;
        language = 0;
        totalScore = 0;
        dailyLimit = 20;
        dailyCount = 0;
        highScore = 0;
        showTips = true;
        showHud = true;
        showDebug = false;
        tipIndex = 0;
        loadCounter = 0;
        bestTimes = new int[4];
        // These load once, when the class initializes, and every instance shares them through the
        // static fields.
        arrowUpImage = ResourceLoader.loadImage(11285);
        arrowDownImage = ResourceLoader.loadImage(11277);
        rankScores = new int[4];
        // The array starts as zeros, so rankFlags ends up as {0, 0, 1, 1}.
        int[] flags = new int[4];
        flags[2] = 1;
        flags[3] = 1;
        rankFlags = flags;
        rankImage = null;
        rankIndex = 0;
    }

    public GameScreen(MIDlet midlet) {
        super(midlet);
        String[] digitLabels = {"4", "5", "6"};
        rowSmallY = 36;
        rowMediumY = 46;
        rowLargeY = 58;
        iconFrames = null;
        hudFrames = null;
        hudAnimation = null;
        iconAnimation = null;
        bulletCount = 0;
        trapTimer = 0;
        leverTimer = 0;
        crystalTimer = 0;
        barrelTimer = 0;
        ropeTimer = 0;
        birdTimer = 0;
        promptText = "Press Ok";
        promptPaddingX = 8;
        promptPaddingY = 8;
        promptTimer = 0;
        promptOffsetX = 0;
        promptOffsetY = 0;
        barX = 93;
        // Copies barX, so it must follow barX's assignment. Target and position both start at 93.
        barTargetX = barX;
        barY = 20;
        // Same ordering rule as barTargetX: both values start at 20.
        barTargetY = barY;
        barMax = 100;
        barValue = 0;
        barDelta = 0;
        groundY = 163;
        levelTimeLimit = 4400;
        floorY = 163;
        gameOver = false;
        stageCleared = false;
        score = 0;
        bonusScore = 0;
        jumpTimer = 0;
        landTimer = 0;
        jumpPower = 10;
        scrollOffsetX = 0;
        scrollOffsetY = 0;
        pressTimer = 0;
        releaseTimer = 0;
        coinsCollected = 0;
        gemsCollected = 0;
        keysCollected = 0;
        bossActive = false;
        bossDefeated = false;
        bossEntering = false;
        bossArenaX = 3560;
        exitOpen = false;
        exitReached = false;
        exitTimer = 0;
        exitFrame = 0;
        exitFlash = 0;
        stepX = 8;
        stepY = 8;
        comboLimit = 10;
        shieldTimer = -100;
        powerupType = 0;
        powerupLevel = 0;
        trophyTimer = 0;
        trophyIndex = 0;
        messageTimer = 0;
        showMessages = true;
        messageShown = false;
        messageDismissed = false;
        messageId = 0;
        panelX = 0;
        panelY = 0;
        panelWidth = 86;
        panelHeight = 86;
        panelPadding = 22;
        panelLineHeight = 21;
        panelSlide = -50;
        hudVisible = true;
        lastTick = 0L;
        tickDelta = 0L;
        secondsLeft = 99;
        timerWarning = false;
        loadingStep = 0;
        loadingTotal = 0;
        loadingX = 0;
        loadingY = 0;
        loadingWidth = 0;
        loadingHeight = 0;
        loadingFrame = 0;
        loadingDelay = 0;
        fadeLevel = 0;
        fadeTarget = 0;
        fadeStep = 0;
        fadeColor = 0;
        fadeStart = 0L;
        fadeNow = 0L;
        fadeSteps = 9;
        fadeSpeed = 8;
        fadeMode = 0;
        fadeIn = true;
        scoreDigits = new int[21];
        gameMode = 0;
        menuState = 100;
        menuTimer = 0;
        titleText = "";
        bodyText = "";
        shakeTimer = 0;
        shakeStrength = 0;
        resultY = -100;
        dialogWidth = 75;
        // dialogWidth must be assigned first. 120 is half the 240-pixel view width, so this
        // centres the dialog: 120 - 75 / 2 = 120 - 37 = 83, with integer division.
        dialogX = 120 - dialogWidth / 2;
        dialogY = 35;
        dialogOpenTime = 0L;
        dialogCloseTime = 0L;
        dialogDelay = 60;
        viewWidth = 240;
        viewHeight = 320;
        maxLines = 20;
        lineDelay = 60;
        lineHeight = 23;
        lineIndex = 0;
        lineOffset = 0;
        lineLimit = 20;
        // maxLines is set just above. Built before that assignment, this array would have length
        // 0.
        lines = new String[maxLines];
        scrollPos = 0;
        scrollTarget = 0;
        scrollStep = 15;
        scrollMargin = 7;
        charWidth = 15;
        textWrapped = false;
        // The three rows are the three rotations of {1, 2, 3}.
        puzzleOrders = new int[][]{{1, 2, 3}, {2, 3, 1}, {3, 1, 2}};
        puzzlePositions = new int[][][]{{{20, 214}, {123, 200}, {188, 149}}, {{96, 151}, {154, 196}, {131, 201}},
                {{88, 165}, {78, 228}, {130, 176}}};
        puzzleSequence = new int[]{1, 2, 3};
        // Each row is a different ordering of the image ids 4, 5, 6 held in cupImageIds, and all
        // six orderings appear exactly once.
        cupPermutations = new int[][]{{5, 4, 6}, {4, 5, 6}, {6, 4, 5}, {5, 6, 4}, {4, 6, 5}, {6, 5, 4}};
        // Each row is a different ordering of the cup ids 1, 2, 3 held in cupIds, and all six
        // appear once. The row order differs from cupPermutations.
        cupShuffles = new int[][]{{3, 1, 2}, {1, 2, 3}, {2, 3, 1}, {1, 3, 2}, {3, 2, 1}, {2, 1, 3}};
        cupIds = new int[]{1, 2, 3};
        cupImageIds = new int[]{4, 5, 6};
        shuffleStep = 0;
        shuffleCount = 0;
        pickedCup = -1;
        shuffling = false;
        revealing = false;
        cupChosen = false;
        cupCorrect = false;
        insertedCup = -555;
        int[][] slots = new int[3][];
        // new int[2] is zero, so the first slot is {0, 42}. The three slots sit at y 42 and x 0,
        // 79 and 158, each 79 pixels apart.
        int[] firstSlot = new int[2];
        firstSlot[1] = 42;
        slots[0] = firstSlot;
        slots[1] = new int[]{79, 42};
        slots[2] = new int[]{158, 42};
        cupSlots = slots;
        miniGameActive = false;
        miniGameWon = false;
        miniGameScore = 0;
        miniGameRound = 0;
        roundStart = 0L;
        roundEnd = 0L;
        pauseStart = 0L;
        pauseTotal = 0L;
        roundTimer = 0;
        playerName = "Anon";
        int[] emptySlots = {-1, -1, -1};
        pendingLevel = -1;
        submitTime = 0L;
    }

    /**
     * Event 0 builds the screen and starts loading the current level. Events 1 and 2 move
     * menuState from 104 to 110. Events 2 and 5 can also resume the level.
     */
    public final void onState(int event) {
        if (event == 0) {
            // These are recreated on every event 0, so any items from an earlier setup are
            // dropped.
            sceneItems = new Vector<>();
            overlayItems = new Vector<>();
            pendingItems = new Vector<>();
            // The font pieces load only when missing, so they survive a repeated event 0. Frames
            // come before bitmapFont, and bitmapFont before textRenderer, because each is built
            // from the ones before it.
            if (fontFrames == null) {
                fontFrames = ResourceLoader.loadFrames(11267);
            }
            if (bitmapFont == null) {
                bitmapFont = BitmapFont.create(fontFrames);
            }
            if (textRenderer == null) {
                textRenderer = new TextRenderer(bitmapFont, fontFrames);
            }
            // Unlike the font, both pools are allocated anew on every event 0, with 25 and 5
            // entries. They are static, so the new pools replace those of any other instance.
            effectPool = Effect.allocate(null, 25);
            sparkPool = Effect.allocate(null, 5);
            selectScreen((byte) 0);
            mapLoader = new MapLoader(this, 1);
            // currentLevel is static, so the level index carries over between GameScreen instances
            // and is what this load uses.
            mapLoader.load(currentLevel, 11289, -1, 0);
        } else if (event == 1) {
            // Only the value 104 changes here; any other menuState is left as it is.
            if (menuState == 104) {
                menuState = 110;
            }
        } else if (event == 2) {
            if (menuState == 104) {
                menuState = 110;
            }
            // Resumes only when autoResume is set and gameMode is 2. Event 5 does the same without
            // the menuState step.
            if (autoResume && gameMode == 2) {
                resumeLevel(currentLevel);
            }
        } else if (event == 5 && autoResume && gameMode == 2) {
            resumeLevel(currentLevel);
        }
        // Runs after the local handling for every event, including events this method does nothing
        // with.
        super.onState(event);
    }

    /**
     * Clears hudOverlayImage on every call. The frames load before the animation because the
     * animation is pointed at them. Both HUD actors share the one hudAnimation. layoutHud runs on
     * every call, even when everything was already loaded.
     */
    private void loadHudSprites() {
        hudOverlayImage = null;
        if (hudFrames == null) {
            hudFrames = ResourceLoader.loadFrames(11268);
        }
        if (hudAnimation == null) {
            hudAnimation = ResourceLoader.loadAnimation(11264);
            hudAnimation.frames = hudFrames;
        }
        if (leftHudActor == null) {
            leftHudActor = new Actor();
            leftHudActor.animation = hudAnimation;
        }
        if (rightHudActor == null) {
            rightHudActor = new Actor();
            rightHudActor.animation = hudAnimation;
        }
        layoutHud();
    }

    /**
     * Each piece is created only when missing. The level icon actor gets position 0,0 and frame 0
     * only when it is created, so an existing actor keeps its current position and frame.
     */
    private void loadIconSprites() {
        if (iconFrames == null) {
            iconFrames = ResourceLoader.loadFrames(11270);
        }
        if (iconAnimation == null) {
            iconAnimation = ResourceLoader.loadAnimation(11265);
            iconAnimation.frames = iconFrames;
        }
        if (levelIconActor == null) {
            levelIconActor = new Actor();
            levelIconActor.animation = iconAnimation;
            levelIconActor.setX(0);
            levelIconActor.setY(0);
            levelIconActor.setFrame(0);
        }
    }

    /**
     * Drops the icon frames, the three actors and the overlay image. hudFrames, hudAnimation and
     * iconAnimation are kept, so the next load calls reuse them instead of reloading.
     */
    private void releaseSprites() {
        iconFrames = null;
        levelIconActor = null;
        leftHudActor = null;
        rightHudActor = null;
        hudOverlayImage = null;
    }

    // Skips a map section this screen does not use
    public final void skipSection(int sectionType) {
        // Only section type 8 carries data here: four 16-bit values, 64 bits in all. They are read
        // and thrown away only to move past them, so the next section starts at the right bit. Any
        // other type reads nothing.
        switch (sectionType) {
            case 8:
                {
                    ((BaseCanvas) this).readBits(16);
                    ((BaseCanvas) this).readBits(16);
                    ((BaseCanvas) this).readBits(16);
                    ((BaseCanvas) this).readBits(16);
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Sizes the table one past tileCount, so indices 1..tileCount are usable and index 0 maps to
     * 0. With tileCount 10 the table holds 11 entries. This must run before readTileMapping,
     * createMap and setMapCell, which all read what it sets. tileWidth and tileHeight are static,
     * so every instance sees the last tile set loaded.
     */
    public final void setTileSet(int tileCount, int imageId, int width, int height) {
        tileMapping = new short[tileCount + 1];
        tileMapping[0] = 0;
        this.tileImageId = imageId;
        tileWidth = width;
        tileHeight = height;
    }

    /**
     * Only 8 bits are read, so each mapped value lies in 0..255. index must be in 0..tileCount,
     * else the store throws ArrayIndexOutOfBoundsException.
     */
    public final void readTileMapping(int index) {
        tileMapping[index] = (short) ((BaseCanvas) this).readBits(8);
    }

    /**
     * Needs tileImageId, tileWidth and tileHeight, so setTileSet must run first. The layer is
     * sized 240x320, the same as the default screen size. mapCells is indexed [column][row] with
     * one array per column, and every cell is 0 until setMapCell fills it.
     */
    public final void createMap(int columns, int rows) {
        mapColumns = columns;
        mapRows = rows;
        tileLayer = TileLayer.create(240, 320);
        tileLayer.init(columns, rows, ResourceLoader.loadImage(tileImageId), tileWidth, tileHeight);
        tileLayer.configure(400, false);
        mapCells = new short[columns][];
        for (int column = 0; column < columns; column++) {
            mapCells[column] = new short[rows];
        }
    }

    public final void setMapCell(int column, int row, int tile) {
        tileLayer.setCell(column, row, tile);
        // The tile layer gets the raw tile index, while mapCells stores that index's mapped value
        // from tileMapping. tile must lie in 0..tileCount from setTileSet, or the lookup throws
        // ArrayIndexOutOfBoundsException. column and row must lie inside the size given to
        // createMap.
        mapCells[column][row] = tileMapping[tile];
    }
}
