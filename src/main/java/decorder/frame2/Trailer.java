/*
 * Maps a seven-byte trailer: tagId and flags bytes, a Coord starting at byte 2 and a checksum byte
 * at byte 6.
 */
package decorder.frame2;

import decorder.wire.Coord;

public final class Trailer {
	private short tagId;
	public short flags;
	public Coord header = new Coord();
	private short checksum;

	private void writeFields(byte[] buf, int offset) {
		int pos = offset;

		buf[pos] = (byte) this.tagId;
		++pos;

		buf[pos] = (byte) this.flags;
		++pos;

		this.header.write(buf, pos);

		// pos is offset + 2, so pos + 4 lands at offset + 6, past the four Coord bytes.
		buf[pos + 4] = (byte) this.checksum;

		return;
	}

	private void readFields(byte[] buf, int offset) {
		int pos = offset;

		this.tagId = (short) (buf[pos] & 0xff);
		++pos;

		this.flags = (short) (buf[pos] & 0xff);
		++pos;

		this.header.read(buf, pos);

		this.checksum = (short) (buf[pos + 4] & 0xff);

		return;
	}

	/**
	 * Uses fixed offsets for the same layout that readFields walks with pos.
	 */
	public final void readBody(byte[] buf, int offset) {
		this.tagId = (short) (buf[offset] & 0xff);

		this.flags = (short) (buf[offset + 1] & 0xff);

		this.header.read(buf, offset + 2);

		this.checksum = (short) (buf[offset + 6] & 0xff);

		return;
	}

	private static int size() {
		return 7;
	}

}
