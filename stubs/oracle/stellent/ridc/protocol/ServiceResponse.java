// Stand-in for Oracle's RIDC client, which no registry here serves (see README).
package oracle.stellent.ridc.protocol;

import oracle.stellent.ridc.model.DataBinder;

public class ServiceResponse {

	private final DataBinder mResponse;

	public ServiceResponse(final DataBinder response)
	{
		mResponse = response;
	}

	public DataBinder getResponseAsBinder()
	{
		return mResponse;
	}
}
