/*
 * Checks each settings item of one running game by simulated key presses and its static state;
 * every test must end on the settings menu, where the next one starts.
 */
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Settings from the main menu: sound, language, reset scores, change name. */
public class SettingsTest extends GameDriver {

	/**
	 * Runs once for the class, so all tests share this game and its state.
	 */
	@BeforeClass
	public static void toSettings() throws Exception {
		startToMainMenu(RIGHT_SOFT);
		choose(GameScreen.settingsItem);
	}

	@Before
	public void fromTheTopOfSettings() throws Exception {
		assertSame(GameScreen.settingsMenu, GameScreen.currentMenu);
		// Resets the highlight so each test starts from the first settings item.
		GameScreen.settingsMenu.selected = 0;
	}

	@Test
	public void soundToggle() throws Exception {
		choose(GameScreen.soundToggle);
		assertTrue(screen.soundOn);
		// Frame 0 is the icon shown while sound is on, frame 1 while it is off.
		assertEquals(0, GameScreen.soundToggle.frame);
		press(FIRE);
		assertFalse(screen.soundOn);
		assertEquals(1, GameScreen.soundToggle.frame);
	}

	@Test
	public void language() throws Exception {
		choose(GameScreen.languageItem);
		assertSame(GameScreen.languageMenu, GameScreen.currentMenu);
		choose(GameScreen.languageItems[1]);
		assertSame(GameScreen.settingsMenu, GameScreen.currentMenu);
		assertEquals(1, GameScreen.savedLanguage);
		// Index 15 now reads from the chosen language's texts.
		assertEquals("2:15", GfxHelper.getText(15));
	}

	@Test
	public void resetScoresAfterItsConfirm() throws Exception {
		GameScreen.highScores[0].score = 500;
		GameScreen.bestScores[0].name = "QW";
		choose(GameScreen.resetScoresItem);
		assertSame(GameScreen.resetConfirm, GameScreen.currentMenu);
		press(FIRE);
		assertSame(GameScreen.settingsMenu, GameScreen.currentMenu);
		assertEquals(0, GameScreen.highScores[0].score);
		assertEquals("", GameScreen.bestScores[0].name);
	}

	@Test
	public void changeName() throws Exception {
		choose(GameScreen.nameItem);
		assertTrue(GameScreen.enteringName);
		press('7');
		press('7');
		// The pause of over a second ends the second '7', so '9' starts a new letter.
		Thread.sleep(1100);
		press('9');
		press(FIRE);
		assertFalse(GameScreen.enteringName);
		assertSame(GameScreen.settingsMenu, GameScreen.currentMenu);
		assertEquals("QW", GameScreen.playerName);
		// Clearing the field before load proves the name was read back from storage.
		GameScreen.playerName = null;
		BPGameMIDlet.instance.load();
		assertEquals("QW", GameScreen.playerName);
	}
}
