package PelvoRia;

import static PelvoRia.SqlStatementsTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import cdata.jdbc.servicenow.ServiceNowConnection;
import java.sql.*;
import org.junit.*;

public class QueryBuilderTest {
  @BeforeClass public static void start() throws Exception {
    SqlStatementsTest.start();
  }

  @AfterClass public static void stop() {
    SqlStatementsTest.stop();
  }
  /** incident refers to sys_user through caller_id; sys_user refers to nothing (an empty value). */
  static final SchemaDictionary DICTIONARY = (classes, groups, table) -> table.equals("incident")
      ? new FieldDefinition[] {new FieldDefinition("number").setProperty("references", "sys_user,caller_id")}
      : new FieldDefinition[] {new FieldDefinition("name").setProperty("references", ""), new FieldDefinition("sys_id").setProperty("key", "true")};

  static QueryBuilder builder(String sql, Object... params) throws Exception {
    QueryBuilder b = new QueryBuilder(DICTIONARY, (Query) SqlParser.parse(sql, new StatementContext(params)));
    b.putResolver("incident", FieldDefinition::new);
    return b;
  }

  @Test
  public void filteredOrderedPage() throws Exception {
    String url = "?sysparm_limit=2&sysparm_offset=1&sysparm_fields=number,short_description&sysparm_query=priority=1^state!=x^ORDERBYnumber";
    assertEquals(url, builder("SELECT number, short_description FROM incident WHERE priority = 1 AND state != 'x' ORDER BY number LIMIT 2 OFFSET 1").buildUrlQuery());
    assertEquals(url, builder("select number, [short_description] from incident where priority = ? and state <> ? order by number asc limit ? offset ?;", 1, "x", 2, 1).buildUrlQuery());
  }

  @Test
  public void conditionsNestMirrorAndSkipWhatCannotGoDown() throws Exception {
    assertEquals("?sysparm_query=priority<=2^ORimpact>3^active=true^ORDERBYDESCnumber",
        builder("SELECT * FROM incident WHERE (priority <= 2 OR 3 < impact) AND active = TRUE AND number IN ('a', 'b')"
            + " AND caller_id IS NOT NULL AND short_description NOT LIKE 'x%' -- comment\n ORDER BY number DESC").buildUrlQuery());
  }

  @Test
  public void leftJoinOnAReference() throws Exception {
    QueryBuilder b = builder("SELECT i.number, u.name FROM incident i LEFT JOIN sys_user u ON i.caller_id = u.sys_id WHERE i.priority = 1");
    assertEquals("?sysparm_fields=number%2Ccaller_id.name&sysparm_query=priority=1", b.buildUrlQuery());
    assertEquals("i.number=number,u.name=caller_id.name", b.getJoinClause());
    try {
      builder("SELECT i.number FROM incident i INNER JOIN sys_user u ON i.caller_id = u.sys_id").buildUrlQuery();
      fail();
    } catch (LookupException e) {
      assertEquals("Only LEFT JOINS are supported", e.getMessage());
    }
  }

  @Test(expected = LookupException.class)
  public void refusesMalformedSql() throws Exception {
    SqlParser.parse("SELECT number FROM incident WHERE", new StatementContext(null));
  }

  @Test
  public void conditionsGiveTheRowsSqlMeans() throws Exception {
    ServiceNowConnection c = connect("");
    String andUnderOr = " WHERE priority = 1 AND state = 2 OR priority = 5";
    assertEquals(asList(asList("INC0010001"), asList("INC0010003")),
        rows(c, "SELECT number FROM incident WHERE (number = 'INC0010001' AND priority = 1) OR priority = 2 ORDER BY number"));
    assertEquals(2, run(c, "UPDATE incident SET category = ?" + andUnderOr, "x^ORpriority=2").getUpdateCount());
    assertEquals(asList(asList("INC0010001"), asList("INC0010004")), rows(c, "SELECT number FROM incident" + andUnderOr));
    assertEquals(rows(c, "SELECT number FROM incident" + andUnderOr), rows(c, "SELECT number FROM incident WHERE category = 'x^ORpriority=2'"));
    assertEquals(asList(asList("INC0010003")), rows(c, "SELECT number FROM incident WHERE opened_at = ?", Timestamp.valueOf("2024-03-06 11:30:00")));
  }

  @Test
  public void joinsAndMaxRows() throws Exception {
    assertEquals(asList(asList("INC0010003", "Ada Park", "ada.park@example.com")), rows(connect("SupportEnhancedSQL=false"),
        "SELECT i.number, u1.name, u2.email FROM incident i LEFT JOIN sys_user u1 ON i.caller_id = u1.sys_id LEFT JOIN sys_user u2 ON i.opened_by = u2.sys_id WHERE i.priority = 2"));
    ServiceNowConnection c = connect("");
    assertEquals(asList(asList("INC0010005", "System Administrator")),
        rows(c, "SELECT i.number, u.name FROM incident i INNER JOIN sys_user u ON i.caller_id = u.sys_id WHERE i.priority > 3"));
    PreparedStatement p = c.createClassFactory().createPreparedStatement("SELECT number FROM incident", c);
    p.setMaxRows(2);
    ResultSet rs = p.executeQuery();
    assertTrue(rs.last() && rs.getRow() == 2);
    p.setMaxRows(0);
    assertTrue(p.executeQuery().absolute(5));
  }
}
