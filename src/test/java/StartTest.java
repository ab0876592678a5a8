/*
 * Plays a first start step by step; name order fixes the run order, so each test begins in the
 * state the previous one left: language menu, sound question, name entry, then main menu.
 */
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** A first start on a fresh record store, step by step as a player goes. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends GameDriver {

	@Test
	public void a_startShowsTheLanguageMenu() throws Exception {
		start();
		assertSame(GameScreen.languageMenu, GameScreen.currentMenu);
		assertEquals(2, GameScreen.languageMenu.items.size());
		assertTrue(screen.gameThread.isAlive());
	}

	@Test
	public void b_pickingALanguageLoadsItsTextsAndAsksForSound() throws Exception {
		// DOWN then FIRE picks the second of the two languages, stored as index 1.
		press(DOWN);
		press(FIRE);
		assertSame(GameScreen.soundMenu, GameScreen.currentMenu);
		assertEquals(1, GameScreen.savedLanguage);
		assertEquals("2:0", GfxHelper.getText(0));
	}

	@Test
	public void c_leftSoftTurnsSoundOnAndOpensNameEntry() throws Exception {
		press(LEFT_SOFT);
		assertTrue(screen.soundOn);
		// Frame 0 is the sound-on look of the settings toggle.
		assertEquals(0, GameScreen.soundToggle.frame);
		assertTrue(GameScreen.enteringName);
	}

	@Test
	public void d_nameEntryShowsAndSavesTheTypedName() throws Exception {
		press('7');
		press('7');
		// The pause of over a second ends the second '7', so '9' begins a new letter.
		Thread.sleep(1100);
		press('9');
		// The name is set while typing, before FIRE confirms it.
		assertEquals("QW", GameScreen.playerName);
		press(FIRE);
		assertSame(GameScreen.mainMenu, GameScreen.currentMenu);
		assertEquals("QW", GameScreen.playerName);
		// Clearing the field before load proves the name was saved to storage.
		GameScreen.playerName = null;
		BPGameMIDlet.instance.load();
		assertEquals("QW", GameScreen.playerName);
		assertTrue(screen.gameThread.isAlive());
	}

	@Test
	public void e_mainMenuWrapsAndSkipsTheDisabledContinue() throws Exception {
		Menu menu = GameScreen.mainMenu;
		assertFalse(GameScreen.continueItem.enabled);
		assertSame(GameScreen.newGameItem, menu.getSelected());
		// UP from the first item wraps to the last, and the second DOWN lands on settings, never
		// on the disabled continue.
		press(UP);
		assertSame(GameScreen.exitItem, menu.getSelected());
		press(DOWN);
		assertSame(GameScreen.newGameItem, menu.getSelected());
		press(DOWN);
		assertSame(GameScreen.settingsItem, menu.getSelected());
	}
}
