import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas {
    public SoundPlayer camera;
    public static int globalCounter;
    public static int globalState;
    public GameData gameData;
    public short maxHealth = 100;
    public boolean paused2;
    public byte phase = 0;
    public boolean[] airborne3;
    public boolean[] dead2;
    public boolean[] activeFlags;
    public boolean[] attacking;
    public byte[] cellBlocked;
    public byte[] ammo;
    public boolean[] linkQ;
    public byte[] cellSteps;
    public byte frameLimit = 60;
    public boolean bonusActive;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static int blinkCounter = 0;
    public static Random random;
    public static int gameMode;
    public static int sessionLevel;
    public Image titleImage;
    public Image logoImage;
    public Image panelImage;
    public Image frameImage;
    public Image iconImage;
    public Image imgEnemy;
    public Image buttonImage;
    public Image overlayImage;
    public Image footerImage;
    public Image imgHintA;
    public Image imgHintB;
    public Hud[] buttons;
    public AnimationSet buttonGroup;
    public Hud[] markerSpritesA;
    public Hud[] markerSpritesB;
    public TextRenderer2 font;
    public Actor animA;
    public Actor animB;
    public AnimationSet balloonSetA;
    public AnimationSet balloonSetB;
    public Hud[] balloonDefsA;
    public Hud[] balloonDefsB;
    public byte menuState;
    public byte screenState;
    public int missionIndex;
    public boolean busy;
    public Image backdropA;
    public Image backdropB;
    public String titleText;
    public String bodyText;
    public Actor animMenu;
    public Actor animHelp;
    public int clipWidth;
    public int clipHeight;
    public int itemLimit;
    public int itemSpacing;
    public String menuTitle;
    public int itemCount;
    public int menuCursor;
    public int emptyLabelId;
    public String[] itemLabels;
    public int firstVisible;
    public int lastVisible;
    public int rowHeight;
    public int menuVisible;
    public static Image arrowUpImg;
    public static Image arrowDownImg;
    public short blinkPhase;
    public boolean menuAnimating;
    public Actor animTimerA;
    public Actor animTimerB;
    public Actor animTimerC;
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
    public Actor failAnim;
    public Hud[] failTiles;
    public AnimationSet failSprite;
    public boolean failPlaying;
    public int secondsElapsed;
    public int tickCount;
    public long nowMs;
    public long lastSecondMs;
    public long nowMs2;
    public long lastTickMs;
    public int penaltyCount;
    public static int[] timeDigits;
    public static int[] digitOffsets;
    public static Image digitImage;
    public static int lastMission;
    public String playerName;
    public boolean finished;
    public int lastSound;
    public long lastSoundMs;

    private static final byte TEXT_VIEWER = 4;

    private void handleCommand2(int command) {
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
                        TextRenderer.scrollOffset = 0;
                        screenState = 100;
                        menuState = 5;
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
                        menuState = 6;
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
                        TextRenderer.scrollOffset = 0;
                        menuState = TEXT_VIEWER;
                        break;
                    case 4:
                        if (!busy) {
                            // Enable sound
                            busy = true;
                            finished = true;

                        } else {
                            // Disable sound
                            busy = false;
                            finished = false;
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
                        TextRenderer.scrollOffset = 0;
                        menuState = TEXT_VIEWER;
                        screenState = 0;
                        break;
                    case 6:
                        buttons = null;
                        buttonGroup = null;
                        animMenu = null;
                        animHelp = null;
                        titleText = "CREDITS";
                        bodyText = "CEO^Alex Morgan^^COO^Jordan Blake^^Studio Head^Casey Reed^^Studio Manager^Taylor Quinn^^Game Designer^Morgan Hale^^Team Lead^Riley Stone^^Programmers^Jamie Fox^Drew Lane^Avery Cole^Parker West^Quinn Ellis^Rowan Price^^Art Lead^Sage Turner^^Graphic Team Lead^Blair Hayes^^Graphic Designers^Reese Carter^Dana Brooks^Kendall Shaw^Logan Pierce^Emery Walsh^Finley Grant^Harper Lowe^Skyler Dunn^^QA Lead^Cameron Fisk^^Specialist QA^Peyton Hart^^Team Lead^Robin Marsh^^Quality Assurance^Jesse Nolan^Kerry Boyd^^Sound^Lee Sutton";
                        TextRenderer.scrollOffset = 0;
                        menuState = TEXT_VIEWER;
                        screenState = 0;
                        break;
                    case 7:
                        buttons = null;
                        buttonGroup = null;
                        animMenu = null;
                        animHelp = null;
                        menuState = 7;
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
        animHelp.setAnimation(3);
        animHelp.paint(g);
        g.setColor(0xff, 0xff, 0xff);
        if (menuTitle != null) {
            font.drawString(g, menuTitle, 86, 22, 0);
        }
        if (itemCount > 0) {
            for (int i = firstVisible; i <= lastVisible; i++) {
                if (menuCursor == i) {
                    if (!menuAnimating) {
                        animHelp.setAnimation(0);
                        // Rows alternate between the left and right sides, and the parity flips
                        // when lastVisible is 7. The labels below follow the same rule, so each
                        // highlight stays beside its label.
                        if (lastVisible != 7) {
                            if (i % 2 == 0) {
                                animHelp.setX(62);
                                // For example, with itemLimit 100, rowHeight 20, itemSpacing 10
                                // and visibleIndex 2, the highlight sits at y = 145 and its label
                                // at y = 163.
                                animHelp.setY((itemLimit + visibleIndex * (rowHeight + itemSpacing) - 15));
                            } else {
                                animHelp.setX(6);
                                animHelp.setY((itemLimit + visibleIndex * (rowHeight + itemSpacing) - 15));
                            }
                        } else {
                            if (i % 2 != 0) {
                                animHelp.setX(62);
                                animHelp.setY((itemLimit + visibleIndex * (rowHeight + itemSpacing) - 15));
                            } else {
                                animHelp.setX(6);
                                animHelp.setY((itemLimit + visibleIndex * (rowHeight + itemSpacing) - 15));
                            }
                        }
                        animHelp.paint(g);
                    } else {
                        if (lastVisible != 7) {
                            if (i % 2 == 0) {
                                animMenu.setX(62);
                                animMenu.setY((itemLimit + visibleIndex * (rowHeight + itemSpacing) - 15));
                            } else {
                                animMenu.setX(6);
                                animMenu.setY((itemLimit + visibleIndex * (rowHeight + itemSpacing) - 15));
                            }
                        } else {
                            if (i % 2 != 0) {
                                animMenu.setX(62);
                                animMenu.setY((itemLimit + visibleIndex * (rowHeight + itemSpacing) - 15));
                            } else {
                                animMenu.setX(6);
                                animMenu.setY((itemLimit + visibleIndex * (rowHeight + itemSpacing) - 15));
                            }
                        }
                        animMenu.paint(g);
                        // The selection animation advances a fixed 40 ms per frame.
                        menuAnimating = animMenu.update(40);
                        if (!menuAnimating) {
                            // selection animation finished: act on the chosen item
                            handleCommand2(-6);
                        }
                    }
                    g.setColor(0xff, 0xf2, 0x00);
                } else {
                    g.setColor(0xff, 0x00, 0x00);
                }
                if (lastVisible == 7) {
                    if (i % 2 != 0) {
                        // 17 is Graphics.TOP | Graphics.HCENTER.
                        font.drawString(g, itemLabels[i], (clipWidth / 2) + 40, (itemLimit + visibleIndex * (rowHeight + itemSpacing) + 3), 17);
                    } else {
                        font.drawString(g, itemLabels[i], (clipWidth / 2) - 20, (itemLimit + visibleIndex * (rowHeight + itemSpacing) + 3), 17);
                    }
                } else {
                    if (i % 2 == 0) {
                        font.drawString(g, itemLabels[i], (clipWidth / 2) + 40, (itemLimit + visibleIndex * (rowHeight + itemSpacing) + 3), 17);
                    } else {
                        font.drawString(g, itemLabels[i], (clipWidth / 2) - 20, (itemLimit + visibleIndex * (rowHeight + itemSpacing) + 3), 17);
                    }
                }
                visibleIndex++;
            }
        } else // if we have no data
        {
            font.drawString(g, "No Data", ((clipWidth) - font.stringWidth(menuTitle)) / 2 + 1, itemLimit, emptyLabelId);
        }
        g.setColor(0x00);
        // 36 is Graphics.BOTTOM | Graphics.LEFT.
        font.drawString(g, "SELECT", 1, (clipHeight - 1), 36);
        // draw arrow images if sprites allocated
        if (firstVisible > 0 && arrowUpImg != null) {
            // 24 is Graphics.TOP | Graphics.RIGHT.
            BaseCanvas.drawImage(g, arrowUpImg, clipWidth - 5, itemLimit, 24);
        }
        if (lastVisible < itemCount - 1 && arrowDownImg != null) {
            BaseCanvas.drawImage(g, arrowDownImg, clipWidth - 5, itemLimit
                    + ((menuVisible - 1) * (rowHeight + itemSpacing)), 24);
        }
    }

    /**
     * Each set is loaded and released, then gets its frames. Actors are created only once, so on
     * later calls the existing actors keep their earlier sets.
     */
    private void loadAnimations() {

        digitImage = ResourceLoader.loadImage(4110);
        Hud[] tiles = ResourceLoader.loadFrames(4103);
        AnimationSet animSet = ResourceLoader.loadAnimationSet(4097);
        ResourceLoader.release();
        animSet.frames = tiles;
        if (animTimerA == null) {
            animTimerA = new Actor();
            animTimerA.animationSet = animSet;
        }
        Hud[] tiles2 = ResourceLoader.loadFrames(4104);
        AnimationSet animSet2 = ResourceLoader.loadAnimationSet(4098);
        ResourceLoader.release();
        animSet2.frames = tiles2;
        if (animTimerB == null) {
            animTimerB = new Actor();
            animTimerB.animationSet = animSet2;
        }
        Hud[] tiles3 = ResourceLoader.loadFrames(4105);
        AnimationSet animSet3 = ResourceLoader.loadAnimationSet(4099);
        ResourceLoader.release();
        animSet3.frames = tiles3;
        if (animTimerC == null) {
            animTimerC = new Actor();
            animTimerC.animationSet = animSet3;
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
    private void releaseImages() {
        backdropA = null;
        backdropB = null;
        ResourceLoader.release();
        System.gc();
    }

    private void resetState() {
        animA = null;
        animB = null;
        failAnim = null;
        animTimerA = null;
        animTimerB = null;
        animTimerC = null;
        balloonSetB = null;
        balloonSetA = null;
        balloonDefsA = null;
        balloonDefsB = null;
        digitImage = null;
        imgHintA = null;
        imgHintB = null;
        imgEnemy = null;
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
        penaltyCount = 0;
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
        if (imgHintA == null) {
            initLevelState();
        }
        BaseCanvas.drawImage(g, imgHintA, 0, 0, 20);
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
                animTimerB.setAnimation(3);
            } else {
                animTimerB.setAnimation(0);
            }
            animTimerB.paint(g);
            if (doneB) {
                animTimerB.setAnimation(4);
            } else {
                animTimerB.setAnimation(1);
            }
            animTimerB.paint(g);
            if (doneC) {
                animTimerB.setAnimation(5);
            } else {
                animTimerB.setAnimation(2);
            }
            animTimerB.paint(g);
        }
        if (puzzleKind == 2) {
            if (doneA) {
                animTimerC.setAnimation(3);
            } else {
                animTimerC.setAnimation(0);
            }
            animTimerC.paint(g);
            if (doneB) {
                animTimerC.setAnimation(4);
            } else {
                animTimerC.setAnimation(1);
            }
            animTimerC.paint(g);
            if (doneC) {
                animTimerC.setAnimation(5);
            } else {
                animTimerC.setAnimation(2);
            }
            animTimerC.paint(g);
        }
        if (puzzleKind == 0) {
            if (doneA) {
                animTimerA.setAnimation(3);
            } else {
                animTimerA.setAnimation(0);
            }
            animTimerA.paint(g);
            if (doneB) {
                animTimerA.setAnimation(4);
            } else {
                animTimerA.setAnimation(1);
            }
            animTimerA.paint(g);
            if (doneC) {
                animTimerA.setAnimation(5);
            } else {
                animTimerA.setAnimation(2);
            }
            animTimerA.paint(g);
        }
        g.setColor(0x00, 0xff, 0x00);
        for (int i = 0; i < 3; i++) {
            // imgEnemy is split into three equal frames. Layout values 4, 5 and 6 use frames 1, 2
            // and 0. The buttons sit at x = 30, 115 and 200.
            if (buttonLayout[i] == 4) {
                drawImageFrame(g, imgEnemy, imgEnemy.getWidth() / 3, imgEnemy.getHeight(), 30 + i * 85, 284, 1);
            }
            if (buttonLayout[i] == 5) {
                drawImageFrame(g, imgEnemy, imgEnemy.getWidth() / 3, imgEnemy.getHeight(), 30 + i * 85, 284, 2);
            }
            if (buttonLayout[i] == 6) {
                drawImageFrame(g, imgEnemy, imgEnemy.getWidth() / 3, imgEnemy.getHeight(), 30 + i * 85, 284, 0);
            }
        }
        drawTimer2(g);
        // drawTimer2 runs first, so input is ignored from the very frame the countdown reaches
        // zero.
        if (penaltyCount > 0) {
            return;
        }
        if (!bonusActive) {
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
                animB.setAnimation(0);
                animA.setAnimation(0);
                animB.setX(targetPositions[puzzleKind][pickedSlot - 1][0]);
                animB.setY(targetPositions[puzzleKind][pickedSlot - 1][1]);
                animA.setX(targetPositions[puzzleKind][pickedSlot - 1][0]);
                animA.setY(targetPositions[puzzleKind][pickedSlot - 1][1]);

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
                animB.setAnimation(0);
                animA.setAnimation(0);
                animB.setX(targetPositions[puzzleKind][pickedSlot - 1][0]);
                animB.setY(targetPositions[puzzleKind][pickedSlot - 1][1]);
                animA.setX(targetPositions[puzzleKind][pickedSlot - 1][0]);
                animA.setY(targetPositions[puzzleKind][pickedSlot - 1][1]);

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
                animB.setAnimation(0);
                animA.setAnimation(0);
                animB.setX(targetPositions[puzzleKind][pickedSlot - 1][0]);
                animB.setY(targetPositions[puzzleKind][pickedSlot - 1][1]);
                animA.setX(targetPositions[puzzleKind][pickedSlot - 1][0]);
                animA.setY(targetPositions[puzzleKind][pickedSlot - 1][1]);

            }
            updatePuzzleAnim(g);
        }
    }

    /**
     * This runs in two phases: animB plays to its end, then animA plays. The choice only takes
     * effect when animA finishes, so a second key press is ignored until both phases are done.
     */
    private void updatePuzzleAnim(Graphics g) {
        int frameTime = super.frameDelta;
        if (animRunning) {
            boolean moving = animB.update(frameTime);
            if (!moving) {
                animFinishing = true;
                animRunning = false;
            }
            animB.paint(g);
        }
        if (animFinishing) {
            boolean moving = animA.update(frameTime);
            animA.paint(g);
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
        ResourceLoader.release();
        failSprite.frames = failTiles;
        if (failAnim == null) {
            failAnim = new Actor();
            failAnim.animationSet = failSprite;
        }
        failAnim.setAnimation(0);
    }

    private void drawFailAnim(Graphics g) {
        if (imgHintA != null) {
            BaseCanvas.drawImage(g, imgHintA, 0, 0, 20);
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
     * least 10 ms. Both counters stay frozen while bonusActive is set or once all three parts are
     * done.
     */
    private void drawTimer2(Graphics g) {
        if (!bonusActive) {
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
        // When the countdown reaches zero it stays at zero, and penaltyCount counts the frames
        // drawn there. On the 21st such frame the fail animation starts, unless every part was
        // already solved.
        if ((15 - secondsElapsed) >= 1) {
            drawTimeDigits(g, (15 - secondsElapsed), 90, 15, 18);

        } else {
            penaltyCount += 1;
            secondsElapsed = 15;
            drawTimeDigits(g, (15 - secondsElapsed), 90, 15, 18);
            tickCount = 0;
            if (doneA && doneB && doneC) {
                return;
            }
            if (penaltyCount > 20) {
                startFailAnim();
                screenState = 108;
                penaltyCount = 0;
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
     * Sound plays only while finished is set, which the sound menu option toggles. The same id is
     * not restarted within 1000 ms. A different id stops the current sound first.
     */
    private void playSound(int soundId) {
        if (finished) {
            if (lastSound == soundId) {
                if (lastSoundMs < (System.currentTimeMillis() - 1000)) {
                    lastSound = -1;
                }
            }
            if (lastSound != soundId) {
                stopSound();
                camera.setEnabled(true);
                camera.play(soundId);
                lastSound = soundId;
                lastSoundMs = System.currentTimeMillis();
            }
        }
    }

    private void stopSound() {
        camera.stop();
        // Clearing lastSound lets the next playSound call start any id right away.
        lastSound = -1;
    }
}
