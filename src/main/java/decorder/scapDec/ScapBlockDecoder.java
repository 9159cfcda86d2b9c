/*
 * Decodes a stream of screen updates into 16 by 16 pixel RGB blocks and passes each block to the
 * renderer. decodeFrames reads each update region from the channel and splits it into horizontal
 * bands whose height is a multiple of 16. For each band, decodeRegion first feeds length-prefixed
 * JPEG segments from the reader to the JppDec instance, then walks the band's blocks in row-major
 * order. Each block starts with a mode byte that selects a solid colour, a palette-indexed image,
 * or a JPEG image that may be overlaid with palette-coloured pixels, runs and rectangles. Two
 * colour caches and the last solid colour carry over from block to block, so blocks must be
 * decoded in stream order; resetState clears them, and getPaletteCaches/setPaletteCaches save and
 * restore them as a 147-byte snapshot.
 */
package decorder.scapDec;

import decorder.frame2.Point2;
import decorder.wire.BlockHeader;
import decorder.wire.FrameRegion;
import java.util.Arrays;

/**
 * Uses the inherited channel for mode and palette bytes, reader for JPEG segments and renderer for
 * drawing; one instance holds the cache state of one stream.
 */
public final class ScapBlockDecoder extends Decoder {
    private byte[] inputBuf;
    private long streamPosition;
    /**
     * Colour used by solid blocks (palette size 0 or 1). It keeps its value across blocks, so a
     * mode-0 block repeats the previous solid colour.
     */
    private byte[] lastColor;
    private int bufferSize;
    private byte[] outputBuf;
    /**
     * Cache behind the palettes of modes below 253: 32 entries of 3 bytes, the 96 bytes saved in a
     * snapshot.
     */
    private PaletteCache.ByteOps paletteA;
    /**
     * Cache behind the mode-255 overlay colours: 16 entries of 3 bytes, the 48 bytes saved in a
     * snapshot.
     */
    private PaletteCache.ByteOps paletteB;
    private int tileCount;
    private int tileRows;
    private int tileCols;
    private int blockCount;
    private int rowCount;
    private int colCount;
    /**
     * Target pixel count per band in decodeFrames: band height is this divided by the region
     * width, rounded up to a multiple of 16.
     */
    private static int CHUNK_BUDGET = 262144;
    /**
     * A JPEG segment of exactly this length means another length-prefixed segment follows.
     */
    private static int MAX_CHUNK_LENGTH = 65535;
    private static int MAX_PIXEL_SPAN = 131072;
    /**
     * Only the first two bytes are used, to hold the little-endian segment length.
     */
    private byte[] lengthBuf = new byte[500];
    private byte[] chunkBuf = new byte[196607];
    private int chunkOffset;
    private byte[] blockBuf = new byte[768];
    /**
     * Receives JPEG segments through setJpgData in decodeRegion and writes decoded pixels into
     * blocks for modes 254 and 255.
     */
    JppDec jppDecoder;
    private int frameIndex;
    /**
     * Reused for every region read in decodeFrames. tileRegion copies its X range and is moved
     * down the region band by band.
     */
    private FrameRegion currentRegion = new FrameRegion();
    private BlockHeader tileRegion = new BlockHeader();
    private int pendingLength;
    private byte[] workBuf;
    private int workLength;

    /**
     * Starts with empty caches and with all three lastColor bytes set to 0xFF, so a solid block
     * decoded before any colour has been sent uses 0xFF in every channel.
     */
    public ScapBlockDecoder() {
        this.lastColor = new byte[3];
        this.jppDecoder = new JppDec(this);
        this.paletteA = new PaletteCache.ByteOps(32);
        this.paletteB = new PaletteCache.ByteOps(16);
        this.bufferSize = 0;
        this.lastColor[0] = -1;
        this.lastColor[1] = -1;
        this.lastColor[2] = -1;
        this.level = 74;
    }

    /**
     * Restores the constructor's state for the caches, lastColor and level but keeps the same
     * JppDec. bufferSize returns to 0, so the next initialize allocates buffer again.
     */
    public final void resetState() {
        this.paletteA = new PaletteCache.ByteOps(32);
        this.paletteB = new PaletteCache.ByteOps(16);
        this.bufferSize = 0;
        this.lastColor[0] = -1;
        this.lastColor[1] = -1;
        this.lastColor[2] = -1;
        this.level = 74;
    }

    // cache A, cache B and the last solid colour, for a seek snapshot
    public final byte[] getPaletteCaches() {
        // Layout: bytes 0-95 hold cache A (32 colours), 96-143 hold cache B (16 colours), and
        // 144-146 hold lastColor. setPaletteCaches reads the same offsets.
        byte[] data = new byte[147];
        System.arraycopy(this.paletteA.getSource(), 0, data, 0, 96);
        System.arraycopy(this.paletteB.getSource(), 0, data, 96, 48);
        System.arraycopy(this.lastColor, 0, data, 144, 3);
        return data;
    }

