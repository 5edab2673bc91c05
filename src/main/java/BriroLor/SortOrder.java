/*
 * Ascending and descending orders, with a copied values array and lookup by exact name.
 */
package BriroLor;

enum SortOrder {
 Asc,  Desc;

 private SortOrder() {
 }

 public static final SortOrder[] copyValues(){ return values().clone(); }
 public static SortOrder fromName(String name) { return Enum.valueOf(SortOrder.class, name); } 
}
