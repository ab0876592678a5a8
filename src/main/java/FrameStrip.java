/*
 * A menu item that draws one of a run of consecutive numbered graphics, picked by frame as an
 * offset from startIndex, and adds an animated icon when flagged.
 */
import javax.microedition.lcdui.Graphics;

public final class FrameStrip extends MenuItem
{
	public FrameStrip(int kind, int startIndex, int frameCount, int x, int y)
	{
		super(kind, x, y);
		this.kind = kind;
		this.startIndex = startIndex;
		frame = 0;
		valueWidths = new int[frameCount];
		for(int n = 0; n < frameCount; n++)
			valueWidths[n] = GfxHelper.textWidth(startIndex + n, 0);

		labelWidth = 2 * flagBase;
	}

	/**
	 * Draws item startIndex + frame; with the flag set and kind 11, the icon sits one pixel past
	 * the combined widths of the label and the current value.
	 */
	public final void paint(Graphics g, boolean flag, int i)
	{
		GfxHelper.draw(kind, 0, "", startIndex + frame, 0, 0, 0, 0, 0, g, i);
		if(flag)
			if(kind == 11)
				GameScreen.drawAnimatedIcon(g, 5555, GfxHelper.textWidth(kind, 0) + GfxHelper.textWidth(startIndex + frame, 0) + 1);
			else
				GameScreen.drawAnimatedIcon(g, i, 0);
	}

	public int frame;

	public int kind;

	public int startIndex;

	public int valueWidths[];

	public static int flagBase = 0;

}
