package BriroLor;

/**
* Document properties whose values can be set directly, or which can be attached to a document so that
* the document holds the values.
*/
public class CellProperties implements Cloneable
{
    private Document delegate = null;
    
    private String title;
    private String author;
    private String subject;
    private String keywords;
    private int pages = 0;
    
    /**
     * Constructor for Property that create a blank set of properties. The properties can be attached
     * later.
     */
    public CellProperties()
    {
        this.title = "";
        this.author = "";
        this.subject = "";
        this.keywords = "";
        this.pages = 0;
    }
    
    /**
     * Attaches the properties to the given document. The new document will be set with copies of the
     * values of the current property.
     * 
     * @param document The document to set properties for
     */
    public void attach(Document document)
    {
        // Once set, the getters read from this document and each setter writes to it before
        // keeping its own copy.
        this.delegate = document;
        // Pushes every locally held value to the document, so values set before attaching replace
        // whatever the document held.
        delegate.setSubject(this.subject);
        delegate.setAuthor(this.author);
        delegate.setPages(this.pages);
        delegate.setTitle(this.title);
        delegate.setKeywords(this.keywords);
    }
    
    /**
     * Get access to the document linked to the properties. Returns null if the properties have not
     * been attached to a document.
     * @return The linked document or null.
     */
    public Document getDelegate()
    {
        return this.delegate;
    }
    
    /**
     * Set the title of the document. If the properties have been bound to a document, this will also
     * set the title of the document.
     * 
     * @param title The title to set
     * @throws CryptoException If the document engine has had an exception
     */
    public void setTitle(String title) throws CryptoException
    {
        // The document is updated first, so if it throws the local field keeps its previous value.
        if(delegate != null)
            delegate.setTitle(title);
        
        this.title = title;
    }
    
    /**
     * Set the author of the document. If the properties have been bound to a document, this will also
     * set the author of the document.
     * 
     * @param author The author to set
     * @throws CryptoException If the document engine has had an exception
     */
    public void setAuthor(String author) throws CryptoException
    {
        if(delegate != null)
            delegate.setAuthor(author);
        
        this.author = author;
    }
    
    /**
     * Set the subject of the document. If the properties have been bound to a document, this will also
     * set the subject of the document.
     * 
     * @param subject The subject to set
     * @throws CryptoException If the document engine has had an exception
     */
    public void setSubject(String subject) throws CryptoException
    {
        if(delegate != null)
            delegate.setSubject(subject);
        
        this.subject = subject;
    }
    
    /**
     * Set the keywords of the document. If the properties have been bound to a document, this will also
     * set the keywords of the document.
     * 
     * @param keywords The keywords to set
     * @throws CryptoException If the document engine has had an exception
     */
    public void setKeywords(String keywords) throws CryptoException
    {
        if(delegate != null)
            delegate.setKeywords(keywords);
        
        this.keywords = keywords;
    }
    
    /**
     * Set the number of pages in the document. If the properties have been bound to a document, this
     * will also set the number of pages in the document.
     * 
     * @param pages The number of pages in the document
     * @throws CryptoException If the document engine has had an exception
     */
    public void setPages(int pages) throws CryptoException
    {
        if(delegate != null)
            delegate.setPages(pages);
        
        this.pages = pages;
    };
    
    public String getTitle()
    {
        // When attached, the document's value is returned, not the local field, so changes made
        // directly on the document are seen here.
        return (delegate == null ? title : delegate.getTitle());
    }
    
    public String getAuthor()
    {
        return (delegate == null ? author : delegate.getAuthor());
    }
    
    public String getSubject()
    {
        return (delegate == null ? subject : delegate.getSubject());
    }
    
    public String getKeywords()
    {
        return (delegate == null ? keywords : delegate.getKeywords());
    }
    
    public int getPages()
    {
        // Before attaching, this is the count passed to setPages, 0 by default.
        return (delegate == null ? pages : delegate.getPages());
    }
    
    public Object clone() throws CloneNotSupportedException
    {
        // A shallow copy: a clone of attached properties shares the same document.
        return super.clone();
    }
}
