/*
 * Holds six strings set once in a constructor and read through numbered getters; clone defers to
 * CloneableBase.
 */
package BriroLor;

public class FieldSet
  extends CloneableBase
{
  private String firstValue;
  private String secondValue;
  private String thirdValue;
  private String fourthValue;
  private String fifthValue;
  private String sixthValue;
  
  /**
   * The arguments are stored out of order: the first getter returns address and the sixth returns
   * path. Callers must follow this mapping.
   */
  public FieldSet(String path, String status, String address, String date, String user, String lastModified)
  {
    // The rest of the mapping: second is date, third user, fourth status, fifth lastModified.
    firstValue = address;
    secondValue = date;
    thirdValue = user;
    fourthValue = status;
    fifthValue = lastModified;
    sixthValue = path;
  }
  
  /**
   * Every field starts as an empty string rather than null.
   */
  public FieldSet()
  {
    firstValue = "";
    secondValue = "";
    thirdValue = "";
    fourthValue = "";
    fifthValue = "";
    sixthValue = "";
  }
  
  public String getFirstValue()
  {
    return firstValue;
  }
  
  public String getSecondValue()
  {
    return secondValue;
  }
  
  public String getThirdValue()
  {
    return thirdValue;
  }
  
  public String getFourthValue()
  {
    return fourthValue;
  }
  
  public String getFifthValue()
  {
    return fifthValue;
  }
  
  public String getSixthValue()
  {
    return sixthValue;
  }
  
  public Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }
}
