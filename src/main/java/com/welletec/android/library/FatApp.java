/*
 * Process-wide singleton that loads the native libraries, sets up shared services when the first
 * activity is created, and forwards activity lifecycle events to analytics, billing and the
 * Chartboost wrapper. It also backs the native preference calls: reads go to preferences, while
 * writes are staged on one shared editor until CommitPrefs. mainTasks, inputHandler, audioManager
 * and the other statics stay null until the first onActivityCreate calls initialize, so nothing
 * that uses them may run earlier.
 */
package com.welletec.android.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.flurry.android.FlurryAgent;
import com.welletec.android.library.audiostub.AudioManager;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FatApp {

	  static {
		  // Keeps the previous default handler, so the new one can flag the activity and then pass
		  // the exception on.
		  Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		  
		  Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				if ( Gateway.getActivity() != null ) Gateway.getActivity().uncaughtExceptionDetected = true;
				
				if (defaultHandler != null)
					defaultHandler.uncaughtException(thread, ex);
			}
		  });
		  
		  // The shared C++ runtime is loaded before FatApp, which links against it.
		  System.loadLibrary("gnustl_shared");
		  System.loadLibrary("FatApp");
	  }
	  
	  private native static String[] getChartboostIdentifierSignatureAndPrefix(String[] ids);
	  private native static String getFlurryIdentifier();

	  public static FatApp    instance = new FatApp();
	  public static Thread    mainThread;

	  public static MainThreadDispatcher  mainTasks;
	  
	  private boolean				  initialized;
	  private boolean 				  started;
	  
	  public static InputHandler inputHandler;

	  public static AudioManager      audioManager = null;

	  // easier access to pref system
	  public static SharedPreferences preferences = null;
	  public static SharedPreferences.Editor prefsEditor = null;
	  public static String	  		  uniqueUserId = null;
	  
	  static String	flurryId = null;

	  GameActivity currentActivity = null;
	  
	  /**
	   * Writes all staged edits, then takes a new editor for the next batch.
	   */
	  @NativeUse
	  public static void CommitPrefs() {
		  prefsEditor.commit();
		  prefsEditor = preferences.edit();
	  }

	  @NativeUse
	  public static boolean ContainsPref(String key) {
		  return preferences.contains(key);
	  }
	  
	  @NativeUse
	  public static boolean GetPrefBool(String key) {
		  return preferences.getBoolean(key, false);
	  }

	  /**
	   * Doubles are stored as their raw 64-bit pattern in a long, because SharedPreferences has no
	   * double type; a missing key reads as bits 0, which is 0.0.
	   */
	  @NativeUse
	  public static double GetPrefDouble(String key) {
		  return Double.longBitsToDouble(preferences.getLong(key, 0));
	  }
	  
	  @NativeUse
	  public static int GetPrefInteger(String key) {
		  return preferences.getInt(key, 0);
	  }

	  @NativeUse
	  public static String GetPrefString(String key) {
		  return preferences.getString(key, null);
	  }

	  /**
	   * Set and Remove only stage changes on prefsEditor, and the Get methods do not see them
	   * until CommitPrefs.
	   */
	  @NativeUse
	  public static void RemovePref(String key) {
		  prefsEditor.remove(key);
	  }

	  @NativeUse
	  public static void SetPrefBool(String key, boolean value) {
		  prefsEditor.putBoolean(key, value);
	  }

	  @NativeUse
	  public static void SetPrefDouble(String key, double value) {
		  prefsEditor.putLong(key, Double.doubleToRawLongBits(value));
	  }

	  @NativeUse
	  public static void SetPrefInteger(String key, int value) {
		  prefsEditor.putInt(key, value);
	  }

	  @NativeUse
	  public static void SetPrefString(String key, String value) {
		  prefsEditor.putString(key, value);
	  }
	  
	  private FatApp() {
		  
	  }
	  
	  static BillingManager billingManager;
	  static ChartboostWrapper chartboost;
	  
	  /**
	   * Records the calling thread as mainThread, creates the services, then loads or creates the
	   * persistent user id. On first run the id is a random UUID committed at once, so later
	   * launches reuse it. The array returned by native code is read by the wrapper as id,
	   * signature and prefix.
	   */
	  private boolean initialize (Activity activity) {

		  mainThread = Thread.currentThread();
		  
		  mainTasks = new MainThreadDispatcher(this);
		  
		  // Access the activity's default preferences.
		  preferences = activity.getPreferences(Context.MODE_PRIVATE);
		  prefsEditor = preferences.edit();
		  
		  inputHandler = new InputHandler(this);
		  audioManager = new AudioManager();
		  
		  String uniqueId = GetPrefString("UniqueUserID");
		  
		  if (uniqueId == null)  {
			  
			  uniqueId = UUID.randomUUID().toString();
			  
			  SetPrefString("UniqueUserID", uniqueId);
			  CommitPrefs();
		  }

		  FatApp.uniqueUserId = uniqueId;
		  FatApp.flurryId = getFlurryIdentifier();
		  

		  
		  FatApp.billingManager = new BillingManager(uniqueUserId);
		  
		  String chartboostIds[] = getChartboostIdentifierSignatureAndPrefix(new String[]{null, null, null});
		  FatApp.chartboost = new ChartboostWrapper(chartboostIds);
		  
		  
		  return true;
	  }
	  
	  /**
	   * Drains pendingRunnables completely, including tasks added while draining, then runs every
	   * idle runnable under the list's lock; idle runnables stay registered and run on every call.
	   */
	  public static void runPendingTasks() {
		  Runnable task;
		  
		  while ((task = pendingRunnables.poll()) != null)
			  task.run();
		  
		  synchronized (idleRunnables) {
			  
			  for (Runnable r : idleRunnables)
				  r.run();
		  }
	  }
	  
	  public boolean handleBackPressed() {
		  return chartboost.handleBackPressed();
	  }
	  
	  /**
	   * Initialization happens only for the first activity, before its first start.
	   */
	  public void onActivityCreate(GameActivity activity) {
		  if (!started)
		  {
			  initialized = initialize(activity);
			  
			  started = true;
		  }
	  }
	  
	  /**
	   * Every resume starts a Flurry session when an id exists, launches the purchase flow with the
	   * billing request code and re-initializes Chartboost; onPause ends the session and the
	   * Chartboost binding.
	   */
	  public boolean onResume(final GameActivity activity) {
		  currentActivity = activity;

		  if ( FatApp.flurryId != null )
		  {
			FlurryAgent.onStartSession( activity, FatApp.flurryId );
	      	FlurryAgent.setLogEnabled(true);
		  }

		  FatApp.billingManager.launchPurchaseFlow(activity, 65546);

		  chartboost.initialize(activity);
		  
		  return initialized;
	  }
	  
	  public boolean onActivityResult(GameActivity activity, int requestCode, int resultCode, Intent data) {
		  
		  boolean result = true;
		  
		  // 65546: billing request, 65547: Facebook request
		  if (requestCode == 65546)
			  billingManager.handleActivityResult(activity, requestCode, resultCode, data);
		  else if (requestCode == 65547 )
			  FacebookManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
		  else
			  result = false;
		  
		  // false tells the caller the request code was not routed here.
		  return result;
	  }

	  public void onPause(GameActivity activity) {

		if ( FatApp.flurryId != null )
			FlurryAgent.onEndSession( activity );
		  
	    billingManager.onPause();
		// Chartboost is torn down on every pause, and onResume binds it again.
		chartboost.onActivityDestroy(activity);
		  
		currentActivity = null;
	  }
	  
	  public void onStop(GameActivity activity)
	  {
		  chartboost.onActivityStop(activity);
	  }
	  
	  public void onStart(GameActivity activity)
	  {
		  chartboost.onActivityStart(activity);
	  }
	  
	  public void onActivityDestroy(GameActivity activity)
	  {
		  // after a clean exit's destroy, the process ends
		  if (AppExit.exiting) android.os.Process.killProcess(android.os.Process.myPid());
	  }
	  

	  public static ConcurrentLinkedQueue<Runnable> deferredRunnables = new ConcurrentLinkedQueue<Runnable>();
	  /**
	   * runPendingTasks drains pendingRunnables; idleRunnables should be changed only while
	   * holding its lock, because runPendingTasks iterates it under that lock.
	   */
	  public static ConcurrentLinkedQueue<Runnable> pendingRunnables = new ConcurrentLinkedQueue<Runnable>();
	  static ArrayList<Runnable>					  idleRunnables = new ArrayList<Runnable>();
}
