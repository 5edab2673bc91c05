/*
 * Handles an rsb:script element. While the script is parsed, the constructor reads the method,
 * language and operation attributes, and register claims the element's rsb:info, rsb:cache,
 * rsb:restrict, rsb:finally and error-handler children. At run time write2 checks restrictions,
 * records operation info on the page, filters by HTTP method and operation, and answers info
 * requests. It then either writes each child in order or joins the PrintNode text and invokes the
 * named language. A section whose only child is another script section hands write2 and its
 * getters over to that child.
 */
package BriroLor;

import java.net.HttpURLConnection;
import java.util.Enumeration;
import java.util.Vector;

import belvomex.RSBException;

// ScriptSection is the handler of rsb:script
public class ScriptSection implements Transformable, ValueWriter {

    private CacheTag cache = null;
    /**
     * handleError tries these in order until one reports the error handled.
     */
    private Vector errorHandlers = new Vector(); // of ErrorHandlerTag objects.
    /**
     * "*" matches any operation. Otherwise a nested section runs only when this equals its file
     * path or its parent is rsb:connector.
     */
    public String operation = "*";
    private OperationInfo info = null;
    /**
     * Nested ScriptSection handlers collected by register. Their httpMethod values form the method
     * list passed to the info.
     */
    public Vector children = new Vector();
    public String language = null; // If this script is a target for a language.
    private ResultFormatTag resultFormat = null;

    /**
     * Only restrictions with mode 0 are kept. An empty list lets every request through.
     */
    private Vector restrictions = new Vector();

    private String httpMethod = null;
    /**
     * Cleared when write2 creates a generated OperationInfo. Only an info that came from rsb:info
     * lets resetInput clear the _input namespace.
     */
    private boolean infoOwned = true;
    private static int CODE_F = 0;
    private static int CODE_E = 1;
    private static int CODE_I = 2;
    private static int CODE_A = 3;
    private static int CODE_H = 4;
    private static int CODE_G = 5;

    /**
     * Parse context of this element. write2 and getName walk its child list.
     */
    private ContextInfo context;
    private FinallyElement finallyBlock = null;

    public ScriptSection() {

    }
    
    /**
     * Reads the attributes of the rsb:script tag.
     * @param ctx the tag's context
     * @throws FormatException on misplaced tag or unknown attribute
     */
    public ScriptSection(ContextInfo ctx) throws FormatException {
        this.context = ctx;
        
        //Make sure it's a child of a ScriptSection.
        if (context.getParent() != null) {
            // An element that has a parent must sit inside another rsb:script. A top-level element
            // skips this check.
            ElementValidator.validate(context.getParent());
            if (!(context.getParent().handler instanceof ScriptSection)) 
                throw new FormatException("rsb:script", "rsb:script can not be used here.", context);
        }

        // Process the attributes.
        Vector attrs = context.attributes;
        for (int i = 0; i < attrs.size(); i++) {
            TagAttribute a = (TagAttribute) attrs.elementAt(i);
            String key = a.getName();
            String val = a.getValue();

            // "method" is lowercased for comparison with data:httpmethod. The "lang" test is a
            // case-sensitive prefix, so both "lang" and "language" set the language.
            if (key.equalsIgnoreCase("method"))
                httpMethod = val.toLowerCase();
            else if (key.startsWith("lang")) // Any attribute starting with "lang".
                language = val;
            else if (key.equalsIgnoreCase("operation"))
                operation = val;
            else
                throw new FormatException("rsb:set", "Unknown attribute \"" + key + "\".", context);
        }
        
        if (cache != null) {
            // Assign this cache to children that do not have cache.
            int i;
            for (i = 0; i < children.size(); i++) {
                ScriptSection child = (ScriptSection)children.elementAt(i);
                if (child.cache == null)
                    child.cache = cache;
            }
            
            if (i > 0)
                cache = null; // If it has been assigned to at least one sub script section, then remove cache from this parent.
        }
    }
    // Add a rsb:restrict object to this script object.
    public void addRestriction(RestrictTag restriction) {
        // Restrictions with any other mode are dropped and never checked by write2.
        if (restriction.mode == 0)
            restrictions.addElement(restriction);
    }
    
