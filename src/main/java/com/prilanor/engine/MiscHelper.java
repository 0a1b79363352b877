/*
 * XML and small utility helpers. Reading parses a DOM from an app-private file or from a byte
 * array into an xmlDoc; the attribute parsers then fall back to 0, false, "" or a given default
 * instead of throwing. Writing goes through an xmlDocWriter in a fixed order: startDoc opens the
 * root tag, startElement, writeAttribute and endElement build the body, and endDoc closes the root
 * and writes the buffered text to a file. Most failures are printed and swallowed rather than
 * thrown.
 */
package com.prilanor.engine;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import android.content.Context;

public class MiscHelper {
	/**
	 * Collects every descendant element with the tag, in document order, into a Vector.
	 */
	public static Vector<Element> getElementsByTagName(Element element, String tagName)
	{
		Vector<Element> returnValue = new Vector<Element>();
		NodeList list = element.getElementsByTagName(tagName);
		for(int i = 0; i < list.getLength(); i++)
		{
			Element element2;
			Node node = list.item(i);
			try
			{
				element2 = (Element)node;
				returnValue.add(element2);
			}
			catch(Exception e)
			{
				
			}
		}
		return returnValue;
	}
	
	/**
	 * Returns "" when the attribute is missing or when the lookup throws, for example on a null
	 * map.
	 */
	public static String parseStringOfNamedNodeMapItem(NamedNodeMap element, String node)
	{
		try
		{
			Node node2 = element.getNamedItem(node);
			if(node2 != null)
			{
				return node2.getNodeValue();
			}
			return "";
		}
		catch(Exception e)
		{
			return "";
		}
	}
	public static String parseStringOfNamedNodeMapItem(NamedNodeMap element, String node, String defaultValue)
	{
		try
		{
			Node node2 = element.getNamedItem(node);
			if(node2 != null)
			{
				return node2.getNodeValue();
			}
			return defaultValue;
		}
		catch(Exception e)
		{
			return defaultValue;
		}
	}
	
