/*
 * Mutable holder of three public long values, with no behavior.
 */
package BriroLor;

class LongTriple {
  public long first, second, third;
}
