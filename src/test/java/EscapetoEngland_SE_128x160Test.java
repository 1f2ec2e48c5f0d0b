/*
 * Plays this 128x160 MIDlet through MicroEmulator without a window, pressing keys and commands and
 * waiting on its fields, its pixels and the text of the current screen through Host. The helpers
 * chain: toMenu waits for the title, open walks the menu, newGame skips the alarm bar, endGame
 * forces the end and toSubmitPrompt reaches the score prompt with keys 0 and 5. Many steps use
 * number keys, such as 2 and 8 for up and down, 5 and 6 for fire and aim, # for pause, back and
 * No, and * for the in-game menu. The job tests also check five-line text pages, an eight-entry
 * menu, a Top 10 reply split across reads and resuming after pauseApp. The later tests call the
 * game's own routines directly with chosen values and exact expected numbers.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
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

/** The jobs of the 128x160 build, played through MicroEmulator headless, and the rules they rest on. */
public class EscapetoEngland_SE_128x160Test {

    /**
     * Colours are 0xRRGGBB values for Host.count: red marks the menu selection and yellow the
     * loading and alarm bars.
     */
    static final int RED = 0xFF0000;
    static final int YELLOW = 0xFFFF00;

    /**
     * Replaced by Host.restart in tests that need the stored table read at launch.
     */
    EscapetoEngland_SE_128x160 game;

    @Before
    public void start() {
        game = (EscapetoEngland_SE_128x160) Host.start("EscapetoEngland_SE_128x160");
    }

    /** Waits for the loading bar to finish and the title, then opens the main menu. */
    void toMenu() {
        // screenState turns 1 before the title is ready; FIRE is sent only once fadeStep also
        // reaches 5.
        Host.await("the title", () -> game.screenState == 1 && game.fadeStep == 5);
        Host.action(game, Canvas.FIRE);
        Host.await("the main menu", () -> game.screenState == 2);
    }

    /** Moves the main menu's selection down to the entry and opens it. */
    void open(String label) {
        Host.await("the main menu", () -> game.screenState == 2 && Host.current(game) == game.menuCanvas);
        // menuIndex counts from 1 and mainMenu from 0. The loop only moves down, relying on the
        // wrap, and runs until a label matches.
        while (!game.mainMenu[game.menuIndex - 1].equals(label)) {
            Host.action(game, Canvas.DOWN);
        }
        Host.action(game, Canvas.FIRE);
    }

    /** Starts a new game from the main menu; the alarm screen's bar is set to stand at its end. */
    void newGame() {
        // Entry 0 is taken by index because its text changes: Escape!, Continue, Play again.
        open(game.mainMenu[0]);
        Host.await("the alarm screen", () -> game.screenState == 13);
        Host.run(game, () -> game.progress = 20);
        // Play tests send their first keys only after introTicks reaches 2.
        Host.await("play", () -> game.screenState == 10 && game.introTicks == 2);
    }

    void toPlay() {
        toMenu();
        newGame();
    }

    /** Ends the game being played with this many kills: one more escape than the chase allows. */
    void endGame(int kills) {
        Host.run(game, () -> {
            // Both fields are set in one Host.run call, so the end carries these kills, which
            // later tests read back as the score.
            game.killCount = kills;
            game.escapeCount = 26;
        });
        Host.await("game over", () -> game.screenState == 11);
    }

    /** Plays a game that ends with this many kills, then steps to the submit prompt with 0 and 5. */
    void toSubmitPrompt(int kills) {
        toPlay();
        endGame(kills);
        // Key 0 leads from the game-over page to the picture page (screenState 20), and key 5 from
        // there to the submit prompt (14).
        Host.key(game, '0');
        Host.await("the game-over picture", () -> game.screenState == 20);
        Host.key(game, '5');
        Host.await("the submit prompt", () -> game.screenState == 14);
    }

    /** Yes on the submit prompt, then a name and OK on the name form. */
    void enterName(String name) {
        // -6 is Yes on the submit prompt; the tests use # and -7 as No.
        Host.key(game, -6);
        Host.await("the name form", () -> Host.current(game) == game.nameForm);
        // Set directly rather than typed, so spaces, marks and the empty string reach the form as
        // given.
        game.nameField.setString(name);
        Host.command(game, "OK");
    }

