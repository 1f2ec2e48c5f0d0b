/*
 * Plays the MIDlet through MicroEmulator without a window, pressing keys, firing commands and then
 * waiting on the game's fields or on the pixels and text of the current screen through Host. The
 * helpers build on one another. toMenu waits for the title, open walks the main menu, newGame
 * skips the alarm bar, endGame forces the end of play and toSubmitPrompt reaches the score prompt,
 * so each job test starts from the steps before it. The later tests call the game's own routines
 * directly, for wrapping, drawing, parsing, sorting, random draws and one update step, with chosen
 * values and exact expected numbers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.nokia.mid.sound.Sound;

/** The jobs of the Nokia build, played through MicroEmulator headless, and the rules they rest on. */
public class EscapetoEnglandTest {

    /**
     * Colours are 0xRRGGBB values that Host.count matches against pixels in a rectangle. Red marks
     * the menu selection, PRESS 5 and the page arrows; yellow marks the loading and alarm bars.
     */
    static final int RED = 0xFF0000;
    static final int YELLOW = 0xFFFF00;

    /**
     * Set before every test by start, and replaced by Host.restart in tests that need the stored
     * table read at launch.
     */
    EscapetoEngland game;

    @Before
    public void start() {
        game = (EscapetoEngland) Host.start("EscapetoEngland");
    }

    /** Waits for the loading bar to finish and the title's PRESS 5, then opens the main menu. */
    void toMenu() {
        // gameState turns 1 while the title is still stepping; the test sends FIRE only once
        // stateStep has also reached 5.
        Host.await("the title", () -> game.gameState == 1 && game.stateStep == 5);
        Host.action(game, Canvas.FIRE);
        Host.await("the main menu", () -> game.gameState == 2);
    }

    /** Moves the main menu's selection down to the entry and opens it. */
    void open(String label) {
        // Keys go to whichever screen is displayed, so the wait covers the menu canvas being
        // current as well as gameState 2.
        Host.await("the main menu", () -> game.gameState == 2 && Host.current(game) == game.menuCanvas);
        // menuIndex counts from 1 and menuLabels from 0, hence the minus one. The loop only moves
        // down and relies on the wrap from the last entry to the first. It runs until a label
        // matches, so a label not on the menu never ends it.
        while (!game.menuLabels[game.menuIndex - 1].equals(label)) {
            Host.action(game, Canvas.DOWN);
        }
        Host.action(game, Canvas.FIRE);
    }

    /** Starts a new game from the main menu; the alarm screen's bar is set to stand at its end. */
    void newGame() {
        // Entry 0 is taken by index because its text changes: the tests see Escape!, Continue and
        // Play again there.
        open(game.menuLabels[0]);
        Host.await("the alarm screen", () -> game.gameState == 13);
        Host.run(game, () -> game.stateTimer = 20);
        // The wait needs introFrames 2 as well as gameState 10, and play tests send their first
        // keys only from there.
        Host.await("play", () -> game.gameState == 10 && game.introFrames == 2);
    }

    /**
     * Every play test reaches a game the way a player does, through the title and the main menu.
     */
    void toPlay() {
        toMenu();
        newGame();
    }

    /** Ends the game being played with this many kills: one more escape than the chase allows. */
    void endGame(int kills) {
        // Both fields are written in one Host.run call, so the end that the escape count brings
        // already carries these kills. Later tests read the kills back as the score; for example,
        // 9 kills are stored as Kim@9.
        Host.run(game, () -> {
            game.enemiesKilled = kills;
            game.escapeCount = 26;
        });
        // gameState 11 is the game-over page, which later checks read as text.
        Host.await("game over", () -> game.gameState == 11);
    }

    /** Plays a game that ends with this many kills, then steps to the submit prompt. */
    void toSubmitPrompt(int kills) {
        toPlay();
        endGame(kills);
        // Key 0 on the game-over page leads to the picture page (gameState 20). FIRE there opens
        // the submit prompt (gameState 14).
        Host.key(game, '0');
        Host.await("the game-over picture", () -> game.gameState == 20);
        Host.action(game, Canvas.FIRE);
        Host.await("the submit prompt", () -> game.gameState == 14);
    }

    /** Yes on the submit prompt, then a name and OK on the name form. */
    void enterName(String name) {
        // -6 is the left soft key, used as Yes on the submit prompt; the tests use -7, the right
        // soft key, as No.
        Host.key(game, -6);
        Host.await("the name form", () -> Host.current(game) == game.nameEntryForm);
        // The TextField is set directly rather than typed, so spaces and the empty string reach
        // the form as given.
        game.nameField.setString(name);
        // Host.command fires the displayed form's command that carries this label.
        Host.command(game, "OK");
    }

