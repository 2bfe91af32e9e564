// Stand-in server for binhost.example and server.example on the folder DIR: FTP on port 21,
// HTTP on port 80 for /bin/NAME and /mp-api/login_noip (USER=PASSWORD lines in DIR/accounts).
package stubs;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.*;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.*;

import com.sun.net.httpserver.*;

public class BinHost {
	public static void main(String[] args) throws Exception {
		File dir = new File(args[0]);
		FtpServerFactory ftp = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setPort(21);
		ftp.addListener("default", listener.createListener());
		for (String name : new String[] { "FTP_USER", "ftp_user@server.example" }) {
			BaseUser user = new BaseUser();
			user.setName(name);
			user.setPassword("FTP_PASSWORD");
			user.setHomeDirectory(dir.getPath());
			user.setAuthorities(Collections.singletonList(new WritePermission()));
			ftp.getUserManager().save(user);
		}
		ftp.createServer().start();
		
		HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
		http.createContext("/bin/", x -> {
			File file = new File(dir, x.getRequestURI().getPath().substring(5));
			answer(x, file.isFile() ? Files.readAllBytes(file.toPath()) : null);
		});
		http.createContext("/mp-api/login_noip", x -> {
			String query = URLDecoder.decode(x.getRequestURI().getRawQuery(), "UTF-8");
			List<String> accounts = Files.readAllLines(new File(dir, "accounts").toPath());
			answer(x, ("" + accounts.contains(query.replaceAll("username=(.*)&password=", "$1="))).getBytes());
		});
		http.start();
	}
	
	static void answer(HttpExchange x, byte[] body) throws IOException {
		x.sendResponseHeaders(body == null ? 404 : 200, 0);
		if (body != null) x.getResponseBody().write(body);
		x.close();
	}
}
