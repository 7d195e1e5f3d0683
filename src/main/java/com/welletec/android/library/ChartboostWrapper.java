/*
 * Decides which group of Chartboost interstitial locations, external or internal, may be cached,
 * based on purchase flags and an enable switch, and keeps the SDK's cache in step with that
 * choice. Native code drives it through the @NativeUse methods, which post their work to
 * FatApp.mainTasks so that flag and set changes happen inside dispatcher runnables. updateCaching
 * derives the allowed groups from iapPurchased, iapRestricted, iapCompleted and
 * interstitialsEnabled. The delegate clears every cached location when an interstitial is about to
 * show, and re-runs updateCaching when it is closed or dismissed. initialize must succeed before
 * the SDK is used, and the initialized flag guards most SDK calls.
 */
package com.welletec.android.library;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

import java.util.HashSet;

public class ChartboostWrapper {

	/**
	 * Location names used when external ads are in use; the constructor seeds it with one name
	 * built from the prefix.
	 */
	private HashSet<String> externalLocations = new HashSet<String>();
	/**
	 * Location names used when internal ads are in use, seeded the same way as externalLocations.
	 */
	private HashSet<String> internalLocations = new HashSet<String>();
	/**
	 * Locations already asked to cache, so each one is requested at most once until it is removed
	 * again; it may hold null for the no-argument cache call.
	 */
	private HashSet<String> cachedLocations = new HashSet<String>();
	
	/**
	 * A null location uses the no-argument cacheInterstitial overload and is still recorded, so it
	 * too is requested only once.
	 */
	private void cacheLocation (String location) {
		if (!cachedLocations.contains(location)) {
			if (location == null)
				chartboost.cacheInterstitial();
			else
				chartboost.cacheInterstitial(location);
			cachedLocations.add(location);
		}
	}

	/**
	 * Posts work that picks a group, caches it and then calls allowInterstitials with the same
	 * choice through an UpdateAction. requesterCount is a one-element array read when the runnable
	 * runs, so a count that has dropped to zero by then cancels the request.
	 */
	@NativeUse
	protected void allowAndRequestInterstitial(final int requesterCount[]) {
		FatApp.mainTasks.postRunnable(new Runnable() {

			@Override
			public void run() {
				if (requesterCount[0] == 0)
					return;
				
				// External is the default; only a completed restricted purchase switches this
				// request to internal.
				boolean external = true;

				if (iapRestricted && iapCompleted)
					external = false;

				// Copied to a final local so the anonymous UpdateAction can capture it.
				final boolean doExternal = external;
				
				// The Action acts only while initialized; repeating the caching costs nothing,
				// because cacheLocation skips locations already in cachedLocations.
				UpdateAction updater = new UpdateAction() {
					
					@Override
					public void Action() {
						if (initialized) {
							if (doExternal) {
								for (String location : externalLocations) {
									cacheLocation(location);
								}
								allowInterstitials(true);
							} else {
								for (String location : internalLocations) {
									cacheLocation(location);
								}
								allowInterstitials(false);
							}
						}
					}
				};
			
				updater.issue();
				
				// Caches the chosen group right away as well while initialized; the set check in
				// cacheLocation stops the later Action from requesting it twice.
				if (!initialized)
					return;
				
				if (doExternal) {
					for (String location : externalLocations) {
						cacheLocation(location);
					}
				} else {
					for (String location : internalLocations) {
						cacheLocation(location);
					}
				}
			}});
	}
	
	/**
	 * Master switch set by useInterstitials; while false, updateCaching turns both groups off.
	 */
	boolean 		interstitialsEnabled;
	/**
	 * Recorded by haveIAP when neither group is allowed. Together with iapCompleted, this turns
	 * external locations off in updateCaching and makes stopInterstitialsAfterIAP set iapPending.
	 */
	boolean 		iapPurchased;
	/**
	 * Set by stopInterstitialsAfterIAP when restriction is true; together with iapCompleted it
	 * turns internal locations off.
	 */
	boolean 		iapRestricted;
	/**
	 * Set by the first stopInterstitialsAfterIAP run that finds no pending IAP; neither purchase
	 * flag has any effect until it is true.
	 */
	boolean 		iapCompleted;
	/**
	 * Marks an IAP result still waiting: stopInterstitialsAfterIAP sets it after a purchase, and a
	 * later run clears the null location and resets it.
	 */
	boolean		iapPending;
	/**
	 * Volatile so that displayingChartboostInterstitial sees the latest write from the delegate
	 * callbacks without any locking.
	 */
	volatile boolean		displayingInterstitial;
	
