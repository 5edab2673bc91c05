package BriroLor;

import belvomex.RSBException;

/**
 * Writes the items a script pushes in one output format: each item as it comes, an error in
 * place of the rest, and the closing part when the output is finished.
 */
public interface FeedWriter {
	void writeItem(RequestContext context, NamespaceAttributes item) throws RSBException;

	void writeError(RequestContext context, RSBException error) throws RSBException;

	void finish(RequestContext context) throws RSBException;
}
