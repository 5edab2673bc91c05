/*
 * Exposes EmbeddedPart's file name and content id as primary and secondary; the content type is
 * set only through the three-argument constructor, and omitted arguments default to empty strings.
 */
package BriroLor;

public class StringTriple extends EmbeddedPart
{
  
  
  public StringTriple()
  {
    this("", "", "");
  }
  

  public StringTriple(String fileName)
  {
    this(fileName, "", "");
  }
  

  public StringTriple(String fileName, String contentId, String contentType)
  {
    super(fileName, contentId, contentType);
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
