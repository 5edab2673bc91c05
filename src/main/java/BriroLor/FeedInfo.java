/*
 * Holds a named node of multi-valued string attributes keyed by "name" or "prefix:name", together
 * with prefix-to-URI bindings, default prefixes, a pushable prefix stack and child nodes. Reads
 * parse the requested name with AttributeSpec, then resolve it through findValues or
 * findValuesByUri; wildcard and '@'-URI patterns go through collectMatches and collectByPrefix.
 * Each recursive search sets busy on entry and clears it on exit, so a node already on the current
 * search path is skipped, which ends cycles in the child graph. Writes with index forms go through
 * setValueInternal, while copy and merge duplicate value vectors but share child nodes.
 */
package BriroLor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import belvomex.RSBException;

public class FeedInfo
{
	/**
	 * Full attribute name mapped to a Vector of String values in insertion order; getValue refuses
	 * a plain name whose vector holds more than one value.
	 */
	private Hashtable attributes = new Hashtable();
	/**
	 * Searched when a hierarchy search is asked for; addChild keeps each instance at most once,
	 * but setChildren, merge and copy do not check.
	 */
	private Vector children = new Vector();
	String name = "";
	/**
	 * Tried bottom to top, after the default prefixes, for unprefixed names; popping more than was
	 * pushed throws EmptyStackException.
	 */
	private Stack prefixStack = new Stack();
	/**
	 * Parser reused for the declaration given to the three-argument constructor.
	 */
	private ExecutionScope namespaceParser = new ExecutionScope();
	/**
	 * Set while a search runs on this node; a nested call that reaches the node again returns null
	 * or adds nothing.
	 */
	private boolean busy = false;
	private Hashtable namespaces = new Hashtable();
	/**
	 * Tried before the prefix stack when an unprefixed name has no direct match.
	 */
	private Vector defaultPrefixes = new Vector();

	public FeedInfo()
	{
		name = "anonymous";
	}

	public FeedInfo(String p_sElementName)
	{
		name = p_sElementName;
	}

	public FeedInfo(String p_sElementName, String p_sNamespaceDeclaration) throws RSBException
	{
		// If the parser yields no prefix, construction fails; otherwise the parsed prefix is bound
		// to the parsed URI.
		namespaceParser.parse(p_sNamespaceDeclaration);
		if (namespaceParser.prefix == null)
		{
			throw new RSBException("rsb:namespace_check", "The namespace specified '" + p_sNamespaceDeclaration + "' is not a valid namespace declaration");
		}
		namespaces.put(namespaceParser.prefix, namespaceParser.uri);
		name = p_sElementName;
	}

	public void addNamespace(String p_sPrefix, String p_sUri) throws RSBException
	{
		// Null or empty prefix or URI is ignored, as is a prefix the normalizer rejects; a
		// repeated prefix overwrites its earlier URI.
		if (p_sPrefix == null || p_sPrefix.equals("") || p_sUri == null || p_sUri.equals(""))
		{
			return;
		}
		String sPrefix = OperationUtils.normalizePrefix(p_sPrefix);
		if (sPrefix == null)
		{
			return;
		}
		namespaces.put(sPrefix, p_sUri);
	}

	public void addChild(FeedInfo p_objChild)
	{
		// Compares by identity, so two distinct but equal nodes can both be added.
		for (int i = 0; i < children.size(); i++)
		{
			FeedInfo o = (FeedInfo)children.get(i);
			if (o == p_objChild)
			{
				return;
			}
		}
		children.add(p_objChild);
	}

	public Vector getPrefixes()
	{
		// Builds a fresh vector: stack prefixes bottom to top, then default prefixes, the opposite
		// of findValues, which tries defaults first.
		Vector v = new Vector();
		for (int i = 0; i < prefixStack.size(); i++)
		{
			v.add(prefixStack.elementAt(i));
		}

		for (int i = 0; i < defaultPrefixes.size(); i++)
		{
			v.add(defaultPrefixes.elementAt(i));
		}

		return v;
	}

	public Vector getChildren()
	{
		// Returns the live vector, so changes by the caller alter this node's children.
		return children;
	}

