package BriroLor;

/**
 * An event queued to run in the background: its script, name, arguments and the callback that
 * gets its results.
 */
class EventRequest {
  String path;
  String eventName;
  NamespaceAttributes args;
  /**
   * May be null. The results are then not passed on.
   */
  VectorCallback callback;

  EventRequest(String path, String eventName, NamespaceAttributes args, VectorCallback callback) {
    this.path = path;
    this.eventName = eventName;
    this.args = args;
    this.callback = callback;
  }
}
