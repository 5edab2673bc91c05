package BriroLor;

/**
 * Stores a name together with an optional prefix and a path. This class
 * provides a matching method to test various representations of that data in
 * a single call.
 */
class NamespacedPath {
  public String name;
  public String prefix;
  public String path;
  public String qualifiedName;

  public NamespacedPath() {
	  name = "";
      prefix ="";
      path = "";
      qualifiedName = "";
  }
  public NamespacedPath(String name) {
	  this.name = name;
	  this.prefix = "";
	  this.path = "";
	  this.qualifiedName = name;
  }
  /**
   * qualifiedName is built through setPrefix, so it becomes "prefix:name", or just name when the
   * prefix is empty.
   */
  public NamespacedPath(String prefix, String name, String path) {
	  this.name = name;
	  this.path = path;
	  setPrefix(prefix);
  }
  /**
   * This constructor stores qualifiedName as given and does not check that it agrees with prefix
   * and name.
   */
  public NamespacedPath(String prefix, String name, String path, String qualifiedName) {
	  this.name = name;
	  this.prefix = prefix;
	  this.path = path;
	  this.qualifiedName = qualifiedName;
  }
  public NamespacedPath(NamespacedPath source) {
	  name = source.name;
	  prefix = source.prefix;
	  path = source.path;
	  qualifiedName = source.qualifiedName;
  }
  
  /**
   * Adds a separator only when the path is non-empty and lacks a trailing slash: path "a" and name
   * "b" give "a/b", path "a/" gives "a/b", and an empty path gives "b".
   */
  public String fullPath() {
    String tempName = name;
    if ((path.length() > 0) && !path.endsWith("/")) {
      tempName = "/".concat(String.valueOf(tempName));
    }
    return path.concat(String.valueOf(tempName));
  }
  public void setPrefix(String prefix) {
    this.prefix = prefix;
    if (prefix.length() > 0) {
      qualifiedName = 
    	String.valueOf(new StringBuffer("").append(prefix).append(":").append(name));
    }
    else {
      qualifiedName = name;
    }
  }
  /**
   * Re-applying the prefix keeps qualifiedName in step with the new name.
   */
  public void setName(String name) {
    this.name = name;
    setPrefix(prefix);
  }

  // This method determines whether the argument string refers to this path
  // object
  public boolean matches(String nameOrPath) {
    return (qualifiedName.equalsIgnoreCase(nameOrPath)) 
    	|| (name.equalsIgnoreCase(nameOrPath)) 
    	|| (nameOrPath.equalsIgnoreCase(fullPath()));
  }
}
