/*
 * Handles a cache element that must sit directly under a script element. The constructor parses
 * and validates its attributes; write2 then either replays a fresh cache into the request output
 * or, when the cache is missing or stale, may tee the output into a cache file or key.
 * cacheEnabled picks the replay form: true feeds cached text or table rows back, false copies raw
 * bytes. written records that cached content was delivered, which stops writeCachedValues from
 * saving again; closeCacheWriter finishes a tee opened earlier.
 */
package BriroLor;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import belvomex.RSBException;

public class CacheTag implements ValueWriter
{
  /**
   * Values of format: 0 uses RssCacheStore files, 1 uses CacheStore with tableName.
   */
  private static final int FORMAT_RSS = 0;
	  private static final int FORMAT_SQLITE = 1;
	  private CacheTeeOutputStream cacheWriter = null;
	  private String priority = "default";
  /**
   * -1 means no duration was given; the constructor rejects a file cache without one.
   */
  long durationMinutes = -1L;
  private FormatTemplate fileExpr = null;
  private FormatTemplate keyExpr = null;
  private String cacheFile = null;
  private String tableName = null;
  private String cacheKey = null;
  public boolean cacheEnabled = true;
  private ContextInfo element;
  private boolean written = false;
  private int format = 0;
  
  public CacheTag(ContextInfo xpathElem)
    throws FormatException
  {
    element = xpathElem;
    
    ElementValidator.validate(element.getParent());
    // Checked by local name, so any namespace prefix on script passes.
    if (!element.getParent().getLocalName().equals("script")) {
      throw new FormatException("rsb:cache", "Only results of a script can be cached, rsb:cache cannot be a child of " + element.getParent().getName() + ".", element);
    }
    Enumeration attrs = element.attributes.elements();
    while (attrs.hasMoreElements())
    {
      TagAttribute attr = (TagAttribute)attrs.nextElement();
      String name = attr.getName();
      String value = attr.getValue();
      if (name.equals("duration"))
      {
        try
        {
          // Parsed as int, so a value like 1.5 or an empty string is rejected.
          durationMinutes = Integer.parseInt(value);
        }
        catch (Exception e)
        {
          throw new FormatException("rsb:cache", "Duration is specifed as number of minutes a feed may be cached before it is refreshed, '" + value + "'" + " does not represent minutes.", element);
        }
      }
      else if (name.equals("file"))
      {
        fileExpr = new FormatTemplate(value, element);
      }
      else if (name.equals("key"))
      {
        keyExpr = new FormatTemplate(value, element);
      }
      else if (name.equals("priority"))
      {
        // Matching ignores case; both spellings of notremovable are accepted and stored
        // lower-case.
        String priority = value.toLowerCase();
        if ((!priority.equals("low")) && (!priority.equals("belownormal")) && (!priority.equals("normal")) && (!priority.equals("abovenormal")) && (!priority.equals("high")) && (!priority.equals("notremovable")) && (!priority.equals("notremoveable"))) {
          throw new FormatException("rsb:cache", "Cache priority must be one of the following: Low, BelowNormal, Normal, AboveNormal, High, NotRemovable.", element);
        }
        this.priority = priority;
      }
      else if (name.equals("format"))
      {
        String format = value.toLowerCase();
        if (format.equals("rss")) {
          this.format = 0;
        } else if (format.equals("sqlite")) {
					this.format = FORMAT_SQLITE;
        	
        	throw new FormatException("rsb:cache", "Java version doesn't support Sqlite cache format.", element);
        	
        }
        else {
          throw new FormatException("rsb:cache", "Format must be one of the following: Rss, Sqlite.", element);
        }
      }
      else if (name.equals("table"))
      {
        tableName = value;
      }
      else
      {
        throw new FormatException("rsb:cache", "Unknown attribute " + name + ".", element);
      }
    }
    // A key cache may omit duration; a file cache may not. If both file and key are given, write2
    // uses only the key.
    if ((durationMinutes == -1L) && (fileExpr != null)) {
      throw new FormatException("rsb:cache", "The 'duration' (in minutes) and file must be specified to cache to file.", element);
    }

    if ((fileExpr == null) && (keyExpr == null)) {
      throw new FormatException("rsb:cache", "Either a file or a key must be specified to cache contents.", element);
    }
  }
  
