package BriroLor;

/**
 * A newsgroup as a LIST or NEWGROUPS reply gives it: name, first and last article, posting allowed.
 */
public class GroupInfo {
  private final String name;
  private final int firstArticle;
  private final int lastArticle;
  private final boolean canPost;

  /**
   * The article numbers are the range the server reported; canPost comes from the posting flag in
   * the reply.
   */
  public GroupInfo(String name, int firstArticle, int lastArticle, boolean canPost) {
    this.name = name;
    this.firstArticle = firstArticle;
    this.lastArticle = lastArticle;
    this.canPost = canPost;
  }

  public String getName() { return this.name; }
  public int getFirstArticle() { return this.firstArticle; }
  public int getLastArticle() { return this.lastArticle; }
  public boolean canPost() { return this.canPost; }
}
