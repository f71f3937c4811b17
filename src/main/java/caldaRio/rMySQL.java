/*
 * Wraps one MySQL connection reached through JDBC, and optionally an SSH session made with JSch
 * that forwards local ports to the database host. Three pieces of state are shared by the methods:
 * conn, tname and sess. tname is the default table used by most methods when their table argument
 * is null. The usual order is ssh, then createbound, then ConstructConnection, then any queries or
 * updates, and CutConnection last. The search methods return a result set positioned before its
 * first row, or null when no rows match. RStoArray and RStoTable turn such a result set into a
 * string array or into box-drawn text.
 */
package caldaRio;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

public class rMySQL {
	/**
	 * The driver class is loaded by name in ConstructConnection so that DriverManager can find it.
	 */
	private String DBDriver = "com.mysql.jdbc.Driver";
	/**
	 * Stays null until ConstructConnection succeeds and again after CutConnection; every query and
	 * update method dereferences it.
	 */
	private Connection conn;
	/**
	 * This is the table substituted for a null table argument. GetRowCount, NewTable, CustomUpdate
	 * and QueryCustom never use it.
	 */
	private String tname;
	/**
	 * Stays null until ssh succeeds; the forwarding methods return false while it is null.
	 */
	private Session sess;
	
	//SSH and Bounds
	public Connection GetConnection(){
		return conn;
	}
	
	public void setTableName(String name){
		tname=name;
	}
	
	/**
	 * Because StrictHostKeyChecking is "yes", connect fails unless the server's key is already in
	 * the known-hosts file. As a daemon thread, the session does not keep the JVM alive on its
	 * own.
	 */
	public void ssh(String serverpath, String user, String password, int sshport) throws JSchException{
		//Connect the SSH server
        JSch j=new JSch();
		j.setKnownHosts("~/.ssh/known_hosts");
		sess=j.getSession(user, serverpath, sshport);
        sess.setPassword(password);
        sess.setDaemonThread(true);
        
        sess.setConfig("StrictHostKeyChecking", "yes");
        sess.connect();
	}
	
	/**
	 * Forwards connections made to localport on this machine through the SSH server to
	 * remotehost:remoteport. For example, createbound(3307,"localhost",3306) followed by
	 * ConstructConnection("localhost:3307",...) reaches the server's own MySQL.
	 */
	public boolean createbound(int localport,String remotehost,int remoteport) throws JSchException{
		if(sess!=null){
			sess.setPortForwardingL(localport, remotehost, remoteport);
			return true;
		}
		else
			return false;
	}
	
	public boolean dellocalbound(int lport) throws JSchException{
		if(sess!=null){
			sess.delPortForwardingL(lport);
			return true;
		}
		else
			return false;
	}
	
	public boolean delremotebound(int rport) throws Exception{
		if(sess!=null){
			sess.noMoreSessionChannels();
			sess.delPortForwardingR(rport);
			return true;
		}
		else
			return false;
	}
	
	
	//Create, Cut, Insert and Delete
	public void ConstructConnection(String serverpath,String dbname,String username,String password) throws InstantiationException, IllegalAccessException, ClassNotFoundException, SQLException{
		Class.forName(DBDriver).newInstance();
		conn = DriverManager.getConnection("jdbc:mysql://"+serverpath+"/"+dbname,username,password);
	}
	
	/**
	 * Close errors are ignored and conn is cleared regardless. If conn is already null, close
	 * throws a NullPointerException, which this catch does not handle.
	 */
	public void CutConnection(){
		try{
		    conn.close();
		}
			catch (SQLException e){
		}
		conn = null;
	}
	
	/**
	 * Gets the count by moving to the last row and reading its row number; an empty table gives 0.
	 * The table name is used exactly as given.
	 */
	public int GetRowCount(String Tablename) throws SQLException{
		Statement st=conn.createStatement();
		ResultSet rs=st.executeQuery("SELECT * FROM "+Tablename);
		rs.last();
		int rows=rs.getRow();
		st.close();
		return rows;
	}
	
	public void CustomUpdate(String Statement) throws SQLException{
		Statement st=conn.createStatement();
		st.executeUpdate(Statement);
		st.close();
	}
	
