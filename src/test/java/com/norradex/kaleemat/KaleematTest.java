/*
 * Runs the MIDlet end to end through the Emulator helpers. Each test starts a new instance, passes
 * the splash, drives screens by command labels and key codes, and reads private fields such as the
 * query field, the result list and the searching thread by reflection. A search is typed by
 * setting the query text and calling itemStateChanged. The test then waits for the worker thread
 * to go idle before reading the result field. The expected words and locations come from the
 * bundled data.
 */
package com.norradex.kaleemat;

import static com.norradex.kaleemat.Emulator.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.ArabicKeyboard;
import unnamed.EntryMap;
import unnamed.ItemList;

public class KaleematTest {
  /**
   * Label of the confirming command, used here to leave the splash, help, about, list, keyboard,
   * settings and alert screens.
   */
  private static final String OK = "موافق";

  /** Starts the MIDlet with default settings and passes the splash screen. */
  private static Kaleemat startAtMainForm() throws Exception {
    // start(false) deletes the saved settings record store first, so the splash shows and auto
    // search is on whatever an earlier test saved.
    Kaleemat app = start(false);
    // With null, awaitOther only waits for the first screen to appear.
    Form splash = (Form) awaitOther(null);
    assertTrue(splash.get(0) instanceof ImageItem);
    command(OK);
    // awaitScreen compares by identity, so this waits for the MIDlet's own mainForm instance.
    awaitScreen((Form) field(app, "mainForm"));
    return app;
  }

  private static TextField queryField(Kaleemat app) throws Exception {
    return (TextField) field(app, "queryField");
  }

  /** Types the query into the query field as the user does, then waits for any auto search. */
  private static void type(Kaleemat app, String query) throws Exception {
    // LCDUI does not call the item state listener for a change made by setString, so the listener
    // call is made by hand on the next line.
    queryField(app).setString(query);
    app.itemStateChanged(queryField(app));
    // Returns once the worker is waiting with no search requested, so any auto search set off by
    // the change has ended.
    awaitIdle(app);
  }

  private static ItemList search(Kaleemat app, String query) throws Exception {
    type(app, query);
    command("بحث");
    // The result field stays null when nothing matched, as the assertNull checks below rely on.
    awaitIdle(app);
    return (ItemList) field(app, "result");
  }

  /**
   * Gives "word@location" pairs in list order, joined by single spaces. A null list gives "".
   */
  private static String words(ItemList list) throws Exception {
    String s = "";
    for (int i = 0; list != null && i < list.size(); i++) {
      EntryMap e = list.get(i);
      s += e.get("word") + "@" + e.get("location") + " ";
    }
    return s.trim();
  }

  @Test
  public void startShowsSplashThenMainForm() throws Exception {
    Kaleemat app = startAtMainForm();
    assertEquals("", queryField(app).getString());
    // resumed after a pause, it goes on with the same searching thread
    Thread worker = (Thread) field(app, "worker");
    MIDletBridge.getMIDletAccess().pauseApp();
    MIDletBridge.getMIDletAccess().startApp();
    awaitOther((Form) field(app, "mainForm"));
    command(OK);
    assertSame(worker, field(app, "worker"));
  }

  @Test
  public void wordSearchFindsWordsBeginningsAndVariants() throws Exception {
    Kaleemat app = startAtMainForm();
    ItemList result = search(app, "الحمد");
    assertEquals("الحمد@1#002", words(result));
    assertEquals("الثناء على الجميل", result.get(0).get("meaning"));
    // A prefix lists every entry whose word begins with it, in the order of the word index.
    assertEquals("الماعون@107#007 المستقيم@1#006 المعارج@70#003 المعمور@52#004 المغضوب@1#007 المفلحون@2#005",
        words(search(app, "الم")));
    // ta marbuta, alef with hamza, alef maqsura, hamza on waw/ya and vowel marks do not matter
    assertEquals("غشاوة@2#007", words(search(app, "غشاوه")));
    assertEquals("إبليس@2#034", words(search(app, "ابليس")));
    assertEquals("هدى@2#002", words(search(app, "هُدي")));
    assertEquals("يؤمنون@2#003", words(search(app, "يئمنون")));
    assertNull(search(app, "زخرف"));
  }

  @Test
  public void autoSearchShowsResultsAfterAPause() throws Exception {
    Kaleemat app = startAtMainForm();
    long typed = System.currentTimeMillis();
    type(app, "يو");
    // type() returned only after the auto search ran, at least 900 ms after typing, so the search
    // waits for a pause.
    assertTrue(System.currentTimeMillis() - typed >= 900);
    assertEquals("يوقنون@2#004 يولد@112#003", words((ItemList) field(app, "result")));
    // a search asked for during the pause is not lost
    queryField(app).setString("الحمد");
    app.itemStateChanged(queryField(app));
    // The explicit search is asked for 200 ms into the new pause; awaitIdle fails with "search did
    // not end" if that request stays pending.
    Thread.sleep(200);
    command("بحث");
    awaitIdle(app);
  }

  @Test
  public void locationSearchListsTheSurahWithTheVerseInView() throws Exception {
    Kaleemat app = startAtMainForm();
    // "2#3" is surah 2, verse 3. The result holds the whole surah, 22 entries, and highlightIndex
    // is the position of the verse's entry.
    ItemList surah = search(app, "2#3");
    assertEquals(22, surah.size());
    int verse = ((Integer) field(app, "highlightIndex")).intValue();
    assertEquals(3, verse);
    assertEquals("يؤمنون@2#003", words(surah).split(" ")[verse]);
    // Entries follow verse order, and two entries here share verse 003.
    assertEquals("أحد@112#001 الصمد@112#002 يلد@112#003 يولد@112#003 كفوا@112#004", words(search(app, "112#")));
    // A bare number is also taken as a location and gives 12 entries.
    assertEquals(12, search(app, "1").size());
    // a surah with no entries finds nothing, and the searching goes on
    assertNull(search(app, "115#1"));
    assertNull(search(app, "0#1"));
    // A word search after the failed ones still returns, so the worker survived them.
    assertEquals("الحمد@1#002", words(search(app, "الحمد")));
  }

