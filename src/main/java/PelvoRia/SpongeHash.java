package PelvoRia;

/**
 * Keccak-f[1600] sponge hash, producing a 512-bit digest by default.
 */
public class SpongeHash extends HashAlgorithm
{
   /**
    * One constant per round, in round order. permute applies all 24.
    */
   public static final long[] ROUND_CONSTANTS = {1L, 32898L, -9223372036854742902L, -9223372034707259392L,
                                                   32907L, 2147483649L, -9223372034707259263L, -9223372036854743031L,
                                                   138L, 136L, 2147516425L, 2147483658L,
                                                   2147516555L, -9223372036854775669L, -9223372036854742903L,
                                                   -9223372036854743037L, -9223372036854743038L, -9223372036854775680L,
                                                   32778L, -9223372034707292150L, -9223372034707259263L,
                                                   -9223372036854742912L, 2147483649L, -9223372034707259384L};

   /**
    * Rotation amount per lane, indexed [x][y] like state.
    */
   public static final long[][] ROTATION_OFFSETS = {{0, 36, 3, 41, 18}, {1, 44, 10, 45, 2}, {62, 6, 43, 15, 61}, {28, 55, 25, 21, 56}, {27, 20, 39, 8, 14}};


   /**
    * Lanes are indexed [x][y]. The 8 bytes at offset 8*(x + 5*y) of a block land in state[x][y].
    */
   protected long[][] state = null;
   /**
    * Holds input not yet absorbed, always fewer than rateBytes bytes. At 144 bytes, any rate up to
    * twice the 72 set here fits.
    */
   protected byte[] buffer = null;
   protected int bufferLength = 0;
   protected int rateBytes;
   protected int paddingMode;


   public SpongeHash()
   {
      super();
      hashSize = 512;
      // Rate is the 1600-bit state minus twice the digest size: (1600 - 2*512) / 8 = 72 bytes.
      rateBytes = 72;
      // Selects the first padding byte. 2 gives 0x06, and any other value gives 0x01.
      paddingMode = 1;

      try
      {
         // initialize() declares a checked exception, which the constructor cannot pass on.
         initialize();
      }
      catch (Exception e)
      {
         // Do nothing.
      }
   }

   protected void copyTo(final SpongeHash other)
   {
      // State is copied lane by lane so that the copy keeps its own row arrays.
      for (int i = 0; i < 5; i++)
      {
         for (int j = 0; j < 5; j++)
         {
            other.state[i][j] = state[i][j];
         }
      }

      System.arraycopy(buffer, 0, other.buffer, 0, buffer.length);
      other.bufferLength = bufferLength;
      other.rateBytes = rateBytes;
      other.hashSize = hashSize;
      other.paddingMode = paddingMode;
   }

   @Override
   public Object clone()
		   throws CloneNotSupportedException
   {
      // The new instance gets its own state and buffer from the constructor, and copyTo then
      // overwrites their contents.
      SpongeHash copy = new SpongeHash();
      copyTo(copy);

      return copy;
   }

   @Override
   protected byte[] hashFinal()
   {
      // Squeezes a single block, so hashSize/8 must not exceed rateBytes. Here 64 <= 72.
      absorb(pad(buffer, bufferLength), rateBytes);
      this.hashValue = new byte[hashSize / 8];

      int outputIndex = 0;

      for (int j = 0; j < 5; j++)
      {
         for (int i = 0; i < 5; i++)
         {
            if (i + 5 * j < rateBytes / 8)
            {
               long s = state[i][j];

               // Lanes are emitted little-endian, in the same x + 5*y order used when absorbing.
               for (int b = 0; b < 8; b++)
               {
                  if (outputIndex < hashSize / 8)
                  {
                     this.hashValue[outputIndex] = (byte)s;
                     outputIndex++;
                     s >>= 8;
                  }
               }
            }
         }
      }

      return this.hashValue;
   }

   @Override
   protected void hashCore(final byte[] input, final int startIndex, final int length)
   {
      if (input == null)
      {
         throw new NullArgumentException("data");
      }

      // The strict '<' means input that would exactly fill the buffer is absorbed at once, so
      // bufferLength always stays below rateBytes.
      if (length < rateBytes - bufferLength)
      {
         System.arraycopy(input, startIndex, buffer, bufferLength, length);
         bufferLength += length;
      }
      else
      {
         // For example, with rate 72, 50 bytes buffered and 100 new bytes: 22 bytes complete the
         // buffered block, one full 72-byte block is absorbed, and the last 6 bytes are kept.
         int offset = 0;

         if (bufferLength > 0)
         {
            offset = rateBytes - bufferLength;
            System.arraycopy(input, startIndex, buffer, bufferLength, offset);
            absorb(buffer, rateBytes);
         }

         if (length - offset >= rateBytes)
         {
            byte[] copy = new byte[length - offset - (length - offset) % rateBytes];
            System.arraycopy(input, startIndex + offset, copy, 0, copy.length);
            absorb(copy, copy.length);
         }

         bufferLength = (length - offset) % rateBytes;

         if (bufferLength > 0)
         {
            System.arraycopy(input, startIndex + length - bufferLength, buffer, 0, bufferLength);
         }
      }
   }

