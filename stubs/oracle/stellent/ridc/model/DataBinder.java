// Stand-in for Oracle's RIDC client, which no registry here serves (see README).
package oracle.stellent.ridc.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataBinder {

	private final Map<String, String> mLocals = new LinkedHashMap<>();

	/**
	 * Sets a local field; a null value is sent as an empty one.
	 */
	public void putLocal(final String name, final String value)
	{
		mLocals.put(name, value == null ? "" : value);
	}

	/**
	 * The local fields in the order they were put, one name=value line each, as they go on the wire.
	 */
	@Override
	public String toString()
	{
		StringBuilder lines = new StringBuilder();
		for (Map.Entry<String, String> local : mLocals.entrySet())
		{
			lines.append(local.getKey()).append('=').append(local.getValue()).append('\n');
		}
		return lines.toString();
	}
}
