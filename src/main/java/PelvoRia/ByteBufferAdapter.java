/*
 * Wraps one CryptoEngine and exposes its text, primary values, key blocks, flags, secondary and
 * tertiary buffers, block calls and stream as plain methods that throw only unchecked exceptions.
 * Every forwarding setter catches CryptoException and rethrows it as WrappedException. Arrays
 * passed to the clone-based setters are cloned first, so later writes to the caller's array do not
 * reach the engine, while getters hand back whatever the engine returns without copying. Logging
 * goes through an optional Logger2 that can be absent or swapped at any time.
 */
package PelvoRia;

import java.io.InputStream;

public class ByteBufferAdapter implements ByteSink {

  /**
   * Created once in the constructor and used by every forwarding method; none of them check it for
   * null except release.
   */
  private CryptoEngine engine = null;
  /**
   * May stay null; log then drops messages instead of failing.
   */
  private Logger2 logger = null;

  public ByteBufferAdapter(){
    // Delegates with a null logger, so log calls on such an adapter do nothing until setLogger
    // supplies one.
    this(null);
  }

  public ByteBufferAdapter(Logger2 logObj ){
    logger = logObj;
    try	{
      // The adapter passes itself for both constructor arguments, so the engine is bound to this
      // instance from the start.
      engine = new CryptoEngine( this, this );
      // The initializing flag brackets the default setters below and is cleared afterwards.
      engine.initializing = true;
      engine.setAutoUnwrap(false);
      
      // Defaults are empty text, zero-length bytes, an empty primary name and both flag values
      // false.
      engine.setText( "" );
      engine.setBytes( new byte[ 0 ] );
      engine.setPrimaryName("");
      engine.setFlag( false );
      engine.setFlagValue(false);
    }
    // setup failures are ignored
    catch ( CryptoException ex ) {}
    // Runs after the catch, so initializing is cleared even when a default setter throws; defaults
    // set before the failure stay in place.
    engine.initializing=false;
  } //ByteBufferAdapter

  /**
   * Affects only later log calls; passing null silences logging.
   */
  public void setLogger( Logger2 logger ) {
    this.logger = logger;
  }

	// Public byte... methods mapped down to CryptoEngine

  public String getText() {
    // Returned as the engine holds it.
    return engine.getText();
  }

