package BriroLor;

/**
 * What a DNS resolver's owner hears: each response and status messages.
 */
public interface DnsListener {
  void onResponse(int requestId, String domain, int statusCode, String description, boolean authoritative);

  void onStatus(int statusCode, String description);
}
