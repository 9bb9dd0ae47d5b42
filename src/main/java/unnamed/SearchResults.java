package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads each candidate record and keeps those whose field, named after the index, matches the key
 * under the CharMapper. The kept records sit in three parallel vectors sorted by ascending score.
 */
final class SearchResults implements ItemList {
	private Vector entries=new Vector();
	private Vector scores=new Vector();
	private Vector ids=new Vector();
	public SearchResults(IndexManager idx, IndexSource src, String indexName, String key, CharMapper cm) {
		final char[] searchKey=cm.extractKey(key);
		for (int i=0;i<src.size();i++) {
			try {
				Hashtable word=idx.readRecord(src.getOffset(i));
				int j;
				if ((j=cm.matchLength((String)word.get(indexName),searchKey))!=Integer.MAX_VALUE) {
					int k;
					// Inserts after any equal scores, so ties keep their source order: scores
					// 0,2,2 with j=2 give k=3.
					for (k=0;k<scores.size() && ((Integer)scores.elementAt(k)).intValue()<=j;k++);
					entries.insertElementAt(word,k);
					scores.insertElementAt(new Integer(j),k);
					ids.insertElementAt(new Integer(src.getEntryNumber(i)),k);
				}
			} catch (Exception e) {e.printStackTrace();}
		}
	}
	public final EntryMap get(int i) {return (EntryMap)entries.elementAt(i);}
	public final int getEntryNumber(int i) {return ((Integer)ids.elementAt(i)).intValue();}
	public final int size() {return scores.size();}
}
