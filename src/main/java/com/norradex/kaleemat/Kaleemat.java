package com.norradex.kaleemat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

import unnamed.ArabicKeyboard;
import unnamed.ArabicMatcher;
import unnamed.CharMapper;
import unnamed.DigitAlphabet;
import unnamed.IndexManager;
import unnamed.ItemList;
import unnamed.PagedItem;
import unnamed.WordRenderer;

/**
 * <p>
 * Main class for Kaleemat Alqura'n application.
 * </p>
 * 
 * <p>
 * The graphical user interface is made of a {@link Form} with a {@link #queryField}
 * on top for user input, and a {@link #resultViewer} at the rest of the form for
 * the result.
 * </p>
 * 
 * <p>
 * The searching runs in a separate thread, started at start up. The UI thread
 * communicates state changes and user actions like user input, settings changes
 * and search requests to it.
 * </p>
 * 
 * <p>
 * In auto search mode the searching thread keeps a copy of the last searched
 * query, and when it differs from the current query, a search is issued.
 * The {@link #resultViewer} is updated once the user has stopped writing
 * for a second.
 * </p>
 * 
 * <p>
 * Queries starting with a digit are locations in the form
 * (surah '#' verse).<br>
 * If no verse is given, all the words in the surah are retrieved.
 * </p>
 * 
 */
public class Kaleemat extends MIDlet implements Runnable, CommandListener, ItemStateListener {
  /**
   * The singleton instance of this class.
   */
  private static Kaleemat instance;

  /** The {@link Display} of the {@link MIDlet} */
  private static Display display;
  
  /** The Main Screen. */
  private Form mainForm;
  /** Search command for {@link #mainForm}. */
  private Command searchCommand;
  /** Command for settings Screen. */
  private Command settingsCommand;
  /** The search entry of {@link Kaleemat}. */
  private TextField queryField;
  /** Display command for {@link #surahList}. */
  private Command surahCommand;
  /** Display command for {@link #arabicCanvas}. */
  private Command arabicCommand;
  /** Help command in displays. */
  private Command helpCommand;
  /** Confirmation command shared by the screens. */
  private Command okCommand;
  /** The settings form for settings Screen. */
  private SettingsForm settingsForm;
  /** The list for choosing a surah. */
  private List surahList;
  /** The {@link ArabicKeyboard} for entering arabic letters */
  private ArabicKeyboard arabicCanvas;
  /** The help form of kaleemat application. */
  private Form helpForm;
  /** Remembers the last display before showing help form. */
  private Displayable previousDisplay;
  /** Shows the splash screen as information about the application. */
  private Command aboutCommand;
  /** Easy way out from application. */
  private Command exitCommand;
  
  /** <tt>true</tt> If we are going to show splash screen in next startup. */
  private boolean showSplash=true;
  /** the object that renders the result text. */
  private WordRenderer textRenderer;
  /** the control that displays the result of search. */
  private PagedItem resultViewer;
  /** The query of the last search. */
  private String searchedQuery;
  /** Index of first match of search in displayed lines */
  private int highlightIndex;
  /** <tt>true</tt> if a search request has been issued. */
  private boolean searchRequested;
  /** stores the result of current query.*/
  private ItemList result;
  /** Current searching mode: 1 for word search, 2 for location search.*/
  private int mode;
  /** Lookup used for word queries. */
  private CharMapper wordLookup = new ArabicMatcher();
  /** Lookup used for location queries. */
  private CharMapper locationLookup = new DigitAlphabet();
  /** the index used in search. */
  private IndexManager database;
  /** <tt>true</tt> if we should search at idle time without user request.*/
  private boolean searching;
  /** <tt>true</tt> If we are in auto search mode. */
  private boolean autoSearchEnabled;
  /** <tt>true</tt> if the application thread is running. */
  private boolean running;
  /** the searching thread.*/
  private Thread worker;
  /** stores last time when key was pressed. */
  private long lastInputTime;
  /** last input given to {@link #queryField}.*/
  private String lastQuery;
  /**
   * Registers the singleton instance and the display.
   */
  public Kaleemat() {
    // The static instance lets the static showError attach this listener and okCommand to its
    // alert. The display is fetched once and shared by every screen.
    instance = this;
    display = Display.getDisplay(this);
  }
  
