/*
 * Models one ball that first travels right at a fixed speed and then roams inside bounds, slowing
 * as it goes. reset prepares a reused instance, update advances it each frame, and bounceWalls,
 * collide and bounceOff adjust its velocity. collide and bounceOff can also merge two balls in the
 * same column by adding one's state count into the other and hiding the absorbed one. Every
 * movement is scaled by the ratio c1/c0 that callers pass in. paint draws a single, dead or merged
 * figure according to state and dead.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Ball {
	public boolean stopped;
	public int vDelay;
	public int hCounter;
	public int vCounter;
	public int hDelay;
	public boolean visible;
	public Image normalImage;
	public Image deadImage;
	public Image ghostImage;
	public Image[] frames;
	public Image[] altFrames;
	public int frameIndex;
	public boolean active;
	public int bigSize;
	public int smallSize;
	public int y;
	public int column;
	public int x;
	public int size;
	public boolean dead;
	public int stepX;
	public int stepY;
	public boolean merged;
	public int mergeTimer;
	public boolean collided;
	public int state; // number of merged balls; 1 - single ball
	public int dx;
	public int dy;
	public int speedFactor;
	public long elapsed;
	public long startTime;
  public int speed;
  public int mergeCount;
  public boolean mirrored;
  public int offsetX;
  public int offsetY;

	public Ball() {
		elapsed = startTime = 0;
		y = x = 0;
		state = 1;
		frames = altFrames = null;
		normalImage = deadImage = ghostImage = null;
		offsetX = offsetY = mergeCount = 0;
		speedFactor = 0;
		frameIndex = 0;
		mirrored = dead = false;
		stopped = collided = false;
		merged = false;
		active = true;
	}

	/**
	 * Stamps both time fields with t, sets position, velocity and the three sizes, and clears
	 * every merge, collision and death flag, so a reused instance starts as a fresh visible single
	 * ball.
	 */
	public final void reset(int x1, int y1, int dx1, int dy1, int rad, int r, int R, long t) {
		elapsed = startTime = t;
		hCounter = vCounter = 0;

		x = x1;
		y = y1;

		dx = dx1;
		dy = dy1;

		stepX = dx;
		stepY = dy;

		size = rad;
		smallSize = r;
		bigSize = R;

		state = 1;

		merged = false;
		mergeTimer = 0;
		stopped = collided = false;
		visible = true;
		active = true;
		dead = false;
	}

	/**
	 * Moves y up toward y1 by speedFactor*c1/c0 and clamps it there; it returns false only once y1
	 * is reached, so callers can repeat until false. Example: y 50, y1 40, step 6 gives 44 (true),
	 * then 38 clamped to 40 (false).
	 */
	public final boolean slideUp(int y1, int c1, int c0) {
		boolean b = true;

		if (y > y1) {
			stepY = speedFactor * c1 / c0;
			y -= stepY;
		}
		if (y <= y1) {
			y = y1;
			b = false;
		}
		return b;
	}

	/**
	 * Mirror of slideUp: moves y down toward y1 and returns false once it has clamped at y1.
	 */
	public final boolean slideDown(int y1, int c1, int c0) {
		boolean b = true;

		if (y < y1) {
			stepY = speedFactor * c1 / c0;
			y += stepY;
		}
		if (y >= y1) {
			y = y1;
			b = false;
		}
		return b;
	}

	/**
	 * Compares this ball's centre, shifted back by one speedFactor step in y, with the other's
	 * centre one step ahead along its velocity, using this ball's size for both. Contact within
	 * size+2 in the same column, with neither ball dead, merges: this ball absorbs the other's
	 * state and restarts its timer, and the other is hidden. Contact otherwise swaps the two
	 * velocities. Returns whether they touched.
	 */
	public final boolean collide(Ball other, int c1, int c0) {

		stepX = dx * c1 / c0;
		stepY = speedFactor * c1 / c0;
		int x1 = x + size / 2;
		int y1 = y + size / 2 - stepY;

		stepX = other.dx * c1 / c0;
		stepY = other.dy * c1 / c0;

		int x2 = other.x + size / 2 + stepX;
		int y2 = other.y + size / 2 + stepY;

		//distance
		int dxr = Math.abs(x1 - x2);
		int dyr = Math.abs(y1 - y2);
		// Squared distance avoids a square root; with size 10 the limit is 144, so offsets of 8
		// and 8 (128) count as contact.
		int r = dxr * dxr + dyr * dyr;
		if (r <= (size + 2) * (size + 2)) {

			if (collided) {
				collided = false;
			}

			if (column == other.column && !dead && !other.dead) {
				elapsed = startTime; //zeruj czas po złączeniu
				state += other.state;
				merged = true;
				mergeTimer = 0;

				other.visible = false;
			} else {

				int dex = dx;
				int dey = dy;

				dx = other.dx;
				dy = other.dy;

				other.dx = dex;
				other.dy = dey;
			}
			return true;
		}
		return false;

	}

	/**
	 * A component flips only while the ball is past a bound and still moving outward, so a ball
	 * resting on an edge does not flip every frame; reaching maxx also ends the active phase.
	 */
	public final void bounceWalls(int minx, int maxx, int miny, int maxy) {
		if (x <= minx && dx < 0) {
			dx *= -1;
		}
		if (x >= maxx && dx > 0) {
			if (active) {
				active = false;
			}
			dx *= -1;
		}
		if (y <= miny && dy < 0) {
			dy *= -1;
		}
		if (y >= maxy && dy > 0) {
			dy *= -1;
		}

	}

	/**
	 * Both positions are projected one step ahead along their own velocities, and the contact
	 * limit is size+1. Any contact clears both active flags and swaps velocities. A merge happens
	 * only if other.collided was set, and then the other ball absorbs this one, which is hidden.
	 */
	public final boolean bounceOff(Ball other, int c1, int c0) {
		stepX = dx * c1 / c0;
		stepY = dy * c1 / c0;
		int x1 = x + stepX;
		int y1 = y + stepY;

		stepX = other.dx * c1 / c0;
		stepY = other.dy * c1 / c0;
		int x2 = other.x + stepX;
		int y2 = other.y + stepY;

		//distance
		int dxr = Math.abs(x1 - x2);
		int dyr = Math.abs(y1 - y2);
		int r = dxr * dxr + dyr * dyr;

		if (r <= (size + 1) * (size + 1)) {
			if (active) {
				active = false;
			}
			if (other.collided) {
				other.collided = false;
				if (other.column == column && !other.dead && !dead) {
					other.elapsed = other.startTime; //zeruj czas po złączeniu
					other.state += state;
					other.merged = true;
					other.mergeTimer = 0;
					visible = false;
				}
			}
			if (other.active) {
				other.active = false;
			}
			int dex = dx;
			int dey = dy;

			dx = other.dx;
			dy = other.dy;

			other.dx = dex;
			other.dy = dey;
			return true;
		}

		return false;

	}

	/**
	 * While active, the ball moves only along x at speed*c1/c0 and leaves the active phase clamped
	 * at width2. After that, unless stopped, it moves by dx and dy. Each velocity drops by one
	 * when its counter reaches its delay, as long as it is above 2.
	 */
	public final void update(int width2, long t, int c1, int c0) {
		if (active) {

			if (x >= width2) {
				x = width2;
				active = false;
				return;
			}
			{
				stepX = speed * c1 / c0;
				x += stepX;
			}
		} else {
			if (stopped) {
				return;
			}

			hCounter++;
			if (hCounter >= hDelay && dx > 2) {
				dx--;
				hCounter = 0;
			}
			vCounter++;
			if (vCounter >= vDelay && dy > 2) {
				dy--;
				hCounter = 0;
			}

			// Example: dx 6, c1 3, c0 2 gives a step of 9.
			stepX = dx * c1 / c0;
			stepY = dy * c1 / c0;

			x += stepX;

			y += stepY;

		}
	}

	/**
	 * off is 1 only when randomRange returns 5, which selects the second altFrames sprite for a
	 * blink.
	 */
	public final void paint(Graphics g) {

		int eye = 0, off = 0;

		eye = GameEngine.randomRange(0, 10);
		if (eye == 5) {
			off = 1;
		}

		DirectGraphics g2 = DirectUtils.getDirectGraphics(g);

		if (state == 1) { //still "classic" figure
			g.setClip(x, y, size, size);
			// draw the ball frame for its column
			if (normalImage != null && !dead) {
				// The clip shows one cell of the strip image, shifted left by column cells; column
				// 2 with size 16 draws the strip at x-32.
				g.drawImage(normalImage, x - column * size, y, 0);
				if (!mirrored) {
					g.drawImage(altFrames[off], x + offsetX, y + offsetY, 0);
				} else {
					g2.drawImage(altFrames[off], x + offsetX, y + offsetY, 0, DirectGraphics.FLIP_HORIZONTAL);
				}
			} else if (frames == null || !dead) {
				return;
			} else { //dead ball -use dead frames
				g.drawImage(frames[(frameIndex - 3)], x, y, 0);
			}
			return;
		} else {
			if (deadImage == null) {
				return;
			}
			// A state below 1 uses deadImage at smallSize, above 1 ghostImage at bigSize, each
			// clipped to one column cell.
			if (state < 1) {
				g.setClip(x, y, smallSize, smallSize);
				g.drawImage(deadImage, x - column * smallSize, y, 0);
			} else {
				g.setClip(x, y, bigSize, bigSize);
				g.drawImage(ghostImage, x - column * bigSize, y, 0);
			}
		}

		// Merged figures get eye sprites by count, with flipped copies one sprite width to the
		// right: 2 draws two, 3 draws three, and 4 and every other value draw four.
		switch (state) {
			case 2:
				g.drawImage(altFrames[off], x + 1, y + 5, 0);
				g2.drawImage(altFrames[off], x + 1 + altFrames[off].getWidth(), y + 5, 0, DirectGraphics.FLIP_HORIZONTAL);
				
				break;
			case 3:
				g.drawImage(altFrames[off], x + 3, y + 1, 0);
				g.drawImage(altFrames[off], x + 3, y + 1 + altFrames[off].getHeight(), 0);

				g2.drawImage(altFrames[off], x + 3 + altFrames[off].getWidth(), y + 5, 0, DirectGraphics.FLIP_HORIZONTAL);

				break;
			case 4:
				g.drawImage(altFrames[off], x + 1, y + 1, 0);
				g.drawImage(altFrames[off], x + 1, y + 1 + altFrames[off].getHeight(), 0);

				g2.drawImage(altFrames[off], x + 1 + altFrames[off].getWidth(), y + 1, 0, DirectGraphics.FLIP_HORIZONTAL);
				g2.drawImage(altFrames[off], x + 1 + altFrames[off].getWidth(), y + 1 + altFrames[off].getHeight(), 0, DirectGraphics.FLIP_HORIZONTAL);

				break;
			default: // any other state
				g.drawImage(altFrames[off], x + 3, y + 3, 0);
				g.drawImage(altFrames[off], x + 3, y + 3 + altFrames[off].getHeight(), 0);
				g2.drawImage(altFrames[off], x + 3 + altFrames[off].getWidth(), y + 1, 0, DirectGraphics.FLIP_HORIZONTAL);
				g2.drawImage(altFrames[off], x + 3 + altFrames[off].getWidth(), y + 1 + altFrames[off].getHeight(), 0, DirectGraphics.FLIP_HORIZONTAL);

				
		}

	}

}