	/**
	 * Which group is currently permitted; updateCaching caches a group only when its flag goes
	 * from false to true, and allowInterstitials sets exactly one of the two.
	 */
	boolean internalAllowed;
	boolean externalAllowed;
	/**
	 * True only after initialize found both an app id and a signature; onActivityDestroy resets
	 * it.
	 */
	boolean initialized;
	
	/**
	 * Built as prefix plus "_internal" and prefix plus "_external" in the constructor.
	 */
	final String internalName;
	final String externalName;
	
	private String appId;
	
	private String appSignature;
	
	Chartboost							chartboost;

	/**
	 * SDK callbacks; only the show, close and dismiss callbacks for interstitials change state,
	 * and the rest log or do nothing.
	 */
	private ChartboostDelegate delegate = new ChartboostDelegate()
	{

		@Override
		public boolean shouldDisplayInterstitial(String location)
		{
			MyLog.i("CBDebug", "shouldDisplayInterstitial " + location);
			
			// Set before returning true, so native code sees an interstitial in progress until a
			// close or dismiss callback clears it.
			displayingInterstitial = true;
			
			// The Action disallows both groups at once, then posts the clearing of every cached
			// location; the set is emptied after the loop so the iteration is not disturbed.
			UpdateAction updater = new UpdateAction() {
				
				@Override
				public void Action() {
					externalAllowed = false;
					internalAllowed = false;
					FatApp.mainTasks.postRunnable(new Runnable() {
						
						@Override
						public void run() {
							for (String cached : cachedLocations) {
								chartboost.clearInterstitialCache(cached);
							}
							cachedLocations.clear();
						}
					});

				}
			};
			updater.issue();
			
			// Returning true lets the SDK show it; this wrapper limits ads by choosing what to
			// cache, not by refusing here.
			return true;
		}

		public boolean shouldRequestInterstitial(String location)
		{       
			return true;
		}

		public boolean shouldDisplayMoreApps()
		{
			// TODO: If you show more-apps-prompts, you need to return true here
			return false;
		}

		public boolean shouldDisplayRewardedVideo(String location)
		{
			// TODO: If you show rewarded videos, you need to return true here
			return false;
		}

		public void didCacheInterstitial(String location)
		{
		}

		public void didCacheMoreApps()
		{
		}

		public void didShowInterstitial(String location)
		{
			// TODO: Implement this to unpause your game
		}

		public void didCloseInterstitial(String location)
		{
			MyLog.i("CBDebug", "didCloseInterstitial " + location);
			// Both allowed flags were turned off when the ad was shown, so updateCaching sees them
			// as false and re-caches whichever groups are still allowed.
			displayingInterstitial = false;
			updateCaching();
		}

		public void didClickInterstitial(String location)
		{
			// TODO: Implement this to unpause your game
		}

		public void didCloseMoreApps()
		{
			// TODO: if you received didShowMoreApps(), implement this to unpause your game
		}

		public void didClickMoreApps()
		{
			// Optional to implement this
		}

		public void didShowMoreApps()
		{
			// TODO: Implement this to unpause your game 
		}

		public void didFailToLoadInterstitial(String location)
		{
		}

		public void didDismissInterstitial(String location)
		{
			MyLog.i("CBDebug", "didDismissInterstitial " + location);
			// Handled the same way as didCloseInterstitial; either callback ends the display.
			displayingInterstitial = false;
			updateCaching();
			// Implement to resume your game
		}

		@Override
		public void didDismissMoreApps() {
			MyLog.i("CBDebug", "didDismissMoreApps ");
			
		}

		@Override
		public void didFailToLoadMoreApps() {
			MyLog.i("CBDebug", "didFailToLoadMoreApps ");
		}

		@Override
		public void didCacheRewardedVideo(String location) {
			MyLog.i("CBDebug", "didCacheRewardedVideo " + location);
		}

		@Override
		public void didFailToLoadRewardedVideo(String location) {
			MyLog.i("CBDebug", "didFailToLoadRewardedVideo " + location);
		}

		@Override
		public void didDismissRewardedVideo(String location) {
			MyLog.i("CBDebug", "didDismissRewardedVideo " + location);
		}

		@Override
		public void didCloseRewardedVideo(String location) {
			MyLog.i("CBDebug", "didCloseRewardedVideo " + location);
		}

		@Override
		public void didClickRewardedVideo(String location) {
			MyLog.i("CBDebug", "didClickRewardedVideo " + location);
		}

		@Override
		public void didCompleteRewardedVideo(String location, int reward) {
			MyLog.i("CBDebug", "didCompleteRewardedVideo " + location + " reward " + reward);
		}

		@Override
		public void didShowRewardedVideo(String location) {
			MyLog.i("CBDebug", "didShowRewardedVideo " + location);
		}

	};
  
