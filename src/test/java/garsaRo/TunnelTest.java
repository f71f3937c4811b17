package garsaRo;

import static garsaRo.Prompt.run;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

// Needs the OpenSSH server on 127.0.0.1:2222 with account garsaro/garsaro, its key known in
// ~/.ssh/known_hosts as [localhost]:2222 and not as [127.0.0.1]:2222, and MariaDB as in
// garsaRo_2Test (.ci/run sets all up). The ssh session lives on in the static rMySQL, so the
// cases run in order in one test.
public class TunnelTest {
	@Test
	public void tunnelToMariaDB() throws Exception
	{
		String o=run("createbound 43306 localhost 3306", "dellocalbound 43306", "delremotebound 3306",
			"ssh 127.0.0.1 garsaro garsaro 2222", "ssh localhost garsaro wrong 2222", "ssh localhost garsaro garsaro abc");
		assertTrue(o.contains("> No ssh session found.\n> No ssh session found.\n> No ssh session found.\n"));
		assertTrue(o.contains("> An error occured. com.jcraft.jsch.JSchUnknownHostKeyException: reject HostKey: [127.0.0.1]:2222"));
		assertTrue(o.contains("> An error occured. com.jcraft.jsch.JSchException: Auth fail"));
		assertTrue(o.contains("> An error occured. java.lang.ClassCastException"));

		// Local port 43306 is forwarded to localhost:3306 as seen from the ssh server.
		o=run("ssh localhost garsaro garsaro 2222", "createbound 43306 localhost 3306",
			"connect localhost:43306 db1 garsaro garsaro", "setclwidth 8", "querycustom \"SELECT 'tunnel' AS via\"", "cut",
			"dellocalbound 43306", "delremotebound 3306");
		assertTrue(o.contains("Connection to ssh server localhost has been established."));
		assertTrue(o.contains("You can now access localhost:3306 on localhost:43306."));
		assertTrue(o.contains("Connection to localhost:43306 has been established."));
		assertTrue(o.contains("│via     │\n├────────┤\n│tunnel  │\n"));
		assertTrue(o.contains("Local bound on port 43306 is deleted."));
		assertTrue(o.contains("Remote bound on port 3306 is deleted."));

		// This run still has the static session, but both bounds were deleted, so port 43306 must
		// refuse.
		o=run("connect localhost:43306 db1 garsaro garsaro");
		assertTrue(o.contains("An error occured."));
		assertFalse(o.contains("has been established."));

		// After "exit" a live ssh session must not keep the program running.
		Process p=new ProcessBuilder(System.getProperty("java.home")+"/bin/java", "-cp", System.getProperty("java.class.path"), "garsaRo.garsaRo_2").start();
		p.getOutputStream().write("ssh localhost garsaro garsaro 2222\nexit\n".getBytes("UTF-8"));
		p.getOutputStream().flush();
		boolean ended=p.waitFor(30, TimeUnit.SECONDS);
		// Killed on timeout so a hanging child does not outlive the test.
		if (!ended)
			p.destroy();
		assertTrue(ended);
		assertTrue(new Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("has been established."));
	}
}
