package decorder.scapDec;

import io.airlift.compress.MalformedInputException;
import io.airlift.compress.lzo.LzoDecompressor;

/** LZO1X decompression, handed on to aircompressor's raw LZO decompressor. */
public final class unlzo {

    /**
     * Decompresses in[0..inLength) into out; returns the bytes written, or 0 on input it rejects
     * (callers copy that many bytes; a lone end marker, liblzo's empty stream, is rejected too).
     */
    public static int decompress(byte[] out, byte[] in, int inLength) {
        try {
            return new LzoDecompressor().decompress(in, 0, inLength, out, 0, out.length);
        } catch (MalformedInputException e) {
            return 0;
        }
    }
}