	/**
	 * Only the WHERE value is bound as a parameter. The table and field names are joined into the
	 * SQL text, so they must be valid identifiers.
	 */
	public ResultSet SearchForRecord(String Tablename,String Fieldname,Object FlagValue) throws SQLException{
		if(Tablename==null)
			Tablename=tname;
		PreparedStatement ps=conn.prepareStatement("SELECT * FROM "+Tablename+" WHERE "+Fieldname+"=?");
		// Each known wrapper type gets its typed setter, and any other value, null included, goes
		// to setObject.
		if(FlagValue instanceof String)
			ps.setString(1, (String) FlagValue);
		else if(FlagValue instanceof Integer)
			ps.setInt(1, (Integer) FlagValue);
		else if(FlagValue instanceof Timestamp)
			ps.setTimestamp(1, (Timestamp) FlagValue);
		else if(FlagValue instanceof Date)
			ps.setDate(1, (Date) FlagValue);
		else if(FlagValue instanceof Double)
			ps.setDouble(1, (Double) FlagValue);
		else if(FlagValue instanceof Float)
			ps.setFloat(1, (Float) FlagValue);
		else
			ps.setObject(1, FlagValue);
		ResultSet rs=ps.executeQuery();
		// last() returns false when there are no rows, so an empty match becomes null. beforeFirst
		// rewinds the cursor so the caller's first next() lands on row one. The statement stays
		// open because closing it would close the returned result set.
		if(!rs.last()){
			return null;
		}
		else{
			rs.beforeFirst();
			return rs;
		}
	}

	/**
	 * Condition is placed verbatim after WHERE, for example "age > 30 AND city = 'Rome'".
	 */
	public ResultSet SearchCustom(String Tablename,String Condition) throws SQLException{
		if(Tablename==null)
			Tablename=tname;
		Statement st=conn.createStatement();
		ResultSet rs=st.executeQuery("SELECT * FROM "+Tablename+" WHERE "+Condition);
		if(!rs.last()){
			return null;
		}
		else{
			rs.beforeFirst();
			return rs;
		}
	}
	
	public ResultSet FindAll(String Tablename) throws SQLException{
		if(Tablename==null)
			Tablename=tname;
		Statement st=conn.createStatement();
		ResultSet rs=st.executeQuery("SELECT * FROM "+Tablename);
		if(!rs.last()){
			return null;
		}
		else{
			rs.beforeFirst();
			return rs;
		}
	}
	
	/**
	 * Unlike the search methods, an empty result is returned as is rather than as null, and the
	 * cursor is not moved.
	 */
	public ResultSet QueryCustom(String Statement) throws SQLException{
		Statement st=conn.createStatement();
		return st.executeQuery(Statement);
	}
	
	public void ChangeTableName(String oldname,String newname) throws SQLException{
		if(oldname==null)
			oldname=tname;
		Statement st=conn.createStatement();
		st.executeUpdate("ALTER TABLE "+oldname+" RENAME TO "+newname);
		st.close();
	}
	
	public void ChangeFieldName(String Tablename,String OldFieldname,String NewFieldname) throws SQLException{
		if(Tablename==null)
			Tablename=tname;
		Statement st=conn.createStatement();
		st.executeUpdate("ALTER TABLE "+Tablename+" RENAME COLUMN "+OldFieldname+" TO "+NewFieldname);
		st.close();
	}
	
