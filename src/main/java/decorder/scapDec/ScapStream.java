/*
 * Serves reads of a byte stream made of blocks that come from a ReadRSFX source. Each block is
 * prefixed by a two-byte little-endian length and is decompressed either by a StreamInflater or by
 * unlzo. Decompressed bytes are staged in the first 131072 bytes of buffer, with readPos and
 * readLimit marking the unread window. Compressed block bytes are loaded at writeOffset, in the
 * upper part of the same array. Small reads are served from the staged window and refill it one
 * chunk at a time, while a leftover request of at least CHUNK_SIZE bytes decompresses straight
 * into the caller's array. setSource must be called before any read that reaches the source.
 */
package decorder.scapDec;

import decorder.wire.DecodeStep;
import monitor.ReadMonitor;

public final class ScapStream {
    /**
     * Largest value a two-byte length prefix can hold; a block of exactly this length sets
     * endOfStream.
     */
    private static int MAX_CHUNK_VALUE = 65535;
    private static int CHUNK_SIZE = 131072;
    private static int HALF_CHUNK_SIZE = 65536;
    private static int HEADER_SIZE = 3;
    /**
     * One array serves two roles: indices 0 to 131071 hold inflated output served by read, and
     * indices from writeOffset upward hold the compressed block fed to the inflater, so input and
     * output never overlap.
     */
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
        // 3 * 65536 - 1 = 196607 bytes, leaving 196607 - 131072 = 65535 bytes above writeOffset,
        // exactly room for the largest block a two-byte prefix can announce.
        this.buffer = new byte[3 * HALF_CHUNK_SIZE - 1];
        // 196607 - 65536 + 1 = 131072 bytes of LZO output space.
        this.lzoBuffer = new byte[this.buffer.length - HALF_CHUNK_SIZE + 1];
        // Compressed blocks are always loaded starting at this index.
        this.writeOffset = CHUNK_SIZE;
        this.readPos = 0;
        // readPos equal to readLimit means nothing is staged, so the first read goes to the
        // source.
        this.readLimit = 0;
        this.inflater = new StreamInflater();
        this.lzo = new unlzo();
        this.endOfStream = false;
    }

    /**
     * Returns to the just-constructed state with a fresh inflater and decoder; old buffer contents
     * stay in the array but available() becomes zero, so none are served again.
     */
    public final void resetState() {
        this.writeOffset = CHUNK_SIZE;
        this.readPos = 0;
        this.readLimit = 0;
        this.inflater = new StreamInflater();
        this.lzo = new unlzo();
        this.endOfStream = false;
    }

    /**
     * Only after a block of length 65535 was seen does this inflate once more into the staging
     * area; the returned count is discarded and readPos and readLimit are not updated.
     */
    public final void flushPending() {
        if (this.endOfStream) {
            this.readChunk(this.buffer, 0, CHUNK_SIZE);
        }
    }

    public final byte[] saveState() {
        return this.inflater.saveState();
    }

    /**
     * Null yields 0 without touching the inflater; otherwise the bytes go straight to the inner
     * InflaterEx, the same call StreamInflater.loadState makes.
     */
    public final int restoreState(final byte[] state) {
        if (state == null) {
            return 0;
        }
        return this.inflater.inflater.streamLoad(state, state.length);
    }

    /**
     * step.size() must not exceed the 500-byte scratch array, or the copy inside read throws
     * IndexOutOfBoundsException.
     */
    public final boolean readInto(final DecodeStep step) {
        this.read(this.scratch, 0, step.size());
        step.read(this.scratch, 0);
        return true;
    }

    /**
     * Returns false only when a refill of the staging area gets a negative count from inflate.
     */
    public final boolean read(final byte[] target, final int offset, final int length) {
        final int available = this.available();
        if (available >= length) {
            System.arraycopy(this.buffer, this.readPos, target, offset, length);
            this.readPos += length;
            ReadMonitor.onReadComplete();
            return true;
        }
        System.arraycopy(this.buffer, this.readPos, target, offset, available);
        // Marks the staged window as fully consumed, so available() is zero before any refill.
        this.readLimit = this.readPos;
        int remaining = length - available;
        int position = offset + available;
        // With 10 bytes staged and length 200000, 199990 bytes remain, so inflation writes
        // straight into target over as many calls as needed instead of passing through the
        // 131072-byte staging area.
        if (remaining >= CHUNK_SIZE) {
            while (remaining > 0) {
                final int inflated = this.readChunk(target, position, remaining);
                position += inflated;
                remaining -= inflated;
            }
            ReadMonitor.onReadComplete();
            return true;
        }
        while (remaining > 0) {
            final int inflated;
            // Refills the staging area with up to CHUNK_SIZE inflated bytes; any surplus beyond
            // this request stays staged for the next read.
            if ((inflated = this.readChunk(this.buffer, 0, CHUNK_SIZE)) < 0) {
                return false;
            }
            this.readLimit = inflated;
            this.readPos = 0;
            // If 6 bytes are still needed and 4000 were inflated, 6 are copied, leaving readPos at
            // 6 and readLimit at 4000.
            final int min = Math.min(remaining, inflated);
            System.arraycopy(this.buffer, this.readPos, target, position, min);
            this.readPos += min;
            position += min;
            remaining -= min;
        }
        ReadMonitor.onReadComplete();
        return true;
    }

    /**
     * Same staging logic as read but without the ReadMonitor notification; when inflate is false
     * the small-read loop takes remaining as the inflated count and copies from the start of
     * buffer without calling inflate.
     */
    private boolean readInternal(final byte[] target, final int offset, final int length, final boolean inflate) {
        final int available = this.available();
        if (available >= length) {
            System.arraycopy(this.buffer, this.readPos, target, offset, length);
            this.readPos += length;
            return true;
        }
        System.arraycopy(this.buffer, this.readPos, target, offset, available);
        this.readLimit = this.readPos;
        int remaining = length - available;
        int position = offset + available;
        if (remaining >= CHUNK_SIZE) {
            while (remaining > 0) {
                final int inflated = this.readChunk(target, position, remaining);
                position += inflated;
                remaining -= inflated;
            }
            return true;
        }
        while (remaining > 0) {
            // The output window is sized to remaining rather than CHUNK_SIZE, so nothing beyond
            // the current request is staged.
            this.inflater.setOutput(this.buffer, 0, remaining);
            if (this.inflater.inflater.getRemaining() == 0) {
                final int blockLength = this.readBlockHeader();
                this.inflater.setInput(this.buffer, this.writeOffset, blockLength);
            }
            final int inflated;
            if (inflate) {
                inflated = this.inflater.inflate();
            } else {
                inflated = remaining;
            }
            this.readLimit = inflated;
            this.readPos = 0;
            final int min = Math.min(remaining, inflated);
            System.arraycopy(this.buffer, this.readPos, target, position, min);
            this.readPos += min;
            position += min;
            remaining -= min;
        }
        return true;
    }

    public final int readUnsignedByte() {
        this.read(this.scratch, 0, 1);
        // Masking turns the signed byte into 0 to 255, e.g. -1 becomes 255.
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
        final byte[] pair = new byte[2];
        this.read(pair, 0, 2);
        return pair;
    }

    public final void readPair(final byte[] pair) {
        this.read(pair, 0, 2);
    }

    // Copies into the target array starting at index 0; the offset argument is not used.
    public final boolean readDirect(final byte[] target, final int offset, final int length) {
        // Same staging scheme as read, but each refill decodes one LZO block through readLzoInto
        // instead of the inflater.
        final int available = this.available();
        if (available >= length) {
            System.arraycopy(this.buffer, this.readPos, target, 0, length);
            this.readPos += length;
            return true;
        }
        System.arraycopy(this.buffer, this.readPos, target, 0, available);
        this.readLimit = this.readPos;
        int remaining = length - available;
        int position = 0 + available;
        if (remaining >= CHUNK_SIZE) {
            while (remaining > 0) {
                final int decompressed = this.readLzoInto(target, position);
                position += decompressed;
                remaining -= decompressed;
            }
            return true;
        }
        while (remaining > 0) {
            final int decompressed;
            if ((decompressed = this.readLzoInto(this.buffer, 0)) < 0) {
                return true;
            }
            this.readLimit = decompressed;
            this.readPos = 0;
            final int min = Math.min(remaining, decompressed);
            System.arraycopy(this.buffer, this.readPos, target, position, min);
            this.readPos += min;
            position += min;
            remaining -= min;
        }
        return true;
    }

    /**
     * Body is empty; the argument is not stored.
     */
    public final void setListener(final DecodeContext unusedListener) {
    }

    /**
     * Like readInto, but the bytes come through the LZO path of readDirect.
     */
    private boolean readIntoPrivate(final DecodeStep step) {
        this.readDirect(this.scratch, 0, step.size());
        step.read(this.scratch, 0);
        return true;
    }

    /**
     * Reads step.size() bytes from the source as they are, with no decompression and no use of the
     * staged window.
     */
    private boolean readIntoScratch(final DecodeStep step) {
        this.source.readBytes(this.scratch, 0, step.size());
        step.read(this.scratch, 0);
        return true;
    }

    public final void setSource(final ReadRSFX source) {
        this.source = source;
    }

    /**
     * The length is little-endian: prefix bytes 0x34 0x12 give 0x1234 = 4660. That many compressed
     * bytes are loaded at buffer index 0 and decoded into lzoBuffer, then the first length bytes
     * of lzoBuffer are copied to buffer index 65536.
     */
    private int readLzoBlock() {
        this.source.readBytes(this.scratch, 0, 2);
        final int length = (0xFF & this.scratch[1]) << 8 | (0xFF & this.scratch[0]);
        this.source.readBytes(this.buffer, 0, length);
        unlzo.decompress(this.lzoBuffer, this.buffer, length);
        System.arraycopy(this.lzoBuffer, 0, this.buffer, HALF_CHUNK_SIZE, length);
        return length;
    }

    private boolean readRaw(final byte[] target, final int length) {
        this.source.readBytes(target, 0, length);
        return true;
    }

    /**
     * Same steps as readLzoBlock, but hands back lzoBuffer itself, whose contents the next LZO
     * decode overwrites.
     */
    private byte[] readLzoBlockBytes() {
        this.source.readBytes(this.scratch, 0, 2);
        final int length = (0xFF & this.scratch[1]) << 8 | (0xFF & this.scratch[0]);
        this.source.readBytes(this.buffer, 0, length);
        unlzo.decompress(this.lzoBuffer, this.buffer, length);
        System.arraycopy(this.lzoBuffer, 0, this.buffer, HALF_CHUNK_SIZE, length);
        return this.lzoBuffer;
    }

    /**
     * Copies exactly the count unlzo.decompress returns, so the caller advances by decompressed
     * bytes rather than by the compressed length.
     */
    private int readLzoInto(final byte[] target, final int offset) {
        this.source.readBytes(this.scratch, 0, 2);
        final int length = (0xFF & this.scratch[1]) << 8 | (0xFF & this.scratch[0]);
        this.source.readBytes(this.buffer, 0, length);
        final int decompressed;
        System.arraycopy(this.lzoBuffer, 0, target, offset, decompressed = unlzo.decompress(this.lzoBuffer, this.buffer, length));
        return decompressed;
    }

    /**
     * Number of staged bytes not yet handed out.
     */
    private int available() {
        return this.readLimit - this.readPos;
    }

    /**
     * A new compressed block is loaded only when the inflater has used up all input of the
     * previous one, so one block can be inflated across several calls; returns inflate's count, or
     * -1 on a format error.
     */
    public final int readChunk(final byte[] target, final int offset, final int length) {
        this.inflater.setOutput(target, offset, length);
        if (this.inflater.inflater.getRemaining() == 0) {
            final int blockLength = this.readBlockHeader();
            this.inflater.setInput(this.buffer, this.writeOffset, blockLength);
        }
        return this.inflater.inflate();
    }

    /**
     * Writes at target index 0 whatever offset is; with inflate false it returns length without
     * producing output.
     */
    private int readDirectInternal(final byte[] target, final int offset, final int length, final boolean inflate) {
        this.inflater.setOutput(target, 0, length);
        if (this.inflater.inflater.getRemaining() == 0) {
            final int blockLength = this.readBlockHeader();
            this.inflater.setInput(this.buffer, this.writeOffset, blockLength);
        }
        final int inflated;
        if (inflate) {
            inflated = this.inflater.inflate();
        } else {
            inflated = length;
        }
        return inflated;
    }

    /**
     * Loads the block at writeOffset, where up to 65535 bytes fit; a length of exactly 65535 sets
     * endOfStream and any other length clears it.
     */
    private int readBlockHeader() {
        this.source.readBytes(this.scratch, 0, 2);
        final int length = (0xFF & this.scratch[1]) << 8 | (0xFF & this.scratch[0]);
        this.source.readBytes(this.buffer, this.writeOffset, length);
        this.endOfStream = (length == MAX_CHUNK_VALUE);
        return length;
    }
}
