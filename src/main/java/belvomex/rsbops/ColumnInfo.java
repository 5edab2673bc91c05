package belvomex.rsbops;

/**
 * A column of an entity as its script's rsb:info describes it.
 */
class ColumnInfo {
    public String name;
    public String description = "";
    public String dataType = "string";
    public String isKey = "false";
}
