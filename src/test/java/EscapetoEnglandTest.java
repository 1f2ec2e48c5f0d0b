import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.nokia.mid.sound.Sound;

/** The jobs of the Nokia build, played through MicroEmulator headless. */
public class EscapetoEnglandTest {

    EscapetoEngland game;

    @Before
    public void start() {
        game = (EscapetoEngland) Host.start("EscapetoEngland");
    }

    /** Waits for the loading bar to finish and the title's PRESS 5, then opens the main menu. */
    void toMenu() {
        Host.await("the title", () -> game.gameState == 1 && game.stateStep == 5);
        Host.action(game, Canvas.FIRE);
        Host.await("the main menu", () -> game.gameState == 2);
    }

    /** Starts a new game; the alarm screen's bar is set to stand at its end. */
    void toPlay() {
        toMenu();
        Host.action(game, Canvas.FIRE);
        Host.await("the alarm screen", () -> game.gameState == 13);
        game.stateTimer = 20;
        Host.await("play", () -> game.gameState == 10 && game.introFrames == 2);
    }

    /** Plays a game that ends with this many kills, then steps to the submit prompt. */
    void toSubmitPrompt(int kills) {
        toPlay();
        game.enemiesKilled = kills;
        game.escapeCount = 26;
        Host.await("game over", () -> game.gameState == 11);
        Host.key(game, '0');
        Host.await("the game-over picture", () -> game.gameState == 20);
        Host.action(game, Canvas.FIRE);
        Host.await("the submit prompt", () -> game.gameState == 14);
    }

    /** Yes on the submit prompt, then a name and OK on the name form. */
    void enterName(String name) {
        Host.key(game, -6);
        Host.await("the name form", () -> Host.current(game) == game.nameEntryForm);
        game.nameField.setString(name);
        Host.command(game, "OK");
    }

    /** Opens Hall of Fame from the main menu and its online Top 10 with the left soft key. */
    void openTop10() {
        Host.await("the main menu", () -> game.gameState == 2 && Host.current(game) == game.menuCanvas);
        game.menuIndex = 7;
        Host.action(game, Canvas.FIRE);
        Host.await("Hall of Fame", () -> game.gameState == 6);
        Host.key(game, -6);
    }

    @Test
    public void submittedScoreIsListedInTheOnlineTop10() throws Exception {
        ScoreServer server = Host.scoreServer();
        try {
            Host.submit("Zed", 30);
            toSubmitPrompt(7);
            enterName("Ann Lee");
            Host.await("Submit Points", () -> Host.current(game) == game.scoreSubmitForm);
            Host.command(game, "OK");
            Host.await("the main menu", () -> Host.current(game) == game.menuCanvas);
            openTop10();
            Host.await("the Top 10", () -> Host.text(game.hallOfFameForm).startsWith("Top 10"));
            assertEquals("Top 10 scores\n1. Zed - 30\n2. Ann_Lee - 7\n", Host.text(game.hallOfFameForm));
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
        Host.await("the failed send", () -> Host.text(game.scoreSubmitForm).contains("Connection Failed"));
        assertEquals("Name Ann\nScore 3\nConnection Failed\n", Host.text(game.scoreSubmitForm));
        assertEquals(game.scoreSubmitForm, Host.current(game));
        Host.command(game, "Try Again");
        assertEquals("Name Ann\nScore 3\nSubmiting your score please wait...", Host.text(game.scoreSubmitForm));
        Host.await("the second failed send", () -> Host.text(game.scoreSubmitForm).contains("Connection Failed"));
        Host.command(game, "Cancel");
        Host.await("the main menu", () -> Host.current(game) == game.menuCanvas);
        assertEquals(2, game.gameState);
    }

    @Test
    public void startLoadsThenShowsTitleWithIntroToneThenMenu() {
        Host.await("the loading bar", () -> game.stateTimer > 5);
        assertTrue("yellow loading bar", Host.count(game, 0xFFFF00, 12, 118, 117, 123) > 0);
        Host.await("the title", () -> game.gameState == 1 && game.introTick > 2);
        assertEquals(Sound.SOUND_PLAYING, game.sounds[0].getState());
        assertTrue("PRESS 5 in red", Host.count(game, 0xFF0000, 0, game.screenHeight - 12, game.screenWidth, game.screenHeight) > 0);
        toMenu();
        assertEquals(1, game.menuIndex);
    }

    @Test
    public void exitEndsTheMidlet() {
        toMenu();
        Host.action(game, Canvas.UP);
        assertEquals("Exit", game.menuLabels[game.menuIndex - 1]);
        Host.action(game, Canvas.FIRE);
        Host.await("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != game);
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    }
}
