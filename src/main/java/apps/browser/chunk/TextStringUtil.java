package apps.browser.chunk;

import apps.browser.CacheEntry;

public class TextStringUtil {

  //
  // parseString -- is a helper function that parses a text stream and outputs
  //                a String
  //
  // reads ops_len bytes from the stream; the last byte is the string
  // terminator 0x00 and is left out of the result.
  //
  public static   String parseString(CacheEntry content, int ops_len)
      throws java.io.IOException
      {
          if (ops_len < 0) {
              throw new java.io.IOException();
          }
          else if (ops_len == 0) {
              return "";
          }
          else {
              // read only ops_len bytes and ignore the trailing zero
              int read = content.getDataRead() + content.getDataOffset();
              content.skipBytes(ops_len);
              // For example, ops_len 6 gives a five-character string.
              ops_len -= 1; /* subtract 1 to remove ending '\0' */
              synchronized (content) {
                  byte[] data = content.getData();
                  if (read < 0 || data == null || ops_len > data.length - read) {
                      throw new java.io.IOException();
                  }
                  // Bytes are decoded with the platform default charset.
                  return new String(data, read, ops_len);
              }
          }
      }
}
