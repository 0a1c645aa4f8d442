// Stand-in for Oracle's RIDC client, which no registry here serves (see README).
package oracle.stellent.ridc;

public class IdcContext {

	/** The user that each request is sent for. */
	final String mUser;

	/**
	 * The password is not sent: the stand-in content server checks no sign-in.
	 */
	public IdcContext(final String user, final String password)
	{
		mUser = user;
	}
}
