/*
 * Shared strings for profile operations: the admin user name, a namespace declaration with the
 * "profile" prefix, and declaration snippets for the action input and for the profile:* input and
 * output.
 */
package belvomex.rsbops;

/**
 *
 *  ProfileOpsConstants is a collection of some commonly used
 *  strings and/or defines for profile operations.
 *
 **/

class ProfileOpsConstants {

    public static final String ADMIN_USER = "admin";

    public static final String NAMESPACE_DECL = "<ns prefix='profile' name='http://www.vendor.example/ns?ProfileOps/v1'/>";

    /**
     * The action input is required, defaults to get, and lists get, update, delete and replace.
     */
    public static final String ACTION_INPUT_DECL = "<input name=action desc='The action to be performed on the profile.' values='get, update, delete, replace' default='get' req='true'/>";
    public static final String PROFILE_INPUT_DECL = "<input name=profile:* desc='The profile attribute to be manipulated.'/>";
    public static final String PROFILE_OUTPUT_DECL = "<output name=profile:* desc='The profile as a result of the action.'/>";

}
