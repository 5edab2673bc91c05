/*
 * Validates the product license. A runtime key string is first verified against a built-in seed.
 * When that fails, the machine license is read from a registry-export style text file, found next
 * to the installer's jar, in a dot directory under the user home, or as a class-path resource. The
 * file section named after REGISTRY_PATH supplies the license key under @ and per-machine
 * signatures under node ids, and the decoded key's class byte decides which activation, instance
 * and expiry checks apply. Integer status codes flow back, with 0 meaning valid; checkMachineKey
 * turns a nonzero code into a RuntimeException carrying a letter code and the node id, and
 * otherwise returns an activation string, a trial notice or a derived runtime key.
 */
package BriroLor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Hashtable;

import belvomex.jdbc.excel.ProviderExcelV1LicenseInstaller;

public class LicenseKeyChecker extends LicenseBase {

  /**
   * Absolute path of the last license file found. It is reused only while that file still exists,
   * and it is reset to null whenever a search fails.
   */
  private static String cachedLicensePath = null;


  /**
   * Section name placed after the HKEY_LOCAL_MACHINE prefix when readLicenseFromRegistry looks for
   * the license block.
   */
  private static final String REGISTRY_PATH = "SOFTWARE\\RSSBus\\RT\\RXR1V";

  /**
   * Writes 16 fixed bytes into val, so val must hold at least 16. A nonzero checked then passes
   * them through scramble with two fixed byte arguments.
   */
  static void fillSeedA(byte[] val, int checked) {
    // key bytes (placeholder)
    int i = 0;
    val[i++] = 0;
    val[i++] = 0;
    val[i++] = 0;
    val[i++] = 0;
    val[i++] = 0;
    val[i++] = 0;
    val[i++] = 0;
    val[i++] = 0;
    val[i++] = 0;
    val[i++] = 0;
    val[i++] = 0;
    val[i++] = 0;
    val[i++] = 0;
    val[i++] = 0;
    val[i++] = 0;
    val[i++] = 0;

    if (checked != 0)
    {
      scramble(val, (byte)82, (byte)86);
    }
  }

  /**
   * The result serves as the dtkey for every machine-license signature check, in checkMachineKey
   * and in checkTrial.
   */
  static void fillSeedAChecked(byte[] val) {
    fillSeedA(val, 1);
  }

  /**
   * Same layout as fillSeedA; its checked form is the seed used both to verify and to make runtime
   * keys.
   */
  static void fillSeedB(byte[] val, int checked) {
    // key bytes (placeholder)
    int i = 0;
    val[i++] = 0;
    val[i++] = 0;
    val[i++] = 0;
    val[i++] = 0;
    val[i++] = 0;
    val[i++] = 0;
    val[i++] = 0;
    val[i++] = 0;
    val[i++] = 0;
    val[i++] = 0;
    val[i++] = 0;
    val[i++] = 0;
    val[i++] = 0;
    val[i++] = 0;
    val[i++] = 0;
    val[i++] = 0;

    if (checked != 0)
    {
      scramble(val, (byte)82, (byte)86);
    }
  }

  static void fillSeedBChecked(byte[] val) {
    fillSeedB(val, 1);
  }

  /**
   * Gives the A seed bytes without the scramble step.
   */
  public static void GET_DTKEY(byte[] dtkey) {
    fillSeedA(dtkey, 0);
  }

  /**
   * Only code 9 (expired trial) and code 8 (activation required) have short texts; any other code
   * yields null.
   */
  static String getErrorMessage(int errorcode) {
    String msg = null;
    if (errorcode == 9)
    {
      msg = "<EXPIRED TRIAL KEY>";
    }
    else if (errorcode == 8)
    {
      msg = "<LICENSE ACTIVATION REQUIRED>";
    }

    return msg;
  }

  /**
   * A null val stays null and so reaches checkKeyStatus as a missing key. Otherwise a NUL is
   * appended before the string is converted to bytes.
   */
  public static void checkRuntimeKey(int dt, Class cls, String val, int[] errorcode) {
    byte[] bytes = null;
    if (val != null)
    {
      bytes = getBytes((val)  + "\0");
    }

    checkRuntimeKey(dt, cls, bytes, errorcode);
  }

