/*
 * Holds three ints and writes them in order as a 12-byte block, with setters and a bitwise flag
 * merge for the second.
 */
package decorder.frame2;

import util.ByteOps;
import decorder.wire.DecodeStep;

public final class Settings implements DecodeStep
{
private int first;
private int second;
private int third;

private void setFirst(int value) {
	first = value;
}

private void setSecond(int newSecond){
	second = newSecond;
}

private void addFlags(int newFlags){
	// OR keeps existing bits, e.g. 5 | 2 gives 7, and adding a bit already set changes nothing.
	second = second | newFlags;
}

private void setThird(int value){
	third = value;
}

@Override
public final void read(byte[] buf, int offset) {
	
}

@Override
public final void write(byte[] buf, int offset){
	int pos = offset;
	
	System.arraycopy(ByteOps.writeInt(this.first), 0, buf, pos, 4);
	pos += 4;
	
	System.arraycopy(ByteOps.writeInt(this.second), 0, buf, pos, 4);
	pos += 4;
	
	System.arraycopy(ByteOps.writeInt(this.third), 0, buf, pos, 4);
}

@Override
public final int size() {
	return 4 + 4 + 4;
}

}