  protected void startApp() {
    try {
      // startApp runs again after every resume, so the main form and its commands are built only
      // on the first call.
      if (mainForm == null) {
        mainForm = new Form("كلمات القرآن");
        okCommand=new Command( "موافق", Command.BACK, 1 );
        mainForm.addCommand(searchCommand = new Command("بحث", Command.OK, 1));
        mainForm.addCommand(surahCommand = new Command("اختر سورة", Command.SCREEN, 2));
        mainForm.addCommand(arabicCommand = new Command("ادخل نص عربي", Command.SCREEN, 3));
        mainForm.addCommand(settingsCommand = new Command("الضبط", Command.SCREEN, 4));
        mainForm.addCommand(aboutCommand = new Command("حول كلمات القرآن", Command.HELP, 5));
        mainForm.addCommand(helpCommand = new Command("تعليمات", Command.HELP, 6));
        mainForm.addCommand(exitCommand = new Command("خروج", Command.EXIT, 7));
        queryField = new TextField("", "", 20, TextField.ANY);
        // ANY is 0, so this leaves an unrestricted field with prediction turned off.
        queryField.setConstraints(TextField.NON_PREDICTIVE);
        queryField.setInitialInputMode("UCB_ARABIC");
        mainForm.append(queryField);
        mainForm.setCommandListener(this);
        mainForm.setItemStateListener(this);
      }
      // worker is only null before the first start, so the index and the thread are created once.
      // init needs mainForm and queryField, because loadSettings builds the renderer from their
      // sizes.
      if (worker == null) init();
      
      // showSplash is only known here because init has already loaded the settings.
      display.setCurrent(showSplash?buildSplashScreen():mainForm);
    } catch (Exception e) {
      showError("Error in init:"+e.toString());
      e.printStackTrace();
    }
  }
  
  /**
   * Opens the index, loads the settings and starts the searching thread.
   */
  private void init() {
    database = new IndexManager("/kaleemat");
    autoSearchEnabled = true;
    // mode must be set before loadSettings, which derives searching from it.
    searching=autoSearchEnabled;
    mode=1;
    running = true;
    lastQuery = "";
    loadSettings();

    // The thread starts last, so it sees the fields that init and loadSettings have set.
    worker = new Thread(this);
    worker.start();
  }

  protected void pauseApp() {    
  }
  
  /**
   * destroy the application.
   */
  protected void destroyApp(boolean unconditional) {
    // Clearing running and then waking the thread lets run leave its wait in state 0 or 3, see the
    // flag and stop.
    running = false;
    synchronized (this) {
      notifyAll();
    }
  }
  
  /**
   * 
   * @return splash screen for showing when application start.
   */
  private Displayable buildSplashScreen() {
    try {
      Form splash = new Form("");
      // If either image resource cannot be read, the IOException makes the whole splash screen
      // null.
      splash.append(new ImageItem(null,Image.createImage("/splash.png"),Item.LAYOUT_CENTER,null));
      splash.append(new ImageItem("Sample Soft\n"+
      "لصناعة البرمجيات\n" +
      "http://www.samplesoft.example/\n",Image.createImage("/NorraDex.png"),Item.LAYOUT_CENTER,null));
      StringItem text;
      (text=new StringItem(null,"المصدر: كتاب \"كلمات القرآن تفسير وبيان\" لفضيلة الأستاذ الشيخ حسنين محمد مخلوف")).setLayout(Item.LAYOUT_CENTER);
      splash.append(text);
      splash.setCommandListener(this);
      splash.addCommand(okCommand);
      return splash;
    } catch (IOException e) {
      return null;
    }
  }
  
  /**
   * Builds the text renderer and {@link #resultViewer} on first use.
   * @return the text renderer object used by {@link #resultViewer}.
   */
  private WordRenderer getTextRenderer() {
    if (textRenderer == null) {
      int w = mainForm.getWidth();
      // The viewer takes the height left under the query field, less 5 pixels. A 300 pixel form
      // with a 40 pixel field gives 255.
      int h = mainForm.getHeight() - queryField.getPreferredHeight() - 5;
      textRenderer = new WordRenderer(display,Font.getDefaultFont());
      resultViewer = new PagedItem(textRenderer, w, h);
      resultViewer.setCallback(this);
      mainForm.append(resultViewer);
    }

    return textRenderer;
  }
  
