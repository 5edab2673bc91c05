package BriroLor;

/**
 * The channel a request came in on, such as the servlet request data.
 */
public interface Transport {
  String getHost();
}
