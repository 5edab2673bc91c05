/*
 * Adapts a servlet request and its servlet context to RequestAccess, mostly by handing each call
 * straight to HttpServletRequest. A few methods add behaviour of their own: cookie, header and
 * parameter names are copied into arrays, server variables are looked up by a case-insensitive
 * name and mapped to request or context data, the body is read once and cached, and clearQuery
 * hides the query string from getQueryString and getRequestUrl. The cached body and the cleared
 * flag are kept per adapter, so an instance stays tied to the request it wraps.
 */
package BriroLor;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

class HttpRequestAdapter implements RequestAccess {
  private HttpServletRequest request;
  private String cachedBody;
  private boolean queryCleared;
  private ServletContext context;

  public HttpRequestAdapter(HttpServletRequest request, ServletContext context) {
    this.request = request;
    this.context = context;
  }

HttpServletRequest getRequest() {
  return request;
}

public String getContextPath() {
  return request.getContextPath();
}

public String[] getCookieNames() {
  Cookie[] cookies = request.getCookies();
  // getCookies returns null when the request carries no cookies; that case yields an empty array
  // rather than null.
  int count = cookies != null ? cookies.length : 0;
  String[] names = new String[count];
  
  for (int i = 0; i < count; ++i) {
    names[i] = cookies[i].getName();
  }
  
  return names;
}

public String getCookieValue(String name) {
  Cookie[] cookies = request.getCookies();
  
  if (cookies != null) {
    for (int i = 0; i < cookies.length; ++i) {
      // The first cookie whose name matches exactly, case included, wins; null comes back when
      // none matches or there are no cookies.
      if (cookies[i].getName().equals(name)) {
        return cookies[i].getValue();
      }
    }
  }
  
  return null;
}

public String getRequestUri() {
  return request.getRequestURI();
}

public String[] getHeaderNames() {
  Enumeration<String> enumNames = request.getHeaderNames();
  int count = 0;
  
  // An Enumeration cannot be sized or rewound, so it is walked once to count the names and then
  // fetched a second time to fill the array.
  while (enumNames.hasMoreElements()) {
    enumNames.nextElement();
    ++count;
  }
  
  enumNames = request.getHeaderNames();
  String[] ret = new String[count];
  count = 0;
  
  while (enumNames.hasMoreElements()) {
    ret[count++] = enumNames.nextElement();
  }
  
  return ret;
}

public String getHeader(String name) {
  return request.getHeader(name);
}

public String getMethod() {
  return request.getMethod();
}

public String getParameter(String name) {
  return request.getParameter(name);
}

public String[] getParameterNames() {
  // The array is sized from the parameter map, whose keys are the same names the enumeration
  // returns.
  int paramCount = request.getParameterMap().size();
  Enumeration<String> enumNames = request.getParameterNames();
  String[] ret = new String[paramCount];
  int count = 0;
  
  while (enumNames.hasMoreElements()) {
    ret[count++] = enumNames.nextElement();
  }
  
  return ret;
}

public String[] getParameterValues(String name) {
  return request.getParameterValues(name);
}

public String getRequestPath() {
  // The path info is appended to the servlet path as given, with no separator added.
  String uri = request.getServletPath();
  
  if (request.getPathInfo() != null) {
    uri += request.getPathInfo();
  }
  
  return uri;
}

public String getServerVariable(String name) {
  // Names match case-insensitively, so "https" and "HTTPS" reach the same branch; any name not
  // listed here returns null.
  if (name.toLowerCase().equals("path_translated")) {
    return context.getRealPath(getRequestPath());
  }
  else if (name.toLowerCase().equals("url")) {
    return request.getRequestURI();
  }
  else if (name.toLowerCase().equals("remote_user")) {
    return request.getRemoteUser();
  }
  else if (name.toLowerCase().equals("auth_user")) {
    return request.getUserPrincipal() == null ? null: request.getUserPrincipal().getName();
  }
  else if (name.toLowerCase().equals("request_method")) {
    return request.getMethod();
  }
  else if (name.toLowerCase().equals("https")) {
    // Yields "ON" only when the scheme is https in any letter case, otherwise "OFF".
    return request.getScheme().toLowerCase().equals("https") ?
        "ON": "OFF";
  }
  else if (name.toLowerCase().equals("http_host")) {
    return request.getHeader("Host");
  }
  else if (name.toLowerCase().equals("server_port")) {
    // The port becomes text through string concatenation, e.g. 8080 gives "8080".
    return "" + request.getServerPort();
  }
  else {
    return null;
  }
}

public String[] getServerVariableNames() {
  return new String[] {"PATH_TRANSLATED", "URL", "REMOTE_USER", "AUTH_USER", "REQUEST_METHOD", "HTTPS", "HTTP_HOST", "SERVER_PORT"};
}

// A setting of the server: SERVER_SOFTWARE or an init parameter of the application; "" when unset.
public String getOption(String name) {
  String value = name.equals("SERVER_SOFTWARE") ? context.getServerInfo() : context.getInitParameter(name);
  return value == null ? "" : value;
}

public String[] getEmptyArray() {
  return new String[0];
}

public int getContentLength() {
  return request.getContentLength();
}

public String getRequestUrl() {
  StringBuffer s = request.getRequestURL();
  
  if (getQueryString() != null) {
    s.append("?" + getQueryString());
  }
  
  return s.toString();
}

public String getRemoteAddr() {
  return request.getRemoteAddr();
}

public String getRemoteHost() {
  return request.getRemoteHost();
}

/**
 * Reads the request body once and returns it as a String.
 *
 * @return the body as a string
 */
public String readBody() throws IOException {
  // Later calls return the cached text, since the request input stream can be consumed only once.
  if (cachedBody != null) {
    return cachedBody;
  }
  
  InputStream in = request.getInputStream();
  StringBuffer ret = new StringBuffer();
  // read the stream in chunks of 64k
  byte[] bytes = new byte[65536];
  int numRead = -1;
  
  // Each chunk is converted with ByteUtils.toText and appended; the loop ends when read returns
  // -1.
  while ((numRead = in.read(bytes)) >= 0) {
    ret.append(ByteUtils.toText(bytes, 0, numRead));
  }
  
  cachedBody = ret.toString();
  return cachedBody;
}        

public String getParamByName(String name) {
  return getParameter(name);
}

public String getParamByAlias(String name) {
  return getParameter(name);
}

public String[] getParamNames() {
  return getParameterNames();
}

public String getParamOrNull(String name) {
  return getParameter(name);
}

public String[] listParamNames() {
  return getParameterNames();
}

public String getPathInfo() {
  return request.getPathInfo();
}

public void clearQuery() {
  // Only a flag is set; the request itself is unchanged, and getQueryString and getRequestUrl
  // consult the flag.
  queryCleared = true;
}

public String getQueryString() {
  return queryCleared ? null : request.getQueryString();
}

public boolean isAuthenticated() {
  return request.getUserPrincipal() != null;
}

public boolean isInRole(String role) {
  return request.isUserInRole(role);
}

}
