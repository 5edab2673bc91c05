package BriroLor;

import belvomex.RSBException;

/**
 * Resolves a name a script uses to the class that stands for it.
 */
interface NameResolver {
  /**
   * Maps a name a script uses, with its type code, to its class.
   */
  ResolvedName resolveName(String name, int type) throws RSBException;
}
