package PelvoRia;

/**
 *  HMAC functions.
 */
public class HmacWrapper implements HashEngineOwner {

	/**
	 *  HMAC-SHA1.
	 */
	public final static int HMAC_SHA1 = 0;

	/**
	 *  HMAC-SHA224.
	 */
	public final static int HMAC_SHA224 = 1;

	/**
	 *  HMAC-SHA256.
	 */
	public final static int HMAC_SHA256 = 2;

	/**
	 *  HMAC-SHA384.
	 */
	public final static int HMAC_SHA384 = 3;

	/**
	 *  HMAC-SHA512.
	 */
	public final static int HMAC_SHA512 = 4;

	/**
	 *  HMAC-MD5.
	 */
	public final static int HMAC_MD5 = 5;

	/**
	 *  HMAC-RIPEMD160.
	 */
	public final static int HMAC_RIPEMD160 = 6;

	/**
	 *  SHA1.
	 */
	public final static int SHA1 = 7;

	/**
	 *  MD5.
	 */
	public final static int MD5 = 8;

	/**
	 *  MD2.
	 */
	public final static int MD2 = 9;

	/**
	 *  PBKDF-1.
	 */
	public final static int PBKDF1 = 0;

	/**
	 *  PBKDF-2.
	 */
	public final static int PBKDF2 = 1;

	/**
	 * Created in the constructor and never replaced. Every getter and setter goes through it. The
	 * PBKDF constants share the values 0 and 1 with HMAC_SHA1 and HMAC_SHA224, but they belong to
	 * the separate key-derivation property.
	 */
	private HashEngine hashEngine = null;
	private HmacListener listener = null;

	/**
	 * HmacWrapper - null constructor
	 */
	public HmacWrapper() {
		// A null listener is allowed; notifyListener then does nothing.
		this(null);
	}

	/**
	 * HmacWrapper constructor
	 */
	public HmacWrapper(HmacListener lhmac) {
		listener = lhmac;

		try {
			hashEngine = new HashEngine(this, this);
			// am is true only while the defaults below are applied and is cleared afterwards. It
			// is also cleared when a CryptoException is thrown midway.
			hashEngine.applyingDefaults = true;
			hashEngine.setBase64 (false);
			// Defaults are HMAC_SHA1 (0), 10000 iterations, a 1024-bit key length, empty key and
			// salt, and PBKDF2 (1).
			hashEngine.setAlgorithm (0);
			hashEngine.setIterations (10000);
			hashEngine.setKeyLength (1024);
			hashEngine.setKey (new byte [0]);
			hashEngine.setSalt (new byte [0]);
			hashEngine.setKeyDerivationType(1);
		}
		catch(CryptoException ex)
		{
		}

		hashEngine.applyingDefaults = false;
	}

	/**
	 *  Sets the listener that receives notifications of events.
	 */
	public void setListener(HmacListener lhmac) {
		listener = lhmac;
	}

	/**
	 *  The hash algorithm to use in the HMAC calculation.
	 */
	public int getHashAlgorithm() {
		return hashEngine.getAlgorithm ();
	}

	/**
	 *  The hash algorithm to use in the HMAC calculation.
	 */
	public String getHashAlgorithmName() {
		try
		{
			// Only values 0 to 9 have names. Any other value raises a CryptoException, which
			// reaches the caller as an unchecked WrappedException.
			int value = getHashAlgorithm();
			switch(value)
			{
			case HMAC_SHA1:
				return "HMACSHA1";
			case HMAC_SHA224:
				return "HMACSHA224";
			case HMAC_SHA256:
				return "HMACSHA256";
			case HMAC_SHA384:
				return "HMACSHA384";
			case HMAC_SHA512:
				return "HMACSHA512";
			case HMAC_MD5:
				return "HMACMD5";
			case HMAC_RIPEMD160:
				return "HMACRIPEMD160";
			case SHA1:
				return "SHA1";
			case MD5:
				return "MD5";
			case MD2:
				return "MD2";
			default:
				throw new CryptoException("The Enum value '" + value + "' is invalid.");
			}
		}
		catch(CryptoException ex)
		{
			// CryptoException is wrapped so the public API declares no checked exception. Every
			// setter below follows the same pattern.
			throw new WrappedException(ex);
		}
	}

