/*
 * Command-line tool that links a UCM server and an IBR server by sending admin service requests
 * through RIDC Idoc clients. main parses seven arguments into static fields, then execute builds
 * one client per server and one shared admin context and runs the steps in a fixed order: register
 * the IBR outgoing provider on UCM if it is absent, save PDF and font options on IBR, enable
 * document and image formats on UCM, start an index rebuild on UCM, and set Site Studio default
 * metadata. Every step except the index rebuild catches and prints its own failures, so the later
 * steps still run. A rebuild failure ends execute and reaches main, which exits with status 1.
 */
import java.util.HashMap;
import java.util.Map;

import oracle.stellent.ridc.IdcClient;
import oracle.stellent.ridc.IdcClientManager;
import oracle.stellent.ridc.IdcContext;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.protocol.ServiceResponse;

public class ConfigureUCMWithIBRTask {
	
	  /**
	   * Static settings shared by every method; main fills them in before calling execute, and the
	   * initial values stay in force when the matching argument is blank.
	   */
	  private static String mAdminUser = "sysadmin";
	  private static String mAdminPassword = null;
	  private static String mUCMHost = "localhost";
	  private static String mIBRHost = "localhost";
	  private static String mFontsDir = null;
	  private static int mUCMIntradocPort;
	  private static int mIBRIntradocPort;
	  private static int mIBRWebPort;
	  /**
	   * Assigned by execute and replaced on each call; the helpers receive them as parameters
	   * rather than reading these fields.
	   */
	  private static IdcContext mIDCContext = null;
	  private static IdcClient mUCMIdcClient = null;
	  private static IdcClient mIBRIdcClient = null;
	  /**
	   * Used as the name that providerExists looks up, as pName, and (passed from execute as
	   * ibrInstanceName) as IDC_Name, so all three carry the same value.
	   */
	  private static final String IBR_PROVIDER_NAME = "IBROutgoingProvider";


	 
	    /**
	     * This is a static method that only shares the class name; it is not a constructor, and
	     * nothing here calls it.
	     */
	    public static void ConfigureUCMWithIBRTask()
	    {
	    }
	 
	  /**
	   * The setters only store the value, with no range check; it goes as is into the client URL
	   * or the provider options.
	   */
	  public static void setUCMIntradocPort(final int port)
	  {
		  mUCMIntradocPort = port;
	  }
	  
	  public static void setIBRWebPort(final int port)
	  {
		  mIBRWebPort = port;
	  }
	  