    /**
     * Expects at least 147 bytes in the getPaletteCaches layout and copies them into the arrays
     * the caches return from getSource.
     */
    public final void setPaletteCaches(byte[] data) {
        System.arraycopy(data, 0, this.paletteA.getSource(), 0, 96);
        System.arraycopy(data, 96, this.paletteB.getSource(), 0, 48);
        System.arraycopy(data, 144, this.lastColor, 0, 3);
    }

    /**
     * Adds 1% plus 8 bytes of slack: 292864 becomes 292864 + 2928 + 8 = 295800.
     */
    private static int ensureBuffer(int size) {
        return size + (size / 100) + 8;
    }

    private static boolean hasCapacity() {
        return true;
    }

    private boolean initialize() {
        // With sizeFactor 1, bufferLength becomes 295800 and the doubled size 585728, so buffer
        // holds 881528 bytes. The buffer is reallocated only when the doubled size differs from
        // the stored bufferSize.
        int size = 292864 * this.renderer.sizeFactor;
        this.bufferLength = ensureBuffer(size);
        size <<= 1;
        if (size != this.bufferSize) {
            this.bufferSize = size;
            this.buffer = new byte[this.bufferLength + this.bufferSize];
        }
        return true;
    }

    @Override
    public final void decodeFrames(Point2 point) {
        // point.z gives how many regions follow in the channel. Each region is decoded fully, then
        // shown or updated on the canvas.
        int remaining = point.z;
        while (remaining-- > 0) {
            this.channel.readInto(this.currentRegion);
            this.tileRegion.startX = this.currentRegion.startX;
            this.tileRegion.endX = this.currentRegion.endX;
            this.tileRegion.startY = 0;
            this.tileRegion.endY = 0;
            // Rounds the band height up to a multiple of 16 so a band never splits a 16-row block.
            // Width 1000 gives 262144/1000 = 262, plus 15 is 277, masked down to 272 rows.
            // getWidth() must be non-zero here, because the division would otherwise throw.
            int rowsPerChunk = (CHUNK_BUDGET / this.tileRegion.getWidth() + 15) & -16;
            this.tileRegion.startY = this.currentRegion.startY;
            while (this.tileRegion.startY < this.currentRegion.endY) {
                // The last band is clipped to the region's bottom edge, so it may be shorter and
                // not a multiple of 16.
                this.tileRegion.endY = Math.min(this.tileRegion.startY + rowsPerChunk, this.currentRegion.endY);
                decodeRegion(this.tileRegion);
                this.tileRegion.startY += rowsPerChunk;
            }
            // Mode 1 calls showRegion; any other mode calls updateRegion with false. Either call
            // happens once per region, after all of its bands are drawn.
            if (getMode() == 1) {
                this.renderer.view.canvas.showRegion(this.currentRegion);
            } else {
                this.renderer.view.canvas.updateRegion(this.currentRegion, false);
            }
        }
    }

    private void decodeRegion(BlockHeader chunk) {
        // The band's JPEG data comes from reader, while the mode bytes and palette data of its
        // blocks come from channel.
        this.reader.readBytes(this.lengthBuf, 0, 2);
        // Two bytes, low byte first: 0x10 then 0x27 gives 0x2710 = 10000 bytes.
        int chunkLen = (this.lengthBuf[1] & 0xFF) << 8 | this.lengthBuf[0] & 0xFF;
        if (chunkLen < 0 || chunkLen > MAX_CHUNK_LENGTH) {
            return;
        }
        this.reader.readBytes(this.chunkBuf, 0, chunkLen);
        this.jppDecoder.setJpgData(this.chunkBuf, chunkLen);
        // A full-length segment means more data follows, so 70000 bytes arrive as 65535 then 4465.
        // A payload of exactly 65535 bytes needs a trailing zero-length segment to end the loop.
        // Every segment goes to setJpgData in stream order.
        while (chunkLen == MAX_CHUNK_LENGTH) {
            this.reader.readBytes(this.lengthBuf, 0, 2);
            chunkLen = (this.lengthBuf[1] & 0xFF) << 8 | this.lengthBuf[0] & 0xFF;
            this.reader.readBytes(this.chunkBuf, 0, chunkLen);
            this.jppDecoder.setJpgData(this.chunkBuf, chunkLen);
        }
        BlockHeader rowBlock = new BlockHeader();
        rowBlock.startY = chunk.startY;
        // Blocks are visited left to right, then top to bottom, and edge blocks are clipped: a
        // 40-pixel-wide band yields widths 16, 16 and 8. The order matters because each
        // decodeBlock reads channel sequentially and may change the shared caches.
        while (rowBlock.startY < chunk.endY) {
            rowBlock.endY = Math.min(rowBlock.startY + 16, chunk.endY);
            rowBlock.startX = chunk.startX;
            while (rowBlock.startX < chunk.endX) {
                rowBlock.endX = Math.min(rowBlock.startX + 16, chunk.endX);
                decodeBlock(rowBlock);

                rowBlock.startX += 16;
            }

            rowBlock.startY += 16;
        }
        // After the band's blocks, when the channel reports endOfStream, it reads up to
        // MAX_PIXEL_SPAN bytes into its own buffer.
        if (this.channel.endOfStream) {
            this.channel.readChunk(this.channel.buffer, 0, MAX_PIXEL_SPAN);
        }
    }

    private static void noOp() {
    }

