import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Hosts a MIDlet of the suite in MicroEmulator headless, the way a phone starts it, and drives it
 * the way a player does: keys and commands through the emulator's display.
 */
final class Host {

    private Host() {
    }

    /** Starts the MIDlet in a fresh emulator, with an empty RecordStore. */
    static MIDlet start(String midletClass) {
        stopCurrent();
        Headless.main(new String[] {"--appclassloader", "system", midletClass});
        return MIDletBridge.getCurrentMIDlet();
    }

    /** Starts the same MIDlet again in the same emulator, as the phone's next start: the RecordStore stays. */
    static MIDlet restart() {
        stopCurrent();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return MIDletBridge.getCurrentMIDlet();
    }

    /** A phone starts each MIDlet in a fresh VM: the running one stops painting and the store's cache goes. */
    private static void stopCurrent() {
        MIDlet running = MIDletBridge.getCurrentMIDlet();
        if (running != null && MIDletBridge.getMIDletAccess(running) != null
                && MIDletBridge.getMIDletAccess(running).getDisplayAccess() != null) {
            MIDletBridge.getMIDletAccess(running).getDisplayAccess().clean();
        }
        ConfigStore.rs = null;
        ConfigStore.existRecord = false;
        ConfigStore.settings = null;
    }

    static DisplayAccess display(MIDlet midlet) {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static Displayable current(MIDlet midlet) {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Presses and releases a key, and waits until the display has handled both. */
    static void key(MIDlet midlet, int keyCode) {
        display(midlet).keyPressed(keyCode);
        display(midlet).keyReleased(keyCode);
        settle(midlet);
    }

    /** Presses and releases the key of a game action (Canvas.UP, Canvas.FIRE, ...) on the shown canvas. */
    static void action(MIDlet midlet, int gameAction) {
        key(midlet, ((Canvas) current(midlet)).getKeyCode(gameAction));
    }

    /** Holds the key of a game action down until release is called. */
    static void hold(MIDlet midlet, int gameAction) {
        display(midlet).keyPressed(((Canvas) current(midlet)).getKeyCode(gameAction));
        settle(midlet);
    }

    static void release(MIDlet midlet, int gameAction) {
        display(midlet).keyReleased(((Canvas) current(midlet)).getKeyCode(gameAction));
        settle(midlet);
    }

    /** Waits until the display's event thread has handled everything put before this call. */
    static void settle(MIDlet midlet) {
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                done.countDown();
            }
        });
        try {
            done.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the step on the display's event thread, between two paints, and waits for it. */
    static void run(MIDlet midlet, Runnable step) {
        Display.getDisplay(midlet).callSerially(step);
        settle(midlet);
    }

    /** A Graphics on a blank screen-sized image that also writes each string it draws, a line each, to text. */
    static Graphics recorder(final StringBuilder text) {
        J2SEDeviceDisplay device = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        J2SEMutableImage image = new J2SEMutableImage(device.getFullWidth(), device.getFullHeight());
        Graphics2D awt = ((BufferedImage) image.getImage()).createGraphics();
        awt.setClip(0, 0, device.getFullWidth(), device.getFullHeight());
        return new J2SEDisplayGraphics(awt, image) {
            public void drawString(String str, int x, int y, int anchor) {
                text.append(str).append('\n');
                super.drawString(str, x, y, anchor);
            }
        };
    }

    /**
     * The strings one paint of the shown canvas draws, a line each: what the player reads on the
     * screen. The paint is one more frame, as any repaint is.
     */
    static String screen(final MIDlet midlet) {
        final StringBuilder text = new StringBuilder();
        final Graphics graphics = recorder(text);
        run(midlet, new Runnable() {
            public void run() {
                display(midlet).paint(graphics);
            }
        });
        return text.toString();
    }

    /** Chooses the command with this label on the shown screen. */
    static void command(MIDlet midlet, String label) {
        Displayable shown = current(midlet);
        try {
            Method commands = Displayable.class.getDeclaredMethod("getCommands");
            commands.setAccessible(true);
            for (Object command : (Vector<?>) commands.invoke(shown)) {
                if (((Command) command).getLabel().equals(label)) {
                    display(midlet).commandAction((Command) command, shown);
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        fail("no command " + label + " on " + shown);
    }

    /** All the text of a form's string items. */
    static String text(Form form) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof StringItem) {
                text.append(((StringItem) form.get(i)).getText());
            }
        }
        return text.toString();
    }

    /**
     * Starts the score server stand-in on a free port and points the proxy setting at it; the
     * code's fixed score address then reaches it.
     */
    static ScoreServer scoreServer() throws IOException {
        ScoreServer server = new ScoreServer(0);
        new Thread(server).start();
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    /**
     * Answers the next request, on a free port the proxy setting points at, with a body of known
     * length that arrives in two parts 0.3 s apart, as a slow network delivers it.
     */
    static ServerSocket splitReply(final String first, final String second) throws IOException {
        final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        new Thread(() -> {
            try (Socket client = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
                for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                    // the request is read and not used
                }
                OutputStream out = client.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + (first.length() + second.length()) + "\r\n\r\n" + first).getBytes("ISO-8859-1"));
                out.flush();
                Thread.sleep(300);
                out.write(second.getBytes("ISO-8859-1"));
                out.flush();
            } catch (Exception e) {
                // the test's assertions tell what the game read
            }
        }).start();
        return socket;
    }

    /** Sends a score to the stand-in the way a phone would, through the proxy setting. */
    static void submit(String name, int score) throws IOException {
        URL url = new URL("http://203.0.113.10/wapsite/SubmitScore.asp?game=Sholay&name=" + name + "&score=" + score + "&series=40");
        assertEquals(200, ((HttpURLConnection) url.openConnection()).getResponseCode());
    }

    /** The score table as the store holds it: the string in record 1 of the suite's RecordStore. */
    static String storedTable() throws Exception {
        RecordStore store = RecordStore.openRecordStore("Agency3", false);
        try {
            return new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readUTF();
        } finally {
            store.closeRecordStore();
        }
    }

    /** Waits up to 15 s for the condition, as the game's 100 ms timer moves it on. */
    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * How many pixels of the shown canvas, as last painted, have this RGB in the box x0..x1-1,
     * y0..y1-1 of the canvas.
     */
    static int count(MIDlet midlet, int rgb, int x0, int y0, int x1, int y1) {
        J2SEDeviceDisplay device = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        BufferedImage image = (BufferedImage) ((J2SEMutableImage) device.getDisplayImage()).getImage();
        Rectangle origin = display(midlet).isFullScreenMode() ? new Rectangle() : device.getDisplayPaintable();
        int found = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if ((image.getRGB(origin.x + x, origin.y + y) & 0xFFFFFF) == rgb) {
                    found++;
                }
            }
        }
        return found;
    }
}
