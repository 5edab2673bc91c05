/*
 * Declares a package-private subclass of StreamBase that adds no fields or methods.
 */
package BriroLor;

class DecoderAdapter extends StreamBase {
  
}
