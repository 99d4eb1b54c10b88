/* Stand-in for the PLM platform, not its code (see README.md): on the JDK's DOM parser. */
package com.matrixone.jsystem.xml;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class XMLReader
{
	public Document parseDocument(InputStream input) throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input);
	}
}
