/*
 * Base for request/response text protocols built on ProtocolSession. Commands are encoded and
 * sent, then awaitResponse blocks until incoming bytes form a complete message ending in
 * getDelimiter(). receive appends incoming data to buffer, and tryParse cuts the first delimited
 * message out of it into message, which also ends the wait. Local transfers go through
 * readFileOrStream, which reads the input stream or file as text lines or as blocks and sends them
 * to the connection or to a given stream. Output is written through writeWithSuffix, to the output
 * stream or to a file opened by openOutputFile. The lock object guards stall and finish.
 */
package PelvoRia;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;

/**
 *
 * Description:
 *
 * Base class for stream based protocol sessions.
 */
public class StreamSession extends ProtocolSession
{
	protected static final byte SPACE_BYTES[] = TextUtil.asciiBytes(" ");
	protected static final byte DASH_BYTES[]  = TextUtil.asciiBytes("-");

	/**
	 * buffer holds received bytes not yet consumed; message holds the last extracted message and
	 * is null while a response is awaited.
	 */
	protected ByteQueue buffer;
	protected String      message;

	protected InputStream inputStream;
	protected String      inputFile;
	protected String      outputFile;
	/**
	 * Used by openOutputFile: 0 throws on failure, 1 reports the error and continues, and any
	 * other value ignores it.
	 */
	protected int         errorMode;

	protected OutputStream outputStream;
	private   RandomAccessFile       outputRaf;

	/**
	 * Grows only in onBytesReceived, and only while no error is stored.
	 */
	long  byteCount;

	protected SessionSlot[] slots;

	/**
	 * The phase value that updateState treats as idle.
	 */
	int  idleValue;

	StreamSession(Object owner,Object drv)
	{
		this(owner,null,drv);
	}

	StreamSession(Object owner,Socket conn,Object drv)
	{
		super(owner,conn,drv);
			
		buffer     = new ByteQueue();
		message    = null;

		inputStream  = null;
		inputFile    = "";
		outputFile   = "";
		errorMode   = 0;

		outputStream = null;
		outputRaf = null;

		byteCount    = 0L;
		slots        = new SessionSlot[]{new SessionSlot(), new SessionSlot()};
		idleValue    = 0;
		setTimeoutSeconds(60);
		setBlocking(true);
	}

	@Override
	void updateState()
	{
		// A nonzero forced state wins; otherwise the state is 2 when the phase equals idleValue
		// and 1 when it does not.
		state = getForcedState();
		if(state == 0)
			state = ((getPhase() == idleValue) ? 2 : 1);
	}

	// --------------------------------------------------------------------------------
	public int getTimeout()
	{
		return this.timeout;
	}

	public void setTimeout(int t)
	{
		this.timeout = t;
	}


	// --------------------------------------------------------------------------------
	public String getMessage()
	{
		return this.message!=null ? this.message : "";
	}


	// --------------------------------------------------------------------------------
	public String getOutputFile()
	{
		return this.outputFile;
	}

	public void setOutputFile(String otF)
	{
		// A non-empty file name drops any earlier output stream. Setting a stream later does not
		// clear the name, and writeWithSuffix then prefers the stream.
		this.outputFile   = TextUtil.normalize(otF);
		if(this.outputFile.length()!=0)
			this.outputStream = null;
	}

	public void setOutputStream(OutputStream outputStream)
	{
		this.outputStream = outputStream;
	}


	// --------------------------------------------------------------------------------
	public String getInputFile()
	{
		return this.inputFile;
	}

	public void setInputFile(String inF)
	{
		// A non-empty file name drops any earlier input stream; readFileOrStream uses the stream
		// whenever one is set.
		this.inputFile   = TextUtil.normalize(inF);
		if(this.inputFile.length()!=0)
			this.inputStream = null;
	}

	public void setInputStream(InputStream inputStream)
	{
		this.inputStream = inputStream;
	}


	// --------------------------------------------------------------------------------
	@Override
	void reset()
	{
		super.reset();
		this.sendMode    = 1;
	}

	// --------------------------------------------------------------------------------
	void sendCommand(byte txt[])
	throws SessionException
	{
		// Sends the raw bytes with exit code 1, then blocks until a full response message arrives.
		send(txt,1);
		awaitResponse();
	}

	void sendPair(String cmd,String val)
	throws SessionException
	{
		sendFormatted(cmd,null,val);
	}


	/**
	 * The parts are joined with no space before valAfter: ("USER", null, "x") sends "USERx", and
	 * ("A", "b", "c") sends "A bc". A null valAfter is appended as the text "null". With a null
	 * command nothing is sent, but the method still waits for a response.
	 */
	void sendFormatted(String command,String valBefore,String valAfter)
	throws SessionException
	{
		if(command!=null)
		{
			if(valBefore==null || valBefore.length()<=0) command = command                     + valAfter;
			else                                         command = command + " " + valBefore + valAfter;

			StreamSession.this.sendText(command);
		}
		awaitResponse();
	}


