package decorder.frame2;

public final class Tag {
	private short id;
	private short[] values = new short[3];

	private static void reset() {
	}

	public final void read(byte[] buf, int offset) {
		int pos = offset;

		// the id byte is skipped
		++pos;

		// Loop to fill values 
		for (int i = 0; i < this.values.length; ++i) {
			this.values[i] = (short) (buf[pos] & 0xff);
			++pos;
		}

		return;
	}

	/**
	 * One skipped id byte plus three value bytes. The length of values must stay at 3 for this to
	 * hold.
	 */
	public static int size() {
		return 4;
	}
}
