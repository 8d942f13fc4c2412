import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game canvas. The part shown draws enemies, their six kinds of falling bombs and the explosion
 * sprites, and settles whether a bomb kills the player.
 */
public final class GameScreen extends BaseCanvas {

    public Menu menu;
    public static int tileHeight;
    public Hud hud;
    public boolean dead;
    /**
     * hitLarge is copied into cooldown2 every time a bomb kills the player.
     */
    public byte hitLarge = 3, cooldown2 = 0;
    public boolean [] bossFlags, airborne3;
    public byte[] cellValues;
    public boolean statusFlag;
    public static int gameMode;
    public Animation animIdle, animWalk, animFall, animWin, iconC, iconD;

    public Image imgBackground;

    /**
     * Horizontal offsets of the three bomb pairs: left-hand bombs subtract them, right-hand bombs
     * add them.
     */
    public int menuRowY1, menuRowY2, menuRowY3;
    
    public boolean[] hitFlags, heldKeys, deadFlags, fallFlags, guardFlags, hitHighB;
    public short[][] tileMap, mapLayer6;   //level tile map, per-enemy drop offsets
    /**
     * Screen coordinates: drawBombs compares them with camera-adjusted bomb positions.
     */
    public static int playerX, playerY;
    public static short[] enemyX2, renderY;
    public static int playerWidth, playerHeight;
    /**
     * Subtracted to turn world positions into screen positions for painting and hit tests.
     */
    public static int cameraX, cameraY;
    public Actor [] enemyMovers, blocks, blockSecondaries;
    public boolean triggerLocked, triggerPending;
    /**
     * drawBombs sets both fly points to the same spot before calling checkTriggers.
     */
    public int flyAx, flyAy, flyBx, flyBy;
    
    /**
     * Shared by every bomb check, so each lookup overwrites the result of the previous one.
     */
    public boolean landedOnFirst, landedOnSecond, landedOnThird, playerInBlast;
    
    public byte[] dropOffsets;                 // Vertical offset of each enemy's bombs (halved when used)
    public static boolean[] enabledD ;
 
