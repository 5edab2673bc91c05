package BriroLor;

/**
 * One configuration setting as given to a component's config method: "Name=value" sets the
 * option and "Name" alone queries it. Names compare without regard to case. A name may carry an
 * index, "Name[2]", or an argument, "Name(text)".
 */
public class ArchiveOption {
   private String name;
   private String value;
   private boolean query;

   public ArchiveOption(String setting) {
      int pos = setting.indexOf('=');
      this.query = pos < 0;
      this.name = (this.query ? setting : setting.substring(0, pos)).trim();
      this.value = this.query ? "" : setting.substring(pos + 1);
   }

   public String getName() {
      return this.name;
   }

   public boolean isQuery() {
      return this.query;
   }

   public boolean matches(String optionName) {
      return this.name.equalsIgnoreCase(optionName);
   }

   public boolean isNamed(String optionName) {
      return this.matches(optionName);
   }

   public boolean isOption(String optionName) {
      return this.matches(optionName);
   }

   public String getValue() {
      return this.value;
   }

   public String getString() {
      return this.value;
   }

   public String getStringValue() {
      return this.value;
   }

   /**
    * "true" in any case, or a non-zero number, is true.
    */
   public boolean getBoolean() {
      String text = this.value.trim();
      if (text.equalsIgnoreCase("true")) {
         return true;
      }
      try {
         return Integer.parseInt(text) != 0;
      } catch (NumberFormatException e) {
         return false;
      }
   }

   public boolean getBoolValue() {
      return this.getBoolean();
   }

   public int getInt() {
      return Integer.parseInt(this.value.trim());
   }

   public int getIntValue() {
      return this.getInt();
   }

   public long getLong() {
      return Long.parseLong(this.value.trim());
   }
}
