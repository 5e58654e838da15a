package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHost.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
    private FightCanvas canvas;

    @Before
    public void openMenu() {
        canvas = toMenu();
    }

    // Up and down move the highlight box over the four items, fire opens one and a soft
    // key goes back to the top list.
    @Test
    public void cursorMovesTheHighlightAndFireOpensTheItem() {
        // Item 0, ИГРА, is drawn in the font centred on x 114 with its top at y 88.
        waitForScreen(103, 92, fontColour());

        for (int i = 0; i != 4; i++) {
            press(action(Canvas.DOWN));
        }
        assertEquals(3, canvas.menuCursor);
        press(action(Canvas.UP));
        assertEquals(2, canvas.menuCursor);
        // The box starts 1 pixel above the item's line, 27 pixels a line from y 88.
        waitForScreen(62, 27 * 2 + 88, 0xfa013c);

        press(action(Canvas.UP));
        press(action(Canvas.UP));
        press(action(Canvas.FIRE));
        assertEquals(1, canvas.menuState);
        press(SOFT_KEY);
        assertEquals(0, canvas.menuState);
    }

    // The controls and credits lines in the box; any key returns.
    @Test
    public void controlsAndCreditsShowTheirLinesUntilAKey() {
        int font = fontColour();
        press(action(Canvas.DOWN));
        press(action(Canvas.FIRE));
        assertEquals(4, canvas.menuState);
        // helpLines start at x 14, y 79 with a letter; creditsLines with six spaces.
        waitForScreen(15, 83, font);
        press(action(Canvas.FIRE));
        assertEquals(0, canvas.menuState);

        press(action(Canvas.DOWN));
        press(action(Canvas.FIRE));
        assertEquals(5, canvas.menuState);
        waitForScreen(14 + 6 * 6 + 1, 83, font);
        press(Canvas.KEY_NUM1);
        assertEquals(0, canvas.menuState);
    }

    // Left and right wrap over the three fighters, the preview follows the cursor, key 1
    // picks a random opponent and fire the cursor's one; both lead to the difficulty screen.
    @Test
    public void opponentSelectWrapsPreviewsAndPicks() {
        press(action(Canvas.FIRE));
        assertEquals(1, canvas.menuState);
        assertEquals(1, canvas.fighterCursor);
        press(action(Canvas.RIGHT));
        press(action(Canvas.RIGHT));
        assertEquals(0, canvas.fighterCursor);
        press(action(Canvas.LEFT));
        assertEquals(2, canvas.fighterCursor);
        waitForScreen(117, 150, pixel(canvas.spriteSets[2].images[0], 25, 80));

        // randomInt(2) gives fighter 0 or 1, never the cursor's 2.
        press(Canvas.KEY_NUM1);
        assertEquals(6, canvas.menuState);
        assertTrue(canvas.opponentSpriteIndex < 2);

        press(SOFT_KEY);
        press(action(Canvas.FIRE));
        press(action(Canvas.LEFT));
        press(action(Canvas.FIRE));
        assertEquals(6, canvas.menuState);
        assertEquals(1, canvas.opponentSpriteIndex);
        press(SOFT_KEY);
    }

    // A second startApp, after pauseApp, shows the same game without starting another thread.
    @Test
    public void startAgainAfterPauseKeepsTheGame() {
        Thread thread = canvas.gameThread;
        midlet.pauseApp();
        midlet.startApp();
        ticks(5);
        assertSame(canvas, Display.getDisplay(midlet).getCurrent());
        assertSame(thread, canvas.gameThread);
        assertTrue(thread.isAlive());
    }
}