	public void setChildren(Vector p_vctNew)
	{
		children = p_vctNew;
	}

	public void addAttribute(String p_sAttributeName, String p_sValue) throws RSBException
	{
		// Unlike setValue, this always appends to any existing values, and it rejects wildcard and
		// indexed names outright.
		AttributeSpec objDetails = AttributeSpec.parse(p_sAttributeName);
		if (objDetails == null)
		{
			throw new RSBException("rsb:item", "Invalid attribute name: '" + p_sAttributeName + "'.");
		}
		else if (objDetails.wildcard || objDetails.indexed)
		{
			throw new RSBException("rsb:item", "Attribute '" + p_sAttributeName + "' is a meta attribute used to find the number of values available. It cannot be set.");
		}

		if (p_sValue == null)
		{
			throw new RSBException("rsb:item", "The value must not be null if it is to be added to the attribute '" + p_sAttributeName + "'.");
		}

		// This local shadows the node name field, which stays untouched.
		String name = null;
		if (objDetails.prefix == null)
		{
			name = objDetails.localName;
		}
		else
		{
			name = objDetails.prefix + ":" + objDetails.localName;
		}

		Vector vctValues = (Vector)attributes.get(name);
		if (vctValues == null)
		{
			vctValues = new Vector();
		}

		vctValues.add(p_sValue);
		attributes.put(name, vctValues);
	}

	public void removeAttribute(String p_sAttributeName) throws RSBException
	{
		// Null, "*" or "*:*" drops every attribute by replacing the table; any other pattern is
		// expanded on this node only and each matching key removed.
		if (p_sAttributeName == null || p_sAttributeName.equals("*") || p_sAttributeName.equals("*:*"))
		{
			attributes = new Hashtable();
		}
		else
		{
			Vector v = findValuesMatching(p_sAttributeName, false);
			for (int i = 0; i < v.size(); i++)
			{
				String s = (String)v.elementAt(i);
				attributes.remove(s);
			}
		}
	}

	public Hashtable getAttributes()
	{
		return attributes;
	}

	public void clearChildren()
	{
		children.clear();
	}

	public void addDefaultPrefixes(String[] p_arrsPrefixes)
	{
		// Appends in array order, duplicates included.
		for (int i = 0; i < p_arrsPrefixes.length; i++)
		{
			defaultPrefixes.add(p_arrsPrefixes[i]);
		}
	}

	public void setDefaultPrefixes(Vector p_vctPrefixes)
	{
		this.defaultPrefixes = p_vctPrefixes;
	}

	public FeedInfo filterNamespaces(String p_sFilter, boolean p_bStackSearch) throws RSBException
	{
		// Builds a new node holding all of this node's namespaces and a copy of the values of each
		// name the filter matches; with a hierarchy search, names and values found in children are
		// stored flat on the new node, and children themselves are not copied.
		FeedInfo objNode = new FeedInfo();
		Enumeration enum1 = namespaces.keys();
		while (enum1.hasMoreElements())
		{
			String key = (String)enum1.nextElement();
			String value = (String)namespaces.get(key);
			objNode.addNamespace(key, value);
		}

		Vector vctAttributes = findValuesMatching(p_sFilter, p_bStackSearch);
		for (int i = 0; i < vctAttributes.size(); i++)
		{
			String sAttribute = (String)vctAttributes.elementAt(i);
			Vector vctValues = findValues(sAttribute, p_bStackSearch);
			objNode.setValues(sAttribute, new Vector(vctValues));
		}

		return objNode;
	}

