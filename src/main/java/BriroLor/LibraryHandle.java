/*
 * A Library that also exposes its ModuleInfo, possibly failing with RSBException.
 */
package BriroLor;

import belvomex.RSBException;

/*private*/ interface LibraryHandle
extends Library
{
    public ModuleInfo getLibrary()
    throws RSBException;
}
