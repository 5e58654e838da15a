package Container;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.FightCanvas;

// The MIDlet the phone starts: it shows FightCanvas full screen and runs its game thread.
public class FrogMidlet extends MIDlet {
    private FightCanvas canvas = null;

    /**
     * The canvas is built and its thread started once. A later call, after pauseApp, only shows it
     * again: a second startThread would make the running thread leave run() and destroy the MIDlet.
     */
    public void startApp() {
        if (canvas == null) {
            canvas = new FightCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.startThread();
        } else {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        quit();
    }

    /**
     * Ends the game loop. The menu calls it from the game thread, and run() then calls
     * notifyDestroyed itself.
     */
    public void quit() {
        if (canvas != null) {
            canvas.stopRequested = true;
        }
    }
}
