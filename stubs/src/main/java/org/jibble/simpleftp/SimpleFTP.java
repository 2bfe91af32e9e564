// Stand-in for SimpleFTP, which no registry serves, over commons-net.
package org.jibble.simpleftp;

import java.io.*;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class SimpleFTP {
	private final FTPClient ftp = new FTPClient();
	
	public void connect(String host, int port, String user, String pass) throws IOException {
		ftp.connect(host, port);
		if (!ftp.login(user, pass)) throw new IOException(ftp.getReplyString());
		ftp.enterLocalPassiveMode();
	}
	
	public void bin() throws IOException {
		ftp.setFileType(FTP.BINARY_FILE_TYPE);
	}
	
	public void store(File file) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			store(in, file.getName());
		}
	}
	
	public void store(InputStream in, String name) throws IOException {
		if (!ftp.storeFile(name, in)) throw new IOException(name + ": " + ftp.getReplyString());
	}
	
	public void disconnect() throws IOException {
		ftp.logout();
		ftp.disconnect();
	}
}
