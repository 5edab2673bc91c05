package BriroLor;

import java.sql.ResultSet;

/**
 * Rows returned by a statement. A set read in pages keeps where the next page starts.
 */
public abstract class DataSet implements ResultSet {
	PagingState paging;
}
