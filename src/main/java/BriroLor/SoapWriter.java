package BriroLor;

import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import belvomex.RSBException;

/**
 * This class implements the FeedWriter interface for creating SOAP responses.
 */
class SoapWriter implements FeedWriter {
  /**
   * Standard SOAP 1.1 envelope namespace.
   */
  static final String ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";
  private RSBException fault;
  private Vector items = new Vector();
  private StringBuffer out = new StringBuffer();
  private ExecutionScope scope = new ExecutionScope();
  private Hashtable attributes = new Hashtable();

  /** Opens a tag. */
  private void openElement(String name) {
    out.append('<').append(name).append(" xmlns='").append("http://www.feedops.example/ns?FeedOps/v2/anonymous/").append(
        "'>");
  }

  /**
   * Writes the start of the SOAP response envelope.
   * 
   * @param evalContext
   *          The evaluation context, but not used
   */
  private void writeEnvelopeStart(RequestContext evalContext){
    // Start the response. Emit the root element and container.
    out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    out.append("<soap:Envelope xmlns:soap='").append(ENVELOPE_NS).append("'>").append("<soap:Body>");
  }

  /** Closes a tag. */
  private void closeElement(String name) {
    out.append("</").append(name).append(">");
  }

  /** Writes the end of the SOAP response envelope. */

  private void writeEnvelopeEnd() {
    // End the response, closing the root element.
    out.append("</soap:Body></soap:Envelope>");
  }

  /**
   * Captures a copy of the item attributes for the response.
   * 
   * @param evalContext
   *          The context for the current evaluation
   * @param attrs
   *          The attributes for the item to be output
   * @throws RSBException
   *           Thrown for any errors reported during processing.
   */
  public void writeItem(RequestContext evalContext,
      NamespaceAttributes attrs) throws RSBException {
    // The attributes are copied, so later changes to the caller's object do not reach the
    // response.
    NamespaceAttributes tempAttrs = NamespaceAttributes
        .copyOf(attrs);
    items.add(tempAttrs);
  }

  /**
   * Called when the output is finished: writes the response containing the attached items.
   * @throws RSBException
   *           Thrown for any errors reported during processing.
   * @param evalContext
   *          The context for the current evaluation
   */
  public void finish(RequestContext evalContext) throws RSBException {
    // Start the overall envelope
    writeEnvelopeStart(evalContext);
    // Was the layer called with an actual data set to return?
    if (fault == null) {
      // Generate the response name
      String responseName = String.valueOf(NameGenerator
          .prefix()).concat("Response");
      // Open the response
      openElement(responseName);
      for (int idx = 0; idx < items.size(); idx++) {
        writeItem((NamespaceAttributes) items.get(idx));
      }
      // Close the response
      closeElement(responseName);
    }
    // The call yielded an error, so return the error
    else {
      writeFault();
    }
    // Close the request
    writeEnvelopeEnd();
    // Flush the response to the appropriate stream
    flushOutput(evalContext);
  }

  /**
   * This method flushes the output stream to its final destination.
   * 
   * @param evalContext
   *          The evaluation context from the execution phase.
   * @throws RSBException
   *           Thrown for errors that occur during processing.
   */
  private void flushOutput(RequestContext evalContext) throws RSBException {
    try {
      byte[] data = ByteUtils.toBytes(out.toString());
      OutputStream outputStream = evalContext.getOutputStream();
      // With no output stream the response is built but discarded, with no error.
      if (outputStream != null) {
        outputStream.write(data);
        outputStream.flush();
      }
    } catch (Exception e) {
      throw new RSBException("rsb:soap_repsonse", "Unable to write SOAP to the response."
          .concat("The write failed because of the following error.").concat(
              String.valueOf(CryptoException2.describe(e))));
    }
  }

  /**
   * This notification reports an error for the processor
   * 
   * @param evalContext
   *          The context for the current evaluation
   * @param error
   *          The RSBException instance to encapsulate
   */
  public void writeError(RequestContext evalContext, RSBException error)
      throws RSBException {
    fault = error;
  }

  /** Writes an item. */
  private void writeItem(NamespaceAttributes attrs) throws RSBException {
    int index;
    out.append("<Item>");
    // Value indices are 1-based.
    Vector names = attrs.findAllValues("*");
    if (names.size() > 0) {
    }
    for (index = 0; index < names.size(); index++) {
      out.append("<Attr>").append("<Name");
      String name = (String) names.get(index);
      int pos = name.indexOf(':');
      // For a prefixed name the prefix is declared on the Name element; an unknown prefix falls
      // back to the RSS 2.0 namespace.
      if (pos > 0) {
        String pfx = name.substring(0, pos);
        String ns = attrs.getNamespaceUri(pfx);
        if (ns == null) {
          ns = "http://backend.userland.com/rss2";
        }
        out.append(" xmlns:").append(pfx).append("='").append(ns).append("'");
      }
      out.append(">").append(name).append("</Name>");
      for (int idx2 = 1; idx2 <= attrs.getCount(name); idx2++) {
        // Values are escaped but names are written as they are.
        String value = OperationUtils.escape(attrs.getValueAt(name, idx2));
        out.append("<Value>").append(value).append("</Value>");
      }
      out.append("</Attr>");
    }
    out.append("</Item>");
  }

  /**
   * Writes the fault to the SOAP output.
   */
  private void writeFault() {
    // Generate the error message and escape it.
    String message = fault.getMessage() + "\r\n"
        + OperationUtils.formatStack(fault);
    // Return the error to the user.
    out.append("<soap:Fault>").append("<faultcode>soap:Server</faultcode>")
        .append("<faultstring>")
        .append(OperationUtils.escape(message))
        .append("</faultstring>").append("</soap:Fault>");
  }
}
