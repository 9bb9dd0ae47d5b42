package unnamed;

import java.io.IOException;

final class WrappedResults implements ItemList {
	private IndexSource entries;
	private IndexManager index;
	
	public WrappedResults(IndexManager idx, IndexSource idmg) {
		index=idx; entries=idmg;
	}
	public final EntryMap get(int i) throws IOException {return index.readRecord(entries.getOffset(i));}
	public final int getOffset(int i) {return entries.getLength(i);}
	public final int size() {return entries.size();}
}
