package BriroLor;

import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A servlet request bound to the current thread: its server settings (SERVER_SOFTWARE and the
 * context's init parameters), user, request and response.
 */
class RequestData implements DataSourceConfig, Transport {
  private ServletContext context;
  private HttpServletRequest request;
  private HttpServletResponse response;
  private ProviderSettings settings = new ProviderSettings();
  private LogWriter logger = new LogWriter();

  RequestData(ServletContext context, HttpServletRequest request, HttpServletResponse response) {
    this.context = context;
    this.request = request;
    this.response = response;
    if (context != null) {
      settings.put("SERVER_SOFTWARE", context.getServerInfo());
      for (Enumeration e = context.getInitParameterNames(); e.hasMoreElements(); ) {
        String name = (String) e.nextElement();
        settings.put(name, context.getInitParameter(name));
      }
    }
  }

  public String getName() {
    return context == null ? "" : context.getServletContextName();
  }

  public ProviderSettings getSettings() {
    return settings;
  }

  public LogWriter getLogger() {
    return logger;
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

  public boolean hasOption(String key) {
    return settings.getSetting(key) != null;
  }

  public String getOption(String key) {
    return settings.getSetting(key);
  }

  public RequestAccess getHttpRequest() {
    return request == null ? null : new HttpRequestAdapter(request, context);
  }

  public ServerResponse getHttpResponse() {
    return response == null ? null : new HttpResponseWrapper(response);
  }

  public String getUserName() {
    return request == null ? null : request.getRemoteUser();
  }

  public boolean isAuthenticated() {
    return request != null && request.getUserPrincipal() != null;
  }
}
