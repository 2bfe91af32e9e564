/*
 * Exercises the uploader and the update check against the stub host serving a temp folder. start
 * launches that host once, and its AWT listener flags and closes any window that opens, so dialogs
 * from the code under test neither block nor stay open. app packs compiled classes into a jar and
 * loads ObnoroBin from it in a fresh loader. checkForUpdates then publishes a server version and
 * runs the check with System.exit turned into an exception.
 */
package de.obnoro.dakrorbin;

import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.WindowEvent;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.Permission;
import java.util.jar.*;

import javax.swing.JFrame;

import org.junit.*;

public class DakrorbinTest {
	static Path dir;
	static boolean shown;
	
	@BeforeClass
	public static void start() throws Exception {
		dir = Files.createTempDirectory("binhost");
		stubs.BinHost.main(new String[] { "" + dir });
		System.setProperty("user.home", "" + dir);
		Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
			if (e.getID() == WindowEvent.WINDOW_OPENED) {
				shown = true;
				((Window) e.getSource()).dispose();
			}
		}, AWTEvent.WINDOW_EVENT_MASK);
	}
	
	static String read(Path file) throws IOException {
		return new String(Files.readAllBytes(file));
	}
	
	/**
	 * Builds a jar whose manifest gives a build timestamp of 1000, the value the server versions
	 * in the tests below are measured against.
	 */
	static Class<?> app(Path jar) throws Exception {
		String manifest = "Manifest-Version: 1.0\nBuild-Date: 12.12.2026\nBuild-Timestamp: 1000\n";
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), new Manifest(new ByteArrayInputStream(manifest.getBytes())))) {
			// Both entries are read from target/classes, so the project must be built, with
			// SelfUpdate.jar present there, before this test runs.
			for (String name : new String[] { "de/obnoro/dakrorbin/ObnoroBin.class", "SelfUpdate.jar" }) {
				out.putNextEntry(new JarEntry(name));
				Files.copy(Paths.get("target/classes", name), out);
			}
		}
		// A null parent keeps the test classpath out, so ObnoroBin is loaded from the jar itself
		// with its own static fields, apart from the class the test compiles against and from
		// other jars built here.
		Class<?> c = new URLClassLoader(new URL[] { jar.toUri().toURL() }, null).loadClass(ObnoroBin.class.getName());
		c.getMethod("init", JFrame.class, String.class).invoke(null, null, "App");
		return c;
	}
	
	/**
	 * Writes the given text as the server's App.version; the result is null if the check returns
	 * normally, or the message of what it threw, such as "exitVM.0" when it calls System.exit(0).
	 */
	static String checkForUpdates(Class<?> c, String version) throws Exception {
		Files.write(dir.resolve("App.version"), version.getBytes());
		// Only exit permissions are refused; every other check passes, since the override never
		// calls the default.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
				if (p.getName().startsWith("exitVM")) throw new SecurityException(p.getName());
			}
		});
		try {
			c.getMethod("checkForUpdates").invoke(null);
			return null;
		} catch (ReflectiveOperationException e) {
			return e.getCause().getMessage();
		} finally {
			// Removed in finally so exits from later tests or from JUnit itself are not blocked.
			System.setSecurityManager(null);
		}
	}
	
	@Test
	public void uploaderPutsJarAndUploadTime() throws Exception {
		new File("App.jar").deleteOnExit();
		Files.write(Paths.get("App.jar"), "app".getBytes());
		long before = System.currentTimeMillis();
		// App.version is expected to hold the upload time in milliseconds, hence the lower bound
		// taken just before.
		Uploader.main(new String[] { "'App'" });
		assertEquals("app", read(dir.resolve("App.jar")));
		assertTrue(Long.parseLong(read(dir.resolve("App.version"))) >= before);
	}
	
	@Test
	public void initReadsManifestAndAVersionWithinAMinuteKeepsTheApp() throws Exception {
		Class<?> c = app(Files.createTempFile("App", ".jar"));
		assertEquals("12.12.2026", c.getField("buildDate").get(null));
		assertEquals(1000L, c.getField("buildTimestamp").get(null));
		// With build timestamp 1000, a server version of 61000 is exactly 60000 ms newer and must
		// not trigger an update; the next test shows 61001 does.
		assertNull(checkForUpdates(c, "61000"));
	}
	
	@Test
	public void newerVersionIsDownloadedOverTheJar() throws Exception {
		// The space in the prefix puts a space in the jar's path.
		Path jar = Files.createTempFile("App ", ".jar");
		Class<?> c = app(jar);
		Files.write(dir.resolve("App.jar"), "new".getBytes());
		assertEquals("exitVM.0", checkForUpdates(c, "61001"));
		assertTrue(shown);
		// The overwrite may land after the call returns, so this polls up to 300 times at 100 ms,
		// about 30 seconds, before the final check.
		for (int i = 0; i < 300 && !read(jar).equals("new"); i++) Thread.sleep(100);
		assertEquals("new", read(jar));
	}
}
