/*
 * Plays the intro in the headless game from GameHost.start, waiting for the logo, splash and title
 * states in turn and checking their image sizes and the title's screen; one fire key must then
 * open the main menu on its top list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.GameHost.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class IntroTest {
    // Logo, splash and title each hold until their time runs out; any key opens the menu.
    @Test
    public void logoSplashAndTitleLeadToTheMainMenu() {
        FightCanvas canvas = start();
        waitFor("the logo", () -> canvas.gameState == LOGO);
        assertEquals(120, canvas.logoImage.getWidth());
        assertEquals(54, canvas.logoImage.getHeight());

        waitFor("the splash", () -> canvas.gameState == SPLASH);
        assertEquals(112, canvas.splashImage.getWidth());

        waitFor("the title", () -> canvas.gameState == TITLE);
        // A hundred ticks on the title leave the state unchanged, so only a key ends it.
        ticks(100);
        assertEquals(TITLE, canvas.gameState);
        waitForScreen(100, 200, pixel(canvas.menuBackground, 100, 200));
        waitForScreen(10, 10, pixel(canvas.introBackground, 10, 10));

        press(action(Canvas.FIRE));
        assertEquals(MAIN_MENU, canvas.gameState);
        assertEquals(0, canvas.menuState);
    }
}
