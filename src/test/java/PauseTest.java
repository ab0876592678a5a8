/*
 * Plays one timed game through four tests that run in name order, each starting where the last one
 * stopped. The steps are: pause with right soft, resume, pause again through hideNotify as the
 * host would, then leave for the main menu and continue.
 */
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Pausing a timed game, resuming it, the host hiding the app, and continuing from the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest extends GameDriver {

	@BeforeClass
	public static void inATimedGame() throws Exception {
		startToMainMenu(RIGHT_SOFT);
		choose(GameScreen.newGameItem);
		choose(GameScreen.timedItem);
		assertEquals(1, GameScreen.screenMode);
	}

	@Test
	public void a_rightSoftSavesTheGameAndOpensThePauseMenu() throws Exception {
		press(RIGHT_SOFT);
		assertEquals(0, GameScreen.screenMode);
		assertSame(GameScreen.pauseMenu, GameScreen.currentMenu);
		// Clearing gameInProgress before the load shows the flag comes from the record saved at
		// the pause.
		engine.gameInProgress = false;
		BPGameMIDlet.instance.load();
		assertTrue("the saved record holds a game", engine.gameInProgress);
	}

	@Test
	public void b_resumeGoesBackToTheGame() throws Exception {
		choose(GameScreen.resumeItem);
		assertEquals(1, GameScreen.screenMode);
	}

	@Test
	public void c_hidingTheAppPauses() throws Exception {
		screen.hideNotify();
		assertEquals(0, GameScreen.screenMode);
		assertSame(GameScreen.pauseMenu, GameScreen.currentMenu);
	}

	@Test
	public void d_continueFromTheMainMenu() throws Exception {
		choose(GameScreen.mainMenuItem);
		assertSame(GameScreen.mainMenu, GameScreen.currentMenu);
		// Continue is enabled and already selected, so one FIRE goes straight back into play, past
		// the intro.
		assertTrue(GameScreen.continueItem.enabled);
		assertSame(GameScreen.continueItem, GameScreen.mainMenu.getSelected());
		press(FIRE);
		assertEquals(1, GameScreen.screenMode);
		assertFalse(engine.intro);
	}
}
