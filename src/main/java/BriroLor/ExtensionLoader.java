/*
 * Turns a name into a formatter or operation object by looking it up in the registry supplied by
 * an ExtensionContext. Each of the four public load methods calls findExtension with a kind
 * number, throws RSBException when nothing is found, and casts the result. findExtension tries
 * several name forms, then either instantiates the entry's class or builds a CompoundOperation
 * from the entry's script and name. loadClass is a separate path that resolves a class name
 * through this class's loader and logs, rather than throws, when the class is missing.
 */
package BriroLor;

import belvomex.RSBException;
import belvomex.RSBFeedFormatter;
import belvomex.RSBFormatter;
import belvomex.RSBItemFormatter;
import belvomex.RSBOperation;

public class ExtensionLoader
{
	public static final String FEED_FORMATTER_PREFIX = "belvomex.feedformatters.";
	public static final String FORMATTER_PREFIX = "belvomex.formatters.";
	public static final String ITEM_FORMATTER_PREFIX = "belvomex.itemformatters.";

	/**
	 * These kind codes are passed to ExtensionRegistry.find; the load methods pass the matching
	 * literals 1 to 4.
	 */
	public static final int FEED_FORMATTER_KIND = 4;
	public static final int FORMATTER_KIND = 2;
	public static final int ITEM_FORMATTER_KIND = 3;
	public static final int OPERATION_KIND = 1;

	private LogWriter log;

	public static Object instantiate(Class type) throws InstantiationException, IllegalAccessException
	{
		// Class.newInstance needs an accessible no-argument constructor and passes on any
		// exception that constructor throws.
		return type.newInstance();
	}

	public ExtensionLoader()
	{
	}


	/**
	 * Only the log is kept; name and flag are not used.
	 */
	public ExtensionLoader(String name, boolean flag, LogWriter log)
	{
		this.log = log;
	}


	Class loadClass(String className)
	{
		try
		{
			return Class.forName(className, true, getClass().getClassLoader());
		}
		catch (ClassNotFoundException ex)
		{
			if (log != null)
			{
				log.logError("Error while looking up extension class", ex);
			}
			// An unknown class yields null, so callers must check the result.
			return null;
		}
	}


	public RSBFeedFormatter loadFeedFormatter(String name, ExtensionContext context)
			throws RSBException
	{
		Object extension = findExtension(name, 4, context);
		if (extension == null)
		{
			throw (new RSBException("rsb:load_formatter", "The formatter '" + name + "' could not be found."));
		}
		// The cast throws ClassCastException if the registry entry produces an object of another
		// type.
		return (RSBFeedFormatter) extension;
	}


	public RSBFormatter loadFormatter(String name, ExtensionContext context)
			throws RSBException
	{
		Object extension = findExtension(name, 2, context);
		if (extension == null)
		{
			throw (new RSBException("rsb:load_formatter", "The formatter '" + name + "' could not be found."));
		}
		return (RSBFormatter) extension;
	}


	public RSBItemFormatter loadItemFormatter(String name, ExtensionContext context)
			throws RSBException
	{
		Object extension = findExtension(name, 3, context);
		if (extension == null)
		{
			throw (new RSBException("rsb:load_formatter", "The formatter '" + name + "' could not be found."));
		}
		return (RSBItemFormatter) extension;
	}


	public RSBOperation loadOperation(String name, ExtensionContext context)
			throws RSBException
	{
		Object extension = findExtension(name, 1, context);
		if (extension == null)
		{
			throw (new RSBException("rsb:load_operation", "The operation '" + name + "' could not be found."));
		}
		return (RSBOperation) extension;
	}


	Object findExtension(String name, int kind, ExtensionContext context)
			throws RSBException
	{
		// Formatter kinds 2, 3 and 4 are looked up by prefix plus lowercased name, then prefix
		// plus the name as given, then the bare name. Operations use "belvomex." plus the resolved
		// name, then the resolved name alone.
		ExtensionRegistry registry = context.getRegistry();
		// When XmlUtil.resolveName returns null, the name as given is used; the resolved name only
		// affects the operation lookup.
		String resolvedName = XmlUtil.resolveName(name);
		if (resolvedName == null)
		{
			resolvedName = name;
		}
		ExtensionEntry entry = null;
		if (entry == null && (kind == 2 || kind == 3 || kind == 4))
		{
			String prefix = "";
			if (kind == 2)
			{
				prefix = FORMATTER_PREFIX;
			}
			else if (kind == 3)
			{
				prefix = ITEM_FORMATTER_PREFIX;
			}
			else if (kind == 4)
			{
				prefix = FEED_FORMATTER_PREFIX;
			}
			// For example, the name Html with kind 2 is tried as belvomex.formatters.html, then
			// belvomex.formatters.Html, then Html.
			entry = registry.find(prefix + name.toLowerCase(), kind);
			if (entry == null)
			{
				entry = registry.find(prefix + name, kind);
			}
			if (entry == null)
			{
				entry = registry.find(name, kind);
			}
		}
		else
		{
			entry = registry.find("belvomex." + resolvedName, kind);
			if (entry == null)
			{
				entry = registry.find(resolvedName, kind);
			}
		}
		if (entry != null)
		{
			try
			{
				// A class entry takes precedence over a script entry; an entry with neither a
				// class nor both a script and a name yields null, which the load methods report as
				// not found.
				if (entry.type != null)
				{
					return instantiate(entry.type);
				}
				if (null == entry.script || null == entry.name)
				{
					return null;
				}
				return new CompoundOperation(entry.script, entry.name);
			}
			catch (Exception ex)
			{
				// Any failure while creating the object, including one from its constructor, is
				// passed to the log and rethrown as RSBException with code rsb:load_operation, for
				// formatters as well.
				log.logError("Error while instantiating operation/formatter object", ex);
				throw (new RSBException("rsb:load_operation", "Unable to instantiate class " + name + ". " + ex.getMessage()));
			}
		}
		return null;
	}
}
