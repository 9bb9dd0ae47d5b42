/*
 * Checks the index readers against the same tab-separated data the index files are built from.
 * Each line's word must be found by a word search and its location by a location search, and each
 * result must hold that exact word and location pair. A second test reruns the check under a class
 * loader whose resource streams return at most 10 bytes per read. The last test checks the
 * shaper's presentation forms.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** The readers over the data files the build makes: prefix trees, offsets, segmented documents. */
public class IndexManagerTest {

  /**
   * True only if some entry matches both word and location. A null result, meaning no match, gives
   * false.
   */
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
    // one manager, switching between its two indexes at every line
    IndexManager manager = new IndexManager("/kaleemat");
    for (String line : Files.readAllLines(Paths.get("src/main/data/kaleemat.tsv"), StandardCharsets.UTF_8)) {
      // Columns: location, word, meaning.
      String[] cols = line.split("\t");
      // The word index is searched with ArabicMatcher and the location index with DigitAlphabet,
      // the mappers the data build also keys them with.
      assertTrue(line, contains(manager.openSearch("word", cols[1], new ArabicMatcher()), cols[1], cols[0]));
      assertTrue(line, contains(manager.openSearch("location", cols[0], new DigitAlphabet()), cols[1], cols[0]));
    }
  }

  /** The same, with resource streams that, as any stream may, return fewer bytes than asked for. */
  @Test
  public void everyEntryIsFoundWhenTheResourcesGiveShortReads() throws Throwable {
    // The main and the test class directories, so both can be defined again by the new loader.
    URL[] urls = {IndexManager.class.getProtectionDomain().getCodeSource().getLocation(),
        IndexManagerTest.class.getProtectionDomain().getCodeSource().getLocation()};
    ClassLoader shortReads = new URLClassLoader(urls, getClass().getClassLoader()) {
      protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        Class<?> c = findLoadedClass(name);
        // Classes in package unnamed are defined again by this loader rather than its parent.
        // Their copies then belong to the loader whose getResourceAsStream is overridden below.
        return c != null ? c : name.startsWith("unnamed.") ? findClass(name) : super.loadClass(name, resolve);
      }

      public InputStream getResourceAsStream(String name) {
        InputStream in = super.getResourceAsStream(name);
        return in == null ? null : new FilterInputStream(in) {
          public int read(byte[] b, int off, int len) throws IOException {
            // Caps each bulk read at 10 bytes, so a reader that expects one read to fill its
            // buffer gets partial data.
            return super.read(b, off, Math.min(len, 10));
          }
        };
      }
    };
    Class<?> test = shortReads.loadClass(IndexManagerTest.class.getName());
    try {
      // The test class copy from the new loader runs the first test. Its cause is rethrown so a
      // failed assertion reports as itself.
      test.getMethod("everyEntryIsFoundByItsWordAndByItsLocation").invoke(test.newInstance());
    } catch (InvocationTargetException e) {
      throw e.getCause();
    }
  }

  @Test
  public void shaperGivesPresentationFormsRightToLeft() {
    assertEquals("\uFE89", ArabicShaper.shape("\u0626")); // isolated ya with hamza
    assertEquals("\uFEFB", ArabicShaper.shape("\u0644\u0627")); // lam alef ligature
    assertEquals("\uFE90\uFE91", ArabicShaper.shape("\u0628\u0628")); // initial then final, reversed
    assertEquals("\uFEAE\u0640\uFE91", ArabicShaper.shape("\u0628\u0640\u0631")); // a kashida joins both sides
  }
}
