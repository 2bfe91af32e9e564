/*
 * Uploads the build artifacts named by the single argument over FTP, taking them from the
 * directory two levels above this class's code location. It then stores the current time in
 * milliseconds as a version file.
 */
package de.obnoro.dakrorbin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;

import org.jibble.simpleftp.SimpleFTP;

public class Uploader {
	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.exit(1);
		}
		
		// Single quotes are stripped, so 'game' becomes game and yields game.jar.
		String arg = args[0].replace("'", "");
		
		File dir = new File(Uploader.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		
		SimpleFTP ftp = new SimpleFTP();
		ftp.connect("server.example", 21, "ftp_user@server.example", "FTP_PASSWORD");
		ftp.bin();
		
		ftp.store(new File(dir.getParentFile().getParentFile(), arg + ".jar"));
		
		// The .apk is optional, while the .jar is always stored.
		if (new File(dir.getParentFile().getParentFile(), arg + ".apk").exists()) ftp.store(new File(dir.getParentFile().getParentFile(), arg + ".apk"));
		
		// upload the current timestamp as the version marker
		InputStream stream = new ByteArrayInputStream((System.currentTimeMillis() + "").getBytes("UTF-8"));
		ftp.store(stream, arg + ".version");
		ftp.disconnect();
	}
}
