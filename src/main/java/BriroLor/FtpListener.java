package BriroLor;

/**
 * Receives the events of an FtpClient.
 */
public interface FtpListener {
   /** Data moved on the data connection: direction 0 sending, 1 receiving. */
   void onData(int direction, long count, int percentDone, byte[] data);

   /**
    * One line of a directory listing, with the name, kind, size and date taken from it.
    */
   void onDirEntry(String line, String fileName, boolean isDirectory, long size, String date);

   /** A command sent (direction 0), a reply line received (1) or a note of the client (2). */
   void onMessage(int direction, String text);

   /** A transfer started in the given direction. */
   void onProgress(int direction);

   /**
    * One reply line with its numeric code.
    */
   void onResponseLine(int code, String text);

   void onStatus(String text, int code, String detail);

   /** A transfer ended in the given direction. */
   void onStatusCode(int direction);
}
