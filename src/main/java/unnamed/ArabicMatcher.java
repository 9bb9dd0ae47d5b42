/*
 * Folds Arabic text onto a reduced set of letters and scores how well a query matches it.
 * normalize maps each character through a 255-slot table offset by base, keeps spaces and drops
 * everything else. extractKey and matchLength both work on that normalized text, but matchLength
 * uses the query as given, so it only finds hits when the query already uses the folded forms.
 * getAlphabet and charIndex expose the 30-character alphabet and each letter's position in it.
 */
package unnamed;

public final class ArabicMatcher implements CharMapper {

  private static int base = 1536;

  private boolean prefixOnly = false;

  /**
   * Indexed by code point minus base; a zero slot means the character has no mapping and normalize
   * drops it.
   */
  private static final char[] charMap = new char[255];

  static {                      // code block to init charMap
    charMap[1569 - base] = 'ء'; // 1569
    // Variant forms share one target: 1574 and 1572 map like 1569, and 1570, 1571 and 1573 like
    // 1575, so spellings that differ only in these compare equal.
    charMap[1574 - base] = 'ء'; // 1569
    charMap[1572 - base] = 'ء'; // 1569
    charMap[1575 - base] = 'ا'; // 1575
    charMap[1570 - base] = 'ا'; // 1575
    charMap[1571 - base] = 'ا'; // 1575
    charMap[1573 - base] = 'ا'; // 1575
    charMap[1576 - base] = 'ب'; // 1576
    charMap[1577 - base] = 'ه'; // 1607
    charMap[1578 - base] = 'ت'; // 1578
    charMap[1579 - base] = 'ث'; // 1579
    charMap[1580 - base] = 'ج'; // 1580
    charMap[1581 - base] = 'ح'; // 1581
    charMap[1582 - base] = 'خ'; // 1582
    charMap[1583 - base] = 'د'; // 1583
    charMap[1584 - base] = 'ذ'; // 1584
    charMap[1585 - base] = 'ر'; // 1585
    charMap[1586 - base] = 'ز'; // 1586
    charMap[1587 - base] = 'س'; // 1587
    charMap[1588 - base] = 'ش'; // 1588
    charMap[1589 - base] = 'ص'; // 1589
    charMap[1590 - base] = 'ض'; // 1590
    charMap[1591 - base] = 'ط'; // 1591
    charMap[1592 - base] = 'ظ'; // 1592
    charMap[1593 - base] = 'ع'; // 1593
    charMap[1594 - base] = 'غ'; // 1594
    charMap[1601 - base] = 'ف'; // 1601
    charMap[1602 - base] = 'ق'; // 1602
    charMap[1603 - base] = 'ك'; // 1603
    charMap[1604 - base] = 'ل'; // 1604
    charMap[1605 - base] = 'م'; // 1605
    charMap[1606 - base] = 'ن'; // 1606
    charMap[1607 - base] = 'ه'; // 1607
    charMap[1608 - base] = 'و'; // 1608
    charMap[1610 - base] = 'ي'; // 1610
    charMap[1609 - base] = 'ي'; // 1610
    charMap[1568 - base] = ' '; // 32
  }

  private static final char[] alphabet =
  // "ابتثجحخدذرزسشصضطظعغفقكلمنهويء "
  new char[] { 1575, 1576, 1578, 1579, 1580, 1581, 1582, 1583, 1584, 1585,
      1586, 1587, 1588, 1589, 1590, 1591, 1592, 1593, 1594, 1601, 1602, 1603,
      1604, 1605, 1606, 1607, 1608, 1610, 1569, 32
  };
  /**
   * Position of each alphabet letter, indexed by code minus base; codes not in the alphabet hold
   * -1.
   */
  private static final int[] reverseMap = new int[255];

  static {
    for (int i = 0; i < 255; i++) {
      reverseMap[i] = -1;
    }

    // Only letters get slots here: the final space (32) is skipped because 32 - base would be a
    // negative index.
    for (int i = 0; i < alphabet.length - 1; i++) {
      reverseMap[alphabet[i] - base] = i;
    }
  }

  public ArabicMatcher() {
    this(false);
  }

  private ArabicMatcher(boolean prefixOnly) {
  }

  /**
   * Returns a score where lower is better: Integer.MAX_VALUE for no hit and 0 for a null query.
   * Otherwise it is the hit position, doubled once for each side not bounded by a space or the
   * text edge, plus the unmatched length. E.g. a two-letter query at index 1 of a four-letter text
   * gives d=1, doubled twice to 4, plus 4-2 = 6; at index 2 after a space, d stays 2, giving 2+2 =
   * 4.
   */
  public final int matchLength(String text, char[] query) {
    if (query == null) {
      return 0;
    }

    String t;
    // Text with nothing mappable normalizes to null, so it never matches.
    if ((t = normalize(text)) == null) {
      return Integer.MAX_VALUE;
    }

    String q = new String(query);
    if (prefixOnly) {
      if (t.startsWith(q)) {
        return t.length() - q.length();
      }
      return Integer.MAX_VALUE;
    }

    int i;
    if ((i = t.indexOf(q)) == -1) {
      return Integer.MAX_VALUE;
    }

    int d = i;

    if (i > 0 && t.charAt(i - 1) != ' ') {
      d = d << 1;
    }

    if (i + q.length() < t.length() && t.charAt(i + q.length()) != ' ') {
      d = d << 1;
    }

    d += t.length() - q.length();

    return d;
  }

  public final char[] extractKey(String text) {
    String t;
    if ((t = normalize(text)) == null) {
      return null;
    }

    return t.toCharArray();
  }

  /**
   * Keeps mapped letters and ASCII spaces in order and drops the rest, including in-range codes
   * with an empty slot; returns null if nothing is kept.
   */
  private static String normalize(String text) {
    char[] temp = new char[text.length()];
    char[] chars = text.toCharArray();
    int j = 0; // Index on orig chars
    int t = 0; // Index on temp chars
    int mod; // Keep char offsets for calculations
    for (j = 0; j < chars.length; j++) {
      char mapped;
      if ((mod = chars[j] - base) >= 0 && mod < charMap.length // Ensure char is
                                                               // within
                                                               // map-able
                                                               // ranges
          && (mapped = charMap[mod]) != 0) {
        // mapped is if statement assignment; if 0, means no mapping was done,
        // so skip this character
        temp[t++] = mapped;
      } else if (chars[j] == ' ') {
        temp[t++] = ' ';
      }
    }

    if (t == 0) {
      return null;
    }

    return new String(temp, 0, t);
  }

  public final char[] getAlphabet() {
    return alphabet;
  }

  /**
   * Space takes the last alphabet position; any other char must be at or above base, and in-range
   * codes outside the alphabet give -1.
   */
  public final int charIndex(char c) {
    if (c == ' ') {
      return alphabet.length - 1;
    }
    return reverseMap[c - base];
  }
}
