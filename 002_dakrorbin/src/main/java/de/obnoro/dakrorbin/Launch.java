/*
 * Reads a username and password hash from the command-line arguments, checks them against a login
 * URL, and exits with an error dialog unless that check passes. `init` fills the shared static
 * fields `username`, `pwdMd5` and `authed` in that order. It relies on `getURLContent` to fetch
 * the response body.
 */
package de.obnoro.dakrorbin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class Launch {
	public static String pwdMd5;
	public static String username;
	
	public static boolean authed;
	
	public static void init(String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// If a prefix repeats, the later argument wins; arguments with neither prefix are ignored.
		for (String arg : args) {
			if (arg.startsWith("-un=")) username = arg.substring("-un=".length());
			if (arg.startsWith("-upwd=")) pwdMd5 = arg.substring("-upwd=".length());
		}
		
		if (username != null && pwdMd5 != null) {
			try {
				String content = getURLContent(new URL("http://server.example/mp-api/login_noip?username=" + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(pwdMd5, "UTF-8")));
				// A null body, which `getURLContent` returns on a read failure, counts as not
				// authenticated, while "true" anywhere in the body passes.
				authed = content != null && content.contains("true");
			}
			catch (IOException e) {
				e.printStackTrace();
				authed = false;
			}
		}
		else authed = false;
		
		if (!authed) {
			JOptionPane.showMessageDialog(null, "Bitte starte die App vom GameLauncher aus!", "Start", JOptionPane.ERROR_MESSAGE);
			// Exits with status 0 even though this is the failure path.
			System.exit(0);
		}
	}
	
	public static String getURLContent(URL u) {
		String res = "";
		String line = "";
		
		// Each line gets "\r\n" appended, so an empty response returns "" rather than null.
		try (BufferedReader br = new BufferedReader(new InputStreamReader(u.openStream()))) {
			while ((line = br.readLine()) != null) {
				res += line + "\r\n";
			}
			
			return res;
		}
		catch (IOException e) {
			return null;
		}
	}
}
