package BriroLor;

/** An entry in the [Content_types].xml file */
public class ContentTypeEntry {

    /** Used to check whether the part has a default content type or override */
    public boolean override;

    /** The part name of the entry */
    public String partName;

    /** The content type which should be assigned for the entry */
    public String contentType;

    public ContentTypeEntry()
    {
    }

    /** Creates a new ContentTypeEntry from the specified XML node */
    public ContentTypeEntry(XmlNode node)
    {
        // Any element name other than "Override" is treated as a default entry.
        if (node.getName().equals("Override")) {
            override = true;
        }
        for ( int i = 0 ; i < node.attributes.size() ; i++ ) {
            XmlAttribute attr = (XmlAttribute)node.attributes.get(i);
            // An Extension attribute (Default) and a PartName attribute (Override) are stored in
            // the same field.
            if (attr.name.equals("Extension") || attr.name.equals("PartName")) {
                partName = attr.getValue();
            }
            else if (attr.name.equals("ContentType")) {
                contentType = attr.getValue();
            }
        }
    }

    /**
     * Used to check whether the part has a default content type or override
     */
    public boolean isOverride()
    {
        return override;
    }

    /**
     * Used to check whether the part has a default content type or override
     */
    public void setOverride(boolean override)
    {
        this.override = override;
    }

    /** The part name of the entry */
    public String getPartName()
    {
        return partName;
    }

    /** The part name of the entry */
    public void setPartName(String partName)
    {
        this.partName = partName;
    }

    /**
     * The content type which should be assigned for the entry
     */
    public String getContentType()
    {
        return contentType;
    }

    /**
     * The content type which should be assigned for the entry
     */
    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    /**
     * A shallow copy: the strings are shared, which is harmless because they are immutable.
     */
    public Object clone()
    {
        ContentTypeEntry copy = new ContentTypeEntry();
        copy.setOverride(override);
        copy.setPartName(partName);
        copy.setContentType(contentType);
        return copy;
    }
}
