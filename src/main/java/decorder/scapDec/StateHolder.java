/*
 * Pairs a Profile, created together with the holder, with a JCanvasJPanel tracker that starts
 * null.
 */
package decorder.scapDec;

import decorder.frame2.Profile;

public final class StateHolder {
	public Profile profile=new Profile();
	public JCanvasJPanel tracker;
}
