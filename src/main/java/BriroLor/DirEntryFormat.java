package BriroLor;

/**
 * A listing layout given by the user: one word per whitespace-separated column of a LIST line.
 * "type" is "d" or "<DIR>" for a directory, "size" the byte count, "date" a part of the date
 * (several are joined), "name" the rest of the line; any other word skips its column.
 * For example "type - - - - size date date date name" reads a Unix listing.
 */
class DirEntryFormat {
   private final String format;
   private final String[] columns;
   private boolean directory;
   private long size;
   private String date = "";
   private String name = "";

   DirEntryFormat(String format) {
      this.format = format != null ? format : "";
      this.columns = this.format.trim().split("\\s+");
   }

   public String getFormat() { return this.format; }
   public boolean isDirectory() { return this.directory; }
   public long getSize() { return this.size; }
   public String getDate() { return this.date; }
   public String getName() { return this.name; }

   public void parse(String line) {
      this.directory = false;
      this.size = 0L;
      this.date = "";
      this.name = "";
      String rest = line.trim();

      for(int i = 0; i < this.columns.length && rest.length() > 0; ++i) {
         if (this.columns[i].equalsIgnoreCase("name")) {
            this.name = rest;
            return;
         }

         String[] parts = rest.split("\\s+", 2);
         rest = parts.length > 1 ? parts[1] : "";
         if (this.columns[i].equalsIgnoreCase("type")) {
            this.directory = parts[0].startsWith("d") || parts[0].equalsIgnoreCase("<DIR>");
         } else if (this.columns[i].equalsIgnoreCase("size")) {
            this.size = Long.parseLong(parts[0].replace(",", ""));
         } else if (this.columns[i].equalsIgnoreCase("date")) {
            this.date = this.date.length() == 0 ? parts[0] : this.date + " " + parts[0];
         }
      }
   }
}