	/**
	 *  The hash algorithm to use in the HMAC calculation.
	 */
	public void setHashAlgorithm(int lvalue)
	{
		try
		{
			// No range check here. hashEngine.setAlgorithm decides which values it accepts, and its
			// CryptoException is rethrown wrapped.
			hashEngine.setAlgorithm(lvalue);
		}
		catch(CryptoException ex)
		{
			throw new WrappedException(ex);
		}
	}

	/**
	 *  The hash algorithm to use in the HMAC calculation.
	 */
	public void setHashAlgorithmName(String lvalue)
	{
		try
		{
			// Null is rejected. Names are matched case-insensitively, so "hmacsha256" selects
			// HMAC_SHA256.
			if(lvalue == null)
			{
				throw new CryptoException("The Enum string value can't be null.");
			}

			if(lvalue.equalsIgnoreCase("HMACSHA1"))
			{
				setHashAlgorithm(HMAC_SHA1);
			}

			else if(lvalue.equalsIgnoreCase("HMACSHA224"))
			{
				setHashAlgorithm(HMAC_SHA224);
			}

			else if(lvalue.equalsIgnoreCase("HMACSHA256"))
			{
				setHashAlgorithm(HMAC_SHA256);
			}

			else if(lvalue.equalsIgnoreCase("HMACSHA384"))
			{
				setHashAlgorithm(HMAC_SHA384);
			}

			else if(lvalue.equalsIgnoreCase("HMACSHA512"))
			{
				setHashAlgorithm(HMAC_SHA512);
			}

			else if(lvalue.equalsIgnoreCase("HMACMD5"))
			{
				setHashAlgorithm(HMAC_MD5);
			}

			else if(lvalue.equalsIgnoreCase("HMACRIPEMD160"))
			{
				setHashAlgorithm(HMAC_RIPEMD160);
			}

			else if(lvalue.equalsIgnoreCase("SHA1"))
			{
				setHashAlgorithm(SHA1);
			}

			else if(lvalue.equalsIgnoreCase("MD5"))
			{
				setHashAlgorithm(MD5);
			}

			else if(lvalue.equalsIgnoreCase("MD2"))
			{
				setHashAlgorithm(MD2);
			}

			else
			{
				throw new CryptoException("The Enum string value '" + lvalue + "' is invalid.");
			}
		}
		catch(CryptoException ex)
		{
			throw new WrappedException(ex);
		}
	}

	/**
	 *  Optional iteration count to use in the HASH derivation.
	 */
	public int getIterationCount() {
		return hashEngine.getIterations();
	}

	/**
	 *  Optional iteration count to use in the HASH derivation.
	 */
	public void setIterationCount(int lvalue) {
		try
		{
			hashEngine.setIterations(lvalue);
		}
		catch(CryptoException ex)
		{
			throw new WrappedException(ex);
		}
	}

	/**
	 *  The secret key for the specified symmetric algorithm.
	 */
	public byte[] getKey() {
		return hashEngine.getKey();
	}

	/**
	 *  The size, in bits, of the secret key.
	 */
	public int getKeyLength() {
		return hashEngine.getKeyLength();
	}

	/**
	 *  The size, in bits, of the secret key.
	 */
	public void setKeyLength(int lvalue) {
		try
		{
			hashEngine.setKeyLength(lvalue);
		}
		catch(CryptoException ex)
		{
			throw new WrappedException(ex);
		}
	}

	/**
	 *  The salt value used in the HASH derivation.
	 */
	public byte[] getSalt() {
		return hashEngine.getSalt();
	}

	/**
	 *  The secret key for the specified symmetric algorithm.
	 */
	public void setKey(byte[] lvalue) {
		// A clone is stored, so later changes to the caller's array do not alter the key. Null is
		// passed on as null.
		try
		{			hashEngine.setKey (lvalue != null ? lvalue.clone() : null);
		}
		catch(CryptoException ex)
		{
			throw new WrappedException(ex);
		}
	}

	/**
	 *  The secret key for the specified symmetric algorithm.
	 */
	public void setKeyRange(byte[] input, int offset, int length) {
		try
		{
			hashEngine.setKey(ByteUtil.copyRange(input, offset, length));
		}
		catch(CryptoException ex)
		{
			throw new WrappedException(ex);
		}
	}

