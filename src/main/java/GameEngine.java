/*
 * Runs the per-frame game logic and drawing for a ball-and-cannon game on a 176x208 canvas, in
 * four modes selected by startGame. Once per frame the caller should run updateDeltaTime and then
 * paint, which reads keys, draws the background, advances round rules, timers and ball fuses,
 * draws the HUD, cannons, balls and score popups, turns fire requests into catching or launching a
 * ball, and spawns new balls. All state lives in public fields shared by these methods: pools of
 * balls, popups and sparks are allocated once, and resetLevel rewinds them between rounds. Image
 * fields are filled by the load methods, and assignSprites copies them into the balls once they
 * are loaded.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameEngine
{
    public BPGameMIDlet midlet;
    /**
     * Static, so every engine instance shares it; loadBackgroundFrames fills it and keeps the old
     * value if loading throws.
     */
    public static Image[] backgroundFrames;
    public Image[] cannonFrames;
    public Image[] towerFrames;
    public Image ballImage;
    public Image gridImage;
    public Image markerImage;
    public Image[] hudImages;
    public Image[] fuseFrames;
    public Image[] smokeFrames;
    public Image barrelImage;
    public Image[] puffFrames;
    /**
     * Pool of five projectiles for smoke mode: handleInput activates the first inactive one at the
     * cannon, and drawSparks moves each active one up and retires it near the top.
     */
    public Spark[] sparks;
    /**
     * Fixed pool of 30 balls; only indices below activeCount are in play, and a hidden ball in
     * that range is a free slot that activateIdleEnemy reuses before the range grows.
     */
    public Ball[] enemies;
    /**
     * Parallel pool of score effects; findFreePopup searches only indices below activeCount, so no
     * more popups can be live than there are balls in play.
     */
    public Popup[] popups;
    public Image[] explosionFrames;
    public Image[] numberFrames;
    public Image fuseImage;
    public Image[] timerFrames;
    public Image[] sparkFrames;
    public Image[] burnFrames;
    public Image[] meterFrames;
    public Image[] flashFrames;
    public Image[] bombFrames;
    public Image[] particleFrames;
    public static Image meshImage;
    public static Image signImage;
    /**
     * One generator shared by all static and instance code through randomRange.
     */
    public static Random random = new Random();
    /**
     * Each row is read by drawBackground as a count followed by one or two (image index, x, y)
     * triples; the row index is frame / 2.
     */
    public static final int[][] animPairs = {};
    public static final int[] noOffsets = {};
    /**
     * Indexed by the upper cannon's frame 0..2 to lift its image.
     */
    public static final int[] yOffsets = {0, 2, 3};
    public static final int[] rowYs = {};
    public static final int[] flameYs = {};
    /**
     * Each row holds a particle count followed by (image index, dx, dy) triples; rows 0..4 are
     * read by drawPopups and by the merge effect in drawEnemies.
     */
    public static final int[][] effectFrames = {};
    /**
     * Indexed by the upper cannon's frame 0..2 to shift its image horizontally.
     */
    public static final int[] cannonXOffsets = {0, -5, -5};
    /**
     * Indexed by bombFrame 0..4 while burnFrames are drawn.
     */
    public static final int[] mineXOffsets = {0, 1, 4, 20, 25};
    public static final int[] slotXs = {};
    /**
     * Indexed by the lower cannon's frame 0..2; entry 2 also enters the mirrored x used in mode 2.
     */
    public static final int[] bulletXOffsets = {0, 5, 5};
    public static final int[] flameXOffsets = {};
    public static final int[] panelXs = {};
    public static final int[] panelYs = {};
    /**
     * Shrinks the wall box passed to bounceWalls on every side, so a larger value keeps free balls
     * further from the edges.
     */
    public static int shakeX;
    public static int shakeY;
    /**
     * Recoil step of the lower cannon, 0..3; drawCannon draws tower frame 3 - jitterX clamped to
     * 0..2, and rapid fire overwrites it with a random 0..2 each frame.
     */
    public int jitterX = 0;
    /**
     * Recoil step of the upper cannon in mode 3, used exactly like jitterX.
     */
    public int fuseCounter = 0;
    public int meterFrame = 0;
    public int sparkFrame = 0;
    public int deadCount = 0;
    public int frameCounter = 0;
    public int timerFrame = 0;
    /**
     * When nonzero, selectEnemy takes it as the shown power-up icon instead of the caught ball's
     * kind and then clears it.
     */
    public int pendingKind = 0;
    public int mineColumn = 0;
    /**
     * Chooses the power-up icon numberFrames[4 + currentKind] drawn by drawBackground.
     */
    public int currentKind = 0;
    /**
     * triggerSpecialEvent draws kinds from 3 up to 3 + maxKind - 1; resetLevel sets 7, giving
     * kinds 3..9.
     */
    public int maxKind = 1;
    /**
     * Column of the previous spawn, which initEnemy avoids for the next ball.
     */
    public int lastSlot = 0;
    public int selectedIndex = -1;
    /**
     * Left edge of the lower cannon, moved in 8-pixel steps and kept within 0..134.
     */
    public int cannonX = 0;
    /**
     * Number of columns a ball can be assigned to; it sizes the per-column counts in updateRound
     * and is capped at 5.
     */
    public int slotCount = 3;
    /**
     * High-water mark of pool slots in use; it grows by one in spawnEnemies only when no hidden
     * slot is free, never past maxEnemies, and resetLevel sets it back to 0.
     */
    public int activeCount = 0;
    /**
     * Points earned in the current round that have not yet been banked into scoreA.
     */
    public int pendingScore = 0;
    /**
     * Game mode: 0 counts time down with limited ammo, 1 counts time up until 25 balls are on
     * screen, 2 and 3 play rounds with limited ammo, and mode 3 adds a second cannon at the top.
     */
    public int mode = 0;
    public int level = 0;
    public int baseDuration = 5000;
    public int maxEnemies = 15;
    public int activeEnemies = 0;
    public int flagY = 132;
    public int barrelFrame = 0;
    public int signFrame = 0;
    /**
     * Pool index of the ball held by the lower cannon, or -1 when it holds none.
     */
    public int selectedLeft = -1;
    public int scoreA = 0;
    public int scoreB = 0;
    /**
     * Balls still to be spawned in modes 0, 2 and 3; spawnEnemies spends one per spawn and the
     * round-end checks start once it reaches 0.
     */
    public int ammo = 80;
    /**
     * Pool index of the ball held by the upper cannon in mode 3, or -1.
     */
    public int selectedRight = -1;
    /**
     * Left edge of the upper cannon in mode 3, with the same 0..134 range and 8-pixel steps as
     * cannonX.
     */
    public int targetX = 0;
    /**
     * 0 lets both players act; 1 blocks the lower cannon's keys and 2 blocks the upper cannon's,
     * until the slow-motion timer runs out.
     */
    public int lockSide = 0;
    public int maxRounds = 3;
    /**
     * Ammo at the start of the round, the denominator of the ammo meter.
     */
    public int maxAmmo = 0;
    /**
     * Score multiplier doubled by kinds 0..3 up to 16 and reset to 1 when a power-up expires.
     */
    public int multiplier = 1;
    public int roundsWonA = 0;
    public int roundsWonB = 0;
    public byte bombFrame = 0;
    public byte dropPhase = 0;
    public byte fireFrame = 0;
    public byte blinkPhase = 0;
    /**
     * Background animation counter running 0..46.
     */
    public byte frame = 0;
    public byte winSide = 0;
    public byte winner = 0;
    public byte flameFrame = 0;
    public byte alarmPhase = 0;
    /**
     * Time the upper cannon has held its ball; at 3000 ms the ball is lost with a 10-point
     * penalty.
     */
    public long fireTimer = 0L;
    /**
     * Remaining slow-motion time in mode 3, counted down by updateTimers.
     */
    public long holdTimer = 0L;
    /**
     * While above zero, paint skips handleInput and drawMessage leaves out its key prompt; only
     * drawMessage counts it down.
     */
    public long messageTimer = 0L;
    public long lastTime = 0L;
    public long deltaTime = 0L;
    /**
     * Frames between spawns are derived from this: spawnEnemies fires when spawnTimer reaches it.
     */
    public long spawnInterval = 2000L;
    public long spawnTimer = 2000L;
    /**
     * In mode 0 the time left, counted down from 90000 ms; in mode 1 time since the last column
     * was added, counted up to 120000 ms.
     */
    public long timeLeft = 0L;
    /**
     * Intro countdown in ms; paint shows the digits 3..0 from it and ends the intro when it
     * reaches 0.
     */
    public long countdown = 0L;
    public long totalTime = 0L;
    /**
     * Time the lower cannon has held its ball; 3000 ms triggers a loss, or in mode 2 the switch to
     * the mirrored position.
     */
    public long dropTimer = 0L;
    /**
     * Elapsed time of the current power-up; it ends when this reaches 4000 + holdDelay.
     */
    public long levelTimer = 0L;
    /**
     * Time spent on the between-round message after input resumed; a key is accepted only after
     * 2000 ms.
     */
    public long roundEndTimer = 0L;
    /**
     * Time since the last special ball was created; past 8000 ms, triggerSpecialEvent is tried
     * every frame.
     */
    public long idleTimer = 0L;
    public long bannerTimer = 0L;
    /**
     * Added to the 4000 ms power-up duration, so a positive value lengthens and a negative value
     * shortens it.
     */
    public long holdDelay = 0L;
    public boolean hasNewRecord = false;
    public boolean initialized = false;
    public boolean roundOver = false;
    public boolean intro = true;
    /**
     * Set by handleInput and consumed by paint, which turns it into a catch or a launch with the
     * lower cannon.
     */
    public boolean fireRequested = false;
    public boolean specialFireRequested = false;
    public boolean levelEnded = false;
    /**
     * Result of the last slide step for the lower cannon's ball; while true, handleInput ignores
     * its fire and movement keys.
     */
    public boolean hitCannon = false;
    public boolean hitMine = false;
    public boolean showFlash = false;
    public boolean showSpecialFlash = false;
    /**
     * Switches the bomb indicator from fuse frames to burn frames after a kill, until a popup's
     * number finishes floating.
     */
    public boolean hasBlast = false;
    /**
     * In mode 2, set after a ball has been held 3000 ms; a held ball then stops sliding and
     * launched balls move down instead of up.
     */
    public boolean flagged = false;
    public boolean shooting = false;
    public boolean rapidFire = false;
    public boolean canSpawn = true;
    public boolean mineMode = false;
    public boolean saved = false;
    public boolean slowMode = false;
    public boolean reverseControls = false;
    public boolean lightning = false;
    public boolean slowmo = false;
    public boolean smokeMode = false;
    public boolean warning = false;
    public boolean bonusShown = false;
    public boolean specialUsed = false;
    public boolean gameInProgress = false;
    public boolean tie = false;

    /**
     * Allocates every pool object once; later resets only change their fields, so the same objects
     * serve every level.
     */
    public GameEngine(BPGameMIDlet midlet)
    {
        this.midlet = midlet;
        this.sparks = new Spark[5];
        int i;
        for (i = 0; i < 5; ++i)
        {
            this.sparks[i] = new Spark();
        }

        this.enemies = new Ball[30];
        this.popups = new Popup[30];

        for (i = 0; i < 30; ++i)
        {
            this.enemies[i] = new Ball();
            this.popups[i] = new Popup();
            this.popups[i].used = false;
        }

    }

    /**
     * Returns a value from min up to max - 1: the remainder of nextInt lies strictly between -(max
     * - min) and max - min, and its absolute value lies in 0..max-min-1, so randomRange(10, 40)
     * yields 10..39. max must exceed min, since equal bounds divide by zero and throw
     * ArithmeticException.
     */
    public static int randomRange(int min, int max)
    {
        return min + Math.abs(random.nextInt() % (max - min));
    }

    /**
     * Copies image references into all 30 balls only on the first call; it must run after stages
     * 0, 8, 9 and 10 of loadStageImages, or the balls keep null images because later calls do
     * nothing.
     */
    public final void assignSprites()
    {
        if (!this.initialized)
        {
            for (int i = 0; i < 30; ++i)
            {
                this.enemies[i].altFrames = this.cannonFrames;
                this.enemies[i].normalImage = this.ballImage;
                this.enemies[i].deadImage = this.gridImage;
                this.enemies[i].ghostImage = this.markerImage;
                this.enemies[i].frames = this.explosionFrames;
            }
        }

        this.initialized = true;
    }

    /**
     * On any exception the method returns and the static field keeps its previous value.
     */
    public final void loadBackgroundFrames()
    {
        try
        {
            backgroundFrames = midlet.gameScreen.loadImages("");
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Returns null when loading throws, so callers must check the result.
     */
    public final Image[] loadAnimationFrames()
    {
        Image[] images = null;

        try
        {
            images = midlet.gameScreen.loadImages("");
        }
        catch (Exception e)
        {
        }

        return images;
    }

    /**
     * The array is allocated before either image loads, so a failure still returns a two-element
     * array whose unloaded entries are null.
     */
    public static Image[] loadDefaultImages()
    {
        Image[] images = null;

        try
        {
            images = new Image[2];
            images[0] = Image.createImage("/l.png");
            images[1] = Image.createImage("");
        }
        catch (Exception e)
        {
        }

        return images;
    }

    public final void loadHudImages()
    {
        try
        {
            this.hudImages = midlet.gameScreen.loadImages("");
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Loads one numbered group of images per call, so loading can be spread over several frames.
     * An exception ends the current stage but keeps any field already assigned in it, and stage
     * numbers outside 0..10 do nothing.
     */
    public final void loadStageImages(int stage)
    {
        try
        {
            switch (stage)
            {
                case 0:
                    this.explosionFrames = midlet.gameScreen.loadImages("");
                    return;

                case 1:
                    this.numberFrames = midlet.gameScreen.loadImages("");
                    return;

                case 2:
                    this.bombFrames = midlet.gameScreen.loadImages("1");
                    return;

                case 3:
                    this.fuseFrames = midlet.gameScreen.loadImages("2");
                    this.burnFrames = midlet.gameScreen.loadImages("3");
                    return;

                case 4:
                    this.timerFrames = midlet.gameScreen.loadImages("4");
                    this.towerFrames = midlet.gameScreen.loadImages("5");
                    return;

                case 5:
                    this.flashFrames = midlet.gameScreen.loadImages("6");
                    this.meterFrames = midlet.gameScreen.loadImages("7");
                    return;

                case 6:
                    this.smokeFrames = midlet.gameScreen.loadImages("8");
                    this.particleFrames = midlet.gameScreen.loadImages("9");
                    return;

                case 7:
                    this.puffFrames = midlet.gameScreen.loadImages("10");
                    this.sparkFrames = midlet.gameScreen.loadImages("11");
                    return;

                case 8:
                    this.cannonFrames = midlet.gameScreen.loadImages("12");
                    this.barrelImage = Image.createImage("/rurka.png");
                    return;

                case 9:
                    this.fuseImage = Image.createImage("/lont.png");
                    this.markerImage = Image.createImage("");
                    return;

                case 10:
                    this.gridImage = Image.createImage("");
                    this.ballImage = Image.createImage("/kule1.png");
                    meshImage = Image.createImage("/siatka.png");
                    signImage = Image.createImage("/nikonka2.png");
                    return;

                default:
                    return;
            }
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Prepares a new round: it clears power-ups, hides every ball, frees every popup and restores
     * counters, then sets the ammo, time and column count for the current mode and level.
     */
    public final void resetLevel()
    {
        this.tie = false;
        this.lockSide = 0;
        this.slowmo = false;
        this.warning = false;
        this.bonusShown = false;
        this.winSide = 0;
        this.specialUsed = false;
        // Passing true also resets the score multiplier to 1.
        this.resetControls(true);

        int i;
        // All 30 slots are cleared, not just the first activeCount, and activeCount drops to 0
        // below, so spawning refills the pool from index 0.
        for (i = 0; i < 30; ++i)
        {
            this.popups[i].active = false;
            this.popups[i].used = false;
            this.enemies[i].visible = false;
        }

        this.jitterX = 0;
        this.fuseCounter = 0;
        this.selectedRight = -1;
        this.selectedLeft = -1;
        this.idleTimer = 0L;
        this.pendingScore = 0;
        this.roundOver = false;
        this.slotCount = 3;
        this.maxEnemies = 15;
        // Default ammo, replaced in each case below except mode 1, where maxAmmo simply copies it.
        this.ammo = 25;
        this.intro = true;
        this.activeCount = 0;
        this.spawnInterval = 2000L;
        this.spawnTimer = 2000L;
        this.baseDuration = 5000;
        // Both cannons start at x 67.
        this.cannonX = 67;
        this.targetX = 67;
        this.levelEnded = false;
        this.messageTimer = 0L;
        this.fireRequested = false;
        this.specialFireRequested = false;
        this.showSpecialFlash = false;
        // With 5200 ms, paint computes 5200 / 1000 - 1 = 4 and draws no digit, then shows 3, 2, 1
        // and 0 as each second passes, and the final text below 1000 ms.
        this.countdown = 5200L;
        this.maxKind = 7;
        switch (this.mode)
        {
            case 1:
                // Mode 1 counts time up from zero with no limit and allows 25 balls.
                this.timeLeft = 0L;
                this.maxEnemies = 25;
                this.maxAmmo = this.ammo;
                break;

            case 0:
                if (this.midlet.gameScreen.soundOn)
                {
                    BPGameMIDlet.playSound(1);
                }

                // Ammo grows by 5 per level and is capped at 40: level 2 gives 35, level 3 would
                // give 40 and level 4 would give 45, clamped to 40.
                this.ammo = 25 + this.level * 5;
                this.timeLeft = 90000L;
                this.totalTime = this.timeLeft;
                if (this.ammo > 40)
                {
                    this.ammo = 40;
                }

                this.maxAmmo = this.ammo;
                // One column is added every three levels: levels 0..2 give 3, 3..5 give 4, 6..8
                // give 5, and from level 9 the result 6 is clamped back to 5.
                this.slotCount = 3 + this.level / 3;
                if (this.slotCount >= 6)
                {
                    this.slotCount = 5;
                }
                break;

            case 2:
            case 3:
                if (this.midlet.gameScreen.soundOn)
                {
                    BPGameMIDlet.playSound(1);
                }

                // Scores restart every round in these modes, because updateRound decides each
                // round by comparing scoreA with scoreB.
                this.scoreA = this.scoreB = 0;
                this.ammo = 25 + this.level * 5;
                if (this.ammo > 40)
                {
                    this.ammo = 40;
                }

                this.maxAmmo = this.ammo;
                // One column per level: level 2 gives 5, and from level 3 the value 6 or more is
                // clamped to 5.
                this.slotCount = 3 + this.level;
                if (this.slotCount >= 6)
                {
                    this.slotCount = 5;
                }

                this.timeLeft = 0L;
        }

    }

    /**
     * Starts a new game in the given mode with level 0, zero rounds won and zero scores, then
     * prepares the first round.
     */
    public final void startGame(int newMode)
    {
        this.gameInProgress = false;
        this.saved = false;
        this.hasNewRecord = false;
        BPGameMIDlet.stopSound();
        this.mode = newMode;
        switch (newMode)
        {
            // Mode 1 plays its start sound here and falls through into the common reset, because
            // resetLevel plays that sound only for modes 0, 2 and 3.
            case 1:
                if (this.midlet.gameScreen.soundOn)
                {
                    BPGameMIDlet.playSound(1);
                }
            default:
                this.winner = 0;
                this.roundsWonA = this.roundsWonB = 0;
                this.scoreA = this.scoreB = 0;
                this.level = 0;
                this.resetLevel();
        }
    }

    /**
     * Returns the first unused popup slot below activeCount, or -1 when all are taken; callers
     * skip the effect on -1 but still apply the score.
     */
    private int findFreePopup()
    {
        int free = -1;

        for (int i = 0; i < this.activeCount; ++i)
        {
            if (!this.popups[i].used)
            {
                free = i;
                break;
            }
        }

        return free;
    }

    /**
     * Removes a ball from play and scores it; the points go to pendingScore in every mode, and in
     * mode 3 they also go to the launching player's score.
     */
    private void onEnemyKilled(Ball ball)
    {
        ball.visible = false;
        // Restoring both timers to baseDuration gives the slot a full fuse again when it is
        // reused.
        ball.elapsed = this.baseDuration;
        ball.startTime = this.baseDuration;

        // points grow with the square of the ball state and with the multiplier
        int state = ball.state;
        // For example a state-3 ball with multiplier 2 gives 2 * 2 * 10 * 2 = 80 points, while a
        // state-1 ball gives 0.
        int points = (state - 1) * (state - 1) * 10 * this.multiplier;
        this.pendingScore += points;
        int popup;

        // The popup starts in its particle phase at the ball's position and then floats the point
        // value.
        if ((popup = this.findFreePopup()) != -1)
        {
            this.popups[popup].active = true;
            this.popups[popup].frame = 0;
            this.popups[popup].used = true;
            this.popups[popup].x = ball.x;
            this.popups[popup].y = ball.y;
            this.popups[popup].elapsed = 0L;
            this.popups[popup].value = points;
        }

        // Switches drawBackground's bomb indicator to the burn animation until a popup expires.
        this.hasBlast = true;
        if (this.mode == 3)
        {
            // releaseRightEnemy sets mergeCount to 1 and releaseLeftEnemy sets it to 0, so a kill
            // counts for the player whose cannon last launched that ball.
            if (ball.mergeCount != 0)
            {
                this.scoreB += points;
            }
            else
            {
                this.scoreA += points;
            }

        }
        else
        {
            // Outside mode 3 a single kill worth more than the stored best entry replaces it and
            // shows the banner for 4000 ms.
            if (points > GameScreen.bestScores[0].score)
            {
                this.bonusShown = true;
                this.bannerTimer = 4000L;
                GameScreen.bestScores[0].score = points;
                GameScreen.bestScores[0].name = GameScreen.playerName;
            }

            if (this.midlet.gameScreen.soundOn)
            {
                // The record sound plays only on the kill that set the banner, or while the banner
                // is still showing.
                BPGameMIDlet.playSound(this.bonusShown ? 10 : 9);
            }

        }
    }

    /**
     * Counts down the fuse of every visible ball whose state is above 1 and scores it once the
     * fuse runs out; a ball given elapsed 0 by drawSparks is therefore scored on the next frame.
     */
    private void tickEnemies()
    {
        for (int i = 0; i < this.activeCount; ++i)
        {
            if (this.enemies[i].state > 1 && this.enemies[i].visible)
            {
                this.enemies[i].elapsed -= this.deltaTime;
                if (this.enemies[i].elapsed <= 0L)
                {
                    this.onEnemyKilled(this.enemies[i]);
                }
            }
        }

    }

    /**
     * Applies the end-of-round rules of the current mode and, when allowed, works toward the next
     * special ball.
     */
    private void updateRound()
    {
        int[] counts = new int[this.slotCount];
        int crowded = 0;
        this.canSpawn = true;
        this.deadCount = 0;

        int i;
        // Counts special (dead) balls still on screen; once a third one is found, canSpawn goes
        // false and no further special ball is made this frame.
        for (i = 0; i < this.activeCount; ++i)
        {
            if (this.enemies[i].visible && this.enemies[i].dead)
            {
                if (this.deadCount >= 2)
                {
                    this.canSpawn = false;
                }
                else
                {
                    ++this.deadCount;
                }
            }
        }

        switch (this.mode)
        {
            case 0:
                // Mode 0 spends the round clock here, and the two checks below end the round
                // either when ammo runs out or when time does.
                this.timeLeft -= this.deltaTime;
                // With no ammo left the round ends only once no column holds more than one normal
                // ball, so it waits for crowded columns to clear.
                if (this.ammo <= 0)
                {
                    for (i = 0; i < this.slotCount; ++i)
                    {
                        counts[i] = 0;
                    }

                    for (i = 0; i < this.activeCount; ++i)
                    {
                        if (this.enemies[i].visible && !this.enemies[i].dead)
                        {
                            ++counts[this.enemies[i].column];
                        }
                    }

                    this.canSpawn = false;

                    for (i = 0; i < this.slotCount; ++i)
                    {
                        if (counts[i] > 1)
                        {
                            crowded = 1;
                            break;
                        }
                    }

                    if (crowded == 0)
                    {
                        for (i = 0; i < this.activeCount; ++i)
                        {
                            if (this.enemies[i].visible)
                            {
                                // Each remaining normal state-1 ball costs 10 points and shows a
                                // -10 popup, other normal balls are scored, and special balls are
                                // just hidden.
                                if (this.enemies[i].state == 1 && !this.enemies[i].dead)
                                {
                                    this.reduceScore(10);
                                    int popup;

                                    if ((popup = this.findFreePopup()) != -1)
                                    {
                                        this.popups[popup].active = true;
                                        this.popups[popup].frame = 0;
                                        this.popups[popup].used = true;
                                        this.popups[popup].x = this.enemies[i].x;
                                        this.popups[popup].y = this.enemies[i].y;
                                        this.popups[popup].elapsed = 0L;
                                        this.popups[popup].value = -10;
                                    }
                                }
                                else if (!this.enemies[i].dead)
                                {
                                    this.onEnemyKilled(this.enemies[i]);
                                }

                                this.enemies[i].visible = false;
                            }
                        }

                        // roundOver makes paint stop round updates and show the between-round
                        // message for 3000 ms, after which handleInput waits for a key.
                        this.roundOver = true;
                        if (this.midlet.gameScreen.soundOn)
                        {
                            BPGameMIDlet.playSound(2);
                        }

                        this.messageTimer = 3000L;
                        // Clearing the key state keeps a key already held from skipping the
                        // message.
                        this.midlet.gameScreen.keyState = 0;
                        // Remaining whole seconds are worth 10 points each: with 42700 ms left, 42
                        // seconds give 420 points.
                        int seconds = (int) (this.timeLeft / 1000L);
                        int timeBonus = seconds * 10;
                        this.pendingScore += timeBonus;
                        this.timeLeft = 0L;
                    }
                }

                // The !roundOver guard keeps a round that just ended on ammo from also ending on
                // time in the same frame.
                if (this.timeLeft <= 0L && !this.roundOver)
                {
                    for (i = 0; i < this.slotCount; ++i)
                    {
                        counts[i] = 0;
                    }

                    for (i = 0; i < this.activeCount; ++i)
                    {
                        if (this.enemies[i].visible && !this.enemies[i].dead)
                        {
                            ++counts[this.enemies[i].column];
                        }
                    }

                    // Balls past state 1 are scored even if special, then the pending points are
                    // banked; levelEnded ends the whole game and sends handleInput to its
                    // return-to-menu branch.
                    for (i = 0; i < this.activeCount; ++i)
                    {
                        if (this.enemies[i].visible && this.enemies[i].state > 1)
                        {
                            this.onEnemyKilled(this.enemies[i]);
                        }
                    }

                    this.scoreA += this.pendingScore;
                    this.pendingScore = 0;
                    this.roundOver = false;
                    this.levelEnded = true;
                    if (this.midlet.gameScreen.soundOn)
                    {
                        BPGameMIDlet.playSound(4);
                    }

                    this.messageTimer = 3000L;
                    this.timeLeft = 0L;
                }
                break;

            case 1:
                // Mode 1 counts time up and ends the game when the screen holds 25 balls; 20 or
                // more raise the blinking warning.
                this.timeLeft += this.deltaTime;
                this.activeEnemies = 0;

                for (i = 0; i < this.activeCount; ++i)
                {
                    if (this.enemies[i].visible)
                    {
                        ++this.activeEnemies;
                    }
                }

                this.warning = this.activeEnemies >= 20;
                if (this.activeEnemies >= 25)
                {
                    this.roundOver = false;
                    this.levelEnded = true;
                    this.messageTimer = 3000L;
                }
                else if (this.timeLeft >= 120000L)
                {
                    this.timeLeft = 0L;
                    ++this.slotCount;
                    ++this.level;
                    if (this.slotCount >= 6)
                    {
                        this.slotCount = 5;
                    }
                }
                break;

            case 2:
            case 3:
                // Modes 2 and 3 use the same empty-ammo and crowding test as mode 0, then score
                // every remaining normal ball before comparing the two scores.
                if (this.ammo <= 0)
                {
                    this.canSpawn = false;

                    for (i = 0; i < this.slotCount; ++i)
                    {
                        counts[i] = 0;
                    }

                    for (i = 0; i < this.activeCount; ++i)
                    {
                        if (this.enemies[i].visible && !this.enemies[i].dead)
                        {
                            ++counts[this.enemies[i].column];
                        }
                    }

                    for (i = 0; i < this.slotCount; ++i)
                    {
                        if (counts[i] > 1)
                        {
                            crowded = 1;
                            break;
                        }
                    }

                    if (crowded == 0)
                    {
                        for (i = 0; i < this.activeCount; ++i)
                        {
                            if (this.enemies[i].visible)
                            {
                                if (this.enemies[i].state >= 1 && !this.enemies[i].dead)
                                {
                                    this.onEnemyKilled(this.enemies[i]);
                                }

                                this.enemies[i].visible = false;
                            }
                        }

                        // The higher score wins the round; reaching maxRounds wins the match and
                        // ends the game, otherwise roundOver shows the round result and winSide
                        // records the round winner.
                        if (this.scoreA != this.scoreB)
                        {
                            this.tie = false;
                            if (this.scoreA > this.scoreB)
                            {
                                ++this.roundsWonA;
                                if (this.roundsWonA == this.maxRounds)
                                {
                                    this.winner = 0;
                                    this.roundOver = false;
                                    this.levelEnded = true;
                                }
                                else
                                {
                                    this.winSide = 0;
                                    this.roundOver = true;
                                    if (this.midlet.gameScreen.soundOn)
                                    {
                                        BPGameMIDlet.playSound(2);
                                    }
                                }
                            }
                            else
                            {
                                ++this.roundsWonB;
                                if (this.roundsWonB == this.maxRounds)
                                {
                                    this.winner = 1;
                                    this.roundOver = false;
                                    this.levelEnded = true;
                                }
                                else
                                {
                                    this.winSide = 1;
                                    this.roundOver = true;
                                    if (this.midlet.gameScreen.soundOn)
                                    {
                                        BPGameMIDlet.playSound(2);
                                    }
                                }
                            }
                        }
                        else
                        {
                            // Equal scores award no round and replay the level after the message.
                            this.tie = true;
                            this.roundOver = true;
                            this.levelEnded = false;
                        }

                        this.messageTimer = 3000L;
                        this.midlet.gameScreen.keyState = 0;
                    }
                }
        }

        // While special balls are allowed, idleTimer climbs to 8000 ms; from then on a special
        // event is attempted every frame, and only a successful one resets the timer.
        if (this.canSpawn)
        {
            if (this.idleTimer < 8000L)
            {
                this.idleTimer += this.deltaTime;
            }
            else
            {
                this.triggerSpecialEvent();
            }
        }

    }

    /**
     * Adds one ball when spawnTimer reaches spawnInterval, reusing a hidden slot first and growing
     * the pool only when none is free.
     */
    private void spawnEnemies()
    {
        int visibleCount = 0;
        int i;
        switch (this.mode)
        {
            case 1:
                this.spawnTimer += this.deltaTime;

                for (i = 0; i < this.activeCount; ++i)
                {
                    if (this.enemies[i].visible)
                    {
                        ++visibleCount;
                    }
                }

                // With fewer than five balls visible, each frame adds an extra third of the
                // interval: with 2000 ms and 50 ms frames, the timer gains 50 + 666 per frame and
                // spawns after 3 frames instead of 40.
                if (visibleCount < 5)
                {
                    this.spawnTimer += this.spawnInterval / 3L;
                }

                if (this.spawnTimer >= this.spawnInterval)
                {
                    this.spawnTimer = 0L;
                    // Mode 1 spends no ammo; once the pool reaches maxEnemies, a spawn happens
                    // only when a slot has been hidden.
                    if (!this.activateIdleEnemy() && this.activeCount < this.maxEnemies)
                    {
                        ++this.activeCount;
                        this.initEnemy(this.activeCount - 1);
                    }
                }
                break;

            case 0:
            case 2:
            case 3:
                this.spawnTimer += this.deltaTime;

                for (i = 0; i < this.activeCount; ++i)
                {
                    if (this.enemies[i].visible)
                    {
                        ++visibleCount;
                    }
                }

                if (visibleCount < 5)
                {
                    this.spawnTimer += this.spawnInterval / 3L;
                }

                // The visibleCount check means either a hidden slot or room to grow exists,
                // because activeCount never exceeds maxEnemies, so each unit of ammo spent yields
                // a ball.
                if (this.spawnTimer >= this.spawnInterval && this.ammo > 0 && visibleCount < this.maxEnemies)
                {
                    --this.ammo;
                    this.spawnTimer = 0L;
                    if (!this.activateIdleEnemy() && this.activeCount < this.maxEnemies)
                    {
                        ++this.activeCount;
                        this.initEnemy(this.activeCount - 1);
                    }
                }
        }

    }

    /**
     * Returns true after restarting the first hidden ball below activeCount, and false when every
     * slot in that range is visible.
     */
    private boolean activateIdleEnemy()
    {
        boolean activated = false;

        for (int i = 0; i < this.activeCount; ++i)
        {
            if (!this.enemies[i].visible)
            {
                this.initEnemy(i);
                activated = true;
                break;
            }
        }

        return activated;
    }

    /**
     * With a 14 percent chance (rolls 86..99 of 0..99), turns the first eligible ball into a
     * special ball of a random kind by marking it dead. An eligible ball is visible, not yet
     * special, not mirrored, not launched and in state 1, and only the first such ball in pool
     * order is considered.
     */
    private void triggerSpecialEvent()
    {
        int roll = randomRange(0, 100);
        if (this.canSpawn && roll > 85)
        {
            int i;

            for (i = 0; i < this.activeCount; ++i)
            {
                if (this.enemies[i].visible && !this.enemies[i].dead && !this.enemies[i].mirrored
                        && !this.enemies[i].collided && this.enemies[i].state == 1)
                {
                    // With maxKind 7 the kind is 3..9; mode 3 replaces kinds 4 and 9 with 10
                    // below.
                    int kind = randomRange(3, 3 + this.maxKind);
                    if (this.mode == 3 && kind == 4)
                    {
                        kind = 10;
                    }

                    if (this.mode == 3 && kind == 9)
                    {
                        kind = 10;
                    }

                    switch (kind)
                    {
                        // Kinds 5 and 9 are granted once per level; after that the chosen ball
                        // stays normal, but idleTimer still resets, so the chance is used up.
                        case 5:
                            if (!this.specialUsed)
                            {
                                this.enemies[i].dead = true;
                                this.enemies[i].frameIndex = kind;
                            }

                            this.specialUsed = true;
                            break;

                        case 9:
                            if (!this.specialUsed)
                            {
                                this.enemies[i].dead = true;
                                this.enemies[i].frameIndex = kind;
                            }

                            this.specialUsed = true;
                            break;

                        default:
                            this.enemies[i].frameIndex = kind;
                            this.enemies[i].dead = true;
                    }

                    // Reached only when a ball was chosen; with no eligible ball idleTimer stays
                    // above 8000 ms and the attempt repeats next frame.
                    this.idleTimer = 0L;
                    return;
                }
            }
        }

    }

    /**
     * Restarts the ball in slot index with a random horizontal direction (exactly half of the
     * rolls 0..99 fall below 50), a fuse of baseDuration, a column and random delays and offsets.
     */
    private void initEnemy(int index)
    {
        int direction = 8;
        if (randomRange(0, 100) < 50)
        {
            direction = -8;
        }

        this.enemies[index].reset(-20, 80, 8, direction, 16, 20, 24, this.baseDuration);
        this.enemies[index].speed = 12;

        // pick a column different from the previous one
        int slot;
        // The loop starts at lastSlot, so it draws at least once and repeats until the column
        // differs; with at least 3 columns it ends quickly.
        for (slot = this.lastSlot; slot == this.lastSlot; slot = randomRange(0, this.slotCount))
        {
        }

        this.lastSlot = slot;
        // While mine mode is on every new ball joins the shared column, but lastSlot still tracks
        // the drawn value.
        if (this.mineMode)
        {
            slot = this.mineColumn;
        }

        this.enemies[index].column = slot;
        this.enemies[index].dead = false;
        this.enemies[index].hDelay = randomRange(10, 40);
        this.enemies[index].vDelay = randomRange(10, 40);
        this.enemies[index].offsetX = randomRange(1, 5);
        this.enemies[index].offsetY = randomRange(1, 5);
        // Rolls 51..99 set mirrored, so slightly under half of new balls are mirrored, and
        // mirrored balls can't become special.
        this.enemies[index].mirrored = randomRange(0, 100) > 50;
    }

    /**
     * Handles keys in one of three states: between rounds, after the game has ended, or during
     * play. Only paint calls it, and only when no message timer is running.
     */
    private void handleInput()
    {
        if (this.roundOver)
        {
            // The next round starts on a key only after 2000 ms have been counted here; that wait
            // begins after the 3000 ms message, since this method is not called earlier.
            if (this.midlet.gameScreen.keyState != 0 && this.roundEndTimer >= 2000L)
            {
                this.roundEndTimer = 0L;
                ++this.level;
                // Banks the round's pending points before resetLevel clears pendingScore.
                this.scoreA += this.pendingScore;
                this.resetLevel();
                this.midlet.gameScreen.keyState = 0;
            }
            else
            {
                this.roundEndTimer += this.deltaTime;
            }
        }
        else if (this.levelEnded)
        {
            // After the game ends any key returns to the main menu with the continue item
            // disabled.
            this.gameInProgress = false;
            if (this.midlet.gameScreen.keyState != 0)
            {
                if (this.midlet.gameScreen.soundOn)
                {
                    BPGameMIDlet.playSound(BPGameMIDlet.MENU);
                }

                GameScreen.screenMode = 0;
                GameScreen.continueItem.enabled = false;
                GameScreen.mainMenu.selected = 1;
                GameScreen.currentMenu = GameScreen.mainMenu;
                this.midlet.gameScreen.keyState = 0;
            }
        }
        else
        {
            if (!this.intro)
            {
                // Single-cannon modes compare the whole key state with ==, so a key is acted on
                // only when it is the only one pressed.
                if (this.mode != 3)
                {
                    // Fire is refused while the held ball is still sliding or rapid fire is on,
                    // and the key state is cleared afterwards so a held fire key fires once.
                    if (!this.hitCannon && !this.rapidFire && this.midlet.gameScreen.keyState == 64)
                    {
                        // In smoke mode fire launches a spark from the centre of the cannon at y
                        // 173 instead of catching a ball; if all five sparks are in flight nothing
                        // happens.
                        if (this.smokeMode)
                        {
                            this.dropPhase = 0;
                            this.showFlash = false;

                            for (int i = 0; i < 5; ++i)
                            {
                                if (!this.sparks[i].active)
                                {
                                    this.sparks[i].active = true;
                                    this.sparks[i].y = 173;
                                    this.sparks[i].x = this.cannonX + this.towerFrames[0].getWidth() / 2;
                                    break;
                                }
                            }
                        }
                        else
                        {
                            // With the lightning power-up every shot also reverses all free balls.
                            if (this.lightning)
                            {
                                this.reverseEnemies();
                            }

                            this.fireRequested = true;
                        }

                        this.midlet.gameScreen.keyState = 0;
                    }

                    // Movement keys are not cleared, so holding one moves the cannon 8 pixels
                    // every frame; reversed controls swap the two directions.
                    if (!this.hitCannon)
                    {
                        if (this.reverseControls)
                        {
                            if (this.midlet.gameScreen.keyState == 8)
                            {
                                // Near the left edge the cannon snaps to 0: from x 5 it goes to 0
                                // rather than -3.
                                this.cannonX = this.cannonX >= 8 ? this.cannonX - 8 : 0;
                            }

                            if (this.midlet.gameScreen.keyState == 4)
                            {
                                // At 126 or less the cannon steps 8 pixels; beyond that it snaps
                                // to 134, so 130 becomes 134 instead of 138.
                                if (this.cannonX <= 126)
                                {
                                    this.cannonX += 8;
                                }
                                else
                                {
                                    this.cannonX = 134;
                                }
                            }
                        }
                        else
                        {
                            if (this.midlet.gameScreen.keyState == 4)
                            {
                                this.cannonX = this.cannonX >= 8 ? this.cannonX - 8 : 0;
                            }

                            if (this.midlet.gameScreen.keyState == 8)
                            {
                                if (this.cannonX <= 126)
                                {
                                    this.cannonX += 8;
                                }
                                else
                                {
                                    this.cannonX = 134;
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Mode 3 tests single bits so both players can press at once, and each fire
                    // bit is cleared on its own (& -65 clears bit 64, & -513 clears bit 512) so
                    // the other player's held keys stay set.
                    if (this.lockSide != 1)
                    {
                        if ((this.midlet.gameScreen.keyState & 64) != 0)
                        {
                            if (this.lightning)
                            {
                                this.reverseEnemies();
                            }

                            this.fireRequested = true;
                            this.midlet.gameScreen.keyState &= -65;
                        }

                        if (this.reverseControls)
                        {
                            if ((this.midlet.gameScreen.keyState & 8) != 0)
                            {
                                this.cannonX = this.cannonX >= 8 ? this.cannonX - 8 : 0;
                            }

                            if ((this.midlet.gameScreen.keyState & 4) != 0)
                            {
                                if (this.cannonX <= 126)
                                {
                                    this.cannonX += 8;
                                }
                                else
                                {
                                    this.cannonX = 134;
                                }
                            }
                        }
                        else
                        {
                            if ((this.midlet.gameScreen.keyState & 4) != 0)
                            {
                                this.cannonX = this.cannonX >= 8 ? this.cannonX - 8 : 0;
                            }

                            if ((this.midlet.gameScreen.keyState & 8) != 0)
                            {
                                if (this.cannonX <= 126)
                                {
                                    this.cannonX += 8;
                                }
                                else
                                {
                                    this.cannonX = 134;
                                }
                            }
                        }
                    }

                    // Bits 512, 128 and 256 drive the upper cannon just as 64, 4 and 8 drive the
                    // lower one, with the same 0..134 clamp.
                    if (this.lockSide != 2)
                    {
                        if ((this.midlet.gameScreen.keyState & 512) != 0)
                        {
                            if (this.lightning)
                            {
                                this.reverseEnemies();
                            }

                            this.specialFireRequested = true;
                            this.midlet.gameScreen.keyState &= -513;
                        }

                        if (this.reverseControls)
                        {
                            if ((this.midlet.gameScreen.keyState & 256) != 0)
                            {
                                this.targetX = this.targetX >= 8 ? this.targetX - 8 : 0;
                            }

                            if ((this.midlet.gameScreen.keyState & 128) != 0)
                            {
                                this.targetX = this.targetX <= 126 ? this.targetX + 8 : 134;
                            }
                        }
                        else
                        {
                            if ((this.midlet.gameScreen.keyState & 128) != 0)
                            {
                                this.targetX = this.targetX >= 8 ? this.targetX - 8 : 0;
                            }

                            if ((this.midlet.gameScreen.keyState & 256) != 0)
                            {
                                this.targetX = this.targetX <= 126 ? this.targetX + 8 : 134;
                            }
                        }
                    }
                }
            }
            else if (this.midlet.gameScreen.keyState != 0)
            {
                this.midlet.gameScreen.keyState = 0;
            }

        }
    }

    /**
     * Besides drawing both cannons, this advances the hold timers of their balls, applies the
     * penalty for holding too long and runs the recoil animations, so it must run once per frame
     * during play.
     */
    private void drawCannon(Graphics g)
    {
        int jitterA = 0;
        int jitterB = 0;
        // Rapid fire shakes the cannon: jitterX is set to 0..2, and jitterA and jitterB each take
        // 2 - (0..3), that is -1..2.
        if (this.rapidFire)
        {
            this.jitterX = randomRange(0, 3);
            jitterA = 2 - randomRange(0, 4);
            jitterB = 2 - randomRange(0, 4);
        }

        // Reflects the cannon's centre about the middle of the screen: a cannon 33 pixels right of
        // the start position puts this x 33 pixels further left.
        int mirroredX = 88 - (this.cannonX + jitterA + jitterB + this.towerFrames[0].getWidth() / 2 - 67) + this.bulletXOffsets[2];
        if (this.selectedLeft != -1)
        {
            // In mode 2 the held ball follows the cannon; after 3000 ms it moves to the mirrored x
            // near the top and flagged makes drawEnemies send it downward.
            if (this.mode == 2)
            {
                if (!this.flagged)
                {
                    this.enemies[this.selectedLeft].x = this.cannonX + 13;
                }
                else
                {
                    this.enemies[this.selectedLeft].x = mirroredX + 13;
                    this.enemies[this.selectedLeft].y = -3 + this.towerFrames[0].getHeight();
                }

                this.dropTimer += this.deltaTime;
                if (this.dropTimer >= 3000L)
                {
                    this.flagged = true;
                    this.dropTimer = 0L;
                }
            }
            else
            {
                this.enemies[this.selectedLeft].x = this.cannonX + 13;
                // The hold clock pauses while a message is showing, so holding across a round's
                // end is not penalised.
                if (!this.levelEnded && !this.roundOver)
                {
                    this.dropTimer += this.deltaTime;
                }

                // Holding longer than 3000 ms loses the ball: it is hidden with a 10-point penalty
                // and a -10 popup, and the cannon recoils.
                if (this.dropTimer >= 3000L)
                {
                    this.dropTimer = 0L;
                    int popup = this.findFreePopup();
                    this.reduceScore(10);
                    if (popup != -1)
                    {
                        this.popups[popup].used = true;
                        this.popups[popup].active = true;
                        this.popups[popup].frame = 0;
                        this.popups[popup].x = this.enemies[this.selectedLeft].x;
                        this.popups[popup].y = this.enemies[this.selectedLeft].y;
                        this.popups[popup].elapsed = 0L;
                        this.popups[popup].value = -10;
                    }

                    this.showFlash = true;
                    this.dropPhase = 1;
                    this.enemies[this.selectedLeft].visible = false;
                    this.selectedLeft = -1;
                }
            }
        }

        // Same hold rule for the upper cannon, charging the penalty to scoreB.
        if (this.mode == 3 && this.selectedRight != -1)
        {
            this.enemies[this.selectedRight].x = this.targetX + 13;
            if (!this.levelEnded && !this.roundOver)
            {
                this.fireTimer += this.deltaTime;
            }

            if (this.fireTimer >= 3000L)
            {
                this.fireTimer = 0L;
                int popup = this.findFreePopup();
                this.reduceScoreB(10);
                if (popup != -1)
                {
                    this.popups[popup].used = true;
                    this.popups[popup].active = true;
                    this.popups[popup].frame = 0;
                    this.popups[popup].x = this.enemies[this.selectedRight].x;
                    this.popups[popup].y = this.enemies[this.selectedRight].y;
                    this.popups[popup].elapsed = 0L;
                    this.popups[popup].value = -10;
                }

                this.showSpecialFlash = true;
                this.fireFrame = 1;
                this.enemies[this.selectedRight].visible = false;
                this.selectedRight = -1;
            }
        }

        if (this.showFlash)
        {
            // Phase 0 raises jitterX to 3, then stops there while a ball is held, or else switches
            // to phase 1, which lowers it back to 0 and ends the animation.
            switch (this.dropPhase)
            {
                case 0:
                    if (this.jitterX < 3)
                    {
                        ++this.jitterX;
                    }
                    else if (this.selectedLeft != -1)
                    {
                        this.showFlash = false;
                    }
                    else
                    {
                        this.dropPhase = 1;
                    }
                    break;

                case 1:
                    if (this.jitterX > 0)
                    {
                        --this.jitterX;
                    }
                    else
                    {
                        this.showFlash = false;
                    }
                    break;
            }
        }

        int cannonFrame;

        // Maps recoil to tower frames: jitterX 0 and 1 give frame 2, 2 gives frame 1 and 3 gives
        // frame 0.
        if ((cannonFrame = 3 - this.jitterX) >= 3)
        {
            cannonFrame = 2;
        }

        if (cannonFrame < 0)
        {
            cannonFrame = 0;
        }

        // Resets the clip to the full screen, since earlier drawing may have narrowed it.
        g.setClip(0, 0, 176, 208);
        g.drawImage(this.towerFrames[cannonFrame], this.cannonX + jitterA + jitterB + this.bulletXOffsets[cannonFrame], 173, 0);
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
        if (this.mode == 3)
        {
            if (this.showSpecialFlash)
            {
                switch (this.fireFrame)
                {
                    case 0:
                        if (this.fuseCounter < 3)
                        {
                            ++this.fuseCounter;
                        }
                        else if (this.selectedRight != -1)
                        {
                            this.showSpecialFlash = false;
                        }
                        else
                        {
                            this.fireFrame = 1;
                        }
                        break;

                    case 1:
                        if (this.fuseCounter > 0)
                        {
                            --this.fuseCounter;
                        }
                        else
                        {
                            this.showSpecialFlash = false;
                        }
                        break;
                }
            }

            int targetFrame;

            // The upper cannon uses tower frames 3..5 with the same recoil mapping and is drawn
            // near y -3.
            if ((targetFrame = 3 - this.fuseCounter) >= 3)
            {
                targetFrame = 2;
            }

            if (targetFrame < 0)
            {
                targetFrame = 0;
            }

            g.drawImage(this.towerFrames[targetFrame + 3], this.targetX - this.cannonXOffsets[targetFrame], -3 - this.yOffsets[targetFrame], 0);
        }

        // Draws two muzzle flames for rapid fire, the second flipped with
        // DirectGraphics.FLIP_HORIZONTAL (8192).
        if (this.rapidFire)
        {
            g.drawImage(this.flashFrames[this.flameFrame], 22 + this.cannonX + jitterA + jitterB + this.bulletXOffsets[cannonFrame]
                    + this.flameXOffsets[this.flameFrame], 166 + this.flameYs[this.flameFrame], 0);
            directGraphics.drawImage(this.flashFrames[this.flameFrame], -12 + this.cannonX + jitterA + jitterB + this.bulletXOffsets[cannonFrame]
                    + this.flameXOffsets[this.flameFrame], 166 + this.flameYs[this.flameFrame], 0, 8192);
        }

        // The flame frame cycles 0..3 every frame, even when no flame is drawn.
        ++this.flameFrame;
        if (this.flameFrame == 4)
        {
            this.flameFrame = 0;
        }

    }

    /**
     * Launches the ball held by the lower cannon, unless it is still sliding into place.
     * mergeCount 0 credits later kills to scoreA in mode 3, the horizontal direction depends on
     * which half of the screen the cannon is in, and collided hands the ball to the launch branch
     * of drawEnemies.
     */
    private void releaseLeftEnemy()
    {
        if (this.selectedLeft != -1 && !this.hitCannon)
        {
            this.enemies[this.selectedLeft].mergeCount = 0;
            this.enemies[this.selectedLeft].speedFactor = 12;
            this.enemies[this.selectedLeft].dy = 12;
            this.enemies[this.selectedLeft].dx = this.cannonX > 88 ? 12 : -12;
            this.enemies[this.selectedLeft].hDelay = randomRange(10, 40);
            this.enemies[this.selectedLeft].vDelay = randomRange(10, 40);
            this.enemies[this.selectedLeft].collided = true;
            this.enemies[this.selectedLeft].stopped = false;
            this.selectedLeft = -1;
        }

        this.fireRequested = false;
    }

    /**
     * Launches the upper cannon's ball with negative vertical speed and speedFactor, which
     * drawEnemies reads as a launch from the top, and sets mergeCount 1 so kills credit scoreB.
     */
    private void releaseRightEnemy()
    {
        if (this.selectedRight != -1 && !this.hitMine)
        {
            this.enemies[this.selectedRight].mergeCount = 1;
            this.enemies[this.selectedRight].speedFactor = -12;
            this.enemies[this.selectedRight].dy = -12;
            this.enemies[this.selectedRight].dx = this.targetX > 88 ? 12 : -12;
            this.enemies[this.selectedRight].hDelay = randomRange(10, 40);
            this.enemies[this.selectedRight].vDelay = randomRange(10, 40);
            this.enemies[this.selectedRight].collided = true;
            this.enemies[this.selectedRight].stopped = false;
            this.selectedRight = -1;
        }

        this.specialFireRequested = false;
    }

    /**
     * Catches a ball for the upper cannon. A candidate is a visible, unlaunched state-1 ball not
     * held by the lower cannon, with x between centerX - 24 and centerX + 8; with targetX 67,
     * centerX is 88 and x must be 64..96.
     */
    private void pickRightTarget()
    {
        byte[] candidates = new byte[this.activeCount];
        int bottomY = 173;
        int centerX = this.targetX + 21;
        int count = 0;
        int nearest = bottomY;

        for (int i = 0; i < this.activeCount; ++i)
        {
            if (this.enemies[i].x <= centerX + 8 && this.enemies[i].x + 16 >= centerX - 8 && this.enemies[i].visible && this.enemies[i].state == 1
                    && !this.enemies[i].collided && i != this.selectedLeft)
            {
                candidates[count++] = (byte) i;
            }
        }

        // A single candidate is taken whatever its height; among several, the one with the largest
        // y wins, and a candidate at y 0 or above the screen can't win because nearest starts at
        // 173.
        if (count == 1)
        {
            this.selectedRight = candidates[0];
        }

        if (count > 1)
        {
            for (int i = 0; i < count; ++i)
            {
                if (bottomY - this.enemies[candidates[i]].y < nearest)
                {
                    nearest = bottomY - this.enemies[candidates[i]].y;
                    this.selectedRight = candidates[i];
                }
            }
        }

        // The caught ball is frozen and slowed, and its x is set from targetX: 67 gives (67 + 58)
        // / 2 = 62, though drawCannon repositions it every frame.
        if (this.selectedRight != -1)
        {
            this.fireTimer = 0L;
            this.enemies[this.selectedRight].speedFactor = 3;
            this.enemies[this.selectedRight].stopped = true;
            this.enemies[this.selectedRight].x = (this.targetX + 42 + 16) / 2;
        }

        this.specialFireRequested = false;
    }

    /**
     * Catches a ball for the lower cannon using the same window and choice rule as
     * pickRightTarget, excluding the ball held by the upper cannon; the request is cleared even
     * when nothing is caught.
     */
    private void pickLeftTarget()
    {
        byte[] candidates = new byte[this.activeCount];
        int bottomY = 173;
        int centerX = this.cannonX + 21;
        int count = 0;
        int nearest = bottomY;

        int i;
        for (i = 0; i < this.activeCount; ++i)
        {
            if (this.enemies[i].x <= centerX + 8 && this.enemies[i].x + 16 >= centerX - 8 && this.enemies[i].visible && this.enemies[i].state == 1
                    && !this.enemies[i].collided && i != this.selectedRight)
            {
                candidates[count++] = (byte) i;
            }
        }

        if (count == 1)
        {
            this.selectedLeft = candidates[0];
        }

        if (count > 1)
        {
            for (i = 0; i < count; ++i)
            {
                if (bottomY - this.enemies[candidates[i]].y < nearest)
                {
                    nearest = bottomY - this.enemies[candidates[i]].y;
                    this.selectedLeft = candidates[i];
                }
            }
        }

        if (this.selectedLeft != -1)
        {
            this.dropTimer = 0L;
            this.enemies[this.selectedLeft].speedFactor = 3;
            this.enemies[this.selectedLeft].stopped = true;
            this.enemies[this.selectedLeft].x = (this.cannonX + 42 + 16) / 2;
        }

        this.fireRequested = false;
    }

    /**
     * Turns off every timed power-up; passing false keeps the multiplier, which kinds 0..3 need so
     * they can keep doubling it.
     */
    private void resetControls(boolean resetMultiplier)
    {
        this.reverseControls = false;
        this.rapidFire = false;
        this.shooting = false;
        this.mineMode = false;
        this.slowMode = false;
        this.lightning = false;
        this.smokeMode = false;
        if (resetMultiplier)
        {
            this.multiplier = 1;
        }

    }

    /**
     * Reverses both velocity components of every visible ball that neither cannon holds.
     */
    private void reverseEnemies()
    {
        for (int i = 0; i < this.activeCount; ++i)
        {
            if (this.enemies[i].visible && i != this.selectedLeft && i != this.selectedRight)
            {
                this.enemies[i].dx *= -1;
                this.enemies[i].dy *= -1;
            }
        }

    }

    /**
     * Consumes a special ball that reached a cannon: it clears that cannon's hold, hides the ball
     * and applies the ball's kind as a power-up. shooting starts the expiry clock in updateTimers.
     */
    public final void selectEnemy(int index)
    {
        this.selectedIndex = index;
        if (index == this.selectedRight)
        {
            this.selectedRight = -1;
        }
        else
        {
            this.selectedLeft = -1;
        }
        this.enemies[index].visible = false;
        if (this.pendingKind != 0)
        {
            this.currentKind = this.pendingKind;
            this.pendingKind = 0;
        }
        else
        {
            // A fresh power-up restarts the duration clock; the pickup sound plays only once the
            // intro countdown is over, more than 3 s remain and more than one ammo is left.
            this.levelTimer = 0L;
            this.currentKind = this.enemies[index].frameIndex;
            if (this.midlet.gameScreen.soundOn && this.timeLeft > 3000L && this.ammo > 1 && this.countdown == 0L)
            {
                BPGameMIDlet.playSound(6);
            }
        }

        this.holdDelay = 0L;
        switch (this.enemies[index].frameIndex)
        {
            // Kinds 0..3 double the multiplier (1, 2, 4, 8, 16, then it stays at 16) and show the
            // icon for each step: 2 shows kind 3, 4 shows 0, 8 shows 1 and 16 shows 2.
            case 0:
            case 1:
            case 2:
            case 3:
                this.resetControls(false);
                if (this.multiplier < 16)
                {
                    this.multiplier *= 2;
                }

                switch (this.multiplier)
                {
                    case 2:
                        this.currentKind = 3;
                        break;

                    case 4:
                        this.currentKind = 0;
                        break;

                    case 8:
                        this.currentKind = 1;
                        break;

                    case 16:
                        this.currentKind = 2;
                        break;

                    default:
                        this.shooting = true;
                }

                break;

            case 4:
                this.resetControls(true);
                this.rapidFire = true;
                break;

            // Sends every normal ball, and through initEnemy every new ball, to one random column;
            // the lower cannon's hold is also dropped.
            case 5:
                this.resetControls(true);
                this.selectedLeft = -1;
                this.mineMode = true;
                int column = randomRange(0, this.slotCount);
                this.mineColumn = column;

                for (int i = 0; i < this.activeCount; ++i)
                {
                    if (!this.enemies[i].dead)
                    {
                        this.enemies[i].column = column;
                    }
                }
                break;

            case 6:
                this.resetControls(true);
                this.slowMode = true;
                break;

            case 7:
                this.resetControls(true);
                // Reversed controls last 4000 + 4000 = 8000 ms.
                this.holdDelay = 4000L;
                this.reverseControls = true;
                break;

            case 8:
                this.resetControls(true);
                this.reverseEnemies();
                this.lightning = true;
                break;

            case 9:
                // Smoke mode lasts 4000 - 2000 = 2000 ms and starts with no sparks in flight; in
                // mode 3 only the shortened timer applies.
                this.holdDelay = -2000L;
                if (this.mode != 3)
                {
                    for (int i = 0; i < 5; ++i)
                    {
                        this.sparks[i].active = false;
                    }

                    this.resetControls(true);
                    this.smokeMode = true;
                }
                break;

            // In mode 3 slow motion runs for 4000 ms on holdTimer rather than levelTimer.
            case 10:
                if (this.mode == 3)
                {
                    this.holdTimer = 4000L;
                    this.slowmo = true;
                }
        }

        this.shooting = true;
    }

    /**
     * Ends a power-up once levelTimer reaches 4000 + holdDelay ms, also resetting the multiplier,
     * so a multiplier streak lapses 4 s after the last pickup; it also runs out mode 3 slow motion
     * and releases lockSide.
     */
    private void updateTimers()
    {
        if (this.shooting)
        {
            // Rapid fire cancels any hold every frame without launching the ball.
            if (this.rapidFire)
            {
                this.selectedLeft = -1;
            }

            this.levelTimer += this.deltaTime;
            if (this.levelTimer >= 4000L + this.holdDelay)
            {
                this.resetControls(true);
            }
        }

        if (this.mode == 3 && this.slowmo)
        {
            this.holdTimer -= this.deltaTime;
            if (this.holdTimer <= 0L)
            {
                this.lockSide = 0;
                this.slowmo = false;
                this.holdTimer = 0L;
            }
        }

    }

    /**
     * Paints the visible balls, then moves them in several sub-steps per frame: 5 normally, 2 in
     * slow mode. Each Ball movement call gets the pass index and count, and hitCannon and hitMine
     * are recomputed in each pass, so they end up holding the last pass's result.
     */
    private void drawEnemies(Graphics g)
    {
        int passes = 5;
        int blocked = 0;

        int pass;
        for (pass = 0; pass < this.activeCount; ++pass)
        {
            if (this.enemies[pass].visible)
            {
                this.enemies[pass].paint(g);
            }
        }

        if (this.slowMode)
        {
            passes = 2;
        }

        for (pass = 0; pass < passes; ++pass)
        {
            this.hitCannon = false;
            this.hitMine = false;

            for (int index = 0; index < this.activeCount; ++index)
            {
                if (this.enemies[index].visible)
                {
                    // A stopped ball is held by a cannon: a special one slides all the way to the
                    // cannon, and a false slide result is taken as arrival and consumed by
                    // selectEnemy, while a normal one slides to a resting point and stays held.
                    if (this.enemies[index].stopped)
                    {
                        if (this.mode != 2)
                        {
                            if (this.mode == 3)
                            {
                                if (index == this.selectedLeft)
                                {
                                    if (this.enemies[index].dead)
                                    {
                                        this.hitCannon = this.enemies[index].slideDown(173, pass, passes);
                                        if (!this.hitCannon)
                                        {
                                            this.showFlash = true;
                                            this.dropPhase = 1;
                                            this.selectEnemy(index);
                                            // Catching a special ball during slow motion locks the
                                            // other player: a lower catch sets 2, which blocks the
                                            // upper controls, and an upper catch sets 1, which
                                            // blocks the lower ones.
                                            if (this.slowmo)
                                            {
                                                this.lockSide = 2;
                                            }
                                        }
                                    }
                                    else
                                    {
                                        this.hitCannon = this.enemies[index].slideDown(157, pass, passes);
                                    }
                                }

                                if (index == this.selectedRight)
                                {
                                    if (this.enemies[index].dead)
                                    {
                                        this.hitMine = this.enemies[index].slideUp(-19, pass, passes);
                                        if (!this.hitMine)
                                        {
                                            this.showFlash = true;
                                            this.dropPhase = 1;
                                            this.selectEnemy(index);
                                            if (this.slowmo)
                                            {
                                                this.lockSide = 1;
                                            }
                                        }
                                    }
                                    else
                                    {
                                        this.hitMine = this.enemies[index].slideUp(31, pass, passes);
                                    }
                                }
                            }
                            else if (this.enemies[index].dead)
                            {
                                this.hitCannon = this.enemies[index].slideDown(173, pass, passes);
                                if (!this.hitCannon)
                                {
                                    this.showFlash = true;
                                    this.dropPhase = 1;
                                    this.selectEnemy(index);
                                }
                            }
                            else
                            {
                                this.hitCannon = this.enemies[index].slideDown(157, pass, passes);
                            }
                        }
                        else if (!this.flagged)
                        {
                            if (this.enemies[index].dead)
                            {
                                this.hitCannon = this.enemies[index].slideDown(173, pass, passes);
                                if (!this.hitCannon)
                                {
                                    this.showFlash = true;
                                    this.dropPhase = 1;
                                    this.selectEnemy(index);
                                }
                            }
                            else
                            {
                                this.hitCannon = this.enemies[index].slideDown(157, pass, passes);
                            }
                        }
                    }
                    else if (this.enemies[index].collided)
                    {
                        // A launched ball is tested only against visible balls at higher pool
                        // indices, so each pair is checked once per pass; a hit ends the launch,
                        // and otherwise it keeps sliding until the slide call returns false.
                        blocked = 0;
                        if (this.mode != 2)
                        {
                            for (int other = index; other < this.activeCount - 1; ++other)
                            {
                                if (this.enemies[other + 1].visible && this.enemies[index].collide(this.enemies[other + 1], pass, passes))
                                {
                                    blocked = 1;
                                    break;
                                }
                            }

                            if (this.mode != 3)
                            {
                                if (blocked == 0)
                                {
                                    this.enemies[index].collided = this.enemies[index].slideUp(28, pass, passes);
                                }
                                else
                                {
                                    this.enemies[index].collided = false;
                                }
                            }
                            else if (this.enemies[index].speedFactor > 0)
                            {
                                if (blocked == 0)
                                {
                                    this.enemies[index].collided = this.enemies[index].slideUp(28, pass, passes);
                                }
                                else
                                {
                                    this.enemies[index].collided = false;
                                }
                            }
                            else
                            {
                                this.enemies[index].speedFactor *= -1;
                                if (blocked == 0)
                                {
                                    this.enemies[index].collided = this.enemies[index].slideDown(144, pass, passes);
                                }
                                else
                                {
                                    this.enemies[index].collided = false;
                                }

                                this.enemies[index].speedFactor *= -1;
                            }
                        }
                        else if (!this.flagged)
                        {
                            for (int other = index; other < this.activeCount - 1; ++other)
                            {
                                if (this.enemies[other + 1].visible && this.enemies[index].collide(this.enemies[other + 1], pass, passes))
                                {
                                    blocked = 1;
                                    break;
                                }
                            }

                            if (blocked == 0)
                            {
                                this.enemies[index].collided = this.enemies[index].slideUp(28, pass, passes);
                            }
                            else
                            {
                                // In mode 2 a hit also clears flagged, returning the lower cannon
                                // to its normal hold behaviour.
                                this.enemies[index].collided = false;
                                this.flagged = false;
                            }
                        }
                        else
                        {
                            for (int other = index; other < this.activeCount - 1; ++other)
                            {
                                if (this.enemies[other + 1].visible && this.enemies[index].collide(this.enemies[other + 1], pass, passes))
                                {
                                    blocked = 1;
                                    break;
                                }
                            }

                            if (blocked == 0)
                            {
                                this.enemies[index].collided = this.enemies[index].slideDown(144, pass, passes);
                            }
                            else
                            {
                                this.enemies[index].collided = false;
                                this.flagged = false;
                            }
                        }
                    }
                    else if (index != this.selectedLeft && index != this.selectedRight)
                    {
                        // A merge effect plays five frames from effectFrames rows 4 down to 0
                        // (mergeTimer 0 reads row 4, mergeTimer 4 reads row 0), then plays a sound
                        // unless time is nearly out or the mode is 3.
                        if (this.enemies[index].merged)
                        {
                            g.setClip(0, 0, 176, 208);

                            for (int part = 0; part < this.effectFrames[5 - this.enemies[index].mergeTimer - 1][0]; ++part)
                            {
                                g.drawImage(this.particleFrames[this.effectFrames[5 - this.enemies[index].mergeTimer - 1][3 * part + 1]],
                                        this.enemies[index].x + this.effectFrames[5 - this.enemies[index].mergeTimer - 1][3 * part + 2] - 8,
                                        this.enemies[index].y + this.effectFrames[5 - this.enemies[index].mergeTimer - 1][3 * part + 3] - 8, 0);
                            }

                            ++this.enemies[index].mergeTimer;
                            if (this.enemies[index].mergeTimer >= 5)
                            {
                                this.enemies[index].merged = false;
                                if (this.mode != 3 && this.midlet.gameScreen.soundOn && this.timeLeft > 3000L)
                                {
                                    BPGameMIDlet.playSound(8);
                                }
                            }
                        }

                        // Free balls bounce inside a box of 16..144 horizontally and 28..144
                        // vertically, shrunk by the shake offsets, then bounce off later-index
                        // balls and update their own motion.
                        this.enemies[index].bounceWalls(16 + shakeX, 144 - shakeX, 28 + shakeY, 144 - shakeY);

                        for (int other = index; other < this.activeCount - 1; ++other)
                        {
                            if (this.enemies[other + 1].visible)
                            {
                                this.enemies[index].bounceOff(this.enemies[other + 1], pass, passes);
                            }
                        }

                        this.enemies[index].update(144, this.deltaTime, pass, passes);
                    }
                }
            }
        }

        // A held ball's speed recovers by 6 per frame up to 12, so the 3 set when it was caught
        // becomes 9 and then 12.
        if (this.selectedLeft != -1)
        {
            if (this.enemies[this.selectedLeft].speedFactor < 12)
            {
                this.enemies[this.selectedLeft].speedFactor += 6;
            }

            if (this.enemies[this.selectedLeft].speedFactor >= 12)
            {
                this.enemies[this.selectedLeft].speedFactor = 12;
            }
        }

        if (this.mode == 3 && this.selectedRight != -1)
        {
            if (this.enemies[this.selectedRight].speedFactor < 12)
            {
                this.enemies[this.selectedRight].speedFactor += 6;
            }

            if (this.enemies[this.selectedRight].speedFactor >= 12)
            {
                this.enemies[this.selectedRight].speedFactor = 12;
            }
        }

    }

    /**
     * Draws the mode's HUD: the fuse and score in modes 0 and 1, and the round pips and both
     * scores in mode 3, whose case falls through into the empty case 2.
     */
    private void drawHud(Graphics g)
    {
        g.setClip(0, 0, 176, 208);
        switch (this.mode)
        {
            case 0:
                // The fuse is up to 40 pixels wide in proportion to time left: 45000 of 90000 ms
                // gives 20, and the clip shows only that much of the fuse image.
                int fuseWidth = (int) (this.timeLeft * 40L / this.totalTime);
                if (!this.levelEnded)
                {
                    g.setClip(21, 0, 10 + fuseWidth, 208);
                    // Under 3 s the fuse and its icon are drawn only on every other frame, so they
                    // blink.
                    if (this.timeLeft < 3000L)
                    {
                        if (this.blinkPhase != 0)
                        {
                            this.blinkPhase = 0;
                            g.drawImage(this.fuseImage, 21, 4, 0);
                            g.setClip(0, 0, 176, 208);
                            g.drawImage(this.numberFrames[0], 5, 1, 0);
                        }
                        else
                        {
                            this.blinkPhase = 1;
                        }

                        g.setClip(0, 0, 176, 208);
                    }
                    else
                    {
                        g.drawImage(this.fuseImage, 21, 4, 0);
                        g.setClip(0, 0, 176, 208);
                        g.drawImage(this.numberFrames[0], 5, 1, 0);
                    }
                }
                else
                {
                    g.setClip(0, 0, 176, 208);
                    g.drawImage(this.numberFrames[0], 5, 1, 0);
                }

                ++this.frameCounter;
                // frameCounter cycles 0..19; frames 0..4 show glow 0, and later frames alternate 1
                // on even values and 2 on odd ones, so the glow flickers for three quarters of the
                // cycle.
                if (this.frameCounter >= 20)
                {
                    this.frameCounter = 0;
                }

                int glowFrame = 0;
                if (this.frameCounter >= 5)
                {
                    glowFrame = 1 + (this.frameCounter & 1);
                }

                if (this.levelEnded || this.intro || this.roundOver)
                {
                    glowFrame = 0;
                }

                g.drawImage(this.numberFrames[1 + glowFrame], slotXs[glowFrame], rowYs[glowFrame], 0);
                if (!this.intro && !this.roundOver && !this.levelEnded)
                {
                    g.drawImage(this.timerFrames[this.timerFrame], 24 + fuseWidth, 4, 0);
                    ++this.timerFrame;
                    if (this.timerFrame >= 4)
                    {
                        this.timerFrame = 0;
                    }
                }

                // Pads the banked plus pending score to five digits, so 42 becomes 00042; 10000
                // and above are printed unpadded.
                String scoreText = this.scoreA + this.pendingScore < 10 ? "0000" + Integer.toString(this.scoreA + this.pendingScore)
                        : (this.scoreA + this.pendingScore < 100 ? "000" + Integer.toString(this.scoreA + this.pendingScore)
                                : (this.scoreA + this.pendingScore < 1000 ? "00" + Integer.toString(this.scoreA + this.pendingScore)
                                        : (this.scoreA + this.pendingScore < 10000 ? "0" + Integer.toString(this.scoreA + this.pendingScore)
                                                : Integer.toString(this.scoreA + this.pendingScore))));
                GfxHelper.drawText(scoreText, 120, 3, 0, 0, g, 0);
                break;

            case 1:
                String totalText = this.scoreA + this.pendingScore < 10 ? "0000" + Integer.toString(this.scoreA + this.pendingScore)
                        : (this.scoreA + this.pendingScore < 100 ? "000" + Integer.toString(this.scoreA + this.pendingScore)
                                : (this.scoreA + this.pendingScore < 1000 ? "00" + Integer.toString(this.scoreA + this.pendingScore)
                                        : (this.scoreA + this.pendingScore < 10000 ? "0" + Integer.toString(this.scoreA + this.pendingScore)
                                                : Integer.toString(this.scoreA + this.pendingScore))));
                GfxHelper.drawText(totalText, 120, 3, 0, 0, g, 0);
                break;

            case 3:
                if (this.hudImages != null)
                {
                    // Centres maxRounds + 1 pip widths in the panel image; the top-left panel
                    // shows the pips for roundsWonB and the mirrored bottom-right panel those for
                    // roundsWonA.
                    int roundsX = (this.hudImages[7].getWidth() - (this.maxRounds + 1) * (this.hudImages[8].getWidth() + 1)) / 2;
                    g.drawImage(this.hudImages[7], 0, 0, 0);
                    g.drawImage(this.hudImages[7], 176 - this.hudImages[7].getWidth(), 208 - this.hudImages[7].getHeight(), 0);

                    int round;
                    for (round = 0; round < this.maxRounds; ++round)
                    {
                        g.drawImage(this.hudImages[8], roundsX + 4 + round * (this.hudImages[8].getWidth() + 1), 4, 0);
                        g.drawImage(this.hudImages[8], roundsX + 176 - this.hudImages[7].getWidth() + 4 + round * (this.hudImages[8].getWidth() + 1),
                                208 - this.hudImages[7].getHeight() + 4, 0);
                    }

                    for (round = 0; round < this.roundsWonA; ++round)
                    {
                        g.drawImage(this.hudImages[9], roundsX + 176 - this.hudImages[7].getWidth() + 4 + round * (this.hudImages[8].getWidth() + 1),
                                208 - this.hudImages[7].getHeight() + 4, 0);
                    }

                    for (round = 0; round < this.roundsWonB; ++round)
                    {
                        g.drawImage(this.hudImages[9], roundsX + 4 + round * (this.hudImages[8].getWidth() + 1), 4, 0);
                    }
                }

                // In mode 3 scoreA is printed near the bottom of the screen and scoreB at the top
                // right, each padded to five digits.
                String scoreAText = this.scoreA < 10 ? "0000" + Integer.toString(this.scoreA)
                        : (this.scoreA < 100 ? "000" + Integer.toString(this.scoreA)
                                : (this.scoreA < 1000 ? "00" + Integer.toString(this.scoreA)
                                        : (this.scoreA < 10000 ? "0" + Integer.toString(this.scoreA) : Integer.toString(this.scoreA))));
                GfxHelper.drawText(scoreAText, 22, 191, 0, 0, g, 0);
                String scoreBText = this.scoreB < 10 ? "0000" + Integer.toString(this.scoreB)
                        : (this.scoreB < 100 ? "000" + Integer.toString(this.scoreB)
                                : (this.scoreB < 1000 ? "00" + Integer.toString(this.scoreB)
                                        : (this.scoreB < 10000 ? "0" + Integer.toString(this.scoreB) : Integer.toString(this.scoreB))));
                GfxHelper.drawText(scoreBText, 120, 3, 0, 0, g, 0);
            case 2:
        }

        g.setClip(0, 0, 176, 208);
        // The side bar is drawn in every mode but 3 while the game is running.
        if (!this.levelEnded && this.mode != 3)
        {
            GameScreen.drawSideBar(g, 7);
        }

    }

    /**
     * Subtracts a penalty from the upper player's score, stopping at 0.
     */
    private void reduceScoreB(int amount)
    {
        this.scoreB -= amount;
        if (this.scoreB <= 0)
        {
            this.scoreB = 0;
        }

    }

    /**
     * Takes a penalty from the right score for the mode: in mode 3 from scoreA, stopping at 0; in
     * mode 0 from the pending points when they cover it, otherwise from banked scoreA; in other
     * modes from pending points, stopping at 0, with a sound.
     */
    private void reduceScore(int amount)
    {
        if (this.mode == 3)
        {
            this.scoreA -= amount;
            if (this.scoreA <= 0)
            {
                this.scoreA = 0;
            }
        }
        else if (this.mode == 0)
        {
            // With 5 points pending and a 10-point penalty, the pending points stay at 5 and
            // scoreA loses the whole 10.
            if (this.pendingScore >= amount)
            {
                this.pendingScore -= amount;
            }
            else
            {
                this.scoreA -= amount;
            }

            if (this.scoreA <= 0)
            {
                this.scoreA = 0;
            }
        }
        else
        {
            this.pendingScore -= amount;
            if (this.pendingScore <= 0)
            {
                this.pendingScore = 0;
            }

            if (this.mode != 3 && this.midlet.gameScreen.soundOn)
            {
                BPGameMIDlet.playSound(9);
            }
        }

    }

    /**
     * Draws the playfield backdrop and its animated parts, the power-up gauge, the bomb indicator
     * and the ammo meter, and advances each animation counter by one frame per call.
     */
    private void drawBackground(Graphics g)
    {
        g.setClip(0, 0, 176, 208);
        if (this.mode == 3)
        {
            // Mode 3 fills the band above the panel with whatever colour the Graphics currently
            // holds.
            g.fillRect(0, 0, 176, panelYs[0]);
        }

        g.drawImage(this.hudImages[0], panelXs[0], panelYs[0], 0);
        // an entry starting with 1 holds a single image, otherwise two
        if (animPairs[this.frame / 2][0] == 1)
        {
            g.drawImage(this.bombFrames[animPairs[this.frame / 2][1]], animPairs[this.frame / 2][2], animPairs[this.frame / 2][3], 0);
        }
        else
        {
            g.drawImage(this.bombFrames[animPairs[this.frame / 2][1]], animPairs[this.frame / 2][2], animPairs[this.frame / 2][3], 0);
            g.drawImage(this.bombFrames[animPairs[this.frame / 2][4]], animPairs[this.frame / 2][5], animPairs[this.frame / 2][6], 0);
        }

        // frame runs 0..46 and is halved to pick a row, so rows 0..22 show for two frames and row
        // 23 for one.
        ++this.frame;
        if (this.frame == 47)
        {
            this.frame = 0;
        }

        if (this.sparkFrames != null)
        {
            // sparkFrame cycles 0..5 and is halved, so each of the three images lasts two frames.
            ++this.sparkFrame;
            if (this.sparkFrame == 6)
            {
                this.sparkFrame = 0;
            }

            g.drawImage(this.sparkFrames[this.sparkFrame / 2], 109, 172, 0);
        }

        if (this.hudImages != null)
        {
            for (int i = 1; i < 5; ++i)
            {
                g.drawImage(this.hudImages[i], panelXs[i], panelYs[i], 0);
            }
        }

        // The power-up icon shrinks from the top as its time passes: with a 30-pixel icon, 2000 ms
        // of 4000 moves the clip top 15 pixels down. bombFrame 9 keeps the fuse animation hidden
        // while the gauge is up.
        if (this.explosionFrames != null && this.shooting && !this.slowmo && !this.mineMode)
        {
            g.setClip(7, 166 + (int) (this.levelTimer * this.numberFrames[4].getHeight() / (4000L + this.holdDelay)),
                    7 + this.numberFrames[4].getWidth(), 166 + this.numberFrames[4].getHeight());
            g.drawImage(this.numberFrames[4 + this.currentKind], 7, 166, 0);
            this.bombFrame = 9;
        }

        // During slow motion the clip top is holdTimer * height / 4000 below the icon, so the icon
        // shows nothing at 4000 ms and appears fully as holdTimer reaches 0.
        if (this.explosionFrames != null && this.slowmo)
        {
            g.setClip(7, 166 + (int) (this.holdTimer * this.numberFrames[4].getHeight() / 4000L), 7 + this.numberFrames[4].getWidth(),
                    166 + this.numberFrames[4].getHeight());
            g.drawImage(this.numberFrames[4 + this.currentKind], 7, 166, 0);
            this.bombFrame = 9;
        }

        g.setClip(0, 0, 176, 208);
        if (!this.shooting)
        {
            // bombFrame cycles 0..15; fuse frames show for values 0..7, burn frames after a kill
            // for 0..4, and the rest of the cycle draws nothing.
            ++this.bombFrame;
            if (this.bombFrame == 16)
            {
                this.bombFrame = 0;
            }

            if (!this.hasBlast)
            {
                if (this.fuseFrames != null && this.bombFrame < 8)
                {
                    g.drawImage(this.fuseFrames[this.bombFrame], 7, 166, 0);
                }
            }
            else if (this.burnFrames != null && this.bombFrame < 5)
            {
                g.drawImage(this.burnFrames[this.bombFrame], 7 + mineXOffsets[this.bombFrame], 162 + noOffsets[this.bombFrame],
                        0);
            }
        }

        if (this.barrelImage != null)
        {
            // Rises 6 pixels per frame from 132 and wraps once at or below 40: 132, 126, … 42,
            // then 36 resets, so a cycle takes 16 frames.
            this.flagY -= 6;
            if (this.flagY <= 40)
            {
                this.flagY = 132;
            }

            g.drawImage(this.barrelImage, 161, this.flagY, 0);
        }

        if (this.smokeFrames != null)
        {
            ++this.barrelFrame;
            if (this.barrelFrame == 4)
            {
                this.barrelFrame = 0;
            }

            g.drawImage(this.smokeFrames[this.barrelFrame], 69, 157, 0);
        }

        if (this.puffFrames != null)
        {
            ++this.signFrame;
            if (this.signFrame == 3)
            {
                this.signFrame = 0;
            }

            g.drawImage(this.puffFrames[this.signFrame], -2, 61, 0);
        }

        if (this.mode != 3)
        {
            g.drawImage(this.hudImages[5], panelXs[5], panelYs[5], 0);
        }

        if (this.mode == 3)
        {
            g.drawImage(this.hudImages[6], 176 - this.hudImages[6].getWidth(), 0, 0);
            g.drawImage(this.hudImages[6], 0, 208 - this.hudImages[6].getHeight(), 0);
        }

        if (this.meterFrames != null)
        {
            ++this.meterFrame;
            if (this.meterFrame == 6)
            {
                this.meterFrame = 0;
            }

            int fill = 0;
            // The meter image is pushed down by fill pixels inside a 30-pixel clip: in modes 0 and
            // 3, 10 ammo of 40 gives 30 - 300 / 40 = 23; in mode 1, 20 balls give 30 * 20 / 25 =
            // 24; in mode 2 fill stays 0.
            switch (this.mode)
            {
                case 0:
                case 3:
                    fill = 30 - 30 * this.ammo / this.maxAmmo;
                    break;

                case 1:
                    fill = 30 * this.activeEnemies / 25;
                    break;

                default:
                    break;
            }

            // The fill uses meterFrames 3..5 under the moving clip, and the frame from meterFrames
            // 0..2 is drawn over it at its own size.
            g.setClip(131, 169, this.meterFrames[this.meterFrame / 2].getWidth(), 30);
            g.drawImage(this.meterFrames[this.meterFrame / 2 + 3], 131, 169 + fill, 0);
            g.setClip(131, 169, this.meterFrames[this.meterFrame / 2].getWidth(), this.meterFrames[this.meterFrame / 2].getHeight());
            g.drawImage(this.meterFrames[this.meterFrame / 2], 131, 169, 0);
        }

    }

    /**
     * Draws just the backdrop and HUD, with no input, round updates, cannons or balls; the
     * animation counters inside still advance.
     */
    public final void drawBackgroundAndHud(Graphics g)
    {
        this.drawBackground(g);
        this.drawHud(g);
    }

    /**
     * Each used popup first plays five particle frames from effectFrames rows 0..4, then floats
     * its value up and to the right by one pixel per frame for 2000 ms, after which the slot is
     * freed and the burn indicator stops.
     */
    private void drawPopups(Graphics g)
    {
        g.setClip(0, 0, 176, 208);

        for (int i = 0; i < this.activeCount; ++i)
        {
            if (this.popups[i].used)
            {
                if (this.popups[i].active)
                {
                    if (this.popups[i].frame < 5)
                    {
                        for (int j = 0; j < this.effectFrames[this.popups[i].frame][0]; ++j)
                        {
                            g.drawImage(this.particleFrames[this.effectFrames[this.popups[i].frame][3 * j + 1]],
                                    this.popups[i].x + this.effectFrames[this.popups[i].frame][3 * j + 2] - 8,
                                    this.popups[i].y + this.effectFrames[this.popups[i].frame][3 * j + 3] - 8, 0);
                        }
                    }

                    ++this.popups[i].frame;
                    if (this.popups[i].frame >= 5)
                    {
                        this.popups[i].active = false;
                    }
                }
                else
                {
                    this.popups[i].elapsed += this.deltaTime;
                    if (this.popups[i].elapsed >= 2000L)
                    {
                        this.popups[i].used = false;
                        this.hasBlast = false;
                    }

                    ++this.popups[i].x;
                    this.popups[i].y--;
                    // Positive values get a plus sign, and the others are printed with a minus
                    // before their magnitude.
                    String valueText = this.popups[i].value > 0 ? "+" + Integer.toString(this.popups[i].value)
                            : "-" + Integer.toString(Math.abs(this.popups[i].value));

                    GfxHelper.drawText(valueText, this.popups[i].x, this.popups[i].y, 0, 0, g, 0);
                }
            }
        }

    }

    /**
     * Moves each active spark up 10 pixels per frame and marks for scoring every visible ball
     * whose centre is within 16 pixels of it. A spark is not stopped by a hit and is retired once
     * it reaches y 28 or above: from 173 that takes 15 frames.
     */
    private void drawSparks(Graphics g)
    {
        for (int i = 0; i < 5; ++i)
        {
            if (this.sparks[i].active)
            {
                g.setClip(this.sparks[i].x, this.sparks[i].y, 10, 10);
                g.drawImage(this.hudImages[9], this.sparks[i].x, this.sparks[i].y, 0);
                this.sparks[i].y -= 10;

                for (int j = 0; j < this.activeCount; ++j)
                {
                    if (this.enemies[j].visible)
                    {
                        int dx = Math.abs(this.enemies[j].x + 8 - this.sparks[i].x);
                        int dy = Math.abs(this.enemies[j].y + 8 - this.sparks[i].y);
                        int distanceSquared;

                        // With dx 10 and dy 12 the squared distance is 244, within 256, so the
                        // ball goes to state 2 with an empty fuse and tickEnemies scores it on the
                        // next frame.
                        if ((distanceSquared = dx * dx + dy * dy) <= 256)
                        {
                            this.enemies[j].state = 2;
                            this.enemies[j].elapsed = 0L;
                        }
                    }
                }

                if (this.sparks[i].y <= 28)
                {
                    this.sparks[i].active = false;
                }
            }
        }

    }

    /**
     * Runs one frame in a fixed order: input, backdrop, round logic, HUD, cannons, banner, sparks,
     * balls, popups, fire handling, spawning and messages. Fire is resolved after drawEnemies, so
     * catching uses the positions reached in this frame.
     */
    public final void paint(Graphics g)
    {
        if (!this.levelEnded)
        {
            this.gameInProgress = true;
        }

        // Input is read only when no message timer is running, so a key can't skip a message
        // before its 3000 ms are up.
        if (this.messageTimer == 0L)
        {
            this.handleInput();
        }

        this.drawBackground(g);
        if (!this.intro && !this.levelEnded && !this.roundOver)
        {
            this.updateRound();
            this.updateTimers();
            this.tickEnemies();
        }
        else if (this.intro)
        {
            // Converts the countdown to a digit; see resetLevel for how 5200 ms maps to the
            // sequence 3..0 and the closing text.
            int seconds = (int) (this.countdown / 1000L) - 1;
            if (this.countdown <= 0L)
            {
                this.countdown = 0L;
                this.intro = false;
            }

            int width = 0;
            if (seconds >= 0)
            {
                if (seconds <= 3)
                {
                    width = GfxHelper.textWidth(Integer.toString(seconds), 0, 0);
                    GfxHelper.drawText(Integer.toString(seconds), 88 - (width >> 1), 104 - GameScreen.lineHeight, 0, 0, g, 0);
                }
            }
            else
            {
                GfxHelper.drawText(29, 0, (176 - GfxHelper.textWidth(29, 0)) / 2, 104 - GameScreen.lineHeight, g, 0);
            }

            this.countdown -= this.deltaTime;
        }

        this.drawHud(g);
        this.drawCannon(g);
        if (this.bonusShown && !this.roundOver && !this.levelEnded)
        {
            // Centres the banner vertically as two lines, drawing the second only if that text
            // entry has one, and hides it after bannerTimer runs out.
            int textX = (176 - GfxHelper.textWidth(71, 0)) / 2;
            int textY = (208 - GameScreen.lineHeight * 2) / 2;
            GfxHelper.drawText(71, 0, textX, textY, g, 0);
            if (GfxHelper.textTable[71].length > 1)
            {
                GfxHelper.drawText(71, 1, (176 - GfxHelper.textWidth(71, 1)) / 2, textY + GameScreen.lineHeight, g, 0);
            }

            this.bannerTimer -= this.deltaTime;
            if (this.bannerTimer <= 0L)
            {
                this.bonusShown = false;
            }
        }

        if (this.smokeMode)
        {
            this.drawSparks(g);
        }

        this.drawEnemies(g);
        this.drawPopups(g);
        if (!this.intro && !this.levelEnded)
        {
            // The first fire press catches a ball and the next launches it; both start a recoil,
            // phase 0 to pull back and phase 1 to return.
            if (this.fireRequested && !this.rapidFire && !this.smokeMode)
            {
                if (this.selectedLeft == -1)
                {
                    this.showFlash = true;
                    this.dropPhase = 0;
                    this.pickLeftTarget();
                }
                else
                {
                    this.showFlash = true;
                    this.dropPhase = 1;
                    this.releaseLeftEnemy();
                }

                this.fireRequested = false;
            }

            if (this.mode == 3 && this.specialFireRequested)
            {
                if (this.selectedRight == -1)
                {
                    this.showSpecialFlash = true;
                    this.fireFrame = 0;
                    this.pickRightTarget();
                }
                else
                {
                    this.showSpecialFlash = true;
                    this.fireFrame = 1;
                    this.releaseRightEnemy();
                }

                this.specialFireRequested = false;
            }

            this.spawnEnemies();
        }

        // The warning text is drawn on alternate frames so it blinks.
        if (this.warning && !this.levelEnded)
        {
            if (this.alarmPhase == 0)
            {
                GfxHelper.drawText(67, 0, 5, 2, g, 0);
                this.alarmPhase = 1;
            }
            else
            {
                this.alarmPhase = 0;
            }
        }

        if (this.roundOver)
        {
            this.drawMessage(g, false);
        }

        if (this.levelEnded)
        {
            // The saved flag makes the score table update and file save happen only once per game,
            // although the end message is drawn every frame.
            if (!this.saved)
            {
                this.saveScore();
            }

            this.drawMessage(g, true);
        }

    }

    /**
     * Records the final total in the table for the mode and saves. Only a total above the current
     * first entry is inserted: with 500, 400, 300, 200, 100 stored, 600 gives 600, 500, 400, 300,
     * 200, while 450 leaves the table unchanged.
     */
    private void saveScore()
    {
        switch (this.mode)
        {
            case 0:
                if (this.scoreA + this.pendingScore > GameScreen.highScores[0].score)
                {
                    for (int i = 4; i > 0; --i)
                    {
                        GameScreen.highScores[i].score = GameScreen.highScores[i - 1].score;
                        GameScreen.highScores[i].name = GameScreen.highScores[i - 1].name;
                    }

                    GameScreen.highScores[0].score = this.scoreA + this.pendingScore;
                    GameScreen.highScores[0].name = GameScreen.playerName;
                    this.hasNewRecord = true;
                }
                break;

            case 1:
                if (this.scoreA + this.pendingScore > GameScreen.endlessScores[0].score)
                {
                    for (int i = 4; i > 0; --i)
                    {
                        GameScreen.endlessScores[i].score = GameScreen.endlessScores[i - 1].score;
                        GameScreen.endlessScores[i].name = GameScreen.endlessScores[i - 1].name;
                    }

                    GameScreen.endlessScores[0].score = this.scoreA + this.pendingScore;
                    GameScreen.endlessScores[0].name = GameScreen.playerName;
                    this.hasNewRecord = true;
                }
                break;

            default:
                break;
        }

        // The record sound and the normal end sound are exclusive; modes 2 and 3 never set
        // hasNewRecord and so play the normal one.
        if (this.hasNewRecord)
        {
            if (this.midlet.gameScreen.soundOn)
            {
                BPGameMIDlet.playSound(3);
            }
        }
        else if (this.midlet.gameScreen.soundOn)
        {
            BPGameMIDlet.playSound(4);
        }

        // Saves on every game end, whether or not the table changed.
        this.midlet.save();
        this.saved = true;
    }

    /**
     * Draws the centred end-of-game text when finished is true and the between-round text
     * otherwise, and counts messageTimer down. The continue prompt (text 35) appears only once
     * that timer reaches 0, the same moment paint starts reading keys again.
     */
    private void drawMessage(Graphics g, boolean finished)
    {
        int lineHeight = GameScreen.lineHeight;
        int top;
        int lineY = 0;
        int textX;
        String text;
        if (finished)
        {
            if (!this.hasNewRecord)
            {
                switch (this.mode)
                {
                    case 0:
                        // Blocks of n lines start at (208 - n * lineHeight) / 2 - 10: with
                        // 16-pixel lines and 4 lines that is (208 - 64) / 2 - 10 = 62, and each
                        // line is centred at (176 - width) / 2.
                        top = (208 - lineHeight * 4) / 2 - 10;
                        GfxHelper.drawText(33, 0, (176 - GfxHelper.textWidth(33, 0)) / 2, top, g, 0);
                        text = GfxHelper.getText(34) + GfxHelper.getText(32);
                        textX = (176 - GfxHelper.textWidth(text, 0, 0)) / 2;
                        lineY = top + lineHeight;
                        GfxHelper.drawText(text, textX, lineY, 0, 0, g, 0);
                        text = Integer.toString(this.scoreA + this.pendingScore) + " " + GfxHelper.getText(36);
                        textX = (176 - GfxHelper.textWidth(text, 0, 0)) / 2;
                        lineY += lineHeight;
                        GfxHelper.drawText(text, textX, lineY, 0, 0, g, 0);
                        if (this.messageTimer == 0L)
                        {
                            GfxHelper.drawText(35, 0, (176 - GfxHelper.textWidth(35, 0)) / 2, lineY + lineHeight, g, 0);
                        }
                        break;

                    case 1:
                        top = (208 - lineHeight * 3) / 2 - 10;
                        GfxHelper.drawText(33, 0, (176 - GfxHelper.textWidth(33, 0)) / 2, top, g, 0);
                        text = GfxHelper.getText(32) + Integer.toString(this.scoreA + this.pendingScore) + " "
                                + GfxHelper.getText(36);
                        textX = (176 - GfxHelper.textWidth(text, 0, 0)) / 2;
                        lineY = top + lineHeight;
                        GfxHelper.drawText(text, textX, lineY, 0, 0, g, 0);
                        if (this.messageTimer == 0L)
                        {
                            GfxHelper.drawText(35, 0, (176 - GfxHelper.textWidth(35, 0)) / 2, lineY + lineHeight, g, 0);
                        }
                        break;

                    case 2:
                    default:
                        break;

                    case 3:
                        top = (208 - lineHeight * 4) / 2 - 10;
                        text = GfxHelper.getText(45) + GfxHelper.getText(46);
                        GfxHelper.drawText(text, (176 - GfxHelper.textWidth(text, 0, 0)) / 2, top, 0, 0, g, 0);
                        // The match winner line picks text 48 for the player whose score is scoreA
                        // (winner 0) and text 49 for the other.
                        text = GfxHelper.getText(47) + (this.winner == 0 ? GfxHelper.getText(48) : GfxHelper.getText(49));
                        textX = (176 - GfxHelper.textWidth(text, 0, 0)) / 2;
                        lineY = top + lineHeight;
                        GfxHelper.drawText(text, textX, lineY, 0, 0, g, 0);
                        text = GfxHelper.getText(51) + GfxHelper.getText(32) + Integer.toString(this.roundsWonA) + ":"
                                + Integer.toString(this.roundsWonB);
                        textX = (176 - GfxHelper.textWidth(text, 0, 0)) / 2;
                        lineY += lineHeight;
                        GfxHelper.drawText(text, textX, lineY, 0, 0, g, 0);
                        if (this.messageTimer == 0L)
                        {
                            GfxHelper.drawText(35, 0, (176 - GfxHelper.textWidth(35, 0)) / 2, lineY + lineHeight, g, 0);
                        }
                        break;
                }
            }
            else
            {
                // A new record replaces the mode-specific summary with a record message and the
                // final total.
                top = (208 - lineHeight * 4) / 2 - 10;
                GfxHelper.drawText(68, 0, (176 - GfxHelper.textWidth(68, 0)) / 2, top, g, 0);
                lineY = top + lineHeight;
                text = GfxHelper.getText(69);
                GfxHelper.drawText(text, (176 - GfxHelper.textWidth(text, 0, 0)) / 2, lineY, 0, 0, g, 0);
                text = GfxHelper.getText(32) + Integer.toString(this.scoreA + this.pendingScore) + " " + GfxHelper.getText(36);
                textX = (176 - GfxHelper.textWidth(text, 0, 0)) / 2;
                lineY += lineHeight;
                GfxHelper.drawText(text, textX, lineY, 0, 0, g, 0);
                if (this.messageTimer == 0L)
                {
                    GfxHelper.drawText(35, 0, (176 - GfxHelper.textWidth(35, 0)) / 2, lineY + lineHeight, g, 0);
                }
            }
        }
        else
        {
            switch (this.mode)
            {
                case 0:
                    // Mode 0 shows the finished level number, the round's pending points and the
                    // running total over six lines.
                    top = (208 - lineHeight * 6) / 2 - 10;
                    text = GfxHelper.getText(30) + Integer.toString(this.level + 1) + " " + GfxHelper.getText(31);
                    textX = (176 - GfxHelper.textWidth(text, 0, 0)) / 2;
                    GfxHelper.drawText(text, textX, top, 0, 0, g, 0);
                    text = GfxHelper.getText(30) + GfxHelper.getText(32);
                    textX = (176 - GfxHelper.textWidth(text, 0, 0)) / 2;
                    lineY = top + lineHeight;
                    GfxHelper.drawText(text, textX, lineY, 0, 0, g, 0);
                    text = Integer.toString(this.pendingScore) + " " + GfxHelper.getText(36);
                    textX = (176 - GfxHelper.textWidth(text, 0, 0)) / 2;
                    lineY += lineHeight;
                    GfxHelper.drawText(text, textX, lineY, 0, 0, g, 0);
                    text = GfxHelper.getText(34) + GfxHelper.getText(32);
                    textX = (176 - GfxHelper.textWidth(text, 0, 0)) / 2;
                    lineY += lineHeight;
                    GfxHelper.drawText(text, textX, lineY, 0, 0, g, 0);
                    text = Integer.toString(this.scoreA + this.pendingScore) + " " + GfxHelper.getText(36);
                    textX = (176 - GfxHelper.textWidth(text, 0, 0)) / 2;
                    lineY += lineHeight;
                    GfxHelper.drawText(text, textX, lineY, 0, 0, g, 0);
                    if (this.messageTimer == 0L)
                    {
                        GfxHelper.drawText(35, 0, (176 - GfxHelper.textWidth(35, 0)) / 2, lineY + lineHeight, g, 0);
                    }
                    break;

                case 1:
                case 2:
                default:
                    break;

                case 3:
                    String firstPlayer = GfxHelper.getText(47) + GfxHelper.getText(48);
                    String secondPlayer = GfxHelper.getText(47) + GfxHelper.getText(49);
                    top = (208 - lineHeight * 4) / 2 - 10;
                    // A decided round shows its winner and both scores; a tie shows a single
                    // centred message two lines down.
                    if (!this.tie)
                    {
                        text = GfxHelper.getText(45) + GfxHelper.getText(50) + Integer.toString(this.level + 1);
                        textX = (176 - GfxHelper.textWidth(text, 0, 0)) / 2;
                        GfxHelper.drawText(text, textX, top, 0, 0, g, 0);
                        text = this.winSide == 0 ? firstPlayer : secondPlayer;
                        textX = (176 - GfxHelper.textWidth(text, 0, 0)) / 2;
                        lineY = top + lineHeight;
                        GfxHelper.drawText(text, textX, lineY, 0, 0, g, 0);
                        text = firstPlayer + Integer.toString(this.scoreA);
                        textX = (176 - GfxHelper.textWidth(text, 0, 0)) / 2;
                        lineY += lineHeight;
                        GfxHelper.drawText(text, textX, lineY, 0, 0, g, 0);
                        text = secondPlayer + Integer.toString(this.scoreB);
                        textX = (176 - GfxHelper.textWidth(text, 0, 0)) / 2;
                        lineY += lineHeight;
                        GfxHelper.drawText(text, textX, lineY, 0, 0, g, 0);
                    }
                    else
                    {
                        lineY = top + 2 * lineHeight;
                        text = GfxHelper.getText(74);
                        GfxHelper.drawText(text, (176 - GfxHelper.textWidth(text, 0, 0)) / 2, lineY, 0, 0, g, 0);
                        lineY += lineHeight;
                    }

                    if (this.messageTimer == 0L)
                    {
                        GfxHelper.drawText(35, 0, (176 - GfxHelper.textWidth(35, 0)) / 2, lineY + lineHeight, g, 0);
                    }
                    break;
            }
        }

        if (this.messageTimer > 0L)
        {
            this.messageTimer -= this.deltaTime;
        }

        // Clamps the timer at 0 so a frame longer than the remaining time can't leave it negative.
        if (this.messageTimer <= 0L)
        {
            this.messageTimer = 0L;
        }

    }

    /**
     * Sets deltaTime to the milliseconds since the previous call: 1000 then 1050 gives 50. The
     * first call only records the time and leaves deltaTime unchanged, 0 at first, so it should
     * run once per frame before paint.
     */
    public final void updateDeltaTime()
    {
        if (this.lastTime != 0L)
        {
            long now = System.currentTimeMillis();
            this.deltaTime = now - this.lastTime;
            this.lastTime = now;
        }
        else
        {
            this.lastTime = System.currentTimeMillis();
        }

    }

    /**
     * A score effect slot: used marks it as taken through both phases, active marks the particle
     * phase counted by frame, and elapsed times the floating number phase.
     */
    private static final class Popup
    {
        boolean active;
        int frame;
        int value;
        int x;
        int y;
        boolean used;
        long elapsed;

        Popup()
        {
            this.active = false;
            this.frame = 0;
            this.value = 0;
            this.x = this.y = 0;
            this.used = false;
            this.elapsed = 0L;
        }
    }

    /**
     * A smoke-mode projectile: its position is the top-left of a 10x10 clip, and active marks it
     * as in flight.
     */
    private static final class Spark
    {
        int x;
        int y;
        private boolean active;

        Spark()
        {
            this.x = this.y = 0;
            this.active = false;
        }
    }
}
