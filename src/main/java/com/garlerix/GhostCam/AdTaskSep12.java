package com.garlerix.GhostCam;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.mobfox.sdk.BannerListener;
import com.mobfox.sdk.MobFoxView;
import com.mobfox.sdk.RequestException;

/**
 * Same banner chain as the gallery version with fixed ids, plus a cached AdMob interstitial that
 * can be shown on demand or as soon as it loads.
 */
public class AdTaskSep12
{		
	//Ads Related vars
	private RelativeLayout _adlayout = null;
	private MobFoxView mobfoxView = null;	
	LocationListener locationListener = null;
	AdView adView = null;
	AdRequest adReq = null;
	private InterstitialAd _interstitial = null;
	Location  whereru = null;
	LocationManager locationManager = null;
	int adRetry = 0;	
	boolean madFailed = false;	
	AsyncTask<Integer, Integer, Long> adSchdlr = null;
	
	private final String ADMOB_ID = "YOUR_ADMOB_PUBLISHER_ID"; // AdMob publisher ID
	private final String MOBFOX_ID = "YOUR_MOBFOX_PUBLISHER_ID"; // MobFox publisher ID
	private final String ADMOB_INTERESTIAL = "YOUR_ADMOB_INTERSTITIAL_ID";
	
	/**
	 * Nothing in this class sets it true, so the interstitial listener clears banners only if that
	 * changes.
	 */
	private boolean isDestroyBannerWhenInstrLoaded = false; //To Destroy banners only after interstitial ad is loaded
	
	boolean AdmobIntrsAdLoaded = false;
	boolean showInterWhenLoaded = false;//If true show the interstitial as soon as that is loaded//Set in showCachedIntrAd function
	
	//From the Calling Activity
	private Context _appContext;
	
	
	//MobFoxView Listener
	BannerListener mobfoxLstnr = new BannerListener()
	{
		@Override
		public void adClicked() 
		{ }

		@Override
		public void bannerLoadFailed(RequestException error) 
		{
			try
			{
				// The Handler binds to the calling thread's looper, so the AdMob fallback runs on
				// the next loop turn, not within the MobFox callback.
				final Handler adfailchk = new Handler();
				adfailchk.post
				(
					new Runnable() 
					{
						@Override
						public void run()
						{
							requestAdmobAds();	
						}
					}
				);	
			}
			catch(Exception ex)
			{}
			
			Log.d("Ads" , "MOBFOX AD LOAD FAIL");
		}

		@Override
		public void bannerLoadSucceeded() 
		{			
			try
			{
				if(_adlayout != null)
					_adlayout.setVisibility(View.VISIBLE);
				
				if(mobfoxView != null)
					mobfoxView.setVisibility(View.VISIBLE);
				adRetry = 0;
			}	
			catch(Exception ex)
			{			
				if(mobfoxView != null)
					mobfoxView.loadNextAd();
			}				
		}

		@Override
		public void noAdFound() 
		{		
			try
			{			
				final Handler adfailchk = new Handler();
				adfailchk.post
				(
					new Runnable() 
					{
						@Override
						 public void run() 
						{
							requestAdmobAds();	
						}
					}
				);	
			}	
			catch(Exception ex)
			{			
			}	
			Log.d("Ads" , "NO MOBFOX AD FOUND");			
		}
	};	
	//End MobFoxView Listener	
	//AdMobView Listener
	AdListener admobListener = new AdListener() 
	{
		@Override
		public void onDismissScreen(Ad ad) 
		{}

		@Override
		public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode arg1) 
		{			
			try
			{
				// Only the first failure in a row reloads, and without location; the counter is
				// reset on any received banner.
				if(adRetry < 1)
					ad.loadAd(getAdReq(false, false));									
				
				adRetry++;
			}	
			catch(Exception e)
			{}				
		}

		@Override
		public void onLeaveApplication(Ad ad) 
		{}

		@Override
		public void onPresentScreen(Ad ad) 
		{}

