/*
 * Runs a line-oriented console that reads commands from standard input, splits each line with
 * gparam into typed parameters, and dispatches on the first parameter to methods of one shared
 * rMySQL instance. A command name must appear in a space-delimited whitelist before dispatch.
 * help, ssh, createbound, dellocalbound, delremotebound, connect, hi and setclwidth run without a
 * database connection; every other listed command first requires GetConnection() to be non-null.
 * Query results are rendered by RStoTable with the shared clwidth, which setclwidth changes for
 * later output. The loop ends only when a trimmed line equals exit, after which the scanner is
 * closed.
 */
package garsaRo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Scanner;

import caldaRio.rMySQL;

public class garsaRo_2 {
	/**
	 * Every command goes through this one instance, so state set by connect or ssh carries over to
	 * later loop iterations. Inside this class a variable name takes precedence over a type name,
	 * so each rMySQL.X call resolves to this field.
	 */
	private static rMySQL rMySQL = new rMySQL();
	
	private static void p(String s)
	{
		System.out.println(s);
	}
	
	// Splits a command line into parameters; quoted parts become strings, numbers become Integer or Float
	private static Object[] gparam(String c) throws SQLException
	{
		// Trimming and collapsing every run of spaces outside quotes (where an even number of
		// quotes follows) to one space guarantees the split below never yields an empty token,
		// so charAt(0) on each token is always valid. Spaces inside quotes are kept.
		c=c.trim().replaceAll(" {2,}(?=([^\"]*\"[^\"]*\")*[^\"]*$)", " ");
		if (c.equals(""))
			return new Object[]{};
		// Holds at most 50 tokens; cpindex is the next free slot and pstart is where the current
		// token begins.
		String[] param = new String[50];
		int pstart=0;
		int cpindex=0;
		// True while the scan is between an opening and a closing quote, so spaces there do not
		// split tokens.
		boolean gstring=false;
		String ch;
		// A quote toggles gstring and is kept in the token; a space outside quotes closes the
		// token. For example, search t "a b" yields the tokens search, t and "a b" with its
		// quotes.
		for (int i=0; i<c.length(); i++)
		{
			ch=String.valueOf(c.charAt(i));
			if (ch.equals("\""))
			{
				gstring=!gstring;
			}
			if (ch.equals(" ")&&!gstring)
			{
				param[cpindex]=c.substring(pstart, i);
				cpindex++;
				pstart=i+1;
			}
		}
		// The last token has no trailing space to close it, so it is taken here from pstart to the
		// end.
		param[cpindex]=c.substring(pstart, c.length());
		// An odd number of quotes leaves gstring set. main turns this exception into "Syntax
		// error.".
		if (gstring)
			throw new SQLException("Unmatched quote.");
		// cpindex now counts the tokens rather than indexing the last one.
		cpindex++;
		Object[] f=new Object[cpindex];
		for (int i=0; i<cpindex; i++)
		{
			// A token that both starts and ends with a quote becomes a String with the quotes
			// stripped, and "" becomes the empty string. Quoting is the way to keep a
			// numeric-looking value as text.
			if (String.valueOf(param[i].charAt(0)).equals("\"")&&String.valueOf(param[i].charAt(param[i].length()-1)).equals("\""))
			{
				if(param[i].length()==2)
					f[i]="";
				else
					f[i]=param[i].substring(1, param[i].length()-1);
			}
			else
			{
				try
				{
					// Only tokens that Integer.parseInt accepts become Integer, so 001003 turns
					// into the Integer 1003 and later prints as 1003. Any token it rejects, such
					// as abc or 2.5, reaches the catch and is kept as the raw String.
					if (Float.parseFloat(String.valueOf(Integer.parseInt(param[i])))==Float.parseFloat(param[i]))
						f[i]=Integer.parseInt(param[i]);
					else
						f[i]=Float.parseFloat(param[i]);
				}
				catch(NumberFormatException er)
				{
					f[i]=param[i];
				}
			}
		}
		return f;
	}
	
