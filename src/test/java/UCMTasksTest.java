import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;

/**
 * Runs both tools through their main against ContentServerStandIn, started in-process. The tools
 * keep their settings in static fields, so every run but the blank-user one passes sysadmin.
 */
public class UCMTasksTest {

	private static final String NL = System.lineSeparator();

	private static String startServer() throws IOException
	{
		ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		ContentServerStandIn.start(socket);
		return Integer.toString(socket.getLocalPort());
	}

	private static String closedPort() throws IOException
	{
		try (ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress()))
		{
			return Integer.toString(socket.getLocalPort());
		}
	}

	/** What the tool and the stand-in print during the run. */
	private static String run(final Runnable main)
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			main.run();
		}
		finally
		{
			System.setOut(out);
		}
		return printed.toString();
	}

	private static void assertInOrder(final String printed, final String... parts)
	{
		int from = 0;
		for (String part : parts)
		{
			int at = printed.indexOf(part, from);
			assertTrue("missing, or out of order: " + part + NL + printed, at >= 0);
			from = at + part.length();
		}
	}

	@Test
	public void rebuildSendsStartSearchIndex() throws IOException
	{
		String ucm = startServer();
		String printed = run(() -> RebuildUCMIndexTask.main(new String[] {"localhost", ucm, "sysadmin", "welcome1"}));
		assertInOrder(printed, "Rebuilding the indexes", "port=" + ucm + " user=sysadmin IdcService=START_SEARCH_INDEX IsRebuild=true" + NL);
	}

	@Test
	public void rebuildArgumentRules() throws IOException
	{
		String ucm = startServer();
		assertEquals("HOST UCMINTRADOC_PORT SYSADMIN_USER SYADMIN_PASSWORD" + NL,
				run(() -> RebuildUCMIndexTask.main(new String[] {"localhost", ucm, "sysadmin"})));
		String printed = run(() -> RebuildUCMIndexTask.main(new String[] {"localhost", ucm, " ", "welcome1"}));
		assertTrue(printed, printed.contains("port=" + ucm + " user=sysadmin IdcService=START_SEARCH_INDEX"));
	}

	@Test
	public void rebuildAgainstNothingPrintsTheError() throws IOException
	{
		String ucm = closedPort();
		String[] lines = run(() -> RebuildUCMIndexTask.main(new String[] {"localhost", ucm, "sysadmin", "welcome1"})).split(NL);
		assertEquals(3, lines.length);
		assertEquals("Rebuilding the indexes", lines[0]);
		String prefix = ".. Exception whilst Rebuilding the indexes : ";
		assertTrue(lines[1], lines[1].startsWith(prefix) && lines[1].length() > prefix.length());
		assertEquals(lines[1].substring(prefix.length()), lines[2]);
	}

	@Test
	public void configureSendsEachStepInOrderAndCreatesTheProviderOnce() throws IOException
	{
		String ucm = startServer();
		String ibr = startServer();
		String[] args = {"localhost", ucm, ibr, "16250", "sysadmin", "welcome1", "fonts"};
		String onUCM = "port=" + ucm + " user=sysadmin IdcService=";
		String onIBR = "port=" + ibr + " user=sysadmin IdcService=";
		assertInOrder(run(() -> ConfigureUCMWithIBRTask.main(args)),
				onUCM + "GET_PROVIDER_INFO pName=IBROutgoingProvider refused",
				onUCM + "ADD_EDIT_PROVIDER", "IntradocServerPort=" + ibr, NL,
				onIBR + "SAVE_CONFIG_OPTIONS ExportPDF=true ConfigData=WebViewableOptions" + NL,
				onIBR + "SAVE_CONFIG_OPTIONS fontdirectory=fonts ConfigData=OIFilterOptions" + NL,
				onUCM + "EDIT_DOC_FORMATS IsForceConfig=1 Update=Update application/msword,application/ms-word=true", "image/tiff=true" + NL,
				onUCM + "START_SEARCH_INDEX IsRebuild=true" + NL,
				onUCM + "SS_ADMIN_SET_PROJECT_DEFAULT_METADATA dDocType=Document",
				onUCM + "SS_ADMIN_SET_WEB_ASSET_DEFAULT_METADATA dDocType=Document");
		String printed = run(() -> ConfigureUCMWithIBRTask.main(args));
		assertTrue(printed, printed.contains(".. provider IBROutgoingProvider already exists"));
		assertFalse(printed, printed.contains("ADD_EDIT_PROVIDER"));
	}

	@Test
	public void configureWithBadArgumentsSendsNothing() throws IOException
	{
		String ucm = startServer();
		assertEquals("HOST UCMINTRADOC_PORT IBRINTRADOC_PORT IBRWEB_PORT SYSADMIN_USER SYADMIN_PASSWORD FONTS_DIR" + NL,
				run(() -> ConfigureUCMWithIBRTask.main(new String[] {"localhost", ucm, ucm, "16250", "sysadmin", "welcome1"})));
		assertEquals("For input string: \"ibr\"" + NL,
				run(() -> ConfigureUCMWithIBRTask.main(new String[] {"localhost", ucm, "ibr", "16250", "sysadmin", "welcome1", "fonts"})));
	}

	@Test
	public void configureWithUCMDownStillConfiguresIBRAndStopsAtTheRebuild() throws IOException
	{
		String ucm = closedPort();
		String ibr = startServer();
		String printed = run(() -> ConfigureUCMWithIBRTask.main(new String[] {"localhost", ucm, ibr, "16250", "sysadmin", "welcome1", "fonts"}));
		assertInOrder(printed, "port=" + ibr + " user=sysadmin IdcService=SAVE_CONFIG_OPTIONS ExportPDF=true",
				"port=" + ibr + " user=sysadmin IdcService=SAVE_CONFIG_OPTIONS fontdirectory=fonts",
				".. Exception whilst Rebuilding the indexes : ");
		assertFalse(printed, printed.contains("Configuring Site Studio project default metadata"));
	}
}
