/*
 * Decodes a composite frame from one buffer: a one-byte id, three skipped bytes, then Point2, two
 * Positions, Metrics, Record, Packet, Tag and Header, each reading its own fields at a running
 * offset. The envelope only advances that offset by each part's size, so the order of read calls
 * must follow the byte layout.
 */
package decorder.frame2;

import decorder.wire.DecodeStep;

public final class Envelope implements DecodeStep {
	public short id;
	private short flagOne;
	private short flagTwo;
	private short flagThree;
	public Point2 point = new Point2();
	public Position left = new Position();
	private Position right = new Position();
	public Metrics meta = new Metrics();
	public Record record = new Record();
	public Packet packet = new Packet();
	public Tag tag = new Tag();
	public Header header = new Header();
	public Trailer trailer = new Trailer();

	private static void reset() {
	}

	public final void read(byte[] buf, int offset) {
		int pos = offset;

		this.id = (short) (buf[pos] & 0xff);
		++pos;

		// The three bytes after the id are stepped over, so Point2 starts at offset + 4.
		++pos;

		++pos;

		++pos;

		this.point.read(buf, pos);
		pos += Point2.size();

		this.left.read(buf, pos);
		pos += left.size();

		this.right.read(buf, pos);
		pos += right.size();

		this.meta.read(buf, pos);
		pos += meta.size();

		this.record.read(buf, pos);
		pos += record.size();

		this.packet.read(buf, pos);
		pos += packet.size();

		this.tag.read(buf, pos);
		pos += Tag.size();

		this.header.read(buf, pos);

		return;
	}

	// Reads the parts from startIndex on, using absolute positions in buf, until length bytes are covered
	private void readPartial(byte[] buf, int startIndex, int length) {
		// A part is read only when its starting cursor is at or past startIndex, and the method
		// stops once cursor reaches length; e.g. startIndex 0, length 10 reads the id, steps to 4,
		// reads Point2 to 8, reads left to 16 and returns.
		int cursor = 0;
		if (length <= 0)
			return;
		if (startIndex >= length)
			return;

		if (startIndex <= 0) {
			this.id = (short) (buf[0] & 0xff);
			++cursor;
			if (length <= 1)
				return;
		}

		// The && short-circuits, so each skipped byte advances cursor only when the startIndex
		// check passes.
		if (startIndex <= cursor && length <= ++cursor)
			return;
		if (startIndex <= cursor && length <= ++cursor)
			return;
		if (startIndex <= cursor && length <= ++cursor)
			return;

		if (startIndex <= cursor) {
			this.point.read(buf, cursor);
			cursor += Point2.size();
			if (length <= cursor)
				return;
		}

		if (startIndex <= cursor) {
			this.left.read(buf, cursor);
			cursor += left.size();
			if (length <= cursor)
				return;
		}

		if (startIndex <= cursor) {
			this.right.read(buf, cursor);
			cursor += right.size();
			if (length <= cursor)
				return;
		}

		if (startIndex <= cursor) {
			this.meta.read(buf, cursor);
			cursor += meta.size();
			if (length <= cursor)
				return;
		}

		if (startIndex <= cursor) {
			this.record.read(buf, cursor);
			cursor += record.size();
			if (length <= cursor)
				return;
		}

		if (startIndex <= cursor) {
			this.packet.read(buf, cursor);
			cursor += packet.size();
			if (length <= cursor)
				return;
		}

		if (startIndex <= cursor) {
			this.tag.read(buf, cursor);
			cursor += Tag.size();
			if (length <= cursor)
				return;
		}

		if (startIndex <= cursor) {
			this.header.read(buf, cursor);
			if (length <= cursor + header.size())
				return;
		}
	}
	
	public final void write(byte[] buf, int offset) {
	}

	/**
	 * With the current part widths this sums to 4 + 4 + 8 + 8 + 4 + 19 + 8 + 4 + 12 = 71 bytes.
	 */
	public final int size() {
		return 4 + Point2.size() + left.size() + right.size() + meta.size() + record.size() + packet.size() + Tag.size() + header.size();
	}
}
