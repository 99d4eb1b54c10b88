package com.lanvebex.ExportPPRServices;

import com.matrixone.jsystem.xml.XMLReader;
import com.matrixone.jsystem.xml.XMLWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Log file is an XML document with one root Log element; every write re-parses the whole file and
 * rewrites it in full.
 */
public class LogService
{
	public enum Status
	{
		UNKNOWN,
		STARTED,
		RUNNING,
		COMPLETED
	}

	/**
	 * Create and returns a Log file
	 * @param fullPath full path of the log file
	 * @return fullpath file name
	 * @throws Exception
	 */
	static public String createLogFile(String fullPath) throws Exception
	{
		File LogFile = new File(fullPath);
		if (LogFile == null)
			throw new Exception(fullPath + "could not be created");

		System.out.println("Log file is located in: " + LogFile.getAbsolutePath());
		FileOutputStream OutputStr = new FileOutputStream(LogFile);
		PrintStream pwr = new PrintStream (OutputStr, true);

		//create an empty XML file
		pwr.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		// Exactly one Log element must exist, since getLogElement rejects any other count.
		pwr.println("<Log>");
		pwr.println("</Log>");
		pwr.close();

		// The file must already hold valid XML here, because writeStatus reads it back before
		// setting the attribute.
		writeStatus(fullPath, Status.STARTED);

		return LogFile.getAbsolutePath();
	}

	/**
	 * Write the status in the XML file
	 * @param filepath: full filename path
	 * @param status
	 * @throws Exception
	 */
	static public void writeStatus(String filepath, Status status) throws Exception
	{
		Document doc = getDocument(filepath);
		Element log = getLogElement(doc);

		// Writing the status it already has leaves the file untouched.
		if (status == getStatus(log))
			return;

		log.setAttribute("Status", getStringFromStatus(status));

		printToFile(doc, filepath);
	}

	static public void writeError(String filepath, String message) throws Exception
	{
		Document doc = getDocument(filepath);
		Element log = getLogElement(doc);
		// Always forces completed, with no same-status check, and replaces any earlier Error.
		log.setAttribute("Status", getStringFromStatus(Status.COMPLETED));
		log.setAttribute("Error", message);
		printToFile(doc, filepath);
	}
	/**
	 * Write the status in the XML file, with the error message and stack trace
	 * @param filepath
	 * @param status
	 * @param e
	 * @throws Exception
	 */
	static public void writeStatus(String filepath, Status status, Exception e) throws Exception
	{
		Document doc = getDocument(filepath);
		Element log = getLogElement(doc);

		// When the status is unchanged, the message and stack trace are not recorded either.
		if (status == getStatus(log))
			return;

		log.setAttribute("Status", getStringFromStatus(status));
		log.setAttribute("Error", e.getMessage());

		StringWriter sw = new StringWriter();
	     PrintWriter pw = new PrintWriter(sw, true);
	     e.printStackTrace(pw);
	     pw.flush();
	     sw.flush();
	     // The full stack trace goes into an attribute, so it stays on the Log element rather than
	     // in a Line.
	     log.setAttribute("Stack", sw.toString());

		printToFile(doc, filepath);
	}

	/**
	 * Get the Status from the element
	 * @param log : Element to be parsed
	 * @return status
	 */
	static private Status getStatus(Element log) throws Exception
	{
		String status = log.getAttribute("Status");
		return getStatusFromString(status);
	}

	/**
	 * Get the Status from a String
	 * @param status : String from status
	 * @return status
	 */
	static private Status getStatusFromString(String status)
	{
		// A missing or unrecognized attribute maps to UNKNOWN; matching is case-sensitive.
		if (status.equals("started"))
			return Status.STARTED;
		else if(status.equals("running"))
			return Status.RUNNING;
		else if(status.equals("completed"))
			return Status.COMPLETED;
		else
			return Status.UNKNOWN;
	}

