/*
 * Turns Arabic letters from U+0621 to U+064A into contextual presentation forms, merges Lam plus
 * an Alef form into one ligature, then reverses the string and mirrors brackets for right-to-left
 * display. shape keeps one letter pending and fixes its form only when the next character is seen,
 * using connectsToNext for the letter before it. Alef positions absorbed by ligatures are recorded
 * during the pass and cut out before reverse runs.
 */
package unnamed;

import java.util.Vector;

public final class ArabicShaper {

	/**
	 * Subtracted from a code point to index the 256-slot tables, which cover U+0600 to U+06FF;
	 * U+0628 maps to slot 0x28.
	 */
	private static int baseChar = 0x0600;

	private static final char[][] presentationForms;

	/**
	 * True for letters that join a following letter; the letter after one of these takes a final
	 * or medial form.
	 */
	private static final boolean[] connectsToNext = new boolean[256];

	static {
		char[] rightJoining = { 0x0628, 0x062a, 0x062b, 0x062c, 0x062d, 0x062e, 0x0633, 0x0634, 0x0635, 0x0636, 0x0637, 0x0638, 0x0639, 0x063a, 0x0641, 0x0642,
				0x0643, 0x0644, 0x0645, 0x0646, 0x0647, 0x064a, 0x0626, 0x0640 };
		for (int i = 0; i < rightJoining.length; i++) {
			connectsToNext[rightJoining[i] - baseChar] = true;
		}

		// forms per letter: isolated, final, initial, medial
		presentationForms = new char[256][4];
		presentationForms[0x0621 - baseChar] = new char[] { 0xfe80, 0xfe80, 0xfe80, 0xfe80 };

		// Letters that never join forward repeat their isolated and final forms in the initial and
		// medial slots, because shape picks slot 2 or 3 for any letter followed by another letter.
		presentationForms[0x0622 - baseChar] = new char[] { 0xfe81, 0xfe82, 0xfe81, 0xfe82 }; // Alef w/ Madda above
		presentationForms[0x0623 - baseChar] = new char[] { 0xfe83, 0xfe84, 0xfe83, 0xfe84 }; // Alef w/ Hamza above
		presentationForms[0x0624 - baseChar] = new char[] { 0xfe85, 0xfe86, 0xfe85, 0xfe86 }; // Waw w/ Hamza above
		presentationForms[0x0625 - baseChar] = new char[] { 0xfe87, 0xfe88, 0xfe87, 0xfe88 }; // Alef w/ Hamza below
		presentationForms[0x0626 - baseChar] = new char[] { 0xfe89, 0xfe8a, 0xfe8b, 0xfe8c }; // Ya w/ Hamza above

		presentationForms[0x0627 - baseChar] = new char[] { 0xfe8d, 0xfe8e, 0xfe8d, 0xfe8e }; // Alef
		presentationForms[0x0628 - baseChar] = new char[] { 0xfe8f, 0xfe90, 0xfe91, 0xfe92 }; // Ba
		presentationForms[0x0629 - baseChar] = new char[] { 0xfe93, 0xfe94, 0xfe93, 0xfe94 }; // Ta Marbuta
		presentationForms[0x062a - baseChar] = new char[] { 0xfe95, 0xfe96, 0xfe97, 0xfe98 }; // Ta
		presentationForms[0x062b - baseChar] = new char[] { 0xfe99, 0xfe9a, 0xfe9b, 0xfe9c }; // Tha
		presentationForms[0x062c - baseChar] = new char[] { 0xfe9d, 0xfe9e, 0xfe9f, 0xfea0 }; // Jim
		presentationForms[0x062d - baseChar] = new char[] { 0xfea1, 0xfea2, 0xfea3, 0xfea4 }; // Ha
		presentationForms[0x062e - baseChar] = new char[] { 0xfea5, 0xfea6, 0xfea7, 0xfea8 }; // Kha
		presentationForms[0x062f - baseChar] = new char[] { 0xfea9, 0xfeaa, 0xfea9, 0xfeaa }; // Dal
		presentationForms[0x0630 - baseChar] = new char[] { 0xfeab, 0xfeac, 0xfeab, 0xfeac }; // Thal
		presentationForms[0x0631 - baseChar] = new char[] { 0xfead, 0xfeae, 0xfead, 0xfeae }; // Ra
		presentationForms[0x0632 - baseChar] = new char[] { 0xfeaf, 0xfeb0, 0xfeaf, 0xfeb0 }; // Za

		presentationForms[0x0633 - baseChar] = new char[] { 0xfeb1, 0xfeb2, 0xfeb3, 0xfeb4 }; // Sin
		presentationForms[0x0634 - baseChar] = new char[] { 0xfeb5, 0xfeb6, 0xfeb7, 0xfeb8 }; // Shin

		presentationForms[0x0635 - baseChar] = new char[] { 0xfeb9, 0xfeba, 0xfebb, 0xfebc }; // Sad
		presentationForms[0x0636 - baseChar] = new char[] { 0xfebd, 0xfebe, 0xfebf, 0xfec0 }; // Dad
		presentationForms[0x0637 - baseChar] = new char[] { 0xfec1, 0xfec2, 0xfec3, 0xfec4 }; // Ta
		presentationForms[0x0638 - baseChar] = new char[] { 0xfec5, 0xfec6, 0xfec7, 0xfec8 }; // Za
		presentationForms[0x0639 - baseChar] = new char[] { 0xfec9, 0xfeca, 0xfecb, 0xfecc }; // Ain
		presentationForms[0x063a - baseChar] = new char[] { 0xfecd, 0xfece, 0xfecf, 0xfed0 }; // Ghain

		presentationForms[0x0641 - baseChar] = new char[] { 0xfed1, 0xfed2, 0xfed3, 0xfed4 }; // Fa
		presentationForms[0x0642 - baseChar] = new char[] { 0xfed5, 0xfed6, 0xfed7, 0xfed8 }; // Qaf
		presentationForms[0x0643 - baseChar] = new char[] { 0xfed9, 0xfeda, 0xfedb, 0xfedc }; // Kaf

		presentationForms[0x0644 - baseChar] = new char[] { 0xfedd, 0xfede, 0xfedf, 0xfee0 }; // Lam

		presentationForms[0x0645 - baseChar] = new char[] { 0xfee1, 0xfee2, 0xfee3, 0xfee4 }; // Meem
		presentationForms[0x0646 - baseChar] = new char[] { 0xfee5, 0xfee6, 0xfee7, 0xfee8 }; // Noon
		presentationForms[0x0647 - baseChar] = new char[] { 0xfee9, 0xfeea, 0xfeeb, 0xfeec }; // Ha
		presentationForms[0x0648 - baseChar] = new char[] { 0xfeed, 0xfeee, 0xfeed, 0xfeee }; // Waw
		presentationForms[0x0649 - baseChar] = new char[] { 0xfeef, 0xfef0, 0xfeef, 0xfef0 }; // Alef Maqsura
		presentationForms[0x064a - baseChar] = new char[] { 0xfef1, 0xfef2, 0xfef3, 0xfef4 }; // Ya
		presentationForms[0x0640 - baseChar] = new char[] { 0x0640, 0x0640, 0x0640, 0x0640 }; // Tatweel
	}

