package unnamed;

import javax.microedition.lcdui.Font;

public final class PlatformCheck {

  public static boolean supported = false;

  static {
    String platform = System.getProperty("microedition.platform")
        .toLowerCase();
    System.out.println(new StringBuffer("platform:").append(platform)
        .toString());
    if (platform.indexOf("nokia") != -1) {
      supported = true;
    } else if (platform.indexOf("sunmicrosystems") != -1) {
      supported = true;
    } else {
      supported = false;
    }
    Font.getDefaultFont().getHeight();
  }
}