	// --------------------------------------------------------------------------------
	void writeText(String data,int exit)
	throws SessionException
	{
		byte[] srcBytes = encoder.encode(data);
		send(srcBytes,exit);
	}


	void sendText(String data)
	throws SessionException
	{
		this.sendText(data,null);
	}

	void sendText(String data,OutputStream ToStream)
	throws SessionException
	{
		byte[] srcBytes = encoder.encode(data);
		writeBytes(srcBytes,1,ToStream);
	}

	void writeBytes(byte[] data)
	throws SessionException
	{
		send(data,1);
	}




	// --------------------------------------------------------------------------------
	@Override
	void send(byte[] data,int exit)
	throws SessionException
	{
		// The null target stream makes every send go to the protocol connection.
		writeBytes(data,0,data.length,exit,null);
	}

	void writeBytes(byte[] data,int exit, OutputStream ToStream )
	throws SessionException
	{
		writeBytes(data,0,data.length,exit,ToStream);
	}

	void writeBytes(byte[] data,int offset,int length,int exit, OutputStream ToStream)
	throws SessionException
	{
		// With a target stream, the data is written locally and never reaches the connection.
		// Progress is reported only when exit is not 1, and an IOException becomes code 304.
		if(ToStream!=null)
		{
			try
			{
				ToStream.write(data,offset,length);

				if(exit != 1)
				{
					onBytesReceived(length,data);
				}
				return;
			}
			catch(IOException e)
			{
				throw new SessionException(304,e.getMessage());
			}
		}


		send(data,offset,length,exit);
	}



	// --------------------------------------------------------------------------------
	void finish()
	throws SessionException
	{
		// Does nothing while the session is still running; otherwise it stops waiting, drops
		// unconsumed bytes and closes.
		synchronized(this.lock)
		{
			if(isRunning()) return;
			setWaiting(false);
			buffer.clear();
			close(true,true);
		}
	}





	// --------------------------------------------------------------------------------
	/**
	 * Finds end of header where the header data consists of <string>\r\n\r\n.
	 *
	 * @param   s                 String to process
	 *
	 * @return  The header up to and including the first \r\n of the block
	 *          separator. Empty string if s is null or empty.
	 */
	protected static String headerBlock(String s)
	{
		// Appending a terminator ensures indexOf always finds one. "A: 1\r\n\r\nbody" and "A: 1"
		// both give "A: 1\r\n", and "A: 1\r" is completed to "A: 1\r\n\r\n", which also gives "A:
		// 1\r\n".
		if(s==null || s.length()==0) return "";

		if(s.endsWith("\r")) s += "\n\r\n";
		else                 s += "\r\n\r\n";

		return s.substring(0,s.indexOf("\r\n\r\n")+2);
	}

	// --------------------------------------------------------------------------------
	byte[] encodeWithKey(byte[] data,String keyword,String Key)
	throws SessionException
	{
		// The data is encoded as an unframed packet, and the keyed digest is computed over those
		// encoded bytes. The packet body is then replaced by "keyword hexdigest" before it is
		// finished.
		Packet pk = new Packet(null,this.lock);
		pk.mode    = 1;
		pk.setFramed(false);

		pk.setPayload(data);
		pk.encode();
		byte[] encrypted   = pk.getEncoded();
		KeyedDigest md5 = new KeyedDigest(TextUtil.encode(Key) );
		byte[] digestWIthKey = md5.digest(encrypted);

		String hexenc = "";

		for (int i=0; i<digestWIthKey.length ; i++)  {

			// Each byte is masked to 0..255 and left-padded to two lowercase hex digits, so 0x0a
			// becomes "0a".
			String tmp =  TextUtil.toHex(digestWIthKey[i]  & 0xff).toLowerCase();
			hexenc = hexenc +((tmp.length()==1) ? "0"+tmp : tmp);

		}

		pk.setBody(TextUtil.encode(keyword +" " + hexenc));
		pk.finish();
		return pk.toBytes();

	}




	protected boolean hasOutput()
	{
		return outputStream != null || outputFile.length()!=0;
	}

	protected long availableInput()
	{
		// available() may be less than the total remaining and counts stream errors as 0. For
		// files, the full length is returned and a missing file throws code 303. With neither
		// source set, the result is 0.
		if(inputStream != null)
		{
			try
			{
				return inputStream.available();
			}
			catch(Exception e)
			{
				return 0;
			}
		}

		if(inputFile != null && inputFile.length() > 0)
		{
			File f = new File(inputFile);

			if(f.exists() == false)
				throw new SessionException(303,"Specified file does not exist.");

			return f.length();
		}

		return 0;
	}