  /**
   * args holds the app id, the signature and the location prefix in that order. For example, the
   * prefix "game" gives "game_external" and "game_internal".
   */
  public ChartboostWrapper( String[] args )
  {
	if ( args != null )
	{
		appId = args[0];
		appSignature = args[1];
	}
	
	String locationPref = args != null ? args[2] : null;
	
	externalName = locationPref + "_external";
	internalName = locationPref + "_internal";
	externalLocations.add(externalName);
	internalLocations.add(internalName);
  }

  /**
   * Both credentials must be present before the SDK is touched. FatApp calls this on every resume
   * and calls onActivityDestroy on every pause, so the SDK binding is rebuilt for each resumed
   * activity.
   */
  public void initialize(GameActivity activity)
  {
    initialized = appId != null && appSignature != null;

    if ( initialized )
    {
      chartboost = Chartboost.sharedChartboost();
      chartboost.onCreate(activity, appId, appSignature, delegate);
	  chartboost.startSession();
    }
  }
  
  public boolean handleBackPressed() {
	  // Returns false while uninitialized, so the caller handles the back press itself.
	  return initialized ? chartboost.onBackPressed() : false;
  }

  /**
   * Switches to exactly one group: the other group's caches are cleared and its names removed from
   * cachedLocations, so they can be requested again later, and then the chosen group is cached.
   */
  @NativeUse
  protected void allowInterstitials(final boolean external) {
	  FatApp.mainTasks.postRunnable(new Runnable() {
		
		@Override
		public void run() {
		    if (!initialized)
		    	return;
			
			if (external) {
				internalAllowed = false;
				externalAllowed = true;

				for (String location : internalLocations) {
					chartboost.clearInterstitialCache(location);
					// Removing the name lets cacheLocation request it again if this group is
					// allowed later.
					cachedLocations.remove(location);
				}
				for (String location : externalLocations) {
					cacheLocation(location);
				}
			} else {
				externalAllowed = false;
				internalAllowed = true;

				for (String location : externalLocations) {
					chartboost.clearInterstitialCache(location);
					cachedLocations.remove(location);
				}
				for (String location : internalLocations) {
					cacheLocation(location);
				}
			}
		}
	});
  }
  
  public void onActivityStart(GameActivity gameActivity) {
	if (initialized) chartboost.onStart(gameActivity);
  }

  public void onActivityStop(GameActivity gameActivity) {
	if (initialized) chartboost.onStop(gameActivity);
  }

  /**
   * After this, SDK calls are skipped until initialize runs again; FatApp calls it from onPause.
   */
  public void onActivityDestroy(GameActivity gameActivity) {
	  if ( initialized )
	  {
	    chartboost.onDestroy(gameActivity);
	    initialized = false;
	  }

  }
  
