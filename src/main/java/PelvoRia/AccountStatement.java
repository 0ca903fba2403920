/*
 * Parses account-management SQL (user creation, user rename, password setting, grants) into a
 * statement type string and a parts array, which callers read through getStatementType,
 * getPartCount and getPart. The public constructor accepts only LOCK, COMMIT, ROLLBACK or UNLOCK
 * as the current token and throws for anything else. In those four cases statementType and parts
 * stay null. clone builds an empty instance and fills it through copyFrom, which shares the same
 * parts array rather than copying it. execute does nothing.
 */
package PelvoRia;

import java.util.ArrayList;

class AccountStatement extends SqlStatement
{
	private String  statementType;
	private String[] parts;

	public AccountStatement(SqlTokenizer q,StatementContext context)
	throws Exception
	{
		super(context);
		SqlToken z = q.current();
		if(z.equals("LOCK"))
		{
			return;

		}
		if(z.equals("COMMIT"))
		{
			return;
		}
		if(z.equals("ROLLBACK"))
		{
			return;
		}
		if(z.equals("UNLOCK"))
		{
			return;
		}

		throw Messages.createException("Macro","Unrecognized keyword: '{0}'.",new Object[]{z.text});
	}
	
	/**
	 * Used only by clone; its fields are filled afterwards by copyFrom.
	 */
	private AccountStatement()
	{
		super(null);
	}
	
	@Override
	public Object clone()
	{
		AccountStatement as = new AccountStatement();
		as.copyFrom(this);
		return as;
	}

	@Override
	protected void copyFrom(SqlStatement as)
	{
		super.copyFrom(as);
		// The cast assumes the source is also an AccountStatement; any other SqlStatement subclass
		// throws ClassCastException here.
		this.statementType = ((AccountStatement) as).statementType;
		this.parts = ((AccountStatement) as).parts;
	}

	private void parseSetPassword(SqlTokenizer q) throws Exception
	{
		statementType   = "SET PASSWORD";
		q.expect("FOR");
		// Two next calls follow the FOR check, so z is the second token they return, and that
		// token chooses the layout of parts.
		SqlToken z = q.next();
		z = q.next();
		// parts[0] holds PASSWORD or OLD_PASSWORD and parts[1] holds the text between the
		// parentheses; for a bare value, parts[0] is empty and parts[1] is that token's text.
		parts  = new String[2];
		if(z.equals("PASSWORD"))
		{
			parts[0] = "PASSWORD";

			q.expect("(");
			parts[1] = q.next().text;
			q.expect(")");
		}
		else if(z.equals("OLD_PASSWORD"))
		{
			parts[0] = "OLD_PASSWORD";

			q.expect("(");
			parts[1] = q.next().text;
			q.expect(")");
		}
		else
		{
			parts[0] = "";
			parts[1] = z.text;
		}
	}

	private void parseRenameUser(SqlTokenizer q)  throws Exception
	{
		statementType   = "RENAME USER";
		// parts becomes a flat list of user@host strings in source-then-target order, so each pair
		// of entries describes one rename.
		ArrayList l = new ArrayList();
		String[] sa;
		while(q.isAtEnd() == false)
		{
			sa = parseUserSpec(q);  // host name may be included (eg, 'usr@host')
			l.add(sa[0] + "@" + sa[1]);

			q.expect("TO");
			q.next();
			sa = parseUserSpec(q);
			l.add(sa[0] + "@" + sa[1]);
		}
		parts  = (String[]) l.toArray(new String[0]);
	}

	private void parseCreateUser(SqlTokenizer q) throws Exception
	{
		String[] sa;
		//create user 'ppppppp'@'localhost'
        //create user ppppppp
		//create user ppppppp@%
		//IDENTIFIED BY 'password'
		SqlToken z;
		// Layout: [0] user, [1] host, [2] the value after IDENTIFIED BY, [3] the value after
		// IDENTIFIED BY PASSWORD. Slots that are not reached stay null, and an empty token text is
		// also stored as null.
		parts = new String[4];
		statementType   = "CREATE USER";
		z      = q.next();
		sa  = parseUserSpec(q);
		parts[0] = sa[0];
		parts[1] = sa[1];

		z = q.next();

		if (z.equals("IDENTIFIED"))
		{
			// Anything other than BY after IDENTIFIED raises a syntax error that names the product
			// and quotes the full SQL text.
			if (!q.next().equals ("BY"))
				throw Messages.createException("parseCreateUser","There is an error in the SQL syntax; check the manual that corresponds to your '{0}' for the right syntax for SQL '{1}'",new Object[]{ServerInfo.productName,q.getSql()});

			z = q.next();

			if (z.equals("PASSWORD")) {

				z = q.next();
				parts[3] = z.text.length() > 0 ? z.text : null;

			} else
						{
							parts[2] = z.text.length() > 0 ? z.text : null;
						}

		}

	}