  /**
   * A valid runtime key (status 0) skips the license file entirely. Any other status falls back to
   * the full machine check, and any exception from it is rethrown as a RuntimeException that keeps
   * only the message.
   */
  public static void checkRuntimeKey(int dt, Class cls, byte[] val, int[] errorcode) {
    int statuscode = checkKeyStatus(dt, cls, val);

    if (statuscode != 0) {
      try {
        checkMachineKey(dt, cls, new int[1], new String[1], true, errorcode);
      }
      catch (Exception ex) {
        throw new RuntimeException(ex.getMessage());
      }
    }
  }

  static int checkKeyStatus(int dt, Class cls, String val) {
    byte[] bytes = null;
    if (val != null)
    {
      bytes = getBytes((val)  + "\0");
    }

    return checkKeyStatus(dt, cls, bytes);
  }

  /**
   * Returns 18 for a null key without calling the verifier. Otherwise the checked B seed goes into
   * a 17-byte buffer whose last byte stays zero, and LIC_VERIFY_RTKEY's status is returned
   * unchanged.
   */
  static int checkKeyStatus(int dt, Class cls, byte[] val) {
    // Check the runtime-key to see if it is valid
    int statuscode = 0;
    if (val != null)
    {
      byte[] dtkey = new byte[17];
      fillSeedBChecked(dtkey);
      statuscode = LIC_VERIFY_RTKEY(val, dtkey, dt);
    }
    else
    {
      statuscode = 18;
    }

    return statuscode;
  }

  /**
   * Opens the license as a class-path resource through the installer class's loader. It returns
   * null when there is no loader or no such resource, and it reads with the platform default
   * charset.
   */
  private static Reader openLicenseResource()
  {
    ClassLoader loader = (new ProviderExcelV1LicenseInstaller()).getClass().getClassLoader();
    if (loader == null)
    {
      return null;
    }

    final String RESOURCE = "belvomex.jdbc.excel.lic";
    InputStream in = loader.getResourceAsStream(RESOURCE);
    if (in == null)
    {
      return null;
    }

    Reader test = new InputStreamReader(in);
    return test;
  }

  /**
   * Builds the path a license file would have in the directory of the jar holding the installer
   * class, without checking that the file exists. Any exception yields an empty string. It is used
   * only to build the error message.
   */
  private static String findLicenseInJarDir() {
    final String BUILTINLICENSE = "belvomex.jdbc.excel.jar";
    final String FILENAME = "belvomex.jdbc.excel.lic";

    // Look for "belvomex.jdbc.excel.lic" in the directory of the deploy jar
    try {

      Class cls = (new ProviderExcelV1LicenseInstaller()).getClass();

      // Turns a class a.b.C into /a/b/C.class, so that for a class inside a jar, url.getFile()
      // looks like file:/dir/x.jar!/a/b/C.class.
      String clsPath = "/" + cls.getName().replace('.','/') + ".class";
      URL url = cls.getResource(clsPath);
      String jarPath = url.getFile();

      int startIndex = 0;
      // Skipping only the five characters of file: keeps the leading slash of the absolute path.
      if (jarPath.startsWith("file:"))
      {
        startIndex = 5;
      }

      // if there is a bang, only search the path before it
      int endIndex = jarPath.indexOf("!");
      if (endIndex < 0)
      {
        endIndex = jarPath.length();
      }

      // Before looking for the jar dir, look for the build markers
      int index = jarPath.lastIndexOf(BUILTINLICENSE, endIndex);
      // The fallback markers are searched to the end of the string. If none of the three markers
      // is found, the whole path is used.
      if (index < 0)
      {
        index = jarPath.lastIndexOf("deploy.jar", jarPath.length());
      }
      if (index < 0)
      {
        index = jarPath.lastIndexOf(clsPath, jarPath.length());
      }
      if (index < 0)
      {
        index = jarPath.length();
      }

      // The directory is everything before the last slash at or before the marker position.
      int lastSep = jarPath.lastIndexOf("/", index);
      if (lastSep < 0)
      {
        return "";
      }

      // Example: "file:/opt/lib/belvomex.jdbc.excel.jar!/x/Y.class" gives
      // "/opt/lib/belvomex.jdbc.excel.lic".
      jarPath = jarPath.substring(startIndex, lastSep);
      jarPath += "/" + FILENAME;
      // Turns %-escapes such as %20 back into characters; a plus sign also becomes a space.
      jarPath = URLDecoder.decode(jarPath);
      return jarPath;
    }
    catch (Exception ex) {}

    return "";
  }

