package BriroLor;

/**
 * Where an extension is looked up: the registry of the running script.
 */
public interface ExtensionContext {
  ExtensionRegistry getRegistry();
}
