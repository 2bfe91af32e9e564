/*
 * Checks that the uploader sends an apk only when one exists, and that Launch signs in against the
 * stub host's accounts file. start writes one account line, which the stub compares literally with
 * the sent user and password, and the test passes that same hash as -upwd and expects success. The
 * window listener records and closes the dialog that a refused sign-in opens.
 */
package de.obnoro.dakrorbin;

import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.*;
import java.security.Permission;
import java.util.Arrays;

import org.junit.*;

public class DakrorbinTest {
	static Path dir;
	static boolean shown;
	
	@BeforeClass
	public static void start() throws Exception {
		dir = Files.createTempDirectory("binhost");
		stubs.BinHost.main(new String[] { "" + dir });
		// the MD5 of "secret"
		Files.write(dir.resolve("accounts"), "anna=5ebe2294ecd0e0f08eab7690d2a6ee69".getBytes());
		Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
			if (e.getID() == WindowEvent.WINDOW_OPENED) {
				shown = true;
				((Window) e.getSource()).dispose();
			}
		}, AWTEvent.WINDOW_EVENT_MASK);
	}
	
	@Test
	public void uploaderPutsJarVersionAndApkIfThereIsOne() throws Exception {
		// Each file's content is its own name; Tool gets no apk.
		for (String file : new String[] { "App.jar", "App.apk", "Tool.jar" }) {
			new File(file).deleteOnExit();
			Files.write(Paths.get(file), file.getBytes());
		}
		Uploader.main(new String[] { "App" });
		Uploader.main(new String[] { "Tool" });
		String[] put = dir.toFile().list();
		Arrays.sort(put);
		// Sorted for a stable order: App gains its apk, Tool only its jar and version, and
		// accounts is the file start wrote.
		assertEquals("[App.apk, App.jar, App.version, Tool.jar, Tool.version, accounts]", Arrays.toString(put));
	}
	
	@Test
	public void signInWithPasswordMd5() {
		Launch.init(new String[] { "-un=anna", "-upwd=5ebe2294ecd0e0f08eab7690d2a6ee69" });
		assertTrue(Launch.authed);
	}
	
	@Test
	public void wrongPasswordShowsErrorAndExits() {
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
				if (p.getName().startsWith("exitVM")) throw new SecurityException(p.getName());
			}
		});
		try {
			// Reaching fail() means init returned instead of exiting; the exit is expected with
			// status 0 even though sign-in failed.
			Launch.init(new String[] { "-un=anna", "-upwd=wrong" });
			fail();
		} catch (SecurityException e) {
			assertEquals("exitVM.0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		// The flag must stay false after the refused attempt.
		assertFalse(Launch.authed);
		assertTrue(shown);
	}
}
