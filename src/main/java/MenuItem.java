import javax.microedition.lcdui.Graphics;

/**
 * The height includes the tab spacing; the slot is animFrame + 1 and setSlot subtracts 3.
 */
public class MenuItem {

	public int animFrame;
	public int height;
	public boolean enabled = true;
  public int itemId;

	public MenuItem(int id, int h, int tab) {
    itemId = id;
		animFrame = GfxHelper.textWidth(itemId, 0);
		height = (h + tab);
	}

	public final int getSlot() {
		return animFrame + 1;
	}

	public final void setSlot(int slot) {
    animFrame = slot-3;
	}

	public void paint(Graphics g, boolean selected, int indent) {
		MenuItem i = this;
		if (!enabled || selected) {
			i = this;
		}
		GfxHelper.drawLabel(itemId, 0, 0, 1, g, indent);
		if (selected && enabled) {
      String str;
			// Ids of 1000 or more use a fixed width of 70 instead of their label width.
			GameScreen.drawAnimatedIcon(g, indent, (itemId < 1000) ? (GfxHelper.textWidth(str = GfxHelper.getText(itemId), 0, 0)) : 70);
    }
		if (!enabled) {
			GameScreen.drawTitleBar(g);
		}
	}
}