    /** Opens Hall of Fame from the main menu and its online Top 10 with the left soft key. */
    void openTop10() {
        open("Hall of Fame");
        Host.await("Hall of Fame", () -> game.screenState == 6);
        assertTrue(Host.screen(game).startsWith("Hall Of Fame\nList of top 10 \n"));
        // The left soft key asks the score server for the Top 10.
        Host.key(game, -6);
    }

    /** Puts the enemy, alive and still, where the crosshair is inside its hit box. */
    void enemyUnderCrosshair(int i) {
        Host.run(game, () -> {
            // Index 6 is the alive flag. The offsets 26 and 5 put the crosshair inside the hit
            // box, which the updateGame test finds at x offset 19 and y offset 11 inside.
            game.enemyData[i] = new int[] {game.playerX - 26, game.playerY - 5, 0, 0, 0, 0, 1};
            game.enemyState[i][1] = 0;
        });
    }

    @Test
    public void startLoadsThenShowsTitleThenMenu() {
        // A progress above 5 means yellow has been drawn in the strip at y 118 to 123.
        Host.await("the loading bar", () -> game.progress > 5);
        assertTrue("yellow loading bar", Host.count(game, YELLOW, 12, 118, 117, 123) > 0);
        toMenu();
        assertEquals(1, game.menuIndex);
    }

    @Test
    public void menuMovesTheRedSelectionWrapsAndOpens() {
        toMenu();
        // Key 8 moves the selection down, as DOWN does.
        Host.key(game, '8');
        assertEquals(2, game.menuIndex);
        // Rows are 14 pixels high from y 8, so red only in 22 to 36 shows the second row selected.
        Host.await("the second row red", () -> Host.count(game, RED, 0, 22, 128, 36) > 0
                && Host.count(game, RED, 0, 8, 128, 22) == 0);
        Host.action(game, Canvas.UP);
        // From 1, key 2 moves up as UP does and wraps to the last entry, 8, so this menu has eight
        // entries. DOWN from 8 wraps to 1.
        Host.key(game, '2');
        assertEquals(8, game.menuIndex);
        Host.action(game, Canvas.DOWN);
        assertEquals(1, game.menuIndex);
        Host.action(game, Canvas.DOWN);
        Host.action(game, Canvas.FIRE);
        Host.await("Escape Plan", () -> game.screenState == 3);
    }

    @Test
    public void escapePlanScrollsTheWrappedStoryAndGoesBackWithEitherKey() {
        toMenu();
        open("Escape Plan");
        Host.await("Escape Plan", () -> game.screenState == 3);
        // The title plus five story lines make a page, and at this width the first line breaks
        // after "World".
        String[] lines = Host.screen(game).split("\n");
        assertEquals("Escape Plan", lines[0]);
        assertEquals(6, lines.length);
        assertEquals("1943. The World ", lines[1]);
        // 2 is the report for a page at the start of its text.
        assertEquals(2, game.menuResult);
        Host.action(game, Canvas.UP);
        assertEquals(0, game.scrollOffset);
        // Key 8 scrolls one page of five lines.
        Host.key(game, '8');
        assertEquals(5, game.scrollOffset);
        // A fresh draw reports 0, a page in the middle of the text.
        Host.screen(game);
        assertEquals(0, game.menuResult);
        Host.action(game, Canvas.FIRE);
        Host.await("the main menu", () -> game.screenState == 2);
        open("Escape Plan");
        Host.await("Escape Plan", () -> game.screenState == 3);
        // The right soft key also leaves the page, and the state is 2 at once with no wait.
        Host.key(game, -7);
        assertEquals(2, game.screenState);
    }

    @Test
    public void controlsBreakAtTheMarksAndStopAtTheEnd() {
        toMenu();
        open("Controls");
        Host.await("Controls", () -> game.screenState == 4);
        String page = Host.screen(game);
        // "boat pilot." ends early with its trailing spaces kept, the break a mark in the text
        // forces.
        assertTrue(page, page.contains("\nboat pilot.    \nControlling the \n"));
        // Each turn draws, so menuResult reports 8 once the end is shown.
        while (game.menuResult != 8) {
            Host.action(game, Canvas.DOWN);
            Host.screen(game);
        }
        // The end offset is kept to show that a further DOWN does not move it.
        int end = game.scrollOffset;
        assertTrue(Host.screen(game).contains("boat."));
        Host.action(game, Canvas.DOWN);
        assertEquals(end, game.scrollOffset);
    }

