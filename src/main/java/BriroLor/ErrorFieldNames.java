/*
 * Names the keys for an error's type, message and timestamp.
 */
package BriroLor;

class ErrorFieldNames {

    public static String TYPE_KEY = "type";
    public static String MESSAGE_KEY = "message";
    public static String TIMESTAMP_KEY = "timestamp";

}
