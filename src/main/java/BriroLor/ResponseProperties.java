/*
 * Script attributes under the "_response" name that read and change the current response. The
 * response is taken from ContextHolder.current() when the object is built, and it may be null, in
 * which case every read returns null and every write does nothing. A property name may carry a
 * "category:" prefix; the category is lowercased but property names are matched case-sensitively.
 */
package BriroLor;

class ResponseProperties extends NamespaceAttributes {
    public final static String RESPONSE_PREFIX = "_response";

    public ResponseProperties (RequestContext context) {
        this.context = context;
        this.response = ContextHolder.current ();
        name = RESPONSE_PREFIX;
    }

    @Override
    public NamespaceAttributes filterNamespaces (
        String selection, boolean createIfNew) {
        // The new instance fetches the current response again instead of reusing this one's, and
        // only its selector differs.
        ResponseProperties newinstance = new ResponseProperties (context);
        newinstance.selector = selection;
        return newinstance;
    }
    
    /**
     * "header:X-Id" splits into category "header" and property "X-Id". Only "redirect" and
     * "buffer" can be read; any other name returns null.
     */
    @Override
    public String getValue (String prop, boolean fromHeader) {
        String category = "";
        String property = prop;
        String value = null;
        int pos = prop.indexOf (":");
        if (pos != -1) {
            category = prop.substring (0 , pos).toLowerCase ();
            property = prop.substring (pos + 1);
        }
        if (property.equals ("redirect")) {
            if (response != null) {
                value = response.getLogger ().getRedirect ();
            }
        } else if (property.equals ("buffer")) {
            if (response != null) {
                value = response.getLogger ().isBuffered () + "";
            }
        }
        
        return value;
    }
    
    @Override
    public java.util.Vector findValuesMatching (String category, boolean recursive) {  
        // The list is the same four names whatever category is given.
        if (category == null)
            category = "*";
        java.util.Vector result = new java.util.Vector ();
        String namespace = "";
        String[] props = {
            "writefile",
            "header",
            "redirect",
            "statuscode"
        };
        for (int i = 0; i < props.length; i++) {
            result.add (props[i]);
        }
        
        return result;
    }
    
    /**
     * Writable properties are statuscode, statusdescription, redirect, writefile and buffer.
     * Unknown names are ignored without error.
     */
    @Override
    public void setValue (String prop, String value) throws belvomex.RSBException {
        String category = "";
        String property = prop;
        Object status = null;

        int pos = prop.indexOf (":");
        if (pos != -1) {
            category = prop.substring (0 , pos).toLowerCase ();
            property = prop.substring (pos + 1);
        }
        // The header test is separate from the chain below, so after adding the header the
        // property name is still compared with the names that follow.
        if (category.equals ("header")) {
            if (response != null) {
                response.getLogger ().addHeader (property, value);
            }
        }
        if (property.equals ("statuscode")) {
            if (response != null) {
                // The value is read as a long and narrowed to int.
                response.getLogger ().setStatusCode ((int)belvomex.RSBUtils.getAsLong (value));
            }
        } else if (property.equals ("statusdescription")) {
            if (response != null) {
                response.getLogger ().setReasonPhrase (value);
            }
        } else if (property.equals ("redirect")) {
            if (response != null) {
                try {
                    response.getLogger ().redirect (value);
                } catch (java.io.IOException e) {
                    // Redirect and writefile IOExceptions are rethrown as RSBException tagged with
                    // the property path.
                    throw new belvomex.RSBException ("_response.redirect",
                        "Could not redirect." + CryptoException2.describe (e));
                }
            }
        } else if (property.equals ("writefile")) {
          if (response != null) {
            // The file name is resolved through OperationUtils against the request context before
            // it is written.
            String fileName = OperationUtils.resolvePath (context, value);
            try {
              response.getLogger ().writeFile (fileName);
            } catch (java.io.IOException e) {
              throw new belvomex.RSBException ("_response.writefile",
                "Could not write the file to response." + CryptoException2.describe (e));
            }
          }
        } else if (property.equals ("buffer")) {
            if (response != null) {
                response.getLogger ().setBuffered (belvomex.RSBUtils.getAsBool (value));
            }
        }
    }
    
    private RequestContext context = null;
    private DataSourceConfig response = null;
    public String selector = "*";
}