    /** Opens Hall of Fame from the main menu and its online Top 10 with the left soft key. */
    void openTop10() {
        open("Hall of Fame");
        Host.await("Hall of Fame", () -> game.gameState == 6);
        // The page is checked before the soft key is sent, so the key is known to reach Hall of
        // Fame and not the menu.
        assertTrue(Host.screen(game).startsWith("Hall Of Fame\nList of top 10 \n"));
        // The left soft key asks the score server for the Top 10. The tests then see either the
        // list form or a Connection Error alert.
        Host.key(game, -6);
    }

    /** Puts the enemy, alive and still, where the crosshair is inside its hit box. */
    void enemyUnderCrosshair(int i) {
        Host.run(game, () -> {
            // Index 6 is the alive flag, which reads 0 after a kill. The offsets 26 and 5 place
            // the crosshair inside the hit box. The updateGame test finds that box at x offset 19
            // and y offset 11 inside, and 18 and 12 outside.
            game.enemyData[i] = new int[] {game.aimX - 26, game.aimY - 5, 0, 0, 0, 0, 1};
            // Cleared to 0; other tests put -3 in this slot to bring on a hit against a shooter.
            game.enemyState[i][1] = 0;
        });
    }

    /** Red pixels of the up and down arrows of a text page. */
    int upArrow() {
        // Each arrow is looked for in a box from 4 pixels left to 5 pixels right of the screen's
        // centre: y 18 to 26 for up and y 107 to 115 for down. No red there means no arrow.
        return Host.count(game, RED, game.screenWidth / 2 - 4, 18, game.screenWidth / 2 + 5, 26);
    }

    int downArrow() {
        return Host.count(game, RED, game.screenWidth / 2 - 4, 107, game.screenWidth / 2 + 5, 115);
    }

    @Test
    public void startLoadsThenShowsTitleWithIntroToneThenMenu() {
        // A stateTimer above 5 means the bar has grown far enough to put yellow in its strip at y
        // 118 to 123.
        Host.await("the loading bar", () -> game.stateTimer > 5);
        assertTrue("yellow loading bar", Host.count(game, YELLOW, 12, 118, 117, 123) > 0);
        Host.await("the title", () -> game.gameState == 1);
        // sounds[0] is checked the moment the title comes up, while the intro tone is still
        // sounding.
        assertEquals(Sound.SOUND_PLAYING, game.sounds[0].getState());
        // PRESS 5 is found by red pixels in the bottom 12 rows of the screen.
        Host.await("PRESS 5 in red", () -> Host.count(game, RED, 0, game.screenHeight - 12, game.screenWidth, game.screenHeight) > 0);
        toMenu();
        // The menu opens with its first entry selected.
        assertEquals(1, game.menuIndex);
    }

    @Test
    public void menuMovesTheRedSelectionWrapsClicksAndOpens() {
        toMenu();
        // The click tone is stopped first, so a playing state after DOWN can only come from the
        // move itself.
        game.sounds[1].stop();
        Host.action(game, Canvas.DOWN);
        assertEquals(2, game.menuIndex);
        assertEquals(Sound.SOUND_PLAYING, game.sounds[1].getState());
        // Rows are 14 pixels high from y 8, so the first spans 8 to 22 and the second 22 to 36.
        // Red only in the second row shows that the selection moved.
        Host.await("the second row red", () -> Host.count(game, RED, 0, 22, game.screenWidth, 36) > 0
                && Host.count(game, RED, 0, 8, game.screenWidth, 22) == 0);
        // From 2, the first UP goes to 1 and the second wraps to the last entry, 9, so this menu
        // has nine entries. DOWN from 9 wraps back to 1.
        Host.action(game, Canvas.UP);
        Host.action(game, Canvas.UP);
        assertEquals(9, game.menuIndex);
        Host.action(game, Canvas.DOWN);
        assertEquals(1, game.menuIndex);
        // Entry 2 is Escape Plan, which FIRE opens as gameState 3.
        Host.action(game, Canvas.DOWN);
        Host.action(game, Canvas.FIRE);
        Host.await("Escape Plan", () -> game.gameState == 3);
    }

    @Test
    public void escapePlanScrollsTheWrappedStoryAndShowsWhichWayIsLeft() {
        toMenu();
        open("Escape Plan");
        Host.await("Escape Plan", () -> game.gameState == 3);
        // Host.screen gives the drawn strings one per line, title first. Eight lines are the title
        // plus a page of seven story lines.
        String[] lines = Host.screen(game).split("\n");
        assertEquals("Escape Plan", lines[0]);
        assertEquals(8, lines.length);
        assertEquals("1943. The World War ", lines[1]);
        for (String line : lines) {
            // Each wrapped line, trailing space included, stays within 21 characters, as the first
            // line "1943. The World War " shows.
            assertTrue(line, line.length() <= 21);
        }
        // At offset 0 only the down arrow is drawn, since nothing lies above.
        Host.await("only the down arrow", () -> upArrow() == 0 && downArrow() > 0);
        // UP at the top leaves the offset at 0 rather than going below it.
        Host.action(game, Canvas.UP);
        assertEquals(0, game.scrollOffset);
        Host.action(game, Canvas.DOWN);
        // One DOWN scrolls a whole page of 7 lines, so the new page begins with the story's eighth
        // line.
        assertEquals(7, game.scrollOffset);
        assertTrue(Host.screen(game).startsWith("Escape Plan\npowerful \nexperimental "));
        Host.await("both arrows", () -> upArrow() > 0 && downArrow() > 0);
        Host.action(game, Canvas.UP);
        assertEquals(0, game.scrollOffset);
        // FIRE leaves the page for the main menu.
        Host.action(game, Canvas.FIRE);
        Host.await("the main menu", () -> game.gameState == 2);
    }