    @Test
    public void statusBarShowsThePictureThenBackToTheMenu() {
        toMenu();
        open("Status Bar");
        Host.await("Status Bar", () -> game.screenState == 18);
        // The picture page draws no text at all.
        assertEquals("", Host.screen(game));
        // # on it returns straight to the menu.
        Host.key(game, '#');
        assertEquals(2, game.screenState);
    }

    @Test
    public void topScoreListsTheFiveBestOfTheStoredTable() {
        // Stored before the restart because the table is read at launch: six pairs, each with
        // separator marks.
        ConfigStore.saveConfig("Zed@50/Amy*40~Bo^30(Cy)20!Di#10%Ed&5");
        game = (EscapetoEngland_SE_128x160) Host.restart();
        toMenu();
        open("Top Score");
        Host.await("Top Score", () -> game.screenState == 5);
        String page = Host.screen(game);
        // The five best are listed, name over score; the sixth pair, Ed, is not shown.
        assertTrue(page, page.endsWith("\nZed\n50\nAmy\n40\nBo\n30\nCy\n20\nDi\n10\n"));
        assertFalse(page.contains("Ed"));
    }

    @Test
    public void aboutScrollsToItsEnd() {
        toMenu();
        open("About");
        Host.await("About", () -> game.screenState == 7);
        // About opens at the top of its text.
        assertTrue(Host.screen(game).startsWith("About\n1943: \n"));
        // One DOWN scrolls five lines, which already reaches the end, where the report is 8.
        Host.action(game, Canvas.DOWN);
        assertEquals(5, game.scrollOffset);
        assertTrue(Host.screen(game).contains("www.studio.example"));
        assertEquals(8, game.menuResult);
    }

    @Test
    public void newGameFillsTheAlarmBarThenPlayBegins() {
        toMenu();
        open("Escape!");
        // A progress above 3 means the alarm bar is under way. Its message breaks into two short
        // lines at this width.
        Host.await("the alarm bar", () -> game.screenState == 13 && game.progress > 3);
        assertTrue(Host.screen(game).startsWith("The alarm has\nbeen raised!\n"));
        Host.await("a yellow bar", () -> Host.count(game, YELLOW, 14, 102, 114, 110) > 0);
        // Left alone, the bar leads into play on the game canvas.
        Host.await("play", () -> game.screenState == 10 && Host.current(game) == game.gameCanvas);
    }

    @Test
    public void shootingAimsSpendsBulletsKillsHandsOverAndTakesHits() throws Exception {
        toPlay();
        // Key 6 is pressed and later released through the display, so it is held meanwhile. The
        // crosshair moves right to 105 and stays there while the key is held.
        Host.display(game).keyPressed('6');
        Host.await("the right edge", () -> game.playerX == 105);
        Thread.sleep(300);
        assertEquals(105, game.playerX);
        Host.display(game).keyReleased('6');
        // UP takes the crosshair to its top limit, playerY 45.
        Host.hold(game, Canvas.UP);
        Host.await("the top edge", () -> game.playerY == 45);
        Host.release(game, Canvas.UP);
        enemyUnderCrosshair(0);
        // Key 5 fires and spends a bullet at once, six down to five; the kill comes in a later
        // loop step.
        Host.key(game, '5');
        assertEquals(5, game.ammo1);
        Host.await("the kill", () -> game.killCount == 1);
        assertEquals(0, game.enemyData[0][6]);
        // Five more shots empty ammo1 and hand play to shooter 2.
        for (int shot = 0; shot < 5; shot++) {
            Host.action(game, Canvas.FIRE);
        }
        assertEquals(0, game.ammo1);
        Host.await("the other shooter", () -> game.activeShooter == 2);
        // -3 in the enemy's state slot brings a hit on shooter 2, the active one, while lives1
        // stays 10.
        Host.run(game, () -> game.enemyState[1][1] = -3);
        Host.await("a hit on the active shooter", () -> game.lives2 < 10);
        assertEquals(10, game.lives1);
    }