   @Override
   public void initialize()
      throws HashResetException
   {
      bufferLength = 0;
      state = new long[5][];

      for (int i = 0; i < state.length; i++)
      {
         state[i] = new long[5];
      }

      buffer = new byte[144];
   }

   private byte[] pad(final byte[] bytes, final int length)
   {
      // Always adds between 1 and rateBytes bytes. For example, length 10 and length 71 both pad
      // to 72.
      int paddedLength = length + rateBytes - (length % rateBytes);
      byte[] padded = new byte[paddedLength];
      System.arraycopy(bytes, 0, padded, 0, length);

      // When exactly one byte is left, the first and last padding bits share it, giving 0x81
      // (0x86 with paddingMode 2).
      if (length % rateBytes > rateBytes - 2)
      {
         padded[length] = (byte)(paddingMode == 2 ? 0x86 : 0x81);
      }
      else
      {
         if (paddingMode == 2)
         {
            padded[length] = (byte)0x06;
         }
         else
         {
            padded[length] = (byte)0x01;
         }

         padded[paddedLength - 1] = (byte)0x80;
      }

      return padded;
   }

   private void absorb(final byte[] data, final int length)
   {
      // Callers pass only whole blocks, which pad and the update path guarantee.
      if (length % rateBytes != 0)
      {
         throw new CodecException("The message size must be an integral multiple of the block size.");
      }

      final int chunkSize = rateBytes / 8;

      for (int i = 0; i < length / rateBytes; i++)
      {
         for (int j = 0; j < 5; j++)
         {
            for (int k = 0; k < 5; k++)
            {
               if (k + 5 * j < chunkSize)
               {
                  state[k][j] ^= readLong(data, (k + (i * chunkSize) + (5 * j)) * 8);
               }
            }
         }

         permute(state);
      }
   }

   private static long readLong(final byte[] b, final int start)
   {
      // Little-endian: b[start] is the lowest byte.
      return (((long)(b[start + 7] & 0xFF)) << 56) | (((long)(b[start + 6] & 0xFF)) << 48) | (((long)(b[start + 5] & 0xFF)) << 40) | (((long)(b[start + 4] & 0xFF)) << 32) | (((long)(b[start + 3] & 0xFF)) << 24) | (((long)(b[start + 2] & 0xFF)) << 16) | (((long)(b[start + 1] & 0xFF)) << 8) | ((long)(b[start] & 0xFF));
   }

   private static void permute(final long[][] state)
   {
      for (int i = 0; i < 24; i++)
      {
         round(state, ROUND_CONSTANTS[i]);
      }
   }

   private static void round(final long[][] a, final long rconst)
   {
      long[] c = new long[5];
      long[] d = new long[5];
      long[][] b = new long[5][];

      for (int i = 0; i < 5; i++)
      {
         b[i] = new long[5];
      }

      // Theta: first the column parities c, then each lane mixes in the neighbouring parities, one
      // of them rotated by 1.
      for (int i = 0; i < 5; i++)
      {
         c[i] = a[i][0] ^ a[i][1] ^ a[i][2] ^ a[i][3] ^ a[i][4];
      }

      for (int i = 0; i < 5; i++)
      {
         d[i] = c[(i + 4) % 5] ^ ((c[(i + 1) % 5] << 1) | (c[(i + 1) % 5] >>> 63));
      }

      for (int i = 0; i < 5; i++)
      {
         for (int j = 0; j < 5; j++)
         {
            a[i][j] = a[i][j] ^ d[i];
         }
      }

      // Rho and pi: each lane is rotated and moved to position (y, 2x + 3y mod 5).
      for (int i = 0; i < 5; i++)
      {
         for (int j = 0; j < 5; j++)
         {
            b[j][mod(2 * i + 3 * j, 5)] = (a[i][j] << (int)ROTATION_OFFSETS[i][j]) | (a[i][j] >>> (64 - (int)ROTATION_OFFSETS[i][j]));
         }
      }

      // Chi reads only from b, which holds the whole permuted state, so no lane sees an already
      // updated neighbour.
      for (int i = 0; i < 5; i++)
      {
         for (int j = 0; j < 5; j++)
         {
            a[i][j] = b[i][j] ^ (~b[mod(i + 1, 5)][j] & b[mod(i + 2, 5)][j]);
         }
      }

      // Iota: the round constant touches only lane [0][0].
      a[0][0] = a[0][0] ^ rconst;
   }

   /**
    * The result lies in 0..n-1 even for negative a, unlike Java's %.
    */
   private static int mod(final int a, final int n)
   {
      if (n < 0)
      {
         return mod(-a, -n);
      }

      int ret = a % n;

      if (ret < 0)
      {
         ret = ret + n;
      }

      return ret;
   }

}
