/*
 * Computes the MD5 digest of a byte stream fed in pieces. update buffers bytes into a 64-byte
 * partial block and runs processBlock on each full block. processBlock loads sixteen little-endian
 * words and applies 64 steps of round to a copy of the four-word state mSum, then adds the copy
 * back. digest pads the tail with a 0x80 byte, zeros and the bit length, processes the final block
 * or blocks, and writes mSum out as 16 little-endian bytes.
 */
package danger.crypto;

/**
 * MD5 hash code generation
 */
class SimMD5 extends MD5Impl
{
	public static final int kBlockLength = 64;
	public static final int kHashLength = 16;

	/**
	 * For each of the 64 steps, the index of the message word it mixes in.
	 */
	private static final int MSG_INDEX[] = {
	0,  1,  2,  3,  4,  5,  6,  7,
	8,  9,  10, 11, 12, 13, 14, 15,
	1,  6,  11, 0,  5,  10, 15, 4,
	9,  14, 3,  8,  13, 2,  7,  12,
	5,  8,  11, 14, 1,  4,  7,  10,
	13, 0,  3,  6,  9,  12, 15, 2,
	0,  7,  14, 5,  12, 3,  10, 1,
	8,  15, 6,  13, 4,  11, 2,  9
	};

	/**
	 * Rotation amounts, four per round, chosen by step number modulo 4.
	 */
	static private final int SHIFTS[] = {
	7,  12, 17, 22,
	5,  9,  14, 20,
	4,  11, 16, 23,
	6,  10, 15, 21
	};

	/**
	 * One additive constant per step, indexed by step number.
	 */
	private static final int[] K = {
	0xd76aa478,0xe8c7b756,0x242070db,0xc1bdceee,
	0xf57c0faf,0x4787c62a,0xa8304613,0xfd469501,
	0x698098d8,0x8b44f7af,0xffff5bb1,0x895cd7be,
	0x6b901122,0xfd987193,0xa679438e,0x49b40821,
	0xf61e2562,0xc040b340,0x265e5a51,0xe9b6c7aa,
	0xd62f105d,0x2441453,0xd8a1e681,0xe7d3fbc8,
	0x21e1cde6,0xc33707d6,0xf4d50d87,0x455a14ed,
	0xa9e3e905,0xfcefa3f8,0x676f02d9,0x8d2a4c8a,
	0xfffa3942,0x8771f681,0x6d9d6122,0xfde5380c,
	0xa4beea44,0x4bdecfa9,0xf6bb4b60,0xbebfbc70,
	0x289b7ec6,0xeaa127fa,0xd4ef3085,0x4881d05,
	0xd9d4d039,0xe6db99e5,0x1fa27cf8,0xc4ac5665,
	0xf4292244,0x432aff97,0xab9423a7,0xfc93a039,
	0x655b59c3,0x8f0ccc92,0xffeff47d,0x85845dd1,
	0x6fa87e4f,0xfe2ce6e0,0xa3014314,0x4e0811a1,
	0xf7537e82,0xbd3af235,0x2ad7d2bb,0xeb86d391
	};


	/**
	 * Rotates left; the unsigned shift brings the high bits round to the bottom, e.g.
	 * ROTL(0x80000001, 1) gives 0x00000003.
	 */
	private final int ROTL(int number, int shift) 
	{
		return number >>> (32-shift) | (number << shift);
	}

	private final void round(int which, int[] c, int pos,
		int msg, int shift, int K)
	{
		// The target word cycles through c[0], c[3], c[2], c[1] as pos rises, and b, m, o are the
		// three words after it in that cycle, e.g. pos 1 targets c[3] with b=c[0], m=c[1], o=c[2].
		int b = c[(17 - pos) & 3];
		int m = c[(18 - pos) & 3];
		int o = c[(19 - pos) & 3];
		
		// which selects the round function: 0 picks m or o by b, 1 picks b or m by o, 2 is parity,
		// 3 is m XOR (b OR NOT o).
		switch (which) 
		{
			case 0:
				c[(16 - pos) & 3] = b + ROTL((c[(16 - pos) & 3] + (b & m | ~b & o) + msg + K), shift);
				break;
			case 1:
				c[(16 - pos) & 3] = b + ROTL((c[(16 - pos) & 3] + (b & o | m & ~o) + msg + K), shift);
				break;
			case 2:
				c[(16 - pos) & 3] = b + ROTL((c[(16 - pos) & 3] + (b ^ m ^ o) + msg + K), shift);
				break;
			case 3:
				c[(16 - pos) & 3] = b + ROTL((c[(16 - pos) & 3] + (m ^ (b | ~o)) + msg + K), shift);
				break;
		}
	}

