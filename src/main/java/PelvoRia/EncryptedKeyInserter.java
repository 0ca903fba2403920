package PelvoRia;

class EncryptedKeyInserter extends glc
{
	private ixb output;
	private enc encryptedKeys;
	private enc xPaths;
	private jnc buffer 			= new jnc();

	public EncryptedKeyInserter()
	{
		super(null, new Object());
	}

	public void insertEncryptedKeys(ixb output, enc encryptedKeys, enc xPaths)
	{
		this.output = output;
		this.encryptedKeys = encryptedKeys;
		this.xPaths = xPaths;

		jnc sb = new jnc();

		// Joins the XPaths with commas for the log. For example, "/a" and "/b" give "/a,/b", and
		// an empty list gives an empty string.
		for (int i = 0; i < this.xPaths.a(); i++)
		{
			if (sb.d() > 0)
				sb.a(",");

			sb.a(this.xPaths.a(i));
		}

		this.N(sb.a());

		i(2);
		// Cleared before the run so that the logged XML holds only this call's output.
		buffer.c();
		l(d("Starting to insert EncryptedKeys. XPaths: {0}.", sb.a()));
		a(0, 0);
		ac();
		a(100, 0);
		l("EncryptedData generated.");
		logEncryptedXml();
	}

	private void logEncryptedXml()
	{
		m("Encrypted XML with encrypted keys:");
		m(buffer.a());
		buffer.c();
	}

	@Override
	protected void a(int level, String str, String s, String s1, String s2)
	{
		a((long) wxb.f(str).length, 0);
		super.a(level, str, s, s1, s2);

		if (xPaths.b("/") != -1)
		{
			// In case of document element "/".
			if (level == 2 && af() == 1)
			{
				String ek = encryptedKeys.a(xPaths.b("/"));
				l(d("Inserting EncryptedKey at XPath \"/\", content: {0}.", ek));
				a(0, ek);
			}
		}
		if (level == 2 && ag().c())
		{
			String ek = encryptedKeys.a(xPaths.b(ae()));
			l(a("Inserting EncryptedKey at XPath \"{0}\", content: {1}.", ae(), ek));
			a(0, ek);
		}
	}

	@Override
	protected void b()
	{
		super.b();
		output.b();
	}

	@Override
	protected void a(int i, String s)
	{
		// Every string goes to output. Only strings written while the condition holds are also
		// kept in buffer for the log.
		if (p() != null && p().K() == 3)
		{
			buffer.a(s);
		}
		output.a(i, s);
	}
}