  /**
   * handles user actions.
   */
  public void commandAction(Command c, Displayable d) {
    try{
      d.setTitle(c.getLabel());
      if (c==exitCommand){
        destroyApp(false);
        notifyDestroyed();
        return;
      }
      
      if (c == searchCommand) {
        requestSearch();
        return;
      }else if(c==aboutCommand){
        display.setCurrent(buildSplashScreen());
        return;
      }
      
      if (c == surahCommand) {
        if (surahList == null) {
          surahList = new List("اختر سورة", Choice.IMPLICIT,
              WordRenderer.SURAH_NAMES, null);
          surahList.addCommand(okCommand);
          surahList.setCommandListener(this);
        }
        display.setCurrent(surahList);
        return;
      } else if ((c == okCommand || c == List.SELECT_COMMAND)
          && d == surahList) {
        // List indexes start at 0 and surahs at 1, so the first entry gives the query "1#".
        int surah = 1 + surahList.getSelectedIndex();
        queryField.setString(""+surah+'#');
        // Changing the field from code does not call the item listener, so it is called here to
        // update lastQuery and switch to location mode.
        itemStateChanged(queryField);
        // Location mode turns off auto search, so the search has to be requested explicitly.
        requestSearch();
        display.setCurrent(mainForm);
        return;
      }
      
      if(c==arabicCommand){
        if(arabicCanvas == null) {
          arabicCanvas = new ArabicKeyboard();
          arabicCanvas.addCommand(okCommand);
          arabicCanvas.addCommand(helpCommand);
          arabicCanvas.setCommandListener(this);
        }
        // Each visit to the keyboard starts with empty text.
        arabicCanvas.text = "";
        display.setCurrent(arabicCanvas);
        return;
      }else if(c==okCommand && d==arabicCanvas){
        queryField.setString(arabicCanvas.text);
        // No search is requested here. The text is searched only by auto search or by the search
        // command.
        itemStateChanged(queryField);
        display.setCurrent(mainForm);
        return;
      }
      
      if(c==settingsCommand){
        if(settingsForm==null){
          settingsForm=new SettingsForm();
          settingsForm.addCommand(okCommand);
          settingsForm.setCommandListener(this);
        }
        
        settingsForm.setFont(getTextRenderer().getPlainFont());
        settingsForm.setAutoSearch(autoSearchEnabled);
        settingsForm.setShowSplash(showSplash);
        display.setCurrent(settingsForm);
        return;
      }else if(c==okCommand && d==settingsForm){
        getTextRenderer().setFont(settingsForm.getFont());
        autoSearchEnabled=settingsForm.isAutoSearch();
        showSplash=settingsForm.isShowSplash();
        // Auto search applies only to word queries. Location queries wait for the search command.
        searching=mode==1?autoSearchEnabled:false;
        saveSettings();
        display.setCurrent(mainForm);
        return;
      }
      
      if(c==helpCommand){
        if(d==mainForm){
          previousDisplay=d;
          display.setCurrent(showHelp("برنامج \"كلمات القرآن\" يمكنك من البحث عن معاني الكلمات في (القرآن الكريم) من كتاب \"كلمات القرآن تفسير وبيان\" لفضيلة الأستاذ الشيخ (حسنين محمد مخلوف)."+
              "اكتب الكلمة المراد البحث عنها أو جزء منها واختر الأمر \"بحث\".\n" +
              "يمكنك تشغيل خاصية البحث التلقائي من شاشة \"الضبط\" وسوف يقوم البرنامج بالبحث تلقائيا عند التوقف عن الكتابة.\n" +
              "يمكنك عرض معاني جميع الكلمات في آية معينة عن طريق كتابة (رقم السورة#رقم الآية) في خانة البحث ثم اختيار الأمر \"بحث\", إذا كنت لا تذكر رقم السورة يمكنك الاختيار من قائمة السور عن طريق الاختيار \"اختر سورة\".\n" +
              "إذا كان هاتفك لا يدعم الكتابة بالعربية يمكنك اختيار الحروف العربية من على الشاشة عن طريق اختيار الأمر \"ادخل نص عربي\"."));
        }else if(d==arabicCanvas){
          previousDisplay=d;
          display.setCurrent(showHelp("اضغط الاسهم للتنقل بين الحروف.\n" +
              "اضغط زر الاختيار لكتابة الحرف الحالي.\n" +
              "اضغط المفتاح \"0\" لادخال المسافة.\n" +
              "اضغط أحد المفتاحين \"*\" أو \"#\" لمسح آخر حرف تم كتابته"));
        }
        return;
      }else if(c==okCommand && d==helpForm){
        display.setCurrent(previousDisplay);
        return;
      }
      // okCommand from any other screen, such as the splash or an error alert, returns to the main
      // form. Other commands are ignored.
      if (c != okCommand) {
        return;
      }else{
        display.setCurrent(mainForm);
      }
    }catch(Exception e){
      showError("Error in command:"+c.getLabel()+" in disp:"+d.getTitle()+"->"+e.toString());
    }
  }

