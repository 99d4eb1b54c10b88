/*
 * Uploads a file to an embedded Apache FtpServer on the loopback address and checks what
 * FTPService.uploadFile returns and what bytes land on the server. Two users with write permission
 * share a temporary home directory, and one of them has punctuation in both its name and its
 * password. The test covers uploads to the home directory and to a subdirectory, a wrong password
 * and a missing local file. It then waits for the server to report no open connection.
 */
package com.lanvebex.ExportPPRServices;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpStatistics;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FTPServiceTest
{
	@TempDir
	Path home;

	@TempDir
	Path dir;

	@Test
	void uploadedFileHoldsTheSameBytes() throws Exception
	{
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		// Port 0 lets the system pick a free port, which is read back from the listener once the
		// server has started.
		listener.setPort(0);
		factory.addListener("default", listener.createListener());
		for (String[] login : new String[][] { { "exporter", "secret" }, { "exp@rter", "s:e/c@r#t %" } })
		{
			BaseUser user = new BaseUser();
			user.setName(login[0]);
			user.setPassword(login[1]);
			user.setHomeDirectory(home.toString());
			user.setAuthorities(Arrays.<Authority> asList(new WritePermission()));
			factory.getUserManager().save(user);
		}
		FtpServer server = factory.createServer();
		server.start();
		try
		{
			int port = factory.getListener("default").getPort();
			// i*7 truncated to a byte cycles through all 256 values, because 7 and 256 share no
			// factor; any rewritten or dropped byte therefore shows up in the comparison.
			byte[] data = new byte[5000];
			for (int i = 0; i < data.length; i++)
				data[i] = (byte) (i * 7);
			String local = Files.write(dir.resolve("42_LOG.xml"), data).toString();
			// The subdirectory is created beforehand, since the upload is not expected to create
			// it.
			Files.createDirectory(home.resolve("exports"));

			// The return value is the count of bytes sent, and a null remote directory uploads
			// into the user's home.
			assertEquals(5000, FTPService.uploadFile("127.0.0.1", port, "exporter", "secret", null, local, "top.xml"));
			assertArrayEquals(data, Files.readAllBytes(home.resolve("top.xml")));
			assertEquals(5000, FTPService.uploadFile("127.0.0.1", port, "exporter", "secret", "exports", local, "log.xml"));
			assertArrayEquals(data, Files.readAllBytes(home.resolve("exports/log.xml")));
			// A refused login returns 0 instead of throwing.
			assertEquals(0, FTPService.uploadFile("127.0.0.1", port, "exporter", "wrong", null, local, "bad.xml"));
			// the user id and password are sent as given, whatever characters they hold
			assertEquals(5000, FTPService.uploadFile("127.0.0.1", port, "exp@rter", "s:e/c@r#t %", null, local, "odd.xml"));
			// a failed transfer closes its connection
			assertEquals(0, FTPService.uploadFile("127.0.0.1", port, "exporter", "secret", null, dir.resolve("missing.xml").toString(), "none.xml"));
			FtpStatistics statistics = ((DefaultFtpServer) server).getServerContext().getFtpStatistics();
			// The server may register a client's close late, so the check polls for up to 50 times
			// 100 ms, or 5 seconds.
			for (int wait = 0; wait < 50 && statistics.getCurrentConnectionNumber() > 0; wait++)
				Thread.sleep(100);
			assertEquals(0, statistics.getCurrentConnectionNumber());
		}
		finally
		{
			// Stopping in finally keeps a failed assertion from leaving the listener running.
			server.stop();
		}
	}
}
