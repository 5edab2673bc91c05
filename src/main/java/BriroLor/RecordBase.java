package BriroLor;

/**
 * Base of value records, which copy themselves through clone().
 */
public class RecordBase implements Cloneable {
}
