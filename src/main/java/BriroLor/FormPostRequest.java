/*
 * Collects named form variables and sends them through the inherited request machinery in one of
 * three forms chosen by the body type: 0 as a URL-encoded body, 1 as a multipart body built with a
 * MimeMessage, 2 as a query string appended to the URL. The public actions all go through
 * runAction, which allows one action at a time by checking and setting actionState under the lock
 * and clearing it in a finally block. Transfer and status callbacks are forwarded to the owner
 * when it is an EventHandler.
 */
package BriroLor;

import java.util.Vector;

public class FormPostRequest extends XmlDocument {

  private int actionState = 0;
  private int bodyType = 0;
  /**
   * Elements are FormDataPart objects; getFormVars exposes this same Vector to callers.
   */
  private Vector formVars = new Vector();
  private MimeMessage multipartBuilder = null;
  private EventHandler listener = null;

  public FormPostRequest(Object owner, Object context) {
    super(owner, context);
    if (owner instanceof EventHandler) {
      this.listener = (EventHandler)owner;
    }

    this.multipartBuilder = new MimeMessage(null, context);
    this.multipartBuilder.setSizeLimit(-1);
  }

  public void setStreaming(boolean streaming) {
    if (this.multipartBuilder != null) {
      // Resets the multipart builder before the inherited streaming setting changes.
      this.multipartBuilder.reset();
    }

    super.setStreaming(streaming);
  }

  public void addFormVar(String name, String value) throws CryptoException {
    this.formVars.add(new FormDataPart(name, value));
  }

  public void cancel() throws CryptoException {
    this.performAction(0);
  }

  public void reset() throws CryptoException {
    this.performAction(2);
  }

  public void sendMultipart() throws CryptoException {
    this.performAction(1);
  }

  public void setUrlAndSend(String url) throws CryptoException {
    this.setUrl(url);
    this.performAction(1);
  }

  private String buildQueryString() throws CryptoException {
    StringBuffer query = new StringBuffer();

    // Each name and value is passed through StringUtil.encode with mode 3, pairs are joined with
    // '&' and none trails the last pair; with no vars the result is an empty string.
    for (int index = 0; index < this.getFormVarCount(); ++index) {
      FormDataPart part = this.getFormVar(index);
      query.append(StringUtil.encode(3, part.getName()));
      query.append('=');
      query.append(StringUtil.encode(3, part.getValue()));
      if (index < this.getFormVarCount() - 1) {
        query.append('&');
      }
    }

    return query.toString();
  }

  public void performAction(int action) throws CryptoException {
    this.runAction(action);
  }

  protected String parseElement(ArchiveOption option) throws CryptoException {
    if (!option.matches("usePlatformURLEncoder")) {
      return super.parseElement(option);
    } else {
      // The usePlatformURLEncoder option always reads as "false", and setting it has no effect.
      return option.isQuery() ? "false" : "";
    }
  }

  // Action 0 interrupts, action 2 clears the form, any other action sends it according to the body type.
  private void runAction(int action) throws CryptoException {
    // Cancel skips the busy check and the lock, so it can be called while another action holds
    // actionState.
    if (action == 0) {
      this.setActive(false);
      return;
    }

    synchronized (this.lock) {
      // A second send or reset while one is in progress fails with code 143 instead of waiting.
      if (this.actionState != 0) {
        throw new CryptoException(143, "Busy performing other action.");
      }

      this.prepareAction();
      this.actionState = action;
    }

    try {
      if (action != 2) {
        switch (this.bodyType) {
          case 0:
            this.setPostData(StringUtil.toBytes(this.buildQueryString()));
            super.performAction(2);
            break;
          case 1:
            this.multipartBuilder.doAction(5);
            Vector parts = this.multipartBuilder.getParts();

            // Each send rebuilds the parts from formVars, giving each its value as bytes, transfer
            // encoding 0 and a Content-Disposition header with its name.
            for (int index = 0; index < this.getFormVarCount(); ++index) {
              FormDataPart part = this.getFormVar(index);
              part.setData(StringUtil.toBytes(part.getValue()));
              part.setTransferEncoding(0);
              part.setHeaders(new StringBuffer("Content-Disposition: form-data; name=\"")
                  .append(part.getName()).append("\"").append("\r\n").toString());
              parts.add(part);
            }

            this.multipartBuilder.doAction(4);
            // The boundary is read only after doAction(4), and the same value goes into the
            // Content-Type so the encoded body can be split at it.
            this.setContentType(new StringBuffer("multipart/form-data; boundary=\"")
                .append(this.multipartBuilder.getBoundary()).append("\"").toString());
            this.setPostData(this.multipartBuilder.getEncoded());
            super.performAction(2);
            break;
          case 2:
            String baseUrl = this.getUrl();
            String baseText = String.valueOf(baseUrl);
            this.setUrl(new StringBuffer(baseText)
                .append(baseText.indexOf('?') >= 0 ? "&" : "?").append(this.buildQueryString()).toString());
            try {
              super.performAction(1);
            } finally {
              // The original URL comes back even if the request fails, so repeated sends don't
              // stack query strings.
              this.setUrl(baseUrl);
            }
            break;
          default:
            break;
        }
      } else {
        // Reset empties the vars and the multipart builder, and setBodyType(0) restores the
        // URL-encoded content type.
        this.formVars.clear();
        this.multipartBuilder.doAction(5);
        super.performAction(4);
        this.setBodyType(0);
      }
    } finally {
      synchronized (this.lock) {
        // Cleared even on failure so the object does not stay busy.
        this.actionState = 0;
      }
    }
  }

