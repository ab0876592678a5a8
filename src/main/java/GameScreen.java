import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Main game canvas and controller: owns menu state, rendering, input, and the main game loop.
public final class GameScreen extends FullCanvas {
    private HttpRequestThread loader;

    private Thread loaderThread;

    public boolean loading = false;

    public static boolean nameEntered = false;

    public boolean hidden = false;

    public boolean soundOn = false;

    public int keyState = 0;

    public static int screenMode = 0; // 0 menu, 1 gameplay, 2 score screen

    public long lastKeyTime = System.currentTimeMillis();

    public long keyTime = 0;

    public int keyRepeatDelay = 300;

    public boolean keyAccepted = false;

    public static int menuOffset;

    public static int rowHeight;

    public boolean ready = true;

    public Thread gameThread = null;

    public static BPGameMIDlet midlet;

    public static int centerX;

    public static int lineHeight = 0;

    public static int defaultAlign = 1;

    public boolean introPhase = true;

    public boolean splashActive = true;

    public int frameIndex = 0;

    public int imageIndex = 0;

    public long introTime = 0;

    public static Image[] splashImages = null;

    public static Image[] uiImages;

    public int subState = 0;

    public static int pendingAction = 0;

    public static Image[] optionImages;

    public boolean hasOptions = true;

    public String[] appProperties;

    public int optionIndex = 0;

    public int optionCount = 0;

    public int propertyCount = 3;

    public static int levelCount = 0;

    public static int savedLevel = -1;

    public static int cursorDir = 1;

    public static ScoreEntry[] highScores;

    public static ScoreEntry[] recentScores;

    public static ScoreEntry[] bestScores;

    public boolean running = true;

    public boolean keyDownSeen;

    public static final int[][] sideButtonTable = { };

    public static final int[] iconPos = { 112, 53 };

    public static final int[] labelPos = { 4, 6 };

    public boolean showLabel = false;

    public static byte animFrame = 0;

    public static byte animStep = 0;
    public int sliderPos = 0;
    public int pageTick = 1;
    public int lastKey = 0;
    public boolean keyPending = false;
    public boolean releasePending = false;
    public int progress = 0;
    public static Menu playMenu;
    public static MenuItem rounds2Item;
    public static MenuItem rounds3Item;
    public static MenuItem rounds4Item;
    public static Menu modeMenu;
    public static MenuItem modeAItem;
    public static MenuItem modeBItem;
    public static MenuItem modeCItem;
    public static MenuItem backToPlayItem;
    public static Menu helpMenu;
    public static MenuItem page0Item;
    public static MenuItem page1Item;
    public static MenuItem page2Item;
    public static Menu scoresMenu;
    public static MenuItem scoreAItem;
    public static MenuItem scoreBItem;
    public static MenuItem scoreCItem;
    public static MenuItem scoreDItem;
    public static Menu optionsMenu;
    public static MenuItem recordAItem;
    public static MenuItem recordBItem;
    public static MenuItem recordCItem;
    public static MenuItem recordDItem;
    public int subPage = 0;
    public static Menu currentMenu;
    public static ScrollMenu gameMenu;
    public static Menu mainMenu;
    public static Menu homeMenu;
    public static Menu pauseMenu;
    public static MenuItem skipItem;
    public static Menu homeSettingsMenu;
    public static ScrollMenu quitConfirm;
    public static ScrollMenu restartConfirm;
    public static ScrollMenu settingsMenu;
    public static ScrollMenu confirmBack;
    public static ScrollMenu scoreEntryA;
    public static ScrollMenu scoreEntryB;
    public static ScrollMenu scoreEntryC;
    public static ScrollMenu scoreEntryD;
    public static ScrollMenu introMenu;
    public static ScrollMenu recordEntryA;
    public static ScrollMenu recordEntryB;
    public static ScrollMenu recordEntryC;
    public static ScrollMenu introMenu2;
    public static ScrollMenu helpPage;
    public static ScrollMenu helpA;
    public static ScrollMenu helpC;
    public static ScrollMenu helpB;
    public static ScrollMenu recordEntryD;
    public static MenuItem continueItem;
    public static MenuItem drawItem;
    public static MenuItem resumeItem;
    public static MenuItem soundItem;
    public static MenuItem playItem;
    public static MenuItem helpItem;
    public static MenuItem nextItem;
    public static MenuItem levelItem;
    public static MenuItem levelsItem;
    public static MenuItem quitItem;
    public static MenuItem backItem;
    public static FrameStrip soundToggle;
    public static FrameStrip musicToggle;
    public static Menu levelMenu;
    public static Menu levelSelect;
    public static MenuItem[] levelItems;
    public static MenuItem modeItem;
    public static boolean inMenu = true;
    public static String playerName = null;
    private Character cursorChar = new Character('_');
    private Character[] nameChars;
    private int nameIndex = 5;

    private String[] letterGroups = { "", "", "", "", "", "PQRS", "", "WXYZ", " " };
    private int[] nameKeys = { '2', '3', '4', '5', '6', '7', '8', '9', '0' };
    private int lastNameKey = '0';
    public static int pendingKey = -100;
    private int nameGroup = 0;
    private int nameGroupIndex = 0;
    private char[] nameBuffer;
    public long nameKeyTime;
    public boolean keyPressedFlag = false;
    public boolean nameCanAdvance = true;
    public boolean nameRepeat = true;
    public boolean skipNaming = false;

    public static final class ScoreEntry {
        public int score = 0;

        public String name = "";
    }

    // High score and menu state helpers.
    private static void resetScores() {
        for (int i = 0; i < 5; i++) {
            highScores[i].score = 0;
            highScores[i].name = "";

            recentScores[i].score = 0;
            recentScores[i].name = "";

            bestScores[i].score = 0;
            bestScores[i].name = "";
        }
    }

