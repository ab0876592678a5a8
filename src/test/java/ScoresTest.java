/*
 * Opens the scores menu with the JVM's HTTP proxy pointed at a local ScoreServer on a free port,
 * so the game's submit request reaches it. Tests run in name order and each starts where the last
 * one ended: the timed table, then a submit from it, then a submit with nothing listening.
 */
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The high scores' tables, and submitting one to the score server's stand-in, which the JVM's
 * proxy settings put behind the game's fixed URL.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoresTest extends GameDriver {

	static ScoreServer server;

	@BeforeClass
	public static void toHighScores() throws Exception {
		int port = freePort();
		server = new ScoreServer(port);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
		startToMainMenu(RIGHT_SOFT);
		// A known name and score in table 0 give the submitted line fixed ends to check.
		GameScreen.highScores[0].name = "QW";
		GameScreen.highScores[0].score = 1234;
		choose(GameScreen.scoresItem);
		assertSame(GameScreen.scoresMenu, GameScreen.currentMenu);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	static int freePort() throws Exception {
		// Port 0 lets the system pick an unused port; closing the socket frees it for the server,
		// or in c_ leaves it with no listener.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	@Test
	public void a_aTableOpensItsScoreScreenAndRightSoftGoesBack() throws Exception {
		choose(GameScreen.timedScoresItem);
		assertEquals(2, GameScreen.screenMode);
		assertEquals(0, screen.scoreTable);
		press(RIGHT_SOFT);
		assertEquals(0, GameScreen.screenMode);
		assertSame(GameScreen.scoresMenu, GameScreen.currentMenu);
	}

	@Test
	public void b_submitPostsTheScoreAndShowsTheSentPage() throws Exception {
		choose(GameScreen.timedScoresItem);
		press(LEFT_SOFT);
		assertSame(GameScreen.submitConfirm, GameScreen.currentMenu);
		press(FIRE);
		// The sent page can appear after FIRE is handled, so the test polls; only the name and
		// score at the ends of the line are checked.
		waitFor(() -> GameScreen.currentMenu == GameScreen.sentPage);
		String line = server.lines.get(0);
		assertTrue(line, line.startsWith("QW/") && line.endsWith("/1234"));
		press(RIGHT_SOFT);
		assertEquals(2, GameScreen.screenMode);
	}

	@Test
	public void c_withNoServerTheErrorPageShows() throws Exception {
		// Nothing listens on this new port, so the request fails; b_ left the score screen open,
		// so left soft works without a choose.
		System.setProperty("http.proxyPort", Integer.toString(freePort()));
		press(LEFT_SOFT);
		press(FIRE);
		waitFor(() -> GameScreen.currentMenu == GameScreen.errorPage);
		press(RIGHT_SOFT);
		assertEquals(2, GameScreen.screenMode);
	}
}
