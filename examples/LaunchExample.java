// Example: an app behind the sign-in gate (see README).
import de.obnoro.dakrorbin.Launch;

public class LaunchExample {
	public static void main(String[] args) {
		// A wrong password shows an error and exits with status 0.
		Launch.init(args);
		System.out.println("Signed in as " + Launch.username);
	}
}
