/*
 * Exercises LogService's XML log file and its console traces. A log file holds one Log element
 * whose Status, Error and Stack attributes follow the run and whose Line children hold timestamped
 * text. The tests parse the file again after the calls, check the status rules, check that files
 * with zero or two Log elements are refused, and check that no file handle is left open. Console
 * output is captured by swapping System.out and restoring it in finally.
 */
package com.lanvebex.ExportPPRServices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.ExportPPRServices.LogService.Status;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class LogServiceTest
{
	@TempDir
	Path dir;

	/**
	 * Each call parses the file afresh, so it sees what the last LogService call wrote to disk.
	 */
	private static Element log(String file) throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
	}

	/** How many handles this process holds open on the file. */
	private static int handles(String file) throws IOException
	{
		// /proc/self/fd holds one symbolic link per open descriptor, so this count works only on
		// Linux; each link is resolved against the fd directory before it is compared with the
		// file's real path.
		int handles = 0;
		Path real = Paths.get(file).toRealPath();
		try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd")))
		{
			for (Path fd : fds)
				if (real.equals(fd.resolveSibling(Files.readSymbolicLink(fd))))
					handles++;
		}
		return handles;
	}

	@Test
	void logFileHoldsWhatIsWritten() throws Exception
	{
		String file = LogService.createLogFile(dir.resolve("42_LOG.xml").toString());
		// A new log file starts with status STARTED.
		assertEquals(Status.STARTED, LogService.getStatus(file));
		LogService.writeStatus(file, Status.RUNNING);
		assertEquals(Status.RUNNING, LogService.getStatus(file));
		LogService.writeLine(file, "first <step>");
		long before = System.currentTimeMillis();
		// writeDuration returns the time it measured to, so the expected duration is now minus
		// (before minus 2500); if 3 ms pass, the line reads 2503 ms.
		long now = LogService.writeDuration(file, "expand", before - 2500);
		// Moving to COMPLETED with an exception stores its message in Error and its stack trace in
		// Stack.
		LogService.writeStatus(file, Status.COMPLETED, new Exception("broken"));

		Element log = log(file);
		assertEquals("completed", log.getAttribute("Status"));
		assertEquals("broken", log.getAttribute("Error"));
		assertTrue(log.getAttribute("Stack").startsWith("java.lang.Exception: broken"));
		NodeList lines = log.getElementsByTagName("Line");
		assertEquals(2, lines.getLength());
		// Lines are stamped yyyy/MM/dd HH:mm:ss, and the angle brackets read back unchanged after
		// parsing, so the text was escaped when written.
		assertTrue(lines.item(0).getTextContent().matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d: first <step>"));
		assertTrue(lines.item(1).getTextContent().endsWith(": ## Duration expand;" + (now - before + 2500) + " ms"));
		// Zero handles after all these calls shows that each call closes the file it opened.
		assertEquals(0, handles(file));
	}

	@Test
	void statusRules() throws Exception
	{
		String file = LogService.createLogFile(dir.resolve("log.xml").toString());
		// an unchanged status records no error either
		LogService.writeStatus(file, Status.STARTED, new Exception("ignored"));
		assertEquals("", log(file).getAttribute("Error"));
		// writeError forces completed and replaces the error
		LogService.writeError(file, "first");
		LogService.writeError(file, "second");
		assertEquals("completed", log(file).getAttribute("Status"));
		assertEquals("second", log(file).getAttribute("Error"));
	}

	@Test
	void fileWithoutExactlyOneLogIsRefused() throws Exception
	{
		Path two = Files.write(dir.resolve("two.xml"), "<Logs><Log/><Log/></Logs>".getBytes());
		Path none = Files.write(dir.resolve("none.xml"), "<Logs/>".getBytes());
		// The file parses as XML, but holding two Log elements makes every LogService call refuse
		// it.
		assertEquals("Document has an invalid format", assertThrows(Exception.class, () -> LogService.writeLine(two.toString(), "x")).getMessage());
		assertThrows(Exception.class, () -> LogService.getStatus(none.toString()));
		assertThrows(Exception.class, () -> LogService.writeStatus(two.toString(), Status.RUNNING));
	}

	@Test
	void tracesGoToTheConsole()
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try
		{
			LogService.log("hello");
			// logStart returns its start time, and subtracting 1500 makes the END line report
			// about 1500 ms; the pattern 15\d\d allows up to 99 ms of delay.
			LogService.logEnd(LogService.logStart("export") - 1500, "export");
		}
		finally
		{
			System.setOut(out);
		}
		// Splitting on any line break keeps the check independent of the platform's line
		// separator.
		String[] lines = buffer.toString().split("\\R");
		String time = "\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d";
		assertTrue(lines[0].matches(time + " ---> hello"));
		assertTrue(lines[1].matches(time + " START ---> export"));
		assertTrue(lines[2].matches(time + " END   ---> export ---> DURATION: 15\\d\\d ms"), lines[2]);
	}
}
