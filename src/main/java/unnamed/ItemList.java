/*
 * Indexed source of entries, each also giving its entry number.
 */
package unnamed;

import java.io.IOException;

public interface ItemList {
  int size();
  EntryMap get(int index) throws IOException;
  int getEntryNumber(int index);
}