    @Test
    public void controlsBreakAtTheMarksAndStopAtTheEnd() {
        toMenu();
        open("Controls");
        Host.await("Controls", () -> game.gameState == 4);
        String page = Host.screen(game);
        // The line "boat pilot." ends early with its trailing spaces kept, the break that a mark
        // in the text forces. The wrapText test shows the same rule with '#'.
        assertTrue(page, page.contains("\nboat pilot.    \nControlling the two \nshooters:  \nPress 4/LEFT to aim \n"));
        // menuResult holds the report of the last wrapped-text draw, 8 once the last line is on
        // screen. Each turn calls Host.screen so that a fresh draw updates it after the key.
        while (game.menuResult != 8) {
            Host.action(game, Canvas.DOWN);
            Host.screen(game);
        }
        assertTrue(Host.screen(game).endsWith("the speed of the \nboat.\n"));
        // DOWN at the end no longer scrolls: the offset stays at 14, two pages of 7.
        Host.action(game, Canvas.DOWN);
        assertEquals(14, game.scrollOffset);
        Host.await("only the up arrow", () -> upArrow() > 0 && downArrow() == 0);
    }

    @Test
    public void statusBarShowsThePictureThenBackToTheMenu() {
        toMenu();
        open("Status Bar");
        Host.await("Status Bar", () -> game.gameState == 18);
        // The picture page draws no text but its Back label.
        assertEquals("Back\n", Host.screen(game));
        Host.action(game, Canvas.FIRE);
        Host.await("the main menu", () -> game.gameState == 2);
    }

    @Test
    public void soundEntryTogglesItsLabelAndTonesPlayOnlyWhenOn() {
        toMenu();
        // The entry's label shows the current setting; opening it flips both the setting and the
        // label.
        open("Sound (on)");
        Host.await("Sound (off)", () -> game.menuLabels[4].equals("Sound (off)"));
        // With sound off, a menu move plays no click, so the stopped tone stays stopped.
        game.sounds[1].stop();
        Host.action(game, Canvas.DOWN);
        assertEquals(Sound.SOUND_STOPPED, game.sounds[1].getState());
        Host.action(game, Canvas.UP);
        Host.action(game, Canvas.FIRE);
        // Opening the entry again turns sound back on and restores the label, which the redrawn
        // menu then shows.
        Host.await("Sound (on)", () -> game.menuLabels[4].equals("Sound (on)"));
        assertTrue(Host.screen(game).contains("\nSound (on)\n"));
        Host.action(game, Canvas.DOWN);
        assertEquals(Sound.SOUND_PLAYING, game.sounds[1].getState());
    }

    @Test
    public void topScoreListsTheFiveBestOfTheStoredTable() {
        // The table is stored before the restart because the game reads it at launch. It holds six
        // name and score pairs, with a separator mark after each name and after each score.
        ConfigStore.saveConfig("Zed@50/Amy*40~Bo^30(Cy)20!Di#10%Ed&5");
        game = (EscapetoEngland) Host.restart();
        toMenu();
        open("Top Score");
        Host.await("Top Score", () -> game.gameState == 5);
        String page = Host.screen(game);
        // Top Score lists the five best, each name over its score, highest first. The sixth pair,
        // Ed with 5, stays in the table but is not shown.
        assertTrue(page, page.endsWith("\nZed\n50\nAmy\n40\nBo\n30\nCy\n20\nDi\n10\n"));
        assertFalse(page.contains("Ed"));
    }

    @Test
    public void aboutFitsOnOnePageWithNoArrows() {
        toMenu();
        open("About");
        Host.await("About", () -> game.gameState == 7);
        // The whole About text fits in one page of seven lines under the title.
        assertEquals("About\n1943: \nEscapeToEngland   \n\u00a92007   \nExample Games \nStudio.  \nAll Rights Reserved   \n"
                + "www.games.example\n", Host.screen(game));
        // 1 matches what the wrapped-text draw returns for a text that fits.
        assertEquals(1, game.menuResult);
        // DOWN does not scroll a page that fits, and neither arrow is drawn.
        Host.action(game, Canvas.DOWN);
        assertEquals(0, game.scrollOffset);
        Host.await("no arrows", () -> upArrow() == 0 && downArrow() == 0);
    }

