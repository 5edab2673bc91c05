package BriroLor;

import belvomex.RSBException;

/**
 * A source of classes that scripts name: the engine's own class path or an extension jar.
 */
interface Library {
  ClassDefinition findClassDef(String name) throws RSBException;

  /** The class of that name, or null when the library has none. */
  LoadedClass loadClass(String name, int config) throws RSBException;

  /** A name of the given kind, as this library resolves it; null when it has no such class. */
  default ResolvedName lookup(String name, int type) throws RSBException {
    // The kind is passed on as loadClass's config.
    LoadedClass loaded = loadClass(name, type);
    // The resolved name keeps the requested name and kind, and adds the loaded class's type.
    return loaded == null ? null : new ResolvedName(name, type, loaded.type);
  }

  /** Another library this one knows by its id; a single jar knows none. */
  default Library findLibrary(String libraryId) throws RSBException {
    return null;
  }
}
