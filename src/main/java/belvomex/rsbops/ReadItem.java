/*
 * Handles the read-item operation: it checks that the file input names an existing file, then
 * opens it as UTF-8 text and passes the reader to a ContextFormatter obtained for the current
 * context, which does the reading.
 */
package belvomex.rsbops;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBOperation;

public class ReadItem implements RSBOperation {

	/**
	 * The default constructor
	 */
	public ReadItem() {
		// intentionally left blank
	}
	
	public String info() {
        return "<rsb:info desc='Reads an rsb item from a file.'>" + 
		"<ns prefix='rsb' name='http://www.belvomex.com/ns?RsbOps/v2/'/>" +
		"<input name=file desc='The path of the file from which to read the item.' required='true'/>" +
		"<input name=format desc='The format of the file.' values='XML,JSON,RSS,ATOM,VCARD' def='XML'/>" +
		"<input name=cardpropertyonly desc='Indicates whether to output vCard pre-defined properties only.' def='false'/>" +
		"<input name=params:* desc='Specifies parameters for a vCard properties. For example, params:tel@type=WORK.' />" +
		"<output name=* desc='The output varies depends on the file.'/>" +
        "</rsb:info>";
	}

	/**
	 * Executes the operation
	 * @param the context in which the operation is being executed
	 */
	public void exec(RSBContext context) throws RSBException {
		
		String fileName = context.getInput("file");
		// Both null and the empty string are rejected before any file access.
		if(fileName == null || fileName.equals("")) {
    		throw new RSBException("rsb:read", 
    		"The file name cannot be null.");
        }

		File file = new File(fileName);
		// Existence is checked up front so a missing file gets its own message rather than the
		// generic open failure below.
		if(!file.exists()) {
    		throw new RSBException("rsb:read", 
    		"Unable to find the file specified.");
			
		}
		
		ContextFormatter fmat = ContextFormatter.forContext(context);
		FileInputStream fis = null;
		InputStreamReader isr = null;
		try {
			
			fis = new FileInputStream(fileName);
			isr = new InputStreamReader(fis, "UTF-8");
			fmat.read(isr);
		}
		catch(Exception e) {
    		// Any failure while opening or reading, including one raised by the formatter, is
    		// reported as this single error.
    		throw new RSBException("rsb:read", 
    		"Unable to open the file.");
		}
		finally {	
			// The reader is closed before the stream it wraps, and both closes run here so the
			// file is released on success and on failure.
			try {
		        if (isr!=null) isr.close();
		        if (fis!=null) fis.close();
			}
			catch(Exception e) {
				// close errors are ignored
			}
		}
       
	}
	
}
