import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Runs both tools through their main, each run in its own JVM, against ContentServerStandIn,
 * started in-process.
 */
public class UCMTasksTest {

	private static final String NL = System.lineSeparator();

	private static String startServer() throws IOException
	{
		// Port 0 lets the system pick a free port. The socket is never closed, so the daemon
		// server thread serves it until this JVM exits.
		ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		ContentServerStandIn.start(socket);
		return Integer.toString(socket.getLocalPort());
	}

	private static String closedPort() throws IOException
	{
		// The socket closes on return, so nothing listens on the returned port.
		try (ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress()))
		{
			return Integer.toString(socket.getLocalPort());
		}
	}

	/** What the tool prints, run in its own JVM as its user runs it, then what the stand-in printed meanwhile. */
	private static String run(final Class<?> tool, final String... args) throws Exception
	{
		List<String> command = new ArrayList<>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), tool.getName()));
		command.addAll(Arrays.asList(args));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			// Merging stderr puts any failure text in the same stream. Reading to end of stream
			// before waitFor keeps a full pipe from blocking the child.
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			ByteArrayOutputStream toolPrinted = new ByteArrayOutputStream();
			InputStream in = process.getInputStream();
			for (int b; (b = in.read()) >= 0; )
				toolPrinted.write(b);
			process.waitFor();
			return toolPrinted.toString() + printed;
		}
		finally
		{
			System.setOut(out);
		}
	}

	private static void assertInOrder(final String printed, final String... parts)
	{
		int from = 0;
		for (String part : parts)
		{
			// Searching from just past the previous match means each part must come after the one
			// before; "b" then "a" fails in "ab".
			int at = printed.indexOf(part, from);
			assertTrue("missing, or out of order: " + part + NL + printed, at >= 0);
			from = at + part.length();
		}
	}

	@Test
	public void rebuildSendsStartSearchIndex() throws Exception
	{
		String ucm = startServer();
		String printed = run(RebuildUCMIndexTask.class, "localhost", ucm, "sysadmin", "welcome1");
		assertInOrder(printed, "Rebuilding the indexes", "port=" + ucm + " user=sysadmin IdcService=START_SEARCH_INDEX IsRebuild=true" + NL);
	}

	@Test
	public void rebuildArgumentRules() throws Exception
	{
		String ucm = startServer();
		assertEquals("HOST UCMINTRADOC_PORT SYSADMIN_USER SYADMIN_PASSWORD" + NL,
				run(RebuildUCMIndexTask.class, "localhost", ucm, "sysadmin"));
		// A blank user must still produce a request sent as sysadmin.
		String printed = run(RebuildUCMIndexTask.class, "localhost", ucm, " ", "welcome1");
		assertTrue(printed, printed.contains("port=" + ucm + " user=sysadmin IdcService=START_SEARCH_INDEX"));
	}

	@Test
	public void rebuildAgainstNothingPrintsTheError() throws Exception
	{
		String ucm = closedPort();
		// Expects exactly the heading, the prefixed error, and then the bare error message alone.
		String[] lines = run(RebuildUCMIndexTask.class, "localhost", ucm, "sysadmin", "welcome1").split(NL);
		assertEquals(3, lines.length);
		assertEquals("Rebuilding the indexes", lines[0]);
		String prefix = ".. Exception whilst Rebuilding the indexes : ";
		assertTrue(lines[1], lines[1].startsWith(prefix) && lines[1].length() > prefix.length());
		assertEquals(lines[1].substring(prefix.length()), lines[2]);
	}

	@Test
	public void configureSendsEachStepInOrderAndCreatesTheProviderOnce() throws Exception
	{
		String ucm = startServer();
		String ibr = startServer();
		String[] args = {"localhost", ucm, ibr, "16250", "sysadmin", "welcome1", "fonts"};
		String onUCM = "port=" + ucm + " user=sysadmin IdcService=";
		String onIBR = "port=" + ibr + " user=sysadmin IdcService=";
		assertInOrder(run(ConfigureUCMWithIBRTask.class, args),
				onUCM + "GET_PROVIDER_INFO pName=IBROutgoingProvider refused",
				onUCM + "ADD_EDIT_PROVIDER", "IntradocServerPort=" + ibr, NL,
				onIBR + "SAVE_CONFIG_OPTIONS ExportPDF=true ConfigData=WebViewableOptions" + NL,
				onIBR + "SAVE_CONFIG_OPTIONS fontdirectory=fonts ConfigData=OIFilterOptions" + NL,
				onUCM + "EDIT_DOC_FORMATS IsForceConfig=1 Update=Update application/msword,application/ms-word=true", "image/tiff=true" + NL,
				onUCM + "START_SEARCH_INDEX IsRebuild=true" + NL,
				onUCM + "SS_ADMIN_SET_PROJECT_DEFAULT_METADATA dDocType=Document",
				onUCM + "SS_ADMIN_SET_WEB_ASSET_DEFAULT_METADATA dDocType=Document");
		String printed = run(ConfigureUCMWithIBRTask.class, args);
		assertTrue(printed, printed.contains(".. provider IBROutgoingProvider already exists"));
		assertFalse(printed, printed.contains("ADD_EDIT_PROVIDER"));
	}

	@Test
	public void configureWithBadArgumentsSendsNothing() throws Exception
	{
		String ucm = startServer();
		assertEquals("HOST UCMINTRADOC_PORT IBRINTRADOC_PORT IBRWEB_PORT SYSADMIN_USER SYADMIN_PASSWORD FONTS_DIR" + NL,
				run(ConfigureUCMWithIBRTask.class, "localhost", ucm, ucm, "16250", "sysadmin", "welcome1"));
		// A non-numeric IBR port prints only the parse error's message.
		assertEquals("For input string: \"ibr\"" + NL,
				run(ConfigureUCMWithIBRTask.class, "localhost", ucm, "ibr", "16250", "sysadmin", "welcome1", "fonts"));
	}

	@Test
	public void configureWithUCMDownStillConfiguresIBRAndStopsAtTheRebuild() throws Exception
	{
		// With UCM down the IBR steps still succeed; the rebuild fails and the Site Studio step is
		// never reached.
		String ucm = closedPort();
		String ibr = startServer();
		String printed = run(ConfigureUCMWithIBRTask.class, "localhost", ucm, ibr, "16250", "sysadmin", "welcome1", "fonts");
		assertInOrder(printed, "port=" + ibr + " user=sysadmin IdcService=SAVE_CONFIG_OPTIONS ExportPDF=true",
				"port=" + ibr + " user=sysadmin IdcService=SAVE_CONFIG_OPTIONS fontdirectory=fonts");
		assertTrue(printed, printed.contains(".. Exception whilst Rebuilding the indexes : "));
		assertFalse(printed, printed.contains("Configuring Site Studio project default metadata"));
	}
}
