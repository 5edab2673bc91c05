package BriroLor;

public class LicenseUtil extends LicenseBase {
    /**
     * Fills the first 16 bytes of buf, so buf needs at least 16 bytes. When encrypted is nonzero,
     * the bytes are then passed through scramble.
     */
    public static void fillKey(byte[] buf, int encrypted)
    {
        int pos = 0;

         buf[pos++] = 'P';
         buf[pos++] = 'L';
         buf[pos++] = 'A';
         buf[pos++] = 'C';
         buf[pos++] = 'E';
         buf[pos++] = 'H';
         buf[pos++] = 'O';
         buf[pos++] = 'L';
         buf[pos++] = 'D';
         buf[pos++] = 'E';
         buf[pos++] = 'R';
         buf[pos++] = '_';
         buf[pos++] = 'K';
         buf[pos++] = 'E';
         buf[pos++] = 'Y';
         buf[pos++] = '_';
         
         if (encrypted != 0)
         {
            scramble(buf, (byte)88, (byte)65);
         }
    }

    public static void getKey(byte[] key)
    {
        fillKey(key, 1);
    }

    /**
     * Decodes the given license text with the built-in key.
     * @param str - the license text.
     * @return the decoded license information.
     */
    public static String decodeLicense(String str)
    {
        byte[] keyBytes = new byte[16];
        getKey(keyBytes);

        return decode(getBytes(str), null, keyBytes);
    }

    /**
     * Checks the license signature against the license information and
     * throws an exception if it is not valid.
     * 
     * @param info
     *            - the license information.
     * @param license
     *            - the license signature to check.
     */
    public static void verifyLicense(String info, String license) throws Exception
    {
        byte[] keyBytes = new byte[16];
        getKey(keyBytes);

        int result = LIC_VERSIG(getBytes(info), null, getBytes(license), keyBytes);
        // A nonzero result is reported as a letter code. For example, 1 gives 'B'.
        if (result != 0)
            throw new RuntimeException(
                "Could not find a valid license for using Widget Suite.  To obtain a trial license, please visit www.vendor.example or email support@vendor.example."
                    + " [code: " + (char)('A' + (char)result) + "].");
    }


}
