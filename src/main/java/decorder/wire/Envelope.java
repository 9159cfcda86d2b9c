package decorder.wire;

public final class Envelope {
	public long sequence;
	public long timestamp;
	public byte[] payload;
	public byte[] signature;
	public byte[] nonce;
	public byte[] key;
}
