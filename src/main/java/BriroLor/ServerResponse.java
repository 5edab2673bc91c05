package BriroLor;

/**
 * The web response a script answers through.
 */
interface ServerResponse {
  void setStatus(int code, String reason);

  void flush();
}
