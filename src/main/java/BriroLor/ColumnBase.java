package BriroLor;

import java.io.Serializable;

/**
 * Base of column descriptions, which are copied with clone and may be serialized.
 */
public class ColumnBase implements Cloneable, Serializable {
	/**
	 * A fixed id keeps serialized columns readable across builds while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
}
