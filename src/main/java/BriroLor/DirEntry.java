package BriroLor;

/**
 * One entry of an FTP directory listing.
 */
public class DirEntry {
   private final String line;
   private final String fileName;
   private final boolean directory;
   private final long size;
   private final String date;

   public DirEntry(String line, String fileName, boolean directory, long size, String date) {
      this.line = line;
      this.fileName = fileName;
      this.directory = directory;
      this.size = size;
      this.date = date;
   }

   public String getLine() { return this.line; }
   public String getPath() { return this.fileName; }
   public boolean isDirectory() { return this.directory; }
   public long getSize() { return this.size; }
   public String getDate() { return this.date; }
}
