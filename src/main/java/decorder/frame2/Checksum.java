/*
 * Holds low and high values for an owning Header, with a fixed eight-byte width.
 */
package decorder.frame2;

final class Checksum {
	private long low;
	private long high;
	private Header owner;
	
	Checksum(Header owner) {
	}

	public final void read(byte[] buf, int offset) {
	}

	private static void init() {
	}

	private static int sizeOf() {
		return 8;
	}
}