    // Modes below 253 are palette coded, 254 and 255 go through the JPEG decoder.
    private byte[] decodeBlock(BlockHeader tile) {
        // A fresh 768-byte block (16*16*3) is filled and then drawn. Pixels are packed with a row
        // stride of width*3, not 48, so a clipped 8-pixel-wide tile uses 24 bytes per row. Mode
        // 253 matches no branch and draws an all-zero block.
        byte[] block = new byte[768];
        int width = tile.getWidth();
        int height = tile.getHeight();
        int mode = this.channel.readUnsignedByte();
        if (mode < 253) {
            // Mode 0 changes no palette state and reuses lastColor. The low six bits give the
            // palette size. Bit 7 matters only for size 1, where it selects a cached colour by
            // index instead of three literal bytes.
            if (mode != 0) {
                int paletteSize;
                if ((paletteSize = mode & 63) == 1) {
                    if ((mode & 128) > 0) {
                        System.arraycopy(this.paletteA.getSource(), this.channel.readUnsignedByte() * 3, this.lastColor, 0, 3);
                    } else {
                        this.channel.read(this.lastColor, 0, 3);
                    }
                } else {
                    // One flag bit per entry, packed low byte first into an int from ceil(size/8)
                    // bytes. For example, 10 entries read 2 bytes, and bit i of flags describes
                    // entry i.
                    byte[] packed = new byte[(paletteSize + 7) / 8];
                    this.channel.read(packed, 0, packed.length);
                    int flags = 0;
                    int i = 0;
                    for (int shift = 0; shift < 32 && packed.length > i; shift += 8, i++) {
                        flags |= (packed[i] & 0xFF) << shift;
                    }
                    final byte[] palette = this.paletteA.getPalette();
                    final boolean[] reused = new boolean[32];
                    int added = 0;
                    final byte[] addedColors = new byte[96];
                    int index = 0;
                    int entry = 0;
                    while (entry < paletteSize) {
                        // Flag 1 reads a new colour straight into the working palette and also
                        // queues it for the cache. Flag 0 reads a cache index, marks that entry
                        // reused and copies its colour from the cache.
                        if ((flags & 0x1) != 0x0) {
                            this.channel.read(palette, index, 3);
                            System.arraycopy(palette, index, addedColors, added * 3, 3);
                            ++added;
                            index += 3;
                        } else {
                            final int sourceIndex = this.channel.readUnsignedByte();
                            reused[sourceIndex] = true;
                            System.arraycopy(this.paletteA.getSource(), sourceIndex * 3, palette, index, 3);
                            index += 3;
                        }
                        entry++;
                        flags >>= 1;
                    }
                    // rebuild receives the new colours and the set of cache entries this block
                    // used, so cache contents depend on every earlier block having been decoded in
                    // order.
                    this.paletteA.rebuild(addedColors, added, reused);
                }
            }
            // Sizes 0 and 1 both fill the block with lastColor.
            int paletteSize = mode & 63;
            if (paletteSize <= 1) {
                // Fills by doubling the filled prefix (3, 6, 12 … 384, 768 bytes), covering all
                // 256 pixels whatever the tile size.
                System.arraycopy(this.lastColor, 0, block, 0, 3);
                System.arraycopy(block, 0, block, 3, 3);
                System.arraycopy(block, 0, block, 6, 6);
                System.arraycopy(block, 0, block, 12, 12);
                System.arraycopy(block, 0, block, 24, 24);
                System.arraycopy(block, 0, block, 48, 48);
                System.arraycopy(block, 0, block, 96, 96);
                System.arraycopy(block, 0, block, 192, 192);
                System.arraycopy(block, 0, block, 384, 384);
            } else {
                int pixels = width * height;
                int outPos = 0;
                int bits;
                // The index width is the smallest bit count that covers the palette size: 2
                // colours use 1 bit, 3-4 use 2, 5-8 use 3, 9-16 use 4, and larger sizes use 5.
                if (paletteSize == 2) {
                    bits = 1;
                } else if (paletteSize <= 4) {
                    bits = 2;
                } else if (paletteSize <= 8) {
                    bits = 3;
                } else if (paletteSize <= 16) {
                    bits = 4;
                } else {
                    bits = 5;
                }

                final long mask = (1 << bits) - 1;
                long value = 0;
                int bitPos = 0;
                // Indices are packed least-significant bit first and cross byte boundaries, and a
                // byte is read only when fewer bits than needed remain. With 3 bits, the first
                // byte yields pixels 0 and 1 and leaves 2 bits. The next byte is shifted left by
                // 2, so pixel 2 takes those 2 bits plus one new bit.
                while (pixels-- > 0) {
                    if (bitPos < bits) {
                        value |= (long) this.channel.readUnsignedByte() << bitPos;
                        bitPos += 8;
                    }
                    System.arraycopy(this.paletteA.getPalette(), (int) (value & mask) * 3, block, outPos, 3);
                    outPos += 3;
                    value >>= bits;
                    bitPos -= bits;
                }
            }
        } else if (mode == 254) {
            // Mode 254 is JPEG only. Mode 255 passes false and then paints overlay data on top of
            // the JPEG pixels.
            this.jppDecoder.decodeRow(width, height, block, true);
        } else if (mode == 255) {
            this.jppDecoder.decodeRow(width, height, block, false);
            // Overlay colour count; zero leaves the JPEG pixels unchanged. The 48-byte colors
            // array holds up to 16 colours.
            final int colorCount = this.channel.readUnsignedByte();
            if (colorCount > 0) {
                final byte[] colors = new byte[48];
                byte[] packed = new byte[(colorCount + 7) / 8];
                this.channel.read(packed, 0, packed.length);
                long value = 0;
                int shift = 0;
                // The flag bits are collected into a long from up to 8 bytes, with bit i
                // describing colour i.
                for (int i = 0; i < 64 && packed.length > shift + 0; i += 8, shift++) {
                    value |= (long) (packed[shift + 0] & 0xFF) << i;
                }
                boolean[] reused = new boolean[16];
                int readIndex = 0, writeIndex = 0;
                byte[] newPalette = new byte[48];
                for (int i = 0; i < colorCount; i++) {
                    // Unlike the cache A path, colours here go into the local colors list in entry
                    // order whether new or reused. Only the new ones are queued for cache B's
                    // rebuild.
                    if ((value & 1) != 0) {
                        this.channel.read(colors, readIndex, 3);
                        System.arraycopy(colors, readIndex, newPalette, writeIndex * 3, 3);
                        writeIndex++;
                    } else {
                        int index;
                        reused[index = this.channel.readUnsignedByte()] = true;
                        System.arraycopy(this.paletteB.getSource(), index * 3, colors, readIndex, 3);
                    }
                    readIndex += 3;
                    value >>= 1;
                }
                this.paletteB.rebuild(newPalette, writeIndex, reused);
                final int rowStride = width * 3;
                final byte[] pixelCounts = new byte[16];
                final byte[] rectCounts = new byte[16];
                final byte[] columnRunCounts = new byte[16];
                final byte[] rowRunCounts = new byte[16];
                final byte[] tileRow = new byte[48];
                // Four tables of per-colour counts are read in this order: single pixels,
                // horizontal runs, vertical runs, rectangles. All counts are read before any
                // positions.
                this.fillRun(colorCount, pixelCounts);
                this.fillRun(colorCount, rowRunCounts);
                this.fillRun(colorCount, columnRunCounts);
                this.fillRun(colorCount, rectCounts);
                int lengths = 0;
                // Each single pixel is a position byte whose high nibble is the row and low nibble
                // the column within the tile.
                for (int i = 0; i < colorCount; ++i) {
                    final int count;
                    if ((count = pixelCounts[i] & 0xFF) > 0) {
                        final int colorOffset = i * 3;
                        for (int k = count; k > 0; --k) {
                            final int position = this.channel.readUnsignedByte();
                            System.arraycopy(colors, colorOffset, block, pixelOffset(position, rowStride), 3);
                        }
                    }
                }
                // Horizontal runs come in pairs that share one length byte. The first run reads a
                // position and the length byte and uses the low nibble plus one; the second reads
                // only a position and uses the high nibble plus one. Byte 0x52 gives runs of 3 and
                // 6 pixels. flagBits carries over from one colour to the next.
                int flagBits = 0;
                for (int i = 0; i < colorCount; ++i) {
                    final int count;
                    if ((count = rowRunCounts[i] & 0xFF) > 0) {
                        final int colorOffset = i * 3;
                        // tileRow holds 16 copies of the colour, so a run of up to 16 pixels is a
                        // single array copy.
                        for (int j = 0; j < 16; ++j) {
                            System.arraycopy(colors, colorOffset, tileRow, j * 3, 3);
                        }
                        for (int k = count; k > 0; --k) {
                            if (flagBits == 0) {
                                final int offset = pixelOffset(this.channel.readUnsignedByte(), rowStride);
                                lengths = this.channel.readUnsignedByte();
                                System.arraycopy(tileRow, 0, block, offset, 3 * (lengths & 0xF) + 3);
                                flagBits = 1;
                            } else {
                                final int offset = pixelOffset(this.channel.readUnsignedByte(), rowStride);
                                System.arraycopy(tileRow, 0, block, offset, 3 * (lengths >> 4) + 3);
                                flagBits = 0;
                            }
                        }
                    }
                }
                // flagBits is not reset here. If the horizontal runs ended on the first run of a
                // pair, the first vertical run reads only a position and uses the high nibble of
                // the last horizontal length byte.
                for (int i = 0; i < colorCount; ++i) {
                    final int count;
                    if ((count = columnRunCounts[i] & 0xFF) > 0) {
                        final int colorOffset = i * 3;
                        for (int k = count; k > 0; --k) {
                            if (flagBits == 0) {
                                final int offset = pixelOffset(this.channel.readUnsignedByte(), rowStride);
                                // A vertical run sets one pixel per line, stepping rowStride bytes
                                // down, for nibble-plus-one lines.
                                final int lines = ((lengths = this.channel.readUnsignedByte()) & 0xF) + 1;
                                for (int line = 0; line < lines; ++line) {
                                    System.arraycopy(colors, colorOffset, block, offset + line * rowStride, 3);
                                }
                                flagBits = 1;
                            } else {
                                final int offset = pixelOffset(this.channel.readUnsignedByte(), rowStride);
                                final int lines = (lengths >> 4) + 1;
                                for (int line = 0; line < lines; ++line) {
                                    System.arraycopy(colors, colorOffset, block, offset + line * rowStride, 3);
                                }
                                flagBits = 0;
                            }
                        }
                    }
                }
                // Each rectangle has its own size byte, read before its position. The low nibble
                // is width minus one and the high nibble height minus one, so 0x31 paints 2 pixels
                // wide by 4 rows.
                for (int i = 0; i < colorCount; ++i) {
                    final int count;
                    if ((count = rectCounts[i] & 0xFF) > 0) {
                        final int colorOffset = i * 3;
                        for (int j = 0; j < 16; ++j) {
                            System.arraycopy(colors, colorOffset, tileRow, j * 3, 3);
                        }
                        for (int k = count; k > 0; --k) {
                            final int span = (lengths = this.channel.readUnsignedByte()) & 0xF;
                            final int rowBytes = 3 * (span + 1);
                            final int lines = (lengths >> 4) + 1;
                            final int offset = pixelOffset(this.channel.readUnsignedByte(), rowStride);
                            for (int line = 0; line < lines; ++line) {
                                System.arraycopy(tileRow, 0, block, offset + line * rowStride, rowBytes);
                            }
                        }
                    }
                }
            }
        }
        // The tile tells the renderer where the block goes and how large it is. The method's
        // return value is always null.
        this.renderer.drawBlock(block, 0, tile);
        return null;
    }

