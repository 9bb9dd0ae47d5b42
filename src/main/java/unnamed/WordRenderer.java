/*
 * Draws one entry map, holding "word", "meaning" and "location" values, onto a Graphics and
 * estimates the height it needs. drawEntry parses location as surah#ayah, places a bold four-part
 * header right to left from the right edge in the layout chosen by mode, then word-wraps the
 * meaning in the plain font, right-aligned. The mode 2 word and the meaning pass through
 * ArabicShaper.shape when PlatformCheck.shapesArabic is false. setFont, called by the constructor,
 * supplies the two fonts that both drawing and measuring use.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class WordRenderer {

	private Font plainFont;

	private Font boldFont;

	/**
	 * drawEntry reads index surahNo - 1, so surah 1 is the first element.
	 */
	public static final String[] SURAH_NAMES = { "\u0627\u0644\u0641\u0627\u062a\u062d\u0629",
			"\u0627\u0644\u0628\u0642\u0631\u0629", "\u0622\u0644 \u0639\u0645\u0631\u0627\u0646",
			"\u0627\u0644\u0646\u0633\u0627\u0621", "\u0627\u0644\u0645\u0627\u0626\u062f\u0629",
			"\u0627\u0644\u0623\u0646\u0639\u0627\u0645", "\u0627\u0644\u0623\u0639\u0631\u0627\u0641",
			"\u0627\u0644\u0623\u0646\u0641\u0627\u0644", "\u0627\u0644\u062a\u0648\u0628\u0629",
			"\u064a\u0648\u0646\u0633", "\u0647\u0648\u062f", "\u064a\u0648\u0633\u0641",
			"\u0627\u0644\u0631\u0651\u0639\u062f", "\u0625\u0628\u0631\u0627\u0647\u064a\u0645",
			"\u0627\u0644\u062d\u062c\u0631", "\u0627\u0644\u0646\u0651\u062d\u0644",
			"\u0627\u0644\u0625\u0633\u0631\u0627\u0621", "\u0627\u0644\u0643\u0647\u0641", "\u0645\u0631\u064a\u0645",
			"\u0637\u0640\u0640\u0647", "\u0627\u0644\u0623\u0646\u0628\u064a\u0627\u0621", "\u0627\u0644\u062d\u062c",
			"\u0627\u0644\u0645\u0624\u0645\u0646\u0648\u0646", "\u0627\u0644\u0646\u0651\u0648\u0631",
			"\u0627\u0644\u0641\u0631\u0642\u0627\u0646", "\u0627\u0644\u0634\u0639\u0631\u0627\u0621",
			"\u0627\u0644\u0646\u0645\u0644", "\u0627\u0644\u0642\u0635\u0635",
			"\u0627\u0644\u0639\u0646\u0643\u0628\u0648\u062a", "\u0627\u0644\u0631\u0648\u0645",
			"\u0644\u0642\u0645\u0627\u0646", "\u0627\u0644\u0633\u0651\u062c\u062f\u0629",
			"\u0627\u0644\u0623\u062d\u0632\u0627\u0628", "\u0633\u0628\u0623", "\u0641\u0627\u0637\u0631",
			"\u064a\u0633", "\u0627\u0644\u0635\u0651\u0640\u0627\u0641\u0627\u062a", "\u0635",
			"\u0627\u0644\u0632\u0645\u0631", "\u063a\u0627\u0641\u0631 (\u0627\u0644\u0645\u0624\u0645\u0646)",
			"\u0641\u0635\u0651\u0640\u0644\u062a (\u062d\u0645 \u0627\u0644\u0633\u062c\u062f\u0629)",
			"\u0627\u0644\u0634\u0648\u0631\u0649", "\u0627\u0644\u0632\u062e\u0631\u0641",
			"\u0627\u0644\u062f\u0651\u062e\u0627\u0646", "\u0627\u0644\u062c\u0627\u062b\u064a\u0629",
			"\u0627\u0644\u0623\u062d\u0642\u0627\u0641",
			"\u0627\u0644\u0642\u062a\u0627\u0644 (\u0645\u062d\u0645\u062f)", "\u0627\u0644\u0641\u062a\u062d",
			"\u0627\u0644\u062d\u062c\u0631\u0627\u062a", "\u0642", "\u0627\u0644\u0630\u0627\u0631\u064a\u0627\u062a",
			"\u0627\u0644\u0637\u0648\u0631", "\u0627\u0644\u0646\u062c\u0645", "\u0627\u0644\u0642\u0645\u0631",
			"\u0627\u0644\u0631\u062d\u0645\u0646", "\u0627\u0644\u0648\u0627\u0642\u0639\u0629",
			"\u0627\u0644\u062d\u062f\u064a\u062f", "\u0627\u0644\u0645\u062c\u0627\u062f\u0644\u0629",
			"\u0627\u0644\u062d\u0634\u0631", "\u0627\u0644\u0645\u0645\u062a\u062d\u0646\u0629",
			"\u0627\u0644\u0635\u0641", "\u0627\u0644\u062c\u0645\u0639\u0629",
			"\u0627\u0644\u0645\u0646\u0627\u0641\u0642\u0648\u0646", "\u0627\u0644\u062a\u063a\u0627\u0628\u0646",
			"\u0627\u0644\u0637\u0644\u0627\u0642", "\u0627\u0644\u062a\u062d\u0631\u064a\u0645",
			"\u0627\u0644\u0645\u0644\u0643 \u0623\u0648 \u062a\u0628\u0627\u0631\u0643",
			"\u0627\u0644\u0642\u0644\u0645", "\u0627\u0644\u062d\u0627\u0642\u0629",
			"\u0627\u0644\u0645\u0639\u0627\u0631\u062c", "\u0646\u0648\u062d", "\u0627\u0644\u062c\u0646\u0651",
			"\u0627\u0644\u0645\u0632\u0645\u0644", "\u0627\u0644\u0645\u062f\u062b\u0631",
			"\u0627\u0644\u0642\u064a\u0627\u0645\u0629", "\u0627\u0644\u0625\u0646\u0633\u0627\u0646",
			"\u0627\u0644\u0645\u0631\u0633\u0644\u0627\u062a", "\u0627\u0644\u0646\u0628\u0623",
			"\u0627\u0644\u0646\u0627\u0632\u0639\u0627\u062a", "\u0639\u0628\u0633",
			"\u0627\u0644\u062a\u0643\u0648\u064a\u0631", "\u0627\u0644\u0625\u0646\u0641\u0637\u0627\u0631",
			"\u0627\u0644\u0645\u0637\u0641\u0640\u0641\u0640\u064a\u0646",
			"\u0627\u0644\u0627\u0646\u0634\u0642\u0627\u0642", "\u0627\u0644\u0628\u0631\u0648\u062c",
			"\u0627\u0644\u0637\u0627\u0631\u0642", "\u0627\u0644\u0623\u0639\u0644\u0649",
			"\u0627\u0644\u063a\u0627\u0634\u064a\u0629", "\u0627\u0644\u0641\u062c\u0631",
			"\u0627\u0644\u0628\u0644\u062f", "\u0627\u0644\u0634\u0645\u0633", "\u0627\u0644\u0644\u064a\u0644",
			"\u0627\u0644\u0636\u062d\u0649", "\u0627\u0644\u0634\u0631\u062d", "\u0627\u0644\u062a\u064a\u0646",
			"\u0627\u0644\u0639\u0644\u0642", "\u0627\u0644\u0642\u062f\u0631", "\u0627\u0644\u0628\u064a\u0646\u0629",
			"\u0627\u0644\u0632\u0644\u0632\u0644\u0629", "\u0627\u0644\u0639\u0627\u062f\u064a\u0627\u062a",
			"\u0627\u0644\u0642\u0627\u0631\u0639\u0629", "\u0627\u0644\u062a\u0643\u0627\u062b\u0631",
			"\u0627\u0644\u0639\u0635\u0631", "\u0627\u0644\u0647\u0645\u0632\u0629", "\u0627\u0644\u0641\u064a\u0644",
			"\u0642\u0631\u064a\u0634", "\u0627\u0644\u0645\u0627\u0639\u0648\u0646",
			"\u0627\u0644\u0643\u0648\u062b\u0631", "\u0627\u0644\u0643\u0627\u0641\u0631\u0648\u0646",
			"\u0627\u0644\u0646\u0635\u0631", "\u0627\u0644\u0645\u0633\u062f",
			"\u0627\u0644\u0625\u062e\u0644\u0627\u0635", "\u0627\u0644\u0641\u0644\u0642",
			"\u0627\u0644\u0646\u0627\u0633" };

	/**
	 * Layout selector set by setMode: 1 puts the header on its own line above the meaning, 2
	 * continues the meaning beside it; any other value leaves texts null, and drawEntry throws at
	 * texts.length.
	 */
	private int mode;

	public WordRenderer(Display display, Font font) {
		setFont(font);
	}

	public final int drawEntry(EntryMap entry, Graphics g, int width) {
		int x = width, y = 0;

		String location = (String) entry.get("location");
		// location must read "surah#ayah": "2#255" gives hash 1, ayahNo 255 and, in mode 1,
		// surahNo 2; non-numeric parts throw NumberFormatException.
		int hash = location.indexOf('#'), ayahNo = Integer.parseInt(location.substring(hash + 1));
		String[] texts = null;
		boolean plain = mode == 1;

		// Pieces are listed rightmost first, so mode 1 reads word, "-", surah name with colon,
		// then ayah number, from the right edge.
		if (mode == 1) {
			texts = new String[4];
			texts[0] = (String) entry.get("word");
			texts[1] = "-";

			int surahNo = Integer.parseInt(location.substring(0, hash));
			String surahName = SURAH_NAMES[surahNo - 1];
			texts[2] = surahName + ':';
			texts[3] = ayahNo + "";
		} else if (mode == 2) {
			texts = new String[4];
			texts[0] = ayahNo + "";
			texts[1] = "|";
			texts[2] = (String) entry.get("word");
			if (!PlatformCheck.shapesArabic) {
				texts[2] = ArabicShaper.shape(texts[2]);
			}
			texts[3] = ": ";
		}

		// header is laid out right to left
		g.setFont(boldFont);
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, width, boldFont.getHeight());
		g.setColor(0x000000);
		// Each piece is drawn with its right edge at x, then x moves left by its width; width 176
		// and a 40-pixel word put it at 136 and leave x at 136. Anchor 0 is top-left in MIDP.
		for (int i = 0; i < texts.length; i++) {
			int textWidth = boldFont.stringWidth(texts[i]);
			g.drawString(texts[i], x - textWidth, 0, 0);
			x -= textWidth;
		}

		// Mode 1 starts the meaning on a fresh, cleared row at full width; mode 2 keeps y at 0 and
		// the x left of the header.
		if (plain) {
			y += boldFont.getHeight();
			x = width;
			g.setColor(0xFFFFFF);
			g.fillRect(0, y, width, plainFont.getHeight());
			g.setColor(0x000000);
		}

		g.setFont(plainFont);
		String meaning = (String) entry.get("meaning");
		if (!PlatformCheck.shapesArabic) {
			meaning = ArabicShaper.shape(meaning);
		}
		// word-wrap the meaning, right-aligned, into the space left on each line
		int start = 0, end = 0;
		while (true) {
			int lineWidth = 0;
			int next;
			// Each candidate word runs from end up to the next space, so every word after the
			// first carries its leading space in its width; the line stops before a word whose
			// width would reach x, even exactly.
			for (; end < meaning.length(); end = next) {
				if ((next = meaning.indexOf(' ', end + 1)) == -1) {
					next = meaning.length();
				}
				String word = meaning.substring(end, next);
				int wordWidth;
				if ((wordWidth = plainFont.stringWidth(word)) + lineWidth >= x) {
					break;
				}
				lineWidth += wordWidth;
			}
			// The line is drawn so that its right edge meets x.
			g.drawSubstring(meaning, start, end - start, x - lineWidth, y, 0);
			// end++ steps over the space the line stopped at; once past the text, the method
			// returns the last row's y plus the bold height as the drawn height.
			end++;
			start = end;
			if (end >= meaning.length()) {
				return y + boldFont.getHeight();
			}
			// Later rows use the full width and are cleared before drawing.
			y += plainFont.getHeight();
			x = width;
			g.setColor(0xFFFFFF);
			g.fillRect(0, y, width, plainFont.getHeight());
			g.setColor(0x000000);
		}
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Both fonts share the given font's face and size; only the style is replaced.
	 */
	public final void setFont(Font font) {
		plainFont = Font.getFont(font.getFace(), Font.STYLE_PLAIN, font.getSize());
		boldFont = Font.getFont(font.getFace(), Font.STYLE_BOLD, font.getSize());
	}

	public final Font getPlainFont() {
		return plainFont;
	}

	public final int measureEntry(EntryMap entry, int width) {
		// Estimates height from one concatenated string, with "xxxxx" as padding; a missing value
		// adds "null". Text 500 pixels wide at width 176 gives 500 / 176 = 2 plain rows plus one
		// bold row; width 0 throws ArithmeticException.
		String text = entry.get("word") + "" + entry.get("meaning") + "" + entry.get("location") + "xxxxx";

		return (plainFont.stringWidth(text) / width) * plainFont.getHeight() + boldFont.getHeight();
	}
}