    @Test
    public void pilotFeedsTheFuelMeterWhichSetsTheSpeed() {
        toPlay();
        // Key 0 switches mode from 1 to 2, the pilot, and back.
        Host.key(game, '0');
        assertEquals(2, game.mode);
        // Key 5 is pressed only with the meter at 40 or more and boatState 0, so it adds fuel.
        Host.await("the meter's top", () -> game.powerMeter >= 40 && game.boatState == 0);
        int fuel = game.fuel;
        Host.key(game, '5');
        assertEquals(1, game.boatState);
        assertTrue(game.fuel > fuel);
        // gameSpeed follows the meter in whole steps as fuel / 6 + 1. For example, 13 fuel gives
        // 3.
        Host.await("the speed", () -> game.gameSpeed == game.fuel / 6 + 1);
        Host.key(game, '0');
        assertEquals(1, game.mode);
    }

    @Test
    public void poundTogglesPauseAndAHiddenCanvasPausesItself() throws Exception {
        toPlay();
        // # pauses: only PAUSED is drawn, and frame stops moving for 300 ms.
        Host.key(game, '#');
        assertTrue(game.paused);
        assertEquals("PAUSED\n", Host.screen(game));
        int frame = game.frame;
        Thread.sleep(300);
        assertEquals(frame, game.frame);
        // The right soft key unpauses.
        Host.key(game, -7);
        assertFalse(game.paused);
        Host.await("play", () -> game.frame != frame);
        // Making another screen current hides the game canvas, and the game pauses itself.
        Display.getDisplay(game).setCurrent(new Form("Incoming call"));
        Host.await("the pause", () -> game.paused);
    }

    @Test
    public void starOpensTheInGameMenuThenMenuOffersContinueOrPlayAgain() {
        toPlay();
        // * opens the three-entry in-game menu on the menu canvas as screenState 9.
        Host.key(game, '*');
        Host.await("the in-game menu", () -> game.screenState == 9 && Host.current(game) == game.menuCanvas);
        assertEquals("Continue\nNew Game\nMain Menu\n", Host.screen(game));
        // UP from Continue wraps to Main Menu, whose main menu is then headed Continue.
        Host.action(game, Canvas.UP);
        Host.action(game, Canvas.FIRE);
        Host.await("Continue", () -> game.screenState == 2 && game.mainMenu[0].equals("Continue"));
        Host.action(game, Canvas.FIRE);
        Host.await("play", () -> Host.current(game) == game.gameCanvas);
        // After this end, FIRE twice passes the game-over page and the picture to the submit
        // prompt. -7 there is No, which returns to a menu headed Play again.
        endGame(0);
        Host.action(game, Canvas.FIRE);
        Host.action(game, Canvas.FIRE);
        Host.await("the submit prompt", () -> game.screenState == 14);
        Host.key(game, -7);
        Host.await("Play again", () -> game.screenState == 2 && game.mainMenu[0].equals("Play again"));
    }

    @Test
    public void bothShootersDownShowGameOverThenPictureThenSubmitPrompt() {
        toPlay();
        Host.run(game, () -> {
            // Shooter two is down and shooter one has 1 life left, so the -3 hit ends the game
            // with endState 1.
            game.lives1 = 1;
            game.lives2 = 0;
            game.enemyState[0][1] = -3;
        });
        Host.await("game over", () -> game.screenState == 11);
        assertEquals(1, game.endState);
        assertTrue(Host.screen(game).startsWith("GAME OVER\nYou killed  0\nenemy troops\nJake and David\n"));
        // FIRE moves at once to the picture page, 20, and FIRE again to the submit prompt and its
        // question.
        Host.action(game, Canvas.FIRE);
        assertEquals(20, game.screenState);
        Host.action(game, Canvas.FIRE);
        assertTrue(Host.screen(game).startsWith("Wanna compete\n"));
    }

    @Test
    public void chaseEndShowsSoFarSoGood() {
        toPlay();
        // distance 420 ends the chase with endState 3.
        Host.run(game, () -> game.distance = 420);
        Host.await("the chase's end", () -> game.screenState == 11);
        assertEquals(3, game.endState);
        assertTrue(Host.screen(game).contains("\nSo Far So Good!\n"));
    }

