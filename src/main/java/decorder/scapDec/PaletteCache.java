package decorder.scapDec;

/**
 * The tile decoder's colour caches.
 */
final class PaletteCache {

	/** A cache of 3-byte colours and the working palette of the current tile. */
	static final class ByteOps {
		private byte[] source;
		private byte[] palette;

		ByteOps(int size) {
			this.source = new byte[size * 3];
			this.palette = new byte[size * 3];
		}

		byte[] getSource() {
			return this.source;
		}

		byte[] getPalette() {
			return this.palette;
		}

		// new colours first, then the reused cached colours, then the others, each in order
		void rebuild(byte[] added, int count, boolean[] reused) {
			byte[] next = new byte[this.source.length];
			int pos = Math.min(count * 3, next.length);
			System.arraycopy(added, 0, next, 0, pos);
			for (int pass = 0; pass < 2; pass++) {
				for (int i = 0; i < reused.length && pos < next.length; i++) {
					if (reused[i] == (pass == 0)) {
						System.arraycopy(this.source, i * 3, next, pos, 3);
						pos += 3;
					}
				}
			}
			this.source = next;
		}
	}
}
