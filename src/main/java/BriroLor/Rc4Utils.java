/*
 * Encrypts and decrypts bytes and streams with RC4 through the Java Cryptography Architecture.
 * Each method builds a fresh cipher from the key, so its keystream starts over from the key's
 * beginning. The stream method with hashes writes the encrypted verifier first. It then feeds the
 * same plaintext to every non-null hash.
 */
package BriroLor;

import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * RC4 encryption utilities.
 */
public class Rc4Utils
{
    public static byte[] encryptBytes(byte[] bs, byte[] key) throws Exception
    {
        SecretKeySpec sks = new SecretKeySpec(key, "RC4");
        Cipher c = Cipher.getInstance("RC4");
        c.init(Cipher.ENCRYPT_MODE, sks);

        byte[] rslt = c.doFinal(bs);
        return (rslt);
    }

    public static byte[] decryptBytes(byte[] data, byte[] key) throws Exception
    {
        SecretKeySpec sks = new SecretKeySpec(key, "RC4");
        Cipher c = Cipher.getInstance("RC4");
        c.init(Cipher.DECRYPT_MODE, sks);

        byte[] rslt = c.doFinal(data);
        return (rslt);
    }
    /**
     * The hashes array must not be null, but any of its entries may be null and are then skipped.
     */
    public static void encryptStreamWithHashes(byte[] verifier, InputStream in, OutputStream out, byte[] key, HashAlgorithm [] hashes) throws Exception
    {
        SecretKeySpec sks = new SecretKeySpec(key, "RC4");
        Cipher c = Cipher.getInstance("RC4");
        c.init(Cipher.ENCRYPT_MODE, sks);
        byte [] buf;
        
        // Encrypt the verifier first and start the hashes with it.
        out.write(c.update(verifier));
        for(int i=0; i < hashes.length; i++)
        {
            if(hashes[i]!=null)
            {
                hashes[i].reset();
                // Each hash is reset and then sees the plaintext verifier first, followed by the
                // plaintext stream.
                hashes[i].digestTo(verifier, 0, verifier.length, verifier, 0);
            }
        }
        // 1MB blocks
        buf = new byte[1024 * 1024];

        // Reading stops when read returns 0 or -1.
        for (int bytesRead = 0;
                (bytesRead = in.read(buf)) > 0; )
        {
            out.write(c.update(buf,0, bytesRead));
            for(int i=0; i < hashes.length; i++)
            {
                if(hashes[i]!=null)
                {
                    // The hashes receive plaintext bytes, not the encrypted ones written to out.
                    hashes[i].digestTo(buf, 0, bytesRead, buf, 0);
                }
            }
        }
        out.write(c.doFinal());
        for(int i=0; i < hashes.length; i++)
        {
            if(hashes[i]!=null)
            {
                // Each hash gets one zero-length digestCopy call after the stream ends.
                hashes[i].digestCopy(buf, 0, 0);
            }
        }
    }
    public static void decryptStream(InputStream in, OutputStream out, byte[] key) throws Exception
    {
        SecretKeySpec sks = new SecretKeySpec(key, "RC4");
        Cipher c = Cipher.getInstance("RC4");
        c.init(Cipher.DECRYPT_MODE, sks);
        byte [] buf;

        // 1MB blocks
        buf = new byte[1024 * 1024];

        for (int bytesRead = 0;
                (bytesRead = in.read(buf)) > 0; )
        {
            out.write(c.update(buf,0, bytesRead));
        }
        out.write(c.doFinal());
    }
    public static int getCipherBlockSize(byte[] key, byte[] data) throws Exception
    {
        SecretKeySpec sks = new SecretKeySpec(key, "RC4");
        Cipher c = Cipher.getInstance("RC4");
        c.init(Cipher.ENCRYPT_MODE, sks);
        // RC4 is a stream cipher, so the JCA reports a block size of 0 here.
        return(c.getBlockSize());
    }
}
