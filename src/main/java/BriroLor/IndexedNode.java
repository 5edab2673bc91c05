package BriroLor;

/**
 * A singly linked node whose next link lives in the store at its index, or in a field when there
 * is no store.
 */
class IndexedNode {

	private CharBuffer store;
	public int index;

	/**
	 * Next node used when there is no backing store.
	 */
	private IndexedNode cachedNext;
	

	public IndexedNode(CharBuffer store, int i) {
		this.store = store;
		this.index = i;
	}

	public IndexedNode() {
		// An index of -1 marks a node with no store, whose link is kept in memory.
		index = -1;
	}

	/**
	 * Returns the next node, or null if the stored link is 0.
	 *
	 * @return next node from index.
	 */
	public IndexedNode getNext() {
		if (store == null) {
			return cachedNext;
		}

		long next = store.readLong(index);

		// A link of 0 means the end of the list, so index 0 can never be reached through a link.
		if (next == 0) { 
			return null;
		} 
		else {
			return new IndexedNode(store, (int)next);
		}
	}

	public void setNext(IndexedNode next) {
		if (store == null) {
			
		  cachedNext = next;
		}
		else {
			store.writeLong(index, (next == null ? 0 : next.index));
		}
	}

	/**
	 * Returns a cursor on the given node's store and index.
	 */
	public static MemoryCursor toReference(IndexedNode node) {
		return new MemoryCursor(node.store, node.index);
	}


}