	/**
	 * ta lists the values in placeholder order: the SET value first, then the WHERE value. For
	 * example, UpdateValue(null,"id",7,"name","Ann") runs UPDATE t SET name = ? WHERE id = ? with
	 * 1="Ann" and 2=7.
	 */
	public void UpdateValue(String Tablename,String FlagFieldname,Object FlagValue,String Fieldname,Object Value) throws SQLException{
		if(Tablename==null)
			Tablename=tname;
		PreparedStatement ps=conn.prepareStatement("UPDATE "+Tablename+" SET "+Fieldname+" = ? WHERE "+FlagFieldname+" = ?");
		Object[] ta = new Object[]{Value,FlagValue};
		for(int i=0;i<ta.length;i++){
			if(ta[i] instanceof String)
				ps.setString(i+1, (String) ta[i]);
			else if(ta[i] instanceof Integer)
				ps.setInt(i+1, (Integer) ta[i]);
			else if(ta[i] instanceof Timestamp)
				ps.setTimestamp(i+1, (Timestamp) ta[i]);
			else if(ta[i] instanceof Date)
				ps.setDate(i+1, (Date) ta[i]);
			else if(ta[i] instanceof Double)
				ps.setDouble(i+1, (Double) ta[i]);
			else if(ta[i] instanceof Float)
				ps.setFloat(i+1, (Float) ta[i]);
			else
				ps.setObject(i+1, ta[i]);
		}
		ps.executeUpdate();
		ps.close();
	}
	
	/**
	 * Only the new value is bound; Condition is literal SQL.
	 */
	public void UpdateValueCustomCondition(String Tablename,String Condition,String Fieldname,Object Value) throws SQLException{
		if(Tablename==null)
			Tablename=tname;
		PreparedStatement ps=conn.prepareStatement("UPDATE "+Tablename+" SET "+Fieldname+" = ? WHERE "+Condition);
		if(Value instanceof String)
			ps.setString(1, (String) Value);
		else if(Value instanceof Integer)
			ps.setInt(1, (Integer) Value);
		else if(Value instanceof Timestamp)
			ps.setTimestamp(1, (Timestamp) Value);
		else if(Value instanceof Date)
			ps.setDate(1, (Date) Value);
		else if(Value instanceof Double)
			ps.setDouble(1, (Double) Value);
		else if(Value instanceof Float)
			ps.setFloat(1, (Float) Value);
		else
			ps.setObject(1, Value);
		ps.executeUpdate();
		ps.close();
	}
	
	/**
	 * UpdateStatement is the whole SET list, such as "a=1, b='x'", and both strings are inserted
	 * unchanged.
	 */
	public void UpdateValueCustom(String Tablename,String UpdateStatement,String Condition) throws SQLException{
		if(Tablename==null)
			Tablename=tname;
		Statement st=conn.createStatement();
		st.executeUpdate("UPDATE "+Tablename+" SET "+UpdateStatement+" WHERE "+Condition);
		st.close();
	}
	
	/**
	 * Creates a table with exactly one column and always adds a length. For example,
	 * ("t","name","VARCHAR",20) gives CREATE TABLE t(name VARCHAR(20)).
	 */
	public void NewTable(String Tablename,String Fieldname,String Typename,int Length) throws SQLException{
		Statement st=conn.createStatement();
		st.executeUpdate("CREATE TABLE "+Tablename+"("+Fieldname+" "+Typename+"("+Length+"))");
		st.close();
	}
	
	/**
	 * Produces, for example, ALTER TABLE t ADD age INT (11); a length is always appended to the
	 * type.
	 */
	public void NewField(String Tablename,String Fieldname,String Typename,int Length) throws SQLException{
		if(Tablename==null)
			Tablename=tname;
		Statement st=conn.createStatement();
		st.executeUpdate("ALTER TABLE "+Tablename+" ADD "+Fieldname+" "+Typename+" ("+String.valueOf(Length)+")");
		st.close();
	}
	