  public void setBodyType(int bodyType) throws CryptoException {
    this.bodyType = bodyType;
    switch (this.bodyType) {
      case 0:
        this.setContentType("application/x-www-form-urlencoded");
        break;
      case 1:
        this.setContentType("multipart/form-data");
        break;
      case 2:
        // Only types 0 to 2 set a content type; any other value keeps the current one.
        this.setContentType("");
    }

  }

  public int getBodyType() {
    return this.bodyType;
  }

  public FormDataPart getFormVar(int index) throws CryptoException {
    this.ensureFormVar(index);
    return (FormDataPart)this.formVars.elementAt(index);
  }

  void ensureFormVar(int index) throws CryptoException {
    // An index outside 0..size-1 fails with code 202; a null slot, possible because callers share
    // the Vector, is filled with an empty FormDataPart.
    if (index >= 0 && index < this.formVars.size()) {
      if (this.formVars.elementAt(index) == null) {
        this.formVars.setElementAt(new FormDataPart(), index);
      }

    } else {
      throw new CryptoException(202, "Invalid FormVarIndex.");
    }
  }

  public Vector getFormVars() {
    return this.formVars;
  }

  public int getFormVarCount() {
    return this.formVars.size();
  }

  public void onTransferStart(int index) {
    if (this.listener != null) {
      this.listener.onStatus(index);
    }

  }

  public void onConnectionStatus(int code, String text) {
    if (this.listener != null) {
      this.listener.onInfo(code, text);
    }

  }

  public void onSetCookie(String first, String second, String third, String fourth, String fifth, boolean flag) {
    // Cookie and header events are forwarded only for a top-level request, when parentRequest is
    // null.
    if (this.listener != null && this.parentRequest == null) {
      this.listener.onLink(first, second, third, fourth, fifth, flag);
    }

  }

  public void onVerify(String name, boolean[] flags) {
    if (this.listener != null) {
      this.listener.onFlags(name, flags);
    }

  }

  public void onStatus(String name, int code, String value, String extra) {
    if (this.listener != null) {
      this.listener.onRecord(name, code, value);
    }

  }

  public void onTrail(int code, String text) {
    // The base handler runs before the listener sees the warning.
    super.onTrail(code, text);
    if (this.listener != null) {
      this.listener.onWarning(code, text);
    }

  }

  public void onHeader(String name, String value) {
    if (this.listener != null && this.parentRequest == null) {
      this.listener.onPair(name, value);
    }

  }

  public void onTransferEnd(int count) {
    if (this.listener != null) {
      this.listener.onCount(count);
    }

  }

  public void onTransfer(int index, long position, byte[] data) {
    if (this.listener != null) {
      // The percentage comes from the transfer at this index, so index must be valid for
      // transfers.
      this.listener.onBlock(index, position, super.transfers[index].percentOf(position), data);
    }

  }

  public void onError(int code, String text) {
    if (this.listener != null) {
      this.listener.onError(code, text);
    }

  }
}