    private static void drawScoreScreen(Graphics g, int type) {
        String title, nameStr, scoreStr;

        switch (type) {
            case 0:
                int y = 80;
                title = GfxHelper.getText(26);
                int x = (176 - GfxHelper.textWidth(title, 0, 0)) / 2;
                if (x < 2) x = 2;

                y += 2 * lineHeight;
                GfxHelper.drawString(title, x, y, 0, 0, g, 0);
                y += 2 * lineHeight;

                for (int i = 0; i < 1; i++) {
                    nameStr = highScores[i].name;
                    GfxHelper.drawString(nameStr, 16, y, 0, 0, g, 0);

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
                    nameStr = recentScores[i].name;
                    GfxHelper.drawString(nameStr, 16, y, 0, 0, g, 0);

                    scoreStr = (recentScores[i].score < 10) ? "0000" + Integer.toString(recentScores[i].score) :
                               (recentScores[i].score < 100) ? "000" + Integer.toString(recentScores[i].score) :
                               (recentScores[i].score < 1000) ? "00" + Integer.toString(recentScores[i].score) :
                               (recentScores[i].score < 10000) ? "0" + Integer.toString(recentScores[i].score) :
                               Integer.toString(recentScores[i].score);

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

    public GameScreen(BPGameMIDlet caller) {
        highScores = new ScoreEntry[5];
        recentScores = new ScoreEntry[5];
        bestScores = new ScoreEntry[5];
        for (int i = 0; i < 5; i++) {
            highScores[i] = new ScoreEntry();
            recentScores[i] = new ScoreEntry();
            bestScores[i] = new ScoreEntry();
        }

        centerX = 88;

        caller.getAppProperty("MIDlet-Version");

        midlet = caller;

        loadSplashImages();

        pendingAction = 0;
        inMenu = false;

        gameThread = new Thread() {
            private GameScreen screen = GameScreen.this;
            private final long framePeriod = 75L; // ~13 FPS
            private long timeAcc;
            private long lastTime;
            private long elapsedTime;
            private long frameDelta;

            public final void run() {
                lastTime = System.currentTimeMillis() - 100L;
                while (screen.running) {
                    if (screen.isShown()) {
                        if (screen.hidden) {
                            if (screen.soundOn) {
                                BPGameMIDlet.playSound(0); //resumes music
                                screen.hidden = false;
                            }
                        }

                        elapsedTime = System.currentTimeMillis() - timeAcc;
                        timeAcc += elapsedTime;
                        long targetTime = timeAcc;
                        frameDelta = targetTime - lastTime;

                        try {
                            Thread.sleep((framePeriod - frameDelta) > 1L ? framePeriod - frameDelta : 1L);
                        }
                        catch (InterruptedException ignored) {
                        }

                        lastTime = System.currentTimeMillis();

                        if (introPhase) {
                            screen.loadStage(screen.frameIndex); // loads one stage per intro frame
                            if (introTime > 3000L) {
                                screen.splashActive = false;
                            } else {
                                introTime += BPGameMIDlet.gameEngine.deltaTime;
                            }

                            if (++screen.frameIndex > 18) {
                                screen.introPhase = false;
                                screen.splashActive = false;
                            }
                            screen.keyPending = false;
                            screen.releasePending = false;
                        } else {
                            if (!screen.ready) {
                                screen.ready = true;
                            }

                            if (screen.keyPending) {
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

                        screen.repaint();
                        screen.serviceRepaints();
                        BPGameMIDlet.gameEngine.updateDeltaTime();
                    } else {
                        // Canvas is not shown
                        GameScreen.resumeGame();
                        try {
                           Thread.sleep(500);
                        } catch (InterruptedException ignored) {}
                    }
                }
                GameScreen.midlet.destroyApp(true);
                GameScreen.midlet.notifyDestroyed();
            }
        };
        this.gameThread.start();
    }

    // Main loop control / lifecycle hooks.
    private void stopRunning() {
        this.running = false;
    }

    public static void resumeGame() {
        if (screenMode == 1) {
            screenMode = 0;
            currentMenu = homeMenu;
        }

        if (currentMenu != null) {
            currentMenu.scrollDown = false;
            currentMenu.scrollUp = false;
        }
    }

    public final void hideNotify() {
        this.hidden = true;
        this.pauseGame();
        this.hidden = false;
    }

    public final void showNotify() {
        this.resumeSound();
    }

    private void pauseGame() {
        this.soundOn = false;
        if (soundToggle != null) {
            soundToggle.frame = 1;
        }
        BPGameMIDlet.stopSound();

        if (screenMode == 1) {
            screenMode = 0;
            currentMenu = homeMenu;
        }

        if (currentMenu != null) {
            currentMenu.scrollDown = false;
            currentMenu.scrollUp = false;
        }

        keyPending = false;
        releasePending = false;
    }

    private void resumeSound() {
        if (this.soundOn && screenMode == 0 && currentMenu != homeMenu) {
            BPGameMIDlet.playSound(0);
        }
    }

    // Menu update and navigation helpers.

    public final void updateMenu() {
        if (subState == 0) {
            currentMenu.tick();
        }
    }

    private void handleKeyCode(int keyCode) {
        try {
            switch (keyCode) {
                case -7: // soft right
                    if (BPGameMIDlet.gameEngine.levelEnded) {
                        screenMode = 0;
                        if (this.soundOn) {
                            BPGameMIDlet.playSound(0);
                        }

                        currentMenu = mainMenu;
                        drawItem.enabled = false;
                        mainMenu.selected = 1;
                    } else {
                        BPGameMIDlet.gameEngine.drawing = true;
                        midlet.save();
                        screenMode = 0;
                        currentMenu = homeMenu;
                        this.lastKey = 0;
                        currentMenu.selected = 0;
                    }
                    break;
                case -6:
                case -5:
                case -2:
                case 53: // '5'
                case 56: // '8'
                    this.keyState = 0x40;
                    break;
                case -4:
                case 54: // '6'
                    this.keyState = 0x08;
                    break;
                case -3:
                case 52: // '4'
                    this.keyState = 0x04;
                    break;
                case -1:
                case 50: // '2'
                    this.keyState = 0x01;
                    break;
                default:
                    this.keyState = 0x10;
            }
        } catch (IllegalArgumentException ignored) {
        }

    }

    private void handleKeyAction(int keyCode) {
        this.keyTime = System.currentTimeMillis();
        if (this.keyTime - this.lastKeyTime > (long)this.keyRepeatDelay) {
            this.lastKeyTime = this.keyTime;
            this.keyAccepted = true;

            try {
                switch(keyCode) {
                    case -7: // soft right
                        if (BPGameMIDlet.gameEngine.levelEnded) {
                            screenMode = 0;
                            currentMenu = mainMenu;
                            if (this.soundOn) {
                                BPGameMIDlet.playSound(0);
                            }

                            drawItem.enabled = false;
                            mainMenu.selected = 1;
                        } else {
                            BPGameMIDlet.gameEngine.drawing = true;
                            midlet.save();
                            screenMode = 0;
                            currentMenu = homeMenu;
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

    private void clearKeyState(int keyCode) {
        if (this.keyAccepted) {
            this.keyAccepted = false;
            if (BPGameMIDlet.gameEngine.mode == 3) {
                switch(keyCode) {
                    case 52: // '4'
                        this.keyState &= -65;
                        return;
                    case 54: // '6'
                        this.keyState &= -513;
                        return;
                    case 55: // '7'
                        this.keyState &= -65;
                        return;
                    case 49: // '1'
                        this.keyState &= -5;
                        return;
                    case 51: // '3'
                        this.keyState &= -257;
                        return;
                    case 35: // '#'
                        this.keyState &= -129;
                        return;
                }
            }

            this.keyState = 0;
        } else if (BPGameMIDlet.gameEngine.mode == 3) {
            switch(keyCode) {
                case 52: // '4'
                    this.keyState &= -65;
                    break;
                case 54: // '6'
                    this.keyState &= -513;
                    break;
                case 55: // '7'
                    this.keyState &= -65;
                    break;
                case 49: // '1'
                    this.keyState &= -5;
                    break;
                case 51: // '3'
                    this.keyState &= -257;
                    break;
                case 35: // '#'
                    this.keyState &= -129;
                    break;
                default:
                    this.keyState = 0;
            }
        } else {
            this.keyState = 0;
        }

    }

    // Input event buffering and menu dispatch.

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
                if (keyCode == -7) { // Soft right
                    screenMode = 0;
                    currentMenu = helpMenu;
                    this.keyPending = false;
                    this.lastKey = 0;
                }
                if (keyCode == -6) { // Soft left
                    screenMode = 0;
                    currentMenu = helpA;
                    this.keyPending = false;
                    this.lastKey = 0;
                }
            }

            if (currentMenu == scoreEntryD || currentMenu == recordEntryC) {
                handleAxis(keyCode);
            }
        }
    }

    public final void keyReleased(int keyCode) {
        if (!releasePending) {
            clearKeyState(keyCode);
            this.releasePending = true;
        }
    }

    // Menu selection handling + game state messages.

    public final void handleSelection() {

        int action = mapKey(this.lastKey);
        if (this.subState == 0) {
            if (pendingAction == 101) {
                if (action == 302) {
                    if (this.optionIndex > 0) {
                        --this.optionIndex;
                    } else {
                        this.optionIndex = this.optionCount;
                    }
                }

                if (action == 303) {
                    if (this.optionIndex < this.optionCount) {
                        ++this.optionIndex;
                    } else {
                        this.optionIndex = 0;
                    }
                }

                if (action == 305) {
                    pendingAction = 0;
                    currentMenu = mainMenu;
                    currentMenu.refresh();
                }

            } else if (pendingAction == 102) {
                if (action == 302) {
                    if (this.optionIndex > 0) {
                        --this.optionIndex;
                    } else {
                        this.optionIndex = this.optionCount;
                    }
                }

                if (action == 303) {
                    if (this.optionIndex < this.optionCount) {
                        ++this.optionIndex;
                    } else {
                        this.optionIndex = 0;
                    }
                }

                if (action == 305) {
                    this.stopRunning();
                }

            } else {
                this.keyPressedFlag = true;
                if (inMenu) {
                    pendingKey = action;
                }

                if (inMenu) {
                    this.updateName();
                    currentMenu.refresh();
                } else {
                    if (action == 303 || action == 302) {
                        if (currentMenu == homeSettingsMenu) {
                            if (currentMenu.getSelected() == soundToggle) {
                                if (soundToggle.frame == 1) { //turning on if turned off
                                    this.soundOn = true;
                                    BPGameMIDlet.playSound(0);
                                    soundToggle.frame = 0;
                                } else {
                                    this.soundOn = false;
                                    BPGameMIDlet.stopSound();
                                    soundToggle.frame = 1;
                                }

                                return;
                            }
                        } else if (currentMenu == pauseMenu && currentMenu.getSelected() == soundToggle) {
                            if (soundToggle.frame == 1) { //turning on if turned off
                                this.soundOn = true;
                                BPGameMIDlet.playSound(0);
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

                    if (currentMenu == gameMenu && cursorDir == -1) {
                        cursorDir = 1;
                        nameEntered = false;
                    } else if (action == 305) { //right soft key
                        action = 0;
                        if (currentMenu != mainMenu) {
                            if (currentMenu == levelSelect) {
                                currentMenu = homeSettingsMenu;
                                return;
                            }

                            if (currentMenu == helpA) {
                                screenMode = 2;
                                return;
                            }

                            if (currentMenu == helpB) {
                                screenMode = 2;
                                return;
                            }

                            if (currentMenu == helpC) {
                                screenMode = 2;
                                return;
                            }

                            if (currentMenu != homeMenu) {
                                currentMenu = currentMenu.parent;
                                currentMenu.refresh();
                                return;
                            }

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

                    if (currentMenu == gameMenu) {
                        if (action == 304 || action == 305) {
                            if (action == 304) {
                                soundToggle.frame = 0;
                                BPGameMIDlet.playSound(0);
                                this.ready = true;
                                this.soundOn = true;
                            } else if (action == 305) {
                                this.soundOn = false;
                                soundToggle.frame = 1;
                            }

                            if (!nameEntered) {
                                inMenu = true;
                                nameEntered = true;
                                return;
                            }

                            if (BPGameMIDlet.gameEngine.drawing) {
                                drawItem.enabled = true;
                                mainMenu.selected = 0;
                                openMenu(mainMenu, null, 0);
                            } else {
                                drawItem.enabled = false;
                                mainMenu.selected = 1;
                                openMenu(mainMenu, null, 1);
                            }
                        }
                        return;
                    }

                    if (action == 299 || action == 304) {
                        Menu nextMenu;
                        if (currentMenu == levelMenu && (action == 304 || action == 299)) {
                            saveLevel(currentMenu.selected);
                            int nextSelected;
                            if (currentMenu.parent != pauseMenu) {
                                nextMenu = gameMenu;
                                nextSelected = 0;
                            } else {
                                nextMenu = currentMenu.parent;
                                nextSelected = 100;
                            }

                            openMenu(nextMenu, null, nextSelected);
                            return;
                        }

                        if (currentMenu == quitConfirm || currentMenu == restartConfirm) {
                            if (this.hasOptions) {
                                pendingAction = 102;
                                this.optionIndex = BPGameMIDlet.getRandom(0, this.optionCount);
                            } else {
                                this.stopRunning();
                            }

                            return;
                        }

                        if (currentMenu == introMenu) {
                            resetScores();
                            currentMenu = pauseMenu;
                            return;
                        }

                        if (currentMenu == introMenu2) {
                            resetScores();
                            currentMenu = homeSettingsMenu;
                            return;
                        }

                        if (currentMenu == levelSelect) {
                            saveLevel(currentMenu.selected);
                            currentMenu = homeSettingsMenu;
                            return;
                        }

                        if (currentMenu == helpA) {
                            if (!this.loading) {
                                String message = "";
                                switch(this.subPage) {
                                    case 0:
                                        message = message + highScores[0].name + "/HooviesTM/" + Integer.toString(highScores[0].score);
                                        break;
                                    case 1:
                                        message = message + recentScores[0].name + "/HooviesMM/" + Integer.toString(recentScores[0].score);
                                        break;
                                    case 2:
                                        message = message + bestScores[0].name + "/HooviesMR/" + Integer.toString(bestScores[0].score);
                                        break;
                                }

                                System.out.print(message);
                                this.loader = new HttpRequestThread(midlet, message);
                                this.loaderThread = new Thread(this.loader);
                                this.loaderThread.start();
                                this.loading = true;
                                currentMenu = helpPage;
                            }

                            return;
                        }

                        selected = currentMenu.getSelected();
                        if (selected != null && selected.enabled) {
                            if (currentMenu == homeMenu) {
                                if (selected == resumeItem) {
                                    BPGameMIDlet.gameEngine.drawing = false;
                                    screenMode = 1;
                                    BPGameMIDlet.stopSound();
                                    return;
                                }

                                if (selected == playItem) {
                                    openMenu(homeSettingsMenu, null, 0);
                                    return;
                                }

                                if (selected == nextItem) {
                                    currentMenu = optionsMenu;
                                    openMenu(optionsMenu, null, 0);
                                    return;
                                }

                                if (selected == soundItem) {
                                    if (BPGameMIDlet.gameEngine.drawing) {
                                        drawItem.enabled = true;
                                        mainMenu.selected = 0;
                                        openMenu(mainMenu, null, 0);
                                    } else {
                                        drawItem.enabled = false;
                                        mainMenu.selected = 1;
                                        openMenu(mainMenu, null, 1);
                                    }

                                    if (this.soundOn) {
                                        BPGameMIDlet.playSound(0);
                                    }

                                    return;
                                }

                                if (selected == backItem) {
                                    openMenu(restartConfirm, null, 0);
                                    return;
                                }
                            } else if (currentMenu == optionsMenu) {
                                if (selected == recordAItem) {
                                    recordEntryA.scrollOffset = 0;
                                    openMenu(recordEntryA, null, 0);
                                    return;
                                }

                                if (selected == recordBItem) {
                                    recordEntryD.scrollOffset = 0;
                                    openMenu(recordEntryD, null, 0);
                                    return;
                                }

                                if (selected == recordDItem) {
                                    recordEntryC.scrollOffset = 0;
                                    this.sliderPos = 0;
                                    openMenu(recordEntryC, null, 0);
                                    return;
                                }

                                if (selected == recordCItem) {
                                    recordEntryB.scrollOffset = 0;
                                    openMenu(recordEntryB, null, 0);
                                    return;
                                }
                            } else if (currentMenu == homeSettingsMenu) {
                                if (selected == soundToggle) {
                                    if (soundToggle.frame == 1) { //turning on if turned off
                                        this.soundOn = true;
                                        BPGameMIDlet.playSound(0);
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

                                if (selected == modeItem) {
                                    openMenu(levelSelect, pauseMenu, 0);
                                    return;
                                }

                                if (selected == helpItem) {
                                    currentMenu = introMenu2;
                                    return;
                                }
                            } else if (currentMenu == scoresMenu) {
                                if (selected == scoreAItem) {
                                    scoreEntryB.scrollOffset = 0;
                                    openMenu(scoreEntryB, null, 0);
                                    return;
                                }

                                if (selected == scoreBItem) {
                                    scoreEntryA.scrollOffset = 0;
                                    openMenu(scoreEntryA, null, 0);
                                    return;
                                }

                                if (selected == scoreDItem) {
                                    scoreEntryD.scrollOffset = 0;
                                    this.sliderPos = 0;
                                    openMenu(scoreEntryD, null, 0);
                                    return;
                                }

                                if (selected == scoreCItem) {
                                    scoreEntryC.scrollOffset = 0;
                                    openMenu(scoreEntryC, null, 0);
                                    return;
                                }
                            } else if (currentMenu == modeMenu) {
                                if (selected == modeAItem) {
                                    screenMode = 1;
                                    BPGameMIDlet.gameEngine.startGame(0);
                                    return;
                                }

                                if (selected == modeBItem) {
                                    screenMode = 1;
                                    BPGameMIDlet.gameEngine.startGame(1);
                                    return;
                                }

                                if (selected == modeCItem) {
                                    screenMode = 1;
                                    BPGameMIDlet.gameEngine.startGame(2);
                                    return;
                                }

                                if (selected == backToPlayItem) {
                                    currentMenu = playMenu;
                                    currentMenu.selected = 0;
                                    return;
                                }
                            } else if (currentMenu == playMenu) {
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
                            } else if (currentMenu == helpMenu) {
                                if (selected == page0Item) {
                                    screenMode = 2;
                                    this.subPage = 0;
                                    return;
                                }

                                if (selected == page1Item) {
                                    screenMode = 2;
                                    this.subPage = 1;
                                    return;
                                }

                                if (selected == page2Item) {
                                    screenMode = 2;
                                    this.subPage = 2;
                                    return;
                                }
                            } else if (currentMenu == pauseMenu) {
                                if (selected == soundToggle) {
                                    if (soundToggle.frame == 1) { //turning on if turned off
                                        this.soundOn = true;
                                        BPGameMIDlet.playSound(0);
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

                                if (selected == modeItem) {
                                    openMenu(levelMenu, pauseMenu, 0);
                                    return;
                                }

                                if (selected == helpItem) {
                                    currentMenu = introMenu;
                                    return;
                                }

                                if (selected == skipItem) {
                                    this.skipNaming = true;
                                    inMenu = true;
                                    return;
                                }
                            } else {
                                if (currentMenu == confirmBack) {
                                    this.stopRunning();
                                    return;
                                }

                                if (currentMenu == quitConfirm) {
                                    this.stopRunning();
                                    return;
                                }

                                if (currentMenu == gameMenu) {
                                    this.stopRunning();
                                    return;
                                }

                                if (currentMenu == mainMenu) {
                                    if (selected == drawItem) {
                                        if (BPGameMIDlet.gameEngine.drawing) {
                                            BPGameMIDlet.gameEngine.intro = false;
                                            BPGameMIDlet.gameEngine.drawing = false;
                                            screenMode = 1;
                                            BPGameMIDlet.stopSound();
                                        }

                                        return;
                                    }

                                    if (selected == continueItem) {
                                        currentMenu = modeMenu;
                                        currentMenu.selected = 0;
                                        return;
                                    }

                                    if (selected == playItem) {
                                        openMenu(pauseMenu, null, 0);
                                        return;
                                    }

                                    if (selected == levelItem) {
                                        settingsMenu.scrollOffset = 0;
                                        openMenu(settingsMenu, null, 0);
                                        return;
                                    }

                                    if (selected == quitItem) {
                                        pendingAction = 101;
                                        return;
                                    }

                                    if (selected == backItem) {
                                        openMenu(quitConfirm, null, 0);
                                        return;
                                    }

                                    if (selected == nextItem) {
                                        currentMenu = scoresMenu;
                                        currentMenu.selected = 0;
                                        return;
                                    }

                                    if (selected == levelsItem) {
                                        currentMenu = helpMenu;
                                        currentMenu.selected = 0;
                                        return;
                                    }

                                    currentMenu.onKey(action);
                                }
                            }
                        }

                    } else {
                        currentMenu.onKey(action);
                    }
                }
            }
        }
    }

    public final void dispatchAction() {

        int action = mapKey(this.lastKey);
        if (this.subState == 0) {
            currentMenu.onKeyUp(action);
        }

    }

    public final void loadStage(int stage) {
        if (stage == 0) {
            return;
        }

        if (stage == 1) {
            try {
                midlet.initSound();
                return;
            } catch (Exception ignored) {
            }
        } else if (stage == 2) {
            GfxHelper.init(midlet, false, true);
            levelCount = GfxHelper.count();
            int level = 0;
            if (savedLevel != -1) {
                level = savedLevel;
            }
            GfxHelper.loadLevel(midlet, level);
            lineHeight = GfxHelper.fontHeight(0);
        } else if (stage == 3) {

            uiImages = BPGameMIDlet.gameEngine.loadAnimationFrames();
            BPGameMIDlet.gameEngine.loadBackgroundFrames();

            drawItem = new MenuItem(22, 1, lineHeight);
            drawItem.enabled = false;
            continueItem = new MenuItem(3, 1, lineHeight);
            playItem = new MenuItem(4, 1, lineHeight);
            nextItem = new MenuItem(5, 1, lineHeight);
            helpItem = new MenuItem(19, 1, lineHeight);
            levelsItem = new MenuItem(21, 1, lineHeight);
            levelItem = new MenuItem(6, 1, lineHeight);
            if (this.hasOptions) {
                quitItem = new MenuItem(17, 1, lineHeight);
            }

            backItem = new MenuItem(7, 1, lineHeight);
            soundToggle = new FrameStrip(11, 13, 2, 1, lineHeight);
            soundToggle.frame = 1;
            musicToggle = new FrameStrip(12, 13, 2, 1, lineHeight);
            modeItem = new MenuItem(15, 1, lineHeight);
            mainMenu = new Menu(20, 208, 0);
            mainMenu.addItem(drawItem);
            mainMenu.addItem(continueItem);
            mainMenu.addItem(playItem);
            mainMenu.addItem(levelsItem);
            mainMenu.addItem(nextItem);
            mainMenu.addItem(levelItem);
            this.loadOptions();
            if (this.hasOptions) {
                mainMenu.addItem(quitItem);
            }

            mainMenu.addItem(backItem);
            mainMenu.selected = 1;
            resumeItem = new MenuItem(22, 1, lineHeight);
            soundItem = new MenuItem(23, 1, lineHeight);
            homeMenu = new Menu(176, 208, defaultAlign);
            homeMenu.parent = homeMenu;
            homeSettingsMenu = new Menu(176, 208, defaultAlign);
            homeSettingsMenu.parent = homeMenu;
            optionsMenu = new Menu(20, 208, defaultAlign);
            optionsMenu.parent = homeMenu;
            recordAItem = new MenuItem(53, 1, lineHeight);
            recordBItem = new MenuItem(54, 1, lineHeight);
            recordCItem = new MenuItem(55, 1, lineHeight);
            recordDItem = new MenuItem(56, 1, lineHeight);
            optionsMenu.addItem(recordAItem);
            optionsMenu.addItem(recordBItem);
            optionsMenu.addItem(recordCItem);
            optionsMenu.addItem(recordDItem);
            homeMenu.addItem(resumeItem);
            homeMenu.addItem(playItem);
            homeMenu.addItem(nextItem);
            homeMenu.addItem(soundItem);
            homeMenu.addItem(backItem);
            pauseMenu = new Menu(20, 208, 0);
            pauseMenu.parent = mainMenu;
            pauseMenu.addItem(soundToggle);
            homeSettingsMenu.addItem(soundToggle);
            if (levelCount > 1) {
                pauseMenu.addItem(modeItem);
            }

            pauseMenu.addItem(helpItem);
            skipItem = new MenuItem(72, 1, lineHeight);
            pauseMenu.addItem(skipItem);
            if (levelCount > 1) {
                homeSettingsMenu.addItem(modeItem);
            }

            homeSettingsMenu.addItem(helpItem);
        } else if (stage == 4) {
            scoresMenu = new Menu(20, 208, 0);
            scoresMenu.parent = mainMenu;
            scoreAItem = new MenuItem(53, 1, lineHeight);
            scoreBItem = new MenuItem(54, 1, lineHeight);
            scoreCItem = new MenuItem(55, 1, lineHeight);
            scoreDItem = new MenuItem(56, 1, lineHeight);
            scoresMenu.addItem(scoreAItem);
            scoresMenu.addItem(scoreBItem);
            scoresMenu.addItem(scoreCItem);
            scoresMenu.addItem(scoreDItem);
            restartConfirm = new ScrollMenu(176, 208, 10, rowHeight, lineHeight, 1, 5, false);
            restartConfirm.parent = homeMenu;
            quitConfirm = new ScrollMenu(176, 208, 10, rowHeight, lineHeight, 1, 5, false);
            quitConfirm.parent = mainMenu;
            confirmBack = new ScrollMenu(176, 208, 10, rowHeight, lineHeight, 1, 5, true);
            confirmBack.parent = quitConfirm;
            settingsMenu = new ScrollMenu(176, 148, 9, rowHeight, lineHeight, 1, 5, false);
            settingsMenu.parent = mainMenu;
            scoreEntryA = new ScrollMenu(176, 148, 8, rowHeight, lineHeight, 1, 5, false);
            scoreEntryA.parent = scoresMenu;
            scoreEntryB = new ScrollMenu(176, 148, 57, rowHeight, lineHeight, 1, 5, false);
            scoreEntryB.parent = scoresMenu;
            scoreEntryC = new ScrollMenu(176, 148, 58, rowHeight, lineHeight, 1, 5, false);
            scoreEntryC.parent = scoresMenu;
            scoreEntryD = new ScrollMenu(176, 148, 59, rowHeight, lineHeight, 1, 5, false);
            scoreEntryD.parent = scoresMenu;
            introMenu = new ScrollMenu(176, 148, 75, rowHeight, lineHeight, 1, 5, false);
            introMenu.parent = pauseMenu;
            introMenu2 = new ScrollMenu(176, 148, 75, rowHeight, lineHeight, 1, 5, false);
            introMenu2.parent = homeSettingsMenu;
            recordEntryD = new ScrollMenu(176, 148, 8, rowHeight, lineHeight, 1, 5, false);
            recordEntryD.parent = optionsMenu;
            recordEntryA = new ScrollMenu(176, 148, 57, rowHeight, lineHeight, 1, 5, false);
            recordEntryA.parent = optionsMenu;
            recordEntryB = new ScrollMenu(176, 148, 58, rowHeight, lineHeight, 1, 5, false);
            recordEntryB.parent = optionsMenu;
            recordEntryC = new ScrollMenu(176, 148, 59, rowHeight, lineHeight, 1, 5, false);
            recordEntryC.parent = optionsMenu;
            gameMenu = new ScrollMenu(176, 208, 0, rowHeight, lineHeight, 1, 5, false);
            gameMenu.parent = mainMenu;
        } else if (stage == 5) {
            helpA = new ScrollMenu(176, 148, 37, rowHeight, lineHeight, 1, 5, false);
            helpA.parent = helpMenu;
            helpB = new ScrollMenu(176, 148, 40, rowHeight, lineHeight, 1, 5, false);
            helpB.parent = helpMenu;
            helpC = new ScrollMenu(176, 148, 39, rowHeight, lineHeight, 1, 5, false);
            helpC.parent = helpMenu;
            helpPage = new ScrollMenu(176, 148, 38, rowHeight, lineHeight, 1, 5, false);
            helpPage.parent = helpMenu;
            modeMenu = new Menu(20, 208, 0);
            modeMenu.parent = mainMenu;
            modeAItem = new MenuItem(26, 1, lineHeight);
            modeBItem = new MenuItem(27, 1, lineHeight);
            backToPlayItem = new MenuItem(28, 1, lineHeight);
            modeMenu.addItem(modeAItem);
            modeMenu.addItem(modeBItem);
            modeMenu.addItem(backToPlayItem);

            playMenu = new Menu(176, 208, 0);
            playMenu.parent = mainMenu;
            rounds2Item = new MenuItem(42, 1, lineHeight);
            rounds3Item = new MenuItem(43, 1, lineHeight);
            rounds4Item = new MenuItem(44, 1, lineHeight);
            playMenu.addItem(rounds2Item);
            playMenu.addItem(rounds3Item);
            playMenu.addItem(rounds4Item);


            helpMenu = new Menu(20, 208, 0);
            helpMenu.parent = mainMenu;
            page0Item = new MenuItem(26, 1, lineHeight);
            page1Item = new MenuItem(27, 1, lineHeight);
            page2Item = new MenuItem(52, 1, lineHeight);
            helpMenu.addItem(page0Item);
            helpMenu.addItem(page1Item);
            helpMenu.addItem(page2Item);
            levelMenu = new Menu(20, 208, defaultAlign);
            levelItems = new MenuItem[levelCount];

            for (int loadY = 0; loadY < levelCount; ++loadY) {
                levelItems[loadY] = new MenuItem(1000 + loadY, 1, lineHeight);
                levelMenu.addItem(levelItems[loadY]);
            }

            levelSelect = new Menu(20, 208, defaultAlign);
            levelSelect.parent = homeSettingsMenu;

            for (int loadY = 0; loadY < levelCount; ++loadY) {
                levelSelect.addItem(levelItems[loadY]);
            }
        } else if (stage == 6) {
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
            midlet.load();
            if (BPGameMIDlet.gameEngine.selectedIndex > -1) {
                BPGameMIDlet.gameEngine.selectEnemy(BPGameMIDlet.gameEngine.selectedIndex);
            }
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
            if (BPGameMIDlet.gameEngine.drawing) {
              drawItem.enabled = true;
              mainMenu.selected = 0;
            }
            if (savedLevel == -1) {
              cursorDir = -1;
              openMenu(levelMenu, gameMenu, 0);
            } else {
              GfxHelper.loadLevel(midlet, savedLevel);
              openMenu(gameMenu, null, 0);
            }
          }
    }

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

    private static void saveLevel(int level) {
        savedLevel = level;
        GfxHelper.loadLevel(midlet, level);
    }

    // Asset loading + fill/paint routines.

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

    public final void setProgress(int value, int total, int scale) {
        this.progress = value * 90 / scale / total;

        this.repaint();
        this.serviceRepaints();
        this.progress = 0;
    }

    private void loadSplashImages() {
        splashImages = GameScreen2.loadDefaultImages();
    }

    private void loadOptions() {
        this.optionCount = 0;
        this.appProperties = new String[this.propertyCount];

        for (int i = 0; i < this.propertyCount; ++i) {
            this.appProperties[i] = midlet.getAppProperty("" + (i + 1));
        }

        optionImages = this.loadImages("");

        if (optionImages == null) {
            this.hasOptions = false;
            return;
        }

        this.optionCount = optionImages.length - 1;
        if (this.optionCount < 0) {
            this.optionCount = 0;
        }

    }

    private static void drawTopBar(Graphics g) {
        g.drawImage(uiImages[5], 0, 208 - uiImages[5].getHeight(), 0);
        g.drawImage(GameScreen2.backgroundFrames[5], 8, 195, 0);
    }

    public static void drawSideBar(Graphics g, int y) {
         if (y != 7) {
            g.drawImage(uiImages[6], 176 - uiImages[6].getWidth(), 208 - uiImages[6].getHeight(), 0);
         }

         switch(y) {
            case 4:
               g.drawImage(GameScreen2.backgroundFrames[4], 168 - GameScreen2.backgroundFrames[4].getWidth(), 195, 0);
               break;
            case 5:
               g.drawImage(GameScreen2.backgroundFrames[5], 168 - GameScreen2.backgroundFrames[5].getWidth(), 195, 0);
               break;
            case 6:
               g.drawImage(GameScreen2.backgroundFrames[6], 168 - GameScreen2.backgroundFrames[6].getWidth(), 195, 0);
               break;
            case 7:
               g.drawImage(GameScreen2.backgroundFrames[7], 176 - GameScreen2.backgroundFrames[7].getWidth() - 2, 208 - GameScreen2.backgroundFrames[7].getHeight() - 2, 0);
               break;
            case 8:
               g.drawImage(GameScreen2.backgroundFrames[8], 168 - GameScreen2.backgroundFrames[8].getWidth(), 195, 0);
               break;
            case 9:
               g.drawImage(GameScreen2.backgroundFrames[9], 168 - GameScreen2.backgroundFrames[9].getWidth(), 195, 0);
               break;
            default:
         }

    }

    private void drawBackground(Graphics g) {
        g.setClip(0, 0, 176, 208);
        int sideIcon;
        if (GameScreen2.backgroundFrames != null) {
           if (screenMode == 2) {
              g.drawImage(uiImages[5], 0, 208 - uiImages[5].getHeight(), 0);
              g.drawImage(GameScreen2.backgroundFrames[8], 8, 195, 0);
              sideIcon = 4;
           } else if (inMenu) {
              drawTopBar(g);
              sideIcon = 9;
           } else if (currentMenu != levelMenu && currentMenu != levelSelect) {
              if (currentMenu == mainMenu) {
                 drawTopBar(g);
                 return;
              }

              if (currentMenu != homeMenu && currentMenu != pauseMenu) {
                 if (currentMenu == quitConfirm) {
                    drawTopBar(g);
                    sideIcon = 6;
                 } else if (currentMenu == restartConfirm) {
                    drawTopBar(g);
                    sideIcon = 6;
                 } else if (currentMenu == settingsMenu) {
                    sideIcon = 4;
                 } else if (currentMenu == confirmBack) {
                    sideIcon = 6;
                 } else if (currentMenu == helpA) {
                    drawTopBar(g);
                    sideIcon = 6;
                 } else if (currentMenu == helpPage) {
                    return;
                 } else if (currentMenu == helpB || currentMenu == helpC) {
                    sideIcon = 4;
                 } else if (currentMenu == introMenu) {
                    drawTopBar(g);
                    sideIcon = 6;
                 } else if (currentMenu == introMenu2) {
                    drawTopBar(g);
                    sideIcon = 6;
                 } else if (currentMenu != scoreEntryA && currentMenu != scoreEntryB && currentMenu != scoreEntryC && currentMenu != scoreEntryD && currentMenu != recordEntryA && currentMenu != recordEntryB && currentMenu != recordEntryC && currentMenu != recordEntryD) {
                    if (currentMenu == homeSettingsMenu) {
                       drawTopBar(g);
                       sideIcon = 4;
                    } else if (currentMenu == gameMenu) {
                       drawTopBar(g);
                       sideIcon = 6;
                    } else if (currentMenu != modeMenu && currentMenu != playMenu && currentMenu != helpMenu && currentMenu != scoresMenu && currentMenu != optionsMenu) {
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

    private static void drawDirectBackground(Graphics g) {
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
        if (uiImages != null) {
           g.drawImage(uiImages[3], 0, 4, 0);
           g.drawImage(uiImages[3], 176 - uiImages[3].getWidth(), 4, 0);
           g.drawImage(uiImages[4], 0, 0, 0);
           g.drawImage(uiImages[4], 0, 208 - uiImages[4].getHeight() - 0, 0);
           directGraphics.drawImage(uiImages[4], 0, 208 - uiImages[4].getHeight(), 0, 16384);
        }
     }

    private void drawGradientBase(Graphics g) {
        if (GameScreen2.backgroundFrames != null) {
           if (currentMenu == levelMenu || currentMenu == homeMenu || currentMenu == quitConfirm || currentMenu == restartConfirm || currentMenu == settingsMenu || currentMenu == confirmBack || currentMenu == scoreEntryA || currentMenu == introMenu || currentMenu == helpA || currentMenu == helpB || currentMenu == helpC || currentMenu == scoreEntryB || currentMenu == scoreEntryC || currentMenu == scoreEntryD || currentMenu == recordEntryD || currentMenu == homeSettingsMenu || currentMenu == gameMenu) {
              this.showLabel = false;
           }

           if (currentMenu == mainMenu || currentMenu == pauseMenu || currentMenu == modeMenu || currentMenu == playMenu || currentMenu == helpMenu || currentMenu == scoresMenu) {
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

    private void handleAxis(int pressedKey) {
        try {
            switch(pressedKey) {
                case -2:
                case 56: // '8'
                    if (this.sliderPos < 7) {
                        ++this.sliderPos;
                        return;
                    }
                    return;
                case -1:
                case 50: // '2'
                    if (this.sliderPos > 0) {
                        --this.sliderPos;
                        return;
                    }
                    return;
                default:
            }
        } catch (IllegalArgumentException ignored) {
        }
    }

    private void drawSideMenu(Graphics graphics) {
        final int lineH = GameScreen.lineHeight;

        final int imgSize = BPGameMIDlet.gameEngine.explosionFrames[0].getWidth();
        final int anchorX = (176 - imgSize) / 2;
        final int anchorY = 60 + lineH + 5;

        graphics.setClip(anchorX, anchorY, imgSize, imgSize);
        graphics.drawImage(BPGameMIDlet.gameEngine.explosionFrames[this.sliderPos], anchorX, anchorY, 0);

        int textY = anchorY + (imgSize + 2);

        switch(this.sliderPos) {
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

        final int barY = 60 + lineH - 0;
        final int barHeight = 80;
        graphics.setClip(0, barY, 176, 208);

        graphics.setColor(0xffff00);
        graphics.fillRect(169, barY, 5, barHeight);

        graphics.setColor(0x000000);
        graphics.drawRect(169, barY, 5, barHeight);

        final int thumbY = (barHeight - scoreEntryD.thumbHeight - 3) * this.sliderPos / 7 + barY;
        graphics.setColor(0x222222);
        graphics.fillRect(171, thumbY + 2, 2, scoreEntryD.thumbHeight);
    }

    public static void drawAnimatedIcon(Graphics g, int mode, int width) {
        int offset = 0;
        if (uiImages != null && GameScreen2.backgroundFrames != null) {
           g.setClip(-176, -208, 352, 416);
           if (mode != 0) {
              offset = width == 0 ? 55 : width / 2;
           }

           if (mode == 5555) {
              if (currentMenu != homeSettingsMenu) {
                 offset = -16;
                 g.drawImage(uiImages[7 + animFrame], -16, 2, 0);
              } else {
                 g.drawImage(uiImages[7 + animFrame], -16 - offset, 2, 0);
              }
           } else {
              g.drawImage(uiImages[7 + animFrame], -16 - offset, 2, 0);
           }

           if (sideButtonTable[animStep][0] != -1) {
              g.drawImage(GameScreen2.backgroundFrames[sideButtonTable[animStep][0]], sideButtonTable[animStep][1] - offset, sideButtonTable[animStep][2], 0);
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

    public static void drawTitleBar(Graphics g) {
        if (GameScreen2.meshImage != null) {
            g.setClip(0, 1, GfxHelper.textWidth(22, 0), lineHeight);

            int tileWidth = GameScreen2.meshImage.getWidth();
            for (int i = 0; i < 15; ++i) {
                g.drawImage(GameScreen2.meshImage, i * tileWidth, 1, 0);
            }
        }
    }

    public final void paint(Graphics g) {
        int alignX;
        switch (screenMode) {
            case 0: // MENU/INTRO
                g.setClip(0, 0, 176, 208);
                g.setColor(0x3669ff);
                g.fillRect(0, 0, 176, 208);

                if (inMenu) { // Name entry
                    drawGradientBase(g);
                    drawDirectBackground(g);
                    drawBackground(g);
                    if (playerName != null) {
                        alignX = GfxHelper.textWidth(72, 0);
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
                        g.drawImage(splashImages[this.imageIndex], 88, 104, 3);
                        g.drawImage(splashImages[this.imageIndex + 1], 88, 193, 3);
                    }
                    drawProgressBar(g, this.frameIndex + 1, 19, 88, 168);
                    return;
                }

                if (this.introPhase && !this.splashActive) { //show progress bar
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, 176, 208);
                    g.setColor(0xff);
                    if (splashImages != null) {
                        g.drawImage(splashImages[this.imageIndex], 88, 104, 3);
                        g.drawImage(splashImages[this.imageIndex + 1], 88, 193, 3);
                    }
                    drawProgressBar(g, this.frameIndex + 1, 19, 88, 168);
                    return;
                }

                if (pendingAction == 101 || pendingAction == 102) {
                    drawLoadingScreen(g);

                }

                else if (pendingAction == 0) { // Standard Menu
                    if (currentMenu == homeMenu) {
                        BPGameMIDlet.gameEngine.drawDraw(g);
                    } else if (currentMenu == optionsMenu) {
                        BPGameMIDlet.gameEngine.drawDraw(g);
                    } else if (currentMenu == homeSettingsMenu) {
                        BPGameMIDlet.gameEngine.drawDraw(g);
                    } else if (currentMenu == levelSelect) {
                        BPGameMIDlet.gameEngine.drawDraw(g);
                    } else if (currentMenu == recordEntryD) {
                        BPGameMIDlet.gameEngine.drawDraw(g);
                    } else if (currentMenu == introMenu2) {
                        BPGameMIDlet.gameEngine.drawDraw(g);
                    } else if (currentMenu == recordEntryA) {
                        BPGameMIDlet.gameEngine.drawDraw(g);
                    } else if (currentMenu == recordEntryB) {
                        BPGameMIDlet.gameEngine.drawDraw(g);
                    } else if (currentMenu == recordEntryC) {
                        BPGameMIDlet.gameEngine.drawDraw(g);
                    }
                    else {
                        drawGradientBase(g);
                        drawDirectBackground(g);
                    }
                    drawBackground(g);

                      if (currentMenu.indent != 0) {
                          if (currentMenu == scoreEntryA) {
                              currentMenu.paint(g, centerX, 60);
                              return;
                          }

                          if (currentMenu == levelMenu) {
                              currentMenu.paint(g, centerX, 75);
                              return;
                          }

                          if (currentMenu == introMenu) {
                              currentMenu.paint(g, centerX, 105);
                              return;
                          }

                          if (currentMenu == helpA) {
                              currentMenu.paint(g, centerX, 105);
                              return;
                          }

                          if (currentMenu == helpPage) {
                              currentMenu.paint(g, centerX, 105);
                              alignX = 176;
                              alignX += GfxHelper.textWidth(GfxHelper.getText(38), 0, 0) - (GfxHelper.textWidth("", 0, 0));
                              alignX = alignX / 2;
                              g.setClip(0, 0, 176, 208);
                              String[] helpPages = new String[]{"", "", "", ""};
                              String currentText = "";
                              switch(this.pageTick / 3) {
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

                              ++this.pageTick;
                              if (this.pageTick > 12) {
                                  this.pageTick = 1;
                              }

                              GfxHelper.drawString(currentText, alignX, 105, 0, 0, g, 0);
                              return;
                          }

                          if (currentMenu == helpB) {
                              currentMenu.paint(g, centerX, 60);
                              return;
                          }

                          if (currentMenu == helpC) {
                              currentMenu.paint(g, centerX, 60);
                              return;
                          }

                          if (currentMenu == gameMenu) {
                              currentMenu.paint(g, centerX, 105);
                              return;
                          }

                          if (currentMenu == scoreEntryB) {
                              currentMenu.paint(g, centerX, 60);
                              return;
                          }

                          if (currentMenu == scoreEntryC) {
                              currentMenu.paint(g, centerX, 60);
                              return;
                          }

                          if (currentMenu == restartConfirm) {
                              currentMenu.paint(g, centerX, 105);
                              return;
                          }

                          if (currentMenu == quitConfirm) {
                              currentMenu.paint(g, centerX, 105);
                              return;
                          }

                          if (currentMenu == recordEntryA) {
                              currentMenu.paint(g, centerX, 60);
                              return;
                          }

                          if (currentMenu == recordEntryB) {
                              currentMenu.paint(g, centerX, 60);
                              return;
                          }

                          if (currentMenu == recordEntryC) {
                              currentMenu.paint(g, centerX, 60);
                              this.drawSideMenu(g);
                              return;
                          }
                          if (currentMenu == scoreEntryD) {
                              currentMenu.paint(g, centerX, 60);
                              this.drawSideMenu(g);
                              return;
                          }
                          if (currentMenu == settingsMenu) {
                              currentMenu.paint(g, centerX, 60);
                              return;
                          }

                          if (currentMenu == recordEntryD) {
                              currentMenu.paint(g, centerX, 60);
                              return;
                          }

                          if (currentMenu == homeMenu) {
                              currentMenu.paint(g, centerX, 60);
                              return;
                          }

                          currentMenu.paint(g, centerX, menuOffset);

                      } else if (currentMenu == pauseMenu) {
                          currentMenu.paint(g, 20, 105);
                      } else if (currentMenu == modeMenu) {
                          currentMenu.paint(g, 20, 105);
                      } else if (currentMenu == playMenu) {
                          currentMenu.paint(g, 20, 105);
                      } else if (currentMenu == scoresMenu) {
                          currentMenu.paint(g, 20, 105);
                      } else if (currentMenu == helpMenu) {
                          currentMenu.paint(g, 20, 105);
                      } else {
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
                drawScoreScreen(g, subPage);
                break;
        }
    }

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

    private void drawLoadingScreen(Graphics g) {

        if (uiImages != null) {
            g.drawImage(uiImages[0], 0, -6, 0);
            g.drawImage(uiImages[2], labelPos[0], labelPos[1], 0);
            drawDirectBackground(g);
        }

        try {
            if (optionImages[this.optionIndex] != null) {
                int imageHeight = optionImages[this.optionIndex].getHeight();
                g.drawImage(optionImages[this.optionIndex], 88, 60 + (148 - imageHeight) / 2, 3);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            System.out.println("cos tutaj sie pierdoli z wyjsciem z more games");
        }


        g.drawImage(GameScreen2.signImage, 88 - 2 * GameScreen2.signImage.getWidth(), 195, 0);
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
        directGraphics.drawImage(GameScreen2.signImage, 88 + 2 * GameScreen2.signImage.getWidth(), 195, 0, 8192);

        if (pendingAction == 101) {
            drawSideBar(g, 4);

        } else if (pendingAction == 102) {
            drawSideBar(g, 5);
        }

        String appProperty = BPGameMIDlet.instance.getAppProperty("");
        int textX = 176;
        textX -= GfxHelper.textWidth(appProperty, 0, 0);
        textX = textX / 2;
        g.setClip(0, 0, 176, 208);
        if (appProperty != null) {
            GfxHelper.drawString(appProperty, textX, 163 - lineHeight, 0, 0, g, 0);
        }

    }

    private static void drawGradient(Graphics g, int x, int y, int width, int height) {
        for (int i = 0; i < width; ++i) {
            g.setColor(4473924 + (i * 187 / width << 16) + (i * 187 / width << 8) + (i * 187 / width << 32));
            g.fillRect(x + i, y, 1, height);
        }
    }

    private static int mapKey(int keyCode) {
        if (Math.abs(keyCode) == Math.abs(-6)) {
            return 304; // left soft key
        } else if (Math.abs(keyCode) == Math.abs(-7)) {
            return 305; // right soft key
        } else {
            if (!inMenu) {
                if (keyCode == -5 || keyCode == 53 || keyCode == 53) {
                    return 299; // fire
                }

                if (keyCode == -1 || keyCode == 50 || keyCode == 50) {
                    return 300; // up
                }

                if (keyCode == -2 || keyCode == 56 || keyCode == 56) {
                    return 301; // down
                }

                if (keyCode == -3 || keyCode == 52 || keyCode == 52) {
                    return 302; // left
                }

                if (keyCode == -4 || keyCode == 54 || keyCode == 54) {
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

    private void updateName() {
        nameEntered = true;

        if (System.currentTimeMillis() - this.nameKeyTime > 1000L && this.lastNameKey != -100 && !this.nameChars[this.nameIndex].equals(this.cursorChar)
                && this.nameIndex < this.nameChars.length - 4 && this.nameCanAdvance)
        {
          this.lastNameKey = -100;
          this.nameIndex++;
        }

        if (this.keyPressedFlag) {
          if ((pendingKey == 304) || (pendingKey == 299)) {
            pendingKey = -100;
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

            inMenu = false;
            if (!skipNaming) {
              if (BPGameMIDlet.gameEngine.drawing) {
                drawItem.enabled = true;
                mainMenu.selected = 0;
                openMenu(mainMenu, null, 0);

              }
              else
              {
                drawItem.enabled = false;
                mainMenu.selected = 1;
                openMenu(mainMenu, null, 1);
              }
            }
            else openMenu(pauseMenu, null, 0);
          }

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
                  if (this.letterGroups[this.nameGroup].charAt(this.nameGroupIndex) == '_') {
                    this.nameChars[this.nameIndex] = this.cursorChar;
                    if ((this.nameIndex < this.nameChars.length - 1) && (this.nameCanAdvance))
                      this.nameIndex += 1;
                  } else {
                    this.nameChars[this.nameIndex] = new Character(this.letterGroups[this.nameGroup].charAt(this.nameGroupIndex));
                  }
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

          if (!inMenu) {
              int nameSize = 0;
              nameBuffer = null;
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
              playerName = null;
              playerName = new String(playerNameBuffer);
              midlet.save();
          } else {
            nameBuffer = null;
            nameBuffer = new char[nameIndex + 1];
            for (int i = 0; i < nameIndex + 1; i++)
            {
              nameBuffer[i] = this.nameChars[i].charValue();
            }
            playerName = null;
            playerName = new String(nameBuffer);
          }

        if ((nameIndex >= 5) && (pendingKey != 305)) {
          nameCanAdvance = false;
        }
        pendingKey = -100;
    }

}
