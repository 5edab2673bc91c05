package BriroLor;

/**
 * Base of the document readers: the text encoding, the last error, cancellation and the
 * "Name=value" configuration settings that config passes to handleProperty.
 */
public class XmlReaderBase {
   /** Set by a wrapper while it applies its defaults. */
   public boolean initializing = false;
   protected Object owner;
   private String encoding = "utf-8";
   private Exception error = null;
   private boolean guiAvailable = false;
   private boolean cancelled = false;
   private int position = 0;

   public XmlReaderBase(Object owner) {
      this.owner = owner;
   }

   public String getEncoding() {
      return this.encoding;
   }

   public void setEncoding(String encoding) {
      this.encoding = encoding;
   }

   public void setError(Exception error) {
      this.error = error;
   }

   public Exception getError() {
      return this.error;
   }

   public void setGuiAvailable(boolean available) {
      this.guiAvailable = available;
   }

   /**
    * Stops a parse in progress: the next character read throws.
    */
   public void cancel() {
      this.cancelled = true;
   }

   /**
    * Called after each character read. With a GUI, other threads get a turn every 4096 characters.
    */
   protected void trackPosition() {
      if (this.cancelled) {
         // The flag is cleared before throwing, so one cancel stops one parse and the reader can
         // be used again.
         this.cancelled = false;
         throw new DecodeException(301, "Operation cancelled.");
      }
      // The count only grows with a GUI, and the 0xFFF mask yields once every 4096 characters.
      if (this.guiAvailable && (++this.position & 0xFFF) == 0) {
         Thread.yield();
      }
   }

   /**
    * A problem the reader was told to ignore still reaches the handler as an error event.
    */
   protected void reportError(DecodeException e) {
      this.setError(e);
      // The error is stored before the handler runs, so getError returns it from within emitError.
      this.emitError(e.getCode(), e.getMessage());
   }

   /**
    * This does nothing here, so errors reported through reportError are only stored unless a
    * subclass overrides it.
    */
   public void emitError(int errorId, String message) {
   }

   /**
    * Sets an option with "Name=value" and returns ""; queries one with "Name" and returns its value.
    */
   public String config(String setting) throws DecodeException {
      return this.handleProperty(new ArchiveOption(setting));
   }

   protected String handleProperty(ArchiveOption opt) throws DecodeException {
      // "Encoding" and "Charset" are two names for the same setting.
      if (opt.isNamed("Encoding") || opt.isNamed("Charset")) {
         if (opt.isQuery()) {
            return this.getEncoding();
         }
         this.setEncoding(opt.getStringValue());
         return "";
      }
      // Any name not handled above throws error 200.
      throw new DecodeException(200, "Unknown config property name \"" + opt.getName() + "\".");
   }
}
