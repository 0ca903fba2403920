/*
 * Checks that the parser turns COMMIT, ROLLBACK, UNLOCK and a lowercase lock with trailing words
 * into an AccountStatement whose execute accepts a null context, and that another keyword fails
 * with LookupException.
 */
package PelvoRia;

import static org.junit.Assert.*;

import org.junit.Test;

public class AccountStatementTest {

  @Test
  public void acceptsTheAccountKeywordsAndRefusesOthers() throws Exception {
    for (String sql : new String[] {"COMMIT", "lock tables incident", "ROLLBACK", "UNLOCK"}) {
      SqlStatement s = SqlParser.parse(sql, new StatementContext(null));
      assertTrue(s instanceof AccountStatement);
      s.execute(null);
    }
    try {
      SqlParser.parse("VACUUM incident", new StatementContext(null));
      fail();
    } catch (LookupException e) {
      assertEquals("Unrecognized keyword: 'VACUUM'.", e.getMessage());
    }
  }
}
