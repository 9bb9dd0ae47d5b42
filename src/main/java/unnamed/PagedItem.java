package unnamed;

import com.norradex.kaleemat.Kaleemat;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;

/**
 * An item that draws the entries of an ItemList with a WordRenderer and
 * scrolls through them by key presses and traversal. The item has a fixed
 * page size given when instantiating.
 */
public final class PagedItem extends CustomItem {

  private WordRenderer renderer;
  private ItemList source;
  private int width;
  private int height;
  /**
   * focusedIndex is the first entry drawn and anchorIndex the last one that fully fits. Both are
   * -1 when the item has no focus.
   */
  private int focusedIndex = 0;
  private int anchorIndex = 0;
  private boolean focused = false;
  private boolean traversableHorizontal;
  private boolean traversableVertical;
  private Kaleemat callback;
  /**
   * When set, the next paint works backwards from anchorIndex to find focusedIndex.
   */
  private boolean scrollPending;

  /**
   * Create an item of the given page size that draws entries with the given
   * renderer.
   */
  public PagedItem(WordRenderer renderer, int pageWidth, int pageHeight) {
    super("");
    this.renderer = renderer;

    width = pageWidth;
    height = pageHeight;

    int i;
    // Interaction modes are read once; traverse refuses focus when neither direction is supported.
    traversableHorizontal =
      ((i = super.getInteractionModes()) & CustomItem.TRAVERSE_HORIZONTAL) != 0;

    traversableVertical = (i & CustomItem.TRAVERSE_VERTICAL) != 0;

  }

  /**
   * Sets the source list and resets the focused and anchor indexes.
   */
  public final void setSource(ItemList source) {
    this.source = source;
    // When unfocused, -1 lets the first traverse into the item choose where to start.
    focusedIndex = focused ? 0 : -1;
    anchorIndex = focused ? 0 : -1;
    invalidate();
    repaint();
  }

  protected final int getMinContentWidth() {
    return width;
  }

  protected final int getMinContentHeight() {
    return height;
  }

  protected final int getPrefContentWidth(int arg0) {
    return width;
  }

  protected final int getPrefContentHeight(int arg0) {
    return height;
  }

  public final int getMinimumHeight() {
    return height;
  }

  public final int getMinimumWidth() {
    return width;
  }

  public final int getPreferredHeight() {
    return height;
  }

  public final int getPreferredWidth() {
    return width;
  }

  protected final void sizeChanged(int pageWidth, int pageHeight) {
    width = pageWidth;
    height = pageHeight;
    super.sizeChanged(pageWidth, pageHeight);
  }

  /**
   * Draw the entries of the source list from the focused one until the height
   * is filled. When scrolling back, the first entry is found first so that
   * the anchor entry ends the page.
   */
  protected final void paint(Graphics g, final int w, int h) {

    if (source == null) {
      g.setColor(0xffffff);
      g.fillRect(0, 0, w, h);
      return;
    }
    int station = 0;
    int drawn = 0;
    int index;
    try {
      if (scrollPending) {
        index = anchorIndex;
        drawn = 0;
        // Sums heights backwards until the page is full; the entry that overflows is excluded.
        // Example: h = 100, each entry 40, anchor 5. Totals are 40, 80, 120, stopping at index 3,
        // so focusedIndex = 4.
        while (index >= 0 && drawn < h) {
          EntryMap map = source.get(index);
          drawn += renderer.measureEntry(map, width);
          if (drawn < h) {
            index--;
          }
        }
        focusedIndex = Math.max(index + 1, 0);
        index = focusedIndex;
      } else {
        index = Math.max(focusedIndex, 0);
      }

      drawn = 0;
      int edge = index;
      for (;
          drawn < h && index < source.size();
          index++) {
        // station counts progress for the error report.
        station++;
        EntryMap map = source.get(index);
        station++;
        int y = renderer.drawEntry(map, g, w);
        drawn += y;
        // edge advances only while room remains, so a cut-off last entry is not the anchor and
        // shows again on the next page.
        if (drawn < h) {
          edge = index;
        }
        station++;
        // Moves the origin below the drawn entry, so the final fillRect clears what is left under
        // the last entry.
        g.translate(0, y);
      }

      station += 200;
      g.setColor(0xffffff);
      g.fillRect(0, 0, w, h - drawn);
      anchorIndex = edge;
      scrollPending = false;
    } catch (Exception ex) {
      Kaleemat.showError("Error in paint:" + ex.toString()
          + " in station:" + station + " hits:" + source
          + " hl:" + source.size());
    }
  }

  /**
   * Scroll up and down in entries. Scrolling feasibility is limited by source
   * object size.
   */
  protected final void keyPressed(int code) {
    switch (code) {
      case Canvas.KEY_NUM2:
        // say anchor will be focused; then recalc anchor
        anchorIndex = focusedIndex;
        scrollPending = true;
        repaint();
        break;
      case Canvas.KEY_NUM8:
        // Moves to the entry after the anchor, which is the next page; does nothing when the
        // anchor is already the last entry.
        if (source != null && anchorIndex < source.size() - 1) {
          focusedIndex = anchorIndex + 1;
        }
        scrollPending = false;
        repaint();
        break;
      case Canvas.KEY_POUND:
      case Canvas.KEY_STAR:
        if (callback != null) {
          callback.focusQueryField();
        }
        break;
    }
  }

  protected final void keyRepeated(int code) {
    keyPressed(code);
  }

  /**
   * Moves the focus one entry up or down; returns false to leave the item at
   * either end of the list.
   */
  protected final boolean traverse(int navi_direction,
      int page_width,
      int page_height,
      int[] viewport) {
    // Focus is taken even when false is returned below.
    boolean wasFocused = focused;
    focused = true;
    if (!traversableHorizontal && !traversableVertical
        || source == null
        || source.size() == 0) {
      return false;
    }

    switch (navi_direction) {
      case Canvas.UP:
      case Canvas.LEFT:
        // Entering from below with no focus: the page ends at the last entry.
        if (!wasFocused && focusedIndex == -1) {
          anchorIndex = source.size() - 1;
        } else if (wasFocused) {
          // Already at the top, so the indexes are cleared and false lets focus leave the item.
          if (focusedIndex == 0) {
            focusedIndex = anchorIndex = -1;
            return false;
          }
          anchorIndex = focusedIndex;
        }
        scrollPending = true;
        break;
      case Canvas.DOWN:
      case Canvas.RIGHT:
        if (focusedIndex == -1) {
          focusedIndex = 0;
        } else if (wasFocused) {
          // At the end of the list the indexes are cleared and focus leaves the item.
          if (anchorIndex >= source.size() - 1) {
            focusedIndex = anchorIndex = -1;
            return false;
          }
          focusedIndex = anchorIndex + 1;
        }
        scrollPending = false;
        break;
    }

    // Reports the visible rectangle back: y is set to 1 and the height reduced by one.
    viewport[1] = 1;
    viewport[3]--;
    repaint();
    return true;
  }

  public final void setFocusedIndex(int index) {
    focusedIndex = index;
    repaint();
  }

  protected final void traverseOut() {
    focused = false;
  }

  public final void setCallback(Kaleemat callback) {
    this.callback = callback;
  }

}
