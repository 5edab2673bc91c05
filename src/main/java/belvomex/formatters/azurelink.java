/*
 * Builds a blob storage link from the shared key, account, container, blob and optional content
 * type parameters; the attribute value itself is ignored.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class azurelink extends SingleValueFormatter implements RSBFormatter {

  public String info() {
    return "<rsb:info title='[ rss:attr | azurelink(sharedkey, account, container, blob) ]' desc='Retrieves the link required for Azure.'>"
        + Core.MISC_NS
        + "<input name=sharedkey   desc='The shared key used to access Azure.' required=true />" +
        "<input name=account     desc='The account used to access Azure.' required=true />" +
        "<input name=container   desc='The name of the container.' required=true />" +
        "<input name=blob        desc='The name of the blob.' required=true />" +
    		"<input name=contenttype desc='The optional content type of the file.' />" +
        "<output desc='The link required for Azure.'/>"
        + "</rsb:info>";
  }


  @Override
  public String format(String value, String[] params) throws RSBException {
    // This error is caught and rewrapped by the base class under the formatter's name.
    if (params.length < 4)
      throw new RSBException("missingparameters", "You must provide at least a shared key, account, container, and blob name in order to retrieve a link.");

    // Only the shared key is URL-encoded; account, container and blob are joined into the host and
    // path exactly as given.
    String link = "mscs://"+params[1]+".blob.core.windows.net/"+params[2]+"/"+params[3]+"?SharedKey="+Formatter.urlEncode(params[0]);
    // A fifth parameter adds the content type, also URL-encoded; any parameters beyond the fifth
    // are ignored.
    if (params.length > 4) {
    	link += "&contentType="+Formatter.urlEncode(params[4]);
    }

    return link;
  }

}
