/*
 * Named item holding a title, code, comment and level, with identity taken from its qualified
 * name. Changes to the title notify the owning folder when there is one.
 */
package BriroLor;

/**
 * An item with a title, code, comment and level, owned by a folder.
 */
public class
ResourceItem extends CloneableBase
    {
    public
    ResourceItem (ItemFolder folder)
        {
        title = "";
        qualifiedName = null;
        comment = "";
        code = "";
        level = 0;
        owner = folder;
        }
  
    public
    ResourceItem () {
        this (null);
    }

    /**
     * Equal to another item with an equal qualifiedName, or directly to a QualifiedName. Any other
     * type is never equal.
     */
    public boolean
    equals (Object o)
        {
        if (o instanceof ResourceItem)
            return qualifiedName.equals (((ResourceItem)o).qualifiedName);
        if (o instanceof QualifiedName)
            return qualifiedName.equals (o);
        return false;
        }

    public int
    hashCode ()
        {
        // The hash code comes from the qualified name, matching what equals uses.
        return qualifiedName == null ? 0 : qualifiedName.hashCode ();
        }

    public String
    getTitle ()
        {
        return title;
        }

    public String
    getCode ()
        {
        return code;
        }

    public String
    getComment ()
        {
        return comment;
        }

    /**
     * Returns the code field.
     */
    public String
    getLabel ()
        {
        return code;
        }

    public int
    getLevel ()
        {
        return level;
        }

    /**
     * Only title changes call owner.itemChanged; setComment does not notify the owner.
     */
    public void
    setTitle (String title)
        {
        this.title = title;
        if (owner != null)
            owner.itemChanged (this);
        }

    public void
    setComment (String comment)
        {
        this.comment = comment;
        }
    
    /**
     * Field initializers run before the constructor body, which then assigns the same defaults
     * again and sets the owner.
     */
    QualifiedName qualifiedName = null;
    String code = "";
    String comment = "";
    int level = 0;
    String title = "";
    String label = "";
    int sequence = 0;
    String status = "Available.";
    ItemFolder owner = null;

    public java.lang.Object
    clone ()
        throws java.lang.CloneNotSupportedException
        {
        return super.clone ();
        }
    }