    /**
     * Runs the same packed-index loop as decodeBlock, writing count pixels into dst from cache A's
     * palette, and returns null. bitsPerIndex is compared as a palette size: 2 gives 1 bit, up to
     * 4 gives 2, and so on.
     */
    private byte[] unpackIndices(byte[] dst, int count, int bitsPerIndex) {
        int bits;
        if (bitsPerIndex == 2) {
            bits = 1;
        } else if (bitsPerIndex <= 4) {
            bits = 2;
        } else if (bitsPerIndex <= 8) {
            bits = 3;
        } else if (bitsPerIndex <= 16) {
            bits = 4;
        } else {
            bits = 5;
        }
        long mask = (1 << bits) - 1;
        long value = 0;
        int bitPos = 0;
        int outPos = 0;
        while (count-- > 0) {
            if (bitPos < bits) {
                value |= (long) this.channel.readUnsignedByte() << bitPos;
                bitPos += 8;
            }
            int index = (int) (value & mask);
            System.arraycopy(this.paletteA.getPalette(), index * 3, dst, outPos, 3);
            outPos += 3;
            value >>= bits;
            bitPos -= bits;
        }
        return null;
    }

    /**
     * Fills the 768 bytes of dst with 256 copies of the first three bytes of src by doubling the
     * copied prefix.
     */
    private static void replicatePattern(byte[] dst, byte[] src, int unused) {
        System.arraycopy(src, 0, dst, 0, 3);
        System.arraycopy(dst, 0, dst, 3, 3);
        System.arraycopy(dst, 0, dst, 6, 6);
        System.arraycopy(dst, 0, dst, 12, 12);
        System.arraycopy(dst, 0, dst, 24, 24);
        System.arraycopy(dst, 0, dst, 48, 48);
        System.arraycopy(dst, 0, dst, 96, 96);
        System.arraycopy(dst, 0, dst, 192, 192);
        System.arraycopy(dst, 0, dst, 384, 384);
    }

