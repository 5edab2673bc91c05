/*
 * Wraps a java.net.URI parsed in the constructor, which throws URISyntaxException for malformed
 * input, and derives request paths and ports from it.
 */
package BriroLor;

import java.net.URI;
import java.net.URISyntaxException;

/*private*/ class UrlParts
{
    private URI uri;
    
    //ctor
    public UrlParts(String url) throws URISyntaxException
    {
        uri = new URI(url);
    }
    
    
    //-------- public methods --------------------
    
    //get host
    public String getHost()
    {
        return uri.getHost();
    }
    
    //get path
    public String getPath()
    {
        return uri.getPath();
    }
    
    //get request path
    public String getRequestPath()
    {
        String path = uri.getRawPath();
        if (path == null || path.isEmpty()) {
            path = "/";
        }
        String query = uri.getRawQuery();
        return query == null ? path : path + "?" + query;
    }
    
    //get effective port
    public int getEffectivePort()
    {
        // URI reports -1 when no port is given, which falls back to the scheme default.
        return uri.getPort() > 0 ? uri.getPort(): getDefaultPort();
    }
    
    //get default port for the scheme
    private int getDefaultPort()
    {
        String scheme = getScheme();
        int port = -1;
        // Scheme names are compared case-sensitively, and any other scheme gives -1.
        if (scheme.equals("http")) {
            port = 80;
        } else if (scheme.equals("https")) {
            port = 443;
        } else if (scheme.equals("ftp")) {
            port = 21;
        } else if (scheme.equals("ssh")) {
            port = 22;
        }
        return port;
    }
    
    //get scheme
    public String getScheme()
    {
        return uri.getScheme();
    }

    //is default port
    public boolean isDefaultPort()
    {
        return getEffectivePort() == getDefaultPort();
    }
}
