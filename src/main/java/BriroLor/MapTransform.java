/*
 * Copies attribute values from one item of a request context to another according to a map string.
 * The constructor reads the element's from, to and map attributes into templates. write2 evaluates
 * them against a context, finds the input item (which must exist) and the output item, and parses
 * the map string into target-to-source pairs. It then copies each source attribute's values into
 * numbered target attributes. The parsed mapping, the map string and both items live in fields, so
 * state carries from one write2 call to the next, and concurrent calls would share it.
 */
package BriroLor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import belvomex.RSBException;

public class MapTransform implements ValueWriter {
   private FormatTemplate fromSource;
   NamespaceAttributes inputItem;
   private FormatTemplate mapExpr;
   Hashtable mapping;
   String mapString;
   private ContextInfo element;
   private FormatTemplate toTarget;
   NamespaceAttributes outputItem;

   /**
    * Names are matched loosely: "from" or any name starting with "in" sets the source, and "to" or
    * any name starting with "out" sets the target; a repeated attribute replaces the earlier
    * template.
    */
   public MapTransform(ContextInfo element) throws FormatException {
      this.inputItem = null;
      this.mapping = null;
      this.mapString = null;
      this.outputItem = null;
      this.element = element;
      byte attributeCount = 0;
      Enumeration attributes = this.element.attributes.elements();

      while(attributes.hasMoreElements()) {
         TagAttribute attribute = (TagAttribute)attributes.nextElement();
         String name = attribute.getName();
         String value = attribute.getValue();
         if(!name.equals("from") && !name.startsWith("in")) {
            if(!name.equals("to") && !name.startsWith("out")) {
               if(!name.equals("map")) {
                  throw new FormatException("rsb:map", "Unknown attribute \"" + name + "\".", this.element);
               }

               this.mapExpr = new FormatTemplate(value, this.element);
            } else {
               this.toTarget = new FormatTemplate(value, this.element);
            }
         } else {
            this.fromSource = new FormatTemplate(value, this.element);
         }

         ++attributeCount;
      }

      // All three are required, in any order.
      if(this.fromSource == null || this.toTarget == null || this.mapExpr == null) {
         throw new FormatException("rsb:map", "The \"from\", \"to\" and \"map\" attributes must be specified.", this.element);
      }
   }

   /**
    * Each value of sourceName becomes targetName#1, #2, and so on: source "a" with values x and y
    * gives b#1 = x and b#2 = y for target "b". A source with no values adds nothing.
    */
   private void copyValues(String sourceName, String targetName, NamespaceAttributes source, NamespaceAttributes target) throws RSBException {
      Vector values = source.getValues(sourceName, true);
      if(values != null) {
         Vector copied = new Vector();

         for(int i = 0; i < values.size(); ++i) {
            copied.add(values.elementAt(i));
            this.outputItem.addValue(targetName + "#" + (i + 1), (String)values.elementAt(i));
         }

      }
   }

   public void write2(RequestContext context) throws RSBException {
      context.checkInterrupted();
      context.setPosition(this.element.position);
      // If the item is missing, the from template is evaluated again to build the message.
      this.inputItem = context.findItem(this.fromSource.evaluate(context));
      if(this.inputItem == null) {
         throw new FormatException("rsb:map", "The input item " + this.fromSource.evaluate(context) + " could not be found.", this.element);
      } else {
         this.outputItem = context.getItem(this.toTarget.evaluate(context));
         // The map is parsed on the first call and reused afterwards, unless its template is
         // dynamic, in which case each call re-evaluates and re-parses it.
         if(this.mapString == null || this.mapExpr.isDynamic()) {
            this.mapString = this.mapExpr.evaluate(context);
            this.mapping = new Hashtable();
            String key = null;
            String token = "";
            boolean expectingKey = true;

            // Tokens are runs of letters, digits and ':', '@', '#', '_', '*'; they alternate between key and value.
            for(int i = 0; i < this.mapString.length(); ++i) {
               char ch = this.mapString.charAt(i);
               if((ch < 65 || ch > 90) && (ch < 97 || ch > 122) && (ch < 48 || ch > 57) && ch != 58 && ch != 64 && ch != 35 && ch != 95 && ch != 42) {
                  if(!token.equals("")) {
                     // The first token of a pair becomes the key, later used as the target, and
                     // the second its source; "out:x -> in:y" maps out:x from in:y, because
                     // spaces, '-' and '>' are separators.
                     if(expectingKey) {
                        expectingKey = false;
                        key = token.toString();
                        token = "";
                     } else {
                        expectingKey = true;
                        // A repeated target replaces its earlier source.
                        this.mapping.put(key, token);
                        token = "";
                     }
                  }
               } else {
                  token = token + ch;
               }
            }

            // A token left over at the end must be a value, and a key with no value after it makes
            // the string invalid.
            if(!token.equals("")) {
               if(expectingKey) {
                  throw new FormatException("rsb:map", "Invalid map string.", this.element);
               }

               this.mapping.put(key, token);
            } else if(!expectingKey) {
               throw new FormatException("rsb:map", "Invalid map string.", this.element);
            }
         }

         // The check runs at the top of each pass, so any entry enumerated after an aggregate one
         // raises the error.
         boolean aggregate = false;
         Enumeration keys = this.mapping.keys();

         while(keys.hasMoreElements()) {
            if(aggregate) {
               throw new FormatException("rsb:map", "The map can have only one mapping if an aggregate map (foo:* -> bar:*) is used.", this.element);
            }

            String target = (String)keys.nextElement();
            String source = (String)this.mapping.get(target);
            // A '*' in the source makes an aggregate: every input name matching the source is
            // copied under the target prefix. With target "bar:*", source "foo:*" and match
            // "foo:a", the prefix is "bar:" and the text after the source star is "a", giving
            // "bar:a".
            int targetStar = target.indexOf("*");
            int sourceStar = source.indexOf("*");
            if(sourceStar != -1) {
               aggregate = true;
               if(targetStar == -1) {
                  throw new FormatException("rsb;map", "If the source maps to more than one attribute, the destination cannot be a single attribute.", this.element);
               }

               Vector names = this.inputItem.matchNames(source);

               for(int i = 0; i < names.size(); ++i) {
                  String prefix = "" + target.substring(0, targetStar);
                  String name = (String)names.elementAt(i);
                  this.copyValues(name, prefix + name.substring(sourceStar), this.inputItem, this.outputItem);
               }
            } else {
               this.copyValues(source, target, this.inputItem, this.outputItem);
            }
         }

      }
   }

   public String getName() {
      return "";
   }
}