	/**
	 * Values must have at least as many entries as Fieldnames, or indexing throws; any extra
	 * entries are ignored. An empty Fieldnames returns before anything else, even the table
	 * default.
	 */
	public void InsertRow(String Tablename,Object[] Fieldnames,Object[] Values) throws SQLException{
		if(Fieldnames.length==0)
			return;
		if(Tablename==null)
			Tablename=tname;
		String FieldString="";
		String ValueString="";
		// Builds comma lists without a trailing comma by appending the last item separately. For
		// ["a","b","c"] this gives "a,b,c" and "?,?,?".
		for(int i=0;i<Fieldnames.length-1;i++){
			FieldString+=String.valueOf(Fieldnames[i])+",";
			ValueString+="?,";
		}
		FieldString+=Fieldnames[Fieldnames.length-1];
		ValueString+="?";
		PreparedStatement ps=conn.prepareStatement("INSERT INTO "+Tablename+" ("+FieldString+") VALUES ("+ValueString+")");
		for(int i=0;i<Fieldnames.length;i++){
			if(Values[i] instanceof String)
				ps.setString(i+1, (String) Values[i]);
			else if(Values[i] instanceof Integer)
				ps.setInt(i+1, (Integer) Values[i]);
			else if(Values[i] instanceof Timestamp)
				ps.setTimestamp(i+1, (Timestamp) Values[i]);
			else if(Values[i] instanceof Date)
				ps.setDate(i+1, (Date) Values[i]);
			else if(Values[i] instanceof Double)
				ps.setDouble(i+1, (Double) Values[i]);
			else if(Values[i] instanceof Float)
				ps.setFloat(i+1, (Float) Values[i]);
			else
				ps.setObject(i+1, Values[i]);
		}
		ps.executeUpdate();
		ps.close();
	}
	
	/**
	 * ValueString must already be written as SQL literals, because nothing is bound.
	 */
	public void InsertCustom(String Tablename,String FieldString,String ValueString) throws SQLException{
		if(Tablename==null)
			Tablename=tname;
		Statement st=conn.createStatement();
		st.executeUpdate("INSERT INTO "+Tablename+" ("+FieldString+") VALUES ("+ValueString+")");
		st.close();
	}
	
	public void DropTable(String Tablename) throws SQLException{
		if(Tablename==null)
			Tablename=tname;
		Statement st=conn.createStatement();
		st.executeUpdate("DROP TABLE "+Tablename);
		st.close();
	}
	
	public void DeleteField(String Tablename,String Fieldname) throws SQLException{
		if(Tablename==null)
			Tablename=tname;
		Statement st=conn.createStatement();
		st.executeUpdate("ALTER TABLE "+Tablename+" DROP COLUMN "+Fieldname);
		st.close();
	}
	
	/**
	 * Deletes every row whose field equals the bound value, not just the first one.
	 */
	public void DeleteRow(String Tablename,String FlagFieldname,Object FlagValue) throws SQLException{
		if(Tablename==null)
			Tablename=tname;
		PreparedStatement ps=conn.prepareStatement("DELETE FROM "+Tablename+" WHERE "+FlagFieldname+"=?");
		if(FlagValue instanceof String)
			ps.setString(1, (String) FlagValue);
		else if(FlagValue instanceof Integer)
			ps.setInt(1, (Integer) FlagValue);
		else if(FlagValue instanceof Timestamp)
			ps.setTimestamp(1, (Timestamp) FlagValue);
		else if(FlagValue instanceof Date)
			ps.setDate(1, (Date) FlagValue);
		else if(FlagValue instanceof Double)
			ps.setDouble(1, (Double) FlagValue);
		else if(FlagValue instanceof Float)
			ps.setFloat(1, (Float) FlagValue);
		else
			ps.setObject(1, FlagValue);
		ps.executeUpdate();
		ps.close();
	}
	
	public void DeleteRowCustom(String Tablename,String Condition) throws SQLException{
		if(Tablename==null)
			Tablename=tname;
		Statement st=conn.createStatement();
		st.executeUpdate("DELETE FROM "+Tablename+" WHERE "+Condition);
		st.close();
	}
	
