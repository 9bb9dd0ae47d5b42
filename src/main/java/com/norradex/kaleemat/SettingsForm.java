package com.norradex.kaleemat;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;

/**
 * settings form for kaleemat application.
 */
public final class SettingsForm extends Form{
    /**
     * The order of the choices maps to the indexes 0, 1 and 2, which getFont and setFont treat as
     * SIZE_SMALL, SIZE_MEDIUM and SIZE_LARGE.
     */
    private ChoiceGroup fontSizeGroup=new ChoiceGroup("حجم الخط", Choice.POPUP,
        new String[]{
      "صغير",
      "متوسط",
      "كبير",
    },null);
  private Font font;
    /**
     * Index 0 is auto search and index 1 is the splash screen. The getters and setters below rely
     * on this order.
     */
    private ChoiceGroup optionsGroup=new ChoiceGroup("", Choice.MULTIPLE,
        new String[]{
      "بحث تلقائي",
      "اظهار شاشة الترحيب",
    },null);
  public SettingsForm(){
    super("الضبط");
    append(fontSizeGroup);
    append(optionsGroup);
  }
  /**
   *<tt><b>getFont</b></tt><br>
   *<code> public final Font getFont()</code><br>
   *
   *@return Font
   **/
  public final Font getFont() {
    int size=0;
    int sizeidx=fontSizeGroup.getSelectedIndex();
    if(sizeidx==0)
      size=Font.SIZE_SMALL;
    else if(sizeidx==1)
      size=Font.SIZE_MEDIUM;
    else if(sizeidx==2)
      size=Font.SIZE_LARGE;
    else
      size=sizeidx;
    // setFont must be called before this. Face and style are kept and only the size changes.
    return Font.getFont(font.getFace(), font.getStyle(), size);
  }
  /**
   *<tt><b>setFont</b></tt><br>
   *<code> public final void setFont(Font font)</code><br>
   *
   *@param font an instance of <code>Font</code>.
   **/
  public final void setFont(Font font) {
    this.font=font;
    // Any other size leaves the previous selection unchanged.
    switch(font.getSize()){
    case Font.SIZE_SMALL:
      fontSizeGroup.setSelectedIndex(0, true);
      break;
      case Font.SIZE_MEDIUM:
      fontSizeGroup.setSelectedIndex(1, true);
      break;
    case Font.SIZE_LARGE:
      fontSizeGroup.setSelectedIndex(2, true);
      break;        
    }
  }
  /**
   *<tt><b>setAutoSearch</b></tt><br>
   *<code> public final void setAutoSearch(boolean autoSearch)</code><br>
   *
   *@param autoSearch an <code>boolean</code>.
   **/
  public final void setAutoSearch(boolean autoSearch) {
    optionsGroup.setSelectedIndex(0, autoSearch);
  }
  /**
   *<tt><b>isAutoSearch</b></tt><br>
   *<code> public final boolean isAutoSearch()</code><br>
   *
   *@return boolean
   **/
  public final boolean isAutoSearch() {
    // getSelectedFlags needs an array at least as long as the group, which is why it is sized with
    // size().
    boolean[] selFlags=new boolean[optionsGroup.size()];
    optionsGroup.getSelectedFlags(selFlags);
    return selFlags[0];
  }
  /**
   *<tt><b>setShowSplash</b></tt><br>
   *<code> public final void setShowSplash(boolean show)</code><br>
   *
   *@param show an <code>boolean</code>.
   **/
  public final void setShowSplash(boolean show) {
    optionsGroup.setSelectedIndex(1, show);
  }
  /**
   *<tt><b>isShowSplash</b></tt><br>
   *<code> public final boolean isShowSplash()</code><br>
   *
   *@return boolean
   **/
  public final boolean isShowSplash() {
    boolean[] selFlags=new boolean[optionsGroup.size()];
    optionsGroup.getSelectedFlags(selFlags);
    return selFlags[1];
  }
}
