package BriroLor;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Class loaders for extension jars, on top of the engine's own classes.
 */
class ClassLoaderFactory {
  static ClassLoader create(String jarPath) throws IOException {
    // The parent is the engine's own loader, so extension classes can see engine classes. Each
    // call makes a new loader.
    return new URLClassLoader(new URL[] {new File(jarPath).toURI().toURL()}, ClassLoaderFactory.class.getClassLoader());
  }
}
