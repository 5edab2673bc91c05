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
   * The arguments are stored out of order: the first getter returns str3 and the sixth returns
   * str1. Callers must follow this mapping.
   */
  public FieldSet(String str1, String str2, String str3, String str4, String str5, String str6)
  {
    firstValue = str3;
    secondValue = str4;
    thirdValue = str5;
    fourthValue = str2;
    fifthValue = str6;
    sixthValue = str1;
  }
  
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
