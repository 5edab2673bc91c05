/*
 * Exposes a query statement as an item whose attributes are computed on demand. getAttr picks an
 * effective statement, rewriting cached and load-memory statements, and passes it with the
 * filters, the resolver and the two item tables to QueryAttributes through a new QueryContext. The
 * item tables can be replaced through their setters, and each instance carries its own generated
 * id. Attributes cannot be set.
 */
package BriroLor;

import java.util.Hashtable;
import java.util.List;

import belvomex.RSBBasicItem;
import belvomex.RSBException;
import belvomex.RSBItem;

class QueryItem implements RSBBasicItem {
    
    private Statement2 context = null;
    private List<ParamSpec> filters = null;
    private DataConnection resolver = null;  
  
    public Hashtable<String, List<RSBItem>> items = new Hashtable<String, List<RSBItem>>();
    public Hashtable<String, List<RSBItem>> pendingItems = new Hashtable<String, List<RSBItem>>();
    /**
     * Generated once when the item is created and returned for the "_hashcode" attribute.
     */
    public String instanceId = IdGenerator.newId();
    
    QueryItem(final Statement2 context, final List<ParamSpec> filters, final DataConnection resolver) {
      this.filters = filters;
      this.context = context;
      this.resolver = resolver;
    }           
    
  public Statement2 getContext() {
    return context;
  }
  
    public String getAttr(final String attrName) throws RSBException {
        Statement2 effectiveContext = context;
        
        // Answered before any statement is examined, so this attribute needs no context at all.
        if ( attrName.equals("_hashcode") ) {
            return instanceId;
        } 
        
        // a cached context is queried as "SELECT *" over the same source
        if ( (context != null) && (context.asCache() != null) ) {
          SelectClause select = new SelectClause();
          select.tableName = context.asCache().tableName;
          select.where = context.asCache().where;
          select.columns.add(new AttributeRef("*"));
          effectiveContext = Statement2.ofQuery(select);
        }
        
        // Checked after the cache case, so the parsed SQL of a load-memory statement replaces any
        // cache rewrite; if parsing throws, the earlier choice is kept.
        if ( (context != null) && (context.asLoadMemoryQuery() != null) ){
          try {
            effectiveContext = Statement2.parse(context.asLoadMemoryQuery().sql);
          } catch (Exception e) {
            // swallow exception
          }
        }
        
        return new QueryAttributes().getAttr(attrName, new QueryContext(effectiveContext, this.pendingItems, this.items, this.filters, resolver));
    }
    
    public Hashtable<String, List<RSBItem>> getItems() {
        return items;
    }
    
    public void setItems(final Hashtable<String, List<RSBItem>> items) {
        this.items = items;
    }
    
    /**
     * Always returns null and stores nothing.
     */
    public String setAttr(final String attrName, final String attrValue) {
        // unsupported
        return null;
    }
        
    public String[] listAttrs() {
        List<String> results = new QueryAttributes().listAttrs();
        return results.toArray(new String[results.size()]);
    }
    
    public String getName() {
        return "_query";
    }

    /**
     * @return the pendingItems
     */
    public Hashtable<String, List<RSBItem>> getPendingItems() {
      return pendingItems;
    }

    /**
     * @param pendingItems the pendingItems to set
     */
    public void setPendingItems(Hashtable<String, List<RSBItem>> pendingItems) {
      this.pendingItems = pendingItems;
    }
}
