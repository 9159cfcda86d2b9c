/*
 * Wraps an InflaterEx with an output window that setOutput records and inflate fills, so a caller
 * sets input and output and then calls inflate. inflate returns the count the InflaterEx reports,
 * or -1 after printing the message of a DataFormatException to standard error. saveState and
 * loadState move the inflater's stream state out and in as byte arrays, and loadState returns 0
 * for null.
 */
package decorder.scapDec;

import control.InflaterEx;

import java.util.zip.DataFormatException;

public final class StreamInflater {
    InflaterEx inflater;
    /**
     * Holds the last snapshot taken by saveState, which restoreState reloads.
     */
    private byte[] savedState;
    private byte[] outputBuffer;
    private int outputOffset;
    private int outputLength;

    public StreamInflater() {
        this.outputBuffer = null;
        this.outputLength = 0;
        this.outputOffset = 0;
        this.inflater = new InflaterEx(true);
    }

    private StreamInflater(final byte b) {
        this.outputBuffer = null;
        this.outputLength = 0;
        this.outputOffset = 0;
        this.inflater = new InflaterEx(true, true);
    }

    public final void setInput(final byte[] source, final int offset, final int length) {
        this.inflater.setInput(source, offset, length);
    }

    /**
     * Only records the window; nothing is written until inflate, so this must be called before
     * inflate.
     */
    public final void setOutput(final byte[] target, final int offset, final int length) {
        this.outputBuffer = target;
        this.outputOffset = offset;
        this.outputLength = length;
    }

    private int remainingInput() {
        return this.inflater.getRemaining();
    }

    private boolean isFinished() {
        return this.inflater.finished();
    }

    public final int getRemaining() {
        return this.inflater.getRemaining();
    }

    private int getStateSize() {
        return this.inflater.stateSize();
    }

    public final byte[] saveState() {
        // A fresh array sized by stateSize is allocated on each call, so snapshots returned
        // earlier are not overwritten.
        this.savedState = new byte[this.inflater.stateSize()];
        this.inflater.streamSave(this.savedState);
        return this.savedState;
    }

    private void restoreState() {
        if (this.savedState == null) {
            return;
        }
        this.inflater.streamLoad(this.savedState, this.savedState.length);
    }

    public final int loadState(final byte[] state) {
        if (state == null) {
            return 0;
        }
        return this.inflater.streamLoad(state, state.length);
    }

    public final int inflate() {
        try {
            return this.inflater.inflate(this.outputBuffer, this.outputOffset, this.outputLength);
        } catch (DataFormatException ex) {
            System.err.println(new StringBuilder("Caught a DataFormatException, reason: ").append(ex.getMessage()).toString());
            // Returning -1 lets ScapStream.read tell a failed refill apart from one that produced
            // zero bytes.
            return -1;
        }
    }

    public final void end() {
        this.inflater.end();
    }
}
