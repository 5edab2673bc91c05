package BriroLor;

import java.util.List;

import belvomex.RSBException;

/**
 * Answers the attributes of the "_query" item from the statement being run.
 */
public abstract class AttributeProvider {
	/**
	 * The attribute names getAttr can answer for the item.
	 */
	public abstract List<String> listAttrs();

	/**
	 * The value of one attribute for the running query; a failure raises RSBException.
	 */
	public abstract String getAttr(String attr, QueryContext query) throws RSBException;
}
