package BriroLor;

import java.util.Hashtable;

/**
 * Where the next page of a table read starts: the script, its parameters (holding the
 * "rows@next" token) and the query item the page is read for.
 */
class PagingState {
	public String token;
	public String name;
	public Hashtable params;
	public QueryItem queryItems;
}
