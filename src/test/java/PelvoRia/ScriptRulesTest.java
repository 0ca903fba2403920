package PelvoRia;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScriptRulesTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  static List<ResultItem> parse(String body, boolean nested, String joins, String... paths) throws Exception {
    final List<ResultItem> seen = new ArrayList<ResultItem>();
    OperationContext ctx = new OperationContext(null, new ResultItem(), seen::add);
    JsonResponseParser p = new JsonResponseParser(ctx);
    p.parseNested = nested;
    p.setJoinMode(joins != null);
    p.setListener(c -> {
      if (joins != null) {
        JoinableResultItem j = (JoinableResultItem) c.getItem();
        j.setJoinMode(true);
        j.setJoinedNames(new Vector<String>(Collections.singletonList(j.getValue(joins))));
        j.setJoinedNameIndexes(new HashMap<String, Integer>(Collections.singletonMap("users.name", 0)));
      }
      c.pushItem();
    });
    p.parse(body, new Hashtable(), new ArrayList<String>(Arrays.asList(paths)), true);
    return seen;
  }

  @Test public void parserFollowsPathsFlattensReferencesAndJoins() throws Exception {
    String body = "{\"result\":[{\"n\":1.50,\"ok\":true,\"c\":{\"link\":\"l\",\"value\":\"u1\"},\"e\":\"\",\"c.name\":\"Ada\"},{\"n\":null}]}";
    List<ResultItem> rows = parse(body, true, null, "/json/result");
    assertEquals(2, rows.size());
    ResultItem r = rows.get(0);
    assertEquals("1.50|true|u1|l|", r.getValue("n") + "|" + r.getValue("ok") + "|" + r.getValue("C_VALUE") + "|" + r.getValue("c_link") + "|" + r.getValue("e"));
    assertNull(rows.get(1).getValue("n"));
    assertEquals("{\"link\":\"l\",\"value\":\"u1\"}", parse(body, false, null, "/json/result").get(0).getValue("c"));
    assertEquals("Ada", parse(body, true, "c.name", "/json/result").get(0).getValue("users.name"));
    assertEquals(1, parse("{\"result\":{\"sys_id\":\"x\"}}", false, null, "/json/result").size());
    assertEquals(0, parse("", false, null, "/json/result").size());
    assertEquals(0, parse("{\"other\":[1]}", false, null, "/json/result").size());
    OperationContext ctx = new OperationContext(null, new ResultItem(), null);
    new JsonResponseParser(ctx).parse("{\"expires_in\":1799}");
    assertEquals("1799", ctx.getItem().getValue("expires_in"));
    try {
      parse("{\"result\":[1,]}", false, null);
      fail();
    } catch (LookupException expected) {
    }
  }

  @Test public void itemsMatchNamesIgnoringCaseAndAddressValuesByIndex() throws Exception {
    ResultItem item = new ResultItem();
    item.setValue("TableName", "a");
    item.setValue("tablename#2", "b");
    assertEquals("a|b|2", item.getValue("TABLENAME") + "|" + item.getValue("TableName#2") + "|" + item.getValueCount("tableName"));
    item.setValue("tablename", "c");
    item.setValue("other", "d");
    assertEquals("[TableName]", Arrays.toString(item.getNames("table*")));
    item.remove("*");
    assertEquals(0, item.getNames().length);
  }

  @Test public void tolerantScriptsRunTheirMethodBranchWithDefaultsAndSubstitution() throws Exception {
    Files.write(new File(tmp.getRoot(), "Auth.RSB").toPath(), ("<rsb:script xmlns:rsb=x><rsb:info><input name=CallbackUrl default='http://cb'/></rsb:info>"
        + "<rsb:set attr=g.operationName value='GetOAuthAuthorizationURL'/><rsb:set attr=g.CallbackUrl value=\"[_input.callbackurl]/x\"/>"
        + "<rsb:script method=POST><rsb:call op=servicenowadoExecuteOperation in=g out=o><rsb:push item=o/></rsb:call></rsb:script></rsb:script>").getBytes());
    DefaultProviderConnection c = new DefaultProviderConnection("test");
    c.setProperty("Location", tmp.getRoot().getPath());
    c.setProperty("Instance", "dev1");
    c.setProperty("OAuthClientId", "id");
    assertTrue(c.run("auth", "GET", null).isEmpty());
    assertEquals("https://dev1.service-now.com/oauth_auth.do?response_type=code&client_id=id&redirect_uri=http%3A%2F%2Fcb%2Fx&state=",
        c.run("auth", "INSERT", null).get(0).getValue("URL"));
    assertEquals("CallbackUrl", c.getProcedure("auth").getInputs()[0].getName());
    assertNull(c.getProcedure("incident"));
  }
}
