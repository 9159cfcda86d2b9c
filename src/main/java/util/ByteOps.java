/*
 * Converts between byte arrays and ints, shorts and longs, low byte first.
 */
package util;

public final class ByteOps {

	public static int readInt(byte[] b, int off) {
		return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
	}

	public static short readShort(byte[] b, int off) {
		// Sign-extends the result: bytes FF 7F give 32767 and FF FF give -1.
		return (short) ((b[off] & 0xff) | (b[off + 1] & 0xff) << 8);
	}

	public static byte[] writeInt(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	public static byte[] writeShort(short v) {
		return new byte[] { (byte) v, (byte) (v >> 8) };
	}

	public static int readLength(byte[] b) {
		// Reads the first two bytes unsigned, so 34 12 gives 0x1234.
		return (b[1] & 0xff) << 8 | (b[0] & 0xff);
	}

	public static int toInt(byte[] b, int off) {
		return readInt(b, off);
	}

	// LE u64 (unsigned values below 2^63)
	public static long readLong(byte[] b, int off) {
		// The low word is masked so its sign bit does not spill into the high word.
		return (readInt(b, off) & 0xffffffffL) | (long) readInt(b, off + 4) << 32;
	}
}
