/*
 * Uploads the JAR named by the single argument (quotes removed) by FTP from two directories above
 * this class's code location, then stores a version file holding the current time in milliseconds.
 * ObnoroBin.checkForUpdates compares that time with a client's build timestamp.
 */
package de.obnoro.dakrorbin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.jibble.simpleftp.SimpleFTP;

public class Uploader {
	
	public static void main(String[] args) throws IOException {
		// Any argument count other than one ends the program with status 1.
		if (args.length != 1) System.exit(1);
		String arg = args[0].replace("'", "");
		
		File dir = ObnoroBin.getJarFile();
		
		SimpleFTP ftp = new SimpleFTP();
		ftp.connect("binhost.example", 21, "FTP_USER", "FTP_PASSWORD");
		ftp.bin();
		ftp.store(new File(dir.getParentFile().getParentFile(), arg + ".jar"));
		
		// The version file holds the upload time, compared against the build timestamp by clients
		InputStream stream = new ByteArrayInputStream(("" + System.currentTimeMillis()).getBytes("UTF-8"));
		ftp.store(stream, arg + ".version");
		
		ftp.disconnect();
	}
	
}