    // Executes the script section for the given request.
    public void write2(RequestContext context2) throws RSBException {
    
        // This local shadows the children field. It holds the parse-time child contexts, not the
        // nested ScriptSection list.
        Vector children = this.context.getChildren();
        
        // Check permissions.
        boolean isAllowed = true;
        boolean hasExplicitPermission = true;
        // Any restriction makes access denied by default, and the first one that allows the
        // request ends the loop. Among the refusals seen before that, the last non-empty message
        // and description win, and any non-explicit refusal clears hasExplicitPermission.
        if (restrictions.size() > 0)
            isAllowed = false;
        //Error message.
        String msg = "";
        String desc="";
        Enumeration enumResel = restrictions.elements();
        while (enumResel.hasMoreElements()) {
            RestrictTag res = (RestrictTag)enumResel.nextElement();
            if (res.isAllowed(context2)) {
                isAllowed = true;
                break;
            }
            else {
                if (!XmlUtil.isEmpty(res.getMessage()))
                    msg = res.getMessage();
                
                if (!XmlUtil.isEmpty(res.getDescription()))
                    desc = res.getDescription();
                
                if (!res.explicit)
                    hasExplicitPermission = false;
            }
        }

        DataSourceConfig webConfig = ContextHolder.current();

        // Without a config or logger, a denied section returns silently. An authenticated named
        // user gets a FormatException. Otherwise a 401 status is set and flushed before
        // AccessDeniedException is thrown.
        if (!isAllowed) {
            // Throw an exception.
            if (webConfig != null && webConfig.getLogger() != null) {
                if (webConfig.getUserName() != null && webConfig.isAuthenticated())
                    throw new FormatException("rsb:restrict", "User [" + (webConfig == null ? "No User" : webConfig.getUserName()) + "] is not allowed to access to this resource. " + msg, context);

                // Return 401.
                webConfig.getLogger().setStatus(HttpURLConnection.HTTP_UNAUTHORIZED, "Access denied. " + msg);
                webConfig.getLogger().flush();
                throw new AccessDeniedException(new FormatException("rsb:restrict", "Authentication is required for access to this resource. " + msg, context));
            }
            else
                return;
        }
            
        // This point is reached only when some restriction allowed the request after a
        // non-explicit one refused it. If the requested file is this script's file, the response
        // is still marked 401 and flushed, but execution continues.
        if (!hasExplicitPermission) {
            String fileName = "";
            if (webConfig != null && webConfig.getSettings() != null) {
                String requestedName = XmlUtil.getFileName(webConfig.getSettings().getRequestPath()).toLowerCase();
                fileName = XmlUtil.getFileName(this.context.file.path.toLowerCase());

                if (fileName.equals(requestedName)) {
                    webConfig.getLogger().setStatus(HttpURLConnection.HTTP_UNAUTHORIZED, "Access denied");
                    webConfig.getLogger().flush();
                }
            }
        }

        // A section whose only child is another script section delegates to it, once its own
        // restrictions allow the request.
        if (info == null && children.size() == 1 
                        && ((ContextInfo)children.elementAt(0)).handler instanceof ScriptSection) {
            ((ScriptSection)((ContextInfo)children.elementAt(0)).handler).write2(context2);
            return;
        }
        
        // Without rsb:info, a generated OperationInfo named after the file is made once and stored
        // in the field, so later calls reuse it.
        if (info == null) {
            info = new OperationInfo(XmlUtil.getFileName(this.context.file.path));
            info.generated = true;
            infoOwned = false;
        }
        
        if (info.name == null || info.name.equals(""))
            info.name = XmlUtil.getFileName(this.context.file.path);
        
        // Only the first info registered on the page under a given file name is kept.
        if (context2.page.infos.get(XmlUtil.getFileName(this.context.file.path)) == null) {
            context2.page.infos.put(XmlUtil.getFileName(this.context.file.path), info);
        }

        context2.beginScope();

        context2.pushSource(this.context.source);

        // Check the HTTP method. Also, check operation.
        String method = context2.getData().getValue("data:httpmethod");
        // A declared method that differs from the request's method returns early. A missing
        // declaration or a missing request method lets the request through.
        if (this.httpMethod != null && method != null && !this.httpMethod.equals(method)) return;
        
        String methods = "";
        // Builds a list such as "get, post" from nested sections that declare a method, skipping
        // those that don't.
        for (int i = 0; i < this.children.size(); i++) {
            ScriptSection ss = (ScriptSection)this.children.elementAt(i);
            if (ss.httpMethod != null && !ss.httpMethod.equals("")) {
                if (!methods.equals(""))
                    methods += ", ";
                methods += ss.httpMethod;
            }
        }
        info.setMethods(methods);
        
        // Nested sections are filtered by operation. Top-level sections and children of
        // rsb:connector always pass.
        if (this.context.getParent() != null && !this.context.getParent().getName().equals("rsb:connector") && !this.operation.equals("*") && !this.context.file.path.equals(this.operation))
            return;
        
        String name = context2.page.action;
        
        // An "info" action writes the operation description instead of running the script. The
        // action is then cleared so it is handled only once.
        if (name != null && name.equals("info")) {
            if (info != null) {
                info.writeInfo(context2);
            }
            else {
                String ext = context2.page.format;
                if (ext != null && (ext.equals("iqy") || ext.equals("wsdl")))
                    new OperationInfo("rsbscript").writeInfo(context2);
                else
                    throw new FormatException("rsb:script", "Info is not available for the called operation.", context);
            }
            context2.page.action = null;
            return;
        }

        // The push comes before the try, so the pop in the finally block always balances it.
        context2.getResponse().sections.push(this);
        try {
            // A cache that reports itself written ends the call here, and the finally block still
            // runs.
            if (cache != null) {                
                cache.write2(context2);
                if (cache.isWritten())
                    return;
            }

            if (info != null) {
                NamespaceAttributes mappings = null;
                NamespaceAttributes node;

                // .rsd and .rsc files read the details, other files the arguments.
                if (context.file.path != null && (context.file.path.endsWith(".rsd") || context.file.path.endsWith(".rsc")))
                    node = info.readDetails(context2.getArguments(), context2);
                else
                    node = info.readArguments(context2.getArguments(), context2);

                NamespaceAttributes inputNode = context2.getNamespace("_input");
                NamespaceAttributes data = context2.getData();

                // Each prefix pairs with the namespace at the same index, so namespaces must hold
                // at least as many entries as prefixes.
                for (int i = 0; i >= 0 && i < info.prefixes.size(); i++) {
                    String prefix = (String)info.prefixes.elementAt(i);
                    String uri = (String)info.namespaces.elementAt(i);
                    data.addNamespace(prefix, uri);
                }

                // Earlier _input content is cleared only for an info from rsb:info with resetInput
                // set. In every case the new argument node is appended after that.
                if (infoOwned && context2.getSettings().resetInput) {
                    inputNode.removeAttribute(null);
                    inputNode.clearChildren();
                }

                inputNode.addChild(node);
            }

            // Pass this child to the language renderer for execution if there is any.
            if (this.language == null) {
                // Children run in order. ScriptExitException just stops the remaining children.
                // Other errors go to the error handlers and are rethrown if none of them handles
                // the error.
                try {
                    Enumeration enu = this.context.getChildren().elements();
                    while (enu.hasMoreElements()) {
                        ContextInfo a = (ContextInfo)enu.nextElement();
                        ValueWriter nd = (ValueWriter)a.handler;
                        if (nd != null)
                            nd.write2(context2);
                    }
                }
                catch (ScriptExitException ex) {}
                catch (RSBException rssex) {
                    handleError(rssex, context2);
                }
                catch (Exception exx) {
                    handleError(new RSBException("system", CryptoException2.getDetails(exx)), context2);
                }
            }
            else {
                // Take care of ASP style embedded scripts.
                String lang = this.language;
                // A language without a dot gets "Execute" appended, so "js" invokes "jsExecute"
                // while "pkg.run" is used as is.
                if (this.language.indexOf('.') == -1)
                    lang += "Execute";

                // Only PrintNode children contribute, rendered literally, so the script body is
                // their concatenated text.
                StringBuffer buf = new StringBuffer();
                Enumeration enu = this.context.getChildren().elements();
                while (enu.hasMoreElements()) {
                    ContextInfo child = (ContextInfo)enu.nextElement();
                    if (child.handler instanceof PrintNode) {
                        PrintNode pn = (PrintNode)child.handler;
                        pn.literal = true;
                        buf.append(pn.renderText(null));
                    }
                }

                NamespaceAttributes attr = new NamespaceAttributes();
                attr.replaceValue("rsb:script", buf.toString());
                attr.replaceValue("_rsbfile", context2.page.fileName);
                if (info != null)
                    attr.replaceValue("rsb:defaultprefix", info.getDefaultPrefix());
                attr.addChild(context2.getData());

                // The invoked operation receives the script text, the page file name, the default
                // prefix and the request data as a child.
                context2.invoke(lang, null, null, null, attr);
            }

            // On success the cache writer is closed with a null error. The catch below closes it
            // with the exception instead.
            if (cache != null) {
                // Write out the results.
                cache.closeCacheWriter(context2, null);
            }
        }
        catch(Exception ex) {
            if (cache != null) {
                cache.closeCacheWriter(context2, ex);
            }
            // RSBExceptions pass through unchanged. Anything else is wrapped together with its
            // stack trace.
            if (ex instanceof RSBException)
                throw (RSBException)ex;

            throw new RSBException("rsb:script", ex.getMessage(), XmlUtil.stackTrace(ex));
        }
        finally {
            // The nested finally makes sure the headers are added and the section is popped even
            // if rsb:finally throws.
            try {
                if (finallyBlock != null)
                    finallyBlock.write2(context2);
            }
            finally {
                if (info != null) {
                    context2.getResponse().addHeaders(info.getHeaders());
                }
                context2.getResponse().sections.pop();
            }
        }
    }