    /**
     * Performs the palette update and pixel fill of a mode below 253, as decodeBlock does, but
     * writes into dst. Mode 0 changes no palette state and paints lastColor.
     */
    private byte[] decodeTile(byte[] dst, int width, int height, int mode) {
        int count;
        if (mode != 0) {
            if ((count = mode & 63) == 1) {
                if ((mode & 128) > 0) {
                    System.arraycopy(this.paletteA.getSource(), this.channel.readUnsignedByte() * 3, this.lastColor, 0, 3);
                } else {
                    this.channel.read(this.lastColor, 0, 3);
                }
            } else {
                final int byteCount;
                final byte[] packed = new byte[byteCount = (count + 7) / 8];
                this.channel.read(packed, 0, byteCount);
                int flags = 0;
                int i = 0;
                for (int j = 0; j < 32 && packed.length > i; j += 8, ++i) {
                    flags |= (packed[i] & 0xFF) << j;
                }
                final byte[] palette = this.paletteA.getPalette();
                final boolean[] reused = new boolean[32];
                int added = 0;
                final byte[] addedColors = new byte[96];
                int offset = 0;
                int entry = 0;
                while (entry < count) {
                    if ((flags & 0x1) != 0x0) {
                        this.channel.read(palette, offset, 3);
                        System.arraycopy(palette, offset, addedColors, added * 3, 3);
                        ++added;
                        offset += 3;
                    } else {
                        final int sourceIndex = this.channel.readUnsignedByte();
                        reused[sourceIndex] = true;
                        System.arraycopy(this.paletteA.getSource(), sourceIndex * 3, palette, offset, 3);
                        offset += 3;
                    }
                    ++entry;
                    flags >>= 1;
                }
                this.paletteA.rebuild(addedColors, added, reused);
            }
        }
        if ((count = mode & 63) <= 1) {
            System.arraycopy(this.lastColor, 0, dst, 0, 3);
            System.arraycopy(dst, 0, dst, 3, 3);
            System.arraycopy(dst, 0, dst, 6, 6);
            System.arraycopy(dst, 0, dst, 12, 12);
            System.arraycopy(dst, 0, dst, 24, 24);
            System.arraycopy(dst, 0, dst, 48, 48);
            System.arraycopy(dst, 0, dst, 96, 96);
            System.arraycopy(dst, 0, dst, 192, 192);
            System.arraycopy(dst, 0, dst, 384, 384);
        } else {
            int pixels = width * height;
            int outPos = 0;
            final int bits;
            if (count == 2) {
                bits = 1;
            } else if (count <= 4) {
                bits = 2;
            } else if (count <= 8) {
                bits = 3;
            } else if (count <= 16) {
                bits = 4;
            } else {
                bits = 5;
            }
            final long mask = (1 << bits) - 1;
            long value = 0;
            int bitPos = 0;
            // Writes width*height pixels into dst with no row padding, so dst's row stride is
            // width*3.
            while (pixels-- > 0) {
                if (bitPos < bits) {
                    value |= (long) this.channel.readUnsignedByte() << bitPos;
                    bitPos += 8;
                }
                final int index = (int) (value & mask);
                System.arraycopy(this.paletteA.getPalette(), index * 3, dst, outPos, 3);
                outPos += 3;
                value >>= bits;
                bitPos -= bits;
            }
        }
        return null;
    }

