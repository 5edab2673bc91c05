/*
 * Adapts a java.util.Iterator to KeyEnumerator, forwarding hasMore to hasNext and next to next,
 * with no state of its own.
 */
package BriroLor;

import java.util.Iterator;

class IteratorKeyEnumerator implements KeyEnumerator {
   private Iterator iterator;

   IteratorKeyEnumerator(Iterator iterator) {
      this.iterator = iterator;
   }

   public boolean hasMore() {
      return this.iterator.hasNext();
   }

   public Object next() {
      return this.iterator.next();
   }
}
