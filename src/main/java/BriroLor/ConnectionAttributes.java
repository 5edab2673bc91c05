package BriroLor;

import java.util.Vector;

/**
 * The named attributes of a connection, worked on at a current index: setting the index past the
 * end adds empty entries up to it.
 */
public class ConnectionAttributes {
  private final Vector entries = new Vector();
  private int index = 0;

  public int getCount() {
    return this.entries.size();
  }

  public void setIndex(int index) {
    if (index < 0) {
      // Only negative indexes are refused; any larger one is allowed.
      throw new CryptoException(201, "Attribute index out of range.");
    }
    this.index = index;
  }

  /**
   * Every getter and setter goes through here, so even a read past the end grows the list.
   * Example: empty list, setIndex(2), getName() adds three entries {"", "", "0", ""} and returns
   * "".
   */
  private String[] current() {
    while (this.entries.size() <= this.index) {
      this.entries.addElement(new String[] {"", "", "0", ""});
    }
    return (String[]) this.entries.elementAt(this.index);
  }

  public String getName() { return this.current()[0]; }
  public void setName(String name) { this.current()[0] = name; }
  public String getValue() { return this.current()[1]; }
  public void setValue(String value) { this.current()[1] = value; }
  /**
   * The type is kept as text; setType writes it, so it always parses.
   */
  public int getType() { return Integer.parseInt(this.current()[2]); }
  public void setType(int type) { this.current()[2] = String.valueOf(type); }
  public String getDescription() { return this.current()[3]; }
  public void setDescription(String description) { this.current()[3] = description; }

  /** The value of the first attribute of that name, ignoring case, or "". */
  public String find(String name) {
    for (int i = 0; i < this.entries.size(); i++) {
      String[] entry = (String[]) this.entries.elementAt(i);
      if (entry[0].equalsIgnoreCase(name)) {
        return entry[1];
      }
    }
    return "";
  }

  public void add(String name, int type) {
    // The new entry is created by setName, because the index is now one past the end.
    this.index = this.entries.size();
    this.setName(name);
    this.setType(type);
  }
}
