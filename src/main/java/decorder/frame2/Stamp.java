package decorder.frame2;

final class Stamp {
	private long seconds;
	private Header owner;
	
	Stamp(Header owner) {
	}

	public final void read(byte[] buf, int offset) {
	}

	private static void init() {
	}

	/**
	 * This is a fixed four-byte size. read consumes nothing from the buffer.
	 */
	private static int sizeOf() {
		return 4;
	}
}