	/**
	 * Turns a parsed parameter back into text with String.valueOf, so the Integer 1003 gives
	 * "1003" and a null gives "null".
	 */
	private static String cs(Object o)
	{
		try
		{
			return String.valueOf(o);
		}
		catch(Exception e)
		{
			return o.toString();
		}
		
	}

	/**
	 * Column width passed to RStoTable for every printed result. It starts at 10, and setclwidth
	 * only accepts an Integer of at least 1.
	 */
	private static int clwidth=10;

	private static void printrs(ResultSet rs)
	{
		System.out.print(rMySQL.RStoTable(rs,clwidth));
	}

	public static void main(String[] args)
	{
		p("garsaRo 1.0");
		p("-------------------");
		Scanner s=new Scanner(System.in);
		// Object.wait needs the caller to own the monitor, so the synchronized block is required.
		// It pauses about 100 ms before the prompt, and an interrupt just ends the pause early.
		synchronized(s) { 
			try { 
			    s.wait(100); 
			} 
			catch(InterruptedException e) { } 
		}
		p("Type help to view list of available commands. Type exit to exit the interface.");
		System.out.print("> ");
		// The first line is read before the loop. Every path that continues must read a fresh line
		// first, or the same command would repeat forever.
		String c = s.nextLine();
		c=c.trim();
		Object[] pr;
		// The leading and trailing spaces let the indexOf check below match whole names only. "
		// "+name+" " finds update but not a fragment such as upd.
		String availc=" connect cut createbound dellocalbound delremotebound setclwidth getrowcount executecustom querycustom search searchcustom findall changetablename changefieldname update updatecustomcondition updatecustom newtable newfield insert insertcustom droptable delfield delrow delcustom hi help ssh ";
		while (!c.equals("exit"))
		{
			try
			{
				// gparam throws SQLException only for an unmatched quote.
				pr=gparam(c);
			}
			catch(SQLException e1)
			{
				p("Syntax error.");
				System.out.print("> ");
				c = s.nextLine();
				c=c.trim();
				continue;
			}
			// A blank line gives an empty array. This check comes before pr[0] is read, which
			// would fail on an empty array.
			if (c.trim().equals(""))
			{
				System.out.print("> ");
				c = s.nextLine();
				c=c.trim();
				continue;
			}
			// A first token that parsed as a number, such as 5, becomes "5", matches no name, and
			// is reported as not existing.
			if (availc.indexOf(" "+cs(pr[0]).trim()+" ")!=-1)
			{
				if (cs(pr[0]).equals("help"))
				{
					// Detailed help needs exactly one argument. Bare help lists all commands, and
					// any other argument count prints Syntax Error.
					if(pr.length==2)
					{
						if (cs(pr[1]).equals("ssh"))
						{
							p("ssh <server> <user> <password> <ssh port>");
							p("e.g ssh myserver root root 22");
						}
						else if (cs(pr[1]).equals("createbound"))
						{
							p("createbound <local port> <remote host> <remote port>");
							p("e.g createbound 4321 localhost 3306");
						}
						else if (cs(pr[1]).equals("dellocalbound"))
						{
							p("dellocalbound <local port>");
							p("e.g dellocalbound 4321");
						}
						else if (cs(pr[1]).equals("delremotebound"))
						{
							p("delremotebound <local port>");
							p("e.g delremotebound 3306");
						}
						else if (cs(pr[1]).equals("connect"))
						{
							p("connect <server path> <database name> <user> <password>");
							p("e.g. connect localhost:3306 db1 root root");
						}
						else if (cs(pr[1]).equals("cut"))
						{
							p("Cuts the current connection.");
							p("e.g. cut");
						}
						else if (cs(pr[1]).equals("setclwidth"))
						{
							p("Sets the column width of output.");
							p("setclwidth <columnwidth>");
							p("e.g. setclwidth 10");
						}
						else if (cs(pr[1]).equals("getrowcount"))
						{
							p("getrowcount <tablename>");
							p("e.g. getrowcount tablename");
						}
						else if (cs(pr[1]).equals("executecustom"))
						{
							p("executecustom <sql statement>");
							p("e.g. executecustom \"DROP TABLE tablename\"");
						}
						else if (cs(pr[1]).equals("querycustom"))
						{
							p("querycustom <query statement>");
							p("e.g. querycustom \"SELECT * FROM tablename WHERE sname='test'\"");
						}
						else if (cs(pr[1]).equals("searchcustom"))
						{
							p("searchcustom <tablename> <condition>");
							p("e.g. searchcustom tablename \"sname='test'\"");
						}
						else if (cs(pr[1]).equals("search"))
						{
							p("search <tablename> <fieldname> <flagvalue>");
							p("e.g. search tablename sname \"test\"");
						}
						else if (cs(pr[1]).equals("findall"))
						{
							p("findall <tablename>");
							p("e.g. findall tablename");
						}
						else if (cs(pr[1]).equals("changetablename"))
						{
							p("changetablename <oldname> <newname>");
							p("e.g. changetablename student teacher");
						}
						else if (cs(pr[1]).equals("changefieldname"))
						{
							p("changefieldname <tablename> <fieldname> <newfieldname>");
							p("e.g. changefieldname tablename student teacher");
						}
						else if (cs(pr[1]).equals("updatecustomcondition"))
						{
							p("updatecustomcondition <tablename> <condition> <filedname> <value>");
							p("e.g. updatecustomcondition tablename \"sno=001003\" sname \"tom\"");
						}
						else if (cs(pr[1]).equals("updatecustom"))
						{
							p("updatecustom <tablename> <updatestatement> <condition>");
							p("e.g. updatecustom tablename \"sname='tom'\" \"sno=001003\"");
						}
						else if (cs(pr[1]).equals("update"))
						{
							p("update <tablename> <flagfieldname> <flagvalue> <fieldname> <value>");
							p("e.g. update tablename sno 001003 sname \"tom\"");
						}
						else if (cs(pr[1]).equals("newtable"))
						{
							p("newtable <tablename> <fieldname> <type> <length>");
							p("e.g. newtable tablename sscore \"INT\" 10");
						}
						else if (cs(pr[1]).equals("newfield"))
						{
							p("newfield <tablename> <fieldname> <type> <length>");
							p("e.g. newfield tablename sscore \"INT\" 10");
						}
						else if (cs(pr[1]).equals("insertcustom"))
						{
							p("insertcustom <tablename> <fieldstring> <valuestring>");
							p("e.g. insertcustom tablename \"sno,sname,sclass\" \"001003,'tom','9-2'\"");
						}
						else if (cs(pr[1]).equals("insert"))
						{
							p("'insert' is not supported in command line. Please use 'insertcustom'.");
						}
						else if (cs(pr[1]).equals("droptable"))
						{
							p("droptable <tablename>");
							p("e.g. droptable tablename");
						}
						else if (cs(pr[1]).equals("delfield"))
						{
							p("delfield <tablename> <fieldname>");
							p("e.g. delfield tablename sno");
						}
						else if (cs(pr[1]).equals("delrow"))
						{
							p("delrow <tablename> <flagfieldname> <flagvalue>");
							p("e.g. delrow tablename sno 001003");
						}
						else if (cs(pr[1]).equals("delcustom"))
						{
							p("delcustom <tablename> <condition>");
							p("e.g. delcustom tablename \"sno=001003\"");
						}
						else
							if (!c.trim().equals("help"))
								p("No such help theme.");
					}
					else if (c.trim().equals("help"))
					{
						p("All available commands:");
						p("ssh createbound dellocalbound delremotebound connect cut getrowcount setclwidth executecustom querycustom");
						p("search searchcustom findall");
						p("changetablename changefieldname update updatecustomcondition updatecustom");
						p("newtable newfield insert insertcustom");
						p("droptable delfield delrow delcustom");
						p("type help <command> to see details about a specific command.");
					}
					else
						p("Syntax Error.");
				}
				else if (cs(pr[0]).equals("ssh"))
				{
					try
					{
						// The port goes through an (Integer) cast, so it must be an unquoted
						// integer. A quoted or non-numeric port raises ClassCastException, which
						// the catch below prints.
						if (pr.length==5)
						{
							rMySQL.ssh(cs(pr[1]), cs(pr[2]), cs(pr[3]), (Integer)pr[4]);
							p("Connection to ssh server "+cs(pr[1])+" has been established.");
						}
						else
							p("Syntax error.");
					}
					catch(Exception e)
					{
						p("An error occured. "+e.toString());
					}
				}
				else if (cs(pr[0]).equals("createbound"))
				{
					try
					{
						if (pr.length==4)
						{
							// A false return from createbound is reported as no ssh session. The
							// casts require both ports to be unquoted integers.
							if(rMySQL.createbound((Integer)pr[1], cs(pr[2]), (Integer)pr[3]))
							p("You can now access "+cs(pr[2])+":"+cs(pr[3])+" on localhost:"+cs(pr[1])+".");
							else
								p("No ssh session found.");
						}
						else
							p("Syntax error.");
					}
					catch(Exception e)
					{
						p("An error occured. "+e.toString());
					}
				}
				else if (cs(pr[0]).equals("dellocalbound"))
				{
					try
					{
						if (pr.length==2)
						{
							if(rMySQL.dellocalbound((Integer)pr[1]))
							p("Local bound on port "+cs(pr[1])+" is deleted.");
							else
								p("No ssh session found.");
						}
						else
							p("Syntax error.");
					}
					catch(Exception e)
					{
						p("An error occured. "+e.toString());
					}
				}
				else if (cs(pr[0]).equals("delremotebound"))
				{
					try
					{
						if (pr.length==2)
						{
							if(rMySQL.delremotebound((Integer)pr[1]))
							p("Remote bound on port "+cs(pr[1])+" is deleted.");
							else
								p("No ssh session found.");
						}
						else
							p("Syntax error.");
					}
					catch(Exception e)
					{
						p("An error occured. "+e.toString());
					}
				}
				else if (cs(pr[0]).equals("connect"))
				{
					// Only these four exception types are caught here, whereas the other branches
					// catch Exception.
					try
					{
						if (pr.length==5)
						{
							rMySQL.ConstructConnection(cs(pr[1]), cs(pr[2]), cs(pr[3]), cs(pr[4]));
							p("Connection to "+pr[1]+" has been established.");
						}
						else
							p("Syntax error.");
					}
					catch(InstantiationException|IllegalAccessException|ClassNotFoundException|SQLException e)
					{
						p("An error occured. "+e.toString());
					}
				}
				else if (c.trim().equals("hi"))
				{
					p("Greetings.");
				}
				else if (cs(pr[0]).equals("setclwidth"))
				{
					// The instanceof check rejects quoted or non-integer widths before the cast,
					// and the >= 1 test rejects 0 and negative values.
					if ((pr.length==2) && (pr[1] instanceof Integer) && ((Integer)pr[1])>=1)
					{
						clwidth=(Integer)pr[1];
						// Chooses singular or plural wording, e.g. width 1 prints "1 character."
						// while 10 prints "10 characters.".
						if (((Integer)pr[1])>1)
						{
							p("Column width is set to " + pr[1] + " characters.");
						}
						else
						{
							p("Column width is set to " + pr[1] + " character.");
						}
					}
					else
						p("Syntax error.");					
				}
				else
				{
					// Gate for every remaining whitelisted command. It reads the next line itself
					// because continue skips the prompt at the end of the loop.
					if (rMySQL.GetConnection()==null)
					{
						p("Connection is not established. Please connect to SQL server using 'connect' first.");
						System.out.print("> ");
						c = s.nextLine();
						c=c.trim();
						continue;
					}
					// One catch covers all of the branches below. It prints getMessage(), which
					// appears as "null" when an exception carries no message.
					try
					{
						if (cs(pr[0]).equals("cut"))
						{
							if (pr.length==1)
							{
								rMySQL.CutConnection();
								p("Connection is cut.");
							}
							else
								p("Syntax error.");
						}
						else if (cs(pr[0]).equals("getrowcount"))
						{
							if (pr.length==2)
							{
								p("Return value: "+cs(rMySQL.GetRowCount(cs(pr[1]))));
							}
							else
								p("Syntax error.");
						}
						else if (cs(pr[0]).equals("executecustom"))
						{
							if (pr.length==2)
							{
								rMySQL.CustomUpdate(cs(pr[1]));
								p("SQL updated executed successfully.");
							}
							else
								p("Syntax error.");
						}
						else if (cs(pr[0]).equals("querycustom"))
						{
							if (pr.length==2)
							{
								// A null ResultSet is reported as no match. Any non-null result is
								// printed as a table even if it has no rows.
								ResultSet rs=rMySQL.QueryCustom(cs(pr[1]));
								if(rs!=null)
									printrs(rs);
								else
									p("No results match your search.");
							}
							else
								p("Syntax error.");
						}
						else if (cs(pr[0]).equals("searchcustom"))
						{
							if(pr.length==3)
							{
								ResultSet rs=rMySQL.SearchCustom(cs(pr[1]), cs(pr[2]));
								if(rs!=null)
									printrs(rs);
								else
									p("No results match your search.");
							}
							else
								p("Syntax error.");
						}
						else if (cs(pr[0]).equals("search"))
						{
							if (pr.length==4)
							{
								ResultSet rs=rMySQL.SearchForRecord(cs(pr[1]), cs(pr[2]),  cs(pr[3]));
								if(rs!=null)
									printrs(rs);
								else
									p("No results match your search.");
							}
							else
								p("Syntax error.");
						}
						else if (cs(pr[0]).equals("findall"))
						{
							if (pr.length==2)
							{
								ResultSet rs=rMySQL.FindAll(cs(pr[1]));
								if(rs!=null)
									printrs(rs);
								else
									p("No results match your search.");
							}
							else
								p("Syntax error.");
						}
						else if (cs(pr[0]).equals("changetablename"))
						{
							if(pr.length==3)
							{
								rMySQL.ChangeTableName(cs(pr[1]), cs(pr[2]));
								p("Successfully changed name of table \""+cs(pr[1])+"\" to \""+cs(pr[2])+"\".");
							}
							else
								p("Syntax error.");
						}
						else if (cs(pr[0]).equals("changefieldname"))
						{
							if (pr.length==4)
							{
								rMySQL.ChangeFieldName(cs(pr[1]), cs(pr[2]), cs(pr[3]));
								p("Successfully changed name of field \""+cs(pr[2])+"\" to \""+cs(pr[3])+"\" in table \""+cs(pr[1])+"\".");
							}
							else
								p("Syntax error.");
						}
						else if (cs(pr[0]).equals("updatecustomcondition"))
						{
							if (pr.length==5)
							{
								rMySQL.UpdateValueCustomCondition(cs(pr[1]), cs(pr[2]), cs(pr[3]), cs(pr[4]));
								p("Successfully updated value of field \""+cs(pr[3])+"\" to \""+cs(pr[4])+"\" where "+cs(pr[2])+" in table \""+cs(pr[1])+"\".");
							}
							else
								p("Syntax error.");
						}
						else if (cs(pr[0]).equals("updatecustom"))
						{
							if (pr.length==4)
							{
								rMySQL.UpdateValueCustom(cs(pr[1]), cs(pr[2]), cs(pr[3]));
								p("Successfully updated table \""+cs(pr[1])+"\".");
							}
							else
								p("Syntax error.");
						}
						else if (cs(pr[0]).equals("update"))
						{
							if (pr.length==6)
							{
								rMySQL.UpdateValue(cs(pr[1]), cs(pr[2]), cs(pr[3]), cs(pr[4]), cs(pr[5]));
								p("Successfully updated table \""+cs(pr[1])+"\".");
							}
							else
								p("Syntax error.");
						}
						else if (cs(pr[0]).equals("newtable"))
						{
							if (pr.length==5)
							{
								// The length is rebuilt from text, so an Integer 10 round-trips to
								// 10. A non-numeric length throws NumberFormatException, which the
								// catch below reports.
								rMySQL.NewTable(cs(pr[1]), cs(pr[2]), cs(pr[3]), Integer.valueOf(cs(pr[4])));
								p("Successfully created table \""+cs(pr[1])+"\".");
							}
							else
								p("Syntax error.");
						}
						else if (cs(pr[0]).equals("newfield"))
						{
							if (pr.length==5)
							{
								rMySQL.NewField(cs(pr[1]), cs(pr[2]), cs(pr[3]), Integer.valueOf(cs(pr[4])));
								p("Successfully created field \""+cs(pr[2])+"\" in table \""+cs(pr[1])+"\".");
							}
							else
								p("Syntax error.");
						}
						else if (cs(pr[0]).equals("insert"))
						{
							p("Command \"insert\" is not supported in command line.");
						}
						else if (cs(pr[0]).equals("insertcustom"))
						{
							if (pr.length==4)
							{
								rMySQL.InsertCustom(cs(pr[1]), cs(pr[2]), cs(pr[3]));
								p("Successfully inserted a row in table \""+cs(pr[1])+"\".");
							}
							else
								p("Syntax error.");
						}
						else if (cs(pr[0]).equals("droptable"))
						{
							if (pr.length==2)
							{
								// The confirmation consumes the next input line from the same
								// scanner. Anything other than confirm after trimming cancels, and
								// nothing is dropped.
								System.out.print("Please confirm the operation by typing \"confirm\": ");
								if (s.nextLine().trim().equals("confirm"))
								{
								rMySQL.DropTable(cs(pr[1]));
								p("Successfully dropped table \""+cs(pr[1])+"\".");
								}
								else
								{
									p("Operation canceled.");
								}
							}
							else
								p("Syntax error.");
						}
						else if (cs(pr[0]).equals("delfield"))
						{
							if (pr.length==3)
							{
								// Same confirmation rule as droptable. The column is deleted only
								// after an exact confirm.
								System.out.print("Please confirm the operation by typing \"confirm\": ");
								if (s.nextLine().trim().equals("confirm"))
								{
								rMySQL.DeleteField(cs(pr[1]), cs(pr[2]));
								p("Successfully deleted column \""+cs(pr[2])+"\" in table \""+cs(pr[1])+"\".");
								}
								else
								{
									p("Operation canceled.");
								}
							}
							else
								p("Syntax error.");
						}
						else if (cs(pr[0]).equals("delrow"))
						{
							if(pr.length==4)
							{
								// Confirmation as above. The flag value passes through cs, so an
								// unquoted 001003 arrives as "1003".
								System.out.print("Please confirm the operation by typing \"confirm\": ");
								if (s.nextLine().trim().equals("confirm"))
								{
								rMySQL.DeleteRow(cs(pr[1]), cs(pr[2]), cs(pr[3]));
								p("Successfully deleted row in table \""+cs(pr[1])+"\".");
								}
								else
								{
									p("Operation canceled.");
								}
							}
							else
								p("Syntax error.");
						}
						else if (cs(pr[0]).equals("delcustom"))
						{
							if(pr.length==3)
							{
								// Confirmation as above. The condition is passed unchanged as the
								// second argument to DeleteRowCustom.
								System.out.print("Please confirm the operation by typing \"confirm\": ");
								if (s.nextLine().trim().equals("confirm"))
								{
								rMySQL.DeleteRowCustom(cs(pr[1]), cs(pr[2]));
								p("Successfully deleted row in table \""+cs(pr[1])+"\" where "+pr[2]+".");
								}
								else
								{
									p("Operation canceled.");
								}
							}
							else
								p("Syntax error.");
						}
					}
					catch(Exception e)
					{
						p("An error occured. "+e.getMessage());
					}
				}
			}
			else
			{
				p("Command does not exist.");
			}
			// Shared prompt and read for every branch that did not already continue.
			System.out.print("> ");
			c = s.nextLine();
			c=c.trim();	
		}
		// Closing the Scanner also closes System.in.
		s.close();
		p("Interface exited.");
		
	}
}