    /**
     * Simulation and drawing share this method: each call moves every live bomb one step and may
     * kill the player, so bomb speed and damage timing follow how often it is called. Every
     * per-enemy array used here (the six bomb flags, bossFlags, airborne3, cellValues, mapLayer6,
     * dropOffsets, enemyX2 and blocks) is indexed by enemy and needs at least enemyMovers.length
     * entries.
     */
    private void drawBombs(Graphics graphics)   {
        int i;
        
        for (i=0; i<enemyMovers.length; i++){
             // An airborne enemy is neither painted nor drops bombs on this call.
             if( !airborne3[i] ) enemyMovers[i].paint(graphics, -cameraX, -cameraY, 0);
             // Boss countdown in cellValues. Starting from 0 it reads 5 on the fifth call, when
             // the fly points are set, and 6 on the sixth, when the enemy turns airborne. If a
             // trigger is pending or locked at 5, that chance is gone, because the counter passes
             // 5 only once unless it is reset.
             if ((bossFlags[i])&&(!airborne3[i])) {
                      cellValues[i]++ ;
                 if ((cellValues[i]==5)&&(!triggerPending)&&(!triggerLocked)) {
                    flyAx=enemyX2[i];
                    // playerY is a screen coordinate, so adding cameraY gives world y. Both fly
                    // points start at the same spot, 10 pixels above the player and under the
                    // enemy's x.
                    flyAy=playerY+(cameraY)-10;
                    flyBx=enemyX2[i];
                    flyBy=playerY+(cameraY)-10;
                    checkTriggers() ;
                 }
             }
                    
             if ((bossFlags[i])) {
                 // This also runs for an enemy that is already airborne, pinning its counter at 6.
                 // A boss whose counter is 0 while airborne is set to 6 as well.
                 if ((cellValues[i] % 6==0)) {
                     cellValues[i]=6;
                     airborne3[i]=true;
                 }
             }

             // Each flag below drops one bomb along its path, to the left or right of the enemy
             if ((!airborne3[i])) {
                    // One Animation object serves this bomb kind for every enemy, so its step,
                    // saved point and done flag carry over from one enemy's bomb to the next
                    // within the same call.
                    if (hitFlags[i]) {
                        // Each call skips 10 path points. Starting from step 20 with a pathLength
                        // of 100, seven calls take step to 90. From then on the path is left
                        // behind, and the point at step 90 itself drifts 5 left and 10 down per
                        // call.
                        if (animIdle.step<(animIdle.pathLength - 10) ) {

                            // After each advance, savedX and savedY hold the point 10 before the
                            // current step. The ending branches write them back over the point
                            // edited by the drift.
                            animIdle.savedX=animIdle.pathX[  animIdle.step ] ;             //Store the current values.
                            animIdle.savedY=animIdle.pathY[  animIdle.step ] ;
                            animIdle.step+=10;
                            animIdle.done=false;
                        }     

                        else {
                            // This edits the shared path array in place, which is why every way a
                            // bomb can end writes the saved point back.
                            animIdle.pathX[  animIdle.step ]-=5;
                            animIdle.pathY[  animIdle.step ]+=10;           //falling down by 10
                        }
                        
                        
                        // The player box is four player widths wide, centred on playerX, and one
                        // height tall above playerY, in screen coordinates. The bomb box is the
                        // size of imgBackground. The latch is tested before landing, so a bomb
                        // that reaches the player on its landing call still kills.
                        if (intersects(playerX-2*playerWidth, playerY-playerHeight, 4*playerWidth, playerHeight,animIdle.pathX[  animIdle.step ] + mapLayer6[i][0] -cameraX - (menuRowY1 - 15)  , animIdle.pathY[  animIdle.step  ] + mapLayer6[i][1] -cameraY - dropOffsets[i]/2, imgBackground.getWidth() , imgBackground.getHeight() ) && !playerInBlast)          //Enlarged player hitbox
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
                                        // world x 100 and y 37 read tileMap[12][4]. dropOffsets is
                                        // a byte halved with integer division, so 7 gives 3 and -7
                                        // gives -3.
                                        landedOnFirst=( tileMap[(  animIdle.pathX[  animIdle.step ] + mapLayer6[i][0] - (menuRowY1 - 15) )/8][(  animIdle.pathY[  animIdle.step  ] + mapLayer6[i][1] -dropOffsets[i]/2 )/8] == 0) ;
                                        landedOnSecond=( tileMap[(  animIdle.pathX[  animIdle.step ] + mapLayer6[i][0] - (menuRowY1 - 15) )/8][(  animIdle.pathY[  animIdle.step  ] + mapLayer6[i][1] -dropOffsets[i]/2 )/8] == 101) ;
                                        landedOnThird=( tileMap[(  animIdle.pathX[  animIdle.step ] + mapLayer6[i][0] - (menuRowY1 - 15) )/8][(  animIdle.pathY[  animIdle.step  ] + mapLayer6[i][1] -dropOffsets[i]/2 )/8] == 102) ;
                                break;

                                case 3:
                                        // Mode 3 lands on tile values 229 to 231 instead of 0, 101
                                        // and 102.
                                        landedOnFirst=( tileMap[(  animIdle.pathX[  animIdle.step ] + mapLayer6[i][0] - (menuRowY1 - 15) )/8][(  animIdle.pathY[  animIdle.step  ] + mapLayer6[i][1] -dropOffsets[i]/2 )/8] == 229) ;
                                        landedOnSecond=( tileMap[(  animIdle.pathX[  animIdle.step ] + mapLayer6[i][0] - (menuRowY1 - 15) )/8][(  animIdle.pathY[  animIdle.step  ] + mapLayer6[i][1] -dropOffsets[i]/2 )/8] == 230) ;
                                        landedOnThird=( tileMap[(  animIdle.pathX[  animIdle.step ] + mapLayer6[i][0] - (menuRowY1 - 15) )/8][(  animIdle.pathY[  animIdle.step  ] + mapLayer6[i][1] -dropOffsets[i]/2 )/8] == 231) ;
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
                                    // cooldown2 is reloaded from hitLarge on each kill.
                                    hitFlags[i]=false;
                                    animIdle.done=true;
                                    if (playerInBlast) {dead=true;cooldown2 = hitLarge;}  
                                    playerInBlast=false;
                                    blocks[i].setX(animIdle.pathX[  animIdle.step ] + mapLayer6[i][0]-(menuRowY1));                           //Explosion Sprite
                                    blocks[i].setY(animIdle.pathY[  animIdle.step  ] + mapLayer6[i][1]-dropOffsets[i]/2);
                                    // Frame 8 of the block sprite is the frame used for every
                                    // explosion here.
                                    blocks[i].setFrame(8);
                                    animIdle.pathX[  animIdle.step ] =animIdle.savedX;
                                    animIdle.pathY[  animIdle.step  ] =animIdle.savedY;
                                    // The next drop of this kind starts at step 20, not 0.
                                    animIdle.step=20;
                             } }
                       }

                        catch (Exception e) {
                                    // Any exception in the lookup, such as a cell index past
                                    // either end of tileMap, ends the bomb quietly: no explosion,
                                    // no damage, and playerInBlast is left as it was.
                                    hitFlags[i]=false;
                                      animIdle.done=true;
                                     animIdle.pathX[  animIdle.step ] =animIdle.savedX;
                                     animIdle.pathY[  animIdle.step  ] =animIdle.savedY;
                                     animIdle.step=20;
                        }
        
                             // Mode 5 ending is screen y past 289. The latched hit only kills if
                             // the player is also below y 260, so a player higher on the screen
                             // survives a bomb that touched it in flight.
                             if(((animIdle.pathY[  animIdle.step  ] + mapLayer6[i][1]-cameraY-dropOffsets[i]/2 >  289) && (gameMode==5))
                                        ) {                                  //Bomb reached the bottom of the screen.

                                hitFlags[i]=false;
                                 animIdle.done=true;
                                 if ((playerInBlast)&&(playerY>260)) {dead=true;cooldown2 = hitLarge;} 
                                 playerInBlast=false;
                                 blocks[i].setX(animIdle.pathX[  animIdle.step ] + mapLayer6[i][0]-(menuRowY1));                           //Explosion Sprite
                                 blocks[i].setY(animIdle.pathY[  animIdle.step  ] + mapLayer6[i][1]-dropOffsets[i]/2);
                                 blocks[i].setFrame(8);
                                 animIdle.pathX[  animIdle.step ] =animIdle.savedX;
                                 animIdle.pathY[  animIdle.step  ] =animIdle.savedY;
                                 animIdle.step=20;
                    }     

                           // done was cleared when the step advanced, so a bomb that ended on this
                           // call is no longer drawn.
                           if ((!animIdle.done)) {

                               // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the path point is
                               // the image's top-left corner.
                               BaseCanvas.drawImage(graphics, imgBackground, animIdle.pathX[  animIdle.step ] + mapLayer6[i][0] -cameraX  -menuRowY1 , animIdle.pathY[  animIdle.step  ] + mapLayer6[i][1] -cameraY-dropOffsets[i]/2, 20);
                           }
                    }
       
                    
                    // Right-hand twin of the bomb above: the drift is +5 and menuRowY1 is added
                    // rather than subtracted.
                    if (fallFlags[i]) {
                        if (animWin.step<(animWin.pathLength - 10) ) {

                            animWin.savedX=animWin.pathX[  animWin.step ] ;             //Store the current values.
                            animWin.savedY=animWin.pathY[  animWin.step ] ;
                            animWin.step+=10;
                            animWin.done=false;
                        }     

                        else {
                            animWin.pathX[  animWin.step ]+=5;
                            animWin.pathY[  animWin.step ]+=10;           //falling down by 10
                        }
                        
                        
                        if (intersects(playerX-2*playerWidth, playerY-playerHeight, 4*playerWidth, playerHeight,animWin.pathX[  animWin.step ] + mapLayer6[i][0] -cameraX + menuRowY1  , animWin.pathY[  animWin.step  ] + mapLayer6[i][1] -cameraY - dropOffsets[i]/2, imgBackground.getWidth() , imgBackground.getHeight() ) && !playerInBlast)          //Enlarged player hitbox
                        {
                            playerInBlast=true;
                        }
                        
                        try {
                                    //Tile collision
                            
                            switch (gameMode) {
                                case 1:

                                    break;

                                case 2:
                                        landedOnFirst=( tileMap[(  animWin.pathX[  animWin.step ] + mapLayer6[i][0] + menuRowY1 )/8][(  animWin.pathY[  animWin.step  ] + mapLayer6[i][1] -dropOffsets[i]/2 )/8] == 0) ;
                                        landedOnSecond=( tileMap[(  animWin.pathX[  animWin.step ] + mapLayer6[i][0] + menuRowY1 )/8][(  animWin.pathY[  animWin.step  ] + mapLayer6[i][1] -dropOffsets[i]/2 )/8] == 101) ;
                                        landedOnThird=( tileMap[(  animWin.pathX[  animWin.step ] + mapLayer6[i][0] + menuRowY1 )/8][(  animWin.pathY[  animWin.step  ] + mapLayer6[i][1] -dropOffsets[i]/2 )/8] == 102) ;
                                break;

                                case 3:
                                        landedOnFirst=( tileMap[(  animWin.pathX[  animWin.step ] + mapLayer6[i][0] + menuRowY1 )/8][(  animWin.pathY[  animWin.step  ] + mapLayer6[i][1] -dropOffsets[i]/2 )/8] == 229) ;
                                        landedOnSecond=( tileMap[(  animWin.pathX[  animWin.step ] + mapLayer6[i][0] + menuRowY1 )/8][(  animWin.pathY[  animWin.step  ] + mapLayer6[i][1] -dropOffsets[i]/2 )/8] == 230) ;
                                        landedOnThird=( tileMap[(  animWin.pathX[  animWin.step ] + mapLayer6[i][0] + menuRowY1 )/8][(  animWin.pathY[  animWin.step  ] + mapLayer6[i][1] -dropOffsets[i]/2 )/8] == 231) ;
                                break;

                                case 5:

                                break;
                            }        
                            
                             if (gameMode!=5) {
                             if ((landedOnFirst)||(landedOnSecond)||(landedOnThird)) {

                                    fallFlags[i]=false;
                                    animWin.done=true;
                                    if (playerInBlast) {dead=true;cooldown2 = hitLarge;}  
                                    playerInBlast=false;
                                    blocks[i].setX(animWin.pathX[  animWin.step ] + mapLayer6[i][0]+(menuRowY1));                           //Explosion Sprite
                                    blocks[i].setY(animWin.pathY[  animWin.step  ] + mapLayer6[i][1] -dropOffsets[i]/2);
                                    blocks[i].setFrame(8);
                                    animWin.pathX[  animWin.step ] =animWin.savedX;
                                    animWin.pathY[  animWin.step  ] =animWin.savedY;
                                    animWin.step=20;
                             } }
                       }

                        catch (Exception e) {
                                    fallFlags[i]=false;
                                     animWin.done=true;
                                     animWin.pathX[  animWin.step ] =animWin.savedX;
                                     animWin.pathY[  animWin.step  ] =animWin.savedY;
                                     animWin.step=20;
                        }
        
                             if(((animWin.pathY[  animWin.step  ] + mapLayer6[i][1]-cameraY-dropOffsets[i]/2 >  289) && (gameMode==5))
                                        ) {                                  //Bomb reached the bottom of the screen.

                                fallFlags[i]=false;
                                 animWin.done=true;
                                 if ((playerInBlast)&&(playerY>260)) {dead=true;cooldown2 = hitLarge;} 
                                 playerInBlast=false;
                                 blocks[i].setX(animWin.pathX[  animWin.step ] + mapLayer6[i][0]+(menuRowY1));                           //Explosion Sprite
                                 blocks[i].setY(animWin.pathY[  animWin.step  ] + mapLayer6[i][1] -dropOffsets[i]/2);
                                 blocks[i].setFrame(8);
                                 animWin.pathX[  animWin.step ] =animWin.savedX;
                                 animWin.pathY[  animWin.step  ] =animWin.savedY;
                                 animWin.step=20;
                    }     

                           if ((!animWin.done)) {

                               BaseCanvas.drawImage(graphics, imgBackground, animWin.pathX[  animWin.step ] + mapLayer6[i][0] -cameraX  + menuRowY1 , animWin.pathY[  animWin.step  ] + mapLayer6[i][1] -cameraY-dropOffsets[i]/2, 20);
                           }
                    }


