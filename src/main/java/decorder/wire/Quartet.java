/*
 * Four public int fields, which Quad extends.
 */
package decorder.wire;

public class Quartet {
	public int first;
	public int second;
	public int third;
	public int fourth;
}
