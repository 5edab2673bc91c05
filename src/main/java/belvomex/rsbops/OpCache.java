package belvomex.rsbops;

import BriroLor.RequestContext;
import BriroLor.InfoWriter;
import BriroLor.ExtensionLoader;
import BriroLor.Operation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import belvomex.RSBException;
import belvomex.RSBFeedFormatter;
import belvomex.RSBFormatter;
import belvomex.RSBItemFormatter;
import belvomex.RSBOperation;

/**
 * Holds the connector and type entries read from an ExtensionRegistry and turns them into .info
 * text for each connector. Only the (path, connection) constructor creates the registry, and
 * generateCache needs it.
 */
public class OpCache {

    /**
     * The path specifing the file 
     */
    private String path = null;
    
    /**
     * The connection to BelvoMex
     */
    private RequestContext connection = null;

    /**
     * The registry
     */
    private ExtensionRegistry registry = null;

    
    /** 
     * The hashtable containing the connector entries
     */
    private Hashtable operations;

    
    /**
     * The type entries keyed by their full name
     */
    private Hashtable typeEntries;
    
    private Hashtable pendingTable;
    
    private Hashtable reserveTable;
    
    private Hashtable auxTable;

    
    /**
     * Constructor taking no arguments
     */
    public OpCache() {

        operations = new Hashtable();
        typeEntries = new Hashtable();
        pendingTable = new Hashtable();
        reserveTable = new Hashtable();
        auxTable = new Hashtable();
                
    }
    
    /**
     * Constructor taking a path
     */
    public OpCache(String path) {
        
        this.path = path;

        operations = new Hashtable();
        typeEntries = new Hashtable();
        pendingTable = new Hashtable();
        reserveTable = new Hashtable();
        auxTable = new Hashtable();
                        
    }

    /**
     * Constructor taking a path and a connection as the arguments
     */
    public OpCache(String path, RequestContext connection) {
        
        this.path = path;
        this.connection = connection;

        operations = new Hashtable();
        typeEntries = new Hashtable();
        pendingTable = new Hashtable();
        reserveTable = new Hashtable();
        auxTable = new Hashtable();
                
        // The registry is loaded once here, so generateCache sees what the connection offered at
        // construction time.
        registry = new ExtensionRegistry();
        registry.loadRegistry(connection);
        
    }
    
    
    /** 
     * Populates the hashtables from the registry and returns the number of operations
     */
    public int generateCache() throws IOException, RSBException {
        
        ConnectorEntry js[] = registry.getConnectors();
        for(int i = 0; i < js.length; i++) {
            // Each connector is stored as its own key, so the table acts as a set. An entry equal
            // to one already present does not add a second copy.
            operations.put(js[i], js[i]);
        }
        
        TypeEntry e[] = registry.getOperations();
        for(int i = 0; i < e.length; i++) {
            // The first entry for a full name wins, and later entries with the same name are
            // skipped.
            if(!typeEntries.containsKey(e[i].getFullName())) {
                typeEntries.put(e[i].getFullName(), e[i]);
            }
        }
        
        registry.getFormatters();
        registry.getItemFormatters();
        registry.getFeedFormatters();
            
        // This counts every entry the registry returned, including skipped duplicates, so it can
        // be larger than typeEntries.size().
        return e.length;

    }

    /** 
     * Serializes the given connector together with its operations
     * @param connectorName the name of the connector
     * @return the serialized connector, or null if the connector is not known.
     */
    public String serialize(String connectorName) throws IOException, RSBException {
        boolean ok = false;
        String s = "";
        
        // Hashtable enumeration order is undefined. Only the first connector whose name matches
        // exactly, case included, supplies the header.
        Enumeration e = operations.elements();
        while(e.hasMoreElements()) {
            ConnectorEntry conn = (ConnectorEntry) e.nextElement();
            if(conn.getName().equals(connectorName)) {
                s += InfoWriter.connectorHeader(connection, conn.getPath());
                ok = true;
                break;
            }
        }
        if(!ok) {
            return null;
        }
        else {
            // Sorting by full name keeps the operation order in the output the same on every run.
            Map.Entry e2[] = getSortedHashtableByKey(typeEntries);
            for(int i = 0; i < e2.length; i++) {
                TypeEntry te = (TypeEntry) e2[i].getValue();
                String fullName = te.getFullName();
                String moduleName = te.getLibrary();
                String shortName = te.getShortName();
                // find the ops belonging to the connector
                if(fullName.toLowerCase().indexOf(connectorName.toLowerCase()) == 0) {
                    s += InfoWriter.operationHeader(fullName, shortName, moduleName);
                    Operation op = new Operation(fullName);
                    op.setInfo(getOpInfo(te));
                    op.bind(connection);
                    s += op.toXml();
                    
                    // Closes the operation element that operationHeader opened.
                    s += "\n</rsb:operation>\n";
                }                
            }
            
        }
        
        // Closes the connector element that connectorHeader opened.
        s += "</rsb:connector>\n\n";
        
        return s;        
    }
    
    
    
