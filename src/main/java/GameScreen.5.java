import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseCanvas
{
   
	private Vector bullets;
	
	public static int tileWidth;
	public static int tileHeight;
	
    public Hud hud;   

    public Camera camera;
	
	public short maxHealth=100;
	public short health = maxHealth;
	
	public byte defaultState = 1;
	public byte cooldownMax= 2;
	public byte hitLarge = 3;
	public byte cooldown2=0;
	public byte hitKill = 4;
	
	public boolean dead;
	public boolean paused2;
	
	public boolean[] active;
	public boolean[] aliveFlags;
	
	public byte[] cellTypes;
	public boolean jumping;
	
	public boolean bonusActive;
	
	public boolean[] activeSlots;
	
	public static int gameMode;
    
    public Image cursorImage;
    public Image backdropB;
    public Image backdropC;
    
public short[][] tileMap; //для хранения, инициалайза и обнов карты индексов
    
    public Frame[] sheetA;
    public Frame[] gemFrames;
    public Frame[] sheetC;
    public Frame[] sheetD;
    public Frame[] flagFrames;
    public Frame[] doorFrames;
    public Frame[] cloudFrames;
    public Frame[] bombFrames;
    
    public short[][] mapLayer18;
    public short[][] flagPos;
    public short[][] doorPos2;
    public short [][] mapLayer21;
    public short [][] gemPos;
    public short [][] mapLayer23;
    public short [][] cloudPos;
    public short [][] bombPos;
    
    public static int playerX;
    public static int playerY;
    
    public static short enemyX[];
    public static int playerWidth, playerHeight;
    
    public static int cameraX;
    public static int cameraY;
    
    public Actor[] enemies2;
    
public int barMax ;
public int barFill ;
public int ammo2;
public int barLost;

public Image effectImage;

public boolean doorActive;
public int doorPhase;

public int eventTimer;

public boolean healthDropSpawned;
public boolean healthDropVisible;
public boolean ammoDropSpawned;
public boolean ammoDropVisible;

public int flyAx;
public int flyAy;

public int flyBx;
public int flyBy;

private int animFrame;
private int animTick;

public int flyOffset; // оффесты 2х доп эвентов

public short shotX;
public short shotY;

public int cooldown; // индекс последней пройденной двери
   
   private void drawFlyers(Graphics g) {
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
	        BaseCanvas.drawImage(g, backdropB, flyAx - cameraX, flyAy - cameraY, 20);
	        drawClipped(g, backdropC, backdropC.getWidth() / 4, backdropC.getHeight(), flyAx - cameraX - 7, flyAy - cameraY - flyOffset, animFrame);
	    }
	    if (ammoDropVisible) {
	        BaseCanvas.drawImage(g, cursorImage, flyBx - cameraX, flyBy - cameraY, 20);
	        drawClipped(g, backdropC, backdropC.getWidth() / 4, backdropC.getHeight(), flyBx - cameraX, flyBy - cameraY - flyOffset, animFrame);
	    }
	    // Проверка на столкновение с игроком
	    if (rectsOverlap(playerX - playerWidth / 2, playerY - playerHeight, playerWidth, playerHeight, flyAx - cameraX, flyAy - cameraY, backdropB.getWidth(), backdropB.getHeight()) && healthDropVisible) {
	        healthDropVisible = false;
	        health += 40;
	        // Picking up the health drop goes through applyHit so the bar is recomputed. This also
	        // subtracts the hit selected by cooldown2, so health 30 with cooldown2 at 1 ends at
	        // 69.
	        applyHit();
	    }
	    // Аналогичная проверка для другого объекта
	    if (rectsOverlap(playerX - playerWidth / 2, playerY - playerHeight, playerWidth, playerHeight, flyBx - cameraX, flyBy - cameraY, cursorImage.getWidth(), cursorImage.getHeight()) && ammoDropVisible) {
	        ammoDropVisible = false;
	        // When ammo runs out, jumping is cleared before the refill of 20.
	        if (ammo2 < 1) {
	            jumping = false;
	        }
	        ammo2 += 20;
	    }
	}
	   
   private void drawEnemies2(Graphics g) {
	    for (int i = 0; i < enemies2.length; i++) {
	        if (!aliveFlags[i]) {
	            enemies2[i].draw(g, -cameraX, -cameraY, 0);
	        }
	        // Проверка активности врага
	        if (active[i] && !aliveFlags[i]) {
	            // cellTypes[i] counts frames since the enemy became active. At 11 a drop may
	            // spawn, and at 12 aliveFlags[i] is set, so the enemy is neither drawn nor counted
	            // again.
	            cellTypes[i]++;
	            // Если cellTypes[i] равен 11, то устанавливаем флаги
	            if (cellTypes[i] == 11 && !ammoDropVisible && !healthDropVisible) {
	            	flyAx = enemyX[i]; //встанет где убитый упал
	                // playerY is in screen space, so adding cameraY gives a world Y 10 px above
	                // the player's feet.
	                flyAy = playerY + cameraY - 10;
	                flyBx = enemyX[i];
	                flyBy = playerY + cameraY - 10;
	                checkTriggers();
	            }
	        }
	        if (active[i]) {
	            if (cellTypes[i] % 12 == 0) {
	            	cellTypes[i]=12;
	            	aliveFlags[i]=true;
	            }
	        }
	    }
	}
    
    private void checkTriggers() {
   	 // Первое событие: здоровье ниже половины
       if (health < (maxHealth / 2) && !healthDropSpawned){
       	   // The health drop is considered only below half of maxHealth, and healthDropSpawned
       	   // blocks a second spawn while it is set.
       	   eventTimer = randomInRange(0, 2, 10);
       	   if (eventTimer == 1) {
       	       healthDropSpawned=true;
       	       healthDropVisible=true;
       	   }
       	}
   	 // Второе событие: мало патронов
		if (ammo2 < 30 && !ammoDropSpawned) {
               eventTimer = randomInRange(0, 1, 10);
                if (eventTimer == 1) {
                    ammoDropSpawned = true;
                    ammoDropVisible = true;
                }
            }
       }
    
   private void drawShots2(Graphics g) {

		for (int i = 0; i < bullets.size(); i++) {
			// Direction 0 moves right and 1 moves left, 7 px per frame. Other values leave the
			// shot in place.
			if (((Projectile) this.bullets.elementAt(i)).direction == 0) {
				((Projectile) this.bullets.elementAt(i)).x += 7;
			} else if(((Projectile) this.bullets.elementAt(i)).direction == 1) {
				((Projectile) this.bullets.elementAt(i)).x -= 7;
			}

			shotX = (short) ((Projectile) this.bullets.elementAt(i)).x;
			shotY = (short) ((Projectile) this.bullets.elementAt(i)).y;


			if (((Projectile) this.bullets.elementAt(i)).direction == 0) {
				drawClipped(g, effectImage, effectImage.getWidth() / 2, effectImage.getHeight(), shotX, shotY, 1);
			} else if (((Projectile) this.bullets.elementAt(i)).direction == 1) {
				drawClipped(g, effectImage, effectImage.getWidth() / 2, effectImage.getHeight(), shotX, shotY, 0);
			}

			// Снаряд исчезает на тайлах 104 и 105, а в режиме 2 ещё и на тайле 79
			if (tileMap[(shotX + cameraX) / tileWidth][(shotY + cameraY) / tileHeight] != 104
					&& tileMap[(shotX + cameraX) / tileWidth][(shotY + cameraY) / tileHeight] != 105
					&& !(tileMap[(shotX + cameraX) / tileWidth][(shotY + cameraY) / tileHeight] == 79 && gameMode == 2)) {
				if (rectsOverlap(shotX, shotY, 6, 2, playerX - (playerWidth / 2), playerY - playerHeight,
						playerWidth, playerHeight) && !paused2) {
					bullets.removeElementAt(i);
					dead = true;
					// A bullet hit selects the 1-point hit for applyHit.
					cooldown2 = defaultState;
				} else if (shotX + cameraX < cameraX || shotX + cameraX > cameraX + 240) {
					bullets.removeElementAt(i);
				}
			} else{
				bullets.removeElementAt(i);
			}

		}
	}
    private void applyHit() {
        // cooldown2 picks the hit size: defaultState costs 1 point, cooldownMax 3, hitLarge 25,
        // and hitKill sets health to zero. Any other value leaves health unchanged but still
        // redraws the bar.
        if (cooldown2 == defaultState) {
            health--;
        } else if (cooldown2 == cooldownMax) {
            health -= 3;
        } else if (cooldown2 == hitLarge) {
            health -= 25;
        } else if (cooldown2 == hitKill) {
            health = 0;
        }

        // Multiply before dividing so integer division keeps precision. With barMax 60 and health
        // 45 of 100, barFill is 60*45/100 = 27 and barLost is 33.
        barFill = barMax * health / maxHealth;
        barLost = barMax - barFill;

        // Обработка смерти
        if (health <= 0) {
            paused2 = true;
           
         // After death, health is restored to full, and paused2 stays set, so shots stop hitting
         // the player.
         health = maxHealth;
        }
    }
   // методы отрисовки для разных объектов на уровне
   private void drawObjects(Graphics g) {
		for (int i = 0; i < gemPos.length; i++) {
			// Only objects within 120 px outside either edge of the 240 px view, relative to
			// camera.x, are drawn.
			if (gemPos[i][0] - camera.x >= -120 && gemPos[i][0] - camera.x <= 360) {
				gemFrames[0].draw(g, gemPos[i][0] - cameraX, gemPos[i][1] - cameraY, 0);
			}
		}
		for (int i = 0; i < mapLayer23.length; i++) {
			if (mapLayer23[i][0] - camera.x >= -120 && mapLayer23[i][0] - camera.x <= 360) {
				sheetC[0].draw(g, mapLayer23[i][0] - cameraX, mapLayer23[i][1] - cameraY, 0);
			}
		}

		for (int i = 0; i < mapLayer21.length; i++) {
			sheetA[0].draw(g, mapLayer21[i][0] - cameraX, mapLayer21[i][1] - cameraY, 0);
		}
		for (int i = 0; i < mapLayer18.length; i++) {
			if (mapLayer18[i][0] - camera.x >= -120 && mapLayer18[i][0] - camera.x <= 360) {
				sheetD[0].draw(g, mapLayer18[i][0] - cameraX, mapLayer18[i][1] - cameraY, 0);
			}
		}
		for (int i = 0; i < doorPos2.length; i++) {
			if (doorPos2[i][0] - camera.x >= -120 && doorPos2[i][0] - camera.x <= 360) {
				doorFrames[0].draw(g, doorPos2[i][0] - cameraX, doorPos2[i][1] - cameraY, 0);
				// The trigger is a 25x10 box offset from the door. Checking cooldown != i keeps
				// the same door from firing again until another door is passed.
				if (rectsOverlap(playerX - (playerWidth / 2), playerY - playerHeight, playerWidth, playerHeight,
						doorPos2[i][0] - cameraX + 30, doorPos2[i][1] - cameraY - 25, 25, 10) && cooldown != i) {
					cooldown = i;
					doorActive = true;
					doorPhase=1;	
				}
			}
		}
		for (int i = 0; i < bombPos.length; i++) {
				if (bombPos[i][0] - camera.x >= -120 && bombPos[i][0] - camera.x <= 360) {
					bombFrames[0].draw(g, bombPos[i][0] - cameraX, bombPos[i][1] - cameraY, 0);
				}
			}
	}
   private void drawFlags(Graphics g) {
	   for (int i = 0; i < flagPos.length; i++) {
			if (flagPos[i][0] - camera.x >= -120 && flagPos[i][0] - camera.x <= 360) {
			flagFrames[0].draw(g, flagPos[i][0] - cameraX, flagPos[i][1] - cameraY, 0);
			}
		}
	   
   }
   private void drawClouds(Graphics g) {
		for (int i = 0; i < cloudPos.length; i++) {
			cloudFrames[0].draw(g, cloudPos[i][0] - cameraX, cloudPos[i][1] - cameraY , 0);
		}
	}
   
}