    @Test
    public void newGameFillsTheAlarmBarThenPlayBegins() {
        toMenu();
        open("Escape!");
        // A stateTimer above 3 means the alarm bar is under way, below the alarm message.
        Host.await("the alarm bar", () -> game.gameState == 13 && game.stateTimer > 3);
        assertTrue(Host.screen(game).startsWith("The alarm has been \n"));
        // The yellow bar is looked for in the strip at y 102 to 110.
        Host.await("a yellow bar", () -> Host.count(game, YELLOW, 14, 102, 114, 110) > 0);
        // With no forced stateTimer, the bar runs on by itself into play with the game canvas
        // current.
        Host.await("play", () -> game.gameState == 10 && Host.current(game) == game.gameCanvas);
    }

    @Test
    public void shootingAimsSpendsBulletsKillsHandsOverAndTakesHits() throws Exception {
        toPlay();
        // Holding RIGHT moves the crosshair until aimX reaches 105. The sleep shows it stays at
        // that edge while the key is still held.
        Host.hold(game, Canvas.RIGHT);
        Host.await("the right edge", () -> game.aimX == 105);
        Thread.sleep(300);
        assertEquals(105, game.aimX);
        Host.release(game, Canvas.RIGHT);
        Host.hold(game, Canvas.UP);
        // UP takes the crosshair to its top limit, aimY 45.
        Host.await("the top edge", () -> game.aimY == 45);
        Host.release(game, Canvas.UP);
        enemyUnderCrosshair(0);
        // A shot spends its bullet at once, six down to five. The kill is counted by a later
        // game-loop step, hence the wait.
        Host.action(game, Canvas.FIRE);
        assertEquals(5, game.shooterOneAmmo);
        Host.await("the kill", () -> game.enemiesKilled == 1);
        assertEquals(0, game.enemyData[0][6]);
        // Five more shots empty the first shooter's bullets. With none left, play hands over to
        // shooter 2.
        for (int shot = 0; shot < 5; shot++) {
            Host.action(game, Canvas.FIRE);
        }
        assertEquals(0, game.shooterOneAmmo);
        Host.await("the other shooter", () -> game.activeShooter == 2);
        // -3 in the enemy's state slot brings a hit, which lands on shooter two, the active one;
        // shooter one keeps its full 10.
        Host.run(game, () -> game.enemyState[1][1] = -3);
        Host.await("a hit on the active shooter", () -> game.shooterTwoHealth < 10);
        assertEquals(10, game.shooterOneHealth);
    }

    @Test
    public void pilotFeedsTheCoalMeterWhichSetsTheSpeed() {
        toPlay();
        // Key 0 switches sceneMode from 1, shooting, to 2, the pilot; pressing it again switches
        // back.
        Host.key(game, '0');
        assertEquals(2, game.sceneMode);
        // FIRE is sent only when the swing is at 40 or more and fired is 0, so that it adds coal.
        Host.await("the swing's top", () -> game.powerMeter >= 40 && game.fired == 0);
        int coal = game.coalMeter;
        Host.action(game, Canvas.FIRE);
        assertEquals(1, game.fired);
        assertTrue(game.coalMeter > coal);
        // The speed follows the meter in whole steps, difficulty being coalMeter / 6 + 1. For
        // example, 25 coal gives 25 / 6 + 1 = 5.
        Host.await("the speed", () -> game.difficulty == game.coalMeter / 6 + 1);
        Host.key(game, '0');
        assertEquals(1, game.sceneMode);
    }

    @Test
    public void every15KillsPlayFreezesUntilKey7() throws Exception {
        toPlay();
        // 14 kills plus the one under the crosshair make 15, and reaching 15 freezes play with
        // freezeState 1.
        Host.run(game, () -> game.enemiesKilled = 14);
        enemyUnderCrosshair(0);
        Host.action(game, Canvas.FIRE);
        Host.await("the freeze", () -> game.enemiesKilled == 15 && game.freezeState == 1);
        int tick = game.gameTick;
        int bullets = game.shooterOneAmmo;
        // While frozen, FIRE spends no bullet, key 0 leaves sceneMode at 1, and gameTick does not
        // move for 300 ms.
        Host.action(game, Canvas.FIRE);
        Host.key(game, '0');
        Thread.sleep(300);
        assertEquals(tick, game.gameTick);
        assertEquals(bullets, game.shooterOneAmmo);
        assertEquals(1, game.sceneMode);
        // Key 7 ends the freeze, and gameTick moving again shows play resumed.
        Host.key(game, '7');
        Host.await("play again", () -> game.gameTick != tick);
    }

