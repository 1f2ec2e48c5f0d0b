/*
 * Runs a mobile shooting game on two full-screen canvases and three forms. A menu canvas draws
 * every screen that is not play, choosing it by the numeric gameState. A game canvas draws and
 * advances the chase, and the forms handle name entry, online score submission and the online
 * score list. startApp loads the images and the saved score table, then a 100 ms Timer calls tick
 * on whichever screen gameState selects. Ticks repaint, and the game canvas's paint calls
 * updateGame once per frame before drawing. Screens hand over only by changing shared fields such
 * as gameState, stateChanged and menuIndex and by calling Display.setCurrent, and scores pass from
 * the game-over screens through NameEntryForm into a sorted six-slot table kept as one
 * separator-encoded string.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Keeps every piece of game state in fields of this MIDlet. The inner forms, the two anonymous
 * canvases and the timer task all reach them through EscapetoEngland.this, so a change made by one
 * screen is what the next tick of another screen sees.
 */
public class EscapetoEngland extends MIDlet {

    Display display;
    MenuCanvas menuCanvas;
    GameCanvas gameCanvas;
    ScoreSubmitForm scoreSubmitForm;
    HallOfFameForm hallOfFameForm;
    Random random;
    Timer timer;
    /**
     * Raw offset that randomInRange produced last, shared by every range it is asked for; a new
     * draw equal to it is nudged before use.
     */
    int lastRandom;
    /**
     * Kill-freeze switch read by the game canvas: 0 armed, 1 frozen, negative released until the
     * next kill sets it back to 0.
     */
    int freezeState;
    Image enemyMarker;

    /**
     * Game-canvas paints since play was last entered, held at 2 after that. It is set to 0 before
     * each hand-over, so the game canvas's tick, which pauses only at 2, cannot pause play before
     * the canvas has painted twice.
     */
    public int introFrames;
    /**
     * While true, the game canvas skips updateGame and draws only the PAUSED band; the right soft
     * key and a hidden game canvas are what change it.
     */
    public boolean paused;
    /**
     * Set by the Yes soft key on the submit prompt and cleared by No; NameEntryForm reads it to
     * choose between opening ScoreSubmitForm and returning to the menu.
     */
    public boolean enteringScore;

    /**
     * Whole score table in one string, built by NameEntryForm and read back by parseSettings.
     */
    String settingsString;
    String tempName;
    String playerName;
    /**
     * Six parallel slots kept highest first by sortScores. Slots 0 to 4 form the table the Top
     * Score page shows; slot 5 takes the newest score before sorting, so whatever ends up there is
     * off the visible table.
     */
    String[] scoreNames;
    int[] scoreValues;
    /**
     * Scratch for sortScores: the value being swapped and the number of swaps in the current pass.
     */
    public int tempScore;
    public int swapCount;
    public NameEntryForm nameEntryForm;
    /**
     * Points at the text field of the most recent NameEntryForm, since each new form's constructor
     * replaces it.
     */
    public TextField nameField;
    /**
     * Read buffer shared by both loadSound calls; each Sound gets its own array of exactly the
     * bytes read, so reading the next file into the buffer does not touch the first sound.
     */
    byte[] audioBuffer;
    Sound[] sounds;
    String[] soundFiles;
    /**
     * Selection flag: FIRE or the left soft key on the menu canvas sets it to 1, the menu canvas's
     * tick acts on it and most transitions put it back to 0. The briefing screen also sets it when
     * its bar completes.
     */
    int stateChanged;
    int screenWidth;
    int screenHeight;
    int introTick;
    int titleY;
    int menuHeight;
    int menuRowHeight;
    /**
     * Reset to menuTop on each page change; apart from that only scrollMenu direction 1 moves it.
     */
    int cursorY;
    int wrapWidth;
    int scrollStep;
    int menuTop;
    /**
     * Current scroll of the open text page in pixels; scrollMenu direction 2 changes it by
     * scrollStep and every main-menu selection resets it to 0.
     */
    int scrollOffset;
    /**
     * Tick counter shared by both canvases, wrapped from 1001 back to 0; the briefing screen steps
     * its bar when it is a multiple of 3.
     */
    int frameTick;
    /**
     * 0 means sound is on, since playSound plays only at 0. The Sound menu entry flips it between
     * 0 and 1, and its label is rewritten every menu tick to match.
     */
    byte soundOn;
    /**
     * Screen selector. On the menu canvas: 0 loading, 1 intro, 2 main menu, 3 Escape Plan, 4
     * Controls, 5 Top Score, 6 Hall of Fame page, 7 About, 8 exit, 9 pause menu, 11 game over, 13
     * briefing, 14 submit prompt, 18 status-bar help, 20 game-over picture. 10 is play, 15 the
     * submit form and 16 the online list; the timer task uses these three to choose which tick to
     * call.
     */
    byte gameState;
    /**
     * Step counter for the loading bar (one per paint) and the briefing bar (one per third
     * frameTick value); resetGame and the end of the briefing set it to 0.
     */
    byte stateTimer;
    /**
     * Set to 5 when the intro is first painted. The menu canvas's tick ignores every selection
     * until then, and the loading paint clears stateChanged each frame, so keys pressed during
     * loading change nothing.
     */
    byte stateStep;
    /**
     * 1 once any game frame has been painted, 0 after New Game on the pause menu. With
     * gameOverFlag 0 it makes the first main-menu entry resume play instead of starting over.
     */
    byte hasProgress;
    /**
     * 1-based index into the open menu's labels; UP and DOWN wrap it between 1 and the label
     * count.
     */
    byte menuIndex;
    /**
     * 1 after a run ends or a name is saved, which makes the first main-menu entry read Play again
     * and start a fresh run. Resuming from the pause menu clears it.
     */
    byte gameOverFlag;
    byte lineHeight;
    /**
     * Last value MenuRenderer.drawWrappedText returned for the open text page; paint reads it to
     * choose the arrows and keyPressed to stop scrolling.
     */
    byte menuResult;
    /**
     * Read only by scrollMenu direction 1; main-menu selections set it false.
     */
    boolean scrollLocked;
    /**
     * Per-page weights read by scrollMenu direction 1, indexed by gameState - 3.
     */
    int[] menuRowWeights;
    public String[] helpTexts;
    public String[] menuLabels;
    public String[] pauseMenuLabels;
    public Vector storyLines;
    public Vector controlLines;
    public Vector aboutLines;
    public Vector hallLines;
    public boolean scoreDirty;
    /**
     * Copied from enemiesKilled on the game-over screens; NameEntryForm and the No soft key rank
     * this value.
     */
    public int finalScore;
    /**
     * Chooses the game-over text when endType is not 3; only 0 has text.
     */
    int gameOverReason;

    /**
     * Two sets of seven enemy images. enemyState[i][0] picks the set and the animation state picks
     * the image: 0 and 1 alternate while moving, 2 is firing, 3 to 5 are the death frames.
     */
    Image[][] enemyFrames;
    /**
     * Per enemy: column 0 the image set, column 1 the animation state. Column 1 runs 0 and 1 while
     * moving, -9 to -1 while firing at the boat, and from 3 upward after a kill, where values past
     * 9 draw nothing.
     */
    int[][] enemyState;
    /**
     * Per enemy: column 0 x, 1 lane y (45, 65 or 85), 2 x step per update (negative moves left), 4
     * updates spent in firing range, 5 a counter cycling 0 to 4, 6 alive flag (1 alive and
     * shootable, 0 dead or escaped).
     */
    int[][] enemyData;
    Image bulletImage;
    Image bloodImage;
    Image shooterOneFrame1;
    Image shooterOneFrame2;
    Image shooterOneFrame3;
    Image shooterOneFrame4;
    Image shooterOneHud;
    Image shooterTwoHud;
    Image hudImage;
    Image shooterTwoFrame1;
    Image shooterTwoFrame2;
    Image shooterTwoFrame3;
    Image shooterTwoFrame4;
    Image loadingImage;
    Image gameOverImage;
    Image lifeImage;
    Image speedImage;
    Image trainLifeImage;
    Image statusImage;
    /**
     * Pose and animation state of each shooter, decoded in the game canvas's paint; activeShooter
     * (1 or 2) says which one is drawn, aimed and hit.
     */
    int shooterTwoState;
    int shooterOneState;
    int shooterTwoAmmo;
    int shooterOneAmmo;
    int activeShooter;
    /**
     * Each shooter starts at 10 and loses 1 per enemy shot; at 0 the other takes over, and with
     * both at 0 the run ends.
     */
    int shooterTwoHealth;
    int shooterOneHealth;
    /**
     * 1 while the matching direction key is held. keyPressed sets them, keyReleased clears them,
     * and updateGame moves the crosshair 5 px per update for each one set.
     */
    byte moveUpHeld;
    byte moveDownHeld;
    byte moveLeftHeld;
    byte moveRightHeld;
    Image crosshairImage;
    /**
     * Crosshair centre, kept within x 5 to 105 and y 45 to 105 by updateGame; it is also the point
     * tested against enemy hit boxes.
     */
    int aimX;
    int aimY;
    Image introImage;
    Image skyImage;
    Image hillImage;
    Image trainImage;
    Image trackImage;
    /**
     * Derived from coalMeter each update as coalMeter / 6 + 1, so 1 to 7 over coal 0 to 40; it
     * sets the enemies' speeds and the scroll rate.
     */
    int difficulty;
    /**
     * Scroll offsets of the three background layers, each put back to 0 when it reaches
     * -screenWidth.
     */
    int bgScroll;
    int trackScroll;
    int hillScroll;
    Image firstScene;
    Image secondScene;
    /**
     * Boiler animation frame, 1 to 6; 1 is the only frame at which FIRE fires the boiler.
     */
    int boilerFrame;
    /**
     * 1 while a boiler shot's animation runs; it holds the power swing still until the animation
     * wraps.
     */
    int fired;
    Image panelImage1;
    Image panelImage2;
    /**
     * Swinging power value in the boiler scene, 0 to 48; a boiler shot adds powerMeter / 9 to
     * coalMeter.
     */
    int powerMeter;
    /**
     * Fuel level, 0 to 40. It starts at 25, falls by 2 at every twentieth update while above 4,
     * drives difficulty, and is shown as coalMeter + 5 followed by K.
     */
    int coalMeter;
    /**
     * 1 swings powerMeter down, 2 up, 0 not yet started.
     */
    int powerDirection;
    /**
     * 1 is the aiming scene with enemies and crosshair, 2 the boiler scene; key 0 swaps them and
     * each scene releases the other's background images.
     */
    int sceneMode;
    /**
     * Update counter cycling 1 to 100; its multiples pace the animations, the coal decay and the
     * enemy speed changes.
     */
    int gameTick;
    /**
     * Set by FIRE and consumed by the next updateGame: a hit clears it inside the hit loop and a
     * miss is cleared right after it.
     */
    int shotRequested;
    /**
     * Score of the run; every fifteenth kill also triggers the freeze.
     */
    int enemiesKilled;
    /**
     * Enemies that ran past x 400; more than 25 ends the run.
     */
    int escapeCount;
    /**
     * Chase clock advanced once every ten updates; from 400 the enemies retreat, and past 420 the
     * run ends as a success.
     */
    int elapsedTicks;
    /**
     * How the run ended: 1 both shooters down, 2 too many escapes, 3 chase outlasted. Only 3
     * changes the game-over text.
     */
    int endType;

    /**
     * Shows the name and score, sends them to the server after OK, and offers Try Again when the
     * request fails. The request runs from tick, which the timer task calls while gameState is 15,
     * once sendState has counted from 1 up to 10.
     */
    final class ScoreSubmitForm extends Form implements CommandListener {

        private String playerName;
        private int score;
        /**
         * Key presses since the last send started or failed. Only the press that makes it 1 starts
         * a send, so repeated OK or Try Again presses during the wait are ignored.
         */
        private int attempts;
        /**
         * 0 idle; OK or Try Again sets 1, each tick adds 1, and at 10 the send runs, about nine
         * timer periods later.
         */
        public int sendState;
        private Command okCommand;
        private Command retryCommand;
        private Command cancelCommand;
        private final EscapetoEngland game;

        ScoreSubmitForm() {
            super("Submit Points");
            game = EscapetoEngland.this;
            okCommand = new Command("OK", Command.SCREEN, 1);
            retryCommand = new Command("Try Again", Command.SCREEN, 1);
            cancelCommand = new Command("Cancel", Command.CANCEL, 1);
            addCommand(cancelCommand);
            setCommandListener(this);
        }

        /**
         * After a failure gameState is still 15, so this keeps running and sendState keeps
         * climbing past 10; the send does not repeat until Try Again sets it back to 1.
         */
        public final void tick() {
            if (sendState > 0) {
                sendState++;
            }
            if (sendState == 10) {
                submitScore();
            }
        }

        /**
         * Runs on the timer thread inside tick, so no other tick runs until the request returns or
         * throws. Opening the connection and reading the response code either both complete, which
         * returns to the main menu, or throw, which keeps the form up with Try Again.
         */
        public final void submitScore() {
            HttpConnection connection = null;
            try {
                // Spaces in the name become underscores before it is put in the query; the score
                // goes in as a decimal number.
                String url = "http://203.0.113.10/wapsite/SubmitScore.asp?game=Sholay&name=" + playerName.replace(' ', '_') + "&score=" + score + "&series=40";
                connection = (HttpConnection) Connector.open(url);
                connection.getResponseCode();

                // Empties the form and drops its commands before the menu is shown.
                while (size() > 0) {
                    delete(size() - 1);
                }

                removeCommand(okCommand);
                removeCommand(retryCommand);
                // A sent score returns to the main menu; a failed one stays here with Try Again.
                game.gameState = 2;
                game.display.setCurrent(game.menuCanvas);
            } catch (Exception e) {
                e.printStackTrace();
                removeCommand(okCommand);
                addCommand(retryCommand);
                // The name and score line stays; the wait text gives way to the failure.
                while (size() > 1) {
                    delete(size() - 1);
                }
                attempts = 0;
                append("Connection Failed\n");
            } finally {
                // Sent or failed, the connection is released.
                try {
                    if (connection != null) {
                        connection.close();
                    }
                } catch (IOException e) {
                }
            }
        }

