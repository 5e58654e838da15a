/*
 * Moves the menu cursor down three items to ВЫХОД and fires it; the game thread must end within a
 * minute and the emulator then drop the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static unnamed.GameHost.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {
    // ВЫХОД ends the game loop, and run() has the phone close the MIDlet.
    @Test
    public void quitEndsTheLoopAndClosesTheMidlet() throws InterruptedException {
        FightCanvas canvas = toMenu();
        for (int i = 0; i != 3; i++) {
            press(action(Canvas.DOWN));
        }
        Thread thread = canvas.gameThread;
        // keyPressed alone, not press: press waits for ticks that a stopped thread never paints.
        canvas.keyPressed(action(Canvas.FIRE));
        thread.join(60000);
        assertFalse(thread.isAlive());
        waitFor("the phone to close the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
