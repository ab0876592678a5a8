/*
 * Runs each Ball rule on fresh objects built by ball(), with no engine or screen, so nothing
 * carries from one test to the next. Each case sets a few fields by hand, calls a single method
 * such as collide, bounceOff, bounceWalls, slideUp, slideDown or update, and reads the fields
 * afterwards.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Ball's own rules: collisions, merging, walls, sliding and slowing down. */
public class BallTest {

	/**
	 * Every ball gets the same trailing reset arguments, so only the first four values and the
	 * column differ between cases; column is set after reset.
	 */
	private static Ball ball(int x, int y, int dx, int dy, int column) {
		Ball b = new Ball();
		b.reset(x, y, dx, dy, 16, 20, 24, 5000L);
		b.column = column;
		return b;
	}

	@Test
	public void touchingBallsOfOneColumnMergeIntoTheFirst() {
		Ball a = ball(0, 0, 4, 0, 1);
		Ball b = ball(10, 0, -2, 0, 1);
		// 100 differs from the 5000 given to reset, so the later check shows that the merge sets
		// elapsed back to 5000.
		a.elapsed = 100L;
		assertTrue(a.collide(b, 1, 1));
		assertEquals(2, a.state);
		assertTrue(a.merged);
		assertEquals(5000L, a.elapsed);
		assertFalse(b.visible);
		assertEquals(4, a.dx);
	}

	@Test
	public void touchingBallsOfOtherColumnsOrADeadOneSwapVelocities() {
		Ball a = ball(0, 0, 4, 1, 1);
		Ball b = ball(10, 0, -2, 3, 2);
		assertTrue(a.collide(b, 1, 1));
		assertEquals(1, a.state);
		assertTrue(b.visible);
		assertEquals(-2, a.dx);
		assertEquals(3, a.dy);
		assertEquals(4, b.dx);
		assertEquals(1, b.dy);

		// This ball shares its partner's column but is marked dead, so the pair swaps values with
		// state 1 instead of merging.
		Ball dead = ball(0, 0, 4, 0, 2);
		dead.dead = true;
		assertTrue(dead.collide(ball(10, 0, -2, 0, 2), 1, 1));
		assertEquals(1, dead.state);
		assertEquals(-2, dead.dx);
	}

	@Test
	public void ballsApartDoNotCollide() {
		Ball a = ball(0, 0, 4, 0, 1);
		Ball b = ball(100, 0, -2, 0, 1);
		assertFalse(a.collide(b, 1, 1));
		assertFalse(a.bounceOff(b, 1, 1));
		assertEquals(4, a.dx);
		assertTrue(b.visible);
	}

	@Test
	public void bounceOffMergesIntoTheOtherOnlyWhenItWasThrown() {
		Ball a = ball(0, 0, 2, 0, 1);
		Ball b = ball(8, 0, -2, 0, 1);
		assertTrue(a.bounceOff(b, 1, 1));
		assertTrue(a.visible);
		assertEquals(1, b.state);
		assertEquals(-2, a.dx);
		assertFalse(a.active);

		Ball c = ball(0, 0, 2, 0, 1);
		// The spacing matches the first pair and only collided differs, and that flag alone
		// decides between both balls staying visible and c being hidden inside thrown.
		Ball thrown = ball(8, 0, -2, 0, 1);
		thrown.collided = true;
		assertTrue(c.bounceOff(thrown, 1, 1));
		assertFalse(c.visible);
		assertEquals(2, thrown.state);
		assertTrue(thrown.merged);
		assertFalse(thrown.collided);
	}

	@Test
	public void wallsTurnOnlyABallHeadingOut() {
		// x 10 is under 16 and y 20 is under 28, with both steps negative, so both signs flip; the
		// second call finds the ball still outside but heading in and leaves it alone.
		Ball b = ball(10, 20, -3, -2, 0);
		b.bounceWalls(16, 144, 28, 144);
		assertEquals(3, b.dx);
		assertEquals(2, b.dy);
		b.bounceWalls(16, 144, 28, 144);
		assertEquals(3, b.dx);
		assertEquals(2, b.dy);

		Ball right = ball(150, 150, 3, 2, 0);
		assertTrue(right.active);
		right.bounceWalls(16, 144, 28, 144);
		assertEquals(-3, right.dx);
		assertEquals(-2, right.dy);
		assertFalse(right.active);
	}

	@Test
	public void slidesSnapToTheirTarget() {
		// With speedFactor 8, moving up from 10 would pass 4, so y snaps to 4 and false comes
		// back, while from 30 y moves to 22 and true comes back; moving down, 0 goes to 8, then 16
		// would pass 10 and snaps; a second argument of 0 leaves y at 0 but still returns true.
		Ball b = ball(0, 10, 0, 0, 0);
		b.speedFactor = 8;
		assertFalse(b.slideUp(4, 1, 1));
		assertEquals(4, b.y);
		b.y = 30;
		assertTrue(b.slideUp(4, 1, 1));
		assertEquals(22, b.y);

		b.y = 0;
		assertTrue(b.slideDown(10, 1, 1));
		assertEquals(8, b.y);
		assertFalse(b.slideDown(10, 1, 1));
		assertEquals(10, b.y);
		b.y = 0;
		assertTrue(b.slideDown(10, 0, 1));
		assertEquals(0, b.y);
	}

	@Test
	public void aNewBallRunsRightThenSlowsDownToTwo() {
		// Speed 12 takes x from 140 to 152, past 144; the next update sets x to 144 and clears
		// active; after that each step adds 2, and y reaching 52 shows the first two updates left
		// it at 50.
		Ball b = ball(140, 50, 3, 3, 0);
		b.speed = 12;
		b.hDelay = 1;
		b.vDelay = 1;
		b.update(144, 0L, 1, 1);
		assertEquals(152, b.x);
		assertTrue(b.active);
		b.update(144, 0L, 1, 1);
		assertEquals(144, b.x);
		assertFalse(b.active);

		b.update(144, 0L, 1, 1);
		assertEquals(2, b.dx);
		assertEquals(2, b.dy);
		assertEquals(146, b.x);
		assertEquals(52, b.y);
		b.update(144, 0L, 1, 1);
		assertEquals(2, b.dx);
		assertEquals(148, b.x);

		b.stopped = true;
		b.update(144, 0L, 1, 1);
		assertEquals(148, b.x);
	}
}