    /**
     * Writes the serialized connectors to .info files
     */
    public void cacheToFile () throws IOException, RSBException {
        
        Enumeration e = operations.elements();
        while(e.hasMoreElements()) {
            ConnectorEntry conn = (ConnectorEntry) e.nextElement();
            String s = serialize(conn.getName());
            if(s == null) {
                continue;
            }
            else {
                // Keeps the directory up to and including the last backslash, so "C:\x\a.jar"
                // gives "C:\x\". With no backslash, lastIndexOf gives -1, substring(0, 0) is
                // empty, and the files are relative to the working directory.
                String infoFile = conn.getPath().substring(0, conn.getPath().lastIndexOf("\\") + 1);
                String fileName = infoFile + conn.getName() + ".dll";
                infoFile += conn.getName() + ".info";
                // The .info file is written only when no <name>.dll exists beside the connector.
                if(!(new File(fileName).exists())) {
                    FileOutputStream fos = new FileOutputStream(infoFile);
                    // getBytes() encodes with the platform default charset.
                    fos.write(s.getBytes());
                    fos.close();
                }

            }            
        }        
    }
    
    
    /**
     * Get an instance of the given operation as an RSBOperation. It will call the constructor.
     */
    private RSBOperation getOp(TypeEntry e) throws RSBException {
        
        RSBOperation op = null;
        try {
            // Any Throwable, Errors included, becomes an RSBException, and the cause is not kept.
            op = (RSBOperation) ExtensionLoader.instantiate(Class.forName(e.getFullName()));
        }
        catch(Throwable t) {
            throw new RSBException("rsb:getinfo", "Could not load operation " + e.getFullName());
        }
        
        return op;
        
    }

    /**
     * Instantiates the given operation and returns its info
     */
    private String getOpInfo(TypeEntry e) throws RSBException {
        
        RSBOperation op = null;
        try {
            op = (RSBOperation) ExtensionLoader.instantiate(Class.forName(e.getFullName()));
        }
        catch(Throwable t) {
            throw new RSBException("rsb:getinfo", "Could not load operation " + e.getFullName());
        }
        
        return op.info();

    }

    /**
     * Instantiates the given formatter and returns its info
     */
    private String getFmatInfo(TypeEntry e) throws RSBException {
        
        Object op = null;
        try {
            op = ExtensionLoader.instantiate(Class.forName(e.getFullName()));
            // The entry type picks which formatter interface to cast to. A ClassCastException here
            // is reported as "Could not load operation". TYPE_OPERATION and unknown types fall
            // through to "Invalid formatter type".
            switch(e.getType()) {
                case TypeEntry.TYPE_ATTRIBUTE:
                    return ((RSBFormatter) op).info();
                case TypeEntry.TYPE_ITEM:
                    return ((RSBItemFormatter) op).info();
                case TypeEntry.TYPE_FEED:
                    return ((RSBFeedFormatter) op).info();
                default:
                    break;
            }
        }
        catch(Throwable t) {
            throw new RSBException("rsb:getinfo", "Could not load operation " + e.getFullName());
        }
        
        throw new RSBException("rsb:getinfo", "Invalid formatter type");

    }
    
      
    /**
     * Sorts all the entries in an hashtable by Key and returns an array of the sorted objects.
     * @param h - the hashtable
     * @return an array of the entries sorted by key
     */
    public static Map.Entry [] getSortedHashtableByKey(Hashtable h) {
      // Every key must be Comparable to every other key, or the sort throws ClassCastException. An
      // empty table gives an empty array.
      Set set = h.entrySet();      
      Map.Entry[] entries = (Map.Entry[]) set.toArray(new Map.Entry[set.size()]);      
      Arrays.sort(entries, new Comparator() {             
        public int compare(Object o1, Object o2) {          
          Object v1 = ((Map.Entry) o1).getKey();          
          Object v2 = ((Map.Entry) o2).getKey();
          return ((Comparable) v1).compareTo(v2);          
        }          
      });              
      return entries;            
    }   
            
  
}
