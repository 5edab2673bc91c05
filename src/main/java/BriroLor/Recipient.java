package BriroLor;

/**
 * One destination of a short message: an SME address (type 0) or a distribution list name (1).
 */
public class Recipient {
   private String address = "";
   private int type = 0;

   public Recipient() {
   }

   public Recipient(String address, int type) {
      // A null address is kept as empty, so getAddress never returns null.
      this.address = address != null ? address : "";
      this.type = type;
   }

   public String getAddress() {
      return this.address;
   }

   public int getType() {
      return this.type;
   }
}
