/*
 * Drives PagedItem directly with a six-entry list that records every get call, so a paint shows
 * which entries the item read and in what order. The page height is two and a half entries as the
 * renderer measures them, so a full page shows two whole entries and part of a third. Tests move
 * the page with keyPressed or traverse and then read the order of reads from paint.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import com.norradex.kaleemat.Emulator;

/**
 * Paging through results. MicroEmulator's CustomItem reports no interaction
 * modes, so its window never gives the item focus: its logic is driven here.
 */
public class PagedItemTest {
  private static final int WIDTH = 176;
  /**
   * Indexes passed to entries.get, in call order; paint clears it before drawing.
   */
  private final Vector fetched = new Vector();
  private PagedItem item;
  private WordRenderer renderer;
  private int height;

  /** Six entries; the recorder notes which ones the item draws. */
  private final ItemList entries = new ItemList() {
    public int size() {
      return 6;
    }

    public EntryMap get(int index) {
      fetched.addElement(Integer.valueOf(index));
      EntryMap entry = new EntryMap();
      entry.put("word", "كلمة");
      entry.put("meaning", "معنى");
      // Locations run from 1#001 to 1#006.
      entry.put("location", "1#00" + (index + 1));
      return entry;
    }

    public int getEntryNumber(int index) {
      return 0;
    }
  };

  @Before
  public void setUp() throws Exception {
    // Brings up the emulated device before any Font or Image is made.
    Emulator.start(false);
    renderer = new WordRenderer(null, Font.getDefaultFont());
    renderer.setMode(1);
    Graphics g = Image.createImage(WIDTH, 400).getGraphics();
    // drawEntry returns the drawn height. With an entry 40 pixels tall the page is 40 * 5 / 2 =
    // 100. This call's record in fetched is cleared by paint.
    height = renderer.drawEntry(entries.get(0), g, WIDTH) * 5 / 2; // two entries and a half a page
    item = new PagedItem(renderer, WIDTH, height);
    Field vertical = PagedItem.class.getDeclaredField("traversableVertical");
    vertical.setAccessible(true);
    // Lets the item act as if vertical traversal were allowed, which the emulator never reports.
    vertical.setBoolean(item, true);
    item.setSource(entries);
  }

  /** Paints the item; returns the entries drawn, as "i,j,k". */
  private String paint() {
    fetched.removeAllElements();
    item.paint(Image.createImage(WIDTH, height).getGraphics(), WIDTH, height);
    String s = fetched.toString();
    // Turns "[4, 5]" into "4,5".
    return s.substring(1, s.length() - 1).replace(" ", "");
  }

  @Test
  public void keysEightAndTwoPageForwardAndBack() {
    assertEquals("0,1,2", paint());
    item.keyPressed(Canvas.KEY_NUM8);
    // Paging forward starts at entry 2, which the last page showed only in part.
    assertEquals("2,3,4", paint());
    item.keyPressed(Canvas.KEY_NUM8);
    assertEquals("4,5", paint());
    item.keyPressed(Canvas.KEY_NUM8); // at the end it stays
    assertEquals("4,5", paint());
    item.keyPressed(Canvas.KEY_NUM2); // measures back from the first entry shown, then draws
    assertEquals("4,3,2,1,0,1,2,3", paint());

    // At 10 pixels each page holds one entry in part, yet each 8 still moves on by one entry.
    item = new PagedItem(renderer, WIDTH, height = 10); // a page shorter than an entry
    item.setSource(entries);
    assertEquals("0", paint());
    item.keyPressed(Canvas.KEY_NUM8);
    assertEquals("1", paint());
    item.keyPressed(Canvas.KEY_NUM8);
    assertEquals("2", paint());
  }

  @Test
  public void traverseMovesThroughTheEntriesAndLeavesAtEitherEnd() {
    int[] viewport = new int[4];
    // Returns true while focus stays inside the item; the first DOWN enters at the top page.
    assertTrue(item.traverse(Canvas.DOWN, WIDTH, height, viewport));
    assertEquals("0,1,2", paint());
    assertTrue(item.traverse(Canvas.DOWN, WIDTH, height, viewport));
    assertEquals("2,3,4", paint());
    assertTrue(item.traverse(Canvas.DOWN, WIDTH, height, viewport));
    assertEquals("4,5", paint());
    // From the last page, DOWN gives false so focus passes on.
    assertFalse("leaves after the last entry", item.traverse(Canvas.DOWN, WIDTH, height, viewport));

    item.traverseOut();
    // After traverseOut, entering with UP starts from the end of the list.
    assertTrue("enters from below at the last entry", item.traverse(Canvas.UP, WIDTH, height, viewport));
    assertEquals("5,4,3,2,1,2,3,4", paint());
    assertTrue(item.traverse(Canvas.UP, WIDTH, height, viewport));
    // Measuring back stops at entry 0, so the first page, 0 to 2, is drawn.
    assertEquals("2,1,0,0,1,2", paint());
    assertFalse("leaves before the first entry", item.traverse(Canvas.UP, WIDTH, height, viewport));
  }
}