	protected void openOutputFile(long reserveSize)
	throws SessionException
	{
		try
		{
			// On failure, errorMode decides whether to throw, report or ignore. In the last two
			// cases outputRaf stays null, so later writes skip the file.
			this.outputRaf = FileUtil.openOutput(this.outputFile,reserveSize);
		}
		catch(IOException e)
		{
			SessionException dbe = new SessionException(304,  "Cannot open/write file \""+ outputFile+ "\".");

			switch(errorMode)
			{
			case 0:  throw dbe;
			case 1:  report(dbe); break;
			default: break;
			}
		}
	}



	protected void writeWithSuffix(byte[] b,byte[] suffix)
	throws SessionException
	{
		writeWithSuffix(b,0,b.length,suffix);
	}


	protected void writeWithSuffix(byte[] b,int off,int len,byte[] suffix)
	throws SessionException
	{
		// The stream takes precedence over the file, and with neither open nothing is written.
		// suffix must not be null, but it may be empty.
		if(outputStream != null)
		{
			try
			{
				outputStream.write(b,off,len);

				if(suffix.length > 0)
					outputStream.write(suffix);
			}
			catch(IOException e)
			{
				// Both outputs are closed before the error is thrown, so no half-written target is
				// used again.
				closeOutputs();
				throw new SessionException(304,  "Cannot write to local stream.");
			}
		}
		else
		{
			if(outputRaf != null)
			{
				try
				{
					outputRaf.write(b,off,len);

					if(suffix.length > 0)
						outputRaf.write(suffix);
				}
				catch(IOException e)
				{
					closeOutputs();
					throw new SessionException(304,  "Cannot write file \""+outputFile+"\".");
				}
			}
		}
	}




	protected void closeOutputs()
	{
		// A stream the session does not own is left open and still referenced. The file is always
		// closed, and the fields are nulled, so repeated calls do nothing more.
		if(outputStream != null && ownsStreams())
		{
			try
			{
				outputStream.close();
			}
			catch(IOException e)
			{
			}
			finally
			{
				outputStream = null;
			}
		}

		if(outputRaf != null)
		{
			try
			{
				outputRaf.close();
			}
			catch(IOException e)
			{
			}
			finally
			{
				outputRaf = null;
			}

		}
	}




	protected void readFileOrStream(String fileName,int errorMode,int cocomType,boolean isTextFile)
	throws SessionException
	{
		readFileOrStream(fileName, errorMode, cocomType, isTextFile,null);

	}


	protected void readFileOrStream(String fileName,int errorMode,int cocomType,boolean isTextFile,OutputStream ToStream)
	throws SessionException
	{
		// fileName is used only when no input stream has been set.
		if(inputStream == null)
			this.readFile(fileName,errorMode,cocomType,isTextFile,ToStream);
		else
			this.readStream(inputStream,errorMode,cocomType,isTextFile,ToStream);
	}


	protected void readFile(String ipF,int errorMode,int cocomType,boolean isTextFile,OutputStream ToStream)
	throws SessionException
	{
		InputStream lis = null;

		try
		{
			lis = new BufferedInputStream(new FileInputStream(ipF));

			// cocomType 1 wraps the file in a TranslatingInputStream before reading.
			if(cocomType == 1)
				lis = new TranslatingInputStream(lis);

			this.readStream(lis,errorMode,cocomType,isTextFile,ToStream);
		}
		catch(IOException e)
		{
			throw new SessionException(303,  "Cannot open file \""+ipF+"\".");
		}
		finally
		{
			try{lis.close();}catch(Exception ignore){}
		}
	}


	protected void readStream(InputStream inputStream,int errorMode,int cocomType,boolean isTextFile,OutputStream ToStream)
	throws SessionException
	{
		try
		{
			if(isTextFile)
			{
				BufferedReader tr = new BufferedReader(new InputStreamReader(inputStream));
				this.readLines(tr,errorMode);
			}
			else
			{
				this.readBytes(inputStream,errorMode,ToStream);
			}
		}
		finally
		{
			// The stream is closed when it came from a file, meaning the inputStream field is
			// null, or when the session owns its streams; otherwise a caller-supplied stream stays
			// open.
			if(this.inputStream==null || ownsStreams())
				try{inputStream.close();}catch(Exception ignore){}
		}
	}


