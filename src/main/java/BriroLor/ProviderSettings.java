package BriroLor;

import java.util.Hashtable;

/**
 * Named settings of the server a script runs in.
 */
public class ProviderSettings {
  private Hashtable settings = new Hashtable();

  public void put(String name, String value) {
    if (name != null && value != null)
      settings.put(name, value);
  }

  /** The setting, or null when it is not set. */
  public String getSetting(String name) {
    return (String) settings.get(name);
  }

  /** The setting, or "" when it is not set. */
  public String getOption(String name) {
    String value = getSetting(name);
    return value == null ? "" : value;
  }

  public String[] getSettingNames() {
    return (String[]) settings.keySet().toArray(new String[0]);
  }
}
