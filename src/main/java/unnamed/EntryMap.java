/*
 * String-keyed Hashtable that prints its pairs as key:value and is equal only to itself.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class EntryMap extends Hashtable {

	public final synchronized String toString() {
		String s = "";
		for (Enumeration e = keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			// Each pair, the last one too, ends with a comma.
			s += key + ":" + get(key) + ",";
		}
		return s;
	}

	public final synchronized boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else {
			return false;
		}
	}
}
