import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas {
    public Menu menu;
    public static int stageIndex;
    public Hud hud;
    public short failTimeLimit = 100;
    public boolean locked;
    public byte[] cellTypes;
    public boolean[] dead;
    public boolean[] activeFlags;
    public byte[] cellValues;
    public static int gameMode;
    public static int lastGameMode;

    // Animations
    public Animation animIdle;
    public Animation animWalk;
    public Animation animFall;
    public Animation animWin;

    // Counters
    public int countA;
    public int countB;
    public int countC;
    public int countD;
    public int countE;

    public TextRenderer2 font;

    // Images
    public static Image bgImageAlt;
    public static Image bgImageMain;

    // Grid & display
    public int cursorX;
    public int cursorY;
    public int marginRight;
    public int marginBottom;
    public int cellWidth2;
    public int cellHeight2;

    public Image cellImageA;
    public Image cellImageB;
    public Image hudBar;

    // Sprites
    public Actor backSprite;
    public Actor playerSprite;
    public Actor cursorSprite;
    public Actor gateSprite;
    public Actor gateMarkerSprite;
    public Actor cursorSprite2;
    public Actor hintSprite;

    // Flags & timing
    public boolean ascending;
    public boolean loaded;
    public boolean playerAnimating;
    public boolean cursorMoved;
    public boolean cursorMoved2;
    public long nowMillis;
    public long lastSecondMillis;
    public int secondsLeft;
    public boolean extendedRound;
    public boolean hintAnimating;
    public boolean actionDone;

    public Image bonusIcon;
    public Image bonusIconB;

    // Gameplay
    public int[] cachedCells;
    public int playerCol;
    public int playerRow;
    public int gridRow;
    public int gridCol;
    public int selIndex;
    public int stepCount;
    public int offsetX;
    public int enemySteps;
    public int air;
    public byte arrowDirection;
    public Image arrowIcon;
    public boolean canDrawArrow;
    public int[] pathCells;
    public byte gameState;
    public byte screenState;
    public int clipWidth;
    public int clipHeight;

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
        if (backSprite == null) {
            backSprite = new Actor();
            backSprite.animationSet = animSet;
        }
        Frame[] frames = ResourceLoader.loadFrames(10248);
        AnimationSet animSet1;
        animSet1 = ResourceLoader.loadAnimationSet(10242);
        animSet1.frames = frames;
        if (playerSprite == null) {
            playerSprite = new Actor();
            playerSprite.animationSet = animSet1;
        }
        Frame[] frames1 = ResourceLoader.loadFrames(10249);
        AnimationSet animSet2;
        animSet2 = ResourceLoader.loadAnimationSet(10243);
        animSet2.frames = frames1;
        if (cursorSprite == null) {
            cursorSprite = new Actor();
            cursorSprite.animationSet = animSet2;
        }
        Frame[] frames2 = ResourceLoader.loadFrames(10247);
        AnimationSet animSet3;
        animSet3 = ResourceLoader.loadAnimationSet(10241);
        animSet3.frames = frames2;
        if (gateSprite == null) {
            gateSprite = new Actor();
            gateSprite.animationSet = animSet3;
        }
        Frame[] frames3 = ResourceLoader.loadFrames(10250);
        AnimationSet animSet4;
        animSet4 = ResourceLoader.loadAnimationSet(10244);
        animSet4.frames = frames3;
        if (gateMarkerSprite == null) {
            gateMarkerSprite = new Actor();
            gateMarkerSprite.animationSet = animSet4;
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
        if (hintSprite == null) {
            hintSprite = new Actor();
            hintSprite.animationSet = animSet6;
            // Position and starting state 2 are set only when the actor is created.
            hintSprite.setX(214);
            hintSprite.setY(280);
            hintSprite.setState(2);
        }

        // This must come last, because it sets states on the actors created above.
        loadImages2();
    }

    /**
     * Images load only when null, so the mode-specific cell images chosen on first load stay after
     * gameMode changes until releaseResources clears them. bgImageMain and bgImageAlt are static
     * and shared by every GameScreen. The bonus icons load only outside mode 6.
     */
    private void loadImages2() {
        if (gameMode == 6) {
            if (bgImageMain == null) {
                bgImageMain = ResourceLoader.loadImage(6162);
            }
        } else {
            if (bgImageAlt == null) {
                bgImageAlt = ResourceLoader.loadImage(1035);
            }
            if (bonusIcon == null) {
                bonusIcon = ResourceLoader.loadImage(1034);
            }
            if (bonusIconB == null) {
                bonusIconB = ResourceLoader.loadImage(1032);
            }
        }

        if (cellImageA == null) {
            if (gameMode == 6) {
                cellImageA = ResourceLoader.loadImage(6153);
            } else {
                cellImageA = ResourceLoader.loadImage(1029);
            }
        }

        if (hudBar == null) {
            hudBar = ResourceLoader.loadImage(10253);
        }

        if (cellImageB == null) {
            if (gameMode == 6) {
                cellImageB = ResourceLoader.loadImage(6156);
            } else {
                cellImageB = ResourceLoader.loadImage(1030);
            }
        }
        if (arrowIcon == null) {
            arrowIcon = ResourceLoader.loadImage(10252);
        }

        playerSprite.setState(0);
        cursorSprite.setState(0);
        gateSprite.setState(0);
        gateMarkerSprite.setState(0);

        cursorSprite2.setX(this.cursorX - this.cellWidth2);
        cursorSprite2.setY(this.cursorY - this.cellHeight2);
        cursorSprite2.setState(0);
        backSprite.setState(0);
    }

    /**
     * Nulls every actor and image so the next initControls recreates them. This also clears the
     * static backgrounds for all instances.
     */
    private void releaseResources() {

        hintSprite = null;
        cursorSprite2 = null;
        gateMarkerSprite = null;
        gateSprite = null;
        cursorSprite = null;
        playerSprite = null;
        backSprite = null;

        bgImageAlt = null;
        bgImageMain = null;
        cellImageA = null;
        hudBar = null;
        cellImageB = null;
        bonusIcon = null;
        bonusIconB = null;
        arrowIcon = null;

        countC = 0;
        countA = 0;
        countB = 0;
        countE = 0;
        countD = 0;
        // releaseImages2 runs before hud.release, and only when a hud exists.
        if (hud != null) {
            releaseImages2();
            hud.release();
            hud = null;
        }

        loaded = false;
        cachedCells = null;
        resetFlags();
    }

    private void updateSway() {
        // Sway runs only while the player is in state 0. The bounds are matched by exact equality,
        // so offsetX must start between them, which the 0 set on every third step does. Mode 6
        // swings between -35 and 32, and other modes between -55 and 32.
        if (gameMode == 6) {
            if (playerSprite.state == 0) {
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
            if (playerSprite.state == 0) {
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

    private void handleKey2(int i) {
        // Keys act only in screenState 104 or gameState 6. Both direction groups re-anchor
        // cursorSprite2 one cell up-left of cursorX/cursorY.
        if (this.screenState == 104 || this.gameState == 6) {
            switch (i) {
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
     * Drawing also advances game state, so the arrow uses selIndex as it was before this frame's
     * step.
     */
    private void drawBoard(Graphics graphics) {
        drawScene(graphics);
        // The background is drawn four times, each clipped to one strip around the board rectangle
        // (cursorX, cursorY, marginRight, marginBottom) with a 3 px gap, so it never covers the
        // board. In this mode it moves by a third of cursorX and half of cursorY, e.g. cursorX 30
        // puts it at x -45.
        if (gameMode == 6) {
            graphics.setClip(0, 0, cursorX - 3, clipHeight);
            BaseCanvas.drawImage(graphics, bgImageMain, -cursorX / 3 - 35, -cursorY / 2 - 60, 20);
            graphics.setClip(0, 0, clipWidth, cursorY - 3);
            BaseCanvas.drawImage(graphics, bgImageMain, -cursorX / 3 - 35, -cursorY / 2 - 60, 20);
            graphics.setClip(cursorX + marginRight + 3, 0, clipWidth - (cursorX + marginRight), clipHeight);
            BaseCanvas.drawImage(graphics, bgImageMain, -cursorX / 3 - 35, -cursorY / 2 - 60, 20);
            graphics.setClip(0, cursorY + marginBottom + 3, clipWidth, clipHeight - (cursorY + marginBottom));
            BaseCanvas.drawImage(graphics, bgImageMain, -cursorX / 3 - 35, -cursorY / 2 - 60, 20);
        } else {
            graphics.setClip(0, 0, cursorX - 3, clipHeight);
            BaseCanvas.drawImage(graphics, bgImageAlt, -cursorX - 35, 0, 20);
            graphics.setClip(0, 0, clipWidth, cursorY - 3);
            BaseCanvas.drawImage(graphics, bgImageAlt, -cursorX - 35, 0, 20);
            graphics.setClip(cursorX + marginRight + 3, 0, clipWidth - (cursorX + marginRight), clipHeight);
            BaseCanvas.drawImage(graphics, bgImageAlt, -cursorX - 35, 0, 20);
            graphics.setClip(0, cursorY + marginBottom + 3, clipWidth, clipHeight - (cursorY + marginBottom));
            BaseCanvas.drawImage(graphics, bgImageAlt, -cursorX - 35, 0, 20);
        }
        // Pick the arrow direction from the current cell toward the next path cell
        if (gameMode == 6) {
            // In this mode pathCells holds indexes into a 5-wide grid, e.g. 13 gives 13/5 = 2 and
            // 13%5 = 3. gridRow is compared against the % part and gridCol against the / part.
            int targetRow = pathCells[selIndex] / 5;
            int targetCol = pathCells[selIndex] % 5;
            // When already on the target cell, arrowDirection keeps its previous value and no
            // arrow is drawn. 0/1 mean only the / part differs (target smaller/larger), 2/3 mean
            // only the % part differs, and 4 to 7 are the diagonal cases.
            if (gridRow != targetCol || gridCol != targetRow) {
                if (gridRow == targetCol) {
                    if (gridCol > targetRow) {
                        arrowDirection = 0;
                    } else {
                        arrowDirection = 1;
                    }
                } else if (gridCol == targetRow) {
                    if (gridRow > targetCol) {
                        arrowDirection = 2;
                    } else {
                        arrowDirection = 3;
                    }
                } else if (gridRow > targetCol && gridCol > targetRow) {
                    arrowDirection = 4;
                } else if (gridRow > targetCol && gridCol < targetRow) {
                    arrowDirection = 6;
                } else if (gridRow < targetCol && gridCol > targetRow) {
                    arrowDirection = 5;
                } else if (gridRow < targetCol && gridCol < targetRow) {
                    arrowDirection = 7;
                }
                // The arrow is hidden while the cursor is in state 2 or 3 or the player is in
                // state 4. Player state 4 and cursor state 2 are the states whose finished
                // animation advances a step below.
                if (cursorSprite.state == 2 || cursorSprite.state == 3 || playerSprite.state == 4
                        ) {
                    canDrawArrow = false;
                } else {
                    canDrawArrow = true;
                }

                if (canDrawArrow) {
                    switch (arrowDirection) {
                        case 0:
                            drawClipped(graphics, arrowIcon, 29, 29, cursorX + marginRight / 2 - 14, cursorY - 5 * cellHeight2 / 2 + 6, 0);
                            break;
                        case 1:
                            drawClipped(graphics, arrowIcon, 29, 29, cursorX + marginRight / 2 - 14, cursorY + marginBottom + cellHeight2 - 4, 4);
                            break;
                        case 2:
                            drawClipped(graphics, arrowIcon, 29, 29, cursorX - 5 * cellWidth2 / 2, cursorY + marginBottom / 2 - 14, 2);
                            break;
                        case 3:
                            drawClipped(graphics, arrowIcon, 29, 29, cursorX + marginRight + cellWidth2 - 5, cursorY + marginBottom / 2 - 14, 6);
                            break;
                        case 4:
                            drawClipped(graphics, arrowIcon, 29, 29, cursorX - cellWidth2, cursorY - cellHeight2, 1);
                            break;
                        case 5:
                            drawClipped(graphics, arrowIcon, 29, 29, cursorX + marginRight - 7, cursorY - cellHeight2, 7);
                            break;
                        case 6:
                            drawClipped(graphics, arrowIcon, 29, 29, cursorX - cellWidth2, cursorY + marginBottom - 1, 3);
                            break;
                        case 7:
                            drawClipped(graphics, arrowIcon, 29, 29, cursorX + marginRight - 7, cursorY + marginBottom - 1, 5);
                            break;
                    }
                }
            }
        } else {
            // Here the grid is 15 wide, e.g. 47 gives 47/15 = 3 and 47%15 = 2. selIndex must stay
            // below pathCells.length, and it grows by one on every player or enemy step further
            // down.
            int targetRow = pathCells[selIndex] / 15;
            int targetCol = pathCells[selIndex] % 15;
            if (playerCol != targetCol || playerRow != targetRow) {
                if (playerCol == targetCol) {
                    if (playerRow > targetRow) {
                        arrowDirection = 0;
                    } else {
                        arrowDirection = 1;
                    }
                } else if (playerRow == targetRow) {
                    if (playerCol > targetCol) {
                        arrowDirection = 2;
                    } else {
                        arrowDirection = 3;
                    }
                } else if (playerCol > targetCol && playerRow > targetRow) {
                    arrowDirection = 4;
                } else if (playerCol > targetCol && playerRow < targetRow) {
                    arrowDirection = 6;
                } else if (playerCol < targetCol && playerRow > targetRow) {
                    arrowDirection = 5;
                } else if (playerCol < targetCol && playerRow < targetRow) {
                    arrowDirection = 7;
                }
                if (cursorSprite.state == 2 || cursorSprite.state == 3 || playerSprite.state == 4
                        ) {
                    canDrawArrow = false;
                } else {
                    canDrawArrow = true;
                }
                if (canDrawArrow) {
                    switch (arrowDirection) {
                        case 0:
                            drawClipped(graphics, arrowIcon, 29, 29, cursorX + marginRight / 2 - 14, cursorY - 5 * cellHeight2 / 2 + 6, 0);
                            break;
                        case 1:
                            drawClipped(graphics, arrowIcon, 29, 29, cursorX + marginRight / 2 - 14, cursorY + marginBottom + cellHeight2 - 4, 4);
                            break;
                        case 2:
                            drawClipped(graphics, arrowIcon, 29, 29, cursorX - 5 * cellWidth2 / 2, cursorY + marginBottom / 2 - 14, 2);
                            break;
                        case 3:
                            drawClipped(graphics, arrowIcon, 29, 29, cursorX + marginRight + cellWidth2 - 5, cursorY + marginBottom / 2 - 14, 6);
                            break;
                        case 4:
                            drawClipped(graphics, arrowIcon, 29, 29, cursorX - cellWidth2, cursorY - cellHeight2, 1);
                            break;
                        case 5:
                            drawClipped(graphics, arrowIcon, 29, 29, cursorX + marginRight - 7, cursorY - cellHeight2, 7);
                            break;
                        case 6:
                            drawClipped(graphics, arrowIcon, 29, 29, cursorX - cellWidth2, cursorY + marginBottom - 1, 3);
                            break;
                        case 7:
                            drawClipped(graphics, arrowIcon, 29, 29, cursorX + marginRight - 7, cursorY + marginBottom - 1, 5);
                            break;
                    }
                }
            }
        }
        // The clip must be back to the full screen before the sprites and HUD are drawn, or they
        // would be cut to the last background strip.
        graphics.setClip(0, 0, clipWidth, clipHeight);
        cursorSprite2.draw(graphics);
        gateSprite.setX(1);
        gateSprite.setY(330);
        if (actionDone) {
            // The marker's x follows the gate's state (55, 75, 88), and the gate itself is drawn
            // at a slightly different spot while the action plays.
            if (gateSprite.state == 0) {
                gateMarkerSprite.setX(55);
                gateMarkerSprite.setY(249);
            } else if (gateSprite.state == 1) {
                gateMarkerSprite.setX(75);
                gateMarkerSprite.setY(249);
            } else if (gateSprite.state == 2) {
                gateMarkerSprite.setX(88);
                gateMarkerSprite.setY(249);
            }
            
            gateMarkerSprite.draw(graphics);
            gateSprite.setX(0);
            gateSprite.setY(326);
        } else {
            gateSprite.setX(1);
            gateSprite.setY(325);
        }
        // Nothing in this method clears extendedRound, so the 20-step limit stays in force after
        // gameState leaves 6.
        if (gameState == 6) {
            extendedRound = true;
        }
        // Extended round: 20 steps instead of 6
        if (extendedRound) {
            // A player step is taken only after state 4's animation reports finished
            // (playerAnimating false). Reaching 20 ends the round with screenState 105 and
            // saveOrLoad(1).
            if (playerSprite.state == 4) {
                if (playerAnimating) {
                    playerAnimating = playerSprite.update(10);
                } else if (stepCount < 20) {
                    stepCount++;
                    selIndex++;
                    if (stepCount == 20) {
                        gameState = 5;
                        screenState = 105;
                        saveOrLoad((byte) 1);
                    }
                    air = 9;
                    cursorMoved = false;
                    playerAnimating = false;
                    // Every third path index switches to player state 2 and cursor state 1 and
                    // recentres the sway at 0. Other steps return both to state 0.
                    if (selIndex % 3 == 0) {
                        playerSprite.setState(2);
                        offsetX = 0;
                        cursorSprite.setState(1);
                    } else {
                        playerSprite.setState(0);
                        cursorSprite.setState(0);
                    }
                }
            } else {
                playerSprite.update(10);
            }
            // When the cursor's state 2 animation finishes, selIndex advances but stepCount does
            // not. The first such enemy step ends the extended round with screenState 106, checked
            // before the 20-step limit.
            if (cursorSprite.state == 2) {
                if (cursorMoved) {
                    cursorMoved = cursorSprite.update(10);
                } else if (stepCount < 20) {
                    selIndex++;
                    enemySteps++;
                    if (enemySteps == 1) {
                        gameState = 5;
                        screenState = 106;
                    } else if (stepCount == 20) {
                        gameState = 5;
                        screenState = 105;
                        saveOrLoad((byte) 1);
                    }
                    air = 9;
                    cursorMoved = false;
                    playerAnimating = false;
                    if (selIndex % 3 == 0) {
                        playerSprite.setState(2);
                        offsetX = 0;
                        cursorSprite.setState(1);
                    } else {
                        playerSprite.setState(0);
                        cursorSprite.setState(0);
                    }
                }
            } else {
                cursorSprite.update(10);
            }
        } else {
            // Normal round: the limit is 6 steps, and the enemy ends the round on its second step.
            if (playerSprite.state == 4) {
                if (playerAnimating) {
                    playerAnimating = playerSprite.update(10);
                } else if (stepCount < 7) {
                    stepCount++;
                    selIndex++;
                    if (stepCount == 6) {
                        gameState = 5;
                        screenState = 105;
                        saveOrLoad((byte) 1);
                    }
                    air = 9;
                    cursorMoved = false;
                    playerAnimating = false;
                    if (selIndex % 3 == 0) {
                        playerSprite.setState(2);
                        offsetX = 0;
                        cursorSprite.setState(1);
                    } else {
                        playerSprite.setState(0);
                        cursorSprite.setState(0);
                    }
                }
            } else {
                playerSprite.update(10);
            }
            if (cursorSprite.state == 2) {
                if (cursorMoved) {
                    cursorMoved = cursorSprite.update(10);
                } else if (stepCount < 6) {
                    selIndex++;
                    enemySteps++;
                    if (enemySteps == 2) {
                        gameState = 5;
                        screenState = 106;
                    } else if (stepCount == 6) {
                        gameState = 5;
                        screenState = 105;
                        saveOrLoad((byte) 1);
                    }
                    air = 9;
                    cursorMoved = false;
                    playerAnimating = false;
                    if (selIndex % 3 == 0) {
                        playerSprite.setState(2);
                        offsetX = 0;
                        cursorSprite.setState(1);
                    } else {
                        playerSprite.setState(0);
                        cursorSprite.setState(0);
                    }
                }
            } else {
                cursorSprite.update(10);
            }
        }
        BaseCanvas.drawImage(graphics, this.hudBar, 0, clipHeight - 24, 20);
        graphics.setColor(255, 0, 0);
        if (extendedRound) {
             // Shown as "n/20". Its x is 6 px left of the "n/6" text.
             this.font.drawString(graphics, new StringBuffer(String.valueOf(stepCount)).append("/").append(20).toString(), clipWidth / 2 - 4, clipHeight - 18, 20);
        } else {
            this.font.drawString(graphics, new StringBuffer(String.valueOf(stepCount)).append("/").append(6).toString(), clipWidth / 2 + 2, clipHeight - 18, 20);
        }
        // Running out of time gives the same end state as the enemy path, gameState 5 with
        // screenState 106. It is checked every frame, after the step logic.
        if (secondsLeft <= 0) {
            this.gameState = 5;
            this.screenState = 106;
        }
        this.font.drawString(graphics, new StringBuffer().append(secondsLeft).toString(), 3 * clipWidth / 4 + 11, clipHeight - 18, 20);
        gateSprite.draw(graphics);
        hintSprite.draw(graphics);
        // Restarts the hint in state 2 once its animation has stopped and it sits in state 0.
        if (!hintAnimating && hintSprite.state == 0) {
            hintSprite.setState(2);
        }
        hintAnimating = hintSprite.update(100);
        if (actionDone) {
            // Both animations advance every frame, and actionDone clears only once gate and marker
            // have both finished.
            boolean gateDone = gateSprite.update(50);
            boolean nodeDone = gateMarkerSprite.update(50);
            if (!gateDone && !nodeDone) {
                actionDone = false;
            }
        }

        // After Select puts cursorSprite2 in state 1, it is snapped back one cell up-left of
        // cursorX/cursorY and returned to state 0 once its animation ends.
        if (cursorSprite2.state == 1 && !cursorMoved2) {
            cursorSprite2.setX(this.cursorX - this.cellWidth2);
            cursorSprite2.setY(this.cursorY - this.cellHeight2);
            if (cursorSprite2.state != 0) {
                cursorSprite2.setState(0);
            }
        }
        this.cursorMoved2 = cursorSprite2.update(40);
    }

    private void updateTimer() {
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

}