	/**
	 *  Using the old style GRANT command syntax:
	 *     grant <priv names> on [<type>] <name> to <user> require <ssl_option> col1,
	 *        col2...
	 */
	private void parseGrant(SqlTokenizer q, boolean isGrant)  throws Exception
	{
		String privList  = null;
		String optObjType = null;
		String objectName = null;
		String reqClause = null;
		statementType    = "GRANT";
		// Privilege tokens up to ON are concatenated with no separator, and the result is
		// upper-cased when stored in parts[0].
		StringBuilder buf = new StringBuilder();
		while(q.isAtEnd() == false)
		{
			SqlToken z = q.next();
			if(z.equals("ON")) break;
			buf.append(z.text);
		}

		privList = buf.toString();

		// isGrant chooses the keyword that separates the object from the grantee: TO for GRANT,
		// FROM otherwise.
		String toFromClause =  isGrant ? "TO" : "FROM";
		String tn = q.next().text;
		SqlToken z = q.next();
		// If the second token is already TO or FROM, no object type was given, so TABLE is
		// assumed: "ON t1 TO u" gives TABLE and t1, while "ON PROCEDURE p TO u" gives PROCEDURE
		// and p.
		if(z.equals(toFromClause))
		{
				optObjType = "TABLE";
				// [TODO] Use 'equalsIgnoreCase' above instead of 'equals'?
				objectName   = tn;
		}
		else
		{
				optObjType = tn;
				objectName   = z.text;
				// [TODO] Use 'equalsIgnoreCase' above instead of 'equals'?
		}

		buf = new StringBuilder();
		// The tokens between TO/FROM and REQUIRE, which include the grantee, are concatenated into
		// parts[3].
		while(q.isAtEnd() == false)
		{
			SqlToken y = q.next();
			if(y.equals("REQUIRE")) break;
				buf.append(y.text);
		}

		reqClause = buf.toString();

		parts     = new String[4];
		parts[0]   = privList == null ? "" : privList.toUpperCase();
		parts[1]   = optObjType;
		parts[2]   = objectName;
    	parts[3]   = reqClause;
	    	// Any tokens after REQUIRE are read and discarded, so the tokenizer finishes at its
	    	// end.
	    	while (q.isAtEnd() == false)
			q.next();
	}

	/**
	 * Returns [user, host]. When the next token is a separate "@", the host is the token after it.
	 * Otherwise the text is split on '@': "bob@localhost" gives ["bob","localhost"], while "bob"
	 * and "bob@" both give ["bob","%"]. Any other split length, such as three pieces for "a@b@c",
	 * leaves the full text as the user and a null host.
	 */
	private String[] parseUserSpec(SqlTokenizer q) throws Exception
	{
		String[] sa = new String[2];
		SqlToken z = q.current();
		sa[0] = z.text;
		if(q.peek().equals("@"))
		{
			q.next();
			sa[1] = q.next().text;
		}
		else
		if(sa[0] != null)
		{
			String[] sparts = sa[0].split("@");

			if(sparts.length == 2)
			{
			  sa[0] = sparts[0];
			  sa[1] = sparts[1];
			}
			else
			if(sparts.length == 1)
			{
			  sa[0] = sparts[0];
			  sa[1] = "%";
			}
		}
		return sa;
	}

	public String getStatementType()
	{
		return statementType;
	}

	public int getPartCount()
	{
		// Statements built from a single keyword have null parts and report zero.
		return parts == null ? 0 : parts.length;
	}

	public String getPart(int i)
	{
		// i must be in 0..getPartCount()-1; when parts is null, any call throws
		// NullPointerException.
		return parts[i];
	}

	@Override
	public void execute(ExecutionContext cx)
	throws Exception
	{
	}
}
