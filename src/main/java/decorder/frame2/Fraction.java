/*
 * Holds a numerator and denominator for an owning Header, plus a greatest-common-divisor helper.
 */
package decorder.frame2;

public class Fraction {
	long numerator;
	long denominator;
	Header parent;

	public Fraction() {
	}

	/**
	 * Either argument zero yields 1; otherwise a remainder loop, e.g. 12 and 18 give 6.
	 */
	public static int gcd(int a, int b) {
		if (a == 0 || b == 0) return 1;
		int r;
		while ((r = a % b) != 0) {
			a = b;
			b = r;
		}
		return b;
	}

	Fraction(Header parent) {
	}

	public void parse(byte[] buf, int offset) {
	}

	private static void init() {
	}

	private static int sizeOf() {
		return 8;
	}
}
