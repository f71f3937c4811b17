/*
 * Checks against a live MariaDB that rows inserted through rMySQL come back from RStoArray grouped
 * by column, with each value as text.
 */
package caldaRio;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

// The rMySQL calls that the prompt does not reach. Needs MariaDB as in garsaRo_2Test.
public class rMySQLTest {
	@Test
	public void insertRowAndReadBackByColumn() throws Exception
	{
		rMySQL db=new rMySQL();
		db.ConstructConnection("localhost:3306", "db1", "garsaro", "garsaro");
		// Dropping first lets a rerun start from an empty table.
		db.CustomUpdate("DROP TABLE IF EXISTS rt");
		db.CustomUpdate("CREATE TABLE rt (sno INT, sname VARCHAR(10), score DOUBLE)");
		db.setTableName("rt");
		db.InsertRow(null, new Object[]{"sno", "sname", "score"}, new Object[]{1, "tom", 9.5});
		db.InsertRow(null, new Object[]{"sno", "sname", "score"}, new Object[]{2, "ann", 7.25});
		String[][] r=db.RStoArray(db.FindAll(null));
		db.CutConnection();
		// Two rows of three fields give three arrays of two each, with 9.5 and 7.25 read back as
		// strings.
		assertArrayEquals(new String[][]{{"1", "2"}, {"tom", "ann"}, {"9.5", "7.25"}}, r);
	}
}
