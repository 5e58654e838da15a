/*
 * Runs a two-fighter game on a 176 × 220 full-screen canvas. A worker thread ticks about every 62
 * ms. Each tick moves gameState through logo and splash fades, a title, the menu with fighter and
 * difficulty choice, loading and the fight, then repaints and waits for paint. keyPressed and
 * keyReleased turn keys either into menu flags, which are cleared after each menu tick, or into
 * bits and flags on the key-driven fighter. spawnFighter builds each fighter as an inline Actor
 * subclass per type, and setupRound pairs them through opponentIndex. Menu images and a round's
 * backdrop are loaded on entry and dropped on exit.
 */
package unnamed;

import Container.FrogMidlet;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Main game canvas: intro screens, menus and the fight loop, driven by gameState.
public final class FightCanvas extends Canvas implements Runnable {
    /**
     * The owning MIDlet. The menu's last item calls its quit, and run calls notifyDestroyed on it
     * once the loop ends.
     */
    private FrogMidlet midlet = null;
    /**
     * run keeps looping only while this still refers to its own thread, so when startThread
     * replaces it, the earlier loop ends at its next check.
     */
    public Thread gameThread = null;
    /**
     * Checked at the loop head and again after the frame wait, so a stop requested during the wait
     * skips that tick's update.
     */
    public boolean stopRequested = false;

    /**
     * Shared source for randomInt, seeded from the clock. AI rolls, the arena pick, the practice
     * fighter types and the key 1 random opponent all draw from it.
     */
    public static Random random = new Random(System.currentTimeMillis());
    /**
     * Every image and font entry in this class is read through this one static loader, always with
     * the byte 41 as third argument.
     */
    public final static ResourceLoader resourceLoader = new ResourceLoader();
    /**
     * Scratch buffer for the entry just read. Each load overwrites it before Image.createImage
     * decodes it, so it keeps only the newest entry's bytes alive.
     */
    public byte[] pakBuffer = null;

    /**
     * Once true, neither slot runs runAi or handleInput, and roundTimer counts toward the end of
     * the round. Both teardown blocks in run clear it again.
     */
    public boolean roundStarted = false;
    /**
     * Counts PLAY ticks after roundStarted is set. The result line shows while it is 11 to 39, and
     * at 51 the round is torn down and the menu reloaded.
     */
    public int  roundTimer;

    /**
     * World x of the screen's left edge. paint draws each fighter at its trail x minus this value.
     */
    public int  cameraX = 0;
    /**
     * World width in pixels. It is 426 until loadBackdrop sets it to twice backdrop image 1's
     * width plus image 0's width, and it bounds the camera in PLAY.
     */
    public int  backdropWidth = 426;
    /**
     * Screen y where the fighters stand. setupRound replaces this default with the chosen arena's
     * entry from groundLevels.
     */
    public int  groundY = 200;
    /**
     * Sub-screen of MAIN_MENU as run and paint use it: 0 is the item list, 1 the fighter choice, 4
     * help, 5 credits and 6 the difficulty question, while 2 and 3 show the subtitle line.
     */
    public int  menuState = 0;
    /**
     * Highlighted menu item. run keeps it between 0 and menuItems.length - 1.
     */
    public int  menuCursor = 0;
    /**
     * It also drives the fighter-choice animation in paint, so that animation restarts at frame 0
     * whenever a key press resets this counter.
     */
    public int  menuIdleTicks = 0;
    /**
     * True for the demo round started by menu idleness. Both fighters run their AI, any key
     * returns to the menu, and the fighter-control key branch is skipped.
     */
    public boolean practiceMode = false;
    /**
     * 20, 50 or 100 from menu state 6. LOADING copies it into fighters[1].skill for a non-practice
     * round.
     */
    public int  difficulty = 0;
    /**
     * run's switch on this value advances the game each tick, and paint's switch chooses what to
     * draw.
     */
    public int  gameState     = GS_INTRO;
    /**
     * Incremented on every tick in every state. LOGO and SPLASH reset it when they end, and paint
     * uses it for the fades and the swaying select frames.
     */
    public int  stateTimer = 0;
    /**
     * Takes the tick start time each time introStep is 0, once every 15 ticks.
     */
    public long introStartMs = 0L;

    /**
     * Milliseconds per tick. 62 gives about 16 ticks a second, so the 80-tick logo lasts about 5
     * s.
     */
    public long frameTime = 62L;

    /**
     * Start time of the current tick, from System.currentTimeMillis.
     */
    public long startTime = 0L;
    /**
     * Earliest time the next tick may start. The loop spins until the clock reaches it.
     */
    public long nextTime = 0L;
    /**
     * Cycles 0 through 14 and back to 0, one step per tick.
     */
    public long introStep   = 0L;
    
    /**
     * Set by any menu-side key press and cleared by any menu-side release or by clearKeys, so it
     * means a key went down since the last clear.
     */
    public boolean anyKeyHeld  = false;
    /**
     * Cleared only when its key is released. clearKeys leaves it alone, so while it is held the
     * menu stays at state 0 and PLAY keeps switching to the exit prompt.
     */
    public boolean softKeyHeld   = false;
    /**
     * Number keys 1 to 3 on the menu side. They pick the difficulty, and key 1 also picks a random
     * opponent on the fighter choice screen.
     */
    public boolean key1Held   = false;
    public boolean key2Held   = false;
    public boolean key3Held  = false;

    // Game states
    private static final int PLAY = 2;
    /**
     * Reached from TITLE and from both round teardowns.
     */
    private static final int MAIN_MENU = 3;
    /**
     * Opened from PLAY by the soft key. The fighters are not updated while it shows.
     */
    private static final int EXIT_PROMPT = 6;
    /**
     * gameState's value before run starts. No case in run or paint handles it, and run replaces it
     * with LOGO once the two logo images are read.
     */
    private static final int GS_INTRO = 10;
    /**
     * Logo fade, left after 80 ticks or on a key, for SPLASH.
     */
    private static final int LOGO = 12;
    /**
     * Splash fade with the same timing, followed by TITLE.
     */
    private static final int SPLASH = 13;
    /**
     * A single tick that builds the round and then switches to PLAY. practiceMode chooses how the
     * round is built.
     */
    private static final int LOADING = 14;
    /**
     * Title screen drawn from the menu images and left on any key.
     */
    private static final int TITLE = 1000;

    /**
     * Decoded from logo.pak entries 0 and 1 in run and dropped when SPLASH ends.
     */
    public Image logoImage;
    public Image splashImage;

    /**
     * 6480 = 120 × 54 ARGB ints for the black overlay that fades the logo. It is set to null when
     * LOGO ends.
     */
    public int[] logoPixels = new int[6480];
    /**
     * Alpha of that overlay, where 255 is fully black and 0 is clear. Starting at 255 hides the
     * logo on the first paint.
     */
    public int   logoAlpha = 255;

    /**
     * 11312 = 112 × 101 ints for the splash overlay, dropped when SPLASH ends.
     */
    public int[] splashPixels = new int[11312];
    /**
     * Alpha of the splash overlay, with the same 255-to-0 meaning as logoAlpha.
     */
    public int   splashAlpha = 255;
    
    /**
     * Menu-side flags from game actions. run clears keyFire itself where one press must act only
     * once, and clearKeys clears the rest after each menu tick.
     */
    public boolean keyFire = false;
    public boolean keyLeft = false;
    public boolean keyRight = false;
    public boolean keyUp = false;
    public boolean keyDown = false;

    /**
     * Lines for menuState 5, drawn at x 14 in 13-pixel rows from y 79. The leading spaces set each
     * line's indent.
     */
    public String[] creditsLines = { "      Игра создана", "  компанией SampleStudio", "", "Программист",
            "           Иванов Петр", "3d Моделлер", "        Сергей Смирнов", "",
            "   По заказу компании", "        DemoPublisher" };
    /**
     * The order matches the cursor cases in run: 0 opens the fighter choice, 1 help, 2 credits,
     * and 3 quits.
     */
    public String[] menuItems = { "ИГРА", "УПРАВЛЕНИЕ", "ОБ АВТОРАХ", "ВЫХОД" };

    /**
     * Lines for menuState 4, drawn the same way as the credits.
     */
    public String[] helpLines = { "ПРЫЖОК 1,2 СЕСТЬ 8,7", "ВЛЕВО 4   ВПРАВО 5", "", "УДАРЫ", "РУКОЙ 3", "НОГОЙ 9",
            "БЛОК  6", "АППЕРКОТ[СЕСТЬ и 3]", "ПОСЕЧКА [НАЗАТ и 9]" };
    /**
     * Slot 0 and slot 1 of the current round, null outside a round. setupRound points each one's
     * opponentIndex at the other.
     */
    public Actor[] fighters = new Actor[2];

    /**
     * backgraund.pak entries 0 and 1: the menu backdrop, and the title image drawn over it.
     */
    public Image menuBackground;
    public Image introBackground;

    /**
     * Text that paint shows in menuState 2 and 3.
     */
    public String subtitleText = "Only in GlukFighting 2";

    /**
     * One entry per fighter type for the choice screen, each holding three preview frames. All
     * three entries are null during a round.
     */
    public SpriteSet[] spriteSets = new SpriteSet[3];

    /**
     * The arena's two images. Image 0 is drawn around the camera, and image 1 fills the strip
     * beside it, mirrored when on the right.
     */
    public Image[] backdropImages;

    /**
     * Two frames of the choice screen's border art, alternated by stateTimer.
     */
    public Image selectFrameA;
    public Image selectFrameB;

    /**
     * Set on each tick of menuState 1 and cleared when a round is torn down. paint draws the
     * choice screen only while it is set.
     */
    public boolean showFighterChoice = false;

    /**
     * releaseMenuAssets clears this before the images go null, so the menu and title branches of
     * paint skip them through this guard.
     */
    public boolean menuImagesLoaded = false;

    /**
     * Ground heights in thousandths of the 220-pixel screen height. 685 gives 150 and 885 gives
     * 194.
     */
    public int[] groundLevels = { 685, 885 };

    /**
     * Set by setupRound and cleared by loadMenuAssets. While it is clear, or while scrollEnabled
     * is off, paint fills the world area black.
     */
    public boolean backdropLoaded = false;

    /**
     * Index into spriteSets on the choice screen, wrapping at both ends. loadMenuAssets resets it
     * to 1.
     */
    public int fighterCursor = 1;

    /**
     * Set when the choice screen is opened from the menu. It chooses which index follows the
     * cursor and which caption is drawn.
     */
    public boolean isVersus;

    public int paintCount = 0;
    /**
     * When clear, setupRound skips loadBackdrop and paint draws black behind the fighters.
     */
    public boolean scrollEnabled = true;
    /**
     * Index into spriteSets for slot 0's type. The choice code sets it to 0 before leaving the
     * choice screen.
     */
    public int playerSpriteIndex;
    /**
     * Fighter type for slot 1, passed to setupRound as is.
     */
    public int opponentSpriteIndex;
    /**
     * Slot that keyPressed and keyReleased drive. spawnFighter sets it for the slot with player
     * flag 1 and leaves it unchanged when both flags are 0.
     */
    public int selectedFighterIndex;

    public int cyclePhase;
    public boolean savedAttackActive;
    /**
     * animFrame keeps its value between paints, so only four values of animPhase change it.
     */
    public int animFrame;
    public int animPhase;
    /**
     * When true, the prompt's left label is highlighted, and fire there returns to the menu.
     */
    public boolean exitPromptYesSelected;

    /**
     * Switches to full-screen mode and sets up font 0 from backgraund.pak so it is ready for the
     * menu text.
     */
    public FightCanvas(FrogMidlet midlet) {
        this.midlet = midlet;
        // paint's coordinates assume the whole 176 × 220 screen.
        setFullScreenMode(true);
        try {
            // load font
            pakBuffer = resourceLoader.readEntry(2, "/res/backgraund.pak", (byte) 41, getClass());
            // Entry 2 is decoded as the font image first, because loadFont takes it together with
            // entry 3's bytes.
            Image fontImage = Image.createImage(pakBuffer, 0, pakBuffer.length);
            TextRenderer.loadFont(resourceLoader.readEntry(3, "/res/backgraund.pak", (byte) 41, getClass()), fontImage,
                    0, getClass());
            // Drops the font bytes once the font is loaded.
            pakBuffer = null;
            // Font 0 is the one paint selects for the menu text.
            TextRenderer.initFont(0);
        } catch (Exception e) {
        }
    }

    /**
     * Starts a new loop thread. Because run checks gameThread on each pass, calling this again
     * retires the thread started before.
     */
    public final void startThread() {
        gameThread = new Thread(this);
        // Cleared before the start, so a stop request from an earlier run does not end the new
        // loop at once.
        stopRequested = false;
        gameThread.start();
    }

