/*
 * Handles the write-item operation: it checks the file input and refuses to replace an existing
 * file unless overwrite is true. It then truncates or creates the file and lets a ContextFormatter
 * obtained for the context write to it as UTF-8.
 */
package belvomex.rsbops;

import BriroLor.XmlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import belvomex.RSBContext;
import belvomex.RSBException;
import belvomex.RSBOperation;
import belvomex.RSBUtils;

public class WriteItem implements RSBOperation {

	/**
	 * The default constructor
	 */
	public WriteItem() {
		// intentionally left blank
	}
	
	public String info() {
        return "<rsb:info desc='Reads an rsb item from a file.'>" + 
		"<ns prefix='rsb' name='http://www.belvomex.com/ns?RsbOps/v2/'/>" +
		"<input name=file desc='The path of the file to write the item to.' required='true'/>" +
		"<input name=overwrite desc='Determines whether to overwrite the file if exists.' def='true' />" +
		"<input name=format desc='The format of the file to output.' values='XML,JSON,RSS,ATOM,VCARD' def='XML'/>" +
		"<input name=prefix desc='The prefix used to filter the attributes.' def='*'/>" +
		"<input name=cardpropertyonly desc='Indicates whether to output vCard pre-defined properties only.' def='false'/>" +
		"<output name=file desc='The path of the file.'/>" +
        "</rsb:info>";
	}

	/**
	 * Execute the operation
	 * @param context - the current context with all the input parameters
	 */
	public void exec(RSBContext context) throws RSBException {
		
		String fileName = context.getInput("file");
		if(XmlUtil.isNullOrEmpty(fileName)) {
    		throw new RSBException("rsb:read", 
    		"The file name cannot be null.");
        }

		// The overwrite value goes through RSBUtils.getAsBool, and an existing file is only
		// replaced when that yields true.
		boolean overwrite = RSBUtils.getAsBool(context.getInput("overwrite"));
		
		File file = new File(fileName);
		if(file.exists() && !overwrite) {
    		throw new RSBException("rsb:write", 
    		"File exists and overwrite is set to false.");
		}
		
		ContextFormatter fmat = ContextFormatter.forContext(context);
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		try {
			// Append is false, so an allowed overwrite truncates the file before the formatter
			// writes.
			fos = new FileOutputStream(fileName, false);
			osw = new OutputStreamWriter(fos, "UTF-8");
			fmat.write(osw);
			// Flushing inside the try pushes any text the writer still buffers into the stream, so
			// a write failure surfaces as the error below rather than in the close, whose errors
			// are dropped.
			osw.flush();
		}
		catch(Exception e) {
    		throw new RSBException("rsb:read", 
    		"Unable to open the file.");
		}
		finally {	
			try {
		        if (osw!=null) osw.close();
		        if (fos!=null) fos.close();
			}
			catch(Exception e) {
				// close errors are ignored
			}
		}
       
	}
	
}
