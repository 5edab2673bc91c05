package BriroLor;

/**
 * A linked list node whose value and next link are kept either in memory
 * or in a backing store at a given address.
 */
class PersistentListNode {

	/**
	 * When store is null, the node keeps its value and next link in fields instead of in the
	 * store.
	 */
	CharWindow store;
	
	int address;
	

	/**
	 * Value used when there is no backing store.
	 */
	private long cachedValue;
	
	private PersistentListNode cachedNext;

	public PersistentListNode() {
		store = null;
	}

	public PersistentListNode(CharWindow store, int address) {
		this.store = store;
		this.address = address;
	}


	public long getValue() {
		if (store == null) {
			return cachedValue;
		}

		// The value sits at the node's address and the next link at offset 4.
		return store.readLong(address + 0);
	}

	/**
	 * Sets the value of this node.
	 *
	 * @param value The new value.
	 */
	public void setValue(long value) {
		if (store == null) {
			cachedValue = value;
		}
		else {
			store.writeLong(address + 0, value);
		}
	}

	/**
	 * Returns the Next item in the list. If there are no other items,
	 * it returns NULL.
	 * @return the next node
	 */
	public PersistentListNode getNext() {

		if (store == null) {
			return cachedNext;
		}

		// An address of 0 ends the list, so no node can be stored at address 0.
		int next = (int)store.readLong(address + 4);

		if (next == 0) {
			return null;
		} 
		else {
			// Each call creates a new wrapper, so nodes have to be compared by address, not by
			// identity.
			return new PersistentListNode(store, next);
		}
	}

	/**
	 * Sets the next node; NULL ends the list.
	 * @param next
	 */
	public void setNext(PersistentListNode next) {
		
		if (next != null && next.address == 20952968) {
		}
		
		if (store == null) {
			cachedNext = next;
		}
		else {
			store.writeLong(address + 4, (next == null ? 0 : next.address));
		}
	}

	/**
	 * Returns true if more items follow this node.
	 */
	public boolean hasNext() {
		return (getNext() != null);
	}

	/**
	 * Inserts the node directly after this one.
	 */
	public void insertAfter(PersistentListNode node) {
		node.setNext(getNext());
		setNext(node);
	}

	/**
	 * Unlinks the node that follows this one.
	 */
	public void removeFirst() {
		// Fails with a NullPointerException if no node follows this one.
		setNext(getNext().getNext());
	}

	/*
	* Pop: Takes out the first node and decrements the count
	*/
	public BlockRef pop() {
		// This node serves as the list head; its value holds the count of items.
		PersistentListNode next = getNext();
		this.removeFirst();
		setValue(getValue() - 1);

		// Fails if the list is empty.
		return toReference(next);
	}

	/**
	 * Returns a reference to the given node's store and address.
	 */
	static public BlockRef toReference(PersistentListNode node) {
		return new BlockRef(node.store, node.address);
	}

	public void push(BlockRef cell, int data) {
		BlockNode record = BlockRef.toNode(cell);

		// The record is linked in first and then filled; the value gains 1 as the count.
		insertAfter(record);
		record.setValue(0xFFFFFFFFL);
		record.setRecordCount(data);

		setValue(getValue() + 1);
	}

}
