/*
 * Drives a fixed 176 by 208 full-screen canvas. A thread started in the constructor runs a frame
 * loop of about 75 ms that first calls loadStage once per frame for stages 0 to 18 while a splash
 * and loading bar are painted. After that, each frame turns a pending key press into a menu action
 * through handleSelection, ticks the current menu, and sends any key release to it through
 * dispatchAction. Outside gameplay the key callbacks mostly just record the key and set keyPending
 * or releasePending for the loop; in gameplay (screenMode 1) they turn keys straight into keyState
 * bits. Shared static state ties it together: screenMode picks what paint draws, currentMenu the
 * page on screen, pendingAction the more-games page and enteringName the multi-tap name editor,
 * and when running becomes false the loop destroys the MIDlet.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Main game canvas and controller: owns menu state, rendering, input, and the main game loop.
public final class GameScreen extends FullCanvas {
    /**
     * Request object for the score upload started from the submit confirmation, kept together with
     * the thread that runs it.
     */
    private HttpRequestThread scoreRequest;

    private Thread scoreRequestThread;

    /**
     * Set when a score upload is started; while it is true, confirming the submit page again
     * starts no second request.
     */
    public boolean sending = false;

    /**
     * True once a name has been entered or the editor opened; the sound question checks it to
     * choose between name entry and the main menu.
     */
    public static boolean nameEntered = false;

    /**
     * Set by hideNotify only for the duration of pauseGame; the frame loop restarts menu music
     * only when it sees this flag together with soundOn.
     */
    public boolean hidden = false;

    /**
     * Whether sound is enabled; mirrors soundToggle, whose frame 0 is the "on" picture and frame 1
     * the "off" one.
     */
    public boolean soundOn = false;

    /**
     * Bit set of gameplay inputs read outside this class: outside mode 3 a press replaces it with
     * one bit, in mode 3 keys OR in their own bit so several can be held, and releases clear them.
     */
    public int keyState = 0;

    public static int screenMode = 0; // 0 menu, 1 gameplay, 2 score screen

    /**
     * Time of the last accepted press in mode 3; presses within keyRepeatDelay (300 ms) of it are
     * ignored by handleKeyAction.
     */
    public long lastKeyTime = System.currentTimeMillis();

    /**
     * Time of the press now being checked in handleKeyAction.
     */
    public long keyTime = 0;

    public int keyRepeatDelay = 300;

    /**
     * True after handleKeyAction accepted a press; clearKeyState consumes it on the next release.
     */
    public boolean keyAccepted = false;

    /**
     * Y passed to paint for centred menus that have no y of their own.
     */
    public static int menuOffset;

    public static int rowHeight;

    public boolean ready = true;

    public Thread gameThread = null;

    /**
     * The owning MIDlet, used for application properties, saving, loading, sound setup and
     * shutdown.
     */
    public static BPGameMIDlet midlet;

    public static int centerX;

    public static int lineHeight = 0;

    public static int defaultAlign = 1;

    /**
     * True during the loading frames, when the loop calls loadStage instead of handling menus; it
     * goes false after stage 18.
     */
    public boolean introPhase = true;

    /**
     * Cleared when introTime passes 3000 ms or loading ends; paint draws the splash and bar while
     * either this or introPhase is set.
     */
    public boolean splashActive = true;

    /**
     * Next stage number handed to loadStage; advanced once per intro frame and also the value
     * shown by the loading bar.
     */
    public int loadingStage = 0;

    /**
     * Index of the first of the two splash images; paint draws this entry and the one after it.
     */
    public int imageIndex = 0;

    /**
     * Intro time in ms, summed from the game engine's deltaTime each intro frame.
     */
    public long introTime = 0;

    /**
     * Splash pictures, drawn in pairs starting at imageIndex.
     */
    public static Image[] splashImages = null;

    /**
     * Frames from the engine for headers, borders, bars and the animated picture, set in stage 3;
     * several drawing methods check it for null.
     */
    public static Image[] uiImages;

    public int subState = 0;

    /**
     * 0 for the normal menus, 101 while the more-games page opened from the main menu is shown,
     * 102 while it is shown on the way out; handleSelection and paint branch on it.
     */
    public static int pendingAction = 0;

    /**
     * One image per more-games entry, loaded by loadMoreGames and indexed by moreGamesIndex.
     */
    public static Image[] moreGamesImages;

    /**
     * Starts true so the more-games item is created in stage 3; loadMoreGames clears it when no
     * images load, which keeps the item out of the main menu and makes exit quit directly.
     */
    public boolean hasMoreGames = true;

    /**
     * Application properties read by loadMoreGames, one per propertyCount.
     */
    public String[] appProperties;

    /**
     * Current more-games image, from 0 to moreGamesCount inclusive; left and right wrap at the
     * ends.
     */
    public int moreGamesIndex = 0;

    /**
     * Highest valid moreGamesIndex: the image count minus one, never below 0.
     */
    public int moreGamesCount = 0;

    public int propertyCount = 3;

    /**
     * Number of languages reported by GfxHelper in stage 2; language items are added to the
     * settings menus only when it is above 1.
     */
    public static int languageCount = 0;

    /**
     * Language index chosen by the player, -1 when none is set; at stage 18 a value of -1 sends
     * the first run through the language menu.
     */
    public static int savedLanguage = -1;

    /**
     * Set to -1 when the first-run language menu leads to the sound question; the first key there
     * resets it to 1 and clears nameEntered, and on that key right soft is not treated as back.
     */
    public static int cursorDir = 1;

    /**
     * Five entries per table, created in the constructor and cleared together by resetScores;
     * scoreTable 0, 1 and 2 select highScores, endlessScores and bestScores.
     */
    public static ScoreEntry[] highScores;

    public static ScoreEntry[] endlessScores;

    public static ScoreEntry[] bestScores;

    /**
     * Loop condition of the frame thread, cleared only by stopRunning.
     */
    public boolean running = true;

    public boolean keyDownSeen;

    /**
     * Rows read by drawAnimatedIcon with animStep as the row: column 0 is a backgroundFrames index
     * or -1 for no picture, columns 1 and 2 the x and y.
     */
    public static final int[][] sideButtonTable = { };

    /**
     * Position of uiImages[1], drawn by drawGradientBase only while showLabel is set.
     */
    public static final int[] iconPos = { 112, 53 };

    /**
     * Position of uiImages[2], drawn in the header of menus and of the more-games page.
     */
    public static final int[] labelPos = { 4, 6 };

    /**
     * Whether drawGradientBase adds the uiImages[1] picture; menus in neither of its two lists
     * keep the previous value.
     */
    public boolean showLabel = false;

    /**
     * Cycles 0 to 3 and selects uiImages[7 + animFrame]; animStep cycles 0 to 4 and selects the
     * sideButtonTable row; both advance once per drawAnimatedIcon call.
     */
    public static byte animFrame = 0;

    public static byte animStep = 0;
    /**
     * Entry shown on the ball-types help page, kept in 0..7 by scrollBallTypes and reset to 0 each
     * time a help page 4 is opened.
     */
    public int ballTypeIndex = 0;
    /**
     * Animation counter for the sending page, cycling 1 to 12 with one step per paint.
     */
    public int sendingTick = 1;
    /**
     * Last key code from keyPressed, translated by mapKey when the loop handles the press or
     * release; set to 0 when a screen switch should not see the key again.
     */
    public int lastKey = 0;
    /**
     * Handshake with the loop thread: keyPressed sets it and records lastKey, and later presses
     * are dropped until the loop has handled it and cleared it; releasePending does the same for
     * keyReleased.
     */
    public boolean keyPending = false;
    public boolean releasePending = false;
    /**
     * Extra loading-bar width in pixels, non-zero only during the repaint in setProgress.
     */
    public int progress = 0;
    /**
     * The menus and items below are built by loadStage in stages 3 to 5 and compared by identity
     * in handleSelection, drawBackground and paint.
     */
    public static Menu roundsMenu;
    public static MenuItem rounds2Item;
    public static MenuItem rounds3Item;
    public static MenuItem rounds4Item;
    public static Menu modeMenu;
    public static MenuItem timedItem;
    public static MenuItem endlessItem;
    public static MenuItem modeCItem;
    public static MenuItem twoPlayersItem;
    public static Menu scoresMenu;
    public static MenuItem timedScoresItem;
    public static MenuItem endlessScoresItem;
    public static MenuItem bestScoresItem;
    public static Menu helpMenu;
    public static MenuItem helpPage1Item;
    public static MenuItem helpPage2Item;
    public static MenuItem helpPage3Item;
    public static MenuItem helpPage4Item;
    public static Menu pauseHelpMenu;
    public static MenuItem pauseHelpPage1Item;
    public static MenuItem pauseHelpPage2Item;
    public static MenuItem pauseHelpPage3Item;
    public static MenuItem pauseHelpPage4Item;
    /**
     * Which table the score screen shows and which one is uploaded: 0, 1 or 2.
     */
    public int scoreTable = 0;
    /**
     * Menu or page now on screen; nearly all input and drawing branch on its identity.
     */
    public static Menu currentMenu;
    public static ScrollMenu soundMenu;
    public static Menu mainMenu;
    public static Menu pauseMenu;
    public static Menu settingsMenu;
    public static MenuItem nameItem;
    public static Menu pauseSettingsMenu;
    public static ScrollMenu exitConfirm;
    public static ScrollMenu pauseExitConfirm;
    public static ScrollMenu aboutPage;
    public static ScrollMenu confirmBack;
    public static ScrollMenu helpPage2;
    public static ScrollMenu helpPage1;
    public static ScrollMenu helpPage3;
    public static ScrollMenu helpPage4;
    public static ScrollMenu resetConfirm;
    public static ScrollMenu pauseHelpPage1;
    public static ScrollMenu pauseHelpPage3;
    public static ScrollMenu pauseHelpPage4;
    public static ScrollMenu pauseResetConfirm;
    public static ScrollMenu sendingPage;
    public static ScrollMenu submitConfirm;
    public static ScrollMenu sentPage;
    public static ScrollMenu errorPage;
    public static ScrollMenu pauseHelpPage2;
    public static MenuItem newGameItem;
    public static MenuItem continueItem;
    public static MenuItem resumeItem;
    public static MenuItem mainMenuItem;
    public static MenuItem settingsItem;
    public static MenuItem resetScoresItem;
    public static MenuItem helpItem;
    public static MenuItem aboutItem;
    public static MenuItem scoresItem;
    public static MenuItem moreGamesItem;
    public static MenuItem exitItem;
    public static FrameStrip soundToggle;
    public static FrameStrip musicToggle;
    public static Menu languageMenu;
    public static Menu pauseLanguageMenu;
    public static MenuItem[] languageItems;
    public static MenuItem languageItem;
    /**
     * True while the name editor is on screen; paint draws the name instead of a menu and mapKey
     * passes digit keys through unchanged for multi-tap.
     */
    public static boolean enteringName = true;
    /**
     * Name shown and saved; while editing it includes the '_' slots up to the cursor, and on
     * finishing they are removed.
     */
    public static String playerName = null;
    /**
     * Placeholder for an empty slot; compared with equals, so any Character holding '_' matches
     * it.
     */
    private Character cursorChar = new Character('_');
    /**
     * Nine editable slots, '_' where empty.
     */
    private Character[] nameChars;
    /**
     * Cursor slot in nameChars.
     */
    private int nameIndex = 5;

    /**
     * Letters cycled by each key, parallel to nameKeys: the key at nameKeys[k] cycles through
     * letterGroups[k], so '7' cycles through "PQRS".
     */
    private String[] letterGroups = { "", "", "", "", "", "PQRS", "", "WXYZ", " " };
    private int[] nameKeys = { '2', '3', '4', '5', '6', '7', '8', '9', '0' };
    /**
     * Code of the last multi-tap key; -100 once the cursor has moved on, so the same key then
     * starts a new letter. Its starting value is passed over because nameRepeat is true for the
     * first key.
     */
    private int lastNameKey = '0';
    /**
     * Mapped action waiting for updateName; -100 means none.
     */
    public static int pendingKey = -100;
    /**
     * Index into letterGroups for the current key, -100 when the key is not in nameKeys.
     */
    private int nameGroup = 0;
    /**
     * Position within the current group of the letter now in the slot.
     */
    private int nameGroupIndex = 0;
    private char[] nameBuffer;
    /**
     * Time of the last multi-tap key; after a second without a press updateName moves the cursor
     * on.
     */
    public long nameKeyTime;
    /**
     * Set by handleSelection before calling updateName so the pending key is processed exactly
     * once.
     */
    public boolean keyPressedFlag = false;
    /**
     * Cleared once the cursor is at slot 5, stopping further advances until a delete sets it
     * again.
     */
    public boolean nameCanAdvance = true;
    /**
     * True until the first letter key; it forces that key through the new-letter branch.
     */
    public boolean nameRepeat = true;
    /**
     * True when the editor was opened from the settings menu, so finishing returns there instead
     * of to the main menu.
     */
    public boolean changingName = false;

    /**
     * One table row: a score with a player name, starting at 0 and empty.
     */
    public static final class ScoreEntry {
        public int score = 0;

        public String name = "";
    }

    /**
     * Zeroes the score and empties the name in all five entries of each of the three tables;
     * called from both reset confirmation pages.
     */
    private static void resetScores() {
        for (int i = 0; i < 5; i++) {
            highScores[i].score = 0;
            highScores[i].name = "";

            endlessScores[i].score = 0;
            endlessScores[i].name = "";

            bestScores[i].score = 0;
            bestScores[i].name = "";
        }
    }

    /**
     * Draws the table picked by type 0, 1 or 2, with its title centred and only entry 0 listed,
     * name at x 16 and score at x 106; other values draw nothing. The three cases differ only in
     * title text and table.
     */
    private static void drawScoreScreen(Graphics g, int type) {
        String title, nameStr, scoreStr;

        switch (type) {
            case 0:
                // The title sits two lines below y 80 and the entry two lines below the title.
                int y = 80;
                title = GfxHelper.getText(26);
                // Centres the title on the 176-pixel width; a title wider than 172 pixels would
                // give x below 2 and is pinned at 2 instead.
                int x = (176 - GfxHelper.textWidth(title, 0, 0)) / 2;
                if (x < 2) x = 2;

                y += 2 * lineHeight;
                GfxHelper.drawString(title, x, y, 0, 0, g, 0);
                y += 2 * lineHeight;

                for (int i = 0; i < 1; i++) {
                    nameStr = highScores[i].name;
                    GfxHelper.drawString(nameStr, 16, y, 0, 0, g, 0);

                    // Pads the score with zeros to five digits: 7 gives "00007", 4321 gives
                    // "04321", and 12345 or more is shown as is.
                    scoreStr = (highScores[i].score < 10) ? "0000" + Integer.toString(highScores[i].score) :
                               (highScores[i].score < 100) ? "000" + Integer.toString(highScores[i].score) :
                               (highScores[i].score < 1000) ? "00" + Integer.toString(highScores[i].score) :
                               (highScores[i].score < 10000) ? "0" + Integer.toString(highScores[i].score) :
                               Integer.toString(highScores[i].score);

                    GfxHelper.drawString(scoreStr, 106, y, 0, 0, g, 0);
                    y += lineHeight;
                }
                break;

            case 1:
                y = 80;
                title = GfxHelper.getText(27);
                x = (176 - GfxHelper.textWidth(title, 0, 0)) / 2;
                if (x < 2) x = 2;

                y += 2 * lineHeight;
                GfxHelper.drawString(title, x, y, 0, 0, g, 0);
                y += 2 * lineHeight;

                for (int i = 0; i < 1; i++) {
                    nameStr = endlessScores[i].name;
                    GfxHelper.drawString(nameStr, 16, y, 0, 0, g, 0);

                    scoreStr = (endlessScores[i].score < 10) ? "0000" + Integer.toString(endlessScores[i].score) :
                               (endlessScores[i].score < 100) ? "000" + Integer.toString(endlessScores[i].score) :
                               (endlessScores[i].score < 1000) ? "00" + Integer.toString(endlessScores[i].score) :
                               (endlessScores[i].score < 10000) ? "0" + Integer.toString(endlessScores[i].score) :
                               Integer.toString(endlessScores[i].score);

                    GfxHelper.drawString(scoreStr, 106, y, 0, 0, g, 0);
                    y += lineHeight;
                }
                break;

            case 2:
                y = 80;
                title = GfxHelper.getText(52);
                x = (176 - GfxHelper.textWidth(title, 0, 0)) / 2;
                if (x < 2) x = 2;

                y += 2 * lineHeight;
                GfxHelper.drawString(title, x, y, 0, 0, g, 0);
                y += 2 * lineHeight;

                for (int i = 0; i < 1; i++) {
                    nameStr = bestScores[i].name;
                    GfxHelper.drawString(nameStr, 16, y, 0, 0, g, 0);

                    scoreStr = (bestScores[i].score < 10) ? "0000" + Integer.toString(bestScores[i].score) :
                               (bestScores[i].score < 100) ? "000" + Integer.toString(bestScores[i].score) :
                               (bestScores[i].score < 1000) ? "00" + Integer.toString(bestScores[i].score) :
                               (bestScores[i].score < 10000) ? "0" + Integer.toString(bestScores[i].score) :
                               Integer.toString(bestScores[i].score);

                    GfxHelper.drawString(scoreStr, 106, y, 0, 0, g, 0);
                    y += lineHeight;
                }
                break;
        }
    }

    /**
     * Creates the three five-entry score tables, stores the MIDlet, loads the splash images and
     * starts the frame thread; menus, texts and images are built later by loadStage on that
     * thread.
     */
    public GameScreen(BPGameMIDlet caller) {
        highScores = new ScoreEntry[5];
        endlessScores = new ScoreEntry[5];
        bestScores = new ScoreEntry[5];
        for (int i = 0; i < 5; i++) {
            highScores[i] = new ScoreEntry();
            endlessScores[i] = new ScoreEntry();
            bestScores[i] = new ScoreEntry();
        }

        // Horizontal centre of the 176-pixel screen, used as x for centred menus.
        centerX = 88;

        caller.getAppProperty("MIDlet-Version");

        midlet = caller;

        loadSplashImages();

        pendingAction = 0;
        enteringName = false;

        // The loop thread runs all menu logic and loading; the key callbacks hand it work through
        // keyPending and releasePending.
        gameThread = new Thread() {
            private GameScreen screen = GameScreen.this;
            private final long framePeriod = 75L; // ~13 FPS
            private long timeAcc;
            private long lastTime;
            private long elapsedTime;
            private long frameDelta;

            public final void run() {
                // Starting lastTime 100 ms in the past makes the first frame's wait come out at
                // the 1 ms minimum.
                lastTime = System.currentTimeMillis() - 100L;
                while (screen.running) {
                    if (screen.isShown()) {
                        // Restarts menu music after a hide only if the canvas was flagged hidden
                        // and sound is still on.
                        if (screen.hidden) {
                            if (screen.soundOn) {
                                BPGameMIDlet.playSound(BPGameMIDlet.MENU); //resumes music
                                screen.hidden = false;
                            }
                        }

                        // Since timeAcc becomes the current time, targetTime is simply now and
                        // frameDelta is the time since the previous frame ended.
                        elapsedTime = System.currentTimeMillis() - timeAcc;
                        timeAcc += elapsedTime;
                        long targetTime = timeAcc;
                        frameDelta = targetTime - lastTime;

                        try {
                            // Sleeps what is left of the 75 ms period, at least 1 ms: 30 ms of
                            // work gives a 45 ms sleep, 90 ms of work gives 1 ms.
                            Thread.sleep((framePeriod - frameDelta) > 1L ? framePeriod - frameDelta : 1L);
                        }
                        catch (InterruptedException ignored) {
                        }

                        lastTime = System.currentTimeMillis();

                        if (introPhase) {
                            screen.loadStage(screen.loadingStage); // loads one stage per intro frame
                            // The splash gives way to the loading bar after about three seconds,
                            // or when loading ends, whichever is first.
                            if (introTime > 3000L) {
                                screen.splashActive = false;
                            } else {
                                // deltaTime is refreshed by updateDeltaTime at the end of each
                                // painted frame.
                                introTime += BPGameMIDlet.gameEngine.deltaTime;
                            }

                            // Stages 0 to 18 each run once; after stage 18 the intro is over.
                            if (++screen.loadingStage > 18) {
                                screen.introPhase = false;
                                screen.splashActive = false;
                            }
                            // Keys pressed during loading are discarded so they cannot act on
                            // menus that do not exist yet.
                            screen.keyPending = false;
                            screen.releasePending = false;
                        } else {
                            if (!screen.ready) {
                                screen.ready = true;
                            }

                            // Presses are handled before the menu tick and releases after it, so a
                            // press and its release reach the menu in that order even within one
                            // frame.
                            if (screen.keyPending) {
                                // In gameplay the key was already turned into keyState by
                                // keyPressed; here only menu screens handle it.
                                if (screenMode != 1) { // In menu
                                    screen.handleSelection();
                                }
                                screen.keyPending = false;
                            }

                            screen.updateMenu();

                            if (screen.releasePending) {
                                screen.dispatchAction();
                                screen.releasePending = false;
                            }
                        }

                        // Paints synchronously so the frame is on screen before the engine's delta
                        // time is updated.
                        screen.repaint();
                        screen.serviceRepaints();
                        BPGameMIDlet.gameEngine.updateDeltaTime();
                    } else {
                        // Canvas is not shown
                        GameScreen.resumeGame();
                        // While the canvas is hidden the loop polls twice a second; the resumeGame
                        // call just before has already moved gameplay to the pause menu.
                        try {
                           Thread.sleep(500);
                        } catch (InterruptedException ignored) {}
                    }
                }
                // Once stopRunning has cleared running, the MIDlet is destroyed from this thread.
                GameScreen.midlet.destroyApp(true);
                GameScreen.midlet.notifyDestroyed();
            }
        };
        this.gameThread.start();
    }

    /**
     * Ends the frame loop after its current pass, after which the loop destroys the MIDlet.
     */
    private void stopRunning() {
        this.running = false;
    }

    /**
     * Switches gameplay to the pause menu and stops any scrolling the current menu was doing;
     * other screens are left as they are. Called from the loop while the canvas is hidden.
     */
    public static void resumeGame() {
        if (screenMode == 1) {
            screenMode = 0;
            currentMenu = pauseMenu;
        }

        if (currentMenu != null) {
            currentMenu.scrollDown = false;
            currentMenu.scrollUp = false;
        }
    }

    /**
     * The hidden flag is raised only around pauseGame, so by the time this returns both hidden and
     * soundOn are false and the loop's music-resume branch does not fire from this path.
     */
    public final void hideNotify() {
        this.hidden = true;
        this.pauseGame();
        this.hidden = false;
    }

    /**
     * Menu music restarts only under the conditions checked in resumeSound; gameplay stays silent.
     */
    public final void showNotify() {
        this.resumeSound();
    }

    /**
     * Turns sound off and shows the off frame, moves gameplay to the pause menu, stops menu
     * scrolling and drops any key waiting for the loop, so a key pressed before the hide does
     * nothing afterwards.
     */
    private void pauseGame() {
        this.soundOn = false;
        if (soundToggle != null) {
            soundToggle.frame = 1;
        }
        BPGameMIDlet.stopSound();

        if (screenMode == 1) {
            screenMode = 0;
            currentMenu = pauseMenu;
        }

        if (currentMenu != null) {
            currentMenu.scrollDown = false;
            currentMenu.scrollUp = false;
        }

        keyPending = false;
        releasePending = false;
    }

    /**
     * Music plays only if sound is on, a menu screen is showing and it is not the pause menu.
     */
    private void resumeSound() {
        if (this.soundOn && screenMode == 0 && currentMenu != pauseMenu) {
            BPGameMIDlet.playSound(BPGameMIDlet.MENU);
        }
    }

    /**
     * Called once per frame after press handling; advances the current menu by one tick.
     */
    public final void updateMenu() {
        if (subState == 0) {
            currentMenu.tick();
        }
    }

    /**
     * Used outside mode 3: each key replaces keyState with a single bit, so only the latest key
     * counts. Fire, down, 5 and 8 give 0x40, right and 6 give 0x08, left and 4 give 0x04, up and 2
     * give 0x01, and any other key 0x10.
     */
    private void handleKeyCode(int keyCode) {
        try {
            switch (keyCode) {
                // During play: after a finished level it returns to the main menu with Continue
                // disabled and New game (index 1) selected; otherwise it marks the game as in
                // progress, saves, and opens the pause menu on its first item.
                case -7: // soft right
                    if (BPGameMIDlet.gameEngine.levelEnded) {
                        screenMode = 0;
                        if (this.soundOn) {
                            BPGameMIDlet.playSound(BPGameMIDlet.MENU);
                        }

                        currentMenu = mainMenu;
                        continueItem.enabled = false;
                        mainMenu.selected = 1;
                    } else {
                        BPGameMIDlet.gameEngine.gameInProgress = true;
                        midlet.save();
                        screenMode = 0;
                        currentMenu = pauseMenu;
                        this.lastKey = 0;
                        currentMenu.selected = 0;
                    }
                    break;
                case -6:
                case -5:
                case -2:
                case KEY_NUM5:
                case KEY_NUM8:
                    this.keyState = 0x40;
                    break;
                case -4:
                case KEY_NUM6:
                    this.keyState = 0x08;
                    break;
                case -3:
                case KEY_NUM4:
                    this.keyState = 0x04;
                    break;
                case -1:
                case KEY_NUM2:
                    this.keyState = 0x01;
                    break;
                default:
                    this.keyState = 0x10;
            }
        } catch (IllegalArgumentException ignored) {
        }

    }

    /**
     * Mode 3 handling: presses within keyRepeatDelay of the last accepted one are ignored;
     * otherwise '#', '*', '1', '3', '6' and '7' OR their own bit into keyState so they can be held
     * together, and any other key replaces keyState with 0x10.
     */
    private void handleKeyAction(int keyCode) {
        this.keyTime = System.currentTimeMillis();
        if (this.keyTime - this.lastKeyTime > this.keyRepeatDelay) {
            this.lastKeyTime = this.keyTime;
            this.keyAccepted = true;

            try {
                switch(keyCode) {
                    // Same soft-right handling as in handleKeyCode.
                    case -7: // soft right
                        if (BPGameMIDlet.gameEngine.levelEnded) {
                            screenMode = 0;
                            currentMenu = mainMenu;
                            if (this.soundOn) {
                                BPGameMIDlet.playSound(BPGameMIDlet.MENU);
                            }

                            continueItem.enabled = false;
                            mainMenu.selected = 1;
                        } else {
                            BPGameMIDlet.gameEngine.gameInProgress = true;
                            midlet.save();
                            screenMode = 0;
                            currentMenu = pauseMenu;
                            this.lastKey = 0;
                            currentMenu.selected = 0;
                        }
                        break;
                    case '#':
                        this.keyState |= 0x80;
                        break;
                    case '*':
                        this.keyState |= 0x08;
                        break;
                    case '1':
                        this.keyState |= 0x04;
                        break;
                    case '3':
                        this.keyState |= 0x100;
                        break;
                    case '6':
                        this.keyState |= 0x200;
                        break;
                    case '7':
                        this.keyState |= 0x40;
                        break;
                    default:
                        this.keyState = 0x10;
                }
            } catch (IllegalArgumentException ignored) {
            }

        }
    }

    /**
     * Mode 3 release: the keys below clear only their bit, since ~0x40 is -65, ~0x200 is -513,
     * ~0x04 is -5, ~0x100 is -257 and ~0x80 is -129; both the 4 and the 7 key clear 0x40. Other
     * keys, and every key outside mode 3, clear the whole set.
     */
    private void clearKeyState(int keyCode) {
        // After an accepted press the flag is consumed, and an unlisted key falls out of the
        // switch to the full clear below.
        if (this.keyAccepted) {
            this.keyAccepted = false;
            if (BPGameMIDlet.gameEngine.mode == 3) {
                switch(keyCode) {
                    case KEY_NUM4:
                        this.keyState &= -65;
                        return;
                    case KEY_NUM6:
                        this.keyState &= -513;
                        return;
                    case KEY_NUM7:
                        this.keyState &= -65;
                        return;
                    case KEY_NUM1:
                        this.keyState &= -5;
                        return;
                    case KEY_NUM3:
                        this.keyState &= -257;
                        return;
                    case KEY_POUND:
                        this.keyState &= -129;
                        return;
                }
            }

            this.keyState = 0;
        } else if (BPGameMIDlet.gameEngine.mode == 3) {
            switch(keyCode) {
                case KEY_NUM4:
                    this.keyState &= -65;
                    break;
                case KEY_NUM6:
                    this.keyState &= -513;
                    break;
                case KEY_NUM7:
                    this.keyState &= -65;
                    break;
                case KEY_NUM1:
                    this.keyState &= -5;
                    break;
                case KEY_NUM3:
                    this.keyState &= -257;
                    break;
                case KEY_POUND:
                    this.keyState &= -129;
                    break;
                default:
                    this.keyState = 0;
            }
        } else {
            this.keyState = 0;
        }

    }

    /**
     * Records the first press until the loop consumes it and drops later ones. In gameplay
     * keyState is updated at once; on the score screen the soft keys switch screens directly and
     * clear lastKey and keyPending, so the loop sees no press.
     */
    public final void keyPressed(int keyCode) {
        if (!this.keyDownSeen) this.keyDownSeen = true;

        if (!keyPending) {
            this.keyPending = true;
            this.lastKey = keyCode;
            if (screenMode == 1) { // Game mode
                if (BPGameMIDlet.gameEngine.mode != 3) {
                    this.handleKeyCode(keyCode);
                } else {
                    this.handleKeyAction(keyCode);
                }
            } else if (screenMode == 2) { // Score screen
                // Right soft goes back to the scores menu; left soft opens the submit
                // confirmation.
                if (keyCode == -7) { // Soft right
                    screenMode = 0;
                    currentMenu = scoresMenu;
                    this.keyPending = false;
                    this.lastKey = 0;
                }
                if (keyCode == -6) { // Soft left
                    screenMode = 0;
                    currentMenu = submitConfirm;
                    this.keyPending = false;
                    this.lastKey = 0;
                }
            }

            // On either ball-types help page, up and down change the entry at once, in addition to
            // the normal menu handling.
            if (currentMenu == helpPage4 || currentMenu == pauseHelpPage4) {
                scrollBallTypes(keyCode);
            }
        }
    }

    /**
     * Clears key bits at once, but only once per loop pass; the loop then passes the release to
     * the menu.
     */
    public final void keyReleased(int keyCode) {
        if (!releasePending) {
            clearKeyState(keyCode);
            this.releasePending = true;
        }
    }

    /**
     * Runs on the loop thread for a press outside gameplay. The more-games page takes left, right
     * and right soft; name entry sends everything to updateName; otherwise the sound toggle, back
     * navigation, the first-run sound question, confirm actions and finally the menu's own key
     * handling are tried in that order, each returning once it acts.
     */
    public final void handleSelection() {

        int action = mapKey(this.lastKey);
        if (this.subState == 0) {
            // More-games from the main menu: left and right wrap around the images, e.g. with
            // three images (count 2) left from 0 goes to 2; right soft returns to the main menu.
            if (pendingAction == 101) {
                if (action == 302) {
                    if (this.moreGamesIndex > 0) {
                        --this.moreGamesIndex;
                    } else {
                        this.moreGamesIndex = this.moreGamesCount;
                    }
                }

                if (action == 303) {
                    if (this.moreGamesIndex < this.moreGamesCount) {
                        ++this.moreGamesIndex;
                    } else {
                        this.moreGamesIndex = 0;
                    }
                }

                if (action == 305) {
                    pendingAction = 0;
                    currentMenu = mainMenu;
                    currentMenu.refresh();
                }

            } else if (pendingAction == 102) {
                // On the exit path the same scrolling applies, and right soft ends the program.
                if (action == 302) {
                    if (this.moreGamesIndex > 0) {
                        --this.moreGamesIndex;
                    } else {
                        this.moreGamesIndex = this.moreGamesCount;
                    }
                }

                if (action == 303) {
                    if (this.moreGamesIndex < this.moreGamesCount) {
                        ++this.moreGamesIndex;
                    } else {
                        this.moreGamesIndex = 0;
                    }
                }

                if (action == 305) {
                    this.stopRunning();
                }

            } else {
                // With the editor open every press goes to updateName; the flag makes it process
                // this key once.
                this.keyPressedFlag = true;
                if (enteringName) {
                    pendingKey = action;
                }

                if (enteringName) {
                    this.updateName();
                    currentMenu.refresh();
                } else {
                    // Left or right on the sound toggle flips sound in either settings menu
                    // without needing fire.
                    if (action == 303 || action == 302) {
                        if (currentMenu == pauseSettingsMenu) {
                            if (currentMenu.getSelected() == soundToggle) {
                                if (soundToggle.frame == 1) { //turning on if turned off
                                    this.soundOn = true;
                                    BPGameMIDlet.playSound(BPGameMIDlet.MENU);
                                    soundToggle.frame = 0;
                                } else {
                                    this.soundOn = false;
                                    BPGameMIDlet.stopSound();
                                    soundToggle.frame = 1;
                                }

                                return;
                            }
                        } else if (currentMenu == settingsMenu && currentMenu.getSelected() == soundToggle) {
                            if (soundToggle.frame == 1) { //turning on if turned off
                                this.soundOn = true;
                                BPGameMIDlet.playSound(BPGameMIDlet.MENU);
                                soundToggle.frame = 0;
                            } else {
                                this.soundOn = false;
                                BPGameMIDlet.stopSound();
                                soundToggle.frame = 1;
                            }

                            return;
                        }
                    }

                    MenuItem selected;

                    // First key on the first-run sound question: resets cursorDir and forces the
                    // name editor to follow; this path skips the back handling below, so right
                    // soft here means sound off.
                    if (currentMenu == soundMenu && cursorDir == -1) {
                        cursorDir = 1;
                        nameEntered = false;
                    } else if (action == 305) { //right soft key
                        action = 0;
                        if (currentMenu != mainMenu) {
                            if (currentMenu == pauseLanguageMenu) {
                                currentMenu = pauseSettingsMenu;
                                return;
                            }

                            if (currentMenu == submitConfirm) {
                                screenMode = 2;
                                return;
                            }

                            if (currentMenu == errorPage) {
                                screenMode = 2;
                                return;
                            }

                            if (currentMenu == sentPage) {
                                screenMode = 2;
                                return;
                            }

                            // pauseMenu is its own parent, so this check keeps right soft on the
                            // pause menu from looking up a parent.
                            if (currentMenu != pauseMenu) {
                                currentMenu = currentMenu.parent;
                                currentMenu.refresh();
                                return;
                            }

                            // Right soft on the pause menu returns to play with menu music
                            // stopped.
                            if (screenMode != 1) {
                                screenMode = 1;
                            }

                            BPGameMIDlet.stopSound();
                            return;
                        }

                        if (currentMenu == mainMenu) {
                            currentMenu.selected = currentMenu.items.size() - 1;
                        }
                    }

                    // Sound question: left soft turns sound on and right soft (reaching here only
                    // on the first-run key) turns it off; then the name editor opens if no name
                    // has been entered, otherwise the main menu with Continue enabled only when a
                    // game is in progress. Other keys are ignored here.
                    if (currentMenu == soundMenu) {
                        if (action == 304 || action == 305) {
                            if (action == 304) {
                                soundToggle.frame = 0;
                                BPGameMIDlet.playSound(BPGameMIDlet.MENU);
                                this.ready = true;
                                this.soundOn = true;
                            } else if (action == 305) {
                                this.soundOn = false;
                                soundToggle.frame = 1;
                            }

                            if (!nameEntered) {
                                enteringName = true;
                                nameEntered = true;
                                return;
                            }

                            if (BPGameMIDlet.gameEngine.gameInProgress) {
                                continueItem.enabled = true;
                                mainMenu.selected = 0;
                                openMenu(mainMenu, null, 0);
                            } else {
                                continueItem.enabled = false;
                                mainMenu.selected = 1;
                                openMenu(mainMenu, null, 1);
                            }
                        }
                        return;
                    }

                    // 299 is fire and 304 left soft; both confirm.
                    if (action == 299 || action == 304) {
                        Menu nextMenu;
                        // Choosing a language loads it; on the first run (parent not the settings
                        // menu) it goes on to the sound question, otherwise back to settings with
                        // the selection kept, since 100 tells openMenu not to change it.
                        if (currentMenu == languageMenu && (action == 304 || action == 299)) {
                            setLanguage(currentMenu.selected);
                            int nextSelected;
                            if (currentMenu.parent != settingsMenu) {
                                nextMenu = soundMenu;
                                nextSelected = 0;
                            } else {
                                nextMenu = currentMenu.parent;
                                nextSelected = 100;
                            }

                            openMenu(nextMenu, null, nextSelected);
                            return;
                        }

                        // Confirming exit shows a random more-games image first when there are
                        // any, otherwise ends at once.
                        if (currentMenu == exitConfirm || currentMenu == pauseExitConfirm) {
                            if (this.hasMoreGames) {
                                pendingAction = 102;
                                this.moreGamesIndex = BPGameMIDlet.getRandom(0, this.moreGamesCount);
                            } else {
                                this.stopRunning();
                            }

                            return;
                        }

                        if (currentMenu == resetConfirm) {
                            resetScores();
                            currentMenu = settingsMenu;
                            return;
                        }

                        if (currentMenu == pauseResetConfirm) {
                            resetScores();
                            currentMenu = pauseSettingsMenu;
                            return;
                        }

                        if (currentMenu == pauseLanguageMenu) {
                            setLanguage(currentMenu.selected);
                            currentMenu = pauseSettingsMenu;
                            return;
                        }

                        // Builds the upload text from entry 0 of the shown table as name, a
                        // per-table tag and score, e.g. name "AB" with 120 in table 0 gives
                        // "AB/HooviesTM/120", and starts the request on its own thread while the
                        // sending page is shown.
                        if (currentMenu == submitConfirm) {
                            if (!this.sending) {
                                String message = "";
                                switch(this.scoreTable) {
                                    case 0:
                                        message = message + highScores[0].name + "/HooviesTM/" + Integer.toString(highScores[0].score);
                                        break;
                                    case 1:
                                        message = message + endlessScores[0].name + "/HooviesMM/" + Integer.toString(endlessScores[0].score);
                                        break;
                                    case 2:
                                        message = message + bestScores[0].name + "/HooviesMR/" + Integer.toString(bestScores[0].score);
                                        break;
                                }

                                System.out.print(message);
                                this.scoreRequest = new HttpRequestThread(midlet, message);
                                this.scoreRequestThread = new Thread(this.scoreRequest);
                                this.sending = true;
                                currentMenu = sendingPage;
                                this.scoreRequestThread.start();
                            }

                            return;
                        }

                        // Confirm on an ordinary menu acts on the selected item; a disabled item,
                        // such as Continue with no game, does nothing.
                        selected = currentMenu.getSelected();
                        if (selected != null && selected.enabled) {
                            if (currentMenu == pauseMenu) {
                                // Resume returns to play with menu music stopped.
                                if (selected == resumeItem) {
                                    BPGameMIDlet.gameEngine.gameInProgress = false;
                                    screenMode = 1;
                                    BPGameMIDlet.stopSound();
                                    return;
                                }

                                if (selected == settingsItem) {
                                    openMenu(pauseSettingsMenu, null, 0);
                                    return;
                                }

                                if (selected == helpItem) {
                                    currentMenu = pauseHelpMenu;
                                    openMenu(pauseHelpMenu, null, 0);
                                    return;
                                }

                                // Leaving to the main menu puts the cursor on Continue when a game
                                // can be continued, else on New game.
                                if (selected == mainMenuItem) {
                                    if (BPGameMIDlet.gameEngine.gameInProgress) {
                                        continueItem.enabled = true;
                                        mainMenu.selected = 0;
                                        openMenu(mainMenu, null, 0);
                                    } else {
                                        continueItem.enabled = false;
                                        mainMenu.selected = 1;
                                        openMenu(mainMenu, null, 1);
                                    }

                                    if (this.soundOn) {
                                        BPGameMIDlet.playSound(BPGameMIDlet.MENU);
                                    }

                                    return;
                                }

                                if (selected == exitItem) {
                                    openMenu(pauseExitConfirm, null, 0);
                                    return;
                                }
                            } else if (currentMenu == pauseHelpMenu) {
                                // Each help page is opened scrolled back to its top.
                                if (selected == pauseHelpPage1Item) {
                                    pauseHelpPage1.scrollOffset = 0;
                                    openMenu(pauseHelpPage1, null, 0);
                                    return;
                                }

                                if (selected == pauseHelpPage2Item) {
                                    pauseHelpPage2.scrollOffset = 0;
                                    openMenu(pauseHelpPage2, null, 0);
                                    return;
                                }

                                // The ball-types page also restarts at its first entry.
                                if (selected == pauseHelpPage4Item) {
                                    pauseHelpPage4.scrollOffset = 0;
                                    this.ballTypeIndex = 0;
                                    openMenu(pauseHelpPage4, null, 0);
                                    return;
                                }

                                if (selected == pauseHelpPage3Item) {
                                    pauseHelpPage3.scrollOffset = 0;
                                    openMenu(pauseHelpPage3, null, 0);
                                    return;
                                }
                            } else if (currentMenu == pauseSettingsMenu) {
                                if (selected == soundToggle) {
                                    if (soundToggle.frame == 1) { //turning on if turned off
                                        this.soundOn = true;
                                        BPGameMIDlet.playSound(BPGameMIDlet.MENU);
                                        soundToggle.frame = 0;
                                    } else {
                                        this.soundOn = false;
                                        BPGameMIDlet.stopSound();
                                        soundToggle.frame = 1;
                                    }

                                    return;
                                }

                                // The music toggle takes no action.
                                if (selected == musicToggle) {
                                    return;
                                }

                                if (selected == languageItem) {
                                    openMenu(pauseLanguageMenu, settingsMenu, 0);
                                    return;
                                }

                                if (selected == resetScoresItem) {
                                    currentMenu = pauseResetConfirm;
                                    return;
                                }
                            } else if (currentMenu == helpMenu) {
                                if (selected == helpPage1Item) {
                                    helpPage1.scrollOffset = 0;
                                    openMenu(helpPage1, null, 0);
                                    return;
                                }

                                if (selected == helpPage2Item) {
                                    helpPage2.scrollOffset = 0;
                                    openMenu(helpPage2, null, 0);
                                    return;
                                }

                                if (selected == helpPage4Item) {
                                    helpPage4.scrollOffset = 0;
                                    this.ballTypeIndex = 0;
                                    openMenu(helpPage4, null, 0);
                                    return;
                                }

                                if (selected == helpPage3Item) {
                                    helpPage3.scrollOffset = 0;
                                    openMenu(helpPage3, null, 0);
                                    return;
                                }
                            } else if (currentMenu == modeMenu) {
                                // Modes 0 to 2 start directly; the two-player item first asks for
                                // the number of rounds.
                                if (selected == timedItem) {
                                    screenMode = 1;
                                    BPGameMIDlet.gameEngine.startGame(0);
                                    return;
                                }

                                if (selected == endlessItem) {
                                    screenMode = 1;
                                    BPGameMIDlet.gameEngine.startGame(1);
                                    return;
                                }

                                if (selected == modeCItem) {
                                    screenMode = 1;
                                    BPGameMIDlet.gameEngine.startGame(2);
                                    return;
                                }

                                if (selected == twoPlayersItem) {
                                    currentMenu = roundsMenu;
                                    currentMenu.selected = 0;
                                    return;
                                }
                            } else if (currentMenu == roundsMenu) {
                                // The rounds choice sets maxRounds to 2, 3 or 4 before starting
                                // mode 3.
                                if (selected == rounds2Item) {
                                    screenMode = 1;
                                    BPGameMIDlet.gameEngine.maxRounds = 2;
                                    BPGameMIDlet.gameEngine.startGame(3);
                                    return;
                                }

                                if (selected == rounds3Item) {
                                    screenMode = 1;
                                    BPGameMIDlet.gameEngine.maxRounds = 3;
                                    BPGameMIDlet.gameEngine.startGame(3);
                                    return;
                                }

                                if (selected == rounds4Item) {
                                    screenMode = 1;
                                    BPGameMIDlet.gameEngine.maxRounds = 4;
                                    BPGameMIDlet.gameEngine.startGame(3);
                                    return;
                                }
                            } else if (currentMenu == scoresMenu) {
                                // Picking a table only switches to the score screen; paint draws
                                // the table named by scoreTable.
                                if (selected == timedScoresItem) {
                                    screenMode = 2;
                                    this.scoreTable = 0;
                                    return;
                                }

                                if (selected == endlessScoresItem) {
                                    screenMode = 2;
                                    this.scoreTable = 1;
                                    return;
                                }

                                if (selected == bestScoresItem) {
                                    screenMode = 2;
                                    this.scoreTable = 2;
                                    return;
                                }
                            } else if (currentMenu == settingsMenu) {
                                if (selected == soundToggle) {
                                    if (soundToggle.frame == 1) { //turning on if turned off
                                        this.soundOn = true;
                                        BPGameMIDlet.playSound(BPGameMIDlet.MENU);
                                        soundToggle.frame = 0;
                                    } else {
                                        this.soundOn = false;
                                        BPGameMIDlet.stopSound();
                                        soundToggle.frame = 1;
                                    }

                                    return;
                                }

                                if (selected == musicToggle) {
                                    return;
                                }

                                if (selected == languageItem) {
                                    openMenu(languageMenu, settingsMenu, 0);
                                    return;
                                }

                                if (selected == resetScoresItem) {
                                    currentMenu = resetConfirm;
                                    return;
                                }

                                // Reopens the name editor; changingName makes finishing return to
                                // settings.
                                if (selected == nameItem) {
                                    this.changingName = true;
                                    enteringName = true;
                                    return;
                                }
                            } else {
                                if (currentMenu == confirmBack) {
                                    this.stopRunning();
                                    return;
                                }

                                if (currentMenu == exitConfirm) {
                                    this.stopRunning();
                                    return;
                                }

                                if (currentMenu == soundMenu) {
                                    this.stopRunning();
                                    return;
                                }

                                if (currentMenu == mainMenu) {
                                    // Continue only acts with a game in progress; it skips the
                                    // engine's intro and clears the flag before play resumes.
                                    if (selected == continueItem) {
                                        if (BPGameMIDlet.gameEngine.gameInProgress) {
                                            BPGameMIDlet.gameEngine.intro = false;
                                            BPGameMIDlet.gameEngine.gameInProgress = false;
                                            screenMode = 1;
                                            BPGameMIDlet.stopSound();
                                        }

                                        return;
                                    }

                                    if (selected == newGameItem) {
                                        currentMenu = modeMenu;
                                        currentMenu.selected = 0;
                                        return;
                                    }

                                    if (selected == settingsItem) {
                                        openMenu(settingsMenu, null, 0);
                                        return;
                                    }

                                    if (selected == aboutItem) {
                                        aboutPage.scrollOffset = 0;
                                        openMenu(aboutPage, null, 0);
                                        return;
                                    }

                                    // The more-games page takes over input and drawing while
                                    // pendingAction is 101.
                                    if (selected == moreGamesItem) {
                                        pendingAction = 101;
                                        return;
                                    }

                                    if (selected == exitItem) {
                                        openMenu(exitConfirm, null, 0);
                                        return;
                                    }

                                    if (selected == helpItem) {
                                        currentMenu = helpMenu;
                                        currentMenu.selected = 0;
                                        return;
                                    }

                                    if (selected == scoresItem) {
                                        currentMenu = scoresMenu;
                                        currentMenu.selected = 0;
                                        return;
                                    }

                                    // Items with no case above are left to the menu.
                                    currentMenu.onKey(action);
                                }
                            }
                        }

                    } else {
                        // Keys other than confirm, such as up and down, go to the menu's own
                        // handling.
                        currentMenu.onKey(action);
                    }
                }
            }
        }
    }

    /**
     * Sends the mapped released key to the current menu after the loop has seen a release.
     */
    public final void dispatchAction() {

        int action = mapKey(this.lastKey);
        if (this.subState == 0) {
            currentMenu.onKeyUp(action);
        }

    }

    /**
     * One step of startup, called once per intro frame with stages 0 to 18 in order. Later stages
     * use what earlier ones built: stage 2 sets lineHeight used by every item, stage 3 creates the
     * menus that the pages of stage 4 point back to, and stage 18 loads saved data and opens the
     * first screen.
     */
    public final void loadStage(int stage) {
        if (stage == 0) {
            return;
        }

        if (stage == 1) {
            try {
                // A failure in sound setup is ignored so loading can go on.
                midlet.initSound();
                return;
            } catch (Exception ignored) {
            }
        } else if (stage == 2) {
            GfxHelper.init(midlet, false, true);
            languageCount = GfxHelper.count();
            int level = 0;
            // Loads language 0 unless savedLanguage already holds a choice.
            if (savedLanguage != -1) {
                level = savedLanguage;
            }
            GfxHelper.loadLanguage(midlet, level);
            lineHeight = GfxHelper.fontHeight(0);
        } else if (stage == 3) {

            // The engine returns the frames for headers, borders and the animated picture; the
            // drawing code indexes them by fixed positions.
            uiImages = BPGameMIDlet.gameEngine.loadAnimationFrames();
            BPGameMIDlet.gameEngine.loadBackgroundFrames();

            continueItem = new MenuItem(22, 1, lineHeight);
            continueItem.enabled = false;
            newGameItem = new MenuItem(3, 1, lineHeight);
            settingsItem = new MenuItem(4, 1, lineHeight);
            helpItem = new MenuItem(5, 1, lineHeight);
            resetScoresItem = new MenuItem(19, 1, lineHeight);
            scoresItem = new MenuItem(21, 1, lineHeight);
            aboutItem = new MenuItem(6, 1, lineHeight);
            // The item is created before loadMoreGames runs, but it is added to the main menu only
            // if images were found.
            if (this.hasMoreGames) {
                moreGamesItem = new MenuItem(17, 1, lineHeight);
            }

            exitItem = new MenuItem(7, 1, lineHeight);
            soundToggle = new FrameStrip(11, 13, 2, 1, lineHeight);
            // Frame 1 is the off picture, so sound starts off until the player chooses.
            soundToggle.frame = 1;
            musicToggle = new FrameStrip(12, 13, 2, 1, lineHeight);
            languageItem = new MenuItem(15, 1, lineHeight);
            // Main menu order is Continue, New game, Settings, Scores, Help, About, optionally
            // More games, Exit; the selections 0 and 1 used elsewhere rely on it.
            mainMenu = new Menu(20, 208, 0);
            mainMenu.addItem(continueItem);
            mainMenu.addItem(newGameItem);
            mainMenu.addItem(settingsItem);
            mainMenu.addItem(scoresItem);
            mainMenu.addItem(helpItem);
            mainMenu.addItem(aboutItem);
            this.loadMoreGames();
            if (this.hasMoreGames) {
                mainMenu.addItem(moreGamesItem);
            }

            mainMenu.addItem(exitItem);
            // Selects New game, since Continue starts disabled.
            mainMenu.selected = 1;
            resumeItem = new MenuItem(22, 1, lineHeight);
            mainMenuItem = new MenuItem(23, 1, lineHeight);
            pauseMenu = new Menu(176, 208, defaultAlign);
            // The pause menu is its own parent, so back navigation never leaves it through parent.
            pauseMenu.parent = pauseMenu;
            pauseSettingsMenu = new Menu(176, 208, defaultAlign);
            pauseSettingsMenu.parent = pauseMenu;
            pauseHelpMenu = new Menu(20, 208, defaultAlign);
            pauseHelpMenu.parent = pauseMenu;
            pauseHelpPage1Item = new MenuItem(53, 1, lineHeight);
            pauseHelpPage2Item = new MenuItem(54, 1, lineHeight);
            pauseHelpPage3Item = new MenuItem(55, 1, lineHeight);
            pauseHelpPage4Item = new MenuItem(56, 1, lineHeight);
            pauseHelpMenu.addItem(pauseHelpPage1Item);
            pauseHelpMenu.addItem(pauseHelpPage2Item);
            pauseHelpMenu.addItem(pauseHelpPage3Item);
            pauseHelpMenu.addItem(pauseHelpPage4Item);
            pauseMenu.addItem(resumeItem);
            // The same settings, help and exit items are shared by the main and pause menus;
            // handleSelection tells them apart by which menu is current.
            pauseMenu.addItem(settingsItem);
            pauseMenu.addItem(helpItem);
            pauseMenu.addItem(mainMenuItem);
            pauseMenu.addItem(exitItem);
            settingsMenu = new Menu(20, 208, 0);
            settingsMenu.parent = mainMenu;
            settingsMenu.addItem(soundToggle);
            // One soundToggle object sits in both settings menus, so both show the same state.
            pauseSettingsMenu.addItem(soundToggle);
            if (languageCount > 1) {
                settingsMenu.addItem(languageItem);
            }

            settingsMenu.addItem(resetScoresItem);
            nameItem = new MenuItem(72, 1, lineHeight);
            settingsMenu.addItem(nameItem);
            if (languageCount > 1) {
                pauseSettingsMenu.addItem(languageItem);
            }

            pauseSettingsMenu.addItem(resetScoresItem);
        } else if (stage == 4) {
            helpMenu = new Menu(20, 208, 0);
            helpMenu.parent = mainMenu;
            helpPage1Item = new MenuItem(53, 1, lineHeight);
            helpPage2Item = new MenuItem(54, 1, lineHeight);
            helpPage3Item = new MenuItem(55, 1, lineHeight);
            helpPage4Item = new MenuItem(56, 1, lineHeight);
            helpMenu.addItem(helpPage1Item);
            helpMenu.addItem(helpPage2Item);
            helpMenu.addItem(helpPage3Item);
            helpMenu.addItem(helpPage4Item);
            // Confirmation and text pages; each parent is where right soft returns to.
            pauseExitConfirm = new ScrollMenu(176, 208, 10, rowHeight, lineHeight, 1, 5, false);
            pauseExitConfirm.parent = pauseMenu;
            exitConfirm = new ScrollMenu(176, 208, 10, rowHeight, lineHeight, 1, 5, false);
            exitConfirm.parent = mainMenu;
            confirmBack = new ScrollMenu(176, 208, 10, rowHeight, lineHeight, 1, 5, true);
            confirmBack.parent = exitConfirm;
            aboutPage = new ScrollMenu(176, 148, 9, rowHeight, lineHeight, 1, 5, false);
            aboutPage.parent = mainMenu;
            helpPage2 = new ScrollMenu(176, 148, 8, rowHeight, lineHeight, 1, 5, false);
            helpPage2.parent = helpMenu;
            helpPage1 = new ScrollMenu(176, 148, 57, rowHeight, lineHeight, 1, 5, false);
            helpPage1.parent = helpMenu;
            helpPage3 = new ScrollMenu(176, 148, 58, rowHeight, lineHeight, 1, 5, false);
            helpPage3.parent = helpMenu;
            helpPage4 = new ScrollMenu(176, 148, 59, rowHeight, lineHeight, 1, 5, false);
            helpPage4.parent = helpMenu;
            resetConfirm = new ScrollMenu(176, 148, 75, rowHeight, lineHeight, 1, 5, false);
            resetConfirm.parent = settingsMenu;
            pauseResetConfirm = new ScrollMenu(176, 148, 75, rowHeight, lineHeight, 1, 5, false);
            pauseResetConfirm.parent = pauseSettingsMenu;
            pauseHelpPage2 = new ScrollMenu(176, 148, 8, rowHeight, lineHeight, 1, 5, false);
            pauseHelpPage2.parent = pauseHelpMenu;
            pauseHelpPage1 = new ScrollMenu(176, 148, 57, rowHeight, lineHeight, 1, 5, false);
            pauseHelpPage1.parent = pauseHelpMenu;
            pauseHelpPage3 = new ScrollMenu(176, 148, 58, rowHeight, lineHeight, 1, 5, false);
            pauseHelpPage3.parent = pauseHelpMenu;
            pauseHelpPage4 = new ScrollMenu(176, 148, 59, rowHeight, lineHeight, 1, 5, false);
            pauseHelpPage4.parent = pauseHelpMenu;
            soundMenu = new ScrollMenu(176, 208, 0, rowHeight, lineHeight, 1, 5, false);
            soundMenu.parent = mainMenu;
        } else if (stage == 5) {
            submitConfirm = new ScrollMenu(176, 148, 37, rowHeight, lineHeight, 1, 5, false);
            submitConfirm.parent = scoresMenu;
            errorPage = new ScrollMenu(176, 148, 40, rowHeight, lineHeight, 1, 5, false);
            errorPage.parent = scoresMenu;
            sentPage = new ScrollMenu(176, 148, 39, rowHeight, lineHeight, 1, 5, false);
            sentPage.parent = scoresMenu;
            sendingPage = new ScrollMenu(176, 148, 38, rowHeight, lineHeight, 1, 5, false);
            sendingPage.parent = scoresMenu;
            modeMenu = new Menu(20, 208, 0);
            modeMenu.parent = mainMenu;
            timedItem = new MenuItem(26, 1, lineHeight);
            endlessItem = new MenuItem(27, 1, lineHeight);
            twoPlayersItem = new MenuItem(28, 1, lineHeight);
            modeMenu.addItem(timedItem);
            modeMenu.addItem(endlessItem);
            modeMenu.addItem(twoPlayersItem);

            // Its parent is the main menu, so right soft from the rounds choice skips the mode
            // menu.
            roundsMenu = new Menu(176, 208, 0);
            roundsMenu.parent = mainMenu;
            rounds2Item = new MenuItem(42, 1, lineHeight);
            rounds3Item = new MenuItem(43, 1, lineHeight);
            rounds4Item = new MenuItem(44, 1, lineHeight);
            roundsMenu.addItem(rounds2Item);
            roundsMenu.addItem(rounds3Item);
            roundsMenu.addItem(rounds4Item);


            scoresMenu = new Menu(20, 208, 0);
            scoresMenu.parent = mainMenu;
            timedScoresItem = new MenuItem(26, 1, lineHeight);
            endlessScoresItem = new MenuItem(27, 1, lineHeight);
            bestScoresItem = new MenuItem(52, 1, lineHeight);
            scoresMenu.addItem(timedScoresItem);
            scoresMenu.addItem(endlessScoresItem);
            scoresMenu.addItem(bestScoresItem);
            // Its parent is set later by openMenu: the sound question on the first run, the
            // settings menu from settings.
            languageMenu = new Menu(20, 208, defaultAlign);
            languageItems = new MenuItem[languageCount];

            // Each language item uses text id 1000 plus its index.
            for (int loadY = 0; loadY < languageCount; ++loadY) {
                languageItems[loadY] = new MenuItem(1000 + loadY, 1, lineHeight);
                languageMenu.addItem(languageItems[loadY]);
            }

            pauseLanguageMenu = new Menu(20, 208, defaultAlign);
            pauseLanguageMenu.parent = pauseSettingsMenu;

            // The pause language menu shares the same item objects.
            for (int loadY = 0; loadY < languageCount; ++loadY) {
                pauseLanguageMenu.addItem(languageItems[loadY]);
            }
        } else if (stage == 6) {
            // Stages 6 to 16 each load one image set, 0 to 10, so the bar moves between them.
            BPGameMIDlet.gameEngine.loadStageImages(0);
        } else if (stage == 7) {
            BPGameMIDlet.gameEngine.loadStageImages(1);
        } else if (stage == 8) {
            BPGameMIDlet.gameEngine.loadStageImages(2);
        } else if (stage == 9) {
            BPGameMIDlet.gameEngine.loadStageImages(3);
        } else if (stage == 10) {
            BPGameMIDlet.gameEngine.loadStageImages(4);
        } else if (stage == 11) {
            BPGameMIDlet.gameEngine.loadStageImages(5);
        } else if (stage == 12) {
            BPGameMIDlet.gameEngine.loadStageImages(6);
        } else if (stage == 13) {
            BPGameMIDlet.gameEngine.loadStageImages(7);
        } else if (stage == 14) {
            BPGameMIDlet.gameEngine.loadStageImages(8);
        } else if (stage == 15) {
            BPGameMIDlet.gameEngine.loadStageImages(9);
        } else if (stage == 16) {
            BPGameMIDlet.gameEngine.loadStageImages(10);
        } else if (stage == 17) {
            BPGameMIDlet.gameEngine.loadHudImages();
            BPGameMIDlet.gameEngine.assignSprites();
        } else if (stage == 19) {
        } else if (stage == 18) {
            // Reads saved data, then restores the engine's selection when one was saved.
            midlet.load();
            if (BPGameMIDlet.gameEngine.selectedIndex > -1) {
                BPGameMIDlet.gameEngine.selectEnemy(BPGameMIDlet.gameEngine.selectedIndex);
            }
            // Fills the nine slots from the saved name with '_' after it; "AB" gives A, B and
            // seven '_' with the cursor on slot 1. Without an entered name the editor starts
            // empty.
            this.nameChars = new Character[9];
            if (!nameEntered) { playerName = ""; }
            for (int i = 0; i < 9; i++)
            {
              if (i < playerName.length()) {
                this.nameChars[i] = new Character(playerName.charAt(i));
              } else { this.nameChars[i] = new Character('_');
              }
            }
            nameIndex = Math.max(playerName.length() - 1, 0);
            nameBuffer = new char[this.nameChars.length];
            // A saved game in progress enables Continue and selects it.
            if (BPGameMIDlet.gameEngine.gameInProgress) {
              continueItem.enabled = true;
              mainMenu.selected = 0;
            }
            // With no saved language the first screen is the language menu, whose choice leads to
            // the sound question; otherwise the saved language is loaded and the sound question
            // comes first.
            if (savedLanguage == -1) {
              cursorDir = -1;
              openMenu(languageMenu, soundMenu, 0);
            } else {
              GfxHelper.loadLanguage(midlet, savedLanguage);
              openMenu(soundMenu, null, 0);
            }
          }
    }

    /**
     * Makes next the current menu, sets its parent when goTo is given, and sets the selection
     * unless selected is 100, which keeps the existing one; then refreshes it.
     */
    private static void openMenu(Menu next, Menu goTo, int selected) {
        currentMenu = next;
        if (goTo != null) {
            currentMenu.parent = goTo;
        }
        if (selected != 100) {
            currentMenu.selected = selected;
        }
        currentMenu.refresh();
    }

    /**
     * Stores the choice for later screens and loads that language's texts.
     */
    private static void setLanguage(int level) {
        savedLanguage = level;
        GfxHelper.loadLanguage(midlet, level);
    }

    /**
     * Reads a resource made of an int count followed, per image, by an int byte length and that
     * many bytes decoded with Image.createImage; a length of 0 or less leaves a null slot. Any
     * exception, including a missing resource, closes the streams and returns null.
     */
    public final Image[] loadImages(String path) {
        InputStream stream = null;
        DataInputStream data = null;
        Image[] images;

        try {
            stream = this.getClass().getResourceAsStream(path);
            data = new DataInputStream(stream);
            int count;
            images = new Image[count = data.readInt()];

            for (int i = 0; i < count; ++i) {
                int length = data.readInt();
                if (length > 0) {
                    byte[] bytes = new byte[length];
                    for (int j = 0; j < length; ++j) {
                        bytes[j] = data.readByte();
                    }
                    images[i] = Image.createImage(bytes, 0, bytes.length);
                } else {
                    images[i] = null;
                }
            }

            // On success the stream is closed here; the catch block closes only what a failure
            // left open.
            data.close();
            data = null;
            stream = null;
        } catch (Exception e) {
            images = null;
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }

            if (data != null) {
                try {
                    data.close();
                } catch (Exception ignored) {
                }
            }
        }

        return images;
    }

    /**
     * Sets the extra bar width to value * 90 / scale / total, e.g. 5, 10 and 1 give 45, paints
     * once immediately and then resets it to 0.
     */
    public final void setProgress(int value, int total, int scale) {
        this.progress = value * 90 / scale / total;

        this.repaint();
        this.serviceRepaints();
        this.progress = 0;
    }

    private void loadSplashImages() {
        splashImages = GameEngine.loadDefaultImages();
    }

    /**
     * Reads propertyCount properties named "1", "2" and so on, then loads the images; if none
     * load, hasMoreGames is cleared, otherwise moreGamesCount becomes the highest image index.
     */
    private void loadMoreGames() {
        this.moreGamesCount = 0;
        this.appProperties = new String[this.propertyCount];

        for (int i = 0; i < this.propertyCount; ++i) {
            this.appProperties[i] = midlet.getAppProperty("" + (i + 1));
        }

        moreGamesImages = this.loadImages("");

        if (moreGamesImages == null) {
            this.hasMoreGames = false;
            return;
        }

        // Three images give a count of 2; an empty set gives 0.
        this.moreGamesCount = moreGamesImages.length - 1;
        if (this.moreGamesCount < 0) {
            this.moreGamesCount = 0;
        }

    }

    /**
     * Draws the bottom bar image against the bottom edge and backgroundFrames[5] at (8, 195) over
     * its left end.
     */
    private static void drawTopBar(Graphics g) {
        g.drawImage(uiImages[5], 0, 208 - uiImages[5].getHeight(), 0);
        g.drawImage(GameEngine.backgroundFrames[5], 8, 195, 0);
    }

    /**
     * Draws the bottom-right corner image and one right-aligned button picture for index y; 7 is
     * placed 2 pixels from the corner with no corner image, and values without a case draw only
     * the corner.
     */
    public static void drawSideBar(Graphics g, int y) {
         if (y != 7) {
            g.drawImage(uiImages[6], 176 - uiImages[6].getWidth(), 208 - uiImages[6].getHeight(), 0);
         }

         switch(y) {
            case 4:
               g.drawImage(GameEngine.backgroundFrames[4], 168 - GameEngine.backgroundFrames[4].getWidth(), 195, 0);
               break;
            case 5:
               g.drawImage(GameEngine.backgroundFrames[5], 168 - GameEngine.backgroundFrames[5].getWidth(), 195, 0);
               break;
            case 6:
               g.drawImage(GameEngine.backgroundFrames[6], 168 - GameEngine.backgroundFrames[6].getWidth(), 195, 0);
               break;
            case 7:
               g.drawImage(GameEngine.backgroundFrames[7], 176 - GameEngine.backgroundFrames[7].getWidth() - 2, 208 - GameEngine.backgroundFrames[7].getHeight() - 2, 0);
               break;
            case 8:
               g.drawImage(GameEngine.backgroundFrames[8], 168 - GameEngine.backgroundFrames[8].getWidth(), 195, 0);
               break;
            case 9:
               g.drawImage(GameEngine.backgroundFrames[9], 168 - GameEngine.backgroundFrames[9].getWidth(), 195, 0);
               break;
            default:
         }

    }

    /**
     * Chooses the bottom bar and the right-hand picture for the current screen: the score screen,
     * name editor and most menus get the bar and a side picture (4, 6 or 9); the main menu gets
     * only the bar; help, about and result pages only a side picture; the sending page and
     * unlisted menus nothing.
     */
    private void drawBackground(Graphics g) {
        g.setClip(0, 0, 176, 208);
        int sideIcon;
        // Nothing is drawn before stage 3 has loaded the frames.
        if (GameEngine.backgroundFrames != null) {
           if (screenMode == 2) {
              g.drawImage(uiImages[5], 0, 208 - uiImages[5].getHeight(), 0);
              g.drawImage(GameEngine.backgroundFrames[8], 8, 195, 0);
              sideIcon = 4;
           } else if (enteringName) {
              drawTopBar(g);
              sideIcon = 9;
           } else if (currentMenu != languageMenu && currentMenu != pauseLanguageMenu) {
              if (currentMenu == mainMenu) {
                 drawTopBar(g);
                 return;
              }

              if (currentMenu != pauseMenu && currentMenu != settingsMenu) {
                 if (currentMenu == exitConfirm) {
                    drawTopBar(g);
                    sideIcon = 6;
                 } else if (currentMenu == pauseExitConfirm) {
                    drawTopBar(g);
                    sideIcon = 6;
                 } else if (currentMenu == aboutPage) {
                    sideIcon = 4;
                 } else if (currentMenu == confirmBack) {
                    sideIcon = 6;
                 } else if (currentMenu == submitConfirm) {
                    drawTopBar(g);
                    sideIcon = 6;
                 } else if (currentMenu == sendingPage) {
                    return;
                 } else if (currentMenu == errorPage || currentMenu == sentPage) {
                    sideIcon = 4;
                 } else if (currentMenu == resetConfirm) {
                    drawTopBar(g);
                    sideIcon = 6;
                 } else if (currentMenu == pauseResetConfirm) {
                    drawTopBar(g);
                    sideIcon = 6;
                 } else if (currentMenu != helpPage2 && currentMenu != helpPage1 && currentMenu != helpPage3 && currentMenu != helpPage4 && currentMenu != pauseHelpPage1 && currentMenu != pauseHelpPage3 && currentMenu != pauseHelpPage4 && currentMenu != pauseHelpPage2) {
                    if (currentMenu == pauseSettingsMenu) {
                       drawTopBar(g);
                       sideIcon = 4;
                    } else if (currentMenu == soundMenu) {
                       drawTopBar(g);
                       sideIcon = 6;
                    } else if (currentMenu != modeMenu && currentMenu != roundsMenu && currentMenu != scoresMenu && currentMenu != helpMenu && currentMenu != pauseHelpMenu) {
                       return;
                    } else {
                       drawTopBar(g);
                       sideIcon = 4;
                    }
                 } else {
                    sideIcon = 4;
                 }
              } else {
                 drawTopBar(g);
                 sideIcon = 4;
              }
           } else {
              drawTopBar(g);
              sideIcon = 4;
           }

           drawSideBar(g, sideIcon);
        }
     }

    /**
     * Draws the left and right border strips and the top and bottom strips, then draws the bottom
     * strip again through DirectGraphics with 16384, the vertical-flip flag, so it appears upside
     * down.
     */
    private static void drawDirectBackground(Graphics g) {
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
        if (uiImages != null) {
           g.drawImage(uiImages[3], 0, 4, 0);
           g.drawImage(uiImages[3], 176 - uiImages[3].getWidth(), 4, 0);
           g.drawImage(uiImages[4], 0, 0, 0);
           g.drawImage(uiImages[4], 0, 208 - uiImages[4].getHeight(), 0);
           directGraphics.drawImage(uiImages[4], 0, 208 - uiImages[4].getHeight(), 0, 16384);
        }
     }

    /**
     * Draws the header image and label; the uiImages[1] picture is switched on for the main,
     * settings, mode, rounds, scores and help menus and off for the pages in the first list.
     */
    private void drawGradientBase(Graphics g) {
        if (GameEngine.backgroundFrames != null) {
           if (currentMenu == languageMenu || currentMenu == pauseMenu || currentMenu == exitConfirm || currentMenu == pauseExitConfirm || currentMenu == aboutPage || currentMenu == confirmBack || currentMenu == helpPage2 || currentMenu == resetConfirm || currentMenu == submitConfirm || currentMenu == errorPage || currentMenu == sentPage || currentMenu == helpPage1 || currentMenu == helpPage3 || currentMenu == helpPage4 || currentMenu == pauseHelpPage2 || currentMenu == pauseSettingsMenu || currentMenu == soundMenu) {
              this.showLabel = false;
           }

           if (currentMenu == mainMenu || currentMenu == settingsMenu || currentMenu == modeMenu || currentMenu == roundsMenu || currentMenu == scoresMenu || currentMenu == helpMenu) {
              this.showLabel = true;
           }
        }

        if (uiImages != null) {
           g.drawImage(uiImages[0], 0, -6, 0);
           if (this.showLabel) {
              g.drawImage(uiImages[1], iconPos[0], iconPos[1], 0);
           }

           g.drawImage(uiImages[2], labelPos[0], labelPos[1], 0);
        }
    }

    /**
     * Down moves to the next of the eight entries and up to the previous, stopping at 0 and 7.
     */
    private void scrollBallTypes(int pressedKey) {
        try {
            switch(pressedKey) {
                case -2:
                case KEY_NUM8:
                    if (this.ballTypeIndex < 7) {
                        ++this.ballTypeIndex;
                        return;
                    }
                    return;
                case -1:
                case KEY_NUM2:
                    if (this.ballTypeIndex > 0) {
                        --this.ballTypeIndex;
                        return;
                    }
                    return;
                default:
            }
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * Draws the current entry's explosion image centred below the page title, its description
     * lines centred under it, and a scrollbar at the right whose thumb moves with ballTypeIndex.
     */
    private void drawBallTypes(Graphics graphics) {
        final int lineH = GameScreen.lineHeight;

        // Every frame is taken to be a square the width of frame 0, and the clip is set to that
        // square.
        final int imgSize = BPGameMIDlet.gameEngine.explosionFrames[0].getWidth();
        final int anchorX = (176 - imgSize) / 2;
        final int anchorY = 60 + lineH + 5;

        graphics.setClip(anchorX, anchorY, imgSize, imgSize);
        graphics.drawImage(BPGameMIDlet.gameEngine.explosionFrames[this.ballTypeIndex], anchorX, anchorY, 0);

        int textY = anchorY + (imgSize + 2);

        // Each of the eight entries maps to its own text block, and every line of the block is
        // centred on the screen.
        switch(this.ballTypeIndex) {
            case 0:
                for (int i = 0; i < GfxHelper.textTable[62].length; i++) {
                    final int x = (176 - GfxHelper.textWidth(62, i)) / 2;
                    GfxHelper.drawText(62, i, x, textY, graphics, 0);
                    textY += lineH;
                }
                break;
            case 1:
                for (int i = 0; i < GfxHelper.textTable[60].length; i++) {
                    final int x = (176 - GfxHelper.textWidth(60, i)) / 2;
                    GfxHelper.drawText(60, i, x, textY, graphics, 0);
                    textY += lineH;
                }
                break;
            case 2:
                for (int i = 0; i < GfxHelper.textTable[73].length; i++) {
                    final int x = (176 - GfxHelper.textWidth(73, i)) / 2;
                    GfxHelper.drawText(73, i, x, textY, graphics, 0);
                    textY += lineH;
                }
                break;
            case 3:
                for (int i = 0; i < GfxHelper.textTable[64].length; i++) {
                    final int x = (176 - GfxHelper.textWidth(64, i)) / 2;
                    GfxHelper.drawText(64, i, x, textY, graphics, 0);
                    textY += lineH;
                }
                break;
            case 4:
                for (int i = 0; i < GfxHelper.textTable[63].length; i++) {
                    final int x = (176 - GfxHelper.textWidth(63, i)) / 2;
                    GfxHelper.drawText(63, i, x, textY, graphics, 0);
                    textY += lineH;
                }
                break;
            case 5:
                for (int i = 0; i < GfxHelper.textTable[61].length; i++) {
                    final int x = (176 - GfxHelper.textWidth(61, i)) / 2;
                    GfxHelper.drawText(61, i, x, textY, graphics, 0);
                    textY += lineH;
                }
                break;
            case 6:
                for (int i = 0; i < GfxHelper.textTable[66].length; i++) {
                    final int x = (176 - GfxHelper.textWidth(66, i)) / 2;
                    GfxHelper.drawText(66, i, x, textY, graphics, 0);
                    textY += lineH;
                }
                break;
            case 7:
                for (int i = 0; i < GfxHelper.textTable[65].length; i++) {
                    final int x = (176 - GfxHelper.textWidth(65, i)) / 2;
                    GfxHelper.drawText(65, i, x, textY, graphics, 0);
                    textY += lineH;
                }
                break;
            default:
        }

        final int barY = 60 + lineH;
        final int barHeight = 80;
        graphics.setClip(0, barY, 176, 208);

        graphics.setColor(0xffff00);
        graphics.fillRect(169, barY, 5, barHeight);

        graphics.setColor(0x000000);
        graphics.drawRect(169, barY, 5, barHeight);

        // The thumb travels from barY at entry 0 to barY + 77 - thumbHeight at entry 7; with
        // thumbHeight 10 and entry 7 that is barY + 67. It is then drawn 2 pixels lower.
        final int thumbY = (barHeight - helpPage4.thumbHeight - 3) * this.ballTypeIndex / 7 + barY;
        graphics.setColor(0x222222);
        graphics.fillRect(171, thumbY + 2, 2, helpPage4.thumbHeight);
    }

    /**
     * Draws the animated picture uiImages[7..10] near the top left and a second picture from
     * sideButtonTable, shifting both left by offset: half of width, or 55 when width is 0, for any
     * non-zero mode. Mode 5555 outside the pause settings menu pins the first at x -16 and uses
     * -16 as offset. Each call advances animFrame and animStep.
     */
    public static void drawAnimatedIcon(Graphics g, int mode, int width) {
        int offset = 0;
        if (uiImages != null && GameEngine.backgroundFrames != null) {
           // The clip covers twice the screen in every direction so pictures at negative x are not
           // cut off.
           g.setClip(-176, -208, 352, 416);
           if (mode != 0) {
              offset = width == 0 ? 55 : width / 2;
           }

           if (mode == 5555) {
              if (currentMenu != pauseSettingsMenu) {
                 offset = -16;
                 g.drawImage(uiImages[7 + animFrame], -16, 2, 0);
              } else {
                 g.drawImage(uiImages[7 + animFrame], -16 - offset, 2, 0);
              }
           } else {
              g.drawImage(uiImages[7 + animFrame], -16 - offset, 2, 0);
           }

           if (sideButtonTable[animStep][0] != -1) {
              g.drawImage(GameEngine.backgroundFrames[sideButtonTable[animStep][0]], sideButtonTable[animStep][1] - offset, sideButtonTable[animStep][2], 0);
           }

           ++animFrame;
           if (animFrame >= 4) {
              animFrame = 0;
           }

           ++animStep;
           if (animStep >= 5) {
              animStep = 0;
           }
        }
     }

    /**
     * Tiles the mesh image 15 times across a strip one line high, as wide as text 22 (the text the
     * Continue item is built from), starting at y 1; nothing is drawn before the mesh is loaded.
     */
    public static void drawDisabledMesh(Graphics g) {
        if (GameEngine.meshImage != null) {
            g.setClip(0, 1, GfxHelper.textWidth(22, 0), lineHeight);

            int tileWidth = GameEngine.meshImage.getWidth();
            for (int i = 0; i < 15; ++i) {
                g.drawImage(GameEngine.meshImage, i * tileWidth, 1, 0);
            }
        }
    }

    /**
     * screenMode 0 draws the menus, name editor, splash and loading bar, or the more-games page; 1
     * hands drawing to the game engine; 2 draws the score screen over the menu background.
     */
    public final void paint(Graphics g) {
        int alignX;
        switch (screenMode) {
            case 0: // MENU/INTRO
                g.setClip(0, 0, 176, 208);
                g.setColor(0x3669ff);
                g.fillRect(0, 0, 176, 208);

                // The editor shows its title near y 105 and the name two lines lower, both centred
                // and shifted 2 pixels left.
                if (enteringName) { // Name entry
                    drawGradientBase(g);
                    drawDirectBackground(g);
                    drawBackground(g);
                    if (playerName != null) {
                        alignX = GfxHelper.textWidth(72, 0);
                        // alignX >> 1 halves the width, so a text 60 pixels wide starts at 88 - 30
                        // - 2 = 56.
                        GfxHelper.drawText(72, 0, (88 - (alignX >> 1)) - 2, 105, g, 0);
                        int nameY = 105 + 2 * lineHeight;
                        alignX = GfxHelper.textWidth(playerName, 0, 0);
                        GfxHelper.drawString(playerName, (88 - (alignX >> 1)) - 2, nameY, 0, 0, g, 0);
                        return;
                    }
                    break;
                }

                if (this.splashActive) { // Midlet initial splash screen is showing
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, 176, 208);
                    g.setColor(0xff);
                    if (splashImages != null) {
                        // Anchor 3 is HCENTER | VCENTER, so each image is centred on its point.
                        g.drawImage(splashImages[this.imageIndex], 88, 104, 3);
                        g.drawImage(splashImages[this.imageIndex + 1], 88, 193, 3);
                    }
                    // Shows loadingStage + 1 of 19 steps.
                    drawProgressBar(g, this.loadingStage + 1, 19, 88, 168);
                    return;
                }

                // Once the splash time is over but loading continues, the same pictures and bar
                // keep being drawn.
                if (this.introPhase && !this.splashActive) { //show progress bar
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, 176, 208);
                    g.setColor(0xff);
                    if (splashImages != null) {
                        g.drawImage(splashImages[this.imageIndex], 88, 104, 3);
                        g.drawImage(splashImages[this.imageIndex + 1], 88, 193, 3);
                    }
                    drawProgressBar(g, this.loadingStage + 1, 19, 88, 168);
                    return;
                }

                // The more-games page replaces all menu drawing while pendingAction is 101 or 102.
                if (pendingAction == 101 || pendingAction == 102) {
                    drawMoreGames(g);

                }

                else if (pendingAction == 0) { // Standard Menu
                    // Pages reached from the pause menu draw the game's background and HUD behind
                    // them; other menus draw the header and borders.
                    if (currentMenu == pauseMenu) {
                        BPGameMIDlet.gameEngine.drawBackgroundAndHud(g);
                    } else if (currentMenu == pauseHelpMenu) {
                        BPGameMIDlet.gameEngine.drawBackgroundAndHud(g);
                    } else if (currentMenu == pauseSettingsMenu) {
                        BPGameMIDlet.gameEngine.drawBackgroundAndHud(g);
                    } else if (currentMenu == pauseLanguageMenu) {
                        BPGameMIDlet.gameEngine.drawBackgroundAndHud(g);
                    } else if (currentMenu == pauseHelpPage2) {
                        BPGameMIDlet.gameEngine.drawBackgroundAndHud(g);
                    } else if (currentMenu == pauseResetConfirm) {
                        BPGameMIDlet.gameEngine.drawBackgroundAndHud(g);
                    } else if (currentMenu == pauseHelpPage1) {
                        BPGameMIDlet.gameEngine.drawBackgroundAndHud(g);
                    } else if (currentMenu == pauseHelpPage3) {
                        BPGameMIDlet.gameEngine.drawBackgroundAndHud(g);
                    } else if (currentMenu == pauseHelpPage4) {
                        BPGameMIDlet.gameEngine.drawBackgroundAndHud(g);
                    }
                    else {
                        drawGradientBase(g);
                        drawDirectBackground(g);
                    }
                    drawBackground(g);

                      // Centred menus (align not 0) are painted around centerX at a y chosen per
                      // page, 60 for text pages and 105 for short questions; left-aligned menus
                      // start at x 20.
                      if (currentMenu.align != 0) {
                          if (currentMenu == helpPage2) {
                              currentMenu.paint(g, centerX, 60);
                              return;
                          }

                          if (currentMenu == languageMenu) {
                              currentMenu.paint(g, centerX, 75);
                              return;
                          }

                          if (currentMenu == resetConfirm) {
                              currentMenu.paint(g, centerX, 105);
                              return;
                          }

                          if (currentMenu == submitConfirm) {
                              currentMenu.paint(g, centerX, 105);
                              return;
                          }

                          // Draws the sending page plus a text chosen by sendingTick / 3, which
                          // takes values 0 to 4 as the tick runs 1 to 12: ticks 3 to 5 pick the
                          // first string, 6 to 8 the second, 9 to 11 the third and 12 the fourth.
                          if (currentMenu == sendingPage) {
                              currentMenu.paint(g, centerX, 105);
                              alignX = 176;
                              alignX += GfxHelper.textWidth(GfxHelper.getText(38), 0, 0) - (GfxHelper.textWidth("", 0, 0));
                              alignX = alignX / 2;
                              g.setClip(0, 0, 176, 208);
                              String[] helpPages = new String[]{"", "", "", ""};
                              String currentText = "";
                              switch(this.sendingTick / 3) {
                                  case 1:
                                      currentText = helpPages[0];
                                      break;
                                  case 2:
                                      currentText = helpPages[1];
                                      break;
                                  default:
                                      break;
                                  case 3:
                                      currentText = helpPages[2];
                                      break;
                                  case 4:
                                      currentText = helpPages[3];
                              }

                              ++this.sendingTick;
                              if (this.sendingTick > 12) {
                                  this.sendingTick = 1;
                              }

                              GfxHelper.drawString(currentText, alignX, 105, 0, 0, g, 0);
                              return;
                          }

                          if (currentMenu == errorPage) {
                              currentMenu.paint(g, centerX, 60);
                              return;
                          }

                          if (currentMenu == sentPage) {
                              currentMenu.paint(g, centerX, 60);
                              return;
                          }

                          if (currentMenu == soundMenu) {
                              currentMenu.paint(g, centerX, 105);
                              return;
                          }

                          if (currentMenu == helpPage1) {
                              currentMenu.paint(g, centerX, 60);
                              return;
                          }

                          if (currentMenu == helpPage3) {
                              currentMenu.paint(g, centerX, 60);
                              return;
                          }

                          if (currentMenu == pauseExitConfirm) {
                              currentMenu.paint(g, centerX, 105);
                              return;
                          }

                          if (currentMenu == exitConfirm) {
                              currentMenu.paint(g, centerX, 105);
                              return;
                          }

                          if (currentMenu == pauseHelpPage1) {
                              currentMenu.paint(g, centerX, 60);
                              return;
                          }

                          if (currentMenu == pauseHelpPage3) {
                              currentMenu.paint(g, centerX, 60);
                              return;
                          }

                          if (currentMenu == pauseHelpPage4) {
                              currentMenu.paint(g, centerX, 60);
                              this.drawBallTypes(g);
                              return;
                          }
                          if (currentMenu == helpPage4) {
                              currentMenu.paint(g, centerX, 60);
                              this.drawBallTypes(g);
                              return;
                          }
                          if (currentMenu == aboutPage) {
                              currentMenu.paint(g, centerX, 60);
                              return;
                          }

                          if (currentMenu == pauseHelpPage2) {
                              currentMenu.paint(g, centerX, 60);
                              return;
                          }

                          if (currentMenu == pauseMenu) {
                              currentMenu.paint(g, centerX, 60);
                              return;
                          }

                          // Any other centred menu, such as the pause language menu, uses
                          // menuOffset.
                          currentMenu.paint(g, centerX, menuOffset);

                      } else if (currentMenu == settingsMenu) {
                          currentMenu.paint(g, 20, 105);
                      } else if (currentMenu == modeMenu) {
                          currentMenu.paint(g, 20, 105);
                      } else if (currentMenu == roundsMenu) {
                          currentMenu.paint(g, 20, 105);
                      } else if (currentMenu == helpMenu) {
                          currentMenu.paint(g, 20, 105);
                      } else if (currentMenu == scoresMenu) {
                          currentMenu.paint(g, 20, 105);
                      } else {
                          // The main menu falls here, at y 70.
                          currentMenu.paint(g, 20, 70);
                      }
                      return;
                }
                break;
            case 1: // Painting game
                BPGameMIDlet.gameEngine.paint(g);
                break;
            case 2: // Painting score screen
                drawGradientBase(g);
                drawDirectBackground(g);
                drawBackground(g);
                // scoreTable was set by the scores menu.
                drawScoreScreen(g, scoreTable);
                break;
        }
    }

    /**
     * Draws a grey frame and a black trough 90 pixels wide, then clips the gradient to progress +
     * 90 * value / total pixels: at loadingStage 9 the value 10 of 19 gives 47 pixels.
     */
    private void drawProgressBar(final Graphics g, final int value, final int total, final int centerX, final int y) {
        final int ProgressBarWidth = 90;

        g.setColor(0xAAAAAA);
        g.fillRect(centerX - 47, y - 1, 92, 7);
        g.setColor(0x000000);
        g.fillRect(centerX - 46, y, 90, 5);
        g.setColor(0x333333);
        g.setClip(centerX - 46, y, progress + (ProgressBarWidth * value) / total, 5);
        drawGradient(g, centerX - 46, y, ProgressBarWidth, 5);
    }

    /**
     * Draws the header, borders, the current image centred in the area from y 60 to 208, arrows on
     * both sides at the bottom and the side picture for the way in (4 from the main menu, 5 on
     * exit), then a centred property text.
     */
    private void drawMoreGames(Graphics g) {

        if (uiImages != null) {
            g.drawImage(uiImages[0], 0, -6, 0);
            g.drawImage(uiImages[2], labelPos[0], labelPos[1], 0);
            drawDirectBackground(g);
        }

        try {
            // A slot with no image is skipped; an index past the array is caught and only prints a
            // message.
            if (moreGamesImages[this.moreGamesIndex] != null) {
                int imageHeight = moreGamesImages[this.moreGamesIndex].getHeight();
                // For an image 100 pixels tall the centre is 60 + 24 = 84.
                g.drawImage(moreGamesImages[this.moreGamesIndex], 88, 60 + (148 - imageHeight) / 2, 3);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            System.out.println("cos tutaj sie pierdoli z wyjsciem z more games");
        }


        // The same sign image is drawn left of centre and, through DirectGraphics with 8192, the
        // horizontal-flip flag, mirrored to the right.
        g.drawImage(GameEngine.signImage, 88 - 2 * GameEngine.signImage.getWidth(), 195, 0);
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
        directGraphics.drawImage(GameEngine.signImage, 88 + 2 * GameEngine.signImage.getWidth(), 195, 0, 8192);

        if (pendingAction == 101) {
            drawSideBar(g, 4);

        } else if (pendingAction == 102) {
            drawSideBar(g, 5);
        }

        // The property text is centred and drawn one line above y 163 only when present.
        String appProperty = BPGameMIDlet.instance.getAppProperty("");
        int textX = 176;
        textX -= GfxHelper.textWidth(appProperty, 0, 0);
        textX = textX / 2;
        g.setClip(0, 0, 176, 208);
        if (appProperty != null) {
            GfxHelper.drawString(appProperty, textX, 163 - lineHeight, 0, 0, g, 0);
        }

    }

    /**
     * Fills width one-pixel columns, each brighter by i * 187 / width; across 90 columns the step
     * reaches 184 at the last one.
     */
    private static void drawGradient(Graphics g, int x, int y, int width, int height) {
        for (int i = 0; i < width; ++i) {
            g.setColor(4473924 + (i * 187 / width << 16) + (i * 187 / width << 8) + (i * 187 / width << 32));
            g.fillRect(x + i, y, 1, height);
        }
    }

    /**
     * Turns key codes into actions: 304 and 305 for the two soft keys by absolute value, and 299
     * to 303 for fire, up, down, left and right from the arrows or 5, 2, 8, 4, 6, with 306 for -8.
     * While a name is entered only fire, left and -8 (both as 302) are mapped, so digits reach
     * updateName as their character codes; unmapped codes are returned unchanged.
     */
    private static int mapKey(int keyCode) {
        if (Math.abs(keyCode) == 6) {
            return 304; // left soft key
        } else if (Math.abs(keyCode) == 7) {
            return 305; // right soft key
        } else {
            if (!enteringName) {
                if (keyCode == -5 || keyCode == KEY_NUM5) {
                    return 299; // fire
                }

                if (keyCode == -1 || keyCode == KEY_NUM2) {
                    return 300; // up
                }

                if (keyCode == -2 || keyCode == KEY_NUM8) {
                    return 301; // down
                }

                if (keyCode == -3 || keyCode == KEY_NUM4) {
                    return 302; // left
                }

                if (keyCode == -4 || keyCode == KEY_NUM6) {
                    return 303; // right
                }

                if (keyCode == -8) {
                    return 306;
                }
            } else {
                if (keyCode == -5) {
                    return 299;
                }

                if (keyCode == -3) {
                    return 302;
                }

                if (keyCode == -8) {
                    return 302;
                }
            }

            return keyCode;
        }
    }

    /**
     * Multi-tap name editor, called once per press while enteringName. A letter key puts the first
     * letter of its group in the current slot and each repeat cycles the group; a different key or
     * a second's pause moves the cursor on. Fire or left soft finishes, right soft, left and -8
     * delete, and afterwards playerName is rebuilt from the slots.
     */
    private void updateName() {
        nameEntered = true;

        // Auto-advance after 1000 ms without a key, when the slot holds a letter, the cursor is
        // below slot 5 (9 - 4) and advancing is allowed; resetting lastNameKey makes the next
        // press of the same key start a new letter.
        if (System.currentTimeMillis() - this.nameKeyTime > 1000L && this.lastNameKey != -100 && !this.nameChars[this.nameIndex].equals(this.cursorChar)
                && this.nameIndex < this.nameChars.length - 4 && this.nameCanAdvance)
        {
          this.lastNameKey = -100;
          this.nameIndex++;
        }

        if (this.keyPressedFlag) {
          if ((pendingKey == 304) || (pendingKey == 299)) {
            pendingKey = -100;
            // An empty name resets the slots so the next edit starts clean.
            if (playerName.length() == 0)
            {
              playerName = "";
              this.nameChars = new Character[9];
              for (int i = 0; i < 9; i++)
              {
                if (i < playerName.length()) {
                  this.nameChars[i] = new Character(playerName.charAt(i));
                } else { this.nameChars[i] = new Character('_');
                }
              }
              nameIndex = Math.max(playerName.length() - 1, 0);
              nameBuffer = new char[this.nameChars.length];
            }

            // Finishing returns to settings when the editor was opened from there, otherwise to
            // the main menu with Continue chosen only if a game is in progress.
            enteringName = false;
            if (!changingName) {
              if (BPGameMIDlet.gameEngine.gameInProgress) {
                continueItem.enabled = true;
                mainMenu.selected = 0;
                openMenu(mainMenu, null, 0);

              }
              else
              {
                continueItem.enabled = false;
                mainMenu.selected = 1;
                openMenu(mainMenu, null, 1);
              }
            }
            else openMenu(settingsMenu, null, 0);
          }

          // Delete: a slot holding a letter is cleared in place, while on an empty slot the cursor
          // first steps back. For "AB" with the cursor on B, the ++ then -- leave it on slot 1 and
          // B is cleared; a second delete moves to slot 0 and clears A.
          if ((pendingKey == 305) || (pendingKey == 302)) {
            this.nameCanAdvance = true;
            pendingKey = -100;
            this.lastNameKey = 305;
            if (!this.nameChars[this.nameIndex].equals(this.cursorChar) && (this.nameCanAdvance))
              this.nameIndex++;
            if (this.nameIndex > 0) {
              this.nameIndex -= 1;
            }
            this.nameChars[this.nameIndex] = this.cursorChar;
          }
          else if (pendingKey > 0)
          {
            this.nameKeyTime = System.currentTimeMillis();

            // The same key again cycles its group and wraps: for '7' P, Q, R, S, then P again.
            if ((this.lastNameKey == pendingKey) && (!this.nameRepeat)) {
              // same key again: cycle through the letters of its group
              this.nameGroupIndex += 1;
              if (this.nameGroup != -100) {
                if (this.nameGroupIndex == this.letterGroups[this.nameGroup].length()) {
                  this.nameGroupIndex = 0;
                }
                this.nameChars[this.nameIndex] = new Character(this.letterGroups[this.nameGroup].charAt(this.nameGroupIndex));
              }
            } else {
              this.nameRepeat = false;
              // A new key first moves past a filled slot, then finds its group by linear search; a
              // key not in nameKeys runs off the end and sets -100, leaving the slot unchanged.
              if (this.nameChars[this.nameIndex].charValue() != '_') {
                if ((this.nameIndex < this.nameChars.length - 4) && (this.nameCanAdvance))
                  this.nameIndex += 1;
              }
              try
              {
                this.nameGroup = 0;
                while (this.nameKeys[this.nameGroup] != pendingKey) {
                  this.nameGroup += 1;
                }
              }
              catch (ArrayIndexOutOfBoundsException e)
              {
                this.nameGroup = -100;
              }
              this.nameGroupIndex = 0;
              try
              {
                if (this.nameGroup != -100) {
                  // A group letter '_' clears the slot and advances as long as the cursor is below
                  // slot 8.
                  if (this.letterGroups[this.nameGroup].charAt(this.nameGroupIndex) == '_') {
                    this.nameChars[this.nameIndex] = this.cursorChar;
                    if ((this.nameIndex < this.nameChars.length - 1) && (this.nameCanAdvance))
                      this.nameIndex += 1;
                  } else {
                    this.nameChars[this.nameIndex] = new Character(this.letterGroups[this.nameGroup].charAt(this.nameGroupIndex));
                  }
                  // lastNameKey changes only after a letter was placed, so a failed lookup does
                  // not count as a repeat.
                  this.lastNameKey = pendingKey;
                }
              }
              catch (Exception ignored) {
              }
            }
            pendingKey = -100;
          }
          this.keyPressedFlag = false;
        }

          // On finishing, the '_' slots up to the cursor are dropped and the name saved: A, B, '_'
          // with the cursor on slot 2 becomes "AB". While editing, the '_' slots stay in so paint
          // shows the cursor.
          if (!enteringName) {
              int nameSize = 0;
              nameBuffer = new char[nameIndex + 1];
              for (int i = 0; i < nameIndex + 1; i++)
              {
                char letter = this.nameChars[i].charValue();
                if (letter != '_') {
                  nameBuffer[nameSize] = this.nameChars[i].charValue();
                  nameSize++;
                }
              }
              char[] playerNameBuffer = new char[nameSize];
              for (int i = 0; i < nameSize; i++)
              {
                playerNameBuffer[i] = nameBuffer[i];
              }
              playerName = new String(playerNameBuffer);
              midlet.save();
          } else {
            nameBuffer = new char[nameIndex + 1];
            for (int i = 0; i < nameIndex + 1; i++)
            {
              nameBuffer[i] = this.nameChars[i].charValue();
            }
            playerName = new String(nameBuffer);
          }

        // Once the cursor is at slot 5 or beyond, advancing stops until a delete allows it again.
        if ((nameIndex >= 5) && (pendingKey != 305)) {
          nameCanAdvance = false;
        }
        pendingKey = -100;
    }

}
