/*
 * Presents index entries as an ItemList, reading each record through the IndexManager only when
 * get asks for it.
 */
package unnamed;

import java.io.IOException;

final class WrappedResults implements ItemList {
	private IndexSource entries;
	private IndexManager index;
	
	public WrappedResults(IndexManager index, IndexSource entries) {
		this.index=index; this.entries=entries;
	}
	public final EntryMap get(int i) throws IOException {return index.readRecord(entries.getOffset(i));}
	public final int getEntryNumber(int i) {return entries.getEntryNumber(i);}
	public final int size() {return entries.size();}
}
