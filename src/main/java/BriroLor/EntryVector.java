/*
 * Vector that mirrors each list operation onto the "entry" children of an XmlNode. Positions are
 * counted from the first "entry" child, so other children before it keep their places. addRaw
 * changes only the list and leaves the tree untouched.
 */
package BriroLor;

import java.util.Vector;

/**
 * A vector of entries kept in sync with the "entry" children of a node tree.
 */
class EntryVector extends Vector implements Cloneable {
    XmlNode tree;
    EntryVector (XmlNode tree)
        {
        super ();
        this.tree = tree;
        }

    /**
     * Returns 0 when no "entry" child exists, so the first insert then goes to the start of the
     * tree.
     */
    private int indexOfFirstEntry ()
        {
        int i = 0;
        int s = tree.childCount ();

        for (i = 0; i < s &&
                !tree.childAt (i).getName ().equals (
                    "entry"); i++);
        if (i == s)
            return 0;
        return i;
        }
    
    /**
     * The tree index is offset by the first entry's position. With children [a, b, entry],
     * inserting at list index 1 puts the node at tree index 3.
     */
    public void add (int index, Object element)
        {
        int i = indexOfFirstEntry ();

        tree.insertChild (((KeyEntry)element).getNode (), i + index);
        super.add (index, element);
        }

    public boolean add (Object element)
        {
        tree.addChild (((KeyEntry)element).getNode ());
        return super.add (element);
        }
    
    public void addRaw (Object element)
        {
        super.add (element);
        }

    public void clear ()
        {
        while (tree.findChild ("entry") != null)
            tree.deleteChild ("entry");
        super.clear ();
        }

    public boolean remove (Object element)
        {
        tree.removeChild (((KeyEntry)element).getNode ());
        return super.remove (element);
        }

    public Object remove (int index)
        {
        int i = indexOfFirstEntry ();

        tree.removeChildAt (i + index);
        return super.remove (index);

        }

    /**
     * Replacing is a remove followed by an add at the same index, so the tree node moves to the
     * matching position.
     */
    public Object set (int index, Object element)
        {
        Object old = this.remove (index);
        this.add (index, element);
        return old;
        }
}
