/*
 * Methods for writing a response: the status line, headers, body bytes, error and detail messages,
 * and a flush call.
 */
package BriroLor;

/**
 * Response Interface.
 *
 */
public interface ResponseWriter 
{    
    public void writeStatus(int code, String message);
    
    public void writeHeader(String name, int restrict, String value);
    
    public void writeBody(byte[] data, boolean transparent);

    public void writeError(int code, String message);

    public void writeDetail(int code, String message);

    public void flush();
}
