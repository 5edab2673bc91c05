package BriroLor;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HexFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Licence primitives of the licence checkers. Byte arrays hold NUL-terminated text. A licence key
 * is the product's RSA signature with message recovery: its hex digits, raised to the public
 * exponent, give the key information block (product code 0-4, licence class 5, instance number
 * 6-7 as ASCII digits, a trial's expiry date 8-15 as yyyyMMdd). Activations and product keys are
 * SHA256withRSA signatures. Every check is made against the product's public key below.
 */
public class LicenseBase {

  /**
   * The product's public key. The modulus bytes are placeholders (zeros): no RSA key can be
   * formed from them, so no licence key decodes and no signature or runtime key verifies.
   */
  private static final byte[] PUBLIC_MODULUS = new byte[256];
  private static final int PUBLIC_EXPONENT = 65537;

  public static final byte LIC_CLASS_STANDARD = 'S';
  public static final byte LIC_CLASS_TRIAL = 'T';
  public static final byte LIC_CLASS_SITE = 'N';
  public static final byte LIC_CLASS_INSTANCE = 'C';
  public static final byte LIC_CLASS_EMBEDDED = 'E';

  /** Licence text of a runtime key: 48 characters and a 16-byte tag, as 128 hex digits. */
  private static final int RTKEY_TEXT = 48;
  private static final int RTKEY_TAG = 16;

  public static boolean LIC_CLASS_VALID(byte licenseClass) {
    // A class is one ASCII letter, looked up in "STNCE" by its value.
    return "STNCE".indexOf(licenseClass) >= 0;
  }

  public static boolean LIC_CLASS_NOACTIVATION(byte licenseClass) {
    return licenseClass == LIC_CLASS_SITE;
  }

  public static boolean LIC_CLASS_SINGLECONTROL(byte licenseClass) {
    return licenseClass == LIC_CLASS_INSTANCE;
  }

  public static boolean LIC_CLASS_EXPIRING(byte licenseClass) {
    return licenseClass == LIC_CLASS_TRIAL;
  }

  public static boolean LIC_CLASS_EMBEDDABLE(byte licenseClass) {
    return licenseClass == LIC_CLASS_EMBEDDED;
  }

  /** Latin-1 bytes of text; callers append "\0" themselves where a terminated string is needed. */
  public static byte[] getBytes(String text) {
    return text.getBytes(StandardCharsets.ISO_8859_1);
  }

  /** The text of at most length bytes from offset, ending early at a NUL or the array's end. */
  public static String getString(byte[] bytes, int offset, int length) {
    return new String(bytes, offset, textLength(bytes, offset, length), StandardCharsets.ISO_8859_1);
  }

  private static int textLength(byte[] bytes, int offset, int limit) {
    int end = offset;
    // Stops at limit, a NUL or the array's end, so an unterminated array is read to its end.
    while (end < bytes.length && end - offset < limit && bytes[end] != 0) {
      end++;
    }
    return end - offset;
  }

  /**
   * Unmasks an embedded 16-byte key with two bytes of the product code, taken by turns and offset
   * by the position.
   */
  public static void scramble(byte[] key, byte first, byte second) {
    for (int i = 0; i < 16; i++) {
      // XOR undoes itself, so scrambling again with the same bytes restores the key. Only the
      // first 16 bytes change.
      key[i] ^= (byte) (((i & 1) == 0 ? first : second) + i);
    }
  }

  /** Folds typed key text from offset up to the NUL to the upper-case form that keys are signed in. */
  public static void scrambleBytes(byte[] text, int offset) {
    for (int i = offset; i < text.length && text[i] != 0; i++) {
      if (text[i] >= 'a' && text[i] <= 'z') {
        // Only ASCII a to z change; every other byte stays.
        text[i] -= 'a' - 'A';
      }
    }
  }

  private static RSAPublicKey productKey() {
    try {
      return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(
          new RSAPublicKeySpec(new BigInteger(1, PUBLIC_MODULUS), BigInteger.valueOf(PUBLIC_EXPONENT)));
    }
    catch (Exception ex) {
      // Any failure to form the key gives null, which callers report as no usable public key.
      return null;
    }
  }

  /**
   * Decodes the licence key text from offset (hex digits; dashes and blanks ignored) in place into
   * its NUL-terminated information block. The recovered block must be 00 01 FF.. 00 followed by
   * the information. Failure leaves a zero at offset.
   */
  public static void decodeKey(byte[] key, int offset) {
    byte[] info = null;
    try {
      // Dashes and spaces are dropped, e.g. "AB-CD EF" reads as ABCDEF.
      String digits = getString(key, offset, key.length).replaceAll("[- ]", "");
      RSAPublicKey publicKey = productKey();
      BigInteger signature = new BigInteger(digits, 16);
      // A value not below the modulus is no valid signature.
      if (publicKey != null && signature.compareTo(publicKey.getModulus()) < 0) {
        byte[] block = signature.modPow(publicKey.getPublicExponent(), publicKey.getModulus()).toByteArray();
        // toByteArray drops the leading zero byte, so the block starts at 01; i then counts past
        // the FF padding.
        int i = 1;
        while (i < block.length && block[i] == (byte) 0xFF) {
          i++;
        }
        // At least eight FF bytes must follow the 01, then a 00 separator before the information.
        if (block.length > 8 && block[0] == 1 && i > 8 && i < block.length && block[i] == 0) {
          info = Arrays.copyOfRange(block, i + 1, block.length);
        }
      }
    }
    catch (Exception ex) {
    }

    // The information plus its NUL must fit in key from offset. A trial also needs a readable
    // date.
    if (info == null || info.length < 8 || info.length >= key.length - offset
        || (LIC_CLASS_EXPIRING(info[5]) && expiryDate(info) == null)) {
      key[offset] = 0;
      return;
    }
    // The information overwrites the key text in place; bytes after its NUL keep old text.
    System.arraycopy(info, 0, key, offset, info.length);
    key[offset + info.length] = 0;
  }

  private static LocalDate expiryDate(byte[] info) {
    try {
      return LocalDate.parse(getString(info, 8, 8), DateTimeFormatter.BASIC_ISO_DATE);
    }
    catch (Exception ex) {
      return null;
    }
  }

  /** Days left before a trial expires (negative once expired); other licences never expire. */
  public static int LIC_DAYS_TO_EXPIRATION(byte[] info) {
    if (!LIC_CLASS_EXPIRING(info[5])) {
      // MAX_VALUE means the licence never expires.
      return Integer.MAX_VALUE;
    }
    LocalDate expiry = expiryDate(info);
    // An unreadable date counts as expired (-1). "Today" comes from the system clock in the
    // default time zone.
    return expiry == null ? -1 : (int) ChronoUnit.DAYS.between(LocalDate.now(), expiry);
  }

  /** 0, or 9 for an expired trial. */
  public static int LIC_CHECK_EXPIRATION(byte[] info) {
    return LIC_DAYS_TO_EXPIRATION(info) < 0 ? 9 : 0;
  }

  /**
   * This machine's node id: 16 hex digits of a digest of the host name and the lowest hardware
   * address of its network interfaces.
   */
  public static String LIC_GETNODEID() {
    // Stays empty when the host name lookup fails. Without any address the digest text reads
    // "host/null", so an id is still formed.
    String machine = "";
    try {
      machine = InetAddress.getLocalHost().getHostName();
    }
    catch (Exception ex) {
    }
    String address = null;
    try {
      for (Enumeration e = NetworkInterface.getNetworkInterfaces(); e != null && e.hasMoreElements(); ) {
        NetworkInterface ni = (NetworkInterface) e.nextElement();
        byte[] mac = ni.isLoopback() ? null : ni.getHardwareAddress();
        if (mac != null && mac.length > 0) {
          String hex = HexFormat.of().formatHex(mac);
          // Taking the lowest hex text picks the same interface whatever the enumeration order.
          if (address == null || hex.compareTo(address) < 0) {
            address = hex;
          }
        }
      }
    }
    catch (Exception ex) {
    }
    try {
      byte[] digest = MessageDigest.getInstance("SHA-256").digest(getBytes(machine + "/" + address));
      // 8 digest bytes give 16 upper-case hex digits.
      return HexFormat.of().withUpperCase().formatHex(digest, 0, 8);
    }
    catch (Exception ex) {
      throw new IllegalStateException(ex);
    }
  }

  /**
   * Checks sig (Base64 text) as the product's SHA256withRSA signature of the information text,
   * the node id (none for keys tied to no machine) and the 16-byte key, which keeps a signature
   * made for one purpose from passing for another. 0 when it verifies; 1 no information,
   * 2 no signature, 3 signature not Base64, 4 no usable public key, 5 signature does not match.
   */
  public static int LIC_VERSIG(byte[] info, byte[] nodeid, byte[] sig, byte[] key) {
    // Information and signature count only up to their NUL; empty text fails before any crypto.
    if (info == null || textLength(info, 0, info.length) == 0) {
      return 1;
    }
    if (sig == null || textLength(sig, 0, sig.length) == 0) {
      return 2;
    }
    byte[] signature;
    try {
      signature = Base64.getDecoder().decode(getString(sig, 0, sig.length).trim());
    }
    catch (IllegalArgumentException ex) {
      return 3;
    }
    RSAPublicKey publicKey = productKey();
    if (publicKey == null) {
      return 4;
    }
    try {
      Signature verifier = Signature.getInstance("SHA256withRSA");
      verifier.initVerify(publicKey);
      verifier.update(info, 0, textLength(info, 0, info.length));
      // Zero bytes separate the fields, so moving bytes from the information to the node id
      // changes the signed text.
      verifier.update((byte) 0);
      if (nodeid != null) {
        verifier.update(nodeid, 0, textLength(nodeid, 0, nodeid.length));
      }
      verifier.update((byte) 0);
      // At most 16 key bytes are signed; a shorter key is signed as it is.
      verifier.update(key, 0, Math.min(16, key.length));
      return verifier.verify(signature) ? 0 : 5;
    }
    catch (Exception ex) {
      // Any verification error, such as a signature of the wrong length, counts as a mismatch.
      return 5;
    }
  }

  /**
   * The key of the licence text cipher: a digest of the 16-byte key, the node id and the product's
   * public key; null without a usable public key.
   */
  private static byte[] cipherKey(byte[] key, byte[] nodeid) throws Exception {
    RSAPublicKey publicKey = productKey();
    if (publicKey == null) {
      return null;
    }
    MessageDigest sha = MessageDigest.getInstance("SHA-256");
    sha.update(key, 0, Math.min(16, key.length));
    if (nodeid != null) {
      sha.update(nodeid, 0, textLength(nodeid, 0, nodeid.length));
    }
    // Mixing in the public key ties the cipher key to the product's key.
    sha.update(publicKey.getEncoded());
    return sha.digest();
  }

  /** XORs the text part of block with a SHA-256 counter key stream and returns its 16-byte tag. */
  private static byte[] cipher(byte[] block, byte[] cipherKey, boolean encipher) throws Exception {
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(cipherKey, "HmacSHA256"));
    // The tag covers the enciphered text: it is taken before deciphering and after enciphering.
    if (!encipher) {
      mac.update(block, 0, RTKEY_TEXT);
    }
    MessageDigest sha = MessageDigest.getInstance("SHA-256");
    // 48 bytes take two 32-byte blocks: counter 0 covers 0-31 and counter 1 covers 32-47. digest
    // resets sha, so the key is fed again each time.
    for (int i = 0; i < RTKEY_TEXT; i += 32) {
      sha.update(cipherKey);
      byte[] stream = sha.digest(new byte[] {(byte) (i / 32)});
      for (int j = 0; j < 32 && i + j < RTKEY_TEXT; j++) {
        block[i + j] ^= stream[j];
      }
    }
    if (encipher) {
      mac.update(block, 0, RTKEY_TEXT);
    }
    return Arrays.copyOf(mac.doFinal(), RTKEY_TAG);
  }

  /**
   * Decodes licence text made as runtime keys are: the text and its tag as 128 hex digits. Null
   * when the text is not such, the tag does not match, or there is no usable public key.
   */
  public static String decode(byte[] data, byte[] nodeid, byte[] key) {
    try {
      String digits = getString(data, 0, data.length).trim();
      byte[] cipherKey = cipherKey(key, nodeid);
      // 2 * (48 + 16) = 128 hex digits; any other length is not a runtime key.
      if (cipherKey == null || digits.length() != 2 * (RTKEY_TEXT + RTKEY_TAG)) {
        return null;
      }
      byte[] block = HexFormat.of().parseHex(digits);
      byte[] tag = cipher(block, cipherKey, false);
      // MessageDigest.isEqual compares in time independent of where the bytes differ.
      if (!MessageDigest.isEqual(tag, Arrays.copyOfRange(block, RTKEY_TEXT, block.length))) {
        return null;
      }
      // Trailing blanks from the padding are trimmed.
      return getString(block, 0, RTKEY_TEXT).trim();
    }
    catch (Exception ex) {
      return null;
    }
  }

  /**
   * Writes the runtime key of an activation code (a licence key) into rtkey, NUL-terminated: its
   * information block, enciphered under the seed and tagged. An undecodable code gives "".
   */
  public static void LIC_MAKE_RTKEY(byte[] rtkey, byte[] activationkey, byte[] seed) {
    rtkey[0] = 0;
    // A copy, so decoding in place leaves the caller's activation key as it was.
    byte[] info = Arrays.copyOf(activationkey, activationkey.length);
    decodeKey(info, 0);
    try {
      byte[] cipherKey = cipherKey(seed, null);
      // A decode failure leaves info[0] zero, and rtkey stays empty.
      if (info[0] == 0 || cipherKey == null) {
        return;
      }
      byte[] block = new byte[RTKEY_TEXT + RTKEY_TAG];
      // Information shorter than 48 bytes is padded with spaces; longer is cut at 48.
      Arrays.fill(block, 0, RTKEY_TEXT, (byte) ' ');
      System.arraycopy(info, 0, block, 0, textLength(info, 0, RTKEY_TEXT));
      System.arraycopy(cipher(block, cipherKey, true), 0, block, RTKEY_TEXT, RTKEY_TAG);
      byte[] text = getBytes(HexFormat.of().withUpperCase().formatHex(block) + "\0");
      // rtkey needs 129 bytes for the 128 digits and the NUL; a shorter array gets a cut-off text.
      System.arraycopy(text, 0, rtkey, 0, Math.min(text.length, rtkey.length));
    }
    catch (Exception ex) {
      rtkey[0] = 0;
    }
  }

  /**
   * 0 when rtkey is a runtime key made under the seed for an embeddable licence (which no instance
   * number limits); 4 no usable public key, 13 not a runtime key, 10 licence not embeddable.
   */
  public static int LIC_VERIFY_RTKEY(byte[] rtkey, byte[] seed, int instance) {
    String info = decode(rtkey, null, seed);
    if (info == null) {
      // Tells a missing public key apart from text that is no runtime key.
      return productKey() == null ? 4 : 13;
    }
    // Byte 5 of the information holds the licence class.
    return info.length() > 5 && LIC_CLASS_EMBEDDABLE((byte) info.charAt(5)) ? 0 : 10;
  }
}
