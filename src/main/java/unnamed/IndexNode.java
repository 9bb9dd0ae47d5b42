/*
 * A tree node: record offsets, a child bitmap and the file position of its children.
 */
package unnamed;

final class IndexNode {
	long[] offsets;
	int[] bitmap;
	long childBase;
}
