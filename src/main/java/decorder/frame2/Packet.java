/*
 * Reads and writes a packet: type and version bytes, an unsigned 16-bit length, then a nested
 * Layer starting at byte 4, with write mirroring read.
 */
package decorder.frame2;

import util.ByteOps;
import decorder.wire.DecodeStep;
import decorder.wire.Layer;

public final class Packet implements DecodeStep {
	private short type;
	private short version;
	public int length;
	private Layer layer = new Layer();

	public final void read(byte[] buf, int offset) {
		int pos = offset;
		
		this.type = (short) (buf[pos] & 0xff);
		++pos;
		this.version = (short) (buf[pos] & 0xff);
		++pos;
		this.length = ByteOps.readShort(buf, pos) & 0xffff;
		pos += 2;
		layer.read(buf, pos);
		
	}
	
	public final void write(byte[] buf, int offset){
		int pos = offset;
		
		buf[pos] = (byte) this.type;
		++pos;
		buf[pos] = (byte) this.version;
		++pos;
		// Casting length to short keeps its low 16 bits; 65535 becomes -1, the same bit pattern
		// that the mask in read turns back into 65535.
		System.arraycopy(ByteOps.writeShort((short) this.length), 0, buf, pos, 2);
		pos += 2;
		layer.write(buf, pos);
	} 

	public final int size() {
		// four header bytes plus the four bytes of the layer
		return 4 + 4;
		
	}

}
