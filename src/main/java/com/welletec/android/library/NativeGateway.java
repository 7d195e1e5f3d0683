/*
 * Static methods that native code calls to reach Android services: preference access handed to
 * FatApp, network and device queries, analytics events, dialogs and browser intents, and getters
 * that hand native code the Java helper objects and classes it uses. Methods that show UI are
 * posted through Gateway.post, while queries run directly on the caller's thread against
 * Gateway.getActivity(), so they need a current activity.
 */
package com.welletec.android.library;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.b.a;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

@NativeUse
class NativeGateway
{
	/**
	 * Issued by setInputEnable so the review tracker applies the new input flag; it does nothing
	 * when no activity is set.
	 */
	private static UpdateAction				gInputEnableNotification = new UpdateAction()
	{
		@Override
		public void Action() 
		{
			GameActivity activity = Gateway.getActivity();
			if ( activity != null )
			{
				activity.reviewTracker.applyInputEnabled();
			}
		}
	};
	
	/**
	 * Set by OmnitureInit and cleared by OmnitureShutdown; the track methods do nothing while it
	 * is null.
	 */
	private static a gAppMes = null;

	public static void CommitPrefs() 
	{
		FatApp.CommitPrefs();
	}
	
	public static boolean ContainsPref( String key ) 
	{
		return FatApp.ContainsPref(key);
	}
	
	public static void FlurryEndTimedEvent( String eventName, String[] paramKeys )
	{
		Log.w( "FlurryAgent", "End of FlurryEndTimedEvent - EVENT NAME: " + eventName + " IGNORING PARAMETERS (don't know whether FlurryAgent.endTimedEvent accepts any)" );
		FlurryAgent.endTimedEvent( eventName );
	}

  	public static void FlurryLogEvent( String eventName, String[] paramKeys, boolean timedEvent )
  	{
  		Log.i( "FlurryAgent", "New flurry event - EVENT NAME: " + eventName + " TIMED: " + timedEvent );
  		// Example: {"level","3","mode",""} stores level=3 and then stops at the empty value, so
  		// mode is dropped; an odd trailing key is dropped as well.
  		Map paramMap = new HashMap();
  		// key/value pairs; stops at the first incomplete or empty pair
  		for ( int paramLoop = 0; paramLoop < paramKeys.length && paramKeys.length > paramLoop+1 && paramKeys[paramLoop].length() != 0 && paramKeys[paramLoop+1].length() != 0; paramLoop += 2 )
  		{
  			paramMap.put ( paramKeys[paramLoop], paramKeys[paramLoop+1] );
  			Log.i( "FlurryAgent", "param key - " + paramKeys[paramLoop] + " value - " + paramKeys[paramLoop+1] );
  		}
  		
  		FlurryAgent.logEvent( eventName, paramMap, timedEvent );
  	}

	public static String GetNetworkName()
	{
		// Reports "wifi" both when there is no connection (-1) and for the platform's wifi type; any
		// other connected type returns the operator name.
		int networkType = GetNetworkType();
		
		if( networkType == -1 )
		  return "wifi";
		  
		if( networkType == ConnectivityManager.TYPE_WIFI )
		  return "wifi";		  
		  
		TelephonyManager manager = (TelephonyManager)(Gateway.getActivity().getSystemService( Context.TELEPHONY_SERVICE));
		
		return manager.getNetworkOperatorName();
	}
	
	/**
	 * Returns the active network's ConnectivityManager type, or -1 when there is none or it is not
	 * connected.
	 */
	public static int GetNetworkType()
	{
		int result = -1;

        ConnectivityManager cm = (ConnectivityManager) Gateway.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        if (info != null && info.isConnected()) 
        {        	
            result = info.getType();
        }
        else
        {
        	Log.i("NetworkDetect", "no active network connection" );
        }
        
        return result;
	}

	public static boolean GetPrefBool( String key ) 
	{
		return FatApp.GetPrefBool(key);
	}

	public static double GetPrefDouble( String key ) 
	{
		return FatApp.GetPrefDouble(key);
	}

	public static int GetPrefInteger( String key ) 
	{
		return FatApp.GetPrefInteger(key);
	}

	public static String GetPrefString( String key )
	{
		return FatApp.GetPrefString(key);
	}
	
	public static String	GetUniqueBuildID()
	{
		return Gateway.getActivity().getVersionString();
	}

