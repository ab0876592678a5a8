/*
 * Walks the main menu's help, about and exit entries with key presses on one running game, in name
 * order. a_ and b_ each end in the main menu where the next test starts, and c_ ends the game
 * thread, so it has to run last.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Help's pages, the about page, and exit, from the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HelpAboutExitTest extends GameDriver {

	@BeforeClass
	public static void toMainMenu() throws Exception {
		startToMainMenu(RIGHT_SOFT);
	}

	@Test
	public void a_helpPageScrollsAndGoesBack() throws Exception {
		choose(GameScreen.helpItem);
		assertSame(GameScreen.helpMenu, GameScreen.currentMenu);
		choose(GameScreen.helpPage1Item);
		ScrollMenu page = GameScreen.helpPage1;
		assertSame(page, GameScreen.currentMenu);
		// Polls until maxScroll is positive, so that the DOWN press below has room to scroll.
		waitFor(() -> page.maxScroll > 0);
		press(DOWN);
		assertTrue(page.scrollPos > 0);
		press(UP);
		// Two UPs after a single DOWN end at 0, not below it.
		press(UP);
		assertEquals(0, page.scrollPos);
		press(RIGHT_SOFT);
		assertSame(GameScreen.helpMenu, GameScreen.currentMenu);
		press(RIGHT_SOFT);
		assertSame(GameScreen.mainMenu, GameScreen.currentMenu);
	}

	@Test
	public void b_aboutShowsTheVersion() throws Exception {
		choose(GameScreen.aboutItem);
		assertSame(GameScreen.aboutPage, GameScreen.currentMenu);
		final Vector drawn = new Vector();
		// The about page is painted straight into a Graphics object that only collects strings.
		GameScreen.aboutPage.paint(new Graphics() {
			public void drawString(String s, int x, int y, int anchor) {
				drawn.addElement(s);
			}
		}, 88, 60);
		assertTrue(drawn.toString(), drawn.contains("1:16: 1.0.0"));
		assertTrue(drawn.contains("1:9"));
		press(RIGHT_SOFT);
		assertSame(GameScreen.mainMenu, GameScreen.currentMenu);
	}

	@Test
	public void c_exitAfterItsConfirmEndsTheGameAndSaves() throws Exception {
		// A name set before exit gives the saved record something to check after the load.
		GameScreen.playerName = "QW";
		choose(GameScreen.exitItem);
		assertSame(GameScreen.exitConfirm, GameScreen.currentMenu);
		press(FIRE);
		// The thread has up to 5 seconds to end after the confirm.
		screen.gameThread.join(5000);
		assertFalse(screen.gameThread.isAlive());
		String[] stores = RecordStore.listRecordStores();
		assertEquals(1, stores.length);
		RecordStore store = RecordStore.openRecordStore(stores[0], false);
		assertEquals(1, store.getNumRecords());
		store.closeRecordStore();
		// Clearing the name first means only the load can bring it back.
		GameScreen.playerName = null;
		BPGameMIDlet.instance.load();
		assertEquals("QW", GameScreen.playerName);
	}
}
