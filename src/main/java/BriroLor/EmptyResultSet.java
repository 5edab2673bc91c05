/*
 * A JDBC result set with no rows: next always returns false, and the metadata describes zero
 * columns.
 */
package BriroLor;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

class EmptyResultSet extends ResultSetBase {

	public EmptyResultSet(){};


    @Override
    public boolean next() throws SQLException{
        return false;
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
	    return new EmptyDataSet(new String[0], new Column[0]).getMetaData();
	}

}
