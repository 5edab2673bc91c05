package BriroLor;

/**
 * Walks the keys of a collection.
 */
interface KeyEnumerator {
   boolean hasMore();

   /**
    * Call only after hasMore returned true.
    */
   Object next();
}
