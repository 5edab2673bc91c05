package BriroLor;

import java.io.InputStream;

/**
* A workbook file, either blank or loaded from a file or a stream.
*/
public class WorkbookFile
extends FileBase
{
    /**
     * Create a new blank document.
     * 
     */
    public WorkbookFile()
    {
        // Blank workbook; all loading is left to FileBase.
        super();
    }
    
    /**
     * Create a document from a file.
     * @param fileName The path of the file to load.
     * 
     */
    public WorkbookFile(String fileName)
    {
        super(fileName);
    }
    
    /**
     * Create a document from a file, with the specified password.
     * @param fileName The path of the file to load.
     * @param password The password to open the file.
     * 
     */
    public WorkbookFile(String fileName, String password)
    {
        // The password is handed on for opening an encrypted file.
        super(fileName, password);
    }
    
    /**
     * Create a document from the contents of a stream.
     * @param fileName The name of the file.
     * @param stream The stream containing the file content.
     * 
     */
    public WorkbookFile(String fileName, InputStream stream)
    {
        // The name is passed along with the stream; the content is read from the stream.
        super(fileName, stream);
    }
}