  @Test
  public void choosingASurahListsItsWords() throws Exception {
    Kaleemat app = startAtMainForm();
    command("اختر سورة");
    List surahs = (List) awaitOther((Form) field(app, "mainForm"));
    assertEquals(114, surahs.size());
    // Index 111 is the 112th surah, so the query becomes "112#" and the auto search finds the 5
    // entries asserted above.
    surahs.setSelectedIndex(111, true);
    command(OK);
    awaitScreen((Form) field(app, "mainForm"));
    assertEquals("112#", queryField(app).getString());
    awaitIdle(app);
    assertEquals(5, ((ItemList) field(app, "result")).size());
  }

  @Test
  public void keyboardTypesMovesDeletesAndFillsTheQuery() throws Exception {
    Kaleemat app = startAtMainForm();
    command("ادخل نص عربي");
    ArabicKeyboard keyboard = (ArabicKeyboard) awaitOther((Form) field(app, "mainForm"));
    display().paint(Image.createImage(keyboard.getWidth(), keyboard.getHeight()).getGraphics());
    // key() sends raw codes, so the canvas maps the game actions to this device's codes.
    int fire = keyboard.getKeyCode(Canvas.FIRE), up = keyboard.getKeyCode(Canvas.UP);
    int left = keyboard.getKeyCode(Canvas.LEFT), right = keyboard.getKeyCode(Canvas.RIGHT);
    // the cursor starts on the first letter; right wraps round the row
    key(fire, right, fire, Canvas.KEY_NUM0);
    assertEquals("اخ ", keyboard.text);
    // * deletes; up wraps to the last row: its delete cell, then its space cell
    key(Canvas.KEY_STAR, up, fire, right, fire);
    assertEquals("ا ", keyboard.text);
    key(Canvas.KEY_POUND, left, left, left, up, fire);
    assertEquals("ال", keyboard.text);
    // OK copies the keyboard's text into the query field, and the change starts a search that
    // finds a result.
    command(OK);
    awaitScreen((Form) field(app, "mainForm"));
    assertEquals("ال", queryField(app).getString());
    awaitIdle(app);
    assertNotNull(field(app, "result"));
  }

  @Test
  public void settingsAreAppliedSavedAndLoadedAtTheNextStart() throws Exception {
    Kaleemat app = startAtMainForm();
    command("الضبط");
    SettingsForm settings = (SettingsForm) awaitOther((Form) field(app, "mainForm"));
    assertTrue(settings.isAutoSearch());
    assertTrue(settings.isShowSplash());
    ((ChoiceGroup) settings.get(0)).setSelectedIndex(2, true);
    ((ChoiceGroup) settings.get(1)).setSelectedFlags(new boolean[] {false, false});
    command(OK);
    awaitScreen((Form) field(app, "mainForm"));

    // start(true) keeps the record store, so with the splash off the main form comes up directly.
    app = start(true);
    awaitScreen((Form) field(app, "mainForm"));
    type(app, "الحمد");
    // With auto search off, typing alone leaves the result null.
    assertNull("no auto search", field(app, "result"));
    command("الضبط");
    settings = (SettingsForm) awaitOther((Form) field(app, "mainForm"));
    assertEquals(Font.SIZE_LARGE, settings.getFont().getSize());
    assertFalse(settings.isAutoSearch());
    assertFalse(settings.isShowSplash());
  }

  @Test
  public void helpAboutAndErrorReturnToTheirScreens() throws Exception {
    Kaleemat app = startAtMainForm();
    Form main = (Form) field(app, "mainForm");
    command("تعليمات");
    Form help = (Form) awaitOther(main);
    assertTrue(((StringItem) help.get(0)).getText().indexOf("ادخل نص عربي") != -1);
    command(OK);
    awaitScreen(main);

    command("ادخل نص عربي");
    Displayable keyboard = awaitOther(main);
    command("تعليمات");
    help = (Form) awaitOther(keyboard);
    // Help opened from the keyboard differs from the main form's help, and OK returns to the
    // screen it was opened from.
    assertTrue(((StringItem) help.get(0)).getText().indexOf("\"*\"") != -1);
    command(OK);
    awaitScreen(keyboard);
    command(OK);
    awaitScreen(main);

    command("حول كلمات القرآن");
    Form about = (Form) awaitOther(main);
    assertTrue(about.get(0) instanceof ImageItem);
    command(OK);
    awaitScreen(main);

    // The error alert appears over the current screen, and OK returns to it.
    Kaleemat.showError("test");
    Alert alert = (Alert) awaitOther(main);
    assertTrue(alert.getString().indexOf("test") != -1);
    command(OK);
    awaitScreen(main);
  }

  @Test
  public void exitEndsTheMidlet() throws Exception {
    Kaleemat app = startAtMainForm();
    Thread worker = (Thread) field(app, "worker");
    command("خروج");
    // After exit the searching thread ends within 5 s, and the emulator no longer holds this
    // instance.
    worker.join(5000);
    assertFalse(worker.isAlive());
    assertNotSame(app, MIDletBridge.getCurrentMIDlet());
  }
}
