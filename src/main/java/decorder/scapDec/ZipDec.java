/*
 * Decodes run-length encoded pixel blocks read from a channel into a shared byte buffer and passes
 * each block to the renderer. accepts or validate must run before decodeFrames, because buf starts
 * null and they size it with a small margin from paddedSize. For each block, decodeFrames reads a
 * DecodeState, copies its rectangle into a BlockHeader and fills buf. It then hands buf to
 * renderer.decodeLines and commits or updates the tracker. The static helpers walk the same
 * byte-run format over a file loaded into the static array big, advancing one shared cursor,
 * reading.
 */
package decorder.scapDec;

import util.ByteOps;
import decorder.frame2.Point2;
import decorder.wire.BlockHeader;
import decorder.wire.DecodeState;
import decorder.wire.Header;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

public class ZipDec extends Decoder {
	
	/**
	 * Start index in buf for raw reads and for the data handed to decodeLines. When validate grows
	 * buf it sets this to bufLength, while accepts leaves it at zero.
	 */
	private int maxOffset;

	private int pendingPrimary;
	private boolean hasFinished;
	private boolean headerSeen;
	private int bytesEmitted;

	private byte[] inputBlock;

	private static int maxInput = 2097152;
	private static int maxOutput = 2097152;

	/**
	 * Holds a run's count bytes; for a 0xFE run only the first byte is read and the second is
	 * zeroed.
	 */
	private byte[] tempInt = new byte[2];
	/**
	 * Holds the current two-byte pixel in the 16-bit run format.
	 */
	private byte[] tempBuff = new byte[2];
	
    public ZipDec() {

    	maxOffset=0;
    	
    	bufLength=0;
    	buf=null;
    	offset=0;
        level=90;
    }

	@Override
    public final boolean accepts(int bpp) {
		// The shift binds looser than the division, so this is ((bpp+1)/8)<<3 bits, at least 8.
		// For bpp 24 that gives 24 bits and 16384*24/8 = 49152 bytes; for bpp 1 it gives 16384
		// bytes.
		final int width=16384*Math.max(8, (bpp+1)/8<<3)/8;
		final int bufferAlloc=paddedSize(width);
		
		if(bufferAlloc>bufLength) {
			bufLength = bufferAlloc;
			offset=0;
			// The buffer is twice the padded size, e.g. 2*49651 bytes for bpp 24.
			this.buf = new byte[bufLength + bufferAlloc];
			maxOffset = bufLength;
			maxOffset = 0;
		}
		
		return true;
				
	}

	@Override
	public final boolean validate(final Header info) {
		
		if(!super.validate(info)){
			return false;
		}

		// One 16384-entry row per channel, e.g. 3 channels give 49152 bytes before padding.
		final int width=renderer.channels*16384;
		final int bufferAlloc=paddedSize(width);
		
		if(bufferAlloc>bufLength) {
			bufLength = bufferAlloc;
			offset=0;
			this.buf = new byte[bufLength + bufferAlloc];
			// Data then goes in the second half, which leaves bufLength bytes free from maxOffset
			// onward.
			maxOffset = bufLength;
		}

		return true;
	}

	
	
