import java.util.Random;
import javax.microedition.lcdui.Image;

/**
 * Game canvas that keeps level data in parallel arrays. For each kind of level object there are
 * one or more arrays indexed by entry, plus a count of the entries filled so far.
 */
public final class GameScreen extends BaseCanvas {
  public GameContext context;
  public static int sharedCounter;
  public Storage storage;
  public short percentage = 100;
  public boolean ready;
  public boolean[] active;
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
  public boolean[] blockC;
  public boolean[] blockD;
  public byte[] cellIds;
  public byte[] bounceCounts;
  public boolean[] cellSeen;
  public boolean[] cellDone;
  public boolean[] cellActive;
  public byte[] enemyDirs;
  public byte[] enemyHealth;
  public boolean[] attacking;
  public boolean[] hostageAlive;
  public boolean[] ceilingLinked;
  public byte[] cellBlocked;
  public byte[] ammo;
  public boolean[] ceilingFlags;
  public byte[] cellMarks;
  public byte[] attackPhase;
  public byte[] bonusTable;
  public byte[] penaltyTable;
  public boolean[] activeSlots;
  public Image imgBackground;
  public Image backdropA;
  public Image imgCeiling;
  public Image imgBalloonLeft;
  public Image imgArrow2;
  public Image imgCoin2;
  public Image cursorImage;
  public Image backdropB;
  public Image backdropC;
  public Image imgDoor;
  public Image imgCoin;
  public Image imgGem;
  public Image imgBoss;
  public Image imgHudCounter;
  public Image imgArrow;
  public Image imgBomb;
  public Image imgHudFill;
  public Image imgExit;
  public boolean[] hitFlags;
  public boolean[] heldKeys;
  public boolean[] deadFlags;
  public boolean[] fallFlags;
  public boolean[] guardFlags;
  public boolean[] hitHighB;
  public short[][] enemyRects;
  public byte enemyRectCount;
  public short[][] doorPos;
  public byte doorCount;
  public short[][] exitPos;
  public byte exitCount;
  public short[][] mapLayer5;
  public byte mapLayer5Count;
  public short[] patrolRange;
  public byte patrolRangeCount;
  public short[][] mapLayer6;
  public byte mapLayer6Count;
  public short[] platformLeft;
  public byte platformLeftCount;
  public short[][] floorPositions;
  public byte floorPositionCount;
  public short[] floorRanges;
  public byte floorRangeCount;
  public short[][] mapLayer8;
  public byte mapLayer8Count;
  public short[] patrolSpans;
  public byte patrolSpanCount;
  public short[][] ceilingPositions;
  public byte ceilingPositionCount;
  public short[][] enemySpawns;
  public byte enemySpawnCount;
  public short[][] altTable;
  public byte altCount;
  public short[][] bossSpawns;
  public byte bossSpawnCount;
  public short[][] mapLayer13;
  public byte mapLayer13Count;
  public short[][] mapLayer14;
  public byte mapLayer14Count;
  public short[][] mapLayer15;
  public byte mapLayer15Count;
  public short[][] extraPositions;
  public byte extraCount;
  public short[][] mapLayer17;
  public byte mapLayer17Count;
  public int[] bulletX;
  public int[] bulletY;
  public int bulletCount;
  public Frame[] fxSetA;
  public Frame[] fxSetB;
  public Frame[] fxSetC;
  public Frame[] fxSetD;
  public Frame[] fxSetE;
  public Frame[] fxSetF;
  public Frame[] fxSetG;
  public Frame[] fxSetH;
  public Frame[] fxSetI;
  public Frame[] fxSetJ;
  public Frame[] fxSetK;
  public Frame[] fxSetL;
  public Frame[] sheetA;
  public Frame[] gemFrames;
  public Frame[] sheetC;
  public Frame[] sheetD;
  public Frame[] flagFrames;
  public Frame[] doorFrames;
  public Frame[] sheetG;
  public Frame[] sheetH;
  public Frame[] sheetI;
  public Frame[] cloudFrames;
  public Frame[] bombFrames;
  public short[][] mapLayer18;
  public byte mapLayer18Count;
  public short[][] flagPos;
  public byte flagCount;
  public short[][] doorPos2;
  public byte doorCount2;
  public boolean[] doorOpen;
  public short[][] mapLayer21;
  public byte mapLayer21Count;
  public short[][] mapLayer23;
  public byte mapLayer23Count;
  public short[][] mapLayer22;
  public byte mapLayer22Count;
  public short[][] cloudPos;
  public byte cloudCount;
  public short[][] bombPos;
  public byte bombCount;
  public int[] targetXs;
  public int[] targetYs;
  public int[] switchXs;
  public int[] switchYs;
  public int[] itemXs;
  public int[] itemYs;
  public int targetCount;
  public int switchCount;
  public int itemCount;
  public int[] triggerXs;
  public int[] triggerYs;
  public int triggerCount;
  public int[] cellXs;
  public int[] cellYs;
  public int cellCount;
  public Frame[] fxSetM;
  public Frame[] fxSetN;
  public Frame[] fxSetO;
  public int[] markXs;
  public int[] markYs;
  public int markCount;
  /**
   * The static coordinate arrays below belong to the whole class, not to one screen, and
   * allocateEntries reallocates them.
   */
  public static short[] enemyX;
  public static short[] enemyY;
  public static short[] enemyX2;
  public static short[] enemyY2;
  public static short[] renderX;
  public static short[] renderY;
  public static short[] enemyX3;
  public static short[] floorY;
  public static short[] enemyX4;
  public static short[] enemyY3;
  public static short[] portalX;
  public static short[] portalY;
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
  public Actor[] groundEnemies;
  public Actor[] enemies;
  public Actor[] linkedActorsA;
  public Actor[] linkedActorsB;
  public Actor[] enemies2;
  public Actor[] enemies3;
  public Actor[] ceilingSprites;
  public Actor[] guards;
  public static short[][] spawnEntries;
  public int spawnCount;
  public byte[] groundValuesA;
  public byte[] groundValuesB;
  public byte[] enemyValuesA;
  public byte[] enemyValuesB;
  public byte[] enemyValuesC;
  public byte[] enemyValuesD;
  public byte[] floorValuesA;
  public byte[] floorValuesB;
  public byte[] airValuesA;
  public byte[] airValuesB;
  public static boolean[] enabledA;
  public static boolean[] enabledB;
  public static boolean[] enabledC;
  public static boolean[] enabledD;
  public static boolean[] enabledE;

