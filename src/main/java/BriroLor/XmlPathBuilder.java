/*
 * Builds an XML tree from XPath-like strings and prints it. Each addPath call splits its path on
 * slashes outside square brackets, then walks down from a matching root, finding or creating one
 * node per segment. A segment may carry a zero-based index in brackets and an @attribute suffix,
 * and the value is applied only at the last segment. The field current holds the node reached so
 * far and must be null when a call starts, which both exits of addPath ensure. toString writes an
 * XML declaration and then each root in the order it was added.
 */
package BriroLor;

import java.util.Hashtable;
import java.util.Vector;

import belvomex.RSBException;

public class XmlPathBuilder 
{
	public XmlPathBuilder()
	{
	}

	public XmlPathBuilder(Hashtable namespaces)
	{
	}
	
	/**
	 * Splits on splitChar everywhere except between [ and ]; a leading slash yields an empty first
	 * piece, so "/a/b[1]/c" gives "", "a", "b[1]", "c".
	 */
	private String[] splitPath(String xpath, char splitChar)
	{
		Vector results = new Vector();
		boolean isInSquareBraces = false; //Don't split while inside [ ]
		int lastIndex = 0;
		int i;

		for(i = 0; i < xpath.length(); i++)
		{
			if (xpath.charAt(i) == '[')
			{
				isInSquareBraces = true;
			}

			else if (xpath.charAt(i) == ']')
			{
				isInSquareBraces = false;
			}

			if (xpath.charAt(i) == splitChar && !isInSquareBraces)
			{
				results.addElement(xpath.substring(lastIndex, i));
				lastIndex = i + 1;
			}
		}

		// Adds the text after the last separator, which is empty when the path ends with the
		// separator.
		results.addElement(xpath.substring(lastIndex, i));

		String[] folders = new String[results.size()];
		for(i = 0; i < results.size(); i++)
		{
			folders[i] = (String)results.elementAt(i);
		}

		return folders;
	}
	
	/**
	 * Top-level nodes, kept in the order they were first added and printed in that order.
	 */
	private Vector roots = new Vector();
	
	public void addPath(String xpath) throws RSBException
	{
		addPath(xpath, "");
	}
	
	public void addPath(String xpath, String value) throws RSBException
	{
		try
		{
			String[] folders = splitPath(xpath, '/');
			for(int i = 0; i < folders.length; i++)
			{
				String folder = folders[i];
				// Empty pieces from a leading or doubled slash are skipped.
				if (folder.equals(""))
					continue;

				String elementName = getElementName(folder);
				// Only the last segment receives the value; intermediate elements get an empty
				// value.
				String elementValue = (i == folders.length - 1) ? normalizeValue(value) : "";
				int index = getIndex(folder);
				String attributeName = getAttributeName(folder);
				boolean found = false;

				// The first segment of a path is matched against roots by name alone, and the
				// bracket index is not consulted, so repeated calls starting "/soap:Envelope@..."
				// all add attributes to one root.
				if (current == null)
				{
					for(int k = 0; k < roots.size(); k++)
					{
						if (((XmlPathNode)roots.elementAt(k)).getName().equals(elementName))
						{
							current = (XmlPathNode)roots.elementAt(k);
							break;
						}
					}

					if (current == null)
					{
						current = new XmlPathNode(elementName, elementValue, attributeName, null);
						roots.addElement(current);
					}
					else
					{
						if (!Formatter.isEmpty(attributeName))
							current.setAttribute(attributeName, elementValue);
					}
				}
				else
				{
					int foundIndex = -1;
					int j = -1;
					// j counts the same-named children seen and the scan stops once j reaches
					// index, so foundIndex ends on the index-th match; with index 1 and children
					// a, f, f, it stops at k=2.
					for(int k = 0; j < index && k < current.getChildren().size(); k++)
					{
						if (current.getChild(k).getName().equals(elementName))
						{
							found = true;
							j++;
							foundIndex = k;
						}
					}

					if (!found)
					{
						// With no same-named child, a new one is created whatever the index, so
						// "f[1]" with no f yet creates the first f.
						XmlPathNode child = new XmlPathNode(elementName, elementValue, null, null);
						child.setAttribute(attributeName, elementValue);
						current.addChild(child);
						current = child;
					}
					else if (j == index)
					{
						// The requested child exists: at the last segment its value or attribute
						// is overwritten, so a second "/a/b/f/b" replaces TestFB with TestFC
						// instead of adding a node.
						if (i == folders.length - 1)
						{
							current = current.getChild(foundIndex);
							if (Formatter.isEmpty(attributeName))
								current.setValue(elementValue);
							else
								current.setAttribute(attributeName, elementValue);
						}
						else
							current = current.getChild(foundIndex);
					}
					else if (j == index - 1)
					{
						// Exactly one same-named child is missing, so a new one is appended;
						// "/a/b/f/b[1]" after a single b adds a second b.
						XmlPathNode child = new XmlPathNode(elementName, elementValue, attributeName, null);
						current.addChild(child);
						current = child;
					}
					else
					{
						// The index is more than one past the existing matches, for example b[3]
						// when only one b exists.
						throw new RSBException("Invalid Xpath", "XPath index is invalid.  You have skipped a repeated element.");
					}
				}
			}
			// Resetting current is needed so the next path starts again from the roots. The error
			// handler below resets it as well.
			current = null;
		}
		catch (RSBException ex)
		{
			// Reset here as well, so a failed path does not leave the next call starting mid-tree.
			current = null;
			throw new XmlPathException("Error adding XPath: " + ex.getDetails());
		}
	}