    @Test
    public void rightSoftKeyTogglesPauseAndAHiddenCanvasPausesItself() throws Exception {
        toPlay();
        // The right soft key pauses: only PAUSED is drawn, and gameTick stops.
        Host.key(game, -7);
        assertTrue(game.paused);
        assertEquals("PAUSED\n", Host.screen(game));
        int tick = game.gameTick;
        Thread.sleep(300);
        assertEquals(tick, game.gameTick);
        // The same key unpauses.
        Host.key(game, -7);
        assertFalse(game.paused);
        Host.await("play", () -> game.gameTick != tick);
        // Making another screen current, as an incoming call would, hides the game canvas and the
        // game pauses itself.
        Display.getDisplay(game).setCurrent(new Form("Incoming call"));
        Host.await("the pause", () -> game.paused);
    }

    @Test
    public void leftSoftKeyOpensTheInGameMenuThenMenuOffersContinueOrPlayAgain() {
        toPlay();
        // The left soft key during play opens the three-entry in-game menu on the menu canvas as
        // gameState 9.
        Host.key(game, -6);
        Host.await("the in-game menu", () -> game.gameState == 9 && Host.current(game) == game.menuCanvas);
        assertEquals("Continue\nNew Game\nMain Menu\n", Host.screen(game));
        // Two DOWNs select Main Menu. The main menu then heads its list with Continue, which FIRE
        // takes back into the running game.
        Host.action(game, Canvas.DOWN);
        Host.action(game, Canvas.DOWN);
        Host.action(game, Canvas.FIRE);
        Host.await("Continue", () -> game.gameState == 2 && game.menuLabels[0].equals("Continue"));
        Host.action(game, Canvas.FIRE);
        Host.await("play", () -> Host.current(game) == game.gameCanvas);
        // After this end, No on the submit prompt returns to a main menu headed Play again.
        endGame(0);
        Host.key(game, '0');
        Host.action(game, Canvas.FIRE);
        Host.await("the submit prompt", () -> game.gameState == 14);
        Host.key(game, -7);
        Host.await("Play again", () -> game.gameState == 2 && game.menuLabels[0].equals("Play again"));
    }

    @Test
    public void bothShootersDownShowGameOverThenPictureThenSubmitPrompt() {
        toPlay();
        Host.run(game, () -> {
            // Shooter two is already down and shooter one has 1 health left, so the -3 hit ends
            // the game with endType 1.
            game.shooterOneHealth = 1;
            game.shooterTwoHealth = 0;
            game.enemyState[0][1] = -3;
        });
        Host.await("game over", () -> game.gameState == 11);
        assertEquals(1, game.endType);
        String page = Host.screen(game);
        // The kill count follows two spaces, and the page names both shooters as wounded.
        assertTrue(page, page.startsWith("GAME OVER\nYou killed  0 enemy\ntroops\nJake and David\nare wounded!\n"));
        // FIRE on the game-over page shows the PRESS 5 picture; FIRE again brings the submit
        // prompt with its question.
        Host.action(game, Canvas.FIRE);
        assertEquals("PRESS 5\n", Host.screen(game));
        Host.action(game, Canvas.FIRE);
        assertTrue(Host.screen(game).startsWith("Wanna compete with \n"));
    }

    @Test
    public void chaseEndShowsSoFarSoGood() {
        toPlay();
        // elapsedTicks 420 is the end of the chase, which ends the game with endType 3 and the So
        // Far So Good page.
        Host.run(game, () -> game.elapsedTicks = 420);
        Host.await("the chase's end", () -> game.gameState == 11);
        assertEquals(3, game.endType);
        assertTrue(Host.screen(game).contains("\nSo Far So Good!\n"));
    }

    @Test
    public void submitNoAsksForTheNameOnlyForAScoreThatBeatsTheTable() {
        // With 0 kills, No goes straight to the main menu.
        toSubmitPrompt(0);
        Host.key(game, -7);
        Host.await("the main menu", () -> game.gameState == 2 && Host.current(game) == game.menuCanvas);
        newGame();
        // 5 kills beat every stored 0, so after No the name form still opens with enteringScore
        // false. A name given there goes into the stored table, as the next test shows.
        endGame(5);
        Host.key(game, '0');
        Host.action(game, Canvas.FIRE);
        Host.await("the submit prompt", () -> game.gameState == 14);
        Host.key(game, -7);
        Host.await("the name form", () -> Host.current(game) == game.nameEntryForm);
        assertFalse(game.enteringScore);
    }

    @Test
    public void nameFormRefusesAnEmptyNameAndCancelStoresNothing() throws Exception {
        // The stored table is read before play to compare it after Cancel.
        String table = Host.storedTable();
        toSubmitPrompt(5);
        // Yes with an empty name: OK is refused and the name form stays current. settle lets any
        // pending screen change happen before the check.
        enterName("");
        Host.settle(game);
        assertSame(game.nameEntryForm, Host.current(game));
        // Cancel drops the entry, leaving both the stored table and the in-memory top score
        // unchanged at 0.
        Host.command(game, "Cancel");
        Host.await("the main menu", () -> Host.current(game) == game.menuCanvas);
        assertEquals(2, game.gameState);
        assertEquals(table, Host.storedTable());
        assertEquals(0, game.scoreValues[0]);
    }