  /**
   * Asks the searching thread to search for the current query.
   */
  private synchronized void requestSearch() {
    // The flag is set under the same lock the thread checks it with, so a request made before the
    // thread waits is not lost.
    searchRequested = true;
    notify();
  }

  private Displayable showHelp(String help) {
    if(helpForm==null){
      helpForm=new Form("");
      helpForm.setCommandListener(this);
      display.setCurrent(helpForm);
      helpForm.addCommand(okCommand);
    }
    // The one help form is reused, so the previous text is removed first.
    helpForm.deleteAll();
    helpForm.append(help);
    return helpForm;
  }
  
  /**
   * handles user input and notifies search thread about changes.
   */
  public void itemStateChanged(Item i) {
    try {
      if (i == queryField) {
        String query = queryField.getString();
        if (query == null) {
          query = "";
        }
        // Repeated events with unchanged text do not restart the search.
        if (query.equals(lastQuery))
          return;

        lastQuery = query;
        // A leading digit selects location mode. An empty query stays in word mode.
        mode = lastQuery.length() > 0 && Character.isDigit(lastQuery.charAt(0)) ? 2
            : 1;
        if (mode == 1) {
          searching = autoSearchEnabled;
          // State 3 of run waits until one second after this time.
          lastInputTime = System.currentTimeMillis();
        } else {
          searching = false;
        }
        // This wakes the thread in state 0 so it checks searching, or in state 3 so the one second
        // wait restarts.
        synchronized (this) {
          notify();
        }
      }
    } catch (Exception e) {
     
      e.printStackTrace();
    }
  }
  
  /**
   * Formats the text renderer for displaying new result.
   */
  private void updateView(){
    WordRenderer tr = getTextRenderer();
    tr.setMode(mode == 1 ? 1
        : 2);
    resultViewer.setSource(result);
    // -1 means there is no single verse to focus.
    if (highlightIndex != -1) {
      resultViewer.setFocusedIndex(highlightIndex);
    }
  }
  
  /**
   * Searches the index for current query.
   */
  private void search(){
    // The field is read directly, so the text can be newer than lastQuery.
    String query=this.queryField.getString();
    if(query == null) {
      result = null;
      searchedQuery = null;
      return;
    }
    
    highlightIndex = -1;
    if (mode == 2) {
      //count the surah number
      int i = 0;
      while (i < query.length() && Character.isDigit(query.charAt(i))) {
        i++;
      }
      
      // At least one character follows the separator, as in "2#5". Whatever character follows the
      // digits is treated as the separator.
      if(i<query.length()-1){//surah and verse given
        String surah=query.substring(0, i);
        String entry=query.substring(i+1);
        //pad the entry to three digits
        if(entry.length()==1){
          entry = "00"+entry;
        }else if(entry.length()==2){
          entry = "0"+entry;
        }
        query=surah+'#'+entry;
        result=database.search("location",query, locationLookup);
        if(result!=null){
          //find highlightIndex
          highlightIndex=result.getEntryNumber(0);
          query=surah+'#';
          result=database.openSearch("location",query, locationLookup);
          if(result!=null) highlightIndex-=result.getEntryNumber(0);//bring the index to fit in the displayed result.
        }
      }else if(i==query.length()-1){
        query=query.substring(0, query.length()-1)+'#';
        result=database.openSearch("location",query, locationLookup);
      }else{
        // Only digits were typed, as in "2", so the whole surah is opened with "2#".
        result=database.openSearch("location",query+'#', locationLookup);
      }
    } else {// Arabic text entry
      
        result=database.openSearch("word",query, wordLookup);
     
    }
    // In word mode this equals the typed text, which state 1 of run compares against lastQuery.
    searchedQuery=query;
  }
  
