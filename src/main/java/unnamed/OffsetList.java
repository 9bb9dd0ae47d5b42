package unnamed;

final class OffsetList implements IndexSource
{
  private long[] offsets;

  public OffsetList(SecondaryIndex values, long[] offsets)
  {
    // Trailing zeros are cut: {7, 9, 0, 0} keeps {7, 9}. The array is copied only when something
    // was cut; otherwise the caller's array is kept.
    int i = offsets.length;
    while (offsets[--i] == 0);
    if (i != offsets.length - 1) {
      this.offsets = new long[i + 1];
      System.arraycopy(offsets, 0, this.offsets, 0, i + 1);
    } else {
      this.offsets = offsets;
    }
  }
  
  
  
  public final int size()
  {
    return offsets.length;
  }
  
  /**
   * Getting the desired offset at index. Trailing zero entries were cut off
   * when the list was created.
   */
  public final long getOffset(int i)
  {
    return offsets[i];
  }
  
  // entry numbers are not kept for a plain offset list
  public final int getEntryNumber(int i)
  {
    throw new RuntimeException("operation not supported");
  }
}
