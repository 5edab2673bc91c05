/*
 * Writes a default element's text into the request context, then lets each child node that has a
 * handler write after it.
 */
package BriroLor;

import java.util.Enumeration;

import belvomex.RSBException;

class SelectDefaultNode implements ValueWriter
{
	private ContextInfo node;

	public SelectDefaultNode(ContextInfo theNode) throws FormatException
	{
		node = theNode;
		// The parent is validated before its name is read; under any parent other than rsb:select,
		// construction throws.
		ElementValidator.validate(node.getParent());
		if (!node.getParent().getName().equals("rsb:select"))
		{
			throw new FormatException("rsb:default", "rsb:default cannot be a child of " + node.getParent().getName() + ".", node);
		}
	}

	public void write2(RequestContext pContext) throws RSBException
	{
		pContext.clear();
		pContext.write(node.text);
		Enumeration nodes = node.getChildren().elements();
		while (nodes.hasMoreElements())
		{
			ContextInfo cnode = (ContextInfo)nodes.nextElement();
			ValueWriter writer = (ValueWriter)cnode.handler;
			if (writer != null)
			{
				writer.write2(pContext);
			}
		}
	}

	public String getName()
	{
		return "";
	}
}
