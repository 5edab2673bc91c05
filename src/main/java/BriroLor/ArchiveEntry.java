package BriroLor;

/**
 * One entry of a zip archive; diskFileName names a file whose bytes replace the entry on update.
 */
public class ArchiveEntry {
	private String fileName;
	private String diskFileName = "";

	public ArchiveEntry(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	public String getDiskFileName() {
		return diskFileName;
	}

	public void setDiskFileName(String diskFileName) {
		this.diskFileName = diskFileName;
	}
}
