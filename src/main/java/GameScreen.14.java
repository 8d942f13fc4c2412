import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen that runs the menu states and the shooting game: it draws the tile map, targets, cover,
 * hit effects and countdown bar, and turns key state into cursor, camera and hit changes. The
 * screen state in screenState and the mode in gameMode choose which branch of each method runs.
 */
public final class GameScreen
extends BaseCanvas {
    public GameSession session;
    public static int mapColumns;
    public static int mapRows;
    public static int tileWidth;
    public static int tileHeight;
    public TileMap tileMap;
    public boolean active;
    public short volume = 100;
    public byte lives = 3;
    public byte[] stageData;
    public byte[] stageScores;
    public boolean[] stageUnlocked;
    public boolean[] stageCleared;
    public boolean[] stageVisited;
    public byte[] stageRanks;
    public static int currentTrack = 0;
    public static int gameMode;
    public Animation backgroundAnimation;
    public Animation titleAnimation;
    public Animation menuAnimation;
    public Animation effectAnimation;
    public Image logoImage;
    public Image titleImage;
    public Image menuImage;
    public Frame[] coverFrames;
    public Frame[] leftTargetFrames;
    public Frame[] rightTargetFrames;
    public Frame[] gridCoverFrames;
    public Frame[] gridTargetFrames;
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
    public static int cameraX;
    public static int cameraY;
    public int cursorX;
    public int cursorY;
    public int cursorWidth;
    public int cursorHeight;
    public Image slotImage;
    public Image hitImage;
    public Actor hitActor;
    public Actor targetActor;
    public Actor companionActor;
    public Actor aimActor;
    public Actor flashActor;
    public Actor weaponActor;
    public boolean facingRight;
    public boolean targetsInitialized;
    public boolean targetHit;
    public boolean companionTriggered;
    public boolean fireLocked;
    public boolean shotFired;
    public Image rightWallImage;
    public Image leftWallImage;
    public int[] slotStates;
    public int[] gridStates;
    public int cursorColumn;
    public int cursorColumnOffset;
    public int cursorRow;
    public int cursorRowOffset;
    public int gridColumn;
    public int gridColumnOffset;
    public int gridRow;
    public int gridRowOffset;
    public boolean hitEffectActive;
    public boolean hitEffectPlaying;
    public int targetIndex;
    public int targetOffset;
    public long currentTime;
    public long lastTick;
    public int timeLeft;
    public byte byteIn;
    public int[] targetSlots;
    public byte screenState;
    public byte message;
    public boolean soundEnabled;
    public Actor exitPromptActor;
    public Actor promptActor;
    public Image promptImage;
    public int screenWidth;
    public int screenHeight;
    public boolean exitRequested;
    public boolean musicEnabled;

    private void drawScene(Graphics g) {
        int cameraLeft = GameScreen.cameraX;
        int cameraTop = GameScreen.cameraY;
        // Clamp the view to the map bounds
        int viewX = Math.max(0, Math.min(cameraLeft, GameScreen.mapColumns * GameScreen.tileWidth - 240));
        // For example, a map 1300 px wide limits viewX to 1060 for the 240 px wide view. A map
        // narrower than the view gives a negative limit, which max then raises to 0. The camera
        // fields themselves may still hold values outside these bounds.
        int viewY = Math.max(0, Math.min(cameraTop, GameScreen.mapRows * GameScreen.tileHeight - 320));
        this.tileMap.setView(viewX, viewY);
        this.tileMap.paint(g);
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
                    if (this.targetActor.animIndex == 0) {
                        if (this.facingRight) {
                            this.targetActor.setTransform(0);
                            this.targetActor.setX(20 + this.gridSlotX[this.targetSlots[this.targetIndex]] - GameScreen.cameraX + this.targetOffset);
                        } else {
                            this.targetActor.setTransform(2);
                            this.targetActor.setX(20 + this.gridSlotX[this.targetSlots[this.targetIndex]] - GameScreen.cameraX + this.targetOffset + 32);
                        }
                        this.targetActor.setY(this.gridSlotY[this.targetSlots[this.targetIndex]] - GameScreen.cameraY + 53);
                    } else if (this.targetActor.animIndex == 1) {
                        this.targetOffset = 1;
                        this.targetActor.setTransform(2);
                        this.targetActor.setX(32 + this.gridSlotX[this.targetSlots[this.targetIndex]] - GameScreen.cameraX + 30);
                        this.targetActor.setY(this.gridSlotY[this.targetSlots[this.targetIndex]] - GameScreen.cameraY + 51);
                    } else {
                        this.targetActor.setTransform(0);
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
                // With under 6 units left and targetOffset still 0, the target switches animation,
                // 0 to 1 or 2 to 3. Animation 1 then sets targetOffset to 1 in drawScene, so this
                // switch does not repeat.
                if (this.timeLeft < 6 && this.targetOffset == 0) {
                    if (this.targetActor.animIndex == 0) {
                        this.targetActor.setAnimation(1);
                    } else if (this.targetActor.animIndex == 2) {
                        this.targetActor.setAnimation(3);
                    }
                }
                // When time runs out, the companion switches to animation 2 once. Decrementing to
                // -1 keeps timeLeft == 0 from matching again.
                if (this.timeLeft == 0 && !this.companionTriggered && this.companionActor.animIndex != 3) {
                    this.companionActor.setAnimation(2);
                    this.companionTriggered = true;
                    this.timeLeft--;
                }
                if (this.targetActor.animIndex != 4) {
                    g.setColor(-1);
                    BaseCanvas.drawRect(g, 37 + this.gridCoverX[this.targetSlots[this.targetIndex]] - viewX + 7, this.gridSlotY[this.targetSlots[this.targetIndex]] - viewY + 1 + 12, 16, 6);
                    this.drainTimer();
                    this.updateTimer();
                    if (this.timeLeft <= 9) {
                        g.setColor(255, 0, 0);
                        // The bar is 2 px per remaining unit. For example, timeLeft 5 fills 10 px.
                        // At -1 the width is negative and fillRect draws nothing.
                        g.fillRect(37 + this.gridCoverX[this.targetSlots[this.targetIndex]] - viewX + 8, this.gridSlotY[this.targetSlots[this.targetIndex]] - viewY + 2 + 12, 2 * this.timeLeft, 5);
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
                if (this.targetActor.animIndex == 0) {
                    if (this.facingRight) {
                        this.targetActor.setTransform(0);
                        this.targetActor.setX(this.rightSlotX[this.targetSlots[this.targetIndex]] - GameScreen.cameraX + this.targetOffset);
                    } else {
                        this.targetActor.setTransform(2);
                        this.targetActor.setX(this.rightSlotX[this.targetSlots[this.targetIndex]] - GameScreen.cameraX + this.targetOffset + 32);
                    }
                    this.targetActor.setY(this.rightSlotY[this.targetSlots[this.targetIndex]] - GameScreen.cameraY + 48);
                } else if (this.targetActor.animIndex == 1) {
                    this.targetOffset = 1;
                    this.targetActor.setTransform(2);
                    this.targetActor.setX(this.rightSlotX[this.targetSlots[this.targetIndex]] - GameScreen.cameraX + 30);
                    this.targetActor.setY(this.rightSlotY[this.targetSlots[this.targetIndex]] - GameScreen.cameraY + 44);
                } else {
                    this.targetActor.setTransform(0);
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
            if (this.timeLeft < 6 && this.targetOffset == 0) {
                if (this.targetActor.animIndex == 0) {
                    this.targetActor.setAnimation(1);
                } else if (this.targetActor.animIndex == 2) {
                    this.targetActor.setAnimation(3);
                }
            }
            if (this.timeLeft == 0 && !this.companionTriggered && this.companionActor.animIndex != 3) {
                this.companionActor.setAnimation(2);
                this.companionTriggered = true;
                this.timeLeft--;
            }
            if (this.targetActor.animIndex != 4) {
                g.setColor(-1);
                BaseCanvas.drawRect(g, this.rightSlotX[this.targetSlots[this.targetIndex]] - viewX + 7, this.leftSlotY[this.targetSlots[this.targetIndex]] - viewY + 1, 16, 6);
                this.drainTimer();
                this.updateTimer();
                if (this.timeLeft <= 9) {
                    g.setColor(255, 0, 0);
                    g.fillRect(this.rightSlotX[this.targetSlots[this.targetIndex]] - viewX + 8, this.leftSlotY[this.targetSlots[this.targetIndex]] - viewY + 2, 2 * this.timeLeft, 5);
                }
            }
        }
    }

    private void drainTimer() {
        this.currentTime = System.currentTimeMillis();
        // Integer division means this fires only after at least 2000 ms: 1999 ms gives 1, which is
        // not > 1, while 2000 ms gives 2. So timeLeft drops by one about every two seconds.
        // lastTick is read from the clock again rather than copied from currentTime.
        if ((this.currentTime - this.lastTick) / 1000L > 1L) {
            this.timeLeft--;
            this.lastTick = System.currentTimeMillis();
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
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
    }

    private void handleInput() {
        // byteIn counts the frames a direction is held and drives the faster step below. Releasing
        // any of these four keys drops it back to the slow step.
        if (super.isKeyReleased((byte)2) || super.isKeyReleased((byte)5) || super.isKeyReleased((byte)1) || super.isKeyReleased((byte)6)) {
            this.byteIn = 0;
        }
        // Keys 27 or 8 take the first branch below, and key 29 takes the else-if branch. In state
        // 1 these choose between starting with sound (27 or 8) and starting without it (29).
        if (!super.isKeyPressed((byte)27) && !super.isKeyPressed((byte)8)) {
            if (super.isKeyPressed((byte)29)) {
                switch (this.screenState) {
                    // Starting without sound clears both flags and plays nothing, but otherwise
                    // reaches the same menu state 2 as the branch that enables sound.
                    case 1: {
                        this.soundEnabled = false;
                        this.musicEnabled = false;
                        this.promptImage = null;
                        this.loadMenuAssets();
                        this.buildMenu();
                        this.promptActor.setAnimation(2);
                        this.screenState = (byte)2;
                        break;
                    }
                    case 4: {
                        this.loadMenuAssets();
                        this.screenState = (byte)3;
                        break;
                    }
                    case 5: {
                        this.handleDialogKey(-7);
                        break;
                    }
                    case 6: {
                        this.loadMenuAssets();
                        this.buildMenu();
                        this.screenState = (byte)3;
                        this.releaseResources();
                        break;
                    }
                    case 7: {
                        this.loadMenuAssets();
                        this.screenState = (byte)3;
                        break;
                    }
                    default:
                        break;
                }
            }
        } else {
            switch (this.screenState) {
                case 1: {
                    this.soundEnabled = true;
                    this.musicEnabled = true;
                    this.loadMenuAssets();
                    this.playSound(GameScreen.currentTrack);
                    this.buildMenu();
                    this.promptActor.setAnimation(2);
                    this.promptImage = null;
                    this.screenState = (byte)2;
                    break;
                }
                // Leaving state 2 for the menu stops the sound and releases images after the menu
                // assets are loaded.
                case 2: {
                    this.promptActor.setAnimation(3);
                    this.stopSound();
                    this.promptImage = null;
                    this.loadMenuAssets();
                    this.screenState = (byte)3;
                    this.releaseImages();
                    break;
                }
                // The first press only shows the exit prompt. While exitRequested is set, further
                // presses here and menu up/down moves are ignored.
                case 3: {
                    if (!this.exitRequested) {
                        this.exitPromptActor.setAnimation(1);
                        this.exitRequested = true;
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
            switch (this.screenState) {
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
        if (super.isKeyPressed((byte)5)) {
            switch (this.screenState) {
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
            switch (this.screenState) {
                case 3: {
                    if (!this.exitRequested) {
                        this.handleMenuKey(-1);
                    }
                    break;
                }
                case 4:
                case 5: {
                    // In states 4 and 5, up and down scroll the text, except while message 100 is
                    // shown.
                    if (this.message != 100) {
                        TextRenderer.scrollLine--;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        if (super.isKeyPressed((byte)6) || super.isKeyPressed((byte)24)) {
            switch (this.screenState) {
                case 3: {
                    if (!this.exitRequested) {
                        this.handleMenuKey(-2);
                    }
                    break;
                }
                case 4:
                case 5: {
                    if (this.message != 100) {
                        TextRenderer.scrollLine++;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // A shot needs mode 1 or 6, the play state (6) or dialog state 5 showing message 104, no
        // fireLock, and weaponActor at animation 2. The weapon is set back to animation 0 below,
        // so no further shot passes this test until it reaches animation 2 again. Key 8 is also
        // read by the soft-key branch above, so in state 5 one press can reach both
        // handleDialogKey(-6) and this shot.
        if ((super.isKeyPressed((byte)21) || super.isKeyPressed((byte)8)) && (GameScreen.gameMode == 1 || GameScreen.gameMode == 6)
                && (this.screenState == 6 || this.screenState == 5 && this.message == 104) && !this.fireLocked && this.weaponActor.animIndex == 2) {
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
                            // only with targetOffset strictly between -50 and -15 and row offset
                            // 2..5.
                            if (!this.companionTriggered && this.companionActor.animIndex != 3 && (this.companionActor.animIndex == 1 || this.gridRowOffset % 29 >= 6 && this.gridRowOffset % 29 <= 13)) {
                                this.companionActor.setAnimation(2);
                                this.companionTriggered = true;
                            } else if (!this.targetHit && this.targetOffset < -15 && this.targetOffset > -50 && this.gridRowOffset % 29 >= 2 && this.gridRowOffset % 29 < 6) {
                                this.targetActor.setAnimation(4);
                                if (this.companionActor.animIndex != 2) {
                                    this.companionActor.setAnimation(3);
                                }
                                this.targetHit = true;
                            }
                        }
                        // Any shot inside the window marks the grid cell broken, whether or not
                        // the target is there. The hit effect starts only the first time, so a
                        // second shot at a broken cell shows nothing.
                        if (this.gridStates[5 * this.gridRow + this.gridColumn] != 1) {
                            this.gridStates[5 * this.gridRow + this.gridColumn] = 1;
                            this.hitActor.setAnimation(0);
                            this.hitEffectActive = true;
                        }
                    } else if (this.gridColumnOffset % 34 >= 13 && this.gridColumnOffset % 34 < 22 && !this.targetHit) {
                        // Right part of the cell: the target needs targetOffset strictly between
                        // -15 and 20. While it is at animation 1, the shot must also land in row
                        // offset 6..13.
                        if (this.targetSlots[this.targetIndex] / 5 == this.gridRow && this.targetSlots[this.targetIndex] % 5 == this.gridColumn && this.targetOffset < 20 && this.targetOffset > -15) {
                            if (this.targetActor.animIndex != 1) {
                                this.targetActor.setAnimation(4);
                                if (this.companionActor.animIndex != 2) {
                                    this.companionActor.setAnimation(3);
                                }
                                this.targetHit = true;
                            } else if (this.gridRowOffset % 29 >= 6 && this.gridRowOffset % 29 <= 13) {
                                this.targetActor.setAnimation(4);
                                if (this.companionActor.animIndex != 2) {
                                    this.companionActor.setAnimation(3);
                                }
                                this.targetHit = true;
                            }
                        }
                        if (this.gridStates[5 * this.gridRow + this.gridColumn] != 1) {
                            this.gridStates[5 * this.gridRow + this.gridColumn] = 1;
                            this.hitActor.setAnimation(0);
                            this.hitEffectActive = true;
                        }
                    }
                }
            } else if (this.cursorRowOffset % 27 >= 5 && this.cursorRowOffset % 27 < 20) {
                if (this.cursorColumnOffset % 10 >= 2 && this.cursorColumnOffset % 10 < 5) {
                    // Same flat index as the grid mode, but over 15 columns. For example, 33 means
                    // row 2, column 3.
                    if (this.targetSlots[this.targetIndex] / 15 == this.cursorRow && this.targetSlots[this.targetIndex] % 15 == this.cursorColumn) {
                        if (!this.companionTriggered && this.companionActor.animIndex != 3 && (this.companionActor.animIndex == 1 || this.cursorRowOffset % 27 >= 12 && this.cursorRowOffset % 27 < 20)) {
                            this.companionActor.setAnimation(2);
                            this.companionTriggered = true;
                        } else if (!this.targetHit && this.targetOffset < -15 && this.targetOffset > -50 && this.cursorRowOffset % 27 >= 5 && this.cursorRowOffset % 27 < 12) {
                            this.targetActor.setAnimation(4);
                            if (this.companionActor.animIndex != 2) {
                                this.companionActor.setAnimation(3);
                            }
                            this.targetHit = true;
                        }
                    }
                    // slotStates per slot: 0 means both halves intact, 1 left broken, 2 right
                    // broken, 3 both broken. A left-half shot moves 0 to 1 or 2 to 3. A shot at an
                    // already broken half changes nothing and starts no effect.
                    if (this.slotStates[15 * this.cursorRow + this.cursorColumn] == 2) {
                        this.slotStates[15 * this.cursorRow + this.cursorColumn] = 3;
                        this.hitActor.setAnimation(0);
                        this.hitEffectActive = true;
                    } else if (this.slotStates[15 * this.cursorRow + this.cursorColumn] == 0) {
                        this.slotStates[15 * this.cursorRow + this.cursorColumn] = 1;
                        this.hitActor.setAnimation(0);
                        this.hitEffectActive = true;
                    }
                } else if (this.cursorColumnOffset % 10 >= 6 && this.cursorColumnOffset % 10 < 9 && !this.targetHit) {
                    if (this.targetSlots[this.targetIndex] / 15 == this.cursorRow && this.targetSlots[this.targetIndex] % 15 == this.cursorColumn && this.targetOffset < 20 && this.targetOffset > -15) {
                        if (this.targetActor.animIndex != 1) {
                            this.targetActor.setAnimation(4);
                            if (this.companionActor.animIndex != 2) {
                                this.companionActor.setAnimation(3);
                            }
                            this.targetHit = true;
                        } else if (this.cursorRowOffset % 27 >= 12 && this.cursorRowOffset % 27 < 20) {
                            this.targetActor.setAnimation(4);
                            if (this.companionActor.animIndex != 2) {
                                this.companionActor.setAnimation(3);
                            }
                            this.targetHit = true;
                        }
                    }
                    // A right-half shot moves 0 to 2 or 1 to 3, mirroring the left-half rule
                    // above.
                    if (this.slotStates[15 * this.cursorRow + this.cursorColumn] == 1) {
                        this.slotStates[15 * this.cursorRow + this.cursorColumn] = 3;
                        this.hitActor.setAnimation(0);
                        this.hitEffectActive = true;
                    } else if (this.slotStates[15 * this.cursorRow + this.cursorColumn] == 0) {
                        this.slotStates[15 * this.cursorRow + this.cursorColumn] = 2;
                        this.hitActor.setAnimation(0);
                        this.hitEffectActive = true;
                    }
                }
            }
            // The aim animation follows three cursorX bands: below 50, 50..100 and above 100.
            if (this.cursorX >= 50 && this.cursorX <= 100) {
                this.aimActor.setAnimation(1);
            } else if (this.cursorX > 100) {
                this.aimActor.setAnimation(2);
            } else {
                this.aimActor.setAnimation(0);
            }
            this.flashActor.setAnimation(0);
            this.shotFired = true;
            this.handleGameKey(-5);
            this.weaponActor.setAnimation(0);
        }
        if (super.isKeyDown((byte)2) || super.isKeyDown((byte)20)) {
            switch (this.screenState) {
                case 5: 
                case 6: {
                    if (GameScreen.gameMode != 1 && GameScreen.gameMode != 6 || this.message != 104 && this.screenState != 6) {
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
                        // byteIn is a byte. After 127 held frames it wraps negative, and the slow
                        // step returns until it climbs past the threshold again.
                        ++this.byteIn;
                        if (GameScreen.gameMode == 6) {
                            // Grid mode moves the cursor 3 px per frame, then 5 px once held for
                            // more than 5 frames, with the camera moving by the same amount.
                            if (this.byteIn > 5) {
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
                            if (this.byteIn > 10) {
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
                            this.aimActor.setAnimation(1);
                        } else if (this.cursorX > 100) {
                            this.aimActor.setAnimation(2);
                        } else {
                            this.aimActor.setAnimation(0);
                        }
                    }
                    this.handleGameKey(-3);
                    break;
                }
                default:
                    break;
            }
        }
        if ((super.isKeyDown((byte)5) || super.isKeyDown((byte)22)) && (this.message == 104 || this.screenState == 6)) {
            switch (this.screenState) {
                case 5: 
                case 6: {
                    if (GameScreen.gameMode != 1 && GameScreen.gameMode != 6) {
                        break;
                    }
                    // Right moves stop once the cursor's right edge would pass within 7 px of the
                    // screen edge.
                    if (this.cursorX + this.cursorWidth <= this.screenWidth - 7) {
                        if (GameScreen.cameraX <= 0) {
                            GameScreen.cameraX = 0;
                        }
                        ++this.byteIn;
                        if (GameScreen.gameMode == 6) {
                            if (this.byteIn > 5) {
                                this.cursorX += 5;
                                GameScreen.cameraX += 5;
                            } else {
                                this.cursorX += 3;
                                GameScreen.cameraX += 3;
                            }
                            this.gridColumn = (this.cursorX + 1) / 34;
                            this.gridColumnOffset = (this.cursorX + 1) % 34;
                        } else {
                            if (this.byteIn > 10) {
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
                            this.aimActor.setAnimation(1);
                        } else if (this.cursorX > 100) {
                            this.aimActor.setAnimation(2);
                        } else {
                            this.aimActor.setAnimation(0);
                        }
                    }
                    this.handleGameKey(-4);
                    break;
                }
                default:
                    break;
            }
        }
        if ((super.isKeyDown((byte)1) || super.isKeyDown((byte)18)) && (this.message == 104 || this.screenState == 6)) {
            switch (this.screenState) {
                case 5: 
                case 6: {
                    if (GameScreen.gameMode != 1 && GameScreen.gameMode != 6) {
                        break;
                    }
                    if (this.cursorY >= 0) {
                        if (GameScreen.cameraY <= 0) {
                            GameScreen.cameraY = 0;
                        }
                        ++this.byteIn;
                        if (GameScreen.gameMode == 6) {
                            if (this.byteIn > 5) {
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
                            if (this.byteIn > 10) {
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
        if ((super.isKeyDown((byte)6) || super.isKeyDown((byte)24)) && (this.message == 104 || this.screenState == 6)) {
            switch (this.screenState) {
                case 5: 
                case 6: {
                    if (GameScreen.gameMode != 1 && GameScreen.gameMode != 6) {
                        break;
                    }
                    // Down moves stop once the cursor's bottom edge is within 52 px of the screen
                    // bottom. Vertical steps move the camera twice as far as the cursor.
                    if (this.cursorY + this.cursorHeight <= this.screenHeight - 52) {
                        if (GameScreen.cameraY <= 0) {
                            GameScreen.cameraY = 0;
                        }
                        ++this.byteIn;
                        if (GameScreen.gameMode == 6) {
                            if (this.byteIn > 5) {
                                this.cursorY += 4;
                                GameScreen.cameraY += 8;
                            } else {
                                this.cursorY += 2;
                                GameScreen.cameraY += 4;
                            }
                            this.gridRow = this.cursorY / 29;
                            this.gridRowOffset = this.cursorY % 29;
                        } else {
                            if (this.byteIn > 10) {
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
}
