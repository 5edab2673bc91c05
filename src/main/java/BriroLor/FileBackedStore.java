/*
 * Wraps a MultipartMessage as a store of named byte blocks, with the given path stored as the
 * message preamble. Each public operation first calls open(), which resets the message at most
 * once. Writes replace the message's parts with a single stream part and call finish(). Reads
 * install a fresh ByteArrayOutputStream, set the MIME type and return whatever reached that buffer
 * through notifyData. The message is built with this object as its listener. The other notify
 * callbacks ignore their input.
 */
package BriroLor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

class FileBackedStore implements StoreInterface {
	private MultipartMessage file;
	private ByteArrayOutputStream buffer;
	/**
	 * Set only after a reset succeeds, so later calls skip the reset. A failed reset leaves it
	 * false, and the next call tries again.
	 */
	private boolean opened = false;
	private String path;

	public String getPath() {
		return path;
	}
	
	public FileBackedStore(String path) {
		file = new MultipartMessage(this);
		this.path = path;
		file.setPreamble(path);
	}
	
	private void open() throws FormulaException {
		if (!opened) {
			file.setIncludeHeaders(true);
			try {
				file.reset();
			} catch (MessageException e) {
				// The preamble holds the path, so the message names the file that could not be
				// opened.
				throw new FormulaException(CellChangeManager.CODE_120, "Cannot open the file " + file.getPreamble() + ".");
			}

			opened = true;
		}
	}

	public byte[] readBytes(String req) throws FormulaException {
		open();
		file.getHeader("WriteToProgressEvent=true");
		file.getHeader("WriteToFile=false");
		byte[] data;
		// A new buffer for each read. notifyData writes into it only while this field is non-null,
		// so data arriving outside a read is dropped.
		buffer = new ByteArrayOutputStream();
		try {
			try {
				file.setMimeType(req);
				buffer.flush();
				data = buffer.toByteArray();
			} catch (IOException e) {
				throw new FormulaException(CellChangeManager.CODE_120, e.getMessage());
			}
		} finally {	
			// Runs whether or not the read succeeded. It restores the two settings passed to
			// getHeader at the start and nulls the buffer, so later notifyData calls are
			// discarded.
			file.getHeader("WriteToProgressEvent=false");
			file.getHeader("WriteToFile=true");
			try {
				buffer.close();
				buffer = null;
			} catch (IOException e) {
				throw new FormulaException(CellChangeManager.CODE_120, e.getMessage());
			}			
		}

		return data;
	}

	public void writeFile(String name, byte[] buffer) throws FormulaException {
		open();
		// Unlike appendFile, this first passes the name to addHeader. Both then clear earlier
		// parts, so each call sends exactly one stream part wrapping the caller's array.
		file.addHeader(name);
		file.getHeader("WriteToFile=true");
		file.clearParts();
		file.addStreamPart(name, new ByteArrayInputStream(buffer));
		file.finish();
	}

	public void appendFile(String name, byte[] buffer) throws FormulaException {
		open();
		file.getHeader("WriteToFile=true");
		file.clearParts();
		file.addStreamPart(name, new ByteArrayInputStream(buffer));	
		file.finish();
	}
	
	public void selectFile(String part) throws FormulaException {
		open();
		file.addHeader(part);
	}
	
	public void notifyPartFlags(int flags, boolean[] schema) {}

	public void notifyProgress(int currentPart) {}
    
	public void notifyError(String name, int code, int line, String p4, boolean[] schema) {}

	public void notifyNames(String[] names, boolean[] schema) {}
	
	public void notifyValues(int count, String[] values) {}

	public void notifyData(byte[] buffer, String cachePath, long totalSize, int remaining) {
		// Null chunks are skipped, as is anything arriving when no read is in progress.
		if(this.buffer != null && buffer != null) {
			try {
				this.buffer.write(buffer);
			}catch(IOException e) {
				
			}
		}
	}
}
