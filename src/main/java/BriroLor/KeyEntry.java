package BriroLor;

/**
 * An element of an EntryVector: it stands for one "entry" child of the vector's tree.
 */
class KeyEntry {
   private XmlNode node;

   /**
    * Holds the node itself, not a copy of it.
    */
   KeyEntry(XmlNode node) {
      this.node = node;
   }

   XmlNode getNode() {
      return this.node;
   }
}
