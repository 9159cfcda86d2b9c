// Stand-in for the maker's control.InflaterEx (an inflater whose stream state can be saved and
// loaded): the inflating is java.util.zip.Inflater's. At a block boundary a raw deflate stream's
// state is its last 32 KiB of output, so the output is kept in a 32 KiB sliding window.
package control;

import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class InflaterEx {
    private static final int WINDOW = 32768;

    private final boolean nowrap;
    private Inflater inflater;
    private final byte[] window = new byte[WINDOW];
    private int pos;   // next write index in window
    private long total; // bytes written to the window so far

    public InflaterEx() {
        this(false);
    }

    public InflaterEx(boolean nowrap) {
        this.nowrap = nowrap;
        this.inflater = new Inflater(nowrap);
    }

    public InflaterEx(boolean nowrap, boolean unused) {
        this(nowrap);
    }

    public void setInput(byte[] b, int off, int len) {
        inflater.setInput(b, off, len);
    }

    public int inflate(byte[] b, int off, int len) throws DataFormatException {
        int n = inflater.inflate(b, off, len);
        remember(b, off, n);
        return n;
    }

    public int getRemaining() {
        return inflater.getRemaining();
    }

    public boolean finished() {
        return inflater.finished();
    }

    public void end() {
        inflater.end();
    }

    /** Number of window bytes held: min(total output, 32 KiB). */
    public int stateSize() {
        return (int) Math.min(total, WINDOW);
    }

    /** Copies the window, oldest byte first, into b. */
    public void streamSave(byte[] b) {
        int size = stateSize();
        int start = (pos - size + WINDOW) % WINDOW;
        int first = Math.min(size, WINDOW - start);
        System.arraycopy(window, start, b, 0, first);
        System.arraycopy(window, 0, b, first, size - first);
    }

    /** Starts the stream anew with b[0..n) as its window and dictionary; returns n. */
    public int streamLoad(byte[] b, int n) {
        inflater.end();
        inflater = new Inflater(nowrap);
        pos = 0;
        total = 0;
        remember(b, 0, n);
        int size = stateSize();
        if (size > 0) {
            inflater.setDictionary(b, n - size, size);
        }
        return n;
    }

    private void remember(byte[] b, int off, int n) {
        if (n > WINDOW) {
            off += n - WINDOW;
            total += n - WINDOW;
            n = WINDOW;
        }
        int first = Math.min(n, WINDOW - pos);
        System.arraycopy(b, off, window, pos, first);
        System.arraycopy(b, off + first, window, 0, n - first);
        pos = (pos + n) % WINDOW;
        total += n;
    }
}
