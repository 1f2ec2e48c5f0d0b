/*
 * Runs a side-scrolling shooting game on a 128-pixel-square play area. A java.util.Timer task runs
 * every 100 ms and hands each tick to one screen according to screenState. The game canvas
 * repaints, and its paint advances play through updateGame. The submit form and the online-score
 * form each count down to their HTTP call. Otherwise the menu canvas runs its screen transitions.
 * Key handlers mostly set flags and state codes that the next tick or paint acts on. Nearly all
 * state lives in MIDlet fields, which the nested static classes reach through their owner
 * reference.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class EscapetoEngland_SE_128x160 extends MIDlet {
    Display display;
    MenuCanvas menuCanvas;
    GameCanvas gameCanvas;
    /**
     * Built anew each time the player chooses to submit a score. GameTimerTask calls its
     * tickSubmit only while screenState is 15, which NameEntryForm sets right after creating it.
     */
    SubmitForm submitForm;
    /**
     * Built anew each time the online list is opened from Hall of Fame. GameTimerTask calls its
     * updateForm only while screenState is 16.
     */
    ScoreForm scoreForm;
    /**
     * Created in the field initializer, so it exists before the constructor body runs. startApp
     * schedules it on the first start at a 100 ms period.
     */
    GameTimerTask timerTask = new GameTimerTask(this);
    /**
     * Stays null until the first startApp, which is how a later startApp call tells a resume from
     * a first start.
     */
    Timer timer;
    Random random;
    /**
     * Last raw offset picked by randomBetween before minVal is added. It is shared by calls with
     * every range, so a repeat is judged against whatever the previous call drew.
     */
    int lastRandom;
    int spareCount;
    int statusShown;
    int statusPage;
    /**
     * A positive value blocks firing and the 0 key's mode switch in GameCanvas.keyPressed. The
     * shown code only sets it to 0, or to -1 on key 7.
     */
    int fireCooldown;
    Image tarrImage;
    /**
     * Game frames painted since the game canvas was last made current, held at 2 once reached.
     * GameCanvas.refresh auto-pauses a hidden canvas only after this reaches 2, and menu state 10
     * and name entry set it back to 0.
     */
    public int introTicks;
    public boolean paused;
    /**
     * True when name entry was reached by accepting online submission on screen 14. NameEntryForm
     * then opens SubmitForm after saving instead of going back to the main menu.
     */
    public boolean promptForName;
    /**
     * Top edge of the scrolling text on the game-over screen (11) and on the submit offer (14).
     * Each paint of that screen moves it up 2 px, and the splash screen 20 puts both back to their
     * start values.
     */
    int gameOverY = 80, submitY = 110;
    /**
     * The high-score table as one string, delimited the way parseSettings reads it. NameEntryForm
     * rebuilds it after sorting and hands it to ConfigStore.
     */
    String savedSettings;
    String tempName, playerName;
    /**
     * Matched index for index with scoreValues. Slot 5 receives each new result before sortScores
     * runs, so the lowest entry ends up there. The Top Score screen lists only slots 0 to 4.
     */
    String[] scoreNames = {
            "Baxter",
            "Quill",
            "Morrow",
            "Tanner ",
            "Ellis",
            "Hale"
           };
    int[] scoreValues = {0,0,0,0,0,0};

    /**
     * Scratch values for the swap in sortScores. swapCount counts the swaps in one pass, so a pass
     * without any ends the sort.
     */
    public int tempScore;
    public int swapCount;
    /**
     * Built with the MIDlet, and its constructor installs a fresh nameField. The menu replaces it
     * with a new form each time name entry opens, so the field always starts empty.
     */
    public NameEntryForm nameForm = new NameEntryForm(this);
    public TextField nameField;
    int[][] buttonRects = {{8, 12, 40, 47, 39, 53}, {42, 13, 55, 47, 39, 53}, {76, 14, 68, 48, 39, 53}, {114, 50, 90, 54, 39, 53}, {67, 102, 66, 69, 39, 53}, {21, 87, 59, 59, 39, 53}};
    String[] hudLabels = {"Cops Ahead", "Speed", "Bullets", "Health", "Coal Meter", "Fire Meter"};
    public Image spareIcon;
    public Image spareBanner;
    public Image arrow270Image;
    public Image arrow90Image;
    public Image arrow0Image;
    public Image arrow180Image;
    public Image pressZeroImage;
    int transitionReady;
    int screenWidth;
    int screenHeight;
    int introTimer;
    int leftMargin;
    int topMargin;
    int menuY;
    int menuHeight;
    int itemHeight;
    int cursorY;
    int spareWidth;
    int lineChars;
    int scrollStep;
    int cursorBaseY;
    int spareHeight;
    int scrollOffset;
    int animTick;
    byte loadFlag = 0;
    byte screenState;
    byte progress;
    byte fadeStep;
    byte introDone;
    byte menuIndex;
    byte spareByte;
    byte replayFlag;
    byte lineHeight;
    byte spareMode;
    byte gameOverState;
    byte menuResult;
    boolean blockInput;
    boolean spareFlag;
    /**
     * Every width is 1, so in handleMenuInput the integer division by lineChars (18) gives 0 and
     * only the fixed +10 offset counts.
     */
    int[] choiceWidths = {1,1,1,1,1,1};
    int[] spareOptions = {1,1,1,1};
	/**
	 * In these texts '#' marks a forced line break for wrapText. initMenuText wraps entries 0, 1,
	 * 4 and 5, then turns every '#' into a space for display.
	 */
	public String[] helpTexts = {
			"1943. The World War rages on. Three soldiers- Jake, David and William have broken out of an enemy prison camp and have hijacked a powerful experimental motorboat in an attempt to escape to England. But the alarm has been sounded! Enemy forces are chasing the trio in their pursuit boats. Help Jake and David shoot at the enemy troops while William keeps the boat running at maximum power!",
		   "Press 0 to switch between the two shooters and the boat pilot. ## Controlling the two shooters:# Press 4/LEFT to aim left# Press 6/RIGHT to aim right # Press 2/UP to aim up # Press 8/DOWN to aim down. # Press 5/FIRE to shoot # Controlling the boat pilot: Press 5/FIRE when the power meter fills up to increase the speed of the boat.              ",
		   "",
		   "",
		   "List of top 10 players and their score. # Downloading data may take some time.This functionality is available  only with compatible handsets & operator networks.   ",

           "1943: EscapeToEngland # ©2007 # Example Studios Ltd.# All Rights Reserved # www.studio.example                                         "
			};
	/**
	 * menuIndex selects from this list counting from 1, and MenuCanvas.tick maps each index to a
	 * screen. The first label is rewritten on every menu tick to reflect whether a game is in
	 * progress or has finished.
	 */
	public String[] mainMenu = {
			"Escape!",
			"Escape Plan",
			"Controls",
			"Status Bar",
			"Top Score",
			"Hall of Fame",
			"About",
			"Exit"};
	public String[] gameModeItems = {
			"Practice Mode",
			"Play Mode",
			"Load Game",
			"Main Menu"};
	/**
	 * Shown on screen 9, which the game's key -6 or * opens once a game has started.
	 * MenuCanvas.tick maps index 1 to resume, 2 to a new game and 3 to the main menu.
	 */
	public String[] pauseMenuItems = {
			"Continue",
			"New Game",
			"Main Menu"};
    /**
     * Each vector receives the running character offsets where wrapText ended each line of the
     * matching helpTexts entry. They are appended to, never cleared, so initMenuText fills them
     * once.
     */
    public Vector introLines = new Vector();
    public Vector controlsLines = new Vector();
    public Vector aboutLines = new Vector();
    public Vector hallLines = new Vector();
    static final String TAG = "OOO";
    public boolean firstRun = true;
    public boolean hasPlayed = false;
    /**
     * killCount is copied into finalScore on the game-over screens. finalScore is the value stored
     * in slot 5 and sent by SubmitForm.
     */
    public int finalScore, spareScore, spareLevel, spareLives;
    int spareTimer;
    int pendingTicks;
    int lastPick;
    int spareLeft;
    int spareTop;
    int gameOverReason;
    int[] spareInts = new int[4];
    int[] spareCounts = new int[5];
    Image[][] frameImages = new Image[3][6];
    /**
     * Both rows hold the same seven frames. Columns 0 and 1 are the two walking poses, 2 the
     * attack pose, and 3 to 5 the dying frames. An enemy's row comes from enemyState[i][0].
     */
    Image[][] cobImages = new Image[2][7];
    /**
     * Per enemy: {cobImages row, animation state}. States 0 and 1 are the alternating walking
     * poses. -9 to -1 is an attack counting up to its hit at -1. 2 is the pose of an enemy that is
     * not alive, and 3 to 8 is the dying sequence; at 9 and above nothing is drawn.
     */
    int[][] enemyState = {{1, 1}, {0, 1}, {1, 0}, {1, 1}, {0, 0}, {0, 1}, {1, 1}, {1, 1}, {0, 0}, {1, 1}, {1, 0}, {0, 1}};
    /**
     * Per enemy, by column: 0 is x, 1 is the y lane (45, 65 or 85), 2 is the x velocity per frame,
     * 4 counts frames on screen since the last attack, 5 cycles 0..4, and 6 is the alive flag. The
     * game loops cover the first eleven rows.
     */
    int[][] enemyData = {{50, 65, 0, 0, 0, 1, 1}, {60, 45, 0, 1, 0, 1, 1}, {30, 85, 0, 2, 0, 1, 1}, {-10, 65, 0, 2, 0, 1, 1}, {-20, 45, 0, 1, 0, 1, 1}, {0, 85, 0, 1, 0, 1, 1}, {-100, 65, 0, 2, 0, 1, 1}, {-120, 45, 0, 0, 0, 1, 1}, {-150, 85, 0, 1, 0, 1, 1}, {-200, 65, 0, 1, 0, 1, 1}, {-180, 45, 0, 2, 0, 1, 1}, {-170, 85, 0, 2, 0, 1, 1}};
    int spareTicks;
    Image bulletImage;
    Image bloodImage;
    Image be1Image;
    Image be1fImage;
    Image be2Image;
    Image be3Image;
    Image be4Image;
    Image beImage;
    Image brImage;
    Image gImage;
    Image br1Image;
    Image br2Image;
    Image br2fImage;
    Image br3Image;
    Image br4Image;
    Image loadingImage;
    Image gameOverImage;
    Image lifeImage;
    Image speedImage;
    Image trainLifeImage;
    Image statusImage;
    /**
     * Animation state of each shooter, acted on by GameCanvas.paint. -9..-4 is a hidden wait and
     * -3..-1 a shown wait. 0 reloads 6 bullets, and 1..4 are the aiming poses, the only states
     * that can fire. 5..8 hand control to the other shooter after running dry, 10..15 flash the
     * hurt frames, and 16 returns to pose 1.
     */
    int anim2;
    int anim1;
    /**
     * Bullets left per shooter, 6 when full. The HUD draws one bullet icon for each.
     */
    int ammo2;
    int ammo1;
    /**
     * Which shooter, 1 or 2, the firing, damage and HUD apply to.
     */
    int activeShooter;
    /**
     * Ten lives each. The HUD draws the lost ones, and both reaching 0 ends the run.
     */
    int lives2;
    int lives1;
    /**
     * Set to 1 while a direction key is held and back to 0 on release. updateGame moves the
     * crosshair 5 px per frame for each set flag.
     */
    byte moveUp;
    byte moveDown;
    byte moveLeft;
    byte moveRight;
    Image targetImage;
    /**
     * Crosshair centre, kept within x 5..105 and y 45..105 by updateGame.
     */
    int playerX;
    int playerY;
    Image introImage;
    Image spareBackdrop;
    Image bgImage;
    Image spareLayer;
    Image hillImage;
    Image spareForeground;
    Image trainImage;
    Image tbkImage;
    /**
     * Derived from fuel early in each updateGame. It decides how enemies re-roll their velocity
     * and how fast the track scrolls.
     */
    int gameSpeed;
    /**
     * Scroll offsets of the three background layers. Each runs from 0 down to -screenWidth and
     * then wraps back to 0.
     */
    int bgX;
    int trackX;
    int farHillX;
    Image ground1Image;
    Image ground2Image;
    Image yesImage;
    Image noImage;
    Image continueImage;
    Image press51Image;
    Image press52Image;
    Image backImage;
    /**
     * Step of the power-push animation, 1 when idle. A push is accepted only at step 1.
     */
    int boatStep;
    /**
     * 1 while a power push is animating, 0 while the meter sweeps.
     */
    int boatState;
    Image panel1Image;
    Image panel2Image;
    Image panel3Image;
    /**
     * Sweeps between 0 and 48 in steps of 8 while boatState is 0. A push adds a ninth of it to
     * fuel.
     */
    int powerMeter;
    /**
     * Drives gameSpeed. It starts at 25, rises only through pushes up to a cap of 40, and drains
     * by 2 every 20 frames while above 4.
     */
    int fuel;
    /**
     * Direction of the meter sweep: 1 is down, 2 is up, and 0 means no sweep step has happened
     * yet.
     */
    int slideDir;
    /**
     * 1 is the shooting view and 2 the boat-pilot view; key 0 toggles between them.
     */
    int mode;
    /**
     * Frame counter running 1..100. The periodic work in updateGame keys off it.
     */
    int frame;
    /**
     * Set by a fire key, then consumed and cleared by the next updateGame whether or not it hits.
     */
    int fireRequested;
    /**
     * Number of enemies shot; it becomes the score.
     */
    int killCount;
    /**
     * Enemies that got past the right side. More than 25 ends the run.
     */
    int escapeCount;
    /**
     * Rises once every tenth frame. At 400 the enemies retreat, and above 420 the run ends.
     */
    int distance;
    /**
     * How the last run ended: 1 means both shooters fell, 2 means too many enemies got by, 3 means
     * the chase distance was reached. The game-over screen shows a separate message for 3.
     */
    int endState;

    // Advances one frame of gameplay: enemies, aiming, scrolling and the boat power meter.
    public void updateGame() {
        // The chase's distance grows every tenth frame. From 400 the enemies fall back, and past 420
        // the chase ends.
        if (frame % 10 == 0) {
            distance++;
        }

        // frame runs 1..100 and wraps. 100 is a multiple of 2, 10 and 20, so the work done every
        // 2nd, 10th and 20th frame stays evenly spaced across the wrap.
        if (++frame > 100) {
            frame = 1;
        }

        // endState is set after returnToMenu has already switched to the game-over screen; the
        // rest of this frame still runs.
        if (escapeCount > 25) {
            returnToMenu();
            endState = 2;
        }

        // An active shooter in an aiming pose with no bullets is moved to state 5, where paint
        // starts the hand-off to the other shooter. Because of the else, at most one shooter
        // changes per frame.
        if (ammo1 <= 0 && anim1 < 5 && anim1 > 0 && activeShooter == 1) {
            anim1 = 5;
        } else if (ammo2 <= 0 && anim2 < 5 && anim2 > 0 && activeShooter == 2) {
            anim2 = 5;
        }

        // An on-screen walking enemy (0 < x < 70) counts frames in column 4. From 40 on, it
        // attacks on any frame where randomBetween(0, 30) gives 5: it enters state -9 and its
        // velocity is zeroed. Clearing every enemy's counter means the next attack needs another
        // 40 frames of build-up.
        for (int i = 0; i < 11; i++) {
            if (enemyData[i][0] < 70 && enemyData[i][0] > 0 && (enemyState[i][1] == 1 || enemyState[i][1] == 0)) {
                enemyData[i][4] = enemyData[i][4] + 1;

                if (enemyData[i][4] >= 40) {
                    int myChance = randomBetween(0, 30);

                    if (myChance == 5) {
                        enemyState[i][1] = -9;
                        enemyData[i][2] = 0;

                        for (int k = 0; k < 11; k++) {
                            enemyData[k][4] = 0;
                        }
                    }
                }
            }
        }

        // An enemy that is not alive and has drifted left past x -50 is reborn off the left edge.
        // It is placed at x -250..-50, marked alive, moving right at 4..6 px per frame, in a lane
        // picked from 65, 45 or 85.
        for (int i = 0; i < 11; i++) {
            if (enemyData[i][6] == 0) {
                if (enemyData[i][0] < -50) {
                    enemyData[i][6] = 1;
                    enemyData[i][2] = randomBetween(4, 6);
                    enemyData[i][0] = randomBetween(-250, -50);

                    int lane = randomBetween(1, 3);

                    if (lane == 1) {
                        enemyData[i][1] = 65;
                    } else if (lane == 2) {
                        enemyData[i][1] = 45;
                    } else if (lane == 3) {
                        enemyData[i][1] = 85;
                    }
                }
            }
        }

        // Every 20th frame fuel drops by 2, but only while it is above 4, so the drain alone stops
        // at 3 or 4. Example: from 25 it falls 23, 21 ... 5, 3 and stays there.
        if (frame % 20 == 0) {
            if (fuel > 4) { fuel -= 2; }
        }

        // Example: fuel 25 gives 25/6 + 1 = 5, the cap of 40 gives 7, and fuel 3 gives 1.
        gameSpeed = (fuel / 6) + 1;

        // Every second frame each animation state steps up by one. An alive enemy that passes 1
        // returns to 0, so walking alternates poses 0 and 1. An attack started at -9 reaches -1
        // after eight steps. Enemies that are not alive keep counting through the dying states.
        for (int i = 0; i < 11; i++) {
            if (frame % 2 == 0) {

                if (++enemyState[i][1] > 1) {
                    if (enemyData[i][6] == 1) { enemyState[i][1] = 0; }
                }
            }
        }

        for (int i = 0; i < 11; i++) {

            if (++enemyData[i][5] > 4) {
                enemyData[i][5] = 0;
            }
        }

        // Moving right past x 400 counts as an enemy getting by. It re-enters at x -150..-100
        // marked not alive and escapeCount goes up. More than 25 of these ends the run at the top
        // of this method.
        for (int i = 0; i < 11; i++) {
            enemyData[i][0] += enemyData[i][2];

            if (enemyData[i][0] > 400) {
                enemyData[i][0] = randomBetween(-150, -100);
                enemyData[i][6] = 0;
                escapeCount++;
            }

            // Every tenth frame each enemy's velocity is re-rolled by gameSpeed. Above 6, enemies
            // right of x 20 fall back at -3..-1 and those left of it get 0..1. At 5 or 6 all get
            // 0..1. At 4 or less, those for which randomBetween(0, 4) returns 2 get 1..3 and close
            // in. An enemy exactly at x 20 with gameSpeed above 6 keeps its velocity.
            if (frame % 10 == 0 && gameSpeed > 6 && enemyData[i][0] > 20) {
                enemyData[i][2] = randomBetween(-3, -1);
            } else if (frame % 10 == 0 && gameSpeed > 6 && enemyData[i][0] < 20) {
                enemyData[i][2] = randomBetween(0, 1);
            } else if (frame % 10 == 0 && gameSpeed <= 6 && gameSpeed > 4) {
                enemyData[i][2] = randomBetween(0, 1);
            } else if (frame % 10 == 0 && gameSpeed <= 4 && randomBetween(0, 4) == 2) {
                enemyData[i][2] = randomBetween(1, 3);
            }

            // Enemies that are not alive always move left at 5 px, overriding the re-roll, so they
            // reach the x -50 respawn line.
            if (enemyData[i][6] == 0) {
                enemyData[i][2] = -5;
            }
        }

        // Aiming, shooting and scrolling happen only in the shooting view; in the boat view the
        // layers stand still.
        if (mode == 1) {

            // A shot hits the first live enemy, in index order, whose box x+18..x+35, y-2..y+12
            // (bounds excluded) holds the crosshair. For example, an enemy at (50, 65) is hit for
            // crosshair x 69..84 and y 64..76. Clearing fireRequested on a hit stops the same shot
            // from killing a second enemy.
            for (int i = 0; i < 11; i++) {
                if (fireRequested == 1) {
                    if (enemyData[i][6] == 1 && playerX > enemyData[i][0] + 18 && playerX < enemyData[i][0] + 35 && playerY > enemyData[i][1] - 2 && playerY < enemyData[i][1] + 12) {
                        killCount++;
                        fireCooldown = 0;
                        enemyState[i][1] = 3;
                        enemyData[i][6] = 0;
                        fireRequested = 0;
                    }
                }
            }

            // Clearing here also drops a missed shot, so fireRequested never carries into a later
            // frame.
            fireRequested = 0;

            // Each held direction moves the crosshair 5 px per frame, and each axis is clamped
            // right after its own move. Holding opposite keys together therefore leaves the
            // crosshair in place, except at the edges.
            if (moveRight == 1) {
                playerX += 5;
            }

            if (playerX > 105) {
                playerX = 105;
            }

            if (moveLeft == 1) {
                playerX -= 5;
            }

            if (playerX < 5) {
                playerX = 5;
            }

            if (moveDown == 1) {
                playerY += 5;
            }

            if (playerY > 105) {
                playerY = 105;
            }

            if (moveUp == 1) {
                playerY -= 5;
            }

            if (playerY < 45) {
                playerY = 45;
            }

            // The pose follows the crosshair. With playerY above screenHeight/2 + 30 (94) the pose
            // is 1. Otherwise x up to 50 gives 2, 51..100 gives 3, and above 100 gives 4. Any
            // state under 10 is overwritten while bullets remain, so the wait, reload and hand-off
            // states play out only at 0 bullets; hurt states from 10 up are left alone.
            if (ammo1 > 0 && anim1 < 10) {

                if (playerY > screenHeight / 2 + 30) {
                    anim1 = 1;
                } else if (playerX > 0 && playerX <= 50) {
                    anim1 = 2;
                } else if (playerX > 50 && playerX <= 100) {
                    anim1 = 3;
                } else if (playerX > 100 && playerX < screenWidth) {
                    anim1 = 4;
                }
            }

            // Both shooters' poses are updated, not just the active one's, so the idle shooter is
            // already aimed when control passes to it.
            if (ammo2 > 0 && anim2 < 10) {

                if (playerY > screenHeight / 2 + 30) {
                    anim2 = 1;
                } else if (playerX > 0 && playerX <= 50) {
                    anim2 = 2;
                } else if (playerX > 50 && playerX <= 100) {
                    anim2 = 3;
                } else if (playerX > 100 && playerX < screenWidth) {
                    anim2 = 4;
                }
            }

            // Parallax: each frame the middle layer moves 5 + gameSpeed/4 px, the track 1 +
            // gameSpeed px and the hills 3 px. Paint draws each layer at x and x + screenWidth, so
            // wrapping to 0 after a full width keeps the strip continuous. Example: at gameSpeed 5
            // the middle layer and the track both move 6 px.
            bgX -= (5 + (gameSpeed / 4));
            trackX -= (1 + gameSpeed);
            farHillX -= 3;

            if (bgX <= -screenWidth) {
                bgX = 0;
            }

            if (trackX <= -screenWidth) {
                trackX = 0;
            }

            if (farHillX <= -screenWidth) {
                farHillX = 0;
            }

        } else if (mode == 2) {

            // The meter moves by 8 and turns at the limits. From 0 upward it goes 8, 16 ... 48,
            // then back down 40 ... 0. A slideDir of 0 does not move it until the powerMeter <= 0
            // test sets the direction to 2.
            if (boatState == 0) {
                if (this.slideDir == 1) {
                    powerMeter -= 8;
                }

                if (this.slideDir == 2) {
                    powerMeter += 8;
                }

                if (powerMeter >= 45) {
                    this.slideDir = 1;
                }

                if (powerMeter <= 0) {
                    this.slideDir = 2;
                }
            }

            // A push lasts six steps, one per even frame, about 12 frames in all. Then boatStep
            // returns to 1, boatState to 0 and the meter to 0, so the next push starts from an
            // empty meter.
            if (frame % 2 == 0) {
                if (boatState == 1) {
                    ++boatStep;
                    if (boatStep > 6) {
                        boatStep = 1;
                        boatState = 0;
                        powerMeter = 0;
                    }
                }
            }

        }

        // From distance 400 every enemy is sent left at 5 px per frame. gameSpeed is set to 12
        // here, after this frame's re-roll and scrolling have already used the fuel-based value.
        if (distance >= 400) {
            for (int i = 0; i < 11; i++) {
                enemyData[i][2] = -5;
                gameSpeed = 12;
            }
        }

        // Ending with endState 3 makes the game-over screen show the chase-continues message.
        if (distance > 420) {
            returnToMenu();
            endState = 3;
        }
    }

    public void returnToMenu() {
        if (endState != 3) {
        }

        // replayFlag 1 relabels the first main-menu entry "Play again" and makes choosing it reset
        // the game. Screen 11 is the game-over screen, and from the next tick the timer drives the
        // menu canvas instead of the game.
        replayFlag = 1;
        screenState = 11;
        display.setCurrent(menuCanvas);
    }

    public EscapetoEngland_SE_128x160() {
        // The game canvas constructor sets screenWidth and screenHeight to 128, which the menu
        // layout reads. The menu canvas constructor loads the menu button images.
        menuCanvas = new MenuCanvas(this);
        gameCanvas = new GameCanvas(this);
        display = Display.getDisplay(this);
    }

    public void startApp() {
        // A resume after pauseApp finds the timer running and leaves the game where it was.
        if (timer != null) {
            return;
        }
        // The first start begins at the loading screen (state 0) with the first menu entry
        // selected.
        random = new Random();
        screenState = 0;
        progress = 0;
        transitionReady = 0;
        loadFlag = 0;
        menuIndex = 1;
        gameOverState = 11;

        // All sprites load in one try block, so a missing file stops the loads after it and leaves
        // those images null; the error is only logged.
        try {

            this.panel1Image = Image.createImage("/panal1.png");

            this.panel2Image = Image.createImage("/panal2.png");

            this.trainImage = Image.createImage("/train.png");

            this.tbkImage = Image.createImage("/tbk.png");

            this.targetImage = Image.createImage("/target.png");

            this.be1Image = Image.createImage("/be1.png");

            this.be1fImage = Image.createImage("/be1_f.png");

            this.be2Image = Image.createImage("/be2.png");

            this.be3Image = Image.createImage("/be3.png");

            this.be4Image = Image.createImage("/be4.png");

            this.br1Image = Image.createImage("/br1.png");

            this.br2Image = Image.createImage("/br2.png");

            this.br2fImage = Image.createImage("/br2_f.png");

            this.br3Image = Image.createImage("/br3.png");

            this.br4Image = Image.createImage("/br4.png");

            cobImages[0][0] = Image.createImage("/cob1.png");
            cobImages[0][1] = Image.createImage("/cob2.png");
            cobImages[0][2] = Image.createImage("/cob3.png");
            cobImages[0][3] = Image.createImage("/cob4.png");
            cobImages[0][4] = Image.createImage("/cob5.png");
            cobImages[0][5] = Image.createImage("/H1.png");
            cobImages[0][6] = Image.createImage("/H2.png");
            cobImages[1][0] = Image.createImage("/cob1.png");
            cobImages[1][1] = Image.createImage("/cob2.png");
            cobImages[1][2] = Image.createImage("/cob3.png");
            cobImages[1][3] = Image.createImage("/cob4.png");
            cobImages[1][4] = Image.createImage("/cob5.png");
            cobImages[1][5] = Image.createImage("/H1.png");
            cobImages[1][6] = Image.createImage("/H2.png");

            this.lifeImage = Image.createImage("/life.png");

            this.speedImage = Image.createImage("/speed.png");

            this.trainLifeImage = Image.createImage("/train-life.png");

            this.bulletImage = Image.createImage("/bulet.png");

            this.bloodImage = Image.createImage("/khoon.png");

            this.beImage = Image.createImage("/be.png");

            this.brImage = Image.createImage("/br.png");

            this.gImage = Image.createImage("/g.png");

            this.tarrImage = Image.createImage("/tarr.png");

        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("Unable to create loading");
        }

        // parseSettings catches its own exceptions, so a missing or malformed string leaves the
        // slots it did not reach at their built-in defaults.
        savedSettings = ConfigStore.loadConfig();
        parseSettings( savedSettings );
        // The timer starts last, once images and scores are in place. Its first run is immediate,
        // and the period is 100 ms.
        timer = new Timer();
        timer.schedule(timerTask, 0L, 100L);
        display.setCurrent(menuCanvas);
    }

    /**
     * Nothing is stopped here; the timer keeps running, and GameCanvas.refresh pauses play itself
     * once the game canvas is no longer shown.
     */
    public void pauseApp() {
    }

    public void destroyApp(boolean destroyable) {
        // The timer is the only background work, so cancelling it stops every tick. The menu's
        // Exit path calls this before notifyDestroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Returns minVal plus an offset in 0..maxVal-minVal. An offset equal to the previous call's is
     * nudged up by diff/3, then moved by diff/2 if it has reached 0 or maxVal. Example (0, 30): a
     * repeated 29 becomes 39, which is at least 30, so 24 is returned. Example (-250, -50): a
     * repeated 100 becomes 166, which is at least -50, so it drops to 66 and -184 is returned.
     */
    public int randomBetween(int minVal, int maxVal) {
        int diff = maxVal - minVal;

        // A zero-width range returns at once, without drawing a number or touching lastRandom.
        if (diff == 0) {
            return maxVal;
        } else {
            // nextInt % (diff + 1) lies in -diff..diff, so its absolute value is in 0..diff; for
            // (1, 3) that is 0, 1 or 2.
            int newRand = Math.abs(random.nextInt() % (diff + 1));
            if(newRand ==this.lastRandom) {
	        	newRand+=(diff/3);
	        	if(newRand<=0) newRand+=(diff/2);
                else if(newRand>=maxVal) newRand-=(diff/2);

	        }

            this.lastRandom=newRand;
            return minVal + Math.abs(newRand);
        }
    }

    /**
     * Splits text into lines of at most limit+1 characters. Each line's end is appended to lineEnds
     * as a running character offset. The rightmost '#' in the window forces the break. Without one
     * the line breaks at the last space, or at limit if there is no space. The text must be longer
     * than limit, because the last line reads the previous entry.
     */
    public void wrapText(String text, Vector lineEnds, int limit) {
        int lineIndex = 0;
        boolean finished = false;
        boolean breakFound = true;
        int startPos = 0;
        int pos = 0;
        System.out.println("tt" + text.length());
        while (finished == false) {
            if (text.length() > limit) {
                pos = limit;

                // The window holds limit + 1 characters, so a break can fall on index limit
                // itself.
                String line = text.substring(0, pos + 1);

                if (lineIndex != 0) {
                    startPos = ((Integer) lineEnds.elementAt(lineIndex - 1)).intValue();
                }

                // The first pass searches for '#' from the right end of the window. Reaching index
                // 0 without finding one switches to the space search, with pos back at limit.
                while (line.charAt(pos) != '#' && breakFound == true) {
                    pos--;
                    if (pos <= 0) {
                        pos = limit;
                        breakFound = false;
                    }
                }

                // With no space in the window the line is cut hard at index limit. Example: "1943.
                // The World War rages..." with limit 18 has no '#'. The last space in the window
                // is at 15, so 16 is recorded and the next line starts at "War".
                while (line.charAt(pos) != ' ' && breakFound == false) {
                    pos--;
                    if (pos <= 0) {
                        pos = limit;
                        break;
                    }
                }

                // The break character goes with the finished line.
                text = text.substring(pos + 1, text.length());

                // The recorded end is pos + 2 for a '#' break and pos + 1 for a space or hard
                // break. After the first line, the previous line's end is added.
                if (lineIndex == 0) {
                    if (breakFound == true) {
                        lineEnds.addElement(new Integer(pos + 2));
                    } else {
                        lineEnds.addElement(new Integer(pos + 1));
                    }
                } else {

                    if (breakFound == true) {
                        lineEnds.addElement(new Integer(startPos + pos + 2));
                    } else {
                        lineEnds.addElement(new Integer(startPos + pos + 1));
                    }

                }

            } else {
                // The last line's end is the previous end plus the remaining length less one,
                // which leaves out the space appended at the bottom of the loop. lineIndex is at
                // least 1 here, because the first pass needs text longer than limit.
                startPos = ((Integer) lineEnds.elementAt(lineIndex - 1)).intValue();

                if (breakFound == true) {
                    lineEnds.addElement(new Integer(startPos + text.length() - 1));
                } else {
                    lineEnds.addElement(new Integer(startPos + text.length() - 1));
                }

                finished = true;

                lineEnds.trimToSize();

            }

            // Leading spaces after the break are trimmed, and one space is appended before the
            // next pass.
            text=text.trim().concat(" ");

            lineIndex++;

            // breakFound goes back to true so that each new line searches for '#' first.
            breakFound = true;
        }

    }

    // Settings format: name@score/name*score~name^score(name)score!name#score%name&score
    void parseSettings( String encodedData) {

        // Each field lies between delimiters located with indexOf, which finds their first
        // occurrences, so no name may contain any delimiter character. Example:
        // "Baxter@12/Quill*9~..." gives slot 0 Baxter with 12 and slot 1 Quill with 9. A failure
        // part way keeps the slots already filled.
        try {

            scoreNames[0] = encodedData.substring( 0, encodedData.indexOf('@') );
            scoreValues[0] = Integer.parseInt( encodedData.substring( encodedData.indexOf('@')+1, encodedData.indexOf('/') ) );

            scoreNames[1] = encodedData.substring( encodedData.indexOf('/')+1, encodedData.indexOf('*') );
            scoreValues[1] = Integer.parseInt( encodedData.substring( encodedData.indexOf('*')+1, encodedData.indexOf('~') ) );

            scoreNames[2] = encodedData.substring( encodedData.indexOf('~')+1, encodedData.indexOf('^') );
            scoreValues[2] = Integer.parseInt( encodedData.substring( encodedData.indexOf('^')+1, encodedData.indexOf('(') ) );

            scoreNames[3] = encodedData.substring( encodedData.indexOf('(')+1, encodedData.indexOf(')') );
            scoreValues[3] = Integer.parseInt( encodedData.substring( encodedData.indexOf(')')+1, encodedData.indexOf('!') ) );

            scoreNames[4] = encodedData.substring( encodedData.indexOf('!')+1, encodedData.indexOf('#') );
            scoreValues[4] = Integer.parseInt( encodedData.substring( encodedData.indexOf('#')+1, encodedData.indexOf('%') ) );

            scoreNames[5] = encodedData.substring( encodedData.indexOf('%')+1, encodedData.indexOf('&') );
            // The last score runs to the end of the string.
            scoreValues[5] = Integer.parseInt( encodedData.substring( encodedData.indexOf('&')+1, encodedData.length() ) );

        }
        catch(Exception e) {
            System.out.println("Here is an exception in reading Game settings" + e);
        }
    }

    /**
     * Bubble sort into descending score order, moving each name with its score. The strict < keeps
     * equal scores in their order, and a pass with no swap ends the sort early. Example: {9, 7, 5,
     * 3, 1, 8} becomes {9, 8, 7, 5, 3, 1} after four passes with one swap each, plus a fifth pass
     * with none.
     */
    public void sortScores() {

        for (int i = 0; i < scoreValues.length; i++) {
            swapCount = 0;
            // Each pass settles the smallest remaining score at the end, so pass i stops i slots
            // short.
            for (int j = 0; j < scoreValues.length - i - 1; j++) {
                if (scoreValues[j] < scoreValues[j + 1]) {
                    tempScore = scoreValues[j];
                    tempName = scoreNames[j];
                    scoreValues[j] = scoreValues[j + 1];
                    scoreNames[j] = scoreNames[j + 1];
                    scoreValues[j + 1] = tempScore;
                    scoreNames[j + 1] = tempName;
                    swapCount++;
                }
            }
            if (swapCount == 0) {
                break;
            }
        }

    }

    /**
     * Starts a fresh run: crosshair at (50, 50), shooting view, shooter 1 active, 10 lives and 6
     * bullets each, fuel 25. frame, powerMeter and slideDir keep their values from the previous
     * run.
     */
    public void resetGame() {
        fireCooldown = 0;
        firstRun = true;
        hasPlayed = false;
        progress = 0;
        finalScore = 0;
        bgX = 0;
        trackX = 0;
        farHillX = 0;
        mode = 1;
        boatStep = 1;
        playerX = 50;
        playerY = 50;
        // Both shooters start in the -6 wait state, but with bullets left updateGame replaces it
        // with an aiming pose on the first frame.
        anim1 = -6;
        anim2 = -6;
        activeShooter = 1;
        fireRequested = 0;
        lives2 = 10;
        lives1 = 10;
        fuel = 25;
        escapeCount = 0;
        killCount = 0;
        distance = 0;

        // The first eleven enemies start alive and standing still at x -200..10, mostly off the
        // left edge. Their lanes and animation states carry over.
        for (int i = 0; i < 11; i++) {
            enemyData[i][6] = 1;
            enemyData[i][0] = randomBetween(-200, 10);
            enemyData[i][2] = 0;
            enemyData[i][4] = 0;
        }

        moveRight = 0;
        moveLeft = 0;
        moveUp = 0;
        moveDown = 0;
        ammo1 = 6;
        ammo2 = 6;
    }

    /**
     * Turns pairs of hex digits into bytes, high digit first. A digit 0-9 maps by subtracting '0';
     * any other character maps by c - 'A' + 10, which gives 10..15 for uppercase A to F. Example:
     * "1F" gives 1*16 + 15 = 31, and "FF" gives 255, stored as the byte -1. A trailing odd
     * character is ignored.
     */
    public static byte[] parseHex(String hex) {
        hex.toUpperCase();
        byte[] arr = new byte[hex.length() / 2];
        int startIndex = 0;
        int i = 0;
        for (int j = hex.length() / 2; j > 0; j--) {
            int val = 0;
            if ((hex.charAt(i) >= '0') && (hex.charAt(i) <= '9')) {
                val += (hex.charAt(i) - 0x30) * 0x10;
            } else {
                val += (10 + (hex.charAt(i) - 0x41)) * 0x10;
            }
            if ((hex.charAt(i + 1) >= '0') && (hex.charAt(i + 1) <= '9')) {
                val += hex.charAt(i + 1) - 0x30;
            } else {
                val += 10 + (hex.charAt(i + 1) - 0x41);
            }

            arr[startIndex] = (byte) val;
            i += 2;
            startIndex++;
        }

        return arr;
    }

    /**
     * Lays out the scrolling text pages: 14 px lines, 5 lines per page (menuHeight 70 px) and 18
     * characters per wrapped line. scrollOffset moves by scrollStep (5) per key press.
     */
    public void initMenuText() {
        leftMargin = 30;
        topMargin = 30;
        menuY = 5;
        lineHeight = 14;
        cursorBaseY = menuY + 22;
        scrollOffset = 0;
        menuResult = 0;
        this.itemHeight = lineHeight;
        cursorY = cursorBaseY + 6;
        lineChars = 18;
        scrollStep = 5;
        menuHeight = lineHeight * scrollStep;
        finalScore = 0;

        // Wrapping must happen before the '#' replacement below, because wrapText relies on '#' to
        // find forced breaks. The display then shows spaces where the marks were.
        wrapText(helpTexts[0], introLines, lineChars);
        wrapText(helpTexts[1], controlsLines, lineChars);
        wrapText(helpTexts[4], hallLines, lineChars);
        wrapText(helpTexts[5], aboutLines, lineChars);

        // Entries 2 and 3 are empty and are left out of the wrapping above, because wrapText needs
        // text longer than the line width.
        for (int i = 0; i < helpTexts.length; i++) {
            helpTexts[i] = helpTexts[i].replace('#', ' ');
        }
    }

    /**
     * Returns 0 while paused. Otherwise the value is |nextInt % maxVal|, in 0..maxVal-1. When that
     * is at or below a positive minVal, it becomes minVal plus a recursive pick from 0..(maxVal -
     * value)/2. When it equals the previous pick, it moves by that same half-gap. Example (10,
     * 30): a raw 7 gives a half-gap of 11, so the result is 10 plus a value under 11. Each call
     * builds its own Random.
     */
    public int randomInRange(int minVal, int maxVal) {
        int newRand = 0;
        Random aRandom = new Random();

        if (paused == false) {
            newRand = aRandom.nextInt() % maxVal;
            if (newRand < 0) {
                newRand = -newRand;
            }

            int diff = maxVal - newRand;
            diff /= 2;
            if ((minVal > 0) && (newRand <= minVal)) {
                newRand = minVal + randomInRange(0, diff);
            }

            if (newRand == this.lastPick) {
                if (newRand < maxVal) {
                    newRand = newRand + diff;
                } else if (newRand >= maxVal) {
                    newRand = newRand - diff;
                }
            }

            lastPick = newRand;

            return newRand;
        } else {
            return 0;
        }
    }

    /**
     * Context 2 scrolls the text pages by direction and copies the new offset into MenuRenderer.
     * Context 1 moves cursorY unless blockInput is set. The shown callers use only context 2, with
     * plus or minus scrollStep.
     */
    public void handleMenuInput(int context, int direction) {
        switch (context) {
            case 1:
                if (blockInput != true) {
                    cursorY += direction;
                    if (screenState != 6) {
                        // With menuY 5 and lineHeight 14 the target is 24, so cursorY jumps to
                        // screenHeight - 30 (98) exactly when it lands on 14. Screens index
                        // choiceWidths by screenState - 3, except Hall of Fame (6), which uses
                        // entry 2.
                        if (cursorY + (choiceWidths[screenState - 3] / lineChars * lineHeight + 10) == menuY + lineHeight + 5) {
                            cursorY = screenHeight - 30;
                        }
                    } else if (cursorY + (choiceWidths[2] / lineChars * lineHeight + 10) == menuY + lineHeight + 5) {
                        cursorY = screenHeight - 30;
                    }
                }
                break;
            case 2:
                scrollOffset += direction;
                MenuRenderer.lastVisible = scrollOffset;
                MenuRenderer.pageStart = scrollOffset;
                MenuRenderer.needsRedraw = true;
                break;
            default:
                break;
        }
    }

    /**
     * Draws one of four prebuilt arrow images. Rotation 0 is centred on x, 90 and 270 are moved
     * down by half of size, and any other rotation draws nothing. The text pages use 0 above the
     * text and 180 below it.
     */
    public void drawArrow(Graphics g, int x, int y, int size, int rotation) {
        switch (rotation) {
            case 0:
                g.drawImage(arrow0Image, x - (size / 2), y, Graphics.TOP | Graphics.LEFT);
                break;
            case 90:
                g.drawImage(arrow90Image, x, y + (size / 2), Graphics.TOP | Graphics.LEFT);
                break;
            case 180:
                g.drawImage(arrow180Image, x, y, Graphics.TOP | Graphics.LEFT);
                break;
            case 270:
                g.drawImage(arrow270Image, x, y + (size / 2), Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    /**
     * A Form started by the menu with fetchTicks 1. It shows a wait line, fetches the online top
     * ten over HTTP on the tenth timer tick, and then lists the scores with a Back command.
     */
    static class ScoreForm extends Form implements CommandListener {

        /**
         * Rows of {name, score} text filled by parseScores, with room for eleven pairs.
         */
        private String[][] scores;
        private String responseText;
        private Command backCommand;
        private Alert errorAlert;
        /**
         * 0 when idle. The menu sets it to 1, and each timer tick while screenState is 16 adds
         * one. The fetch starts at FETCH_TICK, about 0.9 s after the wait line is appended, which
         * gives that line time to be shown.
         */
        int fetchTicks;
        public static final int FETCH_TICK = 10;
        public static final int MAX_SCORES = 10;
        public static final int SPARE_LIMIT = 2;
        private final EscapetoEngland_SE_128x160 owner;

        ScoreForm(EscapetoEngland_SE_128x160 owner) {
            super("Hall of fame");
            this.owner = owner;
            backCommand = new Command("Back", Command.BACK, 1);
            // Shown for 3 s over the menu canvas when a fetch fails.
            errorAlert = new Alert("Connection Error");
            errorAlert.setString("Couldn't retrieve data from the server.");
            errorAlert.setType(AlertType.ERROR);
            errorAlert.setTimeout(3000);
            setCommandListener(this);
        }

        public void updateForm() {
            if (fetchTicks == FETCH_TICK) {
                fetchScores();
            }
            if (fetchTicks == 1) {
                append("Please wait while retrieving online scores...");
            }
            if (fetchTicks > 0) {
                fetchTicks++;
            }
        }

        /**
         * Runs on the timer thread and blocks it until the reply is read. With a known content
         * length the body fills one buffer, however many reads that takes; otherwise it is read
         * byte by byte to the end of the stream. Each byte becomes one char, so only single-byte
         * text comes through unchanged. Any failure returns to the main menu behind a 3 s error
         * alert and empties the form.
         */
        public void fetchScores() {
            HttpConnection connection = null;
            InputStream playerNamesInputStream = null;
            try {
                scores = null;
                scores = new String[11][2];
                responseText = "";
                // The same game name as submitScore sends, so the list holds what was submitted.
                connection = (HttpConnection) Connector.open("http://203.0.113.10/wapsite/ShowScore.asp?game=Sholay&series=40&top=10");
                playerNamesInputStream = connection.openInputStream();
                connection.getType();
                int length = (int) connection.getLength();
                connection.getResponseCode();
                if (length > 0) {
                    byte[] rData = new byte[length];
                    new DataInputStream(playerNamesInputStream).readFully(rData);
                    for (int l = 0; l < rData.length; l++) {
                        responseText += (char) rData[l];
                    }
                } else {
                    int responseChar;
                    while (((responseChar = playerNamesInputStream.read()) != -1)) {
                        responseText += (char) responseChar;
                    }
                }
                parseScores();
            } catch (Exception ex) {
                // The left soft key that opened this form also armed a transition; it is cleared,
                // as Back does, so the menu does not reopen Hall of Fame.
                owner.screenState = 2;
                owner.transitionReady = 0;
                owner.display.setCurrent(errorAlert, owner.menuCanvas);
                while (size() > 0) {
                    delete(size() - 1);
                }
                ex.printStackTrace();
            } finally {
                // Listed or failed, the stream and the connection are released.
                try {
                    if (playerNamesInputStream != null) {
                        playerNamesInputStream.close();
                    }
                    if (connection != null) {
                        connection.close();
                    }
                } catch (IOException ex) {
                }
            }
        }

        /**
         * The reply separates fields with "~~", alternating name and score, so "Ann~~120~~Bob~~95"
         * fills {Ann, 120} and {Bob, 95}. delete(0) first removes the wait line. Any failure
         * during the split ends the listing silently.
         */
        private void parseScores() {
            try {
                delete(0);
                int i = 0;
                int w = 0;
                scores[i][w] = "";
                for (int k = 0; k < responseText.length(); k++) {
                    // On "~~" a name moves on to its score, and a score moves on to the next row's
                    // name. k++ skips the second '~'.
                    if ((responseText.charAt(k) == '~') && (responseText.charAt(k + 1) == '~')) {
                        if (w == 1) {
                            i++;
                            w = 0;
                        } else {
                            w++;
                        }
                        scores[i][w] = "";
                        k++;
                    } else {
                        scores[i][w] += responseText.charAt(k);
                    }
                }
                try {
                    while (size() > 0) {
                        delete(size() - 1);
                    }
                    append("Top 10 scores\n");
                    // At most MAX_SCORES rows are listed, numbered from 1 by row. A row with no
                    // name is skipped, as is a row with an empty name and no score, such as the
                    // one a trailing "~~" after a score opens.
                    for (int l = 0; l < MAX_SCORES; l++) {
                        if (scores[l][0] == null) {
                            continue;
                        }
                        if (scores[l][0].length() == 0 && scores[l][1] == null) {
                            continue;
                        }
                        append(l + 1 + ". " + scores[l][0] + " - " + scores[l][1] + "\n");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Back is added only once a list is shown. Clearing fetchTicks stops the count, so
                // the fetch is not repeated.
                addCommand(backCommand);
                fetchTicks = 0;
            } catch (Exception ex) {
            }
        }

        /**
         * Back returns to the main menu exactly as a failed fetch does, then empties the form and
         * drops the command.
         */
        public void commandAction(Command c, Displayable s) {
            if (c == backCommand) {
                owner.screenState = 2;
                owner.transitionReady = 0;
                owner.display.setCurrent(owner.menuCanvas);
                while (size() > 0) {
                    delete(size() - 1);
                }
                removeCommand(backCommand);
            }
        }
    }

    /**
     * Asks for a name of up to 7 characters, stores the finished run in the local table, and then
     * either opens SubmitForm or returns to the menu.
     */
    static class NameEntryForm extends Form implements CommandListener {

        private Command cancelCommand;
        private Command okCommand;
        private final EscapetoEngland_SE_128x160 owner;

        NameEntryForm(EscapetoEngland_SE_128x160 owner) {
            super("Enter Your Name");
            this.owner = owner;
            okCommand = new Command("OK", Command.SCREEN, 1);
            cancelCommand = new Command("Cancel", Command.CANCEL, 1);
            // The field is kept on the owner, so each new form replaces the owner's field with an
            // empty one.
            owner.nameField = new TextField("Your name:", "", 7, TextField.ANY);
            addCommand(okCommand);
            addCommand(cancelCommand);
            append(owner.nameField);
            setCommandListener(this);
        }

        public void commandAction(Command c, Displayable s) {
            if (c == okCommand) {
                // An empty name is ignored, and the form stays up.
                if (owner.nameField.getString().length() != 0) {
                    owner.playerName = owner.nameField.getString();

                    // The run takes slot 5, the hidden one, and sorting moves it into place.
                    // Example: with {9, 8, 7, 5, 3}, a 6 ends fourth and the 3 falls to slot 5; a
                    // score below all the others stays in slot 5.
                    owner.scoreValues[5]=owner.finalScore;
                    owner.scoreNames[5]=owner.playerName;
                    owner.sortScores();
                    // Rebuilt in the same delimiter order that parseSettings reads, so the next
                    // start restores this table.
                    owner.savedSettings = owner.scoreNames[0]+"@"+owner.scoreValues[0]+"/"+owner.scoreNames[1]+"*"+owner.scoreValues[1]+"~"+owner.scoreNames[2]+"^"+owner.scoreValues[2]+"("+owner.scoreNames[3]+")"+owner.scoreValues[3]+"!"+owner.scoreNames[4]+"#"+owner.scoreValues[4]+"%"+owner.scoreNames[5]+"&"+owner.scoreValues[5];
                    ConfigStore.saveConfig(owner.savedSettings);
                    System.out.println("store "+owner.savedSettings);
                    // transitionReady is cleared so the next menu tick does not act on an earlier
                    // request. replayFlag keeps the first menu entry as "Play again".
                    owner.introTicks = 0;
                    owner.transitionReady = 0;
                    owner.replayFlag = 1;
                    // promptForName is true only when the submit offer on screen 14 opened this
                    // form. screenState 15 makes the timer tick the new SubmitForm.
                    if (owner.promptForName == true) {
                        owner.screenState = 15;
                        owner.submitForm = new SubmitForm(owner);
                        owner.submitForm.setup(owner.finalScore, owner.playerName);
                        owner.display.setCurrent(owner.submitForm);
                    } else {
                        owner.screenState = 2;
                        owner.display.setCurrent(owner.menuCanvas);
                    }
                }
            } else if (c == cancelCommand) {
                // Cancel returns to the main menu without saving.
                owner.screenState = 2;
                owner.display.setCurrent(owner.menuCanvas);
            }
        }
    }

    /**
     * Sends one score to the online table. setup shows the name and score with OK. OK queues a
     * send, which tickSubmit starts on the tenth tick, and a failure offers Try Again.
     */
    static class SubmitForm extends Form implements CommandListener {

        private Command cancelCommand;
        private Command okCommand;
        private Command retryCommand;
        private TextField nameInput;
        private String playerName;
        private int score;
        /**
         * Presses of OK or Try Again since the last reset. Only the press that makes it 1 queues a
         * send, so extra presses while waiting do nothing.
         */
        private int submitState;
        /**
         * 0 until a send is queued. A press sets it to 1, and tickSubmit counts it up, sending
         * when it reaches 10.
         */
        public int waitTicks;
        private final EscapetoEngland_SE_128x160 owner;

        SubmitForm(EscapetoEngland_SE_128x160 owner) {
            super("Submit Points");
            this.owner = owner;
            okCommand = new Command("OK", Command.SCREEN, 1);
            retryCommand = new Command("Try Again", Command.SCREEN, 1);
            cancelCommand = new Command("Cancel", Command.CANCEL, 1);

            addCommand(cancelCommand);
            setCommandListener(this);
        }

        public void tickSubmit() {
            if (waitTicks > 0) {
                waitTicks++;
            }
            // waitTicks keeps counting past 10, so each queued send runs only once. About 0.9 s
            // passes first, which lets the wait line be shown.
            if (waitTicks == 10) {
                submitScore();
            }
        }

        // Percent-encodes a value for use in a URL query parameter.
        private static String encodeParam(String value) throws UnsupportedEncodingException {
            // Each UTF-8 byte outside letters, digits, '_', '-' and '.' becomes %XX in uppercase
            // hex. Example: "A&B" gives "A%26B", and 'ë' gives "%C3%AB".
            byte[] bytes = value.getBytes("UTF-8");
            StringBuffer out = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF turns negative Java bytes into 0..255, so both hex digits
                // index the table correctly.
                int ch = bytes[i] & 0xFF;
                if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || ch == '_' || ch == '-' || ch == '.') {
                    out.append((char) ch);
                } else {
                    out.append('%');
                    out.append("0123456789ABCDEF".charAt(ch >> 4));
                    out.append("0123456789ABCDEF".charAt(ch & 0xF));
                }
            }
            return out.toString();
        }

        public void submitScore() {
            HttpConnection connection = null;
            try {
                // Spaces become '_' before encoding, and the score is sent as a plain decimal.
                // HttpConnection sends the GET when getResponseCode is called. Any reply that
                // returns without an exception takes the success path below.
                connection = (HttpConnection) Connector.open("http://203.0.113.10/wapsite/SubmitScore.asp?game=Sholay&name=" + encodeParam(playerName.replace(' ', '_')) + "&score=" + score + "&series=40");
                connection.getResponseCode();
                while (size() > 0) {
                    delete(size() - 1);
                }
                removeCommand(okCommand);
                removeCommand(retryCommand);
                // A sent score ends back on the main menu; a failed one stays here with Try Again.
                owner.screenState = 2;
                owner.display.setCurrent(owner.menuCanvas);
            } catch (Exception ex) {
                ex.printStackTrace();
                removeCommand(okCommand);
                addCommand(retryCommand);
                // The name and score line stays; the wait text gives way to the failure.
                while (size() > 1) {
                    delete(size() - 1);
                }
                submitState = 0;
                append("Connection Failed\n");
            } finally {
                // Sent or failed, the connection is released.
                try {
                    if (connection != null) {
                        connection.close();
                    }
                } catch (IOException ex) {
                }
            }
        }

        /**
         * Cancel empties the form and returns to the menu at any time, even while a send is
         * queued. Once screenState leaves 15, the timer stops ticking this form.
         */
        public void commandAction(Command c, Displayable s) {
            if (c == cancelCommand) {
                while (size() > 0) {
                    delete(size() - 1);
                }
                removeCommand(okCommand);
                removeCommand(retryCommand);
                owner.screenState = 2;
                owner.display.setCurrent(owner.menuCanvas);
                submitState = 0;
            } else if (c == okCommand) {
                submitState++;
                if (submitState == 1) {
                    waitTicks = 1;
                    append("Submiting your score please wait...");
                }
            } else if (c == retryCommand) {
                submitState++;
                if (submitState == 1) {
                    waitTicks = 1;
                    // Retry keeps item 0, the name and score line, and replaces the failure text
                    // with the wait line.
                    while (size() > 1) {
                        delete(size() - 1);
                    }
                    append("Submiting your score please wait...");
                }
            }
        }

        /**
         * Called once on a new form before it is shown. It stores the score and a copy of the
         * name, and adds the name and score line as item 0, which the failure and retry paths keep
         * while trimming everything after it.
         */
        public void setup(int s, String name) {
            score = s;
            waitTicks = 0;
            submitState = 0;
            playerName = new String(name);
            append("Name " + name + "\nScore " + s + "\n");
            addCommand(okCommand);
        }

        public int getScore() {
            return score;
        }
    }

    /**
     * Runs on the Timer thread. The form ticks make their HTTP calls right here, which delays
     * later ticks until the call returns; the canvases only request a repaint.
     */
    static class GameTimerTask extends TimerTask {
        private final EscapetoEngland_SE_128x160 owner;

        GameTimerTask(EscapetoEngland_SE_128x160 owner) {
            this.owner = owner;
        }

        public void run() {
            // State 10 is play, 15 is score submission and 16 is the online list. Every other
            // state goes to the menu tick.
            if (owner.screenState == 10) {
                owner.gameCanvas.refresh();
            } else if (owner.screenState == 15) {
                owner.submitForm.tickSubmit();
            } else if (owner.screenState == 16) {
                owner.scoreForm.updateForm();
            } else {
                owner.menuCanvas.tick();
            }
        }
    }

    /**
     * The in-game screen. Each paint advances one frame through updateGame and then draws it; the
     * keys only set the owner's flags.
     */
    public static class GameCanvas extends Canvas {
        private final EscapetoEngland_SE_128x160 owner;

        public GameCanvas(EscapetoEngland_SE_128x160 owner) {
            this.owner = owner;

            owner.firstRun = true;
            owner.hasPlayed = false;
            // The play area is 128 x 128. paint keeps a red rule at y 128 and a black band below
            // it, outside the clip.
            owner.screenWidth = 128;

            owner.screenHeight = 128;
        }

        /**
         * Background layers load the first time the game canvas is shown rather than at start, and
         * the null checks keep them loaded after that.
         */
        public void showNotify() {
            try {

                if (owner.bgImage == null) {

                    owner.bgImage = Image.createImage("/bg2.png");
                }

                if (owner.hillImage == null) {

                    owner.hillImage = Image.createImage("/bg-hill1.png");
                }

                if (owner.ground1Image == null) {

                    owner.ground1Image = Image.createImage("/g1.png");
                }

                if (owner.ground2Image == null) {

                    owner.ground2Image = Image.createImage("/g2.png");
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                System.out.println("Unable to create intro");
            }
        }

        public void paint(Graphics g) {
            // The bottom band is drawn both before and after the frame; the second time the clip
            // is widened to reach it.
            g.setColor(0xFF, 0, 0);
            g.fillRect(0, 128, 128, 1);
            g.setColor(0, 0, 0);
            g.fillRect(0, 129, 128, 34);
            g.setClip(0, 0, 128, 128);

            if (owner.paused != true) {
                int counter1;

                // Gameplay advances once per paint, so its pace follows the repaint rate: one
                // frame per timer tick when every request is served.
                owner.updateGame();
                // introDone 1 marks a game in progress. The menu then labels its first entry
                // "Continue", and key -6 or * opens the pause menu. introTicks saturates at 2, and
                // refresh reads it.
                owner.introDone = 1;
                owner.introTicks++;

                if (owner.introTicks >= 2) {
                    owner.introTicks = 2;
                }

                g.setColor(0, 0, 0);
                g.fillRect(0, 0, owner.screenWidth, owner.screenHeight);
                g.setColor(0xFF, 0xFF, 0xFF);

                if (owner.mode == 1) {

                    g.drawImage(owner.hillImage, owner.farHillX, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(owner.hillImage, owner.farHillX + owner.screenWidth, 0, Graphics.TOP | Graphics.LEFT);

                    g.drawImage(owner.bgImage, owner.bgX, 47, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(owner.bgImage, owner.bgX + owner.screenWidth, 47, Graphics.TOP | Graphics.LEFT);

                    g.drawImage(owner.tbkImage, owner.trackX, 100, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(owner.tbkImage, owner.trackX + owner.screenWidth, 100, Graphics.TOP | Graphics.LEFT);

                    g.drawImage(owner.panel1Image, owner.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);

                    g.setColor(0, 0, 0);
                    // Escapes so far are shown at the top left, in black on the panel.
                    g.drawString(owner.escapeCount+"", 3, 1, Graphics.TOP | Graphics.LEFT);

                    g.setColor(0xff, 0xff, 0);

                    // Shows fuel + 5 followed by K, for example "30K" at the starting fuel of 25.
                    g.drawString(owner.fuel + 5+"K", 19, 1, Graphics.TOP | Graphics.LEFT);

                    if (owner.activeShooter == 1) {
                        g.drawImage(owner.beImage, owner.screenWidth - 2, 2, Graphics.TOP | Graphics.RIGHT);

                        // Ten life icons per lost life, placed two per pixel leftward from x 108.
                        // Example: 7 lives left draws 30 icons over x 94..108.
                        for (counter1 = 0; counter1 < 100 - owner.lives1 * 10; counter1++) {
                            g.drawImage(owner.lifeImage, 108 - (counter1 / 2), 9, Graphics.TOP | Graphics.LEFT);
                        }

                        // One icon per bullet, 5 px apart leftward from x 90, so six bullets cover
                        // x 65..90.
                        for (counter1 = 0; counter1 < owner.ammo1; counter1++) {
                            g.drawImage(owner.bulletImage, 90 - (counter1 * 5), 1, Graphics.TOP | Graphics.LEFT);
                        }
                    } else if (owner.activeShooter == 2) {
                        g.drawImage(owner.brImage, owner.screenWidth - 2, 2, Graphics.TOP | Graphics.RIGHT);

                        for (counter1 = 0; counter1 < 100 - owner.lives2 * 10; counter1++) {
                            g.drawImage(owner.lifeImage, 108 - (counter1 / 2), 9, Graphics.TOP | Graphics.LEFT);
                        }

                        for (counter1 = 0; counter1 < owner.ammo2; counter1++) {
                            g.drawImage(owner.bulletImage, 90 - (counter1 * 5), 1, Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    for (counter1 = 0; counter1 < 11; counter1++) {
                        try {

                            // An attacking enemy shows frame 2, with the tarr image beside it, for
                            // the whole countdown. When updateGame brings the state to -1, this
                            // paint lands the hit.
                            if (owner.enemyState[counter1][1] >= -9 && owner.enemyState[counter1][1] <= -1) {

                                g.drawImage(owner.cobImages[(owner.enemyState[counter1][0])][2], owner.enemyData[counter1][0], owner.enemyData[counter1][1], Graphics.TOP | Graphics.LEFT);

                            if (owner.enemyState[counter1][1] >= -9 && owner.enemyState[counter1][1] <= -1) {
                              g.drawImage(owner.tarrImage, owner.enemyData[counter1][0] + 26, owner.enemyData[counter1][1] - 7, Graphics.TOP | Graphics.LEFT);
                            }

                                // The hit is applied here in paint, not in updateGame. It costs
                                // the active shooter one life, starts that shooter's hurt
                                // animation at 10, and puts the enemy back to walking pose 1.
                                if (owner.enemyState[counter1][1] == -1) {

                                    owner.enemyState[counter1][1] = 1;

                                    if (owner.activeShooter == 1) {
                                        --owner.lives1;
                                        owner.anim1 = 10;

                                    } else if (owner.activeShooter == 2) {
                                        --owner.lives2;
                                        owner.anim2 = 10;
                                    }

                                    // Both shooters at 0 lives ends the run with endState 1. If
                                    // only one is at 0, control goes to the other, which starts at
                                    // -9.
                                    if (owner.lives1 <= 0 && owner.lives2 <= 0) {
                                        owner.returnToMenu();
                                        owner.endState = 1;
                                    } else if (owner.lives1 <= 0) {
                                        owner.activeShooter = 2;
                                        owner.anim2 = -9;
                                    } else if (owner.lives2 <= 0) {
                                        owner.activeShooter = 1;
                                        owner.anim1 = -9;
                                    }

                                    // Clearing every attack counter means updateGame needs at
                                    // least 40 more frames before it can start another attack.
                                    for (int k = 0; k < 11; k++) {
                                        owner.enemyData[k][4] = 0;
                                    }

                                }

                            } else if (owner.enemyState[counter1][1] == 2) {

                                // State 2 is reached only by an enemy that is not alive, since
                                // updateGame resets alive enemies above 1 to 0.
                                g.drawImage(owner.cobImages[(owner.enemyState[counter1][0])][owner.enemyState[counter1][1]], owner.enemyData[counter1][0], owner.enemyData[counter1][1], Graphics.TOP | Graphics.LEFT);

                            } else if (owner.enemyState[counter1][1] == 3) {

                                // The dying sequence advances one state per paint here, and
                                // updateGame's even-frame step can skip a state. At 9 and above
                                // nothing is drawn.
                                g.drawImage(owner.cobImages[(owner.enemyState[counter1][0])][owner.enemyState[counter1][1]], owner.enemyData[counter1][0], owner.enemyData[counter1][1], Graphics.TOP | Graphics.LEFT);
                                owner.enemyState[counter1][1] = 4;

                            } else if (owner.enemyState[counter1][1] == 4) {
                                g.drawImage(owner.cobImages[owner.enemyState[counter1][0]][3], owner.enemyData[counter1][0], owner.enemyData[counter1][1], Graphics.TOP | Graphics.LEFT);
                                owner.enemyState[counter1][1] = 5;

                            } else if (owner.enemyState[counter1][1] == 5) {
                                g.drawImage(owner.cobImages[owner.enemyState[counter1][0]][3], owner.enemyData[counter1][0], owner.enemyData[counter1][1], Graphics.TOP | Graphics.LEFT);
                                owner.enemyState[counter1][1] = 6;

                            } else if (owner.enemyState[counter1][1] == 6) {
                                g.drawImage(owner.cobImages[owner.enemyState[counter1][0]][4], owner.enemyData[counter1][0], owner.enemyData[counter1][1], Graphics.TOP | Graphics.LEFT);
                                owner.enemyState[counter1][1] = 7;

                            } else if (owner.enemyState[counter1][1] == 7) {

                                g.drawImage(owner.cobImages[owner.enemyState[counter1][0]][4], owner.enemyData[counter1][0], owner.enemyData[counter1][1], Graphics.TOP | Graphics.LEFT);
                                owner.enemyState[counter1][1] = 8;

                            } else if (owner.enemyState[counter1][1] == 8) {
                                g.drawImage(owner.cobImages[owner.enemyState[counter1][0]][5], owner.enemyData[counter1][0], owner.enemyData[counter1][1], Graphics.TOP | Graphics.LEFT);
                                owner.enemyState[counter1][1] = 9;

                            } else if (owner.enemyState[counter1][1] == 1 || owner.enemyState[counter1][1] == 0) {
                                // Alive enemies alternate between walking frames 0 and 1.
                                g.drawImage(owner.cobImages[(owner.enemyState[counter1][0])][(owner.enemyState[counter1][1])], owner.enemyData[counter1][0], owner.enemyData[counter1][1], Graphics.TOP | Graphics.LEFT);
                            }

                        } catch (Exception ex) {

                            System.out.println("doku" + counter1);

                        }
                    }

                    int trainY = 55;

                    if (owner.frame % 5 < 3) {
                        g.drawImage(owner.trainImage, owner.screenWidth - owner.trainImage.getWidth(), trainY, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.drawImage(owner.trainImage, owner.screenWidth - owner.trainImage.getWidth(), trainY, Graphics.TOP | Graphics.LEFT);
                    }

                    if (owner.activeShooter == 1) {
                        // Shooter 1's animation. -9..-4 count up while hidden, and -3..-1 show the
                        // idle frame. 0 reloads 6 bullets and enters pose 1, while 1..4 hold the
                        // aim pose that updateGame picked. 5..7 show the empty-gun frame, and 8
                        // hands control to shooter 2 if it has lives, otherwise restarting shooter
                        // 1 at -9. 10..15 draw the hurt frames on even values only, which makes
                        // them blink. 16 returns to pose 1.
                        switch (owner.anim1) {
                            case -9:
                            case -8:
                            case -7:
                            case -6:
                            case -5:
                            case -4: {
                                ++owner.anim1;
                                break;
                            }
                            case -3:
                            case -2:
                            case -1: {
                                g.drawImage(owner.be1Image, owner.screenWidth - owner.trainImage.getWidth() + 10, trainY + 1 + 22, Graphics.TOP | Graphics.LEFT);
                                ++owner.anim1;
                                break;
                            }
                            case 0: {
                                g.drawImage(owner.be1Image, owner.screenWidth - owner.trainImage.getWidth() + 10, trainY + 1 + 22, Graphics.TOP | Graphics.LEFT);
                                owner.anim1 = 1;
                                owner.ammo1 = 6;
                                break;
                            }
                            case 1: {
                                g.drawImage(owner.be1Image, owner.screenWidth - owner.trainImage.getWidth() + 6, trainY + 1 + 22, Graphics.TOP | Graphics.LEFT);
                                break;
                            }
                            case 2: {
                                g.drawImage(owner.be2Image, owner.screenWidth - owner.trainImage.getWidth() + 6, trainY + 1 + 22, Graphics.TOP | Graphics.LEFT);
                                break;
                            }
                            case 3: {
                                g.drawImage(owner.be3Image, owner.screenWidth - owner.trainImage.getWidth() + 6, trainY + 1 + 22, Graphics.TOP | Graphics.LEFT);
                                break;
                            }
                            case 4: {
                                g.drawImage(owner.be4Image, owner.screenWidth - owner.trainImage.getWidth() + 6, trainY + 1 + 22, Graphics.TOP | Graphics.LEFT);
                                break;
                            }
                            case 5:
                            case 6:
                            case 7: {

                                g.drawImage(owner.be1fImage, owner.screenWidth - owner.trainImage.getWidth() + 10, trainY + 1 + 22, Graphics.TOP | Graphics.LEFT);

                                ++owner.anim1;
                                break;
                            }
                            case 8: {
                                g.drawImage(owner.be1fImage, owner.screenWidth - owner.trainImage.getWidth() + 12, trainY + 1 + 22, Graphics.TOP | Graphics.LEFT);

                                // The receiving shooter starts at -9, and updateGame puts it
                                // straight into an aim pose if it still has bullets.
                                if (owner.lives2 > 0) {
                                    owner.activeShooter = 2;
                                    owner.anim2 = -9;
                                } else {
                                    owner.activeShooter = 1;
                                    owner.anim1 = -9;
                                }

                                break;
                            }
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15: {
                                if (owner.anim1 % 2 == 0) {

                                    g.drawImage(owner.be1Image, owner.screenWidth - owner.trainImage.getWidth() + 8, trainY + 1 + 22, Graphics.TOP | Graphics.LEFT);

                                    g.drawImage(owner.bloodImage, owner.screenWidth - owner.trainImage.getWidth() + 18, trainY + 1 + 22, Graphics.TOP | Graphics.LEFT);

                                }

                                ++owner.anim1;
                                break;
                            }
                            case 16: {
                                g.drawImage(owner.be1Image, owner.screenWidth - owner.trainImage.getWidth() + 10, trainY + 1 + 22, Graphics.TOP | Graphics.LEFT);
                                owner.anim1 = 1;
                                break;
                            }
                        }
                    } else if (owner.activeShooter == 2) {
                        // The same sequence for shooter 2 with its own frames, handing back to
                        // shooter 1 while shooter 1 has lives.
                        switch (owner.anim2) {
                            case -9:
                            case -8:
                            case -7:
                            case -6:
                            case -5:
                            case -4: {
                                ++owner.anim2;
                                break;
                            }
                            case -3:
                            case -2:
                            case -1: {

                                g.drawImage(owner.br1Image, owner.screenWidth - owner.trainImage.getWidth() + 12, trainY + 1 + 22, Graphics.TOP | Graphics.LEFT);
                                ++owner.anim2;
                                break;
                            }
                            case 0: {
                                g.drawImage(owner.br1Image, owner.screenWidth - owner.trainImage.getWidth() + 10, trainY + 1 + 22, Graphics.TOP | Graphics.LEFT);
                                owner.anim2 = 1;
                                owner.ammo2 = 6;
                                break;
                            }
                            case 1: {

                                g.drawImage(owner.br1Image, owner.screenWidth - owner.trainImage.getWidth() + 6, trainY + 1 + 22, Graphics.TOP | Graphics.LEFT);
                                break;
                            }
                            case 2: {
                                g.drawImage(owner.br2Image, owner.screenWidth - owner.trainImage.getWidth() + 6, trainY + 1 + 22, Graphics.TOP | Graphics.LEFT);
                                break;
                            }
                            case 3: {
                                g.drawImage(owner.br3Image, owner.screenWidth - owner.trainImage.getWidth() + 6, trainY + 1 + 22, Graphics.TOP | Graphics.LEFT);
                                break;
                            }
                            case 4: {
                                g.drawImage(owner.br4Image, owner.screenWidth - owner.trainImage.getWidth() + 6, trainY + 1 + 22, Graphics.TOP | Graphics.LEFT);
                                break;
                            }
                            case 5:
                            case 6:
                            case 7: {

                                g.drawImage(owner.br2fImage, owner.screenWidth - owner.trainImage.getWidth() + 10, trainY + 1 + 22, Graphics.TOP | Graphics.LEFT);

                                ++owner.anim2;
                                break;
                            }
                            case 8: {

                                g.drawImage(owner.br2fImage, owner.screenWidth - owner.trainImage.getWidth() + 12, trainY + 1 + 22, Graphics.TOP | Graphics.LEFT);
                                if (owner.lives1 > 0) {
                                    owner.activeShooter = 1;
                                    owner.anim1 = -9;
                                } else {
                                    owner.activeShooter = 2;
                                    owner.anim2 = -9;
                                }

                                break;
                            }
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                            case 15: {
                                if (owner.anim2 % 2 == 0) {

                                    g.drawImage(owner.br1Image, owner.screenWidth - owner.trainImage.getWidth() + 8, trainY + 1 + 22, Graphics.TOP | Graphics.LEFT);

                                    g.drawImage(owner.bloodImage, owner.screenWidth - owner.trainImage.getWidth() + 18, trainY + 1 + 22, Graphics.TOP | Graphics.LEFT);

                                }

                                ++owner.anim2;
                                break;
                            }
                            case 16: {
                                g.drawImage(owner.br2Image, owner.screenWidth - owner.trainImage.getWidth() + 10, trainY + 1 + 22, Graphics.TOP | Graphics.LEFT);
                                owner.anim2 = 1;
                                break;
                            }
                        }
                    }

                    // The track is drawn again lower, after the shooters, so it is layered above
                    // them.
                    g.drawImage(owner.tbkImage, owner.trackX, 105, Graphics.TOP | Graphics.LEFT);

                    g.drawImage(owner.tbkImage, owner.trackX + owner.screenWidth, 105, Graphics.TOP | Graphics.LEFT);

                    // The crosshair is centred on playerX and playerY, the point updateGame tests
                    // against the enemy boxes.
                    g.drawImage(owner.targetImage, owner.playerX, owner.playerY, Graphics.HCENTER | Graphics.VCENTER);

                } else if (owner.mode == 2) {

                    // The boat view picks its backdrop by boatStep. Steps 2 and 6 show ground2 and
                    // the others ground1, so the backdrop alternates during a push.
                    if (owner.frame % 2 == 0) {
                        switch (owner.boatStep) {
                            case 1: {
                                g.drawImage(owner.ground1Image, 0, 0, Graphics.TOP | Graphics.LEFT);
                                break;
                            }
                            case 2: {
                                g.drawImage(owner.ground2Image, 0, 0, Graphics.TOP | Graphics.LEFT);
                                break;
                            }
                            case 3:
                            case 4:
                            case 5: {
                                g.drawImage(owner.ground1Image, 0, 0, Graphics.TOP | Graphics.LEFT);
                                break;
                            }
                            case 6: {
                                g.drawImage(owner.ground2Image, 0, 0, Graphics.TOP | Graphics.LEFT);
                                break;
                            }
                        }
                    } else {
                        switch (owner.boatStep) {
                            case 1: {
                                g.drawImage(owner.ground1Image, 0, 0, Graphics.TOP | Graphics.LEFT);
                                break;
                            }
                            case 2: {
                                g.drawImage(owner.ground2Image, 0, 0, Graphics.TOP | Graphics.LEFT);
                                break;
                            }
                            case 3:
                            case 4:
                            case 5: {
                                g.drawImage(owner.ground1Image, 0, 0, Graphics.TOP | Graphics.LEFT);
                                break;
                            }
                            case 6: {
                                g.drawImage(owner.ground2Image, 0, 0, Graphics.TOP | Graphics.LEFT);
                                break;
                            }
                        }
                    }

                    g.drawImage(owner.panel2Image, 20, 110, Graphics.TOP | Graphics.LEFT);

                    // The power bar holds 55 - 2 * powerMeter icons. Over the sweep values 0, 8,
                    // 16, 24 that is 55, 39, 23 and 7 icons, and from 32 up it draws none.
                    for (int i = 0; i < 95 - (owner.powerMeter * 2 + 40); i++) {
                        g.drawImage(owner.speedImage, 93 - i, 112, Graphics.TOP | Graphics.LEFT);
                    }

                    // The fuel bar holds 75 - 2 * fuel icons, two per pixel leftward from x 76.
                    // Example: fuel 25 gives 25 icons over x 64..76, and the cap of 40 gives none.
                    for (int i = 0; i < 75 - owner.fuel * 2; i++) {
                        g.drawImage(owner.trainLifeImage, 76 - (i / 2), 118, Graphics.TOP | Graphics.LEFT);
                    }

                    // The boat view repeats the shooting view's top HUD.
                    g.drawImage(owner.panel1Image, owner.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);

                    g.drawImage(owner.gImage, owner.screenWidth - 1, 1, Graphics.TOP | Graphics.RIGHT);

                    g.setColor(0, 0, 0);
                    g.drawString(owner.escapeCount+"", 3, 1, Graphics.TOP | Graphics.LEFT);

                    g.setColor(0xff, 0xff, 0);

                    g.drawString(owner.fuel + 5+"K", 19, 1, Graphics.TOP | Graphics.LEFT);

                    if (owner.activeShooter == 1) {
                        for (int j = 0; j < 100 - owner.lives1 * 10; j++) {
                            g.drawImage(owner.lifeImage, 108 - (j / 2), 9, Graphics.TOP | Graphics.LEFT);
                        }

                        for (int i = 0; i < owner.ammo1; ++i) {
                            g.drawImage(owner.bulletImage, 90 - (i * 5), 1, Graphics.TOP | Graphics.LEFT);
                        }
                    } else if (owner.activeShooter == 2) {

                        for (int j = 0; j < 100 - owner.lives2 * 10; j++) {
                            g.drawImage(owner.lifeImage, 108 - (j / 2), 9, Graphics.TOP | Graphics.LEFT);
                        }

                        for (int i = 0; i < owner.ammo2; ++i) {
                            g.drawImage(owner.bulletImage, 90 - (i * 5), 1, Graphics.TOP | Graphics.LEFT);
                        }
                    }

                }

            } else {
                // While paused no frame advances; only the PAUSED box is drawn.
                g.setColor(0xff, 0xff, 0xff);
                g.fillRect(0, owner.screenHeight / 2 - 10, owner.screenWidth, 20);
                g.setColor(0, 0, 0);
                g.drawString("PAUSED", owner.screenWidth / 2, owner.screenHeight / 2 - 7, Graphics.HCENTER | Graphics.TOP);
            }

            g.setClip(0, 0, 128, 170);
            g.setColor(0xFF, 0, 0);
            g.fillRect(0, 128, 128, 1);
            g.setColor(0, 0, 0);
            g.fillRect(0, 129, 128, 34);
            g.setClip(0, 0, 128, 128);

        }

        /**
         * Keys are handled both as game actions and as raw codes. The number-key branches repeat
         * the game-action handling, so those keys work whether or not getGameAction reports them
         * as actions.
         */
        public void keyPressed(int key) {
            switch (getGameAction(key)) {

                case Canvas.UP: {
                    if (!owner.paused) {
                        owner.moveUp = 1;
                    }
                    break;
                }

                case Canvas.LEFT: {
                    if (!owner.paused) {
                        owner.moveLeft = 1;
                    }
                    break;
                }

                case Canvas.RIGHT: {
                    if (!owner.paused) {
                        owner.moveRight = 1;
                    }
                    break;
                }

                case Canvas.DOWN: {
                    if (!owner.paused) {
                        owner.moveDown = 1;
                    }
                    break;
                }
                case Canvas.FIRE: {
                    if (!owner.paused) {
                        // A positive fireCooldown blocks the shot.
                        if (owner.fireCooldown > 0) {
                            break;
                        }

                        // A shot needs an aiming pose (1..4). It costs the active shooter one
                        // bullet and leaves fireRequested for updateGame to test against the
                        // enemies.
                        if (owner.mode == 1 && ((owner.anim1 > 0 && owner.anim1 < 5) || (owner.anim2 > 0 && owner.anim2 < 5))) {
                            if (owner.activeShooter == 1) {
                                --owner.ammo1;
                            }

                            if (owner.activeShooter == 2) {
                                --owner.ammo2;
                            }

                            owner.fireRequested = 1;

                        } else if (owner.mode == 2 && owner.boatStep == 1) {

                            // Starts the push animation and adds powerMeter / 9 to fuel, capped at
                            // 40. Example: at the top of the sweep (48) fuel gains 5; at 0 it
                            // gains nothing.
                            owner.boatState = 1;
                            owner.fuel += owner.powerMeter / 9;

                            if (owner.fuel > 40) {
                                owner.fuel = 40;
                            }

                        }
                    }

                    break;
                }
                default: {

                    // Key -6 or * goes to the pause menu once a game has been painted, otherwise
                    // to the main menu. Either way it leaves the game canvas.
                    if ((key == -6 || key == Canvas.KEY_STAR) && !owner.paused) {
                        owner.introTicks = 0;
                        if (owner.introDone == 1) {
                            owner.screenState = 9;
                        } else {
                            owner.screenState = 2;
                        }

                        owner.menuIndex = 1;
                        owner.display.setCurrent(owner.menuCanvas);
                    }

                    // Key -7 or # toggles pause, including while paused, and repaints at once so
                    // the PAUSED box appears.
                    if (key == -7 || key == Canvas.KEY_POUND) {
                        owner.paused = owner.paused ? false : true;
                        repaint();
                    }

                    if (key == Canvas.KEY_NUM2 && !owner.paused) {
                        owner.moveUp = 1;
                    }

                    if (key == Canvas.KEY_NUM4 && !owner.paused) {
                        owner.moveLeft = 1;
                    }

                    if (key == Canvas.KEY_NUM6 && !owner.paused) {
                        owner.moveRight = 1;
                    }

                    if (key == Canvas.KEY_NUM8 && !owner.paused) {
                        owner.moveDown = 1;
                    }

                    if (key == Canvas.KEY_NUM5 && !owner.paused) {
                        if (owner.fireCooldown > 0) {
                            break;
                        }

                        if (owner.mode == 1 && ((owner.anim1 > 0 && owner.anim1 < 5) || (owner.anim2 > 0 && owner.anim2 < 5))) {
                            if (owner.activeShooter == 1) {
                                --owner.ammo1;
                            }

                            if (owner.activeShooter == 2) {
                                --owner.ammo2;
                            }

                            owner.fireRequested = 1;

                        } else if (owner.mode == 2 && owner.boatStep == 1) {

                            owner.boatState = 1;
                            owner.fuel += owner.powerMeter / 9;

                            if (owner.fuel > 40) {
                                owner.fuel = 40;
                            }

                        }

                    }

                    // Key 7 sets fireCooldown to -1; only values above 0 block anything.
                    if (key == Canvas.KEY_NUM7 && !owner.paused) {
                        owner.fireCooldown = -1;
                    }

                    // Key 0 switches between the shooting and boat views. Entering the boat view
                    // puts the push back at step 1.
                    if (key == Canvas.KEY_NUM0 && !owner.paused) {
                        if (owner.fireCooldown > 0) {
                            break;
                        }

                        if (owner.mode == 1) {
                            owner.mode = 2;
                            owner.boatStep = 1;
                        } else if (owner.mode == 2) {
                            owner.mode = 1;
                        }
                    }

                    break;
                }
            }
        }

        /**
         * Releasing a direction clears its flag, so the crosshair moves only while the key is
         * held.
         */
        public void keyReleased(int key) {
            switch (getGameAction(key)) {

                case Canvas.UP: {
                    if (!owner.paused) {
                        owner.moveUp = 0;
                    }
                    break;
                }

                case Canvas.LEFT: {
                    if (!owner.paused) {
                        owner.moveLeft = 0;
                    }
                    break;
                }

                case Canvas.RIGHT: {
                    if (!owner.paused) {
                        owner.moveRight = 0;
                    }
                    break;
                }

                case Canvas.DOWN: {
                    if (!owner.paused) {
                        owner.moveDown = 0;
                    }
                    break;
                }

                case Canvas.FIRE: {
                    if (!owner.paused) {
                    }

                    break;
                }

                default: {

                    if (key == Canvas.KEY_NUM2 && !owner.paused) {
                        owner.moveUp = 0;
                    }

                    if (key == Canvas.KEY_NUM4 && !owner.paused) {
                        owner.moveLeft = 0;
                    }

                    if (key == Canvas.KEY_NUM6 && !owner.paused) {
                        owner.moveRight = 0;
                    }

                    if (key == Canvas.KEY_NUM8 && !owner.paused) {
                        owner.moveDown = 0;
                    }

                    break;
                }
            }
        }

        /**
         * Runs on each timer tick in state 10. Once two frames have been painted, a game canvas
         * that is no longer shown pauses the game. Otherwise animTick advances, wrapping after
         * 1000, and a repaint is requested; while paused that repaint redraws the PAUSED box.
         */
        public void refresh() {
            if (!owner.gameCanvas.isShown() && owner.introTicks == 2) {
                owner.paused = true;
            } else {
                ++owner.animTick;
                if (owner.animTick > 1000) {
                    owner.animTick = 0;
                }

                repaint();
            }
        }
    }

    /**
     * Draws every non-game screen according to screenState. Its tick moves between screens once a
     * key press has set transitionReady.
     */
    public static class MenuCanvas extends Canvas {

        private final EscapetoEngland_SE_128x160 owner;

        /**
         * Button images load here. Any failure is ignored and leaves that image and the ones after
         * it null.
         */
        public MenuCanvas(EscapetoEngland_SE_128x160 owner) {
            this.owner = owner;
            try {

                owner.yesImage = Image.createImage("/yes.png");

                owner.noImage = Image.createImage("/no.png");

                owner.backImage = Image.createImage("/back.png");

                owner.continueImage = Image.createImage("/continue.png");

                owner.press51Image = Image.createImage("/press51.png");

                owner.press52Image = Image.createImage("/press52.png");

                owner.pressZeroImage = Image.createImage("/press0.png");

                owner.arrow0Image = Image.createImage("/arrow_90.png");

                owner.arrow180Image = Image.createImage("/arrow_270.png");

                owner.arrow90Image = Image.createImage("/arrow_f.png");

            } catch (Exception ex) {
            }
        }

        public void paint(Graphics g) {
            g.setColor(0xFF, 0, 0);
            g.fillRect(0, 128, 128, 1);
            g.setColor(0, 0, 0);
            g.fillRect(0, 129, 128, 34);
            g.setClip(0, 0, 128, 128);
            int counter;
            switch (owner.screenState) {

                case 0: {

                    try {

                        if (owner.loadingImage == null) {
                            owner.loadingImage = Image.createImage("/loading.png");

                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();

                        System.out.println("Unable to create loading");
                    }

                    // Loading screen: the bar grows 5 px per paint. On the 21st paint it reaches
                    // 105 px, the width of its frame, and then the game state and text pages are
                    // prepared before the title screen.
                    g.drawImage(owner.loadingImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    owner.progress++;
                    owner.transitionReady = 0;
                    g.setColor(0xFF, 0xFF, 0x0);
                    g.fillRect(12, 118, owner.progress * 5, 5);
                    g.setColor(0xFF, 0xB4, 0x0);
                    g.drawRect(12, 118, 105, 5);

                    if (owner.progress > 20) {
                        owner.resetGame();
                        owner.initMenuText();
                        owner.screenState = 1;
                        owner.progress = 0;
                        owner.fadeStep = 0;
                    }

                    break;
                }
                case 1: {

                    try {
                        // The loading image is dropped once the title screen is reached.
                        owner.loadingImage = null;

                        if (owner.introImage == null) {

                            owner.introImage = Image.createImage("/intro40.png");

                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();

                        System.out.println("Unable to create loading");
                    }

                    owner.introTimer++;
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, owner.screenWidth, owner.screenHeight);
                    g.drawImage(owner.introImage, 0, 0, Graphics.TOP | Graphics.LEFT);

                    // fadeStep 5 is what MenuCanvas.tick requires before any transition, so key
                    // presses take effect only after the title has been painted.
                    owner.fadeStep = 5;
                    // The prompt image shows on three ticks out of four, which makes it blink.
                    if (owner.introTimer % 4 != 0) {
                        g.setColor(0xFF, 0, 0);
                        g.drawImage(owner.press52Image, owner.screenWidth / 2, 126, Graphics.HCENTER | Graphics.BOTTOM);

                    }

                    break;
                }
                case 2: {
                    try {

                        // Returning to the main menu releases the intro, game-over and status
                        // images. Each screen reloads its own image when it is next painted.
                        owner.introImage = null;

                        owner.gameOverImage = null;

                        owner.statusImage = null;

                    } catch (Exception ex) {
                        ex.printStackTrace();

                        System.out.println("Unable to create loading");
                    }

                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, owner.screenWidth, owner.screenHeight);
                    MenuRenderer.drawOptions(g, owner.mainMenu, owner.screenWidth / 2, owner.screenHeight, owner.menuIndex);

                    break;
                }
                case 3: {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, owner.screenWidth, owner.screenHeight);
                    g.setColor(0xFFCC00);
                    g.drawString("Escape Plan", owner.screenWidth / 2, owner.menuY - 4, Graphics.HCENTER | Graphics.TOP);
                    // drawWrappedText returns a code for the scroll position: 1 hides both arrows,
                    // 2 hides the up arrow and 8 hides the down arrow. keyPressed matches this by
                    // blocking scrolling up on 1 or 2 and down on 1 or 8. The other text pages
                    // below repeat this pattern.
                    owner.menuResult = MenuRenderer.drawWrappedText(g, owner.introLines, owner.helpTexts[0], owner.screenWidth, owner.screenHeight, owner.menuY, owner.menuHeight, owner.lineHeight, owner.itemHeight, owner.cursorY + 5, owner.scrollOffset, owner.scrollStep);
                    g.setClip(0, 0, owner.screenWidth, owner.screenHeight);

                    if (owner.menuResult != 1) {
                        if (owner.menuResult != 2) {
                            owner.drawArrow(g, owner.screenWidth / 2, owner.menuY + owner.lineHeight + 2, 6, 0);
                        }

                        if (owner.menuResult != 8) {
                            owner.drawArrow(g, owner.screenWidth / 2, (owner.cursorBaseY + owner.menuHeight + 3) + 10, 6, 180);
                        }
                    }

                    g.drawImage(owner.backImage, owner.screenWidth - 1, 128, Graphics.BOTTOM | Graphics.RIGHT);
                    break;
                }
                case 4: {

                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, owner.screenWidth, owner.screenHeight);
                    g.setColor(0xFF, 0xFF, 0xFF);
                    g.setColor(0xFFCC00);
                    g.drawString("Controls", owner.screenWidth / 2, owner.menuY - 4, Graphics.HCENTER | Graphics.TOP);
                    owner.menuResult = MenuRenderer.drawWrappedText(g, owner.controlsLines, owner.helpTexts[1], owner.screenWidth, owner.screenHeight, owner.menuY, owner.menuHeight, owner.lineHeight, owner.itemHeight, owner.cursorY + 5, owner.scrollOffset, owner.scrollStep);
                    g.setClip(0, 0, owner.screenWidth, owner.screenHeight);

                    if (owner.menuResult != 1) {
                        if (owner.menuResult != 2) {
                            owner.drawArrow(g, owner.screenWidth / 2, owner.menuY + owner.lineHeight + 2, 6, 0);
                        }

                        if (owner.menuResult != 8) {
                            owner.drawArrow(g, owner.screenWidth / 2, (owner.cursorBaseY + owner.menuHeight + 3) + 10, 6, 180);
                        }
                    }

                    g.drawImage(owner.backImage, owner.screenWidth - 1, 128, Graphics.BOTTOM | Graphics.RIGHT);
                    break;
                }
                case 5: {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, owner.screenWidth, owner.screenHeight);
                    g.setColor(0xFF, 0xFF, 0xFF);
                    g.setColor(0xFFCC00);
                    g.drawString("Top Score", owner.screenWidth / 2, owner.menuY - 4, Graphics.HCENTER | Graphics.TOP);
                    g.setColor(0xFFCC00);

                    g.drawString("No", 5, 20, Graphics.LEFT | Graphics.TOP);
                    g.drawString("Players", 25, 20, Graphics.LEFT | Graphics.TOP);
                    g.drawString("Score", 90, 20, Graphics.LEFT | Graphics.TOP);
                    g.drawString("1", 5, 35, Graphics.LEFT | Graphics.TOP);
                    g.drawString("2", 5, 50, Graphics.LEFT | Graphics.TOP);
                    g.drawString("3", 5, 65, Graphics.LEFT | Graphics.TOP);
                    g.drawString("4", 5, 80, Graphics.LEFT | Graphics.TOP);
                    g.drawString("5", 5, 95, Graphics.LEFT | Graphics.TOP);

                  // Only the first five slots are listed, 15 px apart from y 35. Slot 5 holds the
                  // entry pushed out by the last sort.
                  for (counter = 0; counter < owner.scoreValues.length-1; counter++) {
                    g.drawString(owner.scoreNames[counter]+"", 25, counter*15+40-5, Graphics.LEFT | Graphics.TOP);
                    g.drawString(owner.scoreValues[counter]+"", 90,counter*15+40-5, Graphics.LEFT | Graphics.TOP);

                  }

                    g.drawImage(owner.backImage, owner.screenWidth - 1, 128, Graphics.BOTTOM | Graphics.RIGHT);
                    break;
                }

                case 6: {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, owner.screenWidth, owner.screenHeight);
                    g.setColor(0xFF, 0xFF, 0xFF);
                    g.setColor(0xFFCC00);
                    g.drawString("Hall Of Fame", owner.screenWidth / 2, owner.menuY - 4, Graphics.HCENTER | Graphics.TOP);
                    owner.menuResult = MenuRenderer.drawWrappedText(g, owner.hallLines, owner.helpTexts[4], owner.screenWidth, owner.screenHeight, owner.menuY, owner.menuHeight, owner.lineHeight, owner.itemHeight, owner.cursorY + 5, owner.scrollOffset, owner.scrollStep);
                    g.setClip(0, 0, owner.screenWidth, owner.screenHeight);

                    if (owner.menuResult != 1) {
                        if (owner.menuResult != 2) {
                            owner.drawArrow(g, owner.screenWidth / 2, owner.menuY + owner.lineHeight + 2, 6, 0);
                        }

                        if (owner.menuResult != 8) {
                            owner.drawArrow(g, owner.screenWidth / 2, (owner.cursorBaseY + owner.menuHeight + 3) + 10, 6, 180);
                        }
                    }

                   g.drawImage(owner.backImage, owner.screenWidth - 1, 128, Graphics.BOTTOM | Graphics.RIGHT);
                   // On this page, key -6 or * opens the online list.
                   g.drawImage(owner.continueImage, 1, 128, Graphics.BOTTOM | Graphics.LEFT);
                    break;
                }

                case 7: {

                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, owner.screenWidth, owner.screenHeight);
                    g.setColor(0xFF, 0xFF, 0xFF);

                    g.setColor(0xFF, 0x0, 0x0);
                    g.setClip(0, 0, owner.screenWidth, owner.screenHeight);
                    g.setColor(0xFFCC00);

                    g.drawString("About", owner.screenWidth / 2, owner.menuY - 4, Graphics.HCENTER | Graphics.TOP);

                    owner.menuResult = MenuRenderer.drawWrappedText(g, owner.aboutLines, owner.helpTexts[5], owner.screenWidth, owner.screenHeight, owner.menuY, owner.menuHeight, owner.lineHeight, owner.itemHeight, owner.cursorY + 5, owner.scrollOffset, owner.scrollStep);

                    g.setClip(0, 0, owner.screenWidth, owner.screenHeight);

                    if (owner.menuResult != 1) {
                        if (owner.menuResult != 2) {
                            owner.drawArrow(g, owner.screenWidth / 2, owner.menuY + owner.lineHeight + 2, 6, 0);
                        }

                        if (owner.menuResult != 8) {
                            owner.drawArrow(g, owner.screenWidth / 2, (owner.cursorBaseY + owner.menuHeight + 3) + 10, 6, 180);
                        }
                    }

                    g.drawImage(owner.backImage, owner.screenWidth - 1, 128, Graphics.BOTTOM | Graphics.RIGHT);
                    break;
                }

                case 8: {
                    // Exit happens when this state is painted.
                    owner.destroyApp(false);
                    owner.notifyDestroyed();
                    break;
                }
                case 9: {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, owner.screenWidth, owner.screenHeight);
                    MenuRenderer.drawOptions(g, owner.pauseMenuItems, owner.screenWidth / 2, owner.screenHeight, owner.menuIndex);

                    break;
                }

                // State 10 means play is starting. This paint hands the display to the game
                // canvas, and from the next tick the timer drives that canvas. Setting introTicks
                // to 0 stops refresh from auto-pausing before the game canvas has painted twice.
                case 10: {
                    owner.introTicks = 0;
                    if (owner.replayFlag == 1) {
                        owner.replayFlag = 0;
                    }
                    owner.display.setCurrent(owner.gameCanvas);
                    break;
                }
                case 11: {

                    // The score shown here, and saved later, is the kill count of the run that
                    // just ended.
                    owner.finalScore = owner.killCount;

                    if (owner.firstRun == true) {
                        owner.firstRun = false;
                    }

                    // A gradient of 128 rows, from (120, 120, 0) at the top to (247, 247, 0) at
                    // the bottom.
                    for (counter = 0; counter < 128; counter++) {
                        g.setColor(120 + counter, 120 + counter, 0);
                        g.fillRect(0, counter, owner.screenWidth, 1);
                    }

                    g.setColor(0, 0, 0);

                    g.drawImage(owner.pressZeroImage, owner.screenWidth / 2, 128, Graphics.HCENTER | Graphics.BOTTOM);
                    g.drawString("GAME OVER", owner.screenWidth / 2, 1, Graphics.HCENTER | Graphics.TOP);

                    g.drawString("You killed  " + owner.killCount, owner.screenWidth / 2, 86, Graphics.HCENTER | Graphics.TOP);

                    g.drawString("enemy troops", owner.screenWidth / 2, 100, Graphics.HCENTER | Graphics.TOP);

                    // A run that reached the chase distance gets its own message and skips the
                    // scrolling text.
                    if (owner.endState == 3) {
                        g.drawString("So Far So Good!", owner.screenWidth / 2, 20, Graphics.HCENTER | Graphics.TOP);
                        g.drawString("Stay alert, as", owner.screenWidth / 2, 35, Graphics.HCENTER | Graphics.TOP);
                        g.drawString("the chase is", owner.screenWidth / 2, 50, Graphics.HCENTER | Graphics.TOP);
                        g.drawString("not yet over!", owner.screenWidth / 2, 65, Graphics.HCENTER | Graphics.TOP);
                        break;
                    }

                    switch (owner.gameOverReason) {
                        case 0: {
                            // The text moves up 2 px per paint inside the band y 20..80, and
                            // starts again at y 80 once its top reaches -55.
                            owner.gameOverY -= 2;

                            g.setClip(0,20,128,60);
                            g.drawString("Jake and David", owner.screenWidth / 2, owner.gameOverY, Graphics.HCENTER | Graphics.TOP);
                            g.drawString("are wounded!", owner.screenWidth / 2, owner.gameOverY+15, Graphics.HCENTER | Graphics.TOP);
                            g.drawString("The enemy troops ", owner.screenWidth / 2, owner.gameOverY+30, Graphics.HCENTER | Graphics.TOP);
                            g.drawString("have taken control", owner.screenWidth / 2, owner.gameOverY+45, Graphics.HCENTER | Graphics.TOP);
                            g.drawString("of the motorboat!", owner.screenWidth / 2, owner.gameOverY+60, Graphics.HCENTER | Graphics.TOP);

                            g.setClip(0,0,128,128);
                            if (owner.gameOverY <= -55) {
                                owner.gameOverY = 80;
                            }

                            g.setClip(0,0,128,128);
                            break;

                        }
                        default: {
                            break;
                        }
                    }

                    break;
                }

                case 13: {

                    // The alarm screen shown before a new game. The bar gains 5 px on ticks where
                    // animTick is a multiple of 3. Above 20 steps transitionReady is set so that
                    // tick starts play, about 63 ticks or roughly 6 s later.
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, owner.screenWidth, owner.screenHeight);
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, owner.screenWidth, owner.screenHeight);
                    g.setColor(0xFF, 0xFF, 0xFF);
                    g.setColor(0xFF, 0xFF, 0xFF);
                    g.drawRect(14, 102, 100, 8);
                    g.setColor(0xFF, 0xFF, 0);
                    g.fillRect(14, 102, owner.progress * 5, 8);
                    g.setColor(0xFF, 0xFF, 0x0);
                    g.setColor(0xFF, 0xFF, 0);
                    g.drawString("The alarm has", owner.screenWidth / 2, 5, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("been raised!", owner.screenWidth / 2, 20, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("You're going", owner.screenWidth / 2, 35, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("to have to", owner.screenWidth / 2, 50, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("fight it out!", owner.screenWidth / 2, 65, Graphics.HCENTER | Graphics.TOP);

                    if (owner.animTick % 3 == 0) {

                            owner.progress++;

                    }

                    if (owner.progress > 20) {
                        owner.transitionReady = 1;
                    }

                    break;
                }

                case 14: {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 0, owner.screenWidth, owner.screenHeight);
                    g.setColor(0xFF, 0xFF, 0xFF);
                    g.setColor(0xFFCC00);
                    // The offer text scrolls up 2 px per paint inside y 5..110 and restarts at 110
                    // after reaching -130. Key -6 or * accepts, leading to name entry and then
                    // submission; key -7 or # declines.
                    owner.submitY -= 2;
                    g.drawImage(owner.noImage, owner.screenWidth - 1, 128, Graphics.BOTTOM | Graphics.RIGHT);

                   g.drawImage(owner.yesImage, 1, 128, Graphics.BOTTOM | Graphics.LEFT);

                    g.setClip(0,5,128,105);
                    g.drawString("Wanna compete", owner.screenWidth / 2, owner.submitY, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("with other gamers? ", owner.screenWidth / 2, owner.submitY+15, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("Submit your", owner.screenWidth / 2, owner.submitY+30, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("score now...", owner.screenWidth / 2, owner.submitY+45, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("This functionality", owner.screenWidth / 2, owner.submitY+60, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("is available only", owner.screenWidth / 2, owner.submitY+75, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("with compatible", owner.screenWidth / 2, owner.submitY+90, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("handsets &", owner.screenWidth / 2, owner.submitY+105, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("operator networks.", owner.screenWidth / 2, owner.submitY+120, Graphics.HCENTER | Graphics.TOP);

                    if (owner.submitY <= -130) {
                        owner.submitY = 110;
                    }

                    g.setClip(0,0,128,128);
                    g.drawImage(owner.noImage, owner.screenWidth - 1, 128, Graphics.BOTTOM | Graphics.RIGHT);

                   g.drawImage(owner.yesImage, 1, 128, Graphics.BOTTOM | Graphics.LEFT);
                    break;
                }

                case 18: {
                    try {

                        if (owner.statusImage == null) {
                            owner.statusImage = Image.createImage("/status.png");
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();

                        System.out.println("Unable to create loading");
                    }
                    g.drawImage(owner.statusImage, 2, 0, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0xFF, 0xFF, 0x0);
                    g.drawImage(owner.backImage, owner.screenWidth - 1, 128, Graphics.BOTTOM | Graphics.RIGHT);
                    break;
                }

                case 20: {
                    try {

                        if (owner.gameOverImage == null) {

                            owner.gameOverImage = Image.createImage("/game-over.png");
                        }
                    } catch (Exception ex) {
                    }

                    // Screen 20 resets both scroll positions, so the submit offer that follows and
                    // the next game-over screen start at their first lines.
                    owner.gameOverY = 80;
                    owner.submitY = 110;

                    g.drawImage(owner.gameOverImage, owner.screenWidth / 2, owner.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);

                    g.setColor(0xFF, 0xFF, 0);
                    g.drawImage(owner.press52Image, owner.screenWidth / 2, 126, Graphics.HCENTER | Graphics.BOTTOM);

                    break;
                }
            }

            g.setClip(0, 0, 128, 170);
            g.setColor(0xFF, 0, 0);
            g.fillRect(0, 128, 128, 1);
            g.setColor(0, 0, 0);
            g.fillRect(0, 129, 128, 34);
            g.setClip(0, 0, 128, 128);
        }

        /**
         * Runs on timer ticks outside play and ends by requesting a repaint.
         */
        public void tick() {
            owner.animTick++;

            if (owner.animTick > 1000) {
                owner.animTick = 0;

            }

            // Screens change only when transitionReady is 1 and fadeStep is 5. Each branch clears
            // transitionReady, so one key press causes one change.
            if (owner.transitionReady == 1 && owner.fadeStep == 5) {
                switch (owner.screenState) {

                    case 1: {
                        owner.screenState = 2;
                        owner.transitionReady = 0;
                        break;
                    }

                    // Main-menu choice by menuIndex, counting from 1 in mainMenu order. The scroll
                    // position and renderer state are reset first, so a text page opens at its
                    // start.
                    case 2: {
                        owner.blockInput = false;

                        owner.scrollOffset = 0;

                        owner.menuResult = 0;
                        MenuRenderer.resetState();
                        switch (owner.menuIndex) {

                            case 1: {

                                // Entry 1 goes through the alarm screen (13) with a fresh game
                                // after a finished run, or when no game has been painted yet.
                                // Otherwise it resumes the game in progress.
                                if (owner.replayFlag == 1 || owner.introDone != 1) {

                                    owner.screenState = 13;
                                    owner.transitionReady = 0;
                                    owner.menuIndex = 1;
                                    owner.resetGame();

                                } else {

                                    owner.screenState = 10;
                                    owner.transitionReady = 0;
                                    owner.menuIndex = 1;
                                }
                                owner.cursorY = owner.cursorBaseY;
                                break;
                            }
                            case 2: {
                                owner.screenState = 3;
                                owner.transitionReady = 0;
                                owner.cursorY = owner.cursorBaseY;

                                break;
                            }

                            case 3: {
                                owner.screenState = 4;
                                owner.transitionReady = 0;
                                owner.cursorY = owner.cursorBaseY;
                                break;
                            }
                            case 4: {

                                owner.screenState = 18;
                                owner.transitionReady = 0;
                                owner.cursorY = owner.cursorBaseY;
                                owner.statusShown = 1;
                                owner.statusPage = 0;
                                break;
                            }
                            case 5: {
                                owner.screenState = 5;
                                owner.transitionReady = 0;
                                owner.cursorY = owner.cursorBaseY;
                                break;
                            }

                            case 6: {
                                owner.screenState = 6;
                                owner.transitionReady = 0;
                                owner.cursorY = owner.cursorBaseY;
                                break;
                            }
                            case 7: {
                                owner.screenState = 7;
                                owner.transitionReady = 0;
                                owner.cursorY = owner.cursorBaseY;
                                break;
                            }
                            case 8: {
                                owner.screenState = 8;
                                owner.destroyApp(false);
                                owner.notifyDestroyed();
                                break;
                            }
                        }
                        break;
                    }
                    case 12: {
                        owner.screenState = 13;
                        owner.transitionReady = 0;
                        owner.menuIndex = 1;
                        break;
                    }
                    // Pause menu: 1 resumes, 2 restarts through the alarm screen, and 3 goes to
                    // the main menu, keeping the game for Continue.
                    case 9: {

                        switch (owner.menuIndex) {
                            case 1: {
                                owner.screenState = 10;
                                owner.transitionReady = 0;
                                owner.menuIndex = 1;
                                owner.introDone = 1;
                                owner.replayFlag = 0;
                                break;
                            }
                            case 2: {
                                owner.screenState = 13;
                                owner.transitionReady = 0;
                                owner.introDone = 0;
                                owner.replayFlag = 1;
                                owner.resetGame();
                                break;
                            }
                            case 3: {
                                owner.screenState = 2;
                                owner.transitionReady = 0;
                                owner.menuIndex = 1;
                                owner.introDone = 1;
                                owner.replayFlag = 0;
                                break;
                            }
                        }
                        break;
                    }

                    case 13: {

                        // Play starts only once the alarm bar has filled, and progress is reset
                        // for its next use.
                        if (owner.progress >= 20) {
                            owner.screenState = 10;
                            owner.transitionReady = 0;
                            owner.menuIndex = 1;
                            owner.progress = 0;
                        }

                        break;
                    }
                    // Any other screen returns to the main menu, including a text page, the status
                    // image, the score table or the submit offer. The game-over screen 11 is left
                    // to its own keys.
                    default: {
                        if (owner.screenState != 11) {
                            owner.screenState = 2;
                            owner.transitionReady = 0;
                            owner.cursorY = owner.cursorBaseY;
                        }
                    }
                }
            }

            // The first main-menu label follows the game state: "Play again" after a finished run,
            // "Continue" when a game is in progress, and "Escape!" otherwise.
            if (owner.replayFlag == 1) {

                owner.mainMenu[0] = "Play again";

            } else if (owner.introDone == 1) {
                owner.mainMenu[0] = "Continue";
            } else {
                owner.mainMenu[0] = "Escape!";
            }

            repaint();
        }

        /**
         * Game actions are handled first. The raw-code branch covers key -6 or *, key -7 or #, and
         * the number keys.
         */
        public void keyPressed(int key) {

            switch (getGameAction(key)) {

                case UP: {
                    // On text pages 3..7, UP scrolls back unless the last paint's code forbids it.
                    // On the main and pause menus it moves the selection, wrapping from 1 to the
                    // last entry.
                    if (owner.screenState > 2 && owner.screenState < 8 && owner.menuResult != 1 && owner.menuResult != 2) {
                        owner.handleMenuInput(2, -owner.scrollStep);
                    }
                    MenuRenderer.pageIndex = 0;

                    if (owner.screenState == 2) {
                        owner.menuIndex--;
                        if (owner.menuIndex <= 0) {
                            owner.menuIndex = (byte) owner.mainMenu.length;
                        }

                        break;
                    }
                    if (owner.screenState == 9) {
                        owner.menuIndex--;
                        if (owner.menuIndex <= 0) {
                            owner.menuIndex = (byte) owner.pauseMenuItems.length;
                        }
                    }

                    break;
                }

                case LEFT: {
                    break;
                }

                case RIGHT: {
                    break;
                }

                case DOWN: {

                    // DOWN scrolls forward unless the code was 1 or 8. On the menus it moves the
                    // selection, wrapping past the last entry to 1.
                    if (owner.screenState > 2 && owner.screenState < 8 && owner.menuResult != 1 && owner.menuResult != 8) {
                        owner.handleMenuInput(2, owner.scrollStep);
                    }

                    MenuRenderer.pageIndex = 0;

                    if (owner.screenState == 2) {
                        owner.menuIndex++;
                        if (owner.menuIndex > owner.mainMenu.length) {
                            owner.menuIndex = 1;
                        }

                        break;
                    }
                    if (owner.screenState == 9) {
                        owner.menuIndex++;
                        if (owner.menuIndex > owner.pauseMenuItems.length) {
                            owner.menuIndex = 1;
                        }
                    }

                    break;
                }

                case FIRE: {

                    // FIRE requests the screen's default transition for the next tick. From game
                    // over (11) it goes straight to the splash (20), and from there to the submit
                    // offer (14). Clearing transitionReady stops tick from treating the same press
                    // as a request to return to the main menu.
                    if (owner.transitionReady == 0) {
                        owner.transitionReady = 1;
                    }

                    if (owner.screenState == 11) {
                        owner.screenState = 20;
                        owner.transitionReady = 0;
                        owner.cursorY = owner.cursorBaseY;
                        break;
                    }

                    if (owner.screenState == 20) {
                        owner.finalScore = owner.killCount;
                        owner.screenState = 14;
                        owner.transitionReady = 0;
                        owner.cursorY = owner.cursorBaseY;
                    }
                    break;
                }
                default: {

                    if (key == -6 || key == KEY_STAR) {

                        if (owner.screenState == 6) //Hall of fame
                        {
                            // From Hall of Fame the online list opens. fetchTicks 1 starts its
                            // countdown, and state 16 routes timer ticks to it.
                            owner.scoreForm = new ScoreForm(owner);
                            owner.scoreForm.fetchTicks = 1;
                            owner.display.setCurrent(owner.scoreForm);
                            owner.screenState = 16;
                        }

                        // Submit score
                        if(owner.screenState == 14)
                        {
                            // Accepting the offer opens name entry first, and promptForName makes
                            // it go on to submission afterwards.
                            owner.nameForm = new NameEntryForm(owner);
                            owner.display.setCurrent(owner.nameForm);
                            owner.promptForName = true;

                            break;
                        }

                        // On other screens this key acts like FIRE.
                        if (owner.transitionReady == 0) {
                            owner.transitionReady = 1;
                        }

                        break;
                    }

                    if (key == -7 || key == KEY_POUND) {

                        // Key -7 or # leaves the text pages, the status image and the score table
                        // at once. On the submit offer it declines, and the run is kept locally
                        // only if it beats at least one of the five shown scores. Example: with
                        // {9, 8, 7, 5, 3}, a 3 goes straight to the menu while a 4 opens name
                        // entry.
                        if (owner.screenState != 3 && owner.screenState != 4 && owner.screenState != 5 && owner.screenState != 6 && owner.screenState != 7 && owner.screenState != 18 ) {
                            if (owner.screenState == 14) {
                                owner.promptForName = false;
                                owner.scoreValues[5] = owner.finalScore;

                                if (owner.finalScore <= owner.scoreValues[0] && owner.finalScore <= owner.scoreValues[1] && owner.finalScore <= owner.scoreValues[2] && owner.finalScore <= owner.scoreValues[3] && owner.finalScore <= owner.scoreValues[4]) {
                                    owner.screenState = 2;
                                    owner.display.setCurrent(owner.menuCanvas);
                                    break;
                                } else {
                                    owner.nameForm = new NameEntryForm(owner);
                                    owner.display.setCurrent(owner.nameForm);
                                }
                            }
                            break;
                        } else {
                            owner.screenState = 2;
                            owner.transitionReady = 0;
                        }
                        break;

                    }

                    // The 2, 8 and 5 keys repeat UP, DOWN and FIRE, so they work whether or not
                    // getGameAction reports them as those actions.
                    if (key == KEY_NUM2) {
                        if (owner.screenState > 2 && owner.screenState < 8 && owner.menuResult != 1 && owner.menuResult != 2) {
                            owner.handleMenuInput(2, -owner.scrollStep);
                        }

                        MenuRenderer.pageIndex = 0;
                        if (owner.screenState == 2) {
                            owner.menuIndex--;
                            if (owner.menuIndex <= 0) {
                                owner.menuIndex = (byte) owner.mainMenu.length;
                            }
                            break;
                        } else if (owner.screenState == 9) {
                            owner.menuIndex--;
                            if (owner.menuIndex <= 0) {
                                owner.menuIndex = (byte) owner.pauseMenuItems.length;
                            }
                        }

                        break;
                    }

                    if (key == KEY_NUM8) {

                        if (owner.screenState > 2 && owner.screenState < 8 && owner.menuResult != 1 && owner.menuResult != 8) {
                            owner.handleMenuInput(2, owner.scrollStep);
                        }

                        MenuRenderer.pageIndex = 0;
                        if (owner.screenState == 2) {
                            owner.menuIndex++;
                            if (owner.menuIndex > owner.mainMenu.length) {
                                owner.menuIndex = 1;
                            }
                            break;
                        } else if (owner.screenState == 9) {
                            owner.menuIndex++;
                            if (owner.menuIndex > owner.pauseMenuItems.length) {
                                owner.menuIndex = 1;
                            }
                        }
                        break;
                    }

                    if (key == KEY_NUM5) {
                        if (owner.transitionReady == 0) {
                            owner.transitionReady = 1;
                        }
                        if (owner.screenState == 11) {
                            owner.screenState = 20;
                            owner.transitionReady = 0;
                            owner.cursorY = owner.cursorBaseY;
                            break;
                        }

                        if (owner.screenState == 20) {
                            owner.finalScore = owner.killCount;
                            owner.screenState = 14;
                            owner.transitionReady = 0;
                            owner.cursorY = owner.cursorBaseY;
                        }

                        break;
                    }

                    // Key 0 steps through the two end screens like FIRE, but without setting
                    // transitionReady.
                    if (key == KEY_NUM0) {
                        if (owner.screenState == 11) {
                            owner.screenState = 20;
                            owner.transitionReady = 0;
                            owner.cursorY = owner.cursorBaseY;
                            break;
                        }

                        if (owner.screenState == 20) {
                            owner.finalScore = owner.killCount;
                            owner.screenState = 14;
                            owner.transitionReady = 0;
                            owner.cursorY = owner.cursorBaseY;
                        }
                    }
                    break;
                }
            }
        }

        public void keyReleased(int key) {
            switch (getGameAction(key)) {

            case Canvas.UP: {
            	 if (!owner.paused) {
                 }

                break;
            }

            case Canvas.LEFT: {
            	 if (!owner.paused) {
                 }

                break;
            }

            case Canvas.RIGHT: {
            	 if (!owner.paused) {
                 }
                break;
            }

            case Canvas.DOWN: {
            	 if (!owner.paused) {
                 }

                break;
            }

            case Canvas.FIRE:
            {
            	if (!owner.paused) {

                    }

                break;
            }
            }

        }
    }
}
