/*
 * Handles the profile operation. exec reads the action and the current user, and answers a get
 * from a static per-user cache when it can. Otherwise it runs a profile query through
 * ProfileDatabase, copies the profile: attributes of the first row into the output item and stores
 * a copy in the cache. Every instance shares the cache, which one read-write lock guards.
 * Connection settings are added as profile:<key> only after caching, so they never enter the
 * cache, and the item is then pushed.
 */
package belvomex.rsbops;

import BriroLor.ExecutionArgs;
import BriroLor.ProfileSettings;
import BriroLor.RequestContext;
import BriroLor.DataSourceConfig;
import BriroLor.ContextHolder;
import BriroLor.ProfileDatabase;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBItem;
import belvomex.RSBOperation;

public class Profile implements RSBOperation {

    public static final String operationName = "RSBProfileOperation";

    public static final String adminUsersName = "admin_users";    
    
    /**
     * The current profile user
     */
    private String userName = null;
    
    /**
     * A cache of all users and their profile values
     */
    private static Hashtable userItems = new Hashtable();
    /**
     * One lock pair guards the shared static cache: many get requests can read at once, while
     * storing a result takes the exclusive write lock.
     */
    private static final ReadWriteLock cacheLock = new ReentrantReadWriteLock();
    private static final Lock readLock = cacheLock.readLock();
    private static final Lock writeLock = cacheLock.writeLock();
    
    /**
     * The default Constructor
     */
    public Profile() {
        // this is a blank constructor
    }

      
    /**
     * Returns a string defining the operation
     */
    public String info() {
        return "<rsb:info desc='Manages BelvoMex profile settings.'>" +
        	"<ns prefix='profile' name='http://www.belvomex.com/ns?ProfileOps/v1'/>" +
            "<input name=action desc='The action to be performed on the profile.' values='get, update, delete, replace'" +
              " default='get' req='true'/>" +
            "<input name=profile:* desc='The profile attribute to be manipulated.'/>" +
            "<output name=profile:* desc='The profile as a result of the action.'/>" +
            "</rsb:info>";
    }
    

    /**
     * Executes the operation and fires an item.
     * @param context - the execution context for the operation containing the inputs, outputs, and other settings.
     */
    public void exec(RSBContext context) throws RSBException {
        RequestContext ectx = ((ExecutionArgs) context).getRequestContext();

        // get the config settings
        Hashtable h = new ProfileSettings(ectx.getSettings().profileConnection).toHashtable();
        
        // get the output
        RSBItem item = context.getOutputItem();
        
        // Null unless the current data source config is read-only; a null or empty user selects
        // the "_global" cache slot.
        String user = this.getCurrentUser();
        String action = context.getInput("action");
        
        boolean gotFromCache = false;

        // try the cache first
        readLock.lock();
        try {
            // Only a get is served from cache; update, delete and replace always reach the
            // database even when an entry exists.
            if(action.toLowerCase().equals("get") && user != null && user.length() > 0 
                    && userItems.containsKey(user)) {
                item.copyFrom((RSBItem) userItems.get(user));
                gotFromCache = true;
            }
            else if(action.toLowerCase().equals("get") && (user == null || user.length() == 0) 
                    && userItems.containsKey("_global")) {
                item.copyFrom((RSBItem) userItems.get("_global"));
                gotFromCache = true;
            }
        }
        finally {
            // The read lock is released before the write lock is taken below, because a
            // ReentrantReadWriteLock cannot upgrade a held read lock to a write lock.
            readLock.unlock();
        }

        if(!gotFromCache) {            
            // instantiate a new one
            ProfileDatabase db = new ProfileDatabase(ectx.getSettings().profileConnection, ectx.getSettings().profileProvider);

            // filter
            RSBItem rsbfilter = db.createFilter();
            // The filter starts from all input attributes, then user and action are set over them,
            // so inputs named user or action are replaced.
            rsbfilter.copyFrom(context.getInputItem());
            rsbfilter.setAttr("user", user);
            rsbfilter.setAttr("action", action);

            db.execute("profile", rsbfilter);

            // get the rows
            RSBItem [] rows = db.getRows();

            // make the output
            if(rows == null) {
                // A null result is an error; an empty array is not, and leaves the item without
                // database profile attributes, yet that item is still cached.
                throw new RSBException("rsbProfile", "An unexpected exception happened in profile event.");
            }
            else if(rows != null && rows.length > 0) {
                // we got our profile
                RSBItem row = rows[0];

                for(int i = 0 ; i < row.listAttrs().length; i++) {
                    String s = row.listAttrs()[i];
                    // Only profile:-prefixed attributes are copied; for a row holding user and
                    // profile:theme, only profile:theme reaches the output.
                    if(s.startsWith("profile:")) {
                        item.setAttr(s, row.getAttr(s));
                    }
                }
            }

            // cache
            writeLock.lock();            
            try {
                // Every miss is cached, including update, delete and replace, so a later get for
                // the same user returns this result; a fresh item holds the copy so the settings
                // added below stay out of the cache.
                if(user == null || user.length() == 0) {
                    RSBItem next = context.createItem();
                    next.copyFrom(item);
                    userItems.put("_global", next);
                }
                else if(user != null && user.length() > 0) {                 
                    RSBItem next = context.createItem();
                    next.copyFrom(item);
                    userItems.put(user, next);
                }                    
            }
            finally {
                writeLock.unlock();
            }            
        }
        
        // now add the connection profile
        Enumeration e = h.keys();
        // These settings are added on every call, whether the cache answered or not, after the
        // database or cached values.
        while(e.hasMoreElements()) {
            String s = (String) e.nextElement();
            item.setAttr("profile:" + s, (String) h.get(s));
        }

        // push
        context.pushItem();                    
    }
    

    /**
     * Returns the current profile user.
     * 
     * @return the name of the current profile user
     */
    private String getCurrentUser() {
        
        String user = null; 
        
        DataSourceConfig config = ContextHolder.current();
        if(config != null && config.isReadOnly()) {
            // get the user
            user = config.getHost();
        }
        
        return user;
        
    }

    
}
