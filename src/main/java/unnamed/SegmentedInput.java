/*
 * Presents segments as one DataInput by giving a ChainedInputStream the first segment and this
 * object, with a DataInputStream decoding on top. Every segment is assumed to have the length of
 * segment 0, which fixes how a position maps to a segment. seek measures against position, which
 * after construction changes only in seek, advance and close. read and readInt turn IOException
 * into an undeclared throw, so callers need no throws clause.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a file stored as equally sized segments (path/0, path/1, ...) as one
 * stream. Seeking opens the segment that holds the position and reads forward
 * from its start. Also counts the current position.
 */
public final class SegmentedInput implements DataInput {

  private ChainedInputStream segments;

  private InputStream currentStream;

  private long position;

  private final String basePath;

  private int segmentIndex;

  private DataInputStream input;

  /**
   * Length of segment 0, used as every segment's size: position pos lies in segment pos /
   * totalLength at offset pos % totalLength.
   */
  private int totalLength;

  public SegmentedInput(String path) {
    basePath = path;

    // count the actual segment size by walking it
    InputStream s = ResourceLoader.INSTANCE.openResource(basePath + "/0");
    // Counts segment 0 by reading it to the end; it is reopened below because this stream is then
    // used up.
    totalLength = 0;
    try {
      long c = 0;
      byte[] temp = new byte[1024];
      do {
        if ((c = s.read(temp)) > 0) {
          totalLength += c;
        }

        // read on to the end of the segment
      } while (c != -1);
    } catch (IOException e) {
      e.printStackTrace();
    }
    try {
      s.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    position = 0;
    segmentIndex = 0;
    segments = new ChainedInputStream(
        currentStream = ResourceLoader.INSTANCE.openResource(basePath + "/0"),
        this, totalLength
    );
    input = new DataInputStream(segments);
  }

  public final synchronized void seek(long pos) {
    if (pos == position) {
      return; // check if no seek is needed
    }

    // segment holding pos, and bytes to move from the current position
    int segment = (int) (pos / totalLength);
    // E.g. with totalLength 4096, pos 10000 lies in segment 2 at offset 1808.
    long seek = pos - position;

    try {
      // Streams cannot rewind, so a backward seek or a different segment reopens the segment and
      // skips forward from its start.
      if (segment != segmentIndex || seek < 0) { // reopen the segment
        if (currentStream != null) {
          currentStream.close();
        }
        segmentIndex = segment;
        currentStream = ResourceLoader.INSTANCE
            .openResource(basePath + '/' + segment);
        segments.switchSource(currentStream);
        seek = pos % totalLength;
        position = pos - seek;
      }

      // seek using reads
      byte[] temp = new byte[1024];
      // Skips by reading and discarding chunks of up to 1024 bytes; the last partial chunk uses
      // readFully so that exactly that many bytes are consumed.
      while (seek >= temp.length) {
        int c = 0;
        if ((c = readBytes(temp)) > 0) {
          seek -= c;
        }
      }

      if (seek > 0) {
        readRange(temp, 0, (int) seek);
      }

    } catch (IOException e) {
      // A failed seek is only printed, which leaves the stream wherever it stopped.
      e.printStackTrace();
    }

  }

  public final synchronized int read() {
    try {
      return input.read();
    } catch (IOException e) {
      throw SegmentedInput.<RuntimeException>sneakyThrow(e);
    }
  }

  public final synchronized int readBytes(byte[] buffer) throws IOException {
    return input.read(buffer);
  }

  private synchronized int readRange(byte[] bytes, int offset, int length) throws IOException {
    input.readFully(bytes, offset, length);
    return length;
  }

  public final boolean readBoolean() throws IOException {
    return input.readBoolean();
  }

  public final byte readByte() throws IOException {
    return input.readByte();
  }

  public final char readChar() throws IOException {
    return input.readChar();
  }

  public final void readFully(byte[] buffer) throws IOException {
    input.readFully(buffer);
  }

  public final void readFully(byte[] buffer, int offset, int length)
      throws IOException {
    input.readFully(buffer, offset, length);
  }

  public final float readFloat() throws IOException {
    return input.readFloat();
  }

  public final double readDouble() throws IOException {
    return input.readDouble();
  }

  public final String readLine() throws IOException {
    return input.readLine();
  }

  public final int readInt() {
    try {
      return input.readInt();
    } catch (IOException e) {
      throw SegmentedInput.<RuntimeException>sneakyThrow(e);
    }
  }

  public final long readLong() throws IOException {
    return input.readLong();
  }

  public final short readShort() throws IOException {
    return input.readShort();
  }

  public final int readUnsignedByte() throws IOException {
    return input.readUnsignedByte();
  }

  public final int readUnsignedShort() throws IOException {
    return input.readUnsignedShort();
  }

  public final String readUTF() throws IOException {
    return input.readUTF();
  }

  public final int skipBytes(int count) throws IOException {
    return input.skipBytes(count);
  }

  /**
   * Advance an amount of bytes without performing read.
   */
  public final void advance(long count) {
    // seek trusts this counter, so it must match the bytes actually consumed or later seeks skip
    // the wrong amount.
    position += count;
  }

  public final void close() {
    segmentIndex = -1; // the next seek opens its segment again
    // With position at -1, no later seek can take the no-move shortcut.
    position = -1;
    try {
      input.close();
    } catch (IOException e) {
      throw SegmentedInput.<RuntimeException>sneakyThrow(e);
    }
  }

  /**
   * Opens the segment after the current one and makes it current, keeping segmentIndex in step
   * with what seek compares against.
   */
  public final InputStream nextSegment() {
    segmentIndex++;
    currentStream = ResourceLoader.INSTANCE
        .openResource(basePath + '/' + segmentIndex);

    return currentStream;
  }

  // rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at each call, so the erased cast rethrows the checked
    // exception unchanged; this method never returns normally.
    throw (T) thrown;
  }
}