	private final void processBlock(byte[] data, int offset)
	{
		int[] c = new int[16];
		int[] temp = new int[4];
		
		for (int i = 0; i < 16; i++) 
		{
			// Bytes are read little-endian and the masks strip sign extension from each shifted
			// byte, e.g. bytes 01 02 03 04 give 0x04030201.
			c[i] = ((data[i * 4 + 3 + offset] << 24) |
					(data[i * 4 + 2 + offset] << 16 & 0xFFFFFF) |
					(data[i * 4 + 1 + offset] << 8 & (char) -1) |
					(data[i * 4 + offset] & 0xFF));
		}
		
		// Rounds work on a copy so the block's result can be added to the prior state afterwards.
		for (int i = 0; i < 4; i++) 
			temp[i] = mSum[i];
		
		for (int i = 0; i < 64; i++)
		{
		
			// i>>4 is the round, and the SHIFTS index is round*4 plus i%4, e.g. step 21 uses
			// SHIFTS[5].
			round(i >> 4,
				temp,
				i & 0xf,
				c[MSG_INDEX[i]],
				SHIFTS[((i >> 4) << 2) | (i & 3)],
				K[i]);
		}
		
		for (int i = 0; i < 4; i++) 
			mSum[i] += temp[i];
	}

	/* Appends bytes to the buffered partial block and processes every
	 * complete 64-byte block. */
	
	public void update(byte[] data, int offset, int len)
	{
		// Counts bytes in an int, which digest turns into the bit length.
		mTotalLength += len;
		
		if (mPartialBlockLength > 0) 
		{
			// Tops up a partial block first, e.g. with 60 bytes buffered and len 10, 4 bytes
			// complete the block, which is processed, and the other 6 go on below.
			int i = (kBlockLength - mPartialBlockLength) < len ? (kBlockLength - mPartialBlockLength): len;
			
			System.arraycopy(data, offset, mPartialBlock, mPartialBlockLength, i);
			mPartialBlockLength = mPartialBlockLength + i;
			offset = offset + i;
			len = len - i;
			if (mPartialBlockLength == kBlockLength) 
			{
				processBlock(mPartialBlock, 0);
				mPartialBlockLength = 0;
			}
		}
		
		while ( len >= kBlockLength )
		{
			processBlock(data, offset);
			offset = offset + kBlockLength;
			len = len - kBlockLength;
		}
		
		// Any bytes left here number fewer than 64 and the partial block is empty, so they start
		// at index 0.
		if (len > 0) 
		{
			System.arraycopy(data, offset, mPartialBlock, 0, len);
			mPartialBlockLength = len;
		}
	}

	public void update(byte[] input)
	{
		update(input, 0, input.length); 
	}

	public byte[] digest()
	{
		// The 0x80 marker always fits, since the buffer holds at most 63 bytes between calls.
		mPartialBlock[mPartialBlockLength++] = (byte) 0x80;
		
		// When the marker leaves fewer than 8 bytes for the length, this block is zero-filled and
		// processed, and the length goes into a fresh zeroed block.
		if (mPartialBlockLength > 56) 
		{
			for (int i = mPartialBlockLength; i < 64; i++) 
				mPartialBlock[i] = 0; 
				
			processBlock(mPartialBlock, 0);
			
			for (int i = 0; i < 56; i++) 
				mPartialBlock[i] = 0; 
		}
		else 
		{
			for (int i = mPartialBlockLength; i < 56; i++) 
				mPartialBlock[i] = 0;
		}
		
		// Append the message length in bits, little-endian
		
		mPartialBlock[59] = (byte) ((mTotalLength >> 21) & 0xff);
		// The bit count, bytes times 8, is spread little-endian over bytes 56 to 59, e.g. 3 bytes
		// give 24, so byte 56 is 0x18 and the rest are 0.
		mPartialBlock[58] = (byte) ((mTotalLength >> 13) & 0xff);
		mPartialBlock[57] = (byte) ((mTotalLength >> 5) & 0xff);
		mPartialBlock[56] = (byte) ((mTotalLength << 3) & 0xff);
		
		for (int i = 60; i < 64; i++) 
			mPartialBlock[i] = 0;
			
		processBlock(mPartialBlock, 0);
		
		byte[] res = new byte[16];
		
		for (int i = 0; i < 16; i++) 
		{
			// Each state word is emitted low byte first: word i>>2, byte i&3.
			res[i] = (byte) ((mSum[i >> 2] >> ((i & 3) << 3)) & 0xff);
		}
		
		return res;
	}

	// ----------------------------------------------------------------------------------
	// Private

	private byte[] mPartialBlock = new byte[64];
	private int[] mSum = new int[4];
	private int mPartialBlockLength = 0;
	private int mTotalLength = 0;
	
	public SimMD5()
	{
		// Standard MD5 initial state words.
		mSum[0] = 0x67452301;
		mSum[1] = 0xefcdab89;
		mSum[2] = 0x98badcfe;
		mSum[3] = 0x10325476;
	}
}
