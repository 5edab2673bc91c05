package BriroLor;

import belvomex.RSBException;

interface StorageAccess {
	
	/**
	 * Opens the document found at the given URI.
	 */
	void open(String uri);
	
	/**
	 * Saves the document using the supplied context.
	 */
	void save(RequestContext context, boolean saveAs) throws RSBException;

	/**
	 * Loads the document using the supplied context.
	 */
	Operation load(RequestContext context) throws RSBException;
	
}
