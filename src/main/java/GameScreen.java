import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Main game canvas holding level, HUD, menu, dialog and wire mini-game state as fields. setTileSet,
 * readTileMapping, createMap and setMapCell build the level map and depend on one another in that
 * order.
 */
public final class GameScreen extends BaseCanvas {
    public SoundPlayer soundPlayer;
    private Vector enemyShots;
    private Vector shots;
    private Vector captorShots;
    /**
     * Static, so the values set by setTileSet and createMap are shared by every instance and hold
     * whatever was loaded last.
     */
    public static int tileWidth;
    public static int tileHeight;
    public static int mapColumns;
    public static int mapRows;
    public TileLayer tileLayer;
    public boolean crouching;
    public short maxHealth = 100;
    public byte maxHits = 3;
    public boolean hitPending;
    public boolean dying;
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
    public boolean[] mineExploded;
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
    public boolean meleeMode;
    public boolean strikePending;
    public byte[] bonusState;
    public byte[] bonusTimer;
    public byte[] bonusType;
    public boolean hintOpen;
    public boolean[] bonusCollected;
    /**
     * Static, so it outlives a single GameScreen; event 0 in onState loads this level.
     */
    public static int currentTrack = 0;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static int hudHeight = 54;
    public static int viewOffsetY = 0;
    public static Random random;
    public static int gameMode;
    public static int lastGameMode;
    public Animation backgroundFar;
    public Animation backgroundMid;
    public Animation backgroundNear;
    public Animation foregroundLayer;
    public Animation skyLayer;
    public Animation groundLayer;
    public Image titleImage;
    public Image logoImage;
    public Image menuBackground;
    public Image menuFrame;
    public Image panelImage;
    public Image buttonImage;
    public Image imgAmmoDrop;
    public Image arrowImage;
    public Image iconImage;
    public Image splashImage;
    public int throwDistance1;
    public int throwDistance2;
    public int throwDistance3;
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
    public Frame[] briefFrames;
    public Frame[] buttons;
    public AnimationSet buttonGroup;
    public AnimationSet briefAnimation;
    public int tileImageId;
    public short[] tileMapping;
    public short[][] tileMap;
    public short[][] bossGatePositions;
    public byte bossGateCount;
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
    public short[][] elevatorPositions;
    public byte elevatorCount;
    public short[][] switchPositions;
    public byte switchCount;
    public short[][] ladderPositions;
    public byte ladderCount;
    public short[][] cloudPositions;
    public byte cloudCount;
    public short[][] bombPositions;
    public byte bombCount;
    public int[] propX;
    public int[] propY;
    public int propCount;
    public Frame[] playerFrames;
    public Frame[] playerJumpFrames;
    public Frame[] playerHurtFrames;
    public Frame[] enemyFrames;
    public Frame[] enemyDeathFrames;
    public Frame[] bossFrames;
    public Frame[] coinFrames;
    public Frame[] objectFrames5122;
    public Frame[] keyFrames;
    public Frame[] mineFrames;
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
    public Frame[] bonusFrameSet;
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
    public int leftSlotCount;
    public int rightSlotCount;
    public int coverCount;
    public int[] barrelX;
    public int[] barrelY;
    public int gridCoverCount;
    public int[] ropeX;
    public int[] ropeY;
    public int gridSlotCount;
    public Frame[] gateFrames;
    public Frame[] birdFrames;
    public Frame[] featherFrames;
    public Frame[] dustFrames;
    public Frame[] glowFrames;
    public Frame[] shadowFrames;
    public int[] birdX;
    public int[] birdY;
    public int railCount;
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
    public static byte attackTimer;
    public static byte attackLimit;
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
    public BitmapFont font;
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
    public Actor[] guards;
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
    public String hintText;
    public short hintTriggerWidth;
    public short hintTriggerHeight;
    public int hintKind;
    public short playerShotX;
    public short playerShotY;
    public int barMax;
    public int barFill;
    public int ammoTop;
    public int ammoCurrent;
    public int ammoTotal;
    public int barLost;
    public int balloonLX;
    public int balloonLY;
    public int balloonRX;
    public int balloonRY;
    public Image overlayImage;
    public boolean overlayVisible;
    public int overlayAlpha;
    public static int frameCounter;
    public boolean gameOver;
    public boolean stageCleared;
    public static Actor[] sharedActors;
    public static short[][] sharedPositions;
    public int score;
    private static Point[] groupHitBoxes;
    private static Point[] targetHitBoxes;
    public static int hitIndex;
    public int bonusScore;
    public int comboCount;
    public boolean healthDropSpawned;
    public boolean healthDropVisible;
    public boolean ammoDropSpawned;
    public boolean ammoDropVisible;
    public int playerVelX;
    public int playerVelY;
    public int playerPosX;
    public int playerPosY;
    public int animFrame;
    public int animTick;
    public int flyOffset;
    public short shotX;
    public short shotY;
    public boolean upHeld;
    public boolean downHeld;
    public boolean leftHeld;
    public boolean rightHeld;
    public int rescueTimer;
    public int rescueDelay;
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
    public boolean elevatorRiding;
    public boolean bossDefeated;
    public boolean bossEntering;
    public int bossStartX;
    public boolean inBossArena;
    public boolean bossWipeDone;
    public int deathTimer;
    public int objectiveFrame;
    public int objectiveBlinkCount;
    public short objectiveWidth;
    public short objectiveHeight;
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
    public byte guardIndex;
    public byte guardW;
    public byte guardH;
    public static boolean hintsShown;
    public static boolean tutorialDone;
    public static boolean introSeen;
    public static boolean[] worldUnlocked;
    public static boolean[] worldCompleted;
    public static boolean[] worldPerfect;
    public static byte dailyLimit;
    public static byte dailyCount;
    public byte stompedIndex;
    public boolean shieldActive;
    public boolean magnetActive;
    public boolean speedActive;
    public int triggeredMine;
    public boolean powerupActive;
    public byte powerupType;
    public byte powerupLevel;
    public static int highScore;
    public static boolean[] trophiesEarned;
    public static boolean[] trophiesSeen;
    public int trophyTimer;
    public byte trophyIndex;
    public boolean facingRight;
    public boolean trophyNew;
    public int messageTimer;
    public boolean hostageWarning;
    public boolean hostageLossPending;
    public boolean hostageShot;
    public short messageId;
    public boolean messageWaiting;
    public static boolean canMoveRight;
    public static boolean canMoveLeft;
    public static boolean showDebug;
    public static short tipIndex;
    public static Image tipImage;
    public static Image tipBorderImage;
    public int cursorX;
    public int cursorY;
    public int cursorWidth;
    public int cursorHeight;
    public int cellWidth2;
    public int cellHeight2;
    public int loadProgress;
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
    public boolean ascending;
    public boolean hudFlash;
    public boolean hudBlink;
    public boolean hudDirty;
    public boolean hudLocked;
    public long nowMillis;
    public long lastSecondMillis;
    public int secondsLeft;
    public boolean timerRunning;
    public boolean timerExpired;
    public boolean timerWarning;
    public Image clockImage;
    public Image clockHandImage;
    public int[] starX;
    public int[] starY;
    public int cursorColumn;
    public int cursorColumnOffset;
    public int cursorRow;
    public int cursorRowOffset;
    public int gridColumn;
    public int gridColumnOffset;
    public int gridRow;
    public int gridRowOffset;
    public boolean loadingDone;
    public boolean loadingStarted;
    public int targetIndex;
    public int killCount;
    public int offsetX;
    public int hostagesLost;
    public long timerStart;
    public long timerLast;
    public int targetCountdown;
    public byte tickStep;
    public Image fadeImage;
    public byte fadeMode;
    public boolean canDrawArrow;
    public int[] targetSlots;
    public byte appState;
    public byte screenState;
    public int missionIndex;
    public boolean soundEnabled;
    public int menuScroll;
    public Image bgImage;
    public Image loadingBgImage;
    public String titleText;
    public String bodyText;
    public Actor animMenu;
    public Actor animHelp;
    public Actor heroActor;
    public Image levelImage;
    public Image levelLockedImage;
    public Image levelDoneImage;
    public Image headerImage;
    public Image levelFrameImage;
    public static int introProgress;
    public int introFrame;
    public int introTick;
    public Image resultImage;
    public Image resultBorderImage;
    public boolean resultShown;
    public boolean resultSaved;
    public int stairIndex;
    public Image trophyImage;
    public boolean trophyShown;
    public Image timerFrameImage;
    public static int[] timerDigits;
    public int timerFrameWidth;
    public int timerX;
    public int timerY;
    public long timerNowMillis;
    public long timerLastMillis;
    public int timeLeft;
    public Image dialogImage;
    public Image dialogTopImage;
    public Image dialogBottomImage;
    public int clipWidth;
    public int clipHeight;
    public int maxLines;
    public int itemTop;
    public int itemSpacing;
    public String menuTitle;
    public int itemCount;
    public int menuCursor;
    public int noDataAnchor;
    public String[] itemLabels;
    public int firstVisible;
    public int lastVisible;
    public int rowHeight;
    public int menuVisible;
    public static Image arrowUpImg;
    public static Image arrowDownImg;
    public short blinkPhase;
    public boolean menuAnimating;
    public Actor puzzlePieceLeft;
    public Actor puzzlePieceMiddle;
    public Actor puzzlePieceRight;
    public int[][] slotOrders;
    public int[][][] targetPositions;
    public int[] slotOrder;
    public int[][] layoutTable;
    public int[][] orderTable;
    public int[] stepOrder;
    public int[] buttonLayout;
    public int stepIndex;
    public int expectedSlot;
    public int puzzleKind;
    public boolean doneA;
    public boolean doneB;
    public boolean doneC;
    public boolean wrongChoice;
    public int pickedSlot;
    public int[][] hintPositions;
    public boolean animRunning;
    public boolean animFinishing;
    public Actor miniGameActor;
    public Frame[] miniGameFrames;
    public AnimationSet miniGameAnimation;
    public boolean miniGameOver;
    public int secondsElapsed;
    public int tickCount;
    public long nowMs;
    public long lastSecondMs;
    public long nowMs2;
    public long lastTickMs;
    public int timeUpFrames;
    public static int[] timeDigits;
    public static int[] digitOffsets;
    public static Image digitImage;
    public static int lastMission;
    public String playerName;
    public boolean musicEnabled;
    public int lastSound;
    public long lastSoundMs;
  public static int sharedCounter;
  public short percentage = 100;
  public boolean ready;
  public boolean[] enemyDead;
  public boolean[] enemyGone;
  public boolean[] enemyNear;
  public byte[] enemyDeathTimer;
  public byte[] enemyHits;
  public boolean[] moverDead;
  public boolean[] moverGone;
  public boolean[] moverNear;
  public boolean[] activeFlags;
  public byte[] moverDeathTimer;
  public byte[] moverHits;
  public boolean[] chaserSpent;
  public boolean[] chaserGone;
  public byte[] chaserDeathTimer;
  public byte[] chaserHits;
  public boolean[] captorDead;
  public boolean[] captorGone;
  public boolean[] captorNear;
  public byte[] captorDeathTimer;
  public byte[] captorHits;
  public boolean[] attacking;
  public boolean[] hostageGone;
  public boolean[] hostageThanked;
  public byte[] hostageDeathTimer;
  public byte[] ammo;
  public boolean[] executionPending;
  public byte[] waitTicks;
  public byte[] attackPhase;
  public byte[] moverContact;
  public byte[] captorContact;
  public boolean[] hintDismissed;
  public Image imgThrownBomb;
  public Image imgElevatorIndicator;
  public Image imgSpeechBubble;
  public Image imgBalloonLeft;
  public Image imgArrow2;
  public Image imgObjective;
  public Image imgHealthDrop;
  public Image imgDropOverlay;
  public Image imgDoor;
  public Image imgHudBackground;
  public Image imgGem;
  public Image imgBoss;
  public Image imgHudCounter;
  public Image imgArrow;
  public Image imgBomb;
  public Image imgHudFill;
  public Image imgHurtBar;
  public boolean[] bombNearLeft;
  public boolean[] bombMidLeft;
  public boolean[] bombFarLeft;
  public boolean[] bombNearRight;
  public boolean[] bombMidRight;
  public boolean[] bombFarRight;
  public short[][] elevatorCells;
  public byte elevatorCellCount;
  public short[][] doorPos;
  public short[][] exitPos;
  public short[][] enemyOrigins;
  public byte enemyOriginCount;
  public short[] patrolRange;
  public byte patrolRangeCount;
  public short[][] moverOrigins;
  public byte moverOriginCount;
  public short[] moverRanges;
  public byte moverRangeCount;
  public short[][] chaserPositions;
  public byte chaserPositionCount;
  public short[] chaserRanges;
  public byte chaserRangeCount;
  public short[][] captorPositions;
  public byte captorPositionCount;
  public short[] patrolSpans;
  public byte patrolSpanCount;
  public short[][] hostagePositions;
  public byte hostageCount;
  public short[][] altTable;
  public byte altCount;
  public short[][] guardPositions;
  public byte guardPositionCount;
  public short[][] hintTriggers;
  public byte hintTriggerCount;
  public short[][] pickupPositions;
  public byte pickupCount;
  public short[][] objectivePositions;
  public byte objectiveCount;
  public short[][] alarmTriggers;
  public byte alarmTriggerCount;
  public Frame[] decorFrames3074;
  public Frame[] decorFrames3076;
  public Frame[] decorFrames3078;
  public Frame[] decorFrames3079;
  public Frame[] decorFrames3080;
  public Frame[] decorFrames3081;
  public Frame[] decorFrames3082;
  public Frame[] decorFrames3083;
  public Frame[] decorFrames3077;
  public Frame[] decorFrames2051;
  public Frame[] decorFrames2052;
  public Frame[] decorFrames2053;
  public Frame[] objectFrames5121;
  public Frame[] objectFrames5123;
  public Frame[] objectFrames5124;
  public Frame[] decorFrames5128;
  public Frame[] decorFrames5129;
  public Frame[] decorFrames5126;
  public short[][] objectPositions5124;
  public byte objectCount5124;
  public short[][] flagPos;
  public byte flagCount;
  public short[][] minePositions;
  public byte mineCount;
  public short[][] objectPositions5121;
  public byte objectCount5121;
  public short[][] objectPositions5122;
  public byte objectCount5122;
  public short[][] objectPositions5123;
  public byte objectCount5123;
  public short[][] cloudPos;
  public short[][] bombPos;
  public int[] leftSlotX;
  public int[] leftSlotY;
  public int[] rightSlotX;
  public int[] rightSlotY;
  public int[] coverX;
  public int[] coverY;
  public int[] gridCoverX;
  public int[] gridCoverY;
  public int[] gridSlotX;
  public int[] gridSlotY;
  public Frame[] railLeftFrames;
  public Frame[] railRightFrames;
  public Frame[] railMiddleFrames;
  public int[] railX;
  public int[] railY;
  /**
   * The static coordinate arrays below belong to the whole class, not to one screen, and
   * allocateEntries reallocates them.
   */
  public static short[] enemyX;
  public static short[] enemyY;
  public static short[] moverX;
  public static short[] moverY;
  public static short[] renderX;
  public static short[] renderY;
  public static short[] chaserX;
  public static short[] chaserY;
  public static short[] captorX;
  public static short[] captorY;
  public static short[] guardX;
  public static short[] guardY;
  public static short[] hostageX;
  public static short[] hostageY;
  public static short[] bossWipeX;
  public static short[] bossWipeY;
  public static short[] elevatorX;
  public static short[] elevatorY;
  public static short[] altX;
  public static short[] altY;
  public static short[] hintTriggerX;
  public static short[] hintTriggerY;
  public static short[] pickupX;
  public static short[] pickupY;
  public static short[] objectiveX;
  public static short[] objectiveY;
  public static short[] alarmX;
  public static short[] alarmY;
  public Actor[] enemyMovers;
  public Actor[] explosionSprites;
  public Actor[] secondExplosionSprites;
  public Actor[] chaserSprites;
  public Actor[] captorSprites;
  public Actor[] hostageSprites;
  public static short[][] ropeSpawns;
  public int ropeSpawnCount;
  public byte[] enemyWidths;
  public byte[] enemyHeights;
  public byte[] moverWidths;
  public byte[] moverHeights;
  public byte[] blockWidths;
  public byte[] blockHeights;
  public byte[] chaserWidths;
  public byte[] chaserHeights;
  public byte[] captorWidths;
  public byte[] captorHeights;
  public static boolean[] patrolReturning;
  public static boolean[] moverReturning;
  public static boolean[] flyerChasing;
  public static boolean[] explosionAnimating;
  public static boolean[] secondExplosionAnimating;
    public byte hitKind = 0;
    public byte moveDelay = 60;
    public Animation arcNearLeft;
    public Animation arcMidLeft;
    public Animation arcFarLeft;
    public Animation arcNearRight;
    public Animation arcMidRight;
    public Animation arcFarRight;
    public Image imgKeyButtons;
    public Frame[] frameSet1;
    public Frame[] frameSet2;
    public Frame[] frameSet3;
    public static int playerX;
    public static int playerY;
    public static boolean noGround;
    public static boolean bossTriggered;
    public static int playerWidth;
    public static int playerHeight;
    public static boolean screenTooWide;
    public static int scrollX;
    public static int scrollY;
    public static boolean airborne;
    public static int airTimer;
    public Actor mineBlast;
    public AnimationSet guardSheet;
    public AnimationSet explosionSheet;
    public AnimationSet playerSheet;
    public Frame[] guardFrames;
    public AnimationSet mineBlastSheet;
    public Frame[] enemySpriteDefs;
    public AnimationSet enemySheet;
    public Frame[] explosionSheetFrames;
    public Frame[] moverFrames;
    public AnimationSet moverSheet;
    public Frame[] chaserFrames;
    public AnimationSet chaserSheet;
    public AnimationSet enemies3Sheet;
    public Frame[] hostageFrames;
    public AnimationSet hostageSheet;
    public boolean mineBlasting;
    public int blastingMine;
    public boolean hidePlayer;
    public static Actor[] ropeMembers;
    public int mineTrigger;
    public static boolean bossFlashing;
    public static boolean gateOpened;
    public static byte dirFlag1;
    public static byte dirFlag2;
    public static byte dirFlag3;
    public static byte dirFlag4;
    public boolean stageFlag;
    public int hostagesKilled;

    public Actor hitActor;
    public Actor targetActor;
    public Actor companionActor;
    public Actor aimActor;
    public Actor cursorSprite2;
    public boolean targetsInitialized;
    public boolean extraImagesLoaded;
    public boolean extendedRound;
    public boolean shotFired;
    public boolean effectActive;
    public boolean effectDone;
    public Image overlayImage2;
    public Image stageImage;
    public Actor failAnim;
    public Frame[] failTiles;
	public byte[] slotIndex;
	public byte timeLimit = 60;
	public byte[] rowOffsets;
	public byte[] colOffsets;
	public byte[] stepCounts;
	public Image imgPuzzle;
	public Image imgHintB;
	public Frame[] elevatorFrames;
	public Frame[] altSprites;
	public Frame[] markerSpritesA;
	public Frame[] markerSpritesB;
	public Frame[] pickupSprites;
	public Actor puzzleAnimA;
	public Actor puzzleAnimB;
	public AnimationSet puzzleSetA;
	public AnimationSet puzzleSetB;
	public AnimationSet captorSheet;
	public Frame[] puzzleFramesA;
	public Frame[] puzzleFramesB;
	public Frame[] bossGateFrames;
	public Image bulletImage;
	public static int latchedIndex;
	public boolean grounded;
	
    public TileLayer hud;   
	
	public byte hitSmall = 1;
	public byte cooldownMax= 2;
	public byte hitLarge = 3;
	public byte hitKill = 4;

public int dropRoll;

public int healthDropX;
public int healthDropY;

public int ammoDropX;
public int ammoDropY;
    
    /**
     * Shared by every bomb check, so each lookup overwrites the result of the previous one.
     */
    public boolean landedOnFirst, landedOnSecond, landedOnThird, playerInBlast;

    public static byte arrivalTicks;
    public static byte gateTwoWidth;
    public static byte gateOneWidth;
    public static byte wipeTicks;

    public static boolean elevatorArrived;

    public static byte animTicker;
    public int blinkTicker;
    public int barWidth;
    public int barTimer;
    public boolean barVisible;
    public static int elevatorRideTicks;
    public static boolean onElevatorCell;
    
    public static short elevatorCellIndex;
	public boolean[] itemFlags;
	public byte[] stageBytes;
	public byte[] extraBytes;
	public static byte scrollDelay;
	public boolean animationLocked;
	public boolean shotPending;
	public static boolean guardAnimPlaying;
	public static byte shotDelay;
	public boolean nearGuardPost;
	public short alertTimer;
	public boolean guardAlerted;
   public static int baseY        = 54;
   public boolean onGround;
   public byte enemyIndex;
   public static boolean animPlaying;
   /**
    * Static byte shared by every enemy and every firing branch. It counts up between shots, and a
    * shot by any enemy resets it to 0 for all of them. If it keeps climbing without a shot, it
    * wraps from 127 to -128, and every "greater than" threshold stays false until it climbs back.
    */
   public static byte enemyShotTicks;
   public boolean enemy4Covered;
   public boolean enemy5Covered;
   public boolean playerNearEnemy;
    public static int map_width;
	public static int blinkCounter = 0;

	public byte moverIndex;
	public byte chaserIndex;
	public byte captorIndex;
	public boolean nearEnemy;
	public byte attackTicks;
	public byte groupAttackTicks;
	public static int fireCooldown;
    public static int sharedState;
    public byte hostageIndex;
    public byte hostageWidth;
    public byte hostageHeight;
    public static boolean hostageAnimPlaying;
    public int idleCount;
    public byte stunTicks;
    public boolean facingLeft;
   public boolean onDoor;
   public boolean onExit;
    public short failTimeLimit = 100;
    public boolean locked;

    // Images
    public static Image bgImageAlt;
    public static Image bgImageMain;

    public Image slotImage;
    public Image hitImage;
    public Image hudBar;
    public Actor flashActor;
    public Actor weaponActor;
    public boolean targetHit;
    public boolean companionTriggered;
    public boolean fireLocked;
    public boolean weaponAnimating;

    public Image rightWallImage;
    public Image leftWallImage;

    // Gameplay
    public int[] cachedCells;
    public Image arrowIcon;
    public byte[] stageData;
    public byte[] stageScores;
    public boolean[] stageUnlocked;
    public boolean[] stageVisited;
    public byte[] stageRanks;
    public Animation backgroundAnimation;
    public Animation titleAnimation;
    public Image menuImage;
    public Frame[] coverFrames;
    public Frame[] leftTargetFrames;
    public Frame[] rightTargetFrames;
    public Frame[] gridCoverFrames;
    public Frame[] gridTargetFrames;
    public int[] slotStates;
    public int[] gridStates;
    public boolean hitEffectActive;
    public boolean hitEffectPlaying;
    public Image promptImage;
	public static int levelWidth;
	public static int levelHeight;
	public boolean gameStarted;
	public short bossHP = 100;
	public byte bossHits = 3;
	public boolean bossWipePhase;
	public boolean bossWipeActive;
	public byte currentStage = 1;
	public byte maskRemoved = 0;
	public boolean[] enemyActive;
	public byte[] enemyTypes;
	public boolean[] brickBlocks;
	public boolean[] dyingFlags;
	public boolean[] hiddenFlags;
	public byte[] itemTypes;
	public boolean[] droppedFlags;
	public boolean[] hangingFlags;
	public byte[] corpseFrames;
	public byte[] bulletDir;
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
	public Frame[] propFrames;

	public int menuCount;

	public Image confirmLeftImage;
	public Image confirmRightImage;
	public Image confirmDialogImage;
	public Image lockedImage;

	public Image loadingImage;
	public Image campIcon;

	// hud
	public Image hudFrame;
	public boolean gameDrawn;

	public Image completeImage;
	public Image teaserImage;
	public Image finalImage;

    public static int globalCounter;
    public static int globalState;
    public byte phase = 0;
    public byte[] cellSteps;
    public byte frameLimit = 60;
    public Image footerImage;
    public Actor progressActorA;
    public Actor progressActorB;
    public Actor progressActorC;
    public AnimationSet failSprite;
    public boolean failPlaying;

    private static final byte TEXT_VIEWER = 4;

    public Frame[] spritesA, spritesB, spritesC, spritesD, spritesE;
    public Frame[] tileFramesA, tileFramesB, tileFramesC, tileFramesD;
    public boolean levelEndFlag;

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
        gameMode = 0;
        lastGameMode = 100;
        cameraX = 0;
        cameraY = 0;
        attackTimer = 44;
        attackLimit = 67;
        shakeX = 0;
        shakeY = 0;
        textDirty = false;
        textTimer = 0;
        frameCounter = 0;
        hitIndex = -1;
        difficulty = 0;
        livesLeft = 0;
        continuesLeft = 0;
        worldIndex = 0;
        scrollDelay = 0;
        language = 0;
        totalScore = 0;
        dailyLimit = 20;
        dailyCount = 0;
        highScore = 0;
        canMoveRight = true;
        canMoveLeft = true;
        onElevatorCell = false;
        elevatorCellIndex = 0;
        introProgress = 0;
        timerDigits = new int[4];
        // These load once, when the class initializes, and every instance shares them through the
        // static fields.
        arrowUpImg = ResourceLoader.loadImage(11285);
        arrowDownImg = ResourceLoader.loadImage(11277);
        timeDigits = new int[4];
        // The array starts as zeros, so digitOffsets ends up as {0, 0, 1, 1}.
        int[] flags = new int[4];
        flags[2] = 1;
        flags[3] = 1;
        digitOffsets = flags;
        digitImage = null;
        lastMission = 0;
    }

    public GameScreen(MIDlet midlet) {
        super(midlet);
        String[] digitLabels = {"4", "5", "6"};
        throwDistance1 = 36;
        throwDistance2 = 46;
        throwDistance3 = 58;
        briefFrames = null;
        buttons = null;
        buttonGroup = null;
        briefAnimation = null;
        propCount = 0;
        leftSlotCount = 0;
        rightSlotCount = 0;
        coverCount = 0;
        gridCoverCount = 0;
        gridSlotCount = 0;
        railCount = 0;
        hintText = "Press Ok";
        hintTriggerWidth = 8;
        hintTriggerHeight = 8;
        hintKind = 0;
        playerShotX = 0;
        playerShotY = 0;
        barMax = 93;
        // Copies barMax, so it must follow barMax's assignment. Target and position both start at 93.
        barFill = barMax;
        ammoTop = 20;
        // Same ordering rule as barFill: both values start at 20.
        ammoCurrent = ammoTop;
        ammoTotal = 100;
        barLost = 0;
        balloonLX = 0;
        balloonLY = 163;
        balloonRX = 4400;
        balloonRY = 163;
        gameOver = false;
        stageCleared = false;
        score = 0;
        bonusScore = 0;
        animFrame = 0;
        animTick = 0;
        flyOffset = 10;
        shotX = 0;
        shotY = 0;
        rescueTimer = 0;
        rescueDelay = 0;
        coinsCollected = 0;
        gemsCollected = 0;
        keysCollected = 0;
        elevatorRiding = false;
        bossDefeated = false;
        bossEntering = false;
        bossStartX = 3560;
        inBossArena = false;
        bossWipeDone = false;
        deathTimer = 0;
        objectiveFrame = 0;
        objectiveBlinkCount = 0;
        objectiveWidth = 8;
        objectiveHeight = 8;
        stompedIndex = 10;
        triggeredMine = -100;
        powerupType = 0;
        powerupLevel = 0;
        trophyTimer = 0;
        trophyIndex = 0;
        messageTimer = 0;
        hostageWarning = true;
        hostageLossPending = false;
        hostageShot = false;
        messageId = 0;
        cursorX = 0;
        cursorY = 0;
        cursorWidth = 86;
        cursorHeight = 86;
        cellWidth2 = 22;
        cellHeight2 = 21;
        loadProgress = -50;
        ascending = true;
        nowMillis = 0L;
        lastSecondMillis = 0L;
        secondsLeft = 99;
        timerWarning = false;
        cursorColumn = 0;
        cursorColumnOffset = 0;
        cursorRow = 0;
        cursorRowOffset = 0;
        gridColumn = 0;
        gridColumnOffset = 0;
        gridRow = 0;
        gridRowOffset = 0;
        targetIndex = 0;
        killCount = 0;
        offsetX = 0;
        hostagesLost = 0;
        timerStart = 0L;
        timerLast = 0L;
        targetCountdown = 9;
        tickStep = 8;
        fadeMode = 0;
        canDrawArrow = true;
        targetSlots = new int[21];
        appState = 0;
        screenState = 100;
        missionIndex = 0;
        titleText = "";
        bodyText = "";
        introFrame = 0;
        introTick = 0;
        stairIndex = -100;
        timerFrameWidth = 75;
        // timerFrameWidth must be assigned first. 120 is half the 240-pixel view width, so this
        // centres the dialog: 120 - 75 / 2 = 120 - 37 = 83, with integer division.
        timerX = 120 - timerFrameWidth / 2;
        timerY = 35;
        timerNowMillis = 0L;
        timerLastMillis = 0L;
        timeLeft = 60;
        clipWidth = 240;
        clipHeight = 320;
        maxLines = 20;
        itemTop = 60;
        itemSpacing = 23;
        itemCount = 0;
        menuCursor = 0;
        noDataAnchor = 20;
        // maxLines is set just above. Built before that assignment, this array would have length
        // 0.
        itemLabels = new String[maxLines];
        firstVisible = 0;
        lastVisible = 0;
        rowHeight = 15;
        menuVisible = 7;
        blinkPhase = 15;
        menuAnimating = false;
        // The three rows are the three rotations of {1, 2, 3}.
        slotOrders = new int[][]{{1, 2, 3}, {2, 3, 1}, {3, 1, 2}};
        targetPositions = new int[][][]{{{20, 214}, {123, 200}, {188, 149}}, {{96, 151}, {154, 196}, {131, 201}},
                {{88, 165}, {78, 228}, {130, 176}}};
        slotOrder = new int[]{1, 2, 3};
        // Each row is a different ordering of the image ids 4, 5, 6 held in buttonLayout, and all
        // six orderings appear exactly once.
        layoutTable = new int[][]{{5, 4, 6}, {4, 5, 6}, {6, 4, 5}, {5, 6, 4}, {4, 6, 5}, {6, 5, 4}};
        // Each row is a different ordering of the wire ids 1, 2, 3 held in stepOrder, and all six
        // appear once. The row order differs from layoutTable.
        orderTable = new int[][]{{3, 1, 2}, {1, 2, 3}, {2, 3, 1}, {1, 3, 2}, {3, 2, 1}, {2, 1, 3}};
        stepOrder = new int[]{1, 2, 3};
        buttonLayout = new int[]{4, 5, 6};
        stepIndex = 0;
        expectedSlot = 0;
        puzzleKind = -1;
        doneA = false;
        doneB = false;
        doneC = false;
        wrongChoice = false;
        pickedSlot = -555;
        int[][] slots = new int[3][];
        // new int[2] is zero, so the first slot is {0, 42}. The three slots sit at y 42 and x 0,
        // 79 and 158, each 79 pixels apart.
        int[] firstSlot = new int[2];
        firstSlot[1] = 42;
        slots[0] = firstSlot;
        slots[1] = new int[]{79, 42};
        slots[2] = new int[]{158, 42};
        hintPositions = slots;
        animRunning = false;
        animFinishing = false;
        secondsElapsed = 0;
        tickCount = 0;
        nowMs = 0L;
        lastSecondMs = 0L;
        nowMs2 = 0L;
        lastTickMs = 0L;
        timeUpFrames = 0;
        playerName = "Anon";
        int[] emptySlots = {-1, -1, -1};
        lastSound = -1;
        lastSoundMs = 0L;
    }

    /**
     * Event 0 builds the screen and starts loading the current level. Events 1 and 2 move
     * screenState from 104 to 110. Events 2 and 5 can also resume the level.
     */
    public final void onState(int event) {
        if (event == 0) {
            // These are recreated on every event 0, so any items from an earlier setup are
            // dropped.
            enemyShots = new Vector<>();
            shots = new Vector<>();
            captorShots = new Vector<>();
            // The font pieces load only when missing, so they survive a repeated event 0. Frames
            // come before font, and font before textRenderer, because each is built
            // from the ones before it.
            if (fontFrames == null) {
                fontFrames = ResourceLoader.loadFrames(11267);
            }
            if (font == null) {
                font = BitmapFont.create(fontFrames);
            }
            if (textRenderer == null) {
                textRenderer = new TextRenderer(font, fontFrames);
            }
            // Unlike the font, both pools are allocated anew on every event 0, with 25 and 5
            // entries. They are static, so the new pools replace those of any other instance.
            groupHitBoxes = Point.allocate(null, 25);
            targetHitBoxes = Point.allocate(null, 5);
            saveOrLoad((byte) 0);
            soundPlayer = new SoundPlayer(this, 1);
            // currentTrack is static, so the track index carries over between GameScreen instances
            // and is what this load uses.
            soundPlayer.load(currentTrack, 11289, -1, 0);
        } else if (event == 1) {
            // Only the value 104 changes here; any other screenState is left as it is.
            if (screenState == 104) {
                screenState = 110;
            }
        } else if (event == 2) {
            if (screenState == 104) {
                screenState = 110;
            }
            // Resumes only when musicEnabled is set and appState is 2, the title. Event 5 does the
            // same without the screenState step.
            if (musicEnabled && appState == 2) {
                playSound(currentTrack);
            }
        } else if (event == 5 && musicEnabled && appState == 2) {
            playSound(currentTrack);
        }
        // Runs after the local handling for every event, including events this method does nothing
        // with.
        super.onState(event);
    }

    /**
     * Clears headerImage on every call. The frames load before the animation because the
     * animation is pointed at them. Both menu actors share the one buttonGroup. layoutHud runs on
     * every call, even when everything was already loaded.
     */
    private void loadMenuAssets() {
        headerImage = null;
        if (buttons == null) {
            buttons = ResourceLoader.loadFrames(11268);
        }
        if (buttonGroup == null) {
            buttonGroup = ResourceLoader.loadAnimationSet(11264);
            buttonGroup.frames = buttons;
        }
        if (animMenu == null) {
            animMenu = new Actor();
            animMenu.animationSet = buttonGroup;
        }
        if (animHelp == null) {
            animHelp = new Actor();
            animHelp.animationSet = buttonGroup;
        }
        layoutHud();
    }

    /** Puts the two menu actors at the origin; drawOptionList moves them to their rows itself. */
    private void layoutHud() {
        animMenu.setX(0);
        animMenu.setY(0);
        animHelp.setX(0);
        animHelp.setY(0);
    }

    /**
     * Each piece is created only when missing. The level icon actor gets position 0,0 and frame 0
     * only when it is created, so an existing actor keeps its current position and frame.
     */
    private void loadBriefAssets() {
        if (briefFrames == null) {
            briefFrames = ResourceLoader.loadFrames(11270);
        }
        if (briefAnimation == null) {
            briefAnimation = ResourceLoader.loadAnimationSet(11265);
            briefAnimation.frames = briefFrames;
        }
        if (heroActor == null) {
            heroActor = new Actor();
            heroActor.animationSet = briefAnimation;
            heroActor.setX(0);
            heroActor.setY(0);
            heroActor.setFrame(0);
        }
    }

    /**
     * Drops the icon frames, the three actors and the overlay image. buttons, buttonGroup and
     * briefAnimation are kept, so the next load calls reuse them instead of reloading.
     */
    private void releaseMenuAssets() {
        briefFrames = null;
        heroActor = null;
        animMenu = null;
        animHelp = null;
        headerImage = null;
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

    /** Stamps a decoration frame into the level at map position x, y; the map layer draws it. */
    private void placeFrame(Frame frame, int x, int y, int transform) {
        tileLayer.addDecoration(frame, x, y);
    }

    /**
     * Needs tileImageId, tileWidth and tileHeight, so setTileSet must run first. The layer is
     * sized 240x320, the same as the default screen size. tileMap is indexed [column][row] with
     * one array per column, and every cell is 0 until setMapCell fills it.
     */
    public final void createMap(int columns, int rows) {
        mapColumns = columns;
        mapRows = rows;
        tileLayer = TileLayer.create(240, 320);
        tileLayer.init(columns, rows, ResourceLoader.loadImage(tileImageId), tileWidth, tileHeight);
        tileLayer.configure(400, false);
        tileMap = new short[columns][];
        for (int column = 0; column < columns; column++) {
            tileMap[column] = new short[rows];
        }
    }

    public final void setMapCell(int column, int row, int tile) {
        tileLayer.setCell(column, row, tile);
        // The tile layer gets the raw tile index, while tileMap stores that index's mapped value
        // from tileMapping. tile must lie in 0..tileCount from setTileSet, or the lookup throws
        // ArrayIndexOutOfBoundsException. column and row must lie inside the size given to
        // createMap.
        tileMap[column][row] = tileMapping[tile];
    }

  /**
   * Allocates the arrays that hold the entries of one kind of level object.
   */
  public final void allocateEntries(int type, int size) {
    // Each kind replaces its arrays with fresh ones sized for the level, dropping their earlier
    // contents. The matching counts are not reset here. Kinds not listed, including the decoration
    // kinds that addEntry places directly, allocate nothing.
    switch (type) {
      case 0:
        this.propX = new int[size];
        this.propY = new int[size];
        return;
      case 1:
        this.objectPositions5121 = new short[size][2];
        return;
      case 2:
        this.objectPositions5122 = new short[size][2];
        return;
      case 3:
        this.objectPositions5123 = new short[size][2];
        return;
      case 4:
        this.enemies = new Actor[size];
        // These arrays are static, so every GameScreen instance shares them and a new allocation
        // replaces them for all of them.
        enemyX = new short[size];
        enemyY = new short[size];
        this.enemyWidths = new byte[size];
        this.enemyHeights = new byte[size];
        patrolReturning = new boolean[size];
        this.enemyOrigins = new short[size][2];
        this.patrolRange = new short[size];
        this.enemyDead = new boolean[size];
        this.enemyGone = new boolean[size];
        this.enemyNear = new boolean[size];
        this.enemyDeathTimer = new byte[size];
        this.enemyHits = new byte[size];
        this.attackPhase = new byte[size];
        for (int i = 0; i < size; i++) {
          this.enemyDeathTimer[i] = 0;
          this.enemyHits[i] = 0;
          this.attackPhase[i] = 0;
        }
        return;
      case 5:
        this.enemyMovers = new Actor[size];
        moverX = new short[size];
        moverY = new short[size];
        this.moverWidths = new byte[size];
        this.moverHeights = new byte[size];
        this.blockWidths = new byte[size];
        this.blockHeights = new byte[size];
        moverReturning = new boolean[size];
        this.moverOrigins = new short[size][2];
        this.moverRanges = new short[size];
        this.moverNear = new boolean[size];
        explosionAnimating = new boolean[size];
        secondExplosionAnimating = new boolean[size];
        this.moverDead = new boolean[size];
        this.moverGone = new boolean[size];
        this.moverDeathTimer = new byte[size];
        this.moverHits = new byte[size];
        this.moverContact = new byte[size];
        this.explosionSprites = new Actor[size];
        this.secondExplosionSprites = new Actor[size];
        renderX = new short[size];
        renderY = new short[size];
        this.bombNearLeft = new boolean[size];
        this.bombNearRight = new boolean[size];
        this.bombMidLeft = new boolean[size];
        this.bombMidRight = new boolean[size];
        this.bombFarLeft = new boolean[size];
        this.bombFarRight = new boolean[size];
        for (int i = 0; i < size; i++) {
          this.moverDeathTimer[i] = 0;
          this.moverHits[i] = 0;
          this.moverContact[i] = 0;
        }
        return;
      case 6:
        this.chaserSprites = new Actor[size];
        chaserX = new short[size];
        chaserY = new short[size];
        flyerChasing = new boolean[size];
        this.chaserPositions = new short[size][2];
        this.chaserRanges = new short[size];
        this.chaserWidths = new byte[size];
        this.chaserHeights = new byte[size];
        this.chaserSpent = new boolean[size];
        this.chaserGone = new boolean[size];
        this.activeFlags = new boolean[size];
        this.chaserDeathTimer = new byte[size];
        this.chaserHits = new byte[size];
        for (int i = 0; i < size; i++) {
          this.chaserDeathTimer[i] = 0;
          this.chaserHits[i] = 0;
        }
        return;
      case 7:
        this.captorSprites = new Actor[size];
        captorX = new short[size];
        captorY = new short[size];
        this.captorWidths = new byte[size];
        this.captorHeights = new byte[size];
        this.captorPositions = new short[size][2];
        this.patrolSpans = new short[size];
        this.captorNear = new boolean[size];
        this.captorDead = new boolean[size];
        this.captorGone = new boolean[size];
        this.captorDeathTimer = new byte[size];
        this.captorHits = new byte[size];
        this.captorContact = new byte[size];
        for (int i = 0; i < size; i++) {
          this.captorDeathTimer[i] = 0;
          this.captorHits[i] = 0;
          this.captorContact[i] = 0;
        }
        return;
      case 10:
        this.hostageSprites = new Actor[size];
        this.hostagePositions = new short[size][2];
        hostageX = new short[size];
        hostageY = new short[size];
        this.attacking = new boolean[size];
        this.hostageGone = new boolean[size];
        this.hostageThanked = new boolean[size];
        this.hostageDeathTimer = new byte[size];
        this.ammo = new byte[size];
        this.executionPending = new boolean[size];
        this.waitTicks = new byte[size];
        for (int i = 0; i < size; i++) {
          this.hostageDeathTimer[i] = 0;
          this.ammo[i] = 0;
          this.waitTicks[i] = 0;
        }
        return;
      // Because of the fall-through, allocating kind 14 after kind 41 also replaces the kind 41
      // arrays and discards the marks already stored.
      case 14:
        this.gridSlotX = new int[size];
        this.gridSlotY = new int[size];
        // falls through: kind 14 also allocates the kind 41 arrays
      case 41:
        this.railX = new int[size];
        this.railY = new int[size];
        // break ends the method just as return does, since nothing follows the switch.
        break;
      case 15:
        this.coverX = new int[size];
        this.coverY = new int[size];
        return;
      case 16:
        this.leftSlotX = new int[size];
        this.leftSlotY = new int[size];
        return;
      case 17:
        this.rightSlotX = new int[size];
        this.rightSlotY = new int[size];
        return;
      case 18:
        this.gridCoverX = new int[size];
        this.gridCoverY = new int[size];
        return;
      case 19:
        this.elevatorCells = new short[size][2];
        return;
      case 20:
        this.doorPos = new short[size][2];
        return;
      case 21:
        this.exitPos = new short[size][2];
        return;
      case 22:
        this.objectivePositions = new short[size][2];
        objectiveX = new short[size];
        objectiveY = new short[size];
        return;
      case 23:
        // ropeSpawns is static and holds three shorts per entry: x, y, and a third field that
        // addEntry always starts at 0.
        ropeSpawns = new short[size][3];
        return;
      case 24:
        this.objectPositions5124 = new short[size][2];
        return;
      case 25:
        this.flagPos = new short[size][2];
        return;
      case 29:
        this.cloudPos = new short[size][2];
        return;
      case 30:
        this.minePositions = new short[size][2];
        this.mineExploded = new boolean[size];
        return;
      case 33:
        this.bombPos = new short[size][2];
        return;
      case 43:
        this.alarmTriggers = new short[size][2];
        alarmX = new short[size];
        alarmY = new short[size];
        return;
      case 47:
        this.bossGatePositions = new short[size][2];
        bossWipeX = new short[size];
        bossWipeY = new short[size];
        return;
      case 48:
        this.pickupPositions = new short[size][2];
        pickupX = new short[size];
        pickupY = new short[size];
        return;
      case 50:
        this.elevatorPositions = new short[size][2];
        elevatorX = new short[size];
        elevatorY = new short[size];
        return;
      case 51:
        this.altTable = new short[size][2];
        altX = new short[size];
        altY = new short[size];
        return;
      case 52:
        this.hintTriggers = new short[size][2];
        hintTriggerX = new short[size];
        hintTriggerY = new short[size];
        this.hintDismissed = new boolean[size];
        return;
      case 55:
        this.guards = new Actor[size];
        this.guardPositions = new short[size][2];
        guardX = new short[size];
        guardY = new short[size];
        return;
      default:
        break;
    }
  }

  /**
   * Records one level entry of the given kind at (x, y); decoration kinds
   * load their frames on first use and place the first frame directly.
   */
  public final void addEntry(int type, int x, int y) {
    switch (type) {
      case 0:
        // Kinds stored as short cut x and y to 16 bits, so a coordinate of 40000 is kept as
        // -25536. Kinds 14 to 18 and 41 keep the full int.
        this.propX[this.propCount] = (short) x;
        this.propY[this.propCount] = (short) y;
        this.propCount++;
        return;
      case 1:
        // Every kind with a store writes at index count and then increments the count, with no
        // bounds check. allocateEntries for the same kind must run first, with a size at least the
        // number of entries added. Otherwise this throws NullPointerException or
        // ArrayIndexOutOfBoundsException.
        this.objectPositions5121[this.objectCount5121][0] = (short) x;
        this.objectPositions5121[this.objectCount5121][1] = (short) y;
        // Counts declared as byte top out at 127. The 128th entry leaves the count at -128, so the
        // 129th write goes to a negative index and throws.
        this.objectCount5121++;
        return;
      case 2:
        this.objectPositions5122[this.objectCount5122][0] = (short) x;
        this.objectPositions5122[this.objectCount5122][1] = (short) y;
        this.objectCount5122++;
        return;
      case 3:
        this.objectPositions5123[this.objectCount5123][0] = (short) x;
        this.objectPositions5123[this.objectCount5123][1] = (short) y;
        this.objectCount5123++;
        return;
      case 4:
        this.enemyOrigins[this.enemyOriginCount][0] = (short) x;
        this.enemyOrigins[this.enemyOriginCount][1] = (short) y;
        this.enemyOriginCount++;
        // Kinds 4 to 7 each take one 16-bit value from readBits after the position, and the cast
        // keeps its bit pattern, so 65535 is stored as -1. Kind 23 takes 3 bits and every other
        // kind takes none, so the order of addEntry calls decides which value each entry gets.
        this.patrolRange[this.patrolRangeCount] = (short) this.readBits(16);
        this.patrolRangeCount++;
        return;
      case 5:
        this.moverOrigins[this.moverOriginCount][0] = (short) x;
        this.moverOrigins[this.moverOriginCount][1] = (short) y;
        this.moverOriginCount++;
        this.moverRanges[this.moverRangeCount] = (short) this.readBits(16);
        this.moverRangeCount++;
        return;
      case 6:
        this.chaserPositions[this.chaserPositionCount][0] = (short) x;
        this.chaserPositions[this.chaserPositionCount][1] = (short) y;
        this.chaserPositionCount++;
        this.chaserRanges[this.chaserRangeCount] = (short) this.readBits(16);
        this.chaserRangeCount++;
        return;
      case 7:
        this.captorPositions[this.captorPositionCount][0] = (short) x;
        this.captorPositions[this.captorPositionCount][1] = (short) y;
        this.captorPositionCount++;
        this.patrolSpans[this.patrolSpanCount] = (short) this.readBits(16);
        this.patrolSpanCount++;
        return;
      case 9:
        // A frame set is loaded by the first entry of its kind and reused by later entries until
        // releaseLevelImages clears it. Each entry places frame 0 at its own position.
        if (this.decorFrames3074 == null) {
          this.decorFrames3074 = ResourceLoader.loadFrames(3074);
        }
        placeFrame(this.decorFrames3074[0], x, y, 0);
        return;
      case 10:
        this.hostagePositions[this.hostageCount][0] = (short) x;
        this.hostagePositions[this.hostageCount][1] = (short) y;
        this.hostageCount++;
        return;
      case 14:
        this.gridSlotX[this.gridSlotCount] = x;
        this.gridSlotY[this.gridSlotCount] = y;
        this.gridSlotCount++;
        return;
      case 15:
        this.coverX[this.coverCount] = x;
        this.coverY[this.coverCount] = y;
        this.coverCount++;
        return;
      case 16:
        this.leftSlotX[this.leftSlotCount] = x;
        this.leftSlotY[this.leftSlotCount] = y;
        this.leftSlotCount++;
        return;
      case 17:
        this.rightSlotX[this.rightSlotCount] = x;
        this.rightSlotY[this.rightSlotCount] = y;
        this.rightSlotCount++;
        return;
      case 18:
        this.gridCoverX[this.gridCoverCount] = x;
        this.gridCoverY[this.gridCoverCount] = y;
        this.gridCoverCount++;
        return;
      case 19:
        this.elevatorCells[this.elevatorCellCount][0] = (short) x;
        this.elevatorCells[this.elevatorCellCount][1] = (short) y;
        this.elevatorCellCount++;
        return;
      case 20:
        this.doorPos[this.doorCount][0] = (short) x;
        this.doorPos[this.doorCount][1] = (short) y;
        this.doorCount++;
        return;
      case 21:
        this.exitPos[this.exitCount][0] = (short) x;
        this.exitPos[this.exitCount][1] = (short) y;
        this.exitCount++;
        return;
      case 22:
        this.objectivePositions[this.objectiveCount][0] = (short) x;
        this.objectivePositions[this.objectiveCount][1] = (short) y;
        this.objectiveCount++;
        return;
      case 23:
        // the 3 bits are read and skipped
        this.readBits(3);
        ropeSpawns[this.ropeSpawnCount][0] = (short) x;
        ropeSpawns[this.ropeSpawnCount][1] = (short) y;
        ropeSpawns[this.ropeSpawnCount][2] = 0;
        this.ropeSpawnCount++;
        return;
      case 24:
        this.objectPositions5124[this.objectCount5124][0] = (short) x;
        this.objectPositions5124[this.objectCount5124][1] = (short) y;
        this.objectCount5124++;
        return;
      case 25:
        this.flagPos[this.flagCount][0] = (short) x;
        this.flagPos[this.flagCount][1] = (short) y;
        this.flagCount++;
        return;
      case 26:
        if (this.decorFrames5128 == null) {
          this.decorFrames5128 = ResourceLoader.loadFrames(5128);
        }
        placeFrame(this.decorFrames5128[0], x, y, 0);
        return;
      case 27:
        if (this.decorFrames5129 == null) {
          this.decorFrames5129 = ResourceLoader.loadFrames(5129);
        }
        placeFrame(this.decorFrames5129[0], x, y, 0);
        return;
      case 28:
        if (this.decorFrames5126 == null) {
          this.decorFrames5126 = ResourceLoader.loadFrames(5126);
        }
        placeFrame(this.decorFrames5126[0], x, y, 0);
        return;
      case 29:
        this.cloudPos[this.cloudCount][0] = (short) x;
        this.cloudPos[this.cloudCount][1] = (short) y;
        this.cloudCount++;
        return;
      case 30:
        this.minePositions[this.mineCount][0] = (short) x;
        this.minePositions[this.mineCount][1] = (short) y;
        // Every door starts closed when it is added.
        this.mineExploded[this.mineCount] = false;
        this.mineCount++;
        return;
      case 32:
        if (this.decorFrames3076 == null) {
          this.decorFrames3076 = ResourceLoader.loadFrames(3076);
        }
        placeFrame(this.decorFrames3076[0], x, y, 0);
        return;
      case 33:
        this.bombPos[this.bombCount][0] = (short) x;
        this.bombPos[this.bombCount][1] = (short) y;
        this.bombCount++;
        break;
      case 34:
        if (this.decorFrames3077 == null) {
          this.decorFrames3077 = ResourceLoader.loadFrames(3077);
        }
        placeFrame(this.decorFrames3077[0], x, y, 0);
        return;
      case 35:
        if (this.decorFrames3078 == null) {
          this.decorFrames3078 = ResourceLoader.loadFrames(3078);
        }
        placeFrame(this.decorFrames3078[0], x, y, 0);
        return;
      case 36:
        if (this.decorFrames3079 == null) {
          this.decorFrames3079 = ResourceLoader.loadFrames(3079);
        }
        placeFrame(this.decorFrames3079[0], x, y, 0);
        return;
      case 37:
        if (this.decorFrames3080 == null) {
          this.decorFrames3080 = ResourceLoader.loadFrames(3080);
        }
        placeFrame(this.decorFrames3080[0], x, y, 0);
        return;
      case 38:
        if (this.decorFrames3081 == null) {
          this.decorFrames3081 = ResourceLoader.loadFrames(3081);
        }
        placeFrame(this.decorFrames3081[0], x, y, 0);
        return;
      case 39:
        if (this.decorFrames3082 == null) {
          this.decorFrames3082 = ResourceLoader.loadFrames(3082);
        }
        placeFrame(this.decorFrames3082[0], x, y, 0);
        return;
      case 40:
        if (this.decorFrames3083 == null) {
          this.decorFrames3083 = ResourceLoader.loadFrames(3083);
        }
        placeFrame(this.decorFrames3083[0], x, y, 0);
        return;
      case 41:
        this.railX[this.railCount] = x;
        this.railY[this.railCount] = y;
        this.railCount++;
        return;
      // Kinds 42 and 56 are accepted and ignored and take no bits. Unknown kinds fall to default
      // and do the same.
      case 42:
        return;
      case 43:
        this.alarmTriggers[this.alarmTriggerCount][0] = (short) x;
        this.alarmTriggers[this.alarmTriggerCount][1] = (short) y;
        this.alarmTriggerCount++;
        return;
      case 44:
        if (this.decorFrames2051 == null) {
          this.decorFrames2051 = ResourceLoader.loadFrames(2051);
        }
        placeFrame(this.decorFrames2051[0], x, y, 0);
        return;
      case 45:
        if (this.decorFrames2052 == null) {
          this.decorFrames2052 = ResourceLoader.loadFrames(2052);
        }
        placeFrame(this.decorFrames2052[0], x, y, 0);
        return;
      case 46:
        if (this.decorFrames2053 == null) {
          this.decorFrames2053 = ResourceLoader.loadFrames(2053);
        }
        placeFrame(this.decorFrames2053[0], x, y, 0);
        return;
      case 47:
        this.bossGatePositions[this.bossGateCount][0] = (short) x;
        this.bossGatePositions[this.bossGateCount][1] = (short) y;
        this.bossGateCount++;
        return;
      case 48:
        this.pickupPositions[this.pickupCount][0] = (short) x;
        this.pickupPositions[this.pickupCount][1] = (short) y;
        this.pickupCount++;
        return;
      case 49:
        if (this.railLeftFrames == null) {
          this.railLeftFrames = ResourceLoader.loadFrames(3072);
        }
        placeFrame(this.railLeftFrames[0], x, y, 0);
        return;
      case 50:
        this.elevatorPositions[this.elevatorCount][0] = (short) x;
        this.elevatorPositions[this.elevatorCount][1] = (short) y;
        this.elevatorCount++;
        return;
      case 51:
        this.altTable[this.altCount][0] = (short) x;
        this.altTable[this.altCount][1] = (short) y;
        this.altCount++;
        return;
      case 52:
        this.hintTriggers[this.hintTriggerCount][0] = (short) x;
        this.hintTriggers[this.hintTriggerCount][1] = (short) y;
        this.hintTriggerCount++;
        return;
      case 53:
        if (this.railMiddleFrames == null) {
          this.railMiddleFrames = ResourceLoader.loadFrames(6149);
        }
        placeFrame(this.railMiddleFrames[0], x, y, 0);
        return;
      case 54:
        if (this.railRightFrames == null) {
          this.railRightFrames = ResourceLoader.loadFrames(6150);
        }
        placeFrame(this.railRightFrames[0], x, y, 0);
        return;
      case 55:
        this.guardPositions[this.guardPositionCount][0] = (short) x;
        this.guardPositions[this.guardPositionCount][1] = (short) y;
        this.guardPositionCount++;
        return;
      case 56:
        return;
      default:
        break;
    }
  }

  /**
   * Loads all sprite frames used by the current level.
   */
  private void loadSprites() {
    // Each set is loaded only while its field is null, so repeated calls keep the existing frames
    // and a call after releaseLevelImages loads them again.
    if (this.objectFrames5121 == null) {
      this.objectFrames5121 = ResourceLoader.loadFrames(5121);
    }
    if (this.objectFrames5122 == null) {
      this.objectFrames5122 = ResourceLoader.loadFrames(5122);
    }
    if (this.objectFrames5123 == null) {
      this.objectFrames5123 = ResourceLoader.loadFrames(5123);
    }
    // initRopes runs only when at least one kind 23 entry was added, since ropeSpawnCount counts
    // exactly those entries.
    if (this.ropeSpawnCount > 0) {
      initRopes();
    }
    if (this.objectFrames5124 == null) {
      this.objectFrames5124 = ResourceLoader.loadFrames(5124);
    }
    if (this.flagFrames == null) {
      this.flagFrames = ResourceLoader.loadFrames(5125);
    }
    if (this.mineFrames == null) {
      this.mineFrames = ResourceLoader.loadFrames(5130);
    }
    if (this.cloudFrames == null) {
      this.cloudFrames = ResourceLoader.loadFrames(5127);
    }
    if (this.bombFrames == null) {
      this.bombFrames = ResourceLoader.loadFrames(5132);
    }
  }

  /**
   * Releases the level's images and frame sets.
   */
  private void releaseLevelImages() {
    // Dropping these references lets the garbage collector reclaim the images and frames. The null
    // checks in loadSprites and addEntry then load them again on demand.
    this.imgThrownBomb = null;
    this.imgElevatorIndicator = null;
    this.imgSpeechBubble = null;
    this.imgBalloonLeft = null;
    this.imgArrow2 = null;
    this.imgObjective = null;
    this.imgAmmoDrop = null;
    this.imgHealthDrop = null;
    this.imgDropOverlay = null;
    this.bulletImage = null;
    this.overlayImage = null;
    this.imgDoor = null;
    this.imgHudBackground = null;
    this.imgGem = null;
    this.imgBoss = null;
    this.imgHudCounter = null;
    this.imgArrow = null;
    this.imgBomb = null;
    this.imgHudFill = null;
    this.imgHurtBar = null;
    this.railLeftFrames = null;
    this.tileFramesD = null;
    this.railRightFrames = null;
    this.railMiddleFrames = null;
    this.decorFrames3074 = null;
    this.decorFrames3077 = null;
    this.imgBalloonLeft = null;
    this.imgArrow2 = null;
    this.imgObjective = null;
    this.briefFrames = null;
    this.markerSpritesB = null;
    this.decorFrames3074 = null;
    this.propFrames = null;
    this.decorFrames3076 = null;
    this.decorFrames3078 = null;
    this.decorFrames3079 = null;
    this.decorFrames3080 = null;
    this.decorFrames3081 = null;
    this.decorFrames3082 = null;
    this.decorFrames3083 = null;
    this.decorFrames3077 = null;
    this.decorFrames2051 = null;
    this.decorFrames2052 = null;
    this.decorFrames2053 = null;
    this.markerSpritesA = null;
    this.spritesB = null;
    this.markerSpritesB = null;
    this.spritesC = null;
    this.spritesD = null;
    this.spritesE = null;
    this.bgImage = null;
    this.loadingBgImage = null;
    this.pickupSprites = null;
    this.spritesA = null;
    this.tileFramesB = null;
    this.tileFramesC = null;
    this.tileFramesD = null;
    this.railRightFrames = null;
    this.railMiddleFrames = null;
    this.railLeftFrames = null;
    this.objectFrames5121 = null;
    this.objectFrames5122 = null;
    this.objectFrames5123 = null;
    this.objectFrames5124 = null;
    this.flagFrames = null;
    this.mineFrames = null;
    this.decorFrames5128 = null;
    this.decorFrames5129 = null;
    this.decorFrames5126 = null;
    this.cloudFrames = null;
    this.altSprites = null;
    this.tileFramesA = null;
    this.tileFramesB = null;
    this.tileFramesC = null;
    this.tileFramesD = null;
    this.bombFrames = null;
    this.stageImage = null;
    this.finalImage = null;
    this.completeImage = null;
  }

  /**
   * Top-level state dispatcher, called once per logic tick.
   */
  public final void initScreen() {
    // While suspended, the whole tick is skipped, including handleInput.
    if (suspended) {
      return;
    }
    // changeState and advanceFrame run on every tick before the state switch, whatever the state.
    changeState();
    this.advanceFrame();
    switch (appState) {
      case 0:
        // The menu and help objects are dropped on every tick of the loading state.
        this.buttons = null;
        this.buttonGroup = null;
        this.animMenu = null;
        this.animHelp = null;
        // The loading state advances loadProgress by one per tick until it reaches clipWidth -
        // 102. With clipWidth 240 that takes 138 ticks.
        if (this.loadProgress < this.clipWidth - 102) {
          this.loadProgress += 1;
          // Both background images are loaded on the first loading tick and kept while loading
          // runs. They are dropped on the tick that moves to state 1.
          if (this.bgImage == null) {
            this.bgImage = ResourceLoader.loadImage(11286);
          }
          if (this.loadingBgImage == null) {
            this.loadingBgImage = ResourceLoader.loadImage(11279);
          }
        } else {
          // The generator is created only when none exists, so an existing one is kept.
          if (random == null) {
            random = new Random();
          }
          this.bgImage = null;
          this.loadingBgImage = null;
          this.appState = 1;
        }
        break;
      case 3:
        this.toggleBlink();
        break;
      case 5:
        // State 5 applies player steering after updateState, while state 6 runs only updateState.
        this.updateState();
        steerPlayer();
        break;
      case 6:
        this.updateState();
        break;
      default:
        break;
    }
    // handleInput runs on every tick that is not suspended, including the tick that ends loading.
    this.handleInput();
  }

  /**
   * In game mode 5, switches the player between states 14 and 15 on the
   * direction keys, and moves it out of states 17 and 18.
   */
  private void steerPlayer() {
    // Steering applies only in game mode 5 and only once a player exists.
    if (gameMode != 5 || this.player == null) {
      return;
    }
    // Both key checks run in the same tick. With both directions held, a player in 14 or 15 always
    // ends the tick in 15, because the second block sees the 14 that the first one set.
    if (this.isKeyDown((byte) 1)
        || this.isKeyDown((byte) 18)) {
      // Leaving 15 for 14 ignores animationLocked, while setting 14 again from 14 happens only
      // when animationLocked is false.
      if (this.player.state == 15) {
          this.player.setState(14);
        } else if (this.player.state == 14 && !this.animationLocked) {
          this.player.setState(14);
        }
    }
    if (this.isKeyDown((byte) 6)
        || this.isKeyDown((byte) 24)) {
      if (this.player.state == 14) {
          this.player.setState(15);
        } else if (this.player.state == 15 && !this.animationLocked) {
          this.player.setState(15);
        }
    }
    // State 17 returns to state 1 only once animationLocked is false, so a locked animation keeps
    // the player in 17.
    if (this.player.state == 17 && !this.animationLocked) {
      this.player.setState(1);
    }
    // levelEndFlag is set on every tick the player is in state 18, even while animationLocked
    // holds it there. The move to 15 waits for the lock to clear.
    if (this.player.state == 18) {
      levelEndFlag = true;
      if (!this.animationLocked && this.player.state != 15) {
        this.player.setState(15);
      }
    }
  }

    /**
     * Advances the world one frame. Nothing moves unless screenState is 104 or appState is 6. In
     * the appState 6 case without 104, enemies still update but input is skipped. Modes 0 and 4
     * have no per-frame work here.
     */
    private void updateState() {
        if (screenState == 104 || appState == 6) {
            int dt = super.frameTime;
            switch (gameMode) {
                case 3:
                    if (screenState == 104) {
                        handleInput(dt);
                    }
                    updateMainEnemies(dt);
                    updateMovers(dt);
                    updateChasers(dt);
                    updateCamera();
                    break;
                case 5: {
                    // While hintOpen is set the whole level freezes, camera included.
                    if (hintOpen) break;
                    if (screenState == 104) {
                        handleInput(dt);
                    }
                    updateMainEnemies(dt);
                    updateMovers(dt);
                    updateChasers(dt);
                    if (gameMode == 5) {
                        updateRopes(dt);
                    }
                    updateCamera();
                } break;
                case 2: {
                    if (hintOpen) break;
                    if (screenState == 104) {
                        handleInput(dt);
                    }
                    // elevatorRiding stops every enemy and guard update, but the camera keeps running.
                    // bossFlashing alone holds back only updateMainEnemies.
                    if (!elevatorRiding) {
                        if (!bossFlashing) {
                            updateMainEnemies(dt);
                        }
                        updateMovers(dt);
                        updateCaptors(dt);
                        updateHostages(dt);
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
            // is already 104 or appState is 6.
            if (gameMode == 1) {
                targetsInitialized = false;
                initControls();
                return;
            }
            if (gameMode == 2) {
                // The order matters here. updateCamera dereferences player and hud, so they must
                // be set by the earlier steps. screenState becomes 104 only at the end, so
                // updateState never runs against a half-built level.
                loadResources(2091);
                ResourceLoader.finishLoading();
                initEnemies();
                ResourceLoader.finishLoading();
                initMovers();
                ResourceLoader.finishLoading();
                initCaptors();
                ResourceLoader.finishLoading();
                initHostages();
                ResourceLoader.finishLoading();
                initBossGates();
                ResourceLoader.finishLoading();
                initAltTable();
                ResourceLoader.finishLoading();
                ResourceLoader.finishLoading();
                initMarkerTiles();
                ResourceLoader.finishLoading();
                initElevators();
                ResourceLoader.finishLoading();
                initPlayer();
                ResourceLoader.finishLoading();
                initPickupTiles();
                ResourceLoader.finishLoading();
                initGuards();
                ResourceLoader.finishLoading();
                copyHintPositions();
                ResourceLoader.finishLoading();
                copyObjectivePositions();
                ResourceLoader.finishLoading();
                loadHudImages();
                ResourceLoader.finishLoading();
                loadDropImages();
                ResourceLoader.finishLoading();
                updateCamera();
                resetPlayer();
                screenState = 104;
                return;
            }
            if (gameMode == 3) {
                loadResources(3103);
                ResourceLoader.finishLoading();
                loadIcons();
                ResourceLoader.finishLoading();
                initEnemies();
                ResourceLoader.finishLoading();
                initMovers();
                ResourceLoader.finishLoading();
                initChasers();
                ResourceLoader.finishLoading();
                initPlayer();
                ResourceLoader.finishLoading();
                loadHudImages();
                ResourceLoader.finishLoading();
                copyObjectivePositions();
                ResourceLoader.finishLoading();
                loadDropImages();
                ResourceLoader.finishLoading();
                updateCamera();
                resetPlayer();
                screenState = 104;
                return;
            }
            if (gameMode == 4) {
                initLevelState();
                ResourceLoader.finishLoading();
                shuffleSlots();
                screenState = 104;
                return;
            }
            if (gameMode == 5) {
                loadResources(5146);
                initMineBlast();
                ResourceLoader.finishLoading();
                loadSprites();
                ResourceLoader.finishLoading();
                initEnemies();
                ResourceLoader.finishLoading();
                initMovers();
                ResourceLoader.finishLoading();
                initChasers();
                ResourceLoader.finishLoading();
                initPlayer();
                ResourceLoader.finishLoading();
                loadHudImages();
                ResourceLoader.finishLoading();
                copyObjectivePositions();
                ResourceLoader.finishLoading();
                loadDropImages();
                ResourceLoader.finishLoading();
                updateCamera();
                resetPlayer();
                screenState = 104;
                return;
            }
            if (gameMode == 6) {
                targetsInitialized = false;
                initControls();
                targetActor.setState(0);
                companionActor.setState(0);
                aimActor.setState(0);
                flashActor.setState(0);
                // cursorSprite2 sits one cell up and to the left of the cursor. With cursorX 48
                // and cellWidth2 24 it lands at x 24.
                cursorSprite2.setX(cursorX - cellWidth2);
                cursorSprite2.setY(cursorY - cellHeight2);
                cursorSprite2.setState(0);
                hitActor.setState(0);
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
        enemyShots.removeAllElements();
        shots.removeAllElements();
        captorShots.removeAllElements();
        resetFlags();
        if (tileLayer != null) {
            releaseLevelImages();
            tileLayer.dispose();
            tileLayer = null;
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
        chaserSprites = null;
        chaserSheet = null;
        chaserFrames = null;
        captorSprites = null;
        enemies3Sheet = null;
        hostageSprites = null;
        hostageSheet = null;
        hostageFrames = null;
        mineFrames = null;
        mineBlastSheet = null;
        mineBlast = null;
    }

    /**
     * extraImagesLoaded goes false here so the extra images count as unloaded again.
     */
    private void clearImages() {
        explosionSprites = null;
        secondExplosionSprites = null;
        explosionSheet = null;
        explosionSheetFrames = null;
        failAnim = null;
        failSprite = null;
        failTiles = null;
        mineBlast = null;
        mineBlastSheet = null;
        mineFrames = null;
        frameSet1 = null;
        frameSet2 = null;
        frameSet3 = null;
        ropeMembers = null;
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
        meleeMode = false;
        elevatorCellCount = 0;
        doorCount = 0;
        exitCount = 0;
        dying = false;
        enemyOriginCount = 0;
        patrolRangeCount = 0;
        moverOriginCount = 0;
        moverRangeCount = 0;
        chaserPositionCount = 0;
        chaserRangeCount = 0;
        captorPositionCount = 0;
        patrolSpanCount = 0;
        inBossArena = false;
        elevatorRiding = false;
        hostageCount = 0;
        bossGateCount = 0;
        hintTriggerCount = 0;
        pickupCount = 0;
        objectiveCount = 0;
        cloudCount = 0;
        stageFlag = false;
        dirFlag1 = 0;
        dirFlag2 = 0;
        dirFlag3 = 0;
        dirFlag4 = 0;
        healthDropSpawned = false;
        healthDropVisible = false;
        ammoDropSpawned = false;
        ammoDropVisible = false;
        coverCount = 0;
        leftSlotCount = 0;
        rightSlotCount = 0;
        gridSlotCount = 0;
        gridCoverCount = 0;
        bombCount = 0;
        scrollX = 0;
        scrollY = 0;
        cursorX = 0;
        cursorY = 0;
        // While this is negative, render in appState 0 shows only bgImage. From 0 up it is the
        // filled width in pixels of the bar starting at x 51.
        loadProgress = -50;
        tickStep = 8;
        timerStart = 0L;
        timerLast = 0L;
        targetCountdown = 9;
        timeLeft = 60;
        // appState 6 gets 99 seconds; every other state gets 49.
        if (appState == 6) {
            secondsLeft = 99;
        } else {
            secondsLeft = 49;
        }
        shotFired = false;
        cursorColumn = 0;
        cursorColumnOffset = 0;
        cursorRow = 0;
        cursorRowOffset = 0;
        effectActive = false;
        effectDone = false;
        targetIndex = 0;
        killCount = 0;
        hostagesLost = 0;
        offsetX = 0;
        ascending = true;
        railCount = 0;
        hostagesKilled = 0;
        hostageWarning = true;
        hostageLossPending = false;
        hostageShot = false;
        dirFlag1 = 0;
        dirFlag2 = 0;
        bossWipeDone = false;
        gateOpened = false;
        propCount = 0;
        altCount = 0;
        elevatorCount = 0;
        guardPositionCount = 0;
        alarmTriggerCount = 0;
        objectCount5121 = 0;
        objectCount5122 = 0;
        objectCount5123 = 0;
        objectCount5124 = 0;
        flagCount = 0;
        mineCount = 0;
        ropeSpawnCount = 0;
        healthDropSpawned = false;
        healthDropVisible = false;
        // Modes 4 and 5 keep hintOpen across a mode change; every other mode clears it.
        if (gameMode != 4 && gameMode != 5) {
            hintOpen = false;
        }
        mineTrigger = 0;
        dying = false;
        mineBlasting = false;
        // mineExploded must hold at least minePositions.length entries.
        if (minePositions != null) {
            for (int i2 = 0; i2 < minePositions.length; i2++) {
                mineExploded[i2] = false;
            }
        }
        blastingMine = -100;
        triggeredMine = -100;
        crouching = false;
        extendedRound = false;
        resetLevelStats();
    }

    /**
     * Draws one frame for the current appState. Anchors 17, 36 and 40 are Graphics HCENTER|TOP,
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
            // screenTooWide stays true while the screen is too wide, and sound is stopped and the
            // notice redrawn on every such frame. screenState moves from 104 to 110 once, which
            // halts gameplay updates.
            screenTooWide = true;
            if (screenState == 104) {
                $graphics.setClip(0, 0, 500, 500);
                $graphics.setColor(0);
                $graphics.fillRect(0, 0, 500, 500);
                screenState = 110;
            }
            stopSound();
            $graphics.setColor(0);
            $graphics.fillRect(0, 0, 500, 500);
            TextRenderer.drawText($graphics, "", "Game does not support this mode !", clipWidth / 8 - 20, clipHeight / 4, 270, clipHeight / 2, 17, 1);
            return;
        }
        // On the first frame back at a supported width, the screen is cleared once. In appState
        // 2, sound restarts with currentTrack.
        if (screenTooWide) {
            $graphics.setClip(0, 0, 500, 500);
            $graphics.setColor(0);
            $graphics.fillRect(0, 0, 500, 500);
            if (appState == 2) {
                playSound(currentTrack);
            }
            screenTooWide = false;
        }
        switch (appState) {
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
                BaseCanvas.drawImage($graphics, loadingBgImage, clipWidth / 2, clipHeight / 2 - 50, 17);
                $graphics.setColor(0);
                TextRenderer.drawText($graphics, "CELSIUS...", clipWidth / 2, clipHeight - 80, 1);
                $graphics.setColor(16777215);
                // The bar outline starts at x 50 and is clipWidth - 100 wide, which is 140 pixels
                // on a 240 wide screen. The fill starts one pixel inside it.
                BaseCanvas.drawRect($graphics, 50, clipHeight - 60, clipWidth - 100, 15);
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
                TextRenderer.drawText($graphics, titleText, "", 40, 100, 150, 190, 17, 0);
                drawBackdrop($graphics);
                TextRenderer.drawText($graphics, "", bodyText, 40, 100, 150, 190, 17, 0);
                font.drawString($graphics, "BACK", clipWidth - 1, clipHeight - 1, 40);
                return;
            case 1:
                $graphics.setColor(0);
                $graphics.fillRect(0, 0, 500, 500);
                drawHeader($graphics);
                titleText = "SOUND";
                bodyText = "";
                TextRenderer.drawText($graphics, titleText, bodyText, 40, 50, 150, 100, 17, 0);
                font.drawString($graphics, "Do you want to", clipWidth / 2, clipHeight / 2 - 20, 17);
                font.drawString($graphics, "Enable Sound ?", clipWidth / 2, clipHeight / 2 + 20, 17);
                font.drawString($graphics, "YES", 1, clipHeight - 1, 36);
                font.drawString($graphics, "NO", clipWidth - 1, clipHeight - 1, 40);
                return;
            case 2:
                $graphics.setColor(0);
                $graphics.fillRect(0, 0, 500, 500);
                animHelp.paint($graphics);
                font.drawString($graphics, "OK", 1, clipHeight - 1, 36);
                return;
            case 7:
                $graphics.setColor(0);
                $graphics.fillRect(0, 0, 500, 500);
                drawHeader($graphics);
                titleText = "EXIT";
                bodyText = "";
                TextRenderer.drawText($graphics, titleText, bodyText, 40, 50, 150, 100, 17, 0);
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
                if (player.state == 13 || player.state == 14 || player.state == 17 || player.state == 18 || player.state == 15) {
                    hidePlayer = true;
                } else {
                    hidePlayer = false;
                }
            }
            if (airborne && !elevatorRiding && !hidePlayer) {
                if (scrollX < 0) {
                    scrollX = 0;
                } else if (playerX - playerWidth / 2 > -70 && playerX + playerWidth / 2 < 310 && playerY - playerHeight > 0 && playerY < 320) {
                    if (canMoveRight && canMoveLeft && player.state != 24) {
                        scrollX += player.getDx();
                    }
                    if (player.state == 24) {
                        playerX += player.getDx();
                    }
                }
            }
            // While noGround, the player falls 4 pixels per call if the sprite is roughly on
            // screen. The animation switches to 25 unless one of the listed animations is already
            // playing.
            if (noGround) {
                bossTriggered = true;
                airborne = true;
                if (playerX - playerWidth / 2 > -70 && playerX + playerWidth / 2 < 310 && playerY - playerHeight > 0 && playerY < 320) {
                    if (player.state != 25 && player.state != 21 && player.state != 22 && player.state != 1 && player.state != 19 && player.state != 20 && player.state != 23 && player.state != 24 && player.state != 4 && player.state != 13 && player.state != 14 && player.state != 17 && player.state != 18 && player.state != 15 && player.state != 8 && player.state != 7 || player.state == 5) {
                        player.setState(25);
                    }
                    if (gameMode == 5 && player.state != 13 && player.state != 14 && player.state != 17 && player.state != 18 && player.state != 15) {
                        // In mode 5, dying is set once airTimer passes 44, that is on the 45th
                        // counted falling frame. airTimer is not reset here.
                        airTimer++;
                         if ( airTimer > 44)  dying=true;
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
        if (airborne && !elevatorRiding && !hidePlayer) {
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
        tileLayer.scrollTo($cameraX, $cameraY);
        if (player.state == 13 || player.state == 14 || player.state == 17 || player.state == 18 || player.state == 15) {
            playerY = player.y;
            playerX = player.x;
        } else {
            player.setY(playerY);
            player.setX(playerX);
        }
        // Size is taken from the current frame and is used by the next call's bounds checks.
        playerWidth = player.getAnimation().frameWidth(player.direction);
        playerHeight = player.getAnimation().frameHeight(player.direction);
    }

    /**
     * Loads the player sheet once. resetPlayer runs here only for a new actor; changeState calls
     * it again afterwards anyway.
     */
    private void initPlayer() {
        if (playerFrames == null) {
            playerFrames = ResourceLoader.loadFrames(7175);
            playerSheet = ResourceLoader.loadAnimationSet(7169);
            ResourceLoader.finishLoading();
            playerSheet.frames = playerFrames;
        }
        if (player == null) {
            player = new Actor();
            player.animationSet = playerSheet;
            resetPlayer();
        }
    }

    /**
     * Unlike the other init methods, this reloads guard frames and the sheet on every call. Only
     * null slots get new actors, placed from guardPositions. guards, guardPositions, guardX and guardY
     * must all be allocated for guards.length entries.
     */
    private void initGuards() {
        guardFrames = ResourceLoader.loadFrames(7183);
        guardSheet = ResourceLoader.loadAnimationSet(7173);
        ResourceLoader.finishLoading();
        guardSheet.frames = guardFrames;
        for (int $i = 0; $i < guards.length; $i++) {
            if (guards[$i] != null) continue;
            guards[$i] = new Actor();
            guards[$i].animationSet = guardSheet;
            guards[$i].setState(2);
            guards[$i].setFrame(0);
            guards[$i].setX(guardPositions[$i][0]);
            guards[$i].setY(guardPositions[$i][1]);
            // Positions are stored as short, so they must lie within -32768 to 32767.
            guardX[$i] = (short)guards[$i].x;
            guardY[$i] = (short)guards[$i].y;
        }
    }

    private void initMineBlast() {
        if (mineFrames == null) {
            // These are the same resource ids as explosionSheetFrames and explosionSheet in initMovers, held in
            // separate fields.
            mineFrames = ResourceLoader.loadFrames(7174);
            mineBlastSheet = ResourceLoader.loadAnimationSet(7168);
            ResourceLoader.finishLoading();
            mineBlastSheet.frames = mineFrames;
        }
        if (mineBlast == null) {
            mineBlast = new Actor();
            mineBlast.animationSet = mineBlastSheet;
            mineBlast.setState(7);
        }
    }

    private void loadDropImages() {
        if (imgAmmoDrop == null) {
            imgAmmoDrop = ResourceLoader.loadImage(7188);
        }
        if (imgHealthDrop == null) {
            imgHealthDrop = ResourceLoader.loadImage(7199);
        }
        if (imgDropOverlay == null) {
            imgDropOverlay = ResourceLoader.loadImage(2071);
        }
    }

    /**
     * enemies, enemyOrigins, enemyX and enemyY must be allocated before this runs. Only null slots
     * are placed, and their start positions are recorded in enemyX and enemyY.
     */
    private void initEnemies() {
        if (enemySpriteDefs == null) {
            enemySpriteDefs = ResourceLoader.loadFrames(7176);
            enemySheet = ResourceLoader.loadAnimationSet(7170);
            ResourceLoader.finishLoading();
            enemySheet.frames = enemySpriteDefs;
        }
        for (int $i = 0; $i < enemies.length; $i++) {
            if (enemies[$i] != null) continue;
            enemies[$i] = new Actor();
            enemies[$i].animationSet = enemySheet;
            enemies[$i].setState(0);
            enemies[$i].setFrame(0);
            enemies[$i].setX(enemyOrigins[$i][0]);
            enemies[$i].setY(enemyOrigins[$i][1]);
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
        if (imgObjective == null) {
            imgObjective = ResourceLoader.loadImage(3094);
        }
    }

    private void initMovers() {
        if (moverFrames == null) {
            moverFrames = ResourceLoader.loadFrames(7177);
            moverSheet = ResourceLoader.loadAnimationSet(7171);
            ResourceLoader.finishLoading();
            moverSheet.frames = moverFrames;
        }
        if (explosionSheetFrames == null) {
            explosionSheetFrames = ResourceLoader.loadFrames(7174);
            explosionSheet = ResourceLoader.loadAnimationSet(7168);
            ResourceLoader.finishLoading();
            explosionSheet.frames = explosionSheetFrames;
        }
        // Unlike the sheets, the background image is reloaded on every call.
        imgThrownBomb = ResourceLoader.loadImage(7185);
        for (int $i = 0; $i < enemyMovers.length; $i++) {
            if (enemyMovers[$i] == null) {
                enemyMovers[$i] = new Actor();
                enemyMovers[$i].animationSet = moverSheet;
                enemyMovers[$i].setState(0);
                enemyMovers[$i].setFrame(2);
                enemyMovers[$i].setX(moverOrigins[$i][0]);
                enemyMovers[$i].setY(moverOrigins[$i][1]);
                moverX[$i] = (short)enemyMovers[$i].x;
                moverY[$i] = (short)enemyMovers[$i].y;
            }
            // The six AnimationSets are built on the first pass of the mover loop, so with no
            // movers they are never created. They take throwDistance1 to throwDistance3 as they are at that
            // moment, and the last argument separates the two sets made for each row.
            if (arcNearLeft != null) continue;
            arcNearLeft = new Animation(0, 0, throwDistance1, 0);
            arcMidLeft = new Animation(0, 0, throwDistance2, 0);
            arcFarLeft = new Animation(0, 0, throwDistance3, 0);
            arcNearRight = new Animation(0, 0, throwDistance1, 1);
            arcMidRight = new Animation(0, 0, throwDistance2, 1);
            arcFarRight = new Animation(0, 0, throwDistance3, 1);
        }
        // Explosion i starts at mover i's recorded position, so explosionSprites must not outnumber moverX and
        // moverY. renderY is raised by moverHeights[i]: an explosion at y 200 with offset 12 renders
        // from 188. secondExplosionSprites gets a new actor only alongside a new explosion and is not
        // positioned here.
        for (int $i = 0; $i < explosionSprites.length; $i++) {
            if (explosionSprites[$i] != null) continue;
            explosionSprites[$i] = new Actor();
            explosionSprites[$i].animationSet = explosionSheet;
            secondExplosionSprites[$i] = new Actor();
            secondExplosionSprites[$i].animationSet = explosionSheet;
            explosionSprites[$i].setState(6);
            explosionSprites[$i].setFrame(0);
            secondExplosionSprites[$i].setState(6);
            secondExplosionSprites[$i].setFrame(0);
            explosionSprites[$i].setX(moverX[$i]);
            explosionSprites[$i].setY(moverY[$i]);
            renderX[$i] = (short)explosionSprites[$i].x;
            renderY[$i] = (short)(explosionSprites[$i].y - moverHeights[$i]);
        }
    }

	private void initChasers() {
		if (chaserFrames == null) {
			chaserFrames = ResourceLoader.loadFrames(7178);
			chaserSheet = ResourceLoader.loadAnimationSet(7172);
			ResourceLoader.finishLoading();
			chaserSheet.frames = chaserFrames;
		}
		// Only empty slots are filled, so repeated calls keep existing actors; chaserPositions
		// needs a row for every slot of chaserSprites.
		for (int i = 0; i < chaserSprites.length; i++) {
			if (chaserSprites[i] == null) {
				chaserSprites[i] = new Actor();
				chaserSprites[i].animationSet = chaserSheet;
				chaserSprites[i].setState(0);
				chaserSprites[i].setFrame(0);
				chaserSprites[i].setX(chaserPositions[i][0]);
				chaserSprites[i].setY(chaserPositions[i][1]);
				chaserX[i] = (short) chaserSprites[i].x;
				chaserY[i] = (short) chaserSprites[i].y;
			}
		}
	}

    private void initCaptors() {
        captorSheet = ResourceLoader.loadAnimationSet(7170);
        ResourceLoader.finishLoading();
        captorSheet.frames = enemySpriteDefs;
        // Relies on enemySpriteDefs being loaded already; this method never loads it, and unlike
        // the other sets captorSheet is reloaded on every call.
        for (int i = 0; i < captorSprites.length; i++) {
            if (captorSprites[i] == null) {
                captorSprites[i] = new Actor();
                captorSprites[i].animationSet = captorSheet;
                captorSprites[i].setState(2);
                captorSprites[i].setFrame(0);
                captorSprites[i].setX(captorPositions[i][0]);
                captorSprites[i].setY(captorPositions[i][1]);
                captorX[i] = (short) captorSprites[i].x;
			    captorY[i] = (short) captorSprites[i].y;
            }
        }
    }

	private void initHostages() {
		if (hostageFrames == null) {
			hostageFrames = ResourceLoader.loadFrames(2060);
			hostageSheet = ResourceLoader.loadAnimationSet(2048);
			ResourceLoader.finishLoading();
			hostageSheet.frames = hostageFrames;
		}
		for (int i = 0; i < hostageSprites.length; i++) {
			if (hostageSprites[i] == null) {
				hostageSprites[i] = new Actor();
				hostageSprites[i].animationSet = hostageSheet;
				// Slots 0 and 2 start on animation 2, every other slot on animation 0.
				if (i == 0 || i == 2) {
					hostageSprites[i].setState(2);
				} else {
					hostageSprites[i].setState(0);
				}
				hostageSprites[i].setFrame(0);
				hostageSprites[i].setX(hostagePositions[i][0]);
				hostageSprites[i].setY(hostagePositions[i][1]);
				hostageX[i] = (short) hostageSprites[i].x;
				hostageY[i] = (short) hostageSprites[i].y;
			}
		}
		if (imgSpeechBubble == null) {
			imgSpeechBubble = ResourceLoader.loadImage(2082);
		}
	}

	private void loadHudImages() {
		if (imgDoor == null) {
			imgDoor = ResourceLoader.loadImage(3092);
		}
		if (imgHudBackground == null) {
			imgHudBackground = ResourceLoader.loadImage(2076);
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
		if (imgHurtBar == null) {
			imgHurtBar = ResourceLoader.loadImage(2088);
		}
		if (imgBomb == null) {
			imgBomb = ResourceLoader.loadImage(3093);
		}
	}

	private void initLevelState() {
        loadAnimations();
        if (gameMode == 4) {
            hintOpen = true;
            hintX = 30;
            hintY = 70;
        } else {
            hintOpen = false;
        }
        lastSecondMs = System.currentTimeMillis();
        lastTickMs = System.currentTimeMillis();

		if (imgPuzzle == null) {
			imgPuzzle = ResourceLoader.loadImage(4108);
		}
		if (imgHintB == null) {
			imgHintB = ResourceLoader.loadImage(4109);
		}
		if (imgKeyButtons == null) {
			imgKeyButtons = ResourceLoader.loadImage(4115);
		}
		puzzleFramesA = ResourceLoader.loadFrames(4106);
		puzzleSetA = ResourceLoader.loadAnimationSet(4100);
		ResourceLoader.finishLoading();
		puzzleSetA.frames = puzzleFramesA;
		puzzleFramesB = ResourceLoader.loadFrames(4107);
		puzzleSetB = ResourceLoader.loadAnimationSet(4101);
		ResourceLoader.finishLoading();
		puzzleSetB.frames = puzzleFramesB;
		if (puzzleAnimA == null) {
			puzzleAnimA = new Actor();
			puzzleAnimA.animationSet = puzzleSetA;
			puzzleAnimA.setState(0);
			puzzleAnimA.setFrame(0);
			puzzleAnimA.setX(0);
			puzzleAnimA.setY(0);
		}
		if (puzzleAnimB == null) {
			puzzleAnimB = new Actor();
			puzzleAnimB.animationSet = puzzleSetB;
			puzzleAnimB.setState(0);
			puzzleAnimB.setFrame(0);
		}
	}

	private void initBossGates() {
		if (bossGateFrames == null) {
			bossGateFrames = ResourceLoader.loadFrames(2057);
			// The copy runs only on the first call, while bossGateFrames is still null; bossWipeX and
			// bossWipeY must be at least as long as bossGatePositions.
			for (int i = 0; i < bossGatePositions.length; i++) {
				bossWipeX[i] = bossGatePositions[i][0];
				bossWipeY[i] = bossGatePositions[i][1];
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
		for (int i = 0; i < alarmTriggers.length; i++) {
			alarmX[i] = alarmTriggers[i][0];
			alarmY[i] = alarmTriggers[i][1];
		}
	}

	private void initElevators() {
		if (elevatorFrames == null) {
			elevatorFrames = ResourceLoader.loadFrames(2062);
		}
		if (imgElevatorIndicator == null) {
			imgElevatorIndicator = ResourceLoader.loadImage(2084);
		}
		for (int i = 0; i < elevatorPositions.length; i++) {
			elevatorX[i] = elevatorPositions[i][0];
			elevatorY[i] = elevatorPositions[i][1];
		}
	}

	private void copyHintPositions() {
		for (int i = 0; i < hintTriggers.length; i++) {
			hintTriggerX[i] = hintTriggers[i][0];
			hintTriggerY[i] = hintTriggers[i][1];
		}
	}

	private void initPickupTiles() {
		if (pickupSprites == null) {
			pickupSprites = ResourceLoader.loadFrames(2058);
		}
		for (int i = 0; i < pickupPositions.length; i++) {
			pickupX[i] = pickupPositions[i][0];
			pickupY[i] = pickupPositions[i][1];
		}
	}

	private void copyObjectivePositions() {
		// Unlike the other tables, a missing objectivePositions is allowed and leaves objectiveX and
		// objectiveY untouched.
		if (objectivePositions != null) {
			for (int i = 0; i < objectivePositions.length; i++) {
				objectiveX[i] = objectivePositions[i][0];
				objectiveY[i] = objectivePositions[i][1];
			}
		}
	}

	private void drawOverlay(Graphics graphics) {
		if (gameMode == 2) {
			for (int i = 0; i < hintTriggers.length; i++) {
				if (!hintDismissed[i]) {
					drawHighlight(graphics);
					switch (hintKind) {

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
				// while hostageWarning holds.
				if (hostagesKilled == 1 && hostageWarning) {
					bodyText = "Loss of innocent lives will "
							+ "lead to a mission failure.";
					drawHighlight(graphics);
					TextRenderer.drawText(graphics, "", bodyText, hintX + 10,
							hintY, 165, 100, 20, 0);
				} else if (hostagesKilled == 2 && hostageWarning) {
					bodyText = "Too many hostages were killed!";
					drawHighlight(graphics);
					TextRenderer.drawText(graphics, "", bodyText, hintX + 10,
							hintY, 165, 100, 20, 0);
				}
			}
			TextRenderer.drawText(graphics, "", hintText, hintX + 60, hintY + 60, 165,
                           100, 20, 0);
		} else if (gameMode == 4) {
			if (hintOpen) {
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
			if (hintOpen) {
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
			for (int i = 0; i < hintTriggers.length; i++) {
				// The player box is anchored at bottom centre: playerX 120, playerY 200, width 20,
				// height 30 gives a box at 110,170 sized 20 by 30. Targets are stored in world
				// terms and moved to screen terms by the camera.
				if (rectsOverlap(playerX - playerWidth / 2, playerY
						- playerHeight, playerWidth, playerHeight,
						hintTriggerX[i] - cameraX, hintTriggerY[i] - cameraY,
						hintTriggerWidth, hintTriggerHeight)
						&& !hintDismissed[i]) {
					hintOpen = true;
					hintX = 30;
					hintY = 70;
					// Target 0 shows the hostage hint; every other target shows the elevator hint.
					if (i == 0) {
						hintKind = 0;
					} else {
						hintKind = 1;
					}
					// Keys 21 or 8 dismiss the hint and mark the target done so it never triggers
					// again.
					if (isKeyPressed((byte) 21) || isKeyPressed((byte) 8)) {
						hintOpen = false;
						hintDismissed[i] = true;
					}
				}
			}
			if (hostagesKilled == 1 && hostageWarning) {
				if (isKeyPressed((byte) 21) || isKeyPressed((byte) 8)) {
					hostageWarning = false;
					hintOpen = false;
				}
			} else if (hostagesKilled == 2 && hostageWarning) {
				// Dismissing the second message also clears hostagesKilled and sets screenState to
				// 106.
				if (isKeyPressed((byte) 21) || isKeyPressed((byte) 8)) {
					hintOpen = false;
					hostageWarning = false;
					hostagesKilled = 0;
					screenState = 106;
				}
			}
		} else if (gameMode == 4) {
			if (isKeyPressed((byte) 21) || isKeyPressed((byte) 8)) {
				hintOpen = false;
			}
		} else if (gameMode == 5) {
			if (isKeyPressed((byte) 21) || isKeyPressed((byte) 8)) {
				hintOpen = false;
			}
		}
	}

	private void resetLevelStats() { // Initializes HUD counters at level load.
		// Modes other than 2, 3 and 5 keep whatever maxHealth and ammoTotal already hold.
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
			ammoTotal = 50;
		} else if (gameMode == 3) {
			ammoTotal = 60;
		} else if (gameMode == 5) {
			ammoTotal = 120;
		}
		barLost = 0;
	}

	private void animateAmmoCounter() {
		if (ammoCurrent < ammoTop) {
			if (ammoTotal < ammoTop) {
				// Raises the shown count to the smaller of ammoTop and ammoTotal in one call: ammoTop
				// 20, ammoTotal 12 and ammoCurrent 5 end at 12. This loop ends only on reaching ammoTotal,
				// so it relies on ammoCurrent starting at or below it; ammoTotal of zero or less
				// returns at once.
				while (ammoCurrent != ammoTotal) {
					if (ammoTotal <= 0) {
						return;
					}
					ammoCurrent++;
				}
			} else {
				while (ammoCurrent != ammoTop && ammoTotal > 0) {
					ammoCurrent++;
				}
			}
		}
	}

	private void drawHud(Graphics graphics) {
		// Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4).
		BaseCanvas.drawImage(graphics, imgHudBackground, 0, 0, 20);
		BaseCanvas.drawImage(graphics, imgBoss, 152, 9, 20);
		BaseCanvas.drawImage(graphics, imgGem, 180, 4, 20);
		graphics.setColor(0xffffff);
		font.drawString(graphics, new StringBuffer().append(ammoCurrent).toString(),
				170, 16, 20);
		graphics.setColor(0xffffff);
		font.drawString(graphics, new StringBuffer(" / ").append(ammoTotal).toString(), 188,
				16, 20);
		// The bar is clipped barLost pixels short of its full width: a 93 px fill with barLost 30
		// shows 63 px. The clip is reset to the full screen afterwards so later drawing is not cut
		// off.
		graphics.setClip(30, 12, imgHudFill.getWidth() - barLost,
				imgHudFill.getHeight());
		BaseCanvas.drawImage(graphics, imgHudFill, 30, 12, 20);
		if (hitPending) {
			graphics.setClip(30, 12, imgHurtBar.getWidth() - barLost,
					imgHurtBar.getHeight());
			BaseCanvas.drawImage(graphics, imgHurtBar, 30, 12, 20);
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
		player.paint(graphics, 0, 0, 0);
		if (bulletImage == null) {
			bulletImage = ResourceLoader.loadImage(7187);
		}
		for (int i = 0; i < shots.size(); i++) {
			// Direction 0 moves 10 px right per frame, direction 1 moves 10 px left; any other
			// direction stays put.
			if (((Projectile) shots.elementAt(i)).direction == 0) {
				((Projectile) shots.elementAt(i)).x += 10;
			} else if (((Projectile) shots.elementAt(i)).direction == 1) {
				((Projectile) shots.elementAt(i)).x -= 10;
			}
			playerShotX = (short) ((Projectile) shots.elementAt(i)).x;
			playerShotY = (short) ((Projectile) shots.elementAt(i)).y;
			// The mirror flag follows the player's facing, not the projectile's direction.
			if (player.direction == 0) {
				drawClipped(graphics, bulletImage,
						bulletImage.getWidth() / 2,
						bulletImage.getHeight(), playerShotX, playerShotY, 1);
			} else {
				drawClipped(graphics, bulletImage,
						bulletImage.getWidth() / 2,
						bulletImage.getHeight(), playerShotX, playerShotY, 0);
			}
			if (gameMode == 2) {
				// The map is indexed column first; in mode 2 tiles 79, 104 and 105 stop a shot, in
				// mode 3 tile 45, and any shot at screen x 10 or less or 230 or more is dropped.
				// The tile lookup comes first, so the shot's world position must lie inside the
				// map.
				if ((tileMap[(playerShotX + cameraX) / tileWidth][(playerShotY + cameraY)
						/ tileHeight]) == 79
						|| tileMap[(playerShotX + cameraX) / tileWidth][(playerShotY + cameraY)
								/ tileHeight] == 104
						|| tileMap[(playerShotX + cameraX) / tileWidth][(playerShotY + cameraY)
								/ tileHeight] == 105
						|| ((Projectile) shots.elementAt(i)).x <= 10
						|| ((Projectile) shots.elementAt(i)).x >= 230) {
					shots.removeElementAt(i);
					i--;
				} else {
					if (playerShotX + cameraX < cameraX
							|| playerShotX + cameraX > cameraX + 240
							|| ((Projectile) shots.elementAt(i)).x <= 10
							|| ((Projectile) shots.elementAt(i)).x >= 230) {
						shots.removeElementAt(i);
						i--;
					}
				}
			} else if (gameMode == 3) {
				if ((tileMap[(playerShotX + cameraX) / tileWidth][(playerShotY + cameraY)
						/ tileHeight]) == 45
						|| tileMap[(playerShotX + cameraX) / tileWidth][(playerShotY + cameraY)
								/ tileHeight] == 45
						|| ((Projectile) shots.elementAt(i)).x <= 10
						|| ((Projectile) shots.elementAt(i)).x >= 230) {
					shots.removeElementAt(i);
					i--;
				} else {
					if (playerShotX + cameraX < cameraX
							|| playerShotX + cameraX > cameraX + 240
							|| ((Projectile) shots.elementAt(i)).x <= 10
							|| ((Projectile) shots.elementAt(i)).x >= 230) {
						shots.removeElementAt(i);
						i--;
					}
				}
			} else if (((Projectile) shots.elementAt(i)).x <= 10
					|| ((Projectile) shots.elementAt(i)).x >= 230) {
				// In mode 5 no tile stops a shot; it is dropped at either edge of the screen.
				shots.removeElementAt(i);
				i--;
			}
		}
	}

	private void drawGuards(Graphics graphics) {
		for (int i = 0; i < guards.length; i++) {
			guards[i].paint(graphics, -cameraX, -cameraY, 0);
		}
	}

	private void drawPickups(Graphics graphics) {
		for (int i = 0; i < pickupPositions.length; i++) {
			pickupSprites[0].draw(graphics, pickupX[i] - cameraX, pickupY[i]
					- cameraY, 0);
		}
	}

	private void drawMineBlast(Graphics graphics) {
		// triggeredMine indexes both mineExploded and minePositions; a mine whose flag is set never plays again.
		if (mineBlasting && !mineExploded[triggeredMine]) {
			mineBlast.update(super.frameTime);
			mineBlast.setX(minePositions[triggeredMine][0] + 40);
			mineBlast.setY(290);
			// The animation restarts only when switching to animation 7 or to a different mine, so
			// the kill on mineTrigger 1 fires once per start rather than every frame.
			if (mineBlast.state != 7 || triggeredMine != blastingMine) {
				blastingMine = triggeredMine;
				mineBlast.setState(7);
				if (mineTrigger == 1) {
					health = 0;
					barLost = maxHealth;
					dying = true;
				}
			}
			// Frame 11 ends the sequence: the mine is marked done and mineTrigger cleared.
			if (mineBlast.getFrameIndex() == 11) {
				mineBlasting = false;
				mineExploded[triggeredMine] = true;
				mineTrigger = 0;
			}
		}
		// The mineBlast sprite is drawn on every call, even when no mine is active.
		mineBlast.paint(graphics, -cameraX, -cameraY, 0);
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
		for (int i = 0; i < alarmTriggers.length; i++) {
			markerSpritesA[0].draw(graphics, alarmX[i] - cameraX, alarmY[i]
					- cameraY, 0);
			if (guardAlerted) {
				markerSpritesB[0].draw(graphics, alarmX[i] - cameraX, alarmY[i]
						- cameraY, 0);
			}
		}
	}

	private void updatePlayerFrame() {
        player.setState(14);
        if (player.direction == 0) {
            // Facing 0 sits the player 2 px left of the member's spawn x, any other facing 5 px
            // right; the result is in screen terms.
            player.setX(ropeSpawns[latchedIndex][0] - 2 - tileLayer.scrollX);
        } else {
            player.setX(ropeSpawns[latchedIndex][0] + 5 - tileLayer.scrollX);
        }
    }

	private void updateRopes(int ticks) {
        if (ropeMembers != null) {
            for (int i = 0; i < ropeMembers.length; i++) {
                ropeMembers[i].update(ticks);
            }
            boolean hit = checkHit(ropeMembers, player);
            // Contact counts only while the player is in animation 13, 14, 15, 17, 18, 21 or 22;
            // any other animation clears the hit.
            if (player.state == 13 || player.state == 14 || player.state == 17
                    || player.state == 18 || player.state == 15
                    || player.state == 21 || player.state == 22) {
            } else {
                hit = false;
            }
            // While flashing, only animations 21 and 22 can still register contact.
            if (grounded && player.state != 21 && player.state != 22) {
                hit = false;
            }
            if (hit) {
                if (player.state == 13 || player.state == 14 || player.state == 17
                        || player.state == 18 || player.state == 15) {
                    // In 14 or 15 the player follows the member latched earlier in enemyIndex, not
                    // the one just hit; member state 1 leans the player 2 px left, states other
                    // than 0, 1 and 2 lean 2 px right.
                    if (player.state == 14 || player.state == 15) {

                        int lean = 0;
                        short dir;
                        if (player.direction == 0) {
                            if ((dir = ropeMembers[latchedIndex].step) != 0
                                    && dir != 2) {
                                if (dir == 1) {
                                    lean = -2;
                                } else {
                                    lean = 2;
                                }
                            }
                            player.setX(ropeSpawns[latchedIndex][0] - 2 + lean
                                    - tileLayer.scrollX);
                        } else {
                            if ((dir = ropeMembers[latchedIndex].step) != 0
                                    && dir != 2) {
                                if (dir == 1) {
                                    lean = -2;
                                } else {
                                    lean = 2;
                                }
                            }
                            player.setX(ropeSpawns[latchedIndex][0] + 5 + lean
                                    - tileLayer.scrollX);
                        }
                    }
                } else {
                    // In 21 or 22 a new contact latches the member just hit and snaps the player
                    // onto it.
                    latchedIndex = hitIndex;
                    updatePlayerFrame();
                }
            } else {
                // With no contact, 15 falls back to 1 and 13 or 14 to 17.
                if (player.state == 13 || player.state == 14 || player.state == 15) {
                    if (player.state == 15) {
                        player.setState(1);
                    } else {
                        player.setState(17);
                    }
                }
            }
        }
    }

	private void drawRopes(Graphics graphics) {
        if (ropeMembers != null) {
            for (int i = 0; i < ropeMembers.length; i++) {
                // Positions are shifted into screen space only for drawing and shifted back
                // afterwards, so x and y stay in world terms; x 300 with scrollX 120 draws at 180
                // and returns to 300.
                ropeMembers[i].setX(ropeMembers[i].x
                        - tileLayer.scrollX);
                ropeMembers[i].setY(ropeMembers[i].y
                        - tileLayer.scrollY);
                ropeMembers[i].paint(graphics);
                ropeMembers[i].setX(ropeMembers[i].x
                        + tileLayer.scrollX);
                ropeMembers[i].setY(ropeMembers[i].y
                        + tileLayer.scrollY);
            }
        }
    }

	private void initRopes() {
        if (gameMode == 5) {
            Frame[] frames = ResourceLoader.loadFrames(5131);
            AnimationSet set = ResourceLoader.loadAnimationSet(5120);
            ResourceLoader.finishLoading();
            set.frames = frames;
            // ropeSpawns needs at least ropeSpawnCount rows, each holding x, y and the starting
            // animation.
            ropeMembers = new Actor[ropeSpawnCount];
            for (int i = 0; i < ropeMembers.length; i++) {
                ropeMembers[i] = new Actor();
                ropeMembers[i].animationSet = set;
                ropeMembers[i].setState(ropeSpawns[i][2]);
                ropeMembers[i].setX(ropeSpawns[i][0]);
                ropeMembers[i].setY(ropeSpawns[i][1]);
            }
        }
    }

	// Tests every hit box of each nearby group member, shifted by the scroll offset,
	// against the target's hit boxes; remembers the index of the member that was hit.
	private boolean checkHit(Actor[] group, Actor target) {
        if (group != null && target != null) {
            for (int i = 0; i < group.length; i++) {
                if (group[i].x
                        - tileLayer.scrollX >= -120
                        && group[i].x
                        - tileLayer.scrollX <= 360) {
                    int partCount = group[i].getHitBoxCount();
                    for (int j = 0; j < partCount; j++) {
                        int pointCount = group[i].getHitBoxes(groupHitBoxes, j);
                        for (int k = 0; k < pointCount; k++) {
                            Point groupPoint = groupHitBoxes[k];
                            Point groupPointCopy = groupPoint;
                            // The copy names the same Point, so both offsets land on the one
                            // shared object in groupHitBoxes; the points are offset in place and must
                            // be refilled by getHitBoxes before each use.
                            groupPoint.x += group[i].x
                                    - tileLayer.scrollX;
                            groupPointCopy.y += group[i].y
                                    - tileLayer.scrollY;
                            int targetPartCount = target.getHitBoxCount();
                            for (int l = 0; l < targetPartCount; l++) {
                                int targetPointCount = target.getHitBoxes(targetHitBoxes, l);
                                for (int m = 0; m < targetPointCount; m++) {
                                    Point hitPoint = targetHitBoxes[m];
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
   
   private void drawDrops(Graphics g) {
	    animTick++;
	    // animFrame advances once every 4 calls and cycles through 0 to 4.
	    if (animTick % 4 == 0) {
	        animFrame++;
	    }
	    if (animFrame > 4) {
	        animFrame = 0;
	    }
	    // Отрисовка летающих объектов
	    if (healthDropVisible) {
	        BaseCanvas.drawImage(g, imgHealthDrop, healthDropX - cameraX, healthDropY - cameraY, 20);
	        drawClipped(g, imgDropOverlay, imgDropOverlay.getWidth() / 4, imgDropOverlay.getHeight(), healthDropX - cameraX - 7, healthDropY - cameraY - flyOffset, animFrame);
	    }
	    if (ammoDropVisible) {
	        BaseCanvas.drawImage(g, imgAmmoDrop, ammoDropX - cameraX, ammoDropY - cameraY, 20);
	        drawClipped(g, imgDropOverlay, imgDropOverlay.getWidth() / 4, imgDropOverlay.getHeight(), ammoDropX - cameraX, ammoDropY - cameraY - flyOffset, animFrame);
	    }
	    // Проверка на столкновение с игроком
	    if (rectsOverlap(playerX - playerWidth / 2, playerY - playerHeight, playerWidth, playerHeight, healthDropX - cameraX, healthDropY - cameraY, imgHealthDrop.getWidth(), imgHealthDrop.getHeight()) && healthDropVisible) {
	        healthDropVisible = false;
	        health += 40;
	        // Picking up the health drop goes through applyHit so the bar is recomputed. This also
	        // deals no hit, since hitKind is cleared once a hit is dealt: health 30 ends at 70.
	        applyHit();
	    }
	    // Аналогичная проверка для другого объекта
	    if (rectsOverlap(playerX - playerWidth / 2, playerY - playerHeight, playerWidth, playerHeight, ammoDropX - cameraX, ammoDropY - cameraY, imgAmmoDrop.getWidth(), imgAmmoDrop.getHeight()) && ammoDropVisible) {
	        ammoDropVisible = false;
	        // When ammo runs out, meleeMode is cleared before the refill of 20.
	        if (ammoTotal < 1) {
	            meleeMode = false;
	        }
	        ammoTotal += 20;
	    }
	}
	   
   private void drawMainEnemies(Graphics g) {
	    for (int i = 0; i < enemies.length; i++) {
	        if (!enemyGone[i]) {
	            enemies[i].paint(g, -cameraX, -cameraY, 0);
	        }
	        // Проверка активности врага
	        if (enemyDead[i] && !enemyGone[i]) {
	            // enemyDeathTimer[i] counts frames since the enemy was killed. At 11 a drop may
	            // spawn, and at 12 enemyGone[i] is set, so the enemy is neither drawn nor counted
	            // again.
	            enemyDeathTimer[i]++;
	            // Если enemyDeathTimer[i] равен 11, то устанавливаем флаги
	            if (enemyDeathTimer[i] == 11 && !ammoDropVisible && !healthDropVisible) {
	            	healthDropX = enemyX[i]; //встанет где убитый упал
	                // playerY is in screen space, so adding cameraY gives a world Y 10 px above
	                // the player's feet.
	                healthDropY = playerY + cameraY - 10;
	                ammoDropX = enemyX[i];
	                ammoDropY = playerY + cameraY - 10;
	                checkTriggers();
	            }
	        }
	        if (enemyDead[i]) {
	            if (enemyDeathTimer[i] % 12 == 0) {
	            	enemyDeathTimer[i]=12;
	            	enemyGone[i]=true;
	            }
	        }
	    }
	}
    
    private void checkTriggers() {
   	 // Первое событие: здоровье ниже половины
       if (health < (maxHealth / 2) && !healthDropSpawned){
       	   // The health drop is considered only below half of maxHealth, and healthDropSpawned
       	   // blocks a second spawn while it is set.
       	   dropRoll = randomInRange(0, 2, 10);
       	   if (dropRoll == 1) {
       	       healthDropSpawned=true;
       	       healthDropVisible=true;
       	   }
       	}
   	 // Второе событие: мало патронов
		if (ammoTotal < 30 && !ammoDropSpawned) {
               dropRoll = randomInRange(0, 1, 10);
                if (dropRoll == 1) {
                    ammoDropSpawned = true;
                    ammoDropVisible = true;
                }
            }
       }
    
   private void drawEnemyShots(Graphics g) {

		for (int i = 0; i < enemyShots.size(); i++) {
			// Direction 0 moves right and 1 moves left, 7 px per frame. Other values leave the
			// shot in place.
			if (((Projectile) this.enemyShots.elementAt(i)).direction == 0) {
				((Projectile) this.enemyShots.elementAt(i)).x += 7;
			} else if(((Projectile) this.enemyShots.elementAt(i)).direction == 1) {
				((Projectile) this.enemyShots.elementAt(i)).x -= 7;
			}

			shotX = (short) ((Projectile) this.enemyShots.elementAt(i)).x;
			shotY = (short) ((Projectile) this.enemyShots.elementAt(i)).y;


			if (((Projectile) this.enemyShots.elementAt(i)).direction == 0) {
				drawClipped(g, bulletImage, bulletImage.getWidth() / 2, bulletImage.getHeight(), shotX, shotY, 1);
			} else if (((Projectile) this.enemyShots.elementAt(i)).direction == 1) {
				drawClipped(g, bulletImage, bulletImage.getWidth() / 2, bulletImage.getHeight(), shotX, shotY, 0);
			}

			// Снаряд исчезает на тайлах 104 и 105, а в режиме 2 ещё и на тайле 79
			if (tileMap[(shotX + cameraX) / tileWidth][(shotY + cameraY) / tileHeight] != 104
					&& tileMap[(shotX + cameraX) / tileWidth][(shotY + cameraY) / tileHeight] != 105
					&& !(tileMap[(shotX + cameraX) / tileWidth][(shotY + cameraY) / tileHeight] == 79 && gameMode == 2)) {
				if (rectsOverlap(shotX, shotY, 6, 2, playerX - (playerWidth / 2), playerY - playerHeight,
						playerWidth, playerHeight) && !dying) {
					enemyShots.removeElementAt(i);
					i--;
					hitPending = true;
					// A bullet hit selects the 1-point hit for applyHit.
					hitKind = hitSmall;
				} else if (shotX + cameraX < cameraX || shotX + cameraX > cameraX + 240) {
					enemyShots.removeElementAt(i);
					i--;
				}
			} else{
				enemyShots.removeElementAt(i);
				i--;
			}

		}
	}
    private void applyHit() {
        // hitKind picks the hit size: hitSmall costs 1 point, cooldownMax 3, hitLarge 25,
        // and hitKill sets health to zero. Any other value leaves health unchanged but still
        // redraws the bar.
        if (hitKind == hitSmall) {
            health--;
        } else if (hitKind == cooldownMax) {
            health -= 3;
        } else if (hitKind == hitLarge) {
            health -= 25;
        } else if (hitKind == hitKill) {
            health = 0;
        }

        // Multiply before dividing so integer division keeps precision. With barMax 60 and health
        // 45 of 100, barFill is 60*45/100 = 27 and barLost is 33.
        barFill = barMax * health / maxHealth;
        barLost = barMax - barFill;

        // Обработка смерти
        if (health <= 0) {
            dying = true;
           
         // After death, health is restored to full, and dying stays set, so shots stop hitting
         // the player.
         health = maxHealth;
        }
    }
   // методы отрисовки для разных объектов на уровне
   private void drawObjects(Graphics g) {
		for (int i = 0; i < objectPositions5122.length; i++) {
			// Only objects within 120 px outside either edge of the 240 px view, relative to
			// camera.x, are drawn.
			if (objectPositions5122[i][0] - tileLayer.scrollX >= -120 && objectPositions5122[i][0] - tileLayer.scrollX <= 360) {
				objectFrames5122[0].draw(g, objectPositions5122[i][0] - cameraX, objectPositions5122[i][1] - cameraY, 0);
			}
		}
		for (int i = 0; i < objectPositions5123.length; i++) {
			if (objectPositions5123[i][0] - tileLayer.scrollX >= -120 && objectPositions5123[i][0] - tileLayer.scrollX <= 360) {
				objectFrames5123[0].draw(g, objectPositions5123[i][0] - cameraX, objectPositions5123[i][1] - cameraY, 0);
			}
		}

		for (int i = 0; i < objectPositions5121.length; i++) {
			objectFrames5121[0].draw(g, objectPositions5121[i][0] - cameraX, objectPositions5121[i][1] - cameraY, 0);
		}
		for (int i = 0; i < objectPositions5124.length; i++) {
			if (objectPositions5124[i][0] - tileLayer.scrollX >= -120 && objectPositions5124[i][0] - tileLayer.scrollX <= 360) {
				objectFrames5124[0].draw(g, objectPositions5124[i][0] - cameraX, objectPositions5124[i][1] - cameraY, 0);
			}
		}
		for (int i = 0; i < minePositions.length; i++) {
			if (minePositions[i][0] - tileLayer.scrollX >= -120 && minePositions[i][0] - tileLayer.scrollX <= 360) {
				mineFrames[0].draw(g, minePositions[i][0] - cameraX, minePositions[i][1] - cameraY, 0);
				// The trigger is a 25x10 box offset from the mine. Checking triggeredMine != i keeps
				// the same mine from firing again until another mine is passed.
				if (rectsOverlap(playerX - (playerWidth / 2), playerY - playerHeight, playerWidth, playerHeight,
						minePositions[i][0] - cameraX + 30, minePositions[i][1] - cameraY - 25, 25, 10) && triggeredMine != i) {
					triggeredMine = i;
					mineBlasting = true;
					mineTrigger=1;	
				}
			}
		}
		for (int i = 0; i < bombPos.length; i++) {
				if (bombPos[i][0] - tileLayer.scrollX >= -120 && bombPos[i][0] - tileLayer.scrollX <= 360) {
					bombFrames[0].draw(g, bombPos[i][0] - cameraX, bombPos[i][1] - cameraY, 0);
				}
			}
	}
   private void drawFlags(Graphics g) {
	   for (int i = 0; i < flagPos.length; i++) {
			if (flagPos[i][0] - tileLayer.scrollX >= -120 && flagPos[i][0] - tileLayer.scrollX <= 360) {
			flagFrames[0].draw(g, flagPos[i][0] - cameraX, flagPos[i][1] - cameraY, 0);
			}
		}
	   
   }
   private void drawClouds(Graphics g) {
		for (int i = 0; i < cloudPos.length; i++) {
			cloudFrames[0].draw(g, cloudPos[i][0] - cameraX, cloudPos[i][1] - cameraY , 0);
		}
	}
 
    /**
     * Simulation and drawing share this method: each call moves every live bomb one step and may
     * kill the player, so bomb speed and damage timing follow how often it is called. Every
     * per-enemy array used here (the six bomb flags, moverDead, moverGone, moverDeathTimer, moverOrigins,
     * moverHeights, moverX and explosionSprites) is indexed by enemy and needs at least enemyMovers.length
     * entries.
     */
    private void drawMovers(Graphics graphics)   {
        int i;
        
        for (i=0; i<enemyMovers.length; i++){
             // An airborne enemy is neither painted nor drops bombs on this call.
             if( !moverGone[i] ) enemyMovers[i].paint(graphics, -cameraX, -cameraY, 0);
             // Boss countdown in moverDeathTimer. Starting from 0 it reads 5 on the fifth call, when
             // the fly points are set, and 6 on the sixth, when the enemy turns airborne. If a
             // trigger is pending or locked at 5, that chance is gone, because the counter passes
             // 5 only once unless it is reset.
             if ((moverDead[i])&&(!moverGone[i])) {
                      moverDeathTimer[i]++ ;
                 if ((moverDeathTimer[i]==5)&&(!ammoDropVisible)&&(!healthDropVisible)) {
                    healthDropX=moverX[i];
                    // playerY is a screen coordinate, so adding cameraY gives world y. Both fly
                    // points start at the same spot, 10 pixels above the player and under the
                    // enemy's x.
                    healthDropY=playerY+(cameraY)-10;
                    ammoDropX=moverX[i];
                    ammoDropY=playerY+(cameraY)-10;
                    checkTriggers() ;
                 }
             }
                    
             if ((moverDead[i])) {
                 // This also runs for an enemy that is already airborne, pinning its counter at 6.
                 // A boss whose counter is 0 while airborne is set to 6 as well.
                 if ((moverDeathTimer[i] % 6==0)) {
                     moverDeathTimer[i]=6;
                     moverGone[i]=true;
                 }
             }

             // Each flag below drops one bomb along its path, to the left or right of the enemy
             if ((!moverGone[i])) {
                    // One Animation object serves this bomb kind for every enemy, so its step,
                    // saved point and done flag carry over from one enemy's bomb to the next
                    // within the same call.
                    if (bombNearLeft[i]) {
                        // Each call skips 10 path points. Starting from step 20 with a pathLength
                        // of 100, seven calls take step to 90. From then on the path is left
                        // behind, and the point at step 90 itself drifts 5 left and 10 down per
                        // call.
                        if (arcNearLeft.step<(arcNearLeft.pathLength - 10) ) {

                            // After each advance, savedX and savedY hold the point 10 before the
                            // current step. The ending branches write them back over the point
                            // edited by the drift.
                            arcNearLeft.savedX=arcNearLeft.pathX[  arcNearLeft.step ] ;             //Store the current values.
                            arcNearLeft.savedY=arcNearLeft.pathY[  arcNearLeft.step ] ;
                            arcNearLeft.step+=10;
                            arcNearLeft.done=false;
                        }     

                        else {
                            // This edits the shared path array in place, which is why every way a
                            // bomb can end writes the saved point back.
                            arcNearLeft.pathX[  arcNearLeft.step ]-=5;
                            arcNearLeft.pathY[  arcNearLeft.step ]+=10;           //falling down by 10
                        }
                        
                        
                        // The player box is four player widths wide, centred on playerX, and one
                        // height tall above playerY, in screen coordinates. The bomb box is the
                        // size of imgThrownBomb. The latch is tested before landing, so a bomb
                        // that reaches the player on its landing call still kills.
                        if (rectsOverlap(playerX-2*playerWidth, playerY-playerHeight, 4*playerWidth, playerHeight,arcNearLeft.pathX[  arcNearLeft.step ] + moverOrigins[i][0] -cameraX - (throwDistance1 - 15)  , arcNearLeft.pathY[  arcNearLeft.step  ] + moverOrigins[i][1] -cameraY - moverHeights[i]/2, imgThrownBomb.getWidth() , imgThrownBomb.getHeight() ) && !playerInBlast)          //Enlarged player hitbox
                        {
                            // playerInBlast is a single field for all bombs. Once set, it stays
                            // set until some bomb ends by landing or by reaching the bottom, and
                            // that bomb's ending decides the kill.
                            playerInBlast=true;
                        }
                        
                        try {
                                    //Tile collision
                            
                            switch (gameMode) {
                                // In mode 1 nothing assigns the three landed flags, so the check
                                // below reads whatever they held from an earlier bomb.
                                case 1:

                                    break;

                                case 2:
                                        // Tile lookups use world coordinates (no camera) divided
                                        // by 8, and tileMap is indexed column first. Example:
                                        // world x 100 and y 37 read tileMap[12][4]. moverHeights is
                                        // a byte halved with integer division, so 7 gives 3 and -7
                                        // gives -3.
                                        landedOnFirst=( tileMap[(  arcNearLeft.pathX[  arcNearLeft.step ] + moverOrigins[i][0] - (throwDistance1 - 15) )/8][(  arcNearLeft.pathY[  arcNearLeft.step  ] + moverOrigins[i][1] -moverHeights[i]/2 )/8] == 0) ;
                                        landedOnSecond=( tileMap[(  arcNearLeft.pathX[  arcNearLeft.step ] + moverOrigins[i][0] - (throwDistance1 - 15) )/8][(  arcNearLeft.pathY[  arcNearLeft.step  ] + moverOrigins[i][1] -moverHeights[i]/2 )/8] == 101) ;
                                        landedOnThird=( tileMap[(  arcNearLeft.pathX[  arcNearLeft.step ] + moverOrigins[i][0] - (throwDistance1 - 15) )/8][(  arcNearLeft.pathY[  arcNearLeft.step  ] + moverOrigins[i][1] -moverHeights[i]/2 )/8] == 102) ;
                                break;

                                case 3:
                                        // Mode 3 lands on tile values 229 to 231 instead of 0, 101
                                        // and 102.
                                        landedOnFirst=( tileMap[(  arcNearLeft.pathX[  arcNearLeft.step ] + moverOrigins[i][0] - (throwDistance1 - 15) )/8][(  arcNearLeft.pathY[  arcNearLeft.step  ] + moverOrigins[i][1] -moverHeights[i]/2 )/8] == 229) ;
                                        landedOnSecond=( tileMap[(  arcNearLeft.pathX[  arcNearLeft.step ] + moverOrigins[i][0] - (throwDistance1 - 15) )/8][(  arcNearLeft.pathY[  arcNearLeft.step  ] + moverOrigins[i][1] -moverHeights[i]/2 )/8] == 230) ;
                                        landedOnThird=( tileMap[(  arcNearLeft.pathX[  arcNearLeft.step ] + moverOrigins[i][0] - (throwDistance1 - 15) )/8][(  arcNearLeft.pathY[  arcNearLeft.step  ] + moverOrigins[i][1] -moverHeights[i]/2 )/8] == 231) ;
                                break;

                                case 5:

                                break;
                            }        
                              
                             // Mode 5 has no tile landing. Its bombs end only at the screen-bottom
                             // test below.
                             if (gameMode!=5) {
                             if ((landedOnFirst)||(landedOnSecond)||(landedOnThird)) {

                                    // Ending order is: clear the flag so the bomb stops, hide it
                                    // with done, settle damage, consume the latch, then place the
                                    // explosion sprite at the landing point in world coordinates.
                                    // hitKind is reloaded from hitLarge on each kill.
                                    bombNearLeft[i]=false;
                                    arcNearLeft.done=true;
                                    if (playerInBlast) {hitPending=true;hitKind = hitLarge;}  
                                    playerInBlast=false;
                                    explosionSprites[i].setX(arcNearLeft.pathX[  arcNearLeft.step ] + moverOrigins[i][0]-(throwDistance1));                           //Explosion Sprite
                                    explosionSprites[i].setY(arcNearLeft.pathY[  arcNearLeft.step  ] + moverOrigins[i][1]-moverHeights[i]/2);
                                    // Frame 8 of the block sprite is the frame used for every
                                    // explosion here.
                                    explosionSprites[i].setFrame(8);
                                    arcNearLeft.pathX[  arcNearLeft.step ] =arcNearLeft.savedX;
                                    arcNearLeft.pathY[  arcNearLeft.step  ] =arcNearLeft.savedY;
                                    // The next drop of this kind starts at step 20, not 0.
                                    arcNearLeft.step=20;
                             } }
                       }

                        catch (Exception e) {
                                    // Any exception in the lookup, such as a cell index past
                                    // either end of tileMap, ends the bomb quietly: no explosion,
                                    // no damage, and playerInBlast is left as it was.
                                    bombNearLeft[i]=false;
                                      arcNearLeft.done=true;
                                     arcNearLeft.pathX[  arcNearLeft.step ] =arcNearLeft.savedX;
                                     arcNearLeft.pathY[  arcNearLeft.step  ] =arcNearLeft.savedY;
                                     arcNearLeft.step=20;
                        }
        
                             // Mode 5 ending is screen y past 289. The latched hit only kills if
                             // the player is also below y 260, so a player higher on the screen
                             // survives a bomb that touched it in flight.
                             if(((arcNearLeft.pathY[  arcNearLeft.step  ] + moverOrigins[i][1]-cameraY-moverHeights[i]/2 >  289) && (gameMode==5))
                                        ) {                                  //Bomb reached the bottom of the screen.

                                bombNearLeft[i]=false;
                                 arcNearLeft.done=true;
                                 if ((playerInBlast)&&(playerY>260)) {hitPending=true;hitKind = hitLarge;} 
                                 playerInBlast=false;
                                 explosionSprites[i].setX(arcNearLeft.pathX[  arcNearLeft.step ] + moverOrigins[i][0]-(throwDistance1));                           //Explosion Sprite
                                 explosionSprites[i].setY(arcNearLeft.pathY[  arcNearLeft.step  ] + moverOrigins[i][1]-moverHeights[i]/2);
                                 explosionSprites[i].setFrame(8);
                                 arcNearLeft.pathX[  arcNearLeft.step ] =arcNearLeft.savedX;
                                 arcNearLeft.pathY[  arcNearLeft.step  ] =arcNearLeft.savedY;
                                 arcNearLeft.step=20;
                    }     

                           // done was cleared when the step advanced, so a bomb that ended on this
                           // call is no longer drawn.
                           if ((!arcNearLeft.done)) {

                               // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the path point is
                               // the image's top-left corner.
                               BaseCanvas.drawImage(graphics, imgThrownBomb, arcNearLeft.pathX[  arcNearLeft.step ] + moverOrigins[i][0] -cameraX  -throwDistance1 , arcNearLeft.pathY[  arcNearLeft.step  ] + moverOrigins[i][1] -cameraY-moverHeights[i]/2, 20);
                           }
                    }
       
                    
                    // Right-hand twin of the bomb above: the drift is +5 and throwDistance1 is added
                    // rather than subtracted.
                    if (bombNearRight[i]) {
                        if (arcNearRight.step<(arcNearRight.pathLength - 10) ) {

                            arcNearRight.savedX=arcNearRight.pathX[  arcNearRight.step ] ;             //Store the current values.
                            arcNearRight.savedY=arcNearRight.pathY[  arcNearRight.step ] ;
                            arcNearRight.step+=10;
                            arcNearRight.done=false;
                        }     

                        else {
                            arcNearRight.pathX[  arcNearRight.step ]+=5;
                            arcNearRight.pathY[  arcNearRight.step ]+=10;           //falling down by 10
                        }
                        
                        
                        if (rectsOverlap(playerX-2*playerWidth, playerY-playerHeight, 4*playerWidth, playerHeight,arcNearRight.pathX[  arcNearRight.step ] + moverOrigins[i][0] -cameraX + throwDistance1  , arcNearRight.pathY[  arcNearRight.step  ] + moverOrigins[i][1] -cameraY - moverHeights[i]/2, imgThrownBomb.getWidth() , imgThrownBomb.getHeight() ) && !playerInBlast)          //Enlarged player hitbox
                        {
                            playerInBlast=true;
                        }
                        
                        try {
                                    //Tile collision
                            
                            switch (gameMode) {
                                case 1:

                                    break;

                                case 2:
                                        landedOnFirst=( tileMap[(  arcNearRight.pathX[  arcNearRight.step ] + moverOrigins[i][0] + throwDistance1 )/8][(  arcNearRight.pathY[  arcNearRight.step  ] + moverOrigins[i][1] -moverHeights[i]/2 )/8] == 0) ;
                                        landedOnSecond=( tileMap[(  arcNearRight.pathX[  arcNearRight.step ] + moverOrigins[i][0] + throwDistance1 )/8][(  arcNearRight.pathY[  arcNearRight.step  ] + moverOrigins[i][1] -moverHeights[i]/2 )/8] == 101) ;
                                        landedOnThird=( tileMap[(  arcNearRight.pathX[  arcNearRight.step ] + moverOrigins[i][0] + throwDistance1 )/8][(  arcNearRight.pathY[  arcNearRight.step  ] + moverOrigins[i][1] -moverHeights[i]/2 )/8] == 102) ;
                                break;

                                case 3:
                                        landedOnFirst=( tileMap[(  arcNearRight.pathX[  arcNearRight.step ] + moverOrigins[i][0] + throwDistance1 )/8][(  arcNearRight.pathY[  arcNearRight.step  ] + moverOrigins[i][1] -moverHeights[i]/2 )/8] == 229) ;
                                        landedOnSecond=( tileMap[(  arcNearRight.pathX[  arcNearRight.step ] + moverOrigins[i][0] + throwDistance1 )/8][(  arcNearRight.pathY[  arcNearRight.step  ] + moverOrigins[i][1] -moverHeights[i]/2 )/8] == 230) ;
                                        landedOnThird=( tileMap[(  arcNearRight.pathX[  arcNearRight.step ] + moverOrigins[i][0] + throwDistance1 )/8][(  arcNearRight.pathY[  arcNearRight.step  ] + moverOrigins[i][1] -moverHeights[i]/2 )/8] == 231) ;
                                break;

                                case 5:

                                break;
                            }        
                            
                             if (gameMode!=5) {
                             if ((landedOnFirst)||(landedOnSecond)||(landedOnThird)) {

                                    bombNearRight[i]=false;
                                    arcNearRight.done=true;
                                    if (playerInBlast) {hitPending=true;hitKind = hitLarge;}  
                                    playerInBlast=false;
                                    explosionSprites[i].setX(arcNearRight.pathX[  arcNearRight.step ] + moverOrigins[i][0]+(throwDistance1));                           //Explosion Sprite
                                    explosionSprites[i].setY(arcNearRight.pathY[  arcNearRight.step  ] + moverOrigins[i][1] -moverHeights[i]/2);
                                    explosionSprites[i].setFrame(8);
                                    arcNearRight.pathX[  arcNearRight.step ] =arcNearRight.savedX;
                                    arcNearRight.pathY[  arcNearRight.step  ] =arcNearRight.savedY;
                                    arcNearRight.step=20;
                             } }
                       }

                        catch (Exception e) {
                                    bombNearRight[i]=false;
                                     arcNearRight.done=true;
                                     arcNearRight.pathX[  arcNearRight.step ] =arcNearRight.savedX;
                                     arcNearRight.pathY[  arcNearRight.step  ] =arcNearRight.savedY;
                                     arcNearRight.step=20;
                        }
        
                             if(((arcNearRight.pathY[  arcNearRight.step  ] + moverOrigins[i][1]-cameraY-moverHeights[i]/2 >  289) && (gameMode==5))
                                        ) {                                  //Bomb reached the bottom of the screen.

                                bombNearRight[i]=false;
                                 arcNearRight.done=true;
                                 if ((playerInBlast)&&(playerY>260)) {hitPending=true;hitKind = hitLarge;} 
                                 playerInBlast=false;
                                 explosionSprites[i].setX(arcNearRight.pathX[  arcNearRight.step ] + moverOrigins[i][0]+(throwDistance1));                           //Explosion Sprite
                                 explosionSprites[i].setY(arcNearRight.pathY[  arcNearRight.step  ] + moverOrigins[i][1] -moverHeights[i]/2);
                                 explosionSprites[i].setFrame(8);
                                 arcNearRight.pathX[  arcNearRight.step ] =arcNearRight.savedX;
                                 arcNearRight.pathY[  arcNearRight.step  ] =arcNearRight.savedY;
                                 arcNearRight.step=20;
                    }     

                           if ((!arcNearRight.done)) {

                               BaseCanvas.drawImage(graphics, imgThrownBomb, arcNearRight.pathX[  arcNearRight.step ] + moverOrigins[i][0] -cameraX  + throwDistance1 , arcNearRight.pathY[  arcNearRight.step  ] + moverOrigins[i][1] -cameraY-moverHeights[i]/2, 20);
                           }
                    }


                    // The second pair uses throwDistance2 as its horizontal offset. This one drifts
                    // left.
                    if (bombMidLeft[i]) {
                        if (arcMidLeft.step<(arcMidLeft.pathLength - 10) ) {

                            arcMidLeft.savedX=arcMidLeft.pathX[  arcMidLeft.step ] ;             //Store the current values.
                            arcMidLeft.savedY=arcMidLeft.pathY[  arcMidLeft.step ] ;
                            arcMidLeft.step+=10;
                            arcMidLeft.done=false;
                        }     

                        else {
                            arcMidLeft.pathX[  arcMidLeft.step ]-=5;
                            arcMidLeft.pathY[  arcMidLeft.step ]+=10;           //falling down by 10
                        }
                        
                        
                        if (rectsOverlap(playerX-2*playerWidth, playerY-playerHeight, 4*playerWidth, playerHeight,arcMidLeft.pathX[  arcMidLeft.step ] + moverOrigins[i][0] -cameraX - (throwDistance2 - 15)  , arcMidLeft.pathY[  arcMidLeft.step  ] + moverOrigins[i][1] -cameraY - moverHeights[i]/2, imgThrownBomb.getWidth() , imgThrownBomb.getHeight() ) && !playerInBlast)          //Enlarged player hitbox
                        {
                            playerInBlast=true;
                        }
                        
                        try {
                                    //Tile collision
                        
                            switch (gameMode) {
                                case 1:

                                    break;

                                case 2:
                                        landedOnFirst=( tileMap[(  arcMidLeft.pathX[  arcMidLeft.step ] + moverOrigins[i][0] - (throwDistance2 - 15) )/8][(  arcMidLeft.pathY[  arcMidLeft.step  ] + moverOrigins[i][1] -moverHeights[i]/2 )/8] == 0) ;
                                        landedOnSecond=( tileMap[(  arcMidLeft.pathX[  arcMidLeft.step ] + moverOrigins[i][0] - (throwDistance2 - 15) )/8][(  arcMidLeft.pathY[  arcMidLeft.step  ] + moverOrigins[i][1] -moverHeights[i]/2 )/8] == 101) ;
                                        landedOnThird=( tileMap[(  arcMidLeft.pathX[  arcMidLeft.step ] + moverOrigins[i][0] - (throwDistance2 - 15) )/8][(  arcMidLeft.pathY[  arcMidLeft.step  ] + moverOrigins[i][1] -moverHeights[i]/2 )/8] == 102) ;
                                break;

                                case 3:
                                        landedOnFirst=( tileMap[(  arcMidLeft.pathX[  arcMidLeft.step ] + moverOrigins[i][0] - (throwDistance2 - 15) )/8][(  arcMidLeft.pathY[  arcMidLeft.step  ] + moverOrigins[i][1] -moverHeights[i]/2 )/8] == 229) ;
                                        landedOnSecond=( tileMap[(  arcMidLeft.pathX[  arcMidLeft.step ] + moverOrigins[i][0] - (throwDistance2 - 15) )/8][(  arcMidLeft.pathY[  arcMidLeft.step  ] + moverOrigins[i][1] -moverHeights[i]/2 )/8] == 230) ;
                                        landedOnThird=( tileMap[(  arcMidLeft.pathX[  arcMidLeft.step ] + moverOrigins[i][0] - (throwDistance2 - 15) )/8][(  arcMidLeft.pathY[  arcMidLeft.step  ] + moverOrigins[i][1] -moverHeights[i]/2 )/8] == 231) ;
                                break;
                                
                                case 5:

                                break;
                            }        
                                if (gameMode!=5) {
                            if ((landedOnFirst)||(landedOnSecond)||(landedOnThird)) {

                                   bombMidLeft[i]=false;
                                    arcMidLeft.done=true;
                                    if (playerInBlast) {hitPending=true;hitKind = hitLarge;}  
                                    playerInBlast=false;
                                               
                                    // The explosion here sits 7 pixels further left and 5 higher
                                    // than this bomb's drawn position.
                                    explosionSprites[i].setX(arcMidLeft.pathX[  arcMidLeft.step ] + moverOrigins[i][0]-(throwDistance2+7));                           //Explosion Sprite
                                    explosionSprites[i].setY(arcMidLeft.pathY[  arcMidLeft.step  ] + moverOrigins[i][1] -moverHeights[i]/2-5);
                                    explosionSprites[i].setFrame(8);
                                    arcMidLeft.pathX[  arcMidLeft.step ] =arcMidLeft.savedX;
                                    arcMidLeft.pathY[  arcMidLeft.step  ] =arcMidLeft.savedY;
                                    arcMidLeft.step=20;
                            } }
                       }

                        catch (Exception e) {
                                 // Unlike the first pair, this catch and the later ones log the
                                 // exception before ending the bomb.
                                 System.out.println(" Exception in middlebomb "+e);
                                  bombMidLeft[i]=false;
                                    arcMidLeft.done=true;
                                     arcMidLeft.pathX[  arcMidLeft.step ] =arcMidLeft.savedX;
                                     arcMidLeft.pathY[  arcMidLeft.step  ] =arcMidLeft.savedY;
                                     arcMidLeft.step=20;
                        }
        
                             if(((arcMidLeft.pathY[  arcMidLeft.step  ] + moverOrigins[i][1]-cameraY-moverHeights[i]/2 >  289) && (gameMode==5))
                                        ) {                                  //Bomb reached the bottom of the screen.

                                bombMidLeft[i]=false;
                                 arcMidLeft.done=true;
                                 if ((playerInBlast)&&(playerY>260)) {hitPending=true;hitKind = hitLarge;} 
                                 playerInBlast=false;
                                 explosionSprites[i].setX(arcMidLeft.pathX[  arcMidLeft.step ] + moverOrigins[i][0]-(throwDistance2-15));                           //Explosion Sprite
                                 explosionSprites[i].setY(arcMidLeft.pathY[  arcMidLeft.step  ] + moverOrigins[i][1] -moverHeights[i]/2);
                                 explosionSprites[i].setFrame(8);
                                 arcMidLeft.pathX[  arcMidLeft.step ] =arcMidLeft.savedX;
                                 arcMidLeft.pathY[  arcMidLeft.step  ] =arcMidLeft.savedY;
                                 arcMidLeft.step=20;
                    }     

                           if ((!arcMidLeft.done)) {

                               BaseCanvas.drawImage(graphics, imgThrownBomb, arcMidLeft.pathX[  arcMidLeft.step ] + moverOrigins[i][0] -cameraX  - throwDistance2 , arcMidLeft.pathY[  arcMidLeft.step  ] + moverOrigins[i][1] -cameraY-moverHeights[i]/2, 20);
                           }
                    }
       
                    
                    // Right-hand twin of the bomb above, with throwDistance2 added and a drift of +5.
                    if (bombMidRight[i]) {
                        if (arcMidRight.step<(arcMidRight.pathLength - 10) ) {

                            arcMidRight.savedX=arcMidRight.pathX[  arcMidRight.step ] ;             //Store the current values.
                            arcMidRight.savedY=arcMidRight.pathY[  arcMidRight.step ] ;
                            arcMidRight.step+=10;
                            arcMidRight.done=false;
                        }     

                        else {
                            arcMidRight.pathX[  arcMidRight.step ]+=5;
                            arcMidRight.pathY[  arcMidRight.step ]+=10;           //falling down by 10
                        }
                        
                        
                        if (rectsOverlap(playerX-2*playerWidth, playerY-playerHeight, 4*playerWidth, playerHeight,arcMidRight.pathX[  arcMidRight.step ] + moverOrigins[i][0] -cameraX + throwDistance2  , arcMidRight.pathY[  arcMidRight.step  ] + moverOrigins[i][1] -cameraY - moverHeights[i]/2, imgThrownBomb.getWidth() , imgThrownBomb.getHeight() ) && !playerInBlast)          //Enlarged player hitbox
                        {
                            playerInBlast=true;
                        }
                        
                        try {
                                    //Tile collision
                            
                            switch (gameMode) {
                                case 1:

                                    break;

                                case 2:
                                        landedOnFirst=( tileMap[(  arcMidRight.pathX[  arcMidRight.step ] + moverOrigins[i][0] + throwDistance2 )/8][(  arcMidRight.pathY[  arcMidRight.step  ] + moverOrigins[i][1] -moverHeights[i]/2 )/8] == 0) ;
                                        landedOnSecond=( tileMap[(  arcMidRight.pathX[  arcMidRight.step ] + moverOrigins[i][0] + throwDistance2 )/8][(  arcMidRight.pathY[  arcMidRight.step  ] + moverOrigins[i][1] -moverHeights[i]/2 )/8] == 101) ;
                                        landedOnThird=( tileMap[(  arcMidRight.pathX[  arcMidRight.step ] + moverOrigins[i][0] + throwDistance2 )/8][(  arcMidRight.pathY[  arcMidRight.step  ] + moverOrigins[i][1] -moverHeights[i]/2 )/8] == 102) ;
                                break;

                                case 3:
                                        landedOnFirst=( tileMap[(  arcMidRight.pathX[  arcMidRight.step ] + moverOrigins[i][0] + throwDistance2 )/8][(  arcMidRight.pathY[  arcMidRight.step  ] + moverOrigins[i][1] -moverHeights[i]/2 )/8] == 229) ;
                                        landedOnSecond=( tileMap[(  arcMidRight.pathX[  arcMidRight.step ] + moverOrigins[i][0] + throwDistance2 )/8][(  arcMidRight.pathY[  arcMidRight.step  ] + moverOrigins[i][1] -moverHeights[i]/2 )/8] == 230) ;
                                        landedOnThird=( tileMap[(  arcMidRight.pathX[  arcMidRight.step ] + moverOrigins[i][0] + throwDistance2 )/8][(  arcMidRight.pathY[  arcMidRight.step  ] + moverOrigins[i][1] -moverHeights[i]/2 )/8] == 231) ;
                                break;

                                case 5:

                                break;
                            }        
                             if (gameMode!=5) {
                             if ((landedOnFirst)||(landedOnSecond)||(landedOnThird)) {

                                  bombMidRight[i]=false;
                                    arcMidRight.done=true;
                                    if (playerInBlast) {hitPending=true;hitKind = hitLarge;}  
                                    playerInBlast=false;
                                              
                                    explosionSprites[i].setX(arcMidRight.pathX[  arcMidRight.step ] + moverOrigins[i][0]+(throwDistance2));                           //Explosion Sprite
                                    explosionSprites[i].setY(arcMidRight.pathY[  arcMidRight.step  ] + moverOrigins[i][1] -moverHeights[i]/2);
                                    explosionSprites[i].setFrame(8);
                                    arcMidRight.pathX[  arcMidRight.step ] =arcMidRight.savedX;
                                    arcMidRight.pathY[  arcMidRight.step  ] =arcMidRight.savedY;
                                    arcMidRight.step=20;
                             } }
                       }

                        catch (Exception e) {
                                 System.out.println(" Exception in middlebombRight "+e);
                                  bombMidRight[i]=false;
                                     arcMidRight.done=true;
                                     arcMidRight.pathX[  arcMidRight.step ] =arcMidRight.savedX;
                                     arcMidRight.pathY[  arcMidRight.step  ] =arcMidRight.savedY;
                                     arcMidRight.step=20;
                        }
        
                             if(((arcMidRight.pathY[  arcMidRight.step  ] + moverOrigins[i][1]-cameraY-moverHeights[i]/2 >  289) && (gameMode==5))
                                        ) {                                  //Bomb reached the bottom of the screen.

                                 bombMidRight[i]=false;
                                arcMidRight.done=true;
                                 if ((playerInBlast)&&(playerY>260)) {hitPending=true;hitKind = hitLarge;} 
                                 playerInBlast=false;
                                 explosionSprites[i].setX(arcMidRight.pathX[  arcMidRight.step ] + moverOrigins[i][0]+(throwDistance2));                           //Explosion Sprite
                                 explosionSprites[i].setY(arcMidRight.pathY[  arcMidRight.step  ] + moverOrigins[i][1] -moverHeights[i]/2);
                                 explosionSprites[i].setFrame(8);
                                 arcMidRight.pathX[  arcMidRight.step ] =arcMidRight.savedX;
                                 arcMidRight.pathY[  arcMidRight.step  ] =arcMidRight.savedY;
                                 arcMidRight.step=20;
                    }     

                           if ((!arcMidRight.done)) {

                               BaseCanvas.drawImage(graphics, imgThrownBomb, arcMidRight.pathX[  arcMidRight.step ] + moverOrigins[i][0] -cameraX  + throwDistance2 , arcMidRight.pathY[  arcMidRight.step  ] + moverOrigins[i][1] -cameraY- moverHeights[i]/2, 20); 
                           }
                    }
                    
                    
                    // The third pair uses throwDistance3 as its offset. This one drifts left.
                    if (bombFarLeft[i]) {
                        if (arcFarLeft.step<(arcFarLeft.pathLength - 10) ) {

                            arcFarLeft.savedX=arcFarLeft.pathX[  arcFarLeft.step ] ;             //Store the current values.
                            arcFarLeft.savedY=arcFarLeft.pathY[  arcFarLeft.step ] ;
                            arcFarLeft.step+=10;
                            arcFarLeft.done=false;
                        }     

                        else {
                            arcFarLeft.pathX[  arcFarLeft.step ]-=5;
                            arcFarLeft.pathY[  arcFarLeft.step ]+=10;           //falling down by 10
                        }
                        
                        if (rectsOverlap(playerX-2*playerWidth, playerY-playerHeight, 4*playerWidth, playerHeight,arcFarLeft.pathX[  arcFarLeft.step ] + moverOrigins[i][0] -cameraX - (throwDistance3 + 15)  , arcFarLeft.pathY[  arcFarLeft.step  ] + moverOrigins[i][1] -cameraY - moverHeights[i]/2, imgThrownBomb.getWidth() , imgThrownBomb.getHeight() ) && !playerInBlast)          //Enlarged player hitbox
                        {
                            playerInBlast=true;
                        }
                        
                        try {
                                    //Tile collision
                            
                            switch (gameMode) {
                                case 1:

                                    break;

                                case 2:
                                        landedOnFirst=( tileMap[(  arcFarLeft.pathX[  arcFarLeft.step ] + moverOrigins[i][0] - (throwDistance3 - 15) )/8][(  arcFarLeft.pathY[  arcFarLeft.step  ] + moverOrigins[i][1] -moverHeights[i]/2 )/8] == 0) ;
                                        landedOnSecond=( tileMap[(  arcFarLeft.pathX[  arcFarLeft.step ] + moverOrigins[i][0] - (throwDistance3 - 15) )/8][(  arcFarLeft.pathY[  arcFarLeft.step  ] + moverOrigins[i][1] -moverHeights[i]/2 )/8] == 101) ;
                                        landedOnThird=( tileMap[(  arcFarLeft.pathX[  arcFarLeft.step ] + moverOrigins[i][0] - (throwDistance3 - 15) )/8][(  arcFarLeft.pathY[  arcFarLeft.step  ] + moverOrigins[i][1] -moverHeights[i]/2 )/8] == 102) ;
                                break;

                                case 3:
                                        landedOnFirst=( tileMap[(  arcFarLeft.pathX[  arcFarLeft.step ] + moverOrigins[i][0] - (throwDistance3 - 15) )/8][(  arcFarLeft.pathY[  arcFarLeft.step  ] + moverOrigins[i][1] -moverHeights[i]/2 )/8] == 229) ;
                                        landedOnSecond=( tileMap[(  arcFarLeft.pathX[  arcFarLeft.step ] + moverOrigins[i][0] - (throwDistance3 - 15) )/8][(  arcFarLeft.pathY[  arcFarLeft.step  ] + moverOrigins[i][1] -moverHeights[i]/2 )/8] == 230) ;
                                        landedOnThird=( tileMap[(  arcFarLeft.pathX[  arcFarLeft.step ] + moverOrigins[i][0] - (throwDistance3 - 15) )/8][(  arcFarLeft.pathY[  arcFarLeft.step  ] + moverOrigins[i][1] -moverHeights[i]/2 )/8] == 231) ;
                                break;

                                case 5:

                                break;
                            }
                            
                             if (gameMode!=5) {
                             if ((landedOnFirst)||(landedOnSecond)||(landedOnThird)) {

                                    bombFarLeft[i]=false;
                                    arcFarLeft.done=true;
                                    if (playerInBlast) {hitPending=true;hitKind = hitLarge;}  
                                    playerInBlast=false;
                                                
                                    explosionSprites[i].setX(arcFarLeft.pathX[  arcFarLeft.step ] + moverOrigins[i][0]-(throwDistance3-15));                           //Explosion Sprite
                                    explosionSprites[i].setY(arcFarLeft.pathY[  arcFarLeft.step  ] + moverOrigins[i][1] -moverHeights[i]/2);
                                    explosionSprites[i].setFrame(8);
                                    arcFarLeft.pathX[  arcFarLeft.step ] =arcFarLeft.savedX;
                                    arcFarLeft.pathY[  arcFarLeft.step  ] =arcFarLeft.savedY;
                                    arcFarLeft.step=20;
                             } }
                       }

                        catch (Exception e) {
                                 System.out.println(" Exception in bigbomb"+e);
                                  bombFarLeft[i]=false;
                                    arcFarLeft.done=true;
                                    arcFarLeft.pathX[  arcFarLeft.step ] =arcFarLeft.savedX;
                                     arcFarLeft.pathY[  arcFarLeft.step  ] =arcFarLeft.savedY;
                                     arcFarLeft.step=20;
                        }
        
                             if(((arcFarLeft.pathY[  arcFarLeft.step  ] + moverOrigins[i][1]-cameraY-moverHeights[i]/2 >  289) && (gameMode==5))
                                        ) {                                  //Bomb reached the bottom of the screen.

                                bombFarLeft[i]=false;
                                 arcFarLeft.done=true;
                                 if ((playerInBlast)&&(playerY>260)) {hitPending=true;hitKind = hitLarge;} 
                                 playerInBlast=false;
                                 explosionSprites[i].setX(arcFarLeft.pathX[  arcFarLeft.step ] + moverOrigins[i][0]-(throwDistance3-15));                           //Explosion Sprite
                                 explosionSprites[i].setY(arcFarLeft.pathY[  arcFarLeft.step  ] + moverOrigins[i][1] -moverHeights[i]/2);
                                 explosionSprites[i].setFrame(8);
                                 arcFarLeft.pathX[  arcFarLeft.step ] =arcFarLeft.savedX;
                                 arcFarLeft.pathY[  arcFarLeft.step  ] =arcFarLeft.savedY;
                                 arcFarLeft.step=20;
                    }     

                           if ((!arcFarLeft.done)) {

                                BaseCanvas.drawImage(graphics, imgThrownBomb, arcFarLeft.pathX[  arcFarLeft.step ] + moverOrigins[i][0] -cameraX  - throwDistance3 , arcFarLeft.pathY[  arcFarLeft.step  ] + moverOrigins[i][1] -cameraY- moverHeights[i]/2, 20);
                           }
                    }
                    
                    
                    // Right-hand twin of the bomb above, with throwDistance3 added and a drift of +5.
                    if (bombFarRight[i]) {
                        if (arcFarRight.step<(arcFarRight.pathLength - 10) ) {

                            arcFarRight.savedX=arcFarRight.pathX[  arcFarRight.step ] ;             //Store the current values.
                            arcFarRight.savedY=arcFarRight.pathY[  arcFarRight.step ] ;
                            arcFarRight.step+=10;
                            arcFarRight.done=false;
                        }     

                        else {
                            arcFarRight.pathX[  arcFarRight.step ]+=5;
                            arcFarRight.pathY[  arcFarRight.step ]+=10;           //falling down by 10
                        }
                        
                        
                        if (rectsOverlap(playerX-2*playerWidth, playerY-playerHeight, 4*playerWidth, playerHeight,arcFarRight.pathX[  arcFarRight.step ] + moverOrigins[i][0] -cameraX + throwDistance3  , arcFarRight.pathY[  arcFarRight.step  ] + moverOrigins[i][1] -cameraY - moverHeights[i]/2, imgThrownBomb.getWidth() , imgThrownBomb.getHeight() ) && !playerInBlast)          //Enlarged player hitbox
                        {
                            playerInBlast=true;
                        }
                        
                        try {
                                    //Tile collision
                            
                            switch (gameMode) {
                                case 1:

                                    break;

                                case 2:
                                        landedOnFirst=( tileMap[(  arcFarRight.pathX[  arcFarRight.step ] + moverOrigins[i][0] + throwDistance3 )/8][(  arcFarRight.pathY[  arcFarRight.step  ] + moverOrigins[i][1] -moverHeights[i]/2 )/8] == 0) ;
                                        landedOnSecond=( tileMap[(  arcFarRight.pathX[  arcFarRight.step ] + moverOrigins[i][0] + throwDistance3 )/8][(  arcFarRight.pathY[  arcFarRight.step  ] + moverOrigins[i][1] -moverHeights[i]/2 )/8] == 101) ;
                                        landedOnThird=( tileMap[(  arcFarRight.pathX[  arcFarRight.step ] + moverOrigins[i][0] + throwDistance3 )/8][(  arcFarRight.pathY[  arcFarRight.step  ] + moverOrigins[i][1] -moverHeights[i]/2 )/8] == 102) ;
                                break;

                                case 3:
                                        landedOnFirst=( tileMap[(  arcFarRight.pathX[  arcFarRight.step ] + moverOrigins[i][0] + throwDistance3 )/8][(  arcFarRight.pathY[  arcFarRight.step  ] + moverOrigins[i][1] -moverHeights[i]/2 )/8] == 229) ;
                                        landedOnSecond=( tileMap[(  arcFarRight.pathX[  arcFarRight.step ] + moverOrigins[i][0] + throwDistance3 )/8][(  arcFarRight.pathY[  arcFarRight.step  ] + moverOrigins[i][1] -moverHeights[i]/2 )/8] == 230) ;
                                        landedOnThird=( tileMap[(  arcFarRight.pathX[  arcFarRight.step ] + moverOrigins[i][0] + throwDistance3 )/8][(  arcFarRight.pathY[  arcFarRight.step  ] + moverOrigins[i][1] -moverHeights[i]/2 )/8] == 231) ;
                                break;

                                case 5:

                                break;
                            }
                            
                             if (gameMode!=5) {
                             if ((landedOnFirst)||(landedOnSecond)||(landedOnThird)) {

                                    arcFarRight.done=true;
                                    if (playerInBlast) {hitPending=true;hitKind = hitLarge;}  
                                    playerInBlast=false;
                                    
                                    explosionSprites[i].setX(arcFarRight.pathX[  arcFarRight.step ] + moverOrigins[i][0]+(throwDistance3));                           //Explosion Sprite
                                    explosionSprites[i].setY(arcFarRight.pathY[  arcFarRight.step  ] + moverOrigins[i][1] -moverHeights[i]/2);
                                    explosionSprites[i].setFrame(8);
                                    bombFarRight[i]=false;
                                    arcFarRight.pathX[  arcFarRight.step ] =arcFarRight.savedX;
                                    arcFarRight.pathY[  arcFarRight.step  ] =arcFarRight.savedY;
                                    arcFarRight.step=20;
                             } }
                       }

                        catch (Exception e) {
                                 System.out.println(" Exception in bigbombright "+e);
                                  bombFarRight[i]=false;
                                     arcFarRight.done=true;
                                     arcFarRight.pathX[  arcFarRight.step ] =arcFarRight.savedX;
                                     arcFarRight.pathY[  arcFarRight.step  ] =arcFarRight.savedY;
                                     arcFarRight.step=20;
                        }
        
                             if(((arcFarRight.pathY[  arcFarRight.step  ] + moverOrigins[i][1]-cameraY-moverHeights[i]/2 >  289) && (gameMode==5))
                                        ) {                                  //Bomb reached the bottom of the screen.

                                 arcFarRight.done=true;
                                 if ((playerInBlast)&&(playerY>260)) {hitPending=true;hitKind = hitLarge;} 
                                 playerInBlast=false;
                                 explosionSprites[i].setX(arcFarRight.pathX[  arcFarRight.step ] + moverOrigins[i][0]+(throwDistance3));                           //Explosion Sprite
                                 explosionSprites[i].setY(arcFarRight.pathY[  arcFarRight.step  ] + moverOrigins[i][1] -moverHeights[i]/2);
                                 explosionSprites[i].setFrame(8);
                                 bombFarRight[i]=false;
                                 arcFarRight.pathX[  arcFarRight.step ] =arcFarRight.savedX;
                                 arcFarRight.pathY[  arcFarRight.step  ] =arcFarRight.savedY;
                                 arcFarRight.step=20;
                    }     

                           if ((!arcFarRight.done)) {

                               BaseCanvas.drawImage(graphics, imgThrownBomb, arcFarRight.pathX[  arcFarRight.step ] + moverOrigins[i][0] -cameraX+ throwDistance3 , arcFarRight.pathY[  arcFarRight.step  ] + moverOrigins[i][1] -cameraY - moverHeights[i]/2, 20);
                           }
                    }
                    
                }
        }         
        
            
        // Explosion sprites are painted for every block on each call, offset by the camera here,
        // because the landing code stores them in world coordinates.
        for (i = 0; i<explosionSprites.length;  i++){
                    // The try sits inside the loop, so an exception only skips that block's own
                    // sprites and the rest still paint.
                    try {
            explosionSprites[i].paint(graphics, - cameraX, - cameraY, 0);
  
            if(explosionAnimating[i])
            secondExplosionSprites[i].paint(graphics, - cameraX, - cameraY, 0);
                    }
            catch(Exception e)
            {
                System.out.println(" Exception is  " + (renderY[i]/tileHeight));
            }
        }
    }

    /**
     * Draws the first enemy group. Once an enemy is hit, its chaserDeathTimer counter goes up by one each
     * frame: at 6 it sets the fly points, and at 7 the enemy is marked done and is no longer
     * drawn.
     */
    private void drawChasers(Graphics graphics) {
        for (int index = 0; index < this.chaserSprites.length; index++) {
            if (!this.chaserGone[index]) {
                this.chaserSprites[index].paint(graphics, -cameraX, -cameraY, 0);
            }
            if (this.chaserSpent[index] && !this.chaserGone[index]) {
                // This runs before the %7 test below. After a hit the counter is therefore at
                // least 1, and the first multiple of 7 it reaches is 7 itself.
                this.chaserDeathTimer[index] = (byte) (this.chaserDeathTimer[index] + 1);
                if (this.chaserDeathTimer[index] == 6 && !this.ammoDropVisible && !this.healthDropVisible) {
                    // Both fly points start at the same spot: the enemy's x, and 10 pixels above
                    // playerY offset by cameraY.
                    this.healthDropX = chaserX[index];
                    this.healthDropY = playerY + cameraY - 10;
                    this.ammoDropX = chaserX[index];
                    this.ammoDropY = playerY + cameraY - 10;
                    checkTriggers();
                }
            }
            if (this.chaserSpent[index]) {
                if (this.chaserDeathTimer[index] % 7 == 0) {
                    // Holds the counter at 7 after it finishes, so it cannot grow and wrap the
                    // byte.
                    this.chaserDeathTimer[index] = (byte) 7;
                    this.chaserGone[index] = true;
                }
            }
        }
    }

    /**
     * Draws the second enemy group, which follows the same pattern at 11 and 12. It then moves
     * each enemy shot 7 pixels per frame, draws it, and removes it when it hits a blocking tile,
     * hits the player, or leaves the screen.
     */
    private void drawCaptors(Graphics graphics) {
        for (int index = 0; index < this.captorSprites.length; index++) {
            if (!this.captorGone[index]) {
                this.captorSprites[index].paint(graphics, -cameraX, -cameraY, 0);
            }
            if (this.captorDead[index] && !this.captorGone[index]) {
                this.captorDeathTimer[index] = (byte) (this.captorDeathTimer[index] + 1);
                if (this.captorDeathTimer[index] == 11 && !this.ammoDropVisible && !this.healthDropVisible) {
                    this.healthDropX = captorX[index];
                    this.healthDropY = playerY + cameraY - 10;
                    this.ammoDropX = captorX[index];
                    this.ammoDropY = playerY + cameraY - 10;
                    checkTriggers();
                }
            }
            if (this.captorDead[index]) {
                if (this.captorDeathTimer[index] % 12 == 0) {
                    this.captorDeathTimer[index] = (byte) 12;
                    this.captorGone[index] = true;
                }
            }
        }
        for (int index = 0; index < this.captorShots.size(); index++) {
            if (((Projectile) this.captorShots.elementAt(index)).direction == 0) {
                ((Projectile) this.captorShots.elementAt(index)).x += 7;
            } else if (((Projectile) this.captorShots.elementAt(index)).direction == 1) {
                ((Projectile) this.captorShots.elementAt(index)).x -= 7;
            }
            // Shot positions are screen coordinates. Adding cameraX and cameraY turns them into
            // world pixels for the tile lookup; tileMap is indexed [column][row].
            this.shotX = (short) ((Projectile) this.captorShots.elementAt(index)).x;
            this.shotY = (short) ((Projectile) this.captorShots.elementAt(index)).y;
            if (((Projectile) this.captorShots.elementAt(index)).direction == 0) {
                drawClipped(graphics, this.bulletImage, this.bulletImage.getWidth() / 2,
                        this.bulletImage.getHeight(), this.shotX, this.shotY, 1);
            } else if (((Projectile) this.captorShots.elementAt(index)).direction == 1) {
                drawClipped(graphics, this.bulletImage, this.bulletImage.getWidth() / 2,
                        this.bulletImage.getHeight(), this.shotX, this.shotY, 0);
            }
            // shots stop at tiles 104, 105 and 79
            if (this.tileMap[(this.shotX + cameraX) / tileWidth][(this.shotY + cameraY)
                    / tileHeight] != 104 && this.tileMap[(this.shotX + cameraX) / tileWidth][(this.shotY + cameraY)
                    / tileHeight] != 105 && this.tileMap[(this.shotX + cameraX) / tileWidth][(this.shotY + cameraY)
                    / tileHeight] != 79) {
                // The player box is centred on playerX and has its bottom edge at playerY. The
                // shot box is 6 by 2 pixels. A hit is ignored while dying is set.
                if (rectsOverlap(this.shotX, this.shotY, 6, 2, playerX - playerWidth / 2, playerY - playerHeight, playerWidth, playerHeight)
                        && !this.dying) {
                    this.captorShots.removeElementAt(index);
                    index--;
                    this.hitPending = true;
                    // A hit on the player sets hitPending and reloads hitKind from hitSmall.
                    this.hitKind = this.hitSmall;
                    
                } else if (this.shotX + cameraX < cameraX || this.shotX + cameraX > cameraX + 240) {
                    this.captorShots.removeElementAt(index);
                    index--;
                }
            } else {
                this.captorShots.removeElementAt(index);
                index--;
            }
        }
    }

    /**
     * Draws hostages and runs the rescue sequence. The speech bubble uses rescueDelay and
     * rescueTimer, which all hostages share, not one pair per hostage.
     */
    private void drawHostages(Graphics graphics) {
        for (int index = 0; index < this.hostageSprites.length; index++) {
            if (!this.hostageGone[index]) {
                this.hostageSprites[index].paint(graphics, -cameraX, -cameraY, 0);
            }
            if (this.attacking[index] && !this.hostageGone[index]) {
                byte[] counters = this.hostageDeathTimer;
                counters[index] = (byte) (counters[index] + 1);
            }
            // hostageLossPending fires when any attacked hostage's counter reaches exactly 8. Clearing
            // hostageShot makes it fire only once until it is armed again.
            // A player's shot that hits a hostage arms it (updateHostages).
            if (this.hostageShot && this.attacking[index] && this.hostageDeathTimer[index] == 8) {
                this.hostageLossPending = true;
                this.hostageShot = false;
            }
            if (this.hostageSprites[index].getFrameIndex() == 9 || this.hostageSprites[index].getFrameIndex() == 4) {
                // hostageX is in world pixels. Subtracting cameraX compares it with the player's
                // screen x, so the hostage is hidden once the player is more than 120 pixels to
                // its right.
                if (playerX - (hostageX[index] - cameraX) > 120) {
                    this.hostageGone[index] = true;
                }
            }
            if (!this.attacking[index] && this.captorDead[index] && !this.hostageThanked[index]) {
                this.rescueDelay++;
                // The thanks end after more than 40 ticks, and only once the player has moved over
                // 120 pixels past the hostage. Both counters are reset so the next hostage starts
                // fresh.
                if (this.rescueDelay > 40 && playerX - (hostageX[index] - cameraX) > 120) {
                    this.hostageThanked[index] = true;
                    this.rescueDelay = 0;
                    this.rescueTimer = 0;
                    this.hostageGone[index] = true;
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
                    drawClipped(graphics, this.imgSpeechBubble, this.imgSpeechBubble.getWidth() / 5,
                            this.imgSpeechBubble.getHeight(), hostageX[index] - cameraX - 50, hostageY[index] - cameraY - 105,
                            this.rescueTimer);
                    if (index == 0 || index == 2) {
                        TextRenderer.drawText(graphics, "My Hero!", hostageX[index] - cameraX,
                                hostageY[index] - cameraY - 90, 1);
                    } else if (index == 1) {
                        TextRenderer.drawText(graphics, "You saved", hostageX[index] - cameraX,
                                hostageY[index] - cameraY - 100, 1);
                        TextRenderer.drawText(graphics, "my life!", hostageX[index] - cameraX,
                                hostageY[index] - cameraY - 85, 1);
                    } else if (index == 3) {
                        TextRenderer.drawText(graphics, "Thanks!", hostageX[index] - cameraX,
                                hostageY[index] - cameraY - 90, 1);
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
                this.altSprites[0].draw(graphics, altX[index] - cameraX, altY[index] - cameraY, 0);
            }
        }
    }

    /**
     * Handles the boss-area gates. Each gate is a black box 77 pixels tall, centred 24 pixels
     * right of its anchor, that widens by 2 pixels per step.
     */
    private void drawBossGates(Graphics graphics) {
        if (this.inBossArena) {
            bossTriggered = true;
            airborne = true;
            // canMoveLeft means the player's world x is at least 70 pixels past bossStartX.
            if (playerX + cameraX >= this.bossStartX + 70) {
                canMoveLeft = true;
            } else {
                canMoveLeft = false;
            }
        }
        for (int index = 0; index < this.bossGatePositions.length; index++) {
            if (this.bossGateFrames != null) {
                this.bossGateFrames[0].draw(graphics, bossWipeX[index] - cameraX, bossWipeY[index] - cameraY, 0);
            }
            // The gate steps run inside the per-spawn loop, so with several spawns they advance
            // several times per frame.
            if (this.inBossArena && gateOpened) {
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
            } else if (this.enemyDead[4]) {
                this.scrollDelay = (byte) (this.scrollDelay + 1);
                // Gate one waits until scrollDelay is past 15, so it starts about 16 ticks after
                // enemyDead[4] is set.
                if (this.scrollDelay > 15) {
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
     * the player into animation 19 or 20 while elevatorRiding or elevatorArrived is set.
     */
    private void drawElevators(Graphics graphics) {
        if ((scrollY == 0 || scrollY == 192) && elevatorCellIndex == 8) {
            this.elevatorRiding = false;
        }
        for (int index = 0; index < this.elevatorPositions.length; index++) {
            if (this.elevatorFrames != null) {
                if (this.elevatorRiding) {
                    elevatorArrived = false;
                    if (this.player.state != 19) {
                        this.player.setState(19);
                    }
                }
                this.elevatorFrames[0].draw(graphics, elevatorX[index] - cameraX, elevatorY[index] - cameraY, 0);
                if (this.barVisible) {
                    // The bar grows by one every third animTicker tick until it reaches half of
                    // attackTimer. It is centred on elevatorX + attackTimer / 2 and is attackLimit
                    // tall. At width 0 the fillRect draws nothing.
                    if (this.barWidth < attackTimer / 2) {
                        animTicker = (byte) (animTicker + 1);
                        if (animTicker % 3 == 0) {
                            this.barWidth++;
                        }
                        graphics.setColor(67, 7, 7);
                        graphics.fillRect(elevatorX[index] + attackTimer / 2 - this.barWidth - cameraX,
                                elevatorY[index] - cameraY - attackLimit, 2 * this.barWidth, attackLimit);
                    } else {
                        graphics.setColor(67, 7, 7);
                        graphics.fillRect(elevatorX[index] + attackTimer / 2 - this.barWidth - cameraX,
                                elevatorY[index] - cameraY - attackLimit, 2 * this.barWidth, attackLimit);
                    }
                } else if (this.barWidth != 0) {
                    animTicker = (byte) (animTicker + 1);
                    if (animTicker % 3 == 0) {
                        this.barWidth--;
                    }
                    graphics.setColor(67, 7, 7);
                    graphics.fillRect(elevatorX[index] + attackTimer / 2 - this.barWidth - cameraX,
                            elevatorY[index] - cameraY - attackLimit, 2 * this.barWidth, attackLimit);
                } else {
                    graphics.setColor(67, 7, 7);
                    graphics.fillRect(elevatorX[index] + attackTimer / 2 - this.barWidth - cameraX,
                            elevatorY[index] - cameraY - attackLimit, 2 * this.barWidth, attackLimit);
                }
                // Unless onElevatorCell keeps resetting it, barTimer hides the bar after 100 ticks.
                // The shrink branch above then closes it.
                if (!this.onElevatorCell) {
                    this.barTimer++;
                    if (this.barTimer > 100) {
                        this.barVisible = false;
                    }
                } else {
                    this.barTimer = 0;
                }
                if (this.onElevatorCell && elevatorRideTicks > 10
                        && (this.player.getFrameIndex() == 119 || this.player.getFrameIndex() == 121)) {
                    this.barVisible = false;
                }
                if (elevatorArrived) {
                    bossFlashing = true;
                    if (this.player.state != 20) {
                        this.player.setState(20);
                    }
                    // animTicker is shared with the bar step, so both steps can advance it in the
                    // same frame.
                    animTicker = (byte) (animTicker + 1);
                    if (animTicker % 3 == 0) {
                        this.arrivalTicks = (byte) (this.arrivalTicks + 1);
                    }
                    // The flash lasts until arrivalTicks passes attackTimer, which is about 3 *
                    // (attackTimer + 1) ticks.
                    if (this.arrivalTicks > attackTimer) {
                        elevatorArrived = false;
                        this.arrivalTicks = (byte) 0;
                        bossFlashing = false;
                    }
                }
            }
            // The backdrop is passed one third of its width. It is drawn with argument 0 first,
            // then hazards 0 to 3 overlay with 2 and hazards 4 to 7 overlay with 1, 9 pixels
            // higher.
            drawClipped(graphics, this.imgElevatorIndicator, this.imgElevatorIndicator.getWidth() / 3,
                    this.imgElevatorIndicator.getHeight(), elevatorX[index] - cameraX - attackTimer / 2, elevatorY[index]
                    - cameraY - attackLimit / 2, 0);
            // blink the overlay frame for half of every 10 ticks
            if (elevatorCellIndex == 0 || elevatorCellIndex == 1 || elevatorCellIndex == 2 || elevatorCellIndex == 3) {
                this.blinkTicker++;
                if (this.blinkTicker % 10 >= 0 && this.blinkTicker % 10 <= 4) {
                    drawClipped(graphics, this.imgElevatorIndicator, this.imgElevatorIndicator.getWidth() / 3,
                            this.imgElevatorIndicator.getHeight(), elevatorX[index] - cameraX - attackTimer / 2, elevatorY[index]
                            - cameraY - attackLimit / 2, 2);
                }
            }
            if (elevatorCellIndex == 4 || elevatorCellIndex == 5 || elevatorCellIndex == 6 || elevatorCellIndex == 7) {
                this.blinkTicker++;
                if (this.blinkTicker % 10 >= 0 && this.blinkTicker % 10 <= 4) {
                    drawClipped(graphics, this.imgElevatorIndicator, this.imgElevatorIndicator.getWidth() / 3,
                            this.imgElevatorIndicator.getHeight(), elevatorX[index] - cameraX - attackTimer / 2, elevatorY[index]
                            - cameraY - attackLimit / 2 - 9, 1);
                }
            }
        }
    }

    /**
     * Resets player and boss state for a new attempt. Mode 1 and any mode not listed keep the
     * player's current position. hintOpen is set for mode 5 but never cleared here.
     */
    private void resetPlayer() {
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
                hintOpen = true;
                this.hintX = 30;
                this.hintY = 70;
            }
        }
        this.arrivalTicks = (byte) 0;
        this.elevatorRiding = false;
        elevatorArrived = false;
        this.onElevatorCell = false;
        scrollX = 0;
        // Puts the view at the bottom of the map, with 320 as the view height. For example,
        // 16-pixel tiles and 30 rows give 480 - 320 = 160.
        scrollY = tileHeight * mapRows - 320;
        this.player.setState(1);
        this.player.setFrame(0);
        // Copied after setX and setY so the cached position matches the new spawn.
        playerX = this.player.x;
        playerY = this.player.y;
    }

	/**
	 * One frame of player logic. Only the first of these branches runs in a frame: a floor
	 * transition (elevatorRiding), the dying check, a pending jump, or normal key handling.
	 * checkObjectiveReached runs after every one of them.
	 */
	private void handleInput(int delta) {
		animationLocked = player.update(delta);

		if (elevatorRiding) {
			// moves the view between floors in steps of five pixels, then places the player
			elevatorRideTicks++;
			// The else-if below scrolls up when elevatorCellIndex is 4 to 7, the player is not in state
			// 3 and more than 10 frames have passed. The inner branch handles 0 to 3 by scrolling
			// down. For the first 10 frames (elevatorArrived <= 10) neither branch scrolls.
			if (elevatorCellIndex != 4 && elevatorCellIndex != 5 && elevatorCellIndex != 6 && elevatorCellIndex != 7
					|| player.state == 3 || elevatorRideTicks <= 10) {
				if (player.state == 3) {
					player.setState(1);
				} else if ((elevatorCellIndex == 0 || elevatorCellIndex == 1 || elevatorCellIndex == 2 || elevatorCellIndex == 3)
						&& player.state != 3 && elevatorRideTicks > 10) {
					// The lowest view is one 320-pixel screen above the map bottom. For example,
					// 16-pixel tiles and 40 rows give 640 - 320 = 320.
					if (scrollY < tileHeight * mapRows - 320) {
						elevatorArrived = false;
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
						placeOnLowerFloor(elevatorCellIndex);
						scrollDelay = 0;
						elevatorRiding = false;
						elevatorRideTicks = 0;
						elevatorArrived = true;
					}
				}
			} else if (scrollY > 0) {
				elevatorArrived = false;
				scrollDelay++;
				if (scrollDelay > attackTimer) {
					scrollY -= 5;
					playerY += 5;
				}
			} else {
				placeOnUpperFloor(elevatorCellIndex);
				scrollDelay = 0;
				elevatorRiding = false;
				elevatorRideTicks = 0;
				elevatorArrived = true;
			}
		}

		else if (dying) {
			hitPending = false;

			if (player.state != 7)
				player.setState(7);

			try {
				// The tile under the player is tested only while the player's box lies fully
				// inside the 240x320 screen. The catch below still reports any index that falls
				// outside tileMap.
				if (playerX - playerWidth / 2 > 0
						&& playerX + playerWidth / 2 < 240 && playerY - playerHeight > 0 && playerY < 320) {

					switch (gameMode) {

					case 2:
						// The tile is found from the player's map position. For example, with
						// playerX 100, cameraX 60 and 16-pixel tiles, the column is 160 / 16 = 10.
						// Only the listed tile values for the current gameMode clear noGround.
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
							noGround = false;

						} else
							noGround = true;
						break;

					case 3:
						if ((tileMap[(playerX + cameraX) / tileWidth][(playerY + cameraY)
								/ tileHeight] == 230 || tileMap[(playerX + cameraX) / tileWidth][(playerY + cameraY)
										/ tileHeight] == 231)) {
							noGround = false;

						} else
							noGround = true;

						break;
					case 5:
						if (tileMap[(playerX + cameraX) / tileWidth][(playerY + cameraY)
								/ tileHeight] == 48 || tileMap[(playerX + cameraX)
										/ tileWidth][(playerY + cameraY) / tileHeight] == 28) {

							noGround = false;

						} else
							noGround = true;
						break;

					default:

						break;

					}
				}

			} catch (Exception e) {
				System.out.println(" Problem in playerAnimation " + e);
			}

			// On the 26th frame in this branch, screenState becomes 106.
			deathTimer++;
			if (deathTimer > 25) {
				deathTimer = 0;
				screenState = 106;
			}
		}

		else if (hitPending) {

			if (player.state != 8 && player.state != 10 && player.state != 25) {
				bossTriggered = true;
				airborne = false;

				player.setState(8);

			}
			applyHit();
			hitKind = 0;

			hitPending = false;
			crouching = false;

		} else {
			// In mode 5, going below y 304 starts the dying handling from the next frame.
			if (gameMode == 5) {
				if (playerY > 304)
					dying = true;
			}

			hitPending = false;
			// follow player
			if (!bossTriggered)
				scrollCamera();

			if (canMoveLeft && !noGround
					&& (isKeyDown((byte) 2) || isKeyDown((byte) 20) || isKeyPressed((byte) 2) || isKeyPressed((byte) 20))
					&& player.state != 21
					&& player.state != 22
					&& player.state != 24
					&& player.state != 4 && player.state != 19
					&& player.state != 20 && player.state != 23
					&& player.state != 24
					&& player.state != 4
					&& player.state != 12
					&& player.getFrameIndex() != 119 && player.getFrameIndex() != 120
					&& player.getFrameIndex() != 60 && player.getFrameIndex() != 138) {
				player.setDirection(2);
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
						if (scrollX > 0 && !inBossArena) {
							scrollX -= 6;
							bossTriggered = false;
							for (int i = 0; i < enemyShots.size(); i++) {
								((Projectile) (enemyShots.elementAt(i))).x += 3;

							}
							for (int i = 0; i < captorShots.size(); i++) {
								((Projectile) (captorShots.elementAt(i))).x += 3;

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
			} else if (canMoveRight && !noGround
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
					&& player.getFrameIndex() != 119 && player.getFrameIndex() != 120
					&& player.getFrameIndex() != 60 && player.getFrameIndex() != 138) {
				player.setDirection(0);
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
						if (scrollX <= tileWidth * mapColumns - 240 && !inBossArena) {
							scrollX += 6;
							bossTriggered = false;
							for (int i = 0; i < enemyShots.size(); i++) {
								((Projectile) (enemyShots.elementAt(i))).x -= 3;

							}
							for (int i = 0; i < captorShots.size(); i++) {
								((Projectile) (captorShots.elementAt(i))).x -= 3;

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

			} else if (!noGround && isKeyPressed((byte) 17)
					&& player.state != 22
					&& player.state != 21
					&& player.state != 8 && player.state != 25
					&& !nearEnemy) {
				if (gameMode == 5) {
					if (player.state == 23
							|| player.state == 4)
						player.setState(1);
					bossTriggered = true;
					airborne = true;
					crouching = false;

					player.setDirection(2);
					if (player.direction == 2 && canMoveLeft && player.state != 21) {
						player.setState(21);
					}

				}
			} else if (!noGround && isKeyPressed((byte) 19)
					&& player.state != 22
					&& player.state != 21
					&& player.state != 8 && player.state != 25
					&& !nearEnemy) {
				if (gameMode == 5) {
					if (player.state == 23
							|| player.state == 4)
						player.setState(1);
					bossTriggered = true;
					airborne = true;
					crouching = false;

					player.setDirection(0);
					if (player.direction == 0 && canMoveRight && player.state != 21) {
						player.setState(21);
					}

				}
			}

			else if (!noGround && (isKeyPressed((byte) 1) || isKeyPressed((byte) 18))
					&& player.state != 21
					&& player.state != 22
					&& player.state != 25) {
				if (onElevatorCell && elevatorCellIndex != 0
						&& elevatorCellIndex != 1
						&& elevatorCellIndex != 2
						&& elevatorCellIndex != 3 && player.state != 3) {
					if (onElevatorCell && player.state != 19 && player.state != 20)
						elevatorRiding = true;
				} else {
					bossTriggered = false;
					// This is true once the player's map x (playerX + cameraX) passes 3840.
					// bossTriggered then stops scrollCamera from following.
					if (playerX > 3840 - cameraX)
						bossTriggered = true;

					if (!nearGuardPost) {
						airborne = true;
						crouching = false;
						if (player.state == 3)
							player.setState(1);
						else if (player.state != 22
								&& player.state != 21
								&& player.state != 23
								&& player.state != 24
								&& player.state != 4
								&& player.state != 8
								&& player.state != 7 && !nearEnemy)
							player.setState(22);

					}
				}
				if (player.state == 23
						|| player.state == 4) {
					bossTriggered = false;
					airborne = true;
					player.setState(24);

				}
			} else if (!noGround && (isKeyPressed((byte) 6) || isKeyPressed((byte) 24))
					&& player.state != 21
					&& player.state != 22
					&& player.state != 24
					&& player.state != 3
					&& player.state != 4) {
				if (onElevatorCell && elevatorCellIndex != 4
						&& elevatorCellIndex != 5
						&& elevatorCellIndex != 6
						&& elevatorCellIndex != 7 || player.state == 3) {
					if (onElevatorCell && player.state != 19 && player.state != 20)
						elevatorRiding = true;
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
								boolean hit = checkHit(ropeMembers, player);
								if (hit == false) {
									player.setX(player.x - 32);
									player.setState(3);
									crouching = true;
								} else {
									player.setX(player.x - 32);
									// Stores enemyIndex as it stands after checkHit returns.
									latchedIndex = hitIndex;
									updatePlayerFrame();
									player.setState(18);

									animationLocked = true;
								}
							} else {
								player.setState(3);
								crouching = true;
							}

					} else {

						if (player.direction == 2)
							playerX += 5;
						else
							playerX -= 5;
						player.setState(1);
					}

				}

			} else if (!noGround && (isKeyPressed((byte) 21)
					|| isKeyPressed((byte) 8))
					&& player.state != 21
					&& player.state != 22
					&& player.state != 24
					&& player.state != 4
					&& player.state != 2
					&& player.state != 16) {
				bossTriggered = false;
				airborne = false;

				// Once meleeMode is set, this branch always takes the state 10 path. Nothing in
				// this method clears it.
				if (ammoTotal < 1)
					meleeMode = true;

				if (meleeMode) {
					shotPending = false;
					strikePending = true;

					if ((!animationLocked || player.state != 10) && player.state != 0)
						player.setState(10);

				} else if (!meleeMode) {
					if (player.state != 0
							&& player.state != 3
							&& player.state != 5) {
						player.setState(0);
						shotPending = true;
						playerWidth = player.getAnimation()
								.frameWidth(player.direction);
						playerHeight = player.getAnimation()
								.frameHeight(player.direction);
					} else if (!animationLocked && player.state != 0
							|| player.state == 3 && player.state != 5) {
						shotPending = true;
						playerWidth = player.getAnimation()
								.frameWidth(player.direction);
						playerHeight = player.getAnimation()
								.frameHeight(player.direction);
					}
				}

			} else if (canMoveRight && !noGround && isKeyPressed((byte) 25)
					&& player.state != 22
					&& player.state != 21
					&& player.state != 2
					&& player.state != 16
					&& player.state != 23
					&& player.state != 24
					&& player.state != 4
					&& !nearEnemy && player.state != 25 && !inBossArena) {
				airborne = true;
				bossTriggered = false;

				if (playerX > 3840 - cameraX)
					bossTriggered = true;
				player.setDirection(0);

				if (player.direction == 0 && (!animationLocked || player.state != 5)) {

					player.setState(5);

				}

			}
			else if (canMoveLeft && !noGround && isKeyPressed((byte) 23)
					&& player.state != 22
					&& player.state != 21
					&& player.state != 2
					&& player.state != 16
					&& player.state != 23
					&& player.state != 24
					&& player.state != 4
					&& player.state != 25 && !inBossArena) {
				airborne = true;
				bossTriggered = false;

				if (playerX > 3840 - cameraX)
					bossTriggered = true;
				player.setDirection(2);

				if (player.direction == 2 && (!animationLocked || player.state != 5)) {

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
					&& ammoTotal > 0) {
				if (player.state != 12)
					player.setState(12);
				animateAmmoCounter();

			}
			// Whenever the current count is used up and ammoTotal still holds rounds, state 12 is
			// forced every frame, whatever key was handled above.
			if (ammoCurrent <= 0 && ammoTotal > 0) {
				if (player.state != 12)
					player.setState(12);
				animateAmmoCounter();
			}

			if (player.state == 2)
				airborne = false;

			// Any state not held by a finished animation or one of the listed states drops back to
			// 1. This must run before the shot code, which tests the final state.
			if (!noGround && !animationLocked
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
				// shotPending lets one press spawn at most one shot. States 3 and 5 wait until
				// shotDelay passes 5, which is the 6th frame. Direction 0 spawns at the right
				// edge of the sprite and direction 2 at the left. Both spawn 6 pixels below the
				// top of the sprite, since playerY is the feet.
				if (ammoTotal >= 0 && ammoCurrent > 0) {
					if (player.getFrameIndex() == 1 && shotPending) {
						if (player.direction == 0) {
							shots.addElement(new Projectile(playerX + playerWidth / 2,
									playerY - playerHeight + 6,
									(byte) 0));

						}

						else if (player.direction == 2) {

							shots.addElement(new Projectile(playerX - playerWidth / 2,
									playerY
											- playerHeight + 6,
									(byte) 1));

						}
						// Each shot takes one from both ammoCurrent and ammoTotal.
						ammoCurrent--;
						ammoTotal--;
						shotPending = false;
					}

					else if (player.state == 3 && shotPending) {
						shotDelay++;
						if (shotDelay > 5) {
							if (player.direction == 0) {
								shots.addElement(new Projectile(playerX + playerWidth / 2,
										playerY - playerHeight + 6,
										(byte) 0));

							}

							else if (player.direction == 2) {

								shots.addElement(new Projectile(playerX - playerWidth / 2,
										playerY
												- playerHeight + 6,
										(byte) 1));

							}
							ammoCurrent--;
							ammoTotal--;
							shotPending = false;
							shotDelay = 0;
						}

					}
					else if (shotPending && player.state == 5 && !animationLocked) {
						shotDelay++;
						if (shotDelay > 5) {
							if (player.direction == 0) {
								shots.addElement(new Projectile(playerX + playerWidth / 2,
										playerY - playerHeight + 6,
										(byte) 0));

							}

							else if (player.direction == 2) {

								shots.addElement(new Projectile(playerX - playerWidth / 2,
										playerY
												- playerHeight + 6,
										(byte) 1));

							}
							ammoCurrent--;
							ammoTotal--;
							shotPending = false;
							shotDelay = 0;
						}

					}
				}

			}

		}

		checkObjectiveReached();
	}

	private void paintItems(Graphics g) {
		if (gameMode != 3)
			return;

		// objectiveX and objectiveY must hold at least objectivePositions.length entries.
		for (int i = 0; i < objectivePositions.length; i++) {

			// objectiveBlinkCount advances once per item, not once per frame, so the blink rate depends on
			// the item count. Frame 0 shows for remainders 0 to 4 and frame 1 for 5 to 9.
			objectiveBlinkCount++;
			if ((objectiveBlinkCount % 10 >= 0)
					&& (objectiveBlinkCount % 10 <= 4))
				objectiveFrame = 0;
			else
				objectiveFrame = 1;
			drawClipped(g, imgObjective,
					imgObjective.getWidth() / 2, imgObjective.getHeight(), objectiveX[i] - cameraX,
					objectiveY[i] - cameraY, objectiveFrame);
		}
	}

	private void checkObjectiveReached() {
		// Once screenState is 105, 101 or 102, no hazard is tested again.
		if (screenState != 105 && screenState != 101 && screenState != 102) {

			switch (gameMode) {

			case 2:
				for (int i = 0; i < objectivePositions.length; i++) {

					if (rectsOverlap(playerX - playerWidth / 2,
							playerY - playerHeight, playerWidth, playerHeight,
							objectiveX[i] - cameraX, objectiveY[i] - cameraY,
							objectiveWidth, objectiveHeight)) {

						screenState = 105;
						saveOrLoad((byte) 1);

					}
				}
				break;
			case 3:

				for (int i = 0; i < objectivePositions.length; i++) {

					if (rectsOverlap(playerX - playerWidth / 2,
							playerY - playerHeight, playerWidth, playerHeight,
							objectiveX[i] - cameraX, objectiveY[i] - cameraY,
							objectiveWidth, objectiveHeight)) {
						// Adds one for each overlapping item, so two overlaps in one frame raise
						// gameMode by two.
						gameMode += 1;

					}
				}

				break;

			case 5:

				// Only mode 5 allows objectivePositions to be null. Modes 2 and 3 read its length
				// directly.
				if (objectivePositions != null) {

					for (int i = 0; i < objectivePositions.length; i++) {

						if (rectsOverlap(playerX - playerWidth / 2,
								playerY - playerHeight, playerWidth,
								playerHeight, objectiveX[i] - cameraX,
								objectiveY[i] - cameraY, objectiveWidth, objectiveHeight)) {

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
	private void placeOnUpperFloor(int elevatorIndex) {
		if (elevatorIndex == 4 && player.state != 3) {
			playerX = 58;
			playerY = 80;
			scrollX = 1056;
			scrollY = 0;
			onElevatorCell = false;
		}
		else if (elevatorIndex == 5 && player.state != 3) {
			playerX = 58;
			playerY = 130;
			scrollX = 1416;
			scrollY = 0;
			onElevatorCell = false;
		}
		else if (elevatorIndex == 6 && player.state != 3) {
			playerX = 58;
			playerY = 170;
			scrollX = 3008;
			scrollY = 0;
			onElevatorCell = false;
		}
		else if (elevatorIndex == 7 && player.state != 3) {
			playerX = 58;
			playerY = 170;
			scrollX = 3472;
			scrollY = 0;
			onElevatorCell = false;
		}

		player.setDirection(0);
		player.setState(1);

	}

	private void placeOnLowerFloor(int elevatorIndex) {
		if (elevatorIndex == 0 && player.state != 3) {
			playerX = 58;
			// Puts the feet nine tiles above the screen bottom, so 16-pixel tiles give 320 - 144 =
			// 176.
			playerY = 320 - tileHeight * 9;
			scrollX = 1056;
			scrollY = tileHeight * mapRows - 320;
			onElevatorCell = false;
		}
		else if (elevatorIndex == 1 && player.state != 3) {
			playerX = 58;
			playerY = 320 - tileHeight * 9;
			scrollX = 1416;
			scrollY = tileHeight * mapRows - 320;
			onElevatorCell = false;
		}
		else if (elevatorIndex == 2 && player.state != 3) {
			playerX = 58;
			playerY = 320 - tileHeight * 9;
			scrollX = 3024;
			scrollY = tileHeight * mapRows - 320;
			onElevatorCell = false;
		}
		else if (elevatorIndex == 3 && player.state != 3) {
			playerX = 48;
			playerY = 320 - tileHeight * 9;
			scrollX = 3472;
			scrollY = tileHeight * mapRows - 320;
			onElevatorCell = false;
		}

		player.setDirection(0);
		player.setState(1);

	}

	/**
	 * Updates every guard and its trigger zones against the player. guardIndex is a field, so it
	 * is left equal to guards.length afterwards.
	 */
	private void updateGuards(int delta) {

		guardIndex = 0;
		while (guardIndex < guards.length) {
			guardAnimPlaying = guards[guardIndex].update(delta);
			// A 12x12 trigger at alarmX/alarmY. Only the first guard to overlap while no alert is
			// active raises guardAlerted.
			if (rectsOverlap(alarmX[guardIndex] - cameraX, alarmY[guardIndex] - cameraY, 12, 12, playerX - playerWidth / 2,
					playerY - playerHeight, playerWidth,
					playerHeight) && !guardAlerted) {
				guardAlerted = true;
				if (guardAnimPlaying && guards[guardIndex].state == 0) {

				} else
					guards[guardIndex].setState(0);

			}
			// guardH is read again here, but guardW below still holds the value set at the end of
			// the previous iteration. For guard 0 that comes from the last guard of the previous
			// frame.
			guardH = (byte) guards[guardIndex].getAnimation().frameHeight(guards[guardIndex].direction);
			if (rectsOverlap(
					guardX[guardIndex]
							- cameraX,
					guardY[guardIndex] - cameraY + guardH, 50,
					80, playerX, playerY
							- playerHeight, playerWidth, playerHeight)) {
				// canMoveRight follows facing: direction 0 clears it and any other direction sets it.
				// canMoveLeft below is the mirror for direction 2.
				if (player.direction == 0)
					canMoveRight = false;
				else
					canMoveRight = true;
			}
			if (rectsOverlap(guardX[guardIndex] + guardW / 2 - cameraX, guardY[guardIndex] - cameraY + guardH, 60,
					80, playerX, playerY
							- playerHeight, playerWidth, playerHeight)) {
				if (player.direction == 2)
					canMoveLeft = false;
				else
					canMoveLeft = true;
			}

			// The guard posts are always guardX[0] and guardX[1], whatever guardIndex is. At
			// least two portals are needed, and the last guard's pass decides nearGuardPost. The
			// window runs from 10 pixels before each post to 65 pixels after it.
			if (playerX > guardX[0] - cameraX - 10 && playerX < guardX[0] + 65 - cameraX)
			{
				nearGuardPost = true;
				if (!guardAlerted) {
					nearGuardPost = false;
					dying = true;
				}
			}

			else if (playerX > guardX[1] - cameraX - 10 && playerX < guardX[1] + 65 - cameraX)
			{
				nearGuardPost = true;
				if (!guardAlerted) {
					nearGuardPost = false;
					dying = true;
				}
			}
			else
				nearGuardPost = false;
			if (guardAlerted) {
				// alertTimer advances once per guard in each frame. With two guards, the alert
				// therefore clears after about 101 frames instead of 201.
				alertTimer++;
				if (alertTimer > 200) {
					nearGuardPost = false;
					guardAlerted = false;
					alertTimer = 0;
					if (guardAnimPlaying && guards[guardIndex].state == 1) {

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
						guardX[guardIndex] - cameraX,
						guardY[guardIndex] - cameraY + guardH,
						50, 80) || ((Projectile) shots.elementAt(j)).x
								<= 10 || ((Projectile) shots.elementAt(j)).x >= 230) {
					shots.removeElementAt(j);
					j--;

				}

			}
			// These values are kept for the next iteration's zone check at line 865.
			guardW = (byte) guards[guardIndex].getAnimation().frameWidth(guards[guardIndex].direction);
			guardH = (byte) guards[guardIndex].getAnimation().frameHeight(
					guards[guardIndex].direction);
			guardIndex++;
		}

	}

   /**
    * Per-frame update of every enemy slot: proximity flags, stomp and contact with the player,
    * patrol and attack behaviour by game mode, and player shots hitting enemies. Enemy positions
    * are world coordinates, while player and projectile positions are screen coordinates.
    */
   private void updateMainEnemies(int tick) {

         // MAIN ENEMY UPDATE LOOP
      this.enemyIndex = 0;

      // enemyIndex is a byte field, so this loop needs fewer than 128 enemies. Past 127 the
      // increment wraps to -128 and the next array access throws. After the method returns,
      // enemyIndex equals enemies.length.
      while (this.enemyIndex < this.enemies.length) {
         // Only enemies with alive false are updated, and only if they lie from 120 px left of the
         // view offset to 360 px right of it. That is 120 px beyond each side of a 240 px screen.
         // Example: offsetX 1000 admits enemyX 880 to 1360.
         if (enemyX[this.enemyIndex] - this.tileLayer.scrollX >= -120 && enemyX[this.enemyIndex] - this.tileLayer.scrollX <= 360 && !this.enemyGone[this.enemyIndex]) {
            // Every later action choice for this enemy in this frame reads the value stored here.
            this.animPlaying = this.enemies[this.enemyIndex].update(tick);

            // PROXIMITY TRIGGER (gameMode 2 or 3)
            if (gameMode == 2 || gameMode == 3) {
               // The enemy is moved into screen space to match the player, and the player is
               // measured from its horizontal centre. Both axes must be within 10 px, and the
               // enemy must not be dead.
               if (Math.abs(playerX + playerWidth / 2 - (enemyX[this.enemyIndex] - cameraX)) < 10 && !this.enemyDead[this.enemyIndex] && Math.abs(playerY - (this.enemyY[this.enemyIndex] - cameraY)) < 10) {
                  this.enemyNear[this.enemyIndex] = true;
                  this.canMoveRight = false;
                  if (this.enemyNear[this.enemyIndex]) {
                     this.playerNearEnemy = true;
                  }
               } else if (this.enemyNear[this.enemyIndex]) {
                  this.enemyNear[this.enemyIndex] = false;
                  // playerNearEnemy is one flag for all enemies, so any enemy that stops being
                  // near clears it, even while another one is still near.
                  this.playerNearEnemy = false;
               }
            }

            // PROXIMITY TRIGGER (gameMode 5, wider range)
            if (gameMode == 5) {
               // Same test as the mode 2 and 3 one, with a 30 px horizontal window.
               if (Math.abs(playerX + playerWidth / 2 - (enemyX[this.enemyIndex] - cameraX)) < 30 && !this.enemyDead[this.enemyIndex] && Math.abs(playerY - (this.enemyY[this.enemyIndex] - cameraY)) < 10) {
                  this.enemyNear[this.enemyIndex] = true;
                  this.canMoveRight = false;
                  if (this.enemyNear[this.enemyIndex]) {
                     this.playerNearEnemy = true;
                  }
               } else if (this.enemyNear[this.enemyIndex]) {
                  this.enemyNear[this.enemyIndex] = false;
                  this.playerNearEnemy = false;
               }
            }

            // STOMP CHECK (gameMode 3): player lands on top of the enemy
            if (gameMode == 3 && rectsOverlap(playerX - playerWidth / 2, playerY - playerHeight, playerWidth, playerHeight, enemyX[this.enemyIndex] - cameraX - 3 * this.clipWidth / 4 + 5, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex], 40, this.enemyHeights[this.enemyIndex]) && !this.enemyDead[this.enemyIndex] && playerY - 8 > enemyY[this.enemyIndex] - cameraY && this.stompedIndex != this.enemyIndex) {
               this.stompedIndex = this.enemyIndex;
               // Action 5 is what the mode 3 falling step waits for. That step only runs for
               // enemies with patrolRange 0 while they are not touching the player.
               this.enemies[this.enemyIndex].setState(5);
               this.meleeMode = false;
               this.attackPhase[this.enemyIndex] = 0;
            } else if (rectsOverlap(playerX - playerWidth / 2, playerY - playerHeight, playerWidth, playerHeight, enemyX[this.enemyIndex] - cameraX - this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex], this.enemyWidths[this.enemyIndex], this.enemyHeights[this.enemyIndex]) && !this.enemyDead[this.enemyIndex]) {
               // PLAYER-ENEMY CONTACT
               this.onGround = false;
               // attackPhase 1 marks contact, so the no-contact branch can undo meleeMode once
               // the touch ends.
               this.attackPhase[this.enemyIndex] = 1;
               if (this.attackPhase[this.enemyIndex] == 1 && !this.enemyDead[this.enemyIndex] && !this.meleeMode) {
                  if (playerX + cameraX < enemyX[this.enemyIndex]) {
                     this.enemies[this.enemyIndex].setDirection(2);
                  } else {
                     this.enemies[this.enemyIndex].setDirection(0);
                  }

                  // Enemy 4 never sets meleeMode, and below it never hurts the player by contact.
                  if (this.enemyIndex != 4) {
                     this.meleeMode = true;
                  }
               } else if (this.attackPhase[this.enemyIndex] == 1 && !this.enemyDead[this.enemyIndex] && this.meleeMode && this.player.state == cooldownMax) {
                  this.meleeMode = false;
               }

               if (this.strikePending) {
                  this.strikePending = false;
                  ++this.enemyHits[this.enemyIndex];
                  // Melee kills at maxHits - 1 hits, which is 2 with the default 3.
                  // strikePending was cleared just above, so one set of the flag adds one hit to
                  // one enemy, and later enemies in this loop see it cleared.
                  if (this.enemyHits[this.enemyIndex] >= this.maxHits - 1) {
                     if (this.enemies[this.enemyIndex].state != 1) {
                        this.enemies[this.enemyIndex].setState(1);
                        this.enemyDead[this.enemyIndex] = true;
                        this.enemyHits[this.enemyIndex] = 0;
                     }
                  } else if (gameMode == 3) {
                     // Mode 3 plays the hit reaction only for enemies below y 276. Action 6 is
                     // issued again unless it is already current with animPlaying set, and it never
                     // replaces action 1.
                     if (this.enemyY[this.enemyIndex] > 276 && (!this.animPlaying || this.enemies[this.enemyIndex].state != 6) && this.enemies[this.enemyIndex].state != 1) {
                        this.enemies[this.enemyIndex].setState(6);
                     }
                  } else if ((!this.animPlaying || this.enemies[this.enemyIndex].state != 6) && this.enemies[this.enemyIndex].state != 1) {
                     this.enemies[this.enemyIndex].setState(6);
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
               if ((!this.animPlaying || this.enemies[this.enemyIndex].state != 7) && !this.enemyDead[this.enemyIndex] && this.enemyIndex != 4) {
                  this.enemies[this.enemyIndex].setState(7);
                  this.hitPending = true;
                  this.hitKind = this.cooldownMax;
               }
            } else {
               // ENEMY AI START
               if (this.attackPhase[this.enemyIndex] == 1) {
                  this.meleeMode = false;
                  this.attackPhase[this.enemyIndex] = 0;
               }

               // Patrolling enemies have a nonzero patrolRange. Range 0 marks a stationary enemy,
               // handled further down.
               if (this.patrolRange[this.enemyIndex] != 0) {
                  if (this.enemyIndex == 3) {
                     // Enemy 3 reacts only when the player is inside a box running from its patrol
                     // origin to 60 px past its range, and only while the enemy is on the 240 by
                     // 320 screen. This player box starts at playerX instead of being centred on
                     // it.
                     if (rectsOverlap(playerX, playerY - playerHeight, playerWidth, playerHeight, enemyOrigins[this.enemyIndex][0] - cameraX, enemyOrigins[this.enemyIndex][1] - this.enemyHeights[this.enemyIndex] - cameraY, patrolRange[this.enemyIndex] + 60, this.enemyHeights[this.enemyIndex]) && enemyX[this.enemyIndex] > cameraX && enemyX[this.enemyIndex] < cameraX + 240 && enemyY[this.enemyIndex] > cameraY && enemyY[this.enemyIndex] < cameraY + 320) {
                        if (playerX + cameraX < enemyX[this.enemyIndex]) {
                           this.enemies[this.enemyIndex].setDirection(2);
                        } else {
                           this.enemies[this.enemyIndex].setDirection(0);
                        }

                        if ((!this.animPlaying || this.enemies[this.enemyIndex].state != 3) && !this.enemyDead[this.enemyIndex]) {
                           updateAttackLeft();
                           // Attack frames can differ in size, so width and height are read again
                           // from the current frame before the shot offsets use them. The byte
                           // cast wraps any frame wider or taller than 127 px to a negative size.
                           this.enemyWidths[this.enemyIndex] = (byte)this.enemies[this.enemyIndex].getAnimation().frameWidth(this.enemies[this.enemyIndex].direction);
                           this.enemyHeights[this.enemyIndex] = (byte)this.enemies[this.enemyIndex].getAnimation().frameHeight(this.enemies[this.enemyIndex].direction);
                           ++this.enemyShotTicks;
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

                                 this.enemyShotTicks = 0;
                              } else if (this.enemies[this.enemyIndex].getFrameIndex() == 31 && this.enemyShotTicks > 4) {
                                 if (this.enemies[this.enemyIndex].direction == 0) {
                                    this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX + this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 13, (byte) 0));
                                 } else if (this.enemies[this.enemyIndex].direction == 2) {
                                    this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX - this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 13, (byte) 1));
                                 }

                                 this.enemyShotTicks = 0;
                              }
                           }
                        }
                     } else {
                        // Walks 2 px per frame right to origin + range, then back to the origin.
                        // patrolReturning holds the leftward walk until the origin is reached,
                        // where one idle frame clears it. Example: origin 100 and range 50 walk
                        // 100 to 150 and back to 100. Because steps are 2 px, an odd start offset
                        // overshoots each end by 1 px.
                        if (enemyX[this.enemyIndex] < enemyOrigins[this.enemyIndex][0] + patrolRange[this.enemyIndex] && !this.patrolReturning[this.enemyIndex] && !this.enemyDead[this.enemyIndex]) {
                           this.enemies[this.enemyIndex].setDirection(0);
                           ++enemyX[this.enemyIndex];
                           ++enemyX[this.enemyIndex];
                        } else if (enemyX[this.enemyIndex] > enemyOrigins[this.enemyIndex][0] && !this.enemyDead[this.enemyIndex]) {
                           this.patrolReturning[this.enemyIndex] = true;
                           this.enemies[this.enemyIndex].setDirection(2);
                           --enemyX[this.enemyIndex];
                           --enemyX[this.enemyIndex];
                        } else {
                           this.patrolReturning[this.enemyIndex] = false;
                        }

                        // Action 0 is set only while animPlaying is false.
                        if (!this.animPlaying && !this.enemyDead[this.enemyIndex]) {
                           this.enemies[this.enemyIndex].setState(0);
                        }
                     }
                  } else if (rectsOverlap(playerX, playerY - playerHeight, playerWidth, playerHeight, enemyOrigins[this.enemyIndex][0] - cameraX - 120, enemyOrigins[this.enemyIndex][1] - this.enemyHeights[this.enemyIndex] - cameraY, patrolRange[this.enemyIndex] + 120, this.enemyHeights[this.enemyIndex]) && enemyX[this.enemyIndex] > cameraX && enemyX[this.enemyIndex] < cameraX + 240 && enemyY[this.enemyIndex] > cameraY && enemyY[this.enemyIndex] < cameraY + 320) {
                     if (playerX + cameraX < enemyX[this.enemyIndex]) {
                        this.enemies[this.enemyIndex].setDirection(2);
                     } else {
                        this.enemies[this.enemyIndex].setDirection(0);
                     }
                     if ((!this.animPlaying || this.enemies[this.enemyIndex].state != 3) && !this.enemyDead[this.enemyIndex]) {
                        updateAttackLeft();
                        this.enemyWidths[this.enemyIndex] = (byte)this.enemies[this.enemyIndex].getAnimation().frameWidth(this.enemies[this.enemyIndex].direction);
                        this.enemyHeights[this.enemyIndex] = (byte)this.enemies[this.enemyIndex].getAnimation().frameHeight(this.enemies[this.enemyIndex].direction);
                        ++this.enemyShotTicks;
                        if (this.enemies[this.enemyIndex].getFrameIndex() == 29 || this.enemies[this.enemyIndex].getFrameIndex() == 31) {
                           if (this.enemies[this.enemyIndex].getFrameIndex() == 29) {
                              if (this.enemies[this.enemyIndex].direction == 0) {
                                 this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX + this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 20, (byte) 0));
                              } else if (this.enemies[this.enemyIndex].direction == 2) {
                                 this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX - this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 20, (byte) 1));
                              }

                              this.enemyShotTicks = 0;
                           } else if (this.enemies[this.enemyIndex].getFrameIndex() == 31 && this.enemyShotTicks > 4) {
                              if (this.enemies[this.enemyIndex].direction == 0) {
                                 this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX + this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 13, (byte) 0));
                              } else if (this.enemies[this.enemyIndex].direction == 2) {
                                 this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX - this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 13, (byte) 1));
                              }

                              this.enemyShotTicks = 0;
                           }
                        }
                     }
                  } else {
                     if (enemyX[this.enemyIndex] < enemyOrigins[this.enemyIndex][0] + patrolRange[this.enemyIndex] && !this.patrolReturning[this.enemyIndex] && !this.enemyDead[this.enemyIndex]) {
                        this.enemies[this.enemyIndex].setDirection(0);
                        ++enemyX[this.enemyIndex];
                        ++enemyX[this.enemyIndex];
                     } else if (enemyX[this.enemyIndex] > enemyOrigins[this.enemyIndex][0] && !this.enemyDead[this.enemyIndex]) {
                        this.patrolReturning[this.enemyIndex] = true;
                        this.enemies[this.enemyIndex].setDirection(2);
                        --enemyX[this.enemyIndex];
                        --enemyX[this.enemyIndex];
                     } else {
                        this.patrolReturning[this.enemyIndex] = false;
                     }

                     if (!this.animPlaying && !this.enemyDead[this.enemyIndex]) {
                        this.enemies[this.enemyIndex].setState(0);
                     }
                  }
               } else if (this.patrolRange[this.enemyIndex] == 0) {
                  // gameMode 5: a low enemy rises while the player is near
                  if (gameMode == 5 && enemyY[this.enemyIndex] > 310 && rectsOverlap(playerX - playerWidth / 2, playerY - playerHeight, playerWidth, 2 * playerHeight, enemyX[this.enemyIndex] - cameraX - 130, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex], 4 * this.enemyWidths[this.enemyIndex], this.enemyHeights[this.enemyIndex]) && !this.enemyDead[this.enemyIndex]) {
                     enemyY[this.enemyIndex] -= 5;
                  }

                  // gameMode 3: a stomped enemy (action 5) falls down
                  if (gameMode == 3 && this.enemies[this.enemyIndex].state == 5) {
                     this.enemies[this.enemyIndex].setX(enemyX[this.enemyIndex] + this.enemies[this.enemyIndex].getOffsetX());
                     this.enemies[this.enemyIndex].setY(enemyY[this.enemyIndex] + this.enemies[this.enemyIndex].getOffsetY());

                     try {
                        // Falls 3 px per frame until screen y 286, then takes action 3, but only
                        // while animPlaying is false.
                        if (enemyY[this.enemyIndex] - cameraY < 286) {
                           enemyY[this.enemyIndex] += 3;
                        } else if (!this.animPlaying) {
                           this.enemies[this.enemyIndex].setState(3);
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
                     if ((gameMode == 5 && enemyY[this.enemyIndex] < 288 && rectsOverlap(playerX - playerWidth / 2, playerY - playerHeight, playerWidth, 2 * playerHeight, enemyX[this.enemyIndex] - cameraX - 140, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex], 4 * this.enemyWidths[this.enemyIndex], this.enemyHeights[this.enemyIndex])) && !this.enemyDead[this.enemyIndex]) {
                        if (enemyX[this.enemyIndex] < enemyOrigins[this.enemyIndex][0] + 60) {
                           if (!this.enemyDead[this.enemyIndex]) {
                              this.enemies[this.enemyIndex].setDirection(0);
                              if (!this.animPlaying) {
                                 this.enemies[this.enemyIndex].setState(0);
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
                        } else if (!this.enemyDead[this.enemyIndex] && (!this.animPlaying || this.enemies[this.enemyIndex].state == 4)) {
                           updateAttackLeft();
                           this.enemyWidths[this.enemyIndex] = (byte)this.enemies[this.enemyIndex].getAnimation().frameWidth(this.enemies[this.enemyIndex].direction);
                           this.enemyHeights[this.enemyIndex] = (byte)this.enemies[this.enemyIndex].getAnimation().frameHeight(this.enemies[this.enemyIndex].direction);
                           ++this.enemyShotTicks;
                           if (this.enemies[this.enemyIndex].getFrameIndex() == 29 || this.enemies[this.enemyIndex].getFrameIndex() == 31) {
                              // Here both frames need the counter above 5, and it rises once per
                              // frame.
                              if (this.enemies[this.enemyIndex].getFrameIndex() == 29 && this.enemyShotTicks > 5) {
                                 if (this.enemies[this.enemyIndex].direction == 0) {
                                    this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX + this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 20, (byte) 0));
                                 } else if (this.enemies[this.enemyIndex].direction == 2) {
                                    this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX - this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 20, (byte) 1));
                                 }

                                 this.enemyShotTicks = 0;
                              } else if (this.enemies[this.enemyIndex].getFrameIndex() == 31 && this.enemyShotTicks > 5) {
                                 if (this.enemies[this.enemyIndex].direction == 0) {
                                    this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX + this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 13, (byte) 0));
                                 } else if (this.enemies[this.enemyIndex].direction == 2) {
                                    this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX - this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 13, (byte) 1));
                                 }

                                 this.enemyShotTicks = 0;
                              }
                           }
                        }
                     } else if (gameMode == 5 && enemyY[this.enemyIndex] >= 288 && rectsOverlap(playerX - playerWidth / 2, playerY - playerHeight, playerWidth, 2 * playerHeight, enemyX[this.enemyIndex] - cameraX - 180, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex], 4 * this.enemyWidths[this.enemyIndex], this.enemyHeights[this.enemyIndex]) && !this.enemyDead[this.enemyIndex]) {
                        ++this.enemyShotTicks;
                        if ((!this.animPlaying || this.enemies[this.enemyIndex].state != 3) && !this.enemyDead[this.enemyIndex]) {
                           if (enemyY[this.enemyIndex] >= 290) {
                              updateAttackRight();
                           } else {
                              updateAttackLeft();
                           }

                           this.enemyWidths[this.enemyIndex] = (byte)this.enemies[this.enemyIndex].getAnimation().frameWidth(this.enemies[this.enemyIndex].direction);
                           this.enemyHeights[this.enemyIndex] = (byte)this.enemies[this.enemyIndex].getAnimation().frameHeight(this.enemies[this.enemyIndex].direction);
                           ++this.enemyShotTicks;
                           if (this.enemies[this.enemyIndex].getFrameIndex() == 29 || this.enemies[this.enemyIndex].getFrameIndex() == 31) {
                              // The counter can rise twice per frame in this branch, so above 17
                              // takes about 9 frames and above 35 about 18.
                              if (this.enemies[this.enemyIndex].getFrameIndex() == 29 && this.enemyShotTicks > 17) {
                                 if (this.enemies[this.enemyIndex].direction == 0) {
                                    this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX + this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 20, (byte) 0));
                                 } else if (this.enemies[this.enemyIndex].direction == 2) {
                                    this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX - this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 20, (byte) 1));
                                 }

                                 this.enemyShotTicks = 0;
                              } else if (this.enemies[this.enemyIndex].getFrameIndex() == 31 && this.enemyShotTicks > 35) {
                                 if (this.enemies[this.enemyIndex].direction == 0) {
                                    this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX + this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 13, (byte) 0));
                                 } else if (this.enemies[this.enemyIndex].direction == 2) {
                                    this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX - this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 13, (byte) 1));
                                 }

                                 this.enemyShotTicks = 0;
                              }
                           }
                        }
                     }

                     // Wide trigger: from 200 px before the origin, 400 px plus range wide,
                     // covering the half-height band just above the origin y, and the enemy must
                     // be on screen. Outside it, an enemy that is not in action 3 or 1 and not
                     // dead gets action 2. In mode 5 nothing happens inside it.
                     if (rectsOverlap(playerX, playerY - playerHeight, playerWidth, playerHeight, enemyOrigins[this.enemyIndex][0] - cameraX - 200, enemyOrigins[this.enemyIndex][1] - this.enemyHeights[this.enemyIndex] / 2 - cameraY, patrolRange[this.enemyIndex] + 400, this.enemyHeights[this.enemyIndex] / 2) && enemyX[this.enemyIndex] > cameraX && enemyX[this.enemyIndex] < cameraX + 240 && enemyY[this.enemyIndex] > cameraY && enemyY[this.enemyIndex] < cameraY + 320) {
                        if (gameMode == 2) {
                           if (this.enemyIndex != 4 && this.enemyIndex != 5) {
                              ++this.enemyShotTicks;
                              if ((!this.animPlaying || this.enemies[this.enemyIndex].state != 3) && !this.enemyDead[this.enemyIndex]) {
                                 updateAttackLeft();
                                 this.enemyWidths[this.enemyIndex] = (byte)this.enemies[this.enemyIndex].getAnimation().frameWidth(this.enemies[this.enemyIndex].direction);
                                 this.enemyHeights[this.enemyIndex] = (byte)this.enemies[this.enemyIndex].getAnimation().frameHeight(this.enemies[this.enemyIndex].direction);
                                 ++this.enemyShotTicks;
                                 if (this.enemies[this.enemyIndex].getFrameIndex() == 29 || this.enemies[this.enemyIndex].getFrameIndex() == 31) {
                                    // Same twice-per-frame counting as the mode 5 branch, so about
                                    // 9 and 18 frames.
                                    if (this.enemies[this.enemyIndex].getFrameIndex() == 29 && this.enemyShotTicks > 17) {
                                       if (this.enemies[this.enemyIndex].direction == 0) {
                                          this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX + this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 20, (byte) 0));
                                       } else if (this.enemies[this.enemyIndex].direction == 2) {
                                          this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX - this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 20, (byte) 1));
                                       }

                                       this.enemyShotTicks = 0;
                                    } else if (this.enemies[this.enemyIndex].getFrameIndex() == 31 && this.enemyShotTicks > 35) {
                                       if (this.enemies[this.enemyIndex].direction == 0) {
                                          this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX + this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 13, (byte) 0));
                                       } else if (this.enemies[this.enemyIndex].direction == 2) {
                                          this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX - this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 13, (byte) 1));
                                       }

                                       this.enemyShotTicks = 0;
                                    }
                                 }
                              }
                           } else if (this.enemyIndex == 4) {
                              // The boss fight starts when the player's world x passes bossStartX
                              // while enemy 4 is not dead. inBossArena drops once enemy 4 is
                              // dead. bossTriggered is static and is not cleared here.
                              if (playerX + cameraX > this.bossStartX && !this.enemyDead[this.enemyIndex]) {
                                 this.inBossArena = true;
                                 bossTriggered = true;
                              }

                              if (this.enemyDead[4]) {
                                 this.inBossArena = false;
                              }

                              // The camera locks once the player is 110 px past bossStartX.
                              if (playerX + cameraX > this.bossStartX + 110) {
                                 this.gateOpened = true;
                              }

                              // Needs bossWipeDone, the locked camera, and the player to the right
                              // of enemyX plus a full enemy width. The enemy then moves left 8 px
                              // per frame until it is within 60 px of its origin, and fires from
                              // there.
                              if (this.bossWipeDone && this.gateOpened && enemyX[this.enemyIndex] + this.enemyWidths[this.enemyIndex] - cameraX < playerX) {
                                 if (enemyX[this.enemyIndex] > enemyOrigins[this.enemyIndex][0] - 60) {
                                    if (!this.enemyDead[this.enemyIndex]) {
                                       this.enemies[this.enemyIndex].setDirection(2);
                                       if (!this.animPlaying) {
                                          this.enemies[this.enemyIndex].setState(0);
                                       }

                                       enemyX[this.enemyIndex] -= 8;
                                       // Same screen-space tile lookup. The enemy drops 2 px per
                                       // frame until it stands on tile 109.
                                       if (this.tileMap[(enemyX[this.enemyIndex] - cameraX) / tileWidth][(enemyY[this.enemyIndex] - cameraY) / tileHeight] != 109) {
                                          enemyY[this.enemyIndex] += 2;
                                       }
                                    }
                                 } else if (!this.enemyDead[this.enemyIndex] && (!this.animPlaying || this.enemies[this.enemyIndex].state == 4)) {
                                    updateAttackLeft();
                                    this.enemyWidths[this.enemyIndex] = (byte)this.enemies[this.enemyIndex].getAnimation().frameWidth(this.enemies[this.enemyIndex].direction);
                                    this.enemyHeights[this.enemyIndex] = (byte)this.enemies[this.enemyIndex].getAnimation().frameHeight(this.enemies[this.enemyIndex].direction);
                                    ++this.enemyShotTicks;
                                    if (this.enemies[this.enemyIndex].getFrameIndex() == 29 || this.enemies[this.enemyIndex].getFrameIndex() == 31) {
                                       // Short thresholds here, one increment per frame: above 1
                                       // for frame 29, above 7 for frame 31.
                                       if (this.enemies[this.enemyIndex].getFrameIndex() == 29 && this.enemyShotTicks > 1) {
                                          if (this.enemies[this.enemyIndex].direction == 0) {
                                             this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX + this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 20, (byte) 0));
                                          } else if (this.enemies[this.enemyIndex].direction == 2) {
                                             this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX - this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 20, (byte) 1));
                                          }

                                          this.enemyShotTicks = 0;
                                       } else if (this.enemies[this.enemyIndex].getFrameIndex() == 31 && this.enemyShotTicks > 7) {
                                          if (this.enemies[this.enemyIndex].direction == 0) {
                                             this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX + this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 13, (byte) 0));
                                          } else if (this.enemies[this.enemyIndex].direction == 2) {
                                             this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX - this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 13, (byte) 1));
                                          }

                                          this.enemyShotTicks = 0;
                                       }
                                    }
                                 }
                              }
                           } else if (this.enemyIndex == 5 && this.enemyDead[4]) {
                              // Enemy 5 does nothing here until enemy 4 is dead. Then it
                              // advances right 8 px per frame to 60 px past its origin, and fires
                              // from there.
                              if (enemyX[this.enemyIndex] < enemyOrigins[this.enemyIndex][0] + 60) {
                                 if (!this.enemyDead[this.enemyIndex]) {
                                    this.enemies[this.enemyIndex].setDirection(0);
                                    if (!this.animPlaying) {
                                       this.enemies[this.enemyIndex].setState(0);
                                    }

                                    enemyX[this.enemyIndex] += 8;
                                    if (this.tileMap[(enemyX[this.enemyIndex] - cameraX) / tileWidth][(enemyY[this.enemyIndex] - cameraY) / tileHeight] != 109) {
                                       enemyY[this.enemyIndex] += 2;
                                    }
                                 }
                              } else if (!this.enemyDead[this.enemyIndex] && (!this.animPlaying || this.enemies[this.enemyIndex].state == 4)) {
                                 updateAttackLeft();
                                 this.enemyWidths[this.enemyIndex] = (byte)this.enemies[this.enemyIndex].getAnimation().frameWidth(this.enemies[this.enemyIndex].direction);
                                 this.enemyHeights[this.enemyIndex] = (byte)this.enemies[this.enemyIndex].getAnimation().frameHeight(this.enemies[this.enemyIndex].direction);
                                 ++this.enemyShotTicks;
                                 if (this.enemies[this.enemyIndex].getFrameIndex() == 29 || this.enemies[this.enemyIndex].getFrameIndex() == 31) {
                                    if (this.enemies[this.enemyIndex].getFrameIndex() == 29 && this.enemyShotTicks > 1) {
                                       if (this.enemies[this.enemyIndex].direction == 0) {
                                          this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX + this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 20, (byte) 0));
                                       } else if (this.enemies[this.enemyIndex].direction == 2) {
                                          this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX - this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 20, (byte) 1));
                                       }

                                       this.enemyShotTicks = 0;
                                    } else if (this.enemies[this.enemyIndex].getFrameIndex() == 31 && this.enemyShotTicks > 7) {
                                       if (this.enemies[this.enemyIndex].direction == 0) {
                                          this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX + this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 13, (byte) 0));
                                       } else if (this.enemies[this.enemyIndex].direction == 2) {
                                          this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX - this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 13, (byte) 1));
                                       }

                                       this.enemyShotTicks = 0;
                                    }
                                 }
                              }
                           }
                        } else if (gameMode != 2 && gameMode != 5) {
                           ++this.enemyShotTicks;
                           if ((!this.animPlaying || this.enemies[this.enemyIndex].state != 3) && !this.enemyDead[this.enemyIndex]) {
                              updateAttackLeft();
                              this.enemyWidths[this.enemyIndex] = (byte)this.enemies[this.enemyIndex].getAnimation().frameWidth(this.enemies[this.enemyIndex].direction);
                              this.enemyHeights[this.enemyIndex] = (byte)this.enemies[this.enemyIndex].getAnimation().frameHeight(this.enemies[this.enemyIndex].direction);
                              ++this.enemyShotTicks;
                              if (this.enemies[this.enemyIndex].getFrameIndex() == 29 || this.enemies[this.enemyIndex].getFrameIndex() == 31) {
                                 // The counter can rise twice per frame here, so above 2 and above
                                 // 10 take about 2 and 6 frames.
                                 if (this.enemies[this.enemyIndex].getFrameIndex() == 29 && this.enemyShotTicks > 2) {
                                    if (this.enemies[this.enemyIndex].direction == 0) {
                                       this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX + this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 20, (byte) 0));
                                    } else if (this.enemies[this.enemyIndex].direction == 2) {
                                       this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX - this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 20, (byte) 1));
                                    }

                                    this.enemyShotTicks = 0;
                                 } else if (this.enemies[this.enemyIndex].getFrameIndex() == 31 && this.enemyShotTicks > 10) {
                                    if (this.enemies[this.enemyIndex].direction == 0) {
                                       this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX + this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 13, (byte) 0));
                                    } else if (this.enemies[this.enemyIndex].direction == 2) {
                                       this.enemyShots.addElement(new Projectile(enemyX[this.enemyIndex] - cameraX - this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex] / 2 - 13, (byte) 1));
                                    }

                                    this.enemyShotTicks = 0;
                                 }
                              }
                           }
                        }
                     } else if (this.enemies[this.enemyIndex].state != 3 && this.enemies[this.enemyIndex].state != 1 && !this.enemyDead[this.enemyIndex]) {
                        this.enemies[this.enemyIndex].setState(2);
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
            for(int shot = 0; shot < this.shots.size(); ++shot) {
               // A shot hits only a live (not enemyDead) enemy whose box it overlaps. The
               // shot box is 6 by 2 px at the projectile's screen position. The enemy box is
               // centred on enemyX and rises enemyHeights above enemyY, moved into screen space by
               // subtracting the camera.
               if (!this.enemyDead[this.enemyIndex] && rectsOverlap(((Projectile)this.shots.elementAt(shot)).x, ((Projectile)this.shots.elementAt(shot)).y, 6, 2, enemyX[this.enemyIndex] - cameraX - this.enemyWidths[this.enemyIndex] / 2, enemyY[this.enemyIndex] - cameraY - this.enemyHeights[this.enemyIndex], this.enemyWidths[this.enemyIndex], this.enemyHeights[this.enemyIndex])) {
                  switch(gameMode) {
                  case 2:
                     // Enemies 4 and 5 each get a fixed 30 by 59 body box, tested against a 48 by
                     // 77 box at a bossWipe slot: enemy 4 against slot 1, enemy 5 against slot 0.
                     // Both flags are recomputed on every shot test in mode 2, whichever enemy is
                     // current, so this case needs at least six enemy slots and two bossWipe
                     // slots.
                     this.enemy4Covered = rectsOverlap(enemyX[4] - cameraX - 15, enemyY[4] - 59 - cameraY, 30, 59, bossWipeX[1] - cameraX, bossWipeY[1] - cameraY - 77, 48, 77);
                     this.enemy5Covered = rectsOverlap(enemyX[5] - cameraX - 15, enemyY[5] - 59 - cameraY, 30, 59, bossWipeX[0] - cameraX, bossWipeY[0] - cameraY - 77, 48, 77);
                     if (this.enemyIndex != 4 && this.enemyIndex != 5 || ((Projectile)this.shots.elementAt(shot)).x <= 10 || ((Projectile)this.shots.elementAt(shot)).x >= 230) {
                        this.shots.removeElementAt(shot);
                        --shot;
                        ++this.enemyHits[this.enemyIndex];
                     } else if (this.enemyIndex == 4 && !this.enemy4Covered || ((Projectile)this.shots.elementAt(shot)).x <= 10 || ((Projectile)this.shots.elementAt(shot)).x >= 230) {
                        this.shots.removeElementAt(shot);
                        --shot;
                        ++this.enemyHits[this.enemyIndex];
                     } else if (this.enemyIndex == 5 && !this.enemy5Covered || ((Projectile)this.shots.elementAt(shot)).x <= 10 || ((Projectile)this.shots.elementAt(shot)).x >= 230) {
                        this.shots.removeElementAt(shot);
                        --shot;
                        ++this.enemyHits[this.enemyIndex];
                     }

                     // meleeMode is cleared only while both enemies are covered at once.
                     if (this.enemy4Covered && this.enemy5Covered) {
                        this.meleeMode = false;
                     }
                     break;
                  case 3:
                     // In mode 3 only enemies below y 276 take hits from shots. For the rest the
                     // shot passes on and stays in the list.
                     if (enemyY[this.enemyIndex] <= 276 && ((Projectile)this.shots.elementAt(shot)).x > 10 && ((Projectile)this.shots.elementAt(shot)).x < 230) {
                        break;
                     }
                     this.shots.removeElementAt(shot);
                     --shot;
                     ++this.enemyHits[this.enemyIndex];
                     break;
                  default:
                     this.shots.removeElementAt(shot);
                     --shot;
                     ++this.enemyHits[this.enemyIndex];
                  }

                  // Shots kill at maxHits hits, one more than melee needs, and both paths
                  // share enemyHits. With the default 3, the kill comes from three shots, two
                  // melee strikes, or one shot then one strike. The counter goes back to 0 on the
                  // kill, and action 1 is never set again over itself.
                  if (this.enemyHits[this.enemyIndex] >= this.maxHits) {
                     if (this.enemies[this.enemyIndex].state != 1) {
                        this.enemies[this.enemyIndex].setState(1);
                        this.enemyDead[this.enemyIndex] = true;
                        this.enemyHits[this.enemyIndex] = 0;
                     }
                  } else if (gameMode == 3) {
                     if ((enemyY[this.enemyIndex]) > 276 && (!this.animPlaying || this.enemies[this.enemyIndex].state != 6)) {
                        this.enemies[this.enemyIndex].setState(6);
                     }
                  } else if (!this.animPlaying || this.enemies[this.enemyIndex].state != 6) {
                     this.enemies[this.enemyIndex].setState(6);
                  }
               }
            }
         }
         ++this.enemyIndex;
      }
   }

	private void updateAttackRight() {
		// attackTicks fires on every second call (1, then 2 resets to 0), and the state is only set
		// on that call. While crouching, or while the player shows animation 18, the state is 4;
		// otherwise it is 3.
		if (crouching || player.getFrameIndex() == 18) {
			attackTicks++;
			if (attackTicks > 1) {
				attackTicks = 0;
				enemies[enemyIndex].setState(4);
			}
			return;
		}
		attackTicks++;
		if (attackTicks > 1) {
			attackTicks = 0;
			if (gameMode == 3) {
				if (tileMap[(enemyX[enemyIndex] - cameraX) / tileWidth][(enemyY[enemyIndex] - cameraY) / tileHeight] == 230
						&& tileMap[(enemyX[enemyIndex] - cameraX) / tileWidth][(enemyY[enemyIndex] - cameraY) / tileHeight] == 230) {
				}
			}
			enemies[enemyIndex].setState(3);
		}
	}

	/**
	 * This works like updateAttackRight, but only crouching selects state 4.
	 */
	private void updateAttackLeft() {
		if (crouching) {
			attackTicks++;
			if (attackTicks > 1) {
				attackTicks = 0;
				enemies[enemyIndex].setState(4);
			}
			return;
		}
		attackTicks++;
		if (attackTicks > 1) {
			attackTicks = 0;
			if (gameMode == 3) {
				if (tileMap[(enemyX[enemyIndex] - cameraX) / tileWidth][(enemyY[enemyIndex] - cameraY) / tileHeight] == 230
						&& tileMap[(enemyX[enemyIndex] - cameraX) / tileWidth][(enemyY[enemyIndex] - cameraY) / tileHeight] == 230) {
				}
			}
			enemies[enemyIndex].setState(3);
		}
	}

	/**
	 * This uses its own counter, groupAttackTicks, so its every-second-call rhythm is kept apart from
	 * attackTicks.
	 */
	private void updateGroupAttack() {
		if (crouching) {
			groupAttackTicks++;
			if (groupAttackTicks > 1) {
				groupAttackTicks = 0;
				captorSprites[captorIndex].setState(4);
			}
			return;
		}
		groupAttackTicks++;
		if (groupAttackTicks > 1) {
			groupAttackTicks = 0;
			captorSprites[captorIndex].setState(3);
		}
	}

	private void updateMovers(int delta) {
		for (moverIndex = 0; moverIndex < enemyMovers.length; moverIndex++) {

			// Only movers within -120..360 px of hud.scrollX are updated. For example, with
			// scrollX 500 that is moverX from 380 to 860.
			if (moverX[moverIndex] - tileLayer.scrollX >= -120 && moverX[moverIndex] - tileLayer.scrollX <= 120 * 3) {
				// animPlaying is a single static that each mover's update overwrites, so later reads
				// in this loop pass refer to the current mover only.
				animPlaying = enemyMovers[moverIndex].update(delta);
				explosionAnimating[moverIndex] = explosionSprites[moverIndex].update(delta);
				secondExplosionAnimating[moverIndex] = secondExplosionSprites[moverIndex].update(delta);
				// The player's centre x must be within 10 px of the mover's screen x, and playerY
				// within 10 px of its screen y. Leaving that box clears moverNear and nearEnemy again.
				if (Math.abs((playerX + playerWidth / 2) - (moverX[moverIndex] - cameraX)) < 10 && !moverDead[moverIndex]
						&& Math.abs(playerY - (moverY[moverIndex] - cameraY)) < 10) {
					moverNear[moverIndex] = true;
					canMoveRight = false;
					if (moverNear[moverIndex]) {
						nearEnemy = true;
					}
				} else if (moverNear[moverIndex]) {
					moverNear[moverIndex] = false;
					nearEnemy = false;
				}
				if (!moverDead[moverIndex]) {
					// in mode 5 the enemies notice the player from much higher up
					final int rangeFactor = gameMode == 5 ? 10 : 1;
					// Detection zones are tested from nearest to widest and the first match wins.
					// The nearest box spans the platform from 10 px left of moverOrigins[i][0] with
					// width moverRanges + 40; the bands after it start 40, 160 and 190 px further
					// left. Every band also needs the mover inside the 240x320 window from the
					// camera.
					if (rectsOverlap(playerX, playerY - playerHeight, playerWidth, playerHeight, moverOrigins[moverIndex][0] - cameraX - 10, moverOrigins[moverIndex][1] - moverHeights[moverIndex] - cameraY, moverRanges[moverIndex] + 40, moverHeights[moverIndex])
							&& moverX[moverIndex] > cameraX && moverX[moverIndex] < cameraX + 240 && moverY[moverIndex] > cameraY && moverY[moverIndex] < cameraY + 320) {

						shotPending = false;
						moverContact[moverIndex] = 1;
						if (moverContact[moverIndex] == 1 && !moverDead[moverIndex] && !meleeMode) {

							if (playerX + cameraX < moverX[moverIndex]) {
								enemyMovers[moverIndex].setDirection(2);
							} else {
								enemyMovers[moverIndex].setDirection(0);
							}
							meleeMode = true;

						} else if (moverContact[moverIndex] == 1 && !moverDead[moverIndex] && meleeMode) {
							if (player.state == cooldownMax) {
								meleeMode = false;
							}
						}
						// Clearing strikePending here means one tick adds at most one contact hit,
						// whichever mover comes first.
						if (playerY - moverY[moverIndex] < clipHeight / 4 && strikePending) {
							strikePending = false;

							moverHits[moverIndex]++;
							// Contact hits need maxHits - 1 (2 with the default 3), while shot
							// hits at the end need the full maxHits. Reaching the limit only sets
							// state 3 when the mover is in state 2, and the counter restarts from
							// 0.
							if (moverHits[moverIndex] >= maxHits - 1) {
								if (enemyMovers[moverIndex].state != 3) {
									if (enemyMovers[moverIndex].state == 2) {
										enemyMovers[moverIndex].setState(3);

										moverDead[moverIndex] = true;
										moverHits[moverIndex] = 0;
									}
								}
							} else if (!animPlaying || enemyMovers[moverIndex].state != 4) {
								if (enemyMovers[moverIndex].state != 3) {
									enemyMovers[moverIndex].setState(4);
								}
							}
						}
						if (animPlaying && enemyMovers[moverIndex].state == 2 || hitPending) {

						} else {
							if (enemyMovers[moverIndex].state != 4 && enemyMovers[moverIndex].state != 3) {

								if (playerX + cameraX < moverX[moverIndex]) {
									enemyMovers[moverIndex].setDirection(2);
								} else if (playerX + cameraX > moverX[moverIndex]) {
									enemyMovers[moverIndex].setDirection(0);
								}
								enemyMovers[moverIndex].setState(2);

								hitPending = true;
								hitKind = cooldownMax;
							}
						}
					} else if (rectsOverlap(playerX, playerY - playerHeight - rangeFactor * 40, playerWidth, playerHeight + rangeFactor * 40, moverOrigins[moverIndex][0] - cameraX - 40, moverOrigins[moverIndex][1] - moverHeights[moverIndex] - cameraY,
							moverRanges[moverIndex] + 80 + 80, moverHeights[moverIndex]) && moverX[moverIndex] > cameraX && moverX[moverIndex] < cameraX + 240 && moverY[moverIndex] > cameraY && moverY[moverIndex] < cameraY + 320
							&& enemyMovers[moverIndex].state != 2
							&& !rectsOverlap(playerX, playerY - playerHeight - 3, playerWidth, playerHeight + 40, moverOrigins[moverIndex][0] - cameraX - 40, moverOrigins[moverIndex][1] - moverHeights[moverIndex] - cameraY,
									moverRanges[moverIndex] + 80 + 80, moverHeights[moverIndex]) && moverX[moverIndex] > cameraX && moverX[moverIndex] < cameraX + 240 && moverY[moverIndex] > cameraY && moverY[moverIndex] < cameraY + 320
							&& enemyMovers[moverIndex].state != 2) {
						if (moverContact[moverIndex] == 1) {
							meleeMode = false;
							moverContact[moverIndex] = 0;
						}
						if (playerX + cameraX < moverX[moverIndex]) {
							enemyMovers[moverIndex].setDirection(2);
							explosionSprites[moverIndex].setDirection(2);
						} else {
							enemyMovers[moverIndex].setDirection(0);
							explosionSprites[moverIndex].setDirection(0);
						}
						if (!bombNearLeft[moverIndex] && (!animPlaying || enemyMovers[moverIndex].state == 0) && fireCooldown == 0) {
							if (enemyMovers[moverIndex].state != 3 && enemyMovers[moverIndex].state != 4 && enemyMovers[moverIndex].state != 1) {
								enemyMovers[moverIndex].setState(1);
								if (enemyMovers[moverIndex].getFrameIndex() == 34) {
									if (enemyMovers[moverIndex].state != 0 && enemyMovers[moverIndex].state != 3 && enemyMovers[moverIndex].state != 4) {

										if (playerX + cameraX < moverX[moverIndex]) {
											if (!bombNearLeft[moverIndex]) {
												bombNearLeft[moverIndex] = true;
											}
										} else if (!bombNearRight[moverIndex]) {
											bombNearRight[moverIndex] = true;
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
					} else if (rectsOverlap(playerX, playerY - playerHeight - rangeFactor * 40, playerWidth, playerHeight + rangeFactor * 40, moverOrigins[moverIndex][0] - cameraX - 40 - 120, moverOrigins[moverIndex][1] - moverHeights[moverIndex] - cameraY,
							moverRanges[moverIndex] + 160 + 120, moverHeights[moverIndex]) && moverX[moverIndex] > cameraX && moverX[moverIndex] < cameraX + 240 && moverY[moverIndex] > cameraY && moverY[moverIndex] < cameraY + 320) {
						if (moverContact[moverIndex] == 1) {
							meleeMode = false;
							moverContact[moverIndex] = 0;
						}
						if (playerX + cameraX < moverX[moverIndex]) {
							enemyMovers[moverIndex].setDirection(2);
							explosionSprites[moverIndex].setDirection(2);
						} else {
							enemyMovers[moverIndex].setDirection(0);
							explosionSprites[moverIndex].setDirection(0);
						}
						if (!bombMidLeft[moverIndex] && (!animPlaying || enemyMovers[moverIndex].state == 0) && fireCooldown == 0) {
							if (enemyMovers[moverIndex].state != 3 && enemyMovers[moverIndex].state != 4 && enemyMovers[moverIndex].state != 1) {

								enemyMovers[moverIndex].setState(1);
								if (enemyMovers[moverIndex].getFrameIndex() == 34 && enemyMovers[moverIndex].state != 0 && enemyMovers[moverIndex].state != 3 && enemyMovers[moverIndex].state != 4) {
									if (playerX + cameraX < moverX[moverIndex]) {
										if (!bombMidLeft[moverIndex]) {
											bombMidLeft[moverIndex] = true;
										}
									} else if (!bombMidRight[moverIndex]) {
										bombMidRight[moverIndex] = true;
									}
								}
							}
						}
						if (fireCooldown > 30) {
							fireCooldown = 0;
						} else {
							fireCooldown++;
						}
					} else if (rectsOverlap(playerX, playerY - playerHeight - rangeFactor * 40, playerWidth, playerHeight + rangeFactor * 40, moverOrigins[moverIndex][0] - cameraX - 40 - 150, moverOrigins[moverIndex][1] - moverHeights[moverIndex] - cameraY,
							moverRanges[moverIndex] + 200 + 170, moverHeights[moverIndex]) && moverX[moverIndex] > cameraX && moverX[moverIndex] < cameraX + 240 && moverY[moverIndex] > cameraY && moverY[moverIndex] < cameraY + 320) {
						if (moverContact[moverIndex] == 1) {
							meleeMode = false;
							moverContact[moverIndex] = 0;
						}
						if (playerX + cameraX < moverX[moverIndex]) {
							enemyMovers[moverIndex].setDirection(2);
							explosionSprites[moverIndex].setDirection(2);
						} else {
							enemyMovers[moverIndex].setDirection(0);
							explosionSprites[moverIndex].setDirection(0);
						}
						if (!bombFarLeft[moverIndex] && (!animPlaying || enemyMovers[moverIndex].state == 0) && fireCooldown == 0) {
							if (enemyMovers[moverIndex].state != 3 && enemyMovers[moverIndex].state != 4 && enemyMovers[moverIndex].state != 1) {

								enemyMovers[moverIndex].setState(1);
								if (enemyMovers[moverIndex].getFrameIndex() == 34) {
									if (enemyMovers[moverIndex].state != 0 && enemyMovers[moverIndex].state != 3 && enemyMovers[moverIndex].state != 4 && enemyMovers[moverIndex].state == 1) {
										if (playerX + cameraX < moverX[moverIndex]) {
											if (!bombFarLeft[moverIndex]) {
												bombFarLeft[moverIndex] = true;
											}
										} else if (!bombFarRight[moverIndex]) {
											bombFarRight[moverIndex] = true;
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
						// The patrol steps 2 px per call. It walks right while below moverRanges
						// and walks left while beyond moverOrigins[i][0]. patrolReturning blocks the
						// rightward step until neither case holds.
						if (moverX[moverIndex] < moverRanges[moverIndex] && !moverReturning[moverIndex] && !moverDead[moverIndex]) {
							enemyMovers[moverIndex].setDirection(2);
							moverX[moverIndex] += 2;
						} else if (moverX[moverIndex] > moverOrigins[moverIndex][0] && !moverDead[moverIndex]) {
							moverReturning[moverIndex] = true;
							enemyMovers[moverIndex].setDirection(0);
							moverX[moverIndex] -= 2;
						} else {
							moverReturning[moverIndex] = false;
						}
						if (moverContact[moverIndex] == 1) {
							meleeMode = false;
							moverContact[moverIndex] = 0;
						}

					}
				}

				if (!animPlaying && !moverDead[moverIndex]) {
					if (moverContact[moverIndex] == 1) {
						meleeMode = false;
						moverContact[moverIndex] = 0;
					}
					enemyMovers[moverIndex].setState(0);
					if (explosionSprites[moverIndex].frameIndex == 31) {
						explosionSprites[moverIndex].setState(6);

					}
				}
				if (moverDead[moverIndex]) {
					if (moverContact[moverIndex] == 1) {
						meleeMode = false;
						moverContact[moverIndex] = 0;
					}
				}

				// Frame sizes are stored as bytes, so frames wider or taller than 127 px wrap to
				// negative values.
				moverWidths[moverIndex] = (byte) enemyMovers[moverIndex].getAnimation().frameWidth(enemyMovers[moverIndex].direction);
				moverHeights[moverIndex] = (byte) enemyMovers[moverIndex].getAnimation().frameHeight(enemyMovers[moverIndex].direction);

				blockWidths[moverIndex] = (byte) explosionSprites[moverIndex].getAnimation().frameWidth(explosionSprites[moverIndex].direction);
				blockHeights[moverIndex] = (byte) explosionSprites[moverIndex].getAnimation().frameHeight(explosionSprites[moverIndex].direction);
				// The sprite is placed at the logical position plus the animation offset. The
				// explosion follows the mover only while its own animation is no longer playing.
				enemyMovers[moverIndex].setX(moverX[moverIndex] + enemyMovers[moverIndex].getOffsetX());
				enemyMovers[moverIndex].setY(moverY[moverIndex] + enemyMovers[moverIndex].getOffsetY());
				if (!explosionAnimating[moverIndex]) {

					explosionSprites[moverIndex].setX(enemyMovers[moverIndex].x);
					explosionSprites[moverIndex].setY(enemyMovers[moverIndex].y);
				}
				renderX[moverIndex] = (short) explosionSprites[moverIndex].x;
				// renderY is the top edge: explosion y minus the mover's frame height.
				renderY[moverIndex] = (short) (explosionSprites[moverIndex].y - (moverHeights[moverIndex]));
				if (playerY - moverY[moverIndex] < clipHeight / 4) {
					for (int n = 0; n < shots.size(); n++) {
						// A shot is a 6x2 box. The enemy box is centred on moverX and stands on
						// moverY.
						if (!moverDead[moverIndex] && rectsOverlap(((Projectile) shots.elementAt(n)).x, ((Projectile) shots.elementAt(n)).y, 6, 2, moverX[moverIndex] - cameraX - moverWidths[moverIndex] / 2, moverY[moverIndex] - cameraY - moverHeights[moverIndex], moverWidths[moverIndex], moverHeights[moverIndex])
								) {

							shots.removeElementAt(n);
							n--;
							moverHits[moverIndex]++;
							// Shot hits need maxHits. Reaching it sets state 3 and moverDead,
							// which excludes this mover from detection and shots from then on.
							if (moverHits[moverIndex] >= maxHits) {
								if (enemyMovers[moverIndex].state != 3) {
									enemyMovers[moverIndex].setState(3);
									moverDead[moverIndex] = true;
									moverHits[moverIndex] = 0;
								}
							} else if (!animPlaying || enemyMovers[moverIndex].state != 4) {
								enemyMovers[moverIndex].setState(4);
							}
						}
					}
				}
			}
		}
	}

	private void updateChasers(int delta) {
		// Chasers use the same window as ground movers: -120..360 px of hud.scrollX.
		for (chaserIndex = 0; chaserIndex < chaserSprites.length; chaserIndex++) {
			if (chaserX[chaserIndex] - tileLayer.scrollX < -120 || chaserX[chaserIndex] - tileLayer.scrollX > 120 * 3) {

				continue;
			}
			if (gameMode == 5) {
				// In mode 5 a chaser touching a mine's 25x10 box, placed 30 px right and 25 px up
				// from the mine position, sets mineTrigger 2 and spends the chaser. triggeredMine holds
				// the last door index, so the same door does not trigger twice in a row.
				for (int n = 0; n < minePositions.length; n++) {
					if (rectsOverlap(chaserX[chaserIndex] - cameraX - chaserWidths[chaserIndex] / 2, chaserY[chaserIndex] - cameraY - chaserHeights[chaserIndex],
							chaserWidths[chaserIndex], chaserHeights[chaserIndex], minePositions[n][0] - cameraX + 30, minePositions[n][1] - cameraY - 25, 25, 10)) {
						if (triggeredMine != n) {
							triggeredMine = n;

							mineBlasting = true;

							mineTrigger = 2;

							chaserSpent[chaserIndex] = true;
							if (chaserSprites[chaserIndex].state != 2) {
								chaserSprites[chaserIndex].setState(2);

							}
						}
					}
				}

			}
			animPlaying = chaserSprites[chaserIndex].update(delta);

			// The trigger box reaches 240 px left of the floor position. Once activeFlags is set,
			// the chaser keeps chasing without the box until it is spent.
			if (rectsOverlap(playerX, playerY - playerHeight, playerWidth, playerHeight, chaserPositions[chaserIndex][0] - cameraX - 240, chaserPositions[chaserIndex][1] - chaserHeights[chaserIndex] - cameraY, chaserRanges[chaserIndex] + 240, chaserHeights[chaserIndex])
					|| activeFlags[chaserIndex] && !chaserSpent[chaserIndex]) {
				activeFlags[chaserIndex] = true;
				if (playerX + cameraX < chaserX[chaserIndex]) {
					chaserSprites[chaserIndex].setDirection(0);
					// The chaser closes in 2 px per call but stops when it is within 20 px of the
					// player horizontally.
					if (chaserX[chaserIndex] - (playerX + cameraX) > 20 && !chaserSpent[chaserIndex]) {
						chaserX[chaserIndex] -= 2;
					}
				} else {
					chaserSprites[chaserIndex].setDirection(2);
					if ((playerX + cameraX) - chaserX[chaserIndex] > 20 && !chaserSpent[chaserIndex]) {
						chaserX[chaserIndex] += 2;
					}
				}
				// Touching the player spends the chaser and sets hitKind to hitKill (4), whereas
				// ground contact uses cooldownMax (2).
				if (rectsOverlap(playerX - playerWidth / 3, playerY - playerHeight, playerWidth, playerHeight, chaserX[chaserIndex] - cameraX, chaserY[chaserIndex] - cameraY - chaserHeights[chaserIndex], chaserWidths[chaserIndex], chaserHeights[chaserIndex])
						&& !chaserSpent[chaserIndex]) {
					chaserSprites[chaserIndex].setState(2);
					chaserSpent[chaserIndex] = true;
					chaserHits[chaserIndex] = 0;
					hitPending = true;
					hitKind = hitKill;
				}
				if (!animPlaying || chaserSprites[chaserIndex].state != 0) {
					if (!chaserSpent[chaserIndex]) {
						chaserSprites[chaserIndex].setState(0);
					}
				}
			} else {
				flyerChasing[chaserIndex] = false;
				if (!animPlaying && !chaserSpent[chaserIndex]) {
					chaserSprites[chaserIndex].setState(1);
				}
			}
			chaserWidths[chaserIndex] = (byte) chaserSprites[chaserIndex].getAnimation().frameWidth(chaserSprites[chaserIndex].direction);
			chaserHeights[chaserIndex] = (byte) chaserSprites[chaserIndex].getAnimation().frameHeight(chaserSprites[chaserIndex].direction);
			chaserSprites[chaserIndex].setX(chaserX[chaserIndex] + chaserSprites[chaserIndex].getOffsetX());
			chaserSprites[chaserIndex].setY(chaserY[chaserIndex] + chaserSprites[chaserIndex].getOffsetY());
			for (int n = 0; n < shots.size(); n++) {
				if (!chaserSpent[chaserIndex] && rectsOverlap(((Projectile) shots.elementAt(n)).x, ((Projectile) shots.elementAt(n)).y, 6, 2, chaserX[chaserIndex] - cameraX - chaserWidths[chaserIndex] / 2, chaserY[chaserIndex] - cameraY - chaserHeights[chaserIndex], chaserWidths[chaserIndex], chaserHeights[chaserIndex])
						) {
					shots.removeElementAt(n);
					n--;
					chaserHits[chaserIndex]++;
					// Chasers count hits with an exact comparison against maxHits and reset to 0
					// once spent.
					if (chaserHits[chaserIndex] == maxHits) {
						chaserSprites[chaserIndex].setState(2);
						chaserSpent[chaserIndex] = true;
						chaserHits[chaserIndex] = 0;
					} else if (!animPlaying || chaserSprites[chaserIndex].state != 3) {
						if (chaserSprites[chaserIndex].state != 2) {
							if (playerX + cameraX < chaserX[chaserIndex]) {
								chaserSprites[chaserIndex].setDirection(2);
							} else {
								chaserSprites[chaserIndex].setDirection(0);
							}
							chaserSprites[chaserIndex].setState(3);
						}
					}
				}
			}
		}
	}

    // Updates enemy movement, contact with the player and hits from player shots.
    private void updateCaptors(int tick) {
        captorIndex = 0;
        while (captorIndex < captorSprites.length) {
            if (!captorGone[captorIndex]) {
                animPlaying = captorSprites[captorIndex].update(tick);

                // The enemy still animates outside this window, because update runs above it.
                // Movement, contact and shot checks only happen within -120..360 of the scroll
                // position.
                if (captorX[captorIndex] - tileLayer.scrollX >= -120 && captorX[captorIndex] - tileLayer.scrollX <= 360) {
                    if (captorSprites[captorIndex].state == 8 && stunTicks < 20) {
                        stunTicks++;
                        // Returning here ends the whole pass, so enemies later in the array are
                        // not updated this tick. A stunned enemy in state 8 holds everything for
                        // up to 20 ticks, counted by stunTicks, which updateHostages resets
                        // to 0 when it sets animation 8.
                        return;
                    }
                    // The player counts as near only when the player's centre is within 10 units
                    // of the enemy on both axes.
                    if (Math.abs(playerX + playerWidth / 2 - (captorX[captorIndex] - cameraX)) < 10 && !captorDead[captorIndex] && Math.abs(playerY - (captorY[captorIndex] - cameraY)) < 10) {
                        captorNear[captorIndex] = true;
                        canMoveRight = false;
                        if (captorNear[captorIndex]) {
                            nearEnemy = true;
                        }
                    } else if (captorNear[captorIndex]) {
                        captorNear[captorIndex] = false;
                        nearEnemy = false;
                    }
                    // Both boxes are anchored at bottom-centre: x minus half the width, y minus
                    // the height.
                    if (rectsOverlap(playerX - playerWidth / 2, playerY - playerHeight, playerWidth, playerHeight, captorX[captorIndex] - cameraX - captorWidths[captorIndex] / 2, captorY[captorIndex] - cameraY - captorHeights[captorIndex], captorWidths[captorIndex], captorHeights[captorIndex])
                            && !captorDead[captorIndex]) {
                        shotPending = false;
                        captorContact[captorIndex] = 1;
                        if (captorContact[captorIndex] == 1 && !captorDead[captorIndex] && !meleeMode) {
                            if (playerX + cameraX < captorX[captorIndex]) {
                                captorSprites[captorIndex].setDirection(2);
                            } else {
                                captorSprites[captorIndex].setDirection(0);
                            }
                            meleeMode = true;
                        } else if (captorContact[captorIndex] == 1 && !captorDead[captorIndex] && meleeMode && player.state == 10) {
                            meleeMode = false;
                        }
                        // strikePending is consumed once per contact hit. With maxHits 3, the second
                        // contact hit defeats the enemy.
                        if (strikePending) {
                            strikePending = false;
                            captorHits[captorIndex]++;
                            if (captorHits[captorIndex] >= maxHits - 1) {
                                if (captorSprites[captorIndex].state != 1) {
                                    captorSprites[captorIndex].setState(1);
                                    captorDead[captorIndex] = true;
                                    captorHits[captorIndex] = 0;
                                }
                            } else if ((!animPlaying || captorSprites[captorIndex].state != 6) && !captorDead[captorIndex] && captorSprites[captorIndex].state != 1) {
                                captorSprites[captorIndex].setState(6);
                            }
                        }
                        if (playerX + cameraX < captorX[captorIndex]) {
                            captorSprites[captorIndex].setDirection(2);
                        } else {
                            captorSprites[captorIndex].setDirection(0);
                        }
                        // Every contact outside animation 7 sets hitPending and restarts hitKind at
                        // cooldownMax, which is 2 by default.
                        if ((!animPlaying || captorSprites[captorIndex].state != 7) && !captorDead[captorIndex]) {
                            captorSprites[captorIndex].setState(7);
                            hitPending = true;
                            hitKind = cooldownMax;
                        }
                    } else {
                        // captorContact marks an ongoing contact, so meleeMode is cleared only on the
                        // tick that contact ends.
                        if (captorContact[captorIndex] == 1) {
                            meleeMode = false;
                            captorContact[captorIndex] = 0;
                        }
                        // The patrol zone starts patrolSpans to the left of the anchor and is 4 *
                        // patrolSpans wide. For example, a span of 10 gives anchor-10 to
                        // anchor+30. Here the player box uses playerX as its left edge, not as its
                        // centre.
                        if (rectsOverlap(playerX, playerY - playerHeight, playerWidth, playerHeight, captorPositions[captorIndex][0] - cameraX - patrolSpans[captorIndex], captorPositions[captorIndex][1] - captorHeights[captorIndex] - cameraY, 4 * patrolSpans[captorIndex],
                                captorHeights[captorIndex])) {
                            if (playerX + playerWidth / 2 + cameraX < hostageX[captorIndex] - hostageWidth / 2) {
                                // The enemy moves 5 units right per tick while its x plus half the
                                // player width is still short of anchor + span.
                                if (captorX[captorIndex] + playerWidth / 2 < captorPositions[captorIndex][0] + patrolSpans[captorIndex]) {
                                    if (!attacking[captorIndex] && !captorDead[captorIndex]) {
                                        captorSprites[captorIndex].setDirection(0);
                                        captorX[captorIndex] += 5;
                                        if (captorSprites[captorIndex].state != 0) {
                                            captorSprites[captorIndex].setState(0);
                                        }
                                    }
                                } else if (!captorDead[captorIndex]) {
                                    if (!attacking[captorIndex]) {
                                        waitTicks[captorIndex]++;
                                    }
                                    if (waitTicks[captorIndex] >= moveDelay) {
                                        idleCount++;
                                        if ((!animPlaying || captorSprites[captorIndex].state != 3) && idleCount > 3 && !attacking[captorIndex]) {
                                            ammo[captorIndex]++;
                                            // Setting waitTicks back to moveDelay keeps the wait
                                            // satisfied, so ammo grows by one on each further
                                            // qualifying tick. With moveDelay 60, that is 60
                                            // waiting ticks and then 5 more before the paired
                                            // hostage sprite is released.
                                            waitTicks[captorIndex] = moveDelay;
                                        }
                                    } else {
                                        captorSprites[captorIndex].setDirection(2);
                                        if (captorSprites[captorIndex].state != 3 && captorSprites[captorIndex].state != 1) {
                                            captorSprites[captorIndex].setState(2);
                                        }
                                    }
                                }
                            } else if (playerX - playerWidth / 2 + cameraX > hostageX[captorIndex] + hostageWidth / 2) {
                                if (captorX[captorIndex] > captorPositions[captorIndex][0]) {
                                    if (!attacking[captorIndex] && !captorDead[captorIndex]) {
                                        captorSprites[captorIndex].setDirection(2);
                                        captorX[captorIndex] -= 5;
                                        if (!animPlaying) {
                                            captorSprites[captorIndex].setState(0);
                                        }
                                    }
                                } else if (!captorDead[captorIndex]) {
                                    if (!attacking[captorIndex]) {
                                        waitTicks[captorIndex]++;
                                    }
                                    if (waitTicks[captorIndex] >= moveDelay) {
                                        idleCount++;
                                        // Unlike the left-side branch, this one has no idleCount >
                                        // 3 threshold.
                                        if ((!animPlaying || captorSprites[captorIndex].state != 3) && !attacking[captorIndex]) {
                                            ammo[captorIndex]++;
                                            waitTicks[captorIndex] = moveDelay;
                                        }
                                    } else {
                                        captorSprites[captorIndex].setDirection(0);
                                        if (captorSprites[captorIndex].state != 3 && captorSprites[captorIndex].state != 1) {
                                            captorSprites[captorIndex].setState(2);
                                        }
                                    }
                                }
                            }
                        } else if (captorSprites[captorIndex].state != 3 && captorSprites[captorIndex].state != 1 && captorSprites[captorIndex].state != 6 && !attacking[captorIndex]) {
                            captorSprites[captorIndex].setState(2);
                        }
                        // idleCount is one field shared by all enemies, so one enemy's counting
                        // affects when the next one fires.
                        if (attacking[captorIndex] && !captorDead[captorIndex]) {
                            idleCount++;
                            if (idleCount > 10) {
                                if (playerX + cameraX > captorX[captorIndex]) {
                                    captorSprites[captorIndex].setDirection(0);
                                } else {
                                    captorSprites[captorIndex].setDirection(2);
                                }
                                // An enemy only fires while its world position lies inside the 240
                                // by 320 view starting at the camera.
                                if (captorX[captorIndex] > cameraX && captorX[captorIndex] < cameraX + 240 && captorY[captorIndex] > cameraY && captorY[captorIndex] < cameraY + 320 && !captorDead[captorIndex]) {
                                    updateGroupAttack();
                                    // Sizes are refreshed before spawning so the projectile offset
                                    // matches the current frame. The casts to byte require frame
                                    // sizes under 128.
                                    captorWidths[captorIndex] = (byte) captorSprites[captorIndex].getAnimation().frameWidth(captorSprites[captorIndex].direction);
                                    captorHeights[captorIndex] = (byte) captorSprites[captorIndex].getAnimation().frameHeight(captorSprites[captorIndex].direction);
                                    idleCount++;
                                    // Animations 28 and 31 fire on frame 0 (type 0, placed right
                                    // of centre) and frame 2 (type 1, placed left of centre). They
                                    // spawn 20 or 13 units above mid-height respectively.
                                    if (captorSprites[captorIndex].getFrameIndex() == 28 || captorSprites[captorIndex].getFrameIndex() == 31) {
                                        if (captorSprites[captorIndex].getFrameIndex() == 28) {
                                            if (captorSprites[captorIndex].direction == 0) {
                                                captorShots.addElement(new Projectile(captorX[captorIndex] - cameraX + captorWidths[captorIndex] / 2,
                                                        captorY[captorIndex] - cameraY - captorHeights[captorIndex] / 2 - 20, (byte) 0));
                                            } else if (captorSprites[captorIndex].direction == 2) {
                                                captorShots.addElement(new Projectile(captorX[captorIndex] - cameraX - captorWidths[captorIndex] / 2,
                                                        captorY[captorIndex] - cameraY - captorHeights[captorIndex] / 2 - 20, (byte) 1));
                                            }
                                            // Resetting here also happens on non-firing frames, so
                                            // idleCount must climb past 10 again before the next
                                            // shot.
                                            idleCount = 0;
                                        } else if (captorSprites[captorIndex].getFrameIndex() == 31 && idleCount > 4) {
                                            if (captorSprites[captorIndex].direction == 0) {
                                                captorShots.addElement(new Projectile(captorX[captorIndex] - cameraX + captorWidths[captorIndex] / 2,
                                                        captorY[captorIndex] - cameraY - captorHeights[captorIndex] / 2 - 13, (byte) 0));
                                            } else if (captorSprites[captorIndex].direction == 2) {
                                                captorShots.addElement(new Projectile(captorX[captorIndex] - cameraX - captorWidths[captorIndex] / 2,
                                                        captorY[captorIndex] - cameraY - captorHeights[captorIndex] / 2 - 13, (byte) 1));
                                            }
                                            idleCount = 0;
                                        }
                                    }
                                } else if (captorSprites[captorIndex].state != 1) {
                                    captorSprites[captorIndex].setState(2);
                                }
                            }
                        } else if (rectsOverlap(playerX - playerWidth / 2, playerY - playerHeight, playerWidth, playerHeight, captorX[captorIndex] - cameraX - captorWidths[captorIndex] / 2, captorY[captorIndex] - cameraY - captorHeights[captorIndex],
                                captorWidths[captorIndex], captorHeights[captorIndex]) && !captorDead[captorIndex] && !captorDead[captorIndex]) {
                            if (!attacking[captorIndex]) {
                                waitTicks[captorIndex]++;
                            }
                            if (waitTicks[captorIndex] >= moveDelay) {
                                idleCount++;
                                if ((!animPlaying || captorSprites[captorIndex].state != 3) && idleCount > 3 && !attacking[captorIndex]) {
                                    ammo[captorIndex]++;
                                    waitTicks[captorIndex] = moveDelay;
                                }
                            } else {
                                captorSprites[captorIndex].setDirection(2);
                                if (captorSprites[captorIndex].state != 3 && captorSprites[captorIndex].state != 1) {
                                    captorSprites[captorIndex].setState(2);
                                }
                            }
                        }
                        // The sprite is placed at the logical position plus its per-frame offset,
                        // after movement, so the drawn sprite follows this tick's step.
                        captorSprites[captorIndex].setX(captorX[captorIndex] + captorSprites[captorIndex].getOffsetX());
                        captorSprites[captorIndex].setY(captorY[captorIndex] + captorSprites[captorIndex].getOffsetY());
                        captorWidths[captorIndex] = (byte) captorSprites[captorIndex].getAnimation().frameWidth(captorSprites[captorIndex].direction);
                        captorHeights[captorIndex] = (byte) captorSprites[captorIndex].getAnimation().frameHeight(captorSprites[captorIndex].direction);
                    }
                    for (int i9 = 0; i9 < shots.size(); i9++) {
                        // Shots are tested as 6 by 2 boxes against live enemies only.
                        if (!captorDead[captorIndex] && rectsOverlap(((Projectile) shots.elementAt(i9)).x, ((Projectile) shots.elementAt(i9)).y, 6, 2,
                                captorX[captorIndex] - cameraX - captorWidths[captorIndex] / 2, captorY[captorIndex] - cameraY - captorHeights[captorIndex], captorWidths[captorIndex], captorHeights[captorIndex])
                                ) {
                            shots.removeElementAt(i9);
                            i9--;
                            captorHits[captorIndex]++;
                            // A shot-only kill needs maxHits hits, which is 3 with the default.
                            if (captorHits[captorIndex] >= maxHits) {
                                if (captorSprites[captorIndex].state != 1) {
                                    captorSprites[captorIndex].setState(1);
                                    captorDead[captorIndex] = true;
                                    captorHits[captorIndex] = 0;
                                }
                            } else if ((!animPlaying || captorSprites[captorIndex].state != 6) && captorSprites[captorIndex].state != 1) {
                                captorSprites[captorIndex].setState(6);
                            }
                        }
                    }
                }
            }
            captorIndex++;
        }
    }

    // Updates the hostage sprites, their release state and hits from player shots.
    private void updateHostages(int tick) {
        hostageIndex = 0;
        while (hostageIndex < hostageSprites.length) {
            // Unlike enemies, hostage sprites outside the window are not animated either.
            if (hostageX[hostageIndex] - tileLayer.scrollX >= -120 && hostageX[hostageIndex] - tileLayer.scrollX <= 360) {
                hostageAnimPlaying = hostageSprites[hostageIndex].update(tick);
                if ((hostageSprites[hostageIndex].getFrameIndex() == 9 || hostageSprites[hostageIndex].getFrameIndex() == 4) && hostagesKilled == 2) {
                    screenState = 106;
                }
                // Indices 0 and 2 face left and release with animation 3. All other indices face
                // right and release with animation 1.
                if (hostageIndex != 0 && hostageIndex != 2) {
                    facingRight = true;
                    facingLeft = false;
                } else {
                    facingRight = false;
                    facingLeft = true;
                }
                // Until the sprite is released, the facing-dependent idle animation (0 or 2) is
                // reapplied whenever update returns false.
                if (!hostageAnimPlaying && !attacking[hostageIndex]) {
                    if (hostageIndex != 0 && hostageIndex != 2) {
                        hostageSprites[hostageIndex].setState(0);
                    } else {
                        hostageSprites[hostageIndex].setState(2);
                    }
                }
                hostageWidth = (byte) hostageSprites[hostageIndex].getAnimation().frameWidth(hostageSprites[hostageIndex].direction);
                hostageHeight = (byte) hostageSprites[hostageIndex].getAnimation().frameHeight(hostageSprites[hostageIndex].direction);
                hostageSprites[hostageIndex].setX(hostageX[hostageIndex] + hostageSprites[hostageIndex].getOffsetX());
                hostageSprites[hostageIndex].setY(hostageY[hostageIndex] + hostageSprites[hostageIndex].getOffsetY());
                // Enemy i adds to ammo[i] while it waits at its patrol edge. Once that reaches 5,
                // hostage sprite i is queued for release through executionPending.
                if (ammo[hostageIndex] >= 5) {
                    executionPending[hostageIndex] = true;
                    hostageAnimPlaying = true;
                    ammo[hostageIndex] = 0;
                }
                if (facingLeft) {
                    // On release, the paired enemy is stunned with animation 8, hostagesKilled is
                    // counted, and attacking switches that enemy into firing mode in
                    // updateCaptors.
                    if (executionPending[hostageIndex] && hostageSprites[hostageIndex].state != 3) {
                        if (captorSprites[hostageIndex].state != 8) {
                            stunTicks = 0;
                            captorSprites[hostageIndex].setState(8);
                        }
                        hostageSprites[hostageIndex].setState(3);
                        hostagesKilled++;
                        attacking[hostageIndex] = true;
                        ammo[hostageIndex] = 0;
                        executionPending[hostageIndex] = false;
                    }
                } else if (facingRight && executionPending[hostageIndex] && hostageSprites[hostageIndex].state != 1) {
                    if (captorSprites[hostageIndex].state != 8) {
                        stunTicks = 0;
                        captorSprites[hostageIndex].setState(8);
                    }
                    hostageSprites[hostageIndex].setState(1);
                    hostagesKilled++;
                    attacking[hostageIndex] = true;
                    ammo[hostageIndex] = 0;
                    executionPending[hostageIndex] = false;
                }
                if (!captorGone[hostageIndex]) {
                    for (int i8 = 0; i8 < shots.size(); i8++) {
                        // The hostage sprite's shot box extends 5 units above its frame.
                        if (!attacking[hostageIndex] && rectsOverlap(((Projectile) shots.elementAt(i8)).x, ((Projectile) shots.elementAt(i8)).y, 6, 2, hostageX[hostageIndex] - cameraX - hostageWidth / 2,
                                hostageY[hostageIndex] - cameraY - hostageHeight - 5, hostageWidth, hostageHeight + 5)) {
                            shots.removeElementAt(i8);
                            i8--;
                            hostageShot = true;
                            // Setting ammo straight to maxHits means one shot is enough to release
                            // the sprite.
                            ammo[hostageIndex] = maxHits;
                            if (facingLeft) {
                                if (ammo[hostageIndex] >= maxHits) {
                                    if (hostageSprites[hostageIndex].state != 3) {
                                        hostageSprites[hostageIndex].setState(3);
                                        attacking[hostageIndex] = true;
                                        ammo[hostageIndex] = 0;
                                    }
                                } else if (!animPlaying || hostageSprites[hostageIndex].state != 3) {
                                    hostageSprites[hostageIndex].setState(3);
                                }
                            } else if (facingRight) {
                                if (ammo[hostageIndex] >= maxHits) {
                                    if (hostageSprites[hostageIndex].state != 1) {
                                        hostageSprites[hostageIndex].setState(1);
                                        attacking[hostageIndex] = true;
                                        ammo[hostageIndex] = 0;
                                    }
                                } else if (!animPlaying || hostageSprites[hostageIndex].state != 1) {
                                    hostageSprites[hostageIndex].setState(1);
                                }
                            }
                        }
                    }
                }
                // hostageLossPending adds one to hostagesKilled at most once, since it is cleared here.
                // Reaching 2 sets hostageWarning, and hostageWarning with 1 or 2 lives turns on the bonus.
                if (hostageLossPending) {
                    hostagesKilled++;
                    if (hostagesKilled == 2) {
                        hostageWarning = true;
                    }
                    if ((hostagesKilled == 1 || hostagesKilled == 2) && hostageWarning) {
                        hintOpen = true;
                    }
                    hostageLossPending = false;
                }
            }
            hostageIndex++;
        }
    }

  /**
   * Applies wall, ground, ceiling, door, exit and enemy tile rules for gameMode 2, 3 and 5.
   * tileMap is indexed [column][row] by map position, which is the screen position plus
   * cameraX/cameraY.
   */
  private void checkCollisions() {
    // only test collision when the player is clearly inside the playable viewport
    if (playerX - playerWidth / 2 <= 0 || playerX + playerWidth / 2 >= 240 || playerY - playerHeight <= 0 || playerY >= 320)
      return;

    // An out-of-range tile index aborts the rest of both wall probes for this frame. canMoveRight and
    // canMoveLeft then keep whatever they last held.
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
              canMoveRight = false;
              break;
            }
            canMoveRight = true;
          }
          break;
        case 3:
          for (int offset = 0; offset < 12; ++offset) {
            if (this.tileMap[(this.player.x + playerWidth / 2 + offset + cameraX) / tileWidth][(this.player.y + cameraY) / tileHeight] == 45 && this.player.direction == 0) {
              this.player.setState(1);
              canMoveRight = false;
              break;
            }
            canMoveRight = true;
          }
          break;
        case 5:
          if (this.player.state != 13 && this.player.state != 14 && this.player.state != 17 && this.player.state != 18 && this.player.state != 15) {
            for (int offset = 0; offset < 12; ++offset) {
              if (this.tileMap[(this.player.x + playerWidth / 2 + offset + cameraX) / tileWidth][(this.player.y + cameraY) / tileHeight] == 6 && this.player.direction == 0) {
                this.player.setState(1);
                canMoveRight = false;
                break;
              }
              canMoveRight = true;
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
              canMoveLeft = false;
              break;
            }
            canMoveLeft = true;
          }
          break;
        case 3:
          for (int offset = 0; offset < 12; ++offset) {
            if (this.tileMap[(this.player.x - playerWidth / 2 - offset + cameraX) / tileWidth][(this.player.y + cameraY) / tileHeight] == 45 && this.player.direction == 2) {
              this.player.setState(1);
              canMoveLeft = false;
              break;
            }
            canMoveLeft = true;
          }
          break;
        case 5:
          if (this.player.state != 13 && this.player.state != 14 && this.player.state != 17 && this.player.state != 18 && this.player.state != 15) {
            for (int offset = 0; offset < 12; ++offset) {
              if (this.tileMap[(this.player.x - playerWidth / 2 - offset + cameraX) / tileWidth][(this.player.y + cameraY) / tileHeight] == 6 && this.player.direction == 2) {
                this.player.setState(1);
                canMoveLeft = false;
                break;
              } else {
                canMoveLeft = true;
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
            noGround = true;
            break;
          }

          // bossTriggered is updated only on frame 18. The 3840 map-x threshold matches the point
          // where scrollCamera stops scrolling.
          if (this.player.getFrameIndex() == 18) {
            if (playerX > 3840 - cameraX) {
              bossTriggered = true;
            } else {
              bossTriggered = false;
            }
          }

          if (this.player.getFrameIndex() == 138) {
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

          noGround = false;
          break;
        case 3:
          // lift the player out of tiles 236..244; tile 230 is ground
          if (this.tileMap[(playerX + cameraX) / tileWidth][(playerY + cameraY) / tileHeight] >= 236 && this.tileMap[(playerX + cameraX) / tileWidth][(playerY + cameraY) / tileHeight] <= 244) {
            playerY -= 8;
          }

          if (footTile != 230 && nearTile != 230 && farTile != 230) {
            noGround = true;
            break;
          }

          noGround = false;
          break;
        case 5:
          // lift the player out of tiles 36..42; tile 48 is ground
          if (this.tileMap[(playerX + cameraX) / tileWidth][(playerY + cameraY) / tileHeight] >= 36 && this.tileMap[(playerX + cameraX) / tileWidth][(playerY + cameraY) / tileHeight] <= 42) {
            playerY -= 8;
          }

          if (footTile != 48 && nearTile != 48 && farTile != 48) {
            grounded = false;
            noGround = true;
            break;
          }

          // Landing in mode 5 also sets grounded and restarts airTimer. Missing ground clears
          // grounded.
          grounded = true;
          noGround = false;
          airTimer = 0;
          break;
      }
    } else if (this.player.state != 21 && this.player.state != 22 && this.player.state != 1 && this.player.state != 23 && this.player.state != 24 && this.player.state != 4 && this.player.state != 8 && this.player.state != 25) {
      if (this.player.state == 24 && this.player.state != 4 && !this.animationLocked && gameMode == 2 && this.player.getFrameIndex() == 147) {
        bossTriggered = false;
        airborne = true;
        this.player.setState(1);
        noGround = true;
      }
    } else {
      // The remaining states reach here: 21, 22, 23, 24 and 4.
      if (this.player.getFrameIndex() == 147) {
        this.player.setState(1);
      }

      if (this.player.getDy() > 0) {
        // The fall is checked one pixel row at a time, so a fast fall cannot skip over a ground
        // row. For example, a fall speed of 6 samples rows y to y+5 below the player.
        for (int step = 0; step < this.player.getDy(); ++step) {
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
              noGround = false;
              break;
            case 3:
              // Mode 3 lands only when all three probes are 230 or 45. One other tile under the
              // centre or either edge keeps the player falling.
              if (center != 230 && center != 45 || right != 230 && right != 45 || left != 230 && left != 45) {
                break;
              }

              this.player.setState(1);
              noGround = false;
              break;
            case 5:
              // Mode 5 likewise needs all three probes to be 48 or 6. Mode 2 above lands when any
              // single probe is a ground tile.
              if (center == 48 || center == 6) {
                if (right == 48 || right == 6) {
                  if (left == 48 || left == 6) {
                    this.player.setState(1);
                    noGround = false;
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

          // Feet overlap counts only in state 3. onDoor and stairIndex are set here but never
          // cleared in this method.
          if (!feetLeft && !feetMid && !feetRight || this.player.state != 3) {
            continue;
          }

          bossTriggered = true;
          airborne = false;
          this.onDoor = true;
          this.stairIndex = door;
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
          this.stairIndex = exit;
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

      for (elevatorCellIndex = 0; elevatorCellIndex < this.elevatorCells.length; ++elevatorCellIndex) {
        if (elevatorCellIndex != 8) {
          onElevatorCell = rectsOverlap(boxX, boxY, 6, playerHeight, this.elevatorCells[elevatorCellIndex][0], this.elevatorCells[elevatorCellIndex][1], tileWidth, tileHeight);
          if (onElevatorCell) {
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
            for (i = 0; i < this.enemyShots.size(); ++i) {
              Projectile p = (Projectile)this.enemyShots.elementAt(i);
              p.x += 3;
            }

            for (i = 0; i < this.captorShots.size(); ++i) {
              Projectile p = (Projectile)this.captorShots.elementAt(i);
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
          for (i = 0; i < this.enemyShots.size(); ++i) {
            Projectile p = (Projectile)this.enemyShots.elementAt(i);
            p.x -= 3;
          }

          for (i = 0; i < this.captorShots.size(); ++i) {
            Projectile p = (Projectile)this.captorShots.elementAt(i);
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

    private void initControls() {
        
        // Mode 6 has its own resource ids, and every other mode shares the second set.
        if (gameMode == 6) {
            ((BaseCanvas) this).loadResources(6165);
        } else {
            ((BaseCanvas) this).loadResources(1039);
        }

        AnimationSet animSet;
        if (gameMode == 6) {
            Frame[] frames = ResourceLoader.loadFrames(6148);
            animSet = ResourceLoader.loadAnimationSet(6144);
            animSet.frames = frames;
        } else {
            Frame[] frames = ResourceLoader.loadFrames(1025);
            animSet = ResourceLoader.loadAnimationSet(1024);
            animSet.frames = frames;
        }
        // Actors are created only when null, so repeated calls keep existing actors and their
        // state. The frames and sets loaded just before are attached only to newly created actors.
        if (hitActor == null) {
            hitActor = new Actor();
            hitActor.animationSet = animSet;
        }
        Frame[] frames = ResourceLoader.loadFrames(10248);
        AnimationSet animSet1;
        animSet1 = ResourceLoader.loadAnimationSet(10242);
        animSet1.frames = frames;
        if (targetActor == null) {
            targetActor = new Actor();
            targetActor.animationSet = animSet1;
        }
        Frame[] frames1 = ResourceLoader.loadFrames(10249);
        AnimationSet animSet2;
        animSet2 = ResourceLoader.loadAnimationSet(10243);
        animSet2.frames = frames1;
        if (companionActor == null) {
            companionActor = new Actor();
            companionActor.animationSet = animSet2;
        }
        Frame[] frames2 = ResourceLoader.loadFrames(10247);
        AnimationSet animSet3;
        animSet3 = ResourceLoader.loadAnimationSet(10241);
        animSet3.frames = frames2;
        if (aimActor == null) {
            aimActor = new Actor();
            aimActor.animationSet = animSet3;
        }
        Frame[] frames3 = ResourceLoader.loadFrames(10250);
        AnimationSet animSet4;
        animSet4 = ResourceLoader.loadAnimationSet(10244);
        animSet4.frames = frames3;
        if (flashActor == null) {
            flashActor = new Actor();
            flashActor.animationSet = animSet4;
        }
        Frame[] frames4 = ResourceLoader.loadFrames(10251);
        AnimationSet animSet5;
        animSet5 = ResourceLoader.loadAnimationSet(10245);
        animSet5.frames = frames4;
        if (cursorSprite2 == null) {
            cursorSprite2 = new Actor();
            cursorSprite2.animationSet = animSet5;
        }
        Frame[] frames5 = ResourceLoader.loadFrames(10246);
        AnimationSet animSet6;
        animSet6 = ResourceLoader.loadAnimationSet(10240);
        animSet6.frames = frames5;
        if (weaponActor == null) {
            weaponActor = new Actor();
            weaponActor.animationSet = animSet6;
            // Position and starting state 2 are set only when the actor is created.
            weaponActor.setX(214);
            weaponActor.setY(280);
            weaponActor.setState(2);
        }

        // This must come last, because it sets states on the actors created above.
        loadBoardImages();
    }

    /**
     * Images load only when null, so the mode-specific cell images chosen on first load stay after
     * gameMode changes until releaseResources clears them. bgImageMain and bgImageAlt are static
     * and shared by every GameScreen. The bonus icons load only outside mode 6.
     */
    private void loadBoardImages() {
        if (gameMode == 6) {
            if (bgImageMain == null) {
                bgImageMain = ResourceLoader.loadImage(6162);
            }
        } else {
            if (bgImageAlt == null) {
                bgImageAlt = ResourceLoader.loadImage(1035);
            }
            if (rightWallImage == null) {
                rightWallImage = ResourceLoader.loadImage(1034);
            }
            if (leftWallImage == null) {
                leftWallImage = ResourceLoader.loadImage(1032);
            }
        }

        if (slotImage == null) {
            if (gameMode == 6) {
                slotImage = ResourceLoader.loadImage(6153);
            } else {
                slotImage = ResourceLoader.loadImage(1029);
            }
        }

        if (hudBar == null) {
            hudBar = ResourceLoader.loadImage(10253);
        }

        if (hitImage == null) {
            if (gameMode == 6) {
                hitImage = ResourceLoader.loadImage(6156);
            } else {
                hitImage = ResourceLoader.loadImage(1030);
            }
        }
        if (arrowIcon == null) {
            arrowIcon = ResourceLoader.loadImage(10252);
        }

        targetActor.setState(0);
        companionActor.setState(0);
        aimActor.setState(0);
        flashActor.setState(0);

        cursorSprite2.setX(this.cursorX - this.cellWidth2);
        cursorSprite2.setY(this.cursorY - this.cellHeight2);
        cursorSprite2.setState(0);
        hitActor.setState(0);
    }

    /**
     * Nulls every actor and image so the next initControls recreates them. This also clears the
     * static backgrounds for all instances.
     */
    private void releaseResources() {

        weaponActor = null;
        cursorSprite2 = null;
        flashActor = null;
        aimActor = null;
        companionActor = null;
        targetActor = null;
        hitActor = null;

        bgImageAlt = null;
        bgImageMain = null;
        slotImage = null;
        hudBar = null;
        hitImage = null;
        rightWallImage = null;
        leftWallImage = null;
        arrowIcon = null;

        coverCount = 0;
        leftSlotCount = 0;
        rightSlotCount = 0;
        gridSlotCount = 0;
        gridCoverCount = 0;
        // releaseLevelImages runs before hud.release, and only when a hud exists.
        if (tileLayer != null) {
            releaseLevelImages();
            tileLayer.dispose();
            tileLayer = null;
        }

        targetsInitialized = false;
        cachedCells = null;
        resetFlags();
    }

    private void updateSway() {
        // Sway runs only while the player is in state 0. The bounds are matched by exact equality,
        // so offsetX must start between them, which the 0 set on every third step does. Mode 6
        // swings between -35 and 32, and other modes between -55 and 32.
        if (gameMode == 6) {
            if (targetActor.state == 0) {
                if (ascending) {
                    this.offsetX--;
                } else {
                    this.offsetX++;
                }

                if (this.offsetX == -35) {
                    ascending = false;
                }

                if (this.offsetX == 32) {
                    ascending = true;
                }
            }
        } else {
            if (targetActor.state == 0) {
                if (ascending) {
                    this.offsetX--;
                } else {
                    this.offsetX++;
                }

                if (this.offsetX == -55) {
                    ascending = false;
                }

                if (this.offsetX == 32) {
                    ascending = true;
                }
            }
        }
    }

    private void handleGameKey(int keyCode) {
        // Keys act only in screenState 104 or appState 6. Both direction groups re-anchor
        // cursorSprite2 one cell up-left of cursorX/cursorY.
        if (this.screenState == 104 || this.appState == 6) {
            switch (keyCode) {
                case -5: // Select
                    cursorSprite2.setState(1);
                    break;
                case -3: // Left
                case -1: // Up
                    cursorSprite2.setX(this.cursorX - this.cellWidth2);
                    cursorSprite2.setY(this.cursorY - this.cellHeight2);
                    break;
                case -4: // Right
                case -2: // Down
                    cursorSprite2.setX(this.cursorX - this.cellWidth2);
                    cursorSprite2.setY(this.cursorY - this.cellHeight2);
                    break;
            }
        }
    }

    /**
     * Drawing also advances game state, so the arrow uses targetIndex as it was before this frame's
     * step.
     */
    private void drawBoard(Graphics graphics) {
        drawScene(graphics);
        // The background is drawn four times, each clipped to one strip around the board rectangle
        // (cursorX, cursorY, cursorWidth, cursorHeight) with a 3 px gap, so it never covers the
        // board. In this mode it moves by a third of cursorX and half of cursorY, e.g. cursorX 30
        // puts it at x -45.
        if (gameMode == 6) {
            graphics.setClip(0, 0, cursorX - 3, clipHeight);
            BaseCanvas.drawImage(graphics, bgImageMain, -cursorX / 3 - 35, -cursorY / 2 - 60, 20);
            graphics.setClip(0, 0, clipWidth, cursorY - 3);
            BaseCanvas.drawImage(graphics, bgImageMain, -cursorX / 3 - 35, -cursorY / 2 - 60, 20);
            graphics.setClip(cursorX + cursorWidth + 3, 0, clipWidth - (cursorX + cursorWidth), clipHeight);
            BaseCanvas.drawImage(graphics, bgImageMain, -cursorX / 3 - 35, -cursorY / 2 - 60, 20);
            graphics.setClip(0, cursorY + cursorHeight + 3, clipWidth, clipHeight - (cursorY + cursorHeight));
            BaseCanvas.drawImage(graphics, bgImageMain, -cursorX / 3 - 35, -cursorY / 2 - 60, 20);
        } else {
            graphics.setClip(0, 0, cursorX - 3, clipHeight);
            BaseCanvas.drawImage(graphics, bgImageAlt, -cursorX - 35, 0, 20);
            graphics.setClip(0, 0, clipWidth, cursorY - 3);
            BaseCanvas.drawImage(graphics, bgImageAlt, -cursorX - 35, 0, 20);
            graphics.setClip(cursorX + cursorWidth + 3, 0, clipWidth - (cursorX + cursorWidth), clipHeight);
            BaseCanvas.drawImage(graphics, bgImageAlt, -cursorX - 35, 0, 20);
            graphics.setClip(0, cursorY + cursorHeight + 3, clipWidth, clipHeight - (cursorY + cursorHeight));
            BaseCanvas.drawImage(graphics, bgImageAlt, -cursorX - 35, 0, 20);
        }
        // Pick the arrow direction from the current cell toward the next path cell
        if (gameMode == 6) {
            // In this mode targetSlots holds indexes into a 5-wide grid, e.g. 13 gives 13/5 = 2 and
            // 13%5 = 3. gridColumn is compared against the % part and gridRow against the / part.
            int targetRow = targetSlots[targetIndex] / 5;
            int targetCol = targetSlots[targetIndex] % 5;
            // When already on the target cell, tickStep keeps its previous value and no
            // arrow is drawn. 0/1 mean only the / part differs (target smaller/larger), 2/3 mean
            // only the % part differs, and 4 to 7 are the diagonal cases.
            if (gridColumn != targetCol || gridRow != targetRow) {
                if (gridColumn == targetCol) {
                    if (gridRow > targetRow) {
                        tickStep = 0;
                    } else {
                        tickStep = 1;
                    }
                } else if (gridRow == targetRow) {
                    if (gridColumn > targetCol) {
                        tickStep = 2;
                    } else {
                        tickStep = 3;
                    }
                } else if (gridColumn > targetCol && gridRow > targetRow) {
                    tickStep = 4;
                } else if (gridColumn > targetCol && gridRow < targetRow) {
                    tickStep = 6;
                } else if (gridColumn < targetCol && gridRow > targetRow) {
                    tickStep = 5;
                } else if (gridColumn < targetCol && gridRow < targetRow) {
                    tickStep = 7;
                }
                // The arrow is hidden while the cursor is in state 2 or 3 or the player is in
                // state 4. Player state 4 and cursor state 2 are the states whose finished
                // animation advances a step below.
                if (companionActor.state == 2 || companionActor.state == 3 || targetActor.state == 4
                        ) {
                    canDrawArrow = false;
                } else {
                    canDrawArrow = true;
                }

                if (canDrawArrow) {
                    switch (tickStep) {
                        case 0:
                            drawClipped(graphics, arrowIcon, 29, 29, cursorX + cursorWidth / 2 - 14, cursorY - 5 * cellHeight2 / 2 + 6, 0);
                            break;
                        case 1:
                            drawClipped(graphics, arrowIcon, 29, 29, cursorX + cursorWidth / 2 - 14, cursorY + cursorHeight + cellHeight2 - 4, 4);
                            break;
                        case 2:
                            drawClipped(graphics, arrowIcon, 29, 29, cursorX - 5 * cellWidth2 / 2, cursorY + cursorHeight / 2 - 14, 2);
                            break;
                        case 3:
                            drawClipped(graphics, arrowIcon, 29, 29, cursorX + cursorWidth + cellWidth2 - 5, cursorY + cursorHeight / 2 - 14, 6);
                            break;
                        case 4:
                            drawClipped(graphics, arrowIcon, 29, 29, cursorX - cellWidth2, cursorY - cellHeight2, 1);
                            break;
                        case 5:
                            drawClipped(graphics, arrowIcon, 29, 29, cursorX + cursorWidth - 7, cursorY - cellHeight2, 7);
                            break;
                        case 6:
                            drawClipped(graphics, arrowIcon, 29, 29, cursorX - cellWidth2, cursorY + cursorHeight - 1, 3);
                            break;
                        case 7:
                            drawClipped(graphics, arrowIcon, 29, 29, cursorX + cursorWidth - 7, cursorY + cursorHeight - 1, 5);
                            break;
                    }
                }
            }
        } else {
            // Here the grid is 15 wide, e.g. 47 gives 47/15 = 3 and 47%15 = 2. targetIndex must stay
            // below targetSlots.length, and it grows by one on every player or enemy step further
            // down.
            int targetRow = targetSlots[targetIndex] / 15;
            int targetCol = targetSlots[targetIndex] % 15;
            if (cursorColumn != targetCol || cursorRow != targetRow) {
                if (cursorColumn == targetCol) {
                    if (cursorRow > targetRow) {
                        tickStep = 0;
                    } else {
                        tickStep = 1;
                    }
                } else if (cursorRow == targetRow) {
                    if (cursorColumn > targetCol) {
                        tickStep = 2;
                    } else {
                        tickStep = 3;
                    }
                } else if (cursorColumn > targetCol && cursorRow > targetRow) {
                    tickStep = 4;
                } else if (cursorColumn > targetCol && cursorRow < targetRow) {
                    tickStep = 6;
                } else if (cursorColumn < targetCol && cursorRow > targetRow) {
                    tickStep = 5;
                } else if (cursorColumn < targetCol && cursorRow < targetRow) {
                    tickStep = 7;
                }
                if (companionActor.state == 2 || companionActor.state == 3 || targetActor.state == 4
                        ) {
                    canDrawArrow = false;
                } else {
                    canDrawArrow = true;
                }
                if (canDrawArrow) {
                    switch (tickStep) {
                        case 0:
                            drawClipped(graphics, arrowIcon, 29, 29, cursorX + cursorWidth / 2 - 14, cursorY - 5 * cellHeight2 / 2 + 6, 0);
                            break;
                        case 1:
                            drawClipped(graphics, arrowIcon, 29, 29, cursorX + cursorWidth / 2 - 14, cursorY + cursorHeight + cellHeight2 - 4, 4);
                            break;
                        case 2:
                            drawClipped(graphics, arrowIcon, 29, 29, cursorX - 5 * cellWidth2 / 2, cursorY + cursorHeight / 2 - 14, 2);
                            break;
                        case 3:
                            drawClipped(graphics, arrowIcon, 29, 29, cursorX + cursorWidth + cellWidth2 - 5, cursorY + cursorHeight / 2 - 14, 6);
                            break;
                        case 4:
                            drawClipped(graphics, arrowIcon, 29, 29, cursorX - cellWidth2, cursorY - cellHeight2, 1);
                            break;
                        case 5:
                            drawClipped(graphics, arrowIcon, 29, 29, cursorX + cursorWidth - 7, cursorY - cellHeight2, 7);
                            break;
                        case 6:
                            drawClipped(graphics, arrowIcon, 29, 29, cursorX - cellWidth2, cursorY + cursorHeight - 1, 3);
                            break;
                        case 7:
                            drawClipped(graphics, arrowIcon, 29, 29, cursorX + cursorWidth - 7, cursorY + cursorHeight - 1, 5);
                            break;
                    }
                }
            }
        }
        // The clip must be back to the full screen before the sprites and HUD are drawn, or they
        // would be cut to the last background strip.
        graphics.setClip(0, 0, clipWidth, clipHeight);
        cursorSprite2.paint(graphics);
        aimActor.setX(1);
        aimActor.setY(330);
        if (shotFired) {
            // The marker's x follows the gate's state (55, 75, 88), and the gate itself is drawn
            // at a slightly different spot while the action plays.
            if (aimActor.state == 0) {
                flashActor.setX(55);
                flashActor.setY(249);
            } else if (aimActor.state == 1) {
                flashActor.setX(75);
                flashActor.setY(249);
            } else if (aimActor.state == 2) {
                flashActor.setX(88);
                flashActor.setY(249);
            }
            
            flashActor.paint(graphics);
            aimActor.setX(0);
            aimActor.setY(326);
        } else {
            aimActor.setX(1);
            aimActor.setY(325);
        }
        // Nothing in this method clears extendedRound, so the 20-step limit stays in force after
        // appState leaves 6.
        if (appState == 6) {
            extendedRound = true;
        }
        // Extended round: 20 steps instead of 6
        if (extendedRound) {
            // A player step is taken only after state 4's animation reports finished
            // (targetHit false). Reaching 20 ends the round with screenState 105 and
            // saveOrLoad(1).
            if (targetActor.state == 4) {
                if (targetHit) {
                    targetHit = targetActor.update(10);
                } else if (killCount < 20) {
                    killCount++;
                    targetIndex++;
                    if (killCount == 20) {
                        appState = 5;
                        screenState = 105;
                        saveOrLoad((byte) 1);
                    }
                    targetCountdown = 9;
                    companionTriggered = false;
                    targetHit = false;
                    // Every third path index switches to player state 2 and cursor state 1 and
                    // recentres the sway at 0. Other steps return both to state 0.
                    if (targetIndex % 3 == 0) {
                        targetActor.setState(2);
                        offsetX = 0;
                        companionActor.setState(1);
                    } else {
                        targetActor.setState(0);
                        companionActor.setState(0);
                    }
                }
            } else {
                targetActor.update(10);
            }
            // When the cursor's state 2 animation finishes, targetIndex advances but killCount does
            // not. The first such enemy step ends the extended round with screenState 106, checked
            // before the 20-step limit.
            if (companionActor.state == 2) {
                if (companionTriggered) {
                    companionTriggered = companionActor.update(10);
                } else if (killCount < 20) {
                    targetIndex++;
                    hostagesLost++;
                    if (hostagesLost == 1) {
                        appState = 5;
                        screenState = 106;
                    } else if (killCount == 20) {
                        appState = 5;
                        screenState = 105;
                        saveOrLoad((byte) 1);
                    }
                    targetCountdown = 9;
                    companionTriggered = false;
                    targetHit = false;
                    if (targetIndex % 3 == 0) {
                        targetActor.setState(2);
                        offsetX = 0;
                        companionActor.setState(1);
                    } else {
                        targetActor.setState(0);
                        companionActor.setState(0);
                    }
                }
            } else {
                companionActor.update(10);
            }
        } else {
            // Normal round: the limit is 6 steps, and the enemy ends the round on its second step.
            if (targetActor.state == 4) {
                if (targetHit) {
                    targetHit = targetActor.update(10);
                } else if (killCount < 7) {
                    killCount++;
                    targetIndex++;
                    if (killCount == 6) {
                        appState = 5;
                        screenState = 105;
                        saveOrLoad((byte) 1);
                    }
                    targetCountdown = 9;
                    companionTriggered = false;
                    targetHit = false;
                    if (targetIndex % 3 == 0) {
                        targetActor.setState(2);
                        offsetX = 0;
                        companionActor.setState(1);
                    } else {
                        targetActor.setState(0);
                        companionActor.setState(0);
                    }
                }
            } else {
                targetActor.update(10);
            }
            if (companionActor.state == 2) {
                if (companionTriggered) {
                    companionTriggered = companionActor.update(10);
                } else if (killCount < 6) {
                    targetIndex++;
                    hostagesLost++;
                    if (hostagesLost == 2) {
                        appState = 5;
                        screenState = 106;
                    } else if (killCount == 6) {
                        appState = 5;
                        screenState = 105;
                        saveOrLoad((byte) 1);
                    }
                    targetCountdown = 9;
                    companionTriggered = false;
                    targetHit = false;
                    if (targetIndex % 3 == 0) {
                        targetActor.setState(2);
                        offsetX = 0;
                        companionActor.setState(1);
                    } else {
                        targetActor.setState(0);
                        companionActor.setState(0);
                    }
                }
            } else {
                companionActor.update(10);
            }
        }
        BaseCanvas.drawImage(graphics, this.hudBar, 0, clipHeight - 24, 20);
        graphics.setColor(255, 0, 0);
        if (extendedRound) {
             // Shown as "n/20". Its x is 6 px left of the "n/6" text.
             this.font.drawString(graphics, new StringBuffer(String.valueOf(killCount)).append("/").append(20).toString(), clipWidth / 2 - 4, clipHeight - 18, 20);
        } else {
            this.font.drawString(graphics, new StringBuffer(String.valueOf(killCount)).append("/").append(6).toString(), clipWidth / 2 + 2, clipHeight - 18, 20);
        }
        // Running out of time gives the same end state as the enemy path, appState 5 with
        // screenState 106. It is checked every frame, after the step logic.
        if (secondsLeft <= 0) {
            this.appState = 5;
            this.screenState = 106;
        }
        this.font.drawString(graphics, new StringBuffer().append(secondsLeft).toString(), 3 * clipWidth / 4 + 11, clipHeight - 18, 20);
        aimActor.paint(graphics);
        weaponActor.paint(graphics);
        // Restarts the hint in state 2 once its animation has stopped and it sits in state 0.
        if (!weaponAnimating && weaponActor.state == 0) {
            weaponActor.setState(2);
        }
        weaponAnimating = weaponActor.update(100);
        if (shotFired) {
            // Both animations advance every frame, and shotFired clears only once gate and marker
            // have both finished.
            boolean gateDone = aimActor.update(50);
            boolean nodeDone = flashActor.update(50);
            if (!gateDone && !nodeDone) {
                shotFired = false;
            }
        }

        // After Select puts cursorSprite2 in state 1, it is snapped back one cell up-left of
        // cursorX/cursorY and returned to state 0 once its animation ends.
        if (cursorSprite2.state == 1 && !fireLocked) {
            cursorSprite2.setX(this.cursorX - this.cellWidth2);
            cursorSprite2.setY(this.cursorY - this.cellHeight2);
            if (cursorSprite2.state != 0) {
                cursorSprite2.setState(0);
            }
        }
        this.fireLocked = cursorSprite2.update(40);
    }

    private void updateBoardTimer() {
        this.nowMillis = System.currentTimeMillis();
        // Integer division means a tick needs at least 2000 ms since lastSecondMillis. For
        // example, 1999 ms gives 1, which is not > 1, while 2000 ms gives 2. Time past the
        // threshold is dropped, because the mark is reset to a fresh clock read rather than
        // advanced.
        if ((this.nowMillis - this.lastSecondMillis) / 1000L > 1L) {
            this.secondsLeft--;
            this.lastSecondMillis = System.currentTimeMillis();
        }
    }

    private void drawScene(Graphics g) {
        // Clamp the view to the map bounds
        int viewX = Math.max(0, Math.min(GameScreen.cameraX, GameScreen.mapColumns * GameScreen.tileWidth - 240));
        // For example, a map 1300 px wide limits viewX to 1060 for the 240 px wide view. A map
        // narrower than the view gives a negative limit, which max then raises to 0. The camera
        // fields themselves may still hold values outside these bounds.
        int viewY = Math.max(0, Math.min(GameScreen.cameraY, GameScreen.mapRows * GameScreen.tileHeight - 320));
        this.tileLayer.scrollTo(viewX, viewY);
        this.tileLayer.draw(g);
        // Per-slot state arrays are created once, on the first draw, and sized from the layout
        // arrays of the current mode. Each mode reads only its own array.
        if (!this.targetsInitialized) {
            if (GameScreen.gameMode == 6) {
                this.gridStates = new int[this.gridCoverX.length];
                this.initTargets(35);
            } else {
                this.slotStates = new int[this.leftSlotY.length];
                this.initTargets(105);
            }
            this.targetsInitialized = true;
        }
        // Frame sets are loaded on first use and kept, so each mode loads only its own sets.
        if (GameScreen.gameMode == 6) {
            if (this.gridCoverFrames == null) {
                this.gridCoverFrames = ResourceLoader.loadFrames(6152);
            }
            if (this.gridTargetFrames == null) {
                this.gridTargetFrames = ResourceLoader.loadFrames(6147);
            }
            if (this.railLeftFrames == null) {
                this.railLeftFrames = ResourceLoader.loadFrames(6145);
            }
            if (this.railRightFrames == null) {
                this.railRightFrames = ResourceLoader.loadFrames(6146);
            }
            if (this.railMiddleFrames == null) {
                this.railMiddleFrames = ResourceLoader.loadFrames(6151);
            }
        } else {
            if (this.leftTargetFrames == null) {
                this.leftTargetFrames = ResourceLoader.loadFrames(1027);
            }
            if (this.rightTargetFrames == null) {
                this.rightTargetFrames = ResourceLoader.loadFrames(1028);
            }
            if (this.coverFrames == null) {
                this.coverFrames = ResourceLoader.loadFrames(1026);
            }
        }
        if (GameScreen.gameMode == 6) {
            // Any exception in the slot loop ends that loop for this frame, but the hit effect,
            // cover and timer below are still drawn.
            try {
                int slot = 0;
                while (slot < this.gridSlotY.length) {
                    BaseCanvas.drawImage(g, this.slotImage, this.gridSlotX[slot] - viewX, this.gridSlotY[slot] - viewY, 20);
                    if (this.gridStates[slot] == 0) {
                        this.gridTargetFrames[0].draw(g, this.gridSlotX[slot] - viewX, this.gridSlotY[slot] - viewY, 0);
                    } else {
                        BaseCanvas.drawImage(g, this.hitImage, 18 + this.gridSlotX[slot] - viewX, 9 + this.gridSlotY[slot] - viewY, 20);
                    }
                    if (this.targetActor.state == 0) {
                        if (this.ascending) {
                            this.targetActor.setDirection(0);
                            this.targetActor.setX(20 + this.gridSlotX[this.targetSlots[this.targetIndex]] - GameScreen.cameraX + this.offsetX);
                        } else {
                            this.targetActor.setDirection(2);
                            this.targetActor.setX(20 + this.gridSlotX[this.targetSlots[this.targetIndex]] - GameScreen.cameraX + this.offsetX + 32);
                        }
                        this.targetActor.setY(this.gridSlotY[this.targetSlots[this.targetIndex]] - GameScreen.cameraY + 53);
                    } else if (this.targetActor.state == 1) {
                        this.offsetX = 1;
                        this.targetActor.setDirection(2);
                        this.targetActor.setX(32 + this.gridSlotX[this.targetSlots[this.targetIndex]] - GameScreen.cameraX + 30);
                        this.targetActor.setY(this.gridSlotY[this.targetSlots[this.targetIndex]] - GameScreen.cameraY + 51);
                    } else {
                        this.targetActor.setDirection(0);
                        this.targetActor.setX(32 + this.gridSlotX[this.targetSlots[this.targetIndex]] - GameScreen.cameraX);
                        this.targetActor.setY(this.gridSlotY[this.targetSlots[this.targetIndex]] - GameScreen.cameraY + 49);
                    }
                    this.targetActor.paint(g);
                    this.companionActor.setX(18 + this.gridSlotX[this.targetSlots[this.targetIndex]] - GameScreen.cameraX + 4);
                    this.companionActor.setY(this.gridSlotY[this.targetSlots[this.targetIndex]] - GameScreen.cameraY + 54);
                    this.companionActor.paint(g);
                    int rail = 0;
                    while (rail < this.railX.length) {
                        // Each rail is drawn as a left piece at railX, a right piece 376 px to the
                        // right, and a middle piece 18 px left of the right piece.
                        this.railLeftFrames[0].draw(g, this.railX[rail] - viewX, this.railY[rail] - viewY, 0);
                        this.railRightFrames[0].draw(g, 376 + this.railX[rail] - viewX, this.railY[rail] - viewY, 0);
                        this.railMiddleFrames[0].draw(g, 376 + this.railX[rail] - 18 - viewX, this.railY[rail] - viewY, 0);
                        ++rail;
                    }
                    ++slot;
                }
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
            if (this.hitEffectActive) {
                // The hit effect sits on the cursor cell only while the cursor is inside that
                // cell's window: row offset 1..13 and column offset 2..21. Anywhere else it is
                // parked at 0,0. 5 * row + column is the flat index of the 5-column grid.
                if (this.gridRowOffset % 29 >= 1 && this.gridRowOffset % 29 <= 13) {
                    if (this.gridColumnOffset % 34 >= 2 && this.gridColumnOffset % 34 < 22) {
                        this.hitActor.setX(18 + this.gridSlotX[5 * this.gridRow + this.gridColumn] - viewX);
                        this.hitActor.setY(9 + this.gridSlotY[5 * this.gridRow + this.gridColumn] - viewY);
                    } else {
                        this.hitActor.setX(0);
                        this.hitActor.setY(0);
                    }
                } else {
                    this.hitActor.setX(0);
                    this.hitActor.setY(0);
                }
                this.hitActor.paint(g);
                // The effect stays active only while update reports that the animation is still
                // playing, so it ends by itself.
                this.hitEffectPlaying = this.hitActor.update(400);
                this.hitEffectActive = this.hitEffectPlaying;
            }
            // Cover is drawn after the targets and hit effect so it overlaps them.
            int cover = 0;
            while (cover < this.gridCoverX.length) {
                this.gridCoverFrames[0].draw(g, this.gridCoverX[cover] - viewX, this.gridCoverY[cover] - viewY, 0);
                ++cover;
            }
            if (!this.targetHit) {
                // With under 6 units left and offsetX still 0, the target switches animation,
                // 0 to 1 or 2 to 3. Animation 1 then sets offsetX to 1 in drawScene, so this
                // switch does not repeat.
                if (this.targetCountdown < 6 && this.offsetX == 0) {
                    if (this.targetActor.state == 0) {
                        this.targetActor.setState(1);
                    } else if (this.targetActor.state == 2) {
                        this.targetActor.setState(3);
                    }
                }
                // When time runs out, the companion switches to animation 2 once. Decrementing to
                // -1 keeps targetCountdown == 0 from matching again.
                if (this.targetCountdown == 0 && !this.companionTriggered && this.companionActor.state != 3) {
                    this.companionActor.setState(2);
                    this.companionTriggered = true;
                    this.targetCountdown--;
                }
                if (this.targetActor.state != 4) {
                    g.setColor(-1);
                    BaseCanvas.drawRect(g, 37 + this.gridCoverX[this.targetSlots[this.targetIndex]] - viewX + 7, this.gridSlotY[this.targetSlots[this.targetIndex]] - viewY + 1 + 12, 16, 6);
                    this.drainTimer();
                    this.updateBoardTimer();
                    if (this.targetCountdown <= 9) {
                        g.setColor(255, 0, 0);
                        // The bar is 2 px per remaining unit. For example, targetCountdown 5 fills 10 px.
                        // At -1 the width is negative and fillRect draws nothing.
                        g.fillRect(37 + this.gridCoverX[this.targetSlots[this.targetIndex]] - viewX + 8, this.gridSlotY[this.targetSlots[this.targetIndex]] - viewY + 2 + 12, 2 * this.targetCountdown, 5);
                    }
                }
            }
            return;
        }
        try {
            int slot = 0;
            while (slot < this.leftSlotY.length) {
                BaseCanvas.drawImage(g, this.slotImage, this.leftSlotX[slot] - viewX, this.leftSlotY[slot] - viewY, 20);
                // Drawing follows the slotStates values: hitImage at the slot for a broken left
                // half, and at +32 px for a broken right half.
                if (this.slotStates[slot] == 0) {
                    this.leftTargetFrames[0].draw(g, this.leftSlotX[slot] - viewX, this.leftSlotY[slot] - viewY, 0);
                    this.rightTargetFrames[0].draw(g, this.rightSlotX[slot] - viewX, this.rightSlotY[slot] - viewY, 0);
                } else if (this.slotStates[slot] == 1) {
                    BaseCanvas.drawImage(g, this.hitImage, this.leftSlotX[slot] - viewX, this.leftSlotY[slot] - viewY, 20);
                    this.rightTargetFrames[0].draw(g, this.rightSlotX[slot] - viewX, this.rightSlotY[slot] - viewY, 0);
                } else if (this.slotStates[slot] == 2) {
                    BaseCanvas.drawImage(g, this.hitImage, 32 + this.leftSlotX[slot] - viewX, this.leftSlotY[slot] - viewY, 20);
                    this.leftTargetFrames[0].draw(g, this.leftSlotX[slot] - viewX, this.leftSlotY[slot] - viewY, 0);
                } else {
                    BaseCanvas.drawImage(g, this.hitImage, this.leftSlotX[slot] - viewX, this.leftSlotY[slot] - viewY, 20);
                    BaseCanvas.drawImage(g, this.hitImage, 32 + this.leftSlotX[slot] - viewX, this.leftSlotY[slot] - viewY, 20);
                }
                if (this.targetActor.state == 0) {
                    if (this.ascending) {
                        this.targetActor.setDirection(0);
                        this.targetActor.setX(this.rightSlotX[this.targetSlots[this.targetIndex]] - GameScreen.cameraX + this.offsetX);
                    } else {
                        this.targetActor.setDirection(2);
                        this.targetActor.setX(this.rightSlotX[this.targetSlots[this.targetIndex]] - GameScreen.cameraX + this.offsetX + 32);
                    }
                    this.targetActor.setY(this.rightSlotY[this.targetSlots[this.targetIndex]] - GameScreen.cameraY + 48);
                } else if (this.targetActor.state == 1) {
                    this.offsetX = 1;
                    this.targetActor.setDirection(2);
                    this.targetActor.setX(this.rightSlotX[this.targetSlots[this.targetIndex]] - GameScreen.cameraX + 30);
                    this.targetActor.setY(this.rightSlotY[this.targetSlots[this.targetIndex]] - GameScreen.cameraY + 44);
                } else {
                    this.targetActor.setDirection(0);
                    this.targetActor.setX(this.rightSlotX[this.targetSlots[this.targetIndex]] - GameScreen.cameraX);
                    this.targetActor.setY(this.rightSlotY[this.targetSlots[this.targetIndex]] - GameScreen.cameraY + 42);
                }
                this.targetActor.paint(g);
                this.companionActor.setX(this.leftSlotX[this.targetSlots[this.targetIndex]] - GameScreen.cameraX + 4);
                this.companionActor.setY(this.leftSlotY[this.targetSlots[this.targetIndex]] - GameScreen.cameraY + 48);
                this.companionActor.paint(g);
                ++slot;
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        if (this.hitEffectActive) {
            // Same window test for the 15-column layout. Column offset 2..4 puts the effect on the
            // left slot and 6..8 on the right slot. Both use the left slot's y plus 50.
            if (this.cursorRowOffset % 27 >= 5 && this.cursorRowOffset % 27 < 20) {
                if (this.cursorColumnOffset % 10 >= 2 && this.cursorColumnOffset % 10 < 5) {
                    this.hitActor.setX(this.leftSlotX[15 * this.cursorRow + this.cursorColumn] - viewX);
                    this.hitActor.setY(50 + this.leftSlotY[15 * this.cursorRow + this.cursorColumn] - viewY);
                } else if (this.cursorColumnOffset % 10 >= 6 && this.cursorColumnOffset % 10 < 9) {
                    this.hitActor.setX(this.rightSlotX[15 * this.cursorRow + this.cursorColumn] - viewX);
                    this.hitActor.setY(50 + this.leftSlotY[15 * this.cursorRow + this.cursorColumn] - viewY);
                } else {
                    this.hitActor.setX(0);
                    this.hitActor.setY(0);
                }
            } else {
                this.hitActor.setX(0);
                this.hitActor.setY(0);
            }
            this.hitActor.paint(g);
            this.hitEffectPlaying = this.hitActor.update(400);
            this.hitEffectActive = this.hitEffectPlaying;
        }
        // Eight wall images, 80 px apart from y 54, cover map y 54..694. The left column sits at
        // map x 0 and the right column at map x 1248.
        int wall = 0;
        while (wall < 8) {
            BaseCanvas.drawImage(g, this.leftWallImage, -viewX, wall * 80 + 54 - viewY, 20);
            BaseCanvas.drawImage(g, this.rightWallImage, 1248 - viewX, wall * 80 + 54 - viewY, 20);
            ++wall;
        }
        int cover = 0;
        while (cover < this.leftSlotY.length) {
            this.coverFrames[0].draw(g, this.coverX[cover] - viewX, this.coverY[cover] - viewY, 0);
            ++cover;
        }
        if (!this.targetHit) {
            if (this.targetCountdown < 6 && this.offsetX == 0) {
                if (this.targetActor.state == 0) {
                    this.targetActor.setState(1);
                } else if (this.targetActor.state == 2) {
                    this.targetActor.setState(3);
                }
            }
            if (this.targetCountdown == 0 && !this.companionTriggered && this.companionActor.state != 3) {
                this.companionActor.setState(2);
                this.companionTriggered = true;
                this.targetCountdown--;
            }
            if (this.targetActor.state != 4) {
                g.setColor(-1);
                BaseCanvas.drawRect(g, this.rightSlotX[this.targetSlots[this.targetIndex]] - viewX + 7, this.leftSlotY[this.targetSlots[this.targetIndex]] - viewY + 1, 16, 6);
                this.drainTimer();
                this.updateBoardTimer();
                if (this.targetCountdown <= 9) {
                    g.setColor(255, 0, 0);
                    g.fillRect(this.rightSlotX[this.targetSlots[this.targetIndex]] - viewX + 8, this.leftSlotY[this.targetSlots[this.targetIndex]] - viewY + 2, 2 * this.targetCountdown, 5);
                }
            }
        }
    }

    private void drainTimer() {
        this.timerStart = System.currentTimeMillis();
        // Integer division means this fires only after at least 2000 ms: 1999 ms gives 1, which is
        // not > 1, while 2000 ms gives 2. So targetCountdown drops by one about every two seconds.
        // timerLast is read from the clock again rather than copied from timerStart.
        if ((this.timerStart - this.timerLast) / 1000L > 1L) {
            this.targetCountdown--;
            this.timerLast = System.currentTimeMillis();
        }
    }

    /**
     * Draws one cell of a horizontally stripped sprite. The clip shows one cell, 2 px taller than
     * cellH, and the strip is shifted left so the wanted frame lands in it. For example, cellW 24
     * and frameIndex 3 draw the strip at drawX - 72. Afterwards the clip is reset to the whole
     * screen, not to whatever clip was set before.
     */
    private void drawClipped(Graphics g, Image sprite, int cellW, int cellH, int drawX, int drawY, int frameIndex) {
        g.setClip(drawX, drawY, cellW, cellH + 2);
        BaseCanvas.drawImage(g, sprite, drawX - frameIndex * cellW, drawY, 20);
        g.setClip(0, 0, this.clipWidth, this.clipHeight);
    }

    private void handleInput() {
        // tickStep counts the frames a direction is held and drives the faster step below. Releasing
        // any of these four keys drops it back to the slow step.
        // drawBoard writes the arrow direction (0 to 7) into the same field in mode 6.
        if (super.isKeyReleased((byte)2) || super.isKeyReleased((byte)5) || super.isKeyReleased((byte)1) || super.isKeyReleased((byte)6)) {
            this.tickStep = 0;
        }
        // Keys 27 or 8 take the first branch below, and key 29 takes the else-if branch. In state
        // 1 these choose between starting with sound (27 or 8) and starting without it (29).
        if (!super.isKeyPressed((byte)27) && !super.isKeyPressed((byte)8)) {
            if (super.isKeyPressed((byte)29)) {
                switch (this.appState) {
                    // Starting without sound clears both flags and plays nothing, but otherwise
                    // reaches the same menu state 2 as the branch that enables sound.
                    case 1: {
                        this.soundEnabled = false;
                        this.musicEnabled = false;
                        this.promptImage = null;
                        this.loadMenuAssets();
                        this.buildMenu();
                        this.animHelp.setState(2);
                        this.appState = (byte)2;
                        break;
                    }
                    case 4: {
                        this.loadMenuAssets();
                        this.appState = (byte)3;
                        break;
                    }
                    case 5: {
                        this.handleDialogKey(-7);
                        break;
                    }
                    case 6: {
                        this.loadMenuAssets();
                        this.buildMenu();
                        this.appState = (byte)3;
                        this.releaseResources();
                        break;
                    }
                    case 7: {
                        this.loadMenuAssets();
                        this.appState = (byte)3;
                        break;
                    }
                    default:
                        break;
                }
            }
        } else {
            switch (this.appState) {
                case 1: {
                    this.soundEnabled = true;
                    this.musicEnabled = true;
                    this.loadMenuAssets();
                    this.playSound(GameScreen.currentTrack);
                    this.buildMenu();
                    this.animHelp.setState(2);
                    this.promptImage = null;
                    this.appState = (byte)2;
                    break;
                }
                // Leaving state 2 for the menu stops the sound and releases images after the menu
                // assets are loaded.
                case 2: {
                    this.animHelp.setState(3);
                    this.stopSound();
                    this.promptImage = null;
                    this.loadMenuAssets();
                    this.appState = (byte)3;
                    this.releaseLoadingImages();
                    break;
                }
                // The first press plays the selection animation. While menuAnimating is set, further
                // presses here and menu up/down moves are ignored.
                case 3: {
                    if (!this.menuAnimating) {
                        this.animMenu.setState(1);
                        this.menuAnimating = true;
                    }
                    break;
                }
                case 5: {
                    this.handleDialogKey(-6);
                    break;
                }
                case 7: {
                    super.showScreen(3);
                    break;
                }
                default:
                    break;
            }
        }
        if (super.isKeyPressed((byte)2) || super.isKeyPressed((byte)20)) {
            switch (this.appState) {
                case 3: {
                    this.handleMenuKey(-3);
                    break;
                }
                case 5: {
                    this.handleDialogKey(-3);
                    break;
                }
                default:
                    break;
            }
        }
        if (super.isKeyPressed((byte)5) || super.isKeyPressed((byte)22)) {
            switch (this.appState) {
                case 3: {
                    this.handleMenuKey(-4);
                    break;
                }
                case 5: {
                    this.handleDialogKey(-4);
                    break;
                }
                default:
                    break;
            }
        }
        if (super.isKeyPressed((byte)1) || super.isKeyPressed((byte)18)) {
            switch (this.appState) {
                case 3: {
                    if (!this.menuAnimating) {
                        this.handleMenuKey(-1);
                    }
                    break;
                }
                case 4:
                case 5: {
                    // In states 4 and 5, up and down scroll the text, except while message 100 is
                    // shown.
                    if (this.screenState != 100) {
                        TextRenderer.scrollLine--;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        if (super.isKeyPressed((byte)6) || super.isKeyPressed((byte)24)) {
            switch (this.appState) {
                case 3: {
                    if (!this.menuAnimating) {
                        this.handleMenuKey(-2);
                    }
                    break;
                }
                case 4:
                case 5: {
                    if (this.screenState != 100) {
                        TextRenderer.scrollLine++;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // A shot needs mode 1 or 6, the play state (6) or dialog state 5 showing message 104, no
        // fireLocked, and weaponActor at animation 2. The weapon is set back to animation 0 below,
        // so no further shot passes this test until it reaches animation 2 again. Key 8 is also
        // read by the soft-key branch above, so in state 5 one press can reach both
        // handleDialogKey(-6) and this shot.
        if ((super.isKeyPressed((byte)21) || super.isKeyPressed((byte)8)) && (GameScreen.gameMode == 1 || GameScreen.gameMode == 6)
                && (this.appState == 6 || this.appState == 5 && this.screenState == 104) && !this.fireLocked && this.weaponActor.state == 2) {
            if (GameScreen.gameMode == 6) {
                if (this.gridRowOffset % 29 >= 1 && this.gridRowOffset % 29 <= 13) {
                    if (this.gridColumnOffset % 34 >= 2 && this.gridColumnOffset % 34 < 13) {
                        // targetSlots holds flat indices into a 5-column grid. For example, 13
                        // means row 2, column 3, and the shot counts against the target only when
                        // the cursor cell matches it.
                        if (this.targetSlots[this.targetIndex] / 5 == this.gridRow && this.targetSlots[this.targetIndex] % 5 == this.gridColumn) {
                            // Left part of the cell: the companion is hit first, if it is not yet
                            // triggered and not at animation 3, and is either at animation 1 or
                            // the row offset is 6..13. Only otherwise can the target be hit, and
                            // only with offsetX strictly between -50 and -15 and row offset
                            // 2..5.
                            if (!this.companionTriggered && this.companionActor.state != 3 && (this.companionActor.state == 1 || this.gridRowOffset % 29 >= 6 && this.gridRowOffset % 29 <= 13)) {
                                this.companionActor.setState(2);
                                this.companionTriggered = true;
                            } else if (!this.targetHit && this.offsetX < -15 && this.offsetX > -50 && this.gridRowOffset % 29 >= 2 && this.gridRowOffset % 29 < 6) {
                                this.targetActor.setState(4);
                                if (this.companionActor.state != 2) {
                                    this.companionActor.setState(3);
                                }
                                this.targetHit = true;
                            }
                        }
                        // Any shot inside the window marks the grid cell broken, whether or not
                        // the target is there. The hit effect starts only the first time, so a
                        // second shot at a broken cell shows nothing.
                        if (this.gridStates[5 * this.gridRow + this.gridColumn] != 1) {
                            this.gridStates[5 * this.gridRow + this.gridColumn] = 1;
                            this.hitActor.setState(0);
                            this.hitEffectActive = true;
                        }
                    } else if (this.gridColumnOffset % 34 >= 13 && this.gridColumnOffset % 34 < 22 && !this.targetHit) {
                        // Right part of the cell: the target needs offsetX strictly between
                        // -15 and 20. While it is at animation 1, the shot must also land in row
                        // offset 6..13.
                        if (this.targetSlots[this.targetIndex] / 5 == this.gridRow && this.targetSlots[this.targetIndex] % 5 == this.gridColumn && this.offsetX < 20 && this.offsetX > -15) {
                            if (this.targetActor.state != 1) {
                                this.targetActor.setState(4);
                                if (this.companionActor.state != 2) {
                                    this.companionActor.setState(3);
                                }
                                this.targetHit = true;
                            } else if (this.gridRowOffset % 29 >= 6 && this.gridRowOffset % 29 <= 13) {
                                this.targetActor.setState(4);
                                if (this.companionActor.state != 2) {
                                    this.companionActor.setState(3);
                                }
                                this.targetHit = true;
                            }
                        }
                        if (this.gridStates[5 * this.gridRow + this.gridColumn] != 1) {
                            this.gridStates[5 * this.gridRow + this.gridColumn] = 1;
                            this.hitActor.setState(0);
                            this.hitEffectActive = true;
                        }
                    }
                }
            } else if (this.cursorRowOffset % 27 >= 5 && this.cursorRowOffset % 27 < 20) {
                if (this.cursorColumnOffset % 10 >= 2 && this.cursorColumnOffset % 10 < 5) {
                    // Same flat index as the grid mode, but over 15 columns. For example, 33 means
                    // row 2, column 3.
                    if (this.targetSlots[this.targetIndex] / 15 == this.cursorRow && this.targetSlots[this.targetIndex] % 15 == this.cursorColumn) {
                        if (!this.companionTriggered && this.companionActor.state != 3 && (this.companionActor.state == 1 || this.cursorRowOffset % 27 >= 12 && this.cursorRowOffset % 27 < 20)) {
                            this.companionActor.setState(2);
                            this.companionTriggered = true;
                        } else if (!this.targetHit && this.offsetX < -15 && this.offsetX > -50 && this.cursorRowOffset % 27 >= 5 && this.cursorRowOffset % 27 < 12) {
                            this.targetActor.setState(4);
                            if (this.companionActor.state != 2) {
                                this.companionActor.setState(3);
                            }
                            this.targetHit = true;
                        }
                    }
                    // slotStates per slot: 0 means both halves intact, 1 left broken, 2 right
                    // broken, 3 both broken. A left-half shot moves 0 to 1 or 2 to 3. A shot at an
                    // already broken half changes nothing and starts no effect.
                    if (this.slotStates[15 * this.cursorRow + this.cursorColumn] == 2) {
                        this.slotStates[15 * this.cursorRow + this.cursorColumn] = 3;
                        this.hitActor.setState(0);
                        this.hitEffectActive = true;
                    } else if (this.slotStates[15 * this.cursorRow + this.cursorColumn] == 0) {
                        this.slotStates[15 * this.cursorRow + this.cursorColumn] = 1;
                        this.hitActor.setState(0);
                        this.hitEffectActive = true;
                    }
                } else if (this.cursorColumnOffset % 10 >= 6 && this.cursorColumnOffset % 10 < 9 && !this.targetHit) {
                    if (this.targetSlots[this.targetIndex] / 15 == this.cursorRow && this.targetSlots[this.targetIndex] % 15 == this.cursorColumn && this.offsetX < 20 && this.offsetX > -15) {
                        if (this.targetActor.state != 1) {
                            this.targetActor.setState(4);
                            if (this.companionActor.state != 2) {
                                this.companionActor.setState(3);
                            }
                            this.targetHit = true;
                        } else if (this.cursorRowOffset % 27 >= 12 && this.cursorRowOffset % 27 < 20) {
                            this.targetActor.setState(4);
                            if (this.companionActor.state != 2) {
                                this.companionActor.setState(3);
                            }
                            this.targetHit = true;
                        }
                    }
                    // A right-half shot moves 0 to 2 or 1 to 3, mirroring the left-half rule
                    // above.
                    if (this.slotStates[15 * this.cursorRow + this.cursorColumn] == 1) {
                        this.slotStates[15 * this.cursorRow + this.cursorColumn] = 3;
                        this.hitActor.setState(0);
                        this.hitEffectActive = true;
                    } else if (this.slotStates[15 * this.cursorRow + this.cursorColumn] == 0) {
                        this.slotStates[15 * this.cursorRow + this.cursorColumn] = 2;
                        this.hitActor.setState(0);
                        this.hitEffectActive = true;
                    }
                }
            }
            // The aim animation follows three cursorX bands: below 50, 50..100 and above 100.
            if (this.cursorX >= 50 && this.cursorX <= 100) {
                this.aimActor.setState(1);
            } else if (this.cursorX > 100) {
                this.aimActor.setState(2);
            } else {
                this.aimActor.setState(0);
            }
            this.flashActor.setState(0);
            this.shotFired = true;
            this.handleGameKey(-5);
            this.weaponActor.setState(0);
        }
        if (super.isKeyDown((byte)2) || super.isKeyDown((byte)20)) {
            switch (this.appState) {
                case 5: 
                case 6: {
                    if (GameScreen.gameMode != 1 && GameScreen.gameMode != 6 || this.screenState != 104 && this.appState != 6) {
                        break;
                    }
                    // Left moves are allowed while cursorX >= 0, so one step can take it a few
                    // pixels below zero. Only a zero or negative camera is reset to 0 before the
                    // step, so the camera can also go negative. The key is still passed to
                    // handleGameKey at the edge.
                    if (this.cursorX >= 0) {
                        if (GameScreen.cameraX <= 0) {
                            GameScreen.cameraX = 0;
                        }
                        // tickStep is a byte. After 127 held frames it wraps negative, and the slow
                        // step returns until it climbs past the threshold again.
                        ++this.tickStep;
                        if (GameScreen.gameMode == 6) {
                            // Grid mode moves the cursor 3 px per frame, then 5 px once held for
                            // more than 5 frames, with the camera moving by the same amount.
                            if (this.tickStep > 5) {
                                this.cursorX -= 5;
                                GameScreen.cameraX -= 5;
                            } else {
                                this.cursorX -= 3;
                                GameScreen.cameraX -= 3;
                            }
                            // Grid cells are 34 px wide, and the cursor is shifted by one before
                            // dividing. For example, cursorX 67 gives column 2 with offset 0.
                            // Java's % keeps the sign, so a cursor just below zero gives a
                            // negative offset, which falls outside every hit window.
                            this.gridColumn = (this.cursorX + 1) / 34;
                            this.gridColumnOffset = (this.cursorX + 1) % 34;
                        } else {
                            // Here the camera scrolls 7 times faster than the cursor: 1 px per
                            // frame gives 7 px, and 2 px per frame after more than 10 held frames
                            // gives 14 px.
                            if (this.tickStep > 10) {
                                this.cursorX -= 2;
                                GameScreen.cameraX -= 14;
                            } else {
                                --this.cursorX;
                                GameScreen.cameraX -= 7;
                            }
                            // Cells here are 10 px wide. For example, cursorX 24 gives column 2
                            // with offset 5. That offset sits in the gap between the left window
                            // (2..4) and the right window (6..8), so a shot there hits neither
                            // target.
                            this.cursorColumn = (this.cursorX + 1) / 10;
                            this.cursorColumnOffset = (this.cursorX + 1) % 10;
                        }
                        if (this.cursorX >= 50 && this.cursorX <= 100) {
                            this.aimActor.setState(1);
                        } else if (this.cursorX > 100) {
                            this.aimActor.setState(2);
                        } else {
                            this.aimActor.setState(0);
                        }
                    }
                    this.handleGameKey(-3);
                    break;
                }
                default:
                    break;
            }
        }
        if ((super.isKeyDown((byte)5) || super.isKeyDown((byte)22)) && (this.screenState == 104 || this.appState == 6)) {
            switch (this.appState) {
                case 5: 
                case 6: {
                    if (GameScreen.gameMode != 1 && GameScreen.gameMode != 6) {
                        break;
                    }
                    // Right moves stop once the cursor's right edge would pass within 7 px of the
                    // screen edge.
                    if (this.cursorX + this.cursorWidth <= this.clipWidth - 7) {
                        if (GameScreen.cameraX <= 0) {
                            GameScreen.cameraX = 0;
                        }
                        ++this.tickStep;
                        if (GameScreen.gameMode == 6) {
                            if (this.tickStep > 5) {
                                this.cursorX += 5;
                                GameScreen.cameraX += 5;
                            } else {
                                this.cursorX += 3;
                                GameScreen.cameraX += 3;
                            }
                            this.gridColumn = (this.cursorX + 1) / 34;
                            this.gridColumnOffset = (this.cursorX + 1) % 34;
                        } else {
                            if (this.tickStep > 10) {
                                this.cursorX += 2;
                                GameScreen.cameraX += 14;
                            } else {
                                ++this.cursorX;
                                GameScreen.cameraX += 7;
                            }
                            this.cursorColumn = (this.cursorX + 1) / 10;
                            this.cursorColumnOffset = (this.cursorX + 1) % 10;
                        }
                        if (this.cursorX >= 50 && this.cursorX <= 100) {
                            this.aimActor.setState(1);
                        } else if (this.cursorX > 100) {
                            this.aimActor.setState(2);
                        } else {
                            this.aimActor.setState(0);
                        }
                    }
                    this.handleGameKey(-4);
                    break;
                }
                default:
                    break;
            }
        }
        if ((super.isKeyDown((byte)1) || super.isKeyDown((byte)18)) && (this.screenState == 104 || this.appState == 6)) {
            switch (this.appState) {
                case 5: 
                case 6: {
                    if (GameScreen.gameMode != 1 && GameScreen.gameMode != 6) {
                        break;
                    }
                    if (this.cursorY >= 0) {
                        if (GameScreen.cameraY <= 0) {
                            GameScreen.cameraY = 0;
                        }
                        ++this.tickStep;
                        if (GameScreen.gameMode == 6) {
                            if (this.tickStep > 5) {
                                this.cursorY -= 4;
                                GameScreen.cameraY -= 8;
                            } else {
                                this.cursorY -= 2;
                                GameScreen.cameraY -= 4;
                            }
                            // Grid rows are 29 px tall, with no one-pixel shift. For example,
                            // cursorY 60 gives row 2 with offset 2.
                            this.gridRow = this.cursorY / 29;
                            this.gridRowOffset = this.cursorY % 29;
                        } else {
                            if (this.tickStep > 10) {
                                this.cursorY -= 5;
                                GameScreen.cameraY -= 10;
                            } else {
                                this.cursorY -= 3;
                                GameScreen.cameraY -= 6;
                            }
                            // Rows here are 27 px tall. For example, cursorY 60 gives row 2 with
                            // offset 6, which lies inside the 5..19 hit window.
                            this.cursorRow = this.cursorY / 27;
                            this.cursorRowOffset = this.cursorY % 27;
                        }
                    }
                    this.handleGameKey(-1);
                    break;
                }
                default:
                    break;
            }
        }
        if ((super.isKeyDown((byte)6) || super.isKeyDown((byte)24)) && (this.screenState == 104 || this.appState == 6)) {
            switch (this.appState) {
                case 5: 
                case 6: {
                    if (GameScreen.gameMode != 1 && GameScreen.gameMode != 6) {
                        break;
                    }
                    // Down moves stop once the cursor's bottom edge is within 52 px of the screen
                    // bottom. Vertical steps move the camera twice as far as the cursor.
                    if (this.cursorY + this.cursorHeight <= this.clipHeight - 52) {
                        if (GameScreen.cameraY <= 0) {
                            GameScreen.cameraY = 0;
                        }
                        ++this.tickStep;
                        if (GameScreen.gameMode == 6) {
                            if (this.tickStep > 5) {
                                this.cursorY += 4;
                                GameScreen.cameraY += 8;
                            } else {
                                this.cursorY += 2;
                                GameScreen.cameraY += 4;
                            }
                            this.gridRow = this.cursorY / 29;
                            this.gridRowOffset = this.cursorY % 29;
                        } else {
                            if (this.tickStep > 10) {
                                this.cursorY += 5;
                                GameScreen.cameraY += 10;
                            } else {
                                this.cursorY += 3;
                                GameScreen.cameraY += 6;
                            }
                            this.cursorRow = this.cursorY / 27;
                            this.cursorRowOffset = this.cursorY % 27;
                        }
                    }
                    this.handleGameKey(-2);
                    break;
                }
                default:
                    break;
            }
        }
    }

	// fills 21 slots with distinct random values below the given bound
	private void initTargets(int slotCount) {
		for (int i = 0; i < 21; i++) {
			boolean ok = false;
			while (ok == false) {
				// The remainder lies in (-slotCount, slotCount), so flipping the sign keeps the result in 0..slotCount-1.
				targetSlots[i] = random.nextInt() % slotCount;
				if (targetSlots[i] < 0) {
					targetSlots[i] *= -1;
				}
				ok = true;
				// Only earlier slots are compared, so a value is redrawn until it differs from all
				// of them.
				for (int j = 0; j < i; j++) {
					if (targetSlots[i] == targetSlots[j]) {
						ok = false;
						break;
					}
				}
			}
		}
	}

	private void handleDialogKey(int commandId) {

		if (commandId == -3) {
			// Stepping back from 0 goes to -1 and wraps to 4, so missionIndex cycles through 0..4.
			if (screenState == 101) {
				if (missionIndex >= 0)
					missionIndex--;
				if (missionIndex < 0)
					missionIndex = 4;
				TextRenderer.scrollLine = 0;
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
				TextRenderer.scrollLine = 0;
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
				briefFrames = null;
				briefAnimation = null;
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
					briefFrames = null;
					briefAnimation = null;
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
						titleText = "SUDDEN STRIKE";
						bodyText = "Satellite images have revealed the terrorist hideout. You will be air-dropped near the target area. Infiltrate the enemy base and plant the C4 charges. Eliminate all enemies.";
						gameMode = 0;
						missionIndex++;
						screenState = 101;
						break;
					case 4:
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
				briefFrames = null;
				briefAnimation = null;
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

	private void drawState(Graphics g) {

		switch (screenState) {

		case 100:
			drawInfo(g);
			break;
		case 101:
			drawMissionBrief(g);
			break;
		case 102:
			drawIntro(g);
			// Clearing here keeps handleDialogKey from opening the quit dialog until drawGame sets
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
			drawFailAnim(g);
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
		font.drawString(g, "OK", 1, clipHeight - 1, 36);
		font.drawString(g, "BACK", clipWidth - 1, clipHeight - 1, 40);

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

		// Must run before heroActor and briefFrames are used, since leaving state 101 sets them to
		// null.
		loadBriefAssets();
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, BaseCanvas.screenWidth(), BaseCanvas.screenHeight());

		drawHeader(g);
		if (lockedImage == null)
			lockedImage = ResourceLoader.loadImage(11283);
		heroActor.update(20);
		heroActor.paint(g);
		briefFrames[1].draw(g, 68, 63, 0);
		briefFrames[0].draw(g, 2, 156, 0);
		switch (missionIndex) {
		case 0:
			briefFrames[2].draw(g, 72, 67, 0);
			break;
		case 1:
			briefFrames[4].draw(g, 72, 67, 0);
			break;
		case 2:
			briefFrames[5].draw(g, 72, 67, 0);
			break;
		case 3:
			briefFrames[6].draw(g, 72, 67, 0);
			break;
		case 4:
			briefFrames[3].draw(g, 72, 67, 0);
			break;
		}

		TextRenderer.drawText(g, titleText, bodyText, 40, 185,
				150, 100, 17, 0);
		font.drawString(g, "OK", 1, clipHeight - 1, 36);
		font.drawString(g, "BACK", clipWidth - 1, clipHeight - 1, 40);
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

		font.drawString(g, "OK", 1, clipHeight - 1, 36);

	}

	private void drawGame(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, BaseCanvas.screenWidth(), BaseCanvas.screenHeight());
		if (hudFrame == null)
			hudFrame = ResourceLoader.loadImage(11284);
		if (gameMode == 1) {
			drawBoard(g);
		} else if (gameMode == 2) {

			tileLayer.draw(g);
			drawGuards(g);
			drawPickups(g);
			// bossWipeDone decides whether enemies are drawn under or over the signs.
			if (bossWipeDone == false) {
				drawMainEnemies(g);
			}

			drawBossGates(g);
			if (bossWipeDone == true) {
				drawMainEnemies(g);
			}
			drawEnemyShots(g);
			if (elevatorArrived == false && scrollDelay < 22) {
				// Player shots are hidden while the player is in state 119 or 121, unless
				// player.state is 20.
				if ((player.getFrameIndex() == 119 || player.getFrameIndex() == 121)
						&& player.state != 20) {
				} else {
					drawShots(g);
				}
			} else if (elevatorArrived == true && scrollDelay > 22) {
				if ((player.getFrameIndex() == 119 || player.getFrameIndex() == 121)
						&& player.state != 20) {
				} else {
					drawShots(g);
				}
			}
			drawMovers(g);
			drawCaptors(g);
			drawDrops(g);
			drawHostages(g);
			drawAltSprites(g);
			drawMarkers(g);
			drawElevators(g);
			if (hintOpen) {
				drawOverlay(g);
			}
			updateMission();

			drawHud(g);

			// stairIndex -100 marks a door or exit jump as already applied, so the position is
			// moved only once.
			if (player.state == 4 && stairIndex >= 0) {
				if (player.getFrameIndex() == 130) {
					if (onExit == true && stairIndex != -100) {
						// Positions are in screen space: map coordinates minus the camera offset.
						playerX = exitPos[stairIndex][0] - cameraX
								- playerWidth / 4;
						playerY = exitPos[stairIndex][1] + 47 - cameraY + 13;
						onExit = false;
						stairIndex = -100;

					}
					if (onDoor == true && stairIndex != -100) {
						playerX = doorPos[stairIndex][0] + 8 - cameraX
								+ playerWidth / 4;
						if (cameraY == 0)
							playerY = doorPos[stairIndex][1] - cameraY + 60;
						else
							playerY = doorPos[stairIndex][1] + 47 - cameraY
									+ 13;
						onDoor = false;
						stairIndex = -100;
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

			tileLayer.draw(g);
			drawBalloons(g);
			paintItems(g);
			drawShots(g);
			drawMainEnemies(g);
			drawEnemyShots(g);
			drawMovers(g);
			drawChasers(g);
			if (propFrames == null) {
				propFrames = ResourceLoader
						.loadFrames(3073);
			}
			// propY must be at least as long as propX.
			for (int i = 0; i < propX.length; i++) {
				propFrames[0].draw(g, propX[i] - cameraX, propY[i]
						- cameraY, 0);
			}

			drawDrops(g);

			drawHud(g);
			drawTimer(g);
		} else if (gameMode == 4) {
			drawPuzzle(g);

			if (hintOpen) {
				drawOverlay(g);
			}

			updateMission();

		} else if (gameMode == 5) {
			tileLayer.draw(g);
			drawObjects(g);
			drawMainEnemies(g);
			drawEnemyShots(g);
			drawRopes(g);
			drawShots(g);
			drawMovers(g);
			drawChasers(g);
			drawClouds(g);
			drawFlags(g);
			drawMineBlast(g);
			drawDrops(g);

			if (hintOpen) {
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
		updateTimeLeft();
		if (timerFrameImage == null)
			timerFrameImage = ResourceLoader.loadImage(3095);
		BaseCanvas.drawImage(g, timerFrameImage, timerX, timerY, 20);
		drawTimeDigits(g, timeLeft);

		// Running out of time leaves the game and shows state 108.
		if (timeLeft <= 0) {
			startFailAnim();
			screenState = 108;
		}

	}

	private void drawTimeDigits(Graphics g, int seconds) {
		// Handles 0..99; 47 splits into 4 and 7.
		timerDigits[0] = seconds / 10;
		timerDigits[1] = seconds % 10;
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

	private void updateTimeLeft() {

		timerNowMillis = System.currentTimeMillis();
		// Integer division means at least 2000 ms must pass before one decrement; 1999 ms gives 1
		// and nothing happens. If timerLastMillis is still 0, the first call always decrements.
		if (((timerNowMillis - timerLastMillis) / 1000) > 1) {
			timeLeft--;
			timerLastMillis = System.currentTimeMillis();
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
		font.drawString(g, "OK", 1, clipHeight - 1, 36);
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
		font.drawString(g, "OK", 1, clipHeight - 1, 36);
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
		font.drawString(g, "OK", 1, clipHeight - 1, 36);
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
		// The sound entry's label depends on soundEnabled.
		if (soundEnabled == false)
			addOption("Sound-Off");
		else
			addOption("Sound-On");
		appendOption("About");
		appendOption("Credits");
		appendOption("Exit");
	}

	/**
	 * Keeps menuCursor inside the window firstVisible..lastVisible of menuVisible rows. With
	 * menuVisible 4 and rows 0..3 shown, selecting 5 gives rows 2..5.
	 */
	private void clampMenuScroll() {
		if (menuCursor < firstVisible) {
			firstVisible = menuCursor;
			lastVisible = firstVisible + menuVisible - 1;
		} else if (menuCursor > lastVisible) {
			lastVisible = menuCursor;
			firstVisible = lastVisible - menuVisible + 1;
		} else {
			// A window shorter than menuVisible grows upward by one row per call.
			if (lastVisible - firstVisible < menuVisible - 1)
				firstVisible--;
		}
		// The final clamps keep the window inside 0..itemCount-1 when the list is shorter than the
		// window.
		if (lastVisible >= itemCount)
			lastVisible = itemCount - 1;
		if (firstVisible < 0)
			firstVisible = 0;
	}

    private void handleMenuKey(int command) {
        switch (command) {
            case -1:
                if (itemCount > 0) {
                    // Java's % keeps the sign of the left operand, so adding itemCount before the
                    // second % keeps the cursor non-negative. For example, with cursor 0 and 7
                    // items: -1 % 7 = -1, then (-1 + 7) % 7 = 6, which wraps to the last entry.
                    menuCursor = ((((menuCursor - 1) % itemCount) + itemCount) % itemCount);
                    clampMenuScroll();
                }
                return;
            case -2:
                if (itemCount > 0) {
                    menuCursor = ((menuCursor + 1) % itemCount);
                    clampMenuScroll();
                }
                return;
            case -5:
            case -6:
                // Cursor positions 0 to 6 map to cases 1 to 7.
                switch (menuCursor + 1) {
                    case 1:
                        gameMode = 0;
                        missionIndex = 0;
                        // References to the menu graphics are dropped before leaving the menu.
                        buttons = null;
                        buttonGroup = null;
                        animMenu = null;
                        animHelp = null;
                        titleText = "STORY";
                        bodyText = "You are the newest recruit of the elite Indian Counter-Terrorism Commando Force - D3, designed specially to handle terrorist scenarios with deadly force. It's Dadagiri against Terrorism - Indian style!";
                        // The text viewer starts at the top of the new text.
                        TextRenderer.scrollLine = 0;
                        screenState = 100;
                        appState = 5;
                        break;
                    case 2:
                        buttons = null;
                        buttonGroup = null;
                        animMenu = null;
                        animHelp = null;
                        gameMode = 1;
                        // The controls are set up before the menu assets are released and the
                        // state changes.
                        initControls();
                        releaseMenuAssets();
                        appState = 6;
                        resetFlags();
                        break;
                    case 3:
                        buttons = null;
                        buttonGroup = null;
                        animMenu = null;
                        animHelp = null;
                        screenState = 0;
                        titleText = "HELP";
                        bodyText = "Normal Mode: ^^ 4/Left Arrow - Run Left 6/Right Arrow - Run Right 5/Ok - Shoot/Perform ^Melee Attack ^2/Up Arrow - Climb Up ^3 - Jump to the Right ^1 - Jump to the Left ^8/Down Arrow - Crouch/Climb Down ^7 - Ground Somersault to the Left ^9 - Ground Somersault to the Right ^# - Manual Reload ^^ Sniper Mode: ^^2/Up Arrow - Move Crosshair Up^4/Left Arrow - Move Crosshair Left ^6/Right Arrow - Move Crosshair Right^8/Down Arrow - Move Crosshair Down ^5/Ok - Shoot ";
                        TextRenderer.scrollLine = 0;
                        appState = TEXT_VIEWER;
                        break;
                    case 4:
                        if (!soundEnabled) {
                            // Enable sound
                            soundEnabled = true;
                            musicEnabled = true;

                        } else {
                            // Disable sound
                            soundEnabled = false;
                            musicEnabled = false;
                        }

                        // buildMenu rebuilds the option list, which may reset the cursor.
                        buildMenu();
                        // Keep the cursor on the option
                        menuCursor = 3;
                        break;
                    case 5:
                        buttons = null;
                        buttonGroup = null;
                        animMenu = null;
                        animHelp = null;
                        titleText = "ABOUT";
                        bodyText = "D3 Commando Force^v1.1.1^June, 2010^ (c) 2010 Example Media^ (c) 2010 Example Games Ltd.^Developed by Example Studio ^(Example Games Ltd.)^All Rights Reserved.^support@games.example^www.games.example";
                        TextRenderer.scrollLine = 0;
                        appState = TEXT_VIEWER;
                        screenState = 0;
                        break;
                    case 6:
                        buttons = null;
                        buttonGroup = null;
                        animMenu = null;
                        animHelp = null;
                        titleText = "CREDITS";
                        bodyText = "CEO^Alex Morgan^^COO^Jordan Blake^^Studio Head^Casey Reed^^Studio Manager^Taylor Quinn^^Game Designer^Morgan Hale^^Team Lead^Riley Stone^^Programmers^Jamie Fox^Drew Lane^Avery Cole^Parker West^Quinn Ellis^Rowan Price^^Art Lead^Sage Turner^^Graphic Team Lead^Blair Hayes^^Graphic Designers^Reese Carter^Dana Brooks^Kendall Shaw^Logan Pierce^Emery Walsh^Finley Grant^Harper Lowe^Skyler Dunn^^QA Lead^Cameron Fisk^^Specialist QA^Peyton Hart^^Team Lead^Robin Marsh^^Quality Assurance^Jesse Nolan^Kerry Boyd^^Sound^Lee Sutton";
                        TextRenderer.scrollLine = 0;
                        appState = TEXT_VIEWER;
                        screenState = 0;
                        break;
                    case 7:
                        buttons = null;
                        buttonGroup = null;
                        animMenu = null;
                        animHelp = null;
                        appState = 7;
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void appendOption(String text) {
        itemLabels[itemCount] = text;
        itemCount++;
        // The visible window only grows while it shows fewer than menuVisible rows and another
        // item exists past lastVisible.
        if (lastVisible - firstVisible < menuVisible - 1 && (lastVisible < itemCount - 1)) {
            lastVisible++;
        }
    }

    private void toggleBlink() {
        if (blinkPhase == 15) {
            blinkPhase = 10;
        } else if (blinkPhase == 10) {
            blinkPhase = (short) 15;
        }
    }

    private void drawOptionList(Graphics g) {
        int visibleIndex = 0;
        animHelp.setX(0);
        animHelp.setY(0);
        animHelp.setState(3);
        animHelp.paint(g);
        g.setColor(0xff, 0xff, 0xff);
        if (menuTitle != null) {
            font.drawString(g, menuTitle, 86, 22, 0);
        }
        if (itemCount > 0) {
            for (int i = firstVisible; i <= lastVisible; i++) {
                if (menuCursor == i) {
                    if (!menuAnimating) {
                        animHelp.setState(0);
                        // Rows alternate between the left and right sides, and the parity flips
                        // when lastVisible is 7. The labels below follow the same rule, so each
                        // highlight stays beside its label.
                        if (lastVisible != 7) {
                            if (i % 2 == 0) {
                                animHelp.setX(62);
                                // For example, with itemTop 100, rowHeight 20, itemSpacing 10
                                // and visibleIndex 2, the highlight sits at y = 145 and its label
                                // at y = 163.
                                animHelp.setY((itemTop + visibleIndex * (rowHeight + itemSpacing) - 15));
                            } else {
                                animHelp.setX(6);
                                animHelp.setY((itemTop + visibleIndex * (rowHeight + itemSpacing) - 15));
                            }
                        } else {
                            if (i % 2 != 0) {
                                animHelp.setX(62);
                                animHelp.setY((itemTop + visibleIndex * (rowHeight + itemSpacing) - 15));
                            } else {
                                animHelp.setX(6);
                                animHelp.setY((itemTop + visibleIndex * (rowHeight + itemSpacing) - 15));
                            }
                        }
                        animHelp.paint(g);
                    } else {
                        if (lastVisible != 7) {
                            if (i % 2 == 0) {
                                animMenu.setX(62);
                                animMenu.setY((itemTop + visibleIndex * (rowHeight + itemSpacing) - 15));
                            } else {
                                animMenu.setX(6);
                                animMenu.setY((itemTop + visibleIndex * (rowHeight + itemSpacing) - 15));
                            }
                        } else {
                            if (i % 2 != 0) {
                                animMenu.setX(62);
                                animMenu.setY((itemTop + visibleIndex * (rowHeight + itemSpacing) - 15));
                            } else {
                                animMenu.setX(6);
                                animMenu.setY((itemTop + visibleIndex * (rowHeight + itemSpacing) - 15));
                            }
                        }
                        animMenu.paint(g);
                        // The selection animation advances a fixed 40 ms per frame.
                        menuAnimating = animMenu.update(40);
                        if (!menuAnimating) {
                            // selection animation finished: act on the chosen item
                            handleMenuKey(-6);
                        }
                    }
                    g.setColor(0xff, 0xf2, 0x00);
                } else {
                    g.setColor(0xff, 0x00, 0x00);
                }
                if (lastVisible == 7) {
                    if (i % 2 != 0) {
                        // 17 is Graphics.TOP | Graphics.HCENTER.
                        font.drawString(g, itemLabels[i], (clipWidth / 2) + 40, (itemTop + visibleIndex * (rowHeight + itemSpacing) + 3), 17);
                    } else {
                        font.drawString(g, itemLabels[i], (clipWidth / 2) - 20, (itemTop + visibleIndex * (rowHeight + itemSpacing) + 3), 17);
                    }
                } else {
                    if (i % 2 == 0) {
                        font.drawString(g, itemLabels[i], (clipWidth / 2) + 40, (itemTop + visibleIndex * (rowHeight + itemSpacing) + 3), 17);
                    } else {
                        font.drawString(g, itemLabels[i], (clipWidth / 2) - 20, (itemTop + visibleIndex * (rowHeight + itemSpacing) + 3), 17);
                    }
                }
                visibleIndex++;
            }
        } else // if we have no data
        {
            font.drawString(g, "No Data", ((clipWidth) - font.stringWidth(menuTitle)) / 2 + 1, itemTop, noDataAnchor);
        }
        g.setColor(0x00);
        // 36 is Graphics.BOTTOM | Graphics.LEFT.
        font.drawString(g, "SELECT", 1, (clipHeight - 1), 36);
        // draw arrow images if sprites allocated
        if (firstVisible > 0 && arrowUpImg != null) {
            // 24 is Graphics.TOP | Graphics.RIGHT.
            BaseCanvas.drawImage(g, arrowUpImg, clipWidth - 5, itemTop, 24);
        }
        if (lastVisible < itemCount - 1 && arrowDownImg != null) {
            BaseCanvas.drawImage(g, arrowDownImg, clipWidth - 5, itemTop
                    + ((menuVisible - 1) * (rowHeight + itemSpacing)), 24);
        }
    }

    /**
     * Each set is loaded and released, then gets its frames. Actors are created only once, so on
     * later calls the existing actors keep their earlier sets.
     */
    private void loadAnimations() {

        digitImage = ResourceLoader.loadImage(4110);
        Frame[] tiles = ResourceLoader.loadFrames(4103);
        AnimationSet animSet = ResourceLoader.loadAnimationSet(4097);
        ResourceLoader.finishLoading();
        animSet.frames = tiles;
        if (progressActorA == null) {
            progressActorA = new Actor();
            progressActorA.animationSet = animSet;
        }
        Frame[] tiles2 = ResourceLoader.loadFrames(4104);
        AnimationSet animSet2 = ResourceLoader.loadAnimationSet(4098);
        ResourceLoader.finishLoading();
        animSet2.frames = tiles2;
        if (progressActorB == null) {
            progressActorB = new Actor();
            progressActorB.animationSet = animSet2;
        }
        Frame[] tiles3 = ResourceLoader.loadFrames(4105);
        AnimationSet animSet3 = ResourceLoader.loadAnimationSet(4099);
        ResourceLoader.finishLoading();
        animSet3.frames = tiles3;
        if (progressActorC == null) {
            progressActorC = new Actor();
            progressActorC.animationSet = animSet3;
        }

    }

    private void addOption(String text) {
        appendOption(text);
    }

    /**
     * itemLabels needs room for one slot past itemCount, because the shift reads index i + 1. The
     * cursor steps back only when it was on the last visible row.
     */
    private void removeOption(int index) {
        if (index >= itemCount || itemCount <= 0) {
            return;
        }
        for (int i = index; i < itemCount; i++) {
            itemLabels[i] = itemLabels[i + 1];
        }
        itemLabels[itemCount] = null;
        itemCount--;
        if (menuCursor >= itemCount && menuCursor != 0) {
            if (lastVisible == menuCursor) {
                menuCursor--;
            }
        }
        clampMenuScroll();
    }

    public final void setTitle(String title) {
        this.menuTitle = title;
    }

    /**
     * References are cleared before collection so the images can be freed.
     */
    private void releaseLoadingImages() {
        bgImage = null;
        loadingBgImage = null;
        ResourceLoader.finishLoading();
        System.gc();
    }

    private void releaseCaches() {
        puzzleAnimA = null;
        puzzleAnimB = null;
        failAnim = null;
        progressActorA = null;
        progressActorB = null;
        progressActorC = null;
        puzzleSetB = null;
        puzzleSetA = null;
        puzzleFramesA = null;
        puzzleFramesB = null;
        digitImage = null;
        imgPuzzle = null;
        imgHintB = null;
        imgKeyButtons = null;
        markerSpritesA = null;
        markerSpritesB = null;
        expectedSlot = 0;
        // -1 means no puzzle kind is chosen yet.
        puzzleKind = -1;
        stepIndex = 0;
        doneA = false;
        doneB = false;
        doneC = false;
        wrongChoice = false;
        secondsElapsed = 0;
        tickCount = 0;
        nowMs = 0;
        lastSecondMs = 0;
        nowMs2 = 0;
        lastTickMs = 0;
        timeUpFrames = 0;
        // -555 matches no slot from 1 to 3, so nothing counts as picked until a key sets it.
        pickedSlot = -555;
        animRunning = false;
        animFinishing = false;
    }

    // Draws random values until one falls inside [min, max]
    private static int randomInRange(int min, int max, int modulus) {
        int value = 0;
        do {
            value = random.nextInt() % modulus;
        } while (value < min || value > max);
        return value;
    }

    /**
     * puzzleKind (0 to 2) picks a row of slotOrders. layoutTable and orderTable each need six rows
     * of three entries. stepOrder values are 1-based, hence the -1. expectedSlot uses the current
     * stepIndex, so stepIndex must already be reset before this call.
     */
    private void shuffleSlots() {
        int i;
        puzzleKind = randomInRange(0, 2, 10);
        for (i = 0; i < 3; i++) {
            slotOrder[i] = slotOrders[puzzleKind][i];
        }
        int activePuzzle = randomInRange(0, 5, 10);
        for (i = 0; i < 3; i++) {
            buttonLayout[i] = layoutTable[activePuzzle][i];
        }
        activePuzzle = randomInRange(0, 5, 10);
        for (i = 0; i < 3; i++) {
            stepOrder[i] = orderTable[activePuzzle][i];
        }
        expectedSlot = slotOrder[stepOrder[stepIndex] - 1];
    }

    private void drawPuzzle(Graphics g) {
        // The level state is set up lazily on the first draw.
        if (imgPuzzle == null) {
            initLevelState();
        }
        BaseCanvas.drawImage(g, imgPuzzle, 0, 0, 20);
        // The hint is drawn at the position of the part for the current step.
        int x = hintPositions[stepOrder[stepIndex] - 1][0];
        int y = hintPositions[stepOrder[stepIndex] - 1][1];
        if (!doneA || !doneB || !doneC) {
            // blinkCounter is static and shared. Counts 1 to 4 draw the left half of imgHintB and
            // counts 5 to 11 draw the right half, then the counter resets to 0. That gives an
            // 11-frame cycle.
            blinkCounter++;
            if (blinkCounter < 5) {
                drawClipped(g, x, y, imgHintB, 0, 0, imgHintB.getWidth() / 2, imgHintB.getHeight());
            } else {
                drawClipped(g, x, y, imgHintB, imgHintB.getWidth() / 2, 0, imgHintB.getWidth() / 2, imgHintB.getHeight());
            }
            if (blinkCounter > 10) {
                blinkCounter = 0;
            }
        }

        // Exactly one of the three timer actors is drawn, chosen by puzzleKind. In each one,
        // animations 0 to 2 show parts A to C pending and 3 to 5 show them done. With puzzleKind
        // -1 none is drawn.
        if (puzzleKind == 1) {
            if (doneA) {
                progressActorB.setState(3);
            } else {
                progressActorB.setState(0);
            }
            progressActorB.paint(g);
            if (doneB) {
                progressActorB.setState(4);
            } else {
                progressActorB.setState(1);
            }
            progressActorB.paint(g);
            if (doneC) {
                progressActorB.setState(5);
            } else {
                progressActorB.setState(2);
            }
            progressActorB.paint(g);
        }
        if (puzzleKind == 2) {
            if (doneA) {
                progressActorC.setState(3);
            } else {
                progressActorC.setState(0);
            }
            progressActorC.paint(g);
            if (doneB) {
                progressActorC.setState(4);
            } else {
                progressActorC.setState(1);
            }
            progressActorC.paint(g);
            if (doneC) {
                progressActorC.setState(5);
            } else {
                progressActorC.setState(2);
            }
            progressActorC.paint(g);
        }
        if (puzzleKind == 0) {
            if (doneA) {
                progressActorA.setState(3);
            } else {
                progressActorA.setState(0);
            }
            progressActorA.paint(g);
            if (doneB) {
                progressActorA.setState(4);
            } else {
                progressActorA.setState(1);
            }
            progressActorA.paint(g);
            if (doneC) {
                progressActorA.setState(5);
            } else {
                progressActorA.setState(2);
            }
            progressActorA.paint(g);
        }
        g.setColor(0x00, 0xff, 0x00);
        for (int i = 0; i < 3; i++) {
            // imgKeyButtons is split into three equal frames. Layout values 4, 5 and 6 use frames 1, 2
            // and 0. The buttons sit at x = 30, 115 and 200.
            if (buttonLayout[i] == 4) {
                drawClipped(g, imgKeyButtons, imgKeyButtons.getWidth() / 3, imgKeyButtons.getHeight(), 30 + i * 85, 284, 1);
            }
            if (buttonLayout[i] == 5) {
                drawClipped(g, imgKeyButtons, imgKeyButtons.getWidth() / 3, imgKeyButtons.getHeight(), 30 + i * 85, 284, 2);
            }
            if (buttonLayout[i] == 6) {
                drawClipped(g, imgKeyButtons, imgKeyButtons.getWidth() / 3, imgKeyButtons.getHeight(), 30 + i * 85, 284, 0);
            }
        }
        drawPuzzleTimer(g);
        // drawPuzzleTimer runs first, so input is ignored from the very frame the countdown reaches
        // zero.
        if (timeUpFrames > 0) {
            return;
        }
        if (!hintOpen) {
            // Keys 20, 21 and 22 select the buttons whose layout value is 4, 5 and 6. pickedSlot
            // first holds that button's 1-based column, which is checked against expectedSlot. It
            // then becomes the 1-based position in slotOrder holding that column, which indexes
            // targetPositions. buttonLayout must contain the value, otherwise pickedSlot keeps its
            // earlier value.
            if (isKeyPressed((byte) 20) && !animRunning) {
                for (int i = 0; i < 3; i++) {
                    if (buttonLayout[i] == 4) {
                        pickedSlot = i + 1;
                        break;
                    }
                }
                if (pickedSlot != expectedSlot) {
                    wrongChoice = true;
                }
                for (int i = 0; i < 3; i++) {
                    if (buttonLayout[i] == 4) {
                        pickedSlot = i + 1;
                        break;
                    }
                }
                for (int i = 0; i < 3; i++) {
                    if (slotOrder[i] == pickedSlot) {
                        pickedSlot = i + 1;
                        break;
                    }
                }
                animRunning = true;
                puzzleAnimB.setState(0);
                puzzleAnimA.setState(0);
                puzzleAnimB.setX(targetPositions[puzzleKind][pickedSlot - 1][0]);
                puzzleAnimB.setY(targetPositions[puzzleKind][pickedSlot - 1][1]);
                puzzleAnimA.setX(targetPositions[puzzleKind][pickedSlot - 1][0]);
                puzzleAnimA.setY(targetPositions[puzzleKind][pickedSlot - 1][1]);

            }
            if (isKeyPressed((byte) 21) && !animRunning) {
                for (int i = 0; i < 3; i++) {
                    if (buttonLayout[i] == 5) {
                        pickedSlot = i + 1;
                        break;
                    }
                }
                if (pickedSlot != expectedSlot) {
                    wrongChoice = true;
                }
                for (int i = 0; i < 3; i++) {
                    if (buttonLayout[i] == 5) {
                        pickedSlot = i + 1;
                        break;
                    }
                }
                for (int i = 0; i < 3; i++) {
                    if (slotOrder[i] == pickedSlot) {
                        pickedSlot = i + 1;
                        break;
                    }
                }
                animRunning = true;
                puzzleAnimB.setState(0);
                puzzleAnimA.setState(0);
                puzzleAnimB.setX(targetPositions[puzzleKind][pickedSlot - 1][0]);
                puzzleAnimB.setY(targetPositions[puzzleKind][pickedSlot - 1][1]);
                puzzleAnimA.setX(targetPositions[puzzleKind][pickedSlot - 1][0]);
                puzzleAnimA.setY(targetPositions[puzzleKind][pickedSlot - 1][1]);

            }
            if (isKeyPressed((byte) 22) && !animRunning) {
                for (int i = 0; i < 3; i++) {
                    if (buttonLayout[i] == 6) {
                        pickedSlot = i + 1;
                        break;
                    }
                }
                if (pickedSlot != expectedSlot) {
                    wrongChoice = true;
                }
                for (int i = 0; i < 3; i++) {
                    if (buttonLayout[i] == 6) {
                        pickedSlot = i + 1;
                        break;
                    }
                }
                for (int i = 0; i < 3; i++) {
                    if (slotOrder[i] == pickedSlot) {
                        pickedSlot = i + 1;
                        break;
                    }
                }
                animRunning = true;
                puzzleAnimB.setState(0);
                puzzleAnimA.setState(0);
                puzzleAnimB.setX(targetPositions[puzzleKind][pickedSlot - 1][0]);
                puzzleAnimB.setY(targetPositions[puzzleKind][pickedSlot - 1][1]);
                puzzleAnimA.setX(targetPositions[puzzleKind][pickedSlot - 1][0]);
                puzzleAnimA.setY(targetPositions[puzzleKind][pickedSlot - 1][1]);

            }
            updatePuzzleAnim(g);
        }
    }

    /**
     * This runs in two phases: puzzleAnimB plays to its end, then puzzleAnimA plays. The choice only takes
     * effect when puzzleAnimA finishes, so a second key press is ignored until both phases are done.
     */
    private void updatePuzzleAnim(Graphics g) {
        int frameTime = super.frameTime;
        if (animRunning) {
            boolean moving = puzzleAnimB.update(frameTime);
            if (!moving) {
                animFinishing = true;
                animRunning = false;
            }
            puzzleAnimB.paint(g);
        }
        if (animFinishing) {
            boolean moving = puzzleAnimA.update(frameTime);
            puzzleAnimA.paint(g);
            if (!moving) {
                animFinishing = false;
                if (!wrongChoice) {
                    switch (stepOrder[stepIndex]) {
                        case 1:
                            doneA = true;
                            break;
                        case 2:
                            doneB = true;
                            break;
                        case 3:
                            doneC = true;
                            break;
                    }
                    // stepIndex stops at 2. After the last step, expectedSlot keeps its final
                    // value.
                    if (stepIndex < 2) {
                        stepIndex++;
                        expectedSlot = slotOrder[stepOrder[stepIndex] - 1];
                    }
                    if (doneA && doneB && doneC) {
                        screenState = 105;
                        // Progress is saved only once, when the third part is completed.
                        saveOrLoad((byte) 1);
                    }

                } else {
                    startFailAnim();
                    screenState = 108;
                }
            }
        }
    }

    private void startFailAnim() {
        // Frames are loaded on every call, but the actor is created only once. Each call restarts
        // animation 0.
        failTiles = ResourceLoader.loadFrames(4102);
        failSprite = ResourceLoader.loadAnimationSet(4096);
        ResourceLoader.finishLoading();
        failSprite.frames = failTiles;
        if (failAnim == null) {
            failAnim = new Actor();
            failAnim.animationSet = failSprite;
        }
        failAnim.setState(0);
    }

    private void drawFailAnim(Graphics g) {
        if (imgPuzzle != null) {
            BaseCanvas.drawImage(g, imgPuzzle, 0, 0, 20);
        }
        // The fail animation advances a fixed 40 ms per frame. When it ends, the screen changes
        // and gameMode returns to 0.
        failPlaying = failAnim.update(40);
        failAnim.paint(g);
        if (!failPlaying) {
            screenState = 106;
            gameMode = 0;
        }
    }

    /**
     * Integer division makes "> 1" true only after at least 2000 ms. For example, 1999 ms / 1000 =
     * 1 does not advance the counter, but 2000 ms / 1000 = 2 does. Likewise, tickCount needs at
     * least 10 ms. Both counters stay frozen while hintOpen is set or once all three parts are
     * done.
     */
    private void drawPuzzleTimer(Graphics g) {
        if (!hintOpen) {
            nowMs = System.currentTimeMillis();
            if (((nowMs - lastSecondMs) / 1000) > 1) {
                if (!doneA || !doneB || !doneC) {
                    secondsElapsed++;
                    tickCount = 0;
                }
                lastSecondMs = System.currentTimeMillis();
            }
            nowMs2 = System.currentTimeMillis();
            if (((nowMs2 - lastTickMs) / 5) > 1) {
                if (!doneA || !doneB || !doneC) {
                    tickCount++;
                }
                lastTickMs = System.currentTimeMillis();
            }
        }
        // When the countdown reaches zero it stays at zero, and timeUpFrames counts the frames
        // drawn there. On the 21st such frame the fail animation starts, unless every part was
        // already solved.
        if ((15 - secondsElapsed) >= 1) {
            drawTimeDigits(g, (15 - secondsElapsed), 90, 15, 18);

        } else {
            timeUpFrames += 1;
            secondsElapsed = 15;
            drawTimeDigits(g, (15 - secondsElapsed), 90, 15, 18);
            tickCount = 0;
            if (doneA && doneB && doneC) {
                return;
            }
            if (timeUpFrames > 20) {
                startFailAnim();
                screenState = 108;
                timeUpFrames = 0;
            }
        }
    }

    /**
     * timeDigits and digitOffsets need equal length, at least 4. Slot 0 is always 0. For example,
     * 75 seconds gives 0, 1, 1, 5.
     */
    private static void drawTimeDigits(Graphics g, int seconds, int x, int y, int spacing) {
        timeDigits[0] = 0;
        timeDigits[1] = seconds / 60;
        timeDigits[2] = (seconds % 60) / 10;
        timeDigits[3] = (seconds % 60) % 10;
        for (int i = 0; i < timeDigits.length; i++) {
            // Each glyph is 12x13, and digit n starts at x = 12n in digitImage.
            drawClipped(g, x + spacing * i + digitOffsets[i], y, digitImage, timeDigits[i] * 12, 0, 12, 13);
        }
        // separator glyph between minutes and seconds
        drawClipped(g, x + spacing * 2 - 5, y, digitImage, 120, 0, 12, 13);
    }

    /**
     * The image is shifted so that the source rectangle at (srcX, srcY) lands inside the clip at
     * (x, y). Afterwards the clip is set to the full screen, not to whatever clip was set before.
     */
    private static void drawClipped(Graphics g, int x, int y, Image img, int srcX, int srcY, int w, int h) {
        try {
            g.setClip(x, y, w, h);
            BaseCanvas.drawImage(g, img, x - srcX, y - srcY, 20);
            g.setClip(0, 0, screenWidth, screenHeight);
        } catch (Exception e) {
        }
    }

    /**
     * Mode 0 loads and mode 1 saves. When no record exists, a load leaves playerName and
     * lastMission unchanged.
     */
    private void saveOrLoad(byte mode) {
        if (mode == 0) {
            BaseCanvas.recordData = BaseCanvas.readRecord(0);
            BaseCanvas.readOffset = 0;
            if (BaseCanvas.recordData != null) {
                playerName = BaseCanvas.readString();
                BaseCanvas.readInt(); // the gameMode saved beside it is not restored
                lastMission = BaseCanvas.readInt();
            }
            BaseCanvas.recordData = null;
        } else if (mode == 1) {
            BaseCanvas.writeBuffer = new byte[512];
            BaseCanvas.writeOffset = 0;
            BaseCanvas.writeString(playerName);
            BaseCanvas.writeInt(gameMode);
            // lastMission only ever rises. Finishing mission 0 stores at least 1.
            if (lastMission < missionIndex + 1) {
                lastMission = missionIndex + 1;
            }
            BaseCanvas.writeInt(lastMission);
            BaseCanvas.writeRecord(0, BaseCanvas.writeBuffer);
            BaseCanvas.writeBuffer = null;
        }
    }

    /**
     * Sound plays only while musicEnabled is set, which the sound menu option toggles. The same id is
     * not restarted within 1000 ms. A different id stops the current sound first.
     */
    private void playSound(int soundId) {
        if (musicEnabled) {
            if (lastSound == soundId) {
                if (lastSoundMs < (System.currentTimeMillis() - 1000)) {
                    lastSound = -1;
                }
            }
            if (lastSound != soundId) {
                stopSound();
                soundPlayer.setEnabled(true);
                soundPlayer.play(soundId);
                lastSound = soundId;
                lastSoundMs = System.currentTimeMillis();
            }
        }
    }

    private void stopSound() {
        soundPlayer.stop();
        // Clearing lastSound lets the next playSound call start any id right away.
        lastSound = -1;
    }
}
