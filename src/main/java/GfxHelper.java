import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Texts by id in the current language, their widths, and drawing them with the system font. Each
 * language is a resource /langN.txt: its name on the first line, then one line per text id, whose
 * own lines are parted by '|'.
 */
public final class GfxHelper {

	/**
	 * Indexed by text id; each entry holds that text's lines. It stays null until loadLanguage
	 * runs.
	 */
	public static String[][] textTable;

	private static String[] names;

	private static final Font font = Font.getDefaultFont();

	/**
	 * Counts languages by reading /lang0.txt, /lang1.txt and so on until one is missing or fails
	 * to read, so a gap in the numbering ends the count. Only the first part of each first line is
	 * kept, as the name.
	 */
	public static void init(MIDlet midlet, boolean a, boolean b) {
		Vector found = new Vector();
		String[][] language;
		while ((language = read(midlet, found.size())) != null) {
			found.addElement(language[0][0]);
		}
		names = new String[found.size()];
		found.copyInto(names);
	}

	public static int count() {
		return names.length;
	}

	/**
	 * The name line is dropped, so text id 0 is the file's second line. The index must name a
	 * resource that reads, because read returns null otherwise.
	 */
	public static void loadLanguage(MIDlet midlet, int index) {
		String[][] language = read(midlet, index);
		textTable = new String[language.length - 1][];
		System.arraycopy(language, 1, textTable, 0, textTable.length);
	}

	/**
	 * Returns null when the resource is missing or any read or decoding step throws.
	 */
	private static String[][] read(MIDlet midlet, int index) {
		InputStream in = midlet.getClass().getResourceAsStream("/lang" + index + ".txt");
		if (in == null) {
			return null;
		}
		String all;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1) {
				bytes.write(b);
			}
			in.close();
			// The whole file is decoded at once, so multibyte UTF-8 characters are never cut
			// apart.
			all = new String(bytes.toByteArray(), "UTF-8");
		} catch (Exception e) {
			return null;
		}
		// Trimming each part also strips the '\r' of CRLF line ends.
		String[] lines = split(all, '\n');
		String[][] entries = new String[lines.length][];
		for (int i = 0; i < lines.length; i++) {
			entries[i] = split(lines[i], '|');
		}
		return entries;
	}

	/**
	 * An empty part between separators is kept as "", but a trailing separator adds none; "a||b|"
	 * gives "a", "", "b", and "" gives no parts.
	 */
	private static String[] split(String s, char separator) {
		Vector parts = new Vector();
		int start = 0;
		int end;
		while ((end = s.indexOf(separator, start)) != -1) {
			parts.addElement(s.substring(start, end).trim());
			start = end + 1;
		}
		if (start < s.length()) {
			parts.addElement(s.substring(start).trim());
		}
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	public static int fontHeight(int style) {
		return font.getHeight();
	}

	/** Line 0 of a text; ids from 1000 up are the languages' names. */
	public static String getText(int id) {
		return text(id, 0);
	}

	private static String text(int id, int line) {
		// For ids from 1000 up, line is ignored; 1001 gives the second language's name.
		return id >= 1000 ? names[id - 1000] : textTable[id][line];
	}

	public static int textWidth(String s, int a, int b) {
		return font.stringWidth(s);
	}

	public static int textWidth(int id, int line) {
		return font.stringWidth(text(id, line));
	}

	/** Align 1 centres the text on x, 0 starts it there. */
	public static void drawString(String s, int x, int y, int a, int b, Graphics g, int align) {
		g.setFont(font);
		g.setColor(0xFFFFFF);
		// The TOP anchor makes y the text's top edge.
		g.drawString(s, x, y, Graphics.TOP | (align == 1 ? Graphics.HCENTER : Graphics.LEFT));
	}

	public static void drawText(String s, int x, int y, int a, int b, Graphics g, int align) {
		drawString(s, x, y, a, b, g, align);
	}

	public static void drawText(int id, int line, int x, int y, Graphics g, int align) {
		drawString(text(id, line), x, y, 0, 0, g, align);
	}

	public static void drawText(int id, int line, String suffix, int x, int y, int a, int b, Graphics g, int align) {
		drawString(text(id, line) + suffix, x, y, a, b, g, align);
	}

	/** A menu item's label. */
	public static void drawLabel(int id, int x, int y, int a, Graphics g, int align) {
		drawString(getText(id), x, y, 0, 0, g, align);
	}

	/** A label, then its value's text, as in "sound" and "on". */
	public static void draw(int id, int line, String s, int valueId, int x, int y, int a, int b, int c, Graphics g,
			int align) {
		drawString(text(id, line) + s + " " + getText(valueId), x, y, 0, 0, g, align);
	}

	/**
	 * Draws the lines of a text from the top of a box, moved by scroll, at x inside it, and keeps
	 * them in the box; returns how many rows the text has.
	 */
	public static int drawList(int id, int x, int scroll, int boxX, int boxY, int boxWidth, int boxHeight,
			Graphics g, int align, int gap) {
		String[] lines = textTable[id];
		g.setClip(boxX, boxY, boxWidth, boxHeight);
		for (int i = 0; i < lines.length; i++) {
			// Row i sits at boxY + scroll + i * (font height + gap); box at 60 with scroll -5 puts
			// row 0 at 55.
			drawString(lines[i], boxX + x, boxY + scroll + i * (font.getHeight() + gap), 0, 0, g, align);
		}
		return lines.length;
	}
}
