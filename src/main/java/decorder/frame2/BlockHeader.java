/*
 * Holds a block offset and its owning Header alongside fixed tables of named integers and
 * character marks; parse has no body, and sizeOf reports a four-byte width.
 */
package decorder.frame2;

public class BlockHeader {
	/**
	 * Named small integers 0 through 14, one constant per value.
	 */
	private static int ZERO = 0;
	private static int ONE = 1;
	private static int TWO = 2;
	private static int THREE = 3;
	private static int FOUR = 4;
	private static int FIVE = 5;
	private static int SIX = 6;
	private static int SEVEN = 7;
	private static int EIGHT = 8;
	private static int NINE = 9;
	private static int TEN = 10;
	private static int ELEVEN = 11;
	private static int TWELVE = 12;
	private static int THIRTEEN = 13;
	private static int FOURTEEN = 14;

	/**
	 * Codes 100 through 115; the value 102 appears under two names, CODE_102 and CODE_102_ALT.
	 */
	private static int CODE_100 = 100;
	private static int CODE_101 = 101;
	private static int CODE_102 = 102;
	private static int CODE_102_ALT = 102;
	private static int CODE_103 = 103;
	private static int CODE_104 = 104;
	private static int CODE_105 = 105;
	private static int CODE_106 = 106;
	private static int CODE_107 = 107;
	private static int CODE_108 = 108;
	private static int CODE_109 = 109;
	private static int CODE_110 = 110;
	private static int CODE_111 = 111;
	private static int CODE_112 = 112;
	private static int CODE_113 = 113;
	private static int CODE_114 = 114;
	private static int CODE_115 = 115;

	/**
	 * Single-character marks, with upper and lower case kept as separate constants.
	 */
	private static char MARK_A = 'A';
	private static char MARK_LOWER_A = 'a';
	private static char MARK_R = 'r';
	private static char MARK_H_UPPER = 'H';
	private static char MARK_H = 'h';

	long offset;
	Header parent;

	public BlockHeader() {
	}

	BlockHeader(Header parent) {
	}

	public void parse(byte[] buf, int offset) {
	}

	private static void init() {
	}

	private static int sizeOf() {
		return 4;
	}
}