	@Override
	final public void decodeFrames(final Point2 blockInfo) {
		
		// z is the number of blocks; zero blocks means nothing is read from the channel.
		final int count = blockInfo.z;
		if(count==0){
			return;
		}
		
		final int start=blockInfo.y;
		// Only a start of zero is decoded; any other start returns without reading.
		if(start==0){
			int remaining=count;
			int dataSize;

			final DecodeState key=new DecodeState();
			final BlockHeader activeBlockInfo=new BlockHeader();

			while(remaining-->0){
				
				// The fixed-size key is read into scratch first and then parsed, so the channel
				// sits at the block's pixel data.
				channel.read(channel.scratch, 0, key.size());
				key.read(channel.scratch,0);
								
				// OR-ing the four ints is negative exactly when at least one sign bit is set. This
				// exits the whole call and leaves any remaining blocks unread.
				if((key.x|key.width|key.y|key.height)<0) {
					System.out.println("Decode Zip exception");
					return;
				}
				
				activeBlockInfo.x=key.x;
				activeBlockInfo.width=key.width;
				activeBlockInfo.y=key.y;
				activeBlockInfo.height=key.height;
				
				int needed=key.dataLength()*renderer.channels;
				
				dataSize = (key.dataLength());
				
				// A regrown buffer holds exactly dataLength*channels bytes, with no padding
				// margin.
				if(buf.length<needed){
					buf = new byte[needed];
				}
								
				// A width of 8 means the data is stored uncompressed and copied straight in at
				// maxOffset.
				if(getWidth()==8) {
					channel.read(buf, maxOffset, dataSize);
				} else {
				if(renderer.bits<=8) {
					// 0xFE or 0xFF starts a run: a one or two byte count, then the value to repeat
					int count1 = 0;
					while(count1<dataSize){
						byte key1=channel.readByte();
						
						// Bytes below 0xFE are literals. For example FE 05 7A expands to five 0x7A
						// bytes, while an FF marker is followed by two count bytes decoded by
						// ByteOps.readLength.
						if((0xFF&key1)<(0xFF&(byte)0xfe)) {
							buf[count1++]= key1;
						} else {	
							int ll;
														
							if((byte)0xfe==key1){
								tempInt[0]= channel.readByte();
								tempInt[1]= 0;
							}else {
								channel.readPair(tempInt);
							}
							key1= channel.readByte();
							ll=ByteOps.readLength(tempInt);

				
							Arrays.fill(buf, count1,count1+ll, key1);
							count1+=ll;
						}
					}
					
				} else {
					// 0xFFFF starts a run: a two byte count, then the pixel to repeat
					int pos = 0;
					int count1 = 0;
					while(count1<dataSize){
						channel.readPair(tempBuff);
						
						// Any pair other than FF FF is one literal pixel. FF FF is followed by a
						// count pair and the pixel to repeat, and the do-while writes that pixel
						// at least once even for a zero count.
						if((byte)0xff!=tempBuff[0] || (byte)0xff!=tempBuff[1]) {
							count1++;
							buf[pos++]= tempBuff[0];
							buf[pos++]= tempBuff[1];
							
						} else {							
							channel.readPair(tempInt);
							channel.readPair(tempBuff);
							int l=ByteOps.readLength(tempInt);
							do{	
								count1++;
								buf[pos++]= tempBuff[0];
								buf[pos++]= tempBuff[1];
							}while(--l>0);
						}
					}
					
				}
				}	
				
				renderer.decodeLines( buf,  maxOffset, activeBlockInfo);
				
				// Mode 1 commits the key to the tracker; every other mode updates it with false.
				if(1==getMode()){
					renderer.session.tracker.commit(key);		
				}
				else{
					renderer.session.tracker.update(key, false);
				}
			}
		}
	}

	private boolean isTrackerIdle(){
		return renderer.session.tracker.isIdle();		
	}
	
	/**
	 * Scratch state shared by every static helper and by all instances.
	 */
	private static byte[] countBuffer = new byte[2];
	private static int reading = 0;
	private static byte[] singleByte =new byte[10];
	private static byte hh;
	
	private static byte nextByte() {
		 System.arraycopy(big, reading, singleByte, 0, 1);
		 reading++;
		 return singleByte[0];
	}
	
	private static void nextPair(byte[] key){
		 System.arraycopy(big, reading, key, 0, 2);
		 reading+=2;
	}
	
	// little-endian int from the loaded data
	private static int readInt() {
		int val=0;
		byte[] l=new byte[4];
		System.arraycopy(big, reading, l, 0, 4);
		reading+=4;
		
		int ii=0;
		for(int jj=0;jj<32;jj+=8){		
			val+= (0xff&(l[ii++]))<<jj;
		}
		
		return val;
	}
	
	/**
	 * Advances reading past one encoded block: a 16-byte rectangle, a count, one ignored int, then
	 * runs. Here i counts decoded bytes, so a run adds its length instead of 1.
	 */
	private static void skipRuns() {
        BlockHeader act= new BlockHeader();
		byte[] intBuf=new byte[16];
		System.arraycopy(big, reading, intBuf, 0, 16);
		reading+=16;

		act.x=ByteOps.toInt(intBuf, 0);
		act.y=ByteOps.toInt(intBuf, 4);
		act.width=ByteOps.toInt(intBuf, 8);
		act.height=ByteOps.toInt(intBuf, 12); 
        
        int count=readInt();
		readInt();
        
		for(int i=0;i<count;) {
			
			hh=nextByte();

			if((0xFF&hh)<(0xFF&(byte)0xfe)) {
				i++;
			}else {
				if((byte)0xfe==hh){
					countBuffer[0]= nextByte();
					countBuffer[1]= 0;
				}else{
					System.arraycopy(big, reading, countBuffer, 0, 2);
					reading+=2;
				}
				hh= nextByte();
				i+=ByteOps.readLength(countBuffer);
			}
			
		}
		
			
	}
		
	
	private static byte[] big=new byte[1000000];
	
