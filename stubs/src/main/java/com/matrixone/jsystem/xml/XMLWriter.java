/* Stand-in for the PLM platform, not its code (see README.md): on the JDK's transformer. */
package com.matrixone.jsystem.xml;

import java.io.OutputStream;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class XMLWriter
{
	private final OutputStream output;

	public XMLWriter(OutputStream output)
	{
		this.output = output;
	}

	/** Writes the whole document and flushes. */
	public void print(Document document) throws Exception
	{
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(output));
		output.flush();
	}
}
