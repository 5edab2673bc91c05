package BriroLor;

import java.io.IOException;

/**
 * The web response a script answers through, as the engine and the _response and _httpheaders
 * items write it.
 */
interface ServerResponse {
  void addHeader(String name, String value);

  void setStatus(int code, String reason);

  void setStatusCode(int code);

  void setReasonPhrase(String reason);

  void redirect(String location) throws IOException;

  String getRedirect();

  void writeFile(String fileName) throws IOException;

  boolean isBuffered();

  void setBuffered(boolean buffered);

  void flush();
}