        /**
         * Cancel works at any time. Setting gameState 2 also stops this form's ticks, so a send
         * still counting down never runs.
         */
        public final void commandAction(Command command, Displayable displayable) {
            if (command == cancelCommand) {
                while (size() > 0) {
                    delete(size() - 1);
                }
                removeCommand(okCommand);
                removeCommand(retryCommand);
                game.gameState = 2;
                game.display.setCurrent(game.menuCanvas);
                attempts = 0;
            } else if (command == okCommand) {
                // A second OK during the wait only raises attempts and returns.
                attempts++;
                if (attempts > 1) {
                    return;
                } else {
                    sendState = 1;
                    append("Submiting your score please wait...");
                    return;
                }
            } else if (command == retryCommand) {
                // Try Again is added only after a failure, which set attempts to 0, so its first
                // press restarts the countdown and later presses wait for the next outcome.
                attempts++;
                if (attempts == 1) {
                    sendState = 1;
                    while (size() > 1) {
                        delete(size() - 1);
                    }

                    append("Submiting your score please wait...");
                }
            }
        }

        /**
         * Must run once on a fresh form before it is shown: it sets the values to send and appends
         * the name and score item, the one item that the failure path keeps at index 0.
         */
        public final void prepare(int finalScore, String playerName) {
            score = finalScore;
            sendState = 0;
            attempts = 0;
            this.playerName = new String(playerName);
            append("Name " + playerName + "\nScore " + finalScore + "\n");
            addCommand(okCommand);
        }
    }

    /**
     * Collects a name of up to seven characters and, on OK, ranks the last score under it, saves
     * the table, and moves on to submission or the menu.
     */
    final class NameEntryForm extends Form implements CommandListener {

        private Command okCommand;
        private Command cancelCommand;
        private final EscapetoEngland game;

        NameEntryForm() {
            super("Enter Your Name");
            game = EscapetoEngland.this;
            okCommand = new Command("OK", Command.SCREEN, 1);
            cancelCommand = new Command("Cancel", Command.CANCEL, 1);
            // At most 7 characters.
            game.nameField = new TextField("Your name:", "", 7, TextField.ANY);
            addCommand(okCommand);
            addCommand(cancelCommand);
            append(game.nameField);
            setCommandListener(this);
        }

        /**
         * OK with a name ranks and saves; Cancel returns to the menu without ranking or saving
         * anything.
         */
        public final void commandAction(Command command, Displayable displayable) {
            if (command == okCommand) {
                // An empty field leaves the form open and changes nothing.
                if (game.nameField.getString().length() != 0) {
                    game.playerName = game.nameField.getString();
                    // Slot 5 is the slot below the visible table. sortScores moves the new entry
                    // up only past strictly lower scores, so a score equal to an existing one
                    // stays below it.
                    game.scoreValues[5] = game.finalScore;
                    game.scoreNames[5] = game.playerName;
                    game.sortScores();
                    // Each name is followed by its own separator and then its score, so
                    // parseSettings can cut the fields with indexOf. Example: names A to F with
                    // scores 9, 7, 6, 5, 3, 1 give A@9/B*7~C^6(D)5!E#3%F&1.
                    game.settingsString = game.scoreNames[0] + "@" + game.scoreValues[0] + "/" + game.scoreNames[1] + "*" + game.scoreValues[1] + "~" + game.scoreNames[2] + "^" + game.scoreValues[2] + "(" + game.scoreNames[3] + ")" + game.scoreValues[3] + "!" + game.scoreNames[4] + "#" + game.scoreValues[4] + "%" + game.scoreNames[5] + "&" + game.scoreValues[5];
                    ConfigStore.saveConfig(game.settingsString);
                    System.out.println("store " + game.settingsString);
                    // gameOverFlag 1 makes the next Play again start a fresh run instead of
                    // resuming.
                    game.introFrames = 0;
                    game.stateChanged = 0;
                    game.gameOverFlag = 1;
                    // enteringScore true means the player chose Yes on the prompt, so the submit
                    // form follows with the same name and score.
                    if (game.enteringScore) {
                        game.gameState = 15;
                        game.scoreSubmitForm = game.new ScoreSubmitForm();
                        game.scoreSubmitForm.prepare(game.finalScore, game.playerName);
                        game.display.setCurrent(game.scoreSubmitForm);
                        return;
                    } else {
                        game.gameState = 2;
                        game.display.setCurrent(game.menuCanvas);
                    }
                    return;
                }
                return;
            } else if (command == cancelCommand) {
                game.gameState = 2;
                game.display.setCurrent(game.menuCanvas);
                return;
            } else {
                return;
            }
        }
    }

    /**
     * Fetches the top ten online scores and lists them, or shows an error alert and returns to the
     * menu. The menu's left soft key creates it with waitTicks 1 and sets gameState 16, after
     * which the timer task drives it through tick.
     */
    final class HallOfFameForm extends Form implements CommandListener {

        /**
         * Rows of name and score text filled by parseScores; 11 rows, of which the first 10 are
         * listed.
         */
        private String[][] scoreTable;
        private String responseText;
        private Command backCommand;
        private Alert errorAlert;
        /**
         * Countdown for the fetch: 1 when the form is opened, raised by each tick, 0 once the list
         * is shown.
         */
        int waitTicks;
        private final EscapetoEngland game;

        HallOfFameForm() {
            super("Hall of fame");
            game = EscapetoEngland.this;
            backCommand = new Command("Back", Command.BACK, 1);
            errorAlert = new Alert("Connection Error");
            errorAlert.setString("Couldn't retrieve data from the server.");
            errorAlert.setType(AlertType.ERROR);
            errorAlert.setTimeout(3000);
            setCommandListener(this);
        }

        /**
         * With waitTicks starting at 1, the first tick appends the wait message, and the fetch
         * runs on the tick where it reaches 10, nine periods later. Both checks come before the
         * increment, so each fires once per count.
         */
        public final void tick() {
            if (waitTicks == 10) {
                fetchScores();
            }
            if (waitTicks == 1) {
                append("Please wait while retrieving online scores...");
            }
            if (waitTicks > 0) {
                waitTicks++;
            }
        }

        /**
         * Runs on the timer thread like the score send. The whole body is read into responseText
         * before parseScores builds the list; any exception leads to the alert.
         */
        public final void fetchScores() {
            HttpConnection connection = null;
            InputStream stream = null;
            try {
                scoreTable = null;
                scoreTable = new String[11][2];
                responseText = "";
                // The same game name as submitScore sends, so the list holds what was submitted.
                String url = "http://203.0.113.10/wapsite/ShowScore.asp?game=Sholay&series=40&top=10";
                connection = (HttpConnection) Connector.open(url);
                stream = connection.openInputStream();
                connection.getType();
                // getLength gives -1 when the server states no length; the cast to int keeps that
                // sign for the branch below.
                int length = (int) connection.getLength();
                connection.getResponseCode();
                // An unknown length (0 or less) is read byte by byte until end of stream;
                // otherwise the buffer of the reported size is filled, however many reads that
                // takes. Each byte becomes one char.
                if (length <= 0) {
                    int read;
                    while ((read = stream.read()) != -1) {
                        responseText = responseText + (char) read;
                    }
                } else {
                    byte[] bytes = new byte[length];
                    new DataInputStream(stream).readFully(bytes);
                    int index = 0;
                    while (index < bytes.length) {
                        responseText = responseText + (char) bytes[index];
                        index++;
                    }
                }
                parseScores();
                return;
            } catch (Exception e) {
                // The alert shows for 3 s and then gives way to the main menu. The left soft key
                // that opened this form also raised the selection flag; it is cleared, as Back
                // does, so the menu does not reopen Hall of Fame.
                game.gameState = 2;
                game.stateChanged = 0;
                game.display.setCurrent(errorAlert, game.menuCanvas);
                while (size() > 0) {
                    delete(size() - 1);
                }
                e.printStackTrace();
                return;
            } finally {
                // Listed or failed, the stream and the connection are released.
                try {
                    if (stream != null) {
                        stream.close();
                    }
                    if (connection != null) {
                        connection.close();
                    }
                } catch (IOException e) {
                }
            }
        }

