/*
 * Holds the public settings of a numeric sequence (name, prefix, suffix, bounds, current value)
 * plus an 8-byte seed. normalizeSeed turns each ASCII digit above '0' at indices 4 to 6 into an
 * odd digit by setting its low bit: '4' becomes '5', and '5' stays '5'.
 */
package PelvoRia;

/**
 * 
 * Holds the variables for a numeric seed value
 *
 */
class NumericSeed
{
	public String name, prefix, suffix;
	public long start, increment, maxValue;
	public byte[] seed;
	public long currentValue;
	public boolean paused, active;

	public NumericSeed()
	{
		prefix = "";
		suffix = "";
		paused = false;
		active = false;
		seed = new byte[8];
		setSeed("644".getBytes());
	}

	void setSeed(byte[] newSeed)
	{
		ByteUtil.copy(newSeed,seed);
	}

	void normalizeSeed()
	{
		int posMax = 6;

		for (int x=4; x<=posMax; x++)
		{
			if((int)seed[x]-48 > 0)
				seed[x]=(byte)(48+(((int)seed[x]-48) | 1));
		}

		return;
	}
}
