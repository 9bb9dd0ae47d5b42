/*
 * Singleton opening classpath resources as streams, plus a byte-array comparison.
 */
package unnamed;

import java.io.InputStream;

public final class ResourceLoader {

	public static final ResourceLoader INSTANCE = new ResourceLoader();

	private ResourceLoader() {
	}

	public final InputStream openResource(String path) {
		return getClass().getResourceAsStream(path);
	}

	public static boolean sameBytes(byte[] bytes1, byte[] bytes2) {
		int i;
		if (bytes1.length != bytes2.length) {
			return false;
		}
		// The loop stops at the first mismatch, so i reaching the length means every byte matched.
		for (i = 0; i < bytes1.length; i++) {
			if (bytes1[i] != bytes2[i]) {
				break;
			}
		}
		if (i == bytes1.length) {
			return true;
		} else {
			return false;
		}
	}
}