	//Return
	private String fill(String s,int length){
		String ts=s;
		for(int i=0;i<length-s.length();i++)
			ts+=" ";
		return ts;
	}
	/**
	 * A null object yields the text "null".
	 */
	private String cs(Object o){
		try{
			return String.valueOf(o);
		}
		catch(Exception e){
			return o.toString();
		}
	}
	/**
	 * Walks the rows once to count them, then rewinds once per column to fill r[column][row]. Two
	 * columns and three rows give r.length 2 and r[0].length 3. Any exception, including a null
	 * rs, returns null.
	 */
	public String[][] RStoArray(ResultSet rs){
		try {
				rs.beforeFirst();
				int l=0;
				while(rs.next())
					l++;
				String[][] r=new String[rs.getMetaData().getColumnCount()][l];
				for(int i=0;i<rs.getMetaData().getColumnCount();i++){
					rs.beforeFirst();
					int j=0;
					while(rs.next()){
						r[i][j]=String.valueOf(rs.getObject(i+1));
						j++;
					}
				}
				return r;
			} catch (Exception e) {
				return null;
			}
	}
	/**
	 * Reads rows from the current cursor without rewinding, so it expects a cursor placed before
	 * the first row, as the search methods leave it. Errors, including a ColumnWidth of 0, are
	 * returned as text.
	 */
	public String RStoTable(ResultSet rs,int ColumnWidth){
		if(rs==null)
			return "No records are in the ResultSet.";
		String returnString="";
		try {
			int maxrows=0;
			int[] rowcount=new int[rs.getMetaData().getColumnCount()];
			for(int i=0;i<rs.getMetaData().getColumnCount();i++){
				// Finds how many lines a header needs by integer division plus one. With width 5,
				// "customer_id" (11 chars) needs 3 lines: "custo", "mer_i", "d    ". A 10-char
				// name also needs 3 lines, and its last line is all padding.
				rowcount[i]=(int)(Math.floor(rs.getMetaData().getColumnName(i+1).length()/ColumnWidth)+1);
				if(rowcount[i]>maxrows)
					maxrows=rowcount[i];
			}
			for(int i=0;i<maxrows;i++){
				String cr="│";
				for(int j=0;j<rs.getMetaData().getColumnCount();j++){
					// A full slice is printed until the cell's last line, then the padded
					// remainder. A blank padded cell is printed once the cell has run out before
					// the tallest cell in the row.
					if(rowcount[j]>i+1){
						cr+=rs.getMetaData().getColumnName(j+1).substring(i*ColumnWidth,(i+1)*ColumnWidth)+"│";
					}
					else{
						if(rowcount[j]==i+1){
							cr+=fill(rs.getMetaData().getColumnName(j+1).substring(i*ColumnWidth,rs.getMetaData().getColumnName(j+1).length()),ColumnWidth)+"│";
						}
						else{
							cr+=fill("",ColumnWidth)+"│";
						}
					}
				}
				returnString+=cr+"\n";
			}
			// A divider after the header is the only border line; there is no top or bottom edge.
			returnString+="├";
			for(int i=0;i<rs.getMetaData().getColumnCount();i++){
				for(int j=0;j<ColumnWidth;j++){
					returnString+="─";
				}
				if(i+1!=rs.getMetaData().getColumnCount()){
					returnString+="┼";
				}
			}
			returnString+="┤\n";
			while(rs.next()){
				maxrows=0;
				for(int i=0;i<rs.getMetaData().getColumnCount();i++){
					// Recomputes the line counts for each data row, using the length of each
					// value's text.
					rowcount[i]=(int) (Math.floor(cs(rs.getObject(i+1)).length()/ColumnWidth)+1);
					if(rowcount[i]>maxrows)
						maxrows=rowcount[i];
				}
				for(int i=0;i<maxrows;i++){
					String cr="│";
					for(int j=0;j<rs.getMetaData().getColumnCount();j++){
						if(rowcount[j]>i+1){
							cr+=cs(rs.getObject(j+1)).substring(i*ColumnWidth,(i+1)*ColumnWidth)+"│";
						}
						else{
							if(rowcount[j]==i+1){
								cr+=fill(cs(rs.getObject(j+1)).substring(i*ColumnWidth,cs(rs.getObject(j+1)).length()),ColumnWidth)+"│";
							}
							else{
								cr+=fill("",ColumnWidth)+"│";
							}
						}
					}
					returnString+=cr+"\n";
				}
				// A divider is placed between data rows but not after the last one.
				if(!rs.isLast()){
					returnString+="├";
					for(int i=0;i<rs.getMetaData().getColumnCount();i++){
						for(int j=0;j<ColumnWidth;j++){
							returnString+="─";
						}
						if(i+1!=rs.getMetaData().getColumnCount()){
							returnString+="┼";
						}
					}
					returnString+="┤\n";
				}
			}
			return returnString;
		} catch (Exception e) {
			return "An error has occured during query. "+e.toString()+"\n";
		}
	}
}
