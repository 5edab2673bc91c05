package BriroLor;

import java.sql.ResultSet;
import java.util.Hashtable;

/**
 * Rows returned by a statement. A set read in pages keeps where the next page starts.
 */
public abstract class DataSet implements ResultSet {
	/**
	 * Where the next page of a paged read starts.
	 */
	PagingState paging;
	// The options of the connection the rows were read on.
	Hashtable<String, String> options;
}
