/*
 * Treats decimal digits and '#' as an 11-symbol key alphabet.
 */
package unnamed;

public final class DigitAlphabet implements CharMapper {
	private static final char[] DIGIT_SYMBOLS = {'#','0','1','2','3','4','5','6','7','8','9'};
	public final int matchLength(String str, char[] seq) {
		// The score is the length left over after a prefix match, 0 for an exact match; a null key
		// scores 0 and a mismatch scores Integer.MAX_VALUE.
		if (seq==null) return 0;
		else {
			final String s=new String(seq);
			if (str.startsWith(s)) return str.length()-s.length();
			else return Integer.MAX_VALUE;
		}
	}
	public final char[] extractKey(String text) {
		char c;
		int index=0;
		char[] out=new char[text.length()];
		for (int i=0;i<text.length();i++)
			if (((c=text.charAt(i))>=48 && c<=57) || c=='#')
				out[index++]=c;
		if (index==0) return null;
		else {
			char[] out2=out;
			out=new char[index];
			System.arraycopy(out2,0,out,0,index);
			return out;
		}
	}
	public final char[] getAlphabet() {
		return DIGIT_SYMBOLS;
	}
	public final int charIndex(char c) {
		// '#' is index 0 and digit d is index d+1, matching the order of DIGIT_SYMBOLS.
		if (c=='#') return 0;
		else return (c-48)+1;
	}
}
