/*
 * Loads classes and manifest details from a JAR module file. The constructor checks that the file
 * exists and builds a class loader from its canonical path. loadClass then resolves class names
 * through that loader, returning null instead of throwing when a class is not found. readManifest
 * opens the JAR separately, copies its main manifest attributes into a ModuleInfo, and returns
 * null when the JAR has no manifest.
 */
package BriroLor;

import java.io.File;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import belvomex.RSBException;

class JarModuleLoader implements LibraryHandle {
    private ClassLoader classLoader;
    private ModuleHost owner;

    public JarModuleLoader(String moduleFile, ModuleHost owner) throws IOException {
        this.owner = owner;
        File file = new File(moduleFile);
        // A missing file is rejected before any class loader is made, so every successfully
        // constructed instance has a loader.
        if (!file.exists()) {
            throw new IOException("File does not exist.");
        }
        this.classLoader = ClassLoaderFactory.create(file.getCanonicalPath());
    }

    public ClassDefinition findClassDef(String name) throws RSBException {
        return null;
    }

    public LoadedClass loadClass(String name, int config) throws RSBException {
        // A fresh LoadedClass is built on each call and only its type field is set here; a class
        // that is not found yields null rather than an exception.
        LoadedClass module = new LoadedClass();
        try {
            module.type = this.classLoader.loadClass(name);
            if (module.type == null) {
                return null;
            }
            return module;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public ModuleInfo getLibrary() throws RSBException {
        return null;
    }

    public ModuleInfo readManifest(String moduleFile) throws RSBException {
        ModuleInfo desc = new ModuleInfo();
        Manifest manifest = null;
        // try-with-resources closes the JAR even when reading the manifest fails, and any
        // IOException is rethrown as an RSBException.
        try (JarFile jar = new JarFile(moduleFile)) {
            desc.fileName = jar.getName();
            manifest = jar.getManifest();
        } catch (IOException ex) {
            throw new RSBException("jar_not_found", "Unable to locate the module specified.");
        }
        // Attributes.getValue returns null for absent keys, so fields for attributes missing from
        // the manifest stay null.
        if (manifest != null) {
            Attributes attributes = manifest.getMainAttributes();
            desc.company = attributes.getValue("Company");
            desc.configuration = attributes.getValue("Configuration");
            desc.copyright = attributes.getValue("Copyright");
            desc.description = attributes.getValue("Description");
            // location keeps the path exactly as passed in, while fileName holds the name reported
            // by JarFile.
            desc.location = moduleFile;
            desc.keywords = attributes.getValue("Keywords");
            desc.product = attributes.getValue("Product");
            desc.title = attributes.getValue("Specification-Title");
            desc.url = attributes.getValue("URL");
            desc.version = attributes.getValue("Implementation-Version");
            desc.platforms = attributes.getValue("Platforms");
            return desc;
        }
        return null;
    }
}
