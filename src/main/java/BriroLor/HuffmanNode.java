/*
 * Node of a Huffman tree. A leaf holds a symbol and its weight, while an inner node joins two
 * subtrees, sums their weights and uses -1 as its symbol. assignCodes walks the tree and stores
 * each leaf's depth as that symbol's code length.
 */
package BriroLor;

class HuffmanNode {
	public int weight;
	public int symbol;
	public HuffmanNode left, right;

	public HuffmanNode(int weight, int symbol) {
		this.weight = weight;
		this.symbol = symbol;
		this.left = null;
		this.right = null;
	}

	public HuffmanNode(HuffmanNode one, HuffmanNode two) {
		this.left = one;
		this.right = two;
		this.weight = one.weight + two.weight;
		this.symbol = -1;
	}
	
	/**
	 * Called with 0 on a root whose children are leaf A and an inner node over B and C, it stores
	 * 1 for A and 2 for B and C. codes must be longer than the largest symbol.
	 */
	public void assignCodes(byte[] codes, int codeLen) {
		if (left == null) {
			codes[symbol] = (byte)codeLen;
		} else {
			left.assignCodes(codes, codeLen+1);
			right.assignCodes(codes, codeLen+1);
		}
	}
}
