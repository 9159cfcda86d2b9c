package decorder.scapDec;

import decorder.wire.DecodeStep;
import monitor.ReadMonitor;

public final class ScapStream {
    private static int MAX_CHUNK_VALUE = 65535;
    private static int CHUNK_SIZE = 131072;
    private static int HALF_CHUNK_SIZE = 65536;
    private static int HEADER_SIZE = 3;
    byte[] buffer;
    StreamInflater inflater;
    boolean endOfStream;
    private int readPos;
    private int readLimit;
    private int writeOffset;
    private byte[] lzoBuffer;
    private unlzo lzo;
    private ReadRSFX source;
    private DecodeContext unusedListener;
    private byte[] unusedBuffer;
    byte[] scratch;

    public ScapStream() {
        this.scratch = new byte[500];
        this.buffer = new byte[3 * HALF_CHUNK_SIZE - 1];
        this.lzoBuffer = new byte[this.buffer.length - HALF_CHUNK_SIZE + 1];
        this.writeOffset = CHUNK_SIZE;
        this.readPos = 0;
        this.readLimit = 0;
        this.inflater = new StreamInflater();
        this.lzo = new unlzo();
        this.endOfStream = false;
    }

    public final void resetState() {
        this.writeOffset = CHUNK_SIZE;
        this.readPos = 0;
        this.readLimit = 0;
        this.inflater = new StreamInflater();
        this.lzo = new unlzo();
        this.endOfStream = false;
    }

    public final void flushPending() {
        if (this.endOfStream) {
            this.readChunk(this.buffer, 0, CHUNK_SIZE);
        }
    }

    public final byte[] saveState() {
        return this.inflater.saveState();
    }

    public final int restoreState(final byte[] array) {
        if (array == null) {
            return 0;
        }
        return this.inflater.inflater.streamLoad(array, array.length);
    }

    public final boolean readInto(final DecodeStep step) {
        this.read(this.scratch, 0, step.size());
        step.read(this.scratch, 0);
        return true;
    }

    public final boolean read(final byte[] array, final int n, final int n2) {
        final int a = this.available();
        if (a >= n2) {
            System.arraycopy(this.buffer, this.readPos, array, n, n2);
            this.readPos += n2;
            ReadMonitor.onReadComplete();
            return true;
        }
        System.arraycopy(this.buffer, this.readPos, array, n, a);
        this.readLimit = this.readPos;
        int n3 = n2 - a;
        int n4 = n + a;
        if (n3 >= CHUNK_SIZE) {
            while (n3 > 0) {
                final int readChunk = this.readChunk(array, n4, n3);
                n4 += readChunk;
                n3 -= readChunk;
            }
            ReadMonitor.onReadComplete();
            return true;
        }
        while (n3 > 0) {
            final int readChunk2;
            if ((readChunk2 = this.readChunk(this.buffer, 0, CHUNK_SIZE)) < 0) {
                return false;
            }
            this.readLimit = readChunk2;
            this.readPos = 0;
            final int min = Math.min(n3, readChunk2);
            System.arraycopy(this.buffer, this.readPos, array, n4, min);
            this.readPos += min;
            n4 += min;
            n3 -= min;
        }
        ReadMonitor.onReadComplete();
        return true;
    }

    private boolean readInternal(final byte[] array, final int n, final int n2, final boolean b) {
        final int a = this.available();
        if (a >= n2) {
            System.arraycopy(this.buffer, this.readPos, array, n, n2);
            this.readPos += n2;
            return true;
        }
        System.arraycopy(this.buffer, this.readPos, array, n, a);
        this.readLimit = this.readPos;
        int n3 = n2 - a;
        int n4 = n + a;
        if (n3 >= CHUNK_SIZE) {
            while (n3 > 0) {
                final int inflated = this.readChunk(array, n4, n3);
                n4 += inflated;
                n3 -= inflated;
            }
            return true;
        }
        while (n3 > 0) {
            this.inflater.setOutput(this.buffer, 0, n3);
            if (this.inflater.inflater.getRemaining() == 0) {
                final int blockLength = this.readBlockHeader();
                this.inflater.setInput(this.buffer, this.writeOffset, blockLength);
            }
            final int n5;
            if (b) {
                n5 = this.inflater.inflate();
            } else {
                n5 = n3;
            }
            this.readLimit = n5;
            this.readPos = 0;
            final int min = Math.min(n3, n5);
            System.arraycopy(this.buffer, this.readPos, array, n4, min);
            this.readPos += min;
            n4 += min;
            n3 -= min;
        }
        return true;
    }

    public final int readUnsignedByte() {
        this.read(this.scratch, 0, 1);
        return 0xFF & this.scratch[0];
    }

    public final byte readByte() {
        this.read(this.scratch, 0, 1);
        return this.scratch[0];
    }

