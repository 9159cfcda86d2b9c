/*
 * Holds a packet's info and format. Both start non-null, as does the format's region, which holds
 * origin and extent coordinates plus an angle and a scale.
 */
package decorder.wire;

public final class Packet {
	public Info info = new Info();
	public Format header = new Format();

	public static final class Info {
		public long timestamp;
		public long typeTag;
		public int width;
		public int height;
		public long length;
		public int flags;
	}

	public static final class Format {
		public long id;
		public int format;
		public int depth;
		public int channels;
		public int rate;
		public int quality;
		public int level;
		public int size;
		public Region region = new Region();
	}

	public static final class Region {
		public Coord origin = new Coord();
		public Coord extent = new Coord();
		public long angle;
		public long scale;
	}
}