    // A value of 255 introduces a run: the fill value followed by the run length.
    private byte[] fillRun(int count, byte[] dst) {
        // Reads one count per colour into dst[0..count). With count 5 and bytes 255, 2, 3, 7, 1,
        // slots 0-2 become 2, slot 3 becomes 7 and slot 4 becomes 1. A literal 255 cannot be
        // stored. A run length of 0 writes nothing, and the next value is read for the same slot.
        for (int i = 0; i < count; i++) {
            int value = this.channel.readUnsignedByte();
            if (value == 255) {
                int runValue = this.channel.readUnsignedByte();
                int runLength = this.channel.readUnsignedByte();
                Arrays.fill(dst, i, i + runLength, (byte) runValue);
                i += runLength - 1;
            } else {
                dst[i] = (byte) value;
            }
        }
        return null;
    }

    /**
     * Performs the mode-255 path on a block: JPEG pixels first, then overlay colours from cache B,
     * then the four kinds of overlay drawn with row stride width*3. It reads the stream in the
     * same order as decodeBlock does.
     */
    private void decodeSubBlock(byte[] block, final int width, final int height) {
        this.jppDecoder.decodeRow(width, height, block, false);
        final int colorCount;
        if ((colorCount = this.channel.readUnsignedByte()) > 0) {
            final byte[] colors = new byte[48];
            byte[] packed = new byte[(colorCount + 7) / 8];
            this.channel.read(packed, 0, packed.length);
            long value = 0;
            int shift = 0;
            for (int i = 0; i < 64 && packed.length > shift + 0; i += 8, shift++) {
                value |= (long) (packed[shift + 0] & 0xFF) << i;
            }
            boolean[] reused = new boolean[16];
            int readIndex = 0, writeIndex = 0;
            byte[] newPalette = new byte[48];
            for (int i = 0; i < colorCount; i++) {
                if ((value & 1) != 0) {
                    this.channel.read(colors, readIndex, 3);
                    System.arraycopy(colors, readIndex, newPalette, writeIndex * 3, 3);
                    writeIndex++;
                } else {
                    int index;
                    reused[index = this.channel.readUnsignedByte()] = true;
                    System.arraycopy(this.paletteB.getSource(), index * 3, colors, readIndex, 3);
                }
                readIndex += 3;
                value >>= 1;
            }
            this.paletteB.rebuild(newPalette, writeIndex, reused);
            final int rowStride = width * 3;
            final byte[] pixelCounts = new byte[16];
            final byte[] rectCounts = new byte[16];
            final byte[] columnRunCounts = new byte[16];
            final byte[] rowRunCounts = new byte[16];
            final byte[] tileRow = new byte[48];
            this.fillRun(colorCount, pixelCounts);
            this.fillRun(colorCount, rowRunCounts);
            this.fillRun(colorCount, columnRunCounts);
            this.fillRun(colorCount, rectCounts);
            int lengths = 0;
            for (int i = 0; i < colorCount; ++i) {
                final int count;
                if ((count = pixelCounts[i] & 0xFF) > 0) {
                    final int colorOffset = i * 3;
                    for (int k = count; k > 0; --k) {
                        final int position = this.channel.readUnsignedByte();
                        System.arraycopy(colors, colorOffset, block, pixelOffset(position, rowStride), 3);
                    }
                }
            }
            int flagBits = 0;
            for (int i = 0; i < colorCount; ++i) {
                final int count;
                if ((count = rowRunCounts[i] & 0xFF) > 0) {
                    final int colorOffset = i * 3;
                    for (int j = 0; j < 16; ++j) {
                        System.arraycopy(colors, colorOffset, tileRow, j * 3, 3);
                    }
                    for (int k = count; k > 0; --k) {
                        if (flagBits == 0) {
                            final int offset = pixelOffset(this.channel.readUnsignedByte(), rowStride);
                            lengths = this.channel.readUnsignedByte();
                            System.arraycopy(tileRow, 0, block, offset, 3 * (lengths & 0xF) + 3);
                            flagBits = 1;
                        } else {
                            final int offset = pixelOffset(this.channel.readUnsignedByte(), rowStride);
                            System.arraycopy(tileRow, 0, block, offset, 3 * (lengths >> 4) + 3);
                            flagBits = 0;
                        }
                    }
                }
            }
            for (int i = 0; i < colorCount; ++i) {
                final int count;
                if ((count = columnRunCounts[i] & 0xFF) > 0) {
                    final int colorOffset = i * 3;
                    for (int k = count; k > 0; --k) {
                        if (flagBits == 0) {
                            final int offset = pixelOffset(this.channel.readUnsignedByte(), rowStride);
                            final int lines = ((lengths = this.channel.readUnsignedByte()) & 0xF) + 1;
                            for (int line = 0; line < lines; ++line) {
                                System.arraycopy(colors, colorOffset, block, offset + line * rowStride, 3);
                            }
                            flagBits = 1;
                        } else {
                            final int offset = pixelOffset(this.channel.readUnsignedByte(), rowStride);
                            final int lines = (lengths >> 4) + 1;
                            for (int line = 0; line < lines; ++line) {
                                System.arraycopy(colors, colorOffset, block, offset + line * rowStride, 3);
                            }
                            flagBits = 0;
                        }
                    }
                }
            }
            for (int i = 0; i < colorCount; ++i) {
                final int count;
                if ((count = rectCounts[i] & 0xFF) > 0) {
                    final int colorOffset = i * 3;
                    for (int j = 0; j < 16; ++j) {
                        System.arraycopy(colors, colorOffset, tileRow, j * 3, 3);
                    }
                    for (int k = count; k > 0; --k) {
                        final int span = (lengths = this.channel.readUnsignedByte()) & 0xF;
                        final int rowBytes = 3 * (span + 1);
                        final int lines = (lengths >> 4) + 1;
                        final int offset = pixelOffset(this.channel.readUnsignedByte(), rowStride);
                        for (int line = 0; line < lines; ++line) {
                            System.arraycopy(tileRow, 0, block, offset + line * rowStride, rowBytes);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads only the cache A palette update for a mode byte and leaves pixel data unread. Mode 0
     * consumes nothing, size 1 sets lastColor, and larger sizes rebuild cache A.
     */
    private byte[] readPaletteMode(int mode) {
        int count;
        if (mode == 0) {
            return null;
        }
        if ((count = mode & 63) == 1) {
            if ((mode & 128) > 0) {
                System.arraycopy(this.paletteA.getSource(), this.channel.readUnsignedByte() * 3, this.lastColor, 0, 3);
            } else {
                this.channel.read(this.lastColor, 0, 3);
            }
            return null;
        }
        int byteCount;
        final byte[] packed = new byte[byteCount = (count + 7) / 8];
        this.channel.read(packed, 0, byteCount);
        int flags = 0;
        int i = 0;
        for (int j = 0; j < 32 && packed.length > i; j += 8, ++i) {
            flags |= (packed[i] & 0xFF) << j;
        }
        final byte[] palette = this.paletteA.getPalette();
        final boolean[] reused = new boolean[32];
        int added = 0;
        final byte[] addedColors = new byte[96];
        int offset = 0;
        int entry = 0;
        while (entry < count) {
            if ((flags & 0x1) != 0x0) {
                this.channel.read(palette, offset, 3);
                System.arraycopy(palette, offset, addedColors, added * 3, 3);
                ++added;
                offset += 3;
            } else {
                final int sourceIndex = this.channel.readUnsignedByte();
                reused[sourceIndex] = true;
                System.arraycopy(this.paletteA.getSource(), sourceIndex * 3, palette, offset, 3);
                offset += 3;
            }
            ++entry;
            flags >>= 1;
        }
        this.paletteA.rebuild(addedColors, added, reused);
        return null;
    }

    /**
     * Reads count overlay colours into dst, three bytes each in entry order. New colours come from
     * the stream and the rest from cache B by index, and cache B is then rebuilt with the new
     * ones. The flag bits are held in a long, one per entry, low byte first.
     */
    private byte[] readPaletteRuns(int count, byte[] dst) {
        int byteCount;
        final byte[] packed = new byte[byteCount = (count + 7) / 8];
        this.channel.read(packed, 0, byteCount);
        long flags = 0L;
        int i = 0;
        for (int j = 0; j < 64 && packed.length > i; j += 8, ++i) {
            flags |= (long) (packed[i] & 0xFF) << j;
        }
        final boolean[] reused = new boolean[16];
        int added = 0;
        final byte[] addedColors = new byte[48];
        int offset = 0;
        int entry = 0;
        while (entry < count) {
            if ((flags & 1L) != 0L) {
                this.channel.read(dst, offset, 3);
                System.arraycopy(dst, offset, addedColors, added * 3, 3);
                ++added;
            } else {
                final int sourceIndex = this.channel.readUnsignedByte();
                reused[sourceIndex] = true;
                System.arraycopy(this.paletteB.getSource(), sourceIndex * 3, dst, offset, 3);
            }
            offset += 3;
            ++entry;
            flags >>= 1;
        }
        this.paletteB.rebuild(addedColors, added, reused);
        return null;
    }

    // High nibble selects the row, low nibble the pixel within the row.
    private static int pixelOffset(final int position, final int rowStride) {
        // Position 0x35 with a 16-pixel-wide tile (rowStride 48) gives 3*48 + 5*3 = 159.
        return (position >> 4) * rowStride + (position & 0xF) * 3;
    }

    /**
     * Draws the mode-255 overlay into block from an already-read colour list. It reads the four
     * count tables, then draws single pixels, paired horizontal runs, paired vertical runs and
     * rectangles, in the same byte order as decodeBlock, and returns null.
     */
    private byte[] decodeTileRgb(byte[] colors, final int colorCount, final byte[] block, final int rowStride) {
        final var pixelCounts = new byte[16];
        final var rectCounts = new byte[16];
        final var columnRunCounts = new byte[16];
        final var rowRunCounts = new byte[16];
        final var tileRow = new byte[48];
        this.fillRun(colorCount, pixelCounts);
        this.fillRun(colorCount, rowRunCounts);
        this.fillRun(colorCount, columnRunCounts);
        this.fillRun(colorCount, rectCounts);
        int lengths = 0;
        for (int i = 0; i < colorCount; ++i) {
            final int count;
            if ((count = pixelCounts[i] & 0xFF) > 0) {
                final int colorOffset = i * 3;
                for (int j = count; j > 0; --j) {
                    final int position = this.channel.readUnsignedByte();
                    System.arraycopy(colors, colorOffset, block, pixelOffset(position, rowStride), 3);
                }
            }
        }
        // The pairing state is shared by horizontal and vertical runs, so an odd number of
        // horizontal runs shifts which vertical runs read a length byte.
        int flagBits = 0;
        for (int i = 0; i < colorCount; ++i) {
            final int count;
            if ((count = rowRunCounts[i] & 0xFF) <= 0) {
                continue;
            }
            final int colorOffset = i * 3;
            for (int k = 0; k < 16; ++k) {
                System.arraycopy(colors, colorOffset, tileRow, k * 3, 3);
            }
            for (int j = count; j > 0; --j) {
                if (flagBits == 0) {
                    final int offset = pixelOffset(this.channel.readUnsignedByte(), rowStride);
                    lengths = this.channel.readUnsignedByte();
                    System.arraycopy(tileRow, 0, block, offset, 3 * (lengths & 0xF) + 3);
                    flagBits = 1;
                } else {
                    final int offset = pixelOffset(this.channel.readUnsignedByte(), rowStride);
                    System.arraycopy(tileRow, 0, block, offset, 3 * (lengths >> 4) + 3);
                    flagBits = 0;
                }
            }
        }
        for (int i = 0; i < colorCount; ++i) {
            final int count;
            if ((count = columnRunCounts[i] & 0xFF) <= 0) {
                continue;
            }
            final int colorOffset = i * 3;
            for (int j = count; j > 0; --j) {
                if (flagBits == 0) {
                    final int offset = pixelOffset(this.channel.readUnsignedByte(), rowStride);
                    final int lines = ((lengths = this.channel.readUnsignedByte()) & 0xF) + 1;
                    for (int k = 0; k < lines; ++k) {
                        System.arraycopy(colors, colorOffset, block, offset + k * rowStride, 3);
                    }
                    flagBits = 1;
                } else {
                    final int offset = pixelOffset(this.channel.readUnsignedByte(), rowStride);
                    final int lines = (lengths >> 4) + 1;
                    for (int k = 0; k < lines; ++k) {
                        System.arraycopy(colors, colorOffset, block, offset + k * rowStride, 3);
                    }
                    flagBits = 0;
                }
            }
        }
        for (int i = 0; i < colorCount; ++i) {
            final int count;
            if ((count = rectCounts[i] & 0xFF) <= 0) {
                continue;
            }
            final int colorOffset = i * 3;
            for (int k = 0; k < 16; ++k) {
                System.arraycopy(colors, colorOffset, tileRow, k * 3, 3);
            }
            for (int j = count; j > 0; --j) {
                // The size byte comes before the position here, the reverse of the run encodings.
                final int span = (lengths = this.channel.readUnsignedByte()) & 0xF;
                final int rowBytes = 3 * (span + 1);
                final int lines = (lengths >> 4) + 1;
                final int offset = pixelOffset(this.channel.readUnsignedByte(), rowStride);
                for (int k = 0; k < lines; ++k) {
                    System.arraycopy(tileRow, 0, block, offset + k * rowStride, rowBytes);
                }
            }
        }
        return null;
    }
}
