/*
 * Runs event scripts, which are .rsb files under an events directory, either inline or by queueing
 * them for a background EventWorker. The constructor chooses the directory and builds the request
 * queue and the worker, which share one Vector. execute runs a script in a fresh context and
 * returns the collected results. executeAsync wraps the script in an EventRequest, adds it to the
 * queue, and starts or signals the worker thread. Both methods report a failure by running the
 * "log" event with message, type and timestamp attributes.
 */
package BriroLor;

import java.io.File;
import java.util.Vector;

import belvomex.RSBContext;

public class EventManager {
    private String eventsDirectory;
    private String defaultDirectory;
    private String fallbackPath;
    public static final String EVENTS_DIR = "events";
    public ScriptServer server = null;

    public EventManager(ScriptServer svr) {
        DataSourceConfig webConfig = ContextHolder.current();
        // Directory precedence is the configured "~/events" option, then <root>/events, then
        // ./events.
        if (webConfig != null)
            eventsDirectory = webConfig.getOption("~/" + EVENTS_DIR);
        else if (svr.getRootDirectory() != null)
            eventsDirectory = XmlUtil.combinePath(svr.getRootDirectory(), EVENTS_DIR);
        else
            eventsDirectory = XmlUtil.combinePath(".", EVENTS_DIR);

        server = svr;
        // The queue must exist before the worker is built, because the worker receives this same
        // Vector together with the path of log.rsb.
        queue = new Vector();
        String logPath = XmlUtil.combinePath(eventsDirectory, "log.rsb");
        eventRunner = new EventWorker(svr, queue, logPath);
    }

    public void activate() {
        // The flag is set while holding the queue monitor, the same lock that executeAsync holds
        // when it adds requests and starts the thread.
        synchronized(queue) {
            eventRunner.activated = true;
        }
    }

    public Vector execute(String eventName, NamespaceAttributes args) {
        try {
            // Null means nothing ran: the name was empty, there was no server, or (below) no
            // script file exists.
            if (eventName == null || eventName.length() < 1 || server == null)
                return null;

            ResultBuffer rs = new ResultBuffer(null);
            rs.setCollecting(true);

            RSBContext script = server.createContext(rs, null, null);
            RequestContext context = ((ExecutionArgs)script).getRequestContext();

            String path = XmlUtil.resolvePath(context, eventsDirectory, eventName);
            // A name such as "audit" resolves to audit.rsb, while a name already ending in .rsb is
            // left as is.
            if (!path.endsWith(".rsb"))
                path += ".rsb";

            File f = new File(path);
            if (!f.exists())
                return null;

            context.page.unlocked = true;

            server.bindParams(script, new ParamView(args));

            script.call(path);

            return rs.getResults();
        }
        catch (Throwable ex) {
            // The "log" event itself is never logged on failure, so a failing log script cannot
            // call itself again.
            if (!eventName.toLowerCase().equals("log")) {
                NamespaceAttributes attr = new NamespaceAttributes();
                attr.replaceValue("message", "Exception caused when trying to execute the event " + eventName + ".\n" + CryptoException2.getDetails(ex));
                attr.replaceValue("type", "error");
                attr.replaceValue("timestamp", XmlUtil.timestamp());
                execute ("log", attr);
            }
        }

        return null;
    }
    
    public void executeAsync(String eventName, NamespaceAttributes args, VectorCallback callback) {                    
        // During shutdown nothing is queued and the callback is not called.
        if (XmlUtil.isShutdown()) 
            return;

        try {
            if (eventName == null || eventName.length() < 1 || server == null) {
                callback.accept(null);
                return;
            }

            ResultBuffer rs = new ResultBuffer(null);

            RSBContext script = server.createContext(rs, null, null);
            RequestContext context = ((ExecutionArgs)script).getRequestContext();

            String path = XmlUtil.resolvePath(context, eventsDirectory, eventName);
            if (!path.endsWith(".rsb"))
                path += ".rsb";

            File f = new File(path);
            // A missing script returns without calling the callback, unlike the empty-name case
            // above, which passes null.
            if (!f.exists())
                return;

            EventRequest request = new EventRequest(path, eventName, args, callback);
            synchronized(queue) {
                queue.add(request);

                // The worker thread is created lazily, and a new one replaces a thread that has
                // ended. The queue is signalled on every add, still under the lock.
                if (worker == null || !worker.isAlive()) {
                    worker = new Thread(eventRunner);
                    worker.start();
                }
                SyncUtil.signal((Object) queue);
            }
        }
        catch (Throwable ex) {
            if (!eventName.toLowerCase().equals("log")) {
                NamespaceAttributes attr = new NamespaceAttributes();
                attr.replaceValue("message", "Exception caused when trying to execute the event " + eventName + ".\n" + CryptoException2.getDetails(ex));
                attr.replaceValue("type", "error");
                attr.replaceValue("timestamp", XmlUtil.timestamp());
                // The failure is logged through the queue as well, with the same callback.
                executeAsync ("log", attr, callback);
            }
        }
    }

    /**
     * State shared with the worker. The queue is also the lock under which requests are added and
     * the thread is replaced.
     */
    private EventWorker eventRunner = null;
    private Vector queue = null;
    private Thread worker = null;
}
