/*
 * Requires implementers to supply a single long-valued getTime method.
 */
package BriroLor;

interface Timed {
  long getTime();
}
