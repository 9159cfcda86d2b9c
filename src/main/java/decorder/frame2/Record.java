/*
 * Decodes a 19-byte record: type and flags bytes, a Coord of two signed 16-bit values, a count
 * byte, an unsigned 16-bit size, seven single bytes from mode to channel, an unsigned 16-bit extra
 * and a final marker byte. read walks the fields in one pass, while readPartial resumes at a given
 * byte index and stops once a byte budget is used.
 */
package decorder.frame2;

import util.ByteOps;
import decorder.wire.Coord;
import decorder.wire.DecodeStep;

public final class Record implements DecodeStep {
	public short type;
	public short flags;
	public Coord header = new Coord();
	public short count;
	public int size;
	public short mode;
	public short rate;
	public short level;
	public short width;
	public short height;
	public short depth;
	public short channel;
	public int extra;
	private short marker;
	
	/**
	 * Byte offsets inside the record of count, size and the marker.
	 */
	private static int POS_6  = 6;
	private static int POS_7  = 7;
	private static int POS_18 = 18;
	
	public final void read(byte[] buf, int offset) {
		int pos = offset;

		this.type = (short) (buf[pos] & 0xff);
		++pos;

		this.flags = (short) (buf[pos] & 0xff);
		++pos;

		this.header.x = ByteOps.readShort(buf, pos);
		pos += 2;
		this.header.y = ByteOps.readShort(buf, pos);
		pos += 2;

		this.count = (short) (buf[pos] & 0xff);
		++pos;

		this.size = ByteOps.readShort(buf, pos) & 0xffff;
		pos += 2;

		this.mode = (short) (buf[pos] & 0xff);
		++pos;

		this.rate = (short) (buf[pos] & 0xff);
		++pos;

		this.level = (short) (buf[pos] & 0xff);
		++pos;

		this.width = (short) (buf[pos] & 0xff);
		++pos;

		this.height = (short) (buf[pos] & 0xff);
		++pos;

		this.depth = (short) (buf[pos] & 0xff);
		++pos;

		this.channel = (short) (buf[pos] & 0xff);
		++pos;

		// read covers bytes 0 to 17; the marker at byte 18 is counted by size but not read.
		this.extra = ByteOps.readShort(buf, pos) & 0xffff;

		return;
	}

	/**
	 * parsedIndicator is the byte index to resume at, and buf[offset] holds that byte; a field is
	 * read only if the indicator is at or before its start (0, 1, 2, 6, 7, 9 to 16, 18), and the
	 * method returns once remainingBytes are consumed. E.g. indicator 9 with 3 bytes left reads
	 * mode, rate and level, then returns.
	 */
	private final void readPartial(byte[] buf, int offset, int parsedIndicator,
			int remainingBytes) {
		int cursor = offset;
		int parsed = 0;
		if (parsedIndicator <= (0 + parsed)) {
			this.type = (short) (buf[cursor] & 0xff);
			++cursor;
		}
		parsed = cursor - offset;
		if (parsed >= remainingBytes)
			return;

		if (parsedIndicator <= 1) {
			this.flags = (short) (buf[cursor] & 0xff);
			++cursor;
		}
		parsed = cursor - offset;
		if (parsed >= remainingBytes)
			return;

		// The Coord spans bytes 2 to 5, so the next field starts at 6.
		if (parsedIndicator <= 2) {
			this.header.x = ByteOps.readShort(buf, cursor);
			cursor += 2;
			this.header.y = ByteOps.readShort(buf, cursor);
			cursor += 2;
		}
		parsed = cursor - offset;
		if (parsed >= remainingBytes)
			return;

		if (parsedIndicator <= POS_6) {
			this.count = (short) (buf[cursor] & 0xff);
			++cursor;
		}
		parsed = cursor - offset;
		if (parsed >= remainingBytes)
			return;

		// size spans bytes 7 and 8, so mode follows at 9.
		if (parsedIndicator <= POS_7) {
			this.size = ByteOps.readShort(buf, cursor) & 0xffff;
			cursor += 2;
		}
		parsed = cursor - offset;
		if (parsed >= remainingBytes)
			return;

		if (parsedIndicator <= 9) {
			this.mode = (short) (buf[cursor] & 0xff);
			++cursor;
		}
		parsed = cursor - offset;
		if (parsed >= remainingBytes)
			return;

		if (parsedIndicator <= 10) {
			this.rate = (short) (buf[cursor] & 0xff);
			++cursor;
		}
		parsed = cursor - offset;
		if (parsed >= remainingBytes)
			return;

		if (parsedIndicator <= 11) {
			this.level = (short) (buf[cursor] & 0xff);
			++cursor;
		}
		parsed = cursor - offset;
		if (parsed >= remainingBytes)
			return;

		if (parsedIndicator <= 12) {
			this.width = (short) (buf[cursor] & 0xff);
			++cursor;
		}
		parsed = cursor - offset;
		if (parsed >= remainingBytes)
			return;

		if (parsedIndicator <= 13) {
			this.height = (short) (buf[cursor] & 0xff);
			++cursor;
		}
		parsed = cursor - offset;
		if (parsed >= remainingBytes)
			return;

		if (parsedIndicator <= 14) {
			this.depth = (short) (buf[cursor] & 0xff);
			++cursor;
		}
		parsed = cursor - offset;
		if (parsed >= remainingBytes)
			return;

		if (parsedIndicator <= 15) {
			this.channel = (short) (buf[cursor] & 0xff);
			++cursor;
		}
		parsed = cursor - offset;
		if (parsed >= remainingBytes)
			return;

		if (parsedIndicator <= 16) {
			this.extra = ByteOps.readShort(buf, cursor) & 0xffff;
			cursor += 2;
		}
		parsed = cursor - offset;
		if (parsed >= remainingBytes)
			return;

		// the marker byte is skipped
		if (parsedIndicator <= POS_18) {
			// Advancing still counts the marker toward remainingBytes.
			++cursor;
		}
		parsed = cursor - offset;
		if (parsed >= remainingBytes)
			return;

		return;
	}
	
	public final void write(byte[] buf, int offset) {
	}

	/**
	 * Bytes 0 to 18 inclusive: 18 for the decoded fields plus the marker.
	 */
	public final int size() {
		return 19;
	}

}
