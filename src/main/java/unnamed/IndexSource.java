/*
 * Indexed source giving, for each position, a long offset and an entry number.
 */
package unnamed;

interface IndexSource {

	int size();

	long getOffset(int index);

	int getEntryNumber(int index);
}
