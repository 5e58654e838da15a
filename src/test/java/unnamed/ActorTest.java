package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHost.device;

import org.junit.Before;
import org.junit.Test;

// Actor's rules on a round built by FightCanvas.setupRound: slot 0 is Глюкоза, the player, facing
// right; slot 1 is Самурай, facing left. No game thread runs, so each test moves them itself.
public class ActorTest {
    private FightCanvas world;
    private Actor player;
    private Actor samurai;

    @Before
    public void setupRound() {
        device();
        world = new FightCanvas(null);
        world.setupRound(0, 1, 2, 0);
        player = world.fighters[0];
        samurai = world.fighters[1];
        tick(player);
        tick(samurai);
    }

    // One fighter's share of a tick in FightCanvas.run.
    private static void tick(Actor actor) {
        actor.trackStateChange();
        actor.updateState(0);
        actor.trackStateChange();
        actor.resolveHit();
    }

    // Flags by key: L 4, R 5, J 1/2, C 7/8, P 3, K 6, G 9.
    private int input(int state, int frameCount, String keys) {
        player.state = state;
        player.frameCount = frameCount;
        player.inputEnabled = true;
        player.leftHeld = keys.indexOf('L') != -1;
        player.rightHeld = keys.indexOf('R') != -1;
        player.jumpHeld = keys.indexOf('J') != -1;
        player.crouchHeld = keys.indexOf('C') != -1;
        player.punchHeld = keys.indexOf('P') != -1;
        player.kickHeld = keys.indexOf('K') != -1;
        player.guardHeld = keys.indexOf('G') != -1;
        player.handleInput();
        return player.state;
    }

    @Test
    public void handleInputFollowsTheStateTable() {
        assertEquals(0, input(0, 0, ""));
        assertEquals(5, input(0, 0, "C"));
        assertEquals(1, input(0, 0, "R"));
        assertEquals(3, input(0, 0, "J"));
        assertEquals(4, input(0, 0, "RJ"));
        assertEquals(7, input(0, 0, "P"));
        assertEquals(13, input(0, 0, "K"));
        assertEquals(21, input(0, 0, "G"));
        assertEquals(6, input(5, 0, "CP"));
        assertEquals(10, input(5, 0, "CK"));
        assertEquals(20, input(5, 0, "CG"));
        // 20 without 9 drops to 5, and 5 without 7/8 to 0, in the same call.
        assertEquals(0, input(20, 0, ""));
        // Facing right, 4 with 6 walks away from the opponent: the sweep.
        assertEquals(15, input(1, 0, "LK"));
        assertEquals(13, input(1, 0, "RK"));
        // Air attacks wait for the third tick of the jump.
        assertEquals(3, input(3, 2, "P"));
        assertEquals(8, input(3, 3, "P"));
        assertEquals(17, input(4, 3, "K"));
    }

    // Puts the player's attack box inside the samurai's body.
    private void strike(int state) {
        player.state = state;
        player.attackActive = true;
        player.actionTimer = samurai.hitImmunity + 1;
        samurai.updateHitBox();
        player.attackLeft = samurai.bodyLeft + 1;
        player.attackTop = samurai.bodyTop + 1;
        player.attackRight = samurai.bodyRight - 1;
        player.attackBottom = samurai.bodyBottom - 1;
    }

    @Test
    public void resolveHitDamagesReactsAndKnocksOut() {
        int full = samurai.health;
        strike(7);
        player.resolveHit();
        assertEquals(full - player.punchPower, samurai.health);
        assertEquals(22, samurai.state);
        assertTrue(player.hitLanded);

        // Guarding face to face gives the damage back and slides the samurai away.
        samurai.state = 21;
        player.resolveHit();
        assertEquals(full - player.punchPower, samurai.health);
        assertTrue(samurai.pushVelocity > 0);

        // An air kick on that guard gives back four fifths of its own damage.
        samurai.health = full;
        strike(16);
        samurai.state = 21;
        player.resolveHit();
        assertEquals(full - player.airKickPower + player.airKickPower * 4 / 5, samurai.health);
        samurai.health = full - player.punchPower;

        // A miss only counts.
        samurai.state = 0;
        player.attackLeft = samurai.bodyRight + 5;
        player.attackRight = samurai.bodyRight + 20;
        int misses = samurai.missCount;
        player.resolveHit();
        assertEquals(misses + 1, samurai.missCount);
        assertEquals(full - player.punchPower, samurai.health);

        samurai.health = 10;
        strike(6);
        player.resolveHit();
        assertEquals(27, samurai.state);
    }

