/*
 * At class load, sets shapesArabic to true when the lowercased microedition.platform property
 * contains nokia or sunmicrosystems, else false, and prints the platform.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class PlatformCheck {

  public static boolean shapesArabic = false;

  static {
    String platform = System.getProperty("microedition.platform")
        .toLowerCase();
    System.out.println("platform:" + platform);
    if (platform.indexOf("nokia") != -1) {
      shapesArabic = true;
    } else if (platform.indexOf("sunmicrosystems") != -1) {
      shapesArabic = true;
    } else {
      shapesArabic = false;
    }
    Font.getDefaultFont().getHeight();
  }
}
