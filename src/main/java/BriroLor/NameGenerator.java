package BriroLor;

/**
 * Names the elements of a generated response after the data source that serves the request.
 */
class NameGenerator {
  /** The current data source's name, or an empty prefix outside a request. */
  static String prefix() {
    DataSourceConfig config = ContextHolder.current();
    // A config without a name also gives the empty prefix, so callers never get null.
    return config == null || config.getName() == null ? "" : config.getName();
  }
}