  public void writeCachedValues(RequestContext context, Vector values)
  {
    // Nothing is saved once cached content was delivered or when no target was resolved; a key
    // target alone saves nothing here, and save errors are swallowed.
    if ((!written) && ((cacheFile != null) || (cacheKey != null))) {
      try
      {
        if (cacheFile != null) {
          if (format == 1) {
            CacheStore.saveCache(context, values, cacheFile, tableName);
          } else {
            RssCacheStore.saveCache(context, values, cacheFile);
          }
        }
      }
      catch (Exception e) {}
    }
  }
  
  private void restoreCached(RequestContext evalContext)
    throws RSBException
  {
    Object cached = null;

    if (cached != null) {
      if (cacheEnabled) {
        try
        {
          Vector packets = (Vector)cached;
          
          if (packets.size() > 0)
          {
            // The first packet fills the default item; each later one is merged into it under name
            // * and pushed as a separate item.
            NamespaceAttributes attrs = (NamespaceAttributes)packets.elementAt(0);
            evalContext.getDefaultItem().merge(attrs, false);
            for (int i = 1; i < packets.size(); i++)
            {
              evalContext.getDefaultItem().setName("*");
              evalContext.getDefaultItem().merge((NamespaceAttributes)packets.elementAt(i), false);
              evalContext.pushItem(evalContext.getDefaultItem());
            }
            written = true;
          }
        } catch (Exception e) {}
      }
      else
      {
        try
        {
          byte[] data = (byte[])cached;
          
          evalContext.getOutputStream().write(data);
          written = true;
        } catch (Exception e) {}
      }
    }
    else if (!cacheEnabled) {
      try
      {
        // In raw mode, output for this key is teed into a CacheFileInfo built from the key,
        // duration and priority.
        CacheFileInfo fi = new CacheFileInfo(cacheKey, (int)durationMinutes, priority);
        CacheTeeOutputStream os = new CacheTeeOutputStream(evalContext.getOutputStream(), fi, evalContext);
        cacheWriter = os;
        evalContext.setOutputStream(os);
      }
      catch (Exception e)
      {
        evalContext.log.logError("Could not open the cache file " + cacheFile + ".", e);
      }
    }
  }
  
  public void write2(RequestContext evalContext) throws RSBException
  {
	  Object cached = null;

	  
	  // Scripts loaded from a .rst file with an output stream switch to raw byte mode.
	  if ((element.file.path != null) && (element.file.path.endsWith(".rst")) && (evalContext.getOutputStream() != null))
	  {
	    cacheEnabled = false;
	  }
	  
	  if (keyExpr != null)
	  {
	    // The key is scoped by CacheUtil's prefix; the key path returns here and never checks file
	    // times.
	    cacheKey = CacheUtil.getKeyPrefix() + "_" + keyExpr.evaluate(evalContext);
	    restoreCached(evalContext);
	    
	    return;
	  }
	  
	  String fileName = fileExpr.evaluate(evalContext);
	  cacheFile = CacheUtil.resolveCacheFile(evalContext, fileName);
	  
	  belvomex.RSBFileService fs = (belvomex.RSBFileService)evalContext.lookup("file.service");
	  
	  long ftime = System.currentTimeMillis();
	  boolean hasFile = false;
	  long flastModifiedOld = 0L;
	  try
	  {
		  flastModifiedOld = fs.getLastModified(cacheFile);
	    hasFile = true;
	  }
	  catch (Exception e) {}
	  // Example: duration 10 expires 600000 ms after the cache file's time. A missing file leaves
	  // that time at 0.
	  long expires = flastModifiedOld + durationMinutes * 60L * 1000L;
	  
	  long lastMod = 0L;
	  
	  // lastMod stays 0 without a script path, so only a script edited at or after the cache
	  // file's time forces a refresh.
	  if (element.file.path != null) {
	  java.io.File f = new java.io.File(element.file.path);
	  
	  lastMod = f.lastModified();
	  }
	  
	  // Refresh when no cache file exists, it has expired, or the script changed since it was
	  // written; a tee is installed only in raw mode, and in item mode nothing is set up here.
	  if ((!hasFile) || (ftime >= expires) || (lastMod >= flastModifiedOld)) {
	    if (!cacheEnabled)
	    {
	      try
	      {
	        CacheFileInfo fi = new CacheFileInfo(cacheFile, evalContext);
	        CacheTeeOutputStream os = new CacheTeeOutputStream(evalContext.getOutputStream(), fi, evalContext);
	        cacheWriter = os;
	        evalContext.setOutputStream(os);
	      }
	      catch (Exception e)
	      {
	        evalContext.log.logError("Could not open the cache file " + cacheFile + ".", e);
	      }
	    }
	  }
	  else
	  {
	    // refreshIfNeeded returns true in every case, so a fresh cache is always copied out.
	    if (refreshIfNeeded(evalContext, fileName, flastModifiedOld, durationMinutes * 60L * 1000L, ftime))
	    {
	      if (cacheEnabled)
	      {
	        if (format == 1) {
	          loadFromTable(evalContext);
	        } else {
	          copyFromFileEncoded(evalContext, fs);
	        }
	      }
	      else {
	        copyFromFile(evalContext, fs);
	      }
	    }
	    else {
	      written = true;
	    }
	  }
  }
  
