package BriroLor;

import java.io.IOException;

/**
 * The web request a script runs for, as the engine and the _request and _httpheaders items
 * read it.
 */
public interface RequestAccess {
  String getRequestPath();

  String getContextPath();

  String getPathInfo();

  /** Drops the query string, so the request reads as having none. */
  void clearQuery();

  boolean isAuthenticated();

  /**
   * Reads the request body as text and throws IOException when it cannot be read.
   */
  String readBody() throws IOException;

  String getHeader(String name);

  String[] getHeaderNames();

  String getParameter(String name);

  String[] getParameterNames();

  String getParamByName(String name);

  String getParamOrNull(String name);

  String[] getParamNames();

  String getServerVariable(String name);

  String[] getServerVariableNames();

  String getOption(String name);
}