    @Test
    public void submitNoAsksForTheNameOnlyForAScoreThatBeatsTheTable() {
        // With 0 kills, # as No goes straight to the menu.
        toSubmitPrompt(0);
        Host.key(game, '#');
        Host.await("the main menu", () -> game.screenState == 2 && Host.current(game) == game.menuCanvas);
        newGame();
        endGame(5);
        // 5 kills beat every stored 0, so No still opens the name form, with promptForName false.
        Host.key(game, '0');
        Host.key(game, '5');
        Host.await("the submit prompt", () -> game.screenState == 14);
        Host.key(game, -7);
        Host.await("the name form", () -> Host.current(game) == game.nameForm);
        assertFalse(game.promptForName);
    }

    @Test
    public void nameFormRefusesAnEmptyNameAndCancelStoresNothing() throws Exception {
        // The stored table is read first to compare it after Cancel.
        String table = Host.storedTable();
        toSubmitPrompt(5);
        // An empty name is refused, and after settle the name form is still current.
        enterName("");
        Host.settle(game);
        assertSame(game.nameForm, Host.current(game));
        // Cancel stores nothing, so the table and the top score of 0 are unchanged.
        Host.command(game, "Cancel");
        Host.await("the main menu", () -> Host.current(game) == game.menuCanvas);
        assertEquals(2, game.screenState);
        assertEquals(table, Host.storedTable());
        assertEquals(0, game.scoreValues[0]);
    }

    @Test
    public void savedTableIsReadBackAtTheNextStart() throws Exception {
        toSubmitPrompt(9);
        // # is No; the name given on the form then goes into the stored table.
        Host.key(game, '#');
        Host.await("the name form", () -> Host.current(game) == game.nameForm);
        game.nameField.setString("Kim");
        Host.command(game, "OK");
        Host.await("the main menu", () -> Host.current(game) == game.menuCanvas);
        // Kim with 9 goes first, A to E move down one place, and F drops out of the six pairs.
        assertEquals("Kim@9/A*0~B^0(C)0!D#0%E&0", Host.storedTable());
        // After the restart the table is read back from the store: Kim first and E at index 5.
        game = (EscapetoEngland_SE_128x160) Host.restart();
        Host.await("the title", () -> game.screenState == 1);
        assertEquals("Kim", game.scoreNames[0]);
        assertEquals(9, game.scoreValues[0]);
        assertEquals("E", game.scoreNames[5]);
    }

    @Test
    public void submittedScoreIsListedInTheOnlineTop10() throws Exception {
        // A local score server runs for this test, and the finally closes it.
        ScoreServer server = Host.scoreServer();
        try {
            // Zed with 30 is sent straight to the server to rank above the game's 7.
            Host.submit("Zed", 30);
            toSubmitPrompt(7);
            // The name holds a '&', which the list later shows unchanged.
            enterName("Ann&Lee");
            Host.await("Submit Points", () -> Host.current(game) == game.submitForm);
            Host.command(game, "OK");
            Host.await("the main menu", () -> Host.current(game) == game.menuCanvas);
            openTop10();
            Host.await("the Top 10", () -> Host.text(game.scoreForm).startsWith("Top 10"));
            // Ranked by score, with "Ann&Lee" listed as entered.
            assertEquals("Top 10 scores\n1. Zed - 30\n2. Ann&Lee - 7\n", Host.text(game.scoreForm));
            Host.command(game, "Back");
            Host.await("the main menu", () -> Host.current(game) == game.menuCanvas);
            assertEquals(2, game.screenState);
        } finally {
            server.close();
        }
    }

    @Test
    public void top10ReadsAReplyThatArrivesInParts() throws Exception {
        // Host.splitReply sends the reply in two parts split inside a name. Entries are name then
        // score, separated by ~~. The list can only show Amy if the parts are joined before
        // splitting.
        ServerSocket server = Host.splitReply("Zed~~30~~Am", "y~~20");
        try {
            toMenu();
            openTop10();
            Host.await("the Top 10", () -> Host.text(game.scoreForm).startsWith("Top 10"));
            // Both entries come out whole: Zed 30 and Amy 20.
            assertEquals("Top 10 scores\n1. Zed - 30\n2. Amy - 20\n", Host.text(game.scoreForm));
        } finally {
            server.close();
        }
    }

