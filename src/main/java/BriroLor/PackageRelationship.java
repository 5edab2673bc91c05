package BriroLor;

/**
 * A relationship entry of a package, read from the attributes
 * <code>Id</code>, <code>Type</code> and <code>Target</code>.
 */
public class PackageRelationship
{
  private String data;
  private String type;
  private String target;
  private String id;
  private String contentType;
  /**
   * Default constructor.
   */
  public PackageRelationship(){}

  /**
   * Constructor that parses the raw contents.
   * @param relNode the relationship node
   * @param dir prefix put in front of the target
   */
  PackageRelationship(XmlNode relNode, String dir)
  {
    // Attributes other than Id, Type and Target are ignored. A repeated attribute keeps its last
    // value.
    for (int i = 0; i < relNode.attributes.size(); i++)
    {
      XmlAttribute attr = (XmlAttribute) relNode.attributes.get(i);
      // Target gets dir as a prefix: dir "doc/" and "a.xml" give "doc/a.xml".
      if (attr.name.equals("Id"))
        data = attr.value;
      else if (attr.name.equals("Type"))
        type = attr.value;
      else if (attr.name.equals("Target"))
        target = dir + attr.value;
    }

  }

  /**
   * Returns the data of this relationship.
   * <p>
   * @return the data.
   */
  public String getData()
  {
    // The parsing constructor leaves this field unset; only setData fills it.
    return id;
  }

  /**
   * Sets the data of this relationship.
   * <p>
   * @param raw the data
   */
  public void setData(String raw)
  {
    this.id = raw;
  }

  /**
   * Sets the content type of the part the relationship points at.
   */
  public void setContentType(String contentType)
  {
    this.contentType = contentType;
  }

  /**
   * Returns the ID of the relationship.
   * <p>
   * @return the relationship identifier.
   */
  public String getId()
  {
    // Holds the Id attribute value parsed by the constructor.
    return data;
  }

  /**
   * Sets the ID of the relationship.
   * <p>
   * @param id the relationship id.
   */
  public void setId(String id)
  {
    this.data = id;
  }

  /**
   * Returns the target of the relationship.
   * <p>
   * @return the target name.
   */
  public String getTarget()
  {
    return target;
  }

  /**
   * Sets the target of the relationship.
   * <p>
   * @param target target name.
   */
  public void setTarget(String target)
  {
    this.target = target;
  }

  /**
   * Returns the type of the relationship.
   * <p>
   * @return type of relationship.
   */
  public String getType()
  {
    return type;
  }

  /**
   * Sets the type of the relationship.
   * <p>
   * @param type type of relationship.
   */
  public void setType(String type)
  {
    this.type = type;
  }

  /**
   * Produces a copy of this Relationship instance.
   * <p>
   * @return Copy of this Relationship instance.
   */
  public Object clone()
  {
    // The copy leaves contentType unset.
    PackageRelationship clone = new PackageRelationship();
    clone.setData(id);
    clone.setId(data);
    clone.setTarget(target);
    clone.setType(type);

    return clone;
  }
}