	/**
	 * Returns the writer even if setting up the serializer throws, so a failure shows up only as a
	 * printed stack trace.
	 */
	public static xmlDocWriter startDoc(String filename, String tag)
	{
		xmlDocWriter returnValue = new xmlDocWriter();
		
		try
		{
			returnValue.serializer.setOutput(returnValue.writer);
			returnValue.serializer.startDocument("UTF-8", true);
			returnValue.serializer.startTag("", tag);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return returnValue;
	}
	/**
	 * tag must match the one given to startDoc. The whole document is written in one piece with
	 * the platform's default charset, while the declaration says UTF-8.
	 */
	public static void endDoc(xmlDocWriter doc, String filename, String tag)
	{
		// endTag must precede endDocument, which flushes the serializer into doc.writer before its
		// text is read.
		FileOutputStream fosd = null;
		try
		{	
			doc.serializer.endTag("", tag);
			doc.serializer.endDocument();
			// MODE_PRIVATE replaces any existing file of that name.
			fosd = ((GameActivity)GameActivity.listener).openFileOutput(filename, Context.MODE_PRIVATE);
			fosd.write(doc.writer.toString().getBytes());
			fosd.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Closes the stream only when the failure came after the file was opened.
			try { if(fosd != null) fosd.close(); } catch(Exception e2) { }
		}
	}
	public static void startElement(xmlDocWriter doc, String tag)
	{
		try
		{
			doc.serializer.startTag("", tag);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	public static void endElement(xmlDocWriter doc, String tag)
	{
		try
		{
			doc.serializer.endTag("", tag);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * The serializer accepts attributes only directly after startElement, before any child element
	 * or text is written.
	 */
	public static void writeAttribute(xmlDocWriter doc, String name, String value)
	{
		try
		{
			doc.serializer.attribute("", name, value);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}	
	
	/**
	 * Opens the private file and wraps its descriptor in a second stream; both are kept in the
	 * xmlDoc so closeOpenDoc can close them. Returns null on any failure, after closing what was
	 * opened.
	 */
	public static xmlDoc openDoc(String filename)
	{
		xmlDoc returnValue = new xmlDoc();
		
		try
		{
			returnValue.fis = ((GameActivity)GameActivity.listener).openFileInput(filename);
			returnValue.fi = new FileInputStream(returnValue.fis.getFD());
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			returnValue.document = db.parse(returnValue.fi);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			closeOpenDoc(returnValue);
			returnValue = null;
		}
		return returnValue;
	}
	/**
	 * Bytes are decoded with the platform default charset. No file streams are opened, so
	 * closeOpenDoc only clears bi. Returns null on failure.
	 */
	public static xmlDoc openDoc(byte[] xml)
	{
		xmlDoc returnValue = new xmlDoc();
		
		try
		{
			returnValue.fis = null;
			returnValue.fi = null;

			StringReader xmlReader = new StringReader(new String(xml));
			returnValue.bi = new InputSource(xmlReader);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			returnValue.document = db.parse(returnValue.bi);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			returnValue = null;
		}
		return returnValue;
	}
	/**
	 * doc must be non-null; both openDoc overloads return null on failure.
	 */
	public static Element loadDoc(xmlDoc doc)
	{
		return doc.document.getDocumentElement();
	}
	/**
	 * Closes the wrapper before the underlying stream; nulling each field makes a second call do
	 * nothing.
	 */
	public static void closeOpenDoc(xmlDoc doc)
	{
		try
		{
			if(doc.fi != null)
			{
				doc.fi.close();
				doc.fi = null;
			}
			if(doc.fis != null)
			{
				doc.fis.close();
				doc.fis = null;
			}
			if(doc.bi != null)
				doc.bi = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static String getAttribute(Element element, String nameOfAttribute)
	{
		return element.getAttribute(nameOfAttribute);
	}
	
	/**
	 * Missing, empty or unparseable values give 0: "12" gives 12, while "1.5" or "abc" throw
	 * inside and give 0.
	 */
	public static int parseIntegerOfNamedNodeMapItem(NamedNodeMap element, String node)
	{
		try
		{
			Node node2 = element.getNamedItem(node);
			if(node2 != null)
			{
				String nodeValue = node2.getNodeValue();
				if(nodeValue.length() > 0)
					return Integer.parseInt(nodeValue);
			}
			return 0;
		}
		catch(Exception e)
		{
			return 0;
		}
	}
	public static float parseFloatOfNamedNodeMapItem(NamedNodeMap element, String node)
	{
		try
		{
			Node node2 = element.getNamedItem(node);
			if(node2 != null)
			{
				String nodeValue = node2.getNodeValue();
				if(nodeValue.length() > 0)
					return Float.parseFloat(nodeValue);
			}
			return 0.0f;
		}
		catch(Exception e)
		{
			return 0.0f;
		}
	}
	/**
	 * Boolean.parseBoolean is true only for "true", in any case; "yes" or "1" give false.
	 */
	public static boolean parseBooleanOfNamedNodeMapItem(NamedNodeMap element, String node)
	{	
		try
		{
			Node node2 = element.getNamedItem(node);
				if(node2 != null)
				{
					String nodeValue = node2.getNodeValue();
					if(nodeValue.length() > 0)
						return Boolean.parseBoolean(nodeValue);
				}
			
			return false;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	/**
	 * defaultValue is returned when the attribute is missing, empty or not a valid integer.
	 */
	public static int parseIntegerOfNamedNodeMapItem(NamedNodeMap element, String node, int defaultValue)
	{	 
		try
		{
			Node node2 = element.getNamedItem(node);
			if(node2 != null)
			{
				String nodeValue = node2.getNodeValue();
				if(nodeValue.length() > 0)
					return Integer.parseInt(nodeValue);
			}
			return defaultValue;
		}
		catch(Exception e)
		{
			return defaultValue;
		}
	}
	public static float parseFloatOfNamedNodeMapItem(NamedNodeMap element, String node, float defaultValue)
	{	
		try
		{
			Node node2 = element.getNamedItem(node);
			if(node2 != null)
			{
				String nodeValue = node2.getNodeValue();
				if(nodeValue.length() > 0)
					return Float.parseFloat(nodeValue);
			}
			return defaultValue;
		}
		catch(Exception e)
		{
			return defaultValue;
		}
	}
	public static boolean parseBooleanOfNamedNodeMapItem(NamedNodeMap element, String node, boolean defaultValue)
	{	
		try
		{
			Node node2 = element.getNamedItem(node);
			if(node2 != null)
			{
				String nodeValue = node2.getNodeValue();
				if(nodeValue.length() > 0)
					return Boolean.parseBoolean(nodeValue);
			}
			return defaultValue;
		}
		catch(Exception e)
		{
			return defaultValue;
		}
	}
	
	/**
	 * DOM getAttribute returns "" for a missing attribute, so the length check covers the missing
	 * case too.
	 */
	public static float parseFloatOfElementAttribute(Element element, String nodeName)
	{
		try
		{
			String nodeValue = element.getAttribute(nodeName);
			if(nodeValue.length() > 0)
				return Float.parseFloat(nodeValue);
			return 0.0f;
		}
		catch(Exception e)
		{
			return 0.0f;
		}
	}
	public static int parseIntegerOfElementAttribute(Element element, String nodeName)
	{
		try
		{
			String nodeValue = element.getAttribute(nodeName);
			if(nodeValue.length() > 0)
				return Integer.parseInt(nodeValue);
			return 0;
		}
		catch(Exception e)
		{
			return 0;
		}
	}
	
	/**
	 * A node without attributes yields a null map; the inner parser catches the resulting
	 * exception and returns 0.
	 */
	public static float parseFloatOfNodeAttribute(Node node, String nodeName)
	{
		try
		{
			NamedNodeMap map = node.getAttributes();
			return parseFloatOfNamedNodeMapItem(map, nodeName);
		}
		catch(Exception e)
		{
			return 0.0f;
		}
	}
	public static int parseIntegerOfNodeAttribute(Node node, String nodeName)
	{
		try
		{
			NamedNodeMap map = node.getAttributes();
			return parseIntegerOfNamedNodeMapItem(map, nodeName);
		}
		catch(Exception e)
		{
			return 0;
		}
	}
	/**
	 * Returns "" for a missing attribute.
	 */
	public static String parseStringOfNodeAttribute(Node node, String nodeName)
	{
		try
		{
			NamedNodeMap map = node.getAttributes();
			return parseStringOfNamedNodeMapItem(map, nodeName);
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	public static boolean parseBooleanOfElementAttribute(Element element, String nodeName)
	{
		try
		{
			String nodeValue = element.getAttribute(nodeName);
			if(nodeValue.length() > 0)
				return Boolean.parseBoolean(nodeValue);
			return false;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	/**
	 * Caps alpha at oldColor.a, then copies it into r, g and b: old alpha 0.5 with alpha 0.8 gives
	 * all four channels 0.5.
	 */
	public static void getNewColorFromAlpha(Color oldColor, Color newColor, float alpha)
	{
		newColor.a = alpha;
		if(newColor.a > oldColor.a)
			newColor.a = oldColor.a;
		newColor.b = newColor.a;
		newColor.g = newColor.a;
		newColor.r = newColor.a;
	}
	
	/**
	 * splitter is a regular expression, so "." or "|" need escaping, and trailing empty pieces are
	 * dropped: "a,b,," gives [a, b].
	 */
	public static Vector<String> splitString(String stringToSplit, String splitter)
	{
		Vector<String> returnValue = new Vector<String>();
		String[] values = stringToSplit.split(splitter);
		for(String value : values)
		{
			returnValue.add(value);
		}
		return returnValue;
	}
}