    // Returns the cache object of this script section if there is any.
    public CacheTag getCache() {        
        // As in write2, a section with no cache of its own and exactly one ScriptSection child
        // asks that child, recursively. getResultFormat and getInfo follow the same rule.
        Vector children = this.context.getChildren();
        if (this.cache == null && children.size() == 1 && ((ContextInfo)children.elementAt(0)).handler instanceof ScriptSection) {
            return ((ScriptSection)((ContextInfo)children.elementAt(0)).handler).getCache();
        }
        return this.cache;
    }

    public ResultFormatTag getResultFormat() {        
        Vector children = this.context.getChildren();
        if (this.resultFormat == null && children.size() == 1 && ((ContextInfo)children.elementAt(0)).handler instanceof ScriptSection) {
            return ((ScriptSection)((ContextInfo)children.elementAt(0)).handler).getResultFormat();
        }
        return this.resultFormat;
    }

    public OperationInfo getInfo() {
        Vector children = this.context.getChildren();
        if (this.info == null && children.size() == 1 && ((ContextInfo)children.elementAt(0)).handler instanceof ScriptSection) {
            return ((ScriptSection)((ContextInfo)children.elementAt(0)).handler).getInfo();
        }

        // Refreshes the method list from nested sections before returning, the same way write2
        // does.
        String methods = "";
        for (int i = 0; i < this.children.size(); i++) {
            ScriptSection ss = (ScriptSection)this.children.elementAt(i);
            if (ss.httpMethod != null && !ss.httpMethod.equals("")) {
                if (!methods.equals(""))
                    methods += ", ";
                methods += ss.httpMethod;
            }
        }
        
        if (info != null)
            info.setMethods(methods);
        
        return this.info;
    }

