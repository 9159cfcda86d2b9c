/*
 * Parses a recording's header from little-endian bytes. It reads four 16-bit version parts, the
 * file size, start and end times, and an unsigned 32-bit frame count. Then come six zero-padded
 * 64-byte UTF-8 strings: OS name, viewer name and address, client name and address, and a GUID.
 */
package decorder.wire;

import java.nio.charset.StandardCharsets;

import util.ByteOps;

public final class RecordFile {
	public Version version = new Version();
	public long fileSize;
	public long startTime;
	public long endTime;
	public long frameCount;
	public String osName;
	public Peer viewer = new Peer();
	public Peer client = new Peer();
	public String guid;

	public static final class Version {
		public int major;
		public int minor;
		public int patch;
		public int build;
	}

	public static final class Peer {
		public String pcName;
		public String ip;
	}

	public void parse(byte[] b, int off) {
		int pos = off;

		this.version.major = ByteOps.readShort(b, pos) & 0xffff;
		pos += 2;
		this.version.minor = ByteOps.readShort(b, pos) & 0xffff;
		pos += 2;
		this.version.patch = ByteOps.readShort(b, pos) & 0xffff;
		pos += 2;
		this.version.build = ByteOps.readShort(b, pos) & 0xffff;
		pos += 2;

		this.fileSize = ByteOps.readLong(b, pos);
		pos += 8;
		this.startTime = ByteOps.readLong(b, pos);
		pos += 8;
		this.endTime = ByteOps.readLong(b, pos);
		pos += 8;

		// The mask keeps the count unsigned: bytes FF FF FF FF give 4294967295.
		this.frameCount = ByteOps.readInt(b, pos) & 0xffffffffL;
		pos += 4;

		// The strings start 36 bytes after off: 8 version bytes, 24 for the three longs and 4 for
		// the count. Each field takes a full 64 bytes whatever its text length.
		this.osName = readString(b, pos);
		pos += 64;
		this.viewer.pcName = readString(b, pos);
		pos += 64;
		this.viewer.ip = readString(b, pos);
		pos += 64;
		this.client.pcName = readString(b, pos);
		pos += 64;
		this.client.ip = readString(b, pos);
		pos += 64;
		// The GUID field ends 420 bytes after off.
		this.guid = readString(b, pos);
	}

	// UTF-8, zero-padded to 64 bytes: cut at the first zero byte
	private static String readString(byte[] b, int off) {
		int len = 0;
		// A field with no zero byte gives all 64 bytes as text.
		while (len < 64 && b[off + len] != 0) {
			++len;
		}
		return new String(b, off, len, StandardCharsets.UTF_8);
	}
}