	/**
	 *  The secret key for the specified symmetric algorithm.
	 */
	public void setKeyString(String lvalue) {
		try
		{
			// getBytes uses the platform default charset, so the same string can give different
			// key bytes on different platforms. A null string throws NullPointerException, which
			// is not wrapped.
			hashEngine.setKey(lvalue.getBytes());
		}
		catch(CryptoException ex)
		{
			throw new WrappedException(ex);
		}
	}

	/**
	 *  The initialization vector to use in the HASH derivation.
	 */
	public byte[] getIv() {
		return hashEngine.getIv();
	}

	/**
	 *  The salt value used in the HASH derivation.
	 */
	public void setSalt(byte[] lvalue) {
		// A clone is stored, as in setKey. Null is passed on as null.
		try
		{			hashEngine.setSalt (lvalue != null ? lvalue.clone() : null);
		}
		catch(CryptoException ex)
		{
			throw new WrappedException(ex);
		}
	}

	/**
	 *  The salt value used in the HASH derivation.
	 */
	public void setSaltRange(byte[] input, int offset, int length) {
		try
		{
			hashEngine.setSalt(ByteUtil.copyRange(input, offset, length));
		}
		catch(CryptoException ex)
		{
			throw new WrappedException(ex);
		}
	}

	/**
	 *  The salt value used in the HASH derivation.
	 */
	public void setSaltString(String lvalue) {
		try
		{
			// Uses the platform default charset, as in setKeyString. Null throws
			// NullPointerException.
			hashEngine.setSalt(lvalue.getBytes());
		}
		catch(CryptoException ex)
		{
			throw new WrappedException(ex);
		}
	}

	/**
	 *  Key derivation method.
	 */
	public int getKeyDerivationType() {
		return hashEngine.getKeyDerivationType();
	}

	/**
	 *  Key derivation method.
	 */
	public String getKeyDerivationTypeName() {
		try
		{
			int value = getKeyDerivationType();
			switch(value)
			{
			case PBKDF1:
				return "PBKDF1";
			case PBKDF2:
				return "PBKDF2";
			default:
				throw new CryptoException("The Enum value '" + value + "' is invalid.");
			}
		}
		catch(CryptoException ex)
		{
			throw new WrappedException(ex);
		}
	}

	/**
	 *  Key derivation method.
	 */
	public void setKeyDerivationType(int lvalue)
	{
		try
		{
			hashEngine.setKeyDerivationType(lvalue);
		}
		catch(CryptoException ex)
		{
			throw new WrappedException(ex);
		}
	}

	/**
	 *  Key derivation method.
	 */
	public void setKeyDerivationTypeName(String lvalue)
	{
		try
		{
			if(lvalue == null)
			{
				throw new CryptoException("The Enum string value can't be null.");
			}

			if(lvalue.equalsIgnoreCase("PBKDF1"))
			{
				setKeyDerivationType(PBKDF1);
			}

			else if(lvalue.equalsIgnoreCase("PBKDF2"))
			{
				setKeyDerivationType(PBKDF2);
			}

			else
			{
				throw new CryptoException("The Enum string value '" + lvalue + "' is invalid.");
			}
		}
		catch(CryptoException ex)
		{
			throw new WrappedException(ex);
		}
	}

	/**
	 *  Compute a HASH of a string.
	 */
	public String hashString(String valueToHash) {
		try
		{
			return hashEngine.hash(valueToHash);
		}
		catch(CryptoException ex)
		{
			throw new WrappedException(ex);
		}
	}

	/**
	 *  Reset the resource's state.
	 */
	public void reset() {
		try
		{
			hashEngine.reset();
		}
		catch(CryptoException ex)
		{
			throw new WrappedException(ex);
		}
	}

	/**
	 *  Calculate the HASH of the data processed thus far.
	 */
	public void computeHash() {
		try
		{
			hashEngine.deriveKey();
		}
		catch(CryptoException ex)
		{
			throw new WrappedException(ex);
		}
	}

	/**
	 *  Free all resources allocated to this object.
	 */
	public void close() {
		try
		{
			// The null check lets close run even if the engine was never assigned.
			if(hashEngine != null)
			{
				hashEngine.clear();
			}
		}
		catch(CryptoException ex)
		{
			throw new WrappedException(ex);
		}
	}

	/**
	 *  Notifies the listener of an action
	 */
	public void notifyListener (int type, String msg) {
		if(listener != null)
			listener . onEvent(type, msg);

	}


}
