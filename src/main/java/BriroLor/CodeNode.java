package BriroLor;

class CodeNode {
  public int weight;
  public int index;
  public CodeNode left;
  public CodeNode right;
  
  public CodeNode(int weight, int index) {
    this.weight = weight;
    this.index = index;
    left = null;
    right = null;
  }

  public CodeNode(CodeNode left, CodeNode right) {
    this.left = left;
    this.right = right;
    this.weight = left.weight + right.weight;
    // Internal nodes take index -1; only leaves, found by a null left child, ever write their
    // depth into the array.
    this.index = -1;
  }
  
  // Stores the depth of each leaf below this node at the leaf's index.
  public void writeCode(byte[] array, int code) {
    if (left == null) 
      array[index] = (byte)code;
    else {
      left.writeCode(array, code + 1);
      right.writeCode(array, code + 1);
    }
  }
  
}
