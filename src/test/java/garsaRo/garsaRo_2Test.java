/*
 * Runs scripted sessions of the garsaRo_2 prompt through Prompt.run and checks the captured output
 * as text. Each test that needs the database starts with CONNECT and drops its tables first, so a
 * rerun starts clean. Each run ends with "exit", so each test works from a fresh prompt.
 */
package garsaRo;

import static garsaRo.Prompt.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Needs MariaDB on localhost:3306 with database db1 and account garsaro/garsaro (.ci/run sets it up).
public class garsaRo_2Test {
	private static final String CONNECT="connect localhost:3306 db1 garsaro garsaro";

	private static int count(String s, String part)
	{
		// The quoted pattern makes the part match literally, and the limit of -1 keeps trailing
		// empty pieces. For example, "abab" split on "ab" gives three pieces, so the count is 2.
		return s.split(java.util.regex.Pattern.quote(part), -1).length-1;
	}

	@Test
	public void promptAnswersWithoutConnection() throws Exception
	{
		// The last line has an unclosed quote, which should give the syntax error.
		String o=run("hi", "help", "help droptable", "help nosuch", "nosuch", "hi \"x");
		assertTrue(o.contains("Greetings."));
		assertTrue(o.contains("ssh createbound dellocalbound delremotebound connect cut"));
		assertFalse(o.contains(" delbound "));
		assertTrue(o.contains("e.g. droptable tablename"));
		assertTrue(o.contains("No such help theme."));
		assertTrue(o.contains("Command does not exist."));
		assertTrue(o.contains("Syntax error."));
		assertTrue(o.endsWith("Interface exited.\n"));
	}

	@Test
	public void connectAndCut() throws Exception
	{
		// After a failed login, "hi" still answers, showing that the prompt keeps running.
		String o=run("findall t", "connect localhost:3306 db1 garsaro wrong", "hi", CONNECT, "cut");
		assertTrue(o.contains("Connection is not established."));
		assertTrue(o.contains("An error occured. java.sql.SQLException: Access denied"));
		assertTrue(o.contains("Greetings."));
		assertTrue(o.contains("Connection to localhost:3306 has been established."));
		assertTrue(o.contains("Connection is cut."));
	}

	@Test
	public void createFillAndQueryTable() throws Exception
	{
		String o=run(CONNECT, "executecustom \"DROP TABLE IF EXISTS qt\"",
			"newtable qt sno \"INT\" 10", "newfield qt sname \"VARCHAR\" 20",
			"insertcustom qt \"sno,sname\" \"1,'tom'\"", "insertcustom qt \"sno,sname\" \"2,'ann lee'\"",
			"setclwidth 0", "setclwidth 6", "findall qt", "getrowcount qt",
			"search qt sname \"ann lee\"", "searchcustom qt \"sno=9\"", "querycustom \"SELECT sname FROM qt WHERE sno=1\"",
			"insert", "cut");
		assertTrue(o.contains("SQL updated executed successfully."));
		assertTrue(o.contains("Successfully created field \"sname\" in table \"qt\"."));
		assertEquals(2, count(o, "Successfully inserted a row"));
		// The syntax error comes from setclwidth 0; the width of 6 set after it governs the tables
		// below.
		assertTrue(o.contains("Syntax error."));
		// "ann lee" is 7 characters, so at width 6 it wraps onto a second line of the same row,
		// and no separator is drawn between those lines.
		assertTrue(o.contains("> │sno   │sname │\n├──────┼──────┤\n│1     │tom   │\n├──────┼──────┤\n│2     │ann le│\n│      │e     │\n> "));
		assertTrue(o.contains("Return value: 2"));
		// The quoted value with a space matches the whole name.
		assertTrue(o.contains("> │sno   │sname │\n├──────┼──────┤\n│2     │ann le│\n│      │e     │\n> "));
		assertTrue(o.contains("No results match your search."));
		assertTrue(o.contains("> │sname │\n├──────┤\n│tom   │\n> "));
		assertTrue(o.contains("Command \"insert\" is not supported in command line."));
	}

	@Test
	public void updateAndRename() throws Exception
	{
		String o=run(CONNECT, "executecustom \"DROP TABLE IF EXISTS ut\"", "executecustom \"DROP TABLE IF EXISTS ut2\"",
			"executecustom \"CREATE TABLE ut (sno INT, sname VARCHAR(10))\"",
			"insertcustom ut \"sno,sname\" \"1,'a'\"", "insertcustom ut \"sno,sname\" \"2,'b'\"", "insertcustom ut \"sno,sname\" \"3,'c'\"",
			"update ut sno 1 sname \"tom\"", "updatecustomcondition ut \"sno=2\" sname \"ann\"", "updatecustom ut \"sname='bob'\" \"sno=3\"",
			"setclwidth 4", "changetablename ut ut2", "changefieldname ut2 sname nm", "findall ut2", "findall ut", "cut");
		assertTrue(o.contains("Successfully changed name of field \"sname\" to \"nm\" in table \"ut2\"."));
		assertTrue(o.contains("Successfully changed name of table \"ut\" to \"ut2\"."));
		// Each of the three update forms changed one row, and the rename kept the data. The 4-wide
		// cells fit each value.
		assertTrue(o.contains("│sno │nm  │\n├────┼────┤\n│1   │tom │\n├────┼────┤\n│2   │ann │\n├────┼────┤\n│3   │bob │\n"));
		// After the rename, the old table name is gone.
		assertTrue(o.contains("An error occured. Table 'db1.ut' doesn't exist"));
	}

	@Test
	public void deletionsAskForConfirm() throws Exception
	{
		String o=run(CONNECT, "executecustom \"DROP TABLE IF EXISTS dt\"",
			"executecustom \"CREATE TABLE dt (sno INT, sname VARCHAR(10), sclass INT)\"",
			"insertcustom dt \"sno,sname,sclass\" \"1,'a',7\"", "insertcustom dt \"sno,sname,sclass\" \"2,'b',8\"", "insertcustom dt \"sno,sname,sclass\" \"3,'c',9\"",
			"delrow dt sno 1", "no", "delcustom dt \"sno=2\"", "", "delfield dt sclass", "cancel", "droptable dt", "confirmed",
			"setclwidth 3", "findall dt",
			"delrow dt sno 1", "confirm", "delcustom dt \"sno=2\"", "confirm", "delfield dt sclass", "confirm", "findall dt",
			"droptable dt", " confirm ", "findall dt", "cut");
		// "no", an empty line, "cancel" and "confirmed" each cancel, which makes 4. " confirm "
		// with spaces later still drops the table.
		assertEquals(4, count(o, "Operation canceled."));
		assertTrue(o.contains("│1  │a  │7  │\n├───┼───┼───┤\n│2  │b  │8  │\n├───┼───┼───┤\n│3  │c  │9  │\n> "));
		assertTrue(o.contains("Successfully deleted row in table \"dt\" where sno=2."));
		// "sname" wraps into "sna" and "me" at width 3. Only row 3 is left, and sclass is gone.
		assertTrue(o.contains("> │sno│sna│\n│   │me │\n├───┼───┤\n│3  │c  │\n> "));
		assertTrue(o.contains("Successfully dropped table \"dt\"."));
		assertTrue(o.contains("An error occured. Table 'db1.dt' doesn't exist"));
	}
}
