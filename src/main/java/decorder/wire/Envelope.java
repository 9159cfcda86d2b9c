/*
 * Carries a file position, a timestamp and four arrays of saved decoder state.
 */
package decorder.wire;

public final class Envelope {
	public long filePosition;
	public long timestamp;
	public byte[] screenImage;
	public byte[] streamState;
	public byte[] profile;
	public byte[] paletteCaches;
}
