/*
 * A fixed-size record that reads and writes itself at an offset; size gives its byte count.
 */
package decorder.wire;

public interface DecodeStep {
	void read(byte[] buf, int offset);

	void write(byte[] buf, int offset);

	int size();
}
