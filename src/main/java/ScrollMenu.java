/*
 * Shows a long text from GfxHelper.textTable as a scrolling list with a scrollbar, in place of
 * selectable items. Key presses set a scroll direction, and tick applies it each tick while
 * counting holdTicks. paint draws the list and derives maxScroll from drawList's row count.
 * selectNext then uses maxScroll as the upper bound of scrollPos. A back key returns to parent.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollMenu extends Menu {
	public int maxScroll;
	public int scrollPos;
	public int stringIndex;
	public int textLength;
	public int barTop;
	public int thumbHeight;
	public boolean centered = false;
	public static int visibleRows;
	public int areaHeight = 0;
  public boolean scrollingUp;
  public boolean scrollingDown;
  public static int rowHeight;
  public static int rowGap;
  public int holdTicks = 0;
  public int rowIndex = 0;

	/**
	 * rowHeight and rowGap are static, so each new instance changes them for all. With cols 3,
	 * rowHeight 20 and rowGap 4, barTop is 2*24+6 = 54.
	 */
	public ScrollMenu(int w, int h, int stringIndexP, int cols, int rowHeightP, int rowGapP, int thumbHeightP,
			boolean centeredP) {
		super(w, h, rowGapP);
		rowHeight = rowHeightP;
		rowGap = rowGapP;
		thumbHeight = thumbHeightP;
		centered = centeredP;
    scrollingUp = false;
		scrollingDown = false;
		stringIndex = stringIndexP;
		scrollPos = 0;
		textLength = GfxHelper.textTable[stringIndex].length;
		areaHeight = h;
		barTop = 0;
		barTop += (cols - 1) * (rowHeightP + rowGap);
		barTop += (rowHeightP - 14);
	}

	public final void paint(Graphics g, int colStartP, int rowOffset) {
		// h is the drawable height, and the list takes 80% of it.
		int colfromStart = areaHeight / 100;
		int h = areaHeight - (colfromStart + GameScreen.lineHeight+1);
		rowIndex = scrollPos / (rowHeight + rowGap);
		// The about page prints the app version beside its first rows while they are in view.
		if (this == GameScreen.aboutPage) {
			if (rowIndex < 2) {
				GfxHelper.drawText(16, 0, ": " + BPGameMIDlet.instance.getAppProperty("MIDlet-Version"), 88,
						(rowOffset + rowHeight - scrollPos) + 1, 0, rowGap, g, 1);
			}
		}
		if (!centered) {
			maxScroll = GfxHelper.drawList(stringIndex, 70, -scrollPos,
					17, rowOffset, 140, h * 8 / 10, g, 1, rowGap);
		} else {
			maxScroll = GfxHelper.drawList(stringIndex, 70, -scrollPos,
					17, h / 10, 140, h * 8 / 10, g, 1, rowGap);
		}
		// Rows beyond what fits in 80% of h become maxScroll; 12 rows, h 150 and pitch 20 give 6
		// fitting rows, so maxScroll is 6 and visibleRows is 6.
		visibleRows = maxScroll;
		maxScroll -= ((h * 8 / 10) / (rowHeight + rowGap));
		maxScroll = Math.max(maxScroll, 0);
		visibleRows -= maxScroll;
		barTop = 0 + ((visibleRows - 1) * (rowHeight + rowGap) + rowHeight - 14 + 20);
		if (maxScroll > 0) {
			g.setClip(0, rowOffset, 176, areaHeight);
			g.setColor(0xFFFF00);
			g.fillRect(168, rowOffset, 6, barTop);
			g.setColor(0x000000);
			g.drawRect(168, rowOffset, 6, barTop);
			// The thumb travels the bar length minus its height and a 3-pixel margin, in
			// proportion to scrollPos over its largest value; maxScroll is positive here, so the
			// divisor is nonzero.
			int thumbPos = ((barTop - (thumbHeight)) - 3) * scrollPos / (maxScroll * (rowHeight + rowGap));
			g.setColor(0x222222);
			g.fillRect(170, thumbPos + rowOffset + 2, 3, thumbHeight);
		}
	}

	/**
	 * Leaving resets scrollPos so the text reopens at its top, and needs parent set; every key
	 * resets holdTicks.
	 */
	public final void onKey(int keyCode) {
		if (keyCode == 299 || keyCode == 304 || keyCode == 305) { // leave to the parent menu
      scrollingUp = false;
      scrollingDown = false;
			GameScreen.currentMenu = parent;
			scrollPos = 0;
			GameScreen.currentMenu.refresh();
		} else if (keyCode == 300) { // up
			scrollingUp = true;
			scrollingDown = false;
		} else if (keyCode == 301) { // down
			scrollingUp = false;
			scrollingDown = true;
		}		
    holdTicks = 0;
	}

	public final void onKeyUp(int keyCode) {
		if (keyCode == 300 || keyCode == 301) {
			scrollingUp = false;
			scrollingDown = false;
		}
    holdTicks = 1;
	}

	public final void selectNext() {
		// The clamp is maxScroll pitches, the end of the text as last measured by paint.
		scrollPos += rowHeight + rowGap + (rowHeight + rowGap)*(holdTicks/25);
		if (scrollPos > maxScroll * (rowHeight + rowGap)) {
			scrollPos = maxScroll * (rowHeight + rowGap);
		}
	}

	public final void selectPrev() {
		scrollPos -= rowHeight + rowGap + (rowHeight + rowGap)*(holdTicks/25);
		if (scrollPos < 0) {
			scrollPos = 0;
		}
	}

	/**
	 * Centres a two-row block in 208 pixels: a pitch of 24 gives 92-24 = 68.
	 */
	private static void layout() {
		int colStart = 0;
		visibleRows = 2;
		GameScreen.menuOffset = colStart;
		GameScreen.menuOffset += (208 - (rowHeight + rowGap)) >> 1;
		GameScreen.menuOffset -= ((rowHeight + rowGap) * visibleRows) >> 1;
	}

	public final void tick() {
		if (scrollingUp) {
			selectPrev();
		} else if (scrollingDown) {
			selectNext();
		}
    
    if (holdTicks < 20) holdTicks++;    
	}

	/**
	 * Stops any scrolling and uses layout instead of Menu's updateScroll.
	 */
	public final void refresh() {
		scrollingUp = false;
		scrollingDown = false;
		layout();
	}
}
