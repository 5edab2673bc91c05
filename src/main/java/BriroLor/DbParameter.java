package BriroLor;

/**
 * A value bound to one placeholder of a cache statement, with its java.sql.Types code.
 */
public class DbParameter {

    private int sqlType;
    private Object value;
    /**
     * Set only through setName; the constructor leaves it null.
     */
    private String name;

    public DbParameter(int sqlType, Object value) {
        this.sqlType = sqlType;
        this.value = value;
    }

    public int getSqlType() {
        return sqlType;
    }

    public Object getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }
}
