package PelvoRia;

/**
 * Block cipher working on 8-byte blocks with a key expanded by fhc
 */

class SymmetricKeyCipher extends hyb {

	private int[] m_lExpandedKey;


	/**
	 * SymmetricKeyCipher()
	 */
	SymmetricKeyCipher(byte[] key, byte[] iv, int dir, int padMode) {
		super(iv, 8, 8, dir, padMode);

		// Let fhc compute key if applicable
		if (h == 4 || h == 3) {
			// Both branches expand the key the same way. h only decides whether transform uses
			// fhc.a or fhc.b.
			m_lExpandedKey = fhc.b(key);

		} else
			m_lExpandedKey = fhc.b(key);

		b = true;
		c = true;

	} // constructor

	/**
	 * Perform the transformation of one block of size BLOCK_SIZE
	 */
	@Override
	protected void transform() throws Exception {
		if (h == 4 || h == 3)
			fhc.a(f, m_lExpandedKey);

		else
			fhc.b(f, m_lExpandedKey);
	}

}
