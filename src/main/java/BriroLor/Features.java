package BriroLor;

import java.util.Hashtable;

/**
 * Optional behaviours a product turns on by name.
 */
public class Features {
    /**
     * The features of this driver: none. Its connection properties are the fixed list that the
     * driver sets, so they are not read from sys_connect.rsd ("HasDynamicProperty").
     */
    public static final Features defaults = new Features(new String[0]);

    private final Hashtable enabled = new Hashtable();

    public Features(String[] names) {
        for (int i = 0; i < names.length; i++)
            enabled.put(names[i].toLowerCase(), Boolean.TRUE);
    }

    public boolean isEnabled(String name) {
        return name != null && enabled.containsKey(name.toLowerCase());
    }
}
