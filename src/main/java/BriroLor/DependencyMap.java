package BriroLor;

import java.util.LinkedHashMap;

/**
 * A map that keeps its keys in insertion order, so what is written back from it keeps the order
 * it was read in.
 */
public class DependencyMap<K, V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = 1L;

	public DependencyMap() {
	}

	public DependencyMap(int capacity) {
		super(capacity);
	}

	public Iterable<K> keys() {
		return keySet();
	}
}
