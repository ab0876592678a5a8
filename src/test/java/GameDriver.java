import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet in MicroEmulator's headless host, in this JVM, and presses keys as the host
 * does. The game's statics live as long as the JVM: each test class gets a JVM of its own.
 */
@RunWith(JarRunner.class)
public abstract class GameDriver {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	static GameScreen screen;

	static GameEngine engine;

	/** Starts the MIDlet on a fresh record store and waits until its loading stages are done. */
	static void start() throws Exception {
		// Headless is started in this JVM, so the game's statics are the ones the tests read and
		// set.
		Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", "BPGame.jad", "BPGameMIDlet" });
		waitFor(() -> BPGameMIDlet.instance != null && BPGameMIDlet.instance.gameScreen != null);
		screen = BPGameMIDlet.instance.gameScreen;
		engine = BPGameMIDlet.gameEngine;
		// Ready once the intro phase is over and a menu is shown.
		waitFor(() -> !screen.introPhase && GameScreen.currentMenu != null);
	}

	/** A first start: language 1, the given soft key at the sound question, an empty name. */
	static void startToMainMenu(int soundKey) throws Exception {
		start();
		// Fire picks the language, the soft key answers the sound question, and fire takes the
		// empty name.
		press(FIRE);
		press(soundKey);
		press(FIRE);
		waitFor(() -> GameScreen.currentMenu == GameScreen.mainMenu);
	}

	/** Held until the game thread takes the key, then released until it takes that (or ends). */
	static void press(int key) throws InterruptedException {
		screen.keyPressed(key);
		// Each wait keeps the next key from arriving before this one is taken; the thread check
		// lets a key that ends the game return.
		waitFor(() -> !screen.keyPending);
		screen.keyReleased(key);
		waitFor(() -> !screen.releasePending || !screen.gameThread.isAlive());
	}

	/** Moves the current menu's selection down to the item, then fires. */
	static void choose(MenuItem item) throws InterruptedException {
		// Gives up after 10 presses; the assertion then reports the miss.
		for (int i = 0; i < 10 && GameScreen.currentMenu.getSelected() != item; i++) {
			press(DOWN);
		}
		assertTrue("item not in the menu", GameScreen.currentMenu.getSelected() == item);
		press(FIRE);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 3000 tries of 10 ms give about 30 s before "timed out".
		for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
