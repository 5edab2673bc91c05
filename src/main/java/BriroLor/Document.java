package BriroLor;

/**
 * A document whose summary properties CellProperties can be attached to.
 */
public interface Document {
    String getTitle();
    void setTitle(String title);
    String getAuthor();
    void setAuthor(String author);
    String getSubject();
    void setSubject(String subject);
    String getKeywords();
    void setKeywords(String keywords);
    int getPages();
    void setPages(int pages);
}
