/*
 * Draws one menu row as a text label looked up by id, with an animated icon when it is selected
 * and enabled and a mesh over it when it is disabled.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The height includes the tab spacing; the slot is labelWidth + 1 and setSlot subtracts 3.
 */
public class MenuItem {

	public int labelWidth;
	public int height;
	public boolean enabled = true;
  public int itemId;

	public MenuItem(int id, int h, int tab) {
    itemId = id;
		labelWidth = GfxHelper.textWidth(itemId, 0);
		height = (h + tab);
	}

	public final int getSlot() {
		return labelWidth + 1;
	}

	public final void setSlot(int slot) {
    labelWidth = slot-3;
	}

	public void paint(Graphics g, boolean selected, int align) {
		GfxHelper.drawLabel(itemId, 0, 0, 1, g, align);
		if (selected && enabled) {
			// Ids below 1000 size the icon by their text width; other ids use 70.
			GameScreen.drawAnimatedIcon(g, align, (itemId < 1000) ? (GfxHelper.textWidth(GfxHelper.getText(itemId), 0, 0)) : 70);
    }
		if (!enabled) {
			GameScreen.drawDisabledMesh(g);
		}
	}
}
