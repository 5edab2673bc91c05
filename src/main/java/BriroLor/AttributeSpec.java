package BriroLor;

/**
 * An attribute name of an item, taken apart: "prefix:local#index". A '*' or '?' in it makes a
 * pattern; "#" without a number asks for the count of values (index -1). A ':' after an '@'
 * belongs to the local name, as in "attr@xml:lang".
 */
public class AttributeSpec {
  public String prefix;
  public String localName;
  public boolean wildcard;
  public boolean indexed;
  public int index;
  public boolean uriQualified;

  /** The parts of the name, or null when it is not a valid attribute name. */
  public static AttributeSpec parse(String name) {
    if (name == null || name.trim().length() == 0)
      return null;
    AttributeSpec spec = new AttributeSpec();
    String rest = name.trim();
    // The last '#' splits: "a#b#2" gives index 2 and leaves "a#b" for the name.
    int hash = rest.lastIndexOf('#');
    if (hash != -1) {
      String number = rest.substring(hash + 1);
      spec.indexed = true;
      spec.index = -1;
      if (number.length() > 0) {
        try {
          // Only a number of 0 or more is accepted; "name#x" and "name#-1" give null, so -1 only
          // ever means the count.
          spec.index = Integer.parseInt(number);
        } catch (NumberFormatException e) {
          return null;
        }
        if (spec.index < 0)
          return null;
      }
      rest = rest.substring(0, hash);
    }
    int colon = rest.indexOf(':');
    int at = rest.indexOf('@');
    // A colon before any '@' starts a prefix: "ns:attr@xml:lang" gives prefix "ns", local name
    // "attr@xml:lang".
    if (colon != -1 && (at == -1 || colon < at)) {
      spec.prefix = rest.substring(0, colon);
      rest = rest.substring(colon + 1);
      if (spec.prefix.length() == 0)
        return null;
    }
    if (rest.length() == 0)
      return null;
    spec.localName = rest;
    // A '*' or '?' in the prefix also makes a pattern.
    spec.wildcard = rest.indexOf('*') != -1 || rest.indexOf('?') != -1
        || (spec.prefix != null && (spec.prefix.indexOf('*') != -1 || spec.prefix.indexOf('?') != -1));
    return spec;
  }
}