	/**
	 * Get the string from the status
	 * @param status
	 * @return status in string
	 */
	static public String getStringFromStatus(Status status)
	{
		// These strings must match getStatusFromString so a written status reads back the same.
		if (status == Status.STARTED)
			return "started";
		else if( status == Status.RUNNING)
			return "running";
		else if (status == Status.COMPLETED)
			return "completed";
		else
			return "unknown";
	}

	/**
	 * Get the status stored in a log file
	 * @param filePath : log file path
	 * @return Status
	 * @throws Exception
	 */
	public static Status getStatus(String filePath) throws Exception
	{
		Status status = Status.UNKNOWN;
		Document doc = getDocument(filePath);
		if (doc == null)
			return status;

		Element log = getLogElement(doc);
		if (log !=  null)
			status = getStatus(log);

		return status;
	}

	/**
	 * Write an info Line in the log file
	 * @param filepath : log file
	 * @param info
	 * @throws Exception
	 */
	static public void writeLine(String filepath, String info) throws Exception
	{
		Document doc = getDocument(filepath);
		Element log = getLogElement(doc);

		Element line = doc.createElement("Line");
		// Produces text like "yyyy/MM/dd HH:mm:ss: info", and the same text is echoed to stdout.
		String lineText = getCurrentTime() + ": " + info;
		line.appendChild(doc.createTextNode(lineText));
		log.appendChild(line);

		printToFile(doc, filepath);

		System.out.println(lineText);
	}

	/**
	 * Do the differential between currentTime and refTime
	 * return currentTime
	 * @throws Exception
	 */
	static public long writeDuration(String filepath, String info, long refTime) throws Exception
	{
		long now = System.currentTimeMillis();
		// With refTime 1000 and now 3500 this writes "## Duration info;2500 ms"; returning now
		// lets the caller time the next step from here.
		writeLine(filepath, "## Duration "+info+";" +(now-refTime)+ " ms");
		return now;
	}

	/**
	 * Write to Stdout
	 */
	static public void log(String info)
	{
		String lineText = getCurrentTime() + " ---> " + info;
		System.out.println(lineText);
	}

	static public long logStart(String info)
	{
		// The returned start time is meant to be passed to logEnd as refTime.
		long now = System.currentTimeMillis();
		String lineText = getCurrentTime() + " START ---> " + info;
		System.out.println(lineText);
		return (now);
	}

	static public void logEnd(long refTime, String info)
	{
		long now = System.currentTimeMillis();
		String lineText = getCurrentTime() + " END   ---> " + info + " ---> DURATION: "+ Long.toString(now-refTime)+ " ms";
		System.out.println(lineText);
	}

	static public String getCurrentTime()
	{
	    // A new formatter is made per call because SimpleDateFormat is not thread-safe.
	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	    Date date = new Date();
	    return(dateFormat.format(date));
	}

	/**
	 * Write  Doc in a file
	 * @param doc: XML Document to be written
	 * @param filepath: full filename path
	 * @throws Exception
	 */
	private static void printToFile(Document doc, String filepath) throws Exception
	{
		// Opening the stream truncates the file, so the whole document must be written after it.
		FileOutputStream fos = new FileOutputStream(filepath);
		try
		{
			fos.flush();
			XMLWriter writer = new XMLWriter(fos);
			writer.print(doc);
		}
		finally
		{
			fos.close();
		}
	}

	private static Document getDocument(String filepath) throws Exception
	{
		XMLReader reader = new XMLReader();
		FileInputStream fis = new FileInputStream(filepath);
		try
		{
			return reader.parseDocument( fis );
		}
		finally
		{
			fis.close();
		}
	}

	private static Element getLogElement(Document doc) throws Exception
	{
		NodeList elements = doc.getElementsByTagName("Log");
		// Zero or several Log elements are treated as a corrupt log.
		if (elements.getLength() != 1)
			throw new Exception("Document has an invalid format");

		return (Element) elements.item(0);
	}
}
