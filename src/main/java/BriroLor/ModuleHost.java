package BriroLor;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import belvomex.RSBException;

/**
 * The engine's own classes as a library, which also finds the extension jars of its folder by
 * file name, each loaded once.
 */
class ModuleHost implements Library {
  private String folder;
  private Hashtable modules = new Hashtable();

  ModuleHost(String folder) {
    this.folder = folder;
  }

  public ClassDefinition findClassDef(String name) throws RSBException {
    // A class counts as found when its .class resource is visible to this class's loader; nothing
    // is loaded here.
    return ModuleHost.class.getClassLoader().getResource(name.replace('.', '/') + ".class") == null ? null : new ClassDefinition(name, this);
  }

  public LoadedClass loadClass(String name, int config) throws RSBException {
    try {
      LoadedClass loaded = new LoadedClass();
      // The class is loaded but not initialized. A missing or unlinkable class gives null, not an
      // exception.
      loaded.type = Class.forName(name, false, ModuleHost.class.getClassLoader());
      return loaded;
    } catch (ClassNotFoundException | LinkageError e) {
      return null;
    }
  }

  /** The jar of that file name (relative to the folder), or null when there is none. */
  public synchronized Library findLibrary(String libraryId) throws RSBException {
    // Jars are cached by the id as given, so one file named two ways is loaded twice.
    Library library = (Library) modules.get(libraryId);
    if (library != null)
      return library;
    File file = new File(libraryId);
    // Relative ids resolve against the folder. Without a folder they resolve against the working
    // directory.
    if (!file.isAbsolute() && folder != null)
      file = new File(folder, libraryId);
    // A missing file is not cached, so a later call looks again.
    if (!file.isFile())
      return null;
    try {
      library = new JarModuleLoader(file.getPath(), this);
    } catch (IOException e) {
      throw new RSBException("rsb:import", "Could not load the library '" + libraryId + "': " + e.getMessage());
    }
    modules.put(libraryId, library);
    return library;
  }
}
