package PelvoRia;

class EncryptedKeyInserter extends XmlStreamProcessor
{
	private XmlOutput output;
	private StringList encryptedKeys;
	private StringList xPaths;
	private TextBuffer buffer 			= new TextBuffer();

	public EncryptedKeyInserter()
	{
		super(null, new Object());
	}

	public void insertEncryptedKeys(XmlOutput output, StringList encryptedKeys, StringList xPaths)
	{
		this.output = output;
		this.encryptedKeys = encryptedKeys;
		this.xPaths = xPaths;

		TextBuffer sb = new TextBuffer();

		// Joins the XPaths with commas for the log. For example, "/a" and "/b" give "/a,/b", and
		// an empty list gives an empty string.
		for (int i = 0; i < this.xPaths.size(); i++)
		{
			if (sb.length() > 0)
				sb.append(",");

			sb.append(this.xPaths.get(i));
		}

		this.setXPaths(sb.getText());

		setMode(COPY);
		// Cleared before the run so that the logged XML holds only this call's output.
		buffer.clear();
		logInfo(format("Starting to insert EncryptedKeys. XPaths: {0}.", sb.getText()));
		progress(0, 0);
		process();
		progress(100, 0);
		logInfo("EncryptedData generated.");
		logEncryptedXml();
	}

	private void logEncryptedXml()
	{
		logVerbose("Encrypted XML with encrypted keys:");
		logVerbose(buffer.getText());
		buffer.clear();
	}

	@Override
	protected void onNode(int kind, String str, String s, String s1, String s2)
	{
		progress(TextUtil.encode(str).length, 0);
		super.onNode(kind, str, s, s1, s2);

		if (xPaths.indexOf("/") != -1)
		{
			// In case of document element "/".
			if (kind == START && getDepth() == 1)
			{
				String ek = encryptedKeys.get(xPaths.indexOf("/"));
				logInfo(format("Inserting EncryptedKey at XPath \"/\", content: {0}.", ek));
				write(0, ek);
			}
		}
		if (kind == START && getMatch().matches())
		{
			String ek = encryptedKeys.get(xPaths.indexOf(getXPath()));
			logInfo(format("Inserting EncryptedKey at XPath \"{0}\", content: {1}.", getXPath(), ek));
			write(0, ek);
		}
	}

	@Override
	protected void onEnd()
	{
		super.onEnd();
		output.end();
	}

	@Override
	protected void write(int i, String s)
	{
		// Every string goes to output. Only strings written while the condition holds are also
		// kept in buffer for the log.
		if (getLog() != null && getLog().getLevel() == 3)
		{
			buffer.append(s);
		}
		output.write(i, s);
	}
}