	public static boolean IsAHighDefScreen()
	{
		boolean retVal = false;

		Configuration conf = Gateway.getActivity().getResources().getConfiguration();

		// Uses the screen size class, not density: large and xlarge layouts count, normal and
		// small do not.
		if ((conf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE )
		{
		  // Tablet found
		  retVal = true;
		}

		return retVal;
	}

	public static boolean IsAOnTablet()
	{
		boolean retVal = false;
		TelephonyManager manager = (TelephonyManager)(Gateway.getActivity().getSystemService( Context.TELEPHONY_SERVICE));
		// A device with no phone radio type is treated as a tablet.
		if(manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
		  retVal = true;
		return retVal;
	}
	
  	/**
  	 * Replaces any earlier gAppMes with a new one built on the application context and filled from
  	 * the arguments; any exception is logged and swallowed.
  	 */
  	public static void OmnitureInit(final String appName, final String server, final boolean sendAll)
	{
		try
		{
	  		gAppMes = new a( Gateway.getActivity().getApplication() );

	  		gAppMes.w = appName;
	  		gAppMes.S = server;
	  		gAppMes.al = "USD";
	  		gAppMes.O = "metrics.example";

	    	gAppMes.P = "smetrics.example";
			gAppMes.x = sendAll;
		}
		catch(Exception e)
		{
			Log.e("Omniture", "Failed to setup");
		}

	}
  	
  	public static void OmnitureShutdown ()
	{
  		gAppMes = null;
	}

	public static void OmnitureTrack(final String eventName, final String metaData)
	{
		try
		{
			if (gAppMes != null)
			{
				// eventName and metaData are joined with ':' and split again, and parts 0 to 2 are
				// needed. Example: "shop:buy" plus "gem" gives parts shop, buy and gem, so
				// "shop:buy" and "buy:gem" are built, and "shop|buy|gem" is the piped form. With
				// fewer than three parts the indexing throws, and the catch only logs.
				String full = eventName+":"+metaData;
				String []parts = full.split(":");
				
				gAppMes.aB = "event1";
				gAppMes.ah = full;
				gAppMes.au = parts[1];
				gAppMes.aJ = parts[1] + ":" + parts[2];
				gAppMes.aU = Build.MANUFACTURER;
				gAppMes.aX = Build.MODEL;
				gAppMes.bt = GetNetworkName();
				gAppMes.bv = "app";
				gAppMes.bD = parts[0];
				gAppMes.bF = parts[0] + ":" + parts[1];
				gAppMes.aK = "D=pageName";
				gAppMes.aO = "D=ch";
				gAppMes.bC = "D=c5";
				gAppMes.bE = "D=c6";
				gAppMes.bG = "D=c17";
				gAppMes.bI = "D=c18";
				gAppMes.bK = "D=c22";
				
				gAppMes.aH = full.replace(":", "|");

				gAppMes.s();
				gAppMes.r();
			}
		}
		catch(Exception e)
		{
			Log.e("Omniture", "failed to track");
		}
	}

	public static void OmnitureTrackLink(final String linkTitle, final String assetName, final String componentName)
	{
		try
		{
			if (gAppMes != null)
			{
				// Passes the arguments in reverse order, component first; any exception is logged.
				gAppMes.b(componentName, assetName, linkTitle);
	
				gAppMes.r();
			}
				
		}
		catch(Exception e)
		{
			Log.e("Omniture", "failed to track link");
		}

	}

	public static void RemovePref( String key ) 
	{
		FatApp.RemovePref(key);
	}
	
	
	public static void SetCoverName( String key ) 
	{
		// The next activity created in this process shows this cover; nothing is persisted here.
		GameActivity.defaultName = key;
	}

	public static void SetInLoadingScreen(boolean in)
	{
		Gateway.getActivity().setLoadingScreen( in );
	}

	public static void SetPrefBool( String key, boolean value ) 
	{
		FatApp.SetPrefBool(key, value);
	}

	public static void SetPrefDouble( String key, double value ) 
	{
		FatApp.SetPrefDouble(key, value);
	}

	public static void SetPrefInteger( String key, int value ) 
	{
		FatApp.SetPrefInteger(key, value);
	}

	public static void SetPrefString( String key, String value )
	{
		FatApp.SetPrefString(key, value);
	}

	public static void ShowComingSoonToast() 
	{ 
		// The dialog is built inside the posted runnable; its Ok button only closes it.
		Gateway.post( new Runnable() 
	    {
		    @Override
		    public void run()
		    {
		    	AlertDialog alert = new AlertDialog.Builder( Gateway.getActivity() ).create();
		    	alert.setTitle( "Ahem..." );
		    	alert.setMessage( "This feature is not yet available, coming soon!" );

		    	alert.setButton("Ok", new DialogInterface.OnClickListener() {

		    		public void onClick(DialogInterface dialog, int which) 
		    		{
		    		}
		    	});   

		    	alert.show();
		    }

	    } );
	}
	
	/**
	 * A non-empty url gives View and Cancel buttons, and View opens the url, showing a second
	 * dialog if no app can handle it; otherwise there is a single Ok button. Title and message are
	 * copied into new String objects.
	 */
	public static void ShowNotification( final String title, final String notification, final String url )
	{ 
		Gateway.post( new Runnable() 
	    {
		    @Override
		    public void run()
		    {
		    	AlertDialog alert = new AlertDialog.Builder( Gateway.getActivity() ).create();
		    	alert.setTitle( new String( title ) );
		    	alert.setMessage( new String( notification ) );

		    	if ( url != null && url.length() > 0 )
		    	{
			    	alert.setButton(DialogInterface.BUTTON_POSITIVE, "View", new DialogInterface.OnClickListener() {

			    		public void onClick(DialogInterface dialog, int which) 
			    		{
			    			Intent i = new Intent(Intent.ACTION_VIEW);
			    			i.setData(Uri.parse( url ));
			    			try
			    			{
			    				Gateway.getActivity().startActivity(i);
			    			}
			    			catch(ActivityNotFoundException e) 
			    			{
			    				AlertDialog alert = new AlertDialog.Builder( Gateway.getActivity() ).create();
			    			   	alert.setTitle( "Access failed!" );
			    			   	alert.setMessage( "Sorry you have failed to access url: \n" + url );
			    			   	alert.show();
			    			}
			    		}
			    	});   
			    	
			    	alert.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancel", new DialogInterface.OnClickListener() {

			    		public void onClick(DialogInterface dialog, int which) 
			    		{
			    			// nothing to do in here
			    		}
			    	});   
		    	}
		    	else
		    	{
			    	alert.setButton("Ok", new DialogInterface.OnClickListener() {

			    		public void onClick(DialogInterface dialog, int which) 
			    		{
			    			// no action necessary
			    		}
			    	});   
		    		
 		    	}

		    	alert.show();
		    }
	    } );
	}
	
