package BriroLor;

import java.security.ProviderException;

import javax.crypto.CipherSpi;

/**
 * Holds a byte array that is copied when set.
 */
public abstract class BinaryPayload extends CipherSpi {

    /**
     * The binary data.
     */
    protected byte[] data;

    /**
     * Creates a new binary payload. Initially the payload is empty.
     */
    public BinaryPayload()
    {
        // Starts with an empty array rather than null, so data is never null before setData is
        // called.
        data = new byte[0];
    }

    /**
     * Sets the data, storing a copy of the given array.
     * 
     * @param value
     *            the data to copy.
     */
    public void setData(byte[] value) throws ProviderException
    {
        try {
            // Cloning keeps the caller's later changes out of the stored data; a null value makes
            // the call fail.
            data = value.clone();
        } catch (Throwable t) {
            // Sends on any failure unwrapped, including checked exceptions, without declaring
            // them.
            throw rethrow(t);
        }
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
    {
        throw (T)t;
    }

}
