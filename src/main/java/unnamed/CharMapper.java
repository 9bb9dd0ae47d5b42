/*
 * A contract for turning text into index keys over a fixed alphabet.
 */
package unnamed;

public interface CharMapper {
	public int matchLength(String str, char[] seq);
	public char[] extractKey(String str);
	public char[] getAlphabet();
	public int charIndex(char c);
}
