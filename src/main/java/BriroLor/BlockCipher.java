/*
 * Block cipher contract: transform a byte range, either into a caller buffer at an offset or as a
 * returned array.
 */
package BriroLor;

public interface BlockCipher {
  public int processBlock(byte[] in, int off, int len, byte[] out, int out_off) throws Exception;
  public byte[] process(byte[] in, int off, int len) throws Exception;
}