    @Test
    public void savedTableIsReadBackAtTheNextStart() throws Exception {
        toSubmitPrompt(9);
        Host.key(game, -7);
        Host.await("the name form", () -> Host.current(game) == game.nameEntryForm);
        game.nameField.setString("Kim");
        Host.command(game, "OK");
        Host.await("the main menu", () -> Host.current(game) == game.menuCanvas);
        // Kim with 9 goes first, the former first five follow one place down, and F, sixth of the
        // sample table A to F, drops out.
        assertEquals("Kim@9/A*0~B^0(C)0!D#0%E&0", Host.storedTable());
        // After the restart the table is read back from the store: Kim first and E last at index
        // 5.
        game = (EscapetoEngland) Host.restart();
        Host.await("the title", () -> game.gameState == 1);
        assertEquals("Kim", game.scoreNames[0]);
        assertEquals(9, game.scoreValues[0]);
        assertEquals("E", game.scoreNames[5]);
    }

    @Test
    public void submittedScoreIsListedInTheOnlineTop10() throws Exception {
        // Host.scoreServer runs a local score server for this test, and the finally closes it
        // whatever happens.
        ScoreServer server = Host.scoreServer();
        try {
            // Zed with 30 is sent straight to the server, so the list holds a score above the
            // game's 7.
            Host.submit("Zed", 30);
            toSubmitPrompt(7);
            // Yes and "Ann Lee" lead to the Submit Points form, whose OK sends the score.
            enterName("Ann Lee");
            Host.await("Submit Points", () -> Host.current(game) == game.scoreSubmitForm);
            Host.command(game, "OK");
            Host.await("the main menu", () -> Host.current(game) == game.menuCanvas);
            openTop10();
            Host.await("the Top 10", () -> Host.text(game.hallOfFameForm).startsWith("Top 10"));
            // The list ranks by score, and the space in Ann Lee comes back as an underscore.
            assertEquals("Top 10 scores\n1. Zed - 30\n2. Ann_Lee - 7\n", Host.text(game.hallOfFameForm));
            // Back closes the list to the main menu.
            Host.command(game, "Back");
            Host.await("the main menu", () -> Host.current(game) == game.menuCanvas);
            assertEquals(2, game.gameState);
        } finally {
            server.close();
        }
    }

    @Test
    public void withNoServerTop10ShowsConnectionErrorThenMenu() {
        toMenu();
        openTop10();
        // With no server the request fails. An alert titled Connection Error shows, then the main
        // menu returns without any key.
        Host.await("the error alert", () -> Host.current(game) instanceof Alert);
        assertEquals("Connection Error", Host.current(game).getTitle());
        Host.await("the main menu", () -> Host.current(game) == game.menuCanvas);
        assertEquals(2, game.gameState);
    }

    @Test
    public void withNoServerSubmitShowsConnectionFailedAndTryAgain() {
        toSubmitPrompt(3);
        enterName("Ann");
        Host.await("Submit Points", () -> Host.current(game) == game.scoreSubmitForm);
        Host.command(game, "OK");
        // A failed send keeps Submit Points current, showing the name, the score and Connection
        // Failed.
        Host.await("the failed send", () -> Host.text(game.scoreSubmitForm).contains("Connection Failed"));
        assertEquals("Name Ann\nScore 3\nConnection Failed\n", Host.text(game.scoreSubmitForm));
        assertEquals(game.scoreSubmitForm, Host.current(game));
        // Try Again at once replaces the status with the wait line and sends again, which fails
        // the same way with no server.
        Host.command(game, "Try Again");
        assertEquals("Name Ann\nScore 3\nSubmiting your score please wait...", Host.text(game.scoreSubmitForm));
        Host.await("the second failed send", () -> Host.text(game.scoreSubmitForm).contains("Connection Failed"));
        // Cancel leaves the failed form for the main menu.
        Host.command(game, "Cancel");
        Host.await("the main menu", () -> Host.current(game) == game.menuCanvas);
        assertEquals(2, game.gameState);
    }

