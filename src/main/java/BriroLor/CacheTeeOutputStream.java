/*
 * Duplicates what is written: each byte goes to out, when there is one, and into an in-memory
 * copy. After the output is complete, closeCache stores the whole copy, either under the memory
 * key with the target's expiry or in the cache file opened through the request's file service;
 * nothing reaches the cache before that call.
 */
package BriroLor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import belvomex.RSBFileService;

/**
 * Writes through to the script's output and keeps a copy, which closeCache stores in the cache
 * file or under the cache key.
 */
class CacheTeeOutputStream extends OutputStream {
  private OutputStream out;
  private CacheFileInfo target;
  private RequestContext context;
  private ByteArrayOutputStream copy = new ByteArrayOutputStream();

  CacheTeeOutputStream(OutputStream out, CacheFileInfo target, RequestContext context) {
    this.out = out;
    this.target = target;
    this.context = context;
  }

  public void write(int b) throws IOException {
    if (out != null)
      out.write(b);
    copy.write(b);
  }

  public void write(byte[] data, int offset, int length) throws IOException {
    if (out != null)
      out.write(data, offset, length);
    copy.write(data, offset, length);
  }

  /**
   * Flushing only reaches out; the copy is held until closeCache.
   */
  public void flush() throws IOException {
    if (out != null)
      out.flush();
  }

  void closeCache() throws Exception {
    // A target without a file name is a memory key.
    if (target.file == null) {
      CacheUtil.put(target.key, copy.toByteArray(), target.expires());
      return;
    }
    OutputStream file = ((RSBFileService) context.lookup("file.service")).openWrite(target.file, "w", true);
    try {
      copy.writeTo(file);
    } finally {
      // The cache file is closed even if copying fails.
      file.close();
    }
  }
}