	// collects the attribute names whose prefix is bound to the given namespace URI
	private void collectByPrefix(String p_objPrefix, Hashtable p_objValues, boolean p_bCheckChildren)
	{
		if (busy)
		{
			return;
		}

		// The URI is resolved against this node's own bindings, so each child resolves it with its
		// own namespaces.
		Vector vctPrefixes = findPrefixesForUri(p_objPrefix);
		busy = true;

		if (vctPrefixes.size() > 0)
		{
			Enumeration enum1 = attributes.keys();
			while (enum1.hasMoreElements())
			{
				String sFullAttributeName = (String)enum1.nextElement();
				// Names starting with an underscore are skipped, and unprefixed names never match
				// because only text before a colon is compared.
				if (sFullAttributeName.charAt(0) == '_')
				{
					continue;
				}

				String sPrefix = "";
				int nColonPosition = sFullAttributeName.indexOf(":");
				if (nColonPosition != -1)
				{
					sPrefix = sFullAttributeName.substring(0, nColonPosition);

					for (int i = 0; i < vctPrefixes.size(); i++)
					{
						String sAuthorizedPrefix = (String)vctPrefixes.elementAt(i);
						if (sPrefix.equals(sAuthorizedPrefix))
						{
							p_objValues.put(sFullAttributeName, null);
						}
					}
				}
			}
		}

		if (p_bCheckChildren)
		{
			for (int i = 0; i < children.size(); i++)
			{
				FeedInfo objNode = (FeedInfo)children.elementAt(i);
				objNode.collectByPrefix(p_objPrefix, p_objValues, p_bCheckChildren);
			}
		}

		busy = false;
	}

	/**
	 * Adds each attribute name on this node (and its children, if asked) whose prefix and local
	 * name both match the parsed spec as a key of the result table, with an empty-string value.
	 */
	public void collectMatches(AttributeSpec p_objDetails, Hashtable p_objValues, boolean p_bCheckChildren)
	{
		if (busy)
		{
			return;
		}
		busy = true;

		Enumeration enum1 = attributes.keys();
		while (enum1.hasMoreElements())
		{
			int nColonPosition = 0;
			int nPrefixOkay = 0;
			int nNameOkay = 0;
			String sFullAttributeName = (String)enum1.nextElement();
			String sName = "";
			String sPrefix = "";
			nColonPosition = sFullAttributeName.indexOf(":");
			// A colon after an '@' does not split the name: "a@b:c" keeps prefix "" and name
			// "a@b:c", while "p:a@b" splits into "p" and "a@b".
			if (nColonPosition != -1)
			{
				int nAtPosition = sFullAttributeName.indexOf("@");
				if (nAtPosition >= 0)
				{
					if (nColonPosition > nAtPosition)
					{
						nColonPosition = -1;
					}
				}
			}

			if (nColonPosition != -1)
			{
				sPrefix = sFullAttributeName.substring(0, nColonPosition);
				sName = sFullAttributeName.substring(nColonPosition + 1);
			}
			else
			{
				sName = sFullAttributeName;
			}

			// With a spec prefix, the name's prefix is wildcard-matched against it; without one,
			// only unprefixed names match, unless Capabilities.isSupported(5) holds and the local
			// name is "*", which admits every prefix.
			if (p_objDetails.prefix != null)
			{
				if (WildcardMatcher.matches(sPrefix, p_objDetails.prefix))
				{
					nPrefixOkay = 1;
				}
			}
			else
			{
				if (sPrefix.equals(""))
				{
					nPrefixOkay = 1;
				}
				if (Capabilities.isSupported(5))
				{
					if (p_objDetails.localName.equals("*"))
					{
						nPrefixOkay = 1;
					}
				}
			}

			// A null spec local name matches nothing; a wildcard spec uses wildcard matching,
			// otherwise the name must be equal, case included.
			if (p_objDetails.localName != null)
			{
				if (p_objDetails.wildcard)
				{
					if (WildcardMatcher.matches(sName, p_objDetails.localName))
					{
						nNameOkay = 1;
					}
				}
				else
				{
					if (p_objDetails.localName.equals(sName))
					{
						nNameOkay = 1;
					}
				}
			}

			if (nPrefixOkay != 0 && nNameOkay != 0)
			{
				Vector v = (Vector)attributes.get(sFullAttributeName);
				// For an indexed spec with index -1, each value yields its own key: "x" with three
				// values adds "x#1", "x#2" and "x#3".
				if (p_objDetails.indexed && p_objDetails.index == -1)
				{
					for (int i = 0; i < v.size(); i++)
					{
						p_objValues.put(sFullAttributeName + "#" + (i + 1), "");
					}
				}
				else
				{
					p_objValues.put(sFullAttributeName, "");
				}
			}
		}

		if (p_bCheckChildren)
		{
			for (int i = 0; i < children.size(); i++)
			{
				FeedInfo objNode = (FeedInfo)children.elementAt(i);
				objNode.collectMatches(p_objDetails, p_objValues, p_bCheckChildren);
			}
		}

		busy = false;
	}

