import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcClientManager;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.protocol.ServiceResponse;

public class RebuildUCMIndexTask {
	
	  private static String mAdminUser = "sysadmin";
	  private static String mAdminPassword = null;
	  private static String mUCMHost = "localhost";
	  private static int mUCMIntradocPort;
	  private static IdcContext mIDCContext = null;
	  private static IdcClient mUCMIdcClient = null;

	 
	    /**
	     * This is a static method that only shares the class name; it is not a constructor, and
	     * nothing here calls it.
	     */
	    public static void RebuildUCMIndexTask()
	    {
	    }
	 
	  public static void setUCMIntradocPort(final int port)
	  {
		  mUCMIntradocPort = port;
	  }
	  

	  
	  //*********************************************************************
	  //UCM Rebuild Index 
	  //*********************************************************************
	  private static void ucmRebuildIndex(final IdcClient idcClient, final IdcContext ctx) throws Exception
	  {
	    System.out.println("Rebuilding the indexes");
	    try {

	      //Rebuild the indexes
	      DataBinder binder = idcClient.createBinder();
	      // The rebuild is requested with the same service and flag as in ConfigureUCMWithIBRTask.
	      binder.putLocal("IdcService", "START_SEARCH_INDEX");
	      binder.putLocal("IsRebuild", "true");
	      ServiceResponse resp = idcClient.sendRequest(ctx, binder);
	      binder = resp.getResponseAsBinder();
	    } catch (Exception e) {
			System.out.println(".. Exception whilst Rebuilding the indexes : " + e.getMessage());
	      // Rethrown so that main prints the failure.
	      throw e;
	    }
	  }


	  /**
	   * Execution of The  code
	   * @throws Exception
	   */
	  public static void execute() throws Exception
	  {

	    try
	    {
	        IdcClientManager manager = new IdcClientManager();
	        
	        //Create Idoc Client for UCM
        	mUCMIdcClient = manager.createClient("idc://" + mUCMHost + ":" + mUCMIntradocPort);
      	
	        //Create an IDC Context for Idoc calls
	        mIDCContext = new IdcContext(mAdminUser, mAdminPassword);
	        
		    //Ask UCM to Rebuild indexes
		    ucmRebuildIndex(mUCMIdcClient, mIDCContext);
		    
	    }
	    catch (Throwable t)
	    {
	        // Errors that are not Exceptions are wrapped, so callers only have to handle
	        // Exception.
	        if (t instanceof Exception)
	            throw (Exception)t;
	        else
	            throw new Exception(t);
	    }
	  }
	 

	  
	  	  
	  
	  /**
	   * MAIN
	   */
	  public static void main(final String[] args)
	  {
		  //HOST UCMINTRADOC_PORT SYSADMIN_USER SYADMIN_PASSWORD
		  if (args.length < 4)
		  {
			  // With fewer than four arguments only the usage line is printed. Extra arguments are
			  // ignored.
			  System.out.println("HOST UCMINTRADOC_PORT SYSADMIN_USER SYADMIN_PASSWORD");
		  }
		  else
		  {
			  String host = args[0];
			  String UCMINTRADOC_PORT = args[1];
			  String SYSADMIN_USER = args[2];
			  String SYSADMIN_PASSWORD = args[3];
			  
			  try
			  {
				  //Store the UCM Idoc port
				  setUCMIntradocPort(Integer.parseInt(UCMINTRADOC_PORT));
				  
				  //Store the hostname
				  mUCMHost = host;
				  
				  //Store the admin info
				  if(SYSADMIN_USER != null && SYSADMIN_USER.trim().length() > 0)
				  {
					  // A blank or whitespace-only user keeps the default. A blank password leaves
					  // none set.
					  mAdminUser = SYSADMIN_USER;
				  }
				  if(SYSADMIN_PASSWORD != null && SYSADMIN_PASSWORD.trim().length() > 0)
				  {
					  mAdminPassword = SYSADMIN_PASSWORD;
				  }
				  execute();
			  }
			  catch (Exception ex)
			  {
				  // Only the message is printed, and the exit status tells a calling script of
				  // the failure.
				  System.out.println(ex.getMessage());
				  System.exit(1);
			  }
		  }
	  }
}
