/*
 * Opens index files under a base directory by name, keeps one PrefixTreeIndex per name and tells
 * primary from secondary indexes by their four-byte header. Only the most recently used index
 * stays open. A lookup gives lazily read results, or, when the key itself has no entry, a filtered
 * and ranked list built from the nearest ancestor's entries.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

public final class IndexManager {
	private DocumentReader documents;
	private Hashtable indexCache;
	private final String basePath;
	private PrefixTreeIndex currentIndex;
	public IndexManager(String basePath) {
		this.basePath=basePath;
		documents=new DocumentReader(basePath);
		indexCache=new Hashtable();
	}
	

	public final EntryMap readRecord(long offset) throws IOException {
		return documents.getDocument(offset);
	}
	/**
	 * Opens the named index if needed and looks up the key in it.
	 * @return null if nothing matches or the index can't be opened
	 */
	public final ItemList openSearch(String indexName, String key, CharMapper cm) {
		PrefixTreeIndex prefixIndex=(PrefixTreeIndex)indexCache.get(indexName);
		// Closes the previous index when a different or uncached one is asked for.
		if (currentIndex!=null && prefixIndex!=currentIndex) currentIndex.close();
		currentIndex=prefixIndex;
		if (prefixIndex==null) {
			try {
				// The header check uses its own stream; the index constructors open the file
				// again.
				SegmentedInput fileIdx=new SegmentedInput(basePath+"/"+indexName);
				byte[] header=new byte[4];
				fileIdx.readBytes(header);
				fileIdx.close();
				if (ResourceLoader.sameBytes(header,PrimaryIndex.magic)) {
					prefixIndex=new PrimaryIndex(basePath,indexName,cm);
				} else if (ResourceLoader.sameBytes(header,SecondaryIndex.MAGIC)) {
					prefixIndex=new SecondaryIndex(basePath,indexName,cm);
				} else {
					/* Can't return anything */
					return null;
				}
				indexCache.put(indexName,prefixIndex);
			} catch (IOException e) {return null;}
		}
		currentIndex=prefixIndex;
		IndexSource src;
		if ((src=prefixIndex.lookup(key))==null) {
			IndexSource rootSource;
			// Gives up rather than read and filter more than 16 records.
			if ((rootSource=prefixIndex.rootEntries())==null || rootSource.size()>16) {
				return null;
			} else {
				final ItemList results;
				if ((results=new SearchResults(this,rootSource,indexName,key,cm)).size()==0)
					return null; // we really have nothing
				return results;
			}
		} else if (src==null) return null;
		else return new WrappedResults(this,src);
	}
	/**
	 * Like openSearch, but when that finds nothing and an index is open, returns the nearest
	 * ancestor's entries unfiltered; a missing or unreadable index still gives null.
	 */
	public final ItemList search(String indexName, String key, CharMapper cm) {
		final ItemList results;
		if ((results=openSearch(indexName,key,cm))!=null) return results;
		else if (currentIndex!=null) {
			IndexSource src;
			if ((src=currentIndex.rootEntries())==null) return null;
			return new WrappedResults(this,src);
		} else {
			return null;
		}
	}
}
