/*
 * Runs the game's application lifecycle: the constructor builds the engine and screen and shows
 * the screen, load and save move settings, score tables and an unfinished game between static
 * fields and one record store record, and the sound helpers manage a shared static array of MIDI
 * players. save and load must write and read fields in the same order, because the record holds
 * bare values with no tags. destroyApp only saves after load has set dataLoaded. Sound ids are
 * remapped to array slots, with some ids skipped, before any player is touched.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class BPGameMIDlet extends MIDlet {

	/**
	 * Stores the static instance before building anything else, so static sound code can reach the
	 * resource loader through it.
	 */
	public BPGameMIDlet() {
		super();
		BPGameMIDlet.instance = this;
		this.display = Display.getDisplay(this);
		gameEngine = new GameEngine(this);
		this.gameScreen = new GameScreen(this);
		this.display.setCurrent(this.gameScreen);
	}

	public void startApp() {
	}

	public void pauseApp() {
	}

	/**
	 * Stops all players, then saves only if load has run; otherwise the stored record would be
	 * replaced with whatever defaults are in memory.
	 */
	public void destroyApp(boolean unconditional) {
		stopSound();
		if (dataLoaded) {
			save();
		}
	}

	/**
	 * Serializes everything into one byte array, then stores it as the single record of the
	 * Hoovies store. The write order here must stay the read order in load.
	 */
	public void save() {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(byteStream);
		try {
			out.writeInt(GameScreen.savedLanguage);
			out.writeBoolean(GameScreen.nameEntered);
			out.writeUTF(GameScreen.playerName);
			int i = 0;
			// The two five-entry tables are interleaved by rank, writing name then score of each
			// table for the same rank.
			for (i = 0; i < 5; i++) {
				out.writeUTF(GameScreen.highScores[i].name);
				out.writeInt(GameScreen.highScores[i].score);
				out.writeUTF(GameScreen.endlessScores[i].name);
				out.writeInt(GameScreen.endlessScores[i].score);
			}
			out.writeUTF(GameScreen.bestScores[0].name);
			out.writeInt(GameScreen.bestScores[0].score);
			// This flag decides whether the game block follows, and load reads it to make the same
			// choice.
			out.writeBoolean(gameEngine.gameInProgress);
			if (gameEngine.gameInProgress) {
				out.writeInt(gameEngine.mode);
				out.writeInt(gameEngine.ammo);
				out.writeLong(gameEngine.timeLeft);
				out.writeInt(gameEngine.scoreA);
				out.writeInt(gameEngine.pendingScore);
				out.writeInt(gameEngine.level);
				out.writeInt(gameEngine.scoreB);
				out.writeInt(gameEngine.maxRounds);
				out.writeInt(gameEngine.roundsWonA);
				out.writeInt(gameEngine.roundsWonB);
				// Only visible enemies are written, so they are counted first. Example:
				// activeCount 6 with two hidden enemies writes 4, and load puts those four into
				// slots 0 to 3 with activeCount 4.
				int j = 0;
				for (i = 0; i < gameEngine.activeCount; i++) {
					if (gameEngine.enemies[i].visible) {
						j++;
					}
				}
				out.writeInt(j);
				for (i = 0; i < gameEngine.activeCount; i++) {
					if (gameEngine.enemies[i].visible) {
						out.writeInt(gameEngine.enemies[i].frameIndex);
						out.writeInt(gameEngine.enemies[i].hDelay);
						out.writeInt(gameEngine.enemies[i].vDelay);
						out.writeInt(gameEngine.enemies[i].hCounter);
						out.writeInt(gameEngine.enemies[i].vCounter);
						out.writeInt(gameEngine.enemies[i].column);
						out.writeInt(gameEngine.enemies[i].x);
						out.writeInt(gameEngine.enemies[i].y);
						out.writeInt(gameEngine.enemies[i].size);
						out.writeInt(gameEngine.enemies[i].smallSize);
						out.writeInt(gameEngine.enemies[i].bigSize);
						out.writeInt(gameEngine.enemies[i].offsetX);
						out.writeInt(gameEngine.enemies[i].offsetY);
						out.writeInt(gameEngine.enemies[i].dx);
						out.writeInt(gameEngine.enemies[i].dy);
						out.writeInt(gameEngine.enemies[i].stepX);
						out.writeInt(gameEngine.enemies[i].stepY);
						out.writeInt(gameEngine.enemies[i].speed);
						out.writeInt(gameEngine.enemies[i].speedFactor);
						out.writeInt(gameEngine.enemies[i].state);
						out.writeLong(gameEngine.enemies[i].startTime);
						out.writeLong(gameEngine.enemies[i].elapsed);
						out.writeBoolean(gameEngine.enemies[i].dead);
						out.writeBoolean(gameEngine.enemies[i].mirrored);
						out.writeBoolean(gameEngine.enemies[i].active);
						out.writeBoolean(gameEngine.enemies[i].stopped);
						out.writeBoolean(gameEngine.enemies[i].collided);
						out.writeBoolean(gameEngine.enemies[i].merged);
						out.writeInt(gameEngine.enemies[i].mergeTimer);
						out.writeInt(gameEngine.enemies[i].mergeCount);
					}
				}
				out.writeInt(gameEngine.cannonX);
				out.writeInt(gameEngine.currentKind);
				out.writeInt(gameEngine.selectedIndex);
				out.writeLong(gameEngine.levelTimer);
			}
		} catch (Exception exception) {
		}
		try {
			// Deleting the newest record before adding the new one keeps a single record whose id
			// is getNextRecordID() minus one, which is where load looks.
			RecordStore store = RecordStore.openRecordStore("Hoovies", true);
			if (store.getNumRecords() != 0) {
				store.deleteRecord(store.getNextRecordID() - 1);
			}
			byte data[] = byteStream.toByteArray();
			store.addRecord(data, 0, data.length);
			store.closeRecordStore();
			out.close();
			byteStream.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the newest record back into the statics and the engine. With no record, data stays
	 * null and the stream constructor throws, so every field keeps its default; dataLoaded is set
	 * either way, which enables saving on exit.
	 */
	public void load() {
		byte data[] = null;
		try {
			RecordStore store = RecordStore.openRecordStore("Hoovies", true);
			if (store.getNumRecords() != 0) {
				data = store.getRecord(store.getNextRecordID() - 1);
			}
			store.closeRecordStore();
		} catch (Exception exception) {
		}
		try {
			ByteArrayInputStream byteInput = new ByteArrayInputStream(data);
			DataInputStream in = new DataInputStream(byteInput);
			GameScreen.savedLanguage = in.readInt();
			GameScreen.nameEntered = in.readBoolean();
			GameScreen.playerName = in.readUTF();
			int i = 0;
			for (i = 0; i < 5; i++) {
				GameScreen.highScores[i].name = in.readUTF();
				GameScreen.highScores[i].score = in.readInt();
				GameScreen.endlessScores[i].name = in.readUTF();
				GameScreen.endlessScores[i].score = in.readInt();
			}
			GameScreen.bestScores[0].name = in.readUTF();
			GameScreen.bestScores[0].score = in.readInt();
			if (GameScreen.playerName == null) {
				GameScreen.playerName = "HOOVIE";
			}
			gameEngine.gameInProgress = in.readBoolean();
			if (gameEngine.gameInProgress) {
				// The level is reset first, so the saved values read next override whatever the
				// reset sets.
				gameEngine.resetLevel();
				gameEngine.mode = in.readInt();
				gameEngine.ammo = in.readInt();
				gameEngine.timeLeft = in.readLong();
				gameEngine.scoreA = in.readInt();
				gameEngine.pendingScore = in.readInt();
				gameEngine.level = in.readInt();
				gameEngine.scoreB = in.readInt();
				gameEngine.maxRounds = in.readInt();
				gameEngine.roundsWonA = in.readInt();
				gameEngine.roundsWonB = in.readInt();
				// The saved count of visible enemies becomes the active count, and each restored
				// enemy is marked visible at the end of its block.
				gameEngine.activeCount = in.readInt();
				for (i = 0; i < gameEngine.activeCount; i++) {
					gameEngine.enemies[i].frameIndex = in.readInt();
					gameEngine.enemies[i].hDelay = in.readInt();
					gameEngine.enemies[i].vDelay = in.readInt();
					gameEngine.enemies[i].hCounter = in.readInt();
					gameEngine.enemies[i].vCounter = in.readInt();
					gameEngine.enemies[i].column = in.readInt();
					gameEngine.enemies[i].x = in.readInt();
					gameEngine.enemies[i].y = in.readInt();
					gameEngine.enemies[i].size = in.readInt();
					gameEngine.enemies[i].smallSize = in.readInt();
					gameEngine.enemies[i].bigSize = in.readInt();
					gameEngine.enemies[i].offsetX = in.readInt();
					gameEngine.enemies[i].offsetY = in.readInt();
					gameEngine.enemies[i].dx = in.readInt();
					gameEngine.enemies[i].dy = in.readInt();
					gameEngine.enemies[i].stepX = in.readInt();
					gameEngine.enemies[i].stepY = in.readInt();
					gameEngine.enemies[i].speed = in.readInt();
					gameEngine.enemies[i].speedFactor = in.readInt();
					gameEngine.enemies[i].state = in.readInt();
					gameEngine.enemies[i].startTime = in.readLong();
					gameEngine.enemies[i].elapsed = in.readLong();
					gameEngine.enemies[i].dead = in.readBoolean();
					gameEngine.enemies[i].mirrored = in.readBoolean();
					gameEngine.enemies[i].active = in.readBoolean();
					// stopped is still read to keep the stream position in step with save, then
					// cleared, so no enemy comes back stopped.
					gameEngine.enemies[i].stopped = in.readBoolean();
					gameEngine.enemies[i].stopped = false;
					gameEngine.enemies[i].collided = in.readBoolean();
					gameEngine.enemies[i].merged = in.readBoolean();
					gameEngine.enemies[i].mergeTimer = in.readInt();
					gameEngine.enemies[i].mergeCount = in.readInt();
					gameEngine.enemies[i].visible = true;
				}
				gameEngine.cannonX = in.readInt();
				gameEngine.pendingKind = in.readInt();
				gameEngine.selectedIndex = in.readInt();
				gameEngine.levelTimer = in.readLong();
			}
		} catch (Exception e) {
		}
		dataLoaded = true;
	}

	public static void vibrate() {
	}

	/**
	 * Returns a value from i to j inclusive, since the modulus spans 1 + j - i values. Example:
	 * getRandom(3, 6) takes the remainder mod 4, giving 0 to 3, then adds 3.
	 */
	public static int getRandom(int i, int j) {
		return i + Math.abs(BPGameMIDlet.random.nextInt()) % (1 + j - i);
	}

	/**
	 * Maps a sound id to an array slot: ids 1, 5 and 7 load nothing, and each threshold passed
	 * shifts the slot down by one. Example: id 8 becomes 7 after the first check and 6 after the
	 * second, so /8.mid goes into slot 6. The file name uses the unshifted id.
	 */
	public void loadSound(int i) {
		int j = i;
		if (i == 1) {
			return;
		}
		if (i == 5) {
			return;
		}
		if (i == 7) {
			return;
		}
		if (i > 1) {
			i--;
		}
		if (i > 5) {
			i--;
		}
		if (i > 10) {
			i--;
		}
		try {
			InputStream input = instance.getClass().getResourceAsStream("/" + j + ".mid");
			sounds[i] = Manager.createPlayer(input, "audio/midi");
			sounds[i].realize();
			VolumeControl volume = (VolumeControl) sounds[i].getControl("VolumeControl");
			if (volume != null) {
				// The menu slot gets MENU_VOLUME, id 8 plays at full level, and every other sound
				// at GAME_VOLUME.
				if (i == MENU) {
					volume.setLevel(MENU_VOLUME);
				} else {
					if (j == 8) {
						volume.setLevel(100);
					} else {
						volume.setLevel(GAME_VOLUME);
					}
				}
			}
			sounds[i].prefetch();
			gameScreen.setProgress(i, 8, 19);
		} catch (Exception exception) {
		}
	}

	/**
	 * Allocates the player array and calls loadSound for each id from 0 to SOUND_COUNT - 1;
	 * loadSound swallows its own exceptions, so loading continues past any failure.
	 */
	public void initSound() {
		sounds = new Player[8];
		for (int i = 0; i < SOUND_COUNT; i++) {
			loadSound(i);
		}
	}

	/**
	 * Plays one sound by id after the same kind of id-to-slot shift as loadSound, here skipping
	 * ids 1, 5 and 10. stopSound runs before each start, so only the requested player is left
	 * running, and the menu slot is set to loop 255 times.
	 */
	public static void playSound(int i) {
		if (i == 1) {
			return;
		}
		if (i == 5) {
			return;
		}
		if (i == 10) {
			return;
		}
		if (i > 1) {
			i--;
		}
		if (i > 5) {
			i--;
		}
		if (i > 10) {
			i--;
		}
		stopSound();
		try {
			if (i == MENU) {
				sounds[0].setLoopCount(255);
			}
			sounds[i].start();
			stopSound();
			if (i == MENU) {
				sounds[0].setLoopCount(255);
			}
			sounds[i].start();
			Thread.sleep(30L);
		} catch (Exception exception) {
		}
	}

	/**
	 * Stops and rewinds every slot; each slot has its own try, so an exception on one, such as a
	 * null player before initSound, does not stop the rest.
	 */
	public static void stopSound() {
		for (int i = 0; i < SOUND_COUNT; i++) {
			try {
				sounds[i].stop();
				sounds[i].setMediaTime(-1L);
			} catch (Exception exception) {
			}
		}
	}

	public static BPGameMIDlet instance;

	public Display display;

	public static GameEngine gameEngine = null;

	public GameScreen gameScreen = null;

	public boolean dataLoaded = false;

	/**
	 * Shared by getRandom for every call.
	 */
	public static Random random = new Random();

	/**
	 * Number of sound ids walked by initSound and stopSound.
	 */
	public static final int SOUND_COUNT = 11;

	public static final int MENU = 0;

	public static final int NONE = 100;

	public static final int MENU_VOLUME = 80;

	public static final int GAME_VOLUME = 50;

	/**
	 * Filled by initSound; indices are slots after remapping, not sound ids.
	 */
	public static Player sounds[];
}