  /**
   * Allocates the arrays that hold the entries of one kind of level object.
   */
  public final void allocateEntries(int type, int size) {
    // Each kind replaces its arrays with fresh ones sized for the level, dropping their earlier
    // contents. The matching counts are not reset here. Kinds not listed, including the decoration
    // kinds that addEntry places directly, allocate nothing.
    switch (type) {
      case 0:
        this.bulletX = new int[size];
        this.bulletY = new int[size];
        return;
      case 1:
        this.mapLayer21 = new short[size][2];
        return;
      case 2:
        this.mapLayer23 = new short[size][2];
        return;
      case 3:
        this.mapLayer22 = new short[size][2];
        return;
      case 4:
        this.groundEnemies = new Actor[size];
        // These arrays are static, so every GameScreen instance shares them and a new allocation
        // replaces them for all of them.
        enemyX = new short[size];
        enemyY = new short[size];
        this.groundValuesA = new byte[size];
        this.groundValuesB = new byte[size];
        enabledA = new boolean[size];
        this.mapLayer5 = new short[size][2];
        this.patrolRange = new short[size];
        this.active = new boolean[size];
        this.aliveFlags = new boolean[size];
        this.enemyVisibleFlags = new boolean[size];
        this.cellTypes = new byte[size];
        this.bonusFrames = new byte[size];
        this.attackPhase = new byte[size];
        for (int i = 0; i < size; i++) {
          this.cellTypes[i] = 0;
          this.bonusFrames[i] = 0;
          this.attackPhase[i] = 0;
        }
        return;
      case 5:
        this.enemies = new Actor[size];
        enemyX2 = new short[size];
        enemyY2 = new short[size];
        this.enemyValuesA = new byte[size];
        this.enemyValuesB = new byte[size];
        this.enemyValuesC = new byte[size];
        this.enemyValuesD = new byte[size];
        enabledB = new boolean[size];
        this.mapLayer6 = new short[size][2];
        this.platformLeft = new short[size];
        this.dead2 = new boolean[size];
        enabledD = new boolean[size];
        enabledE = new boolean[size];
        this.bossFlags = new boolean[size];
        this.airborne3 = new boolean[size];
        this.cellValues = new byte[size];
        this.cellStates = new byte[size];
        this.bonusTable = new byte[size];
        this.linkedActorsA = new Actor[size];
        this.linkedActorsB = new Actor[size];
        renderX = new short[size];
        renderY = new short[size];
        this.hitFlags = new boolean[size];
        this.fallFlags = new boolean[size];
        this.heldKeys = new boolean[size];
        this.guardFlags = new boolean[size];
        this.deadFlags = new boolean[size];
        this.hitHighB = new boolean[size];
        for (int i = 0; i < size; i++) {
          this.cellValues[i] = 0;
          this.cellStates[i] = 0;
          this.bonusTable[i] = 0;
        }
        return;
      case 6:
        this.enemies2 = new Actor[size];
        enemyX3 = new short[size];
        floorY = new short[size];
        enabledC = new boolean[size];
        this.floorPositions = new short[size][2];
        this.floorRanges = new short[size];
        this.floorValuesA = new byte[size];
        this.floorValuesB = new byte[size];
        this.blockC = new boolean[size];
        this.blockD = new boolean[size];
        this.activeFlags = new boolean[size];
        this.cellIds = new byte[size];
        this.bounceCounts = new byte[size];
        for (int i = 0; i < size; i++) {
          this.cellIds[i] = 0;
          this.bounceCounts[i] = 0;
        }
        return;
      case 7:
        this.enemies3 = new Actor[size];
        enemyX4 = new short[size];
        enemyY3 = new short[size];
        this.airValuesA = new byte[size];
        this.airValuesB = new byte[size];
        this.mapLayer8 = new short[size][2];
        this.patrolSpans = new short[size];
        this.cellActive = new boolean[size];
        this.cellSeen = new boolean[size];
        this.cellDone = new boolean[size];
        this.enemyDirs = new byte[size];
        this.enemyHealth = new byte[size];
        this.penaltyTable = new byte[size];
        for (int i = 0; i < size; i++) {
          this.enemyDirs[i] = 0;
          this.enemyHealth[i] = 0;
          this.penaltyTable[i] = 0;
        }
        return;
      case 10:
        this.ceilingSprites = new Actor[size];
        this.ceilingPositions = new short[size][2];
        ceilingX = new short[size];
        ceilingY = new short[size];
        this.attacking = new boolean[size];
        this.hostageAlive = new boolean[size];
        this.ceilingLinked = new boolean[size];
        this.cellBlocked = new byte[size];
        this.ammo = new byte[size];
        this.ceilingFlags = new boolean[size];
        this.cellMarks = new byte[size];
        for (int i = 0; i < size; i++) {
          this.cellBlocked[i] = 0;
          this.ammo[i] = 0;
          this.cellMarks[i] = 0;
        }
        return;
      // Because of the fall-through, allocating kind 14 after kind 41 also replaces the kind 41
      // arrays and discards the marks already stored.
      case 14:
        this.cellXs = new int[size];
        this.cellYs = new int[size];
        // falls through: kind 14 also allocates the kind 41 arrays
      case 41:
        this.markXs = new int[size];
        this.markYs = new int[size];
        // break ends the method just as return does, since nothing follows the switch.
        break;
      case 15:
        this.itemXs = new int[size];
        this.itemYs = new int[size];
        return;
      case 16:
        this.targetXs = new int[size];
        this.targetYs = new int[size];
        return;
      case 17:
        this.switchXs = new int[size];
        this.switchYs = new int[size];
        return;
      case 18:
        this.triggerXs = new int[size];
        this.triggerYs = new int[size];
        return;
      case 19:
        this.enemyRects = new short[size][2];
        return;
      case 20:
        this.doorPos = new short[size][2];
        return;
      case 21:
        this.exitPos = new short[size][2];
        return;
      case 22:
        this.extraPositions = new short[size][2];
        effectX = new short[size];
        effectY = new short[size];
        return;
      case 23:
        // spawnEntries is static and holds three shorts per entry: x, y, and a third field that
        // addEntry always starts at 0.
        spawnEntries = new short[size][3];
        return;
      case 24:
        this.mapLayer18 = new short[size][2];
        return;
      case 25:
        this.flagPos = new short[size][2];
        return;
      case 29:
        this.cloudPos = new short[size][2];
        return;
      case 30:
        this.doorPos2 = new short[size][2];
        this.doorOpen = new boolean[size];
        return;
      case 33:
        this.bombPos = new short[size][2];
        return;
      case 43:
        this.mapLayer17 = new short[size][2];
        delayA = new short[size];
        delayB = new short[size];
        return;
      case 47:
        this.enemySpawns = new short[size][2];
        bossWipeX = new short[size];
        bossWipeY = new short[size];
        return;
      case 48:
        this.mapLayer15 = new short[size][2];
        offsetA = new short[size];
        offsetB = new short[size];
        return;
      case 50:
        this.bossSpawns = new short[size][2];
        bossX = new short[size];
        bossY = new short[size];
        return;
      case 51:
        this.altTable = new short[size][2];
        altX = new short[size];
        altY = new short[size];
        return;
      case 52:
        this.mapLayer14 = new short[size][2];
        durationA = new short[size];
        durationB = new short[size];
        this.activeSlots = new boolean[size];
        return;
      case 55:
        this.guards = new Actor[size];
        this.mapLayer13 = new short[size][2];
        portalX = new short[size];
        portalY = new short[size];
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
        this.bulletX[this.bulletCount] = (short) x;
        this.bulletY[this.bulletCount] = (short) y;
        this.bulletCount++;
        return;
      case 1:
        // Every kind with a store writes at index count and then increments the count, with no
        // bounds check. allocateEntries for the same kind must run first, with a size at least the
        // number of entries added. Otherwise this throws NullPointerException or
        // ArrayIndexOutOfBoundsException.
        this.mapLayer21[this.mapLayer21Count][0] = (short) x;
        this.mapLayer21[this.mapLayer21Count][1] = (short) y;
        // Counts declared as byte top out at 127. The 128th entry leaves the count at -128, so the
        // 129th write goes to a negative index and throws.
        this.mapLayer21Count++;
        return;
      case 2:
        this.mapLayer23[this.mapLayer23Count][0] = (short) x;
        this.mapLayer23[this.mapLayer23Count][1] = (short) y;
        this.mapLayer23Count++;
        return;
      case 3:
        this.mapLayer22[this.mapLayer22Count][0] = (short) x;
        this.mapLayer22[this.mapLayer22Count][1] = (short) y;
        this.mapLayer22Count++;
        return;
      case 4:
        this.mapLayer5[this.mapLayer5Count][0] = (short) x;
        this.mapLayer5[this.mapLayer5Count][1] = (short) y;
        this.mapLayer5Count++;
        // Kinds 4 to 7 each take one 16-bit value from nextBits after the position, and the cast
        // keeps its bit pattern, so 65535 is stored as -1. Kind 23 takes 3 bits and every other
        // kind takes none, so the order of addEntry calls decides which value each entry gets.
        this.patrolRange[this.patrolRangeCount] = (short) this.nextBits(16);
        this.patrolRangeCount++;
        return;
      case 5:
        this.mapLayer6[this.mapLayer6Count][0] = (short) x;
        this.mapLayer6[this.mapLayer6Count][1] = (short) y;
        this.mapLayer6Count++;
        this.platformLeft[this.platformLeftCount] = (short) this.nextBits(16);
        this.platformLeftCount++;
        return;
      case 6:
        this.floorPositions[this.floorPositionCount][0] = (short) x;
        this.floorPositions[this.floorPositionCount][1] = (short) y;
        this.floorPositionCount++;
        this.floorRanges[this.floorRangeCount] = (short) this.nextBits(16);
        this.floorRangeCount++;
        return;
      case 7:
        this.mapLayer8[this.mapLayer8Count][0] = (short) x;
        this.mapLayer8[this.mapLayer8Count][1] = (short) y;
        this.mapLayer8Count++;
        this.patrolSpans[this.patrolSpanCount] = (short) this.nextBits(16);
        this.patrolSpanCount++;
        return;
      case 9:
        // A frame set is loaded by the first entry of its kind and reused by later entries until
        // releaseImages2 clears it. Each entry places frame 0 at its own position.
        if (this.fxSetA == null) {
          this.fxSetA = ResourceLoader.loadFrames(3074);
        }
        placeFrame(this.fxSetA[0], x, y, 0);
        return;
      case 10:
        this.ceilingPositions[this.ceilingPositionCount][0] = (short) x;
        this.ceilingPositions[this.ceilingPositionCount][1] = (short) y;
        this.ceilingPositionCount++;
        return;
      case 14:
        this.cellXs[this.cellCount] = x;
        this.cellYs[this.cellCount] = y;
        this.cellCount++;
        return;
      case 15:
        this.itemXs[this.itemCount] = x;
        this.itemYs[this.itemCount] = y;
        this.itemCount++;
        return;
      case 16:
        this.targetXs[this.targetCount] = x;
        this.targetYs[this.targetCount] = y;
        this.targetCount++;
        return;
      case 17:
        this.switchXs[this.switchCount] = x;
        this.switchYs[this.switchCount] = y;
        this.switchCount++;
        return;
      case 18:
        this.triggerXs[this.triggerCount] = x;
        this.triggerYs[this.triggerCount] = y;
        this.triggerCount++;
        return;
      case 19:
        this.enemyRects[this.enemyRectCount][0] = (short) x;
        this.enemyRects[this.enemyRectCount][1] = (short) y;
        this.enemyRectCount++;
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
        this.extraPositions[this.extraCount][0] = (short) x;
        this.extraPositions[this.extraCount][1] = (short) y;
        this.extraCount++;
        return;
      case 23:
        // the 3 bits are read and skipped
        this.nextBits(3);
        spawnEntries[this.spawnCount][0] = (short) x;
        spawnEntries[this.spawnCount][1] = (short) y;
        spawnEntries[this.spawnCount][2] = 0;
        this.spawnCount++;
        return;
      case 24:
        this.mapLayer18[this.mapLayer18Count][0] = (short) x;
        this.mapLayer18[this.mapLayer18Count][1] = (short) y;
        this.mapLayer18Count++;
        return;
      case 25:
        this.flagPos[this.flagCount][0] = (short) x;
        this.flagPos[this.flagCount][1] = (short) y;
        this.flagCount++;
        return;
      case 26:
        if (this.sheetG == null) {
          this.sheetG = ResourceLoader.loadFrames(5128);
        }
        placeFrame(this.sheetG[0], x, y, 0);
        return;
      case 27:
        if (this.sheetH == null) {
          this.sheetH = ResourceLoader.loadFrames(5129);
        }
        placeFrame(this.sheetH[0], x, y, 0);
        return;
      case 28:
        if (this.sheetI == null) {
          this.sheetI = ResourceLoader.loadFrames(5126);
        }
        placeFrame(this.sheetI[0], x, y, 0);
        return;
      case 29:
        this.cloudPos[this.cloudCount][0] = (short) x;
        this.cloudPos[this.cloudCount][1] = (short) y;
        this.cloudCount++;
        return;
      case 30:
        this.doorPos2[this.doorCount2][0] = (short) x;
        this.doorPos2[this.doorCount2][1] = (short) y;
        // Every door starts closed when it is added.
        this.doorOpen[this.doorCount2] = false;
        this.doorCount2++;
        return;
      case 32:
        if (this.fxSetB == null) {
          this.fxSetB = ResourceLoader.loadFrames(3076);
        }
        placeFrame(this.fxSetB[0], x, y, 0);
        return;
      case 33:
        this.bombPos[this.bombCount][0] = (short) x;
        this.bombPos[this.bombCount][1] = (short) y;
        this.bombCount++;
        break;
      case 34:
        if (this.fxSetI == null) {
          this.fxSetI = ResourceLoader.loadFrames(3077);
        }
        placeFrame(this.fxSetI[0], x, y, 0);
        return;
      case 35:
        if (this.fxSetC == null) {
          this.fxSetC = ResourceLoader.loadFrames(3078);
        }
        placeFrame(this.fxSetC[0], x, y, 0);
        return;
      case 36:
        if (this.fxSetD == null) {
          this.fxSetD = ResourceLoader.loadFrames(3079);
        }
        placeFrame(this.fxSetD[0], x, y, 0);
        return;
      case 37:
        if (this.fxSetE == null) {
          this.fxSetE = ResourceLoader.loadFrames(3080);
        }
        placeFrame(this.fxSetE[0], x, y, 0);
        return;
      case 38:
        if (this.fxSetF == null) {
          this.fxSetF = ResourceLoader.loadFrames(3081);
        }
        placeFrame(this.fxSetF[0], x, y, 0);
        return;
      case 39:
        if (this.fxSetG == null) {
          this.fxSetG = ResourceLoader.loadFrames(3082);
        }
        placeFrame(this.fxSetG[0], x, y, 0);
        return;
      case 40:
        if (this.fxSetH == null) {
          this.fxSetH = ResourceLoader.loadFrames(3083);
        }
        placeFrame(this.fxSetH[0], x, y, 0);
        return;
      case 41:
        this.markXs[this.markCount] = x;
        this.markYs[this.markCount] = y;
        this.markCount++;
        return;
      // Kinds 42 and 56 are accepted and ignored and take no bits. Unknown kinds fall to default
      // and do the same.
      case 42:
        return;
      case 43:
        this.mapLayer17[this.mapLayer17Count][0] = (short) x;
        this.mapLayer17[this.mapLayer17Count][1] = (short) y;
        this.mapLayer17Count++;
        return;
      case 44:
        if (this.fxSetJ == null) {
          this.fxSetJ = ResourceLoader.loadFrames(2051);
        }
        placeFrame(this.fxSetJ[0], x, y, 0);
        return;
      case 45:
        if (this.fxSetK == null) {
          this.fxSetK = ResourceLoader.loadFrames(2052);
        }
        placeFrame(this.fxSetK[0], x, y, 0);
        return;
      case 46:
        if (this.fxSetL == null) {
          this.fxSetL = ResourceLoader.loadFrames(2053);
        }
        placeFrame(this.fxSetL[0], x, y, 0);
        return;
      case 47:
        this.enemySpawns[this.enemySpawnCount][0] = (short) x;
        this.enemySpawns[this.enemySpawnCount][1] = (short) y;
        this.enemySpawnCount++;
        return;
      case 48:
        this.mapLayer15[this.mapLayer15Count][0] = (short) x;
        this.mapLayer15[this.mapLayer15Count][1] = (short) y;
        this.mapLayer15Count++;
        return;
      case 49:
        if (this.fxSetM == null) {
          this.fxSetM = ResourceLoader.loadFrames(3072);
        }
        placeFrame(this.fxSetM[0], x, y, 0);
        return;
      case 50:
        this.bossSpawns[this.bossSpawnCount][0] = (short) x;
        this.bossSpawns[this.bossSpawnCount][1] = (short) y;
        this.bossSpawnCount++;
        return;
      case 51:
        this.altTable[this.altCount][0] = (short) x;
        this.altTable[this.altCount][1] = (short) y;
        this.altCount++;
        return;
      case 52:
        this.mapLayer14[this.mapLayer14Count][0] = (short) x;
        this.mapLayer14[this.mapLayer14Count][1] = (short) y;
        this.mapLayer14Count++;
        return;
      case 53:
        if (this.fxSetO == null) {
          this.fxSetO = ResourceLoader.loadFrames(6149);
        }
        placeFrame(this.fxSetO[0], x, y, 0);
        return;
      case 54:
        if (this.fxSetN == null) {
          this.fxSetN = ResourceLoader.loadFrames(6150);
        }
        placeFrame(this.fxSetN[0], x, y, 0);
        return;
      case 55:
        this.mapLayer13[this.mapLayer13Count][0] = (short) x;
        this.mapLayer13[this.mapLayer13Count][1] = (short) y;
        this.mapLayer13Count++;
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
    // and a call after releaseImages2 loads them again.
    if (this.sheetA == null) {
      this.sheetA = ResourceLoader.loadFrames(5121);
    }
    if (this.gemFrames == null) {
      this.gemFrames = ResourceLoader.loadFrames(5122);
    }
    if (this.sheetC == null) {
      this.sheetC = ResourceLoader.loadFrames(5123);
    }
    // initEnemyGroup runs only when at least one kind 23 entry was added, since spawnCount counts
    // exactly those entries.
    if (this.spawnCount > 0) {
      initEnemyGroup();
    }
    if (this.sheetD == null) {
      this.sheetD = ResourceLoader.loadFrames(5124);
    }
    if (this.flagFrames == null) {
      this.flagFrames = ResourceLoader.loadFrames(5125);
    }
    if (this.doorFrames == null) {
      this.doorFrames = ResourceLoader.loadFrames(5130);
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
  private void releaseImages2() {
    // Dropping these references lets the garbage collector reclaim the images and frames. The null
    // checks in loadSprites and addEntry then load them again on demand.
    this.imgBackground = null;
    this.backdropA = null;
    this.imgCeiling = null;
    this.imgBalloonLeft = null;
    this.imgArrow2 = null;
    this.imgCoin2 = null;
    this.cursorImage = null;
    this.backdropB = null;
    this.backdropC = null;
    this.effectImage = null;
    this.overlayImage = null;
    this.imgDoor = null;
    this.imgCoin = null;
    this.imgGem = null;
    this.imgBoss = null;
    this.imgHudCounter = null;
    this.imgArrow = null;
    this.imgBomb = null;
    this.imgHudFill = null;
    this.imgExit = null;
    this.fxSetM = null;
    this.tileFramesD = null;
    this.fxSetN = null;
    this.fxSetO = null;
    this.fxSetA = null;
    this.fxSetI = null;
    this.imgBalloonLeft = null;
    this.imgArrow2 = null;
    this.imgCoin2 = null;
    this.iconFrames = null;
    this.markerSpritesB = null;
    this.fxSetA = null;
    this.bulletSprites = null;
    this.fxSetB = null;
    this.fxSetC = null;
    this.fxSetD = null;
    this.fxSetE = null;
    this.fxSetF = null;
    this.fxSetG = null;
    this.fxSetH = null;
    this.fxSetI = null;
    this.fxSetJ = null;
    this.fxSetK = null;
    this.fxSetL = null;
    this.markerSpritesA = null;
    this.spritesB = null;
    this.markerSpritesB = null;
    this.spritesC = null;
    this.spritesD = null;
    this.spritesE = null;
    this.bgImage = null;
    this.bgImage2 = null;
    this.pickupSprites = null;
    this.spritesA = null;
    this.tileFramesB = null;
    this.tileFramesC = null;
    this.tileFramesD = null;
    this.fxSetN = null;
    this.fxSetO = null;
    this.fxSetM = null;
    this.sheetA = null;
    this.gemFrames = null;
    this.sheetC = null;
    this.sheetD = null;
    this.flagFrames = null;
    this.doorFrames = null;
    this.sheetG = null;
    this.sheetH = null;
    this.sheetI = null;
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
    switch (gameState) {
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
          if (this.bgImage2 == null) {
            this.bgImage2 = ResourceLoader.loadImage(11279);
          }
        } else {
          // The generator is created only when none exists, so an existing one is kept.
          if (random == null) {
            random = new Random();
          }
          this.bgImage = null;
          this.bgImage2 = null;
          this.gameState = 1;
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
    if (this.isKeyHeld((byte) 1)
        || this.isKeyHeld((byte) 18)) {
      // Leaving 15 for 14 ignores animationLocked, while setting 14 again from 14 happens only
      // when animationLocked is false.
      if (this.player.state == 15) {
          this.player.setState(14);
        } else if (this.player.state == 14 && !this.animationLocked) {
          this.player.setState(14);
        }
    }
    if (this.isKeyHeld((byte) 6)
        || this.isKeyHeld((byte) 24)) {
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
}
