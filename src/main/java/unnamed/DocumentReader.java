/*
 * Reads documents from a segmented file whose header is a 4-byte magic, a field count and that
 * many UTF field names. The document at an offset is one UTF string per field, in header order,
 * and empty strings are left out of the resulting map. Each read goes through a 40-slot cache.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public final class DocumentReader {

  private Vector fieldNames;
  private SegmentedInput stream;
  private EntryMap[] cache;
  private long[] cacheKeys;
  private static byte[] magic = new byte[] { 100, 97, 119, 121 }; // "dawy"

  public DocumentReader(String docFile) {
    stream = new SegmentedInput(docFile);

    try {
      byte[] header = new byte[4];
      stream.readBytes(header);
      // A wrong header, or any IOException while reading it, surfaces as IllegalArgumentException.
      if (!ResourceLoader.sameBytes(header, magic)) {
      throw new IllegalArgumentException(
            "not a valid documents file!");
      } else {
        int count = stream.readInt();
        fieldNames = new Vector(count);
        while (count-- > 0) {
          fieldNames.addElement(stream.readUTF());
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw new IllegalArgumentException("can't read the documents file: " + e);
    }
    cache = new EntryMap[40];
    cacheKeys = new long[40];

  }

  /**
   * Get a document object by passing an offset of it. Recently read documents
   * are kept in a small cache, most recent first, searched linearly.
   */
  public final synchronized EntryMap getDocument(long offset) throws IOException {
    EntryMap doc = null;
    int j;
    for (int i = 0; i < cacheKeys.length; i++) {
      if (cacheKeys[i] == offset) {
        doc = cache[i];
        j = i;
        // On a hit, the entries before it shift down one slot so that the hit moves to the front.
        while (j > 0) {
          cache[j] = cache[j - 1];
          cacheKeys[j] = cacheKeys[j - 1];
          j--;
        }
        cache[0] = doc;
        cacheKeys[0] = offset;
        return doc;
      }
    }

    stream.seek(offset);
    doc = new EntryMap();
    Enumeration names = fieldNames.elements();
    String field;
    while (names.hasMoreElements()) {
      field = (String) names.nextElement();
      String content;
      content = stream.readUTF();
      if (content.length() > 0) {
        doc.put(field, content);
      }
    }

    // On a miss, every entry shifts down one slot and the oldest, in the last slot, is dropped.
    j = cache.length - 1;
    while (j > 0) {
      cache[j] = cache[j - 1];
      cacheKeys[j] = cacheKeys[j - 1];
      j--;
    }

    cache[0] = doc;
    cacheKeys[0] = offset;
    return doc;
  }
}
