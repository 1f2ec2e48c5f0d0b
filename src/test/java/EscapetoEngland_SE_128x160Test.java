import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The jobs of the 128x160 build, played through MicroEmulator headless. */
public class EscapetoEngland_SE_128x160Test {

    EscapetoEngland_SE_128x160 game;

    @Before
    public void start() {
        game = (EscapetoEngland_SE_128x160) Host.start("EscapetoEngland_SE_128x160");
    }

    /** Waits for the loading bar to finish and the title, then opens the main menu. */
    void toMenu() {
        Host.await("the title", () -> game.screenState == 1 && game.fadeStep == 5);
        Host.action(game, Canvas.FIRE);
        Host.await("the main menu", () -> game.screenState == 2);
    }

    @Test
    public void startLoadsThenShowsTitleThenMenu() {
        Host.await("the loading bar", () -> game.progress > 5);
        assertTrue("yellow loading bar", Host.count(game, 0xFFFF00, 12, 118, 117, 123) > 0);
        toMenu();
        assertEquals(1, game.menuIndex);
    }

    @Test
    public void exitEndsTheMidlet() {
        toMenu();
        Host.action(game, Canvas.UP);
        assertEquals("Exit", game.mainMenu[game.menuIndex - 1]);
        Host.action(game, Canvas.FIRE);
        Host.await("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != game);
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    }
}
