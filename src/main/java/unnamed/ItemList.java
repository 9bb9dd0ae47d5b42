package unnamed;

import java.io.IOException;

public interface ItemList {
  int size();
  EntryMap get(int index) throws IOException;
  int getOffset(int index);
}
