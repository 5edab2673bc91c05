/*
 * Read-only record of a name, index, count and enabled flag. The no-argument constructor gives an
 * empty name, zeros and false, and clone defers to RecordBase.
 */
package BriroLor;

public class tab extends RecordBase
{
  private String name;
  private int index;
  private int count;
  private boolean enabled;

  public tab(String name, int index, int count, boolean enabled)
  {
    this.name = name;
    this.index = index;
    this.count = count;
    this.enabled = enabled;
  }

  public tab()
  {
    this.name = "";
    this.index = 0;
    this.count = 0;
    this.enabled = false;
  }

  public String getName()
  {
    return this.name;
  }

  public int getIndex()
  {
    return this.index;
  }

  public int getCount()
  {
    return this.count;
  }

  public boolean isEnabled()
  {
    return this.enabled;
  }

  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }
}
