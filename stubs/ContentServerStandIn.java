// Stand-in for the content servers that the tools configure, UCM and its Inbound Refinery (IBR):
// host programs that are not rebuilt here (see README). It speaks the wire format of the RIDC
// client stand-in in stubs/oracle/stellent/ridc, prints each request, and keeps only the providers
// that the tools look up; every other service is accepted as applied.

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.stellent.ridc.model.DataBinder;

public class ContentServerStandIn {

	/**
	 * Serves the socket in a thread of its own, with a state of its own, until the socket is closed.
	 */
	public static Thread start(final ServerSocket socket)
	{
		final Map<String, Map<String, String>> providers = new HashMap<>();
		Thread server = new Thread(() -> {
			while (!socket.isClosed())
			{
				try (Socket connection = socket.accept())
				{
					answer(connection, socket.getLocalPort(), providers);
				}
				catch (IOException e)
				{
					System.out.println("port=" + socket.getLocalPort() + " connection failed: " + e.getMessage());
				}
			}
		});
		server.setDaemon(true);
		server.start();
		return server;
	}

	private static void answer(final Socket connection, final int port, final Map<String, Map<String, String>> providers) throws IOException
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
		Map<String, String> fields = new LinkedHashMap<>();
		for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine())
		{
			int split = line.indexOf('=');
			fields.put(line.substring(0, split), line.substring(split + 1));
		}
		String user = fields.remove("IdcUser");
		String service = fields.get("IdcService");
		StringBuilder log = new StringBuilder("port=" + port + " user=" + user + " IdcService=" + service);
		for (Map.Entry<String, String> field : fields.entrySet())
		{
			if (!field.getKey().equals("IdcService"))
				log.append(' ').append(field.getKey()).append('=').append(field.getValue());
		}

		DataBinder response = new DataBinder();
		fields.forEach(response::putLocal);
		String refusal = null;
		if (service == null)
		{
			refusal = "no IdcService given";
		}
		else if (service.equals("ADD_EDIT_PROVIDER"))
		{
			Map<String, String> provider = new LinkedHashMap<>(fields);
			provider.remove("IdcService");
			providers.put(fields.get("pName"), provider);
		}
		else if (service.equals("GET_PROVIDER_INFO"))
		{
			Map<String, String> provider = providers.get(fields.get("pName"));
			if (provider == null)
				refusal = "provider " + fields.get("pName") + " does not exist";
			else
				provider.forEach(response::putLocal);
		}
		if (refusal != null)
			log.append(" refused: ").append(refusal);
		System.out.println(log);

		response.putLocal("StatusCode", refusal == null ? "0" : "-1");
		response.putLocal("StatusMessage", refusal == null ? service + " applied" : refusal);
		Writer out = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8);
		out.write(response + "\n");
		out.flush();
	}

	/**
	 * MAIN
	 */
	public static void main(final String[] args) throws Exception
	{
		//PORT [PORT...]
		if (args.length < 1)
		{
			System.out.println("PORT [PORT...]");
			return;
		}
		List<Thread> servers = new ArrayList<>();
		for (String port : args)
		{
			servers.add(start(new ServerSocket(Integer.parseInt(port), 50, InetAddress.getLoopbackAddress())));
			System.out.println("Listening on " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port);
		}
		for (Thread server : servers)
		{
			server.join();
		}
	}
}
