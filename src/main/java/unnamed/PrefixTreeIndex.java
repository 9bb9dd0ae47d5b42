/*
 * Walks a character prefix tree read from a SegmentedInput. It keeps the path from the previous
 * lookup, so a new key only undoes and redoes the characters that differ. The stack holds the
 * root, which the subclass pushes in reset, plus one node for each character of prefix. Subclasses
 * supply readNode, which parses the node at the current file position.
 */
package unnamed;

import java.util.Stack;

public abstract class PrefixTreeIndex {

// Maintained through the search
protected Stack stack;
protected String prefix;
private long[] currentEntries;
protected long[] lastEntries; // Allows to heuristically bail out in cases where too much data would be returned
/**
 * The byte size of one node record, used to step from childBase to a given child.
 */
protected int recordSize;
protected CharMapper charMapper; // Character encoder/decoder
protected SegmentedInput file;

	public final long[] findOffsets(String str) {
		final char[] key;
		if ((key=charMapper.extractKey(str))==null) {
			reset();
			return null;
		} else {
			final char[] previousKey=prefix.toCharArray();
			int index=0;
			// index ends at the length of the prefix shared by the new key and the previous one.
			for (;index<key.length && index<previousKey.length && key[index]==previousKey[index];index++);
			/* Now seek back the common root */
			for (int i=previousKey.length-index;i-->0;) {
				if (stack.size()>1) stack.pop();
				if (prefix.length()>0) prefix=prefix.substring(0,prefix.length()-1);
				currentEntries=((IndexNode)stack.peek()).offsets;
				if (currentEntries!=null) lastEntries=currentEntries;
			}
			for (int i=index;i<key.length;i++) {
				final char c=key[i];
				final IndexNode currentNode=(IndexNode)stack.peek();
				final IndexNode stackNode=new IndexNode();
				stack.push(stackNode); // We move down one node
				prefix+=c;
				// A childless node still gets an empty node pushed, so the stack stays in step
				// with prefix and later characters also find nothing.
				if (currentNode.childBase==0) {
					stackNode.offsets=null;
					currentEntries=stackNode.offsets;
					// We proceed to the next character
				} else {
					int charIndex=charMapper.charIndex(c);
					int bitmapIndex=charIndex>>3; // in 0..(alphabet.length/8)
					int indexBit=charIndex & 7;
					int bit=(currentNode.bitmap[bitmapIndex]>>(indexBit)) & 1;
					if (bit==1) {
						int charPos=0;
						// Counts the set bits below this one in its byte and in all earlier bytes,
						// and that count picks the child: for index 10 with bitmap[1]=0b0101 and
						// bitmap[0]=0b1001, charPos is 1+2=3.
						int k=currentNode.bitmap[bitmapIndex] & (255 >> (8-indexBit));
						for (boolean ok=true;ok;) {
							if (k==0) {
								if (--bitmapIndex<0) ok=false;
								else k=currentNode.bitmap[bitmapIndex];
							} else {
								if ((k&1)==1) charPos++;
								k>>=1;
							}
						}
						long seekPos=currentNode.childBase+charPos*recordSize;
						file.seek(seekPos);
						readNode(stackNode);
						if (stackNode.offsets!=null) lastEntries=stackNode.offsets;
						currentEntries=stackNode.offsets;
					} else currentEntries=null;
				}
			}
		}
		return currentEntries;
	}
	protected abstract void readNode(IndexNode stackNode);
	public abstract void reset();

	protected abstract IndexSource lookup(String str);
	public abstract IndexSource rootEntries();
	public final void close() {file.close();}
}