	/**
	 * Cursor for the path being added; null between calls.
	 */
	private XmlPathNode current;
	
	private String getAttributeName(String folder)
	{
		// Everything after the first '@' is the attribute name, so "RequestHeader@xmlns" gives
		// "xmlns"; with no '@' the name is empty.
		int index = folder.indexOf("@");
		if (index == -1)
			return "";
		else
		{
			return folder.substring(index + 1);
		}
	}

	private int getIndex(String folder) throws RSBException
	{
		// Without brackets the index defaults to 0, the first same-named child; the text between
		// the first '[' and ']' must convert to an integer or an RSBException is thrown.
		String indexString = "0";
		int left = folder.indexOf("[");
		int right = folder.indexOf("]");
		if (left >= 0 && right >= 0)
			indexString = folder.substring(left + 1, right);

		try
		{
			return Formatter.toInt(indexString);
		}
		catch (Exception ex)
		{
			throw new RSBException("RSBXmlWriter Error", "Illegal XPath, predicate only supports indicies. XPath=" + folder);
		}
	}

	private String normalizeValue(String value)
	{
		return Formatter.normalize(value);
	}

	private String getElementName(String folder)
	{
		// The name ends at the first '[' if there is one, otherwise at the first '@'; "b[1]" and
		// "b@x" both give "b".
		int bracket = folder.indexOf("[");
		if (bracket >= 0)
			return folder.substring(0, bracket);
		else
		{
			if (folder.indexOf("@") >= 0)
				return folder.substring(0, folder.indexOf("@"));
			else
				return folder;
		}
	}

	private boolean xmlDeclaration = true;

	@Override
	public String toString()
	{
		StringBuilder output = new StringBuilder();
		// When set, the declaration comes before the first root, with no separator.
		if (xmlDeclaration)
			output.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		for(int i = 0; i < roots.size(); i++)
		{
			((XmlPathNode)roots.elementAt(i)).write("", output);
		}

		return output.toString();
	}
	
	/**
	 * Builds a sample tree that shows attributes added to one root, repeated paths overwriting
	 * values, and indexed siblings, then prints the XML or the error details.
	 */
	public static void demo(String[] args)
	{
		try
		{
			XmlPathBuilder writer = new XmlPathBuilder();

			writer.addPath("/soap:Envelope@xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
			writer.addPath("/soap:Envelope@xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
			writer.addPath("/soap:Envelope@xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
			writer.addPath("/soap:Envelope/soap:Header");
			writer.addPath("/soap:Envelope/soap:Header/RequestHeader@xmlns", "https://adwords.google.com/api/adwords/cm/v201109_1");
			writer.addPath("/soap:Envelope/soap:Header/RequestHeader/authToken@xmlns", "https://adwords.google.com/api/adwords/cm/v201109_1");
			writer.addPath("/soap:Envelope/soap:Header/RequestHeader/authToken", "******");
			writer.addPath("/a/b/c");
			writer.addPath("/a/b/d", "TestD");
			writer.addPath("/a/b/e", "TestE");
			writer.addPath("/a/b/f/a", "TestFA");
			writer.addPath("/a/b/f/b", "TestFB");
			writer.addPath("/a/b/f/b", "TestFC");
			writer.addPath("/a/b/f/b[1]", "TestFC");
			writer.addPath("/a/b/f[1]/a", "TestFA");
			writer.addPath("/a/b/f[1]/b", "TestFB");
			writer.addPath("/a/b/f[1]/b", "TestFC");
			writer.addPath("/a/b/f[1]/b[1]", "TestFC");
			writer.addPath("/a/b/f[1]/b[2]", "TestFC");
			writer.addPath("/a/b/f/b", "TestFZ");
			writer.addPath("/a/b/g", "TestG");

			System.out.println(writer.toString());
		}
		catch(RSBException ex)
		{
			System.out.println(ex.getDetails());
		}		
	}
}