                    // The second pair uses menuRowY2 as its horizontal offset. This one drifts
                    // left.
                    if (heldKeys[i]) {
                        if (animWalk.step<(animWalk.pathLength - 10) ) {

                            animWalk.savedX=animWalk.pathX[  animWalk.step ] ;             //Store the current values.
                            animWalk.savedY=animWalk.pathY[  animWalk.step ] ;
                            animWalk.step+=10;
                            animWalk.done=false;
                        }     

                        else {
                            animWalk.pathX[  animWalk.step ]-=5;
                            animWalk.pathY[  animWalk.step ]+=10;           //falling down by 10
                        }
                        
                        
                        if (intersects(playerX-2*playerWidth, playerY-playerHeight, 4*playerWidth, playerHeight,animWalk.pathX[  animWalk.step ] + mapLayer6[i][0] -cameraX - (menuRowY2 - 15)  , animWalk.pathY[  animWalk.step  ] + mapLayer6[i][1] -cameraY - dropOffsets[i]/2, imgBackground.getWidth() , imgBackground.getHeight() ) && !playerInBlast)          //Enlarged player hitbox
                        {
                            playerInBlast=true;
                        }
                        
                        try {
                                    //Tile collision
                        
                            switch (gameMode) {
                                case 1:

                                    break;

                                case 2:
                                        landedOnFirst=( tileMap[(  animWalk.pathX[  animWalk.step ] + mapLayer6[i][0] - (menuRowY2 - 15) )/8][(  animWalk.pathY[  animWalk.step  ] + mapLayer6[i][1] -dropOffsets[i]/2 )/8] == 0) ;
                                        landedOnSecond=( tileMap[(  animWalk.pathX[  animWalk.step ] + mapLayer6[i][0] - (menuRowY2 - 15) )/8][(  animWalk.pathY[  animWalk.step  ] + mapLayer6[i][1] -dropOffsets[i]/2 )/8] == 101) ;
                                        landedOnThird=( tileMap[(  animWalk.pathX[  animWalk.step ] + mapLayer6[i][0] - (menuRowY2 - 15) )/8][(  animWalk.pathY[  animWalk.step  ] + mapLayer6[i][1] -dropOffsets[i]/2 )/8] == 102) ;
                                break;

                                case 3:
                                        landedOnFirst=( tileMap[(  animWalk.pathX[  animWalk.step ] + mapLayer6[i][0] - (menuRowY2 - 15) )/8][(  animWalk.pathY[  animWalk.step  ] + mapLayer6[i][1] -dropOffsets[i]/2 )/8] == 229) ;
                                        landedOnSecond=( tileMap[(  animWalk.pathX[  animWalk.step ] + mapLayer6[i][0] - (menuRowY2 - 15) )/8][(  animWalk.pathY[  animWalk.step  ] + mapLayer6[i][1] -dropOffsets[i]/2 )/8] == 230) ;
                                        landedOnThird=( tileMap[(  animWalk.pathX[  animWalk.step ] + mapLayer6[i][0] - (menuRowY2 - 15) )/8][(  animWalk.pathY[  animWalk.step  ] + mapLayer6[i][1] -dropOffsets[i]/2 )/8] == 231) ;
                                break;
                                
                                case 5:

                                break;
                            }        
                                if (gameMode!=5) {
                            if ((landedOnFirst)||(landedOnSecond)||(landedOnThird)) {

                                   heldKeys[i]=false;
                                    animWalk.done=true;
                                    if (playerInBlast) {dead=true;cooldown2 = hitLarge;}  
                                    playerInBlast=false;
                                               
                                    // The explosion here sits 7 pixels further left and 5 higher
                                    // than this bomb's drawn position.
                                    blocks[i].setX(animWalk.pathX[  animWalk.step ] + mapLayer6[i][0]-(menuRowY2+7));                           //Explosion Sprite
                                    blocks[i].setY(animWalk.pathY[  animWalk.step  ] + mapLayer6[i][1] -dropOffsets[i]/2-5);
                                    blocks[i].setFrame(8);
                                    animWalk.pathX[  animWalk.step ] =animWalk.savedX;
                                    animWalk.pathY[  animWalk.step  ] =animWalk.savedY;
                                    animWalk.step=20;
                            } }
                       }

                        catch (Exception e) {
                                 // Unlike the first pair, this catch and the later ones log the
                                 // exception before ending the bomb.
                                 System.out.println(" Exception in middlebomb "+e);
                                  heldKeys[i]=false;
                                    animWalk.done=true;
                                     animWalk.pathX[  animWalk.step ] =animWalk.savedX;
                                     animWalk.pathY[  animWalk.step  ] =animWalk.savedY;
                                     animWalk.step=20;
                        }
        
                             if(((animWalk.pathY[  animWalk.step  ] + mapLayer6[i][1]-cameraY-dropOffsets[i]/2 >  289) && (gameMode==5))
                                        ) {                                  //Bomb reached the bottom of the screen.

                                heldKeys[i]=false;
                                 animWalk.done=true;
                                 if ((playerInBlast)&&(playerY>260)) {dead=true;cooldown2 = hitLarge;} 
                                 playerInBlast=false;
                                 blocks[i].setX(animWalk.pathX[  animWalk.step ] + mapLayer6[i][0]-(menuRowY2-15));                           //Explosion Sprite
                                 blocks[i].setY(animWalk.pathY[  animWalk.step  ] + mapLayer6[i][1] -dropOffsets[i]/2);
                                 blocks[i].setFrame(8);
                                 animWalk.pathX[  animWalk.step ] =animWalk.savedX;
                                 animWalk.pathY[  animWalk.step  ] =animWalk.savedY;
                                 animWalk.step=20;
                    }     

                           if ((!animWalk.done)) {

                               BaseCanvas.drawImage(graphics, imgBackground, animWalk.pathX[  animWalk.step ] + mapLayer6[i][0] -cameraX  - menuRowY2 , animWalk.pathY[  animWalk.step  ] + mapLayer6[i][1] -cameraY-dropOffsets[i]/2, 20);
                           }
                    }
       
                    
                    // Right-hand twin of the bomb above, with menuRowY2 added and a drift of +5.
                    if (guardFlags[i]) {
                        if (iconC.step<(iconC.pathLength - 10) ) {

                            iconC.savedX=iconC.pathX[  iconC.step ] ;             //Store the current values.
                            iconC.savedY=iconC.pathY[  iconC.step ] ;
                            iconC.step+=10;
                            iconC.done=false;
                        }     

                        else {
                            iconC.pathX[  iconC.step ]+=5;
                            iconC.pathY[  iconC.step ]+=10;           //falling down by 10
                        }
                        
                        
                        if (intersects(playerX-2*playerWidth, playerY-playerHeight, 4*playerWidth, playerHeight,iconC.pathX[  iconC.step ] + mapLayer6[i][0] -cameraX + menuRowY2  , iconC.pathY[  iconC.step  ] + mapLayer6[i][1] -cameraY - dropOffsets[i]/2, imgBackground.getWidth() , imgBackground.getHeight() ) && !playerInBlast)          //Enlarged player hitbox
                        {
                            playerInBlast=true;
                        }
                        
                        try {
                                    //Tile collision
                            
                            switch (gameMode) {
                                case 1:

                                    break;

                                case 2:
                                        landedOnFirst=( tileMap[(  iconC.pathX[  iconC.step ] + mapLayer6[i][0] + menuRowY2 )/8][(  iconC.pathY[  iconC.step  ] + mapLayer6[i][1] -dropOffsets[i]/2 )/8] == 0) ;
                                        landedOnSecond=( tileMap[(  iconC.pathX[  iconC.step ] + mapLayer6[i][0] + menuRowY2 )/8][(  iconC.pathY[  iconC.step  ] + mapLayer6[i][1] -dropOffsets[i]/2 )/8] == 101) ;
                                        landedOnThird=( tileMap[(  iconC.pathX[  iconC.step ] + mapLayer6[i][0] + menuRowY2 )/8][(  iconC.pathY[  iconC.step  ] + mapLayer6[i][1] -dropOffsets[i]/2 )/8] == 102) ;
                                break;

                                case 3:
                                        landedOnFirst=( tileMap[(  iconC.pathX[  iconC.step ] + mapLayer6[i][0] + menuRowY2 )/8][(  iconC.pathY[  iconC.step  ] + mapLayer6[i][1] -dropOffsets[i]/2 )/8] == 229) ;
                                        landedOnSecond=( tileMap[(  iconC.pathX[  iconC.step ] + mapLayer6[i][0] + menuRowY2 )/8][(  iconC.pathY[  iconC.step  ] + mapLayer6[i][1] -dropOffsets[i]/2 )/8] == 230) ;
                                        landedOnThird=( tileMap[(  iconC.pathX[  iconC.step ] + mapLayer6[i][0] + menuRowY2 )/8][(  iconC.pathY[  iconC.step  ] + mapLayer6[i][1] -dropOffsets[i]/2 )/8] == 231) ;
                                break;

                                case 5:

                                break;
                            }        
                             if (gameMode!=5) {
                             if ((landedOnFirst)||(landedOnSecond)||(landedOnThird)) {

                                  guardFlags[i]=false;
                                    iconC.done=true;
                                    if (playerInBlast) {dead=true;cooldown2 = hitLarge;}  
                                    playerInBlast=false;
                                              
                                    blocks[i].setX(iconC.pathX[  iconC.step ] + mapLayer6[i][0]+(menuRowY2));                           //Explosion Sprite
                                    blocks[i].setY(iconC.pathY[  iconC.step  ] + mapLayer6[i][1] -dropOffsets[i]/2);
                                    blocks[i].setFrame(8);
                                    iconC.pathX[  iconC.step ] =iconC.savedX;
                                    iconC.pathY[  iconC.step  ] =iconC.savedY;
                                    iconC.step=20;
                             } }
                       }

                        catch (Exception e) {
                                 System.out.println(" Exception in middlebombRight "+e);
                                  guardFlags[i]=false;
                                     iconC.done=true;
                                     iconC.pathX[  iconC.step ] =iconC.savedX;
                                     iconC.pathY[  iconC.step  ] =iconC.savedY;
                                     iconC.step=20;
                        }
        
                             if(((iconC.pathY[  iconC.step  ] + mapLayer6[i][1]-cameraY-dropOffsets[i]/2 >  289) && (gameMode==5))
                                        ) {                                  //Bomb reached the bottom of the screen.

                                 guardFlags[i]=false;
                                iconC.done=true;
                                 if ((playerInBlast)&&(playerY>260)) {dead=true;cooldown2 = hitLarge;} 
                                 playerInBlast=false;
                                 blocks[i].setX(iconC.pathX[  iconC.step ] + mapLayer6[i][0]+(menuRowY2));                           //Explosion Sprite
                                 blocks[i].setY(iconC.pathY[  iconC.step  ] + mapLayer6[i][1] -dropOffsets[i]/2);
                                 blocks[i].setFrame(8);
                                 iconC.pathX[  iconC.step ] =iconC.savedX;
                                 iconC.pathY[  iconC.step  ] =iconC.savedY;
                                 iconC.step=20;
                    }     

                           if ((!iconC.done)) {

                               BaseCanvas.drawImage(graphics, imgBackground, iconC.pathX[  iconC.step ] + mapLayer6[i][0] -cameraX  + menuRowY2 , iconC.pathY[  iconC.step  ] + mapLayer6[i][1] -cameraY- dropOffsets[i]/2, 20); 
                           }
                    }
                    
                    
                    // The third pair uses menuRowY3 as its offset. This one drifts left.
                    if (deadFlags[i]) {
                        if (animFall.step<(animFall.pathLength - 10) ) {

                            animFall.savedX=animFall.pathX[  animFall.step ] ;             //Store the current values.
                            animFall.savedY=animFall.pathY[  animFall.step ] ;
                            animFall.step+=10;
                            animFall.done=false;
                        }     

                        else {
                            animFall.pathX[  animFall.step ]-=5;
                            animFall.pathY[  animFall.step ]+=10;           //falling down by 10
                        }
                        
                        if (intersects(playerX-2*playerWidth, playerY-playerHeight, 4*playerWidth, playerHeight,animFall.pathX[  animFall.step ] + mapLayer6[i][0] -cameraX - (menuRowY3 + 15)  , animFall.pathY[  animFall.step  ] + mapLayer6[i][1] -cameraY - dropOffsets[i]/2, imgBackground.getWidth() , imgBackground.getHeight() ) && !playerInBlast)          //Enlarged player hitbox
                        {
                            playerInBlast=true;
                        }
                        
                        try {
                                    //Tile collision
                            
                            switch (gameMode) {
                                case 1:

                                    break;

                                case 2:
                                        landedOnFirst=( tileMap[(  animFall.pathX[  animFall.step ] + mapLayer6[i][0] - (menuRowY3 - 15) )/8][(  animFall.pathY[  animFall.step  ] + mapLayer6[i][1] -dropOffsets[i]/2 )/8] == 0) ;
                                        landedOnSecond=( tileMap[(  animFall.pathX[  animFall.step ] + mapLayer6[i][0] - (menuRowY3 - 15) )/8][(  animFall.pathY[  animFall.step  ] + mapLayer6[i][1] -dropOffsets[i]/2 )/8] == 101) ;
                                        landedOnThird=( tileMap[(  animFall.pathX[  animFall.step ] + mapLayer6[i][0] - (menuRowY3 - 15) )/8][(  animFall.pathY[  animFall.step  ] + mapLayer6[i][1] -dropOffsets[i]/2 )/8] == 102) ;
                                break;

                                case 3:
                                        landedOnFirst=( tileMap[(  animFall.pathX[  animFall.step ] + mapLayer6[i][0] - (menuRowY3 - 15) )/8][(  animFall.pathY[  animFall.step  ] + mapLayer6[i][1] -dropOffsets[i]/2 )/8] == 229) ;
                                        landedOnSecond=( tileMap[(  animFall.pathX[  animFall.step ] + mapLayer6[i][0] - (menuRowY3 - 15) )/8][(  animFall.pathY[  animFall.step  ] + mapLayer6[i][1] -dropOffsets[i]/2 )/8] == 230) ;
                                        landedOnThird=( tileMap[(  animFall.pathX[  animFall.step ] + mapLayer6[i][0] - (menuRowY3 - 15) )/8][(  animFall.pathY[  animFall.step  ] + mapLayer6[i][1] -dropOffsets[i]/2 )/8] == 231) ;
                                break;

                                case 5:

                                break;
                            }
                            
                             if (gameMode!=5) {
                             if ((landedOnFirst)||(landedOnSecond)||(landedOnThird)) {

                                    deadFlags[i]=false;
                                    animFall.done=true;
                                    if (playerInBlast) {dead=true;cooldown2 = hitLarge;}  
                                    playerInBlast=false;
                                                
                                    blocks[i].setX(animFall.pathX[  animFall.step ] + mapLayer6[i][0]-(menuRowY3-15));                           //Explosion Sprite
                                    blocks[i].setY(animFall.pathY[  animFall.step  ] + mapLayer6[i][1] -dropOffsets[i]/2);
                                    blocks[i].setFrame(8);
                                    animFall.pathX[  animFall.step ] =animFall.savedX;
                                    animFall.pathY[  animFall.step  ] =animFall.savedY;
                                    animFall.step=20;
                             } }
                       }

                        catch (Exception e) {
                                 System.out.println(" Exception in bigbomb"+e);
                                  deadFlags[i]=false;
                                    animFall.done=true;
                                    animFall.pathX[  animFall.step ] =animFall.savedX;
                                     animFall.pathY[  animFall.step  ] =animFall.savedY;
                                     animFall.step=20;
                        }
        
                             if(((animFall.pathY[  animFall.step  ] + mapLayer6[i][1]-cameraY-dropOffsets[i]/2 >  289) && (gameMode==5))
                                        ) {                                  //Bomb reached the bottom of the screen.

                                deadFlags[i]=false;
                                 animFall.done=true;
                                 if ((playerInBlast)&&(playerY>260)) {dead=true;cooldown2 = hitLarge;} 
                                 playerInBlast=false;
                                 blocks[i].setX(animFall.pathX[  animFall.step ] + mapLayer6[i][0]-(menuRowY3-15));                           //Explosion Sprite
                                 blocks[i].setY(animFall.pathY[  animFall.step  ] + mapLayer6[i][1] -dropOffsets[i]/2);
                                 blocks[i].setFrame(8);
                                 animFall.pathX[  animFall.step ] =animFall.savedX;
                                 animFall.pathY[  animFall.step  ] =animFall.savedY;
                                 animFall.step=20;
                    }     

                           if ((!animFall.done)) {

                                BaseCanvas.drawImage(graphics, imgBackground, animFall.pathX[  animFall.step ] + mapLayer6[i][0] -cameraX  - menuRowY3 , animFall.pathY[  animFall.step  ] + mapLayer6[i][1] -cameraY- dropOffsets[i]/2, 20);
                           }
                    }
                    
                    
                    // Right-hand twin of the bomb above, with menuRowY3 added and a drift of +5.
                    if (hitHighB[i]) {
                        if (iconD.step<(iconD.pathLength - 10) ) {

                            iconD.savedX=iconD.pathX[  iconD.step ] ;             //Store the current values.
                            iconD.savedY=iconD.pathY[  iconD.step ] ;
                            iconD.step+=10;
                            iconD.done=false;
                        }     

                        else {
                            iconD.pathX[  iconD.step ]+=5;
                            iconD.pathY[  iconD.step ]+=10;           //falling down by 10
                        }
                        
                        
                        if (intersects(playerX-2*playerWidth, playerY-playerHeight, 4*playerWidth, playerHeight,iconD.pathX[  iconD.step ] + mapLayer6[i][0] -cameraX + menuRowY3  , iconD.pathY[  iconD.step  ] + mapLayer6[i][1] -cameraY - dropOffsets[i]/2, imgBackground.getWidth() , imgBackground.getHeight() ) && !playerInBlast)          //Enlarged player hitbox
                        {
                            playerInBlast=true;
                        }
                        
                        try {
                                    //Tile collision
                            
                            switch (gameMode) {
                                case 1:

                                    break;

                                case 2:
                                        landedOnFirst=( tileMap[(  iconD.pathX[  iconD.step ] + mapLayer6[i][0] + menuRowY3 )/8][(  iconD.pathY[  iconD.step  ] + mapLayer6[i][1] -dropOffsets[i]/2 )/8] == 0) ;
                                        landedOnSecond=( tileMap[(  iconD.pathX[  iconD.step ] + mapLayer6[i][0] + menuRowY3 )/8][(  iconD.pathY[  iconD.step  ] + mapLayer6[i][1] -dropOffsets[i]/2 )/8] == 101) ;
                                        landedOnThird=( tileMap[(  iconD.pathX[  iconD.step ] + mapLayer6[i][0] + menuRowY3 )/8][(  iconD.pathY[  iconD.step  ] + mapLayer6[i][1] -dropOffsets[i]/2 )/8] == 102) ;
                                break;

                                case 3:
                                        landedOnFirst=( tileMap[(  iconD.pathX[  iconD.step ] + mapLayer6[i][0] + menuRowY3 )/8][(  iconD.pathY[  iconD.step  ] + mapLayer6[i][1] -dropOffsets[i]/2 )/8] == 229) ;
                                        landedOnSecond=( tileMap[(  iconD.pathX[  iconD.step ] + mapLayer6[i][0] + menuRowY3 )/8][(  iconD.pathY[  iconD.step  ] + mapLayer6[i][1] -dropOffsets[i]/2 )/8] == 230) ;
                                        landedOnThird=( tileMap[(  iconD.pathX[  iconD.step ] + mapLayer6[i][0] + menuRowY3 )/8][(  iconD.pathY[  iconD.step  ] + mapLayer6[i][1] -dropOffsets[i]/2 )/8] == 231) ;
                                break;

                                case 5:

                                break;
                            }
                            
                             if (gameMode!=5) {
                             if ((landedOnFirst)||(landedOnSecond)||(landedOnThird)) {

                                    iconD.done=true;
                                    if (playerInBlast) {dead=true;cooldown2 = hitLarge;}  
                                    playerInBlast=false;
                                    
                                    blocks[i].setX(iconD.pathX[  iconD.step ] + mapLayer6[i][0]+(menuRowY3));                           //Explosion Sprite
                                    blocks[i].setY(iconD.pathY[  iconD.step  ] + mapLayer6[i][1] -dropOffsets[i]/2);
                                    blocks[i].setFrame(8);
                                    hitHighB[i]=false;
                                    iconD.pathX[  iconD.step ] =iconD.savedX;
                                    iconD.pathY[  iconD.step  ] =iconD.savedY;
                                    iconD.step=20;
                             } }
                       }

                        catch (Exception e) {
                                 System.out.println(" Exception in bigbombright "+e);
                                  hitHighB[i]=false;
                                     iconD.done=true;
                                     iconD.pathX[  iconD.step ] =iconD.savedX;
                                     iconD.pathY[  iconD.step  ] =iconD.savedY;
                                     iconD.step=20;
                        }
        
                             if(((iconD.pathY[  iconD.step  ] + mapLayer6[i][1]-cameraY-dropOffsets[i]/2 >  289) && (gameMode==5))
                                        ) {                                  //Bomb reached the bottom of the screen.

                                 iconD.done=true;
                                 if ((playerInBlast)&&(playerY>260)) {dead=true;cooldown2 = hitLarge;} 
                                 playerInBlast=false;
                                 blocks[i].setX(iconD.pathX[  iconD.step ] + mapLayer6[i][0]+(menuRowY3));                           //Explosion Sprite
                                 blocks[i].setY(iconD.pathY[  iconD.step  ] + mapLayer6[i][1] -dropOffsets[i]/2);
                                 blocks[i].setFrame(8);
                                 hitHighB[i]=false;
                                 iconD.pathX[  iconD.step ] =iconD.savedX;
                                 iconD.pathY[  iconD.step  ] =iconD.savedY;
                                 iconD.step=20;
                    }     

                           if ((!iconD.done)) {

                               BaseCanvas.drawImage(graphics, imgBackground, iconD.pathX[  iconD.step ] + mapLayer6[i][0] -cameraX+ menuRowY3 , iconD.pathY[  iconD.step  ] + mapLayer6[i][1] -cameraY - dropOffsets[i]/2, 20);
                           }
                    }
                    
                }
        }         
        
            
        // Explosion sprites are painted for every block on each call, offset by the camera here,
        // because the landing code stores them in world coordinates.
        for (i = 0; i<blocks.length;  i++){
                    // The try sits inside the loop, so an exception only skips that block's own
                    // sprites and the rest still paint.
                    try {
            blocks[i].paint(graphics, - cameraX, - cameraY, 0);
  
            if(enabledD[i])
            blockSecondaries[i].paint(graphics, - cameraX, - cameraY, 0);
                    }
            catch(Exception e)
            {
                System.out.println(" Exception is  " + (renderY[i]/tileHeight));
            }
        }
    }
 }