  @NativeUse
  protected boolean displayingChartboostInterstitial () {
	  return displayingInterstitial;
  }
	  
  /**
   * Drops the allowed group when its purchase condition holds: internal after a completed
   * restricted purchase, external after a completed purchase. When neither group is allowed, it
   * only records haveIt in iapPurchased. updateCaching runs afterwards in every case.
   */
  @NativeUse
  protected void haveIAP(final boolean haveIt) {
	  FatApp.mainTasks.postRunnable(new Runnable() {
		
		@Override
		public void run() {
	
			if (internalAllowed)
			{
				if (iapRestricted && iapCompleted) {
				internalAllowed = false;
				
				for (String location : internalLocations) {
				chartboost.clearInterstitialCache(location);
				cachedLocations.remove(location);
				}
				}
			}
			else if (externalAllowed)
			{
				if (iapPurchased && iapCompleted) {
				externalAllowed = false;
				
				for (String location : externalLocations) {
				chartboost.clearInterstitialCache(location);
				cachedLocations.remove(location);
				}
				}
			}
			else
			{
				iapPurchased = haveIt;
			}
	
			updateCaching();
			}});
	  }
  
  /**
   * Works in two phases. A call with no pending IAP marks the purchase completed, sets iapPending
   * if iapPurchased, and records a restriction or disables interstitials, then recomputes. A later
   * call with iapPending set clears the null location once a completed purchase or restriction is
   * in place.
   */
  @NativeUse
  protected void stopInterstitialsAfterIAP (final int iapProduct, final boolean restriction) {
	  FatApp.mainTasks.postRunnable(new Runnable() {
		
		@Override
		public void run() {
			if (iapPending)
			{
				if ((iapRestricted && iapCompleted) ||
					(iapPurchased && iapCompleted))
				{
					iapPending = false;
				
				
					if (initialized) chartboost.clearInterstitialCache(null);
					// Dropping the null entry lets cacheLocation(null) request it again.
					cachedLocations.remove(null);
				}
			}
			else
			{
				iapCompleted = true;
			
				if (iapPurchased)
					iapPending = true;
			
				if (restriction)
				{
					iapRestricted = true;
				}
				else if (iapPurchased)
				{
					// sometimes we have an older iap purchased than our current one, in this case, set no interstitials at all to be displayed until they get the newest purchase
					interstitialsEnabled = false;
				}
			
				updateCaching();
			}
		}});
	
  }
  
  /**
   * Runs on the caller's thread. External turns off after a completed purchase, internal turns off
   * after a completed restriction, and both turn off when interstitialsEnabled is false; a group
   * is cached only on a false-to-true change and only when initialized. Example: enabled,
   * iapPurchased and iapCompleted true, iapRestricted false gives external false and internal
   * true.
   */
  final void updateCaching() {
	  
	  boolean useExternal = true;
	    
	  if (iapPurchased)
	    if (iapCompleted)
		  useExternal = false;
	    
	  boolean useInternal = true;
	    
	  if (iapRestricted)
		if (iapCompleted)
		  useInternal = false;
	    
	  useInternal = useInternal && interstitialsEnabled;
	  useExternal = useExternal && interstitialsEnabled;
	    
	  if (initialized)
	  {
	    if (useExternal && !externalAllowed) {
	    	for (String location : externalLocations)
	    		cacheLocation(location);
	    }
		    
	    if (useInternal && !internalAllowed) {
		    for (String location : internalLocations)
		    	cacheLocation(location);
	    }
	  }
	    
	  // Stored even when uninitialized, so a later call caches a group only if its flag changes
	  // from false to true.
	  externalAllowed = useExternal;
	  internalAllowed = useInternal;
	  
  }
  
  /**
   * Sets the master switch on mainTasks and recomputes the allowed groups.
   */
  @NativeUse
  protected void useInterstitials (final boolean enable) {
	  FatApp.mainTasks.postRunnable(new Runnable() {

			@Override
			public void run() {
				interstitialsEnabled = enable;
				
				updateCaching();
			}});
  }
  
}
