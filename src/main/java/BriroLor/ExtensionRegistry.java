package BriroLor;

import java.lang.reflect.Modifier;
import java.util.Hashtable;

import belvomex.RSBFeedFormatter;
import belvomex.RSBFormatter;
import belvomex.RSBItemFormatter;
import belvomex.RSBOperation;

/**
 * Finds extensions by full name: operations defined in scripts, as registered, and classes on
 * the class path that implement the interface of the kind asked for.
 */
public class ExtensionRegistry {
  private static final Class[] KIND_TYPES = {null, RSBOperation.class, RSBFormatter.class, RSBItemFormatter.class, RSBFeedFormatter.class};

  private Hashtable entries = new Hashtable();

  /** Registers an operation written in script under its name. */
  public synchronized void register(String name, String scriptPath) {
    entries.put(key(name, ExtensionLoader.OPERATION_KIND), new ExtensionEntry(scriptPath, name));
  }

  public synchronized ExtensionEntry find(String name, int kind) {
    if (name == null || kind < 1 || kind >= KIND_TYPES.length)
      return null;
    String key = key(name, kind);
    ExtensionEntry entry = (ExtensionEntry) entries.get(key);
    if (entry == null) {
      Class type = loadClass(name);
      if (type == null || !KIND_TYPES[kind].isAssignableFrom(type) || type.isInterface() || Modifier.isAbstract(type.getModifiers()))
        return null;
      entry = new ExtensionEntry(type, kind);
      entries.put(key, entry);
    }
    return entry;
  }

  private static Class loadClass(String name) {
    try {
      return Class.forName(name, false, ExtensionRegistry.class.getClassLoader());
    } catch (ClassNotFoundException | LinkageError e) {
      return null;
    }
  }

  private static String key(String name, int kind) {
    return kind + ":" + name;
  }
}
