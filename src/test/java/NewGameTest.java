/*
 * Starts one game for the class and, for each mode, goes from the main menu through the mode menu
 * into a game and checks what startGame set up. The tests run in any order, so each one returns to
 * the main menu through the pause menu with backToMainMenu.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

/** New game from the main menu in each mode; each test ends back in the main menu. */
public class NewGameTest extends GameDriver {

	@BeforeClass
	public static void toMainMenu() throws Exception {
		startToMainMenu(RIGHT_SOFT);
	}

	@Test
	public void rightSoftAtTheSoundQuestionLeavesSoundOff() {
		// The empty name comes from the bare FIRE at the name step of startToMainMenu.
		assertFalse(screen.soundOn);
		assertEquals(1, GameScreen.soundToggle.frame);
		assertEquals("", GameScreen.playerName);
	}

	@Test
	public void timedGame() throws Exception {
		choose(GameScreen.newGameItem);
		assertSame(GameScreen.modeMenu, GameScreen.currentMenu);
		choose(GameScreen.timedItem);
		assertEquals(1, GameScreen.screenMode);
		assertEquals(0, engine.mode);
		assertEquals(0, engine.level);
		assertEquals(25, engine.ammo);
		assertEquals(90000L, engine.totalTime);
		assertEquals(3, engine.slotCount);
		backToMainMenu();
	}

	@Test
	public void endlessGame() throws Exception {
		choose(GameScreen.newGameItem);
		choose(GameScreen.endlessItem);
		assertEquals(1, GameScreen.screenMode);
		assertEquals(1, engine.mode);
		assertEquals(25, engine.maxEnemies);
		assertEquals(0L, engine.timeLeft);
		backToMainMenu();
	}

	@Test
	public void twoPlayersForThreeRounds() throws Exception {
		choose(GameScreen.newGameItem);
		choose(GameScreen.twoPlayersItem);
		assertSame(GameScreen.roundsMenu, GameScreen.currentMenu);
		choose(GameScreen.rounds3Item);
		assertEquals(1, GameScreen.screenMode);
		assertEquals(3, engine.mode);
		assertEquals(3, engine.maxRounds);
		assertEquals(0, engine.roundsWonA + engine.roundsWonB + engine.scoreA + engine.scoreB);
		// With intro off and lockSide 1, key '7' is sent outside press() so that keyState can be
		// read between the press and the release.
		engine.intro = false;
		engine.lockSide = 1;
		screen.keyPressed('7');
		waitFor(() -> !screen.keyPending);
		assertEquals(0x40, screen.keyState & 0x40);
		screen.keyReleased('7');
		waitFor(() -> !screen.releasePending);
		assertEquals("releasing 7 clears its own bit", 0, screen.keyState & 0x40);
		engine.lockSide = 0;
		// lockSide goes back to 0, and one keyRepeatDelay passes before the soft key presses
		// below.
		Thread.sleep(screen.keyRepeatDelay);
		backToMainMenu();
	}

	private static void backToMainMenu() throws Exception {
		press(RIGHT_SOFT);
		// In a game, right soft opens the pause menu, and its main menu item leads back.
		assertSame(GameScreen.pauseMenu, GameScreen.currentMenu);
		choose(GameScreen.mainMenuItem);
		assertSame(GameScreen.mainMenu, GameScreen.currentMenu);
	}
}
