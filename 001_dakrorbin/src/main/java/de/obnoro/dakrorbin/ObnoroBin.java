/*
 * Reads the build date and timestamp from the manifest of the JAR holding this class, then
 * compares that timestamp with a number downloaded from a remote version file named after the app.
 * If the remote value is more than 60000 ms newer, the user is told, a bundled updater JAR is
 * extracted to the home directory and started with this JAR's path and the download URL, and the
 * program exits. init must run before checkForUpdates, because it sets the dialog parent and the
 * app name used in both remote file names. A build timestamp of 0 disables updating.
 */
package de.obnoro.dakrorbin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ObnoroBin {
	public static long buildTimestamp = 0;
	public static String buildDate = "from now";
	
	static JFrame parent;
	static String appName;
	
	public static void init(JFrame pparent, String pappName) {
		try {
			readManifest();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		parent = pparent;
		appName = pappName;
	}
	
	public static void readManifest() throws Exception {
		String className = ObnoroBin.class.getSimpleName() + ".class";
		String classPath = ObnoroBin.class.getResource(className).toString();
		// Returns early unless the class URL uses the jar scheme, and also skips the library's own
		// JAR, so the defaults (timestamp 0) stay in place.
		if (!classPath.startsWith("jar") || classPath.contains("ObnoroBin.jar")) return; // Class not from JAR file or ObnoroBin.jar
		
		// Keeps the jar URL up to and including "!", so jar:file:/x/app.jar!/de/... becomes
		// jar:file:/x/app.jar!/META-INF/MANIFEST.MF.
		String manifestPath = classPath.substring(0, classPath.lastIndexOf("!") + 1) + "/META-INF/MANIFEST.MF";
		Manifest manifest;
		try (InputStream in = new URL(manifestPath).openStream()) {
			manifest = new Manifest(in);
		}
		
		Attributes attr = manifest.getMainAttributes();
		buildDate = attr.getValue("Build-Date");
		// A missing attribute makes trim throw, and init only prints the error, so the timestamp
		// stays 0 while buildDate may already have changed.
		buildTimestamp = Long.parseLong(attr.getValue("Build-Timestamp").trim());
	}
	
	public static long getOnlineVersion() {
		try {
			// If the download fails, getURLContent returns null and trim throws, so the method
			// yields 0; 0 minus a positive build timestamp is negative, so no update starts.
			return Long.parseLong(getURLContent(new URL("http://binhost.example/bin/" + appName + ".version")).trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static File getJarFile() {
		// When running from a JAR, the code source location is that JAR file; otherwise it is the
		// classes directory.
		return new File(URI.create(ObnoroBin.class.getProtectionDomain().getCodeSource().getLocation().toString()));
	}
	
	public static void checkForUpdates() throws Exception {
		long time = getOnlineVersion();
		// Example: build 1000000 and online 1060001 differ by 60001, which triggers the update; a
		// difference of exactly 60000 does not.
		if (buildTimestamp > 0 && time - buildTimestamp > 60000) {
			JOptionPane.showMessageDialog(parent, "Es ist eine neue Version von " + appName + " verfügbar.\nDiese wird nun heruntergeladen.", "Update", JOptionPane.INFORMATION_MESSAGE);
			File updater = new File(System.getProperty("user.home") + "/.binhost/SelfUpdate/SelfUpdate.jar");
			updater.getParentFile().mkdirs();
			
			// The updater is only extracted when missing; an existing copy is reused as it is.
			if (!updater.exists()) copyInputStream(ObnoroBin.class.getResourceAsStream("/SelfUpdate.jar"), new FileOutputStream(updater));
			Runtime.getRuntime().exec(new String[] { "javaw", "-jar", updater.getPath(), getJarFile().getPath(), "http://binhost.example/bin/" + appName + ".jar" });
			// Exits right after starting the updater process, without waiting for it.
			System.exit(0);
		}
	}
	
	/**
	 * Methode um Inhalt einer URL zum String umzuwandeln
	 * 
	 * @param u
	 *          URL
	 * @return String: String der URL oder null, wenn es zu einem Fehler kam
	 */
	public static String getURLContent(URL u) {
		String res = "";
		String line = "";
		try (BufferedReader br = new BufferedReader(new InputStreamReader(u.openStream()))) {
			while ((line = br.readLine()) != null) {
				// Lines are rejoined with CRLF, so non-empty content ends in a line break that
				// getOnlineVersion trims off; an empty stream gives "".
				res += line + "\r\n";
			}
		} catch (IOException e) {
			return null;
		}
		return res;
	}
	
	public static void copyInputStream(InputStream in, OutputStream out) throws IOException {
		// Both streams are closed here even when a read or write fails, so callers hand over
		// ownership.
		try (InputStream i = in; OutputStream o = out) {
			byte[] buffer = new byte[1024];
			int len = in.read(buffer);
			while (len >= 0) {
				out.write(buffer, 0, len);
				len = in.read(buffer);
			}
		}
	}
}
