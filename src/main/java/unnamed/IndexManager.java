package unnamed;

import java.io.IOException;
import java.util.Hashtable;

public final class IndexManager {
	private DocumentReader index;
	private Hashtable indexCache;
	private final String basePath;
	private PrefixTreeIndex currentIndex;
	public IndexManager(String basePath) {
		this.basePath=basePath;
		index=new DocumentReader(basePath);
		indexCache=new Hashtable();
	}
	

	public final EntryMap readRecord(long offset) throws IOException {
		return index.getDocument(offset);
	}
	/**
	 * Opens the named index if needed and looks up the key in it.
	 * @return null if nothing matches or the index can't be opened
	 */
	public final ItemList openSearch(String indexName, String key, CharMapper cm) {
		PrefixTreeIndex index2=(PrefixTreeIndex)indexCache.get(indexName);
		if (currentIndex!=null && index2!=currentIndex) currentIndex.close();
		currentIndex=index2;
		if (index2==null) {
			try {
				SegmentedInput fileIdx=new SegmentedInput(basePath+"/"+indexName);
				byte[] header=new byte[4];
				fileIdx.readBytes(header);
				if (ResourceLoader.sameBytes(header,PrimaryIndex.magic)) {
					fileIdx.close();
					index2=new PrimaryIndex(basePath,indexName,cm);
				} else if (ResourceLoader.sameBytes(header,SecondaryIndex.MAGIC)) {
					fileIdx.close();
					index2=new SecondaryIndex(basePath,indexName,cm);
				} else {
					/* Can't return anything */
					fileIdx.close();
					return null;
				}
				indexCache.put(indexName,index2);
			} catch (IOException e) {return null;}
		}
		currentIndex=index2;
		IndexSource src;
		if ((src=index2.lookup(key))==null) {
			IndexSource src2;
			if ((src2=index2.rootEntries())==null || src2.size()>16) {
				return null;
			} else {
				final ItemList results;
				if ((results=new SearchResults(this,src2,indexName,key,cm)).size()==0)
					return null; // we really have nothing
				return results;
			}
		} else if (src==null) return null;
		else return new WrappedResults(this,src);
	}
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