	/**
	 * Copies namespaces and attributes from the other node, overwriting same-named attributes with
	 * a copy of its values; children are appended by reference and may become duplicates.
	 */
	public void merge(FeedInfo p_objNode, boolean p_bIncludeChildren) throws RSBException
	{
		if (p_objNode == null)
		{
			return;
		}

		Hashtable namespaces = p_objNode.getNamespaces();
		Enumeration enum1 = namespaces.keys();
		while (enum1.hasMoreElements())
		{
			String key = (String)enum1.nextElement();
			String value = (String)namespaces.get(key);
			addNamespace(key, value);
		}

		enum1 = p_objNode.attributes.keys();
		while (enum1.hasMoreElements())
		{
			String sAttributeName = (String)enum1.nextElement();
			Vector vctValues = (Vector)p_objNode.attributes.get(sAttributeName);
			setValues(sAttributeName, new Vector(vctValues));
		}

		if (p_bIncludeChildren)
		{
			// When both nodes share one child vector, appending to it while walking it would keep
			// growing the size the loop reads.
			if (children != p_objNode.children)
			{
				for (int i = 0; i < p_objNode.children.size(); i++)
				{
					FeedInfo objNode = (FeedInfo)p_objNode.children.elementAt(i);
					children.add(objNode);
				}
			}
		}
	}

	/**
	 * Collects every prefix bound to the URI, in hashtable order; a null URI matches nothing.
	 */
	private Vector findPrefixesForUri(String p_objNamespaceUri)
	{
		Vector v = new Vector();
		Enumeration enum1 = namespaces.keys();
		while (enum1.hasMoreElements())
		{
			String sPrefix = (String)enum1.nextElement();
			String sUri = (String)namespaces.get(sPrefix);
			if (sUri.equals(p_objNamespaceUri))
			{
				v.add(sPrefix);
			}
		}
		return v;
	}

	public String getValue(String p_sAttribute) throws RSBException
	{
		return getValue(p_sAttribute, true);
	}

	/**
	 * A wildcard name gives the count of matching names as text, an indexed name gives the n-th
	 * value (1-based) or, with index -1, the value count, and a plain name gives its single value.
	 */
	public String getValue(String p_sAttribute, boolean p_bSearchInHierarchy) throws RSBException
	{
		String sValue = null;
		Vector vctOfValues = null;

		AttributeSpec objDetails = AttributeSpec.parse(p_sAttribute);
		if (objDetails == null)
		{
			return null;
		}

		if (objDetails.wildcard)
		{
			if (objDetails.uriQualified)
			{
				throw new RSBException("rsb:item", "Invalid attribute name: '" + p_sAttribute + "'.");
			}
			Hashtable h = new Hashtable();
			collectMatches(objDetails, h, p_bSearchInHierarchy);
			// If "a:x" and "a:y" match, the result is "2".
			sValue = "" + h.size();
		}
		else
		{
			if (objDetails.prefix == null)
			{
				vctOfValues = findValues(objDetails.localName, p_bSearchInHierarchy);
			}
			else if (objDetails.uriQualified)
			{
				vctOfValues = findValuesByUri(objDetails.localName, objDetails.prefix, p_bSearchInHierarchy);
			}
			else
			{
				vctOfValues = findValues(objDetails.prefix + ":" + objDetails.localName, p_bSearchInHierarchy);
			}

			if (vctOfValues != null)
			{
				if (objDetails.indexed)
				{
					if (objDetails.index == -1)
					{
						sValue = "" + vctOfValues.size();
					}
					else
					{
						// An index past the end gives null: with two values, "x#3" yields null.
						if (vctOfValues.size() >= objDetails.index)
						{
							sValue = (String)vctOfValues.elementAt(objDetails.index - 1);
						}
					}
				}
				else
				{
					// No match or no values gives null.
					if (vctOfValues.size() > 1)
					{
						throw new RSBException("rsb:item", "More than one value is available for the attribute '" + p_sAttribute + "'. Please be explicit by using a name of the form attrname#1.");
					}
					else if (vctOfValues.size() == 1)
					{
						sValue = (String)vctOfValues.elementAt(0);
					}
				}
			}
		}

		return sValue;
	}

