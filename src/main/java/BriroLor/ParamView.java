package BriroLor;

import java.util.Enumeration;
import java.util.Vector;

import belvomex.RSBException;
import belvomex.RSBItem;

/**
 * An RSBItem over a feed node: result rows, column descriptions and script parameters are read
 * and written through it. Value indexes start at 0, those written in attribute names ("a#1") at 1.
 */
public class ParamView implements RSBItem {
	private final FeedInfo feed;
	// Marks an item that scripts are given to read only; the driver fills it before handing it on.
	private boolean readOnly = false;

	public ParamView(FeedInfo feed) {
		// A null feed is replaced by an empty one, so feed is never null below.
		this.feed = feed == null ? new FeedInfo() : feed;
	}

	public FeedInfo getFeedInfo() {
		return feed;
	}

	public NamespaceAttributes getAttributes() throws RSBException {
		return feed instanceof NamespaceAttributes ? (NamespaceAttributes) feed : NamespaceAttributes.copyOf(feed);
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public String getNamespace(String prefix) {
		return feed.getNamespaceUri(prefix);
	}

	public void setNamespace(String prefix, String uri) throws RSBException {
		feed.addNamespace(prefix, uri);
	}

	public String getAttr(String name) throws RSBException {
		return feed.getValue(name, false);
	}

	public String getAttr(String name, int index) throws RSBException {
		// The 0-based index becomes the feed's 1-based one: index 0 reads value 1.
		return feed.getValueAt(name, false, index + 1);
	}

	public int getAttrCount(String name) throws RSBException {
		return feed.countValues(name, false);
	}

	public String[] listAttrs() {
		return listAttrs(null);
	}

	public String[] listAttrs(String prefix) {
		Vector names = new Vector();
		for (Enumeration e = feed.getAttributes().keys(); e.hasMoreElements(); ) {
			String name = (String) e.nextElement();
			// Prefix "x" keeps names beginning "x:", so names without a prefix appear only when
			// prefix is null.
			if (prefix == null || name.startsWith(prefix + ":"))
				names.addElement(name);
		}
		String[] list = new String[names.size()];
		names.copyInto(list);
		return list;
	}

	public void setAttr(String name, String value) throws RSBException {
		feed.setValue(name, value);
	}

	public void setAttr(String name, String value, int index) throws RSBException {
		// Index 0 writes "name#1", matching the a#1 form.
		feed.setValue(name + "#" + (index + 1), value);
	}

	public void clearAttrs(String name) throws RSBException {
		feed.removeAttribute(name);
	}

	/**
	 * Each listed name gets all of the source's values in order; names the source does not list
	 * are not touched here.
	 */
	public void copyFrom(RSBItem source) throws RSBException {
		String[] names = source.listAttrs();
		for (int i = 0; i < names.length; i++) {
			Vector values = new Vector();
			int count = source.getAttrCount(names[i]);
			for (int j = 0; j < count; j++)
				values.addElement(source.getAttr(names[i], j));
			feed.setValues(names[i], values);
		}
	}
}
