package unnamed;

/**
 * A range of entries in the offsets file of a primary index, as found by a
 * lookup. Offsets are read through the index that created it.
 */
final class IndexRange implements IndexSource {

  private final int end;
  private final int start;

  private PrimaryIndex index;

  public IndexRange(PrimaryIndex index, int start, int end) {
    this.index = index;
    this.start = start;
    this.end = end;
  }

  /**
   * end is exclusive: start 5 and end 9 give 4 entries.
   */
  public final int size() {
    return end - start;
  }

  public final long getOffset(int i) {
    return PrimaryIndex.readOffset(index, i + start);
  }

  /**
   * i is relative to start, while entry numbers are absolute positions in the offsets file.
   */
  public final int getEntryNumber(int i) {
    return i + start;
  }
}
