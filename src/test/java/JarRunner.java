import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.app.Headless;

/**
 * Runs a test as the host runs the game: its class, the game's and the host's come from their jars
 * (no folder on the path, where "" would name a listing), the rest, such as JUnit, from the class path.
 */
public class JarRunner extends BlockJUnit4ClassRunner {

	public JarRunner(Class<?> testClass) throws Exception {
		// The parent skips the class path, so the test, the game and the host come from these jars
		// first.
		super(Class.forName(testClass.getName(), true, new URLClassLoader(new URL[] {
				new File("target/BPGame.jar").toURI().toURL(),
				new File("target/BPGame-tests.jar").toURI().toURL(),
				Headless.class.getProtectionDomain().getCodeSource().getLocation() },
				ClassLoader.getSystemClassLoader().getParent()) {
			@Override
			protected Class<?> findClass(String name) throws ClassNotFoundException {
				try {
					return super.findClass(name);
				} catch (ClassNotFoundException e) {
					// Anything not in the jars, such as JUnit, is loaded from the class path.
					return ClassLoader.getSystemClassLoader().loadClass(name);
				}
			}
		}));
	}
}
