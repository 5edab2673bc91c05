/*
 * Wraps one servlet request, its response and the servlet context. Request reads go through an
 * HttpRequestAdapter, the response through an HttpResponseWrapper, and options come from the
 * context's init parameters. Any of the three may be null, and the getters that read them then
 * answer null, false or an empty name instead of failing.
 */
package BriroLor;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A servlet request bound to the current thread: its request (getSettings), response
 * (getLogger), user and the application's init parameters as options.
 */
class RequestData implements DataSourceConfig, Transport {
  private ServletContext context;
  private HttpServletRequest request;
  private HttpServletResponse response;
  private HttpRequestAdapter requestAdapter;
  private HttpResponseWrapper responseWrapper;

  RequestData(ServletContext context, HttpServletRequest request, HttpServletResponse response) {
    this.context = context;
    this.request = request;
    this.response = response;
    // The adapters are built once here, so getSettings and getLogger return the same object on
    // each call, and null when the constructor got no request or response.
    if (request != null)
      requestAdapter = new HttpRequestAdapter(request, context);
    if (response != null)
      responseWrapper = new HttpResponseWrapper(response);
  }

  public String getName() {
    return context == null ? "" : context.getServletContextName();
  }

  public RequestAccess getSettings() {
    return requestAdapter;
  }

  public ServerResponse getLogger() {
    return responseWrapper;
  }

  public Transport getTransport() {
    return this;
  }

  public String getHost() {
    return request == null ? null : request.getServerName();
  }

  public boolean isReadOnly() {
    return false;
  }

  /**
   * True whenever the servlet context holds a parameter of that key, whatever its value.
   */
  public boolean hasOption(String key) {
    return getOption(key) != null;
  }

  public String getOption(String key) {
    return context == null ? null : context.getInitParameter(key);
  }

  public String getUserName() {
    return request == null ? null : request.getRemoteUser();
  }

  public boolean isAuthenticated() {
    return request != null && request.getUserPrincipal() != null;
  }
}