  /**
   * Builds the license path in a dot directory under user.home, without checking that it exists.
   * It returns an empty string rather than null when the property is missing.
   */
  private static String findLicenseInUserHome() {
    final String FILENAME = "belvomex.jdbc.excel.lic";

    String pathStr = System.getProperty("user.home");
    String retval = "";     // should not return null

    try {

      if (pathStr != null) {
        if (!pathStr.endsWith(File.separator))
        {
          pathStr += File.separator;
        }

        pathStr += ".BelvoMex" + File.separator + FILENAME;
        pathStr = URLDecoder.decode(pathStr);

        retval = pathStr;
      }
    }
    catch (Exception ex) {}

    return retval;
  }


  /**
   * Search order: the cached path, then the jar directory, then ~/.BelvoMex. It returns the absolute
   * path of the first file that exists, or null.
   */
  private static String findLicenseFile() {
    final String BUILTINLICENSE = "belvomex.jdbc.excel.jar";
    final String FILENAME = "belvomex.jdbc.excel.lic";

    // A cached path counts only while its file still exists, so deleting the file forces a fresh
    // search.
    if (cachedLicensePath != null && new File(cachedLicensePath).exists())
    {
        return cachedLicensePath;
    }

    // Look for "belvomex.jdbc.excel.lic" in the directory of the deploy jar

    Class cls = (new ProviderExcelV1LicenseInstaller()).getClass();

    String clsPath = "/" + cls.getName().replace('.','/') + ".class";
    URL url = cls.getResource(clsPath);
    // Without a class URL this returns null immediately, so the user-home location is not tried
    // either.
    if (url == null)
    {
      cachedLicensePath = null;
      return null;
    }

    String jarPath = url.getFile();

    int startIndex = 0;
    if (jarPath.startsWith("file:"))
    {
      startIndex = 5;
    }

    // if there is a bang, only search the path before it
    int endIndex = jarPath.indexOf("!");
    if (endIndex < 0)
    {
      endIndex = jarPath.length();
    }

    // Before looking for jar dir, look for build markers
    int index = jarPath.lastIndexOf(BUILTINLICENSE, endIndex);
    if (index < 0)
    {
      index = jarPath.lastIndexOf("deploy.jar", jarPath.length());
    }
    if (index < 0)
    {
      index = jarPath.lastIndexOf(clsPath, jarPath.length());
    }
    if (index < 0)
    {
      index = jarPath.length();
    }

    int lastSep = jarPath.lastIndexOf("/", index);
    if (lastSep < 0)
    {
      cachedLicensePath = null;
      return null;
    }

    jarPath = jarPath.substring(startIndex, lastSep);
    jarPath += "/" + FILENAME;
    File f = new File(URLDecoder.decode(jarPath));
    if (f.exists())
    {
      cachedLicensePath = f.getAbsolutePath();
      return cachedLicensePath;
    }

    // Second location, built the same way as findLicenseInUserHome, and tried only when the
    // jar-directory file is absent.
    String pathStr = System.getProperty("user.home");
    if (pathStr != null)
    {
      if (!pathStr.endsWith(File.separator))
      {
        pathStr += File.separator;
      }

      pathStr += ".BelvoMex" + File.separator + FILENAME;
      f = new File(URLDecoder.decode(pathStr));
      if (f.exists())
      {
        cachedLicensePath = f.getAbsolutePath();
        return cachedLicensePath;
      }
    }

    // Clearing the cache means the next call repeats the whole search.
    cachedLicensePath = null;
    return null;
  }