	public String getValueAt(String p_sAttribute, boolean p_bSearchInHierarchy, int p_nIndex) throws RSBException
	{
		String sValue = null;
		Vector vctOfValues = null;

		AttributeSpec objDetails = AttributeSpec.parse(p_sAttribute);
		// Unlike getValue, indexed and wildcard names are refused; the 1-based index comes from
		// the argument instead.
		if (objDetails == null || objDetails.indexed || objDetails.wildcard)
		{
			throw new RSBException("rsb:item", "Invalid attribute name: '" + p_sAttribute + "'.");
		}

		if (p_nIndex == 0)
		{
			throw new RSBException("rsb:item", "Attribute value index cannot be 0. Attribute value index start from 1.");
		}

		if (objDetails.prefix == null)
		{
			vctOfValues = findValues(objDetails.localName, p_bSearchInHierarchy);
		}
		else if (objDetails.uriQualified)
		{
			vctOfValues = findValuesByUri(objDetails.localName, objDetails.prefix, p_bSearchInHierarchy);
		}
		else
		{
			vctOfValues = findValues(objDetails.prefix + ":" + objDetails.localName, p_bSearchInHierarchy);
		}

		if (vctOfValues != null)
		{
			// An index past the end gives null.
			if (vctOfValues.size() >= p_nIndex)
			{
				sValue = (String)vctOfValues.elementAt(p_nIndex - 1);
			}
		}

		return sValue;
	}

	public String getValueAt(String p_sAttribute, int p_nIndex) throws RSBException
	{
		return getValueAt(p_sAttribute, true, p_nIndex);
	}

	public int getCount(String p_sAttribute) throws RSBException
	{
		return countValues(p_sAttribute, true);
	}

	/**
	 * Gives the value count for a plain name, or for an indexed name 1 when the count is at least
	 * the index and 0 otherwise; no match gives 0.
	 */
	public int countValues(String p_sAttribute, boolean p_bSearchInHierarchy) throws RSBException
	{
		int nCount = 0;
		Vector vctOfValues = null;

		AttributeSpec objDetails = AttributeSpec.parse(p_sAttribute);
		if (objDetails == null || objDetails.wildcard)
		{
			throw new RSBException("rsb:item", "Invalid attribute name: '" + p_sAttribute + "'.");
		}

		if (objDetails.prefix == null)
		{
			vctOfValues = findValues(objDetails.localName, p_bSearchInHierarchy);
		}
		else if (objDetails.uriQualified)
		{
			vctOfValues = findValuesByUri(objDetails.localName, objDetails.prefix, p_bSearchInHierarchy);
		}
		else
		{
			vctOfValues = findValues(objDetails.prefix + ":" + objDetails.localName, p_bSearchInHierarchy);
		}

		if (vctOfValues != null)
		{
			if (objDetails.indexed)
			{
				if (vctOfValues.size() >= objDetails.index)
				{
					nCount = 1;
				}
			}
			else
			{
				nCount = vctOfValues.size();
			}
		}

		return nCount;
	}

