/*
 * Decodes a four-byte block: one skipped byte, an unsigned mode byte, then an unsigned 16-bit
 * limit.
 */
package decorder.frame2;

import util.ByteOps;
import decorder.wire.DecodeStep;

public final class Metrics implements DecodeStep
{
private short scale;
public short mode;
public int limit;

@Override
public final void read(byte[] buf, int offset) {
	
	int pos = offset;
	++pos;
	
	this.mode = (short) (buf[pos] & 0xff);
    ++pos;
    // Masking with 0xffff keeps limit in 0 to 65535.
    this.limit = ByteOps.readShort(buf, pos) & 0xffff;
}
@Override
public final void write(byte[] buf, int offset){
	
}

@Override
public final int size() {
	return 4;
}
}
