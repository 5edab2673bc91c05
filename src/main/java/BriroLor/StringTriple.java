package BriroLor;

public class StringTriple extends EmbeddedPart
{
  
  
  /**
   * All three parts start as empty strings rather than null.
   */
  public StringTriple()
  {
    this("", "", "");
  }
  

  /**
   * Only the first part is taken; the other two start as empty strings.
   */
  public StringTriple(String str1)
  {
    this(str1, "", "");
  }
  

  public StringTriple(String str1, String str2, String str3)
  {
    super(str1, str2, str3);
  }
  

  public String getPrimary()
  {
    return getFileName();
  }
  
  public void setPrimary(String value)
  {
    setFileName(value);
  }
  
  public String getSecondary()
  {
    return getContentId();
  }
  
  public void setSecondary(String value)
  {
    setContentId(value);
  }
  

  public Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }
}
