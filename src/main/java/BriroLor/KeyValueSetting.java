/*
 * Parses one setting of the form name=value, splitting at the first '=' so "a=b=c" gives name a
 * and value b=c.
 */
package BriroLor;

import belvomex.RSBUtils;

class KeyValueSetting
{
  private String settingName;
  private String settingValue;
  
  public KeyValueSetting(String config)
    throws FormulaException
  {
    if (config == null)
      throw new FormulaException(CellChangeManager.CODE_104, "Config cannot be null.");
    // Without '=', the whole string is the name, kept in its own case, and the value is null;
    // since matchesName lowercases its argument, such a name matches only if already lower-case.
    settingName = config;
    int equalIdx = -1;
    if ((equalIdx = config.indexOf("=")) > -1)
    {

      settingName = config.substring(0, equalIdx).toLowerCase();
      settingValue = config.substring(equalIdx + 1);
    }
  }
  
  public boolean matchesName(String name)
  {
    if (name == null)
      return false;
    return settingName.equals(name.toLowerCase());
  }
  
  /**
   * Null, empty or unparsable values give false.
   */
  public boolean asBoolean()
  {
    boolean retVal = false;
    try
    {
      if ((settingValue != null) && (settingValue.length() > 0))
        retVal = RSBUtils.getAsBool(settingValue);
    }
    catch (Exception e) {}
    return retVal;
  }
  
  public String getValue()
  {
    return settingValue;
  }
}