  /**
   * Strips leading and trailing characters that appear in trim; for example, a double-quoted Key
   * with the double quote as trim gives Key. A string made only of trim characters becomes empty,
   * because the right-hand scan stops at j.
   */
  private static String trimChars(String val, String trim) {
    char[] vals = val.toCharArray();
    int n = vals.length;
    int j=0;
    for (j=0;j<n;j++) {
      if (trim.indexOf(vals[j]) > -1) {
      }
      else {
        break;
      }
    }

    int k=n;
    for (k=n;k>j;k--) {
      if (trim.indexOf(vals[k-1]) > -1) {
      }
      else {
        break;
      }
    }

    // When nothing was trimmed, the original string is returned without a substring call.
    if ((j > 0) || (k < vals.length))
    {
      val = val.substring(j, k);
    }

    return val;
  }

  /**
   * Reads the license file and returns a status. It gives 6 when no file, section or @ entry is
   * found, 7 when the decoded key starts with zero, 10 for an invalid class byte and 8 when the
   * machine signature is missing or fails; otherwise it returns whatever LIC_CHECK_EXPIRATION
   * gives. Once @ is found, licensekey[0] and cinfo[0] are filled, even if a later check fails.
   */
  private static int readLicenseFromRegistry(String licobj, byte[] dtkey, String[] licensekey, byte[][] cinfo) throws IOException {
    // Starts as the wildcard id *, which licenses needing no activation use.
    byte[] nodeid = new byte[20];  // node id is stored in nodeid
    nodeid[0] = '*';
    nodeid[1] = 0;

    String name = findLicenseFile();
    Reader regReader;
    if (name == null) {
      // no license file on disk; fall back to the license bundled as a class-path resource
      regReader = openLicenseResource();
    }
    else {
      // FileReader reads with the platform default charset.
      regReader = new FileReader(name);
    }

    if (regReader == null)
    {
      return 6;
    }

    Hashtable status = new Hashtable();

    BufferedReader reader = new BufferedReader(regReader);
    try {
      String block =  ("[HKEY_LOCAL_MACHINE\\" + licobj + "]" );

      // Find the HKLM block that we are looking for
      String line;
      // Skips lines until one equals the section header exactly, for example [HKEY_LOCAL_MACHINE\
      // followed by licobj and ].
      while (((line = reader.readLine()) != null) && (!line.equals(block))) { }

      if (line == null) {
        return 6;
      }

      // read until a blank line
      String backslash = "\"";
      // Entries run until the first empty line or end of file. Each entry is split at its first =
      // and has surrounding double quotes trimmed from both sides, so "@"="KEY" stores @ mapped to
      // KEY.
      while (((line = reader.readLine()) != null) && !(line.length() == 0)) {
        int spos = line.indexOf("=");
        String name1 = line.substring( 0, spos);
        String value1 = line.substring( spos+1);
        name1 = trimChars(name1, backslash);
        value1 = trimChars(value1, backslash);
        status.put(name1, value1);
      }
    }
    finally {
      reader.close();
    }

    if (!status.containsKey("@")) {
      return 6;
    }

    licensekey[0] = (String)status.get("@");
    // The key is NUL-terminated before conversion. After decodeKey, byte 5 of cinfo[0] is the
    // class byte tested here, and bytes 6 and 7 are read by checkLicenseForInstance as an instance
    // number.
    String temp = licensekey[0] + "\0";
    cinfo[0] = getBytes(temp);
    decodeKey(cinfo[0], 0);

    if (cinfo[0][0] == 0) {
      return 7;
    }
    if (!LIC_CLASS_VALID(cinfo[0][5])) {
      return 10;
    }

    // No-activation classes verify against the wildcard id; all other classes use this machine's
    // node id.
    if (LIC_CLASS_NOACTIVATION(cinfo[0][5])) {
      nodeid[0]  = '*';
      nodeid[1]  = 0;
    }
    else {
      nodeid = getBytes(LIC_GETNODEID());
    }

    byte[] pbufsig;
    try {
      // The first 8 bytes of the node id name the signature entry, and a leading * collapses the
      // name to the single key *.
      String machineid = getString(nodeid, 0, 8);
      if (machineid.charAt(0) == '*') {
        machineid = "*";
      }

      String sig = null;
      if (status != null) {
        sig = (String)status.get( machineid);
      }

      // With no entry for this machine, the license is treated as installed but not activated and
      // reported as 8.
      if (sig == null) {
        return 8;
      }

      sig = sig + "\0";
      pbufsig = getBytes(sig);
    }
    catch (Exception ex) {
      return 8;
    }

    int statuscode;
    // In the wildcard case the signature check receives a null node id.
    if (nodeid[0] == '*') {
      statuscode = LIC_VERSIG(cinfo[0], null, pbufsig, dtkey);
    }
    else {
      statuscode = LIC_VERSIG(cinfo[0], nodeid, pbufsig, dtkey);
    }

    if (statuscode != 0) {
      // A signature is required and was missing
      return 8;
    }

    // License is valid; check if expired
    return LIC_CHECK_EXPIRATION(cinfo[0]);
  }

