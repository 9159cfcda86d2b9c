/*
 * Holds low and high values for an owning Header, with an eight-byte size.
 */
package decorder.frame2;

final class Digest {
	private long low;
	private long high;
	private Header owner;
	
	Digest(Header owner) {
	}

	public final void read(byte[] buf, int offset) {
	}

	private static void reset() {
	}

	public static int size() {
		return 8;
	}
}
