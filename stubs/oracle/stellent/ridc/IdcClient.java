// Stand-in for Oracle's RIDC client, which no registry here serves (see README).
//
// Wire format: UTF-8 text, one name=value line a field, a blank line ends a message, one request a
// connection. A request carries the user as IdcUser, then the binder's local fields; the answer
// reports a failure with a negative StatusCode and its StatusMessage.
package oracle.stellent.ridc;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.protocol.ServiceResponse;

public class IdcClient {

	private final String mHost;
	private final int mPort;

	IdcClient(final String host, final int port)
	{
		mHost = host;
		mPort = port;
	}

	public DataBinder createBinder()
	{
		return new DataBinder();
	}

	/**
	 * Sends the binder for the context's user and reads the answer; throws with the server's message
	 * when the answer reports a failure.
	 */
	public ServiceResponse sendRequest(final IdcContext context, final DataBinder binder) throws Exception
	{
		try (Socket socket = new Socket(mHost, mPort))
		{
			Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			out.write("IdcUser=" + context.mUser + "\n" + binder + "\n");
			out.flush();

			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			DataBinder response = new DataBinder();
			String statusCode = "0";
			String statusMessage = null;
			for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine())
			{
				int split = line.indexOf('=');
				String name = line.substring(0, split);
				String value = line.substring(split + 1);
				response.putLocal(name, value);
				if (name.equals("StatusCode"))
					statusCode = value;
				else if (name.equals("StatusMessage"))
					statusMessage = value;
			}
			if (Integer.parseInt(statusCode) < 0)
				throw new Exception(statusMessage);
			return new ServiceResponse(response);
		}
	}
}