  /**
   * Asynchronous/Synchronous search code for user interface.
   */        
  public void run() {
    try{
    long d;
    // State 0 waits for a request or new input. State 1 searches until the result matches the
    // latest text. State 3 waits for a second of no typing and then shows the result.
    int state=0;
    long now;
    for (;;) {
      if(!running)
        break;
      switch (state) {
      case 0:
        boolean newQuery = false;
        synchronized (this) {
          try {
            // The thread only waits when no request is pending. Being woken by new input is not a
            // request.
            if (!searchRequested) this.wait();
          } catch (InterruptedException e) {
            
            e.printStackTrace();
          }
          if (searchRequested) {
            newQuery = true;
            searchRequested = false;
          }
        }
        // An explicit request shows its result at once, without the one second delay.
        if (newQuery) {
          search();
          updateView();
          continue;
        } 
        if (searching) {
          state = 1;
        }
        continue;
      case 1:
        String query;
        String last;
        // Typing can continue while search runs, so lastQuery is read again and the search is
        // repeated until the two match.
        do {
          query = searchedQuery;
          if (query == null) {
            query = "";
          }
          last= lastQuery;
          if(last==null) {
            last="";
          }
          if (!query.equals(last)) {
            search();
          }
        } while (searching && !query.equals(last));
        if (searching && query.equals(last)) {
          state=3;
          continue;
        }
        if (!searching) {
          state=0;
        }
        continue;
      case 3:
        now = System.currentTimeMillis();
        // d is negative while inside the second after the last input. Input at 5000 ms and now at
        // 5400 ms gives -600, so the thread waits 600 ms.
        d = now - (lastInputTime + 1000);
        boolean shouldSearchNow=false;
        if (d < 0) {
          synchronized (this) {
            try {
              // New input can cut the wait short. d is then recomputed against the new input time.
              this.wait(-d);
            } catch (InterruptedException e) {
              
              e.printStackTrace();
            }
          }
          d = System.currentTimeMillis()- (lastInputTime + 1000);
        }
        // If the window has not passed yet, more input came in, so the thread searches again, or
        // goes back to state 0 if auto search was turned off.
        shouldSearchNow=d < 0;
        if (shouldSearchNow && searching) {
          state=1;
          continue;
        } 
        if(shouldSearchNow && !searching) {
          state=0;
          continue;
        }
        if(!shouldSearchNow){
          updateView();
          state=0;
        }
        continue;
      }
    }
    }catch(Exception e){
      e.printStackTrace();
    }
  }
  
  /**
   * loads settings from last session!
   */
  private void loadSettings(){
    RecordStore settings=null;
    try {
      // Without create, a first run throws RecordStoreNotFoundException and keeps the defaults set
      // in init.
      settings=RecordStore.openRecordStore("settings", false);
      RecordEnumeration records=settings.enumerateRecords(null, null, false);
      // Each record overwrites the previous values. saveSettings writes exactly one record.
      while(records.hasNextElement()){
        byte[] rec=records.nextRecord();
        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(rec));
        // The field order must match saveSettings: font size, auto search, show splash.
        int fontSize=stream.readInt();
        // This builds the renderer and the result viewer, which needs the main form to exist.
        Font font=getTextRenderer().getPlainFont();
        font=Font.getFont(font.getFace(), font.getStyle(), fontSize);
        getTextRenderer().setFont(font);
        
        autoSearchEnabled=stream.readBoolean();
        showSplash=stream.readBoolean();
        searching=mode==1?autoSearchEnabled:false;
        
        stream.close();
      }
      settings.closeRecordStore();
    } catch (RecordStoreFullException e) {      
    } catch (RecordStoreNotFoundException e) {      
    } catch (RecordStoreException e) {
    } catch (IOException e) {
    }
  }
  
  /**
   * saves settings to next sessions!
   */
  private void saveSettings(){
    try {
      try{
        // Deleting the store first keeps exactly one record in it. The exception when no store
        // exists is ignored.
        RecordStore.deleteRecordStore("settings");
      }catch (Exception e){};
      RecordStore settings=RecordStore.openRecordStore("settings", true);
      ByteArrayOutputStream buffer=new ByteArrayOutputStream();
      DataOutputStream stream=new DataOutputStream(buffer);
      // The write order must match the read order in loadSettings.
      stream.writeInt(getTextRenderer().getPlainFont().getSize());
      stream.writeBoolean(autoSearchEnabled);
      stream.writeBoolean(showSplash);
      stream.flush();
      byte[] rec=buffer.toByteArray();
      settings.addRecord(rec, 0, rec.length);
      settings.closeRecordStore();
      stream.close();
    } catch (RecordStoreFullException e) {      
    } catch (RecordStoreNotFoundException e) {      
    } catch (RecordStoreException e) {
    } catch (IOException e) {
    }
  }
  
  /**
   * Shows debug messages in simple alert dialogs.
   * @param msg message to display.
   */
  public static void showError(String msg){    
    Alert alert=new Alert("Error in command",
        "error message:"+msg.toString(), null,AlertType.ERROR);
    alert.setTimeout(Alert.FOREVER);
    // This needs the constructor to have run and startApp to have created okCommand. OK on the
    // alert returns to the main form.
    alert.setCommandListener(instance);
    alert.addCommand(instance.okCommand);
    display.setCurrent(alert);
  }
  /**
   * Switches to {@link #mainForm} and triggers focusing on {@link #queryField}.
   */
  public final void focusQueryField(){
    display.setCurrentItem(queryField);
  }
  
}
