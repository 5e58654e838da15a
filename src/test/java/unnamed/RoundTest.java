package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHost.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class RoundTest {
    private FightCanvas canvas;

    @Before
    public void openMenu() {
        canvas = toMenu();
    }

    // From the menu: ИГРА, the cursor's opponent, then the difficulty key.
    private void startRound(int difficultyKey) {
        press(action(Canvas.FIRE));
        press(action(Canvas.FIRE));
        press(difficultyKey);
        waitFor("the round", () -> canvas.gameState == PLAY);
    }

    private void assertBackInMenu() {
        waitFor("the menu", () -> canvas.gameState == MAIN_MENU);
        // The state changes first; the same tick then reloads the images and paints.
        ticks(1);
        assertTrue(canvas.menuImagesLoaded);
        assertNotNull(canvas.spriteSets[2].images[2]);
        assertNull(canvas.fighters[0]);
        assertFalse(canvas.practiceMode);
    }

    // The difficulty key becomes the AI's roll, and both fighters load frame by frame, each
    // frame painted as it comes, before the round starts at full health.
    @Test
    public void difficultyKeyLoadsBothFighters() {
        int painted = canvas.paintCount;
        startRound(Canvas.KEY_NUM3);
        Actor player = canvas.fighters[0];
        Actor opponent = canvas.fighters[1];
        assertEquals(100, opponent.skill);
        assertEquals(1, player.playerFlag);
        assertEquals(0, opponent.playerFlag);
        assertEquals("Офицер Свин", opponent.name);
        assertEquals(opponent.maxHealth, opponent.health);
        assertEquals(4, player.sprites[27].length);
        assertTrue(canvas.paintCount - painted > 100);
        assertTrue(canvas.groundY == 150 || canvas.groundY == 194);
        assertNotNull(canvas.backdropImages[1]);
        // Each type's last frame is record 106, so its stream stands at 107.
        assertEquals(107, player.resourceCursor);

        press(SOFT_KEY);
        press(action(Canvas.LEFT));
        press(action(Canvas.FIRE));
        assertBackInMenu();
    }

    // The player walks in and punches; hits cost health until one fighter falls, the death
    // animation ends the round and the game goes back to the menu.
    @Test
    public void fightRunsToAKnockoutAndBackToTheMenu() {
        startRound(Canvas.KEY_NUM1);
        Actor player = canvas.fighters[0];
        Actor opponent = canvas.fighters[1];
        int start = player.xPosition;
        canvas.keyPressed(Canvas.KEY_NUM5);
        ticks(3);
        canvas.keyReleased(Canvas.KEY_NUM5);
        assertTrue(player.xPosition > start);

        int full = opponent.health;
        while (!canvas.roundStarted) {
            press(Canvas.KEY_NUM3);
            press(Canvas.KEY_NUM5);
        }
        assertTrue(opponent.health < full);
        Actor loser = player.health <= 0 ? player : opponent;
        assertTrue(loser.health <= 0);
        assertEquals(27, loser.state);
        assertBackInMenu();
    }

    // A soft key opens the exit prompt; Нет resumes the round, Да returns to the menu.
    @Test
    public void exitPromptResumesOrLeaves() {
        startRound(Canvas.KEY_NUM2);
        Actor player = canvas.fighters[0];
        // Key 4 held into the prompt and let go there no longer walks the player after Нет.
        canvas.keyPressed(Canvas.KEY_NUM4);
        press(SOFT_KEY);
        assertEquals(EXIT_PROMPT, canvas.gameState);
        canvas.keyReleased(Canvas.KEY_NUM4);
        waitForScreen(40, 100, 0x323232);
        press(action(Canvas.RIGHT));
        press(action(Canvas.FIRE));
        assertEquals(PLAY, canvas.gameState);
        assertEquals(0, player.inputBits);
        assertFalse(player.leftHeld);

        press(-7);
        press(action(Canvas.LEFT));
        assertTrue(canvas.exitPromptYesSelected);
        press(action(Canvas.FIRE));
        assertBackInMenu();
    }

    // Left idle, the menu starts a practice round of two AI fighters at full skill; any
    // key ends it.
    @Test
    public void idleMenuPlaysAPracticeRoundUntilAKey() {
        waitFor("the practice round", () -> canvas.gameState == PLAY);
        assertTrue(canvas.practiceMode);
        Actor left = canvas.fighters[0];
        Actor right = canvas.fighters[1];
        assertEquals(0, left.playerFlag);
        assertEquals(100, left.skill);
        assertEquals(100, right.skill);
        int leftX = left.xPosition;
        int rightX = right.xPosition;
        waitFor("the fighters to move", () -> left.xPosition != leftX && right.xPosition != rightX);

        press(action(Canvas.FIRE));
        assertBackInMenu();
    }
}
