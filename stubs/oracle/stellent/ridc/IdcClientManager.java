// Stand-in for Oracle's RIDC client, which no registry here serves (see README).
package oracle.stellent.ridc;

import java.net.URI;

public class IdcClientManager {

	/**
	 * Gives a client for the host and port of an "idc://HOST:PORT" address.
	 */
	public IdcClient createClient(final String url)
	{
		URI address = URI.create(url);
		return new IdcClient(address.getHost(), address.getPort());
	}
}