  /**
   * Adds an instance check for single-control licenses. A match with instanceId returns 0. On a
   * mismatch, the subsection licobj\instanceId is read, which overwrites licensekey and cinfo. A
   * status of 5 from that read restores the first status, a non-single-control class there gives
   * 10, and a second mismatch gives 11.
   */
  private static int checkLicenseForInstance(String licobj, byte[] dtkey, int instanceId, String[] licensekey, byte[][] cinfo) throws IOException {
    int statuscode = readLicenseFromRegistry(licobj, dtkey, licensekey, cinfo);
    if (statuscode != 0)
    {
      return statuscode;
    }

    if (cinfo[0] == null)
    {
      return statuscode;
    }

    if (!LIC_CLASS_SINGLECONTROL(cinfo[0][5]))
    {
      return statuscode;
    }

    // The license is valid for single control mode (instances vary), so the instance id
    // has to match the configured one.

    int cfgnum = 10 * (cinfo[0][6] - 48) + cinfo[0][7] - 48;
    // The configured number comes from two ASCII digits; for example, bytes '0' and '7' give
    // 10*(48-48) + (55-48) = 7.
    if (instanceId == cfgnum)
    {
      return 0;
    }

    // otherwise look for a license registered under the instance itself
    int origstatus = statuscode;
    String newlic = licobj + "\\" + instanceId;
    statuscode = readLicenseFromRegistry(newlic, dtkey, licensekey, cinfo);
    if (statuscode != 0)
    {
      if (statuscode == 5) // fall back to the original status
      {
        statuscode = origstatus;
      }
    }
    else
    {
      if (!LIC_CLASS_SINGLECONTROL(cinfo[0][5]))
      {
        statuscode = 10;
      }
      else
      {
        cfgnum = 10 * (cinfo[0][6] - 48) + cinfo[0][7] - 48;
        if (instanceId != cfgnum)
        {
          statuscode = 11;
        }
      }
    }
    return statuscode;
  }