	public static Object getBillingBridge()
	{
		// Native code receives the billing callbacks object, not the BillingManager itself.
		return FatApp.billingManager.getCallbacks();
	}
	
	public static Object getChartboostWrapper() {
		return FatApp.chartboost;
	}
	
	public static Object getDownloadManager()
	{
		// Each call creates a new DownloadManager, which registers another activity listener.
		return new DownloadManager();
	}
	
	public static Object getFacebookManager()
	{
		return FacebookManager.getInstance();
	}
	
	public static Object getMusicInterfaceClass()
	{
		// Class objects are returned so native code can build the instances itself, such as
		// MusicInterface with its handle array.
		return MusicInterface.class;
	}
	
	public static Object getMusicPlayerClass()
	{
		return MusicPlayer.class;
	}
	
	public static int getPerforceVersion()
	{
		return Gateway.getActivity().getPerforceNumber();
	}
	
	public static String getProductName()
	{
		return Gateway.getActivity().appName;
	}
	
	public static Object getResourceManager()
	{
		return new ResourceAccess();
	}

	public static Object getReviewDialogClass()
	{
		return RequestReview.class;
	}

	public static Object getSoundInterfaceClass()
	{
		return SoundInterface.class;
	}

	public static String getUniqueID()
	{
		return FatApp.uniqueUserId;
	}

	public static String getVersionString()
	{
		return Gateway.getActivity().getVersionName();
	}

	public static void openMarket( final String url )
	{
		// Unlike openURL, a failure to start the activity is ignored and the user sees nothing.
		Gateway.post( new Runnable() 
	    {
		    @Override
		    public void run()
		    {
				try 
				{
					Gateway.getActivity().startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse(url)) );
				}
				catch(Exception e) 
				{
				}
		    }
	    } );
	}

	public static void openURL( final String url )
	{
		Gateway.post( new Runnable() 
	    {
		    @Override
		    public void run()
		    {
		    	Intent i = new Intent(Intent.ACTION_VIEW);
		    	i.setData(Uri.parse(url));
		    	try 
		    	{
		    		Gateway.getActivity().startActivity(i);
		    	}
		    	catch(ActivityNotFoundException e) 
		    	{
		   			AlertDialog alert = new AlertDialog.Builder( Gateway.getActivity() ).create();
		   			alert.setTitle( "Access failed!" );
		   			alert.setMessage( "Sorry you have failed to access url: \n" + url );
		   			alert.show();
		    	}

		    }

	    } );
	}
	
	public static void requestToExit( boolean clean )
	{
		// A clean exit goes through AppExit; otherwise only the current activity is finished.
		if ( clean )
			AppExit.exitCleanly();
		else
			Gateway.getActivity().finish();
	}

	public static void setInputEnable( boolean enable )
	{
		// The flag is written on the caller's thread, then the notification is issued to apply it.
		Gateway.getActivity().reviewTracker.inputEnabled = enable;
		gInputEnableNotification.issue();
	}
}
