package BriroLor;

/**
 * A position in a CharWindow heap.
 */
class WindowPointer {
  protected CharWindow window;
  public int position;

  public WindowPointer(CharWindow window, int position) {
    this.window = window;
    this.position = position;
  }
}
