import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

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
