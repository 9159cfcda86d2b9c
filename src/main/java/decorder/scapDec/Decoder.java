/*
 * Base for the screen decoders. attach stores the renderer, reader and stream. validate copies a
 * Header's depth and channel count into the renderer. decode records the point and passes it to
 * the subclass's decodeFrames, so attach must come first.
 */
package decorder.scapDec;

import decorder.frame2.Point2;
import decorder.wire.Header;

/**
 * Base of the screen message decoders; a decoder's level is the encoding it reads.
 */
public abstract class Decoder {
	public int level;
	DecodeContext renderer;
	ReadRSFX reader;
	ScapStream channel;
	byte[] buf;
	int bufLength;
	int offset;
	byte[] buffer;
	int bufferLength;
	private int mode;
	private Point2 point;

	public final void attach(DecodeContext renderer, ReadRSFX reader, ScapStream channel) {
		this.renderer = renderer;
		this.reader = reader;
		this.channel = channel;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final int getMode() {
		return this.mode;
	}

	/**
	 * Returns the x of the point last given to decode, so decode must run before this.
	 */
	public final int getWidth() {
		return this.point.x;
	}

	public boolean accepts(int bpp) {
		return true;
	}

	public boolean validate(Header info) {
		this.renderer.channels = info.channels;
		this.renderer.bits = info.depth;
		// sizeFactor takes the channel count too.
		this.renderer.sizeFactor = info.channels;
		return true;
	}

	public final void decode(Point2 point) {
		this.point = point;
		this.decodeFrames(point);
	}

	public abstract void decodeFrames(Point2 point);
}