    @Test
    public void withNoServerTop10ShowsConnectionErrorThenMenu() {
        toMenu();
        openTop10();
        // With no server an alert titled Connection Error shows, then the menu returns by itself.
        Host.await("the error alert", () -> Host.current(game) instanceof Alert);
        assertEquals("Connection Error", Host.current(game).getTitle());
        Host.await("the main menu", () -> Host.current(game) == game.menuCanvas);
        assertEquals(2, game.screenState);
    }

    @Test
    public void withNoServerSubmitShowsConnectionFailedAndTryAgain() {
        toSubmitPrompt(3);
        enterName("Ann");
        Host.await("Submit Points", () -> Host.current(game) == game.submitForm);
        Host.command(game, "OK");
        // A failed send keeps Submit Points current with the name, the score and Connection
        // Failed.
        Host.await("the failed send", () -> Host.text(game.submitForm).contains("Connection Failed"));
        assertEquals("Name Ann\nScore 3\nConnection Failed\n", Host.text(game.submitForm));
        assertEquals(game.submitForm, Host.current(game));
        // Try Again at once shows the wait line and sends again; Cancel then returns to the menu.
        Host.command(game, "Try Again");
        assertEquals("Name Ann\nScore 3\nSubmiting your score please wait...", Host.text(game.submitForm));
        Host.await("the second failed send", () -> Host.text(game.submitForm).contains("Connection Failed"));
        Host.command(game, "Cancel");
        Host.await("the main menu", () -> Host.current(game) == game.menuCanvas);
        assertEquals(2, game.screenState);
    }

    @Test
    public void resumeAfterPauseKeepsTheScreenAndItsSelection() throws Exception {
        toMenu();
        // The selection is moved to 2 before pausing.
        Host.action(game, Canvas.DOWN);
        // pauseApp then startApp, called as the emulator would call them, leave screenState,
        // menuIndex and the displayed menu canvas as they were.
        MIDletBridge.getMIDletAccess(game).pauseApp();
        MIDletBridge.getMIDletAccess(game).startApp();
        assertEquals(2, game.screenState);
        assertEquals(2, game.menuIndex);
        assertSame(game.menuCanvas, Host.current(game));
    }