	/**
	 * Tries, in order, the exact key, any key equal ignoring case, then for unprefixed keys each
	 * default prefix and each stacked prefix as "prefix:key", and finally each child depth-first
	 * if asked; the first hit's live vector is returned.
	 */
	public Vector findValues(String p_sKey, boolean p_bSearchInHierarchy)
	{
		Vector vctValues = null;
		// A node already being searched returns null, so a cycle among children ends instead of
		// recursing forever.
		if (busy)
		{
			return vctValues;
		}

		busy = true;

		int nPos = p_sKey.indexOf(":");
		vctValues = (Vector)attributes.get(p_sKey);
		// Names match without case: scripts read _input.ID for the Id they are given.
		for (Enumeration e = attributes.keys(); vctValues == null && e.hasMoreElements();)
		{
			String sName = (String)e.nextElement();
			if (sName.equalsIgnoreCase(p_sKey))
				vctValues = (Vector)attributes.get(sName);
		}
		if (vctValues == null)
		{
			// Prefixed keys skip these fallbacks, so "p:x" is never tried as "d:p:x".
			if (nPos == -1)
			{
				for (int i = 0; i < defaultPrefixes.size(); i++)
				{
					String sPrefix = (String)defaultPrefixes.elementAt(i);
					// Prefix fallbacks compare case-sensitively, unlike the step above.
					vctValues = (Vector)attributes.get(sPrefix + ":" + p_sKey);
					if (vctValues != null)
					{
						break;
					}
				}
			}
		}

		if (vctValues == null)
		{
			if (nPos == -1)
			{
				for (int i = 0; i < prefixStack.size(); i++)
				{
					String sPrefix = (String)prefixStack.elementAt(i);
					vctValues = (Vector)attributes.get(sPrefix + ":" + p_sKey);
					if (vctValues != null)
					{
						break;
					}
				}
			}
		}

		if (vctValues == null)
		{
			if (p_bSearchInHierarchy)
			{
				for (int i = 0; i < children.size(); i++)
				{
					FeedInfo objNode = (FeedInfo)children.elementAt(i);
					vctValues = objNode.findValues(p_sKey, p_bSearchInHierarchy);
					if (vctValues != null)
					{
						break;
					}
				}
			}
		}

		busy = false;

		return vctValues;
	}

	/**
	 * Tries the key under each prefix this node binds to the URI, then each child in turn, which
	 * resolves the URI against its own bindings; returns the first live vector found, or null.
	 */
	public Vector findValuesByUri(String p_sKey, String p_sUri, boolean p_bSearchInHierarchy)
	{
		Vector vctValues = null;

		if (busy)
		{
			return vctValues;
		}

		busy = true;
		Vector vctPrefixes = findPrefixesForUri(p_sUri);
		for (int i = 0; i < vctPrefixes.size(); i++)
		{
			String sPrefix = (String)vctPrefixes.elementAt(i);
			vctValues = (Vector)attributes.get(sPrefix + ":" + p_sKey);
			if (vctValues != null)
			{
				break;
			}
		}

		if (vctValues == null)
		{
			if (p_bSearchInHierarchy)
			{
				for (int i = 0; i < children.size(); i++)
				{
					FeedInfo objNode = (FeedInfo)children.elementAt(i);
					vctValues = objNode.findValuesByUri(p_sKey, p_sUri, p_bSearchInHierarchy);
					if (vctValues != null)
					{
						break;
					}
				}
			}
		}

		busy = false;

		return vctValues;
	}

	public String getFirstValue(String p_sKey, boolean p_bSearchInHierarchy)
	{
		Vector vctValues;
		vctValues = findValues(p_sKey, p_bSearchInHierarchy);
		// No match and an empty vector both give null.
		if (vctValues == null || vctValues.size() < 1)
		{
			return null;
		}
		else
		{
			return (String)vctValues.elementAt(0);
		}
	}

	public Vector getChildList()
	{
		return children;
	}

	public String getNamespaceUri(String p_sName)
	{
		String sKey = null;
		// The name is normalized as addNamespace normalizes prefixes, so lookups use the stored
		// key form.
		if ((sKey = OperationUtils.normalizePrefix(p_sName)) == null)
		{
			return null;
		}
		return (String)namespaces.get(sKey);
	}

	public Hashtable getNamespaces()
	{
		return namespaces;
	}

	public Vector findAllValues(String p_sKey)
	{
		return findValuesMatching(p_sKey, true);
	}

	public Vector findValuesMatching(String p_sPattern, boolean p_bSearchInHierarchy)
	{
		// Null means every name.
		if (p_sPattern == null)
		{
			p_sPattern = "*:*";
		}

		Hashtable h = new Hashtable();
		// A leading '@' treats the rest as a namespace URI; the pattern must not be empty, since
		// charAt(0) needs a character.
		if (p_sPattern.charAt(0) == '@')
		{
			collectByPrefix(p_sPattern.substring(1), h, p_bSearchInHierarchy);
		}
		else
		{
			AttributeSpec objDetails = AttributeSpec.parse(p_sPattern);
			if (objDetails == null)
			{
				return new Vector();
			}

			collectMatches(objDetails, h, p_bSearchInHierarchy);
		}

		// Names are returned in hashtable order, each once, since the table holds each key only
		// once.
		Vector v = new Vector();
		Enumeration enum1 = h.keys();
		while (enum1.hasMoreElements())
		{
			v.add(enum1.nextElement());
		}

		return v;
	}

