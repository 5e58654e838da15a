package unnamed;

import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.j2se.J2SEMutableImage;

import Container.FrogMidlet;

// Runs the game in MicroEmulator's headless host and plays it through the canvas's key events.
final class GameHost {
    static final int PLAY = 2;
    static final int MAIN_MENU = 3;
    static final int EXIT_PROMPT = 6;
    static final int LOGO = 12;
    static final int SPLASH = 13;
    static final int TITLE = 1000;
    static final int SOFT_KEY = -6;

    static FrogMidlet midlet;
    static FightCanvas canvas;

    // The phone without the game, for tests that build their own canvas.
    static void device() {
        if (DeviceFactory.getDevice() == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[0]);
        }
    }

    // The phone starts the MIDlet, as it does for a player. Surefire gives each test class its own
    // JVM, so each class gets one fresh game.
    static FightCanvas start() {
        if (canvas == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] { "--appclassloader", "system", FrogMidlet.class.getName() });
            waitFor("the game canvas", () -> MIDletBridge.getCurrentMIDlet() instanceof FrogMidlet
                    && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof FightCanvas);
            midlet = (FrogMidlet) MIDletBridge.getCurrentMIDlet();
            canvas = (FightCanvas) Display.getDisplay(midlet).getCurrent();
            canvas.frameTime = 5;
        }
        return canvas;
    }

    // Skips the intro with keys and leaves the menu on its top list.
    static FightCanvas toMenu() {
        start();
        waitFor("the logo", () -> canvas.gameState != 10);
        while (canvas.gameState != MAIN_MENU) {
            press(action(Canvas.FIRE));
        }
        if (canvas.menuState != 0) {
            press(SOFT_KEY);
        }
        return canvas;
    }

    static int action(int gameAction) {
        return canvas.getKeyCode(gameAction);
    }

    static void press(int key) {
        canvas.keyPressed(key);
        ticks(2);
        canvas.keyReleased(key);
        ticks(1);
    }

    static void ticks(int n) {
        int painted = canvas.paintCount;
        waitFor(n + " ticks", () -> canvas.paintCount >= painted + n);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    // Waits until the phone's screen shows colour (0xRRGGBB) at (x, y). The game repaints every
    // tick, so a single read may catch a frame half drawn.
    static void waitForScreen(int x, int y, int colour) {
        J2SEMutableImage display = (J2SEMutableImage) ((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay())
                .getDisplayImage();
        waitFor("colour " + Integer.toHexString(colour) + " at " + x + ", " + y,
                () -> (((BufferedImage) display.getImage()).getRGB(x, y) & 0xffffff) == colour);
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    // The colour of the font's first cell.
    static int fontColour() {
        byte[] png = FightCanvas.resourceLoader.readEntry(2, "/res/backgraund.pak", (byte) 41, FightCanvas.class);
        return pixel(Image.createImage(png, 0, png.length), 0, 0);
    }
}
