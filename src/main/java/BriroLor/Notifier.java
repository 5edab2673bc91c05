/*
 * Every method, including the constructor, has an empty body, so creating or calling a Notifier
 * changes no state; start and stop are package-private.
 */
package BriroLor;

import java.util.List;

import belvomex.RSBItem;

/**
 * A notifier whose methods do nothing.
 */
public class Notifier {

    public Notifier(String name, String value)
    {
    }

    public void addItems(String key, List<RSBItem> values)
    {
    }

    public void setEnabled(boolean enabled)
    {
    }

    void start()
    {
    }

    void stop()
    {
    }

    public void setTitle(String title)
    {
    }

    public void addEntry(String name, String value)
    {
    }
}