    @Test
    public void exitEndsTheMidlet() {
        toMenu();
        // UP from entry 1 wraps to Exit, and FIRE on it ends the MIDlet.
        Host.action(game, Canvas.UP);
        assertEquals("Exit", game.mainMenu[game.menuIndex - 1]);
        Host.action(game, Canvas.FIRE);
        Host.await("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != game);
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    }

    // The rules beneath the jobs, on the running MIDlet's own code.

    @Test
    public void wrapTextBreaksAtMarksThenSpacesThenHard() {
        // End offsets of lines: after the mark at 7, at the space before 13, and the text's end at
        // 15.
        Vector<Object> lines = new Vector<Object>();
        game.wrapText("ab cd# ef gh ij", lines, 5);
        assertEquals(Arrays.asList(7, 13, 15), lines);
        lines = new Vector<Object>();
        // With no space or mark the cuts fall by length alone, at 6 and 12, then 16, the length.
        game.wrapText("abcdefghijklmnop", lines, 5);
        assertEquals(Arrays.asList(6, 12, 16), lines);
        // Once filled, the Vector is trimmed to its size.
        assertEquals(lines.size(), lines.capacity());
    }

    @Test
    public void parseSettingsReadsEachFieldAndStopsAtAMalformedOne() {
        // A well-formed table fills all six names and scores.
        game.parseSettings("Zed@50/Amy*40~Bo^30(Cy)20!Di#10%Ed&5");
        assertEquals(Arrays.asList("Zed", "Amy", "Bo", "Cy", "Di", "Ed"), Arrays.asList(game.scoreNames));
        assertEquals("[50, 40, 30, 20, 10, 5]", Arrays.toString(game.scoreValues));
        // "Lu*x" has no number: Lu is kept with the earlier 40, and reading stops, leaving Bo to
        // Ed as they were.
        game.parseSettings("Kim@9/Lu*x~Mo^7(No)6!Oz#5%Pi&4");
        assertEquals(Arrays.asList("Kim", "Lu", "Bo", "Cy", "Di", "Ed"), Arrays.asList(game.scoreNames));
        assertEquals("[9, 40, 30, 20, 10, 5]", Arrays.toString(game.scoreValues));
    }

    @Test
    public void sortScoresPutsTheHighestFirstAndKeepsTiesInOrder() {
        // The new 3 is placed after the 3s already there and before the zeros, so earlier entries
        // keep their place in a tie.
        game.scoreNames = new String[] {"a", "b", "c", "d", "e", "new"};
        game.scoreValues = new int[] {5, 3, 3, 0, 0, 3};
        game.sortScores();
        assertEquals(Arrays.asList("a", "b", "c", "new", "d", "e"), Arrays.asList(game.scoreNames));
        assertEquals("[5, 3, 3, 3, 0, 0]", Arrays.toString(game.scoreValues));
    }

    @Test
    public void randomBetweenStaysInBoundsAndNudgesARepeat() {
        // Each range is drawn 2000 times, and every value must lie within both ends.
        int[][] ranges = {{0, 30}, {4, 6}, {-250, -50}, {1, 3}, {-150, -100}, {-3, -1}, {0, 1}, {0, 4}, {-200, 10}};
        for (int[] range : ranges) {
            for (int draw = 0; draw < 2000; draw++) {
                int value = game.randomBetween(range[0], range[1]);
                assertTrue(value + " in " + Arrays.toString(range), value >= range[0] && value <= range[1]);
            }
        }
        // A Random whose nextInt always returns 0, with lastRandom 0, forces the repeat case.
        game.random = new Random() {
            public int nextInt() {
                return 0;
            }
        };
        game.lastRandom = 0;
        // The repeat is moved: the range 4 to 6 gives 5, and lastRandom becomes 1.
        assertEquals(5, game.randomBetween(4, 6));
        assertEquals(1, game.lastRandom);
        // A one-value range returns that value and leaves lastRandom as it was.
        assertEquals(7, game.randomBetween(7, 7));
        assertEquals(1, game.lastRandom);
    }

    @Test
    public void updateGameHitsOnlyInsideTheBoxRespawnsEscapesAndBurnsFuel() {
        // Waiting for the title lets the game set up its arrays before the test overwrites them.
        Host.await("the title", () -> game.screenState == 1);
        // Every enemy is moved far to the left, so only the ones the test sets take part.
        for (int[] enemy : game.enemyData) {
            enemy[0] = -1000;
        }
        // Against the enemy at (50, 65) in mode 1, a shot at (68, 70) misses, (69, 77) misses and
        // (69, 76) hits. So x offset 19 and y offset 11 are inside the box, while 18 and 12 are
        // outside.
        game.enemyData[0] = new int[] {50, 65, 0, 0, 0, 0, 1};
        game.enemyState[0][1] = 0;
        game.mode = 1;
        game.frame = 1;
        game.playerX = 68;
        game.playerY = 70;
        game.fireRequested = 1;
        game.updateGame();
        assertEquals(0, game.killCount);
        game.playerX = 69;
        game.playerY = 77;
        game.fireRequested = 1;
        game.updateGame();
        assertEquals(0, game.killCount);
        game.playerY = 76;
        game.fireRequested = 1;
        game.updateGame();
        assertEquals(1, game.killCount);
        assertEquals(0, game.enemyData[0][6]);

        // Enemy 1, dead and off the left edge, respawns alive at a speed from 4 to 6 on row y 45,
        // 65 or 85. Enemy 2, alive at x 399 and moving right, is taken off. The escape count rises
        // by one.
        game.enemyData[1] = new int[] {-60, 65, -5, 0, 0, 0, 0};
        game.enemyData[2] = new int[] {399, 45, 5, 0, 0, 0, 1};
        int escapes = game.escapeCount;
        game.frame = 18;
        game.fuel = 25;
        game.updateGame();
        assertEquals(1, game.enemyData[1][6]);
        assertTrue(game.enemyData[1][2] >= 4 && game.enemyData[1][2] <= 6);
        assertTrue(Arrays.asList(45, 65, 85).contains(game.enemyData[1][1]));
        assertEquals(escapes + 1, game.escapeCount);
        assertEquals(0, game.enemyData[2][6]);
        // The next update burns 2 fuel, 25 down to 23.
        game.updateGame();
        assertEquals(23, game.fuel);
        // At fuel 4 on frame 39, the meter stays at 4.
        game.fuel = 4;
        game.frame = 39;
        game.updateGame();
        assertEquals(4, game.fuel);
    }
}
