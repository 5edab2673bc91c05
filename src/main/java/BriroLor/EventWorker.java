/*
 * Drains a queue of EventRequest objects that other code fills. A request is removed under the
 * queue's lock and run outside it, so producers can add more meanwhile. Requests wait until the
 * public activated flag is true.
 */
package BriroLor;

import java.io.File;
import java.util.Vector;

import belvomex.RSBContext;

/**
 * Runs queued events one after another once activated; a failed event is reported to the log
 * event script. The thread ends when the queue stays empty for a while.
 */
class EventWorker implements Runnable {
  private static final long IDLE_MILLISECONDS = 30000;

  public boolean activated;
  private ScriptServer server;
  private Vector queue;
  private String logPath;

  EventWorker(ScriptServer server, Vector queue, String logPath) {
    this.server = server;
    this.queue = queue;
    this.logPath = logPath;
  }

  public void run() {
    while (true) {
      EventRequest request;
      synchronized (queue) {
        // Waits up to 30 seconds when idle. After the wait, an empty queue ends the thread, while
        // a filled but inactive queue loops back to wait again.
        if (queue.isEmpty() || !activated)
          SyncUtil.waitOn(queue, IDLE_MILLISECONDS);
        if (queue.isEmpty() || !activated) {
          if (queue.isEmpty())
            return;
          continue;
        }
        request = (EventRequest) queue.remove(0);
      }
      runRequest(request);
    }
  }

  private void runRequest(EventRequest request) {
    // Collects the items the script pushes so that the callback receives them all at the end.
    ResultBuffer results = new ResultBuffer(null);
    results.setCollecting(true);
    try {
      RSBContext script = server.createContext(results, null, null);
      if (request.args != null)
        server.bindParams(script, request.args);
      script.call(request.path);
      if (request.callback != null)
        request.callback.accept(results.getResults());
    } catch (Exception ex) {
      // Failures are logged by running the log script as a new request. This is skipped for the
      // log event itself, so a failing log script cannot recurse, and when that file is missing.
      if (!request.eventName.equalsIgnoreCase("log") && new File(logPath).exists()) {
        NamespaceAttributes log = new NamespaceAttributes();
        log.replaceValue("message", "Exception caused when trying to execute the event " + request.eventName + ".\n" + CryptoException2.getDetails(ex));
        log.replaceValue("type", "error");
        log.replaceValue("timestamp", XmlUtil.timestamp());
        runRequest(new EventRequest(logPath, "log", log, null));
      }
    }
  }
}
