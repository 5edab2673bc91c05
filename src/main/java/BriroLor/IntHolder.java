/*
 * Holds a mutable int together with a dirty flag, which starts false.
 */
package BriroLor;

class IntHolder
{
    int value;
    boolean dirty;

    IntHolder(int n)
    {
        dirty = false;
        value = n;
    }
}