	private void readLines(BufferedReader tr,int errorMode)
	throws SessionException
	{
		try
		{
			String line = null;
			// Each line is sent without its own terminator and followed by LF bytes, with
			// errorMode passed as the exit code. stall runs under the lock between lines.
			while((line=tr.readLine())!=null)
			{
				this.writeText(line,errorMode);
				send(SSA_LF_BYTES,errorMode);
				synchronized(this.lock)
				{
					stall(); // stall if necessary
				}
			}
		}
		catch(IOException e)
		{
			throw new SessionException(305,  "Could not read from file.");
		}
	}


	private void readBytes(InputStream ips,int errorMode, OutputStream ToStream)
	throws SessionException
	{
		// A block size of 0 means a 65536-byte buffer.
		byte[] bs = new byte[getBlockSize()==0?65536:getBlockSize()];
		int    n  = 0;

		while(true)
		{
			try
			{
				n = ips.read(bs,0,bs.length);
			}
			catch(IOException e)
			{
				throw new SessionException(305,  e.getMessage());
			}

			if(n==-1) break;

			// Each chunk goes to ToStream when one is given, otherwise to the connection; a read
			// that returns 0 simply loops again.
			writeBytes(bs,0,n,errorMode, ToStream);
		}
	}


	// --------------------------------------------------------------------------------
	/**
	 * Extracts the next complete message from the buffer into message.
	 *
	 * @return false if the buffer does not hold a complete message yet.
	 */
	boolean consumeMessage()
	{
		return tryParse(true);
	}




	/**
	 * The message is the bytes before the first delimiter, and both the message and its delimiter
	 * are removed from the buffer: "OK\r\nNEXT" with delimiter "\r\n" gives "OK" and leaves
	 * "NEXT". An empty delimiter never yields a message. With consume false, the buffer is only
	 * checked, not changed.
	 */
	boolean tryParse(boolean consume)
	{
		// Initialize local vars
		int erqIdx =  -1; // -1 = no message was found
		int delimLen  =   0;

		// --- Find first delim in buffer.
		byte[] bb = getDelimiter();
		if(bb.length > 0)
		{
			erqIdx     =  buffer.indexOf(bb);
			delimLen   =  bb.length;
		}

		// --- If delim has been found: Consume the message
		if(erqIdx != -1 && consume)
		{
			// --- Convert message bytes to string
			String msg = decode(buffer.getBytes(),0,erqIdx);
			// Save message
			this.message = msg;

			// Cut off the message portion from buffer.
			buffer.remove(0,erqIdx+delimLen);

		}
		// Return if the current bytes contained a complete message
		return erqIdx != -1;
	}



	void awaitResponse()
	throws SessionException
	{
		beginReceive();
		// message is cleared so the loop waits for a new message rather than the previous one.
		// Bytes already buffered are checked before waiting.
		message = null;

		if(buffer.size()>0)
		{
			if(this.consumeMessage())
			{
				// --- A message has been found
				return;
			}
		}

		// --- No message available yet
		setWaiting(true);

		// Pending writes are flushed before blocking, so the command is sent before its reply is
		// awaited.
		flushWrites(0);


		// receive ends the loop by setting message. If the connection stops first, the stored
		// error is thrown, or code 32000 when none is stored.
		while(this.message == null)
		{
			if(!isRunning())
				throw (error==null) ? new SessionException(32000, "Connection closed.") : error;

			stall();

		}
	}

	protected String decode(byte[] data,int off,int len)
	{
		return TextUtil.decode(data,off,len);
	}


	// --------------------------------------------------------------------------------
	@Override
	public void receive(byte[] data,boolean useKey)
	{
		// With useKey and an empty buffer, the chunk itself becomes the message. Otherwise it is
		// buffered, and with useKey a delimiter is appended so the chunk completes a message.
		// Waiting ends only once a message is found.
		if(this.buffer.size()==0 && useKey)
		{
			message = decode(data,0,data.length);
		}
		else
		{
			this.buffer.append(data);
			if(useKey)
				this.buffer.appendText(TextUtil.asString(getDelimiter()));
			boolean msgFound = consumeMessage();
			if(!msgFound) return;
		}

		setWaiting(false);
	}

	@Override
	public void onBytesReceived(int bytesReceived, byte[] rbuffer)
	{
		// Once an error is stored, received bytes are no longer counted or reported.
		if(this.error == null)
		{

			this.byteCount += bytesReceived;

			this.onProgress(0,this.byteCount,rbuffer);
		}
	}



	@Override
	public void notifyError(int ne,String e)
	{
	}



	public void notifyWarning(int ne,String error)
	{
	}







	// --------------------------------------------------------------------------------
	public void onBytesRead(int bytesReceived)
	{
	}

	public void onProgress(int count,long total,byte[] rbuffer)
	{
	}

	public void onComplete(int size)
	{
	}
}