    public final void run() {
        // Captured once, so the loop can tell when gameThread has been pointed elsewhere.
        Thread thisThread = Thread.currentThread();

        // The two intro images are read before the loop, so the first LOGO paint has them.
        pakBuffer = resourceLoader.readEntry(0, "/res/logo.pak", (byte) 41, getClass());
        logoImage = Image.createImage(pakBuffer, 0, pakBuffer.length);

        pakBuffer = resourceLoader.readEntry(1, "/res/logo.pak", (byte) 41, getClass());
        splashImage = Image.createImage(pakBuffer, 0, pakBuffer.length);

        // This is the only place LOGO is set.
        gameState = LOGO;
        // All menu, title and fighter-choice images load before the first tick, so TITLE and
        // MAIN_MENU find menuImagesLoaded set.
        loadMenuAssets();
        
        // Main game loop
        try {
            // Ends when stopRequested is set or gameThread refers to another thread. Either exit
            // reaches notifyDestroyed after the loop.
            while (thisThread == gameThread && !stopRequested) {
                
                startTime = System.currentTimeMillis();
                // Busy-waits: every pass before nextTime goes straight back to the loop head.
                if (startTime < nextTime) continue;
                // The next deadline counts from this tick's start. A tick at 1000 ms allows the
                // next one at 1062 ms, and a slow tick is followed with no extra delay.
                nextTime = startTime + frameTime;
                
                // At introStep 0 the time is recorded. At 14 the counter is set to -1, so the
                // increment below brings it back to 0, giving a 15-tick cycle.
                if (introStep == 0) {
                    introStartMs = startTime;
                }
                else
                if (introStep == 14L) {
                    introStep = -1L;
                }
                introStep++;
                
                // A stop set during the wait skips this tick's update and repaint.
                if (stopRequested)
                    break;
                // Incremented before the state code, so a state that reset it to 0 sees 1 on its
                // next tick.
                stateTimer++;
                switch (gameState) {
                // Only this case updates the fighters, so they stay frozen in EXIT_PROMPT.
                case PLAY:
                    // The soft key opens the exit prompt before anything moves this tick.
                    if (softKeyHeld) {
                        gameState = EXIT_PROMPT;
                        break;
                    }
                    // Centres the 176-pixel view on the fighters' midpoint. Fighters at x 200 and
                    // 260 give 230 - 88 = 142.
                    int newCameraX = (fighters[0].xPosition + fighters[1].xPosition) / 2 - 88;
                    // The camera moves only while the whole view stays inside the backdrop. With
                    // width 426 it accepts 1 to 249 and otherwise keeps its last value.
                    if (newCameraX + 176 < backdropWidth && newCameraX > 0) {
                        cameraX = newCameraX;
                    }
                    if (roundStarted)
                        roundTimer++;
                    // At 51 ticks after roundStarted, about 3.2 s, or on any key in practice, the
                    // round is torn down.
                    if (roundTimer > 50 ||
                        practiceMode && anyKeyHeld)
                    {
                        gameState = MAIN_MENU;
                        practiceMode = false;
                        // Backdrop and fighters are dropped and the menu images reloaded. The
                        // EXIT_PROMPT case repeats this teardown, so keep the two in step.
                        backdropImages[0] = null;
                        backdropImages[1] = null;
                        fighters[0] = null;
                        fighters[1] = null;
                        roundTimer = 0;
                        roundStarted = false;
                        showFighterChoice = false;
                        menuIdleTicks = 0;
                        loadMenuAssets();
                        break;
                    }

                    // A playerFlag of 0 marks a computer-driven fighter, whose AI runs only until
                    // roundStarted is set.
                    if (!roundStarted && fighters[0].playerFlag == 0) {
                        fighters[0].runAi();
                    }
                    // handleInput runs for both kinds of slot, after runAi in the same tick, and
                    // it also stops once roundStarted is set.
                    if (!roundStarted) {
                        fighters[0].handleInput();
                    }
                    // trackStateChange runs on both sides of updateState, and resolveHit comes
                    // last.
                    fighters[0].trackStateChange();
                    fighters[0].updateState(0);
                    fighters[0].trackStateChange();
                    fighters[0].resolveHit();

                    // Slot 1 runs only after slot 0's four calls, so whatever it reads from slot 0
                    // already reflects this tick.
                    if (!roundStarted && fighters[1].playerFlag == 0) {
                        fighters[1].runAi();
                    }
                    if (!roundStarted) {
                        fighters[1].handleInput();
                    }
                    fighters[1].trackStateChange();
                    fighters[1].updateState(0);
                    fighters[1].trackStateChange();
                    fighters[1].resolveHit();
                    break;

                // Menu tick. The soft key returns to the item list and idleness starts the demo.
                // menuState then picks the handling, and clearKeys ends the tick.
                case MAIN_MENU:
                    // While the soft key is held, every menu tick starts from state 0, so any
                    // sub-screen returns to the item list.
                    if (softKeyHeld) 
                        menuState = 0;
                    // menuIdleTicks counts idle menu ticks, and any key resets it. After 250 idle
                    // ticks, a practice round with two random fighters starts.
                    menuIdleTicks++;
                    if (anyKeyHeld) 
                        menuIdleTicks = 0;
                    // 251 idle ticks is about 15.6 s at 62 ms each.
                    if (menuIdleTicks > 250) {
                        menuIdleTicks = 0;
                        gameState = LOADING;
                        // Setting practiceMode before LOADING makes that tick spawn two random AI
                        // fighters.
                        practiceMode = true;
                        break;
                    }
                    switch (menuState) {
                    case 0:
                        // Down is checked before up, so it wins when both are set. The cursor
                        // stops at the ends rather than wrapping.
                        if (keyDown) {
                            if (menuCursor < menuItems.length - 1)
                                menuCursor++;
                        }
                        else if (keyUp){
                            if (menuCursor > 0)
                                menuCursor--;
                        }
                        else if (keyFire){
                            // The press is consumed here, and clearKeys at the end of the tick
                            // clears it again.
                            keyFire = false;
                            anyKeyHeld = false;
                            switch (menuCursor) {
                            case 0:
                                // isVersus true makes the choice screen set opponentSpriteIndex.
                                menuState = 1;
                                isVersus = true;
                                break;
                            case 1:
                                menuState = 4;
                                break;
                            case 2:
                                menuState = 5;
                                break;
                            case 3:
                                // The last item hands over to the MIDlet's quit.
                                midlet.quit();
                            }
                        }

                        break;
                    case 1:
                        showFighterChoice = true;
                        // Right past the last type wraps to 0, and left past 0 wraps to
                        // spriteSets.length - 1. From 2, right gives 0.
                        if (keyRight) {
                            if (fighterCursor < spriteSets.length - 1)
                                fighterCursor++;
                            else
                                fighterCursor = 0;
                        }
                        else if (keyLeft){
                            if (fighterCursor > 0)
                                fighterCursor--;
                            else
                                fighterCursor = spriteSets.length - 1;
                        }
                        else {
                            // On a tick with no direction key, the cursor is stored in the index
                            // that isVersus selects.
                            if(!isVersus){
                                playerSpriteIndex = fighterCursor;
                            }else{
                                opponentSpriteIndex = fighterCursor;
                            }

                            // Fire takes the highlighted type, and key 1 takes randomInt(2), which
                            // is 0 or 1. Both lead to the difficulty question.
                            if (keyFire || key1Held) {
                                // On both exits slot 0 takes spriteSets[0], whose spriteIndex is
                                // 0.
                                playerSpriteIndex = 0;
                                if (keyFire) opponentSpriteIndex = fighterCursor;
                                if (key1Held) opponentSpriteIndex = randomInt(2);
                                menuState = 6;
                            }
                        }

                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        // Help, credits and the subtitle pages return to the list on any key.
                        if (anyKeyHeld)
                            menuState = 0;
                        break;
                    case 6:
                        // The difficulty becomes fighter 1's skill, the percentage its AI rolls
                        // against each tick: key 1 gives 20, key 2 gives 50 and key 3 gives 100.
                        // If several keys are held, key 1 is checked last and wins.
                        if (key3Held) {
                            difficulty = 100;
                            gameState = LOADING;
                        }

                        if (key2Held) {
                            difficulty = 50;
                            gameState = LOADING;
                        }

                        if (key1Held) {
                            difficulty = 20;
                            gameState = LOADING;
                        }
                        break;
                    }
                    // Clearing every menu flag after each tick makes a press act on one tick only.
                    // The key 1 press that leaves the choice screen is gone before state 6 checks
                    // for it.
                    clearKeys();
                    break;

                case EXIT_PROMPT:
                    // Left highlights the left label and right the right one. Fire on the left
                    // label returns to the menu; fire on the right one resumes the round.
                    // setupRound clears exitPromptYesSelected, so each round's prompt opens on
                    // resume.
                    if (keyLeft) {
                        exitPromptYesSelected = true;
                    }
                    if (keyRight) {
                        exitPromptYesSelected = false;
                    }
                    // Resuming leaves the round as it was frozen. keyFire is cleared, so the press
                    // does nothing more.
                    if (keyFire && !exitPromptYesSelected) {
                        keyFire = false;
                        gameState = PLAY;
                    }
                    if (keyFire && exitPromptYesSelected) {
                        keyFire = false;
                        // Same teardown as the end of a round in PLAY.
                        gameState = MAIN_MENU;
                        practiceMode = false;
                        backdropImages[0] = null;
                        backdropImages[1] = null;
                        fighters[0] = null;
                        fighters[1] = null;
                        roundTimer = 0;
                        roundStarted = false;
                        showFighterChoice = false;
                        menuIdleTicks = 0;
                        loadMenuAssets();
                    }
                    break;
                    
                // The menu tick that set LOADING has already repainted, and that paint drew the
                // loading text, so the text stays on screen while this tick loads.
                case LOADING:
                    // A garbage collection is requested before the round's images are read.
                    System.gc();
                    if (!practiceMode) {
                        // spriteSets is read while the arguments are built, before setupRound
                        // releases the menu assets and nulls the array. Player flag 1 makes slot 0
                        // key-driven, and fighter 1 takes the difficulty as skill.
                        setupRound(spriteSets[playerSpriteIndex].spriteIndex, 1, opponentSpriteIndex, 0);
                        fighters[1].skill = difficulty;
                    } else {
                        // In practice both flags are 0, so both fighters run their AI. skill
                        // 100 makes every AI roll succeed.
                        setupRound(randomInt(3), 0, randomInt(3), 0);
                        fighters[0].skill = 100;
                        fighters[1].skill = 100;
                    }
                    // The round starts on the next tick.
                    gameState = PLAY;
                    break;

                case LOGO:
                    // 80 ticks is about 5 s. By then the overlay is back to full black.
                    if (stateTimer >= 80 || anyKeyHeld) {
                        stateTimer = 0;
                        gameState = SPLASH;
                        // LOGO is entered only once, so its overlay buffer can go.
                        logoPixels = null;
                        System.gc();
                        anyKeyHeld = false;
                        clearKeys();
                    }
                    break;
                    
                case SPLASH:
                    if (stateTimer >= 80 || anyKeyHeld) {
                        stateTimer = 0;
                        gameState = TITLE;
                        // Both intro images and the splash buffer are dropped, since neither intro
                        // state is entered again.
                        splashPixels = null;
                        logoImage = null;
                        splashImage = null;
                        System.gc();
                        anyKeyHeld = false;
                        clearKeys();
                    }
                    break;
                    
                case TITLE:
                    // Any key opens the menu. introBackground is drawn only on this screen, so it
                    // is dropped here.
                    if (anyKeyHeld) {
                        clearKeys();
                        gameState = MAIN_MENU;
                        introBackground = null;
                    }
                    break;
                }

                // serviceRepaints blocks until paint returns, so the paint this tick asks for sees
                // its state before the next tick begins.
                repaint();
                serviceRepaints();
            }

            // Reached when the loop ends for either reason.
            midlet.notifyDestroyed();
        } catch (Exception ex) {
        }
    }

