package BriroLor;

/**
 * Events of a news (NNTP) client: replies, article headers and body, group lists, overviews and
 * search results, and the transfer of article data.
 */
public interface NntpListener {
  /** A line of the dialogue: direction 0 sent, 1 received, 2 a note. */
  void onMessage(int direction, String message);

  /**
   * A server reply: its numeric code and its text.
   */
  void onStatus(int code, String message);

  /** The start of a transfer in the direction given (0 posting, 1 receiving). */
  void onProgress(int direction);

  /** The end of a transfer in the direction given. */
  void onStateChange(int direction);

  /**
   * One header line of the article being read, split into name and value.
   */
  void onHeader(String name, String value);

  /** A body line (or part of one): bytes received so far, their percentage, the data, whether it ends a line. */
  void onBody(int direction, int byteCount, int percentDone, byte[] data, boolean endOfLine);

  /**
   * As onBody, but the position is a long where onBody gives an int count.
   */
  void onArticleData(int direction, long position, int percentDone, byte[] data, boolean endOfLine);

  /**
   * One group of a group list: its first and last article numbers, and whether posting is allowed.
   */
  void onGroupInfo(String group, int firstArticle, int lastArticle, boolean canPost);

  /**
   * One overview line: the standard fields, then the remaining fields as one string.
   */
  void onArticleOverview(int number, String subject, String from, String date, String messageId, String references,
                         int size, int lines, String otherFields);

  void onOverview(String date, int session, String name);

  /** A result of an XPAT search: the article number and the matching header text. */
  void onReply(int articleNumber, String text);
}
