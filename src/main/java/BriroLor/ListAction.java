/*
 * Three list actions; valuesCopy gives a fresh array, and parseAction needs an exact constant
 * name.
 */
package BriroLor;

enum ListAction {

  ADD, REMOVE, STAR;

  public static final ListAction[] valuesCopy() {
    return values().clone();
  }

  public static ListAction parseAction(String name) {
    return Enum.valueOf(ListAction.class, name);
  }
}