	  public static void setIBRIntradocPort(final int port)
	  {
		  mIBRIntradocPort = port;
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
	      binder.putLocal("IdcService", "START_SEARCH_INDEX");
	      binder.putLocal("IsRebuild", "true");
	      ServiceResponse resp = idcClient.sendRequest(ctx, binder);
	      binder = resp.getResponseAsBinder();
	    } catch (Exception e) {
			System.out.println(".. Exception whilst Rebuilding the indexes : " + e.getMessage());
	      // Unlike the other helpers, this one rethrows after printing, so a failed rebuild stops
	      // execute and the Site Studio step never runs.
	      throw e;
	    }
	  }

	  
	  
	  //*********************************************************************
	  //UCM Configure Site Studio 
	  //*********************************************************************
	  private static void ucmConfigureSiteStudio(final IdcClient idcClient, final IdcContext ctx)
	  {
	    System.out.println("Configuring Site Studio project default metadata");
	    
	    DataBinder dbinder;
	    // The two Site Studio requests sit in separate try blocks, so a failure in the project
	    // defaults is printed and the web asset defaults are still sent.
	    try {
	        dbinder = idcClient.createBinder();
	        dbinder.putLocal("IdcService", "SS_ADMIN_SET_PROJECT_DEFAULT_METADATA");
	        dbinder.putLocal("dDocType", "Document");
	        dbinder.putLocal("dDocAuthor", "weblogic");
	        dbinder.putLocal("dSecurityGroup", "webcenter");
	  
	        // The response is not read; only an exception from sendRequest counts as a failure
	        // here.
	        idcClient.sendRequest(ctx, dbinder);
	    }
	    catch (Exception e) {
	  	  System.out.println(".. configuring Site Studio project default metadata errored : " + e.getLocalizedMessage());
	    }

	    
	    System.out.println("Configuring Site Studio Web Asset default metadata");
	    
	    DataBinder dbinder1;
	    // Sends the same three metadata values as the project request above, only to a different
	    // service.
	    try {
	        dbinder1 = idcClient.createBinder();
	        dbinder1.putLocal("IdcService", "SS_ADMIN_SET_WEB_ASSET_DEFAULT_METADATA");
	        dbinder1.putLocal("dDocType", "Document");
	        dbinder1.putLocal("dDocAuthor", "weblogic");
	        dbinder1.putLocal("dSecurityGroup", "webcenter");
	  
	        idcClient.sendRequest(ctx, dbinder1);
	    }
	    catch (Exception e) {
	  	  System.out.println(".. configuring Site Studio Web Asset default metadata errored : " + e.getLocalizedMessage());
	    }

	  }
	  
	  /**
	   * Execution of The  code
	   * @throws Exception
	   */
	  public static void execute() throws Exception
	  {

	    // The steps below run in a fixed order: configureIBR first, then the rebuild, then Site
	    // Studio.
	    try
	    {
	        IdcClientManager manager = new IdcClientManager();
	        
	        //Create Idoc Client for UCM
        	mUCMIdcClient = manager.createClient("idc://" + mUCMHost + ":" + mUCMIntradocPort);
	        
	        //Create Idoc Client for IBR
        	mIBRIdcClient = manager.createClient("idc://" + mIBRHost + ":" + mIBRIntradocPort);
      	
	        //Create an IDC Context for Idoc calls
	        mIDCContext = new IdcContext(mAdminUser, mAdminPassword);
	        
	        //Configure IBR
            configureIBR(mUCMIdcClient, mIBRIdcClient, mIDCContext, mIBRHost, mIBRWebPort, mIBRIntradocPort, IBR_PROVIDER_NAME, mFontsDir);
	        
		    //Ask UCM to Rebuild indexes
		    ucmRebuildIndex(mUCMIdcClient, mIDCContext);
		    
		    //Configure Site Studio
		    ucmConfigureSiteStudio(mUCMIdcClient, mIDCContext);
	        
	    }
	    catch (Throwable t)
	    {
	        // An Error or other non-Exception Throwable is wrapped in an Exception so it fits the
	        // throws clause and is caught by main's catch (Exception).
	        if (t instanceof Exception)
	            throw (Exception)t;
	        else
	            throw new Exception(t);
	    }
	  }
	 
	  //*********************************************************************
	  //Provider Helper methods
	  //*********************************************************************
	  private static void createProvider(final IdcClient idcClient, final IdcContext adminUserCtx, final Map<String,String> options) throws Exception
	  {
    	System.out.println("Creating provider");


		try {
	      // A null map sends no request at all, and the caller gets no sign of it.
	      if(options != null) {
	        DataBinder binder = idcClient.createBinder();
	        binder.putLocal("IdcService", "ADD_EDIT_PROVIDER");
	        // Each map entry becomes one local binder field, so HashMap iteration order does not
	        // matter.
	        for(Map.Entry<String, String> option:options.entrySet()) {
	          binder.putLocal(option.getKey(), option.getValue());
	        }
	        ServiceResponse resp = idcClient.sendRequest(adminUserCtx, binder);
	        binder = resp.getResponseAsBinder();
	      }
	    } catch (Exception e) {
			// The failure is printed and not rethrown, so configureIBR goes on to the IBR and UCM
			// settings even when the provider was not created.
			System.out.println(".. creating provider errored : " + e.getMessage());
 	    }
	  }

	  private static boolean providerExists(final IdcClient idcClient, final IdcContext adminUserCtx, final String providerName) throws Exception 
	  {
    	System.out.println(".. checking if provider " + providerName + " exists");


	    // Existence is judged only by whether GET_PROVIDER_INFO completes without an exception;
	    // the response contents are not inspected.
	    boolean isExists = false;
	    try {
	      DataBinder binder = idcClient.createBinder();
	      binder.putLocal("IdcService", "GET_PROVIDER_INFO");
	      binder.putLocal("pName", providerName);
	      ServiceResponse resp = idcClient.sendRequest(adminUserCtx, binder);
	      binder = resp.getResponseAsBinder();
	      isExists = true;
	    } catch (Exception e) {
	      // Any exception counts as "absent", including a failure to reach the server, in which
	      // case createIBRProvider goes on to try creating the provider.
	      isExists = false;
	    }

	    if(isExists)
	    {
	    	System.out.println(".. provider " +  providerName + " already exists");
	    }
	    return isExists;
	  }
	  
	  //*********************************************************************
	  //UCM IBR Helper methods
	  //*********************************************************************
	  private static void configureIBR(final IdcClient ucmClient, final IdcClient ibrClient, final IdcContext ctx, final String ibrHost, final int ibrWebPort, final int ibrIntradocPort, final String ibrInstanceName, final String fontsDir) throws Exception
	  {
	    // The provider is registered on the UCM client first, then IBR's own options are saved
	    // through the IBR client, then UCM's format list is updated.
	    createIBRProvider(ucmClient, ctx, ibrHost, ibrWebPort, ibrIntradocPort, ibrInstanceName);
	    configureIBRonIBR(ibrClient, ctx, fontsDir);
	    configureIBRonUCM(ucmClient, ctx);
	  }

	  /**
	   * The existence check uses the constant IBR_PROVIDER_NAME while IDC_Name uses
	   * ibrInstanceName; from execute these are the same string.
	   */
	  private static void createIBRProvider(final IdcClient idcClient, final IdcContext idcCtx, final String ibrHost, final int ibrWebPort, final int ibrIntradocPort, final String ibrInstanceName) throws Exception
	  {
		//If provider does not exist, create it
		if(!providerExists(idcClient, idcCtx, IBR_PROVIDER_NAME))
		{
	    	System.out.println(".. creating IBR provider");

			// Configure IBR
			Map<String,String> ibrOptions = new HashMap<>(11);
			ibrOptions.put("pName", IBR_PROVIDER_NAME);
			ibrOptions.put("pType", "outgoing");
			ibrOptions.put("pDescription", "IBR Outgoing Provider");
			ibrOptions.put("ProviderClass", "intradoc.provider.SocketOutgoingProvider");
			ibrOptions.put("ProviderConnection", "intradoc.provider.SocketOutgoingConnection");
			ibrOptions.put("IntradocServerHostName", ibrHost);
			ibrOptions.put("HttpServerAddress", "http://" + ibrHost + ":" + ibrWebPort);
			// Binder values are strings, so the port is converted, e.g. 5555 becomes "5555".
			ibrOptions.put("IntradocServerPort", Integer.toString(ibrIntradocPort));
			ibrOptions.put("IDC_Name", ibrInstanceName);
			ibrOptions.put("HttpRelativeWebRoot", "/ibr/");
			ibrOptions.put("IsRefinery", "1");
			ibrOptions.put("ExtraFields", "IsRefinery");
	
			createProvider(idcClient, idcCtx, ibrOptions);
		  
		}
	  }

	  private static void configureIBRonUCM(final IdcClient idcClient, final IdcContext ctx) throws Exception
	  {
	    // Set to true here and never changed, so the image block below is always included.
	    boolean addImages = true;
	    try {
	      // Set the supported files ext
	      DataBinder binder = idcClient.createBinder();
	      binder.putLocal("IdcService", "EDIT_DOC_FORMATS");
	      binder.putLocal("IsForceConfig", "1");
	      binder.putLocal("Update", "Update");
	    
	      //Set the MS WORD document formats
	      binder.putLocal("application/msword,application/ms-word", "true");
	      // Each key lists one or more MIME type names joined by commas, some with a leading +,
	      // and is sent exactly as written with the value "true".
	      binder.putLocal("application/vnd.openxmlformats-officedocument.wordprocessingml.document,application/msword,+application/ms-word", "true");
	      binder.putLocal("application/vnd.openxmlformats-officedocument.wordprocessingml.template,application/msword,+application/ms-word", "true");
	      
	      //Set the frame form formats
	      binder.putLocal("application/vnd.framemaker", "true");
	      
	      //Set the indesign formats
	      binder.putLocal("application/vnd.indesign", "true");
	      
	      //Set the rest
	      binder.putLocal("application/vnd.mif", "true");
	      binder.putLocal("application/vnd.ms-project,application/ms-project", "true");
	      binder.putLocal("application/vnd.oasis.opendocument.graphics", "true");
	      binder.putLocal("application/vnd.oasis.opendocument.presentation", "true");
	      binder.putLocal("application/vnd.oasis.opendocument.spreadsheet", "true");
	      binder.putLocal("application/vnd.oasis.opendocument.text", "true");
	      binder.putLocal("application/vnd.oasis.opendocument.graphics-template,application/vnd.oasis.opendocument.graphics", "true");
	      binder.putLocal("application/vnd.oasis.opendocument.presentation-template,application/vnd.oasis.opendocument.presentation", "true");
	      binder.putLocal("application/vnd.oasis.opendocument.spreadsheet-template,application/vnd.oasis.opendocument.spreadsheet", "true");
	      binder.putLocal("application/vnd.oasis.opendocument.text-template,application/vnd.oasis.opendocument.text", "true");
	      binder.putLocal("application/vnd.pagemaker", "true");
	      binder.putLocal("application/pdf", "true");

	      //Set the powerpoint formats
	      binder.putLocal("application/vnd.ms-powerpoint,+application/ms-powerpoint", "true");
	      binder.putLocal("application/vnd.openxmlformats-officedocument.presentationml.presentation,application/vnd.ms-powerpoint,+application/ms-powerpoint", "true");

	      //Set the Postscript document formats
	      binder.putLocal("application/postscript,idctrueps", "true");
	      
	      //The rest
	      binder.putLocal("application/x-mspublisher,application/ms-publisher", "true");
	      binder.putLocal("application/rtf", "true");
	      binder.putLocal("application/vnd.sun.xml.writer.global", "true");
	      binder.putLocal("application/vnd.visio", "true");
	      binder.putLocal("application/vnd.wordperfect,application/corel-wordperfect,application/wordperfect", "true");
	      binder.putLocal("application/x-mswrite,application/write", "true");

	      //Set the Excel document formats
	      binder.putLocal("application/vnd.ms-excel,application/ms-excel", "true");
	      binder.putLocal("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet,application/vnd.ms-excel,+application/ms-excel", "true");
	      
	      // When included, the six image types go in the same EDIT_DOC_FORMATS request as the
	      // document formats above.
	      if(addImages)
	      {
		      binder.putLocal("image/bmp","true");
		      binder.putLocal("image/gif","true");
		      binder.putLocal("image/jpeg","true");
		      binder.putLocal("image/png","true");
		      binder.putLocal("image/vnd.adobe.photoshop","true");
		      binder.putLocal("image/tiff","true");
	      }
	      
	      // All the formats travel in this single request; on failure the message is printed and
	      // not rethrown.
	      ServiceResponse resp = idcClient.sendRequest(ctx, binder);
	      binder = resp.getResponseAsBinder();
	    } catch (Exception e) {
			System.out.println(".. configuring IBR settings in UCM errored : " + e.getMessage());
	    }
	  }

	  //*************************************************************************
	  //IBR Helper methods
	  //*************************************************************************
	  private static void configureIBRonIBR(final IdcClient idcClient, final IdcContext ctx, final String fontsDir) throws Exception
	  {
    	System.out.println(".. configuring IBR settings in IBR");


		// Both option saves share one try block, so if the PDF request throws, the fonts request
		// is skipped.
		try
		{
			// Set the Autocreate PDF flag
			DataBinder binder = idcClient.createBinder();
			binder.putLocal("IdcService", "SAVE_CONFIG_OPTIONS");
			binder.putLocal("ExportPDF", "true");
			// ConfigData names the option group each SAVE_CONFIG_OPTIONS call writes to:
			// WebViewableOptions here, OIFilterOptions below.
			binder.putLocal("ConfigData", "WebViewableOptions");
			ServiceResponse resp = idcClient.sendRequest(ctx, binder);
			binder = resp.getResponseAsBinder();

			// Set the fonts directory
			binder = idcClient.createBinder();
			binder.putLocal("IdcService", "SAVE_CONFIG_OPTIONS");
			// fontsDir is mFontsDir, which stays null when the FONTS_DIR argument is blank.
			binder.putLocal("fontdirectory", fontsDir);
			binder.putLocal("ConfigData", "OIFilterOptions");
			resp = idcClient.sendRequest(ctx, binder);
			binder = resp.getResponseAsBinder();
		} catch (Exception e) {
			System.out.println(".. configuring IBR settings in IBR errored : " + e.getMessage());
		}
	  }
	  	  
	  
	  /**
	   * MAIN
	   */
	  public static void main(final String[] args)
	  {
		  //HOST UCMINTRADOC_PORT IBRINTRADOC_PORT IBRWEB_PORT SYSADMIN_USER SYADMIN_PASSWORD FONTS_DIR
		  if (args.length < 7)
		  {
			  // With fewer than seven arguments, only the usage line is printed and main returns
			  // without System.exit, so the failure status 1 is not set.
			  System.out.println("HOST UCMINTRADOC_PORT IBRINTRADOC_PORT IBRWEB_PORT SYSADMIN_USER SYADMIN_PASSWORD FONTS_DIR");
		  }
		  else
		  {
			  // The one host argument is used for both servers; only the ports tell UCM and IBR
			  // apart.
			  String host = args[0];
			  String UCMINTRADOC_PORT = args[1];
			  String IBRINTRADOC_PORT = args[2];
			  String IBRWEB_PORT = args[3];
			  String SYSADMIN_USER = args[4];
			  String SYSADMIN_PASSWORD = args[5];
			  String FONTS_DIR = args[6];
			  
			  // Integer.parseInt throws NumberFormatException for a non-numeric port such as
			  // "abc", which lands in the catch below before any client is created.
			  try
			  {
				  //Store the IBR and UCM Idoc ports
				  setUCMIntradocPort(Integer.parseInt(UCMINTRADOC_PORT));
				  // The order of the setter calls does not matter; each only stores its port for
				  // execute to use.
				  setIBRIntradocPort(Integer.parseInt(IBRINTRADOC_PORT));
				  
				  //Store the IBR web port
				  setIBRWebPort(Integer.parseInt(IBRWEB_PORT));
				  
				  //Store the hostnames
				  mUCMHost = host;
				  // Both hosts must be set before execute, which reads them when building the
				  // client URLs.
				  mIBRHost = host;
				  
				  //Store the admin info
				  if(SYSADMIN_USER != null && SYSADMIN_USER.trim().length() > 0)
				  {
					  // A blank or whitespace-only user keeps the default. A blank password leaves
					  // none set.
					  mAdminUser = SYSADMIN_USER;
				  }
				  if(SYSADMIN_PASSWORD != null && SYSADMIN_PASSWORD.trim().length() > 0)
				  {
					  // The raw value is kept untrimmed; trim is only used to test for blank
					  // input.
					  mAdminPassword = SYSADMIN_PASSWORD;
				  }
				  
				  //Store the Fonts Dir
				  if(FONTS_DIR != null && FONTS_DIR.trim().length() > 0)
				  {
					  // A blank FONTS_DIR leaves mFontsDir null, and configureIBRonIBR still sends
					  // the fonts request with that value.
					  mFontsDir = FONTS_DIR;
				  }
				  
				  // Runs only after every field above is set, since execute reads them all through
				  // the static fields.
				  execute();
			  }
			  catch (Exception ex)
			  {
				  // Failures end up here as a printed message, and the exit status tells a
				  // calling script of the failure.
				  System.out.println(ex.getMessage());
				  System.exit(1);
			  }
		  }
	  }
}
