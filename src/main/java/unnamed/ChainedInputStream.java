/*
 * Joins fixed-length segment streams into one InputStream. It reads from the current source until
 * segmentLength bytes are used, reports each consumed byte to the SegmentedInput through advance,
 * then switches to the stream returned by nextSegment. Reads and skips that cross a boundary
 * finish the current segment and continue recursively in the next one.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

final class ChainedInputStream extends InputStream {
	private InputStream source;
	private final SegmentedInput provider;
	
	/**
	 * remaining counts the bytes left in the current segment; segmentLength is the size each new
	 * segment starts with.
	 */
	private int remaining,segmentLength;
	public ChainedInputStream(InputStream source, SegmentedInput segmentProvider, int numBytes) {
		this.source=source;
		provider=segmentProvider;
		remaining=numBytes;
		segmentLength=numBytes;
	}
	public final void switchSource(InputStream source) {
		this.source=source;
		remaining=segmentLength;
	}
	public final int available() throws IOException {
		return source.available();
	}
	public final void close() throws IOException {
		source.close();
	}
	public final boolean equals(Object obj) {
		return source.equals(obj);
	}
	public final int hashCode() {
		return source.hashCode();
	}
	public final void mark(int readLimit) {
		source.mark(readLimit);
	}
	public final boolean markSupported() {
		return false;
	}
	public final int read() throws IOException {
		final int result=source.read();
		provider.advance(1);
		remaining--;
		// Switches as soon as a segment is used up, so the next read never touches the old source.
		if (remaining==0) {
			switchSource(provider.nextSegment());
		}
		return result;
	}
	public final int read(byte[] b) throws IOException {
		return read(b,0,b.length);
	}
	public final int read(byte[] b, int off, int len) throws IOException {
		// Crossing a boundary: with 30 bytes left and len 50, 30 are read here, the next segment
		// is installed, and the other 20 are read through this stream, leaving 80 of a 100-byte
		// segment.
		if (len>remaining) {
			new DataInputStream(source).readFully(b,off,remaining);
			final int i=remaining;
			final byte[] newArray=new byte[len-remaining];
			provider.advance(remaining);
			switchSource(provider.nextSegment());
			// readFully blocks until the whole rest has arrived, and it may cross further segments
			// by coming back into this method.
			new DataInputStream(this).readFully(newArray); // recursive
			System.arraycopy(newArray,0,b,off+i,newArray.length);
			if (remaining==0) switchSource(provider.nextSegment());
			return len;
		} else {
			int result=source.read(b,off,len);
			// Only positive counts are charged, so end of stream (-1) leaves remaining unchanged.
			if (result>0) {
				provider.advance(result);
				remaining-=result;
			}
			if (remaining==0) switchSource(provider.nextSegment());
			return result;
		}
	}
	public final void reset() throws IOException {
		source.reset();
		remaining=segmentLength;
	}
	public final long skip(long n) throws IOException {
		long skipped=0;
		// Skips by the count source.skip reports, then skips the rest recursively in the next
		// segment.
		if (remaining<n) {
			skipped+=source.skip(remaining);
			provider.advance(skipped);
			n-=skipped;
			switchSource(provider.nextSegment());
			skipped+=skip(n); // recursive
		} else {
			remaining-=n;
			provider.advance(n); // Don't forget to advance the segment offset...
			skipped=source.skip(n);
		}
		if (remaining==0) switchSource(provider.nextSegment());
		return skipped;
	}
	public final String toString() {
		return source.toString();
	}
}
