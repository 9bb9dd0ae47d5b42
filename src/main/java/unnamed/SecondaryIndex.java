package unnamed;

import java.io.IOException;
import java.util.Stack;

// ex: set ts=4 noet sts=4 sw=4:

/**
 * Implements a secondary index.
 * 
 * <ul>
 * <li>It starts with a four-byte magic header;</li>
 * <li>It follows on with a four-byte count of the offsets stored on each node;</li>
 * <li>Each node then holds that many four-byte offsets, a four-byte child base and a bitmap with one bit for every alphabet character.</li>
 * </ul>
 * @see PrefixTreeIndex
 * @see PrimaryIndex
 * @see IndexManager
 * @see DocumentReader
 */
public final class SecondaryIndex extends PrefixTreeIndex {
	/** the "dwsx" magic code */
	public static final byte[] MAGIC=new byte[]{0x64,0x77,0x73,(byte)0x78};
	/**
	 * Number of offsets per node, read from the header.
	 */
	private int slotCount;
	private IndexNode rootNode;
	
	public SecondaryIndex(String baseDir, String idxName, CharMapper cm) throws IOException {
		charMapper=cm;
		file=new SegmentedInput(baseDir+'/'+idxName);
		final byte[] magic=new byte[4];
		file.readBytes(magic);
		if (!ResourceLoader.sameBytes(magic,MAGIC)) throw new IllegalArgumentException("Passed index is not a well written secondary index");
		slotCount=file.readInt();
		// With 3 slots and an 11-letter alphabet: 12 + 4 + 2 = 18 bytes per node.
		recordSize=slotCount*4+4+((cm.getAlphabet().length+7)/8); // bitmap rounded up to whole bytes
		rootNode=new IndexNode();
		// The root record follows the header. reset must run after it so the stack starts at the
		// root.
		readNode(rootNode);
		reset();
	}
	protected final void readNode(IndexNode stackNode) {
		stackNode.offsets=new long[slotCount];
		for (int i=0;i<slotCount;i++) stackNode.offsets[i]=file.readInt();
		stackNode.childBase=file.readInt();
		stackNode.bitmap=new int[(charMapper.getAlphabet().length+7)/8];
		// One bitmap byte per int, covering eight alphabet characters.
		for (int i=0;i<stackNode.bitmap.length;i++) stackNode.bitmap[i]=file.read();
	}
	public final void reset() {
		stack=new Stack();
		prefix="";
		lastEntries=null;
		stack.push(rootNode);
	}
	protected final IndexSource lookup(String str) {
		final long[] offsets;
		if ((offsets=findOffsets(str))==null) return null;
		else return new OffsetList(this,offsets);	
	}
	/**
	 * Null until some lookup has passed a node with offsets.
	 */
	public final IndexSource rootEntries() {
		if (lastEntries==null) return null;
		else return new OffsetList(this,lastEntries);
	}
}
