/*
 * Holds one value for an owning Header, with a fixed four-byte width.
 */
package decorder.frame2;

final class Counter {
	private long value;
	private Header owner;
	
	Counter(Header owner) {
	}

	public final void read(byte[] buf, int offset) {
	}

	private static void init() {
	}

	private static int sizeOf() {
		return 4;
	}
}
