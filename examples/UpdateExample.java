// Example: an app that updates itself at start (see README).
import javax.swing.*;

import de.obnoro.dakrorbin.ObnoroBin;

public class UpdateExample {
	public static void main(String[] args) throws Exception {
		JFrame frame = new JFrame(args[0]);
		ObnoroBin.init(frame, args[0]);
		// A newer build shows a window, then exits with status 0.
		ObnoroBin.checkForUpdates();
		JOptionPane.showMessageDialog(frame, "Build " + ObnoroBin.buildDate);
		frame.dispose();
	}
}