	/**
	 * Loads rle8.dat from the working directory into big, resets the cursor and returns the file's
	 * length. Any failure is rethrown unchecked.
	 */
	private static long init() {
		long ln=0;
		reading=0;
		try{
			File fff=new File("rle8.dat");
			System.out.println(fff.length());
			ln=fff.length();
			FileInputStream bf=new FileInputStream(fff);
			bf.read(big);
			bf.close();
		} catch(Exception e){
			throw new RuntimeException(e);
		}
		return ln;
	}
	/**
	 * Same 16-byte layout as the block header: x, y, width and height, each read by ByteOps.toInt.
	 */
	private static void readHeader(BlockHeader act) {
		byte[] intBuf=new byte[16];
		System.arraycopy(big, reading, intBuf, 0, 16);
		reading+=16;

		act.x=ByteOps.toInt(intBuf, 0);
		act.y=ByteOps.toInt(intBuf, 4);
		act.width=ByteOps.toInt(intBuf, 8);
		act.height=ByteOps.toInt(intBuf, 12); 
		
	}
	/**
	 * Loads the file and walks one block's runs exactly as skipRuns does, discarding the bytes.
	 */
	public static void main(final String[] args) {
		init();
        BlockHeader act= new BlockHeader();
		byte[] intBuf=new byte[16];
		System.arraycopy(big, reading, intBuf, 0, 16);
		reading+=16;

		act.x=ByteOps.toInt(intBuf, 0);
		act.y=ByteOps.toInt(intBuf, 4);
		act.width=ByteOps.toInt(intBuf, 8);
		act.height=ByteOps.toInt(intBuf, 12); 
        
        int count=readInt();
		readInt();
        
		for(int i=0;i<count;) {
			
			hh=nextByte();

			if((0xFF&hh)<(0xFF&(byte)0xfe)) {
				i++;
			}else {
				if((byte)0xfe==hh){
					countBuffer[0]= nextByte();
					countBuffer[1]= 0;
				}else{
					System.arraycopy(big, reading, countBuffer, 0, 2);
					reading+=2;
				}
				hh= nextByte();
				i+=ByteOps.readLength(countBuffer);
			}
			
		}
					
	}

	/**
	 * Yields the unsigned value, e.g. (byte)0xF0 becomes 240.
	 */
	private static short toBig(final byte k) {
		return (short) (k & 0xff);
	}
	
	private static void nothing(){

	}
    
    /**
     * Expands count1 bytes of the byte-run format into buf from index 0, the same way decodeFrames
     * does for depths up to 8 bits.
     */
    private void decode( final int count1) {
		int count = 0;
		while(count<count1){
			byte key1=channel.readByte();
			
			if((0xFF&key1)<(0xFF&(byte)0xfe)) {
				buf[count++]= key1;
			}else {
				if((byte)0xfe==key1){
					tempInt[0]= channel.readByte();
					tempInt[1]= 0;
				}else {
					channel.readPair(tempInt);
				}
				key1= channel.readByte();
				int ll=ByteOps.readLength(tempInt);

				Arrays.fill(buf, count,count+ll, key1);
				count+=ll;
			}
		}
	}
	
	/**
	 * count1 counts pixels, not bytes, so buf receives 2*count1 bytes starting at 0.
	 */
	private void decodeRaw( final int count1) {
		int pos = 0;
     	int count = 0;
		while(count<count1){
			channel.readPair(tempBuff);
			
			if((byte)0xff!=tempBuff[0] || (byte)0xff!=tempBuff[1]) {
				count++;
				buf[pos++]= tempBuff[0];
				buf[pos++]= tempBuff[1];
			} else {				
				channel.readPair(tempInt);
				channel.readPair(tempBuff);
				
				int l=ByteOps.readLength(tempInt);
				do{	
					count++;
					buf[pos++]= tempBuff[0];
					buf[pos++]= tempBuff[1];
				}while(--l>0);
			}
		}
	}
	
