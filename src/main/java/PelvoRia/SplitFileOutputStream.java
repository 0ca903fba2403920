/*
 * Writes bytes to a file and, when maxBytes is positive, starts a new part file each time maxBytes
 * bytes have been written. The first run of '?' in the path is replaced by a zero-padded part
 * number, which fileIndex supplies. bytesWritten counts bytes in the current part, and openFile
 * closes the old stream before it opens the next one. Without a '?' in the path, each new part
 * reopens the same path.
 */
package PelvoRia;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
* Output stream that can be split into parts
*/

class SplitFileOutputStream extends java.io.OutputStream {

  OutputStream out = null;
  private boolean overwrite = false;
  private String path = "";
  /**
   * Zero or less turns splitting off, and everything goes to a single file.
   */
  private long maxBytes = 0;
  private long bytesWritten = 0;
  /**
   * Number given to the next '?'-formatted part. It only increases when a '?' name is formatted.
   */
  private int fileIndex = 0;

  
  /**
   * SplitFileOutputStream()
   */
  public SplitFileOutputStream(String lpath, long maxBytes, boolean overwrite) throws CryptoException {
    
    this.maxBytes = maxBytes;
    path = lpath;
    this.overwrite = overwrite;
    // The first part is opened here, so an existing file, with overwrite false, fails in the
    // constructor.
    openFile(path);

  }

  /**
   *  open an outfile
   */
  private void openFile (String lpath) throws CryptoException
  {
    String filePath = lpath;

    //close if open
    try {
      if (out != null)
      {
        out.close ();
      }
    }
    catch (IOException e)
    {
      throw new CryptoException (304, "Error closing file \"" + lpath + "\".");
    }

    // Reset for each new part so the limit applies to each part separately.
    bytesWritten = 0;

    //format to ?'s
    if (maxBytes > 0 && filePath.indexOf("?") > -1) {
      int start = filePath.indexOf("?");
      int questionLength = 0;
      for (int i = start; i < filePath.length(); i++) {
        if (filePath.charAt(i) == '?') {
          questionLength++;
        } else {
          break;
        }
      }

      // Example: "out??.bin" with index 3 gives "out03.bin". Index 123 gives "out123.bin", since
      // the number is padded but never cut.
      String filePartString = fileIndex + "";
      while (questionLength > filePartString.length()) {
        filePartString = "0" + filePartString;
      }

      filePath = filePath.substring(0, start) + filePartString + filePath.substring(start + questionLength);
      fileIndex++;

    }

    boolean exists = (new File(filePath)).exists();

    // Checked for each part, so any part name that already exists stops the write when overwrite
    // is false.
    if (!overwrite && exists) {
      throw new CryptoException(8, "File \"" + filePath + "\" exists and Overwrite is set to false.");
    }

    //open file
    try
    {
      // FileOutputStream opened this way truncates an existing file.
      out = new BufferedOutputStream(new FileOutputStream(filePath));
    }
    catch (IOException e)
    {
      throw new CryptoException(3, "Cannot create file \"" + filePath + "\".");
    }
  }

  /**
   * write a buffer of bytes
   */
  @Override
  public void write(byte[] b) throws IOException {
    write(b, 0, b.length);
  }


  /**
   * write a buffer of bytes
   */
  @Override
  public void write(byte[] buf, int off, int len) throws IOException {
    
    if (buf == null) {
      throw new NullPointerException();
    } else if ((off < 0) || (off > buf.length) || (len < 0) ||
               ((off + len) > buf.length) || ((off + len) < 0)) {
      throw new IndexOutOfBoundsException();
    } else if (len == 0) {
      return;
    }   
    while (len > 0)
    {
      int length = len;
      //Must split this chunk
      if (maxBytes > 0) {
        // Example: maxBytes 100, bytesWritten 90, len 25: 10 bytes go to this part, the next part
        // opens, and the loop writes the other 15.
        length = (int)Math.min (len, maxBytes - bytesWritten);
      }
      out.write (buf, off, length);
      off += length;
      len -= length;
      bytesWritten += length;
      //write done, open a new one next time
      if (maxBytes > 0 && bytesWritten >= maxBytes) {
        openFile (path);
      }
    }

  }

  /**
   * flush all buffers
   */
  @Override
  public void flush() throws IOException {
    out.flush();
  }


  /**
   *  close all resources
   */
  @Override
  public void close() throws IOException {
    // Only the current part is closed here. Earlier parts were closed by openFile.
    out.close();
  }

  /**
   * write a single byte, opening the next part when the current one is full
   */
  @Override
  public void write (int value) throws CryptoException
  {
    // Unlike the array write, a full part is replaced before the byte is written, not after.
    if (maxBytes > 0 && bytesWritten >= maxBytes) {
      openFile(path);
    }
    try
    {
      out.write(value);
    }
    catch (IOException e)
    {
      throw new CryptoException(3, "Cannot create file \"" + path + "\".");
    }

    bytesWritten++;
  }

  /**
   * get the file part
   */
  public int getFileIndex()
  {
    // With '?' splitting, this is the number of the next part. Right after construction it is
    // already 1.
    return fileIndex;
  }
}