  /**
   * Checks the activation key in its various locations.
   */
  public static String checkMachineKey(int dt, Class cls, int[] errorcode) throws Exception {
    // Asks for the runtime key and discards the activation-code and days-to-expiration outputs.
    String[] temp = new String[1];
    int[] tmpInt = new int[1];
    return checkMachineKey(dt, cls, errorcode, temp, true, tmpInt);
  }
  /**
   * Checks the activation key in its various locations.
   */
  public static String checkMachineKey(int dt, Class cls, int[] errorcode, String[] o_activationcode, boolean getRTKEY, int[] o_daystoexp) throws Exception {
    byte[] dtkey = null;

    // Message prefix, extended with the bean class name when cls is not null.
    String errmsg = "Excel Data Provider";

    if (cls != null) {
      errmsg += " (" + cls.getName() + " bean)";
    }

    errmsg += ". ";

    String licobj = REGISTRY_PATH;

    // The checked A seed is the dtkey for every signature check made below.
    dtkey = new byte[16];
    fillSeedAChecked(dtkey);

    o_daystoexp[0] = -1;  // -1 = not yet init'd

    byte[][] c = new byte[1][];

    byte[][] cinfo = c;
    errorcode[0] = checkLicenseForInstance(licobj, dtkey, dt, o_activationcode, cinfo);
    // Only a code 8 on a license whose class marks it as expiring qualifies for the override.
    if ((errorcode[0] ==  8) && (LIC_CLASS_EXPIRING(cinfo[0][5]))) {
      // an unactivated trial is accepted when running on Google App Engine
      try {
        // Class.forName throws when the class is absent, so the empty catch leaves the code at 8.
        Class googleEngineClass = Class.forName("com.google.appengine.api.urlfetch.URLFetchService");
        if (googleEngineClass != null) {
          errorcode[0] = 0;
        }
      }
      catch(Exception ex)
      {
      }
    }

    if (errorcode[0] != 0) {
      switch (errorcode[0]) {
        case 8: {
          errmsg += "This system contains a license for Excel Data Provider that has been installed but not activated.  You must run setup in order to activate the license on this system";
          break;
        }
        case 9: {
          errmsg += "This system contains a trial license for Excel Data Provider that has expired.  Please visit www.vendor.example or email support@vendor.example for information on purchasing a license or extending your trial";
          break;
        }
        default: {
          String libpath = findLicenseInJarDir();
          String libpath2 = findLicenseInUserHome();

          // default status code
          errmsg += "Could not find a valid license for using Excel Data Provider on this system.  To obtain a trial license, please visit www.vendor.example or email support@vendor.example.";

          // The path hint is appended only when at least one candidate path could be built, and
          // the user-home path is added after a comma when present.
          if (!libpath.equals("") || !libpath2.equals("")) {
            errmsg += " If you beleive you already have a license, please check the following path(s): " + libpath + ((libpath2.equals("") ? "." : (", " + libpath2 + ".")));
          }
          break;
        }
      }
      char errchar = (char)('A' + errorcode[0]);

      String machineid = LIC_GETNODEID();

      throw new RuntimeException(errmsg + " [code: " + errchar + ", nodeid: " + machineid + "].");
    }

    // This is reached only with code 0; the days are computed from the decoded key.
    o_daystoexp[0] = LIC_DAYS_TO_EXPIRATION(cinfo[0]);

    // When no runtime key is requested, expiring licenses report their remaining days and all
    // other licenses return the stored key text.
    if (getRTKEY == false)
    {
      if (LIC_CLASS_EXPIRING(cinfo[0][5]))
      {
        return "EXPIRING TRIAL [" + LIC_DAYS_TO_EXPIRATION(cinfo[0]) + " DAYS LEFT]";
      }
      else
      {
        return o_activationcode[0];
      }
    }

    // When a runtime key is requested, expiring and non-embeddable classes return null, so no
    // runtime key exists for them.
    if (LIC_CLASS_EXPIRING(cinfo[0][5])) {
      return null;  // expiring license keys cannot be embedded
    }
    else if (!LIC_CLASS_EMBEDDABLE(cinfo[0][5]))
    {
      return null;
    }

    byte[] seed = new byte[16];
    fillSeedBChecked(seed);

    // Only the first 128 bytes of this buffer become the returned key.
    byte[] key2 = new byte[129];
    String temp = o_activationcode[0];
    // The activation text is padded with spaces and NUL-terminated, and the runtime key is derived
    // from it and the checked B seed.
    byte[] activationkey = getBytes(temp + "                                           \0");
    LIC_MAKE_RTKEY(key2, activationkey, seed);

    String key = getString(key2, 0, 128);
    return key;
  }


  /**
   * Returns true only when a decoded key exists, is longer than 5 bytes and has an expiring class
   * byte. The status from the instance check is ignored, so an expired or unactivated trial whose
   * @ entry was read still yields true.
   */
  public static boolean checkTrial(int dt)
  throws IOException{
    byte[] seed = new byte[16];
    fillSeedAChecked(seed);

    byte[][] cinfo = new byte[1][];

    String[] temp = new String[1];
    checkLicenseForInstance(REGISTRY_PATH, seed, dt, temp, cinfo);

    if (cinfo[0] != null && cinfo[0].length > 5 && LIC_CLASS_EXPIRING(cinfo[0][5]))
    {
      return true;
    }

    return false;
  }
}
