/*
 * A Quartet of four ints, built only inside its package.
 */
package decorder.frame2;

import decorder.wire.Quartet;

public final class Quad extends Quartet {

	Quad(Bundle owner) {
	}
}