    public String getTargetName() {
        return this.context.file.path;
    }

    /**
     * Each handler is given the error and then run. The first one that reports the error handled
     * stops the loop. With no handlers, or none handling it, the original exception is rethrown.
     */
    private void handleError(RSBException ex, RequestContext context2) throws RSBException {
        boolean handled = false;
        for (int i = 0; i < errorHandlers.size(); i++) {
            ErrorHandlerTag eh = (ErrorHandlerTag)errorHandlers.elementAt(i);
            eh.setError(ex);
            eh.write2(context2);
            handled = eh.isHandled();
            if (handled)
                break;
        }
    
        if (!handled)
            throw ex;
    }

    /**
     * Called once per child element. Info, cache, restrict, finally and error-handler children are
     * removed from the child list, so they never run as ordinary children. Nested sections and
     * result formats stay in the list. A second info, cache or finally raises a FormatException,
     * while restrictions may repeat.
     */
    public void register(ContextInfo ctx) throws FormatException {
        if (ctx.handler instanceof ErrorHandlerTag) {
            context.removeChild(ctx);
            errorHandlers.addElement((ErrorHandlerTag)ctx.handler);
        }
        else if (ctx.handler instanceof InfoTag) {
            if (this.info != null)
                throw new FormatException("rsb:script", "rsb:info can not be repeated within a rsb:script section.", context);
            this.info = ((InfoTag)ctx.handler).getInfo();
            context.removeChild(ctx);
        }
        else if (ctx.handler instanceof ScriptSection)
            children.addElement((ScriptSection)ctx.handler);
        else if (ctx.handler instanceof ResultFormatTag)
            resultFormat = (ResultFormatTag)ctx.handler;
        else if (ctx.handler instanceof CacheTag) {
            if (this.cache != null)
                throw new FormatException("rsb:script", "rsb:cache can not be repeated within a rsb:script section.", context);
            this.cache = (CacheTag)ctx.handler;
            context.removeChild(ctx);
        }
        else if (ctx.handler instanceof RestrictTag) {
            addRestriction((RestrictTag)ctx.handler);
            context.removeChild(ctx);
        }
        else if (ctx.handler instanceof FinallyElement) {
            if (finallyBlock != null)
                throw new FormatException("rsb:script", "rsb:finally can not be repeated within a rsb:script section.", context);
            finallyBlock = (FinallyElement)ctx.handler;
            context.removeChild(ctx);
        }
    }

    // Returns the string value of the current scope.
    public String getName() {
        // Execute the children.
        // Pass this child to the language renderer for execution if there is any.
        String val = "";
        // Without a language, the result is the concatenation of the children's getName values.
        // With a language, it is the literal PrintNode text, and render failures are ignored.
        if (language == null) {
            Enumeration enu = this.context.getChildren().elements();
            while (enu.hasMoreElements()) {
                ValueWriter nd = (ValueWriter)((ContextInfo)enu.nextElement()).handler;
                if (nd != null)
                    val += nd.getName();
            }
        }
        else {
            StringBuffer buf = new StringBuffer();
            Enumeration enu = this.context.getChildren().elements();
            while (enu.hasMoreElements()) {
                ContextInfo child = (ContextInfo)enu.nextElement();
                if (child.handler instanceof PrintNode) {
                    PrintNode pn = (PrintNode)child.handler;
                    pn.literal = true;
                    try {
                        val += pn.renderText(null);
                    } catch (Exception ignore){}
                }
            }
        }

        return val;
    }
}