		@Override
		public void onReceiveAd(Ad ad) 
		{			
			adRetry = 0;
			if(_adlayout != null)
				_adlayout.setVisibility(View.VISIBLE);
						
		}	
	};
	//End AdMobView Listener	
	
	private AdListener _admobIntrestLstnr = new AdListener() 
	{
		@Override
		public void onDismissScreen(Ad ad)
		{}

		@Override
		public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode arg1){}

		@Override
		public void onLeaveApplication(Ad ad){}

		@Override
		public void onPresentScreen(Ad ad){}

		@Override
		public void onReceiveAd(Ad ad) 
		{		
			Log.d("OK" , "Received ad");
			AdmobIntrsAdLoaded = true;//Set to true
			
			//If a show was requested while loading, show it now
			if(ad == _interstitial && showInterWhenLoaded) 
			{
				showCachedIntrAd(false);
			}
			
			 /*
			  * Destroy Banners only after intertial is loaded
			  */
			if(isDestroyBannerWhenInstrLoaded) 
				DestroyAds();			
		}
	};
	/*******************************************/
	
	//Constructor and Initializer
	public AdTaskSep12(Context context, View adView, View madV)
	{
		_appContext = context;
			
		// The layout is not cleared here, unlike the gallery version; every use below checks it
		// for null.
		_adlayout = (RelativeLayout)adView;
		
		//Get last Location of the user
		try
		{
			locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);	
			// Define a listener that responds to location updates
			locationListener = new LocationListener() 
			{
			    @Override
				public void onLocationChanged(Location location) 
			    {
			      // Called when a new location is found by the network location provider.
			      whereru = location;
			    }
			    @Override
			    public void onStatusChanged(String provider, int status, Bundle extras) {}
			    @Override
				public void onProviderEnabled(String provider) {}
			    @Override
				public void onProviderDisabled(String provider) {}
			};
			
			// Register the listener with the Location Manager to receive location updates
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);	
			whereru = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);	
		}	
		catch(Exception locX)
		{
			//Location retrieval failed, ads are requested without it
		}
		loadMobFox();
	}	
	//End Constructor Definition
	
	

	private void loadMobFox()
	{
		try
		{	
			// Create an instance of a Banner and set its ad unit id to the given value:
			mobfoxView = new MobFoxView(_appContext, MOBFOX_ID, false,true);		
			mobfoxView.setBannerListener(mobfoxLstnr);
			mobfoxView.setVisibility(View.GONE);	
			if(_adlayout != null)
				_adlayout.addView(mobfoxView);
		}
		catch(Exception e2)
		{}
	}
	
	
	
		public void DestroyAds()
		{
			try
			{
				if(_adlayout != null)
					_adlayout.removeAllViews();
			}	
			catch(Exception ex)
			{}	
		}
		public void onResume()
		{	
			try
			{		
				// Clearing before adding keeps one copy of the MobFox view and drops any AdMob
				// fallback banner.
				if(_adlayout != null)
					_adlayout.removeAllViews();		
				if(mobfoxView != null)
				{
					if(_adlayout != null)
					_adlayout.addView(mobfoxView);		
					mobfoxView.loadNextAd();		
				}		
			}	
			catch(Exception ex)
			{}	
		}

		public void onPause()
		{	
			try
			{
				if(mobfoxView != null)
				{
					mobfoxView.pause();
				}
				System.gc();//Release Memory Blocks
			}	
			catch(Exception ex)
			{}	
		}

		public void onDestroy()
		{
			// Order matters: listener removal needs locationManager, and the context is released
			// last.
			if(adSchdlr != null) adSchdlr.cancel(true);
			if(adView != null) adView.destroy();
			adView = null; 
			adReq = null;
		
			if(whereru != null)
			{
				whereru.reset();
			}
			if(mobfoxView != null)
			{
				mobfoxView.pause();
				mobfoxView = null; 
			}
			whereru = null;
			if(locationListener != null)
			{
				locationManager.removeUpdates(locationListener);
			}
			locationListener = null; 
			locationManager = null;
			_appContext = null;
		}
	
		public void onStart()
		{}

		public void onStop()
		{}	
		public void onConfigurationChanged()
		{
			if(mobfoxView != null) 
			{
				mobfoxView.pause();
				mobfoxView.resume();
			} 		
		}

		
	void requestAdmobAds()
	{				
		try
		{
			if(_adlayout != null)
			{
				_adlayout.removeAllViews();		
				if(adView != null) adView.destroy();
				adView = new AdView((Activity)_appContext, AdSize.BANNER, ADMOB_ID);	
				_adlayout.addView(adView);		
				adView.setAdListener(admobListener);	
				adView.loadAd(getAdReq(true,false));			
			}	
		}	
		catch(Exception ex)
		{}	
	}
	
	void requestAdmobInterstitialAd()
	{
		try
		{
			// Each call replaces the previous interstitial and drops its loaded state handle; the
			// cast needs an Activity context.
			_interstitial = new InterstitialAd((Activity) _appContext, ADMOB_INTERESTIAL);
			AdRequest adreq = getAdReq(true, true);
			
			_interstitial.loadAd(adreq);
			// The listener is attached after loadAd starts; a load that completes before this line
			// would not be reported.
			_interstitial.setAdListener(_admobIntrestLstnr); //Set Listener for checking loading
        }
		catch(Exception ex)
		{}
	}
	
	/**
	 * True from an interstitial's arrival until it is shown, even if it is replaced meanwhile.
	 */
	boolean isAdmobIntrsAdLoaded() { return AdmobIntrsAdLoaded; }
	
	void pauseAdmobIntrsAd()
	{
		// Without a prior request there is nothing to stop.
		if(_interstitial != null) //Check whether we have a non-null instance to stop its loading
			_interstitial.stopLoading();
	}
	
	/**
	 * With reload false and no loaded ad, nothing is shown or requested. When loaded it shows the
	 * cached ad without reloading; a shown ad is spent, so the next call needs reload for another.
	 */
	void showCachedIntrAd(boolean reload)
	{
		if(AdmobIntrsAdLoaded) //If loaded show
		{
			_interstitial.show();
			AdmobIntrsAdLoaded = false;
		}
		else //If Not loaded make it to load the ad and notify in the listener
		{
			if(reload)
			{
				// Set before requesting so onReceiveAd shows the ad the moment it arrives.
				showInterWhenLoaded = true;
				requestAdmobInterstitialAd();
			}
		}
	} 
	
	void setShowInterWhenLoaded(boolean newval) { showInterWhenLoaded = newval; }	
	
	//Utilitiy Functions
	AdRequest getAdReq(boolean gpssts, boolean setGender)
	{		
		AdRequest tmpReq = null;		
		try
		{
			// Returns null if construction throws; a null request then goes to loadAd unchanged.
			tmpReq = new AdRequest();		
			// Location is added only for gpssts true and after a fix exists; setGender has no
			// effect.
			if(gpssts == true)
			{
				if(whereru != null)
				{
					tmpReq.setLocation(whereru);
				}			
			}	
		}
		catch(Exception z)
		{
			tmpReq = null;
		}	
		
		return tmpReq;
	}

	
	//Wait until madFailed is set, then create a new MobFox banner
	private class AdSchedulerTask extends AsyncTask<Integer, Integer, Long> 
	{		
	    @Override
		protected Long doInBackground(Integer... integers) 
	    {
	    	// Waits in 500 ms steps until madFailed is true, then builds a new MobFox banner; a
	    	// cancel(true) interrupts the sleep and the cancelled task skips onPostExecute.
	    	while(!madFailed)
	    	{
	    		try 
	    		{
	    			Thread.sleep(500);
				} 
	    		catch (InterruptedException e) 
				{
	    			break;
				}
	    	}
	    		    	
	        return new Long(0L); 
	    }    
	    @Override
		protected void onProgressUpdate(Integer... progress) 
	    {}	    
	    @Override
		protected void onPostExecute(Long result) 
	    {
	    	try
	    	{
	    		mobfoxView = new MobFoxView(_appContext, MOBFOX_ID, false,true);				
	    		mobfoxView.setBannerListener(mobfoxLstnr);
	    		mobfoxView.setVisibility(View.GONE);
	    		if(_adlayout != null)
	    			_adlayout.addView(mobfoxView);	    		
	    	}
	    	catch(Exception e)
	    	{}
	    }
	}
	//End mobAdFail Check
}