  public void setText(String v) {
    try {
      engine.setText(v);
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

  public byte[] getBytes() {
    // Unlike setBytes, no clone is made here, so the caller receives the engine's array itself.
    return engine.getBytes();
  }

  public void setBytes(byte[] v) {
    try {
      // Cloning keeps the caller's array and the engine's copy independent; null passes through
      // unchanged.
      engine.setBytes(v == null ? null : v.clone());
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

  public void setBytesRange(byte[] buf, int pos, int len) {
    try {
      // Only the slice of buf starting at pos with length len is handed on; bounds handling is
      // ByteUtil's.
      engine.setBytes(ByteUtil.copyRange(buf, pos, len));
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

  public void setBytesFromText(String v) {
    try {
      // String.getBytes() with no charset uses the platform default, so the same text can yield
      // different bytes on different JVMs; a null v throws NullPointerException before the engine
      // is reached.
      engine.setBytes(v.getBytes());
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

  public void clearKeys() {
    try {
      // Passing a null KeyBlock, as opposed to resetKeys which passes a freshly constructed
      // default KeyBlock.
      engine.setKeys((KeyBlock) null);
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

  public void resetKeys() {
    try {
      engine.setKeys(new KeyBlock());
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

  public void setKeys(byte[] secret, byte[] random, byte[] matrix) {
    try {
      // Three-array form; each non-null array is cloned and each null stays null.
      engine.setKeys(new KeyBlock(
          (secret == null) ? null : secret.clone(),
          (random == null) ? null : random.clone(),
          (matrix == null) ? null : matrix.clone()));
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

  public void setKeysQuad(byte[] key, byte[] random, byte[] crc, byte[] matrix) {
    try {
      // Four-array form adds crc between random and matrix; argument order must match the KeyBlock
      // constructor.
      engine.setKeys(new KeyBlock(
          (key == null) ? null : key.clone(),
          (random == null) ? null : random.clone(),
          (crc == null) ? null : crc.clone(),
          (matrix == null) ? null : matrix.clone()
          ));
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

  public byte[] getSecondaryBytes() {
    // The secondary buffer is fetched from the engine on every call rather than cached here.
    return engine.getSecondaryBuffer().getBytes();
  }

  public void setSecondaryBytes(byte[] v) {
    try {
      // Same cloning rule as setBytes, applied to the secondary buffer's main bytes.
      engine.getSecondaryBuffer().setBytes(v == null ? null : v.clone());
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

  public void setSecondaryBytesRange(byte[] buf, int pos, int len) {
    try {
      engine.getSecondaryBuffer().setBytes(ByteUtil.copyRange(buf, pos, len));
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

  public void setSecondaryText(String v) {
    try {
      // Platform default charset, as in setBytesFromText; null v throws before the buffer is
      // touched.
      engine.getSecondaryBuffer().setBytes(v.getBytes());
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }


  public byte[] getSecondaryTail() {
    // Tail, head and footer each follow the same pattern: raw getter, cloning setter, range setter
    // and default-charset text setter.
    return engine.getSecondaryBuffer().getTail();
  }

  public void setSecondaryTail(byte[] v) {
    try {
      engine.getSecondaryBuffer().setTail(v == null ? null : v.clone());
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

  public void setSecondaryTailRange(byte[] buf, int pos, int len) {
    try {
      engine.getSecondaryBuffer().setTail(ByteUtil.copyRange(buf, pos, len));
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }


  public void setSecondaryTailText(String v) {
    try {
      engine.getSecondaryBuffer().setTail(v.getBytes());
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

  public String getSecondaryName() {
    // Names and labels are strings, so no copying is involved.
    return engine.getSecondaryBuffer().getName();
  }

  public void setSecondaryName(String v) {
    try {
      engine.getSecondaryBuffer().setName(v);
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

  public String getSecondaryLabel() {
    return engine.getSecondaryBuffer().getLabel();
  }

  public void setSecondaryLabel(String v) {
    try {
      engine.getSecondaryBuffer().setLabel(v);
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

  public byte[] getSecondaryHead() {
    return engine.getSecondaryBuffer().getHead();
  }

  public void setSecondaryHead(byte[] v) {
    try {
      engine.getSecondaryBuffer().setHead(v == null ? null : v.clone());
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

  public void setSecondaryHeadRange(byte[] buf, int pos, int len) {
    try {
      engine.getSecondaryBuffer().setHead(ByteUtil.copyRange(buf, pos, len));
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

  public void setSecondaryHeadText(String v) {
    try {
      engine.getSecondaryBuffer().setHead(v.getBytes());
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }


  public byte[] getSecondaryFooter() {
    return engine.getSecondaryBuffer().getFooter();
  }

  public void setSecondaryFooter(byte[] v) {
    try {
      engine.getSecondaryBuffer().setFooter(v == null ? null : v.clone());
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

  public void setSecondaryFooterRange(byte[] buf, int pos, int len) {
    try {
      engine.getSecondaryBuffer().setFooter(ByteUtil.copyRange(buf, pos, len));
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

  public void setSecondaryFooterText(String v) {
    try {
      engine.getSecondaryBuffer().setFooter(v.getBytes());
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }


  public String getPrimaryName() {
    return engine.getPrimaryName();
  }

  public void setPrimaryName(String v) {
    try {
      engine.setPrimaryName(v);
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

  public byte[] getPrimaryBytes() {
    // Exposed read-only here; the adapter offers no setter for primary bytes.
    return engine.getPrimaryBytes();
  }
  
  /**
   * Reads engine.isPrimaryFlag, while setFlag below writes engine.setFlag.
   */
  public boolean isPrimaryFlag() {
    return engine.isPrimaryFlag();
  }

  public void setFlag(boolean v) {
    try {
      engine.setFlag(v);
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

  public void clearPrimaryKeys() {
    try {
      // Primary keys mirror the plain key methods: null clears, a new KeyBlock resets, the array
      // forms clone each argument.
      engine.setPrimaryKeys((KeyBlock) null);
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

  public void resetPrimaryKeys() {
    try {
      engine.setPrimaryKeys(new KeyBlock());
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

  public void setPrimaryKeys(byte[] secret, byte[] random, byte[] matrix) {
    try {
      engine.setPrimaryKeys(new KeyBlock(
          (secret == null) ? null : secret.clone(),
          (random == null) ? null : random.clone(),
          (matrix == null) ? null : matrix.clone()));
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

  public void setPrimaryKeysQuad(byte[] key, byte[] random, byte[] crc, byte[] matrix) {
    try {
      engine.setPrimaryKeys(new KeyBlock(
          (key == null) ? null : key.clone(),
          (random == null) ? null : random.clone(),
          (crc == null) ? null : crc.clone(),
          (matrix == null) ? null : matrix.clone()
          ));
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }



  public byte[] getTertiaryBytes() {
    // The tertiary buffer methods mirror the secondary ones, forwarding to
    // engine.getTertiaryBuffer instead.
    return engine.getTertiaryBuffer().getBytes();
  }

  public void setTertiaryBytes(byte[] v) {
    try {
      engine.getTertiaryBuffer().setBytes(v == null ? null : v.clone());
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

  public void setTertiaryBytesRange(byte[] buf, int pos, int len) {
    try {
      engine.getTertiaryBuffer().setBytes(ByteUtil.copyRange(buf, pos, len));
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

  public void setTertiaryText(String v) {
    try {
      engine.getTertiaryBuffer().setBytes(v.getBytes());
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }


  public byte[] getTertiaryTail() {
    return engine.getTertiaryBuffer().getTail();
  }

  public void setTertiaryTail(byte[] v) {
    try {
      engine.getTertiaryBuffer().setTail(v == null ? null : v.clone());
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

  public void setTertiaryTailRange(byte[] buf, int pos, int len) {
    try {
      engine.getTertiaryBuffer().setTail(ByteUtil.copyRange(buf, pos, len));
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }


  public void setTertiaryTailText(String v) {
    try {
      engine.getTertiaryBuffer().setTail(v.getBytes());
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

  public String getTertiaryName() {
    return engine.getTertiaryBuffer().getName();
  }

  public void setTertiaryName(String v) {
    try {
      engine.getTertiaryBuffer().setName(v);
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

  public String getTertiaryLabel() {
    return engine.getTertiaryBuffer().getLabel();
  }

  public void setTertiaryLabel(String v) {
    try {
      engine.getTertiaryBuffer().setLabel(v);
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

  public byte[] getTertiaryHead() {
    return engine.getTertiaryBuffer().getHead();
  }

  public void setTertiaryHead(byte[] v) {
    try {
      engine.getTertiaryBuffer().setHead(v == null ? null : v.clone());
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

  public void setTertiaryHeadRange(byte[] buf, int pos, int len) {
    try {
      engine.getTertiaryBuffer().setHead(ByteUtil.copyRange(buf, pos, len));
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

  public void setTertiaryHeadText(String v) {
    try {
      engine.getTertiaryBuffer().setHead(v.getBytes());
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }


  public byte[] getTertiaryFooter() {
    return engine.getTertiaryBuffer().getFooter();
  }

  public void setTertiaryFooter(byte[] v) {
    try {
      // Null stays null; otherwise the footer is cloned before storing.
      engine.getTertiaryBuffer().setFooter(v == null
          ? null : v.clone());
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

  public void setTertiaryFooterRange(byte[] buf, int pos, int len) {
    try {
      engine.getTertiaryBuffer().setFooter(ByteUtil.copyRange(buf, pos, len));
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }


  public void setTertiaryFooterText(String v) {
    try {
      engine.getTertiaryBuffer().setFooter(v.getBytes());
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }


  public boolean isFlag() {
    // Reads engine.isFlag, the value written by setFlagValue.
    return engine.isFlag();
  }

  public void setFlagValue(boolean v) {
    try {
      engine.setFlagValue(v);
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }


  public String transformText(String v) {
    try {
      // Returns the engine's result directly; failures surface as WrappedException.
      return engine.transformText(v);
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

  public void startBlock() {
    try {
      // The adapter enforces no order between startBlock, endBlock and flushBlock; any sequencing
      // rules belong to the engine.
      engine.startBlock();
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

  public void endBlock() {
    try {
      engine.endBlock();
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }


  public void flushBlock() {
    try {
      engine.flushBlock();
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

  public void resetEngine() {
    try {
      // Forwards to engine.reset; the adapter keeps no state of its own to reset.
      engine.reset();
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

  public void setStream(InputStream v) {
    try {
      // The stream is passed on unchanged and is not closed by the adapter.
      engine.setStream( v );
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }

//=================LIFE CYCLE MANAGEMENT==============================

  public void release() {
    try {
      // The engine reference is not cleared afterwards, so a second release forwards to the engine
      // again.
      if (engine != null) engine.release();
    } catch (CryptoException ex) {
      throw new WrappedException(ex);
    }
  }


//=========CONVENIENCE FORWARDINGS TO LOG OBJECT =====================

  public void log(int level, String msg) {
    // Without a logger the message is dropped silently.
    if (logger == null) { return; }
    logger.log( level, msg );
  }


}
