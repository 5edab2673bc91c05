/*
 * Holds lowercase field names for user, password, auth method, roles, auth token and its header,
 * script, method, allow and error entries, as mutable statics.
 */
package BriroLor;

class AuthFieldNames {

  public static String userField = "user";
  public static String passwordField = "password";
  public static String authMethodField = "authmethod";
  public static String rolesField = "roles";
  public static String authTokenField = "authtoken";
  public static String authTokenHeaderField = "x-belvomex-authtoken";
  public static String scriptField = "script";
  public static String methodField = "method";
  public static String allowField = "allow";
  public static String errorMessageField = "errormessage";
  public static String errorCodeField = "errorcode";
}
