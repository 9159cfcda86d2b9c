/*
 * The colour depth and channel count that Decoder.validate copies into the renderer.
 */
package decorder.wire;

public final class Header {
	public int depth;
	public int channels;
}