	public void popPrefixes(int nCount) throws RSBException
	{
		// Pops from the top; running out throws EmptyStackException after the earlier pops have
		// taken effect.
		for (int i = 0; i < nCount; i++)
		{
			prefixStack.pop();
		}
	}

	public void pushPrefix(String p_objNsPrefix) throws RSBException
	{
		prefixStack.push(p_objNsPrefix);
	}

	public void removeNamespace(String p_sPrefix, String p_sUri) throws RSBException
	{
		if (p_sPrefix == null || p_sPrefix.equals("") || p_sUri == null || p_sUri.equals(""))
		{
			return;
		}

		String sPrefix = OperationUtils.normalizePrefix(p_sPrefix);
		if (sPrefix == null)
		{
			return;
		}

		// Removes the binding only when the prefix is bound to exactly this URI; a mismatch leaves
		// it in place.
		String sUri = (String)namespaces.get(sPrefix);
		if (sUri == null || !sUri.equals(p_sUri))
		{
			return;
		}

		namespaces.remove(sPrefix);
	}

	public boolean trySetValue(String p_sAttributeName, String p_sValue)
	{
		// Like setValue, but a bad name or an index over 4096 gives false instead of an exception.
		try
		{
			boolean result = setValueInternal(p_sAttributeName, p_sValue, true);
			return result;
		}
		catch (RSBException e)
		{
			return false;
		}
	}

	public void setValue(String p_sAttributeName, String p_sValue) throws RSBException
	{
		setValueInternal(p_sAttributeName, p_sValue, false);
	}

	/**
	 * A plain name replaces all values with one (null removes the attribute); an indexed name with
	 * index -1 appends, and any other index sets that 1-based slot or, with null, removes it.
	 */
	private boolean setValueInternal(String p_sAttributeName, String p_sValue, boolean p_bNoThrows) throws RSBException
	{
		AttributeSpec objDetails = AttributeSpec.parse(p_sAttributeName);
		if (objDetails == null)
		{
			if (p_bNoThrows)
			{
				return false;
			}
			throw new RSBException("rsb:item", "Invalid attribute name: '" + p_sAttributeName + "'.");
		}
		else if (objDetails.wildcard)
		{
			if (p_bNoThrows)
			{
				return false;
			}
			throw new RSBException("rsb:item", "Attribute '" + p_sAttributeName + "' is a meta attribute used to find the number of values available. It cannot be set.");
		}

		String name;
		if (objDetails.prefix == null)
		{
			name = objDetails.localName;
		}
		else
		{
			name = objDetails.prefix + ":" + objDetails.localName;
		}

		if (objDetails.indexed)
		{
			Vector vctNewValues = (Vector)attributes.get(name);
			if (vctNewValues == null)
			{
				if (p_sValue == null)
				{
					return false;
				}
				vctNewValues = new Vector();
			}
			if (p_sValue != null)
			{
				if (objDetails.index == -1)
				{
					vctNewValues.add(p_sValue);
				}
				else
				{
					// Bounds the padding loop below: index 5000 is refused before any slots are
					// added.
					if (objDetails.index > 4096)
					{
						if (p_bNoThrows)
						{
							return false;
						}
						throw new RSBException("rsb:item", "An attribute cannot hold more than 4096 values.");
					}

					// Pads with empty strings up to the index: with 1 value and index 4, slots 2
					// and 3 become "" and slot 4 gets the value.
					for (int i = vctNewValues.size(); i < objDetails.index; i++)
					{
						vctNewValues.insertElementAt("", vctNewValues.size());
					}
					vctNewValues.setElementAt(p_sValue, objDetails.index - 1);
				}
				// Needed for a new vector; an existing one was already changed in place.
				attributes.put(name, vctNewValues);
			}
			else if (vctNewValues.size() >= objDetails.index && objDetails.index > 0)
			{
				// Removing shifts later values down: removing slot 1 of [a, b] leaves [b]; the
				// attribute is dropped once empty, and an index past the end changes nothing.
				vctNewValues.removeElementAt(objDetails.index - 1);
				if (vctNewValues.size() == 0)
				{
					attributes.remove(name);
				}
			}
		}
		else
		{
			if (p_sValue != null)
			{
				Vector vctNewValues = new Vector();
				vctNewValues.insertElementAt(p_sValue, 0);
				attributes.put(name, vctNewValues);
			}
			else
			{
				attributes.remove(name);
			}
		}
		// Also true when an indexed removal found nothing to remove.
		return true;
	}

