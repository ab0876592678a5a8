/*
 * Builds its own Menu and ScrollMenu objects and drives them with direct calls instead of key
 * presses, installing them as GameScreen.currentMenu where a test needs it. backToMainMenu undoes
 * that after each test.
 */
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Menu and ScrollMenu rules beyond the main menu's wrap: long menus, key repeat, widths, pages. */
public class MenuTest extends GameDriver {

	@BeforeClass
	public static void started() throws Exception {
		startToMainMenu(RIGHT_SOFT);
	}

	@After
	public void backToMainMenu() {
		// currentMenu and Menu.scrollOffset are static, so one test's values would otherwise reach
		// the next test.
		GameScreen.currentMenu = GameScreen.mainMenu;
		Menu.scrollOffset = 0;
	}

	private static Menu menu(int items) {
		Menu menu = new Menu(20, 208, 0);
		for (int i = 0; i < items; i++) {
			menu.addItem(new MenuItem(3, 1, GameScreen.lineHeight));
		}
		return menu;
	}

	@Test
	public void aMenuTooLongForTheScreenStopsAtItsEndsAndScrolls() {
		Menu menu = menu(15);
		Menu.scrollOffset = 0;
		GameScreen.currentMenu = menu;
		assertTrue(Menu.needsScroll());
		// This menu does not wrap: it stays at 14 past its end and at 0 before its start, and
		// reaching the last item moves scrollOffset up by that item's height.
		menu.selected = 14;
		menu.selectNext();
		assertEquals(14, menu.selected);
		assertEquals(-menu.getSelected().height, Menu.scrollOffset);
		menu.selected = 0;
		menu.selectPrev();
		assertEquals(0, menu.selected);
	}

	@Test
	public void heldKeysRepeatAfterFourTicksThenEveryThird() {
		Menu menu = menu(5);
		// onKey moves the selection at once, from 0 to 1; ticks 1 to 4 change nothing, the fifth
		// moves to 2, then every third tick moves one more, until onKeyUp stops it.
		menu.onKey(301);
		assertEquals(1, menu.selected);
		for (int i = 0; i < 4; i++) {
			menu.tick();
		}
		assertEquals(1, menu.selected);
		menu.tick();
		assertEquals(2, menu.selected);
		menu.tick();
		menu.tick();
		assertEquals(3, menu.selected);
		menu.onKeyUp(301);
		menu.tick();
		menu.tick();
		menu.tick();
		assertEquals(3, menu.selected);
	}

	@Test
	public void aMenuIsAsWideAsItsWidestLabelAndSizesItsStrips() {
		Menu menu = new Menu(20, 208, 0);
		FrameStrip strip = new FrameStrip(11, 13, 2, 1, GameScreen.lineHeight);
		menu.addItem(strip);
		menu.addItem(new MenuItem(1000, 1, GameScreen.lineHeight));
		menu.addItem(new MenuItem(26, 1, GameScreen.lineHeight));
		// Text 26 is the widest label here, so the width is its width plus 1 and the strip's
		// labelWidth is 3 less; each of the three items adds lineHeight + 1.
		assertEquals(GfxHelper.textWidth(26, 0) + 1, menu.width);
		assertEquals(menu.width - 3, strip.labelWidth);
		assertEquals(3 * (1 + GameScreen.lineHeight), menu.totalHeight);
	}

	@Test
	public void aPageScrollsWithinItsTextAndLeavesToItsParent() {
		ScrollMenu page = new ScrollMenu(176, 148, 57, 0, GameScreen.lineHeight, 1, 5, false);
		page.parent = GameScreen.mainMenu;
		GameScreen.currentMenu = page;
		int row = GameScreen.lineHeight + 1;
		// maxScroll is checked only after paint. With a lineHeight of 14, box is (148 - 16) * 8 /
		// 10 = 105, which is seven rows of 15, so maxScroll would be 12 - 7 = 5.
		page.paint(javax.microedition.lcdui.Image.createImage(176, 208).getGraphics(), 88, 60);
		int box = (148 - (1 + GameScreen.lineHeight + 1)) * 8 / 10;
		assertEquals(12 - box / row, page.maxScroll);
		for (int i = 0; i < 20; i++) {
			page.selectNext();
		}
		// Each step moves scrollPos one row; steps stop at maxScroll rows going down and at 0
		// going up.
		assertEquals(page.maxScroll * row, page.scrollPos);
		page.selectPrev();
		assertEquals((page.maxScroll - 1) * row, page.scrollPos);
		for (int i = 0; i < 20; i++) {
			page.selectPrev();
		}
		assertEquals(0, page.scrollPos);
		page.selectNext();
		// onKey(305) leaves for the parent and resets scrollPos from one row to 0.
		page.onKey(305);
		assertSame(GameScreen.mainMenu, GameScreen.currentMenu);
		assertEquals(0, page.scrollPos);
	}
}
