package belvomex.rsbops;

import belvomex.RSBCallback;
import belvomex.RSBException;
import belvomex.RSBItem;

/**
 * Records the rowcount attribute of the fired item.
 */
class RowCountCallback implements RSBCallback {

	public String rowCount = "";
		
	public void fireItem(RSBItem item) throws RSBException {
		// Each fired item overwrites the value, so after several items only the last one's
		// rowcount remains.
		rowCount = item.getAttr("rowcount");
	}
}
