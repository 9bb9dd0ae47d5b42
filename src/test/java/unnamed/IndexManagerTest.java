package unnamed;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** The readers over the data files the build makes: prefix trees, offsets, segmented documents. */
public class IndexManagerTest {

  private static boolean contains(ItemList result, String word, String location) throws Exception {
    for (int i = 0; result != null && i < result.size(); i++) {
      EntryMap e = result.get(i);
      if (word.equals(e.get("word")) && location.equals(e.get("location"))) {
        return true;
      }
    }
    return false;
  }

  @Test
  public void everyEntryIsFoundByItsWordAndByItsLocation() throws Exception {
    // one manager an index: switching closes the other index's file
    IndexManager words = new IndexManager("/kaleemat");
    IndexManager locations = new IndexManager("/kaleemat");
    for (String line : Files.readAllLines(Paths.get("src/main/data/kaleemat.tsv"), StandardCharsets.UTF_8)) {
      String[] cols = line.split("\t");
      assertTrue(line, contains(words.openSearch("word", cols[1], new ArabicMatcher()), cols[1], cols[0]));
      assertTrue(line, contains(locations.openSearch("location", cols[0], new DigitAlphabet()), cols[1], cols[0]));
    }
  }

  @Test
  public void shaperGivesPresentationFormsRightToLeft() {
    assertEquals("\uFE89", ArabicShaper.shape("\u0626")); // isolated ya with hamza
    assertEquals("\uFEFB", ArabicShaper.shape("\u0644\u0627")); // lam alef ligature
    assertEquals("\uFE90\uFE91", ArabicShaper.shape("\u0628\u0628")); // initial then final, reversed
  }
}
