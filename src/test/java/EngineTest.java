/*
 * Sets GameEngine's fields by hand and calls its public methods, plus BPGameMIDlet's save and
 * load, in a MIDlet that is started once for the class and left in its main menu. Each test first
 * calls startGame, which resets the shared engine, so no test relies on another test's game. One
 * test calls drawEnemies through reflection to see how it changes collided.
 */
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** GameEngine's public rules, and BPGameMIDlet's save and load, while the game sits in its main menu. */
public class EngineTest extends GameDriver {

	@BeforeClass
	public static void started() throws Exception {
		startToMainMenu(RIGHT_SOFT);
	}

	@Test
	public void timedRoundsGrowWithTheLevel() {
		// Level 0 gives 25 ammo and 3 slots; ammo is 40 at both level 3 and level 9, while slots
		// go from 4 to 5.
		engine.startGame(0);
		assertEquals(0, engine.level);
		assertEquals(25, engine.ammo);
		assertEquals(25, engine.maxAmmo);
		assertEquals(90000L, engine.timeLeft);
		assertEquals(3, engine.slotCount);
		assertEquals(67, engine.cannonX);
		assertTrue(engine.intro);
		engine.level = 3;
		engine.resetLevel();
		assertEquals(40, engine.ammo);
		assertEquals(4, engine.slotCount);
		engine.level = 9;
		engine.resetLevel();
		assertEquals(40, engine.ammo);
		assertEquals(5, engine.slotCount);
	}

	@Test
	public void endlessHasNoClockAndMoreBalls() {
		engine.startGame(1);
		assertEquals(0L, engine.timeLeft);
		assertEquals(25, engine.maxEnemies);
		assertEquals(25, engine.maxAmmo);
		assertEquals(3, engine.slotCount);
	}

	@Test
	public void twoPlayerRoundsResetScoresAndWidenWithTheLevel() {
		engine.startGame(3);
		// resetLevel zeroes both scores but keeps roundsWonA; only a new startGame clears the
		// rounds and the level. In this mode, level 1 already gives 30 ammo and 4 slots.
		engine.roundsWonA = 1;
		engine.scoreA = 50;
		engine.scoreB = 70;
		engine.level = 1;
		engine.resetLevel();
		assertEquals(0, engine.scoreA + engine.scoreB);
		assertEquals(1, engine.roundsWonA);
		assertEquals(30, engine.ammo);
		assertEquals(4, engine.slotCount);
		engine.level = 3;
		engine.resetLevel();
		assertEquals(5, engine.slotCount);
		engine.startGame(3);
		assertEquals(0, engine.roundsWonA);
		assertEquals(0, engine.level);
	}

	private static void select(int kind) {
		engine.enemies[0].frameIndex = kind;
		engine.selectEnemy(0);
	}

	@Test
	public void plainBallsDoubleTheMultiplierUpToSixteen() {
		engine.startGame(0);
		// Frames 0, 1, 2, 3, 0 are selected in turn, so min(2 << i, 16) gives 2, 4, 8, 16, 16;
		// currentKind follows this table, not the frame number.
		int[] kinds = { 3, 0, 1, 2, 2 };
		for (int i = 0; i < kinds.length; i++) {
			select(i % 4);
			assertEquals(Math.min(2 << i, 16), engine.multiplier);
			assertEquals(kinds[i], engine.currentKind);
			assertTrue(engine.shooting);
		}
		select(4);
		assertEquals(1, engine.multiplier);
		assertTrue(engine.rapidFire);
	}

	@Test
	public void specialBallsSetTheirEffect() {
		engine.startGame(0);
		// Enemy 2 is dead, so mine mode moves only enemies 0 and 1 to mineColumn; frame 8 then
		// negates enemy 1's 4 and 6, while the selected enemy 0 keeps dx 4.
		engine.activeCount = 3;
		for (int i = 0; i < 3; i++) {
			engine.enemies[i].visible = true;
			engine.enemies[i].dead = i == 2;
			engine.enemies[i].column = i;
			engine.enemies[i].dx = 4;
			engine.enemies[i].dy = 6;
		}
		select(5);
		assertTrue(engine.mineMode);
		assertEquals(engine.mineColumn, engine.enemies[0].column);
		assertEquals(engine.mineColumn, engine.enemies[1].column);
		assertEquals(2, engine.enemies[2].column);

		select(7);
		assertFalse(engine.mineMode);
		assertTrue(engine.reverseControls);
		assertEquals(4000L, engine.holdDelay);

		select(8);
		assertTrue(engine.lightning);
		assertEquals(-4, engine.enemies[1].dx);
		assertEquals(-6, engine.enemies[1].dy);
		assertEquals(4, engine.enemies[0].dx);

		select(9);
		assertTrue(engine.smokeMode);
		assertEquals(-2000L, engine.holdDelay);

		// Frame 10 sets slowmo only in mode 3, together with holdTimer 4000, and in that mode
		// frame 9 leaves smoke mode off.
		select(10);
		assertFalse(engine.slowmo);
		engine.startGame(3);
		select(10);
		assertTrue(engine.slowmo);
		assertEquals(4000L, engine.holdTimer);
		select(9);
		assertFalse(engine.smokeMode);
	}