    private void skipByte() {
        this.read(this.scratch, 0, 1);
    }

    private byte[] readShortPair() {
        final byte[] array = new byte[2];
        this.read(array, 0, 2);
        return array;
    }

    public final void readPair(final byte[] array) {
        this.read(array, 0, 2);
    }

    // Copies into the target array starting at index 0; the offset argument is not used.
    public final boolean readDirect(final byte[] array, final int n, final int n2) {
        final int a = this.available();
        if (a >= n2) {
            System.arraycopy(this.buffer, this.readPos, array, 0, n2);
            this.readPos += n2;
            return true;
        }
        System.arraycopy(this.buffer, this.readPos, array, 0, a);
        this.readLimit = this.readPos;
        int n3 = n2 - a;
        int n4 = 0 + a;
        if (n3 >= CHUNK_SIZE) {
            while (n3 > 0) {
                final int readLzoInto = this.readLzoInto(array, n4);
                n4 += readLzoInto;
                n3 -= readLzoInto;
            }
            return true;
        }
        while (n3 > 0) {
            final int readLzoInto2;
            if ((readLzoInto2 = this.readLzoInto(this.buffer, 0)) < 0) {
                return true;
            }
            this.readLimit = readLzoInto2;
            this.readPos = 0;
            final int min = Math.min(n3, readLzoInto2);
            System.arraycopy(this.buffer, this.readPos, array, n4, min);
            this.readPos += min;
            n4 += min;
            n3 -= min;
        }
        return true;
    }

    public final void setListener(final DecodeContext unusedListener) {
    }

    private boolean readIntoPrivate(final DecodeStep step) {
        this.readDirect(this.scratch, 0, step.size());
        step.read(this.scratch, 0);
        return true;
    }

    private boolean readIntoScratch(final DecodeStep step) {
        this.source.readBytes(this.scratch, 0, step.size());
        step.read(this.scratch, 0);
        return true;
    }

    public final void setSource(final ReadRSFX source) {
        this.source = source;
    }

    private int readLzoBlock() {
        this.source.readBytes(this.scratch, 0, 2);
        final int n = (0xFF & this.scratch[1]) << 8 | (0xFF & this.scratch[0]);
        this.source.readBytes(this.buffer, 0, n);
        unlzo.decompress(this.lzoBuffer, this.buffer, n);
        System.arraycopy(this.lzoBuffer, 0, this.buffer, HALF_CHUNK_SIZE, n);
        return n;
    }

    private boolean readRaw(final byte[] array, final int n) {
        this.source.readBytes(array, 0, n);
        return true;
    }

    private byte[] readLzoBlockBytes() {
        this.source.readBytes(this.scratch, 0, 2);
        final int n = (0xFF & this.scratch[1]) << 8 | (0xFF & this.scratch[0]);
        this.source.readBytes(this.buffer, 0, n);
        unlzo.decompress(this.lzoBuffer, this.buffer, n);
        System.arraycopy(this.lzoBuffer, 0, this.buffer, HALF_CHUNK_SIZE, n);
        return this.lzoBuffer;
    }

    private int readLzoInto(final byte[] array, final int n) {
        this.source.readBytes(this.scratch, 0, 2);
        final int n2 = (0xFF & this.scratch[1]) << 8 | (0xFF & this.scratch[0]);
        this.source.readBytes(this.buffer, 0, n2);
        final int a;
        System.arraycopy(this.lzoBuffer, 0, array, n, a = unlzo.decompress(this.lzoBuffer, this.buffer, n2));
        return a;
    }

    private int available() {
        return this.readLimit - this.readPos;
    }

    public final int readChunk(final byte[] array, final int n, final int n2) {
        this.inflater.setOutput(array, n, n2);
        if (this.inflater.inflater.getRemaining() == 0) {
            final int n3 = this.readBlockHeader();
            this.inflater.setInput(this.buffer, this.writeOffset, n3);
        }
        return this.inflater.inflate();
    }

    private int readDirectInternal(final byte[] array, final int n, final int n2, final boolean b) {
        this.inflater.setOutput(array, 0, n2);
        if (this.inflater.inflater.getRemaining() == 0) {
            final int n3 = this.readBlockHeader();
            this.inflater.setInput(this.buffer, this.writeOffset, n3);
        }
        final int n4;
        if (b) {
            n4 = this.inflater.inflate();
        } else {
            n4 = n2;
        }
        return n4;
    }

    private int readBlockHeader() {
        this.source.readBytes(this.scratch, 0, 2);
        final int n = (0xFF & this.scratch[1]) << 8 | (0xFF & this.scratch[0]);
        this.source.readBytes(this.buffer, this.writeOffset, n);
        this.endOfStream = (n == MAX_CHUNK_VALUE);
        return n;
    }
}
