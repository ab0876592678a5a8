/*
 * Holds a vertical list of MenuItem rows with one selected index and key-driven navigation.
 * addItem grows width and totalHeight. onKey moves the selection at once and sets a repeat flag,
 * tick repeats the move while the key is held, and onKeyUp stops it. Moves that leave the
 * 208-pixel view shift the static scrollOffset, which updateScroll turns into
 * GameScreen.menuOffset, centring menus short enough not to scroll.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Menu {

	public boolean scrollUp;
	public boolean scrollDown;
	public int selected;
	public int align;
	public int width = 0;
	public int viewHeight;
	public int totalHeight = 0;
  public Menu parent;
	public Vector items = new Vector();

	public static int scrollOffset = 0;
  public int cooldown = 0;
  public int repeatDelay = 0;

	public Menu(int i, int view, int alignP) {
		selected = 0;
		viewHeight = view;
    align = alignP;
	}

	/**
	 * Tracks the widest slot and resizes every FrameStrip in the list to it, so strips added
	 * earlier follow wider items added later.
	 */
	public final void addItem(MenuItem item) {
		width = Math.max(item.getSlot(), width);
		totalHeight += item.height;
		items.addElement(item);
		for (int i = 0; i < items.size(); i++) {
			if (items.elementAt(i) instanceof FrameStrip) {
				((FrameStrip) items.elementAt(i)).setSlot(width);
			}
    }
	}

	public void paint(Graphics g, int colStart, int rowOffset) {
		g.translate(colStart, rowOffset);
		for (int i = 0; i < items.size(); i++) {
			MenuItem item = (MenuItem) items.elementAt(i);
      // Visibility uses a fixed pitch of lineHeight+1, not each item's height, and only visible
      // items advance the translation.
      boolean visible = i * (GameScreen.lineHeight+1) + scrollOffset < (viewHeight-GameScreen.lineHeight);
			if (visible) {
				item.paint(g, selected == i, align);
				g.translate(0, item.height);
			}
		}
	}

	/**
	 * With lineHeight 16 a menu scrolls once totalHeight exceeds 192.
	 */
	public static boolean needsScroll() {
		boolean col = false;
		int colStart = 0;
    if (GameScreen.currentMenu.totalHeight > 192 + 16 - (colStart + GameScreen.lineHeight)){
			col = true;
    }
		return col;
	}

	/**
	 * A 60-pixel menu that does not scroll gets offset 101-30 = 71 plus scrollOffset.
	 */
	public static void updateScroll() {
		GameScreen.menuOffset = 0;
		int colStart = 0;
		GameScreen.menuOffset += colStart;
		GameScreen.menuOffset += scrollOffset;
		if (!needsScroll()) {
			GameScreen.menuOffset += 101 - (GameScreen.currentMenu.totalHeight >> 1);
		}
	}

	public final MenuItem getSelected() {
		if (items.size() > 0) {
			return (MenuItem) items.elementAt(selected);
		} else {
			return null;
		}
	}

	public void refresh() {
		updateScroll();
	}

	/**
	 * onKey loads cooldown with 4 and each repeat reloads 2, so the first repeat comes on the
	 * fifth tick and later ones every second tick.
	 */
	public void tick() {
		if (scrollUp) {
			if (cooldown <= 0) {
				selectPrev();
				cooldown = 2;
			}
		} else if (scrollDown) {
			if (cooldown <= 0) {
				selectNext();
				cooldown = 2;
			}
		}
		cooldown--;
    if (repeatDelay < 20) repeatDelay += 10;
	}

	/**
	 * Needs a non-empty list, as onKey checks. Past the end, a non-scrolling menu wraps to item 0,
	 * or to item 1 when item 0 is disabled; a scrolling one stays on the last item. A row below
	 * the view shifts scrollOffset up by one item height.
	 */
	public void selectNext() {
		selected++;
		if (selected > items.size() - 1) {
			if (!needsScroll()) {
				if (((MenuItem) items.elementAt(0)).enabled) {
					selected = 0;
				} else {
					selected = 1;
				}
			} else {
				selected = items.size() - 1;
			}
		}
		int sh = ((MenuItem) items.elementAt(selected)).height;
		if (selected * sh + scrollOffset > (208 - sh) - 1) {
			scrollOffset -= getSelected().height;
			refresh();
		}
	}

	/**
	 * Before the first enabled item, a non-scrolling menu wraps to the last item; a row above the
	 * view shifts scrollOffset down by one item height.
	 */
	public void selectPrev() {
		int idx = 0;
		MenuItem firstItem = (MenuItem) items.elementAt(0);

		if (!firstItem.enabled) {
			idx = 1;
		}
		selected--;
		// Same skip of a disabled first item; scrolling menus stop at the first enabled item.
		if (selected < idx) {
			if (!needsScroll()) {
				selected = items.size() - 1;
			} else {
				selected = idx;
			}
		}
		int sh = ((MenuItem) items.elementAt(selected)).height;
		if (selected * sh + scrollOffset < 0) {
			scrollOffset += getSelected().height;
			refresh();
		}
	}

	public void onKeyUp(int keyCode) {
		scrollUp = false;
		scrollDown = false;
    repeatDelay = 1;
	}

	public void onKey(int keyCode) {
		if (!items.isEmpty()) {
			if (keyCode == 301) { // down
				scrollUp = false;
				scrollDown = true;
				selectNext();
			} else if (keyCode == 300) { // up
				scrollUp = true;
				scrollDown = false;
				selectPrev();
			} else {
				return;
			}
			cooldown = 4;
		}
	}
}
