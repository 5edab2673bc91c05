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
   private int index = -1;
   private String argument = null;

   public ArchiveOption(String setting) {
      int pos = setting.indexOf('=');
      this.query = pos < 0;
      this.name = (this.query ? setting : setting.substring(0, pos)).trim();
      this.value = this.query ? "" : setting.substring(pos + 1);
      int open = this.name.indexOf('[');
      if (open > 0 && this.name.endsWith("]")) {
         this.index = Integer.parseInt(this.name.substring(open + 1, this.name.length() - 1).trim());
         this.name = this.name.substring(0, open).trim();
      }
      open = this.name.indexOf('(');
      if (open > 0 && this.name.endsWith(")")) {
         this.argument = this.name.substring(open + 1, this.name.length() - 1);
         this.name = this.name.substring(0, open).trim();
      }
   }

   public String getName() {
      return this.name;
   }

   /** The index given as Name[index]; -1 when none. */
   public int getIndex() {
      return this.index;
   }

   /** The argument given as Name(argument), else the value. */
   public String getArgument() {
      return this.argument != null ? this.argument : this.value;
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