	@SuppressWarnings("unused")
	private int decodeBlocks(int count) {
		
		DecodeState key=new DecodeState();
		BlockHeader activeBlockInfo=new BlockHeader();

		while(count-->0){
			
			channel.read(channel.scratch, 0, key.size());
			key.read(channel.scratch,0);
			
			if((key.x|key.width|key.y|key.height)<0) {
				System.out.println("Decode Zip exception");
				return 0;
			}
			
			activeBlockInfo.x=key.x;
			activeBlockInfo.width=key.width;
			activeBlockInfo.y=key.y;
			activeBlockInfo.height=key.height;
			
			int l=key.dataLength()*renderer.channels;
			
			int dataSize = (key.dataLength());
			
			if(buf.length<l){
				buf = new byte[l];
			}
			
			if(getWidth()==8) {
				channel.read(buf, maxOffset, dataSize);
			} else {
			if(renderer.bits<=8) {
				int count1 = 0;
				while(count1<dataSize){
					byte key1=channel.readByte();

					if((0xFF&key1)<(0xFF&(byte)0xfe)) {
						buf[count1++]= key1;
					}else {	
					int ll;
					
					if((byte)0xfe==key1){
						tempInt[0]= channel.readByte();
						tempInt[1]= 0;
					}else {
						channel.readPair(tempInt);
					}
					key1= channel.readByte();
					
					ll=ByteOps.readLength(tempInt);
		
					Arrays.fill(buf, count1,count1+ll, key1);
					count1+=ll;
				}
				}
				
			} else {
				int pos = 0;
				int count1 = 0;
				while(count1<dataSize){
					channel.readPair(tempBuff);
					
					if((byte)0xff!=tempBuff[0] || (byte)0xff!=tempBuff[1]) {
						count1++;
						buf[pos++]= tempBuff[0];
						buf[pos++]= tempBuff[1];
						
					} else {							
						channel.readPair(tempInt);
						channel.readPair(tempBuff);
						int l1=ByteOps.readLength(tempInt);
						do{	
							count1++;
							buf[pos++]= tempBuff[0];
							buf[pos++]= tempBuff[1];
						}while(--l1>0);
					}
				}
				
			}
			}	
			
			renderer.decodeLines( buf,  maxOffset, activeBlockInfo);
			
			if(1==getMode()){
				renderer.session.tracker.commit(key);		
			}
			else{
				renderer.session.tracker.update(key, false);
			}
		}

		return 0;
	}

	private static void noth(){

	}
	
	// packs 3-byte pixels into 15-bit values in place
	private void pack(byte[] out, int count){
		
		if (renderer.channels != 1 && renderer.channels == 2 ) {
			int i = 0,k=0;
			while(i < count){
				k = i * 3;
				// Each source byte is shifted right by 3 and placed at bit 0, 5 or 10; the low
				// byte is stored first.
				short value = (short) (((short)(out[k] >> 3) | ((short)(out[k + 1]>>3))<<5 | ((short)(out[k + 2]>>3))<<10));
				out[(i << 1)] = (byte) (value);
				out[(i << 1) + 1] = (byte) (value >> 8);
				i++;
			}
		}

	}


	
	private static short pxl(byte b1[],int a){
		short value=(short)(((short)(b1[a] >> 3) | ((short)(b1[a + 1]>>3))<<5 | ((short)(b1[a + 2]>>3))<<10));
		return value;
	}
	
	private static void nothingAgain(){

	}
	
	private static short[] nullShorts(){
		return null;
	}
	private static byte[] nullBytes(){
		return null;
	}
	private static short[] nullPixels(){
		return null;
	}
	/**
	 * Puts b1[0]>>3 at bit 0, b1[1]>>2 at bit 5 and b1[2]>>3 at bit 11; (255,255,255) gives 31 |
	 * 63<<5 | 31<<11 = 65535.
	 */
	private static int pack565(short[] b1){
		return (int)((b1[0]>>3) |(b1[1]>>2)<<5 | ((b1[2]>>3))<<11);
	}
	/**
	 * Adds 1% plus 8 bytes, e.g. 49152 becomes 49152 + 491 + 8 = 49651.
	 */
	private static int paddedSize(int length){
		return length + length /100   + 8;
	}
}
