/*
 * Decodes the start of a 12-byte header, keeping only the version from its second byte; the code
 * byte before it is passed over.
 */
package decorder.frame2;

public final class Header {
	private static int KIND_ONE = 1;
	private static int KIND_TWO = 2;
	private static int KIND_THREE = 3;
	private static int KIND_FOUR = 4;

	private short code;
	public short version;
	private int length;
	private Digest digest = new Digest(this);
	private Fraction fraction = new Fraction(this);
	private AlignedSize aligned = new AlignedSize(this);
	private BlockHeader blockHeader = new BlockHeader(this);

	private static void reset() {
	}

	public final void read(byte[] buf, int offset) {
		int pos = offset;

		// the code byte is skipped
		++pos;

		this.version = (short) (buf[pos] & 0xff);

		return;
	}

	public final int size() {
		return 12;
	}

	/**
	 * parsedIndicator is the index of the first byte still to parse, and offset points at that
	 * byte; e.g. indicator 1 reads version from buf[offset] without skipping a code byte, and a
	 * call stops once remainingBytes bytes are consumed.
	 */
	private final void readPartial(byte[] buf, int offset, int parsedIndicator,
			int remainingBytes) {
		int cursor = offset;
		int parsed = 0;
		if (parsedIndicator <= (0 + parsed)) {
			++cursor;
		}
		parsed = cursor - offset;
		if (parsed >= remainingBytes)
			return;

		if (parsedIndicator <= 1) {
			this.version = (short) (buf[cursor] & 0xff);
			++cursor;
		}
		parsed = cursor - offset;
		if (parsed >= remainingBytes)
			return;

		return;
	}
}