    @Test
    public void exitEndsTheMidlet() {
        toMenu();
        // UP from the first entry wraps to the last, Exit. FIRE on it ends the MIDlet, so the
        // emulator's current MIDlet is no longer this game.
        Host.action(game, Canvas.UP);
        assertEquals("Exit", game.menuLabels[game.menuIndex - 1]);
        Host.action(game, Canvas.FIRE);
        Host.await("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != game);
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    }

    // The rules beneath the jobs, on the running MIDlet's own code.

    @Test
    public void wrapTextBreaksAtMarksThenSpacesThenHard() {
        // wrapText stores the end offset of each line, the last being the text's length. Here the
        // lines end after the mark at 7, at the space before 13, and at the text's end, 15.
        Vector<Object> lines = new Vector<Object>();
        game.wrapText("ab cd# ef gh ij", lines, 5);
        assertEquals(Arrays.asList(7, 13, 15), lines);
        lines = new Vector<Object>();
        // With no space or mark, lines are cut by length alone, at 6 and 12, with 16 as the
        // length.
        game.wrapText("abcdefghijklmnop", lines, 5);
        assertEquals(Arrays.asList(6, 12, 16), lines);
        // Once filled, the Vector is trimmed to its size.
        assertEquals(lines.size(), lines.capacity());
    }

    @Test
    public void drawWrappedTextReportsFitsStartEndAndMiddle() {
        // By the time the title shows, the wrapped line lists and help texts are built.
        Host.await("the wrapped texts", () -> game.gameState == 1);
        String story = game.helpTexts[0];
        StringBuilder drawn = new StringBuilder();
        // The draw reports where the page stands: 1 when the whole text fits, as the About text
        // does in seven lines.
        assertEquals(1, draw(game.aboutLines, game.helpTexts[5], 0, 7, drawn));
        assertEquals(7, drawn.toString().split("\n").length);
        // A shift of -7 from the top is held at the start and reports 2, drawing the first page. A
        // shift of 7 is in the middle and reports 0. A shift of 21 reaches the end and reports 8,
        // drawing only the story from offset 374 on.
        assertEquals(2, draw(game.storyLines, story, -7, 7, drawn = new StringBuilder()));
        assertTrue(drawn.toString().startsWith("1943. The World War \n"));
        assertEquals(0, draw(game.storyLines, story, 7, 7, drawn = new StringBuilder()));
        assertEquals(8, draw(game.storyLines, story, 21, 7, drawn = new StringBuilder()));
        assertEquals(story.substring(374) + "\n", drawn.toString());
        // A hand-made list with line ends 3 and 8 splits "ab cd ef" into "ab " and "cd ef". Both
        // lines fit, so the report is 1.
        Vector<Object> shortText = new Vector<Object>();
        shortText.add(3);
        shortText.add(8);
        assertEquals(1, draw(shortText, "ab cd ef", 0, 7, drawn = new StringBuilder()));
        assertEquals("ab \ncd ef\n", drawn.toString());
    }

    byte draw(Vector<?> lines, String text, int shift, int step, StringBuilder drawn) {
        // Host.recorder collects each drawn string as one line of the builder. The fixed arguments
        // are the same for every case, so only the line list, the text, the shift and the page
        // step differ.
        return MenuRenderer.drawWrappedText(Host.recorder(drawn), lines, text, 128, 128, 5, 84, (byte) 12, 12, 27, shift, step);
    }

    @Test
    public void parseSettingsReadsEachFieldAndStopsAtAMalformedOne() {
        // A well-formed table fills all six names and scores in order.
        game.parseSettings("Zed@50/Amy*40~Bo^30(Cy)20!Di#10%Ed&5");
        assertEquals(Arrays.asList("Zed", "Amy", "Bo", "Cy", "Di", "Ed"), Arrays.asList(game.scoreNames));
        assertEquals("[50, 40, 30, 20, 10, 5]", Arrays.toString(game.scoreValues));
        // "Lu*x" has no number, so Lu is stored but its score keeps the earlier 40. Reading stops
        // there, leaving Bo to Ed and their scores as they were.
        game.parseSettings("Kim@9/Lu*x~Mo^7(No)6!Oz#5%Pi&4");
        assertEquals(Arrays.asList("Kim", "Lu", "Bo", "Cy", "Di", "Ed"), Arrays.asList(game.scoreNames));
        assertEquals("[9, 40, 30, 20, 10, 5]", Arrays.toString(game.scoreValues));
        // A null string changes nothing.
        game.parseSettings(null);
        assertEquals("Kim", game.scoreNames[0]);
    }

    @Test
    public void sortScoresPutsTheHighestFirstAndKeepsTiesInOrder() {
        // The new score, last at 3, ties with b and c. Sorting puts it after them and before the
        // zeros, so earlier entries keep their place in a tie.
        game.scoreNames = new String[] {"a", "b", "c", "d", "e", "new"};
        game.scoreValues = new int[] {5, 3, 3, 0, 0, 3};
        game.sortScores();
        assertEquals(Arrays.asList("a", "b", "c", "new", "d", "e"), Arrays.asList(game.scoreNames));
        assertEquals("[5, 3, 3, 3, 0, 0]", Arrays.toString(game.scoreValues));
    }

    @Test
    public void randomInRangeStaysInBoundsAndNudgesARepeat() {
        // Ranges narrow and wide, negative ones included, are each drawn 2000 times, and every
        // value must lie within both ends.
        int[][] ranges = {{0, 30}, {4, 6}, {-250, -50}, {1, 3}, {-150, -100}, {-3, -1}, {0, 1}, {1, 3}, {0, 4}, {-200, 10}};
        for (int[] range : ranges) {
            for (int draw = 0; draw < 2000; draw++) {
                int value = game.randomInRange(range[0], range[1]);
                assertTrue(value + " in " + Arrays.toString(range), value >= range[0] && value <= range[1]);
            }
        }
        // A Random whose nextInt always returns 100, together with lastRandom 100, forces the
        // repeat case.
        game.random = new Random() {
            public int nextInt() {
                return 100;
            }
        };
        game.lastRandom = 100;
        // The repeat is moved: the range -250 to -50 gives -184, and lastRandom becomes 66.
        assertEquals(-184, game.randomInRange(-250, -50));
        assertEquals(66, game.lastRandom);
        // A one-value range returns that value and leaves lastRandom as it was.
        assertEquals(7, game.randomInRange(7, 7));
        assertEquals(66, game.lastRandom);
    }

    @Test
    public void configStoreKeepsTheSampleThenWhatIsSavedAcrossStarts() throws Exception {
        // On a first start the store holds the sample table, six letter names with 0 each.
        Host.await("the title", () -> game.gameState == 1);
        assertEquals("A@0/B*0~C^0(D)0!E#0%F&0", Host.storedTable());
        ConfigStore.saveConfig("Zed@50/Amy*40~Bo^30(Cy)20!Di#10%Ed&5");
        game = (EscapetoEngland) Host.restart();
        assertEquals("Zed@50/Amy*40~Bo^30(Cy)20!Di#10%Ed&5", ConfigStore.loadConfig());
        // An empty saved string is replaced by the sample table at the next start, both in the
        // store and as loaded.
        ConfigStore.saveConfig("");
        game = (EscapetoEngland) Host.restart();
        assertEquals("A@0/B*0~C^0(D)0!E#0%F&0", ConfigStore.loadConfig());
        assertEquals("A@0/B*0~C^0(D)0!E#0%F&0", Host.storedTable());
    }

    @Test
    public void updateGameHitsOnlyInsideTheBoxRespawnsEscapesAndBurnsCoal() {
        Host.await("the title", () -> game.gameState == 1);
        // Every enemy is moved far to the left, so only the ones the test sets take part.
        for (int[] enemy : game.enemyData) {
            enemy[0] = -1000;
        }
        game.enemyData[0] = new int[] {50, 65, 0, 0, 0, 0, 1};
        game.enemyState[0][1] = 0;
        // sceneMode 1 is the shooting scene, where a requested shot is checked against the
        // enemies.
        game.sceneMode = 1;
        game.gameTick = 1;
        // Against the enemy at (50, 65), a shot at (68, 70) misses, (69, 77) misses and (69, 76)
        // hits. So x offset 19 and y offset 11 are inside the box, while 18 and 12 are outside.
        game.aimX = 68;
        game.aimY = 70;
        game.shotRequested = 1;
        game.updateGame();
        assertEquals(0, game.enemiesKilled);
        game.aimX = 69;
        game.aimY = 77;
        game.shotRequested = 1;
        game.updateGame();
        assertEquals(0, game.enemiesKilled);
        game.aimY = 76;
        game.shotRequested = 1;
        game.updateGame();
        assertEquals(1, game.enemiesKilled);
        assertEquals(0, game.enemyData[0][6]);

        // Enemy 1, dead and off the left edge, is respawned alive at a speed from 4 to 6 on one of
        // the rows y 45, 65 or 85. Enemy 2, alive at x 399 and moving right, is taken off. The
        // escape count rises by one.
        game.enemyData[1] = new int[] {-60, 65, -5, 0, 0, 0, 0};
        game.enemyData[2] = new int[] {399, 45, 5, 0, 0, 0, 1};
        int escapes = game.escapeCount;
        game.gameTick = 18;
        game.coalMeter = 25;
        game.updateGame();
        assertEquals(1, game.enemyData[1][6]);
        assertTrue(game.enemyData[1][2] >= 4 && game.enemyData[1][2] <= 6);
        assertTrue(Arrays.asList(45, 65, 85).contains(game.enemyData[1][1]));
        assertEquals(escapes + 1, game.escapeCount);
        assertEquals(0, game.enemyData[2][6]);
        // The next update burns 2 coal, 25 down to 23.
        game.updateGame();
        assertEquals(23, game.coalMeter);
        // At coalMeter 4 on gameTick 39, the meter stays at 4.
        game.coalMeter = 4;
        game.gameTick = 39;
        game.updateGame();
        assertEquals(4, game.coalMeter);
    }
}
