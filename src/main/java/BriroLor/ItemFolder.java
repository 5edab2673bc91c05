package BriroLor;

/**
 * The owner of ResourceItems: it hears when an item's title changes.
 */
public interface ItemFolder
    {
    /**
     * Called with the item whose title has changed.
     */
    void
    itemChanged (ResourceItem item);
    }