    /**
     * Draws the current state. The menu, title, intro and exit-prompt cases return from the
     * switch, while PLAY and LOADING break out to the shared world drawing below it.
     */
    public final void paint(Graphics g) {
        paintCount++;
        try {

        switch (gameState) {
        case LOGO:
            // The logo fade draws everything itself.
            drawLogoIntro(g);
            return;

        case SPLASH:
            drawSplashIntro(g);
            return;

        case MAIN_MENU:
            TextRenderer.selectFont(0);
            TextRenderer.setGraphics(g);
            // The guard skips drawing while the menu images are released.
            if (menuImagesLoaded) {
                // The full background is drawn at 0, 0 with no transform, under every sub-screen.
                g.drawRegion(menuBackground, 0, 0, menuBackground.getWidth(), menuBackground.getHeight(), 0, 0, 0, 0);
                // Help and credits get a black panel from y 70 to the bottom, with a red frame and
                // two red rules.
                if (menuState == 4 || menuState == 5) {
                    g.setColor(0, 0, 0);
                    g.fillRect(0, 70, 176, 150);
                    g.setColor(200, 0, 0);
                    g.drawRect(1, 70, 174, 149);
                    g.drawLine(1, 71, 174, 71);
                    g.drawLine(1, 218, 174, 218);
                }
                switch (menuState) {
                case 0:
                    // Row spacing is 220 / (4 + 4) = 27, so the four items sit at y 88, 115, 142
                    // and 169.
                    int lineHeight = 220 / (menuItems.length + 4);

                    for (int item = 0; item != menuItems.length; item++) {
                        // The current item gets a 105 × 16 box that starts lineHeight / 20 = 1
                        // pixel above its row.
                        if (item == menuCursor) {
                            g.setColor(250, 1, 60);
                            g.drawRect(62, lineHeight * item + 88 - lineHeight / 20, 105, 16);
                        } else {
                            g.setColor(250, 60, 60);
                        }

                        TextRenderer.drawString(menuItems[item], 114, lineHeight * item + 88, 33);
                    }

                    return;
                case 1:
                    if (showFighterChoice) {
                        // stateTimer / 4 steps once every 4 ticks. Frame A shows for one step in
                        // three and frame B for two, while the x offset cycles from 0 to 4.
                        if (stateTimer / 4 % 3 == 0) {
                            // The left frame moves left as the offset grows, and the mirrored
                            // right one at x 142 moves right.
                            g.drawRegion(selectFrameA, 0, 0, selectFrameA.getWidth(), selectFrameA.getHeight(), 0, 88 - stateTimer / 4 % 5, 132, 33);
                        } else {
                            g.drawRegion(selectFrameB, 0, 0, selectFrameB.getWidth(), selectFrameB.getHeight(), 0, 88 - stateTimer / 4 % 5, 132, 33);
                        }

                        if (stateTimer / 4 % 3 == 0) {
                            g.drawRegion(selectFrameA, 0, 0, selectFrameA.getWidth(), selectFrameA.getHeight(), 2, 142 + stateTimer / 4 % 5, 132, 33);
                        } else {
                            g.drawRegion(selectFrameB, 0, 0, selectFrameB.getWidth(), selectFrameB.getHeight(), 2, 142 + stateTimer / 4 % 5, 132, 33);
                        }

                        g.setColor(200, 220, 220);
                        // The caption depends on which index the cursor fills.
                        if (!isVersus) {
                            TextRenderer.drawString("Выбор игрока", 52, 66, 33);
                        } else {
                            TextRenderer.drawString("Выбор", 119, 176, 33);
                            TextRenderer.drawString("противника", 119, 187, 33);
                        }

                        // Over a 24-tick cycle animFrame is 0 for phases 0 to 7, 1 for 8 to 11, 2
                        // for 12 to 19 and 1 for 20 to 23. In between it keeps its last value.
                        animPhase = menuIdleTicks % 24;
                        switch (animPhase) {
                        case 0:
                        case 1:
                            animFrame = 0;
                            break;

                        case 8:
                            animFrame = 1;
                            break;

                        case 12:
                            animFrame = 2;
                            break;

                        case 20:
                            animFrame = 1;
                        }


                        // The highlighted type's preview frame is drawn mirrored, centred at x 117
                        // with its bottom at y 160.
                        g.drawRegion(
                                spriteSets[fighterCursor].images[animFrame], 
                                0, 0, 
                                spriteSets[fighterCursor].images[animFrame].getWidth(), 
                                spriteSets[fighterCursor].images[animFrame].getHeight(), 
                        2, 117, 160, 33);
                    }
                    return;
                case 2:
                case 3:
                    g.setColor(170, 170, 170);
                    TextRenderer.drawString(subtitleText, 58, 73, 0);
                    return;
                case 4:
                case 5:
                    // Help and credits share this code and differ only in the array.
                    String[] lines = helpLines;
                    if (menuState == 5) lines = creditsLines;
                    g.setColor(170, 170, 170);
                    // Each line sits 13 pixels below the one before, from y 79. The tenth credits
                    // line lands at y 196.
                    for (int line = 0; line != lines.length; ++line) {
                        TextRenderer.drawString(lines[line], 14, 13 * line + 79, 0);
                    }
                    return;
                case 6:
                    // The difficulty page: the question over three lines, then the three key
                    // choices 24 pixels apart.
                    g.setColor(170, 170, 170);
                    TextRenderer.drawString("Выберите", 58, 73, 0);
                    TextRenderer.drawString("уровень", 58, 85, 0);
                    TextRenderer.drawString("сложности", 58, 97, 0);
                    TextRenderer.drawString("1-легко", 58, 121, 0);
                    TextRenderer.drawString("2-норма", 58, 145, 0);
                    TextRenderer.drawString("3-сложно", 58, 169, 0);
                    return;
                default:
                    return;
                }
            }
            return;
        case TITLE:
            // The title image is drawn on top of the menu backdrop.
            if (menuImagesLoaded) {
                g.drawRegion(menuBackground, 0, 0, menuBackground.getWidth(), menuBackground.getHeight(), 0, 0, 0, 0);
                g.drawRegion(introBackground, 0, 0, introBackground.getWidth(), introBackground.getHeight(), 0, 0, 0, 0);
            }
            return;
        // Goes on to the world drawing. Straight from the menu there are no fighters and no
        // backdrop yet, so only black and the loading text appear.
        case LOADING:
            break;
        case PLAY:
            // The motion trail shifts by one step once per paint, not once per tick. Entries
            // 0..trailLength are used, so trailX and trailY must hold more than trailLength entries.
            // trailX keeps past drawX values and trailY past drawY values.
            for (int idx = fighters[0].trailLength; idx != 0; idx--) {
                fighters[0].trailX[idx] = fighters[0].trailX[idx - 1];
                fighters[0].trailY[idx] = fighters[0].trailY[idx - 1];
            }
            for (int idx = fighters[1].trailLength; idx != 0; idx--) {
                fighters[1].trailX[idx] = fighters[1].trailX[idx - 1];
                fighters[1].trailY[idx] = fighters[1].trailY[idx - 1];
            }
            // Entry 0 takes the position from this tick, so it is drawn last and ends up on top.
            fighters[0].trailX[0] = fighters[0].drawX;
            fighters[0].trailY[0] = fighters[0].drawY;
            fighters[1].trailX[0] = fighters[1].drawX;
            fighters[1].trailY[0] = fighters[1].drawY;
            break;
        case EXIT_PROMPT:
            g.setColor(50, 50, 50);
            g.fillRect(36, 55, 104, 55);
            TextRenderer.drawString("Вы действительно", 88, 55, 33);
            TextRenderer.drawString("хотите выйти", 88, 66, 33);
            g.setColor(200, 50, 50);
            if (!exitPromptYesSelected) {
                g.drawRect(94, 88, 20, 12);
            } else {
                g.drawRect(60, 88, 20, 12);
            }

            TextRenderer.drawString("Да", 62, 88, 0);
            TextRenderer.drawString("Нет", 96, 88, 0);
            return;
        default:
            return;
        }

        // offset is the world centre minus the view centre. With width 426, cameraX 125 gives 0
        // and cameraX 100 gives 213 - 188 = 25.
        if (scrollEnabled && backdropLoaded) {
            // The clip covers the whole screen before the backdrop pieces are drawn.
            g.setClip(0, 0, 176, 220);
            int offset;
            // When offset is 0 or more the view is left of centre. Image 0 shifts right by offset,
            // the left strip of that width comes from image 1's right edge, and image 0's rows
            // below image 1's height fill under that strip.
            if ((offset = backdropWidth / 2 - (cameraX + 88)) >= 0) {
                g.drawRegion(backdropImages[0], 0, 0, backdropImages[0].getWidth() - offset, backdropImages[0].getHeight(), 0, offset, 0, 0);
                g.drawRegion(backdropImages[1], backdropImages[1].getWidth() - offset, 0, offset, backdropImages[1].getHeight(), 0, 0, 0, 0);
                g.drawRegion(backdropImages[0], backdropImages[1].getWidth() - offset, backdropImages[1].getHeight(), offset, backdropImages[0].getHeight() - backdropImages[1].getHeight(), 0, 0, backdropImages[1].getHeight(), 0);
            } else {
                // When offset is negative, image 0 shifts left. The right strip of width -offset
                // is image 1's right end mirrored, drawn from x 176 + offset, with image 0's lower
                // rows under it.
                g.drawRegion(backdropImages[0], -offset, 0, backdropImages[0].getWidth() + offset, backdropImages[0].getHeight(), 0, 0, 0, 0);
                g.drawRegion(backdropImages[1], backdropImages[1].getWidth() + offset, 0, -offset, backdropImages[1].getHeight(), 2, 176 + offset, 0, 0);
                g.drawRegion(backdropImages[0], 0, backdropImages[1].getHeight(), -offset, backdropImages[0].getHeight() - backdropImages[1].getHeight(), 0, 176 + offset, backdropImages[1].getHeight(), 0);
            }
        } else {
            // Without a backdrop the area is cleared to black, which is what LOADING shows.
            g.setClip(0, 0, 176, 220);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, 176, 220);
        }

        // The health bars and names need only the fighters, so they draw over whichever background
        // was chosen.
        if (fighters[0] != null) {
            g.setClip(0, 0, 176, 220);
            g.setColor(200, 0, 0);
            // The bar is 70 * health / maxHealth wide, so 450 of 900 gives 35 pixels.
            g.fillRect(8, 11, 70 * fighters[0].health / fighters[0].maxHealth, 5);
            g.setColor(0, 0, 0);
            // The outline spans 70 pixels, the bar's full width.
            g.drawRect(8, 11, 70, 5);
            TextRenderer.drawString(fighters[0].name, 8, 17, 0);
        }

        if (fighters[1] != null) {
            g.setColor(200, 0, 0);
            // Slot 1's bar is anchored at the right. 450 of 900 starts at 96 + 35 = 131 and is 35
            // wide, ending at 166.
            g.fillRect(96 + 70 * (fighters[1].maxHealth - fighters[1].health) / fighters[1].maxHealth, 11, 70 * fighters[1].health / fighters[1].maxHealth, 5);
            g.setColor(0, 0, 0);
            g.drawRect(96, 11, 69, 5);
            // Slot 1's name is placed at x 167 with anchor 24, opposite slot 0's at x 8 with
            // anchor 0.
            TextRenderer.drawString(fighters[1].name, 167, 17, 24);
        }

        // Transform 0 draws a frame as stored when the fighter faces left, and 2 mirrors it when
        // the fighter faces right.
        int transform;

        if (fighters[0] != null) {
            if (!fighters[0].facingRight)
                transform = 0;
            else
                transform = 2;

            // A spriteRow of -1 draws nothing for this fighter.
            if (fighters[0].spriteRow != -1) {
                // The same current frame is drawn at each trail position, oldest first. Anchor 33
                // places its bottom centre at the position.
                for (int trail = fighters[0].trailLength - 1; trail != -1; trail--) {
                    g.drawRegion(
                            fighters[0].sprites[fighters[0].spriteRow][fighters[0].spriteCol], 
                            0, 0, 
                            fighters[0].sprites[fighters[0].spriteRow][fighters[0].spriteCol].getWidth(), 
                            fighters[0].sprites[fighters[0].spriteRow][fighters[0].spriteCol].getHeight(), 
                            transform, 
                            fighters[0].trailX[trail] - cameraX, 
                            fighters[0].trailY[trail], 
                    33);
                }
            }
        }

        if (fighters[1] != null) {
            if (!fighters[1].facingRight)
                transform = 0;
            else
                transform = 2;

            if (fighters[1].spriteRow != -1) {
                for (int trail = fighters[1].trailLength - 1; trail != -1; trail--) {
                    g.drawRegion(
                            fighters[1].sprites[fighters[1].spriteRow][fighters[1].spriteCol], 
                            0, 0, 
                            fighters[1].sprites[fighters[1].spriteRow][fighters[1].spriteCol].getWidth(), 
                            fighters[1].sprites[fighters[1].spriteRow][fighters[1].spriteCol].getHeight(), 
                            transform, 
                            fighters[1].trailX[trail] - cameraX, 
                            fighters[1].trailY[trail], 
                    33);
                }
            }
        }

        // The result line shows from roundTimer 11 to 39, inside the 51 ticks before the round is
        // torn down.
        if (roundStarted && roundTimer > 10 && roundTimer < 40) {
            g.setColor(170, 170, 170);
            // Slot 0 is named the winner only when slot 1's health is at or below 0. Otherwise
            // slot 1 is named.
            if (fighters[1].health <= 0) {
                // The suffix depends on whether the winner's name is the same string literal that
                // type 0's initStats assigns.
                if (fighters[0].name == "Глюкоза") {
                    TextRenderer.drawString(fighters[0].name + " выиграла", 88, 110, 33);
                } else {
                    TextRenderer.drawString(fighters[0].name + " выиграл", 88, 110, 33);
                }
            } else {
                if (fighters[1].name == "Глюкоза") {
                    TextRenderer.drawString(fighters[1].name + " выиграла", 88, 110, 33);
                } else {
                    TextRenderer.drawString(fighters[1].name + " выиграл", 88, 110, 33);
                }
            }
        }

        // LOADING adds its text over the black background.
        if (gameState == LOADING) {
            g.setColor(170, 170, 170);
            TextRenderer.drawString("Загрузка игры", 88, 110, 33);
        }

        } catch (Exception e) {System.out.println("POIMAL v paint");}
    }
    
    /**
     * Sends a key to the menu flags, to the driven fighter, or to both. run reads all of them on
     * its next tick.
     */
    public final void keyPressed(int key) {
        
        // The soft-key codes are tested before the state checks, so they act in every state.
        if (key == -7 || key == -6) {
            softKeyHeld = true;
        }
        
        // In practice mode the menu flags take input even during PLAY. Any key then sets
        // anyKeyHeld, and run ends the demo. The fighter-control branch below serves only a round
        // with a key-driven fighter, and the exit prompt over it, so a key held into the prompt and
        // let go there takes its bit back.
        if (gameState != PLAY || practiceMode) {
            // getGameAction is called again for each test. On devices that map number keys to game
            // actions, one press can set a direction flag and a keyN flag together.
            if (getGameAction(key) == LEFT) {
                anyKeyHeld = true;
                keyLeft = true;
            }

            if (getGameAction(key) == RIGHT) {
                anyKeyHeld = true;
                keyRight = true;
            }

            if (getGameAction(key) == UP) {
                anyKeyHeld = true;
                keyUp = true;
            }

            if (getGameAction(key) == DOWN) {
                anyKeyHeld = true;
                keyDown = true;
            }

            // GAME_A only counts as a key press.
            if (getGameAction(key) == GAME_A) {
                anyKeyHeld = true;
            }

            if (getGameAction(key) == FIRE) {
                anyKeyHeld = true;
                keyFire = true;
            }
            if (key == KEY_NUM1) {
                anyKeyHeld = true;
                key1Held = true;
            }

            if (key == KEY_NUM2) {
                anyKeyHeld = true;
                key2Held = true;
            }

            if (key == KEY_NUM3) {
                anyKeyHeld = true;
                key3Held = true;
            }
        }
        if (!practiceMode && (gameState == PLAY || gameState == EXIT_PROMPT)) {
            // Key 4 adds 4 while facing right and 8 while facing left, and key 5 does the reverse.
            // So 8 marks a direction that matches the facing, and 4 the other one.
            if (key == KEY_NUM4) {
                if (fighters[selectedFighterIndex].facingRight) {
                    fighters[selectedFighterIndex].inputBits += 4;
                } else {
                    fighters[selectedFighterIndex].inputBits += 8;
                }

                fighters[selectedFighterIndex].leftHeld = true;
            }

            if (key == KEY_NUM5) {
                if (!fighters[selectedFighterIndex].facingRight) {
                    fighters[selectedFighterIndex].inputBits += 4;
                } else {
                    fighters[selectedFighterIndex].inputBits += 8;
                }

                fighters[selectedFighterIndex].rightHeld = true;
            }

            // Keys 1 and 2 both add bit 1 and set jumpHeld.
            if (key == KEY_NUM1 || key == KEY_NUM2) {
                fighters[selectedFighterIndex].inputBits += 1;
                fighters[selectedFighterIndex].jumpHeld = true;
            }

            // Keys 7 and 8 both add bit 2 and set crouchHeld.
            if (key == KEY_NUM7 || key == KEY_NUM8) {
                fighters[selectedFighterIndex].inputBits += 2;
                fighters[selectedFighterIndex].crouchHeld = true;
            }

            // Key 3 adds 16 with punchHeld, key 6 adds 32 with kickHeld and key 9 adds 64 with
            // guardHeld.
            if (key == KEY_NUM3) {
                fighters[selectedFighterIndex].inputBits += 16;
                fighters[selectedFighterIndex].punchHeld = true;
            }

            if (key == KEY_NUM6) {
                fighters[selectedFighterIndex].inputBits += 32;
                fighters[selectedFighterIndex].kickHeld = true;
            }

            if (key == KEY_NUM9) {
                fighters[selectedFighterIndex].inputBits += 64;
                fighters[selectedFighterIndex].guardHeld = true;
            }
        }
    }

    /**
     * Undoes keyPressed through the same two branches, tested by state and practiceMode at release
     * time, and clears what the press set.
     */
    public final void keyReleased(int key) {
        // Either soft-key code clears the same flag.
        if (key == -7) {
            softKeyHeld = false;
        }
        if (key == -6) {
            softKeyHeld = false;
        }
        
        if (gameState != PLAY || practiceMode) {
            if (getGameAction(key) == LEFT) {
                keyLeft = false;
            }

            if (getGameAction(key) == RIGHT) {
                keyRight = false;
            }

            if (getGameAction(key) == UP) {
                keyUp = false;
            }

            if (getGameAction(key) == DOWN) {
                keyDown = false;
            }

            if (getGameAction(key) == FIRE) {
                keyFire = false;
            }

            if (key == KEY_NUM1) {
                key1Held = false;
            }

            if (key == KEY_NUM2) {
                key2Held = false;
            }

            if (key == KEY_NUM3) {
                key3Held = false;
            }

            // Any menu-side release clears anyKeyHeld, even while other keys are still down.
            anyKeyHeld = false;
        }
        if (!practiceMode && (gameState == PLAY || gameState == EXIT_PROMPT)) {
            // Each release subtracts the bit its press added in keyPressed and clears the same
            // flag. The two methods must stay in step or inputBits no longer matches the keys held.
            if (key == KEY_NUM4) {
                if (fighters[selectedFighterIndex].facingRight) {
                    fighters[selectedFighterIndex].inputBits -= 4;
                } else {
                    fighters[selectedFighterIndex].inputBits -= 8;
                }

                fighters[selectedFighterIndex].leftHeld = false;
            }

            if (key == KEY_NUM5) {
                if (!fighters[selectedFighterIndex].facingRight) {
                    fighters[selectedFighterIndex].inputBits -= 4;
                } else {
                    fighters[selectedFighterIndex].inputBits -= 8;
                }

                fighters[selectedFighterIndex].rightHeld = false;
            }

            if (key == KEY_NUM1 || key == KEY_NUM2) {
                fighters[selectedFighterIndex].inputBits -= 1;
                fighters[selectedFighterIndex].jumpHeld = false;
            }

            if (key == KEY_NUM7 || key == KEY_NUM8) {
                fighters[selectedFighterIndex].inputBits -= 2;
                fighters[selectedFighterIndex].crouchHeld = false;
            }

            if (key == KEY_NUM3) {
                fighters[selectedFighterIndex].inputBits -= 16;
                fighters[selectedFighterIndex].punchHeld = false;
            }

            if (key == KEY_NUM6) {
                fighters[selectedFighterIndex].inputBits -= 32;
                fighters[selectedFighterIndex].kickHeld = false;
            }

            if (key == KEY_NUM9) {
                fighters[selectedFighterIndex].inputBits -= 64;
                fighters[selectedFighterIndex].guardHeld = false;
            }
        }
    }

    /**
     * Clears the menu-side flags only. softKeyHeld and the fighters' inputBits are left alone.
     */
    public final void clearKeys() {
        keyLeft = false;
        keyRight = false;
        keyUp = false;
        keyDown = false;
        keyFire = false;
        anyKeyHeld = false;
        key1Held = false;
        key2Held = false;
        key3Held = false;
    }

    /**
     * Replaces the menu with a new round. type0 and type1 are fighter types (0 to 2) for slots 0
     * and 1, playerFlag0 and playerFlag1 their player flags, where 1 makes that slot the one
     * keyPressed drives.
     */
    public final void setupRound(int type0, int playerFlag0, int type1, int playerFlag1) {
        // The menu images are dropped before the round's images are read.
        releaseMenuAssets();
        fighters[0] = null;
        fighters[1] = null;
        // Arena 0 or 1 picks both the backdrop pair and the entry in groundLevels.
        int arenaIndex = randomInt(2);
        if (scrollEnabled) loadBackdrop(arenaIndex);
        // Arena 0 gives 685 * 220 / 1000 = 150, and arena 1 gives 194.
        groundY = groundLevels[arenaIndex] * 220 / 1000;
        // The camera starts centred. Width 426 gives 125.
        cameraX = backdropWidth / 2 - 88;
        backdropLoaded = true;
        // The fighters start 44 pixels either side of the centre, 88 apart. With width 426 they
        // stand at x 169 and 257, which is 44 and 132 on screen.
        spawnFighter(type0, 0, playerFlag0, backdropWidth / 2 - 44, groundY, true);
        spawnFighter(type1, 1, playerFlag1, backdropWidth / 2 + 44, groundY, false);
        // Each Actor finds its opponent in fighters through opponentIndex.
        fighters[0].opponentIndex = 1;
        fighters[1].opponentIndex = 0;
        // The two slots start with different frameCount values, 0 and 3.
        fighters[0].frameCount = 0;
        fighters[1].frameCount = 3;
        // Only slot 1 gets a starting velocityX, equal to its runSpeed.
        fighters[1].velocityX = fighters[1].runSpeed;
        // Row and column 0 make paint draw the first frame at once, where spriteRow -1 would draw
        // nothing.
        fighters[0].spriteRow = 0;
        fighters[1].spriteRow = 0;
        fighters[0].spriteCol = 0;
        fighters[1].spriteCol = 0;
        // Each round's exit prompt opens with the right label highlighted.
        exitPromptYesSelected = false;
    }

    /**
     * Reads the menu images from backgraund.pak entries 0, 1, 4 and 5 and the three preview sets,
     * then resets the menu to its list.
     */
    public final void loadMenuAssets() {
        pakBuffer = resourceLoader.readEntry(0, "/res/backgraund.pak", (byte) 41, getClass());
        menuBackground = Image.createImage(pakBuffer, 0, pakBuffer.length);
        pakBuffer = resourceLoader.readEntry(1, "/res/backgraund.pak", (byte) 41, getClass());
        introBackground = Image.createImage(pakBuffer, 0, pakBuffer.length);
        pakBuffer = resourceLoader.readEntry(4, "/res/backgraund.pak", (byte) 41, getClass());
        selectFrameA = Image.createImage(pakBuffer, 0, pakBuffer.length);
        pakBuffer = resourceLoader.readEntry(5, "/res/backgraund.pak", (byte) 41, getClass());
        selectFrameB = Image.createImage(pakBuffer, 0, pakBuffer.length);
        // Each anonymous SpriteSet sets spriteIndex to its own array position in an initializer,
        // and loadSpriteSet reads that value to choose the pak.
        spriteSets[0] = new SpriteSet() {
            { spriteIndex = 0; }
        };

        spriteSets[1] = new SpriteSet() {
            { spriteIndex = 1; }
        };

        spriteSets[2] = new SpriteSet() {
            { spriteIndex = 2; }
        };

        // Each call reads three preview frames, nine images in all.
        loadSpriteSet(0);
        loadSpriteSet(1);
        loadSpriteSet(2);
        // The cursors and menuState return to their starting values, so the menu reopens on its
        // list.
        fighterCursor = 1;
        menuCursor = 0;
        isVersus = false;
        menuImagesLoaded = true;
        menuState = 0;
        menuIdleTicks = 0;
        // Clearing it makes the next LOADING paint draw black instead of the released backdrop.
        backdropLoaded = false;
    }

    /**
     * Drops every menu image before a round's images are loaded.
     */
    public final void releaseMenuAssets() {
        // The flag goes first, so the menu and title branches of paint stop reading the images
        // before they go null.
        menuImagesLoaded = false;
        menuBackground = null;
        introBackground = null;
        spriteSets[0] = null;
        spriteSets[1] = null;
        spriteSets[2] = null;
        selectFrameA = null;
        selectFrameB = null;
    }

    /**
     * Loads an arena's two backdrop images and derives the world width from them. Only arena 0,
     * with entries 6 and 7, and arena 1, with entries 8 and 9, load anything. setupRound passes
     * randomInt(2), which stays in that range.
     */
    public final void loadBackdrop(int arena) {
        backdropImages = new Image[2];

        switch (arena) {
        case 0:
            pakBuffer = resourceLoader.readEntry(6, "/res/backgraund.pak", (byte) 41, getClass());
            backdropImages[0] = Image.createImage(pakBuffer, 0, pakBuffer.length);
            pakBuffer = resourceLoader.readEntry(7, "/res/backgraund.pak", (byte) 41, getClass());
            backdropImages[1] = Image.createImage(pakBuffer, 0, pakBuffer.length);
            break;
        case 1:
            pakBuffer = resourceLoader.readEntry(8, "/res/backgraund.pak", (byte) 41, getClass());
            backdropImages[0] = Image.createImage(pakBuffer, 0, pakBuffer.length);
            pakBuffer = resourceLoader.readEntry(9, "/res/backgraund.pak", (byte) 41, getClass());
            backdropImages[1] = Image.createImage(pakBuffer, 0, pakBuffer.length);
        }

        // The world is image 0 with image 1 on each side. Widths 125 and 176 give 2 × 125 + 176 =
        // 426.
        backdropWidth = backdropImages[1].getWidth() * 2 + backdropImages[0].getWidth();
    }

    /**
     * Chooses one of three fighter paks by spriteIndex 0, 1 or 2, and decodes that pak's first
     * three entries as the preview frames.
     */
    public final void loadSpriteSet(int index) {
        String spritePath = new String();
        switch (spriteSets[index].spriteIndex) {
        case 0:
            spritePath = "/res/glukoza.pak";
            break;
        case 1:
            spritePath = "/res/svin.pak";
            break;
        case 2:
            spritePath = "/res/samuraj.pak";
        }

        // Each call replaces the entry's images array with a fresh one of three.
        spriteSets[index].images = new Image[3];

        for (int frame = 0; frame != 3; ++frame) {
            pakBuffer = resourceLoader.readEntry(frame, spritePath, (byte) 41, getClass());
            spriteSets[index].images[frame] = Image.createImage(pakBuffer, 0, pakBuffer.length);
        }
    }

    /**
     * Returns true when a corner of either rectangle lies strictly inside the other, taking each
     * rectangle as left, top, right, bottom. For (0, 0, 10, 10) and (5, 5, 15, 15), the corner (5,
     * 5) is inside, so the first test succeeds. Rectangles that only share an edge give false.
     */
    public final boolean rectanglesOverlap(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2) {
        if ((left1 < left2) && (right1 > left2) && (top1 < top2) && (bottom1 > top2))
            return true;
        if ((left1 < left2) && (right1 > left2) && (top1 < bottom2) && (bottom1 > bottom2))
            return true;
        if ((left1 < right2) && (right1 > right2) && (top1 < top2) && (bottom1 > top2))
            return true;
        if ((left1 < right2) && (right1 > right2) && (top1 < bottom2) && (bottom1 > bottom2))
            return true;
        if ((left2 < left1) && (right2 > left1) && (top2 < top1) && (bottom2 > top1))
            return true;
        if ((left2 < left1) && (right2 > left1) && (top2 < bottom1) && (bottom2 > bottom1))
            return true;
        if ((left2 < right1) && (right2 > right1) && (top2 < top1) && (bottom2 > top1))
            return true;
        if ((left2 < right1) && (right2 > right1) && (top2 < bottom1) && (bottom2 > bottom1))
            return true;
        return false;
    }

    /**
     * Builds one fighter of type 0, 1 or 2 into slot and places it on the ground at startX. It
     * seeds the trail, loads frames and stats, and leaves the fighter in state 0.
     */
    public final void spawnFighter(int type, int slot, int playerFlag, int startX, int y, boolean faceRight) {
        
        // Only a slot with player flag 1 becomes the key-driven one.
        if (playerFlag == 1) selectedFighterIndex = slot;

        // Only types 0 to 2 create a fighter.
        switch (type) {
        case 0:
            // Fighter type 0. The three types share the same AI and hit code. They differ in the
            // pak, health, body width, several ranges and weight, set in loadSprites and
            // initStats. They also differ in the helper updateSpecial calls. The
            // hook-to-helper mapping is identical in all three.
            fighters[slot] = new Actor(this) {
                // Script table for runAi, with one row per sequence and one pair per step. runAi
                // reads only the first value of each pair.
                public final int[][][] script;
                // True while runAi is feeding the script's steps into inputBits.
                public boolean scripting;
                // Row of script in use. Every start sets it to 0, the only row.
                public int scriptIndex;
                // Next step to feed. It ends one past the last step, and the next start sets it
                // back to 0 before any read.
                public int scriptStep;
                // When set, each tick holds the direction toward the opponent and sets jumpHeld
                // inside the approach window.
                public boolean aggressive;
                // The dodge check also reads it: 0 means the previous tick reached the count with
                // guardHeld set.
                public int idleTicks;
                // Opponent stateChanges value recorded when this fighter last chose to guard. The
                // start value of 1000000 keeps the first comparison from matching a low count.
                public int lastStateChanges;
                // Set by initStats. It is the distance at which an aggressive fighter jumps, and
                // the base of the close-range test in state 4.
                public int approachRange;
                { 
                    // Each row is one scripted sequence. runAi copies the first value of
                    // each step into inputBits, one step per tick: 8, 0, 8, 0, 16. These are
                    // keyPressed's bits: 8 is what key 4 or 5 adds depending on facing, and 16 is
                    // key 3. scriptTable exposes the same array to Actor.
                    script = new int[][][]{{{8, 5}, {0, 5}, {8, 5}, {0, 5}, {16, 28}}};
                    scripting = false;
                    scriptIndex = 0;
                    scriptStep = 0;
                    aggressive = false;
                    idleTicks = 0;
                    lastStateChanges = 1000000;
                    scriptTable = script;
                }

                // Loads the fighter's frames from its pak into the 29-row sprites table. Health and
                // maxHealth end at 1000, the same values initStats sets.
                public final void loadSprites() {
                    health = 0;
                    maxHealth = 51;
                    pakPath = "/res/glukoza.pak";
                    // 29 rows of frame arrays, filled by the loadFrames calls below.
                    sprites = new Image[29][];
                    // The pak is opened with the same path before any frame is read from it.
                    resourceLoader.openPak(pakPath, (byte) 41, getClass());
                    // The three types use the same eighteen loadFrames calls, and only the pak
                    // differs.
                    loadFrames(0, 0, 3);
                    loadFrames(5, 5, 1);
                    loadFrames(1, 8, 8);
                    loadFrames(3, 18, 1);
                    loadFrames(21, 30, 1);
                    loadFrames(20, 33, 1);
                    loadFrames(7, 36, 5);
                    loadFrames(13, 43, 3);
                    loadFrames(15, 50, 5);
                    loadFrames(6, 59, 3);
                    loadFrames(10, 65, 2);
                    loadFrames(9, 69, 1);
                    loadFrames(17, 72, 1);
                    loadFrames(22, 78, 1);
                    loadFrames(27, 81, 4);
                    loadFrames(25, 88, 4);
                    loadFrames(24, 98, 5);
                    loadFrames(26, 106, 1);
                    health = 1000;
                    maxHealth = 1000;
                }

                // Per-tick AI. It runs only while roundStarted is clear and this slot is
                // computer-driven. It sets the same flags keyPressed sets for a player: leftHeld
                // (key 4), rightHeld (5), jumpHeld (1/2), crouchHeld (7/8), punchHeld (3),
                // kickHeld (6) and guardHeld (9).
                public final void runAi() {
                    // resetFlags runs first, and everything below only sets flags or inputBits for
                    // this tick.
                    resetFlags();
                    // v is the squared horizontal distance, compared with squared ranges, so no
                    // square root is needed. Fighters 90 pixels apart give 8100.
                    int v = (xPosition - fighters[opponentIndex].xPosition) * (xPosition - fighters[opponentIndex].xPosition);
                    // Each tick has a 5% chance to turn aggression on and then a 2% chance to turn
                    // it off. The off roll comes second, so it wins when both succeed.
                    if (randomInt(1000) < 50) {
                        aggressive = true;
                    }

                    if (randomInt(1000) < 20) {
                        aggressive = false;
                    }

                    if (aggressive) {
                        // While aggressive, jumpHeld is set when the distance lies within
                        // approachRange ± width / 2. The fighter then heads toward the
                        // opponent: rightHeld when the opponent is to the right, leftHeld
                        // otherwise.
                        if (v < (approachRange + width / 2) * (approachRange + width / 2)
                                && v > (approachRange - width / 2) * (approachRange - width / 2)) {
                            jumpHeld = true;
                        }

                        // Equal xPosition counts as the opponent being on the left.
                        if (xPosition < fighters[opponentIndex].xPosition)
                            rightHeld = true;
                        else {
                            leftHeld = true;
                        }
                    }

                    // Only the opponent's updateSpecial sets underAttack, and it stays true only
                    // while the opponent is in state 28. The probe below moves xPosition one runSpeed
                    // step in the direction the flags chose, tests again, then puts xPosition back; only
                    // the flags survive. v keeps the probed distance for the rest of the tick.
                    if (underAttack) {
                        // The x probe below must put xPosition back before the tick ends, so it is
                        // saved here.
                        int savedX;
                        savedX = xPosition;
                        updateHitBox();
                        // This counter fires only when opponentWillHit() is false and the skill roll
                        // succeeds. Sample bound: height 45 and both width 18 give
                        // kickReach2 33 + 18 + 18 + 1 = 70, so v must be at most 4900.
                        if (!opponentWillHit() && randomInt(100) < skill) {
                            // Against opponent state 7 the counter is a kick, 35% of the time,
                            // within reach.
                            if (fighters[opponentIndex].state == 7 && randomInt(100) < 35
                                    && v <= (kickReach2 + fighters[opponentIndex].width + width + 1)
                                            * (kickReach2 + fighters[opponentIndex].width + width + 1)) {
                                kickHeld = true;
                                restoreOpponent();
                                return;
                            }

                            // Against opponent states 3, 8 and 16 the counter is crouch plus
                            // punch, within uppercut reach.
                            if ((fighters[opponentIndex].state == 3 || fighters[opponentIndex].state == 8 || fighters[opponentIndex].state == 16)
                                    && v < (uppercutOffset2 + fighters[opponentIndex].width + width + 2)
                                            * (uppercutOffset2 + fighters[opponentIndex].width + width + 2)) {
                                punchHeld = true;
                                crouchHeld = true;
                                restoreOpponent();
                                return;
                            }
                        }

                        // Every path out of this block calls restoreOpponent, including the two
                        // early returns.
                        restoreOpponent();
                        // With height 45 the probe step is 11 pixels. If no direction is held, the
                        // position is tested unchanged.
                        if (leftHeld) {
                            xPosition -= runSpeed;
                        }

                        if (rightHeld) {
                            xPosition += runSpeed;
                        }

                        v = (xPosition - fighters[opponentIndex].xPosition) * (xPosition - fighters[opponentIndex].xPosition);
                        updateHitBox();
                        xPosition = savedX;
                        // A dodge is tried when the probe predicts a hit and either the skill roll
                        // succeeds or idleTicks is 0. So a fighter that guarded on the last tick
                        // keeps reacting whatever its skill.
                        if (opponentWillHit() && (randomInt(100) < skill || idleTicks == 0)) {
                            // If the opponent's sweepFlag is 1, the answer is a crouching guard.
                            if (fighters[opponentIndex].sweepFlag == 1) {
                                crouchHeld = true;
                                guardHeld = true;
                            } else if (randomInt(100) < 50 && lastStateChanges != fighters[opponentIndex].stateChanges) {
                                jumpHeld = true;
                                if (!fighters[opponentIndex].facingRight) {
                                    leftHeld = true;
                                    rightHeld = false;
                                } else {
                                    rightHeld = true;
                                    leftHeld = false;
                                }
                            } else {
                                lastStateChanges = fighters[opponentIndex].stateChanges;
                                guardHeld = true;
                            }
                        }

                        restoreOpponent();
                    }

                    // idleTicks counts ticks that reach here with guardHeld clear. While idleTicks
                    // is below 10, guardHeld is forced on. The script and attack choices below all
                    // need guardHeld clear, so they wait until idleTicks reaches 10.
                    if (!guardHeld) {
                        idleTicks++;
                    } else {
                        idleTicks = 0;
                    }

                    if (idleTicks < 10) {
                        guardHeld = true;
                    }

                    // Opponent states 3, 8 and 16, the same ones the uppercut counter answers,
                    // cancel a running script and rewind it.
                    if (fighters[opponentIndex].state == 3 || fighters[opponentIndex].state == 8 || fighters[opponentIndex].state == 16) {
                        scripting = false;
                        scriptStep = 0;
                    }

                    // A step is fed only on ticks where guardHeld stayed clear, so guarding pauses
                    // the script without losing its place.
                    if (!guardHeld && scripting) {
                        // inputBits is overwritten rather than added to, so a step of 0 clears the
                        // previous step's bits.
                        inputBits = script[scriptIndex][scriptStep][0];
                        // On the last step scripting is cleared. The step counter still advances
                        // to 5, but it is rewound before the next start.
                        if (script[scriptIndex].length - 1 == scriptStep) {
                            scripting = false;
                        }

                        scriptStep++;
                    }

                    // skill is a percentage. A value of 20 acts on about one tick in five, 100
                    // on every tick. The choices run only while this fighter faces the opponent,
                    // has guardHeld clear and is not scripting. Equal xPosition counts as neither side, so
                    // nothing is chosen.
                    if (randomInt(100) < skill) {
                        if ((xPosition - fighters[opponentIndex].xPosition < 0 && facingRight || xPosition - fighters[opponentIndex].xPosition > 0 && !facingRight) && !guardHeld && !scripting) {
                            // In state 4 at close range (v under the square of 60% of
                            // approachRange), it picks kickHeld 60% of the time unless the
                            // opponent is in state 3, else punchHeld. State 4 always returns
                            // here, so the later choices never run in it.
                            if (state == 4) {
                                // With approachRange 157, 60% is 94, so v must be under 8836.
                                if (v < (approachRange * 60 / 100) * (approachRange * 60 / 100)) {
                                    // A kick 60% of the time unless the opponent is in state 3,
                                    // otherwise a punch.
                                    if (randomInt(100) < 60 && fighters[opponentIndex].state != 3) {
                                        kickHeld = true;
                                        return;
                                    }

                                    punchHeld = true;
                                }

                                return;
                            }

                            // The chance to start the script grows with distance: 2 + v / (2 *
                            // height²) out of 200. With height 45 and the fighters 90
                            // pixels apart, 8100 / 4050 = 2, so 4 in 200. At close range it is 2
                            // in 200.
                            if (randomInt(200) < v / (height * height * 2) + 2) {
                                // Starting the script does not end the tick. An attack below may
                                // still be chosen, and the first step is fed on a later tick.
                                scripting = true;
                                scriptIndex = 0;
                                scriptStep = 0;
                            }

                            // The checks below run in order, and the first success returns. Each
                            // percentage therefore applies only after the earlier checks failed.
                            // Each bound adds both fighters' width and a 2-pixel margin to
                            // the move's range.
                            if (v < (kickReach2 + fighters[opponentIndex].width + width + 2) * (kickReach2 + fighters[opponentIndex].width + width + 2)
                                    && v > (punchReach2 + fighters[opponentIndex].width + width + 2)
                                            * (punchReach2 + fighters[opponentIndex].width + width + 2)
                                    && fighters[opponentIndex].state != 4 && randomInt(100) < 60) {
                                // Kick band example with height 45 and both widths 18: the kick
                                // bound is 33 + 38 = 71 and the punch bound 24 + 38 = 62. So the
                                // kick fires for distances between 62 and 71, 60% of the time, and
                                // never against state 4.
                                kickHeld = true;
                                return;
                            }

                            if (v < (sweepReach + fighters[opponentIndex].width + width + 2) * (sweepReach + fighters[opponentIndex].width + width + 2)
                                    && fighters[opponentIndex].state != 4 && randomInt(100) < 22) {
                                // Sweep: a kick while holding the key away from the facing side,
                                // within 36 + 38 = 74 in that example, 22% of the time.
                                kickHeld = true;
                                if (!facingRight) {
                                    rightHeld = true;
                                    return;
                                }

                                leftHeld = true;
                                return;
                            }

                            if (v < (punchReach2 + fighters[opponentIndex].width + width + 2) * (punchReach2 + fighters[opponentIndex].width + width + 2)
                                    && randomInt(100) < 30) {
                                // Plain punch within 62 in that example, 30% of the time.
                                punchHeld = true;
                                return;
                            }

                            if (v < (uppercutOffset2 + fighters[opponentIndex].width + width + 2) * (uppercutOffset2 + fighters[opponentIndex].width + width + 2)
                                    && randomInt(100) < 50) {
                                // Crouch punch within 20 + 38 = 58 in that example, 50% of the
                                // time.
                                punchHeld = true;
                                crouchHeld = true;
                                return;
                            }

                            if (v < (punchReach2 + fighters[opponentIndex].width + width + 2) * (punchReach2 + fighters[opponentIndex].width + width + 2)
                                    && fighters[opponentIndex].state != 4 && randomInt(100) < 80) {
                                // Crouch kick within the punch bound, 80% of the time, never
                                // against state 4. When every roll fails, nothing is chosen this
                                // tick.
                                kickHeld = true;
                                crouchHeld = true;
                                return;
                            }
                        }
                    }

                }

                // Sets the name, per-move powers, health and every range for this type. All ranges
                // are whole-number percentages of height, rounded down.
                public final void initStats() {
                    // All ranges scale with height, which is half of 90% of the first frame's
                    // height. A 100-pixel frame gives 45, so runSpeed = 11, punchReach2 = 24 and
                    // approachRange = 157. width is half of 60% of the frame's width.
                    height = sprites[0][0].getHeight() * 90 / 100 / 2;
                    // A 60-pixel-wide frame gives 36 / 2 = 18.
                    width = sprites[0][0].getWidth() * 60 / 100 / 2;
                    // halfWidth takes the same value as width.
                    halfWidth = width;
                    name = "Глюкоза";
                    // Powers for the seven move kinds. Type 1 uses these same values, and type 2
                    // its own.
                    punchPower = 30;
                    uppercutPower = 75;
                    airPunchPower = 45;
                    kickPower = 30;
                    sweepPower = 30;
                    lowKickPower = 30;
                    airKickPower = 50;
                    maxHealth = 1000;
                    health = 1000;
                    // With height 45, jumpSpeedX is 15, jumpSpeedY 40 and gravity 7.
                    runSpeed = 25 * height / 100;
                    jumpSpeedX = 35 * height / 100;
                    jumpSpeedY = 90 * height / 100;
                    gravity = 17 * height / 100;
                    // With height 45 the punch values are 4, 15, 24, 31 and 13, and the kick
                    // values 9, 22, 33 and 18.
                    punchReach0 = height * 10 / 100;
                    punchReach1 = height * 35 / 100;
                    punchReach2 = height * 55 / 100;
                    punchBottom = height * 70 / 100;
                    punchTop = height * 30 / 100;
                    kickReach0 = height * 20 / 100;
                    kickReach1 = height * 50 / 100;
                    kickReach2 = height * 75 / 100;
                    kickHeight = height * 40 / 100;
                    // With height 45 the uppercut offsets are 4, 13 and 20, and the sweep values
                    // 36 and 18.
                    uppercutOffset0 = 10 * height / 100;
                    uppercutOffset1 = 30 * height / 100;
                    uppercutOffset2 = 45 * height / 100;
                    sweepReach = 80 * height / 100;
                    sweepHeight = 40 * height / 100;
                    // The air boxes are height percentages too. airPunchTop is the only negative
                    // one, -9 with height 45.
                    airKickLeft = 10 * height / 100;
                    airKickRight = 80 * height / 100;
                    airKickTop = 40 * height / 100;
                    airKickBottom = 80 * height / 100;
                    airPunchLeft = 30 * height / 100;
                    airPunchRight = 100 * height / 100;
                    airPunchTop = -20 * height / 100;
                    airPunchBottom = 20 * height / 100;
                    // weight divides the launch values an opponent applies to this fighter.
                    // With height 45, airLaunchY is 2700, and 2700 / 120 gives a vertical
                    // speed of 22.
                    weight = 120;
                    // Push and launch values use percentages 100 times larger. With height 45,
                    // punchPush is 2025 and kickPush 2700.
                    punchPush = 4500 * height / 100;
                    kickPush = 6000 * height / 100;
                    sweepPush = 3000 * height / 100;
                    uppercutLaunchX = 3000 * height / 100;
                    uppercutLaunchY = 9000 * height / 100;
                    lowKickPush = 2000 * height / 100;
                    airPunchLaunchX = 4000 * height / 100;
                    airPunchLaunchY = 6000 * height / 100;
                    // With height 45, airLaunchX is 1800 and airLaunchY 2700. resolveSpecialHit
                    // divides them by the opponent's weight.
                    airLaunchX = 4000 * height / 100;
                    airLaunchY = 6000 * height / 100;
                    approachRange = 350 * height / 100;
                }

                // Each on hook forwards to the Actor helper with the matching name. onSlide is the
                // only one whose helper is named differently, updateKnockAnim.
                public final void onCrouch() {
                    updateCrouchAnim();
                }

                public final void onStand() {
                    updateStandAnim();
                }

                public final void onJump() {
                    updateJumpAnim();
                }

                public final void onLeap() {
                    updateLeapAnim();
                }

                public final void onWalk() {
                    updateWalkAnim();
                }

                public final void onCrouchGuard() {
                    updateCrouchGuardAnim();
                }

                public final void onGuard() {
                    updateGuardAnim();
                }

                public final void onPunch(int p) {
                    updatePunchAnim(p);
                }

                public final void onUppercut(int p) {
                    updateUppercutAnim(p);
                }

                public final void onAirPunch(int p) {
                    updateAirPunchAnim(p);
                }

                public final void onLeapPunch(int p) {
                    updateLeapPunchAnim(p);
                }

                public final void onKick(int p) {
                    updateKickAnim(p);
                }

                public final void onSweep(int p) {
                    updateSweepAnim(p);
                }

                public final void onAirKick(int p) {
                    updateAirKickAnim(p);
                }

                public final void onLeapKick(int p) {
                    updateLeapKickAnim(p);
                }

                public final void onSlide(int p) {
                    updateKnockAnim(p);
                }

                public final void onLowKick(int p) {
                    updateLowKickAnim(p);
                }

                public final void onStun() {
                    updateStunAnim();
                }

                public final void onRecoil() {
                    updateRecoilAnim();
                }

                public final void onKnockback() {
                    updateKnockbackAnim();
                }

                public final void onSwept() {
                    updateSweptAnim();
                }

                public final void onCrouchHit() {
                    updateCrouchHitAnim();
                }

                public final void onDeath() {
                    updateDeathAnim();
                }

                // matchScript and advanceScript run only in states 0 and 1, and the result is 0 in
                // every state.
                public final int updateCombo() {
                    if (state == 1 || state == 0) {
                        matchScript();
                        advanceScript();
                    }
                    return 0;
                }

                // Only state 28 deals damage: 50 health each time this is reached, and the result
                // is 1. Opponents in the listed states are sent to state 24 with airLaunchY upward
                // and airLaunchX in this fighter's facing direction. The three case groups do the
                // same thing, so keep them in step. Other opponent states only take the damage.
                public final int resolveSpecialHit() {
                    // Any state other than 28 returns 0 with no effect.
                    switch (state) {
                    default:
                        return 0;
                    case 28:
                        fighters[opponentIndex].health -= 50;
                        switch (fighters[opponentIndex].state) {
                        default:
                            break;
                        case 0:
                        case 1:
                        case 6:
                        case 7:
                        case 13:
                            fighters[opponentIndex].state = 24;
                            // Launch speed is this fighter's airLaunchY over the target's weight.
                            // 2700 against weight 150 gives 18.
                            fighters[opponentIndex].velocityY = airLaunchY / fighters[opponentIndex].weight;
                            // The horizontal launch follows this fighter's facing, positive when
                            // it faces right. 1800 against weight 120 gives 15.
                            if (facingRight) {
                                fighters[opponentIndex].velocityX = airLaunchX / fighters[opponentIndex].weight;
                            } else {
                                fighters[opponentIndex].velocityX = -airLaunchX / fighters[opponentIndex].weight;
                            }
                            break;

                        case 3:
                        case 4:
                        case 8:
                        case 9:
                        case 16:
                        case 17:
                            fighters[opponentIndex].state = 24;
                            fighters[opponentIndex].velocityY = airLaunchY / fighters[opponentIndex].weight;
                            if (facingRight) {
                                fighters[opponentIndex].velocityX = airLaunchX / fighters[opponentIndex].weight;
                            } else {
                                fighters[opponentIndex].velocityX = -airLaunchX / fighters[opponentIndex].weight;
                            }
                            break;

                        case 5:
                        case 10:
                            fighters[opponentIndex].state = 24;
                            fighters[opponentIndex].velocityY = airLaunchY / fighters[opponentIndex].weight;
                            if (facingRight) {
                                fighters[opponentIndex].velocityX = airLaunchX / fighters[opponentIndex].weight;
                            } else {
                                fighters[opponentIndex].velocityX = -airLaunchX / fighters[opponentIndex].weight;
                            }
                            break;

                        case 20:
                        case 21:
                            // States 20 and 21 are handled only while this fighter's own
                            // pushVelocity is 0.
                            if (pushVelocity == 0) {
                                // When the two face each other, the target gets pushVelocity at
                                // half launch speed, 1800 / 120 / 2 = 7, and this fighter drops
                                // back to state 0 with hitState -1.
                                if (facingRight != fighters[opponentIndex].facingRight) {
                                    fighters[opponentIndex].health += 41;
                                    if (facingRight) {
                                        fighters[opponentIndex].pushVelocity = airLaunchX / fighters[opponentIndex].weight / 2;
                                    } else {
                                        fighters[opponentIndex].pushVelocity = -airLaunchX / fighters[opponentIndex].weight / 2;
                                    }
                                    state = 0;
                                    hitState = -1;
                                } else {
                                    // When both face the same way, the target is turned around
                                    // with flipDirection and sent to state 24.
                                    fighters[opponentIndex].flipDirection();
                                    fighters[opponentIndex].state = 24;
                                    fighters[opponentIndex].velocityY = airLaunchY / fighters[opponentIndex].weight;
                                    if (facingRight) {
                                        fighters[opponentIndex].velocityX = airLaunchY / fighters[opponentIndex].weight;
                                    } else {
                                        fighters[opponentIndex].velocityX = -airLaunchY / fighters[opponentIndex].weight;
                                    }
                                }
                            }
                            break;
                        }
                        // Returns 1 whenever the state is 28, whatever the opponent's state.
                        return 1;
                    }
                }

                // Sets the opponent's underAttack to whether this fighter is in state 28. In that
                // state it also runs the low-charge helper with p. It always returns 0.
                public final int updateSpecial(int p) {
                    // Set first and cleared in the default case, so only state 28 leaves it true.
                    fighters[opponentIndex].underAttack = true;
                    switch (state) {
                    case 28:
                        updateLowChargeAnim(p);
                        break;

                    default:
                        fighters[opponentIndex].underAttack = false;
                        break;
                    }
                    return 0;
                }
            };
            break;

        case 1:
            // Fighter type 1. It differs from type 0 in max health 900, width from 70% of the
            // width, kickReach2 80%, uppercutOffset2 64%, approachRange 400%, jumpSpeedY 88%,
            // weight 150 and script bit 4 in place of 8.
            fighters[slot] = new Actor(this) {
                // Same fields and starting values as type 0.
                public final int[][][] script;
                public boolean scripting;
                public int scriptIndex;
                public int scriptStep;
                public boolean aggressive;
                public int idleTicks;
                public int lastStateChanges;
                public int approachRange;
                { 
                    // Uses bit 4 where type 0 uses 8, the bit a direction key adds when it points
                    // away from the facing side.
                    script = new int[][][]{{{4, 5}, {0, 5}, {4, 5}, {0, 5}, {16, 28}}};
                    scripting = false;
                    scriptIndex = 0;
                    scriptStep = 0;
                    aggressive = false;
                    idleTicks = 0;
                    lastStateChanges = 1000000;
                    scriptTable = script;
                }

                public final void loadSprites() {
                    pakPath = "/res/svin.pak";
                    health = 0;
                    maxHealth = 52;
                    // Same 29-row table and frame calls as type 0, read from this type's pak.
                    sprites = new Image[29][];
                    resourceLoader.openPak(pakPath, (byte) 41, getClass());
                    loadFrames(0, 0, 3);
                    loadFrames(5, 5, 1);
                    loadFrames(1, 8, 8);
                    loadFrames(3, 18, 1);
                    loadFrames(21, 30, 1);
                    loadFrames(20, 33, 1);
                    loadFrames(7, 36, 5);
                    loadFrames(13, 43, 3);
                    loadFrames(15, 50, 5);
                    loadFrames(6, 59, 3);
                    loadFrames(10, 65, 2);
                    loadFrames(9, 69, 1);
                    loadFrames(17, 72, 1);
                    loadFrames(22, 78, 1);
                    loadFrames(27, 81, 4);
                    loadFrames(25, 88, 4);
                    loadFrames(24, 98, 5);
                    loadFrames(26, 106, 1);
                    // This type ends at 900, matching its initStats.
                    health = 900;
                    maxHealth = 900;
                }

                // Same decisions as type 0's runAi. Only this type's initStats values change the
                // ranges.
                public final void runAi() {
                    resetFlags();
                    int v = (xPosition - fighters[opponentIndex].xPosition) * (xPosition - fighters[opponentIndex].xPosition);
                    if (randomInt(1000) < 50) {
                        aggressive = true;
                    }

                    if (randomInt(1000) < 20) {
                        aggressive = false;
                    }

                    if (aggressive) {
                        // With height 45, approachRange is 180, and a 60-pixel frame gives width
                        // 21. So the jump window runs from 170 to 190, exclusive.
                        if (v < (approachRange + width / 2) * (approachRange + width / 2)
                                && v > (approachRange - width / 2) * (approachRange - width / 2)) {
                            jumpHeld = true;
                        }

                        if (xPosition < fighters[opponentIndex].xPosition)
                            rightHeld = true;
                        else {
                            leftHeld = true;
                        }
                    }

                    if (underAttack) {
                        int savedX;
                        savedX = xPosition;
                        updateHitBox();
                        if (!opponentWillHit() && randomInt(100) < skill) {
                            // Counter-kick bound with kickReach2 36 and widths 18 and 21: 36 + 40
                            // = 76, so v can be up to 5776.
                            if (fighters[opponentIndex].state == 7 && randomInt(100) < 35
                                    && v <= (kickReach2 + fighters[opponentIndex].width + width + 1)
                                            * (kickReach2 + fighters[opponentIndex].width + width + 1)) {
                                kickHeld = true;
                                restoreOpponent();
                                return;
                            }

                            // Uppercut counter bound: 28 + 18 + 21 + 2 = 69.
                            if ((fighters[opponentIndex].state == 3 || fighters[opponentIndex].state == 8 || fighters[opponentIndex].state == 16)
                                    && v < (uppercutOffset2 + fighters[opponentIndex].width + width + 2)
                                            * (uppercutOffset2 + fighters[opponentIndex].width + width + 2)) {
                                punchHeld = true;
                                crouchHeld = true;
                                restoreOpponent();
                                return;
                            }
                        }

                        restoreOpponent();
                        if (leftHeld) {
                            xPosition -= runSpeed;
                        }

                        if (rightHeld) {
                            xPosition += runSpeed;
                        }

                        v = (xPosition - fighters[opponentIndex].xPosition) * (xPosition - fighters[opponentIndex].xPosition);
                        updateHitBox();
                        xPosition = savedX;
                        if (opponentWillHit() && (randomInt(100) < skill || idleTicks == 0)) {
                            if (fighters[opponentIndex].sweepFlag == 1) {
                                crouchHeld = true;
                                guardHeld = true;
                            } else if (randomInt(100) < 50 && lastStateChanges != fighters[opponentIndex].stateChanges) {
                                jumpHeld = true;
                                if (!fighters[opponentIndex].facingRight) {
                                    leftHeld = true;
                                    rightHeld = false;
                                } else {
                                    rightHeld = true;
                                    leftHeld = false;
                                }
                            } else {
                                lastStateChanges = fighters[opponentIndex].stateChanges;
                                guardHeld = true;
                            }
                        }

                        restoreOpponent();
                    }

                    if (!guardHeld) {
                        idleTicks++;
                    } else {
                        idleTicks = 0;
                    }

                    if (idleTicks < 10) {
                        guardHeld = true;
                    }

                    if (fighters[opponentIndex].state == 3 || fighters[opponentIndex].state == 8 || fighters[opponentIndex].state == 16) {
                        scripting = false;
                        scriptStep = 0;
                    }

                    if (!guardHeld && scripting) {
                        inputBits = script[scriptIndex][scriptStep][0];
                        if (script[scriptIndex].length - 1 == scriptStep) {
                            scripting = false;
                        }

                        scriptStep++;
                    }

                    if (randomInt(100) < skill) {
                        if ((xPosition - fighters[opponentIndex].xPosition < 0 && facingRight || xPosition - fighters[opponentIndex].xPosition > 0 && !facingRight) && !guardHeld && !scripting) {
                            if (state == 4) {
                                // 60% of 180 is 108, so v must be under 11664.
                                if (v < (approachRange * 60 / 100) * (approachRange * 60 / 100)) {
                                    if (randomInt(100) < 60 && fighters[opponentIndex].state != 3) {
                                        kickHeld = true;
                                        return;
                                    }

                                    punchHeld = true;
                                }

                                return;
                            }

                            // With height 45 the divisor is 4050, as for type 0.
                            if (randomInt(200) < v / (height * height * 2) + 2) {
                                scripting = true;
                                scriptIndex = 0;
                                scriptStep = 0;
                            }

                            // Kick band with these sizes: between 24 + 41 = 65 and 36 + 41 = 77.
                            if (v < (kickReach2 + fighters[opponentIndex].width + width + 2) * (kickReach2 + fighters[opponentIndex].width + width + 2)
                                    && v > (punchReach2 + fighters[opponentIndex].width + width + 2)
                                            * (punchReach2 + fighters[opponentIndex].width + width + 2)
                                    && fighters[opponentIndex].state != 4 && randomInt(100) < 60) {
                                kickHeld = true;
                                return;
                            }

                            // Sweep bound 36 + 41 = 77, equal to this type's kick bound.
                            if (v < (sweepReach + fighters[opponentIndex].width + width + 2) * (sweepReach + fighters[opponentIndex].width + width + 2)
                                    && fighters[opponentIndex].state != 4 && randomInt(100) < 22) {
                                kickHeld = true;
                                if (!facingRight) {
                                    rightHeld = true;
                                    return;
                                }

                                leftHeld = true;
                                return;
                            }

                            if (v < (punchReach2 + fighters[opponentIndex].width + width + 2) * (punchReach2 + fighters[opponentIndex].width + width + 2)
                                    && randomInt(100) < 30) {
                                punchHeld = true;
                                return;
                            }

                            // Uppercut bound 28 + 41 = 69.
                            if (v < (uppercutOffset2 + fighters[opponentIndex].width + width + 2) * (uppercutOffset2 + fighters[opponentIndex].width + width + 2)
                                    && randomInt(100) < 50) {
                                punchHeld = true;
                                crouchHeld = true;
                                return;
                            }

                            if (v < (punchReach2 + fighters[opponentIndex].width + width + 2) * (punchReach2 + fighters[opponentIndex].width + width + 2)
                                    && fighters[opponentIndex].state != 4 && randomInt(100) < 80) {
                                kickHeld = true;
                                crouchHeld = true;
                                return;
                            }
                        }
                    }

                }

                // Same derivations as type 0, with the differences below.
                public final void initStats() {
                    height = sprites[0][0].getHeight() * 90 / 100 / 2;
                    // 70% instead of 60%: a 60-pixel frame gives 42 / 2 = 21.
                    width = sprites[0][0].getWidth() * 70 / 100 / 2;
                    halfWidth = width;
                    name = "Офицер Свин";
                    punchPower = 30;
                    uppercutPower = 75;
                    airPunchPower = 45;
                    kickPower = 30;
                    sweepPower = 30;
                    lowKickPower = 30;
                    airKickPower = 50;
                    maxHealth = 900;
                    health = 900;
                    runSpeed = 25 * height / 100;
                    jumpSpeedX = 35 * height / 100;
                    // 88% gives 39 with height 45, against type 0's 40.
                    jumpSpeedY = 88 * height / 100;
                    gravity = 17 * height / 100;
                    punchReach0 = height * 10 / 100;
                    punchReach1 = height * 35 / 100;
                    punchReach2 = height * 55 / 100;
                    punchBottom = height * 70 / 100;
                    punchTop = height * 30 / 100;
                    kickReach0 = height * 20 / 100;
                    kickReach1 = height * 50 / 100;
                    // 80% gives 36 with height 45, against type 0's 33.
                    kickReach2 = height * 80 / 100;
                    kickHeight = height * 40 / 100;
                    uppercutOffset0 = 10 * height / 100;
                    uppercutOffset1 = 30 * height / 100;
                    // 64% gives 28 with height 45, against type 0's 20.
                    uppercutOffset2 = 64 * height / 100;
                    sweepReach = 80 * height / 100;
                    sweepHeight = 40 * height / 100;
                    airKickLeft = 10 * height / 100;
                    airKickRight = 80 * height / 100;
                    airKickTop = 40 * height / 100;
                    airKickBottom = 80 * height / 100;
                    airPunchLeft = 30 * height / 100;
                    airPunchRight = 100 * height / 100;
                    airPunchTop = -20 * height / 100;
                    airPunchBottom = 20 * height / 100;
                    // With height 45, airLaunchY 2700 / 150 gives 18, so this fighter is
                    // launched lower than type 0.
                    weight = 150;
                    punchPush = 4500 * height / 100;
                    kickPush = 6000 * height / 100;
                    sweepPush = 3000 * height / 100;
                    uppercutLaunchX = 3000 * height / 100;
                    uppercutLaunchY = 9000 * height / 100;
                    lowKickPush = 2000 * height / 100;
                    airPunchLaunchX = 4000 * height / 100;
                    airPunchLaunchY = 6000 * height / 100;
                    airLaunchX = 4000 * height / 100;
                    airLaunchY = 6000 * height / 100;
                    // 400% gives 180 with height 45, against type 0's 157.
                    approachRange = 400 * height / 100;
                }

                // The hooks forward exactly as in type 0.
                public final void onCrouch() {
                    updateCrouchAnim();
                }

                public final void onStand() {
                    updateStandAnim();
                }

                public final void onJump() {
                    updateJumpAnim();
                }

                public final void onLeap() {
                    updateLeapAnim();
                }

                public final void onWalk() {
                    updateWalkAnim();
                }

                public final void onCrouchGuard() {
                    updateCrouchGuardAnim();
                }

                public final void onGuard() {
                    updateGuardAnim();
                }

                public final void onPunch(int p) {
                    updatePunchAnim(p);
                }

                public final void onUppercut(int p) {
                    updateUppercutAnim(p);
                }

                public final void onAirPunch(int p) {
                    updateAirPunchAnim(p);
                }

                public final void onLeapPunch(int p) {
                    updateLeapPunchAnim(p);
                }

                public final void onKick(int p) {
                    updateKickAnim(p);
                }

                public final void onSweep(int p) {
                    updateSweepAnim(p);
                }

                public final void onAirKick(int p) {
                    updateAirKickAnim(p);
                }

                public final void onLeapKick(int p) {
                    updateLeapKickAnim(p);
                }

                public final void onSlide(int p) {
                    updateKnockAnim(p);
                }

                public final void onLowKick(int p) {
                    updateLowKickAnim(p);
                }

                public final void onStun() {
                    updateStunAnim();
                }

                public final void onRecoil() {
                    updateRecoilAnim();
                }

                public final void onKnockback() {
                    updateKnockbackAnim();
                }

                public final void onSwept() {
                    updateSweptAnim();
                }

                public final void onCrouchHit() {
                    updateCrouchHitAnim();
                }

                public final void onDeath() {
                    updateDeathAnim();
                }

                // Same as type 0's updateCombo.
                public final int updateCombo() {
                    if (state == 1 || state == 0) {
                        matchScript();
                        advanceScript();
                    }
                    return 0;
                }

                // Same rules as type 0's resolveSpecialHit, with this type's launch values.
                public final int resolveSpecialHit() {
                    switch (state) {
                    default:
                        return 0;
                    case 28:
                        // 50 health per call, as in the other types.
                        fighters[opponentIndex].health -= 50;
                        switch (fighters[opponentIndex].state) {
                        default:
                            break;

                        case 0:
                        case 1:
                        case 6:
                        case 7:
                        case 13:
                            fighters[opponentIndex].state = 24;
                            fighters[opponentIndex].velocityY = airLaunchY / fighters[opponentIndex].weight;
                            if (facingRight) {
                                fighters[opponentIndex].velocityX = airLaunchX / fighters[opponentIndex].weight;
                            } else {
                                fighters[opponentIndex].velocityX = -airLaunchX / fighters[opponentIndex].weight;
                            }
                            break;

                        case 3:
                        case 4:
                        case 8:
                        case 9:
                        case 16:
                        case 17:
                            fighters[opponentIndex].state = 24;
                            fighters[opponentIndex].velocityY = airLaunchY / fighters[opponentIndex].weight;
                            if (facingRight) {
                                fighters[opponentIndex].velocityX = airLaunchX / fighters[opponentIndex].weight;
                            } else {
                                fighters[opponentIndex].velocityX = -airLaunchX / fighters[opponentIndex].weight;
                            }
                            break;

                        case 5:
                        case 10:
                            fighters[opponentIndex].state = 24;
                            fighters[opponentIndex].velocityY = airLaunchY / fighters[opponentIndex].weight;
                            if (facingRight) {
                                fighters[opponentIndex].velocityX = airLaunchX / fighters[opponentIndex].weight;
                            } else {
                                fighters[opponentIndex].velocityX = -airLaunchX / fighters[opponentIndex].weight;
                            }
                            break;

                        case 20:
                        case 21:
                            if (pushVelocity == 0) {
                                if (facingRight != fighters[opponentIndex].facingRight) {
                                    fighters[opponentIndex].health += 41;
                                    if (facingRight) {
                                        fighters[opponentIndex].pushVelocity = airLaunchX / fighters[opponentIndex].weight / 2;
                                    } else {
                                        fighters[opponentIndex].pushVelocity = -airLaunchX / fighters[opponentIndex].weight / 2;
                                    }
                                    state = 0;
                                    hitState = -1;
                                } else {
                                    fighters[opponentIndex].flipDirection();
                                    fighters[opponentIndex].state = 24;
                                    fighters[opponentIndex].velocityY = airLaunchY / fighters[opponentIndex].weight;
                                    if (facingRight) {
                                        fighters[opponentIndex].velocityX = airLaunchY / fighters[opponentIndex].weight;
                                    } else {
                                        fighters[opponentIndex].velocityX = -airLaunchY / fighters[opponentIndex].weight;
                                    }
                                }
                            }
                            break;
                        }
                        return 1;
                    }
                }

                // Same as type 0's updateSpecial except for the helper run in state 28.
                public final int updateSpecial(int p) {
                    fighters[opponentIndex].underAttack = true;
                    switch (state) {
                    case 28:
                        // updateKickChargeAnim here, where type 0 runs updateLowChargeAnim.
                        updateKickChargeAnim(p);
                        break;

                    default:
                        fighters[opponentIndex].underAttack = false;
                        break;
                    }
                    return 0;
                }


            };
            break;

        case 2:
            // Fighter type 2. It differs from type 0 in max health 800, punchPower 25, damage
            // values 60/50/35/25/25/55, jumpSpeedY 100%, approachRange 400% and weight 100.
            // Its script is the same as type 0's.
            fighters[slot] = new Actor(this){
                // Same fields and starting values as type 0.
                public final int[][][] script;
                public boolean scripting;
                public int scriptIndex;
                public int scriptStep;
                public boolean aggressive;
                public int idleTicks;
                public int lastStateChanges;
                public int approachRange;
                { 
                    // Identical to type 0's script.
                    script = new int[][][]{{{8, 5}, {0, 5}, {8, 5}, {0, 5}, {16, 28}}};
                    scripting = false;
                    scriptIndex = 0;
                    scriptStep = 0;
                    aggressive = false;
                    idleTicks = 0;
                    lastStateChanges = 1000000;
                    scriptTable = script;
                }

                public final void loadSprites() {
                    health = 0;
                    maxHealth = 51;
                    pakPath = "/res/samuraj.pak";
                    // Same frame layout as the other types, read from this type's pak.
                    sprites = new Image[29][];
                    resourceLoader.openPak(pakPath, (byte) 41, getClass());
                    loadFrames(0, 0, 3);
                    loadFrames(5, 5, 1);
                    loadFrames(1, 8, 8);
                    loadFrames(3, 18, 1);
                    loadFrames(21, 30, 1);
                    loadFrames(20, 33, 1);
                    loadFrames(7, 36, 5);
                    loadFrames(13, 43, 3);
                    loadFrames(15, 50, 5);
                    loadFrames(6, 59, 3);
                    loadFrames(10, 65, 2);
                    loadFrames(9, 69, 1);
                    loadFrames(17, 72, 1);
                    loadFrames(22, 78, 1);
                    loadFrames(27, 81, 4);
                    loadFrames(25, 88, 4);
                    loadFrames(24, 98, 5);
                    loadFrames(26, 106, 1);
                    // This type ends at 800, matching its initStats.
                    health = 800;
                    maxHealth = 800;
                }

                // Same decisions as type 0's runAi, with this type's ranges.
                public final void runAi() {
                    resetFlags();
                    int v = (xPosition - fighters[opponentIndex].xPosition) * (xPosition - fighters[opponentIndex].xPosition);
                    if (randomInt(1000) < 50) {
                        aggressive = true;
                    }

                    if (randomInt(1000) < 20) {
                        aggressive = false;
                    }

                    if (aggressive) {
                        // With height 45, approachRange 180 and width 18, the jump window runs
                        // from 171 to 189.
                        if (v < (approachRange + width / 2) * (approachRange + width / 2)
                                && v > (approachRange - width / 2) * (approachRange - width / 2)) {
                            jumpHeld = true;
                        }

                        if (xPosition < fighters[opponentIndex].xPosition)
                            rightHeld = true;
                        else {
                            leftHeld = true;
                        }
                    }

                    if (underAttack) {
                        int savedX;
                        savedX = xPosition;
                        updateHitBox();
                        if (!opponentWillHit() && randomInt(100) < skill) {
                            // The counter-kick bound is 33 + 18 + 18 + 1 = 70, as for type 0,
                            // because the reach and width percentages match.
                            if (fighters[opponentIndex].state == 7 && randomInt(100) < 35
                                    && v <= (kickReach2 + fighters[opponentIndex].width + width + 1)
                                            * (kickReach2 + fighters[opponentIndex].width + width + 1)) {
                                kickHeld = true;
                                restoreOpponent();
                                return;
                            }

                            if ((fighters[opponentIndex].state == 3 || fighters[opponentIndex].state == 8 || fighters[opponentIndex].state == 16)
                                    && v < (uppercutOffset2 + fighters[opponentIndex].width + width + 2)
                                            * (uppercutOffset2 + fighters[opponentIndex].width + width + 2)) {
                                punchHeld = true;
                                crouchHeld = true;
                                restoreOpponent();
                                return;
                            }
                        }

                        restoreOpponent();
                        if (leftHeld) {
                            xPosition -= runSpeed;
                        }

                        if (rightHeld) {
                            xPosition += runSpeed;
                        }

                        v = (xPosition - fighters[opponentIndex].xPosition) * (xPosition - fighters[opponentIndex].xPosition);
                        updateHitBox();
                        xPosition = savedX;
                        if (opponentWillHit() && (randomInt(100) < skill || idleTicks == 0)) {
                            if (fighters[opponentIndex].sweepFlag == 1) {
                                crouchHeld = true;
                                guardHeld = true;
                            } else if (randomInt(100) < 50 && lastStateChanges != fighters[opponentIndex].stateChanges) {
                                jumpHeld = true;
                                if (!fighters[opponentIndex].facingRight) {
                                    leftHeld = true;
                                    rightHeld = false;
                                } else {
                                    rightHeld = true;
                                    leftHeld = false;
                                }
                            } else {
                                lastStateChanges = fighters[opponentIndex].stateChanges;
                                guardHeld = true;
                            }
                        }

                        restoreOpponent();
                    }

                    if (!guardHeld) {
                        idleTicks++;
                    } else {
                        idleTicks = 0;
                    }

                    if (idleTicks < 10) {
                        guardHeld = true;
                    }

                    if (fighters[opponentIndex].state == 3 || fighters[opponentIndex].state == 8 || fighters[opponentIndex].state == 16) {
                        scripting = false;
                        scriptStep = 0;
                    }

                    if (!guardHeld && scripting) {
                        inputBits = script[scriptIndex][scriptStep][0];
                        if (script[scriptIndex].length - 1 == scriptStep) {
                            scripting = false;
                        }

                        scriptStep++;
                    }

                    if (randomInt(100) < skill) {
                        if ((xPosition - fighters[opponentIndex].xPosition < 0 && facingRight || xPosition - fighters[opponentIndex].xPosition > 0 && !facingRight) && !guardHeld && !scripting) {
                            if (state == 4) {
                                // 60% of 180 is 108, as for type 1.
                                if (v < (approachRange * 60 / 100) * (approachRange * 60 / 100)) {
                                    if (randomInt(100) < 60 && fighters[opponentIndex].state != 3) {
                                        kickHeld = true;
                                        return;
                                    }

                                    punchHeld = true;
                                }

                                return;
                            }

                            if (randomInt(200) < v / (height * height * 2) + 2) {
                                scripting = true;
                                scriptIndex = 0;
                                scriptStep = 0;
                            }

                            // Kick band of 62 to 71 with both widths 18, the same as type 0.
                            if (v < (kickReach2 + fighters[opponentIndex].width + width + 2) * (kickReach2 + fighters[opponentIndex].width + width + 2)
                                    && v > (punchReach2 + fighters[opponentIndex].width + width + 2)
                                            * (punchReach2 + fighters[opponentIndex].width + width + 2)
                                    && fighters[opponentIndex].state != 4 && randomInt(100) < 60) {
                                kickHeld = true;
                                return;
                            }

                            if (v < (sweepReach + fighters[opponentIndex].width + width + 2) * (sweepReach + fighters[opponentIndex].width + width + 2)
                                    && fighters[opponentIndex].state != 4 && randomInt(100) < 22) {
                                kickHeld = true;
                                if (!facingRight) {
                                    rightHeld = true;
                                    return;
                                }

                                leftHeld = true;
                                return;
                            }

                            if (v < (punchReach2 + fighters[opponentIndex].width + width + 2) * (punchReach2 + fighters[opponentIndex].width + width + 2)
                                    && randomInt(100) < 30) {
                                punchHeld = true;
                                return;
                            }

                            if (v < (uppercutOffset2 + fighters[opponentIndex].width + width + 2) * (uppercutOffset2 + fighters[opponentIndex].width + width + 2)
                                    && randomInt(100) < 50) {
                                punchHeld = true;
                                crouchHeld = true;
                                return;
                            }

                            if (v < (punchReach2 + fighters[opponentIndex].width + width + 2) * (punchReach2 + fighters[opponentIndex].width + width + 2)
                                    && fighters[opponentIndex].state != 4 && randomInt(100) < 80) {
                                kickHeld = true;
                                crouchHeld = true;
                                return;
                            }
                        }
                    }

                }

                public final void initStats() {
                    // Height and width come from the first frame in the same way as type 0.
                    height = sprites[0][0].getHeight() * 90 / 100 / 2;
                    width = sprites[0][0].getWidth() * 60 / 100 / 2;
                    halfWidth = width;
                    name = "Самурай";
                    // Against type 0 this is 5 less per punch, 15 less per uppercut, 5 more per
                    // air punch, kick and air kick, and 5 less per sweep and low kick.
                    punchPower = 25;
                    uppercutPower = 60;
                    airPunchPower = 50;
                    kickPower = 35;
                    sweepPower = 25;
                    lowKickPower = 25;
                    airKickPower = 55;
                    maxHealth = 800;
                    health = 800;
                    runSpeed = 25 * height / 100;
                    jumpSpeedX = 35 * height / 100;
                    // 100% gives 45 with height 45, the highest jump speed of the three types.
                    jumpSpeedY = 100 * height / 100;
                    gravity = 17 * height / 100;
                    punchReach0 = height * 10 / 100;
                    punchReach1 = height * 35 / 100;
                    punchReach2 = height * 55 / 100;
                    punchBottom = height * 70 / 100;
                    punchTop = height * 30 / 100;
                    kickReach0 = height * 20 / 100;
                    kickReach1 = height * 50 / 100;
                    kickReach2 = height * 75 / 100;
                    kickHeight = height * 40 / 100;
                    uppercutOffset0 = 10 * height / 100;
                    uppercutOffset1 = 30 * height / 100;
                    uppercutOffset2 = 45 * height / 100;
                    sweepReach = 80 * height / 100;
                    sweepHeight = 40 * height / 100;
                    airKickLeft = 10 * height / 100;
                    airKickRight = 80 * height / 100;
                    airKickTop = 40 * height / 100;
                    airKickBottom = 80 * height / 100;
                    airPunchLeft = 30 * height / 100;
                    airPunchRight = 100 * height / 100;
                    airPunchTop = -20 * height / 100;
                    airPunchBottom = 20 * height / 100;
                    // With height 45, airLaunchY 2700 / 100 gives 27, the highest launch of
                    // the three types.
                    weight = 100;
                    punchPush = 4500 * height / 100;
                    kickPush = 6000 * height / 100;
                    sweepPush = 3000 * height / 100;
                    uppercutLaunchX = 3000 * height / 100;
                    uppercutLaunchY = 9000 * height / 100;
                    lowKickPush = 2000 * height / 100;
                    airPunchLaunchX = 4000 * height / 100;
                    airPunchLaunchY = 6000 * height / 100;
                    airLaunchX = 4000 * height / 100;
                    airLaunchY = 6000 * height / 100;
                    // 400% gives 180, as in type 1.
                    approachRange = 400 * height / 100;
                }

                // The hooks forward exactly as in type 0.
                public final void onCrouch() {
                    updateCrouchAnim();
                }

                public final void onStand() {
                    updateStandAnim();
                }

                public final void onJump() {
                    updateJumpAnim();
                }

                public final void onLeap() {
                    updateLeapAnim();
                }

                public final void onWalk() {
                    updateWalkAnim();
                }

                public final void onCrouchGuard() {
                    updateCrouchGuardAnim();
                }

                public final void onGuard() {
                    updateGuardAnim();
                }

                public final void onPunch(int p) {
                    updatePunchAnim(p);
                }

                public final void onUppercut(int p) {
                    updateUppercutAnim(p);
                }

                public final void onAirPunch(int p) {
                    updateAirPunchAnim(p);
                }

                public final void onLeapPunch(int p) {
                    updateLeapPunchAnim(p);
                }

                public final void onKick(int p) {
                    updateKickAnim(p);
                }

                public final void onSweep(int p) {
                    updateSweepAnim(p);
                }

                public final void onAirKick(int p) {
                    updateAirKickAnim(p);
                }

                public final void onLeapKick(int p) {
                    updateLeapKickAnim(p);
                }

                public final void onSlide(int p) {
                    updateKnockAnim(p);
                }

                public final void onLowKick(int p) {
                    updateLowKickAnim(p);
                }

                public final void onStun() {
                    updateStunAnim();
                }

                public final void onRecoil() {
                    updateRecoilAnim();
                }

                public final void onKnockback() {
                    updateKnockbackAnim();
                }

                public final void onSwept() {
                    updateSweptAnim();
                }

                public final void onCrouchHit() {
                    updateCrouchHitAnim();
                }

                public final void onDeath() {
                    updateDeathAnim();
                }

                // Same as type 0's updateCombo.
                public final int updateCombo() {
                    if (state == 1 || state == 0) {
                        matchScript();
                        advanceScript();
                    }
                    return 0;
                }

                // Same rules as type 0's resolveSpecialHit, with this type's launch values.
                public final int resolveSpecialHit() {
                    switch (state) {
                    default:
                        return 0;
                    case 28:
                        fighters[opponentIndex].health -= 50;
                        switch (fighters[opponentIndex].state) {
                        default:
                            break;

                        case 0:
                        case 1:
                        case 6:
                        case 7:
                        case 13:
                            fighters[opponentIndex].state = 24;
                            fighters[opponentIndex].velocityY = airLaunchY / fighters[opponentIndex].weight;
                            if (facingRight) {
                                fighters[opponentIndex].velocityX = airLaunchX / fighters[opponentIndex].weight;
                            } else {
                                fighters[opponentIndex].velocityX = -airLaunchX / fighters[opponentIndex].weight;
                            }
                            break;

                        case 3:
                        case 4:
                        case 8:
                        case 9:
                        case 16:
                        case 17:
                            fighters[opponentIndex].state = 24;
                            fighters[opponentIndex].velocityY = airLaunchY / fighters[opponentIndex].weight;
                            if (facingRight) {
                                fighters[opponentIndex].velocityX = airLaunchX / fighters[opponentIndex].weight;
                            } else {
                                fighters[opponentIndex].velocityX = -airLaunchX / fighters[opponentIndex].weight;
                            }
                            break;

                        case 5:
                        case 10:
                            fighters[opponentIndex].state = 24;
                            fighters[opponentIndex].velocityY = airLaunchY / fighters[opponentIndex].weight;
                            if (facingRight) {
                                fighters[opponentIndex].velocityX = airLaunchX / fighters[opponentIndex].weight;
                            } else {
                                fighters[opponentIndex].velocityX = -airLaunchX / fighters[opponentIndex].weight;
                            }
                            break;

                        case 20:
                        case 21:
                            if (pushVelocity == 0) {
                                if (facingRight != fighters[opponentIndex].facingRight) {
                                    fighters[opponentIndex].health += 41;
                                    if (facingRight) {
                                        fighters[opponentIndex].pushVelocity = airLaunchX / fighters[opponentIndex].weight / 2;
                                    } else {
                                        fighters[opponentIndex].pushVelocity = -airLaunchX / fighters[opponentIndex].weight / 2;
                                    }
                                    state = 0;
                                    hitState = -1;
                                } else {
                                    fighters[opponentIndex].flipDirection();
                                    fighters[opponentIndex].state = 24;
                                    fighters[opponentIndex].velocityY = airLaunchY / fighters[opponentIndex].weight;
                                    if (facingRight) {
                                        fighters[opponentIndex].velocityX = airLaunchY / fighters[opponentIndex].weight;
                                    } else {
                                        fighters[opponentIndex].velocityX = -airLaunchY / fighters[opponentIndex].weight;
                                    }
                                }
                            }
                            break;
                        }
                        return 1;
                    }
                }

                // Same as the other types except for the helper run in state 28.
                public final int updateSpecial(int p) {
                    fighters[opponentIndex].underAttack = true;
                    switch (state) {
                    case 28:
                        // updateHighChargeAnim in this type.
                        updateHighChargeAnim(p);
                        break;

                    default:
                        fighters[opponentIndex].underAttack = false;
                        break;
                    }
                    return 0;
                }
            };
            break;
        }

        // run checks playerFlag for 0 to decide whether this slot's AI runs.
        fighters[slot].xPosition = startX;
        // drawX and drawY are what the trail records, so they start at the spawn point.
        fighters[slot].drawX = startX;
        fighters[slot].drawY = y;
        fighters[slot].playerFlag = playerFlag;
        // loading is set before the first update, as is firstTick.
        fighters[slot].loading = true;
        // setupRound spawns slot 0 facing right and slot 1 facing left.
        fighters[slot].facingRight = faceRight;

        // The first five trail entries start at the spawn point. Trails drawn before paint shifts
        // in real positions therefore stay on the fighter.
        for (int step = 0; step != 5; ++step) {
            fighters[slot].trailX[step] = fighters[slot].xPosition;
            fighters[slot].trailY[step] = y;
        }

        // loadSprites must come first. It loads frames, and initStats sizes every range from
        // sprites[0][0]. initStats also sets health and maxHealth to the fighter's maximum.
        fighters[slot].loadSprites();
        fighters[slot].initStats();
        // The fighter begins in state 0, with lastState matching.
        fighters[slot].state = 0;
        fighters[slot].lastState = 0;
        fighters[slot].firstTick = true;
    }

    /**
     * Returns 0 to bound - 1. The remainder of a signed int lies between -(bound - 1) and bound -
     * 1, and Math.abs folds it. bound must be positive, since 0 divides by zero.
     */
    public static final int randomInt(int bound) {
        return Math.abs(random.nextInt() % bound);
    }

    /**
     * Draws the logo centred on black, then the alpha overlay that fades it, and computes the
     * alpha for the next paint from stateTimer.
     */
    public final void drawLogoIntro(Graphics g) {
        g.setClip(0, 0, 176, 220);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 176, 220);
        // Anchor 3 centres the image on the screen centre, 88, 110.
        g.drawImage(logoImage, 88, 110, 3);

        // Every pixel of the 120 × 54 overlay passed to drawRGB is black with only the alpha set.
        for (int px = 0; px < logoPixels.length; px++) {
            // Shifting alpha into the top byte gives a black pixel: 128 gives 0x80000000, half
            // transparent.
            logoPixels[px] = logoAlpha << 24;
        }

        // The overlay starts at the image's top-left corner, so it covers the image exactly when
        // the image is 120 × 54. processAlpha true makes the alpha count.
        g.drawRGB(logoPixels, 0, 0, (176 - logoImage.getWidth()) / 2, (220 - logoImage.getHeight()) / 2, 120, 54, true);
        // Alpha for the next paint: 255 at tick 0, 127 at 8 and 0 from 16 to 64, then back up to
        // 255 at tick 80, when run leaves the state.
        if (stateTimer < 16)
            logoAlpha = (16 - stateTimer) * 255 / 16;
        else if (stateTimer > 64)
            logoAlpha = (stateTimer - 64) * 255 / 16;
        else
            logoAlpha = 0;
    }

    /**
     * Same fade as the logo, for the splash image and its 112 × 101 overlay.
     */
    public final void drawSplashIntro(Graphics g) {
        g.setClip(0, 0, 176, 220);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 176, 220);
        g.drawImage(splashImage, 88, 110, 3);

        // The same for the 112 × 101 splash overlay.
        for (int px = 0; px < splashPixels.length; px++) {
            splashPixels[px] = splashAlpha << 24;
        }

        // Drawn one pixel lower than the image's computed top.
        g.drawRGB(splashPixels, 0, 0, (176 - splashImage.getWidth()) / 2, (220 - splashImage.getHeight()) / 2 + 1, 112, 101, true);
        // Same alpha schedule as the logo.
        if (stateTimer < 16)
            splashAlpha = (16 - stateTimer) * 255 / 16;
        else if (stateTimer > 64)
            splashAlpha = (stateTimer - 64) * 255 / 16;
        else
            splashAlpha = 0;
    }
    
}
