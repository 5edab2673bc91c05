package BriroLor;

import java.io.File;
import java.util.Hashtable;

/**
 * Where rsb:cache keeps its results: files named by the script (relative to the script's
 * folder) and, for cache keys, a table in memory with an expiry per entry.
 */
class CacheUtil {
  /**
   * Shared by every request, and Hashtable locks each put. Each value holds the data and its
   * expiry in milliseconds.
   */
  private static final Hashtable memory = new Hashtable();

  /** Keeps the keys of one web application apart from another's. */
  static String getKeyPrefix() {
    DataSourceConfig config = ContextHolder.current();
    // For example, a config named sales gives rsb_sales. Without a config or a name the prefix is
    // rsb.
    return config == null || config.getName() == null ? "rsb" : "rsb_" + config.getName();
  }

  static String resolveCacheFile(RequestContext context, String fileName) {
    File file = new File(fileName);
    // A relative name goes under the script's folder. Without a script path, getAbsolutePath
    // resolves it against the working directory.
    if (!file.isAbsolute() && context.script != null && context.script.path != null) {
      File folder = new File(context.script.path).getAbsoluteFile().getParentFile();
      if (folder != null)
        file = new File(folder, fileName);
    }
    return file.getAbsolutePath();
  }

  /** Makes the folder the cache file goes to. */
  static void checkFile(RequestContext context, String fileName) {
    File folder = new File(resolveCacheFile(context, fileName)).getParentFile();
    // The folder is made only when it is missing.
    if (folder != null && !folder.isDirectory())
      folder.mkdirs();
  }

  static void put(String key, byte[] data, long expires) {
    memory.put(key, new Object[] {data, Long.valueOf(expires)});
  }
}