        // The response holds name and score fields separated by "~~"
        private final void parseScores() {
            try {
                // y is the row and x the column (0 name, 1 score). Each "~~" moves to the next
                // cell, starting a new row after a score, and sets that cell to an empty string.
                // Example: "Ann~~50~~Bob~~40" fills Ann/50 and Bob/40; cells never reached stay
                // null.
                int y = 0;
                int x = 0;
                // Removes the wait message, the only item tick appended.
                delete(0);
                scoreTable[0][0] = "";
                // ctr is advanced past the second '~' of each pair, so that character is not
                // copied into the next cell.
                for (int ctr = 0; ctr < responseText.length(); ctr++) {
                    if (responseText.charAt(ctr) == '~' && responseText.charAt(ctr + 1) == '~') {
                        if (x == 1) {
                            y++;
                            x = 0;
                        } else {
                            x++;
                        }
                        scoreTable[y][x] = "";
                        ctr++;
                    } else {
                        scoreTable[y][x] = scoreTable[y][x] + responseText.charAt(ctr);
                    }
                }
                try {
                    while (size() > 0) {
                        delete(size() - 1);
                    }
                    append("Top 10 scores\n");
                    for (int row = 0; row < 10; row++) {
                        // A row is listed when its name cell exists and either the name is
                        // non-empty or the score cell was reached.
                        if (scoreTable[row][0] != null && (scoreTable[row][0].length() != 0 || scoreTable[row][1] != null)) {
                            // Example line: "1. Ann - 50".
                            append("" + (row + 1) + ". " + scoreTable[row][0] + " - " + scoreTable[row][1] + "\n");
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Back is added only after a parse; until then the form has no command.
                addCommand(backCommand);
                waitTicks = 0;
            } catch (Exception ex) {
                return;
            }
        }

        /**
         * Back leaves the form empty and without its command; the next visit builds a new form.
         */
        public final void commandAction(Command command, Displayable displayable) {
            if (command == backCommand) {
                game.gameState = 2;
                game.stateChanged = 0;
                game.display.setCurrent(game.menuCanvas);
                while (size() > 0) {
                    delete(size() - 1);
                }
                removeCommand(backCommand);
            }
        }
    }

    /**
     * Lets the timer task call tick on the anonymous menu screen; the game canvas has the same
     * shape.
     */
    abstract static class MenuCanvas extends FullCanvas {

        // Called on every timer tick
        abstract void tick();
    }

    abstract static class GameCanvas extends FullCanvas {

        // Called on every timer tick
        abstract void tick();
    }

    /**
     * Builds the default table and texts, the enemy tables and both canvases. The game canvas's
     * initializer reads the screen size, so screenWidth and screenHeight are set once this
     * constructor has run.
     */
    public EscapetoEngland() {
        // All default scores are 0, so any run with at least one kill beats a default row.
        scoreNames = new String[]{"Allen", "Weaver", "Sachs", "Rickman ", "Enrico", "Fern"};
        scoreValues = new int[]{0, 0, 0, 0, 0, 0};
        // Built here too, which also sets nameField; the game-over keys replace it with a new form
        // each time.
        nameEntryForm = new NameEntryForm();
        int[][] enemyBoxes = {
            {8, 12, 40, 47, 39, 53},
            {42, 13, 55, 47, 39, 53},
            {76, 14, 68, 48, 39, 53},
            {114, 50, 90, 54, 39, 53},
            {67, 102, 66, 69, 39, 53},
            {21, 87, 59, 59, 39, 53}
        };
        String[] hudLabels = new String[]{"Cops Ahead", "Speed", "Bullets", "Health", "Coal Meter", "Fire Meter"};
        audioBuffer = new byte[200];
        sounds = new Sound[2];
        // Index 0 is played once loading ends; index 1 is played for shots, menu moves and the
        // start of the briefing.
        soundFiles = new String[]{"/intro.ott", "/gun.ott"};
        soundOn = 0;
        // Read only by scrollMenu direction 1, where 1 / wrapWidth (20) is 0 in integer division.
        menuRowWeights = new int[]{1, 1, 1, 1, 1, 1};
        int[] extraMarks = {1, 1, 1, 1};
        // Page texts by index: 0 Escape Plan, 1 Controls, 4 Hall of Fame, 5 About; 2 and 3 are
        // empty and never wrapped. '#' marks a forced line break for wrapText, and initLayout
        // turns every '#' into a space afterwards.
        helpTexts = new String[]{
            "1943. The World War rages on. Three soldiers- Jake, David and William have broken out of an enemy prison camp and have hijacked a powerful experimental motorboat in an attempt to escape to England. But the alarm has been sounded! Enemy forces are chasing the trio in their pursuit boats. Help Jake and David shoot at the enemy troops while William keeps the boat running at maximum power!", "Press 0 to switch between the two shooters and the boat pilot. ## Controlling the two shooters:# Press 4/LEFT to aim left# Press 6/RIGHT to aim right # Press 2/UP to aim up #Press 8/DOWN to aim down. # Press 5/FIRE to shoot # Controlling the boat pilot: Press 5/FIRE when the power meter fills up to increase the speed of the boat.", "", "", "List of top 10 players and their score.Downloading data may take some time.This functionality is available  only with compatible handsets & operator networks.   ", "1943: EscapeToEngland # \u00a92007 # Example Games Studio.# All Rights Reserved # www.games.example                                         "
        };
        // menuIndex 1 to 9 selects these in order in the menu tick. Entries 0 and 4 are rewritten
        // every tick to show the resume state and the sound state.
        menuLabels = new String[]{"Escape!", "Escape Plan", "Controls", "Status Bar", "Sound (on)", "Top Score", "Hall of Fame", "About", "Exit"};
        String[] modeLabels = {"Practice Mode", "Play Mode", "Load Game", "Main Menu"};
        // menuIndex 1 resumes, 2 starts over, 3 goes to the main menu while keeping the run.
        pauseMenuLabels = new String[]{"Continue", "New Game", "Main Menu"};
        storyLines = new Vector();
        controlLines = new Vector();
        aboutLines = new Vector();
        hallLines = new Vector();
        scoreDirty = true;
        enemyFrames = new Image[2][7];
        // Starting image set (0 or 1) and animation state (0 or 1) for each enemy; resetGame
        // leaves these as they are.
        enemyState = new int[][]{
            {1, 1},
            {0, 1},
            {1, 0},
            {1, 1},
            {0, 0},
            {0, 1},
            {1, 1},
            {1, 1},
            {0, 0},
            {1, 1},
            {1, 0},
            {0, 1}
        };
        // Starting x, lane y and the other columns described on the field. resetGame replaces x,
        // speed, firing wait and alive flag but keeps the lanes, so only a respawn moves an enemy
        // to another lane.
        enemyData = new int[][]{
            {50, 65, 0, 0, 0, 1, 1},
            {60, 45, 0, 1, 0, 1, 1},
            {30, 85, 0, 2, 0, 1, 1},
            {-10, 65, 0, 2, 0, 1, 1},
            {-20, 45, 0, 1, 0, 1, 1},
            {0, 85, 0, 1, 0, 1, 1},
            {-100, 65, 0, 2, 0, 1, 1},
            {-120, 45, 0, 0, 0, 1, 1},
            {-150, 85, 0, 1, 0, 1, 1},
            {-200, 65, 0, 1, 0, 1, 1},
            {-180, 45, 0, 2, 0, 1, 1},
            {-170, 85, 0, 2, 0, 1, 1}
        };
        // Draws and steps every screen that is not play. paint renders the screen gameState names
        // and runs its timers, tick applies a pending selection and refreshes the menu labels, and
        // keyPressed sets fields for tick or switches screens directly.
        menuCanvas = new MenuCanvas() {

            private final EscapetoEngland game = EscapetoEngland.this;

            public final void paint(Graphics graphics) {
                DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);
                // Each case draws one screen; several also drop images held for other screens or
                // load their own on first use.
                switch (game.gameState) {
                    case 0:
                        try {
                            // Loaded on the first loading paint; the intro state drops it again.
                            if (game.loadingImage == null) {
                                game.loadingImage = Image.createImage("/loading.png");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("Unable to create loading");
                        }
                        graphics.drawImage(game.loadingImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                        // The loading bar grows 5 px per paint, and after the 21st paint the
                        // one-time setup runs; at one paint per 100 ms tick that is about two
                        // seconds.
                        game.stateTimer++;
                        game.stateChanged = 0;
                        graphics.setColor(0xFFFF00);
                        graphics.fillRect(12, 118, game.stateTimer * 5, 5);
                        graphics.setColor(0xFFB400);
                        graphics.drawRect(12, 118, 105, 5);
                        if (game.stateTimer > 20) {
                            // State 0 is set only by startApp, which runs its body once, so this
                            // setup and the text wrapping in initLayout happen once per launch.
                            // resetGame needs random, which startApp created before starting the
                            // timer.
                            game.resetGame();
                            game.initLayout();
                            game.loadSounds(2);
                            game.gameState = 1;
                            game.stateTimer = 0;
                            game.stateStep = 0;
                            game.playSound(0);
                            return;
                        }
                        break;

                    case 1:
                        try {
                            // Drops the references to the scene images and the loading image
                            // before the intro picture is loaded.
                            game.firstScene = null;
                            game.secondScene = null;
                            game.skyImage = null;
                            game.hillImage = null;
                            game.loadingImage = null;
                            if (game.introImage == null) {
                                game.introImage = Image.createImage("/intro40.png");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("Unable to create loading");
                        }
                        game.introTick++;
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
                        graphics.drawImage(game.introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                        // Arms the menu's selection handling; see stateStep.
                        game.stateStep = 5;
                        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                        // PRESS 5 is drawn on three ticks out of four, so it blinks.
                        if (game.introTick % 4 != 0) {
                            graphics.setColor(255, 0, 0);
                            graphics.drawString("PRESS 5", game.screenWidth / 2, game.screenHeight - 12, Graphics.TOP | Graphics.HCENTER);
                            return;
                        }
                        break;
                    // Main menu: MenuRenderer.drawOptions draws the labels centred on the screen
                    // with menuIndex marked.
                    case 2:
                        try {
                            game.firstScene = null;
                            game.secondScene = null;
                            game.skyImage = null;
                            game.hillImage = null;
                            game.introImage = null;
                            game.gameOverImage = null;
                            if (game.introImage == null) {
                                game.introImage = Image.createImage("/intro40.png");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("Unable to create loading");
                        }
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
                        MenuRenderer.drawOptions(graphics, game.menuLabels, game.screenWidth / 2, game.screenHeight, game.menuIndex);
                        return;

                    // Play is entered only through here. introFrames is reset for the game
                    // canvas's auto-pause rule, and the display goes to the game canvas, whose
                    // tick the timer task calls from now on because gameState is 10.
                    case 10:
                        game.introFrames = 0;
                        if (game.gameOverFlag == 1) {
                            game.gameOverFlag = 0;
                        }
                        game.display.setCurrent(game.gameCanvas);
                        return;
                    // Briefing before a run; its bar grows 5 px per step, one step per third
                    // frameTick value.
                    case 13:
                        try {
                            game.firstScene = null;
                            game.secondScene = null;
                            game.skyImage = null;
                            game.hillImage = null;
                            game.introImage = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("Unable to create loading");
                        }
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);

                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
                        graphics.setColor(255, 255, 255);
                        graphics.setColor(0xFFFFFF);
                        graphics.drawRect(14, 102, 100, 8);
                        graphics.setColor(0xFFFF00);
                        graphics.fillRect(14, 102, game.stateTimer * 5, 8);
                        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                        graphics.setColor(0xFFFF00);
                        graphics.setColor(0xFFFF00);
                        graphics.drawString("The alarm has been ", game.screenWidth / 2, 20, Graphics.TOP | Graphics.HCENTER);
                        graphics.drawString("raised! You're going ", game.screenWidth / 2, 40, Graphics.TOP | Graphics.HCENTER);
                        graphics.drawString("to have to fight it out!", game.screenWidth / 2, 60, Graphics.TOP | Graphics.HCENTER);
                        // From 0, 21 steps pass 20, about 63 ticks; then stateChanged asks the
                        // menu tick to start play. The tick waits for stateTimer to be at least 20
                        // however early the flag was set.
                        if (game.frameTick % 3 == 0) {
                            game.stateTimer++;
                        }
                        if (game.stateTimer > 20) {
                            game.stateChanged = 1;
                            return;
                        }
                        break;
                    // Submit prompt: the left soft key answers Yes and the right one No, both in
                    // keyPressed. FIRE instead falls to the menu tick's default case and returns
                    // to the main menu without saving.
                    case 14:
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
                        graphics.setColor(255, 255, 255);
                        graphics.setColor(0xFFCC00);
                        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                        graphics.drawString("Wanna compete with ", game.screenWidth / 2, 12, Graphics.TOP | Graphics.HCENTER);
                        graphics.drawString("other gamers? Submit ", game.screenWidth / 2, 24, Graphics.TOP | Graphics.HCENTER);
                        graphics.drawString("your score now...", game.screenWidth / 2, 36, Graphics.TOP | Graphics.HCENTER);
                        graphics.drawString("This functionality is", game.screenWidth / 2, 48, Graphics.TOP | Graphics.HCENTER);
                        graphics.drawString("available  only with", game.screenWidth / 2, 60, Graphics.TOP | Graphics.HCENTER);
                        graphics.drawString("compatible handsets &", game.screenWidth / 2, 72, Graphics.TOP | Graphics.HCENTER);
                        graphics.drawString("operator networks.", game.screenWidth / 2, 84, Graphics.TOP | Graphics.HCENTER);
                        graphics.drawString("Yes", 5, game.screenHeight - 10, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("No", game.screenWidth - 15, game.screenHeight - 10, Graphics.TOP | Graphics.LEFT);
                        break;
                    // Text page: drawWrappedText gets the wrapped offsets, the layout and
                    // scrollOffset, and its return value decides which scroll arrows show.
                    case 3:
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
                        graphics.setColor(0xFFCC00);
                        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                        graphics.drawString("Escape Plan", game.screenWidth / 2, game.titleY, Graphics.TOP | Graphics.HCENTER);
                        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                        game.menuResult = MenuRenderer.drawWrappedText(graphics, game.storyLines, game.helpTexts[0], game.screenWidth, game.screenHeight, game.titleY, game.menuHeight, game.lineHeight, game.menuRowHeight, game.cursorY, game.scrollOffset, game.scrollStep);
                        graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                        // menuResult comes from drawWrappedText: 1 hides both arrows, 2 the top
                        // one, 8 the bottom one. keyPressed uses the same values to stop scrolling.
                        if (game.menuResult != 1) {
                            if (game.menuResult != 2) {
                                game.drawArrow(dg, game.screenWidth / 2, game.titleY + game.lineHeight + 2, 6, 0);
                            }
                            if (game.menuResult != 8) {
                                game.drawArrow(dg, game.screenWidth / 2, game.menuTop + game.menuHeight + 3, 6, 180);
                                return;
                            }
                        }
                        break;

                    // Same page scheme for the Controls text and controlLines.
                    case 4:
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
                        graphics.setColor(255, 255, 255);
                        graphics.setColor(0xFFCC00);
                        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                        graphics.drawString("Controls", game.screenWidth / 2, game.titleY, Graphics.TOP | Graphics.HCENTER);
                        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                        game.menuResult = MenuRenderer.drawWrappedText(graphics, game.controlLines, game.helpTexts[1], game.screenWidth, game.screenHeight, game.titleY, game.menuHeight, game.lineHeight, game.menuRowHeight, game.cursorY, game.scrollOffset, game.scrollStep);
                        graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                        if (game.menuResult != 1) {
                            if (game.menuResult != 2) {
                                game.drawArrow(dg, game.screenWidth / 2, game.titleY + game.lineHeight + 2, 6, 0);
                            }
                            if (game.menuResult != 8) {
                                game.drawArrow(dg, game.screenWidth / 2, game.menuTop + game.menuHeight + 3, 6, 180);
                                return;
                            }
                        }
                        break;
                    // Top Score page: rows 0 to 4 of the table, 15 px apart from y 40, beside the
                    // fixed rank numbers; slot 5 is never shown.
                    case 5:
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
                        graphics.setColor(255, 255, 255);
                        graphics.setColor(0xFFCC00);
                        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                        graphics.drawString("Top Score", game.screenWidth / 2, game.titleY, Graphics.TOP | Graphics.HCENTER);
                        graphics.setColor(0xFFCC00);
                        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                        graphics.drawString("No", 5, 25, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("Players", 25, 25, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("Score", 90, 25, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("1", 5, 40, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("2", 5, 55, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("3", 5, 70, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("4", 5, 85, Graphics.TOP | Graphics.LEFT);
                        graphics.drawString("5", 5, 100, Graphics.TOP | Graphics.LEFT);
                        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                        int row = 0;
                        while (row < game.scoreValues.length - 1) {
                            graphics.drawString("" + game.scoreNames[row], 25, row * 15 + 40, Graphics.TOP | Graphics.LEFT);
                            graphics.drawString("" + game.scoreValues[row], 90, row * 15 + 40, Graphics.TOP | Graphics.LEFT);
                            row++;
                        }
                        break;
                    // Hall of Fame page: the info text plus soft-key labels. Continue (left) opens
                    // the online list and Back (right) returns; both are handled in keyPressed.
                    case 6:
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
                        graphics.setColor(255, 255, 255);
                        graphics.setColor(0xFFCC00);
                        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                        graphics.drawString("Hall Of Fame", game.screenWidth / 2, game.titleY, Graphics.TOP | Graphics.HCENTER);
                        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                        game.menuResult = MenuRenderer.drawWrappedText(graphics, game.hallLines, game.helpTexts[4], game.screenWidth, game.screenHeight, game.titleY, game.menuHeight, game.lineHeight, game.menuRowHeight, game.cursorY, game.scrollOffset, game.scrollStep);
                        graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                        if (game.menuResult != 1) {
                            if (game.menuResult != 2) {
                                game.drawArrow(dg, game.screenWidth / 2, game.titleY + game.lineHeight + 2, 6, 0);
                            }
                            if (game.menuResult != 8) {
                                game.drawArrow(dg, game.screenWidth / 2, game.menuTop + game.menuHeight + 3, 6, 180);
                            }
                        }
                        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                        graphics.drawString("Back", (getWidth() - 2), (getHeight() - 12), Graphics.TOP | Graphics.RIGHT);
                        graphics.drawString("Continue", 2, (getHeight() - 12), Graphics.TOP | Graphics.LEFT);
                        return;

                    // About page, same scheme with aboutLines.
                    case 7:
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
                        graphics.setColor(255, 255, 255);
                        graphics.setColor(255, 0, 0);
                        graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                        graphics.setColor(0xFFCC00);
                        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                        graphics.drawString("About", game.screenWidth / 2, game.titleY, Graphics.TOP | Graphics.HCENTER);
                        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                        game.menuResult = MenuRenderer.drawWrappedText(graphics, game.aboutLines, game.helpTexts[5], game.screenWidth, game.screenHeight, game.titleY, game.menuHeight, game.lineHeight, game.menuRowHeight, game.cursorY, game.scrollOffset, game.scrollStep);
                        graphics.setClip(0, 0, game.screenWidth, game.screenHeight);
                        if (game.menuResult != 1) {
                            if (game.menuResult != 2) {
                                game.drawArrow(dg, game.screenWidth / 2, game.titleY + game.lineHeight + 2, 6, 0);
                            }
                            if (game.menuResult != 8) {
                                game.drawArrow(dg, game.screenWidth / 2, game.menuTop + game.menuHeight + 3, 6, 180);
                                return;
                            }
                        }
                        break;
                    // Exit screen; the menu tick's Exit entry has already called destroyApp.
                    case 8:
                        game.notifyDestroyed();
                        return;

                    // Pause menu, drawn with the same renderer as the main menu.
                    case 9:
                        try {
                            game.firstScene = null;
                            game.secondScene = null;
                            game.skyImage = null;
                            game.hillImage = null;
                            if (game.introImage == null) {
                                game.introImage = Image.createImage("/intro40.png");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("Unable to create loading");
                        }
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
                        MenuRenderer.drawOptions(graphics, game.pauseMenuLabels, game.screenWidth / 2, game.screenHeight, game.menuIndex);
                        return;

                    // finalScore takes the kill count here and again when the picture screen is
                    // left, so the score ranked is the final kill count.
                    case 11:
                        game.finalScore = game.enemiesKilled;
                        if (game.scoreDirty) {
                            game.scoreDirty = false;
                        }
                        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                        int line = 0;
                        // 128 one-pixel rows shading from (120,120,0) to (247,247,0).
                        while (line < 128) {
                            graphics.setColor(120 + line, 120 + line, 0);
                            graphics.fillRect(0, line, game.screenWidth, 1);
                            line++;
                        }
                        graphics.setColor(0, 0, 0);
                        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                        graphics.drawString("GAME OVER", game.screenWidth / 2, game.screenHeight / 2 - 60, Graphics.TOP | Graphics.HCENTER);
                        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                        graphics.drawString("You killed  " + game.enemiesKilled + " enemy", game.screenWidth / 2, game.screenHeight / 2 + 30, Graphics.TOP | Graphics.HCENTER);
                        graphics.drawString("troops", game.screenWidth / 2, game.screenHeight / 2 + 40, Graphics.TOP | Graphics.HCENTER);
                        // endType 3 means the chase clock ran out with a shooter still standing;
                        // its text replaces the reason text.
                        if (game.endType == 3) {
                            graphics.drawString("So Far So Good!", game.screenWidth / 2, game.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
                            graphics.drawString("Stay alert, as the chase", game.screenWidth / 2, game.screenHeight / 2 + 15, Graphics.TOP | Graphics.HCENTER);
                            graphics.drawString("is not yet over!", game.screenWidth / 2, game.screenHeight / 2 + 30, Graphics.TOP | Graphics.HCENTER);
                        } else {
                            switch (game.gameOverReason) {
                                case 0:
                                    graphics.drawString("Jake and David", game.screenWidth / 2, game.screenHeight / 2 - 45, Graphics.TOP | Graphics.HCENTER);
                                    graphics.drawString("are wounded!", game.screenWidth / 2, game.screenHeight / 2 - 30, Graphics.TOP | Graphics.HCENTER);
                                    graphics.drawString("The enemy troops ", game.screenWidth / 2, game.screenHeight / 2 - 15, Graphics.TOP | Graphics.HCENTER);
                                    graphics.drawString("have taken control", game.screenWidth / 2, game.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
                                    graphics.drawString("of the motorboat!", game.screenWidth / 2, game.screenHeight / 2 + 15, Graphics.TOP | Graphics.HCENTER);
                                    break;
                                default:
                                    break;
                            }
                        }
                        // FIRE or key 0 moves on to the game-over picture.
                        graphics.drawString("PRESS 0", game.screenWidth / 2, game.screenHeight / 2 + 55, Graphics.TOP | Graphics.HCENTER);
                        return;

                    // Status-bar help picture; FIRE or the left soft key returns to the main menu
                    // through the menu tick's default case.
                    case 18:
                        try {
                            game.loadingImage = null;
                            game.introImage = null;
                            if (game.statusImage == null) {
                                game.statusImage = Image.createImage("/status.png");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("Unable to create loading");
                        }
                        graphics.drawImage(game.statusImage, 2, 0, Graphics.TOP | Graphics.LEFT);
                        graphics.setColor(0xFFFF00);
                        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                        graphics.drawString("Back", 6, game.screenHeight - 10, Graphics.TOP | Graphics.LEFT);
                        return;

                    // Game-over picture; FIRE or key 0 refreshes finalScore and moves to the
                    // submit prompt.
                    case 20:
                        try {
                            if (game.gameOverImage == null) {
                                game.gameOverImage = Image.createImage("/game-over.png");
                            }
                        } catch (Exception e) {
                        }
                        graphics.drawImage(game.gameOverImage, game.screenWidth / 2, game.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                        graphics.setColor(0xFFFF00);
                        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                        graphics.drawString("PRESS 5", game.screenWidth / 2, game.screenHeight - 17, Graphics.TOP | Graphics.HCENTER);
                        return;
                    default:
                        break;
                }
            }

            // Called every 100 ms by the timer task whenever gameState is not 10, 15 or 16.
            public final void tick() {
                game.frameTick++;
                if (game.frameTick > 1000) {
                    game.frameTick = 0;
                }
                // Acts on a selection only when one is pending and the intro has armed the menu.
                if (game.stateChanged == 1 && game.stateStep == 5) {
                    switch (game.gameState) {
                        case 1:
                            game.gameState = 2;
                            game.stateChanged = 0;
                            break;
                        case 2:
                            game.scrollLocked = false;
                            game.scrollOffset = 0;
                            game.menuResult = 0;
                            // menuIndex is 1-based and follows menuLabels: 1 play, 2 Escape Plan,
                            // 3 Controls, 4 Status Bar, 5 sound, 6 Top Score, 7 Hall of Fame, 8
                            // About, 9 Exit.
                            switch (game.menuIndex) {
                                case 1:
                                    // A live run resumes without a reset; after a game over, or
                                    // before any run, the briefing starts a fresh one.
                                    if (game.gameOverFlag != 1 && game.hasProgress == 1) {
                                        game.gameState = 10;
                                        game.stateChanged = 0;
                                        game.menuIndex = 1;
                                    } else {
                                        game.gameState = 13;
                                        game.stateChanged = 0;
                                        game.menuIndex = 1;
                                        game.resetGame();
                                    }
                                    game.cursorY = game.menuTop;
                                    break;

                                case 2:
                                    game.gameState = 3;
                                    game.stateChanged = 0;
                                    game.cursorY = game.menuTop;
                                    break;

                                case 3:
                                    game.gameState = 4;
                                    game.stateChanged = 0;
                                    game.cursorY = game.menuTop;
                                    break;

                                case 4:
                                    game.gameState = 18;
                                    game.stateChanged = 0;
                                    game.cursorY = game.menuTop;
                                    break;

                                case 5:
                                    // Toggles sound and stays on the menu; the label update below
                                    // shows the new state on the same tick.
                                    if (game.soundOn == 0) {
                                        game.soundOn = 1;
                                        game.stateChanged = 0;
                                        break;
                                    }
                                    if (game.soundOn == 1) {
                                        game.soundOn = 0;
                                        game.stateChanged = 0;
                                    }
                                    break;

                                case 6:
                                    game.gameState = 5;
                                    game.stateChanged = 0;
                                    game.cursorY = game.menuTop;
                                    break;

                                case 7:
                                    game.gameState = 6;
                                    game.stateChanged = 0;
                                    game.cursorY = game.menuTop;
                                    break;

                                case 8:
                                    game.gameState = 7;
                                    game.stateChanged = 0;
                                    game.cursorY = game.menuTop;
                                    break;

                                // destroyApp cancels the timer before notifyDestroyed.
                                case 9:
                                    game.gameState = 8;
                                    game.destroyApp(false);
                                    game.notifyDestroyed();
                                    break;

                                default:
                                    break;
                            }
                            break;
                        // Pause menu choices. Main Menu keeps hasProgress at 1, so the first
                        // main-menu entry then reads Continue.
                        case 9:
                            switch (game.menuIndex) {
                                case 1:
                                    game.gameState = 10;
                                    game.stateChanged = 0;
                                    game.menuIndex = 1;
                                    game.hasProgress = 1;
                                    game.gameOverFlag = 0;
                                    break;

                                case 2:
                                    game.gameState = 13;
                                    game.stateChanged = 0;
                                    game.hasProgress = 0;
                                    game.gameOverFlag = 1;
                                    game.resetGame();
                                    break;

                                case 3:
                                    game.gameState = 2;
                                    game.stateChanged = 0;
                                    game.menuIndex = 1;
                                    game.hasProgress = 1;
                                    game.gameOverFlag = 0;
                                    break;

                                default:
                                    break;
                            }
                            break;
                        // State 12 leads to the briefing with the gun sound, with menuIndex reset
                        // for the menus reached afterwards.
                        case 12:
                            game.gameState = 13;
                            game.stateChanged = 0;
                            game.menuIndex = 1;
                            game.playSound(1);
                            break;
                        // The briefing hands over to play once its bar has reached 20 steps;
                        // stateTimer is zeroed for its next use.
                        case 13:
                            if (game.stateTimer >= 20) {
                                game.gameState = 10;
                                game.stateChanged = 0;
                                game.menuIndex = 1;
                                game.stateTimer = 0;
                            }
                            break;
                        // Text pages, status help and the submit prompt go back to the main menu
                        // on selection. Game over (11) is left alone because its own keys in
                        // keyPressed move it on to state 20.
                        default:
                            if (game.gameState != 11) {
                                game.gameState = 2;
                                game.stateChanged = 0;
                                game.cursorY = game.menuTop;
                            }
                            break;
                    }
                }
                // The label shows the current sound state, and soundOn 0 is on.
                if (game.soundOn == 0) {
                    game.menuLabels[4] = "Sound (on)";
                } else {
                    game.menuLabels[4] = "Sound (off)";
                }
                // First entry: Play again after a finished run, Continue with a run in progress,
                // otherwise the starting label.
                if (game.gameOverFlag == 1) {
                    game.menuLabels[0] = "Play again";
                } else if (game.hasProgress == 1) {
                    game.menuLabels[0] = "Continue";
                } else {
                    game.menuLabels[0] = "Escape!";
                }
                repaint();
            }

            // Runs on the key event thread; apart from the soft-key screen switches, it only
            // changes fields that the next tick reads.
            public final void keyPressed(int key) {
                // On text pages (3..7) UP and DOWN scroll unless drawWrappedText reported that end.
                // In menus they move the selection, wrapping between 1 and the last entry.
                switch (getGameAction(key)) {
                    case UP:
                        if (game.gameState > 2 && game.gameState < 8 && game.menuResult != 1 && game.menuResult != 2) {
                            game.scrollMenu(2, -game.scrollStep);
                        }
                        if (game.gameState == 2) {
                            game.playSound(1);
                            game.menuIndex--;
                            // Example: at index 1, UP gives 0, which wraps to 9 on the main menu
                            // or to 3 on the pause menu.
                            if (game.menuIndex <= 0) {
                                game.menuIndex = (byte) game.menuLabels.length;
                                return;
                            }
                            break;
                        }
                        if (game.gameState == 9) {
                            game.playSound(1);
                            game.menuIndex--;
                            if (game.menuIndex <= 0) {
                                game.menuIndex = (byte) game.pauseMenuLabels.length;
                                return;
                            }
                        }
                        break;
                    case LEFT:
                    // LEFT and RIGHT do nothing here.
                    case RIGHT:
                        return;
                    case DOWN:
                        if (game.gameState > 2 && game.gameState < 8 && game.menuResult != 1 && game.menuResult != 8) {
                            game.scrollMenu(2, game.scrollStep);
                        }
                        if (game.gameState == 2) {
                            game.playSound(1);
                            game.menuIndex++;
                            if (game.menuIndex > game.menuLabels.length) {
                                game.menuIndex = 1;
                                return;
                            }
                            break;
                        }
                        if (game.gameState == 9) {
                            game.playSound(1);
                            game.menuIndex++;
                            if (game.menuIndex > game.pauseMenuLabels.length) {
                                game.menuIndex = 1;
                                return;
                            }
                        }
                        break;
                    // FIRE is the select key on the menu canvas: it raises the flag for tick,
                    // except on the two game-over screens, where it moves on at once.
                    case FIRE:
                        if (game.stateChanged == 0) {
                            game.stateChanged = 1;
                        }
                        if (game.gameState == 11) {
                            game.gameState = 20;
                            game.stateChanged = 0;
                            game.cursorY = game.menuTop;
                            return;
                        } else if (game.gameState == 20) {
                            game.finalScore = game.enemiesKilled;
                            game.gameState = 14;
                            game.stateChanged = 0;
                            game.cursorY = game.menuTop;
                            return;
                        }
                        break;
                    default:
                        // -6 and -7 are the left and right soft keys
                        if (key == -6) {
                            // Continue on the Hall of Fame page. The form is built and given
                            // waitTicks 1 before gameState becomes 16, so the timer task never
                            // ticks a missing form.
                            if (game.gameState == 6) {
                                game.hallOfFameForm = game.new HallOfFameForm();
                                game.hallOfFameForm.waitTicks = 1;
                                game.display.setCurrent(game.hallOfFameForm);
                                game.gameState = 16;
                            }
                            // Yes on the submit prompt: name entry comes first, then the submit
                            // form, because enteringScore is true.
                            if (game.gameState == 14) {
                                game.nameEntryForm = game.new NameEntryForm();
                                game.display.setCurrent(game.nameEntryForm);
                                game.enteringScore = true;
                                return;
                            }
                            // On the other screens the left soft key acts as a select, like FIRE.
                            if (game.stateChanged == 0) {
                                game.stateChanged = 1;
                                return;
                            }
                            break;
                        } else if (key == -7) {
                            // Back on the Hall of Fame page.
                            if (game.gameState == 6) {
                                game.gameState = 2;
                                game.stateChanged = 0;
                                return;
                            }
                            // No on the submit prompt: the score goes into slot 5, and name entry
                            // is offered only if it beats at least one of the five shown scores.
                            // Example: with 9, 7, 6, 5, 3 shown, a score of 3 goes straight to the
                            // menu, while 4 opens name entry, which then saves without submitting.
                            if (game.gameState == 14) {
                                game.enteringScore = false;
                                game.scoreValues[5] = game.finalScore;
                                if (game.finalScore <= game.scoreValues[0] && game.finalScore <= game.scoreValues[1] && game.finalScore <= game.scoreValues[2] && game.finalScore <= game.scoreValues[3] && game.finalScore <= game.scoreValues[4]) {
                                    game.gameState = 2;
                                    game.display.setCurrent(game.menuCanvas);
                                    return;
                                } else {
                                    game.nameEntryForm = game.new NameEntryForm();
                                    game.display.setCurrent(game.nameEntryForm);
                                }
                                return;
                            }
                            break;
                        } else {
                            // Key 0 mirrors FIRE on the two game-over screens.
                            if (key == KEY_NUM0) {
                                if (game.gameState == 11) {
                                    game.gameState = 20;
                                    game.stateChanged = 0;
                                    game.cursorY = game.menuTop;
                                    return;
                                }
                                if (game.gameState == 20) {
                                    game.finalScore = game.enemiesKilled;
                                    game.gameState = 14;
                                    game.stateChanged = 0;
                                    game.cursorY = game.menuTop;
                                    return;
                                }
                            }
                            break;
                        }
                }
            }

            public final void keyReleased(int key) {
                getGameAction(key);
            }
        };

        // Draws and advances the run. paint calls updateGame once per frame and then draws the
        // current scene; the key handlers only set fields that the next update reads.
        gameCanvas = new GameCanvas() {

            private final EscapetoEngland game = EscapetoEngland.this;

            {
                // Runs during the outer constructor; these sizes are the ones every screen uses
                // for layout.
                game.scoreDirty = true;
                game.introImage = null;
                game.screenWidth = getWidth();
                game.screenHeight = getHeight();
            }

            // When not paused the order is: freeze check, updateGame, then drawing, so each frame
            // shows the state just computed.
            public final void paint(Graphics graphics) {
                if (!game.paused) {
                    // Every 15 kills the game freezes. freezeState 1 stops updateGame and blocks
                    // FIRE and 0 until key 7 sets it to -1. The next kill sets it back to 0, so
                    // the freeze triggers again at 30, 45 and so on, not again at 15.
                    if (game.enemiesKilled % 15 == 0 && game.enemiesKilled != 0 && game.freezeState == 0) {
                        game.freezeState = 1;
                    }
                    if (game.freezeState <= 0) {
                        game.updateGame();
                    }
                    // Every painted frame marks a run in progress for the menu.
                    game.hasProgress = 1;
                    DirectGraphics dg = DirectUtils.getDirectGraphics(graphics);
                    game.introFrames++;
                    if (game.introFrames >= 2) {
                        game.introFrames = 2;
                    }
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
                    graphics.setColor(255, 255, 255);
                    // Aim scene, drawn in order: background layers, HUD for the active shooter,
                    // enemies, boat, shooter, front track and crosshair.
                    if (game.sceneMode == 1) {
                        // The aim scene releases the boiler scene's images and the boiler scene
                        // releases these, so only one scene's backgrounds are held and each switch
                        // reloads them.
                        game.introImage = null;
                        game.firstScene = null;
                        game.secondScene = null;
                        try {
                            if (game.skyImage == null) {
                                game.skyImage = Image.createImage("/bg2.png");
                            }
                            if (game.hillImage == null) {
                                game.hillImage = Image.createImage("/bg-hill1.png");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("Unable to create intro");
                        }
                        // Each layer is drawn at its offset and again one screen width to the
                        // right, so the right-hand copy fills the gap the left one leaves as the
                        // offset falls toward -screenWidth.
                        graphics.drawImage(game.hillImage, game.hillScroll, 0, Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(game.hillImage, game.hillScroll + game.screenWidth, 0, Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(game.skyImage, game.bgScroll, 47, Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(game.skyImage, game.bgScroll + game.screenWidth, 47, Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(game.trackImage, game.trackScroll, 100, Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(game.trackImage, game.trackScroll + game.screenWidth, 100, Graphics.TOP | Graphics.LEFT);
                        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                        graphics.drawImage(game.panelImage1, game.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
                        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                        graphics.setColor(0, 0, 0);
                        // Top-left counters: escapes so far, then coalMeter + 5 followed by K
                        // (coal 25 shows 30K).
                        graphics.drawString("" + game.escapeCount, 3, 3, Graphics.TOP | Graphics.LEFT);
                        graphics.setColor(0xFFFF00);
                        graphics.drawString("" + (game.coalMeter + 5) + "K", 20, 3, Graphics.TOP | Graphics.LEFT);
                        // Health marks count damage: 100 - health * 10 marks, two per pixel
                        // leftward from x 108. Health 8 gives 20 marks over x 108 to 99; full
                        // health draws none.
                        if (game.activeShooter == 1) {
                            graphics.drawImage(game.shooterOneHud, game.screenWidth - 2, 2, Graphics.TOP | Graphics.RIGHT);
                            for (int i = 0; i < 100 - game.shooterOneHealth * 10; i++) {
                                graphics.drawImage(game.lifeImage, 108 - i / 2, 9, Graphics.TOP | Graphics.LEFT);
                            }
                            // One bullet icon per round left, 5 px apart leftward from x 90.
                            for (int i = 0; i < game.shooterOneAmmo; i++) {
                                graphics.drawImage(game.bulletImage, 90 - i * 5, 1, Graphics.TOP | Graphics.LEFT);
                            }
                        } else if (game.activeShooter == 2) {
                            graphics.drawImage(game.shooterTwoHud, game.screenWidth - 2, 2, Graphics.TOP | Graphics.RIGHT);
                            for (int i = 0; i < 100 - game.shooterTwoHealth * 10; i++) {
                                graphics.drawImage(game.lifeImage, 108 - i / 2, 9, Graphics.TOP | Graphics.LEFT);
                            }
                            for (int i = 0; i < game.shooterTwoAmmo; i++) {
                                graphics.drawImage(game.bulletImage, 90 - i * 5, 1, Graphics.TOP | Graphics.LEFT);
                            }
                        }

                        // enemies; states -9..-1 mean the enemy is firing at the boat
                        for (int i = 0; i < 11; i++) {
                            try {
                                if (game.enemyState[i][1] >= -9 && game.enemyState[i][1] <= -1) {
                                    // A firing enemy shows image 2 with the marker drawn above and
                                    // to its right.
                                    graphics.drawImage(game.enemyFrames[game.enemyState[i][0]][2], game.enemyData[i][0], game.enemyData[i][1], Graphics.TOP | Graphics.LEFT);
                                    if (game.enemyState[i][1] >= -9 && game.enemyState[i][1] <= -1) {
                                        graphics.drawImage(game.enemyMarker, game.enemyData[i][0] + 26, game.enemyData[i][1] - 7, Graphics.TOP | Graphics.LEFT);
                                    }
                                    // Firing ends at -1, which updateGame reaches 16 updates after
                                    // -9 by adding 1 every second update. The hit lands only if
                                    // the enemy is still firing then, so killing it during those
                                    // updates spares the shooter.
                                    if (game.enemyState[i][1] == -1) {
                                        game.enemyState[i][1] = 1;
                                        // the active shooter is hit
                                        if (game.activeShooter == 1) {
                                            game.shooterOneHealth = game.shooterOneHealth - 1;
                                            // State 10 starts the hit flash, which paint runs
                                            // through 15 before pose 1 returns at 16.
                                            game.shooterOneState = 10;
                                        } else if (game.activeShooter == 2) {
                                            game.shooterTwoHealth = game.shooterTwoHealth - 1;
                                            game.shooterTwoState = 10;
                                        }
                                        // Both shooters down ends the run; otherwise a shooter at
                                        // 0 health hands over to the other, who starts from state
                                        // -9.
                                        if (game.shooterOneHealth <= 0 && game.shooterTwoHealth <= 0) {
                                            game.showGameOver();
                                            game.endType = 1;
                                        } else if (game.shooterOneHealth <= 0) {
                                            game.activeShooter = 2;
                                            game.shooterTwoState = -9;
                                        } else if (game.shooterTwoHealth <= 0) {
                                            game.activeShooter = 1;
                                            game.shooterOneState = -9;
                                        }
                                        // Every enemy's firing wait restarts, so no enemy can open
                                        // fire for at least 40 updates after a hit.
                                        for (int j = 0; j < 11; j++) {
                                            game.enemyData[j][4] = 0;
                                        }
                                    }
                                } else if (game.enemyState[i][1] == 2) {
                                    // State 2 draws the firing image without the marker.
                                    graphics.drawImage(game.enemyFrames[game.enemyState[i][0]][game.enemyState[i][1]], game.enemyData[i][0], game.enemyData[i][1], Graphics.TOP | Graphics.LEFT);
                                } else if (game.enemyState[i][1] == 3) {
                                    // Death sequence, one state per paint: 3 shows image 3 and
                                    // sets 4; 4 and 5 show image 3; 6 and 7 show image 4; 8 shows
                                    // image 5; 9 and above draw nothing. updateGame also adds 1
                                    // every second update, which can skip a step.
                                    graphics.drawImage(game.enemyFrames[game.enemyState[i][0]][game.enemyState[i][1]], game.enemyData[i][0], game.enemyData[i][1], Graphics.TOP | Graphics.LEFT);
                                    game.enemyState[i][1] = 4;
                                } else if (game.enemyState[i][1] == 4) {
                                    graphics.drawImage(game.enemyFrames[game.enemyState[i][0]][3], game.enemyData[i][0], game.enemyData[i][1], Graphics.TOP | Graphics.LEFT);
                                    game.enemyState[i][1] = 5;
                                } else if (game.enemyState[i][1] == 5) {
                                    graphics.drawImage(game.enemyFrames[game.enemyState[i][0]][3], game.enemyData[i][0], game.enemyData[i][1], Graphics.TOP | Graphics.LEFT);
                                    game.enemyState[i][1] = 6;
                                } else if (game.enemyState[i][1] == 6) {
                                    graphics.drawImage(game.enemyFrames[game.enemyState[i][0]][4], game.enemyData[i][0], game.enemyData[i][1], Graphics.TOP | Graphics.LEFT);
                                    game.enemyState[i][1] = 7;
                                } else if (game.enemyState[i][1] == 7) {
                                    graphics.drawImage(game.enemyFrames[game.enemyState[i][0]][4], game.enemyData[i][0], game.enemyData[i][1], Graphics.TOP | Graphics.LEFT);
                                    game.enemyState[i][1] = 8;
                                } else if (game.enemyState[i][1] == 8) {
                                    graphics.drawImage(game.enemyFrames[game.enemyState[i][0]][5], game.enemyData[i][0], game.enemyData[i][1], Graphics.TOP | Graphics.LEFT);
                                    game.enemyState[i][1] = 9;
                                } else if (game.enemyState[i][1] == 1 || game.enemyState[i][1] == 0) {
                                    // Moving enemies alternate images 0 and 1 as updateGame flips
                                    // the state between them.
                                    graphics.drawImage(game.enemyFrames[game.enemyState[i][0]][game.enemyState[i][1]], game.enemyData[i][0], game.enemyData[i][1], Graphics.TOP | Graphics.LEFT);
                                }
                            } catch (Exception e) {
                                System.out.println("doku" + i);
                            }
                        }
                        if (game.gameTick % 5 < 3) {
                            graphics.drawImage(game.trainImage, game.screenWidth - game.trainImage.getWidth(), 55, Graphics.TOP | Graphics.LEFT);
                        } else {
                            graphics.drawImage(game.trainImage, game.screenWidth - game.trainImage.getWidth(), 55, Graphics.TOP | Graphics.LEFT);
                        }
                        if (game.activeShooter == 1) {
                            // shooterOneState is the shooter's pose and animation
                            // state. -9..-4 draw nothing, -3..-1 draw the shooter stepping in, 0
                            // reloads 6 bullets, and 1..4 are the aim poses set by updateGame.
                            // 5..8 are the out-of-ammo turn, 10..15 the hit flash drawn on even
                            // values only, and 16 returns to pose 1. Each painted frame moves the
                            // counted states on by one.
                            switch (game.shooterOneState) {
                                case -9:
                                case -8:
                                case -7:
                                case -6:
                                case -5:
                                case -4:
                                    game.shooterOneState++;
                                    break;
                                case -3:
                                case -2:
                                case -1:
                                    // Step-in frames after a hand-over, drawn 4 px further right
                                    // than the aim poses.
                                    graphics.drawImage(game.shooterOneFrame1, game.screenWidth - game.trainImage.getWidth() + 10, 78, Graphics.TOP | Graphics.LEFT);
                                    game.shooterOneState++;
                                    break;
                                case 0:
                                    // State 0 is the reload: six bullets, then aim pose 1. A
                                    // shooter reaches it only by counting up from -9, which
                                    // updateGame lets happen only while that shooter has no
                                    // bullets, because it puts a shooter with bullets straight
                                    // into an aim pose.
                                    graphics.drawImage(game.shooterOneFrame1, game.screenWidth - game.trainImage.getWidth() + 10, 78, Graphics.TOP | Graphics.LEFT);
                                    game.shooterOneState = 1;
                                    game.shooterOneAmmo = 6;
                                    break;
                                case 1:
                                    graphics.drawImage(game.shooterOneFrame1, game.screenWidth - game.trainImage.getWidth() + 6, 78, Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 2:
                                    graphics.drawImage(game.shooterOneFrame2, game.screenWidth - game.trainImage.getWidth() + 6, 78, Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 3:
                                    graphics.drawImage(game.shooterOneFrame3, game.screenWidth - game.trainImage.getWidth() + 6, 78, Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 4:
                                    graphics.drawImage(game.shooterOneFrame4, game.screenWidth - game.trainImage.getWidth() + 6, 78, Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 5:
                                case 6:
                                case 7:
                                    // Out-of-ammo turn: the shooter is drawn mirrored for states 5
                                    // to 7, which updateGame starts when the active shooter runs
                                    // dry in an aim pose.
                                    dg.drawImage(game.shooterOneFrame1, game.screenWidth - game.trainImage.getWidth() + 10, 78, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                                    game.shooterOneState++;
                                    break;
                                case 8:
                                    dg.drawImage(game.shooterOneFrame1, game.screenWidth - game.trainImage.getWidth() + 12, 78, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                                    // out of ammo: hand over to the other shooter if alive
                                    if (game.shooterTwoHealth > 0) {
                                        game.activeShooter = 2;
                                        game.shooterTwoState = -9;
                                    } else {
                                        game.activeShooter = 1;
                                        game.shooterOneState = -9;
                                    }
                                    break;
                                case 10:
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 15:
                                    // Drawn on 10, 12 and 14 only, so a hit shows as three flashes
                                    // over six frames; 16 restores pose 1.
                                    if (game.shooterOneState % 2 == 0) {
                                        graphics.drawImage(game.shooterOneFrame1, game.screenWidth - game.trainImage.getWidth() + 8, 78, Graphics.TOP | Graphics.LEFT);
                                        graphics.drawImage(game.bloodImage, game.screenWidth - game.trainImage.getWidth() + 18, 78, Graphics.TOP | Graphics.LEFT);
                                    }
                                    game.shooterOneState++;
                                    break;
                                case 16:
                                    graphics.drawImage(game.shooterOneFrame1, game.screenWidth - game.trainImage.getWidth() + 10, 78, Graphics.TOP | Graphics.LEFT);
                                    game.shooterOneState = 1;
                                    break;
                                default:
                                    break;
                            }
                        } else if (game.activeShooter == 2) {
                            // Shooter two runs the same states with its own images and offsets.
                            switch (game.shooterTwoState) {
                                case -9:
                                case -8:
                                case -7:
                                case -6:
                                case -5:
                                case -4:
                                    game.shooterTwoState++;
                                    break;
                                case -3:
                                case -2:
                                case -1:
                                    graphics.drawImage(game.shooterTwoFrame1, game.screenWidth - game.trainImage.getWidth() + 12, 78, Graphics.TOP | Graphics.LEFT);
                                    game.shooterTwoState++;
                                    break;
                                case 0:
                                    graphics.drawImage(game.shooterTwoFrame1, game.screenWidth - game.trainImage.getWidth() + 10, 78, Graphics.TOP | Graphics.LEFT);
                                    game.shooterTwoState = 1;
                                    game.shooterTwoAmmo = 6;
                                    break;
                                case 1:
                                    graphics.drawImage(game.shooterTwoFrame1, game.screenWidth - game.trainImage.getWidth() + 6, 78, Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 2:
                                    graphics.drawImage(game.shooterTwoFrame2, game.screenWidth - game.trainImage.getWidth() + 6, 78, Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 3:
                                    graphics.drawImage(game.shooterTwoFrame3, game.screenWidth - game.trainImage.getWidth() + 6, 78, Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 4:
                                    graphics.drawImage(game.shooterTwoFrame4, game.screenWidth - game.trainImage.getWidth() + 6, 78, Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 5:
                                case 6:
                                case 7:
                                    dg.drawImage(game.shooterTwoFrame2, game.screenWidth - game.trainImage.getWidth() + 10, 78, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                                    game.shooterTwoState++;
                                    break;
                                case 8:
                                    dg.drawImage(game.shooterTwoFrame2, game.screenWidth - game.trainImage.getWidth() + 12, 78, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
                                    // out of ammo: hand over to the other shooter if alive
                                    if (game.shooterOneHealth > 0) {
                                        game.activeShooter = 1;
                                        game.shooterOneState = -9;
                                    } else {
                                        game.activeShooter = 2;
                                        game.shooterTwoState = -9;
                                    }
                                    break;
                                case 10:
                                case 11:
                                case 12:
                                case 13:
                                case 14:
                                case 15:
                                    if (game.shooterTwoState % 2 == 0) {
                                        graphics.drawImage(game.shooterTwoFrame1, game.screenWidth - game.trainImage.getWidth() + 8, 78, Graphics.TOP | Graphics.LEFT);
                                        graphics.drawImage(game.bloodImage, game.screenWidth - game.trainImage.getWidth() + 18, 78, Graphics.TOP | Graphics.LEFT);
                                    }
                                    game.shooterTwoState++;
                                    break;
                                case 16:
                                    graphics.drawImage(game.shooterTwoFrame2, game.screenWidth - game.trainImage.getWidth() + 10, 78, Graphics.TOP | Graphics.LEFT);
                                    game.shooterTwoState = 1;
                                    break;
                                default:
                                    break;
                            }
                        }
                        // The track is drawn again 5 px lower after the shooter, so it is painted
                        // over the shooter where the two overlap.
                        graphics.drawImage(game.trackImage, game.trackScroll, 105, Graphics.TOP | Graphics.LEFT);
                        graphics.drawImage(game.trackImage, game.trackScroll + game.screenWidth, 105, Graphics.TOP | Graphics.LEFT);
                        // The crosshair is drawn last, centred on aimX and aimY, so nothing covers
                        // it.
                        graphics.drawImage(game.crosshairImage, game.aimX, game.aimY, Graphics.VCENTER | Graphics.HCENTER);
                        return;
                    }
                    // Boiler scene: the boiler picture for boilerFrame, the speed and coal bars,
                    // and the top HUD without the shooter portrait.
                    if (game.sceneMode == 2) {
                        try {
                            game.skyImage = null;
                            game.hillImage = null;
                            game.introImage = null;
                            game.loadingImage = null;
                            game.statusImage = null;
                            if (game.firstScene == null) {
                                game.firstScene = Image.createImage("/g1.png");
                            }
                            if (game.secondScene == null) {
                                game.secondScene = Image.createImage("/g2.png");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            System.out.println("Unable to create veru");
                        }
                        // Frames 1 and 3 to 5 show the first picture, frames 2 and 6 the second.
                        if (game.gameTick % 2 == 0) {
                            switch (game.boilerFrame) {
                                case 1:
                                    graphics.drawImage(game.firstScene, 0, 0, Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 2:
                                    graphics.drawImage(game.secondScene, 0, 0, Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                    graphics.drawImage(game.firstScene, 0, 0, Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 6:
                                    graphics.drawImage(game.secondScene, 0, 0, Graphics.TOP | Graphics.LEFT);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            switch (game.boilerFrame) {
                                case 1:
                                    graphics.drawImage(game.firstScene, 0, 0, Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 2:
                                    graphics.drawImage(game.secondScene, 0, 0, Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                    graphics.drawImage(game.firstScene, 0, 0, Graphics.TOP | Graphics.LEFT);
                                    break;
                                case 6:
                                    graphics.drawImage(game.secondScene, 0, 0, Graphics.TOP | Graphics.LEFT);
                                    break;
                                default:
                                    break;
                            }
                        }
                        graphics.drawImage(game.panelImage2, 20, 110, Graphics.TOP | Graphics.LEFT);
                        // The speed bar shrinks as powerMeter grows: 95 - (2 * powerMeter + 40)
                        // marks. powerMeter 0 draws 55 marks from x 93 down to 39. From powerMeter
                        // 28 on, none are drawn.
                        for (int i = 0; i < 95 - (game.powerMeter * 2 + 40); i++) {
                            graphics.drawImage(game.speedImage, 93 - i, 112, Graphics.TOP | Graphics.LEFT);
                        }
                        // The coal bar also counts what is missing: 75 - 2 * coalMeter marks, two
                        // per pixel leftward from x 76. Coal 25 draws 25 marks and coal 40 draws
                        // none.
                        for (int i = 0; i < 75 - game.coalMeter * 2; i++) {
                            graphics.drawImage(game.trainLifeImage, 76 - i / 2, 118, Graphics.TOP | Graphics.LEFT);
                        }
                        graphics.drawImage(game.panelImage1, game.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
                        graphics.drawImage(game.hudImage, game.screenWidth - 1, 1, Graphics.TOP | Graphics.RIGHT);
                        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                        graphics.setColor(0, 0, 0);
                        graphics.drawString("" + game.escapeCount, 3, 3, Graphics.TOP | Graphics.LEFT);
                        graphics.setColor(0xFFFF00);
                        graphics.drawString("" + (game.coalMeter + 5) + "K", 20, 3, Graphics.TOP | Graphics.LEFT);
                        if (game.activeShooter == 1) {
                            for (int i = 0; i < 100 - game.shooterOneHealth * 10; i++) {
                                graphics.drawImage(game.lifeImage, 108 - i / 2, 9, Graphics.TOP | Graphics.LEFT);
                            }
                            for (int i = 0; i < game.shooterOneAmmo; i++) {
                                graphics.drawImage(game.bulletImage, 90 - i * 5, 1, Graphics.TOP | Graphics.LEFT);
                            }
                        } else if (game.activeShooter == 2) {
                            for (int i = 0; i < 100 - game.shooterTwoHealth * 10; i++) {
                                graphics.drawImage(game.lifeImage, 108 - i / 2, 9, Graphics.TOP | Graphics.LEFT);
                            }
                            for (int i = 0; i < game.shooterTwoAmmo; i++) {
                                graphics.drawImage(game.bulletImage, 90 - i * 5, 1, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                    }
                } else {
                    // Paused: only a white band with PAUSED is drawn, and no update runs.
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(0, game.screenHeight / 2 - 10, game.screenWidth, 20);
                    graphics.setColor(0, 0, 0);
                    graphics.drawString("PAUSED", game.screenWidth / 2, game.screenHeight / 2 - 5, Graphics.TOP | Graphics.HCENTER);
                }
            }

            // Directions and FIRE are read as game actions; the soft keys and the number keys 0
            // and 7 are matched by raw key code in the default branch.
            public final void keyPressed(int key) {
                // Directions only set held flags, which updateGame reads each update until
                // keyReleased clears them.
                switch (getGameAction(key)) {
                    case UP:
                        if (!game.paused) {
                            game.moveUpHeld = 1;
                            return;
                        }
                        break;
                    case LEFT:
                        if (!game.paused) {
                            game.moveLeftHeld = 1;
                            return;
                        }
                        break;
                    case RIGHT:
                        if (!game.paused) {
                            game.moveRightHeld = 1;
                            return;
                        }
                        break;
                    case DOWN:
                        if (!game.paused) {
                            game.moveDownHeld = 1;
                            return;
                        }
                        break;
                    case FIRE:
                        // No shooting and no boiler firing while paused or frozen.
                        if (!game.paused && game.freezeState <= 0) {
                            // A shot is allowed when either shooter is in aim pose 1 to 4. The
                            // bullet comes from the active shooter, and the next updateGame
                            // resolves the hit.
                            if (game.sceneMode == 1 && (game.shooterOneState > 0 && game.shooterOneState < 5 || game.shooterTwoState > 0 && game.shooterTwoState < 5)) {
                                game.playSound(1);
                                if (game.activeShooter == 1) {
                                    game.shooterOneAmmo--;
                                }
                                if (game.activeShooter == 2) {
                                    game.shooterTwoAmmo--;
                                }
                                game.shotRequested = 1;
                                return;
                            }
                            if (game.sceneMode == 2 && game.boilerFrame == 1) {
                                game.fired = 1;
                                // The boiler only accepts a shot at boilerFrame 1, between
                                // animations. The gain is powerMeter / 9: the swing's peak of 48
                                // adds 5, and 0 adds nothing. The total is capped at 40.
                                game.coalMeter = game.coalMeter + game.powerMeter / 9;
                                if (game.coalMeter > 40) {
                                    game.coalMeter = 40;
                                    return;
                                }
                            }
                        }
                        break;
                    default:
                        // Leaves play for the pause menu; hasProgress is already 1 after any
                        // painted frame, so the main-menu branch applies only before the first
                        // frame.
                        if (key == -6 && !game.paused) {
                            game.introFrames = 0;
                            if (game.hasProgress == 1) {
                                game.gameState = 9;
                            } else {
                                game.gameState = 2;
                            }
                            game.menuIndex = 1;
                            game.display.setCurrent(game.menuCanvas);
                        }
                        // The right soft key toggles pause, and it is also the way out of a pause
                        // the tick set when the canvas was hidden.
                        if (key == -7) {
                            game.paused = !game.paused;
                            repaint();
                        }
                        if (key == KEY_NUM7 && !game.paused) {
                            // Key 7 lifts the 15-kill freeze by making freezeState negative.
                            game.freezeState = -1;
                        }
                        // Key 0 swaps the aim scene (1) and the boiler scene (2). Entering 2 sets
                        // boilerFrame 1, so the boiler can be fired at once.
                        if (key == KEY_NUM0 && !game.paused && game.freezeState <= 0) {
                            if (game.sceneMode == 1) {
                                game.sceneMode = 2;
                                game.boilerFrame = 1;
                                return;
                            }
                            if (game.sceneMode == 2) {
                                game.sceneMode = 1;
                            }
                        }
                        break;
                }
            }

            // Clears the held flag when the key comes up; releases while paused are ignored.
            public final void keyReleased(int key) {
                switch (getGameAction(key)) {
                    case UP:
                        if (!game.paused) {
                            game.moveUpHeld = 0;
                            return;
                        }
                        break;
                    case LEFT:
                        if (!game.paused) {
                            game.moveLeftHeld = 0;
                            return;
                        }
                        break;
                    case RIGHT:
                        if (!game.paused) {
                            game.moveRightHeld = 0;
                            return;
                        }
                        break;
                    case DOWN:
                        if (!game.paused) {
                            game.moveDownHeld = 0;
                        }
                        break;
                    default:
                        break;
                }
            }

            // Called every 100 ms while gameState is 10. If the canvas is no longer shown after at
            // least two painted frames, play pauses and repainting stops; otherwise it repaints,
            // which runs one update.
            public final void tick() {
                if (!game.gameCanvas.isShown() && game.introFrames == 2) {
                    game.paused = true;
                } else {
                    game.frameTick++;
                    if (game.frameTick > 1000) {
                        game.frameTick = 0;
                    }
                    repaint();
                }
            }
        };

        display = Display.getDisplay(this);
    }

    /**
     * Advances the run one step and is called only from the game canvas's paint. The order
     * matters: clocks and end checks, enemy firing and respawns, coal and difficulty, enemy
     * animation and movement, then the scene's own work (shot, aiming and scrolling, or the power
     * swing), and last the end-of-chase rules, which override the speeds set earlier in the same
     * step.
     */
    public final void updateGame() {
        int i = 0;

        // The chase's clock: one step every tenth update. From 400 the enemies fall back, and past
        // 420 the chase ends.
        if (gameTick % 10 == 0) {
            elapsedTicks++;
        }
        // gameTick runs 1 to 100. elapsedTicks was advanced above when the old value was a
        // multiple of 10, which happens once every ten updates.
        if (++gameTick > 100) {
            gameTick = 1;
        }
        // The 26th escape ends the run with endType 2; the rest of this update still runs.
        if (escapeCount > 25) {
            showGameOver();
            endType = 2;
        }
        // An active shooter out of bullets in an aim pose starts the turn at state 5; paint then
        // hands over at 8.
        if (shooterOneAmmo <= 0 && shooterOneState < 5 && shooterOneState > 0 && activeShooter == 1) {
            shooterOneState = 5;
        } else if (shooterTwoAmmo <= 0 && shooterTwoState < 5 && shooterTwoState > 0 && activeShooter == 2) {
            shooterTwoState = 5;
        }
        // enemies close to the boat may start firing
        while (i < 11) {
            if (enemyData[i][0] < 70 && enemyData[i][0] > 0 && (enemyState[i][1] == 1 || enemyState[i][1] == 0)) {
                enemyData[i][4]++;
                // After 40 updates in range, each further update starts firing when
                // randomInRange(0, 30) returns 5. Firing sets speed 0 until the next speed change,
                // and every wait counter restarts, so one enemy starting to fire holds the others
                // back for 40 more updates.
                if (enemyData[i][4] >= 40) {
                    if (randomInRange(0, 30) == 5) {
                        enemyState[i][1] = -9;
                        enemyData[i][2] = 0;
                        for (int other = 0; other < 11; other++) {
                            enemyData[other][4] = 0;
                        }
                    }
                }
            }
            i++;
        }
        i = 0;
        // respawn enemies that left the screen
        while (i < 11) {
            // A dead or escaped enemy that has moved left of x -50 comes back alive off-screen at
            // x -250 to -50, with speed 4 to 6 and a random lane.
            if (enemyData[i][6] == 0 && enemyData[i][0] < -50) {
                enemyData[i][6] = 1;
                enemyData[i][2] = randomInRange(4, 6);
                enemyData[i][0] = randomInRange(-250, -50);
                int lane;
                if ((lane = randomInRange(1, 3)) == 1) {
                    enemyData[i][1] = 65;
                } else if (lane == 2) {
                    enemyData[i][1] = 45;
                } else if (lane == 3) {
                    enemyData[i][1] = 85;
                }
            }
            i++;
        }
        // Multiples of 20 come five times per 100 updates, so coal drops by up to 10 per 100
        // updates. From 25 it steps 23, 21, and so on down to 5 and then 3, and stops at 3 because
        // the rule needs more than 4.
        if (gameTick % 20 == 0 && coalMeter > 4) {
            coalMeter -= 2;
        }
        // Example: coal 25 gives 5, and coal 36 or more gives 7, the only value above 6.
        difficulty = coalMeter / 6 + 1;
        i = 0;
        while (i < 11) {
            // Every second update each enemy's state gains 1. A living enemy that passes 1 goes
            // back to 0, so moving enemies alternate 0 and 1, dead ones keep climbing through the
            // death frames, and firing ones count up from -9 toward -1.
            if (gameTick % 2 == 0 && ++enemyState[i][1] > 1) {
                if (enemyData[i][6] == 1) {
                    enemyState[i][1] = 0;
                }
            }
            i++;
        }
        i = 0;
        while (i < 11) {
            // Column 5 cycles 0 to 4, one step per update.
            if (++enemyData[i][5] > 4) {
                enemyData[i][5] = 0;
            }
            i++;
        }
        i = 0;
        while (i < 11) {
            // x moves by the speed column; positive speeds carry enemies right, toward the boat
            // drawn at the right edge.
            enemyData[i][0] = enemyData[i][0] + enemyData[i][2];
            // An enemy past x 400 has got away: it is counted, marked dead and placed at x -150 to
            // -100, which the respawn rule above picks up on the next update.
            if (enemyData[i][0] > 400) {
                enemyData[i][0] = randomInRange(-150, -100);
                enemyData[i][6] = 0;
                escapeCount++;
            }
            // Every tenth update the speeds are redrawn by difficulty. At 7, enemies right of x 20
            // fall back 1 to 3 px per update and those left of it crawl at 0 to 1; at 5 or 6 all
            // crawl at 0 to 1; at 4 or less each has a chance of a new speed of 1 to 3. An enemy
            // at exactly x 20 keeps its speed at 7.
            if (gameTick % 10 == 0 && difficulty > 6 && enemyData[i][0] > 20) {
                enemyData[i][2] = randomInRange(-3, -1);
            } else if (gameTick % 10 == 0 && difficulty > 6 && enemyData[i][0] < 20) {
                enemyData[i][2] = randomInRange(0, 1);
            } else if (gameTick % 10 == 0 && difficulty <= 6 && difficulty > 4) {
                enemyData[i][2] = randomInRange(0, 1);
            } else if (gameTick % 10 == 0 && difficulty <= 4 && randomInRange(0, 4) == 2) {
                enemyData[i][2] = randomInRange(1, 3);
            }
            // Dead enemies are forced left at 5 px per update, whatever was set above.
            if (enemyData[i][6] == 0) {
                enemyData[i][2] = -5;
            }
            i++;
        }

        if (sceneMode == 1) {
            i = 0;
            while (i < 11) {
                // The hit box runs from 18 to 35 px right of the enemy's x and from 2 px above to
                // 12 px below its y, bounds excluded. Clearing shotRequested on the first hit
                // means one shot kills at most one live enemy, the lowest index in range. State 3
                // starts the death frames, and column 6 at 0 sends the enemy left at 5 px.
                // freezeState 0 re-arms the 15-kill freeze.
                if (shotRequested == 1 && enemyData[i][6] == 1 && aimX > enemyData[i][0] + 18 && aimX < enemyData[i][0] + 35 && aimY > enemyData[i][1] - 2 && aimY < enemyData[i][1] + 12) {
                    enemiesKilled++;
                    freezeState = 0;
                    enemyState[i][1] = 3;
                    enemyData[i][6] = 0;
                    shotRequested = 0;
                }
                i++;
            }

            // A shot that hit nothing is dropped here, so it never carries into a later update.
            shotRequested = 0;
            // Each held key moves the crosshair 5 px per update, then the clamps below keep it
            // within x 5 to 105 and y 45 to 105.
            if (moveRightHeld == 1) {
                aimX = aimX + 5;
            }
            if (aimX > 105) {
                aimX = 105;
            }
            if (moveLeftHeld == 1) {
                aimX = aimX - 5;
            }
            if (aimX < 5) {
                aimX = 5;
            }
            if (moveDownHeld == 1) {
                aimY += 5;
            }
            if (aimY > 105) {
                aimY = 105;
            }
            if (moveUpHeld == 1) {
                aimY = aimY - 5;
            }
            if (aimY < 45) {
                aimY = 45;
            }
            // pick the shooter pose from the aim position
            if (shooterOneAmmo > 0 && shooterOneState < 10) {
                // A low aim picks pose 1 whatever x is; on a screen 128 px tall that means aimY
                // above 94. Otherwise x picks the pose: up to 50 pose 2, 51 to 100 pose 3, above
                // 100 pose 4. Negative states are overwritten here too, so a shooter with bullets
                // never plays the step-in frames.
                if (aimY > screenHeight / 2 + 30) {
                    shooterOneState = 1;
                } else if (aimX > 0 && aimX <= 50) {
                    shooterOneState = 2;
                } else if (aimX > 50 && aimX <= 100) {
                    shooterOneState = 3;
                } else if (aimX > 100 && aimX < screenWidth) {
                    shooterOneState = 4;
                }
            }
            if (shooterTwoAmmo > 0 && shooterTwoState < 10) {
                if (aimY > screenHeight / 2 + 30) {
                    shooterTwoState = 1;
                } else if (aimX > 0 && aimX <= 50) {
                    shooterTwoState = 2;
                } else if (aimX > 50 && aimX <= 100) {
                    shooterTwoState = 3;
                } else if (aimX > 100 && aimX < screenWidth) {
                    shooterTwoState = 4;
                }
            }

            // The sky layer moves 5 + difficulty / 4 px per update, the track difficulty + 1 and
            // the hills a fixed 3, so more coal scrolls the near layers faster.
            bgScroll -= 5 + difficulty / 4;
            trackScroll -= difficulty + 1;
            hillScroll -= 3;
            if (bgScroll <= -screenWidth) {
                bgScroll = 0;
            }
            if (trackScroll <= -screenWidth) {
                trackScroll = 0;
            }
            if (hillScroll <= -screenWidth) {
                hillScroll = 0;
            }
        } else if (sceneMode == 2) {
            // Unless a boiler shot is running, powerMeter swings 8 per update between 0 and 48. It
            // turns back on reaching 45 or more, or 0 or less. powerDirection 0, the field's
            // initial value, moves nothing for one update and then becomes 2.
            if (fired == 0) {
                if (powerDirection == 1) {
                    powerMeter -= 8;
                }
                if (powerDirection == 2) {
                    powerMeter += 8;
                }
                if (powerMeter >= 45) {
                    powerDirection = 1;
                }
                if (powerMeter <= 0) {
                    powerDirection = 2;
                }
            }
            // After firing, boilerFrame steps every second update through 1..6. Wrapping to 1
            // re-enables firing and restarts the swing from 0, about 12 updates later.
            if (gameTick % 2 == 0 && fired == 1) {
                if (++boilerFrame > 6) {
                    boilerFrame = 1;
                    fired = 0;
                    powerMeter = 0;
                }
            }
        }

        // This runs after the speed rules, so from 400 every enemy heads left at 5 px per update,
        // including ones just respawned.
        if (elapsedTicks >= 400) {
            for (i = 0; i < 11; i++) {
                enemyData[i][2] = -5;
                difficulty = 12;
            }
        }
        // 21 steps past 400, about 210 updates, the run ends as a success with endType 3.
        if (elapsedTicks > 420) {
            showGameOver();
            endType = 3;
        }
    }

    /**
     * Switches to the game-over screen on the menu canvas. Callers set endType after this returns,
     * and the screen reads it when it paints.
     */
    public final void showGameOver() {
        this.gameOverFlag = 1;
        this.gameState = 11;
        display.setCurrent(menuCanvas);
    }

    /**
     * Loads every image the game uses, restores the score table, starts the 100 ms timer and shows
     * the loading screen.
     */
    public final void startApp() {
        // A resume after pauseApp finds the timer running and leaves the game where it was.
        if (timer != null) {
            return;
        }
        // random must exist before the loading screen's resetGame runs.
        random = new Random();
        gameState = 0;
        stateTimer = 0;
        stateChanged = 0;
        soundOn = 0;
        menuIndex = 1;
        try {
            firstScene = null;
            secondScene = null;
            skyImage = null;
            hillImage = null;
            introImage = null;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Unable to create loading");
        }

        try {
            panelImage1 = Image.createImage("/panal1.png");

            panelImage2 = Image.createImage("/panal2.png");

            trainImage = Image.createImage("/train.png");

            trackImage = Image.createImage("/tbk.png");
            crosshairImage = Image.createImage("/target.png");

            shooterOneFrame1 = Image.createImage("/be1.png");
            shooterOneFrame2 = Image.createImage("/be2.png");
            shooterOneFrame3 = Image.createImage("/be3.png");
            shooterOneFrame4 = Image.createImage("/be4.png");

            shooterTwoFrame1 = Image.createImage("/br1.png");
            shooterTwoFrame2 = Image.createImage("/br2.png");
            shooterTwoFrame3 = Image.createImage("/br3.png");
            shooterTwoFrame4 = Image.createImage("/br4.png");

            enemyFrames[0][0] = Image.createImage("/cob1.png");
            enemyFrames[0][1] = Image.createImage("/cob2.png");
            enemyFrames[0][2] = Image.createImage("/cob3.png");
            enemyFrames[0][3] = Image.createImage("/cob4.png");
            enemyFrames[0][4] = Image.createImage("/cob5.png");
            enemyFrames[0][5] = Image.createImage("/H1.png");
            enemyFrames[0][6] = Image.createImage("/H2.png");

            enemyFrames[1][0] = Image.createImage("/cob1.png");
            enemyFrames[1][1] = Image.createImage("/cob2.png");
            enemyFrames[1][2] = Image.createImage("/cob3.png");
            enemyFrames[1][3] = Image.createImage("/cob4.png");
            enemyFrames[1][4] = Image.createImage("/cob5.png");
            enemyFrames[1][5] = Image.createImage("/H1.png");
            enemyFrames[1][6] = Image.createImage("/H2.png");

            lifeImage = Image.createImage("/life.png");
            speedImage = Image.createImage("/speed.png");

            trainLifeImage = Image.createImage("/train-life.png");
            bulletImage = Image.createImage("/bulet.png");
            bloodImage = Image.createImage("/khoon.png");
            shooterOneHud = Image.createImage("/be.png");
            shooterTwoHud = Image.createImage("/br.png");
            hudImage = Image.createImage("/g.png");
            enemyMarker = Image.createImage("/tarr.png");

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("Unable to create loading");
        }
        // restore the saved high-score table
        this.settingsString = ConfigStore.loadConfig();
        // A string without the expected separators leaves the constructor's default table in
        // place, up to the field where parsing stopped.
        this.parseSettings(this.settingsString);

        // drives whichever screen is currently active
        TimerTask task = new TimerTask() {
            private final EscapetoEngland game;

            {
                game = EscapetoEngland.this;
            }

            public final void run() {
                // Exactly one screen is ticked per period, chosen by gameState: play, the submit
                // form, the online list, or else the menu canvas.
                if (game.gameState == 10) {
                    game.gameCanvas.tick();
                } else if (game.gameState == 15) {
                    game.scoreSubmitForm.tick();
                } else if (game.gameState == 16) {
                    game.hallOfFameForm.tick();
                } else {
                    game.menuCanvas.tick();
                }
            }
        };
        timer = new Timer();
        // The first run is immediate, then one every 100 ms; all game timing counts these periods.
        timer.schedule(task, 0L, 100L);
        display.setCurrent(menuCanvas);
    }

    /**
     * Nothing is stopped here; the timer keeps running, and the game canvas's tick pauses play
     * once the canvas is no longer shown.
     */
    public final void pauseApp() {
    }

    /**
     * Stops the timer; the Exit menu entry calls this before notifyDestroyed.
     */
    public final void destroyApp(boolean unconditional) {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Returns an int in min to max inclusive. The raw offset is the absolute value of nextInt %
     * (range + 1), so 0 to range. If it equals the previous offset it is pushed by range / 3, then
     * by range / 2 more if that leaves it at 0, or pulled back by range / 2 if it has reached max.
     * Example: (1, 3) giving offset 0 twice: 0 + 0 stays 0, so 1 is added and the result is 2.
     */
    public final int randomInRange(int min, int max) {
        int range;
        // A range of one value returns that value.
        if ((range = max - min) == 0) {
            return max;
        }
        int value;
        // nudge the value when it repeats the previous one
        if ((value = Math.abs(random.nextInt() % (range + 1))) == lastRandom) {
            if ((value += range / 3) <= 0) {
                value += range / 2;
            } else if (value >= max) {
                value -= range / 2;
            }
        }
        lastRandom = value;
        return min + Math.abs(value);
    }

    // Splits the text into lines of at most limit characters and stores the end offsets of each line
    public final void wrapText(String text, Vector lines, int limit) {
        // Each pass cuts a chunk from the first limit + 1 characters, ending at the last '#' or,
        // if none, at the last space, searched from index limit down to 1; with neither it cuts at
        // limit. The stored entry is the previous entry plus pos + 1, one more when a '#' was
        // used. Example with limit 20: a '#' at index 12 stores 14; a last space at 17 stores 18,
        // and a next chunk ending at a space at 15 then stores 34.
        String line = null;
        int lineIndex = 0;
        boolean finished = false;
        boolean breakFound = true;
        int startPos = 0;
        int pos = 0;
        System.out.println("tt" + text.length());
        while (finished == false) {
            if (text.length() > limit) {
                pos = limit;
                line = text.substring(0, pos + 1);
                if (lineIndex != 0) {
                    startPos = ((Integer) lines.elementAt(lineIndex - 1)).intValue();
                }
                // The search stops when pos reaches 0, so a '#' or space at index 0 is never used.
                while (line.charAt(pos) != '#' && breakFound == true) {
                    if (--pos <= 0) {
                        pos = limit;
                        breakFound = false;
                    }
                }
                while (line.charAt(pos) != ' ' && breakFound == false) {
                    if (--pos <= 0) {
                        pos = limit;
                        break;
                    }
                }
                text = text.substring(pos + 1, text.length());
                if (lineIndex == 0) {
                    if (breakFound == true) {
                        lines.addElement(new Integer((pos + 1) + 1));
                    } else {
                        lines.addElement(new Integer(pos + 1));
                    }
                } else if (breakFound == true) {
                    lines.addElement(new Integer(startPos + pos + 1 + 1));
                } else {
                    lines.addElement(new Integer(startPos + pos + 1));
                }
            } else {
                // The remainder fits: its entry is the previous entry plus its length minus one,
                // and the loop ends. This branch needs a previous entry, so a text has to take at
                // least two passes.
                startPos = ((Integer) lines.elementAt(lineIndex - 1)).intValue();
                lines.addElement(new Integer(startPos + (text.length() - 1)));
                finished = true;
                lines.trimToSize();
            }
            // Trimming and then appending one space leaves each remainder starting at a word and
            // ending in a space, which the space search can stop on.
            text = text.trim();
            text = text.concat(" ");
            lineIndex++;
            breakFound = true;
        }
    }

    // Format: name@score/name*score~name^score(name)score!name#score%name&score
    final void parseSettings(String encodedData) {
        // indexOf looks for the separators NameEntryForm writes, in the same order (@ / * ~ ^ ( ) !
        // # % &). Only the first occurrence of each is found, so a name holding one of them shifts
        // every later field.
        try {
            // A partial string stops at the first missing separator: with only A@9/B*7, row 0 and
            // the name of row 1 are set, then indexOf('~') is -1 and substring throws, so the
            // remaining values keep what they had.
            this.scoreNames[0] = encodedData.substring(0, encodedData.indexOf('@'));
            scoreValues[0] = Integer.parseInt(encodedData.substring(encodedData.indexOf('@') + 1, encodedData.indexOf('/')));
            this.scoreNames[1] = encodedData.substring(encodedData.indexOf('/') + 1, encodedData.indexOf('*'));
            scoreValues[1] = Integer.parseInt(encodedData.substring(encodedData.indexOf('*') + 1, encodedData.indexOf('~')));
            this.scoreNames[2] = encodedData.substring(encodedData.indexOf('~') + 1, encodedData.indexOf('^'));
            scoreValues[2] = Integer.parseInt(encodedData.substring(encodedData.indexOf('^') + 1, encodedData.indexOf('(')));
            this.scoreNames[3] = encodedData.substring(encodedData.indexOf('(') + 1, encodedData.indexOf(')'));
            scoreValues[3] = Integer.parseInt(encodedData.substring(encodedData.indexOf(')') + 1, encodedData.indexOf('!')));
            this.scoreNames[4] = encodedData.substring(encodedData.indexOf('!') + 1, encodedData.indexOf('#'));
            scoreValues[4] = Integer.parseInt(encodedData.substring(encodedData.indexOf('#') + 1, encodedData.indexOf('%')));
            this.scoreNames[5] = encodedData.substring(encodedData.indexOf('%') + 1, encodedData.indexOf('&'));
            scoreValues[5] = Integer.parseInt(encodedData.substring(encodedData.indexOf('&') + 1, encodedData.length()));
        } catch (Exception e) {
            System.out.println("Here is an exception in reading Game settings" + e);
        }
    }

    // Bubble sort of the score table, highest first
    public final void sortScores() {
        // Descending bubble sort that moves names with their values; a pass with no swap ends it.
        // Equal values never swap, so an earlier entry stays above a later equal one. Example: 9,
        // 7, 5, 3, 1, 6 moves the 6 up one place per pass, past 1, then 3, then 5, and the fourth
        // pass makes no swap.
        int pass = 0;

        while (pass < this.scoreValues.length) {
            this.swapCount = 0;
            int index = 0;
            while (index < scoreValues.length - pass - 1) {
                if (this.scoreValues[index] < this.scoreValues[index + 1]) {
                    this.tempScore = this.scoreValues[index];
                    this.tempName = this.scoreNames[index];
                    this.scoreValues[index] = this.scoreValues[index + 1];
                    this.scoreNames[index] = this.scoreNames[index + 1];
                    this.scoreValues[index + 1] = this.tempScore;
                    this.scoreNames[index + 1] = this.tempName;
                    this.swapCount += 1;
                }
                index += 1;
            }
            if (this.swapCount == 0) {
                return;
            }
            pass += 1;
        }
    }

    /**
     * Puts a run back to its start: full health and six bullets for both shooters, coal 25, aim at
     * (50, 50), counters zeroed, aim scene, and every enemy alive at a random x from -200 to 10
     * with speed 0. Enemy animation states and lanes keep their values.
     */
    public final void resetGame() {
        freezeState = 0;
        scoreDirty = true;

        stateTimer = 0;
        finalScore = 0;
        bgScroll = 0;
        trackScroll = 0;
        hillScroll = 0;
        sceneMode = 1;
        boilerFrame = 1;
        aimX = 50;
        aimY = 50;
        // -6 would give three blank frames before the step-in, but with six bullets each, the
        // first update puts both shooters straight into an aim pose.
        shooterOneState = -6;
        shooterTwoState = -6;
        activeShooter = 1;
        shotRequested = 0;
        shooterTwoHealth = 10;
        shooterOneHealth = 10;
        // Coal 25 gives difficulty 5 at the start.
        coalMeter = 25;
        escapeCount = 0;
        enemiesKilled = 0;
        elapsedTicks = 0;
        for (int i = 0; i < 11; i++) {
            enemyData[i][6] = 1;
            enemyData[i][0] = randomInRange(-200, 10);
            enemyData[i][2] = 0;
            enemyData[i][4] = 0;
        }
        moveRightHeld = 0;
        moveLeftHeld = 0;
        moveUpHeld = 0;
        moveDownHeld = 0;
        shooterOneAmmo = 6;
        shooterTwoAmmo = 6;
    }

    /**
     * Loads both tone files, slot for slot with soundFiles.
     */
    public final void loadSounds(int arg) {
        int index = 0;
        while (index < 2) {
            this.sounds[index] = loadSound(this, soundFiles[index], audioBuffer);
            index += 1;
        }
    }

    /**
     * Plays one sound once when soundOn is 0. Both sounds are stopped first, so a new sound cuts
     * off the one playing, such as the intro tune at the first menu move.
     */
    public final void playSound(int sndIndex) {
        if (soundOn == 0) {
            for (int i = 0; i < 2; i++) {
                sounds[i].stop();
            }
            sounds[sndIndex].setGain(255);
            if (sounds[sndIndex].getState() != Sound.SOUND_PLAYING) {
                sounds[sndIndex].play(1);
            }
        }
    }

    /**
     * Reads the resource with a single read into the shared buffer, so at most its 200 bytes, and
     * builds a tone-format Sound from exactly the bytes read. Any failure prints the trace and
     * returns null.
     */
    public static final Sound loadSound(MIDlet instance, String resourceName, byte[] buffer) {
        try {
            InputStream is = instance.getClass().getResourceAsStream(resourceName);
            DataInputStream dis = new DataInputStream(is);
            int byteRead = dis.read(buffer);

            byte[] soundBytes = new byte[byteRead];
            System.arraycopy(buffer, 0, soundBytes, 0, soundBytes.length);

            Sound sound = new Sound(soundBytes, Sound.FORMAT_TONE);

            dis.close();

            return sound;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sets the text-page layout and wraps the four page texts into their offset vectors. It must
     * run before any text page is drawn, and only once, since wrapText appends to the vectors.
     */
    public final void initLayout() {
        titleY = 5;
        lineHeight = 12;
        menuTop = titleY + 22;
        scrollOffset = 0;
        menuResult = 0;
        menuRowHeight = lineHeight;
        cursorY = menuTop;
        wrapWidth = 20;
        scrollStep = 7;
        menuHeight = lineHeight * scrollStep;
        finalScore = 0;
        // Wrapping runs before the '#' marks are replaced, because wrapText breaks lines at them;
        // the replacement keeps every length, so the stored offsets still match the texts.
        wrapText(helpTexts[0], storyLines, wrapWidth);
        wrapText(helpTexts[1], controlLines, wrapWidth);
        wrapText(helpTexts[4], hallLines, wrapWidth);
        wrapText(helpTexts[5], aboutLines, wrapWidth);
        // '#' marks forced line breaks; strip it once the texts are wrapped
        int index = 0;
        while (index < helpTexts.length) {
            helpTexts[index] = helpTexts[index].replace('#', ' ');
            index++;
        }
    }

    public final void scrollMenu(int direction, int step) {
        switch (direction) {
            case 1:
                if (!scrollLocked) {
                    cursorY += step;
                    if (gameState != 6) {
                        // Direction 1 adds step to cursorY and, unless scrollLocked, jumps it to
                        // screenHeight - 30 when it lands on 12: the weight term is 1 / 20 * 12 =
                        // 0, so the test is cursorY + 10 == 22.
                        if (cursorY + menuRowWeights[gameState - 3] / wrapWidth * lineHeight + 10 == titleY + lineHeight + 5) {
                            cursorY = screenHeight - 30;
                        }
                    } else if (cursorY + menuRowWeights[2] / wrapWidth * lineHeight + 10 == titleY + lineHeight + 5) {
                        cursorY = screenHeight - 30;
                    }
                }
                break;
            case 2:
                // Direction 2 moves scrollOffset without limits. The limits come from keyPressed
                // refusing to scroll once drawWrappedText reports an end.
                scrollOffset += step;
                break;
            default:
                break;
        }
    }

    /**
     * Draws a filled, opaque red triangle with its tip at (x, y): 0 points up with its base size
     * px below, 180 points down, 90 points left and 270 points right; any other angle draws
     * nothing.
     */
    public final void drawArrow(DirectGraphics dg, int x, int y, int size, int angle) {
        switch (angle) {
            case 0:
                dg.fillTriangle(x, y, x - size / 2, y + size, x + size / 2, y + size, 0xFFFF0000);
                break;
            case 90:
                dg.fillTriangle(x, y, x + size, y - size / 2, x + size, y + size / 2, 0xFFFF0000);
                break;
            case 180:
                dg.fillTriangle(x, y, x - size / 2, y - size, x + size / 2, y - size, 0xFFFF0000);
                break;
            case 270:
                dg.fillTriangle(x, y, x - size, y - size / 2, x - size, y + size / 2, 0xFFFF0000);
                break;
            default:
                break;
        }
    }

}
