package garsaRo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

// Drives garsaRo_2.main as a user would: the lines are typed at the prompt, then "exit".
class Prompt {
	static String run(String... lines) throws Exception
	{
		InputStream in=System.in;
		PrintStream out=System.out;
		ByteArrayOutputStream b=new ByteArrayOutputStream();
		// The appended "exit" makes main return once the given lines run out instead of waiting
		// for more input.
		System.setIn(new ByteArrayInputStream((String.join("\n", lines)+"\nexit\n").getBytes("UTF-8")));
		System.setOut(new PrintStream(b, true, "UTF-8"));
		try
		{
			garsaRo_2.main(new String[0]);
		}
		finally
		{
			// Restored in finally so that a throw from main cannot leave later tests on these byte
			// streams.
			System.setIn(in);
			System.setOut(out);
		}
		return b.toString("UTF-8");
	}
}
