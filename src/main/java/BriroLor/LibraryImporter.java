/*
 * Resolves names through a chain: prefixed imports keyed by alias, then every added library by
 * full name, then the parent resolver. addImport registers each library for plain lookup and, when
 * a prefix is given, also as an alias entry.
 */
package BriroLor;

import java.util.Vector;

import belvomex.RSBException;

/*private*/ class LibraryImporter
implements NameResolver
{
    private Vector libraries;
    private Library resolver;
    private NameResolver parent;
    private Vector imports = new Vector();
    
    public LibraryImporter(NameResolver parent, Library resolver)
    {
        this.libraries = new Vector();
        this.parent = parent;
        this.resolver = resolver;
    }
    
    /**
     * Throws RSBException if the resolver cannot find libraryId. A null alias is stored as an
     * empty one, so imports without an alias match names that have no dot.
     */
    public void addImport(String libraryId, String prefix, String alias)
    throws RSBException
    {
        Library library = resolver.findLibrary(libraryId);
        if (library == null)
        {
            throw new RSBException("rsb:import", "Could not find the library '" + libraryId + "'.");
        }
        libraries.add(library);
        if (alias == null)
            alias = "";
        if (!XmlUtil.isEmpty(prefix))
            imports.add(new ImportEntry(alias, prefix, library));
    }

    //look for name in libraries
    private ResolvedName findInLibraries(String name, int type)
    throws RSBException
    {
        //local variables
        ResolvedName result;
        
        //search through libraries
        for (int ix = 0; ix < libraries.size(); ix++)
        {
            //check library
            result = ((Library)libraries.get(ix)).lookup(name, type);
            if (result != null)
                return result;
        }
        return null;
    }

    //resolve name
    public ResolvedName resolveName(String name, int type)
    throws RSBException
    {
        //local variables
        ResolvedName result = null;
        String alias = "";
        String localName = name;
        
        //check for alias
        int pos;
        // Only a dot after the first character splits the name. For example, 'm.foo' gives alias
        // 'm' and local name 'foo', while '.foo' keeps the alias empty and the whole name.
        if ((pos = name.indexOf('.')) > 0)
        {
            alias = name.substring(0, pos);
            localName = name.substring(pos + 1);
        }
        
        //find in import
        if (alias != null)
        {
            result = findInImport(alias, localName, type);
        }
        
        //try libraries
        if (result == null)
        {
            // Libraries are searched with the original, unsplit name, in the order they were
            // added, and the first match wins.
            result = findInLibraries(name, type);
        }
        
        //delegate to parent
        if (result == null)
        {
            // This is reached only when nothing matched, so parent must be non-null here.
            result = parent.resolveName(name, type);
        }
        
        //all done
        return result;
    }

    //find name in import
    private ResolvedName findInImport(String alias, String name, int type)
    throws RSBException
    {
        // Newest imports are searched first, so a later import with the same alias wins. With
        // alias 'm' and prefix 'core', 'm.foo' is looked up as 'core.foo'.
        for (int ix = imports.size() - 1; ix >= 0; ix--)
        {
            ImportEntry entry = (ImportEntry)imports.get(ix);
            if (entry.alias.equals(alias))
            {
                String newName = entry.prefix + "." + name;
                ResolvedName result = entry.library.lookup(newName, type);
                if (result != null)
                    return result;
            }
        }
        return null;
    }
    
    //import entry class
    class ImportEntry
    {
        public Library library;
        public String prefix;
        public String alias;
        
        public ImportEntry(String alias, String prefix, Library library)
        {
            this.alias = alias;
            this.prefix = prefix;
            this.library = library;
        }
    }
}
