/*
 * Holds a size value linked to an owning Header, with word-alignment helpers and a fixed four-byte
 * width.
 */
package decorder.frame2;

public class AlignedSize {
	long value;
	Header parent;

	public AlignedSize() {
	}

	private static int alignUp(int value, int align) {
		return (value + (4 - 1)) & ~(4 - 1);
	}

	/**
	 * Rounds up to a multiple of 4 by adding 3 and clearing the low two bits, so 5 becomes 8.
	 */
	private static int alignToWord(int value) {
		return (value + (4 - 1)) & ~(4 - 1);
	}

	AlignedSize(Header parent) {
	}

	public void parse(byte[] buf, int offset) {
	}

	private static void init() {
	}

	private static int sizeOf() {
		return 4;
	}
}
