package BriroLor;

import java.util.Hashtable;

/**
 * Loads and saves arrays of tables by name.
 */
interface TableStore {

    /**
     * Loads the tables stored under the given name
     */
    Hashtable[] load(String name);

    /**
     * Saves the tables under the given name
     */
    void save(String name, Hashtable[] tables);
}