  private void loadFromTable(RequestContext evalContext)
  {
    try
    {
      CacheStore.loadCache(evalContext, cacheFile, tableName);
      written = true;
    } catch (Exception e) {}
  }
  
  /**
   * Streams the cache file in 2048-byte blocks; any failure is swallowed and leaves written false.
   */
  private void copyFromFile(RequestContext evalContext, belvomex.RSBFileService fs)
  {
    InputStream in = null;
    try
    {
      byte[] buffer = new byte[2048];
      in = fs.open(cacheFile, "r", false);
      int len;
      while ((len = in.read(buffer)) != -1) {
        evalContext.getOutputStream().write(buffer, 0, len);
      }
      written = true;
    }
    catch (Exception e) {}finally
    {
      if (in != null) {
        try
        {
          in.close();
        }
        catch (Exception e) {}
      }
    }
  }
  
  /**
   * Each 2048-byte block is turned into text on its own and appended to a CachedFeedReader built
   * on the context.
   */
  private void copyFromFileEncoded(RequestContext evalContext, belvomex.RSBFileService fs)
  {
    InputStream in = null;
    CachedFeedReader buffer = new CachedFeedReader(evalContext);
    try
    {
      byte[] data = new byte[2048];
      in = fs.open(cacheFile, "r", false);
      while (true)
      {
        int len = in.read(data);
        if (len == -1) {
          break;
        }
        String dataStr = ByteUtils.toText(data, 0, len);
        buffer.append(dataStr);
      }
      written = true;
    }
    catch (Exception e) {}finally
    {
      if (in != null) {
        try
        {
          in.close();
        }
        catch (Exception e) {}
      }
    }
  }
  
  /**
   * The tee is closed with closeCache only when the run ended without error; closing failures are
   * logged, not thrown.
   */
  public void closeCacheWriter(RequestContext evalContext, Exception error) {
    try
    {
      if ((cacheWriter != null) && (error == null)) {
        cacheWriter.closeCache();
      }
    } catch (Exception ex) {
      evalContext.log.logError("Could not write to the cache.", ex);
    }
  }
  
  // true while the minute count before the '.' still lies in the future
  public static boolean isExpired(String expiration)
  {
    // No '.' or an unparsable prefix returns false; now is counted in whole minutes since the
    // epoch.
    boolean retVal = false;
    long now = System.currentTimeMillis() / 60000L;
    int idx = 0;
    if ((idx = expiration.indexOf('.')) != -1) {
      try
      {
        retVal = now < Integer.parseInt(expiration.substring(0, idx));
      }
      catch (Exception localException) {}
    }
    return retVal;
  }
  
  /**
   * When a current context exists, the file name is first passed to CacheUtil.checkFile.
   */
  private boolean refreshIfNeeded(RequestContext evalContext, String fileName, long ftime, long durationMillis, long now)
  {
    boolean retVal = true;
    if (ContextHolder.current() != null)
    {

      CacheUtil.checkFile(evalContext, fileName);
    }
    return retVal;
  }
  
  public String getName() { return ""; }
  
  public boolean isWritten()
  {
    return written;
  }
}
