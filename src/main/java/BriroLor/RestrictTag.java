package BriroLor;

import belvomex.RSBException;

/**
 * Handler of rsb:restrict: who may run the enclosing script. users is a comma list of user
 * names, where "*" stands for any signed-in user and "?" for anyone; deny="true" makes the tag
 * a refusal, which the script ignores. message and desc explain a refusal.
 */
public class RestrictTag implements ValueWriter {
  /**
   * 1 when deny="true"; isAllowed does not read it.
   */
  public int mode = 0;
  public boolean explicit;
  private String[] users;
  private String message;
  private String description;

  public RestrictTag(ContextInfo element) throws FormatException {
    ElementValidator.validate(element.getParent());
    String list = element.getAttribute("users");
    // user is read only when users is absent.
    if (list == null)
      list = element.getAttribute("user");
    if (list == null)
      throw new FormatException("rsb:restrict", "The 'users' parameter must be specified.", element);
    // Spaces around the commas are dropped, so "a , b" gives a and b.
    users = list.split("\\s*,\\s*");
    message = element.getAttribute("message");
    description = element.getAttribute("desc");
    // True unless explicit is "false" in any letter case.
    explicit = !"false".equalsIgnoreCase(element.getAttribute("explicit"));
    if ("true".equalsIgnoreCase(element.getAttribute("deny")))
      mode = 1;
  }

  public boolean isAllowed(RequestContext context) throws RSBException {
    // Runs the engine starts itself pass every restriction.
    if (context.page.unlocked)
      return true;
    String user = context.page.userName;
    for (int i = 0; i < users.length; i++) {
      // "?" admits even a user who is not signed in, while "*" and names need one. Names match
      // ignoring case.
      if (users[i].equals("?") || (user != null && (users[i].equals("*") || users[i].equalsIgnoreCase(user))))
        return true;
    }
    return false;
  }

  public String getMessage() {
    return message;
  }

  public String getDescription() {
    return description;
  }

  public void write2(RequestContext context) throws RSBException {
  }

  public String getName() {
    return "";
  }
}
