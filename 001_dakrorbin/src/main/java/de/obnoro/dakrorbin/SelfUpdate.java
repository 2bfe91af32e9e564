package de.obnoro.dakrorbin;

import java.io.FileOutputStream;
import java.net.URL;

/**
 * Downloads the URL args[1] over the app JAR args[0]
 */
public class SelfUpdate {
	public static void main(String[] args) throws Exception {
		// The connection opens before FileOutputStream truncates the JAR; arguments evaluate left
		// to right.
		ObnoroBin.copyInputStream(new URL(args[1]).openStream(), new FileOutputStream(args[0]));
	}
}