	public void replaceValue(String key, String newValue)
	{
		// Stores under the raw key without parsing, so no prefix handling, index forms or checks
		// apply; null removes the key.
		if (newValue != null)
		{
			Vector c = new Vector();
			c.insertElementAt(newValue, 0);
			attributes.put(key, c);
		}
		else
		{
			attributes.remove(key);
		}
	}

	public void appendValue(String key, String newValue)
	{
		// Raw-key append; a null value is ignored rather than removing anything.
		if (newValue != null)
		{
			Vector c = (Vector)attributes.get(key);
			if (c == null)
			{
				c = new Vector();
			}
			c.add(newValue);
			attributes.put(key, c);
		}
	}

	public void setValues(String key, Vector newValues)
	{
		// Stores the given vector itself, so later changes by the caller show through; merge and
		// copy pass fresh copies, so their results share no value vectors with the source.
		if (newValues != null)
		{
			attributes.put(key, newValues);
		}
		else
		{
			attributes.remove(key);
		}
	}

	public void setChildren2(Vector children)
	{
		this.children = children;
	}

	public Vector getDefaultPrefixes()
	{
		return defaultPrefixes;
	}

	public void setAttributes(Hashtable attributes)
	{
		this.attributes = attributes;
	}

	public static FeedInfo copy(FeedInfo p_objSource, boolean p_bIncludeChildren) throws RSBException
	{
		if (p_objSource == null)
		{
			return null;
		}

		// The copy is named "anonymous" and gets neither default prefixes nor a prefix stack;
		// children, when included, are the same node objects as the source's.
		FeedInfo objCopy = new FeedInfo();
		Hashtable namespaces = p_objSource.getNamespaces();
		Enumeration enum1 = namespaces.keys();
		while (enum1.hasMoreElements())
		{
			String key = (String)enum1.nextElement();
			String value = (String)namespaces.get(key);
			objCopy.addNamespace(key, value);
		}

		enum1 = p_objSource.attributes.keys();
		while (enum1.hasMoreElements())
		{
			String sAttributeName = (String)enum1.nextElement();
			Vector vctValues = (Vector)p_objSource.attributes.get(sAttributeName);
			objCopy.setValues(sAttributeName, new Vector(vctValues));
		}
		if (p_bIncludeChildren)
		{
			for (int i = 0; i < p_objSource.children.size(); i++)
			{
				FeedInfo objNode = (FeedInfo)p_objSource.children.elementAt(i);
				objCopy.children.add(objNode);
			}
		}

		return objCopy;
	}

	@Override
	public String toString()
	{
		// Emits one "name=v1, v2" line ending in " \r\n" per name matching "*"; values are looked
		// up again with a hierarchy search, so a name on several nodes shows the first node's
		// values.
		StringBuffer sBuff = new StringBuffer();
		Vector vctNames = findAllValues("*");
		for (int i = 0; i < vctNames.size(); i++)
		{
			String sName = (String)vctNames.get(i);
			sBuff.append(sName).append("=");
			Vector vctValues = findValues(sName, true);
			for (int j = 0; j < vctValues.size(); j++)
			{
				sBuff.append((String)vctValues.get(j));
				if (j != vctValues.size() - 1)
				{
					sBuff.append(", ");
				}
			}
			sBuff.append(" \r\n");
		}
		return sBuff.toString();
	}
}
