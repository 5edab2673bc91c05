package BriroLor;

/**
 * Decides whether a key store entry or certificate passes a filter. Matchers are asked in turn:
 * each sets match[0] when the entry passes, and leaves a match found earlier in place.
 */
interface RecordMatcher {
  /**
   * match is a one-element array so the verdict can be changed in place.
   */
  void matches(byte[] data, String first, String second, String third, boolean[] match);
}
