package unnamed;

import java.io.IOException;
import java.util.Stack;

/**
 * The primary index of a field: a prefix tree read from a segmented file,
 * whose nodes give ranges into a separate offsets file.
 */
public final class PrimaryIndex extends PrefixTreeIndex {

  private SegmentedInput offsetStream;

  public static final byte[] magic = new byte[] { 100, 119, 112, 120 }; // "dwpx"

  private IndexNode root;

  public PrimaryIndex(String path, String name, CharMapper charMapper)
      throws IOException {
    this.charMapper = charMapper;
    file = new SegmentedInput(path + "/" + name);
    offsetStream = new SegmentedInput(path + "/" + name + "/_offsets");

    // read the header to ensure this is the right index
    byte[] header = new byte[4];
    file.readBytes(header);

    if (!ResourceLoader.sameBytes(header, magic)) {
      throw new IllegalArgumentException(
          "The passed index is not a well written primary index");
    }

    // A record is three 4-byte ints plus one bitmap byte per 8 alphabet chars. Example: a 30-char
    // alphabet gives 12 + 37/8 = 16 bytes.
    recordSize = 12 + (charMapper.getAlphabet().length + 7) / 8;
    root = new IndexNode();
    readNode(root);
    reset();
  }

  public final void reset() {
    // Leaves only the root on the stack with an empty prefix, so the next lookup starts from the
    // top.
    stack = new Stack();
    prefix = "";
    stack.push(root);
    lastEntries = null;
  }

  protected final void readNode(IndexNode node) {
    node.offsets = new long[2];
    node.offsets[0] = file.readInt();
    node.offsets[1] = file.readInt();
    node.childBase = file.readInt();
    node.bitmap = new int[(charMapper.getAlphabet().length + 7) / 8];
    for (int i = 0; i < node.bitmap.length; i++) {
      node.bitmap[i] = file.read();
    }
  }

  public final IndexSource lookup(String key) {
    long[] packed;

    if ((packed = findOffsets(key)) == null) {
      return null;
    }

    // packed holds the start and end entry numbers, with end exclusive.
    return new IndexRange(this, (int) packed[0], (int) packed[1]);
  }

  /**
   * Returns null after reset until lastEntries is set again.
   */
  public final IndexSource rootEntries() {
    if (lastEntries == null) {
      return null;
    }

    return new IndexRange(this, (int) lastEntries[0],
        (int) lastEntries[1]);
  }

  // reads the int stored at entry i of the offsets file
  static long readOffset(PrimaryIndex index, int i) {
    // Each offset is a 4-byte int, so entry i starts at byte 4 * i.
    i <<= 2;
    index.offsetStream.seek(i);
    return index.offsetStream.readInt();
  }

}
