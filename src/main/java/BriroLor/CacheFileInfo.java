package BriroLor;

/**
 * Where a cached result goes: a cache file, or a memory key kept for some minutes (negative:
 * without end).
 */
class CacheFileInfo {
  String file;
  String key;
  int durationMinutes = -1;
  String priority;

  CacheFileInfo(String key, int durationMinutes, String priority) {
    this.key = key;
    this.durationMinutes = durationMinutes;
    this.priority = priority;
  }

  CacheFileInfo(String file, RequestContext context) {
    this.file = file;
    // Makes the file's folder up front, before any output is cached.
    CacheUtil.checkFile(context, file);
  }

  long expires() {
    // Computed in long. For example, 5 minutes gives now + 300000 ms, and a negative duration
    // gives Long.MAX_VALUE.
    return durationMinutes < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + durationMinutes * 60000L;
  }
}