	@Test
	public void inTwoPlayersACaughtBallFreesOnlyItsOwnCannon() {
		engine.startGame(3);
		engine.enemies[0].frameIndex = 3;
		engine.enemies[1].frameIndex = 3;
		// Each cannon holds one selection, and catching a ball clears only the selection that
		// points to it.
		engine.selectedLeft = 0;
		engine.selectedRight = 1;
		engine.selectEnemy(1);
		assertEquals(0, engine.selectedLeft);
		assertEquals(-1, engine.selectedRight);
		engine.selectEnemy(0);
		assertEquals(-1, engine.selectedLeft);
	}

	@Test
	public void aThrownBallThatHitsAnotherStopsAndOnlyThatOne() throws Exception {
		engine.startGame(0);
		engine.activeCount = 3;
		// Ball 0 at (50,100) lies 10 from ball 1 at (50,90), and ball 2 at (120,150) is far from
		// both; balls 0 and 2 are flagged collided.
		int[][] at = { { 50, 100 }, { 50, 90 }, { 120, 150 } };
		for (int i = 0; i < 3; i++) {
			engine.enemies[i].reset(at[i][0], at[i][1], 0, 0, 16, 20, 24, 0L);
			engine.enemies[i].column = i;
			engine.enemies[i].active = false;
			engine.enemies[i].collided = i != 1;
			engine.enemies[i].speedFactor = 12;
		}
		// setAccessible lets the test run one drawEnemies pass on the test thread, drawing onto an
		// offscreen 176 by 208 image.
		Method drawEnemies = GameEngine.class.getDeclaredMethod("drawEnemies", Graphics.class);
		drawEnemies.setAccessible(true);
		drawEnemies.invoke(engine, Image.createImage(176, 208).getGraphics());
		assertFalse(engine.enemies[0].collided);
		assertTrue("the ball thrown into free space flies on", engine.enemies[2].collided);
	}

	@Test
	public void saveAndLoadKeepScoresNameAndTheGameWithItsBalls() {
		BPGameMIDlet midlet = BPGameMIDlet.instance;
		GameScreen.playerName = "QW";
		GameScreen.highScores[3].name = "AB";
		GameScreen.highScores[3].score = 300;
		GameScreen.endlessScores[0].score = 20;
		GameScreen.bestScores[0].score = 90;
		// The saved game is mode 0, level 2, score 120, kind 3, with three balls: the middle one
		// is hidden, and the last is dead, on frame 5 and stopped.
		engine.startGame(0);
		engine.gameInProgress = true;
		engine.level = 2;
		engine.scoreA = 120;
		engine.currentKind = 3;
		engine.activeCount = 3;
		engine.enemies[0].reset(30, 40, 2, -3, 16, 20, 24, 5000L);
		engine.enemies[0].column = 2;
		engine.enemies[0].state = 2;
		engine.enemies[1].visible = false;
		engine.enemies[2].reset(50, 60, 2, 3, 16, 20, 24, 5000L);
		engine.enemies[2].dead = true;
		engine.enemies[2].frameIndex = 5;
		engine.enemies[2].stopped = true;
		midlet.save();

		// Every value checked below is cleared or changed here, the mode included, so each passing
		// check must come from the load.
		GameScreen.playerName = null;
		GameScreen.highScores[3].score = 0;
		GameScreen.endlessScores[0].score = 0;
		GameScreen.bestScores[0].score = 0;
		engine.startGame(1);
		engine.gameInProgress = false;
		midlet.load();

		assertEquals("QW", GameScreen.playerName);
		assertEquals("AB", GameScreen.highScores[3].name);
		assertEquals(300, GameScreen.highScores[3].score);
		assertEquals(20, GameScreen.endlessScores[0].score);
		assertEquals(90, GameScreen.bestScores[0].score);
		assertTrue(engine.gameInProgress);
		assertEquals(0, engine.mode);
		assertEquals(2, engine.level);
		assertEquals(120, engine.scoreA);
		assertEquals(3, engine.pendingKind);
		// The hidden ball is not restored: the count drops to 2, and the dead ball moves to index
		// 1 without its stopped flag; currentKind comes back as pendingKind.
		assertEquals(2, engine.activeCount);
		assertEquals(30, engine.enemies[0].x);
		assertEquals(2, engine.enemies[0].column);
		assertEquals(2, engine.enemies[0].state);
		assertTrue(engine.enemies[0].visible);
		assertEquals(50, engine.enemies[1].x);
		assertTrue(engine.enemies[1].dead);
		assertEquals(5, engine.enemies[1].frameIndex);
		assertFalse(engine.enemies[1].stopped);

		// A record saved with no game in progress leaves gameInProgress false on load, and the
		// mode 1 set just before survives.
		engine.gameInProgress = false;
		midlet.save();
		engine.mode = 1;
		midlet.load();
		assertFalse(engine.gameInProgress);
		assertEquals(1, engine.mode);
	}
}
