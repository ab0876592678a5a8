/*
 * Loads the language resources packed with the game and checks GfxHelper against them: the count
 * that init found, a loaded language's table, widths from the default font, and what drawList and
 * the draw methods pass to Graphics. A Recorder subclass captures those calls.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The texts of the languages shipped, their widths, and how they are laid out. */
public class GfxHelperTest extends GameDriver {

	@BeforeClass
	public static void started() throws Exception {
		start();
	}

	@AfterClass
	public static void firstLanguage() {
		// textTable is static, so language 0 is put back once the class is done.
		GfxHelper.loadLanguage(BPGameMIDlet.instance, 0);
	}

	/** Records what is drawn: each string with its position and anchor, and the clip. */
	static final class Recorder extends Graphics {
		/**
		 * GfxHelper.drawString's setFont and setColor calls are not recorded, so calls holds only
		 * clips and strings, in the order they were made.
		 */
		final Vector calls = new Vector();

		public void drawString(String s, int x, int y, int anchor) {
			calls.addElement(s + "@" + x + "," + y + "/" + anchor);
		}

		public void setClip(int x, int y, int width, int height) {
			calls.addElement("clip " + x + "," + y + "," + width + "," + height);
		}
	}

	@Test
	public void countMatchesTheLanguagesShipped() {
		assertEquals(2, GfxHelper.count());
		assertEquals(2, GameScreen.languageCount);
		// Id 1001 reads names[1], the first line of /lang1.txt.
		assertEquals("2", GfxHelper.getText(1001));
	}

	@Test
	public void loadingALanguageGivesItsEntriesAndLineCounts() {
		GfxHelper.loadLanguage(BPGameMIDlet.instance, 1);
		assertEquals("2:26", GfxHelper.getText(26));
		// The 76 rows are the file's lines after the name line; split drops the empty piece after
		// a final newline, so a trailing newline adds no row.
		assertEquals(76, GfxHelper.textTable.length);
		assertEquals(1, GfxHelper.textTable[75].length);
		assertEquals(12, GfxHelper.textTable[57].length);
		assertEquals("2:57", GfxHelper.textTable[57][11]);
		GfxHelper.loadLanguage(BPGameMIDlet.instance, 0);
		assertEquals("1:26", GfxHelper.getText(26));
	}

	@Test
	public void widthsAreTheSystemFontsAndLanguageNamesCount() {
		Font font = Font.getDefaultFont();
		assertEquals(font.getHeight(), GfxHelper.fontHeight(0));
		assertEquals(font.stringWidth("1:26"), GfxHelper.textWidth(26, 0));
		assertEquals(font.stringWidth("1:26"), GfxHelper.textWidth("1:26", 0, 0));
		assertEquals(font.stringWidth("2"), GfxHelper.textWidth(1001, 0));
	}

	@Test
	public void drawListDrawsEachLineAGapApartInsideItsBoxAndCountsRows() {
		Recorder g = new Recorder();
		int row = GfxHelper.fontHeight(0) + 1;
		// Lines start at 17 + 70 = 87 across and 60 - 5 = 55 down, and each row is one font height
		// plus the gap of 1 lower; all 12 rows are drawn, and the clip does the cutting.
		assertEquals(12, GfxHelper.drawList(8, 70, -5, 17, 60, 140, 100, g, 1, 1));
		assertEquals("clip 17,60,140,100", g.calls.elementAt(0));
		int centred = Graphics.TOP | Graphics.HCENTER;
		assertEquals("1:8@87,55/" + centred, g.calls.elementAt(1));
		assertEquals("1:8@87," + (55 + row) + "/" + centred, g.calls.elementAt(2));
		assertEquals("1:8@87," + (55 + 11 * row) + "/" + centred, g.calls.lastElement());
	}

	@Test
	public void alignmentZeroStartsAtXAndALabelIsFollowedByItsValue() {
		Recorder g = new Recorder();
		GfxHelper.drawText(33, 0, 5, 7, g, 0);
		// An empty suffix gives "1:11" + "" + " " + "1:13".
		GfxHelper.draw(11, 0, "", 13, 0, 0, 0, 0, 0, g, 1);
		assertEquals("1:33@5,7/" + (Graphics.TOP | Graphics.LEFT), g.calls.elementAt(0));
		assertEquals("1:11 1:13@0,0/" + (Graphics.TOP | Graphics.HCENTER), g.calls.elementAt(1));
	}
}