    @Test
    public void opponentWillHitSeesAComingPunchAndRestoreOpponentUndoesTheLookAhead() {
        player.xPosition = samurai.xPosition - player.halfWidth - samurai.halfWidth - 10;
        player.state = 7;
        player.frameCount = 0;
        player.attackActive = false;
        int x = player.xPosition;
        assertTrue(samurai.opponentWillHit());
        assertTrue(player.frameCount > 0);
        samurai.restoreOpponent();
        assertEquals(0, player.frameCount);
        assertEquals(7, player.state);
        assertEquals(x, player.xPosition);
        assertFalse(player.attackActive);

        player.xPosition = samurai.xPosition - 150;
        assertFalse(samurai.opponentWillHit());
        samurai.restoreOpponent();
        assertEquals(samurai.xPosition - 150, player.xPosition);
    }

    private int combo(int... codes) {
        player.state = 0;
        player.scriptIndex = -1;
        player.scriptEntry = 0;
        player.scriptTicks = 0;
        for (int code : codes) {
            player.inputBits = code;
            player.updateCombo();
        }
        return player.state;
    }

    // Глюкоза's script: 5, release, 5, release, 3 (bits 8, 0, 8, 0, 16 facing right) ends in
    // state 28. Pressing 3 while 5 is still held skips the release.
    @Test
    public void advanceScriptCompletesTheComboIntoItsState() {
        assertEquals(28, combo(8, 0, 8, 0, 16));
        assertEquals(28, combo(8, 0, 8, 24));
        assertEquals(0, combo(8, 0, 32, 0, 16));
        assertEquals(-1, player.scriptIndex);
    }

    // Bits 4 and 8 trade places; the others stay, and so do 4 and 8 held together.
    @Test
    public void flipDirectionSwapsTheLeftAndRightBits() {
        player.inputBits = 8 + 16;
        player.flipDirection();
        assertEquals(4 + 16, player.inputBits);
        assertFalse(player.facingRight);
        player.flipDirection();
        assertEquals(8 + 16, player.inputBits);
        assertTrue(player.facingRight);
        player.inputBits = 4 + 8 + 2;
        player.flipDirection();
        assertEquals(4 + 8 + 2, player.inputBits);
        player.inputBits = 16;
        player.flipDirection();
        assertEquals(16, player.inputBits);
    }

    // Overlapping the samurai, a step is refused and the player put against him; a step past the
    // camera's left edge stops at the edge.
    @Test
    public void moveXStopsAtTheOpponentAndAtTheScreenEdge() {
        int touching = samurai.xPosition - player.halfWidth - samurai.halfWidth;
        player.xPosition = touching + 5;
        player.targetX = touching + 25;
        assertFalse(player.moveX(0));
        assertEquals(touching, player.xPosition);

        player.xPosition = world.cameraX + 40;
        player.targetX = world.cameraX;
        assertFalse(player.moveX(0));
        assertEquals(world.cameraX + player.halfWidth, player.xPosition);
    }

    // Глюкоза's special charges until it meets the samurai and ends there, and the stand that
    // follows in the same tick steps back by walkSpeed.
    @Test
    public void specialChargeEndsAtTheOpponent() {
        player.state = 28;
        for (int i = 0; i != 50 && player.state == 28; i++) {
            tick(player);
        }
        assertEquals(0, player.state);
        assertEquals(samurai.xPosition - player.halfWidth - samurai.halfWidth - player.walkSpeed, player.xPosition);
    }

    // Ten ticks of the death animation, then the round is over and the winner stands.
    @Test
    public void updateDeathAnimEndsTheRound() {
        samurai.state = 27;
        player.state = 5;
        player.crouchHeld = true;
        for (int i = 0; i != 10; i++) {
            samurai.trackStateChange();
            samurai.updateState(0);
        }
        assertFalse(world.roundStarted);
        samurai.updateState(0);
        assertTrue(world.roundStarted);
        assertEquals(0, player.state);
        assertFalse(player.crouchHeld);
        assertEquals(0, world.roundTimer);
    }
}
