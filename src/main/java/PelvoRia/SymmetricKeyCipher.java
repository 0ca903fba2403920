package PelvoRia;

/**
 * Block cipher working on 8-byte blocks with a key expanded by Rc2
 */

class SymmetricKeyCipher extends CbcTransform {

	private int[] m_lExpandedKey;


	/**
	 * SymmetricKeyCipher()
	 */
	SymmetricKeyCipher(byte[] key, byte[] iv, int dir, int padMode) {
		super(iv, 8, 8, dir, padMode);

		// Let Rc2 compute key if applicable
		if (direction == 4 || direction == 3) {
			// Both branches expand the key the same way. direction only decides whether transform uses
			// Rc2.encryptBlock or Rc2.decryptBlock.
			m_lExpandedKey = Rc2.expandKey(key);

		} else
			m_lExpandedKey = Rc2.expandKey(key);

		reusable = true;
		multiBlock = true;

	} // constructor

	/**
	 * Perform the transformation of one block of size BLOCK_SIZE
	 */
	@Override
	protected void transform() throws Exception {
		if (direction == 4 || direction == 3)
			Rc2.encryptBlock(block, m_lExpandedKey);

		else
			Rc2.decryptBlock(block, m_lExpandedKey);
	}

}
