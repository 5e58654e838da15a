/*
 * Models one fighter as numbered states plus tuning values, held-input flags, position, body and
 * attack boxes and a sprite cursor, all advanced one tick at a time against the opponent at
 * world.fighters[opponentIndex]. On each tick trackStateChange notices a new state, handleInput
 * turns held flags into state changes, and updateState passes the state to an abstract hook, with
 * attack hooks also receiving the tick mode n. The final update*Anim methods compute the pose,
 * arc, sprite cell and boxes for each state, and return to state 0 when a move finishes.
 * resolveHit compares this fighter's attack box with the opponent's body box and writes damage,
 * launch speeds, pushes and a reaction state straight into the opponent. opponentWillHit runs the
 * opponent's move forward with updateState(1) after saveOpponent, and matchScript with
 * advanceScript turn sequences of inputBits codes from scriptTable into a state.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract class Actor  {

  public String name;

  /**
   * When true, loadFrames selects each frame in spriteRow and spriteCol as it is decoded and
   * forces a synchronous repaint, so the canvas is redrawn after every decoded frame.
   */
  public boolean loading;

  /**
   * Index of the next entry loadFrames will read from FightCanvas.resourceLoader; -1 means nothing
   * has been read yet and is treated as 0.
   */
  public int resourceCursor;

  public boolean leftHeld;

  public boolean rightHeld;

  public boolean jumpHeld;

  public boolean crouchHeld;

  public boolean punchHeld;

  public boolean kickHeld;

  public boolean guardHeld;

  /**
   * Code of the held directions, compared against the first value of scriptTable entries.
   */
  public int inputBits;

  /**
   * punchPower through airKickPower are subtracted from the opponent's health in resolveHit,
   * chosen by this fighter's attacking state; a blocked hit adds part of the amount back.
   */
  public int punchPower;

  public int uppercutPower;

  public int airPunchPower;

  public int kickPower;

  public int sweepPower;

  public int lowKickPower;

  public int airKickPower;

  /**
   * Divisor for every launch and push speed this fighter receives in resolveHit, and for its own
   * punchPush in the stun drive-back and the punch block push; larger values give shorter
   * knockbacks.
   */
  public int weight;

  /**
   * Horizontal speed per tick: walking uses it as velocityX, the charge moves advance twice this
   * per tick, and landing from a leap restores velocityX to it.
   */
  public int runSpeed;

  /**
   * Horizontal speed of a leap; updateLeapAnim gives it a sign from rightHeld on the first tick.
   */
  public int jumpSpeedX;

  /**
   * Initial upward speed of the arc y = jumpStartY - velocityY*t + gravity*t*t/2, where larger y
   * is lower. Example: jumpSpeedY 12 and gravity 2 give -11 at t 1, the peak of -36 at t 6, and a
   * return to the start height at t 12.
   */
  public int jumpSpeedY;

  /**
   * Downward pull in the same arc; the product is halved with integer division, so gravity 3 adds
   * 1 at t 1 and 6 at t 2.
   */
  public int gravity;

  /**
   * Punch reach beyond the body edge, chosen by frameCount % 5 in updatePunchAnim. punchReach0 and
   * punchReach1 also serve the first and later ticks of the low and high charge moves, and
   * updateLowKickAnim uses punchReach1 and punchReach2.
   */
  public int punchReach0;

  public int punchReach1;

  public int punchReach2;

  /**
   * Offsets from the body's top edge (yPosition - halfHeight) to the bottom and top of the
   * standing punch box; the low kick and the low and high charge boxes reuse punchBottom as a
   * height measured up from the feet.
   */
  public int punchBottom;

  public int punchTop;

  /**
   * Kick reach beyond the body edge for kick phases 0, 1 and 2; phase 3 keeps the phase 2 value.
   * The kick charge uses kickReach0 on its first tick and kickReach1 after.
   */
  public int kickReach0;

  public int kickReach1;

  public int kickReach2;

  /**
   * Height of the kick box above the body centre; the box spans yPosition - kickHeight to
   * yPosition.
   */
  public int kickHeight;

  /**
   * In uppercut phase 1 the box rises uppercutOffset0 above the head and reaches uppercutOffset1
   * forward; in phase 2 it rises uppercutOffset1 and reaches uppercutOffset2.
   */
  public int uppercutOffset0;

  public int uppercutOffset1;

  public int uppercutOffset2;

  /**
   * The sweep box sits on the ground line, reaching sweepReach beyond the body edge and standing
   * sweepHeight tall.
   */
  public int sweepReach;

  public int sweepHeight;

  /**
   * Air kick box edges as offsets from the body centre when facing +x; facing -x mirrors them, so
   * the left edge becomes x - airKickRight and the right edge x - airKickLeft. Example: left 5 and
   * right 20 give x+5..x+20, or x-20..x-5.
   */
  public int airKickLeft;

  public int airKickRight;

  public int airKickTop;

  public int airKickBottom;

  /**
   * Air punch box offsets, mirrored the same way as the air kick ones.
   */
  public int airPunchLeft;

  public int airPunchRight;

  public int airPunchTop;

  public int airPunchBottom;

  /**
   * Push values are divided by the opponent's weight and become its pushVelocity, with the sign
   * taken from this fighter's facing; blocked hits use a half or a third of them.
   */
  public int punchPush;

  public int kickPush;

  public int sweepPush;

  /**
   * Launch speeds become the opponent's velocityX and velocityY for the knockback arc, divided by
   * its weight. airLaunchX and airLaunchY serve hits on airborne targets and every unblocked air
   * kick hit.
   */
  public int uppercutLaunchX;

  public int uppercutLaunchY;

  public int lowKickPush;

  public int airPunchLaunchX;

  public int airPunchLaunchY;

  public int airLaunchX;

  public int airLaunchY;

  /**
   * Set once the knockback arc has reached the ground; after that the fallen fighter only slides
   * by pushVelocity.
   */
  public boolean hitGround;

  /**
   * 1 once a charge move has connected, which keeps its attack box off for the rest of the move;
   * the first tick of each charge sets it back to 0.
   */
  public int attackSpent;

  /**
   * frameCount when an air attack began, so the attack box can stay off on the first update after
   * it.
   */
  public int attackStartFrame;

  public String pakPath;

  public int playerFlag;

  /**
   * Index of the other fighter in world.fighters; every read and write of the opponent in this
   * class goes through it.
   */
  public int opponentIndex;

  public int maxHealth;

  /**
   * Lowered by the opponent's resolveHit; at zero or below, that same call switches this fighter
   * to state 27.
   */
  public int health;

  public int skill;

  public boolean underAttack;

  /**
   * The opponent's resolveHit lands only while this value is below the opponent's actionTimer;
   * updateSweptAnim sets it to this fighter's own actionTimer plus one.
   */
  public int hitImmunity;

  /**
   * Counts real ticks in which updateSpecial returned 0; the opponent's hitImmunity is compared
   * against it.
   */
  public int actionTimer;

  /**
   * handleInput acts only while this is set; the air-attack bounce in resolveHit clears it, and
   * the next state change made with resetFrameCount set restores it.
   */
  public boolean inputEnabled;

  /**
   * 1 while a sweep is being updated; updateState clears it at the start of every tick.
   */
  public int sweepFlag;

  /**
   * Centre of the body; moveX keeps xPosition ± halfWidth inside the 176-wide window that starts
   * at world.cameraX.
   */
  public int xPosition;

  public int yPosition;

  /**
   * Set when avoidOpponent stepped the fighter this tick, which makes updateWalkAnim skip its own
   * step.
   */
  public boolean avoidFlag;

  /**
   * Horizontal slide per tick applied by applyPush, decaying toward 0 by pushDecay without
   * changing sign. Example: 7 with pushDecay 2 moves 7, 5, 3 and 1, then stops.
   */
  public int pushVelocity;

  public int pushDecay;

  /**
   * Step that avoidOpponent takes away from an overlapping opponent.
   */
  public int walkSpeed;

  /**
   * Position where the current arc began; jump, leap, air attacks and knockback measure from it
   * with frameCount as t.
   */
  public int jumpStartX;

  public int jumpStartY;

  /**
   * The charge moves set trailLength to 4 and each real tick sets it back to 1; the two arrays
   * hold five entries each.
   */
  public int[] trailX;

  public int[] trailY;

  public int trailLength;

  /**
   * Requested position; moveX and moveY copy it to xPosition and yPosition only where the camera
   * window, the opponent and the ground allow.
   */
  public int targetX;

  public int targetY;

  /**
   * Current state number. updateState passes 0, 1, 3, 4, 5 and 20 to 27 to movement and reaction
   * hooks, and 6 to 11, 13, 15, 16 and 17 to attack hooks.
   */
  public int state;

  /**
   * State the opponent's resolveHit forces onto this fighter before choosing a reaction; -1 means
   * none. The charge moves set it to 5 or 4 while they run.
   */
  public int hitState;

  /**
   * Counts the state changes seen by trackStateChange.
   */
  public int stateChanges;

  /**
   * When cleared, the next state change leaves frameCount and inputEnabled as they are, then sets
   * this again.
   */
  public boolean resetFrameCount;

  /**
   * When cleared, updateJumpAnim keeps the current arc for one tick instead of recording a new
   * start, then sets this again.
   */
  public boolean resetJump;

  public int lastState;

  /**
   * Whether this fighter's last resolveHit counts as a landed hit; the charge moves read it to
   * stop hitting after their first connection.
   */
  public boolean hitLanded;

  /**
   * Ticks since the current state began, unless a state change kept it; motion, sprite cycles and
   * the end of each move are computed from it.
   */
  public int frameCount;

  public boolean firstTick;

  public boolean facingRight;

  /**
   * Horizontal and vertical arc speeds; resolveHit writes the opponent's pair when it launches it.
   */
  public int velocityX;

  public int velocityY;

  /**
   * Attack box corners, with larger y lower; resolveHit tests them against the opponent's body box
   * while attackActive is set.
   */
  public int attackLeft;

  public int attackTop;

  public int attackRight;

  public int attackBottom;

  public boolean attackActive;

  /**
   * Counts consecutive connecting hits from the opponent; any tick on which the opponent's
   * resolveHit does not connect resets it to 0.
   */
  public int hitsReceived;

  /**
   * Counts consecutive ticks on which the opponent's resolveHit did not connect, including ticks
   * with its attack off; a connection resets it. Stun ends once it passes 1 and recoil once it
   * passes 2.
   */
  public int missCount;

  /**
   * Body box that the opponent's attacks are tested against; updateHitBox rebuilds it from
   * position and half sizes.
   */
  public int bodyLeft;

  public int bodyTop;

  public int bodyRight;

  public int bodyBottom;

  /**
   * Images by sprite row and column; loadFrames fills one row per call.
   */
  public Image[][] sprites;

  /**
   * Draw anchor: drawX is the body centre plus any pose offset, and drawY is normally the feet,
   * yPosition + halfHeight.
   */
  public int drawX;

  public int drawY;

  public int spriteRow;

  public int spriteCol;

  /**
   * Half sizes of the body. halfHeight follows the pose: height when standing, height / 2 when
   * crouching, height * 70 / 100 in the air.
   */
  public int halfWidth;

  public int halfHeight;

  public int width;

  /**
   * Standing half height; every pose derives halfHeight from it.
   */
  public int height;

  /**
   * Falling ticks during a knockback; the first three show column 1 and later ones column 2.
   */
  public int fallTicks;

  /**
   * Snapshot of the opponent filled by saveOpponent and written back by restoreOpponent;
   * opponentWillHit also compares the opponent's state against savedState.
   */
  public int savedState;

  public int savedAttackLeft;

  public int savedAttackTop;

  public int savedAttackRight;

  public int savedAttackBottom;

  public int savedBodyLeft;

  public int savedBodyRight;

  public int savedBodyTop;

  public int savedBodyBottom;

  public int savedX;

  public int savedY;

  /**
   * Input scripts indexed [row][entry][0 or 1]; [0] is an inputBits code and [1] a tick limit,
   * except on a row's last entry, where [1] is the state to enter.
   */
  public int[][][] scriptTable;

  /**
   * Row of scriptTable in progress, or -1 for none; scriptEntry and scriptTicks are the entry
   * reached and the ticks it has been held.
   */
  public int scriptIndex;

  public int scriptEntry;

  public int scriptTicks;

  /**
   * Canvas holding both fighters, the ground line, the camera position and the shared scratch
   * fields.
   */
  private final FightCanvas world;

  /**
   * Sets input flags, counters and defaults to their starting values; tuning values, sizes and
   * sprites stay at zero or null here, and scriptTable must be assigned before matchScript runs.
   */
  public Actor(final FightCanvas world) {
    this.world = world;
    resourceCursor = -1;
    leftHeld = false;
    rightHeld = false;
    jumpHeld = false;
    crouchHeld = false;
    punchHeld = false;
    kickHeld = false;
    guardHeld = false;
    inputBits = 0;
    attackSpent = 0;
    attackStartFrame = 0;
    pakPath = new String();
    hitImmunity = 0;
    actionTimer = 0;
    inputEnabled = true;
    pushDecay = 2;
    walkSpeed = 5;
    trailX = new int[5];
    trailY = new int[5];
    trailLength = 4;
    hitState = -1;
    stateChanges = 0;
    resetFrameCount = true;
    resetJump = true;
    lastState = 0;
    hitLanded = false;
    firstTick = true;
    attackActive = false;
    scriptTable = null;
    scriptIndex = -1;
    scriptEntry = 0;
    scriptTicks = 0;
  }

  /**
   * Reads length consecutive resource entries starting at start into sprites[sprite], decoding
   * each with Image.createImage; world.pakBuffer keeps the bytes of the last one. Entries between
   * the cursor and start are read and discarded with next(), while a start behind the cursor calls
   * skip(start) instead. Example: cursor 10, start 14 and length 3 discard four entries, read
   * three and leave the cursor at 17. The sprites array must already have room for index sprite.
   */
  public final void loadFrames(final int sprite, final int start, final int length) {
    int cur = 0;
    if (resourceCursor == -1) {
      resourceCursor = 0;
    }
    if (start < resourceCursor) {
      FightCanvas.resourceLoader.skip(start);
    } else {
      for (cur = resourceCursor; cur != start; ++cur) {
        FightCanvas.resourceLoader.next();
      }
    }
    sprites[sprite] = new Image[length];
    for (int i = 0; i != length; ++i) {
      this.world.pakBuffer = FightCanvas.resourceLoader.next();
      sprites[sprite][i] = Image.createImage(this.world.pakBuffer, 0,
        this.world.pakBuffer.length);
      health++;
      if (loading) {
        spriteRow = sprite;
        spriteCol = i;
        world.repaint();
        world.serviceRepaints();
      }
    }
    resourceCursor = start + length;
  }

  public abstract void loadSprites();

  /**
   * Clears the seven held flags but leaves inputBits alone; updateDeathAnim calls it on the
   * surviving opponent.
   */
  public final void resetFlags() {
    leftHeld = false;
    rightHeld = false;
    jumpHeld = false;
    crouchHeld = false;
    punchHeld = false;
    kickHeld = false;
    guardHeld = false;
  }

  /**
   * Movement and reaction hooks; updateState calls them only on real ticks.
   */
  public abstract void onCrouch();

  public abstract void onStand();

  public abstract void onJump();

  public abstract void onLeap();

  public abstract void onWalk();

  public abstract void onCrouchGuard();

  public abstract void onGuard();

  /**
   * Attack hooks receive updateState's n, so they also run inside opponentWillHit; the update*Anim
   * methods skip drawing and spacing when n is not 0.
   */
  public abstract void onPunch(int n);

  public abstract void onUppercut(int n);

  public abstract void onAirPunch(int n);

  public abstract void onLeapPunch(int n);

  public abstract void onKick(int n);

  public abstract void onSweep(int n);

  public abstract void onAirKick(int n);

  public abstract void onLeapKick(int n);

  public abstract void onSlide(int n);

  public abstract void onLowKick(int n);

  public abstract void onStun();

  public abstract void onRecoil();

  public abstract void onKnockback();

  public abstract void onSwept();

  public abstract void onCrouchHit();

  public abstract void onDeath();

  /**
   * Turns to face the opponent; facingRight true faces +x, where the attack boxes extend. Nothing
   * changes when both share the same x.
   */
  public final void faceOpponent() {
    if (xPosition - world.fighters[opponentIndex].xPosition > 0 && facingRight) {
      flipDirection();
    }
    if (xPosition - world.fighters[opponentIndex].xPosition < 0 && !facingRight) {
      flipDirection();
    }
  }

  /**
   * Turns the fighter and mirrors inputBits, so held left and right input stays relative to facing.
   * Bits 2 and 3 trade places: 4 becomes 8 and 8 becomes 4. The other bits are left alone, and so
   * are both or neither of 4 and 8, because bits 2 and 3 are then equal.
   */
  public final void flipDirection() {
    // swap the left and right bits of the input code
    final int n = inputBits >> 2;
    // n % 2 reads bit 2 and (inputBits >> 3) % 2 reads bit 3, and only when they differ does the
    // swap change anything. Example: 5 has bit 2 set and becomes 9.
    if (n % 2 != (inputBits >> 3) % 2) {
      if (n % 2 == 1) {
        inputBits -= 4;
        inputBits += 8;
      } else {
        inputBits += 4;
        inputBits -= 8;
      }
    }
    if (facingRight) {
      facingRight = false;
    } else {
      facingRight = true;
    }
  }

  /**
   * Rebuilds the body box from the centre and half sizes, padded by 2 on every side. Example:
   * xPosition 50 and halfWidth 10 give bodyLeft 38 and bodyRight 62.
   */
  public final void updateHitBox() {
    bodyLeft = xPosition - halfWidth - 2;
    bodyTop = yPosition - halfHeight - 2;
    bodyRight = xPosition + halfWidth + 2;
    bodyBottom = yPosition + halfHeight + 2;
  }

  /**
   * Steps this fighter walkSpeed away from an opponent that is closer than n beyond touching,
   * using moveX(1) so that the opponent block does not stop the step out.
   */
  public final void avoidOpponent(final int n) {
    avoidFlag = false;
    // This test reduces to: the opponent's velocityX is 0, or its state is none of 4, 9 and 17. An
    // opponent in one of those states with horizontal speed is therefore not avoided.
    if ((world.fighters[opponentIndex].velocityX == 0
        && (world.fighters[opponentIndex].state == 4
        || world.fighters[opponentIndex].state != 17
        || world.fighters[opponentIndex].state != 9))
      || (world.fighters[opponentIndex].state != 4
      && world.fighters[opponentIndex].state != 17
      && world.fighters[opponentIndex].state != 9)) {
      // Overlap on this side while this fighter is at or right of the opponent steps toward +x.
      // Example: x 100, halfWidth 10 and n 1 against opponent x 85, halfWidth 8 give 100 - 10 - 1
      // - 93 = -4, so targetX becomes 105 with walkSpeed 5.
      if (xPosition - halfWidth - n
        - (world.fighters[opponentIndex].xPosition + world.fighters[opponentIndex].halfWidth) <= 0) {
        if (xPosition >= world.fighters[opponentIndex].xPosition) {
          targetX = xPosition + walkSpeed;
          avoidFlag = true;
          moveX(1);
        }
      }
      // Mirror case stepping toward -x; with equal x the first branch has already moved the
      // fighter, so this test sees the new position.
      if (xPosition + halfWidth + n
        - (world.fighters[opponentIndex].xPosition - world.fighters[opponentIndex].halfWidth) >= 0) {
        if (xPosition <= world.fighters[opponentIndex].xPosition) {
          targetX = xPosition - walkSpeed;
          avoidFlag = true;
          moveX(1);
        }
      }
    }
  }

  /**
   * targetX takes the speed before it decays, and moveX(0) then applies it within the usual camera
   * and opponent limits.
   */
  public final void applyPush() {
    if (pushVelocity != 0) {
      targetX = xPosition + pushVelocity;
      if (pushVelocity > 0) {
        pushVelocity -= pushDecay;
        if (pushVelocity < 0) {
          pushVelocity = 0;
        }
      } else {
        pushVelocity += pushDecay;
        if (pushVelocity > 0) {
          pushVelocity = 0;
        }
      }
      moveX(0);
    }
  }

  /**
   * Copies targetX to xPosition unless the body would leave the camera window or, for n == 0, run
   * into the opponent; returns false whenever it clamped instead.
   */
  public final boolean moveX(final int n) {
    // The camera clamp pins the body to the window edge rather than leaving it where it was.
    if (targetX - halfWidth < world.cameraX) {
      xPosition = world.cameraX + halfWidth;
      return false;
    }
    if (targetX + halfWidth > world.cameraX + 176) {
      xPosition = world.cameraX + 176 - halfWidth;
      return false;
    }
    // The opponent blocks only while the vertical gap between centres is below the sum of the half
    // widths, so a fighter high enough overhead passes. Example: half widths 10 and 8 block while
    // the gap is under 18.
    if (n == 0
      && (yPosition - world.fighters[opponentIndex].yPosition)
      * (yPosition - world.fighters[opponentIndex].yPosition)
      < (world.fighters[opponentIndex].halfWidth + halfWidth)
      * (world.fighters[opponentIndex].halfWidth + halfWidth)) {
      // These tests use the current xPosition, not targetX, and push an already overlapping
      // fighter out to touching distance on its own side. Example: x 100, halfWidth 10 against
      // opponent x 90, halfWidth 8 give 100 - 10 - 98 = -8, so xPosition becomes 108.
      if (xPosition - halfWidth - (world.fighters[opponentIndex].xPosition + world.fighters[opponentIndex].halfWidth) <= 0) {
        if (xPosition >= world.fighters[opponentIndex].xPosition) {
          xPosition =
            world.fighters[opponentIndex].xPosition + (halfWidth + world.fighters[opponentIndex].halfWidth);
          return false;
        }
      }
      if (xPosition + halfWidth - (world.fighters[opponentIndex].xPosition - world.fighters[opponentIndex].halfWidth) >= 0) {
        if (xPosition <= world.fighters[opponentIndex].xPosition) {
          xPosition =
            world.fighters[opponentIndex].xPosition - (halfWidth + world.fighters[opponentIndex].halfWidth);
          return false;
        }
      }
    }
    // A target that overlaps the opponent is accepted here; the overlap is pushed out by the next
    // call with n == 0.
    xPosition = targetX;
    return true;
  }

  /**
   * world.groundY is the ground line, and larger y is lower. When targetY would put the
   * feet below it, the body rests on it and the result is false.
   */
  public final boolean moveY() {
    // Feet landing exactly on the line count as reaching the ground and return false.
    if (targetY + halfHeight < world.groundY) {
      yPosition = targetY;
      return true;
    }
    yPosition = world.groundY - halfHeight;
    return false;
  }

  /**
   * Pins the crouched body to the ground, then turns, spaces and slides it; the hitbox is rebuilt
   * last so it matches the final position.
   */
  public final void updateCrouchAnim() {
    faceOpponent();
    halfHeight = height / 2;
    yPosition = world.groundY - halfHeight;
    avoidOpponent(0);
    applyPush();
    drawX = xPosition;
    drawY = yPosition + halfHeight;
    spriteRow = 5;
    spriteCol = 0;
    updateHitBox();
  }

  /**
   * Idle pose with a 24-tick cycle on world.animFrame: column 0 from phase 0, 1 from 8, 2 from 12
   * and 1 again from 20; phases between those keep the last column.
   */
  public final void updateStandAnim() {
    halfHeight = height;
    yPosition = world.groundY - halfHeight;
    attackActive = false;
    faceOpponent();
    if (firstTick) {
      velocityX = runSpeed;
    }
    avoidOpponent(1);
    applyPush();
    world.animFrame = frameCount % 24;
    // frameCount 0 shows column 0, is then set to 8 and incremented, so the next tick reads phase
    // 9. Phase 8 is passed over and column 0 stays for four ticks before phase 12 switches to
    // column 2.
    if (frameCount == 0) {
      frameCount = 8;
    }
    if (world.animFrame == 0) {
      spriteCol = 0;
    }
    if (world.animFrame == 8) {
      spriteCol = 1;
    }
    if (world.animFrame == 12) {
      spriteCol = 2;
    }
    if (world.animFrame == 20) {
      spriteCol = 1;
    }
    ++frameCount;
    drawX = xPosition;
    drawY = yPosition + halfHeight;
    spriteRow = 0;
    updateHitBox();
  }

  /**
   * Straight jump along the arc from jumpStartY; when the feet pass groundY the body is set on the
   * line and the state returns to 0.
   */
  public final void updateJumpAnim() {
    halfHeight = height * 70 / 100;
    // With resetJump set, a new arc starts on the first tick of the state. A cleared resetJump,
    // left by an air attack that connected, keeps jumpStartY and velocityY so the fighter
    // continues its current arc.
    if (resetJump) {
      if (firstTick) {
        jumpStartY = yPosition;
        jumpStartX = xPosition;
        velocityY = jumpSpeedY;
        attackActive = false;
      }
    } else {
      resetJump = true;
      attackActive = false;
    }
    spriteCol = 0;
    drawX = xPosition;
    drawY = yPosition + halfHeight;
    spriteRow = 3;
    ++frameCount;
    yPosition =
      jumpStartY - velocityY * frameCount
        + gravity * frameCount * frameCount / 2;
    if (yPosition + halfHeight > world.groundY) {
      yPosition = world.groundY - halfHeight;
      state = 0;
    }
    updateHitBox();
  }

  /**
   * Jump with horizontal travel x = jumpStartX + velocityX*t. Walls and the opponent stop the
   * travel by restarting the x part at the current x with velocityX 0, while y continues on the
   * same arc.
   */
  public final void updateLeapAnim() {
    halfHeight = height * 70 / 100;
    if (firstTick) {
      jumpStartY = yPosition;
      jumpStartX = xPosition;
      velocityY = jumpSpeedY;
      // rightHeld picks +jumpSpeedX; otherwise the fall drifts toward -x.
      if (rightHeld) {
        velocityX = jumpSpeedX;
      } else {
        velocityX = -jumpSpeedX;
      }
    }
    spriteCol = 0;
    drawX = xPosition;
    drawY = yPosition + halfHeight;
    spriteRow = 3;
    ++frameCount;
    // If the next step would take the body outside the camera window, horizontal travel stops
    // here.
    if (xPosition
      - halfWidth
      + velocityX
      - world.cameraX < 0
      || xPosition
      + halfWidth
      + velocityX
      - (world.cameraX + 176) > 0) {
      velocityX = 0;
      jumpStartX = xPosition;
    }
    // Passing the opponent's x while facing +x: with the feet below the opponent's top edge the
    // fighter stops against it; above it, the fighter is crossing over and turns to face back.
    if (xPosition + velocityX - world.fighters[opponentIndex].xPosition > 0
      && facingRight) {
      if (yPosition + halfHeight > world.fighters[opponentIndex].yPosition
        - world.fighters[opponentIndex].halfHeight) {
        jumpStartX = xPosition;
        velocityX = 0;
      } else {
        flipDirection();
      }
    }
    if (xPosition + velocityX - world.fighters[opponentIndex].xPosition < 0
      && !facingRight) {
      if (yPosition + halfHeight > world.fighters[opponentIndex].yPosition
        - world.fighters[opponentIndex].halfHeight) {
        jumpStartX = xPosition;
        velocityX = 0;
      } else {
        flipDirection();
      }
    }
    yPosition =
      jumpStartY - velocityY * frameCount
        + gravity * frameCount * frameCount / 2;
    xPosition
      = jumpStartX + velocityX * frameCount;
    // Landing also restores velocityX to runSpeed for walking.
    if (yPosition + halfHeight > world.groundY) {
      yPosition = world.groundY - halfHeight;
      velocityX = runSpeed;
      state = 0;
    }
    updateHitBox();
  }

  /**
   * Walks by velocityX after turning to face the opponent. frameCount counts up when moving the
   * way the fighter faces and down when backing away, so the eight-column cycle plays in reverse
   * while retreating.
   */
  public final void updateWalkAnim() {
    int n = 0;
    halfHeight = height;
    yPosition = world.groundY - halfHeight;
    if (firstTick) {
      velocityX = runSpeed;
      attackActive = false;
    }
    faceOpponent();
    avoidOpponent(0);
    applyPush();
    // avoidOpponent already moved the fighter this tick.
    if (!avoidFlag) {
      // Anything other than leftHeld walks toward +x.
      if (leftHeld) {
        targetX = xPosition - velocityX;
        if (!facingRight) {
          ++frameCount;
        } else {
          --frameCount;
        }
      } else {
        targetX = xPosition + velocityX;
        if (!facingRight) {
          --frameCount;
        } else {
          ++frameCount;
        }
      }
      moveX(0);
    }
    updateHitBox();
    // Counting down below 1 wraps to 100, keeping the modulus non-negative; 100 % 16 is 4, so the
    // cycle resumes at column 2.
    if (frameCount <= 0) {
      frameCount = 100;
    }
    world.animFrame = frameCount % 16;
    drawX = xPosition;
    // Odd phases keep the previous column, so each column shows for two ticks in a steady walk.
    switch (world.animFrame) {
      case 0: {
        spriteCol = 0;
        break;
      }
      case 2: {
        spriteCol = 1;
        break;
      }
      case 4: {
        spriteCol = 2;
        break;
      }
      case 6: {
        spriteCol = 3;
        break;
      }
      case 8: {
        spriteCol = 4;
        break;
      }
      case 10: {
        spriteCol = 5;
        break;
      }
      case 12: {
        spriteCol = 6;
        break;
      }
      case 14: {
        spriteCol = 7;
        break;
      }
    }
    // Walk frames are anchored 3 lower than the other ground poses.
    drawY = yPosition + halfHeight + 3;
    spriteRow = 1;
  }

  /**
   * Crouch guard holds at ground level without turning to face the opponent; avoidOpponent and
   * applyPush can still move it.
   */
  public final void updateCrouchGuardAnim() {
    attackActive = false;
    halfHeight = height / 2;
    yPosition = world.groundY - halfHeight;
    avoidOpponent(0);
    applyPush();
    drawX = xPosition;
    drawY = yPosition + halfHeight;
    spriteRow = 20;
    spriteCol = 0;
    updateHitBox();
  }

  /**
   * Standing guard, with the same rules as the crouch guard, in sprite row 21.
   */
  public final void updateGuardAnim() {
    attackActive = false;
    halfHeight = height;
    yPosition = world.groundY - halfHeight;
    avoidOpponent(0);
    applyPush();
    drawX = xPosition;
    drawY = yPosition + halfHeight;
    spriteRow = 21;
    spriteCol = 0;
    updateHitBox();
  }

  /**
   * n == 0 draws and applies spacing; the lookahead only advances the hitbox and frameCount. Reach
   * follows frameCount % 5, and the hitbox is off on the very first tick. The move ends when the
   * count next wraps to 0, unless punchHeld is still set, which repeats it.
   */
  public final void updatePunchAnim(final int n) {
    halfHeight = height;
    yPosition = world.groundY - halfHeight;
    attackActive = true;
    if (frameCount == 0) {
      attackActive = false;
    }
    // Spacing, drawing and the eight-phase sprite cycle 0, 1, 2, 1, 0, 3, 4, 3 run only on real
    // ticks.
    if (n == 0) {
      avoidOpponent(0);
      applyPush();
      drawX = xPosition;
      drawY = yPosition + halfHeight;
      spriteRow = 7;
      world.cyclePhase = frameCount % 8;
      switch (world.cyclePhase) {
        case 0: {
          spriteCol = 0;
          break;
        }
        case 1: {
          spriteCol = 1;
          break;
        }
        case 2: {
          spriteCol = 2;
          break;
        }
        case 3: {
          spriteCol = 1;
          break;
        }
        case 4: {
          spriteCol = 0;
          break;
        }
        case 5: {
          spriteCol = 3;
          break;
        }
        case 6: {
          spriteCol = 4;
          break;
        }
        case 7: {
          spriteCol = 3;
          break;
        }
      }
    }
    // Reach uses frameCount % 5, independent of the sprite cycle: phase 0 takes punchReach0,
    // phases 1 and 4 punchReach1, phases 2 and 3 punchReach2. Facing +x the box runs from the
    // centre out to the reach; facing -x it is mirrored.
    world.cyclePhase = frameCount % 5;
    if (facingRight) {
      if (world.cyclePhase == 0) {
        attackRight = xPosition + halfWidth + punchReach0;
      }
      if (world.cyclePhase == 1 || world.cyclePhase == 4) {
        attackRight = xPosition + halfWidth + punchReach1;
      }
      if (world.cyclePhase == 2 || world.cyclePhase == 3) {
        attackRight = xPosition + halfWidth + punchReach2;
      }
      attackBottom = yPosition - halfHeight + punchBottom;
      attackLeft = xPosition;
      attackTop = yPosition - halfHeight + punchTop;
    } else {
      if (world.cyclePhase == 0) {
        attackLeft = xPosition - halfWidth - punchReach0;
      }
      if (world.cyclePhase == 1 || world.cyclePhase == 4) {
        attackLeft = xPosition - halfWidth - punchReach1;
      }
      if (world.cyclePhase == 2 || world.cyclePhase == 3) {
        attackLeft = xPosition - halfWidth - punchReach2;
      }
      attackTop = yPosition - halfHeight + punchTop;
      attackRight = xPosition;
      attackBottom = yPosition - halfHeight + punchBottom;
    }
    // A single punch therefore ends at frameCount 5; while punchHeld stays set it runs on to 10,
    // 15 and so on.
    if (world.cyclePhase == 0 && !punchHeld && frameCount != 0) {
      state = 0;
      attackActive = false;
    }
    ++frameCount;
    updateHitBox();
  }

  /**
   * Uppercut over a 7-tick cycle: columns 0 to 2 show in phases 0 to 2 and column 2 stays for the
   * rest. The box is live only in phases 1 and 2, rises above the head and ends halfway between
   * the centre and the top edge. The move ends at frameCount 7.
   */
  public final void updateUppercutAnim(final int n) {
    halfHeight = height;
    yPosition = world.groundY - halfHeight;
    world.cyclePhase = frameCount % 7;
    if (n == 0) {
      avoidOpponent(0);
      applyPush();
      drawX = xPosition;
      drawY = yPosition + halfHeight;
      spriteRow = 6;
      switch (world.cyclePhase) {
        case 0: {
          spriteCol = 0;
          break;
        }
        case 1: {
          spriteCol = 1;
          break;
        }
        case 2: {
          spriteCol = 2;
          break;
        }
      }
    }
    if (facingRight) {
      if (world.cyclePhase == 0) {
        attackActive = false;
      }
      if (world.cyclePhase == 1) {
        attackActive = true;
        attackRight = xPosition + halfWidth + uppercutOffset1;
        attackBottom = yPosition - halfHeight / 2;
        attackLeft = xPosition;
        attackTop = yPosition - halfHeight - uppercutOffset0;
      }
      if (world.cyclePhase == 2) {
        attackActive = true;
        attackRight = xPosition + halfWidth + uppercutOffset2;
        attackBottom = yPosition - halfHeight / 2;
        attackLeft = xPosition;
        attackTop = yPosition - halfHeight - uppercutOffset1;
      }
    } else {
      if (world.cyclePhase == 0) {
        attackActive = false;
      }
      if (world.cyclePhase == 1) {
        attackActive = true;
        attackLeft = xPosition - halfWidth - uppercutOffset1;
        attackTop = yPosition - halfHeight - uppercutOffset0;
        attackRight = xPosition;
        attackBottom = yPosition - halfHeight / 2;
      }
      if (world.cyclePhase == 2) {
        attackActive = true;
        attackLeft = xPosition - halfWidth - uppercutOffset2;
        attackTop = yPosition - halfHeight - uppercutOffset1;
        attackRight = xPosition;
        attackBottom = yPosition - halfHeight / 2;
      }
    }
    if (world.cyclePhase > 2) {
      attackActive = false;
    }
    if (world.cyclePhase == 0 && frameCount != 0) {
      state = 0;
      attackActive = false;
    }
    ++frameCount;
    updateHitBox();
  }

  /**
   * Air attacks carry on the jump arc from the jumpStartY and velocityY left by the jump.
   * attackStartFrame marks the starting frame, so the hitbox is off on the first tick. Landing ends
   * the move.
   */
  public final void updateAirPunchAnim(final int n) {
    halfHeight = height * 70 / 100;
    if (n == 0) {
      if (firstTick) {
        attackStartFrame = frameCount;
      }
      drawX = xPosition;
      drawY = yPosition + halfHeight;
      spriteRow = 9;
      spriteCol = 0;
    }
    ++frameCount;
    attackActive = true;
    if (frameCount - attackStartFrame == 1) {
      attackActive = false;
    }
    // Only y follows the arc here; x stays where it was.
    yPosition =
      jumpStartY - velocityY * frameCount
        + gravity * frameCount * frameCount / 2;
    if (facingRight) {
      attackLeft = xPosition + airPunchLeft;
      attackTop = yPosition + airPunchTop;
      attackRight = xPosition + airPunchRight;
      attackBottom = yPosition + airPunchBottom;
    } else {
      attackLeft = xPosition - airPunchRight;
      attackTop = yPosition + airPunchTop;
      attackRight = xPosition - airPunchLeft;
      attackBottom = yPosition + airPunchBottom;
    }
    // Landing ends the move and turns the box off in the same tick, so a landing tick never hits.
    if (yPosition + halfHeight > world.groundY) {
      yPosition = world.groundY - halfHeight;
      state = 0;
      attackActive = false;
    }
    updateHitBox();
  }

  /**
   * Air punch during a leap: like updateAirPunchAnim, but x also follows jumpStartX + velocityX*t.
   */
  public final void updateLeapPunchAnim(final int n) {
    halfHeight = height * 70 / 100;
    if (n == 0) {
      if (firstTick) {
        attackStartFrame = frameCount;
      }
      drawX = xPosition;
      drawY = yPosition + halfHeight;
      spriteRow = 9;
      spriteCol = 0;
      // The camera stop writes velocityX and jumpStartX, neither of which saveOpponent snapshots,
      // so it runs only on real ticks.
      if (xPosition
        - halfWidth
        + velocityX
        - world.cameraX < 0
        || xPosition
        + halfWidth
        + velocityX
        - (world.cameraX + 176) > 0) {
        velocityX = 0;
        jumpStartX = xPosition;
      }
    }
    ++frameCount;
    attackActive = true;
    if (frameCount - attackStartFrame == 1) {
      attackActive = false;
    }
    yPosition =
      jumpStartY - velocityY * frameCount
        + gravity * frameCount * frameCount / 2;
    xPosition
      = jumpStartX + velocityX * frameCount;
    if (yPosition + halfHeight > world.groundY) {
      yPosition = world.groundY - halfHeight;
      state = 0;
      attackActive = false;
      // Only a real tick restores velocityX, for the same reason; the lookahead leaves it alone.
      if (n == 0) {
        velocityX = runSpeed;
      }
    }
    // The box is placed after the landing clamp, so it matches the landed position.
    if (facingRight) {
      attackLeft = xPosition + airPunchLeft;
      attackTop = yPosition + airPunchTop;
      attackRight = xPosition + airPunchRight;
      attackBottom = yPosition + airPunchBottom;
    } else {
      attackLeft = xPosition - airPunchRight;
      attackTop = yPosition + airPunchTop;
      attackRight = xPosition - airPunchLeft;
      attackBottom = yPosition + airPunchBottom;
    }
    updateHitBox();
  }

  /**
   * Kick over a 10-tick cycle; the box is live in phases 1 to 3 and spans from the body centre up
   * kickHeight. Phases 0, 8 and 9 draw the standing frame, row 0 column 0. The move ends at
   * frameCount 10.
   */
  public final void updateKickAnim(final int n) {
    halfHeight = height;
    yPosition = world.groundY - halfHeight;
    world.cyclePhase = frameCount % 10;
    if (n == 0) {
      avoidOpponent(0);
      applyPush();
      drawX = xPosition;
      drawY = yPosition + halfHeight;
      spriteRow = 13;
      switch (world.cyclePhase) {
        case 0: {
          spriteCol = 0;
          spriteRow = 0;
          break;
        }
        case 1: {
          spriteCol = 0;
          break;
        }
        case 2: {
          spriteCol = 1;
          break;
        }
        case 4: {
          spriteCol = 2;
          break;
        }
        case 6: {
          spriteCol = 0;
          break;
        }
        case 8:
        case 9: {
          spriteCol = 0;
          spriteRow = 0;
          break;
        }
      }
    }
    if (facingRight) {
      if (world.cyclePhase == 0) {
        attackRight = xPosition + halfWidth + kickReach0;
      }
      if (world.cyclePhase == 1) {
        attackRight = xPosition + halfWidth + kickReach1;
      }
      if (world.cyclePhase == 2) {
        attackRight = xPosition + halfWidth + kickReach2;
      }
      attackBottom = yPosition;
      attackLeft = xPosition;
      attackTop = yPosition - kickHeight;
    } else {
      if (world.cyclePhase == 0) {
        attackLeft = xPosition - halfWidth - kickReach0;
      }
      if (world.cyclePhase == 1) {
        attackLeft = xPosition - halfWidth - kickReach1;
      }
      if (world.cyclePhase == 2) {
        attackLeft = xPosition - halfWidth - kickReach2;
      }
      attackTop = yPosition - kickHeight;
      attackRight = xPosition;
      attackBottom = yPosition;
    }
    if (world.cyclePhase <= 3 && world.cyclePhase != 0) {
      attackActive = true;
    } else {
      attackActive = false;
    }
    if (world.cyclePhase == 0 && frameCount != 0) {
      state = 0;
      attackActive = false;
    }
    updateHitBox();
    ++frameCount;
  }

  /**
   * Crouched sweep over a 15-tick cycle with no applyPush; the box sits on the ground line and is
   * live only in phase 6, one tick per sweep. Phases 0 and 12 to 14 draw the standing frame, and
   * the move ends at frameCount 15.
   */
  public final void updateSweepAnim(final int n) {
    sweepFlag = 1;
    halfHeight = height / 2;
    yPosition = world.groundY - halfHeight;
    world.cyclePhase = frameCount % 15;
    if (n == 0) {
      avoidOpponent(0);
      drawX = xPosition;
      drawY = yPosition + halfHeight;
      spriteRow = 15;
      switch (world.cyclePhase) {
        case 0: {
          spriteRow = 0;
          spriteCol = 0;
          break;
        }
        case 1: {
          spriteCol = 0;
          break;
        }
        case 3: {
          spriteCol = 1;
          break;
        }
        case 5: {
          spriteCol = 2;
          break;
        }
        case 8: {
          spriteCol = 3;
          break;
        }
        case 10: {
          spriteCol = 4;
          break;
        }
        case 12:
        case 13:
        case 14: {
          spriteRow = 0;
          spriteCol = 0;
          break;
        }
      }
    }
    if (world.cyclePhase == 6) {
      attackActive = true;
    } else {
      attackActive = false;
    }
    if (facingRight) {
      attackRight = xPosition + halfWidth + sweepReach;
      attackBottom = yPosition + halfHeight;
      attackLeft = xPosition;
      attackTop = yPosition + halfHeight - sweepHeight;
    } else {
      attackLeft = xPosition - halfWidth - sweepReach;
      attackTop = yPosition + halfHeight - sweepHeight;
      attackRight = xPosition;
      attackBottom = yPosition + halfHeight;
    }
    if (world.cyclePhase == 0 && frameCount != 0) {
      state = 0;
      attackActive = false;
    }
    ++frameCount;
    updateHitBox();
  }

  /**
   * Air kick along the jump arc with the same timing as updateAirPunchAnim, drawn in row 17 with
   * the airKick offsets.
   */
  public final void updateAirKickAnim(final int n) {
    halfHeight = height * 70 / 100;
    if (n == 0) {
      drawX = xPosition;
      drawY = yPosition + halfHeight;
      spriteRow = 17;
      spriteCol = 0;
      if (firstTick) {
        attackStartFrame = frameCount;
      }
    }
    ++frameCount;
    attackActive = true;
    if (frameCount - attackStartFrame == 1) {
      attackActive = false;
    }
    yPosition =
      jumpStartY - velocityY * frameCount
        + gravity * frameCount * frameCount / 2;
    if (facingRight) {
      attackLeft = xPosition + airKickLeft;
      attackTop = yPosition + airKickTop;
      attackRight = xPosition + airKickRight;
      attackBottom = yPosition + airKickBottom;
    } else {
      attackLeft = xPosition - airKickRight;
      attackTop = yPosition + airKickTop;
      attackRight = xPosition - airKickLeft;
      attackBottom = yPosition + airKickBottom;
    }
    if (yPosition + halfHeight > world.groundY) {
      yPosition = world.groundY - halfHeight;
      state = 0;
      attackActive = false;
    }
    updateHitBox();
  }

  /**
   * Leap version of the air kick; as in updateLeapPunchAnim, the camera stop and the velocityX
   * restore run only on real ticks.
   */
  public final void updateLeapKickAnim(final int n) {
    halfHeight = height * 70 / 100;
    if (n == 0) {
      if (firstTick) {
        attackStartFrame = frameCount;
      }
      drawX = xPosition;
      drawY = yPosition + halfHeight;
      spriteRow = 17;
      spriteCol = 0;
      if (xPosition
        - halfWidth
        + velocityX
        - world.cameraX < 0
        || xPosition
        + halfWidth
        + velocityX
        - (world.cameraX + 176) > 0) {
        velocityX = 0;
        jumpStartX = xPosition;
      }
    }
    ++frameCount;
    attackActive = true;
    if (frameCount - attackStartFrame == 1) {
      attackActive = false;
    }
    yPosition =
      jumpStartY - velocityY * frameCount
        + gravity * frameCount * frameCount / 2;
    xPosition
      = jumpStartX + velocityX * frameCount;
    if (yPosition + halfHeight > world.groundY) {
      yPosition = world.groundY - halfHeight;
      if (n == 0) {
        velocityX = runSpeed;
      }
      state = 0;
      attackActive = false;
    }
    if (facingRight) {
      attackLeft = xPosition + airKickLeft;
      attackTop = yPosition + airKickTop;
      attackRight = xPosition + airKickRight;
      attackBottom = yPosition + airKickBottom;
    } else {
      attackLeft = xPosition - airKickRight;
      attackTop = yPosition + airKickTop;
      attackRight = xPosition - airKickLeft;
      attackBottom = yPosition + airKickBottom;
    }
    updateHitBox();
  }

  /**
   * Crouched kick over a 6-tick cycle, live in phases 1 and 2 with punchReach1 and punchReach2;
   * the box rises punchBottom from the ground line. The move ends at frameCount 6.
   */
  public final void updateLowKickAnim(final int n) {
    halfHeight = height / 2;
    yPosition = world.groundY - halfHeight;
    world.cyclePhase = frameCount % 6;
    if (n == 0) {
      avoidOpponent(0);
      applyPush();
      drawX = xPosition;
      drawY = yPosition + halfHeight;
      spriteRow = 10;
      switch (world.cyclePhase) {
        case 0: {
          spriteCol = 0;
          break;
        }
        case 1: {
          spriteCol = 1;
          break;
        }
        case 3: {
          spriteCol = 0;
          break;
        }
      }
    }
    // Cleared every tick, so the box is live only in the two phases that set it.
    attackActive = false;
    if (facingRight) {
      if (world.cyclePhase == 1) {
        attackActive = true;
        attackRight = xPosition + halfWidth + punchReach1;
      }
      if (world.cyclePhase == 2) {
        attackActive = true;
        attackRight = xPosition + halfWidth + punchReach2;
      }
      attackBottom = yPosition + halfHeight;
      attackLeft = xPosition;
      attackTop = yPosition + halfHeight - punchBottom;
    } else {
      if (world.cyclePhase == 1) {
        attackActive = true;
        attackLeft = xPosition - halfWidth - punchReach1;
      }
      if (world.cyclePhase == 2) {
        attackActive = true;
        attackLeft = xPosition - halfWidth - punchReach2;
      }
      attackTop = yPosition + halfHeight - punchBottom;
      attackRight = xPosition;
      attackBottom = yPosition + halfHeight;
    }
    if (world.cyclePhase == 0 && frameCount != 0) {
      state = 0;
      attackActive = false;
    }
    updateHitBox();
    ++frameCount;
  }

  /**
   * Only spacing and push on real ticks; pose, boxes and frameCount are left unchanged.
   */
  public final void updateKnockAnim(final int n) {
    if (n == 0) {
      avoidOpponent(0);
      applyPush();
    }
  }

  /**
   * Crouched dash that moves 2*runSpeed per tick toward the facing and keeps its box live until it
   * connects once. It ends when moveX refuses the step, at a window edge or against the opponent.
   * hitState 5 makes the opponent's hits treat this fighter as crouching.
   */
  public final void updateLowChargeAnim(final int n) {
    halfHeight = height / 2;
    yPosition = world.groundY - halfHeight;
    hitState = 5;
    world.cyclePhase = frameCount % 6;
    if (n == 0) {
      trailLength = 4;
      // hitLanded from the previous tick is read before the first-tick reset, so a hit left over
      // from an earlier move is cleared on entry.
      if (hitLanded) {
        attackSpent = 1;
      }
      avoidOpponent(0);
      applyPush();
      if (firstTick) {
        attackSpent = 0;
        attackActive = true;
      }
      // On real ticks the step restarts from the current position.
      targetX = xPosition;
      spriteRow = 10;
      switch (frameCount) {
        case 0: {
          spriteCol = 0;
          break;
        }
        case 1: {
          spriteCol = 1;
          break;
        }
      }
    }
    if (facingRight) {
      targetX += runSpeed * 2;
    } else {
      targetX -= runSpeed * 2;
    }
    if (!moveX(0)) {
      state = 0;
      if (n == 0) {
        attackActive = false;
        hitState = -1;
      }
      return;
    }
    // The second moveX(0) with the same targetX re-tests from the new position, so a step that
    // ends overlapping the opponent stops the charge on this same tick.
    if (!moveX(0)) {
      state = 0;
      attackActive = false;
      hitState = -1;
      return;
    }
    if (n == 0) {
      drawX = xPosition;
      drawY = yPosition + halfHeight;
    }
    // Reach is punchReach0 on the first tick and punchReach1 after; the box rises punchBottom from
    // the ground line.
    if (facingRight) {
      if (frameCount == 0) {
        attackRight = xPosition + halfWidth + punchReach0;
      }
      if (frameCount >= 1) {
        attackRight = xPosition + halfWidth + punchReach1;
      }
      attackBottom = yPosition + halfHeight;
      attackLeft = xPosition;
      attackTop = yPosition + halfHeight - punchBottom;
    } else {
      if (frameCount == 0) {
        attackLeft = xPosition - halfWidth - punchReach0;
      }
      if (frameCount >= 1) {
        attackLeft = xPosition - halfWidth - punchReach1;
      }
      attackTop = yPosition + halfHeight - punchBottom;
      attackRight = xPosition;
      attackBottom = yPosition + halfHeight;
    }
    attackActive = true;
    if (attackSpent == 1) {
      attackActive = false;
    }
    updateHitBox();
    ++frameCount;
  }

  /**
   * Standing dash with the kick box and the kick reaches; it tests moveX once, so it stops at a
   * window edge or when the opponent block pushes it back. hitState 5 applies here too.
   */
  public final void updateKickChargeAnim(final int n) {
    halfHeight = height;
    yPosition = world.groundY - halfHeight;
    hitState = 5;
    world.cyclePhase = frameCount % 6;
    if (n == 0) {
      trailLength = 4;
      if (hitLanded) {
        attackSpent = 1;
      }
      avoidOpponent(0);
      applyPush();
      if (firstTick) {
        attackActive = true;
        attackSpent = 0;
      }
      targetX = xPosition;
      spriteRow = 13;
      switch (frameCount) {
        case 0: {
          spriteCol = 0;
          break;
        }
        case 1: {
          spriteCol = 1;
          break;
        }
      }
    }
    if (facingRight) {
      targetX += runSpeed * 2;
    } else {
      targetX -= runSpeed * 2;
    }
    if (!moveX(0)) {
      state = 0;
      if (n == 0) {
        attackActive = false;
        hitState = -1;
      }
      return;
    }
    if (n == 0) {
      drawX = xPosition;
      drawY = yPosition + halfHeight;
    }
    if (facingRight) {
      if (frameCount == 0) {
        attackRight = xPosition + halfWidth + kickReach0;
      }
      if (frameCount >= 1) {
        attackRight = xPosition + halfWidth + kickReach1;
      }
      attackBottom = yPosition;
      attackLeft = xPosition;
      attackTop = yPosition - kickHeight;
    } else {
      if (frameCount == 0) {
        attackLeft = xPosition - halfWidth - kickReach0;
      }
      if (frameCount >= 1) {
        attackLeft = xPosition - halfWidth - kickReach1;
      }
      attackTop = yPosition - kickHeight;
      attackRight = xPosition;
      attackBottom = yPosition;
    }
    attackActive = true;
    if (attackSpent == 1) {
      attackActive = false;
    }
    updateHitBox();
    ++frameCount;
  }

  /**
   * Dash raised off the ground with hitState 4, so the opponent's hits treat it as airborne. The
   * body centre sits four half heights above groundY, leaving the feet three half heights up.
   * Example: height 20 gives halfHeight 10 and feet 30 above groundY.
   */
  public final void updateHighChargeAnim(final int n) {
    halfHeight = height / 2;
    yPosition = world.groundY - halfHeight - halfHeight * 3;
    hitState = 4;
    world.cyclePhase = frameCount % 6;
    if (n == 0) {
      trailLength = 4;
      if (hitLanded) {
        attackSpent = 1;
      }
      avoidOpponent(0);
      applyPush();
      if (firstTick) {
        attackSpent = 0;
        attackActive = true;
      }
      targetX = xPosition;
      spriteRow = 9;
      spriteCol = 0;
    }
    if (facingRight) {
      targetX += runSpeed * 2;
    } else {
      targetX -= runSpeed * 2;
    }
    if (!moveX(0)) {
      state = 0;
      if (n == 0) {
        attackActive = false;
        hitState = -1;
      }
      return;
    }
    if (!moveX(0)) {
      state = 0;
      attackActive = false;
      hitState = -1;
      return;
    }
    if (n == 0) {
      drawX = xPosition;
      drawY = yPosition + halfHeight;
    }
    if (facingRight) {
      if (frameCount == 0) {
        attackRight = xPosition + halfWidth + punchReach0;
      }
      if (frameCount >= 1) {
        attackRight = xPosition + halfWidth + punchReach1;
      }
      attackBottom = yPosition + halfHeight;
      attackLeft = xPosition;
      attackTop = yPosition + halfHeight - punchBottom;
    } else {
      if (frameCount == 0) {
        attackLeft = xPosition - halfWidth - punchReach0;
      }
      if (frameCount >= 1) {
        attackLeft = xPosition - halfWidth - punchReach1;
      }
      attackTop = yPosition + halfHeight - punchBottom;
      attackRight = xPosition;
      attackBottom = yPosition + halfHeight;
    }
    attackActive = true;
    if (attackSpent == 1) {
      attackActive = false;
    }
    updateHitBox();
    ++frameCount;
  }

  /**
   * Reeling after a punch; it lasts until missCount passes 1, that is until the opponent's
   * resolveHit has failed to connect on two ticks in a row.
   */
  public final void updateStunAnim() {
    faceOpponent();
    attackActive = false;
    avoidOpponent(0);
    applyPush();
    ++frameCount;
    if (missCount > 1) {
      state = 0;
      frameCount = 0;
    }
    // The reeling sprite follows the opponent's (frameCount - 1) % 8. At 0 and 7 the normal pose
    // shows, and guardHeld set switches to state 21.
    world.cyclePhase = (world.fighters[opponentIndex].frameCount - 1) % 8;
    if (world.cyclePhase != 0 && world.cyclePhase != 7) {
      // The reeling pose is drawn 4 back from the facing direction.
      if (facingRight) {
        drawX = xPosition - 4;
      } else {
        drawX = xPosition + 4;
      }
      drawY = yPosition + halfHeight;
      spriteCol = 0;
      spriteRow = 22;
    } else {
      if (guardHeld) {
        state = 21;
        return;
      }
      drawX = xPosition;
      drawY = yPosition + halfHeight;
      spriteCol = 0;
      spriteRow = 0;
    }
    // After 16 ticks with no push, the fighter is driven back. Example: opponent punchPush 60 and
    // weight 3 push 20 against the facing.
    if (frameCount > 16 && pushVelocity == 0) {
      if (facingRight) {
        pushVelocity = -world.fighters[opponentIndex].punchPush / weight;
      } else {
        pushVelocity = world.fighters[opponentIndex].punchPush / weight;
      }
    }
    updateHitBox();
  }

  /**
   * Reeling after a low kick, kick or blocked-from-behind hit; it holds row 22 until missCount
   * passes 2, three non-connecting ticks of the opponent in a row.
   */
  public final void updateRecoilAnim() {
    attackActive = false;
    avoidOpponent(0);
    faceOpponent();
    applyPush();
    drawX = xPosition;
    drawY = yPosition + halfHeight;
    ++frameCount;
    if (missCount > 2) {
      state = 0;
    }
    spriteCol = 0;
    spriteRow = 22;
    updateHitBox();
  }

  /**
   * Launched fall using the velocityX and velocityY written by resolveHit. In the air it follows
   * the arc from the launch point; on landing the horizontal speed becomes pushVelocity and the
   * fighter slides. Once the slide stops it shows column 4, then the crouch frame, and returns to
   * state 0.
   */
  public final void updateKnockbackAnim() {
    halfHeight = height / 2;
    if (firstTick) {
      attackActive = false;
      hitGround = false;
      jumpStartY = yPosition;
      jumpStartX = xPosition;
      fallTicks = 0;
    }
    ++frameCount;
    // moveY and moveX apply these targets below, so the camera and opponent limits still hold
    // during the flight.
    if (!hitGround) {
      targetY
        = jumpStartY - velocityY * frameCount
        + gravity * frameCount * frameCount / 2;
      targetX
        = jumpStartX + velocityX * frameCount;
    } else {
      applyPush();
    }
    if (!hitGround) {
      spriteRow = 24;
      // Rising ticks show column 0; falling ticks count fallTicks.
      if (targetY > yPosition) {
        ++fallTicks;
        if (fallTicks < 4) {
          spriteCol = 1;
        } else {
          spriteCol = 2;
        }
        spriteRow = 24;
        if (!moveY()) {
          hitGround = true;
          yPosition = world.groundY - halfHeight;
          // Landing turns velocityX into pushVelocity, which applyPush then decays by pushDecay.
          pushVelocity = velocityX;
          spriteCol = 3;
        }
      } else {
        spriteCol = 0;
      }
    } else if (pushVelocity == 0) {
      if (frameCount == 2) {
        spriteCol = 4;
        spriteRow = 24;
      }
      if (frameCount == 4) {
        spriteCol = 0;
        spriteRow = 5;
      }
      if (frameCount == 6) {
        state = 0;
      }
    } else {
      // While sliding, frameCount is held at 0 so the getting-up steps count from the tick the
      // slide stops. Example: a landing pushVelocity of 4 with pushDecay 2 slides 4 then 2, after
      // which frameCount 2, 4 and 6 follow.
      frameCount = 0;
    }
    moveY();
    moveX(0);
    drawX = xPosition;
    drawY = yPosition + halfHeight;
    updateHitBox();
  }

  /**
   * Knocked off the feet by a sweep: row 25 columns at frameCount 0, 2, 5 and 8, the crouch frame
   * from 12, and a return to stand at frameCount 15 with hitImmunity raised.
   */
  public final void updateSweptAnim() {
    attackActive = false;
    spriteRow = 25;
    switch (frameCount) {
      case 0: {
        spriteCol = 0;
        break;
      }
      case 2: {
        spriteCol = 1;
        break;
      }
      case 5: {
        spriteCol = 2;
        break;
      }
      case 8: {
        spriteCol = 3;
        break;
      }
      case 12:
      case 13:
      case 14: {
        spriteRow = 5;
        spriteCol = 0;
        break;
      }
    }
    if (frameCount == 15) {
      state = 0;
      hitImmunity = actionTimer + 1;
    }
    ++frameCount;
    updateHitBox();
  }

  /**
   * Crouched flinch in row 26; returns to stand once frameCount passes 5, on the sixth tick.
   */
  public final void updateCrouchHitAnim() {
    attackActive = false;
    avoidOpponent(0);
    applyPush();
    drawX = xPosition;
    drawY = yPosition + halfHeight;
    ++frameCount;
    if (frameCount > 5) {
      state = 0;
    }
    spriteCol = 0;
    spriteRow = 26;
    updateHitBox();
  }

  /**
   * Death fall in row 27 with columns at frameCount 0, 3, 6 and 9, drawn lower by halfHeight / 6
   * from frameCount 9. At frameCount 10 the opponent is stood up with its flags cleared,
   * world.roundStarted is set and world.roundTimer zeroed; frameCount keeps rising, so this
   * happens once per death.
   */
  public final void updateDeathAnim() {
    halfHeight = height;
    yPosition = world.groundY - halfHeight;
    spriteRow = 27;
    drawX = xPosition;
    drawY = yPosition + halfHeight;
    switch (frameCount) {
      case 0: {
        spriteCol = 0;
        break;
      }
      case 3: {
        spriteCol = 1;
        break;
      }
      case 6: {
        spriteCol = 2;
        break;
      }
      case 9: {
        spriteCol = 3;
        break;
      }
    }
    if (frameCount > 8) {
      drawY = yPosition + halfHeight + halfHeight / 6;
    }
    if (frameCount == 10) {
      world.roundStarted = true;
      world.fighters[opponentIndex].state = 0;
      world.fighters[opponentIndex].resetFlags();
      world.roundTimer = 0;
    }
    ++frameCount;
  }

  /**
   * Runs once per tick, before the state handlers. firstTick is true only on the first tick after
   * a state change. A cleared resetFrameCount skips the frameCount reset for one change only and is
   * then set again; resolveHit uses this to drop into state 3 mid-arc.
   */
  public final void trackStateChange() {
    if (lastState != state) {
      lastState = state;
      ++stateChanges;
      firstTick = true;
      if (world.fighters[opponentIndex].underAttack) {
        world.fighters[opponentIndex].underAttack = false;
      }
      if (resetFrameCount) {
        inputEnabled = true;
        frameCount = 0;
      } else {
        resetFrameCount = true;
      }
    } else {
      firstTick = false;
    }
  }

  /**
   * Acts only while inputEnabled is set and updateCombo() returns 0. The blocks are plain ifs in
   * sequence, so one call can pass through several states. Example: state 20 with guardHeld and
   * crouchHeld clear goes to 5, then to 0 in the same call. Reordering the blocks changes the
   * results.
   */
  public final void handleInput() {
    if (inputEnabled && updateCombo() == 0) {
      // Guard states first: releasing guard drops crouch guard to crouch and stand guard to stand,
      // and crouchHeld picks between the two guard poses.
      if (state == 20) {
        if (!guardHeld) {
          state = 5;
        } else if (!crouchHeld) {
          state = 21;
        }
      }
      if (state == 21) {
        if (!guardHeld) {
          state = 0;
        } else if (crouchHeld) {
          state = 20;
        }
      }
      // In crouch the later checks win: punch gives 6, kick 10 and guard 20, so guard overrides
      // both attacks.
      if (state == 5) {
        if (!crouchHeld) {
          state = 0;
        } else {
          if (punchHeld) {
            state = 6;
          }
          if (kickHeld) {
            state = 10;
          }
          if (guardHeld) {
            state = 20;
          }
        }
      }
      // From stand, crouch outranks movement, movement outranks attacks, and among attacks the
      // later check wins.
      if (state == 0) {
        if (crouchHeld) {
          state = 5;
        } else if (leftHeld || rightHeld || jumpHeld) {
          state = 1;
        } else {
          if (punchHeld) {
            state = 7;
            attackActive = true;
          }
          if (kickHeld) {
            state = 13;
            attackActive = true;
          }
          if (guardHeld) {
            state = 21;
            attackActive = true;
          }
        }
      }
      // Walking: jump outranks crouch, and a jump with a direction becomes a leap (4), otherwise a
      // straight jump (3).
      if (state == 1) {
        if (jumpHeld) {
          if (rightHeld || leftHeld) {
            state = 4;
            frameCount = 0;
          } else {
            state = 3;
            frameCount = 0;
          }
        } else if (crouchHeld) {
          state = 5;
        } else if (leftHeld || rightHeld) {
          // Attacks while walking: punch gives 7, kick gives 13 or 15 and overrides punch, and
          // guard overrides both.
          if (punchHeld) {
            state = 7;
            frameCount = 0;
            attackActive = true;
          }
          if (kickHeld) {
            attackActive = true;
            // Picks 15 when the held horizontal flag points away from the way the fighter faces,
            // otherwise 13. leftHeld moves toward -x in updateWalkAnim, and facingRight true faces +x.
            if ((leftHeld && facingRight) || (rightHeld && !facingRight)) {
              state = 15;
            } else {
              state = 13;
            }
          }
          if (guardHeld) {
            state = 21;
          }
        } else {
          state = 0;
        }
      }
      // Air attacks start only after two ticks of jump. resetFrameCount false keeps frameCount, so
      // the attack carries on along the same arc.
      if (state == 3 && frameCount > 2) {
        if (punchHeld) {
          state = 8;
          resetFrameCount = false;
          attackActive = true;
        }
        if (kickHeld) {
          state = 16;
          resetFrameCount = false;
          attackActive = true;
        }
      }
      // Leap attacks switch to 9 or 17 the same way, but leave attackActive as it was.
      if (state == 4 && frameCount > 2) {
        if (punchHeld) {
          state = 9;
          resetFrameCount = false;
        }
        if (kickHeld) {
          state = 17;
          resetFrameCount = false;
        }
      }
    }
  }

  /**
   * One tick of behaviour. n == 0 is a real tick; n == 1 is the opponentWillHit lookahead, which
   * skips movement states and only advances attack states. A nonzero updateSpecial(n) skips the
   * whole tick.
   */
  public final void updateState(final int n) {
    if (n == 0) {
      trailLength = 1;
    }
    int unhandled = 0;
    // Cleared every tick; updateSweepAnim sets it again while a sweep runs.
    sweepFlag = 0;
    if (updateSpecial(n) == 0) {
      // Movement and reaction states run their hook only on real ticks; any other state falls
      // through to the attack switch.
      if (n == 0) {
        ++actionTimer;
        world.fighters[opponentIndex].underAttack = false;
        switch (state) {
          case 0: {
            onStand();
            break;
          }
          case 1: {
            onWalk();
            break;
          }
          case 3: {
            onJump();
            break;
          }
          case 4: {
            onLeap();
            break;
          }
          case 5: {
            onCrouch();
            break;
          }
          case 20: {
            onCrouchGuard();
            break;
          }
          case 21: {
            onGuard();
            break;
          }
          case 22: {
            onStun();
            break;
          }
          case 23: {
            onRecoil();
            break;
          }
          case 24: {
            onKnockback();
            break;
          }
          case 25: {
            onSwept();
            break;
          }
          case 26: {
            onCrouchHit();
            break;
          }
          case 27: {
            onDeath();
            break;
          }
          default: {
            unhandled = 1;
            break;
          }
        }
      }
      if (unhandled == 0 && n == 0) {
        return;
      }
      // underAttack stays set on the opponent while one of this fighter's attack hooks runs; a
      // lookahead tick on a non-attack state clears it again.
      world.fighters[opponentIndex].underAttack = true;
      switch (state) {
        case 6: {
          onUppercut(n);
          return;
        }
        case 7: {
          onPunch(n);
          return;
        }
        case 8: {
          onAirPunch(n);
          return;
        }
        case 9: {
          onLeapPunch(n);
          return;
        }
        case 10: {
          onLowKick(n);
          return;
        }
        case 11: {
          onSlide(n);
          return;
        }
        case 13: {
          onKick(n);
          return;
        }
        case 15: {
          onSweep(n);
          return;
        }
        case 16: {
          onAirKick(n);
          return;
        }
        case 17: {
          onLeapKick(n);
          return;
        }
        default: {
          if (n == 1) {
            world.fighters[opponentIndex].underAttack = false;
          }
          break;
        }
      }
    }
  }

  public abstract int updateCombo();

  public abstract int resolveSpecialHit();

  public abstract int updateSpecial(int n);

  /**
   * Tests this fighter's attack box against the opponent's body box and, on contact, applies
   * damage and a reaction chosen from both fighters' states, writing the opponent's state,
   * velocities and pushVelocity directly. Every tick without contact, including ticks with the
   * attack off or the opponent immune, counts toward the opponent's missCount.
   */
  public final void resolveHit() {
    // Copy of the attacker's state on entry; the air cases set this.state to 3, and the checks
    // after the switch compare against this copy.
    final int state = this.state;
    if (attackActive && world.fighters[opponentIndex].hitImmunity < actionTimer) {
      if (!world.rectanglesOverlap(world.fighters[opponentIndex].bodyLeft,
        world.fighters[opponentIndex].bodyTop, world.fighters[opponentIndex].bodyRight,
        world.fighters[opponentIndex].bodyBottom, attackLeft, attackTop,
        attackRight, attackBottom)) {
        hitLanded = false;
        world.fighters[opponentIndex].hitsReceived = 0;
        ++world.fighters[opponentIndex].missCount;
        return;
      }
      ++world.fighters[opponentIndex].hitsReceived;
      world.fighters[opponentIndex].missCount = 0;
      // hitState is applied before the reaction switch, so the reaction follows it. Example: an
      // opponent with hitState 5 hit by a punch goes to crouch hit 26 instead of stun.
      if (world.fighters[opponentIndex].hitState != -1) {
        world.fighters[opponentIndex].state = world.fighters[opponentIndex].hitState;
      }
      // A nonzero resolveSpecialHit replaces the built-in damage and reaction; the hitState checks
      // and the death test below still run.
      if (resolveSpecialHit() == 0) {
        // Damage by attacking state: 6 uppercutPower, 7 punchPower, 8 and 9 airPunchPower, 10
        // lowKickPower, 13 kickPower, 15 sweepPower, 16 and 17 airKickPower. Each case then
        // reacts by the opponent's state group. The groups are 0, 1, 6, 7 and 13 on the ground; 3,
        // 4, 8, 9, 16 and 17 in the air; 5 and 10 (in most cases also 15) low; 20 and 21 guarding.
        switch (this.state) {
          case 6: {
            world.fighters[opponentIndex].health -= uppercutPower;
            switch (world.fighters[opponentIndex].state) {
              case 0:
              case 1:
              case 6:
              case 7:
              case 13: {
                world.fighters[opponentIndex].state = 24;
                // Launch speeds are divided by the opponent's weight, so weight must never be
                // zero. Example: uppercutLaunchY 30 and weight 3 give velocityY 10 for the arc in
                // updateKnockbackAnim.
                world.fighters[opponentIndex].velocityY =
                  uppercutLaunchY / world.fighters[opponentIndex].weight;
                if (facingRight) {
                  world.fighters[opponentIndex].velocityX = uppercutLaunchX
                    / world.fighters[opponentIndex].weight;
                  break;
                }
                world.fighters[opponentIndex].velocityX = -uppercutLaunchX
                  / world.fighters[opponentIndex].weight;
                break;
              }
              case 3:
              case 4:
              case 8:
              case 9:
              case 16:
              case 17: {
                world.fighters[opponentIndex].state = 24;
                world.fighters[opponentIndex].velocityY =
                  airLaunchY / world.fighters[opponentIndex].weight;
                if (facingRight) {
                  world.fighters[opponentIndex].velocityX =
                    airLaunchX / world.fighters[opponentIndex].weight;
                  break;
                }
                world.fighters[opponentIndex].velocityX =
                  -airLaunchX / world.fighters[opponentIndex].weight;
                break;
              }
              case 5:
              case 10: {
                world.fighters[opponentIndex].state = 26;
                break;
              }
              case 20:
              case 21: {
                // A guard blocks only when the two fighters face opposite ways; with the same
                // facing it is turned around and hit as if unguarded. While the attacker's own
                // pushVelocity is nonzero, the guard keeps its state and takes the full damage
                // already subtracted.
                if (pushVelocity == 0) {
                  if (facingRight != world.fighters[opponentIndex].facingRight) {
                    // Integer arithmetic. uppercutPower 10 gives 8 back, net 2; uppercutPower 7
                    // gives 5 back, net 2.
                    world.fighters[opponentIndex].health += uppercutPower * 4 / 5;
                    if (facingRight) {
                      world.fighters[opponentIndex].pushVelocity = uppercutLaunchX
                        / world.fighters[opponentIndex].weight;
                    } else {
                      world.fighters[opponentIndex].pushVelocity = -uppercutLaunchX
                        / world.fighters[opponentIndex].weight;
                    }
                  } else {
                    world.fighters[opponentIndex].flipDirection();
                    world.fighters[opponentIndex].state = 24;
                    world.fighters[opponentIndex].velocityY =
                      uppercutLaunchY / world.fighters[opponentIndex].weight;
                    if (facingRight) {
                      world.fighters[opponentIndex].velocityX = uppercutLaunchX
                        / world.fighters[opponentIndex].weight;
                    } else {
                      world.fighters[opponentIndex].velocityX = -uppercutLaunchX
                        / world.fighters[opponentIndex].weight;
                    }
                  }
                }
                break;
              }
            }
            break;
          }
          // A punch stuns standing targets (22), launches airborne ones, and a block refunds all
          // of punchPower.
          case 7: {
            world.fighters[opponentIndex].health -= punchPower;
            switch (world.fighters[opponentIndex].state) {
              case 0:
              case 1:
              case 6:
              case 7:
              case 13: {
                world.fighters[opponentIndex].state = 22;
                break;
              }
              case 3:
              case 4:
              case 8:
              case 9:
              case 16:
              case 17: {
                world.fighters[opponentIndex].state = 24;
                world.fighters[opponentIndex].velocityY =
                  airLaunchY / world.fighters[opponentIndex].weight;
                if (facingRight) {
                  world.fighters[opponentIndex].velocityX =
                    airLaunchX / world.fighters[opponentIndex].weight;
                  break;
                }
                world.fighters[opponentIndex].velocityX =
                  -airLaunchX / world.fighters[opponentIndex].weight;
                break;
              }
              case 5:
              case 10: {
                world.fighters[opponentIndex].state = 26;
                break;
              }
              case 20:
              case 21: {
                if (pushVelocity == 0) {
                  // The block push uses this fighter's own punchPush and weight. Example:
                  // punchPush 60 and weight 3 give 20, then 6 after the division by 3, in either
                  // direction.
                  if (facingRight != world.fighters[opponentIndex].facingRight) {
                    world.fighters[opponentIndex].health += punchPower;
                    if (facingRight) {
                      world.fighters[opponentIndex].pushVelocity =
                        punchPush / weight / 3;
                    } else {
                      world.fighters[opponentIndex].pushVelocity =
                        -(punchPush / weight) / 3;
                    }
                  } else {
                    world.fighters[opponentIndex].flipDirection();
                    world.fighters[opponentIndex].state = 22;
                  }
                }
                break;
              }
            }
            break;
          }
          case 8:
          case 9: {
            // Every unguarded reaction below launches the opponent with the airPunchLaunch values
            // and bounces the attacker back into state 3.
            world.fighters[opponentIndex].health -= airPunchPower;
            switch (world.fighters[opponentIndex].state) {
              case 0:
              case 1:
              case 6:
              case 7:
              case 13: {
                // A special that connects bounces the attacker into state 3. resetFrameCount false
                // stops trackStateChange from zeroing frameCount, and resetJump false stops
                // updateJumpAnim from restarting the arc, so the current jump simply continues.
                // inputEnabled false blocks handleInput until the next state change.
                this.state = 3;
                resetFrameCount = false;
                resetJump = false;
                inputEnabled = false;
                world.fighters[opponentIndex].state = 24;
                world.fighters[opponentIndex].velocityY =
                  airPunchLaunchY / world.fighters[opponentIndex].weight;
                if (facingRight) {
                  world.fighters[opponentIndex].velocityX =
                    airPunchLaunchX / world.fighters[opponentIndex].weight;
                  break;
                }
                world.fighters[opponentIndex].velocityX =
                  -airPunchLaunchX / world.fighters[opponentIndex].weight;
                break;
              }
              case 3:
              case 4:
              case 8:
              case 9:
              case 16:
              case 17: {
                this.state = 3;
                resetFrameCount = false;
                resetJump = false;
                inputEnabled = false;
                world.fighters[opponentIndex].state = 24;
                world.fighters[opponentIndex].velocityY =
                  airPunchLaunchY / world.fighters[opponentIndex].weight;
                if (facingRight) {
                  world.fighters[opponentIndex].velocityX =
                    airPunchLaunchX / world.fighters[opponentIndex].weight;
                  break;
                }
                world.fighters[opponentIndex].velocityX =
                  -airPunchLaunchX / world.fighters[opponentIndex].weight;
                break;
              }
              case 5:
              case 10:
              case 15: {
                this.state = 3;
                resetFrameCount = false;
                resetJump = false;
                inputEnabled = false;
                world.fighters[opponentIndex].state = 24;
                world.fighters[opponentIndex].velocityY =
                  airPunchLaunchY / world.fighters[opponentIndex].weight;
                if (facingRight) {
                  world.fighters[opponentIndex].velocityX =
                    airPunchLaunchX / world.fighters[opponentIndex].weight;
                  break;
                }
                world.fighters[opponentIndex].velocityX =
                  -airPunchLaunchX / world.fighters[opponentIndex].weight;
                break;
              }
              case 20:
              case 21: {
                if (pushVelocity == 0) {
                  if (facingRight != world.fighters[opponentIndex].facingRight) {
                    // A blocked air punch refunds 4/5, drops the guard into crouch guard 20 and
                    // pushes it at half the launch speed. Example: airPunchLaunchX 40 and weight 4
                    // give 10, halved to 5.
                    world.fighters[opponentIndex].health += airPunchPower * 4 / 5;
                    world.fighters[opponentIndex].state = 20;
                    this.state = 3;
                    resetFrameCount = false;
                    resetJump = false;
                    inputEnabled = false;
                    if (facingRight) {
                      world.fighters[opponentIndex].pushVelocity =
                        airPunchLaunchX / world.fighters[opponentIndex].weight / 2;
                    } else {
                      world.fighters[opponentIndex].pushVelocity = -airPunchLaunchX
                        / world.fighters[opponentIndex].weight / 2;
                    }
                  } else {
                    world.fighters[opponentIndex].flipDirection();
                    world.fighters[opponentIndex].state = 24;
                    world.fighters[opponentIndex].velocityY =
                      airPunchLaunchY / world.fighters[opponentIndex].weight;
                    if (facingRight) {
                      world.fighters[opponentIndex].velocityX =
                        airPunchLaunchX / world.fighters[opponentIndex].weight;
                    } else {
                      world.fighters[opponentIndex].velocityX = -airPunchLaunchX
                        / world.fighters[opponentIndex].weight;
                    }
                  }
                }
                break;
              }
            }
            break;
          }
          case 10: {
            // A low kick pushes standing targets by lowKickPush over their weight and sends them
            // to recoil 23; the push is skipped while this fighter is itself sliding. Example:
            // lowKickPush 30 and weight 3 give 10.
            world.fighters[opponentIndex].health -= lowKickPower;
            switch (world.fighters[opponentIndex].state) {
              case 0:
              case 1:
              case 6:
              case 7:
              case 13: {
                if (pushVelocity == 0) {
                  if (facingRight) {
                    world.fighters[opponentIndex].pushVelocity =
                      lowKickPush / world.fighters[opponentIndex].weight;
                  } else {
                    world.fighters[opponentIndex].pushVelocity =
                      -lowKickPush / world.fighters[opponentIndex].weight;
                  }
                }
                world.fighters[opponentIndex].state = 23;
                break;
              }
              case 3:
              case 4:
              case 8:
              case 9:
              case 16:
              case 17: {
                world.fighters[opponentIndex].state = 24;
                world.fighters[opponentIndex].velocityY =
                  airLaunchY / world.fighters[opponentIndex].weight;
                if (facingRight) {
                  world.fighters[opponentIndex].velocityX =
                    airLaunchX / world.fighters[opponentIndex].weight;
                  break;
                }
                world.fighters[opponentIndex].velocityX =
                  -airLaunchX / world.fighters[opponentIndex].weight;
                break;
              }
              case 5:
              case 10:
              case 15: {
                world.fighters[opponentIndex].state = 26;
                break;
              }
              case 20:
              case 21: {
                if (pushVelocity == 0) {
                  if (facingRight != world.fighters[opponentIndex].facingRight) {
                    // Blocked: 4/5 of the damage back and half the push, so the example values
                    // give 5.
                    world.fighters[opponentIndex].health += lowKickPower * 4 / 5;
                    if (facingRight) {
                      world.fighters[opponentIndex].pushVelocity = lowKickPush
                        / world.fighters[opponentIndex].weight / 2;
                    } else {
                      world.fighters[opponentIndex].pushVelocity = -lowKickPush
                        / world.fighters[opponentIndex].weight / 2;
                    }
                  } else {
                    // Same facing: the guard is turned around and takes the full recoil push.
                    world.fighters[opponentIndex].flipDirection();
                    if (pushVelocity == 0) {
                      if (facingRight) {
                        world.fighters[opponentIndex].pushVelocity = lowKickPush
                          / world.fighters[opponentIndex].weight;
                      } else {
                        world.fighters[opponentIndex].pushVelocity = -lowKickPush
                          / world.fighters[opponentIndex].weight;
                      }
                    }
                    world.fighters[opponentIndex].state = 23;
                  }
                }
                break;
              }
            }
            break;
          }
          case 13: {
            // Same pattern as the low kick with kickPush, except that a block pushes a third of
            // it. Example: kickPush 45 and weight 3 give 15 unblocked and 5 blocked.
            world.fighters[opponentIndex].health -= kickPower;
            switch (world.fighters[opponentIndex].state) {
              case 0:
              case 1:
              case 6:
              case 7:
              case 13: {
                if (pushVelocity == 0) {
                  if (facingRight) {
                    world.fighters[opponentIndex].pushVelocity =
                      kickPush / world.fighters[opponentIndex].weight;
                  } else {
                    world.fighters[opponentIndex].pushVelocity =
                      -kickPush / world.fighters[opponentIndex].weight;
                  }
                }
                world.fighters[opponentIndex].state = 23;
                break;
              }
              case 3:
              case 4:
              case 8:
              case 9:
              case 16:
              case 17: {
                world.fighters[opponentIndex].state = 24;
                world.fighters[opponentIndex].velocityY =
                  airLaunchY / world.fighters[opponentIndex].weight;
                if (facingRight) {
                  world.fighters[opponentIndex].velocityX =
                    airLaunchX / world.fighters[opponentIndex].weight;
                  break;
                }
                world.fighters[opponentIndex].velocityX =
                  -airLaunchX / world.fighters[opponentIndex].weight;
                break;
              }
              case 5:
              case 10:
              case 15: {
                world.fighters[opponentIndex].state = 26;
                break;
              }
              case 20:
              case 21: {
                if (pushVelocity == 0) {
                  if (facingRight != world.fighters[opponentIndex].facingRight) {
                    world.fighters[opponentIndex].health += kickPower * 4 / 5;
                    if (facingRight) {
                      world.fighters[opponentIndex].pushVelocity = kickPush
                        / world.fighters[opponentIndex].weight / 3;
                    } else {
                      world.fighters[opponentIndex].pushVelocity = -kickPush
                        / world.fighters[opponentIndex].weight / 3;
                    }
                  } else {
                    world.fighters[opponentIndex].flipDirection();
                    if (pushVelocity == 0) {
                      if (facingRight) {
                        world.fighters[opponentIndex].pushVelocity =
                          kickPush / world.fighters[opponentIndex].weight;
                      } else {
                        world.fighters[opponentIndex].pushVelocity = -kickPush
                          / world.fighters[opponentIndex].weight;
                      }
                    }
                    world.fighters[opponentIndex].state = 23;
                  }
                }
                break;
              }
            }
            break;
          }
          // A sweep floors standing targets and standing guards (21) into state 25; only crouch
          // guard 20 can block it.
          case 15: {
            world.fighters[opponentIndex].health -= sweepPower;
            switch (world.fighters[opponentIndex].state) {
              case 0:
              case 1:
              case 6:
              case 7:
              case 13:
              case 21: {
                world.fighters[opponentIndex].state = 25;
                break;
              }
              case 3:
              case 4:
              case 8:
              case 9:
              case 16:
              case 17: {
                world.fighters[opponentIndex].state = 24;
                world.fighters[opponentIndex].velocityY =
                  airLaunchY / world.fighters[opponentIndex].weight;
                if (facingRight) {
                  world.fighters[opponentIndex].velocityX =
                    airLaunchX / world.fighters[opponentIndex].weight;
                  break;
                }
                world.fighters[opponentIndex].velocityX =
                  -airLaunchX / world.fighters[opponentIndex].weight;
                break;
              }
              case 5:
              case 10:
              case 15: {
                // Low targets get half of sweepPower back and a full push only while this fighter
                // is not sliding, and always go to crouch hit 26. Example: sweepPower 9 refunds 4,
                // net 5.
                if (pushVelocity == 0) {
                  world.fighters[opponentIndex].health += sweepPower / 2;
                  if (facingRight) {
                    world.fighters[opponentIndex].pushVelocity =
                      sweepPush / world.fighters[opponentIndex].weight;
                  } else {
                    world.fighters[opponentIndex].pushVelocity =
                      -sweepPush / world.fighters[opponentIndex].weight;
                  }
                }
                world.fighters[opponentIndex].state = 26;
                break;
              }
              case 20: {
                if (pushVelocity == 0) {
                  if (facingRight != world.fighters[opponentIndex].facingRight) {
                    world.fighters[opponentIndex].health += sweepPower * 4 / 5;
                    if (facingRight) {
                      world.fighters[opponentIndex].pushVelocity = sweepPush
                        / world.fighters[opponentIndex].weight / 3;
                    } else {
                      world.fighters[opponentIndex].pushVelocity = -(sweepPush
                        / world.fighters[opponentIndex].weight) / 3;
                    }
                  } else {
                    world.fighters[opponentIndex].flipDirection();
                    if (pushVelocity == 0) {
                      if (facingRight) {
                        world.fighters[opponentIndex].pushVelocity =
                          sweepPush / world.fighters[opponentIndex].weight;
                      } else {
                        world.fighters[opponentIndex].pushVelocity = -sweepPush
                          / world.fighters[opponentIndex].weight;
                      }
                    }
                    world.fighters[opponentIndex].state = 23;
                  }
                }
                break;
              }
            }
            break;
          }
          case 16:
          case 17: {
            // Air kicks react like air punches but use the airLaunch values, for launches and for
            // the block push.
            world.fighters[opponentIndex].health -= airKickPower;
            switch (world.fighters[opponentIndex].state) {
              case 0:
              case 1:
              case 6:
              case 7:
              case 13: {
                this.state = 3;
                resetFrameCount = false;
                resetJump = false;
                inputEnabled = false;
                world.fighters[opponentIndex].state = 24;
                world.fighters[opponentIndex].velocityY =
                  airLaunchY / world.fighters[opponentIndex].weight;
                if (facingRight) {
                  world.fighters[opponentIndex].velocityX =
                    airLaunchX / world.fighters[opponentIndex].weight;
                  break;
                }
                world.fighters[opponentIndex].velocityX =
                  -airLaunchX / world.fighters[opponentIndex].weight;
                break;
              }
              case 3:
              case 4:
              case 8:
              case 9:
              case 16:
              case 17: {
                this.state = 3;
                resetFrameCount = false;
                resetJump = false;
                inputEnabled = false;
                world.fighters[opponentIndex].state = 24;
                world.fighters[opponentIndex].velocityY =
                  airLaunchY / world.fighters[opponentIndex].weight;
                if (facingRight) {
                  world.fighters[opponentIndex].velocityX =
                    airLaunchX / world.fighters[opponentIndex].weight;
                  break;
                }
                world.fighters[opponentIndex].velocityX =
                  -airLaunchX / world.fighters[opponentIndex].weight;
                break;
              }
              case 5:
              case 10:
              case 15: {
                this.state = 3;
                resetFrameCount = false;
                resetJump = false;
                inputEnabled = false;
                world.fighters[opponentIndex].state = 24;
                world.fighters[opponentIndex].velocityY =
                  airLaunchY / world.fighters[opponentIndex].weight;
                if (facingRight) {
                  world.fighters[opponentIndex].velocityX =
                    airLaunchX / world.fighters[opponentIndex].weight;
                  break;
                }
                world.fighters[opponentIndex].velocityX =
                  -airLaunchX / world.fighters[opponentIndex].weight;
                break;
              }
              case 20:
              case 21: {
                if (pushVelocity == 0) {
                  if (facingRight != world.fighters[opponentIndex].facingRight) {
                    world.fighters[opponentIndex].health += airKickPower * 4 / 5;
                    world.fighters[opponentIndex].state = 20;
                    this.state = 3;
                    resetFrameCount = false;
                    resetJump = false;
                    inputEnabled = false;
                    if (facingRight) {
                      world.fighters[opponentIndex].pushVelocity =
                        airLaunchX / world.fighters[opponentIndex].weight / 2;
                    } else {
                      world.fighters[opponentIndex].pushVelocity = -airLaunchX
                        / world.fighters[opponentIndex].weight / 2;
                    }
                  } else {
                    world.fighters[opponentIndex].flipDirection();
                    world.fighters[opponentIndex].state = 24;
                    world.fighters[opponentIndex].velocityY =
                      airLaunchY / world.fighters[opponentIndex].weight;
                    if (facingRight) {
                      world.fighters[opponentIndex].velocityX =
                        airLaunchX / world.fighters[opponentIndex].weight;
                    } else {
                      world.fighters[opponentIndex].velocityX =
                        -airLaunchX / world.fighters[opponentIndex].weight;
                    }
                  }
                }
                break;
              }
            }
            break;
          }
        }
      }
      // With no hitState involved, the hit counts as landed when the opponent's new state differs
      // from the attacker's entry state.
      if (world.fighters[opponentIndex].hitState == -1) {
        if (state != world.fighters[opponentIndex].state) {
          hitLanded = true;
        } else {
          hitLanded = false;
        }
      }
      // A hitState that the reaction replaced is cleared, and the hit counts as landed.
      if (world.fighters[opponentIndex].hitState != -1
        && world.fighters[opponentIndex].state != world.fighters[opponentIndex].hitState) {
        world.fighters[opponentIndex].hitState = -1;
        hitLanded = true;
      }
      // If the opponent still sits in its hitState, it takes the attacker's entry state instead
      // and the hit does not count.
      if (world.fighters[opponentIndex].hitState == world.fighters[opponentIndex].state) {
        world.fighters[opponentIndex].state = state;
        hitLanded = false;
      }
      // Death overrides any reaction chosen above.
      if (world.fighters[opponentIndex].health <= 0) {
        world.fighters[opponentIndex].state = 27;
      }
    } else {
      hitLanded = false;
      world.fighters[opponentIndex].hitsReceived = 0;
      ++world.fighters[opponentIndex].missCount;
    }
  }

  /**
   * Takes a snapshot of every opponent field that the simulated ticks in opponentWillHit change.
   * The opponent's frameCount and attackActive are parked in world.animFrame and
   * world.savedAttackActive, not in fields of this class. Anything that writes those two world
   * fields between save and restore therefore changes what gets restored. updateStandAnim and
   * updateWalkAnim both write world.animFrame.
   */
  public final void saveOpponent() {
    world.animFrame = world.fighters[opponentIndex].frameCount;
    world.savedAttackActive = world.fighters[opponentIndex].attackActive;
    savedState = world.fighters[opponentIndex].state;
    savedAttackLeft = world.fighters[opponentIndex].attackLeft;
    savedAttackTop = world.fighters[opponentIndex].attackTop;
    savedAttackRight = world.fighters[opponentIndex].attackRight;
    savedAttackBottom = world.fighters[opponentIndex].attackBottom;
    savedBodyLeft = world.fighters[opponentIndex].bodyLeft;
    savedBodyRight = world.fighters[opponentIndex].bodyRight;
    savedBodyTop = world.fighters[opponentIndex].bodyTop;
    savedBodyBottom = world.fighters[opponentIndex].bodyBottom;
    savedX = world.fighters[opponentIndex].xPosition;
    savedY = world.fighters[opponentIndex].yPosition;
  }

  /**
   * Must follow saveOpponent, with nothing in between writing world.animFrame or
   * world.savedAttackActive.
   */
  public final void restoreOpponent() {
    world.fighters[opponentIndex].xPosition = savedX;
    world.fighters[opponentIndex].yPosition = savedY;
    world.fighters[opponentIndex].attackLeft = savedAttackLeft;
    world.fighters[opponentIndex].attackTop = savedAttackTop;
    world.fighters[opponentIndex].attackRight = savedAttackRight;
    world.fighters[opponentIndex].attackBottom = savedAttackBottom;
    world.fighters[opponentIndex].bodyLeft = savedBodyLeft;
    world.fighters[opponentIndex].bodyRight = savedBodyRight;
    world.fighters[opponentIndex].bodyTop = savedBodyTop;
    world.fighters[opponentIndex].bodyBottom = savedBodyBottom;
    world.fighters[opponentIndex].frameCount = world.animFrame;
    world.fighters[opponentIndex].attackActive = world.savedAttackActive;
    world.fighters[opponentIndex].state = savedState;
  }

  // Runs the opponent's current move ahead to see whether it would hit this fighter
  public final boolean opponentWillHit() {
    saveOpponent();
    // Each pass advances the opponent by one lookahead tick; the attack update methods write
    // world.cyclePhase rather than world.animFrame, so the frameCount saved there stays available
    // as the starting point.
    while (true) {
      world.fighters[opponentIndex].updateState(1);
      if (world.fighters[opponentIndex].attackActive && world.rectanglesOverlap(bodyLeft, bodyTop, bodyRight, bodyBottom, world.fighters[opponentIndex].attackLeft, world.fighters[opponentIndex].attackTop, world.fighters[opponentIndex].attackRight, world.fighters[opponentIndex].attackBottom)) {
        break;
      }
      // An unchanged frameCount means the opponent's state has no attack update, so nothing is
      // coming.
      if (world.fighters[opponentIndex].frameCount == world.animFrame) {
        return false;
      }
      // Overlap is tested for at most seven ticks before giving up.
      if (world.fighters[opponentIndex].frameCount > world.animFrame + 6) {
        return false;
      }
      // A state change means the move ended before reaching this fighter. Example: a punch at
      // frameCount 3 with punchHeld clear ends on the third pass, so only its phase 3 and phase 4
      // boxes are tested.
      if (world.fighters[opponentIndex].state != savedState) {
        return false;
      }
    }
    return true;
  }

  public abstract void runAi();

  public abstract void initStats();

  /**
   * Needs scriptTable set; the constructor leaves it null. Each row is a sequence of {inputBits,
   * value} entries. Every row is scanned, and the last one whose first code equals inputBits wins;
   * nothing is matched while a script runs.
   */
  public final void matchScript() {
    if (scriptIndex == -1) {
      // A script starts on the tick the current inputBits equals a row's first code; scriptEntry
      // and scriptTicks are already 0 from the last reset.
      for (int i = 0; i != scriptTable.length; ++i) {
        if (inputBits == scriptTable[i][0][0]) {
          scriptIndex = i;
        }
      }
    }
  }

  /**
   * Holding the current code counts ticks up to that entry's [1], after which the script is
   * dropped. The next code advances one entry. skipOne advances two when the input went straight
   * to the entry after the next. Reaching the last entry sets state to its [1]. Every row needs at
   * least two entries, since [scriptEntry + 1] is read. Example: {{2,3},{6,3},{4,7}} starts on 2,
   * allows 2 for three more ticks, then 6, then 4, which sets state 7. Going from 2 straight to 4
   * also completes.
   */
  public final void advanceScript() {
    if (scriptIndex != -1) {
      if (scriptTable[scriptIndex][scriptEntry][0] == inputBits) {
        if (scriptTicks < scriptTable[scriptIndex][scriptEntry][1]) {
          ++scriptTicks;
        } else {
          scriptTicks = 0;
          scriptEntry = 0;
          scriptIndex = -1;
        }
      } else {
        boolean skipOne = false;
        // The skip test needs an entry two ahead. It passes when the input equals that entry's
        // code, or when the input minus the current code equals it. With the rows
        // {{2,3},{6,3},{4,7}}, 6 after 2 already completes, because 6 - 2 equals 4.
        if (scriptEntry + 2 < scriptTable[scriptIndex].length) {
          if ((inputBits != 0 && inputBits
            - scriptTable[scriptIndex][scriptEntry][0]
            == scriptTable[scriptIndex][scriptEntry + 2][0])
            || inputBits == scriptTable[scriptIndex][scriptEntry + 2][0]) {
            skipOne = true;
          }
        }
        if (scriptTable[scriptIndex][scriptEntry + 1][0] == inputBits
          || skipOne) {
          if (!skipOne) {
            ++scriptEntry;
          } else {
            scriptEntry += 2;
          }
          scriptTicks = 0;
          // The last entry's [1] is a state, not a tick limit, and the script resets after setting
          // it.
          if (scriptTable[scriptIndex].length == scriptEntry + 1) {
            state = scriptTable[scriptIndex][scriptEntry][1];
            scriptEntry = 0;
            scriptIndex = -1;
          }
        } else {
          // Any other code abandons the script; matchScript can start one again on a later tick.
          scriptEntry = 0;
          scriptIndex = -1;
          scriptTicks = 0;
        }
      }
    }
  }
}