	public static final String shape(String text) {
		Vector ligatures = new Vector();
		char[] src = text.toCharArray();
		char[] dst = text.toCharArray();
		// subwordStart is the letter whose form is still undecided, or -1 for none; nextOffset is
		// 1 when the letter before it joins forward, so it needs a connected form.
		int subwordStart = -1, nextOffset = 0;

		for (int i = 0; i < src.length; i++) {
			char c;
			if ((c = src[i]) >= 0x0621 && c <= 0x064a) {
				if (subwordStart != -1) {
					if (src[subwordStart] == 0x0644) {
						// Lam followed by an Alef form merges into one ligature; the Alef is dropped later
						ligatures.addElement(new Integer(i));
						switch (src[i]) {
							case 0x0622:
								c = 0xFEF5;
								break;
							case 0x0623:
								c = 0xFEF7;
								break;
							case 0x0625:
								c = 0xFEF9;
								break;
							case 0x0627:
								c = 0xFEFB;
								break;
							default:
								ligatures.removeElementAt(ligatures.size() - 1);
								c = presentationForms[src[subwordStart] - baseChar][2];
								break;
						}
						// Each connected variant sits one above its base: ligature 0xFEFB becomes
						// 0xFEFC, and Lam's initial 0xFEDF becomes medial 0xFEE0.
						if (nextOffset != 0) {
							c++;
						}
						dst[subwordStart] = c;
					} else {
						c = presentationForms[src[subwordStart] - baseChar][nextOffset != 0 ? 3 : 2];
						dst[subwordStart] = c;
					}
					// This flag now describes the current letter, which becomes the pending one;
					// after a ligature the pending Alef still gets a form, but its slot is removed
					// later.
					nextOffset = connectsToNext[src[subwordStart] - baseChar] ? 1 : 0;
				}
				subwordStart = i;
			} else if (!((c = src[i]) >= 0x0621 && c <= 0x065e)) {
				if (subwordStart != -1) {
					dst[subwordStart] = presentationForms[src[subwordStart] - baseChar][nextOffset != 0 ? 1 : 0];
				}
				nextOffset = 0;
				subwordStart = -1;
			}
		}
		if (subwordStart != -1) {
			dst[subwordStart] = presentationForms[src[subwordStart] - baseChar][nextOffset != 0 ? 1 : 0];
		}

		// Copies dst into a shorter array, skipping each recorded Alef; for Lam at 0 and Alef at 1
		// the list is [1], so only dst[0], 0xFEFB, survives.
		if (ligatures.size() > 0) {
			char[] tmp = new char[dst.length - ligatures.size()];
			int start = 0, store = 0;
			for (int i = 0; i < ligatures.size(); i++) {
				int end = ((Integer) ligatures.elementAt(i)).intValue();
				System.arraycopy(dst, start, tmp, store, end - start);
				store += end - start;
				start = end + 1;
			}
			System.arraycopy(dst, start, tmp, store, src.length - start);
			dst = tmp;
		}

		return reverse(new String(dst));
	}

	// reverses the text for right-to-left display and mirrors brackets
	private static String reverse(String buffer) {
		char[] tmp = new char[buffer.length()];

		for (int i = 0; i < buffer.length(); i++) {
			tmp[i] = buffer.charAt(buffer.length() - i - 1);

			// Mirrored pairs differ by their code distance: '(' and ')' are adjacent, while '['
			// ']', '<' '>' and '{' '}' are two apart; the else-if chain changes each character at
			// most once.
			if (tmp[i] == '(') {
				tmp[i]++;
			} else if ((tmp[i] == '[') || (tmp[i] == '<') || (tmp[i] == '{')) {
				tmp[i] += 2;
			} else if (tmp[i] == ')') {
				tmp[i]--;
			} else if ((tmp[i] == ']') || (tmp[i] == '>') || (tmp[i] == '}')) {
				tmp[i] -= 2;
			}
		}

		return new String(tmp);
	}
}
